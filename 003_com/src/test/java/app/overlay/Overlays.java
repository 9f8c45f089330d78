package app.overlay;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MyCanvasView;
import com.pelriren.ralrevan.widget.MyKeyBoardView;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import app.gameconfig.SlotConfig;
import standin.BleKeyAdapter;
import standin.Phone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Finds and taps views in the app's overlay windows, as a user sees and taps them. */
final class Overlays {
    private Overlays() {
    }

    /**
     * A returning user, who allowed the app's permissions, starts the game from Home with the
     * adapter on; returns Home once the game is in front and its menu icon shows.
     */
    static HomeActivity startGame(String game, BleKeyAdapter adapter) throws Exception {
        HomeActivity home = start(game, adapter);
        play(home);
        return home;
    }

    /** A returning user, who allowed the app's permissions, starts the app with the adapter on. */
    static HomeActivity start(String game, BleKeyAdapter adapter) throws Exception {
        Phone.installGames(game);
        PrefsHelper ini = Phone.returningUser();
        ini.putString2("load_game_array", "[" + game + "]");
        Phone.allow(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        adapter.on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        TextView state = home.findViewById(R.id.tv_device_connected);
        Phone.runUntil(() -> home.getString(R.string.device_connect).equals(state.getText().toString()), 20000);
        return home;
    }

    /**
     * As start, with an adapter whose status has the app download the official configs; plays the
     * game once its config is on file, and returns once the app has written it to the adapter.
     */
    static void playOfficialConfig(String game, BleKeyAdapter adapter) throws Exception {
        adapter.status = 1;
        HomeActivity home = start(game, adapter);
        File official = new File(Phone.app().getFilesDir(), "android_official_config_v2/config/" + game + "_2.json");
        Phone.runUntil(official::exists, 20000);
        play(home);
        Phone.runUntil(() -> AppState.selectedGame != null && adapter.config != null, 10000);
    }

    /** Taps the game on Home and waits until it is in front with the menu icon over it. */
    static void play(HomeActivity home) {
        ListView list = home.findViewById(R.id.lv_show_my_game);
        Phone.runUntil(() -> list.getChildCount() == 2, 5000);
        list.getChildAt(0).findViewById(R.id.bt_game_item).performClick();
        Phone.runUntil(() -> shown(R.id.iv_float_menu) != null, 5000);
    }

    /** Opens the menu from its icon, unless it is open, and taps one of its buttons. */
    static void tapMenu(int button) {
        Phone.runUntil(() -> shown(R.id.iv_float_menu) != null, 3000);
        if (shown(button) == null) {
            shown(R.id.iv_float_menu).performClick();
        }
        tap(button);
    }

    /** The key editor's canvas. */
    static MyCanvasView canvas() {
        for (View window : windows()) {
            if (window instanceof MyCanvasView && window.isShown()) {
                return (MyCanvasView) window;
            }
        }
        throw new AssertionError("no editor canvas");
    }

    /** The key's view on the editor's canvas: the one centred at the key's X and Y. */
    static MyKeyBoardView view(SlotConfig key) {
        MyCanvasView canvas = canvas();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            MyKeyBoardView child = (MyKeyBoardView) canvas.getChildAt(i);
            ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            if (at.leftMargin + child.getMeasuredWidth() / 2 == key.X && at.topMargin + child.getMeasuredHeight() / 2 == key.Y) {
                return child;
            }
        }
        throw new AssertionError("no view for " + key);
    }

    /** The shown view with this id in the overlay windows, or null. */
    static View shown(int id) {
        for (View window : windows()) {
            View view = window.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The view with this id in the overlay windows, shown or not, or null. */
    static View find(int id) {
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /** The overlay windows, over other apps (not the app's own activity windows). */
    static List<View> windows() {
        List<View> overlays = new ArrayList<>();
        for (View window : Phone.windows()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(window);
            }
        }
        return overlays;
    }

    static void tap(int id) {
        View view = shown(id);
        if (view == null) {
            throw new AssertionError("not shown: " + Phone.app().getResources().getResourceEntryName(id));
        }
        view.performClick();
        Phone.step();
    }
}

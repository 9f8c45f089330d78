package app.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A game tapped on Home asks for the missing permissions; once granted, it starts and the menu arms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeLoadRunnableTest {

    @Test
    public void gameStartsOnceThePermissionsAreGranted() throws Exception {
        Phone.installGames("com.game.a");
        PrefsHelper ini = Phone.returningUser();
        ini.putString2("load_game_array", "[com.game.a]");
        Phone.launch();
        ListView list = Phone.runUntilFront(HomeActivity.class, 10000).findViewById(R.id.lv_show_my_game);
        Phone.runUntil(() -> list.getChildCount() == 2, 5000);

        View start = list.getChildAt(0).findViewById(R.id.bt_game_item);
        start.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.step();
        assertNull(Phone.otherApp());
        assertEquals(new HashSet<>(Arrays.asList(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_USAGE_ACCESS_SETTINGS)), Phone.allowInSettings());

        start.performClick();
        Phone.runUntil(() -> Phone.otherApp() != null && menu() != null, 5000);
        assertEquals("com.game.a", Phone.otherApp());
        assertEquals("com.game.a", AppState.packageRoot);
        assertTrue(menu().isShown());
    }

    private static View menu() {
        for (View window : Phone.windows()) {
            if (window.findViewById(R.id.iv_float_menu) != null && window.isAttachedToWindow()) {
                return window;
            }
        }
        return null;
    }
}

package com.pelriren.ralrevan.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.gameconfig.PrefsHelper;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home lists the saved games; a long press moves one to the top or deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeActivityTest {

    @Test
    public void savedGamesAreListedMovedToTopAndDeleted() throws Exception {
        Phone.install("com.game.a", "com.game.b", "com.game.c");
        PrefsHelper ini = Phone.returningUser();
        ini.putString2("load_game_array", "[com.game.a, com.gone.x, com.game.b, com.game.c]");
        Phone.launch();
        ListView list = Phone.runUntilFront(HomeActivity.class, 10000).findViewById(R.id.lv_show_my_game);
        Phone.runUntil(() -> list.getChildCount() == 4, 5000);
        assertEquals("[c, b, a]", names(list).toString());
        assertEquals("[com.game.a, com.game.b, com.game.c]", ini.getString("load_game_array"));

        longPress(list, 1).getContentView().findViewById(R.id.tv_toTop).performClick();
        Phone.step();
        assertEquals("[b, c, a]", names(list).toString());
        assertEquals("[com.game.a, com.game.c, com.game.b]", ini.getString("load_game_array"));

        longPress(list, 2).getContentView().findViewById(R.id.tv_delete).performClick();
        Phone.runUntil(() -> list.getChildCount() == 3, 5000);
        assertEquals("[b, c]", names(list).toString());
        assertEquals("[com.game.c, com.game.b]", ini.getString("load_game_array"));
    }

    /** Holds a finger on the row until the popup shows, then lifts it. */
    private static PopupWindow longPress(ListView list, int row) {
        View item = list.getChildAt(row);
        long down = SystemClock.uptimeMillis();
        float y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        Phone.runUntil(() -> popup() != null && popup().isShowing(), 2000);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        return popup();
    }

    private static PopupWindow popup() {
        return shadowOf(Phone.app()).getLatestPopupWindow();
    }

    private static List<CharSequence> names(ListView list) {
        List<CharSequence> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_gamename)).getText());
        }
        return names;
    }
}

package com.pelriren.ralrevan.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.gameconfig.PrefsHelper;
import standin.Phone;

import static org.junit.Assert.assertEquals;

/** A game picked from the installed launcher apps is added to Home and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AddGameActivityTest {

    @Test
    public void pickedAppIsAddedToHome() throws Exception {
        Phone.install("com.game.a", "com.game.b");
        PrefsHelper ini = Phone.returningUser();
        Phone.launch();
        ListView home = Phone.runUntilFront(HomeActivity.class, 10000).findViewById(R.id.lv_show_my_game);
        Phone.runUntil(() -> home.getChildCount() == 1, 5000);
        home.performItemClick(home.getChildAt(0), 0, 0);

        AddGameActivity add = Phone.runUntilFront(AddGameActivity.class, 5000);
        Phone.runUntil(() -> add.findViewById(R.id.iv_rotate).getVisibility() == View.GONE, 5000);
        ListView apps = add.findViewById(R.id.lv_show_my_game);
        assertEquals(2, apps.getChildCount());
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_gamename)).getText().equals("b")) {
                row.findViewById(R.id.bt_game_item).performClick();
            }
        }

        Phone.runUntil(() -> Phone.front() instanceof HomeActivity && home.getChildCount() == 2, 5000);
        assertEquals("b", ((TextView) home.getChildAt(0).findViewById(R.id.tv_gamename)).getText());
        assertEquals("[com.game.b]", ini.getString("load_game_array"));
    }
}

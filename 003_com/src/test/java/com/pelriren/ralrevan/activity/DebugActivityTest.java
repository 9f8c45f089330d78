package com.pelriren.ralrevan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.gameconfig.PrefsHelper;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: six taps on About's version open Debug, which shows the recoil protocol version and sends
 * its test broadcasts; the overlay service opens the dynamic recoil panel on its broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void sixTapsOpenDebugWhoseButtonsBroadcast() throws Exception {
        PrefsHelper ini = PrefsHelper.getInstance("ini", Phone.app());
        ini.putBoolean2("PrivacyPolicy", true);
        ini.putBoolean2("location_prompt", true);
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, home.getString(R.string.setting), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Phone.runUntilFront(SettingActivity.class, 5000).findViewById(R.id.rl_start_about_activity).performClick();
        AboutRalreVanActivity about = Phone.runUntilFront(AboutRalreVanActivity.class, 5000);
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.tv_app_version).performClick();
        }
        Phone.step();
        assertSame(about, Phone.front());
        about.findViewById(R.id.tv_app_version).performClick();
        DebugActivity debug = Phone.runUntilFront(DebugActivity.class, 5000);
        assertEquals("0x10", ((TextView) debug.findViewById(R.id.tv_zkm_protocol_version)).getText().toString());

        tap(debug, "Clear shots");
        Intent clear = lastBroadcast();
        assertEquals("galbemex.action.test", clear.getAction());
        assertEquals(88, clear.getIntExtra("type", 0));
        assertEquals(10000, clear.getIntExtra("delayMs", 0));
        tap(debug, "Open MCU BT");
        assertEquals("galbemex.ralrevan.action.openMcuBt", lastBroadcast().getAction());
        tap(debug, "Dynamic ad");
        Phone.step();
        assertTrue(Phone.windows().stream().anyMatch(w -> w.findViewById(R.id.et_aigun_dynamic) != null));

        // the phone holds no test shot: the image stays empty
        tap(debug, "Half");
        assertNull(((ImageView) debug.findViewById(R.id.img_accessoriesTag)).getDrawable());
    }

    private static void tap(DebugActivity debug, String button) {
        ArrayList<View> found = new ArrayList<>();
        debug.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}

package com.pelriren.ralrevan.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Six taps on About's version open Debug, which shows the recoil protocol version and sends
 * its test broadcasts; the overlay service opens the dynamic recoil panel on its broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void sixTapsOpenDebugWhoseButtonsBroadcast() throws Exception {
        Phone.returningUser();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.tap(home, home.getString(R.string.setting));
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

        Phone.tap(debug, "Clear shots");
        Intent clear = lastBroadcast();
        assertEquals("galbemex.action.test", clear.getAction());
        assertEquals(88, clear.getIntExtra("type", 0));
        assertEquals(10000, clear.getIntExtra("delayMs", 0));
        Phone.tap(debug, "Open MCU BT");
        assertEquals("galbemex.ralrevan.action.openMcuBt", lastBroadcast().getAction());
        Phone.tap(debug, "Dynamic ad");
        Phone.step();
        assertTrue(Phone.windows().stream().anyMatch(w -> w.findViewById(R.id.et_aigun_dynamic) != null));

        // the phone holds no test shot: the image stays empty
        Phone.tap(debug, "Half");
        assertNull(((ImageView) debug.findViewById(R.id.img_accessoriesTag)).getDrawable());
    }


    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}

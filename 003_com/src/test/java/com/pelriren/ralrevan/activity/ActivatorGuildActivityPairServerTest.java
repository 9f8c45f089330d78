package com.pelriren.ralrevan.activity;

import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Adbd;
import standin.Phone;

import static com.pelriren.ralrevan.activity.ActivatorGuildActivityWirelessTest.overlay;
import static com.pelriren.ralrevan.activity.ActivatorGuildActivityWirelessTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The activation's pairing before Android S: the pairing dialog pairs in a process of its own that the
 * app starts with app_process (PairServer); a wrong code comes back as an error, the right one
 * pairs and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class ActivatorGuildActivityPairServerTest {

    @Test
    public void pairingBeforeAndroidSRunsInPairServer() throws Exception {
        Adbd adbd = new Adbd().wirelessDebugging();
        ActivatorGuildActivity guide = ActivatorGuildActivityTest.openGuide();
        guide.findViewById(R.id.rl_wireless_activation_method).performClick();
        guide.findViewById(R.id.tv_to_next).performClick();
        String code = adbd.pairingCode();
        String port = String.valueOf(adbd.pairingPort());
        Phone.runUntil(() -> overlay(R.id.edt_adb_pair_port) != null
                && ((TextView) overlay(R.id.edt_adb_pair_port)).getText().toString().equals(port), 5000);

        ((TextView) overlay(R.id.edt_adb_pair_code)).setText(code.equals("000000") ? "111111" : "000000");
        overlay(R.id.confirm_button).performClick();
        Phone.runUntil(() -> toast().startsWith(guide.getString(R.string.adb_pair_failed)), 20000);
        assertTrue(toast(), toast().contains("wrong pairing code"));

        ((TextView) overlay(R.id.edt_adb_pair_code)).setText(code);
        overlay(R.id.confirm_button).performClick();
        Phone.runUntil(() -> overlay(R.id.confirm_button) == null, 20000);
        assertNull(overlay(R.id.confirm_button));
        assertEquals(-1, adbd.pairingPort());
    }
}

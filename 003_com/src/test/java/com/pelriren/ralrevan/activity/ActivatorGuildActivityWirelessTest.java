package com.pelriren.ralrevan.activity;

import android.view.View;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.gameconfig.PrefsHelper;
import standin.Adbd;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Activation by wireless debugging: the method is kept; the pairing dialog gets the pairing port by
 * DNS-SD, reports a wrong code as an error, pairs with the right one, and the phone's shell then
 * starts the server through the connect port; the guide ends on "running".
 */
@RunWith(RobolectricTestRunner.class)
public class ActivatorGuildActivityWirelessTest {

    @Test
    public void pairingWithTheCodeStartsTheServerAndTheGuideEnds() throws Exception {
        Adbd adbd = new Adbd().wirelessDebugging();
        ActivatorGuildActivity guide = ActivatorGuildActivityTest.openGuide();
        guide.findViewById(R.id.rl_wireless_activation_method).performClick();
        PrefsHelper ini = PrefsHelper.getInstance("ini", Phone.app());
        assertEquals(1, ini.getInt("ActivateMethod", 0));
        guide.findViewById(R.id.tv_to_next).performClick();

        String code = adbd.pairingCode();
        Phone.runUntil(() -> overlay(R.id.edt_adb_pair_port) != null, 5000);
        TextView port = (TextView) overlay(R.id.edt_adb_pair_port);
        Phone.runUntil(() -> port.getText().toString().equals(String.valueOf(adbd.pairingPort())), 5000);
        assertEquals(String.valueOf(adbd.pairingPort()), port.getText().toString());

        String wrong = code.equals("000000") ? "111111" : "000000";
        ((TextView) overlay(R.id.edt_adb_pair_code)).setText(wrong);
        overlay(R.id.confirm_button).performClick();
        Phone.runUntil(() -> toast().startsWith(guide.getString(R.string.adb_pair_failed)), 10000);
        assertTrue(toast(), toast().startsWith(guide.getString(R.string.adb_pair_failed)));
        assertNotNull(overlay(R.id.confirm_button));

        ((TextView) overlay(R.id.edt_adb_pair_code)).setText(code);
        overlay(R.id.confirm_button).performClick();
        Phone.runUntil(guide::isDestroyed, 60000);
        assertTrue(guide.isDestroyed());
        assertTrue(ShadowToast.showedToast(guide.getString(R.string.activator_successed)));
        assertEquals(-1, adbd.pairingPort());
        assertTrue(adbd.commands.get(0), adbd.commands.get(0).contains("app_process /system/bin com.galbemex.inject.InjectServer"));
        // back on Home, its own discovery keeps the connect port for the next start
        Phone.runUntil(() -> ini.getInt("ActivatePort", 0) == adbd.connectPort(), 5000);
        assertEquals(adbd.connectPort(), ini.getInt("ActivatePort", 0));
    }

    static View overlay(int id) {
        for (View window : Phone.windows()) {
            View view = window.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    static String toast() {
        View text = overlay(R.id.mytoast_tv);
        return text == null ? "" : ((TextView) text).getText().toString();
    }
}

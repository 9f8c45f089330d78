package com.pelriren.ralrevan.activity;

import android.provider.Settings;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Adbd;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertTrue;

/** Activation by USB debugging: the guide's Next has the phone's shell start the server; the guide ends on "running". */
@RunWith(RobolectricTestRunner.class)
public class ActivatorGuildActivityTest {

    @Test
    public void usbDebuggingStartsTheServerAndTheGuideEnds() throws Exception {
        Adbd adbd = new Adbd().usbDebugging().activator();
        ActivatorGuildActivity guide = openGuide();
        guide.findViewById(R.id.rl_wire_activation_method).performClick();
        guide.findViewById(R.id.tv_to_next).performClick();

        Phone.runUntil(guide::isDestroyed, 60000);
        assertTrue(guide.isDestroyed());
        assertTrue(ShadowToast.showedToast(guide.getString(R.string.activator_successed)));
        assertTrue(adbd.commands.get(0), adbd.commands.get(0).contains("app_process /system/bin com.galbemex.inject.InjectServer"));
    }

    /**
     * A returning user, who allowed the app's permissions, with the adapter on in mapping mode,
     * opens the activation guide from Home.
     */
    static ActivatorGuildActivity openGuide() throws Exception {
        Phone.returningUser();
        Phone.allow(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.mode = 'M';
        adapter.on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        TextView state = home.findViewById(R.id.tv_device_connected);
        Phone.runUntil(() -> home.getString(R.string.device_connect).equals(state.getText().toString()), 20000);
        home.findViewById(R.id.rl_active).performClick();
        return Phone.runUntilFront(ActivatorGuildActivity.class, 5000);
    }
}

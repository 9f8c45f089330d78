package com.pelriren.ralrevan.activity;


import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import app.gameconfig.AppState;
import standin.BleKeyAdapter;
import standin.Phone;
import standin.UsbKeyAdapter;

import static org.junit.Assert.assertEquals;

/**
 * The other settings over USB: with the adapter plugged in on USB, the mouse mode, the projection flag and the
 * screen flip go to it over USB. The adapter is also linked on Bluetooth, which names its model:
 * the Other settings row opens only with a model name.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingActivityUsbTest {

    @Test
    public void mouseModeProjectionAndScreenFlipGoOverUsb() throws Exception {
        Phone.returningUser();
        BleKeyAdapter ble = new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        UsbKeyAdapter usb = new UsbKeyAdapter(UsbKeyAdapter.DONGLE);
        usb.attach();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        // both links up, and the mode byte that each sent on it answered
        Phone.runUntil(() -> AppState.bluetoothDongleConnected && OtherSettingActivityTest.modeBytes(ble.frames, 5) > 0
                && OtherSettingActivityTest.modeBytes(usb.frames, 5) > 0 && OtherSettingActivityTest.answered(ble.frames, usb.frames), 20000);
        Phone.tap(home, home.getString(R.string.setting));
        SettingActivity setting = Phone.runUntilFront(SettingActivity.class, 5000);
        setting.findViewById(R.id.rl_start_other_setting_activity).performClick();
        OtherSettingActivity other = Phone.runUntilFront(OtherSettingActivity.class, 5000);

        other.findViewById(R.id.tv_mouse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        // the adapter takes the mode byte and reports it back; the row shows the new mode
        TextView mode = other.findViewById(R.id.tv_mouse_mode);
        String virtual = other.getString(R.string.It_is) + other.getString(R.string.virtual_mouse);
        Phone.runUntil(() -> virtual.equals(mode.getText().toString()), 5000);
        assertEquals(0x01, usb.flags);
        assertEquals(virtual, mode.getText().toString());

        other.findViewById(R.id.sw_projection).performClick();
        Phone.runUntil(() -> usb.flags == 0x11, 5000);
        assertEquals(0x11, usb.flags);

        other.findViewById(R.id.sw_screen_flip).performClick();
        Phone.runUntil(() -> usb.rotation[1] == 1, 5000);
        assertEquals(1, usb.rotation[1]);
    }
}

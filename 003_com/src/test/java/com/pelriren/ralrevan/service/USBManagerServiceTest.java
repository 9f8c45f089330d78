package com.pelriren.ralrevan.service;

import android.widget.TextView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.activity.MobileInfoActivity;
import com.pelriren.ralrevan.activity.SettingActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.UsbKeyAdapter;


import static org.junit.Assert.assertEquals;

/**
 * The key adapter plugged in on USB links up, Home and the phone info show it, and unplugging
 * ends the link.
 */
@RunWith(RobolectricTestRunner.class)
public class USBManagerServiceTest {

    @Test
    public void pluggedAdapterLinksAndShowsOnHome() throws Exception {
        Phone.returningUser();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        TextView linked = home.findViewById(R.id.tv_device_connected);

        UsbKeyAdapter adapter = new UsbKeyAdapter(UsbKeyAdapter.DONGLE);
        adapter.attach();
        Phone.runUntil(() -> home.getString(R.string.device_connect).equals(linked.getText().toString()), 10000);
        assertEquals(home.getString(R.string.usb_line_mode), text(home, R.id.tv_play_mode));
        assertEquals(home.getString(R.string.usb_connected), text(home, R.id.tv_device_mode));
        assertEquals(home.getString(R.string.usb_device), text(home, R.id.tv_device_type));
        // the status frame: the mode byte, as the adapter reported it
        Phone.runUntil(() -> frame(adapter, 0xB7, 5) != null, 2000);
        assertEquals("a5 05 b7 00 61", frame(adapter, 0xB7, 5));
        // and the phone info screen, from Settings
        Phone.tap(home, home.getString(R.string.setting));
        SettingActivity setting = Phone.runUntilFront(SettingActivity.class, 5000);
        setting.findViewById(R.id.setting_mobile_info).performClick();
        Phone.step();
        setting.getSupportFragmentManager().findFragmentByTag("Permission_Dialog").getView()
                .findViewById(R.id.mobile_permission_enter).performClick();
        MobileInfoActivity info = Phone.runUntilFront(MobileInfoActivity.class, 5000);
        assertEquals(home.getString(R.string.usb_line_mode), ((TextView) info.findViewById(R.id.devies_mode_content)).getText().toString());

        adapter.detach();
        Phone.runUntil(() -> home.getString(R.string.device_disconnect).equals(linked.getText().toString()), 10000);
        assertEquals(home.getString(R.string.device_disconnect), linked.getText().toString());
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The first frame of this type and length that the app sent, in hex. */
    private static String frame(UsbKeyAdapter adapter, int type, int length) {
        synchronized (adapter.frames) {
            for (byte[] frame : adapter.frames) {
                if ((frame[2] & 0xFF) == type && frame.length == length) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : frame) {
                        hex.append(hex.length() > 0 ? " " : "").append(String.format("%02x", b));
                    }
                    return hex.toString();
                }
            }
        }
        return null;
    }
}

package com.pelriren.ralrevan.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;


import app.gameconfig.AppState;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The phone and permission info, from Settings' dialog, on a Xiaomi phone (its secure USB
 * debugging row), and its copy to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileInfoActivityTest {

    @Test
    public void showsPhoneDeviceAndPermissionStatesAndCopiesThem() throws Exception {
        Phone.returningUser();
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.mode = 'M';
        adapter.on();
        // a Xiaomi phone, on which secure USB debugging is not set
        ShadowBuild.setManufacturer("Xiaomi");
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> AppState.bleConnected && AppState.stepIndex == 'M', 20000);
        // the overlay permission is granted in the phone's settings; usage access is not yet
        ShadowSettings.setCanDrawOverlays(true);
        Phone.tap(home, home.getString(R.string.setting));
        SettingActivity setting = Phone.runUntilFront(SettingActivity.class, 5000);
        setting.findViewById(R.id.setting_mobile_info).performClick();
        Phone.step();
        View dialog = setting.getSupportFragmentManager().findFragmentByTag("Permission_Dialog").getView();
        dialog.findViewById(R.id.mobile_permission_enter).performClick();
        MobileInfoActivity info = Phone.runUntilFront(MobileInfoActivity.class, 5000);

        assertEquals("ZW-F6", text(info, R.id.devices_model_content));
        assertEquals("GK-Pad_01", text(info, R.id.devies_name_content));
        assertEquals("105", text(info, R.id.devies_firmware_content));
        assertEquals(info.getString(R.string.mapping_mode), text(info, R.id.devies_mode_content));
        assertEquals(View.VISIBLE, info.findViewById(R.id.devices_activation_container).getVisibility());
        assertEquals(info.getString(R.string.inactivated), text(info, R.id.devies_activation_content));
        assertEquals("D3.6.1.10", text(info, R.id.app_version_content));
        assertEquals(info.getString(R.string.already_owned), text(info, R.id.mobile_floatview_content));
        assertEquals(info.getString(R.string.not_owned), text(info, R.id.mobile_usage_stats));
        assertEquals(info.getString(R.string.turn_off), text(info, R.id.mobile_usb_debugging_secure_content));

        info.findViewById(R.id.mobile_info_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(info.getString(R.string.devices_model) + " : ZW-F6 ;"));
        assertTrue(copied, copied.contains(info.getString(R.string.mobile_usage_stats) + " : "
                + info.getString(R.string.not_owned) + " ;"));
    }

    private static String text(MobileInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}

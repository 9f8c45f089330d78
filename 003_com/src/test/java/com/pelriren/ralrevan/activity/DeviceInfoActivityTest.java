package com.pelriren.ralrevan.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import app.gameconfig.AppState;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Device info shows the adapter's model, name and firmware; a blank name is refused, a long
 * one is cut to 16 characters, and the adapter restarts under the new name.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Test
    public void showsTheAdapterAndRenamesIt() throws Exception {
        Phone.returningUser();
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> AppState.bleConnected, 20000);
        Phone.tap(home, home.getString(R.string.setting));
        Phone.runUntilFront(SettingActivity.class, 5000).findViewById(R.id.setting_assessory_info).performClick();
        DeviceInfoActivity info = Phone.runUntilFront(DeviceInfoActivity.class, 5000);
        TextView name = info.findViewById(R.id.tv_equipment_name);
        assertEquals("ZW-F6", ((TextView) info.findViewById(R.id.tv_equipment_type)).getText().toString());
        assertEquals("GK-Pad_01", name.getText().toString());
        assertEquals("105", ((TextView) info.findViewById(R.id.tv_cversion)).getText().toString());

        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_bluetoothname);
        field.setText("   ");
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        Phone.runUntil(() -> false, 500);
        assertTrue(dialog.isShowing());
        assertEquals(0, adapter.frames.stream().filter(f -> f[2] == 0x06).count());

        field.setText("Arena Keypad Pro 2");
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        Phone.runUntil(() -> "Arena Keypad Pro".equals(adapter.name), 5000);
        Phone.runUntil(() -> "Arena Keypad Pro".equals(name.getText().toString()), 20000);
        assertEquals("Arena Keypad Pro", name.getText().toString());
    }
}

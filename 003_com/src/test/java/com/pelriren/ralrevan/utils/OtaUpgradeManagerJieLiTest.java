package com.pelriren.ralrevan.utils;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.pelriren.ralrevan.activity.DeviceInfoActivity;
import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.activity.OTAUpdateActivity;
import com.pelriren.ralrevan.activity.SettingActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware update, JieLi path: a ZJ adapter takes its image through the JieLi OTA manager to the end and comes
 * back with the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgradeManagerJieLiTest {

    @Test
    public void jieLiAdapterTakesItsImage() throws Exception {
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        OTAUpdateActivity ota = openUpdate(adapter, "ZJ-F1");
        ota.findViewById(R.id.bt_now_update).performClick();
        OtaUpgradeManager manager = ota.getMOtaUtil();
        Phone.runUntil(() -> manager.dialog.isShowing() && overText(manager) != null, 30000);
        assertEquals(ota.getString(R.string.upgrade_success), overText(manager));
        assertEquals("100", String.valueOf(((android.widget.SeekBar) manager.seekBarView.findViewById(R.id.seekbar)).getProgress()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/oss/ota-public/test-ota/ZJ-F1/ZJ-F1_1203.ufw")), adapter.image.toByteArray());
        // the adapter restarts with the new firmware, whose version the screen reads back
        TextView current = ota.findViewById(R.id.tv_current_version);
        Phone.runUntil(() -> "1203".equals(current.getText().toString()), 60000);
        assertEquals("1203", current.getText().toString());
    }

    /** A returning user with the adapter (firmware 1202) on opens Device info → Check for update. */
    static OTAUpdateActivity openUpdate(BleKeyAdapter adapter, String model) throws Exception {
        Phone.returningUser();
        PrefsHelper.getDefault(Phone.app()).putBoolean2("locationPermissionTag", true);
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        adapter.model = model;
        adapter.firmware = "1202";
        adapter.on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> AppState.bleConnected && OtaDownloadUtils.otaListBean != null, 20000);
        Phone.tap(home, home.getString(R.string.setting));
        Phone.runUntilFront(SettingActivity.class, 5000).findViewById(R.id.setting_assessory_info).performClick();
        DeviceInfoActivity info = Phone.runUntilFront(DeviceInfoActivity.class, 5000);
        ((View) info.findViewById(R.id.tv_cversion).getParent()).performClick();
        return Phone.runUntilFront(OTAUpdateActivity.class, 5000);
    }

    private static String overText(OtaUpgradeManager manager) {
        TextView over = manager.dialog.findViewById(R.id.updateover);
        return over == null ? null : over.getText().toString();
    }
}

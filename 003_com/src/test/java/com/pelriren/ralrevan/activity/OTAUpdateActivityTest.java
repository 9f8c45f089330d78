package com.pelriren.ralrevan.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Home prompts for the newer firmware of the list and "ignore" keeps it quiet; Check for
 * update shows it with its notes, the history and beta lists; Update now sends the MCU and
 * Bluetooth images of a Beken adapter with progress, and the new version is read back; then the
 * screen says the version is the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class OTAUpdateActivityTest {
    private static final String OTA = "stubs/oss/ota-public/test-ota/ZW-F1/";

    @Test
    public void promptsUpdatesAndReadsTheNewVersionBack() throws Exception {
        Phone.returningUser();
        PrefsHelper.getDefault(Phone.app()).putBoolean2("locationPermissionTag", true);
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.model = "ZW-F1";
        adapter.firmware = "1202";
        adapter.on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> prompt() != null, 20000);
        prompt().findViewById(R.id.tv_dialog_cancel_repeat_prompt).performClick();
        adapter.off();
        Phone.runUntil(() -> !AppState.bleConnected, 10000);
        adapter.on();
        Phone.runUntil(() -> AppState.bleConnected, 20000);
        Phone.runUntil(() -> false, 3000);
        assertNull(prompt());

        Phone.tap(home, home.getString(R.string.setting));
        Phone.runUntilFront(SettingActivity.class, 5000).findViewById(R.id.setting_assessory_info).performClick();
        DeviceInfoActivity info = Phone.runUntilFront(DeviceInfoActivity.class, 5000);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_new).getVisibility());
        ((View) info.findViewById(R.id.tv_cversion).getParent()).performClick();
        OTAUpdateActivity ota = Phone.runUntilFront(OTAUpdateActivity.class, 5000);
        assertEquals("1202", text(ota, R.id.tv_current_version));
        assertEquals("1203", text(ota, R.id.tv_new_version));
        assertEquals("ZW-F1 test firmware 1203 (placeholder data, no real firmware)", text(ota, R.id.tv_update_content));

        ota.findViewById(R.id.tv_view_historyVersion).performClick();
        RecyclerView history = ota.getMLlHistoryView().findViewById(R.id.history_version_recyclerview);
        Phone.runUntil(() -> history.getAdapter() != null, 5000);
        assertEquals(2, history.getAdapter().getItemCount());
        ota.getMHistoryDlg().dismiss();
        ota.findViewById(R.id.tv_showTrialVersion).performClick();
        TrialVersionActivity trial = Phone.runUntilFront(TrialVersionActivity.class, 5000);
        RecyclerView beta = trial.findViewById(R.id.trial_recycler);
        Phone.runUntil(() -> beta.getAdapter() != null, 5000);
        assertEquals(2, beta.getAdapter().getItemCount());
        trial.finish();
        Phone.runUntilFront(OTAUpdateActivity.class, 5000);

        ota.findViewById(R.id.bt_now_update).performClick();
        Phone.runUntil(() -> ota.getMOtaUtil().seekBarView.isAttachedToWindow(), 10000);
        Phone.runUntil(() -> "1203".equals(AppState.firmwareVersion), 30000);
        assertArrayEquals(Files.readAllBytes(Paths.get(OTA + "ZW-F1_1203_mcu.bin")), adapter.mcu.toByteArray());
        assertArrayEquals(Files.readAllBytes(Paths.get(OTA + "ZW-F1_1203_bt.bin")), adapter.image.toByteArray());
        assertEquals("100.00%", text(ota.getMOtaUtil().seekBarView, R.id.tv_progress));
        Phone.runUntil(() -> "1203".equals(text(ota, R.id.tv_current_version)), 5000);
        assertEquals("1203", text(ota, R.id.tv_current_version));

        ota.finish();
        Phone.runUntilFront(DeviceInfoActivity.class, 5000);
        assertEquals(View.GONE, info.findViewById(R.id.tv_new).getVisibility());
        ((View) info.findViewById(R.id.tv_cversion).getParent()).performClick();
        OTAUpdateActivity again = Phone.runUntilFront(OTAUpdateActivity.class, 5000);
        Phone.runUntil(() -> again.getMOtaUtil().dialog.isShowing(), 5000);
        assertEquals(again.getString(R.string.device_version_is_new),
                text(again.getMOtaUtil().dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
    }

    /** The OTA prompt on screen, if any. */
    private static Dialog prompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View ignore = d.findViewById(R.id.tv_dialog_cancel_repeat_prompt);
            if (d.isShowing() && ignore != null && ignore.getVisibility() == View.VISIBLE) {
                return d;
            }
        }
        return null;
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}

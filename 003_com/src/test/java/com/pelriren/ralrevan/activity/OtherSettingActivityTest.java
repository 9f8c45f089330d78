package com.pelriren.ralrevan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;
import com.prirario.utils.FinalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The other settings over the Bluetooth link: the projection flag, the screen flip, the
 * headset mode and the mouse mode reach the adapter; the AI, page-mode, projection-size and ADB
 * port rows keep their settings for the overlay service; the mouse mode needs a linked adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingActivityTest {

    @Test
    public void rowsReachTheAdapterAndTheSettings() throws Exception {
        PrefsHelper ini = Phone.returningUser();
        // ranges the user adjusted in a game before, as the overlay service keeps them
        ini.putString2("AIGUN_ADJUST_RANG_ARR", "[{\"M416\":3}]");
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.model = "ZW-F6X";
        adapter.on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> AppState.bleConnected && "ZW-F6X".equals(AppState.modelName), 20000);
        Phone.tap(home, home.getString(R.string.setting));
        Phone.runUntilFront(SettingActivity.class, 5000).findViewById(R.id.rl_start_other_setting_activity).performClick();
        OtherSettingActivity other = Phone.runUntilFront(OtherSettingActivity.class, 5000);
        // an AI-gun model with straight click
        assertEquals(View.VISIBLE, other.findViewById(R.id.ll_aigun_set).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.ll_straight_click_switch).getVisibility());

        other.findViewById(R.id.sw_projection).performClick();
        Phone.runUntil(() -> (adapter.flags & 0x10) != 0, 5000);
        assertEquals(0x10, adapter.flags & 0x10);
        other.findViewById(R.id.sw_screen_flip).performClick();
        Phone.runUntil(() -> adapter.rotation[1] == 1, 5000);
        assertTrue(AppState.flagY0);
        // headset mode: while the phone casts to a display (which sets AppState.ready), plugging a
        // headset sets the adapter's headset bit
        other.findViewById(R.id.sw_huawei).performClick();
        AppState.ready = true;
        other.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Phone.runUntil(() -> (adapter.flags & 0x08) != 0, 5000);
        assertEquals(0x08, adapter.flags & 0x08);

        other.findViewById(R.id.sw_straight_click).performClick();
        assertFalse(AppState.flagZ0);
        assertFalse(ini.getBooleanOrDefault("straightClickEnabled", true));
        other.findViewById(R.id.btn_sensitivity).performClick();
        assertEquals(0, ini.getInt("GameSensitivity", 1));
        assertEquals(other.getString(R.string.aigun_sensitivity_30),
                ((TextView) other.findViewById(R.id.btn_sensitivity)).getText().toString());
        Phone.tap(other, "Reset AI range");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        Phone.runUntil(() -> ini.getStringOrDefault("AIGUN_ADJUST_RANG_ARR", null) == null, 5000);
        assertNull(ini.getStringOrDefault("AIGUN_ADJUST_RANG_ARR", null));

        ((Spinner) other.findViewById(R.id.sp_edit_page_mode)).setSelection(0);
        Phone.step();
        assertEquals(0, ini.getInt("cfgPageMode", 1));
        assertEquals(0, AppState.cfgPageMode);
        ((EditText) other.findViewById(R.id.edt_adb_conn_port)).setText("37001");
        other.findViewById(R.id.btn_activate_port_save).performClick();
        assertEquals(37001, ini.getInt("ActivatePort", 0));
        assertEquals(37001, AppState.adbPort);
        // an emptied port field saves nothing
        ((EditText) other.findViewById(R.id.edt_adb_conn_port)).setText("");
        other.findViewById(R.id.btn_activate_port_save).performClick();
        assertEquals(37001, ini.getInt("ActivatePort", 0));
        other.findViewById(R.id.sw_screen_size).performClick();
        ((Spinner) other.findViewById(R.id.sp_edit_screen_size)).setSelection(2);
        Phone.step();

        // the link drops: the mouse mode cannot switch
        adapter.off();
        Phone.runUntil(() -> !AppState.bleConnected, 10000);
        other.findViewById(R.id.tv_mouse).performClick();
        Phone.step();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Phone.windows().stream().anyMatch(w -> w.findViewById(R.id.mytoast_tv) != null
                && other.getString(R.string.device_disconnect).equals(((TextView) w.findViewById(R.id.mytoast_tv)).getText().toString())));
        // the link is ready once its setup has sent the mode byte and the app has handed on the
        // answer to each mode byte (the setup would overwrite a switch sent before, or the app
        // would take the switch's answer for a repeat of the setup's)
        long sets = modeBytes(adapter.frames, 5);
        adapter.on();
        Phone.runUntil(() -> modeBytes(adapter.frames, 5) > sets && answered(adapter.frames), 10000);
        other.findViewById(R.id.tv_mouse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        Phone.runUntil(() -> (adapter.flags & 0x01) != 0, 15000);
        assertEquals(0x01, adapter.flags & 0x01);
        // the adapter restarts in the new mode: the switching dialog closes, the row shows the mode
        TextView mode = other.findViewById(R.id.tv_mouse_mode);
        String virtual = other.getString(R.string.It_is) + other.getString(R.string.virtual_mouse);
        Phone.runUntil(() -> virtual.equals(mode.getText().toString()), 20000);
        assertEquals(virtual, mode.getText().toString());
        String switching = other.getString(R.string.mouse_switching);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.tv_update) != null
                && switching.equals(((TextView) d.findViewById(R.id.tv_update)).getText().toString())));

        // leaving keeps the projection size for the overlay service
        other.onBackPressed();
        Phone.runUntilFront(SettingActivity.class, 5000);
        assertTrue(ini.getBooleanOrDefault("ProjectionSizeEnableTag", false));
        assertEquals("1440-2560", ini.getString("ProjectionSizeTag"));
    }

    /** How many mode bytes (B7) of the length, or of any length (0), the app has sent on a link. */
    static long modeBytes(List<byte[]> frames, int length) {
        synchronized (frames) {
            return frames.stream().filter(f -> f.length > 3 && (f[2] & 0xFF) == 0xB7 && (length == 0 || f.length == length)).count();
        }
    }

    /** Whether the app has handed on the answer to each mode byte that it sent on the links as the broadcast mode. */
    @SafeVarargs
    static boolean answered(List<byte[]>... links) {
        long sent = 0;
        for (List<byte[]> frames : links) {
            sent += modeBytes(frames, 0);
        }
        return Phone.broadcasts(FinalData.mode) == sent;
    }
}

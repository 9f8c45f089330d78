package com.pelriren.ralrevan.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;

/**
 * An adapter in iOS mode is switched to Android from Home's prompt, then to mapping mode on
 * the play mode screen; each time it restarts at its other address and Home shows its new mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectModeActivityTest {

    @Test
    public void switchToAndroidThenToMappingMode() throws Exception {
        PrefsHelper ini = Phone.returningUser();
        ini.putBoolean2("locationPermissionTag", true);
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.mode = 'I';
        adapter.on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_switch) != null, 20000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.bt_switch).performClick();
        TextView playMode = home.findViewById(R.id.tv_play_mode);
        TextView state = home.findViewById(R.id.tv_device_connected);
        Phone.runUntil(() -> home.getString(R.string.direct_play_mode).equals(playMode.getText().toString())
                && home.getString(R.string.device_connect).equals(state.getText().toString()), 20000);
        assertEquals(home.getString(R.string.direct_play_mode), playMode.getText().toString());
        assertEquals(home.getString(R.string.device_connect), state.getText().toString());
        assertEquals('P', adapter.mode);
        assertEquals("C4:7F:51:1F:3A:10", adapter.address());

        home.findViewById(R.id.ll_play_mode).performClick();
        SelectModeActivity select = Phone.runUntilFront(SelectModeActivity.class, 5000);
        select.findViewById(R.id.rl_mapping_mode).performClick();
        Phone.runUntilFront(HomeActivity.class, 5000);
        Phone.runUntil(() -> home.getString(R.string.mapping_mode).equals(playMode.getText().toString())
                && home.getString(R.string.device_connect).equals(state.getText().toString()), 20000);
        assertEquals(home.getString(R.string.mapping_mode), playMode.getText().toString());
        assertEquals('M', adapter.mode);
        assertEquals("C4:7F:51:1E:3A:10", adapter.address());
    }
}

package com.pelriren.ralrevan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.gameconfig.AppState;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;

/** The bonded adapter links up and Home shows it; its key presses reach the app; off, it is gone. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothManagerServiceTest {

    @Test
    public void adapterLinksReportsKeysAndGoes() throws Exception {
        Phone.returningUser();
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        TextView state = home.findViewById(R.id.tv_device_connected);
        Phone.runUntil(() -> home.getString(R.string.device_connect).equals(state.getText().toString()), 20000);
        assertEquals(home.getString(R.string.str_device_connect) + "GK-Pad_01", text(home, R.id.tv_device_connectname));
        assertEquals(home.getString(R.string.km_device), text(home, R.id.tv_device_type));
        assertEquals(home.getString(R.string.direct_play_mode), text(home, R.id.tv_play_mode));
        assertEquals("ZW-F6", AppState.modelName);
        assertEquals("105", AppState.firmwareVersion);

        List<Intent> keys = new ArrayList<>();
        home.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                keys.add(intent);
            }
        }, new IntentFilter("galbemex.ralrevan.action.KEY"));
        adapter.press(0, 4);
        Phone.runUntil(() -> !keys.isEmpty(), 5000);
        assertEquals(4, keys.get(0).getIntExtra("keycode", 0));
        assertEquals("ic_a", keys.get(0).getStringExtra("icon"));

        adapter.off();
        Phone.runUntil(() -> home.getString(R.string.device_disconnect).equals(state.getText().toString()), 10000);
        assertEquals(home.getString(R.string.device_disconnect), state.getText().toString());
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}

package com.pelriren.ralrevan.application;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;

/** A cast display and a headset plug set their bits of the adapter's mode byte, and clear them when gone. */
@RunWith(RobolectricTestRunner.class)
public class RalreVanTest {

    @Test
    public void castDisplayAndHeadsetReachTheAdapter() throws Exception {
        PrefsHelper ini = Phone.returningUser();
        ini.putBoolean2("suitable_huawei_phone_headset", true);
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        Phone.launch();
        Phone.runUntil(() -> AppState.bleConnected, 20000);

        int cast = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", 2);
        Phone.runUntil(() -> adapter.flags == 0x04, 5000);
        assertEquals(0x04, adapter.flags);
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Phone.runUntil(() -> adapter.flags == 0x0C, 5000);
        assertEquals(0x0C, adapter.flags);
        ShadowDisplayManager.removeDisplay(cast);
        Phone.runUntil(() -> adapter.flags == 0x08, 5000);
        assertEquals(0x08, adapter.flags);
    }
}

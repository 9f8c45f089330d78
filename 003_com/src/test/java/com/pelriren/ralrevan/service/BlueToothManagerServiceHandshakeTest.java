package com.pelriren.ralrevan.service;

import android.os.SystemClock;
import android.widget.BaseAdapter;

import com.pelriren.ralrevan.Interface.IAdapter;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.gameconfig.AppState;
import standin.BleKeyAdapter;
import standin.Phone;

import static com.pelriren.ralrevan.service.BlueToothManagerServiceWriteTest.key;
import static com.pelriren.ralrevan.service.BlueToothManagerServiceWriteTest.saveConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The config write's handshake with the adapter (header C0, data C1, apply B4): a config too big
 * for the adapter is refused; a garbled header or data frame is sent again once and the write
 * goes through; an adapter that stops answering ends the write after 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueToothManagerServiceHandshakeTest {
    private final List<String> results = new ArrayList<>();
    private volatile boolean loaded;

    @Test
    public void refusalRetriesAndTimeout() throws Exception {
        Phone.returningUser();
        saveConfig("com.game.shooter", "Shooter 1073741824 0", "[" + key("ic_a", 2, 500, 600, 0, 0) + ","
                + key("ic_mouse_left", 2, 1200, 700, 30, 1) + "," + key("ic_b", 5, 100, 200, 0, 0) + "]");
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        Phone.launch();
        Phone.runUntil(() -> AppState.bleConnected, 20000);
        String fail = Phone.app().getString(R.string.Config_write_fail);
        String over = Phone.app().getString(R.string.Config_write_over);

        adapter.capacity = 20;
        assertEquals("false " + fail, write());
        assertNull(adapter.config);
        assertEquals(0, count(adapter, 0xC1));

        adapter.capacity = 512;
        adapter.noiseAt = 0xC0;
        assertEquals("true " + over, write());
        assertEquals(2 + 4, count(adapter, 0xC0));
        adapter.noiseAt = 0xC1;
        assertEquals("true " + over, write());
        assertEquals(2 + 2 * 2, count(adapter, 0xC1));
        assertEquals(3, adapter.keys().size());

        adapter.offAt = 0xB4;
        long start = SystemClock.uptimeMillis();
        assertEquals("false " + Phone.app().getString(R.string.Config_write_exception), write());
        assertEquals(10000, SystemClock.uptimeMillis() - start, 500);
    }

    /** The game's config, written by hand as the config list does; the result that comes back. */
    private String write() {
        BlueToothManagerService service = RalreVan.instance.getBlueToothService();
        AppState.packageRoot = "com.game.shooter";
        loaded = false;
        service.initAdapter(Phone.app(), new IAdapter() {
            @Override
            public void setListViewAdapter(BaseAdapter adapter) {
            }

            @Override
            public void notifyDataSetChanged(BaseAdapter adapter) {
                loaded |= adapter.getCount() > 1;
            }

            @Override
            public void LoadDataFinish() {
            }
        });
        service.executeTask(2);
        Phone.runUntil(() -> loaded, 5000);
        service.setAdapterMode(0);
        int before = results.size();
        service.syncConfig((success, message) -> results.add(success + " " + message));
        Phone.runUntil(() -> results.size() > before, 15000);
        return results.get(before);
    }

    private static int count(BleKeyAdapter adapter, int type) {
        synchronized (adapter.frames) {
            return (int) adapter.frames.stream().filter(f -> (f[2] & 0xFF) == type).count();
        }
    }
}

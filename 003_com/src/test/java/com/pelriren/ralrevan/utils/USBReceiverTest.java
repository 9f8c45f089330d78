package com.pelriren.ralrevan.utils;

import android.widget.TextView;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gameconfig.AppState;
import standin.Phone;
import standin.UsbKeyAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The USB permission: an adapter plugged in before the start is found, and while the user refuses
 * the permission nothing is opened; plugged in again and allowed, it links.
 */
@RunWith(RobolectricTestRunner.class)
public class USBReceiverTest {

    @Test
    public void refusedPermissionOpensNothingUntilAllowed() throws Exception {
        Phone.returningUser();
        UsbKeyAdapter adapter = new UsbKeyAdapter(UsbKeyAdapter.DONGLE);
        adapter.grant = false;
        adapter.attach();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        TextView linked = home.findViewById(R.id.tv_device_connected);
        Phone.runUntil(() -> false, 2000);
        assertEquals(1, adapter.asked);
        assertFalse(AppState.usbConnected);
        assertTrue(adapter.frames.isEmpty());

        adapter.detach();
        adapter.grant = true;
        adapter.attach();
        Phone.runUntil(() -> home.getString(R.string.device_connect).equals(linked.getText().toString()), 10000);
        assertTrue(AppState.usbConnected);
        assertEquals(home.getString(R.string.device_connect), linked.getText().toString());
    }
}

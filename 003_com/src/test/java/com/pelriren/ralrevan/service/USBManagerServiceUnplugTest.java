package com.pelriren.ralrevan.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.gameconfig.AppState;
import standin.Phone;
import standin.UsbKeyAdapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The cable pulled in the middle of a config write: the write ends and the link goes; plugged in
 * again during the game, the adapter links and gets the config in use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class USBManagerServiceUnplugTest {

    @Test
    public void cablePulledMidWriteEndsTheLinkAndReplugWritesAgain() throws Exception {
        UsbKeyAdapter adapter = new UsbKeyAdapter(UsbKeyAdapter.DONGLE);
        // pulled when the first data frame of the config comes in
        adapter.unplugAt = 0xC1;
        USBManagerServiceConfigTest.play(adapter);
        Phone.runUntil(() -> !AppState.usbConnected, 20000);
        assertFalse(AppState.usbConnected);
        assertNull(adapter.config);

        // plugged in again a few seconds later, when the phone has ended the link's last read
        Phone.runUntil(() -> false, 5000);
        adapter.unplugAt = -1;
        adapter.attach();
        Phone.runUntil(() -> adapter.config != null, 20000);
        assertNotNull(adapter.config);
    }
}

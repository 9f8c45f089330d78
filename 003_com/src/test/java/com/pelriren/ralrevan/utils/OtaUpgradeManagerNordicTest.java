package com.pelriren.ralrevan.utils;

import android.app.Dialog;
import android.widget.TextView;

import com.pelriren.ralrevan.activity.OTAUpdateActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.gameconfig.AppState;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Firmware update, Nordic path: a ZN adapter restarts in its bootloader, the app finds it by its scan and the
 * Nordic DFU library sends it the image of the list's zip; the adapter comes back with the new
 * version, which the app reads back. Runs in the pom's nordic-dfu execution, whose JVM, as an
 * app's process on a phone, resolves relative file names against "/".
 */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgradeManagerNordicTest {

    @Test
    public void nordicAdapterTakesItsImageThroughTheBootloader() throws Exception {
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        OTAUpdateActivity ota = OtaUpgradeManagerJieLiTest.openUpdate(adapter, "ZN-MC");
        ota.findViewById(R.id.bt_now_update).performClick();
        Phone.runUntil(() -> "1203".equals(AppState.firmwareVersion), 60000);
        assertEquals("1203", AppState.firmwareVersion);
        assertEquals(ota.getString(R.string.upgrade_success), overText());
        assertArrayEquals(application("ZN-MC_1203.zip"), adapter.image.toByteArray());
        // the screen shows it once the link is set up again
        TextView current = ota.findViewById(R.id.tv_current_version);
        Phone.runUntil(() -> "1203".equals(current.getText().toString()), 60000);
        assertEquals("1203", current.getText().toString());
    }

    /** The text of the update's result dialog on screen, if any. */
    private static String overText() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView over = d.findViewById(R.id.updateover);
            if (d.isShowing() && over != null) {
                return over.getText().toString();
            }
        }
        return null;
    }

    /** application.bin of a zip that the OSS stand-in serves. */
    private static byte[] application(String zip) throws Exception {
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.work"), "oss/ota-public/test-ota/ZN-MC", zip));
             ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry e = entries.getNextEntry(); e != null; e = entries.getNextEntry()) {
                if (e.getName().equals("application.bin")) {
                    return entries.readAllBytes();
                }
            }
        }
        return null;
    }
}

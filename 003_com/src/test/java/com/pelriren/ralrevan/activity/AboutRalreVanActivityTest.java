package com.pelriren.ralrevan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.gameconfig.AppState;
import app.oss.OssClient;
import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * About shows the version; the update check offers the newer version of update.json, and
 * "update" downloads the package and hands it to the installer through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutRalreVanActivityTest {
    private static final String UPDATE = "com.pelriren.ralrevan.debug.apk/";

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Phone.returningUser();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        // Home checks at its start and offers the newer version; the user declines
        Phone.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.app_update) + " D3.6.2.0", text(offer, R.id.tv_dialog_title));
        assertEquals("Fixes the key offset in projection mode", text(offer, R.id.tv_hint));
        offer.findViewById(R.id.tv_dialog_negative).performClick();

        Phone.tap(home, home.getString(R.string.setting));
        Phone.runUntilFront(SettingActivity.class, 5000).findViewById(R.id.rl_start_about_activity).performClick();
        AboutRalreVanActivity about = Phone.runUntilFront(AboutRalreVanActivity.class, 5000);
        assertEquals("D3.6.1.10", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(about.getString(R.string.app_can_update),
                ((TextView) about.findViewById(R.id.tv_app_update_version)).getText().toString());

        int handedOut = Phone.handedOut().size();
        about.findViewById(R.id.rl_update).performClick();
        Phone.runUntil(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        Phone.runUntil(() -> Phone.handedOut().size() > handedOut, 10000);
        Intent install = Phone.handedOut().get(handedOut);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.pelriren.ralrevan.debug.fileprovider/app_update/ralrevan", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the file that the FileProvider's app_update path names holds the package of the server
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/oss/example-bucket/" + UPDATE + "ralrevan-D3.6.2.0.apk")),
                Files.readAllBytes(about.getExternalCacheDir().toPath().resolve(".ralrevan/ralrevan")));

        // the server now offers an older version than the phone has: the check offers nothing
        Dialog installed = ShadowDialog.getLatestDialog();
        new OssClient(about, "https://oss-accelerate.aliyuncs.com").upload("example-bucket", UPDATE + "update.json",
                new String(Files.readAllBytes(Paths.get("stubs/oss/example-bucket/" + UPDATE + "update.json")),
                        StandardCharsets.UTF_8).replace("\"AppServerVersionCode\": 71", "\"AppServerVersionCode\": 69")
                        .getBytes(StandardCharsets.UTF_8));
        about.findViewById(R.id.rl_update).performClick();
        Phone.runUntil(() -> AppState.retryCount == 69, 10000);
        Phone.step();
        assertSame(installed, ShadowDialog.getLatestDialog());
        assertEquals(handedOut + 1, Phone.handedOut().size());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

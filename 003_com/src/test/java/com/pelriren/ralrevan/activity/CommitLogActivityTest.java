package com.pelriren.ralrevan.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import app.oss.OssClient;
import standin.AsBuild;
import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The log build: the app built as com.pelriren.ralrevan.commitlog offers "upload log" in
 * Settings, which makes a log id; the log that OSS switches on for that id records the adapter's
 * frames and goes up to android_log/&lt;id&gt;/log when OSS switches it to upload.
 */
@RunWith(AsBuild.Commitlog.class)
public class CommitLogActivityTest {

    @Test
    public void logIdIsCreatedCopiedAndItsLogUploaded() throws Exception {
        PrefsHelper ini = Phone.returningUser();
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10").on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> AppState.bleConnected, 20000);
        Phone.tap(home, home.getString(R.string.setting));
        Phone.runUntilFront(SettingActivity.class, 5000).findViewById(R.id.rl_start_feedback_activity).performClick();
        CommitLogActivity log = Phone.runUntilFront(CommitLogActivity.class, 5000);
        TextView id = log.findViewById(R.id.tv_random);
        ClipboardManager clipboard = (ClipboardManager) log.getSystemService(Context.CLIPBOARD_SERVICE);

        // no id yet: nothing to copy
        id.performLongClick();
        assertFalse(clipboard.hasPrimaryClip());
        Phone.tap(log, "Create log ID");
        String logId = id.getText().toString();
        assertEquals(20, logId.length());
        id.performLongClick();
        assertEquals(logId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the maintainer switches the log of this id on (1): the adapter's frames are logged
        OssClient oss = new OssClient(log, "https://oss-cn-shenzhen.aliyuncs.com");
        String key = "android_log/" + logId + "/";
        assertTrue(oss.upload("usbdata", key + "logopen", "1".getBytes(StandardCharsets.UTF_8)));
        Phone.runUntil(() -> ini.getInt(logId, -1) == 1, 10000);
        adapter.press(0, 4);
        // then to "upload" (0): the app uploads its log once
        assertTrue(oss.upload("usbdata", key + "logopen", "0".getBytes(StandardCharsets.UTF_8)));
        Phone.runUntil(() -> oss.objectExists("usbdata", key + "log"), 10000);
        String uploaded = new String(oss.downloadObject("usbdata", key + "log"), StandardCharsets.UTF_8);
        assertTrue(uploaded, uploaded.contains("value:[a5,6,1,0,4,"));
        assertEquals(0, ini.getInt(logId, -1));
    }
}

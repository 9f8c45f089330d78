/*
 * Fetches a remote notice file through the OSS client and shows at most one notice in an
 * ImNoticeDialog. run downloads IM.json, walks its txtlist and hands the first entry that fits
 * this app version, device model and firmware version to parseAndShow. parseAndShow picks the text
 * for the locale and posts the dialog to the UI thread.
 */
package app.task;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.gameconfig.AppState;
import app.gameconfig.LocaleUtils;
import app.oss.OssClient;
import app.util.Logger;
import com.pelriren.ralrevan.widget.ImNoticeDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程IM弹窗更新
 * AndroidIMRunnable
 */
public class ImNoticeTask implements Runnable {

    private final Activity activity;
    /**
     * OSS folder for the notice file; the debug package name switches it to android_IM_debug.
     */
    private String ossFolder = "android_IM";

    public ImNoticeTask(Activity activity) {
        this.activity = activity;
        if (TextUtils.equals(activity.getPackageName(), "com.pelriren.ralrevan.debug")) {
            ossFolder = "android_IM_debug";
        }
    }

    /**
     * Throws JSONException when Im_time or the chosen language key is missing; run's per-entry
     * catch then moves on to the next entry.
     */
    private void parseAndShow(JSONObject jsonObject) throws JSONException {
        // json.Im_time
        String time = jsonObject.getString("Im_time");

        String msg;
        // Chinese text is used only for country CN with language zh; every other locale, including
        // zh outside CN, gets the en text.
        boolean isChina = TextUtils.equals(LocaleUtils.getCountry(), "CN") && TextUtils.equals(LocaleUtils.getLanguage(), "zh");
        if (isChina) {
            msg = jsonObject.getString("zh");
        } else {
            msg = jsonObject.getString("en");
        }

        // 在UI线程中弹窗显示[IM通知]
        activity.runOnUiThread(() -> showNotice(msg, time));
    }

    private void showNotice(String msg, String time) {
        ImNoticeDialog noticeDialog = new ImNoticeDialog(activity);
        noticeDialog.show(msg, time);
    }

    @Override
    public void run() {
        // 统一调试开关
        if (!AppState.bleConnected) return;

        // Reached only while AppState.bleConnected is true; the download runs on the calling
        // thread.
        OssClient client = new OssClient(activity, "https://oss-cn-shenzhen.aliyuncs.com");
        byte[] buff = client.downloadObject("usbdata", ossFolder + "/IM.json");

        try {
            // A null download makes this String constructor throw, and the outer catch then ends
            // the task without a notice.
            Logger.debug("AndroidIMRunnable", "run: config-> " + new String(buff));

            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            int localCode = info.versionCode;
            Logger.debug("AndroidIMRunnable", "versionCode-> " + localCode);
            Logger.debug("AndroidIMRunnable", "mode-> " + AppState.modelName);
            Logger.debug("AndroidIMRunnable", "FirmwareVersion-> " + AppState.firmwareVersion);

            JSONObject jsonObject = new JSONObject(new String(buff));
            JSONArray txtlist = jsonObject.getJSONArray("txtlist");

            // Entries are tried in file order and the first fit wins, so an earlier generic entry
            // beats a later exact one.
            for (int i = 0; i < txtlist.length(); i++) {
                JSONObject json = txtlist.getJSONObject(i);
                try {
                    // Missing or mistyped keys throw here and only skip this entry.
                    int code = json.getInt("versionCode");
                    String model = json.getString("model");
                    String version = json.getString("FirmwareVersion");
                    // versionCode 0 matches every app version. An entry then fits when its model
                    // and firmware both match, when its model matches and its firmware is empty,
                    // or when its model is empty. For example, model M with firmware "" fits
                    // device M on any firmware.
                    if (code == localCode || code == 0) {
                        if (TextUtils.equals(model, AppState.modelName) && TextUtils.equals(version, AppState.firmwareVersion)) {
                            parseAndShow(json);
                            break;
                        } else if (TextUtils.equals(model, AppState.modelName) && TextUtils.equals(version, "")) {
                            parseAndShow(json);
                            break;
                        } else if (TextUtils.equals(model, "")) {
                            parseAndShow(json);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

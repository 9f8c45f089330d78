package com.pelriren.ralrevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.debug.R;

import app.oss.OssClient;
import app.gameconfig.AppState;
import app.gameconfig.ConfigFile;
import app.gameconfig.LocaleUtils;
import app.overlay.FloatToast;
import app.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {

    private final int MSG_SHOW_VERSION = 0;
    private final int MSG_SHOW_PROGRESS = 1;
    private final int MSG_UPDATE_PROGRESS = 2;
    private final int MSG_SET_MAX = 3;
    private final int MSG_DISMISS = 4;
    private final int MSG_INSTALL = 5;
    private final int MSG_SHOW_LOG = 6;

    private View enterView;
    private View progressView;
    private View logView;

    private TextView titleText;
    private TextView hintText;
    private TextView versionText;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView progressText;

    private SeekBar progressBar;

    private WebView updateWebView;
    private AlertDialog dialog;
    private String versionName;
    private JSONObject updateInfo;
    private BaseActivity activity;

    /**
     * Handler to handle app-update step, update UI
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!activity.isResume) return;
            dialog.show();
            switch (msg.what) {
                case MSG_SHOW_VERSION:
                    versionText.setText("" + versionName);
                    dialog.setContentView(enterView);
                    break;
                case MSG_SHOW_PROGRESS:
                    dialog.setContentView(progressView);
                    progressBar.setProgress(0);
                    break;
                case MSG_UPDATE_PROGRESS:
                    progressBar.setProgress(msg.arg1);
                    break;
                case MSG_SET_MAX:
                    progressBar.setMax(msg.arg1);
                    break;
                case MSG_DISMISS:
                    dialog.dismiss();
                    break;
                case MSG_INSTALL: {
                    File downloadFile = (File) msg.obj;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Context context = enterView.getContext();
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(context, activity.getPackageName() + ".fileprovider", downloadFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        fileUri = Uri.fromFile(downloadFile);
                    }
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                    dialog.dismiss();
                }
                break;
                case MSG_SHOW_LOG:
                    try {
                        String lang = LocaleUtils.getLanguage();
                        String country = LocaleUtils.getCountry();
                        String lang_h5 = (TextUtils.equals(lang, "zh") && TextUtils.equals(country, "CN"))?"CN_zh_h5":"US_en_h5";
                        String updateUrl = updateInfo.getString(lang_h5);
                        updateWebView.loadUrl(updateUrl);
                        dialog.setContentView(logView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void showEnterDialog(View v) {
        dialog.dismiss();
        handler.obtainMessage(MSG_SHOW_VERSION).sendToTarget();
    }

    private void downloadApk() {
        new Thread() {
            public void run() {
                handler.obtainMessage(MSG_SHOW_PROGRESS).sendToTarget();
                SystemClock.sleep(100);
                try {
                    String updateUrl = updateInfo.getString("url");
                    URL url = new URL(updateUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream is = null;
                    OutputStream os = null;
                    int length;
                    int total = 0;
                    ConfigFile downloadFileHalf;
                    try {
                        is = con.getInputStream();

                        length = con.getContentLength();
                        handler.obtainMessage(MSG_SET_MAX, length, 0).sendToTarget();
                        SystemClock.sleep(100);
                        downloadFileHalf = new ConfigFile(
                                activity.getExternalCacheDir().getPath() + "/.ralrevan", "ralrevan");
                        os = downloadFileHalf.openOutputStream();

                        byte[] buffer = new byte[1024 * 10];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            downloadFileHalf.writeBytes(os, buffer, len);
                            total += len;
                            handler.obtainMessage(MSG_UPDATE_PROGRESS, total, 0).sendToTarget();
                            SystemClock.sleep(1);
                        }
                    } finally {
                        if (os != null) os.close();
                        if (is != null) is.close();
                        con.disconnect();
                    }

                    File downloadFile = downloadFileHalf.getFile();
                    if (length >= 0 && total != length) {
                        //下载出错
                        downloadFile.delete();
                        handler.obtainMessage(MSG_DISMISS).sendToTarget();
                        return;
                    }
                    handler.obtainMessage(MSG_INSTALL, downloadFile).sendToTarget();
                    downloadFileHalf.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MSG_DISMISS).sendToTarget();
                }
            }
        }.start();
    }

    private void createDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(this::onUpgradeClicked);
        negativeButton.setOnClickListener(this::onCancelClicked);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                float maxLength = (float) seekBar.getMax();
                float onceLength = (float) progress;
                float currentProgress = onceLength * 100.0f / maxLength;
                progressText.setText(String.format("%.2f", currentProgress) + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        logView.findViewById(R.id.iv_back).setOnClickListener(this::showEnterDialog);
    }

    private void initViews(Activity activity) {
        enterView = View.inflate(activity, R.layout.dialog_enter, null);
        progressView = View.inflate(activity, R.layout.updateseekbar, null);
        logView = View.inflate(activity, R.layout.dialog_app_update_log, null);

        versionText = progressView.findViewById(R.id.tv_version);
        hintText = enterView.findViewById(R.id.tv_hint);
        titleText = enterView.findViewById(R.id.tv_dialog_title);
        negativeButton = enterView.findViewById(R.id.tv_dialog_negative);
        positiveButton = enterView.findViewById(R.id.tv_dialog_positive);
        progressText = progressView.findViewById(R.id.tv_progress);
        progressBar = progressView.findViewById(R.id.seekbar);

        updateWebView = logView.findViewById(R.id.dlg_app_update_webview);

        progressBar.setClickable(false);
        progressBar.setEnabled(false);
        progressBar.setSelected(false);
        progressBar.setFocusable(false);
    }


    private void configureViews() {
        titleText.setText(R.string.app_update);
        positiveButton.setText(R.string.upgrade);
        hintText.setText(R.string.watch_logcat);

        TextView tv_update_title = progressView.findViewById(R.id.tv_update_title);
        tv_update_title.setVisibility(View.VISIBLE);
        tv_update_title.setText(R.string.app_downloading);

        updateWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                BaseTools.showSslErrorDialog(view, handler, error, activity);
            }
        });

        WebSettings webSettings = updateWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(12);
    }

    private void onUpgradeClicked(View v) {
        dialog.dismiss();
        downloadApk();
    }

    private void onCancelClicked(View v) {
        dialog.dismiss();
    }

    public void checkUpdate(BaseActivity activity) {
        this.activity = activity;
        
        ConfigFile downloadFileHalf = new ConfigFile(
                activity.getExternalCacheDir().getPath() + "/.ralrevan", "ralrevan");
        if (downloadFileHalf.getFile() != null)
            downloadFileHalf.getFile().delete();  // 删除.geekgamer下的没完全下载完的文件
        downloadFileHalf.reset();

        createDialog(activity);
        initViews(activity);
        configureViews();
        bindListeners();

        AppState.retryCount = AppState.loadRetries;
        new Thread() {
            @Override
            public void run() {
                OssClient client = new OssClient(activity, "https://oss-accelerate.aliyuncs.com"); // get update info from Alibaba
                String bucket = "example-bucket";
                String objectName = activity.getPackageName() + ".apk/update.json";
                if (client.objectExists(bucket, objectName)) {
                    byte[] data = client.downloadObject(bucket, objectName);
                    try {
                        String str = new String(data);
                        updateInfo = new JSONObject(str);
                        Logger.debug("DownloadApp", "checkAppVersion: str-> " + str);
                        AppState.retryCount = updateInfo.getInt("AppServerVersionCode");
                        boolean upgradeToast = updateInfo.getBoolean("upgradeToast");
                        if (AppState.loadRetries < AppState.retryCount && upgradeToast) {
                            if (TextUtils.equals(LocaleUtils.getLanguage(), "zh"))
                                AppUpdater.this.hintText.setText(updateInfo.getString("version_tips"));
                            else
                                AppUpdater.this.hintText.setText(updateInfo.getString("version_tips_en"));
                            versionName = updateInfo.getString("AppServerVersionName");
                            titleText.append(" " + versionName);
                            handler.obtainMessage(MSG_SHOW_VERSION).sendToTarget();
                        }
                    } catch (Exception e) {
                        Logger.debug("DownloadApp", "checkAppVersion: Exception, msg-> " + e.getMessage());
                        FloatToast.makeToast(activity, "Download update.json Exception",
                                1).show();
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}

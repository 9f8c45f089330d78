/*
 * Shows a full-screen, non-cancelable dialog whose WebView loads a notice page, and lets the user
 * hide each notice for the rest of the day. The constructor fixes today's date, opens the
 * preferences store and builds the dialog and its views. show(url, noticeId) derives a per-notice
 * key, reads the stored date and loads and shows only when it differs from today. The close button
 * writes or clears that key depending on the checkbox, then destroys the WebView and dismisses the
 * dialog.
 */
package com.pelriren.ralrevan.widget;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.BaseTools;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ImNoticeDialog {
    private Activity activity;
    private AlertDialog dialog;
    private View dialogView;
    private WebView webView;
    private CheckBox checkBox;
    private ImageView closeButton;
    private PrefsHelper storage;
    /**
     * Formatted once as yyyy-MM-dd when the dialog is built, so a dialog kept past midnight still
     * compares against the day it was created.
     */
    private String today = "";
    /**
     * Set by show; the close handler writes or removes under whichever key show set last.
     */
    private String noticeKey = "";

    public ImNoticeDialog(Activity mContext) {
        this.activity = mContext;
        initStorage(mContext);
        initDialog(mContext);
        initViews(mContext);
    }

    private void initDialog(Context activity) {
        dialog = new AlertDialog.Builder(activity, R.style.FullscreenDialog).create();
        dialog.setCancelable(false);
    }

    private void initStorage(Activity activity) {
        storage = PrefsHelper.getInstance("ini", activity);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        today = sdf.format(new Date());
    }

    private void initViews(Activity activity) {
        dialogView = View.inflate(activity, R.layout.android_im, null);
        webView = dialogView.findViewById(R.id.im_webview);
        checkBox = dialogView.findViewById(R.id.checkbox);
        closeButton = dialogView.findViewById(R.id.iv_im_close);
        // 设置上边距
        if(!AppState.searchText.equals("")){
            ViewGroup.LayoutParams layoutParams = closeButton.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : new ViewGroup.MarginLayoutParams(layoutParams);
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 60, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            ViewGroup.LayoutParams layoutParams1 = checkBox.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams1 = layoutParams1 instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams1 : new ViewGroup.MarginLayoutParams(layoutParams1);
            marginLayoutParams1.setMargins(marginLayoutParams1.leftMargin, 60, marginLayoutParams1.rightMargin, marginLayoutParams1.bottomMargin);
        }
        dialogView.findViewById(R.id.iv_im_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the date is stored; show compares it with today, so a ticked box hides this
                // notice until the date changes, and an unticked box removes the key so it shows
                // next time.
                if(checkBox.isChecked()){
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("date",today);
                        storage.putString2(noticeKey,jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    storage.remove2(noticeKey);
                }
                // The WebView is released before dismissing, and the field is nulled so the
                // destroy runs only once.
                if(webView != null){
                    webView.removeAllViews();
                    webView.destroy();
                    webView = null;
                }
                dialog.dismiss();
            }
        });

        // SSL errors are passed with their handler to BaseTools.showSslErrorDialog; on API 21 and
        // later the mixed content mode is changed first.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                BaseTools.showSslErrorDialog(view, handler, error, activity);
            }
        });

        // Pages always load from the network (LOAD_NO_CACHE), lay out as a single column, can be
        // zoomed with visible controls and use a default font size of 12.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置缓存模式
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);//支持缩放（总开关）
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        settings.setDisplayZoomControls(true);//显示缩放按钮

        settings.setDefaultFontSize(12);
    }

    public void show(String url,String noticeId){
        // Example: noticeId "42" gives key "IM_time:42". No stored value shows the notice; a
        // stored date equal to today hides it; another date shows it; text that is not valid JSON
        // or lacks "date" hides it.
        noticeKey = "IM_time:" + noticeId;
        String IMTime = storage.getStringOrDefault(noticeKey,"");
        boolean needDisplay = true;
        boolean NoValue = TextUtils.equals(IMTime, "");
        if(NoValue){
            needDisplay = true;
        }else{
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(IMTime);
                String val = jsonObj.getString("date");
                if(TextUtils.equals(val,today)){
                    needDisplay = false;
                }else{
                    needDisplay = true;
                }
            } catch (JSONException e) {
                needDisplay = false;
                e.printStackTrace();
            }
        }
        if(needDisplay){
            webView.loadUrl(url);
            // setContentView follows show so the inflated view replaces the layout the AlertDialog
            // installs when it is first shown.
            dialog.show();
            dialog.setContentView(dialogView);
        }
    }
}

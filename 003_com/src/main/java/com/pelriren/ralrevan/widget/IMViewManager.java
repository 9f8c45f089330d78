/*
 * Shows a full-screen dialog holding a WebView that loads a given URL, at most once per calendar
 * day for each time_id. The constructor runs initData, initAlterDialog and initView, so the
 * preference store, today's date string, the dialog and the inflated layout all exist before
 * showhtml is called. showhtml builds the preference key that the close button's listener later
 * uses. On close, a checked checkbox stores today's date under that key, which stops further
 * showings that day. An unchecked checkbox removes the key.
 */
package com.pelriren.ralrevan.widget;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.utils.BaseTools;
import com.prirario.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IMViewManager {
	private AlertDialog mAlertDialog;
	private WebView mWebview;
	private CheckBox mCheckbox;
	private View root;
	private SPUtils instance;
	/**
	 * Today's date is formatted only once, at construction, so a manager kept past midnight still
	 * compares against the earlier day.
	 */
	private String date = "";
	/**
	 * The preference key is set by showhtml and read by the close listener. It stays empty until
	 * showhtml has run.
	 */
	private String mIm_time = "";

	public IMViewManager(Activity mainactivity) {
		initData(mainactivity);
		initAlterDialog(mainactivity);
		initView(mainactivity);
	}

	private void initData(Activity mainactivity) {
		instance = SPUtils.getInstance("ini", mainactivity);
		// The date is a "yyyy-MM-dd" string, and showhtml compares it as text with the stored one.
		date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private void initView(Activity mainactivity) {
		root = View.inflate(mainactivity, R.layout.android_im, null);
		mWebview = root.findViewById(R.id.webview);
		mCheckbox = root.findViewById(R.id.checkbox);
		View closeView = root.findViewById(R.id.iv_close);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCheckbox.isChecked()) {
					JSONObject json = new JSONObject();
					try {
						json.put("date", date);
						// The stored value has the form {"date":"<day>"}, which showhtml parses
						// back with getString("date").
						instance.put(mIm_time, json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					instance.remove(mIm_time);
				}
				// Since setCancelable(false), this dismiss is the only way the user closes the
				// dialog.
				mAlertDialog.dismiss();
			}
		});
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (Build.VERSION.SDK_INT >= 21) {
					WebSettings webSettings = mWebview.getSettings();
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				BaseTools.showSslErrorDialog(view, handler, error, mainactivity);
			}
		});
		WebSettings webSettings = mWebview.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAppCacheEnabled(true);   //设置缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
		//设置允许缩放
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(true);    //设置显示缩放按钮
		webSettings.setDefaultFontSize(12);    //设置默认字体大小
	}

	public void showhtml(String html_url,String time_id) {
		// For example, time_id "7" gives the key "IM_time:7", so each id keeps its own once-a-day
		// record.
		mIm_time = "IM_time:" + time_id;
		String dateLocal = instance.getString(mIm_time, "");

		// 每天最多弹一次
		boolean res = false;
		if (CUtils.strcmp(dateLocal, "")) {
			res = true;
		} else {
			try {
				JSONObject json = new JSONObject(dateLocal);
				String datestr = json.getString("date");
				if (!CUtils.strcmp(datestr, date)) {// 不是当天
					res = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (res) {
			mWebview.loadUrl(html_url);
			mAlertDialog.show();
			// The content is set after show(), because the dialog builds its own layout when it is
			// first shown and would replace a view set earlier.
			mAlertDialog.setContentView(root);
		}
	}

	private void initAlterDialog(Context mainActivity) {
		mAlertDialog = new AlertDialog.Builder(mainActivity, R.style.FullscreenDialog).create();
		// Back presses and outside taps do not close the dialog, which leaves the iv_close
		// listener in charge of saving or clearing the record.
		mAlertDialog.setCancelable(false);
	}

}

/*
 * An About screen that shows the screen resolution, the AppState.lastTip text and an app-update
 * state taken from AppState counters. Package-specific branches add a phone-resolution row and
 * decide whether the update row is clickable. Repeated taps routed to debugClick open
 * DebugActivity. The adapter and exception callbacks are left empty here.
 */
package com.pelriren.ralrevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.TitleBarUtils;

import app.gameconfig.AppState;
import app.util.Logger;

public class AboutRalreVanActivity extends BaseActivity {

    private static final String TAG = "AboutRalreVan";
    /**
     * The counter is static, so it is shared by every instance of this screen; onCreate resets it
     * to 0 on each creation.
     */
    private static int mDbgClickCount;

    @Override
    public void setListViewAdapter(BaseAdapter mAdapter) {

    }

    @Override
    public void notifyDataSetChanged(BaseAdapter mAdapter) {

    }

    @Override
    public void LoadDataFinish() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_ralrevan);
        ((TextView) findViewById(R.id.tv_screenresolution)).setText(AppState.screenWidth + "*" + AppState.screenHeight);
        ((TextView) findViewById(R.id.tv_app_version)).setText(AppState.lastTip);
        // Only this package shows the extra row, with the smaller dimension first: for example,
        // 2400 and 1080 give "1080*2400".
        if(getPackageName().equals("com.pelriren.ralrevan.commitconfig")){
            findViewById(R.id.rl_screen_display).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_screen_display)).setText("手机分辨率" + Math.min(AppState.screenWidth, AppState.screenHeight) + "*" + Math.max(AppState.screenWidth, AppState.screenHeight));
        }
        TitleBarUtils.setTitleBar(this,getString(R.string.aboutgeekgamer),true);
        initData();
        initEvent();
        mDbgClickCount = 0;
    }

    private void initData() {
        TextView tvAppUpdateVersion = (TextView)findViewById(R.id.tv_app_update_version);
        View slotAppUpdateVersion = findViewById(R.id.v_app_update_tag);
        // The update badge shows only when retryCount is strictly greater than loadRetries; equal
        // values count as up to date.
        if (AppState.retryCount > AppState.loadRetries) {
            tvAppUpdateVersion.setText(R.string.app_can_update);
            slotAppUpdateVersion.setVisibility(View.VISIBLE);
        }else {
            tvAppUpdateVersion.setText(R.string.app_updated);
            slotAppUpdateVersion.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        // In the global package no listener is set, so tapping the update row does nothing.
        if (!getPackageName().equals("com.pelriren.ralrevan.global")){
            findViewById(R.id.rl_update).setOnClickListener((v) -> {
                ((RalreVan) getApplication()).helper.checkUpdate(this);
            });
        }
    }

    @Override
    public void exception(int index) {

    }

    public void debugClick(View view) {
        mDbgClickCount += 1;
        Logger.debug(TAG, "debugClick: mDbgClickCount = " + mDbgClickCount);
        // Taps one through five only log the count; the sixth tap opens DebugActivity and resets
        // the counter, so the next opening needs six more taps.
        if (mDbgClickCount > 5) {
            mDbgClickCount = 0;
            Intent intent = new Intent(this, DebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void onBack(View view) {
        finish();
    }
}

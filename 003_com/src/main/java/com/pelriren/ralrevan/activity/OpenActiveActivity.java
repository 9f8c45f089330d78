/*
 * Shows a setup screen that reflects whether USB debugging is enabled and whether the service's
 * ADB network port is open, and lets the user open developer settings, open a tutorial page or
 * start activation. onCreate binds the views and registers two receivers, which onDestroy
 * unregisters. onResume rereads both states every time the screen returns. Between resumes,
 * ADBStateReceiver refreshes the activate button on "ADBStateChange" broadcasts, and
 * BleDisconnectReceiver closes the screen on "BleDisconnect". The button handlers are public
 * methods taking a View.
 */
package com.pelriren.ralrevan.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.FloatView.MyToast;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.widget.GIFView;
import com.prirario.utils.LanguageEnvironment;

public class OpenActiveActivity extends BaseActivity {

    private ADBStateReceiver adbStateReceiver;
    private Button mBt_opendeceloper, mBt_active;
    private GIFView mIvdevelopergif, mIvusblinegif;
    private RalreVan ralreVan;
    private BleDisconnectReceiver bleDisconnectReceiver;
    /**
     * Static flag other code can read; it is true from onResume until onStop, so it stays true
     * while the activity is paused but still visible.
     */
    public static boolean isResume = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startdeveloperoption);
        mIvdevelopergif = (GIFView) findViewById(R.id.iv_developer_gif);
        mIvusblinegif = (GIFView) findViewById(R.id.iv_usb_line_gif);
        mBt_opendeceloper = (Button) findViewById(R.id.bt_opendeceloper);
        mBt_active = (Button) findViewById(R.id.bt_active);
        // The application object is cast to RalreVan; its getBtmservice() supplies both the
        // adbNetworkPortOpen flag and the activation call used below.
        ralreVan = ((RalreVan) getApplication());
        adbStateReceiver = new ADBStateReceiver();
        // Both receivers are registered here for the activity's whole lifetime and unregistered in
        // onDestroy, so any receiver added here needs a matching unregister there.
        IntentFilter intentFilter = new IntentFilter("ADBStateChange");
        registerReceiver(adbStateReceiver, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter("BleDisconnect");
        bleDisconnectReceiver =new BleDisconnectReceiver();
        registerReceiver(bleDisconnectReceiver, intentFilter1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        String country = LanguageEnvironment.getCountry();
        String language = LanguageEnvironment.getLanguage();
        // Chinese GIFs are used only when the country is "CN" and the language is "zh"; a zh-TW
        // device gives country TW and gets the English assets.
        if (CUtils.strcmp(country, "CN") && CUtils.strcmp(language, "zh")) {
            mIvdevelopergif.setSource(R.mipmap.developer_zh);
            mIvusblinegif.setSource(R.mipmap.usb_line_zh);
        } else {
            mIvdevelopergif.setSource(R.mipmap.developer_en);
            mIvusblinegif.setSource(R.mipmap.usb_line_en);
        }

        // The default of 0 means a missing setting counts as off, and any positive value counts as
        // on; for example, 1 disables the button and shows the already-open text.
        boolean adbOpen = Settings.Secure.getInt(this.getContentResolver(), "adb_enabled", 0) > 0;
        //note 判断adb状态
        if (adbOpen) {
            mBt_opendeceloper.setBackgroundResource(R.drawable.bt_drak_bg);
            mBt_opendeceloper.setEnabled(false);
            mBt_opendeceloper.setText(R.string.usb_debugging_is_open);
        } else {
            mBt_opendeceloper.setBackgroundResource(R.mipmap.bt_normal);
            mBt_opendeceloper.setEnabled(true);
            mBt_opendeceloper.setText(R.string.start_developer_activity);
        }
        //note 判断模式激活状态
        if (ralreVan.getBtmservice().adbNetworkPortOpen) {
            mBt_active.setBackgroundResource(R.drawable.bt_drak_bg);
            mBt_active.setText(R.string.mode_is_active);
            mBt_active.setEnabled(false);
        } else {
            mBt_active.setText(R.string.mode_is_not_active);
            mBt_active.setBackgroundResource(R.mipmap.bt_normal);
            mBt_active.setEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(adbStateReceiver);
        unregisterReceiver(bleDisconnectReceiver);
    }

    /**
     * 开发者选项已开启时打开开发者选项界面
     */
    public void StartDeveloperOptions(View view) {
        // This checks development_settings_enabled rather than adb_enabled, so the settings screen
        // opens only once developer options are on; otherwise a long toast asks the user to enable
        // them.
        boolean devOpen = Settings.Secure.getInt(this.getContentResolver(), "development_settings_enabled", 0) > 0;
        if (devOpen) {
            startDevelopmentActivity();
        }else {
            MyToast.makeText(this,R.string.please_open_developer_option, Toast.LENGTH_LONG).show();
        }
    }

    private void startDevelopmentActivity() {
        // Three launch attempts, each tried only if the previous startActivity throws: the
        // standard developer-settings action, then an explicit component in the Settings package,
        // then a settings action string. If all three fail, the exceptions are only printed and
        // the user sees nothing.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                ComponentName componentName = new ComponentName(
                        "com.android.settings",
                        "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                intent.setAction("android.intent.action.View");
                startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回
     */
    public void onBack(View view) {
        this.finish();
    }

    /**
     * 打开开启开发者选项的教程网页
     */
    public void OpenDeceloper(View view) {
        // Opens the tutorial page in whatever app handles ACTION_VIEW; if none exists, the
        // ActivityNotFoundException is caught and nothing else happens.
        Intent intent2 = new Intent();
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("https://jingyan.baidu.com/article/f25ef2548d7941482c1b82f4.html");
        intent2.setData(uri);
        intent2.setAction(Intent.ACTION_VIEW);
        try {
            startActivity(intent2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动激活模式
     */
    public void StartActive(View view) {

        //note 判断adb状态
        boolean adbOpen = Settings.Secure.getInt(this.getContentResolver(), "adb_enabled", 0) > 0;
        // The activate button's enabled state follows adbNetworkPortOpen, not adb_enabled, so it
        // can be tappable while ADB is off; this check ignores such taps silently.
        if (adbOpen) {
            // The call is not awaited here; the button only changes on a later "ADBStateChange"
            // broadcast or the next onResume.
            ralreVan.getBtmservice().TryRunningWisegaProcess(true);
        }
    }


    /**
     * Inner class, so it can reach the buttons and ralreVan; it ignores the intent's contents and
     * rereads adbNetworkPortOpen from the service.
     */
    class ADBStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ralreVan.getBtmservice().adbNetworkPortOpen) {
                mBt_active.setBackgroundResource(R.drawable.bt_drak_bg);
                mBt_active.setText(R.string.mode_is_active);
                mBt_active.setEnabled(false);
            } else {
                mBt_active.setText(R.string.mode_is_not_active);
                mBt_active.setBackgroundResource(R.mipmap.bt_normal);
                mBt_active.setEnabled(true);
            }
        }
    }

    /**
     * Callbacks required by BaseActivity; this screen uses no list or data loading, so they are
     * left empty.
     */
    @Override
    public void setListViewAdapter(BaseAdapter adapter) {

    }

    @Override
    public void notifyDataSetChanged(BaseAdapter adapter) {

    }

    @Override
    public void LoadDataFinish() {

    }

    @Override
    public void exception(int exception) {

    }

    /**
     * Any "BleDisconnect" broadcast finishes the screen, and onDestroy then unregisters both
     * receivers.
     */
    class BleDisconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }
}

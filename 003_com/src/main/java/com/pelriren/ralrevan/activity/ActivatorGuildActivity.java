/*
 * A step-by-step screen that helps the user turn on developer options and USB debugging before
 * activation. Pages live in a NoScrollViewPager: a method-selection page when SDK_INT is above 29,
 * then step one and step two. Each onResume re-reads the system settings, and on some brands
 * device properties as well, to recompute mCanActivator, then shows the remembered page again. A
 * single AlertDialog is reused for either the about-phone guide or the success dialog. A broadcast
 * receiver closes the screen once the AI process is running or BLE disconnects.
 */
package com.pelriren.ralrevan.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelriren.ralrevan.Interface.IAdbStatus;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.fragment.ActivationSelectMethod;
import com.pelriren.ralrevan.fragment.ActivationStepOneFragment;
import com.pelriren.ralrevan.fragment.ActivationStepTwoFragment;
import com.pelriren.ralrevan.utils.TitleBarUtils;
import com.pelriren.ralrevan.widget.NoScrollViewPager;

import app.gameconfig.AppState;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class ActivatorGuildActivity extends BaseActivity {
    /**
     * Every one of the three launch attempts in startDevelopmentActivity uses this code, and
     * onActivityResult matches on it.
     */
    private final int DEVELOPMENT_SETTINGS_REQUEST_CODE = 10000;
    private NoScrollViewPager mViewPager;
    private TextView mOpen_about_phone_tip;
    /**
     * 调试选项指南，在"关于系统页面"弹出一个提示框，告知什么是调试选项
     */
    private View mDlgOpenAboutPhone;
    /**
     * 调试选项开启成功后，弹出这个对话框
     */
    private View mActivatorDlg;
    private AlertDialog mAlertDialog;
    private BleDisconnectReceiver mBleDisReceiver;
    /**
     * Written only when the wired method starts the settings page while developer options are off;
     * onActivityResult compares against it.
     */
    private long mStartDeveloperOptionPageTime;
    private boolean mIsDeveloperOptionPageOpen = false;
    private ContentResolver contentResolver;
    /**
     * True only if each check in the last onResume passed; the public getter exposes it.
     */
    private boolean mCanActivator;
    private boolean mUsbDebugOpened;
    private boolean mDebugOptionOpened;
    /**
     * Set by startDevelopmentActivity for the wired method when developer options are already on;
     * onStop uses it once to send the showOptionGuide broadcast.
     */
    private boolean mNeedShowDebugOptionGuide = false;
    private static final String TAG = "ActGuide";
    public static final int ACTIVATION_METHOD_WIRE = 0;
    public static final int ACTIVATION_METHOD_WIRELESS = 1;
    /**
     * Defaults to 0, which is ACTIVATION_METHOD_WIRE, until setActivationMethod is called.
     */
    private int mActivationMethod;
    private final int OPEN_ABOUT_PHONE_DIALOG_MSG = 1;
    /**
     * The last page chosen through selectFragment; onResume returns the pager to it.
     */
    private int mFragmentIndex = 0;
    /**
     * Kept as a field so setActivationMethod can rebuild this page's view.
     */
    private ActivationStepOneFragment mFragmentOne;

    public int getActivationMethod() {
        return mActivationMethod;
    }

    public boolean isCanActivator() {
        return mCanActivator;
    }

    /**
     * Bound to the main looper, so the dialog calls below run on the UI thread even when a message
     * is sent from elsewhere.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == OPEN_ABOUT_PHONE_DIALOG_MSG) {
                try {
                    // Dismissing before showing lets one dialog instance switch content. The
                    // content is set after show(), so the custom view replaces the dialog's
                    // default layout. Failures, such as a window that is already gone, are only
                    // printed.
                    mAlertDialog.dismiss();
                    mAlertDialog.show();
                    mAlertDialog.setContentView(mDlgOpenAboutPhone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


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
    public void exception(int index) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView creates the dialog and views, initData fills the tip text
        // and pager, and initEvent attaches listeners to the inflated dialog views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activatorguild);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mActivatorDlg = View.inflate(ActivatorGuildActivity.this, R.layout.dialog_activator, null);
        mViewPager = findViewById(R.id.active_guide_viewpager);
        mDlgOpenAboutPhone = View.inflate(ActivatorGuildActivity.this, R.layout.dialog_open_about_phone, null);
        mOpen_about_phone_tip = mDlgOpenAboutPhone.findViewById(R.id.tv_tip);
        // The dialog dims what is behind it to 0.2 and cannot be cancelled by the back key or
        // outside taps, so only its own buttons or onStop dismiss it.
        mAlertDialog = new AlertDialog.Builder(this, R.style.MyDialog).create();
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.dimAmount = 0.2f;
        mAlertDialog.getWindow().setAttributes(params);
        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mAlertDialog.setCancelable(false);
        TitleBarUtils.setTitleBar(this,getString(R.string.activation_pager),true);
    }

    private void initData() {
        // 注册蓝牙广播，查看是否需要弹出激活成功提示框
        IntentFilter filter = new IntentFilter("galbemex.ralrevan.action.BLE_Disconnect");
        filter.addAction("galbemex.ralrevan.action.AIProcess.Running");
        mBleDisReceiver = new BleDisconnectReceiver();
        registerReceiver(mBleDisReceiver, filter);
        // Build.MANUFACTURER is matched exactly, case included; vivo and smartisan share one text,
        // and any other brand gets the generic tip.
        String brand = Build.MANUFACTURER;
        if (brand.equals("Xiaomi")) {
            mOpen_about_phone_tip.setText(Html.fromHtml(getString(R.string.miui_about_phone_open_developer)));
        } else if (brand.equals("blackshark")) {
            mOpen_about_phone_tip.setText(Html.fromHtml(getString(R.string.blackshark_about_phone_open_developer)));
        } else if (brand.equals("samsung")) {
            mOpen_about_phone_tip.setText(Html.fromHtml(getString(R.string.samsung_about_phone_open_developer)));
        } else if (brand.equals("LGE")) {
            mOpen_about_phone_tip.setText(Html.fromHtml(getString(R.string.LG_about_phone_open_developer)));
        } else if (brand.equals("vivo") || brand.equals("smartisan")) {
            mOpen_about_phone_tip.setText(Html.fromHtml(getString(R.string.vivo_about_phone_open_developer)));
        } else {
            mOpen_about_phone_tip.setText(Html.fromHtml(getString(R.string.about_phone_open_developer)));
        }
        contentResolver = getContentResolver();
        Vector<Fragment> fragments = new Vector<>();
        // On SDK above 29 the method-selection page comes first, so step one is page 1; otherwise
        // step one is page 0.
        if (Build.VERSION.SDK_INT > 29) {
            fragments.add(new ActivationSelectMethod());
        }
        mFragmentOne=new ActivationStepOneFragment();
        fragments.add(mFragmentOne);
        fragments.add(new ActivationStepTwoFragment());
        // The adapter serves the fixed fragment list built above, so the page count is 2 or 3.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    private void initEvent() {
        // 跳转到"关于系统页面"的按钮
        mDlgOpenAboutPhone.findViewById(R.id.tv_jump_about_phone).setOnClickListener(v -> {
            mAlertDialog.dismiss();
            String brand = Build.MANUFACTURER;
            if (brand.equals("Xiaomi") || brand.equals("blackshark")) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // The listener is set only if the Bluetooth service exists when this runs; onDestroy
        // clears it again.
        if (RalreVan.instance.getBlueToothService() != null) {
            RalreVan.instance.getBlueToothService().setAdbStatusListener(new IAdbStatus() {
                @Override
                public void activing() {

                }

                @Override
                public void active_successed() {
                    // Shows the success dialog with the same dismiss, show, then setContentView
                    // order as the handler.
                    try {
                        mAlertDialog.dismiss();
                        mAlertDialog.show();
                        mAlertDialog.setContentView(mActivatorDlg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // 点击激活按钮的事件
        mActivatorDlg.findViewById(R.id.tv_developer_page_guide_close).setOnClickListener(v -> {
            mAlertDialog.dismiss();
            finish();
        });

        // The title-bar back steps back one page and finishes only on the first page, matching
        // onKeyDown.
        findViewById(R.id.iv_common_titlebar_back).setOnClickListener(v -> {
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem <= 0) {
                finish();
            } else {
                selectFragment(currentItem - 1);
            }
        });
    }

    /**
     * 打开开发者选项页面，依次尝试几种跳转方式
     */
    public void startDevelopmentActivity() {
        // For the wired method with developer options off, the about-phone guide is scheduled 400
        // ms after the settings launch. Any pending message is removed first, so repeated calls
        // leave only one. For the wired method with options already on, onStop sends the guide
        // broadcast instead. The wireless method does neither. mDebugOptionOpened holds the value
        // from the last onResume.
        Logger.debug(TAG, "startDevelopmentActivity: Enter.");
        if (mActivationMethod != ACTIVATION_METHOD_WIRELESS && !mDebugOptionOpened) {
            mStartDeveloperOptionPageTime = System.currentTimeMillis(); // 记下当前时间
            mHandler.removeMessages(OPEN_ABOUT_PHONE_DIALOG_MSG);
            mHandler.sendEmptyMessageDelayed(OPEN_ABOUT_PHONE_DIALOG_MSG, 400);
        } else if (mActivationMethod != ACTIVATION_METHOD_WIRELESS) {
            mNeedShowDebugOptionGuide = true;
        }
        // The launch falls back through three intents: the public settings action, then the
        // explicit DevelopmentSettings component, then the string action. An exception moves on to
        // the next one, and a failure of the last is only printed.
        try {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), DEVELOPMENT_SETTINGS_REQUEST_CODE);
        } catch (Exception e) {
            Logger.debug(TAG, "startDevelopmentActivity: Exception, msg-> " + e.getMessage());
            e.printStackTrace();
            try {
                Logger.debug(TAG, "startDevelopmentActivity: Try again.");
                ComponentName name = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setComponent(name);
                intent.setAction(Intent.ACTION_VIEW);
                startActivityForResult(intent, DEVELOPMENT_SETTINGS_REQUEST_CODE);
            } catch (Exception e1) {
                Logger.debug(TAG, "startDevelopmentActivity: Exception1, msg-> " + e1.getMessage());
                e1.printStackTrace();
                try {
                    Logger.debug(TAG, "startDevelopmentActivity: Try third time.");
                    startActivityForResult(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"), DEVELOPMENT_SETTINGS_REQUEST_CODE);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        Logger.debug(TAG, "startDevelopmentActivity: Exit.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult: requestCode = " + requestCode
                + ", resultCode = " + resultCode);
        if (requestCode == DEVELOPMENT_SETTINGS_REQUEST_CODE) {
            // 判断是否打开开发者选项页面，如果大于100毫秒就认为用户返回了
            if (System.currentTimeMillis() - mStartDeveloperOptionPageTime > 100) {
                mIsDeveloperOptionPageOpen = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int currentItem = mViewPager.getCurrentItem();
            // On a later page, back moves one page left and consumes the key; on page 0 the
            // default handling runs.
            if (currentItem > 0) {
                selectFragment(currentItem - 1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsDeveloperOptionPageOpen) {
            mHandler.removeMessages(OPEN_ABOUT_PHONE_DIALOG_MSG);
            mIsDeveloperOptionPageOpen = false;
            mHandler.obtainMessage(OPEN_ABOUT_PHONE_DIALOG_MSG).sendToTarget();
        } else {
            // All three flags start true, and each failed check below clears the ones it covers,
            // so mCanActivator ends true only if every applicable check passed.
            mCanActivator = mUsbDebugOpened = mDebugOptionOpened = true;
            String brand = Build.MANUFACTURER;
            // Smartisan skips the developer-options check, so mDebugOptionOpened stays true there.
            if (!brand.equals("smartisan")) {
                // The default of 0 makes a missing setting count as developer options being off.
                int developerValue = Settings.Secure.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
                mDebugOptionOpened = developerValue > 0;
                if (!mDebugOptionOpened) {
                    mCanActivator = false;
                }
            }
            // On HUAWEI, USB debugging counts as on only when the adbd service state reads exactly
            // "running"; read errors are only printed.
            if (brand.equals("HUAWEI")) {
                try {
                    Process process = Runtime.getRuntime().exec("getprop init.svc.adbd");
                    BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String status = br.readLine();
                    if (!status.equals("running")) {
                        mUsbDebugOpened = false;
                        mCanActivator = false;
                    }
                    br.close();
                    process.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // No default is given here, so a missing setting throws
                    // SettingNotFoundException, which is only printed and leaves the flags
                    // unchanged.
                    int adbValue = Settings.Secure.getInt(contentResolver, Settings.Global.ADB_ENABLED);
                    Logger.debug(TAG, "adbValue = " + adbValue);
                    if (adbValue <= 0) {
                        mUsbDebugOpened = false;
                        mCanActivator = false;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Xiaomi and blackshark must also read exactly "1" from this property, or both USB
            // debugging and activation are marked off.
            if (brand.equals("Xiaomi") || brand.equals("blackshark")) {
                try {
                    Process process = Runtime.getRuntime().exec("getprop persist.security.adbinput");
                    BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String status = br.readLine();
                    if (!status.equals("1")) {
                        mUsbDebugOpened = false;
                        mCanActivator = false;
                    }
                    br.close();
                    process.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug(TAG, "mCanActivator = " + mCanActivator);
            // Returns the pager to the remembered page, for example after coming back from system
            // settings.
            selectFragment(mFragmentIndex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, for example for system settings, closes whichever dialog is showing.
        try {
            mAlertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is cleared before the broadcast, so each startDevelopmentActivity call sends at
        // most one guide broadcast.
        if (mNeedShowDebugOptionGuide) {
            mNeedShowDebugOptionGuide = false;
            Intent intent = new Intent("galbemex.ralrevan.action.showOptionGuide");
            sendBroadcast(intent);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in initData, and clearing the listener stops the
        // service from calling back into this finished activity.
        unregisterReceiver(mBleDisReceiver);
        if (RalreVan.instance.getBlueToothService() != null) {
            RalreVan.instance.getBlueToothService().setAdbStatusListener(null);
        }
    }

    /**
     * Call only after onCreate, because mFragmentOne is created in initData. Step one rebuilds its
     * view for the new method. The wired method also sets AppState.adbPort; wireless leaves it
     * unchanged.
     */
    public void setActivationMethod(int mActivationMethod) {
        if (mActivationMethod == ACTIVATION_METHOD_WIRE) {
            AppState.adbPort = 3035;
        }
        this.mActivationMethod = mActivationMethod;
        mFragmentOne.initView();
    }

    /**
     * The index is stored so that onResume can come back to the same page.
     */
    public void selectFragment(int index) {
        mViewPager.setCurrentItem(index);
        mFragmentIndex = index;
    }

    /**
     * An inner class, so it can call the activity's finish and post to its mHandler.
     */
    class BleDisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is logged and ignored.
            if (intent == null) {
                Logger.error(TAG, "BleDisconnectReceiver: intent == null !!!");
                return;
            }
            String action = intent.getAction();
            // On success the toast shows, then the activity finishes 2 s later. A BLE
            // disconnect finishes at once, and any other action is ignored.
            if (action.equals("galbemex.ralrevan.action.AIProcess.Running")) {
                Toast.makeText(context, getString(R.string.activator_successed), Toast.LENGTH_LONG).show();
                mHandler.postDelayed(ActivatorGuildActivity.this::finish, 2000);
            } else if (action.equals("galbemex.ralrevan.action.BLE_Disconnect")) {
                finish();
            }
        }
    }
}

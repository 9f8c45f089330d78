/*
 * Shows the first page of the activation guide. It reports whether developer options and USB
 * debugging are on and, for two manufacturer strings, also a security-settings debugging switch.
 * It lets the user open developer settings or go on to the next page. onCreateView binds the views
 * and calls initData, which caches the host activity, the manufacturer string and the
 * ContentResolver. onResume re-reads every status each time the fragment comes back, so the
 * indicators refresh after the user returns from system settings. The next button branches on the
 * host's activation method.
 */
package com.pelriren.ralrevan.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelriren.ralrevan.activity.ActivatorGuildActivity;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import app.overlay.FloatToast;
import app.gameconfig.AppState;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ActivationStepOneFragment extends Fragment {
    private static final String TAG = "ActStepOne";
    private TextView mTvDeveloperStatus;
    private ImageView mIvDeveloperStatus;
    private ImageView mIvDebugStatus;
    private TextView mTvDebugStatus;
    private View mWirelessDevelopTipsView;
    /**
     * Copied from Build.MANUFACTURER in initData and compared exactly and case-sensitively in
     * initData and onResume, so initData must run before onResume reads it.
     */
    private String manufacturer;
    //security
    private View mRl_security;
    private TextView mTv_security_status;
    private ImageView mIv_security_status;
    private ContentResolver contentResolver;

    /**
     * Set in initData, which onCreateView calls. The click listener and initView dereference it,
     * so neither may run before the view is created.
     */
    private ActivatorGuildActivity mActivity;

    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.tv_to_develop_option://跳转至开发者选项
                mActivity.startDevelopmentActivity();
                break;

            case R.id.tv_to_next://下一步
                if (mActivity.isCanActivator()) {
                    if (mActivity.getActivationMethod() == 0) {
                        // Q is API 29, so devices on API 30 or newer go to guide page 2 and older
                        // ones to page 1.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            mActivity.selectFragment(2);
                        } else {
                            mActivity.selectFragment(1);
                        }
                        // USB debugging is on: the shell-side process is started through adb.
                        RalreVan.instance.getBlueToothService().TryRunningWisegaProcess(true);
                    } else if (mActivity.getActivationMethod() == 1) {
                        // Method 1 runs the pairing flow. Any method value other than 0 or 1 makes
                        // this button do nothing.
                        this.startPairActivate();
                    }
                } else {
                    // Shown when the host reports activation is not yet possible. The position
                    // argument is half of AppState.screenHeight, e.g. 1200 for a height of 2400.
                    FloatToast.makeTextAt(getContext(), R.string.no_develop_tips, 0, (AppState.screenHeight / 2), -1).show();
                }
                break;
            default:
                break;
        }
    };

    private void initData() {
        mActivity = (ActivatorGuildActivity) getActivity();

        manufacturer = Build.MANUFACTURER;
        contentResolver = requireActivity().getContentResolver();
        // Two manufacturer strings reveal the extra security row. One other string marks developer
        // options as opened right away, because onResume never reads that setting for it.
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("blackshark")) {
            mRl_security.setVisibility(View.VISIBLE);
        } else if (manufacturer.equals("smartisan")) {
            opened(mTvDeveloperStatus, mIvDeveloperStatus);
        }
    }

    /**
     * Paints a status row as on with green text, the opened string and the allow icon. unopened
     * below is its red counterpart.
     */
    private void opened(TextView textView, ImageView imageView) {
        textView.setTextColor(Color.GREEN);
        textView.setText(R.string.opened);
        imageView.setImageResource(R.mipmap.ic_allow);//允许图标
    }

    private void unopened(TextView textView, ImageView imageView) {
        textView.setTextColor(Color.RED);
        textView.setText(R.string.unopened);
        imageView.setImageResource(R.mipmap.ic_red_close);//不允许图标
    }

    /**
     * Sends the two broadcasts before opening developer settings, so the pairing dialog request
     * and the dismiss request go out before the settings screen comes up.
     */
    private void startPairActivate() {
        Logger.debug(TAG, "startDevelopmentActivity: Enter.");

        Intent i = new Intent("galbemex.ralrevan.action.showActivePairDlg");
        mActivity.sendBroadcast(i);

        i = new Intent("galbemex.ralrevan.action.dissOptionGuide");
        mActivity.sendBroadcast(i);

        mActivity.startDevelopmentActivity();
    }

    /**
     * Shows the wireless-debugging tips only when the activation method is not 0. It needs
     * mActivity and mWirelessDevelopTipsView, so call it only after onCreateView.
     */
    public void initView() {
        if (mActivity.getActivationMethod() == 0) {
            mWirelessDevelopTipsView.setVisibility(View.GONE);
        } else {
            mWirelessDevelopTipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建视图
     *
     * @param inflater           LayoutInflater类型
     * @param container          父容器
     * @param savedInstanceState 保存状态
     * @return 当前界面视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView.");
        View view = inflater.inflate(R.layout.fragment_activatorstepone, null);

        mTvDeveloperStatus = (TextView) view.findViewById(R.id.tv_developer_status);
        mIvDeveloperStatus = (ImageView) view.findViewById(R.id.iv_developer_status);
        mTvDebugStatus = (TextView) view.findViewById(R.id.tv_debug_status);
        mIvDebugStatus = (ImageView) view.findViewById(R.id.iv_debug_status);
        mRl_security = view.findViewById(R.id.rl_security);
        mTv_security_status = (TextView) view.findViewById(R.id.tv_security_status);
        mIv_security_status = (ImageView) view.findViewById(R.id.iv_security_status);
        view.findViewById(R.id.tv_to_develop_option).setOnClickListener(this.clickListener);
        view.findViewById(R.id.tv_to_next).setOnClickListener(this.clickListener);

        this.mWirelessDevelopTipsView = view.findViewById(R.id.ll_develop_wireless_tips);

        this.initData();

        return view;
    }

    /**
     * 恢复页面
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume.");
        // When the setting is missing, the default of 0 makes the row show as unopened.
        if (!manufacturer.equals("smartisan")) {//除smartisan锤子手机外，都可以检测
            //开发者选项状态
            if (Settings.Secure.getInt(contentResolver, Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0)
                opened(mTvDeveloperStatus, mIvDeveloperStatus);
            else
                unopened(mTvDeveloperStatus, mIvDeveloperStatus);
        }

        //usb调试状态
        if (manufacturer.equals("HUAWEI")) {
            try {
                // For one manufacturer string, USB debugging is judged from the adbd service
                // state. Only the first output line is read: "running" marks the row opened and
                // any other text marks it unopened.
                Process process = Runtime.getRuntime().exec("getprop init.svc.adbd");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String adbInfo = bufferedReader.readLine();

                if (adbInfo.equals("running"))
                    opened(mTvDebugStatus, mIvDebugStatus);
                else
                    unopened(mTvDebugStatus, mIvDebugStatus);

                bufferedReader.close();
                process.destroy();
            } catch (IOException e) {
                // If exec or the read fails, the debug row keeps whatever it showed before.
                e.printStackTrace();
            }
        } else {
            try {
                // This getInt overload has no default and throws SettingNotFoundException when the
                // setting is absent; the catch then leaves the row unchanged.
                int adbValue = Settings.Secure.getInt(contentResolver, Settings.Secure.ADB_ENABLED);
                Logger.debug(TAG, "adbValue = " + adbValue);
                if (adbValue > 0)
                    opened(mTvDebugStatus, mIvDebugStatus);
                else
                    unopened(mTvDebugStatus, mIvDebugStatus);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        //USB调试（安全设置）开启状态
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("blackshark")) {
            try {
                // Reads the security-settings debugging property for the same two manufacturer
                // strings as initData. Only the exact first line "1" counts as opened.
                Process process = Runtime.getRuntime().exec("getprop persist.security.adbinput");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String adbInfo = bufferedReader.readLine();
                if (adbInfo.equals("1")) {
                    opened(mTv_security_status, mIv_security_status);
                } else {
                    unopened(mTv_security_status, mIv_security_status);
                }

                bufferedReader.close();
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

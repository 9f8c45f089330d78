/*
 * Shows the first activation step: whether developer options, USB debugging and, on Xiaomi or
 * blackshark devices, the extra security debugging switch are on, each shown as a status text plus
 * icon. onCreateView binds the views and calls initData. initData caches the activity, its
 * ContentResolver and Build.MANUFACTURER, and picks a guide picture for the locale. onResume then
 * re-reads the statuses on each return to the fragment, so it needs initData to have filled
 * manufacturer and contentResolver first. opened and unopened are the shared painters for a text
 * and icon pair.
 */
package com.pelriren.ralrevan.fragment;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelriren.ralrevan.R;
import com.prirario.utils.LanguageEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

public class ActivatorStepOneFragment extends Fragment {

    private FragmentActivity activity;
    private ContentResolver contentResolver;
    /**
     * Holds Build.MANUFACTURER as the device reports it. Every branch compares it with exact,
     * case-sensitive equals, so a value such as "xiaomi" falls through to the default handling.
     */
    private String manufacturer;
    private TextView mTv_developer_status;
    private ImageView mIv_developer_status;
    private TextView mTv_debug_status;
    private ImageView mIv_debug_status;
    private View mRl_security;
    private TextView mTv_security_status;
    private ImageView mIv_security_status;
    private ImageView mIv_developer_guild;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view; all view ids below must exist in fragment_activatorstepone.
        View fragmentActivatorstepone = inflater.inflate(R.layout.fragment_activatorstepone, null);
        mTv_developer_status = (TextView) fragmentActivatorstepone.findViewById(R.id.tv_developer_status);
        mIv_developer_status = (ImageView) fragmentActivatorstepone.findViewById(R.id.iv_developer_status);
        mTv_debug_status = (TextView) fragmentActivatorstepone.findViewById(R.id.tv_debug_status);
        mIv_debug_status = (ImageView) fragmentActivatorstepone.findViewById(R.id.iv_debug_status);
        mRl_security = fragmentActivatorstepone.findViewById(R.id.rl_security);
        mTv_security_status = (TextView) fragmentActivatorstepone.findViewById(R.id.tv_security_status);
        mIv_security_status = (ImageView) fragmentActivatorstepone.findViewById(R.id.iv_security_status);
        mIv_developer_guild = (ImageView) fragmentActivatorstepone.findViewById(R.id.iv_developer_guild);
        // Runs after all views are bound, because it may change the visibility of mRl_security and
        // paint the developer status.
        initData();
        return fragmentActivatorstepone;
    }

    /**
     * Refreshes the statuses each time the fragment resumes, so a setting toggled elsewhere shows
     * its new state on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Smartisan devices skip the system flag check, so their developer status stays as
        // initData set it, which is opened.
        if (!manufacturer.equals("smartisan")){
            // The default of 0 makes a missing setting read as disabled; any positive value counts
            // as enabled.
            boolean developmentEnabled = Settings.Secure.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
            if (developmentEnabled) {
                opened(mTv_developer_status , mIv_developer_status);
            } else {
                unopened(mTv_developer_status , mIv_developer_status);
            }
        }

        // On HUAWEI, the adbd service state comes from the system property instead of the
        // ADB_ENABLED setting.
        if (manufacturer.equals("HUAWEI")){
            Process process = null;
            try {
                process = Runtime.getRuntime().exec("getprop init.svc.adbd");
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;
                // Only the first output line is read. The exact text "running" marks debugging as
                // on; any other text marks it as off.
                line = in.readLine();

                if (line.equals("running")) {
                    opened(mTv_debug_status , mIv_debug_status);
                } else {
                    unopened(mTv_debug_status , mIv_debug_status);
                }

                in.close();
                process.destroy();
            } catch (IOException e) {
                // An IOException from starting getprop or reading its output leaves the debug
                // status views unchanged.
                e.printStackTrace();
            }
        } else {
            try {
                // This overload has no default value and throws SettingNotFoundException when
                // ADB_ENABLED is absent, in which case the debug views keep their current state.
                int i = Settings.Secure.getInt(contentResolver, Settings.Global.ADB_ENABLED);
                if (i > 0) {
                    opened(mTv_debug_status , mIv_debug_status);

                } else {
                    unopened(mTv_debug_status , mIv_debug_status);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Only these two manufacturers get the security row made visible in initData, so only they
        // query the property.
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("blackshark") ){

            Process security_process;
            try {
                security_process = Runtime.getRuntime().exec("getprop persist.security.adbinput");
                BufferedReader securityin = new BufferedReader(new InputStreamReader(security_process.getInputStream()));
                String security_line;
                security_line = securityin.readLine();

                // Only the exact value "1" counts as enabled; "0" or any other text counts as off.
                if (security_line.equals("1")) {
                    opened(mTv_security_status , mIv_security_status);
                } else {
                    unopened(mTv_security_status , mIv_security_status);
                }

                securityin.close();
                security_process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Must run before onResume, which reads manufacturer and contentResolver without a null check;
     * requireNonNull throws if the fragment has no activity yet.
     */
    private void initData() {
        activity = getActivity();
        manufacturer = Build.MANUFACTURER;
        contentResolver = Objects.requireNonNull(activity).getContentResolver();

        if (manufacturer.equals("Xiaomi") || manufacturer.equals("blackshark") ){
            mRl_security.setVisibility(View.VISIBLE);
        } else if (manufacturer.equals("smartisan")) {
            // Smartisan's developer status is fixed to opened here, since onResume never checks it
            // for this manufacturer.
            opened(mTv_developer_status , mIv_developer_status);
        }

        String country = LanguageEnvironment.getCountry();
        String language = LanguageEnvironment.getLanguage();
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("blackshark") ){
            // The Chinese images need both country CN and language zh. For example, language zh
            // with country TW gets the English image.
            if (country.equals("CN") && language.equals("zh")) {
                mIv_developer_guild.setImageResource(R.mipmap.miui_developer_option_zh);
            } else {
                mIv_developer_guild.setImageResource(R.mipmap.miui_developer_option_en);
            }

        } else if (manufacturer.equals("vivo")){
            if (country.equals("CN") && language.equals("zh")) {
                mIv_developer_guild.setImageResource(R.mipmap.vivo_developer_option_zh);
            } else {
                mIv_developer_guild.setImageResource(R.mipmap.vivo_developer_option_en);
            }
        } else if (manufacturer.equals("HUAWEI")){
            if (country.equals("CN") && language.equals("zh")) {
                mIv_developer_guild.setImageResource(R.mipmap.huawei_developer_option_zh);
            } else {
                mIv_developer_guild.setImageResource(R.mipmap.huawei_developer_option_en);
            }
        } else {
            // Any manufacturer not matched above, including differently cased names, gets the
            // default guide.
            if (country.equals("CN") && language.equals("zh")) {
                mIv_developer_guild.setImageResource(R.mipmap.default_developer_option_zh);
            } else {
                mIv_developer_guild.setImageResource(R.mipmap.default_developer_option_en);
            }
        }

    }

    private void opened(TextView mTextView , ImageView mImageView) {
        // Sets opaque green in ARGB, while unopened uses opaque red. Both methods set the text and
        // the icon together, so a pair never shows mixed states.
        mTextView.setTextColor(0xFF00FF00);
        mTextView.setText(R.string.opened);
        mImageView.setImageResource(R.mipmap.ic_allow);
    }

    private void unopened(TextView mTextView , ImageView mImageView) {
        mTextView.setTextColor(0xFFFF0000);
        mTextView.setText(R.string.unopened);
        mImageView.setImageResource(R.mipmap.ic_red_close);
    }
}

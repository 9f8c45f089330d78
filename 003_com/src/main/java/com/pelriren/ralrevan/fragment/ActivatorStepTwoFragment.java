/*
 * Fills the second activation step with instruction text and a guide animation. initData, called
 * once from onCreateView after the views are bound, picks the step-two text by manufacturer and
 * the step-one text by the USB model name. It picks the GIF by VariableData.DEVICE_TYPE, model
 * name and locale, all read from the static values in VariableData and LanguageEnvironment at
 * creation time.
 */
package com.pelriren.ralrevan.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.widget.GIFView;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.VariableData;

public class ActivatorStepTwoFragment extends Fragment {

    private TextView mTv_step_two;
    private TextView mTv_step_one;
    private GIFView mGif_activator_guild;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; the three views must exist in
        // fragment_activatorguildsteptwo before initData runs.
        View fragmentActivatorguildsteptwo = inflater.inflate(R.layout.fragment_activatorguildsteptwo, null);
        mTv_step_two = (TextView) fragmentActivatorguildsteptwo.findViewById(R.id.tv_step_two);
        mTv_step_one = (TextView) fragmentActivatorguildsteptwo.findViewById(R.id.tv_step_one);
        mGif_activator_guild = (GIFView) fragmentActivatorguildsteptwo.findViewById(R.id.gif_activator_guild);
        initData();
        return fragmentActivatorguildsteptwo;
    }

    private void initData() {
        String s;
        // Only an exact "HUAWEI" manufacturer gets the HUAWEI-specific step. The string is HTML
        // and is rendered through Html.fromHtml.
        if (!Build.MANUFACTURER.equals("HUAWEI")) {
            s = getString(R.string.activate_step_two);
            mTv_step_two.setText(Html.fromHtml(s));
        } else {
            s = getString(R.string.activate_step_two_huawei);
            mTv_step_two.setText(Html.fromHtml(s));
        }

        //CH-AAB 型号控制器使用专用说明
        if(!CUtils.strcmp(VariableData.UsbModelName,"CH-AAB")){
            // The else branch, taken when CUtils.strcmp returns true for UsbModelName and
            // "CH-AAB", loads the aobing text. The same test picks the GIF in case 1 below.
            s = getString(R.string.activate_step_one);
            mTv_step_one.setText(Html.fromHtml(s));
        } else {
            s = getString(R.string.activate_step_one_aobing);
            mTv_step_one.setText(Html.fromHtml(s));
        }

        String country = LanguageEnvironment.getCountry();
        String language = LanguageEnvironment.getLanguage();

        // Values other than 3, 0 and 1 leave the GIF view without a source set here.
        switch (VariableData.DEVICE_TYPE) {
            case 3:
                // Within type 3, the model name CH-GP-TH gets its own handle animation; every
                // other model shares the plain OTG one.
                if (VariableData.ModelName.equals("CH-GP-TH")) {
                    // As elsewhere, only country CN together with language zh selects the Chinese
                    // asset.
                    if (country.equals("CN") && language.equals("zh")) {
                        mGif_activator_guild.setSource(R.mipmap.handle_otg_zh);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.handle_otg_en);
                    }
                } else {
                    if (country.equals("CN") && language.equals("zh")) {
                        mGif_activator_guild.setSource(R.mipmap.otg_zh);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.otg_en);
                    }
                }

                break;

            case 0:
                if (country.equals("CN") && language.equals("zh")) {
                    mGif_activator_guild.setSource(R.mipmap.wangzuo_otg_zh);
                } else {
                    mGif_activator_guild.setSource(R.mipmap.wangzuo_otg_en);
                }
                break;

            case 1:
                if (country.equals("CN") && language.equals("zh")) {
                    // Type 1 combines the locale choice with the CH-AAB test, which gives four
                    // possible animations.
                    if(!CUtils.strcmp(VariableData.UsbModelName,"CH-AAB")){
                        mGif_activator_guild.setSource(R.mipmap.activationkit_cn);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.aobing_activate_zh);
                    }
                } else {
                    if(!CUtils.strcmp(VariableData.UsbModelName,"CH-AAB")){
                        mGif_activator_guild.setSource(R.mipmap.activationkit_en);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.aobing_activate_en);
                    }
                }
                break;

            default:
                break;
        }

    }

}

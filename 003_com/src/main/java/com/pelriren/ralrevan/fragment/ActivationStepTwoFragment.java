/*
 * Builds the second activation page: an HTML instruction text and a guide GIF, both chosen from
 * AppState. initData first joins instruction strings with "<br />" tags. The strings are picked by
 * AppState.deviceType, by whether the model is in a device-model list, by AppState.defaultKey and
 * by the manufacturer. It then appends a reactivation notice and renders the text with
 * Html.fromHtml. It next picks the GIF from the device type, the model name and whether the locale
 * is exactly country CN with language zh. onCreateView calls initData once, so the page reflects
 * AppState as it was when the view was created.
 */
package com.pelriren.ralrevan.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.GIFView;

import app.gameconfig.AppState;
import app.gameconfig.DeviceModels;
import app.gameconfig.LocaleUtils;

public class ActivationStepTwoFragment extends Fragment {
    private static final String TAG = "ActTwoStep";
    private TextView mTv_step_one;
    private GIFView mGif_activator_guild;

    private void initData() {
        String manufacturer = Build.MANUFACTURER;

        String text_string;
        // Device type 0 gets its own step list. Every other device type shares the generic list
        // built in the else branch.
        if (AppState.deviceType == 0) {
            // A model found by isDoubleChipDevice gets the four-line list below. Any other model,
            // including a null or empty name, gets this five-line list. Both lists swap one step
            // for a variant when the manufacturer string equals the one tested.
            if (!isDoubleChipDevice(AppState.modelName)) {
                text_string = getString(R.string.activate_wz_mapping_mode_step_one);
                text_string += "<br />" + getString(R.string.activate_wz_mapping_mode_step_two);
                if (!manufacturer.equals("HUAWEI"))
                    text_string += "<br />" + getString(R.string.activate_wz_mapping_mode_step_three);
                else
                    text_string += "<br />" + getString(R.string.activate_wz_mapping_mode_step_three_hw);
                text_string += "<br />" + getString(R.string.activate_wz_mapping_mode_step_four);
                text_string += "<br />" + getString(R.string.activate_wz_mapping_mode_step_five);
            } else {
                text_string = getString(R.string.activate_wz_step_one);
                if (!manufacturer.equals("HUAWEI"))
                    text_string += "<br />" + getString(R.string.activate_wz_step_two);
                else
                    text_string += "<br />" + getString(R.string.activate_wz_step_two_hw);

                text_string += "<br />" + getString(R.string.activate_wz_step_three);
                text_string += "<br />" + getString(R.string.activate_wz_step_four);
            }

        } else {
            // TextUtils.equals returns false for a null defaultKey, so a null key falls through to
            // the generic first step. Only the first line differs between these branches; the
            // remaining steps are shared.
            if (TextUtils.equals(AppState.defaultKey, "CH-AAB")) {
                text_string = getString(R.string.activate_step_one_aobing);
            } else if (TextUtils.equals(AppState.defaultKey, "ZJ-AH")
                    || TextUtils.equals(AppState.defaultKey, "ZJ-TH07")
                    || TextUtils.equals(AppState.defaultKey, "CH-GP-TH")
                    || TextUtils.equals(AppState.defaultKey, "ZJ-MYPRO")
                    || TextUtils.equals(AppState.defaultKey, "ZJ-TH05")) {
                text_string = getString(R.string.activate_step_one_ah);
            } else if (TextUtils.equals(AppState.defaultKey, "ZJ-TH15")
                    || TextUtils.equals(AppState.defaultKey, "ZJ-G15")
                    || TextUtils.equals(AppState.defaultKey, "ZJ-SK")
                    || TextUtils.equals(AppState.defaultKey, "ZJ-D02")
                    || TextUtils.equals(AppState.defaultKey, "ZJ-Aob")) {
                text_string = getString(R.string.activate_step_one_th15);
            } else {
                text_string = getString(R.string.activate_step_one);
            }

            if (!manufacturer.equals("HUAWEI")) {
                text_string += "<br />" + getString(R.string.activate_step_two);
            } else {
                text_string += "<br />" + getString(R.string.activate_step_two_huawei);
            }

            text_string += "<br />" + getString(R.string.activate_step_three);
            text_string += "<br />" + getString(R.string.activate_step_four);
            text_string += "<br />" + getString(R.string.activate_step_five);
        }

        // The extra tag leaves a blank line before the notice. For steps "A" and "B" and notice
        // "N", the text becomes "A<br />B<br /><br />N".
        text_string += "<br />";
        text_string += "<br />" + getString(R.string.reactivation_notice);
        mTv_step_one.setText(Html.fromHtml(text_string));

        String country = LocaleUtils.getCountry();
        String language = LocaleUtils.getLanguage();
        // Only device types 0, 1 and 3 set a source. Any other type, e.g. 2, leaves the GIF view
        // as the layout defined it.
        switch (AppState.deviceType) {
            case 0:
                // Both parts must match, so language zh with country TW still gets the English
                // GIF.
                if (country.equals("CN") && language.equals("zh"))
                    mGif_activator_guild.setSource(R.mipmap.wangzuo_otg_zh);
                else
                    mGif_activator_guild.setSource(R.mipmap.wangzuo_otg_en);
                break;

            case 1:
                if (country.equals("CN") && language.equals("zh")) {
                    if (!TextUtils.equals(AppState.defaultKey, "CH-AAB")) {
                        mGif_activator_guild.setSource(R.mipmap.activationkit_cn);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.aobing_activate_zh);
                    }
                } else {
                    if (!TextUtils.equals(AppState.defaultKey, "CH-AAB")) {
                        mGif_activator_guild.setSource(R.mipmap.activationkit_en);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.aobing_activate_en);
                    }
                }
                // Runs after the choice above, so for these models the later setSource call
                // replaces the GIF already chosen.
                if (AppState.modelName.equals("ZJ-AH")) {
                    if (country.equals("CN") && language.equals("zh")) {
                        mGif_activator_guild.setSource(R.mipmap.activation_ah_zh);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.activation_ah_en);
                    }
                } else if (AppState.modelName.equals("ZJ-D02") || AppState.modelName.equals("ZJ-Aob")) {
                    mGif_activator_guild.setSource(R.mipmap.activation_zj_d02);
                }
                break;

            case 3:
                // The model checks run in order and the first match wins. A model matching none of
                // them gets the generic OTG GIF for the locale.
                if (AppState.modelName.equals("CH-GP-TH") || AppState.modelName.equals("ZJ-TH07") || AppState.modelName.equals("ZJ-MYPRO")) {
                    if (country.equals("CN") && language.equals("zh")) {
                        mGif_activator_guild.setSource(R.mipmap.handle_otg_zh);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.handle_otg_en);
                    }
                } else if (AppState.modelName.equals("ZJ-TH05")) {
                    if (country.equals("CN") && language.equals("zh")) {
                        mGif_activator_guild.setSource(R.mipmap.th05_zh);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.th05_en);
                    }
                } else if (AppState.modelName.equals("ZJ-TH15")) {
                    if (country.equals("CN") && language.equals("zh")) {
                        mGif_activator_guild.setSource(R.mipmap.activation_th15_zh);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.activation_th15_en);
                    }
                } else if (AppState.modelName.equals("ZJ-G15") || AppState.modelName.equals("ZJ-SK")) {
                    if (country.equals("CN") && language.equals("zh")) {
                        mGif_activator_guild.setSource(R.mipmap.g15_zh);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.g15_en);
                    }
                } else {
                    if (country.equals("CN") && language.equals("zh")) {
                        mGif_activator_guild.setSource(R.mipmap.otg_zh);
                    } else {
                        mGif_activator_guild.setSource(R.mipmap.otg_en);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when modelName exactly matches an entry of the list in use.
     * DeviceModels.modelNamesA is used when it is non-null; otherwise DeviceModels.legacyModels is
     * used. A null or empty name returns false before either list is touched.
     */
    private boolean isDoubleChipDevice(String modelName) {
        if (modelName == null || modelName.equals(""))
            return false;

        String[] usedModels = DeviceModels.legacyModels;
        String[] testModels = DeviceModels.modelNamesA;
        if (testModels != null) {
            usedModels = testModels;
        }

        for (int i = 0; i < usedModels.length; i++)
            if (modelName.equals(usedModels[i]))
                return true;

        return false;
    }

    /**
     * Returns true only on an exact match in DeviceModels.subModels, and false for a null or empty
     * name.
     */
    private boolean isSupportMappingMode(String modelName) {
        if (modelName == null || modelName.equals(""))
            return false;

        for (int i = 0; i < DeviceModels.subModels.length; i++) {
            if (modelName.equals(DeviceModels.subModels[i])) {
                return true;
            }
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View view = inflater.inflate(R.layout.fragment_activatorguildsteptwo, null);
        mTv_step_one = (TextView) view.findViewById(R.id.tv_step_one);
        mGif_activator_guild = (GIFView) view.findViewById(R.id.gif_activator_guild);

        initData();
        return view;
    }
}

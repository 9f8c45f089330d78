package com.pelriren.geekgamerbluetoothnative.utils;

import android.content.Context;

import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.LocaleUtils;
import app.gameconfig.PrefsHelper;

import java.util.Vector;

/**
 * Configuration writer — Resets stored per-config preferences.
 */
public class KeyboardConfigWriter {

    /**
     * For every official and local config, removes the stored model name entry
     * and sets the config id flag to false.
     */
    public static void saveModelConfigs(Context context) {
        PrefsHelper prefsHelper = PrefsHelper.getInstance("ini", context);
        String currentCountry = LocaleUtils.getCountry();
        Vector<ConfigEntry> fileList = OfficialConfigManager.loadGameList(context, currentCountry,
                LocaleUtils.getLanguage(), true);
        // Local configs are appended after the official ones. An entry listed twice is reset twice
        // with the same result.
        fileList.addAll(new LocalConfigManager().listCurrentConfigs(context));
        // The key name suffix is the USB model name while USB is connected, as in
        // LocalConfigManager.loadConfig.
        String modelKey = AppState.usbConnected ? AppState.defaultKey : AppState.modelName;
        for (ConfigEntry config : fileList) {
            String packageName = config.packageName;
            String saveName = packageName + "_configid:" + config.configId;
            prefsHelper.remove2(packageName + "_ModelName:" + modelKey);
            prefsHelper.putBoolean2(saveName, false);
        }
    }
}

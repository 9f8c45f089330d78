/*
 * Manages user configs on disk for the current device type and locale. loadConfig deletes one
 * config despite its name: it removes the file, the config's prefs keys and its id from the
 * package's user-config list, and it clears AppState.menuIndex when that held the config's CRC.
 * saveConfig builds the same path and leaves the writing to ConfigJNIParser. loadLocalConfigs
 * walks every package folder, or only the current one, while listCurrentConfigs reads only the
 * current package's locale folder and keeps files for the current device type.
 */
package com.pelriren.geekgamerbluetoothnative.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.config.callback.ConfigStateListener;
import app.config.callback.ConfigWriter;
import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.DeviceConstants;
import app.gameconfig.LocaleUtils;
import app.gameconfig.PrefsHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Keeps user configs as files under "<files>/my_configs/<package>/<country>/<language>/", each
 * named "<name> <configId> <deviceType>", with related state stored in the "ini" prefs.
 */
public class LocalConfigManager implements ConfigWriter {

    @Override
    public void loadConfig(ConfigEntry configEntry, Context context) {
        String configRootDir = DeviceConstants.getFilesPath(context) + "/my_configs";
        String packageDir = configRootDir + "/" + configEntry.packageName;
        String countryCodeDir = packageDir + "/" + LocaleUtils.getCountry();
        String languageCodeDir = countryCodeDir + "/" + LocaleUtils.getLanguage();
        // Same path that saveConfig builds, so the file written there is the one removed here;
        // e.g. name Fps, id 7 and deviceType 2 end in ".../Fps 7 2".
        String filePath = languageCodeDir + "/" + configEntry.configName + " " + configEntry.configId + " " + AppState.deviceType;

        File configFile = new File(filePath);
        // Danger zone! Delete current config file!
        configFile.delete();
        PrefsHelper appConfig = PrefsHelper.getInstance("ini", context);
        String keyForUserConfig = configEntry.packageName + "_userconfig";
        // The default key while USB is connected, else the model name; OfficialConfigManager makes
        // the same choice.
        String modelKey = AppState.usbConnected ? AppState.defaultKey : AppState.modelName;
        appConfig.remove2(configEntry.packageName + "_ModelName:" + modelKey);
        appConfig.remove2(configEntry.packageName + "_configid:" + configEntry.configId);
        String userConfigList = appConfig.getString(keyForUserConfig);

        // The stored list has a Vector's toString form, e.g. "[3, 7, 9]": brackets become spaces,
        // the string is trimmed, and splitting on commas gives "3", " 7", " 9". Removing id 7
        // keeps the untrimmed " 9", so the value written back is "[3,  9]"; the trim on each read
        // keeps later comparisons working.
        String[] configList = userConfigList.replace('[', ' ').replace(']', ' ').trim().split(",");
        Vector<String> tempVector = new Vector<>();
        for (String aConfigid : configList) {
            if (!TextUtils.equals("" + configEntry.configId, aConfigid.trim()))
                tempVector.add(aConfigid);
        }
        appConfig.putString2(keyForUserConfig, tempVector.toString());
        // Also drops the macro id stored for this config.
        appConfig.remove2("configid:" + configEntry.configId + "_marcoid");

        // menuIndex refers to a config by the CRC32 of its file name, cast to int (the low 32
        // bits); if it pointed at the deleted config, it is reset to 0.
        CRC32 crc32 = new CRC32();
        try {
            crc32.update((configEntry.configName + " " + configEntry.configId + " " + AppState.deviceType).getBytes("utf-8"));
            int crc = (int) crc32.getValue();
            if (AppState.menuIndex == crc) {
                AppState.menuIndex = 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveConfig(ConfigEntry configEntry,
                           Context context,
                           ConfigStateListener stateListener,
                           int mode) {
        String configRootDir = DeviceConstants.getFilesPath(context) + "/my_configs";
        String packageDir = configRootDir + "/" + configEntry.packageName;
        String countryCodeDir = packageDir + "/" + LocaleUtils.getCountry();
        String languageCodeDir = countryCodeDir + "/" + LocaleUtils.getLanguage();
        String filePath = languageCodeDir + "/" + configEntry.configName + " " + configEntry.configId + " " + AppState.deviceType;
        Log.d("LocalCfgMng", "writeConfig: configfilepath-> " + filePath);
        // The native parser does the writing; stateListener and mode are passed through unchanged.
        ConfigJNIParser.parseConfig(configEntry, filePath, stateListener, mode);
    }

    public Vector<ConfigEntry> loadLocalConfigs(Context context, boolean filterForCurrentPackage) {
        String configRootDir = DeviceConstants.getFilesPath(context) + "/my_configs";
        File configDirFile = new File(configRootDir);
        Vector<ConfigEntry> localConfigList = new Vector<>();
        if (configDirFile.exists() && configDirFile.isDirectory()) {
            File[] packageDirFiles = configDirFile.listFiles();
            if (packageDirFiles == null) {
                return localConfigList;
            }
            for (File packageDirFile : packageDirFiles) {
                // With the filter on, only the folder named exactly AppState.packageRoot is read.
                if (filterForCurrentPackage && !TextUtils.equals(packageDirFile.getName(), AppState.packageRoot))
                    continue;
                File[] countryDirFiles = packageDirFile.listFiles();
                if (countryDirFiles != null) {
                    for (File countryDirFile : countryDirFiles) {
                        File[] languageDirFiles = countryDirFile.listFiles();
                        for (File languageFile : languageDirFiles) {
                            File[] configFiles = languageFile.listFiles();
                            // An unreadable language folder ends the whole walk and returns what
                            // has been collected so far.
                            if (configFiles == null)
                                return localConfigList;
                            for (File configFile : configFiles) {
                                ConfigEntry configEntry = new ConfigEntry();
                                configEntry.packageName = packageDirFile.getName();
                                // File name: "<name> <configId> <deviceType>"
                                String[] strNoExt = configFile.getName().split(" ");
                                // A name without a second part is left out.
                                if (strNoExt.length < 2)
                                    continue;
                                configEntry.configName = strNoExt[0];
                                // The second part must be numeric, or this throws out of the
                                // method. A name containing spaces keeps only its first word.
                                configEntry.configId = Integer.parseInt(strNoExt[1]);
                                PrefsHelper defaultPrefs = PrefsHelper.getInstance("ini", context);
                                // isUsing comes from the key "<package>_configid:<id>", the same
                                // key loadConfig removes.
                                configEntry.isUsing = defaultPrefs.getBoolean(configEntry.packageName + "_configid:" + configEntry.configId);
                                localConfigList.add(configEntry);
                            }
                        }
                    }
                }
            }
        }
        return localConfigList;
    }

    /**
     * Reads only my_configs/<packageRoot>/<country>/<language> and keeps files whose third name
     * part equals AppState.deviceType; e.g. "Fps 7 2" is listed when deviceType is 2 and skipped
     * when it is 1.
     */
    public Vector<ConfigEntry> listCurrentConfigs(Context context) {
        String configRootDir = DeviceConstants.getFilesPath(context) + "/my_configs";
        String currentPackageRoot = AppState.packageRoot;
        String packageDir = currentPackageRoot;
        String countryCodeDir = packageDir + "/" + LocaleUtils.getCountry();
        String languageCodeDir = countryCodeDir + "/" + LocaleUtils.getLanguage();
        String fullDirPath = configRootDir + "/" + languageCodeDir;
        File languageDirFile = new File(fullDirPath);
        Vector<ConfigEntry> localConfigList = new Vector<>();
        if (languageDirFile.exists() && languageDirFile.isDirectory()) {
            File[] configFiles = languageDirFile.listFiles();
            if (configFiles.length > 0) {
                for (File configFile : configFiles) {
                    String[] strNoExt = configFile.getName().split(" ");
                    // Names without a mode part are deleted
                    if (strNoExt.length < 3) {
                        configFile.setExecutable(true);
                        configFile.delete();
                        continue;
                    }

                    // A non-numeric second or third part throws NumberFormatException out of the
                    // method.
                    if (Integer.parseInt(strNoExt[2]) == AppState.deviceType) {
                        ConfigEntry configEntry = new ConfigEntry();
                        configEntry.packageName = currentPackageRoot;
                        configEntry.configName = strNoExt[0];
                        configEntry.configId = Integer.parseInt(strNoExt[1]);
                        PrefsHelper defaultPrefs = PrefsHelper.getInstance("ini", context);
                        configEntry.isUsing = defaultPrefs.getBoolean(configEntry.packageName + "_configid:" + configEntry.configId);
                        localConfigList.add(configEntry);
                    }
                }
            }
        }
        return localConfigList;
    }
}

/*
 * Reads the official configs under files/android_official_config_v2. A per-locale VersionControl
 * gamelist.json lists games and their config ids, and each config's JSON file sits in config/
 * (official) or define_config/ (self-defined). Both list methods fall back once to US English when
 * the locale's game list is missing, and then drop entries whose JSON file does not exist.
 * saveConfig resolves an official config file and passes it to ConfigJNIParser; loadConfig does
 * nothing.
 */
package com.pelriren.geekgamerbluetoothnative.utils;

import android.content.Context;
import android.text.TextUtils;

import app.config.callback.ConfigStateListener;
import app.config.callback.ConfigWriter;
import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.ConfigFile;
import app.gameconfig.DeviceConstants;
import app.gameconfig.GameListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialConfigManager implements ConfigWriter {

    @Override
    public void loadConfig(ConfigEntry configEntry, Context context) {

    }

    @Override
    public void saveConfig(ConfigEntry configEntry, Context context, ConfigStateListener stateListener, int mode) {
        String configRootDir = DeviceConstants.getFilesPath(context) + "/android_official_config_v2";
        String configDir = configRootDir + "/" + "config";
        // The name is "<package>_<id><searchText>.json"; e.g. package p, id 12 and searchText s
        // give p_12s.json. The pruning methods check for the same name.
        String configFilePath = configDir + "/" + configEntry.packageName + "_" + configEntry.configId + AppState.searchText + ".json";
        ConfigJNIParser.parseConfig(configEntry, configFilePath, stateListener, mode);
    }

    /**
     * Reads the game list for the given country and language, falling back to US English
     * when the file is missing.
     *
     * @return A vector of the game config entries
     */
    public static Vector<ConfigEntry> loadGameList(Context context,
                                                   String countryCode,
                                                   String languageCode,
                                                   boolean forceCurrentPackageOnly) {
        // US English is the fallback target, so when its own file is missing the method returns an
        // empty list instead of recursing again.
        boolean isUsEn = TextUtils.equals(languageCode, "en") && TextUtils.equals(countryCode, "US");

        // Read game list file
        String configRootDir = DeviceConstants.getFilesPath(context) + "/android_official_config_v2";
        String versionDir = configRootDir + "/VersionControl" + "/" + countryCode + "/" + languageCode;
        File gameListFile = new File(versionDir, "gamelist.json");
        // "default_<deviceType>" is handed to GameListParser as the default mode key.
        String defaultConfigModeStr = "default_" + AppState.deviceType;

        String currentModelKey = null;
        // Load and parse game list

        Vector<ConfigEntry> officialConfigList = new Vector<>();
        if (gameListFile.exists()) {
            ConfigFile localConfigFile = new ConfigFile(gameListFile);
            InputStream inputStream = localConfigFile.openInputStream();
            // A stream that cannot be opened returns an empty list without trying the fallback
            // locale.
            if (inputStream == null)
                return officialConfigList;
            JSONObject gameListJson = null;
            try {
                byte[] data = localConfigFile.readAll(inputStream);
                String configListJsonString = new String(data);
                gameListJson = new JSONObject(configListJsonString);
                currentModelKey = AppState.usbConnected ? AppState.defaultKey : AppState.modelName;
                officialConfigList.addAll(GameListParser.parseGameList(context, gameListJson, currentModelKey, defaultConfigModeStr));
                // Entries are pruned before the package filter, so both steps work on the parsed
                // list in place.
                pruneMissingConfigFiles(context, officialConfigList);

                if (forceCurrentPackageOnly) {
                    GameListParser.removeForeignGames(officialConfigList);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            localConfigFile.reset();
        } else if (!isUsEn) {
            // Fall back to US English
            return loadGameList(context, "US", "en", forceCurrentPackageOnly);
        }
        return officialConfigList;
    }

    /**
     * Gathers the missing entries first and removes them afterwards, so the vector is not changed
     * while it is being iterated.
     */
    private static void pruneMissingConfigFiles(Context context, Vector<ConfigEntry> configEntries) {
        String configDir = DeviceConstants.getFilesPath(context) + "/android_official_config_v2/config";
        Vector<ConfigEntry> removeConfig = new Vector<>();
        for (ConfigEntry entry : configEntries) {
            File file = new File(configDir, entry.packageName + "_" + entry.configId + AppState.searchText + ".json");
            if (!file.exists())
                removeConfig.add(entry);
        }
        configEntries.removeAll(removeConfig);
        removeConfig.clear();
        System.gc();
    }



    /**
     * Reads the same gamelist.json, but builds entries from each matching game's define_ids; e.g.
     * "3_5" gives ids 3 and 5, named by the key "define_id:3,name" and described by
     * "define_id:3,introduction".
     */
    public Vector<ConfigEntry> loadDefineConfigs(Context context, String countryCode, String languageCode) {
        boolean isUsEn = TextUtils.equals(languageCode, "en") && TextUtils.equals(countryCode, "US");

        String configRootDir = DeviceConstants.getFilesPath(context) + "/android_official_config_v2";
        String versionDir = configRootDir + "/VersionControl" + "/" + countryCode + "/" + languageCode;
        File gameListFile = new File(versionDir, "gamelist.json");

        Vector<ConfigEntry> officialConfigList = new Vector<>();
        if (gameListFile.exists()) {
            ConfigFile localConfigFile = new ConfigFile(gameListFile);
            InputStream inputStream = localConfigFile.openInputStream();
            if (inputStream == null)
                return officialConfigList;
            try {
                byte[] data = localConfigFile.readAll(inputStream);
                try {
                    String configListJsonString = new String(data);
                    String[] self_define_id_list;
                    JSONObject jsonObj;
                    JSONObject gameListJson = new JSONObject(configListJsonString);
                    JSONArray jsonArray = gameListJson.getJSONArray("games_config");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObj = jsonArray.getJSONObject(i);
                        String gameId = jsonObj.getString("packagename");
                        // Matches when the packagename is a substring of packageRoot plus a dot;
                        // with packageRoot com.a, the names com.a, com.a. and com all match.
                        if ((AppState.packageRoot + ".").contains(gameId)) {
                            // An error in one game (a missing define_ids or name key, or a
                            // non-numeric id) drops that game's remaining ids, keeps those already
                            // added, and moves on to the next game.
                            try {
                                String self_define_id = jsonObj.getString("define_ids");
                                self_define_id_list = self_define_id.split("_");
                                for (int j = 0; j < self_define_id_list.length; j++) {
                                    ConfigEntry configEntry = new ConfigEntry();
                                    configEntry.packageName = gameId;
                                    configEntry.configId = Integer.parseInt(self_define_id_list[j]);
                                    configEntry.configName = jsonObj.getString("define_id:" + self_define_id_list[j] + ",name");
                                    configEntry.extraInfo = jsonObj.getString("define_id:" + self_define_id_list[j] + ",introduction");
                                    officialConfigList.add(configEntry);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    pruneMissingDefineFiles(context, officialConfigList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The close is reached after read and parse errors too, since both are caught
                // above.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            localConfigFile.reset();
        } else if (!isUsEn) {
            // Fall back to US English
            return loadDefineConfigs(context, "US", "en");
        }
        return officialConfigList;
    }

    /**
     * Same pruning as pruneMissingConfigFiles, but against the define_config folder.
     */
    private void pruneMissingDefineFiles(Context context, Vector<ConfigEntry> configEntries) {
        String configDir = DeviceConstants.getFilesPath(context) + "/android_official_config_v2/define_config";
        Vector<ConfigEntry> removeConfig = new Vector<>();
        for (ConfigEntry entry : configEntries) {
            File file = new File(configDir, entry.packageName + "_" + entry.configId + AppState.searchText + ".json");
            if (!file.exists())
                removeConfig.add(entry);
        }
        configEntries.removeAll(removeConfig);
        removeConfig.clear();
        System.gc();
    }

}

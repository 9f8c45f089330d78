/*
 * Synchronizes per-game configuration files between a remote object store and local storage,
 * driven by a gamelist.json index. downloadConfig picks the index for the current country and
 * language, falling back to US/en, and saves the server copy locally when no local copy exists. It
 * then compares each game's local version marker with the server's and, when they differ or the
 * local one is not marked finished, downloads the listed layout files into config and the define
 * files into define_config, recording the new version with a "_0" suffix. The updated index is
 * written back at the end, with writeFile and readFile doing the byte I/O through ConfigFile.
 */
package app.gameconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.oss.OssClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DldCfgUtils {

    public static void downloadConfig(Context context) {
        Log.d("DldCfgUtils", "down: enter.");
        OssClient ossClient = new OssClient(context, "https://oss-cn-shenzhen.aliyuncs.com");
        String currentCountry = LocaleUtils.getCountry();
        String currentLanguage = LocaleUtils.getLanguage();
        // Stripping the slash gives an object key without a leading slash, while the local paths
        // below keep it as a folder separator.
        String path = "/android_official_config_v2".replace("/", "");
        String filePath = path + "/VersionControl/" + currentCountry + "/" + currentLanguage + "/gamelist.json";
        Log.d("DldCfgUtils", "download cfg, filePath-> " + filePath);
        Log.d("DldCfgUtils", "VariableData.logopen = " + AppState.logOpen);
        boolean existFile = ossClient.objectExists("usbdata", filePath);
        Log.d("DldCfgUtils", "OSS existFile: " + existFile + ", filepath: " + filePath + ", Thread: " + Thread.currentThread().getName());
        if ( AppState.logOpen == 1 ){
            CommitLog.getInstance().log("existFile:" + existFile + " filepath:" + filePath + " Thread:" + Thread.currentThread().getName());
        }
        String local_deviceversionkey;
        String server_deviceversionkey;
        // Name of the default-layout key read from each server game entry.
        String str = "default_" + (int)AppState.deviceType;
        String local_configpath = DeviceConstants.getFilesPath(context) + "/android_official_config_v2" + "/VersionControl/" + currentCountry + "/" + currentLanguage;
        Log.d("DldCfgUtils", "defaultconfigkey = " + str);
        Log.d("DldCfgUtils", "localconfigpath = " + local_configpath);
        // When the regional index exists nothing changes; otherwise both the remote key and the
        // local folder switch to US/en, and the download below runs whatever the second existence
        // check returns.
        if (existFile) {

        } else {
            local_configpath = DeviceConstants.getFilesPath(context) + "/android_official_config_v2" + "/VersionControl/" + "US" + "/" + "en";
            filePath = path + "/VersionControl/" + "US" + "/" + "en" + "/gamelist.json";
            existFile = ossClient.objectExists("usbdata", filePath);
        }

        /***********下载新的配置*********/
        byte[] server_buff = ossClient.downloadObject("usbdata", filePath);
        File file = new File(local_configpath, "gamelist.json");
        // An existing local index is kept so its per-game markers can be compared; only a first
        // run stores the server copy as the starting point.
        if(!file.exists()) {//不存在，保存到本地
            try {
                writeFile(server_buff, local_configpath, "gamelist.json");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.d("DldCfgUtils", "Local game cfg file exist.");
        }

        /****************************
         * 检查更新配置
         ****************************/
        /*读取本地配置*/
        try {
            // readFile goes through ConfigFile, which creates an empty file when none exists, so a
            // missing index reads as zero bytes.
            byte[] local_buff = readFile(local_configpath, "gamelist.json");
            // Falls back to the US/en copy when nothing was returned.
            if (local_buff == null){
                local_configpath = DeviceConstants.getFilesPath(context) + "/android_official_config_v2" + "/VersionControl/" + "US" + "/" + "en";
                local_buff = readFile(local_configpath, "gamelist.json");
            }

            if ( AppState.logOpen == 1 ) {
                CommitLog.getInstance().log("localbuff:"+local_buff);
                if ( local_buff != null ) {
                    CommitLog.getInstance().log("localbuff:"+new String(local_buff));
                }
            }

            // An empty local file makes this throw, and the outer catch then ends the whole update
            // without saving.
            JSONObject local_object = new JSONObject(new String(local_buff));
            JSONObject new_object = new JSONObject(new String(server_buff));

            // When the top-level versions differ, the server object becomes the one updated and
            // saved, and its game entries are then both the source and the target in the loop
            // below.
            if (!TextUtils.equals(local_object.getString("version"), new_object.getString("version"))) {//保存服务器返回的当前对象
                local_object = new_object;
            }
            // Folder for the per-key layout files; defineConfigPath below holds the define files.
            String configPath = DeviceConstants.getFilesPath(context) +"/android_official_config_v2" +"/config";

            String defineConfigPath = DeviceConstants.getFilesPath(context) +"/android_official_config_v2" +"/define_config";
            // 本地对象的game数组
            JSONArray local_gamelist_array = local_object.getJSONArray("games_config");
            //服务器获取的对象的game数组
            JSONArray server_gamelist_array = new_object.getJSONArray("games_config");
            // 处理本地配置
            if(AppState.useModelName) {
                // The local marker key is chosen by model name or default key, while the server
                // key uses deviceType. For example, deviceType 3 gives "device_type:3,version", and
                // str is "default_3".
                local_deviceversionkey = "modename:" + AppState.modelName+ ",config_version";
            }else {
                // Without a model name the marker key is built from defaultKey instead.
                local_deviceversionkey = "modename:" + AppState.defaultKey+ ",config_version";
            }
            // 处理服务器获取的配置
            server_deviceversionkey   = "device_type:"+(int)AppState.deviceType+",version";
            Log.w("DldCfgUtils", "local_deviceversionkey-> " + local_deviceversionkey);
            Log.d("DldCfgUtils", "server_deviceversionkey-> " + server_deviceversionkey);

            // Sorting the two sides makes file names independent of orientation. With screenWidth
            // 2340 and screenHeight 1080 the suffix is "_1080_2340" either way.
            int minSideMin  = Math.min(AppState.screenWidth, AppState.screenHeight);
            int maxSideMax  = Math.max(AppState.screenWidth, AppState.screenHeight);
            // Entries are paired by index, so the local array must hold at least as many entries
            // as the server array; otherwise getJSONObject throws and the outer catch ends the
            // update before the index is saved.
            for (int i = 0; i < server_gamelist_array.length(); i++)
            {
                JSONObject server_GameList_object = server_gamelist_array.getJSONObject(i);
                JSONObject local_GameList_object = local_gamelist_array.getJSONObject(i);
                String server_packagename = server_GameList_object.getString("packagename");

                // Defaults "0" and "1" make a missing or malformed local marker count as
                // unfinished, so that game's files are fetched.
                String localversion_cfg = "1";
                String local_version = "0";
                try{
                    // Markers have the form version_flag, e.g. "12_0" gives version 12 with flag 0
                    // meaning finished; a marker without an underscore sets the version and keeps
                    // flag "1".
                    String[] split =local_GameList_object.getString(local_deviceversionkey).split("_");
                    local_version = split[0];
                    localversion_cfg = split[1];
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("DldCfgUtils", "Exception: local cfg, msg-> " + e.getMessage());
                }
                try {
                    String[] server_split = server_GameList_object.getString(server_deviceversionkey).split("_");
                    String server_version = server_split[0];

                    // 版本相同且本地已标记下载完成（"_0"）时跳过
                    if (!TextUtils.equals(local_version,server_version)
                            || (!TextUtils.equals(localversion_cfg,"0")))
                    {
                        Log.d("DldCfgUtils", "server game: " + server_GameList_object);
                        // The model-specific list is read second and replaces the default list
                        // when both exist; each list found is also copied into the local entry.
                        String[] server_game_keys = null;
                        try {
                            String default_keys = server_GameList_object.getString(str);
                            local_GameList_object.put(str, default_keys);
                            server_game_keys = default_keys.split("_"); //默认映射按键数组
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("DldCfgUtils", "Exception: server cfg1, msg-> " + e.getMessage());
                        }
                        try {
                            // 处理服务上不同手机型号对应的配置
                            String model_keys = server_GameList_object.getString(AppState.modelName);
                            local_GameList_object.put(AppState.modelName, model_keys);
                            server_game_keys = model_keys.split("_");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("DldCfgUtils", "Exception: server cfg2, msg-> " + e.getMessage());
                        }
                        // 下载服务器
                        if (server_game_keys != null)
                        {
                            // Stays true when a file is missing on the server altogether; only a
                            // failed download after a positive existence check clears it.
                            boolean fetched = true;
                            for (int k = 0; k < server_game_keys.length; k++)
                            {
                                // Example: package com.x, key 5, a 2340 by 1080 screen and an
                                // empty searchText give com.x_5_1080_2340.json.
                                String server_config_name = server_packagename + "_" + server_game_keys[k] + "_" + minSideMin
                                        + "_" + maxSideMax + AppState.searchText + ".json";
                                String config_file = "/android_official_config_v2".replace("/", "")+"/config"+"/"+server_config_name;
                                boolean boolexit = ossClient.objectExists("usbdata", config_file);
                                Log.d("DldCfgUtils", "configname: " + server_config_name + " configexit: " + boolexit);

                                // Falls back to the 1080 by 1920 variant when no file matches this
                                // screen.
                                if (!boolexit)
                                {
                                    // 尝试下载默认的
                                    server_config_name = server_packagename + "_" + server_game_keys[k] + "_" + 1080 + "_" + 1920
                                            + AppState.searchText + ".json";
                                    config_file = "/android_official_config_v2".replace("/", "")+"/config"+"/"+server_config_name;
                                    boolexit = ossClient.objectExists("usbdata", config_file);
                                }
                                if (!boolexit) {
                                    continue;
                                }
                                byte[] cfgbuff = ossClient.downloadObject("usbdata", config_file);
                                if (cfgbuff == null) {
                                    fetched = false;
                                    continue;
                                }
                                /***********下载新的配置*********/
                                String mlocal_cfgname = server_packagename + "_" + server_game_keys[k] + AppState.searchText + ".json";
                                writeFile(cfgbuff, configPath, mlocal_cfgname);
                            }
                            // 下载服务器端成功
                            String local_version_new = server_version + "_0";
                            // Written only when no download failed, so a failed fetch leaves the
                            // old marker and the game is fetched again on the next run.
                            if (fetched) local_GameList_object.put(local_deviceversionkey, local_version_new);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("DldCfgUtils", "Exception: msg-> " + e.getMessage());
                }
                // The define files follow the same marker rule, under define_version with ids
                // taken from define_ids.
                String serverdefcfg = "0";
                String localdefcfg = "0";
                try {
                    serverdefcfg = server_GameList_object.getString("define_version");
                    // A missing define_version on either side throws here and skips the define
                    // step for this game only.
                    localdefcfg = local_GameList_object.getString("define_version");
                    String[] local_split = localdefcfg.split("_");
                    String[] server_split = serverdefcfg.split("_");

                    // A local define marker without an underscore makes local_split[1] throw,
                    // which also skips only this game's define step.
                    if (!TextUtils.equals(local_split[0], server_split[0])
                            || (!TextUtils.equals(local_split[1], "0"))) {
                        // 开始下载本地定义
                        String config_dic = server_GameList_object.getString("define_ids");
                        local_GameList_object.put("define_ids", config_dic);
                        String[] split = config_dic.split("_");
                        boolean defFetched = true;

                        for (String s : split) {
                            String mconfigname = server_packagename + "_" + s + "_" + minSideMin
                                    + "_" + maxSideMax + AppState.searchText + ".json";
                            String config_file = "/android_official_config_v2".replace("/", "") + "/define_config" + "/" + mconfigname;
                            boolean mboolexit = ossClient.objectExists("usbdata", config_file);
                            if (!mboolexit) {
                                mconfigname = server_packagename + "_" + s + "_" + 1080 + "_" + 1920
                                        + AppState.searchText + ".json";
                                config_file = "/android_official_config_v2".replace("/", "") + "/define_config" + "/" + mconfigname;
                                mboolexit = ossClient.objectExists("usbdata", config_file);
                            }
                            if (!mboolexit) {
                                continue;
                            }
                            byte[] cfgbuff = ossClient.downloadObject("usbdata", config_file);
                            if (cfgbuff == null) {
                                defFetched = false;
                                continue;
                            }
                            String mlocal_cfgname = server_packagename + "_" + s + AppState.searchText + ".json";
                            writeFile(cfgbuff, defineConfigPath, mlocal_cfgname);
                        }
                        // 下载服务器端成功
                        if (defFetched) local_GameList_object.put("define_version", server_split[0] + "_0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Saved even when some games failed, since each game's errors are caught inside
                // the loop.
                writeFile(local_object.toString().getBytes(), local_configpath, "gamelist.json");

                if ( AppState.logOpen == 1 ){
                    CommitLog.getInstance().log("下载配置完成");
                    Log.d("DldCfgUtils", "下载配置和输出完成.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("DldCfgUtils", "Exception: msg-> " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("DldCfgUtils", "下载配置Exception = " + e.getMessage());
        }
    }

    /**
     * Resolves both paths canonically and rejects a name that would land outside path, such as
     * "../x", before ConfigFile creates the folder and the file. If opening the stream fails, os
     * is null and the write below throws to the caller.
     */
    private static void writeFile(byte[] data, String path, String name) throws IOException {
        Log.d("DldCfgUtils", "outputfile: localconfigpath-> " + path + ", fileName-> " + name);
        File baseDir = new File(path).getCanonicalFile();
        File target = new File(baseDir, name).getCanonicalFile();
        // Appending the separator keeps a sibling folder such as config2 from passing as inside
        // config.
        if (!target.getPath().startsWith(baseDir.getPath() + File.separator)) {
            throw new IOException("invalid file name: " + name);
        }
        ConfigFile file = new ConfigFile(path, name);
        OutputStream os = file.openOutputStream();
        file.writeBytes(os, data, data.length);
        // Closing flushes the buffered stream; the data is written to the file only after this.
        os.close();
        file.reset();
    }

    /**
     * Returns an empty array rather than null for a file that did not exist, because ConfigFile
     * creates it empty first.
     */
    private static byte[] readFile(String path, String name) throws IOException {
        Log.d("DldCfgUtils", "readfile: localconfigpath-> " + path + ", fileName-> " + name);
        ConfigFile file = new ConfigFile(path, name);
        InputStream is = file.openInputStream();
        byte[] data = file.readAll(is);
        is.close();
        file.reset();
        return data;
    }
}

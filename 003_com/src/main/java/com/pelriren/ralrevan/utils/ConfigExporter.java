package com.pelriren.ralrevan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelriren.geekgamerbluetoothnative.utils.LocalConfigManager;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigManager;

import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;
import app.gameconfig.ConfigFile;
import app.gameconfig.DeviceConstants;
import app.gameconfig.SlotConfig;
import app.gameconfig.LocaleUtils;
import app.gameconfig.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigExporter {

    /**
     * @param btns 按键集合
     * @param context 上下文
     * @param configName 配置名
     * @return 返回保存结果1 则代表没有可用的配置ID 2 表示配置已存在 3 表示成功
     * @throws IOException 写入配置文件异常
     * @throws JSONException 生成配置数据异常
     */
    public static int saveConfig(Set<SlotConfig> btns, Context context, String configName) throws IOException, JSONException {
        String myConfigsDir = DeviceConstants.getFilesPath(context) + "/my_configs";
        String path = myConfigsDir + "/" + AppState.packageRoot + "/" + LocaleUtils.getCountry() + "/" + LocaleUtils.getLanguage();
        File file = new File(path);

        boolean isExit = false;
        String[] items = file.list();
        if (items != null) {
            for (String itemName : items) {
                String name = itemName.split(" ")[0];
                if (TextUtils.equals(name, configName)) {
                    isExit = true;
                    break;
                }
            }
        }
        
        if (isExit) return 2;

        boolean flag = false;
        String rootConfigName = "";
        
        // 查找与当前游戏包名匹配的配置
        LocalConfigManager localConfig = new LocalConfigManager();
        Vector<ConfigEntry> localGames = OfficialConfigManager.loadGameList(context, LocaleUtils.getCountry(), LocaleUtils.getLanguage(), true);
        localGames.addAll(localConfig.loadLocalConfigs(context, true));
        for (ConfigEntry i : localGames) {
            if ((AppState.packageRoot + ".").contains(i.packageName)) {
                rootConfigName = i.packageName;
                flag = true;
                break;
            }
        }
        
        if (!flag) {
            ConfigEntry mapping = new ConfigEntry();
            rootConfigName = AppState.packageRoot;
            mapping.packageName = AppState.packageRoot;
        }

        // 更新配置文件ID
        PrefsHelper mpref = PrefsHelper.getInstance("ini", context);
        String configKey = AppState.packageRoot + "_userconfig";
        String userConfig = mpref.getStringOrDefault(configKey, "");
        userConfig = userConfig.replace("[]", "");
        userConfig = userConfig.trim();
        
        Vector<String> userConfigArray = new Vector<>();
        int num = 0;

        if (!userConfig.equals("")) {
            userConfig = userConfig.replace('[', ' ');
            userConfig = userConfig.replace(']', ' ');
            userConfig = userConfig.trim();
            String[] truename = userConfig.split(",");
            userConfigArray.addAll(Arrays.asList(truename));

            // 重新算ID
            for (String aTruename : truename) {
                int thisID = Integer.parseInt(aTruename.trim());
                if (thisID + 1 < Integer.MAX_VALUE) {
                    if (!userConfig.contains("" + (thisID + 1))) {
                        num = thisID + 1;
                        break;
                    }
                }
                if (thisID - 1 > 0x3FFFFFFF) {
                    if (!userConfig.contains("" + (thisID - 1))) {
                        num = thisID - 1;
                        break;
                    }
                }
            }
        } else {
            num = 0x40000000; // 第一个自定义的
        }

        if (num == 0) return 1;

        userConfigArray.add("" + num);
        mpref.putString2(configKey, userConfigArray.toString());
        AppState.selectedGame = new ConfigEntry();
        AppState.selectedGame.configId = num;
        if (num <= 0x3FFFFFFF) {
            AppState.selectedGame.packageName = rootConfigName;
        } else {
            AppState.selectedGame.packageName = AppState.packageRoot;
        }
        AppState.selectedGame.isUsing = true;
        AppState.selectedGame.configName = configName;

        ConfigFile configFile = new ConfigFile(path, AppState.selectedGame.configName + " " + num + " " + (int) AppState.deviceType);
        AppState.currentTag = path + "/" + AppState.selectedGame.configName + " " + num + " " + (int) AppState.deviceType;
        
        writeConfigFile(btns, configFile);
        configFile.reset();
        
        return 3;
    }

    public static void writeConfigFile(Set<SlotConfig> btns, ConfigFile configFile) throws IOException, JSONException {
        byte[] bytes = toJsonBytes(btns);
        OutputStream os = configFile.openOutputStream();
        configFile.writeBytes(os, bytes, bytes.length);
        os.close();
    }

    public static byte[] toJsonBytes(Set<SlotConfig> ks) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        int dataCount = 0;

        for (SlotConfig btn : ks) {
            dataCount++;
            JSONObject jsonBtn = new JSONObject();
            jsonBtn.put("keyname_icon", btn.keyNameIcon);
            jsonBtn.put("P", btn.P);
            jsonBtn.put("M", btn.M);
            jsonBtn.put("X", btn.X);
            jsonBtn.put("Y", btn.Y);
            jsonBtn.put("R", btn.R);
            jsonBtn.put("D", btn.D);
            jsonBtn.put("pageindex", btn.pageIndex);

            int currentMask = btn.M;
            if (currentMask == 31) {
                JSONArray padObject = new JSONArray();
                for (SlotConfig the3 : btn.childKbtns) {
                    dataCount++;
                    JSONObject p = new JSONObject();
                    p.put("keyname_icon", the3.keyNameIcon);
                    p.put("P", the3.P);
                    p.put("M", the3.M);
                    p.put("X", the3.X);
                    p.put("Y", the3.Y);
                    p.put("R", the3.R);
                    p.put("D", the3.D);
                    p.put("pageindex", the3.pageIndex);
                    padObject.put(p);
                }
                jsonBtn.put("define", padObject);
            } else if (currentMask == 51 || currentMask == 54) {
                JSONArray mouseObject = new JSONArray();
                for (SlotConfig the3 : btn.childKbtns) {
                    dataCount++;
                    JSONObject mouse = new JSONObject();
                    mouse.put("keyname_icon", the3.keyNameIcon);
                    mouse.put("P", the3.P);
                    mouse.put("M", the3.M);
                    mouse.put("X", the3.X);
                    mouse.put("Y", the3.Y);
                    mouse.put("R", the3.R);
                    mouse.put("D", the3.D);
                    mouse.put("pageindex", the3.pageIndex);
                    mouseObject.put(mouse);
                }
                jsonBtn.put("lkmouse", mouseObject);
            }
            jsonArray.put(jsonBtn);
        }
        jsonObject.put("keyarray", jsonArray);
        jsonObject.put("data_count", dataCount);
        return jsonObject.toString().getBytes("utf-8");
    }
}

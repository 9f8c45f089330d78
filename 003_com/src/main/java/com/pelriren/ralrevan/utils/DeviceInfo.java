package com.pelriren.ralrevan.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

public class DeviceInfo {

    private static volatile DeviceInfo instance;
    private static ContentResolver contentResolver;
    private static String manufacturer;

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    manufacturer = Build.MANUFACTURER;
                    Objects.requireNonNull(context);
                    contentResolver = context.getContentResolver();
                    instance = new DeviceInfo();
                }
            }
        }

        return instance;
    }

    public boolean isDevelopmentSettingsEnabled() {
        if (manufacturer.equals("smartisan")) return true;
        if (manufacturer.equals("Smartisan")) return true;
        if (manufacturer.equals("SMARTISAN")) return true;
        return Settings.Secure.getInt(contentResolver, Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
    }

    public boolean isAdbEnabled() {

        if (manufacturer.equals("HUAWEI") || manufacturer.equals("Huawei") || manufacturer.equals("huawei") || manufacturer.equals("HuaWei")) {
            try {
                Process p = Runtime.getRuntime().exec("getprop init.svc.adbd");
                BufferedReader mReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String systemAdbd = mReader.readLine();
                mReader.close();
                p.destroy();
                return systemAdbd.equals("running");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                return Settings.Secure.getInt(contentResolver, Settings.Secure.ADB_ENABLED) > 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public boolean isXiaomiAdbInputEnabled() {
        // 小米、黑鲨需另外检查 persist.security.adbinput
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("XiaoMi") || manufacturer.equals("XIAOMI") || manufacturer.equals("xiaomi")) {
            try {
                Process p = Runtime.getRuntime().exec("getprop persist.security.adbinput");
                BufferedReader mReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String systemAdbd = mReader.readLine();
                mReader.close();
                p.destroy();
                return systemAdbd.equals("1");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        } else if (manufacturer.equals("BlackShark") || manufacturer.equals("BLACKSHARK") || manufacturer.equals("blackshark")) {
            try {
                Process p = Runtime.getRuntime().exec("getprop persist.security.adbinput");
                BufferedReader mReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String systemAdbd = mReader.readLine();
                mReader.close();
                p.destroy();
                return systemAdbd.equals("1");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}

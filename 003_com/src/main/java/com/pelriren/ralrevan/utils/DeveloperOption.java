/*
 * Reports as booleans whether developer options, USB debugging and a vendor-specific secure USB
 * debugging setting are on, reading system settings or running getprop depending on the device
 * manufacturer. A single instance is made on the first getInstance call, which also stores the
 * manufacturer and a ContentResolver in static fields that every check then reads.
 */
package com.pelriren.ralrevan.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

@SuppressLint("StaticFieldLeak")
public class DeveloperOption {

    /**
     * volatile so the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile DeveloperOption instance = null;
    private static ContentResolver contentResolver;
    private static String manufacturer;

    public static DeveloperOption getInstance(Context context) {
        if (instance == null) {
            // Double-checked creation, locked on DeveloperOption.class.
            synchronized (DeveloperOption.class) {
                if (instance == null) {
                    // Set only on the first call; a context passed on later calls is ignored, and
                    // a null context on the first call throws.
                    manufacturer = Build.MANUFACTURER;
                    contentResolver = Objects.requireNonNull(context).getContentResolver();
                    instance = new DeveloperOption();
                }
            }
        }
        return instance;
    }

    /* 开发者选项 */
    public boolean getDeveloperPermission() {
        // These manufacturer spellings are matched case-sensitively and report true without
        // reading the setting.
        if (manufacturer.equals("smartisan") || manufacturer.equals("Smartisan")
                || manufacturer.equals("SMARTISAN"))
            return true;

        // Defaults to 0, meaning disabled, when the setting is absent.
        int pms = Settings.Secure.getInt(contentResolver, Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
        return pms > 0;
    }

    /* USB调试 */
    public boolean getUsbDebugPermission() {
        if (manufacturer.equals("HUAWEI") || manufacturer.equals("Huawei") || manufacturer.equals("huawei") ||
                manufacturer.equals("HuaWei")) {
            Process process = null;
            try {
                // Only the first line of getprop output is compared, so true needs exactly
                // "running"; an IOException gives false.
                process = Runtime.getRuntime().exec("getprop init.svc.adbd");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = bufferedReader.readLine();
                bufferedReader.close();
                process.destroy();
                return line.equals("running");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                // With no default given, this throws when the setting is missing; the exception is
                // caught and the method ends in false.
                int pms = Settings.Secure.getInt(contentResolver, Settings.Secure.ADB_ENABLED);
                return pms > 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /* USB调试安全模式 */
    public boolean getUsbDebugSecurePermission() {
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("XiaoMi") ||
                manufacturer.equals("XIAOMI") || manufacturer.equals("xiaomi")
                || manufacturer.equals("BlackShark") || manufacturer.equals("BLACKSHARK") || manufacturer.equals("blackshark")) {
            Process process = null;
            try {
                // True only when the property's first line is "1"; any other manufacturer, or an
                // IOException, ends in false.
                process = Runtime.getRuntime().exec("getprop persist.security.adbinput");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = bufferedReader.readLine();
                bufferedReader.close();
                process.destroy();
                return line.equals("1");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}

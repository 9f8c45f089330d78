package cn.com.heaton.blelibrary.ble;

import android.util.Log;

/**
 * Stands for the log helper L of the heaton BLE library; Ble.Options.logBleExceptions turns it
 * on and off.
 */
public class L {
    static boolean enabled = true;

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}

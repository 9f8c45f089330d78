package com.jieli.jl_bt_ota.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the JieLi OTA SDK (jl_bt_ota, which no registry serves): the SDK's log switch.
 * Lines go to logcat and, once saving is on, also to jl_ota_log.txt in the app's files folder.
 */
public class JL_Log {
    private static boolean isLog;
    private static File logFile;

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static void setIsSaveLogFile(Context context, boolean save) {
        logFile = save ? new File(context.getFilesDir(), "jl_ota_log.txt") : null;
    }

    public static void d(String tag, String msg) {
        if (!isLog) return;
        Log.d(tag, msg);
        if (logFile != null) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.e(tag, "log file: " + e.getMessage());
            }
        }
    }
}

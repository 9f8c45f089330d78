/*
 * Static wrappers over android.util.Log that write each message at debug, info or error level
 * under one fixed tag, optionally with a throwable's stack trace.
 */
package com.ralrevan.adb;

import android.util.Log;

class AdbLog {
    public static void debug(String message) {
        Log.d("SimpleAdb", message);
    }

    public static void error(String message) {
        Log.e("SimpleAdb", message);
    }

    public static void info(String message) {
        Log.i("SimpleAdb", message);
    }

    public static void error(String message, Throwable exception) {
        Log.e("SimpleAdb", message, exception);
    }
}

package com.galbemex.aiserver.utils;

import app.util.Logger;

/**
 * The server's log, under the names its callers use; it writes through the app's Logger, and
 * "galbemex-log:<n>" turns it on or off.
 */
public class LogUtils {
    public static void LOGD(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void LOGE(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public static void enable() {
        Logger.enable();
    }

    public static void disable() {
        Logger.disable();
    }
}

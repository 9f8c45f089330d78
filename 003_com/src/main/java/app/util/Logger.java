/*
 * Wraps android.util.Log behind one static switch that disable and enable flip for the whole
 * process, and shortens tags to Log's 23-character limit.
 */
package app.util;

import android.util.Log;

public class Logger {
    private static final int level = 0;

    private static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled)
            Log.d(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled)
            Log.w(tag, msg);
    }

    public static void disable() {
        enabled = false;
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    // Android log tags are limited to 23 characters
    public static String truncateTag(String tag) {
        // With level 0, a tag longer than 23 characters is cut to its first 22, so a 30-character
        // tag becomes 22 characters; "FileDownloader", at 14, is kept whole.
        if (tag.length() > 23 - level) {
            return "" + tag.substring(0, 23 - level - 1);
        }
        return "" + tag;
    }
}

/*
 * Wraps one SharedPreferences file behind a single shared instance. Its typed getters fall back to
 * defaults, and its setters write each value synchronously. The first getInstance call fixes the
 * file name: later calls return that same instance whatever name they pass. A null or
 * whitespace-only name becomes "ini".
 */
package app.gameconfig;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    public static PrefsHelper getDefault(Context context) {
        // Once this has run, getInstance("other", ctx) still returns the "ini" file, not "other".
        return getInstance("ini", context);
    }
    private static PrefsHelper instance = null;
    private SharedPreferences prefs = null;
    private PrefsHelper(String name, Context context) {
        // It uses the application context, so the shared instance does not hold on to the caller's
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public static PrefsHelper getInstance(String name, Context context) {
        if (instance == null) {
            if (isBlank(name)) {
                name = "ini";
            }

            instance = new PrefsHelper(name, context);
        }

        return instance;
    }
    /**
     * Returns true for null, for "", and for text made only of whitespace such as "  ".
     */
    private static boolean isBlank(String text) {
        if (null == text) return true;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }
    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }
    public boolean getBooleanOrDefault(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
    public String getString(String key) {
        // A missing key reads as "" rather than null.
        return getStringOrDefault(key, "");
    }
    public String getStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
    /**
     * commit writes to disk before it returns; its success result is ignored here and in every
     * other setter below.
     */
    public void putFloat2(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }
    public void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
    public void putString2(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
    public void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
    public void remove2(String key) {
        prefs.edit().remove(key).commit();
    }
}

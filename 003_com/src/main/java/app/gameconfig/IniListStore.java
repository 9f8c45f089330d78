/*
 * Stores a list of strings as its toString text in the "ini" preferences under a key, and parses
 * that text back into a list.
 */
package app.gameconfig;

import android.content.Context;

public class IniListStore {

    public static StringList<String> loadList(Context c, String key) {
        String v = PrefsHelper.getInstance("ini", c).getString(key);
        StringList<String> strList = new StringList<String>();
        // Brackets are removed and items split on commas, so a stored "[a, b]" gives a and b;
        // empty pieces are skipped, so an empty string gives an empty list.
        String[] s = v.replace("[", "").replace("]", "").trim().split(",");
        for (int i = 0; i < s.length; i++) {
            if (!s[i].equals("")) {
                strList.add(s[i].trim());
            }
        }
        return strList;
    }

    public static void saveList(StringList<? extends Object> list, Context c, String key) {
        PrefsHelper prefs = PrefsHelper.getInstance("ini", c);
        prefs.putString2(key, list.toString());
    }
}

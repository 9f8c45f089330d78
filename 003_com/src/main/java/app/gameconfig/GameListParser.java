/*
 * Turns a JSON game configuration into a flat list of ConfigEntry items, one for each
 * configuration id, and can prune such a list by AppState.packageRoot. parseGameList walks the
 * games_config array and prefers the model-specific id string over the default one. It splits that
 * string on underscores and reads each id's display name from the same game object. A stored
 * boolean preference marks each entry as in use. removeForeignGames edits the given Vector in
 * place.
 */
package app.gameconfig;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListParser {
    // Drops every entry whose package name is not part of the package root.
    public static void removeForeignGames(Vector<ConfigEntry> list) {
        Vector<ConfigEntry> filtered = new Vector<ConfigEntry>();
        for (ConfigEntry entry : list) {
            // This is a substring test, not a prefix test. With packageRoot "a.b.c" the text is
            // "a.b.c.", so a package "a.b" is kept and "x.y" is removed; an empty package name is
            // always kept.
            if (!(AppState.packageRoot + ".").contains(entry.packageName)) {
                filtered.add(entry);
            }
        }

        // Removal waits until the loop has finished, because removing from the Vector during the
        // for-each would throw ConcurrentModificationException; removeAll matches entries by
        // equals.
        list.removeAll(filtered);
        filtered.clear();
    }
    public static Vector<ConfigEntry> parseGameList(Context context, JSONObject json, String modelName, String defaultconfigkey) {
        Log.d("ParserGameList", "parser: modelName-> " + modelName + ", defaultconfigkey-> " + defaultconfigkey);
        Vector<ConfigEntry> configList = new Vector<ConfigEntry>();
        // A null object gives an empty list, not null.
        if (json == null) return configList;
        try {
            JSONArray gameC = json.getJSONArray("games_config");
            for (int i = 0; i < gameC.length(); i++) {
                JSONObject gameObject = gameC.getJSONObject(i);
                String defaultConfig = null;
                String modelConfig = null;
                // A missing key throws JSONException, which is caught here so the value stays null
                // and the game can still use the other key.
                try {
                    defaultConfig = gameObject.getString(defaultconfigkey);
                } catch (JSONException j) {
                    j.printStackTrace();
                }
                try {
                    modelConfig = gameObject.getString(modelName);
                } catch (JSONException j) {
                    j.printStackTrace();
                }
                if (defaultConfig == null && modelConfig == null) {
                    continue;
                }

                String packagename = gameObject.getString("packagename");
                String[] configIds = null;
                // The model string wins whenever it is present, and the default string is used
                // only when the model key is missing. For example, "3_7" yields ids 3 and 7.
                if (modelConfig == null) {
                    configIds = defaultConfig.split("_");
                } else {
                    configIds = modelConfig.split("_");
                }
                for (int k = 0; k < configIds.length; k++) {
                    String configid = configIds[k];
                    ConfigEntry entry = new ConfigEntry();
                    // Each id also serves as a key in the game object, so for "3_7" the names come
                    // from keys "3" and "7". A missing name key throws to the outer catch, which
                    // ends the whole parse and keeps the entries built so far.
                    entry.configName = gameObject.getString(configid);
                    entry.packageName = packagename;
                    // Only JSONException is caught, so a non-numeric id throws
                    // NumberFormatException out of this method.
                    entry.configId = Integer.parseInt(configid);
                    // The preference key is the package name, then "_configid:", then the id, for
                    // example "pkg_configid:3"; a key that is absent reads as false.
                    entry.isUsing = PrefsHelper.getInstance("ini", context).getBoolean(entry.packageName + "_configid:" + entry.configId);
                    configList.add(entry);
                }
            }
        } catch (JSONException j) {
            j.printStackTrace();
        }
        Log.d("ParserGameList", "parser: Game cfg size " + configList.size());
        return configList;
    }
}

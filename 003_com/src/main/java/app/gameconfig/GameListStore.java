/*
 * Loads and saves the game package list through IniListStore, both under the same key
 * "load_game_array".
 */
package app.gameconfig;

import android.content.Context;

public class GameListStore {
    public static StringList<String> loadGameList(Context context) {
        return IniListStore.loadList(context, "load_game_array");
    }

    public static void saveGameList(Context context, StringList<String> stringList) {
        IniListStore.saveList(stringList, context, "load_game_array");
    }
}

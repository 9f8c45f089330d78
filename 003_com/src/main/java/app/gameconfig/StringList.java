package app.gameconfig;

import java.util.Vector;

/**
 * A list of names kept in prefs as its toString text, "[a, b]" (IniListStore).
 */
public class StringList<T> extends Vector<T> {
}

package app.gameconfig;

import java.util.Locale;

/**
 * The device's current language and country, as the config folders name them ("zh", "CN").
 */
public class LocaleUtils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}

/*
 * Holds static tables of device model names and rifle names plus a default bullet label; four name
 * arrays start as null and remain null until other code assigns them.
 */
package app.gameconfig;

public class DeviceModels {
    public static final String[] allModels = new String[]{"ZW-F1X", "ZJ-F1", "ZW-F1", "ZW-RZ2PRO", "ZW-F6", "ZW-F6X", "CH-SMART", "ZW-G5PS", "ZJ-F1pro", "CH-G9PRO", "CH-G20", "ZJ-F1XP", "ZJ-LZ2P"};
    public static final String[] subModels = new String[]{"ZW-F6", "ZW-F6X", "ZW-G5PS", "CH-SMART", "CH-G9PRO", "CH-G20"};
    public static final String[] legacyModels = new String[]{"ZJ-F1", "ZJ-F1XP", "ZJ-F1PRO", "ZJ-LZ2", "ZJ-LZ2P", "ZW-JYVR", "ZW-PZ2PRO", "ZJ-LRP"};
    public static String[] modelNamesA = null;
    public static String[] modelNamesB = null;
    public static String[] modelNamesC = null;
    /**
     * Contains the four-character text "null", not a null reference.
     */
    public static final String[] nullOnly = new String[]{"null"};
    public static String[] modelNamesD = null;
    public static String defaultBulletName = "No Bullet";
    public static final String[] rifleNames = new String[]{"M16A4", "SKS", "Mini14", "Mk47", "SLR", "QBU", "Mk14"};
}

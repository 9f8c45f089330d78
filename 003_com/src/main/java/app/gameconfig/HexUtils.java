/*
 * Formats bytes as unsigned hex values inside brackets, comma separated, with no zero padding;
 * null gives an empty string.
 */
package app.gameconfig;

public  class HexUtils {
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        String result = "[";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns byte -1 into ff, and 10 prints as a, not 0a.
            result += Integer.toHexString(bytes[i] & 0xFF);
            if (i != bytes.length - 1) {
                result += ",";
            }
        }
        result += "]";
        return result;
    }

}

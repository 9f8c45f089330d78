/*
 * Formats byte arrays as bracketed, comma-separated lowercase hex text; a null array yields an
 * empty string rather than an exception.
 */
package com.wellanex.utils;

public class Arrays {
    public static String toHexString(byte[] param) {
        if (param == null) {
            return "";
        }
        String result = "[";
        for (int i = 0; i < param.length; i++) {
            // Masking with 0xFF treats each byte as unsigned, so -1 prints "ff" rather than
            // "ffffffff"; there is no zero padding, so 5 prints "5".
            result += Integer.toHexString(param[i] & 0xFF);
            if (i != param.length - 1) {
                result += ",";
            }
        }
        return result + "]";
    }
}

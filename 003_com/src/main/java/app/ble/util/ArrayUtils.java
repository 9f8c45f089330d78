/*
 * Reports whether any array element equals a value, stopping at the first match.
 */
package app.ble.util;

public class ArrayUtils {

    public static boolean contains(Object[] arr, Object value) {
        boolean result = false;
        for (Object o : arr) {
            if (o.equals(value)) {
                result = true;
                break;
            }
        }
        return result;
    }
}

/*
 * Holds fixed tables of device model name strings and UUID values, plus a helper that returns the
 * absolute path of the app's files directory. The service, write and notify characteristic arrays
 * each hold three entries, while the profile, write and notify service arrays hold three, three
 * and two.
 */
package app.gameconfig;

import android.content.Context;

import java.util.UUID;

public class DeviceConstants {
    /**
     * Model name strings kept in this fixed order; nothing in this class looks them up.
     */
    public static final String[] deviceModels = new String[]{
            "CJ007",
            "ZW",
            "ZN",
            "CH",
            "mingpin",
            "ZJ"
    };

    /**
     * Three entries, the same count as writeCharUuids and notifyCharUuids.
     */
    public static final UUID[] serviceUuids = new UUID[]{
            UUID.fromString("00000000-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00003700-0000-0000-694C-2E7261736543"),
            UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
    };

    public static final UUID[] writeCharUuids = new UUID[]{
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00003701-0000-0000-694C-2E7261736543"),
            UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb"),
    };

    public static final UUID[] notifyCharUuids = new UUID[]{
            UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00003702-0000-0000-694C-2E7261736543"),
            UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"),
    };

    public static final UUID[] profileServiceUuids = new UUID[] {
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00000000-0000-1000-8000-00805f9b34fb")
    };

    public static final UUID[] writeServiceUuids = new UUID[] {
            UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
            UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb")
    };

    /**
     * Holds two entries, one fewer than profileServiceUuids and writeServiceUuids, so index 2 is
     * out of range here.
     */
    public static final UUID[] notifyServiceUuids = new UUID[] {
            UUID.fromString("f000ffc2-0451-4000-b000-000000000000"),
            UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb")
    };

    private static boolean initialized = false;

    /**
     * DldCfgUtils uses this path as the root of every downloaded configuration folder.
     */
    public static String getFilesPath(Context context){
        return context.getFilesDir().getAbsolutePath();
    }
}

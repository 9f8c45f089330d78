package cn.com.heaton.blelibrary.utils;

import app.ble.util.ArrayUtils;
import app.gameconfig.HexUtils;

import java.util.UUID;

/**
 * Stands for Arrays of the heaton BLE library: hex text of a packet, and whether a UUID is in a
 * list (the program's HexUtils and ArrayUtils do the work).
 */
public class Arrays {
    public static String toHexString(byte[] data) {
        return HexUtils.toHex(data);
    }

    public static boolean ArraysContain(UUID[] uuids, UUID uuid) {
        return ArrayUtils.contains(uuids, uuid);
    }
}

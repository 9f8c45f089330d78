package cn.com.heaton.blelibrary.utils;

import app.ble.util.Crc16;

/**
 * Stands for CRC of the heaton BLE library: the CRC-16 of the OTA image blocks, which the
 * program's own app.ble.util.Crc16 computes.
 */
public class CRC {
    public static int calc_crc16(byte[] data, int length) {
        return Crc16.crc16(data, length);
    }
}

/*
 * Computes a CRC-16 over the first len bytes, bit by bit, least significant bit first, starting at
 * 0xFFFF with reflected polynomial 0xA001 and no final XOR.
 */
package app.ble.util;

public class Crc16 {

    public static int crc16(byte[] data, int len) {
        int crc = 65535;
        int[] crc2 = new int[]{0, 40961};

        for (int index = 0; index < len; ++index) {
            byte b = data[index];

            for (int counter = 0; counter < 8; ++counter) {
                crc = crc2[(crc ^ b) & 1] ^ crc >> 1;
                b = (byte) (b >> 1);
            }
        }

        return crc;
    }
}

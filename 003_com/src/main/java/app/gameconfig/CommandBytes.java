/*
 * Holds fixed controller command frames as shared static byte arrays, plus a helper that appends
 * an additive checksum byte to a frame. The references are final but the array contents are not,
 * so writing into any of these arrays changes it for every other user of the constant.
 */
package app.gameconfig;

/**
 * 按键、功能 操作指令
 */
public class CommandBytes {
    public static final byte[] cmdStart = new byte[]{-91, (byte) 5, (byte) -78, (byte) 1, (byte) 93};
    public static final byte[] cmdStop = new byte[]{-91, (byte) 5, (byte) -78, (byte) 0, (byte) 92};
    public static final byte[] cmdEmpty = new byte[]{0};
    public static final byte[] cmdSetId = new byte[]{-91, (byte) 9, (byte) -122, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    public static final byte[] cmdQuery = new byte[]{-91, (byte) 4, (byte) -128, (byte) 41};
    public static final byte[] cmdReadInfo = new byte[]{-91, (byte) 4, (byte) -48, (byte) 121};
    public static final byte[] cmdBind = new byte[]{-91, (byte) 4, (byte) -29, (byte) -116};
    public static final byte[] cmdSetMode = new byte[]{-91, (byte) 5, (byte) -29, (byte) 1, (byte) -114};
    public static final byte[] cmdSetLevel = new byte[]{-91, (byte) 5, (byte) -29, (byte) 2, (byte) -113};
    public static final byte[] cmdSync = new byte[]{-91, (byte) 4, (byte) -31, (byte) -118};
    public static final byte[] cmdConfigRead = new byte[]{-91, (byte) 6, (byte) -31, (byte) 0, (byte) 0};
    public static final byte[] cmdLoad = new byte[]{-91, (byte) 5, (byte) -76, (byte) 1, (byte) 95};
    public static final byte[] cmdPing = new byte[]{-91, (byte) 4, (byte) -73, (byte) 96};
    public static final byte[] cmdAck = new byte[]{-91, (byte) 4, (byte) -74, (byte) 95};
    public static final byte[] cmdSaveA = new byte[]{-91, (byte) 6, (byte) -74, (byte) 0, (byte) 0};
    public static final byte[] cmdSaveB = new byte[]{-91, (byte) 6, (byte) -74, (byte) 0, (byte) 1};
    /**
     * Six zero bytes, since Java zero-fills new arrays.
     */
    public static final byte[] cmdBuffer = new byte[6];
    public static final byte[] cmdReset = new byte[]{-91, (byte) 5, (byte) -73, (byte) 0};
    public static final byte[] cmdPadding = new byte[]{-91, (byte) 20, (byte) -72, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    public static final byte[] cmdRead = new byte[]{-91, (byte) 5, (byte) 5, (byte) 0, (byte) -81};
    public static final byte[] cmdWrite = new byte[]{-91, (byte) 5, (byte) 5, (byte) 3, (byte) -78};
    public static final byte[] cmdVersion = new byte[]{-91, (byte) 20, (byte) 6};
    public static final byte[] cmdSetKey = new byte[]{-91, (byte) 9, (byte) 35, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    /**
     * Zero-length array, unlike cmdEmpty, which holds one zero byte.
     */
    public static final byte[] emptyBytes = new byte[0];
    public static final byte[] cmdGetStatus = new byte[]{-91, (byte) 4, (byte) 11, (byte) -76};
    /**
     * Not final, so unlike most of the others this reference itself can be reassigned at run time.
     */
    public static byte[] cmdCalibrate = new byte[]{-91, (byte) 4, (byte) -120, (byte) 49};
    public static final byte[] cmdSetTimeout = new byte[]{-91, (byte) 4, (byte) -77, (byte) 92};
    public static final byte[] cmdStatusQuery = new byte[]{-91, (byte) 4, (byte) -30, (byte) -117};
    public static final byte[] cmdSetAxis = new byte[]{-91, (byte) 5, (byte) 5, (byte) 4, (byte) -77};
    public static final byte[] cmdSetButton = new byte[]{-91, (byte) 5, (byte) 5, (byte) -124};

    /**
     * Returns a new array one byte longer than the input: the input is copied unchanged, and the
     * low 8 bits of the sum of its unsigned byte values go at the end; an empty input yields the
     * single byte 0.
     */
    public static byte[] appendChecksum(byte[] bytes) {
        byte[] bytes2 = new byte[(bytes.length + 1)];
        System.arraycopy(bytes, 0, bytes2, 0, bytes.length);
        int local = 0;
        for (byte b : bytes) {
            // Masking turns a signed byte into 0..255 before adding, so a byte of -1 adds 255
            // rather than subtracting 1.
            local += b & 255;
        }
        // Only the low byte of the sum is kept: for input {1, 2, -1} the sum is 1 + 2 + 255 = 258,
        // and 258 & 255 = 2, so the result is {1, 2, -1, 2}.
        bytes2[bytes.length] = (byte) (local & 255);
        return bytes2;
    }
}

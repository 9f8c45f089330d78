/*
 * Sends data to a BLE device in numbered, checksummed packets on its own worker thread and reports
 * through MSG_TOTAL, MSG_PROGRESS, MSG_COMPLETE and MSG_ERROR messages to a Handler. send pushes
 * one data block through sendFile and sendFrames. startTransfer first sends a supplement through
 * sendPacket and sendBlocks, which block until wake, start or stop is called, then sends the main
 * data through sendFrames. onResponse sets deviceError when a matching response arrives during
 * sendFrames, and that run then ends with an error message. Complete and error messages carry
 * sessionId, which PacketManager sets and uses to look up this writer.
 */
package app.ble.transfer;

import android.os.Handler;

import app.ble.callback.ResponseCallback;
import app.ble.util.Crc16;
import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleDevice;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PacketWriter implements ResponseCallback {

    private Handler handler;
    /**
     * Sent as obj with complete and error messages; stays 0 until setSessionId is called.
     */
    private int sessionId = 0;
    /**
     * Set by start and cleared by stop, or by runTransfer after reading it; decides whether the
     * main data follows the supplement.
     */
    private boolean paused;
    /**
     * transferring and deviceError are shared between onResponse and the sending loops;
     * deviceError is only set while transferring is true.
     */
    private volatile boolean transferring = false;
    private volatile boolean deviceError = false;
    /**
     * Guarded by this object's monitor: wake, start and stop set it, and sendPacket clears it
     * before each send and waits for it.
     */
    private boolean responded;
    /**
     * One worker thread, so work from send and startTransfer runs one task at a time in submission
     * order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * extraChunks counts the supplement's 16-byte packets and is the progress offset for main
     * data; dataChunks counts whole 16-byte segments of main data.
     */
    int extraChunks = 0;
    int dataChunks = 0;

    public PacketWriter(Handler handler) {
        this.handler = handler;
    }

    private boolean sendBlocks(BleDevice mDevice, Ble mBleConfig, byte[] blocks) {
        boolean sent = true;
        short packetNumber = 0;
        int packetSize = DT;
        // Ceiling division: 40 bytes give 3 packets of 16, 16 and 8 bytes.
        int totalPackets = (blocks.length % packetSize == 0) ?
                (blocks.length / packetSize) : (blocks.length / packetSize + 1);
        int packetCount = totalPackets;

        while (packetNumber < packetCount) {
            int len = (packetCount - packetNumber > 1) ? packetSize : (blocks.length - packetNumber * packetSize);
            // Three fixed header bytes precede the payload; byte 1 holds the length once the
            // checksum is added, e.g. 16 payload bytes make 19 bytes, byte 1 = 20, and 20 bytes
            // are sent.
            byte[] packet = new byte[len + 3];
            packet[0] = -91;
            packet[1] = (byte) (packet.length + 1);
            packet[2] = -120;
            System.arraycopy(blocks, packetNumber * packetSize, packet, 3, packet.length - 3);
            packet = appendChecksum(packet);
            sent = mBleConfig.getBleService().sendData(mDevice.getBleAddress(), packet);
            if (!sent) {
                break;
            }
            // Progress reports the zero-based index of the packet just sent.
            handler.obtainMessage(MSG_PROGRESS, packetNumber, 0).sendToTarget();
            packetNumber++;
        }
        if (sent) {
            // The calibrate command goes out only after every packet was sent.
            sent = mBleConfig.getBleService().sendData(mDevice.getBleAddress(), CommandBytes.cmdCalibrate);
        }
        return sent;
    }

    /**
     * Appends the low 8 bits of the unsigned byte sum, e.g. {1, 2, 0xFF} sums to 258 and gets 0x02
     * appended; the input array is left unchanged.
     */
    public static byte[] appendChecksum(byte[] cmd) {
        byte[] data = new byte[cmd.length + 1];
        System.arraycopy(cmd, 0, data, 0, cmd.length);
        int sum = 0;
        for (byte b : cmd) {
            sum += b & 0xFF;
        }
        data[cmd.length] = (byte) (sum & 0xFF);
        return data;
    }

    /**
     * Both branches give (high & 0xFF) << 8 | (low & 0xFF), an unsigned 16-bit value; e.g. 0x81
     * and 0x02 give 0x8102 = 33026.
     */
    private int readLength(byte highByte, byte lowByte) {
        int length;
        if ((highByte & 0x80) == 0) {
            length = (int) ((highByte << 8) & 0xFFFF);
            length |= lowByte & 0xFF;
        } else {
            length = (highByte & 0x7F) << 8;
            length |= lowByte & 0xFF;
            length |= 0x8000;
        }
        return length;
    }

    /**
     * Sends a fixed opening command, a 12-byte header, then the data in numbered 20-byte frames
     * via writeOtaData, returning false as soon as a write fails.
     */
    private boolean sendFrames(BleDevice mDevice, Ble mBleConfig, byte[] data, int progressOffset) {
        boolean sent = false;

        byte[] nameBytes = new byte[4];
        System.arraycopy(data, 8, nameBytes, 0, nameBytes.length);

        sent = mBleConfig.getBleService().writeOtaData(mDevice.getBleAddress(), new byte[]{1, 81, 2, 12, 12}, true);
        if (!sent) {
            return false;
        }

        byte[] header = new byte[12];
        header[0] = data[4];
        header[1] = data[5];
        header[2] = data[6];
        header[3] = data[7];
        System.arraycopy(nameBytes, 0, header, 4, nameBytes.length);

        // Bytes 6 (low) and 7 (high) give a count of 4-byte words; e.g. 0x10 and 0x00 give 64
        // bytes, so the CRC covers bytes 16 to 63, 48 bytes. copyOfRange pads with zeros if that
        // end lies past the data.
        int length = readLength(data[7], data[6]);
        length *= 4;
        int crc16Result = Crc16.crc16(Arrays.copyOfRange(data, 16, length), length - 16);
        // CRC is stored low byte first; header bytes 10 and 11 stay zero.
        header[8] = (byte) (crc16Result & 0xFF);
        header[9] = (byte) (crc16Result >> 8);

        sent = mBleConfig.getBleService().writeOtaData(mDevice.getBleAddress(), header, true);
        if (!sent) {
            return false;
        }

        short segment = 0;
        byte[] chunk = new byte[16];
        byte[] packet = new byte[20];
        // The frame count equals the total posted by sendFile and startTransfer; e.g. 100 bytes
        // give 6 frames.
        int segmentCount = data.length / 16;
        while (segment < segmentCount) {
            System.arraycopy(data, segment * 16, chunk, 0, 16);
            // Frame layout: 2-byte little-endian segment index, 16 data bytes, then a CRC-16 over
            // those 18 bytes, low byte first.
            packet[0] = (byte) (segment & 0xFF);
            packet[1] = (byte) (segment >> 8);
            System.arraycopy(chunk, 0, packet, 2, 16);
            int crc = Crc16.crc16(packet, 18);
            packet[18] = (byte) (crc & 0xFF);
            packet[19] = (byte) (crc >> 8);
            Arrays.fill(chunk, (byte) 0);

            sent = mBleConfig.getBleService().writeOtaData(mDevice.getBleAddress(), packet, false);
            if (!sent || deviceError) {
                break;
            }
            // The offset lets main-data frames continue the count after the supplement's packets.
            handler.obtainMessage(MSG_PROGRESS, progressOffset + segment, 0).sendToTarget();
            segment++;
        }
        return sent;
    }

    private void sendFile(byte[] data, BleDevice mDevice, Ble mBleConfig) {
        if (data != null) {
            // The total equals the frame count of sendFrames; null data posts complete at once,
            // with no total.
            int packetCount = data.length / 16;
            handler.obtainMessage(MSG_TOTAL, packetCount, 0).sendToTarget();
            // onResponse records device errors only while this is true.
            deviceError = false;
            transferring = true;
            boolean sent = sendFrames(mDevice, mBleConfig, data, 0);
            transferring = false;
            if (!sent || deviceError) {
                handler.obtainMessage(MSG_ERROR, sessionId).sendToTarget();
            } else {
                handler.obtainMessage(MSG_COMPLETE, sessionId).sendToTarget();
            }
        } else {
            handler.obtainMessage(MSG_COMPLETE, sessionId).sendToTarget();
        }
    }

    /**
     * Payload bytes per packet in sendBlocks.
     */
    private static final int DT = 16;
    /**
     * Codes read by the manager's handler; progress and total carry their number in arg1.
     */
    static final int MSG_PROGRESS = 1;
    static final int MSG_TOTAL = 4;
    static final int MSG_COMPLETE = 2;
    static final int MSG_ERROR = 3;

    /**
     * Receives the supplement as data and main data as remainder. The supplement goes through
     * sendPacket; main data follows only if paused is then true: always without a supplement,
     * otherwise only if start released the last wait. After stop this step posts nothing.
     */
    private void runTransfer(byte[] data, BleDevice device, Ble config, int progressOffset, byte[] remainder) {
        boolean sent = true;
        if (data != null) {
            // progressOffset becomes sendPacket's index, which ends up only in the low byte of the
            // set-id command in write mode 1.
            sent = sendPacket(device, config, data, progressOffset);
        } else {
            paused = true;
        }
        if (sent) {
            if (paused) {
                paused = false;
                if (remainder != null) {
                    deviceError = false;
                    transferring = true;
                    // Main-data progress starts at extraChunks, e.g. a 40-byte supplement makes
                    // the first main frame report 3.
                    boolean success = sendFrames(device, config, remainder, extraChunks);
                    if (!success || deviceError) {
                        handler.obtainMessage(MSG_ERROR, sessionId).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_COMPLETE, sessionId).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(MSG_COMPLETE, sessionId).sendToTarget();
                }
            }
        } else {
            handler.obtainMessage(MSG_ERROR, sessionId).sendToTarget();
        }
        // Cleared on every path, including after stop, so later responses no longer count as
        // errors.
        transferring = false;
    }

    /**
     * Sums bytes as unsigned values, e.g. {-1, 2} gives 255 + 2 = 257.
     */
    private int sumBytes(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            int value = b;
            sum += value;
            if (value < 0) {
                sum += 256;
            }
        }
        return sum;
    }

    @Override
    public void onResponse(byte[] value) {
        // Shorter responses are ignored because the check reads index 3.
        if (value.length < 4) {
            return;
        }
        // A matching response marks the transfer failed; the sending loop stops at its next frame.
        if (transferring) {
            if (value[0] == 4 && value[1] == -94 && value[3] == 1) {
                deviceError = true;
            }
        }
    }

    /**
     * Blocks the calling thread: in write mode 1 it sends a header and waits, and after the blocks
     * it waits again. Each wait ends only on wake, stop, start or an interrupt, which is printed
     * and ignored.
     */
    public boolean sendPacket(BleDevice mDevice, Ble mBleConfig, byte[] payload, int index) {
        boolean sent = true;
        if (AppState.writeMode == 1) {
            int totalSum = sumBytes(payload);
            // Bytes 3 to 7 get the index low byte, then the byte sum and the payload length, each
            // high byte first; e.g. sum 0x1234 and 300 bytes give 0x12, 0x34, 0x01, 0x2C. The
            // CommandBytes array is written in place.
            byte[] cmd = CommandBytes.cmdSetId;
            cmd[3] = (byte) index;
            cmd[4] = (byte) (totalSum >> 8);
            cmd[5] = (byte) totalSum;
            cmd[6] = (byte) (payload.length >> 8);
            cmd[7] = (byte) payload.length;
            cmd = CommandBytes.appendChecksum(cmd);
            synchronized (this) {
                // Cleared before sending, so a wake that arrives before the wait below is not
                // lost.
                responded = false;
            }
            sent = mBleConfig.getBleService().sendData(mDevice.getBleAddress(), cmd);
            if (!sent) {
                return false;
            }
            // wait for response
            synchronized (this) {
                try {
                    // The loop rides out spurious wakeups; an interrupt leaves it with responded
                    // still false.
                    while (!responded) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized (this) {
            responded = false;
        }
        // The blocks go out only after the header wait has ended.
        sent = sendBlocks(mDevice, mBleConfig, payload);
        if (sent) {
            synchronized (this) {
                try {
                    while (!responded) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return sent;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Wakes a sendPacket that waits for the device's answer.
     */
    public void wake() {
        synchronized (this) {
            responded = true;
            notify();
        }
    }

    /**
     * Releases a waiting sendPacket and clears paused, so runTransfer skips the main data and
     * posts neither complete nor error.
     */
    public void stop() {
        synchronized (this) {
            paused = false;
            responded = true;
            notify();
        }
    }

    /**
     * Releases a waiting sendPacket and sets paused, so runTransfer goes on with the main data.
     */
    public void start() {
        synchronized (this) {
            paused = true;
            responded = true;
            notify();
        }
    }

    public void send(BleDevice mDevice, Ble mBleConfig, byte[] data) {
        // Returns at once; the result arrives later as complete or error on the handler.
        executor.execute(() -> sendFile(data, mDevice, mBleConfig));
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void prepareProgress(byte[] data) {
        // Ceiling division matching sendBlocks, e.g. 40 bytes post a total of 3.
        int remain = data.length % 16;
        int blocks = data.length / 16;
        if (remain != 0) {
            blocks += 1;
        }
        handler.obtainMessage(MSG_TOTAL, blocks, 0).sendToTarget();
    }

    /**
     * Posts the combined total before queuing the work, e.g. a 40-byte supplement and 100 main
     * bytes give 3 + 6 = 9; totalSize is passed on as runTransfer's progressOffset.
     */
    public void startTransfer(BleDevice mDevice, Ble mBleConfig, byte[] mainData, byte[] supplement, int totalSize) {
        extraChunks = 0;
        dataChunks = 0;
        if (supplement != null) {
            int remain = supplement.length % 16;
            int blocks = supplement.length / 16;
            if (remain != 0) {
                blocks += 1;
            }
            extraChunks = blocks;
        }
        if (mainData != null) {
            dataChunks = mainData.length / 16;
        }

        handler.obtainMessage(MSG_TOTAL, dataChunks + extraChunks, 0).sendToTarget();

        executor.execute(() -> runTransfer(supplement, mDevice, mBleConfig, totalSize, mainData));
    }
}

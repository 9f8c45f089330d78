/*
 * Coordinates PacketWriter instances and relays their messages to one TransferListener.
 * obtainWriter hands out a writer keyed by session id. startTransfer or writeSingle remember the
 * device, Ble instance and data, then pass the work to that writer, and startWriter or startSingle
 * rerun the remembered arguments on a given writer. Writers post to a handler bound to the main
 * looper, so listener callbacks run on the main thread. A completed writer is dropped from the
 * map, while a failed one stays.
 */
package app.ble.transfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import app.ble.callback.TransferListener;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleDevice;

import java.lang.ref.WeakReference;

public class PacketManager {

    private BleDevice device;
    private Ble gattCallback;
    /**
     * Writers keyed by session id; an entry is removed only when its writer posts MSG_COMPLETE.
     */
    private SparseArray<PacketWriter> writers = new SparseArray<>();
    /**
     * Last id handed out; ids start at 1 and only grow, so an id is not reused after its writer is
     * removed.
     */
    private int writerCount = 0;
    private boolean reuseWriters = true;
    private WriteHandler handler = new WriteHandler(this);

    private TransferListener listener;

    private int dataLength;
    private byte[] firstData;
    private byte[] secondData;

    /**
     * Holds the manager weakly, so queued messages do not keep it reachable; once it is collected,
     * every message is dropped.
     */
    private static class WriteHandler extends Handler {

        private WeakReference<PacketManager> mWeakReference;

        public WriteHandler(PacketManager manager) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void dispatchMessage(Message msg) {
            PacketManager manager = mWeakReference.get();
            if (manager == null) {
                return;
            }
            // PacketWriter posts its session id as obj with complete and error.
            Integer token = (Integer) msg.obj;
            PacketWriter writer = null;
            if (token != null) {
                writer = manager.writers.get(token);
            }
            switch (msg.what) {
                case PacketWriter.MSG_PROGRESS:
                    if (manager.listener != null) {
                        manager.listener.onProgress(msg.arg1);
                    }
                    break;
                case PacketWriter.MSG_TOTAL:
                    if (manager.listener != null) {
                        manager.listener.onStart(msg.arg1);
                    }
                    break;
                case PacketWriter.MSG_COMPLETE:
                    // Removing the finished writer lets the next obtainWriter create a fresh one
                    // with the next id.
                    if (writer != null) {
                        manager.writers.remove(writer.getSessionId());
                    }
                    if (manager.listener != null) {
                        manager.listener.onComplete();
                    }
                    break;
                case PacketWriter.MSG_ERROR:
                    // The failed writer stays in the map, so obtainWriter keeps returning it until
                    // it completes.
                    if (manager.listener != null) {
                        manager.listener.onFailure(writer);
                    }
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }

    public PacketWriter obtainWriter() {
        PacketWriter writer;
        // reuseWriters is never changed here, so while any writer is stored the first one is
        // returned; e.g. the first call creates id 1, a second returns that writer, and after it
        // completes the next call creates id 2.
        if (reuseWriters && writers.size() > 0) {
            writer = writers.valueAt(0);
            return writer;
        }
        writerCount++;
        writer = new PacketWriter(handler);
        writer.setSessionId(writerCount);
        writers.put(writerCount, writer);
        return writer;
    }

    public void startWriter(PacketWriter task) {
        // Works only after a startTransfer has stored the device and Ble instance; until then
        // startTransfer returns without doing anything.
        if (task == null) {
            return;
        }
        startTransfer(task, device, gattCallback, firstData, secondData, dataLength);
    }

    public void startSingle(PacketWriter task) {
        // firstData holds whichever was stored last: the data of writeSingle or the first data of
        // startTransfer.
        if (task == null) {
            return;
        }
        writeSingle(task, device, gattCallback, firstData);
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public void startTransfer(PacketWriter packetWriter, BleDevice mDevice, Ble mBleConfig,
                              byte[] firstData, byte[] secondData, int packetLen) {
        if (packetWriter == null || mDevice == null || mBleConfig == null) {
            return;
        }
        // A zero packet length is rejected before anything is stored, so the previous transfer's
        // arguments stay for startWriter.
        if (packetLen == 0) {
            return;
        }
        this.device = mDevice;
        this.gattCallback = mBleConfig;
        dataLength = packetLen;
        this.firstData = firstData;
        this.secondData = secondData;
        packetWriter.startTransfer(mDevice, mBleConfig, firstData, secondData, packetLen);
    }

    /**
     * Runs on the caller's thread and blocks inside sendPacket; unlike startTransfer it checks no
     * arguments and stores none.
     */
    public boolean writeBlocks(PacketWriter packetWriter, BleDevice mDevice, Ble mBleConfig, byte[] data, int packetLen) {
        packetWriter.prepareProgress(data);
        return packetWriter.sendPacket(mDevice, mBleConfig, data, packetLen);
    }

    public void writeSingle(PacketWriter packetWriter, BleDevice mDevice, Ble mBleConfig, byte[] data) {
        if (packetWriter == null || mBleConfig == null) {
            return;
        }
        device = mDevice;
        gattCallback = mBleConfig;
        firstData = data;
        packetWriter.send(mDevice, mBleConfig, data);
    }

}

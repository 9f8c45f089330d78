/*
 * Creates BKBleOtaUpdater instances keyed by an increasing counter, starts plain or two-stage
 * updates on them, and turns their Handler messages into UpdateListener callbacks on the main
 * thread. Each message carries the updater key in obj, and dispatchMessage looks the updater up to
 * supply its device. The last images and MCU version are kept so the retry methods can restart an
 * updater with the same data. mStopUpdate blocks retries and progress callbacks after stopAll
 * until the next start.
 */
package cn.com.heaton.blelibrary.ota;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import cn.com.heaton.blelibrary.Interface.UpdateListener;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleDevice;

import java.lang.ref.WeakReference;

public class BKOtaManager {

    /**
     * Shared by every updater made here, so all their messages arrive on one handler.
     */
    private MessageHandler mHandler = new MessageHandler(this);
    private UpdateListener mUpdateListener;
    private SparseArray<BKBleOtaUpdater> mUpdateList = new SparseArray<>();
    /**
     * Last key handed out; the first updater gets key 1.
     */
    private int mCounter = 0;
    private boolean mSingle = true;
    public static final String TAG = "";
    private boolean mStopUpdate = false;
    /**
     * Last image passed to either start method; retries send this one, not the image of the
     * updater's own earlier run.
     */
    private byte[] mBluetoothBin;
    private byte[] mMcuBin;
    private int mServer_mcuversion;

    /**
     * This is a single instance model, the default value is true
     */
    public void setSingle(boolean single) {
        mSingle = single;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.mUpdateListener = updateListener;
    }

    /**
     * Restarts a plain update on the updater's stored device and manager unless stopAll ran since
     * the last start.
     */
    public void retryUpdate(BKBleOtaUpdater updater) {
        if(mStopUpdate) return;
        if (updater == null) return;

        startOtaUpdate(updater, updater.getBleDevice(), updater.getBleManager(),mBluetoothBin);

    }
    public void retryBKNewOtaUpdate(BKBleOtaUpdater updater) {
        if(mStopUpdate) return;
        if (updater == null) return;
        startBkNewOtaUpdate(updater, updater.getBleDevice(), updater.getBleManager(),mBluetoothBin,mMcuBin,mServer_mcuversion);
    }

    /**
     * In multi mode each call makes a new updater with a fresh key; entries are removed only on
     * OTA_OVER, so failed updaters stay stored.
     */
    public BKBleOtaUpdater getBKBleOtaUpdater() {
        // keys start at 1, so the existing single updater is taken by position
        if(mSingle && mUpdateList.size() > 0)return mUpdateList.valueAt(0);
        mCounter++;
        BKBleOtaUpdater updater = new BKBleOtaUpdater(mHandler);
        updater.setIndex(mCounter);
        mUpdateList.put(mCounter, updater);
        return updater;
    }

    public void startBkNewOta(){

    }

    public void startOtaUpdate(BKBleOtaUpdater updater, BleDevice device, Ble pollingBle,byte[] firmwareImg) {
        if (updater == null) return;
        if (pollingBle == null) return;
        this.mBluetoothBin=firmwareImg;
        // Cleared so an earlier stopAll no longer suppresses progress for this run.
        mStopUpdate = false;
        updater.otaStart(device, pollingBle,mBluetoothBin);
    }


    public void startBkNewOtaUpdate(BKBleOtaUpdater updater, BleDevice device, Ble pollingBle,byte[] bluetoothBin, byte[] mcuBin,int version) {
        if (updater == null) return;
        if (pollingBle == null) return;
        this.mServer_mcuversion=version;
        this.mBluetoothBin=bluetoothBin;
        this.mMcuBin=mcuBin;
        mStopUpdate = false;
        updater.startNewUpdata( device, pollingBle,bluetoothBin,mcuBin,version);
    }

    /**
     * A second call before the next start does nothing; updaters are interrupted but stay in the
     * list.
     */
    public void stopAll() {
        if (mStopUpdate) return;
        mStopUpdate = true;
        if (mUpdateList.size() > 0) {
            for (int i = 0, size = mUpdateList.size(); i < size; i++) {
                int key = mUpdateList.keyAt(i);
                BKBleOtaUpdater updater = mUpdateList.get(key);
                if (updater != null) {
                    updater.otaStop();
                }
            }
        }
    }


    /**
     * Holds the manager weakly so queued messages do not keep it alive, and always runs on the
     * main looper whatever thread posted.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<BKOtaManager> weakReference;

        public MessageHandler(BKOtaManager activity) {
            super(Looper.getMainLooper());
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            BKOtaManager activity = weakReference.get();

            if (activity != null) {
                BKBleOtaUpdater updater = null;
                BleDevice device = null;
                // Senders here put the updater key in obj as an Integer; a null obj leaves both
                // updater and device null.
                Integer integer = (Integer) msg.obj;
                if (integer != null) {
                    updater = activity.mUpdateList.get(integer.intValue());
                    if (updater != null) {
                        device = updater.getBleDevice();
                    }
                }

                switch (msg.what) {
                    case BKBleOtaUpdater.OTA_UPDATING:
                        // Progress is dropped after stopAll.
                        if (activity.mStopUpdate)return;
                        if (activity.mUpdateListener != null) {
                            activity.mUpdateListener.onUpdating(device, msg.arg1);
                        }
                        break;
                    case BKBleOtaUpdater.OTA_OVER:
                        if (updater != null) {
                            // Finished updaters are removed, so later messages with that key find
                            // no updater.
                            activity.mUpdateList.remove(updater.getIndex());
                        }
                        if (activity.mUpdateListener != null) {
                            activity.mUpdateListener.onUpdateComplete(device);
                        }
                        break;
                    case BKBleOtaUpdater.OTA_FAIL:
                        if (activity.mUpdateListener != null) {
                            // The failed updater is passed on so the listener can give it to
                            // retryUpdate or retryBKNewOtaUpdate.
                            activity.mUpdateListener.onUpdateFailed(device, updater);
                        }
                        break;
                    case BKBleOtaUpdater.OTA_BEFORE:
                        if (activity.mUpdateListener != null) {
                            activity.mUpdateListener.onPreUpdate(device, msg.arg1);
                        }
                        break;
                    default:
                        super.dispatchMessage(msg);
                }
            }
        }
    }


}

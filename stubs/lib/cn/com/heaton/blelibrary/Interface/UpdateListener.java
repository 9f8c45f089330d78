package cn.com.heaton.blelibrary.Interface;

import cn.com.heaton.blelibrary.ble.BleDevice;
import cn.com.heaton.blelibrary.ota.BKBleOtaUpdater;

/**
 * Stands for UpdateListener of the heaton BLE library: the stages of a BK OTA update.
 */
public interface UpdateListener {
    void onPreUpdate(BleDevice device, int total);

    void onUpdating(BleDevice device, int progress);

    void onUpdateComplete(BleDevice device);

    void onUpdateFailed(BleDevice device, BKBleOtaUpdater updater);
}

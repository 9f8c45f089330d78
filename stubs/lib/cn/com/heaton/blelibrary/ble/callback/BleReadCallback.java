package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stands for BleReadCallback of the heaton BLE library: a characteristic read succeeded.
 */
public abstract class BleReadCallback {
    public abstract void onReadSuccess(BluetoothGattCharacteristic characteristic);
}

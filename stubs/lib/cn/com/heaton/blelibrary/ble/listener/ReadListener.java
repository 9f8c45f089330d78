package cn.com.heaton.blelibrary.ble.listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stands for the heaton BLE library's read listener: a characteristic was read.
 */
public interface ReadListener {
    void onRead(BluetoothGattCharacteristic characteristic);
}

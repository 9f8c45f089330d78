package cn.com.heaton.blelibrary.ble.listener;

import android.bluetooth.BluetoothGatt;

import cn.com.heaton.blelibrary.ble.BleDevice;

/**
 * Stands for the heaton BLE library's connection listener that BluetoothLeService reports to.
 */
public interface ConnectionListener {
    void onConnected(BleDevice device);

    void onDisconnected(BleDevice device);

    void onMtuChanged(BluetoothGatt gatt, int mtu);
}

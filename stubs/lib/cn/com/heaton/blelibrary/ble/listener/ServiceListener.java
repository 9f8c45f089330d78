package cn.com.heaton.blelibrary.ble.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stands for the heaton BLE library's service listener: the services of a link are set up and
 * its notifications on, and a notified characteristic changed.
 */
public interface ServiceListener {
    void onServicesReady(BluetoothGatt gatt);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}

package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stands for BleNotiftCallback of the heaton BLE library: the notifications of a device are on
 * (onNotifySuccess), and a notified characteristic changed (onChanged).
 */
public abstract class BleNotiftCallback<T> {
    public abstract void onChanged(BluetoothGattCharacteristic characteristic);

    public abstract void onNotifySuccess(BluetoothGatt gatt);
}

package cn.com.heaton.blelibrary.ble.callback;

/**
 * Stands for BleConnCallback of the heaton BLE library: a GATT link to a device came up or went
 * down.
 */
public abstract class BleConnCallback<T> {
    public abstract void onDeviceConnected(T device);

    public abstract void onDeviceDisConnected(T device);
}

package cn.com.heaton.blelibrary.ble.callback;

/**
 * Stands for BleScanCallback of the heaton BLE library: one advertisement seen during a scan,
 * with its raw scan record.
 */
public abstract class BleScanCallback<T> {
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);
}

package cn.com.heaton.blelibrary.ble.listener;

/**
 * Stands for the heaton BLE library's RSSI listener; BluetoothLeService only holds one.
 */
public interface RssiListener {
}

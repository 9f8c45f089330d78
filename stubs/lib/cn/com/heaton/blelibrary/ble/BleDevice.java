package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Stands for BleDevice of the heaton BLE library (cn.com.heaton.blelibrary), which no registry
 * serves: a BluetoothDevice with the library's getters.
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getBleAddress() {
        return device.getAddress();
    }

    public String getBleName() {
        return device.getName();
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }
}

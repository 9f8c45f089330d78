package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Stands for BleFactory of the heaton BLE library: builds a device object of the given class
 * around a BluetoothDevice.
 */
public class BleFactory {
    public static <T extends BleDevice> T create(Class<T> cls, BluetoothDevice device) {
        try {
            return cls.getConstructor(BluetoothDevice.class).newInstance(device);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

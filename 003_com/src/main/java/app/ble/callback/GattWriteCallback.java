/*
 * Single-method callback that receives a GATT connection and characteristic for a write event.
 */
package app.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattWriteCallback {
    /**
     *写
     */
    void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}

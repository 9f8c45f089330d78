/*
 * Callback contract for MTU changes, device connects and disconnects; OtaManager registers its
 * GattEventHandler implementation with the Bluetooth service as the status listener.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public interface GattEventListener {
    void onMtuChanged2(BluetoothGatt gatt, int status);

    void onDeviceDisconnected(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);
}

package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.util.JL_Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JieLi OTA SDK's manager (jl_bt_ota, which no registry serves). The subclass owns
 * the Bluetooth link and feeds its events in (onBtDeviceConnection, onMtuChanged,
 * onReceiveDeviceData); the SDK's device protocol is not here. startOTA sends the firmware bytes of
 * the configuration to the connected device in blocks (sendDataToDevice, on a thread of its own)
 * and reports onStartOTA, the progress over those bytes and onStopOTA (onError when a block does
 * not go out), on the main thread as the SDK does.
 */
public abstract class BluetoothOTAManager {
    private static final String TAG = "BluetoothOTAManager";
    private static final int BLOCK_SIZE = 4096;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BtEventCallback> callbacks = new ArrayList<>();
    private BluetoothOTAConfigure configure;
    private BluetoothDevice connectedDevice;
    private int mtu;

    public BluetoothOTAManager(Context context) {
    }

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract BluetoothDevice getConnectedDevice();

    public abstract void errorEventCallback(BaseError error);

    public void configure(BluetoothOTAConfigure configure) {
        this.configure = configure;
        JL_Log.d(TAG, "configure: " + configure);
    }

    /** Adds the callback; a device that is already connected is reported to it at once. */
    public void registerBluetoothCallback(BtEventCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
        if (connectedDevice != null) callback.onConnection(connectedDevice, 1);
    }

    public void unregisterBluetoothCallback(BtEventCallback callback) {
        callbacks.remove(callback);
    }

    /** status: 0 disconnected, 1 connected. */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        JL_Log.d(TAG, "onBtDeviceConnection: status = " + status);
        connectedDevice = status == 1 ? device : null;
        for (BtEventCallback callback : new ArrayList<>(callbacks)) {
            callback.onConnection(device, status);
        }
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        JL_Log.d(TAG, "onMtuChanged: mtu = " + mtu + ", status = " + status);
        this.mtu = mtu;
    }

    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        JL_Log.d(TAG, "onReceiveDeviceData: " + (data == null ? 0 : data.length) + " bytes, mtu = " + mtu);
    }

    public void startOTA(IUpgradeCallback callback) {
        final byte[] firmware = configure == null ? null : configure.getFirmwareFileData();
        mainHandler.post(() -> {
            if (firmware == null || firmware.length == 0) {
                BaseError error = new BaseError(1, "No firmware data");
                errorEventCallback(error);
                callback.onError(error);
                return;
            }
            callback.onStartOTA();
            new Thread(() -> {
                for (int done = 0; done < firmware.length; ) {
                    int end = Math.min(done + BLOCK_SIZE, firmware.length);
                    if (!sendDataToDevice(getConnectedDevice(), java.util.Arrays.copyOfRange(firmware, done, end))) {
                        mainHandler.post(() -> callback.onError(new BaseError(2, "Send data failed")));
                        return;
                    }
                    done = end;
                    float progress = done * 100f / firmware.length;
                    mainHandler.post(() -> callback.onProgress(1, progress));
                }
                mainHandler.post(callback::onStopOTA);
            }).start();
        });
    }

    /** Drops the connection state and the configuration; registered callbacks stay. */
    public void release() {
        connectedDevice = null;
        configure = null;
        mtu = 0;
    }
}

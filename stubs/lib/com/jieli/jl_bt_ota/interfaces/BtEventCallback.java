package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the JieLi OTA SDK (jl_bt_ota, which no registry serves): the device-event callback,
 * with the one event the app listens to. status: 0 disconnected, 1 connected, 2 failed.
 */
public abstract class BtEventCallback {

    public void onConnection(BluetoothDevice device, int status) {
    }
}

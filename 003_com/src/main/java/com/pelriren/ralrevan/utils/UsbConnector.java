package com.pelriren.ralrevan.utils;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;

/**
 * The events of a USB link to the device.
 */
public interface UsbConnector {

    interface Callback {
        /**
         * The link is open and its read thread runs. accessory is null for a host-mode link
         * (UsbEngine), where device is the attached device.
         */
        void onConnectionEstablished(UsbAccessory accessory, UsbDevice device);

        /**
         * One frame read from the device, as long as its second byte says.
         */
        void onDataReceived(byte[] data);
    }
}

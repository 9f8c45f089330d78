package com.pelriren.ralrevan.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.pelriren.ralrevan.application.Const;

import java.util.Vector;

/**
 * USB device permission: the system answers a request with the broadcast Const.ACTION_USB_PERMISSION,
 * which USBReceiver handles.
 */
public class UsbPermissionHelper {

    private static UsbPermissionHelper instance;

    private PendingIntent permissionIntent;

    public static synchronized UsbPermissionHelper getInstance() {
        if (instance == null) {
            instance = new UsbPermissionHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // The system adds the device and the grant to the intent, so it must stay mutable from S.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(Const.ACTION_USB_PERMISSION), flags);
    }

    public boolean hasPermission(UsbManager usbManager, UsbDevice device) {
        return usbManager.hasPermission(device);
    }

    public void requestPermission(UsbManager usbManager, UsbDevice device, Context context) {
        usbManager.requestPermission(device, permissionIntent);
    }

    public Vector<UsbDevice> getDeviceList(UsbManager usbManager) {
        return new Vector<>(usbManager.getDeviceList().values());
    }
}

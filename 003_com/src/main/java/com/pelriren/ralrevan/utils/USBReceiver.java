/*
 * Reacts to USB broadcasts by product ID. A granted permission reply or an attach event sends the
 * device to handleUsbDevice. A detach of product 8455 clears the dongle flags in AppState and
 * wakes the Bluetooth service. For 8455, attach handling runs on a new thread that waits until the
 * application's USB service and its Bluetooth service exist, then hands the device over. Any other
 * action is logged as an error.
 */
package com.pelriren.ralrevan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelriren.ralrevan.application.RalreVan;

import app.gameconfig.AppState;
import app.util.Logger;

/**
 * Desc USB插入广播
 */


public class USBReceiver extends BroadcastReceiver {

    private final String logTag = "USBReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // Only a granted reply continues, and a missing permission extra counts as denied.
        if (TextUtils.equals("com.android.example.USB_PERMISSION", action))
        {
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            Logger.debug(logTag, "ACTION_USB_PERMISSION. granted = " + granted);
            if (granted)
            {
                Logger.debug(logTag, "ACTION_USB_PERMISSION.");
                handleUsbDevice(usbDevice);
            }
        }
        else if (TextUtils.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED, action))
        {
            Logger.debug(logTag, "ACTION_USB_DEVICE_ATTACHED.");
            handleUsbDevice(usbDevice);
        }
        else if(TextUtils.equals(UsbManager.ACTION_USB_DEVICE_DETACHED, action))
        {
            Logger.debug(logTag, "ACTION_USB_DEVICE_DETACHED: productId-> " + usbDevice.getProductId());
            if(usbDevice.getProductId() == 8455)
            {
                // The flags are cleared before the notify below, so they are already false when a
                // waiting thread wakes.
                AppState.bluetoothDongleActive = AppState.bluetoothDongleConnected = false;

                if (RalreVan.instance.getUsbService().blueToothService != null)
                {
                    // notify() needs the object's monitor, or it throws
                    // IllegalMonitorStateException, and it wakes one thread waiting on the
                    // Bluetooth service.
                    synchronized (RalreVan.instance.getUsbService().blueToothService)
                    {
                        RalreVan.instance.getUsbService().blueToothService.notify();
                    }
                    // The floating view is reached through the Bluetooth service, so it is only
                    // disabled when that service exists.
                    RalreVan.instance.getUsbService().blueToothService.floatViewService.setFloatViewEnabled(false);
                }
            }
        }
        else
            Logger.error(logTag, "DETACHED 设备异常");
    }

    /**
     * 接入USB设备
     */
    private void handleUsbDevice(UsbDevice usbDevice)
    {
        // Product 8200 is only logged, 8455 goes to the Bluetooth service, and every other ID is
        // logged as unrecognised.
        switch (usbDevice.getProductId())
        {
            case 8200:
                Logger.debug(logTag, "ATTACHED id集合包含8200");
                break;

            case 8455:
                // A separate thread keeps onReceive from blocking while the services start. The
                // loops poll every 30 ms and then every 10 ms, with no timeout.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        while(RalreVan.instance.getUsbService() == null)
                            SystemClock.sleep(30);
                        while (RalreVan.instance.getUsbService().blueToothService == null)
                            SystemClock.sleep(10);

                        // The device from the broadcast is passed on once both services are
                        // non-null.
                        RalreVan.instance.getUsbService().blueToothService.onDeviceAttached(usbDevice);
                    }
                }.start();
                Logger.debug(logTag, "ATTACHED id集合包含8455");
                break;

            default:
                Logger.debug(logTag, "ATTACHED id集合不包含本司产品");
                break;
        }
    }


}

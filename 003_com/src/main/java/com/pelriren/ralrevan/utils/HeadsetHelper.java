package com.pelriren.ralrevan.utils;

import android.content.Context;

import com.pelriren.ralrevan.application.RalreVan;

import app.gameconfig.AppState;

/**
 * Headset mode of the key adapter: bit 3 of the device mode byte AppState.columnCount (beside the
 * mouse bit 0, the cast-display bit 2 and the projection bit 4), pushed to the adapter over USB,
 * or else over Bluetooth when that link is up, the way RalreVan pushes the cast-display bit.
 */
public class HeadsetHelper {
    private static final int HEADSET_MODE_BIT = 0b00001000;
    private static HeadsetHelper instance;
    private final RalreVan app;

    private HeadsetHelper(RalreVan app) {
        this.app = app;
    }

    public static synchronized HeadsetHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsetHelper((RalreVan) context.getApplicationContext());
        }
        return instance;
    }

    public void enableHeadsetMode() {
        setHeadsetMode(true);
    }

    public void disableHeadsetMode() {
        setHeadsetMode(false);
    }

    /**
     * Runs on its own thread, so the broadcast's thread is not held on the AppState lock.
     */
    private void setHeadsetMode(boolean on) {
        new Thread() {
            @Override
            public void run() {
                synchronized (AppState.class) {
                    if (on) {
                        AppState.columnCount = HEADSET_MODE_BIT | AppState.columnCount;
                    } else {
                        AppState.columnCount = ~HEADSET_MODE_BIT & AppState.columnCount;
                    }
                    if (AppState.usbConnected || AppState.usbAccessoryConnected) {
                        if (app.getUsbService() != null) {
                            app.getUsbService().sendStatusFrame();
                        }
                    } else if (AppState.bleConnected) {
                        if (app.getBlueToothService() != null) {
                            app.getBlueToothService().sendModeConfig();
                        }
                    }
                }
            }
        }.start();
    }
}

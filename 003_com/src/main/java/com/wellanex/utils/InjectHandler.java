/*
 * Abstract Handler bound to the main looper, so subclasses handle messages on the UI thread; it
 * also declares four int codes, 1 to 4.
 */
package com.wellanex.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class InjectHandler extends Handler {

    public static final int Wisega_IsConnected = 1;
    public static final int Wisega_Process_NoRunning = 2;
    public static final int Please_Connect_DeviceUSB = 3;
    public static final int Activing = 4;

    /**
     * The main looper always exists, so this constructor works from any thread, including threads
     * that have no looper of their own.
     */
    public InjectHandler() {
        super(Looper.getMainLooper());
    }

}

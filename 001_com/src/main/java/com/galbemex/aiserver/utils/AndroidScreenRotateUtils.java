/*
 * Reads the current display rotation from the system window manager service, which it reaches by
 * reflection. A lazily built singleton gets the "window" binder from ServiceManager in its
 * constructor, wraps it as an IWindowManager proxy, and chooses the rotation getter by SDK level.
 * getRotate then invokes that cached Method on the cached proxy. Both static reflective fields are
 * set only in the private constructor, so they are filled at most once.
 */
package com.galbemex.aiserver.utils;

import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;

public class AndroidScreenRotateUtils {

    private static Method getRotation = null;
    private static Object IWindowManager =  null;
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a reference before construction has finished.
     */
    private static volatile AndroidScreenRotateUtils instance;



    public static AndroidScreenRotateUtils getInstance() {
        if (instance == null) {
            synchronized (AndroidScreenRotateUtils.class) {
                if (instance == null) {
                    instance = new AndroidScreenRotateUtils();
                }
            }
        }
        return instance;
    }

    private AndroidScreenRotateUtils() {
        try {
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClazz.getDeclaredMethod("getService", new Class[]{String.class});
            Object ServiceManager = getServiceMethod.invoke(null, new Object[]{"window"});

            Class<?> cStub = Class.forName("android.view.IWindowManager$Stub");
            Method asInterface = cStub.getMethod("asInterface", new Class[]{IBinder.class});
            IWindowManager = asInterface.invoke(null, new Object[]{ServiceManager});

            // Below API 26 the proxy exposes getRotation; from API 26 on, the same value comes
            // from getDefaultDisplayRotation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getRotation = IWindowManager.getClass().getMethod("getRotation");
            } else {
                getRotation = IWindowManager.getClass().getMethod("getDefaultDisplayRotation");
            }
        } catch (Exception e) {
            // Any failure here leaves getRotation null, so each later getRotate call throws inside
            // its own try and returns 0.
            LogUtils.LOGE("wmb", "--shutDown has an exception");
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the reflective call throws, so a failure looks the same as rotation 0.
     */
    public int getRotate() {
        int rotate = 0;
        try {
            rotate = (Integer) getRotation.invoke(IWindowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }
}

/*
 * Reaches the system package service directly through ServiceManager, caching its IPackageManager
 * proxy in a static field, and looks up application info reflectively through the
 * getApplicationInfo overload taking three ints. Any reflective or runtime failure yields null,
 * which callers must handle.
 */
package com.ralrevan.adb;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.os.IBinder;
import android.os.ServiceManager;

class PackageServiceHelper {
    private static IPackageManager cachedPackageManager;

    public static ApplicationInfo getAppInfo(String name, int flags, int user) {
        try {
            // The int flags of the releases that pair through PairServer (before S); the SDK that
            // the app builds on declares only the later long form.
            return (ApplicationInfo) IPackageManager.class.getMethod(
                    "getApplicationInfo",
                    String.class,
                    int.class,
                    int.class).invoke(
                    getPackageManager(),
                    name,
                    flags,
                    user);
        } catch (ReflectiveOperationException | RuntimeException ignore) {
        }
        return null;
    }

    /**
     * Lazy cache without locking: concurrent first calls may each build a proxy, and a null binder
     * leaves the cache null, so the next call asks ServiceManager again.
     */
    public static IPackageManager getPackageManager() {
        if (cachedPackageManager == null) {
            cachedPackageManager = IPackageManager.Stub.asInterface(getServiceBinder("package"));
        }
        return cachedPackageManager;
    }

    private static IBinder getServiceBinder(String name) {
        IBinder binder = ServiceManager.getService(name);
        if (binder == null) {
            AdbLog.error("Could not access " + name + ". Is the system running?");
        }
        return binder;
    }
}

package com.ralrevan.adb;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

class PackageServiceHelper {
    /**
     * Cached without locking. A null binder leaves the cache null, so the next call looks the
     * service up again.
     */
    private static IPackageManager cachedPackageManager;

    /**
     * Returns null if the remote call fails or throws at runtime, including when the package
     * service is unavailable.
     */
    public static ApplicationInfo getAppInfo(String name, int flags, int user) {
        try {
            return getPackageManager().getApplicationInfo(
                    name,
                    flags,
                    user);
        } catch (RemoteException | RuntimeException ignore) {
        }
        return null;
    }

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

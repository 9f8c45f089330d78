package android.os;

import android.view.IWindowManager;

/**
 * Stand-in for the phone's service manager on this machine: the window manager ("window"),
 * whose display rotation is the phone stand-in's setting PHONE_ROTATION (0-3, 0 unless set).
 */
public final class ServiceManager {
    private ServiceManager() {
    }

    public static IBinder getService(String name) {
        return name.equals("window") ? new WindowManager() : null;
    }

    public static class WindowManager extends IWindowManager.Stub {
        @Override
        public int getDefaultDisplayRotation() {
            return Integer.parseInt(System.getenv().getOrDefault("PHONE_ROTATION", "0"));
        }
    }
}

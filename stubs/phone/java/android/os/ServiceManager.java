package android.os;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.view.IWindowManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the phone's service manager on this machine: the window manager ("window"),
 * whose display rotation is the phone stand-in's setting PHONE_ROTATION (0-3, 0 unless set), and
 * the package manager ("package"), which knows the apps that the phone stand-in installed (the
 * lines "package sourceDir nativeLibraryDir" of the file PHONE_DATA/packages).
 */
public final class ServiceManager {
    private ServiceManager() {
    }

    public static IBinder getService(String name) {
        return name.equals("window") ? new WindowManager() : name.equals("package") ? new PackageManager() : null;
    }

    public static class WindowManager extends IWindowManager.Stub {
        @Override
        public int getDefaultDisplayRotation() {
            return Integer.parseInt(System.getenv().getOrDefault("PHONE_ROTATION", "0"));
        }
    }

    public static class PackageManager extends IPackageManager.Stub {
        /** The installed app's ApplicationInfo, else null (no such package). */
        @Override
        public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
            try {
                for (String line : Files.readAllLines(Paths.get(System.getenv("PHONE_DATA"), "packages"))) {
                    String[] app = line.split(" ");
                    if (app[0].equals(packageName)) {
                        ApplicationInfo info = new ApplicationInfo();
                        info.packageName = packageName;
                        info.sourceDir = app[1];
                        info.nativeLibraryDir = app[2];
                        return info;
                    }
                }
            } catch (IOException e) {
                // nothing installed
            }
            return null;
        }
    }
}

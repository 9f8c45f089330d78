package android.content.pm;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone's hidden package manager interface on this machine, as Android 11 has
 * it: the part that the pairing child reaches, an installed app's ApplicationInfo.
 */
public interface IPackageManager extends IInterface {
    ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException;

    abstract class Stub implements IBinder, IPackageManager {
        public static IPackageManager asInterface(IBinder obj) {
            return obj == null ? null : (IPackageManager) obj.queryLocalInterface("android.content.pm.IPackageManager");
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return this;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

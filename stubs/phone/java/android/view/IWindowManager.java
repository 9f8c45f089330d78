package android.view;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the phone's hidden window manager interface on this machine: the part that the
 * shell-side server reaches, the display's rotation.
 */
public interface IWindowManager extends IInterface {
    int getDefaultDisplayRotation();

    abstract class Stub implements IBinder, IWindowManager {
        public static IWindowManager asInterface(IBinder obj) {
            return obj == null ? null : (IWindowManager) obj.queryLocalInterface("android.view.IWindowManager");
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

package android.os;

/**
 * Stand-in for the phone's IBinder on this machine, where the services live in the process: a
 * service's binder hands out its interface.
 */
public interface IBinder {
    IInterface queryLocalInterface(String descriptor);
}

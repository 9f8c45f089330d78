/*
 * Java handle for a native SPAKE2 context from the spake2 library, loaded when the class
 * initializes. The constructor creates the context from the role flag and the password and name
 * bytes, generateMessage and processMessage pass protocol messages through it, and close hands the
 * handle to free. hkdf is a static native helper that needs no context.
 */
package com.ralrevan.adb;

public class Spake2 implements AutoCloseable {
    private final long nativeInstance;

    public Spake2(boolean isClient, String password, String name) {
        // getBytes encodes password and name with the platform default charset.
        nativeInstance = init(isClient, password.getBytes(), name.getBytes());
    }

    @Override
    public void close() {
        // The handle is not cleared here, so any call after close passes the same value back to
        // native code.
        free(nativeInstance);
    }

    public byte[] generateMessage(byte[] psk) {
        return generate(nativeInstance, psk);
    }

    public byte[] processMessage(byte[] msg) {
        return process(nativeInstance, msg);
    }

    private static native long init(boolean isClient, byte[] password, byte[] name);

    private static native byte[] generate(long instance, byte[] psk);

    private static native byte[] process(long instance, byte[] msg);

    private static native void free(long instance);

    static native byte[] hkdf(byte[] admin, byte[] client, byte[] server, int out_len);

    static {
        System.loadLibrary("spake2");
    }
}

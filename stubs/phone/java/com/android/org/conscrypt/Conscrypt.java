package com.android.org.conscrypt;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the phone's platform Conscrypt (its repackaged name) on this machine: the served
 * Conscrypt (org.conscrypt), which is this phone's first security provider
 * (stubs/phone/security.properties).
 */
public final class Conscrypt {
    private Conscrypt() {
    }

    public static byte[] exportKeyingMaterial(SSLSocket socket, String label, byte[] context, int length)
            throws SSLException {
        return org.conscrypt.Conscrypt.exportKeyingMaterial(socket, label, context, length);
    }
}

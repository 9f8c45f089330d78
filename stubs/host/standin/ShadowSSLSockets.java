package standin;

import android.net.ssl.SSLSockets;

import org.conscrypt.Conscrypt;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

/**
 * The phone's android.net.ssl.SSLSockets for Robolectric, whose copy asks for the platform's
 * repackaged Conscrypt sockets: the phone's Conscrypt is here the one that Robolectric installs
 * (org.conscrypt), which makes the app's TLS sockets.
 */
@Implements(value = SSLSockets.class, minSdk = 29)
public class ShadowSSLSockets {
    @Implementation
    protected static boolean isSupportedSocket(SSLSocket socket) {
        return Conscrypt.isConscrypt(socket);
    }

    @Implementation
    protected static byte[] exportKeyingMaterial(SSLSocket socket, String label, byte[] context, int length)
            throws SSLException {
        return Conscrypt.exportKeyingMaterial(socket, label, context, length);
    }
}

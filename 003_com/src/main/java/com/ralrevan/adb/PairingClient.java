/*
 * Pairing client built on PairingSession, supplying TLS keying-material export and HKDF key
 * derivation. pairDevice pairs in this process on Android S and later; on older releases it runs
 * the pairing in a child process through PairClientLauncher and turns that process's
 * status-prefixed output back into a return value or an exception. The class-level lock on
 * pairDevice lets only one pairing run at a time.
 */
package com.ralrevan.adb;

import android.content.Context;
import android.net.ssl.SSLSockets;
import android.os.Build;

import com.android.org.conscrypt.Conscrypt;

import java.io.IOException;
import java.net.ConnectException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

public class PairingClient extends PairingSession {
    public PairingClient(String host, String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        super(host, password);
    }

    public static synchronized String pairDevice(Context context, int port, String host, String processName, String password)
            throws IOException, GeneralSecurityException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new PairingClient(processName, password).pair(port, host);
        }
        // Older releases pair in a separate app_process whose output starts with a six-character status code
        final String result = PairClientLauncher.launch(context, "pair", port, host, processName, password);
        // Output of six characters or fewer, including a bare ERROR0 or the empty text printed
        // when the child finds no app info, has no payload and ends in the generic cannot-pair
        // IOException.
        if (result != null && result.length() > 6) {
            final String data = result.substring(6);
            final int code;
            // The prefixes match what PairingEntry.runPairing prints; for example ERROR1Connection
            // refused gives code 1 and throws ConnectException with Connection refused, while an
            // unknown prefix throws IOException carrying the whole text.
            switch (result.substring(0, 6)) {
                case "ERROR0":
                    code = 0;
                    break;
                case "ERROR1":
                    code = 1;
                    break;
                case "ERROR2":
                    code = 2;
                    break;
                case "ERROR3":
                    code = 3;
                    break;
                default:
                    code = -1;
                    break;
            }
            switch (code) {
                case 0:
                    return data;
                case 1:
                    throw new ConnectException(data);
                case 2:
                    throw new GeneralSecurityException(data);
                case 3:
                    throw new IOException(data);
                default:
                    throw new IOException(result);
            }
        }
        throw new IOException("cannot pair");
    }

    @Override
    public byte[] exportKeyingMaterial(final SSLSocket socket, final String label, final byte[] context, final int length) {
        try {
            // S and later use the public SSLSockets API; earlier releases call the platform's
            // Conscrypt directly.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? SSLSockets.exportKeyingMaterial(
                    socket,
                    label,
                    context,
                    length) : Conscrypt.exportKeyingMaterial(
                    socket,
                    label,
                    context,
                    length);
        } catch (SSLException exception) {
            // The overridden signature declares no checked exceptions, so the SSLException is
            // rethrown unchecked through sneakyThrow; callers still receive the original
            // SSLException, and the throw keyword only satisfies the compiler.
            throw sneakyThrow(exception);
        }
    }

    @Override
    public byte[] deriveKey(final byte[] a, final byte[] b, final byte[] c, final int len) {
        // Delegates to the native HKDF in the spake2 library.
        return Spake2.hkdf(a, b, c, len);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

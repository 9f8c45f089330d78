package com.ralrevan.adb;

import com.wellanex.utils.FinalData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The app's adb key, the RSA key of FinalData, with the self-signed certificate that it shows in
 * TLS. The phone's adb daemon lets it in once it knows the key: after pairing, or once USB
 * debugging was allowed for it.
 */
final class AdbKey {
    /**
     * sha256WithRSAEncryption, 1.2.840.113549.1.1.11
     */
    private static final byte[] SHA256_WITH_RSA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b};
    /**
     * The DigestInfo of SHA-1 up to the digest: adb signs its 20-byte AUTH token as a SHA-1 digest.
     */
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    final PrivateKey privateKey;
    final PublicKey publicKey;

    AdbKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        final BigInteger modulus = new BigInteger(FinalData.mode.replace(":", ""), 16);
        // 65537 is the public exponent that FinalData.pub holds.
        final BigInteger exponent = RSAKeyGenParameterSpec.F4;
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        privateKey = keyFactory.generatePrivate(privateKeySpec(
                modulus,
                exponent,
                new BigInteger(FinalData.exponet.replace(":", ""), 16)));
        publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /**
     * The public key as adb writes it, which ends in "user@host"; the name stands in for the
     * unknown host.
     */
    static String publicKeyText(String name) {
        return FinalData.pub.replace("@unknown", "@" + name);
    }

    /**
     * FinalData holds the modulus and the private exponent only, while TLS wants the whole key
     * (BoringSSL matches the certificate by n and e), so the primes are recovered from n, e and d.
     */
    private static RSAPrivateCrtKeySpec privateKeySpec(BigInteger n, BigInteger e, BigInteger d) {
        final BigInteger k = d.multiply(e).subtract(BigInteger.ONE);
        final int twos = k.getLowestSetBit();
        final BigInteger minusOne = n.subtract(BigInteger.ONE);
        for (BigInteger g = BigInteger.valueOf(2); ; g = g.add(BigInteger.ONE)) {
            // A square root of 1 other than 1 and n - 1 shares a prime with n.
            BigInteger x = g.modPow(k.shiftRight(twos), n);
            for (int i = 0; i < twos && !x.equals(BigInteger.ONE) && !x.equals(minusOne); i++) {
                final BigInteger y = x.multiply(x).mod(n);
                if (y.equals(BigInteger.ONE)) {
                    final BigInteger p = x.subtract(BigInteger.ONE).gcd(n);
                    final BigInteger q = n.divide(p);
                    return new RSAPrivateCrtKeySpec(n, e, d, p, q,
                            d.mod(p.subtract(BigInteger.ONE)),
                            d.mod(q.subtract(BigInteger.ONE)),
                            q.modInverse(p));
                }
                x = y;
            }
        }
    }

    /**
     * TLS 1.3 with the key and its certificate; the daemon's own certificate is taken as it is.
     */
    SSLContext sslContext() throws GeneralSecurityException, IOException {
        final SSLContext sslContext = SSLContext.getInstance("TLSv1.3");
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setKeyEntry("adbkey", privateKey, new char[0], new Certificate[] {createCertificate()});
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, new char[0]);
        sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] {new TrustAllManager()}, null);
        return sslContext;
    }

    /**
     * The answer to the daemon's AUTH token: the token signed as a SHA-1 digest (PKCS #1 v1.5).
     */
    byte[] signToken(byte[] token) throws GeneralSecurityException {
        final Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initSign(privateKey);
        signature.update(SHA1_DIGEST_INFO);
        signature.update(token);
        return signature.sign();
    }

    /**
     * The TLS client certificate: self-signed over the key, with the subject CN=adb. The device
     * accepts any certificate.
     */
    private X509Certificate createCertificate() throws GeneralSecurityException {
        final byte[] algorithm = der(0x30, der(0x06, SHA256_WITH_RSA), der(0x05));
        final byte[] subject = der(0x30, der(0x31, der(0x30,
                der(0x06, new byte[] {0x55, 0x04, 0x03}),
                der(0x0c, "adb".getBytes(StandardCharsets.UTF_8)))));
        final byte[] tbsCertificate = der(0x30,
                der(0xa0, der(0x02, new byte[] {2})),
                der(0x02, new byte[] {1}),
                algorithm,
                subject,
                der(0x30,
                        der(0x17, "200101000000Z".getBytes(StandardCharsets.US_ASCII)),
                        der(0x17, "491231235959Z".getBytes(StandardCharsets.US_ASCII))),
                subject,
                publicKey.getEncoded());
        final Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(tbsCertificate);
        final byte[] certificate = der(0x30, tbsCertificate, algorithm, der(0x03, new byte[] {0}, signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(certificate));
    }

    /**
     * One DER element: the tag, the length, then the parts one after another.
     */
    private static byte[] der(int tag, byte[]... parts) {
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        final int length = content.size();
        final ByteArrayOutputStream element = new ByteArrayOutputStream();
        element.write(tag);
        if (length >= 0x100) {
            element.write(0x82);
            element.write(length >> 8);
        } else if (length >= 0x80) {
            element.write(0x81);
        }
        element.write(length);
        element.write(content.toByteArray(), 0, length);
        return element.toByteArray();
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}

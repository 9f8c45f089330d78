package com.ralrevan.adb;

import com.wellanex.utils.FinalData;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Client side of adb's wireless-debugging pairing: TLS 1.3 with the RSA key of FinalData, SPAKE2
 * on the pairing code plus keying material exported from the TLS session, then the exchange of
 * the peer infos sealed with AES-128-GCM.
 */
public abstract class PairingSession {
    private static final String EXPORTED_KEY_LABEL = "adb-label\0";
    private static final int EXPORTED_KEY_SIZE = 64;
    private static final String CLIENT_NAME = "adb pair client\0";
    private static final String SERVER_NAME = "adb pair server\0";
    private static final byte[] AES_KEY_INFO = "adb pairing_auth aes-128-gcm key".getBytes(StandardCharsets.UTF_8);
    /**
     * Every packet starts with a version byte, a type byte and the payload size as 4 big-endian
     * bytes.
     */
    private static final int PACKET_VERSION = 1;
    private static final int PACKET_SPAKE2_MSG = 0;
    private static final int PACKET_PEER_INFO = 1;
    /**
     * A peer info is a type byte (0 RSA public key, 1 device GUID) and its data padded with zeros.
     */
    private static final int PEER_INFO_SIZE = 8192;
    private static final int PEER_INFO_RSA_PUB_KEY = 0;
    /**
     * sha256WithRSAEncryption, 1.2.840.113549.1.1.11
     */
    private static final byte[] SHA256_WITH_RSA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b};

    private final byte[] password;
    private final byte[] peerInfo = new byte[PEER_INFO_SIZE];
    private final PrivateKey privateKey;
    private final PublicKey publicKey;

    public PairingSession(String name, String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        this.password = password.getBytes(StandardCharsets.UTF_8);
        final BigInteger modulus = new BigInteger(FinalData.mode.replace(":", ""), 16);
        // 65537 is the public exponent that FinalData.pub holds.
        final BigInteger exponent = RSAKeyGenParameterSpec.F4;
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        privateKey = keyFactory.generatePrivate(privateKeySpec(
                modulus,
                exponent,
                new BigInteger(FinalData.exponet.replace(":", ""), 16)));
        publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
        // An adb public key ends in "user@host"; the name stands in for the unknown host.
        final byte[] key = FinalData.pub.replace("@unknown", "@" + name).getBytes(StandardCharsets.UTF_8);
        peerInfo[0] = PEER_INFO_RSA_PUB_KEY;
        System.arraycopy(key, 0, peerInfo, 1, key.length);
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

    public abstract byte[] exportKeyingMaterial(SSLSocket socket, String label, byte[] context, int length);

    public abstract byte[] deriveKey(byte[] secret, byte[] salt, byte[] info, int length);

    /**
     * Pairs with the pairing port and returns the data of the device's peer info (its GUID). A
     * wrong code shows as a peer info that does not decrypt, or as a closed connection.
     */
    public String pair(int port, String host) throws IOException, GeneralSecurityException {
        final SSLContext sslContext = SSLContext.getInstance("TLSv1.3");
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setKeyEntry("adbkey", privateKey, new char[0], new Certificate[] {createCertificate()});
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, new char[0]);
        sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] {new TrustAllManager()}, null);
        try (SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port)) {
            socket.startHandshake();
            // The keying material ties the code to this TLS session.
            final byte[] material = exportKeyingMaterial(socket, EXPORTED_KEY_LABEL, null, EXPORTED_KEY_SIZE);
            final byte[] psk = Arrays.copyOf(password, password.length + material.length);
            System.arraycopy(material, 0, psk, password.length, material.length);
            final DataInputStream input = new DataInputStream(socket.getInputStream());
            final DataOutputStream output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            final byte[] keyMaterial;
            try (Spake2 spake2 = new Spake2(true, CLIENT_NAME, SERVER_NAME)) {
                writePacket(output, PACKET_SPAKE2_MSG, spake2.generateMessage(psk));
                keyMaterial = spake2.processMessage(readPacket(input, PACKET_SPAKE2_MSG));
            }
            if (keyMaterial == null) {
                throw new GeneralSecurityException("cannot process the SPAKE2 message");
            }
            final SecretKeySpec key = new SecretKeySpec(deriveKey(keyMaterial, null, AES_KEY_INFO, 16), "AES");
            writePacket(output, PACKET_PEER_INFO, crypt(Cipher.ENCRYPT_MODE, key, peerInfo));
            final byte[] theirInfo = crypt(Cipher.DECRYPT_MODE, key, readPacket(input, PACKET_PEER_INFO));
            int end = 1;
            while (end < theirInfo.length && theirInfo[end] != 0) {
                end++;
            }
            return new String(theirInfo, 1, end - 1, StandardCharsets.UTF_8);
        }
    }

    /**
     * The nonce counts the messages sealed in one direction, little-endian; each side seals one,
     * so it is zero.
     */
    private static byte[] crypt(int mode, SecretKeySpec key, byte[] data) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, key, new GCMParameterSpec(128, new byte[12]));
        return cipher.doFinal(data);
    }

    private static void writePacket(DataOutputStream output, int type, byte[] payload) throws IOException {
        output.writeByte(PACKET_VERSION);
        output.writeByte(type);
        output.writeInt(payload.length);
        output.write(payload);
        output.flush();
    }

    private static byte[] readPacket(DataInputStream input, int type) throws IOException {
        final int version = input.readUnsignedByte();
        final int packetType = input.readUnsignedByte();
        final int size = input.readInt();
        if (version != PACKET_VERSION || packetType != type || size <= 0 || size > PEER_INFO_SIZE * 2) {
            throw new IOException("unexpected pairing packet");
        }
        final byte[] payload = new byte[size];
        input.readFully(payload);
        return payload;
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

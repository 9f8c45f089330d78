package com.ralrevan.adb;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocket;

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
    private final byte[] password;
    private final byte[] peerInfo = new byte[PEER_INFO_SIZE];
    private final AdbKey adbKey;

    public PairingSession(String name, String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        this.password = password.getBytes(StandardCharsets.UTF_8);
        adbKey = new AdbKey();
        final byte[] key = AdbKey.publicKeyText(name).getBytes(StandardCharsets.UTF_8);
        peerInfo[0] = PEER_INFO_RSA_PUB_KEY;
        System.arraycopy(key, 0, peerInfo, 1, key.length);
    }

    public abstract byte[] exportKeyingMaterial(SSLSocket socket, String label, byte[] context, int length);

    public abstract byte[] deriveKey(byte[] secret, byte[] salt, byte[] info, int length);

    /**
     * Pairs with the pairing port and returns the data of the device's peer info (its GUID). A
     * wrong code gives a GeneralSecurityException: the device closes the connection on a peer info
     * that does not decrypt, and its own does not decrypt here.
     */
    public String pair(int port, String host) throws IOException, GeneralSecurityException {
        try (SSLSocket socket = (SSLSocket) adbKey.sslContext().getSocketFactory().createSocket(host, port)) {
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
            final byte[] theirInfo;
            try {
                theirInfo = crypt(Cipher.DECRYPT_MODE, key, readPacket(input, PACKET_PEER_INFO));
            } catch (EOFException e) {
                throw new GeneralSecurityException("wrong pairing code, or the connection was dropped");
            }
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
}

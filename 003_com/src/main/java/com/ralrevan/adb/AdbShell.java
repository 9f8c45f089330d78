package com.ralrevan.adb;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocket;

/**
 * Runs a command in the shell of the phone's adb daemon over TCP, as adb's host side does: the
 * connect message, then TLS when the daemon asks for it (the wireless-debugging connect port) or
 * the signed AUTH token (a port opened by adb tcpip), both with the app's key, then a shell stream
 * whose output comes back when the daemon closes it.
 */
public class AdbShell {
    private static final int A_CNXN = 0x4e584e43;
    private static final int A_AUTH = 0x48545541;
    private static final int A_STLS = 0x534c5453;
    private static final int A_OPEN = 0x4e45504f;
    private static final int A_OKAY = 0x59414b4f;
    private static final int A_WRTE = 0x45545257;
    private static final int A_CLSE = 0x45534c43;
    private static final int VERSION = 0x01000001;
    private static final int STLS_VERSION = 0x01000000;
    private static final int MAX_DATA = 256 * 1024;
    private static final int AUTH_TOKEN = 1;
    private static final int AUTH_SIGNATURE = 2;
    private static final int LOCAL_ID = 1;

    private InputStream input;
    private OutputStream output;

    /**
     * Throws GeneralSecurityException when the daemon does not let the key in.
     */
    public static String execute(String host, int port, String command) throws IOException, GeneralSecurityException {
        final AdbKey key = new AdbKey();
        try (Socket socket = new Socket(host, port)) {
            final AdbShell shell = new AdbShell();
            shell.use(socket);
            shell.write(A_CNXN, VERSION, MAX_DATA, "host::\0".getBytes(StandardCharsets.UTF_8));
            int[] header = new int[3];
            byte[] data = shell.read(header);
            if (header[0] == A_STLS) {
                shell.write(A_STLS, STLS_VERSION, 0, new byte[0]);
                final SSLSocket tls = (SSLSocket) key.sslContext().getSocketFactory().createSocket(socket, host, port, true);
                tls.startHandshake();
                shell.use(tls);
                data = shell.read(header);
            } else if (header[0] == A_AUTH && header[1] == AUTH_TOKEN) {
                shell.write(A_AUTH, AUTH_SIGNATURE, 0, key.signToken(data));
                data = shell.read(header);
            }
            if (header[0] != A_CNXN) {
                throw new GeneralSecurityException("adb did not accept the key");
            }
            shell.write(A_OPEN, LOCAL_ID, 0, ("shell:" + command + "\0").getBytes(StandardCharsets.UTF_8));
            final ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Each piece of output is acknowledged; the daemon closes the stream when the shell ends.
            for (data = shell.read(header); header[0] != A_CLSE; data = shell.read(header)) {
                if (header[0] == A_WRTE) {
                    result.write(data, 0, data.length);
                    shell.write(A_OKAY, LOCAL_ID, header[1], new byte[0]);
                }
            }
            return result.toString("UTF-8");
        }
    }

    private void use(Socket socket) throws IOException {
        input = socket.getInputStream();
        output = socket.getOutputStream();
    }

    /**
     * A message is six little-endian words (command, two arguments, data length, the sum of the
     * data's bytes, the command inverted), then the data.
     */
    private void write(int command, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        final ByteBuffer message = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        message.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data);
        output.write(message.array());
        output.flush();
    }

    /**
     * Fills the command and the two arguments into header and returns the data.
     */
    private byte[] read(int[] header) throws IOException {
        final DataInputStream in = new DataInputStream(input);
        final byte[] head = new byte[24];
        in.readFully(head);
        final ByteBuffer message = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        header[0] = message.getInt();
        header[1] = message.getInt();
        header[2] = message.getInt();
        final byte[] data = new byte[message.getInt()];
        in.readFully(data);
        return data;
    }
}

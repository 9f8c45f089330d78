package com.ralrevan.adb;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

class PortProbe {
    public static boolean isPortOpen(int port) {
        final InetAddress address;
        try {
            address = InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1});
        } catch (UnknownHostException exception) {
            return false;
        }
        // A completed TCP connect counts as open; the socket is closed right away.
        try (Socket socket = new Socket(address, port)) {
            AdbLog.info("port: " + port + ", connected: " + socket.isConnected());
            return true;
        } catch (IOException exception) {
            AdbLog.info("cannot connect to " + port + "(" + exception.getMessage() + ")");
            return false;
        }
    }
}

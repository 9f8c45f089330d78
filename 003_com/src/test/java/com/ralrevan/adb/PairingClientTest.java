package com.ralrevan.adb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.ServerSocket;

import standin.Phone;

import static org.junit.Assert.assertThrows;

/** Pairing's error path besides a wrong code (ActivatorGuildActivityWirelessTest): a closed port. */
@RunWith(RobolectricTestRunner.class)
public class PairingClientTest {

    @Test
    public void aClosedPortIsAConnectError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertThrows(ConnectException.class, () -> PairingClient.pairDevice(Phone.app(), port, "127.0.0.1",
                Phone.app().getPackageName(), "123456"));
    }
}

package com.pridazo;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import reliable.ReliableUDPClient;
import reliable.ReliableUDPServer;
import reliable.ReliableUDPServerTest;
import reliable.RemoteDevice;

import utils.SingleThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The native ends of the transport (libreliableUdp), with each other and with the Java ends. */
public class EpollServerImplTest {
    static {
        System.loadLibrary("reliableUdp");
    }

    private final BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> atClient = new LinkedBlockingQueue<>();

    @Test
    public void nativeEndsTalkToEachOtherAndToTheJavaEnds() throws Exception {
        int port = ReliableUDPServerTest.freePort();
        EpollServerImpl server = new EpollServerImpl(0, ReliableUDPServerTest.into(atServer));
        ReliableUDPServerTest.start(() -> server.accept(port));
        EpollClientImpl client = new EpollClientImpl(0, ReliableUDPServerTest.into(atClient));
        assertEquals(0, client.connect("127.0.0.1", port));
        assertEquals(0, client.sendData((byte) 2, "file".getBytes()));
        assertEquals("2 file", atServer.poll(5, TimeUnit.SECONDS));
        assertEquals(0, server.sendData((byte) 3, "name".getBytes()));
        assertEquals("3 name", atClient.poll(5, TimeUnit.SECONDS));
        ReliableUDPServerTest.start(() -> client.startHeart(100));
        for (int i = 0; i < 3; i++) {
            assertEquals("1 heart", atServer.poll(5, TimeUnit.SECONDS));
        }

        Thread clientWorker = worker(client);
        client.release();
        // a released end's worker thread stops
        clientWorker.join(60000);
        assertFalse(clientWorker.isAlive());

        // the Java client to the native server, which accepts it in the native client's place
        ReliableUDPServerTest.start(() -> server.accept(port));
        ReliableUDPClient javaClient = new ReliableUDPClient(ReliableUDPServerTest.into(atClient));
        RemoteDevice device = javaClient.connect("127.0.0.1", port);
        javaClient.sendData(device, (byte) 1, "java".getBytes());
        // hearts that the released client sent before it stopped may still be on their way
        String received;
        do {
            received = atServer.poll(5, TimeUnit.SECONDS);
        } while ("1 heart".equals(received));
        assertEquals("1 java", received);

        // the native client to the Java server
        int javaPort = ReliableUDPServerTest.freePort();
        ReliableUDPServer javaServer = new ReliableUDPServer(javaPort, ReliableUDPServerTest.into(atServer));
        ReliableUDPServerTest.start(() -> javaServer.accept(5000));
        EpollClientImpl nativeClient = new EpollClientImpl(0, ReliableUDPServerTest.into(atClient));
        assertEquals(0, nativeClient.connect("127.0.0.1", javaPort));
        assertEquals(0, nativeClient.sendData((byte) 2, "native".getBytes()));
        assertEquals("2 native", atServer.poll(5, TimeUnit.SECONDS));
        javaServer.sendData((byte) 3, "back".getBytes());
        assertEquals("3 back", atClient.poll(5, TimeUnit.SECONDS));

        Thread serverWorker = worker(server);
        server.release();
        serverWorker.join(60000);
        assertFalse(serverWorker.isAlive());
    }

    /** The thread on which an end hands its packets to the receiver. */
    private static Thread worker(Object end) throws Exception {
        Field queue = end.getClass().getDeclaredField("singledataThread");
        queue.setAccessible(true);
        Field thread = SingleThread.class.getDeclaredField("singleThread");
        thread.setAccessible(true);
        return (Thread) thread.get(queue.get(end));
    }
}

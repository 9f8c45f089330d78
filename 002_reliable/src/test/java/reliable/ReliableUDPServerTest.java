package reliable;

import ElsaNex.UDPAcceptTimeOutException;
import Interface.IUdpReceiver;

import org.junit.Test;

import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reliable UDP transport, Java ends. */
public class ReliableUDPServerTest {

    @Test
    public void clientAndServerConnectExchangeTypedDataAndKeepTheHeartbeat() throws Exception {
        int port = freePort();
        BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
        BlockingQueue<String> atClient = new LinkedBlockingQueue<>();
        ReliableUDPServer server = new ReliableUDPServer(port, into(atServer));
        ReliableUDPClient client = new ReliableUDPClient(into(atClient));
        Thread accept = start(() -> server.accept(5000));
        RemoteDevice device = client.connect("127.0.0.1", port);
        accept.join();

        client.sendData(device, (byte) 2, "file".getBytes());
        assertEquals("2 file", atServer.poll(5, TimeUnit.SECONDS));
        server.sendData((byte) 3, "name".getBytes());
        assertEquals("3 name", atClient.poll(5, TimeUnit.SECONDS));

        Thread heart = start(() -> server.startHeart(100));
        for (int i = 0; i < 3; i++) {
            assertEquals("1 heart", atClient.poll(5, TimeUnit.SECONDS));
        }
        assertTrue(heart.isAlive());
    }

    @Test(expected = UDPAcceptTimeOutException.class)
    public void anAcceptWithNoClientTimesOut() throws Exception {
        new ReliableUDPServer(freePort(), into(new LinkedBlockingQueue<>())).accept(300);
    }

    public static IUdpReceiver into(BlockingQueue<String> queue) {
        return (data, packNum, type, count) -> queue.add(type + " " + new String(data));
    }

    public static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public interface Work {
        void run() throws Exception;
    }

    public static Thread start(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}

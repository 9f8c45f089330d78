package reliable;

import LorbeTix.DataPackage;
import LorbeTix.Protocol;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The frame rules that the transport keeps on the wire. */
public class ControlUDPTest {

    @Test
    public void aMessageLongerThanAFrameGoesInFramesThatPass() throws Exception {
        int port = ReliableUDPServerTest.freePort();
        BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
        ReliableUDPServer server = new ReliableUDPServer(port, ReliableUDPServerTest.into(atServer));
        ReliableUDPClient client = new ReliableUDPClient(ReliableUDPServerTest.into(atServer));
        ReliableUDPServerTest.start(() -> server.accept(5000));
        RemoteDevice device = client.connect("127.0.0.1", port);

        client.sendData(device, (byte) 1, "x".repeat(3000).getBytes());
        StringBuilder got = new StringBuilder();
        for (int part : new int[]{1465, 1465, 70}) {
            String frame = atServer.poll(5, TimeUnit.SECONDS);
            assertEquals(2 + part, frame.length());
            got.append(frame.substring(2));
        }
        assertEquals("x".repeat(3000), got.toString());
    }

    @Test
    public void aFrameSentAgainIsAnsweredAgainAndHandedOnOnce() throws Exception {
        int port = ReliableUDPServerTest.freePort();
        BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
        ReliableUDPServer server = new ReliableUDPServer(port, ReliableUDPServerTest.into(atServer));
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        DatagramChannel peer = DatagramChannel.open().bind(null);
        peer.send(ByteBuffer.wrap(control(Protocol.CONNECT)), address);
        server.accept(5000);
        assertEquals(Protocol.CONNECTED, receive(peer));

        byte[] frame = Protocol.CompositeCommunicationArray("cmd".getBytes(), (short) 7, (short) 1, (byte) 1);
        peer.send(ByteBuffer.wrap(frame), address);
        assertEquals("r:7", receive(peer));
        peer.send(ByteBuffer.wrap(frame), address);
        assertEquals("r:7", receive(peer));
        assertEquals("1 cmd", atServer.poll(5, TimeUnit.SECONDS));
        assertNull(atServer.poll(500, TimeUnit.MILLISECONDS));
    }

    private static byte[] control(String text) {
        return Protocol.CompositeCommunicationArray(text.getBytes(), (short) 0, (short) 1,
                Protocol.CommunicationPackageType.COMMUNICATION_PROTOCOL_TYPE);
    }

    private static String receive(DatagramChannel channel) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(2048);
        channel.receive(buffer);
        byte[] frame = new byte[buffer.position()];
        buffer.flip().get(frame);
        DataPackage dataPackage = Protocol.parser(frame);
        return new String(dataPackage.data);
    }
}

package reliable;

import Interface.IUdpReceiver;

import ElsaNex.UDPAcceptTimeOutException;
import ElsaNex.UDPSendException;

import LorbeTix.DataPackage;
import LorbeTix.Protocol;

import utils.Clock;
import utils.DeQue;
import utils.SingleThread;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;

/**
 * Reliable messages over one UDP channel, in LorbeTix.Protocol frames. Control frames (type
 * COMMUNICATION_PROTOCOL_TYPE) carry the handshake text: "connect" asks, "connected" answers,
 * "r:<PackNum>" acknowledges a data frame, and "reject receive" answers a data frame from an
 * address that is not the connected peer. Data frames go one at a time, each resent until its
 * "r:" comes back; PackNum counts the frames sent (8 bits) and Count is the number of frames of
 * the message. Each frame reaches the receiver on its own.
 */
public class ControlUDP {
    /**
     * Longest payload whose frame still gets a checksum (Protocol.addSum).
     */
    private static final int MAX_DATA = 1472 - 7;
    private static final int RETRY = 5;
    /**
     * How long each try waits for its answer, in ms. The waits count Clock.sleep steps rather than
     * read the time.
     */
    private static final long ANSWER_TIME = 200;

    private final DatagramChannel channel;
    private final IUdpReceiver receiver;
    private final SingleThread receiveThread = SingleThread.getInstance();
    private final SingleThread callbackThread = SingleThread.getInstance();
    /**
     * Addresses that asked to connect; accept takes the newest and drops the rest.
     */
    private final DeQue<InetSocketAddress> connectQue = new DeQue<InetSocketAddress>();
    private volatile InetSocketAddress peer;
    private volatile InetSocketAddress connecting;
    private volatile InetSocketAddress rejectedBy;
    private volatile String ackText;
    /**
     * Counts the frames that came from the peer.
     */
    private volatile long receiveCount;
    private volatile int lastPackNum = -1;
    private int sendNum = 0;

    public ControlUDP(DatagramChannel channel, IUdpReceiver receiver) throws IOException {
        this.channel = channel;
        this.receiver = receiver;
        // A client's channel comes unbound: any free port will do for the answers.
        if (!channel.socket().isBound()) {
            channel.socket().bind(null);
        }
        receiveThread.execute(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        });
    }

    /**
     * Forgets the connected peer: its frames are rejected from now on, so it connects again.
     */
    public void disconnect() {
        peer = null;
    }

    public RemoteDevice connect(String ip, int port) throws Exception {
        InetSocketAddress address = new InetSocketAddress(ip, port);
        peer = null;
        connecting = address;
        for (int i = 0; i < RETRY; i++) {
            send(address, Protocol.CONNECT);
            for (long t = 0; t < ANSWER_TIME; t++) {
                if (address.equals(peer)) {
                    return device(address);
                }
                Clock.sleep(1);
            }
        }
        throw new ConnectException("no answer from " + address);
    }

    /**
     * @param timeout ms to wait for a connect request; below 0 waits for ever
     */
    public RemoteDevice accept(int timeout) throws UDPAcceptTimeOutException {
        for (long t = 0; timeout < 0 || t < timeout; t += 10) {
            InetSocketAddress address = null;
            synchronized (connectQue) {
                if (!connectQue.isNull()) {
                    address = connectQue.get();
                    while (!connectQue.isNull()) {
                        connectQue.get();
                    }
                }
            }
            if (address != null) {
                lastPackNum = -1;
                peer = address;
                try {
                    send(address, Protocol.CONNECTED);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return device(address);
            }
            Clock.sleep(10);
        }
        throw new UDPAcceptTimeOutException("no connect request in " + timeout + " ms");
    }

    /**
     * Sends data in frames of at most MAX_DATA bytes, each resent until the peer acknowledges it.
     * Empty data sends nothing, as the protocol has no empty frame.
     */
    public synchronized void sendMsg(RemoteDevice remoteDevice, byte type, byte[] data) throws UDPSendException {
        if (remoteDevice == null) {
            throw new UDPSendException("not connected");
        }
        short count = (short) ((data.length + MAX_DATA - 1) / MAX_DATA);
        for (int i = 0; i < count; i++) {
            int from = i * MAX_DATA;
            byte[] part = Arrays.copyOfRange(data, from, Math.min(data.length, from + MAX_DATA));
            short packNum = (short) (sendNum++ & 0xff);
            sendPack(remoteDevice.RemoteAddress,
                    Protocol.CompositeCommunicationArray(part, packNum, count, type), packNum);
        }
    }

    /**
     * Sends the message every timespace ms for as long as the peer answers; it returns only by
     * the UDPSendException of the first message that goes unanswered.
     */
    public void startHeart(RemoteDevice remoteDevice, byte type, byte[] data, long timespace) throws UDPSendException {
        while (true) {
            sendMsg(remoteDevice, type, data);
            Clock.sleep(timespace);
        }
    }

    /**
     * Waits for as long as the peer is there: after each timeout ms in which nothing came from it,
     * it sends the message, and returns only by the UDPSendException when that goes unanswered.
     */
    public void receive(RemoteDevice remoteDevice, byte type, byte[] data, long timeout) throws UDPSendException {
        while (true) {
            long last = receiveCount;
            Clock.sleep(timeout);
            if (receiveCount == last) {
                sendMsg(remoteDevice, type, data);
            }
        }
    }

    private void sendPack(InetSocketAddress address, byte[] frame, short packNum) throws UDPSendException {
        String ack = Protocol.REVEIVE_NUM + packNum;
        ackText = null;
        rejectedBy = null;
        for (int i = 0; i < RETRY; i++) {
            try {
                channel.send(ByteBuffer.wrap(frame), address);
            } catch (IOException e) {
                throw new UDPSendException(e.getMessage());
            }
            for (long t = 0; t < ANSWER_TIME; t++) {
                if (ack.equals(ackText)) {
                    return;
                }
                if (address.equals(rejectedBy)) {
                    throw new UDPSendException(Protocol.REJECT_RECEIVE);
                }
                Clock.sleep(1);
            }
        }
        throw new UDPSendException("no answer from " + address);
    }

    private void send(InetSocketAddress address, String text) throws IOException {
        byte[] frame = Protocol.CompositeCommunicationArray(text.getBytes(), (short) 0, (short) 1,
                Protocol.CommunicationPackageType.COMMUNICATION_PROTOCOL_TYPE);
        channel.send(ByteBuffer.wrap(frame), address);
    }

    private RemoteDevice device(InetSocketAddress address) {
        RemoteDevice remoteDevice = new RemoteDevice();
        remoteDevice.RemoteAddress = address;
        return remoteDevice;
    }

    private void receiveLoop() {
        ByteBuffer buffer = ByteBuffer.allocate(65536);
        while (true) {
            InetSocketAddress from;
            byte[] frame;
            try {
                buffer.clear();
                from = (InetSocketAddress) channel.receive(buffer);
                buffer.flip();
                frame = new byte[buffer.remaining()];
                buffer.get(frame);
            } catch (IOException e) {
                // The channel is closed.
                e.printStackTrace();
                return;
            }
            final DataPackage dataPackage = Protocol.parser(frame);
            if (dataPackage == null || dataPackage.data == null) {
                continue;
            }
            if (from.equals(peer)) {
                receiveCount++;
            }
            try {
                if (dataPackage.Type == Protocol.CommunicationPackageType.COMMUNICATION_PROTOCOL_TYPE) {
                    String text = new String(dataPackage.data);
                    if (text.equals(Protocol.CONNECT)) {
                        synchronized (connectQue) {
                            connectQue.add(from);
                        }
                    } else if (text.equals(Protocol.CONNECTED)) {
                        if (from.equals(connecting)) {
                            lastPackNum = -1;
                            peer = from;
                        }
                    } else if (text.startsWith(Protocol.REVEIVE_NUM)) {
                        if (from.equals(peer)) {
                            ackText = text;
                        }
                    } else if (text.equals(Protocol.REJECT_RECEIVE)) {
                        rejectedBy = from;
                    }
                } else if (from.equals(peer)) {
                    send(from, Protocol.REVEIVE_NUM + dataPackage.PackNum);
                    // A frame whose answer was lost comes again: answer it, but hand it on once.
                    if (dataPackage.PackNum != lastPackNum) {
                        lastPackNum = dataPackage.PackNum;
                        callbackThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                receiver.receiveSinglePckString(dataPackage.data, dataPackage.PackNum,
                                        dataPackage.Type, dataPackage.Count);
                            }
                        });
                    }
                } else {
                    send(from, Protocol.REJECT_RECEIVE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

package reliable;

import Interface.IUdpReceiver;

import ElsaNex.UDPAcceptTimeOutException;
import ElsaNex.UDPSendException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

public class  ReliableUDPServer {
    /**
     * Encoded with the platform default charset; this ASCII text gives the same five bytes under
     * common charsets.
     */
    private byte[] heartdata="heart".getBytes();
    private ControlUDP controlUDP;
    /**
     * The device that accept returned last; the forms without a RemoteDevice talk to it.
     */
    private RemoteDevice device;

    public ReliableUDPServer(int port, IUdpReceiver iSocketReceiver) {
        try {
            DatagramChannel datagramChannel =DatagramChannel.open();
            // Binds on every local address before ControlUDP uses the channel. Port 0 lets the system
            // pick a free port, and a bind failure surfaces as a RuntimeException.
            datagramChannel.socket().bind(new InetSocketAddress(port));
            controlUDP=new ControlUDP(datagramChannel,iSocketReceiver);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Waits for a connection request
    public RemoteDevice accept(int timeout) throws UDPAcceptTimeOutException{
        device = controlUDP.accept(timeout);
        return device;
    }

    /**
     * Drops the accepted device; it is accepted again when it reconnects.
     */
    public void close() {
        device = null;
        controlUDP.disconnect();
    }

    public void sendData(byte type,byte[] data) throws UDPSendException {
        controlUDP.sendMsg(device,type,data);
    }

    public void startHeart(long timespace) throws UDPSendException {
        controlUDP.startHeart(device, (byte) 1,heartdata,timespace);
    }

    // Returns only by the exception, when the device stops answering: after each timeout ms in
    // which nothing came from it, it sends a heartbeat.
    public void receive(int timeout) throws UDPSendException {
        controlUDP.receive(device, (byte) 1,heartdata,timeout);
    }

    public void sendData(RemoteDevice remoteAddress,byte type,byte[] data) throws UDPSendException {
        controlUDP.sendMsg(remoteAddress,type,data);
    }

    // Starts sending heartbeat packets to the device at the given interval
    public void startHeart(RemoteDevice remoteAddress,long timespace) throws UDPSendException {
        // Heartbeats travel as ordinary messages with type 1 and the fixed payload.
        controlUDP.startHeart(remoteAddress, (byte) 1,heartdata,timespace);
    }

}

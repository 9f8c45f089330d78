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

    public ReliableUDPServer(int port, IUdpReceiver iSocketReceiver) throws IOException {
        DatagramChannel datagramChannel =DatagramChannel.open();
        // Binds on every local address before ControlUDP uses the channel. Port 0 lets the system
        // pick a free port, and a bind failure surfaces as IOException.
        datagramChannel.socket().bind(new InetSocketAddress(port));
        controlUDP=new ControlUDP(datagramChannel,iSocketReceiver);
    }

    // Waits for a connection request
    public RemoteDevice accept(int timeout) throws UDPAcceptTimeOutException{
        return controlUDP.accept(timeout);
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

/*
 * Client side of the reliable UDP link. It opens an unbound DatagramChannel and passes it, with
 * the receiver, to one ControlUDP, which does all connecting, sending and heartbeating.
 */
package reliable;

import Interface.IUdpReceiver;

import ElsaNex.UDPSendException;

import java.io.IOException;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;

public class ReliableUDPClient {
    private byte[] heartdata="heart".getBytes();
    private ControlUDP controlUDP;
    public ReliableUDPClient(IUdpReceiver iSocketReceiver) throws SocketException {
        try {
            controlUDP=new ControlUDP(DatagramChannel.open(),iSocketReceiver);
        } catch (IOException e) {
            // If opening fails, the trace is printed and controlUDP stays null.
            e.printStackTrace();
        }
    }

    public RemoteDevice connect(String ip,int port) throws Exception {
      return controlUDP.connect(ip,port);
    }

    public void sendData(RemoteDevice remoteAddress,byte type,byte[] data) throws UDPSendException {
        controlUDP.sendMsg(remoteAddress,type,data);
    }

    // Starts sending heartbeat packets to the device at the given interval
    public void startHeart(RemoteDevice remoteAddress,long timespace) throws UDPSendException {
        // Heartbeats go out as type byte 1, carrying the "heart" bytes as payload.
        controlUDP.startHeart(remoteAddress, (byte) 1,heartdata,timespace);
    }
}

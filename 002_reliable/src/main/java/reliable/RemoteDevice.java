/*
 * Carries a peer's socket address so that ControlUDP calls can target it.
 */
package reliable;

import java.net.InetSocketAddress;

public class RemoteDevice {
    /**
     * Remote machine address
     */
    public InetSocketAddress RemoteAddress;
}

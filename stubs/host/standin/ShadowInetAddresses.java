package standin;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's android.net.InetAddresses for Robolectric, whose libcore-less copy calls every host
 * name numeric (the OSS SDK then takes its https endpoints for IP addresses): a numeric address is
 * a dotted IPv4 quad or an IPv6 literal.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
    }
}

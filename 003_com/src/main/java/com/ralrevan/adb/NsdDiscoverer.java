/*
 * Finds DNS-SD services of one type through NsdManager, resolves each newly found one, and reports
 * a service to the callback only when its resolved host is one of this device's own interface
 * addresses. The reported port is the resolved one if a loopback connect to it succeeds, else -1.
 * The discovering flag, written only under this object's monitor, allows one discovery at a time;
 * listener callbacks clear it only if they come from the current listener, which stopDiscovery
 * replaces. foundServices holds services whose resolve is pending, so a repeated find does not
 * start a second resolve.
 */
package com.ralrevan.adb;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.ArraySet;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Set;

public class NsdDiscoverer {
    /**
     * Keeps the service info it was created for, so handleResolved removes that exact object from
     * foundServices whatever object the callback itself passes.
     */
    static class ResolveListener implements NsdManager.ResolveListener {
        private final NsdDiscoverer owner;
        private final NsdServiceInfo serviceInfo;

        public ResolveListener(NsdDiscoverer owner, NsdServiceInfo serviceInfo) {
            this.owner = owner;
            this.serviceInfo = serviceInfo;
        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            AdbLog.info("onResolveFailed, serviceInfo: " + serviceInfo + ", errorCode: " + errorCode);
            // A failed resolve still clears the pending entry, passing a null result so no
            // callback fires; the service can be resolved again when it is next found.
            owner.handleResolved(this.serviceInfo, null);
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            AdbLog.info("onServiceResolved, serviceInfo: " + serviceInfo);
            owner.handleResolved(this.serviceInfo, serviceInfo);
        }
    }

    static class DiscoveryListener implements NsdManager.DiscoveryListener {
        private final NsdDiscoverer owner;

        public DiscoveryListener(NsdDiscoverer owner) {
            this.owner = owner;
        }

        /**
         * Locks the same monitor that startDiscovery and stopDiscovery hold; the identity check
         * ignores late callbacks from a listener that stopDiscovery has already swapped out.
         */
        private void markStopped() {
            synchronized (owner) {
                if (owner.discoveryListener == this) {
                    owner.markDiscoveryStopped();
                }
            }
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            AdbLog.info("onDiscoveryStarted, serviceType: " + serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            AdbLog.info("onDiscoveryStopped, serviceType: " + serviceType);
            // A stop or failure callback of the current listener clears the flag so startDiscovery
            // can start again.
            markStopped();
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            AdbLog.info("onServiceFound, serviceInfo: " + serviceInfo);
            owner.resolveFound(serviceInfo);
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            // Lost services are only logged; nothing is removed from foundServices and the
            // callback is not told.
            AdbLog.info("onServiceLost, serviceInfo: " + serviceInfo);
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            AdbLog.info("onStartDiscoveryFailed, serviceType: " + serviceType + ", errorCode: " + errorCode);
            markStopped();
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            AdbLog.info("onStopDiscoveryFailed, serviceType: " + serviceType + ", errorCode: " + errorCode);
            markStopped();
        }
    }

    public interface ServiceCallback {
        void onAdbPortFound(String serviceType, int adbPort);
    }

    private final ServiceCallback callback;
    private final String serviceType;
    private DiscoveryListener discoveryListener;
    /**
     * Services with a resolve in flight; add returns false for an element already held, which is
     * what suppresses a duplicate resolve.
     */
    private final Set<NsdServiceInfo> foundServices = new ArraySet<>();
    private final NsdManager nsdManager;
    /**
     * Every write happens under this object's lock; volatile makes the latest value visible to any
     * reader.
     */
    private volatile boolean discovering;

    public NsdDiscoverer(Context context, String serviceType, ServiceCallback callback) {
        this.serviceType = serviceType;
        this.callback = callback;
        this.nsdManager = context.getSystemService(NsdManager.class);
        this.discoveryListener = new DiscoveryListener(this);
    }

    private boolean isLocalAddress(InetAddress address) {
        if (address == null) {
            return false;
        }
        final Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException | RuntimeException e) {
            return false;
        }
        String target = address.getHostAddress();
        while (interfaces.hasMoreElements()) {
            final Enumeration<InetAddress> interfaceAddresses = interfaces.nextElement().getInetAddresses();
            while (interfaceAddresses.hasMoreElements()) {
                if (Objects.equals(interfaceAddresses.nextElement().getHostAddress(), target)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A second call while discovery runs does nothing; the flag is set before the request so a
     * later failure callback from the listener can clear it.
     */
    public synchronized void startDiscovery() {
        if (!discovering) {
            discovering = true;
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        }
    }

    /**
     * Only the first find of a service starts a resolve; the entry stays in foundServices until
     * handleResolved removes it.
     */
    protected void resolveFound(NsdServiceInfo serviceInfo) {
        if (foundServices.add(serviceInfo)) {
            nsdManager.resolveService(serviceInfo, new ResolveListener(this, serviceInfo));
        }
    }

    protected void handleResolved(NsdServiceInfo registered, NsdServiceInfo result) {
        foundServices.remove(registered);
        if (result != null && isLocalAddress(result.getHost()) && callback != null) {
            if (PortProbe.isPortOpen(result.getPort())) {
                callback.onAdbPortFound(serviceType, result.getPort());
            } else {
                callback.onAdbPortFound(serviceType, -1);
            }
        }
    }

    protected synchronized void markDiscoveryStopped() {
        discovering = false;
    }

    /**
     * The flag is cleared before the stop request and a fresh listener is taken afterwards, so a
     * late callback of the stopped listener leaves the flag alone.
     */
    public synchronized void stopDiscovery() {
        if (discovering) {
            discovering = false;
            nsdManager.stopServiceDiscovery(discoveryListener);
            discoveryListener = new DiscoveryListener(this);
        }
    }
}

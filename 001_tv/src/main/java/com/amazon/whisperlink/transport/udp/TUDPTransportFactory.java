package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A factory for {@link TUdpReader} and {@link TUdpWriter}. Its communication channel
 * identifier is 'udp'. It doesn't have server support and so
 * returns null for server based methods
 */
public class TUDPTransportFactory implements TExternalCommunicationChannelFactory {

    /**
     * Marks a missing port; parseRoute stores it as the secure port, and it is compared with the
     * reader's local port.
     */
    public static final int INVALID_PORT = -1;
    private static final String TAG = "TUDPTransportFactory";

    @Override
    public boolean isDiscoverable() {
        return false;
    }

    @Override
    public String getCommunicationChannelId() {
        return "udp";
    }

    @Override
    public void start() {
        Log.debug(TAG, "UDP Transport factory started");
    }

    @Override
    public void stop() {
        Log.debug(TAG, "UDP Transport factory stopped");
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        // Declares data-channel support without reliability; compareTo orders factories by these
        // features.
        TransportFeatures transportFeatures = new TransportFeatures()
                .setDataChannelSupport(true).setDataChannelReliabilitySupport(false);
        return transportFeatures;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory o) {
        return getTransportFeatures().compareTo(o.getTransportFeatures());
    }

    @Override
    public TServerTransport getSecureServerTransport() throws TTransportException {
        return null;
    }

    @Override
    public TServerTransport getServerTransport() throws TTransportException {
        return null;
    }

    @Override
    public TTransport getTransport(TransportOptions transportOptions) throws TTransportException {

        TUdpBase udpTransport = null;
        // A null options object and a null conn info both lead to a receiving reader with no
        // remote address.
        Route route = transportOptions == null ? null : transportOptions.getConnInfo();
        if (route == null) {
            return new TUdpReader();
        }
        String ipV4 = route.ipv4;
        String ipV6 = route.ipv6;

        // A route with neither address gives null, not an exception.
        if (StringUtil.isEmpty(ipV4) && StringUtil.isEmpty(ipV6)) {
            return null;
        } else {
            // IPv4 wins when both are set; for example, a route with both addresses yields a
            // writer to the IPv4 address.
            if (!StringUtil.isEmpty(ipV4)) {
                // The unsecure port is used even through getSecureTransport, since that method
                // delegates here.
                udpTransport = new TUdpWriter(ipV4, route.getUnsecurePort());
            } else if (!StringUtil.isEmpty(ipV6)) {
                udpTransport = new TUdpWriter(ipV6, route.getUnsecurePort());
            }
        }

        return udpTransport;
    }

    @Override
    public TTransport getSecureTransport(TransportOptions transportOptions)
            throws TTransportException {
        // There is no secure UDP path; this is the same writer or reader as the plain call.
        return getTransport(transportOptions);
    }

    @Override
    public void updateTransport(TTransport transport, TransportOptions transportOptions) {
        // Do nothing
    }

    @Override
    public Route getLocalConnInfo() throws TTransportException {
        // Do nothing
        return null;
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot) {
        // Do nothing for now
    }

    @Override
    public boolean isChannelReady() {
        // This always reports the channel as not ready.
        return false;
    }

    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }

    @Override
    public String getConnectionMetadata(Route route) {
        return null;
    }

    @Override
    public Route getRouteFromConnectionMetadata(String connectionMetadata, TTransport transport) {
        return null;
    }

    @Override
    public Route parseRoute(String connInfo) throws TTransportException {
        // A null or empty string skips parsing and returns null below.
        if (!StringUtil.isEmpty(connInfo)) {
            // URI.create throws an unchecked IllegalArgumentException for a malformed string, not
            // a TTransportException.
            URI connectionURI = URI.create(connInfo);
            if (getCommunicationChannelId().equals(connectionURI.getScheme())) {
                String remoteDeviceUUID = connectionURI.getHost();
                Device device = WhisperLinkUtil.getDevice(remoteDeviceUUID);
                // The device's "inet" route supplies the addresses; an unknown device or one
                // without that route fails here.
                if (device == null || device.getRoutes() == null
                        || !device.getRoutes().containsKey("inet")) {
                    throw new TTransportException("Device :" + remoteDeviceUUID + " is not reacheable");
                }
                Route route = device.getRoutes().get("inet");
                Route channelRoute = new Route(route);
                // URI.getPort returns -1 when the string has no port, which equals INVALID_PORT.
                channelRoute.setUnsecurePort(connectionURI.getPort());
                channelRoute.setSecurePort(INVALID_PORT);
                return channelRoute;
            } else {
                throw new TTransportException("Communication channel id :"
                        + connectionURI.getScheme() + " is not supported by " + this);
            }

        }
        return null;
    }

    @Override
    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        // Only a reader owns a bound local port to publish; the instanceof test alone would
        // already reject null.
        if (transport == null || !(transport instanceof TUdpReader)) {
            throw new TTransportException(
                    "Unsupported class as param");
        }
        try {
            // DatagramSocket.getLocalPort returns -1 once the socket is closed, which the check
            // below catches, and 0 if it is unbound.
            int port = ((TUdpReader) transport).getPort();
            if (port == INVALID_PORT) {
                throw new TTransportException("Transport doesn't contain a valid port");
            }
            URI connectionURI = new URI(getCommunicationChannelId(), null,
                    WhisperLinkUtil.getLocalDeviceUUID(), port, null, null, null);
            return connectionURI.toString();
        } catch (URISyntaxException e) {
            throw new TTransportException("Could not create a String connection info", e);
        }
    }

    @Override
    public String getServerTransportConnInfo(TServerTransport tServerTransport, boolean isSecure)
            throws TTransportException {
        // An unchecked exception is thrown here, not a TTransportException.
        throw new UnsupportedOperationException("Operation not yet implemented");
    }
}

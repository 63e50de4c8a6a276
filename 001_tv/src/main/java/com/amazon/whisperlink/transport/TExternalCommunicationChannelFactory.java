/*
 * Covers both sides of a channel between devices: plain and secure server transports that accept
 * connections, client transports built from TransportOptions, and the route conversions used when
 * advertising and connecting. Network events and readiness checks let callers tell whether the
 * channel can be used now, including while the device sleeps.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Factory of a channel to other devices (TCP/IP, UDP, Bluetooth...): it serves this device's
 * server transports, opens transports to a Route and converts routes to and from the text form
 * that is advertised.
 */
public interface TExternalCommunicationChannelFactory extends TCommunicationChannelFactory {

    TServerTransport getServerTransport() throws TTransportException;

    TServerTransport getSecureServerTransport() throws TTransportException;

    TTransport getTransport(TransportOptions options) throws TTransportException;

    TTransport getSecureTransport(TransportOptions options) throws TTransportException;

    /** Applies new options (timeouts) to a transport made by this factory. */
    void updateTransport(TTransport transport, TransportOptions options);

    /** This device's route over the channel. */
    Route getLocalConnInfo() throws TTransportException;

    void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot);

    boolean isChannelReady();

    boolean isAvailableOnSleep();

    /** Text form of a route, as advertised; null when the route holds nothing for the channel. */
    String getConnectionMetadata(Route route);

    /**
     * Inverse of getConnectionMetadata; the transport the metadata came with is passed in as well.
     */
    Route getRouteFromConnectionMetadata(String connectionMetadata, TTransport transport);

    Route parseRoute(String connInfo) throws TTransportException;

    String getLocalTransportConnInfo(TTransport transport) throws TTransportException;

    /**
     * secure selects whether the connection info describes the secure or the plain server
     * transport.
     */
    String getServerTransportConnInfo(TServerTransport serverTransport, boolean secure)
            throws TTransportException;
}

/*
 * Wraps a ConnectionV2 built from a discovered ServiceEndpointImpl and converts string option maps
 * into ConnectionOptions for it. The constructor derives a minimal Device, a service Description
 * and the discovered channel ids from the endpoint. connect parses the options, opens the
 * connection with or without an explicit timeout, and returns the client. It swaps in the
 * data-channel client when one is requested and gives the connection to clients that accept it.
 * connect and close both lock this object, so they never overlap.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.thrift.ClientFactory;
import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import org.apache.thrift.TException;

import java.util.List;
import java.util.Map;

public class EndpointConnection<T> {
    /**
     * Defaults for missing or empty options: connect 0, idle 60000 ms, read 15000 ms;
     * getConnectionOptions writes the same numbers as literals.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 0;
    static final int DEFAULT_IDLE_TIMEOUT = 60000;
    static final int DEFAULT_READ_TIMEOUT = 15000;
    private static final String TAG = "EndpointConnection";
    private ConnectionV2<T> connection;

    public EndpointConnection(ServiceEndpoint endpoint, Class<T> clazz) {
        // Only ServiceEndpointImpl exposes the uuid, description fields and extended info needed
        // here; any other ServiceEndpoint is rejected.
        if (endpoint instanceof ServiceEndpointImpl) {
            ServiceEndpointImpl serviceEndpoint = (ServiceEndpointImpl) endpoint;
            this.connection = new ConnectionV2(getDevice(serviceEndpoint), getDescription(serviceEndpoint), clazz, getChannelIds(serviceEndpoint), new ServiceEndpointImplSerializer());
            return;
        }
        throw new IllegalArgumentException("Invalid endpoint object");
    }

    private static Device getDevice(ServiceEndpointImpl endpoint) {
        // Only the uuid is filled; the other Device arguments are null and 0.
        return new Device(null, endpoint.getUuid(), 0);
    }

    private static Description getDescription(ServiceEndpointImpl endpoint) {
        return new Description(endpoint.getServiceId(), endpoint.getServiceName(), endpoint.getAccessLevel(), endpoint.getSecurity(), endpoint.getFlags(), endpoint.getVersion());
    }

    private static List<String> getChannelIds(ServiceEndpointImpl endpoint) {
        // Channel ids come from the endpoint's DISCOVERED_CHANNEL_IDS extended-info entry, split
        // into a list by stringAsList.
        return ServiceEndpointImpl.stringAsList(endpoint.getExtendedInfo().getValue("DISCOVERED_CHANNEL_IDS"));
    }

    /**
     * A null or empty map gives every option its default. Bad values, including unparsable
     * numbers, raise IllegalArgumentException with the offending text.
     */
    static ConnectionOptions getConnectionOptions(@Nullable Map<String, String> options) {
        int i;
        String strFastUnreliable = null;
        String strHighBandwidth = null;
        String strCommunicationChannels = null;
        String strReadTimeout = null;
        String strConnectTimeout = null;
        String strIdleTimeout = null;
        String strServerReadTimeout = null;
        if (!(options == null || options.isEmpty())) {
            strFastUnreliable = options.get("FAST_UNRELIABLE");
            strHighBandwidth = options.get("HIGH_BANDWIDTH");
            strCommunicationChannels = options.get("COMMUNICATION_CHANNELS");
            strReadTimeout = options.get("READ_TIMEOUT");
            strConnectTimeout = options.get("CONNECT_TIMEOUT");
            strIdleTimeout = options.get("IDLE_TIMEOUT");
            strServerReadTimeout = options.get("SERVER_READ_TIMEOUT");
        }
        ConnectionOptions.Builder builder = new ConnectionOptions.Builder();
        if (!StringUtil.isEmpty(strFastUnreliable)) {
            // Boolean.valueOf treats anything but a case-insensitive "true" as false, so "yes"
            // leaves the data channel off; "true" requests an unreliable data channel.
            if (Boolean.valueOf(strFastUnreliable).booleanValue()) {
                builder.dataChannel(true);
                builder.dataChannelReliability(false);
            }
        }
        if (!StringUtil.isEmpty(strHighBandwidth)) {
            if (Boolean.valueOf(strHighBandwidth).booleanValue()) {
                builder.directAppConnection(true);
            }
        }
        // A missing value defaults to FILTERED_CHANNELS; otherwise it must be one of four exact,
        // case-sensitive names, so "Cloud" throws.
        if (StringUtil.isEmpty(strCommunicationChannels)) {
            strCommunicationChannels = "FILTERED_CHANNELS";
        }
        if (!"ANY_CHANNEL".equals(strCommunicationChannels)) {
            if (!"FILTERED_CHANNELS".equals(strCommunicationChannels)) {
                if (!"LOCAL_NETWORK".equals(strCommunicationChannels)) {
                    if (!"cloud".equals(strCommunicationChannels)) {
                        throw new IllegalArgumentException("Invalid communication channels: " + strCommunicationChannels);
                    }
                }
            }
        }
        builder.communicationChannels(strCommunicationChannels);
        if (!StringUtil.isEmpty(strReadTimeout)) {
            try {
                // A negative value throws IllegalArgumentException inside the try; that is not a
                // NumberFormatException, so it leaves with its own message.
                i = Integer.parseInt(strReadTimeout);
                if (i < 0) {
                    throw new IllegalArgumentException("Read timeout cannot be negative: " + strReadTimeout);
                }
                builder.readTimeout(i);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid read timeout: " + strReadTimeout);
            }
        } else {
            builder.readTimeout(15000);
        }
        if (!StringUtil.isEmpty(strConnectTimeout)) {
            try {
                i = Integer.parseInt(strConnectTimeout);
                if (i < 0) {
                    throw new IllegalArgumentException("Connect timeout cannot be negative: " + strConnectTimeout);
                }
                builder.connectTimeout(i);
            } catch (NumberFormatException e2) {
                throw new IllegalArgumentException("Invalid connect timeout: " + strConnectTimeout);
            }
        } else {
            builder.connectTimeout(0);
        }
        if (!StringUtil.isEmpty(strIdleTimeout)) {
            try {
                i = Integer.parseInt(strIdleTimeout);
                // Accepts zero or more, or exactly -1; e.g. -2 is rejected.
                if (!(i >= 0 || i == Integer.parseInt("-1"))) {
                    throw new IllegalArgumentException("Invalid idle timeout: " + strIdleTimeout);
                }
                builder.idleTimeout(i);
            } catch (NumberFormatException e3) {
                throw new IllegalArgumentException("Invalid idle timeout: " + strIdleTimeout);
            }
        } else {
            builder.idleTimeout(60000);
        }
        // Unlike the other timeouts, this one has no default; when it is absent the builder is
        // left untouched.
        if (!StringUtil.isEmpty(strServerReadTimeout)) {
            try {
                i = Integer.parseInt(strServerReadTimeout);
                if (i < 0) {
                    throw new IllegalArgumentException("Server read timeout cannot be negative:" + i);
                }
                builder.serverReadTimeout(i);
            } catch (NumberFormatException e4) {
                throw new IllegalArgumentException("Invalid server read timeout: " + strServerReadTimeout);
            }
        }
        return builder.build();
    }

    public void updateConnectionOptions(Map<String, String> options) {
        // Parses before touching the connection, so invalid options throw and the current options
        // stay in place.
        this.connection.updateConnectionOptions(getConnectionOptions(options));
    }

    /**
     * The connect timeout is parsed here only to pick the connect overload; getConnectionOptions
     * parses it again with the same rules.
     */
    public synchronized T connect(Map<String, String> options) throws TException {
        T connectedClient;
        int timeout = 0;
        String strConnectTimeout = null;
        if (options != null) {
            strConnectTimeout = options.get("CONNECT_TIMEOUT");
        }
        if (!StringUtil.isEmpty(strConnectTimeout)) {
            try {
                timeout = Integer.valueOf(strConnectTimeout).intValue();
                if (timeout < 0) {
                    throw new IllegalArgumentException(String.format("Invalid connect timeout value: %s", new Object[]{strConnectTimeout}));
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format("Invalid connect timeout value: %s", new Object[]{strConnectTimeout}));
            }
        }
        ConnectionOptions connectionOptions = getConnectionOptions(options);
        // 0, whether given or defaulted, selects the overload without a timeout argument.
        if (timeout == 0) {
            connectedClient = this.connection.connect(connectionOptions);
        } else {
            connectedClient = this.connection.connect(connectionOptions, timeout);
        }
        // When FAST_UNRELIABLE was true, the client from connect is replaced by the data-channel
        // client.
        if (connectionOptions != null && connectionOptions.isDataChannelRequested()) {
            connectedClient = this.connection.getDataChannelClient();
        }
        // Clients that implement Connectable receive the underlying ConnectionV2.
        if (connectedClient instanceof ClientFactory.Connectable) {
            ((ClientFactory.Connectable) connectedClient).setConnection(this.connection);
        }
        return connectedClient;
    }

    public synchronized void close() {
        this.connection.close();
    }
}

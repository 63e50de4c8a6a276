/*
 * Builds in-memory Thrift client and server transports that all share one static
 * TWpMemoryServerTransportManager, so a client opened for a service reaches the server transport
 * listening under the same service name in this process. A timeout of zero or less becomes a
 * three-hour default before either transport is built, and the secure variants return the same
 * plain transports.
 */
package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

public class TWpMemoryChannelFactory implements TInternalCommunicationChannelFactory {
    /**
     * Priority is the only field set on the features returned below, which compareTo uses to order
     * this factory against others.
     */
    private static final int PRIORITY = 1;

    private static final String COMM_CHANNEL_ID = "memory";

    /**
     * Static, so every instance of this factory registers and looks up server transports in one
     * shared map.
     */
    private static final TWpMemoryServerTransportManager serverTransportManager =
            new TWpMemoryServerTransportManager();

    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which fits in an int.
     */
    private static final int DEFAULT_READ_WRITE_TIMEOUT = 3 * 60 * 60 * 1000; // 3 hours

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    @Override
    public TTransport getTransport(String service, int timeout) {
        // For example, 0 or -1 becomes 10,800,000 ms, while any positive value passes through
        // unchanged.
        timeout = timeout <= 0 ? DEFAULT_READ_WRITE_TIMEOUT : timeout;
        return new TWpMemoryTransport(serverTransportManager, service, timeout, true);
    }

    @Override
    public TTransport getSecureTransport(String service, int timeout) {
        return getTransport(service, timeout);
    }

    @Override
    public TServerTransport getServerTransport(String service, int timeout) {
        timeout = timeout <= 0 ? DEFAULT_READ_WRITE_TIMEOUT : timeout;
        return new TWpMemoryServerTransport(serverTransportManager, service, timeout);
    }

    @Override
    public TServerTransport getSecureServerTransport(String service, int timeout) {
        return getServerTransport(service, timeout);
    }

    @Override
    public void start() {}

    @Override
    public void stop() {}

    @Override
    public TransportFeatures getTransportFeatures() {
        final TransportFeatures tf = new TransportFeatures();
        tf.setPriority(PRIORITY);
        return tf;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory o) {
        return getTransportFeatures().compareTo(o.getTransportFeatures());
    }
}

/*
 * Defines what a hosted service must supply: a Thrift processor that serves calls, the
 * implementation object, its description, lifecycle hooks, a permission for each internal channel
 * and a read timeout. Because it extends DataProvider, every processor can also answer data
 * lookups.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import org.apache.thrift.TProcessor;

/**
 * A Thrift service or callback that a WPServer hosts: it makes the Thrift processor of the
 * service, describes it and is told when the server starts and stops.
 */
public interface WPProcessor extends DataProvider {

    /** Whether the service may be served over an internal channel. */
    enum TransportPermission {
        ALLOW,
        DENY,
        DEFAULT
    }

    TProcessor createProcessor();

    /** The object that implements the service interface (called directly over the cache channel). */
    Object getProcessorImpl();

    Description getDescription();

    void initialize();

    void onServerStart();

    void onServerStop();

    /**
     * Asked for each internal channel factory, so a service can be kept off one channel while
     * staying on others.
     */
    TransportPermission allowTransport(TInternalCommunicationChannelFactory factory);

    /** Read timeout of the service's connections in milliseconds (0: none). */
    int getConnectionTimeout();
}

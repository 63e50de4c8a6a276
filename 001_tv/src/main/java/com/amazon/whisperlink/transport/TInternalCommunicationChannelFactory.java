/*
 * Same-device counterpart of the external factory: transports are looked up by service name and a
 * number instead of a Route, with plain and secure variants for both client and server.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Factory of a channel between services of this device (in-process memory, object cache): a
 * transport is addressed by the service (or host) and a number (port or timeout).
 */
public interface TInternalCommunicationChannelFactory extends TCommunicationChannelFactory {

    TTransport getTransport(String service, int value) throws TTransportException;

    TTransport getSecureTransport(String service, int value) throws TTransportException;

    TServerTransport getServerTransport(String service, int value) throws TTransportException;

    TServerTransport getSecureServerTransport(String service, int value) throws TTransportException;
}

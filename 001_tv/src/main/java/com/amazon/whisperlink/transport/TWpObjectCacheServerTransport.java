/*
 * Server transport for the cache channel that fits where a server transport is required: listen
 * and close do nothing, and every accept fails with a TTransportException.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server side of the in-process "cache" channel. Services on it are reached through
 * TWpObjectCacheTransport's registry of implementation objects, so no connection is ever
 * accepted here.
 */
public class TWpObjectCacheServerTransport extends TServerTransport {

    @Override
    public void listen() throws TTransportException {
    }

    @Override
    public void close() {
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        throw new TTransportException(TTransportException.UNKNOWN,
                "Cache channel accepts no connections");
    }
}

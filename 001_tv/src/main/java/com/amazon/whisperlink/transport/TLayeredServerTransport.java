/*
 * Base for server transports that wrap the connections they accept. Listening, closing and
 * interrupting go straight to the underlying transport, so each subclass supplies only accept.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A server transport that wraps the transports accepted by another server transport (its
 * underlying one) in a layer; subclasses do the wrapping in acceptImpl.
 */
public abstract class TLayeredServerTransport extends TServerTransport {
    /**
     * Protected and not final, so subclasses reach it directly in acceptImpl.
     */
    protected TServerTransport underlying;

    protected TLayeredServerTransport(TServerTransport underlying) {
        this.underlying = underlying;
    }

    public TServerTransport getUnderlying() {
        return underlying;
    }

    @Override
    public void listen() throws TTransportException {
        underlying.listen();
    }

    @Override
    public void close() {
        underlying.close();
    }

    @Override
    public void interrupt() {
        underlying.interrupt();
    }
}

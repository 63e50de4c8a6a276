/*
 * Base for transports stacked on one another: each layer keeps its delegate, and getPeerAppId
 * walks down the stack until a layer answers or a transport that is not layered is reached.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;

/**
 * A transport that adds a layer (headers, encryption...) over another transport, its delegate.
 */
public abstract class TLayeredTransport extends TTransport {
    protected TTransport delegate;

    protected TLayeredTransport(TTransport delegate) {
        this.delegate = delegate;
    }

    public TTransport getDelegate() {
        return delegate;
    }

    /**
     * Identifier of the application at the other end, when a layer learnt it; this base asks the
     * layer below, if that is a layered transport too.
     */
    public String getPeerAppId() {
        // The recursion ends at the first delegate that is not layered, which gives null unless an
        // override higher up answered.
        if (delegate instanceof TLayeredTransport) {
            return ((TLayeredTransport) delegate).getPeerAppId();
        }
        return null;
    }
}

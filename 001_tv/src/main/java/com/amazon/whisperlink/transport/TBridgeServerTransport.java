/*
 * Completes the bridge handshake on the accepting side: each accepted connection must begin with a
 * Device struct in Thrift binary encoding, ahead of any service traffic.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Device;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server transport of a bridge service: reads the target device that a TBridgeTransport client
 * sends first, and hands out the connection as a TBridgeTransport that carries it.
 */
public class TBridgeServerTransport extends TLayeredServerTransport {

    public TBridgeServerTransport(TServerTransport underlying) {
        super(underlying);
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        TTransport accepted = underlying.accept();
        Device target = new Device();
        try {
            target.read(new TBinaryProtocol(accepted));
        } catch (TTransportException e) {
            // The connection is closed on any read failure; other Thrift errors are wrapped so
            // that accept keeps its declared TTransportException.
            accepted.close();
            throw e;
        } catch (TException e) {
            accepted.close();
            throw new TTransportException(e);
        }
        // A Device with no uuid means no target, so the empty struct a client sends for a null
        // target comes back as null. The transport is marked already open because the header has
        // been consumed.
        return new TBridgeTransport(accepted, target.getUuid() == null ? null : target, true);
    }
}

/*
 * Holds one DatagramSocket that subclasses share and manages its lifetime. open creates a socket
 * only when none is usable, close releases it, and isOpen reports whether it is still usable.
 */
package com.amazon.whisperlink.transport.udp;

import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Base of the UDP transports: the datagram socket they read from or write to. A transport that
 * was not given a socket binds one to an ephemeral local port when it opens.
 */
public abstract class TUdpBase extends TTransport {
    /**
     * A subclass may assign a bound or connected socket before open, and open leaves it in place
     * unless it is null or already closed.
     */
    protected DatagramSocket socket;

    @Override
    public boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    @Override
    public void open() throws TTransportException {
        if (socket == null || socket.isClosed()) {
            try {
                // The no-argument constructor binds to an ephemeral local port. After close, the
                // closed socket is replaced here rather than reused.
                socket = new DatagramSocket();
            } catch (SocketException e) {
                throw new TTransportException(TTransportException.NOT_OPEN, "Cannot open UDP socket", e);
            }
        }
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}

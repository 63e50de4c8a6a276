/*
 * Wraps a transport with a one-time header. On the client side, open writes the target Device
 * before any call bytes, and later reads, writes and flushes pass straight through. headerSent
 * makes the header go out only once even if open is called again. On the server side it starts
 * true, because the header has already been consumed.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Device;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Transport to a bridge service that acts for a remote device. The client side sends the target
 * device (a binary Device struct) when it opens; the server side (TBridgeServerTransport) reads
 * it and hands it to the service through getTargetDevice().
 */
public class TBridgeTransport extends TLayeredTransport {
    private final Device targetDevice;
    private boolean headerSent;

    /** Client side: the target device is sent when the transport opens. */
    public TBridgeTransport(TTransport delegate, Device targetDevice) {
        super(delegate);
        this.targetDevice = targetDevice;
    }

    /** Server side: the target device has been read from the accepted transport. */
    TBridgeTransport(TTransport delegate, Device targetDevice, boolean alreadyOpen) {
        this(delegate, targetDevice);
        // Set after this(...), so a server-side instance never writes a header back to the client.
        this.headerSent = alreadyOpen;
    }

    public Device getTargetDevice() {
        return targetDevice;
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void open() throws TTransportException {
        // A delegate the caller has already opened is reused rather than opened again.
        if (!delegate.isOpen()) {
            delegate.open();
        }
        if (!headerSent) {
            try {
                (targetDevice != null ? targetDevice : new Device()).write(new TBinaryProtocol(delegate));
                // Flushed at once, so the header reaches the server, whose accept waits for it,
                // before open returns.
                delegate.flush();
            } catch (TTransportException e) {
                throw e;
            } catch (TException e) {
                throw new TTransportException(e);
            }
            // Set only after a successful write, so a failed open sends the header again on the
            // next attempt.
            headerSent = true;
        }
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        return delegate.read(buf, off, len);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        delegate.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        delegate.flush();
    }
}

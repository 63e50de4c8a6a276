package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

/**
 * TUdpWriter is a transport for sending Datagrams from a source to a
 * destination. The transport is unreliable and and hence there is not guarantee
 * all the packets will arrive. This class is thread safe
 */
public class TUdpWriter extends TUdpBase {

    private static final String TAG = "TUdpWriter";

    private static final int BUFFER_SIZE = 65536;
    /**
     * Guards buffer. write and flush both take it, so a flush never sends a partly appended write.
     */
    private final Object bufferProtector = new Object();

    private ByteBuffer buffer;

    protected InetSocketAddress remoteAddress;

    public TUdpWriter(String ip, int port) {
        this(ip, port, null);
    }

    TUdpWriter(String ip, int port, DatagramSocket socket) {
        // An empty or null IP is rejected; the port is not checked.
        if (!StringUtil.isEmpty(ip)) {
            remoteAddress = new InetSocketAddress(ip, port);
            this.socket = socket;
            synchronized (bufferProtector) {
                buffer = ByteBuffer.wrap(new byte[BUFFER_SIZE]);
            }
        } else {
            throw new IllegalArgumentException("Remote host cannot be null");
        }
    }

    ByteBuffer getCopyOfUnderlyingBuffer() {
        synchronized (bufferProtector) {
            return buffer.duplicate();
        }
    }

    /**
     * Reading is not supported on a UDP Writer
     */
    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new UnsupportedOperationException("Read is not supported on an UDP Client");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        synchronized (bufferProtector) {
            try {
                // Writes accumulate until flush, up to 65536 bytes per datagram. On overflow
                // nothing is copied, and earlier bytes stay buffered.
                buffer.put(buf, off, len);
            } catch (BufferOverflowException e) {
                throw new TTransportException(
                        "Messages more than 65536 are not supported. Failed message size :"
                                + len);
            }
        }
    }

    /**
     * Sends the bytes buffered by write as a single datagram to the remote address
     * and clears the buffer.
     * @throws TTransportException
     */
    @Override
    public void flush() throws TTransportException {
        synchronized (bufferProtector) {
            try {
                // flip sets the limit to the bytes written. For example, writes of 10, 20 and 30
                // bytes go out as one 60-byte datagram.
                buffer.flip();
                byte[] bytes = new byte[buffer.limit()];
                buffer.get(bytes, 0, buffer.limit());
                DatagramPacket datagramPacket = new DatagramPacket(bytes, 0, bytes.length, remoteAddress);
                socket.send(datagramPacket);
            } catch (IOException e) {
                throw new TTransportException(
                        "Exception when writing data from UDP Socket", e);
            } finally {
                buffer.clear();
            }
        }
    }
}

package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

/**
 * This class is for reading datagrams received from a source and is backed by a
 * compacting buffer. It is unreliable and and hence there is no guarantee all the
 * packets will arrive. This class is <b>NOT</b> thread safe for read
 */
public class TUdpReader extends TUdpBase {

    private static final String TAG = "TUdpReader";
    private static final int NUM_EXECUTOR_THREADS = 1;
    private static final long TIME_BEFORE_FORCE_SHUTDOWN = 2000; // Delay passed to the
                                                                 // executor before a
                                                                 // forced shutdown
    private static final long TOTAL_SHUTDOWN_TIMEOUT = 5000; // Total time allowed
                                                             // for shutdown of
                                                             // the executor

    private static final int BUFFER_SIZE = 65536;
    /**
     * Guards buffer and nextReadPosition. It is also the monitor that readers wait on for new
     * data.
     */
    private final Object bufferProtector = new Object();

    /**
     * Bytes in [nextReadPosition, position) have been received but not read. position is where the
     * next datagram is appended.
     */
    private ByteBuffer buffer;
    private TaskExecutor executor = new TaskExecutor(TAG);

    // Updated both by the receive thread and by the reading thread
    private int nextReadPosition;

    public TUdpReader() {
        synchronized (bufferProtector) {
            buffer = ByteBuffer.wrap(new byte[BUFFER_SIZE]);
            nextReadPosition = buffer.position();
        }
    }

    ByteBuffer getCopyOfUnderlyingBuffer() {
        synchronized (bufferProtector) {
            return buffer.duplicate();
        }
    }

    DatagramSocket getUnderlyingSocket() {
        return socket;
    }

    int getNextReadPosition() {
        return nextReadPosition;
    }

    int getAvailableBytes() {
        synchronized (bufferProtector) {
            return buffer.position() - nextReadPosition;
        }
    }

    @Override
    public void open() throws TTransportException {
        super.open();
        // One thread runs the receive loop until the socket is closed.
        executor.initialize(NUM_EXECUTOR_THREADS);
        executor.execute(new ContinuousReceiveTask());
    }

    int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void close() {
        // Closing the socket makes the blocked receive throw. Because isOpen() is then false, the
        // loop stops.
        super.close();
        executor.shutDown(TIME_BEFORE_FORCE_SHUTDOWN, TOTAL_SHUTDOWN_TIMEOUT);
    }

    /**
     * Reads bytes from the received datagrams
     * 
     * @param buf
     *            Buffer to use for this request
     * @param off
     *            The offset in the buffer to start reading.
     * @param len
     *            # of bytes to read.
     * @return 0 if no data was available after waiting.
     */
    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        synchronized (bufferProtector) {
            // Waits only once, without looping. If woken by close, an interrupt or spuriously with
            // nothing to read, it returns 0 rather than throwing.
            if (getAvailableBytes() <= 0) {
                try {
                    bufferProtector.wait();
                } catch (InterruptedException e) {
                    Log.debug(TAG,
                            "Exception when waiting for the data to become available");
                }
                if (getAvailableBytes() <= 0) {
                    return 0;
                }
            }
            int bytesAvailable = getAvailableBytes();
            // Since the underlying data byte buffer doesn't have an offset, active buffer
            // can become small if the length in the current read request is less than what
            // is presently available
            int originalPosition = buffer.position();
            buffer.position(nextReadPosition);
            // For example, with 100 bytes available and len 300, 100 bytes are copied and 100 is
            // returned.
            if (len > bytesAvailable) {
                len = bytesAvailable;
            }
            buffer.get(buf, off, len);
            nextReadPosition = buffer.position();
            // Restores the append position so the receive thread keeps writing after the last
            // datagram.
            buffer.position(originalPosition);

            return len;
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new UnsupportedOperationException(
                "Write operation is not supported on an UDP Server Socket");
    }

    @Override
    public void flush() throws TTransportException {
        // Do nothing
    }

    private class ContinuousReceiveTask extends TaskExecutor.Task {

        private volatile boolean stopped = false;

        public ContinuousReceiveTask() {
            super(TAG + "-Receive");
        }

        @Override
        protected void doRun() {
            // One receive array is reused; each datagram is copied into buffer under the lock
            // before the next receive.
            byte[] buf = new byte[BUFFER_SIZE];

            while (!stopped) {
                try {
                    DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
                    socket.receive(datagramPacket);
                    if (datagramPacket.getLength() > 0) {
                        synchronized (bufferProtector) {
                            int originalPosition = buffer.position();
                            // Compaction moves unread bytes to the front. Example: position 60000
                            // and nextReadPosition 50000 leave 5536 bytes free. An 8000-byte
                            // datagram then shifts the 10000 unread bytes to 0, and position
                            // becomes 10000.
                            if (datagramPacket.getLength() > buffer.remaining()) {
                                buffer.limit(buffer.position());
                                buffer.position(nextReadPosition);
                                buffer.compact();
                                nextReadPosition = 0;
                            }

                            if (datagramPacket.getLength() > buffer.remaining()) {
                                Log.error(TAG,
                                        "Discarding UDP packet as the size is larger than buffer. Buffer Size :"
                                                + BUFFER_SIZE
                                                + ". Received Packet Size :"
                                                + datagramPacket.getLength());

                            }
                            try {
                                buffer.put(datagramPacket.getData(), 0,
                                        datagramPacket.getLength());
                            } catch (BufferOverflowException e) {
                                Log.error(
                                        TAG,
                                        "BufferOverflow: Discarding UDP packet as the size is larger than buffer. Buffer Size :"
                                                + BUFFER_SIZE
                                                + ". Received Packet Size :"
                                                + datagramPacket.getLength());
                            }
                            // Readers are woken only when bytes were actually appended.
                            if (originalPosition != buffer.position()) {
                                bufferProtector.notifyAll();
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception after close ends the loop. Any other exception is logged and
                    // receiving continues.
                    if (!isOpen()) {
                        stopped = true;
                        Log.debug(
                            TAG,
                            "Socket closed already. Stopping continuous receive thread");
                    } else {
                        Log.error(TAG,
                                "Exception when reading data from UDP Socket", e);
                    }
                }
            }
            // Unblock all the threads that might be blocking on the read before
            // exiting
            synchronized (bufferProtector) {
                bufferProtector.notifyAll();
            }
        }

        @Override
        public void interrupt() {
            stopped = true;
            // Closing the socket unblocks a receive in progress.
            socket.close();
        }
    }

}

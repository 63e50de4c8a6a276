package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * An in-memory transport. Basically an in memory pipe with thrift transport APIs.
 * A client transport on open creates a peer transport whose pipes are paired with its own
 * and hands it to the listening server transport for the service. When the server transport
 * accepts, it returns that peer as the server side transport for the connected client.
 */
public class TWpMemoryTransport extends TIOStreamTransport {
    private static final String TAG = "TWpMemoryTransport";
    private final TWpMemoryServerTransportManager serverTransportManager;
    private final String service;
    /**
     * Reads and writes each run on a pool thread, so Future.get can put a time limit on a blocking
     * pipe call. Two threads let a read and a write proceed at the same time.
     */
    private final int THREAD_NUM = 2;
    private final ExecutorService tWpMemoryThreadExecutorService;
    private boolean isClient = true;
    private int readWriteTimeout; // timeout in ms
    /**
     * Volatile because close and the read and write calls may run on different threads.
     */
    private volatile boolean isOpen = false;

    /**
     * Constructs a transport. A client transport will have to be opened to
     * create a connection.
     * 
     * @param serverTransportManager the manager used to keep track of server transports, and for
     *                               creating connections
     * @param service                the service name (analogous to port) to connect to
     * @param timeout                timeout in ms for reads and writes. This timeout is per read or
     *                               per write,
     *                               not for the total life time of connection
     * @param isClient               whether opening this transport connects to the server
     */
    TWpMemoryTransport(TWpMemoryServerTransportManager serverTransportManager,
            String service, int timeout, boolean isClient) {
        super();
        this.serverTransportManager = serverTransportManager;
        // Each transport owns its output pipe. Its input pipe is attached later, when the pair is
        // created.
        this.outputStream_ = new PipedOutputStream();
        this.readWriteTimeout = timeout;
        this.service = service;
        this.isClient = isClient;
        tWpMemoryThreadExecutorService = Executors.newFixedThreadPool(THREAD_NUM);
    }

    private void connect() throws TTransportException {
        // The peer is fully wired before it is queued, so the server can read from it as soon as
        // it accepts.
        TWpMemoryTransport newTransport = createPeerTransport();
        serverTransportManager.addIncomingConnection(service, newTransport);
    }

    private TWpMemoryTransport createPeerTransport() throws TTransportException {
        TWpMemoryTransport newTransport = new TWpMemoryTransport(serverTransportManager,
                service, readWriteTimeout, false);
        try {
            // Cross-wiring: the peer reads what this transport writes, and this transport reads
            // what the peer writes. A pipe that is already connected makes this throw IOException.
            newTransport.setInputStream(outputStream_);
            setInputStream(newTransport.outputStream_);
            return newTransport;
        } catch (IOException e) {
            // pipe was already connected
            throw new TTransportException(TTransportException.UNKNOWN, "Error paring transport streams", e);
        }
    }

    private void setInputStream(OutputStream outputStream) throws IOException {
        // The cast holds because only outputStream_ fields, which are always PipedOutputStream,
        // are passed here.
        inputStream_ = new PipedInputStream((PipedOutputStream)outputStream);
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * When the client transport is opened, it will try to create the connection
     */
    @Override
    public void open() throws TTransportException {
        if (!isOpen) {
            super.open();
            isOpen = true;
            // Only the client side connects. The server-side peer is opened by the server
            // transport that accepts it.
            if (isClient) {
                connect();
            }
        }
    }

    @Override
    public int read(final byte[] buf, final int off, final int len) throws TTransportException {
        if (isOpen) {
            try {
                Callable<Integer> runnableThread = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // End of stream comes back as -1 from the pipe and is returned unchanged.
                        return inputStream_.read(buf, off, len);
                    }
                };
                Future<Integer> result = tWpMemoryThreadExecutorService.submit(runnableThread);
                try {
                    return result.get(readWriteTimeout,
                            TimeUnit.MILLISECONDS);
                } finally {
                    // Stop a read still blocked on the pipe so it frees its thread and takes no bytes.
                    result.cancel(true);
                }
            } catch (InterruptedException e) {
                throw new TTransportException(
                        TTransportException.UNKNOWN,
                        "Interrupted when reading", e);
            } catch (ExecutionException e) {
                throw new TTransportException(TTransportException.UNKNOWN,
                        "Execution exception when reading", e);
            } catch (TimeoutException e) {
                throw new TTransportException(TTransportException.TIMED_OUT,
                        "Timed out when reading", e);
            } catch (Exception e) {
                throw new TTransportException(TTransportException.END_OF_FILE,
                        "Exception when reading", e);
            }

        } else {
            throw new TTransportException(TTransportException.NOT_OPEN, "Transport is not open");
        }
    }

    @Override
    public void write(final byte[] buf, final int off, final int len) throws TTransportException {
        if (isOpen) {
            try {
                Callable<Integer> runnableThread = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        outputStream_.write(buf, off, len);
                        return 0;
                    }
                };
                Future<Integer> result = tWpMemoryThreadExecutorService.submit(runnableThread);
                result.get(readWriteTimeout, TimeUnit.MILLISECONDS);

            } catch (InterruptedException e) {
                throw new TTransportException(
                        TTransportException.UNKNOWN,
                        "Interrupted when writing", e);
            } catch (ExecutionException e) {
                throw new TTransportException(TTransportException.UNKNOWN,
                        "Execution exception when writing", e);
            } catch (TimeoutException e) {
                throw new TTransportException(TTransportException.TIMED_OUT,
                        "Timed out when writing", e);
            } catch (Exception e) {
                throw new TTransportException(TTransportException.END_OF_FILE,
                        "Exception when writing", e);
            }
        } else {
            throw new TTransportException(TTransportException.NOT_OPEN, "Transport is not open");
        }
    }

    @Override
    public void close() {
        if (!isOpen) {
            return;
        }
        try {
            // Flush before closing so written bytes reach the peer's pipe. A flush failure is only
            // logged, so close still completes.
            super.flush();
        } catch (TTransportException e) {
            Log.debug(TAG, "Error when flushing");
        }
        super.close();
        isOpen = false;
        // shutdown() lets read or write tasks already running finish, and rejects new ones.
        tWpMemoryThreadExecutorService.shutdown();
    }

    public String getService() {
        return service;
    }

    public void setReadWriteTimeout(int timeout) {
        this.readWriteTimeout = timeout;
    }
}

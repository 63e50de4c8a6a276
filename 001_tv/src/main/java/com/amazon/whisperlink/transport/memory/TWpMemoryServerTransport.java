/*
 * Server side of the in-memory channel: listen registers this object with the shared manager under
 * its service name, and clients' peer transports arrive through addIncomingConnection into a
 * bounded backlog queue. acceptImpl takes them one at a time, gives each this server's read/write
 * timeout, and opens it. close unregisters, marks the transport inactive and queues a poison
 * entry, so a thread blocked in take wakes up and returns null. isActive is volatile because
 * listen, close and accept can run on different threads.
 */
package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * TWpMemoryServerTransport is analogous to ServerSocket in java.net. This is the server side
 * transport object corresponding to the TWpMemoryTransport. It's added to the
 * TWpMemoryServerTransportManager
 * on listening, and removed on close.
 */
public class TWpMemoryServerTransport extends TServerTransport {
    private static final String TAG = "TWpMemoryServerTransport";

    // asssumption: everything is == in a single jvm
    private static final int BACKLOG_CAPACITY = 200;
    /**
     * In milliseconds; addIncomingConnection waits up to one second for room in a full backlog
     * before reporting the server as busy.
     */
    private static final long CONNECTION_OFFER_POLL_TIMEOUT = 1000;
    // Poisoned instance used to stop blocking accepts
    private static final TWpMemoryTransport POISON_TRANSPORT =
            new TWpMemoryTransport(null, "poison", 0, false);
    private final String service;
    private final TWpMemoryServerTransportManager serverTransportManager;
    private volatile boolean isActive = false;
    /**
     * Holds at most 200 pending peers; any further caller blocks in offer until a slot frees or
     * the poll timeout passes.
     */
    private BlockingQueue<TWpMemoryTransport> incomingConnections =
            new LinkedBlockingQueue<TWpMemoryTransport>(BACKLOG_CAPACITY);
    private int readWriteTimeout;

    TWpMemoryServerTransport(TWpMemoryServerTransportManager serverTransportManager,
            String service, int timeout) {
        this.serverTransportManager = serverTransportManager;
        this.service = service;
        this.readWriteTimeout = timeout;
    }

    @Override
    public void listen() {
        isActive = true;
        serverTransportManager.addListeningServerTransport(this);
    }

    @Override
    public void close() {
        // The guard makes a repeated close, including through interrupt, do nothing, so only one
        // poison entry is queued per listen.
        if (isActive) {
            Log.debug(TAG, "Closing server transport " + service);
            serverTransportManager.removeListeningServerTransport(this);
            isActive = false;
            incomingConnections.offer(POISON_TRANSPORT);
        }
    }

    @Override
    public void interrupt() {
        close();
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        if (!isActive) {
            throw new TTransportException(6,
                    "Can't accept while TWpMemoryServerTransport closed! "
            );
        }
        try {
            TWpMemoryTransport incomingTransport = incomingConnections.take();
            // isActive is also checked because close may have run while a real peer was already at
            // the head; the backlog is cleared so queued peers are dropped rather than accepted
            // after close.
            if (!isActive || incomingTransport == POISON_TRANSPORT) {
                incomingConnections.clear();
                return null;
            }
            // The server's timeout replaces the one the peer was built with, which came from the
            // connecting client.
            incomingTransport.setReadWriteTimeout(readWriteTimeout);
            // The peer was built with isClient false, so opening it does not try to connect again.
            incomingTransport.open();
            return incomingTransport;
        } catch (InterruptedException e) {
            Log.info(TAG, "Server socket interrupted");
        }
        // An interrupted take also returns null, the same result a caller sees after close.
        return null;
    }

    /**
     * Add the incoming connection to the backlog queue.
     */
    public void addIncomingConnection(TWpMemoryTransport transport) throws TTransportException {
        if (isActive) {
            try {
                boolean offered = incomingConnections.offer(transport,
                        CONNECTION_OFFER_POLL_TIMEOUT, TimeUnit.MILLISECONDS);
                if (!offered) {
                    // Backlog stayed full for the whole poll timeout
                    throw new TTransportException("Connection failed. Server transport is busy.");
                }
            } catch (InterruptedException e) {
                throw new TTransportException("Interrupted when making connection");
            } catch (NullPointerException e) {
                throw new TTransportException("Transport is null");
            }
        } else {
            // Uses NOT_OPEN, the same code the manager uses when no server is listening under the
            // service name.
            throw new TTransportException(TTransportException.NOT_OPEN,
                    "Server socket is not running");
        }
    }

    /**
     * The key under which the manager registers and removes this transport.
     */
    public String getService() {
        return service;
    }
}

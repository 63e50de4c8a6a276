package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.annotation.Concurrency;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

/**
 * This class manages TWpMemoryServerTransports. A client will find the listening server
 * transport for the corresponding service id,
 * and then call add incoming connection, passing in the transport we are trying to connect.
 * We look up the entry in
 * the hashmap and then add the transport to the server transport, and handle the queue
 * there.
 */
@Concurrency.ThreadSafe
public class TWpMemoryServerTransportManager {

    /**
     * service id to transport
     */
    @Concurrency.GuardedBy("this")
    private final Map<String, TWpMemoryServerTransport> listeningServices =
            new HashMap<String, TWpMemoryServerTransport>();

    // Package private constructor
    TWpMemoryServerTransportManager() {}

    /**
     * Keyed by service name, so a second transport for the same service replaces the first.
     */
    public synchronized void addListeningServerTransport(TWpMemoryServerTransport serverTransport) {
        if ((serverTransport != null) && (serverTransport.getService() != null)) {
            listeningServices.put(serverTransport.getService(), serverTransport);
        }
    }

    /**
     * Removes by service name, only if the given transport is the one still registered under
     * that name.
     */
    public synchronized void removeListeningServerTransport(
            TWpMemoryServerTransport serverTransport) {
        if ((serverTransport != null) && (serverTransport.getService() != null)
                && (listeningServices.get(serverTransport.getService()) == serverTransport)) {
            listeningServices.remove(serverTransport.getService());
        }
    }

    /**
     * Takes a pointer copy of the incoming transport, and adds it to the backlog of the right
     * server transport. If the right service is not found
     * an exception will be thrown.
     */
    public synchronized void addIncomingConnection(String service, TWpMemoryTransport transport)
            throws TTransportException {
        if ((service == null) || (transport == null)) {
            throw new TTransportException(TTransportException.UNKNOWN,
                    "Invalid input when adding incoming connection");
        } else if (!service.equals(transport.getService())) {
            throw new TTransportException(TTransportException.UNKNOWN,
                    "Service ID's don't match when adding incoming connection");
        } else if (listeningServices.containsKey(service)) {
            TWpMemoryServerTransport st = listeningServices.get(service);
            // Should add the transport to the server socket. It's not part of the ServerTransport
            // API
            st.addIncomingConnection(transport);
        } else {
            throw new TTransportException(TTransportException.NOT_OPEN,
                    "Server socket is not running");
        }
    }
}

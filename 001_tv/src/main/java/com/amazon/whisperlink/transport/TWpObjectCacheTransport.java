/*
 * Transport for the in-process channel: open and close only flip a flag, and read and write always
 * throw, since callers use the registered object directly. The registry is static, so every
 * instance and every service in the process share it.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transport of the in-process "cache" channel. No bytes travel: a service started on this channel
 * registers its implementation object under its sid, and a client asking for the service gets
 * that object itself (getProcessor) to call directly.
 */
public class TWpObjectCacheTransport extends TTransport {
    /**
     * A ConcurrentHashMap, so registration and lookup can run on different threads without
     * locking; registering again under the same sid replaces the earlier object.
     */
    private static final Map<String, Object> procImpls = new ConcurrentHashMap<String, Object>();
    private final String service;
    /**
     * Tracked only for isOpen; it has no effect on getProcessor.
     */
    private boolean open;

    public TWpObjectCacheTransport(String service) {
        this.service = service;
    }

    /** Registers the implementation object of a service started on the cache channel. */
    public static void setProcImpl(String sid, Object impl) {
        procImpls.put(sid, impl);
    }

    public static void removeProcImpl(String sid) {
        procImpls.remove(sid);
    }

    /** The implementation object of the service, or null when no such service is started. */
    public static Object getProcessor(String sid) {
        // A null sid is answered with null before the lookup, because ConcurrentHashMap rejects
        // null keys.
        return sid == null ? null : procImpls.get(sid);
    }

    public String getService() {
        return service;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void open() throws TTransportException {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.UNKNOWN,
                "Cache transport carries no data; call the object from getProcessor");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.UNKNOWN,
                "Cache transport carries no data; call the object from getProcessor");
    }
}

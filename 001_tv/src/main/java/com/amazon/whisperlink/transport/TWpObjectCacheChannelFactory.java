/*
 * Supplies the "cache" internal communication channel. Every server-transport request, secure or
 * plain, returns one static TWpObjectCacheServerTransport, whatever the channel and port. Each
 * client request creates a new TWpObjectCacheTransport for the host and ignores the port. Features
 * carry priority 1, and factories are ordered by those features; start and stop do nothing.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TWpObjectCacheChannelFactory implements
        TInternalCommunicationChannelFactory
{

    private static final int PRIORITY = 1;
    public static final String COMM_CHANNEL_ID = "cache";
    private static TWpObjectCacheServerTransport gblServerTrans;

    private static TServerTransport getServerTrans()
    {
        // Created on the first call and reused afterwards; since it is static, every factory
        // instance shares it.
        if (gblServerTrans == null)
        {
            gblServerTrans = new TWpObjectCacheServerTransport();
        }

        return gblServerTrans;
    }

    @Override
    public boolean isDiscoverable()
    {
        return true;
    }

    @Override
    public String getCommunicationChannelId()
    {
        return COMM_CHANNEL_ID;
    }

    @Override
    public TServerTransport getSecureServerTransport(String channel,
            int listeningPort) throws TTransportException
    {
        return getServerTrans();
    }

    @Override
    public TServerTransport getServerTransport(String channel,
            int listeningPort) throws TTransportException
    {
        return getServerTrans();
    }

    @Override
    public TTransport getTransport(String host, int port)
            throws TTransportException
    {
        return new TWpObjectCacheTransport(host);
    }

    @Override
    public TTransport getSecureTransport(String host, int port)
            throws TTransportException
    {
        return new TWpObjectCacheTransport(host);
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }
    
    @Override
    public TransportFeatures getTransportFeatures()
    {
        // Built on first use, so every later call returns the same object with priority 1.
        if (features == null)
        {
            features = new TransportFeatures();
            features.setPriority(PRIORITY);
        }
        
        return features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory b)
    {
        // Example: against a factory left at the default priority 10, this returns 1 - 10 = -9, so
        // this factory sorts first.
        return getTransportFeatures().compareTo(b.getTransportFeatures());
    }

    private TransportFeatures features;
}

/*
 * Describes one remote service by its registrar attributes and the uuid of its device, and turns
 * it into typed Thrift clients. createClient opens a connection, updateClientOptions adjusts a
 * client that is already open, and releaseClientResources closes it; a client should be released
 * once it is no longer needed. copy keeps the device and access side and swaps in another service
 * description.
 */
package com.amazon.whisperplay;

import com.amazon.whisperplay.hosting.ServiceDescription;

import org.apache.thrift.TException;

import java.util.Map;

/** One service on one device, and the means to open clients to it. */
public interface ServiceEndpoint {
    String getServiceId();

    String getServiceName();

    int getAccessLevel();

    int getSecurity();

    int getFlags();

    /**
     * A short, the same width as ServiceDescription's version.
     */
    short getVersion();

    boolean isAdvertised();

    /** Uuid of the device that hosts the service. */
    String getUuid();

    ExtendedInfo getExtendedInfo();

    /** Connects to the service and returns a client of the given Thrift interface. */
    <T> T createClient(Class<T> clientClass) throws TException;

    <T> T createClient(Class<T> clientClass, Map<String, String> options) throws TException;

    <T> void updateClientOptions(T client, Map<String, String> options);

    /** Closes the connection behind a client made by createClient. */
    <T> void releaseClientResources(T client);

    /** A copy of this endpoint for the service of the description (same device and access). */
    ServiceEndpoint copy(ServiceDescription description);

    void setSerializeAs(String className);

    String getSerializeAs();

    /** Extra key/value data that the service or its device advertises. */
    interface ExtendedInfo {
        /** The value of the key, or null when it is not there. */
        String getValue(String key);
    }
}

/*
 * The six startService overloads differ only in naming the service by an id or by a
 * ServiceDescription, and in adding a ServiceListener or server options. The forms with options
 * may reject bad options with IllegalArgumentException. Every start throws WPNotReadyException
 * before WhisperPlay is ready. Each returns the endpoint that stopService(endpoint) accepts back,
 * and stopService(serviceId) stops the service by its id instead.
 */
package com.amazon.whisperplay.hosting;

import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;

import java.util.Map;

/**
 * Hosts the application's services: an object implementing a service interface (with
 * TFunctionMetadata) is served under a service id, and the returned ServiceEndpoint reaches it.
 */
public interface HostingManager {

    <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T service) throws WPNotReadyException;

    <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T service, ServiceListener listener)
            throws WPNotReadyException;

    <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T service, Map<String, String> serverOptions)
            throws WPNotReadyException, IllegalArgumentException;

    <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T service, ServiceListener listener,
            Map<String, String> serverOptions) throws WPNotReadyException, IllegalArgumentException;

    <T> ServiceEndpoint startService(ServiceDescription serviceDescription, Class<T> iface, T service)
            throws WPNotReadyException;

    <T> ServiceEndpoint startService(ServiceDescription serviceDescription, Class<T> iface, T service,
            ServiceListener listener) throws WPNotReadyException;

    /**
     * Takes the endpoint that startService returned.
     */
    void stopService(ServiceEndpoint endpoint);

    void stopService(String serviceId);

    /** The client of the call the current thread is handling, or null outside a call. */
    ClientInfo getClientInfo();
}

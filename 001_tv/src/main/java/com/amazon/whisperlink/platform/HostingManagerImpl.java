/*
 * Hosts caller-supplied service implementations as local servers. Each startService overload wraps
 * the implementation in a processor adapter, builds a WPServer with a chosen worker-thread count,
 * starts it, and records it by service ID in sidsToServers, where stopService, shutDown and
 * onPlatformNotReady look it up later. A ServiceAdapter takes its Description either from the
 * registrar by service ID or from a ServiceDescription; a CallbackAdapter is used when the built
 * Description has no SID, and its Description and device come from the callback once registered.
 * The map is a plain HashMap with no locking, shared by every start and stop path.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.ServiceEndpointImpl;
import com.amazon.whisperlink.impl.ServiceEndpointImplSerializer;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.WPService;
import com.amazon.whisperlink.thrift.TProcessorImpl;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.hosting.ClientInfo;
import com.amazon.whisperplay.hosting.HostingManager;
import com.amazon.whisperplay.hosting.ServiceDescription;
import com.amazon.whisperplay.hosting.ServiceListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * Implementation of the
 * {@link com.amazon.whisperplay.hosting.HostingManager} interface.
 */
public class HostingManagerImpl implements HostingManager {

    private static final String TAG = "HostingManagerImpl";

    /**
     * Compared against WhisperLinkUtil.hash of a service's SID in buildServer; a match with either
     * constant raises the default pool size from DEFAULT_MAX_THREADS to EGG_THREAD_COUNT.
     */
    private static final String EGG_CC_SID_PREOTA = "0d5b0f2070f1e8096b93887e5d6518b2a3b604b51f06c7708c2ef25ca81e9a2a";
    private static final String EGG_CC_SID_POSTOTA = "32742ff3ec335b1423c7e88a0c4f05268c97544ab1a1dd39ee7e4e3be82e3b46";
    private static final int EGG_THREAD_COUNT = 101;
    /**
     * Worker thread count a server gets when neither the hashed-SID match nor a THREADPOOL_SIZE
     * option applies.
     */
    private static final int DEFAULT_MAX_THREADS = 10;

    /**
     * Store the mapping between a service ID and its local {@link WPServer}.
     */
    private Map<String, WPServer> sidsToServers = new HashMap<String, WPServer>();

    /**
     * Common base for both adapter kinds: each subclass constructor fills the four public fields,
     * and these WPProcessor methods hand them to WPServer; initialize, getDataPath and
     * isDataProvider are final, so subclasses cannot change them.
     */
    private abstract class WPProcessorAdapter implements WPProcessor {
        /**
         * The {@link Description} object that describes this service.
         */
        public Description serviceDescription;
        /**
         * The {@link org.apache.thrift.TProcessor} that is used by this {@link WPServer}.
         */
        public TProcessor thriftProcessor;
        /**
         * The actual implementation of the service that was passed by the hosting device.
         */
        public Object impl;
        /**
         * Listener that will receive events when this service starts/stops.
         */
        public ServiceListener listener;

        /*
         * (non-Javadoc)
         *
         * @see com.amazon.whisperlink.services.WPProcessor#createProcessor()
         */
        @Override
        public TProcessor createProcessor() {
            // Hands out the single processor built in the subclass constructor, so every call
            // returns the same instance.
            return thriftProcessor;
        }

        /**
         * Supplies the device that startServiceInternal puts into the returned endpoint: the local
         * device for ServiceAdapter, the registered callback's device for CallbackAdapter.
         */
        public abstract Device getDevice();

        @Override
        public Object getProcessorImpl() {
            return impl;
        }

        @Override
        public Description getDescription() {
            // Builds a new Description from the stored field on each call instead of returning the
            // field itself; startServiceInternal calls this several times per start.
            return new Description(serviceDescription);
        }

        @Override
        public final void initialize() {
        }

        @Override
        public void onServerStart() {
            // The listener is optional and is null when started through an overload that takes
            // none.
            if (listener != null) {
                listener.serviceStarted();
            }
        }

        @Override
        public void onServerStop() {
            if (listener != null) {
                listener.serviceStopped();
            }
        }

        @Override
        public final String getDataPath(String dataKey) {
            return null;
        }

        @Override
        public TransportPermission allowTransport(
                TInternalCommunicationChannelFactory factory) {
            return TransportPermission.DEFAULT;
        }

        @Override
        public final boolean isDataProvider() {
            return false;
        }

        @Override
        public int getConnectionTimeout() {
            return 0;
        }
    }

    /**
     * An adapter used to make a {@link WPServer} look like a
     * {@link WPService}.
     *
     * @param <T>
     *            The interface of the service implementation.
     */
    private class ServiceAdapter<T> extends HostingManagerImpl.WPProcessorAdapter implements WPService {

        /**
         * Resolved once in either constructor and returned by getDevice for the life of the
         * adapter.
         */
        private Device localDevice;

        /**
         * Creates and instance of {@link ServiceAdapter}.
         */
        public ServiceAdapter(final String serviceId, final Class<T> iface,
                              final T impl, final ServiceListener listener) {

            localDevice = WhisperLinkUtil.getLocalDevice(false);
            // Takes the Description the registrar already holds for this SID on the local device;
            // when none is found the constructor throws IllegalArgumentException, which
            // initStartService lets reach the startService caller.
            serviceDescription = getDescriptionFromRegistrar(serviceId,
                    localDevice);

            if (null == serviceDescription) {
                // Service does not have a Description in the Registrar
                throw new IllegalArgumentException(String.format(
                        "Could not find service with service id %s", serviceId));
            }
            // Built from the interface and implementation together with a
            // ServiceEndpointImplSerializer; createProcessor hands this same instance to the
            // server.
            thriftProcessor = new TProcessorImpl<T>(iface, impl,
                    new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = listener;
        }

        /**
         * Creates an instance of {@link ServiceAdapter} built around a
         * given {@link Description}.
         *
         * @param serviceDescription
         *            A {@link Description} that must contain a non-null value
         *            for the SID property.
         * @param iface
         *            The service interface.
         * @param impl
         *            The implementation of the service.
         * @param listener
         *            Optional {@link ServiceListener}.
         */
        public ServiceAdapter(@NotNull final Description serviceDescription,
                              final Class<T> iface, final T impl, final ServiceListener listener) {

            localDevice = WhisperLinkUtil.getLocalDevice(false);
            this.serviceDescription = serviceDescription;
            thriftProcessor = new TProcessorImpl<T>(iface, impl,
                    new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = listener;
        }

        private Description getDescriptionFromRegistrar(final String serviceId,
                                                        final Device hostingDevice) {
            // Declared outside the try so the finally block can close it whether the loop returns
            // a match, throws, or finishes empty.
            Connection registrar = null;
            try {
                registrar = WhisperLinkUtil.getRegistrarConnection();
                for (Description description : ((Registrar.Iface) registrar.getClient())
                        .getServicesByDevice(hostingDevice)) {
                    // SIDs are compared with equals, so matching is exact and the first matching
                    // Description in the registrar's list is returned.
                    if (description.getSid().equals(serviceId)) {
                        return description;
                    }
                }
            } catch (TException e) {
                // A TException while connecting or listing is only logged, so it ends like a
                // missing service: null is returned and the constructor throws
                // IllegalArgumentException.
                Log.error(TAG, "Exception when getting registrar connection:",
                        e);
            } finally {
                if (registrar != null) {
                    registrar.close();
                }
            }
            Log.error(TAG, "Could not find declared service with service id "
                    + serviceId);
            return null;
        }

        @Override
        public void register(Registrar.Iface registrar,
                             List<String> preferredChannels) throws TException {
            // Registers the stored Description together with the channel list supplied by the
            // caller.
            registrar.registerService(serviceDescription, preferredChannels);
        }

        @Override
        public Device getDevice() {
            return localDevice;
        }
    }

    /**
     * Adapter used to convert a {@link WPCallback} into a {@link WPServer}.
     *
     * This adapter manages a {@link Description} as well: When
     * {@link #handleCallbackRegistered(DeviceCallback)} is called, it refreshes the
     * internal {@link Description} with the description of the callback.
     */
    private class CallbackAdapter<T> extends HostingManagerImpl.WPProcessorAdapter
            implements WPCallback {

        /**
         * Null until handleCallbackRegistered runs; getDevice and getRegisteredCallback both read
         * it.
         */
        public DeviceCallback callbackAddress;

        /**
         * Creates an instance of {@link CallbackAdapter}.
         *
         * @param serviceDescription
         *            The {@link Description} that describes the functionality
         *            of the callback being hosted.
         * @param iface
         *            The interface of the callback.
         * @param impl
         *            The implementation of the callback's interface.
         * @param listener
         *            Listener that will be made aware of callback events.
         */
        public CallbackAdapter(Description serviceDescription,
                               Class<T> iface, T impl, ServiceListener listener) {
            this.serviceDescription = serviceDescription;
            thriftProcessor = new TProcessorImpl<T>(iface, impl,
                    new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = listener;
        }

        /**
         * Stores the registered callback and replaces the internal
         * {@link Description} with a copy of the callback's description.
         */
        @Override
        public void handleCallbackRegistered(DeviceCallback registeredEndpoint) {
            this.callbackAddress = registeredEndpoint;
            // From here on getDescription reflects the registered callback's service rather than
            // the Description passed to the constructor.
            serviceDescription = registeredEndpoint.getCallbackService()
                    .deepCopy();
        }

        /**
         * Getter for the registered callback.
         *
         * @return DeviceCallback registered with a server.
         */
        @Override
        public DeviceCallback getRegisteredCallback() {
            return callbackAddress;
        }

        @Override
        public Device getDevice() {
            // Requires handleCallbackRegistered to have run first, because callbackAddress is null
            // before that.
            return callbackAddress.getDevice();
        }

        @Override
        public String getCallbackPrefix() {
            return null;
        }
    }

    private boolean startServer(WPServer server) {
        try {
            // A TException from start is logged and turned into false, which startServiceInternal
            // maps to a null endpoint.
            server.start();
            return true;
        } catch (TException e) {
            Log.error(TAG, "Couldn't start WPServer", e);
            return false;
        }
    }

    /**
     * Pool size is chosen in three steps: default 10, then 101 if the hashed SID matches either
     * constant, then THREADPOOL_SIZE from serverOptions overriding both. For example
     * {"THREADPOOL_SIZE":"4"} gives 4 even for a matching SID; "0" is accepted, "-1" throws
     * IllegalArgumentException, and "abc" throws NumberFormatException from Integer.parseInt.
     */
    private WPServer buildServer(WPProcessor processor,
                                 Map<String, String> serverOptions) {
        // Each server hosts exactly one processor.
        final List<WPProcessor> processors = Collections
                .singletonList(processor);


        int threadPoolSize = DEFAULT_MAX_THREADS;
        String sid = processor.getDescription().getSid();
        if (sid != null) {
            final String hashedSid = WhisperLinkUtil.hash(sid);
            if (EGG_CC_SID_PREOTA.equals(hashedSid) ||
                    EGG_CC_SID_POSTOTA.equals(hashedSid)) {
                threadPoolSize = EGG_THREAD_COUNT;
            }
        }

        if (serverOptions != null &&
                serverOptions.containsKey("THREADPOOL_SIZE")) {
            threadPoolSize = Integer.parseInt(serverOptions.get("THREADPOOL_SIZE"));
            if (threadPoolSize < 0) {
                throw new IllegalArgumentException("Negative thread pool size:" + threadPoolSize);
            }
        }
        Log.info(TAG, "buildServer: sid="+sid+" threadPoolSize="+threadPoolSize);
        // The SID is used both as the server name and, in startServiceInternal, as the map key.
        WPServer.Args args = new WPServer.Args(processors).maxWorkerThreads(threadPoolSize).name(sid);
        return new WPServer(args);
    }

    /**
     * Returns null instead of throwing when the server cannot start. On success the server is
     * stored under its SID; starting the same SID again replaces the map entry, after which
     * stopService by that SID reaches only the newer server.
     */
    private ServiceEndpoint startServiceInternal(WPProcessorAdapter processor, Map<String, String> serverOptions) {
        WPServer server = buildServer(processor, serverOptions);
        if (startServer(server)) {
            String sid = processor.getDescription().getSid();
            sidsToServers.put(sid, server);
            Log.info(TAG, "starting service id: " + sid);
            // The endpoint combines the adapter's device with a freshly built Description.
            return new ServiceEndpointImpl.Builder().fromDevice(
                    processor.getDevice()).fromDescription(
                    processor.getDescription()).build();
        } else {
            Log.info(TAG, "unable to start service id: " + processor.getDescription().getSid());
            return null;
        }
    }


    private <T> ServiceEndpoint initStartService(String serviceId, Class<T> iface, T service, ServiceListener listener, Map<String, String> serverOptions) throws WPNotReadyException, IllegalArgumentException {
        // Throws WPNotReadyException before any registrar lookup or adapter construction when the
        // platform is not ready.
        WhisperPlayImpl.getInstance().checkWPReady();
        ServiceAdapter<T> serviceAdapter = new ServiceAdapter<T>(serviceId, iface, service, listener);

        return startServiceInternal(serviceAdapter, serverOptions);
    }

    /**
     * The four SID-based overloads differ only in whether they pass the listener and serverOptions
     * or null in their place.
     */
    @Override
    public <T> ServiceEndpoint startService(String serviceId, Class<T> iface,
                                            T service) throws WPNotReadyException {
        return initStartService(serviceId, iface, service, null, null);
    }

    @Override
    public <T> ServiceEndpoint startService(String serviceId, Class<T> iface,
                                            T service, ServiceListener listener)
            throws WPNotReadyException {
        return initStartService(serviceId, iface, service, listener, null);
    }

    @Override
    public <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T service, Map<String, String> serverOptions) throws WPNotReadyException, IllegalArgumentException {
        return initStartService(serviceId, iface, service, null, serverOptions);
    }

    @Override
    public <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T service, ServiceListener listener, Map<String, String> serverOptions) throws WPNotReadyException, IllegalArgumentException {
        return initStartService(serviceId, iface, service, listener, serverOptions);
    }

    @Override
    public <T> ServiceEndpoint startService(ServiceDescription serviceDescription,
                                            Class<T> iface, T service) throws WPNotReadyException {

        return startService(serviceDescription, iface, service, null);
    }

    @Override
    public <T> ServiceEndpoint startService(ServiceDescription serviceDescription,
                                            Class<T> iface, T service, ServiceListener listener)
            throws WPNotReadyException {
        // Same readiness check as initStartService, done before the ServiceDescription is read.
        WhisperPlayImpl.getInstance().checkWPReady();
        Description description = new Description();
        String serviceIdentifier = serviceDescription.getServiceIdentifier();
        description.setSid(serviceIdentifier);
        // An advertised service gets AccessLevel.ALL, any other gets AccessLevel.HIDDEN.
        if (serviceDescription.isAdvertised()) {
            description.setAccessLevel(AccessLevel.ALL.getValue());
        } else {
            description.setAccessLevel(AccessLevel.HIDDEN.getValue());
        }
        String desc = serviceDescription.getApplicationData();
        // Application data and version are copied only when non-null, so otherwise those
        // Description fields stay unset.
        if (desc != null) {
            description.setAppData(desc);
        }

        Short version = serviceDescription.getVersion();
        if (version != null) {
            description.setVersion(version);
        }

        description.setSecurity(serviceDescription.getSecurity().getValue());

        WPProcessorAdapter adapter;

        // A null service identifier selects CallbackAdapter, whose Description is replaced once
        // the callback is registered. Otherwise ServiceAdapter uses the built Description as it
        // is, with no registrar lookup.
        if (serviceIdentifier == null) {
            adapter = new CallbackAdapter<T>(description, iface, service, listener);
        } else {
            adapter = new ServiceAdapter<T>(description, iface, service, listener);
        }

        // No server options on this path, so the pool size is the default or the hashed-SID value.
        return startServiceInternal(adapter,null);
    }

    @Override
    public void stopService(ServiceEndpoint callbackEndpoint) {

        if (callbackEndpoint != null) {
            // Delegates by the endpoint's service ID, so it stops whichever server is currently
            // mapped to that SID.
            stopService(callbackEndpoint.getServiceId());

        } else {
            Log.warning(TAG, "tried to stop a null callbackEndpoint");
        }
    }

    @Override
    public void stopService(String serviceId) {
        // The entry is not removed from the map after stopping, which is why shutDown checks
        // isServing before stopping each server.
        WPServer serverToStop = sidsToServers.get(serviceId);
        if (serverToStop != null) {
            serverToStop.stop();

        } else {
            Log.warning(TAG, "tried to stop service id "
                    + serviceId + " but couldn't find a matching service!");
        }
    }

    /**
     *  Shut down this object, stopping all managed WPServers.
     */
    public void shutDown() {
        // Stops only servers still serving, then clears the map so later stopService calls find
        // nothing.
        for (Map.Entry<String, WPServer> e : sidsToServers.entrySet()) {
            if (e.getValue().isServing()) {
                stopService(e.getKey());
            }
        }
        sidsToServers.clear();
    }

    @Override
    public ClientInfo getClientInfo() {
        // WPServer keeps the transport of the client being served on each worker thread; called
        // outside a served request this yields null, and the method returns null.
        TWhisperLinkTransport client = (TWhisperLinkTransport) WPServer
                .getClientInfo(Thread.currentThread());
        if (client == null) {
            Log.error(TAG, "getClientInfo(): Client is null");
            return null;
        }
        ClientInfoImpl clientInfo = new ClientInfoImpl();
        clientInfo.setUuid(client.getUUID());
        clientInfo.setAccountHint(client.getAccountHint());
        clientInfo.setAppId(client.getClientAppId());

        String protocol = client.getChannel();
        // "inet" is reported as LOCAL_NETWORK; any other channel name, including "cloud", passes
        // through unchanged.
        if (protocol.equals("inet")) {
            protocol = "LOCAL_NETWORK";
        } else if (protocol.equals("cloud")) {
            protocol = "cloud";
        }
        clientInfo.setChannel(protocol);
        return clientInfo;
    }

    /**
     * Called when the PlatformManager is no longer active.
     */
    void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        // Serving servers are disposed rather than stopped through stopService, and the map is
        // then cleared so later lookups by SID find nothing.
        for (WPServer server : sidsToServers.values()) {
            if (server.isServing()) {
                server.dispose();
            }
        }
        sidsToServers.clear();
    }
}

/*
 * Hosts local services and callbacks as Thrift servers. Each startService overload wraps the
 * caller's interface and implementation in a processor adapter. startServiceInternal then builds
 * and starts a WPServer for that adapter and records it by service id in sidsToServers. Stopping,
 * shutdown and platform-loss handling all find servers through that map, so only a service that
 * started successfully can later be stopped by id. The adapters hold the description, Thrift
 * processor and listener that the server needs, and they forward server start and stop events to
 * the listener.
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

public class HostingManagerImpl implements HostingManager {
    private static final String TAG = HostingManagerImpl.class.getSimpleName();
    /**
     * Maps service id to its server. A later start with the same id overwrites the entry. Stopping
     * a server leaves its entry in place; only shutDown and onPlatformNotReady empty the map.
     */
    private Map<String, WPServer> sidsToServers = new HashMap<String, WPServer>();
    private static final int DEFAULT_MAX_THREADS = 10;
    /**
     * Worker count used instead of DEFAULT_MAX_THREADS when the hashed sid equals one of the two
     * constants below.
     */
    private static final int EGG_THREAD_COUNT = 101;
    /**
     * Compared against WhisperLinkUtil.hash(sid) in buildServer; only the hash is kept here, never
     * the sid.
     */
    private static final String EGG_CC_SID_PREOTA = "0d5b0f2070f1e8096b93887e5d6518b2a3b604b51f06c7708c2ef25ca81e9a2a";
    private static final String EGG_CC_SID_POSTOTA = "32742ff3ec335b1423c7e88a0c4f05268c97544ab1a1dd39ee7e4e3be82e3b46";

    /**
     * Returns false instead of throwing, so startServiceInternal can log and return null rather
     * than let TException escape.
     */
    private boolean startServer(WPServer server) {
        try {
            server.start();
            return true;
        } catch(TException e) {
            Log.error(TAG, "Couldn't start WPServer", e);
            return false;
        }
    }

    /**
     * Builds a server with one processor, named after the sid. The thread count is settled in
     * order: 10 by default, then 101 if the sid hash matches, then THREADPOOL_SIZE from
     * serverOptions overrides both. For example, {THREADPOOL_SIZE=4} gives 4 workers even for a
     * matched sid. A non-numeric value makes parseInt throw NumberFormatException, a negative one
     * throws IllegalArgumentException, and zero passes the check.
     */
    private WPServer buildServer(WPProcessor proc, Map<String, String> serverOptions) {
        List<WPProcessor> procs = Collections.singletonList(proc);
        int maxThreads = DEFAULT_MAX_THREADS;
        String sid = proc.getDescription().getSid();
        // Callback descriptions carry no sid, so hashing is skipped and they keep the default pool
        // unless options say otherwise.
        if (sid != null) {
            // Services whose hashed sid matches a known one get a larger thread pool
            String hashedSid = WhisperLinkUtil.hash(sid);
            if (EGG_CC_SID_PREOTA.equals(hashedSid) || EGG_CC_SID_POSTOTA.equals(hashedSid))
                maxThreads = EGG_THREAD_COUNT;
        }
        if (serverOptions != null && serverOptions.containsKey("THREADPOOL_SIZE")) {
            maxThreads = Integer.parseInt(serverOptions.get("THREADPOOL_SIZE"));
            if (maxThreads < 0)
                throw new IllegalArgumentException("Negative thread pool size:" + maxThreads);
        }
        Log.info(TAG, "buildServer: sid=" + sid + " threadPoolSize=" + maxThreads);
        return new WPServer(
                new WPServer.Args(procs).maxWorkerThreads(maxThreads).name(sid));
    }

    /**
     * Each string-id overload funnels into initStartService, passing null for whichever listener
     * or options it lacks.
     */
    @Override
    public <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T impl)
            throws WPNotReadyException {
        return initStartService(serviceId, iface, impl, null, null);
    }

    @Override
    public <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T impl,
            ServiceListener serviceListener) throws WPNotReadyException {
        return initStartService(serviceId, iface, impl, serviceListener, null);
    }

    @Override
    public <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T impl, Map<String, String> serverOptions)
            throws WPNotReadyException, IllegalArgumentException {
        return initStartService(serviceId, iface, impl, null, serverOptions);
    }

    @Override
    public <T> ServiceEndpoint startService(String serviceId, Class<T> iface, T impl,
            ServiceListener serviceListener, Map<String, String> serverOptions)
            throws WPNotReadyException, IllegalArgumentException {
        return initStartService(serviceId, iface, impl, serviceListener, serverOptions);
    }

    @Override
    public <T> ServiceEndpoint startService(ServiceDescription service, Class<T> callbackIface, T callbackImpl)
            throws WPNotReadyException {
        return startService(service, callbackIface, callbackImpl, null);
    }

    /**
     * Builds a Description from the public ServiceDescription. Advertised services get
     * AccessLevel.ALL and others HIDDEN, and app data and version are copied only when non-null. A
     * null service identifier selects CallbackAdapter, otherwise ServiceAdapter. No server options
     * are passed on this path, so the pool size comes only from the default or the sid hash.
     */
    @Override
    public <T> ServiceEndpoint startService(ServiceDescription service, Class<T> callbackIface, T callbackImpl,
            ServiceListener callbackListener) throws WPNotReadyException {
        // Checked first, so no adapter or server is created when the readiness check throws.
        WhisperPlayImpl.getInstance().checkWPReady();
        Description desc = new Description();
        String sid = service.getServiceIdentifier();
        desc.setSid(sid);
        if (service.isAdvertised())
            desc.setAccessLevel(AccessLevel.ALL.getValue());
        else
            desc.setAccessLevel(AccessLevel.HIDDEN.getValue());
        String ad = service.getApplicationData();
        if (ad != null)
            desc.setAppData(ad);
        Short version = service.getVersion();
        if (version != null)
            desc.setVersion(version);
        desc.setSecurity(service.getSecurity().getValue());
        WPProcessorAdapter proc;
        if (sid == null)
            proc = new CallbackAdapter<>(desc, callbackIface, callbackImpl, callbackListener);
        else {
            proc = new ServiceAdapter<>(desc, callbackIface, callbackImpl, callbackListener);
        }
        return startServiceInternal(proc, null);
    }

    /**
     * The ServiceAdapter constructor looks the id up in the registrar. An id not declared for the
     * local device therefore throws IllegalArgumentException before any server is built.
     */
    private <T> ServiceEndpoint initStartService(String serviceId, Class<T> iface, T impl,
            ServiceListener serviceListener, Map<String, String> serverOptions)
            throws WPNotReadyException, IllegalArgumentException {
        WhisperPlayImpl.getInstance().checkWPReady();
        ServiceAdapter<T> proc = new ServiceAdapter<T>(serviceId, iface, impl, serviceListener);
        return startServiceInternal(proc, serverOptions);
    }

    /**
     * Records the server only after a successful start and returns an endpoint built from the
     * adapter's device and description. If the start fails, it returns null and records nothing.
     * An IllegalArgumentException from buildServer for a bad pool size passes through to the
     * caller.
     */
    private ServiceEndpoint startServiceInternal(WPProcessorAdapter proc,
            Map<String, String> serverOptions) {
        WPServer server = buildServer(proc, serverOptions);
        if (startServer(server)) {
            String sid = proc.getDescription().getSid();
            // The sid is read after the start, so if handleCallbackRegistered has replaced a
            // CallbackAdapter's description by then, the replaced sid becomes the key.
            sidsToServers.put(sid, server);
            Log.info(TAG, "starting service id: " + sid);
            ServiceEndpointImpl.Builder builder = new ServiceEndpointImpl.Builder();
            builder.fromDevice(proc.getDevice());
            builder.fromDescription(proc.getDescription());
            return builder.build();
        } else {
            Log.info(TAG, "unable to start service id: " + proc.getDescription().getSid());
            return null;
        }
    }

    @Override
    public void stopService(ServiceEndpoint callback) {
        // Stops by the endpoint's service id; a null endpoint is only logged.
        if (callback != null)
            stopService(callback.getServiceId());
        else
            Log.warning(TAG, "tried to stop a null callbackEndpoint");
    }

    /**
     * Stops the server without removing its map entry, so a later call with the same id finds it
     * again.
     */
    @Override
    public void stopService(String serviceId) {
        WPServer server = sidsToServers.get(serviceId);
        if(server != null)
            server.stop();
        else
            Log.warning(TAG, "tried to stop service id "+serviceId
                    +" but couldn't find a matching service!");
    }

    /**
     * Stops each server that is still serving, going through stopService by key, then empties the
     * map. Servers that were already stopped are skipped but are still dropped.
     */
    public void shutDown() {
        for (Map.Entry<String, WPServer> entry : sidsToServers.entrySet()) {
            if (entry.getValue().isServing()) {
                stopService(entry.getKey());
            }
        }
        sidsToServers.clear();
    }

    /**
     * WPServer.getClientInfo is keyed by the calling thread, so data comes back only on a thread
     * the server is using for a request; elsewhere this logs and returns null. The channel name
     * inet is reported as LOCAL_NETWORK, and other names pass through unchanged.
     */
    @Override
    public ClientInfo getClientInfo() {
        TWhisperLinkTransport client = (TWhisperLinkTransport) WPServer.getClientInfo(Thread
                .currentThread());
        if (client != null) {
            ClientInfoImpl info = new ClientInfoImpl();
            info.setUuid(client.getUUID());
            info.setAccountHint(client.getAccountHint());
            info.setAppId(client.getClientAppId());
            String channel = client.getChannel();
            if(channel.equals("inet"))
                channel = "LOCAL_NETWORK";
            else if(channel.equals("cloud"))
                channel = "cloud";
            info.setChannel(channel);
            return info;
        } else {
            Log.error(TAG, "getClientInfo(): Client is null");
            return null;
        }
    }

    /**
     * Shared WPProcessor behaviour for both adapters. Each subclass constructor fills
     * thriftProcessor, impl, serviceDescription and listener. initialize, getDataPath and
     * isDataProvider are final fixed answers, so no adapter acts as a data provider.
     */
    private abstract class WPProcessorAdapter implements WPProcessor {
        public TProcessor thriftProcessor;
        public Object impl;
        public Description serviceDescription;
        public ServiceListener listener;

        @Override
        public TProcessor createProcessor() {
            return thriftProcessor;
        }

        @Override
        public Object getProcessorImpl() {
            return impl;
        }

        public abstract Device getDevice();

        @Override
        public final void initialize() {

        }

        /**
         * Callers such as startServiceInternal can therefore change the result without altering
         * the adapter's stored description.
         */
        @Override
        public Description getDescription() {
            // Return a copy of the stored description.
            return new Description(serviceDescription);
        }

        @Override
        public final String getDataPath(String dataKey) {
            return null;
        }

        @Override
        public final boolean isDataProvider() {
            return false;
        }

        /**
         * The listener is optional: overloads called without one pass null, and then no event is
         * forwarded.
         */
        @Override
        public void onServerStart() {
            if (listener != null)
                listener.serviceStarted();
        }

        @Override
        public void onServerStop() {
            if (listener != null)
                listener.serviceStopped();
        }

        @Override
        public TransportPermission allowTransport(TInternalCommunicationChannelFactory factory) {
            return TransportPermission.DEFAULT;
        }

        @Override
        public int getConnectionTimeout() {
            return 0;
        }

    }

    /**
     * Adapter for a named service on the local device; register hands its stored description and
     * the local IPs to the registrar.
     */
    private class ServiceAdapter<T> extends WPProcessorAdapter implements WPService {
        /**
         * Field initializers run before the constructor body, so the first constructor can already
         * pass this device to getDescriptionFromRegistrar.
         */
        private Device localDevice = WhisperLinkUtil.getLocalDevice(false);

        public ServiceAdapter(String serviceId, Class<T> iface, T impl, ServiceListener listener) {
            serviceDescription = getDescriptionFromRegistrar(serviceId, localDevice);
            if (serviceDescription == null)
                throw new IllegalArgumentException(
                        String.format("Could not find service with service id %s", serviceId));
            thriftProcessor = new TProcessorImpl<T>(iface, impl,
                    new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = listener;
        }

        /**
         * Used by the ServiceDescription path: the description is taken as built, with no
         * registrar lookup, so the id need not be declared beforehand.
         */
        public ServiceAdapter(@NotNull Description desc, Class<T> iface, T impl,
                ServiceListener listener) {
            serviceDescription = desc;
            thriftProcessor = new TProcessorImpl<T>(iface, impl,
                    new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = listener;
        }

        @Override
        public void register(Registrar.Iface registrar, List<String> localIps) throws TException {
            registrar.registerService(serviceDescription, localIps);
        }

        @Override
        public Device getDevice() {
            return localDevice;
        }

        /**
         * Opens a registrar connection and scans that device's services for an exact sid match,
         * returning the first one found. The connection is closed in every case. Both a TException
         * and no match yield null, which the constructor turns into IllegalArgumentException.
         */
        private Description getDescriptionFromRegistrar(String serviceId, Device device) {
            Connection conn = null;
            try {
                conn = WhisperLinkUtil.getRegistrarConnection();
                for (Description service : ((Registrar.Iface) conn.getClient()).getServicesByDevice(device)) {
                    if (service.getSid().equals(serviceId))
                        return service;
                }
            } catch (TException e) {
                Log.error(TAG, "Exception when getting registrar connection:", e);
            } finally {
                if (conn != null)
                    conn.close();
            }
            Log.error(TAG, "Could not find declared service with service id " + serviceId);
            return null;

        }

    }

    /**
     * Adapter for a callback without a sid; its final description and its device come from the
     * DeviceCallback delivered to handleCallbackRegistered.
     */
    private class CallbackAdapter<T> extends WPProcessorAdapter implements WPCallback {
        public DeviceCallback callbackAddress;

        public CallbackAdapter(Description service, Class<T> iface, T impl, ServiceListener listener) {
            serviceDescription = service;
            thriftProcessor = new TProcessorImpl<T>(iface, impl,
                    new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = listener;
        }

        @Override
        public String getCallbackPrefix() {
            return null;
        }

        /**
         * Replaces the caller-built description with a deep copy of the registered callback
         * service, so later getDescription calls return the registered one.
         */
        @Override
        public void handleCallbackRegistered(DeviceCallback address) {
            callbackAddress = address;
            serviceDescription = callbackAddress.getCallbackService().deepCopy();
        }

        @Override
        public DeviceCallback getRegisteredCallback() {
            return callbackAddress;
        }

        /**
         * Reads the device from the registered callback, so it relies on handleCallbackRegistered
         * having run first.
         */
        @Override
        public Device getDevice() {
            return callbackAddress.getDevice();
        }

    }

    /**
     * Disposes each server still serving and then forgets all entries. After this no earlier
     * service id can be stopped, and services must be started again.
     */
    void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        for (WPServer server : sidsToServers.values()) {
            if (server.isServing())
                server.dispose();
        }
        sidsToServers.clear();
    }
}

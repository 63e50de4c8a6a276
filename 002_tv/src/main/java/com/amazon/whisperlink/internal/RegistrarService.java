/*
 * Acts as the local registrar system service: it records which services run on this device, hands
 * out internal transports to reach them, and forwards discovery events to registered listeners.
 * Several concurrent maps keyed by sid hold the startable, DIAL, system and dynamic services, and
 * registeredServices holds the route built when a service registers. Registration writes a
 * ConnectionRoute and usually an entry in the DiscoveryStore, and getInternalRoute later turns
 * that route into a wrapped transport. Explorer and DiscoveryManager events become RegistrarCb
 * calls through callbackConnectionCache. startAndWait launches a lazy service and blocks on its
 * description object until registerService stores the route and calls notifyAll. Added and removed
 * sids are collected in CachedServiceUpdates and announced later on the WP thread.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TLayeredTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection.ConnectCompleteHandler;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log.LogHandler;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class RegistrarService extends DefaultSystemService implements Registrar.Iface {
    private static final String TAG = "RegistrarService";
    /**
     * Set once by the static block through setUpRegistrarServiceDescription and returned by
     * getSystemServiceDescription, so it exists before any instance is built.
     */
    private static Description WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    /**
     * Template for callback services: hidden access level and version 1. getCallbackDescription
     * deep-copies it for each registration, so per-caller access level, version and security never
     * change the shared template.
     */
    private static Description DEVICE_CB_SERVICE_DESCRIPTION;

    /**
     * Prefix tested by isAIVService; removal callbacks for sids that start with this string go
     * through the per-transport check in isDeviceLostOnAllTransports instead of always firing.
     */
    private static final String AIV_SERVICE_NAME = "amzn.aiv";
    /**
     * Holds the service lists of this device and of discovered devices; local registrations reach
     * it only through addLocalServiceToStore and removals through removeLocalServiceFromStore.
     */
    private DiscoveryStore discoveryStore;
    private DiscoveryManager discoveryManager;
    /**
     * Collects added and removed sids until an announcement runs. Its add methods return a flag,
     * and callers post handleServiceAnnouncement only when that flag is true.
     */
    private CachedServiceUpdates announcementCache = new CachedServiceUpdates();
    /**
     * Listener connections per callback interface. It is shared with EndpointDiscoveryService and
     * emptied by onServerStop.
     */
    private CallbackConnectionCache callbackConnectionCache;
    /**
     * Set in onServerStart and cleared in onServerStop; while false, reAnnounceDiscoveryRecords
     * does nothing, so queued announcements are dropped.
     */
    private boolean started;
    /**
     * Version written into every ConnectionInfo. It only grows, by one each time
     * getConnectionInfoInternal sees a local Device that differs from lastKnownLocalDevice.
     */
    private int sequenceNumber;
    /**
     * Local Device seen on the previous getConnectionInfoInternal call; null until the first call,
     * which therefore never bumps sequenceNumber.
     */
    private Device lastKnownLocalDevice;
    /**
     * Declared above the static block on purpose: static initializers run in text order, so the
     * set already exists when setUpDACSupportedTransports fills it. Placed below the block, that
     * call would hit a null field.
     */
    private static final Set<String> DAC_SUPPORTED_TRANSPORTS = new HashSet<String>();
    static {
        // Runs once at class load, before any constructor, so both static descriptions are ready
        // for the first instance.
        setUpRegistrarServiceDescription();
        setUpDACSupportedTransports();
    }

    /*
     * Key: serialId of the service Value: Services
     */
    Map<String, LazyStartableServiceDescription> startableServices;
    /*
     * Key: serialId of the service Value: Services
     */
    private Map<String, LazyStartable> startableDialServices;
    /*
     * Key: serialId of the service Value: Services
     */
    Map<String, Description>           systemServices;
    /*
     * Key: serialId of the service Value: Services
     */
    Map<String, Description>           dynamicServices;
    /*
     * Key: serviceId (serialId + appIdentifier in case of startable service)
     * Value: Route for the service
     */
    Map<String, ConnectionRoute>       registeredServices;

    /**
     * List of currently launching services and DIAL services.
     */
    private Set<String>                launchingServices;

    /**
     * Receives explorer completion events; searchComplete informs it before any RegistrarCb
     * listener is called.
     */
    private EndpointDiscoveryService endpointDiscoveryService;

    /**
     * The construction order matters: the callback cache is built before EndpointDiscoveryService,
     * which takes it, and that service is built before DiscoveryManager, which takes it in turn.
     */
    public RegistrarService() {
        super();
        discoveryStore = new DiscoveryStore();
        startableServices = new ConcurrentHashMap<String, LazyStartableServiceDescription>();
        startableDialServices = new ConcurrentHashMap<String, LazyStartable>();
        systemServices = new ConcurrentHashMap<String, Description>();
        dynamicServices = new ConcurrentHashMap<String, Description>();
        registeredServices = new ConcurrentHashMap<String, ConnectionRoute>();
        // Unlike the concurrent maps above, this set is a plain HashSet, so every read and write
        // elsewhere is wrapped in synchronized(launchingServices).
        launchingServices = new HashSet<String>();

        // getCallbackInterfaces is called here, during construction, so the cache knows the
        // RegistrarCb and ServiceDiscoveryCb interfaces from the start.
        callbackConnectionCache = new CallbackConnectionCache(getCallbackInterfaces());
        endpointDiscoveryService = new EndpointDiscoveryService(this, callbackConnectionCache);
        discoveryManager = new DiscoveryManager(this, endpointDiscoveryService);
        started = false;
        sequenceNumber = 0;
        lastKnownLocalDevice = null;
    }

    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    public EndpointDiscoveryService getEndpointDiscovery() {
        return endpointDiscoveryService;
    }

    @Override
    protected Class<?>[] getCallbackInterfaces() {
        return new Class[] { RegistrarCb.class, ServiceDiscoveryCb.class };
    }

    @Override
    public synchronized void initialize() {
    }

    @Override
    public synchronized void onServerStart() {
        started = true;
        discoveryManager.start();
    }

    @Override
    public synchronized void onServerStop() {
        Log.info(TAG, "Stopping Register Service");
        started = false;
        registeredServices.clear();
        announcementCache.clear();
        callbackConnectionCache.clear();
    }

    @Override
    public TProcessor createProcessor() {
        return new Registrar.Processor<Registrar.Iface>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public Description getSystemServiceDescription() {
        return WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    }

    /**
     * Builds a transport to a locally registered service. The channel is picked first (default
     * internal channel if the route asked for it, otherwise the first of the route's transports
     * the manager knows), then a secure or plain transport is opened, then it is wrapped. Returns
     * null when the sid has no route or no channel is found; both cases follow from the null
     * checks below.
     */
    public TTransport getInternalRoute(String serviceId, int applicationContext)
            throws TTransportException {
        ConnectionRoute registeredService = registeredServices.get(serviceId);

        if (registeredService == null) {
            Log.error(TAG, "Service Id is not registered :" + serviceId);
            return null;
        }

        TInternalCommunicationChannelFactory channel = null;

        // Check if service has requested default internal channel
        if (registeredService.usesDefaultInternalChannel) {
            String defaultChannelName = PlatformManager.getPlatformManager().getDefaultInternalChannel();
            channel = TTransportManager.getTransportManager().getInternalChannel(defaultChannelName);
        }

        // Try any other internal channel
        if (channel == null) {
            List<String> internalTransports = registeredService.transports;
            for (String id : internalTransports) {
                channel = TTransportManager.getTransportManager().getInternalChannel(id);
                if (channel != null) {
                    break;
                }
            }
        }

        Log.debug(TAG, "Obtained internal channel :"
                + (channel == null ? null : channel.getCommunicationChannelId()));

        TTransport transport = null;
        // Internal encryption decides which channel method opens the transport; a separate check
        // below decides whether the connection itself is wrapped securely.
        boolean requireSecureInternal = WhisperLinkUtil.serviceRequiresInternalEncryption(registeredService.description.getSecurity());
        if (channel != null) {
            if (requireSecureInternal) {
                transport = channel.getSecureTransport(serviceId, 0);
            } else {
                transport = channel.getTransport(serviceId, 0);
            }
        }

        // No optimization for WP Cache
        if (transport != null && !(transport instanceof TWpObjectCacheTransport)) {
            Log.debug(TAG, "Wrapping internal transport for: " + registeredService.description);
            boolean secureConnectionEstablishment = WhisperLinkUtil.connectionRequiresEncryption(registeredService.description.getSecurity());
            boolean isSecureTransportFeatureSupported = PlatformManager.getPlatformManager()
                    .isFeatureSupported(SecureTransportFeature.class);

            if (secureConnectionEstablishment && isSecureTransportFeatureSupported) {
                transport = PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)
                        .getSecureWhisperLinkTransport(transport, null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                0, null,
                                null,
                                null
                        );
            } else {
                // The plain wrapper is built with the server flag set, because this side accepts
                // the connection on behalf of the registered service.
                transport = new TWhisperLinkTransport(transport, null,
                        null,
                        true, // since this is the server wrapping transport
                        null,
                        null,
                        null,
                        null,
                        true);
            }
        }
        return transport;
    }

    /**
     * Returns true when the platform's default internal channel name appears in the list; an empty
     * list gives false. The result is stored in the route as usesDefaultInternalChannel.
     */
    private boolean searchForDefault(List<String> internalTransports) {
        String defaultInternalChannel = PlatformManager.getPlatformManager().getDefaultInternalChannel();
        for (String internalTransport : internalTransports) {
            if (internalTransport.equals(defaultInternalChannel)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ConnectionInfo getConnectionInfo(String destinationUuid) throws TException {
        return getConnectionInfoInternal(destinationUuid, TTransportManager.ApiLevel.API_LEVEL1);
    }

    @Override
    public ConnectionInfo getConnectionInfo2(String destinationUuid) throws TException {
        return getConnectionInfoInternal(destinationUuid, TTransportManager.ApiLevel.API_LEVEL2);
    }

    /**
     * Gets connection info at given API level.
     *
     * @param destinationUuid the UUID of the destination device
     * @param apiLevel the desired API level that should be used for retrieving destination device
     * @return the connection info
     * @throws TException if operation failed
     */
    private ConnectionInfo getConnectionInfoInternal(String destinationUuid, TTransportManager.ApiLevel apiLevel) throws TException {
        ConnectionInfo connectionInfo = new ConnectionInfo();

        Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        // Example: calls that see local devices A, A, B, B return versions 0, 0, 1, 1; the first
        // call only records A because lastKnownLocalDevice is still null.
        if (lastKnownLocalDevice != null && !lastKnownLocalDevice.equals(localDevice)) {
            sequenceNumber++;
        }
        lastKnownLocalDevice = localDevice;
        connectionInfo.setConnectionInfoVersion(sequenceNumber);

        connectionInfo.setSource(localDevice);

        Device definition = null;
        // Both branches throw TException when the uuid is unknown: level 1 through getDevice,
        // level 2 explicitly below.
        switch (apiLevel) {
            case API_LEVEL1:
                definition = getDevice(destinationUuid);
                break;

            case API_LEVEL2:
                definition = discoveryManager.getDiscoveryManager2().getDevice(destinationUuid);
                if (definition == null) {
                    throw new TException("No device in DM2 with uuid=" + destinationUuid);
                }
                break;
        }
        connectionInfo.setDestination(definition);
        // Tells the destination which snapshot of local services the source holds.
        connectionInfo.setSourceServicesHash(discoveryStore.getLocalSnapshotHash());
        return connectionInfo;
    }

    @Override
    public String getAppId(String serviceId) throws TException {
        LazyStartableServiceDescription service = startableServices.get(serviceId);
        if (service != null) {
            return service.getApplicationId();
        } else {
            // Get route from registered services and retrieve package name
            ConnectionRoute route = registeredServices.get(serviceId);
            if (route != null) {
                return route.applicationIdentifier;
            } else {
                throw new TException("Unable to get AppId for service: " + serviceId);
            }
        }
    }

    /**
     * Registers a service. The service is validated first; system and callback names are
     * rejected.
     * Steps for startable service registration: <ul>
     *      <li>Check if caller and startable service parsed from whisperplay.xml ownership matches
     * <li>Register the service
     *      </ul>
     * <p> Steps for app service registration:
     *      <ul><li>Clean up app data
     * <li>Register the service
     *      </ul>
     * @param serviceDescription the service to register
     * @param internalTransports the list of transport ids that will be used to communicate w/ the
     * app service
     * @return application service description
     */
    @Override
    public Description registerService(Description serviceDescription, List<String> internalTransports)
            throws TException {
        validateServiceDescription(serviceDescription);

        // Startable sids are known in advance from parsed service definitions, so the caller's own
        // description is not trusted on this path.
        if (isStartableService(serviceDescription)) {
            // Register startable service
            LazyStartableServiceDescription lazyDescription = startableServices.get(serviceDescription.getSid());
            // The caller's app id must equal the one parsed for the service; a null caller id
            // never matches, so the registration is refused.
            if (!doesCallerOwnStartableService(lazyDescription)) {
                throw new TException(
                        "Can't register service, caller registering the service is different from the service parsed from whisperplay.xml");
            }

            // The parsed description, not the one the caller sent, is the one routed and returned.
            Description description = lazyDescription.getDescription();

            registerServiceInternal(internalTransports, description, lazyDescription.getApplicationId());
            // Notify registration
            synchronized (lazyDescription) {
                lazyDescription.notifyAll();
            }
            return description;
        } else {
            // Dynamic services have their appData shortened in place before being stored, so the
            // stored and returned description is the shortened one.
            truncateAppData(serviceDescription);
            // Register application service
            dynamicServices.put(serviceDescription.getSid(), serviceDescription);
            registerServiceInternal(internalTransports, serviceDescription, getCallerAppId());
            return serviceDescription;
        }
    }

    /**
     * Checks run in this order: null, a sid already used by a system service, a callback-style
     * sid, then the security rule in securityAllowedForService. The first failure is thrown as a
     * TException.
     */
    private void validateServiceDescription(@Nullable Description serviceDescription) throws TException {
        if (serviceDescription == null) {
            throw new TException("Cannot register null service description");
        } else if (isSystemService(serviceDescription)) {
            throw new TException("Cannot register taken system service names. Service name :"
                    + serviceDescription.getSid());
        } else if (WhisperLinkUtil.isCallback(serviceDescription)) {
            throw new TException("Cannot register service with callback name. Service name :"
                    + serviceDescription.getSid());
        } else if (!securityAllowedForService(serviceDescription)) {
            throw new TException(
                    "Security not supported, cannot register service requiring Security");
        }
    }

    /**
     * Replaces appData on the given object, so the caller's description is changed as well.
     */
    private void truncateAppData(@NotNull Description serviceDescription) {
        serviceDescription.appData = WhisperLinkUtil.truncateAppData(serviceDescription.appData, TAG);
    }

    /**
     * isSystemService.
     *
     * @param serviceDescription - serviceDescription to lookup
     * @return true if service is system service
     */
    private boolean isSystemService(@NotNull Description serviceDescription) {
        return systemServices.containsKey(serviceDescription.getSid());
    }

    /**
     * isStartableService.
     *
     * @param serviceDescription - serviceDescription to lookup
     * @return true if service is startable service
     */
    private boolean isStartableService(@NotNull Description serviceDescription) {
        return startableServices.containsKey(serviceDescription.getSid());
    }

    /**
     * Returns whether caller is the owner of the startable service.
     *
     * @return true if wp service definition parsed from applications whisperplay.xml and the caller
     * registering the service have the same ownership
     */
    private boolean doesCallerOwnStartableService(@NotNull LazyStartableServiceDescription lazyDescription) {
        // A null caller id counts as not owning the service.
        String callerAppIdentifier = getCallerAppId();
        return (callerAppIdentifier != null && callerAppIdentifier.equals(lazyDescription.getApplicationId()));
    }

    /**
     * Get appIdentifier of the caller registering the service.
     *
     * @return the peer app identifier if called over a transport, otherwise the local
     * platform's app identifier
     */
    @Nullable
    private String getCallerAppId() {
        String peerAppId = null;
        // A current transport means the call arrived over a connection; the peer app id is read
        // only from layered transports, so any other transport type yields null.
        TTransport transport = WPServer.getCurrentTransport();
        if (transport != null) {
            // called from another device
            peerAppId = transport instanceof TLayeredTransport ? ((TLayeredTransport) transport).getPeerAppId() : null;
        } else {
            // called from local application
            peerAppId = PlatformCoreManager.getPlatformManager().getAppId();
        }
        return peerAppId;
    }

    /**
     * Adds implementation service.
     *
     * @param supportedTransports list of internal transports service supports
     * @param serviceDescription - service to register
     * @param applicationId - app that registered the service
     */
    private void registerServiceInternal(@NotNull List<String> supportedTransports, @NotNull Description serviceDescription,
            @NotNull String applicationId) {
        // A second registration with the same sid replaces the earlier route, including its
        // transports and owner.
        Log.info(TAG, String.format("Registering service %s from package %s", serviceDescription.getSid(), applicationId));
        registeredServices.put(serviceDescription.getSid(), new ConnectionRoute(serviceDescription, supportedTransports,
                searchForDefault(supportedTransports), applicationId));
    }

    /**
     * The announcement runs later on the WP thread, so callers that changed the cache are not
     * blocked by discovery work; force is passed through unchanged.
     */
    private void handleServiceAnnouncement(final boolean force) {
        ThreadUtils.postToWPThread("RegistrarService_reAnnounce", new Runnable() {
            @Override
            public void run() {
                reAnnounceDiscoveryRecords(force);
            }
        });
    }

    @Override
    public void deregisterService(Description service) throws TException {
        final Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        // A missing local device or description is only logged; the call returns without error.
        if (localDevice == null || service == null) {
            Log.error(
                    TAG,
                    "Invalid service input for registerServiceInternal. localDevice: "
                            + (localDevice == null ? "nullDevice" : localDevice.uuid)
                            + ", description : "
                            + (service == null ? "nullDescription" : service.sid));
            return;
        }
        final String serviceId = service.sid;
        Log.info(TAG, "Trying to deRegister " + serviceId);
        // System services are never removed here, and no callback is sent for them.
        if (systemServices.containsKey(serviceId)) {
            Log.debug(TAG, "Don't deregister system service=" + serviceId);
            return;
        }
        // Clearing the launching mark lets a later startAndWait launch this sid again.
        synchronized (launchingServices) {
            launchingServices.remove(serviceId);
        }
        dynamicServices.remove(serviceId);

        final ConnectionRoute route = registeredServices.remove(serviceId);
        Log.debug(TAG, "remove service from discovery manager, sid=" + serviceId);
        // Listeners hear about the removal only if a route existed, and the explorer id in the
        // callback is null because the change is local.
        if (route != null) {
            ConnectCompleteHandler cch = new ConnectCompleteHandler<RegistrarCb.Iface>() {
                @Override
                public void connectFail(int errorCode) throws TException {
                    Log.error(TAG, "Failed to connect to callback: " + errorCode);
                }

                @Override
                public void connectSuccess(RegistrarCb.Iface client) throws TException {
                    client.serviceRemoved(localDevice, route.description, null);
                }

            };
            invokeCallback(RegistrarCb.class, registarListenerFactory, cch);
        }
    }

    @Override
    public void search(Description target, List<String> explorerIds) throws TException {
        for( String explorerId : explorerIds ) {
            Log.perf(TAG, "End2EndDiscovery_" + explorerId, "Perf Logging", LogHandler.PerfIndicator.START);
        }
        searchAll(target, explorerIds, true);
    }

    @Override
    public void cancelSearch(List<String> explorerIds) throws TException {
        try {
            discoveryManager.stopSearch(explorerIds);
        } catch (IllegalStateException e) {
            throw new TException("Fail to cancel search on explorers", e);
        }
    }

    /**
     * Lists the available Explorers in wplay which can be used to configure a discoverability.
     *
     * @return -- List of available explorer URIs.
     * @throws TException
     */
    @Override
    public List<String> getAvailableExplorers() throws TException {
        return discoveryManager.getAvailableExplorers();
    }

    @Override
    public void addRegistrarListener(DeviceCallback listener) throws TException {
        addListener(RegistrarCb.class, listener);
    }

    @Override
    public void removeRegistrarListener(DeviceCallback listener) throws TException {
        removeListener(RegistrarCb.class, listener);
    }

    @Override
    protected void addListener(@Nullable Class<?> callbackInterface, @Nullable DeviceCallback deviceCallback) {
        try {
            callbackConnectionCache.addCallbackConnection(deviceCallback, registarListenerFactory,
                    callbackInterface);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal add listener argument: "
                    + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:"
                    + e.getMessage());
        }
    }

    @Override
    protected void removeListener(@Nullable Class<?> callbackInterface,
            @Nullable DeviceCallback deviceCallback) {
        try {
            // The callback interface is not used; the connection is removed by the DeviceCallback
            // alone.
            callbackConnectionCache.removeCallbackConnection(deviceCallback);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: "
                    + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:"
                    + e.getMessage());
        }
    }

    @Override
    protected void removeListeners(String appId) {
        Log.info(TAG, "Removing all callbacks for app=" + appId);
        callbackConnectionCache.removeDeviceCallbacksByApp(appId);
    }

    @Override
    public List<Description> getLocalRegisteredServices() throws TException {
        return discoveryStore.getPublicServicesOnLocalDevice();
    }

    @Override
    public List<Device> getKnownDevices(DescriptionFilter filter) throws TException {

        if (filter == null) {
            filter = new SimpleFilter.ServiceIdFilter(null);
        }

        // The store's second argument is false only when the filter explicitly sets unavailable to
        // true; an unset flag behaves like false.
        boolean checkRouteAvailability = filter.isSetUnavailable() && filter.isUnavailable();
        return discoveryStore.getDevicesWithExposedService(filter.sid, !checkRouteAvailability);
    }

    @Override
    public List<DeviceServices> getAllServices() {
        return discoveryStore.getAllExposedDeviceServices();
    }

    public List<DeviceServices> getAllTrackedServices() {
        return discoveryStore.getAllDeviceServices();
    }

    @Override
    public List<Description> getServicesByDevice(Device device) {
        List<Description> services = discoveryStore.getServices(device.getUuid());

        if (!WhisperLinkUtil.isLocalDevice(device)) {
            return DiscoveryStore.getExposedServices(services, device);
        }

        services.addAll(dynamicServices.values());
        return services;
    }

    @Override
    public void clearDiscoveredCache() throws TException {
        this.discoveryManager.clearExternalDevices();
    }

    /**
     * A service counts as local only if its route exists and its access-level bit field contains
     * LOCAL. A missing route or description is logged and gives false.
     */
    public boolean isServiceLocal(String serviceId) {
        final ConnectionRoute route = registeredServices.get(serviceId);
        if (route != null && route.description != null) {
            return ThriftEnumBitFieldUtil.contains(route.description.accessLevel, AccessLevel.LOCAL);
        } else {
            Log.error(TAG, "Route information null while comparing local access level.");
            return false;
        }
    }

    /**
     * Never returns null: an unknown or disabled sid yields a new description whose sid is
     * SERVICE_UNKNOWN.
     */
    public Description getServiceDescription(String serviceId) throws TException {
        Description description = discoveryStore.getEnabledService(
                WhisperLinkUtil.getLocalDeviceUUID(), serviceId);
        if (description == null) {
            description = new Description();
            description.setSid("SERVICE_UNKNOWN");
        }
        return description;
    }

    /** EndpointDiscoveryService callback methods */
    public void discoverableComplete(final Explorer explorer) {
        ConnectCompleteHandler cbc = new ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(RegistrarCb.Iface client) throws TException {
                client.discoveryComplete(explorer.getExplorerIdentifier());
            }

            @Override
            public void connectFail(int errorCode) throws TException {
                Log.error(TAG, "Failed to connect to discoverable complete callback: " + errorCode);
            }

        };
        invokeCallback(RegistrarCb.class, registarListenerFactory, cbc);
    }

    public void searchComplete(final Explorer explorer) {
        // EDS will be listening to these, calling outside EDS now so other
        // modules will not worry about this pseudo listener
        endpointDiscoveryService.searchComplete(explorer.getExplorerIdentifier());

        ConnectCompleteHandler cbc = new ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(RegistrarCb.Iface client) throws TException {
                client.searchComplete(explorer.getExplorerIdentifier());
            }

            @Override
            public void connectFail(int errorCode) throws TException {
                Log.error(TAG, "Failed to connect to discoverable complete callback: " + errorCode);
            }

        };
        invokeCallback(RegistrarCb.class, registarListenerFactory, cbc);
    }

    // Service Callbacks

    private void invokeServiceAddedCallback(final Device remoteDevice, final Description remoteService,
            final String explorerId) {
        if (remoteDevice == null || remoteService == null) {
            Log.error(
                    TAG,
                    "Invalid service input for invokeServiceAddedCallback. localDevice: "
                            + (remoteDevice == null ? "nullDevice" : remoteDevice.uuid)
                            + ", description : "
                            + (remoteService == null ? "nullDescription" : remoteService.sid));
            return;
        }
        Log.perf(TAG, "RegistrarCallBack_ServiceAdded", "Perf Logging",
                LogHandler.PerfIndicator.START);
        ConnectCompleteHandler cbc = new ConnectCompleteHandler<RegistrarCb.Iface>() {

            @Override
            public void connectSuccess(RegistrarCb.Iface client) throws TException {

                client.serviceAdded(remoteDevice, remoteService, explorerId);
            }

            @Override
            public void connectFail(int errorCode) throws TException {
                Log.error(TAG, "Failed to connect to service added callback: " + errorCode);
            }

        };
        invokeCallback(RegistrarCb.class, registarListenerFactory, cbc);
    }

    /**
     * Unlike the added case, the removal goes through invokeCallbackWithReferenceCounting, which
     * may skip listeners for sids checked by shallInvokeServiceRemovedCallback.
     */
    private void invokeServiceRemovedCallback(final Device remoteDevice, final Description remoteService,
            final String explorerId) {
        // The guard tests the device and the explorer id; the description is only named in the log
        // message.
        if (remoteDevice == null || explorerId == null) {
            Log.error(
                    TAG,
                    "Invalid service input for invokeServiceRemovedCallback. device: "
                            + (remoteDevice == null ? "nullDevice" : remoteDevice.uuid)
                            + ", description : "
                            + (remoteService == null ? "nullDescription" : remoteService.sid));
            return;
        }
        Log.perf(TAG, "RegistrarCallBack_ServiceRemoved", "Perf Logging",
                LogHandler.PerfIndicator.START);

        ConnectCompleteHandler cbc = new ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(RegistrarCb.Iface client) throws TException {
                client.serviceRemoved(remoteDevice, remoteService, explorerId);
            }

            @Override
            public void connectFail(int errorCode) throws TException {
                Log.error(TAG, "Failed to connect to service removed callback: " + errorCode);
            }
        };
        invokeCallbackWithReferenceCounting(RegistrarCb.class, registarListenerFactory, cbc,
                remoteDevice.getUuid(), remoteService.getSid());
    }

    /**
     * Passes a device learned from an incoming connection, with its services hash, straight to the
     * discovery manager.
     */
    public void deviceFoundFromConnection(Device d, String snapshotHash) {
        discoveryManager.deviceFoundFromConnection(d, snapshotHash);
    }

    public boolean deviceFound(Explorer explorer, Device d) {
        return false;
    }

    public void deviceLost(Explorer explorer, Device d) {
    }

    /**
     * Listeners hear about the service only if its access level fits the level hinted by the
     * device; otherwise the event is logged and dropped.
     */
    public void serviceFound(Explorer explorer, Description description, Device d) {
        if (WhisperLinkUtil
                .isServiceWithinAccessLevel(description, WhisperLinkUtil.getHintedAuthLevel(d))) {
            invokeServiceAddedCallback(d, description, explorer.getExplorerIdentifier());
        } else {
            Log.debug(TAG, "Service :" + description + ": from device :"
                    + WhisperLinkUtil.getFormattedDeviceUuid(d)
                    + " to be accessed from this device. Skipping serviceAdded callback");
        }
    }

    /**
     * All three arguments are required; when any is null, the missing ones are listed in one error
     * line and no callback is sent.
     */
    public void serviceLost(Explorer explorer, Description description, Device d) {
        if (explorer != null && description != null && d != null) {
            invokeServiceRemovedCallback(d, description, explorer.getExplorerIdentifier());
        } else {
            StringBuffer buf = new StringBuffer();
            if (explorer == null) {
                buf.append(" Explorer");
            }
            if (description == null) {
                buf.append(" Description");
            }
            if (d == null) {
                buf.append(" Device");
            }
            Log.error(TAG, "Illegal arguments to serviceLost:" + buf.toString());
        }
    }

    /**
     * Shared by all instances; the counter is read and increased only while holding the static
     * listener factory's monitor.
     */
    private static volatile long sGlobalCallbackId = 0;

    /**
     * Returns the value before the increase, so the first id is 0 and each later call returns one
     * more.
     */
    private long getCBId() {
        long nextId = 0;
        synchronized(registarListenerFactory) {
            nextId = sGlobalCallbackId;
            sGlobalCallbackId += 1;
        }
        return nextId;
    }

    @Override
    public void whisperlinkConsumerInit(final String appId) {
        Log.debug(TAG, "whisperlinkConsumerInit: " + appId);
        cleanUpCallbacks(appId);
        removeListeners(appId);
    }

    @Override
    public DeviceCallback registerCallback(String callbackName, String internalTransport,
            int accessLevel, short version, int security) throws TException {

        List<String> transports = new ArrayList<String>();
        transports.add(internalTransport);
        Description callbackDescription = getCallbackDescription(callbackName, accessLevel,
                version, security);

        // For callback use identifier of the caller
        registerServiceInternal(transports, callbackDescription, getCallerAppId());

        addLocalServiceToStore(callbackDescription);

        DeviceCallback callback = new DeviceCallback(WhisperLinkUtil.getLocalDevice(true),
                callbackDescription);
        callback.setCommChannelId(internalTransport);

        return callback;
    }

    /**
     * Example: with id 3 and name "foo" the sid is wlink_cb_3_foo; an empty or null name gives
     * wlink_cb_3.
     */
    private Description getCallbackDescription(@NotNull final String callbackName, final int accessLevel,
            final short version, final int security) {
        Description deviceCB = DEVICE_CB_SERVICE_DESCRIPTION.deepCopy();
        deviceCB.setSid("wlink_cb_" + getCBId()
                + (StringUtil.isEmpty(callbackName) ? "" : "_" + callbackName));

        deviceCB.setAccessLevel(accessLevel);
        deviceCB.setVersion(version);
        deviceCB.setSecurity(security);
        return deviceCB;
    }

    /**
     * Any registered key that contains appId anywhere in it is removed through deregisterCallback.
     */
    private void cleanUpCallbacks(String appId) {
        Set<String> keys = registeredServices.keySet();
        for (String sid : keys) {
            if (sid.contains(appId)) {
                // sid is of the format wlink_cb_1_com.amazon.xyz, where appId is com.amazon.xyz
                Log.debug(TAG, "Cleaning up callback with id :" + sid);
                deregisterCallback(sid);
            }
        }
    }

    /**
     * Removes the route and the local store entry without telling listeners, unlike
     * deregisterService.
     */
    public void deregisterCallback(String sid) {
        registeredServices.remove(sid);
        removeLocalServiceFromStore(sid);
    }

    @Override
    public void deregisterCallback(DeviceCallback deviceCB) throws TException {
        deregisterCallback(deviceCB.callbackService.sid);
    }

    @Override
    public Device getDevice(String uuid) throws TException {
        Device device = discoveryStore.getDevice(uuid, true);
        if (device == null) {
            throw new TException("No device found with the input uuid=" + uuid);
        }
        return device;
    }

    @Override
    public List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException {
        return discoveryStore.getDevicesAndAllExplorerRoutes();
    }

    @Override
    public void setDiscoverable(boolean discoverable, int timeout, List<String> explorerIds)
            throws TException {
        // The explorer ids are copied into a set only to print them; the list itself is passed to
        // the manager unchanged.
        Log.debug(TAG, "set discoverable=" + discoverable + ", explorers=" + new HashSet(explorerIds));
        try {
            // Turning discoverability on uses the timeout, turning it off ignores it. An
            // IllegalStateException from either call becomes a TException.
            if (discoverable) {
                discoveryManager.startDiscoverable(timeout, explorerIds);
            } else {
                discoveryManager.stopDiscoverable(explorerIds);
            }
        } catch (IllegalStateException e) {
            throw new TException("Fail to change discoverability of the explorers", e);
        }
    }

    public void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot) {
        discoveryManager.onNetworkEvent(networkStateSnapshot);
    }

    /**
     * Register a dataExporter for the given service ids.
     *
     * @param dataExporter the data exporter to register
     * @param dataExporterForServiceIds service id list
     */
    @Override
    public void registerDataExporter(Description dataExporter, List<String> dataExporterForServiceIds) {
        RegistrarStore.getRegistrarStore()
                .associateDataExporter(dataExporter, dataExporterForServiceIds);
    }

    /**
     * Deregister a dataExporter
     *
     * @param dataExporter data exporter to de-register
     */
    @Override
    public void deregisterDataExporter(Description dataExporter) {
        RegistrarStore.getRegistrarStore().removeDataExporter(dataExporter);
    }

    /**
     * Records the service in the announcement cache, the local store, the system map and the
     * routes, owned by the platform app id. Being in systemServices then blocks registerService
     * from using the same sid.
     */
    public void registerSystemService(Description serviceDescription, List<String> internalTransports) {
        if (announcementCache.addAddedService(serviceDescription)) {
            // this must be the initial setup, should not happen
            Log.error(TAG, "The code should never reach here, please file a bug");
            handleServiceAnnouncement(false);
        }

        addLocalServiceToStore(serviceDescription);
        systemServices.put(serviceDescription.getSid(), serviceDescription);

        registerServiceInternal(internalTransports, serviceDescription, PlatformCoreManager.getPlatformManager().getAppId());

    }

    /**
     * Returns at most one description: the enabled service with the filter's sid on the filter's
     * device, or an empty list when it is missing or disabled.
     */
    @Override
    public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {

        Device device = filter.getDevice();
        if (device == null) {
            throw new TException("Device cannot be null");
        } else {
            List<Description> result = new ArrayList<Description>(1);
            String destDeviceId = device.getUuid();
            String sid = filter.getSid();
            Description service = discoveryStore.getEnabledService(destDeviceId, sid);
            if (service != null) {
                result.add(service);
            } else {
                Log.debug(TAG, "service can't be found on device=" + destDeviceId + ", sid=" + sid);
            }

            return result;
        }

    }

    /**
     * Adds the provided startable and DIAL services that are owned by this process.
     *
     * @param startableServices a list of startable WhisperPlay services that are owned by this process
     * @param startableDialServices a list of startable DIAL services that are owned by this process
     */
    public void addStartableServices(List<? extends LazyStartableServiceDescription> startableServices,
            List<? extends LazyStartable> startableDialServices) {
        // DIAL services are added first, then the WhisperPlay ones. Only the latter count toward
        // announcements, posted when some were new and the cache asks for it.
        addStartableDialServices(startableDialServices);
        List<Description> addedServices = addStartableWPServices(startableServices);

        Log.debug(TAG, "services added for announcement=" + addedServices.size());
        if (!addedServices.isEmpty() && announcementCache.addAddedServices(addedServices)) {
            handleServiceAnnouncement(false);
        }
    }

    /**
     * A service that needs the AMAZON access level is valid only if its application passes
     * isAmazonApplication; every other service is valid.
     */
    private boolean isValidStartableService(LazyStartableServiceDescription serviceDescription) {
        if (requireAmazonAccessLevel(serviceDescription.getDescription())) {
            return isAmazonApplication(serviceDescription.getApplicationId());
        }
        return true;
    }

    private boolean requireAmazonAccessLevel(@NotNull Description serviceDescription) {
        return ThriftEnumBitFieldUtil.contains(serviceDescription.getAccessLevel(), AccessLevel.AMAZON);
    }

    /**
     * Without the AmazonAccessLevel platform feature, every application is treated as failing the
     * check.
     */
    private boolean isAmazonApplication(@NotNull String applicationId) {
        AmazonAccessLevel amazonAccessLevelFeature =
                PlatformCoreManager.getPlatformManager().getFeature(AmazonAccessLevel.class);
        if (amazonAccessLevelFeature != null) {
            return amazonAccessLevelFeature.isAmazonApplication(applicationId);
        }
        return false;
    }

    /**
     * Updates the current list of startable services that are owned by this process.
     *
     * @param startableServices all of the startable WhisperPlay services that are owned by this process
     * @param startableDialServices all of the startable DIAL services that are owned by this process
     */
    public void updateStartableServices(List<? extends LazyStartableServiceDescription> startableServices,
            List<? extends LazyStartable> startableDialServices) {
        // update the contents of the map with the new set

        addStartableDialServices(startableDialServices);
        List<Description> addedServices = addStartableWPServices(startableServices);
        announcementCache.addAddedServices(addedServices);

        // The sid lists are built from the full input lists, so an entry rejected as invalid above
        // is still kept if it was already in the map.
        List<String> startableSids = new ArrayList<String>();
        List<String> startableDialSids = new LinkedList<String>();

        for (LazyStartableServiceDescription startableService : startableServices) {
            startableSids.add(startableService.getId());
        }
        for (LazyStartable startableAppDescription : startableDialServices) {
            startableDialSids.add(startableAppDescription.getId());
        }

        // DIAL entries are trimmed first. The WhisperPlay trim also deregisters each removed
        // service, which sends removal callbacks.
        retainStartableDialServices(startableDialSids);
        List<String> removedSids = retainStartableWPServices(startableSids);

        announcementCache.addRemovedServices(removedSids);
    }

    /**
     * Removes startable services whose ids are not in the given lists.
     *
     * @param startableSids the Ids of the startable WhisperPlay services that should be registered
     * @param startableDialAppIds the Ids of the startable DIAL services that should be registered
     */
    public void retainStartableServices(List<String> startableSids, List<String> startableDialAppIds) {
        retainStartableDialServices(startableDialAppIds);
        List<String> removedSids = retainStartableWPServices(startableSids);

        // Update announcement
        Log.debug(TAG, "Adding sid(s) to removal queue=" + removedSids.size());
        if (!removedSids.isEmpty() && announcementCache.addRemovedServices(removedSids)) {
            handleServiceAnnouncement(false);
        }
    }

    /*
     * Add startable wp services and return services newly added
     */
    private List<Description> addStartableWPServices(List<? extends LazyStartableServiceDescription> startableServices) {
        List<Description> addedServices = new ArrayList<Description>();

        for (LazyStartableServiceDescription startableService : startableServices) {
            Description serviceDescription = startableService.getDescription();
            final String sid = serviceDescription.getSid();

            if (!isValidStartableService(startableService)) {
                Log.warning(TAG, String.format(
                        "Ignoring invalid service %s from package %s",
                        sid, startableService.getApplicationId()));
            } else {
                ConnectionRoute route = registeredServices.get(sid);
                // Equality of the whole description decides; a changed field such as version or
                // access level makes the service count as newly added.
                if (route != null && route.description.equals(serviceDescription)) {
                    Log.debug(TAG, "Re-installing with no change, ignore, sid=" + sid);
                } else {
                    Log.info(TAG, String.format(
                            "Adding startable service %s from package %s",
                            sid, startableService.getApplicationId()));
                    this.startableServices.put(sid, startableService);
                    addLocalServiceToStore(serviceDescription);

                    addedServices.add(serviceDescription);
                }
            }
        }

        return addedServices;
    }

    /*
     * Removes all but the specified startable ids.
     *
     * @param startableSids a list of sids representing startable services
     * @return the removed sids
     */
    private List<String> retainStartableWPServices(List<String> startableSids) {
        List<String> removedsids = new ArrayList<String>();

        Iterator<Entry<String, LazyStartableServiceDescription>> iter = startableServices.entrySet()
                .iterator();

        while (iter.hasNext()) {
            Entry<String, LazyStartableServiceDescription> item = iter.next();
            String sid = item.getKey();

            if (!startableSids.contains(sid)) {
                iter.remove();
                removeLocalServiceFromStore(sid);
                removedsids.add(sid);

                try {
                    // A failing deregistration is logged and the loop goes on, so the sid is still
                    // reported as removed.
                    deregisterService(item.getValue().getDescription());
                } catch (TException e) {
                    Log.error(TAG, "Fail to deregister the service upon unintallation",e);
                }
            }
        }

        return removedsids;
    }

    private void addStartableDialServices(List<? extends LazyStartable> startableDials) {
        for (LazyStartable appDescription : startableDials) {
            // Null entries are skipped; an id already present is overwritten by the newer entry.
            if (appDescription == null) continue;
            startableDialServices.put(appDescription.getId(), appDescription);
        }
    }

    /**
     * Keeps only ids in the list; nothing else is cleaned up for removed DIAL apps.
     */
    private void retainStartableDialServices(List<String> startableDialAppIds) {
        Iterator<Entry<String, LazyStartable>> iter = startableDialServices.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, LazyStartable> item = iter.next();
            String appId = item.getKey();

            if (!startableDialAppIds.contains(appId)) {
                iter.remove();
            }
        }
    }

    private void addLocalServiceToStore(Description description) {
        discoveryStore.addOrUpdateService(description, WhisperLinkUtil.getLocalDevice(false));
    }

    private void removeLocalServiceFromStore(String sid) {
        discoveryStore.removeService(WhisperLinkUtil.getLocalDeviceUUID(), sid);
    }

    /**
     * Method asks lazy loader to load services, it then waits for timeout milliseconds for the
     * service to register itself. If no service registers for sid, the method will wait for timeout
     * milliseconds for anyone else trying to launch the same service to finish.
     *
     * @param sid sid of service to launch
     * @param timeout time to wait for other process to launch/register service before throwing
     * a timeout
     * @throws InterruptedException
     * @throws TTransportException
     */
    public void startAndWait(String sid, long timeout) throws InterruptedException,
            TTransportException {
        // The map value is the same object that registerService locks and notifies, which is what
        // lets the wait below end early.
        LazyStartable startable = startableServices.get(sid);
        boolean isSystemService = systemServices.containsKey(sid);

        // Sids with no startable entry return at once; only unknown sids that are neither system
        // nor callback services are logged as errors.
        if (startable == null) {
            if (!isSystemService && !WhisperLinkUtil.isCallback(sid)) {
                Log.error(TAG, "Expected startAndWait to launch a service, " +
                        "service not found for: " + sid);
            }
            return;
        } else if (isSystemService || WhisperLinkUtil.isCallback(sid)) {
            Log.error(TAG, "Bad SID found attempting to start system service: " + sid);
            return;
        }

        // Holding the startable's monitor makes concurrent callers for the same sid run this block
        // one at a time, and wait releases it so registerService can notify.
        synchronized (startable) {
            // A sid that already has a route needs no launch.
            if (registeredServices.containsKey(sid)) {
                Log.debug(TAG, sid + " is already running. Not starting it again.");
                return;
            }

            // add this sid to the launching service set so only one of these is started
            // for a service. Will not start service if another process is launching the same service.
            synchronized (launchingServices) {
                // Only the caller that adds the sid starts the service; others just wait for the
                // same registration.
                if (launchingServices.add(sid)) {
                    // did not already have service launching, launch it
                    startable.startService();
                } else {
                    Log.debug(TAG, sid + " is already being started. Waiting for it to start.");
                }
            }

            Log.LogHandler.MetricEventHolder event = Log.createMetricEventHolder();

            try {
                long startTime = System.currentTimeMillis();
                long remainingTimeout = timeout;
                Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid,
                        Log.LogHandler.Metrics.START_TIMER, 0.0);

                /*
                 * remainingTimeout gets reduced every loop to verify we've not waited too long.
                 * If adjusting this loop, pay attention to adjusting the remainingTimeout variable appropriately.
                 */
                while (remainingTimeout > 0 && remainingTimeout <= timeout &&
                        !registeredServices.containsKey(sid)) {
                    Log.debug(TAG, "Waiting on service " + sid + " to launch");
                    // The wait ends on notifyAll from registerService, on timeout, or spuriously;
                    // all three fall back to the loop condition.
                    startable.wait(remainingTimeout);

                    long endTime = System.currentTimeMillis();
                    long diffTime = endTime - startTime;

                    // Only the time elapsed since the last wake-up is subtracted, because
                    // startTime moves forward each pass.
                    remainingTimeout -= diffTime;
                    Log.debug(TAG, "diff=" + diffTime + ", remaining timeout=" + remainingTimeout);

                    // start tracking next increment of time
                    startTime = endTime;
                }

                // No route after the loop means the wait ran out; the launch timer is discarded, a
                // timeout counter is recorded, and the caller gets a TTransportException.
                if (!registeredServices.containsKey(sid)) {
                    Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid,
                            Log.LogHandler.Metrics.REMOVE_TIMER, 0.0);
                    Log.metric(event, "SERVICE_LAUNCH_TIMED_OUT_" + sid,
                            Log.LogHandler.Metrics.COUNTER, 1.0);

                    Log.error(TAG, sid + " timed out trying to launch.");
                    throw new TTransportException(sid + " timed out trying to launch.");
                } else {
                    // service has register itself, stop recording metric
                    Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid,
                            Log.LogHandler.Metrics.STOP_TIMER, 0.0);
                    Log.debug(TAG, sid + " successfully launched, continuing");
                }
            } finally {
                // Runs on success and on timeout: the metrics are recorded and the sid leaves the
                // launching set, so a later call can launch it again.
                Log.metric(event, null, Log.LogHandler.Metrics.RECORD, 0.0);
                synchronized (launchingServices) {
                    launchingServices.remove(sid);
                }
            }
        }
        Log.debug(TAG, "Service " + sid + " has launched, continuing to process " +
                "connection");
    }

    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    public CachedServiceUpdates getCachedServiceUpdates() {
        return announcementCache;
    }

    /**
     * Stops discovery with the flag set; stopDiscovery calls the same stop with the flag cleared.
     */
    public void sleep() {
        // process sleep event
        discoveryManager.stop(true);
    }

    /**
     * Waking up just restarts discovery, the same as startDiscovery.
     */
    public void wakeUp() {
        // process wake up event
        startDiscovery();
    }

    public void startDiscovery() {
        Log.debug(TAG, "start discovery");
        discoveryManager.start();
    }

    public void stopDiscovery() {
        Log.debug(TAG, "stop discovery");
        discoveryManager.stop(false);
    }

    @Override
    public void searchAll(final Description description, final List<String> explorerIds, final boolean refreshAll)
            throws TException {
        try {
            discoveryManager.startSearch(description, explorerIds, refreshAll);
        } catch (IllegalStateException e) {
            if (explorerIds == null) {
                Log.info(TAG, "Full search on SearchAll that ran into a problem on an individual explorer: " + e.getMessage());
            } else {
                throw new TException("Search for all devices on explorers failed", e);
            }
        }
    }

    /**
     * Synchronized with onServerStart and onServerStop, so started cannot change during the call.
     */
    public synchronized void reAnnounceDiscoveryRecords(boolean force) {
        Log.debug(TAG, "announce discovery records: started=" + started + ",force=" + force);
        if (started) {
            discoveryManager.reAnnounceDiscoveryRecords(force);
        }
    }

    @Override
    public void verifyConnectivity(List<Device> devices) throws TException {
        try {
            discoveryManager.verifyConnectivity(devices);
        } catch (Exception e) {
            Log.error(TAG, "Exception in Connectivity Verifier", e);
        }
    }

    /**
     * Returns the list of installed DIAL packages.
     *
     * @return the list of local installed DIAL packages
     */
    @NotNull
    public synchronized Map<String, String> getInstalledDialPackages() {
        Map<String, String> dialPackages = new HashMap<String, String>();
        for (Entry<String, LazyStartable> entry : startableDialServices.entrySet()) {
            dialPackages.put(entry.getKey(), entry.getValue().getApplicationId());
        }
        return dialPackages;
    }

    /**
     * Gets the LazyStartable service with the given {@code appId}.
     *
     * @param appId the id of the service
     * @return the LazyStartable service with the given {@code appId}, or {@code null} if such a
     * service was not found
     */
    @NotNull
    public synchronized LazyStartable getDialStartable(@Nullable String appId) {
        if (StringUtil.isEmpty(appId)) {
            return null;
        }
        return startableDialServices.get(appId);
    }

    /**
     * Returns whether security is allowed for service.
     */
    private boolean securityAllowedForService(@NotNull Description serviceDescription) {
        boolean isValid = false;

        if ((serviceDescription.getSecurity() == Security.NO_ENCRYPTION.getValue()
                && (serviceDescription.getAccessLevel() == AccessLevel.ALL.getValue()
                || serviceDescription.getAccessLevel() == AccessLevel.HIDDEN.getValue()
                || serviceDescription.getAccessLevel() == AccessLevel.LOCAL.getValue()))
            || PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Set up self Registrar Service Master copy
     */
    private static void setUpRegistrarServiceDescription() {
        WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION = WhisperLinkUtil.getRegistrarServiceDescription();
        DEVICE_CB_SERVICE_DESCRIPTION = new Description();
        DEVICE_CB_SERVICE_DESCRIPTION.accessLevel = AccessLevel.HIDDEN.getValue();
        DEVICE_CB_SERVICE_DESCRIPTION.version = (short) 1;
    }

    /**
     * Route entry: include the service description and supported transports
     */
    static class ConnectionRoute {
        Description description;
        List<String> transports;
        boolean usesDefaultInternalChannel;
        String applicationIdentifier;

        public ConnectionRoute(Description description, List<String> transports,
                boolean usesDefaultInternalChannel, String applicationIdentifier) {
            super();
            this.description = description;
            this.transports = transports;
            this.usesDefaultInternalChannel = usesDefaultInternalChannel;
            this.applicationIdentifier = applicationIdentifier;
        }
    }

    /**
     * Static and shared, and also used as the lock object for callback id generation in getCBId.
     */
    private static RegistrarCb.Client.Factory registarListenerFactory = new RegistrarCb.Client.Factory();

    /**
     * Invokes the handler on every cached callback registered for the given interface.
     */
    @Override
    protected synchronized <N, T extends TServiceClient> void invokeCallback(
            @NotNull Class<?> callbackInterface, @NotNull TServiceClientFactory<T> callbackFactory,
            @NotNull ConnectCompleteHandler<N> cch) {
        Set<DeviceCallback> listeners = callbackConnectionCache
                .getDeviceCallbacks(callbackInterface);

        Log.debug(TAG, "Invoke callback, number of callbacks=" + listeners.size());
        for (DeviceCallback listener : listeners) {
            callbackConnectionCache.invokeCachedCallbackForDevice(listener, cch);
        }
    }

    /**
     * Same as invokeCallback, but each listener is first checked with
     * shallInvokeServiceRemovedCallback; a skipped listener is only logged.
     */
    private synchronized <N, T extends TServiceClient> void invokeCallbackWithReferenceCounting(
            @NotNull Class<?> callbackInterface, @NotNull TServiceClientFactory<T> callbackFactory,
            @NotNull ConnectCompleteHandler<N> cch, String remoteDeviceUUID, String sid) {
        Set<DeviceCallback> listeners = callbackConnectionCache
                .getDeviceCallbacks(callbackInterface);
        for (DeviceCallback listener : listeners) {
            if (shallInvokeServiceRemovedCallback(listener, remoteDeviceUUID, sid)) {
                callbackConnectionCache.invokeCachedCallbackForDevice(listener, cch);
            } else {
                Log.debug(TAG, "Registrar callback skipped, callback="
                        + WhisperLinkUtil.getFormattedDeviceCallback(listener) + " for device :"
                        + remoteDeviceUUID);
            }
        }
    }

    /**
     * Transport names whose routes keep a device counted as present for the removal check.
     */
    private static void setUpDACSupportedTransports() {
        DAC_SUPPORTED_TRANSPORTS.add("inet");
        DAC_SUPPORTED_TRANSPORTS.add("cloud");
    }

    /**
     * Checks whether to trigger hacked callback for AIV
     */
    private boolean shallInvokeServiceRemovedCallback(DeviceCallback listener,
            String remoteDeviceUUID, String sid) {
        if (isAIVService(sid)) {
            return isDeviceLostOnAllTransports(remoteDeviceUUID, DAC_SUPPORTED_TRANSPORTS);
        } else {
            return true;
        }
    }

    /**
     * A plain prefix test, so any sid starting with those characters matches.
     */
    boolean isAIVService(@NotNull String sid) {
        return sid.startsWith(AIV_SERVICE_NAME);
    }

    /**
     * True when the device cannot be found, the lookup fails, it has no routes, or none of its
     * route keys is in the given set. Example: routes keyed inet and one other name give false;
     * routes keyed only by other names give true.
     */
    boolean isDeviceLostOnAllTransports(String remoteDeviceUUID, Set<String> supportedTransports) {
        Device latestDevice = null;
        try {
            latestDevice = discoveryManager.getDevice(remoteDeviceUUID);
        } catch (TException e) {
            Log.warning(TAG, "Exception when attempting to get the latest device and invoke hacked callback :" + e.getMessage());
        }
        if (latestDevice == null || latestDevice.getRoutesSize() == 0) {
            return true;
        }
        for (String deviceTransport : latestDevice.getRoutes().keySet()) {
            if (supportedTransports.contains(deviceTransport)) {
                return false;
            }
        }
        return true;

    }
}

/*
 * Keeps this device's service registrations and fronts discovery for the Registrar thrift
 * interface. Every running service, whether system, dynamic, started on demand or a callback, has
 * a ConnectionRoute in registeredServices keyed by sid, and a matching record is published to the
 * DiscoveryStore where needed. getInternalRoute turns a route into a wrapped internal transport.
 * startAndWait and registerService share a wait/notify handshake on each
 * LazyStartableServiceDescription: the launcher waits until a route for that sid appears.
 * Discovery commands go to the DiscoveryManager, and RegistrarCb notifications fan out to
 * listeners through the CallbackConnectionCache, which EndpointDiscoveryService also shares.
 * onServerStart must run before re-announcements take effect, and onServerStop drops every route
 * and listener.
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
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Service to maintain the discovery records of this device and cached
 * discovered records from accessible explorers. Implements the Registrar
 * thrift interface.
 */
public class RegistrarService extends DefaultSystemService implements Registrar.Iface {
    private static final String TAG = "RegistrarService";
    /**
     * Assigned once by the static initializer and handed out by getSystemServiceDescription; it
     * stays null until that initializer has run.
     */
    private static Description WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    /**
     * Template for callback services, with HIDDEN access and version 1; getCallbackDescription
     * deep-copies it, so per-callback changes never reach the template.
     */
    private static Description DEVICE_CB_SERVICE_DESCRIPTION;
    /**
     * Prefix tested by isAIVService; matching sids have their serviceRemoved callbacks held back
     * while the remote device still has a route on a DAC_SUPPORTED_TRANSPORTS transport.
     */
    private static final String AIV_SERVICE_NAME = "amzn.aiv";
    /**
     * Filled by the static initializer; read only by shallInvokeServiceRemovedCallback, so it is
     * never modified after class initialization.
     */
    private static final Set<String> DAC_SUPPORTED_TRANSPORTS = new HashSet<String>();
    /**
     * One client factory shared by every RegistrarCb notification; it also serves as the monitor
     * that makes the callback id counter's read-and-increment atomic.
     */
    private static RegistrarCb.Client.Factory whisperLinkListenerFactory = new RegistrarCb.Client.Factory();
    /**
     * Static so callback sids stay unique across instances; volatile alone would not make the
     * increment atomic, which is why getCBId updates it under a lock.
     */
    private static volatile long sGlobalCallbackId = 0L;

    /**
     * The result is stored as ConnectionRoute.usesDefaultInternalChannel, which lets
     * getInternalRoute try the platform default channel before walking the route's own order; an
     * empty list yields false.
     */
    private boolean searchForDefault(List<String> transports) {
        String defaultTransport = PlatformManager.getPlatformManager().getDefaultInternalChannel();
        for (String transport : transports) {
            if (transport.equals(defaultTransport)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills source (the current local device), a version number, the destination found at the
     * requested API level, and the hash of the local discovery snapshot.
     */
    private ConnectionInfo getConnectionInfoInternal(String destUuid, TTransportManager.ApiLevel level) throws TException {
        ConnectionInfo info = new ConnectionInfo();
        Device localDevice = WhisperLinkUtil.getLocalDevice(true);

        // The version moves only when the local device differs from the one seen on the previous
        // call, and the first call never bumps it; three calls seeing devices A, A, B yield
        // versions 0, 0 and 1.
        if (lastKnownLocalDevice != null && !lastKnownLocalDevice.equals(localDevice)) {
            sequenceNumber++;
        }
        lastKnownLocalDevice = localDevice;
        info.setConnectionInfoVersion(sequenceNumber);
        info.setSource(localDevice);

        Device destinationDevice = null;
        switch (level) {
            // getDevice throws a TException when the store has no such device, so an unknown uuid
            // fails here instead of leaving the destination null.
            case API_LEVEL1:
                destinationDevice = getDevice(destUuid);
                break;
            // Level 2 resolves through DiscoveryManager2, whose null result is turned into a
            // TException just below.
            case API_LEVEL2:
                destinationDevice = getDiscoveryManager().getDiscoveryManager2().getDevice(destUuid);
                if (destinationDevice == null) {
                    throw new TException("No device in DM2 with uuid=" + destUuid);
                }
                break;
        }
        info.setDestination(destinationDevice);

        info.setSourceServicesHash(discoveryStore.getLocalSnapshotHash());
        return info;
    }

    /**
     * Validate Service Description.
     * <ul>
     * <li>Service description cannot be null</li>
     * <li>System services will not be allowed to be registered.</li>
     * <li>Service with name prefix "wlink_cb" are reserved for callbacks and cannot not be registered.</li>
     * <li>Security level requested must be supported</li>
     * </ul>
     *
     * @param serviceDescription
     *            Service description
     * @throws TException if the service description is null, uses a taken system name, uses a reserved name, or has unmet security requirements
     */
    private void validateServiceDescription(@Nullable Description serviceDescription) throws TException {
        if (serviceDescription == null) {
            throw new TException("Cannot register null service description");
        }

        if (isSystemService(serviceDescription)) {
            throw new TException("Cannot register taken system service names. Service name :" + serviceDescription.getSid());
        }

        if (WhisperLinkUtil.isCallback(serviceDescription)) {
            throw new TException("Cannot register service with callback name. Service name :" + serviceDescription.getSid());
        }

        // Comparisons are exact, so any encryption level, or an access level that is not exactly
        // ALL, HIDDEN or LOCAL (for example a combined bitfield, or one carrying AMAZON), needs
        // SecureTransportFeature. A NO_ENCRYPTION, ALL description skips this check entirely.
        if (serviceDescription.getSecurity() != Security.NO_ENCRYPTION.getValue()
                || !(serviceDescription.getAccessLevel() == AccessLevel.ALL.getValue() ||
                serviceDescription.getAccessLevel() == AccessLevel.HIDDEN.getValue() ||
                serviceDescription.getAccessLevel() == AccessLevel.LOCAL.getValue())) {
            if (!PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
                throw new TException("Security not supported, cannot register service requiring Security");
            }
        }
    }

    /** Truncate AppData of the given service.
     * @param serviceDescription Service to truncate
     */
    private void truncateAppData(@NotNull Description serviceDescription) {
        // Overwrites appData on the caller's object itself, so the truncated value is what later
        // goes into dynamicServices and the route.
        serviceDescription.appData = WhisperLinkUtil.truncateAppData(serviceDescription.appData,
                "RegistrarService");
    }

    /**
     * Checks the sid against systemServices, which only registerSystemService fills.
     */
    private boolean isSystemService(@NotNull Description serviceDescription) {
        return systemServices.containsKey(serviceDescription.getSid());
    }

    /**
     * True for sids parsed from installed packages via addStartableWPServices that
     * retainStartableWPServices has not yet pruned.
     */
    private boolean isStartableService(@NotNull Description serviceDescription) {
        return startableServices.containsKey(serviceDescription.getSid());
    }

    /**
     * A null caller app id never owns anything, so a caller that cannot be identified is always
     * refused registration of a startable sid.
     */
    private boolean doesCallerOwnStartableService(@NotNull LazyStartableServiceDescription startable) {
        String callerAppId = getCallerAppId();
        return callerAppId != null && callerAppId.equals(startable.getApplicationId());
    }

    @Nullable
    private String getCallerAppId() {
        // Within a WPServer request the peer app id of the current connection is used; with no
        // current transport the call is treated as in-process and attributed to the platform's own
        // app id.
        TTransport currentTransport = WPServer.getCurrentTransport();
        if (currentTransport != null) {
            return currentTransport.getPeerAppId();
        }
        return PlatformCoreManager.getPlatformManager().getAppId();
    }

    /**
     * put replaces any earlier route with the same sid. Adding this entry is what startAndWait
     * treats as "running", yet it does not touch the DiscoveryStore; callers publish there
     * separately when they need to.
     */
    private void registerServiceInternal(@NotNull List<String> supportedTransports,
                                         @NotNull Description description, @NotNull String packageIdentifier) {
        Log.info(TAG, String.format("Registering service %s from package %s",
                description.getSid(), packageIdentifier));
        registeredServices.put(description.getSid(),
                new ConnectionRoute(description, supportedTransports,
                        searchForDefault(supportedTransports), packageIdentifier));
    }

    /**
     * Runs the re-announcement on the WP thread so the caller never blocks;
     * reAnnounceDiscoveryRecords then does nothing unless the server has started.
     */
    private void handleServiceAnnouncement(final boolean force) {
        ThreadUtils.postToWPThread("RegistrarService_reAnnounce", new Runnable() {
            @Override
            public void run() {
                reAnnounceDiscoveryRecords(force);
            }
        });
    }

    /**
     * Notifies every RegistrarCb listener of a discovered service, with no per-device filtering;
     * null device or description is logged and dropped.
     */
    private void invokeServiceAddedCallback(final Device device, final Description description,
                                            final String explorerId) {
        if (device == null || description == null) {
            Log.error(TAG, "Invalid service input for invokeServiceAddedCallback. localDevice: "
                    + ((device == null) ? "nullDevice" : device.uuid)
                    + ", description : " +
                    ((description == null) ? "nullDescription" : description.sid));
            return;
        }
        Log.perf(TAG, "RegistrarCallBack_ServiceAdded", "Perf Logging",
                Log.LogHandler.PerfIndicator.START);
        Connection.ConnectCompleteHandler handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(RegistrarCb.Iface cb) throws TException {
                cb.serviceAdded(device, description, explorerId);
            }

            @Override
            public void connectFail(int errCode) throws TException {
                Log.error(TAG, "Failed to connect to service added callback: " + errCode);
            }
        };
        // Delivery goes through the cached connection per listener; a failed connection only logs
        // the error code in connectFail.
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, handler);
    }

    /**
     * Counterpart of the added callback, except delivery passes through the AIV route check in
     * invokeCallbackWithReferenceCounting.
     */
    private void invokeServiceRemovedCallback(final Device device, final Description description,
                                              final String explorerId) {
        if (device == null || explorerId == null) {
            Log.error(TAG, "Invalid service input for invokeServiceRemovedCallback. device: "
                    + ((device == null) ? "nullDevice" : device.uuid)
                    + ", description : " +
                    ((description == null) ? "nullDescription" : description.sid));
            return;
        }
        Log.perf(TAG, "RegistrarCallBack_ServiceRemoved", "Perf Logging",
                Log.LogHandler.PerfIndicator.START);
        Connection.ConnectCompleteHandler handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(RegistrarCb.Iface cb) throws TException {
                cb.serviceRemoved(device, description, explorerId);
            }

            @Override
            public void connectFail(int errCode) throws TException {
                Log.error(TAG, "Failed to connect to service removed callback: " + errCode);
            }
        };
        // The remote uuid and sid let the AIV check hold the notification while the device is
        // still reachable on inet or cloud.
        invokeCallbackWithReferenceCounting(RegistrarCb.class, whisperLinkListenerFactory, handler,
                device.getUuid(), description.getSid());
    }

    /**
     * Returns the value before the increment, so ids run 0, 1, 2 and so on for the life of the
     * class.
     */
    private long getCBId() {
        long callbackId;
        synchronized (whisperLinkListenerFactory) {
            callbackId = sGlobalCallbackId;
            sGlobalCallbackId++;
        }
        return callbackId;
    }

    /**
     * A fresh copy gets sid "wlink_cb_<id>", plus "_<prefix>" when the prefix is non-empty; id 7
     * with prefix "k1" gives "wlink_cb_7_k1", and the same id with no prefix gives "wlink_cb_7".
     */
    private Description getCallbackDescription(@NotNull String callbackPrefix, int accessLevel, short version,
                                               int security) {
        Description description = DEVICE_CB_SERVICE_DESCRIPTION.deepCopy();
        description.setSid("wlink_cb_" + getCBId()
                + (StringUtil.isEmpty(callbackPrefix) ? "" : "_" + callbackPrefix));
        description.setAccessLevel(accessLevel);
        description.setVersion(version);
        description.setSecurity(security);
        return description;
    }

    /**
     * Since registerCallback appends the key to the sid, a plain substring test over all
     * registered sids finds a consumer's callbacks. Removing entries while iterating is allowed by
     * the ConcurrentHashMap key set's weakly consistent iterator.
     */
    private void cleanUpCallbacks(String appId) {
        for (String serviceId : registeredServices.keySet()) {
            if (serviceId.contains(appId)) {
                Log.debug(TAG, "Cleaning up callback with id :" + serviceId);
                deregisterCallback(serviceId);
            }
        }
    }

    /**
     * Startables whose access level carries the AMAZON bit are accepted only when the platform
     * recognises their package's app id; all others are accepted.
     */
    private boolean isValidStartableService(LazyStartableServiceDescription startable) {
        if (requireAmazonAccessLevel(startable.getDescription())) {
            return isAmazonApplication(startable.getApplicationId());
        }
        return true;
    }

    private boolean requireAmazonAccessLevel(@NotNull Description serviceDescription) {
        return ThriftEnumBitFieldUtil.contains(serviceDescription.getAccessLevel(), AccessLevel.AMAZON);
    }

    /**
     * With no AmazonAccessLevel feature on the platform this returns false, so AMAZON-level
     * startables are then always rejected.
     */
    private boolean isAmazonApplication(@NotNull String appId) {
        AmazonAccessLevel feature = PlatformCoreManager.getPlatformManager().getFeature(AmazonAccessLevel.class);
        if (feature != null) {
            return feature.isAmazonApplication(appId);
        }
        return false;
    }

    /**
     * Returns the descriptions newly recorded, so the caller can queue them for announcement;
     * invalid entries and unchanged reinstalls are left out.
     */
    private List<Description> addStartableWPServices(List<? extends LazyStartableServiceDescription> startableWPServices) {
        List<Description> added = new ArrayList<Description>();
        for (LazyStartableServiceDescription startable : startableWPServices) {
            Description description = startable.getDescription();
            String sid = description.getSid();
            if (!isValidStartableService(startable)) {
                Log.warning(TAG, String.format("Ignoring invalid service %s from package %s",
                        sid, startable.getApplicationId()));
                continue;
            }

            ConnectionRoute route = registeredServices.get(sid);
            // Compared against the running route, not startableServices, so an unchanged package
            // whose service is not currently registered is recorded and published again.
            if (route != null && route.description.equals(description)) {
                Log.debug(TAG, "Re-installing with no change, ignore, sid=" + sid);
                continue;
            }

            Log.info(TAG, String.format("Adding startable service %s from package %s",
                    sid, startable.getApplicationId()));
            startableServices.put(sid, startable);
            addLocalServiceToStore(description);
            added.add(description);
        }
        return added;
    }

    /**
     * Returns the sids dropped; each also leaves the DiscoveryStore and goes through
     * deregisterService, so a running instance loses its route and listeners hear serviceRemoved.
     */
    private List<String> retainStartableWPServices(List<String> startableServiceIds) {
        List<String> removed = new ArrayList<String>();
        Iterator<Map.Entry<String, LazyStartableServiceDescription>> iterator =
                startableServices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LazyStartableServiceDescription> entry = iterator.next();
            String sid = entry.getKey();
            if (!startableServiceIds.contains(sid)) {
                iterator.remove();
                removeLocalServiceFromStore(sid);
                removed.add(sid);
                // A failed deregistration is only logged, so one bad entry does not stop the rest
                // of the pass.
                try {
                    deregisterService(entry.getValue().getDescription());
                } catch (TException e) {
                    Log.error(TAG, "Fail to deregister the service upon unintallation", e);
                }
            }
        }
        return removed;
    }

    /**
     * Null entries are skipped, and an entry with an id already present replaces the earlier
     * LazyStartable.
     */
    private void addStartableDialServices(List<? extends LazyStartable> startableDialApps) {
        for (LazyStartable startable : startableDialApps) {
            if (startable != null) {
                startableDialServices.put(startable.getId(), startable);
            }
        }
    }

    /**
     * Keeps only the dial apps whose ids are listed; an empty list clears the map.
     */
    private void retainStartableDialServices(List<String> startableDialAppIds) {
        Iterator<Map.Entry<String, LazyStartable>> iterator = startableDialServices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LazyStartable> entry = iterator.next();
            if (!startableDialAppIds.contains(entry.getKey())) {
                iterator.remove();
            }
        }
    }

    private void addLocalServiceToStore(Description description) {
        discoveryStore.addOrUpdateService(description, WhisperLinkUtil.getLocalDevice(false));
    }

    private void removeLocalServiceFromStore(String serviceId) {
        discoveryStore.removeService(WhisperLinkUtil.getLocalDeviceUUID(), serviceId);
    }

    /**
     * Synchronized on this like invokeCallback, so the two callback paths never interleave their
     * deliveries.
     */
    private synchronized <N, T extends TServiceClient> void invokeCallbackWithReferenceCounting(
            @NotNull Class<?> iface, @NotNull TServiceClientFactory<T> factory,
            @NotNull Connection.ConnectCompleteHandler<N> cch, String remoteDeviceUuid, String sid) {
        for (DeviceCallback callback : callbackConnectionCache.getDeviceCallbacks(iface)) {
            // Non-AIV sids always pass; AIV sids are delivered only once the remote device has no
            // inet or cloud route left.
            if (!shallInvokeServiceRemovedCallback(callback, remoteDeviceUuid, sid)) {
                Log.debug(TAG, "Registrar callback skipped, callback="
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback)
                        + " for device :" + remoteDeviceUuid);
                continue;
            }
            callbackConnectionCache.invokeCachedCallbackForDevice(callback, cch);
        }
    }

    /**
     * How a registered sid is reached internally: its description, the ordered transport ids it
     * accepts, whether the platform default channel is among them, and the owning app id returned
     * by getAppId.
     */
    static class ConnectionRoute {
        Description description;
        List<String> transports;
        boolean usesDefaultInternalChannel;
        String applicationIdentifier;

        public ConnectionRoute(Description description, List<String> transportsList,
                               boolean b, String applicationIdentifier) {
            this.description = description;
            this.transports = transportsList;
            this.usesDefaultInternalChannel = b;
            this.applicationIdentifier = applicationIdentifier;
        }
    }

    /**
     * sid to package-parsed startable; an entry exists even when the service is not running, and
     * registerService uses it to hand back the parsed description.
     */
    Map<String, LazyStartableServiceDescription> startableServices;

    /**
     * System service descriptions by sid; deregisterService refuses to remove these.
     */
    Map<String, Description> systemServices;

    /**
     * Services registered through registerService that are not startables; getServicesByDevice
     * appends them for the local device.
     */
    Map<String, Description> dynamicServices;

    /**
     * Dial app id to its startable, read by getInstalledDialPackages and getDialStartable.
     */
    private Map<String, LazyStartable> startableDialServices;

    /**
     * Every service that currently has a route: system, dynamic, started startables and callbacks.
     * Presence here is the signal startAndWait waits for.
     */
    Map<String, ConnectionRoute> registeredServices;

    /** Services whose launch is in progress */
    private Set<String> launchingServices;

    /**
     * Cached updates on the registered services. Used for announcements to be
     * made by discovery service
     */
    private CachedServiceUpdates announcementCache = new CachedServiceUpdates();

    /** Database for storing and retrieving service descriptions. */
    private DiscoveryStore discoveryStore;

    /**
     * DiscoveryManager of this device. Responsible for accepting and releasing
     * explorers and add or remove discovered services from explorers.
     */
    private DiscoveryManager discoveryManager;

    /** DeviceService proxy cache */
    private CallbackConnectionCache callbackConnectionCache;

    /** Returns true if underlying discovery transports are up and running */
    private boolean started;

    /**
     * Built with the same callback cache as this service, so both reach the same listeners.
     */
    private EndpointDiscoveryService endpointDiscoveryService;

    /**
     * Version reported in ConnectionInfo; it grows by one each time the local device record is
     * seen to change.
     */
    private int sequenceNumber;

    /**
     * Local device seen on the previous getConnectionInfoInternal call, used to detect that
     * change.
     */
    private Device lastKnownLocalDevice;

    /**
     * The cache is built first because the endpoint discovery service takes it, and the
     * DiscoveryManager in turn takes that service.
     */
    public RegistrarService() {
        discoveryStore = new DiscoveryStore();
        startableServices = new ConcurrentHashMap<String, LazyStartableServiceDescription>();
        startableDialServices = new ConcurrentHashMap<String, LazyStartable>();
        systemServices = new ConcurrentHashMap<String, Description>();
        dynamicServices = new ConcurrentHashMap<String, Description>();
        registeredServices = new ConcurrentHashMap<String, ConnectionRoute>();
        launchingServices = new HashSet<String>();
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

    /**
     * Get Discovery service of the Registrar.
     *
     * @return EndpointDiscoveryService of this Registrar.
     */
    public EndpointDiscoveryService getEndpointDiscovery() {
        return this.endpointDiscoveryService;
    }

    /**
     * The cache tracks listeners for both interfaces; only RegistrarCb is used directly in this
     * class.
     */
    @Override
    protected Class<?>[] getCallbackInterfaces() {
        return new Class[]{RegistrarCb.class, ServiceDiscoveryCb.class};
    }

    @Override
    public synchronized void initialize() { }

    /**
     * Setting started first matters because reAnnounceDiscoveryRecords ignores requests while
     * started is false.
     */
    @Override
    public synchronized void onServerStart() {
        started = true;
        discoveryManager.start();
    }

    /**
     * Only routes, pending announcements and listeners are cleared; system, dynamic and startable
     * maps and the DiscoveryStore keep their contents, and discovery itself is not stopped here.
     */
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
        return new Registrar.Processor<RegistrarService>(this);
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
     * An unregistered sid gives null. Otherwise the default channel is tried first when the route
     * uses it, then the route's transports in order until the transport manager knows one; the raw
     * transport is secure or plain by the description's internal encryption need, then wrapped.
     */
    public TTransport getInternalRoute(
            String serviceId, int trasportFlags) throws TTransportException {

        ConnectionRoute route = registeredServices.get(serviceId);
        if (route == null) {
            Log.error(TAG, "Service Id is not registered :" + serviceId);
            return null;
        }

        TInternalCommunicationChannelFactory channelFactory = null;
        if (route.usesDefaultInternalChannel) {
            String defaultChannel = PlatformManager.getPlatformManager().getDefaultInternalChannel();
            channelFactory = TTransportManager.getTransportManager()
                    .getInternalChannel(defaultChannel);
        }
        if (channelFactory == null) {
            for (String transport : route.transports) {
                channelFactory = TTransportManager.getTransportManager()
                        .getInternalChannel(transport);
                if (channelFactory != null) {
                    break;
                }
            }
        }

        Log.debug(TAG, "Obtained internal channel :" + channelFactory.getCommunicationChannelId());

        TTransport transport;
        if (WhisperLinkUtil.serviceRequiresInternalEncryption(route.description.getSecurity())) {
            transport = channelFactory.getSecureTransport(serviceId, 0);
        } else {
            transport = channelFactory.getTransport(serviceId, 0);
        }

        // Wrap internal transport with WP specific protocol if not encrypted cache
        if (transport != null && !(transport instanceof TWpObjectCacheTransport)) {
            Log.debug(TAG, "Wrapping internal transport for: " + route.description);
            boolean requiresSecure = WhisperLinkUtil.connectionRequiresEncryption(route.description.getSecurity());
            boolean secureSupported = PlatformManager.getPlatformManager().
                    isFeatureSupported(SecureTransportFeature.class);
            if (requiresSecure && secureSupported) {
                SecureTransportFeature secureTransportFeature = PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class);
                transport = secureTransportFeature.getSecureWhisperLinkTransport(transport, null, null, null, null, null, null, null, 0, null, null, null);
            } else {
                transport = new TWhisperLinkTransport(transport, null, null, true, null, null, null, null, true);
            }
        }

        return transport;
    }

    /**
     * Level 1 lookup: destination comes from the DiscoveryStore through getDevice.
     */
    @Override
    public ConnectionInfo getConnectionInfo(String deviceIdentifier) throws TException {
        return getConnectionInfoInternal(deviceIdentifier, TTransportManager.ApiLevel.API_LEVEL1);
    }

    /**
     * Level 2 lookup: destination comes from DiscoveryManager2.
     */
    @Override
    public ConnectionInfo getConnectionInfo2(String deviceIdentifier) throws TException {
        return getConnectionInfoInternal(deviceIdentifier, TTransportManager.ApiLevel.API_LEVEL2);
    }

    /**
     * The startable map is checked first, so an installed but not running startable still reports
     * its package id; a sid found nowhere throws.
     */
    @Override
    public String getAppId(String serviceId) throws TException {
        String appId = null;
        LazyStartable lsws = startableServices.get(serviceId);
        if (lsws != null) {
            appId = lsws.getApplicationId();
        } else {
            ConnectionRoute route = registeredServices.get(serviceId);
            if (route != null) {
                appId = route.applicationIdentifier;
            } else {
                throw new TException("Unable to get AppId for service: " + serviceId);
            }
        }

        return appId;
    }

    /**
     * A startable sid may be registered only by its owning app, and the description returned is
     * the one parsed from the package, not the caller's. Any other description becomes a dynamic
     * service owned by the caller.
     */
    @Override
    public Description registerService(Description serviceDescription,
                                       List<String> supportedTransports) throws TException {
        validateServiceDescription(serviceDescription);

        if (isStartableService(serviceDescription)) {
            LazyStartableServiceDescription startable = startableServices.get(serviceDescription.getSid());
            if (doesCallerOwnStartableService(startable)) {
                Description description = startable.getDescription();
                registerServiceInternal(supportedTransports, description, startable.getApplicationId());
                // The route is put before this notify, so threads woken in startAndWait see the
                // sid registered when they re-check; notifyAll needs the same monitor those
                // threads wait on.
                synchronized (startable) {
                    startable.notifyAll();
                }
                return description;
            } else {
                throw new TException("Can't register service, caller registering the service is different from the service parsed from whisperplay.xml");
            }
        }

        truncateAppData(serviceDescription);
        dynamicServices.put(serviceDescription.getSid(), serviceDescription);
        registerServiceInternal(supportedTransports, serviceDescription, getCallerAppId());
        return serviceDescription;
    }

    /**
     * Clears the launch flag, dynamic entry and route, and tells listeners only if a route
     * existed; explorerId is null because the service is local. The DiscoveryStore entry is left
     * for callers to remove.
     */
    @Override
    public void deregisterService(Description description) throws TException {
        final Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        if (localDevice == null || description == null) {
            Log.error(TAG, "Invalid service input for registerServiceInternal. localDevice: "
                    + ((localDevice == null) ? "nullDevice" : localDevice.uuid)
                    + ", description : " +
                    ((description == null) ? "nullDescription" : description.sid));
            return;
        }
        final String sid = description.sid;
        Log.info(TAG, "Trying to deRegister " + sid);

        // System services stay registered regardless of who asks.
        if (systemServices.containsKey(sid)) {
            Log.debug(TAG, "Don't deregister system service=" + sid);
            return;
        }

        // Dropping the flag lets a later startAndWait start this service again instead of only
        // waiting.
        synchronized (launchingServices) {
            launchingServices.remove(sid);
        }
        dynamicServices.remove(sid);
        final ConnectionRoute route = registeredServices.remove(sid);

        Log.debug(TAG, "remove service from discovery manager, sid=" + sid);
        if (route != null) {
            Connection.ConnectCompleteHandler callbackHandler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
                @Override
                public void connectFail(int errCode) throws TException {
                    Log.error(TAG, "Failed to connect to callback: " + errCode);
                }

                @Override
                public void connectSuccess(RegistrarCb.Iface cb) throws TException {
                    cb.serviceRemoved(localDevice, route.description, null);
                }
            };

            invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, callbackHandler);
        }
    }

    /**
     * Opens a perf marker per explorer, then searches with accountOnly set to true.
     */
    @Override
    public void search(Description serviceDescription, List<String> explorerIds) throws TException {
        for (String explorerId : explorerIds) {
            Log.perf(TAG, "End2EndDiscovery" + "_" + explorerId, "Perf Logging",
                    Log.LogHandler.PerfIndicator.START);
        }
        searchAll(serviceDescription, explorerIds, true);
    }

    /**
     * IllegalStateException from the manager is rethrown as TException so thrift callers receive
     * it.
     */
    @Override
    public void cancelSearch(List<String> explorerIds) throws TException {
        try {
            discoveryManager.stopSearch(explorerIds);
        } catch (IllegalStateException ex) {
            throw new TException("Fail to cancel search on explorers", ex);
        }
    }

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

    /**
     * The RegistrarCb client factory is used whatever iface is passed; rejected callbacks are only
     * logged, so the thrift caller sees no error.
     */
    @Override
    protected void addListener(@Nullable Class<?> iface, @Nullable DeviceCallback callback) {
        try {
            callbackConnectionCache.addCallbackConnection(callback,
                    whisperLinkListenerFactory, iface);
        } catch (IllegalArgumentException iae) {
            Log.warning(TAG, "Illegal add listener argument: "
                    + WhisperLinkUtil.getFormattedDeviceCallback(callback)
                    + " Reason:" + iae.getMessage());
        }
    }

    /**
     * Removal goes by callback alone; iface is not used.
     */
    @Override
    protected void removeListener(@Nullable Class<?> iface, @Nullable DeviceCallback callback) {
        try {
            callbackConnectionCache.removeCallbackConnection(callback);
        } catch (IllegalArgumentException iae) {
            Log.warning(TAG, "Illegal remove listener argument: "
                    + WhisperLinkUtil.getFormattedDeviceCallback(callback)
                    + " Reason:" + iae.getMessage());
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

    /**
     * A null filter becomes an id filter with no sid, meaning all services. Unavailable services
     * are included only when the filter sets unavailable explicitly to true; with the field unset,
     * exposedOnly stays true.
     */
    @Override
    public List<Device> getKnownDevices(DescriptionFilter filter) throws TException {
        if (filter == null) {
            filter = new SimpleFilter.ServiceIdFilter(null);
        }

        boolean exposedOnly = !(filter.isSetUnavailable() && filter.isUnavailable());

        return discoveryStore.getDevicesWithExposedService(filter.sid, exposedOnly);
    }

    @Override
    public List<DeviceServices> getAllServices() {
        return discoveryStore.getAllExposedDeviceServices();
    }

    public List<DeviceServices> getAllTrackedServices() {
        return discoveryStore.getAllDeviceServices();
    }

    /**
     * Returns list of exposed services on given device except the services of
     * this device that are not exposed (eg. system services, accountonly
     * services, etc)
     *
     * @param device
     *            service Device
     * @return list of exposed services
     */
    @Override
    public List<Description> getServicesByDevice(Device device) {
        // Remote devices are filtered down to their exposed services; for the local device the
        // dynamic services are appended to the list the store returned.
        List<Description> services = discoveryStore.getServices(device.getUuid());
        if (!WhisperLinkUtil.isLocalDevice(device)) {
            services = DiscoveryStore.getExposedServices(services, device);
        } else {
            services.addAll(dynamicServices.values());
        }

        return services;
    }

    @Override
    public void clearDiscoveredCache() throws TException {
        discoveryManager.clearExternalDevices();
    }

    /**
     * Checks if service should be accessible by device on the same hardware.
     *
     * @param serviceId
     *            service id to check
     * @return {@code true} if local access level defined, else
     *         {@code false}
     */
    public boolean isServiceLocal(String serviceId) {
        // The LOCAL test is a bitfield containment, so a combined access level that includes LOCAL
        // also counts; an unknown sid gives false.
        ConnectionRoute route = registeredServices.get(serviceId);

        if (route == null || route.description == null) {
            // if it is our own callback then we know of it, on the
            // other hand there is no such service and we received a request
            Log.error(TAG, "Route information null while comparing local access level.");
            return false;
        }

        if (ThriftEnumBitFieldUtil.contains(route.description.accessLevel, AccessLevel.LOCAL)) {
            return true;
        }

        return false;
    }

    /**
     * Returns static or dynamic Service.
     *
     * @param serviceId
     *            identifier.
     * @return Description
     */
    public Description getServiceDescription(String serviceId) throws TException {
        // Only enabled services on the local device are found; a miss returns a placeholder with
        // sid "SERVICE_UNKNOWN" instead of null.
        Description service;
        service = discoveryStore.getEnabledService(WhisperLinkUtil.getLocalDeviceUUID(),
                serviceId);
        if (service == null) {
            service = new Description();
            service.sid = "SERVICE_UNKNOWN";
        }
        return service;
    }

    /**
     * Broadcast to every RegistrarCb listener, with no filtering.
     */
    public void discoverableComplete(final Explorer explorer) {
        Connection.ConnectCompleteHandler handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(RegistrarCb.Iface cb) throws TException {
                cb.discoveryComplete(explorer.getExplorerIdentifier());
            }

            @Override
            public void connectFail(int errCode) throws TException {
                Log.error(TAG, "Failed to connect to discoverable complete callback: " + errCode);
            }
        };
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, handler);
    }

    public void searchComplete(final Explorer explorer) {
        // The endpoint discovery service is told first, then the RegistrarCb listeners.
        endpointDiscoveryService.searchComplete(explorer.getExplorerIdentifier());

        Connection.ConnectCompleteHandler handler = new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            @Override
            public void connectSuccess(RegistrarCb.Iface cb) throws TException {
                cb.searchComplete(explorer.getExplorerIdentifier());
            }

            @Override
            public void connectFail(int errCode) throws TException {
                Log.error(TAG, "Failed to connect to discoverable complete callback: " + errCode);
            }
        };
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, handler);
    }

    public void deviceFoundFromConnection(Device device, String servicesHash) {
        discoveryManager.deviceFoundFromConnection(device, servicesHash);
    }

    /**
     * Always reports false; device arrival does not change anything in this class.
     */
    public boolean deviceFound(Explorer explorer, Device device) {
        return false;
    }

    public void deviceLost(Explorer explorer, Device device) {
    }

    /**
     * serviceAdded fires only when the description's access level fits the auth level hinted for
     * the device that announced it; otherwise it is just logged.
     */
    public void serviceFound(Explorer explorer, final Description description,
                             final Device originalDevice) {
        if (WhisperLinkUtil.isServiceWithinAccessLevel(description,
                WhisperLinkUtil.getHintedAuthLevel(originalDevice))) {
            invokeServiceAddedCallback(originalDevice, description, explorer.getExplorerIdentifier());
        } else {
            Log.debug(TAG, "Service :" + description + ": from device :" +
                    WhisperLinkUtil.getFormattedDeviceUuid(originalDevice) +
                    " to be accessed from this device. Skipping serviceAdded callback");
        }
    }

    public void serviceLost(Explorer explorer, Description description, final Device device) {
        // Each missing argument is named in one error line, and nothing is delivered.
        if (explorer == null || description == null || device == null) {
            StringBuffer buffer = new StringBuffer();
            if (explorer == null) {
                buffer.append(" Explorer");
            }
            if (description == null) {
                buffer.append(" Description");
            }
            if (device == null) {
                buffer.append(" Device");
            }
            Log.error(TAG, "Illegal arguments to serviceLost:" + buffer.toString());
            return;
        }
        invokeServiceRemovedCallback(device, description, explorer.getExplorerIdentifier());
    }

    /**
     * Routes and store entries whose sid contains the key go first, then every listener registered
     * by that app.
     */
    @Override
    public void whisperlinkConsumerInit(String consumerClientKey) {
        Log.debug(TAG, "whisperlinkConsumerInit: " + consumerClientKey);
        cleanUpCallbacks(consumerClientKey);
        removeListeners(consumerClientKey);
    }

    /**
     * The callback becomes a hidden service bound to a single channel: it gets a unique sid, a
     * route, and a DiscoveryStore record, and the returned DeviceCallback carries the local device
     * and that channel id.
     */
    @Override
    public DeviceCallback registerCallback(final String key, final String communicationChannelId, final int accessLevel, final short version, final int security) throws TException {
        final ArrayList<String> transports = new ArrayList<String>();
        transports.add(communicationChannelId);

        Description serviceDescription = getCallbackDescription(key, accessLevel, version, security);

        registerServiceInternal(transports, serviceDescription, getCallerAppId());
        addLocalServiceToStore(serviceDescription);

        DeviceCallback callback = new DeviceCallback(WhisperLinkUtil.getLocalDevice(true),
                serviceDescription);
        callback.setCommChannelId(communicationChannelId);

        return callback;
    }

    /**
     * Removes the route and the store record only; unlike deregisterService, listeners are not
     * notified.
     */
    public void deregisterCallback(String key) {
        registeredServices.remove(key);
        removeLocalServiceFromStore(key);
    }

    @Override
    public void deregisterCallback(DeviceCallback deviceCallback) throws TException {
        deregisterCallback(deviceCallback.callbackService.sid);

    }

    /**
     * Looks the uuid up in the DiscoveryStore and turns a miss into a TException instead of
     * returning null.
     */
    @Override
    public Device getDevice(String uuid) throws TException {
        Device device = null;

        device = discoveryStore.getDevice(uuid, true);

        if (device != null) {
            return device;
        }

        throw new TException("No device found with the input uuid=" + uuid);
    }

    @Override
    public List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException {
        return discoveryStore.getDevicesAndAllExplorerRoutes();
    }

    /**
     * durationMs is only used when turning discoverability on; an IllegalStateException becomes a
     * TException.
     */
    @Override
    public void setDiscoverable(boolean discoverable, int durationMs, List<String> explorerIds)
            throws TException {
        Log.debug(TAG, "set discoverable=" + discoverable + ", explorers=" + new HashSet<String>(explorerIds));
        try {
            if (discoverable) {
                discoveryManager.startDiscoverable(durationMs, explorerIds);
            } else {
                discoveryManager.stopDiscoverable(explorerIds);
            }
        } catch (IllegalStateException ex) {
            throw new TException("Fail to change discoverability of the explorers", ex);
        }
    }

    /**
     * Called on network state transition.
     *
     * @param networkStateSnapshot the new NetworkStateSnapshot
     */
    public void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot) {
        discoveryManager.onNetworkEvent(networkStateSnapshot);
    }

    /**
     * Association is kept by the RegistrarStore singleton, not in this class's maps.
     */
    @Override
    public void registerDataExporter(Description description, List<String> supportedServices) {
        RegistrarStore.getRegistrarStore().associateDataExporter(description, supportedServices);
    }

    @Override
    public void deregisterDataExporter(Description description) {
        RegistrarStore.getRegistrarStore().removeDataExporter(description);
    }

    /**
     * A true result from the announcement cache schedules an asynchronous re-announcement; the
     * service is then published, recorded as a system service, and routed under the platform's own
     * app id.
     */
    public void registerSystemService(Description serviceDescription,
                                      List<String> supportedTransports) {
        if (announcementCache.addAddedService(serviceDescription)) {
            Log.error(TAG, "The code should never reach here, please file a bug");
            handleServiceAnnouncement(false);
        }

        addLocalServiceToStore(serviceDescription);

        systemServices.put(serviceDescription.getSid(), serviceDescription);
        registerServiceInternal(supportedTransports, serviceDescription,
                PlatformCoreManager.getPlatformManager().getAppId());
    }

    @Override
    public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {
        // A filter without a device is refused; the result holds at most one enabled service
        // matching the filter's sid.
        Device device = filter.getDevice();
        if (device == null) {
            throw new TException("Device cannot be null");
        }

        List<Description> services = new ArrayList<Description>(1);
        String deviceUuid = device.getUuid();
        Description service = discoveryStore.getEnabledService(deviceUuid, filter.getSid());
        if (service != null) {
            services.add(service);
        } else {
            Log.debug(TAG, "service can't be found on device=" + deviceUuid + ", sid=" + filter.getSid());
        }

        return services;
    }

    /**
     * Initial load: an announcement is posted only when something was added and the cache reports
     * a change.
     */
    public void addStartableServices(List<? extends LazyStartableServiceDescription> startableWPServices,
                                     List<? extends LazyStartable> startableDialApps) {
        addStartableDialServices(startableDialApps);

        List<Description> added = addStartableWPServices(startableWPServices);
        Log.debug(TAG, "services added for announcement=" + added.size());

        if (!added.isEmpty() && announcementCache.addAddedServices(added)) {
            handleServiceAnnouncement(false);
        }
    }

    /**
     * Additions are made before pruning, so newly added entries survive the retain pass; changes
     * are recorded in the announcement cache, but no announcement is posted from here.
     */
    public void updateStartableServices(List<? extends LazyStartableServiceDescription> startableWPServices,
                                        List<? extends LazyStartable> startableDialApps) {
        addStartableDialServices(startableDialApps);

        List<Description> added = addStartableWPServices(startableWPServices);
        announcementCache.addAddedServices(added);

        List<String> startableServiceIds = new ArrayList<String>();
        List<String> startableDialAppIds = new LinkedList<String>();
        // Ids come from getId() while startableServices is keyed by the description's sid, so an
        // entry survives only when the two match.
        for (LazyStartableServiceDescription def : startableWPServices) {
            startableServiceIds.add(def.getId());
        }

        for (LazyStartable startable : startableDialApps) {
            startableDialAppIds.add(startable.getId());
        }

        retainStartableDialServices(startableDialAppIds);
        List<String> removed = retainStartableWPServices(startableServiceIds);
        announcementCache.addRemovedServices(removed);
    }

    /**
     * Removal-only pass; an announcement is posted only when something was removed and the cache
     * reports a change.
     */
    public void retainStartableServices(List<String> startableServices, List<String> startableDialApps) {
        retainStartableDialServices(startableDialApps);

        List<String> removed = retainStartableWPServices(startableServices);
        Log.debug(TAG, "Adding sid(s) to removal queue=" + removed.size());
        if (!removed.isEmpty() && announcementCache.addRemovedServices(removed)) {
            handleServiceAnnouncement(false);
        }
    }

    /**
     * Unknown sids return quietly, logging an error unless the sid is a system service or
     * callback. A startable sharing a name with a system service or callback is refused. Otherwise
     * the call blocks until registerService adds the route, or throws once the timeout runs out.
     */
    public void startAndWait(String serviceIdentifier, long timeOut) throws InterruptedException, TTransportException {
        LazyStartable lazyStartable = startableServices.get(serviceIdentifier);
        boolean isSystemService = systemServices.containsKey(serviceIdentifier);

        if (lazyStartable == null) {
            if (!isSystemService && !WhisperLinkUtil.isCallback(serviceIdentifier)) {
                Log.error(TAG, "Expected startAndWait to launch a service, service not found for: " + serviceIdentifier);
            }
            return;
        }

        if (isSystemService || WhisperLinkUtil.isCallback(serviceIdentifier)) {
            Log.error(TAG, "Bad SID found attempting to start system service: " + serviceIdentifier);
            return;
        }

        // registerService notifies on this same monitor. Because notifyAll needs the monitor this
        // thread holds until it calls wait, a registration landing between the check and the wait
        // still wakes it.
        synchronized (lazyStartable) {
            if (registeredServices.containsKey(serviceIdentifier)) {
                Log.debug(TAG, serviceIdentifier + " is already running. Not starting it again.");
                return;
            }

            synchronized (launchingServices) {
                // Only the first caller for a sid starts it; later callers find the flag set and
                // just wait on the same monitor.
                if (launchingServices.add(serviceIdentifier)) {
                    lazyStartable.startService();
                } else {
                    Log.debug(TAG, serviceIdentifier + " is already being started. Waiting for it to start.");
                }
            }

            long remainingTimeOut = timeOut;

            Log.LogHandler.MetricEventHolder metricEvent = Log.createMetricEventHolder();
            try {
                long lastTime = System.currentTimeMillis();
                Log.metric(metricEvent, "SERVICE_LAUNCH_TIME_" + serviceIdentifier,
                        Log.LogHandler.Metrics.START_TIMER, 0);

                // Each pass takes away the elapsed wall time. With timeOut 5000, a wake at 1200 ms
                // leaves 3800 to wait. A backwards clock makes diff negative and pushes remaining
                // above timeOut, which also ends the loop; a timeOut of zero or less skips
                // waiting.
                while (remainingTimeOut > 0 && remainingTimeOut <= timeOut &&
                        !registeredServices.containsKey(serviceIdentifier)) {
                    Log.debug(TAG, "Waiting on service " + serviceIdentifier + " to launch");
                    lazyStartable.wait(remainingTimeOut);

                    long currentTime = System.currentTimeMillis();
                    long diff = currentTime - lastTime;
                    lastTime = currentTime;
                    remainingTimeOut -= diff;
                    Log.debug(TAG, "diff=" + diff + ", remaining timeout=" + remainingTimeOut);
                }

                // The final check decides success, so a registration that lands just as time runs
                // out still counts.
                if (!registeredServices.containsKey(serviceIdentifier)) {
                    Log.metric(metricEvent, "SERVICE_LAUNCH_TIME_" + serviceIdentifier,
                            Log.LogHandler.Metrics.REMOVE_TIMER, 0);
                    Log.metric(metricEvent, "SERVICE_LAUNCH_TIMED_OUT_" + serviceIdentifier,
                            Log.LogHandler.Metrics.COUNTER, 1);
                    String message = serviceIdentifier + " timed out trying to launch.";
                    Log.error(TAG, message);
                    throw new TTransportException(message);
                } else {
                    Log.metric(metricEvent, "SERVICE_LAUNCH_TIME_" + serviceIdentifier,
                            Log.LogHandler.Metrics.STOP_TIMER, 0);
                    Log.debug(TAG, serviceIdentifier + " successfully launched, continuing");
                }
            } finally {
                Log.metric(metricEvent, null, Log.LogHandler.Metrics.RECORD, 0);
                // Cleared on every exit, so after a timeout the next call starts the service
                // again.
                synchronized (launchingServices) {
                    launchingServices.remove(serviceIdentifier);
                }
            }
        }

        Log.debug(TAG, "Service " + serviceIdentifier + " has launched, continuing to process connection");
    }

    /**
     * Runs from the static initializer, before any instance can copy the callback template.
     */
    private static void setUpRegistrarServiceDescription() {
        WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION = WhisperLinkUtil.getRegistrarServiceDescription();

        DEVICE_CB_SERVICE_DESCRIPTION = new Description();
        DEVICE_CB_SERVICE_DESCRIPTION.accessLevel = AccessLevel.HIDDEN.getValue();
        DEVICE_CB_SERVICE_DESCRIPTION.version = 1;
    }

    /** DiscoveryStore accessor */
    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    /** CachedServiceUpdates accessor */
    public CachedServiceUpdates getCachedServiceUpdates() {
        return announcementCache;
    }

    /**
     * Stops discovery with the true flag; wakeUp restarts it through startDiscovery.
     */
    public void sleep() {
        discoveryManager.stop(true);

    }

    public void wakeUp() {
        startDiscovery();
    }

    public void startDiscovery() {
        Log.debug(TAG, "start discovery");
        discoveryManager.start();
    }

    /**
     * Same stop as sleep but with the flag false.
     */
    public void stopDiscovery() {
        Log.debug(TAG, "stop discovery");
        discoveryManager.stop(false);
    }

    @Override
    public void searchAll(Description serviceDescription, List<String> explorerIds,
                          boolean accountOnly) throws TException {
        try {
            discoveryManager.startSearch(serviceDescription, explorerIds, accountOnly);
        } catch (IllegalStateException ex) {
            // A failure on one explorer is tolerated only for a search over all explorers (null
            // ids); a targeted search rethrows it as TException.
            if (explorerIds == null) {
                Log.info(TAG, "Full search on SearchAll that ran into a problem on an individual explorer: " + ex.getMessage());
            } else {
                throw new TException("Search for all devices on explorers failed", ex);
            }
        }
    }

    /**
     * Synchronized on this and ignored until onServerStart sets started.
     */
    public synchronized void reAnnounceDiscoveryRecords(boolean ignoreDegreading) {
        Log.debug(TAG, "announce discovery records: started=" + started + ",force=" + ignoreDegreading);
        if (started) {
            discoveryManager.reAnnounceDiscoveryRecords(ignoreDegreading);
        }
    }

    @Override
    public void verifyConnectivity(List<Device> devices) throws TException {
        // Every exception is logged and none reaches the thrift caller.
        try {
            discoveryManager.verifyConnectivity(devices);
        } catch (Exception e) {
            Log.error(TAG, "Exception in Connectivity Verifier", e);
        }
    }

    @NotNull
    public synchronized Map<String, String> getInstalledDialPackages() {
        Map<String, String> dialApps = new HashMap<String, String>();
        for (Map.Entry<String, LazyStartable> entry : startableDialServices.entrySet()) {
            dialApps.put(entry.getKey(), entry.getValue().getApplicationId());
        }
        return dialApps;
    }

    @NotNull
    public synchronized LazyStartable getDialStartable(@Nullable final String dialId) {
        if (StringUtil.isEmpty(dialId)) {
            return null;
        }

        return startableDialServices.get(dialId);
    }

    /**
     * Every listener for the interface gets the notification through its cached connection; unlike
     * the reference-counting variant, nothing is filtered.
     */
    @Override
    protected synchronized <N, T extends TServiceClient> void invokeCallback(@NotNull final Class<?> iface, @NotNull final TServiceClientFactory<T> factory, @NotNull Connection.ConnectCompleteHandler<N> cch) {
        Set<DeviceCallback> callbacks = callbackConnectionCache.getDeviceCallbacks(iface);
        Log.debug(TAG, "Invoke callback, number of callbacks=" + callbacks.size());
        for (DeviceCallback callback : callbacks) {
            callbackConnectionCache.invokeCachedCallbackForDevice(callback, cch);
        }
    }

    /**
     * Prefix match only, so any sid that begins with the AIV name counts.
     */
    boolean isAIVService(@NotNull String serviceName) {
        return serviceName.startsWith(AIV_SERVICE_NAME);
    }

    /*
     * Transports on which AIV services are reached. A serviceRemoved callback for an
     * AIV service is only sent once the remote device has no route left on any of them.
     */
    private static void setUpDACSupportedTransports() {
        Set<String> dacTransports = DAC_SUPPORTED_TRANSPORTS;
        dacTransports.add("inet");
        dacTransports.add("cloud");
    }

    static {
        // Static blocks run in textual order, so the DAC set has already been created by its field
        // initializer when this fills it.
        setUpRegistrarServiceDescription();
        setUpDACSupportedTransports();
    }

    /**
     * Non-AIV sids always get serviceRemoved; AIV sids only once the device is gone from every DAC
     * transport.
     */
    private boolean shallInvokeServiceRemovedCallback(DeviceCallback callback, String remoteDeviceUuid, String sid) {
        if (isAIVService(sid)) {
            return isDeviceLostOnAllTransports(remoteDeviceUuid, DAC_SUPPORTED_TRANSPORTS);
        } else {
            return true;
        }
    }

    /**
     * Checks whether the remote device no longer has a route on any of the given transports.
     *
     * @param remoteDeviceUuid
     * @param supportedTransports
     * @return whether or not the service removed callback should run
     */
    boolean isDeviceLostOnAllTransports(String remoteDeviceUuid, Set<String> supportedTransports) {
        // A failed or empty lookup, or a device with no routes, counts as lost. Routes {inet, X}
        // return false, routes {X} return true, and no routes return true.
        Device device = null;
        try {
            device = discoveryManager.getDevice(remoteDeviceUuid);
        } catch (TException e) {
            Log.warning(TAG, "Exception when attempting to get the latest device and invoke hacked callback :" + e.getMessage());
        }

        if (device == null || device.getRoutesSize() == 0) {
            return true;
        }

        for (String transport : device.getRoutes().keySet()) {
            // As we don't lock on discovery store this isn't perfectly thread safe.
            if (supportedTransports.contains(transport)) {
                return false;
            }
        }

        return true;
    }
}

/*
 * Implements discovery: each listener's Filter is turned into a string map, stored per listener,
 * and sent on a worker thread to the endpoint discovery service together with serviceDiscoveryCB's
 * registered callback. Updates that name a filter map are matched to every listener holding an
 * equal map. The raw endpoint data is built into ServiceEndpoint snapshots, with the local auth
 * daemon consulted for services that need authenticated encryption, and the snapshots are handed
 * to those listeners. A per-listener state and a refresh list, both guarded by the refreshList
 * lock, track timed searches and explicit refreshes until refreshComplete arrives for their
 * filter. The filter and refresh calls use serviceDiscoveryCB, which exists only after
 * createCallbackHandler has run from onPlatformReady.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.DeviceInfoImpl;
import com.amazon.whisperlink.impl.ServiceEndpointImpl;
import com.amazon.whisperlink.security.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.EndpointDiscovery;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.discovery.DeviceInfo;
import com.amazon.whisperplay.discovery.DiscoveryManager;
import com.amazon.whisperplay.discovery.Filter;
import com.amazon.whisperplay.discovery.FilterKey;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.thrift.TException;

/**
 * Keeps three per-listener records in step: listenerToFilterMap holds the filter sent to
 * discovery, while listenerStateMap and refreshList track refresh progress.
 */
public class DiscoveryManagerImpl implements DiscoveryManager {
    private static final String TAG = DiscoveryManagerImpl.class.getSimpleName();

    /**
     * Thread count given to the callback server built in createCallbackHandler.
     */
    private static final int DEFAULT_MAX_THREADS = 10;
    /**
     * Number of start tries made by startCallbackHandler before it gives up, logging only.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Fixed description from which getDiscoveryConnection builds a new connection for every add,
     * remove and refresh call.
     */
    private static Description ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION = new Description("amzn.endpoint", null, 3, 0, 0, (short) 1);

    /**
     * Cached after the first lookup that finds the service; while the registrar has no match it
     * stays null and is looked up again on the next call.
     */
    private Description mAuthDaemonInternalDescription = null;
    /**
     * Several listeners may hold equal maps, so the remote filter is removed only when the last of
     * them goes. The map object also serves as the lock for compound updates.
     */
    private ConcurrentMap<DiscoveryListener, Map<String, String>> listenerToFilterMap;
    /**
     * Created once and reused by later createCallbackHandler calls, so repeated platform-ready
     * events keep the same processor.
     */
    private ServiceDiscoveryCB serviceDiscoveryCB;

    /**
     * Holds entries waiting for a refreshComplete on their filter; the list object is the lock for
     * both this list and listenerStateMap.
     */
    @Concurrency.GuardedBy("refreshList")
    private List<RefreshListener> refreshList;

    /**
     * REFRESH_STARTED holds until the matching refreshComplete, which moves it to
     * REFRESH_COMPLETE. Continuous filters keep REFRESH_CONTINUOUSLY, and addListener never puts
     * them in refreshList.
     */
    @Concurrency.GuardedBy("refreshList")
    private ConcurrentMap<DiscoveryListener, ListenerState> listenerStateMap;

    private final WhisperPlayImpl whisperPlayImpl;
    /**
     * Null until createCallbackHandler runs, and replaced by a new server on each of its calls.
     */
    private WPServer callbackHandler;

    /**
     * Only builds the empty collections; no server is made or connection opened until
     * onPlatformReady.
     */
    DiscoveryManagerImpl(WhisperPlayImpl wpImpl) {
        this.whisperPlayImpl = wpImpl;
        refreshList = new ArrayList<DiscoveryManagerImpl.RefreshListener>();
        listenerStateMap = new ConcurrentHashMap<DiscoveryManager.DiscoveryListener, DiscoveryManagerImpl.ListenerState>();
        listenerToFilterMap = new ConcurrentHashMap<DiscoveryListener, Map<String, String>>();
    }

    private synchronized void createCallbackHandler() {
        if (serviceDiscoveryCB == null) {
            serviceDiscoveryCB = new ServiceDiscoveryCB(this);
        }
        // A new server is created on every call, with serviceDiscoveryCB as its only processor and
        // up to DEFAULT_MAX_THREADS threads.
        callbackHandler = WhisperLinkUtil.createDefaultServer(DiscoveryManagerImpl.class.getSimpleName(),
                new WPProcessor[]{serviceDiscoveryCB}, DEFAULT_MAX_THREADS);
    }

    /**
     * Needs callbackHandler to have been set by createCallbackHandler; it returns at once if the
     * server is already serving.
     */
    private synchronized void startCallbackHandler() {
        if (callbackHandler.isServing()) {
            return;
        }

        // start to serve the server.
        boolean isServeStarted = false;

        // The loop ends on the first start that does not throw. For example, two failures and then
        // a success give three start calls and two stop calls. After MAX_ATTEMPTS failures the
        // method returns normally with only the log entries.
        for (int i = 0; i < MAX_ATTEMPTS && !isServeStarted; ++i) {
            try {
                callbackHandler.start();
                isServeStarted = true;
            } catch (TException e) {
                Log.error(TAG, "startCallbackHandler() failed attempt=" + i, e);
                // Stopping after a failed start makes the next attempt begin from a stopped
                // server.
                callbackHandler.stop();
            }
        }
    }

    /**
     * The null check covers a shutdown that comes before the platform was ever ready.
     */
    private synchronized void stopCallbackHandler() {
        if (callbackHandler != null) {
            callbackHandler.stop();
        }
    }

    /**
     * Clears refresh tracking first, then asks discovery to drop each listener's filter over one
     * shared connection, then clears the filter map.
     */
    private void removeAllDiscoveryListeners() {
        synchronized (refreshList) {
            listenerStateMap.clear();
            refreshList.clear();
        }

        synchronized (listenerToFilterMap) {
            if (!listenerToFilterMap.isEmpty()) {
                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> discoveryConn = null;
                try {
                    discoveryConn = getDiscoveryConnection();
                    // One removal call goes out per listener, so a filter shared by two listeners
                    // is sent for removal twice. A failure for one listener is logged and the loop
                    // moves on to the next.
                    for (DiscoveryListener discoveryListener : listenerToFilterMap.keySet()) {
                        try {
                            discoveryConn.getClient().removeServiceFilter(listenerToFilterMap.get(discoveryListener),
                                    serviceDiscoveryCB.getRegisteredCallback());
                            Log.debug(TAG, String.format("removeAllDiscoveryListeners: removed listener %s, callback:%s",
                                    discoveryListener,
                                    serviceDiscoveryCB.getRegisteredCallback()));
                        } catch (TException tie) {
                            Log.error(TAG, "Exception when removing service filter:", tie);
                        }
                    }
                } catch (TException te) {
                    // If the connection cannot be opened, no removal is sent, but the local map is
                    // still cleared below.
                    Log.error(TAG, "Exception when getting registrar connection:", te);
                } finally {
                    if (discoveryConn != null) {
                        discoveryConn.close();
                    }
                }
                // Regardless of result of the removal communication with discovery, clear local map.
                listenerToFilterMap.clear();
            }
        }
    }

    /**
     * On any Thrift failure it logs and returns an empty list, so getDeviceInfos yields no devices
     * rather than throwing.
     */
    private List<DeviceServices> getDevicesAndAllExplorerRoutes() {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface rc = conn.connect();
            return rc.getDevicesAndAllExplorerRoutes();
        } catch (TException te) {
            Log.error(TAG, "Cannot obtain devices from Registrar", te);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Timed searches start in REFRESH_STARTED and wait for refreshComplete; every other filter
     * counts as continuous.
     */
    private ListenerState getListenerState(Map<String, String> convertedFilter) {
        return new FilterMatcher(convertedFilter).isTimedSearch() ? ListenerState.REFRESH_STARTED : ListenerState.REFRESH_CONTINUOUSLY;
    }

    /**
     * A refresh is allowed only when the listener has no state or is in REFRESH_COMPLETE. The
     * state is read under the lock, and the decision is made after the lock is released.
     */
    private boolean canRefreshListener(DiscoveryListener listener) {
        ListenerState listenerState;
        synchronized (refreshList) {
            listenerState = listenerStateMap.get(listener);
        }

        if (ListenerState.REFRESH_STARTED == listenerState) {
            Log.warning(TAG, String.format("Refresh is ongoing, skipping refresh", listener));
            return false;
        } else if (ListenerState.REFRESH_CONTINUOUSLY == listenerState) {
            Log.debug(TAG, String.format("This is an ongoing filter, skipping refresh", listener));
            return false;
        }

        return true;
    }

    /**
     * The remote call runs on a WP thread, so addListener and removeListener do not wait on the
     * network. A null filter does nothing, and failures are only logged while the local maps keep
     * whatever the caller already wrote.
     */
    private void addOrRemoveServiceFilterAsync(final Map<String, String> convertedFilter, final boolean addFilter) {
        if (convertedFilter == null) {
            return;
        }

        ThreadUtils.postToWPThread("DiscoveryManagerImpl_svcFilt", new Runnable() {

            @Override
            public void run() {
                Log.debug(TAG, String.format("addOrRemoveServiceFilterAsync: %s", convertedFilter));

                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> discoveryConn = null;
                try {
                    discoveryConn = getDiscoveryConnection();
                    if (addFilter) {
                        Log.info(TAG, String.format("sdk addFilter for %s", convertedFilter));
                        discoveryConn.getClient().addServiceFilter(convertedFilter, serviceDiscoveryCB.getRegisteredCallback());
                    } else {
                        Log.info(TAG, String.format("sdk removeFilter for %s", convertedFilter));
                        discoveryConn.getClient().removeServiceFilter(convertedFilter, serviceDiscoveryCB.getRegisteredCallback());
                    }
                } catch (TException te) {
                    Log.error(TAG, "Exception when adding service filter:", te);
                } finally {
                    if (discoveryConn != null) {
                        discoveryConn.close();
                    }
                }
            }
        });
    }

    /**
     * Each key's name maps to its values as rendered by valueToString. The raw Map cast only drops
     * the generic type of getFilterMap. Equal filters give equal maps, which matters because
     * reverseLookUp and refreshComplete match filters with equals.
     */
    private Map<String, String> getConvertedFilter(@NotNull Filter filter) {
        Map<String, String> converted = new HashMap<String, String>();
        Map<FilterKey, Iterable<CharSequence>> filterMap = (Map) filter.getFilterMap();
        for (Map.Entry<FilterKey, Iterable<CharSequence>> entry : filterMap.entrySet()) {
            converted.put(entry.getKey().getName(), entry.getKey().valueToString(entry.getValue()));
        }
        Log.debug(TAG, String.format("getConvertedFilter returning: %s", converted));
        return converted;
    }

    /**
     * Scans every entry and matches on whole-map equality, so a listener matches only if every key
     * and value are the same. The result is an empty list, never null, when nothing matches.
     */
    private List<DiscoveryListener> reverseLookUp(Map<String, String> filter) {
        List<DiscoveryListener> list = new ArrayList<DiscoveryListener>();
        for (Map.Entry<DiscoveryListener, Map<String, String>> entry : listenerToFilterMap.entrySet()) {
            if (entry.getValue().equals(filter)) {
                list.add(entry.getKey());
            }
        }
        Log.debug(TAG, String.format("reverseLookUp returning: %s", list));
        return list;
    }

    /**
     * The listener runs on whatever thread called servicesUpdate.
     */
    private void updateListener(@NotNull DiscoveryListener listener, @NotNull List<ServiceEndpoint> serviceEndpointsSnapshot) {
        listener.servicesAvailable(serviceEndpointsSnapshot);
    }

    /**
     * Builds the snapshot in input order. Each endpoint that needs authenticated encryption opens
     * its own auth daemon connection, and it is kept only if the daemon has key data for its
     * device.
     */
    private List<ServiceEndpoint> getServiceEndpointsSnapshot(@NotNull List<ServiceEndpointData> serviceEndpointList) {
        List<ServiceEndpoint> serviceEndpointsSnapshot = new ArrayList<ServiceEndpoint>();
        for (ServiceEndpointData serviceEndpointData : serviceEndpointList) {
            if (WhisperLinkUtil.serviceRequiresAuthenticatedEncryption(serviceEndpointData.getServiceDescription())) {
                Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> conn = null;
                try {
                    conn = getAuthDaemonInternalConnection();
                    AuthDaemonInternal.Iface authDaemonInternalService = conn.connect();

                    // An empty key-data result drops the endpoint from the snapshot instead of
                    // failing the whole update.
                    if (authDaemonInternalService.getKeyDataFor(serviceEndpointData.getDevice().getUuid()).isEmpty()) {
                        // Ignore the endpoint without any public keys (i.e., without certs)
                        Log.warning(TAG, String.format("Ignoring service %s hosted on %s because no certificate",
                                serviceEndpointData.getServiceDescription().sid,
                                WhisperLinkUtil.getFormattedDeviceUuid(serviceEndpointData.getDevice())));
                    } else {
                        ServiceEndpoint endpoint;
                        // When the device data already carries a serial, no extra info is added.
                        // Otherwise the serial and device type are fetched from the daemon and
                        // attached as extended info under tcommDeviceSerial and deviceAmazonType.
                        if (WhisperLinkUtil.getTcommDeviceSerial(serviceEndpointData.getDevice()) != null) {
                            endpoint = createServiceEndpointFromServiceEndpointData(serviceEndpointData);
                        } else {
                            Map<String, String> extendedInfo = new HashMap<String, String>();
                            extendedInfo.put("tcommDeviceSerial", authDaemonInternalService
                                    .getDeviceSerialNumberFor(serviceEndpointData.getDevice().getUuid()));
                            extendedInfo.put("deviceAmazonType", authDaemonInternalService
                                    .getDeviceTypeFor(serviceEndpointData.getDevice().getUuid()));
                            endpoint = createServiceEndpointFromServiceEndpointDataWithExtendedInfo(
                                    serviceEndpointData, extendedInfo);
                        }
                        serviceEndpointsSnapshot.add(endpoint);
                    }
                } catch (TException te) {
                    // Skip this endpoint and go on with the rest.
                    Log.error(TAG, "Failure when communicating with AuthDaemonInternal service in core", te);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            } else {
                // Endpoints that do not need authenticated encryption are added directly, with no
                // daemon call.
                serviceEndpointsSnapshot.add(createServiceEndpointFromServiceEndpointData(serviceEndpointData));
            }
        }

        return serviceEndpointsSnapshot;
    }

    /**
     * Returns the local device's service whose sid equals "amzn.auth.in". It returns null when
     * there is no such service or the registrar returns a null list, and rewraps Thrift failures
     * with a message.
     */
    private Description getAuthDaemonInternalDescription() throws TException {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrarClient = conn.getClient();

            List<Description> localDeviceDescriptions = registrarClient.getServicesByDevice(WhisperLinkUtil.getLocalDevice(false));
            if (localDeviceDescriptions != null) {
                for (Description description : localDeviceDescriptions) {
                    if ("amzn.auth.in".equals(description.getSid())) {
                        return description;
                    }
                }
            }
            return null;
        } catch (TException te) {
            throw new TException("Failed to connect to registrar to get AuthDaemonInternal description.", te);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Copies only entries that have a non-empty key and a non-null value, and returns the same
     * builder it was given. A null map leaves the builder unchanged.
     */
    private ServiceEndpointImpl.Builder addServiceEndpointExtendedInfo(@NotNull ServiceEndpointImpl.Builder
            serviceEndpointBuilder, Map<String, String> extendedInfo) {
        if (extendedInfo == null) {
            return serviceEndpointBuilder;
        }

        for (String key : extendedInfo.keySet()) {
            if (key != null && !key.isEmpty()) {
                String value = extendedInfo.get(key);
                if (value != null) {
                    serviceEndpointBuilder.extendedInfo(key, value);
                }
            }
        }

        return serviceEndpointBuilder;
    }

    private ServiceEndpoint createServiceEndpointFromServiceEndpointData(ServiceEndpointData serviceEndpointData) {
        return createServiceEndpointFromServiceEndpointDataWithExtendedInfo(serviceEndpointData, null);
    }

    /**
     * Channel ids are always stored. An IPv4Address entry is added only when the channels include
     * "inet" and the device has an "inet" route. Any caller-supplied extended info is applied
     * after these entries.
     */
    private ServiceEndpoint createServiceEndpointFromServiceEndpointDataWithExtendedInfo(ServiceEndpointData serviceEndpointData,
                                                                                         Map<String, String> extendedInfo) {
        ServiceEndpointImpl.Builder builder = new ServiceEndpointImpl.Builder();
        builder.fromDevice(serviceEndpointData.getDevice());
        builder.fromDescription(serviceEndpointData.getServiceDescription());
        // The channel ids are passed on as an extendedInfo entry.
        List<String> channelIds = serviceEndpointData.getChannelIds();
        builder.extendedInfo("DISCOVERED_CHANNEL_IDS", channelIds);
        if (channelIds.contains("inet")) {
            Map<String, Route> routeMap = serviceEndpointData.getDevice().getRoutes();
            if (routeMap.containsKey("inet")) {
                builder.extendedInfo("IPv4Address", routeMap.get("inet").getIpv4());
            }
        }
        builder = addServiceEndpointExtendedInfo(builder, extendedInfo);
        return builder.build();
    }

    /**
     * If WhisperPlay is already ready, it only sends the notification. Otherwise it creates and
     * starts the callback server, in that order, because startCallbackHandler reads
     * callbackHandler.
     */
    synchronized void onPlatformReady() {
        Log.debug(TAG, "onPlatformReady");
        if (whisperPlayImpl.isReady()) {
            Log.debug(TAG, "onPlatformReady: wp was ready");
            // WhisperPlay is already ready, so only notify it.
            whisperPlayImpl.onServiceDiscoveryReady();
            return;
        }

        Log.debug(TAG, "onPlatformReady: create and start up callback handler");
        createCallbackHandler();
        startCallbackHandler();
    }

    /**
     * Disposes the server and clears all local records without telling discovery to remove any
     * filter, unlike removeAllDiscoveryListeners.
     */
    synchronized void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        if (callbackHandler != null) {
            callbackHandler.dispose();
        }

        synchronized (refreshList) {
            listenerStateMap.clear();
            refreshList.clear();
        }

        synchronized (listenerToFilterMap) {
            listenerToFilterMap.clear();
        }
    }

    /**
     * Sends the same notification as the early return path in onPlatformReady.
     */
    protected void onCBStart() {
        whisperPlayImpl.onServiceDiscoveryReady();
    }

    /**
     * Remote filters are removed while the callback server still exists; the server is stopped
     * only after that.
     */
    synchronized void shutDown() {
        removeAllDiscoveryListeners();
        stopCallbackHandler();
    }

    @Override
    public List<DeviceInfo> getDeviceInfos() {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        for (DeviceServices deviceServices : getDevicesAndAllExplorerRoutes()) {
            DeviceInfoImpl deviceInfo = new DeviceInfoImpl(deviceServices);
            if (StringUtil.isEmpty(deviceInfo.getTCommDeviceSerial())) {
                // Without a serial number, ask the core for it.
                Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> conn = null;
                try {
                    conn = getAuthDaemonInternalConnection();
                    AuthDaemonInternal.Iface authDaemonInternalService = conn.connect();
                    deviceInfo.setTCommDeviceSerial(authDaemonInternalService
                            .getDeviceSerialNumberWithoutForceUpdateFor(deviceServices.getDevice().getUuid()));
                } catch (TException te) {
                    // The entry is still added, without the serial number.
                    Log.error(TAG, "Failure when communicating with AuthDaemonInternal service in core", te);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
            devices.add(deviceInfo);
        }
        return devices;
    }

    @Override
    public void addListener(@NotNull final DiscoveryListener listener, @NotNull Filter filter) throws WPNotReadyException {
        whisperPlayImpl.checkWPReady();
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (listenerToFilterMap.containsKey(listener)) {
            throw new IllegalArgumentException("Listener is already added.");
        }

        Map<String, String> convertedFilter = getConvertedFilter(filter);

        // For example, a timed filter gets REFRESH_STARTED and a refreshList entry, so
        // refreshComplete will notify it. A continuous filter gets only its state.
        ListenerState newState = getListenerState(convertedFilter);

        synchronized (refreshList) {
            listenerStateMap.put(listener, newState);
            if (ListenerState.REFRESH_CONTINUOUSLY != newState) {
                refreshList.add(new RefreshListener(convertedFilter, listener));
            }
        }

        synchronized (listenerToFilterMap) {
            listenerToFilterMap.putIfAbsent(listener, convertedFilter);
            Log.debug(TAG, String.format("added listener %s for %s", listener, convertedFilter));
            // The add request is sent even when another listener already registered an equal
            // filter.
            addOrRemoveServiceFilterAsync(convertedFilter, true);
        }
    }

    @Override
    public void removeListener(@NotNull DiscoveryListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        synchronized (refreshList) {
            Iterator<RefreshListener> refreshIterator = refreshList.iterator();
            while (refreshIterator.hasNext()) {
                if (listener.equals(refreshIterator.next().listener)) {
                    refreshIterator.remove();
                }
            }
            listenerStateMap.remove(listener);
        }

        try {
            synchronized (listenerToFilterMap) {
                Map<String, String> correspondingFilter = listenerToFilterMap.remove(listener);
                Log.debug(TAG, String.format("removed listener %s for %s", listener, correspondingFilter));
                if (correspondingFilter != null && reverseLookUp(correspondingFilter).isEmpty()) {
                    addOrRemoveServiceFilterAsync(correspondingFilter, false);
                }
            }
        } catch (Exception e) {
            // Prevent exposing DiscoveryService exceptions to users of the removeListener API.
            Log.error(TAG, "Error removing discovery listener", e);
        }
    }

    @Override
    public void refresh(final @NotNull DiscoveryListener listener) throws WPNotReadyException {
        whisperPlayImpl.checkWPReady();
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        final Map<String, String> convertedFilter = listenerToFilterMap.get(listener);

        if (convertedFilter == null) {
            Log.warning(TAG, String.format("There is no filter set for listener %s", listener));
            return;
        }

        if (!canRefreshListener(listener)) {
            return;
        }

        ThreadUtils.postToWPThread("DiscoveryManagerImpl_refresh", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, String.format("refresh listener %s, with filter %s", listener, convertedFilter));

                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> discoveryConn = null;
                try {
                    discoveryConn = getDiscoveryConnection();
                    // The state and list change only when discovery returns true. On false or an
                    // exception, the listener keeps its earlier state and can be refreshed again.
                    if (discoveryConn.getClient().refresh(convertedFilter,
                            serviceDiscoveryCB.getRegisteredCallback())) {
                        synchronized (refreshList) {
                            refreshList.add(new RefreshListener(convertedFilter, listener));
                            listenerStateMap.put(listener, ListenerState.REFRESH_STARTED);
                        }
                    }
                } catch (TException te) {
                    Log.error(TAG, "Exception when adding service filter:", te);
                } finally {
                    if (discoveryConn != null) {
                        discoveryConn.close();
                    }
                }
            }
        });
    }

    /**
     * This method and the two below delegate the snapshot comparison to ServiceEndpointDiff
     * unchanged.
     */
    @Override
    public List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot) {
        return ServiceEndpointDiff.addedEndpoints(oldSnapshot, newSnapshot);
    }

    @Override
    public List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot) {
        return ServiceEndpointDiff.removedEndpoints(oldSnapshot, newSnapshot);
    }

    @Override
    public List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot, String... extendedInfoKeys) {
        return ServiceEndpointDiff.changedEndpoints(oldSnapshot, newSnapshot, extendedInfoKeys);
    }

    /**
     * Gathers the listeners of every entry with an equal filter while holding the lock, and calls
     * them afterwards, so listener code never runs while refreshList is locked.
     */
    protected void refreshComplete(Map<String, String> convertedFilter) throws TException {
        List<DiscoveryListener> readyListeners = new ArrayList<DiscoveryListener>();
        synchronized (refreshList) {
            Iterator<RefreshListener> discoveryCallbackIterator = refreshList.iterator();
            while (discoveryCallbackIterator.hasNext()) {
                RefreshListener callbackObj = discoveryCallbackIterator.next();
                if (callbackObj.convertedFilter.equals(convertedFilter)) {
                    if (ListenerState.REFRESH_STARTED == listenerStateMap.get(callbackObj.listener)) {
                        listenerStateMap.put(callbackObj.listener, ListenerState.REFRESH_COMPLETE);
                    }
                    // Only entries whose filter matches are removed and their listeners notified;
                    // of those, only entries whose state is REFRESH_STARTED move to
                    // REFRESH_COMPLETE.
                    readyListeners.add(callbackObj.listener);
                    discoveryCallbackIterator.remove();
                }
            }
        }
        for (DiscoveryListener discoveryListener : readyListeners) {
            discoveryListener.refreshComplete();
        }

    }

    /**
     * Listeners in REFRESH_COMPLETE are skipped until a new refresh starts. The snapshot is
     * rebuilt per listener, so auth daemon calls repeat for each listener that shares the filter.
     */
    protected void servicesUpdate(Map<String, String> target, List<ServiceEndpointData> serviceEndpointList) throws TException {
        List<DiscoveryListener> listeners = reverseLookUp(target);
        if (listeners == null || listeners.isEmpty()) {
            // No listener uses this filter any more; the update is dropped.
            Log.warning(TAG, String.format("servicesUpdated do not find the discovery listener for the corresponding filter: %s", target));
        } else {
            for (DiscoveryListener discoveryListener : listeners) {
                if (ListenerState.REFRESH_COMPLETE == listenerStateMap.get(discoveryListener)) {
                    Log.debug(TAG, String.format("Skipped servicesUpdate for refresh complete listener: %s", discoveryListener));
                    continue;
                }
                updateListener(discoveryListener, getServiceEndpointsSnapshot(serviceEndpointList));
            }
        }
    }

    /**
     * Throwing when the description cannot be found lets the callers' TException handlers skip the
     * endpoint or device.
     */
    Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> getAuthDaemonInternalConnection() throws TException {
        if (mAuthDaemonInternalDescription == null) {
            mAuthDaemonInternalDescription = getAuthDaemonInternalDescription();
        }
        if (mAuthDaemonInternalDescription == null) {
            throw new TException("Unable to get AuthDaemonInternal description from registrar.");
        }
        return new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(WhisperLinkUtil.getLocalDevice(false),
                mAuthDaemonInternalDescription, new AuthDaemonInternal.Client.Factory());
    }

    /**
     * Connects before returning, so connection failures surface here as TException; the caller
     * must close the connection.
     */
    Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> getDiscoveryConnection() throws TException {
        Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> conn = new Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client>(
                ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION, new EndpointDiscovery.Client.Factory());
        conn.connect();
        return conn;
    }

    // Used by refreshList to associate filter with a discovery listener until the refresh is complete.
    // Refresh complete will remove it from the list.
    private static class RefreshListener {
        /**
         * Compared with equals in refreshComplete to pick which entries complete.
         */
        Map<String, String> convertedFilter;
        DiscoveryListener listener;

        public RefreshListener(Map<String, String> convertedFilter, DiscoveryListener listener) {
            super();
            this.convertedFilter = convertedFilter;
            this.listener = listener;
        }

    }

    // Refresh state of a discovery listener.
    enum ListenerState {
        /**
         * REFRESH_COMPLETE is set only by refreshComplete, and servicesUpdate skips listeners in
         * that state.
         */
        REFRESH_STARTED, REFRESH_COMPLETE, REFRESH_CONTINUOUSLY
    }
}

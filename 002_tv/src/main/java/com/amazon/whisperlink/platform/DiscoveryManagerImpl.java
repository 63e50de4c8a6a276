/*
 * Connects the public discovery API to the platform's endpoint discovery service. Each listener's
 * filter is turned into a string map and sent to the remote EndpointDiscovery service on a
 * WhisperPlay worker thread, together with the callback that ServiceDiscoveryCB has registered.
 * Results come back through servicesUpdate and refreshComplete, which find the listeners whose
 * stored filter equals the incoming map. listenerToFilterMap is locked on itself, while
 * refreshList and listenerStateMap are both locked on refreshList; timed-search filters track
 * their refresh state and all other filters count as continuous. onPlatformReady builds and starts
 * the callback server, and shutDown or onPlatformNotReady tears it down.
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

public class DiscoveryManagerImpl implements DiscoveryManager {
    private static final String TAG = "DiscoveryManagerImpl";
    /**
     * Shared by every connection that getDiscoveryConnection opens; the connection is built from
     * this description alone, with no explicit device.
     */
    private static Description ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION = new Description(
            "amzn.endpoint", null, 3, 0, 0,
            (short) 1);
    /**
     * Looked up lazily on the first getAuthDaemonInternalConnection call and cached after that;
     * while the registrar does not report the service, it stays null and the lookup runs again on
     * each call.
     */
    private Description mAuthDaemonInternalDescription = null;
    /**
     * Thread limit passed to the callback server when createCallbackHandler builds it.
     */
    private final static int DEFAULT_MAX_THREADS = 10;
    /**
     * Maximum number of start attempts that startCallbackHandler makes before giving up.
     */
    private final static int MAX_ATTEMPTS = 3;

    /**
     * Its key set is the set of registered listeners. Several listeners may hold equal filters,
     * and reverseLookUp depends on this to send one update to all of them. Compound operations
     * lock on this map itself.
     */
    private ConcurrentMap<DiscoveryListener, Map<String, String>> listenerToFilterMap = new ConcurrentHashMap<DiscoveryListener, Map<String, String>>();
    private final WhisperPlayImpl whisperPlayImpl;
    private WPServer callbackHandler;
    /**
     * Created once and reused each time the callback server is recreated, so every add, remove and
     * refresh call passes the registered callback of this same object.
     */
    private ServiceDiscoveryCB serviceDiscoveryCB;
    @Concurrency.GuardedBy("refreshList")
    private List<RefreshListener> refreshList = new ArrayList<RefreshListener>();
    @Concurrency.GuardedBy("refreshList")
    private ConcurrentMap<DiscoveryListener, ListenerState> listenerStateMap = new ConcurrentHashMap<DiscoveryListener, ListenerState>();

    DiscoveryManagerImpl(WhisperPlayImpl wpImpl) {
        this.whisperPlayImpl = wpImpl;
    }

    /**
     * If WhisperPlay is already ready, discovery readiness is reported again at once. Otherwise a
     * new callback server is built and started, and no readiness call is made here.
     */
    synchronized void onPlatformReady() {
        Log.debug(TAG, "onPlatformReady");
        if (whisperPlayImpl.isReady()) {
            Log.debug(TAG, "onPlatformReady: wp was ready");
            whisperPlayImpl.onServiceDiscoveryReady();
        } else {
            Log.debug(TAG, "onPlatformReady: create and start up callback handler");
            createCallbackHandler();
            startCallbackHandler();
        }
    }

    /**
     * Disposes of the server and drops all local listener and refresh state without asking the
     * remote service to remove any filters, which is what shutDown does instead.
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

    protected void onCBStart() {
        whisperPlayImpl.onServiceDiscoveryReady();
    }

    synchronized void shutDown() {
        // Filters are removed before the server stops, while the callback passed with each removal
        // still belongs to the live server.
        removeAllDiscoveryListeners();
        stopCallbackHandler();
    }

    /**
     * Each call builds a new server and replaces the previous reference; only the callback
     * processor is kept.
     */
    private synchronized void createCallbackHandler() {
        if (serviceDiscoveryCB == null) {
            serviceDiscoveryCB = new ServiceDiscoveryCB(this);
        }

        callbackHandler = WhisperLinkUtil.createDefaultServer(TAG,
                new WPProcessor[] { serviceDiscoveryCB }, DEFAULT_MAX_THREADS);
    }

    /**
     * Does nothing when the server is already serving. Otherwise it tries up to MAX_ATTEMPTS
     * starts and calls stop after each failure before retrying. If all three attempts fail, it
     * returns quietly with the server not serving and throws nothing.
     */
    private synchronized void startCallbackHandler() {
        int noAttempts = 0;
        boolean serverStarted = false;
        if (!callbackHandler.isServing()) {
            while (noAttempts < MAX_ATTEMPTS && !serverStarted) {
                try {
                    callbackHandler.start();
                    serverStarted = true;
                } catch (TException e) {
                    Log.error(TAG, "startCallbackHandler() failed attempt=" + noAttempts, e);
                    callbackHandler.stop();
                    noAttempts++;
                }
            }
        }
    }

    private synchronized void stopCallbackHandler() {
        if (callbackHandler != null) {
            callbackHandler.stop();
        }
    }

    /**
     * Clears refresh state first. Then, holding the map lock, it sends one removeServiceFilter per
     * listener over a single connection, so a filter shared by two listeners is removed twice. A
     * failure for one listener is logged and the loop goes on, and the map is cleared even when no
     * connection could be opened. An empty map returns before any connection is made.
     */
    private void removeAllDiscoveryListeners() {
        synchronized (refreshList) {
            listenerStateMap.clear();
            refreshList.clear();
        }

        synchronized (listenerToFilterMap) {
            if (listenerToFilterMap.isEmpty()) {
                return;
            }
            Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> con = null;
            try {
                con = getDiscoveryConnection();
                for (DiscoveryListener listener : listenerToFilterMap.keySet()) {
                    try {
                        EndpointDiscovery.Iface client = con.getClient();
                        client.removeServiceFilter(listenerToFilterMap.get(listener),
                                serviceDiscoveryCB.getRegisteredCallback());
                        Log.debug(TAG, String.format(
                                "removeAllDiscoveryListeners: removed listener %s, callback:%s",
                                listener, serviceDiscoveryCB.getRegisteredCallback()));
                    } catch (TException e) {
                        Log.error(TAG, "Exception when removing service filter:", e);
                    }
                }
            } catch (TException e) {
                Log.error(TAG, "Exception when getting registrar connection:", e);
            } finally {
                if (con != null) {
                    con.close();
                }
            }
            listenerToFilterMap.clear();
        }
    }

    /**
     * Builds one DeviceInfoImpl per device the registrar reports. A device with no serial gets one
     * from AuthDaemonInternal over a new connection opened for that device. If that call fails,
     * the device is still listed with an empty serial; if the registrar fails, the result is an
     * empty list.
     */
    @Override
    public List<DeviceInfo> getDeviceInfos() {
        List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
        for (DeviceServices deviceServices : getDevicesAndAllExplorerRoutes()) {
            DeviceInfoImpl deviceInfo = new DeviceInfoImpl(deviceServices);
            if (StringUtil.isEmpty(deviceInfo.getTCommDeviceSerial())) {
                Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> con = null;
                try {
                    con = getAuthDaemonInternalConnection();
                    AuthDaemonInternal.Iface client = con.connect();
                    deviceInfo.setTCommDeviceSerial(client
                            .getDeviceSerialNumberWithoutForceUpdateFor(
                                    deviceServices.getDevice().getUuid()));
                } catch (TException e) {
                    Log.error(TAG, "Failure when communicating with AuthDaemonInternal service in core", e);
                } finally {
                    if (con != null) {
                        con.close();
                    }
                }
            }
            deviceInfos.add(deviceInfo);
        }
        return deviceInfos;
    }

    /**
     * A registrar failure is logged and returns an empty list rather than throwing, so callers
     * cannot tell it apart from having no devices.
     */
    private List<DeviceServices> getDevicesAndAllExplorerRoutes() {
        Connection<Registrar.Iface, Registrar.Client> con = null;
        try {
            con = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = con.connect();
            return client.getDevicesAndAllExplorerRoutes();
        } catch (TException e) {
            Log.error(TAG, "Cannot obtain devices from Registrar", e);
        } finally {
            if (con != null) {
                con.close();
            }
        }

        return Collections.emptyList();
    }

    @Override
    public void addListener(@NotNull final DiscoveryListener listener, @NotNull Filter filter)
            throws WPNotReadyException {
        // The readiness check comes before the argument checks, so a platform that is not ready
        // throws WPNotReadyException even when the arguments are null.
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

        final Map<String, String> convertedFilter = getConvertedFilter(filter);
        // A timed-search filter starts as REFRESH_STARTED with a queued refresh entry, so the
        // first refreshComplete for that filter notifies this listener. A continuous filter gets
        // no entry.
        final ListenerState listenerState = getListenerState(convertedFilter);
        synchronized (refreshList) {
            listenerStateMap.put(listener, listenerState);
            if (ListenerState.REFRESH_CONTINUOUSLY != listenerState) {
                refreshList.add(new RefreshListener(convertedFilter, listener));
            }
        }

        synchronized (listenerToFilterMap) {
            listenerToFilterMap.putIfAbsent(listener, convertedFilter);
            Log.debug(TAG, String.format("added listener %s for %s", listener, convertedFilter));

            // The filter is sent to the remote service for every added listener, even when another
            // listener already registered an equal filter; the call returns before the remote add
            // runs.
            addOrRemoveServiceFilterAsync(convertedFilter, true);
        }
    }

    private ListenerState getListenerState(final Map<String, String> convertedFilter) {
        final FilterMatcher filterMatcher = new FilterMatcher(convertedFilter);
        if (filterMatcher.isTimedSearch()) {
            return ListenerState.REFRESH_STARTED;
        } else {
            return ListenerState.REFRESH_CONTINUOUSLY;
        }
    }

    /**
     * Refresh entries and state are dropped first, then the filter mapping. The remote filter is
     * removed only when no remaining listener holds an equal filter. For example, if A and B share
     * {k=v}, removing A sends nothing and removing B then sends removeServiceFilter. An unknown
     * listener yields a null filter, so nothing is sent.
     */
    @Override
    public void removeListener(@NotNull DiscoveryListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        synchronized (refreshList) {
            final Iterator<RefreshListener> itr = refreshList.iterator();
            while (itr.hasNext()) {
                if (listener.equals(itr.next().listener)) {
                    itr.remove();
                }
            }
            listenerStateMap.remove(listener);
        }
        try {
            synchronized (listenerToFilterMap) {
                Map<String, String> filter = listenerToFilterMap.remove(listener);
                Log.debug(TAG, String.format("removed listener %s for %s", listener, filter));
                if (filter != null && reverseLookUp(filter).isEmpty()) {
                    addOrRemoveServiceFilterAsync(filter, false);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "Error removing discovery listener", e);
        }
    }

    /**
     * A listener with no stored filter is logged and ignored. Otherwise canRefreshListener decides
     * whether to go on, and the remote call runs on a worker thread.
     */
    @Override
    public void refresh(@NotNull final DiscoveryListener listener) throws WPNotReadyException {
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

        ThreadUtils.postToWPThread(TAG + "_refresh", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG,
                        String.format("refresh listener %s, with filter %s", listener,
                                convertedFilter));

                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> con = null;
                try {
                    con = getDiscoveryConnection();
                    EndpointDiscovery.Iface client = con.getClient();
                    // A new refresh entry is queued and the state set to REFRESH_STARTED only when
                    // the remote refresh returns true; a false result or an exception leaves the
                    // listener able to refresh again.
                    if (client.refresh(convertedFilter,
                            serviceDiscoveryCB.getRegisteredCallback())) {
                        synchronized (refreshList) {
                            refreshList.add(new RefreshListener(convertedFilter, listener));
                            listenerStateMap.put(listener, ListenerState.REFRESH_STARTED);
                        }
                    }
                } catch (TException e) {
                    Log.error(TAG, "Exception when adding service filter:", e);
                } finally {
                    if (con != null) {
                        con.close();
                    }
                }
            }
        });

    }

    @Override
    public List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldSnapshot,
            List<ServiceEndpoint> newSnapshot) {
        return ServiceEndpointDiff.addedEndpoints(oldSnapshot, newSnapshot);
    }

    @Override
    public List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldSnapshot,
            List<ServiceEndpoint> newSnapshot) {
        return ServiceEndpointDiff.removedEndpoints(oldSnapshot, newSnapshot);
    }

    @Override
    public List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldSnapshot,
            List<ServiceEndpoint> newSnapshot, String... extendedInfoKeys) {
        return ServiceEndpointDiff.changedEndpoints(oldSnapshot, newSnapshot, extendedInfoKeys);
    }

    /**
     * Allows a refresh only when the listener's state is REFRESH_COMPLETE or missing; an ongoing
     * timed search and a continuous filter are both refused.
     */
    private boolean canRefreshListener(final DiscoveryListener listener) {
        final ListenerState listenerState;
        synchronized (refreshList) {
            listenerState = listenerStateMap.get(listener);
        }
        if (ListenerState.REFRESH_STARTED == listenerState) {
            Log.warning(TAG, String.format("Refresh is ongoing, skipping refresh", listener));
            return false;
        } else if (ListenerState.REFRESH_CONTINUOUSLY == listenerState) {
            Log.debug(TAG,
                    String.format("This is an ongoing filter, skipping refresh", listener));
            return false;
        }
        return true;
    }

    /**
     * Only queued entries whose filter equals convertedFilter are drained and their listeners
     * notified; of those, only entries whose listener is REFRESH_STARTED move to
     * REFRESH_COMPLETE. The callbacks run after the refreshList lock is released, so a
     * callback that calls refresh or removeListener does not run with that lock held.
     */
    protected void refreshComplete(final Map<String, String> convertedFilter) throws TException {
        final List<DiscoveryListener> matchedListeners = new ArrayList<DiscoveryListener>();
        synchronized (refreshList) {
            final Iterator<RefreshListener> itr = refreshList.iterator();
            while (itr.hasNext()) {
                final RefreshListener next = itr.next();
                if (next.convertedFilter.equals(convertedFilter)) {
                    if (ListenerState.REFRESH_STARTED == listenerStateMap.get(next.listener)) {
                        listenerStateMap.put(next.listener, ListenerState.REFRESH_COMPLETE);
                    }
                    matchedListeners.add(next.listener);
                    itr.remove();
                }
            }
        }
        // Listeners are called in queue order, once for each matched entry, so a listener with two
        // queued entries for this filter is notified twice.
        for (final DiscoveryListener l : matchedListeners) {
            l.refreshComplete();
        }
    }

    /**
     * A null filter is ignored. The remote add or remove runs later on a worker thread over its
     * own connection. Failures are only logged, so the listener stays registered locally even when
     * the remote add fails.
     */
    private void addOrRemoveServiceFilterAsync(final Map<String, String> convertedFilter,
            final boolean isAddition) {
        if (convertedFilter == null) {
            return;
        }

        ThreadUtils.postToWPThread(TAG + "_svcFilt", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, String.format("addOrRemoveServiceFilterAsync: %s", convertedFilter));
                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> con = null;
                try {
                    con = getDiscoveryConnection();
                    if (isAddition) {
                        Log.info(TAG, String.format("sdk addFilter for %s", convertedFilter));
                        con.getClient().addServiceFilter(convertedFilter,
                                serviceDiscoveryCB.getRegisteredCallback());
                    } else {
                        Log.info(TAG, String.format("sdk removeFilter for %s", convertedFilter));
                        con
                                .getClient()
                                .removeServiceFilter(convertedFilter,
                                        serviceDiscoveryCB.getRegisteredCallback());
                    }
                } catch (TException e) {
                    Log.error(TAG, "Exception when adding service filter:", e);
                } finally {
                    if (con != null) {
                        con.close();
                    }
                }
            }
        });
    }

    /**
     * Each FilterKey becomes its name mapped to valueToString of its value list. The result is a
     * new HashMap, so filters are compared by content, which reverseLookUp, refreshComplete and
     * removeListener all depend on.
     */
    private Map<String, String> getConvertedFilter(@NotNull Filter filter) {
        Map<FilterKey, List<String>> nativeFilter = filter.getFilterMap();

        Map<String, String> convertedFilter = new HashMap<String, String>();
        for (Map.Entry<FilterKey, List<String>> entry : nativeFilter.entrySet()) {
            FilterKey fKey = entry.getKey();
            convertedFilter.put(fKey.getName(), fKey.valueToString(entry.getValue()));
        }
        Log.debug(TAG, String.format("getConvertedFilter returning: %s", convertedFilter));
        return convertedFilter;
    }

    /**
     * Scans every registered listener and compares whole filter maps for equality; returns an
     * empty list, never null, when nothing matches.
     */
    private List<DiscoveryListener> reverseLookUp(Map<String, String> filter) {
        List<DiscoveryListener> ret = new ArrayList<DiscoveryListener>();
        for (Map.Entry<DiscoveryListener, Map<String, String>> entry : listenerToFilterMap
                .entrySet()) {
            if (entry.getValue().equals(filter)) {
                ret.add(entry.getKey());
            }
        }
        Log.debug(TAG, String.format("reverseLookUp returning: %s", ret));
        return ret;
    }

    /**
     * Maps a filter reported by the callback back to its listeners; a filter with no listeners is
     * logged and dropped.
     */
    protected void servicesUpdate(Map<String, String> filterMap,
            List<ServiceEndpointData> serviceEndpointDataList) throws TException {
        // we need to find discovery listener
        final List<DiscoveryListener> listeners = reverseLookUp(filterMap);

        if (listeners == null || listeners.isEmpty()) {
            Log.warning(
                    TAG,
                    String.format(
                            "servicesUpdated do not find the discovery listener for the " +
                                    "corresponding filter: %s", filterMap));
            return;
        }

        for (final DiscoveryListener listener : listeners) {
            // A completed timed search gets no further updates until a new refresh sets it back to
            // REFRESH_STARTED.
            if (ListenerState.REFRESH_COMPLETE == listenerStateMap.get(listener)) {
                Log.debug(TAG, String.format(
                        "Skipped servicesUpdate for refresh complete listener: %s", listener));
                continue;
            }
            // A separate snapshot is built for each listener, so AuthDaemonInternal is queried
            // once per listener for each endpoint that needs authentication.
            updateListener(listener, getServiceEndpointsSnapshot(serviceEndpointDataList));
        }
    }

    private void updateListener(@NotNull DiscoveryListener listener,
            @NotNull List<ServiceEndpoint> endpoints) {
        listener.servicesAvailable(endpoints);
    }

    /**
     * Services that do not need authenticated encryption pass straight through. A service that
     * needs it is dropped when AuthDaemonInternal has no key data for its device. A device that
     * already carries a tcomm serial is built without extra info, and otherwise the serial and
     * device type are fetched and attached. A TException drops only the current endpoint, and the
     * loop continues.
     */
    private List<ServiceEndpoint> getServiceEndpointsSnapshot(
            @NotNull List<ServiceEndpointData> serviceEndpointDataList) {
        List<ServiceEndpoint> endpointsForListener = new ArrayList<ServiceEndpoint>();
        for (ServiceEndpointData data : serviceEndpointDataList) {
            if (WhisperLinkUtil.serviceRequiresAuthenticatedEncryption(data
                    .getServiceDescription())) {
                Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> con = null;
                try {
                    con = getAuthDaemonInternalConnection();
                    AuthDaemonInternal.Iface client = con.connect();
                    if (client.getKeyDataFor(data.getDevice().getUuid()).isEmpty()) {
                        Log.warning(TAG, String.format(
                                "Ignoring service %s hosted on %s because no certificate", data
                                        .getServiceDescription().sid, WhisperLinkUtil
                                        .getFormattedDeviceUuid(data.getDevice())));
                        continue;
                    } else {
                        String tcommDeviceSerial = WhisperLinkUtil.getTcommDeviceSerial(data
                                .getDevice());
                        if (tcommDeviceSerial != null) {
                            endpointsForListener
                                    .add(createServiceEndpointFromServiceEndpointData(data));
                        } else {
                            String serial = client.getDeviceSerialNumberFor(data.getDevice()
                                    .getUuid());
                            String deviceType = client.getDeviceTypeFor(data.getDevice().getUuid());
                            Map<String, String> extendedInfo = new HashMap<String, String>();
                            // Null values fetched here are skipped later by
                            // addServiceEndpointExtendedInfo, so those keys are then left out.
                            extendedInfo.put("tcommDeviceSerial", serial);
                            extendedInfo.put("deviceAmazonType", deviceType);
                            endpointsForListener.add(createServiceEndpointFromServiceEndpointData(
                                    data, extendedInfo));
                        }
                    }
                } catch (TException e) {
                    Log.error(TAG, "Failure when communicating with AuthDaemonInternal service in core", e);
                } finally {
                    if (con != null) {
                        con.close();
                    }
                }
            } else {
                endpointsForListener.add(createServiceEndpointFromServiceEndpointData(data));
            }
        }
        return endpointsForListener;
    }

    /**
     * Package-private. Throws TException when the registrar lists no matching service on the local
     * device, so every caller's catch block covers that case as well.
     */
    Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> getAuthDaemonInternalConnection()
            throws TException {
        if (mAuthDaemonInternalDescription == null) {
            mAuthDaemonInternalDescription = getAuthDaemonInternalDescription();
        }
        if (mAuthDaemonInternalDescription != null) {
            return new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(
                    WhisperLinkUtil.getLocalDevice(false), mAuthDaemonInternalDescription,
                    new AuthDaemonInternal.Client.Factory());
        } else {
            throw new TException("Unable to get AuthDaemonInternal description from registrar.");
        }
    }

    /**
     * Matches on the sid "amzn.auth.in" among the local device's services. Returns null when the
     * list is null or holds no match, and wraps a registrar failure in a new TException.
     */
    private Description getAuthDaemonInternalDescription() throws TException {
        Connection<Registrar.Iface, Registrar.Client> con = null;
        try {
            con = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = con.getClient();
            List<Description> services = client.getServicesByDevice(WhisperLinkUtil
                    .getLocalDevice(false));
            if (services != null) {
                for (Description description : services) {
                    if ("amzn.auth.in".equals(
                            description.getSid())) {
                        return description;
                    }
                }
            }
            return null;
        } catch (TException e) {
            throw new TException(
                "Failed to connect to registrar to get AuthDaemonInternal description.", e);
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * A null map returns the builder unchanged; entries with a null or empty key, or a null value,
     * are skipped.
     */
    private ServiceEndpointImpl.Builder addServiceEndpointExtendedInfo(
        @NotNull ServiceEndpointImpl.Builder builder, Map<String, String> extendedInfoMap) {
        if (extendedInfoMap == null) {
            return builder;
        }
        for (String key : extendedInfoMap.keySet()) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            String value = extendedInfoMap.get(key);
            if (value != null) {
                builder.extendedInfo(key, value);
            }
        }
        return builder;
    }

    private ServiceEndpoint
            createServiceEndpointFromServiceEndpointData(ServiceEndpointData serviceEndpointData) {
        return createServiceEndpointFromServiceEndpointData(serviceEndpointData, null);
    }

    /**
     * Always records the discovered channel ids. IPv4Address is added only when the channels
     * include "inet" and the device also has an "inet" route. The caller's extended info is
     * applied last, after these built-in entries.
     */
    private ServiceEndpoint createServiceEndpointFromServiceEndpointData(
        ServiceEndpointData serviceEndpointData, Map<String, String> extendedInfoMap) {
        ServiceEndpointImpl.Builder builder = new ServiceEndpointImpl.Builder();
        builder.fromDevice(serviceEndpointData.getDevice());
        builder.fromDescription(serviceEndpointData.getServiceDescription());
        List<String> channelIds = serviceEndpointData.getChannelIds();
        builder.extendedInfo("DISCOVERED_CHANNEL_IDS", channelIds);
        if (channelIds.contains("inet")) {
            Map<String, Route> routes = serviceEndpointData.getDevice().getRoutes();
            if (routes.containsKey("inet")) {
                builder.extendedInfo("IPv4Address",
                        routes.get("inet").getIpv4());
            }
        }

        addServiceEndpointExtendedInfo(builder, extendedInfoMap);

        return builder.build();
    }

    /**
     * The connection is already connected when it is returned, and the caller must close it.
     */
    Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> getDiscoveryConnection()
            throws TException {
        Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> con = new Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client>(
                ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION, new EndpointDiscovery.Client.Factory());
        con.connect();
        return con;
    }

    /**
     * Pairs a converted filter with the listener waiting for that filter's refresh to complete.
     */
    private static class RefreshListener {
        Map<String, String> convertedFilter;

        DiscoveryListener listener;

        public RefreshListener(Map<String, String> convertedFilter, DiscoveryListener listener) {
            this.convertedFilter = convertedFilter;
            this.listener = listener;
        }
    }

    enum ListenerState {
        REFRESH_STARTED, REFRESH_COMPLETE, REFRESH_CONTINUOUSLY;
    }
}

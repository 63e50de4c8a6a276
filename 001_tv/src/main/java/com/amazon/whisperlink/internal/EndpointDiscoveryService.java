/*
 * Keeps a registry of discovery filters, each with one or more remote callbacks, and pushes each
 * callback the list of service endpoints that match its filter. addServiceFilter opens a cached
 * callback connection, may start registrar searches, and sends the current snapshot at once;
 * onDiscoveryMerged later rebuilds every filter's snapshot from merge results and resends it only
 * when something changed. Timed searches record explorer ids in refreshExplorerIds and pending
 * entries in refreshList, both guarded by the refreshExplorerIds monitor. searchComplete, called
 * per explorer or by the timer after SEARCH_TIMEOUT, sends refreshComplete once every explorer a
 * callback waited on has finished. Where locks nest, the network lock comes before filterRegistry,
 * and filterRegistry before refreshExplorerIds.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.EndpointDiscovery;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class EndpointDiscoveryService extends DefaultSystemService implements EndpointDiscovery.Iface {
    private static final String TAG = "EndpointDiscoveryService";
    /**
     * Description returned by getSystemServiceDescription for this system service.
     */
    private static Description ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION = new Description("amzn.endpoint", null, 3, 0, 0, (short) 1);
    private static final int DEFAULT_SEARCH_TIMEOUT = 60000;
    /**
     * Timed-search timeout in milliseconds, read each time a timer is scheduled; it is static, so
     * a change made through setActiveTransportSearchTimeOut reaches every instance.
     */
    private static int SEARCH_TIMEOUT = 60000;
    private static ServiceDiscoveryCb.Client.Factory ServiceDiscoveryCbClientFactory = new ServiceDiscoveryCb.Client.Factory();
    private final RegistrarService registrarService;
    private final CallbackConnectionCache callbackConnectionCache;
    /**
     * Holds filters, their callbacks and their last snapshots; its monitor also guards localDevice
     * and every compound registry update.
     */
    private DiscoveryFilterRegistry filterRegistry;
    @Concurrency.GuardedBy("refreshExplorerIds")
    private List<String> refreshExplorerIds = new ArrayList<>();
    @Concurrency.GuardedBy("refreshExplorerIds")
    private List<RefreshCallback> refreshList = new ArrayList<>();
    private Device localDevice;
    /**
     * Only the most recently scheduled timer is kept; scheduleSearchComplete cancels the previous
     * one.
     */
    private Timer timer = null;

    EndpointDiscoveryService(RegistrarService registrarService, CallbackConnectionCache callbackConnectionCache) {
        this.registrarService = registrarService;
        this.callbackConnectionCache = callbackConnectionCache;
        this.filterRegistry = new DiscoveryFilterRegistry();
    }

    /**
     * Null callback throws IllegalArgumentException before any state changes. The callback
     * connection is dropped only once the callback is registered under no other filter, so shared
     * callbacks keep their connection. Afterwards every pending refresh entry for this exact
     * filter and callback pair is discarded, so that pair gets no refreshComplete; explorer ids in
     * refreshExplorerIds are left as they are. The two locks are taken one after the other, never
     * nested.
     */
    private void removeServiceFilter(FilterMatcher filterMatcher, DeviceCallback callback) {
        if (callback != null) {
            synchronized (this.filterRegistry) {
                this.filterRegistry.removeFilter(filterMatcher, callback);
                if (!this.filterRegistry.containsCallback(callback)) {
                    removeCallbackConnection(callback);
                }
            }
            synchronized (this.refreshExplorerIds) {
                Iterator<RefreshCallback> iterator = this.refreshList.iterator();
                while (iterator.hasNext()) {
                    RefreshCallback refreshCallback = iterator.next();
                    if (refreshCallback.filterMatcher.equals(filterMatcher) && callback.equals(refreshCallback.callback)) {
                        iterator.remove();
                    }
                }
            }
            return;
        }
        throw new IllegalArgumentException("callback cannot be null.");
    }

    /**
     * Called from the WP thread after a timed search starts; RefreshCallback copies the id list,
     * so later changes to the caller's list don't affect it.
     */
    private void addRefreshCallback(FilterMatcher filterMatcher, DeviceCallback callback, List<String> activeExplorerIds) {
        synchronized (this.refreshExplorerIds) {
            this.refreshList.add(new RefreshCallback(filterMatcher, callback, activeExplorerIds));
        }
    }

    private boolean isSearchAllRequiredByAnyFilter() {
        return this.filterRegistry.isSearchAllRequiredByAnyFilter();
    }

    /**
     * Active-search-only filters never start a passive search. Otherwise the search starts only
     * when at least one registered filter needs it, and it runs on the WP thread, so the caller's
     * locks are not held during the registrar call.
     */
    private void turnOnAnyAccountSearch(final FilterMatcher filterMatcher) {
        if (filterMatcher.isActiveSearchOnly()) {
            Log.debug(TAG, String.format("skip passive all account search: %s", new Object[]{filterMatcher}));
            return;
        }
        final boolean searchAll = isSearchAllRequiredByAnyFilter();
        Log.debug(TAG, String.format("turnOnAnyAccountSearch, any account: %b", new Object[]{Boolean.valueOf(searchAll)}));
        if (searchAll) {
            ThreadUtils.postToWPThread("EndpointDiscoveryService_acctOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        RegistrarService registrarService = EndpointDiscoveryService.this.registrarService;
                        // Inside this branch searchAll is true, so the flag passed is false.
                        boolean z = !searchAll;
                        registrarService.searchAll(null, null, z);
                    } catch (TException e) {
                        Log.error(EndpointDiscoveryService.TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Runs when the filter is timed or names active transports. The explorer ids are added to
     * refreshExplorerIds at once, under its lock, while the registrar search, the refresh entry
     * and the timer are handled later on the WP thread. A timed filter with no active transports
     * still gets a refresh entry with an empty explorer list; searchComplete collects such an
     * entry on its next pass, at the latest when the timer fires.
     */
    private void turnOnTimedSearch(FilterMatcher filterMatcher, final DeviceCallback callback) {
        final boolean isTimedSearch = filterMatcher.isTimedSearch();
        final List<String> activeTransports = filterMatcher.getActiveTransports();
        Log.debug(TAG, String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s", new Object[]{filterMatcher, Boolean.valueOf(isTimedSearch), activeTransports}));
        if (isTimedSearch || !activeTransports.isEmpty()) {
            final FilterMatcher filterMatcher2 = filterMatcher;
            final ArrayList<String> activeExplorerIds = new ArrayList<>(TransportUtil.getExplorerIdsByTransportIds(activeTransports));
            synchronized (this.refreshExplorerIds) {
                // Only ids not yet present are added, so two filters that use the same explorer
                // share one entry.
                for (String explorerId : activeExplorerIds) {
                    if (!this.refreshExplorerIds.contains(explorerId)) {
                        this.refreshExplorerIds.add(explorerId);
                    }
                }
            }
            ThreadUtils.postToWPThread("EndpointDiscoveryService_tmdOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!activeExplorerIds.isEmpty()) {
                            Log.debug(EndpointDiscoveryService.TAG, String.format("turn on timed active transport searches, same account: %b, explorers: %s", new Object[]{Boolean.valueOf(filterMatcher2.requiresSameAccount()), activeExplorerIds}));
                            EndpointDiscoveryService.this.registrarService.searchAll(null, activeExplorerIds, filterMatcher2.requiresSameAccount());
                        }
                        // Registered after searchAll returns; a TException from searchAll skips
                        // both this and the timer.
                        EndpointDiscoveryService.this.addRefreshCallback(filterMatcher2, callback, activeExplorerIds);
                        EndpointDiscoveryService.this.scheduleSearchComplete();
                    } catch (TException e) {
                        Log.error(EndpointDiscoveryService.TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Each new timed search restarts the full timeout. With SEARCH_TIMEOUT 60000, a second search
     * started 50 s after the first pushes the completion to 60 s after the second.
     */
    private void scheduleSearchComplete() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer("ServiceDiscoveryTimer");
        this.timer.schedule(new SearchCompleteTask(), SEARCH_TIMEOUT);
        Log.debug(TAG, String.format("scheduled search complete, %d", new Object[]{Integer.valueOf(SEARCH_TIMEOUT)}));
    }

    /**
     * Linear scan by device uuid that removes and returns only the first match, or returns null
     * when no entry has that uuid; the list is changed in place.
     */
    private static ServiceEndpointData remove(List<ServiceEndpointData> snapshot, String uuid) {
        int size = snapshot.size();
        for (int i = 0; i < size; i++) {
            if (uuid.equals(snapshot.get(i).getDevice().getUuid())) {
                return snapshot.remove(i);
            }
        }
        return null;
    }

    /**
     * When the filter needs the same household, only the household test applies; otherwise only
     * the same-account test does. A failure returns a default result whose matched() is false.
     * With no requested channels every route key of the device counts as matching. Otherwise the
     * requested channels the device has no route for are dropped. Example: requested [a, b] and
     * routes {b} give matchingChannels [b], and the requested list is reordered to [b, a].
     */
    private MatchFilterResult matchFilter(FilterMatcher filter, Device device, List<String> routesChanged, boolean wasInOldSnapshot) {
        if (filter.requiresSameHousehold()) {
            if (!filter.passesSameHousehold(device, this.localDevice)) {
                return new MatchFilterResult();
            }
        } else if (!filter.passesSameAccount(device, this.localDevice)) {
            return new MatchFilterResult();
        }
        List<String> requestedChannels = filter.getChannelsAsList();
        List<String> matchingChannels;
        if (requestedChannels.isEmpty()) {
            matchingChannels = new ArrayList<>(device.getRoutes().keySet());
        } else {
            matchingChannels = new ArrayList<>(requestedChannels);
            // Runs backwards, so removing by index doesn't skip the next element.
            for (int index = matchingChannels.size() - 1; index >= 0; index--) {
                if (!device.getRoutes().containsKey(matchingChannels.get(index))) {
                    matchingChannels.remove(index);
                }
            }
            // Moves the first matching channel to the front of the list that is handed to the
            // callback; a single requested channel is left as is.
            if (requestedChannels.size() > 1 && !matchingChannels.isEmpty()) {
                requestedChannels.remove(matchingChannels.get(0));
                requestedChannels.add(0, matchingChannels.get(0));
            }
        }
        MatchFilterResult filterResult = new MatchFilterResult();
        filterResult.passesSameAccountAndSameHousehold = true;
        filterResult.channelListForCallback = requestedChannels;
        filterResult.matchingChannels = matchingChannels;
        // Only for endpoints already in the old snapshot: keeps the matching channels whose routes
        // did not change. Example: matching [a, b] with routesChanged [a] leaves [b]. When this is
        // false the field stays null.
        if (wasInOldSnapshot) {
            filterResult.unchangedMatchingChannels = new ArrayList<>(matchingChannels);
            for (int i = filterResult.unchangedMatchingChannels.size() - 1; i >= 0; i--) {
                if (routesChanged.contains(filterResult.unchangedMatchingChannels.get(i))) {
                    filterResult.unchangedMatchingChannels.remove(i);
                }
            }
        }
        return filterResult;
    }

    /**
     * Order matters: the registry snapshot is stored before the callbacks are sent, so the
     * registry already holds what they receive.
     */
    private void processSnapshot(FilterMatcher filterMatcher, List<ServiceEndpointData> snapshot) {
        updateSnapshot(filterMatcher, snapshot);
        invokeCallbacks(filterMatcher, CallbackMethod.SERVICE_UPDATE, snapshot);
    }

    private void updateSnapshot(FilterMatcher filterMatcher, List<ServiceEndpointData> snapshot) {
        this.filterRegistry.updateSnapshot(filterMatcher, snapshot);
    }

    /**
     * With no callbacks registered for the filter nothing is sent and only a warning is logged.
     */
    private void invokeCallbacks(FilterMatcher filterMatcher, CallbackMethod method, List<ServiceEndpointData> snapshot) {
        List<DeviceCallback> callbacks = this.filterRegistry.getCallbacks(filterMatcher);
        if (callbacks.isEmpty()) {
            Log.warning(TAG, String.format("There is no callback for filter:%s", new Object[]{filterMatcher}));
            return;
        }
        Log.debug(TAG, String.format("Listener count for %s is %d", new Object[]{filterMatcher, Integer.valueOf(callbacks.size())}));
        for (DeviceCallback callback : callbacks) {
            invokeServiceDiscoveryCallback(callback, filterMatcher, method, snapshot);
        }
    }

    /**
     * The call goes to a deep copy whose device is refreshed, while the original callback, the one
     * stored in the registry, is used for any removal. The cache runs the handler, and
     * connectSuccess returns what the remote method returns. A NO_CALLBACK_DATA result unregisters
     * the filter for this callback; a rejected execution is only logged, so the filter stays
     * registered.
     */
    private void invokeServiceDiscoveryCallback(final DeviceCallback callback, final FilterMatcher filterMatcher, final CallbackMethod method, final List<ServiceEndpointData> snapshot) {
        final DeviceCallback updateCallback = callback.deepCopy();
        WhisperLinkUtil.refreshDeviceInCallback(updateCallback);
        CallbackConnectionCache.InvokeCachedCBResult invokeCachedCallbackForDeviceRet = this.callbackConnectionCache.invokeEDSCachedCallbackForDevice(updateCallback, new Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface>() {
            @Override
            public boolean connectSuccess(ServiceDiscoveryCb.Iface iface) throws TException {
                switch (method) {
                    case SERVICE_UPDATE:
                        Log.info(EndpointDiscoveryService.TAG, String.format("servicesUpdate: cb=%s filter=%s count=%d", new Object[]{WhisperLinkUtil.getFormattedDeviceCallback(updateCallback), filterMatcher, Integer.valueOf(snapshot.size())}));
                        return iface.servicesUpdate(filterMatcher.getFilter(), snapshot);
                    case REFRESH_COMPLETE:
                        Log.info(EndpointDiscoveryService.TAG, String.format("refreshComplete cb:%s, filter:%s", new Object[]{WhisperLinkUtil.getFormattedDeviceCallback(updateCallback), filterMatcher}));
                        return iface.refreshComplete(filterMatcher.getFilter());
                    default:
                        // Every CallbackMethod value has its own case, so this is reached only if
                        // a new value is added without a case here.
                        throw new TException("Method is not found: " + method);
                }
            }

            @Override
            public void connectFail(int reason) throws TException {
                Log.error(EndpointDiscoveryService.TAG, "Failed to connect to service updated callback: " + reason);
                // Only connection failure reason 1006 unregisters the filter; any other reason is
                // only logged.
                if (reason == 1006) {
                    EndpointDiscoveryService.this.removeServiceFilter(filterMatcher, callback);
                }
            }
        });
        if (invokeCachedCallbackForDeviceRet == CallbackConnectionCache.InvokeCachedCBResult.NO_CALLBACK_DATA) {
            removeServiceFilter(filterMatcher, callback);
        } else if (invokeCachedCallbackForDeviceRet == CallbackConnectionCache.InvokeCachedCBResult.REJECTED_EXCEPTION) {
            Log.warning(TAG, "RejectedExecutionException when invokeCachedCallbackForDevice for " + WhisperLinkUtil.getFormattedDeviceCallback(callback));
        }
    }

    /**
     * An IllegalArgumentException from the cache is logged rather than thrown, so addServiceFilter
     * still registers the filter.
     */
    private void addCallbackConnection(@Nullable DeviceCallback deviceCallback) {
        try {
            this.callbackConnectionCache.addCallbackConnection(deviceCallback, ServiceDiscoveryCbClientFactory, ServiceDiscoveryCb.class);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal add listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:" + e.getMessage());
        }
    }

    /**
     * As with adding, an IllegalArgumentException from the cache is logged and swallowed.
     */
    private void removeCallbackConnection(@Nullable DeviceCallback deviceCallback) {
        try {
            this.callbackConnectionCache.removeCallbackConnection(deviceCallback);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:" + e.getMessage());
        }
    }

    /**
     * A filter with no service id yields an empty immutable list, and in that case no connectivity
     * check is made.
     */
    private List<ServiceEndpointData> getServiceEndpointSnapshot(FilterMatcher filter) {
        String serviceId = filter.getServiceId();
        if (StringUtil.isEmpty(serviceId)) {
            return Collections.emptyList();
        }
        return getServicesForFilter(filter, this.registrarService.getDiscoveryManager().getDiscoveryManager2().getDeviceServices(serviceId));
    }

    /**
     * Treats the first description in each entry's service list as the filter's service, so each
     * entry is expected to carry at least one. No routes count as changed here and
     * wasInOldSnapshot is false. Every matched device is then passed once to the registrar's
     * connectivity check.
     */
    private List<ServiceEndpointData> getServicesForFilter(FilterMatcher filter, List<DeviceServices> deviceList) {
        List<ServiceEndpointData> list = new ArrayList<>();
        List<Device> verifyDeviceList = new ArrayList<>();
        for (DeviceServices deviceServices : deviceList) {
            Device device = deviceServices.getDevice();
            Description description = (Description) deviceServices.getServices().get(0);
            MatchFilterResult match = matchFilter(filter, device, Collections.<String>emptyList(), false);
            if (match.matched()) {
                Log.debug(TAG, String.format("getServicesForFilter: adding: Device: %s, Description: %s, channel: %s", new Object[]{WhisperLinkUtil.getFormattedDeviceUuid(device), description, match.channelListForCallback}));
                list.add(new ServiceEndpointData(device, description, match.channelListForCallback));
                addIfAbsent(verifyDeviceList, device);
            } else {
                Log.debug(TAG, "getServicesForFilter: did not pass filter, uuid=" + device.getUuid());
            }
        }
        // Called even when no device matched; a TException is logged, so the snapshot is still
        // returned.
        verifyConnectivity(verifyDeviceList);
        return list;
    }

    private void verifyConnectivity(List<Device> verifyDeviceList) {
        try {
            this.registrarService.verifyConnectivity(verifyDeviceList);
        } catch (TException e) {
            Log.error(TAG, "Exception in verifying connectivity with registrar", e);
        }
    }

    /**
     * Uses Device.equals, so a device listed under several services is checked only once.
     */
    private void addIfAbsent(List<Device> addToList, Device device) {
        if (!addToList.contains(device)) {
            addToList.add(device);
        }
    }

    /**
     * Written under the registry lock, which matchFilter's callers also hold, so matching never
     * sees a half-changed local device.
     */
    protected void setLocalDevice(Device local) {
        synchronized (this.filterRegistry) {
            this.localDevice = local;
        }
    }

    @Override
    public TProcessor createProcessor() {
        return new EndpointDiscovery.Processor<>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public Description getSystemServiceDescription() {
        return ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION;
    }

    @Override
    protected Class<?>[] getCallbackInterfaces() {
        return new Class[]{ServiceDiscoveryCb.class};
    }

    /**
     * The network lock is taken before the registry lock, the same order refresh uses. Registering
     * the same filter and callback pair again doesn't open another connection or add a duplicate,
     * but it still starts the searches and resends the current snapshot. Null filter or callback
     * throws IllegalArgumentException.
     */
    @Override
    public void addServiceFilter(Map<String, String> filter, final DeviceCallback callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (callback != null) {
            synchronized (this.registrarService.getDiscoveryManager().getDiscoveryManager2().getNetworkLock()) {
                synchronized (this.filterRegistry) {
                    // FilterMatcher is built from the request each time, so the registry finds
                    // existing entries through FilterMatcher equality.
                    final FilterMatcher requestMatcher = new FilterMatcher(filter);
                    if (!this.filterRegistry.getCallbacks(requestMatcher).contains(callback)) {
                        addCallbackConnection(callback);
                        this.filterRegistry.addFilter(requestMatcher, callback);
                    }
                    turnOnAnyAccountSearch(requestMatcher);
                    turnOnTimedSearch(requestMatcher, callback);
                    processSnapshot(requestMatcher, getServiceEndpointSnapshot(requestMatcher));
                }
            }
        } else {
            throw new IllegalArgumentException("callback cannot be null.");
        }
    }

    @Override
    public void removeServiceFilter(@NotNull Map<String, String> filter, @NotNull DeviceCallback callback) {
        if (filter != null) {
            removeServiceFilter(new FilterMatcher(filter), callback);
            return;
        }
        throw new IllegalArgumentException("filter cannot be null.");
    }

    @Override
    public boolean refresh(Map<String, String> filter, final DeviceCallback callback) {
        Log.info(TAG, String.format("refresh: %s", new Object[]{filter}));
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (callback != null) {
            final FilterMatcher requestMatcher = new FilterMatcher(filter);
            if (requestMatcher.isTimedSearch()) {
                synchronized (this.registrarService.getDiscoveryManager().getDiscoveryManager2().getNetworkLock()) {
                    synchronized (this.filterRegistry) {
                        if (this.filterRegistry.getCallbacks(requestMatcher).contains(callback)) {
                            this.filterRegistry.clearSnapshot(requestMatcher);
                            turnOnTimedSearch(requestMatcher, callback);
                            processSnapshot(requestMatcher, getServiceEndpointSnapshot(requestMatcher));
                            return true;
                        }
                        Log.debug(TAG, "Skip refresh. Do not know the filter/callback");
                        return false;
                    }
                }
            }
            Log.debug(TAG, "Skip refresh. Not a timed search");
            return false;
        } else {
            throw new IllegalArgumentException("callback cannot be null.");
        }
    }

    /**
     * Zero or a negative value restores the 60000 ms default; for example 5000 makes later timed
     * searches complete after 5 s.
     */
    void setActiveTransportSearchTimeOut(int timeOut) {
        if (timeOut > 0) {
            SEARCH_TIMEOUT = timeOut;
        } else {
            SEARCH_TIMEOUT = 60000;
        }
    }

    /**
     * A null explorerId means the timer expired: every pending entry is treated as finished. A
     * non-null id that is not in refreshExplorerIds returns at once, so duplicate or untracked
     * completions are ignored. Entries whose explorer lists become empty are taken out of
     * refreshList under the lock, and refreshComplete is sent only after the lock is released. The
     * snapshot passed is null, which the REFRESH_COMPLETE path never reads.
     */
    protected void searchComplete(String explorerId) {
        List<RefreshCallback> timedSearchRefreshList = new ArrayList<>();
        synchronized (this.refreshExplorerIds) {
            if (explorerId != null && !this.refreshExplorerIds.remove(explorerId)) {
                return;
            }
            Log.debug(TAG, String.format("searchComplete with %s, refreshingExplorerIds is now: %s", new Object[]{explorerId, this.refreshExplorerIds}));
            Iterator<RefreshCallback> iterator = this.refreshList.iterator();
            while (iterator.hasNext()) {
                RefreshCallback refreshCallback = iterator.next();
                if (explorerId == null) {
                    refreshCallback.activeExplorerIds.clear();
                } else {
                    refreshCallback.activeExplorerIds.remove(explorerId);
                }
                Log.debug(TAG, String.format("updated activeExplorerIds to %s for filter %s", new Object[]{refreshCallback.activeExplorerIds, refreshCallback.filterMatcher}));
                if (refreshCallback.activeExplorerIds.isEmpty()) {
                    timedSearchRefreshList.add(refreshCallback);
                    iterator.remove();
                }
            }
        }
        for (RefreshCallback refreshCallback2 : timedSearchRefreshList) {
            invokeServiceDiscoveryCallback(refreshCallback2.callback, refreshCallback2.filterMatcher, CallbackMethod.REFRESH_COMPLETE, null);
        }
    }

    /**
     * For each registered filter a working copy of the stored snapshot is edited merge result by
     * merge result, and callbacks are sent only when at least one edit changed it. Service loss
     * removes the device's entry. A newly found service is added only when the filter matches.
     * Otherwise the device is rechecked only if the device, its routes or this service changed.
     */
    protected void onDiscoveryMerged(List<DiscoveryManager2.MergeResult> mergeResults) {
        synchronized (this.filterRegistry) {
            for (FilterMatcher matcher : this.filterRegistry.getFilters()) {
                List<ServiceEndpointData> snapshot = new ArrayList<>();
                snapshot.addAll(this.filterRegistry.getSnapshot(matcher));
                // Endpoints whose routes or service changed are reported separately after a snapshot without them
                List<ServiceEndpointData> deferredUpdates = new ArrayList<>();
                boolean changed = false;
                for (DiscoveryManager2.MergeResult mergeResult : mergeResults) {
                    if (mergeResult.getServicesLost().containsKey(matcher.getServiceId())) {
                        changed |= remove(snapshot, mergeResult.getDeviceServices().getDevice().getUuid()) != null;
                        continue;
                    }
                    Description description = (Description) mergeResult.getServicesFound().get(matcher.getServiceId());
                    if (description != null) {
                        MatchFilterResult filterResult = matchFilter(matcher, mergeResult.getDeviceServices().getDevice(), mergeResult.getRoutesChanged(), false);
                        if (filterResult.matched()) {
                            snapshot.add(new ServiceEndpointData(mergeResult.getDeviceServices().getDevice(), description, filterResult.channelListForCallback));
                            changed = true;
                        }
                        continue;
                    }
                    // Nothing relevant changed for this device, so its entry is kept as it is.
                    if (!mergeResult.isDeviceChanged() && mergeResult.getRoutesChanged().isEmpty()
                            && !mergeResult.getServicesChanged().containsKey(matcher.getServiceId())) {
                        continue;
                    }
                    // The device's own service list gives the description here, because
                    // servicesFound had none for this service id.
                    for (Description service : mergeResult.getDeviceServices().getServices()) {
                        if (service.getSid().equals(matcher.getServiceId())) {
                            description = service;
                            break;
                        }
                    }
                    if (description != null) {
                        // The old entry is removed first, and wasInOldSnapshot then makes
                        // unchangedMatchingChannels non-null exactly when it is read below.
                        ServiceEndpointData previous = remove(snapshot, mergeResult.getDeviceServices().getDevice().getUuid());
                        changed |= previous != null;
                        MatchFilterResult filterResult = matchFilter(matcher, mergeResult.getDeviceServices().getDevice(), mergeResult.getRoutesChanged(), previous != null);
                        if (filterResult.matched()) {
                            changed = true;
                            ServiceEndpointData updated = new ServiceEndpointData(mergeResult.getDeviceServices().getDevice(), description, filterResult.channelListForCallback);
                            // Example: the device was listed on [a], and route a changed, so no
                            // matching channel is unchanged; the updated entry is deferred, and
                            // callbacks see the device leave and then come back. The same happens
                            // when the service description itself changed.
                            if (previous != null && (filterResult.unchangedMatchingChannels.isEmpty()
                                    || mergeResult.getServicesChanged().containsKey(matcher.getServiceId()))) {
                                deferredUpdates.add(updated);
                                continue;
                            }
                            snapshot.add(updated);
                        }
                    }
                }
                // With deferred entries the filter is processed twice, first without them and then
                // with them, so the stored snapshot ends up complete.
                if (changed) {
                    if (!deferredUpdates.isEmpty()) {
                        List<ServiceEndpointData> withoutDeferred = new ArrayList<>();
                        withoutDeferred.addAll(snapshot);
                        processSnapshot(matcher, withoutDeferred);
                        snapshot.addAll(deferredUpdates);
                    }
                    processSnapshot(matcher, snapshot);
                }
            }
        }
    }

    /**
     * A pending refreshComplete for one filter and callback pair; activeExplorerIds holds its own
     * copy and shrinks as explorers finish.
     */
    private static class RefreshCallback {
        FilterMatcher filterMatcher;
        DeviceCallback callback;
        List<String> activeExplorerIds;

        public RefreshCallback(FilterMatcher filterMatcher, DeviceCallback callback, List<String> activeExplorerIds) {
            this.activeExplorerIds = new ArrayList<>();
            this.filterMatcher = filterMatcher;
            this.callback = callback;
            this.activeExplorerIds.addAll(activeExplorerIds);
        }
    }

    /**
     * Outcome of matchFilter; a default instance always fails matched(), because its flag is
     * false.
     */
    private static class MatchFilterResult {
        private boolean passesSameAccountAndSameHousehold = false;
        private List<String> channelListForCallback;
        private List<String> matchingChannels;
        private List<String> unchangedMatchingChannels;

        /**
         * A device that passes the account or household test but shares no requested channel does
         * not match.
         */
        private boolean matched() {
            return passesSameAccountAndSameHousehold && !matchingChannels.isEmpty();
        }
    }

    /**
     * Fires once per schedule. If explorers are still searching it asks the registrar to cancel
     * them and leaves completion to the per-explorer searchComplete calls; if none remain, or
     * cancelling throws, it completes all pending refreshes at once.
     */
    private class SearchCompleteTask extends TimerTask {
        @Override
        public void run() {
            // searchComplete(null) is called only after this lock is released, because the
            // callbacks it invokes may take the registry lock.
            boolean completeAll = false;
            synchronized (EndpointDiscoveryService.this.refreshExplorerIds) {
                try {
                    Log.debug(TAG, String.format("Complete search for: %s", EndpointDiscoveryService.this.refreshExplorerIds));
                    if (EndpointDiscoveryService.this.refreshExplorerIds.isEmpty()) {
                        completeAll = true;
                    } else {
                        EndpointDiscoveryService.this.registrarService.cancelSearch(new ArrayList<>(EndpointDiscoveryService.this.refreshExplorerIds));
                    }
                } catch (TException e) {
                    Log.error(TAG, "Exception in canceling searches", e);
                    // Cleared so a later searchComplete for one of these explorers returns early
                    // instead of completing entries twice.
                    EndpointDiscoveryService.this.refreshExplorerIds.clear();
                    completeAll = true;
                }
            }
            if (completeAll) {
                EndpointDiscoveryService.this.searchComplete(null);
            }
        }
    }

    /**
     * Selects the remote ServiceDiscoveryCb method that invokeServiceDiscoveryCallback calls.
     */
    enum CallbackMethod {
        SERVICE_UPDATE,
        REFRESH_COMPLETE
    }
}

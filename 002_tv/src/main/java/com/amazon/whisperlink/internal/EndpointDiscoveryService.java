/*
 * Keeps a registry of service filters, each paired with remote ServiceDiscoveryCb callbacks, and
 * pushes each filter's list of matching service endpoints to its callbacks. Adding a filter
 * registers the callback's connection, may start an any-account search and a timed search on
 * active transports, then sends a snapshot built from the discovery manager's device services.
 * Later discovery merges rewrite each filter's stored snapshot and resend it when it changes.
 * Timed searches record explorer ids in refreshExplorerIds and pending entries in refreshList;
 * searchComplete, called per explorer or forced by a timer, sends refreshComplete once an entry's
 * explorers are all done. The network lock is taken before filterRegistry, and refreshExplorerIds
 * may be taken inside filterRegistry.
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

/**
 * System service class that administrates the {@link ServiceDiscoveryCb} interface.
 * Callbacks listen the subscribed services and get notified about their
 * appearance or disappearance in the user's  WhisperPlay domain.
 */
public class EndpointDiscoveryService extends DefaultSystemService implements EndpointDiscovery.Iface {
    private static final String TAG = "EndpointDiscoveryService";

    /**
     * Default timeout for a timed search
     */
    private static final int DEFAULT_SEARCH_TIMEOUT = 60 * 1000;

    /**
     * The timed search timeout
     */
    private static int SEARCH_TIMEOUT = DEFAULT_SEARCH_TIMEOUT;

    /**
     * Description of the endpoint discovery service
     */
    private static Description ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION = new Description(
            "amzn.endpoint",
            null,
            3,
            0,
            0,
            (short) 1);

    /**
     * A factory used to create a {@link ServiceDiscoveryCb.Client} object.
     */
    private static ServiceDiscoveryCb.Client.Factory ServiceDiscoveryCbClientFactory =
            new ServiceDiscoveryCb.Client.Factory();

    /**
     * Registrar service used to start and cancel searches.
     */
    private final RegistrarService registrarService;
    /**
     * Holds the connections used to reach each callback; an entry is added when a callback
     * registers its first filter and removed once it has no filter left.
     */
    private final CallbackConnectionCache callbackConnectionCache;
    /**
     * Maps each FilterMatcher to its callbacks and last sent snapshot; its monitor also guards
     * localDevice and the snapshot processing done by merges and filter changes.
     */
    private DiscoveryFilterRegistry filterRegistry;

    /**
     * Explorer ids whose timed search is still running, kept without duplicates; its monitor also
     * guards refreshList.
     */
    @Concurrency.GuardedBy("refreshExplorerIds")
    private List<String> refreshExplorerIds = new ArrayList<String>();
    /**
     * One entry per timed search request, waiting until all its explorer ids complete; an entry
     * leaves the list when notified or when its filter/callback pair is removed.
     */
    @Concurrency.GuardedBy("refreshExplorerIds")
    private List<RefreshCallback> refreshList = new ArrayList<RefreshCallback>();

    /**
     * Compared with each discovered device for the account and household checks in matchFilter.
     */
    private Device localDevice;
    /**
     * The single pending search-complete timer; it is replaced on each scheduling, so only the
     * latest deadline fires.
     */
    private Timer timer = null;

    /**
     * Creates a new {@link EndpointDiscovery} service
     *
     * @param registrarService       registrar service - used for search
     * @param callbackConnectionCache used to call the {@link ServiceDiscoveryCb} for discovery updates
     */
    EndpointDiscoveryService(RegistrarService registrarService, CallbackConnectionCache callbackConnectionCache) {
        this.registrarService = registrarService;
        this.callbackConnectionCache = callbackConnectionCache;
        // Created here, so the locks taken on filterRegistry always have a monitor.
        this.filterRegistry = new DiscoveryFilterRegistry();
    }

    protected void setLocalDevice(Device localDevice) {
        // Taken under the registry lock so the device cannot change while matchFilter runs for
        // callers that hold that lock.
        synchronized (filterRegistry) {
            this.localDevice = localDevice;
        }
    }

    @Override
    public TProcessor createProcessor() {
        // The processor dispatches incoming EndpointDiscovery calls to this object's methods.
        return new EndpointDiscovery.Processor<EndpointDiscovery.Iface>(this);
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
        // ServiceDiscoveryCb is the one callback interface this service calls back through.
        return new Class[]{ServiceDiscoveryCb.class};
    }

    @Override
    public void addServiceFilter(Map<String, String> filter, DeviceCallback cb) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (cb == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        // The discovery manager's network lock is taken before filterRegistry, the same order
        // refresh uses.
        synchronized (registrarService.getDiscoveryManager().getDiscoveryManager2().getNetworkLock()) {
            synchronized (filterRegistry) {
                FilterMatcher filterMatcher = new FilterMatcher(filter);
                // A pair already registered is not added twice, but the searches and snapshot
                // below still run; calling twice with the same map and callback gives one registry
                // entry and two servicesUpdate calls.
                if (!filterRegistry.getCallbacks(filterMatcher).contains(cb)) {
                    addCallbackConnection(cb);
                    filterRegistry.addFilter(filterMatcher, cb);
                }
                turnOnAnyAccountSearch(filterMatcher);
                turnOnTimedSearch(filterMatcher, cb);
                // processSnapshot stores the new list as the filter's baseline for later merges
                // and sends it to every callback on this filter, not only cb.
                processSnapshot(filterMatcher, getServiceEndpointSnapshot(filterMatcher));
            }
        }
    }

    @Override
    public void removeServiceFilter(@NotNull Map<String, String> filter, @NotNull DeviceCallback cb) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        // The callback null check happens in the private overload.
        removeServiceFilter(new FilterMatcher(filter), cb);
    }

    /**
     * Also reached from callback failure paths with the FilterMatcher already built. Drops the
     * connection once cb has no filter left, and discards pending refresh entries for this pair so
     * no refreshComplete is sent for them.
     */
    private void removeServiceFilter(FilterMatcher filterMatcher, DeviceCallback cb) {
        if (cb == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        synchronized (filterRegistry) {
            filterRegistry.removeFilter(filterMatcher, cb);
            if (!filterRegistry.containsCallback(cb)) {
                removeCallbackConnection(cb);
            }
        }
        // Taken after the registry lock is released; entries match through FilterMatcher.equals
        // and DeviceCallback.equals.
        synchronized (refreshExplorerIds) {
            for (Iterator<RefreshCallback> i = refreshList.iterator(); i.hasNext(); ) {
                RefreshCallback refreshCallback = i.next();
                if (refreshCallback.filterMatcher.equals(filterMatcher) && cb.equals(refreshCallback.callback)) {
                    i.remove();
                }
            }
        }
    }

    @Override
    public boolean refresh(Map<String, String> filter, DeviceCallback cb) {
        Log.info(TAG, String.format("refresh: %s", filter));
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (cb == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        FilterMatcher filterMatcher = new FilterMatcher(filter);
        if (!filterMatcher.isTimedSearch()) {
            Log.debug(TAG, "Skip refresh. Not a timed search");
            return false;
        }
        synchronized (registrarService.getDiscoveryManager().getDiscoveryManager2().getNetworkLock()) {
            synchronized (filterRegistry) {
                if (!filterRegistry.getCallbacks(filterMatcher).contains(cb)) {
                    Log.debug(TAG, "Skip refresh. Do not know the filter/callback");
                    return false;
                }
                filterRegistry.clearSnapshot(filterMatcher);
                turnOnTimedSearch(filterMatcher, cb);
                processSnapshot(filterMatcher, getServiceEndpointSnapshot(filterMatcher));
                return true;
            }
        }
    }

    /**
     * Runs on the worker thread after the search request.
     */
    private void addRefreshCallback(FilterMatcher filterMatcher, DeviceCallback cb, List<String> activeExplorerIds) {
        synchronized (refreshExplorerIds) {
            refreshList.add(new RefreshCallback(filterMatcher, cb, activeExplorerIds));
        }
    }

    private static class RefreshCallback {
        FilterMatcher filterMatcher;
        DeviceCallback callback;
        /**
         * A copy, so the removals in searchComplete do not touch the caller's list.
         */
        List<String> activeExplorerIds = new ArrayList<String>();

        public RefreshCallback(FilterMatcher filterMatcher, DeviceCallback callback,
                               List<String> activeExplorerIds) {
            this.filterMatcher = filterMatcher;
            this.callback = callback;
            this.activeExplorerIds.addAll(activeExplorerIds);
        }
    }

    private boolean isSearchAllRequiredByAnyFilter() {
        // Callers hold the filterRegistry lock.
        return filterRegistry.isSearchAllRequiredByAnyFilter();
    }

    /**
     * Active-search-only filters skip this. Otherwise the search starts only if some registered
     * filter requires searching all, and since the task runs only when searchAll is true, the
     * third argument !searchAll is always false.
     */
    private void turnOnAnyAccountSearch(FilterMatcher filterMatcher) {
        if (filterMatcher.isActiveSearchOnly()) {
            Log.debug(TAG, String.format("skip passive all account search: %s", filterMatcher));
            return;
        }

        final boolean searchAll = isSearchAllRequiredByAnyFilter();
        Log.debug(TAG, String.format("turnOnAnyAccountSearch, any account: %b", searchAll));
        if (searchAll) {
            // The registrar call runs on a worker thread, outside the locks the caller holds; a
            // TException is only logged.
            ThreadUtils.postToWPThread("EndpointDiscoveryService_acctOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        registrarService.searchAll(null, null, !searchAll);
                    } catch (TException e) {
                        Log.error(TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Non-positive values fall back to the default: 0 or -5 gives 60000 ms, 30000 stays 30000. The
     * field is static, so it affects every instance and only timers scheduled afterwards.
     */
    void setActiveTransportSearchTimeOut(int timeOut){
        SEARCH_TIMEOUT = timeOut > 0 ? timeOut : DEFAULT_SEARCH_TIMEOUT;
    }
    /**
     * Acts only for timed filters or filters naming active transports. A timed filter with no
     * active transports starts no search but still queues a refresh entry with no ids, which the
     * next searchComplete call that gets past its check notifies at once.
     */
    private void turnOnTimedSearch(final FilterMatcher filterMatcher, final DeviceCallback cb) {
        boolean isTimedSearch = filterMatcher.isTimedSearch();
        final List<String> activeTransports = filterMatcher.getActiveTransports();
        Log.debug(TAG, String.format("turn on timed search, filter: %s, " +
                "isTimedSearch %b, activeTransports %s", filterMatcher, isTimedSearch, activeTransports));
        if (isTimedSearch || !activeTransports.isEmpty()) {
            final List<String> activeExplorerIds = new ArrayList<String>(
                    TransportUtil.getExplorerIdsByTransportIds(activeTransports));
            synchronized (refreshExplorerIds) {
                // Ids are added without duplicates, so two filters on one transport share an entry
                // and a single completion for it counts for both.
                for (String explorerId : activeExplorerIds) {
                    if (!refreshExplorerIds.contains(explorerId)) {
                        refreshExplorerIds.add(explorerId);
                    }
                }
            }
            ThreadUtils.postToWPThread("EndpointDiscoveryService_tmdOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!activeExplorerIds.isEmpty()) {

                            Log.debug(TAG, String.format("turn on timed active transport searches, " +
                                    "same account: %b, explorers: %s", filterMatcher.requiresSameAccount(), activeExplorerIds));
                            registrarService.searchAll(null, activeExplorerIds, filterMatcher.requiresSameAccount());
                        }
                        // The entry is queued after the search request returns, then the timer
                        // restarts, so the forced-completion window is measured from this request.
                        addRefreshCallback(filterMatcher, cb, activeExplorerIds);
                        scheduleSearchComplete();
                    } catch (TException e) {
                        Log.error(TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Cancels any earlier timer so only the newest deadline fires; each call creates a new Timer
     * thread.
     */
    private void scheduleSearchComplete() {
        if (timer != null) {
            timer.cancel();
        }
        String name = "ServiceDiscoveryTimer";
        timer = new Timer(name);
        // Fires once after SEARCH_TIMEOUT ms, 60000 by default.
        timer.schedule(new SearchCompleteTask(), SEARCH_TIMEOUT);
        Log.debug(TAG, String.format("scheduled search complete, %d", SEARCH_TIMEOUT));
    }

    /**
     * An inner class, so it can reach the registrar and the refresh lists of this service.
     */
    private class SearchCompleteTask extends TimerTask {
        @Override
        public void run() {
            // If no explorer is still searching, completion is forced for every pending refresh.
            // Otherwise the searches are cancelled. If cancelling fails, the ids are cleared and
            // completion is forced, so no refresh callback waits forever. The forced completion
            // runs after the lock is released, because its callbacks may take the registry lock.
            boolean completeAll = false;
            synchronized (refreshExplorerIds) {
                try {
                    Log.debug(TAG, String.format("Complete search for: %s", refreshExplorerIds));
                    if (refreshExplorerIds.isEmpty()) {
                        completeAll = true;
                    } else {
                        // The registrar gets a copy; the ids stay recorded until searchComplete
                        // reports each one.
                        registrarService.cancelSearch(new ArrayList<String>(refreshExplorerIds));
                    }
                } catch (TException e) {
                    Log.error(TAG, "Exception in canceling searches", e);
                    refreshExplorerIds.clear();
                    completeAll = true;
                }
            }
            if (completeAll) {
                searchComplete(null);
            }
        }
    }

    /**
     * Example: entry A waits on [x, y] and entry B on [x]; searchComplete("x") removes x from
     * refreshExplorerIds, leaves A with [y] and notifies B; a second "x" call finds x already gone
     * and changes nothing.
     */
    protected void searchComplete(String explorerId) {
        // explorerId is null if we were forced to complete the search.
        // Callbacks are notified once none of their explorers is still searching.
        List<RefreshCallback> callbacks = new ArrayList<RefreshCallback>();
        synchronized (refreshExplorerIds) {
            // mark as completed if we haven't already removed explorerId from
            // refreshExplorerIds
            if (explorerId == null || refreshExplorerIds.remove(explorerId)) {
                Log.debug(TAG, String.format("searchComplete with %s, refreshingExplorerIds is now: %s",
                        explorerId, refreshExplorerIds));
                for (Iterator<RefreshCallback> i = refreshList.iterator(); i.hasNext(); ) {
                    RefreshCallback refreshCallback = i.next();
                    if (explorerId == null) {
                        // Forced completion empties every entry, so all pending entries are
                        // notified.
                        refreshCallback.activeExplorerIds.clear();
                    } else {
                        refreshCallback.activeExplorerIds.remove(explorerId);
                    }
                    Log.debug(TAG, String.format("updated activeExplorerIds to %s for filter %s",
                            refreshCallback.activeExplorerIds, refreshCallback.filterMatcher));
                    if (refreshCallback.activeExplorerIds.isEmpty()) {
                        callbacks.add(refreshCallback);
                        i.remove();
                    }
                }
            }
        }

        // Sent after the lock is released; the snapshot argument is null because REFRESH_COMPLETE
        // does not use it.
        for (RefreshCallback refreshCallback : callbacks) {
            invokeServiceDiscoveryCallback(refreshCallback.callback, refreshCallback.filterMatcher, CallbackMethod.REFRESH_COMPLETE, null);
        }
    }

    /**
     * Removes and returns the first entry whose device uuid equals uuid, or null if none; uuid
     * must not be null.
     */
    private static ServiceEndpointData remove(List<ServiceEndpointData> snapshot, String uuid) {
        int length = snapshot.size();
        for (int i = 0; i < length; ++i) {
            if (uuid.equals(snapshot.get(i).getDevice().getUuid())) {
                return snapshot.remove(i);
            }
        }
        return null;
    }

    /**
     * For each registered filter, copies the stored snapshot and applies the merge results in
     * order: a lost service removes the device's entry, a newly found service adds one when the
     * filter matches, and a changed device, route or service replaces the entry. The result is
     * sent only if something changed.
     */
    protected void onDiscoveryMerged(List<DiscoveryManager2.MergeResult> mergeResults) {
        synchronized (filterRegistry) {
            for (FilterMatcher filterMatcher : filterRegistry.getFilters()) {
                List<ServiceEndpointData> snapshot = new ArrayList<ServiceEndpointData>();
                snapshot.addAll(filterRegistry.getSnapshot(filterMatcher));
                List<ServiceEndpointData> unchangedActiveDevices = new ArrayList<ServiceEndpointData>();
                boolean snapshotChanged = false;
                for (DiscoveryManager2.MergeResult mergeResult : mergeResults) {
                    // Lost is checked first, so a result listing the service both lost and found
                    // counts only as lost.
                    if (mergeResult.getServicesLost().containsKey(filterMatcher.getServiceId())) {
                        // Device lost.
                        ServiceEndpointData svc = remove(snapshot, mergeResult.getDeviceServices().getDevice().getUuid());
                        snapshotChanged |= (svc != null);
                    } else {
                        Description deviceSvc = mergeResult.getServicesFound().get(filterMatcher.getServiceId());
                        if (deviceSvc != null) { // send up update for device
                            MatchFilterResult result = matchFilter(filterMatcher, mergeResult.getDeviceServices().getDevice(), mergeResult.getRoutesChanged(), false);
                            if (result.matched()) {
                                snapshot.add(new ServiceEndpointData(mergeResult.getDeviceServices().getDevice(), deviceSvc, result.channelListForCallback));
                                snapshotChanged = true;
                            }
                        } else if (mergeResult.isDeviceChanged() || !mergeResult.getRoutesChanged().isEmpty() || mergeResult.getServicesChanged().containsKey(filterMatcher.getServiceId())) {
                            for (Description testSvc : mergeResult.getDeviceServices().getServices()) {
                                if (testSvc.getSid().equals(filterMatcher.getServiceId())) {
                                    deviceSvc = testSvc;
                                    break;
                                }
                            }
                            if (deviceSvc != null) {
                                // remove the previous entry of this device
                                ServiceEndpointData svc = remove(snapshot, mergeResult.getDeviceServices().getDevice().getUuid());
                                snapshotChanged |= (svc != null);
                                // Whether the device had a prior entry decides whether matchFilter
                                // computes unchanged matching channels.
                                MatchFilterResult result = matchFilter(filterMatcher, mergeResult.getDeviceServices().getDevice(), mergeResult.getRoutesChanged(), (svc != null));
                                if (result.matched()) {
                                    snapshotChanged = true;
                                    ServiceEndpointData newSvc = new ServiceEndpointData(mergeResult.getDeviceServices().getDevice(), deviceSvc, result.channelListForCallback);
                                    // A device already listed goes to unchangedActiveDevices when
                                    // none of its matching channels lie outside the changed
                                    // routes, or when the service itself changed. Example:
                                    // matching [c1], changed routes [c1] gives no unchanged
                                    // channels, so the device is held back.
                                    if (svc != null && (result.unchangedMatchingChannels.isEmpty() || mergeResult.getServicesChanged().containsKey(filterMatcher.getServiceId()))) {
                                        unchangedActiveDevices.add(newSvc);
                                    } else {
                                        snapshot.add(newSvc);
                                    }
                                }
                            }
                        }
                    }
                }
                if (snapshotChanged) {
                    // With held-back devices two updates are sent: first without them, then with
                    // them, so callbacks see those devices leave and return; otherwise a single
                    // update is sent.
                    if (!unchangedActiveDevices.isEmpty()) {
                        List<ServiceEndpointData> added = new ArrayList<ServiceEndpointData>();
                        added.addAll(snapshot);
                        processSnapshot(filterMatcher, added);  // keep a reference separate from `snapshot'
                        snapshot.addAll(unchangedActiveDevices);
                    }
                    processSnapshot(filterMatcher, snapshot);
                }
            }
        }
    }

    // match filter and return matched channels as well as the matching
    // channels that did not change; with several filter channels the first
    // matching one is moved to the front
    private MatchFilterResult matchFilter(FilterMatcher filterMatcher, Device d, List<String> tChannels, boolean deviceChanged) {
        // The household check replaces the account check when the filter requires it; a failed
        // check returns a result whose matched() is false.
        if (filterMatcher.requiresSameHousehold()) {
            if (!filterMatcher.passesSameHousehold(d, localDevice)) {
                return new MatchFilterResult();
            }
        } else {
            if (!filterMatcher.passesSameAccount(d, localDevice)) {
                return new MatchFilterResult();
            }
        }
        // The list from getChannelsAsList is reordered in place and passed on as
        // channelListForCallback. Example: filter channels [a, b, c] and routes {b, c} give
        // matching [b, c] and channels [b, a, c].
        List<String> channels = filterMatcher.getChannelsAsList();
        List<String> matchingChannels;
        if (!channels.isEmpty()) {
            matchingChannels = new ArrayList<String>(channels);
            int length = matchingChannels.size();
            // Walks backwards so removing by index does not skip the next element.
            for (int i = length - 1; i >= 0; --i) {
                if (!d.getRoutes().containsKey(matchingChannels.get(i))) {
                    matchingChannels.remove(i);
                }
            }
            // if more than one channel put the first matching channel first
            if (channels.size() > 1 && !matchingChannels.isEmpty()) {
                channels.remove(matchingChannels.get(0));
                channels.add(0, matchingChannels.get(0));
            }
        } else {
            // With no filter channels every route of the device counts, and channelListForCallback
            // stays the empty filter list.
            matchingChannels = new ArrayList<String>(d.getRoutes().keySet());
        }

        MatchFilterResult result = new MatchFilterResult();
        result.passesSameAccountAndSameHousehold = true;
        result.channelListForCallback = channels;
        result.matchingChannels = matchingChannels;

        // Set only for a device that already had an entry, which is the only case
        // onDiscoveryMerged reads it; matching [a, b] with changed routes [b] leaves [a].
        if (deviceChanged) {
            result.unchangedMatchingChannels = new ArrayList<String>(matchingChannels);
            for (int i = result.unchangedMatchingChannels.size() - 1; i >= 0; --i) {
                if (tChannels.contains(result.unchangedMatchingChannels.get(i))) {
                    result.unchangedMatchingChannels.remove(i);
                }
            }
        }
        return result;
    }

    /**
     * matched() needs both account/household checks passed and at least one matching channel; the
     * flag is checked first, so a failed result's null channel list is never read.
     */
    private static class MatchFilterResult {
        private boolean passesSameAccountAndSameHousehold = false;
        private List<String> channelListForCallback;
        private List<String> matchingChannels;
        private List<String> unchangedMatchingChannels;

        private boolean matched() {
            return passesSameAccountAndSameHousehold && !matchingChannels.isEmpty();
        }
    }

    /**
     * Selects which ServiceDiscoveryCb method invokeServiceDiscoveryCallback calls.
     */
    private enum CallbackMethod {
        SERVICE_UPDATE, REFRESH_COMPLETE;
    }

    /**
     * Stores the list as the filter's snapshot, then sends it to every callback registered on the
     * filter.
     */
    private void processSnapshot(FilterMatcher filterMatcher, List<ServiceEndpointData> snapshot) {
        updateSnapshot(filterMatcher, snapshot);
        invokeCallbacks(filterMatcher, CallbackMethod.SERVICE_UPDATE, snapshot);
    }

    private void updateSnapshot(FilterMatcher filterMatcher, List<ServiceEndpointData> snapshot) {
        filterRegistry.updateSnapshot(filterMatcher, snapshot);
    }

    private void invokeCallbacks(FilterMatcher filterMatcher, final CallbackMethod method, final List<ServiceEndpointData> snapshot) {
        List<DeviceCallback> callbackList = filterRegistry.getCallbacks(filterMatcher);
        // A filter with no callbacks is only logged.
        if (callbackList.isEmpty()) {
            Log.warning(TAG, String.format("There is no callback for filter:%s", filterMatcher));
        } else {
            Log.debug(TAG, String.format("Listener count for %s is %d", filterMatcher, callbackList.size()));
            for (DeviceCallback cb : callbackList) {
                invokeServiceDiscoveryCallback(cb, filterMatcher, method, snapshot);
            }
        }
    }

    /**
     * Works on a deep copy of cb refreshed by refreshDeviceInCallback, while the removal paths use
     * the original cb, which the registry holds. connectSuccess returns the remote call's boolean
     * result.
     */
    private void invokeServiceDiscoveryCallback(final DeviceCallback cb, final FilterMatcher filterMatcher, final CallbackMethod method, final List<ServiceEndpointData> snapshot) {
        final DeviceCallback updateCallback = cb.deepCopy();
        WhisperLinkUtil.refreshDeviceInCallback(updateCallback);
        final CallbackConnectionCache.InvokeCachedCBResult cbResult = callbackConnectionCache.invokeEDSCachedCallbackForDevice(updateCallback, new Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface>() {
            @Override
            public boolean connectSuccess(ServiceDiscoveryCb.Iface impl) throws TException {
                switch (method) {
                    case SERVICE_UPDATE:
                        int size = snapshot.size();
                        Log.info(TAG, String.format("servicesUpdate: cb=%s filter=%s count=%d", WhisperLinkUtil.getFormattedDeviceCallback(updateCallback),
                                filterMatcher, size));
                        return impl.servicesUpdate(filterMatcher.getFilter(), snapshot);
                    case REFRESH_COMPLETE:
                        Log.info(TAG, String.format("refreshComplete cb:%s, filter:%s", WhisperLinkUtil.getFormattedDeviceCallback(updateCallback), filterMatcher));
                        return impl.refreshComplete(filterMatcher.getFilter());
                    default:
                        throw new TException("Method is not found: " + method);
                }
            }

            @Override
            public void connectFail(int reason) throws TException {
                Log.error(TAG, "Failed to connect to service updated callback: " + reason);
                // Only this reason code unregisters the filter/callback pair; other failures are
                // just logged.
                if (reason == 1006) {
                    removeServiceFilter(filterMatcher, cb);
                }
            }
        });
        // NO_CALLBACK_DATA unregisters the pair; Java monitors are reentrant, so this works when
        // the caller already holds filterRegistry. A rejected execution is only logged and the
        // pair stays.
        if (cbResult == CallbackConnectionCache.InvokeCachedCBResult.NO_CALLBACK_DATA) {
            removeServiceFilter(filterMatcher, cb);
        } else if (cbResult == CallbackConnectionCache.InvokeCachedCBResult.REJECTED_EXCEPTION) {
            Log.warning(TAG, "RejectedExecutionException when invokeCachedCallbackForDevice for " +
                    WhisperLinkUtil.getFormattedDeviceCallback(cb));
        }
    }

    /**
     * Used to add a new callback connection into the callback connection cache
     *
     * @param listener the callback to add
     */
    private void addCallbackConnection(@Nullable DeviceCallback listener) {
        // An IllegalArgumentException from the cache is logged and swallowed, so addServiceFilter
        // still registers the filter.
        try {
            callbackConnectionCache.addCallbackConnection(listener, ServiceDiscoveryCbClientFactory,
                    ServiceDiscoveryCb.class);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal add listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(listener) + " Reason:" + e.getMessage());
        }
    }

    /**
     * Used to remove a callback connection from the callback connection cache
     *
     * @param cb reference to an existing callback object.
     */
    private void removeCallbackConnection(@Nullable DeviceCallback cb) {
        // The registry entry is already gone when this runs, so a failure here is only logged.
        try {
            callbackConnectionCache.removeCallbackConnection(cb);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(cb) + " Reason:" + e.getMessage());
        }
    }

    private List<ServiceEndpointData> getServiceEndpointSnapshot(FilterMatcher filterMatcher) {
        String serviceId = filterMatcher.getServiceId();
        if (StringUtil.isEmpty(serviceId)) {
            // Without a service id there is nothing to look up, so
            // do not reach out to the discovery manager.
            return Collections.emptyList();
        }
        // Gets every device offering this service id, then keeps those that pass the filter.
        List<DeviceServices> dsList = registrarService.getDiscoveryManager().getDiscoveryManager2().getDeviceServices(serviceId);
        return getServicesForFilter(filterMatcher, dsList);
    }

    /**
     * Returns a list of services that match the given filter by iterating the given set of {@code DeviceService}s
     */
    private List<ServiceEndpointData> getServicesForFilter(FilterMatcher filterMatcher, List<DeviceServices> deviceServices) {
        List<ServiceEndpointData> services = new ArrayList<ServiceEndpointData>();
        List<Device> verifyDevice = new ArrayList<Device>();
        for (DeviceServices deviceService : deviceServices) {
            Device device = deviceService.getDevice();
            // Use the first service description of the device
            Description description = deviceService.getServices().get(0);
            // No changed routes and no prior entry, so only the account/household and channel
            // checks apply; each device must list at least one service or get(0) throws.
            MatchFilterResult result = matchFilter(filterMatcher, device, Collections.<String>emptyList(), false);
            if (result.matched()) {
                Log.debug(TAG, String.format("getServicesForFilter: adding: Device: %s, Description: %s, channel: %s", WhisperLinkUtil.getFormattedDeviceUuid(device), description, result.channelListForCallback));
                services.add(new ServiceEndpointData(device, description, result.channelListForCallback));
                // Each matched device is queued once for the connectivity check.
                addIfAbsent(verifyDevice, device);
            } else {
                Log.debug(TAG, "getServicesForFilter: did not pass filter, uuid=" + device.getUuid());
            }
        }
        // Requested on every call, including with an empty list; a TException is only logged.
        verifyConnectivity(verifyDevice);
        return services;
    }

    /**
     * Asks the registrar to verify connectivity with the given devices.
     */
    private void verifyConnectivity(List<Device> verifyDeviceList) {
        try {
            registrarService.verifyConnectivity(verifyDeviceList);
        } catch (TException e) {
            Log.error(TAG, "Exception in verifying connectivity with registrar", e);
        }
    }

    /**
     * Add the specified device to the list if it does not already exist.
     */
    private void addIfAbsent(List<Device> addToList, Device newDevice) {
        // Uses Device.equals to find an existing entry.
        if (!addToList.contains(newDevice)) {
            addToList.add(newDevice);
        }
    }

}

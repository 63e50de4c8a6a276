package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import com.amazon.whisperlink.internal.verifier.ConnectivityVerifier;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;

/**
 * Routes explorer callbacks to the discovery store and the registrar, and fans start, stop, search
 * and discoverability requests out to every explorer or to those named by id.
 */
public class DiscoveryManager implements DescriptionProvider {
    private static final String TAG = "DiscoveryManager";

    private final RegistrarService registrar;
    private final DiscoveryStore discoveryStore;
    private final ConnectivityVerifier connectivityVerifier;
    private final Set<String> servicesExchangeInProgress;

    private DiscoveryManager2 dm2;

    private static final int SERVICES_EXCHANGE_NUM_THREADS = 3;

    public DiscoveryManager(RegistrarService registrar, EndpointDiscoveryService endpointDiscoveryService) {
        this.registrar = registrar;
        discoveryStore = registrar.getDiscoveryStore();
        connectivityVerifier = new ConnectivityVerifier(this);
        // Synchronized because worker threads running services exchanges add and remove UUIDs
        // concurrently.
        servicesExchangeInProgress = Collections.synchronizedSet(new HashSet<String>());

        dm2 = new DiscoveryManager2(endpointDiscoveryService);
    }

    /**
     * Work to be done when a device to service mapping is newly discovered through a connection.
     */
    private class ExchangeDeviceServicesRunnable implements Runnable {

        final private Device remoteDevice;
        private final Explorer explorer;
        private final String channel;
        private final String servicesHash;

        private ExchangeDeviceServicesRunnable(Device remoteDevice,
                                               Explorer explorer,
                                               String servicesHash, String channel) {
            this.explorer = explorer;
            this.remoteDevice = remoteDevice;
            this.servicesHash = servicesHash;
            this.channel = channel;
        }

        @Override
        public void run() {
            // only one services exchange per remote device may run at a time
            if (!servicesExchangeInProgress.add(remoteDevice.getUuid())) {
                Log.info(TAG, "Services already being exchanged for :" + remoteDevice.getUuid());
                return;
            }
            try {
                // A matching services hash lets the stored services be reused; the full exchange
                // over the channel is attempted only when that lookup yields null.
                DeviceServices deviceServices = DiscoveryUtil.servicesFoundWithHash(remoteDevice, servicesHash, discoveryStore,
                        DiscoveryManager.this, explorer, false);
                if (deviceServices == null) {
                    deviceServices = DiscoveryUtil.exchangeDeviceServices(remoteDevice, DiscoveryManager.this,
                            channel, explorer, discoveryStore);
                }
                if (deviceServices != null) {
                    // The explorer handed on here is the incoming-connection explorer looked up by
                    // channel, not the explorer chosen for the exchange, and it is null when no
                    // such explorer exists for the channel.
                    getDiscoveryManager2().devicesFound(getIncomingConnectionExplorer(channel), deviceServices);
                }
            } finally {
                // Released in finally so that an exchange that throws does not leave the UUID
                // marked and block every later exchange for that device.
                servicesExchangeInProgress.remove(remoteDevice.getUuid());
            }
        }
    }

    /**
     * A device from a connection is accepted only if it is non-null, has a UUID and has exactly
     * one route; each rejection bumps its own counter metric.
     */
    private boolean isRemoteDeviceValid(Device remoteDevice) {
        if (remoteDevice == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NULL", Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "Remote device is null");
            return false;
        }

        if (remoteDevice.getUuid() == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_UUID", Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "Remote device has no UUID");
            return false;
        }

        // Check routes
        if (remoteDevice.getRoutesSize() == 0) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_ROUTES",
                    Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "Remote device has no routes :" +
                    remoteDevice.getUuid());
            return false;
        } else if (remoteDevice.getRoutesSize() != 1) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES",
                    Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "Remote device has multiple routes :" +
                    WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(remoteDevice));
            return false;
        }

        return true;
    }

    /**
     * Returns {@link IncomingConnectionExplorer} for the provided channel, null if not found.
     */
    private IncomingConnectionExplorer getIncomingConnectionExplorer(String channel) {
        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            if (explorer instanceof  IncomingConnectionExplorer) {
                // Here the explorer's transport identifier must be non-null;
                // getExplorersByTransport compares the other way round and instead needs a
                // non-null channel.
                if (explorer.getTransportIdentifier().equals(channel)) {
                    return (IncomingConnectionExplorer) explorer;
                }
            }
        }
        return null;
    }

    /**
     * getExplorerById queries the platform manager directly, so overriding this does not change
     * lookups by id.
     */
    protected  Collection<Explorer> getExplorers() {
        return PlatformCoreManager.getPlatformManager().getExplorers();
    }

    @Deprecated
    public Explorer explorerGet(String explorerIdentifier) {
        return getExplorerById(explorerIdentifier);
    }

    public Explorer getExplorerById(String explorerIdentifier) {
        // An empty id yields null, which the search and discoverability helpers report as a failed
        // explorer.
        if(StringUtil.isEmpty(explorerIdentifier)) {
            return null;
        }

        return PlatformCoreManager.getPlatformManager().getExplorer(explorerIdentifier);
    }

    /**
     * start explorers
     */
    public void start() {
        Log.debug(TAG, "starting explorers");
        Log.perf(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.PerfIndicator.START);

        // The verifier and DiscoveryManager2 are started before the explorers, which receive this
        // object as their callback target.
        connectivityVerifier.start();
        getDiscoveryManager2().start();
        ArrayList<Explorer> failedToStart = new ArrayList<Explorer>();

        CachedServiceUpdates cachedServiceUpdates = registrar.getCachedServiceUpdates();
        ServiceUpdate update = cachedServiceUpdates.getCachedServices();

        Log.debug(TAG, "update=" + update);

        Collection<Explorer> explorers = getExplorers();

        for (Explorer explorer : explorers) {
            // Only NotSupportedException is handled; any other exception ends start() with the
            // remaining explorers not started.
            try{
                explorer.start(this, registrar, update);
            } catch (NotSupportedException e) {
                Log.error(TAG, "Failed to start an explorer: " + explorer.getExplorerIdentifier(), e);
                failedToStart.add(explorer);
            }
        }

        // remove all failed explorers
        PlatformCoreManager platform = PlatformCoreManager.getPlatformManager();
        // Failed explorers are removed only after every explorer has been tried, not inside the
        // loop over getExplorers().
        for(Explorer explorer: failedToStart) {
            platform.removeExplorer(explorer.getExplorerIdentifier());
        }

        Log.perf(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    /**
     * stop explorers
     */
    public void stop(boolean isTempStop) {
        Log.debug(TAG, "Stopping explorers");
        for (Explorer explorer : getExplorers()) {
            stopExplorerSafely(explorer, isTempStop);
        }
        // Shutdown runs in the reverse order of start(): explorers first, then DiscoveryManager2,
        // then the verifier.
        getDiscoveryManager2().stop();
        connectivityVerifier.stop();
    }

    private void stopExplorerSafely(Explorer explorer, boolean isTempStop) {
        if (explorer == null) {
            // nothing to stop
            return;
        }
        try {
            explorer.stop(isTempStop);
        } catch (Throwable t) {
            // make sure each explorer is stopped even if there is an exception
            Log.debug(TAG, "Fail to stop the explorer", t);
        }
    }

    @Override
    public void searchComplete(Explorer explorer) {
        registrar.searchComplete(explorer);
    }

    @Override
    public void discoverableComplete(Explorer explorer) {
        registrar.discoverableComplete(explorer);
    }

    /**
     * Starts a services exchange with the remote device of a connection on a worker thread,
     * using an explorer of the connection's channel.
     *
     * @param remoteDevice remote device  the connection was with
     */
    public void deviceFoundFromConnection(Device remoteDevice, String servicesHash) {
        if (!isRemoteDeviceValid(remoteDevice)) {
            return;
        }

        // we only have one route
        String channel = remoteDevice.getRoutes().keySet().iterator().next();
        Set<Explorer> explorers = getExplorersByTransport(channel);
        Explorer explorer = null;

        if (explorers.size() == 0) {
            Log.info(TAG, "Could not process device found from connection as channel :" + channel +
                    " is not related to any explorer.");
            return;
        } else if (explorers.size() > 1 && "inet".equals(channel)) {
            // prefer the mdns explorer, else the last one iterated
            for(Explorer e : explorers) {
                explorer = e;
                if("mdns".equals(e.getExplorerIdentifier())) {
                    break;
                }
            }
        } else {
            // Also reached for a non-inet channel with several explorers, where the pick is
            // likewise arbitrary.
            explorer = explorers.iterator().next();
        }

        // The exchange runs on a worker thread so the caller is not held up by network round
        // trips.
        ThreadUtils.runInWorker("DiscoveryManager_SvcExchng",
                new ExchangeDeviceServicesRunnable(remoteDevice, explorer, servicesHash, channel));
    }

    @Override
    public boolean deviceFound(Explorer explorer, Device device) {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            Log.error(TAG, "Local device re-discovered again! This should not happen");
            return false;
        }

        List<Description> services = null;
        // If this is a new WhisperCast device and we already have stored this cdsId
        // then remove the already stored udn and add a new record.
        Device dup = WPDeviceUtil.findDeviceByCdsId(discoveryStore.getDevices(true), device.getCdsId());
        if (dup != null) {
            if (dup.getDeviceType() == DeviceType.WHISPERCAST_DISPLAY.getValue()) {
                Log.info(TAG, "Found duplicate WhisperCast device - removing and transferring services");
                services = discoveryStore.getServices(dup.getUuid());

                // remove duplicate
                deviceLost(explorer, dup);
            } else {
                Log.debug(TAG, "Found CDS Duplicate that is not a WhisperCastDisplay! New Device=" +
                        WhisperLinkUtil.getFormattedDeviceUuid(device) + " duplicate=" +
                        WhisperLinkUtil.getFormattedDeviceUuid(dup));
            }
        }

        boolean updated = discoveryStore.addOrUpdateDevice(explorer, device);
        Log.info(TAG, "deviceFound(): uuid=" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                + " explorer=" + explorer.getExplorerIdentifier() + " updated=" + updated);
        // The registrar hears of the device only if the store changed; transferred services are
        // replayed after that, so their serviceFound events follow deviceFound.
        if (updated) {
            registrar.deviceFound(explorer, device);

            if (services != null) {
                // add services for the new device
                for (Description service : services) {
                    Log.debug(TAG, "service transferred: device=" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                            + ", service=" + service.getSid());
                    serviceFound(explorer, service, device);
                }
            }
        }
        return updated;
    }

    @Override
    public void deviceLost(Explorer explorer, Device device) {
        // Read before removeDevice, so the serviceLost notifications below use the list as it
        // stood before removal.
        List<Description> services = discoveryStore.getServices(device.getUuid());
        boolean updated = discoveryStore.removeDevice(explorer, device);
        Log.debug(TAG, "deviceLost(): uuid=" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                + " explorer=" + explorer.getExplorerIdentifier() + " updated=" + updated);
        if (updated) {
            // retrieve list of service irrespective of explorer, services do not store explorer
            if (services != null) {
                for (Description service : services) {
                    // Every serviceLost is sent before deviceLost for the same device.
                    registrar.serviceLost(explorer, service, device);
                }
            }
            registrar.deviceLost(explorer, device);
        }
    }

    @Deprecated
    public void cancelSearch(String[] explorerIdentifiers) {
        cancelSearch(getListFromArray(explorerIdentifiers));
    }

    @Deprecated
    public void cancelSearch(final List<String> explorerIdentifiers) {
        stopSearch(explorerIdentifiers);
    }

    /**
     * @throws IllegalStateException if stopping the search failed on at least one explorer.
     */
    public void stopSearch(final List<String> explorerIdentifiers) throws IllegalStateException {
        // A null list means all explorers; an empty list touches none and never throws.
        Set<String> failedExplorers = cancelSearchAndGetFailedExplorers(getExplorerIdList(explorerIdentifiers));
        throwIfActionFailed(failedExplorers, "Stop search");
    }

    /**
     * Search only for a specific device
     */
    public void searchForDevices(Description sd, String explorerIdentifier, boolean sameAccountOnly) {
        // Wraps the single id in a one-element list; an unknown id lands in the failed set and
        // makes startSearch throw.
        startSearch(sd, Arrays.asList(new String[] {explorerIdentifier}), sameAccountOnly);
    }

    /**
     * Mark the explorers (null for all) as discoverable.
     */
    @Deprecated
    public void makeDiscoverable(int timeout, final List<String> explorerIdentifiers) {
        startDiscoverable(timeout, explorerIdentifiers);
    }

    /**
     * @see {@link DiscoveryManager#makeDiscoverable(int, List)}
     * @throws IllegalStateException if discoverable failed on at least one explorer.
     */
    public void startDiscoverable(int timeout, final List<String> explorerIdentifiers) throws IllegalStateException{
        Set<String> failed = makeDiscoverableAndGetFailedExplorers(getExplorerIdList(explorerIdentifiers));
        throwIfActionFailed(failed, "Start discoverable");
    }

    /**
     * Stops the explorers (null for all) from being discoverable.
     */
    @Deprecated
    public void makeNotDiscoverable(List<String> explorerIdentifiers) {
        stopDiscoverable(explorerIdentifiers);
    }

    /**
     * @see {@link DiscoveryManager#makeNotDiscoverable(List)}
     * @throws IllegalStateException if discoverable failed on at least one explorer.
     */
    public void stopDiscoverable(List<String> explorerIdentifiers) throws IllegalStateException {
        Set<String> failed = makeNotDiscoverableAndGetFailedExplorers(getExplorerIdList(explorerIdentifiers));
        throwIfActionFailed(failed, "Stop discoverable");
    }

    @Deprecated
    public void searchForDevices(Description serviceDescription, String[] explorerIdentifiers,
                                 boolean sameAccountOnly) {
        Log.debug(TAG, "searching for devices");
        startSearch(serviceDescription, getListFromArray(explorerIdentifiers), sameAccountOnly);
    }

    /**
     * @see {@link DiscoveryManager#searchForDevices(Description, String[], boolean)}
     * @throws IllegalStateException if search failed on at least one explorer.
     */
    public void startSearch(Description serviceDescription, List<String> explorerIdentifiers,
                                 boolean sameAccountOnly) throws IllegalStateException{
        Set<String> failedExplorers = searchForDevicesAndGetFailedExplorers(getExplorerIdList(explorerIdentifiers), sameAccountOnly);
        throwIfActionFailed(failedExplorers, "Start search");
    }

    /**
     * Clears devices which were discovered in external mode (through discoverable call),
     * and the device cache in all the explorers.
     */
    public void clearExternalDevices() {
        Log.debug(TAG, "clearExternalDevices()");
        // The store is cleared before the explorer caches.
        discoveryStore.clearExternalDevices();
        List<String> eids = getAvailableExplorers();
        for (String eid : eids) {
            // Null is skipped in case an explorer was removed between listing the ids and this
            // lookup.
            Explorer exp = getExplorerById(eid);
            if (exp != null) {
                exp.clearDiscoveredCache();
            }
        }
    }

    /**
     * Informs all explorers to re-announce their description records
     * with the cached service updates.
     */
    public void reAnnounceDiscoveryRecords(boolean firstStart) {
        CachedServiceUpdates cachedServiceUpdates = registrar.getCachedServiceUpdates();
        ServiceUpdate update = cachedServiceUpdates.getCachedServices();
        Log.debug(TAG, "reAnnounceDiscoveryRecords() update=" + update);

        // DiscoveryManager2 re-announces before the explorers do.
        dm2.reAnnounceDiscoveryRecords();

        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            // A failure on one explorer is logged and the rest are still asked to re-announce.
            try {
                explorer.reAnnounceDiscoveryRecords(update, firstStart);
            } catch (Exception e) {
                String s = "Explorer " + explorer;
                if (s != null) {
                    s = explorer.getExplorerIdentifier();
                } else {
                    s = "null" + " failed adding discovery record for " + update.addedServices;
                }
                Log.error(TAG, s, e);
            }
        }
    }

    /**
     * Register a new service with all explorers
     * @param sd service description
     */
    public void registerDiscoveryRecord(Description sd) {
        // A null description is ignored rather than passed to explorers.
        if (sd == null) return;

        Collection<Explorer> explorers = getExplorers();

        for (Explorer explorer : explorers) {
            Log.debug(TAG, "adding discovery record=" + sd.sid + ", explorer="
                    + explorer.getExplorerIdentifier());
            // A failure on one explorer is logged and the record is still added to the rest.
            try {
                explorer.addDiscoveryRecord(sd);
            } catch (Exception e) {
                String s = "Explorer " + explorer;
                if (s != null) {
                    s = explorer.getExplorerIdentifier();
                } else {
                    s = "null" + " failed adding discovery record for " + sd;
                }
                Log.error(TAG, s, e);
            }
        }
    }

    /**
     *  Unregister a service (removes discovery record)
     * @param sd service description
     */
    public void unregisterDiscoveryRecord(Description sd) {
        if (sd == null) return;

        Collection<Explorer> explorers = getExplorers();

        for (Explorer explorer : explorers) {
            Log.info(TAG, "removing discovery record=" + sd.sid + ", explorer="
                    + explorer.getExplorerIdentifier());
            // Unlike registerDiscoveryRecord, there is no catch here: an exception ends the loop
            // and later explorers are not visited.
            explorer.removeDiscoveryRecord(sd);
        }
    }

    /**
     * Extracts the devices of the given list that have the service with the given sid.
     *
     * @param deviceList deviceList
     * @param sid - return only devices with this service sid. Null or empty to return all devices.
     * @return Devices that has the service with sid {@code sid} for a given device list
     */
    public List<Device> getDevicesWithService(List<Device> deviceList, String sid) {
        // An empty sid returns the caller's own list, not a copy; otherwise a new list is built.
        if(StringUtil.isEmpty(sid)) {
            return deviceList;
        }
        // Sized to the upper bound, since at most every device matches.
        List<Device> devices = new ArrayList<Device>(deviceList.size());
        for (Device d : deviceList) {
            List<Description> services = registrar.getServicesByDevice(d);
            if (WhisperLinkUtil.containsService(services, sid)) {
                devices.add(d);
            }
        }
        return devices;
    }

    /**
     * Gets the list of all explorers
     * @return the identifiers of all explorers
     */
    public List<String> getAvailableExplorers() {
        Collection<Explorer> explorers = getExplorers();
        ArrayList<String> list = new ArrayList<String>(explorers.size());
        for (Explorer explorer : explorers) {
            list.add(explorer.getExplorerIdentifier());
        }

        return list;
    }

    @Override
    public void serviceFound(Explorer explorer, Description description,
                             Device device) {
        // The store is updated before the registrar is notified, so lookups made during the
        // notification see the service.
        discoveryStore.addOrUpdateService(description, device);
        registrar.serviceFound(explorer, description, device);
    }

    @Override
    public void serviceLost(Explorer explorer, Description description,
                            Device device) {
        Log.debug(TAG, "serviceLost: device=" + device.getUuid()
                + ", service=" + description.getSid() + ", explorer=" + explorer.getExplorerIdentifier());
        // The registrar is told only when the store actually held the service, so a repeated loss
        // report stays silent.
        boolean removed = discoveryStore.removeService(device.getUuid(), description.getSid());
        if (removed) {
            registrar.serviceLost(explorer, description, device);
        }
    }


    @Override
    public void onNetworkEvent(final NetworkStateSnapshot networkStateSnapshot) {
        Log.debug(TAG, "onNetworkEvent " + networkStateSnapshot.toString());

        // Transports that are no longer connected get their connectivity verifier state cleared
        Set<String> disabledTransports = new HashSet<String>();

        Collection<Explorer> explorers = getExplorers();
        // DiscoveryManager2 gets the event before any explorer does.
        dm2.onNetworkEvent(networkStateSnapshot);

        for (Explorer explorer : explorers) {
            explorer.onNetworkEvent(networkStateSnapshot);

            // Collected in a set because several explorers can share a transport, and that
            // transport should be cleared only once.
            if (!networkStateSnapshot.isNetworkConnected(explorer.getTransportIdentifier()))
                disabledTransports.add(explorer.getTransportIdentifier());
        }

        for (String transport : disabledTransports) {
            // Cleared only after every explorer has seen the event.
            connectivityVerifier.clear(transport);
        }
    }

    @Override
    public Device getDevice(String uuid) throws TException {
        return discoveryStore.getDevice(uuid, true);
    }

    public Device getDisabledDevice(String uuid) {
        return discoveryStore.getDisabledDevice(uuid);
    }

    /**
     * Get the discovery store associated with this object
     * @return discovery store
     */
    @Override
    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    @Override
    public DiscoveryManager2 getDiscoveryManager2() {
        return dm2;
    }

    @Override
    public void uuidLost(String uuid) {
        // DiscoveryManager2 is told first, then every explorer.
        dm2.uuidLost(uuid);

        for (Explorer explorer : getExplorers()) {
            explorer.uuidLost(uuid);
        }
    }

    @Override
    public CachedServiceUpdates getCachedServiceUpdates() {
        return registrar.getCachedServiceUpdates();
    }

    /** Takes a list of devices and executes a connectivity verification checks on them. */
    public void verifyConnectivity(List<Device> devices) {
        connectivityVerifier.checkConnectivity(devices);
    }

    /**
     * Returns the explorers whose transport is the given channel.
     */
    public Set<Explorer> getExplorersByTransport(String channel) {
        Collection<Explorer> explorers = getExplorers();
        // Twice the size keeps the default 0.75 load factor from forcing a resize: 3 explorers
        // give capacity 6, rounded up to 8, whose threshold of 6 holds all 3.
        Set<Explorer> usefulExplorers = new HashSet<Explorer>(explorers.size() * 2);
        for (Explorer explorer : explorers) {
            // The channel must be non-null; an explorer with a null transport simply does not
            // match.
            if (channel.equals(explorer.getTransportIdentifier())) {
                usefulExplorers.add(explorer);
            }
        }
        return usefulExplorers;
    }

    /**
     * @return the set of explorers that are unknown or have failed to start the search.
     */
    private Set<String> searchForDevicesAndGetFailedExplorers(List<String> explorerIds, boolean sameAccountOnly) {
        Set<String> failedExplorerIds = new HashSet<String>();
        for (String explorerId : explorerIds) {
            Explorer exp = getExplorerById(explorerId);
            if(exp != null) {
                try {
                    exp.search(sameAccountOnly);
                } catch (Throwable e) {
                    Log.debug("DiscoveryManager", "Fail to search on explorer, explorer id=" +
                            exp.getExplorerIdentifier());
                    failedExplorerIds.add(exp.getExplorerIdentifier());
                }
            } else {
                failedExplorerIds.add(explorerId);
            }
        } // end explorerId
        return failedExplorerIds;
    }

    /**
     * @return the set of explorers that are unknown or have failed to stop the search.
     */
    private Set<String> cancelSearchAndGetFailedExplorers(List<String> explorerIds) {
        Set<String> failedExplorerIds = new HashSet<String>();
        for (String explorerId : explorerIds) {
            Explorer exp = getExplorerById(explorerId);
            if(exp != null) {
                try {
                    exp.stopSearch();
                } catch (Throwable e) {
                    Log.debug("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" +
                            explorerId, e);
                    failedExplorerIds.add(explorerId);
                }
            } else {
                failedExplorerIds.add(explorerId);
            }
        } // end explorerId
        return failedExplorerIds;
    }

    /**
     * @return the set of explorers that are unknown or have failed to become discoverable.
     */
    private Set<String> makeDiscoverableAndGetFailedExplorers(final List<String> explorerIds) {
        return changeDiscoverabilityByExplorerIds(explorerIds, true);
    }

    /**
     * @return the set of explorers that are unknown or have failed to stop being discoverable.
     */
    private Set<String> makeNotDiscoverableAndGetFailedExplorers(final List<String> explorerIds) {
        return changeDiscoverabilityByExplorerIds(explorerIds, false);
    }

    /**
     * @param explorerIds the explorers we want to enable/disable discoverability for.
     * @param isDiscoverable {@code true} to make the explorers discoverable, {@code false} to make it not discoverable.
     * @return the set of explorer ids that didn't change their discoverability as expected.
     */
    private Set<String> changeDiscoverabilityByExplorerIds(final List<String> explorerIds, boolean isDiscoverable){
        Set<String> failedExplorerIds = new HashSet<String>();
        for (String explorerId : explorerIds) {
            Explorer exp = getExplorerById(explorerId);
            if(exp != null) {
                try {
                    // The same loop serves both directions; any unknown id or throwing explorer
                    // ends up in the returned set.
                    if(isDiscoverable) {
                        exp.makeDiscoverable();
                    } else {
                        exp.stopDiscoverable();
                    }
                } catch (Throwable e) {
                    Log.debug("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" +
                            explorerId, e);
                    failedExplorerIds.add(explorerId);
                }
            } else {
                failedExplorerIds.add(explorerId);
            }
        } // end explorerId
        return failedExplorerIds;
    }

    /**
     * @return the list of all available explorers if explorerIds is null.
     * Note that if the list is empty, the empty list will be returned.
     */
    private List<String> getExplorerIdList(List<String> explorerIds) {
       return explorerIds == null ? getAvailableExplorers() : explorerIds;
    }

    private List<String> getListFromArray(String[] explorerIds) {
        // A null array stays null so that getExplorerIdList turns it into all explorers.
        return explorerIds == null ? null : Arrays.asList(explorerIds);
    }

    /**
     * An empty set means every requested explorer succeeded; otherwise the failed ids go into the
     * exception message.
     */
    private void throwIfActionFailed(Set<String> failedExplorerIds, String actionName) {
        if(!failedExplorerIds.isEmpty()) {
            throw new IllegalStateException(actionName + " failed on explorers, explorers ids=" + failedExplorerIds);
        }
    }
}

/*
 * DiscoveryManager connects the platform's explorers to the registrar. start and stop run every
 * explorer that the platform manager holds, together with a connectivity verifier and a
 * DiscoveryManager2. Explorers report devices and services found or lost back to this object.
 * Those reports are written to the discovery store, and only the ones that change the store are
 * passed on to the registrar. Search and discoverability requests go to explorers by id and
 * collect every id that is unknown or throws, then turn any failure into one
 * IllegalStateException. A device reported from an incoming connection goes to a worker runnable,
 * which resolves its services by hash or by exchange and reports them to DiscoveryManager2.
 */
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

public class DiscoveryManager implements DescriptionProvider {
    private static final String TAG = "DiscoveryManager";
    private final RegistrarService registrar;
    private final DiscoveryStore discoveryStore;
    private final ConnectivityVerifier connectivityVerifier;
    private DiscoveryManager2 discoveryManager2;
    /**
     * Holds the uuids of devices whose services exchange is running right now. It is synchronized
     * because worker threads add and remove entries concurrently. A failed add is the signal that
     * another worker already owns that device.
     */
    private final Set<String> servicesExchangeInProgress;

    private static final int SERVICES_EXCHANGE_NUM_THREADS = 3;

    public DiscoveryManager(RegistrarService registrar, EndpointDiscoveryService eds) {
        this.registrar = registrar;
        discoveryStore = registrar.getDiscoveryStore();
        connectivityVerifier = new ConnectivityVerifier(this);
        servicesExchangeInProgress = Collections.synchronizedSet(new HashSet<String>());
        discoveryManager2 = new DiscoveryManager2(eds);
    }

    /**
     * This is read from the platform manager on every call and not cached, so each loop below sees
     * the platform's current explorer set.
     */
    protected Collection<Explorer> getExplorers() {
        return PlatformCoreManager.getPlatformManager().getExplorers();
    }

    /**
     * Returns the explorer with the specified id.
     *
     * @param type id of the explorer.
     * @return The explorer with the specified id, or null if there is none.
     */
    @Deprecated
    public Explorer explorerGet(String type) {
        return getExplorerById(type);
    }

    /**
     * A null or empty id returns null without asking the platform manager. The fan-out helpers
     * treat null as an unknown explorer and record the id as failed.
     */
    public Explorer getExplorerById(String explorerId) {
        if (StringUtil.isEmpty(explorerId)) {
            return null;
        }
        return PlatformCoreManager.getPlatformManager().getExplorer(explorerId);
    }

    /**
     * The verifier and DiscoveryManager2 start before any explorer. Each explorer gets this
     * manager as its callback target, plus the registrar's cached services snapshot.
     */
    public void start() {
        Log.debug(TAG, "starting explorers");
        Log.perf(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        connectivityVerifier.start();
        getDiscoveryManager2().start();
        List<Explorer> badExplorers = new ArrayList<Explorer>();
        ServiceUpdate currentServices = registrar.getCachedServiceUpdates().getCachedServices();
        Log.debug(TAG, "update=" + currentServices);
        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            try {
                explorer.start(this, registrar, currentServices);
            } catch (NotSupportedException e) {
                Log.error(TAG, "Failed to start an explorer: " + explorer.getExplorerIdentifier(), e);
                badExplorers.add(explorer);
            }
        }

        // Unsupported explorers are removed after the loop, not inside it, so the collection being
        // iterated is not changed while it is in use.
        PlatformCoreManager pm = PlatformCoreManager.getPlatformManager();
        for (Explorer badExplorer : badExplorers) {
            pm.removeExplorer(badExplorer.getExplorerIdentifier());
        }

        Log.perf(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    /**
     * Explorers stop first, then DiscoveryManager2, then the verifier. That is the reverse of
     * start. stopExplorerSafely swallows each explorer's failure, so one bad explorer cannot block
     * the rest.
     */
    public void stop(boolean keepDiscoverable) {
        Log.debug(TAG, "Stopping explorers");
        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            stopExplorerSafely(explorer, keepDiscoverable);
        }
        getDiscoveryManager2().stop();
        connectivityVerifier.stop();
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
     * isRemoteDeviceValid admits only a device with a uuid and exactly one route, so the device's
     * only route key names the channel. For example, routes {"inet": r} give channel "inet". The
     * services exchange then runs on a worker thread, not on the caller's thread.
     */
    public void deviceFoundFromConnection(Device remoteDevice, String hash) {
    	if (!this.isRemoteDeviceValid(remoteDevice)) {
            return;
        }

        String channel = remoteDevice.getRoutes().keySet().iterator().next();
        Set<Explorer> explorers = getExplorersByTransport(channel);
        if (explorers.size() == 0) {
            Log.info(
                    TAG, "Could not process device found from connection as channel :"
                            + channel + " is not related to any explorer.");
            return;
        }
        Explorer explorer = null;
        // This can hold when several explorers share the "inet" transport. For example, with
        // explorers "x" and "mdns" on "inet", "mdns" is chosen whatever order the set iterates in.
        if (explorers.size() > 1 && "inet".equals(channel)) {
            // Prefer the mdns explorer; otherwise the last one checked is used.
            for (Explorer e : explorers) {
                explorer = e;
                if ("mdns".equals(e.getExplorerIdentifier())) {
                    break;
                }
            }
        } else {
            // With a single explorer, or with several on a transport other than "inet", the pick
            // follows HashSet iteration order.
            explorer = explorers.iterator().next();
        }
        ThreadUtils.runInWorker(
                "DiscoveryManager_SvcExchng",
                new ExchangeDeviceServicesRunnable(remoteDevice, explorer, hash, channel));
    }

    /**
     * The checks run in order: null device, missing uuid, zero routes, more than one route. Only
     * the first failing check logs its warning and bumps its counter metric. A device with one
     * route passes.
     */
    private boolean isRemoteDeviceValid(Device remoteDevice) {

        boolean isRemoteDeviceValid = true;
        if (remoteDevice == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NULL", Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG, "Remote device is null");
            isRemoteDeviceValid = false;
        } else if (remoteDevice.getUuid() == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_UUID", Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG, "Remote device has no UUID");
            isRemoteDeviceValid = false;
        } else if (remoteDevice.getRoutesSize() == 0) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_ROUTES", Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG, "Remote device has no routes :" + remoteDevice.getUuid());
            isRemoteDeviceValid = false;
        } else if (remoteDevice.getRoutesSize() != 1) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES", Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG, "Remote device has multiple routes :"
                    + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(remoteDevice));
            isRemoteDeviceValid = false;
        }
        return isRemoteDeviceValid;
    }
    /**
     * A local device returns false at once. Otherwise the device is looked up by CDS id among the
     * store's devices, to find an earlier entry for the same device.
     */
    @Override
    public boolean deviceFound(Explorer explorer, Device device) {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            // Don't proceed discovering again for local devices
            Log.error(TAG, "Local device re-discovered again! This should not happen");
            return false;
        }

        List<Description> oldDeviceServices = null;
        Device oldDevice = WPDeviceUtil.findDeviceByCdsId(discoveryStore.getDevices(true), device.getCdsId());

        // A device with the same CDS id is already known. For a WhisperCast display the
        // services are transferred to the newly found device; otherwise only a debug
        // message is logged.
        if (oldDevice != null) {
            // If it is a WhisperCast device then get hold of the services
            // before replacing it with new device.
            if (oldDevice.getDeviceType() == DeviceType.WHISPERCAST_DISPLAY.getValue()) {
                Log.info(TAG, "Found duplicate WhisperCast device - removing and transferring services");
                // The old device's services are read before deviceLost runs, so the list reflects
                // the old device while it is still in the store.
                oldDeviceServices = discoveryStore.getServices(oldDevice.getUuid());

                // Removes the old device before adding the new device.
                deviceLost(explorer, oldDevice);

            } else {
                Log.debug(TAG, "Found CDS Duplicate that is not a WhisperCastDisplay! New Device="
                        + WhisperLinkUtil.getFormattedDeviceUuid(device)
                        + " duplicate=" + WhisperLinkUtil.getFormattedDeviceUuid(oldDevice));
            }
        }

        // The registrar is notified, and transferred services are replayed, only when the store
        // reports a change. The caller gets the same flag.
        boolean updated = discoveryStore.addOrUpdateDevice(explorer, device);
        Log.info(TAG, "deviceFound(): uuid=" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                + " explorer=" + explorer.getExplorerIdentifier() + " updated=" + updated);

        if (updated) {
            registrar.deviceFound(explorer, device);

            // The services for the duplicate device was transferred to the new device
            // so let us update all the services.
            if (oldDeviceServices != null) {
                for (Description serviceDesc : oldDeviceServices) {
                    Log.debug(TAG, "service transferred: device=" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                            + ", service=" + serviceDesc.getSid());
                    // Replaying through serviceFound both stores each transferred service under
                    // the new device and reports it to the registrar.
                    serviceFound(explorer, serviceDesc, device);
                }
            }
        }
        return updated;
    }

    @Override
    public void deviceLost(Explorer explorer, Device device) {
        // The services are fetched before removeDevice so they can still be reported as lost
        // afterwards.
        List<Description> services = discoveryStore.getServices(device.getUuid());
        boolean updated = discoveryStore.removeDevice(explorer, device);
        Log.debug(
                TAG, "deviceLost(): uuid=" + WhisperLinkUtil.getFormattedDeviceUuid(device) + " explorer="
                        + explorer.getExplorerIdentifier() + " updated="
                        + updated);
        // Each service is reported lost before the device itself. Nothing is reported when the
        // store was not changed.
        if (updated) {
            if (services != null) {
                for (Description service : services) {
                    registrar.serviceLost(explorer, service, device);
                }
            }
            registrar.deviceLost(explorer, device);
        }
    }

    @Deprecated
    public void cancelSearch(String[] explorerIds) {
        cancelSearch(getListFromArray(explorerIds));
    }

    @Deprecated
    public void cancelSearch(List<String> explorerIds) {
        stopSearch(explorerIds);
    }

    /**
     * A null list means every available explorer. The exception names each id that is unknown or
     * whose stopSearch threw.
     */
    public void stopSearch(List<String> explorerIds) throws IllegalStateException {
        Set<String> failedExplorers = cancelSearchAndGetFailedExplorers(getExplorerIdList(explorerIds));
        throwIfActionFailed(failedExplorers, "Stop search");
    }

    /**
     * The single type is wrapped in a list. A null explorerType gives [null], which resolves to no
     * explorer and therefore fails with an IllegalStateException.
     */
    public void searchForDevices(Description sd, String explorerType, boolean onSameAccountOnly) {
        startSearch(sd, Arrays.asList(explorerType), onSameAccountOnly);
    }

    @Deprecated
    public void makeDiscoverable(int ttl, List<String> explorers) {
        startDiscoverable(ttl, explorers);
    }

    /**
     * Null ids means every available explorer. An id with no explorer counts as a failure, just
     * like an explorer that throws.
     */
    public void startDiscoverable(int ttl, List<String> explorerIds) throws IllegalStateException {
        Set<String> failedExplorers = makeDiscoverableAndGetFailedExplorers(getExplorerIdList(explorerIds));
        throwIfActionFailed(failedExplorers, "Start discoverable");
    }

    @Deprecated
    public void makeNotDiscoverable(List<String> explorerIds) {
        stopDiscoverable(explorerIds);
    }

    public void stopDiscoverable(List<String> explorerIds) throws IllegalStateException {
        Set<String> failedExplorers = makeNotDiscoverableAndGetFailedExplorers(getExplorerIdList(explorerIds));
        throwIfActionFailed(failedExplorers, "Stop discoverable");
    }

    /**
     * A null array stays null, so startSearch expands it to every available explorer.
     */
    @Deprecated
    public void searchForDevices(Description serviceDescription, String[] explorerTypesArray,
                                 boolean masterOnly) {
        Log.debug(TAG, "searching for devices");
        startSearch(serviceDescription, getListFromArray(explorerTypesArray), masterOnly);

    }

    /**
     * masterOnly is passed to each explorer's search. Failures are collected across all ids rather
     * than stopping at the first one, so every failing id appears in the one exception.
     */
    public void startSearch(Description serviceDescription, List<String> explorerTypes, boolean masterOnly) throws IllegalStateException {
        Set<String> failedExplorers = searchForDevicesAndGetFailedExplorers(getExplorerIdList(explorerTypes), masterOnly);
        throwIfActionFailed(failedExplorers, "Start search");
    }

    public void clearExternalDevices() {
        Log.debug(TAG, "clearExternalDevices()");

        // The store is cleared first, then each explorer's discovered cache. Ids that no longer
        // resolve to an explorer are skipped.
        discoveryStore.clearExternalDevices();

        List<String> explorerIds = this.getAvailableExplorers();
        for (String explorerId : explorerIds) {
            Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                explorer.clearDiscoveredCache();
            }
        }
    }

    /**
     * DiscoveryManager2 re-announces first. An exception from one explorer is logged and does not
     * stop the others.
     */
    public void reAnnounceDiscoveryRecords(boolean annouceAllRecords) {
        ServiceUpdate currentServices = registrar.getCachedServiceUpdates().getCachedServices();
        Log.debug(TAG, "reAnnounceDiscoveryRecords() update=" + currentServices);

        discoveryManager2.reAnnounceDiscoveryRecords();

        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            try {
                explorer.reAnnounceDiscoveryRecords(currentServices, annouceAllRecords);
            } catch (Exception e) {
                Log.error(
                        TAG, "Explorer " + (explorer != null ? explorer.getExplorerIdentifier() : "null")
                                + " failed adding discovery record for " + currentServices.addedServices, e);
            }
        }
    }

    /**
     * A null description is ignored. Each explorer is tried in turn, and one explorer's exception
     * is logged without skipping the rest.
     */
    public void registerDiscoveryRecord(Description sd) {
        if (sd == null) {
            return;
        }
        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            Log.debug(TAG, "adding discovery record=" + sd.sid + ", explorer=" + explorer.getExplorerIdentifier());
            try {
                explorer.addDiscoveryRecord(sd);
            } catch (Exception e) {
                Log.error(
                        TAG, "Explorer " + (explorer != null ? explorer.getExplorerIdentifier() : "null")
                                + " failed adding discovery record for " + sd, e);
            }
        }
    }

    public void unregisterDiscoveryRecord(Description sd) {
        if (sd == null) {
            return;
        }
        // Unlike registerDiscoveryRecord, nothing is caught here. An exception from one explorer
        // ends the loop and reaches the caller.
        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            Log.info(TAG, "removing discovery record=" + sd.sid + ", explorer=" + explorer.getExplorerIdentifier());
            explorer.removeDiscoveryRecord(sd);
        }
    }

    /**
     * A null or empty serviceId returns the given list itself, not a copy. Otherwise a new list
     * keeps, in order, the devices whose registrar services contain serviceId. For example,
     * devices [A, B] with only B offering "svc" give [B].
     */
    public List<Device> getDevicesWithService(List<Device> devices, String serviceId) {
        if (StringUtil.isEmpty(serviceId)) {
            return devices;
        }

        List<Device> result = new ArrayList<Device>(devices.size());
        for (Device device : devices) {
            if (WhisperLinkUtil.containsService(registrar.getServicesByDevice(device), serviceId)) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Ids come out in the platform collection's iteration order. This list is also the default
     * target when a caller passes null ids.
     */
    public List<String> getAvailableExplorers() {
        Collection<Explorer> explorers = getExplorers();
        List<String> explorerIds = new ArrayList<String>(explorers.size());
        for (Explorer explorer : explorers) {
            explorerIds.add(explorer.getExplorerIdentifier());
        }
        return explorerIds;
    }

    @Override
    public void serviceFound(Explorer explorer, Description description, Device device) {
        // The store is updated before the registrar hears of the service. The registrar is
        // notified every time, unlike in serviceLost.
        discoveryStore.addOrUpdateService(description, device);
        registrar.serviceFound(explorer, description, device);
    }

    @Override
    public void serviceLost(Explorer explorer, Description description, Device device) {
        Log.debug(TAG, "serviceLost: device=" + device.getUuid()
                + ", service=" + description.getSid() + ", explorer=" + explorer.getExplorerIdentifier());
        // The registrar is told only when the store's removal returns true.
        if (discoveryStore.removeService(device.getUuid(), description.getSid())) {
            registrar.serviceLost(explorer, description, device);
        }
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot networkDetails) {
        Log.debug(TAG, "onNetworkEvent " + networkDetails.toString());
        Set<String> disconnectedChannels = new HashSet<String>();
        Collection<Explorer> explorers = getExplorers();
        discoveryManager2.onNetworkEvent(networkDetails);
        for (Explorer explorer : explorers) {
            explorer.onNetworkEvent(networkDetails);
            if (!networkDetails.isNetworkConnected(explorer.getTransportIdentifier())) {
                disconnectedChannels.add(explorer.getTransportIdentifier());
            }
        }
        for (String channel : disconnectedChannels) {
            connectivityVerifier.clear(channel);
        }
    }

    @Override
    public Device getDevice(String uuid) throws TException {
        return discoveryStore.getDevice(uuid, true);
    }

    /**
     * Gets the disabled device with the given uuid from the discovery store.
     *
     * @param uuid uuid of the device.
     * @return the disabled device as held by the discovery store.
     */
    public Device getDisabledDevice(String uuid) {
        return discoveryStore.getDisabledDevice(uuid);
    }

    @Override
    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    @Override
    public DiscoveryManager2 getDiscoveryManager2() {
        return discoveryManager2;
    }

    @Override
    public void uuidLost(String uuid) {
        discoveryManager2.uuidLost(uuid);

        Collection<Explorer> explorers = getExplorers();
        for (Explorer explorer : explorers) {
            explorer.uuidLost(uuid);
        }
    }

    @Override
    public CachedServiceUpdates getCachedServiceUpdates() {
        return registrar.getCachedServiceUpdates();
    }

    public void verifyConnectivity(List<Device> devices) {
        connectivityVerifier.checkConnectivity(devices);
    }

    /**
     * Explorers are matched by exact equality of transport identifier. A null transportId throws
     * NullPointerException as soon as at least one explorer exists.
     */
    public Set<Explorer> getExplorersByTransport(String transportId) {
        Collection<Explorer> explorers = getExplorers();
        Set<Explorer> result = new HashSet<Explorer>(explorers.size() * 2);
        for (Explorer explorer : explorers) {
            if (transportId.equals(explorer.getTransportIdentifier())) {
                result.add(explorer);
            }
        }
        return result;
    }

    /**
     * This returns the first IncomingConnectionExplorer on the given transport, or null if there
     * is none. The caller passes that value to DiscoveryManager2 as it is.
     */
    private IncomingConnectionExplorer getIncomingConnectionExplorer(String transportId) {
        IncomingConnectionExplorer result = null;
        Collection<Explorer> explorers = getExplorers();
        for (Explorer ex : explorers) {
            if ((ex instanceof IncomingConnectionExplorer) && ex.getTransportIdentifier().equals(transportId)) {
                result = (IncomingConnectionExplorer) ex;
                break;
            }
        }
        return result;
    }

    private void stopExplorerSafely(Explorer explorer, boolean keepDiscoverable) {
        if (explorer == null) {
            return;
        }
        // Throwable is caught, errors included, and logged only at debug level, so stop always
        // moves on to the next explorer.
        try {
            explorer.stop(keepDiscoverable);
        } catch (Throwable t) {
            Log.debug(TAG, "Fail to stop the explorer", t);
        }
    }

    /**
     * An unknown id is recorded exactly as requested. When search throws, the explorer's own
     * identifier is recorded instead.
     */
    private Set<String> searchForDevicesAndGetFailedExplorers(List<String> explorerIds, boolean masterOnly) {
        Set<String> failedExplorers = new HashSet<String>();
        for (String explorerId : explorerIds) {
            Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                try {
                    explorer.search(masterOnly);
                } catch (Throwable t) {
                    Log.debug(
                            TAG,
                            "Fail to search on explorer, explorer id="
                                    + explorer.getExplorerIdentifier()
                    );
                    failedExplorers.add(explorer.getExplorerIdentifier());
                }
            } else {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }

    /**
     * Both an unknown id and a throwing stopSearch record the requested id.
     */
    private Set<String> cancelSearchAndGetFailedExplorers(List<String> explorerIds) {
        Set<String> failedExplorers = new HashSet<String>();
        for (String explorerId : explorerIds) {
            Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                try {
                    explorer.stopSearch();
                } catch (Throwable t) {
                    Log.debug(TAG, "Failed to mark discoverable for explorer, explore id="
                            + explorerId, t);
                    failedExplorers.add(explorerId);
                }
            } else {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }

    private Set<String> makeDiscoverableAndGetFailedExplorers(List<String> explorerIds) {
        return changeDiscoverabilityByExplorerIds(explorerIds, true);
    }

    private Set<String> makeNotDiscoverableAndGetFailedExplorers(List<String> explorerIds) {
        return changeDiscoverabilityByExplorerIds(explorerIds, false);
    }


    /**
     * Both discoverability directions share this loop, and isDiscoverable picks which explorer
     * call is made. Failures are collected just as in search.
     */
    private Set<String> changeDiscoverabilityByExplorerIds(List<String> explorerIds, boolean isDiscoverable) {
        Set<String> failedExplorers = new HashSet<String>();

        for (String explorerId : explorerIds) {
            Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                try {
                    if (isDiscoverable) {
                        explorer.makeDiscoverable();
                    } else {
                        explorer.stopDiscoverable();
                    }
                } catch (Throwable t) {
                    Log.debug(TAG, "Failed to mark discoverable for explorer, explore id=" + explorerId, t);
                    failedExplorers.add(explorerId);
                }
            } else {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }


    /**
     * Null stands for every explorer available at the time of the call. An empty list means none,
     * so nothing fails and no exception is thrown.
     */
    private List<String> getExplorerIdList(List<String> explorerIds) {
        return explorerIds == null ? getAvailableExplorers() : explorerIds;
    }

    /**
     * Null is kept as null so that getExplorerIdList later expands it to every explorer.
     * Arrays.asList gives a fixed-size list backed by the array.
     */
    private List<String> getListFromArray(String[] arrayOfString) {
        return arrayOfString == null ? null : Arrays.asList(arrayOfString);
    }

    /**
     * An empty set returns quietly. For example, ids ["mdns", "x"] with "x" unknown throw "Start
     * search failed on explorers, explorers ids=[x]".
     */
    private void throwIfActionFailed(Set<String> failedExplorers, String action) {
        if (!failedExplorers.isEmpty()) {
            throw new IllegalStateException(action + " failed on explorers, explorers ids=" + failedExplorers);
        }
    }

    /**
     * Runnable to get the services of a remote device found through a connection
     * and notify DiscoveryManager2 about the device and its services.
     */
    private class ExchangeDeviceServicesRunnable implements Runnable {

        private final Explorer explorer;
        /**
         * This is the services hash received with the connection. It may be null, in which case a
         * full exchange is needed.
         */
        private final String servicesHash;
        private final Device remoteDevice;
        private final String channel;

        private ExchangeDeviceServicesRunnable(Device remoteDevice, Explorer explorer,
                String servicesHash, String channel) {
            this.explorer = explorer;
            this.remoteDevice = remoteDevice;
            this.servicesHash = servicesHash;
            this.channel = channel;
        }

        @Override
        public void run() {
            if (!servicesExchangeInProgress.add(remoteDevice.getUuid())) {
                Log.info(TAG, "Services already being exchanged for :" + remoteDevice.getUuid());
                return;
            }
            DeviceServices deviceServices = null;
            try {
                // Check if the local services hash matches with the received hash.
                // If it matches, then no need to reconnect to the device to get
                // its services as the device and its services are already known.
                deviceServices = DiscoveryUtil.servicesFoundWithHash(remoteDevice, servicesHash,
                        discoveryStore, DiscoveryManager.this, explorer, false);

                // If the received services hash was null or it didn't match, then connect to device
                // to get its device and services information.
                if (deviceServices == null) {
                    // The exchange connects over the same channel the device arrived on, using the
                    // explorer chosen in deviceFoundFromConnection.
                    deviceServices = DiscoveryUtil.exchangeDeviceServices(remoteDevice,
                            DiscoveryManager.this, channel, explorer,
                            discoveryStore);
                }

                // If the device services information is available then notify DiscoveryManager2
                // about it.
                if (deviceServices != null) {
                    // If no IncomingConnectionExplorer serves this channel, connExplorer is null
                    // and is still passed on.
                    IncomingConnectionExplorer connExplorer = getIncomingConnectionExplorer(channel);
                    getDiscoveryManager2().devicesFound(connExplorer, deviceServices);
                }
            } finally {
                // The uuid is removed even when the lookup or the exchange throws, so a later
                // connection from the same device can try again.
                servicesExchangeInProgress.remove(remoteDevice.getUuid());
            }
        }
    }
}

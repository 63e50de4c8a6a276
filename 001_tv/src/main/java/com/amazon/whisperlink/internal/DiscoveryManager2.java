package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a merged view of the devices, routes and services reported by the
 * explorers and forwards every change to the EndpointDiscoveryService.
 */
public class DiscoveryManager2 {
    private static final String TAG = "DiscoveryManager2";
    private static final boolean DM_DEBUG = false;

    private final EndpointDiscoveryService endpointDiscoveryService;
    private final Store store = new Store();
    private List<String> disabledTransportIds = new ArrayList<>();
    private final Object networkLock = new Object();
    private String accountHint = null;

    public DiscoveryManager2(EndpointDiscoveryService endpointDiscoveryService) {
        this.endpointDiscoveryService = endpointDiscoveryService;
    }

    /**
     * Remove the routes of all disabled transports from the store and report
     * the changes. Callers must hold networkLock.
     */
    private void disableTransports() {
        if (!disabledTransportIds.isEmpty()) {
            List<MergeResult> results = store.removeRoutes(disabledTransportIds);
            if (!results.isEmpty()) {
                endpointDiscoveryService.onDiscoveryMerged(results);
            }
        }
    }

    protected Object getNetworkLock() {
        return networkLock;
    }

    public void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot) {
        Log.debug(TAG, "onNetworkEvent: " + networkStateSnapshot);
        synchronized (networkLock) {
            disabledTransportIds.clear();
            // With no connection at all, both inet and cloud are disabled. With only mobile
            // connected, only inet is disabled and cloud stays usable. The list is rebuilt from
            // scratch on every event, so a transport disabled earlier is re-enabled once it is no
            // longer listed.
            if (!networkStateSnapshot.isWifiOrEthernetOrMobileConnected()) {
                disabledTransportIds.add("inet");
                disabledTransportIds.add("cloud");
            } else if (!networkStateSnapshot.isWifiOrEthernetConnected()) {
                disabledTransportIds.add("inet");
            }
            // The purge runs under networkLock together with the list update, so an explorer
            // report cannot slip in between and re-add a route for a transport that has just been
            // disabled.
            disableTransports();
        }
    }

    public void stop() {
        Log.info(TAG, "stop");
        synchronized (networkLock) {
            // Stopping treats every transport as disabled. Routes for inet and cloud are removed
            // from the store, and later reports on those transports are dropped until start()
            // clears the list.
            disabledTransportIds.clear();
            disabledTransportIds.add("inet");
            disabledTransportIds.add("cloud");
            disableTransports();
        }
    }

    public void start() {
        // The account hint is recorded here so reAnnounceDiscoveryRecords() can tell whether it
        // has changed since start.
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        endpointDiscoveryService.setLocalDevice(localDevice);
        accountHint = localDevice.getAccountHint();
        synchronized (networkLock) {
            // Starting re-enables every transport. Routes removed while stopped come back only
            // when explorers report them again.
            disabledTransportIds.clear();
        }
    }

    /**
     * When the local account hint has changed, clear the tcomm explorer's cache
     * and purge the account specific data from the store.
     */
    public void reAnnounceDiscoveryRecords() {
        String oldAccountHint = accountHint;
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        accountHint = localDevice.getAccountHint();
        // Nothing is cleared or reported unless the account hint actually differs from the last
        // recorded one.
        if (!StringUtil.sameString(oldAccountHint, accountHint)) {
            Explorer tcommExplorer = null;
            for (Explorer explorer : PlatformCoreManager.getPlatformManager().getExplorers()) {
                if ("tcomm".equals(explorer.getExplorerIdentifier())) {
                    tcommExplorer = explorer;
                    break;
                }
            }
            // The tcomm explorer's cache is cleared before the store is purged. If no explorer has
            // the identifier "tcomm", only the store is purged.
            if (tcommExplorer != null) {
                tcommExplorer.clearCacheForDiscoveryManager2();
            }
            synchronized (networkLock) {
                // The new local device is handed over before the purge results, and under the same
                // lock as them.
                endpointDiscoveryService.setLocalDevice(localDevice);
                // purgeAccount() reports every stored device, so listeners get one result per
                // record even when a record had no cloud route.
                List<MergeResult> results = store.purgeAccount();
                if (!results.isEmpty()) {
                    endpointDiscoveryService.onDiscoveryMerged(results);
                }
            }
        }
    }

    public void devicesFound(Explorer explorer, DeviceServices deviceServices) {
        // Wraps a single report in a list so the same locking and transport filter apply as for a
        // batch.
        List<DeviceServices> deviceServicesList = new ArrayList<>();
        deviceServicesList.add(deviceServices);
        devicesFound(explorer, deviceServicesList);
    }

    public void devicesFound(Explorer explorer, List<DeviceServices> deviceServicesList) {
        synchronized (networkLock) {
            // Reports from an explorer whose transport is currently disabled are dropped entirely,
            // without touching the store.
            if (disabledTransportIds.contains(explorer.getTransportIdentifier())) {
                return;
            }
            List<MergeResult> results = store.merge(explorer, deviceServicesList);
            // Listeners are called only when at least one device produced a change. An empty or
            // unchanged batch triggers no callback.
            if (!results.isEmpty()) {
                endpointDiscoveryService.onDiscoveryMerged(results);
            }
        }
    }

    public void devicesLost(Explorer explorer, DeviceServices deviceServices) {
        List<DeviceServices> deviceServicesList = new ArrayList<>();
        deviceServicesList.add(deviceServices);
        devicesLost(explorer, deviceServicesList);
    }

    public void devicesLost(Explorer explorer, List<DeviceServices> deviceServicesList) {
        synchronized (networkLock) {
            // Loss reports on a disabled transport are ignored; its routes were already removed
            // when it was disabled.
            if (disabledTransportIds.contains(explorer.getTransportIdentifier())) {
                return;
            }
            List<MergeResult> results = store.removeRoutes(explorer, deviceServicesList);
            if (!results.isEmpty()) {
                endpointDiscoveryService.onDiscoveryMerged(results);
            }
        }
    }

    /**
     * Unlike devicesLost, this path is not filtered by transport and drops the whole device record
     * with all its routes and services.
     */
    public void uuidLost(String uuid) {
        synchronized (networkLock) {
            MergeResult result = store.removeUuid(uuid);
            // A null result means the uuid was not stored, and no callback is made.
            if (result != null) {
                List<MergeResult> results = new ArrayList<>();
                results.add(result);
                endpointDiscoveryService.onDiscoveryMerged(results);
            }
        }
    }

    public Device getDevice(String uuid) {
        // This call does not take networkLock; the store guards the read with its own readLock.
        return store.getDevice(uuid);
    }

    /**
     * Each returned DeviceServices holds only the one service matching sid, together with a copy
     * of the device.
     */
    List<DeviceServices> getDeviceServices(String sid) {
        List<DeviceServices> deviceServices;
        synchronized (networkLock) {
            // Runs under networkLock so the answer is consistent with the last network event and
            // its purge.
            deviceServices = store.getDeviceServices(sid);
        }
        return deviceServices;
    }

    /**
     * A data store which contains device and service records. These records are
     * delivered by explorers of some type; the device descriptors have one or
     * more routes to the same device and the services are a list of those
     * provided at the moment.
     * <p>
     * The descriptors & services are merged so the overall device record
     * represents the latest routes to a device, with the latest device
     * information, and is associated with the latest set of services (per
     * route). So even if there are many descriptors for the same device record
     * (the case when multiple addresses associated with the same device), they
     * are merged into a single device record.
     * <p>
     * This code is thread safe. The general synchronization order is updateLock
     * and then readLock.
     */
    private static class Store {
        /**
         * A private class which is used to store records in the Store. A record
         * consists of a device and a collection of services.
         */
        private static class Record {
            private Device device;
            private Map<String, Description> services;

            /**
             * Constructor.
             * 
             * @param device
             * @param services
             */
            public Record(Device device, Map<String, Description> services) {
                this.device = device;
                this.services = services;
            }

            /**
             * Get the device for the record.
             * 
             * @return the device
             */
            public Device getDevice() {
                return device;
            }

            /**
             * Get the services for the record.
             * 
             * @return the services
             */
            public Map<String, Description> getServices() {
                return services;
            }
        }

        /**
         * The records map. The key is the device UUID.
         */
       private Map<String, Record> records = new HashMap<>();

        /**
         * The read lock. The purpose of the read lock is to prevent stored
         * objects from being changed during reads.
         */
       private final Object readLock = new Object();

        /**
         * The update lock. The purpose of the update lock is to insure that
         * updates are done in order, one at a time.
         */
        private final Object updateLock = new Object();

        /**
         * Given a Record, create a DeviceServices representing the record.
         * Callers must hold updateLock (but not necessarily readLock).
         */
        
        private DeviceServices createDeviceServices(Record record) {
            DeviceServices deviceServices = new DeviceServices();
            // The device is deep-copied so a result handed to listeners is not affected by later
            // merges into the stored record. The service Description objects are shared, not
            // copied.
            deviceServices.setDevice(record.getDevice().deepCopy());

            // Iterates the map values, so the order of services in the result follows the HashMap
            // and is not stable.
            for (Description description : record.getServices().values()) {
                deviceServices.addToServices(description);
            }

            return deviceServices;
        }

        /**
         * Debugging only.
         * 
         * @param tag
         */
        private void logDB(String tag) {
            // Debug dump of every record with its device and service ids. The updateLock keeps
            // records from being replaced during the dump.
            synchronized (updateLock) {
                Log.debug(TAG, "logDB ===== " + tag + " Start =====");
                for (Record record : records.values()) {
                    StringBuffer sb = new StringBuffer("logDB ");
                    sb.append(record.getDevice().toString()).append(", ");
                    for (String sid : record.getServices().keySet()) {
                        sb.append(sid).append(", ");
                    }
                    Log.debug(TAG, sb.toString());
                }
                Log.debug(TAG, "logDB ===== " + tag + " End =====");
            }
        }

        /**
         * Update the store with the supplied Device & services. If either is
         * different than what have already received, then the internal state is
         * merged and a MergeResult is returned which accurately describes the
         * changes.
         * 
         * @param device
         *            the Device
         * @param services
         *            the Services
         * @return a MergeResult, or null if nothing was merged
         */
        public MergeResult merge(Explorer explorer, Device device,
                List<Description> services) {
            MergeResult result = new MergeResult();

            // convert the services to a map.  This is used to identify lost and
            // added services and to detect changes in the service layer metadata
            Map<String, Description> newServices = Util.convert(services,
                    WhisperLinkUtil.getHintedAuthLevel(device));

            // create a new device which will contain the merged results
            Device newDevice = new Device();

            synchronized(updateLock) {
                // Records are keyed by device UUID, so reports for the same device from different
                // explorers or addresses merge into one record.
                Record oldRecord = records.get(device.getUuid());
                if (oldRecord == null) {
                    // completely new device & services, no old descriptor
                    Util.diffServices(null, newServices, result);
                    result.deviceChanged = true;

                    // Only the reporting explorer's route is taken. Any other routes in the report
                    // are ignored for a new device.
                    Util.copyDeviceInfo(device, newDevice);
                    result.addChangedRoute(explorer.getTransportIdentifier());

                    // Precondition: the reported device must carry a route under this explorer's
                    // transport id, otherwise get() returns null and deepCopy() fails.
                    Route route = device.getRoutes().get(explorer.getTransportIdentifier()).deepCopy();
                    // For inet the stored route loses its uri and hardware address before it is
                    // kept.
                    Util.stripInetRoute(route, explorer.getTransportIdentifier());
                    newDevice.putToRoutes(explorer.getTransportIdentifier(), route);
                } else {
                    // Services are compared per sid against the old record. The new map replaces
                    // the old one entirely, so a sid missing from this report counts as lost even
                    // if another route still offers it.
                    Util.diffServices(oldRecord.getServices(), newServices, result);

                    // The account hint follows the new report whenever it differs, including when
                    // the new report has none. That can leave newDevice without a hint for the
                    // cloud check below.
                    result.deviceChanged = Util.mergeDeviceInfo(oldRecord.getDevice(), device, newDevice);

                    // Copy all routes, as is, from the old record except for cloud: an account hint must be
                    // set to reach the cloud, otherwise we won't advertise it
                    for(Map.Entry<String, Route> entry : oldRecord.getDevice().getRoutes().entrySet()) {
                        // Once the merged device has no account hint, an existing cloud route is
                        // left out of the new record and reported as a changed route, so listeners
                        // see the cloud route go away.
                        if (newDevice.getAccountHint() == null && entry.getKey().equals("cloud")) {
                            result.addChangedRoute("cloud");
                        } else {
                            // Route objects are carried over by reference, not copied, so the new
                            // record shares them with the old one.
                            newDevice.putToRoutes(entry.getKey(), entry.getValue());
                        }
                    }
                    
                    // Adds this explorer's route if it is new, or merges address and port fields
                    // into the existing route. The route is reported as changed only when
                    // something differs.
                    if (Util.mergeRoutes(newDevice, device, explorer.getTransportIdentifier())) {
                        result.addChangedRoute(explorer.getTransportIdentifier());
                    }
                }

                // A report that changes nothing leaves the stored record untouched and yields
                // null, which the batch merge skips.
                if (result.hasChanges()) {
                    Record newRecord = new Record(newDevice, newServices);
                    // The outgoing snapshot is built from the new record before it is published.
                    result.deviceServices = createDeviceServices(newRecord);

                    // Only the map write needs readLock. getDevice() synchronizes on readLock
                    // alone, so it sees either the old or the new record, never a partly updated
                    // one.
                    synchronized (readLock) {
                        records.put(newDevice.getUuid(), newRecord);
                    }
                    
                    Log.info(TAG, "merge() " + explorer.getExplorerIdentifier() + " " + result.toString());
                } else {
                    Log.info(TAG, "merge() " + explorer.getExplorerIdentifier() + " noChanges uuid=" + device.getUuid());
                    result = null;
                }
            }

            return result;
        }

        /**
         * Merge a list of DeviceServices. It decides whether or not each
         * DeviceServices represents a new device and/or services or represents
         * a merge of existing devices and/or services. It returns a MergeResult
         * for each DeviceServices which represents a change; it does not return
         * an entry for each DeviceServices which has no new information.
         * 
         * @param deviceServices the list of DeviceServices to merge
         * @return a MergeResult for each entry which caused a change
         */
        public List<MergeResult> merge(Explorer explorer, List<DeviceServices> deviceServices) {
            List<MergeResult> result = new ArrayList<>();
            // Holding updateLock across the loop keeps a batch atomic with respect to other
            // updates. The nested merge() calls re-enter the same monitor.
            synchronized(updateLock) {
                for (DeviceServices e : deviceServices) {
                    MergeResult mergeResult = merge(explorer, e.getDevice(), e.getServices());
                    if (mergeResult != null) {
                        result.add(mergeResult);
                    }
                }
            }
            return result;
        }

        /**
         * Remove all routes associated with the given transport IDs. There may
         * be zero or more MergeResults returned, one for each device which was
         * changed.
         * <p>
         * This method is used to remove routes for disabled transports. Since a
         * device may have more than one route, it is necessary to remove all
         * the routes.
         * 
         * @param transportIds the transport ID collection
         * @return a MergeResult list with the result of removing the routes
         */
        public List<MergeResult> removeRoutes(List<String> transportIds) {
            List<MergeResult> result = new ArrayList<>();

            synchronized(updateLock) {
                synchronized(readLock) {
                    for (Record record : records.values()) {
                        // Each record gets its own result. One is emitted only if at least one of
                        // the listed transports was actually removed from it.
                        MergeResult mergeResult = new MergeResult();
                        for (String transportId : transportIds) {
                            // remove the route; it returns non-null if it was in there
                            if (record.getDevice().getRoutes().remove(transportId) != null) {
                                mergeResult.addChangedRoute(transportId);
                            }
                        }
                        if (mergeResult.routesChanged != null) {
                            mergeResult.deviceServices = createDeviceServices(record);
                            result.add(mergeResult);
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Remove a route. Returns a MergeResult if a device was found AND the
         * route was removed; it returns null if the device was not found or the
         * device was found but its route did not equal the route in the
         * parameter.
         * 
         * @param uuid
         *            the UUID of the device
         * @param explorer
         *            the explorer which discovered the route
         * @param route
         *            the Route
         * @return a MergeResult, or null if no route was removed
         */
        public MergeResult removeRoute(String uuid, Explorer explorer,
                Route route) {
            MergeResult result = new MergeResult();
            Record record;

            synchronized(updateLock) {
                synchronized(readLock) {
                    record = records.get(uuid);

                    if (record != null) {
                        // The route is removed first and put back unless it equals the reported
                        // route. A loss report for a route that has already been replaced by a
                        // newer one is therefore ignored.
                        Route oldRoute = record.getDevice().getRoutes().remove(explorer.getTransportIdentifier());
                        if (oldRoute != null) {
                            // only delete it if it matches; it could have been
                            // already replaced
                            if (oldRoute.equals(route)) {
                                // A matching removal is reported as a route change only. The
                                // device record and its services stay in the store.
                                result.addChangedRoute(explorer.getTransportIdentifier());
                            } else {
                                record.getDevice().getRoutes().put(explorer.getTransportIdentifier(), oldRoute);
                            }
                        }
                    }
                }
            }

            // A non-null routesChanged implies the record was found, so record is non-null here.
            // The snapshot is built after both locks are released.
            if (result.routesChanged != null) {
                
                result.deviceServices = createDeviceServices(record);
                Log.info(TAG, "removeRoute() " + explorer.getExplorerIdentifier() + " " + result.toString());
            } else {
                Log.info(TAG, "removeRoute() " + explorer.getExplorerIdentifier() + " noChanges uuid=" + uuid);
                result = null;
            }

            return result;

        }

        public List<MergeResult> removeRoutes(Explorer explorer, List<DeviceServices> deviceServices) {
            List<MergeResult> result = new ArrayList<>();

            synchronized (updateLock) {
                for (DeviceServices e : deviceServices) {

                    // Each lost device is matched by its UUID and by the route it carried for this
                    // explorer's transport. If it carried no such route, the route passed is null
                    // and the stored route is never equal to it, so nothing is removed.
                    MergeResult mergeResult = removeRoute(e.getDevice().getUuid(), explorer, e.getDevice().getRoutes().get(explorer.getTransportIdentifier()));
                    if (mergeResult != null) {
                        result.add(mergeResult);
                    }
                }
            }

            return result;
        }

        /**
         * Remove the device identified by the UUID. Returns null if a device
         * was not found; returns a MergeResult if a device was removed.
         * 
         * @param uuid the Uuid
         * @return a MergeResult, or null if a device was not found
         */
        
        public MergeResult removeUuid(String uuid) {
            MergeResult result = null;
            synchronized(updateLock) {
                // The record is taken out under readLock as well, so getDevice() sees this
                // removal ordered with its read.
                Record removedRecord;
                synchronized (readLock) {
                    removedRecord = records.remove(uuid);
                }
                if (removedRecord != null) {
                    result = new MergeResult();

                    // grab the DeviceWithServices in this state and copy into
                    // what will be returned
                    result.deviceServices = new DeviceServices();
                    result.deviceServices.setDevice(removedRecord.getDevice().deepCopy());
                    // All of the removed record's services are reported as lost. The map is handed
                    // over as is, not copied.
                    result.servicesLost = removedRecord.getServices();
                }
            }
            
            if (result != null) {
                // A removal always counts as a device change, even if the record had no routes.
                result.deviceChanged = true;

                // the removed device is reported without services; they are
                // listed as lost
                result.deviceServices.setServices(new ArrayList<Description>());
                Log.info(TAG, "removeUuid() " + result.toString());
            }

            return result;
        }

        /**
         * Clear the state.
         * 
         * @return A list of MergeResults, one for each removed device and its
         *         services
         */
        public List<MergeResult> clear() {
            List<MergeResult> result = new ArrayList<>();

            Map<String, Record> oldMap = null;
            synchronized(updateLock) {
                Log.info(TAG, "Clearing the discovery database.");

                synchronized(readLock) {
                    // The whole map is swapped under both locks, so readers see either the full
                    // old store or an empty one. The results are then built from the old map
                    // without any lock held.
                    oldMap = records;
                    records = new HashMap<>();
                }
            }

            // set MergeResults all all removed devices and services
            for (Record oldPair : oldMap.values()) {
                MergeResult mergeResult = new MergeResult();
                // Every route the device had is listed as changed before the routes are cleared.
                // The routes are cleared on the old stored objects, which are no longer reachable
                // from the store.
                for (String transportId : oldPair.getDevice().getRoutes().keySet()) {
                    mergeResult.addChangedRoute(transportId);
                }

                // report the device without routes or services
                oldPair.getDevice().getRoutes().clear();
                mergeResult.deviceServices = new DeviceServices(oldPair.getDevice(), Collections.<Description> emptyList());

                mergeResult.deviceChanged = true;

                // all the services of the record are lost
                mergeResult.servicesLost = oldPair.getServices();

                // add all the merge results
                result.add(mergeResult);
            }

            return result;
        }

        /**
         * Get all the device services which support the given service instance
         * ID.
         * 
         * @param sid sid the service instance ID
         * @return a List<DeviceServices>
         */
        public List<DeviceServices> getDeviceServices(String sid) {
            List<DeviceServices> result = new ArrayList<>();

            // Only updateLock is taken, which is enough to keep records from being replaced during
            // the scan, since every write also holds updateLock.
            synchronized(updateLock) {
                for (Record record : records.values()) {
                    if (record.getServices().containsKey(sid)) {
                        ArrayList<Description> services = new ArrayList<>(1);
                        services.add(record.getServices().get(sid));
                        result.add(new DeviceServices(record.getDevice().deepCopy(), services));
                    }
                }
            }

            return result;
        }

        /**
         * Get a single device. Returns null if not found.
         * 
         * @param uuid the device's UUID
         * @return a Device, or null if not found
         */
        public Device getDevice(String uuid) {
            synchronized (readLock) {
                Record record = records.get(uuid);
                if (record != null) {
                    // A deep copy is returned so callers cannot change the stored device.
                    return record.getDevice().deepCopy();
                }
            }

            return null;
        }

        /**
         * Clean the store of items received via the cloud transport. This
         * method clears all device cloud route entries and removes all private
         * account info (e.g. serial numbers). Every record is reported as
         * changed.
         */
        public List<MergeResult> purgeAccount() {
            String transportId = "cloud";
            List<MergeResult> result;
            synchronized(updateLock) {
                synchronized(readLock) {
                    // Every record is reported as changed, whether or not it had a cloud route or
                    // private data, so listeners refresh every device after an account change.
                    result = new ArrayList<MergeResult>(records.size());

                    for (Record record : records.values()) {
                        // create an empty result instance configured so it will
                        // be modified by later steps
                        MergeResult mr = new MergeResult();
                        mr.deviceChanged = true;

                        // remove the route (if any, it usually will be there)
                        if (record.getDevice().getRoutes().remove(transportId) != null) {
                            mr.addChangedRoute(transportId);
                        }

                        // This strips the tcommDeviceSerial capability from the stored device in
                        // place.
                        Util.removeAccountPrivateData(record.getDevice());

                        // The snapshot is taken after both removals, so it shows the device
                        // without the cloud route or the serial.
                        mr.deviceServices = createDeviceServices(record);

                        // record the merge result (hasChanges is irrelevant)
                        result.add(mr);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Contains information about changed routes and the available services.
     * Its servicesFound/Lost/Changed fields are non-null only if there are
     * services found, lost and/or changed, respectively.
     */
    static class MergeResult {
        private boolean deviceChanged;
        private List<String> routesChanged = null;
        private DeviceServices deviceServices;
        private Map<String, Description> servicesFound = null;
        private Map<String, Description> servicesLost = null;
        private Map<String, Description> servicesChanged = null;

        /**
         * Add a changed route. This is just a convenience method.
         * 
         * @param transportId the transportId of the changed route
         */
        private void addChangedRoute(String transportId) {
            // The list is created lazily. A null list means no route changed, which removeRoutes
            // and removeRoute test for directly.
            if (routesChanged == null) {
                routesChanged = new ArrayList<>();
            }
            routesChanged.add(transportId);
        }

        /**
         * Returns true if the DeviceWithServices has been changed.
         * 
         * @return true if the DeviceWithServices has been changed
         */
        boolean isDeviceChanged() {
            return deviceChanged;
        }

        /**
         * Returns a list of transport IDs for changed routes. Note that changed
         * routes include both added & changed routes.
         * 
         * @return the list of changed routes
         */
        List<String> getRoutesChanged() {
            // An empty list is returned instead of null, so callers can iterate without checking.
            if (routesChanged == null) {
                return Collections.<String> emptyList();
            }
            return routesChanged;
        }

        DeviceServices getDeviceServices() {
            return deviceServices;
        }

        /**
         * Get all the found services.
         * 
         * @return a list of services
         */
        Map<String, Description> getServicesFound() {
            if (servicesFound == null) {
                return Collections.<String, Description> emptyMap();
            }

            return servicesFound;
        }

        /**
         * Get all the lost services.
         * 
         * @return a list of services
         */
        Map<String, Description> getServicesLost() {
            if (servicesLost == null) {
                return Collections.<String, Description> emptyMap();
            }

            return servicesLost;
        }
        
        /**
         * Get all the changed services.
         */
        Map<String, Description> getServicesChanged() {
            if (servicesChanged == null) {
                return Collections.<String, Description> emptyMap();
            }

            return servicesChanged;
        }

        /**
         * Returns true if there are any changed that should result in an update
         * to any listeners (i.e. explorer event listener and discovery agents).
         */
        boolean hasChanges() {
            // deviceChanged alone counts as a change, even with identical services and routes.
            return (servicesFound != null
                || servicesLost != null
                || deviceChanged
                || routesChanged != null
                || servicesChanged != null);
        }

        /**
         * Device string representation.
         * 
         * @return a representation of a merge result
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer("MergeResult");

            // deviceServices must be set before this is called; every path that logs a result sets
            // it first.
            sb.append(" uuid=").append(deviceServices.getDevice().getUuid());
            sb.append(" acct=").append(deviceServices.getDevice().getAccountHint());
            sb.append(" deviceChanged=").append(deviceChanged);
            sb.append(" routesChanged=").append(getRoutesChanged());
            sb.append(" svcFound=").append(getServicesFound().keySet());
            sb.append(" svcLost=").append(getServicesLost().keySet());
            sb.append(" svcs=[");
            // When the found count equals the total count, the service ids are not repeated. For
            // example, a new device with 3 services prints "<same_as_found>" instead of 3 ids.
            if (getServicesFound().size() == deviceServices.getServices().size()) {
                sb.append("<same_as_found>]");
            } else {
                for (Description s : deviceServices.getServices()) {
                    sb.append(s.getSid()).append(" ");
                }
                sb.append("]");
            }
            sb.append(" svcChanged=").append(getServicesChanged().keySet());

            return sb.toString();
        }
    }

    /**
     * A collection of static utility methods for use by the store class.
     */
    private static class Util {

        /**
         * Creating a merged DeviceInfo, merging the old records with the new
         * record. Generally, any new field which is non-empty and different
         * will win. The account hint is always taken from the new device when
         * it differs.
         * <p>
         * Any changes in results in a true return value. It relies on the
         * expectation that the old record's extended info is not null.
         * 
         * @param d1
         *            the old record, not null
         * @param d2
         *            the new record, not null
         * @param mergeDevice
         *            the descriptor which is modified to contain the merge
         * @return true if the merge device info is different than the old
         *         device info; false if it has not changed
         */
        public static boolean mergeDeviceInfo(Device d1, Device d2,
                Device mergeDevice) {

            // put the devices in an array so there concise code here
            Device[] devices = {d1, d2};

            // false unless we changed something
            boolean changed = false;

            // Always copy the uuid
            mergeDevice.setUuid(d2.getUuid());

            // The strategy for a comparison and/or change is to get the new
            // value from the smaller array and use that.
            
            // friendlyName if non-empty
            int index = shouldMerge(d1.getFriendlyName(), d2.getFriendlyName()) ? 1 : 0;
            // Example: old name "Kitchen" and new name "" keeps "Kitchen" with no change; new name
            // "Den" takes "Den" and counts as a change.
            mergeDevice.setFriendlyName(devices[index].getFriendlyName());
            changed |= index != 0;

            // accountHint whenever it differs
            index = (!StringUtil.sameString(d1.getAccountHint(), d2.getAccountHint())) ? 1 : 0;
            mergeDevice.setAccountHint(devices[index].getAccountHint());
            changed |= index != 0;

            // familyHint if non-empty

            index = shouldMerge(d1.getFamilyHint(), d2.getFamilyHint()) ? 1 : 0;
            mergeDevice.setFamilyHint(devices[index].getFamilyHint());
            changed |= index != 0;

            // cdsID if non-empty
            index = shouldMerge(d1.getCdsId(), d2.getCdsId()) ? 1 : 0;
            mergeDevice.setCdsId(devices[index].getCdsId());
            changed |= index != 0;

            // deviceType if non-empty
            index = shouldMerge(d1.getDeviceType(), d2.getDeviceType()) ? 1 : 0;
            mergeDevice.setDeviceType(devices[index].getDeviceType());
            changed |= index != 0;

            // extProtocolVersion if non-zero
            index = shouldMerge(d1.getExtProtocolVersion(), d2.getExtProtocolVersion()) ? 1 : 0;
            // Example: old version 3 and new version 0 keeps 3; new version 4 takes 4 and counts
            // as a change.
            mergeDevice.setExtProtocolVersion(devices[index].getExtProtocolVersion());
            changed |= index != 0;

            // exInfo - we started with d1 and merge in data from d2
            mergeDevice.setExInfo(d1.getExInfo().deepCopy());

            changed |= mergeDeviceExtendedInfo(mergeDevice, d2);

            return changed;
        }

        /**
         * Copy the device information, not the routes, from d1 to d2. This also
         * includes the shallow copy fields and deep copy of extended info.
         * 
         * @param d1
         *            the original descriptor
         * @param d2
         *            the new descriptor being copied to from d1
         */
        public static void copyDeviceInfo(Device d1, Device d2) {
            // Fields are copied by reference except the extended info, which is deep-copied.
            d2.setUuid(d1.getUuid());
            d2.setFriendlyName(d1.getFriendlyName());
            d2.setAccountHint(d1.getAccountHint());
            d2.setFamilyHint(d1.getFamilyHint());
            d2.setCdsId(d1.getCdsId());
            d2.setDeviceType(d1.getDeviceType());
            d2.setExtProtocolVersion(d1.getExtProtocolVersion());

            // exInfo
            if (d1.getExInfo() != null) {
                d2.setExInfo(d1.getExInfo().deepCopy());
            } else {
                // it has not been set in d1 so we'll start with a fresh one
                d2.setExInfo(new ExtendedInfo());
            }
        }

        /**
         * Merge an old Device with a new Device with regards to routes. The
         * precondition is that there are at least 1 route/ A status code is
         * returned, true for if something changed and false if no change. The
         * valid combinations are:
         * <ul>
         * <li>new transport; a new route is added, true is returned
         * <li>existing transport; update the route and return true if
         * different; otherwise return false
         * </ul>
         * 
         * @param oldDevice
         *            the old descriptor, not null
         * @param newDevice
         *            the new device, not null
         * @param transportId
         *            the transportId for the route being merged
         * @return true if there is some change resulting in an updated merged
         *         descriptor; returns false no change was made so there the
         *         merged descriptor need not be changed.
         */
        public static boolean mergeRoutes(Device oldDevice, Device newDevice, String transportId) {
            boolean changed = false;

            // See if there's an existing route; if not, add a copy of the new
            // route, otherwise merge the new route into the existing one
            if (oldDevice.getRoutes() == null || !oldDevice.getRoutes().containsKey(transportId)) {
                Route route = newDevice.routes.get(transportId).deepCopy();
                // A first-seen inet route loses its uri and hardware address, the same as in the
                // new-device branch of merge().
                stripInetRoute(route, transportId);
                oldDevice.putToRoutes(transportId, route);
                changed = true;
            } else {
                // compare the old and the new
                changed = mergeRoute(oldDevice.routes.get(transportId), newDevice.routes.get(transportId));
            }

            return changed;
        }

        /**
         * Convert a list of Description into a Map whose key is the service ID
         * (sid). The services are filtered by the target device's hinted trust
         * level.
         * 
         * @param services the services to convert to a map
         * @param hintedTrustLevel the device's hinted auth level
         * @return A Map<String, Description> of the services
         */
        public static Map<String, Description> convert(List<Description> services,
            int hintedTrustLevel) {
            Map<String, Description> result = new HashMap<>();

            // If two services share a sid, the later one in the list replaces the earlier one.
            for (Description service : services) {
                if (WhisperLinkUtil.isServiceWithinAccessLevel(service, hintedTrustLevel)) {
                    result.put(service.getSid(), service);
                }
            }

            return result;
        }

        /**
         * Create a MergeResult which describes the differences between two
         * lists of services.
         * 
         * @param oldServices
         *            the old services, can be null
         * @param newServices
         *            the new services, can be null
         * @param result
         *            the MergeResult to update with the diff; must not be null
         */
        public static void diffServices(Map<String,Description> oldServices, Map<String,Description> newServices, MergeResult result) {
            Map<String, Description> lost = new HashMap<>();
            Map<String, Description> found = new HashMap<>();
            Map<String, Description> changed = new HashMap<>();

            // initialize lost & found with all the old/new values
            if (oldServices != null) {
                lost.putAll(oldServices);
            }
            if (newServices != null) {
                found.putAll(newServices);
            }
            // now remove all found values that have the same sid as an old value
            if (oldServices != null) {
                // Sids present on both sides leave the found map here and the lost map below, so
                // each sid ends up found, lost or changed, never in more than one of them.
                for (String sid : oldServices.keySet()) {
                    found.remove(sid);
                }
            }

            // now remove all the lost values that have the same sid as a new
            // value
            if (newServices != null) {
                for (Map.Entry<String,Description> entry : newServices.entrySet()) {
                    String sid = entry.getKey();
                    Description oldService = lost.remove(sid);
                    if (oldService != null) {
                        // both are non-null; check for changes
                        Description newService = entry.getValue();
                        // Only version, security and appData count as a change. Differences in
                        // other Description fields do not make a service appear in changed.
                        if ((newService.getVersion() != oldService.getVersion())
                                || (newService.getSecurity() != oldService.getSecurity())
                                || (!StringUtil.sameString(newService.getAppData(), oldService.getAppData()))) {

                            Log.info(TAG, "service changed; old=" + oldService + " new=" + newService);
                            changed.put(sid, newService);
                        }
                    }
                }
            }

            // save all non-empty maps to the MergeResult
            if (!found.isEmpty()) {
                result.servicesFound = found;
            }
            if (!lost.isEmpty()) {
                result.servicesLost = lost;
            }
            if (!changed.isEmpty()) {
                result.servicesChanged = changed;
            }
        }

        /**
         * Clear the address fields (uri and hardware address) of an inet route.
         * @param route the route to strip the inet route from
         * @param transportId the transportId of the route
         */
        public static void stripInetRoute(Route route, String transportId) {
            if (transportId.equals("inet")) {
                // The route is blanked in place: the uri becomes empty and the hardware address is
                // unset. Other transports are left unchanged.
                route.setUri("");
                route.unsetHardwareAddr();
            }
        }

        /**
         * Method to determine if the newString should overwrite the oldString.
         * If the newString is {@link StringUtil#isEmpty(String)} or if the 2
         * strings are the same, then don't merge. Otherwise, merge.
         */
        private static boolean shouldMerge(String oldString, String newString) {
            // Example: old "A" and new "" gives false; old "A" and new "A" gives false; old "A"
            // and new "B" gives true. An empty or missing new value never erases an old one.
            return !StringUtil.isEmpty(newString) && !StringUtil.sameString(oldString, newString);
        }

        /**
         * Method to determine if the newInt should overwrite the oldInt. If the
         * newInt == 0 or if the 2 ints are the same, then don't merge.
         * Otherwise, merge.
         */
        private static boolean shouldMerge(int oldInt, int newInt) {
            // Zero counts as "not provided". Example: old 3 and new 0 gives false, so a zero can
            // never replace a set value.
            return !(newInt == 0 || oldInt == newInt);
        }

        /**
         * Merge the extended info of source into target.
         * 
         * @param target
         *            the device whose extended info is updated
         * @param source
         *            the device whose extended info is merged into target
         * @return true if target has been modified, false if not.
         */
        private static boolean mergeDeviceExtendedInfo(Device target, Device source) {
            if (target.getExInfo() == null) {
                if (source.getExInfo() != null) {
                    // The target takes a deep copy of the source's extended info. This counts as a
                    // change even if the source holds no data.
                    target.setExInfo(source.getExInfo().deepCopy());
                    return true;
                }

                // The target gets an empty extended info so the field merges below have something
                // to write into.
                target.setExInfo(new ExtendedInfo());
            }

            if (source.getExInfo() == null) {
                return false;
            }

            boolean changed = false;

            // we know the target exinfo is non-null
            ExtendedInfo targetExInfo = target.getExInfo();
            ExtendedInfo sourceExInfo = source.getExInfo();

            // Each field follows the shouldMerge rule: the source wins only if its value is
            // non-empty (or non-zero) and different.
            if (shouldMerge(targetExInfo.getDeviceClassMajor(), sourceExInfo.getDeviceClassMajor())) {
                targetExInfo.setDeviceClassMajor(sourceExInfo.getDeviceClassMajor());
                changed = true;
            }
            if (shouldMerge(targetExInfo.getDeviceClassMinor(), sourceExInfo.getDeviceClassMinor())) {
                targetExInfo.setDeviceClassMinor(sourceExInfo.getDeviceClassMinor());
                changed = true;
            }
            if (shouldMerge(targetExInfo.getManufacturer(), sourceExInfo.getManufacturer())) {
                targetExInfo.setManufacturer(sourceExInfo.getManufacturer());
                changed = true;
            }
            if (shouldMerge(targetExInfo.getModel(), sourceExInfo.getModel())) {
                targetExInfo.setModel(sourceExInfo.getModel());
                changed = true;
            }
            if (shouldMerge(targetExInfo.getOSMajor(), sourceExInfo.getOSMajor())) {
                targetExInfo.setOSMajor(sourceExInfo.getOSMajor());
                changed = true;
            }
            if (shouldMerge(targetExInfo.getOSMinor(), sourceExInfo.getOSMinor())) {
                targetExInfo.setOSMinor(sourceExInfo.getOSMinor());
                changed = true;
            }

            // Capability entries are merged key by key and never removed.
            changed |= mergeDeviceCapabilities(targetExInfo, sourceExInfo);

            return changed;
        }

        /**
         * For each key:pair entry contained by the source capabilities, put
         * that entry into the target capabilities. This is to prevent new
         * entries provided by source from being lost. This assumes that once an
         * entry is set, it will not be unset.
         * 
         * @param targetExInfo
         *            the target extended info
         * @param sourceExInfo
         *            the source extended info
         * @return true if the target capabilities has updated field values,
         *         false if not.
         */
        private static boolean mergeDeviceCapabilities(ExtendedInfo targetExInfo, ExtendedInfo sourceExInfo) {
            Map<String, String> sourceEntries = null;

            Dictionary sourceCapabilities = sourceExInfo.getCapabilities();
            if (sourceCapabilities != null) {
                sourceEntries = sourceCapabilities.getEntries();
            }
            // A source with no capability entries changes nothing, so entries cannot be cleared
            // through this path.
            if ((sourceEntries == null) || sourceEntries.isEmpty()) {
                return false;
            }

            Map<String, String> targetEntries = null;
            Dictionary targetCapabilities = targetExInfo.getCapabilities();
            if (targetCapabilities != null) {
                targetEntries = targetCapabilities.getEntries();
            }
            if ((targetEntries == null) || targetEntries.isEmpty()) {
                // When the target has no entries, it adopts the source's Dictionary object itself,
                // not a copy.
                targetExInfo.setCapabilities(sourceCapabilities);
                return true;
            }

            // Here target and source have non-null entries

            // Target capabilities has not been modified
            boolean changed = false;

            for (String sourceEntryKey : sourceEntries.keySet()) {
                String sourceEntryValue = sourceEntries.get(sourceEntryKey);
                String targetEntryValue = targetEntries.get(sourceEntryKey);

                // Determine if the source provides a non-empty value that
                // differs from the target's value.
                boolean targetContainsValueUnsetByTarget = shouldMerge(targetEntryValue, sourceEntryValue);
                if (targetContainsValueUnsetByTarget) {
                    targetCapabilities.putToEntries(sourceEntryKey, sourceEntryValue);
                    changed = true;
                }
            }
            return changed;
        }

        /**
         * Compare two routes and merge the new route into the old route.
         * 
         * @param oldRoute
         *            the first Route
         * @param newRoute
         *            the second Route
         * @return true if oldRoute has been modified, false if not.
         */
        private static boolean mergeRoute(Route oldRoute, Route newRoute) {

            // assume there are no changes so the stuff below only responds to
            // changes from the default status)
            boolean changed = false;

            // merge non-null addresses and differing ports from newRoute into oldRoute
            if (newRoute.ipv4 != null && !newRoute.ipv4.equals(oldRoute.ipv4)) {
                oldRoute.ipv4 = newRoute.ipv4;
                changed = true;
            }
            if (newRoute.ipv6 != null && !newRoute.ipv6.equals(oldRoute.ipv6)) {
                oldRoute.ipv6 = newRoute.ipv6;
                changed = true;
            }

            // Ports always follow the new route, including a value of 0, unlike the address
            // fields.
            if (newRoute.getUnsecurePort() != oldRoute.getUnsecurePort()) {
                oldRoute.setUnsecurePort(newRoute.getUnsecurePort());
                changed = true;
            }
            if (newRoute.getSecurePort() != oldRoute.getSecurePort()) {
                oldRoute.setSecurePort(newRoute.getSecurePort());
                changed = true;
            }

            return changed;
        }

        /**
         * Remove private account fields (the tcommDeviceSerial capability)
         * from the device.
         * 
         * @param target
         *            device the target device from which the tcommDeviceSerial
         *            is removed
         * @return true if the target was changed, false if not
         */
        private static boolean removeAccountPrivateData(Device target) {
            boolean targetChanged = false;

            if (target.getExInfo() != null) {
                Dictionary targetCapabilities = target.getExInfo().getCapabilities();

                if (targetCapabilities != null) {
                    Map<String, String> targetEntries = targetCapabilities.getEntries();

                    if (targetEntries != null) {
                        // These are the capability keys treated as account-private. To purge
                        // another key on account change, add it here.
                        String keys[] = {"tcommDeviceSerial"};
                        for (String key : keys) {
                            // Counts as a change only if the removed value was non-empty. A key
                            // whose value was empty is still removed but not counted.
                            if (!StringUtil.isEmpty(targetEntries.remove(key))) {
                                targetChanged = true;
                            }
                        }
                    }
                }
            }

            return targetChanged;
        }
    }
}

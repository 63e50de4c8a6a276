/*
 * Keeps an in-memory cache of discovered devices and their service descriptions, keyed by device
 * UUID, and links service lists to a persistent hash-to-services store reached through the
 * platform's PersistentDiscoveryFeature. Discovery code feeds it through addOrUpdateDevice,
 * addOrUpdateService and the remove methods, while readers query devices and services filtered by
 * enabled state, service id and access level. All map access goes through synchronized instance
 * methods; the static helpers and the hash lookups touch only their arguments or the persistent
 * store. A task posted at construction trims disabled records and the persistent store every purge
 * interval until cleanUp sets the interval to zero.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PersistentDiscoveryFeature;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DiscoveryStore {
    /**
     * Orders descriptions by service id, so a sorted list, and therefore its snapshot hash, does
     * not depend on the order in which services were reported.
     */
    public static class ServiceComparator implements Comparator<Description> {
        public int compare(Description o1, Description o2) {
            return o1.getSid().compareTo(o2.getSid());
        }
    }

    private static final String TAG = "DiscoveryStore";

    /**
     * Snapshot hashes are cut to at most this many leading characters of the one-way hash.
     */
    private static final int HASH_LENGTH = 10;
    private static final int DEFAULT_HASH_CACHE_SIZE = 2000;
    private static final int DEFAULT_DEVICE_CACHE_SIZE = 300;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which still fits in int arithmetic before it is widened
     * to long.
     */
    private static final long DEFAULT_PURGE_INTERVAL = 12 * 60 * 60 * 1000; // 12 hours
    /**
     * Sentinel from saveHashServicesToDB when there is no platform manager or hash provider to
     * save to.
     */
    private static final long INVALID_ID = -1;

    private static ServiceComparator serviceComparator = new ServiceComparator();
    // Map of Device Uuid -> DeviceServicesRecord
    private final Map<String, DeviceServicesRecord> deviceServicesMap;
    /**
     * Bound passed to the persistent provider's countAndPurge on each purge run.
     */
    private final int maxHashCacheSize;
    /**
     * Record count above which purgeDisabledEntries starts dropping disabled records; it is also
     * the map's initial capacity, not a hard limit.
     */
    private final int maxDeviceCacheSize;
    /**
     * Volatile so the zero written by cleanUp on another thread is seen by the purge task; zero
     * means stop purging.
     */
    private volatile long purgeInterval;

    /**
     * Seeds the map with the local device so the store starts with a self record, then schedules
     * the purge task with the same first delay and repeat period.
     */
    public DiscoveryStore(int maxDeviceCacheSize, int maxHashCacheSize, long purgeIntervalMs) {
        this.maxDeviceCacheSize = maxDeviceCacheSize;
        this.maxHashCacheSize = maxHashCacheSize;
        this.purgeInterval = purgeIntervalMs;
        deviceServicesMap = new HashMap<>(maxDeviceCacheSize);
        // add self
        deviceServicesMap.put(
                WhisperLinkUtil.getLocalDeviceUUID(),
                new DeviceServicesRecord(WhisperLinkUtil.getLocalDevice(true)));

        // The cache size is enforced here by a periodic purge.
        ThreadUtils.postDelayedToWPThread(
                "DiscoveryStore_purge",
                new Runnable() {
                    public void run() {
                        // Checked on every tick; once cleanUp has set the interval to 0, the next
                        // tick throws instead of purging.
                        if (purgeInterval != 0) {
                            purgeDisabledEntries();
                            purgeDatabase();
                        } else {
                            // Cancel scheduled service
                            throw new RuntimeException("cancel");
                        }
                    }

                    // Passes maxHashCacheSize to the persistent provider's countAndPurge; does
                    // nothing when no platform manager or hash provider is available.
                    private void purgeDatabase() {
                        PlatformManager pm = PlatformCoreManager.getPlatformManager();
                        if (pm != null) {
                            PersistentDiscoveryFeature pdf =
                                    pm.getFeature(PersistentDiscoveryFeature.class);
                            HashServicesProvider hsp = pdf.getHashServicesProvider();
                            if (hsp != null) {
                                hsp.countAndPurge(maxHashCacheSize);
                            }
                        }
                    }
                },
                purgeInterval,
                purgeInterval);
    }

    public DiscoveryStore() {
        this(DEFAULT_DEVICE_CACHE_SIZE, DEFAULT_HASH_CACHE_SIZE, DEFAULT_PURGE_INTERVAL);
    }

    /**
     * Keeps only services within the auth level hinted by the receiving device. A null list gives
     * null and an empty list gives a new empty list; the input list is left as it is.
     */
    public static List<Description> getExposedServices(
            List<Description> services, Device receiverDevice) {
        if (services == null) {
            return null;
        }
        List<Description> exposedServices = new ArrayList<>();
        int receivingAuthLevel = WhisperLinkUtil.getHintedAuthLevel(receiverDevice);
        for (Description service : services) {
            if (WhisperLinkUtil.isServiceWithinAccessLevel(service, receivingAuthLevel)) {
                exposedServices.add(service);
            }
        }
        return exposedServices;
    }

    /**
     * Persists the snapshot hash of the services together with the services. senderId is used only
     * in the log line. Empty input or an empty hash stops before any write, and a failed save is
     * only logged. Computing the hash sorts the caller's list in place.
     */
    public static void addToHashServiceMap(String senderId, List<Description> services) {
        if (services == null || services.isEmpty()) {
            Log.warning(TAG, "services is in valid, don't save to database");
            return;
        }

        String hash = getSnapshotHash(services);
        if (StringUtil.isEmpty(hash)) {
            Log.error(TAG, "services are not empty, but snapshot hash is empty");
            return;
        }

        Log.debug(TAG, String.format("Adding hash %s for services from device %s", hash, senderId));
        long hashId = saveHashServicesToDB(hash, services);
        if (hashId == INVALID_ID) {
            Log.error(TAG, "Fail to save hash services pair into database");
        }
    }

    /**
     * Returns the provider's id for the stored pair, or INVALID_ID when no platform manager or
     * hash provider exists, so callers can tell a skipped save from a stored one.
     */
    private static long saveHashServicesToDB(String hash, List<Description> services) {
        PlatformManager pm = PlatformCoreManager.getPlatformManager();
        long ret = INVALID_ID;
        if (pm != null) {
            PersistentDiscoveryFeature pdf = pm.getFeature(PersistentDiscoveryFeature.class);
            HashServicesProvider hsp = pdf.getHashServicesProvider();
            if (hsp != null) {
                ret = hsp.addHashServices(hash, services);
            } else {
                Log.debug(TAG, "hash service provider doesn't exist");
            }
        }
        return ret;
    }

    /**
     * Sorts the list in place by service id, hashes its string form and keeps at most the first
     * HASH_LENGTH characters: a 40-character hash gives its first 10 characters, while an
     * 8-character one is returned whole. Because of the sort, [b, a] and [a, b] give the same
     * hash. A null or empty list returns the hash of the empty string without truncation.
     */
    public static String getSnapshotHash(List<Description> services) {
        if (services == null || services.isEmpty()) {
            return EncryptionUtil.oneWayHash("");
        }
        Collections.sort(services, serviceComparator);
        String hash = EncryptionUtil.oneWayHash(services.toString());
        int rightIndex = hash.length();
        if (rightIndex > HASH_LENGTH) {
            rightIndex = HASH_LENGTH;
        }
        return hash.substring(0, rightIndex);
    }

    /**
     * Same in-place order that getSnapshotHash uses; a null list is logged and ignored.
     */
    public static void sortServices(List<Description> services) {
        if (services == null) {
            Log.error(TAG, "Invalid input null services, can't sort");
            return;
        }
        Collections.sort(services, serviceComparator);
    }

    /**
     * Runs only when the map holds more than maxDeviceCacheSize records, and then removes every
     * disabled record while keeping all enabled ones. With the default 300, 301 records of which
     * 50 are disabled leave 251, but 320 enabled records stay above the limit untouched. Null
     * values are skipped.
     */
    public synchronized void purgeDisabledEntries() {
        if (deviceServicesMap.size() > maxDeviceCacheSize) {
            Iterator<Entry<String, DeviceServicesRecord>> i =
                    deviceServicesMap.entrySet().iterator();
            while (i.hasNext()) {
                DeviceServicesRecord record = i.next().getValue();
                if (record != null) {
                    if (!record.isEnabled()) {
                        // Remove all disabled entries.
                        i.remove();
                    }
                }
            }
        }
    }

    public synchronized void clear() {
        deviceServicesMap.clear();
    }

    /**
     * Keeps only the local device's record by taking it out before clearing and putting it back.
     * If the local record is already gone, as after clear(), a null value is stored under the
     * local UUID; purgeDisabledEntries and getDevice(entry, ...) skip such null values.
     */
    public synchronized void clearExternalDevices() {
        // Get the local device stuff and clear everything else.
        String localDeviceUUID = WhisperLinkUtil.getLocalDeviceUUID();
        DeviceServicesRecord localRecord = deviceServicesMap.remove(localDeviceUUID);
        deviceServicesMap.clear();
        deviceServicesMap.put(localDeviceUUID, localRecord);
    }

    /**
     * Rejects services with an empty id. An unknown device gets a new record holding the service
     * and reports true. For a known device the record's updateService decides the result, and the
     * device argument is not applied to that record.
     */
    public synchronized boolean addOrUpdateService(Description service, Device device) {
        String deviceUuid = device.getUuid();
        if (StringUtil.isEmpty(service.getSid())) {
            Log.warning(TAG, "Empty service id from " + deviceUuid + " is not supported");
            return false;
        }
        boolean result;
        if (deviceServicesMap.containsKey(deviceUuid)) {
            result = deviceServicesMap.get(deviceUuid).updateService(service);
        } else {
            DeviceServicesRecord deviceServices = new DeviceServicesRecord(device, service);
            deviceServicesMap.put(deviceUuid, deviceServices);
            result = true;
        }
        return result;
    }

    /**
     * Creates a record for an unknown UUID, then always lets the record merge the device as seen
     * by this explorer. A newly created record reports true even when updateDevice reports no
     * change, because the two flags are or-ed.
     */
    public synchronized boolean addOrUpdateDevice(Explorer explorer, Device device) {
        String udn = device.getUuid();
        boolean updated = false;
        DeviceServicesRecord deviceServices = deviceServicesMap.get(udn);
        if (deviceServices == null) {
            deviceServices = new DeviceServicesRecord(device);
            deviceServicesMap.put(udn, deviceServices);
            updated = true;
        }
        updated |= deviceServices.updateDevice(explorer, device);
        return updated;
    }

    /**
     * Delegates to the device's record; the record stays in the map even after its services are
     * removed.
     */
    public synchronized boolean removeService(String deviceUdn, String sid) {
        DeviceServicesRecord deviceServices = getDeviceServicesRecord(deviceUdn);
        return deviceServices.removeService(sid);
    }

    /**
     * Only detaches this explorer from the record; the record itself stays in the map until a
     * purge or clear. Unknown UUIDs report false.
     */
    public synchronized boolean removeDevice(Explorer explorer, Device device) {
        boolean updated = false;
        String udn = device.getUuid();
        if (deviceServicesMap.containsKey(udn)) {
            DeviceServicesRecord deviceServices = deviceServicesMap.get(udn);
            updated = deviceServices.removeDevice(explorer);
        }
        return updated;
    }

    public synchronized DeviceServicesRecord getDeviceServicesRecord(String deviceUuid) {
        return deviceServicesMap.get(deviceUuid);
    }

    /**
     * Unknown devices give an immutable empty list rather than null.
     */
    public synchronized List<Description> getServices(String deviceUuid) {
        DeviceServicesRecord deviceServices = getDeviceServicesRecord(deviceUuid);
        if (deviceServices != null) {
            return deviceServices.getServices();
        } else {
            return Collections.emptyList();
        }
    }

    public synchronized Device getEnabledDevice(Entry<String, DeviceServicesRecord> entry) {
        return getDevice(entry, true);
    }

    /**
     * The local UUID always returns the local device, whatever the flag. For other devices the
     * condition reduces to "not filtering, or enabled": a disabled record with onlyEnabledDevice
     * true gives null, and otherwise the record supplies the device.
     */
    public synchronized Device getDevice(String deviceUuid, boolean onlyEnabledDevice) {
        if (StringUtil.isEmpty(deviceUuid)) {
            return null;
        }
        if (deviceUuid.equals(WhisperLinkUtil.getLocalDeviceUUID())) {
            return WhisperLinkUtil.getLocalDevice(true);
        }
        DeviceServicesRecord deviceServices = getDeviceServicesRecord(deviceUuid);
        if (deviceServices == null) {
            return null;
        }

        if ((onlyEnabledDevice && deviceServices.isEnabled()) || !onlyEnabledDevice) {
            return deviceServices.getDevice(onlyEnabledDevice);
        }
        return null;
    }

    /**
     * Lists every record, enabled or not and including the local one, with the device as the
     * record's getDeviceAndAllExplorerRoutes builds it.
     */
    public synchronized List<DeviceServices> getDevicesAndAllExplorerRoutes() {
        List<DeviceServices> devicesAndServices = new ArrayList<>();
        for (DeviceServicesRecord deviceServicesRecord : deviceServicesMap.values()) {
            DeviceServices ds =
                    new DeviceServices(
                            deviceServicesRecord.getDeviceAndAllExplorerRoutes(),
                            deviceServicesRecord.getServices());
            devicesAndServices.add(ds);
        }
        return devicesAndServices;
    }

    /**
     * Asks the record for its disabled device form; empty or unknown UUIDs give null. The local
     * device gets no special case here.
     */
    public synchronized Device getDisabledDevice(String deviceUuid) {
        if (StringUtil.isEmpty(deviceUuid)) {
            return null;
        }
        Device rval = null;
        DeviceServicesRecord deviceServices = getDeviceServicesRecord(deviceUuid);
        if (deviceServices != null) {
            rval = deviceServices.getDisabledDevice();
        }
        return rval;
    }

    /**
     * @param enabledOnly return only enabled devices
     */
    public synchronized Device getDevice(
            Entry<String, DeviceServicesRecord> entry, boolean enabledOnly) {
        // Null entries, empty keys and null records give null. The local UUID returns the local
        // device without checking enabled state; other records follow the same enabled filter as
        // getDevice(String, boolean).
        if (entry == null) {
            return null;
        }
        String udn = entry.getKey();
        DeviceServicesRecord deviceServices = entry.getValue();
        if (StringUtil.isEmpty(udn) || deviceServices == null) {
            return null;
        }
        Device rv = null;
        if (WhisperLinkUtil.getLocalDeviceUUID().equals(udn)) {
            rv = WhisperLinkUtil.getLocalDevice(true);
        } else {
            if ((enabledOnly && deviceServices.isEnabled()) || !enabledOnly) {
                rv = deviceServices.getDevice(enabledOnly);
            }
        }
        return rv;
    }

    /**
     * No null elements anywhere in the list.
     *
     * @param enabledOnly return only enabled devices
     */
    public synchronized List<Device> getDevices(boolean enabledOnly) {
        // Sized to the map so no resize is needed; entries for which getDevice returns null are
        // dropped, which keeps nulls out of the result.
        List<Device> devices = new ArrayList<>(deviceServicesMap.size());
        for (Entry<String, DeviceServicesRecord> entry : deviceServicesMap.entrySet()) {
            final Device rv = getDevice(entry, enabledOnly);
            if (rv != null) {
                devices.add(rv);
            }
        }

        return devices;
    }

    public synchronized List<Device> getDevices(String sid) {
        return getDevices(sid, true);
    }

    public synchronized List<Device> getDevices(String sid, boolean enabledOnly) {
        List<Device> devices = new ArrayList<Device>();
        for (Entry<String, DeviceServicesRecord> entry : deviceServicesMap.entrySet()) {
            // Each record must list the service id; getDevice(DeviceServicesRecord, ...) handles
            // the enabled flag and the local device.
            final Device rv = getDevice(entry.getValue(), entry.getKey(), sid, enabledOnly);
            if (rv != null) {
                devices.add(rv);
            }
        }
        return devices;
    }

    /**
     * @param sid service id to filter by; an empty sid matches every device.
     */
    public synchronized List<Device> getDevicesWithExposedService(String sid, boolean enabledOnly) {
        List<Device> devices = new ArrayList<Device>();
        for (Entry<String, DeviceServicesRecord> entry : deviceServicesMap.entrySet()) {
            DeviceServicesRecord dsr = entry.getValue();
            // Records without a device in the requested enabled state are skipped before the
            // service filter; the local record gets no special handling here.
            Device device = dsr.getDevice(enabledOnly);
            if (device == null) {
                continue;
            }

            // check if sid filter is set or not
            if (!StringUtil.isEmpty(sid)) {
                // a valid sid filter is set
                Description s = dsr.getService(enabledOnly, sid);
                if (s == null) {
                    continue; // service not found
                }

                // see if the sender is authorized to use this service at all.
                int hintedServiceAuthLevel = WhisperLinkUtil.getHintedAuthLevel(device);
                if (!WhisperLinkUtil.isServiceWithinAccessLevel(s, hintedServiceAuthLevel)) {
                    continue;
                }
            }

            devices.add(device);
        }
        return devices;
    }

    public synchronized Device getDevice(
            String deviceUuid, String sid, boolean enabledDevicesOnly) {
        return getDevice(getDeviceServicesRecord(deviceUuid), deviceUuid, sid, enabledDevicesOnly);
    }

    /**
     * @param enabledDevicesOnly return only enabled devices
     */
    public synchronized Device getDevice(
            DeviceServicesRecord dsr, String udn, String sid, boolean enabledDevicesOnly) {
        // The service check takes no enabled flag; only the device lookup uses enabledDevicesOnly.
        // A matching local UUID returns the local device instead of the record's copy.
        if (dsr != null && dsr.hasService(sid)) {
            if (WhisperLinkUtil.isLocalDevice(udn)) {
                return WhisperLinkUtil.getLocalDevice(true);
            } else {
                return dsr.getDevice(enabledDevicesOnly);
            }
        }
        return null;
    }

    /**
     * Returns the service only when the device record as a whole is enabled; unknown devices give
     * null.
     */
    public synchronized Description getEnabledService(String deviceUuid, String sid) {
        DeviceServicesRecord dsr = getDeviceServicesRecord(deviceUuid);
        if (dsr != null && dsr.isEnabled()) {
            return dsr.getService(sid);
        }
        return null;
    }

    /**
     * Relies on the local record that the constructor puts in the map and clearExternalDevices
     * keeps.
     */
    public synchronized List<Description> getPublicServicesOnLocalDevice() {
        return getDeviceServicesRecord(WhisperLinkUtil.getLocalDeviceUUID())
                .getPublicServices(true);
    }

    /**
     * Includes only enabled devices plus the local one, each with its full service list,
     * unfiltered by access level.
     */
    public synchronized List<DeviceServices> getAllDeviceServices() {
        List<DeviceServices> rv = new ArrayList<>();
        // Add all devices regardless of the auth level and trust_level.
        for (Entry<String, DeviceServicesRecord> entry : deviceServicesMap.entrySet()) {
            Device dev = getEnabledDevice(entry);
            if (dev != null) {
                DeviceServicesRecord dsr = entry.getValue();
                DeviceServices ds = new DeviceServices(dev, dsr.getServices());
                rv.add(ds);
            }
        }
        return rv;
    }

    /**
     * Like getAllDeviceServices, but each service list is narrowed to services within the auth
     * level hinted by that device.
     */
    public synchronized List<DeviceServices> getAllExposedDeviceServices() {
        List<DeviceServices> rv = new ArrayList<>();
        for (Entry<String, DeviceServicesRecord> entry : deviceServicesMap.entrySet()) {
            Device dev = getEnabledDevice(entry);
            if (dev != null) {
                List<Description> services = entry.getValue().getServices();
                services = getExposedServices(services, dev);
                DeviceServices ds = new DeviceServices(dev, services);
                rv.add(ds);
            }
        }
        return rv;
    }

    // Implementing get service by Hash
    public List<Description> getServicesByHash(String hash) {
        if (StringUtil.isEmpty(hash)) {
            return Collections.emptyList();
        }

        PlatformManager pm = PlatformCoreManager.getPlatformManager();
        if (pm != null) {
            PersistentDiscoveryFeature pdf = pm.getFeature(PersistentDiscoveryFeature.class);
            HashServicesProvider hsp = pdf.getHashServicesProvider();
            if (hsp != null) {
                List<Description> ret = hsp.getServicesByHash(hash);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * False when no platform manager or provider exists, so a missing store looks the same as an
     * unknown hash.
     */
    public boolean hasHash(String hash) {
        PlatformManager pm = PlatformCoreManager.getPlatformManager();
        if (pm != null) {
            PersistentDiscoveryFeature pdf = pm.getFeature(PersistentDiscoveryFeature.class);
            HashServicesProvider hsp = pdf.getHashServicesProvider();
            if (hsp != null) {
                return hsp.hasHash(hash);
            } else {
                Log.debug(TAG, "hash service provider doesn't exist");
            }
        }

        return false;
    }

    /**
     * Stores the local device's public services under their snapshot hash and returns that same
     * list, which the hashing has sorted by service id.
     */
    public List<Description> addSelfToHashServiceMap() {
        String senderId = WhisperLinkUtil.getLocalDevice(false).getUuid();
        List<Description> services = getPublicServicesOnLocalDevice();
        addToHashServiceMap(senderId, services);
        return services;
    }

    /**
     * Gives the same value that addSelfToHashServiceMap stores, since both hash
     * getPublicServicesOnLocalDevice through getSnapshotHash.
     */
    public synchronized String getLocalSnapshotHash() {
        return getSnapshotHash(getPublicServicesOnLocalDevice());
    }

    /**
     * Removes the given explorer from every device record in the store.
     */
    public synchronized void disableAllDevices(Explorer disabledBy) {
        // Records stay in the map; only this explorer's link to each is dropped.
        for (Entry<String, DeviceServicesRecord> entry : deviceServicesMap.entrySet()) {
            DeviceServicesRecord dsr = entry.getValue();
            if (dsr != null) {
                dsr.removeDevice(disabledBy);
            }
        }
    }

    /**
     * Not synchronized; the volatile write is enough for the purge task to see zero on its next
     * tick. Map contents are kept.
     */
    public void cleanUp() {
        purgeInterval = 0;
    }
}

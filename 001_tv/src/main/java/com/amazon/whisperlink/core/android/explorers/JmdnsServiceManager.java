package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges JmDNS service events to WhisperLink discovery: keeps one mdns record per service name,
 * decides per record whether a full service exchange is needed, and reports device services to
 * DiscoveryManager2 only when they differ from the last reported set.
 */
public class JmdnsServiceManager {
    private static final String TAG = "JmdnsServiceManager";

    private ThreadSafeJmdnsManager jmdns;
    private Explorer explorer;
    private DiscoveryStore discoveryStore;
    private DescriptionProvider descriptionProvider;

    private AndroidMdnsStore mdnsStore;
    /**
     * Keyed by device UUID; holds the last DeviceServices reported, so identical results are not
     * reported twice. Entries are dropped when the device manager service is removed or the whole
     * map is cleared.
     */
    private Map<String, DeviceServices> cachedDeviceServicesMap = new HashMap<>();

    public JmdnsServiceManager(Explorer explorer,
                               ThreadSafeJmdnsManager jmdns,
                               DescriptionProvider descriptionProvider) {
        this.explorer = explorer;
        this.jmdns = jmdns;
        this.descriptionProvider = descriptionProvider;
        this.discoveryStore = descriptionProvider.getDiscoveryStore();
        mdnsStore = new AndroidMdnsStore();
    }

    /*
     * Service event processing.
     */

    public void processServiceAdded(String type, String name, String subtype) {
        try {
            // Throws IllegalArgumentException when the name cannot be parsed into a record; the
            // catch below turns that into a warning.
            Device device = getDeviceForService(name);
            // A non-null device means the advertised record matched a completed one and the device
            // is still stored, so no resolve is needed.
            if (device != null) {
                DiscoveryUtil.notifyDeviceUpdated(device, discoveryStore, descriptionProvider,
                        explorer, true);
            } else {
                jmdns.resolve(type, name, subtype);
                // Starts the perf interval that processServiceResolved ends.
                Log.perf(TAG, "JmDNSResolveService", "Perf Logging", Log.LogHandler.PerfIndicator.START);
            }
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Invalid service", e);
        }
    }

    /**
     * This method processes a newly removed service.
     * If the record is for the device manager service, the cached device services
     * of that device are dropped; the loss is not propagated.
     *
     * @param name: The name of the service to be removed
     */
    public void processServiceRemoved(String name) {
        AndroidMdnsRecord record;
        Device device;
        if ((record = mdnsStore.getRecord(name)) == null) {
            Log.warning(TAG, "Service already removed, no record found. ServiceName: " + name);
            return;
        }
        if ((device = discoveryStore.getDevice(record.getUuid(), true)) == null) {
            Log.warning(TAG, "Device not found. Service Name: " + name);
            return;
        }

        // Check if this is a device manager service.
        if (WhisperLinkUtil.isDeviceManagerService(record.getSid())) {
            Log.debug(TAG, "Not propagating loss of " + device.getUuid());

            // Dropping the cache entry makes the next resolve of this device report its services
            // again even if they did not change.
            cachedDeviceServicesMap.remove(device.getUuid());
        }
    }

    /**
     * Creates an mdns record from a service name that was resolved.
     *
     * @param name:     The service name to create an mdns record from
     * @return boolean: Whether the service was added
     */
    public boolean processNewResolvedService(String name) {
        AndroidMdnsRecord wlRecord;
        if ((wlRecord = AndroidMdnsRecord.getInstance(name)) != null) {
            // A record created here has no known hash, so resolution always goes through a full
            // service exchange.
            wlRecord.setResolveState(AndroidMdnsRecord.ResolveState.NEED_CONNECT);
            mdnsStore.addRecord(wlRecord);
            Log.debug(TAG, String.format("Added new mdns record. Service Name: %s", name));
            return true;
        } else {
            Log.error(TAG, String.format("Could not create a mdns record. Service Name: %s", name));
            return false;
        }
    }

    /**
     * Checks if a service has been resolved by this manager.
     * A service without a record is reported as resolved.
     *
     * @param name:     The service name to check
     * @return boolean: Whether the service has been resolved
     */
    public boolean isServiceResolved(String name) {
        AndroidMdnsRecord record;
        if ((record = mdnsStore.getRecord(name)) == null) {
            // A name with no record counts as resolved, so callers never wait on a service this
            // manager does not track.
            return true;
        }
        return true == record.isCompleted();
    }

    /**
     * Checks if a record exists in the mdns store
     */
    public boolean hasRecord(String name) {
        return mdnsStore.getRecord(name) != null;
    }

    // Processes a device update from JMDNS
    public void processServiceResolved(ServiceEvent event) {
        Log.perf(TAG, "JmDNSResolveService", "Perf Logging", Log.LogHandler.PerfIndicator.END);
        String name = event.getName();
        ServiceInfo info = event.getInfo();
        AndroidMdnsUtil androidMdnsUtil =
                new AndroidMdnsUtil(info, mdnsStore.getRecord(name));
        Device device = androidMdnsUtil.populateDevice();
        Description description = androidMdnsUtil.populateService();
        if (device == null || description == null) {
            Log.error(TAG, "Failed to populate device or description");
            return;
        }
        propagateChanges(device, description, name);
    }

    /**
     * Clearing the mdns store makes every later service added event look unknown, forcing a fresh
     * connect.
     */
    public synchronized void clearDiscoveredCache() {
        mdnsStore.clear();
    }

    public synchronized void clearCacheForDiscoveryManager2() {
        Log.info(TAG, "clearCacheForDiscoveryManager2()");
        cachedDeviceServicesMap.clear();
    }

    /*
     * Service resolution helper methods.
     */

    /**
     * Compares the service mdns record to the whisperlink record
     * that is received on a service added event.
     *
     * @param name: The service name which was added
     * @return the device corresponding to the service name if found
     */
    private Device getDeviceForService(String name) {
        AndroidMdnsRecord wlRecord;
        AndroidMdnsRecord mdnsRecord;
        Device result = null;
        String logPrefix = "processServiceAdded " + name;
        if ((wlRecord = AndroidMdnsRecord.getInstance(name)) != null) {
            if ((mdnsRecord = mdnsStore.getMatchingRecord(wlRecord)) != null) {
                // "Completed" is set only after a successful propagation, so an incomplete record
                // was never fully resolved.
                boolean oldRecordRetrievedWithHash = mdnsRecord.isCompleted();
                boolean hasSameHash = mdnsRecord.getHash().equals(wlRecord.getHash());
                boolean hasSameSequence = wlRecord.getSequence() == mdnsRecord.getSequence();
                boolean hashKnown = discoveryStore.hasHash(wlRecord.getHash());
                // A new hash means the service set may have changed; if the discovery store
                // already has services for that hash, a resolve is enough, otherwise a connect is
                // needed.
                if (!oldRecordRetrievedWithHash || !hasSameHash) {
                    Log.debug(TAG, logPrefix + " Known record, complete=" +
                            oldRecordRetrievedWithHash + " sameHash=" + hasSameHash);
                    mdnsStore.updateMatchingRecord(mdnsRecord, wlRecord);
                    wlRecord.setResolveState(hashKnown
                            ? AndroidMdnsRecord.ResolveState.NEED_RESOLVE
                            : AndroidMdnsRecord.ResolveState.NEED_CONNECT);
                } else if (!hasSameSequence) {
                    Log.debug(TAG, logPrefix + " Known record, different sequence.");
                    mdnsStore.updateMatchingRecord(mdnsRecord, wlRecord);
                    wlRecord.setResolveState(AndroidMdnsRecord.ResolveState.NEED_CONNECT);
                } else {
                    // Only this branch sets result, and only when the device is still stored;
                    // callers then skip resolving.
                    if ((result = discoveryStore.getDevice(wlRecord.getUuid(), false)) != null) {
                        Log.debug(TAG, logPrefix + " Known record, in DiscoveryStore.");
                    } else {
                        Log.debug(TAG, logPrefix + " Known record, not in DiscoveryStore.");
                        mdnsStore.updateMatchingRecord(mdnsRecord, wlRecord);
                        wlRecord.setResolveState(AndroidMdnsRecord.ResolveState.NEED_CONNECT);
                    }
                }
            } else {
                Log.debug(TAG, logPrefix + " Unknown record.");
                wlRecord.setResolveState(AndroidMdnsRecord.ResolveState.NEED_CONNECT);
                // The new record is stored before resolving so processServiceResolved can find it
                // by name.
                mdnsStore.addRecord(wlRecord);
            }
        } else {
            throw new IllegalArgumentException(
                    String.format("Could not create a mdns record. Service Name: %s", name));
        }
        return result;
    }

    /**
     * Propagates new services and devices to the DiscoveryManager2
     *
     * @param name        The service name that was resolved
     * @param description The description to propagate through the callback
     * @param device      The device to propagate through the callback
     */
    private void propagateChanges(Device device, Description description, String name) {
        DeviceServices newDeviceServices = null;
        AndroidMdnsRecord record;
        if ((record = mdnsStore.getRecord(name)) == null) {
            Log.warning(TAG, "Cannot find the record. Service Name: " + name);
            return;
        }
        // States set before resolving pick the path: NEED_CONNECT always exchanges services; any
        // other state first tries services stored for the record's hash.
        if (record.getResolveState() == AndroidMdnsRecord.ResolveState.NEED_CONNECT) {
            // Only device info is known or the hash is unknown:
            // exchange all device services with the remote device.
            Log.info(TAG, "Device info only or hash unknown, exchange services");
            newDeviceServices =
                    DiscoveryUtil.exchangeDeviceServices(device, descriptionProvider,
                            "inet", explorer, discoveryStore);
        } else {
            // The hash is known: try to reuse the services stored for it,
            // falling back to a full exchange if none are found.
            Log.info(TAG, "Services found with known hash");
            newDeviceServices =
                    DiscoveryUtil.servicesFoundWithHash(device, record.getHash(), discoveryStore,
                            descriptionProvider, explorer, true);
            // Falling back to a full exchange covers a hash whose stored services are missing.
            if (newDeviceServices == null) {
                newDeviceServices =
                        DiscoveryUtil.exchangeDeviceServices(device, descriptionProvider,
                                "inet", explorer, discoveryStore);
            }
        }

        if (newDeviceServices != null) {
            // Marked completed only on success, so a failed exchange is retried on the next
            // service added event.
            record.setCompleted(true);
            // Sorting makes the list comparison below independent of the order the services
            // arrived in.
            DiscoveryStore.sortServices(newDeviceServices.getServices());
            // The cache is updated even when nothing is reported, so later comparisons use the
            // newest result.
            DeviceServices previousDeviceServices = cachedDeviceServicesMap.put(
                    newDeviceServices.getDevice().getUuid(), newDeviceServices);
            if (previousDeviceServices == null
                    || !previousDeviceServices.getDevice().equals(newDeviceServices.getDevice())
                    || !previousDeviceServices.getServices().equals(newDeviceServices.getServices())) {
                descriptionProvider.getDiscoveryManager2().devicesFound(
                        explorer, newDeviceServices);
            }
        }
        // Set even when the exchange failed, so the record leaves NEED_CONNECT or NEED_RESOLVE;
        // only getDeviceForService sets those states again.
        record.setResolveState(AndroidMdnsRecord.ResolveState.COMPLETED);
        Log.perf(TAG, "End2EndDiscovery_" + explorer.getExplorerIdentifier(),
                "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }
}

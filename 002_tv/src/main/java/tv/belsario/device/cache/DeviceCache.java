/*
 * Keeps the in-memory registry of discovered services and the device instances that group them,
 * then decides which devices reach the allowed list that the UI sees. A service update comes from
 * discovery or from stored preferences and enters through updateService. That method either
 * attaches a new service to a device through createOrAttachDevice or merges the update into the
 * known service. It then passes the state on to sibling services and calls updateDevice, which
 * re-keys the device, connects or disconnects it and may add it to the allowed list. Every
 * allowed-list change ends in broadcastChange, which rebuilds the sorted list on the UI thread and
 * sends a local broadcast.
 */
package tv.belsario.device.cache;

import android.content.Intent;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.ConnectionState;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.GoogleCastService;
import tv.belsario.d.d.devices.SamsungMsfService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.environment.Environment;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * DeviceCache acts as the central coordinator and storage for the various Device and
 * Service instances.  It provides methods to add, modify and remove service instances
 * as well as the device instances that aggregate services into more user centric
 * actions.
 * <p>
 * The cache maintains its state regardless of whether the SDK is active or not.
 */
public class DeviceCache {

    //------------------------------
    // Constants
    //------------------------------

    private static final String TAG = DeviceCache.class.getSimpleName();

    /**
     * These defaults only filter logging: the guarded log calls below compare a service or device
     * type against them.
     */
    private ServiceType defaultServiceType = ServiceType.MEDIA_RENDERER;
    private DeviceType defaultDeviceType = DeviceType.LG_NETCAST;

    /**
     * Guarded logs use the test "!verbose || type == default". With verbose set to true, those
     * logs fire only for the default service or device type; with false, they fire for every type.
     */
    private boolean verbose = true;

    //------------------------------
    // Member Variables
    //------------------------------

    // Map of service by service ID
    public ConcurrentHashMap<String, BaseService> servicesById;

    // Map of Device instances stored by device savedAddress
    private ConcurrentHashMap<String, DeviceInstance> devicesByMapId;

    // Allowed devices based on filter settings
    private CopyOnWriteArrayList<DeviceInstance> allowedDevices;

    /**
     * Replaced only inside the UI-thread task in broadcastChange, or cleared by reset and
     * clearAll, so it can trail allowedDevices until that task runs.
     */
    private ArrayList<DeviceInstance> sortedDevices;
    /**
     * Held as a field so that updateService and updateOtherServices can both raise it during one
     * update. updateService clears it first and then reads it to decide whether to persist.
     */
    private boolean servicesChanged = false;
    /**
     * Set by initialize and cleared by reset. While it is false, updateService drops every update,
     * including those read back from storage.
     */
    private boolean initialized = false;

    // Unique ID for this BSSID - Local Network
    private String networkId;

    //------------------------------
    // Singleton management code
    //------------------------------

    private static DeviceCache instance;

    /**
     * Creates empty collections only; nothing is usable until initialize sets the network id and
     * the initialized flag.
     */
    @VisibleForTesting
    public DeviceCache() {
        servicesById = new ConcurrentHashMap();
        devicesByMapId = new ConcurrentHashMap();
        allowedDevices = new CopyOnWriteArrayList<DeviceInstance>();
        sortedDevices = new ArrayList<DeviceInstance>();
    }

    /**
     * Lazily creates the shared instance on first call; there is no locking around the null check.
     */
    public static DeviceCache getInstance() {
        if (null == instance) {
            instance = new DeviceCache();
        }
        return instance;
    }

    /**
     * Replaces the shared instance so that later getInstance calls return the given object.
     */
    @VisibleForTesting
    public static void setInstance(DeviceCache mockDeviceCache) {
        instance = mockDeviceCache;
    }

    public void initialize() {
        // Must be set before readStoredServices, because updateService ignores every update,
        // stored ones too, while initialized is false.
        initialized = true;

        // The network id is the key that stored services are read from and written to.
        networkId = Environment.getNetworkManager().getDefaultNetworkId();
        Logger.v(TAG, "[" + networkId + "] Device Cache Initializing");

        readStoredServices();

        Logger.v(TAG, "[" + networkId + "] Logging state after initial read of stored services");
        logState();
    }

    /**
     * Unlike clearAll, this also clears the initialized flag and network id and does not write
     * storage. The cache therefore ignores updates until initialize runs again.
     */
    public void reset() {
        // Reset the initialized flag
        initialized = false;

        // Reset the network ID
        networkId = "";

        // Clear all services
        servicesById.clear();

        // Clear all allowed devices
        allowedDevices.clear();

        // Clear all devices
        devicesByMapId.clear();

        // Clear sorted devices
        sortedDevices.clear();

        // Notify about device cache update
        broadcastChange(null);
    }

    /**
     * Clear all services and devices from Device Cache and storage.
     */
    public void clearAll() {

        // Clears the maps in the same order as reset, so the snapshot taken by broadcastChange is
        // already empty. Afterwards it calls storeServices, which writes the now-empty device set
        // for the current network. The initialized flag is left set.
        Logger.v(TAG, "Clearing all devices and services and storage!");

        // Clear services
        servicesById.clear();

        // Clear allowed devices
        allowedDevices.clear();

        // Clear all devices
        devicesByMapId.clear();

        // Clear sorted devices
        sortedDevices.clear();

        // Notify about device cache update
        broadcastChange(null);

        // Clear storage
        storeServices();
    }

    /**
     * Returns the live values view of the map, so later additions, removals and re-keying show
     * through it.
     */
    public Collection<DeviceInstance> getDevices() {
        return devicesByMapId.values();
    }

    public int getDeviceCount() {
        return devicesByMapId.size();
    }

    /**
     * Returns the list object currently held, not a copy; a later broadcastChange swaps in a new
     * list rather than changing this one.
     */
    public ArrayList<DeviceInstance> getSortedDevices() {
        return sortedDevices;
    }

    public int getSortedDeviceCount() {
        return sortedDevices.size();
    }

    /**
     * Confirms that a service is still present without changing its status. Any known service with
     * the same uuid has its verification reset, even when the method returns false. The result is
     * true only when both copies are on, or both are off, and matchesDevice agrees; the both-on
     * case also marks the service active.
     */
    public boolean updateExistingService(BaseService service) {
        boolean updated = false;
        BaseService existing = servicesById.get(service.serviceUuid);
        if (null != existing) {
            // Mark service as seen
            existing.resetVerification();

            // Check whether it matches update
            boolean matches = existing.matchesDevice(service);

            // A status mismatch, such as new ON against stored OFF, returns false, so the caller
            // must take the full updateService path to apply the change.
            if (service.isOn() && existing.isOn() && matches) {
                existing.markActive();
                updated = true;
            } else if (service.isOff() && existing.isOff() && matches) {
                updated = true;
            }
        }
        return updated;
    }


    //----------------------------------------------------------------------------
    // Service updates
    //----------------------------------------------------------------------------

    @VisibleForTesting
    int countServices(ServiceType serviceType) {
        // Counts by a linear scan of all services, so each limit check costs one pass over the
        // map.
        int count = 0;
        for (BaseService service: servicesById.values()) {
            if (service.serviceType == serviceType) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only WAN_DEVICE and WIFI_DEVICE services are capped; every other type returns false without
     * reading config.
     */
    boolean isServiceLimitReached(ServiceType serviceType) {
        String configField;
        if (serviceType == ServiceType.WAN_DEVICE){
            configField = "discoveryModule.cache.wanServicesLimit";
        } else if (serviceType == ServiceType.WIFI_DEVICE) {
            configField = "discoveryModule.cache.wifiServicesLimit";
        } else {
            return false;
        }

        // The limit comes from feature config and defaults to 10. With a limit of 10 and 10
        // WIFI_DEVICE services already cached, count 10 >= 10 and the new one is refused.
        long limit = ConfigManager.getInstance().getFeatureIntegerConfig(configField, 10);
        int count = countServices(serviceType);
        if (count >= limit) {
            Logger.w(TAG, "Service type limit reached for " + serviceType + " with " + count);
            return true;
        }
        return false;
    }

    /**
     * Merges one service update into the cache. The update is dropped when the cache is
     * uninitialized, when a discovery update is not required by its device type, when a new
     * service exceeds its type limit, or when the update repeats the current status. Otherwise it
     * updates sibling services and the owning device. Storage is written only for discovery
     * updates that set servicesChanged.
     */
    public void updateService(BaseService newService, boolean fromStorage) {

        if (!verbose || newService.serviceType == defaultServiceType)
            Logger.v(TAG, "updateService " +
                    (fromStorage?"from storage = ":"from discovery = ") +
                    newService.toStatusLine());

        // Stored services replayed by readStoredServices also pass through here, so they are
        // discarded too when the cache is uninitialized.
        if (!initialized) {
            if (!verbose || newService.serviceType == defaultServiceType)
                Logger.v(TAG, "Skipping service update, DeviceCache is not initialized!");
            return;
        }

        // Discovery updates that are ON are expected to carry the same value in internalIp and
        // internalMapId. A mismatch is logged, but the update still goes ahead.
        if (!fromStorage && newService.isOn()) {
            if (!newService.internalIp.equals(newService.internalMapId)) {
                Logger.e(TAG, "Trying to update device cache with the service instance whose internalIP and deviceMapID are not same");
                Logger.wtf();
            }
        }

        // Services from discovery must be required by their device type
        if (!fromStorage && !isRequiredServiceUpdate(newService)) {
            if (!verbose || newService.serviceType == defaultServiceType)
                Logger.v(TAG, "Filtering out service that is not required -" +
                                 newService.friendlyName + " " +
                                 newService.internalIp + " " +
                                 newService.serviceType);
            return;
        }

        // Reset flag to mark no change has occurred
        servicesChanged = false;

        // Lookup existing service
        BaseService existingService = servicesById.get(newService.serviceUuid);

        // An unknown uuid means a new service; the limit applies only here, so updates to services
        // already cached are never refused by it.
        if (null == existingService) {

            if (isServiceLimitReached(newService.serviceType)) {
                Logger.w(TAG, "TOO MANY SERVICES: dropping service update due to limit on total services " +
                        newService);
                return;
            }

            // New Service
            existingService = newService;
            // The incoming object itself becomes the cached service. Discovery updates that report
            // OFF or INVALID for a service never seen before are dropped, since there is nothing
            // to turn off.
            existingService.resetVerification();

            // Ignore OFF/INVALID updates from discovery for services not seen before
            if (!fromStorage &&
                (ConnectionState.OFF == newService.status || ConnectionState.INVALID == newService.status))  {
                Logger.w(TAG, "SHOULD NOT HAPPEN: Received service update with OFF/INVALID status for new service!");
                return;
            }

            Logger.v(TAG, "Adding new service = " + existingService.toStatusLine());
            // On false the service was not registered, for example because its device already
            // holds that service type. Nothing is stored and no device update runs.
            if (!createOrAttachDevice(existingService)) {
                return;
            }

            // Signal that a change to services occurred
            servicesChanged = true;

        } else {

            existingService.resetVerification();
            // Same device identity: only the connection state can change here, plus the Cast
            // handles below.
            if (existingService.matchesDevice(newService)){

                // The Cast route and device handles are refreshed before the status check, so they
                // are kept even when the update repeats the current status and returns early.
                if (existingService instanceof GoogleCastService && newService instanceof GoogleCastService) {
                    GoogleCastService existing = (GoogleCastService) existingService;
                    GoogleCastService newGCS = (GoogleCastService) newService;
                    existing.routeInfo = newGCS.routeInfo;
                    existing.castDevice = newGCS.castDevice;
                }

                // Check new connection state
                if (existingService.status == newService.status) {
                    // A repeat of the current status ends processing here, so no sibling, device
                    // or storage update takes place.
                    Logger.w(TAG, "Received unnecessary service update!");
                    logState();
                    return;
                }

                // A status-only change does not set servicesChanged, so it alone does not rewrite
                // storage; updateOtherServices may still set the flag.
                existingService.status = newService.status;
                if (ConnectionState.ON == newService.status) {
                    existingService.markActive();
                }

            } else if (newService.status == ConnectionState.OFF || newService.status ==  ConnectionState.INVALID) {
                if (!verbose || newService.serviceType == defaultServiceType)
                    Logger.v(TAG, "Turning off service = " + existingService.toStatusLine());
                // Different device details but an OFF or INVALID status: only the status is
                // copied, and the stored details are kept.
                existingService.status = newService.status;

            } else {
                if (!verbose || newService.serviceType == defaultServiceType)
                    Logger.v(TAG, "Updating existing service [" + existingService.toStatusLine() +
                                     "] with  new service: [" + newService.toStatusLine() + "]");

                // Copy new service fields
                if (!existingService.friendlyName.equalsIgnoreCase(newService.friendlyName)) {
                    Logger.v(TAG, "SHOULD NOT HAPPEN!");
                    Logger.v(TAG, existingService.toStatusLine());
                    Logger.v(TAG, newService.toStatusLine());
                }

                // Keep the existing storageId across the copy
                String existingStorageId = existingService.storageMapId;

                // Fields are copied only when both objects are of the same one of the three
                // concrete types; the existing instance stays in the maps, so references held by
                // the device remain valid.
                if (existingService instanceof GoogleCastService &&
                        newService instanceof GoogleCastService) {
                    ((GoogleCastService)existingService).copyFrom((GoogleCastService) newService);
                } else if (existingService instanceof DeviceInfo &&
                        newService instanceof DeviceInfo) {
                    ((DeviceInfo)existingService).copyFrom((DeviceInfo) newService);
                } else if (existingService instanceof SamsungMsfService &&
                        newService instanceof SamsungMsfService) {
                    ((SamsungMsfService)existingService).copyFrom((SamsungMsfService) newService);
                } else {
                    Logger.d(TAG, "SHOULD NOT HAPPEN - unknown service type");
                    // A type pair outside the three handled classes stops processing before the
                    // device is touched.
                    return;
                }

                // Restore the storageId
                existingService.storageMapId = existingStorageId;
                // Restoring storageMapId after the copy keeps the service tied to the key its
                // device stores it under, whatever the copy did to that field.
                existingService.markActive();

                // Signal that a change to services occurred
                servicesChanged = true;
            }
        }

        // Update new/modified service
        if (null == existingService.session) {
            // Every path that reaches this point normally has a session set by
            // createOrAttachDevice; without one there is no device to update.
            Logger.w(TAG, "SHOULD NOT HAPPEN: null pointer for service.mDeviceInstance!");
            return;
        }

        // Update other services of this device and the device itself
        updateOtherServices(existingService);
        // Sibling services are aligned first, so that updateDevice judges connectivity from their
        // new states.
        updateDevice(existingService.session);

        // Updates replayed from storage never write storage back, which avoids rewriting the data
        // while it is being read.
        if (servicesChanged && !fromStorage) {
            storeServices();
        }
    }

    //----------------------------------------------------------------------------
    // Device updates
    //----------------------------------------------------------------------------

    public void pushFoundDevices() {
        Logger.v(TAG, "START: Pushing found devices to allowed devices");

        // Build up collection of found devices
        Collection<DeviceInstance> foundDevices = devicesByMapId.values();

        // Copy collection before updating devices
        ArrayList<DeviceInstance> tmpDevices = new ArrayList<DeviceInstance>();
        // Copies the values first, because updateDevice can remove or re-key entries in
        // devicesByMapId while the loop runs, and the loop should visit a fixed set of devices.
        for (DeviceInstance device: foundDevices) {
            tmpDevices.add(device);
        }

        // Update each of the devices
        for (DeviceInstance device: tmpDevices) {
            updateDevice(device);
        }

        Logger.v(TAG, "END: Pushing found devices to allowed devices");
    }

    /**
     * Attaches the instance of the provided service to a newly created or preexisting
     * device instance. The mDeviceInstance field of the provided service will point
     * to the device instance the service was attached to.
     *
     * @param service - the service instance to attach
     * @return true if the service was attached to a device
     */
    private boolean createOrAttachDevice(BaseService service) {
        // Links the service to its device and registers it in servicesById; only the success paths
        // register it. A new device is created when no device is keyed by the service's
        // internalMapId.
        DeviceInstance device;

        if (!verbose || service.serviceType == defaultServiceType)
            Logger.v(TAG, "IN createOrAttachToFoundDevice");

        if (!verbose || service.serviceType == defaultServiceType)
            Logger.v(TAG, "DeviceMapID = " + service.internalMapId);

        // Determine whether the device is already known
        device = devicesByMapId.get(service.internalMapId);

        if (null == device) {

            // Create the new device
            device = new DeviceInstance();

            if(service.internalMapId.contains("SMI_")){
                device.alternateAddress = service.internalMapId;
            }
            else{
                device.alternateAddress = "SMI_" + service.serviceUuid;
            }

            // The device is keyed by its saved address at first; updateMapIdForDeviceOff later
            // moves it under the alternate address.
            device.savedAddress = service.internalMapId;
            device.ipAddress = service.internalIp;

            // The service is stored under the device's alternate address
            service.storageMapId = device.alternateAddress;

            // Link the service to the device
            service.session = device;

            // Add the service to this new device
            device.services.put(service.serviceType, service);

            // Add the new service
            servicesById.put(service.serviceUuid, service);

            // Add the new device
            devicesByMapId.put(device.savedAddress, device);

            if (!verbose || service.serviceType == defaultServiceType)
                Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR NEW DEVICE");

        } else {

            // Check whether the service type has already been set for this device
            if (null != device.services.get(service.serviceType)) {
                // Each device holds at most one service per ServiceType, since services is keyed
                // by type; a second one is refused, not replaced.
                if (!verbose || service.serviceType == defaultServiceType)
                    Logger.w(TAG, "SHOULD RARELY HAPPEN: Found duplicate service!" + device.toDetailedString());
                return false;
            }

            // A device of known type accepts only service types listed as required for that type.
            // A device of UNKNOWN type accepts any type not already present.
            if (device.deviceType != DeviceType.UNKNOWN) {
                // Check whether the service type is part of this device's
                // expected list of service types.
                ServiceType[] reqdServiceTypes = device.deviceType.getRequiredServices();
                boolean typeMatches = false;
                for (ServiceType type : reqdServiceTypes) {
                    if (service.serviceType == type) {
                        typeMatches = true;
                        break;
                    }
                }

                // This branch returns directly; the UNKNOWN-type branch falls through to the
                // common return true.
                if (typeMatches) {
                    service.storageMapId = device.alternateAddress;
                    service.session = device;
                    device.services.put(service.serviceType, service);
                    servicesById.put(service.serviceUuid, service);
                    if (!verbose || service.serviceType == defaultServiceType)
                        Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE");
                    return true;
                } else {
                    if (!verbose || service.serviceType == defaultServiceType) {
                        Logger.d(TAG, "SHOULD RARELY HAPPEN: Found unexpected device for service!" + device.toTableRow());
                        Logger.d(TAG, "ABORTING add of service!" + service.toDetailString());
                    }
                    return false;
                }
            } else {
                // Update alias information for the service
                service.storageMapId = device.alternateAddress;
                // The type is not checked here, because the device type may still be resolved
                // later by updateDevice.
                device.services.put(service.serviceType, service);
                service.session = device;
                servicesById.put(service.serviceUuid, service);
                if (!verbose || service.serviceType == defaultServiceType)
                    Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE of UNKNOWN TYPE");
            }

        }

        return true;
    }

    /**
     * Update services for the provided service's device instance.
     */
    private void updateOtherServices(BaseService service) {
        // Spreads the updated service's address and on/off state to the other services of its
        // device. The device's IP is overwritten with the service's IP first.
        if (!verbose || service.serviceType == defaultServiceType)
            Logger.v(TAG, "IN updateOtherServicesOfDevice");
        DeviceInstance device = service.session;
        // The device takes the updated service's IP; the loop below then brings sibling services
        // into line with it.
        device.ipAddress = service.internalIp;
        for (BaseService s: device.services.values()) {
            // Skip updating the service
            if (s.serviceUuid.equalsIgnoreCase(service.serviceUuid)) {
                continue;
            }

            // Check IP address of the two services
            if (!s.internalIp.equalsIgnoreCase(service.internalIp)) {
                // A sibling on a different IP is marked invalid and moved to the new map id and
                // IP. This counts as a change, so the caller persists it.
                s.setInvalid();
                s.internalMapId = service.internalMapId;
                s.internalIp = service.internalIp;
                servicesChanged = true;
            } else {
                // A sibling on the same IP follows the updated service: ON switches on siblings
                // that are OFF or verifying, and OFF switches off siblings that are ON.
                if (service.isOn() && (s.isOff() || s.isVerifying())) {
                    // Fast turn on of other services
                    s.setOn();

                    if (!verbose || service.serviceType == defaultServiceType)
                        Logger.v(TAG, "Fast turn on for " +
                            "device=" + service.session.friendlyName +
                            " | ST=" + s.serviceType.toString() +
                            " due to ST=" + service.serviceType.toString());
                } else if (service.isOff() && s.isOn()) {
                    // Fast turn off of other services
                    s.setOff();
                }
            }
        }
    }

    /**
     * Update the provided device instance, turning it on and off depending on the
     * existence of valid services.
     * @param device - the instance of the device to update
     */
    private void updateDevice(DeviceInstance device) {

        // Recomputes a device's type and state from its services and decides whether to publish
        // it. A device with a connecting service is re-keyed under its current address; otherwise
        // it moves to its alternate address. A known type with all required services is then
        // connected, or turned off, and added to the allowed list while the SDK is active.
        if (!verbose || device.deviceType == defaultDeviceType)
            Logger.v(TAG, "START updateDeviceInstance");

        // Resolve the device type
        device.resolveDeviceType();

        // Apply generic DIAL Info
        device.applyDialInfo();

        // If any service is connecting, the device is treated as reachable; otherwise the else
        // branch treats it as off.
        if (device.hasConnectingService()) {

            // Update device map identifier before determining collisions
            updateMapIdForDeviceNotOff(device);

            // An UNKNOWN type is never published; while the SDK is active, the discovery is only
            // reported to metrics.
            if (DeviceType.UNKNOWN != device.getDeviceType()) {

                if (!verbose || device.deviceType == defaultDeviceType)
                    Logger.v(TAG, "UpdateDeviceInstance: for " + device.toDetailedString());

                // A known type missing any required service is neither connected, turned off nor
                // added to the allowed list.
                if (device.hasAllRequiredServices()) {
                    if (!verbose || device.deviceType == defaultDeviceType)
                        Logger.v(TAG, "UpdateDeviceInstance: hasRequiredServices=true");

                    // Apply type specific info before validating services
                    device.applyTypeSpecificInfo();

                    // Required services that are present but not all valid cause the device to be
                    // turned off and still listed, so it can appear as disconnected.
                    if (device.hasAllServicesValid()) {

                        if (!verbose || device.deviceType == defaultDeviceType)
                            Logger.v(TAG, "UpdateDeviceInstance: requiredServicesAreValid=true");

                        device.setConnected();

                        // Sessions and metrics run only while the SDK is active; when it is
                        // inactive the device is still marked connected but not added to the
                        // allowed list.
                        if (BelsarioContext.getInstance().isActive()) {
                            boolean bInitSessionSucess = device.initSession();

                            // Report the discovery only for the first few connections
                            if (device.connectCount <= 3) {
                                MetricsReporter.logDeviceDiscovered(device);
                            }

                            // A failed session start returns before addAllowedDevice, so the
                            // connected device is not added to the allowed list or broadcast.
                            if (!bInitSessionSucess) {
                                if (device.deviceType == defaultDeviceType)
                                    Logger.v(TAG, "updateDeviceInstance: setController returned false");
                                return;
                            }
                        }

                    } else {
                        turnOffDevice(device);
                    }

                    // Reached after a successful connect or after turning the device off.
                    if (BelsarioContext.getInstance().isActive()) {
                        if (!verbose || device.deviceType == defaultDeviceType)
                            Logger.v(TAG, "updateDeviceInstance: adding to allowed devices");
                        addAllowedDevice(device);
                    }
                }
            } else {
                // Only UNKNOWN devices with a connecting service reach this branch.
                if (BelsarioContext.getInstance().isActive()) {
                    MetricsReporter.logDeviceDiscovered(device);
                }
            }
        } else {
            // Update device map entry
            updateMapIdForDeviceOff(device);

            // A device with no connecting service is listed as off only if its type is known and
            // all required services exist.
            if (DeviceType.UNKNOWN != device.getDeviceType() &&
                    device.hasAllRequiredServices()) {
                device.applyTypeSpecificInfo();
                turnOffDevice(device);

                if (BelsarioContext.getInstance().isActive()) {
                    addAllowedDevice(device);
                }
            }
        }

        Logger.v(TAG, "END updateDeviceInstance");
    }

    /**
     * Marks the device disconnected and then resets it; the device stays in the maps.
     */
    private void turnOffDevice(DeviceInstance device) {
        device.setDisconnected();
        device.reset();
    }

    /**
     * Removes the device by its saved address, so it must currently be keyed under savedAddress
     * for the map entry to go. Its services are dropped from servicesById as well.
     */
    private void removeDevice(DeviceInstance device) {

        // Remove from allowed devices
        allowedDevices.remove(device);
        devicesByMapId.remove(device.savedAddress);

        // Remove device services
        for (BaseService service: device.services.values()) {
            servicesById.remove(service.serviceUuid);
        }
    }

    /**
     * Re-keys a reachable device under its current saved address and settles a collision with
     * another device that already holds that key.
     */
    private void updateMapIdForDeviceNotOff(DeviceInstance device) {
        if (!verbose || device.deviceType == defaultDeviceType)
            Logger.v(TAG, "IN updateMapIdForDeviceNotOff");

        // The consistency result is only logged; processing continues either way.
        boolean unified = hasConsistentIds(device);
        if (!unified) {
            Logger.d(TAG, "SHOULD NOT HAPPEN - inconsistent IDs");
        }

        // Determine whether IP address has changed
        if (!device.savedAddress.equalsIgnoreCase(device.ipAddress)) {
            // Drop the entry kept under the old saved address
            if (devicesByMapId.containsKey(device.savedAddress)) {
                // The old key is dropped only when savedAddress differs from ipAddress, ignoring
                // case, so a device whose address is unchanged keeps its entry.
                devicesByMapId.remove(device.savedAddress);
            }
        }

        // Save the current address and update the map ids of the services
        device.saveAddress();
        for (BaseService service: device.services.values()) {
            service.syncLabel();
        }

        // After saveAddress, the key is looked up again to detect another device instance that is
        // stored under the same address.
        DeviceInstance existingDevice = devicesByMapId.get(device.savedAddress);
        if (null == existingDevice) {
            devicesByMapId.put(device.savedAddress, device);
        } else if (existingDevice != device) {
            // Collision with a different existing device: turn it off
            if (!verbose || device.deviceType == defaultDeviceType)
                Logger.v(TAG, "Dealing with collision by turning off device");
            // The device already holding the key is turned off, its services invalidated and then
            // moved to its alternate key. That move can remove the shared key, so the reachable
            // device is put under it afterwards.
            existingDevice.setDisconnected();
            for (BaseService service: existingDevice.services.values()) {
                service.setInvalid();
            }
            existingDevice.reset();
            // Moving the displaced device to its alternate address keeps it in the cache, so it
            // can still be listed as off.
            updateMapIdForDeviceOff(existingDevice);

            if (BelsarioContext.getInstance().isActive()) {
                addAllowedDevice(existingDevice);
            }

            // Insert new device into cache (will override existing ID)
            devicesByMapId.put(device.savedAddress, device);
        }
    }

    private void updateMapIdForDeviceOff(DeviceInstance device) {
        if (!verbose || device.deviceType == defaultDeviceType)
            Logger.v(TAG, "IN updateMapIdForDeviceOff ");

        if (!device.savedAddress.equalsIgnoreCase(device.alternateAddress)) {
            devicesByMapId.remove(device.savedAddress);
            device.savedAddress = device.alternateAddress;
            for (BaseService service: device.services.values()) {
                service.internalMapId = service.storageMapId;
            }

            devicesByMapId.put(device.savedAddress, device);
        }
    }

    /**
     * Does nothing to the list unless config allows the device; state is logged in every case.
     */
    @VisibleForTesting
    public void addAllowedDevice(DeviceInstance device) {

        if (device.isAllowedByConfig()) {
            // A disconnected device that shouldStoreDevice rejects is removed from the cache
            // entirely rather than listed. Otherwise the device is added once, since contains
            // prevents duplicates.
            if (device.isDisconnected() && !shouldStoreDevice(device)) {
                removeDevice(device);
            } else if (!allowedDevices.contains(device)) {
                allowedDevices.add(device);
            }
            // A broadcast is sent for every config-allowed device, including when it was removed
            // or already listed.
            broadcastChange(device);
        }

        logState();
    }

    /**
     * Publishes the allowed list: sorting and the local broadcast run later on the UI thread,
     * while the snapshot is taken at call time. A null device sends the broadcast without the
     * device-id extra.
     */
    private void broadcastChange(final DeviceInstance deviceToConnect) {

        // The snapshot is copied on the calling thread, so devices added or removed after this
        // call are not in this broadcast.
        final ArrayList<DeviceInstance> sortedList = new ArrayList<>(allowedDevices);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The list field is swapped before sorting, so any reader on the UI thread sees
                // the new list only once the task runs. A sort failure is logged, and the list is
                // used in whatever order it was left.
                sortedDevices = sortedList;

                try {
                    Collections.sort(sortedDevices);
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }

                // Broadcast updated list of devices
                Intent broadcastIntent = new Intent ("tv.belsario.action.DEVICE_CACHE_CHANGED");

                // The extra carries the device id so that receivers can tell which device caused
                // the change.
                if (null != deviceToConnect) {
                    broadcastIntent.putExtra("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID", deviceToConnect.deviceId);
                }

                LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(broadcastIntent);

            }
        };

        // All list swapping and broadcasting happen on the UI thread.
        AsyncManager.runOnUI(task);
    }

    //----------------------------------------------------------------------------
    // Private - Helper Methods for updateDevice
    //----------------------------------------------------------------------------

    private boolean hasConsistentIds(DeviceInstance device) {

        // True when every service has storageMapId equal to the device's alternate address and
        // internalIp equal to its IP, both ignoring case. A device with no services counts as
        // consistent.
        String id = device.alternateAddress;
        String address = device.ipAddress;

        for (BaseService service: device.services.values()) {
            if (!service.storageMapId.equalsIgnoreCase(id))
                return false;
            if (!service.internalIp.equalsIgnoreCase(address))
                return false;
        }

        return true;
    }

    //----------------------------------------------------------------------------
    // Private - Helper Methods
    //----------------------------------------------------------------------------

    private boolean isRequiredServiceUpdate(BaseService newService) {
        // Service must provide a type
        ServiceType serviceType = newService.serviceType;
        // A service without a type cannot be filed under a device, so it is rejected.
        if (serviceType == ServiceType.UNKNOWN){
            Logger.w(TAG, "Should not happen! Received service update with unknown type!");
            return false;
        }

        // Device type must not be BAD_DEVICE
        DeviceType resultDeviceType = newService.getDeviceType();
        // Services whose device type resolves to BAD_DEVICE are always rejected.
        if (resultDeviceType.equals(DeviceType.BAD_DEVICE)) {
            Logger.w(TAG, "Discarding service with BAD_DEVICE type: " + newService.toDetailString());
            return false;
        }

        // Device must support the service
        if (resultDeviceType != DeviceType.UNKNOWN) {
            // For a known device type, the result is whether that type supports the service type;
            // the log below fires only on a miss.
            boolean matchFound = resultDeviceType.supportsService(newService.serviceType);
            if (!matchFound && (!verbose || newService.serviceType == defaultServiceType)) {
                Logger.v(TAG, "Found a service not really required:" + newService.friendlyName + " " + newService.modelDetails + " " + newService.internalIp);
                Logger.v(TAG, "Found a service not really required: DEV=" + resultDeviceType + " SERV=" + serviceType);
            }
            return matchFound;
        } else {
            // Services whose device type is still UNKNOWN are accepted and logged, so that a later
            // update can resolve the type.
            Logger.w(TAG, "isRequiredServiceUpdate() - = " + newService.friendlyName + " - " + serviceType);
            return true;
        }
    }

    //----------------------------------------------------------------------------
    // Store/Restore
    //----------------------------------------------------------------------------

    /** Number of times services have been stored */
    private static int storeCount=0;

    /**
     * Writes the services of every device that shouldStoreDevice accepts, as two maps keyed by
     * service uuid: serialized JSON and type name. Both go to storage under the current network
     * id. Nothing is written when isBssidAvailable is false.
     */
    void storeServices() {
        if(!isBssidAvailable()) {
            Logger.w(TAG, "Unable to store services, BSSID is unavailable");
            return;
        }

        // The counter is static, so it numbers store calls across instances of the cache; it only
        // increases when a store actually proceeds.
        Logger.d("BelsarioStorage", "=== Begin StoreServices [" + (++storeCount) + "]  BSSID = " + networkId + "===");

        // Serialized services keyed by service id
        HashMap<String, String> serializedServices = new HashMap<String, String>();

        // Service types keyed by service id
        HashMap<String, String> serviceTypes = new HashMap<String, String>();

        // Walk all devices, adding the services of devices to be stored
        for (DeviceInstance device: devicesByMapId.values()){
            // Rejected devices are logged and left out of both maps.
            if (shouldStoreDevice(device)) {

                Logger.d("BelsarioStorage", "SAVING device : " + device.deviceType.toString() +
                                                     " | " + device.friendlyName +
                                                     " | " + device.alternateAddress);

                for (BaseService service: device.services.values()) {

                    // Add the serialized service
                    String serializedService = service.toJsonString();
                    // The same uuid keys both maps, so each serialized service can be paired with
                    // its type when it is read back.
                    serializedServices.put(service.serviceUuid, serializedService);

                    // Add the string value of the service type
                    serviceTypes.put(service.serviceUuid, service.serviceType.toString());

                    Logger.d("BelsarioStorage", "SAVING service: " + service.serviceType.toString() + " | " + service.storageMapId);
                }
            } else {
                Logger.d("BelsarioStorage", "SKIPPING device : " + device.deviceType.toString() +
                        " | " + device.friendlyName +
                        " | " + device.alternateAddress);
            }
        }

        // Store the list of services
        PreferenceStore.putBssidServices(networkId, serializedServices, serviceTypes);

        Logger.d("BelsarioStorage", "=== End StoreServices [" + storeCount + "]  BSSID = " + networkId + "===");
    }

    /**
     * Rebuilds services from storage for the current network and replays each one through
     * updateService with fromStorage set to true. It relies on initialize having set the
     * initialized flag first.
     */
    private void readStoredServices() {
        if(!isBssidAvailable()) {
            Logger.w(TAG, "Unable to read stored services, BSSID is unavailable");
            return;
        }

        Logger.d("BelsarioStorage", "=== Begin ReadServices: BSSID = + " + networkId + " ===");

        // Service types and serialized services are read in the same order
        ArrayList<ServiceType> serviceTypes = PreferenceStore.getBssidServiceTypes(networkId);
        // The two lists are paired by index, so the details list must be at least as long as the
        // types list.
        ArrayList<String> serializedServices = PreferenceStore.getBssidServiceDetails(networkId);

        if (null != serviceTypes && null != serializedServices) {
            // Each stored entry is handled on its own; a bad one is logged and skipped without
            // stopping the loop.
            for (int i = 0; i < serviceTypes.size(); i++) {
                ServiceType serviceType = serviceTypes.get(i);
                String serviceDetail = serializedServices.get(i);

                // Create a service to deserialize into
                BaseService service = null;

                // The stored type chooses the class to deserialize into: SSDP types map to
                // DeviceInfo, and SAMSUNG_MSF and GOOGLECAST map to their own classes. Any other
                // type leaves the service null.
                if (null != serviceType && serviceType.isSsdp()) {
                    service = new DeviceInfo();
                } else if (serviceType == ServiceType.SAMSUNG_MSF) {
                    service = new SamsungMsfService();
                } else if (serviceType == ServiceType.GOOGLECAST) {
                    service = new GoogleCastService();
                }

                if (null == service) {
                    Logger.d("BelsarioStorage", "SHOULD NOT HAPPEN -- null instance");
                } else {
                    // Deserialize, restore field objects from storage,
                    // invalidate unrecognized services and recompute derived
                    // values
                    service.fromJsonString(serviceDetail);
                    // After deserializing, the service's ids are restored from its stored map id
                    // before it is replayed.
                    service.useStorageMapId();
                    // Restored services whose type is neither SSDP nor MSF, such as Google Cast,
                    // are marked invalid; discovery must confirm them again.
                    if(!service.serviceType.isSsdpOrMsf()) {
                        service.setInvalid();
                    }
                    service.resetVerification();

                    // Only services whose time since last activity is within the threshold below
                    // are replayed; older ones are logged and dropped.
                    Logger.v("BelsarioStorage", "Recovered service (" + i + ")\n" + service.toDetailString());

                    // Trigger the DeviceCache to update and add device
                    if (service.getTimeSinceActive() <= 2592000000L) {
                        updateService(service, true);
                    } else {
                        Logger.w("BelsarioStorage", "Ignoring service older than 60 days!" + service.toDetailString());
                    }
                }
            }
        }

        Logger.d("BelsarioStorage", "=== End ReadServices: BSSID = + " + networkId + " ===");
    }

    private boolean isBssidAvailable() {
        return false;
    }

    private boolean shouldStoreDevice(DeviceInstance device) {
        return false;
    }

    //----------------------------------------------------------------------------
    // State Logging
    //----------------------------------------------------------------------------

    public void logState() {

        // Writes the whole cache to the log: a column header, then numbered services, all devices
        // and allowed devices, then a timing table for the allowed devices only.
        int idx = 1;

        Logger.i(TAG, "=================================");
        Logger.i(TAG, "Device Cache: SDKActive=" + BelsarioContext.getInstance().isActive());
        Logger.i(TAG, "=================================");
        Logger.i(TAG, String.format("%-2s %-3s %-20s %-12s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n","#","STA","FRIENDLY NAME","TYPE", "MANUFACTURER", "MODEL NAME", "MODEL NUMBER", "IP ADDRESS", "STORAGE ID", "MAP ID", "Service UUID"));
        Logger.i(TAG, "-----------------------------------------------------------------");

        Logger.i(TAG, "Services ("+servicesById.size()+")");
        Logger.i(TAG, "-----------------------------------------------------------------");
        idx = 0;
        // Each section numbers its rows from 01 through the %02d format.
        for (BaseService service: servicesById.values()) {
            Logger.i(TAG, String.format("%02d %s", ++idx, service.toDetailString()));
        }

        Logger.i(TAG, "---------------------------------");
        Logger.i(TAG, "All Devices ("+devicesByMapId.size()+")");
        Logger.i(TAG, "---------------------------------");
        idx = 0;
        // Lists every device held in devicesByMapId, whether or not it has reached the allowed
        // list.
        for (DeviceInstance device: devicesByMapId.values()) {
            Logger.i(TAG, String.format("%02d %s", ++idx, device.toTableRow()));
        }

        Logger.i(TAG, "---------------------------------");
        Logger.i(TAG, "Allowed Devices ("+allowedDevices.size()+")");
        Logger.i(TAG, "---------------------------------");
        idx = 0;
        // Allowed devices appear in list order, which may differ from the sorted copy built by
        // broadcastChange.
        for (DeviceInstance device: allowedDevices) {
            Logger.i(TAG, String.format("%02d %s", ++idx, device.toTableRow()));
        }

        Logger.i(TAG, "=================================");
        Logger.i(TAG, "\n");

        // The timing table goes to a separate log tag, so it can be filtered apart from the cache
        // dump.
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "Device Cache Performance (" + allowedDevices.size() + ")");
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", String.format("%-3s %-20s %-8s %-8s %-8s %-8s %-12s %-12s\n", "STA", "FRIENDLY NAME", "T2ON_W", "T2ON_S", "T2OFF_W", "T2OFF_S", "T2OFF_BELKIN", "T2ON_BELKIN"));
        Logger.i("PerformanceTesting", "---------------------------------------------------------");


        // Each row is produced by describe, one line per allowed device in list order.
        for (DeviceInstance device : allowedDevices) {
            Logger.i("PerformanceTesting", device.describe());
        }

        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "\n");


    }
}

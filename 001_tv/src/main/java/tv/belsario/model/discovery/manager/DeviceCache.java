/*
 * Keeps the in-memory registry of discovered and restored services and the devices they group
 * into, and decides which devices are exposed as allowed. Each service update enters through
 * updateService, which filters it and then either attaches a new service to a device or merges it
 * into the cached one. It then spreads IP and on/off state to sibling services and re-evaluates
 * the owning device through updateDeviceInstance. That step re-keys devices in devicesByMapId,
 * powers them on or off and adds or removes them from the allowed list. Allowed-list changes go
 * through notifyDeviceCacheChanged, which rebuilds the sorted copy on the UI thread and sends a
 * local broadcast; initialize must run first or updates are ignored.
 */
package tv.belsario.model.discovery.manager;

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
import tv.belsario.environment.Environment;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.types.services.GoogleCastService;
import tv.belsario.model.types.services.SamsungMsfService;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.model.types.services.Service2;
import tv.belsario.model.types.services.ServiceStatus;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * A singleton to keep track of devices and services that have been
 * found during discovery as well as those that were restored from
 * persistent storage. Provides API to access those devices and services.
 * <p>
 * The cache also manages adding, removing and updating services and devices.
 * All service and device updates are routed through here.
 * <p>
 * Persistent storage is handled by SessionStorage; on changes the
 * cache sends a local broadcast.
 */
public class DeviceCache {
    
    private static final String TAG = "a";


    /**
     * Lazily created by getInstance, or replaced by setInstance in tests; the check-then-create in
     * getInstance has no locking of its own.
     */
    private static DeviceCache instance = null;
    
    /**
     * Gates updateService: it is false until initialize runs and again after reset, and while
     * false every service update returns early.
     */
    private boolean initialized;
    // network id of the current network
    private String bssid;
    
    /**
     * Keyed by service uuid; each service added here is also placed in its device's services map
     * by createOrAttachToFoundDevice, and removeDevice drops them together.
     */
    public ConcurrentHashMap<String, Service2> servicesById;
    /**
     * Keyed by a device's current activeIp, which is either a network map id while the device is
     * on or its secondaryIp ("SMI_..." form) after updateMapIdForDeviceOff; a device must be
     * re-put whenever activeIp changes or lookups by internalMapId miss it.
     */
    private ConcurrentHashMap<String, Device2> devicesByMapId;
    /**
     * Unsorted working list that addAllowedDevice and removeDevice edit; sortedAllowedDevices is
     * only a snapshot of it taken by notifyDeviceCacheChanged.
     */
    private CopyOnWriteArrayList<Device2> allowedDevices;
    
    // sorted list is maintained separately
    private ArrayList<Device2> sortedAllowedDevices;
    
    /**
     * This provides a quick check when adding a service.
     * Set to true (by a low-level call to updateService)
     * when an update service event results in a change to
     * the hierarchy or status of a service or device.
     */
    private boolean serviceChanged;
    
    /**
     * Returns the shared instance, constructing an empty, uninitialized cache on first use.
     */
    public static DeviceCache getInstance() {
        if (instance == null)
            instance = new DeviceCache();
        return instance;
    }
    
    /**
     * Lets tests swap in their own cache, including null, which makes the next getInstance build a
     * fresh one.
     */
    @VisibleForTesting
    public static void setInstance(final DeviceCache deviceCache) {
        instance = deviceCache;
    }
    
    /**
     * Builds empty collections only; no network id is read and nothing is loaded until initialize
     * is called.
     */
    @VisibleForTesting
    public DeviceCache() {
        initialized = false;
        
        servicesById = new ConcurrentHashMap<String, Service2>();
        devicesByMapId = new ConcurrentHashMap<String, Device2>();
        allowedDevices = new CopyOnWriteArrayList<Device2>();
        sortedAllowedDevices = new ArrayList<Device2>();
        
        serviceChanged = false;
    }
    
    // *****************************************************************
    // ** Initialize Device Cache
    // *****************************************************************
    
    public void initialize() {
        
        // Set before readStoredServices because restored services are fed through updateService,
        // which drops every update while initialized is false.
        initialized = true;
        
        // The network id picks which stored service set readStoredServices and storeServices use.
        bssid = Environment.getNetworkManager().getDefaultNetworkId();
        Logger.v(TAG, "[" + bssid + "] Device Cache Initializing");
        
        readStoredServices();
        Logger.v(TAG, "[" + bssid + "] Logging state after initial read of stored services");
        // Dumps services, devices and allowed devices so the state after restoring from storage
        // can be compared with later updates.
        logCacheState();
    }
    
    /**
     * Returns the cache to its pre-initialize state, including clearing bssid, so updateService
     * ignores updates until initialize runs again; storage is left untouched.
     */
    public void reset() {
        
        initialized = false;
        bssid = "";
        servicesById.clear();
        allowedDevices.clear();
        devicesByMapId.clear();
        // sortedAllowedDevices is cleared here, but the notify below also replaces it with a
        // sorted copy of the now empty allowedDevices on the UI thread.
        sortedAllowedDevices.clear();
        
        // notify observers
        notifyDeviceCacheChanged(null);
    }
    
    /**
     * Unlike reset, keeps the cache initialized and also writes the emptied state through
     * storeServices.
     */
    public void clearAll() {
        
        Logger.v(TAG, "Clearing all devices and services and storage!");
        
        servicesById.clear();
        allowedDevices.clear();
        devicesByMapId.clear();
        sortedAllowedDevices.clear();
        
        // Passing null sends the broadcast without a device id extra.
        notifyDeviceCacheChanged(null);
        
        // storeServices only iterates devicesByMapId, so the cleared maps give it nothing to save;
        // it also returns early when isBssidAvailable is false.
        storeServices();
    }
    
    // *****************************************************************
    // ** Device Cache Accessors (API)
    // *****************************************************************
    
    public Collection<Device2> getAllDevices() {
        // Returns the live values view of the concurrent map, so it reflects later additions and
        // removals while being iterated.
        return devicesByMapId.values();
    }
    
    public int getDeviceCount() {
        return devicesByMapId.size();
    }
    
    /**
     * Returns the sorted snapshot reference itself; notifyDeviceCacheChanged swaps in a new list
     * on the UI thread, so a caller holding the old reference keeps seeing the older order.
     */
    public ArrayList<Device2> getAllowedDevices() {
        return sortedAllowedDevices;
    }
    
    public int getAllowedDeviceCount() {
        return sortedAllowedDevices.size();
    }
    
    // *****************************************************************
    // ** Update from Discovery
    // *****************************************************************
    
    /**
     * Returns true if the service is already cached for the same device and
     * both the cached and the new service are on, or both are off.
     * A cached service that stays on is notified of the update.
     */
    public boolean updateExistingService(Service2 service) {
        
        // Lookup is by uuid only; whether the cached entry describes the same device is decided by
        // isSameService below.
        Service2 updateService = servicesById.get(service.uuid);
        
        if (updateService != null) {
            
            // Any match clears the pending flag on the cached service, even when this method then
            // returns false.
            updateService.clearPending();
            
            // Example: a cached service that is on with a matching incoming service that is also
            // on returns true after refreshing the creation time; if the incoming one is off
            // instead, neither check holds and the method returns false so the caller can run a
            // full updateService.
            boolean isSameDevice = updateService.isSameService(service);
            
            if (service.isOn() && updateService.isOn() && isSameDevice) {
                updateService.recordCreationTime();
                return true;
            }
            
            // Both off needs no refresh of the creation time; mixed on/off or a mismatched service
            // falls through to false.
            if (service.isOff() && updateService.isOff() && isSameDevice) {
                return true;
            }
            
        }
        
        return false;
    }
    
    @VisibleForTesting
    int countServicesOfType(ServiceType type) {
        
        // Linear scan over all cached services, so the cost grows with the cache size on each
        // limit check.
        int count = 0;
        
        for (Service2 service : this.servicesById.values()) {
            if (service.serviceType == type) {
                ++count;
            }
        }
        
        return count;
    }
    
    /**
     * Limits the number of WAN and WiFi device services to the configured
     * limit (10 when not configured).
     */
    boolean isServiceLimitReached(ServiceType type) {
        
        // Only WAN_DEVICE and WIFI_DEVICE have limits; every other type returns false and is never
        // capped.
        String serviceLimitConfiguration = null;
        if (type == ServiceType.WAN_DEVICE) {
            serviceLimitConfiguration = "discoveryModule.cache.wanServicesLimit";
        } else if (type == ServiceType.WIFI_DEVICE) {
            serviceLimitConfiguration = "discoveryModule.cache.wifiServicesLimit";
        } else {
            return false;
        }
        
        ConfigManager config = ConfigManager.getInstance();
        // 10 is the fallback when the feature key is not configured.
        long serviceLimit = config.getFeatureIntegerConfig(serviceLimitConfiguration, 10);
        int serviceCount = countServicesOfType(type);
        
        // Uses >= because the check runs before the new service is added: with a limit of 10 and
        // 10 cached services the eleventh is rejected, with 9 it is accepted and the count becomes
        // 10.
        if (serviceCount >= serviceLimit) {
            Logger.w(TAG, "Service type limit reached for " + type + " with " + serviceCount);
            return true;
        }
        return false;
    }
    
    /**
     * Adds or updates a service that was found during discovery
     * or restored from storage.
     */
    public void updateService(Service2 updateService, boolean fromStorage) {
        
        // With verbose true this logs only updates whose type equals mDefaultServiceType; with
        // verbose false it logs all of them.
        if (!verbose || updateService.serviceType == mDefaultServiceType) {
            String fS = fromStorage ? "from storage = " : "from discovery = ";
            Logger.v(TAG, "updateService " + fS + updateService.formatStatusLine());
        }
        
        // **************************************************
        // CHECK INITIALIZED
        // **************************************************
        
        if (!initialized) {
            if (!verbose || updateService.serviceType == mDefaultServiceType) {
                Logger.v(TAG, "Skipping service update, DeviceCache is not initialized!");
            }
            return;
        }
        
        // For a discovered service that is on, the map id is expected to equal its IP address; a
        // mismatch is logged and reported through Logger.wtf but processing continues.
        if (!fromStorage && updateService.isOn()) {
            if (!updateService.ipAddress.equals(updateService.internalMapId)) {
                Logger.e(TAG, "Trying to update device cache with the service instance whose internalIP and deviceMapID are not same");
                Logger.wtf();
            }
        }
        
        // **************************************************
        // DROP SERVICE LOGIC
        // **************************************************
        
        if (!fromStorage) {
            // Restored services skip this filter, so a stored service is accepted even if its
            // device type no longer lists its service type.
            if (!isRequiredServiceUpdate(updateService)) {
                if (!verbose || updateService.serviceType == mDefaultServiceType) {
                    Logger.v(TAG, "Filtering out service that is not required -" + updateService.friendlyName + " " + updateService.ipAddress + " " + updateService.serviceType);
                }
                return;
            }
        }
        
        // Reset on each call so that only changes made by this update decide whether storeServices
        // runs at the end.
        serviceChanged = false;
        
        // **************************************************
        // HANDLE NEW SERVICE
        // **************************************************
        
        Service2 activeService = servicesById.get(updateService.uuid);
        
        // No cached service with this uuid, so the update is treated as a new service and must
        // pass the type limit and attach to a device.
        if (activeService == null) {
            // ID is different, Create or Attach to as New Service
            
            if (isServiceLimitReached(updateService.serviceType)) {
                Logger.w(TAG, "TOO MANY SERVICES: dropping service update due to limit on total services " + updateService);
                return;
            }
            
            // Cleared before the status check so the flag is already reset on the new instance.
            updateService.clearPending();
            
            // a new service that is off or invalid is not added
            if (!fromStorage && (ServiceStatus.OFF == updateService.status || ServiceStatus.INVALID == updateService.status)) {
                Logger.w(TAG, "SHOULD NOT HAPPEN: Received service update with OFF/INVALID status for new service!");
                return;
            }
            
            // see if we can find existing device or else register new one
            Logger.v(TAG, "Adding new service = " + updateService.formatStatusLine());
            // A false result means a same-typed service already sits on the device or the device
            // type does not expect this service type; the update is dropped without storing or
            // notifying.
            if (!createOrAttachToFoundDevice(updateService)) {
                return;
            }
            
            // we have a related service
            serviceChanged = true;
            
            // From here on the newly attached instance is the one processed, since it is now the
            // object held in servicesById.
            activeService = updateService;
            
        } else {
            // The cached instance stays in servicesById; the update object is only a source of
            // values and is not stored.
            activeService.clearPending();
            
            // **************************************************
            // HANDLE EXISTING SERVICE UPDATE
            // **************************************************
            
            if (activeService.isSameService(updateService) == false) {
                
                // Going OFF or INVALID on a non-matching update only copies the status;
                // serviceChanged stays false, so this path does not trigger storeServices by
                // itself.
                if (updateService.status == ServiceStatus.OFF || updateService.status == ServiceStatus.INVALID) {
                    // in this case, state changes don't cause any hierarchy change
                    if (!verbose || updateService.serviceType == mDefaultServiceType) {
                        Logger.v(TAG, "Turning off service = " + activeService.formatStatusLine());
                    }
                    // Only the status is taken over; IP, map id and other fields of the cached
                    // service stay as they were.
                    activeService.status = updateService.status;
                    
                } else { // wasUpdated
                    if (!verbose || updateService.serviceType == mDefaultServiceType) {
                        Logger.v(TAG, "Updating existing service [" + activeService.formatStatusLine() + "] with  new service: [" + updateService.formatStatusLine() + "]");
                    }
                    
                    // a different service maps to the old one
                    if (!activeService.friendlyName.equalsIgnoreCase(updateService.friendlyName)) {
                        Logger.v(TAG, "SHOULD NOT HAPPEN!");
                        Logger.v(TAG, activeService.toDetailString());
                        Logger.v(TAG, updateService.toDetailString());
                    }
                    
                    // cache the old uuid
                    String oldStorageId = activeService.storageMapId;
                    
                    // copyFrom is applied only when both objects are the same concrete subtype;
                    // the storage id saved just above is written back after the copy so the
                    // service keeps its link to its device's secondaryIp.
                    if (activeService instanceof GoogleCastService
                        && updateService instanceof GoogleCastService) {
                        ((GoogleCastService) activeService).copyFrom((GoogleCastService) updateService);
                    } else if (activeService instanceof SsdpService
                               && updateService instanceof SsdpService) {
                        ((SsdpService) activeService).copyFrom((SsdpService) updateService);
                    } else if (activeService instanceof SamsungMsfService
                               && updateService instanceof SamsungMsfService) {
                        ((SamsungMsfService) activeService).copyFrom((SamsungMsfService) updateService);
                    } else {
                        // SHOULD NOT HAPPEN
                        Logger.d(TAG, "SHOULD NOT HAPPEN - unknown service type");
                        // An unmatched subtype pair returns before sibling and device processing,
                        // so the device keeps its previous state.
                        return;
                    }
                    
                    // restore the old uuid
                    activeService.storageMapId = oldStorageId;
                    
                    // Refreshing the creation time resets the age that readStoredServices later
                    // compares against its limit.
                    activeService.recordCreationTime();
                    
                    // we have a related service
                    serviceChanged = true;
                    
                }
                
            } else { // sameDevice
                
                if (activeService instanceof GoogleCastService
                    && updateService instanceof GoogleCastService) {
                    // keep the latest cast route and device info
                    ((GoogleCastService) activeService).routeInfo = ((GoogleCastService) updateService).routeInfo;
                    ((GoogleCastService) activeService).castDevice = ((GoogleCastService) updateService).castDevice;
                }
                
                // A real status change is applied in place; the creation time is refreshed only
                // when the new status is ON.
                if (activeService.status != updateService.status) {
                    
                    activeService.status = updateService.status;
                    
                    if (ServiceStatus.ON == updateService.status) {
                        
                        activeService.recordCreationTime();
                    }
                    
                } else {
                    
                    // Identical service and identical status means nothing changed, so the method
                    // stops before touching siblings, the device or storage.
                    Logger.w(TAG, "Received unnecessary service update!");
                    logCacheState();
                    return;
                    
                }
                
            }
            
        }
        
        // **************************************************
        // ADDITIONAL PRUNING
        // **************************************************
        
        if (activeService.device == null) {
            // Without a device neither the sibling propagation nor updateDeviceInstance can run,
            // so the update ends here.
            Logger.w(TAG, "SHOULD NOT HAPPEN: null pointer for service.mDeviceInstance!");
            return;
        }
        
        /*
         * Each service has state they can get from the others, 
         * so now, that the state may have changed, update all related services.
         * Also, update the device instance itself and consider posting update.
         */
        updateOtherServicesOfDevice(activeService);
        // Runs after sibling propagation so the device is evaluated with the statuses and IPs just
        // spread across its services.
        updateDeviceInstance(activeService.device);
        
        // store services if they have changed internally
        if (serviceChanged && !fromStorage) {
            // Restored services are not written back, since they came from storage; discovery
            // updates store only when serviceChanged was set here or by
            // updateOtherServicesOfDevice.
            storeServices();
        }
        
    }
    
    /*
     * Creates a device if necessary, otherwise adds service to existing
     * PRECONDITION: ServiceInstance pointer is not set yet
     */
    private boolean createOrAttachToFoundDevice(Service2 newService) {
        
        if (!verbose || newService.serviceType == mDefaultServiceType) {
            Logger.v(TAG, "IN createOrAttachToFoundDevice");
        }
        
        if (!verbose || newService.serviceType == mDefaultServiceType) {
            Logger.v(TAG, "DeviceMapID = " + newService.internalMapId);
        }
        
        // Services group into a device by internalMapId, which is how services from different
        // discovery protocols for the same host end up on one device.
        Device2 device = devicesByMapId.get(newService.internalMapId);
        
        // Device not found
        if (device == null) {
            
            // create a new device instance
            device = new Device2();
            
            // The secondary id keeps a map id that already has the "SMI_" form, otherwise one is
            // built from the service uuid; for example uuid "abc" with a plain map id gives
            // "SMI_abc" while activeIp stays the map id.
            if (newService.internalMapId.contains("SMI_")) {
                device.secondaryIp = newService.internalMapId;
            } else {
                device.secondaryIp = "SMI_" + newService.uuid;
            }
            
            // The device is keyed under the map id used for the lookup above, so a later service
            // with the same map id finds this device.
            device.activeIp = newService.internalMapId;
            
            device.ipAddress = newService.ipAddress;
            
            // make sure the service storage id is synced
            newService.storageMapId = device.secondaryIp;
            
            // Links are set in both directions and the service is registered by uuid before
            // returning, so servicesById and the device's services map stay in step.
            newService.device = device;
            device.services.put(newService.serviceType, newService);
            
            servicesById.put(newService.uuid, newService);
            devicesByMapId.put(device.activeIp, device);
            
            if (!verbose || newService.serviceType == mDefaultServiceType) {
                Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR NEW DEVICE");
            }
            
            return true;
        }
        
        // *****************************************************************
        // Attach service to existing device
        // *****************************************************************
        
        // check if there is already a service of this type
        Service2 duplicateService = device.services.get(newService.serviceType);
        
        // A device holds one service per service type; a second one is rejected rather than
        // replacing the first.
        if (duplicateService != null) {
            
            if (!verbose || newService.serviceType == mDefaultServiceType) {
                Logger.w(TAG, "SHOULD RARELY HAPPEN: Found duplicate service!" + device.toDetailString());
            }
            
            // Returning false makes updateService drop the update, so the new service is neither
            // cached nor stored.
            return false;
        }
        
        // **************************************************
        // scan list of expected services for this device
        // **************************************************
        
        DeviceType expectedDeviceType = device.deviceType;
        
        // check if expected device type if for unknown device
        if (expectedDeviceType != DeviceType.UNKNOWN) {
            // For a device of known type, only service types listed by getRequiredServices may
            // attach; for example a service type absent from that array is refused even if its map
            // id matches.
            boolean isValidServiceType = false;
            
            ServiceType[] expectedServices = expectedDeviceType.getRequiredServices();
            
            for (ServiceType expectedService : expectedServices) {
                if (newService.serviceType == expectedService) {
                    isValidServiceType = true;
                    break;
                }
            }
            
            // check if the service type is known
            if (isValidServiceType) {
                
                // The attached service takes the device's secondary id as its storage id so stored
                // services can be regrouped under the same device later.
                newService.storageMapId = device.secondaryIp;
                newService.device = device;
                device.services.put(newService.serviceType, newService);
                servicesById.put(newService.uuid, newService);
                
                if (!verbose || newService.serviceType == mDefaultServiceType) {
                    Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE");
                }
                
                return true;
                
            } else {
                if (!verbose || newService.serviceType == mDefaultServiceType) {
                    Logger.d(TAG, "SHOULD RARELY HAPPEN: Found unexpected device for service!" + device.getDebugTable());
                    Logger.d(TAG, "ABORTING add of service!" + newService.formatStatusLine());
                }
                return false;
            }
            
        } else {
            
            // A device of unknown type accepts any service type, since its type may only become
            // known once more services arrive.
            newService.storageMapId = device.secondaryIp;
            device.services.put(newService.serviceType, newService);
            newService.device = device;
            servicesById.put(newService.uuid, newService);
            
            if (!verbose || newService.serviceType == mDefaultServiceType) {
                Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE of UNKNOWN TYPE");
            }
            
            return true;
        }
        
    }
    
    // **************************************************
    // UPDATE OTHER SERVICES OF DEVICE
    // **************************************************
    private void updateOtherServicesOfDevice(Service2 updateService) {
        
        if (!verbose || updateService.serviceType == mDefaultServiceType) {
            Logger.v(TAG, "IN updateOtherServicesOfDevice");
        }
        
        // The device is assumed non-null here; updateService checks that before calling.
        final Device2 device = updateService.device;

        // The latest updated service's IP becomes the device's IP, which
        // updateMapIdForDeviceNotOff later compares against activeIp.
        device.ipAddress = updateService.ipAddress;

        for (Service2 existingService : device.services.values()) {

            // Skips the service that triggered the update; the uuid match ignores case.
            if (existingService.uuid.equalsIgnoreCase(updateService.uuid)) {
                continue;
            }
            
            // **************************************************
            // check if both services have same ID but different IP
            // otherwise we have other signal that device is turned off/on
            
            if (!existingService.ipAddress.equalsIgnoreCase(updateService.ipAddress)) {
                
                // A sibling at a different IP is marked invalid and moved to the updated service's
                // map id and IP, so all services of the device share one address again; this
                // counts as a change for storage.
                existingService.markInvalid();
                existingService.internalMapId = updateService.internalMapId;
                existingService.ipAddress = updateService.ipAddress;
                
                serviceChanged = true;
                
            } else {
                
                // *****************************************************************
                // use a service with a valid ip address
                // to smartly set the status of the other service if appropriate
                // *****************************************************************
                if (updateService.isOn() && (existingService.isOff() || existingService.isVerifying())) {
                    // A sibling at the same IP is switched on when the updated service is on and
                    // the sibling is off or verifying, so a device does not wait for each protocol
                    // to report separately.
                    existingService.markOn();
                    if (!verbose || updateService.serviceType == mDefaultServiceType) {
                        Logger.v(TAG, "Fast turn on for device=" + updateService.device.friendlyName +
                                " | ST=" + existingService.serviceType.toString() +
                                " due to ST=" + updateService.serviceType.toString());
                    }
                } else if (updateService.isOff() && existingService.isOn()) {
                    // The reverse only applies to siblings that are on; verifying siblings are
                    // left alone when the updated service goes off.
                    existingService.markOff();
                }
            }
            
        }
        
    }
    
    // **************************************************
    // UPDATE DEVICE INSTANCE
    // **************************************************
    private void updateDeviceInstance(Device2 device) {

        if (!verbose || device.deviceType == mDefaultDeviceType) {
            Logger.v(TAG, "START updateDeviceInstance");
        }

        // Type detection and syncing from the primary service run before the on/off branch,
        // because each case below depends on the device type.
        device.detectTypeFromServices();
        
        // keep synced
        device.copyFromPrimaryService();
        
        // **************************************************
        // CASE ONE: DEVICE HAS ONLINE SERVICE
        // **************************************************
        if (device.hasOnOrVerifyingService()) {
            
            // A device with any service on or verifying is moved to its network map id, possibly
            // evicting another device that holds that key.
            updateMapIdForDeviceNotOff(device);
            
            // A device whose type is still unknown is only reported to metrics while the context
            // is active; it is not powered on or added to the allowed list.
            if (DeviceType.UNKNOWN == device.getDeviceType()) {
                
                if (BelsarioContext.getInstance().isActive()) {
                    MetricsLogger.logDeviceDiscovered(device);
                }
                
            } else {
                
                if (!verbose || device.deviceType == mDefaultDeviceType) {
                    Logger.v(TAG, "UpdateDeviceInstance: for " + device.toDetailString());
                }
                
                // Known-type devices without all required services are left as they are and not
                // offered as allowed devices.
                if (device.hasAllRequiredServices()) {
                    if (!verbose || device.deviceType == mDefaultDeviceType) {
                        Logger.v(TAG, "UpdateDeviceInstance: hasRequiredServices=true");
                    }
                    
                    // updateFromPrimaryServices is called before the validity check so device
                    // fields reflect the primary services first.
                    device.updateFromPrimaryServices();
                    
                    // All services present but one not valid means the device is treated as off,
                    // and turnOffDevice also resets it.
                    if (device.hasAllServicesValid()) {
                        if (!verbose || device.deviceType == mDefaultDeviceType) {
                            Logger.v(TAG, "UpdateDeviceInstance: requiredServicesAreValid=true");
                        }
                        
                        // powerOn happens even when the context is inactive; only the controller
                        // setup and allowed-list steps depend on isActive.
                        device.powerOn();
                        
                        // the controller is only set up while the SDK is active
                        if (BelsarioContext.getInstance().isActive()) {
                            // The result of ensureController decides whether the device reaches
                            // the allowed list in this pass.
                            boolean foundController = device.ensureController();
                            
                            // log discovery only for the first few power-ons
                            if (device.powerOnCount <= 3) {
                                // Metrics are sent while powerOnCount is 3 or lower, so a device
                                // that powers on for the fourth time is no longer reported.
                                MetricsLogger.logDeviceDiscovered(device);
                            }
                            
                            if (!foundController) {
                                if (device.deviceType == mDefaultDeviceType) {
                                    Logger.v(TAG, "updateDeviceInstance: setController returned false");
                                }
                                
                                // Returning here skips addAllowedDevice and the end log, so a
                                // device without a controller is powered on but not exposed.
                                return;
                            }
                        }
                        
                    } else {
                        
                        turnOffDevice(device);
                    }
                    
                    // Reached for a powered-on device with a controller and for a device just
                    // turned off; addAllowedDevice then either lists it or, for an off device, may
                    // remove it from the cache.
                    if (BelsarioContext.getInstance().isActive()) {
                        if (!verbose || device.deviceType == mDefaultDeviceType) {
                            Logger.v(TAG, "updateDeviceInstance: adding to allowed devices");
                        }
                        addAllowedDevice(device);
                    }
                    
                }
            }
            
            // **************************************************
            // CASE TWO: DEVICE HAS NO ONLINE SERVICE
            // **************************************************
        } else {
            
            // **************************************************
            // UPDATE MAP IF ONLY TURNED OFF
            // **************************************************
            
            updateMapIdForDeviceOff(device);
            
            // With no service on or verifying, unknown or incomplete devices stop after being
            // re-keyed to their secondary id.
            if (DeviceType.UNKNOWN == device.getDeviceType() || device.hasAllRequiredServices() == false) {
                // END OF PROCESSING
            } else {

                // turn off group of services
                device.updateFromPrimaryServices();
                
                // A complete device of known type with no active service is powered off and reset,
                // then passed to addAllowedDevice, which may drop it entirely.
                turnOffDevice(device);
                
                if (BelsarioContext.getInstance().isActive()) {
                    addAllowedDevice(device);
                }
            }
        }

        Logger.v(TAG, "END updateDeviceInstance");
    }
    
    /**
     * powerOff comes before reset so the power state change is recorded before the device's
     * endpoint state is cleared.
     */
    private void turnOffDevice(Device2 device) {
        device.powerOff();
        
        // prepare device for next use...
        device.reset();
    }
    
    // **************************************************
    /**
     * The one and only method for removing a device completely
     * Removes from device collection, allowed device collection and
     * all services of this device.
     */
    private void removeDevice(Device2 device) {
        
        // remove from allowed device collection
        allowedDevices.remove(device);
        
        // remove from device collection
        devicesByMapId.remove(device.activeIp);
        
        // remove from services collection
        for (Service2 service : device.services.values()) {
            // Services are removed by uuid from the shared map; the device's own services map is
            // left as is.
            servicesById.remove(service.uuid);
        }
    }
    
    // **************************************************
    private void updateMapIdForDeviceNotOff(Device2 device) {
        
        if (!verbose || device.deviceType == mDefaultDeviceType) {
            Logger.v(TAG, "IN updateMapIdForDeviceNotOff");
        }
        
        // An inconsistency is only logged; the re-keying below proceeds anyway.
        if (!hasConsistentIds(device)) {
            Logger.d(TAG, "SHOULD NOT HAPPEN - inconsistent IDs");
        }
        
        // **************************************************
        // remove the existing id mapping if it exists...
        // **************************************************
        if (device.activeIp.equalsIgnoreCase(device.ipAddress) == false) {
            // The old key is dropped only when activeIp differs from the device IP, since a
            // matching key would be re-put unchanged below.
            if (devicesByMapId.containsKey(device.activeIp)) {
                devicesByMapId.remove(device.activeIp);
            }
        }
        
        // The lookup and put below use device.activeIp as set by saveActiveIp.
        device.saveActiveIp();
        
        // what is the map id now
        for (Service2 service : device.services.values()) {
            // Each service recomputes its internal map id after the device changes key, so later
            // updates from these services look up the same key.
            service.resetInternalMapId();
        }
        
        // **************************************************
        // see if we have to merge the devices or move this device, etc
        // **************************************************
        Device2 otherDevice = devicesByMapId.get(device.activeIp);
        
        if (otherDevice != null) {
            
            // Finding itself means the device is already mapped under this key and nothing more
            // needs to move.
            if (otherDevice == device) {
                return;
            }
            
            // dealing with collision
            
            if (!verbose || device.deviceType == mDefaultDeviceType) {
                Logger.v(TAG, "Dealing with collision by turning off device" );
            }
            
            // **************************************************
            // handle collision
            // **************************************************
            
            otherDevice.powerOff();
            
            // The evicted device's services are all marked invalid so the next
            // updateDeviceInstance for it finds no active service.
            for (Service2 service : otherDevice.services.values()) {
                service.markInvalid();
            }
            
            // clear the endpoint
            otherDevice.reset();
            
            // Moves the evicted device back to its secondary id key; this must run before the put
            // below, because it removes the shared key and would otherwise delete this device's
            // new entry.
            updateMapIdForDeviceOff(otherDevice);
            
            // The evicted device is now powered off, so addAllowedDevice may remove it completely;
            // after this block the current device is put under the shared key, replacing any
            // leftover entry.
            if (BelsarioContext.getInstance().isActive()) {
                addAllowedDevice(otherDevice);
            }
            
        }
        
        // **************************************************
        // clean up by adding to the devices list
        // **************************************************
        devicesByMapId.put(device.activeIp, device);
    }
    
    // **************************************************
    private void updateMapIdForDeviceOff(Device2 device) {
        
        if (!verbose || device.deviceType == mDefaultDeviceType) {
            Logger.v(TAG, "IN updateMapIdForDeviceOff ");
        }
        
        // **************************************************
        // SYNC BACK THE IP ADDRESS TO THE SECONDARY ID
        // **************************************************

        if (device.activeIp.equalsIgnoreCase(device.secondaryIp) == false) {
            // The old key must be removed before activeIp changes, or the entry under the network
            // map id would be left behind.
            devicesByMapId.remove(device.activeIp);

            // sync the device
            device.activeIp = device.secondaryIp;

            // sync the map ids of its services
            for (Service2 service : device.services.values()) {
                // Services go back to their storage ids, so the next update that arrives with a
                // network map id no longer finds this device by that key.
                service.internalMapId = service.storageMapId;
            }

            // Example: a device at activeIp equal to its map id with secondaryIp "SMI_abc" ends up
            // keyed only under "SMI_abc"; a device already at its secondary id is not touched.
            devicesByMapId.put(device.activeIp, device);
        }
    }
    
    // *****************************************************************
    // ** Device Cache Processor Methods
    // *****************************************************************
    
    /**
     * Sorts a copy of the allowed devices on the UI thread and
     * broadcasts that the cache has changed.
     */
    private void notifyDeviceCacheChanged(Device2 device) {
        // The copy is taken on the calling thread, so the UI-thread task sorts a fixed snapshot
        // rather than the list other updates keep editing.
        final ArrayList<Device2> sortedList = new ArrayList<Device2>(allowedDevices);
        // Sorting and broadcasting happen on the UI thread, which is also where
        // sortedAllowedDevices is replaced.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // The field points to the new list before it is sorted, and the sort runs on that
                // same list in place.
                sortedAllowedDevices = sortedList;
                try {
                    // A sort failure is only logged, leaving the list in copy order; the broadcast
                    // is still sent.
                    Collections.sort(sortedAllowedDevices);
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
                Intent intent = new Intent("tv.belsario.action.DEVICE_CACHE_CHANGED");
                // The device id extra is added only for a non-null device; reset and clearAll send
                // the bare action.
                if (device != null) {
                    intent.putExtra("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID", device.deviceId);
                }
                // A local broadcast reaches only receivers in this app process that registered for
                // the action with LocalBroadcastManager.
                LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(intent);
            }
        });

    }
    
    /**
     * Checks that all services of the device share the device's
     * secondary id and ip address.
     */
    private boolean hasConsistentIds(Device2 device) {

        // Despite its name, this local holds the secondary id, which every service's storage id is
        // expected to match.
        String uuid = device.secondaryIp;
        String ipAddress = device.ipAddress;

        // Both comparisons ignore case, and a device with no services counts as consistent.
        for (Service2 service : device.services.values()) {
            if (service.storageMapId.equalsIgnoreCase(uuid) == false) {
                return false;
            }

            if (service.ipAddress.equalsIgnoreCase(ipAddress) == false) {
                return false;
            }
        }

        return true;
    }
    
    // *****************************************************************
    // ** Client Apps: Cache Prune/Storage Hooks
    // *****************************************************************
    
    /*
     * FILTER BASED ON EXPECTED SERVICE TYPE LIST
     */
    private boolean isRequiredServiceUpdate(Service2 instService) {
        
        ServiceType serviceType = instService.serviceType;
        
        // Services of unknown type are rejected outright, before the device type is considered.
        if (serviceType == ServiceType.UNKNOWN) {
            Logger.w(TAG, "Should not happen! Received service update with unknown type!");
            return false;
        }
        
        // The device type comes from the service itself, not from any cached device.
        DeviceType expectedDeviceType = instService.getDeviceType();
        
        // explicit check for bad device to send debug log
        if (expectedDeviceType.equals(DeviceType.BAD_DEVICE)) {
            // BAD_DEVICE is compared with equals while the UNKNOWN check below uses ==; both work
            // for enum constants.
            Logger.w(TAG, "Discarding service with BAD_DEVICE type: " + instService.formatStatusLine());
            return false;
        }
        
        // ALL UNKNOWN SERVICES ARE ALLOWED - WE ARE LENIENT UNTIL WE KNOW A DEVICE IS BAD
        if (expectedDeviceType == DeviceType.UNKNOWN) {
            // Services whose device type is not yet known pass through so they can be grouped and
            // identified later.
            Logger.w(TAG, "isRequiredServiceUpdate() - = " + instService.friendlyName + " - "+ serviceType);
            return true;
        }
        
        // For a known device type, the update passes only when that type supports the service
        // type; a false result drops the update before it reaches the cache.
        boolean isValid = expectedDeviceType.supportsService(instService.serviceType);
        if (!isValid) {
            if (!verbose || instService.serviceType == mDefaultServiceType) {
                Logger.v(TAG, "Found a service not really required:" + instService.friendlyName + " "
                    + instService.friendlyName + " " + instService.ipAddress);
                Logger.v(TAG, "Found a service not really required: DEV=" + expectedDeviceType + " SERV=" + serviceType);
            }
        }
        // This result is used only for discovery updates; restored services do not pass through
        // it.
        return isValid;
        
    }
    
    // *****************************************************************
    // ** Persistent Storage Hooks
    // *****************************************************************

    private boolean shouldStoreDevice(Device2 device) {
        // Returns false for every device, so storeServices skips each device and addAllowedDevice
        // removes every powered-off allowed device.
        return false;
    }
    
    // storage is currently disabled: the BSSID is never reported as available
    private boolean isBssidAvailable() {
        // Both readStoredServices and storeServices test this first and return after a warning
        // while it returns false.
        return false;
    }
    
    // **************************************************
    // READ API
    // **************************************************
    
    private void readStoredServices() {
        
        // With the availability check returning false, initialize restores nothing and the cache
        // starts empty.
        if (!isBssidAvailable()) {
            Logger.w(TAG, "Unable to read stored services, BSSID is unavailable");
            return;
        }
        
        Logger.d("BelsarioStorage", "=== Begin ReadServices: BSSID = + " + bssid + " ===");
        
        // The two lists are read separately and matched by index, so entry i of the types list
        // must describe entry i of the details list.
        ArrayList<ServiceType> storedServicesTypes = SessionStorage.getServiceTypes(bssid);
        ArrayList<String> storedServicesData = SessionStorage.getServiceDetails(bssid);
        
        if (storedServicesTypes != null && storedServicesData != null) {
            // The loop runs over the types list length and reads the details list at the same
            // index, relying on both lists having the same length.
            for (int i = 0; i < storedServicesTypes.size(); i++) {
                ServiceType type = storedServicesTypes.get(i);
                String serialString = storedServicesData.get(i);
                
                Service2 service = null;
                // Every SSDP-family type is restored as SsdpService, while MSF and Google Cast
                // each have their own class; any other or null type yields no instance.
                if (type != null && type.isSsdp()) {
                    service = new SsdpService();
                } else if (type == ServiceType.SAMSUNG_MSF) {
                    service = new SamsungMsfService();
                } else if (type == ServiceType.GOOGLECAST) {
                    service = new GoogleCastService();
                }
                
                if (service == null) {
                    Logger.d("BelsarioStorage", "SHOULD NOT HAPPEN -- null instance");
                } else {
                    // useStorageMapId is called after deserializing, so the restored service is
                    // keyed by its stored id and regroups with its siblings by the device's
                    // secondary id.
                    service.fromJsonString(serialString);
                    service.useStorageMapId();
                    // Services other than SSDP or MSF are restored as invalid, so they count as
                    // present but not valid until a fresh discovery update arrives.
                    if (!service.serviceType.isSsdpOrMsf()) {
                        service.markInvalid();
                    }
                    service.clearPending();
                    Logger.v("BelsarioStorage", "Recovered service (" + i + ")\n" + service.formatStatusLine());
                    
                    // 2592000000 ms is 30 × 24 × 3600 × 1000, so a service whose age is at most 30
                    // days is restored.
                    if (service.getAgeMillis() <= 2592000000L) {
                        // Passing true skips the required-service filter and the final
                        // storeServices call in updateService.
                        updateService(service, true);
                    } else {
                        Logger.w("BelsarioStorage", "Ignoring service older than 60 days!" + service.formatStatusLine());
                    }
                }
            }
        }
        
        Logger.d("BelsarioStorage", "=== End ReadServices: BSSID = + " + bssid + " ===");
    }
    
    // *****************************************************************
    // ** Allowed Devices
    // *****************************************************************
    
    public void pushFoundDevicesToAllowedDevices() {
        
        Logger.v(TAG, "START: Pushing found devices to allowed devices");
        
        // The values are copied first because updateDeviceInstance can remove and re-put devices
        // in the same map, which would otherwise change what the loop visits.
        Collection<Device2> allDevices = devicesByMapId.values();
        ArrayList<Device2> devices = new ArrayList<Device2>();
        for (Device2 device : allDevices) {
            devices.add(device);
        }
        
        // Each device is re-evaluated from its current services, which may power it on, turn it
        // off, or add or remove it from the allowed devices.
        for (Device2 device : devices) {
            updateDeviceInstance(device);
        }
        
        Logger.v(TAG, "END: Pushing found devices to allowed devices");
    }
    
    @VisibleForTesting
    public void addAllowedDevice(Device2 device) {
        
        // Devices not allowed by config are neither added, removed nor announced, but the cache
        // state is still logged.
        if (device.isAllowedByConfig()) {
            // off devices that are not kept in storage are removed completely
            if (device.isPowerOff() && !shouldStoreDevice(device)) {
                // removeDevice drops the device and its services from every map, so a later
                // discovery update for it creates a new device.
                removeDevice(device);
            } else if (!allowedDevices.contains(device)) {
                // The contains check keeps the list free of duplicates when the same device is
                // re-evaluated many times.
                allowedDevices.add(device);
            }
            
            // Called for both additions and removals, and also when the device was already listed,
            // so observers can refresh that device's state.
            notifyDeviceCacheChanged(device);
        }
        
        // Logs the full table on every call, including for devices skipped by config.
        logCacheState();
    }
    
    // **************************************************
    // WRITE API
    // **************************************************

    // multiplatform storage counter
    private static int storeCount = 0;
    
    /**
     * Package-private so other classes in this package, such as tests, can trigger a write.
     */
    void storeServices() {
        
        if (!isBssidAvailable()) {
            Logger.w(TAG, "Unable to store services, BSSID is unavailable");
            return;
        }
        
        // The static counter increases only on calls that get past the availability check, which
        // numbers the write attempts in the log.
        Logger.d("BelsarioStorage", "=== Begin StoreServices [" + (++storeCount) + "]  BSSID = " +
            bssid + "===");
        
        // Both maps are keyed by service uuid, so each stored service has a JSON body and a type
        // name under the same key for SessionStorage to pair up.
        HashMap<String, String> storedServicesData = new HashMap<String, String>();
        HashMap<String, String> storedServicesTypes = new HashMap<String, String>();
        
        // Devices are taken from the live map, so a device re-keyed during the loop may be seen
        // once or not at all.
        for (Device2 device : devicesByMapId.values()) {
            
            // Only devices passing shouldStoreDevice contribute services; the others are logged as
            // skipped.
            if (shouldStoreDevice(device)) {
                
                Logger.d("BelsarioStorage", "SAVING device : " + device.deviceType.toString() +
                    " | " + device.friendlyName +
                    " | " + device.secondaryIp);
                
                for (Service2 service : device.services.values()) {
                    String serialString = service.toJsonString();
                    storedServicesData.put(service.uuid, serialString);
                    storedServicesTypes.put(service.uuid, service.serviceType.toString());
                    Logger.d("BelsarioStorage", "SAVING service: " + service.serviceType.toString() + " | " + service.storageMapId);
                }
                
            } else {
                Logger.d("BelsarioStorage", "SKIPPING device : " + device.deviceType.toString() +
                    " | " + device.friendlyName +
                    " | " + device.secondaryIp);
            }
            
        }
        
        // The maps are handed over even when empty, so a write with no stored devices still passes
        // an empty set for this network id.
        SessionStorage.saveServices(bssid, storedServicesData, storedServicesTypes);
        
        Logger.d("BelsarioStorage", "=== End StoreServices [" + storeCount + "]  BSSID = " + bssid + "===");
        
    }
    
    // *****************************************************************
    // ** Logging
    // *****************************************************************

    public void logCacheState() {
        
        Logger.i(TAG, "=================================");
        Logger.i(TAG, "Device Cache: SDKActive=" + BelsarioContext.getInstance().isActive());
        Logger.i(TAG, "=================================");
        
        // Column widths are fixed by the format; longer values push later columns to the right
        // instead of being cut.
        Logger.i(TAG, String.format("%-2s %-3s %-20s %-12s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n",
            "#", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER", "MODEL NAME", "MODEL NUMBER", "IP ADDRESS",
            "STORAGE ID", "MAP ID", "Service UUID"));
        
        Logger.i(TAG, "-----------------------------------------------------------------");
        Logger.i(TAG, "Services (" + servicesById.size() + ")");
        Logger.i(TAG, "-----------------------------------------------------------------");
        // Counters start at 0 and are pre-incremented, so rows are numbered from 01 with two-digit
        // zero padding.
        int sid = 0;
        for (Service2 service : servicesById.values()) {
            // formatStatusLine supplies the row body; the numbering prefix is added here.
            Logger.i(TAG, String.format("%02d %s", ++sid, service.formatStatusLine()));
        }
        
        Logger.i(TAG, "---------------------------------");
        Logger.i(TAG, "All Devices (" + devicesByMapId.size() + ")");
        Logger.i(TAG, "---------------------------------");
        int did = 0;
        for (Device2 device : devicesByMapId.values()) {
            Logger.i(TAG, String.format("%02d %s", ++did, device.getDebugTable()));
        }
        
        Logger.i(TAG, "---------------------------------");
        Logger.i(TAG, "Allowed Devices (" + allowedDevices.size() + ")");
        Logger.i(TAG, "---------------------------------");
        int aid = 0;
        for (Device2 device : allowedDevices) {
            Logger.i(TAG, String.format("%02d %s", ++aid, device.getDebugTable()));
        }
        
        Logger.i(TAG, "=================================");
        Logger.i(TAG, "\n");
        
        // **************************************************
        // Performance Testing
        // **************************************************
        
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        // This section lists only allowed devices, not every cached device.
        Logger.i("PerformanceTesting", "Device Cache Performance (" + allowedDevices.size() + ")");
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        
        Logger.i("PerformanceTesting", String.format("%-3s %-20s %-8s %-8s %-8s %-8s %-12s %-12s\n",
            "STA",
            "FRIENDLY NAME", "T2ON_W", "T2ON_S", "T2OFF_W", "T2OFF_S",
            "T2OFF_BELKIN", "T2ON_BELKIN"));
        
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        for (Device2 device : allowedDevices) {
            // Each row comes from Device2.describe, so the columns shown in the header above
            // depend on that method's output.
            Logger.i("PerformanceTesting", device.describe());
        }
        
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "\n");
    }
    
    /**
     * Field initializers run before the constructor body wherever they appear in the class, so
     * this value is set before any logging check uses it.
     */
    private ServiceType mDefaultServiceType = ServiceType.MEDIA_RENDERER;
    
    /**
     * Used only in the device-level logging checks, in the same way mDefaultServiceType is used
     * for service-level logs.
     */
    private DeviceType mDefaultDeviceType = DeviceType.LG_NETCAST;
    
    // when set, verbose logs are limited to mDefaultServiceType / mDefaultDeviceType
    private boolean verbose = true;
}

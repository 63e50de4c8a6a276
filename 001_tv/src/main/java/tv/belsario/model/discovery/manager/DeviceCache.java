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
import tv.belsario.model.session.DeviceCacheStorage;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.model.types.services.CastServiceInstance;
import tv.belsario.model.types.services.MSFServiceInstance;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.model.types.services.ServiceStatus;
import tv.belsario.model.types.services.ServiceType;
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
 * Persistent storage is handled by DeviceCacheStorage; on changes the
 * cache sends a local broadcast.
 */
public class DeviceCache {
    
    private static final String TAG = "a";


    private static DeviceCache instance = null;
    
    private boolean initialized;
    // network id of the current network
    private String bssid;
    
    public ConcurrentHashMap<String, ServiceInstance> servicesById;
    private ConcurrentHashMap<String, DeviceInstance> devicesByMapId;
    private CopyOnWriteArrayList<DeviceInstance> allowedDevices;
    
    // sorted list is maintained separately
    private ArrayList<DeviceInstance> sortedAllowedDevices;
    
    /**
     * This provides a quick check when adding a service.
     * Set to true (by a low-level call to updateService)
     * when an update service event results in a change to
     * the hierarchy or status of a service or device.
     */
    private boolean serviceChanged;
    
    /**
     * The lazy creation is not synchronized; callers are expected to use it from one thread.
     */
    public static DeviceCache getInstance() {
        if (instance == null)
            instance = new DeviceCache();
        return instance;
    }
    
    @VisibleForTesting
    public static void setInstance(final DeviceCache deviceCache) {
        instance = deviceCache;
    }
    
    @VisibleForTesting
    public DeviceCache() {
        initialized = false;
        
        servicesById = new ConcurrentHashMap<String, ServiceInstance>();
        devicesByMapId = new ConcurrentHashMap<String, DeviceInstance>();
        allowedDevices = new CopyOnWriteArrayList<DeviceInstance>();
        sortedAllowedDevices = new ArrayList<DeviceInstance>();
        
        serviceChanged = false;
    }
    
    // *****************************************************************
    // ** Initialize Device Cache
    // *****************************************************************
    
    public void initialize() {
        
        initialized = true;
        
        bssid = Environment.getNetworkManager().getDefaultNetworkId();
        Logger.v(TAG, "[" + bssid + "] Device Cache Initializing");
        
        readStoredServices();
        Logger.v(TAG, "[" + bssid + "] Logging state after initial read of stored services");
        logCacheState();
    }
    
    /**
     * Unlike clearAll, this marks the cache uninitialized, so updateService ignores updates until
     * initialize runs again, and storage is left as is.
     */
    public void reset() {
        
        initialized = false;
        bssid = "";
        servicesById.clear();
        allowedDevices.clear();
        devicesByMapId.clear();
        sortedAllowedDevices.clear();
        
        // notify observers
        notifyDeviceCacheChanged(null);
    }
    
    public void clearAll() {
        
        Logger.v(TAG, "Clearing all devices and services and storage!");
        
        servicesById.clear();
        allowedDevices.clear();
        devicesByMapId.clear();
        sortedAllowedDevices.clear();
        
        notifyDeviceCacheChanged(null);
        
        storeServices();
    }
    
    // *****************************************************************
    // ** Device Cache Accessors (API)
    // *****************************************************************
    
    public Collection<DeviceInstance> getAllDevices() {
        return devicesByMapId.values();
    }
    
    public int getDeviceCount() {
        return devicesByMapId.size();
    }
    
    /**
     * Returns the live list used on the UI thread, not a copy; it is updated asynchronously by
     * notifyDeviceCacheChanged.
     */
    public ArrayList<DeviceInstance> getAllowedDevices() {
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
    public boolean updateExistingService(ServiceInstance service) {
        
        // prepareForUpdate runs on the cached service even when the method returns false.
        ServiceInstance updateService = servicesById.get(service.id);
        
        if (updateService != null) {
            
            updateService.prepareForUpdate();
            
            boolean isSameDevice = updateService.isSameDevice(service);
            
            if (service.isOn() && updateService.isOn() && isSameDevice) {
                updateService.notifyChanged();
                return true;
            }
            
            if (service.isOff() && updateService.isOff() && isSameDevice) {
                return true;
            }
            
        }
        
        return false;
    }
    
    @VisibleForTesting
    int countServicesOfType(ServiceType type) {
        
        int count = 0;
        
        for (ServiceInstance service : this.servicesById.values()) {
            if (service.type == type) {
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
        
        String serviceLimitConfiguration = null;
        if (type == ServiceType.WAN_DEVICE) {
            serviceLimitConfiguration = "discoveryModule.cache.wanServicesLimit";
        } else if (type == ServiceType.WIFI_DEVICE) {
            serviceLimitConfiguration = "discoveryModule.cache.wifiServicesLimit";
        } else {
            return false;
        }
        
        ConfigManager config = ConfigManager.getInstance();
        long serviceLimit = config.getFeatureIntegerConfig(serviceLimitConfiguration, 10);
        int serviceCount = countServicesOfType(type);
        
        // With no limit configured, the 11th service of a type is refused (10 already cached).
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
    public void updateService(ServiceInstance updateService, boolean fromStorage) {
        
        if (!verbose || updateService.type == mDefaultServiceType) {
            String fS = fromStorage ? "from storage = " : "from discovery = ";
            Logger.v(TAG, "updateService " + fS + updateService.describeShort());
        }
        
        // **************************************************
        // CHECK INITIALIZED
        // **************************************************
        
        if (!initialized) {
            if (!verbose || updateService.type == mDefaultServiceType) {
                Logger.v(TAG, "Skipping service update, DeviceCache is not initialized!");
            }
            return;
        }
        
        // A live service from discovery is expected to use its IP address as its map id; a
        // mismatch is logged loudly but still processed.
        if (!fromStorage && updateService.isOn()) {
            if (!updateService.ipAddress.equals(updateService.deviceMapId)) {
                Logger.e(TAG, "Trying to update device cache with the service instance whose internalIP and deviceMapID are not same");
                Logger.wtf();
            }
        }
        
        // **************************************************
        // DROP SERVICE LOGIC
        // **************************************************
        
        if (!fromStorage) {
            // Restored services skip this filter, which runs only for discovery updates.
            if (!isRequiredServiceUpdate2(updateService)) {
                if (!verbose || updateService.type == mDefaultServiceType) {
                    Logger.v(TAG, "Filtering out service that is not required -" + updateService.serviceName + " " + updateService.ipAddress + " " + updateService.type);
                }
                return;
            }
        }
        
        // This is reset for every update. Later steps (new service, copy,
        // updateOtherServicesOfDevice) set it, and it decides whether storeServices runs.
        serviceChanged = false;
        
        // **************************************************
        // HANDLE NEW SERVICE
        // **************************************************
        
        ServiceInstance activeService = servicesById.get(updateService.id);
        
        if (activeService == null) {
            // ID is different, Create or Attach to as New Service
            
            if (isServiceLimitReached(updateService.type)) {
                Logger.w(TAG, "TOO MANY SERVICES: dropping service update due to limit on total services " + updateService);
                return;
            }
            
            updateService.prepareForUpdate();
            
            // a new service that is off or invalid is not added
            if (!fromStorage && (ServiceStatus.OFF == updateService.status || ServiceStatus.INVALID == updateService.status)) {
                Logger.w(TAG, "SHOULD NOT HAPPEN: Received service update with OFF/INVALID status for new service!");
                return;
            }
            
            // see if we can find existing device or else register new one
            Logger.v(TAG, "Adding new service = " + updateService.describeShort());
            // This fails when the device already has a service of this type, or when its known
            // type doesn't require this service; in that case nothing is cached.
            if (!createOrAttachToFoundDevice(updateService)) {
                return;
            }
            
            // we have a related service
            serviceChanged = true;
            
            activeService = updateService;
            
        } else {
            activeService.prepareForUpdate();
            
            // **************************************************
            // HANDLE EXISTING SERVICE UPDATE
            // **************************************************
            
            if (activeService.isSameDevice(updateService) == false) {
                
                if (updateService.status == ServiceStatus.OFF || updateService.status == ServiceStatus.INVALID) {
                    // in this case, state changes don't cause any hierarchy change
                    if (!verbose || updateService.type == mDefaultServiceType) {
                        Logger.v(TAG, "Turning off service = " + activeService.describeShort());
                    }
                    // Only the status changes; the old device link and addresses are kept.
                    activeService.status = updateService.status;
                    
                } else { // wasUpdated
                    if (!verbose || updateService.type == mDefaultServiceType) {
                        Logger.v(TAG, "Updating existing service [" + activeService.describeShort() + "] with  new service: [" + updateService.describeShort() + "]");
                    }
                    
                    // a different service maps to the old one
                    if (!activeService.serviceName.equalsIgnoreCase(updateService.serviceName)) {
                        Logger.v(TAG, "SHOULD NOT HAPPEN!");
                        Logger.v(TAG, activeService.dump());
                        Logger.v(TAG, updateService.dump());
                    }
                    
                    // cache the old uuid
                    String oldStorageId = activeService.storageId;
                    
                    if (activeService instanceof CastServiceInstance
                        && updateService instanceof CastServiceInstance) {
                        ((CastServiceInstance) activeService).copyFrom((CastServiceInstance) updateService);
                    } else if (activeService instanceof SSDPServiceInstance
                               && updateService instanceof SSDPServiceInstance) {
                        ((SSDPServiceInstance) activeService).copyFrom((SSDPServiceInstance) updateService);
                    } else if (activeService instanceof MSFServiceInstance
                               && updateService instanceof MSFServiceInstance) {
                        ((MSFServiceInstance) activeService).copyFrom((MSFServiceInstance) updateService);
                    } else {
                        // SHOULD NOT HAPPEN
                        Logger.d(TAG, "SHOULD NOT HAPPEN - unknown service type");
                        // Mixed subclasses can't be copied, so the update is dropped before any
                        // device processing.
                        return;
                    }
                    
                    // restore the old uuid
                    activeService.storageId = oldStorageId;
                    
                    activeService.notifyChanged();
                    
                    // we have a related service
                    serviceChanged = true;
                    
                }
                
            } else { // sameDevice
                
                if (activeService instanceof CastServiceInstance
                    && updateService instanceof CastServiceInstance) {
                    // keep the latest cast route and device info
                    ((CastServiceInstance) activeService).routeInfo = ((CastServiceInstance) updateService).routeInfo;
                    ((CastServiceInstance) activeService).castDevice = ((CastServiceInstance) updateService).castDevice;
                }
                
                if (activeService.status != updateService.status) {
                    
                    activeService.status = updateService.status;
                    
                    // Going from ON to OFF only changes the status; the device update below
                    // handles powering off.
                    if (ServiceStatus.ON == updateService.status) {
                        
                        activeService.notifyChanged();
                    }
                    
                } else {
                    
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
            Logger.w(TAG, "SHOULD NOT HAPPEN: null pointer for service.mDeviceInstance!");
            return;
        }
        
        /*
         * Each service has state they can get from the others, 
         * so now, that the state may have changed, update all related services.
         * Also, update the device instance itself and consider posting update.
         */
        updateOtherServicesOfDevice(activeService);
        // Other services are updated first so that the device's type and status checks see the
        // synced service states.
        updateDeviceInstance(activeService.device);
        
        // store services if they have changed internally
        if (serviceChanged && !fromStorage) {
            storeServices();
        }
        
    }
    
    /*
     * Creates a device if necessary, otherwise adds service to existing
     * PRECONDITION: ServiceInstance pointer is not set yet
     */
    private boolean createOrAttachToFoundDevice(ServiceInstance newService) {
        
        if (!verbose || newService.type == mDefaultServiceType) {
            Logger.v(TAG, "IN createOrAttachToFoundDevice");
        }
        
        if (!verbose || newService.type == mDefaultServiceType) {
            Logger.v(TAG, "DeviceMapID = " + newService.deviceMapId);
        }
        
        DeviceInstance device = devicesByMapId.get(newService.deviceMapId);
        
        // Device not found
        if (device == null) {
            
            // create a new device instance
            device = new DeviceInstance();
            
            // A map id that already holds the SMI_ prefix becomes the secondary id as is;
            // otherwise one is built from the service id, e.g. id "abc" gives "SMI_abc".
            if (newService.deviceMapId.contains("SMI_")) {
                device.secondaryIp = newService.deviceMapId;
            } else {
                device.secondaryIp = "SMI_" + newService.id;
            }
            
            // The device is keyed by the service's current map id, while secondaryIp keeps the
            // SMI_ form used when the device is off.
            device.activeIp = newService.deviceMapId;
            
            device.ipAddress = newService.ipAddress;
            
            // make sure the service storage id is synced
            newService.storageId = device.secondaryIp;
            
            newService.device = device;
            device.services.put(newService.type, newService);
            
            servicesById.put(newService.id, newService);
            devicesByMapId.put(device.activeIp, device);
            
            if (!verbose || newService.type == mDefaultServiceType) {
                Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR NEW DEVICE");
            }
            
            return true;
        }
        
        // *****************************************************************
        // Attach service to existing device
        // *****************************************************************
        
        // check if there is already a service of this type
        ServiceInstance duplicateService = device.services.get(newService.type);
        
        // Only one service per type is kept for a device. A second one is rejected, so
        // updateService returns without marking a change.
        if (duplicateService != null) {
            
            if (!verbose || newService.type == mDefaultServiceType) {
                Logger.w(TAG, "SHOULD RARELY HAPPEN: Found duplicate service!" + device.dump());
            }
            
            return false;
        }
        
        // **************************************************
        // scan list of expected services for this device
        // **************************************************
        
        DeviceType expectedDeviceType = device.deviceType;
        
        // check if expected device type if for unknown device
        if (expectedDeviceType != DeviceType.UNKNOWN) {
            boolean isValidServiceType = false;
            
            ServiceType[] expectedServices = expectedDeviceType.getRequiredServices();
            
            for (ServiceType expectedService : expectedServices) {
                if (newService.type == expectedService) {
                    isValidServiceType = true;
                    break;
                }
            }
            
            // check if the service type is known
            if (isValidServiceType) {
                
                newService.storageId = device.secondaryIp;
                newService.device = device;
                device.services.put(newService.type, newService);
                servicesById.put(newService.id, newService);
                
                if (!verbose || newService.type == mDefaultServiceType) {
                    Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE");
                }
                
                return true;
                
            } else {
                if (!verbose || newService.type == mDefaultServiceType) {
                    Logger.d(TAG, "SHOULD RARELY HAPPEN: Found unexpected device for service!" + device.getDebugTable());
                    Logger.d(TAG, "ABORTING add of service!" + newService.toLogString());
                }
                return false;
            }
            
        } else {
            
            // Here the service is put into the device map before its device field is set, the
            // reverse of the other branch. Nothing reads the field in between.
            newService.storageId = device.secondaryIp;
            device.services.put(newService.type, newService);
            newService.device = device;
            servicesById.put(newService.id, newService);
            
            if (!verbose || newService.type == mDefaultServiceType) {
                Logger.v(TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE of UNKNOWN TYPE");
            }
            
            return true;
        }
        
    }
    
    // **************************************************
    // UPDATE OTHER SERVICES OF DEVICE
    // **************************************************
    private void updateOtherServicesOfDevice(ServiceInstance updateService) {
        
        if (!verbose || updateService.type == mDefaultServiceType) {
            Logger.v(TAG, "IN updateOtherServicesOfDevice");
        }
        
        final DeviceInstance device = updateService.device;

        // The updating service's IP address becomes the device's IP address before the siblings
        // are compared with it.
        device.ipAddress = updateService.ipAddress;

        for (ServiceInstance existingService : device.services.values()) {

            if (existingService.id.equalsIgnoreCase(updateService.id)) {
                continue;
            }
            
            // **************************************************
            // check if both services have same ID but different IP
            // otherwise we have other signal that device is turned off/on
            
            if (!existingService.ipAddress.equalsIgnoreCase(updateService.ipAddress)) {
                
                existingService.invalidate();
                existingService.deviceMapId = updateService.deviceMapId;
                existingService.ipAddress = updateService.ipAddress;
                
                serviceChanged = true;
                
            } else {
                
                // *****************************************************************
                // use a service with a valid ip address
                // to smartly set the status of the other service if appropriate
                // *****************************************************************
                if (updateService.isOn() && (existingService.isOff() || existingService.isVerifying())) {
                    existingService.turnOn();
                    if (!verbose || updateService.type == mDefaultServiceType) {
                        Logger.v(TAG, "Fast turn on for device=" + updateService.device.friendlyName +
                                " | ST=" + existingService.type.toString() +
                                " due to ST=" + updateService.type.toString());
                    }
                } else if (updateService.isOff() && existingService.isOn()) {
                    existingService.turnOff();
                }
            }
            
        }
        
    }
    
    // **************************************************
    // UPDATE DEVICE INSTANCE
    // **************************************************
    private void updateDeviceInstance(DeviceInstance device) {

        if (!verbose || device.deviceType == mDefaultDeviceType) {
            Logger.v(TAG, "START updateDeviceInstance");
        }

        // The type is detected before the primary service is copied, so the type-dependent checks
        // below use the current services.
        device.detectTypeFromServices();
        
        // keep synced
        device.copyFromPrimaryService();
        
        // **************************************************
        // CASE ONE: DEVICE HAS ONLINE SERVICE
        // **************************************************
        if (device.hasOnOrVerifyingService()) {
            
            updateMapIdForDeviceNotOff(device);
            
            // Devices of unknown type are only logged for metrics and never added to the allowed
            // list.
            if (DeviceType.UNKNOWN == device.getDeviceType()) {
                
                if (BelsarioContext.getInstance().isActive()) {
                    MetricsLogger.logDeviceDiscovered(device);
                }
                
            } else {
                
                if (!verbose || device.deviceType == mDefaultDeviceType) {
                    Logger.v(TAG, "UpdateDeviceInstance: for " + device.dump());
                }
                
                if (device.hasAllRequiredServices()) {
                    if (!verbose || device.deviceType == mDefaultDeviceType) {
                        Logger.v(TAG, "UpdateDeviceInstance: hasRequiredServices=true");
                    }
                    
                    device.updateFromPrimaryServices();
                    
                    if (device.hasAllServicesValid()) {
                        if (!verbose || device.deviceType == mDefaultDeviceType) {
                            Logger.v(TAG, "UpdateDeviceInstance: requiredServicesAreValid=true");
                        }
                        
                        device.powerOn();
                        
                        // the controller is only set up while the SDK is active
                        if (BelsarioContext.getInstance().isActive()) {
                            boolean foundController = device.ensureController();
                            
                            // log discovery only for the first few power-ons
                            if (device.powerOnCount <= 3) {
                                MetricsLogger.logDeviceDiscovered(device);
                            }
                            
                            if (!foundController) {
                                if (device.deviceType == mDefaultDeviceType) {
                                    Logger.v(TAG, "updateDeviceInstance: setController returned false");
                                }
                                
                                // Without a controller the device is kept out of the allowed list
                                // until a later update finds one.
                                return;
                            }
                        }
                        
                    } else {
                        
                        // A required service that is not valid turns the whole device off. It is
                        // still passed to addAllowedDevice, which removes it when it is off.
                        turnOffDevice(device);
                    }
                    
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
            
            // A device of unknown type, or one missing a required service, stays in the device map
            // under its secondary id. It is not added to the allowed list.
            if (DeviceType.UNKNOWN == device.getDeviceType() || device.hasAllRequiredServices() == false) {
                // END OF PROCESSING
            } else {

                // turn off group of services
                device.updateFromPrimaryServices();
                
                turnOffDevice(device);
                
                if (BelsarioContext.getInstance().isActive()) {
                    addAllowedDevice(device);
                }
            }
        }

        Logger.v(TAG, "END updateDeviceInstance");
    }
    
    private void turnOffDevice(DeviceInstance device) {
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
    private void removeDevice(DeviceInstance device) {
        
        // remove from allowed device collection
        allowedDevices.remove(device);
        
        // remove from device collection
        devicesByMapId.remove(device.activeIp);
        
        // remove from services collection
        for (ServiceInstance service : device.services.values()) {
            servicesById.remove(service.id);
        }
    }
    
    // **************************************************
    private void updateMapIdForDeviceNotOff(DeviceInstance device) {
        
        if (!verbose || device.deviceType == mDefaultDeviceType) {
            Logger.v(TAG, "IN updateMapIdForDeviceNotOff");
        }
        
        if (!hasConsistentIds(device)) {
            Logger.d(TAG, "SHOULD NOT HAPPEN - inconsistent IDs");
        }
        
        // **************************************************
        // remove the existing id mapping if it exists...
        // **************************************************
        if (device.activeIp.equalsIgnoreCase(device.ipAddress) == false) {
            // Removes the old entry when the active id is about to change; saveActiveIp presumably
            // moves it to the current IP address.
            if (devicesByMapId.containsKey(device.activeIp)) {
                devicesByMapId.remove(device.activeIp);
            }
        }
        
        device.saveActiveIp();
        
        // what is the map id now
        for (ServiceInstance service : device.services.values()) {
            // Service map ids are synced after the device's active id changes, so services and
            // device stay keyed the same way.
            service.syncMapId();
        }
        
        // **************************************************
        // see if we have to merge the devices or move this device, etc
        // **************************************************
        DeviceInstance otherDevice = devicesByMapId.get(device.activeIp);
        
        if (otherDevice != null) {
            
            // Nothing else uses this map id, so the device is already correctly keyed.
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
            
            for (ServiceInstance service : otherDevice.services.values()) {
                service.invalidate();
            }
            
            // clear the endpoint
            otherDevice.reset();
            
            updateMapIdForDeviceOff(otherDevice);
            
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
    private void updateMapIdForDeviceOff(DeviceInstance device) {
        
        if (!verbose || device.deviceType == mDefaultDeviceType) {
            Logger.v(TAG, "IN updateMapIdForDeviceOff ");
        }
        
        // **************************************************
        // SYNC BACK THE IP ADDRESS TO THE SECONDARY ID
        // **************************************************

        if (device.activeIp.equalsIgnoreCase(device.secondaryIp) == false) {
            devicesByMapId.remove(device.activeIp);

            // sync the device
            device.activeIp = device.secondaryIp;

            // sync the map ids of its services
            for (ServiceInstance service : device.services.values()) {
                service.deviceMapId = service.storageId;
            }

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
    private void notifyDeviceCacheChanged(DeviceInstance device) {
        // The copy is made on the calling thread, so later changes to allowedDevices don't alter
        // this snapshot. sortedAllowedDevices is replaced only on the UI thread, so readers there
        // see a fully sorted list.
        final ArrayList<DeviceInstance> sortedList = new ArrayList<DeviceInstance>(allowedDevices);
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Assigned before sorting, so getAllowedDevices returns this list object from this
                // point on.
                sortedAllowedDevices = sortedList;
                try {
                    // A sort failure is logged and the list is kept in its unsorted order, so the
                    // broadcast is still sent.
                    Collections.sort(sortedAllowedDevices);
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
                Intent intent = new Intent("tv.belsario.action.DEVICE_CACHE_CHANGED");
                // A null device (reset, clearAll) sends the broadcast without a device id extra.
                if (device != null) {
                    intent.putExtra("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID", device.deviceId);
                }
                LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(intent);
            }
        });

    }
    
    /**
     * Checks that all services of the device share the device's
     * secondary id and ip address.
     */
    private boolean hasConsistentIds(DeviceInstance device) {

        String uuid = device.secondaryIp;
        String ipAddress = device.ipAddress;

        for (ServiceInstance service : device.services.values()) {
            // The comparisons ignore case, so ids or addresses that differ only in case count as
            // consistent.
            if (service.storageId.equalsIgnoreCase(uuid) == false) {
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
    private boolean isRequiredServiceUpdate2(ServiceInstance instService) {
        
        ServiceType serviceType = instService.type;
        
        // Unknown service types are always dropped, whatever the device type.
        if (serviceType == ServiceType.UNKNOWN) {
            Logger.w(TAG, "Should not happen! Received service update with unknown type!");
            return false;
        }
        
        DeviceType expectedDeviceType = instService.getDeviceType();
        
        // explicit check for bad device to send debug log
        if (expectedDeviceType.equals(DeviceType.BAD_DEVICE)) {
            Logger.w(TAG, "Discarding service with BAD_DEVICE type: " + instService.toLogString());
            return false;
        }
        
        // ALL UNKNOWN SERVICES ARE ALLOWED - WE ARE LENIENT UNTIL WE KNOW A DEVICE IS BAD
        if (expectedDeviceType == DeviceType.UNKNOWN) {
            Logger.w(TAG, "isRequiredServiceUpdate() - = " + instService.serviceName + " - "+ serviceType);
            return true;
        }
        
        boolean isValid = expectedDeviceType.requiresService(instService.type);
        if (!isValid) {
            if (!verbose || instService.type == mDefaultServiceType) {
                Logger.v(TAG, "Found a service not really required:" + instService.serviceName + " "
                    + instService.friendlyName + " " + instService.ipAddress);
                Logger.v(TAG, "Found a service not really required: DEV=" + expectedDeviceType + " SERV=" + serviceType);
            }
        }
        return isValid;
        
    }
    
    // *****************************************************************
    // ** Persistent Storage Hooks
    // *****************************************************************

    private boolean shouldStoreDevice(DeviceInstance device) {
        // Always false, so addAllowedDevice removes every device that turns off, and storeServices
        // would skip every device.
        return false;
    }
    
    // storage is currently disabled: the BSSID is never reported as available
    private boolean isBssidAvailable() {
        return false;
    }
    
    // **************************************************
    // READ API
    // **************************************************
    
    private void readStoredServices() {
        
        // isBssidAvailable always returns false here, so initialize never restores anything and
        // the cache starts empty.
        if (!isBssidAvailable()) {
            Logger.w(TAG, "Unable to read stored services, BSSID is unavailable");
            return;
        }
        
        Logger.d("BelsarioStorage", "=== Begin ReadServices: BSSID = + " + bssid + " ===");
        
        ArrayList<ServiceType> storedServicesTypes = DeviceCacheStorage.readServiceTypes(bssid);
        ArrayList<String> storedServicesData = DeviceCacheStorage.readServiceData(bssid);
        
        if (storedServicesTypes != null && storedServicesData != null) {
            // The two lists are matched by index, so they must have the same order and length; a
            // shorter data list would throw.
            for (int i = 0; i < storedServicesTypes.size(); i++) {
                ServiceType type = storedServicesTypes.get(i);
                String serialString = storedServicesData.get(i);
                
                ServiceInstance service = null;
                if (type.isSSDP()) {
                    service = new SSDPServiceInstance();
                } else if (type == ServiceType.SAMSUNG_MSF) {
                    service = new MSFServiceInstance();
                } else if (type == ServiceType.GOOGLECAST) {
                    service = new CastServiceInstance();
                }
                
                if (service == null) {
                    Logger.d("BelsarioStorage", "SHOULD NOT HAPPEN -- null instance");
                } else {
                    service.deserialize(serialString);
                    service.initAfterRestore();
                    // A service that can't be restored is still added to the cache, but
                    // invalidated, so its device is rebuilt without being treated as on.
                    if (!service.type.isRestorable()) {
                        service.invalidate();
                    }
                    service.finishRestore();
                    Logger.v("BelsarioStorage", "Recovered service (" + i + ")\n" + service.toLogString());
                    
                    // 2592000000 ms is 30 days (30 * 24 * 60 * 60 * 1000), so services with an age
                    // up to 30 days are replayed, even though the log message below says 60 days.
                    if (service.getAgeMillis() <= 2592000000L) {
                        updateService(service, true);
                    } else {
                        Logger.w("BelsarioStorage", "Ignoring service older than 60 days!" + service.toLogString());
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
        
        // The values are copied first because updateDeviceInstance can re-key or remove devices
        // while the loop runs.
        Collection<DeviceInstance> allDevices = devicesByMapId.values();
        ArrayList<DeviceInstance> devices = new ArrayList<DeviceInstance>();
        for (DeviceInstance device : allDevices) {
            devices.add(device);
        }
        
        for (DeviceInstance device : devices) {
            updateDeviceInstance(device);
        }
        
        Logger.v(TAG, "END: Pushing found devices to allowed devices");
    }
    
    @VisibleForTesting
    public void addAllowedDevice(DeviceInstance device) {
        
        // Without a state change nothing is added, removed or broadcast, but the cache state is
        // still logged.
        if (device.hasStateChanged()) {
            // off devices that are not kept in storage are removed completely
            if (device.isOff() && !shouldStoreDevice(device)) {
                removeDevice(device);
            } else if (!allowedDevices.contains(device)) {
                allowedDevices.add(device);
            }
            
            // Observers are notified only when the device reports a state change, including after
            // a removal.
            notifyDeviceCacheChanged(device);
        }
        
        logCacheState();
    }
    
    // **************************************************
    // WRITE API
    // **************************************************

    // multiplatform storage counter
    private static int storeCount = 0;
    
    void storeServices() {
        
        // isBssidAvailable always returns false, so this method returns before writing; storeCount
        // is never incremented.
        if (!isBssidAvailable()) {
            Logger.w(TAG, "Unable to store services, BSSID is unavailable");
            return;
        }
        
        Logger.d("BelsarioStorage", "=== Begin StoreServices [" + (++storeCount) + "]  BSSID = " +
            bssid + "===");
        
        HashMap<String, String> storedServicesData = new HashMap<String, String>();
        HashMap<String, String> storedServicesTypes = new HashMap<String, String>();
        
        for (DeviceInstance device : devicesByMapId.values()) {
            
            if (shouldStoreDevice(device)) {
                
                Logger.d("BelsarioStorage", "SAVING device : " + device.deviceType.toString() +
                    " | " + device.friendlyName +
                    " | " + device.secondaryIp);
                
                for (ServiceInstance service : device.services.values()) {
                    String serialString = service.serialize();
                    // Services are keyed by service id, so a service seen twice is stored once.
                    storedServicesData.put(service.id, serialString);
                    storedServicesTypes.put(service.id, service.type.toString());
                    Logger.d("BelsarioStorage", "SAVING service: " + service.type.toString() + " | " + service.storageId);
                }
                
            } else {
                Logger.d("BelsarioStorage", "SKIPPING device : " + device.deviceType.toString() +
                    " | " + device.friendlyName +
                    " | " + device.secondaryIp);
            }
            
        }
        
        DeviceCacheStorage.storeServices(bssid, storedServicesData, storedServicesTypes);
        
        Logger.d("BelsarioStorage", "=== End StoreServices [" + storeCount + "]  BSSID = " + bssid + "===");
        
    }
    
    // *****************************************************************
    // ** Logging
    // *****************************************************************

    public void logCacheState() {
        
        Logger.i(TAG, "=================================");
        Logger.i(TAG, "Device Cache: SDKActive=" + BelsarioContext.getInstance().isActive());
        Logger.i(TAG, "=================================");
        
        Logger.i(TAG, String.format("%-2s %-3s %-20s %-12s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n",
            "#", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER", "MODEL NAME", "MODEL NUMBER", "IP ADDRESS",
            "STORAGE ID", "MAP ID", "Service UUID"));
        
        Logger.i(TAG, "-----------------------------------------------------------------");
        Logger.i(TAG, "Services (" + servicesById.size() + ")");
        Logger.i(TAG, "-----------------------------------------------------------------");
        int sid = 0;
        for (ServiceInstance service : servicesById.values()) {
            Logger.i(TAG, String.format("%02d %s", ++sid, service.toLogString()));
        }
        
        Logger.i(TAG, "---------------------------------");
        Logger.i(TAG, "All Devices (" + devicesByMapId.size() + ")");
        Logger.i(TAG, "---------------------------------");
        int did = 0;
        for (DeviceInstance device : devicesByMapId.values()) {
            Logger.i(TAG, String.format("%02d %s", ++did, device.getDebugTable()));
        }
        
        Logger.i(TAG, "---------------------------------");
        Logger.i(TAG, "Allowed Devices (" + allowedDevices.size() + ")");
        Logger.i(TAG, "---------------------------------");
        int aid = 0;
        for (DeviceInstance device : allowedDevices) {
            Logger.i(TAG, String.format("%02d %s", ++aid, device.getDebugTable()));
        }
        
        Logger.i(TAG, "=================================");
        Logger.i(TAG, "\n");
        
        // **************************************************
        // Performance Testing
        // **************************************************
        
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "Device Cache Performance (" + allowedDevices.size() + ")");
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        
        Logger.i("PerformanceTesting", String.format("%-3s %-20s %-8s %-8s %-8s %-8s %-12s %-12s\n",
            "STA",
            "FRIENDLY NAME", "T2ON_W", "T2ON_S", "T2OFF_W", "T2OFF_S",
            "T2OFF_BELKIN", "T2ON_BELKIN"));
        
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        for (DeviceInstance device : allowedDevices) {
            Logger.i("PerformanceTesting", device.describe());
        }
        
        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "\n");
    }
    
    /**
     * Verbose logging in this class prints only when verbose is false or the service type equals
     * this value.
     */
    private ServiceType mDefaultServiceType = ServiceType.MEDIA_RENDERER;
    
    /**
     * Device-level verbose logging prints only when verbose is false or the device type equals
     * this value.
     */
    private DeviceType mDefaultDeviceType = DeviceType.LG_NETCAST;
    
    // when set, verbose logs are limited to mDefaultServiceType / mDefaultDeviceType
    private boolean verbose = true;
}

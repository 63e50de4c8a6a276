/*
 * Models one media device on the network as identity strings plus a map of discovered services
 * keyed by service type; getInstance builds a separate record for the Android device running the
 * code. Discovery code fills the services map, detectTypeFromServices settles the device type, and
 * updateFromPrimaryServices or copyFromPrimaryService then copy identity fields from the services
 * chosen for that type. Power state moves through powerOn, powerOff and markPowerInvalid, which
 * keep a transition counter and first-transition timestamps. isActive and the other service checks
 * compare the map against the type's required service list. isAllowedByConfig consults the global
 * context and config manager, and compareTo orders devices with the currently selected one first.
 */
package tv.belsario.model.types.devices;

import tv.belsario.device.filter.DeviceType;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import controller.factory.DeviceControllerFactory;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.services.power.PowerOnService;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.services.ControllerPropertiesProvider;
import tv.belsario.model.types.services.GoogleCastService;
import tv.belsario.model.types.services.SamsungMsfService;
import tv.belsario.model.types.services.Service2;
import tv.belsario.model.types.services.ServiceStatus;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.model.types.services.VizioCastService;
import tv.belsario.utils.Logger;

/**
 * Most fields are public and mutable, and equals, hashCode and compareTo read them directly, so
 * changing identity fields of a device held in a hashed or sorted collection changes where it
 * belongs.
 */
public class Device2 implements Comparable<Device2> {

    // ----------------------------------------
    // Constants
    // ----------------------------------------

    public static final String TAG = "b";

    /**
     * Created lazily by getInstance and reused by every later call; it describes the Android
     * device this code runs on, not a discovered one.
     */
    private static Device2 instance;
    /**
     * The no-arg constructor writes this text into the string identity fields so they start
     * non-null; updateFromPrimaryServices looks for the same text, ignoring case, to decide what a
     * Vizio service may still fill in.
     */
    public static String UNKNOWN_VALUE = "UNKNOWN";

    // ----------------------------------------
    // Device Identity fields
    // ----------------------------------------
    public DeviceType deviceType = DeviceType.UNKNOWN;
    /**
     * Stays at the placeholder until a service copy sets it; since equals compares it with the
     * other placeholder-filled fields, two fresh devices of the same type compare equal.
     */
    public String deviceId = UNKNOWN_VALUE;
    /**
     * If it contains a dash, getBaseIpAddress returns only the part before the first dash.
     */
    public String ipAddress;
    /**
     * Set from ipAddress by saveActiveIp or from secondaryIp by useSecondaryIp; null until one of
     * them runs, and printed as NULL in the debug table.
     */
    public String activeIp = null;
    public String secondaryIp = null;

    // ----------------------------------------
    // Device information
    // ----------------------------------------
    public String uniqueDeviceName;
    public String friendlyName;
    public String serialNumber;
    public String deviceVersion;

    // ----------------------------------------
    // Device information
    // ----------------------------------------
    public String modelName;
    public String modelNumber;
    public String manufacturer;
    public String firmwareVersion;

    // Samsung Tizen and Roku specific fields
    public String hardwareId;
    public String sessionId;
    public String deviceToken;
    public String deviceKey;
    public String tizenAppId;

    // ----------------------------------------
    // Device services
    // ----------------------------------------
    public ConcurrentHashMap<ServiceType, Service2> services = new ConcurrentHashMap<ServiceType, Service2>();

    // ----------------------------------------
    // Device Management
    // ----------------------------------------
    public ConfigDeviceController deviceController = null;

    // ----------------------------------------
    // State Machine specific information
    // ----------------------------------------
    public long offSinceMillis = -1;
    /**
     * Both timestamps use -1 for not yet set; powerOn and powerOff write them only while they
     * still hold -1, so each keeps the time of the first transition into that state.
     */
    public long onSinceMillis = -1;

    // Current power state of this device
    private ServiceStatus powerState = ServiceStatus.OFF;
    /**
     * Counts transitions into ON only; repeated powerOn calls while already ON leave it alone. The
     * copy constructor carries it over, while retryCount is reset to 0 there.
     */
    public int powerOnCount = 0;
    public int retryCount = 0;
    public boolean registered = false;

    // Any controller used to perform power on actions on this device
    public PowerOnService powerController = null;

    // ----------------------------------------
    // Constructors
    // ----------------------------------------

    public Device2()
    {
        ipAddress = "0.0.0.0";
        // The chained assignment gives twelve string fields the placeholder, while ipAddress gets
        // a dotted all-zero address and tizenAppId, activeIp and secondaryIp stay null.
        uniqueDeviceName = friendlyName = serialNumber = deviceVersion =
                modelName = modelNumber = manufacturer = firmwareVersion =
                hardwareId = sessionId = deviceToken = deviceKey =
                UNKNOWN_VALUE;
    }

    /**
     * Copies identity, power and IP state from d but assigns d's services map and controller by
     * reference, so services added through either device show up in both. retryCount starts at 0,
     * and tizenAppId and powerController keep the defaults set by this().
     */
    public Device2(Device2 d)
    {
        this();

        services = d.services;
        deviceController = d.deviceController;

        ipAddress = d.ipAddress;
        uniqueDeviceName = d.uniqueDeviceName;
        friendlyName = d.friendlyName;
        serialNumber = d.serialNumber;
        deviceVersion = d.deviceVersion;
        modelName = d.modelName;
        modelNumber = d.modelNumber;
        manufacturer = d.manufacturer;
        firmwareVersion = d.firmwareVersion;
        hardwareId = d.hardwareId;
        sessionId = d.sessionId;
        deviceToken = d.deviceToken;
        deviceKey = d.deviceKey;

        powerState = d.powerState;
        powerOnCount = d.powerOnCount;
        retryCount = 0;
        registered = d.registered;
        activeIp = d.activeIp;
        secondaryIp = d.secondaryIp;

        deviceId = d.deviceId;
        deviceType = d.deviceType;
        offSinceMillis = d.offSinceMillis;
        onSinceMillis = d.onSinceMillis;

    }

    /**
     * Builds the local-device record on first call from android.os.Build values, typing it ANDROID
     * and setting ON directly instead of through powerOn, so powerOnCount stays 0 and
     * onSinceMillis stays -1.
     */
    public static Device2 getInstance() {
        if (Device2.instance == null) {
            Device2.instance = new Device2();
            Device2.instance.friendlyName = android.os.Build.MODEL;
            Device2.instance.serialNumber = android.os.Build.SERIAL;
            // Reads back friendlyName, so modelName also holds Build.MODEL.
            Device2.instance.modelName = Device2.instance.friendlyName;
            Device2.instance.manufacturer = Build.MANUFACTURER;
            Device2.instance.deviceType = DeviceType.ANDROID;
            Device2.instance.powerState = ServiceStatus.ON;
        }
        return Device2.instance;
    }

    // ----------------------------------------
    // Core Device Information
    // ----------------------------------------

    public void setDeviceType(DeviceType deviceType)
    {
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType()
    {
        return this.deviceType;
    }

    // ----------------------------------------
    // Device Power State
    // ----------------------------------------

    public void powerOn()
    {
        // The early return keeps powerOnCount counting transitions only; from OFF or INVALID the
        // device moves to ON and the count rises. Example: OFF, on, on, markPowerInvalid, on ends
        // with powerOnCount 2.
        if (this.powerState == ServiceStatus.ON)
            return;

        this.powerState = ServiceStatus.ON;
        powerOnCount++;
        if (onSinceMillis == -1) {
            this.onSinceMillis = System.currentTimeMillis();
        }
    }

    public void powerOff()
    {
        // A repeat OFF is ignored; an INVALID device does move to OFF and records offSinceMillis
        // if it was still -1. No counter is kept for OFF transitions.
        if (this.powerState == ServiceStatus.OFF)
            return;

        this.powerState = ServiceStatus.OFF;
        if (offSinceMillis == -1) {
            this.offSinceMillis = System.currentTimeMillis();
        }
    }

    public void markPowerInvalid()
    {
        // Sets INVALID unconditionally without touching counters or timestamps; isPowerOn and
        // isPowerOff then both return false.
        this.powerState = ServiceStatus.INVALID;
    }

    public boolean isPowerOn()
    {
        return this.powerState == ServiceStatus.ON;
    }

    public boolean isPowerOff()
    {
        return this.powerState == ServiceStatus.OFF;
    }

    public boolean isPowerInvalid()
    {
        return this.powerState == ServiceStatus.INVALID;
    }

    // ----------------------------------------
    // Device configuration
    // ----------------------------------------

    public enum AllowedState {
        /**
         * UNIDENTIFIED means the global context was inactive, so the config was not consulted.
         */
        ALLOWED, DISALLOWED, UNIDENTIFIED
    };

    /*
     * isAllowedByConfig()
     *
     * Device2 is allowed if its type is in the config's allowedDeviceSet
     * and it matches the filters of its type's config
     */
    public boolean isAllowedByConfig() {

        // With the help card suppressed and allowed devices not driven by cloud config, every
        // device is allowed without reading the config.
        if (BelsarioContext.getInstance().isHelpCardSuppressed() && !BelsarioContext.getInstance().isCloudConfigForAllowedDevices()) {
            return true;
        }

        try {
            // Membership is tested with deviceType.configKey, so a type whose key is missing is
            // disallowed even if its filters would match; a null set disallows every device.
            Set mAllowedConfigDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();
            if (mAllowedConfigDeviceSet == null) {
                return false;
            }

            if (!mAllowedConfigDeviceSet.contains(deviceType.configKey)) {
                return false;
            }

            // Passing the set check is not enough: the type's own config filters must also match
            // this device, as judged by DeviceMatcher.
            return DeviceMatcher.matchesDeviceFilters(getDeviceType().getDeviceConfig().mFilters, this);
        } catch (Exception e) {
            Logger.w(TAG, "isAllowedByConfig() - Error getting allowed device set from config!");
            return false;
        }
    }

    public AllowedState getAllowedState() {

        if (BelsarioContext.getInstance().isActive() == false) {
            return AllowedState.UNIDENTIFIED;
        }

        return isAllowedByConfig() ? AllowedState.ALLOWED : AllowedState.DISALLOWED;
    }

    // ----------------------------------------
    // Device Services
    // ----------------------------------------

    // Check each service to detect the device type
    public void detectTypeFromServices()
    {
        // If the type is already known nothing to detect
        if (DeviceType.UNKNOWN != deviceType)
            return;

        // Go through each service and detect type from service
        for (Service2 service: services.values()) {
            // ConcurrentHashMap iteration order is not fixed, so when several services report
            // different types, whichever comes first decides and later services are not consulted.
            if (updateTypeFromService(service)) {
                return;
            }
        }

    }

    /**
     * Returns true when the type is known after the call. With the type still UNKNOWN it adopts
     * the service's type; if the service also reports UNKNOWN the two are equal, nothing changes,
     * and false tells the caller to try another service.
     */
    public boolean updateTypeFromService(Service2 service) {

        // If the device type is already set, no need to override
        if(DeviceType.UNKNOWN != this.deviceType)
            return true;

        // Take the type reported by the service
        DeviceType newDeviceType = service.getDeviceType();
        if(this.deviceType != newDeviceType) {
            this.deviceType = newDeviceType;
            return true;
        }

        // Did not manage to detect
        return false;

    }

    /**
     * Generic copy: takes the DIAL service if present, otherwise the first element of a snapshot
     * of the map's values; with no services nothing changes. deviceId comes from the service's
     * uuid field here, unlike updateFromPrimaryServices, which uses deviceId, and firmwareVersion
     * is filled from mac.
     */
    public void copyFromPrimaryService() {
        // Prefer the DIAL service
        Service2 primaryService = services.get(ServiceType.DIAL);

        // Next check any service to update device properties
        if(primaryService == null && services.isEmpty() == false) {
            primaryService = services.values().toArray(new Service2[0])[0];
        }

        // Update device properties from the primaryService
        if(primaryService != null) {
            this.deviceId = primaryService.uuid;
            this.friendlyName = primaryService.friendlyName;
            this.ipAddress = primaryService.ipAddress;
            this.manufacturer = primaryService.manufacturer;
            this.modelName = primaryService.modelName;
            this.modelNumber = primaryService.modelNumber;
            this.serialNumber = primaryService.serialNumber;
            this.firmwareVersion = primaryService.mac;
            this.deviceVersion = primaryService.deviceVersion;
        }
    }


    /**
     * Matches on each service's serviceType field, not on the map key, and ignores status;
     * hasAllServicesValid adds the INVALID check. A type with no required services gives true.
     */
    public boolean hasAllRequiredServices() {

        for (ServiceType requiredServiceType: deviceType.getRequiredServices()) {
            boolean exists = false;
            for (Service2 service: services.values()) {
                if (service.serviceType == requiredServiceType) {
                    exists = true;
                    break;
                }
            }
            if (!exists) return false;
        }
        return true;
    }

    /**
     * True as soon as any service, required or not, is ON or VERIFYING; an empty map gives false.
     */
    public boolean hasOnOrVerifyingService() {

        for (Service2 service: services.values()) {
            if (service.status == ServiceStatus.ON || service.status == ServiceStatus.VERIFYING) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike hasAllRequiredServices, this looks up required services by map key. A missing
     * required service or any INVALID one makes the device inactive; otherwise at least one must
     * be ON or VERIFYING. Example: required DIAL and ECP with DIAL ON and ECP OFF gives true,
     * while DIAL ON and ECP INVALID gives false. A type with no required services is never active.
     */
    public boolean isActive() {

        boolean hasValidServices = false;
        boolean hasInvalidServices = false;
        for (ServiceType requiredServiceType: deviceType.getRequiredServices()) {
            Service2 service = services.get(requiredServiceType);
            if (service == null) return false;
            // Statuses other than these three, such as OFF, set neither flag.
            switch(service.status) {
                case VERIFYING: hasValidServices = true; break;
                case INVALID: hasInvalidServices = true; break;
                case ON: hasValidServices = true; break;
            }
        }

        if (hasInvalidServices) return false;
        else if (hasValidServices) return true;
        else return false;
    }


    /**
     * Each required type needs at least one service with that serviceType whose status is anything
     * but INVALID, so an OFF service passes here though it would not make isActive true. A type
     * with no required services gives true.
     */
    public boolean hasAllServicesValid() {

        for (ServiceType requiredServiceType: deviceType.getRequiredServices()) {
            boolean exists = false;
            for (Service2 service: services.values()) {
                if (service.serviceType == requiredServiceType && service.status != ServiceStatus.INVALID) {
                    exists = true;
                    break;
                }
            }
            if (!exists) return false;
        }

        return true;
    }

    /*
     * For non-standardized devices, create and update device object fields from proprietary services.
     */
    public void updateFromPrimaryServices() {

        // Nothing is copied until the type is known and every required service type is present, so
        // calling this before detectTypeFromServices has no effect.
        if (DeviceType.UNKNOWN == deviceType) {
            return;
        }

        if (!hasAllRequiredServices()) {
            return;
        }

        // Three sources are merged: the cast service supplies identity, IP and version, DIAL
        // supplies manufacturer and serial, and the Vizio service afterwards fills only fields
        // still at the placeholder. The order matters, since running the Vizio block first would
        // let the later blocks overwrite what it set.
        if (deviceType == DeviceType.CHROMECAST || deviceType == DeviceType.SONY_ANDROID_TV) {
            GoogleCastService googleCastService = (GoogleCastService) services.get(ServiceType.GOOGLECAST);
            SsdpService dialService = (SsdpService) services.get(ServiceType.DIAL);
            VizioCastService vizioCastService = (VizioCastService) services.get(ServiceType.VIZIOCAST);

            if (googleCastService != null) {
                this.deviceId = googleCastService.deviceId;
                this.friendlyName = googleCastService.friendlyName;
                this.ipAddress = googleCastService.ipAddress;
                this.modelName = googleCastService.modelName;
                this.firmwareVersion = googleCastService.mac;
                this.deviceVersion = googleCastService.deviceVersion;
            }

            if (dialService != null) {
                this.manufacturer = dialService.manufacturer;
                this.serialNumber = dialService.serialNumber;
            }

            if (vizioCastService != null) {
                // Calling equalsIgnoreCase on the literal means a null field counts as known and
                // is not filled.
                if ("UNKNOWN".equalsIgnoreCase(this.firmwareVersion)) {
                    this.firmwareVersion = vizioCastService.mac;
                }
                if ("UNKNOWN".equalsIgnoreCase(this.manufacturer)) {
                    this.manufacturer = vizioCastService.manufacturer;
                }
                if ("UNKNOWN".equalsIgnoreCase(this.serialNumber)) {
                    this.serialNumber = vizioCastService.serialNumber;
                }
            }
        } else if (deviceType == DeviceType.VIZIO_SMARTCAST) {
            VizioCastService vizioCastService = (VizioCastService) services.get(ServiceType.VIZIOCAST);

            if (vizioCastService != null) {
                this.deviceId = vizioCastService.deviceId;
                this.friendlyName = vizioCastService.friendlyName;
                this.ipAddress = vizioCastService.ipAddress;
                this.manufacturer = vizioCastService.manufacturer;
                this.modelName = vizioCastService.modelName;
                this.modelNumber = vizioCastService.modelNumber;
                this.serialNumber = vizioCastService.serialNumber;
                this.firmwareVersion = vizioCastService.mac;
                this.deviceVersion = vizioCastService.deviceVersion;
            }
        } else if (deviceType == DeviceType.APPLETV) {
            VizioCastService airplayService = (VizioCastService) services.get(ServiceType.AIRPLAY);

            if (airplayService != null) {
                this.deviceId = airplayService.deviceId;
                this.friendlyName = airplayService.friendlyName;
                this.ipAddress = airplayService.ipAddress;
                this.manufacturer = airplayService.manufacturer;
                this.modelName = airplayService.modelName;
                this.modelNumber = airplayService.modelNumber;
                this.serialNumber = airplayService.serialNumber;
                this.firmwareVersion = airplayService.mac;
                this.deviceVersion = airplayService.deviceVersion;
            }
        } else if (deviceType == DeviceType.SONYTV_2014) {
            SsdpService scalarService = (SsdpService) services.get(ServiceType.SONY_SCALAR_WEB_API);

            if (scalarService != null) {
                this.deviceId = scalarService.deviceId;
                this.friendlyName = scalarService.friendlyName;
                this.ipAddress = scalarService.ipAddress;
                this.manufacturer = scalarService.manufacturer;
                this.modelName = scalarService.modelName;
                this.modelNumber = scalarService.modelNumber;
                this.serialNumber = scalarService.serialNumber;
                this.firmwareVersion = scalarService.mac;
                this.deviceVersion = scalarService.deviceVersion;
            }
        } else if (deviceType == DeviceType.SAMSUNGTV_SMART) {
            // DIAL provides identity and firmwareVersion, while the IP address and deviceVersion
            // come only from the MSF service; DIAL's ipAddress is not used.
            SamsungMsfService msfService = (SamsungMsfService) services.get(ServiceType.SAMSUNG_MSF);
            SsdpService dialService = (SsdpService) services.get(ServiceType.DIAL);

            if (dialService != null) {
                this.deviceId = dialService.deviceId;
                this.friendlyName = dialService.friendlyName;
                this.manufacturer = dialService.manufacturer;
                this.modelName = dialService.modelName;
                this.modelNumber = dialService.modelNumber;
                this.serialNumber = dialService.serialNumber;
                this.firmwareVersion = dialService.mac;
            }

            if (msfService != null) {
                this.ipAddress = msfService.ipAddress;
                this.deviceVersion = msfService.deviceVersion;
            }
        } else if (deviceType == DeviceType.SAMSUNGTV_TIZEN) {
            // Fetched as the base Service2, so the shared fields copy from whatever class is
            // stored; only a SamsungMsfService also yields tizenAppId, which otherwise keeps its
            // previous value.
            Service2 msfService = services.get(ServiceType.SAMSUNG_MSF);

            if (msfService != null) {
                this.deviceId = msfService.deviceId;
                this.friendlyName = msfService.friendlyName;
                this.ipAddress = msfService.ipAddress;
                this.manufacturer = msfService.manufacturer;
                this.modelName = msfService.modelName;
                this.modelNumber = msfService.modelNumber;
                this.serialNumber = msfService.serialNumber;
                // The wifiSsid, wifiBssid, wifiMac and ethMac values go into hardwareId,
                // sessionId, deviceToken and deviceKey, in that order.
                this.hardwareId = msfService.wifiSsid;
                this.sessionId = msfService.wifiBssid;
                this.deviceToken = msfService.wifiMac;
                this.deviceKey = msfService.ethMac;
                this.firmwareVersion = msfService.mac;
                if (msfService instanceof SamsungMsfService) {
                    this.tizenAppId = ((SamsungMsfService) msfService).getUrlWithoutScheme();
                }
                this.deviceVersion = msfService.deviceVersion;
            }
        } else if (deviceType == DeviceType.LG_NETCAST || deviceType == DeviceType.XBOX_ONE) {
            Service2 mediaRendererService = services.get(ServiceType.MEDIA_RENDERER);

            if (mediaRendererService != null) {
                this.deviceId = mediaRendererService.deviceId;
                this.friendlyName = mediaRendererService.friendlyName;
                this.ipAddress = mediaRendererService.ipAddress;
                this.manufacturer = mediaRendererService.manufacturer;
                this.modelName = mediaRendererService.modelName;
                this.modelNumber = mediaRendererService.modelNumber;
                this.serialNumber = mediaRendererService.serialNumber;
                this.firmwareVersion = mediaRendererService.mac;
                this.deviceVersion = mediaRendererService.deviceVersion;
            }
        } else if (deviceType == DeviceType.LG_WEBOS) {
            Service2 webosService = services.get(ServiceType.LG_WEBOS);

            if (webosService != null) {
                this.deviceId = webosService.deviceId;
                this.friendlyName = webosService.friendlyName;
                this.ipAddress = webosService.ipAddress;
                this.manufacturer = webosService.manufacturer;
                this.modelName = webosService.modelName;
                this.modelNumber = webosService.modelNumber;
                this.serialNumber = webosService.serialNumber;
                this.firmwareVersion = webosService.mac;
                this.deviceVersion = webosService.deviceVersion;
            }
        } else if (deviceType == DeviceType.ROKU) {
            Service2 ecpService = services.get(ServiceType.ECP);

            if (ecpService != null) {
                this.deviceId = ecpService.deviceId;
                this.friendlyName = ecpService.friendlyName;
                this.ipAddress = ecpService.ipAddress;
                // Roku also stores the service's idfa in uniqueDeviceName and, as Tizen does, the
                // wifiSsid, wifiBssid, wifiMac and ethMac values in hardwareId, sessionId,
                // deviceToken and deviceKey.
                this.uniqueDeviceName = ecpService.idfa;
                this.manufacturer = ecpService.manufacturer;
                this.modelName = ecpService.modelName;
                this.modelNumber = ecpService.modelNumber;
                this.serialNumber = ecpService.serialNumber;
                this.hardwareId = ecpService.wifiSsid;
                this.sessionId = ecpService.wifiBssid;
                this.deviceToken = ecpService.wifiMac;
                this.deviceKey = ecpService.ethMac;
                this.firmwareVersion = ecpService.mac;
                this.deviceVersion = ecpService.deviceVersion;
            }
        } else if (deviceType == DeviceType.WAN_DEVICE) {
            SsdpService wanService = (SsdpService) services.get(ServiceType.WAN_DEVICE);

            if (wanService != null) {
                this.deviceId = wanService.deviceId;
                this.friendlyName = wanService.friendlyName;
                this.ipAddress = wanService.ipAddress;
                this.manufacturer = wanService.manufacturer;
                this.modelName = wanService.modelName;
                this.modelNumber = wanService.modelNumber;
                this.serialNumber = wanService.serialNumber;
                this.firmwareVersion = wanService.mac;
                this.deviceVersion = wanService.deviceVersion;
            }
        } else if (deviceType == DeviceType.WIFI_DEVICE) {
            SsdpService wifiService = (SsdpService) services.get(ServiceType.WIFI_DEVICE);

            if (wifiService != null) {
                this.deviceId = wifiService.deviceId;
                this.friendlyName = wifiService.friendlyName;
                this.ipAddress = wifiService.ipAddress;
                this.manufacturer = wifiService.manufacturer;
                this.modelName = wifiService.modelName;
                this.modelNumber = wifiService.modelNumber;
                this.serialNumber = wifiService.serialNumber;
                this.firmwareVersion = wifiService.mac;
                this.deviceVersion = wifiService.deviceVersion;
            }
        } else if (deviceType == DeviceType.TEST_DEVICE) {
            ControllerPropertiesProvider testService = (ControllerPropertiesProvider) services.get(ServiceType.TEST);
            if (testService != null) {
                this.deviceId = testService.deviceId;
                this.friendlyName = testService.friendlyName;
                this.ipAddress = testService.ipAddress;
                this.manufacturer = testService.manufacturer;
                this.modelName = testService.modelName;
                this.modelNumber = testService.modelNumber;
                this.serialNumber = testService.serialNumber;
                this.firmwareVersion = testService.mac;
                this.deviceVersion = testService.deviceVersion;
            }
        } else {
            // Any other known type falls back to DIAL as its only source; without DIAL the fields
            // keep their current values.
            Service2 dialService = services.get(ServiceType.DIAL);

            if (dialService != null) {
                this.deviceId = dialService.deviceId;
                this.friendlyName = dialService.friendlyName;
                this.ipAddress = dialService.ipAddress;
                this.manufacturer = dialService.manufacturer;
                this.modelName = dialService.modelName;
                this.modelNumber = dialService.modelNumber;
                this.serialNumber = dialService.serialNumber;
                this.firmwareVersion = dialService.mac;
                this.deviceVersion = dialService.deviceVersion;
            }
        }
    }

    // ----------------------------------------
    // Device Management
    // ----------------------------------------

    public boolean ensureController() {
        // An existing controller is kept; if the factory returns null the field stays null, so the
        // next call tries again. The result tells whether a controller is now available.
        if (deviceController != null) {
            return true;
        }

        deviceController = DeviceControllerFactory.createController(this);
        if (deviceController != null) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any controller, including one built by ensureController; passing null makes the
     * next ensureController call build a new one.
     */
    public void setDeviceController(ConfigDeviceController tcoDeviceController) {
        this.deviceController = tcoDeviceController;
    }

    public void reset()
    {

    }

    // ----------------------------------------
    // Device Information
    // ----------------------------------------

    public boolean isSameDeviceAs(Device2 other)
    {
        // If both friendly names are set, they must match
        if (((this.friendlyName != null) && (other.friendlyName != null)) &&
            (!this.friendlyName.equalsIgnoreCase(other.friendlyName)))
                return false;

        // Apart from the names, only the IP text, compared ignoring case, and the device type
        // decide; deviceId is not consulted, unlike in equals.
        return ((this.ipAddress.equalsIgnoreCase(other.ipAddress)) && (this.deviceType == other.deviceType));
    }

    @Override
    public boolean equals(Object object1)
    {
        if (object1 == null) {
            return false;
        }

        if (object1 instanceof Device2) {
            Device2 device1 = (Device2) object1;

            // Identity is deviceId, type, manufacturer, modelName and modelNumber, with strings
            // compared ignoring case; name, IP and power state are left out, so a device seen at a
            // new address still equals its old record.
            if(this.deviceId.equalsIgnoreCase(device1.deviceId) && this.deviceType == device1.deviceType
                    && this.manufacturer.equalsIgnoreCase(device1.manufacturer)
                    && this.modelName.equalsIgnoreCase(device1.modelName)
                    && this.modelNumber.equalsIgnoreCase(device1.modelNumber)) {
                return true;
            }

            return false;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Built from the same fields as equals, with case folded the same way.
        int result = ignoreCaseHash(this.deviceId);
        // The type enters through the enum's own hash, matching the == comparison in equals.
        result = 31 * result + (this.deviceType == null ? 0 : this.deviceType.hashCode());
        result = 31 * result + ignoreCaseHash(this.manufacturer);
        result = 31 * result + ignoreCaseHash(this.modelName);
        result = 31 * result + ignoreCaseHash(this.modelNumber);
        return result;
    }

    /**
     * Folds each char to upper then lower case, the same per-char rule equalsIgnoreCase applies,
     * so strings it treats as equal hash alike; the 31-multiplier loop matches String.hashCode on
     * the folded text. Example: "Ab" and "AB" both fold to "ab", giving 31*97+98 = 3105. Null
     * gives 0.
     */
    private static int ignoreCaseHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public void saveActiveIp() {
        activeIp = ipAddress;
    }

    public void useSecondaryIp() {
        // If secondaryIp was never set, this makes activeIp null.
        activeIp = secondaryIp;
    }

    // ----------------------------------------
    // Overrides
    // ----------------------------------------

    // return -1 (this first)
    // return 1 (other first)
    // return 0 (same)
    @Override
    public int compareTo(@NonNull Device2 other) {
        // if we are the current device then always return that first
        CurrentDeviceModel currentDeviceModelProvider = CurrentDeviceModelProvider.getInstance();
        // Rules in priority order: the current device first, then ON before OFF, then
        // non-Chromecast before Chromecast, then friendly name ignoring case. An INVALID device is
        // neither ON nor OFF, so against an ON device it skips the power rule and falls to type
        // and name.
        Device2 dialedDevice = currentDeviceModelProvider.getCurrentDevice();
        // With no current device (null), equals returns false and both checks fall through.
        if (this.equals(dialedDevice)) {
            return -1;
        }
        if (other.equals(dialedDevice)) {
            return 1;
        }

        // if we are ON and the other is OFF then return ourselves first
        if (this.isPowerOn() && other.isPowerOff()) {
            return -1;
        }
        if (other.isPowerOn() && this.isPowerOff()) {
            return 1;
        }

        // a non-chromecast device is ordered before a chromecast device
        if (this.getDeviceType() != DeviceType.CHROMECAST && other.getDeviceType() == DeviceType.CHROMECAST) {
            return -1;
        }
        if (this.getDeviceType() == DeviceType.CHROMECAST && other.getDeviceType() != DeviceType.CHROMECAST) {
            return 1;
        }

        // lastly just order by friendly name.
        return this.friendlyName.toLowerCase().compareTo(other.friendlyName.toLowerCase());
    }

    // ----------------------------------------
    // Debugging
    // ----------------------------------------

    public String getBaseIpAddress() {
        if (this.ipAddress.contains("-")) {
            String[] split = this.ipAddress.split("-");
            return split[0];
        }
        return this.ipAddress;
    }

    public String getDebugTable() {

        StringBuilder table = new StringBuilder();
        // Null IPs are replaced by the text NULL so the substring calls below have a string to
        // work on.
        String tmp = activeIp == null ? "NULL" : activeIp;
        String secondary = secondaryIp == null ? "NULL" : secondaryIp;
        // A %-Ns column pads to at least N characters but never cuts, so each value is shortened
        // with substring first; the columns are power label, name, type, manufacturer, model name,
        // model number, IP, secondary IP, then active IP.
        table.append(String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s\n",
                this.powerState.getLabel(),
                this.friendlyName.substring(0, Math.min(this.friendlyName.length(), 20)),
                this.deviceType.toString().substring(0, Math.min(this.deviceType.toString().length(), 15)),
                this.manufacturer.substring(0, Math.min(this.manufacturer.length(), 20)),
                this.modelName.substring(0, Math.min(this.modelName.length(), 20)),
                this.modelNumber.substring(0, Math.min(this.modelNumber.length(), 20)),
                this.ipAddress.substring(0, Math.min(this.ipAddress.length(), 15)),
                secondary.substring(0, Math.min(secondary.length(), 15)),
                tmp.substring(0, Math.min(tmp.length(), 15))
        ));
        for (Service2 service: services.values()) {
            // Each service adds its own row after the device row, prefixed with " * ".
            table.append(" * " + service.formatRow());
        }
        return table.toString();
    }

    public String describe() {
        return getDebugTable();
    }

    public String toDetailString() {
        StringBuilder d = new StringBuilder();
        // Devices that fail isAllowedByConfig get a leading "***"; since that reads the global
        // context and config, the same device can print differently as config changes.
        if (!isAllowedByConfig()) {
            d.append("***");
        }
        d.append("\n")
         .append("[DeviceInstance " + this.powerState.getLabel() +  "]")
         .append("\n-----------------")
         .append("\n[TYPE           ] " + deviceType)
         .append("\n[ID             ] " + deviceId)
         .append("\n---")
         .append("\n[IPAddress      ] " + ipAddress)
         .append("\n[FriendlyName   ] " + friendlyName)
         .append("\n[SerialNumber   ] " + serialNumber)
         .append("\n---")
         .append("\n[Manufacturer   ] " + manufacturer)
         .append("\n[ModelName      ] " + modelName)
         .append("\n[ModelNumber    ] " + modelNumber)
         .append("\n[DeviceVersion  ] " + deviceVersion)
         .append("\n-----------------");
        // Service details follow the device block, one per service in map iteration order.
        for (Service2 service: this.services.values()) {
            d.append(service.toDetailString());
        }
        return d.toString();
    }


}

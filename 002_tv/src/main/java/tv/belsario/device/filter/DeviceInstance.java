/*
 * Holds one device assembled from one or more discovered protocol services, keyed by service type,
 * together with its identity fields, connection state, counters and an optional app controller
 * session. applyTypeSpecificInfo copies identity fields from the service that the device type
 * treats as authoritative, and does nothing until resolveDeviceType or resolveTypeFromService has
 * set a known type. Health queries over the required services tell callers whether the device is
 * usable, and allow-listing defers to the config and AllowedDeviceFilter. Equality and hashing use
 * id, type, manufacturer and the model fields ignoring case, while ordering puts the current
 * device and then connected devices first.
 */
package tv.belsario.device.filter;

import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.app.config.profile.DeviceProfile;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.controller.factory.ControllerFactory;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.ConnectionState;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.DeviceRecord;
import tv.belsario.d.d.devices.GoogleCastService;
import tv.belsario.d.d.devices.SamsungMsfService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.utils.Logger;

/**
 * DeviceInstance represents a device that SDK
 * may choose to connect over any of a discovery
 * protocol
 *
 */
public class DeviceInstance implements Comparable {

    public static final String TAG = DeviceInstance.class.getSimpleName();

    /**
     * Placeholder for unset text fields. applyTypeSpecificInfo compares against the literal
     * "UNKNOWN", which agrees with this field only while it keeps its initial value.
     */
    public static String UNKNOWN_VALUE = "UNKNOWN";

    public enum AllowedState {
        ALLOWED,        // Allowed by config
        DISALLOWED,     // Not allowed by config
        UNIDENTIFIED    // SDK isn't active yet, not known yet
    }
    public DeviceType deviceType = DeviceType.UNKNOWN;
    public String deviceId = UNKNOWN_VALUE;
    /**
     * May carry a suffix after '-', which getBaseAddress strips.
     */
    public String ipAddress;
    /**
     * Written only by saveAddress or saveAlternateAddress in this class; null until one of them
     * runs.
     */
    public String savedAddress = null;
    public String alternateAddress = null;
    public String secondaryName;
    public String friendlyName;
    public String serialNumber;
    public String deviceVersion;
    public String modelName;
    public String modelNumber;
    public String manufacturer;
    public String description;
    /**
     * Filled with the service's wifi SSID, wifi BSSID, wifi MAC and ethernet MAC, in that order,
     * by the MSF and ECP branches of applyTypeSpecificInfo.
     */
    public String extraInfoA, extraInfoB, extraInfoC, extraInfoD;
    public String extraName;

    /**
     * Keyed by service type, so each type holds at most one service; the copy constructor shares
     * this map with its source instead of copying it.
     */
    public ConcurrentHashMap<ServiceType, BaseService> services;

    public DeviceProfile profile;

    /**
     * Created lazily by initSession, or set directly through setSession.
     */
    public BaseAppController session;

    /**
     * Moves among ON, OFF and INVALID through setConnected, setDisconnected and setInvalid; the
     * copy constructor and getLocalDevice are the only other writers.
     */
    private ConnectionState connectionState;

    /**
     * Incremented on each transition into ON from OFF or INVALID, never on a repeated
     * setConnected.
     */
    public int connectCount;
    public int retryCount;

    public boolean flagged;

    /**
     * Cached description of the phone itself, built on the first getLocalDevice call.
     */
    private static DeviceInstance localInstance = null;

    /**
     * -1 means "never". Each timestamp is set only while it is still -1, and nothing in this class
     * resets them, so they record the first time offline and the first time online.
     */
    public long offlineSince = -1;
    public long onlineSince = -1;

    public DeviceInstance() {
        services = new ConcurrentHashMap<ServiceType, BaseService>();

        session = null;
        ipAddress = "0.0.0.0";
        secondaryName = UNKNOWN_VALUE;
        friendlyName = UNKNOWN_VALUE;
        serialNumber = UNKNOWN_VALUE;
        deviceVersion = UNKNOWN_VALUE;
        modelName = UNKNOWN_VALUE;
        modelNumber = UNKNOWN_VALUE;
        manufacturer = DeviceInstance.UNKNOWN_VALUE;
        description = UNKNOWN_VALUE;
        extraInfoA = UNKNOWN_VALUE;
        extraInfoB = UNKNOWN_VALUE;
        extraInfoC = UNKNOWN_VALUE;
        extraInfoD = UNKNOWN_VALUE;

        connectionState = ConnectionState.OFF;
        connectCount = 0;
        retryCount = 0;
        flagged = false;
        profile = null;

    }

    /**
     * Copies field references, so the services map and the session object are shared with the
     * source, and a service added to one is seen by both. retryCount restarts at 0, and profile
     * and extraName are not copied.
     */
    public DeviceInstance(DeviceInstance i) {
        this();

        services = i.services;
        session = i.session;
        ipAddress = i.ipAddress;
        secondaryName = i.secondaryName;
        friendlyName = i.friendlyName;
        serialNumber = i.serialNumber;
        deviceVersion = i.deviceVersion;
        modelName = i.modelName;
        modelNumber = i.modelNumber;
        manufacturer = i.manufacturer;
        description = i.description;
        extraInfoA = i.extraInfoA;
        extraInfoB = i.extraInfoB;
        extraInfoC = i.extraInfoC;
        extraInfoD = i.extraInfoD;

        connectionState = i.connectionState;
        connectCount = i.connectCount;
        retryCount = 0;
        flagged = i.flagged;

        savedAddress = i.savedAddress;
        alternateAddress = i.alternateAddress;
        deviceId = i.deviceId;
        deviceType = i.deviceType;

        offlineSince = i.offlineSince;
        onlineSince = i.onlineSince;
    }

    /**
     * Built once from Build values and then reused. It starts ON without going through
     * setConnected, so its connectCount stays 0 and onlineSince stays -1.
     */
    public static DeviceInstance getLocalDevice() {

        if (null == localInstance) {
            localInstance = new DeviceInstance();
            localInstance.friendlyName = Build.MODEL;
            localInstance.serialNumber = Build.SERIAL;
            localInstance.modelName = Build.MODEL;
            localInstance.manufacturer = Build.MANUFACTURER;
            localInstance.deviceType = DeviceType.ANDROID;
            localInstance.connectionState = ConnectionState.ON;
        }

        return localInstance;
    }

    public void setDeviceType(DeviceType dt) {
        deviceType = dt;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Returns early when already ON, so repeated calls do not inflate connectCount; coming from
     * either OFF or INVALID counts as a new connection.
     */
    public void setConnected() {

        if (connectionState == ConnectionState.ON)
            return;

        connectionState = ConnectionState.ON;
        connectCount++;
        if (onlineSince == -1)
            onlineSince = System.currentTimeMillis();
    }

    /**
     * Returns early when already OFF; from ON or INVALID it switches to OFF without touching
     * connectCount.
     */
    public void setDisconnected() {

        if (connectionState == ConnectionState.OFF)
            return;

        connectionState = ConnectionState.OFF;

        if (offlineSince == -1)
            offlineSince = System.currentTimeMillis();
    }

    /**
     * Bypasses the counters and timestamps; INVALID counts as neither connected nor disconnected
     * in isConnected and isDisconnected.
     */
    public void setInvalid() {

        connectionState = ConnectionState.INVALID;
    }

    public boolean isConnected() {

        return connectionState == ConnectionState.ON;
    }

    public boolean isDisconnected() {

        return connectionState == ConnectionState.OFF;
    }

    public boolean isInvalid() { return connectionState == ConnectionState.INVALID; }

    /**
     * Returns true without consulting config only when the help card is suppressed and cloud
     * config for allowed devices is off. Otherwise the type's config key must be in the allowed
     * set and the instance must pass the type's single filter map; a null set, a missing key, or
     * any exception while reading config yields false.
     */
    public boolean isAllowedByConfig() {

        if (!(BelsarioContext.getInstance().isHelpCardSuppressed() && !BelsarioContext.getInstance().isCloudConfigForAllowedDevices())) {

            try {
                Set<String> allowedDevices = ConfigManager.getInstance().getAllowedDeviceSet();

                if (null != allowedDevices) {

                    if (allowedDevices.contains(deviceType.configKey)) {

                        // A type whose filter map is null passes, because matchesConfigFilters
                        // treats null as allowed; the grouped filters used for services are not
                        // consulted on this path.
                        return AllowedDeviceFilter.matchesConfigFilters(getDeviceType().getDeviceConfig().mFilters, this);
                    }
                }

            } catch (Exception e) {

                Logger.w(TAG, "isAllowedByConfig() - Error getting allowed device set from config!");
            }

            return false;

        }

        return true;
    }

    /**
     * Config is consulted only once the context is active; before that the answer is UNIDENTIFIED
     * rather than a guess.
     */
    public AllowedState getAllowedState() {
        if (!BelsarioContext.getInstance().isActive()) {
            return AllowedState.UNIDENTIFIED;
        }

        return isAllowedByConfig() ? AllowedState.ALLOWED : AllowedState.DISALLOWED;
    }

    /**
     * Keeps an already known type. Otherwise it tries services in the map's iteration order and
     * stops at the first one reporting a known type, so with several services the result depends
     * on that order.
     */
    public void resolveDeviceType() {

        if (DeviceType.UNKNOWN != deviceType)
            return;

        for (BaseService service: services.values()) {
            if (resolveTypeFromService(service))
                return;
        }
    }

    /**
     * Returns true if a type was already known or this service supplies one; a service reporting
     * UNKNOWN leaves the type UNKNOWN and returns false.
     */
    public boolean resolveTypeFromService(BaseService service) {

        if (DeviceType.UNKNOWN != deviceType)
            return true;

        deviceType = service.getDeviceType();

        return DeviceType.UNKNOWN != deviceType;
    }

    /**
     * Copies identity from the DIAL service, or without one from whichever service the map yields
     * first; unlike applyTypeSpecificInfo it reads deviceId rather than serviceUuid. An empty map
     * changes nothing.
     */
    public void applyDialInfo() {

        BaseService dialService = services.get(ServiceType.DIAL);

        if (null == dialService && !services.isEmpty()) {
            dialService = services.values().toArray(new BaseService[0])[0];
        }

        if (null != dialService) {
            deviceId = dialService.deviceId;
            friendlyName = dialService.friendlyName;
            ipAddress = dialService.internalIp;
            manufacturer = dialService.manufacturer;
            modelName = dialService.modelName;
            modelNumber = dialService.modelNumber;
            serialNumber = dialService.serialNumber;
            description = dialService.modelDescription;
            deviceVersion = dialService.deviceVersion;
        }

    }

    /**
     * Matches on each service's own serviceType field instead of its map key. A type with no
     * required services passes.
     */
    public boolean hasAllRequiredServices() {

        for (ServiceType serviceType: deviceType.getRequiredServices()) {

            boolean foundService = false;

            for (BaseService service: services.values()) {

                if (service.serviceType == serviceType) {
                    foundService = true;
                    break;
                }
            }

            if (!foundService)
                return false;
        }

        return true;
    }

    /**
     * Looks at every service, required or not, and counts both ON and VERIFYING.
     */
    public boolean hasConnectingService() {

        for (BaseService service: services.values()) {

            if (service.status == ConnectionState.ON || service.status == ConnectionState.VERIFYING)
                return true;
        }

        return false;
    }

    /**
     * Every required service must be registered under its own key, none may be INVALID, and at
     * least one must be ON or VERIFYING. For example, with required {A, B}, A ON and B OFF gives
     * true, while A ON and B INVALID gives false. A type with no required services gives false.
     */
    public boolean hasOnlineServices() {

        boolean hasConnecting = false;
        boolean hasInvalid = false;

        for (ServiceType serviceType: deviceType.getRequiredServices()) {

            BaseService service = services.get(serviceType);

            if (null == service)
                return false;

            switch (service.status) {
                case ON: {
                    hasConnecting = true;
                    break;
                }
                case VERIFYING: {
                    hasConnecting = true;
                    break;
                }
                case INVALID: {
                    hasInvalid = true;
                    break;
                }
            }
        }

        if (hasInvalid)
            return false;

        if (hasConnecting)
            return true;

        return false;
    }

    /**
     * OFF counts as valid here; only INVALID fails a required service. A type with no required
     * services passes.
     */
    public boolean hasAllServicesValid() {

        for (ServiceType serviceType: deviceType.getRequiredServices()) {

            boolean foundService = false;

            for (BaseService service: services.values()) {

                if (service.serviceType == serviceType && service.status != ConnectionState.INVALID) {

                    foundService = true;
                    break;
                }
            }

            if (!foundService)
                return false;
        }

        return true;
    }

    /**
     * Picks, per device type, which service supplies identity fields, and returns without changes
     * while the type is UNKNOWN or a required service is missing. Each branch casts the looked-up
     * service to a concrete class, so a service of another class under that key throws
     * ClassCastException. Fields that a branch does not set keep their prior values.
     */
    public void applyTypeSpecificInfo() {

        if (DeviceType.UNKNOWN == deviceType)
            return;

        if (!hasAllRequiredServices()) {
            return;
        } else if (deviceType == DeviceType.CHROMECAST ||
                   deviceType == DeviceType.SONY_ANDROID_TV) {

            GoogleCastService castService = (GoogleCastService) services.get(ServiceType.GOOGLECAST);
            DeviceInfo dialService = (DeviceInfo) services.get(ServiceType.DIAL);
            tv.belsario.d.d.devices.DeviceDetails viziocastService = (tv.belsario.d.d.devices.DeviceDetails) services.get(ServiceType.VIZIOCAST);

            // The cast service is the main source for this branch; DIAL then supplies manufacturer
            // and serial number, overriding nothing else.
            if (null != castService) {
                deviceId = castService.serviceUuid;
                friendlyName = castService.friendlyName;
                ipAddress = castService.internalIp;
                modelName = castService.modelName;
                description = castService.modelDescription;
                deviceVersion = castService.deviceVersion;
            }

            /* Set specific fields if DIAL service was found */
            if (null != dialService) {
                manufacturer = dialService.manufacturer;
                serialNumber = dialService.serialNumber;
            }

            // Fills only fields still equal to "UNKNOWN", ignoring case, so values from the two
            // services above win.
            if (null != viziocastService) {
                description = "UNKNOWN".equalsIgnoreCase(description) ? viziocastService.modelDescription : description;
                manufacturer = "UNKNOWN".equalsIgnoreCase(manufacturer) ? viziocastService.manufacturer : manufacturer;
                serialNumber = "UNKNOWN".equalsIgnoreCase(serialNumber) ? viziocastService.serialNumber : serialNumber;
            }
        } else if (deviceType == DeviceType.VIZIO_SMARTCAST) {

            tv.belsario.d.d.devices.DeviceDetails service = (tv.belsario.d.d.devices.DeviceDetails) services.get(ServiceType.VIZIOCAST);

            if (null != service) {
                deviceId = service.serviceUuid;
                friendlyName = service.friendlyName;
                ipAddress = service.internalIp;
                manufacturer = service.manufacturer;
                modelName = service.modelName;
                modelNumber = service.modelNumber;
                serialNumber = service.serialNumber;
                description = service.modelDescription;
                deviceVersion = service.deviceVersion;
            }
        } else if (deviceType == DeviceType.APPLETV) {

            tv.belsario.d.d.devices.DeviceDetails service = (tv.belsario.d.d.devices.DeviceDetails) services.get(ServiceType.AIRPLAY);

            if (null != service) {
                deviceId = service.serviceUuid;
                friendlyName = service.friendlyName;
                ipAddress = service.internalIp;
                manufacturer = service.manufacturer;
                modelName = service.modelName;
                modelNumber = service.modelNumber;
                serialNumber = service.serialNumber;
                description = service.modelDescription;
                deviceVersion = service.deviceVersion;
            }
        } else if (deviceType == DeviceType.SONYTV_2014) {

            DeviceInfo service = (DeviceInfo) services.get(ServiceType.SONY_SCALAR_WEB_API);

            if (null != service) {
                deviceId = service.serviceUuid;
                friendlyName = service.friendlyName;
                ipAddress = service.internalIp;
                manufacturer = service.manufacturer;
                modelName = service.modelName;
                modelNumber = service.modelNumber;
                serialNumber = service.serialNumber;
                description = service.modelDescription;
                deviceVersion = service.deviceVersion;
            }
        } else if (deviceType == DeviceType.SAMSUNGTV_SMART) {

            // Identity comes from DIAL, while address and version come from the MSF service; the
            // two sets of fields do not overlap.
            DeviceInfo dialService = (DeviceInfo) services.get(ServiceType.DIAL);
            SamsungMsfService msfService = (SamsungMsfService) services.get(ServiceType.SAMSUNG_MSF);

            if (null != dialService) {
                deviceId = dialService.serviceUuid;
                friendlyName = dialService.friendlyName;
                manufacturer = dialService.manufacturer;
                modelName = dialService.modelName;
                modelNumber = dialService.modelNumber;
                serialNumber = dialService.serialNumber;
                description = dialService.modelDescription;
            }

            /* Throw in MSF data as well */
            if (null != msfService) {
                ipAddress = msfService.internalIp;
                deviceVersion = msfService.deviceVersion;
            }
        } else if (deviceType == DeviceType.SAMSUNGTV_TIZEN) {

            // extraName is set only when the service is the MSF subclass that can give its URL
            // without a scheme.
            BaseService msfService = (BaseService) services.get(ServiceType.SAMSUNG_MSF);

            if (null != msfService) {
                deviceId = msfService.serviceUuid;
                friendlyName = msfService.friendlyName;
                ipAddress = msfService.internalIp;
                manufacturer = msfService.manufacturer;
                modelName = msfService.modelName;
                modelNumber = msfService.modelNumber;
                serialNumber = msfService.serialNumber;
                extraInfoA = msfService.wifiSsid;
                extraInfoB = msfService.wifiBssid;
                extraInfoC = msfService.wifiMac;
                extraInfoD = msfService.ethMac;
                description = msfService.modelDescription;

                if (msfService instanceof SamsungMsfService) {
                    extraName = ((SamsungMsfService) msfService).getServiceUrlWithoutScheme();
                }

                deviceVersion = msfService.deviceVersion;
            }

        } else if (deviceType == DeviceType.LG_NETCAST ||
                deviceType == DeviceType.XBOX_ONE) {

            BaseService mediaService = (BaseService) services.get(ServiceType.MEDIA_RENDERER);

            if (null != mediaService) {
                deviceId = mediaService.serviceUuid;
                friendlyName = mediaService.friendlyName;
                ipAddress = mediaService.internalIp;
                manufacturer = mediaService.manufacturer;
                modelName = mediaService.modelName;
                modelNumber = mediaService.modelNumber;
                serialNumber = mediaService.serialNumber;
                description = mediaService.modelDescription;
                deviceVersion = mediaService.deviceVersion;
            }
        } else if (deviceType == DeviceType.LG_WEBOS) {

            BaseService webOsService = (BaseService) services.get(ServiceType.LG_WEBOS);

            if (null != webOsService) {
                deviceId = webOsService.serviceUuid;
                friendlyName = webOsService.friendlyName;
                ipAddress = webOsService.internalIp;
                manufacturer = webOsService.manufacturer;
                modelName = webOsService.modelName;
                modelNumber = webOsService.modelNumber;
                serialNumber = webOsService.serialNumber;
                description = webOsService.modelDescription;
                deviceVersion = webOsService.deviceVersion;
            }
        } else if (deviceType == DeviceType.ROKU) {

            // This branch also sets secondaryName from the service's idfa field and extraInfoA-D
            // from its network identifiers.
            BaseService ecpService = (BaseService) services.get(ServiceType.ECP);

            if (null != ecpService) {
                deviceId =  ecpService.serviceUuid;
                friendlyName = ecpService.friendlyName;
                ipAddress = ecpService.internalIp;
                secondaryName = ecpService.idfa;
                manufacturer = ecpService.manufacturer;
                modelName = ecpService.modelName;
                modelNumber = ecpService.modelNumber;
                serialNumber = ecpService.serialNumber;
                extraInfoA = ecpService.wifiSsid;
                extraInfoB = ecpService.wifiBssid;
                extraInfoC = ecpService.wifiMac;
                extraInfoD = ecpService.ethMac;
                description = ecpService.modelDescription;
                deviceVersion = ecpService.deviceVersion;
            }
        } else if (deviceType == DeviceType.WAN_DEVICE) {

            DeviceInfo wanDeviceService = (DeviceInfo) services.get(ServiceType.WAN_DEVICE);

            if (null != wanDeviceService) {
                deviceId = wanDeviceService.serviceUuid;
                friendlyName = wanDeviceService.friendlyName;
                ipAddress = wanDeviceService.internalIp;
                manufacturer = wanDeviceService.manufacturer;
                modelName = wanDeviceService.modelName;
                modelNumber = wanDeviceService.modelNumber;
                serialNumber = wanDeviceService.serialNumber;
                description = wanDeviceService.modelDescription;
                deviceVersion = wanDeviceService.deviceVersion;
            }
        } else if (deviceType == DeviceType.WIFI_DEVICE) {

            DeviceInfo wifiDeviceService = (DeviceInfo) services.get(ServiceType.WIFI_DEVICE);

            if (null != wifiDeviceService) {
                deviceId = wifiDeviceService.serviceUuid;
                friendlyName = wifiDeviceService.friendlyName;
                ipAddress = wifiDeviceService.internalIp;
                manufacturer = wifiDeviceService.manufacturer;
                modelName = wifiDeviceService.modelName;
                modelNumber = wifiDeviceService.modelNumber;
                serialNumber = wifiDeviceService.serialNumber;
                description = wifiDeviceService.modelDescription;
                deviceVersion = wifiDeviceService.deviceVersion;
            }
        } else if (deviceType == DeviceType.TEST_DEVICE) {

            DeviceRecord testService = (DeviceRecord) services.get(ServiceType.TEST);

            if (null != testService) {
                deviceId = testService.serviceUuid;
                friendlyName = testService.friendlyName;
                ipAddress = testService.internalIp;
                manufacturer = testService.manufacturer;
                modelName = testService.modelName;
                modelNumber = testService.modelNumber;
                serialNumber = testService.serialNumber;
                description = testService.modelDescription;
                deviceVersion = testService.deviceVersion;
            }
        } else {
            // Default to DIAL information if available
            BaseService dialService = null;
            // Types without a branch of their own fall back to DIAL, and nothing changes if no
            // DIAL service is registered.
            if ((dialService = services.get(ServiceType.DIAL)) != null) {
                deviceId = dialService.serviceUuid;
                friendlyName = dialService.friendlyName;
                ipAddress = dialService.internalIp;
                manufacturer = dialService.manufacturer;
                modelName = dialService.modelName;
                modelNumber = dialService.modelNumber;
                serialNumber = dialService.serialNumber;
                description = dialService.modelDescription;
                deviceVersion = dialService.deviceVersion;
            }
        }
    }

    /**
     * Keeps an existing session; otherwise it asks ControllerFactory for one, so false means the
     * factory returned null.
     */
    public boolean initSession() {

        if (null != session)
            return true;

        session = ControllerFactory.createController(this);

        return null != session;
    }

    public void setSession(BaseAppController value) {

        session = value;
    }

    public void reset() {
    }

    public boolean isSameDeviceAs(DeviceInstance device) {

        if (null != friendlyName &&
                null != device.friendlyName &&
                !friendlyName.equalsIgnoreCase(device.friendlyName)) {
            return false;
        }

        return ipAddress.equalsIgnoreCase(device.ipAddress) &&
                deviceType == device.deviceType;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null)
            return false;

        if (obj instanceof DeviceInstance) {

            DeviceInstance device = (DeviceInstance) obj;

            // Text fields are compared ignoring case, while the type is compared by identity.
            return deviceId.equalsIgnoreCase(device.deviceId) &&
                    deviceType == device.deviceType &&
                    manufacturer.equalsIgnoreCase(device.manufacturer) &&
                    modelName.equalsIgnoreCase(device.modelName) &&
                    modelNumber.equalsIgnoreCase(device.modelNumber);

        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, with case folded the same way.
        int result = ignoreCaseHash(deviceId);
        result = 31 * result + (null == deviceType ? 0 : deviceType.hashCode());
        result = 31 * result + ignoreCaseHash(manufacturer);
        result = 31 * result + ignoreCaseHash(modelName);
        result = 31 * result + ignoreCaseHash(modelNumber);
        return result;
    }

    /**
     * Folds each char through upper case and then lower case, so any two chars that
     * String.equalsIgnoreCase treats as equal hash the same; this keeps hashCode consistent with
     * equals. A null string hashes to 0.
     */
    private static int ignoreCaseHash(String s) {
        if (null == s)
            return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public void saveAddress() {

        savedAddress = ipAddress;
    }

    /**
     * Copies alternateAddress into savedAddress, so savedAddress becomes null if no alternate
     * address was set.
     */
    public void saveAlternateAddress() {

        savedAddress = alternateAddress;
    }

    /**
     * Orders first by the current device from CurrentDeviceModelFactory, then connected before
     * disconnected (INVALID is neither, so it falls through), then other types ahead of
     * CHROMECAST, then friendly name ignoring case. For example, two disconnected non-CHROMECAST
     * devices named "b" and "A" compare "b" to "a", giving a positive result, so "A" sorts first.
     */
    public int compareDevices(@NonNull DeviceInstance device2) {

        DeviceInstance ld = CurrentDeviceModelFactory.getInstance().getCurrentDevice();

        /* Current device goes always towards the top of the beginning */

        if (equals(ld))
            return -1;

        if (device2.equals(ld))
            return 1;

        /* Connected devices go towards the top of the list */

        if (isConnected() && device2.isDisconnected())
            return -1;

        if (device2.isConnected() && isDisconnected())
            return 1;

        // At the same connection level, CHROMECAST devices sort after all other types.
        if (getDeviceType() != DeviceType.CHROMECAST && device2.getDeviceType() == DeviceType.CHROMECAST)
            return -1;

        if (getDeviceType() == DeviceType.CHROMECAST && device2.getDeviceType() != DeviceType.CHROMECAST)
            return 1;

        return friendlyName.toLowerCase().compareTo(device2.friendlyName.toLowerCase());
    }

    public String getBaseAddress() {

        if (ipAddress.contains("-")) {
            String[] splits = ipAddress.split("-");

            return splits[0];
        }

        return ipAddress;
    }

    /**
     * Each column is cut to a maximum length and left-justified by the format so that rows line
     * up; null addresses print as "NULL", and each service then adds its own line prefixed with "
     * * ".
     */
    public String toTableRow() {

        StringBuilder sb = new StringBuilder();

        String savedAddressStr = (savedAddress == null ? "NULL" : savedAddress);
        String alternateAddressStr = (alternateAddress == null ? "NULL" : alternateAddress);
        sb.append(
                String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s\n",
                        connectionState.getLabel(),
                        friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                        deviceType.toString().substring(0, Math.min(deviceType.toString().length(), 15)),
                        manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                        modelName.substring(0, Math.min(modelName.length(), 20)),
                        modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                        ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                        alternateAddressStr.substring(0, Math.min(alternateAddressStr.length(), 15)),
                        savedAddressStr.substring(0, Math.min(savedAddressStr.length(), 15))));

        for (BaseService service: services.values())
            sb.append(" * " + service.toTableRow());

        return sb.toString();
    }

    public String describe() {

        return toTableRow();
    }

    public String toDetailedString() {

        StringBuilder sb = new StringBuilder();

        // The "***" marker flags a device that config does not allow; the check reads config on
        // every call.
        if (!isAllowedByConfig()) {
            sb.append("***");
        }

        sb.append("\n[DeviceInstance " + connectionState.getLabel() + "]" +
                "\n-----------------" +
                "\n[TYPE           ] " + deviceType +
                "\n[ID             ] " + deviceId +
                "\n---" +
                "\n[IPAddress      ] " + ipAddress +
                "\n[FriendlyName   ] " + friendlyName +
                "\n[SerialNumber   ] " + serialNumber +
                "\n---" +
                "\n[Manufacturer   ] " + manufacturer +
                "\n[ModelName      ] " + modelName +
                "\n[ModelNumber    ] " + modelNumber +
                "\n[DeviceVersion  ] " + deviceVersion +
                "\n-----------------");

        for (BaseService service: services.values())
            sb.append(service.toDetailString());

        return sb.toString();
    }

    // Comparators

    @Override
    public int compareTo(@NonNull Object instance2) {
        // Casts the argument, so comparing against anything other than a DeviceInstance throws
        // ClassCastException.
        return compareDevices((DeviceInstance) instance2);
    }
}

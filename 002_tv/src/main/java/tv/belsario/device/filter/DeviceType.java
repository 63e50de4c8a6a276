/*
 * Enumerates the device types the app knows, each with labels, its key in the config db, two flags
 * and the service types tied to it. Callers map a config key back to a type with fromName and test
 * a discovered service type with supportsService. getDeviceConfig fetches per-type settings, and
 * toScreenType reuses them to build a ScreenType carrying the type's stream info.
 */
package tv.belsario.device.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import tv.belsario.api.ScreenType;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.Logger;

public enum DeviceType {

    // Commonly known name, official name, key in config db, ...
    ANDROID("Android", "Android", "android", false, false, new ServiceType[]{ServiceType.UNKNOWN}, new ServiceType[]{ServiceType.UNKNOWN}),
    UNKNOWN("unknown", "Unknown", "unknown", false, false, new ServiceType[]{ServiceType.UNKNOWN}, new ServiceType[]{ServiceType.UNKNOWN}),
    BAD_DEVICE("bad device", "Bad device", "bad_device", false, false, new ServiceType[]{ServiceType.UNKNOWN}, new ServiceType[]{ServiceType.UNKNOWN}),
    TEST_DEVICE("Test Device", "Test Device", "test_device", false, false, new ServiceType[]{ServiceType.TEST}, new ServiceType[]{ServiceType.UNKNOWN}),
    TEST_DEVICE_WITH_CHROMECAST("Test Device With Chromecast", "Test Device With Chromecast", "test_device_with_chromecast_with_googlecast_client", true, false, new ServiceType[]{ServiceType.TEST}, new ServiceType[]{ServiceType.UNKNOWN}),
    TEST_DEVICE_WITH_NO_APP_INSTALL("Test Device", "Test Device", "test_device_with_no_app_install", false, false, new ServiceType[]{ServiceType.TEST}, new ServiceType[]{ServiceType.UNKNOWN}),
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL("Test Device", "Test Device", "test_device_with_pairing_no_app_install", false, false, new ServiceType[]{ServiceType.TEST}, new ServiceType[]{ServiceType.UNKNOWN}),
    /**
     * This shares the config key "lg_webos" with LG_WEBOS and is declared earlier, so
     * fromName("lg_webos") returns this constant.
     */
    TEST_DEVICE_PAIRING("Test Device Pairing", "Test Device Pairing", "lg_webos", false, false, new ServiceType[]{ServiceType.TEST}, new ServiceType[]{ServiceType.UNKNOWN}),

    WAN_DEVICE("WAN", "WAN", "WAN", true, false, new ServiceType[]{ServiceType.WAN_DEVICE}, new ServiceType[]{ServiceType.UNKNOWN}),
    WIFI_DEVICE("WIFI", "WIFI", "WIFI", true, false, new ServiceType[]{ServiceType.WIFI_DEVICE}, new ServiceType[]{ServiceType.UNKNOWN}),
    APPLETV("Apple TV", "Apple TV", "appletv", false, false, new ServiceType[]{ServiceType.AIRPLAY}, new ServiceType[]{ServiceType.UNKNOWN}),
    ROKU("Roku", "Roku", "roku", true, false, new ServiceType[]{ServiceType.DIAL, ServiceType.ECP}, new ServiceType[]{ServiceType.UNKNOWN}),
    FIRETV("Fire TV", "Amazon Fire TV", "firetv", true, false, new ServiceType[]{ServiceType.DIAL}, new ServiceType[]{ServiceType.UNKNOWN}),
    CHROMECAST("Chromecast", "Chromecast", "chromecast", true, false, new ServiceType[]{ServiceType.GOOGLECAST}, new ServiceType[]{ServiceType.UNKNOWN}),
    LG_NETCAST("LG TV", "LG Netcast TV", "lg_netcast", true, false, new ServiceType[]{ServiceType.MEDIA_RENDERER}, new ServiceType[]{ServiceType.UNKNOWN}),
    LG_WEBOS("LG TV", "LG WebOS TV", "lg_webos", false, false, new ServiceType[]{ServiceType.LG_WEBOS}, new ServiceType[]{ServiceType.UNKNOWN}),
    VIZIO_SMARTCAST("Vizio TV", "Vizio TV", "vizio_smartcast", true, false, new ServiceType[]{ServiceType.VIZIOCAST}, new ServiceType[]{ServiceType.UNKNOWN}),
    VIZIO("Vizio TV", "Vizio TV", "vizio", true, false, new ServiceType[]{ServiceType.DIAL}, new ServiceType[]{ServiceType.UNKNOWN}),
    SONYTV_2014("Sony TV", "Sony TV", "sonytv_2014", true, false, new ServiceType[]{ServiceType.SONY_SCALAR_WEB_API}, new ServiceType[]{ServiceType.UNKNOWN}),
    SONY_ANDROID_TV("Sony Android TV", "Sony Android TV", "sony_android_tv", true, false, new ServiceType[]{ServiceType.GOOGLECAST}, new ServiceType[]{ServiceType.UNKNOWN}),
    SONY_BDP("Sony Blu-Ray Player", "Sony Blu-Ray Player", "sony_bdp", true, false, new ServiceType[]{ServiceType.DIAL}, new ServiceType[]{ServiceType.UNKNOWN}),
    SAMSUNGTV_SMART("Samsung TV", "Samsung TV", "samsungtv_smart", false, false, new ServiceType[]{ServiceType.SAMSUNG_MSF, ServiceType.DIAL}, new ServiceType[]{ServiceType.UNKNOWN}),
    SAMSUNGTV_TIZEN("Samsung TV", "Samsung Tizen TV", "samsungtv_tizen", true, false, new ServiceType[]{ServiceType.SAMSUNG_MSF}, new ServiceType[]{ServiceType.UNKNOWN}),

    /**
     * This is the only constant whose optional services are not just UNKNOWN; it lists DIAL.
     */
    XBOX_ONE("Xbox", "XBOX", "xbox_one", false, false, new ServiceType[]{ServiceType.MEDIA_RENDERER}, new ServiceType[]{ServiceType.DIAL});

    public final String label;// Commonly known name of the device
    public final String displayName;// Official name of the device
    public final String configKey;// Unique key to identify the device in config db
    public final boolean discoverableOnLan;
    /**
     * Every constant passes false for this flag.
     */
    public final boolean requiresAuth;
    private final ServiceType[] requiredServices;// This type of device will require/support these services
    private final ServiceType[] optionalServices;// Further services this type of device supports

    // Construct the DeviceType with the following labels
    DeviceType(String label, String displayName, String configKey, boolean discoverableOnLan, boolean requiresAuth, ServiceType[] requiredServices, ServiceType[] optionalServices) {
        this.label = label;
        this.displayName = displayName;
        this.configKey = configKey;
        this.discoverableOnLan = discoverableOnLan;
        this.requiresAuth = requiresAuth;
        this.requiredServices = requiredServices;
        this.optionalServices = optionalServices;
    }

    /**
     * The enum's own array is returned, so callers must not modify it.
     */
    public ServiceType[] getRequiredServices() {
        return requiredServices;
    }

    /**
     * Gives a new array with the required services first, then the optional ones, and duplicates
     * are kept, e.g. ROKU gives [DIAL, ECP, UNKNOWN].
     */
    public ServiceType[] getAllServices() {
        Collection<ServiceType> services = new ArrayList<ServiceType>();
        services.addAll(Arrays.asList(requiredServices));
        services.addAll(Arrays.asList(optionalServices));
        return services.toArray(new ServiceType[0]);
    }

    public String getLabel() {
        return label;
    }

    /**
     * The required list is checked first, then the optional list. Because UNKNOWN is in the
     * optional list of every type except XBOX_ONE, those types all report UNKNOWN as supported;
     * XBOX_ONE.supportsService(DIAL) is true through its optional list.
     */
    public boolean supportsService(ServiceType serviceType) {
        for (ServiceType type : requiredServices) {
            if (serviceType == type) {
                Logger.v("DeviceType", serviceType + " is a required service");
                return true;
            }
        }

        for (ServiceType type : optionalServices) {
            if (serviceType == type) {
                Logger.v("DeviceType", serviceType + " is another service");
                return true;
            }
        }

        Logger.v("DeviceType", serviceType + " is not required service");
        return false;
    }

    // Returns the representation of the belsario config specific to a particular device in the config db
    public ScreenDeviceConfig getDeviceConfig() {
        ScreenDeviceConfig config = null;

        // The result is never null: the stored config, or a new default ScreenDeviceConfig when
        // there is no entry or the config db throws.
        try {
            config = ConfigManager.getInstance().getScreenDeviceConfig(configKey);

            // Fall back to the default config
            if (null == config) {
                config = new ScreenDeviceConfig();
            }
        } catch (ConfigDBException e) {
            Logger.w("DeviceType", "Config not available");
            config = new ScreenDeviceConfig();
        }

        return config;
    }

    // Returns the device type for corresponding key in config db
    public static DeviceType fromName(String key) {
        DeviceType deviceType = UNKNOWN;

        // A null key throws NullPointerException here. Matching ignores case, so "WAN" and "wan"
        // both give WAN_DEVICE, and a key matching no constant gives UNKNOWN.
        key = key.toLowerCase();
        // Constants are scanned in declaration order and the first match wins.
        for (DeviceType device : DeviceType.values()) {
            if (device.configKey.equalsIgnoreCase(key)) {
                deviceType = device;
                break;
            }
        }

        return deviceType;
    }

    // Representation of the deviceType along with the stream info in ScreenType object
    public ScreenType toScreenType() {
        ScreenType screenType = new ScreenType();

        screenType.setTypeName(configKey);
        // The stream info is copied into a new HashMap, so later changes to the ScreenType's map
        // do not reach the config object.
        screenType.setStreamInfo(new HashMap<>(getDeviceConfig().mStreamInfo));

        return screenType;
    }
}

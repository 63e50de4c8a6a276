/*
 * Maps a discovered device to the controller type used to build its controller. resolve looks up
 * the device's type in a static table that is filled once when the class loads. It returns UNKNOWN
 * for a null device or for a type the table lacks. resolveWithConfig first checks the one case
 * that depends on config, an LG webOS device whose app config names the full app, and otherwise
 * defers to resolve. Several device types share one controller type: the Chromecast test device
 * and Sony Android TV both resolve to CHROMECAST.
 */
package controller.factory;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;

public class ControllerTypeResolver {

    /**
     * A null appConfig skips the webOS special case, and a null device still yields UNKNOWN.
     * Example: LG_WEBOS with mAppType "Full" yields LG_WEBOS__FULL_APP because the match ignores
     * case, while LG_WEBOS with mAppType null or "lite" falls through to resolve and yields
     * LG_WEBOS.
     */
    public static DeviceControllerType resolveWithConfig(Device2 device, ScreenDeviceConfig appConfig) {
        if (device == null) {
            return DeviceControllerType.UNKNOWN;
        }

        // A webOS device configured with the full app type uses its own controller type
        if (device.getDeviceType().equals(DeviceType.LG_WEBOS) && appConfig != null) {
            if ((appConfig.mAppType != null) && (appConfig.mAppType.equalsIgnoreCase("full"))) {
                return DeviceControllerType.LG_WEBOS__FULL_APP;
            }
        }

        return resolve(device);
    }

    public static DeviceControllerType resolve(Device2 device) {
        if (device == null) {
            return DeviceControllerType.UNKNOWN;
        }

        // HashMap.containsKey accepts null and no null key is ever put, so a null device type also
        // ends in UNKNOWN rather than in a null result.
        if (typeMap.containsKey(device.getDeviceType())) {
            return typeMap.get(device.getDeviceType());
        } else {
            return DeviceControllerType.UNKNOWN;
        }
    }

    /**
     * This field is private and is written only by the static initializer below. It is complete
     * before any static method of this class can run, and afterwards it is only read.
     */
    private static HashMap<DeviceType, DeviceControllerType> typeMap;

    static {
        typeMap = new HashMap<>();

        typeMap.put(DeviceType.ANDROID, DeviceControllerType.ANDROID);
        typeMap.put(DeviceType.UNKNOWN, DeviceControllerType.UNKNOWN);
        typeMap.put(DeviceType.BAD_DEVICE, DeviceControllerType.BAD_DEVICE);
        typeMap.put(DeviceType.TEST_DEVICE, DeviceControllerType.TEST_DEVICE);
        // This test device shares the real Chromecast controller type instead of having one of its
        // own, unlike the other test device types.
        typeMap.put(DeviceType.TEST_DEVICE_WITH_CHROMECAST, DeviceControllerType.CHROMECAST);
        typeMap.put(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL, DeviceControllerType.TEST_DEVICE_WITH_NO_APP_INSTALL);
        typeMap.put(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, DeviceControllerType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL);
        typeMap.put(DeviceType.TEST_DEVICE_PAIRING, DeviceControllerType.TEST_DEVICE_PAIRING);
        typeMap.put(DeviceType.WAN_DEVICE, DeviceControllerType.WAN_DEVICE);
        typeMap.put(DeviceType.WIFI_DEVICE, DeviceControllerType.WIFI_DEVICE);
        typeMap.put(DeviceType.APPLETV, DeviceControllerType.APPLETV);
        typeMap.put(DeviceType.ROKU, DeviceControllerType.ROKU);
        typeMap.put(DeviceType.FIRETV, DeviceControllerType.FIRETV);
        typeMap.put(DeviceType.CHROMECAST, DeviceControllerType.CHROMECAST);
        typeMap.put(DeviceType.LG_NETCAST, DeviceControllerType.LG_NETCAST);
        typeMap.put(DeviceType.LG_WEBOS, DeviceControllerType.LG_WEBOS);
        typeMap.put(DeviceType.VIZIO_SMARTCAST, DeviceControllerType.VIZIO_SMARTCAST);
        typeMap.put(DeviceType.VIZIO, DeviceControllerType.VIZIO);
        typeMap.put(DeviceType.SONYTV_2014, DeviceControllerType.SONYTV_2014);
        // Sony Android TV is driven through the Chromecast controller type and has no entry of its
        // own in DeviceControllerType.
        typeMap.put(DeviceType.SONY_ANDROID_TV, DeviceControllerType.CHROMECAST);
        typeMap.put(DeviceType.SONY_BDP, DeviceControllerType.SONY_BDP);
        typeMap.put(DeviceType.SAMSUNGTV_SMART, DeviceControllerType.SAMSUNGTV_SMART);
        typeMap.put(DeviceType.SAMSUNGTV_TIZEN, DeviceControllerType.SAMSUNGTV_TIZEN);
        typeMap.put(DeviceType.XBOX_ONE, DeviceControllerType.XBOX_ONE);

    }

}

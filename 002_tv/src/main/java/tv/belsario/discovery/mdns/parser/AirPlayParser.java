/*
 * Builds AirPlay device records for ParserBase's parse template. createDevice yields a
 * DeviceDetails preset with the AIRPLAY type and the "Apple" maker. parse fills it with base info,
 * and then populateAttributes overwrites fields from the TXT keys "deviceid", "model" and
 * "osvers". Only keys that are present change fields.
 */
package tv.belsario.discovery.mdns.parser;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.DeviceDetails;
import tv.belsario.d.d.devices.ServiceType;

class AirPlayParser extends ParserBase {

    private static final String deviceIdKey = "deviceid";
    private static final String modelKey = "model";
    private static final String osVersionKey = "osvers";

    @NonNull
    DeviceDetails createAirPlayDevice() {
        DeviceDetails airplayDevice = new DeviceDetails();
        airplayDevice.serviceType = ServiceType.AIRPLAY;
        airplayDevice.deviceServiceType = ServiceType.AIRPLAY.name();
        airplayDevice.manufacturer = "Apple";
        return airplayDevice;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull final DeviceDetails device){

        // The deviceid value replaces the service-name-based id and UUID set by populateBaseInfo
        // and also becomes the Ethernet MAC. If the bytes cannot be read, getAttribute stores
        // "UNKNOWN".
        if(attributes.containsKey(deviceIdKey)){
            String deviceId = getAttribute(deviceIdKey, attributes);
            device.deviceId = deviceId;
            device.ethMac = deviceId;
            device.serviceUuid = deviceId;
        }

        // One model string fills both modelName and modelNumber.
        if (attributes.containsKey(modelKey)) {
            String model = getAttribute(modelKey, attributes);
            device.modelName = model;
            device.modelNumber = model;
        }

        if(attributes.containsKey(osVersionKey)){
            device.deviceVersion = getAttribute(osVersionKey, attributes);
        }

    }

    /**
     * ParserBase calls this raw-typed override; the cast holds because createDevice returns a
     * DeviceDetails.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map attributes, @NonNull BaseService device) {
        populateAttributes(attributes,(DeviceDetails)device);
    }

    @NonNull
    @Override
    BaseService createDevice() {
        return createAirPlayDevice();
    }
}

/*
 * Builds TiVo device records for ParserBase's parse template. createDevice presets a DeviceDetails
 * with the TIVO type and the "Tivo" maker. After the base info is filled, populateAttributes
 * applies the "TSN" and "platformName" TXT keys when they are present.
 */
package tv.belsario.discovery.mdns.parser;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.DeviceDetails;
import tv.belsario.d.d.devices.ServiceType;

class TivoParser extends ParserBase {

    private static final String tsnKey = "TSN";
    private static final String platformNameKey = "platformName";

    @NonNull
    DeviceDetails createTivoDevice() {
        DeviceDetails tivoDevice = new DeviceDetails();
        tivoDevice.serviceType = ServiceType.TIVO;
        tivoDevice.deviceServiceType = ServiceType.TIVO.name();
        tivoDevice.manufacturer = "Tivo";
        return tivoDevice;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull final DeviceDetails device){

        // The TSN value becomes the device id, the Wi-Fi MAC and the service UUID, replacing the
        // service-name values from base info.
        if(attributes.containsKey(tsnKey)){
            String deviceId = getAttribute(tsnKey, attributes);
            device.deviceId = deviceId;
            device.wifiMac = deviceId;
            device.serviceUuid = deviceId;
        }

        if (attributes.containsKey(platformNameKey)) {
            device.modelName = getAttribute(platformNameKey, attributes);
        }

    }

    /**
     * The cast to DeviceDetails holds because createDevice always returns one.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map attributes, @NonNull BaseService device) {
        populateAttributes(attributes,(DeviceDetails)device);
    }

    @NonNull
    @Override
    BaseService createDevice() {
        return createTivoDevice();
    }
}

/*
 * Builds a VizioCastService tagged ServiceType.AIRPLAY with a fixed manufacturer string, then
 * fills its identity, model and version fields from three TXT keys.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.VizioCastService;

class AirPlayParser extends AbstractServiceParser<VizioCastService> {

    private static final String deviceIdKey = "deviceid";
    private static final String modelKey = "model";
    private static final String osVersionKey = "osvers";

    @NonNull
    @Override
    VizioCastService createInstance() {
        VizioCastService vziCastService = new VizioCastService();
        vziCastService.serviceType = ServiceType.AIRPLAY;
        vziCastService.deviceServiceType = ServiceType.AIRPLAY.name();
        vziCastService.manufacturer = "Apple";
        return vziCastService;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull VizioCastService serviceInstance) {
        // When the deviceid key is present, its value replaces the service-name defaults and is
        // also stored as ethMac, so uuid, ethMac and deviceId all hold the same string.
        if (attributes.containsKey(deviceIdKey)) {
            serviceInstance.uuid = getAttribute(deviceIdKey, attributes);
            serviceInstance.ethMac = serviceInstance.uuid;
            serviceInstance.deviceId = serviceInstance.uuid;
        }
        // The model value goes to both modelName and modelNumber, and osvers goes to
        // deviceVersion; an absent key leaves that field as createInstance produced it.
        if (attributes.containsKey(modelKey)) {
            serviceInstance.modelName = getAttribute(modelKey, attributes);
            serviceInstance.modelNumber = serviceInstance.modelName;
        }
        if (attributes.containsKey(osVersionKey)) {
            serviceInstance.deviceVersion = getAttribute(osVersionKey, attributes);
        }
    }
}

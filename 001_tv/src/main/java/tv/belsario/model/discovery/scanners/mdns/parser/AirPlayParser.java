package tv.belsario.model.discovery.scanners.mdns.parser;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.model.types.services.ServiceType;
import tv.belsario.model.types.services.VizioCastService;

class AirPlayParser extends AbstractServiceParser<VizioCastService> {

    /**
     * These are the TXT record keys read from the resolved service.
     */
    private static final String deviceIdKey = "deviceid";
    private static final String modelKey = "model";
    private static final String osVersionKey = "osvers";

    @NonNull
    @Override
    VizioCastService createInstance() {
        VizioCastService vziCastService = new VizioCastService();
        vziCastService.type = ServiceType.AIRPLAY;
        vziCastService.typeName = ServiceType.AIRPLAY.name();
        vziCastService.manufacturer = "Apple";
        return vziCastService;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull VizioCastService serviceInstance) {
        // When deviceid is present, it becomes the unique id, MAC address and device key.
        // Otherwise those keep the service name set by populateCommonFields.
        if (attributes.containsKey(deviceIdKey)) {
            serviceInstance.uniqueId = getAttribute(deviceIdKey, attributes);
            serviceInstance.macAddress = serviceInstance.uniqueId;
            serviceInstance.deviceKey = serviceInstance.uniqueId;
        }
        if (attributes.containsKey(modelKey)) {
            serviceInstance.modelName = getAttribute(modelKey, attributes);
            // The model string is used for both modelName and modelId.
            serviceInstance.modelId = serviceInstance.modelName;
        }
        if (attributes.containsKey(osVersionKey)) {
            serviceInstance.osVersion = getAttribute(osVersionKey, attributes);
        }
    }
}

/*
 * Builds a VizioCastService tagged ServiceType.TIVO with a fixed manufacturer string and fills it
 * from the TSN and platformName TXT keys.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.VizioCastService;

class TivoParser extends AbstractServiceParser<VizioCastService> {

    private static final String tsnKey = "TSN";
    private static final String platformNameKey = "platformName";

    @NonNull
    @Override
    VizioCastService createInstance() {
        VizioCastService vizioCastService = new VizioCastService();
        vizioCastService.serviceType = ServiceType.TIVO;
        vizioCastService.deviceServiceType = ServiceType.TIVO.name();
        vizioCastService.manufacturer = "Tivo";
        return vizioCastService;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull VizioCastService serviceInstance) {
        // The TSN value replaces the service-name uuid and device id and also becomes
        // serialNumber; without that key those fields stay as the service name.
        if (attributes.containsKey(tsnKey)) {
            serviceInstance.uuid = getAttribute(tsnKey, attributes);
            serviceInstance.serialNumber = serviceInstance.uuid;
            serviceInstance.deviceId = serviceInstance.uuid;
        }
        // Only modelName is set here; modelNumber and deviceVersion keep whatever the instance
        // already had.
        if (attributes.containsKey(platformNameKey)) {
            serviceInstance.modelName = getAttribute(platformNameKey, attributes);
        }
    }
}

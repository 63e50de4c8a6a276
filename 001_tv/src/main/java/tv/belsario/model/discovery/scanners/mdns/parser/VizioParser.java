/*
 * Builds a VizioCastService tagged ServiceType.VIZIOCAST, gives its address a fixed suffix, and
 * fills its ids, MAC, serial number, model and version from five TXT keys.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.model.types.services.Service2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.VizioCastService;

class VizioParser extends AbstractServiceParser<VizioCastService> {
    private static final String cidKey = "cid";
    private static final String ethKey = "eth";
    private static final String wifiKey = "wifi";
    private static final String modelKey = "mdl";
    private static final String versionKey = "mver";

    @NonNull
    @Override
    VizioCastService createInstance() {

        VizioCastService vizioCastService = new VizioCastService();
        vizioCastService.serviceType = ServiceType.VIZIOCAST;
        vizioCastService.deviceServiceType = ServiceType.VIZIOCAST.name();
        vizioCastService.manufacturer = "Vizio";
        return vizioCastService;
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void populateCommonFields(@NonNull Service2 serviceInstance, @NonNull final NsdServiceInfo serviceInfo) {
        super.populateCommonFields(serviceInstance, serviceInfo);
        // Appends a SmartCast suffix to the host address
        serviceInstance.ipAddress = serviceInstance.ipAddress + "-VIZIO_SMARTCAST";
        serviceInstance.resetInternalMapId();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull VizioCastService serviceInstance) {
        if (attributes.containsKey(cidKey)) {
            // The cid value gets an mdns: prefix, so a cid of abc gives uuid and deviceId
            // mdns:abc, replacing the service-name defaults.
            serviceInstance.uuid = "mdns:" + getAttribute(cidKey, attributes);
            serviceInstance.deviceId = serviceInstance.uuid;
        }
        // Each remaining key is optional and, when missing, leaves its field as createInstance
        // produced it; the eth value goes to ethMac and the wifi value to serialNumber.
        if (attributes.containsKey(ethKey)) {
            serviceInstance.ethMac = getAttribute(ethKey, attributes);
        }
        if (attributes.containsKey(wifiKey)) {
            serviceInstance.serialNumber = getAttribute(wifiKey, attributes);
        }
        if (attributes.containsKey(modelKey)) {
            serviceInstance.modelName = getAttribute(modelKey, attributes);
        }
        if (attributes.containsKey(versionKey)) {
            serviceInstance.deviceVersion = getAttribute(versionKey, attributes);
        }
    }
}

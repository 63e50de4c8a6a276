package tv.belsario.discovery.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.device.model.service.BaseService;
import tv.belsario.device.model.service.DeviceDetails;
import tv.belsario.device.model.service.ServiceType;

class VizioParser extends ParserBase {

    private static final String cidKey = "cid";
    private static final String ethKey = "eth";
    private static final String wifiKey = "wifi";
    private static final String modelKey = "mdl";
    private static final String versionKey = "mver";

    @NonNull
    DeviceDetails createVizioDevice() {
        DeviceDetails vizioDevice = new DeviceDetails();
        vizioDevice.serviceType = ServiceType.VIZIOCAST;
        vizioDevice.serviceTypeName = ServiceType.VIZIOCAST.name();
        vizioDevice.manufacturer = "Vizio";
        return vizioDevice;
    }

    @NonNull
    @Override
    BaseService createDevice() {
        return createVizioDevice();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void populateBaseInfo(@NonNull BaseService device, @NonNull NsdServiceInfo serviceInfo){
        super.populateBaseInfo(device,serviceInfo);
        device.hostAddress = device.hostAddress + "-" + "VIZIO_SMARTCAST";
        device.onHostAddressChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull final DeviceDetails device){

        if(attributes.containsKey(cidKey)){
            // The "mdns:" prefix sets the cid apart from ids taken from other sources; for cid
            // "abc" both ids become "mdns:abc".
            device.deviceId = "mdns:" + getAttribute(cidKey, attributes);
            device.serviceId = "mdns:" + getAttribute(cidKey, attributes);
        }

        if (attributes.containsKey(ethKey)) {
            device.ethernetMacAddress = getAttribute(ethKey, attributes);
        }

        if (attributes.containsKey(wifiKey)) {
            device.wifiMacAddress = getAttribute(wifiKey, attributes);
        }

        if (attributes.containsKey(modelKey)) {
            device.modelName = getAttribute(modelKey, attributes);
        }

        if (attributes.containsKey(versionKey)) {
            device.softwareVersion = getAttribute(versionKey, attributes);
        }

    }

    /**
     * Bridge for the raw ParserBase signature; the cast holds because createDevice returns a
     * DeviceDetails.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map attributes, @NonNull BaseService device) {
        populateAttributes(attributes,(DeviceDetails)device);
    }

}

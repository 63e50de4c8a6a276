/*
 * Builds Vizio device records for ParserBase's parse template. createDevice presets a
 * DeviceDetails with the VIZIOCAST type and the "Vizio" maker. populateBaseInfo is overridden to
 * tag the internal IP, and populateAttributes applies the "cid", "eth", "wifi", "mdl" and "mver"
 * TXT keys when present. Missing keys leave the earlier values in place.
 */
package tv.belsario.discovery.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.DeviceDetails;
import tv.belsario.d.d.devices.ServiceType;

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
        vizioDevice.deviceServiceType = ServiceType.VIZIOCAST.name();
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
        device.internalIp = device.internalIp + "-" + "VIZIO_SMARTCAST";
        device.syncLabel();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull final DeviceDetails device){

        if(attributes.containsKey(cidKey)){
            // Example: a cid of "abc" gives "mdns:abc" for both the id and the UUID. The value is
            // read twice and yields the same string each time.
            device.deviceId = "mdns:" + getAttribute(cidKey, attributes);
            device.serviceUuid = "mdns:" + getAttribute(cidKey, attributes);
        }

        if (attributes.containsKey(ethKey)) {
            // Both MAC fields are copied as strings. Unreadable bytes give "UNKNOWN".
            device.ethMac = getAttribute(ethKey, attributes);
        }

        if (attributes.containsKey(wifiKey)) {
            device.wifiMac = getAttribute(wifiKey, attributes);
        }

        if (attributes.containsKey(modelKey)) {
            device.modelName = getAttribute(modelKey, attributes);
        }

        if (attributes.containsKey(versionKey)) {
            device.deviceVersion = getAttribute(versionKey, attributes);
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void populateAttributes(@NonNull Map attributes, @NonNull BaseService device) {
        // The cast holds because createDevice always returns a DeviceDetails.
        populateAttributes(attributes,(DeviceDetails)device);
    }

}

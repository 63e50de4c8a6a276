/*
 * Builds a service record from a media-router cast route, copying the cast device's id, address,
 * name, model, version and port into the shared Service2 fields. getDeviceType classifies the
 * record. When the remote config allows Vizio SmartCast devices and the filter flag is on, a
 * record whose properties match the Vizio filters becomes BAD_DEVICE. Otherwise a model name
 * containing "bravia" gives a Sony Android TV and anything else a Chromecast. Records restored
 * from JSON carry no route or cast device, so readJson clears those fields.
 */
package tv.belsario.model.types.services;

import tv.belsario.d.d.devices.ServiceType;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.types.devices.DeviceMatcher;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

/**
 * Model for a Chromecast device instance
 *
 */
public class GoogleCastService extends Service2 {

    public static final String TAG = "b";

    /**
     * Route and cast device stay null for records built with the no-argument constructor or
     * restored through readJson; describe and toDetailString print empty text for a null
     * castDevice.
     */
    public MediaRouter.RouteInfo routeInfo = null;
    public CastDevice castDevice = null;
    public int servicePort = 0;

    /**
     * These are dotted config paths read by JSONReader from the config JSON. The first is a flag,
     * defaulting to true, that enables the Vizio check; the second is an array of filter objects
     * used instead of the built-in model-name filter.
     */
    private static final String SHOULD_FILTER_KEY = "data.items.discoveryModule.scanners.googleCast.shouldFilterGooglecastOfVizioSmartcast";
    private static final String VIZIO_FILTERS_KEY = "data.items.discoveryModule.scanners.googleCast.vizioSmartcastFilters";

    public GoogleCastService() {
        super();

        // Set the service type to GOOGLECAST by default
        serviceType = ServiceType.GOOGLECAST;
    }

    public GoogleCastService(MediaRouter.RouteInfo routeInfo) {

        super();

        // Save the MediaRouter type and the cast device
        this.routeInfo = routeInfo;
        // The cast device is read out of the route's extras bundle; if none is found it stays null
        // and every base field set below keeps its default.
        this.castDevice = CastDevice.getFromBundle(routeInfo.getExtras());

        // ServiceType
        serviceType = ServiceType.GOOGLECAST;

        // Populate attributes of the base class
        if (castDevice != null) {
            // Unique Identifier
            uuid = castDevice.getDeviceId();
            // IP Address
            String hostAddress = this.castDevice.getInetAddress().getHostAddress();
            Logger.i(TAG, "hostAddress " + hostAddress);
            Logger.i(TAG, "isOnLocalNetwork " + this.castDevice.isOnLocalNetwork());
            Logger.i(TAG, "hasIPv4Address " + this.castDevice.hasIPv4Address());
            Logger.i(TAG, "hasIPv6Address " + this.castDevice.hasIPv6Address());
            if (TextUtils.isEmpty(hostAddress)) {
                ipAddress = hostAddress = "0.0.0.0";
            } else {
                ipAddress = hostAddress;
            }
            internalMapId = hostAddress;
            onLocalNetwork = this.castDevice.isOnLocalNetwork();
            hasIPv6 = this.castDevice.hasIPv6Address();
            // Device Identifier
            deviceId = this.castDevice.getDeviceId();
            // Device Version
            deviceVersion = this.castDevice.getDeviceVersion();
            // Friendly Name
            friendlyName = this.castDevice.getFriendlyName();
            // Model Name
            modelName = this.castDevice.getModelName();
            // servicePort
            servicePort = this.castDevice.getServicePort();
        }

    }

    public void copyFrom(GoogleCastService gcsi) {
        super.copyFrom(gcsi);
        // Route and cast device are copied by reference, so both records share the same objects
        // afterwards.
        routeInfo = gcsi.routeInfo;
        castDevice = gcsi.castDevice;
        servicePort = gcsi.servicePort;
    }


    @Override
    protected String describe() {
        String castDeviceAsString = castDevice == null ? "" : castDevice.toString();
        return String.format("%s %s", super.describe(), castDeviceAsString);
    }

    @Override
    public DeviceType getDeviceType() {

        try {
            // All three conditions must hold for the Vizio check to run. matchesVizioFilter is
            // evaluated last, so it is skipped when the device type isn't allowed or the flag is
            // false.
            Set<String> allowedDevices = ConfigManager.getInstance().getAllowedDeviceSet();

            // Skip googlecasts from vizio smartcast if enabled
            if (allowedDevices != null
                    && allowedDevices.contains(DeviceType.VIZIO_SMARTCAST.configKey)
                    && JSONReader.getBoolean(ConfigManager.getInstance().getJson(), SHOULD_FILTER_KEY, true)
                    && matchesVizioFilter()) {
                return DeviceType.BAD_DEVICE;
            }
        } catch (ConfigDBException $) {
            // A config error only logs; classification then falls through to the model-name check
            // below.
            Logger.e("LOG_TAG", "Config is not active");
            Logger.wtf();
        }

        String lowerCasedModelName = modelName.toLowerCase();
        if (lowerCasedModelName.contains("bravia")) {
            // Sony Android TVs are identified by model name only.
            return DeviceType.SONY_ANDROID_TV;
        }
        return DeviceType.CHROMECAST;
    }

    @VisibleForTesting
    public Boolean matchesVizioFilter() {
        try {
            // Default filter: model names in the Vizio naming pattern
            JSONObject defaultFilter = new JSONObject();
            defaultFilter.put("property", "modelName");
            // Example: a model name like A12b-C3 matches, being a capital, two digits, optional
            // lowercase letters or digits, a hyphen, a capital and a digit. A1-C3 does not match,
            // because two digits must follow the first letter.
            defaultFilter.put("matcher", "^[A-Z][0-9][0-9]([a-z]|[0-9])*?-[A-Z][0-9]$");
            JSONArray defaultFilters = new JSONArray();
            defaultFilters.put(defaultFilter);

            // The default one-filter array is used when the config has no array at this key. The
            // deserialized filters are then checked against this record by DeviceMatcher.
            JSONArray remoteVizioFilters = JSONReader.getJSONArray(ConfigManager.getInstance().getJson(), VIZIO_FILTERS_KEY, defaultFilters);

            return DeviceMatcher.matchesAllFilterMaps(this, ScreenDeviceConfig.deserializeFilters(remoteVizioFilters));
        } catch (JSONException $) {
            Logger.e(TAG, "JSON array while checking googlecast of vizio smartcast");
            Logger.wtf();
            return false;
        }
    }

    @Override
    protected void readJson(JSONObject jo) {
        super.readJson(jo);
        try {
            // readJson never restores route, cast device or port; they are reset to null and 0
            // whatever the JSON holds.
            routeInfo = null;
            castDevice = null;
            servicePort = 0;
        } catch (Exception $) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    @Override
    public String toDetailString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toDetailString());
        builder.append("\n[CastDevice     ] ").append(castDevice == null ? "" : castDevice.toString());
        builder.append("\n[IP Address     ] ").append(ipAddress);
        builder.append("\n[Service Port   ] ").append(servicePort);
        builder.append("\n-----------------");
        return builder.toString();
    }
}

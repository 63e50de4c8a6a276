/*
 * Represents a device found through Google Cast media routing, taking its identity and network
 * details from the CastDevice held in a MediaRouter route's extras. Besides the base fields it
 * keeps the route, the CastDevice and the service port, which copyFrom shares and fromJson clears.
 * getDeviceType consults the config manager and can report a matching Vizio SmartCast TV as a bad
 * device; otherwise the model name chooses between Sony Android TV and Chromecast.
 */
package tv.belsario.d.d.devices;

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
import tv.belsario.device.filter.AllowedDeviceFilter;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

public class GoogleCastService extends BaseService {

    public static final String TAG = GoogleCastService.class.getSimpleName();
    private static final String FILTER_KEY_SHOULD_FILTER = "data.items.discoveryModule.scanners.googleCast.shouldFilterGooglecastOfVizioSmartcast";
    private static final String FILTER_KEY_FILTERS = "data.items.discoveryModule.scanners.googleCast.vizioSmartcastFilters";

    public MediaRouter.RouteInfo routeInfo;
    public CastDevice castDevice;
    public int servicePort;

    /**
     * Empty instance with no route or CastDevice, a zero port and the GOOGLECAST service type.
     */
    public GoogleCastService() {
        routeInfo = null;
        castDevice = null;
        servicePort = 0;
        serviceType = ServiceType.GOOGLECAST;
    }

    public GoogleCastService(MediaRouter.RouteInfo routeInfo) {
        this.routeInfo = routeInfo;// Route that represents the device
        // CastDevice.getFromBundle returns null when the extras hold no cast device. In that case
        // only the route and service type are set, and every other field keeps its base value.
        castDevice = CastDevice.getFromBundle(routeInfo.getExtras());
        serviceType = ServiceType.GOOGLECAST;

        if (null != castDevice) {
            serviceUuid = castDevice.getDeviceId();
            String ip = castDevice.getInetAddress().getHostAddress();
            Logger.i(TAG, "hostAddress " + ip);
            Logger.i(TAG, "isOnLocalNetwork " + castDevice.isOnLocalNetwork());
            Logger.i(TAG, "hasIPv4Address " + castDevice.hasIPv4Address());
            Logger.i(TAG, "hasIPv6Address " + castDevice.hasIPv6Address());
            internalIp = TextUtils.isEmpty(ip) ? "0.0.0.0" : ip;
            internalMapId = internalIp;
            onLocalNetwork = castDevice.isOnLocalNetwork();
            hasIpv6 = castDevice.hasIPv6Address();
            deviceId = castDevice.getDeviceId();
            deviceVersion = castDevice.getDeviceVersion();
            friendlyName = castDevice.getFriendlyName();
            modelName = castDevice.getModelName();
            servicePort = castDevice.getServicePort();
        }

    }

    public void copyFrom(GoogleCastService other) {
        super.copyFrom(other);
        // The route and the CastDevice are assigned as references, so both instances point to the
        // same objects.
        routeInfo = other.routeInfo;
        castDevice = other.castDevice;
        servicePort = other.servicePort;
    }

    @Override
    protected String describe() {
        String base = super.describe();
        // Without a CastDevice the discovery part is empty, and the result is the base description
        // followed by a space.
        String discovery = (null == castDevice) ? "" : castDevice.toString();
        return String.format("%s %s", base, discovery);
    }

    @Override
    public DeviceType getDeviceType() {

        // When Vizio SmartCast devices are allowed and filtering is enabled, a Google Cast
        // device matching the SmartCast filters is reported as a bad device
        try {
            Set<String> allowedDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();

            if (allowedDeviceSet != null && allowedDeviceSet.contains(DeviceType.VIZIO_SMARTCAST.configKey)) {
                // The flag defaults to true, so filtering runs when the config holds no value at
                // that path.
                if (JSONReader.getBoolean(ConfigManager.getInstance().getJson(), FILTER_KEY_SHOULD_FILTER, true)) {
                    if (matchesVizioSmartcastFilters()) {
                        return DeviceType.BAD_DEVICE;
                    }
                }
            }
        } catch (ConfigDBException e) {
            // When the config is not active, the SmartCast check is skipped and the model-name
            // checks below still run.
            Logger.e("LOG_TAG", "Config is not active");
            Logger.wtf();
        }

        // This is a case-insensitive substring test, e.g. "BRAVIA 4K" lowercases to "bravia 4k"
        // and yields SONY_ANDROID_TV; any other model name yields CHROMECAST.
        if (modelName.toLowerCase().contains("bravia")) {
            return DeviceType.SONY_ANDROID_TV;
        }
        return DeviceType.CHROMECAST;
    }

    // Matches this device against the configured filters, defaulting to a model name filter
    @VisibleForTesting
    public Boolean matchesVizioSmartcastFilters() {
        try {
            JSONArray defaultFilters = new JSONArray();
            JSONObject defaultFilter = new JSONObject();
            defaultFilter.put("property", "modelName");
            // This regex wants an uppercase letter, two digits, any lowercase letters or digits, a
            // hyphen, then an uppercase letter and a digit, e.g. "A12b-C3" matches and "A1-C3"
            // does not.
            defaultFilter.put("matcher", "^[A-Z][0-9][0-9]([a-z]|[0-9])*?-[A-Z][0-9]$");
            defaultFilters.put(defaultFilter);

            // The single-filter default array is passed as the fallback value for this config
            // path.
            JSONArray filtersJSONArray = JSONReader.getJSONArray(ConfigManager.getInstance().getJson(), FILTER_KEY_FILTERS, defaultFilters);

            return AllowedDeviceFilter.matchesAllFilters(this, ScreenDeviceConfig.deserializeFilters(filtersJSONArray));
        } catch (JSONException ex) {
            Logger.e(TAG, "JSON array while checking googlecast of vizio smartcast");
            Logger.wtf();
            // A JSON failure counts as no match, so getDeviceType goes on to the model-name
            // checks.
            return false;
        }
    }

    @Override
    protected void fromJson(JSONObject json) {
        // Only the base fields are read from JSON. The route, CastDevice and port are reset, so a
        // restored instance shows an empty CastDevice in describe and toDetailString.
        super.fromJson(json);
        try {
            routeInfo = null;
            castDevice = null;
            servicePort = 0;
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    @Override
    public String toDetailString() {
        String base = super.toDetailString();

        final StringBuilder sb = new StringBuilder();
        sb.append(base);

        sb.append("\n[CastDevice     ] ").append((null == castDevice) ? "" : castDevice.toString());
        sb.append("\n[IP Address     ] ").append(internalIp);
        sb.append("\n[Service Port   ] ").append(servicePort);
        sb.append("\n-----------------");

        return sb.toString();
    }

}

/*
 * Decides whether a discovered service belongs to a device type, and whether a device instance
 * passes its configured filters, by matching service or instance fields against regular
 * expressions keyed by filter name. isServiceOfDeviceType first checks that the type's config key
 * is in the config's allowed set. If so, it prefers the type's groups of filter maps: any group
 * may match, and every map in a group must match. Otherwise it falls back to the type's single
 * filter map, and failing that to the caller's default map. Keys outside the known set are
 * skipped, so an empty map, or a map with only unknown keys, matches.
 */
package tv.belsario.device.filter;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.utils.Logger;

/**
 * Helper class responsible for applying config
 * to filter devices
 *
 */
public class AllowedDeviceFilter {

    private static final String TAG = "AllowedDeviceFilter";

    // Device filtering logic based on config
    public static boolean isServiceOfDeviceType(@NonNull BaseService service, @NonNull DeviceType deviceType, @NonNull Map<String, String> inferDeviceFilters) {
        Logger.v(TAG, "isServiceOfDeviceType " + deviceType + " with default inferDeviceFilters " + inferDeviceFilters);

        // Any exception while reading config is only logged, and control falls through to matching
        // against whichever filters were chosen by then, usually the caller's defaults.
        try {
            Set<String> allowedDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();
            // A null allowed set, or a type whose key is absent from it, skips config entirely and
            // keeps the default filters; the service is not rejected at this point.
            if (null != allowedDeviceSet && allowedDeviceSet.contains(deviceType.configKey)) {
                ScreenDeviceConfig sdConfig = deviceType.getDeviceConfig();
                if (null != sdConfig) {
                    ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mutuallyExclusiveFilters = sdConfig.mMutuallyExclusiveFilters;
                    if (null != mutuallyExclusiveFilters && mutuallyExclusiveFilters.size() > 0) {
                        // the service matches if any one of the filter groups matches
                        Logger.v(TAG, "Use config inferDeviceFilters " + mutuallyExclusiveFilters);
                        // Returning here means neither the single filter map nor the caller's
                        // defaults are consulted once non-empty groups exist.
                        return matchesAnyFilterGroup(service, mutuallyExclusiveFilters);
                    } else {
                        ConcurrentHashMap<String, String> filters = sdConfig.mFilters;
                        if (null != filters && filters.size() > 0) {
                            Logger.v(TAG, "Use config inferDeviceFilters " + filters);
                            // Only the local parameter is reassigned, so the caller's map is
                            // untouched; an empty config map leaves the defaults in force.
                            inferDeviceFilters = filters;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "EXCEPTION in fetching allowedDeviceSet/screenDeviceConfig from config");
        }

        return matchesFilters(service, inferDeviceFilters);
    }

    /**
     * OR across groups: groups [[{manufacturer:A}], [{modelName:B.*}]] accept a service made by A,
     * or any service whose model name starts with B. An empty group list yields false.
     */
    public static boolean matchesAnyFilterGroup(@NonNull BaseService service, ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mutuallyExclusiveFilterGroups) {
        for (ArrayList<ConcurrentHashMap<String, String>> filterGroup: mutuallyExclusiveFilterGroups) {
            if (matchesAllFilters(service, filterGroup)) {
                return true;
            }
        }
        return false;
    }

    /**
     * AND across the maps of one group. An empty group yields true, so an empty group inside
     * matchesAnyFilterGroup accepts every service.
     */
    public static boolean matchesAllFilters(@NonNull BaseService service, ArrayList<ConcurrentHashMap<String, String>> mutuallyExclusiveFilters) {
        for (ConcurrentHashMap<String, String> filter: mutuallyExclusiveFilters) {
            if (!matchesFilters(service, filter)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each value is a full-string regex applied through String.matches, so "Sam" fails against
     * "Samsung" but "Sam.*" passes. Boolean fields are compared through toString, so their filter
     * values must match "true" or "false".
     */
    public static boolean matchesFilters(@NonNull BaseService service, @NonNull Map<String, String> filters) {
        // Every known filter key must match; unknown keys are ignored

        for (Map.Entry<String, String> filter : filters.entrySet()) {
            String key = filter.getKey();
            String value = filter.getValue();
            try {
                boolean isMatch = false;
                boolean isKeyFound = true;
                switch (key) {
                    case KEY_FRIENDLY_NAME:
                        isMatch = matchesRegex(service.friendlyName, value);
                        break;
                    case KEY_MANUFACTURER:
                        isMatch = matchesRegex(service.manufacturer, value);
                        break;
                    case KEY_MODEL_NAME:
                        isMatch = matchesRegex(service.modelName, value);
                        break;
                    case KEY_MODEL_NUMBER:
                        isMatch = matchesRegex(service.modelNumber, value);
                        break;
                    case KEY_ON_LOCAL_NETWORK:
                        isMatch = matchesRegex(service.onLocalNetwork.toString(), value);
                        break;
                    case KEY_HAS_IPV6:
                        isMatch = matchesRegex(service.hasIpv6.toString(), value);
                        break;
                    case KEY_INTERNAL_IP:
                        isMatch = matchesRegex(service.internalIp, value);
                        break;
                    default:
                        isKeyFound = false;

                }
                if (isKeyFound && !isMatch) {
                    // If not able to evaluate this filter successfully, fail the entire set.
                    // Return failure
                    return false;
                }
            } catch (Exception ex) {
                // An exception for one key, such as a bad pattern or a null boolean field, is only
                // logged; the loop moves on, so that filter counts as passed.
                Logger.e(TAG, "EXCEPTION while checking service filter");
            }
        }
        return true;
    }

    /**
     * Filter key names as they appear in config maps; both switch statements compare them
     * case-sensitively, so "modelname" falls to the ignored default.
     */
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_FRIENDLY_NAME = "friendlyName";
    private static final String KEY_MODEL_NAME = "modelName";
    private static final String KEY_MODEL_NUMBER = "modelNumber";
    private static final String KEY_INTERNAL_IP = "internalIP";
    private static final String KEY_ON_LOCAL_NETWORK = "isOnLocalNetwork";
    private static final String KEY_HAS_IPV6 = "hasIPv6";

    /**
     * Instance-level counterpart used by DeviceInstance.isAllowedByConfig. It checks only friendly
     * name, model name and model number, each with a full-string regex, and ignores every other
     * key, including manufacturer. isMatch starts true, and an exception such as a bad pattern or
     * a null field is logged and treated as a pass. A null map returns true.
     */
    public static boolean matchesConfigFilters(@NonNull Map<String, String> filters, @NonNull DeviceInstance instance) {

        // At this juncture, if the filter KV is not present, default to ALLOWED
        // If a device type is present, assume it's supported by default

        if (null != filters) {
            for (Map.Entry<String, String> filter : filters.entrySet()) {
                String key = filter.getKey();
                String value = filter.getValue();
                try {
                    boolean isMatch = true;
                    boolean isKeyFound = true;
                    switch (key) {
                        case KEY_FRIENDLY_NAME:
                            isMatch = instance.friendlyName.matches(value);
                            break;
                        case KEY_MODEL_NAME:
                            isMatch = instance.modelName.matches(value);
                            break;
                        case KEY_MODEL_NUMBER:
                            isMatch = instance.modelNumber.matches(value);
                            break;
                        default:
                            isKeyFound = false;
                            break;
                    }
                    if (isKeyFound && !isMatch) {
                        // Return failure
                        return false;
                    }
                } catch (Exception ex) {
                    // Just log it to avoid crash
                    Logger.e(TAG, "Error checking device filter");
                }
            }
        }

        return true;
    }

    /**
     * Returns false instead of throwing when either argument is null, so a missing service field
     * fails its filter in matchesFilters rather than being skipped.
     */
    @VisibleForTesting
    public static boolean matchesRegex(@NonNull String text, @NonNull String pattern) {
        if (null != pattern && null != text) {
            return text.matches(pattern);
        }
        Logger.w(TAG, "FOUND NULL text or matcher while matching regex");
        return false;
    }
}

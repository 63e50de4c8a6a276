/*
 * Decides whether a discovered service or device fits a device type by matching regex filters
 * against its attributes. matchesDeviceType prefers server configuration when the config's allowed
 * set names the type's configKey. If that configuration has grouped filters, they decide the
 * result: any group may match, all maps in a group must match, and all keys in a map must match.
 * Otherwise a non-empty single config map replaces the caller's default filter, and errors while
 * reading config fall back to that default. Every regex test uses String.matches, so a pattern
 * must cover the whole attribute: "X1" does not match "X10".
 */
package tv.belsario.model.types.devices;

import tv.belsario.device.filter.DeviceType;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.types.services.Service2;
import tv.belsario.utils.Logger;

public class DeviceMatcher {

    private final static String TAG = "AllowedDeviceFilter";

    /**
     * Filter map keys; each selects one attribute of the service or device, and keys not listed
     * here are skipped.
     */
    private static final String
            MANUFACTURER_KEY = "manufacturer",
            FRIENDLY_NAME_KEY = "friendlyName",
            MODEL_NAME_KEY = "modelName",
            MODEL_NUMBER_KEY = "modelNumber",
            INTERNAL_IP_KEY = "internalIP",
            IS_ON_LOCAL_NETWORK_KEY = "isOnLocalNetwork",
            HAS_IPV6_KEY = "hasIPv6";

    /**
     * Check if the service is of the given device type
     * first look for server config
     * if not found, look for inferDeviceFilters specified in class
     *
     * @param service        Service to be tested
     * @param deviceType     deviceType to check
     * @param inferredFilter Default inferDeviceFilters for the given deviceType
     */
    public static boolean matchesDeviceType(@NonNull Service2 service,
                                            @NonNull DeviceType deviceType,
                                            @NonNull Map<String, String> inferredFilter) {

        Logger.v(TAG, "isServiceOfDeviceType " + deviceType + " with default inferDeviceFilters " + inferredFilter);

        try {
            // 1. First check the server controlled allowed device set
            ConfigManager configManager = ConfigManager.getInstance();
            Set<String> allowedDeviceSet = configManager.getAllowedDeviceSet();
            // A type absent from the allowed set, or a null set, keeps the caller's inferred
            // filter.
            if (allowedDeviceSet != null && allowedDeviceSet.contains(deviceType.configKey)) {
                // 2. Get the deviceConfig
                ScreenDeviceConfig screenDeviceConfig = deviceType.getDeviceConfig();
                // 3. If server sent a valid deviceConfig, check if any filter combination matches
                if (screenDeviceConfig != null) {
                    ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mutuallyExclusiveFilters = screenDeviceConfig.mMutuallyExclusiveFilters;
                    // If mutually exclusive filters exist, check against all combinations
                    if (mutuallyExclusiveFilters != null && mutuallyExclusiveFilters.size() > 0) {
                        Logger.v(TAG, "Use config inferDeviceFilters " + mutuallyExclusiveFilters);
                        // Grouped filters return directly, so the single map and the caller's
                        // default are never consulted in this case. Example: groups
                        // [[{manufacturer: "Foo.*"}, {modelName: "X1"}], [{friendlyName: ".*TV"}]]
                        // against a service with manufacturer "FooCo", model "X2" and name "Den
                        // TV" fail the first group on model and pass the second, giving true.
                        return matchesAnyFilterSet(service, mutuallyExclusiveFilters);
                    }

                    // Fallback to single filter check if grouped filters don't exist
                    ConcurrentHashMap<String, String> filter = screenDeviceConfig.mFilters;
                    if (filter != null && filter.size() > 0) {
                        Logger.v(TAG, "Use config inferDeviceFilters " + filter);
                        // Only the parameter is reassigned; the caller's map is untouched.
                        inferredFilter = filter;
                    }
                }
            }
        }
        catch (Exception ex) {
            // Filtering should not fail if any exceptions are thrown here
            Logger.w(TAG,"EXCEPTION in fetching allowedDeviceSet/screenDeviceConfig from config");
        }


        // 4. Check the inferDeviceFilters (default or taken from config)
        return matchesServiceFilters(service, inferredFilter);
    }

    // Match any of the ArrayLists
    public static boolean matchesAnyFilterSet(@NonNull Service2 service, ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mutuallyExclusiveFilters) {
        // An empty list of groups yields false.
        for (ArrayList<ConcurrentHashMap<String, String>> filterSet : mutuallyExclusiveFilters) {
            if (matchesAllFilterMaps(service, filterSet)) {
                return true;
            }
        }
        return false;
    }

    // match all filter maps within one set
    public static boolean matchesAllFilterMaps(@NonNull Service2 service, ArrayList<ConcurrentHashMap<String, String>> filterSet) {

        // An empty group yields true, so one empty group inside the list makes matchesAnyFilterSet
        // accept every service.
        for (Map<String, String> filter : filterSet) {
            if (!matchesServiceFilters(service, filter)) {
                return false;
            }
        }
        return true;
    }

    // match all the key, value pairs in one map
    public static boolean matchesServiceFilters(@NonNull Service2 service,
                                                @NonNull Map<String, String> filters) {
        // An empty map matches every service.
        for (Map.Entry<String, String> filter : filters.entrySet()) {
            String key = filter.getKey();
            String value = filter.getValue();
            // An exception from one key, such as an invalid pattern or a null field on which
            // toString is called, is logged and that key counts as passing, so the loop moves on
            // to the next key.
            try {
                switch (key) {
                    case MANUFACTURER_KEY:
                        // A null attribute or pattern fails the key here through matchesRegex
                        // rather than throwing.
                        if (!matchesRegex(service.manufacturer, value)) {
                            return false;
                        }
                        break;
                    case FRIENDLY_NAME_KEY:
                        if (!matchesRegex(service.friendlyName, value)) {
                            return false;
                        }
                        break;
                    case MODEL_NAME_KEY:
                        if (!matchesRegex(service.modelName, value)) {
                            return false;
                        }
                        break;
                    case MODEL_NUMBER_KEY:
                        if (!matchesRegex(service.modelNumber, value)) {
                            return false;
                        }
                        break;
                    case INTERNAL_IP_KEY:
                        if (!matchesRegex(service.ipAddress, value)) {
                            return false;
                        }
                        break;
                    case IS_ON_LOCAL_NETWORK_KEY:
                        // The field is matched by its string form, so the pattern must match that
                        // text in full, e.g. "true".
                        if (!matchesRegex(service.onLocalNetwork.toString(), value)) {
                            return false;
                        }
                        break;
                    case HAS_IPV6_KEY:
                        if (!matchesRegex(service.hasIPv6.toString(), value)) {
                            return false;
                        }
                        break;
                }
            }
            catch (Exception ex) {
                // Filtering should not fail if any exceptions are thrown here
                Logger.e(TAG,"EXCEPTION while checking service filter");
            }

        }

        return true;
    }

    // Only check keys that exist in the map
    public static boolean matchesDeviceFilters(@NonNull Map<String, String> filters,
                                               @NonNull Device2 device) {

        if (filters != null) {
            for (Map.Entry<String, String> filter : filters.entrySet()) {
                String key = filter.getKey();
                String value = filter.getValue();
                try {
                    switch (key) {
                        case FRIENDLY_NAME_KEY:
                            // String.matches is called on the field directly, so a null field
                            // throws, the exception is logged below, and that key counts as
                            // passing.
                            if (!device.friendlyName.matches(value)) {
                                return false;
                            }
                            break;
                        case MODEL_NAME_KEY:
                            if (!device.modelName.matches(value)) {
                                return false;
                            }
                            break;
                        case MODEL_NUMBER_KEY:
                            if (!device.modelNumber.matches(value)) {
                                return false;
                            }
                            break;
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "Error checking device filter");
                }
            }
        }
        return true;
    }

    /* Util method */

    @VisibleForTesting
    public static boolean matchesRegex(@NonNull String inputString, @NonNull String regex) {
        // Either argument being null logs a warning and returns false instead of throwing.
        if (inputString != null && regex != null)
            return inputString.matches(regex);

        Logger.w(TAG, "FOUND NULL text or matcher while matching regex");
        return false;
    }

}

/*
 * Builds maps from a device property name to a regex that the property must match, for a given
 * device type. getFiltersFor picks the builder for that type. Only Fire TV and Xbox One have
 * filters, and every other type gets an empty map.
 */
package tv.belsario.d.d.devices;

import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.device.filter.DeviceType;

public class DeviceFilters {

    private ConcurrentHashMap<String, String> getFireTvFilters(DeviceType deviceType) {

        ConcurrentHashMap<String, String> filters = new ConcurrentHashMap<>();

        // The (?i) flag ignores case, and the .* on both sides lets the word sit anywhere in the
        // value, e.g. "Amazon.com Services" matches.
        String manufacturerFilter = "^(?i).*(amazon).*$";
        filters.put("manufacturer", manufacturerFilter);

        return filters;
    }

    private ConcurrentHashMap<String, String> getXboxOneFilters(DeviceType deviceType){

        ConcurrentHashMap<String, String> filters = new ConcurrentHashMap<>();

        filters.put("manufacturer", "^(?i).*(microsoft).*$");
        // Both entries are present in the map, one for manufacturer and one for model name.
        filters.put("modelName", "^(?i).*(xbox one).*$");

        return filters;
    }

    public ConcurrentHashMap<String, String> getFiltersFor(DeviceType deviceType) {

        ConcurrentHashMap<String, String> filters = new ConcurrentHashMap<>();

        switch (deviceType) {
            case FIRETV:
                filters = this.getFireTvFilters(deviceType);
                break;
            case XBOX_ONE:
                filters = this.getXboxOneFilters(deviceType);
                break;
            // Every other type, UNKNOWN included, falls through to an empty map.
            default:
                filters = new ConcurrentHashMap<>();
                break;
        }

        return filters;
    }

}

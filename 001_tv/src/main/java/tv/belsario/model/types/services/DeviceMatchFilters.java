package tv.belsario.model.types.services;

import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.device.filter.DeviceType;

/**
 * Provides, for specific device types, a set of filters in a ConcurrentHashMap
 * <p>
 * Each entry in the ConcurrentHashMap maps a property of the Service2 to a regex
 * that the property value is matched against.
 * Properties of the service used here are:
 * manufacturer : The manufacturer of the device
 * modelName    : The model of the device
 */
public class DeviceMatchFilters {

    /**
     * Builds a fresh map on each call, so callers may change the result without affecting later
     * lookups. The deviceType argument is not read here.
     */
    private ConcurrentHashMap<String,String> fireTvFilters(DeviceType deviceType) {

        // This also appears as DIAL service
        ConcurrentHashMap<String,String> filters = new ConcurrentHashMap<>();
        // Case-insensitive match on "amazon" anywhere in the manufacturer, so "Amazon.com
        // Services" and "AMAZON" both pass.
        filters.put("manufacturer", "^(?i).*(amazon).*$");
        return filters;
    }

    private ConcurrentHashMap<String,String> xboxFilters(DeviceType deviceType) {

        // Checks to ensure that the service is indeed an
        // xbox one device.
        ConcurrentHashMap<String,String> filters = new ConcurrentHashMap<>();
        // Both entries are checked, so the device needs a manufacturer containing "microsoft" and
        // a modelName containing "xbox one", in any case.
        filters.put("manufacturer", "^(?i).*(microsoft).*$");
        filters.put("modelName", "^(?i).*(xbox one).*$");
        return filters;
    }

    /**
     * Any type other than FIRETV or XBOX_ONE gets an empty map, meaning no property filters apply.
     */
    public ConcurrentHashMap<String,String> getFilters(DeviceType deviceType) {
        switch (deviceType) {
            case FIRETV:
                return fireTvFilters(deviceType);
            case XBOX_ONE:
                return xboxFilters(deviceType);
            default:
                return new ConcurrentHashMap<>();
        }
    }

}

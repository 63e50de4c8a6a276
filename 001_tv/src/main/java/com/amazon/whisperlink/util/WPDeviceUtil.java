package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WPDeviceUtil {
    private static final String TAG = "WPDeviceUtil";

    public static final String REQUIRE_TOKEN_EXCHANGE = "requireTokenExchange";

    /**
     * Performs update of a device object if required. The fields that are compared for change are
     * the basic device info and extended device info such as friendly name, family hint, device
     * type, major and minor class names, os versions, device hardware etc. Also the device
     * capabilities are also compared This method does not check routes. For updating route
     * information, call updateDeviceRoutes
     *
     * @param oldDev the old device
     * @param newDev the newDevice
     * @return true if any info was changed for the device.
     */
    public static boolean updateDeviceInfo(Device oldDev, Device newDev) {
        if (oldDev == null || newDev == null) {
            return false;
        }
        boolean changed = false;

        // Each field is copied only when it differs, so the return value reflects a real change;
        // sameString is used so nulls compare without throwing.
        if (!StringUtil.sameString(oldDev.getFriendlyName(), newDev.getFriendlyName())) {
            changed = true;
            oldDev.setFriendlyName(newDev.getFriendlyName());
        }
        if (!StringUtil.sameString(oldDev.getAccountHint(), newDev.getAccountHint())) {
            changed = true;
            oldDev.setAccountHint(newDev.getAccountHint());
        }
        if (!StringUtil.sameString(oldDev.getFamilyHint(), newDev.getFamilyHint())) {
            changed = true;
            oldDev.setFamilyHint(newDev.getFamilyHint());
        }
        if (oldDev.getDeviceType() != newDev.getDeviceType()) {
            changed = true;
            oldDev.setDeviceType(newDev.getDeviceType());
        }
        // Non-short-circuit OR so the extended info is always merged even after a basic field
        // changed.
        changed = changed | updateDeviceExtendedInfo(oldDev, newDev);
        return changed;
    }

    private static boolean updateDeviceExtendedInfo(Device oldDev, Device newDev) {
        // A missing ExInfo on the new device never clears the old one.
        if (newDev.getExInfo() == null) {
            Log.debug(TAG, "updateDeviceExtendedInfo: new ExInfo is null, keeping old.");
            return false;
        }
        if (oldDev.getExInfo() == null) {
            Log.debug(TAG, "updateDeviceExtendedInfo: old ExInfo is null, replacing with new.");
            // The old device takes the new device's ExInfo object itself, so later changes through
            // either device affect both.
            oldDev.setExInfo(newDev.getExInfo());
            return true;
        }
        boolean changed = false;
        ExtendedInfo oldExInfo = oldDev.getExInfo();
        ExtendedInfo newExInfo = newDev.getExInfo();

        if (!StringUtil.sameString(oldExInfo.getDeviceClassMajor(), newExInfo.getDeviceClassMajor())) {
            oldExInfo.setDeviceClassMajor(newExInfo.getDeviceClassMajor());
            changed = true;
        }
        if (!StringUtil.sameString(oldExInfo.getDeviceClassMinor(), newExInfo.getDeviceClassMinor())) {
            oldExInfo.setDeviceClassMinor(newExInfo.getDeviceClassMinor());
            changed = true;
        }
        if (!StringUtil.sameString(oldExInfo.getManufacturer(), newExInfo.getManufacturer())) {
            oldExInfo.setManufacturer(newExInfo.getManufacturer());
            changed = true;
        }
        if (!StringUtil.sameString(oldExInfo.getModel(), newExInfo.getModel())) {
            oldExInfo.setModel(newExInfo.getModel());
            changed = true;
        }
        if (!StringUtil.sameString(oldExInfo.getOSMajor(), newExInfo.getOSMajor())) {
            oldExInfo.setOSMajor(newExInfo.getOSMajor());
            changed = true;
        }
        if (!StringUtil.sameString(oldExInfo.getOSMinor(), newExInfo.getOSMinor())) {
            oldExInfo.setOSMinor(newExInfo.getOSMinor());
            changed = true;
        }
        // Non-short-circuit OR so capabilities are always merged.
        changed = changed | updateDeviceCapabilities(oldExInfo, newExInfo);
        return changed;
    }

    private static boolean updateDeviceCapabilities(ExtendedInfo oldExInfo, ExtendedInfo newExInfo) {
        boolean changed = false;
        Map<String, String> newDict = null;
        if (newExInfo.getCapabilities() != null) {
            newDict = newExInfo.getCapabilities().getEntries();
        }
        // An empty or missing new capability map never clears the old one.
        if (newDict == null || newDict.isEmpty()) {
            Log.debug(TAG, "updateDeviceExtendedInfoCapabilities: new dictionary is empty, keeping old.");
            return false;
        }
        Map<String, String> oldDict = null;
        if (oldExInfo.getCapabilities() != null) {
            oldDict = oldExInfo.getCapabilities().getEntries();
        }
        if (oldDict == null || oldDict.isEmpty()) {
            Log.debug(TAG, "updateDeviceExtendedInfoCapabilities: old dictionary is empty, replacing with new.");
            oldExInfo.setCapabilities(newExInfo.getCapabilities());
            return true;
        }
        // Keys only in the old map are kept; a key whose new value is null is written as null.
        for (String key : newDict.keySet()) {
            String nValue = newDict.get(key);
            String oValue = oldDict.get(key);
            if (!StringUtil.sameString(oValue, nValue)) {
                oldExInfo.getCapabilities().putToEntries(key, nValue);
                changed = true;
                Log.debug(TAG, "updateDeviceExtendedInfoCapabilities: updating value for key=" + key + " from=" + oValue + " to=" + nValue);
            }
        }
        return changed;
    }

    /**
     * Checks if the routes in oldDev and newDev changed for the specified route. If same route
     * exists in both oldDev and newDev and addRouteIfNotExisting is true, oldDev is updated with
     * whatever is there in newDev. If a route exists on newDev and not oldDev and
     * addRouteIfNotExisting is true, then the route is added to oldDev. If addRouteIfNotExisting is
     * false, the route is removed from oldDev.
     *
     * @param oldDev                the old device where the update needs to happen
     * @param newDev                the new device which is used as source
     * @param transport             the transport for which the sync is to happen
     * @param addRouteIfNotExisting if true, adds the route if not there. if false, then removes the
     *                              route transport
     * @return true if a change happened, false otherwise
     */
    public static boolean updateDeviceRoutes(Device oldDev, Device newDev, String transport, boolean addRouteIfNotExisting) {
        boolean changed = false;
        // If the transport key exists but maps to null, updateRoute below returns false without
        // change.
        if (oldDev.getRoutes() != null && oldDev.getRoutes().containsKey(transport)) {
            if (addRouteIfNotExisting) {
                // Reads newDev.routes directly, so a null routes map on newDev throws here and at
                // the add branch below.
                Route oldRoute = oldDev.routes.get(transport);
                Route newRoute = newDev.routes.get(transport);
                changed = updateRoute(oldRoute, newRoute);
                return changed;
            } else {
                // Removal happens only when the route exists and addRouteIfNotExisting is false;
                // the return then reports true.
                oldDev.routes.remove(transport);
                changed = true;
            }
        } else if (addRouteIfNotExisting) {
            Route newRoute = newDev.routes.get(transport);
            if (newRoute != null) {
                // old device does not contain route, so we just need to copy to it.
                oldDev.putToRoutes(transport, newRoute.deepCopy());
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Copies the route information from newRoute to oldRoute for all properties that are available
     * in newRoute. If a property exists in oldRoute but not in newRoute, it is not removed from
     * OldRoute. If a property is available in both, the values are compared and the value of
     * newRoute is set to OldRoute.
     *
     * @param oldRoute the oldRoute where updates need to be applied
     * @param newRoute the newRoute which is used as source for updates.
     * @return true if routes are updated.
     */
    public static boolean updateRoute(Route oldRoute, Route newRoute) {
        boolean changed = false;
        if (newRoute == null || oldRoute == null) {
            Log.debug(TAG, "Routes are not complete.");
            return changed;
        }
        // Null addresses on the new route never erase existing ones.
        if (newRoute.ipv4 != null && !newRoute.ipv4.equals(oldRoute.ipv4)) {
            oldRoute.ipv4 = newRoute.ipv4;
            changed = true;
        }
        if (newRoute.ipv6 != null && !newRoute.ipv6.equals(oldRoute.ipv6)) {
            oldRoute.ipv6 = newRoute.ipv6;
            changed = true;
        }
        if (newRoute.hardwareAddr != null
                && !newRoute.hardwareAddr.equals(oldRoute.hardwareAddr)) {
            oldRoute.hardwareAddr = newRoute.hardwareAddr;
            changed = true;
        }
        // Ports are always copied when different, including unset or zero values, unlike the
        // address fields.
        if (newRoute.getUnsecurePort() != oldRoute.getUnsecurePort()) {
            oldRoute.setUnsecurePort(newRoute.getUnsecurePort());
            changed = true;
        }
        if (newRoute.getSecurePort() != oldRoute.getSecurePort()) {
            oldRoute.setSecurePort(newRoute.getSecurePort());
            changed = true;
        }
        // An empty URI on the new route never overwrites the old one.
        if (!StringUtil.isEmpty(newRoute.getUri())
                && !newRoute.getUri().equals(oldRoute.getUri())) {
            oldRoute.setUri(newRoute.getUri());
            changed = true;
        }
        return changed;
    }

    /**
     * Searches the listOfDevices to get the device with matching macAddress in any of the routes
     * inside the device object.
     *
     * @param listOfDevices the list of devices to search. its NOT NULL
     * @param macAddress    the macAddress to match
     * @return the device object which has matched. may be null if match did not happen.
     */
    public static Device findDeviceByMacAddr(List<Device> listOfDevices, String macAddress) {
        // listOfDevices must be non-null; the MAC comparison ignores case.
        if (StringUtil.isEmpty(macAddress) || listOfDevices.size() == 0) {
            return null;
        }
        for (Device dev : listOfDevices) {
            if (dev.routes != null && !dev.routes.isEmpty()) {
                for (Route route1 : dev.routes.values()) {
                    // equalsIgnoreCase on the known non-empty argument tolerates a null
                    // hardwareAddr.
                    if (route1 != null && macAddress.equalsIgnoreCase(route1.hardwareAddr)) {
                        return dev;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches the listOfDevices to get the device with matching cdsId in the device object
     *
     * @param listOfDevices the list of devices to search. its NOT NULL
     * @param cdsId         the cdsId to match
     * @return the device object which has matched. may be null if match did not happen.
     */
    public static Device findDeviceByCdsId(List<Device> listOfDevices, String cdsId) {
        // The first device with a case-insensitive matching cdsId wins; devices without one are
        // skipped.
        if (StringUtil.isEmpty(cdsId) || listOfDevices.size() == 0) {
            return null;
        }
        for (Device dev : listOfDevices) {
            String cdsOnDev = dev.getCdsId();
            if (StringUtil.isEmpty(cdsOnDev)) {
                continue;
            }
            if (cdsId.equalsIgnoreCase(cdsOnDev)) {
                Log.debug(TAG, "Found CdsId in list:" + WhisperLinkUtil.printDeviceUuid(dev));
                return dev;
            }
        }
        return null;
    }

    /**
     * Defaults to true whenever the capability is absent or empty; otherwise any value other than
     * a case-insensitive "true" gives false.
     */
    public static boolean requireTokenExchange(Device remoteDev) {
        if (remoteDev != null) {
            if (remoteDev.isSetExInfo()
                    && remoteDev.getExInfo().isSetCapabilities()
                    && remoteDev.getExInfo().getCapabilities().getEntries() != null) {
                String requireTokenExchange = remoteDev.getExInfo().getCapabilities()
                        .getEntries().get(REQUIRE_TOKEN_EXCHANGE);
                if (StringUtil.isEmpty(requireTokenExchange)) {
                    Log.debug(TAG, "requireTokenExchange: empty value for require " +
                            "token exchange capabilities, returning true for :"
                            + WhisperLinkUtil.getFormattedDeviceUuid(remoteDev));
                    return true;
                } else {
                    Log.debug(TAG, "requireTokenExchange returning:"
                            + WhisperLinkUtil.getFormattedDeviceUuid(remoteDev)
                            + ":" + requireTokenExchange);
                    return Boolean.valueOf(requireTokenExchange);
                }

            } else {
                Log.debug(TAG, "requireTokenExchange: no device capabilities, returning true for :"
                        + WhisperLinkUtil.getFormattedDeviceUuid(remoteDev));
                return true;
            }
        } else {
            // A null device is rejected rather than answered with a default.
            throw new IllegalArgumentException("Device object cannot be null.");
        }
    }

    /**
     * Returns true if the two addresses differ in exactly one hex digit and that digit differs
     * by exactly one bit.
     */
    public static boolean diffByOneBit(String macAddr, String address) {
        return compareP2pDeviceAndIfaceAddress(macAddr, address);
    }

    public static boolean compareP2pDeviceAndIfaceAddress(String macAddr, String address) {
        if (StringUtil.isEmpty(macAddr) || StringUtil.isEmpty(address)) {
            return false;
        }
        // Addresses of different lengths never match, even if they differ only by separators.
        if (macAddr.length() != address.length()) {
            return false;
        }
        int differIndex = 0;
        int diffCnt = 0;
        for (int i = 0; i < macAddr.length(); i++) {
            if (macAddr.charAt(i) != address.charAt(i)) {
                diffCnt++;
                differIndex = i;
                if (diffCnt > 1) {
                    return false;
                }
            }
        }
        if (diffCnt == 1) {
            // Each differing character is parsed as a single hex digit; a non-hex character at
            // that position throws NumberFormatException. E.g. "a" vs "e" is 1010 vs 1110, one
            // bit, so true.
            return diffByOneBit(Byte.parseByte(String.valueOf(macAddr.charAt(differIndex)), 16), Byte.parseByte(String.valueOf(address.charAt(differIndex)), 16));
        }
        return false;
    }

    public static boolean diffByOneBit(byte macAddr, byte address) {
        if (macAddr == address) {
            return false;
        }
        // Counts set bits of the XOR; e.g. 0x2 ^ 0x6 = 0x4 has one bit set.
        byte xorResult = (byte) (macAddr ^ address);
        int differingBits = 0;
        for (int i = 0; i < 8; i++) {
            if ((xorResult & (1 << i)) != 0) {
                differingBits++;
            }
        }
        return differingBits == 1;
    }

    /**
     * Add key/value to device capabilities, creating the capabilities, ExInfo if needed. If value
     * is null, removes the key
     *
     * @param device Device
     * @param key    key for capability, must be non-null
     * @param value  value for capability, if null removes the key from capabilities.
     * @return previous value or null
     */
    public static String putCapabilitiesValue(Device device, String key, String value) {
        if (key == null)
            throw new IllegalArgumentException("key is null");
        // A null value removes the key and never creates ExInfo or the dictionary.
        if (value == null) {
            // if the value is null, removes the key from capabilities.
            ExtendedInfo exInfo = device.getExInfo();
            if (exInfo == null)
                return null;
            Dictionary dict = exInfo.getCapabilities();
            if (dict == null)
                return null;
            Map<String, String> entries = dict.getEntries();
            if (entries == null)
                return null;
            return entries.remove(key);
        }
        // Creates any missing ExInfo, dictionary or entry map so the put always has a target.
        ExtendedInfo exInfo = device.getExInfo();
        if (exInfo == null) {
            exInfo = new ExtendedInfo();
            device.setExInfo(exInfo);
        }
        Dictionary dict = exInfo.getCapabilities();
        if (dict == null) {
            dict = new Dictionary();
            exInfo.setCapabilities(dict);
        }
        Map<String, String> entries = dict.getEntries();
        if (entries == null) {
            entries = new HashMap<String, String>();
            dict.setEntries(entries);
        }
        return entries.put(key, value);
    }

    /**
     * Return value associated with key in device capabilities, or null if there is none.
     */
    public static String getCapabilitiesValue(Device device, String key) {
        if (key == null)
            throw new IllegalArgumentException("key is null");
        ExtendedInfo exInfo = device.getExInfo();
        if (exInfo == null)
            return null;
        Dictionary dict = exInfo.getCapabilities();
        if (dict == null)
            return null;
        Map<String, String> entries = dict.getEntries();
        if (entries == null)
            return null;
        return entries.get(key);
    }

}

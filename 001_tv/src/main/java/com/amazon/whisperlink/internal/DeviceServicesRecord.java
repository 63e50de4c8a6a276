package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Per-device record kept by discovery: the device without its routes, its services by sid, and
 * each explorer's enabled flag. Inet routes are held apart, one container per explorer, and a
 * single inet route is chosen by explorer priority whenever the device is read.
 */
public class DeviceServicesRecord {
    private static final String TAG = "DeviceServicesRecord";

    private final Map<String, Boolean> enabledExplorers;
    private final Map<String, Description> servicesMap;
    private Device device;

    // /////////////////////////////////// INET multi-explorer code //////////////////////////
    /*
     * All inet routes are saved individually here, one device per explorer.
     */
    private Map<String, Device> inetExplorerDevices;
    private LinkedList<String> inetExplorersPriority;

    /**
     * Creates and stores an empty container on first lookup, so the result is never null. Note
     * that this also adds the id to inetExplorerDevices.
     */
    private synchronized Device getInetExplorerDevice(String explorerId) {
        Device ret = inetExplorerDevices.get(explorerId);
        if (ret == null) {
            // a device might not have an associated inet route. In that case we save an empty device.
            ret = new Device();
            inetExplorerDevices.put(explorerId, ret);
        }
        return ret;
    }

    private synchronized void initializeInetExplorersPriority() {
        // default order: mdns first, then tclocal
        inetExplorersPriority.clear();
        // Both ids are pushed to the front, so the final order is mdns, then tclocal.
        inetExplorersPriority.addFirst("tclocal");
        inetExplorersPriority.addFirst("mdns");
    }

    private synchronized void assignInetExplorerHighestPriority(String explorerId) {
        boolean found;
        // Only an id already in the list can be promoted; unknown ids leave the order unchanged
        // rather than being added.
        found = inetExplorersPriority.remove(explorerId);
        if (found) {
            inetExplorersPriority.addFirst(explorerId);
        }
    }

    /**
     * Returns the first id in priority order that is in the set, or null when no prioritized id is
     * in it. Explorers outside the priority list are never chosen.
     */
    private synchronized String getHighestPriorityInetExplorerInSet(Set<String> set_of_ids) {
        Iterator<String> it = inetExplorersPriority.iterator();
        String currId;
        while (it.hasNext()) {
            currId = it.next();
            if (set_of_ids.contains(currId)) {
                return currId;
            }
        }
        return null;
    }

    private synchronized Device getConsolidatedRouteDevice() {
        // Works on a deep copy so that adding the inet route never touches the stored device,
        // which has no routes of its own for inet.
        Device ret = this.device.deepCopy();

        // first we try to get the routes from all enabled explorers and take the
        // one with highest priority:
        String highest = getHighestPriorityInetExplorerInSet(getEnabledExplorerIds());
        // otherwise fall back to the highest priority among all known explorers,
        // including disabled ones
        if (highest == null) {
            // Falls back to every explorer that has ever had a state, so a device whose inet
            // explorers are all disabled still reports the last inet route it had.
            highest = getHighestPriorityInetExplorerInSet(enabledExplorers.keySet());
        }

        if (highest != null) {
            Device associatedInetRoute = getInetExplorerDevice(highest);
            // If the chosen explorer has no inet route, a null route is stored under "inet".
            ret.putToRoutes("inet", getDeviceRoute(associatedInetRoute, "inet"));
        }

        return ret;
    }

    // /////////////////////////////////////////////////////////////////////////////////////

    public DeviceServicesRecord(Device device) {
        this(device, null);
    }

    /**
     * Creates a new device record.
     *
     * @param device  the device, copied without its routes
     * @param service an optional first service of the device
     */
    public DeviceServicesRecord(Device device, Description service) {
        if (device != null) {
            // The copy drops the routes, so the caller's device is not changed and routes arrive
            // only through later updates.
            this.device = new Device(device);
            this.device.routes = null;
        }
        servicesMap = new HashMap<String, Description>();

        if (service != null) {
            servicesMap.put(service.getSid(), service);
        }

        enabledExplorers = new HashMap<String, Boolean>();
        // /////////////////////////////////////////////////////////////////////////////////////
        inetExplorerDevices = new HashMap<String, Device>();
        inetExplorersPriority = new LinkedList<String>();
        this.initializeInetExplorersPriority();
        // /////////////////////////////////////////////////////////////////////////////////////
    }

    public synchronized Device getDevice() {
        return this.getConsolidatedRouteDevice();
    }

    public synchronized Device getDevice(boolean enabledOnly) {
        Device d = this.getConsolidatedRouteDevice();
        // When enabledOnly is true and the device is disabled, the method falls through and
        // returns null.
        if (isEnabled() && enabledOnly) {
            return getDeviceWithEnabledRoutes(d);
        } else if (!enabledOnly) {
            return d;
        }
        return null;
    }

    public synchronized Device getDisabledDevice() {
        Device d = this.getConsolidatedRouteDevice();
        if (!isEnabled()) {
            return d;
        } else {
            // An enabled device can still carry routes from disabled explorers; only those are
            // kept here.
            return getDeviceWithDisabledRoutes(d);
        }
    }

    private Route getDeviceRoute(Device d, String transportId) {
        Route r = null;
        if (d == null) {
            return r;
        }
        Map<String, Route> deviceRoutes = d.getRoutes();
        // A null or empty route map yields null, the same result as a missing transport.
        if (deviceRoutes != null && deviceRoutes.size() != 0) {
            r = deviceRoutes.get(transportId);
        }
        return r;
    }

    public synchronized void setDevice(Device device) {
        // The device is stored as given, not copied, and keeps whatever routes it carries.
        this.device = device;
    }

    /**
     * Checks if this device has a service
     *
     * @param serviceID Service id to check
     * @return true if the device has the service, false otherwise.
     */
    public synchronized boolean hasService(String serviceID) {
        if (StringUtil.isEmpty(serviceID)) {
            return false;
        }
        return servicesMap.containsKey(serviceID);
    }

    /**
     * Checks that the device and service are in the given enable state.
     *
     * @param enabled   enable state to check for
     * @param serviceID Service id to check
     * @return true if the given device-service combination exists
     */
    public synchronized boolean hasService(boolean enabled, String serviceID) {
        if (StringUtil.isEmpty(serviceID)) {
            return false;
        }
        return servicesMap.containsKey(serviceID) && isEnabled() == enabled;
    }

    /**
     * Updates a specific service, if any of the info was changed.
     *
     * @param service the new service description
     * @return true if the service was changed.
     */
    public synchronized boolean updateService(Description service) {
        String sid = service.getSid();
        if (servicesMap.containsKey(sid)) {
            Description oldInfo = servicesMap.get(sid);
            // Relies on Description.equals, so an identical re-announcement reports no change.
            if (!oldInfo.equals(service)) {
                servicesMap.put(sid, service);
                return true;
            } else {
                return false;
            }
        } else {
            servicesMap.put(sid, service);
            return true;
        }
    }

    /**
     * Removed a service from the device record.
     *
     * @param sid = the sid of the service to remove.
     * @return true if a service was removed.
     */
    public synchronized boolean removeService(String sid) {
        if (servicesMap.containsKey(sid)) {
            servicesMap.remove(sid);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Function checks whether the device metadata has changed.
     *
     * @param e         the explorer that discovered the device
     * @param oldDevice the known device, updated in place
     * @param newDevice the newly discovered device
     * @return true if any of the fields were changed.
     */
    public static boolean hasDeviceChanged(Explorer e, Device oldDevice, Device newDevice) {
        return hasDeviceChangedInternal(e, oldDevice, newDevice, null).hasDeviceChanged;
    }

    private static class DeviceChangedResult {
        boolean hasDeviceChanged;
        boolean inetRouteDiscovered;

        public DeviceChangedResult(boolean hasDeviceChanged, boolean inetRouteDiscovered) {
            this.hasDeviceChanged = hasDeviceChanged;
            this.inetRouteDiscovered = inetRouteDiscovered;
        }
    }

    private static DeviceChangedResult hasDeviceChangedInternal(Explorer e, Device oldDevice, Device newDevice, DeviceServicesRecord devSvcRecord) {
        boolean ret = false;
        boolean inetRouteDiscovered = false;
        if (newDevice == null || oldDevice == null) {
            return new DeviceChangedResult(ret, inetRouteDiscovered);
        }

        ret = WPDeviceUtil.updateDeviceInfo(oldDevice, newDevice);
        // A null record means the route is merged straight into oldDevice, even for inet. The
        // public hasDeviceChanged always works this way.
        if (devSvcRecord != null && "inet".equals(e.getTransportIdentifier())) {
            // special case for inet route. We store the inet routes separately.
            // we map inetExplorerDevices[explorerId] -> newDevice
            inetRouteDiscovered = true;
            Device myInetRouteContainer = devSvcRecord.getInetExplorerDevice(e.getExplorerIdentifier());
            // The separate inet container is updated instead of oldDevice. The route update comes
            // first in the || so that it always runs.
            ret = WPDeviceUtil.updateDeviceRoutes(myInetRouteContainer, newDevice, "inet", true) || ret;
        } else {
            ret = WPDeviceUtil.updateDeviceRoutes(oldDevice, newDevice, e.getTransportIdentifier(), true)
                    || ret;
        }

        return new DeviceChangedResult(ret, inetRouteDiscovered);
    }

    /**
     * explorer e discovered this device.
     *
     * @param e         the discovering explorer
     * @param newDevice the discovered device
     * @return true if any of the fields were changed.
     */
    public synchronized boolean updateDevice(Explorer e, Device newDevice) {
        // Despite the name, this is true whenever the explorer's state changed, which here means
        // it went from disabled or unknown to enabled.
        boolean removedExplorerEnabled = setEnabledExplorer(e.getExplorerIdentifier(), true);
        DeviceChangedResult result = hasDeviceChangedInternal(e, this.device, newDevice, this);

        // a newly enabled explorer that discovered an inet route gets the highest priority,
        // unless it is the cloud local discovery
        if (removedExplorerEnabled && result.inetRouteDiscovered) {
            // tclocal never promotes itself, so a route found by another explorer keeps priority
            // over the cloud local one.
            if (!isCloudLocalDiscovery(e, "inet")) {
                assignInetExplorerHighestPriority(e.getExplorerIdentifier());
            }
        }
        // A newly enabled explorer counts as a change even when the device data is the same.
        return removedExplorerEnabled || result.hasDeviceChanged;
    }

    private static boolean isCloudLocalDiscovery(Explorer e, String transport) {
        return ("tclocal".equals(e.getExplorerIdentifier()) && "inet".equals(transport));
    }

    /**
     * explorer e lost this device.
     *
     * @param e the explorer that lost the device
     * @return true if any of the fields were changed.
     */
    public synchronized boolean removeDevice(Explorer e) {
        boolean ret = false;
        String explorerId = e.getExplorerIdentifier();
        // Only an explorer that is currently enabled can disable the device; a repeated loss
        // returns false.
        if (enabledExplorers.containsKey(explorerId) && enabledExplorers.get(explorerId)) {
            enabledExplorers.put(explorerId, false);
            ret = true;
            if (inetExplorerDevices.containsKey(explorerId)) {
                Device associatedInetRoute = inetExplorerDevices.get(explorerId);

                // Explorers that saw the same inet route are disabled together, because that route
                // is assumed to be gone for all of them. Explorers without a container are not
                // affected.
                removeInetExplorersWithMatchingRoute(associatedInetRoute);
            }
        }
        return ret;
    }

    public synchronized void removeInetExplorersWithMatchingRoute(Device associatedInetRoute) {
        // deactivate every inet explorer whose route matches the removed route
        if (device != null) {
            Route deletedInetRoute = this.getDeviceRoute(associatedInetRoute, "inet");
            for (Map.Entry<String, Device> explorerDevice : inetExplorerDevices.entrySet()) {
                Route currentRoute = this.getDeviceRoute(explorerDevice.getValue(), "inet");
                // Two null routes count as equal, so explorers with no inet route are also
                // disabled when the removed route was null.
                if (!areRoutesDifferent(deletedInetRoute, currentRoute)) {
                    enabledExplorers.put(explorerDevice.getKey(), false);
                }
            }
        }
    }

    private static boolean areRoutesDifferent(Route oldInetRoute, Route currentRoute) {
        if (oldInetRoute == null) {
            // A null route and an empty Route count as the same, in either order.
            return currentRoute == null || WPDeviceUtil.updateRoute(new Route(), currentRoute);
        } else {
            // The copy is compared so that updateRoute can change it without touching the stored
            // route.
            return WPDeviceUtil.updateRoute(oldInetRoute.deepCopy(), currentRoute);
        }
    }

    /**
     * Checks if this device is enabled - If at least one explorer is enabled,
     * the device is enabled.
     *
     * @return true if the device is enabled, false otherwise.
     */
    public synchronized boolean isEnabled() {
        // Checked first, so the local device is enabled even when no explorer has seen it.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            // Local device is always enabled
            return true;
        }
        for (String expId : enabledExplorers.keySet()) {
            if (enabledExplorers.get(expId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a list of all services the device has (enabled and disabled).
     *
     * @return list of all services
     */
    public synchronized List<Description> getServices() {
        List<Description> services = new ArrayList<Description>();
        services.addAll(servicesMap.values());
        return services;
    }

    /**
     * Gets a specific service from the device.
     *
     * @param sid the service id
     * @return Service Description or null if not found
     */
    public synchronized Description getService(String sid) {
        return servicesMap.get(sid);
    }

    /**
     * Gets a specific service if the device and service are in the given enable
     * state.
     *
     * @param enabled enable state to check for
     * @param sid     the service id
     * @return Service if the combination exists, null otherwise.
     */
    public synchronized Description getService(boolean enabled, String sid) {
        if (isEnabled() == enabled) {
            return servicesMap.get(sid);
        }
        return null;
    }

    /**
     * Returns all public services in the given enabled state
     *
     * @param enabled enable state to check for
     * @return list of public services
     */
    public synchronized List<Description> getPublicServices(boolean enabled) {
        List<Description> services = new ArrayList<Description>();
        if (isEnabled() == enabled) {
            // The local device lists only entries that are services with a public access level; a
            // remote device's services are all returned as seen.
            if (WhisperLinkUtil.isLocalDevice(device)) {
                for (Description service : servicesMap.values()) {
                    if (WhisperLinkUtil.isService(service)
                            && WhisperLinkUtil.isServicePublic(service
                            .getAccessLevel())) {
                        services.add(service);
                    }
                }
            } else {
                // services of remote devices are all treated as public
                services.addAll(servicesMap.values());
            }
        }
        return services;
    }

    String getLocalDiscoveryMetricName(String explorerId) {
        return String.format("%s%s", "INET_DISCOVERY_", explorerId);
    }

    /*
     * Generates a metric name for a given combination of explorerIds.
     *
     * 1. After "INET_EXPLORERS_" come the ids of all given explorers, each followed by "_".
     *
     * 2. After that come the routes discovered by each of the explorers, separated by dots. Each number is the index of the
     * first explorer that discovered the same route (if each is unique the numbers are simply 0.1.2.3 etc.).
     */
    String getLocalExplorerSetMetricName(SortedSet<String> explorerIds) {
        StringBuilder sbExplorerNames = new StringBuilder();
        if (explorerIds.size() == 0) {
            sbExplorerNames.append("NONE");
        } else {
            for (String id : explorerIds) {
                sbExplorerNames.append(id).append("_");
            }
        }
        StringBuilder sbRouteNamesAddresses = new StringBuilder();
        if (explorerIds.size() == 0) {
            sbRouteNamesAddresses.append("NONE");
        } else {
            int i = 0;
            Route[] routes = new Route[explorerIds.size()];
            for (String id : explorerIds) {
                // This call can create empty containers for ids that had none, so the metric has a
                // side effect on inetExplorerDevices.
                routes[i++] = this.getDeviceRoute(this.getInetExplorerDevice(id),
                        "inet");
            }
            int[] routeContent = new int[explorerIds.size()];
            for (int j = 0; j < routeContent.length; j++) {
                routeContent[j] = j;
                boolean found = false;
                // The inner loop stops at the first match, so each entry points to the lowest
                // index with an equal route.
                for (int k = 0; k < j && !found; k++) {
                    if (!areRoutesDifferent(routes[j], routes[k])) {
                        found = true;
                        routeContent[j] = k;
                    }
                }
                if (j != 0) {
                    sbRouteNamesAddresses.append(".");
                }
                sbRouteNamesAddresses.append(routeContent[j]);
            }
        }
        String ret = String.format("%s%s%s", "INET_EXPLORERS_", sbExplorerNames.toString(), sbRouteNamesAddresses.toString());
        return ret;
    }

    private void writeLocalDiscoveryMetric(String explorerId) {
        Log.metric(null, this.getLocalDiscoveryMetricName(explorerId), Log.LogHandler.Metrics.COUNTER, 1.0);
    }

    private void writeLocalExplorerSetMetric(SortedSet<String> sortedEnabledExplorersDiscInet) {
        Log.metric(null, this.getLocalExplorerSetMetricName(sortedEnabledExplorersDiscInet), Log.LogHandler.Metrics.COUNTER, 1.0);
    }

    /**
     * Update an explorer status in the device (to be enabled or disabled)
     *
     * @param explorerId explorer to update
     * @param enabled    enable state to set
     * @return true if state changed, false otherwise.
     */
    private synchronized boolean setEnabledExplorer(String explorerId, Boolean enabled) {
        boolean cloudLanRemoved = false;
        if (isExplorerEnabled(explorerId) != enabled) {
            // The inet set is taken before the change so the combination metric is written only
            // when its size changes.
            SortedSet<String> sortedEnabledExplorersDiscInet = this.getEnabledExplorersDiscoveringRoute("inet");
            cloudLanRemoved = true;
            enabledExplorers.put(explorerId, enabled);
            // Metrics are best effort: any failure is logged at debug level and never undoes the
            // state change or changes the result.
            try {
                if (enabled && this.getSupportedTransports(explorerId).contains("inet")) {
                    this.writeLocalDiscoveryMetric(explorerId);
                }
                SortedSet<String> sortedEnabledExplorersDiscInet2 = this.getEnabledExplorersDiscoveringRoute("inet");
                if (sortedEnabledExplorersDiscInet.size() != sortedEnabledExplorersDiscInet2.size()) {
                    this.writeLocalExplorerSetMetric(sortedEnabledExplorersDiscInet2);
                }
            } catch (Exception ex) {
                Log.debug(TAG, "Caught error when generating ", ex);
            }
        }
        // True exactly when the stored state changed.
        return cloudLanRemoved;
    }

    /**
     * Check if an explorer is enabled in the device
     *
     * @param explorerId explorer to look at
     * @return true if the explorer is enabled, false otherwise.
     */
    public synchronized boolean isExplorerEnabled(String explorerId) {
        // An explorer that has never been seen counts as disabled.
        Boolean b = false;
        if (enabledExplorers.containsKey(explorerId)) {
            b = enabledExplorers.get(explorerId);
        }
        return b;
    }

    /**
     * Returns a list of transports that can be found on the device, given a certain explorer.
     *
     * @param explorerId explorer to look at
     * @return a list of supported transports for the given explorer.
     */
    private List<String> getSupportedTransports(String explorerId) {
        // An explorer unknown to the platform supports no transports, so it takes no part in any
        // transport-based filtering.
        Explorer explorer = getPlatformCoreManager().getExplorer(explorerId);
        if (explorer == null) {
            return Collections.emptyList();
        }

        List<String> supported = new ArrayList<String>();
        supported.add(explorer.getTransportIdentifier());
        return supported;
    }

    PlatformCoreManager getPlatformCoreManager() {
        return PlatformCoreManager.getPlatform();
    }

    /**
     * Returns a copy of the current device itself + the inet routes of all of its explorers, keyed by explorer id,
     * plus the device's own routes keyed by transport id.
     */
    public synchronized Device getDeviceAndAllExplorerRoutes() {
        // Needs a non-null device.
        Device ret = this.device.deepCopy();
        Map<String, Route> explorerRoutes = new HashMap<String, Route>();
        for (Map.Entry<String, Device> explorers : inetExplorerDevices.entrySet()) {
            Device ed = explorers.getValue();
            Map<String, Route> tmpRoutes = ed.getRoutes();
            if (tmpRoutes != null) {
                for (Map.Entry<String, Route> explorerRoute : tmpRoutes.entrySet()) {
                    // Routes are keyed by explorer id; if a container holds several routes, the
                    // last one read wins.
                    explorerRoutes.put(explorers.getKey(), explorerRoute.getValue());
                }
            }
        }
        Map<String, Route> myRoutes = this.device.getRoutes();
        if (myRoutes != null) {
            for (Map.Entry<String, Route> r : myRoutes.entrySet()) {
                // The device's own routes, keyed by transport id, go in last and replace any
                // explorer entry with the same key.
                explorerRoutes.put(r.getKey(), r.getValue());
            }
        }
        ret.setRoutes(explorerRoutes);
        return ret;
    }

    private Set<String> getEnabledTransports() {
        Set<String> supportedTransports = new HashSet<String>();
        for (String id : enabledExplorers.keySet()) {
            if (enabledExplorers.get(id)) {
                supportedTransports.addAll(getSupportedTransports(id));
            }
        }
        return supportedTransports;
    }

    private Set<String> getEnabledExplorerIds() {
        Set<String> enabledExpSet = new HashSet<String>(enabledExplorers.keySet().size());
        for (String id : enabledExplorers.keySet()) {
            if (enabledExplorers.get(id)) {
                enabledExpSet.add(id);
            }
        }
        return enabledExpSet;
    }

    private SortedSet<String> getEnabledExplorersDiscoveringRoute(String transportId) {
        Set<String> explorers = getEnabledExplorerIds();
        SortedSet<String> supports = new TreeSet<String>();
        for (String id : explorers) {
            if (getSupportedTransports(id).contains(transportId)) {
                supports.add(id);
            }
        }
        return supports;
    }

    private Device getDeviceWithDisabledRoutes(Device d) {
        Set<String> enabledTransports = getEnabledTransports();
        for (String transport : enabledTransports) {
            // Assumes the route map exists. The consolidated device always has one here, because
            // its inet entry is always set.
            d.getRoutes().remove(transport);
        }
        return d;
    }

    private Device getDeviceWithEnabledRoutes(Device d) {
        // With no routes there is nothing to filter, so the device is returned unchanged.
        if (d.getRoutesSize() == 0) {
            Log.debug(TAG,WhisperLinkUtil.getFormattedDeviceUuid(device) + " is enabled but it does not have any routes.");
            return d;
        }
        Map<String, Route> routes = d.getRoutes();
        Set<String> enabledTransports = getEnabledTransports();
        Iterator<Map.Entry<String, Route>> iterator = routes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Route> route = iterator.next();
            if (!enabledTransports.contains(route.getKey())) {
                iterator.remove();
            }
        }
        return d;
    }
}

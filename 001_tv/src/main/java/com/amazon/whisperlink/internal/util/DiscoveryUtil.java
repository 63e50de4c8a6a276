/*
 * Runs the service-exchange side of device discovery: it opens a DeviceManager connection to a
 * remote device, trades the local device and its registered services for the remote's, and turns
 * the answer into deviceFound, serviceFound, serviceLost and deviceLost callbacks on a
 * DescriptionProvider. exchangeDeviceServices wraps one exchange in up to three attempts and diffs
 * the result against the services a DiscoveryStore already holds for that device.
 * servicesFoundWithHash and notifyDeviceUpdated skip the network when the remote's advertised hash
 * is already recorded in the store. disableDiscoveredDevices reports known remote devices on the
 * explorer's transport as lost, and canConnectDeviceManager only probes whether a connection
 * opens.
 */
package com.amazon.whisperlink.internal.util;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscoveryUtil {
    private static final String TAG = "DiscoveryUtil";
    private static final int MAX_RETRIES = 3;

    /**
     * Wraps a bare route in a placeholder Device whose only route is keyed by destTransportId, so
     * the exchange can dial a remote whose identity is not yet known. Returns true only when the
     * exchange yields a non-null DeviceServices.
     */
    public static boolean exchangeServices(String destTransportId, Route route, Explorer explorer) {
        Device device = new Device();
        device.setFriendlyName("remoteDevice");
        device.putToRoutes(destTransportId, route);
        return exchangeServices(destTransportId, device, explorer);
    }

    /**
     * Builds the same placeholder device as the boolean overload but returns the remote's
     * DeviceServices itself, or null when the exchange fails.
     */
    public static DeviceServices exchangeServicesAndGetUuid(
            String destTransportId, Route route, Explorer explorer) {
        Device device = new Device();
        device.setFriendlyName("remoteDevice");
        device.putToRoutes(destTransportId, route);
        return exchangeServicesAndGetDeviceServices(destTransportId, device, explorer);
    }

    /**
     * Performs a single exchange attempt with no retry. It returns null both when the remote
     * answers null and when any exception is thrown, so callers cannot tell the two apart. The
     * perf END entry sits in the finally block, so every START is paired with an END even on
     * failure.
     */
    public static DeviceServices exchangeServicesAndGetDeviceServices(
            String destTransportId, Device device, Explorer explorer) {
        DeviceServices remoteDeviceServices = null;
        Log.perf(
                TAG,
                "ExchangeServices_" + explorer.getExplorerIdentifier(),
                "Perf Logging",
                Log.LogHandler.PerfIndicator.START);
        Connection connection = null;
        try {
            connection = WhisperLinkUtil.getDeviceManagerServiceConnection(device);
            String transportId = explorer.getTransportIdentifier();
            // The direct route is looked up under the explorer's own transport identifier, not
            // destTransportId. If the device has no route under that key, null is passed as the
            // direct route.
            ConnectionOptions connOptions =
                    new ConnectionOptions.Builder()
                            .communicationChannels("FILTERED_CHANNELS")
                            .directConnectionRoute(
                                    (device.getRoutes().get(transportId)))
                            .build();
            DeviceManager.Iface client = (DeviceManager.Iface) connection.connect(connOptions);
            Device localDevice = WhisperLinkUtil.getLocalDevice(false);
            Map<String, Route> routes = localDevice.getRoutes();
            // The "cloud" route is dropped from the local device before it is sent, so the remote
            // receives only this device's other routes.
            if (routes.containsKey("cloud")) {
                Log.debug(TAG, "Stripping Tcomm Route");
                routes.remove("cloud");
                localDevice.setRoutes(routes);
            } else {
                Log.debug(TAG, "No Tcomm Route to Strip");
            }
            remoteDeviceServices =
                    client.exchangeDeviceServices(
                            new DeviceServices(
                                    localDevice,
                                    PlatformCoreManager.getPlatformManager()
                                            .getRegistrar()
                                            .getLocalRegisteredServices()),
                            explorer.getExplorerIdentifier());
            if (remoteDeviceServices == null) {
                return null;
            }
            // The routes the remote reported for itself are cleared and replaced with the single
            // route this side used under destTransportId. The returned device therefore carries
            // only a route that is known to have just worked.
            remoteDeviceServices.getDevice().setRoutes(null);
            remoteDeviceServices
                    .getDevice()
                    .putToRoutes(destTransportId, device.getRoutes().get(destTransportId));
            return remoteDeviceServices;
        } catch (Exception e) {
            Log.error(
                    TAG,
                    "Failed to obtain device information for :"
                            + device.getUuid()
                            + ". Adding to failed devices list",
                    e);
            return null;
        } finally {
            // connection stays null if opening the DeviceManager connection threw, so the null
            // check guards close().
            if (connection != null) {
                connection.close();
            }
            Log.perf(
                    TAG,
                    "ExchangeServices_" + explorer.getExplorerIdentifier(),
                    "Perf Logging",
                    Log.LogHandler.PerfIndicator.END);
        }
    }

    public static boolean exchangeServices(
            String destTransportId, Device device, Explorer explorer) {
        return exchangeServicesAndGetDeviceServices(destTransportId, device, explorer) != null;
    }

    /**
     * Reports services present in oldDevices but absent from newDevices as lost, then reports
     * every entry of newDevices as found, including ones that were already known. For example, old
     * {A,B} and new {B,C} give serviceLost(A), then serviceFound(B) and serviceFound(C). Null and
     * empty lists are treated alike. The set difference depends on Description's equals and
     * hashCode.
     */
    public static void diffServices(
            DescriptionProvider serviceProvider,
            Explorer explorer,
            Device remoteDevice,
            List<Description> oldDevices,
            List<Description> newDevices) {
        Set<Description> toRemoved = new HashSet();
        if (oldDevices != null && !oldDevices.isEmpty()) {
            toRemoved.addAll(oldDevices);
            if (newDevices != null && !newDevices.isEmpty()) {
                toRemoved.removeAll(newDevices);
            }

            Log.debug(TAG, "toRemove size=" + toRemoved.size());

            for (Description description : toRemoved) {
                serviceProvider.serviceLost(explorer, description, remoteDevice);
            }
        }

        if (newDevices != null && !newDevices.isEmpty()) {
            for (Description description : newDevices) {
                serviceProvider.serviceFound(explorer, description, remoteDevice);
            }
        }
    }

    /**
     * Asks the registrar for all known devices (null filter). Each non-local one that has the
     * route matching the explorer's transport is reported lost. A registrar exception is logged
     * and handled like an empty list.
     */
    public static void disableDiscoveredDevices(
            Explorer explorer,
            DescriptionProvider serviceProvider,
            Registrar.Iface localRegistrar) {
        List<Device> knownDevices = null;

        try {
            knownDevices = localRegistrar.getKnownDevices(null);
        } catch (Exception e) {
            Log.error(TAG, "Exception when getting known devices from registrar", e);
        }

        if (knownDevices != null && !knownDevices.isEmpty()) {
            for (Device device : knownDevices) {
                if (!WhisperLinkUtil.isLocalDevice(device)
                        && hasSpecificRoute(device, explorer.getExplorerIdentifier())) {
                    serviceProvider.deviceLost(explorer, device);
                }
            }

        } else {
            Log.debug(TAG, "No known devices present. Not handling devices lost.");
        }
    }

    /**
     * Maps an explorer identifier to a route check: "mdns" requires an "inet" route and "tcomm" a
     * "cloud" route. Any other identifier yields false, so those explorers never mark devices lost
     * in disableDiscoveredDevices.
     */
    private static boolean hasSpecificRoute(Device device, String transportIdentifier) {
        return "mdns".equals(transportIdentifier)
                ? hasInetRoute(device)
                : ("tcomm".equals(transportIdentifier)
                        ? hasTCommRoute(device)
                        : false);
    }

    public static boolean hasInetRoute(Device device) {
        return device != null
                && device.getRoutes() != null
                && device.getRoutes().containsKey("inet");
    }

    /**
     * A "cloud" key alone is not enough; its route must also carry a non-empty URI.
     */
    public static boolean hasTCommRoute(Device device) {
        return device != null
                && device.getRoutes() != null
                && device.getRoutes().containsKey("cloud")
                && !StringUtil.isEmpty(device.getRoutes().get("cloud").getUri());
    }

    /**
     * Fires deviceFound before contacting the remote and snapshots the stored services first, so
     * the later diff compares against the state from before this exchange. Up to three attempts
     * are made (i = 0, 1, 2). If all of them return null, deviceLost is fired and null is
     * returned, even though deviceFound was already announced.
     */
    public static DeviceServices exchangeDeviceServices(
            Device remoteDevice,
            DescriptionProvider serviceProvider,
            String transportId,
            Explorer explorer,
            DiscoveryStore copyDiscoveryStore) {
        serviceProvider.deviceFound(explorer, remoteDevice);
        List<Description> oldServices =
                copyDiscoveryStore.getServices(remoteDevice.getUuid());

        for (int i = 0; i < 3; ++i) {
            Log.debug(TAG, "Exchange services Attempt: " + i);
            DeviceServices deviceServices =
                    exchangeServicesAndGetDeviceServices(transportId, remoteDevice, explorer);
            if (deviceServices != null) {
                // Records the freshly received services under the device's UUID in the store's
                // hash-to-services map before callbacks are fired.
                DiscoveryStore.addToHashServiceMap(
                        remoteDevice.getUuid(), deviceServices.getServices());
                diffServices(
                        serviceProvider, explorer, remoteDevice, oldServices, deviceServices.getServices());
                deviceServices.getDevice().getUuid();
                Log.info(
                        TAG,
                        String.format(
                                "Succeed in exchanging services. Remote device: %s; Remote Service: %s",
                                WhisperLinkUtil.getFormattedDeviceUuid(remoteDevice),
                                deviceServices.getServices()));
                return deviceServices;
            }
        }
        Log.info(
                TAG,
                String.format(
                        "Failed in exchanging services. Remote device: %s",
                        WhisperLinkUtil.getFormattedDeviceUuid(remoteDevice)));
        serviceProvider.deviceLost(explorer, remoteDevice);
        return null;
    }

    /**
     * Resolves an advertised service hash against the store instead of contacting the remote. An
     * unknown hash gives an empty list, which leads to null with no callbacks. When the hash is
     * known, a device whose stored services already match gets only the lighter
     * notifyDeviceUpdated path. Otherwise services are diffed, as in diffServices.
     */
    public static DeviceServices servicesFoundWithHash(
            Device remoteDevice,
            String hash,
            DiscoveryStore copyDiscoveryStore,
            DescriptionProvider serviceProvider,
            Explorer explorer,
            boolean forceServiceFoundUpdate) {
        List<Description> recordedServices = copyDiscoveryStore.getServicesByHash(hash);
        if (recordedServices.isEmpty()) {
            Log.warning(
                    TAG,
                    "Service hash not present in database for Device: "
                            + WhisperLinkUtil.getFormattedDeviceUuid(remoteDevice));
            return null;
        } else {
            List<Description> oldServices = copyDiscoveryStore.getServices(remoteDevice.getUuid());
            // The call's return value is not used, so oldServices must be put in order here. This
            // matters because List.equals compares element by element in order: [A,B] and [B,A]
            // differ.
            DiscoveryStore.sortServices(oldServices);
            if (oldServices.equals(recordedServices)) {
                notifyDeviceUpdated(
                        remoteDevice,
                        copyDiscoveryStore,
                        serviceProvider,
                        explorer,
                        forceServiceFoundUpdate);
            } else {
                serviceProvider.deviceFound(explorer, remoteDevice);
                Set<Description> toRemoved = new HashSet();
                // Unlike diffServices, deviceFound has already been fired above, and lost services
                // are computed only when the store held some for this device.
                if (!oldServices.isEmpty()) {
                    toRemoved.addAll(oldServices);
                    toRemoved.removeAll(recordedServices);
                    Log.debug(TAG, "Remove Service Size: " + toRemoved.size());

                    for (Description description : toRemoved) {
                        serviceProvider.serviceLost(explorer, description, remoteDevice);
                    }
                }

                for (Description description : recordedServices) {
                    serviceProvider.serviceFound(explorer, description, remoteDevice);
                }
            }

            // Both branches report the recorded services, paired with the caller's remoteDevice
            // rather than a device obtained from the remote.
            return new DeviceServices(remoteDevice, recordedServices);
        }
    }

    /**
     * Re-announces the stored services only when deviceFound reports something new (returns true)
     * or the caller forces it. deviceFound is evaluated first in the condition, so it runs even
     * when forceServiceFoundUpdate is true. The UUID is returned in every case.
     */
    public static String notifyDeviceUpdated(
            Device remoteDevice,
            DiscoveryStore copyDiscoveryStore,
            DescriptionProvider serviceProvider,
            Explorer explorer,
            boolean forceServiceFoundUpdate) {
        if (!serviceProvider.deviceFound(explorer, remoteDevice) && !forceServiceFoundUpdate) {
            Log.info(
                    TAG,
                    "Device found did not have new information. Skipping service found update for :"
                            + remoteDevice.getUuid());
        } else {
            List<Description> previouslyFoundServices =
                    copyDiscoveryStore.getServices(remoteDevice.getUuid());
            Log.info(
                    TAG,
                    "Device found with known services. Services Count: "
                            + previouslyFoundServices.size());

            for (Description description : previouslyFoundServices) {
                serviceProvider.serviceFound(explorer, description, remoteDevice);
            }
        }

        return remoteDevice.getUuid();
    }

    /**
     * Probes reachability over exactly one transport by building a Connection restricted to
     * transportId. The connection is closed in finally before the client is examined, so the
     * client serves only as a success flag. A TException gives false; other exception types
     * propagate to the caller.
     */
    public static boolean canConnectDeviceManager(
            Device device, String transportId, int connectionTimeout, int readTimeout) {
        Description description = WhisperLinkUtil.getDeviceManagerServiceDescription();
        List<String> transportIds = new ArrayList();
        transportIds.add(transportId);
        Connection connection =
                new Connection(
                        device, description, new DeviceManager.Client.Factory(), transportIds, false);
        ConnectionOptions options =
                new ConnectionOptions.Builder()
                        .communicationChannels("FILTERED_CHANNELS")
                        .directConnectionRoute((device.getRoutes().get(transportId)))
                        .readTimeout(readTimeout)
                        .build();

        DeviceManager.Iface client;
        try {
            client = (DeviceManager.Iface) connection.connect(options, connectionTimeout);
        } catch (TException e) {
            return false;
        } finally {
            connection.close();
        }

        if (client != null) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Builds a fully decorated controller for one device in a fixed order. It validates the device and
 * its config, resolves the controller type, constructs the base controller by reflection, attaches
 * a sync client, then wraps the result in connection, optional applet-channel and metrics
 * extensions. Each wrapper takes the previous result in its constructor, so the returned object is
 * the outermost layer and calls pass inward through the chain. Every rejection or reflection
 * failure ends in a null return, which callers must handle.
 */
package controller.factory;

import java.lang.reflect.Constructor;

import metrics.DeviceMetricsExtension;
import metrics.MetricsDeviceExtension;
import app.sync.SyncClientFactory;
import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.TargetAppType;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.devices.base.MetricsListenerRegistrar;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.model.controllers.devices.extensions.connection.AppConnectionExtension;
import tv.belsario.model.controllers.devices.extensions.disconnection.AppDisconnectionExtension;
import tv.belsario.model.controllers.devices.proxy.AppletChannelProxy;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GoogleCastDefaultSyncClient;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

/**
 * Creates controller for the specified device
 */

public class DeviceControllerCreator {

    private static final String TAG = "c";

    /****************************************************************
     *
     * PUBLIC METHODS
     *
     ****************************************************************/

    public static ConfigDeviceController create(Device2 device) {
        // The device must be non-null, because its type is read here before any other check runs.
        Logger.v(TAG, String.format("\n\nCreating new Controller for %s",
                device.getDeviceType().getLabel()));

        // If we do not have a service record for the device, bail out ...
        if (device.services == null) {
            Logger.e(TAG, "Services is null!");
            return null;
        }

        if (!device.isAllowedByConfig()) {
            Logger.v(TAG, "Device is not allowed: " + device.friendlyName + ", not creating controller");
            return null;
        }

        ScreenDeviceConfig appConfig = device.getDeviceType().getDeviceConfig();
        if (appConfig == null) {
            Logger.e(TAG, "Device app config is null for allowed device: " + device.friendlyName);
            return null;
        }

        DeviceControllerType controllerType = ControllerTypeResolver.resolveWithConfig(device, appConfig);

        // Should never happen
        if (controllerType == null) {
            Logger.wtf();
            return null;
        }

        // UNKNOWN is rejected along with null, so the reflection below only sees types matched by
        // the resolver table or the webOS full-app case.
        if (controllerType.equals(DeviceControllerType.UNKNOWN)) {
            Logger.wtf();
            return null;
        }

        try {
            // clientClass must declare a constructor taking exactly one Device2, and setAccessible
            // lets that constructor be non-public. A missing constructor throws
            // NoSuchMethodException, which the catch below turns into a null return.
            Class deviceControllerType = controllerType.clientClass;
            Constructor deviceControllerTypeConstructor = deviceControllerType.getDeclaredConstructor(
                    new Class[]{Device2.class});
            deviceControllerTypeConstructor.setAccessible(true);
            ConfigDeviceController deviceController = (ConfigDeviceController) deviceControllerTypeConstructor.newInstance(device);
            // Registration happens on the bare controller, before any wrapper exists, and is keyed
            // by the resolved controller type.
            deviceController.registerMetricsListener(controllerType);

            Class appConnectionStrategyClass = controllerType.connectionExtension;

            // Without a connection extension the bare controller is returned as is: no sync client
            // is attached and no metrics wrappers are added.
            if (appConnectionStrategyClass == null) {
                return deviceController;
            }
            // The extension class must declare a constructor taking a ConfigDeviceController. The
            // same constructor object is reused for the applet-channel layer below, so it may be
            // invoked twice.
            Constructor appConnectionConstructor = appConnectionStrategyClass.getDeclaredConstructor(
                    new Class[]{ConfigDeviceController.class});
            appConnectionConstructor.setAccessible(true);

            Logger.i(TAG, String.format("Creating DeviceController for DeviceInstance with type = %s",
                    device.getDeviceType().configKey));
            Logger.v(TAG, String.format("Using deviceController = %s and appConnectionStrategy = %s",
                    deviceControllerType.getSimpleName(), appConnectionStrategyClass.getSimpleName()));
            //
            // Setup synchronize extension
            //
            deviceController.syncController = SyncClientFactory.createSyncClient(device,
                    controllerType);

            // Dump the sync chain
            Logger.d(TAG, "Dumping sync extensions ...");
            if (deviceController.getSyncController() instanceof SyncClientExtension) {
                ((SyncClientExtension) deviceController.getSyncController()).logChain();
            }

            // The sync client may itself be a chain of extensions. getRoot unwraps it to the
            // innermost client, and that client's class alone decides whether a disconnection
            // layer is inserted.
            BaseSyncClient syncClient = deviceController.getSyncController();
            if (syncClient instanceof SyncClientExtension) {
                syncClient = ((SyncClientExtension) syncClient).getRoot();
            }
            //
            // Setup playback extension
            //
            DeviceClientExtension resultController;
            // Example: a DefaultSyncClient or GoogleCastDefaultSyncClient root gives
            // connection(disconnection(controller)), while any other root gives
            // connection(controller).
            if (syncClient instanceof DefaultSyncClient
                    || syncClient instanceof GoogleCastDefaultSyncClient) {
                // With a default or Google Cast sync client, the app connection
                // extension wraps a disconnection extension
                Logger.d(TAG,
                        "[Adding APP Extension] DISCONNECTION extension for "
                                + device.getDeviceType().getLabel());

                AppDisconnectionExtension appDisconnectionExtension = new AppDisconnectionExtension(deviceController);

                Logger.d(TAG, String.format(
                        "[Adding APP Extension] %s extension for %s",
                        appConnectionStrategyClass.getSimpleName(), device.getDeviceType().getLabel()));
                resultController = (DeviceClientExtension) appConnectionConstructor
                        .newInstance(appDisconnectionExtension);
            } else {
                Logger.d(TAG,
                        "[Adding APP Extension] " + appConnectionStrategyClass
                                + " extension for "
                                + device.getDeviceType().getLabel());
                // Otherwise the app connection extension wraps the device controller directly
                resultController = (DeviceClientExtension) appConnectionConstructor
                        .newInstance(deviceController);
            }

            //
            // Setup VGA play extension
            //

            if (ConfigHelper.Companion.isTargetAppReceiverWithApplets(device.getDeviceType().configKey)) {
                // This branch runs only for targets configured as receivers with applets. The
                // whole app chain built so far is wrapped in an applet channel proxy that gets its
                // own sync client from a second factory call, and the same disconnection decision
                // is repeated for that client.
                Logger.v(TAG, ">>> Target APP ID is " + (appConfig.mTargetAppType.equals(TargetAppType.RECEIVER_WITH_APPLETS) ? "RECEIVER_WITH_APPLETS" : "VGA!"));

                Logger.v(TAG, "Setting up appletDeviceClient with appConnectionStrategy = " + appConnectionStrategyClass.getSimpleName());
                AppletChannelProxy appletChannelProxy = new AppletChannelProxy(resultController);
                appletChannelProxy.syncController = SyncClientFactory.createSyncClient(device, controllerType);

                BaseSyncClient vgaSyncClient = appletChannelProxy.getSyncController();
                if (vgaSyncClient instanceof SyncClientExtension) {
                    vgaSyncClient = ((SyncClientExtension) vgaSyncClient).getRoot();
                }
                DeviceClientExtension vgaController;
                if (vgaSyncClient instanceof DefaultSyncClient
                        || vgaSyncClient instanceof GoogleCastDefaultSyncClient) {

                    // With a default or Google Cast sync client, the VGA connection
                    // extension wraps a disconnection extension
                    Logger.v(TAG,
                            "[Adding VGA Extension] DISCONNECTION extension for VGA "
                                    + device.getDeviceType().getLabel());

                    AppDisconnectionExtension appDisconnectionExtension = new AppDisconnectionExtension(appletChannelProxy);

                    Logger.v(TAG,
                            String.format(String.format(
                                    "[Adding VGA Extension] %s extension for VGA %s",
                                    appConnectionStrategyClass.getSimpleName(),
                                    device.getDeviceType().getLabel())));
                    vgaController = (DeviceClientExtension) appConnectionConstructor
                            .newInstance(appDisconnectionExtension);
                } else {
                    Logger.v(TAG,
                            String.format(String.format(
                                    "[Adding VGA Extension] %s extension for VGA %s",
                                    appConnectionStrategyClass.getSimpleName(),
                                    device.getDeviceType().getLabel())));

                    // Otherwise the VGA connection extension wraps the applet channel proxy directly
                    vgaController = (DeviceClientExtension) appConnectionConstructor
                            .newInstance(appletChannelProxy);
                }

                // The app connection extension is flagged before the VGA extension replaces it
                ((AppConnectionExtension) resultController).setVtvExtension(true);
                // The cast just above requires the connection extension class to extend
                // AppConnectionExtension; otherwise the ClassCastException lands in the catch and
                // null is returned. Example with default sync clients: the result is now
                // connection(disconnection(proxy(connection(disconnection(controller))))).
                resultController = vgaController;
            }

            //
            // Setup device metrics extensions
            //

            // Allocate metrics controller
            Logger.v(TAG, "[Adding Device Extension] METRICS extension for "
                    + device.getDeviceType().getLabel());

            // The metrics layer is always added outside every connection layer. When the base
            // controller implements MetricsListenerRegistrar, a DeviceMetricsExtension goes around
            // it and also receives the base controller, so it can reach that controller without
            // passing through the chain.
            DeviceClientExtension deviceMetricsController = new MetricsDeviceExtension(resultController);
            if (deviceController instanceof MetricsListenerRegistrar) {
                deviceMetricsController = new DeviceMetricsExtension(deviceMetricsController, deviceController);
            }
            resultController = deviceMetricsController;

            // The caller receives the outermost layer, not the base controller built by
            // reflection.
            return (ConfigDeviceController) resultController;

        } catch (Exception e) {
            // This catches reflection failures, failed casts and exceptions thrown by any
            // constructor or factory above. All of them are logged at debug level and yield null.
            Logger.d(TAG, "No deviceController constructor found! " + e.toString() + " cause = " + e.getLocalizedMessage());
        }

        return null;
    }
}

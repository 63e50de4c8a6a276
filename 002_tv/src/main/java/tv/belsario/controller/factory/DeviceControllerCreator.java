/*
 * Builds the controller stack for a discovered device. After checking the instance, its services,
 * its config permission and its screen config, it resolves a DeviceType and constructs that type's
 * handler class by reflection. If the type names a pairing handler class, the controller gets a
 * sync client and is wrapped in a chain of extensions: an optional disconnection layer for
 * Chromecast channels, the pairing handler, an optional applet controller with its own copy of
 * that chain, then metrics layers. The outermost wrapper is returned, and every failure path
 * returns null.
 */
package tv.belsario.controller.factory;

import java.lang.reflect.Constructor;

import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.TargetAppType;
import tv.belsario.device.client.app.applet.AppletDeviceController;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.client.DeviceMetricsListener;
import tv.belsario.device.client.DeviceType;
import tv.belsario.device.client.app.extension.BaseDeviceClientExtension;
import tv.belsario.device.client.app.extension.disconnection.DisconnectionExtension;
import tv.belsario.controller.extension.metrics.DeviceClientMetricsExtension;
import tv.belsario.controller.extension.metrics.MetricsExtension;
import tv.belsario.connect.metrics.BaseConnectionSession;
import tv.belsario.device.client.protocol.sync.cast.ChromecastChannel;
import tv.belsario.device.client.protocol.sync.cast.convert.ChromecastConvertChannel;
import tv.belsario.device.client.protocol.sync.channel.DeviceChannel;
import tv.belsario.sync.factory.ClientFactory;
import tv.belsario.device.client.protocol.sync.routing.BaseRoutingExtension;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.utils.Logger;

/************************************************************************
 * Class to creates a device controller given a deviceInstace
 * 
 ************************************************************************
 */


@SuppressWarnings("rawtypes")
public class DeviceControllerCreator
{
    private static final String TAG = DeviceControllerCreator.class.getSimpleName();

    /**
     * Returns null instead of throwing for a null instance, null services, a device disallowed by
     * config, a missing screen config, a null or UNKNOWN type, or any reflection or construction
     * error.
     */
    public static BaseAppController buildController(DeviceInstance deviceInstance)
    {
        if (null == deviceInstance) {
            Logger.e(TAG, "DeviceInstance is null!");
            return null;
        }

        // getDeviceType() is dereferenced here, before the services check, so the instance's
        // device type must be non-null.
        Logger.v(TAG, String.format("\n\nCreating new Controller for %s", deviceInstance.getDeviceType().getName()));
        
        if (null == deviceInstance.services) {
            Logger.e(TAG, "Services is null!");
            return null;
        }

        if (! deviceInstance.isAllowedByConfig()) {
            Logger.v(TAG, "Device is not allowed: " + deviceInstance.friendlyName + ", not creating controller");
            return null;
        }

        // Get the ScreenDeviceConfig for the discovered device
        ScreenDeviceConfig deviceAppConfig = deviceInstance.getDeviceType().getScreenDeviceConfig();
        
        if (null == deviceAppConfig) {
            Logger.e(TAG, "Device app config is null for allowed device: " + deviceInstance.friendlyName);
            return null;
        }

        // Get the device type (with its controller classes) for the discovered device
        DeviceType deviceType = DeviceTypeResolver.resolve(deviceInstance, deviceAppConfig);

        if (null == deviceType) {
            Logger.wtf();
            return null;
        }
        
        if (deviceType.equals(DeviceType.UNKNOWN)) {
            Logger.wtf();
            return null;
        }
        
        try
        {
            Class handlerClass = deviceType.handlerClass;

            // The handler class must declare a constructor taking exactly one DeviceInstance;
            // setAccessible lets a non-public constructor be used.
            final Constructor handlerConstructor = handlerClass.getDeclaredConstructor(new Class[] {DeviceInstance.class});
            handlerConstructor.setAccessible(true);
            BaseAppController controllerToUse = (BaseAppController) handlerConstructor.newInstance(deviceInstance);
            controllerToUse.setDeviceType(deviceType);

            Class pairingHandlerClass = deviceType.pairingHandlerClass;
            // With no pairing handler the bare controller is returned: no sync client is assigned
            // and no metrics extensions are added.
            if (null == pairingHandlerClass)
            {
                // DeviceController does not need a appConnectionStrategy!
                return controllerToUse;
            }
            
            // The appConnectionStrategy wraps the controller (or an extension of it)
            final Constructor pairingHandlerConstructor = pairingHandlerClass
            		.getDeclaredConstructor(new Class[] {BaseAppController.class});

            // The pairing handler must declare a constructor taking one BaseAppController; the
            // same constructor wraps both the main chain and the applet chain.
            pairingHandlerConstructor.setAccessible(true);

            Logger.i(TAG, String.format("Creating DeviceController for DeviceInstance with type = %s", 
            		deviceInstance.getDeviceType().type));
            Logger.v(TAG, String.format("Using deviceController = %s and appConnectionStrategy = %s", 
            		handlerClass.getSimpleName(), pairingHandlerClass.getSimpleName()));

            // The sync client is set here, before the channel lookups that follow.
            controllerToUse.syncClient = ClientFactory.create(deviceInstance, deviceType);

            Logger.d(TAG, "Dumping sync extensions ...");
            if (controllerToUse.getChannel() instanceof BaseRoutingExtension) {
                ((BaseRoutingExtension) controllerToUse.getChannel()).dumpExtensions();
            }

            BaseDeviceClientExtension startingExtension = null;

            // Create APP extensions
            DeviceChannel channel = controllerToUse.getChannel();
            // A routing extension is unwrapped one level so that the Chromecast check sees the
            // channel it wraps; a routing layer nested inside another would not be unwrapped
            // further.
            if(channel instanceof BaseRoutingExtension) {
                channel = ((BaseRoutingExtension) channel).getWrappedChannel();
            }

            // Chromecast channels get a DisconnectionExtension between the controller and the
            // pairing handler, giving controller, disconnection, pairing handler; other channels
            // have the pairing handler wrap the controller directly.
            if(channel instanceof ChromecastChannel || channel instanceof ChromecastConvertChannel) {
                Logger.d(TAG, "[Adding APP Extension] DISCONNECTION extension for " + deviceInstance.getDeviceType().getName());
                startingExtension = new DisconnectionExtension(controllerToUse);
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s",
                        pairingHandlerClass.getSimpleName(), deviceInstance.getDeviceType().getName()));
                startingExtension = (BaseDeviceClientExtension) pairingHandlerConstructor.newInstance(new Object[]{startingExtension});
            } else {
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s",
                        pairingHandlerClass, deviceInstance.getDeviceType().getName()));
                startingExtension = (BaseDeviceClientExtension) pairingHandlerConstructor.newInstance(new Object[]{controllerToUse});
            }

            // Create VGA extensions for receiver-with-applets, if needed.
            if (ConfigHelper.Companion.isTargetAppReceiverWithApplets(deviceInstance.getDeviceType().canCheckAppInstall))
            {
                // Logs VGA for any target app type other than RECEIVER_WITH_APPLETS.
                Logger.v(TAG, ">>> Target APP ID is " + (deviceAppConfig.mTargetAppType.equals(TargetAppType.RECEIVER_WITH_APPLETS) ? "RECEIVER_WITH_APPLETS" : "VGA!"));
                Logger.v(TAG, "Setting up appletDeviceClient with appConnectionStrategy = " + pairingHandlerClass.getSimpleName());
                BaseAppController appletController = new AppletDeviceController(startingExtension);
                appletController.syncClient = ClientFactory.create(deviceInstance, deviceType);
                BaseDeviceClientExtension appletExtension = null;
                // Create APP extensions
                channel = appletController.getChannel();
                if(channel instanceof BaseRoutingExtension) {
                    channel = ((BaseRoutingExtension) channel).getWrappedChannel();
                }

                if(channel instanceof ChromecastChannel || channel instanceof ChromecastConvertChannel) {
                    Logger.v(TAG, "[Adding VGA Extension] DISCONNECTION extension for VGA " + deviceInstance.getDeviceType().getName());
                    appletExtension = new DisconnectionExtension(appletController);
                    Logger.v(TAG, String.format(String.format("[Adding VGA Extension] %s extension for VGA %s",
                            pairingHandlerClass.getSimpleName(), deviceInstance.getDeviceType().getName())));
                    appletExtension = (BaseDeviceClientExtension) pairingHandlerConstructor.newInstance(new Object[]{appletExtension});
                } else {
                    Logger.v(TAG, String.format(String.format("[Adding VGA Extension] %s extension for VGA %s",
                            pairingHandlerClass.getSimpleName(), deviceInstance.getDeviceType().getName())));
                    appletExtension = (BaseDeviceClientExtension) pairingHandlerConstructor.newInstance(new Object[]{appletController});
                }

                // Enable the connection on the APP extension wrapped by the applet controller
                ((BaseConnectionSession)startingExtension).setConnectionEnabled(true);

                // From here the applet chain is the outer layer, so the metrics layers wrap it and
                // not the first chain.
                startingExtension = appletExtension;
            }

            // Create extensions for metrics
            Logger.v(TAG, "[Adding Device Extension] METRICS extension for " + deviceInstance.getDeviceType().getName());
            // Example of the final stack for a Chromecast device without applets, outermost first:
            // DeviceClientMetricsExtension (only if the controller implements
            // DeviceMetricsListener), MetricsExtension, pairing handler, DisconnectionExtension,
            // controller.
            startingExtension = new MetricsExtension(startingExtension);

            if (controllerToUse instanceof DeviceMetricsListener) {
                startingExtension = new DeviceClientMetricsExtension(startingExtension, controllerToUse);
            }

            return startingExtension;
        }
        catch (Exception e)
        {
            // Catches every exception from reflection, construction and casting, logs it and falls
            // through to return null.
            Logger.d(TAG, "No deviceController constructor found! " + e.toString() + " cause = " + e.getLocalizedMessage());
        }
        return null;
    }
}

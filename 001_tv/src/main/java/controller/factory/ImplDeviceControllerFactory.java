/*
 * Builds a simulated controller for any device and skips the allow-list, config and reflection
 * steps of DeviceControllerCreator. The controller type is resolved only so that metrics listeners
 * register under it.
 */
package controller.factory;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.devices.implementations.SimulatedDeviceController;
import tv.belsario.model.types.devices.Device2;

public class ImplDeviceControllerFactory {

    public static ConfigDeviceController create(Device2 device) {
        SimulatedDeviceController deviceController = new SimulatedDeviceController(device);

        ScreenDeviceConfig appConfig = device.getDeviceType().getDeviceConfig();
        DeviceControllerType controllerType = null;
        if (appConfig != null) {
            controllerType = ControllerTypeResolver.resolveWithConfig(device, appConfig);
        } else {
            controllerType = ControllerTypeResolver.resolve(device);
        }

        // The type may be UNKNOWN here, because unlike the full creation path nothing rejects an
        // unresolved type; it is registered anyway.
        deviceController.registerMetricsListener(controllerType);

        return deviceController;
    }
}

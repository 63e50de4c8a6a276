/*
 * Chooses how a device controller is built. When the context reports help cards suppressed,
 * ImplDeviceControllerFactory supplies a simulated controller; otherwise DeviceControllerCreator
 * builds the full extension chain.
 */
package controller.factory;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.types.devices.Device2;

public class DeviceControllerFactory {

    public static ConfigDeviceController createController(Device2 device) {
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            return ImplDeviceControllerFactory.create(device);
        } else {
            return DeviceControllerCreator.create(device);
        }
    }
}

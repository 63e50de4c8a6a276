/*
 * Picks the controller builder from a context flag: AlternateControllerCreator when the help card
 * is suppressed, otherwise DeviceControllerCreator, which can return null.
 */
package tv.belsario.controller.factory;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.filter.DeviceInstance;

/**
 * Constructor for device controllers.
 * 
 */
public class ControllerFactory {

    public static BaseAppController createController(DeviceInstance deviceInstance) {
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            return AlternateControllerCreator.buildController(deviceInstance);
        }
        return DeviceControllerCreator.buildController(deviceInstance);
    }
}

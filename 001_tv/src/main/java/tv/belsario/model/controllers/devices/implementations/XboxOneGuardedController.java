/*
 * Adds null checks on the DIAL controller to the Xbox One controller. When the device has no
 * usable DIAL service, probing and the install check both report false instead of calling the
 * parent, which would use the missing controller.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.VisibleForTesting;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.ICommandCallback;

public class XboxOneGuardedController extends XboxOneDeviceController {

    public XboxOneGuardedController(Device2 device) {
        super(device);
    }

    @VisibleForTesting
    XboxOneGuardedController(Device2 device, ConfigManager configManager, DialAppController controller) {
        super(device, configManager, controller);
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {

        // getDialController also retries the lazy creation, so a controller is built here if the
        // device's DIAL service is usable by now.
        DialAppController controller = getDialController();
        if (controller == null) {
            callback.onSuccess(false);
            return;
        }

        super.probeConnection(callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {

        DialAppController controller = getDialController();
        // Same guard as in probeConnection: with no DIAL controller, the app counts as not
        // installed.
        if (controller == null) {
            callback.onSuccess(false);
            return;
        }

        super.checkAppInstalled(callback);
    }
}

/*
 * Builds a key code sender for a device and returns null for a null device. A Roku device gets a
 * RokuKeycodeSender wrapping a plain sender bound to the device; every other type gets the plain
 * sender itself.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;

public class KeycodeSenderFactory {

    public static KeycodeSender create(Device2 deviceInstance) {

        if (deviceInstance == null) {
            return null;
        }

        KeycodeSender sender = new KeycodeSender();
        sender.device = deviceInstance;

        DeviceType deviceType = deviceInstance.getDeviceType();
        switch (deviceType) {
            case ROKU:
                RokuKeycodeSender rokuKeycodeSender = new RokuKeycodeSender();
                // The wrapper sends through this inner sender, and its own inherited device field
                // stays unset.
                rokuKeycodeSender.sender = sender;
                return rokuKeycodeSender;
        }

        return sender;
    }

}

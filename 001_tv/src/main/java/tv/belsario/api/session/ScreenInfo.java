package tv.belsario.api.session;

import java.util.Locale;

import tv.belsario.model.types.devices.Device2;

/**
 * Information about the screen device.
 */
public class ScreenInfo {
    private String friendlyName;
    private String model;

    /**
     * The public no-arg constructor always throws, so a ScreenInfo can only be built in this
     * package from a device.
     */
    public ScreenInfo() {
        throw new RuntimeException("Must initialize ScreenInfo with DeviceInstance");
    }

    /**
     * To be used internally. Creates a screen with information of the device
     * that is connected.
     *
     * @param device
     */
    ScreenInfo(Device2 device) {
        // Both values are copied once here, so later changes to the device are not reflected in
        // this object.
        friendlyName = device.friendlyName;
        model = device.modelName;
    }

    /**
     * Gets the name of the device.
     *
     * @return the name of the device
     */
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Gets the model of the device.
     *
     * @return the model number of the device
     */
    public String getModel() {
        return model;
    }

    @Override
    public String toString() {
        // Each label is left-aligned and padded to 20 characters so the two values line up in a
        // column.
        return String.format(Locale.US, "%-20s: %s\n%-20s: %s", "Friendly name", friendlyName, "Model", model);
    }
}

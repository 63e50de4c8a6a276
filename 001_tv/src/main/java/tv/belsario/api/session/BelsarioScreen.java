package tv.belsario.api.session;

import java.util.Locale;

import tv.belsario.api.ScreenType;
import tv.belsario.model.types.devices.Device2;

/**
 * Information about the screen device.
 */
public class BelsarioScreen {
    private ScreenType screenType;
    private ScreenInfo screenInfo;

    public BelsarioScreen() {
        // The public no-arg constructor always throws, so every screen comes from a device.
        throw new RuntimeException("Must initialize BelsarioScreen with a DeviceInstance");
    }

    /**
     * Creates a screen with the given device information. For internal use only.
     *
     * @param device the connected device
     */
    public BelsarioScreen(Device2 device) {
        // Both the type and the info are fixed when the object is built. A device whose type maps
        // to null would make toString throw.
        screenType = device.getDeviceType().toScreenType();
        screenInfo = new ScreenInfo(device);
    }

    /**
     * The type of device the screen is on.
     *
     * @return the screen's device type
     */
    public ScreenType getScreenType() {
        return screenType;
    }

    /**
     * The information about the screen device.
     *
     * @return the screen device information
     */
    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    @Override
    public String toString() {
        // The screen info is printed first and the type on its own line after it.
        return String.format(Locale.US, "%s\n%s", getScreenInfo().toString(), getScreenType().toString());
    }
}

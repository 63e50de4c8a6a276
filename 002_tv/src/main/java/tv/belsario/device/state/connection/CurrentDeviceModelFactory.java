package tv.belsario.device.state.connection;

import androidx.annotation.VisibleForTesting;

/**
 * Holds the one DeviceModel of the SDK: the device the user selected or is connected to and the
 * connection state. The model is created on first use, with auto-reconnect support.
 */
public class CurrentDeviceModelFactory {

    private static DeviceModel instance;
    private static final Object lock = new Object();

    public static DeviceModel getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new AutoReconnectManager();
                }
            }
        }
        return instance;
    }

    @VisibleForTesting
    public static void setInstance(DeviceModel deviceModel) {
        instance = deviceModel;
    }
}

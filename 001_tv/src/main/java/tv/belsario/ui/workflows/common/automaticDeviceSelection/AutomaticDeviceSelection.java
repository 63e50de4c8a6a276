package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

/**
 * Per-workflow setting for picking a device without the user: the mode, whether to wait for
 * devices, the requested device, and the device the last resolve found among the allowed devices.
 */
public class AutomaticDeviceSelection {

    public enum AutomaticDeviceSelectionMode {
        None,
        SpecificDeviceInstance,
        SpecificDeviceAttributes,
        SingleDeviceInstance,
        FirstDeviceInstance
    }

    private static final String TAG = AutomaticDeviceSelection.class.getSimpleName();

    @NonNull
    private AutomaticDeviceSelectionMode mode = AutomaticDeviceSelectionMode.None;
    private boolean waitForDevices = false;
    @Nullable
    private Device2 device = null;
    @Nullable
    private Device2 selectedDevice = null;

    public void setMode(@NonNull AutomaticDeviceSelectionMode mode, boolean waitForDevices) {
        this.mode = mode;
        this.waitForDevices = waitForDevices;
    }

    public void setDevice(@Nullable Device2 device) {
        this.device = device;
    }

    public boolean isAutomaticSelectionEnabled() {
        return mode != AutomaticDeviceSelectionMode.None;
    }

    public boolean isWaitForDevices() {
        return waitForDevices;
    }

    /**
     * Finds the device the mode asks for among the allowed devices, in cache order. The result is
     * null when the mode is None or no device fits.
     */
    @Nullable
    public Device2 resolveDevice() {
        selectedDevice = null;
        if (mode == AutomaticDeviceSelectionMode.None) {
            return null;
        }
        List<Device2> devices = DeviceCache.getInstance().getAllowedDevices();
        switch (mode) {
            case SpecificDeviceInstance:
                if (device != null) {
                    for (Device2 candidate : devices) {
                        if (candidate.equals(device)) {
                            selectedDevice = candidate;
                            break;
                        }
                    }
                }
                break;
            case SpecificDeviceAttributes:
                if (device != null) {
                    for (Device2 candidate : devices) {
                        // Same type, and the same name unless the requested name is UNKNOWN
                        if (candidate.getDeviceType() == device.getDeviceType()
                                && (device.friendlyName == null || "UNKNOWN".equalsIgnoreCase(device.friendlyName)
                                || device.friendlyName.equalsIgnoreCase(candidate.friendlyName))) {
                            selectedDevice = candidate;
                            break;
                        }
                    }
                }
                break;
            case SingleDeviceInstance:
                if (devices.size() == 1) {
                    selectedDevice = devices.get(0);
                }
                break;
            case FirstDeviceInstance:
                if (!devices.isEmpty()) {
                    selectedDevice = devices.get(0);
                }
                break;
            default:
                break;
        }
        Logger.v(TAG, "Mode " + mode + " selected " + selectedDevice);
        return selectedDevice;
    }

    @Nullable
    public Device2 getAutoSelectedDevice() {
        return selectedDevice;
    }
}

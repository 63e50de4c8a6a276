package tv.belsario.ui.autoselect;

import tv.belsario.device.filter.DeviceInstance;

/**
 * Implemented by the step that owns a DeviceWaiter; it supplies the selector and receives the
 * outcome.
 */
public interface AutoSelectHost {
    AutoSelector getAutoSelector();

    void onAutoSelected(DeviceInstance device);
}

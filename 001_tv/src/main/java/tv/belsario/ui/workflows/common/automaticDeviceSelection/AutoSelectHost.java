/*
 * Host contract that supplies the automatic device selector and receives the device it picked.
 */
package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import tv.belsario.model.types.devices.Device2;

public interface AutoSelectHost {
    AutomaticDeviceSelection getAutoSelector();

    void onAutoSelected(Device2 device);
}

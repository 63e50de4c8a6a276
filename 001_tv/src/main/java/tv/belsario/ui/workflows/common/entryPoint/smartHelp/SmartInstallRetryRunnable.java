/*
 * Interprets the smart install check result on the UI thread. A SuccessBlock with success status
 * supplies the device. That device is stored on the state and set as the specific device for
 * automatic selection before the card is shown.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import layouts.LayoutsConfigHolder;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection;
import tv.belsario.utils.SuccessBlock;

class SmartInstallRetryRunnable implements Runnable {

    final Object result;
    final SmartInstallCheckCallback callback;

    SmartInstallRetryRunnable(SmartInstallCheckCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Only a successful SuccessBlock counts; any other result finishes the state, as a failed
        // check does.
        if(result instanceof SuccessBlock && ((SuccessBlock) result).isSuccessStatus()) {
            callback.state.selectedDevice = (Device2)((SuccessBlock) result).getInfo();
            // With no top fragment on the stack, the state finishes without a card even though a
            // device was stored.
            if(LayoutsConfigHolder.getStack().getTopFragment() != null) {

                // requestingState is the SmartInstallState itself, set in its start.
                AutomaticDeviceSelection config = LayoutsConfigHolder.getStackConfig().getStateFor(callback.state.requestingState).getDeviceSelection();
                config.setMode(AutomaticDeviceSelection.AutomaticDeviceSelectionMode.SpecificDeviceInstance, false);
                config.setDevice((callback.state.selectedDevice));

                callback.state.showCard();
            } else {
                callback.state.onFinish();
            }

        } else {
            callback.state.onFinish();
        }
    }
}

package tv.belsario.ui.workflows.common.deviceSelection;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallContract;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Runs once a device is selected (and paired): checks that the TV app is installed on it, and when
 * it is not, shows the app install card until the install completes. A device that cannot launch
 * its app store gets the guided install card when the config enables it for the device type, else
 * the manual install card.
 */
public class DeviceSelectedState extends WorkflowState implements AppInstallContract.AppInstallContractView {

    /**
     * The app install card opens at its first step, the install prompt.
     */
    private static final int STEP_PROMPT = 0;

    public DeviceSelectedState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if (!super.start(nextState)) {
            return false;
        }

        final Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        ConfigDeviceController controller = device != null ? device.deviceController : null;
        if (controller == null) {
            Logger.d(logTag, "No controller for the selected device");
            onFailure();
            return true;
        }
        if (!controller.isAppInstallRequired()) {
            onFinish();
            return true;
        }

        Logger.d(logTag, "Checking app install on " + device.friendlyName);
        controller.checkAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean installed) {
                if (Boolean.TRUE.equals(installed)) {
                    Logger.d(logTag, "App is already installed");
                    onFinish();
                } else {
                    Logger.d(logTag, "App is not installed, showing the app install card");
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            showAppInstallCard();
                        }
                    });
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(logTag, "App install check failed: " + error);
                DeviceSelectedState.this.onFailure();
            }
        });
        return true;
    }

    private void showAppInstallCard() {
        if (!isStateStartedOrResumed()) {
            return;
        }
        Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        if (device != null && device.deviceController != null && !device.deviceController.canLaunchAppStore()) {
            boolean guided = JSONReadHelper.readBoolean(UiConfigSource.getInstance()
                    .getDeviceInstallConfig(device.deviceType.configKey), "enable").getValueOrDefault(false);
            launchChild(guided ? DeviceSelectionState2.class : ManualAppInstallState.class);
            return;
        }
        if (!showCard()) {
            return;
        }
        card = LayoutsConfigHolder.getStack().showAppInstall(this);
    }

    @Override
    public int getCurrentStep() {
        return STEP_PROMPT;
    }

    @Override
    public void onInstallComplete(boolean isInstallSuccessful, Device2 device) {
        Logger.d(logTag, "App install completed, success = " + isInstallSuccessful);
        // A result for a device that is no longer selected is ignored.
        if (device != null && !device.equals(CurrentDeviceModelProvider.getInstance().getCurrentDevice())) {
            Logger.d(logTag, "Ignoring callback from outdated selection " + device.friendlyName);
            return;
        }
        if (isInstallSuccessful) {
            onFinish();
        } else {
            onFailure();
        }
    }

    @Override
    public void onInstallError(String errorMessage) {
        Logger.d(logTag, "App install failed with error: " + errorMessage);
        onFailure();
    }
}

package tv.belsario.ui.workflows.v2;

import layouts.LayoutsConfigHolder;
import app.workflow.context.WorkflowContext;
import configsource.UiConfigSource;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectedState;
import tv.belsario.ui.workflows.common.deviceSelection.PairingState;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

/**
 * Version 2 device selection. It resolves a pending, current or auto-selected device, or the local
 * device when none are available, and otherwise shows the picker card.
 */
public class DeviceSelectionState extends tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionState {

    public DeviceSelectionState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * Commits the pending device set before user auth. The local device skips pairing and finishes
     * silently. Any other device goes through pairing.
     */
    private void onDeviceChosen() {

        Device2 pendingDevice = CurrentDeviceModelProvider.getInstance().getPendingDevice();

        if (pendingDevice == null) {
            return;
        }

        CurrentDeviceModelProvider.getInstance().selectDevice(pendingDevice);

        if (pendingDevice.equals(Device2.getInstance())) {
            showCard = false;
            onFinish();
        } else {
            MetricsLogger.logDeviceSelected();
            navigateTo(PairingState.class);
        }
    }

    @Override
    protected boolean attachPresenter() {
        if (!super.attachPresenter()) {
            return false;
        }

        card = LayoutsConfigHolder.getStack().createCard(this);

        return true;
    }

    @Override
    public boolean start(WorkflowStateManager nextWorkflowState) {
        if (!super.start(nextWorkflowState)) {
            return false;
        }

        // If pending device was set, check what it is
        Device2 pendingDevice = CurrentDeviceModelProvider.getInstance().getPendingDevice();

        Device2 currentDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice();

        Device2 autoPlayDevice = LayoutsConfigHolder.getStackConfig().getWorkflowContext(this).getDeviceSelection().getAutoSelectedDevice();

        if (pendingDevice != null) {
            // The local device needs no card, since onDeviceChosen finishes without UI for it.
            if (!Device2.getInstance().equals(pendingDevice)) {
                attachPresenter();
            }
            onDeviceChosen();
            return true;
        }

        // Otherwise, if a device is selected, check its connection state
        else if (currentDevice != null) {

            // If the state is anything but PHONE_CONNECTED,
            // just exit
            CurrentDeviceModel.ConnectionState selectedDeviceConnectionState =
                    CurrentDeviceModelProvider.getInstance().getState();
            // A selected device that is not merely phone-connected needs no new selection.
            if (CurrentDeviceModel.ConnectionState.PHONE_CONNECTED !=
                    selectedDeviceConnectionState) {
                onFinish();
                return true;
            }

            // Otherwise, if auto play device was not specified, show the card
            // and let the user choose the device
            else if (autoPlayDevice == null) {
                Logger.i(logTag, "Showing DeviceSelection card when no autoSelectedDevice and selectedDeviceState is PHONE_CONNECTED");
                attachPresenter();
                return true;
            }
        }

        if (autoPlayDevice != null) {
            onDeviceSelected(autoPlayDevice);
        } else if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            Logger.v(logTag, "Allowed device count is zero");

            boolean isOnboardingEnabled = UiConfigSource.getInstance().isShowOnboarding();
            WorkflowContext workflowContext = LayoutsConfigHolder.getStackConfig().getWorkflowContext(this);

            // If there are no available devices, show the device selection card
            // when onboarding is enabled and the flow started from the cast icon
            if (isOnboardingEnabled
                    && workflowContext.getEntryPointType() == EntryPoints.EntryPointType.CAST_ICON) {
                Logger.i(logTag, "Show DeviceSelectionCard OnNoAvailableDevices for CastIcon flow");
                attachPresenter();
                return true;
            }

            onDeviceSelected(Device2.getInstance());
        } else {
            Logger.w(logTag, "Showing DeviceSelection card");
            attachPresenter();
        }

        return true;
    }

    @Override
    protected boolean onNextStateChanged(WorkflowStateManager nextState) {

        // The child type tells which step just completed: auth, then pairing, then selected. The
        // chain then advances accordingly.
        if (!super.onNextStateChanged(nextState)) {
            return false;
        }

        // If next state is UserAuth, it means a device was selected
        if (stateManager instanceof UserAuthStateManager) {
            onDeviceChosen();
            return true;
        } else if (stateManager instanceof PairingState) {
            navigateTo(DeviceSelectedState.class);
            return true;
        } else if (stateManager instanceof DeviceSelectedState) {
            showCard = false;
            onFinish();
            return true;
        }
        return true;
    }

    @Override
    protected void onStopped() {

        //Disconnect
        CurrentDeviceModelProvider.getInstance().disconnect();

        // With a card on screen, the card's own teardown is left to end the state. Without one,
        // nothing else would finish it.
        if (card == null) {
            onFinish();
        }
    }

    @Override
    public void onDeviceSelected(Device2 device) {
        // Set the pending device; it is selected once the user auth state is done
        CurrentDeviceModelProvider.getInstance().setPendingDevice(device);

        // Navigate to next state for auth
        navigateTo(UserAuthStateManager.class);
    }

    /**
     * A running child is stopped and cleared before failing, so it cannot report back into a
     * failed state.
     */
    @Override
    protected void onCancelled() {
        if (stateManager != null) {
            stateManager.stop();
            stateManager = null;
        }
        onFailure();
    }
}

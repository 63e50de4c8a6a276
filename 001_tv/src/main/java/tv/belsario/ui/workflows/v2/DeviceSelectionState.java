/*
 * Chooses the device for the workflow and routes it through user auth and pairing before
 * finishing. onDeviceSelected stores a pending device and launches UserAuthStateManager; when that
 * child returns, onDeviceChosen confirms the selection. The device equal to Device2.getInstance()
 * finishes at once, while any other device goes on to PairingState and then DeviceSelectedState
 * via canResume. start chooses between resuming a pending choice, finishing when the current
 * device is not PHONE_CONNECTED, auto-selecting a configured device, and showing the card.
 * Stopping disconnects the device, and dismissing the card stops any child and fails.
 */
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

public class DeviceSelectionState extends tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionState {

    public DeviceSelectionState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * Reads the pending device stored by onDeviceSelected and does nothing when there is none. The
     * pending device becomes the selected device before the branch below.
     */
    private void onDeviceChosen() {

        Device2 pendingDevice = CurrentDeviceModelProvider.getInstance().getPendingDevice();

        if (pendingDevice == null) {
            return;
        }

        CurrentDeviceModelProvider.getInstance().selectDevice(pendingDevice);

        // The device equal to Device2.getInstance() skips pairing and finishes without the card;
        // every other device is logged as selected and moves on to pairing.
        if (pendingDevice.equals(Device2.getInstance())) {
            cardOwned = false;
            onFinish();
        } else {
            MetricsLogger.logDeviceSelected();
            launchChild(PairingState.class);
        }
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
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

        // Read up front so both the current-device branch and the fallback chain below can use it.
        Device2 autoPlayDevice = LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection().getAutoSelectedDevice();

        // A pending device is handled right away. The card is shown first unless the device is the
        // Device2.getInstance() one, which onDeviceChosen finishes without a card.
        if (pendingDevice != null) {
            if (!Device2.getInstance().equals(pendingDevice)) {
                showCard();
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
            // A selected device in any state other than PHONE_CONNECTED ends this state
            // immediately. With PHONE_CONNECTED and an auto-select device configured, control
            // falls through to the auto-select step below.
            if (CurrentDeviceModel.ConnectionState.PHONE_CONNECTED !=
                    selectedDeviceConnectionState) {
                onFinish();
                return true;
            }

            // Otherwise, if auto play device was not specified, show the card
            // and let the user choose the device
            else if (autoPlayDevice == null) {
                Logger.i(logTag, "Showing DeviceSelection card when no autoSelectedDevice and selectedDeviceState is PHONE_CONNECTED");
                showCard();
                return true;
            }
        }

        // Fallback order: use the configured auto-select device. With zero allowed devices, show
        // the card when onboarding is on and the flow entered from the cast icon, otherwise pick
        // the Device2.getInstance() device. In every other case, show the card.
        if (autoPlayDevice != null) {
            onDeviceSelected(autoPlayDevice);
        } else if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            Logger.v(logTag, "Allowed device count is zero");

            boolean isOnboardingEnabled = UiConfigSource.getInstance().isShowOnboarding();
            WorkflowContext workflowContext = LayoutsConfigHolder.getStackConfig().getStateFor(this);

            // If there are no available devices, show the device selection card
            // when onboarding is enabled and the flow started from the cast icon
            if (isOnboardingEnabled
                    && workflowContext.getEntryPointType() == EntryPoints.EntryPointType.CAST_ICON) {
                Logger.i(logTag, "Show DeviceSelectionCard OnNoAvailableDevices for CastIcon flow");
                showCard();
                return true;
            }

            onDeviceSelected(Device2.getInstance());
        } else {
            Logger.w(logTag, "Showing DeviceSelection card");
            showCard();
        }

        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {

        // Dispatches on the child that just returned. Auth leads to confirming the pending device,
        // pairing launches DeviceSelectedState, and DeviceSelectedState finishes this state. Any
        // other child leaves this state resumed with no action.
        if (!super.canResume(nextState)) {
            return false;
        }

        // If next state is UserAuth, it means a device was selected
        if (child instanceof UserAuthStateManager) {
            onDeviceChosen();
            return true;
        } else if (child instanceof PairingState) {
            launchChild(DeviceSelectedState.class);
            return true;
        } else if (child instanceof DeviceSelectedState) {
            cardOwned = false;
            onFinish();
            return true;
        }
        return true;
    }

    @Override
    protected boolean doStop() {
        if (!super.doStop()) {
            return false;
        }

        //Disconnect
        CurrentDeviceModelProvider.getInstance().disconnect();

        // The state finishes here directly only when no card is showing.
        if (card == null) {
            onFinish();
        }
        return true;
    }

    @Override
    public void onDeviceSelected(Device2 device) {
        // Set the pending device; it is selected once the user auth state is done
        CurrentDeviceModelProvider.getInstance().setPendingDevice(device);

        // Navigate to next state for auth
        launchChild(UserAuthStateManager.class);
    }

    @Override
    protected void failOnCardDismiss() {
        // Stops and drops any running child before failing, so auth or pairing does not carry on
        // after the card is dismissed.
        if (child != null) {
            child.stop();
            child = null;
        }
        onFailure();
    }
}

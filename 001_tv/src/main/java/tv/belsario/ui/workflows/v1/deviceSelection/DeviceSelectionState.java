/*
 * Subclasses the common device-selection state to run a chain of child states after a device is
 * picked: PowerOnState, then UserAuthStateManager, then PairingState, DeviceSelectedState and
 * LaunchConnectState. Pairing is skipped when the pending device equals Device2.getInstance().
 * canResume chooses each next child from the type of the child that just finished. The pending
 * device held by CurrentDeviceModelProvider carries the choice from step to step. Once connected,
 * the state finishes at once if a video is requested or playing, or else after a 2000 ms UI-thread
 * countdown. doStop cancels that countdown and stops any running child.
 */
package tv.belsario.ui.workflows.v1.deviceSelection;

import layouts.LayoutsConfigHolder;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionContract;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectedState;
import tv.belsario.ui.workflows.common.deviceSelection.LaunchConnectState;
import tv.belsario.ui.workflows.common.deviceSelection.PairingState;
import tv.belsario.ui.workflows.common.deviceSelection.PowerOnState;
import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class DeviceSelectionState extends tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionState {

    /**
     * Countdown callback currently posted to the UI thread, or null when none is pending, so
     * cancelCountDown knows whether there is anything to remove.
     */
    private Runnable selectionTimer;

    public DeviceSelectionState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // The card is built only after the base class allows it, and is later cast to
        // DeviceSelectionContract.View2 for list refreshes and scrolling.
        card = LayoutsConfigHolder.getStack().createCard(this);

        return true;
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if (!super.start(nextState)) {
            return false;
        }

        // A device made pending before start skips the user's choice and is handled at once by
        // handlePreSelectedDevice. The card is shown first only when that device is not the
        // Device2.getInstance() one.
        Device2 pendingDevice = CurrentDeviceModelProvider.getInstance().getPendingDevice();
        if (pendingDevice != null) {
            if (!pendingDevice.equals(Device2.getInstance())) {
                showCard();
            }
            handlePreSelectedDevice();
            return true;
        }

        Logger.d(logTag, "Showing DeviceSelection card");
        showCard();

        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        if (!super.canResume(nextState)) {
            return false;
        }

        // Pick the next child state based on the child that just finished
        if (child instanceof PowerOnState) {
            // Update the device list in the UI
            if (null != card) {
                ((DeviceSelectionContract.View2) card).onDeviceListChanged();
            }

            // User authentication follows power-on, and when it finishes the branch below returns
            // to handlePreSelectedDevice, which leads to pairing or the session check.
            launchChild(UserAuthStateManager.class);
        } else if (child instanceof UserAuthStateManager) {
            handlePreSelectedDevice();
        } else if (child instanceof PairingState) {
            launchChild(DeviceSelectedState.class);
        } else if (child instanceof DeviceSelectedState) {
            launchChild(LaunchConnectState.class);
        } else if (child instanceof LaunchConnectState) {
            // LaunchConnectState ends the chain, and the session check decides between finishing
            // now and starting the countdown.
            checkSessionAndProceed();
        }

        return true;
    }

    protected void releaseDeviceSession() {
        CurrentDeviceModelProvider.getInstance().disconnect();
    }

    @Override
    protected boolean doStop() {

        // Make sure to cancel any active timer
        cancelCountDown();

        if (null != child) {
            // If it's at PowerOn state, disconnect from the pending
            // device immediately
            if (child instanceof PowerOnState) {
                // With PowerOnState still running, the model is moved to DISCONNECTED before the
                // child is stopped.
                CurrentDeviceModelProvider.getInstance().transitionTo(CurrentDeviceModel.ConnectionState.DISCONNECTED, null);
            }

            child.stop();
            // Clearing the child before super.doStop keeps a later doStop from stopping it
            // twice.
            child = null;
        }

        return super.doStop();
    }

    @Override
    public void onDeviceSelected(Device2 selectedDevice) {
        if (ignoreDeviceSelection(selectedDevice)) {
            return;
        }

        Logger.d(logTag, "User selected a device: " + selectedDevice.friendlyName);

        // Stop the count down timer if it was running
        cancelCountDown();

        // Set selected device in the model
        CurrentDeviceModelProvider.getInstance().setPendingDevice(selectedDevice);

        // Now attempt to initiate a connection
        launchChild(PowerOnState.class);
    }

    @Override
    protected void onSelectedDeviceStateChanged() {

        // Stop the count down timer once the device is disconnected
        if (CurrentDeviceModelProvider.getInstance().getState() == CurrentDeviceModel.ConnectionState.DISCONNECTED) {
            cancelCountDown();
        }

        // Update the device list in the UI
        if (null != card) {
            ((DeviceSelectionContract.View2) card).onDeviceListChanged();
        }
    }

    @Override
    public void onRetry() {
        // A retry finishes this state instead of relaunching any child.
        onFinish();
    }

    private void checkSessionAndProceed() {

        // Only when both the requested and the current video are null does the countdown delay the
        // finish. Either one being set finishes immediately.
        if (CurrentVideoModel.getInstance().getRequestedVideo() != null
            || null != CurrentVideoModel.getInstance().getCurrentVideo()) {
            cardOwned = false;
            onFinish();
        } else {
            startCountDown();
        }
    }

    private void startCountDown() {

        Logger.d(logTag, "Starting selection count down timer");

        // Cancel any existing timer
        cancelCountDown();

        selectionTimer = new Runnable() {

            @Override
            public void run() {
                onCountDownFinished();
            }
        };

        // The state finishes 2000 ms later unless cancelCountDown runs first, through a new
        // selection, a disconnect or doStop.
        AsyncManager.runOnUIDelayed(selectionTimer, 2000L);
    }

    private void cancelCountDown() {

        Logger.d(logTag, "Aborting selection count down timer");

        if (null != selectionTimer) {
            AsyncManager.cancelUIRunnable(selectionTimer);
            selectionTimer = null;
        }
    }

    private void onCountDownFinished() {
        Logger.d(logTag, "Finished selection count down timer");
        onFinish();
    }

    private void handlePreSelectedDevice() {
        Device2 pendingDevice = CurrentDeviceModelProvider.getInstance().getPendingDevice();

        Logger.d(logTag, "handlePreSelectedDevice: " + (pendingDevice != null ? pendingDevice.friendlyName : "NULL"));

        // The pending device chosen before start is passed to selectDevice here, and the metric
        // and the scroll reset follow.
        CurrentDeviceModelProvider.getInstance().selectDevice(pendingDevice);

        // Log device selection
        MetricsLogger.logDeviceSelected();

        // Scroll the device list back to the top
        if (null != card) {
            ((DeviceSelectionContract.View2) card).scrollToPosition(0);
        }

        // The Device2.getInstance() device goes straight to the session check. Any other device
        // goes through PairingState, and canResume then runs DeviceSelectedState and
        // LaunchConnectState.
        if (pendingDevice.equals(Device2.getInstance())) {
            checkSessionAndProceed();
        } else {
            launchChild(PairingState.class);
        }
    }

}

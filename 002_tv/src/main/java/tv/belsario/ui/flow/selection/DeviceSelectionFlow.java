package tv.belsario.ui.flow.selection;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.device.state.connection.DeviceModel;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.auth.AuthCheckFlow;
import tv.belsario.ui.install.AppInstallStep;
import tv.belsario.ui.install.DeviceSelectionStep;
import tv.belsario.ui.install.LaunchAndConnectStep;
import tv.belsario.ui.install.PairingFlow;
import tv.belsario.ui.install.PowerOnStep;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.presentations.devicepicker.DeviceSelectionContract;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Card that shows a selectable list of devices.
 * <p>
 * If a device is already pending, it is handled right away. Otherwise the DeviceSelection card
 * is shown and the user picks a device.
 * <p>
 * After a device is picked, it runs the following sequence:
 * 1. power on the device
 * 2. check the authentication
 * 3. for a non-local device: pair, wait for the app install, launch the app and connect
 * <p>
 * If no video is requested or playing at the end, this card waits a short count down and then finishes.
 */
public class DeviceSelectionFlow extends DeviceSelectionStep {

    // Members
    private Runnable countdownTask;

    /**
     * Built from the card request and passed to the step base class; this flow adds no state of
     * its own here.
     */
    public DeviceSelectionFlow(CardRequest request) {
        super(request);
    }

    /**
     * Attaches this flow to the layout store and keeps the returned card, which later steps cast
     * to the device selection view. Returns false, without attaching, when the base class refuses.
     */
    @Override
    protected boolean attachPresenter() {
        if (!super.attachPresenter())
            return false;

        card = LayoutManager.getStore().attach(this);
        return true;
    }

    @Override
    public boolean startNode(CardRequest request) {
        if (!super.startNode(request))
            return false;

        // A pending device skips the picker: the card is attached only for a non-local device, and
        // selection proceeds at once.
        DeviceInstance pendingDevice = CurrentDeviceModelFactory.getInstance().getPendingDevice();
        if (null != pendingDevice) {
            // The card is only shown for a pending device that is not the local device
            if (!pendingDevice.equals(DeviceInstance.getLocalDevice())) {
                attachPresenter();
            }

            // Safe to call here because the pending device was just checked to be non-null.
            handlePreSelected();
            return true;
        }

        Logger.d(className, "Showing DeviceSelection card");

        attachPresenter();
        return true;
    }

    @Override
    protected boolean handleChildFinished(CardRequest reason) {
        if (!super.handleChildFinished(reason))
            return false;

        // Children run in a fixed order: PowerOnStep, AuthCheckFlow, then handlePreSelected. A
        // non-local device continues with PairingFlow, AppInstallStep and LaunchAndConnectStep.
        // Any other child falls through and is still reported as handled.
        if (child instanceof PowerOnStep) {
            // Hide device picker so that the next card can be shown
            if (null != card) {
                ((DeviceSelectionContract.View) card).hideDevicePicker();
            }
            startChild(AuthCheckFlow.class);
            return true;
        } else if (child instanceof AuthCheckFlow) {
            handlePreSelected();
            return true;
        } else if (child instanceof PairingFlow) {
            startChild(AppInstallStep.class);
            return true;
        } else if (child instanceof AppInstallStep) {
            startChild(LaunchAndConnectStep.class);
            return true;
        } else if (child instanceof LaunchAndConnectStep) {
            onConnectivityChanged();
            return true;
        }

        return true;
    }

    @Override
    protected void resetSelection() {
        CurrentDeviceModelFactory.getInstance().disconnect();
    }

    @Override
    protected void release() {
        // Cancel first so a pending countdown cannot call finish after release.
        cancelCountdown();
        if (null != child) {
            // A power-on interrupted by release leaves the device half connected, so its state is
            // forced back to DISCONNECTED.
            if (child instanceof PowerOnStep) {
                CurrentDeviceModelFactory.getInstance().updateState(DeviceModel.ConnectionState.DISCONNECTED, null);
            }
            child.stop();
            child = null;
        }
        super.release();
    }

    /**
     * No requested or current video means there is nothing to cast, so the card lingers for the
     * countdown. Otherwise it finishes at once.
     */
    private void onConnectivityChanged() {
        if (null == CurrentVideoModel.getInstance().getRequestedVideo() &&
                null == CurrentVideoModel.getInstance().getCurrentVideo()) {
            refreshDeviceList();
        } else {
            ownsCard = false;
            finish();
        }
    }

    private void refreshDeviceList() {
        Logger.d(className, "Starting selection count down timer");
        // Only one countdown may be pending. Replacing the field without cancelling would leave
        // the earlier runnable scheduled with no way to cancel it.
        cancelCountdown();
        countdownTask = new Runnable() {
            @Override
            public void run() {
                onCountdownFinished();
            }
        };
        // Count down of two seconds before finishing
        AsyncManager.runOnUIDelayed(countdownTask, 2000L);
    }

    /**
     * Safe to call when no countdown is pending; it then only logs.
     */
    private void cancelCountdown() {
        Logger.d(className, "Aborting selection count down timer");
        if (null != countdownTask) {
            AsyncManager.cancelUIRunnable(countdownTask);
            countdownTask = null;
        }
    }

    private void onCountdownFinished() {
        Logger.d(className, "Finished selection count down timer");
        finish();
    }

    @Override
    public void selectDevice(DeviceInstance device) {
        if(shouldIgnoreSelection(device)) {
            return;
        }

        Logger.d(className, "User selected a device: " + device.friendlyName);

        // Stops an earlier countdown from finishing the card while the new device is being set up.
        cancelCountdown();
        // Must be set before PowerOnStep starts, because handlePreSelected later reads the pending
        // device.
        CurrentDeviceModelFactory.getInstance().setPendingDevice(device);

        // Start PowerOn card from DeviceSelection
        startChild(PowerOnStep.class);
    }

    @Override
    public void showPicker() {
        // Finish this card
        finish();
    }

    /**
     * Expects a pending device to be set. The local device connects directly, and any other device
     * goes through pairing first.
     */
    private void handlePreSelected() {
        DeviceInstance device = CurrentDeviceModelFactory.getInstance().getPendingDevice();
        Logger.d(className, "handlePreSelectedDevice: " + (device != null ? device.friendlyName : "NULL"));

        CurrentDeviceModelFactory.getInstance().selectDevice(device);
        MetricsReporter.logDeviceSelected();

        if (null != card) {
            ((DeviceSelectionContract.View) card).setCountdown(0);
        }

        if (device.equals(DeviceInstance.getLocalDevice())) {
            onConnectivityChanged();
        } else {
            startChild(PairingFlow.class);
        }
    }

    @Override
    protected void onDeviceStateChanged() {
        // A disconnect stops the countdown so the card does not finish on its own. The picker is
        // hidden on every state change.
        if (CurrentDeviceModelFactory.getInstance().getState() == DeviceModel.ConnectionState.DISCONNECTED) {
            cancelCountdown();
        }

        if (null != card) {
            ((DeviceSelectionContract.View) card).hideDevicePicker();
        }
    }
}

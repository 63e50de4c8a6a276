/*
 * Shows the device card while the current device is launched and connected, and finishes once the
 * screen connection is ready. In start, a device that is not screen-connected gets the card and a
 * connect call. When it is already screen-connected, the state finishes at once if a video is
 * requested or playing, and shows the card otherwise. Connection changes arrive through the
 * selected-device-state broadcast. SCREEN_CONNECTED leads to finishing, either directly when a
 * video session exists or after a delayed countdown when none does, and DISCONNECTED fails the
 * state. Dismissing the card cancels the countdown and fails, while the disconnect button
 * disconnects and finishes.
 */
package tv.belsario.ui.workflows.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import layouts.LayoutsConfigHolder;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class DeviceCardState extends BaseWorkflowState implements DeviceCardContract.DeviceCardListener {

    /**
     * Pending countdown task, kept so cancelCountDown can remove it from the UI queue; null when
     * none is scheduled.
     */
    private Runnable countDownRunnable;

    public DeviceCardState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * Refreshes the card on every change, then acts only on SCREEN_CONNECTED and DISCONNECTED; any
     * other connection state just refreshes the card.
     */
    private void onConnectionStateChanged() {

        CurrentDeviceModel selectedDeviceModel = CurrentDeviceModelProvider.getInstance();

        if (card != null) {
            ((DeviceCardContract.DeviceCardView)card).refreshState();
        }

        if (CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED == selectedDeviceModel.getState()) {
            Logger.v(logTag, "App launch success on " + selectedDeviceModel.getCurrentDevice().friendlyName);
            checkVideoSessionAndFinish();
        } else if (CurrentDeviceModel.ConnectionState.DISCONNECTED == selectedDeviceModel.getState()) {
            Logger.v(logTag, "App connection disconnected");
            onFailure();
        }
    }

    /**
     * With neither a requested nor a current video there is nothing to hand on to, so the card
     * stays up for the countdown. Otherwise cardOwned is cleared and the state finishes at once.
     */
    private void checkVideoSessionAndFinish() {
        if (CurrentVideoModel.getInstance().getRequestedVideo() == null
                && CurrentVideoModel.getInstance().getCurrentVideo() == null) {
            startCountDown();
        }
        else {
            cardOwned = false;
            onFinish();
        }
    }

    /**
     * Holds the state only through a WeakReference, so a queued delayed task does not keep it
     * reachable. If the state was collected, run only clears the reference.
     */
    private static class CountDownTask implements Runnable
    {
        private final WeakReference<DeviceCardState> stateRef;
        private CountDownTask(@NonNull DeviceCardState deviceCardManager)
        {
            this.stateRef = new WeakReference<>(deviceCardManager);
        }

        @Override
        public void run()
        {
            DeviceCardState deviceCardManager = stateRef.get();
            if (deviceCardManager != null)
            {
                deviceCardManager.onCountDownFinished();
            }
            stateRef.clear();
        }
    }

    private void startCountDown() {
        Logger.v(logTag, "Starting selection count down timer");
        // Cancels any earlier task first, so repeated SCREEN_CONNECTED broadcasts restart the
        // countdown instead of queuing several onFinish calls.
        cancelCountDown();
        countDownRunnable = new CountDownTask(this);
        // The task is posted with a delay value of 2000 and calls onCountDownFinished when it
        // runs.
        AsyncManager.runOnUIDelayed(countDownRunnable, 2000L);
    }

    private void cancelCountDown() {
        Logger.v(logTag, "Aborting selection count down timer");
        if (countDownRunnable != null) {
            AsyncManager.cancelUIRunnable(countDownRunnable);
            countDownRunnable = null;
        }
    }

    private void onCountDownFinished() {
        Logger.v(logTag, "Finished selection count down timer");
        onFinish();
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // The card is created from the layout stack only after the base showCard accepts.
        card = LayoutsConfigHolder.getStack().createCard(this);

        return true;
    }

    @Override
    public boolean start(WorkflowStateManager nextWorkflowState) {

        if (!super.start(nextWorkflowState)) {
            return false;
        }

        // Device to launch and connect to
        Device2 deviceToConnect = CurrentDeviceModelProvider.getInstance().getCurrentDevice();

        CurrentDeviceModel.ConnectionState deviceConnectionState = CurrentDeviceModelProvider.getInstance().getState();

        // Any state other than SCREEN_CONNECTED shows the card and calls connect. The outcome
        // comes back through the state broadcast handled in onConnectionStateChanged.
        if (CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED != deviceConnectionState) {
            Logger.v(logTag, "Launching DeviceCard (Starting LaunchAndConnect...) ");
            showCard();
            CurrentDeviceModelProvider.getInstance().connect(deviceToConnect);
        } else {
            // Already connected: finish if a video is requested or playing,
            // otherwise show the card
            if ((CurrentVideoModel.getInstance().getRequestedVideo() != null)
                    || (CurrentVideoModel.getInstance().getCurrentVideo() != null)) {
                onFinish();
            } else {
                Logger.v(logTag, "Launching DeviceCard (Connected but no video)");
                showCard();
            }
        }

        return true;
    }

    @Override
    protected void failOnCardDismiss() {
        cancelCountDown();
        onFailure();
    }

    @Override
    protected void addListeners() {

        super.addListeners();

        BroadcastReceiver mInternalBroadcastReceiver;
        final IntentFilter mInternalIntentFilter;

        // App level receivers
        mInternalIntentFilter = new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED");
        mInternalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectionStateChanged();
            }
        };
        registerReceiver(mInternalBroadcastReceiver, mInternalIntentFilter);
    }

    @Override
    public void onDisconnectClicked() {
        Device2 deviceToConnect = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        CurrentDeviceModel.ConnectionState deviceConnectionState = CurrentDeviceModelProvider.getInstance().getState();

        // A cancellation metric is logged only when a device exists and its screen was not yet
        // connected, which means a launch was aborted mid-way; both numeric values passed are
        // zero.
        if ((deviceToConnect != null)
                && (deviceConnectionState != CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED)) {
            MetricsLogger.logCancelledStageWithDevice(MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED, MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                    0L, 0L, "USER_INVOKED_CANCEL", deviceToConnect, null);
        }

        // Disconnects whatever the state was, then finishes rather than fails.
        CurrentDeviceModelProvider.getInstance().disconnect();
        onFinish();
    }
}

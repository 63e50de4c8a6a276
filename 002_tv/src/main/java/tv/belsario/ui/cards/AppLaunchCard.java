/*
 * Drives the step between picking a device and having the app running on its screen. showFor
 * decides whether to start launchAndConnect, to show the card for a connected screen that has
 * nothing to play, or to finish at once. While the card is shown, a local broadcast about the
 * selected device's state is routed into onDeviceStateChanged, which proceeds, cancels or ignores
 * the new state. When the screen connects without a video context, a 2000 ms timer on the UI
 * thread finishes the card. onReset and each new countdown cancel any pending timer first, and the
 * cancel button deselects the device and finishes.
 */
package tv.belsario.ui.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdk.state.device.CurrentDeviceModelFactory;
import tv.belsario.sdk.state.device.DeviceModel;
import tv.belsario.sdk.state.video.CurrentVideoModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.presentations.views.cards.device.launch.AppLaunchListener;
import tv.belsario.ui.presentations.views.cards.device.launch.PlayerLayout;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Controller of the connecting device to app launch
 * transition.
 */
public class AppLaunchCard extends BaseState
        implements AppLaunchListener {

    /**
     * Pending finish task posted by startSelectionCountDown, or null when none is queued, so
     * cancelSelectionCountDown knows whether there is anything to remove.
     */
    private Runnable selectionTimer;

    public AppLaunchCard(CardRequest request) {
        super(request);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard())
            return false;

        // The presenter is built only after the base class agrees to show; onDeviceStateChanged
        // later casts it to PlayerLayout to stop its animation.
        presenter = LayoutManager.getStore().createPresenter(this);
        return true;
    }

    @Override
    public boolean showFor(CardRequest request) {
        if (!super.showFor(request))
            return false;

        // Reads the selected device rather than the connected one, and that device is the target
        // handed to launchAndConnect when the screen is not yet connected.
        final DeviceInstance connectedDevice = CurrentDeviceModelFactory.getModel().getSelectedDevice();
        final DeviceModel.ConnectionState deviceState = CurrentDeviceModelFactory.getModel().getConnectionState();

        // Any state other than SCREEN_CONNECTED, including DISCONNECTED, shows the card and starts
        // a launch whose outcome arrives later through the state-change broadcast.
        if (DeviceModel.ConnectionState.SCREEN_CONNECTED != deviceState) {
            Logger.v(TAG, "Launching DeviceCard (Starting LaunchAndConnect...) ");
            showCard();

            CurrentDeviceModelFactory.getModel().launchAndConnect(connectedDevice);
        } else {
            // already connected, check if video has to be played
            if (null == CurrentVideoModel.getInstance().getVideoInfo() && null == CurrentVideoModel.getInstance().getVideoRequest()) {
                Logger.v(TAG, "Launching DeviceCard (Connected but no video)");
                showCard();
            } else {
                // With the screen already connected and a video or video request present, there is
                // nothing to wait for, so the card finishes without being shown.
                finish();
            }
        }

        return true;
    }

    @Override
    protected void onReset() {
        // The timer is cancelled before the card is cancelled, so a queued countdown cannot call
        // finish on a card that has already been reset.
        cancelSelectionCountDown();
        onCancelCard();
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Registered in onShow, so device state changes are handled only once the card is shown;
        // the receiver ignores the intent's contents and rereads the device model instead.
        registerLocalReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onDeviceStateChanged();
                    }
                },
                new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    private void onDeviceStateChanged() {
        final DeviceModel deviceModel = CurrentDeviceModelFactory.getModel();

        // stop the animation
        if (null != presenter) {
            ((PlayerLayout) presenter).stopAnimation();
        }
        // Only SCREEN_CONNECTED and DISCONNECTED act here; any other state just stops the
        // animation and leaves the card up.
        if (DeviceModel.ConnectionState.SCREEN_CONNECTED == deviceModel.getConnectionState()) {
            Logger.v(TAG, "App launch success on " + deviceModel.getSelectedDevice().friendlyName);
            checkVideoAndProceed();
        } else if (DeviceModel.ConnectionState.DISCONNECTED == deviceModel.getConnectionState()) {
            Logger.v(TAG, "App connection disconnected");
            onCancelCard();
        }
    }

    private void checkVideoAndProceed() {
        // Without a video context, give the app time to start before finishing
        if (null == CurrentVideoModel.getInstance().getVideoInfo() && null == CurrentVideoModel.getInstance().getVideoRequest()) {
            // Example: the launch succeeds with no video info and no video request, so the card
            // stays visible for 2000 ms before finishing; with a video it finishes immediately.
            startSelectionCountDown();
        } else {
            finishPending = false;
            finish();
        }
    }

    private void startSelectionCountDown() {
        Logger.v(TAG, "Starting selection count down timer");
        // Cancelling first keeps at most one countdown queued if the screen reports connected more
        // than once.
        cancelSelectionCountDown();

        selectionTimer = new SelectionTimerTask(this);
        AsyncManager.runOnUIDelayed(selectionTimer, 2000);
    }

    private void cancelSelectionCountDown() {
        Logger.v(TAG, "Aborting selection count down timer");
        if (null != selectionTimer) {
            AsyncManager.cancelUIRunnable(selectionTimer);
            selectionTimer = null;
        }
    }

    private void onSelectionCountDownFinished() {
        Logger.v(TAG, "Finished selection count down timer");
        finish();
    }

    @Override
    public void onCancelClicked() {
        final DeviceInstance connectedDevice = CurrentDeviceModelFactory.getModel().getSelectedDevice();
        final DeviceModel.ConnectionState deviceState = CurrentDeviceModelFactory.getModel().getConnectionState();
        // A cancellation metric is logged only while a device is chosen and its screen is not yet
        // connected, which is an app launch still in progress; deselecting and finishing happen in
        // every case.
        if (null != connectedDevice && deviceState != DeviceModel.ConnectionState.SCREEN_CONNECTED) {
            MetricsReporter.logStageCancellationDetails(MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED, MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0, 0, "USER_INVOKED_CANCEL", connectedDevice, null);
        }
        CurrentDeviceModelFactory.getModel().deselectDevice();
        finish();
    }

    private static class SelectionTimerTask implements Runnable {

        /**
         * A weak reference keeps the queued runnable from holding the card reachable; if the card
         * is gone when the delay ends, run does nothing but clear the reference.
         */
        private final WeakReference<AppLaunchCard> owner;

        private SelectionTimerTask(@NonNull AppLaunchCard card) {
            owner = new WeakReference<>(card);
        }

        @Override
        public void run() {
            final AppLaunchCard card = owner.get();
            if (null != card) {
                card.onSelectionCountDownFinished();
            }
            owner.clear();
        }
    }
}

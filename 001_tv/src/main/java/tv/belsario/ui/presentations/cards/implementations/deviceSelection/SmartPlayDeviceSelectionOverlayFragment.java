/*
 * Shows a device-selection overlay whose list holds the allowed devices from DeviceCache plus an
 * option for the phone. The title and subtitle are either the default strings or the
 * smart-notification strings, chosen from the controller's smart-play options. Views are bound in
 * onViewCreated, which then fills the list through onScanStateChanged; later scan updates refill
 * it the same way. A click either shows a launch-disabled dialog or sets deviceSelected and hands
 * the device to the controller. onDestroy reads that flag: when no device was handed on and the
 * current workflow request has a callback, the requested video goes to the smart-play fallback.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayCard;
import tv.belsario.ui.presentations.views.BaseSheetLayout;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.utils.Logger;
import app.workflow.context.WorkflowContext;

/**
 * Overlay card that lists the allowed devices with the phone as an option. If the card is
 * destroyed before any device is passed on while a workflow request with a callback is pending,
 * playback falls back to the phone.
 */
public class SmartPlayDeviceSelectionOverlayFragment extends OverlayCard<DeviceSelectionContract.Controller> implements DeviceSelectionContract.View2 {

    /**
     * The concrete class's simple name, so log lines name the actual card class.
     */
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Bound in onViewCreated; when it is a DeviceListBottomSheetView, devices are passed through
     * it instead of straight to deviceListView.
     */
    private BaseSheetLayout overlayView;
    private DeviceListView deviceListView;

    private void applyDefaultTitle() {
        deviceListView.setTitleText((UiConfigSource.getInstance().getSelectDeviceTitle()));
        deviceListView.setSubTitleText(UiConfigSource.getInstance().getSelectDeviceMessage());
    }

    private void applySmartNotificationTitle() {
        deviceListView.setTitleText((UiConfigSource.getInstance().getSelectDeviceSubtitle()));
        deviceListView.setSubTitleText(UiConfigSource.getInstance().getSelectDeviceDetail());
    }

    /**
     * Passes the requested video, its start position and its auto-play flag to BelsarioContext's
     * smart-play fallback, along with a status built from the current connection state. With no
     * requested video, or one with no app video, it only logs and returns, so nothing is played or
     * recorded in metrics.
     */
    private void playVideoOnPhone() {
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        if (requestedVideo == null || requestedVideo.getAppVideo() == null) {
            Logger.d(logTag, "RequestedVideo is null, nothing to play on phone.");
            return;
        }

        long position = CurrentVideoModel.getInstance().getRequestedVideoPosition();
        boolean isPlay = CurrentVideoModel.getInstance().isRequestedVideoAutoPlay();

        MetricsLogger.logNewMobileViewFromVideo(requestedVideo);

        CurrentDeviceModel.ConnectionState currentState = CurrentDeviceModelProvider.getInstance().getState();

        // Status by connection state: PHONE_CONNECTED gives code 4, SCREEN_CONNECTED gives code 5,
        // and any other state keeps the status from the no-argument constructor.
        BelsarioStatus error = new BelsarioStatus();
        if (currentState == CurrentDeviceModel.ConnectionState.PHONE_CONNECTED) {
            error = new BelsarioStatus(4);
        } else if (currentState == CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED) {
            error = new BelsarioStatus(5);
        }

        // The fallback runs on whichever activity the layout stack currently presents.
        Activity activity = LayoutsConfigHolder.getStack().getPresentedActivity();
        // The argument before the status is the negation of the auto-play flag, so a request with
        // auto-play on passes false.
        BelsarioContext.getInstance().handleSmartPlayFallback(
                activity, requestedVideo.getAppVideo(), position, !isPlay, error);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded once per creation of the card, before any view exists.
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play_overlay, container, false);
    }

    // This event is triggered when Fragment basic initialization occurs for its View
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlayView = view.findViewById(R.id.vzb_overlay_layout);
        deviceListView = view.findViewById(R.id.device_list_view);

        DeviceSelectionContract.Controller controller = getController();

        // A missing controller is treated like a request not from a smart notification and gets
        // the default title and subtitle.
        if (controller != null && controller.getSmartPlayOptions().isFromSmartNotification) {
            applySmartNotificationTitle();
        } else {
            applyDefaultTitle();
        }

        // Only the bottom-sheet variant has this help button; its height is set to zero so the
        // button takes no space.
        if (overlayView instanceof DeviceListBottomSheetView) {
            ((DeviceListBottomSheetView) overlayView).setHelpButtonHeight(0);
        }

        // The row limit comes from a string resource parsed as a float and stays at -1 when no
        // context is attached. Float.parseFloat throws if the resource text is not a number.
        float numberOfRows = -1.0F;
        if (getContext() != null)
            numberOfRows = Float.parseFloat(getContext().getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count));
        deviceListView.setMaxNumberOfVisibleRow(numberOfRows);
        deviceListView.setShowPhoneAsOption(true);
        deviceListView.setOnDeviceClickListener(onDeviceClickListener);

        // Fills the list right away instead of waiting for the first scan-state callback.
        onScanStateChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Fall back to playing on the phone when the card closes without a device choice
        WorkflowContext workflowContext = LayoutsConfigHolder.getStackConfig().getCurrentState();
        // deviceSelected turns true only once a clicked device is passed on, so a click that only
        // shows the launch-disabled dialog keeps this fallback.
        if (!deviceSelected && workflowContext != null && workflowContext.getRequest() != null && workflowContext.getRequest().getCallback() != null) {
            // playVideoOnPhone still returns early without a requested video, so the fallback
            // needs both a pending callback and a requested video.
            playVideoOnPhone();
        }
    }

    /**
     * Installed on deviceListView in onViewCreated.
     */
    private DeviceListView.OnDeviceClickListener onDeviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(Device2 device) {
            DeviceSelectionContract.Controller controller = getController();

            // Each device other than Device2.getInstance() is checked for a launch-disabled
            // message in its device type's screen config. A non-empty message shows a dialog and
            // ends the click without selecting anything.
            if (!Device2.getInstance().equals(device)) {
                String launchDisabledErrorMessage = "";
                try {
                    launchDisabledErrorMessage = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().configKey).mLaunchDisabledErrorMessage;
                    if (!launchDisabledErrorMessage.isEmpty()) {
                        showLaunchDisabledDialog(device, launchDisabledErrorMessage);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set before the controller check, so even with no controller the card counts as
            // having chosen a device, and onDestroy skips the phone fallback.
            deviceSelected = true;
            if (controller != null)
                controller.onDeviceSelected(device);
        }

        // The OK button has no listener, so it only closes the dialog and the overlay stays open
        // for another choice.
        private void showLaunchDisabledDialog(Device2 device, String message) {
            new AlertDialog.Builder(getContext())
                    .setTitle(device.getDeviceType().displayName)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    /**
     * Starts false for each fragment instance and is only set to true, in onDeviceClick; onDestroy
     * reads it.
     */
    private boolean deviceSelected = false;

    /**
     * Wi-Fi changes need no handling here; the list is refilled only in onViewCreated and
     * onScanStateChanged.
     */
    @Override
    public void onWifiStatusChanged() {
    }

    /**
     * Can run before onViewCreated, so it does nothing until deviceListView is bound. The
     * bottom-sheet variant receives the allowed devices through its own setDevices; otherwise they
     * go straight to deviceListView.
     */
    @Override
    public void onScanStateChanged() {
        if (deviceListView != null) {
            if (overlayView instanceof DeviceListBottomSheetView) {
                ((DeviceListBottomSheetView)overlayView).setDevices(DeviceCache.getInstance().getAllowedDevices());
            } else {
                deviceListView.setDevices(DeviceCache.getInstance().getAllowedDevices());
            }
        }
    }

    /**
     * Device-list changes are ignored for the same reason as Wi-Fi changes.
     */
    @Override
    public void onDeviceListChanged() {
    }

    @Override
    public void scrollToPosition(int index) {
    }

    @Override
    public void onCardError(String errorMessage) {
        // No-op
    }
    @Override
    public String getCardName() {
        // Fixed identifier for this card.
        return "SMART_PLAY_DEVICE_SELECTION_OVERLAY_CARD";
    }
}

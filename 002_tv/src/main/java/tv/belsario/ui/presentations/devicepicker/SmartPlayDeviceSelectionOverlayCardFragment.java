/*
 * An overlay version of the smart-play device picker. It fills a device list, or the bottom sheet
 * when the overlay layout is one, from the device cache, offers the phone as an option, and passes
 * the chosen device to the controller. Titles follow the same smart-notification rule as the full
 * card, and a tap on a screen device with a configured launch-disabled message only opens a
 * dialog. If the card is destroyed before any device was passed on, and the renderer's current
 * card still has a request callback, it falls back to playing the current video on the phone at
 * its stored position. The hasSelectedDevice flag links the click handler to that fallback.
 */
package tv.belsario.ui.presentations.devicepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.model.connection.CurrentDeviceModelFactory;
import tv.belsario.device.model.connection.DeviceModel;
import tv.belsario.device.model.video.CurrentVideoModel;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow2.CardDetails;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.fragments.overlay.OverlayFragment;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.OverlayLayout;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

public class SmartPlayDeviceSelectionOverlayCardFragment extends OverlayFragment<DeviceSelectionContract.Listener> implements DeviceSelectionContract.View2  {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * When this is a DeviceListBottomSheetView, the device rows and the help-button height go to
     * it rather than to the plain list.
     */
    private OverlayLayout overlayLayout3;
    private DeviceListView deviceListView;
    /**
     * Set when a tapped device is passed on, not when the tap only shows the launch-disabled
     * dialog. Once it is set, onDestroy skips the phone fallback.
     */
    private boolean hasSelectedDevice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsReporter.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        overlayLayout3 = view.findViewById(R.id.vzb_overlay_layout);
        deviceListView = view.findViewById(R.id.device_list_view);

        DeviceSelectionContract.Listener listener = getController();
        if (null != listener) {
            SmartPlayOptions opt = listener.getSmartPlayOptions();
            if (opt.isFromSmartNotification) {
                setSmartNotificationTitles();
            } else {
                setDefaultTitles();
            }
        } else {
            setDefaultTitles();
        }

        if (overlayLayout3 instanceof DeviceListBottomSheetView) {
            ((DeviceListBottomSheetView) overlayLayout3).setHelpButtonHeight(0);
        }

        // -1 is kept when there is no context to read the resource; otherwise the string resource
        // is parsed as a float, and a non-numeric value would throw NumberFormatException here.
        float collapsedCount = -1;
        if (null != getContext()) {
            collapsedCount = Float.parseFloat(getContext().getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count));
        }

        deviceListView.setMaxNumberOfVisibleRow(collapsedCount);
        deviceListView.setShowPhoneAsOption(true);
        deviceListView.setOnDeviceClickListener(deviceListListener);
        // Called directly to load the first rows, because this class has no resume refresh and
        // fills the list only through this callback.
        onAllowedDeviceListChanged();

    }

    private void setDefaultTitles() {
        deviceListView.setTitleText(UiConfigManager.getInstance().getSelectDeviceTitle());
        deviceListView.setSubTitleText(UiConfigManager.getInstance().getSelectDeviceSubtitle());
    }

    private void setSmartNotificationTitles() {
        deviceListView.setTitleText(UiConfigManager.getInstance().getSelectDeviceHeading());
        deviceListView.setSubTitleText(UiConfigManager.getInstance().getSelectDeviceDetail());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check uses the renderer's current card, not this fragment in particular; the phone
        // fallback runs only when that card's request carries a callback.
        if (!hasSelectedDevice) {
            CardDetails cardDetails = LayoutManager.getRenderer().getCurrentCardDetails();
            if (null != cardDetails
                    && null != cardDetails.getRequest()
                    && null != cardDetails.getRequest().getCallback()) {
                launchOnPhone();
            }
        }
    }

    private void launchOnPhone() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // With no current video or content id there is nothing to hand over, so the fallback only
        // logs; a pending video is not considered.
        if (null == currentVideo || null == currentVideo.getContentId()) {
            Logger.d(TAG, "RequestedVideo is null, nothing to play on phone.");
            return;
        }

        // playAfter is false when the model reports the video as paused, so the phone fallback
        // receives the paused state along with the position in seconds.
        long positionInSec = CurrentVideoModel.getInstance().getPlaybackPosition();
        boolean playAfter = !CurrentVideoModel.getInstance().isPaused();

        MetricsReporter.logNewMobileView(currentVideo);
        DeviceModel.ConnectionState state = CurrentDeviceModelFactory.getInstance().getConnectionState();
        // The no-argument status is the default; PHONE_CONNECTED uses 4, SCREEN_CONNECTED uses 5,
        // and every other state keeps the default.
        BelsarioStatus status = new BelsarioStatus();
        if (state == DeviceModel.ConnectionState.PHONE_CONNECTED) {
            status = new BelsarioStatus(4);
        } else if (state == DeviceModel.ConnectionState.SCREEN_CONNECTED) {
            status = new BelsarioStatus(5);
        }

        Activity activity = LayoutManager.getStore().getActivity();

        BelsarioContext.getInstance().handleSmartPlayFallback(activity, currentVideo.getContentId(), positionInSec, playAfter, status);

    }


    // -----------------------------------------------------------------------
    // View2
    // -----------------------------------------------------------------------

    @Override
    public void onWifiStateChanged() {

    }

    /**
     * Also called once from onViewCreated; the null check covers calls made before the views are
     * bound.
     */
    @Override
    public void onAllowedDeviceListChanged() {
        if (null != deviceListView) {
            if (overlayLayout3 instanceof DeviceListBottomSheetView) {
                ((DeviceListBottomSheetView) overlayLayout3).setDevices(DeviceCache.getInstance().getSortedDevices());
            } else {
                deviceListView.setDevices(DeviceCache.getInstance().getSortedDevices());
            }
        }

    }

    @Override
    public void onDeviceConnectionStatusChanged() {

    }

    @Override
    public void onStatusChanged(int position) {

    }

    @Override
    public void showToast(String s) {

    }

    @Override
    public String getCardName() {
        return "SMART_PLAY_DEVICE_SELECTION_OVERLAY_CARD";
    }

    // -----------------------------------------------------------------------
    // Local
    // -----------------------------------------------------------------------

    private DeviceListView.OnDeviceClickListener deviceListListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(DeviceInstance selectedDevice) {
            DeviceSelectionContract.Listener listener = getController();
            if (!DeviceInstance.getLocalDevice().equals(selectedDevice)) {
                try {
                    String launchMessage = ConfigManager.getInstance().getScreenDeviceConfig(selectedDevice.getDeviceType().modelId).mLaunchDisabledErrorMessage;
                    if (launchMessage.isEmpty()) {
                        // no config message. continue as normal
                    } else {
                        // There is a configured message to display to user
                        // Note that this only applies to screen devices
                        showLaunchDisabledDialog(selectedDevice, launchMessage);
                        // Returning here leaves hasSelectedDevice false, so closing the card after
                        // the dialog still triggers the phone fallback.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The flag is set before forwarding, even when there is no controller, so onDestroy
            // will not also launch on the phone.
            hasSelectedDevice = true;
            if (null != listener) {
                listener.onDeviceSelected(selectedDevice);
            }
        }

        private void showLaunchDisabledDialog(DeviceInstance selectedDevice, String message) {
            // The OK button has no action, so dismissing the dialog leaves the overlay open for
            // another choice.
            new AlertDialog.Builder(getContext())
                    .setTitle(selectedDevice.getDeviceType().displayName)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };
}

/*
 * Shows a device list, with the phone offered as an option, next to the title, subtitle and poster
 * of the current or pending video, and passes the chosen device to the controller from the base
 * fragment. The list titles come from the UI config; a separate pair is used when the controller's
 * smart-play options mark the request as coming from a smart notification. Device rows are
 * reloaded from the device cache on resume and on allowed-list or connection changes. A tap on a
 * screen device whose config has a non-empty launch-disabled message shows that message in a
 * dialog and does not select the device.
 */
package tv.belsario.ui.presentations.devicepicker;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.model.video.CurrentVideoModel;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.video.VideoInfo;

public class SmartPlayDeviceSelectionCardFragment extends BaseFragment<DeviceSelectionContract.Listener> implements
        DeviceSelectionContract.View2 {

    private TitledImageView titledImageView;
    private DeviceListView deviceListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsReporter.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titledImageView = view.findViewById(R.id.deviceSelection_titledImage);
        deviceListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        deviceListView.setOnDeviceClickListener(deviceListListener);
        deviceListView.setShowPhoneAsOption(true);
        deviceListView.setMaxNumberOfVisibleRow(ViewUtils.isSmallScreen(getActivity()) ? 2.5f: 4.5f );

        // With no controller the default titles are used; the options object itself is not
        // null-checked, so a controller must return one.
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
    public void onResume() {
        super.onResume();
        refreshDevices();
        updateVideoTitle();
    }

    // -----------------------------------------------------------------------
    // View2
    // -----------------------------------------------------------------------

    @Override
    public void onWifiStateChanged() {
        Toast.makeText(getActivity(), "Implement on wifi status change", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAllowedDeviceListChanged() {
        refreshDevices();
    }

    @Override
    public void onDeviceConnectionStatusChanged() {
        refreshDevices();
    }

    @Override
    public void onStatusChanged(int position) {

    }

    private void updateVideoTitle() {
        // The current video wins over the pending one here, the opposite order to
        // DeviceSelectionFragment. With neither video, the view keeps whatever it showed before.
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        VideoInfo pendingVideo = CurrentVideoModel.getInstance().getPendingVideo();
        if (null != currentVideo) {
            titledImageView.setTitle(currentVideo.getTitle());
            titledImageView.setSubTitle(currentVideo.getSubtitle());
            titledImageView.setImageUrl(currentVideo.getPosterUrl());
        } else if (null != pendingVideo) {
            titledImageView.setTitle(pendingVideo.getTitle());
            titledImageView.setSubTitle(pendingVideo.getSubtitle());
            titledImageView.setImageUrl(pendingVideo.getPosterUrl());
        }
    }

    private void refreshDevices() {
        // The list is null until onViewCreated, so calls that arrive earlier are ignored; onResume
        // loads the rows afterwards.
        if (null != deviceListView) {
            deviceListView.setDevices(DeviceCache.getInstance().getSortedDevices());
        }
    }

    // Listeners

    private DeviceListView.OnDeviceClickListener deviceListListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(DeviceInstance selectedDevice) {
            DeviceSelectionContract.Listener listener = getController();
            // The local phone skips the config lookup and always goes straight to the controller.
            if (!DeviceInstance.getLocalDevice().equals(selectedDevice)) {
                try {
                    // Any exception here, such as a missing config or a null message, is printed
                    // and treated like an empty message, so the device is still selected.
                    String launchMessage = ConfigManager.getInstance().getScreenDeviceConfig(selectedDevice.getDeviceType().modelId).mLaunchDisabledErrorMessage;
                    if (launchMessage.isEmpty()) {
                        // no config message. continue as normal
                    } else {
                        // There is a configured message to display to user
                        // Note that this only applies to screen devices
                        showLaunchDisabledDialog(selectedDevice, launchMessage);
                        // Returning here means the controller is not told of this tap; the user
                        // stays on the card.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null != listener) {
                listener.onDeviceSelected(selectedDevice);
            }
        }

        private void showLaunchDisabledDialog(DeviceInstance selectedDevice, String message) {
            // The OK button has no action, so dismissing the dialog leaves the card open for
            // another choice.
            new AlertDialog.Builder(getContext())
                    .setTitle(selectedDevice.getDeviceType().displayName)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

}

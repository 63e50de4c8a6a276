/*
 * Shows a SmartPlay device-selection card: a header with the requested or currently playing video,
 * and a DeviceListView of allowed devices from DeviceCache with the phone offered as an option.
 * The controller from getController fixes the list titles once, in onViewCreated, and receives the
 * chosen device; onResume and the scan and device-list callbacks refresh the list. A click on a
 * device whose config carries a launch-disabled message shows that message in a dialog instead of
 * selecting the device.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import configsource.UiConfigSource;
import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.core.VideoInfo;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.TitledImageView;

public class SmartPlayDeviceSelectionFragment extends BaseCardFragment<DeviceSelectionContract.Controller>
        implements DeviceSelectionContract.View2 {

    private TitledImageView titledImage;
    private DeviceListView deviceList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection_smart_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titledImage = (TitledImageView) view.findViewById(R.id.deviceSelection_titledImage);

        deviceList = (DeviceListView) view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        deviceList.setOnDeviceClickListener(deviceClickListener);
        deviceList.setShowPhoneAsOption(true);
        // Small screens allow 2.5 visible rows and larger ones 4.5.
        deviceList.setMaxNumberOfVisibleRow(ViewUtils.isSmallScreen(getActivity()) ? 2.5f : 4.5f);

        DeviceSelectionContract.Controller controller = getController();
        // Titles are picked only here, so the controller must be set before the view is created
        // for the smart-notification titles to appear; a null controller gives the phone titles.
        if (controller != null && controller.getSmartPlayOptions().isFromSmartNotification) {
            updateSmartNotificationTitles();
        } else {
            updatePhoneTitles();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDeviceList();
        updateVideoHeader();
    }

    @Override
    public void onWifiStatusChanged() {
        Toast.makeText(getActivity(), "Implement on wifi status change", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanStateChanged() {
        updateDeviceList();
    }

    @Override
    public void onDeviceListChanged() {
        updateDeviceList();
    }

    private void updatePhoneTitles() {
        deviceList.setTitleText(UiConfigSource.getInstance().getSelectDeviceTitle());
        deviceList.setSubTitleText(UiConfigSource.getInstance().getSelectDeviceMessage());
    }

    private void updateSmartNotificationTitles() {
        deviceList.setTitleText(UiConfigSource.getInstance().getSelectDeviceSubtitle());
        deviceList.setSubTitleText(UiConfigSource.getInstance().getSelectDeviceDetail());
    }

    /**
     * Unlike DeviceSelectionFragment2, the requested video wins over the current one; with
     * neither, the header keeps whatever it showed before.
     */
    private void updateVideoHeader() {
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo rxVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        if (requestedVideo != null) {
            titledImage.setTitle(requestedVideo.getTitle());
            titledImage.setSubTitle(requestedVideo.getSubtitle());
            titledImage.loadImage(requestedVideo.getImageURL());
        } else if (rxVideo != null) {
            // Just grab whatever is playing on the TV
            titledImage.setTitle(rxVideo.getTitle());
            titledImage.setSubTitle(rxVideo.getSubtitle());
            titledImage.loadImage(rxVideo.getImageURL());
        }
    }

    private void updateDeviceList() {
        // Calls made before onViewCreated find deviceList null and do nothing.
        if (deviceList != null) {
            deviceList.setDevices(DeviceCache.getInstance().getAllowedDevices());
        }
    }

    private DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {

        private void showErrorDialog(Device2 device, String message) {
            new AlertDialog.Builder(getContext())
                    .setTitle(device.friendlyName)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        // Any device other than Device2.getInstance() is checked against the launch-disabled
        // message in its type's screen config; a non-empty message shows a dialog titled with the
        // device's friendlyName and stops the selection. For example a message of Update required
        // blocks the device, while an empty message lets it through. Any exception thrown by the
        // lookup is printed and the selection goes ahead.
        @Override
        public void onDeviceClick(Device2 device) {
            DeviceSelectionContract.Controller controller = getController();
            // Can always go back to this phone
            if (!Device2.getInstance().equals(device)) {
                try {
                    String error = ConfigManager.getInstance()
                            .getScreenDeviceConfig(device.deviceType.configKey).mLaunchDisabledErrorMessage;
                    if (!error.isEmpty()) {
                        showErrorDialog(device, error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without a controller a permitted click has no effect.
            if (controller != null)
                controller.onDeviceSelected(device);
        }
    };

    @Override
    public void scrollToPosition(int position) {

    }
}

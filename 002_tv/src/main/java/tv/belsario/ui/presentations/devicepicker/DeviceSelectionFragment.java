/*
 * A retained fragment that shows discovered devices from the device cache, a "this phone" row, a
 * scanning placeholder and an error panel, and passes each user choice on to the contract
 * listener. The owner reports state changes through the View2 callbacks. Each callback re-reads
 * the process-wide singletons (connection model, scanning state, device cache, current video
 * model) and redraws the status text, the phone checkmark, the adapter rows and the visibility of
 * the groups. onViewCreated must run before any refresh, because the helpers use the views it
 * binds. The scanning flag is shared: this fragment both reads it and clears it.
 */
package tv.belsario.ui.presentations.devicepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.cache.DiscoveryManager2;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.model.connection.CurrentDeviceModelFactory;
import tv.belsario.device.model.connection.DeviceModel;
import tv.belsario.device.model.video.CurrentVideoModel;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.device.model.ScanningState;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.presentations.devices.adapter.BaseDeviceAdapter;
import tv.belsario.ui.presentations.devices.adapter.DeviceAdapterFactory;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.views.BaseTelevisionView;
import tv.belsario.ui.presentations.views.BelsarioDeviceListScanningView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionErrorView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionPhoneView;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoInfo;

public class DeviceSelectionFragment extends BaseFragment implements DeviceSelectionContract.View2 {

    private static final String TAG = DeviceSelectionFragment.class.getSimpleName();

    /**
     * Its only use is as the argument to startScanning when the list is empty during a scan.
     */
    private static final int MAX_VISIBLE_ROWS = 4;

    // External references
    private ViewGroup contentGroup;
    private TextView instructionTextView;
    private BaseTelevisionView televisionView;
    private TextView videoTitleTextView;
    private ViewGroup devicesGroup;
    private ListView devicesListView;

    // Internal references
    private BaseDeviceAdapter deviceAdapter;
    private BelsarioDeviceSelectionPhoneView thisPhoneView;
    private BelsarioDeviceSelectionErrorView errorView;
    /**
     * Set by scrollListener while the list moves; itemClickListener drops taps while it is true.
     */
    private boolean isScrolling;
    private BelsarioDeviceListScanningView scanningView;

    /**
     * Set through setListener and possibly null, so every forwarding call checks it first; with no
     * listener, taps, the scan timeout and retry do nothing.
     */
    private DeviceSelectionContract.Listener listener;

    // -----------------------------------------------------------
    // Listener Helpers (for DeviceListView)
    // -----------------------------------------------------------

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // A tap that arrives while the list is scrolling or flinging is ignored, so a fling
            // that stops on a row does not select that device.
            if (!isScrolling) {
                // The cast expects DeviceInstance items; the adapter is only ever given lists from
                // getDeviceList.
                DeviceInstance device = (DeviceInstance) adapterView.getItemAtPosition(position);
                if (null != listener) {
                    listener.onDeviceSelected(device);
                }
            }
        }
    };

    /**
     * onScrollStateChanged sets the flag while the list is scrolling or flinging, and clears it
     * when the list comes back to idle.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * The phone row is outside the list adapter, so its clicks select the local device directly,
     * with no scrolling check.
     */
    private View.OnClickListener thisPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onDeviceSelected(DeviceInstance.getLocalDevice());
            }
        }
    };

    /**
     * Registered with the scanning view in onViewCreated; when the timeout finishes it ends the
     * scan in the shared flag and falls back to the local phone.
     */
    private Runnable scanningTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Scanning has timed out
            ScanningState.getInstance().scanning = false;
            // Select this phone
            if (null != listener) {
                listener.onDeviceSelected(DeviceInstance.getLocalDevice());
            }
        }
    };

    /**
     * The fragment does not hide the error panel here; the panel changes only on the next
     * updateErrorVisibility call.
     */
    private View.OnClickListener errorButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onRetry();
            }
        }
    };

    // -----------------------------------------------------------
    // Fragment Lifecycle Methods
    // -----------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so onCreate and onDestroy run once
        // for the card's life while its views are rebuilt; this is why the discovery-hidden call
        // sits in onDestroy.
        setRetainInstance(true);

        // Logged once per fragment instance, because a retained fragment is not recreated on
        // rotation.
        MetricsReporter.logDeviceSelectionCardShown();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Grab references
        contentGroup = view.findViewById(R.id.vzb_deviceSelection_contentGroup);
        instructionTextView = view.findViewById(R.id.vzb_deviceSelection_instructionTextView);
        televisionView = view.findViewById(R.id.vzb_deviceSelection_televisionView);
        videoTitleTextView = view.findViewById(R.id.vzb_deviceSelection_videoTitleTextView);
        devicesGroup = view.findViewById(R.id.vzb_deviceSelection_devicesGroup);
        devicesListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        // The adapter starts from the cache contents at this moment; later changes reach it only
        // through refreshDeviceList.
        deviceAdapter = DeviceAdapterFactory.create(getActivity(), devicesListView, getDeviceList(), R.style.Widget_Belsario_DeviceInfoView);
        devicesListView.setAdapter(deviceAdapter);
        devicesListView.setOnItemClickListener(itemClickListener);
        devicesListView.setOnScrollListener(scrollListener);
        thisPhoneView = view.findViewById(R.id.vzb_deviceSelection_thisPhoneView);
        thisPhoneView.setOnClickListener(thisPhoneClickListener);
        scanningView = view.findViewById(R.id.vzb_deviceSelection_scanningForDevicesView);
        scanningView.setTimeoutOnFinishedRunnable(scanningTimeoutRunnable);
        errorView = view.findViewById(R.id.vzb_deviceSelectionError_rootView);
        errorView.setOnButtonClickListener(errorButtonListener);
        // Scanning view is dynamic
        updateScanningView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onBelsarioUIHidden in onDestroy, not in onPause. Discovery stays in "UI shown"
        // mode while the retained fragment is alive.
        DiscoveryManager2.getInstance().onBelsarioUIShown();
        // Every resume re-reads the models, so state that changed while the card was not resumed
        // is picked up here.
        refreshDeviceList();
        updateVideoInfo();
        updateErrorVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DiscoveryManager2.getInstance().onBelsarioUIHidden();
        if (null != listener) {
            // The listener hears of destruction only after discovery has left UI-shown mode.
            listener.onCardDestroyed(this);
        }
    }

    @Override
    public void setListener(DeviceSelectionContract.Listener listener) {
        // Replaces any earlier listener; passing null stops all forwarding.
        this.listener = listener;
    }

    @Override
    public void onWifiStateChanged() {
        refreshDeviceList();
        updateErrorVisibility();
    }

    @Override
    public void onAllowedDeviceListChanged() {
        // Scanning view visibility is settled first, because updateScanningView may clear the
        // scanning flag that updateErrorVisibility reads next.
        updateScanningView();
        updateErrorVisibility();
        refreshDeviceList();
    }

    @Override
    public void onDeviceConnectionStatusChanged() {
        // A connection change affects the status text, the phone check and the rows, and
        // refreshDeviceList redraws all three; error visibility is left unchanged.
        refreshDeviceList();
    }

    @Override
    public void onStatusChanged(int position) {
        // The list is null until onViewCreated binds it, and a scroll request that arrives earlier
        // is dropped.
        if (null != devicesListView) {
            devicesListView.smoothScrollToPosition(position);
        }
    }

    // -----------------------------------------------------------
    // Private
    // -----------------------------------------------------------

    private void updateVideoInfo() {
        // On tablets the television view is cast to BelsarioTVBundle. The tablet layout must supply
        // that subtype, or this cast throws.
        if (ViewUtils.isTablet(getActivity())) {
            ((BelsarioTVBundle) televisionView).setPhoneIcon(R.attr.vzb_appIcon);
        }
        // A pending video takes priority, and the current video is used only when nothing is
        // pending. If neither exists, the title is hidden but the poster is left as it was.
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getPendingVideo();
        if (null == currentVideo) {
            currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        }
        if (currentVideo == null) {
            videoTitleTextView.setVisibility(View.GONE);
        } else {
            String posterUrl = currentVideo.getPosterUrl();
            // The callback refreshes the TV view only when the result is true; a false result
            // changes nothing, and a failure is only logged.
            televisionView.loadPosterImage(posterUrl, new ICommandCallback<Boolean>() {
                public void handlePosterResult(Boolean success) {
                    if (success) {
                        televisionView.refreshView();
                    }
                }

                @Override
                public void onSuccess(Boolean afBoolean) {
                    handlePosterResult(afBoolean);
                }

                @Override
                public void onFailure(BelsarioError belsarioError) {
                    Logger.e(TAG, "Error setting poster image: " + belsarioError.getMessage());
                }
            });
            videoTitleTextView.setVisibility(View.VISIBLE);
            videoTitleTextView.setText(currentVideo.getTitle());
        }
    }

    private void refreshDeviceList() {
        if (null == getActivity()) {
            // If getActivity() is null, this fragment is technically disconnected from the
            // containing activity which holds life-cycle information
            return;
        }
        // The status text and phone check are drawn before the adapter rows, and all three read
        // the models at the same moment.
        updateStatusText();
        updatePhoneChecked();
        deviceAdapter.setDevices(getDeviceList());
    }

    private void updateStatusText() {
        DeviceModel.ConnectionState state = CurrentDeviceModelFactory.getInstance().getConnectionState();
        BaseTelevisionView.UiState uiState = BaseTelevisionView.UiState.DEFAULT;
        // The default text depends on screen size: small screens get the TV-or-phone string and
        // larger ones the TV-or-tablet string. PHONE_CONNECTED, DISCONNECTED and any state without
        // a case keep this text with the DEFAULT UI state.
        String statusString = String.valueOf(ViewUtils.isSmallScreen(getActivity()) ?
                getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_phone) :
                getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_tablet));
        // For example, SCREEN_POWER_ON_STARTED gives POWERING_ON_DEVICE with text naming the
        // secondary config's device type, while every other screen state names the primary
        // config's type.
        switch(state) {
            case PHONE_CONNECTED:
            case DISCONNECTED:
                uiState = BaseTelevisionView.UiState.DEFAULT;
                break;
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
                uiState = BaseTelevisionView.UiState.CONNECTING_TO_DEVICE;
                // Four states share this text: selected, pairing, install and app launch.
                statusString = String.format("Launching app on %s", getPrimaryConfig().getDeviceType().displayName);
                break;
            case SCREEN_CONNECTION_STARTED:
                uiState = BaseTelevisionView.UiState.CONNECTING_TO_DEVICE;
                statusString = String.format("Connecting to %s", getPrimaryConfig().getDeviceType().displayName);
                break;
            case SCREEN_POWER_ON_STARTED:
                uiState = BaseTelevisionView.UiState.POWERING_ON_DEVICE;
                statusString = String.format("Powering on %s", getSecondaryConfig().getDeviceType().displayName);
                break;
            case SCREEN_CONNECTED:
                uiState = BaseTelevisionView.UiState.CONNECTED;
                statusString = String.format("Connected to %s", getPrimaryConfig().getDeviceType().displayName);
                break;
            default:
                break;
        }
        televisionView.setUiState(uiState);
        instructionTextView.setText(statusString);
    }

    private void updatePhoneChecked() {
        if (CurrentDeviceModelFactory.getInstance().isPhoneSelected()) {
            thisPhoneView.setChecked(true);
        } else {
            thisPhoneView.setChecked(false);
        }
    }

    private void updateErrorVisibility() {
        boolean isScanning = ScanningState.getInstance().scanning;
        int deviceCount = DeviceCache.getInstance().getSortedDeviceCount();
        // Example: zero cached devices with scanning finished shows the error panel and hides both
        // content groups. One device, or an active scan with none found yet, shows the content and
        // hides the error panel.
        if (deviceCount <= 0 && !isScanning) {
            errorView.setVisibility(View.VISIBLE);
            contentGroup.setVisibility(View.GONE);
            devicesGroup.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            contentGroup.setVisibility(View.VISIBLE);
            devicesGroup.setVisibility(View.VISIBLE);
        }
    }

    private void updateScanningView() {
        boolean isScanning = ScanningState.getInstance().scanning;
        boolean isEmpty = DeviceCache.getInstance().getSortedDevices().isEmpty();

        // The log prints the scanning flag and whether the list has devices.
        Logger.d(TAG, String.format("updateScanningView() %s && %s", isScanning, !isEmpty));

        if (ScanningState.getInstance().scanning && isEmpty) {
            // Scanning is active and the device list is empty:
            // hide the device list and start the scanning view
            devicesListView.setVisibility(View.GONE);
            // The list is hidden while the placeholder runs, so an empty list is never shown
            // during a scan.
            scanningView.startScanning(MAX_VISIBLE_ROWS);
        } else {
            // Scanning has ended or there are devices:
            // show the device list, stop the scanning view and clear the scanning flag
            devicesListView.setVisibility(View.VISIBLE);
            scanningView.stopScanning();
            // Clearing the flag here means any non-empty device list ends the scan for every
            // reader of ScanningState. If the list later empties with no scan running,
            // updateErrorVisibility shows the error panel.
            ScanningState.getInstance().scanning = false;
        }
    }

    private ArrayList<DeviceInstance> getDeviceList() {
        // Returns the cache's sorted list; the adapter and the scanning check both read this same
        // source.
        return DeviceCache.getInstance().getSortedDevices();
    }

}

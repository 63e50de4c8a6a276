/*
 * Drives a device-selection card that shows the current video, the allowed devices from
 * DeviceCache, a row for this phone, a scanning indicator and an error view, and forwards the
 * user's choice to the controller given through setController. Shared singletons carry the state:
 * SessionState.enabled marks whether scanning is still in progress, DeviceCache supplies devices
 * and CurrentDeviceModelProvider supplies the connection state. Views are bound in onViewCreated,
 * filled in onResume and redrawn when the controller calls the contract callbacks, each through
 * refreshContent, updateVisibility or updateScanningView. The instance is retained across
 * configuration changes, so the controller and listeners outlive a rebuilt view.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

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
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryManager2;
import tv.belsario.model.session.SessionState;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.core.VideoInfo;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.DeviceListAdapter;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.DeviceListAdapterFactory;
import tv.belsario.ui.presentations.views.BaseTelevisionView;
import tv.belsario.ui.presentations.views.BelsarioDeviceListScanningView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionErrorView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionPhoneView;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceSelectionFragment2 extends BaseCardFragment implements DeviceSelectionContract.View2 {

    private static final int MAX_LIST_ROWS = 4;

    private static final String TAG = "c";
    private ViewGroup contentGroup;
    private TextView instructionTextView;
    private BaseTelevisionView televisionView;
    private TextView videoTitleTextView;
    private ViewGroup devicesGroup;
    private ListView devicesListView;
    private DeviceListAdapter deviceAdapter;
    private BelsarioDeviceSelectionPhoneView thisPhoneView;
    private BelsarioDeviceSelectionErrorView errorView;
    /**
     * Set by scrollListener while the list moves and read by deviceClickListener; it starts false,
     * so clicks work before any scroll.
     */
    private boolean scrolling;
    private BelsarioDeviceListScanningView scanningView;
    private DeviceSelectionContract.Controller controller2;

    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap that lands while the list is still moving is dropped rather than treated as a
            // choice.
            if (scrolling)
                return;
            Device2 selectedDevice = (Device2) parent.getItemAtPosition(position);
            if (controller2 != null) controller2.onDeviceSelected(selectedDevice);
        }
    };

    /**
     * The flag follows the scroll state, so clicks are ignored until the list comes to rest.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The flag is driven by onScrollStateChanged only.
        }
    };
    private View.OnClickListener thisPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Choosing the phone passes the Device2.getInstance() value, the same one the scanning
            // timeout passes.
            if (controller2 != null) controller2.onDeviceSelected(Device2.getInstance());
        }
    };

    // When scanning times out, stop scanning and fall back to this phone
    private Runnable scanningTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag first means later updateScanningView and updateVisibility calls
            // treat scanning as over, so with no allowed devices the error view appears instead of
            // the spinner.
            SessionState.getInstance().enabled = false;

            if (controller2 != null) {
                controller2.onDeviceSelected(Device2.getInstance());
            }
        }
    };

    private View.OnClickListener errorButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (controller2 != null) {
                controller2.onRetry();
            }
        }
    };

    /**
     * Shows the poster and title; the view is cast to BelsarioTVBundle only on tablets, so the
     * tablet layout must supply that type.
     */
    private void updateVideoInfo() {
        if (ViewUtils.isTablet(getActivity())) {
            ((BelsarioTVBundle)televisionView).setPhoneIcon(R.attr.vzb_appIcon);
        }

        // Prefer the video that is currently playing, otherwise fall back to the requested video
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        if (videoInfo == null)
            videoInfo = CurrentVideoModel.getInstance().getRequestedVideo();
        // When neither video exists only the title is hidden; the poster is left as it was.
        if (videoInfo == null) {
            videoTitleTextView.setVisibility(View.GONE);
        } else {
            String videoImageURL = videoInfo.getImageURL();

            // The poster loads asynchronously; the view is redrawn only when the callback reports
            // true, and a failure is just logged.
            televisionView.loadPosterImage(videoImageURL, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (success) {
                        televisionView.refreshView();
                    }
                }
                @Override
                public void onFailure(BelsarioError error) {
                    Logger.e(TAG, "Error setting poster image: " + error.getMessage());
                }
            });
            videoTitleTextView.setVisibility(View.VISIBLE);
            videoTitleTextView.setText(videoInfo.getTitle());
        }
    }

    private void refreshContent() {
        // Without an attached activity getResources in updateInstructionText would throw, so the
        // whole refresh is skipped.
        if (getActivity() == null)
            return;

        updateInstructionText();
        updatePhoneSelection();
        deviceAdapter.setDevices(getDevices());
    }

    /**
     * Starts from the screen-size default text and the DEFAULT state, then lets the connection
     * state override both; states not named in the switch keep the defaults. For example
     * SCREEN_CONNECTED with a device whose friendlyName is Den gives the CONNECTED state and the
     * text Connected to Den.
     */
    private void updateInstructionText() {
        String instructionText;
        if (ViewUtils.isSmallScreen(getActivity())) {
            instructionText = String.valueOf(getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_phone));
        } else {
            instructionText = String.valueOf(getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_tablet));
        }
        BaseTelevisionView.UiState state = BaseTelevisionView.UiState.DEFAULT;

        CurrentDeviceModel.ConnectionState connectionState = CurrentDeviceModelProvider.getInstance().
                getState();

        switch(connectionState) {
            case SCREEN_CONNECTED:
                state = BaseTelevisionView.UiState.CONNECTED;
                instructionText = String.format("Connected to %s", getCurrentDevice()
                        .friendlyName);
                break;
            case SCREEN_CONNECTION_STARTED:
                state = BaseTelevisionView.UiState.CONNECTING_TO_DEVICE;
                instructionText = String.format("Connecting to %s",
                        getCurrentDevice().friendlyName);
                break;
            case SCREEN_POWER_ON_STARTED:
                state = BaseTelevisionView.UiState.POWERING_ON_DEVICE;
                // Power-on names the device from getLastDevice rather than getCurrentDevice,
                // unlike the other cases.
                instructionText = String.format("Powering on %s",
                        getLastDevice().friendlyName);
                break;
            case SCREEN_INSTALL_STARTED:
            // Install, pairing, app launch and plain selection all share the connecting state and
            // the Launching app text.
            case SCREEN_PAIRING_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_SELECTED:
                state = BaseTelevisionView.UiState.CONNECTING_TO_DEVICE;
                instructionText = String.format("Launching app on %s",
                        getCurrentDevice().friendlyName);
                break;
        }

        televisionView.setUiState(state);
        instructionTextView.setText(instructionText);
    }

    private void updatePhoneSelection() {
        if (CurrentDeviceModelProvider.getInstance().isPhoneConnected())
            thisPhoneView.setChecked(true);
        else
            thisPhoneView.setChecked(false);
    }

    /**
     * Content is shown when DeviceCache has at least one allowed device or scanning is still
     * enabled; only when both fail does the error view replace it. For example a count of 0 with
     * enabled false shows the error view, while a count of 0 with enabled true still shows the
     * content.
     */
    private void updateVisibility() {
        boolean enabled = SessionState.getInstance().enabled;
        if(DeviceCache.getInstance().getAllowedDeviceCount() > 0 || enabled) {
            errorView.setVisibility(View.GONE);
            contentGroup.setVisibility(View.VISIBLE);
            devicesGroup.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            contentGroup.setVisibility(View.GONE);
            devicesGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The scanning indicator replaces the list only while scanning is enabled and no allowed
     * device has been found; as soon as one device appears, or scanning is off, the list comes
     * back.
     */
    private void updateScanningView() {
        boolean enabled = SessionState.getInstance().enabled;
        boolean noDevices = DeviceCache.getInstance().getAllowedDevices().isEmpty();
        Logger.d(TAG, String.format("updateScanningView() %s && %s",
                enabled, !noDevices));

        if (SessionState.getInstance().enabled && noDevices) {
            // Devices are still scanning

            devicesListView.setVisibility(View.GONE);
            scanningView.startScanning(4L);
        } else {
            // Devices have finished scanning

            devicesListView.setVisibility(View.VISIBLE);
            scanningView.stopScanning();
            // Clearing the shared flag here keeps later calls in this branch, even if the device
            // list empties, until something sets enabled again; updateVisibility then shows the
            // error view for an empty cache.
            SessionState.getInstance().enabled = false;
        }
    }

    private ArrayList<Device2> getDevices() {
        return DeviceCache.getInstance().getAllowedDevices();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps controller2 and the listeners across configuration changes;
        // only the views are rebuilt, in onViewCreated.
        setRetainInstance(true);
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vzb_fragment_device_selection, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentGroup = view.findViewById(R.id.vzb_deviceSelection_contentGroup);
        instructionTextView = view.findViewById(R.id.vzb_deviceSelection_instructionTextView);
        televisionView = view.findViewById(R.id.vzb_deviceSelection_televisionView);
        videoTitleTextView = view.findViewById(R.id.vzb_deviceSelection_videoTitleTextView);
        devicesGroup = view.findViewById(R.id.vzb_deviceSelection_devicesGroup);
        devicesListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        // The adapter starts with the devices known at view creation; refreshContent later
        // replaces them through setDevices.
        deviceAdapter = DeviceListAdapterFactory.create(getActivity(),
                devicesListView,
                getDevices(),
                R.style.Widget_Belsario_DeviceInfoView);
        devicesListView.setAdapter(deviceAdapter);
        devicesListView.setOnItemClickListener(deviceClickListener);
        devicesListView.setOnScrollListener(scrollListener);

        thisPhoneView = view.findViewById(R.id.vzb_deviceSelection_thisPhoneView);
        thisPhoneView.setOnClickListener(thisPhoneClickListener);
        scanningView = view.findViewById(R.id.vzb_deviceSelection_scanningForDevicesView);
        // The scanning view runs scanningTimeoutRunnable when its timeout finishes, which ends
        // scanning and picks the phone.
        scanningView.setTimeoutOnFinishedRunnable(scanningTimeoutRunnable);
        errorView = view.findViewById(R.id.vzb_deviceSelectionError_rootView);
        errorView.setOnButtonClickListener(errorButtonListener);

        // Only the scanning state is set here; text, phone check, video info and visibility wait
        // for onResume.
        updateScanningView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onBelsarioUIHidden in onDestroy rather than onPause, so discovery hears that
        // the UI is shown on every resume but hidden only once.
        DiscoveryManager2.getInstance().onBelsarioUIShown();
        refreshContent();
        updateVideoInfo();
        updateVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DiscoveryManager2.getInstance().onBelsarioUIHidden();
        // With the instance retained, onDestroy does not run on rotation, so the controller hears
        // of the dismissal only when the fragment is really destroyed.
        if (controller2 != null) controller2.cardWasDismissed(this);
    }

    @Override
    public void setController(DeviceSelectionContract.Controller controller) {
        // The controller may be null; every use in this class checks for null first.
        this.controller2 = controller;
    }

    @Override
    public void onWifiStatusChanged() {
        refreshContent();
        updateVisibility();
    }

    @Override
    public void onScanStateChanged() {
        // updateScanningView runs first because it may clear SessionState.enabled, which
        // updateVisibility then reads; swapped, updateVisibility would still see the old flag.
        updateScanningView();
        updateVisibility();

        refreshContent();
    }

    @Override
    public void onDeviceListChanged() {
        // A device-list change refreshes text and rows only; the scanning indicator and error view
        // stay as they are until a scan-state or wifi change.
        refreshContent();
    }

    @Override
    public void scrollToPosition(int position) {
        // Before onViewCreated the list is null and the request is ignored.
        if (devicesListView != null) {
            devicesListView.smoothScrollToPosition(position);
        }
    }
}

/*
 * Shows the cached devices in a DeviceListView so the user can pick one to cast to, and passes the
 * pick to the controller. onViewCreated sets the title, click handler and optional help button.
 * onResume and the two change callbacks re-read DeviceCache through refreshDeviceList, which
 * switches the title, subtitle, dividers and help button between the empty and non-empty states. A
 * device click first checks ConfigManager for a launch-disabled message and shows a dialog instead
 * of selecting when one is set. The help button opens a configured URL through an ACTION_VIEW
 * intent.
 */
package tv.belsario.ui.presentations.devicepicker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.utils.Logger;

public class DeviceSelectionCastButtonCard extends BaseFragment<DeviceSelectionContract.Listener>
        implements DeviceSelectionContract.View2 {

    private static final String LOG_TAG = DeviceSelectionCastButtonCard.class.getSimpleName();

    private DeviceListView deviceListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged in onCreate, so it fires once per fragment instance, not on every return to the
        // foreground.
        MetricsReporter.logDeviceSelectionShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the title on the list
        deviceListView = view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        String connectToText = UiConfigManager.getInstance().getConnectToLabel();
        deviceListView.setTitleText(connectToText);
        // Only the listener and phone option are set here; the device rows are filled later by
        // onResume through refreshDeviceList.
        deviceListView.setOnDeviceClickListener(deviceClickListener);
        deviceListView.setShowPhoneAsOption(false);

        boolean shouldShowHelp = UiConfigManager.getInstance().shouldShowNearbyDevices();
        Logger.v(LOG_TAG, "View created - shouldShowHelp = " + shouldShowHelp);

        // The help button gets its label and click listener only here, so it can open the help URL
        // only when the nearby-devices flag was true at view creation; getHelpButton may return
        // null, which is guarded.
        if (shouldShowHelp) {
            Button helpButton = deviceListView.getHelpButton();
            if (null != helpButton) {
                helpButton.setVisibility(View.VISIBLE);
                helpButton.setText(UiConfigManager.getInstance().getHelpLabel());
                helpButton.setOnClickListener(helpClickListener);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(LOG_TAG, "External signal - onResume deviceCount = " + DeviceCache.getInstance().getDeviceCount());
        refreshDeviceList();
    }

    /**
     * The null check makes the change callbacks harmless if they arrive before onViewCreated has
     * found the list view; such calls are dropped, and onResume refreshes once the view exists.
     */
    private void refreshDeviceList() {
        if (null != deviceListView) {
            deviceListView.setDevices(DeviceCache.getInstance().getSortedDevices());
            updateNoDevicesState();
        }
    }

    /**
     * Reads the count from the cache again rather than from the list just set. Example: 0 devices
     * gives the no-devices title, the empty-text subtitle, hidden dividers, and a visible help
     * button if the nearby flag is on. 3 devices gives the connect-to title, an empty subtitle,
     * and the list's own divider rule.
     */
    private void updateNoDevicesState() {
        if (0 == DeviceCache.getInstance().getDeviceCount()) {
            String noDevicesTitleText = UiConfigManager.getInstance().getNoDevicesTitle();
            String noDevicesSubTitleText = UiConfigManager.getInstance().getEmptyText();
            Logger.v(LOG_TAG, "No available devices - noDevicesTitle = " + noDevicesTitleText + " noDevicesSubTitle = " + noDevicesSubTitleText);
            deviceListView.setTitleText(noDevicesTitleText);
            deviceListView.setSubTitleText(noDevicesSubTitleText);
            deviceListView.hideDividers();

            boolean shouldShowHelp = UiConfigManager.getInstance().shouldShowNearbyDevices();
            Logger.v(LOG_TAG, "shouldShowHelp = " + shouldShowHelp);

            if (shouldShowHelp) {
                Button helpButton = deviceListView.getHelpButton();
                if (null != helpButton) {
                    helpButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            String connectToText = UiConfigManager.getInstance().getConnectToLabel();
            String subTitle = "";
            deviceListView.setTitleText(connectToText);
            deviceListView.setSubTitleText(subTitle);
            deviceListView.applyDividerVisibility();

            boolean shouldShowHelpOnAvailableDevices = UiConfigManager.getInstance().shouldShowHelpLink();
            Logger.v(LOG_TAG, "shouldShowHelpOnAvailableDevices = " + shouldShowHelpOnAvailableDevices);

            // The non-empty branch can only hide the help button and never shows it, so when the
            // help-link flag is true it keeps whatever visibility it had before, including one set
            // by the empty branch.
            if (!shouldShowHelpOnAvailableDevices) {
                Button helpButton = deviceListView.getHelpButton();
                if (null != helpButton) {
                    helpButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onWifiStateChanged() {
        // Only shows a fixed toast; the device list is not refreshed on this signal.
        Toast.makeText(getActivity(), "Handle Wifi State changed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAllowedDeviceListChanged() {
        Logger.i(LOG_TAG, "External signal - Allowed device list changed with deviceCount = " + DeviceCache.getInstance().getDeviceCount());
        refreshDeviceList();
    }

    @Override
    public void onDeviceConnectionStatusChanged() {
        Logger.i(LOG_TAG, "External signal - Device connection status changed with deviceCount = " + DeviceCache.getInstance().getDeviceCount());
        refreshDeviceList();
    }

    @Override
    public void onStatusChanged(int statusCode) {
    }

    /**
     * The local device skips the config lookup and is always forwarded. For other devices, any
     * exception thrown while reading the config or its message, such as isEmpty on a null message,
     * is printed and the click falls through to a normal selection.
     */
    private DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(DeviceInstance device) {
            DeviceSelectionContract.Listener controller = getController();
            if (!DeviceInstance.getLocalDevice().equals(device)) {
                try {
                    String launchDisabledMessage = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().configId).mLaunchDisabledErrorMessage;
                    if (!launchDisabledMessage.isEmpty()) {
                        showLaunchDisabledDialog(device, launchDisabledMessage);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When getController returns null the selection is silently dropped.
            if (null != controller) {
                controller.onDeviceSelected(device);
            }
        }

        // The OK button has no listener, so tapping it only dismisses the dialog and no selection
        // is made.
        private void showLaunchDisabledDialog(DeviceInstance device, String errorMessage) {
            new AlertDialog.Builder(getContext())
                    .setTitle(device.getDeviceType().displayName)
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != v) {
                openHelpUrl(v.getContext());
            }
        }
    };

    /**
     * The help click is counted before the URL is checked, so it is logged even when no URL is
     * configured. If no app handles the VIEW intent, ActivityNotFoundException is caught and
     * logged. A null context starts nothing.
     */
    private void openHelpUrl(Context context) {
        MetricsReporter.logHelpClicked();
        String helpURL = UiConfigManager.getInstance().getHelpImageUrl();
        if (!TextUtils.isEmpty(helpURL)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpURL));
                if (null != context) {
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Logger.e(LOG_TAG, "Did not find a browser to launch helpURL");
            }
        }
    }
}

/*
 * Shows the allowed devices from DeviceCache in a DeviceListView and passes a tapped device to the
 * controller from getController(). The exception is a device whose type has a launch-disabled
 * message in the screen-device config; then an alert shows that message instead. Titles, subtitle
 * and help text come from UiConfigSource. refreshDeviceList fills the list from the cache and
 * switches between an empty and a populated state; it runs on onResume and on the scan-state and
 * device-list signals. deviceListView is null until onViewCreated, so refreshes before then do
 * nothing.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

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
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.utils.Logger;
import configsource.UiConfigSource;

/**
 * A fragment representing a list of Device2.
 * <p>
 */
public class DeviceSelectionFragment extends BaseCardFragment<DeviceSelectionContract.Controller>
        implements DeviceSelectionContract.View2 {

    /**
     * Tag passed to each Logger call in this class.
     */
    private static final String logTag = "a";

    /**
     * Set in onViewCreated and null before it; refreshDeviceList checks for null, while
     * updateEmptyState assumes it is set.
     */
    private DeviceListView deviceListView;

    /**
     * Click handler installed on the list in onViewCreated; it keeps no state and reads the
     * controller at each click, so a controller attached later is still used.
     */
    private final DeviceListView.OnDeviceClickListener deviceSelectListener = new DeviceListView.OnDeviceClickListener() {

        // Builds the dialog from getContext(), so the fragment must be attached; the title is the
        // device type's display name and OK only dismisses.
        private void showLaunchDisabledError(Device2 deviceInstance, String errorMessage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(deviceInstance.getDeviceType().displayName).setMessage(errorMessage).setPositiveButton(android.R.string.ok, null).show();
        }

        @Override
        public void onDeviceClick(Device2 deviceInstance) {
            DeviceSelectionContract.Controller controller = getController();
            boolean canSelect = true;
            // Tapping the device equal to Device2.getInstance() skips the config check below and
            // goes straight to the controller, if there is one.
            boolean sameDevice = Device2.getInstance().equals(deviceInstance);

            if (!sameDevice) {
                //check if it is allowed to select
                try {
                    // Example: a device type whose message is "Not supported" gets an alert and is
                    // not selected, while an empty message lets selection go on. If the lookup or
                    // isEmpty throws, for instance on a null message, the catch leaves canSelect
                    // true and the device is selected anyway.
                    String errorMessage = ConfigManager.getInstance().getScreenDeviceConfig(deviceInstance.getDeviceType().configKey).mLaunchDisabledErrorMessage;
                    if (!errorMessage.isEmpty()) {
                        canSelect = false;
                        showLaunchDisabledError(deviceInstance, errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no controller the click is dropped, beyond any alert already shown.
            if (canSelect && controller != null) {
                controller.onDeviceSelected(deviceInstance);
            }
        }
    };

    /**
     * Takes its Context from the tapped view rather than from the fragment.
     */
    private final View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                openHelpUrl(v.getContext());
            }
        }
    };

    /**
     * Mandatory empty public constructor to have the framework re-construct the fragment using it
     */
    public DeviceSelectionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged once per fragment creation, including re-creation by the framework, not on each
        // resume.
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout inflated in onCreateView must contain a DeviceListView with this id; the
        // calls below assume it is found.
        deviceListView = (DeviceListView) view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        String title = UiConfigSource.getInstance().getConnectButtonText();
        // Initial title only; the refresh in onResume replaces it depending on whether any devices
        // are allowed.
        deviceListView.setTitleText(title );
        deviceListView.setOnDeviceClickListener(deviceSelectListener);
        deviceListView.setShowPhoneAsOption(false);

        boolean shouldShowHelp = UiConfigSource.getInstance().isShowInstallPrompt();
        Logger.v(logTag, "View created - shouldShowHelp = " + shouldShowHelp);
        // The help button gets its text and click handler only here; updateEmptyState later only
        // changes its visibility.
        if (shouldShowHelp) {
            Button helpButton = deviceListView.getHelpButton();
            if (helpButton != null) {
                helpButton.setVisibility(View.VISIBLE);
                String htmlString = UiConfigSource.getInstance().getHelpLinkText();
                helpButton.setText(htmlString);
                helpButton.setOnClickListener(helpClickListener);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.v(logTag, "External signal - onResume deviceCount = " + DeviceCache.getInstance().getAllowedDeviceCount());
        // The list is first filled here rather than in onViewCreated, so it is rebuilt from the
        // cache each time the fragment returns to the foreground.
        refreshDeviceList();
    }

    private void refreshDeviceList() {
        if (deviceListView != null) {
            // Pushes the cache's allowed devices to the list, then derives titles and help
            // visibility from the cache's allowed-device count.
            deviceListView.setDevices(DeviceCache.getInstance().getAllowedDevices());
            updateEmptyState();
        }
    }

    /**
     * With a count of 0, it sets the no-devices title and hint, hides dividers, and shows help if
     * the install prompt is on. Otherwise it sets the connect title and a blank subtitle, restores
     * dividers, and hides help unless the legacy prompt is on. Neither branch reverses the other's
     * help change, so help keeps its previous visibility when a branch does not touch it.
     */
    private void updateEmptyState() {
        View helpButton;
        if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            String noDevicesTitle = UiConfigSource.getInstance().getNoDevicesMessage();
            String noDevicesSubTitle = UiConfigSource.getInstance().getNoDevicesHint();
            Logger.v(logTag, "No available devices - noDevicesTitle = " + noDevicesTitle + " noDevicesSubTitle = " + noDevicesSubTitle);

            deviceListView.setTitleText(noDevicesTitle);
            deviceListView.setSubTitleText(noDevicesSubTitle);
            deviceListView.hideDividers();

            //When showing empty state, view device list help
            boolean shouldShowHelp = UiConfigSource.getInstance().isShowInstallPrompt();
            Logger.v(logTag, "shouldShowHelp = " + shouldShowHelp);
            if (shouldShowHelp) {
                helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.VISIBLE);
                }
            }

        } else {

            String title = UiConfigSource.getInstance().getConnectButtonText();
            deviceListView.setTitleText(title);
            deviceListView.setSubTitleText("");
            deviceListView.applyDividerVisibility();

            //When items are available in the device selection view, hide help button
            boolean shouldShowHelpOnAvailableDevices = UiConfigSource.getInstance().isShowLegacyPrompt();
            Logger.v(logTag, "shouldShowHelpOnAvailableDevices = " + shouldShowHelpOnAvailableDevices);
            if (!shouldShowHelpOnAvailableDevices) {
                helpButton = deviceListView.getHelpButton();
                if (helpButton != null) {
                    helpButton.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Logs the help-tap metric before checking the URL, so taps count even when no URL is
     * configured. A null or empty URL opens nothing, and a null context builds the intent but
     * starts nothing. If no app handles the VIEW intent, the ActivityNotFoundException is logged
     * and swallowed.
     */
    private void openHelpUrl(Context context) {
        MetricsLogger.logCastIconCardHelpTapped();
        String helpUrl = UiConfigSource.getInstance().getHelpImageUrl();
        if (!TextUtils.isEmpty(helpUrl)) {
            try {
                Intent help = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                if (context != null) {
                    context.startActivity(help);
                }
            } catch (ActivityNotFoundException e) {
                Logger.e(logTag, "Did not find a browser to launch helpURL");
            }
        }
    }

    @Override
    public void onWifiStatusChanged() {
        Toast.makeText(getActivity(), "Handle Wifi State changed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanStateChanged() {
        // Both external signals lead to the same refresh, so either one rebuilds the whole list
        // and empty state.
        Logger.i(logTag, "External signal - Allowed device list changed with deviceCount = " + DeviceCache.getInstance().getAllowedDeviceCount());
        refreshDeviceList();
    }

    @Override
    public void onDeviceListChanged() {
        Logger.i(logTag, "External signal - Device connection status changed with deviceCount = " + DeviceCache.getInstance().getAllowedDeviceCount());
        refreshDeviceList();

    }

    @Override
    public void scrollToPosition(int position) {

    }

}

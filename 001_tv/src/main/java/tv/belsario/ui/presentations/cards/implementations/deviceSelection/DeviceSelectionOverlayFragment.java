/*
 * Lists the allowed devices from DeviceCache in an overlay card and passes a tapped device to the
 * controller. The exception is a device that is not the Device2.getInstance() device and whose
 * type has a launch-disabled message in the screen-device config; then an alert shows that message
 * instead. The list is filled as soon as the view is created, and a string resource caps the
 * visible rows. When the root BaseSheetLayout is a DeviceListBottomSheetView, it also receives the
 * device list. Later refreshes come from onResume and from the scan-state and device-list signals.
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
import tv.belsario.ui.presentations.cards.base.overlay.OverlayCard;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.BaseSheetLayout;
import tv.belsario.utils.Logger;
import configsource.UiConfigSource;

/**
 * A fragment for overlay device selection and control card.
 * <p>
 */
public class DeviceSelectionOverlayFragment extends OverlayCard<DeviceSelectionContract.Controller>
        implements DeviceSelectionContract.View2 {

    /**
     * Tag passed to each Logger call in this class.
     */
    private static final String logTag = "b";

    /**
     * Both this and overlayLayout are set in onViewCreated; overlayLayout decides where
     * updateEmptyState sends the final device list.
     */
    private DeviceListView deviceListView;
    private BaseSheetLayout overlayLayout;

    /**
     * Installed on the list in onViewCreated; it reads the controller afresh at each click.
     */
    private final DeviceListView.OnDeviceClickListener deviceSelectListener = new DeviceListView.OnDeviceClickListener() {

        // Needs the fragment attached, since the dialog is built on getContext().
        private void showLaunchDisabledError(Device2 deviceInstance, String errorMessage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(deviceInstance.getDeviceType().displayName).setMessage(errorMessage).setPositiveButton(android.R.string.ok, null).show();
        }
        /**
         * Called when a device is selected from the device list view.
         * @param deviceInstance Device instance of the selected device from the device list view.
         */
        @Override
        public void onDeviceClick(Device2 deviceInstance) {
            DeviceSelectionContract.Controller controller = getController();
            boolean canSelect = true;
            // A tap on the device equal to Device2.getInstance() bypasses the launch check and
            // goes straight to the controller.
            boolean sameDevice = Device2.getInstance().equals(deviceInstance);

            if (!sameDevice) {
                //check if it is allowed to select
                try {
                    // A non-empty message blocks selection and is shown; an empty one allows it.
                    // Any exception from the lookup, such as isEmpty on a null message, is printed
                    // and leaves canSelect true, so the device is still selected.
                    String errorMessage = ConfigManager.getInstance().getScreenDeviceConfig(deviceInstance.getDeviceType().configKey).mLaunchDisabledErrorMessage;
                    if (!errorMessage.isEmpty()) {
                        canSelect = false;
                        showLaunchDisabledError(deviceInstance, errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no controller the click has no effect beyond any alert already shown.
            if (canSelect && controller != null) {
                controller.onDeviceSelected(deviceInstance);
            }
        }
    };

    /**
     * Uses the tapped view's Context to start the help activity.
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
    public DeviceSelectionOverlayFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged once per creation, not per resume.
        MetricsLogger.logDeviceSelectionCardShown();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.vzb_fragment_device_selection_cast_button_overlay, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overlayLayout = (BaseSheetLayout) view.findViewById(R.id.vzb_overlay_layout);
        // The overlay layout must provide both ids; the calls below assume the list view is found.
        deviceListView = (DeviceListView) view.findViewById(R.id.device_list_view);
        String title = UiConfigSource.getInstance().getConnectButtonText();
        String noDevicesSubTitle = UiConfigSource.getInstance().getNoDevicesHint();
        deviceListView.setTitleText(title );
        // The no-devices hint is set up front; the refresh a few lines down blanks it if devices
        // are already allowed.
        deviceListView.setSubTitleText(noDevicesSubTitle);
        deviceListView.setOnDeviceClickListener(deviceSelectListener);
        deviceListView.setShowPhoneAsOption(false);
        // Reads the collapsed-row limit from a string resource and parses it as a float; with no
        // context the string "-1" is parsed instead. A resource value that is not a number makes
        // parseFloat throw NumberFormatException here.
        float fromPropFile = Float.parseFloat(getContext() != null ? getContext().getResources().getString(R.string.vzb_device_selection_overlay_collapsed_device_count):"-1");
        deviceListView.setMaxNumberOfVisibleRow(fromPropFile);
        // Fills the list immediately, before the help setup below. So with the install prompt on,
        // the block below makes the help button visible and wires it even if this refresh has just
        // hidden it.
        onScanStateChanged();

        boolean shouldShowHelp = UiConfigSource.getInstance().isShowInstallPrompt();
        Logger.v(logTag, "View created - shouldShowHelp = " + shouldShowHelp);
        // The help text and click handler are attached only here; updateEmptyState later only
        // changes visibility.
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
        // Rebuilds the list from the cache every time the card returns to the foreground.
        refreshDeviceList();
    }

    private void refreshDeviceList() {
        if (deviceListView != null) {
            // Sets the list directly; updateEmptyState then sets devices again at its end.
            deviceListView.setDevices(DeviceCache.getInstance().getAllowedDevices());
            updateEmptyState();
        }
    }

    /**
     * With a count of 0, it sets the no-devices title and hint, hides dividers, and shows help if
     * the install prompt is on. With devices, it sets the connect title and a blank subtitle,
     * restores dividers, and hides help unless the legacy prompt is on. Neither branch undoes the
     * other's help change, so help keeps its previous visibility when a branch does not touch it.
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
        // deviceListView is non-null here because updateEmptyState is only called from
        // refreshDeviceList, which checked it. A DeviceListBottomSheetView sheet receives the
        // devices itself; otherwise the list view receives the same devices a second time.
        if (deviceListView != null) {
            if (overlayLayout instanceof DeviceListBottomSheetView)
                ((DeviceListBottomSheetView) overlayLayout).setDevices(DeviceCache.getInstance().getAllowedDevices());
            else
                deviceListView.setDevices(DeviceCache.getInstance().getAllowedDevices());
        }
    }

    /**
     * Logs the help tap before checking the URL. A null or empty URL opens nothing, and a null
     * context starts nothing. If no app handles the VIEW intent, the ActivityNotFoundException is
     * logged and the tap has no other effect.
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
        // Called directly from onViewCreated as well as by external signals; each call rebuilds
        // the list and the empty state from the cache.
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


    @Override
    public String getCardName() {
        // Constant identifier for this card, returned unchanged on every call.
        return "CAST_ICON_DEVICE_SELECTION_OVERLAY_CARD";
    }
}

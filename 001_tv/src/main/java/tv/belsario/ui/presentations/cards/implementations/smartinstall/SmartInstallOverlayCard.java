/*
 * Shows a single-device smart-install prompt as an overlay card, reading the installed device from
 * the presenter. onCreate logs a shown metric for that device. onViewCreated fills the device
 * info, title, subtitle and button, then resizes the device icon once before the first draw. The
 * texts come from UiConfigSource and switch to the prompt, instructions and continue variants
 * whenever the device has no controller or its controller cannot launch the app store. Pressing
 * the confirm button passes the decision to the presenter's onInstallClicked.
 */
package tv.belsario.ui.presentations.cards.implementations.smartinstall;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import configsource.UiConfigSource;
import tv.belsario.R;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.config.source.UiConfigTextEnricher;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayCard;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.DeviceInfoStackView;
import tv.belsario.ui.presentations.views.SmartInstallView;
import tv.belsario.utils.Logger;

public class SmartInstallOverlayCard
        extends OverlayCard<MultiDeviceSmartInstallContract.MultiDeviceSmartInstallPresenter>
        implements MultiDeviceSmartInstallContract.MultiDeviceSmartInstallView2 {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected final String logTag = this.getClass().getSimpleName();

    /**
     * Factor passed to resizeIcon for the device icon on this card.
     */
    private static final float DEVICE_INFO_SCALE = 2f;

    private SmartInstallView smartInstallView;


    /**
     * Example: with a controller whose canLaunchAppStore() is true, the install card title is
     * used; with a null controller or false, the install prompt title replaces it. Either way the
     * chosen text goes through formatDeviceText with the device, which must be non-null.
     */
    private String buildTitle(Device2 installedDevice) {
        UiConfigSource uiConfigSource = UiConfigSource.getInstance();
        UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(getContext());

        String title = uiConfigSource.getInstallCardTitle();
        if (installedDevice.deviceController == null || !installedDevice.deviceController.canLaunchAppStore()) {
            title = uiConfigSource.getInstallPromptTitle();
        }

        return textEnricher.formatDeviceText(title, installedDevice);
    }

    private String buildSubtitle(Device2 installedDevice) {
        UiConfigSource uiConfigSource = UiConfigSource.getInstance();
        UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(getContext());

        // The card message is converted with toString(), while the fallback instructions are used
        // as returned. Both then pass through the same formatDeviceText.
        String subtitle = uiConfigSource.getInstallCardMessage().toString();
        if (installedDevice.deviceController == null || !installedDevice.deviceController.canLaunchAppStore()) {
            subtitle = uiConfigSource.getInstallInstructions();
        }

        return textEnricher.formatDeviceText(subtitle, installedDevice);
    }

    /**
     * Unlike the title and subtitle, the label is returned without device formatting.
     */
    private String buildButtonLabel(Device2 installedDevice) {
        UiConfigSource uiConfigSource = UiConfigSource.getInstance();

        String label = uiConfigSource.getInstallButtonText();
        if (installedDevice.deviceController == null || !installedDevice.deviceController.canLaunchAppStore()) {
            label = uiConfigSource.getContinueButtonText();
        }

        return label;
    }

    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onConfirmClicked();
        }
    };

    /**
     * Without a presenter the click does nothing.
     */
    private void onConfirmClicked() {
        MultiDeviceSmartInstallContract.MultiDeviceSmartInstallPresenter controller = getController();
        if (controller != null) {
            controller.onInstallClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The metric is logged once per fragment creation, before any view exists. It receives the
        // installed device without a null check.
        MultiDeviceSmartInstallContract.MultiDeviceSmartInstallPresenter controller = getController();
        if (controller != null) {
            Device2 installedDevice = controller.getInstalledDevice();
            MetricsLogger.logSmartInstallCardShown(installedDevice);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setContentLayout(R.layout.vzb_fragment_smart_install_overlay);

        // Looked up right after setContentLayout; the steps below dereference it without a null
        // check.
        smartInstallView = view.findViewById(R.id.vzb_smartinstall_introduction_view);

        MultiDeviceSmartInstallContract.MultiDeviceSmartInstallPresenter controller = getController();
        if (controller != null) {
            Device2 installedDevice = controller.getInstalledDevice();

            // Without a device the card keeps its unfilled layout, and no text or listener is set.
            if (installedDevice == null) {
                Logger.e(logTag, "The installed device is not valid.");
                return;
            }

            DeviceInfoStackView deviceInfoStackView = smartInstallView.getDeviceInfoStackView();

            // Set device info
            deviceInfoStackView.getDeviceInfoView().setDevice(installedDevice);

            // Adjust device info view size
            smartInstallView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Remove the pre draw listener immediately.
                    smartInstallView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // The listener was removed just above, so this resize runs only once, on the
                    // first pass after layout, when the view has its size.
                    smartInstallView.getDeviceInfoStackView().getDeviceInfoView().resizeIcon(DEVICE_INFO_SCALE);

                    // Returning true lets this frame draw; false would cancel it.
                    return true;
                }
            });

            // Set title and sub title
            String titleText = buildTitle(installedDevice);
            deviceInfoStackView.getHeaderStackView().setTitleTextView(titleText);
            String subTitleText = buildSubtitle(installedDevice);
            deviceInfoStackView.getHeaderStackView().setSubTitleTextView(subTitleText);

            // Default controls: Button
            ActionControlsView actionControlsView = smartInstallView.getActionControlsView();

            // Set button text and click listener
            TextView confirmButton = actionControlsView.getConfirmActionButton();
            // The label and listener come from the same installed device used for the texts.
            confirmButton.setText(buildButtonLabel(installedDevice));
            confirmButton.setOnClickListener(confirmClickListener);
        }
    }

    @Override
    public String getCardName() {
        // Fixed name identifying this card type.
        return "SMART_INSTALL_OVERLAY_CARD";
    }

}

/*
 * Smart-install overlay card that asks its controller for the target device and fills a header and
 * a confirm button with config-driven text. That text differs by whether the device's session is
 * connected, and confirm clicks go back to the controller as install requests. onCreate reports a
 * card-shown metric, and onViewCreated binds and fills the views. A one-shot pre-draw listener
 * applies the device info view's scale after layout. Every step that needs the controller does
 * nothing when no controller is attached.
 */
package tv.belsario.ui.presentations.multideviceinstall;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.config2.UiConfigTextEnricher;
import tv.belsario.ui.presentations.fragments.overlay.OverlayFragment;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.DeviceInfoStackView;
import tv.belsario.ui.presentations.views.SmartInstallView;
import tv.belsario.utils.Logger;

public class SmartInstallOverlayCard extends OverlayFragment<SmartInstallContract.SmartInstallPresenter> implements SmartInstallContract.PresenterProvider {

    /**
     * Scale handed to the device info view once, just before the next draw after the listener is
     * registered.
     */
    private final static float deviceInfoScale = 2.0f;

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String tag2 = getClass().getSimpleName();

    private SmartInstallView smartInstallView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The metric is logged only if a controller is already attached at creation; the device
        // passed along is not checked for null here.
        SmartInstallContract.SmartInstallPresenter presenter = getController();
        if (null != presenter) {
            MetricsReporter.logSmartInstallCardShown(presenter.getDevice());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setLayoutResource(R.layout.vzb_fragment_smart_install_overlay);

        // All later view lookups go through this view, so the inflated layout must contain this
        // ID.
        smartInstallView = view.findViewById(R.id.vzb_smartinstall_introduction_view);

        SmartInstallContract.SmartInstallPresenter presenter = getController();
        if (null != presenter) {
            DeviceInstance device = presenter.getDevice();

            // Without a device the card logs and stops, leaving the header texts, button text and
            // click listener unset.
            if (null == device) {
                Logger.e(tag2, "The installed device is not valid.");
                return;
            }

            DeviceInfoStackView deviceInfoStackView = smartInstallView.getDeviceInfoStackView();

            deviceInfoStackView.getDeviceInfoView().setDevice(device);

            ViewTreeObserver vto = smartInstallView.getViewTreeObserver();
            // Scaling is deferred to the pre-draw pass, which runs after the hierarchy has been
            // measured and laid out; returning true lets that frame draw.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // unregister so the scale is applied only once
                    smartInstallView.getViewTreeObserver().removeOnPreDrawListener(this);

                    smartInstallView.getDeviceInfoStackView().getDeviceInfoView().setScale(deviceInfoScale);

                    return true;
                }
            });

            String title = buildTitle(device);
            deviceInfoStackView.getHeaderStackView().setTitleTextView(title);

            String subtitle = buildSubtitle(device);
            deviceInfoStackView.getHeaderStackView().setSubTitleTextView(subtitle);

            ActionControlsView actionControlsView = smartInstallView.getActionControlsView();
            actionControlsView.getConfirmActionButton().setText(buildButtonText(device));
            actionControlsView.getConfirmActionButton().setOnClickListener(installClickListener);
        }
    }

    /**
     * Uses the detected title for a connected session and the detected heading otherwise, then
     * lets the enricher fill the format string with values from the device.
     */
    private String buildTitle(DeviceInstance device) {
        UiConfigManager uiConfig = UiConfigManager.getInstance();
        UiConfigTextEnricher enricher = new UiConfigTextEnricher(getContext());

        String titleFormatString = uiConfig.getDeviceDetectedTitle();
        if (!device.session.isConnected()) {
            titleFormatString = uiConfig.getDeviceDetectedHeading();
        }

        return enricher.enrichText(titleFormatString, device);
    }

    /**
     * Makes the same connected/disconnected choice as buildTitle: the install prompt when
     * connected, the install steps hint otherwise, both enriched from the device.
     */
    private String buildSubtitle(DeviceInstance device) {
        UiConfigManager uiConfig = UiConfigManager.getInstance();
        UiConfigTextEnricher enricher = new UiConfigTextEnricher(getContext());

        String subtitleFormatString = uiConfig.getInstallPromptText().toString();
        if (!device.session.isConnected()) {
            subtitleFormatString = uiConfig.getInstallStepsHint();
        }

        return enricher.enrichText(subtitleFormatString, device);
    }

    /**
     * Returns plain config labels with no enrichment: the install label for a connected session,
     * the continue label otherwise.
     */
    private String buildButtonText(DeviceInstance device) {
        UiConfigManager uiConfig = UiConfigManager.getInstance();

        String buttonText = uiConfig.getInstallAppLabel();
        if (!device.session.isConnected()) {
            buttonText = uiConfig.getContinueLabel();
        }

        return buttonText;
    }

    /**
     * Set by a field initializer at construction, so it already exists when onViewCreated attaches
     * it.
     */
    private final View.OnClickListener installClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onInstallClicked();
        }

    };

    private void onInstallClicked() {

        SmartInstallContract.SmartInstallPresenter presenter = getController();
        if (null != presenter) {
            presenter.onInstallRequested();
        }
    }
    /**
     * Fixed identifier that this card reports as its name.
     */
    @Override
    public String getCardName() {
        return "SMART_INSTALL_OVERLAY_CARD";
    }
}

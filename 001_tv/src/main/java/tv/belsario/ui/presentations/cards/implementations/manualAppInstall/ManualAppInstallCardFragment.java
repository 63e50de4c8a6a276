/*
 * Shows a card asking the user to install the screen app by hand. The view is inflated in
 * onCreateView, then onViewCreated fills the header, the television icon, the device thumbnail and
 * the button, each from the current device when there is one. Header and button text come from
 * UiConfigSource with device placeholders filled in, and a tap on the button is passed to the
 * controller's onInstallClicked.
 */
package tv.belsario.ui.presentations.cards.implementations.manualAppInstall;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import configsource.UiConfigSource;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.config.source.UiConfigTextEnricher;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.Logger;

/**
 * Main view for the manual app install card
 */
public class ManualAppInstallCardFragment extends BaseCardFragment<ManualAppInstallContract.ManualAppInstallListener> implements ManualAppInstallContract.ManualAppInstallView {

    private static final String LOG_TAG = "ManualAppInstallCardFragment";

    /**
     * Shared by the install button; when no controller is set, the tap is ignored.
     */
    private final View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ManualAppInstallContract.ManualAppInstallListener listener = getController();
            if (listener != null) {
                listener.onInstallClicked();
            }
        }
    };

    /**
     * Reads the manual install message. When there is a current device, it passes the message to
     * replaceMappings with a map from the <screen_device_type> and <screen_friendly_name> tokens
     * to that device's type label and friendly name. Without a device, the configured text is
     * returned unchanged.
     */
    private String getHeaderText() {
        String msg = UiConfigSource.getInstance().getManualInstallMessage();

        Device2 device;
        if ((device = getCurrentDevice()) != null) {
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> mappings = new HashMap<>();

            mappings.put("<screen_device_type>", device.getDeviceType().label);
            mappings.put("<screen_friendly_name>", device.friendlyName);

            msg = enricher.replaceMappings(msg, mappings);
        }
        return msg;
    }

    /**
     * Same placeholder handling as getHeaderText, applied to the got-it button text.
     */
    private String getButtonText() {
        String buttonTxt = UiConfigSource.getInstance().getGotItButtonText();

        Device2 device;
        if ((device = getCurrentDevice()) != null) {
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> mappings = new HashMap<>();

            mappings.put("<screen_device_type>", device.getDeviceType().label);
            mappings.put("<screen_friendly_name>", device.friendlyName);

            buttonTxt = enricher.replaceMappings(buttonTxt, mappings);
        }

        return buttonTxt;
    }

    /**
     * Without a current device no image is set, so the view keeps whatever the layout gives it.
     */
    private void bindDeviceThumbnail(BelsarioImageView imageView) {
        Device2 device;
        if ((device = getCurrentDevice()) != null) {
            imageView.setImageResource(ViewUtils.getDeviceIcon(device));
        }
    }

    private Drawable getTelevisionDrawable() {
        Drawable d;
        String screenAppName = getScreenAppName();
        // Matched case-insensitively, so "belsario" and "BELSARIO" also get the built-in icon; an
        // empty name falls through to the theme icon.
        if (!TextUtils.isEmpty(screenAppName) && screenAppName.equalsIgnoreCase("Belsario")) {
            // The Belsario screen app gets its own built-in icon
            d = ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
        } else {
            d = ViewUtils.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);
        }
        return d;
    }

    /**
     * Looks up the screen device config by the device type's config key and returns its app name.
     * Any exception along the way, including a null config making the field access throw, is
     * logged as a warning and leaves the result empty. Having no device also leaves it empty.
     */
    private String getScreenAppName() {
        String appName = "";
        Device2 device;
        if ((device = getCurrentDevice()) != null) {
            try {
                appName = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().configKey).mAppName;
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }
        return appName;
    }

    /* -------------------- Fragment Methods -------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the card-shown metric on each onCreate, with both stage times passed as zero.
        MetricsLogger.logStageTimes(MetricsEvent.MANUAL_APP_INSTALL_CARD_SHOWN, 0, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment machinery attaches the inflated view itself, so attachToRoot is false.
        return inflater.inflate(R.layout.vzb_fragment_manual_app_install, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BelsarioTextView)view.findViewById(R.id.vzb_manualAppInstall_headerTextView)).setText(getHeaderText());
        ((StyleableBelsarioTelevisionView)view.findViewById(R.id.vzb_manualAppInstall_televisionView)).showAppStoreIcon(getTelevisionDrawable());
        bindDeviceThumbnail(view.findViewById(R.id.vzb_manualAppInstall_deviceThumbnail));

        BelsarioButton installButton = view.findViewById(R.id.vzb_manualAppInstall_button);
        installButton.setText(getButtonText());
        installButton.setOnClickListener(installClickListener);
    }


}

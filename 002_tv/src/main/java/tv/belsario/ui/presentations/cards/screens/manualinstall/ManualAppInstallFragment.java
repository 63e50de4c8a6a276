/*
 * Renders the manual app install card. When the fragment is created it logs a
 * MANUAL_APP_INSTALL_CARD_SHOWN metric. When the view is created it fills the header, app icon,
 * device thumbnail and install button from the primary device config returned by getPrimaryConfig.
 * Header and button strings come from UiConfigManager and, when a primary device exists, get their
 * <screen_device_type> and <screen_friendly_name> tokens replaced with that device's type name and
 * friendly name. A click on the install button goes to the controller as onInstallClicked and is
 * dropped when no controller is attached.
 */
package tv.belsario.ui.presentations.cards.screens.manualinstall;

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

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.config2.UiConfigTextEnricher;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.cards.screens.manualinstall.PinLayoutContract.PinLayout;
import tv.belsario.ui.presentations.cards.screens.manualinstall.PinLayoutContract.PinLayoutListener;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.Logger;

public class ManualAppInstallFragment extends BaseFragment<PinLayoutListener> implements PinLayout {

    // Constants
    private static final String TAG = "ManualAppInstallCardFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged from onCreate, before any view exists, with both timing values passed as zero.
        MetricsReporter.logStageTiming(MetricsEvent.MANUAL_APP_INSTALL_CARD_SHOWN, 0L, 0L);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_manual_app_install, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Header Text
        ((BelsarioTextView) view.findViewById(R.id.vzb_manualAppInstall_headerTextView))
                .setText(buildHeaderText());

        // App Icon
        ((StyleableBelsarioTelevisionView) view.findViewById(R.id.vzb_manualAppInstall_televisionView))
                .setAppIcon(resolveAppIcon());

        // Device Thumbnail
        setDeviceThumbnail((BelsarioImageView) view.findViewById(R.id.vzb_manualAppInstall_deviceThumbnail));

        // Install Button

        BelsarioButton installButton = (BelsarioButton) view.findViewById(R.id.vzb_manualAppInstall_button);
        installButton.setText(buildButtonText());
        installButton.setOnClickListener(installClickListener);
    }

    // Builders
    private String buildHeaderText() {

        String headerText = UiConfigManager.getInstance().getManualAppInstallHeader();
        // Without a primary device, the configured header is returned unchanged, with any tokens
        // left as literal text.
        DeviceInstance configuredDevice = getPrimaryConfig();
        if (null != configuredDevice) {
            UiConfigTextEnricher uiConfigTextEnricher =
                    new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            // Each key is the exact token text searched for in the header, and each value is the
            // device's own string.
            HashMap<String, String> tokenMap = new HashMap<>();
            tokenMap.put("<screen_device_type>", configuredDevice.getDeviceType().getTypeName());
            tokenMap.put("<screen_friendly_name>", configuredDevice.friendlyName);
            headerText = uiConfigTextEnricher.replaceTokens(headerText, tokenMap);
        }

        return headerText;
    }

    /**
     * Uses the same two tokens as buildHeaderText, but with its own copy of the map, so a token
     * added to one method is not available in the other unless added there too.
     */
    private String buildButtonText() {
        String buttonText = UiConfigManager.getInstance().getManualAppInstallButtonText();
        DeviceInstance configuredDevice = getPrimaryConfig();
        if (null != configuredDevice) {
            UiConfigTextEnricher uiConfigTextEnricher =
                    new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> tokenMap = new HashMap<>();
            tokenMap.put("<screen_device_type>", configuredDevice.getDeviceType().getTypeName());
            tokenMap.put("<screen_friendly_name>", configuredDevice.friendlyName);
            buttonText = uiConfigTextEnricher.replaceTokens(buttonText, tokenMap);
        }
        return buttonText;
    }

    private void setDeviceThumbnail(BelsarioImageView thumbnailImageView) {
        DeviceInstance config = getPrimaryConfig();
        // With no primary device, the image view keeps whatever image the layout gave it.
        if (null != config) {
            thumbnailImageView.setImageResource(ViewUtils.getDeviceIcon(config));
        }
    }

    // Resolvers
    private Drawable resolveAppIcon() {

        String appName = resolveAppName();

        // The name comparison ignores case, so "belsario" and "BELSARIO" both select the bundled icon;
        // an empty name falls back to the themed app icon.
        if (!TextUtils.isEmpty(appName) && appName.equalsIgnoreCase("Belsario")) {
            // use provided Belsario icon
            return ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
        } else {
            // use the app's custom icon
            return ViewUtils.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);
        }
    }

    /**
     * Returns the empty string when there is no primary device. Any exception from the config
     * lookup, including a null screen device config, is logged as a warning and swallowed, leaving
     * the empty string. A null mAppName is returned as null. In every one of these cases
     * resolveAppIcon falls back to the themed icon.
     */
    private String resolveAppName() {
        String appName = "";
        DeviceInstance config = getPrimaryConfig();
        if (null != config) {
            try {
                appName = ConfigManager.getInstance().getScreenDeviceConfig(config.getDeviceType().configKey).mAppName;
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }
        return appName;
    }

    // Listeners
    private final View.OnClickListener installClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Resolved on each click rather than cached, so the current controller gets
            // onInstallClicked.
            PinLayoutListener listener = getController();
            if (null != listener) {
                listener.onInstallClicked();
            }
        }
    };

}

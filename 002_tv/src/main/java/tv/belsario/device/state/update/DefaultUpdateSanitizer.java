/*
 * Logs a wipe, then clears the stored per-BSSID service entries in PreferenceStore;
 * UpdateSanitizerBootstrap wraps it in UpdateCheckDecorator.
 */
package tv.belsario.device.state.update;

import tv.belsario.model.session.versionCompat.AbstractUpdateSanitizer;
import tv.belsario.keystore.PreferenceStore;

/**
 * Sanitizer that wipes the device cache
 */
public class DefaultUpdateSanitizer extends AbstractUpdateSanitizer {

    public static final String TAG = "DefaultUpdateSanitizer";

    @Override
    public void sanitize() {
        logSanitize(TAG, "Wiping DeviceCache...");
        PreferenceStore.clearBssidServices();
    }

}

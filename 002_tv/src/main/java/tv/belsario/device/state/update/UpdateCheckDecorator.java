/*
 * Wraps another UpdateSanitizer so that it runs once for a given version string. The string is
 * looked up in PreferenceStore, the wrapped sanitizer runs only if no check is recorded for it,
 * and the string is marked afterwards.
 */
package tv.belsario.device.state.update;

import tv.belsario.model.session.versionCompat.AbstractUpdateSanitizer;
import tv.belsario.model.session.versionCompat.UpdateSanitizer;
import tv.belsario.keystore.PreferenceStore;

/**
 * Update Check decorator
 */
public class UpdateCheckDecorator extends AbstractUpdateSanitizer {

    public static final String TAG = "UpdateCheckDecorator";

    private UpdateSanitizer sanitizer;

    public UpdateCheckDecorator(UpdateSanitizer sanitizer) {
        this.sanitizer = sanitizer;
    }

    @Override
    public void sanitize() {
        // Must match the string passed to the factory in UpdateSanitizerBootstrap; a string not
        // yet marked lets the wrapped sanitizer run again.
        String _version = "6.7.2-pro-guard-rc1";

        // Check if sanitization has already run
        if (!PreferenceStore.hasUpdateCheck(_version)) {
            logSanitize(TAG, String.format("Sanitizing update for new version: %s", _version));
            this.sanitizer.sanitize();

            // Marked only after sanitize returns, so an exception leaves the check unmarked and it
            // runs again on the next call.
            PreferenceStore.markUpdateCheck(_version);
        }
    }
}

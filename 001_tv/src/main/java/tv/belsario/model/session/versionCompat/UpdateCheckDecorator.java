/*
 * Wraps another sanitizer and runs it only while SessionStorage has not marked the hardcoded
 * version string as checked. When it runs, it logs, calls the delegate and then marks the version.
 */
package tv.belsario.model.session.versionCompat;

import tv.belsario.model.session.SessionStorage;

public class UpdateCheckDecorator extends AbstractUpdateSanitizer {

    public static final String TAG = "UpdateCheckDecorator";

    private UpdateSanitizer delegate;

    public UpdateCheckDecorator(UpdateSanitizer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void sanitize() {
        String version = "6.7.7-ug-rc10";
        if (!SessionStorage.isUpdateCheckPerformed(version)) {
            logSanitize(TAG, String.format("Sanitizing update for new version: %s", version));
            delegate.sanitize();
            // The version is marked only after the delegate returns, so a delegate that throws
            // leaves it unmarked.
            SessionStorage.setUpdateCheckPerformed(version);
        }
    }
}

/*
 * Logs, then calls SessionStorage.clearBssidServices; that call is all the sanitization this class
 * does.
 */
package tv.belsario.model.session.versionCompat;

import tv.belsario.model.session.SessionStorage;

public class DefaultUpdateSanitizer extends AbstractUpdateSanitizer {

    public static final String TAG = "DefaultUpdateSanitizer";

    @Override
    public void sanitize() {
        // wipe device cache
        logSanitize(TAG, "Wiping DeviceCache...");
        SessionStorage.clearBssidServices();
    }
}

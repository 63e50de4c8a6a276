/*
 * Base sanitizer whose sanitize does nothing. logSanitize logs at info level under the interface's
 * tag and puts the caller's tag, right-aligned to 30 characters, before each message.
 */
package tv.belsario.model.session.versionCompat;

import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public abstract class AbstractUpdateSanitizer implements UpdateSanitizer {

    @Override
    public void sanitize() {
        // do nothing by default
    }

    protected void logSanitize(String tag, String message) {
        Logger.i(TAG, String.format("%30s: %s", StringUtils.subString(tag, 30), message));
    }
}

/*
 * All the work happens in the constructor: it reads the config, may raise the log level, and
 * writes one info line describing the platform, the device and the SDK state.
 */
package tv.belsario.diagnostics;

import android.os.Build;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Logger;

/**
 * Made once at SDK start: logs what a diagnosis of the SDK needs (platform, app id, config state)
 * and turns on verbose logging when the config asks for it ("diagnostics.verboseLogging").
 */
public class DiagnosticsManager {

    private static final String TAG = "Diagnostics";

    public DiagnosticsManager() {
        ConfigManager config = ConfigManager.getInstance();
        // Defaults to false when the key is absent; the level is raised before the summary line is
        // logged and is never lowered here.
        if (config.getFeatureBooleanConfig("diagnostics.verboseLogging", false)) {
            Logger.setLogLevel(Logger.TYPE.VERBOSE);
        }
        // The config getters are read once, so the line shows the state at construction only.
        Logger.i(TAG, String.format("Android %s (API %d), %s %s, app id %s, config mode %s, SDK mode %s",
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL,
                config.getAppID(), config.getConfigMode(), config.getSdkMode()));
    }
}

/*
 * Returns the SDK's stored device id, and a display name built from the platform's manufacturer
 * and model strings.
 */
package tv.belsario.config.controller;

import android.os.Build;

import tv.belsario.config.api.ConfigManager;

/**
 * Identity of this phone as the SDK reports it to screens and services.
 */
public class IDUtils {

    /** The SDK's own id for this phone, kept across runs. */
    public static String getMyDeviceID() {
        return ConfigManager.getInstance().getDeviceID();
    }

    /** A name for this phone that a screen can show, e.g. "Google Pixel 7". */
    public static String getMyDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        // An empty manufacturer matches every model here, so the model alone is returned; a model
        // that already begins with its maker's name is also returned without a prefix.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        // Only the first letter of the maker is capitalised: manufacturer "acme" and model "X1"
        // give "Acme X1".
        return (manufacturer.isEmpty() ? "" : Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1) + " ") + model;
    }
}

/*
 * Answers config questions through a static Companion instance, currently whether a screen device
 * kind launches a receiver with applets.
 */
package tv.belsario.config.api;

import tv.belsario.utils.Logger;

/**
 * Questions about the screen device configs.
 */
public class ConfigHelper {

    public static final Companion Companion = new Companion();

    public static class Companion {
        /**
         * True when the config of the given screen device kind launches a receiver with applets.
         */
        public boolean isTargetAppReceiverWithApplets(String screenDeviceKey) {
            // A missing config, missing screen device entry or null key all make
            // getScreenDeviceConfig throw. That exception is logged and turned into false, so
            // callers never see it.
            try {
                ScreenDeviceConfig config = ConfigManager.getInstance().getScreenDeviceConfig(screenDeviceKey);
                return config != null && config.mTargetAppType == TargetAppType.RECEIVER_WITH_APPLETS;
            } catch (ConfigDBException e) {
                Logger.w("ConfigHelper", "No screen device config for " + screenDeviceKey);
                return false;
            }
        }
    }
}

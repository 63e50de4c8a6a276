/*
 * A two-value enum; ScreenDeviceConfig falls back to RECEIVER for a missing or unknown name.
 */
package tv.belsario.config.api;

/**
 * Kind of app launched on the screen ("targetAppType" of a screen device config).
 */
public enum TargetAppType {
    RECEIVER, RECEIVER_WITH_APPLETS
}

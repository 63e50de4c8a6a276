/*
 * Mutable options bag for smartPlay. By default the call is treated as not coming from a
 * notification and the card follows the config.
 */
package tv.belsario.api;

/**
 * Options of a smartPlay call.
 */
public class SmartPlayOptions {

    /** The call comes from the user tapping one of the app's notifications. */
    public boolean isFromSmartNotification = false;

    public SmartPlayCardVisibility smartPlayCardVisibility =
            SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration;

    public SmartPlayOptions() {
    }
}

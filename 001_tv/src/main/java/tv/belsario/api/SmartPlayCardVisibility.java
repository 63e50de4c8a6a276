/*
 * Three-way override for the device card, where only the first value defers to the remote config.
 */
package tv.belsario.api;

/**
 * Whether smartPlay shows its device card: as the remote configuration says, always, or never.
 */
public enum SmartPlayCardVisibility {
    SmartPlayCardVisibilityShowHideBasedOnConfiguration,
    SmartPlayCardVisibilityForceShow,
    SmartPlayCardVisibilityForceHide
}

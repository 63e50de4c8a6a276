/*
 * Card kinds; CardTimeTracker uses each name() as a storage key, with ANY marking the latest shown
 * card.
 */
package tv.belsario.ui.stack;

public enum CardType {
    UNKNOWN,

    ANY,

    CAST_INTRODUCTION,
    SMART_INSTALL,
    MULTI_DEVICE_SMART_INSTALL,
    GUIDED_APP_INSTALL,
    FINDING_DEVICE,
    DEVICE_SELECTION,
    PAIRING,
    MANUAL_APP_INSTALL,
    APP_INSTALL,
    DEVICE_STATUS,
    PLAYER,
    UNEXTENDED_PLAYER
}

package tv.belsario.ui.flow;

/**
 * Types of screens the UI can show.
 */
public enum ScreenType2 {
    /**
     * Value names are stored as preference keys by ScreenHistory, so renaming one loses its stored
     * history.
     */
    UNKNOWN,

    /** A wildcard value, recorded whenever any screen is shown. */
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

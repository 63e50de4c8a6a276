package app.status;

/**
 * An enum of the different app status possibilities
 */
public enum AppStatus
{
    /**
     * The app is currently running
     */
    RUNNING,

    /**
     * The app is stopped
     */
    STOPPED,

    /**
     * The app is installable
     */
    INSTALLABLE,

    /**
     * The app is currently not available on this device
     */
    NOT_AVAILABLE,

    /**
     * The app is malformed
     */
    INVALID
}

package tv.belsario.api.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The possible states that can occur with a session.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SessionState {
    // The values start at 1, so a default int field of 0 matches none of these states and toString
    // reports it as unsupported.
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private SessionState() {
    }

    /**
     * A string version of the given state.
     *
     * @param sessionState
     * @return the string version of the given session state
     */
    public static String toString(@SessionStateDef int sessionState) {
        // Any value outside the four constants falls through to the default branch instead of
        // throwing.
        switch (sessionState) {
            case NO_DEVICES_AVAILABLE:
                return "No devices available";
            case NOT_CONNECTED:
                return "Not connected";
            case CONNECTING:
                return "Connecting";
            case CONNECTED:
                return "Connected";
            default:
                return "Unsupported state";
        }
    }

    // With SOURCE retention this annotation is checked only by lint and is gone at runtime, so
    // nothing stops other ints from being passed.
    @IntDef({NO_DEVICES_AVAILABLE, NOT_CONNECTED, CONNECTING, CONNECTED})
    @Retention(RetentionPolicy.SOURCE)
    @SuppressWarnings("WeakerAccess")
    public @interface SessionStateDef {
    }
}

/*
 * Builds the bodiless "pause" sync message, a request by default.
 */
package tv.belsario.sync.message;

/**
 * Pause playback.
 */
public class PauseMessage extends SyncMessage {

    public static final String NAME = "pause";

    public PauseMessage() {
        super(NAME);
    }
}

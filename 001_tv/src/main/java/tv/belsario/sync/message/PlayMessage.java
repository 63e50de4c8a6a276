/*
 * Builds the bodiless "play" sync message, a request unless setType changes it.
 */
package tv.belsario.sync.message;

/**
 * Resume playback.
 */
public class PlayMessage extends SyncMessage {

    public static final String NAME = "play";

    public PlayMessage() {
        super(NAME);
    }
}

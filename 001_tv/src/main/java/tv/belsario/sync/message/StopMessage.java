/*
 * Builds the bodiless "stop" message; its constructor leaves the param null.
 */
package tv.belsario.sync.message;

/**
 * Stop the video; the param carries the reason.
 */
public class StopMessage extends SyncMessage {

    public static final String NAME = "stop";

    public StopMessage() {
        super(NAME);
    }
}

/*
 * Builds the bodiless "exit" sync message; its constructor leaves the param null.
 */
package tv.belsario.sync.message;

/**
 * Exit the receiver app; the param carries the reason.
 */
public class ExitMessage extends SyncMessage {

    public static final String NAME = "exit";

    public ExitMessage() {
        super(NAME);
    }
}

/*
 * Builds the "cc" sync message, putting the chosen caption track id into the header param.
 */
package tv.belsario.sync.message;

/**
 * Select the closed caption track; the param carries the track id (empty for none).
 */
public class ClosedCaptionsMessage extends SyncMessage {

    public static final String NAME = "cc";

    public ClosedCaptionsMessage(String trackId) {
        super(NAME);
        setParam(trackId);
    }
}

/*
 * Builds the "start" message. Setting the resume position also flags a video status, so a
 * constructed start message always writes "vstatus".
 */
package tv.belsario.sync.message;

/**
 * Start a video on the screen at a position (milliseconds, sent as the "po" of "vstatus").
 */
public class StartMessage extends VideoSyncMessage {

    public static final String NAME = "start";

    public StartMessage(long resumePosition) {
        super(NAME);
        setVideoPosition(resumePosition);
    }
}

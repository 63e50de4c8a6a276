/*
 * Builds the receiver's "status" message, typed as a response from construction; its video and ad
 * fields all come from VideoSyncMessage.
 */
package tv.belsario.sync.message;

/**
 * Status of the video (and ad) playing on the screen, sent by the receiver app.
 */
public class VideoStatusMessage extends VideoSyncMessage implements ISyncVideoInfo, ISyncVideoStatus, ISyncAdStatus {

    public static final String NAME = "status";

    public VideoStatusMessage() {
        super(NAME);
        setType(TYPE_RESPONSE);
    }
}

/*
 * Builds and reads the "hello" handshake message. It carries the full video body of
 * VideoSyncMessage and reports its sender from the header's "sid" and "stype" fields.
 */
package tv.belsario.sync.message;

/**
 * Handshake: a "req" hello asks the other side to answer with a "rsp" hello. The receiver's hello
 * tells who it is and, when a video is in progress there, which video and its status.
 */
public class HelloMessage extends VideoSyncMessage implements ISyncVideoHello, ISyncVideoInfo, ISyncVideoStatus {

    public static final String NAME = "hello";

    public HelloMessage() {
        super(NAME);
    }

    @Override
    public String getSenderType() {
        return getHeader().senderType;
    }

    @Override
    public String getSenderID() {
        return getHeader().senderID;
    }

    /**
     * A video is in progress when the hello carries a video status other than a terminal one.
     */
    @Override
    public boolean isVideoInProgress() {
        // videoStatus defaults to "UNKNOWN" and readBody upper-cases "st". So a hello without
        // "vstatus", or one whose status is a lowercase "finished", counts as not in progress.
        return hasVideoStatus && !"UNKNOWN".equals(videoStatus) && !"FINISHED".equals(videoStatus)
                && !"FAILED".equals(videoStatus) && !"INTERRUPTED".equals(videoStatus)
                && !"STOPPED_ON_DISCONNECT".equals(videoStatus);
    }
}

/*
 * Read-only view of a handshake's sender and whether its video plays.
 */
package tv.belsario.sync.message;

/**
 * What a hello tells about its sender.
 */
public interface ISyncVideoHello {
    String getSenderType();

    String getSenderID();

    boolean isVideoInProgress();
}

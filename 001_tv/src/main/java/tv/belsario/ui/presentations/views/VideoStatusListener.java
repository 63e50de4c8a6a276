package tv.belsario.ui.presentations.views;

import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Interface for receiving status update from the video playback.
 */
public interface VideoStatusListener {
    /**
     * Update the view based on the newly received video status.
     *
     * @param message can be null if no valid status can be retrieved.
     */
    void updateStatus(VideoStatusMessage message);
}

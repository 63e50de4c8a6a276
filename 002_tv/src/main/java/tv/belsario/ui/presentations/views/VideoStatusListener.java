/*
 * Declares the single callback through which views receive video status messages.
 */
package tv.belsario.ui.presentations.views;

import tv.belsario.sync.message.VideoStatusMessage;

public interface VideoStatusListener {
    void onVideoStatusChanged(VideoStatusMessage videoStatus);
}

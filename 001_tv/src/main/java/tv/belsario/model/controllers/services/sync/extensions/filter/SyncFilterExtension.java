/*
 * Wraps a sync client so that each local start, pause, stop and seek records a matching SyncFilter
 * entry for that video, and allowReceive refuses incoming messages that the filter flags. Each
 * command hook here returns true after updating the filter, so none of them refuses the command.
 * Starting at a position removes the video's filter, changing tracks sets a caption filter, and
 * disconnect clears all filters before delegating.
 */
package tv.belsario.model.controllers.services.sync.extensions.filter;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension;
import tv.belsario.sync.message.SyncMessage;

public class SyncFilterExtension extends SyncClientExtension {

    private SyncFilter filter;

    public SyncFilterExtension(BaseSyncClient wrappedClient) {
        super(wrappedClient);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Every hook below dereferences filter, so they rely on initialize having run first.
        filter = new SyncFilter();
    }

    @Override
    protected boolean allowStartAtPosition(VideoInfo video, long startPositionMS) {
        filter.disable(video);
        return true;
    }

    @Override
    protected boolean allowStart(VideoInfo video) {
        // After a start, PAUSED_BY_USER statuses for this video are dropped for 2000 ms.
        filter.enable(SyncFilter.FilterType.PLAY_FILTER, video);
        return true;
    }

    @Override
    protected boolean allowPause(VideoInfo video) {
        filter.enable(SyncFilter.FilterType.PAUSE_FILTER, video);
        return true;
    }

    @Override
    protected boolean allowStop(VideoInfo video, String reason) {
        filter.enable(SyncFilter.FilterType.STOP_FILTER, video);
        return true;
    }

    @Override
    protected boolean allowSeek(VideoInfo video, long seekPositionMS) {
        // Stores the seek target so that statuses far from it are dropped for 2000 ms.
        filter.enable(SyncFilter.FilterType.SEEK_FILTER, video, seekPositionMS);
        return true;
    }

    @Override
    protected boolean allowReceive(SyncMessage message) {
        return !filter.shouldFilter(message);
    }

    @Override
    public void setActiveTracks(VideoInfo video, List<VideoTrackInfo> tracks) {
        // A non-empty track list counts as captions on; a null or empty list counts as captions
        // off.
        if (tracks != null && !tracks.isEmpty()) {
            filter.enable(SyncFilter.FilterType.CC_ON_FILTER, video);
        } else {
            filter.enable(SyncFilter.FilterType.CC_OFF_FILTER, video);
        }
        super.setActiveTracks(video, tracks);
    }

    @Override
    public void disconnect() {
        filter.clear();
        super.disconnect();
    }
}

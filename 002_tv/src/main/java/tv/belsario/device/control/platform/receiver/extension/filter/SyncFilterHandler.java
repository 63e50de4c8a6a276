/*
 * Turns player commands into short-lived SyncFilter entries keyed by video, then drops incoming
 * sync messages that the filter matches, so status reports sent just after a command are not
 * routed on. Play, pause, stop and seek each install a filter for the video. A text-track change
 * installs a CC on or off filter before the base handling runs. A cleared seek removes the video's
 * filter, and reset empties them all.
 */
package tv.belsario.device.control.platform.receiver.extension.filter;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.device.control.platform.receiver.channel.DeviceChannel;
import tv.belsario.device.control.platform.receiver.extension.BaseRoutingExtension;
import tv.belsario.device.control.platform.receiver.extension.filter.SyncFilter.FilterType;
import tv.belsario.sync.message.SyncMessage;

/**
 * Sync extension that drops or adjusts video status messages
 * right after player commands
 *
 */
public class SyncFilterHandler extends BaseRoutingExtension {

	private SyncFilter filter;

	/**
	 * Constructor
	 */
	public SyncFilterHandler(DeviceChannel messageChannel) {
		super(messageChannel);
	}

	@Override
	protected void init() {
		super.init();
		// Created here rather than in the constructor, so every hook below depends on init having
		// run before it is called.
		filter  = new SyncFilter();
	}

	@Override
	protected boolean onSeekCleared(VideoInfo videoInfo, long seekIntervalMs) {
		// Removes whatever filter the video holds, not only a seek filter.
		filter.disableFilter(videoInfo);
		return true;
	}

	@Override
	protected boolean onPlay(VideoInfo videoInfo) {
		filter.enableFilter(FilterType.PLAY_FILTER, videoInfo);
		return true;
	}

	@Override
	protected boolean onPause(VideoInfo videoInfo) {
		filter.enableFilter(FilterType.PAUSE_FILTER, videoInfo);
		return true;
	}

	@Override
	protected boolean onStop(VideoInfo videoInfo, String reason) {
		filter.enableFilter(FilterType.STOP_FILTER, videoInfo);
		return true;
	}

	@Override
	protected boolean onSeek(VideoInfo videoInfo, long seekIntervalMs) {
		// seekIntervalMs becomes the target position. With a target of 60000, a reported position
		// of 95000 is dropped while 85000 passes, since the tolerance is 30000. A target of 0
		// never drops anything.
		filter.enableFilterAt(FilterType.SEEK_FILTER, videoInfo, seekIntervalMs);
		return true;
	}

	@Override
	protected boolean acceptMessage(SyncMessage syncMessage) {
		// shouldFilter returns true to mean drop, hence the negation. CC filters rewrite the
		// message and still let it through.
		return !filter.shouldFilter(syncMessage);
	}
	
	@Override
	public void onTextTracksChanged(VideoInfo videoInfo, List<VideoTrackInfo> textTracks) {
		
		// A null or empty list counts as captions off.
		if ((null != textTracks)
			&& (!textTracks.isEmpty())) {
			filter.enableFilter(FilterType.CC_ON_FILTER, videoInfo);
		}
		else {
			filter.enableFilter(FilterType.CC_OFF_FILTER, videoInfo);
		}		
	
		super.onTextTracksChanged(videoInfo, textTracks);
	}

	@Override
	public void reset() {
		filter.clearFilters();
		super.reset();
	}

}

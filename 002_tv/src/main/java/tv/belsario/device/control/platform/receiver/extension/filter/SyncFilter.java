package tv.belsario.device.control.platform.receiver.extension.filter;

import android.text.TextUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.core.VideoInfo;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Per-video filters keyed by video GUID that drop or rewrite status messages for a short time
 * after a player command, so stale device state does not undo the command. At most one filter
 * exists per video; a new one replaces the old.
 */
public class SyncFilter {

	private static final String TAG = "SyncFilter";
	
	/**
	 * Stop filters live 4000 ms, all other kinds 2000 ms.
	 */
	private static final long STOP_TIMEOUT_MS = 4 * 1000;
	private static final long FILTER_TIMEOUT_MS = 2 * 1000;
	/**
	 * A seek is taken as applied once the reported position is within 30000 ms of the target.
	 */
	private static final int SEEK_TOLERANCE_MS = 30000;

	/**
	 * Enumeration to represent the various types of filters
	 */
	public static enum FilterType {
		CC_OFF_FILTER, CC_ON_FILTER, NO_FILTER, SEEK_FILTER, STOP_FILTER, PAUSE_FILTER, PLAY_FILTER
	};
	
	//--------------------------------------------------------------------------
	// Entry to represent a filter
	//--------------------------------------------------------------------------
	static class FilterEntry {

		public FilterEntry() {
		}

		/**
		 * Date when filter created
		 */
		private Date createdAt = new Date();
		
		/**
		 * Type
		 */
		private FilterType type;
		
		/**
		 * Represents the video
		 */
		private VideoInfo video;
		
		/**
		 * Intended seek position
		 */
		private long targetPosition;
		
		public long elapsedMs() {
			return (new Date()).getTime() - createdAt.getTime();
		}
		
		/**
		 * NO_FILTER never expires; it is only removed by disable, clear or replacement.
		 */
		public boolean isExpired() {
			// Stop filters are expired
			// after STOP_TIMEOUT
			if ((elapsedMs() > STOP_TIMEOUT_MS)
					&& (type == SyncFilter.FilterType.STOP_FILTER)) {
				return true;
			}
			
			// Seek filters are expired after FILTER_TIMEOUT_MS
			if ((elapsedMs() > FILTER_TIMEOUT_MS)
					&& (type == SyncFilter.FilterType.SEEK_FILTER))  {
				return true;
			}
			
			// CC filters expire after FILTER_TIMEOUT_MS
			if ((elapsedMs() > FILTER_TIMEOUT_MS)
					&& ((type == SyncFilter.FilterType.CC_ON_FILTER)
							|| (type == SyncFilter.FilterType.CC_OFF_FILTER)))  {
				return true;		
			}
			
			// play or pause expire after FILTER_TIMEOUT_MS
			if ((elapsedMs() > FILTER_TIMEOUT_MS)
					&& ((type == SyncFilter.FilterType.PLAY_FILTER)
							|| (type == SyncFilter.FilterType.PAUSE_FILTER)))  {
				return true;				
			}
			
			return false;
		}
	}
	
	/**
	 * Concurrent map, so iteration in cleanup and toString can run alongside puts and removes.
	 */
	private Map<String, FilterEntry> filters = new ConcurrentHashMap<String, FilterEntry>();

	/**
	 * Constructor
	 */
	public SyncFilter() {
		clearFilters();
	}

	/**
	 * Returns true if there is a filter that can be applied to the message
	 * 
	 * @param message message
	 * @return true/false
	 */
	public boolean shouldFilter(SyncMessage message) {
		
		// First, if message is not VideoStatusMessage, nothing to filter
		if (!(message instanceof VideoStatusMessage)) {
			return false;
		}
	
		// Now that we have a VideoStatusMessage,
		// Check if we need to do any level of filtering based on the videoInfo
		// received from the message
		VideoStatusMessage videoStatusMessage = (VideoStatusMessage) message;
		String videoInfoHash = videoStatusMessage.getGUID();

		// Messages with an empty GUID never match a filter.
		FilterEntry filterEntry = TextUtils.isEmpty(videoInfoHash) ? null : filters.get(videoInfoHash);
		if (null == filterEntry) {
			return false;
		} else {
			// Check if filter has expired, then clean up
			if (filterEntry.type != FilterType.NO_FILTER) {
				if (filterEntry.isExpired()) {
					// An expired entry is removed but still applied to this one message.
					filters.remove(videoInfoHash);
				}
				if (filterEntry.type == FilterType.STOP_FILTER) {
					Logger.w(TAG, "FILTERING for STOP!");
					Logger.w(TAG, String.format("Message = %s", message.toString()));
					Logger.w(TAG, this.toString());
					return true;

				} else if ((filterEntry.type == FilterType.PAUSE_FILTER)
						&& "PLAYING".equals(videoStatusMessage.getVideoStatus())) {
					Logger.w(TAG, "FILTERING for PAUSE!");
					Logger.w(TAG, String.format("Message = %s", message.toString()));
					Logger.w(TAG, this.toString());
					return true;
				} else if ((filterEntry.type == FilterType.PLAY_FILTER)
						&& "PAUSED_BY_USER"
								.equals(videoStatusMessage.getVideoStatus())) {
					Logger.w(TAG, "FILTERING for PLAY!");
					Logger.w(TAG, String.format("Message = %s", message.toString()));
					Logger.w(TAG, this.toString());
					return true;
				} else if ((filterEntry.type == FilterType.SEEK_FILTER)
						&& ("PLAYING".equals(videoStatusMessage
								.getVideoStatus())
								|| "BUFFERING".equals(videoStatusMessage
										.getVideoStatus())
								|| "LOADING".equals(videoStatusMessage
										.getVideoStatus())
								|| "PAUSED_BY_USER"
										.equals(videoStatusMessage
												.getVideoStatus()))) {
					// A target of 0 means no position was given, so the seek filter drops nothing.
					if (0 != filterEntry.targetPosition) {
						// Example: target 60000 drops reported positions below 30000 or above
						// 90000.
						if (   ((filterEntry.targetPosition + SEEK_TOLERANCE_MS < videoStatusMessage
								.getVideoPosition()))
							|| (filterEntry.targetPosition - SEEK_TOLERANCE_MS > videoStatusMessage
								.getVideoPosition()))
							{
							Logger.w(TAG, "FILTERING for SEEK!");
							Logger.w(TAG, "Message = " + message.toString());
							Logger.w(TAG, this.toString());

							return true;
						}
					}

				} else if ((filterEntry.type == FilterType.CC_OFF_FILTER)
						&& (null != videoStatusMessage.getClosedCaptions())
						&& (null != videoStatusMessage.getClosedCaptions()
								.getCurrentTextTrack())) {
					// CC filters never drop a message; they rewrite its caption state to match the
					// last command and let it through.
					videoStatusMessage.getClosedCaptions()
							.setCurrentTextTrack(null);
					// return message so it can be applied
					Logger.w(TAG, "MODIFYING for CC OFF!");
					Logger.w(TAG, "Message = " + videoStatusMessage);
					return false;

				} else if ((filterEntry.type == FilterType.CC_ON_FILTER)
						&& (null != videoStatusMessage.getClosedCaptions())
						&& (null == videoStatusMessage.getClosedCaptions()
								.getCurrentTextTrack())) {
					// A placeholder track only marks captions as on.
					SyncTextTrack syncTextTrack = new SyncTextTrack(
							1, "fake");
					videoStatusMessage.getClosedCaptions().setCurrentTextTrack(
							syncTextTrack);
					Logger.w(TAG, "MODIFYING for CC ON!");
					Logger.w(TAG, "Message = " + message);
					return false;
				}
			}

		}

		// No filtering
		return false;
	}

	/**
	 * Enable filter for current SyncMessage
	 * 
	 * @param type
	 * @param videoInfo
	 */
	public void enableFilter(FilterType type, VideoInfo videoInfo) {
		
		// Position 0 disables the seek position check in shouldFilter.
		enableFilterAt(type, videoInfo, 0);
	}
	
	/**
	 * Enable a filter with a target position
	 * @param type
	 * @param videoInfo
	 * @param intervalMs target position of the video
	 */
	public void enableFilterAt(FilterType type,
			   VideoInfo videoInfo, long intervalMs) {

		// Clean expired filters first
		cleanExpiredFilters();

		// Enable new filter
		FilterEntry filterEntry = new FilterEntry();
		filterEntry.video = videoInfo;
		filterEntry.type = type;
		filterEntry.createdAt = new Date();
		filterEntry.targetPosition = intervalMs;

		String videoInfoHash = filterKey(videoInfo);
		// A video without a GUID gets no filter.
		if (!TextUtils.isEmpty(videoInfoHash)) {
			filters.put(videoInfoHash, filterEntry);
		}

		Logger.v(TAG, "Enable filter");
		Logger.v(TAG, this.toString());
	}
	
	/**
	 * Disable all filters of a video
	 * 
	 * @param videoInfo
	 *            the video for which filters should be disabled
	 */
	public void disableFilter(VideoInfo videoInfo) {

		String videoInfoHash = filterKey(videoInfo);
		if (!TextUtils.isEmpty(videoInfoHash)) {
			filters.remove(videoInfoHash);
			Logger.v(TAG,
					String.format("Disable filters for %s", videoInfo));
		} else {
			Logger.w(TAG,
					String.format("Trying to disable filters for a null video"));
		}
		Logger.v(TAG, this.toString());
	}

	/**
	 * Clear all filters manually
	 */
	public void clearFilters() {
		filters.clear();
		
		Logger.v(TAG, "Disable filters");
		Logger.v(TAG, this.toString());		
	}

	private void cleanExpiredFilters() {

		Iterator<Map.Entry<String, FilterEntry>> iter = filters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FilterEntry> entry = iter.next();
			if (entry.getValue().isExpired()) {
				iter.remove();
			}
		}		
		Logger.v(TAG, "Clean filters");
		Logger.v(TAG, this.toString());
	}

	/**
	 * Returns an empty string for a null video or a missing GUID.
	 */
	private String filterKey(VideoInfo videoInfo) {
		if ((null != videoInfo) && (!TextUtils.isEmpty(videoInfo.getGUID()))) {
			return videoInfo.getGUID();
		} else {
			return "";
		}
	}	
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("------------------------------------\n");
		sb.append("Sync HB Filter\n");
		sb.append("------------------------------------\n");
		for (Map.Entry<String, FilterEntry> entry : filters.entrySet()) {
			sb.append(String.format("FilteredVideoInfo       = %s\n", entry.getValue().video));
			sb.append(String.format("FilterType              = %s\n", entry.getValue().type));
			// This prints elapsed time, not time remaining.
			sb.append(String.format("FilterTimeLeft          = %d\n", entry.getValue().elapsedMs()));
			sb.append(String.format("TargetPosition          = %d\n", entry.getValue().targetPosition));
			sb.append("------------------------------------\n");
		}
		
		return sb.toString();
	}
}

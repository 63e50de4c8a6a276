/*
 * Drops or rewrites incoming video status messages that contradict a recently issued command, for
 * a short time after it. enable stores one FilterEntry per video GUID, replacing any earlier entry
 * for that GUID, after first purging expired entries. shouldFilter looks up the entry for the
 * message's GUID and, depending on the filter type, drops the message, rewrites its caption track,
 * or lets it through. disable removes one video's entry and clear removes all of them. Because the
 * map is a ConcurrentHashMap, it can be iterated and changed at the same time without a
 * ConcurrentModificationException.
 */
package tv.belsario.model.controllers.services.sync.extensions.filter;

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

public class SyncFilter {

    private static final String TAG = "SyncFilter";

    public enum FilterType {
        CC_OFF_FILTER,
        CC_ON_FILTER,
        NO_FILTER,
        SEEK_FILTER,
        STOP_FILTER,
        PAUSE_FILTER,
        PLAY_FILTER
    }


    /**
     * Expiry windows: a STOP entry lasts 4000 ms and every other filtering type lasts 2000 ms. A
     * seek counts as reached once the reported position is within 30000 ms of the target on either
     * side.
     */
    private static final long STOP_EXPIRY_MS = 4 * 1000;
    private static final long FILTER_EXPIRY_MS = 2 * 1000;
    private static final int SEEK_TOLERANCE_MS = 30 * 1000;
    /**
     * One pending filter: its type, the video it belongs to, an optional seek target in
     * milliseconds (0 means no target) and the creation time that its age is measured from.
     */
    static class FilterEntry {
        private VideoInfo video;
        private FilterType type;
        private long targetPosition;
        private Date timestamp;

        public FilterEntry() {
            timestamp = new Date();
        }

        public long getAgeMillis() {
            return new Date().getTime() - timestamp.getTime();
        }

        /**
         * STOP expires after more than 4000 ms; SEEK, CC_ON, CC_OFF, PLAY and PAUSE expire after
         * more than 2000 ms. NO_FILTER returns false at any age, so such an entry stays until it
         * is replaced, disabled or cleared. For example, a PAUSE entry aged 2500 ms is expired,
         * while a STOP entry of the same age is not.
         */
        public boolean isExpired() {
            if (getAgeMillis() > STOP_EXPIRY_MS && type == FilterType.STOP_FILTER) {
                return true;
            }
            if (getAgeMillis() > FILTER_EXPIRY_MS && type == FilterType.SEEK_FILTER) {
                return true;
            }
            if (getAgeMillis() > FILTER_EXPIRY_MS && (type == FilterType.CC_ON_FILTER || type == FilterType.CC_OFF_FILTER)) {
                return true;
            }
            if (getAgeMillis() > FILTER_EXPIRY_MS && (type == FilterType.PLAY_FILTER || type== FilterType.PAUSE_FILTER)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Keyed by video GUID; enable stores nothing for an empty GUID.
     */
    private Map<String, FilterEntry> filters = new ConcurrentHashMap<>();

    public SyncFilter() {
        clear();
    }

    /**
     * Runs at the start of each enable call, so stale entries for other videos are purged only
     * when a new filter is set. shouldFilter removes just the expired entry it looked up.
     */
    private void cleanExpired() {
        Iterator<Map.Entry<String, FilterEntry>> iter = filters.entrySet().iterator();
        while (iter.hasNext()) {
            FilterEntry fe = iter.next().getValue();
            if (fe.isExpired()) {
                iter.remove();
            }
        }
        Logger.v(TAG, "Clean filters");
        Logger.v(TAG, toString());
    }

    /**
     * A null video and an empty GUID both map to the empty string, which enable and disable treat
     * as having no key.
     */
    private String getGuid(VideoInfo video) {
        return video != null && !TextUtils.isEmpty(video.getGUID()) ? video.getGUID() : "";
    }

    /**
     * Returns true to drop the message. Only a VideoStatusMessage with a non-empty GUID that has
     * an entry is checked. An expired entry is removed here but still applied to this one message.
     * STOP drops any status; PAUSE drops PLAYING; PLAY drops PAUSED_BY_USER. SEEK drops PLAYING,
     * BUFFERING, LOADING or PAUSED_BY_USER messages that lie outside the tolerance: with target
     * 60000, positions below 30000 or above 90000 are dropped and 45000 passes, while a target of
     * 0 drops nothing.
     */
    public boolean shouldFilter(SyncMessage msg) {

        if (!(msg instanceof VideoStatusMessage)) {
            return false;
        }

        VideoStatusMessage vsMsg = (VideoStatusMessage) msg;

        FilterEntry entry = null;
        String filteredMessageGUID = vsMsg.getGUID();
        if (!TextUtils.isEmpty(filteredMessageGUID)) {
            entry = filters.get(filteredMessageGUID);
        } else {
            entry = null;
        }
        if (entry == null) {
            return false;
        }
        if (entry.type != FilterType.NO_FILTER) {
            if (entry.isExpired()) {
                filters.remove(filteredMessageGUID);
            }

            if (entry.type == FilterType.STOP_FILTER) {
                Logger.w(TAG, "FILTERING for STOP!");
                Logger.w(TAG, String.format("Message = %s", msg.toString()));
                Logger.w(TAG, this.toString());
                return true;
            } else if (entry.type == FilterType.PAUSE_FILTER && "PLAYING".equals(vsMsg.getVideoStatus())) {
                Logger.w(TAG, "FILTERING for PAUSE!");
                Logger.w(TAG, String.format("Message = %s", msg.toString()));
                Logger.w(TAG, this.toString());
                return true;
            } else if (entry.type == FilterType.PLAY_FILTER && "PAUSED_BY_USER".equals(vsMsg.getVideoStatus())) {
                Logger.w(TAG, "FILTERING for PLAY!");
                Logger.w(TAG, String.format("Message = %s", msg.toString()));
                Logger.w(TAG, this.toString());
                return true;
            } else if (entry.type == FilterType.SEEK_FILTER && ("PLAYING".equals(vsMsg.getVideoStatus()) || "BUFFERING".equals(vsMsg.getVideoStatus()) || "LOADING".equals(vsMsg.getVideoStatus()) || "PAUSED_BY_USER".equals(vsMsg.getVideoStatus()))) {
                // Drop status messages whose position is still far from the seek target
                if (0 != entry.targetPosition &&
                        (entry.targetPosition + SEEK_TOLERANCE_MS < vsMsg.getVideoPosition() ||
                         entry.targetPosition - SEEK_TOLERANCE_MS > vsMsg.getVideoPosition())) {
                    Logger.w(TAG, "FILTERING for SEEK!");
                    Logger.w(TAG, "Message = " + msg.toString());
                    Logger.w(TAG, this.toString());
                    return true;
                }
            } else if (entry.type == FilterType.CC_OFF_FILTER && vsMsg.getClosedCaptions() != null && vsMsg.getClosedCaptions().getCurrentTextTrack() != null) {
                // Clears the current track so that, while a CC_OFF entry is active, the message
                // reports captions off. It returns false, so the modified message is still
                // delivered.
                vsMsg.getClosedCaptions().setCurrentTextTrack(null);
                Logger.w(TAG, "MODIFYING for CC OFF!");
                Logger.w(TAG, "Message = " +vsMsg);
                return false;
            } else if (entry.type == FilterType.CC_ON_FILTER && vsMsg.getClosedCaptions() != null && vsMsg.getClosedCaptions().getCurrentTextTrack() == null) {
                // When captions were just turned on but the status carries no current track, a
                // placeholder track with id 1 is inserted so the message reports captions on.
                SyncTextTrack defaultTrack = new SyncTextTrack(1L, "fake");
                vsMsg.getClosedCaptions().setCurrentTextTrack(defaultTrack);
                Logger.w(TAG, "MODIFYING for CC ON!");
                Logger.w(TAG, "Message = " + msg);
                return false;
            }
        }

        return false;
    }

    /**
     * Sets a filter with target 0. For SEEK_FILTER, target 0 means no message is dropped by
     * position.
     */
    public void enable(FilterType type, VideoInfo video) {
        enable(type, video, 0);
    }

    /**
     * Replaces any existing entry for the same GUID, so only the latest command per video is
     * filtered. A null video, or one without a GUID, is logged but not stored.
     */
    public void enable(FilterType type, VideoInfo video, long target) {
        cleanExpired();
        FilterEntry filterEntry = new FilterEntry();
        filterEntry.video = video;
        filterEntry.type = type;
        filterEntry.timestamp = new Date();
        filterEntry.targetPosition = target;
        String guid = getGuid(video);
        if (!TextUtils.isEmpty(guid)) {
            filters.put(guid, filterEntry);
        }
        Logger.v(TAG, "Enable filter");
        Logger.v(TAG, toString());
    }

    /**
     * Removes only the entry for this video's GUID; entries for other videos stay.
     */
    public void disable(VideoInfo video) {
        String guid = getGuid(video);
        if (!TextUtils.isEmpty(guid)) {
            filters.remove(guid);
            Logger.v(TAG, String.format("Disable filters for %s", video));
        } else {
            Logger.w(TAG, String.format("Trying to disable filters for a null video"));
        }
        Logger.v(TAG, this.toString());
    }

    public void clear() {
        filters.clear();
        Logger.v(TAG, "Disable filters");
        Logger.v(TAG, toString());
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
            // This value is the entry's age in milliseconds since creation.
            sb.append(String.format("FilterTimeLeft          = %d\n", entry.getValue().getAgeMillis()));
            sb.append(String.format("TargetPosition          = %d\n", entry.getValue().targetPosition));
            sb.append("------------------------------------\n");
        }
        return sb.toString();
    }
}

/*
 * Holds the caption tracks reported in a video status and the one being shown. VideoSyncMessage
 * converts it to and from the "cc" object inside "vstatus". The track list is created once and
 * changed in place.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text tracks of the video on the screen and the one shown: {"current": track, "tracks": [track, ...]}.
 */
public class SyncTextTrackStatus {

    private SyncTextTrack currentTextTrack;
    private final List<SyncTextTrack> availableTracks = new ArrayList<>();

    public SyncTextTrack getCurrentTextTrack() {
        return currentTextTrack;
    }

    public void setCurrentTextTrack(SyncTextTrack currentTextTrack) {
        this.currentTextTrack = currentTextTrack;
    }

    /**
     * Returns the list itself, so adding to it changes both what toJSON writes and what
     * areTracksAvailable reports.
     */
    public List<SyncTextTrack> getAvailableTracks() {
        return availableTracks;
    }

    public boolean areTracksAvailable() {
        return !availableTracks.isEmpty();
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (currentTextTrack != null) {
            json.put("current", currentTextTrack.toJSON());
        }
        JSONArray tracks = new JSONArray();
        for (SyncTextTrack track : availableTracks) {
            tracks.put(track.toJSON());
        }
        // "tracks" is always written, as [] when the list is empty, while "current" is omitted
        // when null.
        json.put("tracks", tracks);
        return json;
    }

    /**
     * json must be non-null; VideoSyncMessage calls this only after finding a "cc" object.
     */
    static SyncTextTrackStatus fromJSON(JSONObject json) {
        SyncTextTrackStatus status = new SyncTextTrackStatus();
        status.currentTextTrack = SyncTextTrack.fromJSON(json.optJSONObject("current"));
        JSONArray tracks = json.optJSONArray("tracks");
        if (tracks != null) {
            for (int i = 0; i < tracks.length(); i++) {
                // Entries that are not objects give null from optJSONObject and are skipped, so
                // ["x", {"id":2}] yields one track.
                SyncTextTrack track = SyncTextTrack.fromJSON(tracks.optJSONObject(i));
                if (track != null) {
                    status.availableTracks.add(track);
                }
            }
        }
        return status;
    }
}

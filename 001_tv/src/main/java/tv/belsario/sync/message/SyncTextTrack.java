/*
 * Immutable caption track made of an id and a language code, converted to and from the {"id",
 * "lang"} object used inside SyncTextTrackStatus.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text (closed caption) track of the video on the screen: {"id": ..., "lang": ...}.
 */
public class SyncTextTrack {

    private final long trackId;
    private final String languageCode;

    public SyncTextTrack(long trackId, String languageCode) {
        this.trackId = trackId;
        this.languageCode = languageCode;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", trackId);
        json.put("lang", languageCode);
        return json;
    }

    static SyncTextTrack fromJSON(JSONObject json) {
        // Null input gives null, so callers can skip absent entries. A missing id reads as 0 and a
        // missing lang as null.
        return json == null ? null : new SyncTextTrack(json.optLong("id"), json.optString("lang", null));
    }
}

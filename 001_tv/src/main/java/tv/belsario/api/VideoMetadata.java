/*
 * Holds descriptive data for one video: identifiers, display text, an image link, live and
 * authentication flags, cue points, and a JSON object of custom fields. Every string setter turns
 * null into an empty string, and setCustomMetadata turns null into a new empty JSONObject, so
 * these getters never return null. Cue points are always kept in milliseconds.
 * setCuePointsInSeconds scales its input and delegates to setCuePointsInMilliseconds, which stores
 * the values through storeCuePoints. copy builds a new instance through the same setters.
 */
package tv.belsario.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMetadata {
    /* region private properties */
    private String guid;
    private String title;
    private String subtitle;
    private String description;
    private String imageUrl;
    private boolean live;
    private boolean authenticationRequired;
    /**
     * Starts as an empty array rather than null, so getCuePoints and getCuePointsJSONArray work
     * before any cue points are set.
     */
    private Long[] cuePoints;
    private JSONObject customMetadata;
    /* endregion */

    /* region constructor */
    public VideoMetadata() {
        guid = "";
        title = "";
        subtitle = "";
        description = "";
        imageUrl = "";
        live = false;
        authenticationRequired = false;
        cuePoints = new Long[0];
        customMetadata = new JSONObject();
    }
    /* endregion */

    /* region private methods */
    private void storeCuePoints(List<Long> inCuePoints) {
        // Copies the list into a new array, so later changes to the caller's list do not reach the
        // stored cue points.
        cuePoints = inCuePoints.toArray(new Long[inCuePoints.size()]);
    }
    /* endregion */

    /* region public getters and setters */
    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        if (guid == null) {
            guid = "";
        }
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        if (subtitle == null) {
            subtitle = "";
        }
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if (description == null) {
            description = "";
        }
        this.description = description;
    }

    public String getImageURL() {
        return imageUrl;
    }

    public void setImageURL(String imageURL) {
        if (imageURL == null) {
            imageURL = "";
        }
        this.imageUrl = imageURL;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean isLive) {
        this.live = isLive;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public void setAuthenticationRequired(boolean isRequired) {
        this.authenticationRequired = isRequired;
    }

    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(JSONObject customMetadata) {
        if (customMetadata == null) {
            customMetadata = new JSONObject();
        }
        this.customMetadata = customMetadata;
    }

    public void setCuePointsInSeconds(List<Long> cuePoints) {
        if (cuePoints == null) {
            // A null list leaves the existing cue points in place rather than clearing them.
            return;
        }
        List<Long> milliSeconds = new ArrayList<>();
        for (int index = 0; index < cuePoints.size(); index++) {
            // Each value is multiplied as a long, so 90 seconds becomes 90000 milliseconds.
            milliSeconds.add(1000 * cuePoints.get(index));
        }
        setCuePointsInMilliseconds(milliSeconds);
    }

    public void setCuePointsInMilliseconds(List<Long> cuePoints) {
        if (cuePoints == null) {
            return;
        }
        storeCuePoints(cuePoints);
    }

    public List<Long> getCuePoints() {
        // Arrays.asList returns a fixed-size view backed by the array. Callers cannot add or
        // remove entries, but setting an element writes into this instance's cue points.
        return Arrays.asList(cuePoints);
    }

    /**
     * Builds a new JSONArray that holds the millisecond values in stored order.
     */
    public JSONArray getCuePointsJSONArray() {
        JSONArray jArr = new JSONArray();
        for (Long cuePoint : cuePoints) {
            jArr.put(cuePoint);
        }
        return jArr;
    }
    /* endregion */

    /* region Utility methods */
    public VideoMetadata copy() {
        VideoMetadata clone = new VideoMetadata();
        clone.setGUID(guid);
        clone.setTitle(title);
        clone.setSubtitle(subtitle);
        clone.setDescription(description);
        clone.setImageURL(imageUrl);
        clone.setLive(live);
        clone.setAuthenticationRequired(authenticationRequired);
        // Passing the list view is enough, because storeCuePoints copies it into a separate array
        // for the clone.
        clone.storeCuePoints(getCuePoints());
        // The clone gets the same JSONObject reference, so edits to one instance's custom metadata
        // are seen by the other. All the other copied fields are strings or primitives.
        clone.setCustomMetadata(customMetadata);
        return clone;
    }

    public String toString() {
        // Produces, for example, "[abc123 My Show]". Both fields are at worst empty, never null.
        return String.format("[%s %s]", guid, title);
    }
    /* endregion */
}

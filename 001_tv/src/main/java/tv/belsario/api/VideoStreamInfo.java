/*
 * Describes how to play one video stream: its URL, protocol, track list, DRM scheme with license
 * URL and custom data, and a JSON object of extra fields. Setters replace null with a default: an
 * empty string, Protocol.ANY, DRM.NONE or a new JSONObject. setTracks is the exception and stores
 * its argument as given. copy writes the fields directly and gives the clone its own track list
 * and its own parsed copy of the JSON object, while the VideoTrackInfo objects in the list are
 * shared.
 */
package tv.belsario.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class VideoStreamInfo {
    // region Log tag
    private static final String TAG = "VideoStreamInfo";
    // endregion

    // region private properties
    private String guid;
    private String videoUrl;
    private ScreenType.Protocol screenProtocol;
    /**
     * getTracks returns this list itself, so adding to the returned list changes this instance.
     */
    private List<VideoTrackInfo> tracks;
    private ScreenType.DRM drm;
    private String drmLicenseUrl;
    private String drmCustomData;
    private JSONObject customStreamInfo;
    /// endregion

    // region constructor
    public VideoStreamInfo() {
        guid = "";
        videoUrl = "";
        screenProtocol = ScreenType.Protocol.ANY;
        tracks = new ArrayList<>();
        // Defaults to NONE, unlike ScreenType, which starts with DRM.ANY.
        drm = ScreenType.DRM.NONE;
        drmLicenseUrl = "";
        drmCustomData = "";
        customStreamInfo = new JSONObject();
    }
    /// endregion

    // region public getters and setters
    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        if (guid == null) {
            guid = "";
        }
        this.guid = guid;
    }

    public String getVideoURL() {
        return videoUrl;
    }

    public void setVideoURL(String videoUrl) {
        if (videoUrl == null) {
            videoUrl = "";
        }
        this.videoUrl = videoUrl;
    }

    public ScreenType.Protocol getScreenProtocol() {
        return screenProtocol;
    }

    public void setScreenProtocol(ScreenType.Protocol protocol) {
        if (protocol == null) {
            protocol = ScreenType.Protocol.ANY;
        }
        this.screenProtocol = protocol;
    }

    public List<VideoTrackInfo> getTracks() {
        return tracks;
    }

    public void setTracks(List<VideoTrackInfo> tracks) {
        this.tracks = tracks;
    }

    public ScreenType.DRM getDRM() {
        return drm;
    }

    public void setDRM(ScreenType.DRM drm) {
        if (drm == null) {
            drm = ScreenType.DRM.NONE;
        }
        this.drm = drm;
    }

    public String getDrmLicenseURL() {
        return drmLicenseUrl;
    }

    public void setDrmLicenseURL(String licenseUrl) {
        if (licenseUrl == null) {
            licenseUrl = "";
        }
        this.drmLicenseUrl = licenseUrl;
    }

    public String getDrmCustomData() {
        return drmCustomData;
    }

    public void setDrmCustomData(String drmCustomData) {
        if (drmCustomData == null) {
            drmCustomData = "";
        }
        this.drmCustomData = drmCustomData;
    }

    public JSONObject getCustomStreamInfo() {
        return customStreamInfo;
    }

    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        if (customStreamInfo == null) {
            customStreamInfo = new JSONObject();
        }
        this.customStreamInfo = customStreamInfo;
    }
    // endregion

    // region utility methods
    public VideoStreamInfo copy() {
        VideoStreamInfo clone = new VideoStreamInfo();
        clone.guid = guid;
        clone.videoUrl = videoUrl;
        // A new ArrayList holds the same track objects, so adding or removing tracks on the clone
        // leaves this instance's list unchanged.
        clone.tracks = new ArrayList<>(tracks);
        clone.screenProtocol = screenProtocol;
        clone.drm = drm;
        clone.drmLicenseUrl = drmLicenseUrl;
        clone.drmCustomData = drmCustomData;
        try {
            // Serializing and reparsing gives the clone an independent JSONObject. If parsing
            // throws, the clone keeps the empty object from its constructor and a warning is
            // logged.
            clone.customStreamInfo = new JSONObject(customStreamInfo.toString());
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }

        return clone;
    }

    public String toString() {
        return String.format("[%s %s]", guid, videoUrl);
    }
    // endregion
}

/*
 * Holds the video fields shared by the hello, start, status and sender-test messages and maps them
 * to four optional JSON parts. Status setters also set hasVideoStatus. That flag, together with
 * guid, live, adID and any non-null extended fields, decides which parts writeBody emits. readBody
 * overwrites only the parts present in the JSON and upper-cases statuses, so checks such as
 * HelloMessage.isVideoInProgress see a single spelling.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body shared by the messages that carry a video: its info ("vinfo": id, url, islive), extended
 * info ("vinfoext": title, subtitle, desc, imgurl, cuepoints, protocoltype, drmtype, drmlicenseurl,
 * drmcustomdata, customstreaminfo, custommetadata), playback status ("vstatus": id, st, du, po, vol,
 * caps, cc) and ad status ("adstatus": id, st, du, po, qu). The keys are those app.json.JsonCodec
 * reads. Only the parts that were set are written.
 */
public abstract class VideoSyncMessage extends SyncMessage {

    /** Bits of the "caps" value of the video status. */
    public static final int CAP_PLAY_PAUSE = 1;
    public static final int CAP_SEEK_FORWARD = 2;
    public static final int CAP_SEEK_BACKWARD = 4;
    public static final int CAP_CAPTIONS = 8;
    public static final int CAP_VOLUME = 16;

    // vinfo
    protected String guid;
    protected String videoURL;
    protected boolean live;
    // vinfoext
    protected String title;
    protected String subTitle;
    protected String videoDescription;
    protected String imageURL;
    protected List<Long> cuepoints;
    protected String protocolType;
    protected String drmType;
    protected String drmLicenseURL;
    protected String drmCustomData;
    protected JSONObject customStreamInfo;
    protected JSONObject customMetadata;
    // vstatus
    protected boolean hasVideoStatus;
    /**
     * These defaults are what writeBody sends when a video status exists but they were never set:
     * "UNKNOWN", and -1 for duration and position.
     */
    protected String videoStatus = "UNKNOWN";
    protected long videoDuration = -1;
    protected long videoPosition = -1;
    /**
     * volumeLevel, caps and closedCaptions have no setters in this class; here only readBody fills
     * them.
     */
    protected long volumeLevel;
    protected int caps;
    protected SyncTextTrackStatus closedCaptions;
    // adstatus
    protected String adID;
    /**
     * The ad defaults mirror the video ones; they are written only once adID is non-null.
     */
    protected String adStatus = "UNKNOWN";
    protected long adDuration = -1;
    protected long adPosition = -1;
    protected long adQuartile = -1;

    protected VideoSyncMessage(String name) {
        super(name);
    }

    public String getGUID() { return guid; }
    public void setGUID(String guid) { this.guid = guid; }
    public String getVideoURL() { return videoURL; }
    public void setVideoURL(String videoURL) { this.videoURL = videoURL; }
    public boolean isLive() { return live; }
    public void setIsLive(boolean live) { this.live = live; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public String getVideoDescription() { return videoDescription; }
    public void setVideoDescription(String videoDescription) { this.videoDescription = videoDescription; }
    public String getImageURL() { return imageURL; }
    public void setImageURL(String imageURL) { this.imageURL = imageURL; }
    public List<Long> getCuepoints() { return cuepoints; }
    public void setCuepoints(List<Long> cuepoints) { this.cuepoints = cuepoints; }
    public void setProtocolType(String protocolType) { this.protocolType = protocolType; }
    public void setDrmType(String drmType) { this.drmType = drmType; }
    public void setDrmLicenseURL(String drmLicenseURL) { this.drmLicenseURL = drmLicenseURL; }
    public void setDrmCustomData(String drmCustomData) { this.drmCustomData = drmCustomData; }
    public void setCustomStreamInfo(JSONObject customStreamInfo) { this.customStreamInfo = customStreamInfo; }
    public void setCustomMetadata(JSONObject customMetadata) { this.customMetadata = customMetadata; }

    public String getVideoStatus() { return videoStatus; }
    /**
     * Each status setter flags hasVideoStatus. So even setVideoPosition(0) alone makes writeBody
     * emit a full "vstatus", with the defaults for the rest.
     */
    public void setVideoStatus(String videoStatus) { this.videoStatus = videoStatus; hasVideoStatus = true; }
    public long getVideoDuration() { return videoDuration; }
    public void setVideoDuration(long videoDuration) { this.videoDuration = videoDuration; hasVideoStatus = true; }
    public long getVideoPosition() { return videoPosition; }
    public void setVideoPosition(long videoPosition) { this.videoPosition = videoPosition; hasVideoStatus = true; }
    public long getVolumeLevel() { return volumeLevel; }
    public SyncTextTrackStatus getClosedCaptions() { return closedCaptions; }
    /**
     * Each may* test masks one bit of caps. For example, caps 9 (1 + 8) allows play/pause and
     * captions but not seeking or volume.
     */
    public boolean mayPlayPause() { return (caps & CAP_PLAY_PAUSE) != 0; }
    public boolean maySeekForward() { return (caps & CAP_SEEK_FORWARD) != 0; }
    public boolean maySeekBackward() { return (caps & CAP_SEEK_BACKWARD) != 0; }
    public boolean mayShowCaptions() { return (caps & CAP_CAPTIONS) != 0; }
    public boolean mayAdjustVolume() { return (caps & CAP_VOLUME) != 0; }

    /**
     * An ad counts as present only through adID; the other ad fields alone never make hasAd true.
     */
    public boolean hasAd() { return adID != null; }
    public String getAdID() { return adID; }
    public String getAdStatus() { return adStatus; }
    public long getAdDuration() { return adDuration; }
    public long getAdPosition() { return adPosition; }
    public long getAdQuartile() { return adQuartile; }

    @Override
    protected void writeBody(JSONObject json) throws JSONException {
        // vinfo is skipped for a non-live message with neither id nor url. A null id or url is
        // left out of vinfo, because org.json drops keys put with null.
        if (guid != null || videoURL != null || live) {
            JSONObject vinfo = new JSONObject();
            vinfo.put("id", guid);
            vinfo.put("url", videoURL);
            vinfo.put("islive", live);
            json.put("vinfo", vinfo);
        }
        // putOpt skips null values, so vinfoext is written only when at least one extended field
        // is set.
        JSONObject ext = new JSONObject();
        ext.putOpt("title", title);
        ext.putOpt("subtitle", subTitle);
        ext.putOpt("desc", videoDescription);
        ext.putOpt("imgurl", imageURL);
        if (cuepoints != null) {
            // The cue point list is copied into a JSON array of numbers at write time.
            ext.put("cuepoints", new JSONArray(cuepoints));
        }
        ext.putOpt("protocoltype", protocolType);
        ext.putOpt("drmtype", drmType);
        ext.putOpt("drmlicenseurl", drmLicenseURL);
        ext.putOpt("drmcustomdata", drmCustomData);
        ext.putOpt("customstreaminfo", customStreamInfo);
        ext.putOpt("custommetadata", customMetadata);
        if (ext.length() > 0) {
            json.put("vinfoext", ext);
        }
        // Captions alone also trigger vstatus, which then carries the status defaults. Its "id"
        // repeats guid and is dropped when guid is null.
        if (hasVideoStatus || closedCaptions != null) {
            JSONObject vstatus = new JSONObject();
            vstatus.put("id", guid);
            vstatus.put("st", videoStatus);
            vstatus.put("du", videoDuration);
            vstatus.put("po", videoPosition);
            vstatus.put("vol", volumeLevel);
            vstatus.put("caps", caps);
            if (closedCaptions != null) {
                vstatus.put("cc", closedCaptions.toJSON());
            }
            json.put("vstatus", vstatus);
        }
        if (adID != null) {
            JSONObject ad = new JSONObject();
            ad.put("id", adID);
            ad.put("st", adStatus);
            ad.put("du", adDuration);
            ad.put("po", adPosition);
            ad.put("qu", adQuartile);
            json.put("adstatus", ad);
        }
    }

    @Override
    protected void readBody(JSONObject json) throws JSONException {
        // Each part is read only when its object is present. Absent parts leave the fields as they
        // were, such as the position set by StartMessage's constructor.
        JSONObject vinfo = json.optJSONObject("vinfo");
        if (vinfo != null) {
            // Inside a present part, missing string keys become null and overwrite earlier values;
            // a missing islive reads as false.
            guid = vinfo.optString("id", null);
            videoURL = vinfo.optString("url", null);
            live = vinfo.optBoolean("islive");
        }
        JSONObject ext = json.optJSONObject("vinfoext");
        if (ext != null) {
            title = ext.optString("title", null);
            subTitle = ext.optString("subtitle", null);
            videoDescription = ext.optString("desc", null);
            imageURL = ext.optString("imgurl", null);
            // Unlike the other extended fields, cuepoints keep their previous list when the array
            // is absent. A non-number entry makes getLong throw, which fromJSONString turns into
            // null.
            JSONArray cues = ext.optJSONArray("cuepoints");
            if (cues != null) {
                cuepoints = new ArrayList<>();
                for (int i = 0; i < cues.length(); i++) {
                    cuepoints.add(cues.getLong(i));
                }
            }
            protocolType = ext.optString("protocoltype", null);
            drmType = ext.optString("drmtype", null);
            drmLicenseURL = ext.optString("drmlicenseurl", null);
            drmCustomData = ext.optString("drmcustomdata", null);
            customStreamInfo = ext.optJSONObject("customstreaminfo");
            customMetadata = ext.optJSONObject("custommetadata");
        }
        JSONObject vstatus = json.optJSONObject("vstatus");
        if (vstatus != null) {
            hasVideoStatus = true;
            // vinfo is read first, so its id wins; the vstatus id fills guid only when vinfo gave
            // none.
            if (guid == null) {
                guid = vstatus.optString("id", null);
            }
            // Statuses are upper-cased, e.g. "finished" becomes "FINISHED"; a missing "st" becomes
            // "UNKNOWN".
            videoStatus = vstatus.optString("st", "UNKNOWN").toUpperCase();
            videoDuration = vstatus.optLong("du", -1);
            videoPosition = vstatus.optLong("po", -1);
            // Missing vol and caps read as 0, so every may* check is false until caps arrives.
            volumeLevel = vstatus.optLong("vol");
            caps = vstatus.optInt("caps");
            JSONObject cc = vstatus.optJSONObject("cc");
            // A vstatus without "cc" clears any earlier caption status.
            closedCaptions = cc != null ? SyncTextTrackStatus.fromJSON(cc) : null;
        }
        JSONObject ad = json.optJSONObject("adstatus");
        if (ad != null) {
            // A missing ad id sets adID to null, so hasAd turns false even when other ad keys are
            // present.
            adID = ad.optString("id", null);
            adStatus = ad.optString("st", "UNKNOWN").toUpperCase();
            adDuration = ad.optLong("du", -1);
            adPosition = ad.optLong("po", -1);
            adQuartile = ad.optLong("qu", -1);
        }
    }
}

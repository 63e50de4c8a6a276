/*
 * Converts in both directions between the app's video model and Google Cast objects. toMediaInfo
 * builds a Cast MediaInfo from a VideoInfo: it picks a stream type and MIME type, fills title,
 * subtitle and image metadata, packs app-specific fields into a custom JSON object, converts each
 * track, and chooses a content ID with fallbacks. toMediaTrack, toTrackType and toTrackSubtype
 * exist only to serve that track loop. toVideoStatus goes the other way, reading a receiver's
 * MediaStatus into a VideoStatusMessage whose status is one of a fixed set of strings.
 */
package tv.belsario.googlecast.convert;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;
import tv.belsario.core.VideoInfo;

/**
 * Converts between Belsario video models and Google Cast media objects in both directions.
 */
public class GoogleCastConverter {

    private static final String TAG = "GCConverter";

    public static MediaInfo toMediaInfo(VideoInfo videoInfo) {

        // Every stream is treated as buffered unless the metadata marks it live.
        int streamType = MediaInfo.STREAM_TYPE_BUFFERED;
        if (videoInfo.getMetadata().isLive()) {
            streamType = MediaInfo.STREAM_TYPE_LIVE;
        }

        // Default to mp4 type
        String contentType = "video/mp4";
        // The MIME type follows the screen protocol, and any protocol not listed here, including
        // null, keeps video/mp4; for example DASH yields application/dash+xml and HLS yields
        // application/x-mpegurl.
        ScreenType.Protocol protocol = videoInfo.getStreamInfo().getScreenProtocol();
        if (ScreenType.Protocol.HLS == protocol) {
            contentType = "application/x-mpegurl";
        }
        else if (ScreenType.Protocol.SMOOTH_STREAMING == protocol) {
            contentType = "application/vnd.ms-sstr+xml";
        }
        else if (ScreenType.Protocol.DASH == protocol) {
            contentType = "application/dash+xml";
        }

        // Live content is also tagged as a movie; only the stream type set above tells live and
        // on-demand apart.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        // title
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.getMetadata().getTitle());

        // subtitle
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoInfo.getMetadata().getSubtitle());

        // image
        mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.getMetadata().getImageURL()), 0, 0));

        // Metadata for Belsario
        JSONObject belsarioCustomData = new JSONObject();
        // A JSONException stops filling at the failing put, so the fields added before it stay in
        // the object; it is only logged, and the MediaInfo is still built with the partial custom
        // data.
        try {

            // Tells the receiver which sender build and platform produced this load request.
            belsarioCustomData.put("vzbVersion", "6.7.2-pro-guard-rc1");

            belsarioCustomData.put("vzbSenderOS", "android");

            belsarioCustomData.put("guid", videoInfo.getGUID());
            belsarioCustomData.put("cuepoints", videoInfo.getCuePointsJSONArray());

            // DRM info for Belsario
            JSONObject vzbDRMInfo = new JSONObject();
            // The three DRM values are nested under a single drmInfo object rather than placed at
            // the top level of the custom data.
            vzbDRMInfo.put("drmType", videoInfo.getStreamInfo().getDRM().getValue());
            vzbDRMInfo.put("drmLicenseURL", videoInfo.getStreamInfo().getDrmLicenseURL());
            vzbDRMInfo.put("drmCustomData", videoInfo.getStreamInfo().getDrmCustomData());
            belsarioCustomData.put("drmInfo", vzbDRMInfo);

            belsarioCustomData.put("customStreamInfo", videoInfo.getStreamInfo().getCustomStreamInfo());
            belsarioCustomData.put("customMetadata", videoInfo.getMetadata().getCustomMetadata());
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }

        // Tracks
        List<MediaTrack> mediaTracks = new ArrayList<MediaTrack>();
        // A null track list simply yields an empty Cast track list.
        List<VideoTrackInfo> tracks = videoInfo.getStreamInfo().getTracks();
        if (null != tracks) {
            for (VideoTrackInfo track : tracks) {
                // A failing track is skipped and logged, so one bad entry does not drop the others
                // or abort the whole conversion.
                try {
                    mediaTracks.add(toMediaTrack(track));
                } catch (IllegalArgumentException e) {
                    // Skip tracks that cannot be converted
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }

        /////
        //  contentID handling
        /////

        // Start off by setting it to video URL.
        String contentID = videoInfo.getStreamInfo().getVideoURL();

        // Use guid as content ID if it is missing
        if (TextUtils.isEmpty(contentID)) {
            // TextUtils.isEmpty treats both null and "" as empty, so either kind of missing URL
            // takes this path. For example, an empty URL with GUID abc gives the content ID abc.
            Logger.w(TAG, "Using guid as contentID because URL is empty");
            contentID = videoInfo.getGUID();

            // If guid is also missing, fall back to UNKNOWN
            if (TextUtils.isEmpty(contentID)) {
                Logger.w(TAG, "Using UNKNOWN as content ID because URL and GUID are empty");
                // The content ID is never left empty here; if both the URL and the GUID are
                // missing, the literal UNKNOWN is used.
                contentID = "UNKNOWN";
            }
        }

        MediaInfo mediaInfo = new MediaInfo.Builder(contentID)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(mediaMetadata)
                .setCustomData(belsarioCustomData)
                .setMediaTracks(mediaTracks)
                .build();

        return mediaInfo;
    }

    /**
     * Any IllegalArgumentException raised while building propagates to the loop in toMediaInfo,
     * which then drops only this track.
     */
    private static MediaTrack toMediaTrack(VideoTrackInfo track) throws IllegalArgumentException {
        MediaTrack mediaTrack = new MediaTrack.Builder(track.getId(), toTrackType(track))
                .setContentId(track.getContentId())
                .setContentType(track.getContentType())
                .setCustomData(track.getCustomData())
                .setLanguage(track.getLanguage())
                .setName(track.getName())
                .setSubtype(toTrackSubtype(track))
                .build();

        return mediaTrack;
    }

    /**
     * Maps the Belsario type codes 0..3 to Cast track types. Any other value becomes TYPE_UNKNOWN.
     */
    private static int toTrackType(VideoTrackInfo track) {
        // For example, type 2 maps to TYPE_AUDIO, while type 7 falls to the default and becomes
        // TYPE_UNKNOWN.
        switch (track.getType()) {
            case 0:
                return MediaTrack.TYPE_UNKNOWN;
            case 1:
                return MediaTrack.TYPE_TEXT;
            case 2:
                return MediaTrack.TYPE_AUDIO;
            case 3:
                return MediaTrack.TYPE_VIDEO;
            default:
                return MediaTrack.TYPE_UNKNOWN;
        }
    }

    /**
     * Maps the Belsario subtype codes -1..5 to Cast subtypes. Any other value becomes
     * SUBTYPE_UNKNOWN.
     */
    private static int toTrackSubtype(VideoTrackInfo track) {
        // For example, subtype 2 maps to SUBTYPE_CAPTIONS and subtype 9 to SUBTYPE_UNKNOWN.
        switch (track.getSubtype()) {
            case -1:
                return MediaTrack.SUBTYPE_UNKNOWN;
            case 0:
                return MediaTrack.SUBTYPE_NONE;
            case 1:
                return MediaTrack.SUBTYPE_SUBTITLES;
            case 2:
                return MediaTrack.SUBTYPE_CAPTIONS;
            case 3:
                return MediaTrack.SUBTYPE_DESCRIPTIONS;
            case 4:
                return MediaTrack.SUBTYPE_CHAPTERS;
            case 5:
                return MediaTrack.SUBTYPE_METADATA;
            default:
                return MediaTrack.SUBTYPE_UNKNOWN;
        }
    }

    public static VideoStatusMessage toVideoStatus(MediaStatus mediaStatus) {
        VideoStatusMessage videoStatusMsg = new VideoStatusMessage();
        // Returns null rather than a message when the status, its MediaInfo or its content ID is
        // missing; the message allocated just above is then discarded.
        if (null == mediaStatus || null == mediaStatus.getMediaInfo() || null == mediaStatus.getMediaInfo().getContentId()) {
            return null;
        }

        // The GUID stays "" when there is no custom data. getString throws if the guid key is
        // absent, and that exception is caught, so a missing key also leaves "".
        String guid = "";
        try {
            JSONObject customData = mediaStatus.getMediaInfo().getCustomData();
            if (null != customData) {
                guid = customData.getString("guid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        videoStatusMsg.setGUID(guid);
        // The Cast content ID is reported as the video URL even when toMediaInfo had substituted
        // the GUID or UNKNOWN for it.
        videoStatusMsg.setVideoURL(mediaStatus.getMediaInfo().getContentId());

        // Only the live case is set explicitly; for other streams the flag keeps whatever default
        // the message has.
        if (MediaInfo.STREAM_TYPE_LIVE == mediaStatus.getMediaInfo().getStreamType()) {
            videoStatusMsg.setIsLive(true);
        }

        videoStatusMsg.setVideoPosition(mediaStatus.getStreamPosition());
        videoStatusMsg.setVideoDuration(mediaStatus.getMediaInfo().getStreamDuration());

        // Every player state maps to a single status string, and unrecognised states become
        // UNKNOWN.
        switch (mediaStatus.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_IDLE:

                // An idle player is split by its reason: no reason gives UNKNOWN and a finished
                // stream gives FINISHED. Cancellation and every other reason, such as interruption
                // or error, become INTERRUPTED.
                switch (mediaStatus.getIdleReason()) {
                    case MediaStatus.IDLE_REASON_NONE:
                        videoStatusMsg.setVideoStatus("UNKNOWN");
                        break;
                    case MediaStatus.IDLE_REASON_FINISHED:
                        videoStatusMsg.setVideoStatus("FINISHED");
                        break;
                    case MediaStatus.IDLE_REASON_CANCELED:
                    default:
                        videoStatusMsg.setVideoStatus("INTERRUPTED");
                }

                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                videoStatusMsg.setVideoStatus("BUFFERING");
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                videoStatusMsg.setVideoStatus("PAUSED_BY_USER");
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                videoStatusMsg.setVideoStatus("PLAYING");
                break;
            default:
                videoStatusMsg.setVideoStatus("UNKNOWN");
                break;
        }

        return videoStatusMsg;
    }

}

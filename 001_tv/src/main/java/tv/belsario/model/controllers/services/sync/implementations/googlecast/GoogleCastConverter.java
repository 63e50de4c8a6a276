/*
 * Translates between the app's video model and Google Cast media objects. toMediaInfo builds a
 * Cast MediaInfo from a VideoInfo with the stream type and content type, the title, subtitle and
 * image, and a custom-data JSON that holds the GUID, cue points, DRM data and custom fields. It
 * converts the tracks one by one through toMediaTrack and that method's type and subtype helpers.
 * toVideoStatusMessage goes the other way and turns a receiver's MediaStatus into a
 * VideoStatusMessage with the GUID, URL, live flag, position, duration and a status word. All
 * methods are static and hold no state.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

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
import tv.belsario.core.VideoInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class GoogleCastConverter
{
    private static final String TAG = "GCConverter";

    public static MediaInfo toMediaInfo(VideoInfo videoInfo)
    {
        int streamType;
        // Whether the stream is live or buffered is decided by the metadata's live flag, not by
        // the stream info.
        if (videoInfo.getMetadata().isLive()) {
            streamType = MediaInfo.STREAM_TYPE_LIVE;
        } else {
            streamType = MediaInfo.STREAM_TYPE_BUFFERED;
        }
        // MP4 is the fallback content type for any protocol other than HLS, Smooth Streaming and
        // DASH.
        String contentType = "video/mp4";
        ScreenType.Protocol protocol = videoInfo.getStreamInfo().getScreenProtocol();
        if (ScreenType.Protocol.HLS == protocol) {
            contentType = "application/x-mpegurl";
        } else if (ScreenType.Protocol.SMOOTH_STREAMING == protocol) {
            contentType = "application/vnd.ms-sstr+xml";
        } else if (ScreenType.Protocol.DASH == protocol) {
            contentType = "application/dash+xml";
        }
        MediaMetadata movieMetaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetaData.putString(MediaMetadata.KEY_TITLE, videoInfo.getMetadata().getTitle());
        movieMetaData.putString(MediaMetadata.KEY_SUBTITLE, videoInfo.getMetadata().getSubtitle());
        // The image is added with a width and height of 0.
        movieMetaData.addImage(new WebImage(Uri.parse(videoInfo.getMetadata().getImageURL()), 0, 0));

        JSONObject customData = new JSONObject();

        // One try block covers all the puts. A JSONException is logged, and the keys added before
        // it stay in customData while the rest are dropped.
        try {
            customData.put("vzbVersion", "6.7.7-ug-rc10");
            customData.put("vzbSenderOS", "android");
            customData.put("guid", videoInfo.getGUID());
            customData.put("cuepoints", videoInfo.getCuePointsJSONArray());

            JSONObject drmInfo = new JSONObject();
            // The DRM fields are nested in their own drmInfo object inside customData.
            drmInfo.put("drmType", videoInfo.getStreamInfo().getDRM().getValue());
            drmInfo.put("drmLicenseURL", videoInfo.getStreamInfo().getDrmLicenseURL());
            drmInfo.put("drmCustomData", videoInfo.getStreamInfo().getDrmCustomData());

            customData.put("drmInfo", drmInfo);

            customData.put("customStreamInfo", videoInfo.getStreamInfo().getCustomStreamInfo());

            customData.put("customMetadata", videoInfo.getMetadata().getCustomMetadata());
        }
        catch (JSONException jsone) {
            Logger.w(TAG, jsone.getLocalizedMessage());
        }

        List<MediaTrack> mediaTracks = new ArrayList<>();
        List<VideoTrackInfo> tracks = videoInfo.getStreamInfo().getTracks();
        if (tracks != null) {
            for (VideoTrackInfo track : tracks) {
                // A track that throws during conversion is logged and left out while the others
                // are kept; a null track list gives an empty one.
                try {
                    mediaTracks.add(toMediaTrack(track));
                }
                catch (IllegalArgumentException iae) {
                    Logger.w(TAG, iae.getLocalizedMessage());
                }
            }
        }

        // The content id falls back to the GUID, then to "UNKNOWN", when the URL is empty
        String contentId = videoInfo.getStreamInfo().getVideoURL();
        // Example: an empty URL with GUID "abc" gives content id "abc"; with both empty, the id
        // becomes "UNKNOWN".
        if (TextUtils.isEmpty(contentId)) {
            Logger.w(TAG, "Using guid as contentID because URL is empty");
            contentId = videoInfo.getGUID();
            if (TextUtils.isEmpty(contentId)) {
                Logger.w(TAG, "Using UNKNOWN as content ID because URL and GUID are empty");
                contentId = "UNKNOWN";
            }
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(contentId)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(movieMetaData)
                .setCustomData(customData)
                .setMediaTracks(mediaTracks)
                .build();

        return mediaInfo;
    }

    private static MediaTrack toMediaTrack(VideoTrackInfo videoTrackInfo) throws IllegalArgumentException
    {
        // The track id and its mapped type go to the builder constructor. The method declares
        // IllegalArgumentException, which toMediaInfo catches for each track.
        MediaTrack.Builder builder = new MediaTrack.Builder(videoTrackInfo.getId(), getTrackType(videoTrackInfo))
                .setContentId(videoTrackInfo.getContentId())
                .setContentType(videoTrackInfo.getContentType())
                .setCustomData(videoTrackInfo.getCustomData())
                .setLanguage(videoTrackInfo.getLanguage())
                .setName(videoTrackInfo.getName())
                .setSubtype(getTrackSubtype(videoTrackInfo));

        return builder.build();
    }

    private static int getTrackType(VideoTrackInfo videoTrackInfo)
    {
        // Any value other than 1, 2 or 3 yields 0.
        int vBtype = videoTrackInfo.getType();
        switch (vBtype) {
            case 2:
                return MediaTrack.TYPE_AUDIO;
            case 1:
                return MediaTrack.TYPE_TEXT;
            case 3:
                return MediaTrack.TYPE_VIDEO;
            default:
                return 0;
        }
    }

    private static int getTrackSubtype(VideoTrackInfo videoTrackInfo)
    {
        // Values 0 through 5 pass through unchanged; any other value, such as 6 or a negative
        // number, becomes -1.
        int vBsubtype = videoTrackInfo.getSubtype();
        switch (vBsubtype) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                return -1;
        }
    }

    public static VideoStatusMessage toVideoStatusMessage(MediaStatus mediaStatus)
    {
        VideoStatusMessage message = new VideoStatusMessage();
        // Returns null when the status, its media info or its content id is missing.
        if (mediaStatus == null || mediaStatus.getMediaInfo() == null || mediaStatus.getMediaInfo().getContentId() == null) {
            return null;
        }
        String guid = "";
        try {
            JSONObject customData = mediaStatus.getMediaInfo().getCustomData();
            if (customData != null) {
                // getString throws when the key is absent, so a missing guid lands in the catch
                // and the GUID stays empty.
                guid = customData.getString("guid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setGUID(guid);
        message.setVideoURL(mediaStatus.getMediaInfo().getContentId());
        // The live flag is only ever set to true here; a buffered stream leaves the message's own
        // default.
        if (MediaInfo.STREAM_TYPE_LIVE == mediaStatus.getMediaInfo().getStreamType()) {
            message.setIsLive(true);
        }
        message.setVideoPosition(mediaStatus.getStreamPosition());
        message.setVideoDuration(mediaStatus.getMediaInfo().getStreamDuration());

        switch (mediaStatus.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_IDLE: {
                // Case order in a switch does not affect matching, so IDLE_REASON_NONE still maps
                // to UNKNOWN although it follows default. A finished stream maps to FINISHED, and
                // every other idle reason maps to INTERRUPTED.
                switch (mediaStatus.getIdleReason()) {
                    case MediaStatus.IDLE_REASON_FINISHED:
                        message.setVideoStatus("FINISHED"); break;
                    default:
                        message.setVideoStatus("INTERRUPTED"); break;
                    case MediaStatus.IDLE_REASON_NONE:
                        message.setVideoStatus("UNKNOWN"); break;
                }
                break;
            }
            case MediaStatus.PLAYER_STATE_BUFFERING:
                message.setVideoStatus("BUFFERING"); break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                // The receiver's PAUSED state has this single mapping, so every pause is reported
                // as PAUSED_BY_USER.
                message.setVideoStatus("PAUSED_BY_USER"); break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                message.setVideoStatus("PLAYING"); break;
            default:
                message.setVideoStatus("UNKNOWN"); break;
        }
        return message;
    }

}

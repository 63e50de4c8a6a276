/*
 * Serves the SDK's callbacks about the app's single ExampleVideo: metadata and stream info are
 * built from its fields, GUID lookup matches only that video, and playback handed back goes to the
 * PhonePlayer the activity sets. Each call is first written to a synchronized log, so a reader can
 * later see what the SDK asked and in what order. Every answer goes through the callback before
 * the method returns.
 */
package tv.belsario.example;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The host app's adapter: answers the SDK's questions about the video it holds (metadata, stream
 * info, lookup by GUID) and plays it on the phone when the SDK says so.
 */
public class ExampleSmartPlayAdapter implements ISmartPlayAdapter {

    /** Told when the SDK hands playback back to the phone. */
    public interface PhonePlayer {
        void play(Context context, ExampleVideo video, long startPosition, boolean autoPlay);
    }

    private final ExampleVideo video;
    /**
     * Guarded by this object's lock through record and getCalls; entries are only appended, never
     * removed.
     */
    private final List<String> calls = new ArrayList<>();
    private PhonePlayer phonePlayer;

    public ExampleSmartPlayAdapter(ExampleVideo video) {
        this.video = video;
    }

    public ExampleVideo getVideo() {
        return video;
    }

    public void setPhonePlayer(PhonePlayer phonePlayer) {
        this.phonePlayer = phonePlayer;
    }

    /** What the SDK asked of the adapter so far, oldest first. */
    public synchronized List<String> getCalls() {
        // Returns a copy, so the caller can read it while further SDK calls keep recording.
        return new ArrayList<>(calls);
    }

    private synchronized void record(String call) {
        calls.add(call);
    }

    @Override
    public void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback) {
        // Recorded before the type check, so rejected calls show up in the log too.
        record("getMetadataFromVideo " + appVideo);
        // Anything but an ExampleVideo fails with UNKNOWN_VIDEO and returns without onSuccess;
        // null also fails, since instanceof is false for null.
        if (!(appVideo instanceof ExampleVideo)) {
            callback.onFailure(BelsarioError.newError("UNKNOWN_VIDEO", "Not a video of this app: " + appVideo));
            return;
        }
        ExampleVideo v = (ExampleVideo) appVideo;
        VideoMetadata metadata = new VideoMetadata();
        metadata.setGUID(v.guid);
        metadata.setTitle(v.title);
        metadata.setDescription(v.description);
        metadata.setImageURL(v.imageUrl);
        // The example video is neither live nor behind a login, so both flags are fixed.
        metadata.setLive(false);
        metadata.setAuthenticationRequired(false);
        callback.onSuccess(metadata);
    }

    @Override
    public void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
        record("getStreamingInfoFromVideo " + appVideo + " for " + screenType);
        if (!(appVideo instanceof ExampleVideo)) {
            callback.onFailure(BelsarioError.newError("UNKNOWN_VIDEO", "Not a video of this app: " + appVideo));
            return;
        }
        ExampleVideo v = (ExampleVideo) appVideo;
        VideoStreamInfo streamInfo = new VideoStreamInfo();
        streamInfo.setGUID(v.guid);
        streamInfo.setVideoURL(v.streamUrl);
        // Chosen by the URL ending, case-sensitively: a URL ending in .m3u8 gets HLS, anything
        // else, such as this app's .mp4 stream, gets HTTP.
        streamInfo.setScreenProtocol(v.streamUrl.endsWith(".m3u8") ? ScreenType.Protocol.HLS : ScreenType.Protocol.HTTP);
        streamInfo.setDRM(ScreenType.DRM.NONE);
        callback.onSuccess(streamInfo);
    }

    @Override
    public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
        record("getVideoInfoByGUID " + guid);
        // equals is called on the stored GUID, so a null argument gives false and a failure rather
        // than an exception.
        if (video.guid.equals(guid)) {
            callback.onSuccess(video);
        } else {
            callback.onFailure(BelsarioError.newError("UNKNOWN_VIDEO", "No video with GUID " + guid));
        }
    }

    @Override
    public void playOnLocalDevice(Context context, Object appVideo, long startPosition, boolean autoPlay) {
        record("playOnLocalDevice " + appVideo + " at " + startPosition);
        // With no phone player set yet, or for a video of another type, the call is recorded and
        // nothing plays; no error goes back to the SDK.
        if (phonePlayer != null && appVideo instanceof ExampleVideo) {
            phonePlayer.play(context, (ExampleVideo) appVideo, startPosition, autoPlay);
        }
    }
}

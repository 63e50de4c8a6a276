/*
 * Host-side contract that turns the app's video objects into metadata and stream info for the SDK.
 * It also resolves a GUID to such an object and takes playback back onto the phone.
 */
package tv.belsario.api;

import android.content.Context;

import tv.belsario.utils.ICommandCallback;

/**
 * Implemented by the host app: tells the SDK about the app's videos and plays a video on the phone
 * when the SDK hands playback back to it. appVideo is the app's own video object, as passed to
 * smartPlay.
 */
public interface ISmartPlayAdapter {

    void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback);

    /**
     * screenType lets the host choose a stream that fits the target screen. The answer arrives
     * through the callback, not as a return value.
     */
    void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback);

    /**
     * Finds the app's video object for a video GUID (e.g. from a deep link).
     */
    void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback);

    void playOnLocalDevice(Context context, Object appVideo, long startPosition, boolean autoPlay);
}

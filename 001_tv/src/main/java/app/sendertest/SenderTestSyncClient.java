/*
 * Builds the response to a sender-test video info request from either a VideoInfo or an error, and
 * sends it through the send method inherited from DefaultSyncClient.
 */
package app.sendertest;

import java.util.ArrayList;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SenderTestSyncClient extends DefaultSyncClient {

    private static final String TAG = "SenderTestSyncClient";

    public SenderTestSyncClient() {
        super();
    }

    public void sendVideoInfoResponse(String guid, VideoInfo videoInfo, BelsarioError error) {
        SenderTestGetVideoInfoMessage message = new SenderTestGetVideoInfoMessage();
        // The message is marked as a response ("rsp") in every case, including errors.
        message.setType("rsp");
        // An error takes precedence: only the error and the caller's guid are set, and videoInfo
        // is ignored. If both are null, an "rsp" message with no GUID or video fields is still
        // sent.
        if (error != null) {
            message.error = error;
            message.setGUID(guid);
        } else if (videoInfo != null) {
            message.setTitle(videoInfo.getTitle());
            message.setGUID(videoInfo.getGUID());
            message.setIsLive(videoInfo.isLive());
            message.setImageURL(videoInfo.getImageURL());

            VideoMetadata videoMetadata = videoInfo.getMetadata();
            if(videoMetadata != null) {
                message.setVideoDescription(videoMetadata.getDescription());
                // The cue points are copied into a new ArrayList, so the message holds its own
                // list rather than the metadata's.
                message.setCuepoints(new ArrayList<>(videoMetadata.getCuePoints()));
                message.setCustomMetadata(videoMetadata.getCustomMetadata());
            }

            VideoStreamInfo videoStreamInfo = videoInfo.getStreamInfo();
            if(videoStreamInfo != null) {
                message.setVideoURL(videoStreamInfo.getVideoURL());
                message.setProtocolType(videoStreamInfo.getScreenProtocol().getValue());
                message.setDrmType(videoStreamInfo.getDRM().getValue());
                message.setDrmLicenseURL(videoStreamInfo.getDrmLicenseURL());
                message.setDrmCustomData(videoStreamInfo.getDrmCustomData());
                message.setCustomStreamInfo(videoStreamInfo.getCustomStreamInfo());
            }
        }

        send(message, null);
        // This is logged after send returns, whatever the message contents.
        Logger.d(TAG, String.format("[%s] Sent GetVideoInfo message %s", getClass().getSimpleName(), message));
    }
}

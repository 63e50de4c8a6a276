/*
 * Remembers the image URL of each started video and puts it back into incoming status messages for
 * the same GUID. startAtPosition delegates to the wrapped client, then stores the video's image
 * URL under its GUID in the shared ImageUrlCache. onReceive looks up the GUID of each
 * VideoStatusMessage and, on a hit, overwrites the message's image URL before passing it on.
 * Messages of other types pass through unchanged.
 */
package tv.belsario.model.controllers.services.sync.extensions.imageselector;

import androidx.annotation.NonNull;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension;
import tv.belsario.sdkutils.cache.ImageUrlCache;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class SyncImageSelectorExtension extends SyncClientExtension {

    protected final String logTag = "SyncVideoImageSelectorExtension";
    private ImageUrlCache imageUrlCache;

    public SyncImageSelectorExtension(@NonNull BaseSyncClient wrappedClient, @NonNull ImageUrlCache guidImageUrlCache) {
        super(wrappedClient);
        this.imageUrlCache = guidImageUrlCache;
    }

    @Override
    public void startAtPosition(VideoInfo videoInfo, long startPositionMS) {
        // Delegation happens before the null check, so a null video still reaches the wrapped
        // client but nothing is cached.
        super.startAtPosition(videoInfo, startPositionMS);

        if (videoInfo == null) {
            Logger.w(logTag, "Video info is null at start");
            return;
        }
        Logger.d(logTag, "Sender onStart Image Url = " + videoInfo.getImageURL() + " Guid = " + videoInfo.getGUID());

        // Remember the image URL for this GUID
        imageUrlCache.put(videoInfo.getGUID(), videoInfo.getImageURL());
    }

    @Override
    public void onReceive(SyncMessage message) {
        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage videoStatusMessage = (VideoStatusMessage) message;
            // On a miss this is null, and the message keeps its own image URL.
            String imageURL = imageUrlCache.get(videoStatusMessage.getGUID());
            Logger.d(logTag, "onReceive Image Url " + videoStatusMessage.getImageURL() + " for Guid = " + videoStatusMessage.getGUID());
            if (imageURL != null) {
                Logger.d(logTag, "Image Url available in cache " + imageURL + " for Guid = " + videoStatusMessage.getGUID());
                // The message object is changed in place, so super receives that same object
                // carrying the cached URL.
                videoStatusMessage.setImageURL(imageURL);
                message = videoStatusMessage;
            } else {
                Logger.d(logTag, "onReceive Image Url not available in cache");
            }
            Logger.d(logTag, "Image Url used in Player card V3 = " + videoStatusMessage.getImageURL());
        }
        // Every message is forwarded, whether or not its URL was replaced.
        super.onReceive(message);
    }
}

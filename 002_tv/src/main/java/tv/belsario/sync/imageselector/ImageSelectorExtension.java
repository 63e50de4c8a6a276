/*
 * Records each video's image URL by GUID when playback starts. When a VideoStatusMessage arrives,
 * it overwrites that message's image URL with the cached one for the same GUID before passing it
 * on. Other message types pass through untouched. The cache comes from the constructor, so
 * whatever instance the factory supplies decides which stored URLs are visible.
 */
package tv.belsario.sync.imageselector;

import androidx.annotation.NonNull;

import tv.belsario.device.core.client.sync.channel.DeviceChannel;
import tv.belsario.device.core.client.sync.extension.BaseRoutingExtension;
import tv.belsario.sdkutils.cache.ImageUrlCache;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;
import tv.belsario.core.VideoInfo;

public class ImageSelectorExtension extends BaseRoutingExtension {

    protected final String tag = "SyncVideoImageSelectorExtension";

    private ImageUrlCache imageCache;

    public ImageSelectorExtension(@NonNull DeviceChannel channel, @NonNull ImageUrlCache imageCache) {
        super(channel);

        this.imageCache = imageCache;
    }

    @Override
    public void onStart(VideoInfo videoInfo, long playbackPosition) {
        // The parent's start handling runs first. A null videoInfo is only logged and nothing is
        // cached.
        super.onStart(videoInfo, playbackPosition);

        if(null == videoInfo) {
            Logger.w(tag, "Video info is null at start");
        }
        else {
            Logger.d(tag, "Sender onStart Image Url = " + videoInfo.getImageURL() + " Guid = " + videoInfo.getGUID());
            imageCache.put(videoInfo.getGUID(), videoInfo.getImageURL());
        }
    }

    @Override
    public void onReceive(SyncMessage message) {
        if (message instanceof VideoStatusMessage) {

            VideoStatusMessage receivedMessage = (VideoStatusMessage)message;
            String imageUrl = imageCache.get(receivedMessage.getGUID());
            Logger.d(tag, "onReceive Image Url " + receivedMessage.getImageURL() + " for Guid = " +  receivedMessage.getGUID());

            // Only a non-null cached URL replaces the sender's URL; on a cache miss the message
            // keeps whatever URL it arrived with.
            if (null != imageUrl) {
                Logger.d(tag, "Image Url available in cache " + imageUrl + " for Guid = " +  receivedMessage.getGUID());
                receivedMessage.setImageURL(imageUrl);
                message = receivedMessage;
            } else {
                Logger.d(tag, "onReceive Image Url not available in cache");
            }

            Logger.d(tag, "Image Url used in Player card V3 = " +  receivedMessage.getImageURL() );
        }

        // Every message is forwarded, including status messages whose image URL was rewritten
        // above.
        super.onReceive(message);
    }
}

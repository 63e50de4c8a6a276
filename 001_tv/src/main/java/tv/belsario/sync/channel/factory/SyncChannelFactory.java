/*
 * Maps a config's type to a channel object. Google Cast configs get a GoogleCastChannel keyed by
 * channel id; every other type gets a PubSubChannel that also takes the origin.
 */
package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastChannel;
import tv.belsario.sync.channel.implementations.pubsub.PubSubChannel;

/**
 * Makes the channel that a sync channel config names.
 */
public class SyncChannelFactory {

    public static BaseChannel create(SyncChannelConfig config) {
        // Comparing from the constant's side means a null type does not throw; it falls through to
        // PubSubChannel.
        if (SyncChannelConfig.TYPE_GOOGLE_CAST.equals(config.getType())) {
            return new GoogleCastChannel(config.getChannelId());
        }
        // pubnub and sender test channels both run over the publish/subscribe service
        return new PubSubChannel(config.getChannelId(), config.getOrigin());
    }
}

package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.pubsub.PubSubChannel;

/**
 * Makes the channel that a sync channel config names.
 */
public class SyncChannelFactory {

    public static BaseChannel create(SyncChannelConfig config) {
        // pubnub and sender test channels both run over the publish/subscribe service
        return new PubSubChannel(config.getChannelId(), config.getOrigin());
    }
}

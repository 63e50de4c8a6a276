/*
 * Builds SyncChannelConfig values for the three channel types and fills channel-name templates
 * with live values. The static creators read the sync service URL from ConfigManager at call time.
 * getEnrichedSyncChannelConfig never changes the config it is given; it returns a new one with
 * keys substituted and a missing origin filled from the same place.
 */
package tv.belsario.sync.channel.factory;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;

/**
 * Makes the sync channel configs of the device controllers. A channel name is a template of data
 * keys joined by ':' (e.g. "ext_ip:int_ip"); getEnrichedSyncChannelConfig puts the values of the
 * keys in their place. The channels' origin is the sync service that the config points at.
 */
public class SyncChannelConfigFactory {

    /**
     * Gives the values to put in place of a channel name's keys.
     */
    public interface ChannelConfigDataProvider {
        @NonNull
        HashMap<String, String> getData();
    }

    public static SyncChannelConfig createPubnubChannelConfig(String channelName) {
        return new SyncChannelConfig(SyncChannelConfig.TYPE_PUBNUB, channelName, syncOrigin());
    }

    public static SyncChannelConfig createGoogleCastChannelConfig() {
        // The Google Cast config has a fixed channel id and no origin, because GoogleCastChannel
        // carries messages over the Cast session and never uses an origin.
        return new SyncChannelConfig(SyncChannelConfig.TYPE_GOOGLE_CAST, "googlecast", null);
    }

    public static SyncChannelConfig createSenderTestChannelConfig(String channelName) {
        return new SyncChannelConfig(SyncChannelConfig.TYPE_SENDER_TEST, channelName, syncOrigin());
    }

    private static String syncOrigin() {
        return ConfigManager.getInstance().getSyncServiceUrl();
    }

    /**
     * Returns a config whose channel id has each key of its template replaced by the provider's
     * value for it; keys without a value stay as they are. A config without an origin gets the
     * configured one.
     */
    public SyncChannelConfig getEnrichedSyncChannelConfig(SyncChannelConfig config, ChannelConfigDataProvider provider) {
        // A null config, or one with no channel id, is returned as given and does not get an
        // origin filled in.
        if (config == null || config.getChannelId() == null) {
            return config;
        }
        // A null provider acts like one with no data, so every key stays in the id and only the
        // origin may change.
        HashMap<String, String> data = provider != null ? provider.getData() : new HashMap<String, String>();
        // Example: the template "ext_ip:int_ip" with data {ext_ip=a1} gives the keys ext_ip and
        // int_ip and the id "a1:int_ip". String.split drops trailing empty parts, so a template
        // ending in ':' loses that colon.
        String[] keys = config.getChannelId().split(":");
        StringBuilder channelId = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                channelId.append(':');
            }
            String value = data.get(keys[i]);
            // An empty value counts as missing, so the key's own text stays in the id.
            channelId.append(value != null && !value.isEmpty() ? value : keys[i]);
        }
        String origin = config.getOrigin() != null ? config.getOrigin() : syncOrigin();
        return new SyncChannelConfig(config.getType(), channelId.toString(), origin);
    }
}

/*
 * An immutable holder of three strings, built directly or through fromJSON; isValid decides
 * whether the channel can be used.
 */
package tv.belsario.config.api;

import org.json.JSONObject;

/**
 * How to reach the receiver app over a sync channel: the channel type, the channel id (or, before
 * enrichment, its template of data keys joined by ':') and the origin (base URL) of the
 * publish/subscribe service that carries the channel.
 *
 * JSON form in the remote config: {"type": "pubnub"|"googlecast"|"sendertest", "channel": ..., "origin": ...}.
 */
public class SyncChannelConfig {

    public static final String TYPE_PUBNUB = "pubnub";
    public static final String TYPE_GOOGLE_CAST = "googlecast";
    public static final String TYPE_SENDER_TEST = "sendertest";

    private final String type;
    private final String channelId;
    private final String origin;

    public SyncChannelConfig(String type, String channelId, String origin) {
        this.type = type;
        this.channelId = channelId;
        this.origin = origin;
    }

    /**
     * Returns null rather than an empty config when the object is missing. A present object
     * without "type" gets TYPE_PUBNUB, while channel and origin stay null when absent.
     */
    public static SyncChannelConfig fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new SyncChannelConfig(json.optString("type", TYPE_PUBNUB), json.optString("channel", null),
                json.optString("origin", null));
    }

    public String getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Origin is not checked. {"type":"pubnub","channel":"c1"} is valid, while an empty channel or
     * a null type is not.
     */
    public boolean isValid() {
        return type != null && !type.isEmpty() && channelId != null && !channelId.isEmpty();
    }

    /**
     * Debug text, for example {type=pubnub channel=c1 origin=null}.
     */
    @Override
    public String toString() {
        return String.format("{type=%s channel=%s origin=%s}", type, channelId, origin);
    }
}

/*
 * Pairs a device uuid with a channel as a value key: two pairs are equal when both fields match,
 * and either field may be null.
 */
package com.amazon.whisperlink.internal.verifier;

/** A device (by uuid) on one channel, as a key of the verifiers' queues and records. */
public class UuidChannelPair {
    private final String uuid;
    private final String channel;

    public UuidChannelPair(String uuid, String channel) {
        this.uuid = uuid;
        this.channel = channel;
    }

    public String getUuid() {
        return uuid;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UuidChannelPair)) {
            return false;
        }
        UuidChannelPair other = (UuidChannelPair) o;
        // Null fields compare equal only to null, so a pair with a null channel still works as a
        // map key.
        return (uuid == null ? other.uuid == null : uuid.equals(other.uuid))
                && (channel == null ? other.channel == null : channel.equals(other.channel));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null field hashes as 0.
        return 31 * (uuid == null ? 0 : uuid.hashCode()) + (channel == null ? 0 : channel.hashCode());
    }

    @Override
    public String toString() {
        return uuid + "/" + channel;
    }
}

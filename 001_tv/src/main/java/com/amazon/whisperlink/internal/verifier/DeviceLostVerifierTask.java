package com.amazon.whisperlink.internal.verifier;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A scheduled attempt to reach a lost device on one channel, due interval ms after it was made.
 * A failed attempt is followed by the next task, due after twice the interval, until the interval
 * would pass MAX_INTERVAL_MILLIS; then the device is given up.
 */
public class DeviceLostVerifierTask implements Delayed {
    static final long MAX_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);
    private final long interval;
    private final long dueTime;
    private final String uuid;
    private final String channel;

    public DeviceLostVerifierTask(long interval, String uuid, String channel) {
        this.interval = interval;
        this.dueTime = System.currentTimeMillis() + interval;
        this.uuid = uuid;
        this.channel = channel;
    }

    public String getUuid() {
        return uuid;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isSameTask(String uuid, String channel) {
        return this.uuid.equals(uuid) && this.channel.equals(channel);
    }

    /** The follow-up attempt, or null when the device is given up. */
    public DeviceLostVerifierTask getNextTask() {
        long next = interval * 2;
        if (next > MAX_INTERVAL_MILLIS) {
            return null;
        }
        return new DeviceLostVerifierTask(next, uuid, channel);
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(dueTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        long diff = getDelay(TimeUnit.MILLISECONDS) - other.getDelay(TimeUnit.MILLISECONDS);
        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
    }

    @Override
    public String toString() {
        return "DeviceLostVerifierTask(" + uuid + "/" + channel + ", interval " + interval + ")";
    }
}

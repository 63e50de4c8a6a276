/*
 * Common lifecycle and identity of a channel; being Comparable, a collection of factories can be
 * sorted by the priority of their transport features.
 */
package com.amazon.whisperlink.transport;

/**
 * Factory of the transports of one communication channel (inet, bt, memory, cache...).
 * Factories order by the priority of their transport features.
 */
public interface TCommunicationChannelFactory extends Comparable<TCommunicationChannelFactory> {

    /** Whether services can be discovered over this channel. */
    boolean isDiscoverable();

    /** Identifier of the channel, e.g. "inet". */
    String getCommunicationChannelId();

    void start();

    void stop();

    TransportFeatures getTransportFeatures();
}

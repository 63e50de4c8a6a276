package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TransportFeatures;

/** Holds configuration options for various kind of connections. */
public class ConnectionOptions {
    /** Signals the intent of the thrift client to request the thrift server to stream data */
    private Boolean dataChannel;

    /** Requested reliability of the data channel, if set. */
    private Boolean dataChannelReliability;

    /**
     * Communication channels to be used for the connection. Communication channels should be
     * strings, which can be found in CommunicationChannelsOptions.
     */
    private String communicationChannels;

    /** Whether a direct app connection is requested. */
    private Boolean directAppConnection;

    /** Read timeout for the connection. */
    private int readTimeout;

    /** Read timeout for the server side of the connection. */
    private int serverReadTimeout;

    private Route directConnectionRoute;

    /** Connect timeout for the connection. */
    private int connectTimeout;
    /** Idle timeout; must be non-negative or NO_IDLE_TIMEOUT. */
    private int idleTimeout;

    /**
     * Values for communicationChannels; note CLOUD is lower case while the others are upper case,
     * so matching must keep that spelling.
     */
    public static class CommunicationChannelsOptions {
        // A channel providing a connection over the cloud
        public static final String CLOUD = "cloud";
        public static final String LOCAL_NETWORK = "LOCAL_NETWORK";
        public static final String FILTERED_CHANNELS = "FILTERED_CHANNELS";
        public static final String ANY_CHANNEL = "ANY_CHANNEL";
    }

    /**
     * Shared sentinel for callers; a builder that never sets the server read timeout yields 0, not
     * this value.
     */
    public static final int VALUE_SERVER_READ_TIMEOUT_NOT_SPECIFIED = -1;
    /**
     * Private, so callers outside this class must pass -1 literally to disable the idle timeout.
     */
    private static final int NO_IDLE_TIMEOUT = -1;

    /**
     * Boolean fields stay null until set, so "not set" differs from false; int fields default to
     * 0.
     */
    public static class Builder {
        private Boolean dataChannel;
        private Boolean dataChannelReliability;
        private String communicationChannels;
        private Boolean directAppConnection;
        private int readTimeout;
        private int serverReadTimeout;
        private int connectTimeout;
        private int idleTimeout;
        private Route directConnectionRoute;

        public Builder dataChannel(boolean dataChannel) {
            this.dataChannel = dataChannel;
            return this;
        }

        public Builder dataChannelReliability(boolean dataChannelReliability) {
            this.dataChannelReliability = dataChannelReliability;
            return this;
        }

        public Builder directAppConnection(boolean directAppConnection) {
            this.directAppConnection = directAppConnection;
            return this;
        }

        /**
         * Specify which communication channels should be used.
         *
         * @param channels A set of communication channels, which can be found in
         *     CommunicationChannelsOptions
         * @return this
         */
        public Builder communicationChannels(String channels) {
            this.communicationChannels = channels;
            return this;
        }

        /**
         * Specifies a readTimeout for a transport.
         *
         * @param readTimeout Timeout for I/O operations on the underlying transport
         * @return this
         */
        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Specifies a connectTimeout for a transport.
         *
         * @param connectTimeout Timeout for a connection to be assumed failed when trying to
         *     connect to the other end
         * @return this
         */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Specifies an amount of idle time before a transport is automatically closed.
         *
         * @param idleTimeout the idle timeout; must be non-negative or NO_IDLE_TIMEOUT
         * @return this
         */
        public Builder idleTimeout(int idleTimeout) {
            this.idleTimeout = idleTimeout;
            return this;
        }

        /**
         * Specifies the read timeout for the server side of the connection.
         *
         * @param serverReadTimeout the server read timeout
         * @return this
         */
        public Builder serverReadTimeout(int serverReadTimeout) {
            this.serverReadTimeout = serverReadTimeout;
            return this;
        }

        /**
         * Sets the route to be used for a direct connection.
         *
         * @param route Actual route to be used for the connection.
         * @return this
         */
        public Builder directConnectionRoute(Route route) {
            directConnectionRoute = route;
            return this;
        }

        public ConnectionOptions build() {
            return new ConnectionOptions(this);
        }
    }

    private ConnectionOptions(Builder builder) {
        this.dataChannel = builder.dataChannel;
        this.dataChannelReliability = builder.dataChannelReliability;
        this.communicationChannels = builder.communicationChannels;
        this.directAppConnection = builder.directAppConnection;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.idleTimeout = builder.idleTimeout;
        this.serverReadTimeout = builder.serverReadTimeout;
        this.directConnectionRoute = builder.directConnectionRoute;
        // Only -1 (NO_IDLE_TIMEOUT) is accepted below zero; -2, for example, throws here, so a bad
        // value fails at build time, not at first use.
        if (this.idleTimeout < 0 && this.idleTimeout != NO_IDLE_TIMEOUT) {
            throw new IllegalArgumentException("Invalid idle timeout value:" + this.idleTimeout);
        }
    }

    public TransportFeatures.TransportFeaturesFilter getDataChannelFilter() {
        TransportFeatures.TransportFeaturesFilter.Builder transportFeaturesBuilder =
                new TransportFeatures.TransportFeaturesFilter.Builder();

        // An unset flag is left off the filter, so it does not constrain the feature match; an
        // explicit false does.
        if (dataChannel != null) {
            transportFeaturesBuilder.dataChannel(dataChannel);
        }

        if (dataChannelReliability != null) {
            transportFeaturesBuilder.dataChannelReliability(dataChannelReliability);
        }

        return transportFeaturesBuilder.build();
    }

    public boolean isDataChannelRequested() {
        // Null counts as not requested, same as false.
        return Boolean.TRUE.equals(dataChannel);
    }

    public boolean isDirectAppConnectionRequested() {
        return Boolean.TRUE.equals(directAppConnection);
    }

    public String getCommunicationChannels() {
        return communicationChannels;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getServerReadTimeout() {
        return serverReadTimeout;
    }

    /**
     * Timeouts can change after build, unlike the other options; the idle timeout stays fixed, so
     * its check in the constructor still holds.
     */
    public void setConnectTimeout(int ms) {
        this.connectTimeout = ms;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public Route getDirectConnectionRoute() {
        return directConnectionRoute;
    }
}

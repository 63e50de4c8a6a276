/*
 * Immutable options made through Builder: set the route and timeouts, then call build to fix them.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;

/** Where and how an external transport connects: the route and the timeouts (ms, 0: none). */
public class TransportOptions {
    private final Route connInfo;
    private final int connectTimeout;
    private final int readTimeout;

    /**
     * Copies the builder's fields, so later changes to the builder do not affect options already
     * built.
     */
    private TransportOptions(Builder builder) {
        this.connInfo = builder.connInfo;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public Route getConnInfo() {
        return connInfo;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public String toString() {
        return "TransportOptions(connInfo:" + connInfo + ", connectTimeout:" + connectTimeout
                + ", readTimeout:" + readTimeout + ")";
    }

    public static class Builder {
        private Route connInfo;
        /**
         * A timeout left unset stays 0, which means none, and an unset route stays null.
         */
        private int connectTimeout;
        private int readTimeout;

        /**
         * Each setter returns the builder so calls chain, for example new
         * Builder().connInfo(route).readTimeout(5000).build().
         */
        public Builder connInfo(Route route) {
            this.connInfo = route;
            return this;
        }

        public Builder connectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new options object from the current
         * values.
         */
        public TransportOptions build() {
            return new TransportOptions(this);
        }
    }
}

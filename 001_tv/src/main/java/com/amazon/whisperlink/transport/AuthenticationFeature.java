/*
 * Describes the results of peer authentication: a code saying whether the check passed or why it
 * failed, plus the highest access level reached, bundled in an immutable AuthResult.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Authentication of the peer of a connection, by a platform feature or by a transport that
 * implements it; its results are AuthResults.
 */
public interface AuthenticationFeature extends PlatformFeature {

    /** Whether this transport (or feature) can authenticate its peer. */
    boolean isAuthenticationSupported();

    /** Outcome of an authentication check. */
    enum AuthResultCode {
        SUCCESS,
        NOT_AUTHORIZED,
        NO_AUTHORIZATION_RECORD,
        INVALID_AUTHORIZATION_RECORD,
        INVALID_NONCE,
        UNKNOWN_DEVICE
    }

    /** The outcome of a check and the highest access level the peer has reached. */
    class AuthResult {
        public final AuthResultCode result;
        /**
         * Stored with any result code, not just SUCCESS.
         */
        public final int currentHighLevel;

        public AuthResult(AuthResultCode result, int currentHighLevel) {
            this.result = result;
            this.currentHighLevel = currentHighLevel;
        }

        @Override
        public String toString() {
            // Prints both fields, for example AuthResult(NOT_AUTHORIZED, level 0).
            return "AuthResult(" + result + ", level " + currentHighLevel + ")";
        }
    }
}

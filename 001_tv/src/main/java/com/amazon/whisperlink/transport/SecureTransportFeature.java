/*
 * Lets a platform plug in encrypted transports and token-based authorization, behind methods that
 * hide how either works. Tokens are opaque Objects. One side obtains a token through
 * getAuthTokenIfNeeded or getInternalAuthToken and turns it into header lines with
 * getHeadersForToken. The receiving side recovers the token with getAuthTokenFromHeaders and
 * checks it with getAuthResultFromHeaders.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.util.Map;

/**
 * Platform feature for encrypted and authenticated WhisperLink connections: it makes the secure
 * variants of the WhisperLink transports and handles the auth tokens that travel in their
 * headers. A platform without it serves only services that need no encryption.
 */
public interface SecureTransportFeature extends PlatformFeature {

    /** Secure counterpart of TWhisperLinkServerTransport(underlying, handler, channel, ...). */
    TWhisperLinkServerTransport getSecureWhisperLinkServerTransport(TServerTransport underlying,
            WhisperLinkConnHandler handler, String channel, boolean forWhisperLink,
            boolean providesConnectionInfo) throws TTransportException;

    /** Secure counterpart of the client TWhisperLinkTransport constructor with the same arguments. */
    TWhisperLinkTransport getSecureWhisperLinkTransport(TTransport delegate,
            String associatedTransportId, Description connectingService, Device localDevice,
            Device remoteDevice, String channel, String protocol, String localServicesHash,
            int connectionInfoVersion, String connectionMetadata, String accountHint,
            String amazonDeviceType) throws TTransportException;

    /** The token to send to the service on the remote device, or null when none is needed. */
    Object getAuthTokenIfNeeded(Device remoteDevice, Description service, TTransport delegate)
            throws TTransportException;

    /** Token for a connection to a service of this device. */
    Object getInternalAuthToken(Description service) throws TTransportException;

    /** Header lines (each ending in CRLF) that carry the token. */
    String getHeadersForToken(Object token);

    /** The token carried by received headers, or null. */
    Object getAuthTokenFromHeaders(Map<String, String> headers);

    /**
     * Checks a received token against the connection and channel it arrived on, and gives the
     * outcome code and the access level reached as an AuthResult; the received headers are passed
     * in as well.
     */
    AuthenticationFeature.AuthResult getAuthResultFromHeaders(TTransport delegate, Object token,
            String channel, Map<String, String> headers);

    /** Forgets the tokens issued to or for the device. */
    void revokeAuthTokensFor(String deviceUuid);
}

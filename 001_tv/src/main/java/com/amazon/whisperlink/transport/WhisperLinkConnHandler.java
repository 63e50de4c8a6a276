/*
 * Defines the single accept-or-refuse decision for an inbound connection, made from the caller's
 * service id and the calling device's uuid, name and type.
 */
package com.amazon.whisperlink.transport;

/**
 * Asked by a server TWhisperLinkTransport whether to accept an incoming connection, from the
 * request's headers. Returns an HTTP status: 200 accepts, anything else refuses.
 */
public interface WhisperLinkConnHandler {
    int handleRequest(String serviceId, String deviceUuid, String deviceName, String deviceType);
}

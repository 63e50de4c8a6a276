/*
 * Extends TTransportException, so authorization failures travel the same paths as other transport
 * errors while staying distinguishable by type.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransportException;

/** Thrown by a transport when the peer's token does not authorize the connection. */
public class AuthorizationException extends TTransportException {
    private static final long serialVersionUID = 1L;

    public AuthorizationException(String message) {
        super(message);
    }
}

/*
 * Hands the listener the delegate transport below the layer once the handshake finishes.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;

/** Told by a client TWhisperLinkTransport when its handshake is done, with the transport below. */
public interface HandshakeCompleteHandler {
    void handleHandshakeComplete(TTransport delegate);
}

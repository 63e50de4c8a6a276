/*
 * Protocol exception for header parsing that also carries the first byte received, while keeping
 * the Thrift error type for callers that switch on it.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.protocol.TProtocolException;

/**
 * Protocol error while reading a WhisperLink HTTP header. Keeps the first byte that was read, so
 * that the caller can log what arrived instead of the header.
 */
public class TWPProtocolException extends TProtocolException {
    private static final long serialVersionUID = 1L;
    public final byte firstByte;

    public TWPProtocolException(byte firstByte, int type, String message) {
        super(type, message);
        this.firstByte = firstByte;
    }
}

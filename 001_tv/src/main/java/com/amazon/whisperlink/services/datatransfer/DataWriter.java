/*
 * Sink for received data: each write call appends one fragment, and close ends the transfer.
 */
package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

/** Writes the data that a transfer brings, fragment by fragment. */
public interface DataWriter {

    void write(byte[] data) throws IOException;

    void close() throws IOException;
}

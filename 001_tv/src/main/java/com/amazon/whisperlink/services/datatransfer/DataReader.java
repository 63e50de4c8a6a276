/*
 * A stream-like source that is read in buffer-sized chunks until -1 comes back. Its total size is
 * known up front, and close releases it.
 */
package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

/** Reads the data (a file) that the data exporter sends. */
public interface DataReader {

    /** Reads into the buffer; returns the count read, or -1 at the end. */
    int read(byte[] buffer) throws IOException;

    void close() throws IOException;

    /** Size of the data in bytes. */
    long getSize();
}

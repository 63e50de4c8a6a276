/*
 * Streams transfer fragments straight into a file, one write per fragment, with no buffering of
 * its own.
 */
package com.amazon.whisperlink.services.datatransfer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** DataWriter into a file, which it creates (or truncates). */
public class DefaultFileWriter implements DataWriter {
    private final OutputStream outputStream;

    public DefaultFileWriter(String filePath) throws IOException {
        // The file is opened in the constructor, so a bad path fails here with an IOException
        // before any data arrives.
        this.outputStream = new FileOutputStream(filePath);
    }

    @Override
    public void write(byte[] data) throws IOException {
        outputStream.write(data);
    }

    @Override
    public void close() throws IOException {
        outputStream.close();
    }
}

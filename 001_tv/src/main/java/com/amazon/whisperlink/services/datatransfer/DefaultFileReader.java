package com.amazon.whisperlink.services.datatransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the file when it is constructed, failing with IOException if the file is missing or
 * unreadable. The size reported is the file's length at that moment.
 */
public class DefaultFileReader implements DataReader {
    private InputStream inputStream;
    private long fileSize;

    public DefaultFileReader(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new IOException("File " + filePath + " to read does not exist");
        } else if (file.canRead()) {
            this.inputStream = new FileInputStream(filePath);
            this.fileSize = file.length();
        } else {
            throw new IOException("File " + filePath + " does not have read permissions");
        }
    }

    /**
     * Returns -1 at end of file, which ends the exporter's send loop.
     */
    public int read(byte[] buffer) throws IOException {
        return this.inputStream.read(buffer);
    }

    public void close() throws IOException {
        this.inputStream.close();
    }

    public long getSize() {
        return this.fileSize;
    }
}

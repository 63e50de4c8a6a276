/*
 * Each call opens a new writer and truncates any file already at the path.
 */
package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

/** Opens a DefaultFileWriter on a file path. */
public class DefaultFileWriterFactory {
    public DataWriter getInstance(String filePath) throws IOException {
        return new DefaultFileWriter(filePath);
    }
}

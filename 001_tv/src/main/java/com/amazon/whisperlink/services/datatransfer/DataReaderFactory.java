/*
 * Turns a path, such as one from DataProvider.getDataPath, into an open reader; opening may fail
 * with IOException.
 */
package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

/** Opens a DataReader on the data at a path. */
public interface DataReaderFactory {
    DataReader getInstance(String path) throws IOException;
}

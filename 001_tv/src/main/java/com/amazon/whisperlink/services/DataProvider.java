/*
 * Lets a hosted processor point a data exporter at a file by key, when it serves any data.
 */
package com.amazon.whisperlink.services;

/** A processor that may offer data (files) for the data exporter service to send. */
public interface DataProvider {

    /** Path of the data with the given key, or null when this processor has none. */
    String getDataPath(String dataKey);

    boolean isDataProvider();
}

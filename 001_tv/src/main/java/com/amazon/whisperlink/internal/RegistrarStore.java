/*
 * Keeps a two-way link between data exporter descriptions and the data provider ids they serve:
 * one map from each provider to its exporter, and one from each exporter to its provider list.
 * associateDataExporter fills both, getDataExporterFor reads the first, and removeDataExporter
 * uses the second to clear the first. The one shared instance is created lazily on first access,
 * and no method is synchronized.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of data exporters and the data providers associated with them.
 */
public class RegistrarStore {

    private static final String TAG = "RegistrarStore";
    private Map<String, Description> associatedDataExporters = new HashMap<>();
    /**
     * Keyed by Description, so lookups rely on its equals and hashCode; each list is stored as
     * passed, not copied.
     */
    private Map<Description, List<String>> dataExporterLinks = new HashMap<>();
    private static RegistrarStore singletonStore;

    public static RegistrarStore getRegistrarStore() {
        if (singletonStore == null) {
            singletonStore = new RegistrarStore();
        }
        return singletonStore;
    }

    /**
     * Null arguments are rejected only after the log line. Re-associating an exporter replaces its
     * list, and a provider already linked to another exporter is moved to this one.
     */
    public void associateDataExporter(Description dataExporter, List<String> dataProviders) {
        Log.info(TAG, "Associate data exporter :" + dataExporter);
        if (dataProviders == null || dataExporter == null) {
            throw new IllegalArgumentException("Data Provider or Data Exporter cannot be null");
        }
        dataExporterLinks.put(dataExporter, dataProviders);
        for (String dataProvider : dataProviders) {
            Log.info(TAG, "Adding data provider :" + dataProvider);
            associatedDataExporters.put(dataProvider, dataExporter);
        }
    }

    public Description getDataExporterFor(String dataProvider) {
        Log.info(TAG,
                        "getDataExporterFor :"
                                + dataProvider
                                + ": exporter :"
                                + associatedDataExporters.get(dataProvider));
        return associatedDataExporters.get(dataProvider);
    }

    /**
     * Clears every provider id in the exporter's stored list, then the exporter's own entry.
     */
    public void removeDataExporter(Description dataExporter) {
        Log.info(TAG, "removeDataExporter :" + dataExporter);
        List<String> dataProviders = dataExporterLinks.get(dataExporter);
        for (String dataProvider : dataProviders) {
            associatedDataExporters.remove(dataProvider);
        }
        dataExporterLinks.remove(dataExporter);
    }
}

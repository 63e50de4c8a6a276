package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.datatransfer.DataReaderFactory;

/** Platform feature that builds the data exporter service of a server's data providers. */
public interface DataExporterFactory extends PlatformFeature {

    /** The exporter service for the processors that provide data, or null when none does. */
    WPProcessor buildExporterService(WPProcessor[] processors, DataReaderFactory readerFactory);
}

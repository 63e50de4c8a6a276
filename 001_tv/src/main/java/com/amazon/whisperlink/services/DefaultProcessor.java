/*
 * Gives WPProcessor implementations empty lifecycle hooks and neutral answers, so a subclass
 * overrides only what it needs. createProcessor, getProcessorImpl and getDescription stay
 * abstract.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

/**
 * Base of the library's processors: no work at initialization, start or stop, no data to
 * provide, any internal channel and no read timeout unless a subclass says otherwise.
 */
public abstract class DefaultProcessor implements WPProcessor {

    @Override
    public void initialize() {
    }

    @Override
    public void onServerStart() {
    }

    @Override
    public void onServerStop() {
    }

    @Override
    public String getDataPath(String dataKey) {
        return null;
    }

    @Override
    public boolean isDataProvider() {
        return false;
    }

    @Override
    public TransportPermission allowTransport(TInternalCommunicationChannelFactory factory) {
        // DEFAULT takes neither side, unlike ALLOW or DENY, and is returned for every factory.
        return TransportPermission.DEFAULT;
    }

    @Override
    public int getConnectionTimeout() {
        return 0;
    }
}

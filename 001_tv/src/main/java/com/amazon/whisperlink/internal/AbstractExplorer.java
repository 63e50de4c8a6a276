/*
 * Base explorer whose search, advertising and record methods do nothing. It reports itself as
 * enabled but never discoverable, and leaves start, stop, network handling and the identifiers to
 * subclasses.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

/**
 * Base of explorers that only learn of devices passively (for instance from incoming
 * connections): they neither search nor advertise, so those operations have nothing to do.
 */
public abstract class AbstractExplorer implements Explorer {

    @Override
    public void search(boolean refreshResults) {
        // nothing to search: devices are learnt as they connect
    }

    @Override
    public void stopSearch() {
    }

    @Override
    public void makeDiscoverable() {
        // nothing is advertised over this explorer
    }

    @Override
    public void stopDiscoverable() {
    }

    @Override
    public boolean isDiscoverable() {
        // False whatever makeDiscoverable was called with, since that method stores nothing.
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Always true, so callers that skip disabled explorers never skip a subclass unless it
        // overrides this.
        return true;
    }

    @Override
    public void announceDiscoveryRecords(ServiceUpdate update) {
    }

    @Override
    public void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean uuidChanged) {
    }

    /**
     * Records that are added or removed are not kept, because nothing is advertised that could
     * carry them.
     */
    @Override
    public void addDiscoveryRecord(Description description) {
    }

    @Override
    public void removeDiscoveryRecord(Description description) {
    }

    @Override
    public void clearDiscoveredCache() {
    }

    @Override
    public void clearCacheForDiscoveryManager2() {
    }

    @Override
    public void uuidLost(String uuid) {
    }
}

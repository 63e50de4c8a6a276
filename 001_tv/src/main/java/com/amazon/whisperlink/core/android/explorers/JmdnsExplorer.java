/*
 * Adapts the mDNS discovery stack to the Explorer interface by forwarding calls to a single
 * ThreadSafeJmdnsManager, created on first use with this explorer passed in. start records the
 * description provider and registrar, which doStart then hands to the manager. Network events
 * start or stop the manager depending on Wi-Fi or Ethernet connectivity. The enabled flag is read
 * once from the platform manager at construction and gates only starting and stopping. Manager
 * creation, starting, stopping and cache clearing synchronize on the explorer.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.content.Context;

import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.WhisperLinkUtil;

public class JmdnsExplorer implements Explorer {

    private static final String TAG = "JmdnsExplorer";
    private static final String EXPLORER_ID = "mdns";
    private ThreadSafeJmdnsManager jmdnsMgr;
    private final Context context;
    private volatile boolean enabled = true;
    /**
     * Volatile so values written by start are visible to doStart and stopDiscoverable when they
     * run on another thread; only start sets these two fields.
     */
    private volatile DescriptionProvider descriptionProvider;
    private volatile Registrar.Iface registrar;

    public JmdnsExplorer(Context context) {
        this.context = context;
        this.enabled = PlatformManager.getPlatformManager().isMdnsExplorerEnabled();
    }

    /**
     * Lazy creation inside a synchronized method means every caller gets the same manager
     * instance.
     */
    private synchronized ThreadSafeJmdnsManager getJmdnsManager() {
        if (jmdnsMgr == null) {
            jmdnsMgr = new ThreadSafeJmdnsManager(context, this);
        }
        return jmdnsMgr;
    }

    private synchronized void doStart() {
        if (isEnabled()) {
            ThreadSafeJmdnsManager manager = getJmdnsManager();
            // Passes whatever provider and registrar start last stored; before start has run, both
            // are null.
            manager.start(descriptionProvider, registrar);
        } else {
            Log.debug(TAG, "JmdnsExplorer is not enabled. Skipping start");
        }
    }

    @Override
    public void start(DescriptionProvider descriptionProvider, Registrar.Iface registrar,
            ServiceUpdate localUpdateLevel) {
        // The fields are stored before doStart so that the synchronized start sees the new values.
        this.descriptionProvider = descriptionProvider;
        this.registrar = registrar;
        doStart();
    }

    @Override
    public synchronized void stop(boolean flushHttpCache) {
        if (isEnabled()) {
            ThreadSafeJmdnsManager manager = getJmdnsManager();
            manager.stop();
        } else {
            Log.debug(TAG, "JmdnsExplorer is not enabled - stop ignored.");
        }
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot stateSnapshot) {
        Log.debug(TAG, "onNetworkEvent " + stateSnapshot.toString());

        // Each connected snapshot calls doStart again, so the manager may receive start more than
        // once.
        if (stateSnapshot.isWifiOrEthernetConnected()) {
            doStart();
        } else {
            // There is no networking, so no point to keep advertising
            stop(false);
        }
    }

    @Override
    public void search(boolean refreshResults) {
        ThreadSafeJmdnsManager manager = getJmdnsManager();
        manager.search();
    }

    @Override
    public void stopSearch() {
        ThreadSafeJmdnsManager manager = getJmdnsManager();
        manager.stopSearch();
    }

    @Override
    public void makeDiscoverable() {
        // Not needed
    }

    @Override
    public void stopDiscoverable() {
        // Uses the provider that start stored, so start must have run first.
        descriptionProvider.discoverableComplete(this);
    }

    @Override
    public void announceDiscoveryRecords(ServiceUpdate updateLevel) {
        ThreadSafeJmdnsManager manager = getJmdnsManager();
        manager.addDiscoveryRecord(WhisperLinkUtil.getDeviceManagerServiceDescription());
    }

    @Override
    public void reAnnounceDiscoveryRecords(ServiceUpdate updateLevel, boolean uuidChanged) {
        ThreadSafeJmdnsManager manager = getJmdnsManager();
        // Resets the search using the local device from getLocalDevice(true) before re-adding the
        // device manager service record.
        manager.resetSearch(WhisperLinkUtil.getLocalDevice(true));
        manager.addDiscoveryRecord(WhisperLinkUtil.getDeviceManagerServiceDescription());
    }

    @Override
    public void addDiscoveryRecord(Description service) {
        ThreadSafeJmdnsManager manager = getJmdnsManager();
        manager.addDiscoveryRecord(service);
    }

    @Override
    public void removeDiscoveryRecord(Description service) {
        ThreadSafeJmdnsManager manager = getJmdnsManager();
        manager.removeDiscoveryRecord(service);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public String getExplorerIdentifier() {
        return EXPLORER_ID;
    }

    @Override
    public String getTransportIdentifier() {
        return "inet";
    }

    @Override
    public synchronized void clearDiscoveredCache() {
        getJmdnsManager().clearDiscoveredCache();

    }

    @Override
    public void clearCacheForDiscoveryManager2() {
        ThreadSafeJmdnsManager manager = getJmdnsManager();
        manager.clearCacheForDiscoveryManager2();
    }

    @Override
    public void uuidLost(String lostUUID) {
        // Restarts with a full stop followed by doStart, which reuses the stored provider and
        // registrar.
        stop(false);
        doStart();
    }
}

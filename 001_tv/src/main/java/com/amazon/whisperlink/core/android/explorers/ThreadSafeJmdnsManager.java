/*
 * Runs mDNS discovery and advertising over JmDNS for the local device, and funnels every caller
 * request onto one worker through ThreadUtils.postToWPThread. The outer class changes state only
 * inside the posted runnables, and it gates each request on isStarted. The inner JmdnsManager
 * holds the JmDNS instance, the Wi-Fi multicast lock, the search listener and the last advertised
 * device, snapshot and sequence. start must succeed before search, record or cache requests do
 * anything. stop tears everything down and lets a later start rebuild it.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

/** Provides thread-safe access to the jmdns module without requiring synchronized access */
public class ThreadSafeJmdnsManager {
    private static final String TAG = "JmdnsManager";
    private static final String JMDNS_EXECUTOR_NAME = "JmdnsExecutor";

    /**
     * Holds all mDNS state; the outer class reaches it only from posted runnables.
     */
    JmdnsManager jmdnsManager;
    /**
     * Set from the boolean result of startJmdns, so a start that throws while creating JmDNS
     * leaves it false, and later requests are dropped until a start succeeds.
     */
    private boolean isStarted;

    /**
     * Only builds the inner manager; no lock, socket or listener exists until start runs.
     */
    public ThreadSafeJmdnsManager(Context context, Explorer explorer) {
        jmdnsManager = new JmdnsManager(this, context, explorer);
        isStarted = false;
    }

    /**
     * A repeated start is ignored while started. The provider's own discovery store is handed to
     * the manager together with the provider and registrar.
     */
    public void start(
            final DescriptionProvider provider, final Registrar.Iface registrar) {
        ThreadUtils.postToWPThread("JmdnsManager_start", new Runnable() {
            @Override
            public void run() {
                if (isStarted) {
                    Log.info(TAG, "Ignoring start, already started.");
                    return;
                }

                isStarted = jmdnsManager.startJmdns(provider, provider.getDiscoveryStore(),
                        registrar);
            }
        });
    }

    /**
     * A stop while not started is logged and skipped, so stop is idempotent; isStarted is cleared
     * only after stopJmdns has returned.
     */
    public void stop() {
        ThreadUtils.postToWPThread("JmdnsManager_stop", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    Log.info(TAG, "Ignoring stop, already stopped.");
                    return;
                }

                jmdnsManager.stopJmdns();
                isStarted = false;
            }
        });
    }

    /**
     * Like every request below, this logs an error and does nothing when it runs before a
     * successful start or after stop.
     */
    public void search() {
        ThreadUtils.postToWPThread("JmdnsManager_srch", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    Log.error(TAG, "Out of Order search call. This should not happen");
                    return;
                }

                jmdnsManager.doSearch();
            }
        });
    }

    /**
     * The device is compared against the last advertised device on the worker, not on the caller's
     * thread.
     */
    public void resetSearch(final Device device) {
        ThreadUtils.postToWPThread("JmdnsManager_rstSrch", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    Log.error(TAG, "Out of Order resetSearch call. This should not happen");
                    return;
                }

                jmdnsManager.resetSearch(device);
            }
        });
    }

    public void stopSearch() {
        ThreadUtils.postToWPThread("JmdnsManager_stopSrch", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    Log.error(TAG, "Out of Order stopSearch call. This should not happen");
                    return;
                }

                jmdnsManager.stopSearch();
            }
        });
    }

    /**
     * Re-advertises the local device; the manager ignores any description that is not the device
     * manager service.
     */
    public void addDiscoveryRecord(final Description description) {
        ThreadUtils.postToWPThread("JmdnsManager_addDR", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    Log.error(TAG, "Out of Order addDiscoveryRecord call. This should not happen");
                    return;
                }

                jmdnsManager.createOrResetService(description);
            }
        });
    }

    /**
     * The description check runs on the caller's thread before posting. Only the device manager
     * service is ever registered, so the posted task unregisters every JmDNS service instead of
     * one by description.
     */
    public void removeDiscoveryRecord(Description description) {
        if (!WhisperLinkUtil.isDeviceManagerService(description)) {
            Log.warning(TAG,
                    "Description not supported. Cannot remove service for Description: "
                            + description);
            return;
        }

        ThreadUtils.postToWPThread("JmdnsManager_remDR", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    Log.error(TAG, "Out of Order removeDiscoveryRecord call. This should not happen");
                    return;
                }

                jmdnsManager.unregisterService();
            }
        });
    }

    public void clearDiscoveredCache() {
        ThreadUtils.postToWPThread("JmdnsManager_clrCache", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    Log.error(TAG, "Out of Order clearDiscoveredCache call. This should not happen");
                    return;
                }

                jmdnsManager.clearDiscoveredCache();
            }
        });
    }

    /**
     * Clears only the listener-side cache, leaving JmDNS's own record cache untouched, unlike
     * clearDiscoveredCache.
     */
    public void clearCacheForDiscoveryManager2() {
        ThreadUtils.postToWPThread("JmdnsManager_clrCacheDM2", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    Log.error(TAG, "Out of Order clearCacheForDiscoveryManager2 call. " +
                            "This should not happen");
                    return;
                }

                jmdnsManager.clearCacheForDiscoveryManager2();
            }
        });
    }

    /**
     * Unlike the other requests, a resolve before start is dropped without a log entry.
     */
    public void resolve(final String type, final String name, final String subtype) {
        ThreadUtils.postToWPThread("JmdnsManager_resolve", new Runnable() {
            @Override
            public void run() {
                if (!isStarted) {
                    return;
                }

                jmdnsManager.resolve(type, name, subtype);
            }
        });
    }

    //   WARNING: Any public methods in this class will need to be proxied in ThreadSafeJmdnsManager
    private final static class JmdnsManager {
        private final Context context;
        private final Explorer explorer;

        /**
         * Passed to JmdnsServiceListener so the listener can reach the thread-safe proxy rather
         * than this inner object.
         */
        @SuppressWarnings("FieldCanBeLocal")
        private final ThreadSafeJmdnsManager threadSafeJmdnsManager;

        private DiscoveryStore discoveryStore;

        /**
         * Starts at a random value and becomes part of the advertised service name. It advances
         * only when the advertised device or snapshot hash changes.
         */
        private int sequenceNumber = AndroidMdnsUtil.createRandomSequence();
        /**
         * Set together with lastUpdatedSnapshot only after a successful registerService. Both are
         * cleared by unregisterService, and they drive the sequence bump and resetSearch.
         */
        private Device lastUpdatedDevice;
        private String lastUpdatedSnapshot;

        private JmdnsServiceListener serviceListener;
        /**
         * Non-null exactly while a listener is believed registered for that type;
         * removeSearchListener uses it to know what to remove.
         */
        private volatile String lastPerformedSearch;
        private JmDNS jmdns;
        private WifiManager.MulticastLock multicastLock;
        private DescriptionProvider descriptionProvider;
        private Registrar.Iface registrar;

        private final static String LOCAL_TYPE = ".local.";
        /**
         * Concatenates to "_amzn-wplay._tcp.local.", the only type searched and advertised here.
         */
        private final static String WP_SERVICE_TYPE = "_amzn-wplay._tcp" + LOCAL_TYPE;

        public JmdnsManager(ThreadSafeJmdnsManager threadSafeJmdnsManager, Context context,
                Explorer explorer) {
            this.context = context;
            this.explorer = explorer;
            this.threadSafeJmdnsManager = threadSafeJmdnsManager;
        }

        private ServiceListener getServiceListener() {
            return serviceListener;
        }

        /**
         * The listener is created once and reused across stop/start cycles, since stopJmdns never
         * nulls it. The multicast lock is acquired before JmDNS binds to the local WLAN or
         * Ethernet address, because Android Wi-Fi otherwise filters incoming multicast. A search
         * begins before the device manager service is advertised. An IOException releases the lock
         * and returns false so isStarted stays false.
         */
        private boolean startJmdns(final DescriptionProvider provider, DiscoveryStore discoveryStore,
                final Registrar.Iface registrar) {
            this.descriptionProvider = provider;
            this.discoveryStore = discoveryStore;
            this.registrar = registrar;

            Log.info(TAG, "Starting JMDNS");
            if (serviceListener == null) {
                Log.info(TAG, "Fresh start, creating JmdnsServiceListener");
                serviceListener = new JmdnsServiceListener(explorer, threadSafeJmdnsManager,
                        this.descriptionProvider);
            }

            try {
                acquireMulticastLock();
                jmdns = JmDNS.create(InetAddress.getByName(DeviceUtil.getLocalWlanOrEthernetIPAddress()));
                doSearch();
                createOrResetService(WhisperLinkUtil.getDeviceManagerServiceDescription());
                return true;
            } catch (IOException e) {
                Log.error(TAG, "Failed to initialize JMDNS", e);
                releaseMulticastLock();
                Log.metric(null, "JMDNS_START_FAILURE", Log.LogHandler.Metrics.COUNTER, 1);
                return false;
            }
        }

        /**
         * Order matters. Services are unregistered before JmDNS closes, and the lock is released
         * in finally even if close throws. Discovered devices are disabled while explorer,
         * provider and registrar are still set, and the JmDNS cache is cleaned before the
         * reference is nulled.
         */
        private void stopJmdns() {
            unregisterService();
            try {
                Log.info(TAG, "Stopping JMDNS");
                jmdns.close();
            } catch (IOException e) {
                Log.error(TAG, "Failed to stop JMDNS", e);
                Log.metric(null, "JMDNS_STOP_FAILURE", Log.LogHandler.Metrics.COUNTER, 1);
            } finally {
                releaseMulticastLock();
            }

            DiscoveryUtil.disableDiscoveredDevices(explorer, descriptionProvider, registrar);
            clearDiscoveredCache();

            jmdns = null;
            descriptionProvider = null;
            discoveryStore = null;
            registrar = null;
            clearCacheForDiscoveryManager2();
        }

        /**
         * unregisterService nulls lastUpdatedDevice, so after a stop or record removal the first
         * resetSearch always searches again. For example, hints "A" then "A" do nothing, while "A"
         * then "B" search.
         */
        private void resetSearch(Device device) {
            // A new search is issued when no device is registered, or when the account hint differs
            // from the last registered device. An unchanged hint is a no-op.
            String lastAccountHint = lastUpdatedDevice == null ? null : lastUpdatedDevice.getAccountHint();
            if (lastUpdatedDevice == null || !StringUtil.sameString(lastAccountHint, device.getAccountHint())) {
                Log.debug(TAG, "resetSearch(): account hint was=" + lastAccountHint
                        + " now=" + device.getAccountHint() + " last search=" + lastPerformedSearch);
                doSearch();
            }
        }

        /**
         * Removing the previous listener first keeps the same listener from being registered
         * twice. lastPerformedSearch is set only after the add succeeds, so a failed add leaves it
         * null and is just logged.
         */
        private void doSearch() {

            try {
                removeSearchListener();
                jmdns.addServiceListener(WP_SERVICE_TYPE, getServiceListener());
                lastPerformedSearch = WP_SERVICE_TYPE;
            } catch (Exception e) {
                Log.error(TAG, "failed adding service listener", e);
            }
        }

        /**
         * searchComplete is reported to the provider even when removing the listener failed, since
         * removeSearchListener swallows its exceptions.
         */
        private void stopSearch() {
            removeSearchListener();
            descriptionProvider.searchComplete(explorer);
        }

        private void removeSearchListener() {
            try {
                if (lastPerformedSearch != null) {
                    jmdns.removeServiceListener(lastPerformedSearch, getServiceListener());
                    lastPerformedSearch = null;
                }
            } catch (Exception e) {
                Log.error(TAG, "failed removing service listener", e);
            }
        }
        /**
         * Builds a subtype-qualified type from the account hint, e.g. hint "abc" gives
         * "_abc._sub._amzn-wplay._tcp.local."; an empty or null hint yields null.
         */
        private String getTypeWithSubType() {
            String accountHint = AndroidMdnsUtil.getAccountHint();
            if ((!StringUtil.isEmpty(accountHint))) {
                return  '_' + accountHint + "._sub." + WP_SERVICE_TYPE;
            } else {
                return null;
            }
        }

        /**
         * Clearing the last device and snapshot first forces the next createOrResetService to
         * advance the sequence, because localDevice.equals(null) is false.
         */
        private void unregisterService() {
            lastUpdatedDevice = null;
            lastUpdatedSnapshot = null;
            try {
                jmdns.unregisterAllServices();
            } catch (Exception e) {
                Log.error(TAG, "failed unregistering service", e);
            }
        }

        /**
         * Clears both the listener's discovered entries and JmDNS's internal record cache, so
         * later queries start from nothing.
         */
        private void clearDiscoveredCache() {
            serviceListener.clearDiscoveredCache();
            ((javax.jmdns.impl.JmDNSImpl) jmdns).cleanCache();
        }

        private void clearCacheForDiscoveryManager2() {
            serviceListener.clearCacheForDiscoveryManager2();
        }

        /**
         * Every existing service is unregistered before re-registering; if that throws, nothing is
         * registered.
         */
        private void createOrResetService(Description description) {
            Log.info(TAG, "Creating or resetting service for Description: " + description);

            if (!WhisperLinkUtil.isDeviceManagerService(description)) {
                Log.warning(TAG,
                        "Description not supported. Unable to create or reset service for Description: "
                                + description);
                return;
            }

            try {
                jmdns.unregisterAllServices();
            } catch (Exception e) {
                Log.error(TAG, "Failed unregistering service", e);
                return;
            }

            String localSnapshotId = discoveryStore.getLocalSnapshotHash();
            final Device localDevice = WhisperLinkUtil.getLocalDevice(true);
            // The sequence advances when either the device or the snapshot differs. For example,
            // the same device with snapshot "h1" then "h2" advances it, while an identical device
            // and snapshot keep the old service name.
            final boolean updateSequence =
                    !localDevice.equals(lastUpdatedDevice) ||
                            !StringUtil.sameString(lastUpdatedSnapshot, localSnapshotId);
            Log.debug(TAG, String.format("Last updated snapshot: %s Current snapshot: %s Changed: %s",
                    lastUpdatedSnapshot, localSnapshotId, updateSequence));
            registerService(localDevice, description, localSnapshotId, updateSequence);
            // Runs even when registerService skipped or failed, so the store is updated regardless
            // of the advertisement outcome.
            discoveryStore.addSelfToHashServiceMap();
        }

        private void registerService(Device device, Description description,
                String snapshotHash, boolean updateSequence) {
            // The sequence is bumped before the inet-route check, so a skipped registration still
            // consumes a sequence value.
            if (updateSequence) {
                sequenceNumber = AndroidMdnsUtil.getNextSequence(sequenceNumber);
            }

            if (!device.getRoutes().containsKey("inet")) {
                Log.warning(TAG, "skipping registerService as local device does not contain inet route");
                return;
            }
            // Advertises the unsecure port of the device's inet route.
            int localhostPort = device.getRoutes().get("inet").getUnsecurePort();

            String serviceName = AndroidMdnsUtil.compileAvahiServiceName(
                    description.getSid(), device.getUuid(), snapshotHash, sequenceNumber);

            Map<String, String> txtRecords =
                    AndroidMdnsUtil.compileAvahiTxtRecordPairs("tcp", null, device, description);
            // TXT entries with empty or null values are dropped before building ServiceInfo, so
            // only populated keys are advertised.
            for (Iterator<Map.Entry<String, String>> iterator = txtRecords.entrySet().iterator();
                    iterator.hasNext();) {
                Map.Entry<String, String> entry = iterator.next();
                if (StringUtil.isEmpty(entry.getValue())) {
                    iterator.remove();
                }
            }

            // The account hint is passed as the JmDNS subtype, with weight and priority both 0.
            ServiceInfo serviceInfo = ServiceInfo.create(
                    WP_SERVICE_TYPE, serviceName, AndroidMdnsUtil.getAccountHint(), localhostPort, 0, 0,
                    txtRecords
            );

            try {
                jmdns.registerService(serviceInfo);
                // Recorded only on success, so a failed registration keeps the previous values and
                // the next attempt compares against them.
                lastUpdatedSnapshot = snapshotHash;
                lastUpdatedDevice = device;
                Log.debug(TAG, "Successfully registered. Service Name: " + serviceInfo.getName());
            } catch (IOException e) {
                Log.error(TAG, "Failed to register service", e);
            }
        }

        /**
         * The subtype is only logged; JmDNS is asked to resolve by type and name alone.
         */
        private void resolve(String type, String name, String subtype){
            Log.info(TAG, String.format(
                    "Requesting to resolve service Service Type: %s Service Name: %s Subtype: %s",
                    type, name, subtype));
            jmdns.requestServiceInfo(type, name);
        }

        /**
         * A lock that is already held is reused. Otherwise a new one is created under a fixed tag
         * and acquired, replacing any unheld lock object.
         */
        private void acquireMulticastLock() {
            if ((multicastLock != null) && multicastLock.isHeld()) {
                return;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("WP JMDNS Explorer");
            this.multicastLock.acquire();
            Log.debug(TAG, "Multicast Lock acquired");
        }

        /**
         * Nulling the field after release lets the next acquireMulticastLock create a fresh lock;
         * an unheld or missing lock is left alone.
         */
        private void releaseMulticastLock() {
            if (multicastLock != null && multicastLock.isHeld()) {
                this.multicastLock.release();
                multicastLock = null;
                Log.debug(TAG, "Multicast Lock released");
            }
        }
    }
}

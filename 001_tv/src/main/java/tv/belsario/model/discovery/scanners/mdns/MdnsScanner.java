package tv.belsario.model.discovery.scanners.mdns;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.model.discovery.manager.DiscoveryEventQueue;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.discovery.scanners.mdns.parser.ServiceParserRegistry;
import tv.belsario.model.types.services.Service2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.Logger;

/**
 * Scans for mdns services through {@link NsdManager}.
 *
 * One {@link NsdManager.DiscoveryListener} is started per search target. Every service found is
 * handed to a {@link ResolveServiceQueue}, which resolves the services one at a time with
 * nsdManager.resolveService() and passes the parsed result on to the discovery manager.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MdnsScanner extends DiscoveryScanner {

    /**
     * TAG is passed as-is to every Logger call in this file, so all scanner log lines share this
     * one tag.
     */
    private static final String TAG = "a";

    /**
     * Tests may replace or reset this field; getInstance() only builds a new scanner while it is
     * null.
     */
    @VisibleForTesting
    public static MdnsScanner instance = null;

    private final List<String> searchTargets;
    private final List<NsdManager.DiscoveryListener> discoveryListeners;
    private NsdManager nsdManager;
    private ResolveServiceQueue resolveServiceQueue;

    // region: Implementation of DiscoveryScanner

    /** Singleton - use {@link MdnsScanner#getInstance(Context)} instead.  */
    private MdnsScanner(@NonNull final Context context) {
        super(ScannerType.MDNS);
        // nsdManager can end up null; start() and the resolve queue both check for that and then
        // do nothing.
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        resolveServiceQueue = new ResolveServiceQueue();
        searchTargets = new ArrayList<>();
        discoveryListeners = new ArrayList<>();
    }

    /**
     * Not synchronized, so two threads calling this at the same time while instance is null could
     * each build a scanner. Only the first caller's context is used.
     */
    public static MdnsScanner getInstance(@NonNull final Context context) {
        if (null == instance) {
            instance = new MdnsScanner(context);
        }
        return instance;
    }

    /**
     * Despite its name, this only makes sure the VIZIOCAST type is a search target, and it adds it
     * at most once. Without this call start() has no targets and starts no discovery.
     */
    @Override
    public void onStop() {
        Logger.d(TAG, "initScanPostConfig");
        if (!searchTargets.contains(ServiceType.VIZIOCAST.mdnsServiceType)) {
            this.searchTargets.add(ServiceType.VIZIOCAST.mdnsServiceType);
        }
    }

    /**
     * Discover & start a list of mdns search targets.
     *
     */
    @Override
    public void start() {
        Logger.d(TAG, "Starting scan");

        // With no NsdManager, nothing is started and no listeners are added.
        if (nsdManager != null) {
            // Each call adds one listener, so calling start() twice without stop() leaves two
            // listeners per target.
            for (String serviceType : this.searchTargets) {
                startDiscovery(serviceType);
            }
        }
    }

    /**
     * Pausing does nothing here; only stop() ends discovery.
     */
    @Override
    public void pause() {

    }

    /**
     * Stops active discovery
     *
     */
    @Override
    public void stop() {
        Logger.d(TAG, "Stopping scan");

        List<NsdManager.DiscoveryListener> discoveryListeners;
        // Copy so we aren't modifying during iteration.
        // Typically each call to stopDiscovery() will remove a listener from the listener list.
        synchronized (this) {
            // Synchronized because the listener callbacks can also remove entries through
            // stopDiscovery().
            discoveryListeners = new ArrayList<>(this.discoveryListeners);
        }
        for (NsdManager.DiscoveryListener listener : discoveryListeners) {
            stopDiscovery(listener);
        }
    }

    // endregion

    // region: Helper methods

    /**
     * Starts service discovery for the provided serviceType
     *
     * @param serviceType the mdns serviceType
     */
    private void startDiscovery(@NonNull final String serviceType) {
        Logger.d(TAG, "Starting service discovery for search target: " + serviceType);

        // A new listener is made for each search target because NsdManager accepts one discovery
        // per listener.
        NsdManager.DiscoveryListener listener = createDiscoveryListener();
        // The listener is tracked before discoverServices() is called, so stop() can still reach
        // it even if the start call throws or fails later.
        synchronized (this) {
            discoveryListeners.add(listener);
        }
        try {
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Stops service discovery for the provided listener
     *
     */
    private void stopDiscovery(@NonNull final NsdManager.DiscoveryListener listener) {
        if (nsdManager != null) {
            try {
                nsdManager.stopServiceDiscovery(listener);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            // The listener is removed even if stopServiceDiscovery() threw, so a failed stop is
            // not tried again by the next stop().
            synchronized (this) {
                discoveryListeners.remove(listener);
            }
        }
    }

    /**
     * Creates a mdns {@link android.net.nsd.NsdServiceInfo} DiscoveryListener.
     *
     */
    @NonNull
    private NsdManager.DiscoveryListener createDiscoveryListener() {

        return new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Logger.v(TAG, "onDiscoveryStarted: serviceType = " + serviceType + " listener = " + this);

            }
            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Logger.v(TAG, "onServiceFound: serviceInfo = " + (serviceInfo != null ? serviceInfo.toString() : "") + " listener = " + this);

                if (serviceInfo != null) {
                    // Insert the service info object into a queue so that more details can
                    // be obtained using resolveService()
                    resolveServiceQueue.enqueue(serviceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Logger.v(TAG, "onServiceLost: serviceInfo = " + (serviceInfo != null ? serviceInfo.toString() : "") + " listener = " + this);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Logger.v(TAG, "onDiscoveryStopped: serviceType = " + serviceType + " listener = " + this);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Logger.v(TAG, "onStartDiscoveryFailed: serviceType = " + serviceType + " errorCode = " + errorCode + " listener = " + this);
                // Calling stopDiscovery here drops the failed listener from the list. Any
                // exception from stopping an unstarted listener is caught and logged.
                stopDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Logger.v(TAG, "onStopDiscoveryFailed: serviceType = " + serviceType + " errorCode = " + errorCode + " listener = " + this);
                // The listener is still removed from the list even though the platform reported
                // that stopping failed.
                stopDiscovery(this);
            }
        };
    }

    // endregion

    // region: Getters for testing

    @VisibleForTesting
    public List<String> getSearchTargets() {
        return searchTargets;
    }

    @VisibleForTesting
    public List<NsdManager.DiscoveryListener> getDiscoveryListeners() {
        return discoveryListeners;
    }

    // endregion

    // region: Setters for testing

    @VisibleForTesting
    void setNsdManager(NsdManager nsdManager) {
        this.nsdManager = nsdManager;
    }

    @VisibleForTesting
    void setState(ResolveServiceQueue resolveServiceQueue) {
        this.resolveServiceQueue = resolveServiceQueue;
    }

    // endregion

    // region: Queue for resolving service info

    @VisibleForTesting
    class ResolveServiceQueue {
        /**
         * The queue holds services found while a resolve is in progress. Access to it is not
         * synchronized.
         */
        private final Queue<NsdServiceInfo> queue;
        private volatile boolean resolving;

        ResolveServiceQueue() {
            queue = new LinkedList<>();
        }

        /**
         * One resolveService() call is outstanding at a time. The next one starts from that call's
         * listener callback.
         */
        private void resolve(final NsdServiceInfo serviceInfo) {
            if (nsdManager != null) {
                resolving = true;
                nsdManager.resolveService(serviceInfo, createResolveListener(serviceInfo));
            } else {
                // Without a manager the queue stops here, and anything left in it stays until the
                // next enqueue.
                resolving = false;
            }
        }

        private void resolveNext() {
            if (queue.peek() != null) {
                NsdServiceInfo serviceInfo = queue.remove();
                resolve(serviceInfo);
            } else {
                resolving = false;
            }
        }

        private NsdManager.ResolveListener createResolveListener(@NonNull final NsdServiceInfo serviceInfo) {
            return new ServiceResolveListener(serviceInfo);
        }

        /**
         * If nothing is resolving, the service is resolved at once; otherwise it waits in order.
         * Duplicates are not filtered out.
         */
        void enqueue(@NonNull final NsdServiceInfo serviceInfo) {
            Logger.v(TAG, "ResolveServiceQueue resolveServiceInfo:  " + serviceInfo.toString());
            if (resolving) {
                queue.add(serviceInfo);
            } else {
                resolve(serviceInfo);
            }
        }

        // region: Helper methods

        @VisibleForTesting
        Queue<NsdServiceInfo> getQueue() {
            return queue;
        }

        // endregion

        @VisibleForTesting
        class ServiceResolveListener implements NsdManager.ResolveListener {

            private final String serviceType;

            /**
             * The type is saved from the service as it was found. It is written back onto the
             * resolved info in addService() before parsing, because ServiceParserRegistry picks a
             * parser by that type.
             */
            ServiceResolveListener(@NonNull final NsdServiceInfo serviceInfo) {
                serviceType = serviceInfo.getServiceType();
            }

            private void addService(@NonNull final NsdServiceInfo nsdServiceInfo) {
                nsdServiceInfo.setServiceType(serviceType);
                Service2 service = ServiceParserRegistry.parse(nsdServiceInfo);
                // parse() returns null for types that have no parser, and those services are
                // dropped.
                if (service != null) {
                    DiscoveryEventQueue.enqueueServiceUpdate(service);
                }
            }

            @Override
            public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
                Logger.w(TAG, "ResolveServiceQueue onResolveFailed - name: " + (nsdServiceInfo != null ? nsdServiceInfo.getServiceName() : "")
                        + ", type: " + (nsdServiceInfo != null ? nsdServiceInfo.getServiceType() : "") + ", errorCode: " + errorCode);
                // continue with the next queued service
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
                Logger.i(TAG, "ResolveServiceQueue onServiceResolved -  name: " + (nsdServiceInfo != null ? nsdServiceInfo.getServiceName() : "")
                        + ", type: " + (nsdServiceInfo != null ? nsdServiceInfo.getServiceType() : ""));

                if (nsdServiceInfo != null) {
                    addService(nsdServiceInfo);
                }

                // Called even when the resolved info is null, so one bad result does not stall the
                // queue.
                resolveNext();
            }
        }
    }

    // endregion
}

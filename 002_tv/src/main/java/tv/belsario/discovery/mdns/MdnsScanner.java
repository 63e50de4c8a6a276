/*
 * Runs Android network service discovery for a list of mDNS service types and turns each found
 * service into a device record that is posted to the discovery event queue. onStart registers the
 * VIZIOCAST type, and it must run before start, because start opens one discovery listener per
 * registered type and finds none otherwise. stop tears down every listener that has been recorded.
 * Found services go to an inner queue that resolves them in turn, each resolve callback starting
 * the next one. Each resolved info is handed to ParserFactory, and only non-null results are
 * posted.
 */
package tv.belsario.discovery.mdns;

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

import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.cache.DiscoveryEventQueue;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.discovery.mdns.parser.ParserFactory;
import tv.belsario.utils.Logger;

/**
 * Discovery scanner based on ServiceDiscovery
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MdnsScanner extends DiscoveryScanner
{

    //private constructor
    private MdnsScanner(Context context) {
        // Registers this scanner with the base class as the MDNS kind.
        super(ScannerType.MDNS);
        // Every later use of nsdManager checks it for null first, either directly or through
        // start.
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        resolveQueue = new ResolveQueue();
        serviceTypes = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    @VisibleForTesting
    public static MdnsScanner instance;

    /**
     * Returns the shared scanner and creates it from the given context on the first call; later
     * calls ignore their context argument.
     */
    public static MdnsScanner getInstance(Context context){
        if(null == instance){
            instance = new MdnsScanner(context);
        }
        return instance;
    }

    private static final String TAG = MdnsScanner.class.getSimpleName();

    private NsdManager nsdManager;
    private ResolveQueue resolveQueue;
    /**
     * Service types to browse. onStart fills this list, and it never adds the same type twice.
     */
    private final List<String> serviceTypes;
    /**
     * Listeners handed to NsdManager and not yet removed. startDiscovery and stopDiscovery change
     * this list only while holding this object's lock.
     */
    private final List<NsdManager.DiscoveryListener> listeners;

    @Override
    public void onStart() {
        Logger.d(TAG,"initScanPostConfig");

        // The contains check stops repeated onStart calls from adding the type twice, which would
        // make start open two discoveries for it.
        if (!serviceTypes.contains(ServiceType.VIZIOCAST.mdnsServiceType)) {
            serviceTypes.add(ServiceType.VIZIOCAST.mdnsServiceType);
        }

    }

    @Override
    public void start(){
        Logger.d(TAG, "Starting scan");
        // With no NsdManager, start does nothing, so startDiscovery never runs against a null
        // manager.
        if (null != nsdManager) {
            for (String serviceType : serviceTypes) {
                startDiscovery(serviceType);
            }
        }
    }

    @Override
    public void pause(){ }

    private void startDiscovery(@NonNull String serviceType) {
        Logger.d(TAG, "Starting service discovery for search target: " + serviceType);
        // Each type gets its own listener so that it can be stopped on its own. The listener is
        // recorded before discoverServices, so stop still tries to release it even if that call
        // throws.
        final NsdManager.DiscoveryListener listener = createDiscoveryListener();
        synchronized (this) {
            listeners.add(listener);
        }
        try {
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void stop(){
        Logger.d(TAG, "Stopping scan");
        // stop iterates over a copy because stopDiscovery removes entries from listeners, which
        // would otherwise change the list during the loop.
        final List<NsdManager.DiscoveryListener> listenersCopy;
        synchronized (this) {
            listenersCopy = new ArrayList<>(listeners);
        }
        for (NsdManager.DiscoveryListener listener : listenersCopy) {
            stopDiscovery(listener);
        }
    }

    private void stopDiscovery(@NonNull NsdManager.DiscoveryListener listener) {
        if (null != nsdManager) {
            try {
                // A failing stop is only logged, and the listener is still dropped from the list
                // below. If there is no NsdManager, the listener stays in the list.
                nsdManager.stopServiceDiscovery(listener);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
            synchronized (this) {
                listeners.remove(listener);
            }
        }
    }

    @NonNull
    private NsdManager.DiscoveryListener createDiscoveryListener() {
        // Only the found, start-failed and stop-failed callbacks act; the others just log.
        return new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(final String serviceType) {
                Logger.v(TAG, "onDiscoveryStarted: serviceType = " + serviceType + " listener = " + this);
            }

            @Override
            public void onServiceFound(final NsdServiceInfo serviceInfo) {
                Logger.v(TAG, "onServiceFound: serviceInfo = " + (null != serviceInfo ? serviceInfo.toString() : "") + " listener = " + this);
                if (null != serviceInfo) {
                    // Null infos are skipped. Each found service is queued for resolution rather
                    // than resolved here.
                    resolveQueue.enqueue(serviceInfo);
                }
            }

            @Override
            public void onServiceLost(final NsdServiceInfo serviceInfo) {
                Logger.v(TAG, "onServiceLost: serviceInfo = " + (null != serviceInfo ? serviceInfo.toString() : "") + " listener = " + this);
            }

            @Override
            public void onDiscoveryStopped(final String serviceType) {
                Logger.v(TAG, "onDiscoveryStopped: serviceType = " + serviceType + " listener = " + this);
            }

            @Override
            public void onStartDiscoveryFailed(final String serviceType, final int errorCode) {
                Logger.v(TAG, "onStartDiscoveryFailed: serviceType = " + serviceType + " errorCode = " + errorCode + " listener = " + this );
                // A failed start removes this listener from the list through stopDiscovery, so a
                // later stop does not try it again.
                stopDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(final String serviceType, final int errorCode) {
                Logger.v(TAG, "onStopDiscoveryFailed: serviceType = " + serviceType + " errorCode = " + errorCode + " listener = " + this );
                // A failed stop also removes the listener; stopDiscovery calls
                // stopServiceDiscovery once more and logs the exception if it throws.
                stopDiscovery(this);
            }
        };
    }

    //-- start unit testing
    @VisibleForTesting
    public List<String> getServiceTypes() {
        // Returns the live list rather than a copy, so tests see and can change the scanner's
        // state.
        return serviceTypes;
    }

    @VisibleForTesting
    public List<NsdManager.DiscoveryListener> getListeners() {
        return listeners;
    }

    @VisibleForTesting
    void setNsdManager(NsdManager nsdManager) {
        this.nsdManager = nsdManager;
    }

    @VisibleForTesting
    void setResolveQueue(ResolveQueue resolveQueue) {
        this.resolveQueue = resolveQueue;
    }

    @VisibleForTesting
    class ResolveQueue {

        private final Queue<NsdServiceInfo> queue;
        /**
         * Set to true when a resolve is issued, and back to false only when a callback finds the
         * queue empty or no NsdManager exists.
         */
        private volatile boolean resolving;

        ResolveQueue() {
            queue = new LinkedList<>();
        }

        void enqueue(@NonNull NsdServiceInfo resolveServiceInfo) {
            Logger.v(TAG, "ResolveServiceQueue resolveServiceInfo:  " + resolveServiceInfo.toString());
            // Example: A is found and resolved at once, setting resolving to true. B is found and
            // queued. When A's callback fires, resolveNext takes B; when B's callback fires, the
            // queue is empty and resolving goes back to false.
            if (resolving) {
                queue.add(resolveServiceInfo);
            } else {
                resolve(resolveServiceInfo);
            }
        }

        private void resolve(NsdServiceInfo resolveServiceInfo) {
            if (null != nsdManager) {
                resolving = true;
                final NsdManager.ResolveListener listener = createResolveListener(resolveServiceInfo);
                nsdManager.resolveService(resolveServiceInfo, listener);
            } else {
                // Without NsdManager the info is dropped and the flag stays false, so the next
                // enqueue tries to resolve directly again.
                resolving = false;
            }
        }

        private void resolveNext() {
            // Checking peek first keeps remove from being called on an empty queue, where it would
            // throw.
            if (null != queue.peek()) {
                resolve(queue.remove());
            } else {
                resolving = false;
            }
        }

        private NsdManager.ResolveListener createResolveListener(@NonNull final NsdServiceInfo resolveServiceInfo) {
            return new ResolveCallback(resolveServiceInfo);
        }

        //-- start unit testing
        @VisibleForTesting
        Queue<NsdServiceInfo> getQueue() {
            return queue;
        }

        @VisibleForTesting
        class ResolveCallback implements NsdManager.ResolveListener {

            /**
             * The type is taken from the info as it was found. addDevice writes it back onto the
             * resolved info, so ParserFactory chooses the parser by the type seen at discovery
             * time.
             */
            private final String serviceType;

            ResolveCallback(@NonNull final NsdServiceInfo serviceInfo) {
                serviceType = serviceInfo.getServiceType();
            }

            @Override
            public void onResolveFailed(final NsdServiceInfo resolveServiceInfo, int errorCode) {
                Logger.w(TAG, "ResolveServiceQueue onResolveFailed - name: " + (null != resolveServiceInfo ? resolveServiceInfo.getServiceName() : "") + ", type: " + (null != resolveServiceInfo ? resolveServiceInfo.getServiceType() : "") + ", errorCode: " + errorCode);
                // A failure still advances the queue; without this call, resolving would stay true
                // and every later service would wait forever.
                resolveNext();
            }

            @Override
            public void onServiceResolved(final NsdServiceInfo resolveServiceInfo) {
                Logger.i(TAG, "ResolveServiceQueue onServiceResolved -  name: " + (null != resolveServiceInfo ? resolveServiceInfo.getServiceName() : "") + ", type: " + (null != resolveServiceInfo ? resolveServiceInfo.getServiceType() : ""));
                if (null != resolveServiceInfo) {
                    addDevice(resolveServiceInfo);
                }
                resolveNext();
            }

            private void addDevice(@NonNull NsdServiceInfo resolveServiceInfo) {
                resolveServiceInfo.setServiceType(serviceType);
                final BaseService service = ParserFactory.parseService(resolveServiceInfo);
                // ParserFactory returns null for types it has no parser for, and those services
                // are never posted.
                if (null != service) {
                    DiscoveryEventQueue.postUpdateService(service);
                }
            }
        }
    }
}

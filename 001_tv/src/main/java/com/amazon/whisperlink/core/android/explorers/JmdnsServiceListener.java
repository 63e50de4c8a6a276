/*
 * Receives JmDNS service added, removed and resolved callbacks and drops any event with no name or
 * whose name contains the local device UUID. The rest go to a JmdnsServiceManager built in the
 * constructor. Resolution runs on a worker thread per service name. A set of names currently being
 * resolved, guarded by resolvingServiceNamesLock, stops a second resolve for the same name from
 * starting while one is in flight. Clearing the cache empties both the manager's state and that
 * set.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A class that listens for various Jmdns onService* events.
 */

public class JmdnsServiceListener implements ServiceListener {

    private static final String TAG = "JmdnsServiceListener";
    private static final int RESOLVE_SERVICE_EXECUTOR_NUM_OF_THREADS = 5;
    private static final String RESOLVE_SERVICE_EXECUTOR_NAME = "ResolveService";
    // Use a set of service names (which is unique) to keep track of
    // the services being resolved.
    @Concurrency.GuardedBy("resolvingServiceNamesLock")
    private Set<String> resolvingServiceNames = Collections
            .synchronizedSet(new HashSet<String>());
    /**
     * The explicit lock makes the contains-then-add step in serviceResolved atomic, which the
     * synchronized set alone does not.
     */
    private Object resolvingServiceNamesLock = new Object();

    private JmdnsServiceManager serviceMgr;

    public JmdnsServiceListener(Explorer explorer, ThreadSafeJmdnsManager jmdnsMgr,
            DescriptionProvider descriptionProvider) {
        serviceMgr = new JmdnsServiceManager(explorer, jmdnsMgr, descriptionProvider);
    }

    @Override
    public void serviceAdded(ServiceEvent serviceEvent) {
        final String name = serviceEvent.getName();
        Log.debug(TAG, String.format("Service Added: Service Name: %s ", name));
        if (!shouldResolveService(name)) {
            return;
        }
        // Passes the type and name along with the subtype from the event's ServiceInfo.
        serviceMgr.processServiceAdded(serviceEvent.getType(), name, serviceEvent.getInfo()
                .getSubtype());
    }

    @Override
    public void serviceRemoved(ServiceEvent serviceEvent) {
        String name = serviceEvent.getName();
        Log.debug(TAG,
                String.format("Service Removed: Service Name: %s Service Type:  %s", name,
                        serviceEvent.getType()));

        if (!shouldResolveService(name)) {
            return;
        }

        serviceMgr.processServiceRemoved(name);
    }

    @Override
    public void serviceResolved(final ServiceEvent serviceEvent) {
        final String serviceName = serviceEvent.getName();
        Log.debug(TAG,
                String.format("Service Resolved: Service Name: %s Service Type:  %s", serviceName,
                        serviceEvent.getType()));

        if (!shouldResolveService(serviceName)) {
            return;
        }

        // An existing record that is already resolved ends here. Otherwise a record is created
        // first, and if the manager refuses it the event is dropped.
        if (serviceMgr.hasRecord(serviceName)) {
            if (serviceMgr.isServiceResolved(serviceName)) {
                Log.debug(TAG, "Service already resolved");
                return;
            }
        } else {
            // The serviceAdded callback may not have been called for this
            // service, so the record is added when it gets resolved.
            Log.debug(TAG, "Service record not exists");
            if (!serviceMgr.processNewResolvedService(serviceName)) {
                Log.debug(TAG, "Service cannot be added during resolved");
                return;
            }
        }

        synchronized (resolvingServiceNamesLock) {
            // Only the first caller for a name proceeds. For example, two resolved events for
            // "s:u:h:2" arriving together start one worker, and the second returns here.
            if (resolvingServiceNames.contains(serviceName)) {
                return;
            }
            resolvingServiceNames.add(serviceName);
        }

        // The thread name includes the service name, so each resolve worker can be told apart.
        ThreadUtils.runInWorker(new StringBuilder().append("JmDNS_resolve_").append(serviceName).toString(),
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serviceMgr.processServiceResolved(serviceEvent);
                        } catch (Exception e) {
                            Log.warning(TAG, "Failed resolving service", e);
                        } finally {
                            // Removing the name in finally, even after an exception, lets a later
                            // resolved event for the same name be processed again.
                            synchronized (resolvingServiceNamesLock) {
                                resolvingServiceNames.remove(serviceName);
                            }
                        }
                    }
                });
    }

    private boolean shouldResolveService(String name) {
        if (name == null) {
            Log.debug(TAG, "Service name is null.");
            return false;
        } else if (name.contains(WhisperLinkUtil.getLocalDeviceUUID())) {
            Log.debug(TAG, "Local device found, skip");
            return false;
        }

        return true;
    }

    protected synchronized void clearDiscoveredCache() {
        serviceMgr.clearDiscoveredCache();
        // Once the set is emptied, a resolved event for a name whose worker is still running can
        // start another worker.
        synchronized (resolvingServiceNamesLock) {
            resolvingServiceNames.clear();
        }
    }

    /**
     * Clear cached state for Discovery Manager 2
     */
    protected synchronized void clearCacheForDiscoveryManager2() {
        serviceMgr.clearCacheForDiscoveryManager2();
    }

}

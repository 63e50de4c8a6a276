/*
 * Discovers Google Cast receivers for one app id through AndroidX MediaRouter and forwards each
 * matching route to DiscoveryEventQueue as a GoogleCastService. start() first calls stop(). Then,
 * on the UI thread, it re-posts paused removals, registers the route callback with active or
 * passive discovery flags, and sweeps routes MediaRouter already knows. Route additions and
 * changes post updates at once, but removals are delayed by REMOVAL_DELAY_MS on a dedicated
 * HandlerThread and cancelled if a route with the same service uuid is updated first. Routes that
 * match the Sonic filter are not posted; they go to metrics as flagged devices instead.
 */
package tv.belsario.discovery.gcast;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.VisibleForTesting;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.device.cache.DiscoveryEventQueue;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.device.filter.AllowedDeviceFilter;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.d.d.devices.ConnectionState;
import tv.belsario.d.d.devices.GoogleCastService;
import tv.belsario.environment.Environment;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class GCastDeviceScanner extends DiscoveryScanner {

    private static final String TAG = GCastDeviceScanner.class.getSimpleName();
    /**
     * A removal task runs 10 000 ms (10 s) after it is scheduled or re-posted by resumeRemovals.
     */
    private static final long REMOVAL_DELAY_MS = 10000;

    /**
     * Public and non-final so tests can set or clear it. Only the first getInstance call uses its
     * context and appId; later calls return the existing scanner and ignore their arguments.
     */
    @VisibleForTesting
    public static GCastDeviceScanner instance = null;

    public static GCastDeviceScanner getInstance(Context context, String appId) {
        if (null == instance) {
            instance = new GCastDeviceScanner(context, appId);
        }
        return instance;
    }

    private volatile MediaRouter mediaRouter;
    private volatile MediaRouteSelector routeSelector;
    private volatile RouteCallback routeCallback;

    /**
     * Holds scheduled removal tasks. A task stays listed after it runs until updateDevice prunes
     * it as expired, so entries here are not all still waiting.
     */
    private ArrayList<RemovalTask> pendingRemovals;
    /**
     * Bound to GCScannerThread's looper, so removal tasks run on that thread rather than on the UI
     * thread.
     */
    private Handler handler;

    private GCastDeviceScanner(Context context, String appId) {
        super(ScannerType.GCAST);
        this.mediaRouter = MediaRouter.getInstance(context);
        // Restricts discovery to routes that support the Cast control category for this app id.
        // checkMediaRoutes filters already-known routes with the same selector.
        this.routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appId))
                .build();
        this.routeCallback = new RouteCallback();

        pendingRemovals = new ArrayList<>();

        // init handler for scheduling removals
        HandlerThread handlerThread = new HandlerThread("GCScannerThread");
        // The thread must be started before getLooper(), because HandlerThread returns no looper
        // for a thread that has not started.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /*
        Start Scanner
    */

    @Override
    public void start() {

        // first, stop the scanner
        stop();

        // isActive() is read on the calling thread, when start() is called. The two branches
        // differ only in passing CALLBACK_FLAG_PERFORM_ACTIVE_SCAN rather than
        // CALLBACK_FLAG_REQUEST_DISCOVERY.
        if (DiscoveryScanner.isActive()) {
            // stop() has already handed its own UI runnable to AsyncManager. When both run in
            // order, the old callback is removed and removals are paused before this runnable
            // resumes them and registers again.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "[Scanner Started (ACTIVE)] Wifi enabled: "
                            + Environment.isConnectedToLocalNetwork());

                    // resume any pending removals
                    resumeRemovals();

                    // start scanning now!
                    mediaRouter.addCallback(routeSelector, routeCallback,
                            MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);

                    // manually check for previously discovered routes
                    checkMediaRoutes();
                }
            });
        } else {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "[Scanner Started (PASSIVE)] Wifi enabled: "
                            + Environment.isConnectedToLocalNetwork());

                    // resume any pending removals
                    resumeRemovals();

                    // start scanning now!
                    mediaRouter.addCallback(routeSelector, routeCallback,
                            MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

                    // manually check for previously discovered routes
                    checkMediaRoutes();
                }
            });
        }
    }

    @Override
    public void pause() {

    }

    /*
        Stop Scanner
    */

    @Override
    public void stop() {
        Logger.d(TAG, "[Scanner Stopped]");
        // The callback removal and pausing of removals run on the UI thread. Paused tasks stay in
        // pendingRemovals so a later start() can re-post them.
        if (mediaRouter != null) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    mediaRouter.removeCallback(routeCallback);
                    // pause any removal tasks that needs to be scheduled here
                    pauseRemovals();
                }
            });
        }
    }

    /*
        Private Methods
     */

    private void checkMediaRoutes() {
        Logger.d(TAG, "[Scanner checkMediaRoutes]");

        // Picks up routes MediaRouter already knows and applies the same selector and Sonic check
        // that the route callbacks use before calling updateDevice.
        for (MediaRouter.RouteInfo routeInfo : mediaRouter.getRoutes()) {
            if (routeInfo.matchesSelector(routeSelector)) {
                // try to get a Google Cast device object out of this route
                GoogleCastService device = new GoogleCastService(routeInfo);

                // sanity check
                if (ignoreSonicDevice(device)) {
                    continue;
                }

                updateDevice(device);
            }
        }
    }

    /**
     * Builds a fresh property map on each call, with the IPv4 and IPv6 unspecified and loopback
     * addresses as the internalIP property. If AllowedDeviceFilter classes the service as a
     * Chromecast under those properties, the service is reported to metrics and true is returned,
     * so callers skip it. Otherwise nothing is reported and false is returned.
     */
    @VisibleForTesting
    public boolean ignoreSonicDevice(GoogleCastService device) {

        // sanity check, ignore Sonic devices
        ConcurrentHashMap<String, String> deviceProps = new ConcurrentHashMap<String, String>();
        deviceProps.put("internalIP",
                "0.0.0.0|127.0.0.1|::|::1|0:0:0:0:0:0:0:1");

        if (AllowedDeviceFilter.isServiceOfDeviceType(device, DeviceType.CHROMECAST, deviceProps)) {

            Logger.v(TAG, "IGNORING sonic networking device update - " + device.toDetailString());

            // For Sonic devices, forward these to the DeviceInstance but mark it as flagged
            reportIgnoredDevice(device);

            return true;
        }
        return false;
    }

    private class RouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
            // The null check below guards only the log line; the route is still wrapped and
            // processed afterwards.
            super.onRouteAdded(router, routeInfo);
            // sanity check
            if (null != routeInfo) {
                Logger.d(TAG, String.format("onRouteAdded: %s", routeInfo.getDescription()));
            }

            // try to get a Google Cast device object out of this route
            GoogleCastService device = new GoogleCastService(routeInfo);

            // sanity check
            if (ignoreSonicDevice(device)) {
                return;
            }

            updateDevice(device);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
            // A change takes the same path as an addition, so it also cancels any pending removal
            // for the same service uuid.
            super.onRouteChanged(router, routeInfo);
            // sanity check
            if (null != routeInfo) {
                Logger.d(TAG, String.format("onRouteChanged: %s", routeInfo.getDescription()));
            }

            // try to get a Google Cast device object out of this route
            GoogleCastService device = new GoogleCastService(routeInfo);

            // sanity check
            if (ignoreSonicDevice(device)) {
                return;
            }

            updateDevice(device);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
            super.onRouteRemoved(router, routeInfo);
            // sanity check
            if (null != routeInfo) {
                Logger.d(TAG, String.format("onRouteRemoved: %s", routeInfo.getDescription()));
            }

            GoogleCastService device = new GoogleCastService(routeInfo);
            // The status is set to INVALID before scheduling, so the delayed task posts the
            // service in that state.
            device.status = ConnectionState.INVALID;

            if (ignoreSonicDevice(device)) {
                return;
            }

            scheduleRemoval(device);
        }
    }

    /**
     * Each removal event adds its own task, so repeated removals of one route can queue several
     * tasks. updateDevice cancels every pending task that matches the uuid.
     */
    private void scheduleRemoval(GoogleCastService device) {
        Logger.w(TAG, String.format("[Marking Service for removal: %s]", device.friendlyName));

        RemovalTask removalTask = new RemovalTask(device);
        pendingRemovals.add(removalTask);

        handler.postDelayed(removalTask, REMOVAL_DELAY_MS);
    }

    /**
     * Every listed task is posted again with the full 10 s delay, so time that passed before
     * stop() is not counted.
     */
    private void resumeRemovals() {
        Logger.i(TAG, "[Resume polling removal tasks]");
        if (false == pendingRemovals.isEmpty()) {
            for (RemovalTask task : pendingRemovals) {
                try {
                    handler.postDelayed(task, REMOVAL_DELAY_MS);
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Unqueues the tasks but keeps them in the list, which is what resumeRemovals re-posts.
     */
    private void pauseRemovals() {
        for (RemovalTask task : pendingRemovals) {
            handler.removeCallbacks(task);
        }
        Logger.i(TAG, String.format("[Pause polling removal tasks]"));
    }

    /**
     * Update the given deviceId-service pair.
     */
    private void updateDevice(GoogleCastService device) {

        // Check for expired tasks
        Iterator<RemovalTask> taskIterator = pendingRemovals.iterator();
        // A single walk over the list does two jobs. It drops tasks that have already run, and it
        // cancels the pending removal for this service uuid. For example, a route removed at 0 s
        // that is updated at 4 s has its task cancelled, so no removal is posted. If it is updated
        // at 12 s, its task has already run and is pruned, and this update follows the removal.
        while (taskIterator.hasNext()) {
            RemovalTask task = taskIterator.next();

            // expired task; prune the set
            if (task.isExpired()) {
                Logger.v(TAG, String.format("[Pruning expired task for device: %s]", task.device.friendlyName));

                handler.removeCallbacks(task);
                taskIterator.remove();
                continue;
            }

            // the device is back; cancel its pending removal
            if (task.matchesDevice(device)) {
                Logger.i(TAG, String.format("[Cancelling removal of device: %s]", task.device.friendlyName));

                handler.removeCallbacks(task);
                taskIterator.remove();
            }
        }

        Logger.v(TAG, String.format("[Updating Service for device: %s]", device.friendlyName));

        // queue the service update
        DiscoveryEventQueue.postUpdateService(device);
    }

    /**
     * Builds a standalone DeviceInstance that holds only this service and is marked flagged. Its
     * type is resolved and type-specific info applied before it is logged. The instance is not
     * posted to the discovery queue.
     */
    private void reportIgnoredDevice(GoogleCastService service) {

        DeviceInstance deviceInstance = new DeviceInstance();
        deviceInstance.flagged = true;
        deviceInstance.services.put(service.serviceType, service);
        deviceInstance.resolveDeviceType();
        deviceInstance.applyTypeSpecificInfo();

        // report to metrics reporter
        MetricsReporter.logDeviceDiscovered(deviceInstance);
    }

    private static class RemovalTask implements Runnable {

        private final GoogleCastService device;
        private final long addedAtMillis;
        private boolean expired = false;

        public RemovalTask(GoogleCastService device) {
            this.device = device;
            // This is when the task was created, not when it runs. A re-post by resumeRemovals
            // does not reset it, and it is sent along with the removal.
            addedAtMillis = Calendar.getInstance().getTimeInMillis();
        }

        public boolean matchesDevice(GoogleCastService service) {
            // Matching is by serviceUuid only, so any later route carrying the same uuid counts as
            // the same device.
            return device.serviceUuid.equals(service.serviceUuid);
        }

        public boolean isExpired() {
            return expired;
        }

        @Override
        public void run() {

            // The removal is posted only while the app is in the foreground. Otherwise it is
            // dropped without a retry.
            if (AppStateMonitor.getInstance().isAppInForeground()) {
                Logger.w(TAG,
                        String.format("[Removing Service for device: %s]", this.device.friendlyName));

                // queue the service removal
                DiscoveryEventQueue.postUpdateService(this.device, addedAtMillis);
            }

            // The task is set as expired whether or not the removal was posted, so the next
            // updateDevice call prunes it.
            expired = true;
        }
    }
}

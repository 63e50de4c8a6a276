/*
 * Turns Cast routes reported by the MediaRouter into GoogleCastService updates on
 * DiscoveryEventQueue, keeping only routes that match a selector for the given Cast app ID. Added
 * and changed routes, and those found by the sweep in start(), go through updateService(). A
 * removed route is instead held as a RemovalTask on a background handler for ten seconds, and a
 * later update with the same uuid cancels that task. stop() unregisters the callback and suspends
 * pending removals, and start() posts them again. Routes the matcher finds with a loopback or
 * unspecified internal IP are dropped and only logged as metrics.
 */
package tv.belsario.model.discovery.scanners.googlecast;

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
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.environment.Environment;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DiscoveryEventQueue;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.devices.DeviceMatcher;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.types.services.GoogleCastService;
import tv.belsario.model.types.services.ServiceStatus;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Google Cast scanner.
 * Picks up Chromecast routes through the MediaRouter.
 */
public class GoogleCastScanner extends DiscoveryScanner {
    private static final String TAG = "a";
    @VisibleForTesting
    public static GoogleCastScanner instance;
    /**
     * For example, a route removed at t=0 and seen again at t=4000 ms is never reported as
     * removed, while one still missing at t=10000 ms is reported if the app is in the foreground.
     */
    private static final long REMOVAL_DELAY_MS = 10000;
	private volatile MediaRouter mediaRouter;
	private volatile MediaRouteSelector routeSelector;
	private volatile MediaRouterCallback callback;
	private ArrayList<RemovalTask> pendingRemovals;
	/**
	 * This handler is bound to the GCScannerThread looper, so removal tasks run off the UI thread.
	 */
	private Handler handler;

    /**
     * Allow only one instance of the object
     */
    public static GoogleCastScanner getInstance(Context context, String googleCastAppId) {
        // The router and selector are fixed by the first call's context and app ID; later calls
        // return that instance and ignore their arguments.
        if (instance == null) {
            instance = new GoogleCastScanner(context, googleCastAppId);
        }
        return instance;
    }

    /**
     * Private constructor to disallow direct access
     */
	private GoogleCastScanner(Context context, String googleCastAppId) {
		super(ScannerType.GCAST);

		mediaRouter = MediaRouter.getInstance(context);
		routeSelector = new MediaRouteSelector.Builder()
			.addControlCategory(CastMediaControlIntent.categoryForCast(googleCastAppId))
			.build();
		callback = new MediaRouterCallback();
		pendingRemovals = new ArrayList<>();
		HandlerThread handlerThread = new HandlerThread("GCScannerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	private void checkMediaRoutes() {
		Logger.d(TAG, "[Scanner checkMediaRoutes]");
		// This takes a snapshot of the routes the router already knows. Only routes matching the
		// selector are reported, and each goes through updateService(), so it also cancels any
		// pending removal for the same uuid.
		List<MediaRouter.RouteInfo> routes = mediaRouter.getRoutes();
		for (MediaRouter.RouteInfo route : routes) {
			if (route.matchesSelector(routeSelector)) {
				// Add routes that we know about to the list
				GoogleCastService gcsi = new GoogleCastService(route);
                if(shouldIgnore(gcsi))
                {
                    continue;
                }

				updateService(gcsi);
			}
		}
	}

	private void scheduleRemoval(GoogleCastService service) {
        Logger.w(TAG, String.format("[Marking Service for removal: %s]", service.friendlyName));
        RemovalTask task = new RemovalTask(service);
        pendingRemovals.add(task);
        // The task stays listed after posting so that pauseRemovals() can cancel it and
        // resumeRemovals() can post it again.
        handler.postDelayed(task, REMOVAL_DELAY_MS);
    }

	private void resumeRemovals() {
	    Logger.i(TAG, "[Resume polling removal tasks]");
	    for (RemovalTask task : pendingRemovals) {
            try {
                // Each listed task is posted with a fresh full delay, so time waited before stop()
                // doesn't count. A task 8 seconds in when stopped waits another 10 after restart.
                handler.postDelayed(task, REMOVAL_DELAY_MS);
            } catch(Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }
    }

    private void pauseRemovals() {
        for (RemovalTask task : pendingRemovals) {
            handler.removeCallbacks(task);
        }
        Logger.i(TAG, String.format("[Pause polling removal tasks]"));
    }

    private void updateService(GoogleCastService serviceInstance) {
        // Each update walks the whole list. Tasks that have already run are dropped, and a pending
        // task with the same uuid is cancelled because the device has been seen again.
        for (Iterator<RemovalTask> it = pendingRemovals.iterator(); it.hasNext();) {
            RemovalTask task = it.next();
            if(task.isExpired()) {
                Logger.v(TAG, String.format("[Pruning expired task for device: %s]", task.service.friendlyName));
                handler.removeCallbacks(task);
                it.remove();
            } else if (task.matchesService(serviceInstance)) {
                Logger.i(TAG, String.format("[Cancelling removal of device: %s]", task.service.friendlyName));
                handler.removeCallbacks(task);
                it.remove();
            }
        }

        Logger.v(TAG, String.format("[Updating Service for device: %s]", serviceInstance.friendlyName));
        DiscoveryEventQueue.enqueueServiceUpdate(serviceInstance);
    }

    private void logIgnoredDevice(GoogleCastService gcsi) {
        // A registered Device2 holding only this service lets detectTypeFromServices() and
        // updateFromPrimaryServices() fill in its type and fields before logging. The device is
        // not enqueued anywhere.
        Device2 device = new Device2();
        device.registered = true;
        device.services.put(gcsi.serviceType, gcsi);

        device.detectTypeFromServices();
        device.updateFromPrimaryServices();

        MetricsLogger.logDeviceDiscovered(device);
    }
	
	@Override
	public void start() {
        // Stop first so the callback and removals are never registered twice when start() is
        // called repeatedly.
        stop();

	    // Active mode asks the router for an active scan, while passive mode only requests
	    // discovery. Otherwise both branches do the same work on the UI thread: resume removals,
	    // register the callback, then sweep the current routes.
	    if (isActive()) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "[Scanner Started (ACTIVE)] Wifi enabled: " + Environment.isConnectedToLocalNetwork());
                    resumeRemovals();
                    mediaRouter.addCallback(routeSelector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
                    checkMediaRoutes();
                }
            });
        } else {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "[Scanner Started (PASSIVE)] Wifi enabled: " + Environment.isConnectedToLocalNetwork());
                    resumeRemovals();
                    mediaRouter.addCallback(routeSelector, callback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
                    checkMediaRoutes();
                }
            });
        }
	}
	
	@Override
	public void pause() {
		// Not needed
	}

	@Override
	public void stop() {
	    Logger.d(TAG, "[Scanner Stopped]");
		// When mediaRouter is null, nothing is unregistered or paused.
		if (mediaRouter != null) {
			AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    mediaRouter.removeCallback(callback);
                    pauseRemovals();
                }
            });
		}
	}

    @VisibleForTesting
    public boolean shouldIgnore(GoogleCastService gcsi) {
        ConcurrentHashMap<String, String> searchParams = new ConcurrentHashMap<>();
        // The value lists the IPv4 and IPv6 unspecified and loopback addresses, joined by |, as
        // the internalIP criterion for the CHROMECAST match.
        searchParams.put("internalIP", "0.0.0.0|127.0.0.1|::|::1|0:0:0:0:0:0:0:1");
        if (DeviceMatcher.matchesDeviceType(gcsi, DeviceType.CHROMECAST, searchParams)) {
            Logger.v(TAG, "IGNORING sonic networking device update - " + gcsi.toDetailString());

            logIgnoredDevice(gcsi);

            return true;
        } else {
            return false;
        }
    }

	private static class RemovalTask implements Runnable {

        private final GoogleCastService service;
        /**
         * This is when the route was reported removed; the removal is enqueued with this time
         * rather than the time the delay ends.
         */
        private final long createdAt;
        private boolean expired = false;

        public RemovalTask(GoogleCastService service) {
            this.service = service;
            createdAt = Calendar.getInstance().getTimeInMillis();
        }

        public boolean matchesService(GoogleCastService serviceInstance) {
            // Matching is by uuid only, so a route that returns with a new name or status still
            // cancels its removal.
            return service.uuid.equals(serviceInstance.uuid);
        }

        public boolean isExpired() {
            return expired;
        }

        @Override
        public void run() {
            // A removal that fires while the app is in the background is dropped, yet the task is
            // still marked expired and pruned on the next update.
            if(AppStateMonitor.getInstance().isAppInForeground()) {
                Logger.w(TAG, String.format("[Removing Service for device: %s]", service.friendlyName));
                DiscoveryEventQueue.enqueueServiceUpdateAt(service, createdAt);
            }
            expired = true;
        }
    }

	private class MediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);
            if (route != null) {
                Logger.d(TAG, String.format("onRouteAdded: %s", route.getDescription()));
            }
            // The null check above only guards logging; the route is wrapped either way.
            GoogleCastService serviceInstance = new GoogleCastService(route);
            if(shouldIgnore(serviceInstance)) {
                return;
            }
            updateService(serviceInstance);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);
            if (route != null) {
                Logger.d(TAG, String.format("onRouteChanged: %s", route.getDescription()));
            }
            GoogleCastService serviceInstance = new GoogleCastService(route);
            if(shouldIgnore(serviceInstance)) {
                return;
            }
            updateService(serviceInstance);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteRemoved(router, route);
            if (route != null) {
                Logger.d(TAG, String.format("onRouteRemoved: %s", route.getDescription()));
            }
            GoogleCastService serviceInstance = new GoogleCastService(route);
            // The status is set to INVALID before the ignore check and scheduling, so the delayed
            // update carries the removed status.
            serviceInstance.status = ServiceStatus.INVALID;
            if(shouldIgnore(serviceInstance)) {
                return;
            }
            scheduleRemoval(serviceInstance);
        }
    }
}

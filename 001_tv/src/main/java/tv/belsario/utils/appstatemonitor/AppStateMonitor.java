/*
 * init registers the single instance for activity lifecycle callbacks. From then on, started and
 * stopped keep a count of started activities, and resumed and paused keep a weak reference to the
 * front activity. A start moves the app to the foreground at once, while the last stop only
 * schedules backgroundCheck, which a later start cancels. notifyChange calls the listeners first
 * and then sends the local broadcast that AndroidCacheAdvertisingIdClient listens for. Until init
 * is called no callbacks arrive, so the state stays background.
 */
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Follows the host app's activities to tell whether the app is in the foreground: it is while at
 * least one activity is started. On each change it tells its listeners and sends the local
 * broadcast tv.belsario.action.APPLICATION_ENTERED_FOREGROUND / _BACKGROUND. A stop that is
 * followed within BACKGROUND_DELAY_MS by another start (rotation, moving between activities) is no
 * change.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppStateMonitor";

    public static final String ACTION_APPLICATION_ENTERED_FOREGROUND =
            "tv.belsario.action.APPLICATION_ENTERED_FOREGROUND";
    public static final String ACTION_APPLICATION_ENTERED_BACKGROUND =
            "tv.belsario.action.APPLICATION_ENTERED_BACKGROUND";

    /**
     * Delay before a zero count counts as background. For example, a stop at t=0 followed by a
     * start at t=300 ms cancels the pending check, and no change is reported.
     */
    private static final long BACKGROUND_DELAY_MS = 700;

    private static AppStateMonitor instance;

    /**
     * Copy-on-write, so notifyChange can iterate while another thread adds a listener without a
     * ConcurrentModificationException.
     */
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    private int startedActivities;
    private boolean inForeground;
    /**
     * A weak reference, so the monitor does not keep a finished activity in memory. It starts as
     * an empty reference rather than null, so get() can always be called on it.
     */
    private WeakReference<Activity> visibleActivity = new WeakReference<>(null);

    private final Runnable backgroundCheck = new Runnable() {
        @Override
        public void run() {
            // Both conditions are checked again when the check runs: a start in the meantime makes
            // the count non-zero, and inForeground already being false means the change was
            // reported.
            if (startedActivities == 0 && inForeground) {
                inForeground = false;
                notifyChange();
            }
        }
    };

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    AppStateMonitor() {
    }

    /**
     * Starts following the activities of the application; later calls are ignored.
     */
    public void init(Application application) {
        // appContext doubles as the initialized flag, so the callbacks are registered once and
        // activities are never counted twice.
        if (appContext != null) {
            return;
        }
        appContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(AppStateListener listener) {
        // Null and duplicate listeners are ignored. The class has no removal method, so a listener
        // stays registered for the life of the monitor.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isAppInForeground() {
        return inForeground;
    }

    /**
     * @return the activity last resumed and not yet paused, or null
     */
    public Activity getVisibleActivity() {
        return visibleActivity.get();
    }

    private void notifyChange() {
        // Listeners run synchronously on the calling thread, before the broadcast is sent.
        Logger.i(TAG, "Application entered " + (inForeground ? "foreground" : "background"));
        for (AppStateListener listener : listeners) {
            if (inForeground) {
                listener.onForeground();
            } else {
                listener.onBackground();
            }
        }
        // The broadcast needs a context, and only init sets one.
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(
                    inForeground ? ACTION_APPLICATION_ENTERED_FOREGROUND : ACTION_APPLICATION_ENTERED_BACKGROUND));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Cancelling a pending background check makes a quick stop-then-start invisible to
        // listeners.
        AsyncManager.cancelUIRunnable(backgroundCheck);
        // Only the move out of the background notifies; second and later starts only raise the
        // count.
        if (!inForeground) {
            inForeground = true;
            notifyChange();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives for a start that was
        // never counted, such as an activity started before init.
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities == 0) {
            // Cancelling before posting keeps at most one check pending and restarts the delay
            // from the latest stop.
            AsyncManager.cancelUIRunnable(backgroundCheck);
            AsyncManager.runOnUIDelayed(backgroundCheck, BACKGROUND_DELAY_MS);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        visibleActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The reference is cleared only when the paused activity is the one recorded. A pause of
        // an older activity that arrives after a newer resume leaves the newer one in place.
        if (visibleActivity.get() == activity) {
            visibleActivity = new WeakReference<>(null);
        }
    }

    /**
     * Creation, state saving and destruction do not affect the foreground state.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

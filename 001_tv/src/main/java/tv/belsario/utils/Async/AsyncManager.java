package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: the UI (main looper) thread, a pool for background work and a scheduler for
 * delayed and periodic background tasks.
 */
public final class AsyncManager {

    private static Handler uiHandler;

    private static final ExecutorService backgroundExecutor =
            Executors.newCachedThreadPool(new NamedThreadFactory("belsario-bg"));

    private static final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(2, new NamedThreadFactory("belsario-sched"));

    private AsyncManager() {
    }

    private static synchronized Handler ui() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    /**
     * @return true on the main (UI) thread
     */
    public static boolean isMain() {
        Looper main = Looper.getMainLooper();
        return main != null && Looper.myLooper() == main;
    }

    /**
     * Posts the runnable to the UI thread; it runs after the current call returns, also when called
     * from the UI thread.
     */
    public static void runOnUI(Runnable runnable) {
        ui().post(runnable);
    }

    public static void runOnUIDelayed(Runnable runnable, long delayMillis) {
        ui().postDelayed(runnable, delayMillis);
    }

    /**
     * Removes a runnable posted with runOnUI / runOnUIDelayed that has not run yet.
     */
    public static void cancelUIRunnable(Runnable runnable) {
        if (runnable != null) {
            ui().removeCallbacks(runnable);
        }
    }

    public static Future<?> runInBackground(Runnable runnable) {
        return backgroundExecutor.submit(runnable);
    }

    /**
     * Runs the task once on a background thread after the delay.
     */
    public static Future<?> scheduleTask(Runnable runnable, long delay, TimeUnit unit) {
        return scheduler.schedule(runnable, delay, unit);
    }

    /**
     * Runs the task on a background thread after initialDelay and then every period until the
     * returned Future is cancelled.
     */
    public static Future<?> scheduleTaskAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        return scheduler.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }
}

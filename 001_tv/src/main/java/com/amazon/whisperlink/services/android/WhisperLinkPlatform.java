/*
 * Shares one platform session among any number of listeners, bound through the static bind and
 * unbind calls that reach the singleton instance. The first bind while STOPPED moves the state to
 * STARTING and posts a task that starts the PlatformManager on the WP thread, and the last unbind
 * stops it again. The lifecycle state is kept by lifeCycleLock, which bindSdk, unbindSdk and the
 * start task all take. Listener callbacks are never called inline: they are posted to the WP
 * thread and run there.
 */
package com.amazon.whisperlink.services.android;

import android.content.Context;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.platform.AndroidPlatformContext;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@Concurrency.ThreadSafe
public class WhisperLinkPlatform {
    private static final String TAG = "WhisperLinkPlatform";

    /**
     * Event codes passed to invokeCallbackOnAllListeners and matched by the switch in
     * CallbackRunnable; they must stay distinct, and a code with no matching case reaches no
     * listener.
     */
    private static final int onConnected = 1;
    private static final int onDisconnected = 2;
    private static final int onConnectFailed = 3;
    private static final int onDisconnectFailed = 4;

    /**
     * Start attempts made by the start task: attempts 1, 2 and 3 run back to back with no delay,
     * and onConnectFailed is sent only after the third fails.
     */
    private final int MAX_RETRIES = 3;
    // Application name for the instance of Whisper Play service
    private String applicationName = "";

    /**
     * Makes bind, unbind, the start task's state changes and the core lifecycle callbacks run one
     * at a time.
     */
    private Object lifeCycleLock = new Object();
    @Concurrency.GuardedBy("lifecycleLock")
    private AndroidPlatformState platformState = AndroidPlatformState.STOPPED;

    /**
     * CallbackRunnable iterates this set on the WP thread without the lock, so a copy-on-write set
     * keeps that loop safe from concurrent bind and unbind; a listener bound twice is stored once.
     */
    private final Set<WhisperLinkPlatformListener> listenerSet = new CopyOnWriteArraySet<WhisperLinkPlatformListener>();

    /**
     * Attached to every AndroidPlatformContext built in bindSdk, so the core's abnormal start and
     * stop reach this instance.
     */
    private AndroidPlatformContext.LifecycleListener platformListener;

    /**
     * STOPPED -> STARTING in startPlatformManagerAsync, STARTING -> RUNNING or back to STOPPED in
     * the start task, and back to STOPPED on the last unbind or a failed bind.
     */
    enum AndroidPlatformState {
        STOPPED, STARTING, RUNNING
    }
    
    /**
     * Connect to whisperlink core services and associate the application Context with WhisperPlay.
     *
     * @return the result indicating if SDK accept the connect request or not.
     */
    public static boolean bind(Context androidContext, WhisperLinkPlatformListener listener) {
        if (androidContext == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("WhisperLinkPlatformListener cannot be null");
        }

        // Only the application context is passed on, so the platform does not hold the calling
        // Service or Activity.
        return SingletonHolder.getInstance().bindSdk(androidContext.getApplicationContext(),
                listener);
    }

    /**
     * Disconnect from whisperlink core services.
     * 
     * Unbind the WhisperLinkPlatformListener from listening to the callbacks
     * 
     * @return the result indicating if SDK accept the disconnect request or not.
     */
    public static boolean unbind(WhisperLinkPlatformListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("WhisperLinkPlatformListener cannot be null");
        }
        return SingletonHolder.getInstance().unbindSdk(listener);
    }

    private WhisperLinkPlatform() {
        // Core-driven restarts and stops only relay onConnected or onDisconnected to every
        // listener; platformState is left unchanged.
        this.platformListener = new AndroidPlatformContext.LifecycleListener() {
            @Override
            public void abnormalStart() {
                Log.info(TAG, "on whisperlink core abnormal start");
                synchronized (lifeCycleLock) {
                    try {
                        invokeCallbackOnAllListeners(onConnected, 0);
                    } catch (Exception e) {
                        Log.error(TAG, "WhisperLinkPlatformListener error", e);
                    }
                }
            }

            @Override
            public void abnormalStop() {
                synchronized (lifeCycleLock) {
                    Log.info(TAG, "on whisperlink core abnormal stop");
                    try {
                        invokeCallbackOnAllListeners(onDisconnected, 0);
                    } catch (Exception e) {
                        Log.error(TAG, "WhisperLinkPlatformListener error", e);
                    }
                }
            }

        };
    }
    
    private boolean unbindSdk(WhisperLinkPlatformListener listener) {
        boolean result = true;
        synchronized (lifeCycleLock) {
            Log.info(TAG, "unbindSdk: app=" + this.applicationName);

            // An unknown listener causes an exception rather than a false result, and nothing is
            // removed.
            if (!listenerSet.contains(listener)) {
                throw new IllegalArgumentException(
                        "Given listener is not currently bound to WhisperPlay.");
            }
            try {
                listenerSet.remove(listener);
                // When a start has already failed or the platform was stopped, removing the
                // listener is all that is needed.
                if (this.platformState == AndroidPlatformState.STOPPED) {
                    Log.debug(TAG, "unbindSdk: already stopped");
                } else {
                    // The platform is stopped only when the last listener leaves; the state
                    // becomes STOPPED before the stop is posted, so a later bind posts a fresh
                    // start.
                    if (listenerSet.isEmpty()) {
                        Log.debug(TAG, "unbindSdk: stopping platform");
                        this.platformState = AndroidPlatformState.STOPPED;
                        stopPlatformManagerAsync();
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, "unbindSdk: Failed to stop platform.", e);
                result = false;
            }

            Log.info(TAG, "unbindSdk: done, result=" + result);
            return result;
        }
    }

    private boolean bindSdk(Context context, WhisperLinkPlatformListener listener) {
        synchronized (lifeCycleLock) {
            boolean result = true;
            // Overwritten by every bind, so logs name the most recently bound app.
            this.applicationName = context.getPackageName();
            Log.info(TAG, "bindSdk: app=" + this.applicationName);
            AndroidPlatformContext platformCtx = new AndroidPlatformContext(context);
            platformCtx.lifecycleCallback = this.platformListener;

            try {
                if (!listenerSet.contains(listener)) {
                    listenerSet.add(listener);
                }
                // Example: bind A while STOPPED posts the start; bind B during STARTING only joins
                // the set and hears the later broadcast; bind C while RUNNING gets its own
                // onConnected.
                switch (platformState) {
                case STOPPED:
                    Log.debug(TAG, "bindSdk: starting platform");
                    startPlatformManagerAsync(platformCtx);
                    result = true;
                    break;
                case STARTING:
                    Log.debug(TAG, "bindSdk: already is starting");
                    result = true;
                    break;
                case RUNNING:
                    Log.debug(TAG, "bindSdk: already started");
                    invokeOnConnectedCallbackOnListener(listener);
                    break;
                default:
                    Log.error(TAG, "bindSdk: unrecognized platform state:" + platformState);
                    result = false;
                    break;
                }
            } catch (Exception e) {
                Log.error(TAG, "bindSdk: error initializing PlatformManager.", e);
                result = false;
                // Resetting to STOPPED means the next bind tries the start again instead of
                // waiting in STARTING.
                platformState = AndroidPlatformState.STOPPED;
            }

            Log.info(TAG, "bindSdk: done, result=" + result);
            return result;
        }
    }

    private void startPlatformManagerAsync(final AndroidPlatformContext context) {
        // Set synchronously while the caller holds the lock, so binds arriving before the task
        // runs see STARTING and do not post a second start.
        platformState = AndroidPlatformState.STARTING;

        ThreadUtils.postToWPThread("WhisperLinkPlatform_start", new Runnable() {
            @Override
            public void run() {
                // Android will create new metric event group in new thread.
                Log.createMetricEventHolder();
                // Start the PlatformManager
                initializeWPPlatform(context);
                // The counter is bumped at the top, so the log and the limit check both use the
                // 1-based attempt number.
                for (int i = 0; i < MAX_RETRIES;) {
                    i++;
                    try {
                        PlatformManager.getPlatformManager().start();
                        // The state change and the broadcast happen together under the lock, so a
                        // bind racing with this still gets an onConnected, either from the
                        // broadcast or from the RUNNING branch.
                        synchronized (lifeCycleLock) {
                            platformState = AndroidPlatformState.RUNNING;
                            invokeCallbackOnAllListeners(onConnected, 0);
                        }
                        break;
                    } catch (Exception e) {
                        Log.error(TAG, "Could not start Platform Manager on retry: " + i, e);
                        if (i >= MAX_RETRIES) {
                            synchronized (lifeCycleLock) {
                                platformState = AndroidPlatformState.STOPPED;
                                // After the last attempt all listeners get onConnectFailed with
                                // code 1, and the loop ends because i now equals MAX_RETRIES.
                                int errorCode = 1;
                                invokeCallbackOnAllListeners(onConnectFailed, errorCode);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initializeWPPlatform(AndroidPlatformContext ctx) {
        PlatformManager pm = PlatformManager.getPlatformManager();
        // The PlatformManager is set up once per process; when it already exists, the context
        // given here is not used.
        if (pm == null) {
            PlatformManager.initialize(ctx);
        }
    }

    private void stopPlatformManagerAsync() {
        ThreadUtils.postToWPThread("WhisperLinkPlatform_stop", new Runnable() {
            @Override
            public void run() {
                // Runs on the WP thread, after the caller has already marked the state STOPPED.
                PlatformManager.getPlatformManager().stop();
            }
        });
    }

    /**
     * Carries the event and error code to the WP thread, where it reads the current listener set.
     */
    private class CallbackRunnable implements Runnable {

        private final int eventType;
        private final int errorCode;

        public CallbackRunnable(int eventType, int errorCode) {
            this.eventType = eventType;
            this.errorCode = errorCode;
        }

        private void invokeCallbackOnAllListeners() {
            for (WhisperLinkPlatformListener listener : listenerSet) {
                try {
                    switch (eventType) {
                    case onConnected:
                        listener.onConnected();
                        break;
                    case onDisconnected:
                        listener.onDisconnected();
                        break;
                    case onConnectFailed:
                        listener.onConnectFailed(errorCode);
                        break;
                    case onDisconnectFailed:
                        listener.onDisconnectFailed(errorCode);
                        break;
                    }
                } catch (Exception e) {
                    Log.error(TAG, "WhisperLinkPlatformListener error", e);
                }
            }
        }

        @Override
        public void run() {
            invokeCallbackOnAllListeners();
        }
    }

    /**
     * Holds the instance monitor, not lifeCycleLock, and only posts the work, so listeners never
     * run while the lifecycle lock is held.
     */
    private synchronized void invokeCallbackOnAllListeners(int eventType, int errorCode) {
        ThreadUtils.postToWPThread("WhisperLinkPlatform_callbk", new CallbackRunnable(eventType,
                errorCode));
    }

    private synchronized void invokeOnConnectedCallbackOnListener(
            final WhisperLinkPlatformListener listener) {
        // Only the newly bound listener is notified, so listeners that are already connected get
        // no extra onConnected.
        ThreadUtils.postToWPThread("WhisperLinkPlatform_cnct", new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call; class initialization in the JVM makes that creation
         * happen exactly once.
         */
        private static final WhisperLinkPlatform INSTANCE = new WhisperLinkPlatform();

        public static WhisperLinkPlatform getInstance() {
            return INSTANCE;
        }
    }
}

/*
 * Runs a reference-counted lifecycle for one shared instance. The first registered listener binds
 * to the WhisperLink platform and builds the discovery, hosting and about components. Removing the
 * last listener schedules a delayed teardown. Almost every state change runs as a Runnable posted
 * to the WP thread, and stateLock guards currentState, refCount and firstReady. A successful bind
 * moves the state from STOPPED to STARTING, onServiceDiscoveryReady moves it to STARTED and fires
 * onCreate (first time only) and onReady, and a platform disconnect drops it back to STARTING and
 * fires onNotReady. Exceptions thrown by listener callbacks are logged and swallowed.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;
import android.content.Intent;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperplay.About;
import com.amazon.whisperplay.LifecycleListener;
import com.amazon.whisperplay.LifecycleManager;
import com.amazon.whisperplay.WPFatalException;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.discovery.DiscoveryManager;
import com.amazon.whisperplay.hosting.HostingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the {@link LifecycleManager} interface.
 */
public class WhisperPlayImpl implements LifecycleManager {
    private static final String TAG = WhisperPlayImpl.class.getSimpleName();

    /**
     * Defaults to 10 seconds converted to milliseconds (10000). setTearDownDelay can change it,
     * and it is read each time refCount drops to zero.
     */
    private long DELAY_SHUT_DOWN_TIME = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);

    private DiscoveryManagerImpl discovery;
    private HostingManagerImpl hosting;
    private AboutImpl about;
    /**
     * Monitor for currentState, refCount and firstReady; runnables that change these hold it so
     * their checks and updates happen together.
     */
    private Object stateLock = new Object();

    /**
     * Selects which LifecycleListener method invokeListener calls.
     */
    private enum CallbackFunction {
        onCreate,
        onReady,
        onNotReady,
        onDestroy
    };

    /**
     * UNRECOVERABLE_ERROR is set when bind fails; start refuses to run from it, and only a
     * shutdown that passes its checks returns the state to STOPPED.
     */
    enum State {
        STOPPED("STOPPED"), STARTING("STARTING"), STARTED("STARTED"), UNRECOVERABLE_ERROR(
                "UNRECOVERABLE_ERROR");
        private final String name;

        State(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    };
    /**
     * Volatile so isReady and the platform-ready and not-ready runnables can read it without
     * taking stateLock.
     */
    @Concurrency.GuardedBy("stateLock")
    private volatile State currentState = State.STOPPED;

    /**
     * One instance is reused for every scheduled teardown. Its shutDown(false) call tears down
     * only if no listeners are registered when it runs, so a listener added during the delay
     * cancels the effect.
     */
    private final Runnable delayedShutDownRunnable = new DelayShutDownRunnable();

    /**
     * Counts distinct listeners accepted by AddListenerRunnable; shutdown resets it to 0.
     */
    @Concurrency.GuardedBy("stateLock")
    private int refCount = 0;
    /**
     * Set when refCount goes from 0 to 1, so the next discovery-ready event sends onCreate once
     * before onReady.
     */
    @Concurrency.GuardedBy("stateLock")
    private volatile boolean firstReady = false;
    /**
     * Copy-on-write, so a runnable iterating it sees a stable snapshot even if listeners are added
     * meanwhile.
     */
    private CopyOnWriteArrayList<LifecycleListener> wpListenerList = new CopyOnWriteArrayList<LifecycleListener>();
    /**
     * Listeners that have been sent onReady; only these receive onNotReady on removal or shutdown.
     */
    private Set<LifecycleListener> onReadyListeners = Collections
            .synchronizedSet(new HashSet<LifecycleListener>());

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and exactly once, the first time getInstance
     * touches this class.
     */
    private static class SingletonHolder {
        private static final WhisperPlayImpl INSTANCE = new WhisperPlayImpl();

        public static WhisperPlayImpl getInstance() {
            return WhisperPlayImpl.SingletonHolder.INSTANCE;
        }
    }

    public static WhisperPlayImpl getInstance() {
        return WhisperPlayImpl.SingletonHolder.getInstance();
    }

    private WhisperPlayImpl() {
    }

    /**
     * The delay is captured when the runnable is posted, so a later setTearDownDelay call does not
     * change an already scheduled teardown.
     */
    private void scheduleShutDown(long delayTime) {
        ThreadUtils.postDelayedToWPThread("WhisperPlayImpldelayShutDn", delayedShutDownRunnable,
                delayTime);
        Log.debug(TAG, String.format("scheduled shut down with delay %d", delayTime));
    }

    private class DelayShutDownRunnable implements Runnable {
        @Override
        public void run() {
            Log.debug(TAG, "running delayed shut down...");
            WhisperPlayImpl.this.shutDown(false, null);
        }
    }

    /**
     * Returns null when the platform manager reports the feature as unsupported, so callers must
     * check for null.
     */
    private <T extends PlatformFeature> T getComponent(@NotNull Class<T> componentClass) {
        T component = null;
        if (PlatformManager.getPlatformManager().isFeatureSupported(componentClass)) {
            component = PlatformManager.getPlatformManager().getFeature(componentClass);
        }
        return component;
    }

    /**
     * Called from the platform listener; moves the work onto the WP thread so it runs in order
     * with the other lifecycle runnables.
     */
    private void onPlatformReady() {
        Log.debug(TAG, "onPlatformReady");
        ThreadUtils.postToWPThread("WhisperPlayImpl_rdy", new PlatformReadyRunnable());
    }

    private void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        ThreadUtils.postToWPThread("WhisperPlayImpl_notRdy", new PlatformNotReadyRunnable());
    }

    /**
     * A single thread, so per-listener callbacks run in submission order; on removal, for example,
     * onNotReady runs before onDestroy.
     */
    private ExecutorService mLifecycleCallbackThread = ThreadUtils
            .newSingleThreadExecutor("WPLifecycle");

    /**
     * The collection is iterated only when the posted runnable runs. Callers that clear their
     * collection right afterwards therefore pass a copy.
     */
    private void invokeListeners(final Collection<LifecycleListener> listeners,
            final CallbackFunction callbackFunction, final Exception ex) {
        ThreadUtils.postToWPThread("WhisperPlayImpl_invkLsn", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, String.format("invokeListeners: callback function: %s, Listeners: %s",
                        callbackFunction, listeners));
                for (LifecycleListener listener : listeners) {
                    invokeListener(listener, callbackFunction, ex);
                }
            }
        });
    }

    private void invokeListenerAsync(final LifecycleListener wpListener,
            final CallbackFunction callbackFunction, final Exception ex) {
        mLifecycleCallbackThread.execute(new Runnable() {
            @Override
            public void run() {
                invokeListener(wpListener, callbackFunction, ex);
            }
        });
    }

    /**
     * For onReady, the listener is recorded in onReadyListeners before its callback runs, so it is
     * recorded even if the callback throws. The catch keeps one faulty listener from stopping the
     * loop in invokeListeners.
     */
    private void invokeListener(final LifecycleListener wpListener,
            final CallbackFunction callbackFunction, final Exception ex) {
        Log.debug(TAG, String.format("invokeListener: callback function: %s, Listener: %s",
                callbackFunction, wpListener));
        try {
            switch (callbackFunction) {
            case onCreate:
                wpListener.onCreate();
                break;
            case onReady:
                onReadyListeners.add(wpListener);
                wpListener.onReady();
                break;
            case onNotReady:
                wpListener.onNotReady();
                break;
            case onDestroy:
                wpListener.onDestroy(ex);
                break;
            }
        } catch (Exception e) {
            Log.error(TAG, "LifecycleListener error", e);
        }
    }

    @Override
    public void addListener(@NotNull Context context, @NotNull LifecycleListener whisperPlayListener) {
        // Arguments are validated before posting, so the caller gets the exception on its own
        // thread.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (whisperPlayListener == null) {
            throw new IllegalArgumentException("LifecycleListener cannot be null");
        }
        // The last caller's context is the one the next start uses to bind.
        this.context = context;
        ThreadUtils.postToWPThread("WhisperPlayImpl_addLsn", new AddListenerRunnable(
                whisperPlayListener));
    }

    private class AddListenerRunnable implements Runnable {
        private final LifecycleListener whisperPlayListener;

        AddListenerRunnable(LifecycleListener whisperPlayListener) {
            this.whisperPlayListener = whisperPlayListener;
        }

        @Override
        public void run() {
            // addIfAbsent rejects duplicates, so refCount counts each listener once.
            if (!wpListenerList.addIfAbsent(whisperPlayListener)) {
                Log.warning(TAG, "Listener is already added.");
                return;
            }
            synchronized (stateLock) {
                refCount++;
                Log.debug(TAG, "addListener, refCount:" + refCount);
                // Example: the first listener moves refCount from 0 to 1 and posts a start; a
                // second listener moves it to 2 and posts nothing.
                if (refCount == 1) {
                    firstReady = true;
                    ThreadUtils.postToWPThread("WhisperPlayImpl_start", new StartWhisperPlayRunnable());
                }
                // A listener added after startup has missed the broadcast, so it gets onCreate and
                // onReady directly, queued in that order on the callback executor.
                if (currentState == State.STARTED) {
                    invokeListenerAsync(whisperPlayListener, CallbackFunction.onCreate, null);
                    invokeListenerAsync(whisperPlayListener, CallbackFunction.onReady, null);
                }
            }
        }
    }

    @Override
    public void removeListener(@NotNull LifecycleListener whisperPlayListener) {
        ThreadUtils.postToWPThread("WhisperPlayImpl_remLsn", new RemoveListenerRunnable(
                whisperPlayListener));
    }

    private class RemoveListenerRunnable implements Runnable {
        private final LifecycleListener whisperPlayListener;

        RemoveListenerRunnable(LifecycleListener whisperPlayListener) {
            this.whisperPlayListener = whisperPlayListener;
        }

        @Override
        public void run() {
            if (!wpListenerList.remove(whisperPlayListener)) {
                Log.warning(TAG, "Listener has never been added.");
                return;
            }
            // Only a listener that was told it was ready is told it is no longer ready; both
            // callbacks go through the executor, so onNotReady precedes onDestroy.
            if (onReadyListeners.remove(whisperPlayListener)) {
                invokeListenerAsync(whisperPlayListener, CallbackFunction.onNotReady, null);
            }
            invokeListenerAsync(whisperPlayListener, CallbackFunction.onDestroy, null);
            synchronized (stateLock) {
                refCount--;
                Log.debug(TAG, String.format("removeListener, refCount:%d", refCount));
                // Example: with two listeners, removals take refCount 2 to 1 to 0, and only the
                // second removal schedules the delayed teardown.
                if (refCount == 0) {
                    scheduleShutDown(DELAY_SHUT_DOWN_TIME);
                }
            }
        }
    }

    @Override
    public void setTearDownDelay(long milliseconds) {
        // Zero is accepted; the teardown is then posted with no delay.
        if (milliseconds < 0) {
            throw new IllegalArgumentException("Tear down delay value should be 0 or larger");
        }
        DELAY_SHUT_DOWN_TIME = milliseconds;
        Log.debug(TAG, String.format("new tear down delay set to %d", milliseconds));
    }

    @Override
    public void setMobileConnectionAllowed(@NotNull Context context,
            boolean isMobileConnectionAllowed) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        Log.info(TAG,
                "isMobileConnectionAllowed set to " + isMobileConnectionAllowed + " "
                        + context.getPackageName());
        // setPackage limits delivery of the broadcast to receivers in the caller's own package.
        Intent intent = new Intent("com.amazon.whisperplay.intent.mobile");
        intent.putExtra("com.amazon.whisperplay.intent.mobile.extra", isMobileConnectionAllowed);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Forces WhisperPlay to shut down, regardless of registered listeners.
     */
    @Override
    public void shutDown() {
        shutDown(true, null);
    }

    /**
     * When forceStop is false, teardown happens only if no listeners remain; ex is handed to each
     * listener's onDestroy.
     */
    void shutDown(boolean forceStop, Exception ex) {
        ThreadUtils.postToWPThread("WhisperPlayImpl_shutDn", new ShutDownWhisperPlayRunnable(
                forceStop, ex));
    }

    private class ShutDownWhisperPlayRunnable implements Runnable {
        private final boolean forceStop;
        private final Exception destroyException;

        ShutDownWhisperPlayRunnable(boolean forceStop, Exception ex) {
            this.forceStop = forceStop;
            this.destroyException = ex;
        }

        @Override
        public void run() {
            synchronized (stateLock) {
                // A STOPPED state means there is nothing to tear down, so repeated or late
                // shutdown requests end here.
                if (currentState == State.STOPPED) {
                    Log.debug(TAG, "WhisperPlay already stopped");
                    return;
                }
                if (forceStop || wpListenerList.isEmpty()) {
                    Log.debug(TAG, "shutDown");
                    refCount = 0;
                    // Both collections are copied because they are cleared right below, while the
                    // posted callbacks run later on the WP thread.
                    invokeListeners(new HashSet<LifecycleListener>(onReadyListeners),
                            CallbackFunction.onNotReady, null);
                    onReadyListeners.clear();
                    invokeListeners(new ArrayList<LifecycleListener>(wpListenerList),
                            CallbackFunction.onDestroy, destroyException);
                    wpListenerList.clear();
                    if (discovery != null) {
                        discovery.shutDown();
                        // Discovery is nulled so the next start builds a new one; hosting is only
                        // shut down and is kept, so the next start reuses it.
                        discovery = null;
                    }
                    if (hosting != null) {
                        hosting.shutDown();
                    }
                    ConnectionManager.getInstance().shutDown();
                    Log.debug(TAG, "shutDown with platformListener:" + platformListener + ";" + this);
                    // Unbinds the same listener object that start passed to bind.
                    WhisperLinkPlatform.unbind(platformListener);
                    currentState = State.STOPPED;
                } else {
                    Log.debug(TAG, "There is LifecycleListener, skip shut down");
                }
            }
        }
    }

    class StartWhisperPlayRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (stateLock) {
                // Only STOPPED proceeds. STARTED or STARTING falls through to the "already
                // started" log, and UNRECOVERABLE_ERROR warns and returns.
                if (currentState != State.STARTED && currentState != State.STARTING) {
                    if (currentState != State.STOPPED) {
                        Log.warning(TAG, "WhisperPlay is not stopped. Cannot start WhisperPlay.");
                        return;
                    }
                    if (discovery == null) {
                        discovery = new DiscoveryManagerImpl(WhisperPlayImpl.this);
                    }
                    if (hosting == null) {
                        hosting = new HostingManagerImpl();
                    }
                    // Shutdown never clears about, so it is created once and kept across restarts.
                    if (about == null) {
                        about = new AboutImpl(WhisperPlayImpl.this);
                    }
                    Log.debug(TAG, "start with platformListener:" + platformListener + ";" + this);
                    // A successful bind only moves the state to STARTING; STARTED comes later from
                    // onServiceDiscoveryReady.
                    if (WhisperLinkPlatform.bind(context, platformListener)) {
                        currentState = State.STARTING;
                    } else {
                        currentState = State.UNRECOVERABLE_ERROR;
                        // Registered listeners get onDestroy with a WPFatalException; the listener
                        // list and refCount stay unchanged.
                        invokeListeners(wpListenerList, CallbackFunction.onDestroy,
                                new WPFatalException("Cannot start WhisperPlay"));
                    }
                    return;
                }
                Log.debug(TAG, "WhisperPlay already started");
            }
        }
    }

    private class PlatformReadyRunnable implements Runnable {
        @Override
        public void run() {
            // Reads the volatile state without stateLock; a connect callback arriving after
            // shutdown is dropped.
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform ready after WP shut down. Ignoring...");
                return;
            }
            // The connection manager is started before discovery is told the platform is ready.
            ConnectionManager.getInstance().start();
            if (discovery != null) {
                Log.debug(TAG, "invoking Discovery onPlatformReady");
                discovery.onPlatformReady();
            }
        }
    }

    private class PlatformNotReadyRunnable implements Runnable {
        @Override
        public void run() {
            // A disconnect callback that arrives after shutdown must not move the state out of
            // STOPPED.
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform not ready after WP shut down. Ignoring...");
                return;
            }
            // Moving back to STARTING makes isReady false until discovery reports ready again.
            // onNotReady is then broadcast to every registered listener.
            currentState = State.STARTING;
            if (discovery != null) {
                discovery.onPlatformNotReady();
            }
            if (hosting != null) {
                hosting.onPlatformNotReady();
            }
            invokeListeners(wpListenerList, CallbackFunction.onNotReady, null);
        }
    }

    /**
     * onConnectFailed forces a shutdown that delivers a WPFatalException to onDestroy;
     * onDisconnectFailed is handled the same way as a disconnect.
     */
    private final WhisperLinkPlatformListener platformListener = new WhisperLinkPlatformListener() {

        @Override
        public void onConnected() {
            Log.info(TAG, "onConnected");
            onPlatformReady();
        }

        @Override
        public void onDisconnected() {
            Log.info(TAG, "onDisconnected");
            onPlatformNotReady();
        }

        @Override
        public void onConnectFailed(int errorCode) {
            Log.info(TAG, "onConnectFailed");
            shutDown(true, new WPFatalException("Cannot start WhisperPlay"));
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            Log.info(TAG, "onDisconnectFailed");
            onPlatformNotReady();
        }

    };

    /**
     * Written by addListener and read by StartWhisperPlayRunnable when binding.
     */
    private Context context;

    /**
     * Null before the first start and again after a shutdown.
     */
    public DiscoveryManager discovery() {
        return discovery;
    }

    public HostingManager hosting() {
        return hosting;
    }

    public About about() {
        return about;
    }

    /**
     * Specifies {@link Map} of generic properties that reflect state of the
     * application. Account and device name properties are passed to the
     * {@link AccountSpecifier} feature if it is supported; the debug log
     * property turns debug logging on or off.
     *
     * @param properties
     *            generic properties
     */
    public void setProperties(@NotNull Map<String, String> properties) {
        if (properties == null) {
            throw new IllegalArgumentException("Properties map cannot be null");
        }
        // Either key triggers the update; a key that is absent yields a null field through
        // Map.get.
        if (properties.containsKey("ACCOUNT")
                || properties.containsKey("DEVICE_NAME")) {
            AccountSpecifier accountSpecifier = getComponent(AccountSpecifier.class);
            if (accountSpecifier != null) {
                AccountSpecifier.AccountFields accountFields = new AccountSpecifier.AccountFields();
                accountFields.account = properties.get("ACCOUNT");
                accountFields.deviceName = properties
                        .get("DEVICE_NAME");
                accountSpecifier.setAccountFields(accountFields);
            }
        }
        if (properties.containsKey("ENABLE_DEBUG_LOGS")) {
            // Compared case-insensitively with "true", so "TRUE" or "True" enable debug logs and
            // any other value disables them.
            if (properties.get("ENABLE_DEBUG_LOGS").toLowerCase()
                    .equals(String.valueOf(Boolean.TRUE))) {
                Log.turnOnDebugLogs();
            } else {
                Log.turnOffDebugLogs();
            }
        }
    }

    /**
     * Checks if WhisperPlay is ready.
     *
     * @throws WPNotReadyException
     *             if WhisperPlay is not ready
     */
    public void checkWPReady() throws WPNotReadyException {
        // Ready means STARTED exactly; STARTING and UNRECOVERABLE_ERROR both throw.
        if (!isReady()) {
            throw new WPNotReadyException();
        }
    }

    /**
     * Returns whether WhisperPlay is ready. If true, is ready. If false is not
     * ready.
     *
     * @return returns whether WhisperPlay is ready
     */
    public boolean isReady() {
        return WhisperPlayImpl.this.currentState == State.STARTED;
    }

    /**
     * Called when service discovery becomes ready; this is the only place the state becomes
     * STARTED.
     */
    public void onServiceDiscoveryReady() {
        Log.debug(TAG, "onServiceDiscoveryReady");
        synchronized (stateLock) {
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform ready after WP shut down. Ignoring...");
                return;
            }
            currentState = State.STARTED;
            // firstReady limits onCreate to once per start cycle, while onReady fires on every
            // ready event, including after a disconnect and reconnect.
            if (firstReady) {
                invokeListeners(wpListenerList, CallbackFunction.onCreate, null);
                firstReady = false;
            }
            invokeListeners(wpListenerList, CallbackFunction.onReady, null);
        }
    }

}

package com.amazon.whisperlink.services;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.annotation.VisibleForTesting;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;

/**
 * Base service that owns its Description, a DeviceCallbackRegistry and the executor that callback
 * deliveries run on.
 */
public abstract class DefaultService extends DefaultProcessor implements WPService {
    private static final String TAG = "DefaultService";
    private static final int DEFAULT_CB_MIN_WORKING_THREADS = 5;
    private static final int DEFAULT_CB_MAX_WORKING_THREADS = 5;

    /**
     * @deprecated Obsolete; use mExecutor instead.
     */
    @Deprecated
    protected volatile ThreadExecutor executor;
    protected volatile Executor mExecutor;
    @Deprecated
    protected Class<?>[] mCallbackMap;
    protected DeviceCallbackRegistry deviceCallbackRegistry;
    protected Description description;

    /**
     * An empty or null id skips the lookup and leaves description null. init still runs in every
     * case.
     */
    protected DefaultService(String description) {
        if (!StringUtil.isEmpty(description)) {
            try {
                DescriptionFilter descriptionFilter = new DescriptionFilter(description, WhisperLinkUtil.getLocalDevice(false));
                this.description = WhisperLinkUtil.quickDescriptionLookup(descriptionFilter);
            } catch (Exception e) {
                // The lookup can throw before the core is ready. The failure only falls through to
                // the fallback below.
                Log.warning(TAG, "Attempted quickDescriptionLookup before core ready.", e);
            }

            // If description was unable to be created, fallback to shell definition
            if (this.description == null) {
                String errorMsg = "Failed to create Description during DefaultService creation " +
                        "for service " + description;
                Log.error(TAG, errorMsg);
                // The fallback Description has only the sid set, so other fields keep their
                // defaults until register replaces it.
                this.description = new Description();
                this.description.setSid(description);
            }
        }
        // init calls the overridable getCallbackInterfaces during construction. An override
        // therefore runs before the subclass's own field initializers.
        init();
    }

    protected DefaultService(Description description) {
        this.description = description;
        init();
    }

    /**
     * The registry is always created, even with no interfaces. mCallbackMap is left as it was when
     * the array is null, so index lookups then return null.
     */
    private void init() {
        Class<?>[] callBackMap = getCallbackInterfaces();
        this.deviceCallbackRegistry = new DeviceCallbackRegistry(callBackMap);
        if (callBackMap != null) {
            this.mCallbackMap = callBackMap;
        }
    }

    /**
     * Only ExecutorService, the adaptor and TaskExecutor get shut down. Any other Executor is
     * replaced but left running.
     */
    private void shutdownExecutor() {
        if(mExecutor != null) {
            if (mExecutor instanceof ExecutorService) {
                ((ExecutorService)mExecutor).shutdown();
            } else if(mExecutor instanceof ThreadExecutorAdaptor) {
                ((ThreadExecutorAdaptor) mExecutor).shutdown();
            } else if (mExecutor instanceof TaskExecutor) {
                ((TaskExecutor) mExecutor).shutDown(2000, 5000);
            }
        }
    }

    // Private method for backwards-compatibility
    private Class<?> getCallbackInterfaceByIndex(int callbackIdx) {
        // Negative or out-of-range indexes, or no map at all, give null. Callers treat null as
        // "skip".
        if (callbackIdx >= 0 && mCallbackMap != null && callbackIdx < mCallbackMap.length) {
            return mCallbackMap[callbackIdx];
        }

        return null;
    }

    @VisibleForTesting
    void setDeviceCallbackRegistry(DeviceCallbackRegistry deviceCallbackRegistry) {
        this.deviceCallbackRegistry = deviceCallbackRegistry;
    }

    /**
     * The previous executor is shut down before the swap. Passing the current executor again shuts
     * it down and then keeps it.
     */
    public void setExecutor(@NotNull Executor executor) {
        shutdownExecutor();

        mExecutor = executor;
    }
    /**
     * Callbacks execution would either block on the caller thread or be dispatched
     * to an available thread belonging to a pool of threads owned by this service.
     *
     * @param executor a {@link ThreadExecutor} to execute callbacks on
     *
     * @deprecated
     * Prefer the Java Thread pooling solution;
     * this method is provided for backward-compatibility
     *
     * @see {@link Executor}
     */
    @Deprecated
    public void setExecutor(@NotNull ThreadExecutor executor) {
        // This wraps and installs the adaptor first, which shuts down the old executor, and only
        // then records the legacy reference.
        setExecutor(new ThreadExecutorAdaptor(executor));

        this.executor = executor;
    }

    /**
     *
     * @return the minimum number of worker threads in the thread pool. Default is 5;
     * optionally overridden by a subclass.
     */
    protected int getDefaultCBMinWorkingThreads() {
        return DEFAULT_CB_MIN_WORKING_THREADS;
    }

    /**
     *
     * @return the maximum number of worker threads in the thread pool. Default is 5;
     * optionally overridden by a subclass.
     */
    protected int getDefaultCBMaxWorkingThreads() {
        return DEFAULT_CB_MAX_WORKING_THREADS;
    }

    /**
     * Initializes the executors used for handling callbacks.
     */
    protected void initExecutor() {
        // The pool is sized from the max value only. getDefaultCBMinWorkingThreads is not
        // consulted here.
        mExecutor = ThreadUtils.newFixedThreadPool(TAG, getDefaultCBMaxWorkingThreads());

        // This part exists only for backwards-compatibility
        executor = new ThreadExecutor() {
            @Override
            public void execute(Runnable r) throws TTransportException {
                mExecutor.execute(r);
            }

            @Override
            public void shutdown() {
                shutdownExecutor();
            }
        };
    }

    /**
     * Gets all callback interfaces that have been added;
     * should be overriden for callbacks registration
     * @return the {@link DeviceCallback} interfaces
     */
    protected Class<?>[] getCallbackInterfaces() {
        return null;
    }

    /**
     * Gets the index of the callback interface
     *
     * @param iface the class of a callback interface
     * @return an int id for the registered callback interface
     *
     * @deprecated Please use {@link #addListener(Class, DeviceCallback)} instead
     */
    @Deprecated
    protected int getIndexForInterface(Class<?> iface) {
        // An empty map gives -1, but an interface missing from a non-empty map throws.
        if (mCallbackMap.length == 0) {
            return -1;
        }
        for (int i = 0; i < mCallbackMap.length; i++) {
            if (mCallbackMap[i].equals(iface)) {
                return i;
            }
        }

        throw new IllegalArgumentException("Interface " + iface.getName() + " not supported");
    }

    /**
     * Add callback for the given device
     *
     * @param iface the index of a callback interface
     * @param callback a {@link DeviceCallback} to use
     *
     * @deprecated Please use {@link #addListener(Class, DeviceCallback)} instead
     */
    @Deprecated
    protected void addListener(int iface, @Nullable DeviceCallback callback) {
        // Unknown indexes are logged and ignored rather than thrown, unlike getIndexForInterface.
        Class<?> ifaceClass = getCallbackInterfaceByIndex(iface);
        if (ifaceClass == null) {
            Log.debug(TAG, "Skip addListener, no callback with the matching index=" + iface);
            return;
        }

        this.deviceCallbackRegistry.addDeviceCallback(ifaceClass, callback);
    }

    /**
     * Add callback for the given device
     *
     * @param iface the class of the callback interface to add
     * @param cb a {@link DeviceCallback} to use
     */
    protected void addListener(@Nullable Class<?> iface, @Nullable DeviceCallback cb) {
        this.deviceCallbackRegistry.addDeviceCallback(iface, cb);
    }

    /**
     * Remove callback for a given device
     *
     * @param iface the index of a callback interface
     * @param callback the {@link DeviceCallback} to remove
     *
     * @deprecated Please use {@link #removeListener(Class, DeviceCallback)}
     */
    @Deprecated
    protected void removeListener(int iface, @Nullable DeviceCallback callback) {
        Class<?> ifaceClass = getCallbackInterfaceByIndex(iface);
        if (ifaceClass == null) {
            Log.debug(TAG, "No callback with the matching index=" + iface);
            return;
        }

        this.deviceCallbackRegistry.removeDeviceCallback(ifaceClass, callback);
    }

    /**
     * Remove a callback for a given device
     *
     * @param iface the class of the callback interface to remove
     * @param cb the {@link DeviceCallback} to remove
     */
    protected void removeListener(@Nullable Class<?> iface, @Nullable DeviceCallback cb) {
        this.deviceCallbackRegistry.removeDeviceCallback(iface, cb);
    }

    /**
     * Remove all callbacks for a given app id.
     *
     * @param appId the app id to remove all callbacks on,
     *      and the value can be silently <code>null</code>
     *
     */
    protected void removeListeners(String appId) {
        Log.info(TAG, "Removing all callbacks for app=" + appId);
        this.deviceCallbackRegistry.removeDeviceCallbacksByApp(appId);
    }

    /**
     * Invoke discovered callbacks
     *
     * @param iface the class of a callback interface
     * @param scf a {@link TServiceClientFactory} for @param <T> of the callback client
     * @param cch  the connection handler for which to invoke the Connection.connect method
     * @param <T> the fully qualified (namespace + the class name) of a callback {@link TServiceClient}
     * @param <N> the class name of a callback service handler
     */
    protected synchronized <N, T extends TServiceClient> void invokeCallback(
            @NotNull Class<?> iface, @NotNull TServiceClientFactory<T> scf,
            @NotNull Connection.ConnectCompleteHandler<N> cch) {
        // The executor is created lazily on the first invocation.
        if (mExecutor == null) {
            initExecutor();
        }

        // getDeviceCallbacks returns a copy, so adds or removals during this loop don't disturb
        // the iteration.
        Set<DeviceCallback> callbacks = this.deviceCallbackRegistry.getDeviceCallbacks(iface);

        Log.debug(TAG, "Invoke callback, number of callbacks=" + callbacks.size());
        Iterator<DeviceCallback> i = callbacks.iterator();

        while (i.hasNext()) {
            DeviceCallback cb = i.next();

            // Each callback is queued separately. A slow or failing one does not delay the others
            // beyond pool capacity.
            invokeCallbackForDevice(iface, cb, scf, cch);
        }
    }

    protected final <N, T extends TServiceClient> void invokeCallbackForDevice(
            @NotNull final Class<?> iface, @NotNull final DeviceCallback cb,
            @NotNull final TServiceClientFactory<T> scf,
            @NotNull final Connection.ConnectCompleteHandler<N> cch) {
        if (mExecutor == null) {
            initExecutor();
        }
        // The task may run well after queueing, so the registration is rechecked inside it.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The callback may have been removed after queueing. A removed callback is skipped
                // without connecting.
                if (!deviceCallbackRegistry.hasDeviceCallback(iface, cb)) {
                    return;
                }

                // A fresh Connection per delivery, closed in finally on every path, including
                // success and each catch.
                Connection<N, T> conn = new Connection<N, T>(cb, scf);
                try {
                    N client = conn.connect();
                    cch.connectSuccess(client);
                } catch (WPTException e) {
                    Log.error(TAG, "Exception, when attempting to connect to callback:"
                            + WhisperLinkUtil.getFormattedDeviceCallback(cb)
                            + ", reason=" + e.getType() + ", message=" + e.getMessage());
                    // Only this error type drops the callback from the registry. Every other
                    // failure keeps it for later invocations.
                    if (e.getType() == 1006) {
                        // callback is invalid. remove it
                        deviceCallbackRegistry.removeDeviceCallback(iface, cb);
                    }
                } catch (TTransportException e) {
                    Log.error(TAG, "Exception, when attempting to connect to callback:"
                            + WhisperLinkUtil.getFormattedDeviceCallback(cb)
                            + ", reason=" + e.getType() + ", message=" + e.getMessage());
                } catch (Exception e) {
                    Log.error(TAG, "Failed to notify listener", e);
                } finally {
                    conn.close();
                }
            }
        });
    }

    /**
     * Invoke discovered callbacks
     *
     * @param idx id of the callback interface
     * @param scf a {@link TServiceClientFactory} for the @param <T> callback client
     * @param cch the connection handler for which to invoke connect method
     * @param <T>
     * @param <N>
     *
     * @deprecated Please use {@link #invokeCallback(Class, TServiceClientFactory, Connection
     * .ConnectCompleteHandler)}
     */
    @Deprecated
    protected synchronized <N, T extends TServiceClient> void invokeCallback(
            int idx, TServiceClientFactory<T> scf, Connection.ConnectCompleteHandler<N> cch) {
        Class<?> iface = getCallbackInterfaceByIndex(idx);
        if (iface == null) {
            Log.debug(TAG, "Skip invokeCallback, no callback with the matching index=" + idx);
            return;
        }

        // This resolves the index to the class form. Unknown indexes return before the executor is
        // created.
        invokeCallback(iface, scf, cch);
    }

    /**
     * Returns the description of this service.
     *
     * @return the service {@link Description}.
     */
    @Override
    public final Description getDescription() {
        return description;
    }

    @Override
    public void register(Registrar.Iface regIface, List<String> transports) throws TException {
        // The registrar's returned Description replaces the local one, so getDescription reflects
        // the registered form afterwards.
        description = regIface.registerService(description, transports);
    }

    /**
     * Older version of {@link Executor}, kept for backwards-compatibility
     *
     * @deprecated
     * Prefer the Java Thread pooling solution;
     * replaced by {@link Executor}
     *
     */
    @Deprecated
    public interface ThreadExecutor {
        void execute(Runnable r) throws TTransportException;

        void shutdown();
    }

    /**
     * Older version of {@link Executor}, kept for backwards-compatibility
     *
     * @deprecated
     * Replaced by {@link ExecutorService}
     */
    @Deprecated
    private static class ThreadExecutorAdaptor implements Executor {
        private ThreadExecutor mExec;

        public ThreadExecutorAdaptor(ThreadExecutor executor) {
            mExec = executor;
        }

        @Override
        public void execute(Runnable r) {
            try {
                mExec.execute(r);
            } catch (TTransportException tte) {
                throw new RuntimeException("Cannot run service", tte);
            }
        }

        public void shutdown() {
            mExec.shutdown();
        }
    }
}

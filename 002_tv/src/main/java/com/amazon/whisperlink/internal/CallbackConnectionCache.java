/*
 * Caches one connection and one single-thread executor per local callback service, keyed by that
 * callback's service id, and runs callback invocations on that executor. addCallbackConnection
 * creates the entry and its registry record under the write lock; the invoke methods look the
 * entry up under the read lock and queue a runnable that connects with a 2000 ms timeout and then
 * calls the handler's connectSuccess, or connectFail on error. An error of type CALLBACK_NOT_OPEN
 * or NOT_OPEN removes the entry, which blocks later connects, closes the connection and shuts down
 * the executor. The service-discovery runnable retries connecting and invoking, replacing the
 * connection after each failure.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.services.DeviceCallbackRegistry;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;

public class CallbackConnectionCache {

    private static final String TAG = "CallbackConnectionCache";

    /**
     * Timeout for every single connect attempt made by either runnable, including each retry.
     */
    private static final int CALLBACK_CONNECT_TIMEOUT_MILLIS = 2000;

    /**
     * SUCCESS only means a runnable was queued; connection and handler failures happen later on
     * the executor and reach the caller through the handler's connectFail.
     */
    public enum InvokeCachedCBResult {
        SUCCESS,
        REJECTED_EXCEPTION,
        NO_CALLBACK_DATA
    }

    // Synchronization for connection.connect, which is synchronized within Data
    // Sychronization for connection.close, which touches both Data and callbackRegistry, which can be synchronized within registry
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * This is the predominant data-cache for callback-connections.
     * The key used here is the callback service id.
     */
    @Concurrency.GuardedBy("rwLock")
    private final HashMap<String, Data> callbackIdsToData = new HashMap<String, Data>();

    /**
     * Registry of device callbacks by callback interface; entries for a callback service id
     * are removed when the callback's data is removed.
     */
    @Concurrency.GuardedBy("rwLock")
    private final DeviceCallbackRegistry deviceCallbackRegistry;

    /**
     * The interfaces are passed straight to the registry; the annotation allows null.
     */
    CallbackConnectionCache(@Nullable Class<?>[] requiredInterfaces) {
        this.deviceCallbackRegistry = new DeviceCallbackRegistry(requiredInterfaces);
    }

    /**
     * Throws IllegalArgumentException for a null callback, a null callback service or an empty
     * service id, so every lookup, add or remove built on this key throws for such callbacks
     * instead of returning a miss.
     */
    private static String callbackToKey(DeviceCallback callback) {
        if (callback == null || callback.getCallbackService() == null || StringUtil.isEmpty(callback.getCallbackService().getSid())) {
            throw new IllegalArgumentException("Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        }
        return callback.getCallbackService().getSid();
    }

    private boolean hasDataForCallback(DeviceCallback callback) {
        return getDataForCallback(callback) != null;
    }

    /**
     * Only the lookup is locked; the returned Data can be removed right after, which is why the
     * runnables recheck isConnectionAllowed under the Data's monitor before connecting.
     */
    private Data getDataForCallback(DeviceCallback callback) {
        rwLock.readLock().lock();
        try {
            return callbackIdsToData.get(callbackToKey(callback));
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * @param callbackInterface the callback interface to look up
     * @return the set of cached callbacks implementing the desired callback interface.
     */
    public Set<DeviceCallback> getDeviceCallbacks(@NotNull Class<?> callbackInterface) {
        rwLock.readLock().lock();
        try {
            return deviceCallbackRegistry.getDeviceCallbacks(callbackInterface);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Same field checks as callbackToKey plus a local-device test, but returns false instead of
     * throwing, so it can be used as a guard before keying.
     */
    public boolean shouldCacheCallback(DeviceCallback callback) {
        return callback != null
                && callback.getDevice() != null
                && callback.getCallbackService() != null
                && !StringUtil.isEmpty(callback.getCallbackService().getSid())
                && WhisperLinkUtil.isLocalDevice(callback.getDevice());
    }

    /**
     * The read-locked presence check is only a fast path; addCallbackDataIfAbsent checks again
     * under the write lock, so two racing calls for the same service id still create a single
     * entry. A deep copy of the callback is stored.
     */
    public <N, T extends TServiceClient> void addCallbackConnection(DeviceCallback callback, TServiceClientFactory<T> factory, Class<N> callbackInterface) {
        if (!shouldCacheCallback(callback)) {
            throw new IllegalArgumentException("Invalid DeviceCallback -- callback must be hosted on local device");
        }
        if (!hasDataForCallback(callback)) {
            addCallbackDataIfAbsent(callback.deepCopy(), factory, callbackInterface);
        }
    }

    /**
     * The map entry and the registry record are added under one write lock so readers never see
     * one without the other; a duplicate keeps the existing Data and its factory and only logs a
     * warning.
     */
    private <N, T extends TServiceClient> void addCallbackDataIfAbsent(DeviceCallback cb, TServiceClientFactory<T> factory, Class<N> callbackInterface) {
        rwLock.writeLock().lock();
        try {
            if (!callbackIdsToData.containsKey(callbackToKey(cb))) {
                Data<N, T> localData = new Data<N, T>(cb, factory);
                callbackIdsToData.put(callbackToKey(cb), localData);
                deviceCallbackRegistry.addDeviceCallback(callbackInterface, cb);
            } else {
                Log.warning(TAG, "Redundant call for addCallbackConnection for callback: " + WhisperLinkUtil.getFormattedDeviceCallback(cb));
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Callbacks that fail shouldCacheCallback are ignored without an error, so removing an invalid
     * or non-local callback is a no-op.
     */
    public void removeCallbackConnection(DeviceCallback callback) {
        if (shouldCacheCallback(callback)) {
            removeCallbackConnection(callbackToKey(callback));
        }
    }

    /**
     * Teardown runs after the write lock is released. Connecting is disallowed before the close,
     * so a queued runnable that reaches the Data's monitor afterwards returns without
     * reconnecting; shutdown lets already queued runnables finish, and later submissions are
     * rejected and reported as REJECTED_EXCEPTION.
     */
    private void removeCallbackConnection(String id) {
        Data data = removeCallbackDataIfPresent(id);
        // cleanup data
        if (data != null) {
            data.setConnectNotAllowed();
            data.connection.close();

            // clean up thread resources
            data.executor.shutdown();
        }
    }

    /**
     * The registry records for the id are removed even when no Data entry was found, so the two
     * stay consistent after a partial state.
     */
    private <N, T extends TServiceClient> Data<N, T> removeCallbackDataIfPresent(String id) {
        rwLock.writeLock().lock();
        try {
            Data data = callbackIdsToData.remove(id);
            Log.info(TAG, null == data ? "No callback entry found for: " + id : "Removing callback connection for: " + id);
            deviceCallbackRegistry.removeDeviceCallbacksByApp(id);
            return data;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Matching is by substring, not equality: every cached key that contains the id is removed, so
     * an id of "abc" removes keys "abc" and "xabcy" alike. A null or empty id removes nothing.
     */
    public void removeDeviceCallbacksByApp(String id) {
        Log.debug(TAG, "removing device callbacks for: " + id);
        if (StringUtil.isEmpty(id)) {
            return;
        }
        List<String> callbacks;
        rwLock.writeLock().lock();
        try {
            // Iterates a copy of the keys because each removal modifies the map. The copy is taken
            // under the lock; each removal takes the lock again after it is released.
            callbacks = new ArrayList<String>(callbackIdsToData.keySet());
        } finally {
            rwLock.writeLock().unlock();
        }
        // Each removal locks on its own, so an entry added for a matching key after the copy was
        // taken is not removed by this call.
        for (String key : callbacks) {
            if (key.contains(id)) {
                removeCallbackConnection(key);
            }
        }
    }

    /**
     * Closes every cached connection and shuts down every executor. The keys are copied under the
     * write lock; the removals run after it is released.
     */
    public void clear() {
        List<String> callbacks;
        rwLock.writeLock().lock();
        try {
            callbacks = new ArrayList<String>(callbackIdsToData.keySet());
        } finally {
            rwLock.writeLock().unlock();
        }
        // As with removeDeviceCallbacksByApp, an entry added after the key copy was taken survives
        // this call.
        for (String key : callbacks) {
            removeCallbackConnection(key);
        }
    }

    /**
     * The cached Data is fetched as a raw type, so the caller's N and T are assumed to match the
     * types the entry was added with; an invalid callback throws from callbackToKey rather than
     * returning NO_CALLBACK_DATA.
     */
    public <N, T extends TServiceClient> InvokeCachedCBResult invokeCachedCallbackForDevice(@NotNull DeviceCallback callback, @NotNull Connection.ConnectCompleteHandler<N> handler) {
        InvokeCachedCBResult result = InvokeCachedCBResult.SUCCESS;
        Data<N, T> data = getDataForCallback(callback);
        if (data != null) {
            // run connect operation on cached Data executor
            try {
                // execute only queues the work; the result is returned before any connect happens.
                // Rejection follows from the executor having been shut down by a removal.
                data.executor.execute(new CachedCallbackRunnable<N, T>(callback, handler, data));
            } catch (RejectedExecutionException re) {
                Log.info(TAG, "couldn't invoke callback on executor. reason: " + re.getMessage());
                result = InvokeCachedCBResult.REJECTED_EXCEPTION;
            }
        } else {
            Log.info(TAG, "No callback data found when trying to invoke callback: " + WhisperLinkUtil.getFormattedDeviceCallback(callback));
            result = InvokeCachedCBResult.NO_CALLBACK_DATA;
        }
        return result;
    }

    /**
     * Same flow as invokeCachedCallbackForDevice, but the entry must have been added with
     * ServiceDiscoveryCb types and the retrying runnable is queued.
     */
    public InvokeCachedCBResult invokeEDSCachedCallbackForDevice(@NotNull DeviceCallback callback, @NotNull Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> handler) {
        InvokeCachedCBResult result = InvokeCachedCBResult.SUCCESS;
        Data<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> data = getDataForCallback(callback);
        if (data != null) {
            // run connect operation on cached Data executor
            try {
                data.executor.execute(new ServiceDiscoveryCbRetryRunnable(callback, handler, data));
            } catch (RejectedExecutionException re) {
                Log.info(TAG, "couldn't invoke callback on executor. reason: " + re.getMessage());
                result = InvokeCachedCBResult.REJECTED_EXCEPTION;
            }
        } else {
            Log.info(TAG, "No callback data found when trying to invoke callback: " + WhisperLinkUtil.getFormattedDeviceCallback(callback));
            result = InvokeCachedCBResult.NO_CALLBACK_DATA;
        }
        return result;
    }

    /**
     * Per-callback state. connection is not final because the service-discovery runnable swaps in
     * new connections; the single-thread executor runs all invocations for one callback one at a
     * time in submission order. allowConnect only ever goes from true to false, on removal.
     */
    private class Data<N, T extends TServiceClient> {
        public Connection<N, T> connection;
        public final ExecutorService executor;

        @Concurrency.GuardedBy("this")
        private boolean allowConnect;

        public Data(DeviceCallback callback, TServiceClientFactory<T> clientFactory) {
            this.connection = new Connection<N, T>(callback, clientFactory);
            this.executor = ThreadUtils.newSingleThreadExecutor("CallbackConnectionCache_Data");
            this.allowConnect = true;
        }

        public synchronized boolean isConnectionAllowed() {
            return allowConnect;
        }

        public synchronized void setConnectNotAllowed() {
            this.allowConnect = false;
        }
    }

    /**
     * Makes one connect attempt and one handler invocation; any failure is passed to
     * handleCallbackInvocationError.
     */
    private class CachedCallbackRunnable<N, T extends TServiceClient> implements Runnable {
        private final DeviceCallback callback;
        private final Connection.ConnectCompleteHandler<N> handler;
        private final Data<N, T> cachedConnectionData;
        /**
         * Set by connectIfNeeded inside the monitors and read after leaving them; each runnable
         * instance runs once, so it is never reset.
         */
        private TException connectError;

        public CachedCallbackRunnable(@NotNull DeviceCallback callback, @NotNull Connection.ConnectCompleteHandler<N> handler,
                                      @NotNull Data<N, T> cachedConnectionData) {
            this.callback = callback;
            this.handler = handler;
            this.cachedConnectionData = cachedConnectionData;
        }

        @Override
        public void run() {
            N client = getClientIfCallbackIsValid();
            if (client != null) {
                // valid callback; invoke connect success
                invokeCallbackOnClient(client);
            }
        }

        /**
         * Holding the Data's monitor makes setConnectNotAllowed wait for an in-progress connect.
         * If connecting is no longer allowed this returns null and the handler receives neither
         * connectSuccess nor connectFail. A connect error is handled after the monitor is
         * released.
         */
        private N getClientIfCallbackIsValid() {
            N client = null;
            synchronized (cachedConnectionData) {
                if (cachedConnectionData.isConnectionAllowed()) {
                    client = connectIfNeeded(cachedConnectionData.connection);
                }
            }
            if (connectError != null) {
                handleCallbackInvocationError(connectError);
            }
            return client;
        }

        /**
         * On a TException the error is logged and recorded, the connection is closed and null is
         * returned, so run skips the handler's connectSuccess.
         */
        private N connectIfNeeded(@NotNull Connection<N, T> connection) {
            N client = null;
            synchronized (connection) {
                try {
                    client = connection.connect(CALLBACK_CONNECT_TIMEOUT_MILLIS);
                } catch (TException e) {
                    logErrorForCallbackException(e, callback);
                    connectError = e;
                    connection.close();
                }
            }
            return client;
        }

        /**
         * Synchronizing on the client serializes handler calls that share the same client object.
         * Any exception is logged, but only WPTException and TTransportException lead to
         * connectFail.
         */
        private void invokeCallbackOnClient(@NotNull N client) {
            try {
                synchronized (client) {
                    handler.connectSuccess(client);
                }
            } catch (Exception e) {
                logErrorForCallbackException(e, callback);
                handleCallbackInvocationError(e);
            }
        }

        /**
         * WPTException is tested first because it extends TTransportException. Example: a
         * WPTException of type CALLBACK_NOT_OPEN (1006) removes the whole cache entry and then
         * calls connectFail(1006); other exception types produce no connectFail at all.
         */
        private void handleCallbackInvocationError(Exception e) {
            if (e instanceof WPTException) {
                WPTException cse = (WPTException) e;
                if (cse.getType() == WPTException.CALLBACK_NOT_OPEN) {
                    removeCallbackConnection(callback);
                }
                try {
                    handler.connectFail(cse.getType());
                } catch (TException e1) {
                    Log.error(TAG, "handler.connectFail() throw exception", e1);
                }
            } else if (e instanceof TTransportException) {
                TTransportException ste = (TTransportException) e;
                if (ste.getType() == TTransportException.NOT_OPEN) {
                    removeCallbackConnection(callback);
                }
                try {
                    handler.connectFail(ste.getType());
                } catch (TException e1) {
                    Log.error(TAG, "handler.connectFail() throw exception", e1);
                }
            }
        }

        /**
         * The same subclass-first order picks the log format; any other exception is logged with
         * its stack trace.
         */
        private void logErrorForCallbackException(Exception e, DeviceCallback callback) {
            if (e instanceof WPTException) {
                Log.error(TAG, "Exception (WPTException), when attempting to connect to callback:" +
                        WhisperLinkUtil.getFormattedDeviceCallback(callback) +
                        ", reason=" + ((WPTException) e).getType() +
                        ", message=" + e.getMessage());
            } else if (e instanceof TTransportException) {
                Log.error(TAG, "Exception (TTransportException), when attempting to connect to callback:" +
                        WhisperLinkUtil.getFormattedDeviceCallback(callback) +
                        ", reason=" + ((TTransportException) e).getType() +
                        ", message=" + e.getMessage());
            } else {
                Log.error(TAG, "Failed to connect to callback: " + WhisperLinkUtil.getFormattedDeviceCallback(callback), e);
            }
        }

    }

    /**
     * Retries both steps up to MAX_RETRY times. Each connect failure or handler exception replaces
     * the cached connection with a new one built with a fresh ServiceDiscoveryCb client factory.
     */
    private class ServiceDiscoveryCbRetryRunnable implements Runnable {

        /**
         * Applies separately to connect attempts and to invocation attempts. Each failed
         * invocation triggers a reconnect that may itself try 3 times, so one run can make up to 3
         * + 3 × 3 = 12 connect calls.
         */
        static final int MAX_RETRY = 3;
        private final DeviceCallback callback;
        private final Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> handler;
        private final Data<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> cachedConnectionData;

        public ServiceDiscoveryCbRetryRunnable(DeviceCallback callback,
                                               Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> handler,
                                               Data<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> cachedConnectionData) {
            this.callback = callback;
            this.handler = handler;
            this.cachedConnectionData = cachedConnectionData;
        }

        @Override
        public void run() {
            ServiceDiscoveryCb.Iface client = getClientIfCallbackIsValid();
            if (client != null) {
                // valid callback; invoke connect success
                invokeCallbackOnClient(client);
            }
        }

        /**
         * Unlike the single-attempt runnable, no error is handled here; connectIfNeeded reports
         * its own final failure. Null means either connecting is disallowed or every attempt
         * failed.
         */
        private ServiceDiscoveryCb.Iface getClientIfCallbackIsValid() {
            ServiceDiscoveryCb.Iface client = null;
            synchronized (cachedConnectionData) {
                if (cachedConnectionData.isConnectionAllowed()) {
                    client = connectIfNeeded(cachedConnectionData.connection);
                }
            }
            return client;
        }

        /**
         * The monitor taken is the connection passed in; reassigning the local variable does not
         * change it. Example: three failures raise connectTry from 0 to 3, e keeps the last
         * exception, and handleCallbackInvocationError receives it while the monitors are still
         * held.
         */
        private ServiceDiscoveryCb.Iface connectIfNeeded(@NotNull Connection<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> connection) {
            ServiceDiscoveryCb.Iface client = null;
            TException e = null;
            int connectTry = 0;
            synchronized (connection) {
                while (connectTry < MAX_RETRY && client == null) {
                    try {
                        Log.debug(TAG, "Create client for service discovery callback: Retry= " + connectTry);
                        client = connection.connect(CALLBACK_CONNECT_TIMEOUT_MILLIS);
                    } catch (TException ex) {
                        logErrorForCallbackException(ex, callback);
                        e = ex;
                        connectTry++;
                        connection.close();
                        // The new Connection also replaces cachedConnectionData.connection.
                        connection = new Connection<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client>(callback,
                                new ServiceDiscoveryCb.Client.Factory());
                        cachedConnectionData.connection = connection;
                    }
                }
                if (client == null) {
                    handleCallbackInvocationError(e);
                }
            }
            return client;
        }

        /**
         * If connectSuccess returns false without throwing, the same client is tried again without
         * reconnecting; after three false returns e is still null, so
         * handleCallbackInvocationError does nothing and no connectFail is sent.
         */
        private void invokeCallbackOnClient(@NotNull ServiceDiscoveryCb.Iface client) {
            Exception e = null;
            int callbackTry = 0;
            boolean success = false;
            // Each invocation attempt costs one try. The loop also ends when reconnecting returns a
            // null client.
            while (callbackTry < MAX_RETRY && client != null && !success) {
                callbackTry++;
                try {
                    synchronized (client) {
                        success = handler.connectSuccess(client);
                        Log.debug(TAG, "Service discovery callback invokes successfully");
                    }
                } catch (Exception ex) {
                    logErrorForCallbackException(ex, callback);
                    e = ex;
                    // The old connection is closed and replaced before reconnecting, so
                    // getClientIfCallbackIsValid connects a new one, or returns null if the entry
                    // was removed meanwhile, which ends the loop.
                    cachedConnectionData.connection.close();
                    cachedConnectionData.connection =
                            new Connection<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client>
                                    (callback, new ServiceDiscoveryCb.Client.Factory());
                    client = getClientIfCallbackIsValid();
                }
            }
            // only report failure when no retry succeeded
            if (!success) {
                handleCallbackInvocationError(e);
            }
        }

        /**
         * Same handling as in the single-attempt runnable: the subclass is tested first, a
         * not-open type removes the cache entry, and a null or other exception produces no
         * connectFail.
         */
        private void handleCallbackInvocationError(Exception e) {
            if (e instanceof WPTException) {
                WPTException cse = (WPTException) e;
                if (cse.getType() == WPTException.CALLBACK_NOT_OPEN) {
                    removeCallbackConnection(callback);
                }
                try {
                    handler.connectFail(cse.getType());
                } catch (TException e1) {
                    Log.error(TAG, "handler.connectFail() throw exception", e1);
                }
            } else if (e instanceof TTransportException) {
                TTransportException ste = (TTransportException) e;
                if (ste.getType() == TTransportException.NOT_OPEN) {
                    removeCallbackConnection(callback);
                }
                try {
                    handler.connectFail(ste.getType());
                } catch (TException e1) {
                    Log.error(TAG, "handler.connectFail() throw exception", e1);
                }
            }
        }

        private void logErrorForCallbackException(Exception e, DeviceCallback callback) {
            if (e instanceof WPTException) {
                Log.error(TAG, "Exception (WPTException), when attempting to connect to callback:" +
                        WhisperLinkUtil.getFormattedDeviceCallback(callback) +
                        ", reason=" + ((WPTException) e).getType() +
                        ", message=" + e.getMessage());
            } else if (e instanceof TTransportException) {
                Log.error(TAG, "Exception (TTransportException), when attempting to connect to callback:" +
                        WhisperLinkUtil.getFormattedDeviceCallback(callback) +
                        ", reason=" + ((TTransportException) e).getType() +
                        ", message=" + e.getMessage());
            } else {
                Log.error(TAG, "Failed to connect to callback: " + WhisperLinkUtil.getFormattedDeviceCallback(callback), e);
            }
        }
    }
}

/*
 * Keeps one Thrift connection and one single-thread executor for each locally hosted device
 * callback, keyed by the callback service's sid, and records each callback in a
 * DeviceCallbackRegistry by interface. addCallbackConnection creates the entry. The invoke methods
 * look it up under the read lock and queue a runnable on that entry's executor, so calls to one
 * callback run in order on one thread. The runnables connect when they run, invoke the handler,
 * and remove the entry on certain WPTException or TTransportException types. Removal takes the
 * entry out under the write lock, then blocks new connects, closes the connection and shuts the
 * executor down outside the lock.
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

/**
 * This utility is used internally to store connection information between Apps and the device-callbacks they have registered.
 * Entries are keyed by the service ID of the callback service. Adding a connection for a callback that is already cached
 * has no effect.
 */
public class CallbackConnectionCache {

    private static final String TAG = "CallbackConnectionCache";

    /**
     * Guards both the map and the registry; each Data's monitor and each Connection's monitor are
     * separate locks, taken only by the runnables and by removal.
     */
    private final ReadWriteLock rwLock;
    /**
     * Maps a callback service sid to its Data; an entry leaves this map before its connection is
     * closed and its executor shut down.
     */
    @Concurrency.GuardedBy("rwLock")
    private final HashMap<String, Data> callbackIdsToData;
    @Concurrency.GuardedBy("rwLock")
    private final DeviceCallbackRegistry deviceCallbackRegistry;

    /**
     * Timeout passed to every connect call the runnables make.
     */
    private static final int CALLBACK_CONNECT_TIMEOUT_MILLIS = 2000;

    /**
     * SUCCESS means only that a runnable was queued, not that the callback ran; REJECTED_EXCEPTION
     * means the executor refused the task, as it does once removal has shut it down.
     */
    public enum InvokeCachedCBResult {
        SUCCESS, REJECTED_EXCEPTION, NO_CALLBACK_DATA
    }

    /**
     * The interfaces array, null or not, is handed to the registry unchanged; the cache itself
     * never reads it.
     */
    CallbackConnectionCache(@Nullable Class<?>[] deviceCallbackInterfaces) {
        rwLock = new ReentrantReadWriteLock();
        callbackIdsToData = new HashMap<String, Data>();
        deviceCallbackRegistry = new DeviceCallbackRegistry(deviceCallbackInterfaces);
    }

    /**
     * Every lookup, add and removal by callback goes through this key, so a null callback, missing
     * service or empty sid ends in IllegalArgumentException rather than a null key.
     */
    private static String callbackToKey(DeviceCallback callback) {
        if (callback == null || callback.getCallbackService() == null
                || StringUtil.isEmpty(callback.getCallbackService().getSid())) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        }

        return callback.getCallbackService().getSid();
    }

    private boolean hasDataForCallback(DeviceCallback callback) {
        return (getDataForCallback(callback) != null);
    }

    /**
     * Shared lock, so concurrent invokes do not block each other; the returned Data can be removed
     * right after the lock is released, which the runnables detect through isConnectionAllowed.
     */
    private Data getDataForCallback(DeviceCallback callback) {
        rwLock.readLock().lock();
        try {
            return callbackIdsToData.get(callbackToKey(callback));
        } finally {
            rwLock.readLock().unlock();
        }
    }

    private <N, T extends TServiceClient> void addCallbackDataIfAbsent(DeviceCallback cb,
            TServiceClientFactory<T> tcf, Class<N> ifaceClass) {
        rwLock.writeLock().lock();
        try {
            // The presence check is repeated under the write lock because addCallbackConnection
            // checked under the read lock and another thread may have added the key in between;
            // the later caller only logs, and the first Data stays.
            final boolean containsKey = callbackIdsToData.containsKey(callbackToKey(cb));
            if (containsKey) {
                Log.warning(TAG,
                        "Redundant call for addCallbackConnection for callback: "
                                + WhisperLinkUtil.getFormattedDeviceCallback(cb));
            } else {
                callbackIdsToData.put(callbackToKey(cb), new Data(cb, tcf));
                deviceCallbackRegistry.addDeviceCallback(ifaceClass, cb);
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * setConnectNotAllowed comes first: shutdown still lets queued runnables run, and the cleared
     * flag stops them from reconnecting the closed connection.
     */
    private void removeCallbackConnection(String callbackKey) {
        final Data data;
        if ((data = removeCallbackDataIfPresent(callbackKey)) != null) {
            data.setConnectNotAllowed();
            data.connection.close();
            data.executor.shutdown();
        }
    }

    /**
     * The registry is purged for the key whether or not a Data entry was found.
     */
    private <N, T extends TServiceClient> Data<N, T> removeCallbackDataIfPresent(String callbackKey) {
        rwLock.writeLock().lock();
        try {
            final Data<N, T> data = callbackIdsToData.remove(callbackKey);
            Log.info(TAG, (data == null ? "No callback entry found for: " : "Removing callback connection for: ")
                    + callbackKey);
            deviceCallbackRegistry.removeDeviceCallbacksByApp(callbackKey);
            return data;
        } finally {

            rwLock.writeLock().unlock();
        }
    }

    /**
     * The registry is read under the shared lock only for the length of this call.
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
     * 
     * @param callback
     * @return true if the Callback is hosted on local device.
     */
    public boolean shouldCacheCallback(DeviceCallback callback) {
        // The local-device check comes last, so isLocalDevice only sees a non-null device from a
        // callback that already has a service with a non-empty sid.
        return (callback != null && callback.getDevice() != null && callback.getCallbackService() != null
                && !StringUtil.isEmpty(callback.getCallbackService().getSid()) && WhisperLinkUtil
                    .isLocalDevice(callback.getDevice()));
    }

    /**
     * Adds a connection for the callback service to the cache. Subsequent calls to this method will have no
     * effect. The same cached connection will be reused and the callback will not be reconnected.
     * 
     * @param callback
     * @param factory
     */
    public <N, T extends TServiceClient> void addCallbackConnection(DeviceCallback callback,
            TServiceClientFactory<T> factory, Class<N> ifaceClass) {
        // Callbacks not hosted locally are rejected here, whereas removeCallbackConnection ignores
        // them silently.
        if (!shouldCacheCallback(callback)) {
            throw new IllegalArgumentException("Invalid DeviceCallback -- callback must be hosted on local device");
        }

        // The read-locked pre-check skips the write lock and the deep copy for callbacks already
        // cached; the stored copy keeps later changes to the caller's object from changing the
        // cached key or connection target.
        if (!hasDataForCallback(callback)) {
            addCallbackDataIfAbsent(callback.deepCopy(), factory, ifaceClass);
        }
    }

    public void removeCallbackConnection(DeviceCallback callback) {
        if (shouldCacheCallback(callback)) {
            removeCallbackConnection(callbackToKey(callback));
        }
    }

    public void removeDeviceCallbacksByApp(String appId) {
        Log.debug(TAG, "removing device callbacks for: " + appId);
        if (StringUtil.isEmpty(appId))
            return;

        // The keys are copied under the lock; each removeCallbackConnection takes the lock again.
        // Connections are closed and executors shut down after the lock is released.
        List<String> keyList;
        rwLock.writeLock().lock();
        try {
            keyList = new ArrayList<String>(callbackIdsToData.keySet());
        } finally {
            rwLock.writeLock().unlock();
        }
        for (String key : keyList) {
            // Matching is by substring, not equality: appId "a" would also remove key "abc".
            if (key.contains(appId)) {
                removeCallbackConnection(key);
            }
        }
    }

    /**
     * Clears the callback connection cache, closing every cached connection.
     */
    public void clear() {
        // Same copy-then-remove pattern as removeDeviceCallbacksByApp; entries added after the
        // keys are copied stay in the cache.
        List<String> keyList;
        rwLock.writeLock().lock();
        try {
            keyList = new ArrayList<String>(callbackIdsToData.keySet());
        } finally {
            rwLock.writeLock().unlock();
        }
        for (String key : keyList) {
            removeCallbackConnection(key);
        }
    }

    /**
     * Schedules the callback invocation on the cached connection's executor.
     *
     * @return NO_CALLBACK_DATA when no callback was found.
     */
    public <N, T extends TServiceClient> InvokeCachedCBResult
            invokeCachedCallbackForDevice(@NotNull final DeviceCallback callback,
                    @NotNull final Connection.ConnectCompleteHandler<N> connectHandler) {
        // The lookup throws IllegalArgumentException for a callback without a valid sid before any
        // result is chosen.
        final Data<N, T> data = getDataForCallback(callback);
        if (data != null) {
            try {
                // Runs on the entry's single thread, so invocations for one callback happen one at
                // a time in the order they were queued.
                data.executor.execute(new CachedCallbackRunnable<N, T>(callback, connectHandler, data));
                return InvokeCachedCBResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                Log.info(TAG, "couldn't invoke callback on executor. reason: " + e.getMessage());
                return InvokeCachedCBResult.REJECTED_EXCEPTION;
            }
        }
        Log.info(TAG, "No callback data found when trying to invoke callback: "
                + WhisperLinkUtil.getFormattedDeviceCallback(callback));
        return InvokeCachedCBResult.NO_CALLBACK_DATA;
    }

    /*
     * Invokes the service discovery callback, retrying on a new connection when connecting or invoking fails.
     */
    public InvokeCachedCBResult invokeEDSCachedCallbackForDevice(
            @NotNull final DeviceCallback callback,
            @NotNull final Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> connectHandler) {
        // The stored Data is treated as a service-discovery entry without any check, so the entry
        // is expected to have been added with a ServiceDiscoveryCb client factory.
        final Data<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> data = getDataForCallback(callback);
        if (data != null) {
            try {
                data.executor.execute(new ServiceDiscoveryCbRetryRunnable(callback, connectHandler, data));
                return InvokeCachedCBResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                Log.info(TAG, "couldn't invoke callback on executor. reason: " + e.getMessage());
                return InvokeCachedCBResult.REJECTED_EXCEPTION;
            }
        }
        Log.info(TAG, "No callback data found when trying to invoke callback: "
                + WhisperLinkUtil.getFormattedDeviceCallback(callback));
        return InvokeCachedCBResult.NO_CALLBACK_DATA;
    }

    /**
     * Per-callback state. allowConnect is guarded by this object's monitor, which the runnables
     * also hold while connecting, so setConnectNotAllowed during removal waits for a connect in
     * progress to finish.
     */
    private class Data<N, T extends TServiceClient> {
        /**
         * Not final: ServiceDiscoveryCbRetryRunnable replaces it after failures, and removal
         * closes whichever connection is current at that moment.
         */
        public Connection<N, T> connection;
        public final ExecutorService executor;
        @Concurrency.GuardedBy("this")
        private boolean allowConnect;

        public Data(DeviceCallback callback, TServiceClientFactory<T> factory) {
            this.connection = new Connection<N, T>(callback, factory);
            this.executor = ThreadUtils.newSingleThreadExecutor("CallbackConnectionCache_Data");
            this.allowConnect = true;
        }

        public synchronized boolean isConnectionAllowed() {
            return allowConnect;
        }

        public synchronized void setConnectNotAllowed() {
            allowConnect = false;
        }
    }

    private class CachedCallbackRunnable<N, T extends TServiceClient> implements Runnable {

        private final DeviceCallback callback;
        private final Connection.ConnectCompleteHandler<N> handler;
        private final Data<N, T> cachedConnectionData;

        public CachedCallbackRunnable(@NotNull final DeviceCallback callback,
                @NotNull final Connection.ConnectCompleteHandler<N> handler,
                @NotNull final Data<N, T> cachedConnectionData) {
            this.callback = callback;
            this.handler = handler;
            this.cachedConnectionData = cachedConnectionData;
        }

        /*
         * Connects only while the callback is still registered. The lock on 'Data' is held while connecting, not while
         * the callback itself is invoked.
         */
        private N getClientIfCallbackIsValid() {
            synchronized (cachedConnectionData) {
                // Null means the entry has been removed; run then skips the invocation and the
                // handler gets no connectFail.
                return cachedConnectionData.isConnectionAllowed() ? connectIfNeeded(cachedConnectionData.connection) : null;
            }
        }

        private N connectIfNeeded(@NotNull final Connection<N, T> connection) {
            synchronized (connection) {
                N client = null;
                try {
                    client = connection.connect(CALLBACK_CONNECT_TIMEOUT_MILLIS);
                } catch (TException e) {
                    logErrorForCallbackException(e, callback);
                    handleCallbackInvocationError(e);
                    // Closed after the error is handled, so the next run connects afresh; the
                    // close comes after a removal that the error may have triggered.
                    connection.close();
                }
                return client;
            }
        }

        private void invokeCallbackOnClient(@NotNull final N client) {
            try {
                // Locking the client keeps handler calls that share one client object from running
                // at the same time.
                synchronized (client) {
                    handler.connectSuccess(client);
                }
            } catch (Exception e) {
                logErrorForCallbackException(e, callback);
                handleCallbackInvocationError(e);
            }
        }

        private void handleCallbackInvocationError(Exception e) {
            // Check for failure cases where callback is likely stale -- if so, remove it.
            if (e instanceof WPTException) {
                WPTException cException = (WPTException) e;
                if (cException.getType() == 1006) {
                    removeCallbackConnection(callback);
                }
                // connectFail receives the type for every WPTException or TTransportException,
                // whether or not the entry was removed; other exception classes match neither
                // branch and are only logged by the caller.
                try {
                    handler.connectFail(cException.getType());
                } catch (TException x) {
                    Log.error(TAG, "handler.connectFail() throw exception", x);
                }
            } else if (e instanceof TTransportException) {
                TTransportException tException = (TTransportException) e;
                if (tException.getType() == TTransportException.NOT_OPEN) {
                    removeCallbackConnection(callback);
                }
                try {
                    handler.connectFail(tException.getType());
                } catch (TException x) {
                    Log.error(TAG, "handler.connectFail() throw exception", x);
                }
            }
        }

        /**
         * WPTException and TTransportException are logged with their type code; any other
         * exception is logged with its stack trace.
         */
        private void logErrorForCallbackException(Exception e, DeviceCallback callback) {
            if (e instanceof WPTException) {
                WPTException cException = (WPTException) e;
                Log.error(TAG, "Exception (WPTException), when attempting to connect to callback:"
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback) + ", reason=" + cException.getType()
                        + ", message=" + e.getMessage());
            } else if (e instanceof TTransportException) {
                TTransportException te = (TTransportException) e;
                Log.error(TAG, "Exception (TTransportException), when attempting to connect to callback:"
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback) + ", reason=" + te.getType() + ", message="
                        + e.getMessage());
            } else {
                Log.error(TAG, "Failed to connect to callback: " + WhisperLinkUtil.getFormattedDeviceCallback(callback), e);
            }
        }

        @Override
        public void run() {
            // Connecting happens on the executor thread, so the thread that queued the invocation
            // does not wait on the network.
            final N client = getClientIfCallbackIsValid();
            if (client != null) {
                invokeCallbackOnClient(client);
            }
        }
    }

    /**
     * Like CachedCallbackRunnable, but retries both connecting and invoking, and its handler's
     * connectSuccess returns a boolean in which false counts as a failed attempt.
     */
    private class ServiceDiscoveryCbRetryRunnable implements Runnable {

        private final DeviceCallback callback;
        private final Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> handler;
        private final Data<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> cachedConnectionData;
        /**
         * Caps each loop separately: one run can make up to three connect attempts and up to three
         * invocations, and each invocation that throws starts its own connect loop of up to three
         * attempts.
         */
        static final int MAX_RETRY = 3;

        public ServiceDiscoveryCbRetryRunnable(
                final DeviceCallback callback,
                final Connection.ConnectCompleteHandlerWithReturn<ServiceDiscoveryCb.Iface> handler,
                final Data<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> cachedConnectionData) {
            this.callback = callback;
            this.handler = handler;
            this.cachedConnectionData = cachedConnectionData;
        }

        private ServiceDiscoveryCb.Iface getClientIfCallbackIsValid() {
            synchronized (cachedConnectionData) {
                ServiceDiscoveryCb.Iface client = cachedConnectionData.isConnectionAllowed() ? connectIfNeeded(cachedConnectionData.connection)
                        : null;
                return client;
            }
        }

        private ServiceDiscoveryCb.Iface connectIfNeeded(@NotNull Connection<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> connection) {
            synchronized (connection) {
                Connection<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client> curConnection = connection;
                // E.g. if the first two connects throw and the third succeeds, curRetry ends at 2,
                // two connections were closed and replaced, and Data holds the third.
                int curRetry = 0;
                ServiceDiscoveryCb.Iface client = null;
                TException lastException = null;

                // Every failed attempt replaces curConnection with a new one, and the cached Data
                // takes the replacement, so removal closes the connection that is in use.
                while (curRetry < MAX_RETRY && client == null) {
                    try {
                        Log.debug(TAG, "Create client for service discovery callback: Retry= " + curRetry);
                        client = curConnection.connect(CALLBACK_CONNECT_TIMEOUT_MILLIS);
                    } catch (TException e) {
                        lastException = e;
                        logErrorForCallbackException(e, callback);
                        ++curRetry;
                        curConnection.close();
                        curConnection = new Connection<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client>(callback,
                                new ServiceDiscoveryCb.Client.Factory());
                        cachedConnectionData.connection = curConnection;
                    }
                }
                if (client == null) {
                    // all retries failed, handle the last exception
                    handleCallbackInvocationError(lastException);
                }
                return client;
            }
        }

        private void invokeCallbackOnClient(@NotNull final ServiceDiscoveryCb.Iface client) {
            // lastException stays null when failures are only false returns;
            // handleCallbackInvocationError then matches neither branch and sends no connectFail.
            Exception lastException = null;
            boolean isSuc = false;
            int curRetry = 0;

            ServiceDiscoveryCb.Iface curClient = client;
            // Each exception or false return from connectSuccess counts as one retry. The loop stops when the
            // handler returns true, the retries are used up, or reconnecting yields no client
            // (entry removed or connect failed).
            while (curRetry < MAX_RETRY && curClient != null && !isSuc) {
                try {
                    synchronized (curClient) {
                        isSuc = handler.connectSuccess(curClient);
                        if (!isSuc) {
                            ++curRetry;
                        }
                        Log.debug(TAG, "Service discovery callback invokes successfully");
                    }
                } catch (Exception e) {
                    lastException = e;
                    logErrorForCallbackException(e, callback);
                    ++curRetry;
                    // A fresh connection goes into Data before reconnecting, so
                    // getClientIfCallbackIsValid connects the new one; if the entry was removed in
                    // the meantime, it returns null and the loop ends.
                    cachedConnectionData.connection.close();
                    // re-open a new connection if disconnected or failed
                    cachedConnectionData.connection = new Connection<ServiceDiscoveryCb.Iface, ServiceDiscoveryCb.Client>(callback,
                            new ServiceDiscoveryCb.Client.Factory());
                    curClient = getClientIfCallbackIsValid();
                }
            }
            // E.g. after three false returns curRetry is 3 and isSuc is false, so this is reached
            // with a null lastException.
            if (!isSuc) {
                handleCallbackInvocationError(lastException);
            }
        }

        /**
         * Type 1006 or NOT_OPEN removes the entry. Removal shuts down the executor this task is
         * running on, but shutdown does not stop the running task, so connectFail is still sent
         * afterwards.
         */
        private void handleCallbackInvocationError(Exception e) {

            if (e instanceof WPTException) {
                WPTException cException = (WPTException) e;
                if (cException.getType() == 1006) {
                    removeCallbackConnection(callback);
                }
                try {
                    handler.connectFail(cException.getType());
                } catch (TException x) {
                    Log.error(TAG, "handler.connectFail() throw exception", x);
                }
            } else if (e instanceof TTransportException) {
                TTransportException tException = (TTransportException) e;
                if (tException.getType() == TTransportException.NOT_OPEN) {
                    removeCallbackConnection(callback);
                }
                try {
                    handler.connectFail(tException.getType());
                } catch (TException x) {
                    Log.error(TAG, "handler.connectFail() throw exception", x);
                }
            }
        }

        private void logErrorForCallbackException(Exception e, DeviceCallback callback) {
            if (e instanceof WPTException) {
                WPTException cException = (WPTException) e;
                Log.error(TAG, "Exception (WPTException), when attempting to connect to callback:"
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback) + ", reason=" + cException.getType()
                        + ", message=" + e.getMessage());
            } else if (e instanceof TTransportException) {
                TTransportException te = (TTransportException) e;
                Log.error(TAG, "Exception (TTransportException), when attempting to connect to callback:"
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback) + ", reason=" + te.getType() + ", message="
                        + e.getMessage());
            } else {
                Log.error(TAG, "Failed to connect to callback: " + WhisperLinkUtil.getFormattedDeviceCallback(callback), e);
            }
        }

        @Override
        public void run() {
            // A null client means the entry was removed or every connect attempt failed; in the
            // latter case the last exception has already gone to handleCallbackInvocationError.
            final ServiceDiscoveryCb.Iface client = getClientIfCallbackIsValid();
            if (client != null) {
                invokeCallbackOnClient(client);
            }
        }
    }
}

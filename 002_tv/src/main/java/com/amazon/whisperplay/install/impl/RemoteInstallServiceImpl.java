/*
 * Client view of one discovered device's install service. Each request is queued on a private
 * executor that runs one task at a time. The task opens a fresh connection through
 * WhisperPlayInstallServiceAdaptor, calls the remote service and closes the connection. Results
 * come back as AsyncFuture objects, which can also hand the result to a listener. Identity is the
 * device UUID, so the separate instances created for the add and remove events of one device
 * compare equal.
 */
package com.amazon.whisperplay.install.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperplay.install.RemoteInstallService;
import com.amazon.whisperplay.service.install.InstallException;
import com.amazon.whisperplay.service.install.InstallService;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;

public class RemoteInstallServiceImpl implements RemoteInstallService {
    private static final String TAG = RemoteInstallServiceImpl.class.getName();
    /**
     * Created per instance in the constructor; all requests for this device share it and so run in
     * submission order.
     */
    private ExecutorService mExecServ;

    /**
     * Signals that the remote service returned no version; callService turns it into the
     * "PACKAGE_NOT_INSTALLED" result instead of an error.
     */
    private class NotFoundInstalledPackageVersionException extends Exception{
        private NotFoundInstalledPackageVersionException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * FutureTask that can also push its result to a listener. done and getAsync are synchronized
     * on the task, so a listener is either called at once if already finished or stored and called
     * from done. Only one listener is held; a later getAsync call replaces an earlier pending one.
     */
    private class AsyncFutureTask<T> extends FutureTask<T> implements AsyncFuture<T>  {

        public AsyncFutureTask(Runnable runnable, T result) {
            super(runnable, result);
        }

        public AsyncFutureTask(Callable<T> callable) {
            super(callable);
        }

        private FutureListener<T> mListener ;

        @Override
        protected synchronized void done() {
            if (mListener != null)
                mListener.futureIsNow(this);
        }

        @Override
        public synchronized void getAsync(FutureListener<T> listener) {
            if (isDone())
                listener.futureIsNow(this);
            else
                mListener = listener;
        }
    }

    private class InstallServiceExecutor extends ThreadPoolExecutor {
        public InstallServiceExecutor() {
            // Core size 0, maximum 1 and an unbounded queue: a single worker thread runs queued
            // tasks one by one and exits as soon as it is idle, because the keep-alive is 0.
            super(0, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }

        @Override
        public void finalize() {
            shutdown();
        }

        /**
         * Both newTaskFor overrides make submit return an AsyncFutureTask, which is what allows
         * callService to cast the returned Future to AsyncFuture.
         */
        @Override
        protected <T> RunnableFuture<T> newTaskFor(final Callable<T> c) {
            return new AsyncFutureTask<>(c);
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(java.lang.Runnable r, T value) {
            return new AsyncFutureTask<>(r, value);
        }

        @Override
        public <T> Future<T> submit(Callable<T> task) {
            return super.submit(task);
        }
    }

    private Device mWPDevice;

    protected RemoteInstallServiceImpl(Device wpDevice) {
        mWPDevice = wpDevice;
        mExecServ = new InstallServiceExecutor();
    }

    /**
     * Compares with any RemoteInstallService implementation by unique identifier, which here is
     * the device UUID.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof RemoteInstallService)
            return getUniqueIdentifier().equals(((RemoteInstallService)other).getUniqueIdentifier());
        return false;
    }

    @Override
    public int hashCode()  {
        return getUniqueIdentifier().hashCode();
    }

    @Override
    public String toString() {
        return mWPDevice.getFriendlyName() + " (" + mWPDevice.getUuid() + ")";
    }

    @Override
    public String getName() {
        return mWPDevice.getFriendlyName();
    }

    @Override
    public String getUniqueIdentifier() {
        return mWPDevice.getUuid();
    }

    private interface ClientConnected<T> {
        T connected(InstallService.Iface client) throws InstallException, TException, NotFoundInstalledPackageVersionException;
    }

    /**
     * Failures are rethrown as IOException carrying errorString, so the future's get reports them
     * wrapped in ExecutionException. The connection is closed in finally whether the call succeeds
     * or fails.
     */
    private <T> AsyncFuture<T> callService(final ClientConnected<T> proto, final String errorString) {
        return (AsyncFuture<T>)mExecServ.submit(new Callable<T>()
        {
            @Override
            public T call() throws IOException
            {
                final Connection<InstallService.Iface, InstallService.Client> connection =
                        WhisperPlayInstallServiceAdaptor.getConnection(mWPDevice);
                Log.d(TAG, "callService.run() - connection=" + connection);
                try {
                    InstallService.Iface client = connection.connect();
                    Log.d(TAG, "callService.run() - client=" + client);
                    return proto.connected(client);
                } catch (NotFoundInstalledPackageVersionException e) {
                    // The cast is unchecked; only getInstalledPackageVersion throws this
                    // exception, and its T is String.
                    return (T) "PACKAGE_NOT_INSTALLED";
                }catch (InstallException e) {
                    Log.e(TAG, "InstallException: ", e);
                    throw new IOException(errorString, e);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: ", e);
                    throw new IOException(errorString, e);
                } finally {
                    connection.close();
                }
            }
        });
    }

    @Override
    public RemoteInstallService.AsyncFuture<String> getInstalledPackageVersion(final String packageName) {
        return callService(new ClientConnected<String>() {
            @Override
            public String connected(InstallService.Iface client)
                    throws InstallException, TException, NotFoundInstalledPackageVersionException
            {
                String version = null;
                try {
                    version = client.getInstalledPackageVersion(packageName);
                } catch (TApplicationException t) {
                    // The Thrift client raises MISSING_RESULT when the server sends back no value.
                    // For example, a null version on the remote side becomes
                    // NotFoundInstalledPackageVersionException here, and the future then yields
                    // "PACKAGE_NOT_INSTALLED". Any other application error becomes a plain
                    // TException.
                    if (t.getType() == TApplicationException.MISSING_RESULT) {
                        throw new NotFoundInstalledPackageVersionException("NotFoundInstalledPackageVersionException", t);
                    } else {
                        throw new TException("TApplicationException", t);
                    }

                }
                // An empty version is mapped to the same marker, so callers see one value for both
                // the no-result and the empty-string cases.
                if (version != null && version.equals("")) {
                    return "PACKAGE_NOT_INSTALLED";
                }
                return version;
            }
        }, "Cannot get installed package version from remote install service");
    }

    @Override
    public AsyncFuture<Void> installByASIN(final String productId) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(InstallService.Iface client)
                    throws InstallException, TException
            {
                // The ASIN is sent as the product id. On success the future completes with null,
                // and an InstallException becomes an IOException.
                client.installByProductId(productId);
                return null;
            }
        }, "Cannot install product from remote install service");
    }
}

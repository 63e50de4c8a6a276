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

/**
 * Client implementation of a remote InstallService.
 * 
 */
public class RemoteInstallServiceImpl implements RemoteInstallService {
	
	/**
	 * Logging TAG
	 */
	private static final String TAG = RemoteInstallServiceImpl.class.getName();

	/**
	 * Result used to indicate that the package is not in an installed state.
	 */
	private static final String STR_PACKAGE_NOT_INSTALLED = "PACKAGE_NOT_INSTALLED";
	
	/**
	 * WP device associated with this client.
	 */
	private Device mWPDevice = null;
	
	
	/**
	 * Private Executor Service to run client I/O in a background thread.
	 */
	private ExecutorService mExecServ = null;
	
	/**
	 * Protected constructor so that clients are constructed
	 * from within the WhisperPlayInstallServiceAdaptor class.
	 * @param dev WP Device for this client.
	 */
	protected RemoteInstallServiceImpl(Device dev) {
		mWPDevice = dev;
		// Each client gets its own executor with one worker thread and an unbounded queue, so
		// calls on the same client run one at a time, in the order they were submitted.
		mExecServ = new InstallServiceExecutor();
	}
	
	
	
	/**
	 * Callback representing an installation service call.
	 */
	private interface ClientConnected<T> {
		T connected(InstallService.Iface client) throws InstallException, TException, NotFoundInstalledPackageVersionException;
	}
	
	private class NotFoundInstalledPackageVersionException extends Exception{
	    private NotFoundInstalledPackageVersionException(String message, Throwable cause){
	        super(message,cause);
	    }
	}


	/**
	 * Ensure we're using id comparisons for client.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality uses only the device uuid. The adaptor creates a new instance for every add and
		// every remove event, so the instance passed on removal compares equal to the one passed
		// on discovery.
		if(obj instanceof RemoteInstallService) {
			return getUniqueIdentifier().equals(((RemoteInstallService)obj).getUniqueIdentifier());
		}
		return false;
	}


	/**
	 * Ensure we're using uuid for hash codes.
	 */
	@Override
	public int hashCode() {
		return getUniqueIdentifier().hashCode();
	}



	/**
	 * Stringify client using the WP Device info.
	 */
	@Override
	public String toString() {
		// For example, a device named "Den" with uuid "u1" prints as "Den (u1)".
		return mWPDevice.getFriendlyName() + " (" + mWPDevice.getUuid() + ")";
	}
	

	/**
	 * @return WhisperPlay Device name.
	 */
	@Override
	public String getName() {
		return mWPDevice.getFriendlyName();
	}
	

	/**
	 * @return WhisperPlay Device uuid.
	 */
	@Override
	public String getUniqueIdentifier() {
		return mWPDevice.getUuid();
	}


	/**
	 * Get the installed version of the given package.
	 * @param packageName Name of the package to query.
	 * @return AsyncFuture&lt;String&gt; <code>Future.get()</code> will block while the query
	 * is in progress.
	 */
	@Override
	public AsyncFuture<String> getInstalledPackageVersion(final String packageName) { 
	    return callService(new ClientConnected<String>() {
	        @Override
	        public String connected(InstallService.Iface client)
	                throws InstallException, TException, NotFoundInstalledPackageVersionException {
	            String version;
	            try{
	                version = client.getInstalledPackageVersion(packageName);
	            }catch(TApplicationException e){
	                // MISSING_RESULT is raised when the service returns no value for the call. It
	                // becomes the not-found exception, which callService turns into
	                // STR_PACKAGE_NOT_INSTALLED. Any other application error becomes a TException
	                // and then an IOException.
	                if (e.getType() == TApplicationException.MISSING_RESULT) {
	                    throw new NotFoundInstalledPackageVersionException("NotFoundInstalledPackageVersionException", e);
	                } else {
	                    throw new TException("TApplicationException", e);
	                }
	            }
                // An empty version string means not installed. A null version is passed through
                // unchanged as null.
                if (version != null && version.equals(""))
                    return STR_PACKAGE_NOT_INSTALLED;
                else
                    return version;
            }
	    }, "Cannot get installed package version from remote install service");
	}
	
	/**
	 * Install the given package.
	 * @param asin AMAZON ASIN for the required package.
	 * @return AsyncFuture&lt;Void&gt; <code>Future.get()</code> will block while the install
	 * is in progress.
	 */
	@Override
	public AsyncFuture<Void> installByASIN(final String asin) { 
		return callService(new ClientConnected<Void>() {
			@Override
			public Void connected(InstallService.Iface client) throws InstallException, TException {
				client.installByProductId(asin);
				return null;
			}
		}, "Cannot install product from remote install service");
	}


	/**
	 * Perform a <code>ClientConnected</code> operation with this client.
	 * callService is provided with an appropriate callback
	 * so that the code can be shared between client services.
	 * @param callback Callback to provide when service has been established.
	 * @param errMsg Specific error message in case of exceptions.
	 * @return AsyncFuture&lt;T&gt; <code>Future.get()</code> will block while the operation
	 * is in progress.
	 */
	private <T> AsyncFuture<T> callService(final ClientConnected<T> callback, final String errMsg) {
		// This cast holds only because InstallServiceExecutor.newTaskFor always builds an
		// AsyncFutureTask, and submit(Callable) creates its task through newTaskFor.
		return ((AsyncFuture<T>)mExecServ.submit(new Callable<T>() {

			/**
			 * Open the connection to the remote service, then perform the callback with
			 * the established connection.
			 */
			@Override
			@SuppressWarnings("unchecked")
			public T call() throws IOException {
				Connection<InstallService.Iface,InstallService.Client> connection = null;

				try {
					// If getConnection throws, connection stays null and the finally block skips
					// close().
					connection = WhisperPlayInstallServiceAdaptor.getConnection(mWPDevice);
					Log.d(TAG, "callService.run() - connection=" + connection);
					try {
						InstallService.Iface client = connection.connect(); 
						Log.d(TAG, "callService.run() - client=" + client);
						return callback.connected(client);
					}catch(NotFoundInstalledPackageVersionException notFoundException){
					    return (T) STR_PACKAGE_NOT_INSTALLED;
					}catch (InstallException e) {
						Log.e(TAG, "InstallException: ", e);
						throw new IOException(errMsg, e);
					} catch (Exception e) {
						Log.e(TAG, "Exception: ", e);
						throw new IOException(errMsg, e);
					}
				} finally { 
					// The connection is closed on every path, whether the call returns or throws.
					if (connection != null)
						connection.close();
				}				
			}
		}));
	}
	/**
	 * Thread pool executor for client operations.
	 * Currently One thread per handler.
	 */
	private class InstallServiceExecutor extends ThreadPoolExecutor {

		public InstallServiceExecutor() {
			// Core size is 0, maximum size is 1 and the queue has no bound. The single worker thread
			// exits once the queue is empty, and submissions are never rejected for lack
			// of capacity.
			super(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}
		
		/**
		 * Shutdown per thread executor when the owning client is GC'ed.
		 */
		@Override
		public void finalize() {
			shutdown();
		}

		@Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
	        return new AsyncFutureTask<T>(callable);
        }

		@Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
	        return new AsyncFutureTask<T>(runnable, value);
        }

		@Override
        public <T> Future<T> submit(Callable<T> task) {
	        return super.submit(task);
        }
	}

	/**
	 * Extensions to java transaction future to include AsyncFuture functions.
	 */
	private class AsyncFutureTask<T> extends FutureTask<T> implements AsyncFuture<T> {

		private FutureListener<T> mListener = null;

		public AsyncFutureTask(Runnable runnable, T result) {
			super(runnable, result);
		}
		
		public AsyncFutureTask(Callable<T> callable) {
			super(callable);
		}

		/**
		 * FutureTask calls done() exactly once, after success, failure or cancellation. Because
		 * done() and getAsync() share the same lock, a listener is either stored before done()
		 * reads it or called directly by getAsync(), so it is not lost.
		 */
		@Override
		protected synchronized void done() {
			FutureListener<T> listener;
			if((listener = mListener) != null) {
				listener.futureIsNow(this);
			}
		}
		
		@Override
		public synchronized void getAsync(FutureListener<T> listener) {
			if(isDone()) {
				listener.futureIsNow(this);
			}else {
				// Only one listener is kept. A second getAsync() before completion replaces the
				// first, and the first is never called.
				mListener = listener;
			}
		}
	}
}

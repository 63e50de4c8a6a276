package com.amazon.whisperlink.services.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.concurrent.Executor;

/**
 * A Service that sets up a WhisperPlay server. Android apps should use
 * DefaultAndroidWhisperPlayService rather than Service directly.
 * 
 */
@Concurrency.NotThreadSafe
public abstract class DefaultAndroidWhisperPlayService extends Service implements Executor {
    private static final String TAG = "DefaultAndroidWhisperPlayService";

    /**
     * Default number of threads used by the server.
     */
    protected static final int MAX_THREADS = 10;

    /**
     * This is the server that is created and run by this Service.
     */
    protected volatile WPServer server;

    /**
     * Get the current timestamp of the system time
     */
    private long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
    /**
     * @return The processors which handle the requests sent to the server.
     */
    abstract protected WPProcessor[] getProcessors();

    /**
     * This is called before whisperplay core is shutdown. Runs on WhisperPlay
     * thread inside the event received when platform is destroyed.
     */
    protected void tearDown() {
    }

    /**
     * This is called after whisperplay core is initialized and server is
     * created. Runs on WhisperPlay thread, inside the event received when core
     * platform is initialized.
     */
    protected void setUp() {
    }

    /**
     * @return maximum number of threads used by the server. Defaults to
     *         MAX_THREADS
     */
    protected int getMaxServerThreads() {
        return MAX_THREADS;
    }

    /**
     * @return true if server threads are to be used by OnewayCallbacks that are
     *         present in the implementation of these services. The server has
     *         to be an executor for the OnewayCallback to execute.
     */
    protected boolean useServerThreadsForCallbacks() {
        return true;
    }

    // ----------------------------------------------------
    // USE SERVER THREADS FOR REMOTE ONEWAY CALLBACKS
    // ----------------------------------------------------

    @Override
    public void execute(Runnable r) {
        // Before initializeServer() has run, any callback execution fails with a RuntimeException
        // rather than queueing.
        if (server != null) {
            server.execute(r);
        } else {
            throw new RuntimeException("Service not started!");
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Create a WPServer for use with this service.
     */
    protected void initializeServer() {
        // The server is created once; a later reconnect reuses the existing server instead of
        // building a new one.
        if (server == null) {
            WPProcessor[] processors = getProcessors();
            /*
             * This sets the default executor for all the DefaultService
             * implementations.
             */
            if (useServerThreadsForCallbacks()) {
                // Each DefaultService gets this Service as its executor, and execute() hands work
                // to server, which must exist by the time a callback runs.
                for (WPProcessor processor : processors) {
                    if (processor instanceof DefaultService) {
                        DefaultService defaultService = (DefaultService)processor;
                        defaultService.setExecutor(this);
                    }
                }
            }
            // getProcessors() is called a second time here, so only the first array gets the
            // executor; the processors need to be the same instances across calls for it to apply
            // to the server.
            server = WhisperLinkUtil.createDefaultServer(TAG, getProcessors(),
                    getMaxServerThreads());
        }
    }

    private final WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            Log.debug(TAG, "binded to core=" + getCurrentTimestamp());
            initializeServer();
            // setUp() runs after the server is created but before it starts, so subclasses can
            // prepare state that request handling needs.
            setUp();
            try {
                server.start();
            } catch (Exception e) {
                Log.error(TAG, "Fail to start WPServer", e);
                // A failed start stops the whole Service, which leads to onDestroy and unbinding
                // from the platform.
                DefaultAndroidWhisperPlayService.this.stopSelf();
            }
            Log.debug(TAG, "fully started the server=" + getCurrentTimestamp());
        }

        @Override
        public void onConnectFailed(int errorCode) {
            // the service does not do anything here
        }

        @Override
        public void onDisconnected() {
            Log.debug(TAG, "service disconnected=" + getCurrentTimestamp());
            // tearDown() runs before the server stops so subclasses can release resources while
            // the server still exists; the stop waits up to 3000 ms.
            tearDown();
            if (server != null) {
                server.stop(3000L);
            }
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            // the service does not do anything here
        }
    };

    @Override
    public void onCreate() {
        Log.debug(TAG, "WP android service onCreate");
        super.onCreate();
        // Binding passes the Service context; the platform keeps only its application context.
        WhisperLinkPlatform.bind(this, whisperLinkPlatformListener);
        Log.debug(TAG, "after platform initialize and bind=" + getCurrentTimestamp());
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "WP android service onDestroy");
        // Resource cleanup:
        tearDown();
        if (server != null) {
            // Here server.stop() is called without a timeout, unlike the disconnect path, and
            // tearDown() may run a second time if a disconnect already happened.
            server.stop();
        }
        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
        super.onDestroy();
    }

}

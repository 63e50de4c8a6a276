/*
 * Exposes a local player to remote devices as a WhisperLink service. initialize binds to the
 * platform with a fixed listener that forwards every connection event to the subscriber. On
 * connect, it builds a server that hosts a ProxyPlayerService around the id and player given to
 * setReceiver. initAdapter reads those values when the platform connects, so setReceiver needs to
 * have run before then. A shared executor sends the service's work onto that server's threads, and
 * teardown stops the server on a worker thread and unbinds.
 */
package com.amazon.whisperplay.fling.media.receiver.impl;

import android.content.Context;
import android.util.Log;

import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;

import org.apache.thrift.transport.TTransportException;

public class WhisperplayReceiverAdaptor  {
    private static final String TAG = "WPReceiverAdaptor";
    /**
     * Passed to createDefaultServer together with the processors when the server is built.
     */
    private static final int MAX_SERVER_THREADS = 8;
    /**
     * Null until the first onConnected and again after shutdownAdapter or the executor's shutdown;
     * while it is set, a reconnect reuses the existing server instead of building another.
     */
    private static WPServer mServiceHandler;
    private static Context mContext;
    private static String mServiceId;
    private static CustomMediaPlayer mProxyReceiver;
    private static WhisperLinkPlatformListener mSubListener;

    /**
     * Kept as one constant so that unbind in teardown receives the same object that bind
     * registered.
     */
    private static final WhisperLinkPlatformListener mListener = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            if (mSubListener != null) {
                // Make sure the Subscriber does not call us from the callback!
                mSubListener.onConnected();
            }
            // The subscriber hears about the connection before the server is created, so the
            // service is not yet running during that callback.
            if (mServiceHandler == null)
                initAdapter();
        }

        @Override
        public void onDisconnected() {
            if (mSubListener != null) {
                // Make sure the Subscriber does not call us from the callback!
                mSubListener.onDisconnected();
            }

        }

        @Override
        public void onConnectFailed(int error) {
            if (mSubListener != null) {
                // Make sure the Subscriber does not call us from the callback!
                mSubListener.onConnectFailed(error);
            }

        }

        @Override
        public void onDisconnectFailed(int error) {
            if (mSubListener != null) {
                // Make sure the Subscriber does not call us from the callback!
                mSubListener.onDisconnectFailed(error);
            }
        }
    };

    /**
     * Installed on every DefaultService processor in initAdapter, so their work runs on the
     * server's threads. It fails with TTransportException while no server exists. shutdown only
     * drops the reference and does not stop the server.
     */
    private static DefaultService.ThreadExecutor mExecutor = new DefaultService.ThreadExecutor() {
        @Override
        public void execute(Runnable command) throws TTransportException {
            if (mServiceHandler != null) {
                mServiceHandler.execute(command);
            } else {
                throw new TTransportException("Service not started!");
            }
        }

        @Override
        public void shutdown() {
            if (mServiceHandler != null) {
                mServiceHandler = null;
            }
        }
    };

    /**
     * Context and subscriber are stored before binding because the listener's callbacks read them
     * as soon as the platform connects.
     */
    public final static void initialize(Context ctx, WhisperLinkPlatformListener subListener) {
        mSubListener = subListener;
        mContext = ctx;
        WhisperLinkPlatform.bind(ctx, mListener);
    }

    public final static void setReceiver(String id, CustomMediaPlayer pReceiver) {
        mServiceId = id;
        mProxyReceiver = pReceiver;
    }

    /**
     * shutdownAdapter only queues the stop on a worker, so unbind can return before the server has
     * actually stopped.
     */
    public final static void teardown() {
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mListener);
    }


    private final static void initAdapter() {
        final WPProcessor[] processors = new WPProcessor[] {
                new ProxyPlayerService(mContext, mServiceId, mProxyReceiver)
        };
        for (WPProcessor proc : processors) {
            if (proc instanceof DefaultService) {
                ((DefaultService) proc).setExecutor(mExecutor);
            }
        }
        // The server is assigned before start is queued, so a second onConnected arriving
        // meanwhile sees it as non-null and does not build another.
        mServiceHandler = WhisperLinkUtil.createDefaultServer(processors, MAX_SERVER_THREADS);
        // start runs off the callback thread. A failure is only logged and leaves mServiceHandler
        // set, so later reconnects will not retry.
        ThreadUtils.runInWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Starting callback handlers");
                    mServiceHandler.start();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: ", e);
                }
            }
        });
    }

    private static void shutdownAdapter() {
        ThreadUtils.runInWorker(new Runnable() {
            @Override
            public void run() {
                // The server only exists once the platform has connected
                if (mServiceHandler != null) {
                    mServiceHandler.stop();
                    mServiceHandler = null;
                }
            }
        });
    }
}

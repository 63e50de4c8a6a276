/*
 * Binds to the WhisperLink platform and, after the platform reports a connection, hosts one
 * ProxyPlayerService in a server that runs incoming calls on up to eight threads. All state is
 * static and shared by the whole process. The caller invokes initialize to store the context and
 * optional listener and to bind. setReceiver must supply the service id and player before the
 * connection arrives, because the server is built from those fields on the first onConnected.
 * Platform callbacks are passed on to the sub-listener. teardown stops the server on a worker
 * thread and unbinds.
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

public class WhisperplayReceiverAdaptor {
    private static final String TAG = "WPReceiverAdaptor";
    /**
     * Thread limit handed to createDefaultServer for the service's incoming calls.
     */
    private static final int MAX_SERVER_THREADS = 8;

    /**
     * Optional; when null, platform events only drive the internal server setup.
     */
    private static WhisperLinkPlatformListener mSubListener = null;
    private static Context mContext;
    private static String mServiceId;
    private static CustomMediaPlayer mProxyReceiver;
    private static WPServer mServiceHandler = null;

    /**
     * Forwards every platform callback to the sub-listener, and on connect also builds the server
     * if none is running.
     */
    private static final WhisperLinkPlatformListener mListener =
            new WhisperLinkPlatformListener() {
                @Override
                public void onConnected() {
                    if (mSubListener != null) {
                        mSubListener.onConnected();
                    }
                    // The null check means a reconnect while the server is up does not create a
                    // second one. Once shutdownAdapter clears the field, the next onConnected
                    // builds a fresh server.
                    if (mServiceHandler == null) {
                        initAdapter();
                    }
                }

                @Override
                public void onDisconnected() {
                    if (mSubListener != null) {
                        mSubListener.onDisconnected();
                    }
                }

                @Override
                public void onConnectFailed(int cause) {
                    if (mSubListener != null) {
                        mSubListener.onConnectFailed(cause);
                    }
                }

                @Override
                public void onDisconnectFailed(int cause) {
                    if (mSubListener != null) {
                        mSubListener.onDisconnectFailed(cause);
                    }
                }
            };

    public static final void initialize(
            Context context, WhisperLinkPlatformListener subListener) {
        mSubListener = subListener;
        mContext = context;
        // The context and sub-listener are stored before binding so that the callbacks triggered
        // by the bind can already use them.
        WhisperLinkPlatform.bind(context, mListener);
    }

    /**
     * Values are only read in initAdapter, so changing them after the server exists has no effect
     * until it is rebuilt.
     */
    public static final void setReceiver(String serviceId, CustomMediaPlayer proxy) {
        mServiceId = serviceId;
        mProxyReceiver = proxy;
    }

    public static final void teardown() {
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mListener);
    }

    /**
     * Runs the service's work on the live server's threads. While no server exists, each task
     * fails with a TTransportException instead of running.
     */
    private static DefaultService.ThreadExecutor mExecutor =
            new DefaultService.ThreadExecutor() {
                @Override
                public void execute(Runnable r) throws TTransportException {
                    if (mServiceHandler != null) {
                        mServiceHandler.execute(r);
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

    private static final void initAdapter() {
        WPProcessor[] processors = new WPProcessor[1];
        processors[0] = new ProxyPlayerService(mContext, mServiceId, mProxyReceiver);
        // The executor is attached only when the processor is a DefaultService; other processors
        // keep their own execution.
        if (processors[0] instanceof DefaultService) {
            ((DefaultService) processors[0]).setExecutor(mExecutor);
        }

        // The field is assigned before start is queued, so the executor and the onConnected null
        // check see the server at once, even before it is listening.
        mServiceHandler = WhisperLinkUtil.createDefaultServer(processors, MAX_SERVER_THREADS);
        // start runs on a worker thread so the platform callback returns immediately; a failure to
        // start is only logged.
        ThreadUtils.runInWorker(
                new Runnable() {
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
        // Stop the server and the threads handling incoming RPCs
        ThreadUtils.runInWorker(
                new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field once so that stop and the null check act on the same
                        // server instance.
                        WPServer server = mServiceHandler;
                        if (server != null) {
                            server.stop();
                        }
                        mServiceHandler = null;
                    }
                });
    }
}

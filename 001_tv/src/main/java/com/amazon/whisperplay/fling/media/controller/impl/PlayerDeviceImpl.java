/*
 * Wraps a discovered device as a remote media player. Each control method packages one remote call
 * as a ClientConnected action, and callService queues it on this instance's single-worker
 * executor. There a connection to the device is opened, the action runs, server errors are
 * translated and the connection is closed, and the caller gets back a pending AsyncFuture. Adding
 * a status listener registers a device callback on the server and records this instance in the
 * adaptor's listener map under the device UUID. Removing the last listener unregisters that
 * callback, and statusChange converts each server status and passes it to every registered
 * listener.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.os.Build;
import android.util.Log;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerCondition;
import com.amazon.whisperlink.service.fling.media.SimplePlayerError;
import com.amazon.whisperlink.service.fling.media.SimplePlayerException;
import com.amazon.whisperlink.service.fling.media.SimplePlayerMediaInfo;
import com.amazon.whisperlink.service.fling.media.SimplePlayerSeekMode;
import com.amazon.whisperlink.service.fling.media.SimplePlayerState;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.controller.RemoteMediaPlayer;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerInfo;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus.MediaCondition;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus.MediaState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of RemoteMediaPlayer<br>
 * Holds the implementation of the methods, acts as a a bridge between the client calls to the MediaController
 * and the calls to the Fling server
 */
class PlayerDeviceImpl implements RemoteMediaPlayer {
    /**
     * Floor for the position update interval, in milliseconds. A request of 250 is raised to 1000,
     * while 1500 is sent unchanged.
     */
    private final static long sDefaultUpdateInterval = 1000; // milliseconds
    /**
     * Set once in the constructor to a PlayerExecutor, so every task it creates is an
     * AsyncFutureTask. This is what makes the cast in callService hold.
     */
    private ExecutorService mExecServ;
    /**
     * Copy-on-write, so statusChange can iterate while add and remove run on other threads without
     * a ConcurrentModificationException.
     */
    private List<CustomMediaPlayer.StatusListener> mListeners = new CopyOnWriteArrayList<CustomMediaPlayer.StatusListener>();
    private Device mWPDevice;
    private static final String TAG = "PlayerDeviceImpl";
    /**
     * Keys of the client-info JSON that setMediaSource sends along with the media source.
     */
    private static final String METRICS_CLIENT_MANUFACTURER_NAME = "Manufacturer";
    private static final String METRICS_CLIENT_MODEL_NAME = "DeviceModel";
    private static final String METRICS_CLIENT_PACKAGE_NAME = "PackageName";
    private static final String METRICS_CLIENT_OPERATION_SYSTEM_VERSION = "OSVersion";
    private static final String METRICS_CLIENT_USER_ID = "Uuid";

    /**
     * Internal interface to be implemented by all inner classes used to call the Fling server using WP
     */
    private interface ClientConnected<T> {
        /**
         * The return value becomes the future's result. Any exception is translated by
         * callService, not here.
         */
        T connected(SimplePlayer.Iface client) throws SimplePlayerException, Exception;
    }

    /**
     * This method does the actual client->server call by delegating to the inner class given as parameter
     */
    private <T> AsyncFuture<T> callService(final ClientConnected<T> action, final String errMsg) {
        // Returns at once; the action runs later on the executor's worker. submit goes through
        // PlayerExecutor.newTaskFor, so the returned object is an AsyncFutureTask and the cast
        // succeeds.
        return (AsyncFuture<T>) mExecServ.submit(new Callable<T>() {
            public T call() throws IOException, IllegalArgumentException, IllegalStateException {
                T result = null;

                // A fresh connection is made for every call and closed in the finally block, so no
                // connection state carries over from one call to the next.
                Connection connection = WhisperplayControllerAdaptor.getConnection(mWPDevice);
                Log.d(TAG, "callService.run() - connection=" + connection);
                try {
                    SimplePlayer.Iface client = (SimplePlayer.Iface) connection.connect();
                    Log.d(TAG, "callService.run() - client=" + client);
                    result = action.connected(client);
                } catch (SimplePlayerException ex) {
                    Log.e(TAG, "SimplePlayerException: ", ex);
                    // The server error code picks the exception. ILLEGAL_ARGUMENT becomes
                    // IllegalArgumentException, ILLEGAL_STATE becomes IllegalStateException, and
                    // any other code becomes an IOException carrying errMsg and the original as
                    // cause. A caller of get() sees these wrapped in an ExecutionException.
                    if (ex.getError() == SimplePlayerError.ILLEGAL_ARGUMENT) {
                        throw new IllegalArgumentException(ex.getMessage());
                    } else if (ex.getError() == SimplePlayerError.ILLEGAL_STATE) {
                        throw new IllegalStateException(ex.getMessage());
                    } else {
                        IOException ex2 = new IOException(errMsg, ex);
                        throw ex2;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: ", ex);
                    IOException ex2 = new IOException(errMsg, ex);
                    throw ex2;
                } finally {
                    // Runs on success and on every failure path, including after the exception
                    // translation above.
                    connection.close();
                }

                return result;
            }
        });
    }

    /**
     * Easier to convert when passed through an executor.
     */
    private class AsyncFutureTask<T> extends FutureTask<T> implements AsyncFuture<T> {
        /**
         * Holds only one listener. A second getAsync made before completion replaces the first.
         */
        private FutureListener<T> mListener;

        public AsyncFutureTask(Callable<T> c) {
            super(c);
        }

        public AsyncFutureTask(Runnable r, T v) {
            super(r, v);
        }

        /**
         * FutureTask calls this once the task completes, fails or is cancelled. It shares a lock
         * with getAsync, so a listener registered before completion is called here. A listener
         * registered after completion is called by getAsync instead.
         */
        @Override
        protected synchronized void done() {
            if (mListener != null) {
                mListener.futureIsNow(this);
            }
        }

        @Override
        public synchronized void getAsync(FutureListener<T> listener) {
            // If the task is already finished, the listener runs right away on the caller's
            // thread. Otherwise it runs later on the thread that completes the task.
            if (this.isDone()) {
                listener.futureIsNow(this);
            } else {
                mListener = listener;
            }
        }
    }

    /**
     * Executor used to execute each call to the Fling server
     */
    private class PlayerExecutor extends ThreadPoolExecutor {
        public PlayerExecutor() {
            // At most one worker, which exits once the queue is empty, with an unbounded queue, so
            // server calls for this device run one at a time in submission order. A slow call
            // delays every later one.
            super(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        /**
         * Shuts the executor down when it is finalized. Under shutdown, tasks already queued still
         * run but no new ones are accepted.
         */
        @Override
        public void finalize() {
            this.shutdown();
        }

        /**
         * Both overrides wrap every submitted task in an AsyncFutureTask, so futures from this
         * executor support getAsync.
         */
        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> c) {
            return new AsyncFutureTask<T>(c);
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable r, T v) {
            return new AsyncFutureTask<T>(r, v);
        }
    }

    /**
     * PlayerDeviceImpl constructor
     */
    PlayerDeviceImpl(Device dev) {
        this.mWPDevice = dev;
        this.mExecServ = new PlayerExecutor();
    }

    /**
     * Converter from whisplerplay status, to client-friendly status
     */
    private MediaPlayerStatus convertStatus(SimplePlayerStatus status) {
        // Any server state not listed, including null, maps to Error. For example, PLAYING gives
        // Playing and DONE gives Finished.
        MediaState state;
        SimplePlayerState ps = status.getState();
        if (ps == SimplePlayerState.NO_MEDIA) {
            state = MediaState.NoSource;
        } else if (ps == SimplePlayerState.PREPARING_MEDIA) {
            state = MediaState.PreparingMedia;
        } else if (ps == SimplePlayerState.READY_TO_PLAY) {
            state = MediaState.ReadyToPlay;
        } else if (ps == SimplePlayerState.PLAYING) {
            state = MediaState.Playing;
        } else if (ps == SimplePlayerState.PAUSED) {
            state = MediaState.Paused;
        } else if (ps == SimplePlayerState.SEEKING) {
            state = MediaState.Seeking;
        } else if (ps == SimplePlayerState.DONE) {
            state = MediaState.Finished;
        } else {
            state = MediaState.Error;
        }

        // Any condition not listed, including null, maps to Good.
        MediaCondition condition;
        SimplePlayerCondition pc = status.getCondition();
        if (pc == SimplePlayerCondition.ERROR_CHANNEL) {
            condition = MediaCondition.ErrorChannel;
        } else if (pc == SimplePlayerCondition.ERROR_CONTENT) {
            condition = MediaCondition.ErrorContent;
        } else if (pc == SimplePlayerCondition.WARN_CONTENT) {
            condition = MediaCondition.WarningContent;
        } else if (pc == SimplePlayerCondition.WARN_BANDWIDTH) {
            condition = MediaCondition.WarningBandwidth;
        } else if (pc == SimplePlayerCondition.ERROR_UNKNOWN) {
            condition = MediaCondition.ErrorUnknown;
        } else {
            condition = MediaCondition.Good;
        }

        MediaPlayerStatus ret = new MediaPlayerStatus(state, condition);
        // Mute and volume are copied only when the server status has them set. Otherwise the
        // MediaPlayerStatus keeps its own defaults.
        if (status.isSetMute()) {
            ret.setMute(status.isMute());
        }
        if (status.isSetVolume()) {
            ret.setVolume(status.getVolume());
        }
        return ret;
    }

    /**
     * Two device are equal if they have the same UUID
     */
    @Override
    public boolean equals(Object obj) {
        // Accepts any RemoteMediaPlayer implementation and compares only the unique identifiers,
        // which hashCode also uses, keeping the two consistent.
        if (obj instanceof RemoteMediaPlayer) {
            return this.getUniqueIdentifier().equals(((RemoteMediaPlayer) obj).getUniqueIdentifier());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getUniqueIdentifier().hashCode();
    }

    /**
     * Formatted device name
     */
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

    @Override
    public AsyncFuture<Double> getVolume() {
        // Each of the getters and setters that follow is a one-call pass-through. Its string is
        // the message of the IOException raised on failure.
        return callService(new ClientConnected<Double>() {
            @Override
            public Double connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.getVolume();
            }
        }, "Cannot get Volume from media device");
    }

    @Override
    public AsyncFuture<Void> setVolume(final double volume) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.setVolume(volume);
                return null;
            }
        }, "Cannot set Volume on media device");
    }

    @Override
    public AsyncFuture<Boolean> isMute() {
        return callService(new ClientConnected<Boolean>() {
            @Override
            public Boolean connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.isMute();
            }
        }, "Cannot get Mute from media device");
    }

    @Override
    public AsyncFuture<Void> setMute(final boolean mute) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.setMute(mute);
                return null;
            }
        }, "Cannot set Mute on media device");
    }

    @Override
    public AsyncFuture<Long> getPosition() {
        return callService(new ClientConnected<Long>() {
            @Override
            public Long connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.getPosition();
            }
        }, "Cannot get Position from media device");
    }

    @Override
    public AsyncFuture<Long> getDuration() {
        return callService(new ClientConnected<Long>() {
            @Override
            public Long connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.getDuration();
            }
        }, "Cannot get Duration from media device");
    }

    @Override
    public AsyncFuture<MediaPlayerStatus> getStatus() {
        return callService(new ClientConnected<MediaPlayerStatus>() {
            @Override
            public MediaPlayerStatus connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                SimplePlayerStatus status = client.getStatus();
                return convertStatus(status);
            }
        }, "Cannot get Status from media device");
    }

    @Override
    public AsyncFuture<Boolean> isMimeTypeSupported(final String mimeType) {
        // The null check runs on the caller's thread before anything is queued, so the
        // NullPointerException is thrown directly rather than through the future.
        if (mimeType != null) {
            return callService(new ClientConnected<Boolean>() {
                @Override
                public Boolean connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                    return client.isMimeTypeSupported(mimeType);
                }
            }, "Cannot determine if MimeType is supported on media device");
        } else {
            throw new NullPointerException("mimeType is null");
        }
    }

    @Override
    public AsyncFuture<Void> pause() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.pause();
                return null;
            }
        }, "Cannot pause media device");
    }

    @Override
    public AsyncFuture<Void> play() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.play();
                return null;
            }
        }, "Cannot play media device");
    }

    @Override
    public AsyncFuture<Void> stop() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.stop();
                return null;
            }
        }, "Cannot stop media device");
    }

    @Override
    public AsyncFuture<Void> seek(final CustomMediaPlayer.PlayerSeekMode mode, final long positionMilliseconds) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                // Any mode other than Absolute, null included, is sent as RELATIVE.
                SimplePlayerSeekMode playerSeekMode = mode == CustomMediaPlayer.PlayerSeekMode.Absolute ? SimplePlayerSeekMode.ABSOLUTE : SimplePlayerSeekMode.RELATIVE;
                client.seek(playerSeekMode, positionMilliseconds);
                return null;
            }
        }, "Cannot seek on media device");
    }

    @Override
    public AsyncFuture<Void> setMediaSource(final String mediaLoc, final String mediaTitle, final boolean autoPlay, final boolean playInBg) {
        if (mediaLoc != null) {
            return callService(new ClientConnected<Void>() {
                @Override
                public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                    // The client description goes to the server as the last argument of
                    // setMediaSource. If a put fails, the error is logged and the fields added so
                    // far are still sent.
                    JSONObject clientInfoJson = new JSONObject();
                    try {
                        clientInfoJson.put(METRICS_CLIENT_MANUFACTURER_NAME, Build.MANUFACTURER);
                        clientInfoJson.put(METRICS_CLIENT_MODEL_NAME, Build.MODEL);
                        clientInfoJson.put(METRICS_CLIENT_OPERATION_SYSTEM_VERSION, "Android-" + Build.VERSION.RELEASE);
                        clientInfoJson.put(METRICS_CLIENT_PACKAGE_NAME, "Android-"+ WhisperplayControllerAdaptor.getClientPackageName());
                        // Fixed SDK label string, sent as is with each media source.
                        clientInfoJson.put("FlingSDKVersion", "Android-1.6.3");
                        // Identifies the local device rather than the remote player.
                        clientInfoJson.put(METRICS_CLIENT_USER_ID, WhisperLinkUtil.getLocalDeviceUUID());
                    } catch (JSONException e) {
                        Log.e(TAG, "setMediaSource info error");
                    }

                    client.setMediaSource(mediaLoc, mediaTitle, autoPlay, playInBg, clientInfoJson.toString());
                    return null;
                }
            }, "Cannot set Url on media device");
        } else {
            throw new NullPointerException("mediaLoc is null");
        }
    }

    @Override
    public AsyncFuture<Void> setPlayerStyle(final String styleJson) {
        if (styleJson != null) {
            return callService(new ClientConnected<Void>() {
                @Override
                public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                    client.setPlayerStyle(styleJson);
                    return null;
                }
            }, "Cannot set style data on media device");
        } else {
            throw new NullPointerException("styleJson is null");
        }
    }

    @Override
    public AsyncFuture<Void> addStatusListener(final CustomMediaPlayer.StatusListener statusListener) {
        // Registration with the adaptor happens on the caller's thread, before the remote call is
        // queued. If it yields no callback, no remote call is made and the listener is not added.
        final DeviceCallback cb = WhisperplayControllerAdaptor.registerHandlerForDevice(mWPDevice);
        Log.d(TAG, "addStatusListener - cb:" + cb);
        if (cb != null) {
            return callService(new ClientConnected<Void>() {
                @Override
                public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                    Log.d(TAG, "addStatusListener - connected, calling client" + client);
                    client.addStatusCallback(cb);
                    // These two steps run only after addStatusCallback returns. If the server call
                    // throws, the listener is not added and the map is not updated.
                    WhisperplayControllerAdaptor.getListenerMap().put(mWPDevice.getUuid(), PlayerDeviceImpl.this);
                    mListeners.add(statusListener);
                    Log.d(TAG, "addStatusListener - returning");
                    return null;
                }
            }, "Cannot add StatusListener");
        } else {
            Log.d(TAG, "addStatusListener - skipping call");
            // Builds a future that is already complete. Running the empty Runnable on the caller's
            // thread completes it with a null result, so get() returns at once and getAsync calls
            // back immediately.
            AsyncFutureTask<Void> ret = new AsyncFutureTask<Void>(new Runnable() {
                public void run() {
                }
            }, null);
            ret.run();
            return ret;
        }
    }

    @Override
    public AsyncFuture<Void> removeStatusListener(final CustomMediaPlayer.StatusListener statusListener) {
        // The listener is removed at once on the caller's thread, before any remote work, so
        // statusChange stops calling it right away.
        mListeners.remove(statusListener);
        final DeviceCallback cb = WhisperplayControllerAdaptor.getHandler();

        // Only the last listener's removal tears down the server-side callback. While other
        // listeners remain, an already completed future is returned and nothing is sent.
        if (mListeners.isEmpty()) {
            if (cb != null) {
                // The device is unregistered in the adaptor synchronously. The remote
                // removeStatusCallback runs later on the executor with the callback captured
                // above.
                WhisperplayControllerAdaptor.unregisterHandlerForDevice(mWPDevice);
                return callService(new ClientConnected<Void>() {
                    @Override
                    public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                        Log.d(TAG, "removeStatusListener - connected, calling client" + client);
                        client.removeStatusCallback(cb);
                        Log.d(TAG, "removeStatusListener - returning");
                        return null;
                    }
                }, "Cannot remove StatusListener");
            } else {
                Log.d(TAG, "removeStatusListener - skipping call");
                // No callback exists, so there is nothing to remove remotely. An already completed
                // future keeps the return type the same.
                AsyncFutureTask<Void> ret = new AsyncFutureTask<Void>(new Runnable() {
                    public void run() {
                    }
                }, null);
                ret.run();
                return ret;
            }
        } else {
            // Other listeners are still registered, so the server callback stays in place.
            AsyncFutureTask<Void> ret = new AsyncFutureTask<Void>(new Runnable() {
                public void run() {
                }
            }, null);
            ret.run();
            return ret;
        }
    }

    @Override
    public AsyncFuture<Void> setPositionUpdateInterval(final long freqMs) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                // Values below the floor are raised to it. For example, 0 or a negative value is
                // sent as 1000.
                if (freqMs < sDefaultUpdateInterval) {
                    client.setPositionUpdateInterval(sDefaultUpdateInterval);
                } else {
                    client.setPositionUpdateInterval(freqMs);
                }
                return null;
            }
        }, "Error setting update interval");
    }

    @Override
    public AsyncFuture<Void> sendCommand(final String command) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.sendCommand(command);
                return null;
            }
        }, "Error sending command");
    }

    @Override
    public AsyncFuture<MediaPlayerInfo> getMediaInfo() {
        return callService(new ClientConnected<MediaPlayerInfo>() {
            @Override
            public MediaPlayerInfo connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                SimplePlayerMediaInfo playerMediaInfo = client.getMediaInfo();
                // Copies only the source, metadata and extra fields of the server's media info
                // into the client type.
                MediaPlayerInfo mediaPlayerInfo = new MediaPlayerInfo(playerMediaInfo.getSource(),
                                                                      playerMediaInfo.getMetadata(),
                                                                      playerMediaInfo.getExtra());
                return mediaPlayerInfo;
            }
        }, "Cannot get Media info from media device");
    }

    /**
     * Converts the server status again for each listener. An exception from one listener is logged
     * and the remaining listeners are still notified.
     */
    final void statusChange(SimplePlayerStatus playerStatus, long posMs) {
        for (final CustomMediaPlayer.StatusListener listener : mListeners) {
            try {
                listener.onStatusChange(convertStatus(playerStatus), posMs);
            } catch (Exception e) {
                Log.e(TAG, "Error calling status listener", e);
            }
        }
    }
}

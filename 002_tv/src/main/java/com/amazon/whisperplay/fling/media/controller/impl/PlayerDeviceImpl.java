/*
 * Controller-side proxy for one remote media player device. Each control call is wrapped as a
 * ClientConnected action and passed to callService. callService queues it on a private
 * single-worker executor, opens a fresh connection to the device, runs the action against the
 * SimplePlayer client, then closes the connection. Every call returns an AsyncFuture at once; the
 * result or a mapped exception arrives through get or through a listener given to getAsync. Adding
 * a status listener registers this object with WhisperplayControllerAdaptor under the device uuid,
 * so incoming status events reach statusChange, which converts them and passes them to each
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

import java.io.IOException;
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
 * The implementation of the shared media player on the controller side. Control calls are
 * forwarded to the service, and return values returned either synchronous or a callback is
 * invoked to return the response.
 */
class PlayerDeviceImpl implements RemoteMediaPlayer {

    private static final String TAG = "PlayerDeviceImpl";
    /**
     * Keys of the client-description JSON that setMediaSource sends to the device along with each
     * media source.
     */
    private static final String METRICS_CLIENT_MANUFACTURER_NAME = "Manufacturer";
    private static final String METRICS_CLIENT_MODEL_NAME = "DeviceModel";
    private static final String METRICS_CLIENT_PACKAGE_NAME = "PackageName";
    private static final String METRICS_CLIENT_OPERATION_SYSTEM_VERSION = "OSVersion";
    private static final String METRICS_CLIENT_USER_ID = "Uuid";


    /**
     * Status listeners of this player. The list is copy-on-write so statusChange can iterate while
     * listeners are added from the executor thread or removed from callers' threads.
     */
    private List<CustomMediaPlayer.StatusListener> mListeners = new CopyOnWriteArrayList<CustomMediaPlayer.StatusListener>();
    /**
     * Remote device this proxy stands for; its uuid is the identity used by equals, hashCode and
     * the adaptor's listener map.
     */
    private Device mWPDevice;
    // single-threaded executor, so requests to the device run one at a time in order
    private ExecutorService mExecServ;
    /**
     * Lowest position update interval, in milliseconds, that setPositionUpdateInterval will pass
     * to the device.
     */
    private static final long sDefaultUpdateInterval = 1000;

    PlayerDeviceImpl(Device dev) {
        mWPDevice = dev;
        // Each player gets its own executor, so calls to different devices don't wait on each
        // other, while calls to this one stay in order.
        mExecServ = new PlayerExecutor();
    }

    /*
     * core object calls
     */

    @Override
    public boolean equals(Object obj) {
        // Identity is the device uuid alone, so two proxies created separately for the same device
        // compare equal; hashCode hashes the same uuid, which keeps the two consistent.
        if (obj instanceof RemoteMediaPlayer) {
            return getUniqueIdentifier().equals(((RemoteMediaPlayer) obj).getUniqueIdentifier());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getUniqueIdentifier().hashCode();
    }

    @Override
    public String toString() {
        return mWPDevice.getFriendlyName() + " (" + mWPDevice.getUuid() + ")";
    }

    /*
     * core calls
     */

    public String getName() {
        return mWPDevice.getFriendlyName();
    }

    public String getUniqueIdentifier() {
        return mWPDevice.getUuid();
    }

    /**
     * Like every remote call below, this returns at once; the value lands in the future once the
     * executor has run the request.
     */
    public AsyncFuture<Double> getVolume() {
        return callService(new ClientConnected<Double>() {
            @Override
            public Double connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.getVolume();
            }
        }, "Cannot get Volume from media device");
    }

    public AsyncFuture<Void> setVolume(final double volume) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.setVolume(volume);
                return null;
            }
        }, "Cannot set Volume on media device");
    }

    public AsyncFuture<Boolean> isMute() {
        return callService(new ClientConnected<Boolean>() {
            @Override
            public Boolean connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.isMute();
            }
        }, "Cannot get Mute from media device");
    }

    public AsyncFuture<Void> setMute(final boolean mute) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.setMute(mute);
                return null;
            }
        }, "Cannot set Mute on media device");
    }

    public AsyncFuture<Long> getPosition() {
        return callService(new ClientConnected<Long>() {
            @Override
            public Long connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.getPosition();
            }
        }, "Cannot get Position from media device");
    }

    public AsyncFuture<Long> getDuration() {
        return callService(new ClientConnected<Long>() {
            @Override
            public Long connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.getDuration();
            }
        }, "Cannot get Duration from media device");
    }

    public AsyncFuture<MediaPlayerStatus> getStatus() {
        return callService(new ClientConnected<MediaPlayerStatus>() {
            @Override
            public MediaPlayerStatus connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                SimplePlayerStatus status = client.getStatus();
                return convertStatus(status);
            }
        }, "Cannot get Status from media device");
    }

    public AsyncFuture<Boolean> isMimeTypeSupported(final String mimeType) {
        // Checked on the caller's thread, so a null fails immediately instead of surfacing later
        // inside the future.
        if (mimeType == null) {
          throw new NullPointerException("mimeType is null");
        }
        return callService(new ClientConnected<Boolean>() {
            @Override
            public Boolean connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                return client.isMimeTypeSupported(mimeType);
            }
        }, "Cannot determine if MimeType is supported on media device");
    }

    public AsyncFuture<Void> pause() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.pause();
                return null;
            }
        }, "Cannot pause media device");
    }

    public AsyncFuture<Void> play() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.play();
                return null;
            }
        }, "Cannot play media device");
    }

    public AsyncFuture<Void> stop() {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.stop();
                return null;
            }
        }, "Cannot stop media device");
    }

    public AsyncFuture<Void> seek(final CustomMediaPlayer.PlayerSeekMode mode,
                                final long positionMilliseconds) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException,
                    TException {
                // Only Absolute maps to ABSOLUTE; any other mode, null included, seeks relative to
                // the current position.
                client.seek(mode == CustomMediaPlayer.PlayerSeekMode.Absolute ? SimplePlayerSeekMode.ABSOLUTE
                        : SimplePlayerSeekMode.RELATIVE, positionMilliseconds);
                return null;
            }
        }, "Cannot seek on media device");
    }

    public AsyncFuture<Void> setMediaSource(final String mediaLoc,
                                             final String mediaTitle,
                                             final boolean autoPlay,
                                             final boolean playInBg) {
        // As with the other null checks, this throws on the caller's thread; mediaTitle is not
        // checked and is passed through as given.
        if (mediaLoc == null) {
            throw new NullPointerException("mediaLoc is null");
        }
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                // Describes the calling client to the device (manufacturer, model, OS release,
                // package name, SDK version and local device uuid) and sends it as a JSON string
                // with the source.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(METRICS_CLIENT_MANUFACTURER_NAME, Build.MANUFACTURER);
                    jsonObject.put(METRICS_CLIENT_MODEL_NAME, Build.MODEL);
                    jsonObject.put(METRICS_CLIENT_OPERATION_SYSTEM_VERSION, "Android-" + Build.VERSION.RELEASE);
                    jsonObject.put(METRICS_CLIENT_PACKAGE_NAME, "Android-" + WhisperplayControllerAdaptor.getClientPackageName());
                    jsonObject.put("FlingSDKVersion", "Android-1.6.3");
                    jsonObject.put(METRICS_CLIENT_USER_ID, WhisperLinkUtil.getLocalDeviceUUID());
                } catch (JSONException e) {
                    Log.e(TAG, "setMediaSource info error");
                }

                client.setMediaSource(mediaLoc, mediaTitle, autoPlay, playInBg, jsonObject.toString());
                return null;
            }
        }, "Cannot set Url on media device");
    }

    public AsyncFuture<Void> setPlayerStyle(final String styleJson) {
        if (styleJson == null) {
          throw new NullPointerException("styleJson is null");
        }
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.setPlayerStyle(styleJson);
                return null;
            }
        }, "Cannot set style data on media device");
    }

    public AsyncFuture<Void> addStatusListener(final CustomMediaPlayer.StatusListener statusListener) {
        // The handler is registered on the caller's thread before any remote call. A null callback
        // means no handler is available, and the listener is then not recorded at all.
        final DeviceCallback devCallback = WhisperplayControllerAdaptor.registerHandlerForDevice(mWPDevice);
        Log.d(TAG, "addStatusListener - cb:" + devCallback);

        if (devCallback != null) {
            return callService(new ClientConnected<Void>() {
                @Override
                public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                    Log.d(TAG, "addStatusListener - connected, calling client" + client);
                    // The remote callback is registered first. This player enters the adaptor's
                    // map and the listener joins mListeners only if that call returns, so a failed
                    // call leaves both unchanged.
                    client.addStatusCallback(devCallback);
                    WhisperplayControllerAdaptor.getListenerMap().put(mWPDevice.getUuid(), PlayerDeviceImpl.this);
                    mListeners.add(statusListener);
                    Log.d(TAG, "addStatusListener - returning");
                    return null;
                }
            }, "Cannot add StatusListener");
        } else {
            Log.d(TAG, "addStatusListener - skipping call");
            // Returns a future already completed with null. Running the empty task marks it done,
            // so get returns at once and getAsync calls its listener immediately.
            AsyncFutureTask<Void> fut = new AsyncFutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
            fut.run();
            return fut;
        }
    }

    public AsyncFuture<Void> removeStatusListener(final CustomMediaPlayer.StatusListener listener) {
        // The removal happens on the caller's thread, while addStatusListener adds on the executor
        // thread, so a listener whose add is still queued is not found here.
        mListeners.remove(listener);
        // Uses the adaptor's current handler rather than a per-device one; a null handler means
        // there is nothing to remove on the device side.
        final DeviceCallback deviceCallback = WhisperplayControllerAdaptor.getHandler();
        // The device-side callback is torn down only when the last listener is gone; while others
        // remain, this returns an already-completed future.
        if (mListeners.isEmpty()) {
            if (deviceCallback != null) {
                WhisperplayControllerAdaptor.unregisterHandlerForDevice(mWPDevice);
                return callService(new ClientConnected<Void>() {
                    @Override
                    public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                        Log.d(TAG, "removeStatusListener - connected, calling client" + client);
                        client.removeStatusCallback(deviceCallback);
                        Log.d(TAG, "removeStatusListener - returning");
                        return null;
                    }
                }, "Cannot remove StatusListener");
            } else {
                Log.d(TAG, "removeStatusListener - skipping call");
                AsyncFutureTask<Void> fut = new AsyncFutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null);
                fut.run();
                return fut;
            }
        } else {
            AsyncFutureTask<Void> fut = new AsyncFutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
            fut.run();
            return fut;
        }
    }

    public AsyncFuture<Void> setPositionUpdateInterval(final long freqMs) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                // Clamps to the minimum: a request of 250 ms sends 1000, while 5000 is sent
                // unchanged.
                if (freqMs < sDefaultUpdateInterval) {
                    client.setPositionUpdateInterval(sDefaultUpdateInterval);
                } else {
                    client.setPositionUpdateInterval(freqMs);
                }
                return null;
            }
        }, "Error setting update interval");
    }

    public AsyncFuture<Void> sendCommand(final String cmd) {
        return callService(new ClientConnected<Void>() {
            @Override
            public Void connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                client.sendCommand(cmd);
                return null;
            }
        }, "Error sending command");
    }

    public AsyncFuture<MediaPlayerInfo> getMediaInfo() {
        return callService(new ClientConnected<MediaPlayerInfo>() {
            @Override
            public MediaPlayerInfo connected(SimplePlayer.Iface client) throws SimplePlayerException, TException {
                SimplePlayerMediaInfo mediaInfo = client.getMediaInfo();
                // Copies source, metadata and extra out of the service structure into the public
                // MediaPlayerInfo.
                return new MediaPlayerInfo(mediaInfo.getSource(), mediaInfo.getMetadata(), mediaInfo.getExtra());
            }
        }, "Cannot get Media info from media device");
    }
    /**
     * One remote operation, run on the executor thread against a client that callService has just
     * connected; its return value becomes the future's value.
     */
    private interface ClientConnected<T> {
        T connected(SimplePlayer.Iface client) throws SimplePlayerException, Exception;
    }

    /*
     * runs the callback on the executor with a connected client and maps service errors
     * to exceptions
     */
    private <T> AsyncFuture<T> callService(final ClientConnected<T> callback, final String errMsg) {
        // The cast holds because PlayerExecutor.newTaskFor wraps every submitted task in an
        // AsyncFutureTask.
        return (AsyncFuture<T>)mExecServ.submit(new Callable<T>() {
            public T call() throws IOException, IllegalArgumentException, IllegalStateException {
                // A connection is fetched and opened per request and closed in finally, so no
                // client outlives a single call.
                Connection connection = WhisperplayControllerAdaptor.getConnection(mWPDevice);
                Log.d(TAG, "callService.run() - connection=" + connection);
                try {
                    // Connecting inside the try means connect failures also come out as an
                    // IOException carrying errMsg.
                    SimplePlayer.Iface client = (SimplePlayer.Iface) connection.connect();
                    Log.d(TAG, "callService.run() - client=" + client);
                    return callback.connected(client);
                } catch (SimplePlayerException spe) {
                    Log.e(TAG, "SimplePlayerException: ", spe);
                    // Maps service errors to Java exceptions: ILLEGAL_ARGUMENT becomes
                    // IllegalArgumentException, ILLEGAL_STATE becomes IllegalStateException, and
                    // anything else becomes IOException with errMsg. Exceptions thrown here skip
                    // the next catch, so the mapping survives, and get reports them wrapped in an
                    // ExecutionException.
                    if (spe.getError() == SimplePlayerError.ILLEGAL_ARGUMENT) {
                        throw new IllegalArgumentException(spe.getMessage());
                    } else if (spe.getError() == SimplePlayerError.ILLEGAL_STATE) {
                        throw new IllegalStateException(spe.getMessage());
                    } else {
                        throw new IOException(errMsg, spe);
                    }
                } catch (Exception exc) {
                    Log.e(TAG, "Exception: ", exc);
                    throw new IOException(errMsg, exc);
                } finally {
                    connection.close();
                }
            }
        });
    }

    /**
     * Entry point for this device's status events. Each listener gets its own converted status,
     * and a listener that throws is only logged so the rest are still notified.
     */
    final void statusChange(SimplePlayerStatus status, long position) {
        for (CustomMediaPlayer.StatusListener l: mListeners) {
            try {
                l.onStatusChange(convertStatus(status), position);
            } catch (Exception exc) {
                Log.e(TAG, "Error calling status listener", exc);
            }
        }
    }

    /**
     * Maps service state and condition to the public enums. A state not listed becomes Error,
     * while a condition not listed, null included, becomes Good.
     */
    private MediaPlayerStatus convertStatus(SimplePlayerStatus status) {
        // translate the state
        MediaPlayerStatus.MediaState mediaState;
        SimplePlayerState state = status.getState();
        if (state == SimplePlayerState.NO_MEDIA) {
            mediaState = MediaPlayerStatus.MediaState.NoSource;
        } else if (state == SimplePlayerState.PREPARING_MEDIA) {
            mediaState = MediaPlayerStatus.MediaState.PreparingMedia;
        } else if (state == SimplePlayerState.READY_TO_PLAY) {
            mediaState = MediaPlayerStatus.MediaState.ReadyToPlay;
        } else if (state == SimplePlayerState.PLAYING) {
            mediaState = MediaPlayerStatus.MediaState.Playing;
        } else if (state == SimplePlayerState.PAUSED) {
            mediaState = MediaPlayerStatus.MediaState.Paused;
        } else if (state == SimplePlayerState.SEEKING) {
            mediaState = MediaPlayerStatus.MediaState.Seeking;
        } else if (state == SimplePlayerState.DONE) {
            mediaState = MediaPlayerStatus.MediaState.Finished;
        } else {
            mediaState = MediaPlayerStatus.MediaState.Error;
        }

        // translate the condition
        MediaPlayerStatus.MediaCondition mediaCondition;
        SimplePlayerCondition cond = status.getCondition();
        if (cond == SimplePlayerCondition.ERROR_CHANNEL) {
            mediaCondition = MediaPlayerStatus.MediaCondition.ErrorChannel;
        } else if (cond == SimplePlayerCondition.ERROR_CONTENT) {
            mediaCondition = MediaPlayerStatus.MediaCondition.ErrorContent;
        } else if (cond == SimplePlayerCondition.WARN_CONTENT) {
            mediaCondition = MediaPlayerStatus.MediaCondition.WarningContent;
        } else if (cond == SimplePlayerCondition.WARN_BANDWIDTH) {
            mediaCondition = MediaPlayerStatus.MediaCondition.WarningBandwidth;
        } else if (cond == SimplePlayerCondition.ERROR_UNKNOWN) {
            mediaCondition = MediaPlayerStatus.MediaCondition.ErrorUnknown;
        } else {
            mediaCondition = MediaPlayerStatus.MediaCondition.Good;
        }

        MediaPlayerStatus mstatus = new MediaPlayerStatus(mediaState, mediaCondition);
        // Mute and volume are copied only when the service set them; otherwise MediaPlayerStatus
        // keeps its own defaults.
        if (status.isSetMute()) {
            mstatus.setMute(status.isMute());
        }
        if (status.isSetVolume()) {
            mstatus.setVolume(status.getVolume());
        }
        return mstatus;
    }

    /**
     * Future handed to callers: a FutureTask that can also notify one FutureListener when it
     * completes.
     */
    private class AsyncFutureTask<T> extends FutureTask<T> implements AsyncFuture<T> {
        private FutureListener<T> mListener;
        public AsyncFutureTask(Runnable runnable, T result) {
            super(runnable, result);
        }
        public AsyncFutureTask(Callable<T> callable) {
            super(callable);
        }

        /**
         * FutureTask calls this once the task finishes, fails or is cancelled. Locking on the task
         * pairs this with getAsync, so a listener given once is called once, either here or there.
         */
        @Override
        synchronized protected void done() {
            if (mListener != null) {
                mListener.futureIsNow(this);
            }
        }

        /**
         * If the task has finished, the listener runs at once on the calling thread. Otherwise it
         * is stored and run later by done on the completing thread; storing replaces any listener
         * stored before.
         */
        public synchronized void getAsync(FutureListener<T> listener) {
            if (this.isDone()) {
               listener.futureIsNow(this);
            } else {
                mListener = listener;
            }
        }

    }

    /**
     * Executor that hands out AsyncFutureTask objects, so the futures returned by submit support
     * getAsync.
     */
    private class PlayerExecutor extends ThreadPoolExecutor {
        public PlayerExecutor() {
            // At most one worker thread, which exits once the queue is empty, and an unbounded
            // queue: requests to the device run one at a time in submission order and never get
            // rejected for capacity.
            super(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        @Override
        public void finalize() {
            shutdown();
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            AsyncFutureTask<T> retval = new AsyncFutureTask<T>(callable);
            return retval;
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T t) {
            AsyncFutureTask<T> retval = new AsyncFutureTask<T>(runnable, t);
            return retval;
        }

    }

}

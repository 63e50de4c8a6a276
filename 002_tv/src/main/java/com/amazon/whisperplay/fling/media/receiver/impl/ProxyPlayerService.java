/*
 * Exposes a CustomMediaPlayer as a remotely callable SimplePlayer Thrift service. Each player call
 * is forwarded to the wrapped player, and any exception is rethrown as a SimplePlayerException
 * with error code ILLEGAL_ARGUMENT, ILLEGAL_STATE or UNKNOWN, chosen by the exception type. Remote
 * status callbacks arrive through addStatusCallback, which lazily installs one StatusListener on
 * the player. On each status change the listener converts the status to SimplePlayerStatus and
 * pushes it to every registered DeviceCallback as an executor task. A failure-count map guarded by
 * mCallbackCountUpdateLock drops callbacks that stay unreachable; setMediaSource and
 * addStatusCallback also record sender metrics through the inner MetricsClient.
 */
package com.amazon.whisperplay.fling.media.receiver.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerCondition;
import com.amazon.whisperlink.service.fling.media.SimplePlayerError;
import com.amazon.whisperlink.service.fling.media.SimplePlayerException;
import com.amazon.whisperlink.service.fling.media.SimplePlayerMediaInfo;
import com.amazon.whisperlink.service.fling.media.SimplePlayerSeekMode;
import com.amazon.whisperlink.service.fling.media.SimplePlayerState;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCb;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerInfo;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;
import com.amazon.whisperplay.fling.media.utils.FlingProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing the implementation of the SimplePlayer interface that will be exposed via thrift and mainly
 * handles remoting concerns. This relies on a {@link CustomMediaPlayer} proxy to do the actual hard work.  The implementation
 * will notify the framework of any state change by invoking the {@link SimplePlayerStatusCb} callbacks.
 */
class ProxyPlayerService
        extends DefaultService
        implements SimplePlayer.Iface {

    /**
     * Tag for every Log call in this class, including those made from the anonymous listener and
     * from executor tasks.
     */
    private static final String LOG_TAG = "ProxyPlayerService";

    /**
     * Key shared by two lookups: the capability entry checked in addStatusCallback, and the JSON
     * field, counter prefix and FlingProperty key used in MetricsClient.collectFlingMetrics.
     */
    private static final String FLING_SDK_VERSION = "FlingSDKVersion";

    // this is the default whisperlink client factory that creates new clients.
    private final SimplePlayerStatusCb.Client.Factory mFactory = new SimplePlayerStatusCb.Client.Factory();

    /**
     * The wrapped player that does the playback work; the Iface methods only delegate to it and
     * translate its exceptions into Thrift errors.
     */
    private final CustomMediaPlayer mProxy;

    // the player proxy listener
    private CustomMediaPlayer.StatusListener mListener;

    //The lock to protect mCallbackCountMap
    private Object mCallbackCountUpdateLock = new Object();

    // a map between the remote listener and the number of unsuccessful attempts to reach such listener -
    // The current number of failures.
    private Map<DeviceCallback, Integer> mCallbackCountMap = new HashMap<>();

    // if the callback fails to handle this number of times, the callback will be removed
    // from the registry.
    private static final int MAX_CALLBACK_FAILURE_COUNT = 10;

    // a context field needed for interacting with OTP-related capabilities if supported by the platform.
    private Context mContext;

    /**
     * n is handed unchanged to DefaultService. The context is kept for the HDMI system service
     * lookup and for building a new MetricsClient on each metrics-collecting call.
     */
    ProxyPlayerService(Context context, String n, CustomMediaPlayer proxy) {
        super(n);
        mContext = context;
        mProxy = proxy;
    }

    /**
     * Returns this instance itself, because this class implements SimplePlayer.Iface directly.
     */
    @Override
    public Object getProcessorImpl() {
        return this;
    }

    /**
     * Wraps this object in the generated SimplePlayer Thrift processor, so incoming remote calls
     * are dispatched to the Iface methods below.
     */
    @Override
    public TProcessor createProcessor() {
        return new SimplePlayer.Processor<SimplePlayer.Iface>(this);
    }

    /**
     * Declares StatusListener as the only callback interface. The same class object is the key
     * used with addListener, removeListener and deviceCallbackRegistry throughout this class.
     */
    @Override
    protected Class<?>[] getCallbackInterfaces() {
        return new Class<?>[]{CustomMediaPlayer.StatusListener.class};
    }


    // SimplePlayer.Iface implementation

    @Override
    public double getVolume()
            throws SimplePlayerException, TException {
        // Any failure from the player, checked or unchecked, becomes a SimplePlayerException with
        // UNKNOWN and the original message; that message is null when the cause carried none.
        try {
            return mProxy.getVolume();
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void setVolume(double volume)
            throws SimplePlayerException, TException {
        // IllegalArgumentException must be caught before the general Exception clause, so that a
        // volume the player rejects reaches the remote caller as ILLEGAL_ARGUMENT instead of
        // UNKNOWN.
        try {
            mProxy.setVolume(volume);
        } catch (IllegalArgumentException e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_ARGUMENT);
            ex.setMessage(e.getMessage());
            throw ex;
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public boolean isMute()
            throws SimplePlayerException, TException {
        // The mute flag comes straight from the player; no caching happens at this layer.
        try {
            return mProxy.isMute();
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void setMute(boolean mute)
            throws SimplePlayerException, TException {
        // Unlike setVolume, no exception here is mapped to ILLEGAL_ARGUMENT; every failure is
        // reported as UNKNOWN.
        try {
            mProxy.setMute(mute);
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public long getPosition()
            throws SimplePlayerException, TException {
        // An IllegalStateException from the player maps to ILLEGAL_STATE, so callers can tell a
        // state problem apart from other failures, which map to UNKNOWN.
        try {
            return mProxy.getPosition();
        } catch (IllegalStateException e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public long getDuration()
            throws SimplePlayerException, TException {
        // Same two-level mapping as getPosition: ILLEGAL_STATE for IllegalStateException, UNKNOWN
        // for anything else.
        try {
            return mProxy.getDuration();
        } catch (IllegalStateException e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public SimplePlayerStatus getStatus()
            throws SimplePlayerException, TException {
        // State and condition are always converted. Mute and volume are copied only when the
        // player status marks them as set, so an unset value stays unset in the Thrift struct
        // instead of being sent as false or 0.0.
        try {
            MediaPlayerStatus status = mProxy.getStatus();
            // A null status from the player throws NullPointerException here, which the catch
            // below reports as UNKNOWN.
            SimplePlayerStatus simpleStatus = new SimplePlayerStatus(convertMediaState(status.getState()), convertMediaCond(status.getCondition()));
            if(status.isMuteSet())
                simpleStatus.setMute(status.isMute());

            if(status.isVolumeSet())
                simpleStatus.setVolume(status.getVolume());

            return simpleStatus;
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    /**
     * converts media conditions from the defined in {@link CustomMediaPlayer}
     * class to the simplified one that are supposed to bu used in thrift.
     *
     * @param cond
     * @return
     */
    private SimplePlayerCondition convertMediaCond(MediaPlayerStatus.MediaCondition cond) {
        // Five non-good conditions map one to one; any other value, including the player's normal
        // condition, falls through to GOOD. A null cond throws NullPointerException from the enum
        // switch.
        switch (cond) {
            case ErrorContent:
                return SimplePlayerCondition.ERROR_CONTENT;
            case WarningContent:
                return SimplePlayerCondition.WARN_CONTENT;
            case WarningBandwidth:
                return SimplePlayerCondition.WARN_BANDWIDTH;
            case ErrorChannel:
                return SimplePlayerCondition.ERROR_CHANNEL;
            case ErrorUnknown:
                return SimplePlayerCondition.ERROR_UNKNOWN;
        }

        return SimplePlayerCondition.GOOD;
    }

    /**
     * converts media states from the defined in {@link CustomMediaPlayer}
     * class to the simplified one that are supposed to bu used in thrift.
     *
     * @param state
     * @return
     */
    private SimplePlayerState convertMediaState(MediaPlayerStatus.MediaState state) {
        // Each of the eight listed states maps to its Thrift counterpart, for example Finished
        // becomes DONE. Any value not listed also yields ERROR.
        switch (state) {
            case NoSource:
                return SimplePlayerState.NO_MEDIA;
            case PreparingMedia:
                return SimplePlayerState.PREPARING_MEDIA;
            case ReadyToPlay:
                return SimplePlayerState.READY_TO_PLAY;
            case Playing:
                return SimplePlayerState.PLAYING;
            case Paused:
                return SimplePlayerState.PAUSED;
            case Seeking:
                return SimplePlayerState.SEEKING;
            case Finished:
                return SimplePlayerState.DONE;
            case Error:
                return SimplePlayerState.ERROR;
        }

        return SimplePlayerState.ERROR;
    }

    @Override
    public boolean isMimeTypeSupported(String mimeType)
            throws SimplePlayerException, TException {
        try {
            // The answer comes entirely from the player; this layer adds no MIME filtering of its
            // own.
            return mProxy.isMimeTypeSupported(mimeType);
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void pause()
            throws SimplePlayerException, TException {
        try {
            // pause only forwards; it neither changes the TV power state nor touches registered
            // callbacks.
            mProxy.pause();
        } catch(IllegalStateException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void play()
            throws SimplePlayerException, TException {
        try {
            // The TV is asked to turn on only after play returns normally; if play throws,
            // turnOnTVIfSupported is skipped. An exception from turnOnTVIfSupported itself is
            // reported as UNKNOWN even though the player call already succeeded.
            mProxy.play();
            // turn on tv if play is requested
            turnOnTVIfSupported();
        } catch(IllegalStateException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void stop()
            throws SimplePlayerException, TException {
        try {
            // stop forwards only: it does not turn the TV off or clear callbacks, and it maps
            // exceptions like pause does.
            mProxy.stop();
        } catch(IllegalStateException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds)
            throws SimplePlayerException, TException {
        try {
            // Only ABSOLUTE maps to Absolute; any other seek mode, including null, is treated as
            // Relative. The position is passed through unchanged in milliseconds.
            mProxy.seek(seekMode == SimplePlayerSeekMode.ABSOLUTE ? CustomMediaPlayer.PlayerSeekMode.Absolute : CustomMediaPlayer.PlayerSeekMode.Relative, positionMilliseconds);
        }catch(IllegalArgumentException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_ARGUMENT);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch(IllegalStateException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info)
            throws SimplePlayerException, TException {
        // Metrics are collected before the player sees the source, so they are recorded even when
        // setMediaSource then throws. An exception from metrics collection would abort the call
        // before the source is set and surface as UNKNOWN.
        try {
            // collect metrics
            MetricsClient metricsClient = new MetricsClient(mContext);
            metricsClient.collectFlingMetrics(info);

            // info is consumed only by the metrics step above and is not forwarded to the player;
            // the TV wake-up follows only if this call returns normally.
            mProxy.setMediaSource(source, metadataJson, autoPlay, playInBg);
            // turn on tv if this is being played
            turnOnTVIfSupported();
        }catch(IllegalArgumentException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_ARGUMENT);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch(IllegalStateException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void setPlayerStyle(String styleJson)
            throws SimplePlayerException, TException {
        try {
            // The style JSON is opaque here and passed through; the player decides which argument
            // and state errors to raise.
            mProxy.setPlayerStyle(styleJson);
        }catch(IllegalArgumentException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_ARGUMENT);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch(IllegalStateException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void addStatusCallback(final DeviceCallback callback) {
        // A duplicate registration returns early, so an existing callback's failure count is not
        // reset and the metrics and listener steps below run once per callback. Duplicates are
        // detected through the DeviceCallback equals and hashCode used by the HashMap.
        synchronized (mCallbackCountUpdateLock) {
            //check if the callback is already included in the array
            if (mCallbackCountMap.containsKey(callback)) {
                Log.d(LOG_TAG, "addStatusCallback - already included. cb=" + callback.toString());
                return;
            }

            // add callback to the callback count map
            Log.d(LOG_TAG, "addStatusCallback - mCallbackCountMap added. cb=" + callback.toString());
            // The count starts at zero. invokeCallbackForFlingDevice skips any callback without a
            // map entry, so this put is required for the callback to receive any updates.
            mCallbackCountMap.put(callback, 0);
        }

        // collect metrics for senders without capabilities or without a Fling SDK version entry
        if (callback.device.getExInfo() != null) {
            MetricsClient metricsClient = new MetricsClient(mContext);
            if (callback.device.getExInfo().getCapabilities() == null) {
                // The counter name joins the prefix, this service's sid, the manufacturer and the
                // model with colons; increaseEventCounterAndRecord then turns whitespace and
                // commas into underscores.
                metricsClient.increaseEventCounterAndRecord("DeviceType" + ":" + description.getSid() + ":" + callback.device.getExInfo().getManufacturer() + ":" + callback.device.getExInfo().model);
            } else if (callback.device.getExInfo().getCapabilities().getEntries().get(FLING_SDK_VERSION) == null) {
                // Same counter as above, for senders whose capabilities exist but lack the
                // FlingSDKVersion entry; senders that report that entry record nothing here.
                metricsClient.increaseEventCounterAndRecord("DeviceType" + ":" + description.getSid() + ":" + callback.device.getExInfo().getManufacturer() + ":" + callback.device.getExInfo().model);
            }
        }

        // check if the listener was created and if not - create it now.  This listener is what will
        // bridge between the player proxy callbacks and the framework
        if (mListener == null) {
            // One listener serves all remote callbacks. It is created when a callback arrives
            // while none is installed, and removeStatusCallback clears it once the registry holds
            // no more StatusListener callbacks.
            mListener = new CustomMediaPlayer.StatusListener() {

                /**
                 * the status change listener that bridges between the {@link CustomMediaPlayer} and
                 * the registered callbacks
                 *
                 */
                @Override
                public void onStatusChange(final MediaPlayerStatus status, final long position) {

                    // Delivery is handed to invokeCallback, which submits one executor task per
                    // registered callback and returns without waiting for them.
                    Log.d(LOG_TAG, "status change - invoking callbacks");

                    // invoke the registered callbacks
                    invokeCallback(CustomMediaPlayer.StatusListener.class, mFactory, new Connection.ConnectCompleteHandler<SimplePlayerStatusCb.Iface>() {
                        // Only logs; no retry happens in this handler and the failure count is not
                        // changed here.
                        @Override
                        public void connectFail(int reason)
                                throws TException {
                            Log.e(LOG_TAG, "Error calling status callback");
                        }

                        @Override
                        public void connectSuccess(SimplePlayerStatusCb.Iface cb) throws TException {

                            // status and position are the values captured when onStatusChange
                            // fired; the conversion is repeated per callback, using the same rules
                            // as getStatus.
                            Log.d(LOG_TAG, "calling client status change callback");

                            SimplePlayerStatus simpleStatus = new SimplePlayerStatus(convertMediaState(status.getState()), convertMediaCond(status.getCondition()));
                            if(status.isMuteSet())
                                simpleStatus.setMute(status.isMute());

                            if(status.isVolumeSet())
                                simpleStatus.setVolume(status.getVolume());
                            // Sends the local device UUID together with the converted status and
                            // position through the connected remote client.
                            cb.onStatusChanged(WhisperLinkUtil.getLocalDevice(false).getUuid(), simpleStatus, position);
                        }
                    });
                }
            };

            // register the listener
            mProxy.addStatusListener(mListener);
        }

        // register the callback into the callback registry.
        addListener(CustomMediaPlayer.StatusListener.class, callback);

    }

    /**
     * The callback is removed from the registry first and then from the count map, so a queued
     * delivery task that runs afterwards fails its registry or map check and returns without
     * connecting.
     */
    @Override
    public void removeStatusCallback(DeviceCallback callback) {
        //unregister the callbacks from the callback registry
        removeListener(CustomMediaPlayer.StatusListener.class, callback);

        synchronized (mCallbackCountUpdateLock) {
            //remove the callback from the map
            mCallbackCountMap.remove(callback);
            Log.d(LOG_TAG, "removeStatusCallback - removed. cb=" + callback.toString());
        }

        // When the registry reports no remaining StatusListener callbacks, null or empty, the
        // player listener is detached and cleared so the next addStatusCallback installs a fresh
        // one.
        Set<DeviceCallback> listeners = deviceCallbackRegistry.getDeviceCallbacks(CustomMediaPlayer.StatusListener.class);
        if (listeners == null || listeners.isEmpty()) {
            // if there is no more listeners, unregister from the proxy as well
            mProxy.removeStatusListener(mListener);
            Log.d(LOG_TAG, "removeStatusCallback - call player to remove listener.");
            mListener = null;
        }
    }

    @Override
    public void setPositionUpdateInterval(long intervalMs)
            throws SimplePlayerException, TException {

        try {
            // The interval is passed through without validation here; any failure, even an
            // IllegalArgumentException from the player, is reported as UNKNOWN.
            mProxy.setPositionUpdateInterval(intervalMs);
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public void sendCommand(String command)
            throws SimplePlayerException, TException {
        try {
            // The command string is forwarded unchanged; exceptions map to ILLEGAL_ARGUMENT,
            // ILLEGAL_STATE or UNKNOWN in that catch order.
            mProxy.sendCommand(command);
        }catch(IllegalArgumentException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_ARGUMENT);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch(IllegalStateException e){
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.ILLEGAL_STATE);
            ex.setMessage(e.getMessage());
            throw ex;
        }catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    @Override
    public SimplePlayerMediaInfo getMediaInfo()
            throws SimplePlayerException, TException {

        try {
            // Copies source, metadata and extra into a Thrift SimplePlayerMediaInfo; a null info
            // from the player causes a NullPointerException that is reported as UNKNOWN.
            MediaPlayerInfo info = mProxy.getMediaInfo();
            return new SimplePlayerMediaInfo(info.getSource(), info.getMetadata(), info.getExtra());
        } catch (Exception e) {
            SimplePlayerException ex = new SimplePlayerException();
            ex.setError(SimplePlayerError.UNKNOWN);
            ex.setMessage(e.getMessage());
            throw ex;
        }
    }

    /**
     * overrides invoke callback to handle the unique failure count
     *
     * @param invokeCallbackInterface
     * @param clientFactory
     * @param cch
     * @param <N>
     * @param <T>
     */
    @Override
    protected synchronized <N, T extends TServiceClient> void invokeCallback(
            @NotNull Class<?> invokeCallbackInterface,
            @NotNull TServiceClientFactory<T> clientFactory,
            @NotNull Connection.ConnectCompleteHandler<N> cch) {
        // The method is synchronized on this instance, so two status changes cannot interleave
        // their task submissions. The executor is created lazily on first use.
        if (null == executor) {
            initExecutor();
        }
        // The set of callbacks registered for the interface at this moment; each entry gets its
        // own executor task, and the registry may change before those tasks run.
        Set<DeviceCallback> registeredListeners =
                deviceCallbackRegistry.getDeviceCallbacks(invokeCallbackInterface);
        Log.d(LOG_TAG, "Invoke callback, number of callbacks=" + registeredListeners.size());
        Iterator i = registeredListeners.iterator();
        while (i.hasNext()) {
            DeviceCallback callback = (DeviceCallback) i.next();
            invokeCallbackForFlingDevice(invokeCallbackInterface, callback, clientFactory, cch);
        }
    }

    /**
     * Invokes the callback and increases the failure count if the callback cannot be reached.
     * Removes it from deviceCallbackRegistry when the failure count exceeds the max failure count.
     */
    protected final <N, T extends TServiceClient> void invokeCallbackForFlingDevice(
            @NotNull final Class<?> invokeCallbackInterface,
            @NotNull final DeviceCallback callback,
            @NotNull final TServiceClientFactory<T> factory,
            @NotNull final Connection.ConnectCompleteHandler<N> cch) {
        // Checked again because this protected final method can be called directly, not only
        // through invokeCallback.
        if (null == executor) {
            initExecutor();
        }

        try {
            //Create a runnable for each execution
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The whole connect-and-notify sequence holds mCallbackCountUpdateLock, so
                    // deliveries to all callbacks run one at a time and addStatusCallback or
                    // removeStatusCallback wait for a delivery in progress.
                    synchronized (mCallbackCountUpdateLock) {
                        //check if the callback is still in registry
                        if (!deviceCallbackRegistry.hasDeviceCallback(invokeCallbackInterface, callback)
                                || !mCallbackCountMap.containsKey(callback)) {
                            return;
                        }
                        // A new connection per delivery; the finally block closes it whether the
                        // notification succeeds or fails.
                        Connection<N, T> connection = new Connection<N, T>(callback, factory);
                        try {
                            N client = connection.connect();
                            // A successful delivery resets the count to zero right after
                            // connectSuccess returns, so only consecutive failures can lead to
                            // removal.
                            cch.connectSuccess(client);

                            //reset map count since the callback is reachable
                            mCallbackCountMap.put(callback, 0);
                        } catch (WPTException e) {
                            // Only the three listed types advance the count. The check is strictly
                            // greater than MAX_CALLBACK_FAILURE_COUNT, so with 10 the callback is
                            // removed on the eleventh consecutive counted failure, when its count
                            // reaches 11; other types are logged and leave the count unchanged.
                            String destination = WhisperLinkUtil.getFormattedDeviceCallback(callback);
                            Log.e(LOG_TAG, "Exception, when attempting to connect to callback:" + destination +
                                    ", reason=" + e.getType() + ", message=" + e.getMessage());
                            // only these failure types count towards removing the callback
                            if (e.getType() == WPTException.CALLBACK_NOT_OPEN ||
                                    e.getType() == WPTException.REMOTE_SERVICE_NOT_FOUND ||
                                    e.getType() == WPTException.ERROR_NO_ROUTE_TO_DEVICE) {

                                //increase the failure count
                                mCallbackCountMap.put(callback, mCallbackCountMap.get(callback) + 1);

                                //remove the callback if the maximum failure number is reached
                                if (mCallbackCountMap.get(callback) > MAX_CALLBACK_FAILURE_COUNT) {
                                    //remove the callback if exceed max failure times
                                    Log.e(LOG_TAG, "Remove callback from deviceCallbackRegistry.");
                                    // Removal from the registry stops later fan-outs from
                                    // scheduling this callback, and removal from the map makes any
                                    // task for it that is already queued return early.
                                    deviceCallbackRegistry.removeDeviceCallback(invokeCallbackInterface, callback);

                                    //remove it from map
                                    mCallbackCountMap.remove(callback);
                                }
                            }

                        } catch (TTransportException e) {
                            // Transport errors are logged only and do not count toward removal.
                            String destination = WhisperLinkUtil.getFormattedDeviceCallback(callback);
                            Log.e(LOG_TAG, "Exception, when attempting to connect to callback:" + destination +
                                    ", reason=" + e.getType() + ", message=" + e.getMessage());
                        } catch (Exception e) {
                            // Anything not caught above is logged and leaves the count unchanged;
                            // the success reset is skipped too, since it follows connectSuccess.
                            Log.e(LOG_TAG, "Failed to notify listener", e);
                        } finally {
                            // Releases the per-delivery connection on every outcome, including
                            // after a delivery failure.
                            if (connection != null) connection.close();
                        }
                    }
                }
            });
        } catch (TTransportException e) {
            // If the task cannot be submitted, only a log line is written; this callback misses
            // this update and its failure count is unchanged.
            Log.e(LOG_TAG, "executor failed: " + e.getMessage());
        }
    }

    /**
     * Looks up the HDMI service by its system-service name. Where the platform does not offer it,
     * getSystemService returns null and only a warning is logged, so play and setMediaSource still
     * succeed. The SuppressLint covers the non-standard service name.
     */
    @SuppressLint("WrongConstant")
    private void turnOnTVIfSupported() {
        AmazonHdmiServiceManager amazonHdmiServiceManager = (AmazonHdmiServiceManager) mContext
                .getSystemService("AmazonHdmiService");
        if (amazonHdmiServiceManager != null) {
            amazonHdmiServiceManager.turnTvOn();
        } else {
            Log.w(LOG_TAG, "Could not turn on TV using CEC OTP");
        }
    }

    /**
     * Short-lived helper built per call; it turns sender details into counter metrics and also
     * publishes them through FlingProperty.
     */
    private class MetricsClient {
        private static final String TAG = "MetricsClient";

        /**
         * Program and source names passed to createConcurrentMetricEvent for every event this
         * helper records.
         */
        private static final String PROGRAM_NAME = "AmazonFling";
        private static final String SOURCE_NAME = "AmazonFlingMetrics";

        private final MetricsFactory mMetricsFactory;

        /**
         * Fallback for any field absent from the stats JSON, or for all fields when the JSON
         * cannot be parsed.
         */
        private static final String METRICS_VALUE_UNKNOWN = "Unknown";
        /**
         * These key names serve as JSON field names and as FlingProperty keys; all of them except
         * the Uuid key are also counter prefixes.
         */
        private static final String METRICS_CLIENT_MANUFACTURER_NAME = "Manufacturer";
        private static final String METRICS_CLIENT_MODEL_NAME = "DeviceModel";
        private static final String METRICS_CLIENT_PACKAGE_NAME = "PackageName";
        private static final String METRICS_CLIENT_OPERATION_SYSTEM_VERSION = "OSVersion";
        private static final String METRICS_CLIENT_USER_ID = "Uuid";

        /**
         * Construct a MetricsClient with a MetricsFactory component
         *
         * @param context the context from the upper layer
         */
        private MetricsClient(Context context) {
            // The factory is checked for null before each record in increaseEventCounterAndRecord
            // rather than here.
            mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        }

        /**
         * Collect the metrics of Fling user information
         */
        private void collectFlingMetrics(String stats) {
            // Each field starts as Unknown and is replaced by the JSON value when the key is
            // present, because optString returns the given fallback for missing keys.
            String manufacturer = METRICS_VALUE_UNKNOWN;
            String model = METRICS_VALUE_UNKNOWN;
            String packageName = METRICS_VALUE_UNKNOWN;
            String flingSDKVersion = METRICS_VALUE_UNKNOWN;
            String osVersion = METRICS_VALUE_UNKNOWN;
            String uuid = METRICS_VALUE_UNKNOWN;
            // A null stats string records nothing, not even Unknown counters. Non-null stats
            // always record five counters and set six properties.
            if (stats != null) {
                try {
                    // Invalid JSON throws here before any field is read, so all six values stay
                    // Unknown and are still recorded below.
                    JSONObject jsonObject = new JSONObject(stats);
                    manufacturer = jsonObject.optString(METRICS_CLIENT_MANUFACTURER_NAME,
                            METRICS_VALUE_UNKNOWN);
                    model = jsonObject.optString(METRICS_CLIENT_MODEL_NAME, METRICS_VALUE_UNKNOWN);
                    osVersion = jsonObject.optString(METRICS_CLIENT_OPERATION_SYSTEM_VERSION,
                            METRICS_VALUE_UNKNOWN);
                    packageName = jsonObject.optString(METRICS_CLIENT_PACKAGE_NAME,
                            METRICS_VALUE_UNKNOWN);
                    flingSDKVersion = jsonObject.optString(FLING_SDK_VERSION, METRICS_VALUE_UNKNOWN);
                    uuid = jsonObject.optString(METRICS_CLIENT_USER_ID, METRICS_VALUE_UNKNOWN);
                } catch (JSONException e) {
                    Log.d(TAG, "Exception with writing FlingEvent");
                }

                // Counter names take the form "Key: value"; for manufacturer "X Y" this gives
                // "Manufacturer: X Y", which increaseEventCounterAndRecord rewrites to
                // "Manufacturer:_X_Y".
                increaseEventCounterAndRecord(METRICS_CLIENT_MANUFACTURER_NAME + ": " + manufacturer);
                increaseEventCounterAndRecord(METRICS_CLIENT_MODEL_NAME + ": " + model);
                increaseEventCounterAndRecord(METRICS_CLIENT_OPERATION_SYSTEM_VERSION + ": " + osVersion);
                increaseEventCounterAndRecord(METRICS_CLIENT_PACKAGE_NAME + ": " + packageName);
                increaseEventCounterAndRecord(FLING_SDK_VERSION + ": " + flingSDKVersion);

                // The same values are stored through FlingProperty under the key names, including
                // the uuid that is not counted.
                FlingProperty.setProperty(METRICS_CLIENT_MANUFACTURER_NAME, manufacturer);
                FlingProperty.setProperty(METRICS_CLIENT_MODEL_NAME, model);
                FlingProperty.setProperty(METRICS_CLIENT_OPERATION_SYSTEM_VERSION, osVersion);
                FlingProperty.setProperty(METRICS_CLIENT_PACKAGE_NAME, packageName);
                FlingProperty.setProperty(FLING_SDK_VERSION, flingSDKVersion);
                FlingProperty.setProperty(METRICS_CLIENT_USER_ID, uuid);

            }
        }

        /**
         * Increase the counter of an event and flush it to the information backend
         *
         * @param counterName name of the counter
         */
        private void increaseEventCounterAndRecord(String counterName) {
            // Without a factory the event is dropped with an error log, so a missing factory does
            // not throw into the calling operation.
            if (mMetricsFactory == null) {
                Log.e(TAG, "Unable to set up event factory");
                return;
            }
            // One new event per counter name, so each call records a single counter with value
            // 1.0.
            MetricEvent event = mMetricsFactory.createConcurrentMetricEvent(PROGRAM_NAME, SOURCE_NAME);
            // The regex replaces every whitespace character and every comma with an underscore;
            // for example "DeviceType:s1:X Y:M,2" becomes "DeviceType:s1:X_Y:M_2".
            counterName = counterName.replaceAll("\\s|,", "_");
            event.addCounter(counterName, 1.0);
            // The event is recorded immediately; nothing is batched across calls in this class.
            mMetricsFactory.record(event);

            Log.d(TAG, "M-Event flushed");
        }
    }
}

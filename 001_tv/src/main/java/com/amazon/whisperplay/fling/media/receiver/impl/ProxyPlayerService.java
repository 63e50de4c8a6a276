/*
 * Exposes an app-supplied CustomMediaPlayer as a Thrift SimplePlayer service. Each remote call is
 * forwarded to mProxy, and player exceptions become SimplePlayerException: ILLEGAL_ARGUMENT or
 * ILLEGAL_STATE where a method catches those types, UNKNOWN otherwise. Remote clients register
 * DeviceCallbacks; the first registration attaches a single StatusListener to the player. On each
 * status change that listener converts the status and queues one executor task per registered
 * callback. Per-callback failure counts in mCallbackCountMap, guarded by mCallbackCountUpdateLock,
 * drop callbacks that keep failing, and removing the last callback detaches the listener.
 * setMediaSource and play also record usage metrics or wake the TV.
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
 * @hide
 */
class ProxyPlayerService extends DefaultService implements SimplePlayer.Iface {
	private static final String TAG = "ProxyPlayerService";
	/**
	 * A callback is dropped when its run of counted connect failures exceeds this value. Because
	 * the check is strictly greater and each success resets the count to 0, removal happens on the
	 * 11th counted failure in a row.
	 */
	private static final int MAX_CALLBACK_FAILURE_COUNT = 10;
	/**
	 * Player that receives every forwarded SimplePlayer call and the status listener.
	 */
	private final CustomMediaPlayer mProxy;
	/**
	 * Builds Thrift clients for the remote status callback interface; the status listener passes
	 * it to invokeCallback.
	 */
	private final SimplePlayerStatusCb.Client.Factory mFactory = new SimplePlayerStatusCb.Client.Factory();
	/**
	 * The one listener attached to mProxy while status callbacks exist. addStatusCallback creates
	 * it lazily, and removeStatusCallback clears it once the registry holds no callbacks for the
	 * interface.
	 */
	private CustomMediaPlayer.StatusListener mListener;
	/**
	 * Guards mCallbackCountMap. Each delivery task holds it for its whole connect-and-call, so
	 * deliveries to different callbacks never overlap even if the executor has several threads.
	 */
	private Object mCallbackCountUpdateLock = new Object();

	/**
	 * Map with callback as key. For updating the callback delivery failure count.
	 */
	private Map<DeviceCallback, Integer> mCallbackCountMap = new HashMap<DeviceCallback, Integer>();
	/**
	 * Application Context
	 */
	private Context mContext;

	/**
	 * @hide
	 *
	 * Constructor for Proxy Player Service.
	 * @param name - name of the service
	 * @param proxy - a CustomMediaPlayer implementation
	 */
	ProxyPlayerService(Context ctx, String name, CustomMediaPlayer proxy){
		super(name);
		// Used to look up the HDMI system service and to obtain the metrics factory.
		mContext = ctx;
		mProxy = proxy;
	}

	/**
	 * Any condition not matched by the five cases, including the good condition, maps to GOOD.
	 */
	private SimplePlayerCondition convertMediaCond(MediaPlayerStatus.MediaCondition condition){
		switch(condition){
			case ErrorContent:return SimplePlayerCondition.ERROR_CONTENT;
			case WarningContent:return SimplePlayerCondition.WARN_CONTENT;
			case WarningBandwidth:return SimplePlayerCondition.WARN_BANDWIDTH;
			case ErrorChannel:return SimplePlayerCondition.ERROR_CHANNEL;
			case ErrorUnknown: return SimplePlayerCondition.ERROR_UNKNOWN;
			default: return SimplePlayerCondition.GOOD;
		}
	}

	/**
	 * Unmatched states map to ERROR, the same result as Error itself.
	 */
	private SimplePlayerState convertMediaState(MediaPlayerStatus.MediaState state){
		switch(state){
			case NoSource: return SimplePlayerState.NO_MEDIA;
			case PreparingMedia: return SimplePlayerState.PREPARING_MEDIA;
			case ReadyToPlay: return SimplePlayerState.READY_TO_PLAY;
			case Playing: return SimplePlayerState.PLAYING;
			case Paused: return SimplePlayerState.PAUSED;
			case Seeking: return SimplePlayerState.SEEKING;
			case Finished: return SimplePlayerState.DONE;
			case Error: return SimplePlayerState.ERROR;
			default: return SimplePlayerState.ERROR;
		}
	}

	/**
	 * @hide
	 *
	 * Wakes up the TV.
	 */
	@SuppressLint("WrongConstant")
	private void turnOnTVIfSupported(){
		// The service is looked up by a plain string name rather than a Context constant, which is
		// what the lint suppression covers. If the service is absent, only a warning is logged and
		// the calling play or setMediaSource still succeeds.
		AmazonHdmiServiceManager hm = (AmazonHdmiServiceManager) mContext.getSystemService("AmazonHdmiService");
		if(hm != null) {
			hm.turnTvOn();
		} else {
			Log.w(TAG, "Could not turn on TV using CEC OTP");
		}
	}

	/**
	 * @hide
	 * {@inheritDoc}
	 */
	@Override
	public Object getProcessorImpl() {
		// The service itself is the implementation object that the processor dispatches to.
		return this;
	}

	/**
	 * @hide
	 * {@inheritDoc}
	 */
	@Override
	public TProcessor createProcessor() {
		// Incoming Thrift requests are decoded by this processor and routed to the Iface methods
		// below.
		return new SimplePlayer.Processor<SimplePlayer.Iface>(this);
	}

	/**
	 * @hide
	 * {@inheritDoc}
	 */
	@Override
	protected Class<?>[] getCallbackInterfaces() {
		// StatusListener.class is the key under which callbacks are stored; addListener,
		// removeListener and invokeCallback all use the same key.
		return new Class<?>[]{
				CustomMediaPlayer.StatusListener.class
		};
	}

	/**
	 * @hide
	 *
	 * Gets Volume of the Player
	 * @return - volume
	 */
	@Override
	public double getVolume() throws SimplePlayerException, TException {
		try {
			// Every failure, whatever its type, is reported as UNKNOWN with the original message.
			return mProxy.getVolume();
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Sets Volume for the player
	 * @param volume - volume value
	 */
	@Override
	public void setVolume(double volume) throws SimplePlayerException, TException {
		try {
			// IllegalArgumentException is caught before the general Exception clause, so a
			// rejected volume reaches the caller as ILLEGAL_ARGUMENT rather than UNKNOWN.
			mProxy.setVolume(volume);
		} catch (IllegalArgumentException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Gets mute value
	 * @return - true if player is in mute state, false otherwise
	 */
	@Override
	public boolean isMute() throws SimplePlayerException, TException {
		try{
			return mProxy.isMute();
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Sets mute value
	 * @param mute - true to set the player in mute state, false otherwise
	 */
	@Override
	public void setMute(boolean mute) throws SimplePlayerException, TException {
		try{
			mProxy.setMute(mute);
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Get the postion of the player
	 * @return - time in milliseconds since the start.
	 */
	@Override
	public long getPosition() throws SimplePlayerException, TException {
		try {
			// The position is returned unchanged in milliseconds; a player that is not ready can
			// signal this with IllegalStateException.
			return mProxy.getPosition();
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Gets length of the content.
	 * @return - length in milliseconds
	 */
	@Override
	public long getDuration() throws SimplePlayerException, TException {
		try {
			return mProxy.getDuration();
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Gets the player's current status
	 * @return - status
	 */
	@Override
	public SimplePlayerStatus getStatus() throws SimplePlayerException, TException {
		try {
			// A null status or a failing conversion ends in the catch below as UNKNOWN.
			MediaPlayerStatus status = mProxy.getStatus();
			SimplePlayerStatus s = new SimplePlayerStatus(convertMediaState(status.getState()), convertMediaCond(status.getCondition()));
			// Mute and volume are copied only when the player marked them as set, so the optional
			// Thrift fields stay unset otherwise.
			if(status.isMuteSet()){
				s.setMute(status.isMute());
			}
			if(status.isVolumeSet()){
				s.setVolume(status.getVolume());
			}
			return s;
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Tells if the player can stream a particular mimetype
	 * @param mimeType - mime type
	 * @return - true if supported
	 */
	@Override
	public boolean isMimeTypeSupported(String mimeType)
			throws SimplePlayerException, TException {
		try {
			return mProxy.isMimeTypeSupported(mimeType);
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Pause the player.
	 */
	@Override
	public void pause() throws SimplePlayerException, TException {
		try {
			mProxy.pause();
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Play / Resume the player
     */
	@Override
	public void play() throws SimplePlayerException, TException {
		try{
			mProxy.play();
			// The TV is woken only after play returns normally; if play throws, no wake-up is
			// attempted.
			turnOnTVIfSupported();
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Stop the player.
	 */
	@Override
	public void stop() throws SimplePlayerException, TException {
		try {
			mProxy.stop();
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Reposition the player
	 * @param mode - absolute or relative
	 * @param position - based on the mode, this represents the offset from beginning or
	 * current position.
	 */
	@Override
	public void seek(SimplePlayerSeekMode mode, long position)
			throws SimplePlayerException, TException {
		try {
			// Any mode other than ABSOLUTE, including null, is passed to the player as Relative.
			mProxy.seek(mode == SimplePlayerSeekMode.ABSOLUTE ? CustomMediaPlayer.PlayerSeekMode.Absolute : CustomMediaPlayer.PlayerSeekMode.Relative, position);
		} catch (IllegalArgumentException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 *
	 * Sets the Source to stream content from.
	 * @param uri - source
	 * @param payloadJson - payload
	 * @param autoPlay - if true, start playing
	 * @param playInBg - if true, play in background
	 * @param flingEventJson - extra data
	 */
	@Override
	public void setMediaSource(String uri, String payloadJson, boolean autoPlay,
			boolean playInBg, String flingEventJson) throws SimplePlayerException, TException {
		try{
			// Metrics are collected before the source is set, so they are recorded even when the
			// player then rejects the source. A null flingEventJson records nothing.
			MetricsClient metricsClient = new MetricsClient(mContext);
			metricsClient.collectFlingMetrics(flingEventJson);
			mProxy.setMediaSource(uri, payloadJson, autoPlay, playInBg);
			turnOnTVIfSupported();
		} catch (IllegalArgumentException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Send a style json to the player
	 * @param json - style to set.
	 */
	@Override
	public void setPlayerStyle(String json) throws SimplePlayerException,
			TException {
		try{
			mProxy.setPlayerStyle(json);
		} catch (IllegalArgumentException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 *
	 * Register to get called back for status / position changes.
	 * @param callback - The callback that needs to be invoked for status / position changes.
	 */
	@Override
	public void addStatusCallback(DeviceCallback callback) {

		// The duplicate check and insertion happen under the lock. A callback already present
		// returns at once, so the device metric and registry insertion run once per distinct
		// callback, as judged by its equals and hashCode.
		synchronized (mCallbackCountUpdateLock) {
			if(mCallbackCountMap.containsKey(callback)) {
				Log.d(TAG, "addStatusCallback - already included. cb=" + callback.toString());
				return;
			} else {
				Log.d(TAG, "addStatusCallback - mCallbackCountMap added. cb=" + callback.toString());
				mCallbackCountMap.put(callback, 0);
			}
		}

		// A device-type counter "DeviceType:<sid>:<manufacturer>:<model>" is recorded when
		// extended info is present and either it has no capabilities or the capabilities lack a
		// FlingSDKVersion entry. A sender that reports FlingSDKVersion adds no counter here.
		if(callback.device.getExInfo() != null) {

			MetricsClient metricsClient = new MetricsClient(mContext);

			/*
					Fling Metric. Record SDK Version for each unique DeviceType
			 */
			if(callback.device.getExInfo().getCapabilities() != null) {

				if (callback.device.getExInfo().getCapabilities().getEntries().get("FlingSDKVersion") == null) {
					metricsClient.increaseEventCounterAndRecord("DeviceType:"
							+ description.getSid() + ":"
							+ callback.device.getExInfo().getManufacturer() + ":"
							+ callback.device.getExInfo().model);
				}
			} else {

				metricsClient.increaseEventCounterAndRecord("DeviceType:"
						+ description.getSid() + ":"
						+ callback.device.getExInfo().getManufacturer() + ":"
						+ callback.device.getExInfo().model);
			} // end of Fling Metric
		}


		// Only the first registration creates and attaches the listener; later registrations reuse
		// it.
		if (mListener == null) {
			mListener = new CustomMediaPlayer.StatusListener() {
				@Override
				public void onStatusChange(final MediaPlayerStatus status,
						final long timestamp) {
					Log.d(TAG, "status change - invoking callbacks");

					// Each status change fans out through invokeCallback, which queues one
					// delivery task per callback in the registry at that moment.
					invokeCallback(CustomMediaPlayer.StatusListener.class,
							mFactory,
							new Connection.ConnectCompleteHandler<SimplePlayerStatusCb.Iface> () {

								@Override
								public void connectFail(int ct)
										throws TException {
									Log.e(TAG, "Error calling status callback");
								}

								@Override
								public void connectSuccess(
										SimplePlayerStatusCb.Iface cb)
												throws TException {
									Log.d(TAG, "calling client status change callback");

									// Each delivery builds its own SimplePlayerStatus from the
									// captured player status, with the same set-only handling of
									// mute and volume as getStatus.
									SimplePlayerStatus ss = new SimplePlayerStatus(
											convertMediaState(status.getState()), convertMediaCond(status.getCondition()));

									if (status.isMuteSet()) {
										ss.setMute(status.isMute());
									}

									if (status.isVolumeSet()) {
										ss.setVolume(status.getVolume());
									}

									// The receiver passes its own device UUID along with the
									// timestamp the player reported.
									cb.onStatusChanged(WhisperLinkUtil.getLocalDevice(false).getUuid(), ss, timestamp);
								}
							}
							);
				}
			};

			// The listener is attached before the callback enters the registry, so a change fired
			// in between is not delivered to this callback.
			mProxy.addStatusListener(mListener);
		}

		// The callback enters the registry that invokeCallback and the delivery tasks consult.
		addListener(CustomMediaPlayer.StatusListener.class, callback);
	}

	/**
	 * @hide
	 *
	 * Remove callback from Status changed set.
	 * @param callback - callback to remove
	 */
	@Override
	public void removeStatusCallback(DeviceCallback callback) {
		// The callback leaves the registry first and the count map second. A queued delivery task
		// that runs between the two finds the callback missing from the registry, so the early
		// return in the task applies and it does not deliver.
		removeListener(CustomMediaPlayer.StatusListener.class, callback);
		synchronized (mCallbackCountUpdateLock) {
			mCallbackCountMap.remove(callback);
			Log.d(TAG,"removeStatusCallback - removed. cb=" + callback.toString());
		}

		// If no callbacks remain, the listener is detached and cleared, so the next
		// addStatusCallback creates and attaches a fresh one. A null set counts as empty.
		Set<DeviceCallback> callbacks = deviceCallbackRegistry.getDeviceCallbacks(CustomMediaPlayer.StatusListener.class);

		//call Player removeStatus listener only if no status callbacks are registered.
		if(callbacks == null || callbacks.isEmpty()) {
			mProxy.removeStatusListener(mListener);
			Log.d(TAG, "removeStatusCallback - call player to remove listener.");
			mListener = null;
		}

	}

	/**
	 * @hide
	 *
	 * Updates the status frequency in milliseconds for the StatusListener callback. If set, the running player
	 * will update the callback status info every freqMs.
	 * @param freqMs - update frequency
	 */
	@Override
	public void setPositionUpdateInterval(long freqMs)
			throws SimplePlayerException, TException {
		try{
			// The interval is forwarded unchanged; any failure is reported as UNKNOWN.
			mProxy.setPositionUpdateInterval(freqMs);
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	@Override
	public void sendCommand(String data) throws SimplePlayerException,
			TException {
		try{
			// Data is passed to the player unchanged, with the same three-way exception mapping as
			// setMediaSource.
			mProxy.sendCommand(data);
		} catch (IllegalArgumentException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_ARGUMENT, e.getMessage());
		} catch (IllegalStateException e) {
			throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, e.getMessage());
		} catch (Exception e) {
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	@Override
	public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException,
			TException {
		try{
			// Source, metadata and extra are copied into the Thrift struct; a null info object
			// ends in the catch as UNKNOWN.
			MediaPlayerInfo info = mProxy.getMediaInfo();
			return new SimplePlayerMediaInfo(info.getSource(), info.getMetadata(), info.getExtra());
		} catch (Exception e){
			throw new SimplePlayerException(SimplePlayerError.UNKNOWN, e.getMessage());
		}
	}

	/**
	 * @hide
	 * {@inheritDoc}
	 */
	@Override
	protected synchronized <N, T extends TServiceClient> void invokeCallback(
			@NotNull Class<?> callbackInterface,
			@NotNull TServiceClientFactory<T> factory,
			@NotNull Connection.ConnectCompleteHandler<N> handler) {

		// The executor is created on first use. The registry set is read once here, and each task
		// checks again when it runs whether its callback is still registered.
		if (executor == null) {
			initExecutor();
		}
		// run on different thread
		final Set<DeviceCallback> deviceCallbacks = deviceCallbackRegistry
				.getDeviceCallbacks(callbackInterface);
		Log.d(TAG, "Invoke callback, number of callbacks="
				+ deviceCallbacks.size());
		for (final DeviceCallback cb : deviceCallbacks) {
			invokeCallbackForFlingDevice(callbackInterface, cb, factory,
					handler);
		}

	}

	/**
	 * Schedules a single asynchronous delivery to one callback. The handler's connectSuccess runs
	 * on the executor thread with the connected client.
	 */
	protected final <N, T extends TServiceClient> void invokeCallbackForFlingDevice(
			@NotNull final Class<?> callbackInterface,
			@NotNull final DeviceCallback cb,
			@NotNull final TServiceClientFactory<T> factory,
			@NotNull final Connection.ConnectCompleteHandler<N> handler) {
		if (executor == null) {
			initExecutor();
		}

		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Holding the lock for the whole task keeps the membership check, delivery and
					// count update consistent with removeStatusCallback and with other tasks.
					synchronized (mCallbackCountUpdateLock) {
						//DeviceCallback might have been removed using removeStatusCallback
						if(!deviceCallbackRegistry.hasDeviceCallback(callbackInterface, cb) ||
								!mCallbackCountMap.containsKey(cb)) {
							return;
						}

						// A new connection is opened for every delivery and closed in the finally
						// block, whether or not connecting succeeded.
						Connection<N, T> c = new Connection<N, T>(cb, factory);
						try {
							N remoteService = c.connect();
							handler.connectSuccess(remoteService);

							//Reset mCallbackCount because we invoked the callback successfully.
							mCallbackCountMap.put(cb, 0);
						} catch (WPTException e) {
							Log.e(TAG,
									"Exception, when attempting to connect to callback:"
											+ WhisperLinkUtil
											.getFormattedDeviceCallback(cb)
											+ ", reason="
											+ e.getType()
											+ ", message="
											+ e.getMessage());

							// Only WPTException types 1006, 1003 and 1 count toward the limit.
							// Other types, TTransportException and other exceptions are logged and
							// leave the count unchanged. For example, ten counted failures raise
							// the count to 10 and keep the callback; an eleventh makes it 11,
							// which is greater than 10, so it is removed.
							if (e.getType() == 1006
									|| e.getType() == 1003
									|| e.getType() == 1) {

								//update mCallbackCount
								mCallbackCountMap.put(cb, mCallbackCountMap.get(cb) + 1);

								//If callback has failed multiple times Remove it
								if (mCallbackCountMap.get(cb) > MAX_CALLBACK_FAILURE_COUNT) {
									Log.e(TAG,"Remove callback from deviceCallbackRegistry.");
									// The callback leaves both the registry and the count map, so
									// tasks already queued for it return early.
									deviceCallbackRegistry.removeDeviceCallback(callbackInterface, cb);
									mCallbackCountMap.remove(cb);
								}

							}

						} catch (TTransportException e) {
							Log.e(TAG,
									"Exception, when attempting to connect to callback:"
											+ WhisperLinkUtil
											.getFormattedDeviceCallback(cb)
											+ ", reason="
											+ e.getType()
											+ ", message="
											+ e.getMessage());
						} catch (Exception e) {
							Log.e(TAG, "Failed to notify listener", e);
						} finally {
							c.close();
						}
					}
				}
			});
		} catch (TTransportException e) {
			// If the task cannot be queued, the delivery is logged and dropped; the failure count
			// is not touched.
			Log.e(TAG, "executor failed: " + e.getMessage());
		}
	}

	/**
	 * Short-lived helper created per use. It turns sender and device details into counter events
	 * named "<label>: <value>" and records each one immediately.
	 */
	private class MetricsClient {

		private static final String TAG ="MetricsClient";
		private static final String PROGRAM_NAME = "AmazonFling";
		private static final String SOURCE_NAME  = "AmazonFlingMetrics";
		private static final String METRICS_VALUE_UNKNOWN = "Unknown";
		private static final String METRICS_CLIENT_MANUFACTURER_NAME = "Manufacturer";
		private static final String METRICS_CLIENT_MODEL_NAME = "DeviceModel";
		private static final String METRICS_CLIENT_PACKAGE_NAME = "PackageName";
		private static final String METRICS_CLIENT_OPERATION_SYSTEM_VERSION = "OSVersion";
		private static final String METRICS_CLIENT_USER_ID = "Uuid";


		private final MetricsFactory mMetricsFactory;

		private MetricsClient(Context context) {

			// The factory comes from the context; increaseEventCounterAndRecord still checks it
			// for null.
			mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);

		}

		/**
		 * A null JSON string records nothing and sets no properties. Malformed JSON fails in the
		 * constructor before any field is read, so all six values stay "Unknown" and are still
		 * recorded and stored. A missing key also yields "Unknown".
		 */
		private void collectFlingMetrics(final String flingEventJson) {
			String sdkVersion = METRICS_VALUE_UNKNOWN;
			String pkgName    = METRICS_VALUE_UNKNOWN;
			String model      = METRICS_VALUE_UNKNOWN;
			String manu       = METRICS_VALUE_UNKNOWN;
			String osVer      = METRICS_VALUE_UNKNOWN;
			String userId     = METRICS_VALUE_UNKNOWN;

			if (flingEventJson != null) {
				try {

					final JSONObject obj = new JSONObject(flingEventJson);
					manu     = obj.optString(METRICS_CLIENT_MANUFACTURER_NAME, METRICS_VALUE_UNKNOWN);
					model    = obj.optString(METRICS_CLIENT_MODEL_NAME, METRICS_VALUE_UNKNOWN);
					osVer    = obj.optString(METRICS_CLIENT_OPERATION_SYSTEM_VERSION, METRICS_VALUE_UNKNOWN);
					pkgName = obj.optString(METRICS_CLIENT_PACKAGE_NAME, METRICS_VALUE_UNKNOWN);
					sdkVersion = obj.optString("FlingSDKVersion", METRICS_VALUE_UNKNOWN );
					userId   = obj.optString(METRICS_CLIENT_USER_ID,  METRICS_VALUE_UNKNOWN);

				} catch (final JSONException e) {
					Log.d(TAG, "Exception with writing FlingEvent");
				}

				// Five counters are recorded. The user id is not counted but is stored as a
				// property below.
				increaseEventCounterAndRecord(METRICS_CLIENT_MANUFACTURER_NAME + ": " + manu);
				increaseEventCounterAndRecord(METRICS_CLIENT_MODEL_NAME + ": " + model);
				increaseEventCounterAndRecord(METRICS_CLIENT_OPERATION_SYSTEM_VERSION + ": " + osVer);
				increaseEventCounterAndRecord(METRICS_CLIENT_PACKAGE_NAME + ": " + pkgName);
				increaseEventCounterAndRecord("FlingSDKVersion" + ": " + sdkVersion);

				// The same values are passed to FlingProperty under the JSON key names, this time
				// including the user id.
				FlingProperty.setProperty(METRICS_CLIENT_MANUFACTURER_NAME, manu);
				FlingProperty.setProperty(METRICS_CLIENT_MODEL_NAME, model);
				FlingProperty.setProperty(METRICS_CLIENT_OPERATION_SYSTEM_VERSION, osVer);
				FlingProperty.setProperty(METRICS_CLIENT_PACKAGE_NAME, pkgName);
				FlingProperty.setProperty("FlingSDKVersion", sdkVersion);
				FlingProperty.setProperty(METRICS_CLIENT_USER_ID, userId);
			}
		}


		private void increaseEventCounterAndRecord(final String name) {
			// Without a factory, the counter is skipped and only an error is logged.
			if (mMetricsFactory == null) {
				Log.e(TAG, "Unable to set up event factory");
				return;
			}

			// Each counter gets its own event with a single count of 1.0, which is recorded at
			// once.
			final MetricEvent event = mMetricsFactory.createConcurrentMetricEvent(PROGRAM_NAME, SOURCE_NAME);
			// Whitespace and commas each become underscores; for example, "DeviceModel: Model A,1"
			// becomes "DeviceModel:_Model_A_1".
			final String finalName  = name.replaceAll("\\s|,", "_");

			event.addCounter(finalName, 1.0);
			mMetricsFactory.record(event);
			Log.d(TAG, "M-Event flushed");
		}

	}
}

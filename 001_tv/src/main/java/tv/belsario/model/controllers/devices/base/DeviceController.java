/*
 * Abstract base for per-device controllers that combines the pairing, app-install, app-store and
 * video interfaces. Capability queries read flags from the DeviceControllerType stored by
 * registerMetricsListener; until that call they log through Logger.wtf and return false or 0.
 * Device-specific operations fail their callback with ABSTRACT_METHOD_NOT_IMPLEMENTED unless a
 * subclass overrides them. Video, track, applet and event calls forward to the syncController
 * field, which this class never assigns, so it must be set before any of them run. Volume methods
 * do nothing here.
 */
package tv.belsario.model.controllers.devices.base;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import keycodes.KeyCode;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.implementations.ChromecastDevice;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

@SuppressWarnings("unused")
public abstract class DeviceController
		implements	PairingCapable,
					PairingHandler,
					AppInstallChecker,
					AppStoreInstaller,
					VideoController
{
	/**
	 * Fixed tag, so subclass logs from these methods still read "DeviceController".
	 */
	private final String logTag = "DeviceController";

	/**
	 * SOURCE retention means the compiler discards this annotation, so it has no effect at
	 * runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ControllerAnnotation {}


	public Device2 device;
	/**
	 * Stays null until registerMetricsListener runs; every capability getter checks this before
	 * reading a flag.
	 */
	protected DeviceControllerType controllerType;

	/**
	 * Public and never assigned in this class; whoever builds the controller must set it before
	 * video, track, applet, event or disconnect calls.
	 */
	public BaseSyncClient syncController;

	/**
	 * Connection state codes 0 to 3.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_ERROR = 3;

	/*
	 * Constructor
	 * ************************************************ *
	 */
	public DeviceController(Device2 device) {
		super();
		this.device = device;
	}

	/**
	 * Only stores the type; every capability flag below is read from it.
	 */
	public void registerMetricsListener(DeviceControllerType deviceControllerType) {
		this.controllerType = deviceControllerType;
	}

	public BaseSyncClient getSyncController() {
		return syncController;
	}

	/*
	 * PairingCapable implementation
	 * ****************************************************************** *
	 */
	@Override
	public boolean isPairingRequired() {
		// Without a registered type the check reports "no pairing" rather than throwing.
		if (controllerType == null) {
			Logger.wtf();
			return false;
		}
		return controllerType.pairingRequired;
	}

	@Override
	public int getPairingDigits() {
		if (controllerType == null) {
			Logger.wtf();
			return 0;
		}
		return controllerType.pairingDigits;
	}

	@Override
	public void checkPairing(ICommandCallback<Boolean> callback) {
		// Default fails; controllers whose type has pairingRequired set need their own
		// implementation.
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Check pairing is not implemented"));
	}

	@Override
	public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Confirm pairing is not implemented"));
	}

	/**
	 * The responsiveness check level, one of the DisconnectionMonitor LEVEL constants. Zero means
	 * no app check. Subclasses override it with the level their device supports.
	 */
	public int getSyncDelay() {
		// Base value 0, which subclasses replace.
		return 0;
	}

	public abstract void probeConnection(final ICommandCallback<Boolean> callback);
	public abstract void checkConnection(final ICommandCallback<Boolean> callback);

	/*
	 * AppInstallChecker implementation
	 * ****************************************************************** *
	 */
	/**
	 * isAppInstallRequired
	 * @return true if app install must be checked; false otherwise
	 */
	@Override
	public boolean isAppInstallRequired() {
		if (controllerType == null) {
			Logger.wtf();
			return false;
		}
		return controllerType.appInstallRequired;
	}

	@Override
	public void checkAppInstalled(ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Is app installed check is not implemented"));
	}

	/*
	 * AppStoreInstaller implementation
	 * ****************************************************************** *
	 */

	@Override
	public boolean canLaunchAppStore() {
		if (controllerType == null) {
			Logger.wtf();
			return false;
		}
		return controllerType.canLaunchAppStore;
	}

	@Override
	public boolean canConfirmAppInstall() {
		if (controllerType == null) {
			Logger.wtf();
			return false;
		}
		return controllerType.canConfirmAppInstall;
	}

	@Override
	public void launchAppStore(ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAppStore() not implemented"));
	}

	@Override
	public void confirmAppInstall(ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "confirmAppInstall() not implemented"));
	}

	@Override
	public void cancelAppInstall(ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "cancelAppInstall() not implemented"));
	}

	@Override
	public void pollAppInstalled(ICommandCallback<Boolean> callback) {
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "pollAppInstalled() not implemented"));
	}

	/*
	 * Connection
	 * ****************************************************************** *
	 */
	public void launchAndConnect(HashMap<String,String> launchData, boolean reconnecting, DeviceConnector.ConnectionCallback callback) {
		// Default reports failure through onConnectionFailure, so a caller never gets a success
		// without an override.
		callback.onConnectionFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAndConnect() not implemented"));
	}

	/**
	 * Optionally stops the current video; exits the sync session
	 * when the disconnect was invoked by the user.
	 */
	public void disconnect(boolean stopVideo, String reason) {
		Logger.d(logTag, "In Disconnect shouldStopVideo = " + stopVideo);
		if (stopVideo) {
			Logger.d(logTag, "Calling stop video");
			CurrentVideoModel.getInstance().stopImplicit();
		}
		// The comparison ignores case, and reason must be non-null. Only a user-invoked disconnect
		// makes the sync client exit the session; any other reason leaves it open after the
		// optional video stop.
		if (reason.equalsIgnoreCase("USER_INVOKED_DISCONNECT")) {
			syncController.exit(reason);
		}
	}

	/*
	 * VideoController implementation
	 * ****************************************************************** *
	 */

	/**
	 * start video
	 *
	 * @param videoInfo
	 */
	@Override
	public void startVideo(VideoInfo videoInfo) {
		// Equivalent to starting at position 0 ms.
		startVideoAt(videoInfo, 0);
	}

	@Override
	public void startVideoAt(VideoInfo videoInfo, long playbackPositionMs) {
		// The log records the sync channel so the command can be matched to a channel.
		Logger.d(logTag, String.format("START_VIDEO: Sending command on channel=%s for video=%s", syncController.getChannel(),videoInfo));
		syncController.startAtPosition(videoInfo,playbackPositionMs);
	}

	/**
	 * stop video
	 *
	 * @param videoInfo
	 * @param data
	 */
	@Override
	public void stopVideo(VideoInfo videoInfo, String data) {
		syncController.stop(videoInfo, data);
	}

	@Override
	public void loadVideo(VideoInfo videoInfo) {
		syncController.start(videoInfo);
	}

	@Override
	public void playVideo(VideoInfo videoInfo) {
		syncController.pause(videoInfo);
	}

	@Override
	public void seekVideo(VideoInfo videoInfo, long playbackPositionMs) {
		syncController.seek(videoInfo, playbackPositionMs);
	}

	@Override
	public boolean isPlaying() {
		return syncController.supportsTracks();
	}

	public boolean supportsClosedCaptions() {
		if (controllerType == null) {
			Logger.wtf();
			return false;
		}
		return controllerType.supportsClosedCaptions;
	}

	public void setVideoTracks(VideoInfo videoInfo, List<VideoTrackInfo> tracks) {
		// Tracks are applied through the sync client for the given video.
		syncController.setActiveTracks(videoInfo, tracks);
	}

	public VideoTrackStatus getVideoTrackStatus() {
		return syncController.getTrackStatus();
	}

	public boolean supportsVolumeControl() {
		if (controllerType == null) {
			Logger.wtf();
			return false;
		}
		return controllerType.supportsVolumeControl;
	}

	/**
	 * Base volume is 0f and mute is unsupported; controllers whose type has supportsVolumeControl
	 * set override these.
	 */
	public float getVolume()
	{
		// do nothing
		return 0f;
	}
	
	public boolean supportsMute()
	{
		// do nothing
		return false;
	}

	public void setVolume(float volume)
	{
		// do nothing
	}
	
	public void setMute(boolean mute) 
	{
		// do nothing
	}
	
	public void addVolumeListener(VolumeListener volumeListener) 
	{
		// do nothing
	}
	
	public void removeVolumeListener(VolumeListener volumeListener)
	{
		// do nothing
	}
	
	/*
	 * Events
	 * ****************************************************************** *
	 */

	/**
	 * SetAppId
	 * Launches the applet with the given app id on the sync channel
	 *
	 * @param appId
	 * @param callback
	 */
	public void setAppId(String appId, ICommandCallback<Boolean> callback)
	{
		// Success is reported as soon as launchApplet returns, without waiting for any reply from
		// the device.
		syncController.launchApplet(appId);
		callback.onSuccess(true);
	}

	/**
	 * sendKey
	 *
	 * Send keypress
	 *
	 * @param keyCode
	 * @param callback
	 */
	public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback)
	{
		// Fails by default; only controllers that override it accept key presses.
		callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "sendKey: invoked on device that doesn't implement it."));
	}

	public void sendEvent(@NonNull String eventType, @NonNull JSONObject eventData)
	{
		Logger.d(logTag, "Send event = " + eventType + " with data = " + eventData);
		// Event type and data go to the sync client unchanged.
		syncController.sendEvent(eventType, eventData);
	}

	/**
	 * If the Controller is using the Chromecast implementation for its client class
	 */
	public boolean usesDefaultImplementation() {
		// Null-safe: with no registered type or no client class it returns false. For example,
		// TEST_DEVICE gives false and CHROMECAST gives true.
		return controllerType != null && controllerType.clientClass != null && controllerType.clientClass.equals(ChromecastDevice.class);
	}

	@Override
	public String toString() {
		// device.getDeviceType() must be non-null here, since its configKey is read directly.
		return String.format("[Device TYP:%s MAN:%s MOD:%s IP:%s MOD#:%s ID:%s]",
				device.getDeviceType().configKey,
				device.manufacturer,
				device.modelName,
				device.ipAddress,
				device.modelNumber,
				device.deviceId);
	}
}

/*
 * Wraps another ConfigDeviceController and hands each call shown here to it, so a subclass can
 * override only the calls it wants to change and inherit pass-through behaviour for the rest. Many
 * forwarding methods first write a verbose log line carrying the runtime subclass name, then call
 * the wrapped client with unchanged arguments and return its result as is. The wrapped client is
 * given at construction, its device is also passed to the superclass, and init runs last in the
 * constructor as a hook for subclasses. Because the constructor accepts any
 * ConfigDeviceController, including another extension, extensions can be stacked one inside
 * another.
 */
package tv.belsario.model.controllers.devices.extensions;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import keycodes.KeyCode;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.base.VolumeListener;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A base class for all Extensions
 * Default implementation is passthrough and calls the same callbacks in the same
 * order as the original deviceClient
 */

public class DeviceClientExtension extends ConfigDeviceController  {

    /**
     * One tag serves every log line in this class; the subclass name is put into each message
     * through getClass().getSimpleName(), so lines from different stacked extensions can still be
     * told apart.
     */
    private final String logTag = "DeviceClientExtension";

	/**
	 * The controller that every forwarding method calls. It is public only for tests and otherwise
	 * meant to be protected; subclasses read it directly, for example to reach its sync
	 * controller.
	 */
	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public ConfigDeviceController deviceClient;

    /**
     * deviceClient must be non-null, because its device is read before anything else and a null
     * would throw NullPointerException. The superclass receives that same device object, so the
     * extension and the client it wraps describe one device.
     */
    public DeviceClientExtension(ConfigDeviceController deviceClient) {
        super(deviceClient.device);
        this.deviceClient = deviceClient;
        // init is called from this constructor, so in a subclass it runs before that subclass's
        // field initializers and constructor body; an override cannot rely on subclass fields,
        // such as the metrics timer, being set yet.
        init();
    }

    /**
     * The default is empty, so extensions that need no setup need not override it.
     */
    protected void init() {
        // Subclasses can override this to run code right after the extension is constructed
    }

    // Feature Getters
    ///////////////////////////////////////////////////////////////////////
    @Override
	public boolean isPairingRequired() {
        Logger.v(logTag,String.format("%s: requiresPairing",getClass().getSimpleName()));
         // The pairing answer comes straight from the wrapped client; the extension adds nothing
         // but the log line.
         return this.deviceClient.isPairingRequired();
    }

    @Override
	public int getPairingDigits() {
        Logger.v(logTag,String.format("%s: getNumberOfPairingDigits",getClass().getSimpleName()));
        return this.deviceClient.getPairingDigits();
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: checkPairing",getClass().getSimpleName()));
        // The callback is handed on unchanged, so the wrapped client decides when, how often and
        // on which thread it is invoked.
        this.deviceClient.checkPairing(callback);
    }

    @Override
    public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: confirmPairing",getClass().getSimpleName()));
        this.deviceClient.confirmPairing(pin, callback);
    }

    @Override
    public int getSyncDelay() {
        Logger.v(logTag,String.format("%s: getResponsivenessCheckLevel",getClass().getSimpleName()));
        return this.deviceClient.getSyncDelay();
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: isAppRunning",getClass().getSimpleName()));
        this.deviceClient.probeConnection(callback);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: isAnyAppRunning",getClass().getSimpleName()));
        this.deviceClient.checkConnection(callback);
    }

    @Override
    public boolean isAppInstallRequired() {
        Logger.v(logTag,String.format("%s: requiresAppInstall",getClass().getSimpleName()));
         return this.deviceClient.isAppInstallRequired();
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: isAppInstalled",getClass().getSimpleName()));
        this.deviceClient.checkAppInstalled(callback);
    }

    @Override
    public boolean canLaunchAppStore() {
        Logger.v(logTag,String.format("%s: canLaunchAppStore",getClass().getSimpleName()));
         return this.deviceClient.canLaunchAppStore();
    }

    @Override
    public boolean canConfirmAppInstall() {
        Logger.v(logTag,String.format("%s: canConfirmAppInstall",getClass().getSimpleName()));
         return this.deviceClient.canConfirmAppInstall();
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: launchAppStore",getClass().getSimpleName()));
        this.deviceClient.launchAppStore(callback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: confirmAppInstall",getClass().getSimpleName()));
        this.deviceClient.confirmAppInstall(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: cancelAppInstall",getClass().getSimpleName()));
        this.deviceClient.cancelAppInstall(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: pollAppInstalled",getClass().getSimpleName()));
        this.deviceClient.pollAppInstalled(callback);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> params, boolean reconnect, DeviceConnector.ConnectionCallback callback) {
        Logger.v(logTag,String.format("%s: launchAndConnect",getClass().getSimpleName()));
        // The params map, the reconnect flag and the callback are all passed through untouched.
        // AppConnectionExtension overrides this method without calling it, so in that chain the
        // wrapped client never receives this call.
        this.deviceClient.launchAndConnect(params, reconnect, callback);
    }

    @Override
    public void disconnect(boolean pStopVideo, String reason) {
        Logger.d(logTag,String.format("In disconnect %s",getClass().getSimpleName()));

        // This line logs at debug level, unlike the verbose lines around it; the stop-video flag
        // and reason reach the wrapped client unchanged.
        this.deviceClient.disconnect(pStopVideo, reason);
    }

    // Video Commands
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void startVideo(VideoInfo videoInfo) {
        Logger.v(logTag,String.format("%s: start",getClass().getSimpleName()));
        this.deviceClient.startVideo(videoInfo);
    }

    @Override
    public void startVideoAt(VideoInfo videoInfo, long position) {
        // position is a long, which is why the format uses %d.
        Logger.v(logTag,String.format("%s: start with position: %d",getClass().getSimpleName(), position));
        this.deviceClient.startVideoAt(videoInfo, position);
    }

    @Override
    public void stopVideo(VideoInfo videoInfo, String reason) {
        Logger.v(logTag,String.format("%s: stop with reason: %s",getClass().getSimpleName(), reason));
        this.deviceClient.stopVideo(videoInfo, reason);
    }

    @Override
    public void loadVideo(VideoInfo videoInfo) {
        Logger.v(logTag,String.format("%s: play",getClass().getSimpleName()));
        this.deviceClient.loadVideo(videoInfo);
    }

    @Override
    public void playVideo(VideoInfo videoInfo) {
        Logger.v(logTag,String.format("%s: pause",getClass().getSimpleName()));
        this.deviceClient.playVideo(videoInfo);
    }

    @Override
    public void seekVideo(VideoInfo videoInfo, long pPosition) {
        Logger.v(logTag,String.format("%s: seek",getClass().getSimpleName()));
        this.deviceClient.seekVideo(videoInfo, pPosition);
    }

    @Override
    public boolean isPlaying() {
        Logger.v(logTag,String.format("%s: isVideoPlaying",getClass().getSimpleName()));
        return this.deviceClient.isPlaying();
    }

    // Current video related Commands
    ///////////////////////////////////////////////////////////////////////

    @Override
    public boolean supportsClosedCaptions() {
        // The closed-caption, track and volume methods from here on forward without logging, so
        // these calls leave no trace in this class's log.
        return this.deviceClient.supportsClosedCaptions();
    }

    @Override
    public void setVideoTracks(VideoInfo videoInfo, List<VideoTrackInfo> videoTracks) {
        this.deviceClient.setVideoTracks(videoInfo, videoTracks);
    }

    @Override
    public VideoTrackStatus getVideoTrackStatus() {
        return this.deviceClient.getVideoTrackStatus();
    }

    @Override
    public boolean supportsVolumeControl() {
        return this.deviceClient.supportsVolumeControl();
    }

    @Override
    public float getVolume() {
        return this.deviceClient.getVolume();
    }

    @Override
    public boolean supportsMute() {
        return this.deviceClient.supportsMute();
    }

    @Override
    public void setVolume(float v) {
        this.deviceClient.setVolume(v);
    }

    @Override
    public void setMute(boolean mute) {
        this.deviceClient.setMute(mute);
    }

    @Override
    public void addVolumeListener(VolumeListener l) {
        // The listener is registered on the wrapped client itself, so volume events come from that
        // client directly and do not pass through this extension; removal has to be given the same
        // listener instance.
        this.deviceClient.addVolumeListener(l);
    }

    @Override
    public void removeVolumeListener(VolumeListener l) {
        this.deviceClient.removeVolumeListener(l);
    }

    // Applet Commands
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void setAppId(String appId, ICommandCallback<Boolean> callback) {
        Logger.v(logTag,String.format("%s: launchApplet",getClass().getSimpleName()));
        this.deviceClient.setAppId(appId, callback);
    }

    // Sync
    ///////////////////////////////////////////////////////////////////////
    @Override
    public BaseSyncClient getSyncController() {
        Logger.v(logTag,String.format("%s: getSyncVideoClient",getClass().getSimpleName()));
        // The returned sync client is the wrapped client's own object; AppConnectionExtension
        // reads its channel id for its log lines.
        return deviceClient.getSyncController();
    }

    @Override
    public boolean launchApp(HashMap<String, String> userInfoProps, boolean reconnect, DeviceConnector.ConnectionCallback callback) {
        Logger.v(logTag,String.format("%s: launchApp",getClass().getSimpleName()));
        // The boolean result comes from the wrapped client unchanged.
        return this.deviceClient.launchApp(userInfoProps, reconnect, callback);
    }


    @Override
    public void connectFromSync(SyncChannelConfig channelConfig, boolean reconnect, IChannelProvider.IChannelStatusCallback callback) {
        Logger.v(logTag,String.format("%s: connectToSync",getClass().getSimpleName()));
        this.deviceClient.connectFromSync(channelConfig, reconnect, callback);
    }

    @Override
    public void unlaunchApp(String reason) {
        Logger.v(logTag,String.format("%s: unLaunchApp",getClass().getSimpleName()));
        // AppConnectionExtension calls unlaunchApp and disconnectFromSync on itself, so those
        // calls pass through this method and reach any further override before the wrapped client.
        this.deviceClient.unlaunchApp(reason);
    }

    @Override
    public void disconnectFromSync() {
        Logger.v(logTag,String.format("%s: disconnectFromSync",getClass().getSimpleName()));
         this.deviceClient.disconnectFromSync();
    }

    @Override
    public void sendKey(KeyCode key, ICommandCallback<Boolean> cb) {
        Logger.v(logTag,String.format("%s: sendKey with key = %s",getClass().getSimpleName(), key));
        deviceClient.sendKey(key, cb);
    }

    @Override
    public void sendEvent(@NonNull String event, @NonNull JSONObject data) {
        // Both arguments are marked non-null and are forwarded without logging.
        deviceClient.sendEvent(event, data);
    }

    // Properties
    ///////////////////////////////////////////////////////////////////////
    public Device2 getDevice() {
        // This reads the device from the wrapped client each time it is called rather than using
        // the superclass copy; it has no @Override annotation.
        return this.deviceClient.device;
    }

    @Override
    public SyncChannelConfig getChannelConfig() {
        Logger.v(logTag,String.format("%s: getSyncChannelConfig",getClass().getSimpleName()));
        return deviceClient.getChannelConfig();
    }

    /****
     * Returns a channel config for the appId that is passed in
     */
    @Override
    public SyncChannelConfig getChannelConfigForApp(String appId){
        Logger.v(logTag,String.format("%s: getSyncChannelConfig with appId",getClass().getSimpleName()));
        // The appId goes to the wrapped client as is, and the config it returns is passed back
        // unchanged.
        return deviceClient.getChannelConfigForApp(appId);
    }

    @Override
    public String getChannelDisplayName() {
        Logger.v(logTag,String.format("%s: getChannelAlias",getClass().getSimpleName()));
        return deviceClient.getChannelDisplayName();
    }

    @Override
    public String getAppId() {
        Logger.v(logTag,String.format("%s: getAppID",getClass().getSimpleName()));
        return deviceClient.getAppId();
    }

    @Override
    public boolean usesDefaultImplementation() {
        // The wrapped client's answer is reported, so wrapping a client does not change what this
        // check returns.
        return this.deviceClient.usesDefaultImplementation();
    }

    @Override
    public String toString() {
        // Printing an extension shows the wrapped client's text, so log output names the inner
        // client and not the wrapper.
        return deviceClient.toString();
    }
}

package tv.belsario.api.session;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

/**
 * Information about the current session state, screen device,
 * and clients that can control the screen device.
 * <p>
 * Available to use when SessionState is CONNECTED.
 */
@SuppressWarnings("WeakerAccess")
public class BelsarioSession {
    private static final String TAG = "VZBSDK_BelsarioSession";
    private BelsarioScreen belsarioScreen;
    private VolumeClient volumeClient;
    private VideoClient videoClient;
    private BelsarioEventManager eventManager;
    private ConfigDeviceController deviceController;

    /**
     * The private constructor always throws, so a session needs a connected device.
     */
    private BelsarioSession() {
        throw new RuntimeException("Must initialize BelsarioSession with a DeviceInstance");
    }

    /**
     * To be used internally. Creates a new BelsarioSession with the given parameters.
     *
     * @param device the connected device
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public BelsarioSession(Device2 device) {
        this.belsarioScreen = new BelsarioScreen(device);
        // The volume client and the event manager use the same controller taken from the device.
        this.volumeClient = new VolumeClient(device.deviceController);
        // The video client is tied to the process-wide current video model, not to this device, so
        // all sessions share one model.
        this.videoClient = new VideoClient(CurrentVideoModel.getInstance());
        this.deviceController = device.deviceController;
        this.eventManager = new BelsarioEventManager(deviceController);
    }

    /**
     * send an event and its data to an app installed on the screen
     * @param eventName
     * @param data
     */
    @Deprecated
    public void sendEventWithName(@NonNull String eventName, @NonNull JSONObject data){
        Logger.d(TAG, "Send event = " + eventName +  " with data = " + data);
        eventManager.sendEventWithName(eventName, data);
    }

    /**
     * Information about the screen device.
     *
     * @return the current screen device
     */
    public BelsarioScreen getBelsarioScreen() {
        return belsarioScreen;
    }

    /**
     * A volume client for controlling the screen device's audio.
     *
     * @return the screen device's volume client
     */
    public VolumeClient getVolumeClient() {
        return volumeClient;
    }

    /**
     * A video client for controlling and listening to video playback
     * on the screen device.
     *
     * @return the screen device's video client
     */
    public VideoClient getVideoClient() {
        return videoClient;
    }

    /**
     * Send an event to the webapp on the streaming device
     *
     * @return the screen device's event manager
     */
    public BelsarioEventManager getBelsarioEventManager() {
        return eventManager;
    }


    /**
     * To be used internally. Called when a session's screen device disconnects.
     */
    @VisibleForTesting
    void release() {
        // After release the volume client has no controller and the video client has no model, so
        // a session kept by a caller stops controlling the screen.
        volumeClient.release();
        videoClient.clearListeners();
    }
}

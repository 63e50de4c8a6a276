package tv.belsario.api.session;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.keystore.video.CurrentVideoModel;
import tv.belsario.utils.Logger;

/**
 * Get BelsarioSession instance. This gives access to BelsarioSession clients that helps
 * communication with {@link BelsarioScreen} connected to the device.
 */
public class BelsarioSession {
    private static final String TAG = "VZBSDK_" + BelsarioSession.class.getSimpleName();

    /**
     * BelsarioScreen instance
     */
    private BelsarioScreen screen;

    /**
     * VolumeClient instance
     */
    private VolumeClient volumeClient;

    /**
     * VideoClient instance
     */
    private VideoClient videoClient;

    /**
     * BelsarioEventManager instance
     */
    private BelsarioEventManager eventManager;

    /**
     * Reference for {@link BaseAppController} connected to this Session
     */
    private BaseAppController sessionDevice;

    /**
     * Private constructor. BelsarioSession is not intended to be instantiated directly.
     */
    private BelsarioSession() {
        // Blocks no-arg construction; a session always needs a device.
        throw new RuntimeException("Must initialize BelsarioSession with a DeviceInstance");
    }

    /**
     * Creates a session for the given connected device
     * @param device a {@link DeviceInstance} instance
     */
    @VisibleForTesting(otherwise = 3)
    public BelsarioSession(DeviceInstance device) {
        // Volume and event manager are bound to the device session, while video status comes from
        // the shared current video model.
        screen = new BelsarioScreen(device);
        volumeClient = new VolumeClient(device.session);
        videoClient = new VideoClient(CurrentVideoModel.getInstance());
        sessionDevice = device.session;
        eventManager = new BelsarioEventManager(sessionDevice);
    }

    /**
     * Send Belsario event with data to the connected screen
     * @param eventName a String
     * @param data a JSONObject
     */
    @Deprecated
    public void sendEventWithName(@NonNull String eventName, @NonNull JSONObject data) {
        Logger.d(TAG, "Send event = " + eventName + " with data = " + data);
        eventManager.sendEventWithName(eventName, data);
    }

    /**
     * Get BelsarioScreen instance
     * @return a BelsarioScreen instance
     */
    public BelsarioScreen getBelsarioScreen() {
        return screen;
    }

    /**
     * Get VolumeClient instance
     * @return a VolumeClient instance
     */
    public VolumeClient getVolumeClient() {
        return volumeClient;
    }

    /**
     * Get VideoClient instance
     * @return a VideoClient instance
     */
    public VideoClient getVideoClient() {
        return videoClient;
    }

    /**
     * Get BelsarioEventManager instance
     * @return a BelsarioEventManager instance
     */
    public BelsarioEventManager getBelsarioEventManager() {
        return eventManager;
    }

    /**
     * Package-private, called by the session manager when the connected state ends.
     */
    void releaseClients() {
        volumeClient.release();
        videoClient.release();
    }

}

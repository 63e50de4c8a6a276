/*
 * Simulates a connected device so that pairing, app-status, app-store, install and launch flows
 * can run without hardware. Each operation posts a Runnable with AsyncManager.runOnUIDelayed,
 * using a delay from ControllerProperties, and then reports a configured outcome to the callback.
 * The properties come from a service of the device that provides them, or from
 * setControllerProperties, and must be present before any delayed operation is called. The sync
 * client is replaced by one whose channel only delegates to BaseChannel, and the video methods do
 * nothing.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.AppStoreInstaller;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.base.PairingHandler;
import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallStatusSource;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.services.ControllerPropertiesProvider;
import tv.belsario.model.types.services.Service2;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * A configurable implementation of DeviceController used to simulate a real connected device for testing/debugging.
 *
 */
public class SimulatedDeviceController extends ConfigDeviceController
        implements PairingHandler,
        AppInstallStatusSource,
        AppStoreInstaller {

    /**
     * Read on every call. It stays null if no service supplies properties, and the delayed
     * operations then throw NullPointerException when they read it, so properties must be set
     * first.
     */
    private ControllerProperties controllerProperties;

    public SimulatedDeviceController(Device2 deviceInstance) {
        super(deviceInstance);
        // Replaces the inherited sync client. getChannel builds a new BaseChannel with an empty
        // name on every call, and its send only calls the base implementation.
        syncController = new BaseSyncClient() {
            @Override
            public BaseChannel getChannel() {
                return new BaseChannel("") {
                    @Override
                    public void send(SyncMessage jsonToSend, ICommandCallback<Boolean> callback) {
                        super.send(jsonToSend, callback);
                    }
                };
            }
        };

        // determine controller properties
        for (Service2 serviceInfo : deviceInstance.services.values()) {
            if (serviceInfo instanceof ControllerPropertiesProvider) {
                ControllerProperties properties = ((ControllerPropertiesProvider) serviceInfo).getControllerProperties();
                // When several services provide non-null properties, the last one in the services
                // map's iteration order wins.
                if (properties != null) {
                    this.controllerProperties = properties;
                }
            }
        }
    }

    /**
     * Second wait of a successful launchAndConnect: success is reported after another
     * launchAndConnectDelay, on top of the one already spent.
     */
    private void notifyConnectionSuccess(final DeviceConnector.ConnectionCallback callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionSuccess();
            }
        }, controllerProperties.getLaunchAndConnectDelay());
    }

    /**
     * Replaces the properties for all later calls and returns its argument. Runnables already
     * posted read the new object when they run, although their delay was taken from the old one.
     */
    public ControllerProperties setControllerProperties(ControllerProperties controllerProperties) {
        this.controllerProperties = controllerProperties;
        return controllerProperties;
    }

    public ControllerProperties getProperties() {
        return controllerProperties;
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {
        // Answers synchronously, with no delay, so this probe always reports a live connection.
        callback.onSuccess(true);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void checkPairing(final ICommandCallback<Boolean> callback) {

        // The delay is read now, but the outcome flag is read when the Runnable runs. Changing the
        // properties in between therefore alters the result but not the wait.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(controllerProperties.isCheckPairingShouldSucceed());
            }
        }, controllerProperties.getCheckPairingDelay());
    }

    @Override
    public void confirmPairing(final String pinCode, final ICommandCallback<Boolean> callback) {

        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                // Only "123" and "12345678" are accepted as valid pins
                callback.onSuccess("123".equals(pinCode) || "12345678".equals(pinCode));
            }
        }, controllerProperties.getConfirmPairingDelay());
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        // Failure mode takes precedence: when it is set, onFailure is sent after appStatusDelay
        // and appStatusInstalled is never read.
        if (controllerProperties.isShouldAppStatusInvokeFailureCallback()) {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                            "Failed to fetch AppStatus"));
                }
            }, controllerProperties.getAppStatusDelay());
        } else {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(controllerProperties.isAppStatusInstalled());
                }
            }, controllerProperties.getAppStatusDelay());
        }
    }

    @Override
    public void checkInstalled(final ICommandCallback<Boolean> callback) {
        // Reports appStatusAvailable rather than appStatusInstalled, using the same appStatusDelay
        // as checkAppInstalled.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(controllerProperties.isAppStatusAvailable());
            }
        }, controllerProperties.getAppStatusDelay());
    }

    @Override
    public boolean canLaunchAppStore() {
        // The defaults leave shouldUseCanLaunchAppStore false, so the base class decides unless
        // the properties enable this override.
        if (controllerProperties.isShouldUseCanLaunchAppStore()) {
            return controllerProperties.isCanLaunchAppStore();
        } else {
            return super.canLaunchAppStore();
        }
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback) {

        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(controllerProperties.isLaunchAppStoreShouldSucceed());
            }
        }, controllerProperties.getLaunchAppStoreDelay());
    }

    @Override
    public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(controllerProperties.isConfirmAppInstallShouldSucceed());
            }
        }, controllerProperties.getConfirmAppInstallDelay());
    }

    @Override
    public boolean canConfirmAppInstall() {
        // Answers immediately, with no delay.
        return controllerProperties.isCanConfirmAppInstall();
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // Do Nothing
        callback.onSuccess(true);
    }

    @Override
    public void pollAppInstalled(final ICommandCallback<Boolean> callback) {

        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                // With the default pollingAppInstallDelay of 7000, a poll answers with
                // pollingAppInstallShouldSucceed after that long.
                callback.onSuccess(controllerProperties.isPollingAppInstallShouldSucceed());
            }
        }, controllerProperties.getPollingAppInstallDelay());
    }

    @Override
    public void launchAndConnect(
            HashMap<String, String> map,
            boolean isReconnectOnly,
            final DeviceConnector.ConnectionCallback callback) {
        // Neither the map nor isReconnectOnly affects the outcome. With the defaults, the status
        // change is sent after 5000, then notifyConnectionSuccess waits another 5000, so success
        // arrives 10000 after the call.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                if (controllerProperties.isLaunchAndConnectShouldSucceed()) {
                    // The status update is sent immediately inside this Runnable, ahead of the
                    // delayed success.
                    callback.onStatusChanged(1, "launched", 2);
                    notifyConnectionSuccess(callback);
                } else {
                    callback.onConnectionFailure(BelsarioError.newError(""));
                }
            }
        }, controllerProperties.getLaunchAndConnectDelay());
    }

    @Override
    public String getAppId() {
        return super.getAppId();
    }

    @Override
    public void startVideoAt(VideoInfo videoInfo, long seekTime) {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void stopVideo(VideoInfo videoInfo, String stopReason) {

    }

    @Override
    public void loadVideo(VideoInfo videoInfo) {

    }

    @Override
    public void playVideo(VideoInfo videoInfo) {

    }

    @Override
    public void seekVideo(VideoInfo videoInfo, long seekTime) {

    }
}

/*
 * Wraps a real device controller and presents it as a channel bound to the app ID in the shared
 * ConfigManager. Most calls go straight to the wrapped controller. Pairing and app-store calls go
 * through only when the wrapped controller implements the matching interface. launchApp asks the
 * wrapped controller to launch and connect with the configured app ID. LaunchAndConnectListener
 * then, unless this is a reconnect, calls launchApplet to set that app ID on the wrapped
 * controller before the caller hears of success.
 */
package tv.belsario.model.controllers.devices.proxy;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.AppStoreInstaller;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.base.PairingHandler;
import tv.belsario.model.controllers.devices.base.VolumeListener;
import keycodes.KeyCode;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppletChannelProxy extends ConfigDeviceController implements PairingHandler, AppStoreInstaller {

    static final String LOG_TAG = "a";

    /**
     * The wrapped controller; the proxy's own device field is taken from it in the constructor.
     */
    private ConfigDeviceController realController;

    public AppletChannelProxy(ConfigDeviceController realDeviceController) {
        super(realDeviceController.device);
        realController = realDeviceController;
    }

    // sets the configured app ID on the real device controller
    final void launchApplet(final ICommandCallback<Boolean> callback) {
        // The app ID is read from the ConfigManager singleton at call time. Both outcomes of
        // setAppId are logged and then relayed unchanged to the caller.
        String appId = ConfigManager.getInstance().getAppID();
        Logger.d(LOG_TAG, "VGA [B] Starting LaunchApplet for applet = " + appId);
        realController.setAppId(appId, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.d(LOG_TAG, "VGA [B] LaunchApplet for applet succeeded");
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "VGA [B] LaunchApplet for applet failed");
                callback.onFailure(error);
            }
        });
    }

    /* DELEGATED */

    @Override
    public boolean canConfirmAppInstall() {
        return realController.canConfirmAppInstall();
    }

    @Override
    public int getSyncDelay() {
        return realController.getSyncDelay();
    }

    /* OVERRIDES */
    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        // When the wrapped controller does not implement PairingHandler, nothing happens and the
        // callback is not called; confirmPairing below behaves the same way.
        if (realController instanceof PairingHandler) {
            ((PairingHandler)realController).checkPairing(callback);
        }
    }

    @Override
    public void confirmPairing(String pairingCode, ICommandCallback<Boolean> callback) {
        if (realController instanceof PairingHandler) {
            ((PairingHandler)realController).confirmPairing(pairingCode, callback);
        }
    }

    /**
     * Returns a fixed 2 instead of asking the wrapped controller.
     */
    public int getConnectionMode() {
        return 2;
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> connected) {
        realController.probeConnection(connected);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> connected)
    {
        realController.checkConnection(connected);
    }

    @Override
    public boolean isAppInstallRequired() {
        return realController.isAppInstallRequired();
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "isAppInstalled");
        realController.checkAppInstalled(callback);
    }

    @Override
    public boolean canLaunchAppStore() {
        // Returns false when the wrapped controller is not an AppStoreInstaller. The void
        // app-store methods below do nothing in that case and never call their callback.
        if (realController instanceof AppStoreInstaller) {
            return ((AppStoreInstaller)realController).canLaunchAppStore();
        }
        return false;
    }

    public boolean canConfirmAppInstallDummy() {
        // Does the AppStoreInstaller type check that canConfirmAppInstall skips, because
        // canConfirmAppInstall asks the wrapped controller directly.
        if (realController instanceof AppStoreInstaller) {
            return ((AppStoreInstaller)realController).canConfirmAppInstall();
        }
        return false;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        if (realController instanceof AppStoreInstaller) {
            ((AppStoreInstaller)realController).launchAppStore(callback);
        }
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        if (realController instanceof AppStoreInstaller) {
            ((AppStoreInstaller)realController).confirmAppInstall(callback);
        }
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        if (realController instanceof AppStoreInstaller) {
            ((AppStoreInstaller)realController).cancelAppInstall(callback);
        }
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        if (realController instanceof AppStoreInstaller) {
            ((AppStoreInstaller)realController).pollAppInstalled(callback);
        }
    }

    @Override
    public String getChannelDisplayName() {
        // Uses this proxy's device, which is the wrapped controller's device. For example, the
        // friendly name "Living Room" gives "AppletChannel [Living Room]".
        return String.format("AppletChannel [%s]", device.friendlyName);
    }

    @Override
    public SyncChannelConfig getChannelConfig() {
        // Asks the wrapped controller for the channel config of the configured app ID, not for its
        // own channel config.
        return realController.getChannelConfigForApp(ConfigManager.getInstance().getAppID());
    }

    @Override
    public String getAppId() {
        return realController.getAppId();
    }

    @Override
    public boolean launchApp(HashMap<String, String> launchParamsDUMMY, boolean reconnect, DeviceConnector.ConnectionCallback cb) {
        // Launches with the configured app ID; the passed params are not used.
        final HashMap<String, String> appRelLaunchParams = new HashMap<String, String>() {{
            // The double-brace initializer creates an anonymous HashMap subclass holding only the
            // appid entry, read from the ConfigManager singleton.
            put("appid", ConfigManager.getInstance().getAppID());
        }};
        Logger.v(LOG_TAG, "VGA [A] Launching VGA App with params: appid=" + ConfigManager
                .getInstance().getAppID());
        // The listener gets the reconnect flag, so it can skip launchApplet on reconnects. The
        // method returns true at once, and the real outcome arrives later on cb.
        realController.launchAndConnect(appRelLaunchParams, reconnect, new LaunchAndConnectListener(this, cb, reconnect));
        return true;
    }

    @Override
    public void unlaunchApp(String endSessionDUMMY) {
        // The end-session argument is forwarded as is, and the first disconnect argument is
        // always false.
        realController.disconnect(false, endSessionDUMMY);
    }

    /* PASSTHROUGHS */

    @Override
    public boolean supportsClosedCaptions() {
        // Closed captions, volume, mute, volume listeners and key presses are all passed to the
        // wrapped controller unchanged, with no type checks.
        return realController.supportsClosedCaptions();
    }

    @Override
    public boolean supportsVolumeControl() {
        return realController.supportsVolumeControl();
    }

    @Override
    public float getVolume() {
        return realController.getVolume();
    }

    @Override
    public boolean supportsMute() {
        return realController.supportsMute();
    }

    @Override
    public void setVolume(float level) {
        realController.setVolume(level);
    }

    @Override
    public void setMute(boolean mute) {
        realController.setMute(mute);
    }

    @Override
    public void addVolumeListener(VolumeListener listener) {
        realController.addVolumeListener(listener);
    }

    @Override
    public void removeVolumeListener(VolumeListener listener) {
        realController.removeVolumeListener(listener);
    }

    @Override
    public void sendKey(KeyCode key, ICommandCallback<Boolean> callback) {
        realController.sendKey(key, callback);
    }

    @Override
    public boolean usesDefaultImplementation() {
        return realController.usesDefaultImplementation();
    }
}

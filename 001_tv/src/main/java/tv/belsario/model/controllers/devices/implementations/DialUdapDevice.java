/*
 * Controls a TV through two services copied from its media renderer SSDP entry: a DIAL controller
 * for checking, installing and launching the app, and a UDAP remote for pairing, opening the app
 * store and pressing OK. The constructor points the DIAL copy at the apps URL and builds both
 * controllers from the device type's config. launchApp first asks DIAL whether the app is running,
 * and only a first connect, not a reconnect, goes on to launch it. Results reach the caller
 * through a connection callback that may be null.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector.ConnectionCallback;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.controllers.services.udap.UdapRemoteController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

// ************************************
// DIAL/UDAP specific processing
//
// ************************************

public class DialUdapDevice extends ConfigDeviceController {

    static final String TAG = "e";

    // the TV's DIAL apps URL (%s: its address), unless the setting (system property) tv.belsario.netcast.dial.url says otherwise
    private final String dialAppsUrlFormat = System.getProperty("tv.belsario.netcast.dial.url", "http://%s:56789/apps/");
    private final long timeoutMs = 7000;

    private DialAppController dialService;
    private UdapRemoteController udapService;

    public DialUdapDevice(Device2 deviceInstance) {
        super(deviceInstance);

        // The cast requires the MEDIA_RENDERER entry to be an SsdpService, because both derived
        // services are seeded from it.
        SsdpService mediaRenderer = (SsdpService) deviceInstance.services.get(ServiceType.MEDIA_RENDERER);

        // Set control URL for DIAL service
        SsdpService dialService = new SsdpService(mediaRenderer);
        dialService.serviceType = ServiceType.DIAL;
        dialService.controlUrl = String.format(dialAppsUrlFormat, dialService.ipAddress);

        // Create UDAP service
        SsdpService udapService = new SsdpService(mediaRenderer);
        udapService.serviceType = ServiceType.UDAP;

        ScreenDeviceConfig deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();
        // The DIAL controller is keyed by the configured DIAL app name and the UDAP controller by
        // the configured app store id.
        this.dialService = new DialAppController(deviceConfig.mDialName, dialService);
        this.udapService = new UdapRemoteController(deviceConfig.mAppStoreId, udapService);
    }

    /**
     * Asks DIAL to start the app and maps the answer onto the connection callback. True becomes
     * connection success, false becomes an APP_NOT_RUNNING error, and a request failure is passed
     * on unchanged.
     */
    private void launchDialApp(final HashMap<String, String> deepLinkArgs,
                               final ConnectionCallback callback) {

        dialService.launchApp(deepLinkArgs, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    if (callback != null) {
                        // Success is reported as soon as DIAL accepts the launch, before any hello
                        // response arrives.
                        callback.onConnectionSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "DIAL error launching app"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (callback != null) {
                    callback.onConnectionFailure(error);
                }
            }
        });
    }

    @Override
    public int getSyncDelay() {return 1;}

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {
        // Probing only asks DIAL whether the app is currently running.
        dialService.isAppRunning(callback);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        // Pairing runs over UDAP: pair starts it, and confirmPairingKey below sends the user's
        // PIN.
        udapService.pair(callback);
    }

    @Override
    public void confirmPairing(String pinCode, ICommandCallback<Boolean> callback) {
        udapService.confirmPairingKey(pinCode, callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialService.isAppAvailable(callback);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // The caller's callback is wrapped, so success reaches it 7000 ms after the store launch
        // while failure reaches it at once.
        udapService.launchAppStore(new AppStoreLaunchCallback(this, callback));
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        // Confirming an install is done by sending the remote's OK key over UDAP.
        udapService.sendOkKey(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        dialService.pollAppInstalled(callback);
    }

    /**
     * Returns true at once, and the outcome arrives later through the callback. A running app
     * gives success. A stopped app with isReconnect true gives an APP_NOT_RUNNING failure with no
     * launch attempt. A stopped app on a first connect goes to launchDialApp.
     */
    @Override
    public boolean launchApp(final HashMap<String, String> deepLinkArgs, final boolean isReconnect, final ConnectionCallback callback) {

        dialService.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    if (callback != null) {
                        callback.onConnectionSuccess();
                    }
                } else {
                    // A reconnect never starts the app; it succeeds only if the app is already up.
                    if (isReconnect) {
                        if (callback != null) {
                            callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                        }
                    } else {
                        launchDialApp(deepLinkArgs, callback);
                    }

                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    callback.onConnectionFailure(error);
                }
            }
        });

        // True is returned before DIAL answers, so it says nothing about whether the connection
        // worked.
        return true;
    }

}

/*
 * Connects to a TV through its web control API as a chain of asynchronous steps that share one
 * pending callback. launchApp stores the callback, registers an RSVP through RendezvousController,
 * and then asks whether a web app is already running. If one is, a Timer polls the sync client
 * once per interval for a connection; otherwise a launch is sent. A launch that reports false with
 * its retry flag set terminates the current app and tries once more without the flag, and an
 * expired poll also terminates and relaunches. Each terminal step reports to pendingCallback once
 * and clears it.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.rendezvous.RendezvousController;
import tv.belsario.model.controllers.services.sonyscalarweb.SonyScalarWebController;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Interface to control devices that support the SonyScalarWeb API
 *
 */
public class SonyScalarWebDeviceController extends ConfigDeviceController {

    private static final String TAG = "m";

    /**
     * Period of the sync poll. scheduleAtFixedRate runs the first check immediately and then one
     * every 1000.
     */
    private final long pollIntervalMs = 1000;
    private final int maxWaitRounds = 4;


    private SonyScalarWebController sonyWebApi;

    /**
     * Callback of the launch in progress. Each completion path calls it once and sets it to null,
     * so a second report is dropped. A new launchApp call overwrites it.
     */
    private DeviceConnector.ConnectionCallback pendingCallback;

    public SonyScalarWebDeviceController(Device2 deviceInstance) {
        super(deviceInstance);

        // Builds the API wrapper from the configured app store id and the device's SonyScalarWeb
        // service entry, cast to SsdpService.
        String appStoreId = deviceInstance.getDeviceType().getDeviceConfig().mAppStoreId;
        sonyWebApi = new SonyScalarWebController(appStoreId, (SsdpService) deviceInstance.services.get(ServiceType.SONY_SCALAR_WEB_API));
    }

    @Override
    public int getSyncDelay() {
        return 2;
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        // Uses the same AV-content command that checkAnyWebAppRunning sends to ask whether a web
        // app is running.
        sonyWebApi.sendAvContentCommand(callback);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        sonyWebApi.checkPairing(callback);
    }

    @Override
    public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
        sonyWebApi.confirmPairing(pin, callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        sonyWebApi.verifyConnection(callback);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean reconnnect, final DeviceConnector.ConnectionCallback callback) {

        // Reconnect is never attempted: it fails at once with APP_NOT_RUNNING and leaves
        // pendingCallback untouched.
        if (reconnnect) {
            callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
            return true;
        }

        pendingCallback = callback;

        String overrideAppId = null;
        // An optional app id override may be passed in the params
        if (params != null) {
            overrideAppId = params.get("appid");
        }

        // Captured as final so the anonymous callbacks below can pass the params on to the next
        // steps.
        final HashMap<String, String> launchParams = params;

        Logger.v(TAG, "Setting RSVP");
        // The RSVP is registered first. The chain continues to the running-app check only after it
        // succeeds, and an RSVP failure ends the launch with its error.
        RendezvousController rs = new RendezvousController();
        rs.setRsvp(getAppId(), overrideAppId,
                device.getDeviceType().configKey,
                device.deviceId, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        Logger.v(TAG, "RSVP onSuccess()");
                        checkAnyWebAppRunning(launchParams);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.e(TAG, "SetRSVP failed!");

                        if (pendingCallback != null) {
                            pendingCallback.onConnectionFailure(error);
                            pendingCallback = null;
                        }
                    }
                }
        );

        return true;
    }

    /**
     * Second step of a launch: a running web app starts the sync poll; otherwise the private
     * launchApp overload is called with retry enabled.
     */
    private void checkAnyWebAppRunning(final HashMap<String, String> launchParams) {
        Logger.v(TAG, "Calling isAnyWebAppRunning...");
        sonyWebApi.sendAvContentCommand(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAnyWebAppRunning) {
                Logger.v(TAG, "cmdIsAnyWebAppRunning onSuccess() isRunning: " + isAnyWebAppRunning);
                if (isAnyWebAppRunning) {
                    startSyncTimer(launchParams);
                } else {
                    // This is the private two-argument launchApp, not the public override.
                    launchApp(launchParams, true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Failed to check if any web app is running");

                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
            }
        });
    }

    /**
     * Terminates the current app through IRCC and, whenever that call succeeds, relaunches with
     * the given retry flag. A failed terminate ends the launch with its error.
     */
    private void terminateCurrentApp(final HashMap<String, String> params, final boolean reTry) {
        Logger.v(TAG, "Terminating current app ...");
        sonyWebApi.terminateAppsWithIrcc(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean didTerminate) {
                launchApp(params, reTry);
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
            }
        });
    }

    /**
     * Sends the launch. True completes the pending callback with success. False either terminates
     * and retries once with reTry cleared, or fails with COMMAND_FAILED when reTry is already
     * false. For example, launchApp(p, true) returning false twice runs terminateCurrentApp(p,
     * false), then launchApp(p, false), then reports failure.
     */
    private void launchApp(final HashMap<String, String> params, final boolean reTry) {
        Logger.v(TAG, "Launching new app");
        sonyWebApi.launchApp(params, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean didLaunch) {
                if (didLaunch) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");

                    if (pendingCallback != null) {
                        // Declare success as soon as the launch call succeeds
                        pendingCallback.onConnectionSuccess();
                        pendingCallback = null;
                    }
                } else if (reTry) {
                    // Terminate the current app and try launching once more
                    Logger.v(TAG, "Terminating and retrying again ...");
                    terminateCurrentApp(params, false);
                } else {
                    Logger.w(TAG, "Could not launch app!");

                    if (pendingCallback != null) {
                        pendingCallback.onConnectionFailure(BelsarioError
                                .newError("COMMAND_FAILED", "Could not launch app"));
                        pendingCallback = null;
                    }
                }

            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");

                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
            }
        });
    }

    /**
     * Runs on the Timer's own background thread, so pendingCallback may be completed from that
     * thread. It counts checks made without a sync connection and, after maxWaitRounds of them,
     * cancels the timer and falls back to terminate-and-relaunch. With the 1000 interval, checks
     * at 0, 1000, 2000 and 3000 raise waitRound to 4, and the check at 4000 gives up if there is
     * still no connection.
     */
    private final class SyncHelloPollTask extends TimerTask {
        Timer t;

        HashMap<String, String> params;

        private int waitRound = 0;
        private final int maxWaitRounds = 4;

        /**
         * Set before each cancel so that any run happening after the task has finished returns at
         * once.
         */
        private boolean alreadyDone;

        public SyncHelloPollTask(Timer t, HashMap<String, String> params) {
            this.t = t;
            this.alreadyDone = false;
            this.params = params;
        }

        @Override
        public void run() {

            if (alreadyDone) {
                return;
            }

            // A CONNECTED sync client is taken as the app's hello and ends the wait with success.
            if (syncController.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED) {
                Logger.v(TAG,
                        "Declaring app launch success because we got sync hello");

                alreadyDone = true;
                t.cancel();

                if (pendingCallback != null) {
                    pendingCallback.onConnectionSuccess();
                    pendingCallback = null;
                }
            } else if (waitRound < maxWaitRounds) {
                waitRound++;
                Logger.v(TAG,
                        "No sync hello yet, starting wait round = " + waitRound
                        + "(" + maxWaitRounds + ")");
            } else {
                Logger.v(TAG, "Timer expired. Terminating current app ...");

                alreadyDone = true;
                t.cancel();
                // Relaunches with retry enabled, so a failed relaunch may terminate once more
                // before giving up.
                terminateCurrentApp(params, true);
            }
        }
    }

    private void startSyncTimer(HashMap<String, String> params) {
        Logger.v(TAG, "Launching timer to check sync");

        // A new Timer is created per poll. The task itself cancels it on success or on expiry.
        Timer t = new Timer();
        t.scheduleAtFixedRate(new SyncHelloPollTask(t, params), 0,
                pollIntervalMs);
    }
}

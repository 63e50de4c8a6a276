/*
 * Launches a web app on a screen through a chain of asynchronous steps that all report to one
 * stored launch listener. A launch first registers a rendezvous with RendezvousController, then
 * asks SonyPairing about content access. On true, it polls the device channel about once a second
 * for a connection; otherwise it launches directly. A launch answered with false, or a poll that
 * runs out of rounds, terminates apps and launches again. launchListener is the state these steps
 * share: each final step reports to it and then clears it, and every new launchApp call replaces
 * it.
 */
package tv.belsario.appcontrol.controller;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.model.controllers.services.rendezvous.RendezvousController;
import tv.belsario.sony.pairing.SonyPairing;
import tv.belsario.device.appcontrol.client.sync.channel.DeviceChannel;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Controller for Sony web apps.
 * Before the app is launched, an RSVP carrying the device id is sent out.
 */
public class SonyWebAppController extends BaseAppController {

    // Logging
    private static final String TAG = SonyWebAppController.class.getSimpleName();

    // Launch wait frequency
    private final long pollIntervalMs = 1000;
    private final int maxSyncWaitRounds = 4;
    /**
     * Listener of the launch in progress. launchApp sets it, and whichever step reaches an outcome
     * reports to it and sets it to null, so later steps see null and stay silent.
     */
    private AppLaunchListener launchListener;

    // Pairing stuff
    private SonyPairing sonyClient;

    /**
     * The SonyPairing client is built from the screen config's app store id and the
     * SONY_SCALAR_WEB_API service record, which is cast to DeviceInfo.
     */
    public SonyWebAppController(DeviceInstance dinstance) {
        super(dinstance);

        String appStoreId = dinstance.getDeviceType().getScreenConfig().mAppStoreId;
        sonyClient = new SonyPairing(appStoreId, (DeviceInfo)dinstance.services.get(ServiceType.SONY_SCALAR_WEB_API));
    }


    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        sonyClient.checkAvContentAccess(callback);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        sonyClient.checkPairing(callback);
    }

    @Override
    public void checkPin(String pin, ICommandCallback<Boolean> callback) {
        sonyClient.confirmPairing(pin, callback);
    }

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        sonyClient.assumePaired(callback);
    }

    @Override
    public SyncChannelConfig getChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean onlyIfRunning, AppLaunchListener listener) {

        // Check only is handled differently here
        if (onlyIfRunning) {
            // Check-only requests fail at once with APP_NOT_RUNNING without asking the device. The
            // listener is not stored, so no later step reports to it.
            listener.onLaunchFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
            return true;
        } else {
            this.launchListener = listener;
        }

        // App ID
        String appId = null;
        if (null != params) {
            // With null params, appId stays null and is passed to setRsvp as it is; the same null
            // map is handed on to later steps.
            appId = params.get("appid");
        }

        // Send out RSVP
        Logger.v(TAG, "Setting RSVP");
        // The RSVP carries getDeviceId(), the app id, the device type's IP address and the raw
        // deviceInstance.deviceId. ensureAppLaunched runs only after the RSVP succeeds.
        new RendezvousController().setRsvp(getDeviceId(), appId, deviceInstance.getDeviceType().ipAddress, deviceInstance.deviceId, new ICommandCallback<Boolean>() {
            public void onResult(Boolean value) {
                Logger.v(TAG, "RSVP onSuccess()");
                SonyWebAppController.this.ensureAppLaunched(params);
            }

            @Override
            public void onFailure(BelsarioError svcError) {
                Logger.e(TAG, "SetRSVP failed!");
                // This null check and clear is the pattern each final step repeats, so the
                // listener is reported to once and then dropped.
                if (SonyWebAppController.this.launchListener != null) {
                    SonyWebAppController.this.launchListener.onLaunchFailure(svcError);
                    SonyWebAppController.this.launchListener = null;
                }
            }

            @Override
            public void onSuccess(Boolean value) {
                onResult(value);
            }
        });

        return true;
    }

    /**
     * Check if an app is up; if not, launch it
     * @param params
     */
    private void ensureAppLaunched(final HashMap<String, String> params) {

        Logger.v(TAG, "Calling isAnyWebAppRunning...");
        // A true result leads to polling for the channel connection. False starts a fresh launch
        // with retry allowed.
        sonyClient.checkAvContentAccess(new ICommandCallback<Boolean>() {
            public void onResult(Boolean value) {

                Logger.v(TAG, "cmdIsAnyWebAppRunning onSuccess() isRunning: " + value);

                if (value) {
                    SonyWebAppController.this.waitForSyncHello(params);
                } else {
                    SonyWebAppController.this.launchNewApp(params, true);
                }
            }

            @Override
            public void onFailure(BelsarioError svcError) {
                Logger.e(TAG, "Failed to check if any web app is running");
                if (SonyWebAppController.this.launchListener != null) {
                    SonyWebAppController.this.launchListener.onLaunchFailure(svcError);
                    SonyWebAppController.this.launchListener = null;
                }
            }

            @Override
            public void onSuccess(Boolean value) {
                onResult(value);
            }
        });
    }


    /**
     * Terminate the current app, then launch
     * @param params
     */
    private void terminateThenLaunch(final HashMap<String, String> params, final boolean retry) {

        Logger.v(TAG, "Terminating current app ...");
        // Any Boolean from terminateApps, true or false, moves on to the launch. Only onFailure
        // ends the chain here.
        sonyClient.terminateApps(new ICommandCallback<Boolean>() {
            public void onResult(Boolean value) {
                SonyWebAppController.this.launchNewApp(params, retry);
            }

            @Override
            public void onFailure(BelsarioError svcError) {
                if (SonyWebAppController.this.launchListener != null) {
                    SonyWebAppController.this.launchListener.onLaunchFailure(svcError);
                    SonyWebAppController.this.launchListener = null;
                }
            }

            @Override
            public void onSuccess(Boolean value) {
                onResult(value);
            }
        });

    }

    /**
     * Launch the app; on failure optionally terminate and retry once
     * @param params
     */
    private void launchNewApp(final HashMap<String, String> params, final boolean retry) {
        Logger.v(TAG, "Launching new app");
        // A true result counts as launched and is reported at once, before any sync hello. False
        // with retry set goes through terminateThenLaunch with retry cleared, so at most two
        // checkAppControl calls follow from one retrying entry.
        sonyClient.checkAppControl(params, new ICommandCallback<Boolean>() {
            public void onResult(Boolean value) {
                if (value) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    if (SonyWebAppController.this.launchListener != null) {
                        SonyWebAppController.this.launchListener.onLaunchSuccess();
                        SonyWebAppController.this.launchListener = null;
                    }
                } else {
                    if (retry) {
                        Logger.v(TAG, "Terminating and retrying again ...");
                        SonyWebAppController.this.terminateThenLaunch(params, false);
                    } else {
                        Logger.w(TAG, "Could not launch app!");
                        if (SonyWebAppController.this.launchListener != null) {
                            SonyWebAppController.this.launchListener.onLaunchFailure(BelsarioError.newError("COMMAND_FAILED", "Could not launch app"));
                            SonyWebAppController.this.launchListener = null;
                        }
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError svcError) {
                Logger.w(TAG, "Could not launch app!");
                if (SonyWebAppController.this.launchListener != null) {
                    SonyWebAppController.this.launchListener.onLaunchFailure(svcError);
                    SonyWebAppController.this.launchListener = null;
                }
            }

            @Override
            public void onSuccess(Boolean value) {
                onResult(value);
            }
        });
    }

    /**
     * Launch monitoring timer
     * @param params
     */
    private void waitForSyncHello(final HashMap<String, String> params) {
        // Start a timer to check for connection
        Logger.v(TAG, "Launching timer to check sync");
        // java.util.Timer runs the task on its own background thread, so the listener may be
        // called from that thread. Each wait creates a new Timer, and the task cancels it itself.
        Timer timer = new Timer();
        // Delay 0 and period pollIntervalMs: the first check runs at once, then roughly every 1000
        // ms.
        timer.scheduleAtFixedRate(new SyncHelloWaitTask(timer, params), 0, pollIntervalMs);
    }

    private final class SyncHelloWaitTask extends TimerTask {

        private HashMap<String, String> params;
        /**
         * The round limit that run() compares waitRound against.
         */
        private final int maxWaitRounds = 4;
        private int waitRound = 0;
        /**
         * Set once the task has decided either way, so any run after that decision returns at
         * once.
         */
        private boolean launched = false;
        Timer timer;

        public SyncHelloWaitTask(Timer t, HashMap<String, String> params) {
            super();
            waitRound = 0;
            timer = t;
            launched = false;
            this.params = params;
        }

        @Override
        public void run() {
            if (launched) {
                return;
            }

            // deviceChannel is not declared in this class. A CONNECTED state is taken as the app's
            // hello and ends the wait with success.
            if (deviceChannel.getConnectionState() == DeviceChannel.ChannelConnectionState.CONNECTED) {
                Logger.v(TAG, "Declaring app launch success because we got sync hello");
                launched = true;
                timer.cancel();
                if (launchListener != null) {
                    launchListener.onLaunchSuccess();
                    launchListener = null;
                }
            } else {
                // Runs at about 0, 1, 2 and 3 s find no connection and raise waitRound to 1
                // through 4. The run at about 4 s sees 4, stops the timer and relaunches, so the
                // wait lasts about four seconds.
                if (waitRound >= maxWaitRounds) {
                    Logger.v(TAG, "Timer expired. Terminating current app ...");
                    launched = true;
                    timer.cancel();
                    // Retry is true, so if checkAppControl then answers false, the app is
                    // terminated and launched once more.
                    terminateThenLaunch(params, true);
                } else {
                    waitRound++;
                    Logger.v(TAG, "No sync hello yet, starting wait round = " + waitRound + "(" + maxWaitRounds + ")");
                }
            }
        }
    }

}

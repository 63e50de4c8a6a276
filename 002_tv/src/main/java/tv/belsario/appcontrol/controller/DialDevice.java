/*
 * Controls an app on a DIAL-capable device through a DialApp client built from the device's DIAL
 * service entry and its configured DIAL name. A launch is a chain of asynchronous steps.
 * launchIfNotRunning registers a rendezvous through RendezvousController. ensureAppRunning then
 * asks DIAL whether the app runs, and launchDialApp starts it only when that is needed and
 * allowed. The listener and the fail flag pass between these steps through instance fields, so one
 * launch is tracked at a time, and each outcome notifies the listener and then clears it.
 */
package tv.belsario.appcontrol.controller;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.dial.app.DialApp;
import tv.belsario.model.controllers.services.rendezvous.RendezvousController;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialDevice extends BaseAppController {

    private static final String TAG = DialDevice.class.getSimpleName();

    private DialApp dialClient;
    /**
     * Listener of the launch in progress, set to null right after it is notified so it is told
     * once. A second launch started before the first ends replaces it.
     */
    private AppLaunchListener launchCallback;
    /**
     * Copied from launchIfNotRunning so that ensureAppRunning, which runs later inside a callback,
     * can decide whether to launch or to fail.
     */
    private boolean failIfNotRunning;

    public DialDevice(DeviceInstance deviceInstance) {
        super(deviceInstance);

        String dialName = deviceInstance.getDeviceType().getDeviceConfig().mDialName;

        dialClient = new DialApp(dialName,
                (DeviceInfo) deviceInstance.services.get(ServiceType.DIAL));
    }

    public int getMaxSessions() {
        return 1;
    }

    @Override
    public void queryAppRunning(final ICommandCallback<Boolean> listener) {
        dialClient.isAppRunning(new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean rsp) {
                // A false answer becomes an APP_NOT_RUNNING failure rather than onSuccess(false),
                // so callers see success only when the app runs.
                if (rsp) {
                    Logger.d(TAG, "App is already running");
                    if (null != listener) {
                        listener.onSuccess(true);
                    }
                } else {
                    Logger.d(TAG, "App is not running");
                    if (null != listener) {
                        listener.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                    }
                }
            }

            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                if (null != listener) {
                    listener.onFailure(error);
                }
            }
        });
    }

    @Override
    public void stopApp(final ICommandCallback<Boolean> listener) {
        // Answers with the DIAL client's availability check, and the listener receives that result
        // unchanged.
        dialClient.isAppAvailable(listener);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> launchData, final boolean failIfNotRunning, final AppLaunchListener listener) {

        this.failIfNotRunning = failIfNotRunning;
        launchCallback = listener;

        // Only the "appid" entry of launchData is read, and it is used as the target app of the
        // rendezvous; null launchData leaves it null.
        String newAppId = null;
        if (null != launchData) {
            newAppId = launchData.get("appid");
        }

        Logger.v(TAG, "Setting RSVP for applet=" + newAppId + "devicetype=" + deviceInstance.getDeviceType().configKey + " ID= " + deviceInstance.deviceId);

        RendezvousController rsvpSender = new RendezvousController();
        // The rendezvous must succeed before the running check starts; a rendezvous failure ends
        // the launch here with its error.
        rsvpSender.setRsvp(getAppId(), newAppId, deviceInstance.getDeviceType().configKey, deviceInstance.deviceId, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean rsp) {
                ensureAppRunning();
            }

            @Override
            public void onFailure(BelsarioError throwable) {
                Logger.e(TAG, "SetRSVP failed!");
                if (null != launchCallback) {
                    launchCallback.onLaunchFailure(throwable);
                    launchCallback = null;
                }
            }
        });
        // Returns true at once; the real outcome reaches the listener later through the callbacks.
        return true;
    }

    private void ensureAppRunning() {
        dialClient.isAppRunning(new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean rsp) {
                if (rsp) {
                    Logger.d(TAG, "App is already running");
                    if (null != launchCallback) {
                        launchCallback.onLaunchSuccess();
                        launchCallback = null;
                    }
                } else {
                    // With failIfNotRunning set, a stopped app is reported as APP_NOT_RUNNING and
                    // no launch is tried.
                    if (failIfNotRunning) {
                        if (null != launchCallback) {
                            launchCallback.onLaunchFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                            launchCallback = null;
                        }
                        return;
                    }
                    Logger.d(TAG, "App is not running; launching it");
                    launchDialApp();
                }
            }

            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                if (null != launchCallback) {
                    launchCallback.onLaunchFailure(error);
                    launchCallback = null;
                }
            }
        });
    }

    private void launchDialApp() {
        // The launch sends an empty map, so launchData from launchIfNotRunning does not reach
        // DIAL. Success is reported as soon as the DIAL launch call succeeds.
        HashMap<String, String> appLaunchData = new HashMap<String, String>();

        dialClient.launchApp(appLaunchData, new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean rsp) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (null != launchCallback) {
                    launchCallback.onLaunchSuccess();
                    launchCallback = null;
                }
            }

            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (null != launchCallback) {
                    launchCallback.onLaunchFailure(error);
                    launchCallback = null;
                }
            }
        });
    }

}

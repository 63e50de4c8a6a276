/*
 * Drives an app on a screen over DIAL by wrapping one DialApp built in the constructor, and passes
 * status, running and sync queries straight to it. Launch requests get a deviceid derived from the
 * instance's device id and the configured app id. They then either only check that the app is
 * running or ask DialApp to launch it. The listener hears the outcome later through DialApp's
 * callback, while launchApp itself returns at once.
 */
package tv.belsario.appcontrol.controller;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.dial.app.DialApp;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialController2 extends BaseAppController{

    // Logging
    private static final String TAG = DialController2.class.getSimpleName();

    //DIAL Stuff
    private DialApp dialClient;

    /**
     * The DIAL app name comes from the device type's screen config. The record stored under
     * ServiceType.DIAL is cast to DeviceInfo, so a record of any other class makes this
     * constructor throw ClassCastException.
     */
    public DialController2(DeviceInstance dinstance) {
        super(dinstance);

        String dialId = dinstance.getDeviceType().getScreenConfig().mDialName;
        DeviceInfo svcInfo = (DeviceInfo)dinstance.services.get(ServiceType.DIAL);
        dialClient = new DialApp(dialId, svcInfo);
    }

    @Override
    public int getPriority() {
        // A constant, unlike XboxOneController, whose value depends on its launched flag.
        return 3;
    }

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        dialClient.fetchAppStatus(callback);
    }

    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        dialClient.checkAppRunning(callback);
    }

    @Override
    public void fetchAppState(ICommandCallback<Boolean> callback) {

    }

    @Override
    public void pairDevice(ICommandCallback<Boolean> callback) {

    }

    @Override
    public void fetchSyncState(ICommandCallback<Boolean> callback) {
        dialClient.fetchSyncState(callback);
    }



    @Override
    public SyncChannelConfig getChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    protected HashMap<String, String> buildRequestParams(String msg) {
        // Starts from the base class map and then overwrites any device_id it already holds, so
        // the stripped id from extractDeviceId is the one sent.
        HashMap<String, String> params = super.buildRequestParams(msg);
        // Make sure device_id is there
        params.put("device_id", extractDeviceId());

        return params;
    }

    /**
     * Strips three fixed pieces from the raw id. For example,
     * "urn:dial-multiscreen-org:service:dial:1" becomes "urn::service:dial:1", then
     * ":service:dial:1", then "::1". Leftover colons and suffixes stay in the result.
     */
    private String extractDeviceId() {
        String result = deviceInstance.deviceId;

        // replaceAll takes a regex, but these patterns hold only literal characters, so each call
        // removes every plain occurrence of its text.
        result = result.replaceAll("dial-multiscreen-org", "");
        result = result.replaceAll("urn:", "");
        result = result.replaceAll("service:dial", "");

        return result;
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean onlyIfRunning, final AppLaunchListener listener) {

        // A null map is replaced with a fresh one. A map passed in is changed in place by the two
        // puts below.
        if (null == params) {
            Logger.v(TAG, "LaunchApp called with null params!");
            params = new HashMap<String, String>();
        }
        params.put("deviceid", extractDeviceId());
        params.put("appid", ConfigManager.getInstance().getAppID());

        // Check-only mode launches nothing and sends no params. The listener gets success only
        // when DialApp reports the app running, and a false result becomes a GENERIC_ERROR
        // failure.
        if (onlyIfRunning) {
            dialClient.checkAppRunning(new ICommandCallback<Boolean>() {
                public void onResult(Boolean value) {
                    if (value) {
                        listener.onLaunchSuccess();
                    } else {
                        listener.onLaunchFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                    }
                }

                @Override
                public void onFailure(BelsarioError svcError) {
                    listener.onLaunchFailure(svcError);
                }

                @Override
                public void onSuccess(Boolean value) {
                    // Routes onSuccess into onResult so both entry points share one handling path.
                    onResult(value);
                }
            });
            return true;
        } else {
            Logger.v(TAG, "LaunchApp called with params: " + "appid=" + params.get("appid"));
            // Success here means DialApp accepted the launch request. The listener is told before
            // any hello from the app arrives.
            dialClient.launchApp(params, new ICommandCallback<Boolean>() {
                public void onResult(Boolean value) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    listener.onLaunchSuccess();
                }

                @Override
                public void onFailure(BelsarioError svcError) {
                    Logger.w(TAG, "Could not launch app!");
                    listener.onLaunchFailure(svcError);
                }

                @Override
                public void onSuccess(Boolean value) {
                    onResult(value);
                }
            });
        }

        // Both branches return true straight away; the real result reaches the listener
        // asynchronously.
        return true;
    }

    @Override
    public void fetchAppInfo(final ICommandCallback<Boolean> callback) {
        // This queries the DIAL app status to get app info, without launching the app.
        dialClient.fetchAppStatus(callback);
    }

}

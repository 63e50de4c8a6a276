/*
 * Controls a console app over DIAL and creates the DialApp on first use, once the DIAL service
 * record has a non-empty base URL. Running checks and status queries call initDialClient first and
 * report a failure or false while no client exists. launchApp checks whether the app is running
 * and, unless only a check was asked for, sends a DIAL launch carrying the device id. The launched
 * flag changes the reported priority and makes a running app get a fresh launch request when it is
 * checked. A package-private constructor injects a ConfigManager and a DialApp for tests.
 */
package tv.belsario.appcontrol.controller;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.dial.app.DialApp;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * App Controller for XboxOne
 */
public class XboxOneController extends BaseAppController {

    private static final String TAG = "XboxOneController";
    /**
     * While true, getPriority returns 1 and checkAppRunning sends a launch request to a running
     * app; it starts as false.
     */
    private boolean launched = false;
    private DialApp dialClient;

    // CONSTRUCTION
    public XboxOneController(DeviceInstance dinstance) {
        super(dinstance);
        initDialClient();
    }

    private void initDialClient() {
        // The DIAL client is created lazily and only once the DIAL service has a non-empty
        // baseUrl. Until then dialClient stays null, and the calls after initDialClient report
        // a failure.
        if (null == dialClient) {
            DeviceInfo svcInfo = (DeviceInfo)deviceInstance.services.get(ServiceType.DIAL);

            if (null != svcInfo && !TextUtils.isEmpty(svcInfo.baseUrl)) {
                String dialId = deviceInstance.getDeviceType().getScreenConfig().mDialName;
                dialClient = new DialApp(dialId, svcInfo);
            }
        }
    }

    /**
     * Tries to create the client on each call, so a base URL that appears later is picked up; the
     * result may still be null.
     */
    protected DialApp getDialClient() {
        initDialClient();
        return dialClient;
    }

    /**
     * The injected DialApp is kept because initDialClient builds a client only when the field is
     * null.
     */
    @VisibleForTesting
    XboxOneController(DeviceInstance deviceInstance, ConfigManager configManager, DialApp dialApp) {
        super(deviceInstance, configManager);
        dialClient = dialApp;
    }

    // CONTROLLER PROTOCOL
    @Override
    public int getPriority() {
        if (launched) {
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public void checkAppRunning(final ICommandCallback<Boolean> callback)
    {
        initDialClient();
        if (null == dialClient) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                    "DIAL service is not available"));
            return;
        }
        dialClient.checkAppRunning(new ICommandCallback<Boolean>() {
            public void onResult(Boolean isRunning)
            {
                // When launched is false or the app is not running, the DIAL answer is passed
                // straight through. Only a running app with launched set triggers a launch
                // request, whose result is reported instead.
                if (!launched || !isRunning) {
                    callback.onSuccess(isRunning);
                    return;
                }

                // Double-brace initialisation builds an anonymous HashMap subclass that holds only
                // appid, read from configManager.
                final HashMap<String,String> map = new HashMap<String,String>() {
                    {
                        put("appid", configManager.getAppID());
                    }
                };

                dialClient.launchApp(map, new ICommandCallback<Boolean>() {
                    public void onResult(Boolean launchResult)
                    {
                        Logger.v(TAG, "App launched");
                        callback.onSuccess(launchResult);
                    }

                    @Override
                    public void onFailure(BelsarioError svcError)
                    {
                        Logger.w(TAG, "App is not running");
                        callback.onFailure(svcError);
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        onResult(value);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError svcError) {
                Logger.v(TAG, "App not installed");
                callback.onFailure(svcError);
            }

            @Override
            public void onSuccess(Boolean value) {
                onResult(value);
            }
        });
    }

    @Override
    public void fetchAppStatus(final ICommandCallback<Boolean> callback) {
        initDialClient();
        if (null == dialClient) {
            // A missing client and a DIAL failure both become success(false), so fetchAppStatus
            // never calls onFailure on its caller.
            callback.onSuccess(false);
            return;
        }
        dialClient.fetchAppStatus(new ICommandCallback<Boolean>() {
            public void onResult(Boolean value)
            {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(BelsarioError svcError) {
                callback.onSuccess(false);
            }

            @Override
            public void onSuccess(Boolean value) {
                onResult(value);
            }
        });
    }

    @Override
    public boolean launchApp(final HashMap<String, String> params, final boolean onlyIfRunning,
            final AppLaunchListener listener) {
        // first check if the app is running on the device
        checkAppRunning(new ICommandCallback<Boolean>() {
            public void onResult(Boolean isRunning) {
                if (isRunning) {
                    // if the app is running just notify the success callback
                    Logger.d(TAG, "App is already running");
                    listener.onLaunchSuccess();
                } else if (onlyIfRunning) {
                    // if we only check for a running app than don't launch it
                    listener.onLaunchFailure(BelsarioError.newError("APP_NOT_RUNNING",
                            "Screen app is not running"));
                } else {
                    // otherwise launch it
                    Logger.d(TAG, "App is not running; launching it");
                    // Reached only after checkAppRunning produced a result, which requires a
                    // non-null dialClient, so sendLaunchRequest can use the field directly.
                    sendLaunchRequest(params, listener);
                }
            }

            @Override
            public void onFailure(BelsarioError svcError) {
                Logger.v(TAG, "Could not check if app is running");
                listener.onLaunchFailure(svcError);
            }

            @Override
            public void onSuccess(Boolean value) {
                onResult(value);
            }

        });

        return true;
    }

    @VisibleForTesting
    void sendLaunchRequest(HashMap<String, String> params, final AppLaunchListener listener) {
        // Null params become an empty map, and a map passed in is changed in place. Unlike the
        // launch inside checkAppRunning, this request adds the raw deviceInstance.deviceId rather
        // than appid.
        if (null == params) {
            params = new HashMap<String, String>();
        }

        // add the device id to the launch command!
        params.put("deviceid", deviceInstance.deviceId);

        // send the launch request to the device
        dialClient.launchApp(params, new ICommandCallback<Boolean>() {
            public void onResult(Boolean value) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                // Success means DIAL accepted the request; the listener is told before any hello
                // from the app arrives.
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

}

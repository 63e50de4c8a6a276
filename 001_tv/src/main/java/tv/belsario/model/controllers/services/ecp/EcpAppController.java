/*
 * Drives one app on one discovered ECP device, building every request URL from the service's
 * control URL and reporting results through ICommandCallback<Boolean>. Device info, the install
 * check, app launch and the app-store launch each run through a Command subclass with its own
 * retry count and timeout. Key presses skip the Command layer and are posted directly through the
 * shared AsyncHttp instance. Install polling is delegated to an AppInstallPoller that receives
 * this controller as its AppInstallStatusSource, whose methods here are checkInstalled and
 * getAppId.
 */
package tv.belsario.model.controllers.services.ecp;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallPoller;
import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallStatusSource;
import keycodes.KeyCode;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EcpAppController implements AppInstallStatusSource {

    private static final String TAG = "b";

    public static final String QUERY_APPS_PATH = "query/apps";

    public static final String LAUNCH_PATH = "launch/";
    public static final String LAUNCH_APP_STORE_PATH = "launch/11?contentID=";

    public static final String KEYPRESS_PATH = "keypress/";
    public static final String KEYPRESS_HOME_PATH = "keypress/home";
    public static final String KEYPRESS_SELECT_PATH = "keypress/select";
    public static final String KEYPRESS_LIT_Z_PATH = "keypress/Lit_z";

    private String appId;
    private SsdpService ecpService;
    private AppInstallPoller appInstallPoller;

    /**
     * Maps KeyCode values to the names appended after "keypress/" in sendKey. A KeyCode without an
     * entry is never sent.
     */
    @VisibleForTesting
    public HashMap<KeyCode, String> keyCodeNames;

    /**
     * Nothing is null-checked here. EcpCheckAppAvailableCommand is the one command that tests for
     * a missing appId or service, and it fails with BAD_ARGS.
     */
    public EcpAppController(String appId, SsdpService service) {
        this.appId = appId;
        ecpService = service;
        appInstallPoller = new AppInstallPoller(this);

        keyCodeNames = new HashMap<KeyCode, String>();
        keyCodeNames.put(KeyCode.KEY_CODE_HOME, "Home");
        keyCodeNames.put(KeyCode.KEY_CODE_REV, "Rev");
        keyCodeNames.put(KeyCode.KEY_CODE_FWD, "Fwd");
        keyCodeNames.put(KeyCode.KEY_CODE_PLAY, "Play");
        keyCodeNames.put(KeyCode.KEY_CODE_SELECT, "Select");
        keyCodeNames.put(KeyCode.KEY_CODE_LEFT, "Left");
        keyCodeNames.put(KeyCode.KEY_CODE_RIGHT, "Right");
        keyCodeNames.put(KeyCode.KEY_CODE_DOWN, "Down");
        keyCodeNames.put(KeyCode.KEY_CODE_UP, "Up");
        keyCodeNames.put(KeyCode.KEY_CODE_BACK, "Back");
        keyCodeNames.put(KeyCode.KEY_CODE_INSTANT_REPLAY, "InstantReplay");
        keyCodeNames.put(KeyCode.KEY_CODE_INFO, "Info");
        keyCodeNames.put(KeyCode.KEY_CODE_BACKSPACE, "Backspace");
        keyCodeNames.put(KeyCode.KEY_CODE_SEARCH, "Search");
        keyCodeNames.put(KeyCode.KEY_CODE_ENTER, "Enter");
        keyCodeNames.put(KeyCode.KEY_CODE_LITERAL, "Lit_*");
        keyCodeNames.put(KeyCode.KEY_CODE_0, "Lit_0");
        keyCodeNames.put(KeyCode.KEY_CODE_1, "Lit_1");
        keyCodeNames.put(KeyCode.KEY_CODE_2, "Lit_2");
        keyCodeNames.put(KeyCode.KEY_CODE_3, "Lit_3");
        keyCodeNames.put(KeyCode.KEY_CODE_4, "Lit_4");
        keyCodeNames.put(KeyCode.KEY_CODE_5, "Lit_5");
        keyCodeNames.put(KeyCode.KEY_CODE_6, "Lit_6");
        keyCodeNames.put(KeyCode.KEY_CODE_7, "Lit_7");
        keyCodeNames.put(KeyCode.KEY_CODE_8, "Lit_8");
        keyCodeNames.put(KeyCode.KEY_CODE_9, "Lit_9");
    }

    public void getDeviceInfo(ICommandCallback<Boolean> cmdCallback) {
        // Gets two retries, and the timeout is left at whatever the Command base uses. The
        // callback only gets true; the fetched fields are written onto ecpService itself.
        new EcpDeviceInfoCommand(ecpService).setRetries(2).execute(cmdCallback);
    }

    @Override
    public void checkInstalled(ICommandCallback<Boolean> cmdCallback) {
        Logger.v(TAG, "cmdIsAppAvailable invoked");
        // Six retries with a 60000 ms timeout. The Boolean result says whether appId was found in
        // the device's app list.
        new EcpCheckAppAvailableCommand(ecpService, appId).setRetries(6).setTimeout(60000L).execute(cmdCallback);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public void pollAppInstall(ICommandCallback<Boolean> cmdCallback) {
        appInstallPoller.startPolling(cmdCallback);
    }

    public void launchApp(Map<String, String> data, ICommandCallback<Boolean> cmdCallback) {
        Logger.v(TAG, "cmdLaunchApp invoked");
        String url = ecpService.controlUrl;
        // The data map is posted as request parameters. This command has the most retries (20) of
        // any here, each with a 60000 ms timeout.
        new EcpLaunchAppCommand(appId, url, data).setRetries(20).setTimeout(60000L).execute(cmdCallback);
    }

    public void launchAppStore(ICommandCallback<Boolean> cmdCallback) {
        Logger.v(TAG, "cmdLaunchAppStore invoked");
        String url = ecpService.controlUrl;
        new EcpLaunchAppStoreCommand(appId, url).setRetries(6).setTimeout(60000L).execute(cmdCallback);
    }

    /**
     * If keycode has no entry in keyCodeNames, get returns null. In that case nothing is posted
     * and cmdCallback is never invoked.
     */
    public void sendKey(KeyCode keycode, ICommandCallback<Boolean> cmdCallback) {

        String key = keyCodeNames.get(keycode);
        if (key != null) {
            sendKey(key,cmdCallback);
        }
    }

    public void sendKey(String key, final ICommandCallback<Boolean> cmdCallback) {
        Logger.v(TAG, "sendKey with key = " + key);

        // controlUrl is concatenated directly, so it must end in "/". The key is appended as
        // given; for example, "Back" gives "<controlUrl>keypress/Back".
        String url = ecpService.controlUrl + "keypress/" + key;

        AsyncHttp.getInstance().post(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Only an exact 200 yields true. Any other status reaching onSuccess yields
                // onSuccess(false) rather than a failure, unlike the launch commands, which fail
                // on non-2xx.
                if (statusCode == 200) {
                    if (cmdCallback != null) {
                        cmdCallback.onSuccess(true);
                    }
                } else {
                    if (cmdCallback != null) {
                        cmdCallback.onSuccess(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A null callback is tolerated. The throwable's localized message replaces the
                // fixed text whenever a throwable is present.
                if (cmdCallback != null) {
                    String msg = "Unknown ECP error launching app store";
                    if (e != null) {
                        msg = e.getLocalizedMessage();
                    }
                    cmdCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", msg));
                }
            }
        });
    }


    /**
     * Equivalent to sendKey("Lit_z", cmdCallback), which posts to keypress/Lit_z.
     */
    public void sendLiteralZ(final ICommandCallback<Boolean> cmdCallback) {
        sendKey("Lit_z", cmdCallback);
    }

}

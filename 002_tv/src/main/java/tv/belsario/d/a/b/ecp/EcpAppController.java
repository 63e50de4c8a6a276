package tv.belsario.d.a.b.ecp;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import keycodes.KeyCode;
import tv.belsario.device.control.protocols.base.app.AppController;
import tv.belsario.device.control.protocols.base.app.AppStateHelper;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * ECPAppController provides app level control capabilities of an ECP device
 */
public class EcpAppController implements AppController
{
    // Member variables
    private static final String TAG = EcpAppController.class.getSimpleName();
    
    /**
     * Paths are appended to device.controlUrl with no separator, so baseUrl must already end with
     * "/".
     */
    public static final String APPS_PATH           = "query/apps";
    public static final String LAUNCH_PATH         = "launch/";
    /**
     * Produces "launch/11?contentID="; the caller appends the content id.
     */
    public static final String LAUNCH_CONTENT_PATH = LAUNCH_PATH + "11?contentID=";
    public static final String KEYPRESS_PATH       = "keypress/";
    public static final String KEYPRESS_HOME       = KEYPRESS_PATH + "home";
    public static final String KEYPRESS_SELECT     = KEYPRESS_PATH + "select";
    /**
     * Same key name that sendLitZ passes as a literal string.
     */
    public static final String KEYPRESS_LIT_Z      = KEYPRESS_PATH + "Lit_z";

    private String appId;
    private DeviceInfo device;
    private AppStateHelper stateHelper;
    
    @VisibleForTesting
    public HashMap<KeyCode, String> keyNames;
    
    /**
     * The key table is built per instance and is public so tests can inspect or change it.
     */
    public EcpAppController(String appId, DeviceInfo device)
    {
        this.appId = appId;
        this.device = device;
        this.stateHelper = new AppStateHelper(this);

        // Map the keycodes to ECP values
        keyNames = new HashMap<KeyCode, String>();
            
        keyNames.put(KeyCode.KEY_CODE_HOME, "Home");
        keyNames.put(KeyCode.KEY_CODE_REV, "Rev");
        keyNames.put(KeyCode.KEY_CODE_FWD, "Fwd");
        keyNames.put(KeyCode.KEY_CODE_PLAY, "Play");
        keyNames.put(KeyCode.KEY_CODE_SELECT, "Select");
        keyNames.put(KeyCode.KEY_CODE_LEFT, "Left");
        keyNames.put(KeyCode.KEY_CODE_RIGHT, "Right");
        keyNames.put(KeyCode.KEY_CODE_DOWN, "Down");
        keyNames.put(KeyCode.KEY_CODE_UP, "Up");
        keyNames.put(KeyCode.KEY_CODE_BACK, "Back");
        keyNames.put(KeyCode.KEY_CODE_INSTANT_REPLAY, "InstantReplay");
        keyNames.put(KeyCode.KEY_CODE_INFO, "Info");
        keyNames.put(KeyCode.KEY_CODE_BACKSPACE, "Backspace");
        keyNames.put(KeyCode.KEY_CODE_SEARCH, "Search");
        keyNames.put(KeyCode.KEY_CODE_ENTER, "Enter");
        // Keys missing from this table are dropped silently by sendKeyPress(KeyCode, ...).
        keyNames.put(KeyCode.KEY_CODE_LITERAL, "Lit_*");

        keyNames.put(KeyCode.KEY_CODE_0, "Lit_0");
        keyNames.put(KeyCode.KEY_CODE_1, "Lit_1");
        keyNames.put(KeyCode.KEY_CODE_2, "Lit_2");
        keyNames.put(KeyCode.KEY_CODE_3, "Lit_3");
        keyNames.put(KeyCode.KEY_CODE_4, "Lit_4");
        keyNames.put(KeyCode.KEY_CODE_5, "Lit_5");
        keyNames.put(KeyCode.KEY_CODE_6, "Lit_6");
        keyNames.put(KeyCode.KEY_CODE_7, "Lit_7");
        keyNames.put(KeyCode.KEY_CODE_8, "Lit_8");
        keyNames.put(KeyCode.KEY_CODE_9, "Lit_9");
    }

    public void queryDeviceInfo(ICommandCallback<Boolean> callback)
    {
        // Retries twice; the result is only whether the query succeeded, and parsed fields land on
        // the shared DeviceInfo.
        new EcpDeviceInfoCommand(device).setRetries(2).execute(callback);
    }
    
    @Override
    public void isAppAvailable(ICommandCallback<Boolean> callback)
    {
        Logger.v(TAG, "cmdIsAppAvailable invoked");
        
        // Up to 6 retries, each allowed 60000 ms, so a device that never answers can hold the
        // callback for several minutes.
        new EcpAppAvailableCommand(device, appId).setRetries(6).setTimeout(60000L).execute(callback);
    }

    /**
     * Return the application Id
     * 
     * @return The application Id of the current application
     */
    @Override
    public String getAppId()
    {
    	return appId;
    }
    
    public void isAppRunning(ICommandCallback<Boolean> callback)
    {
    	stateHelper.isAppRunning(callback);
    }

    public void launchApp(Map<String, String> launchParams, ICommandCallback<Boolean> callback)
    {
        Logger.v(TAG, "cmdLaunchApp invoked");
        
        String baseUrl = device.controlUrl;
        // Launch gets 20 retries, more than the other commands, with the same 60000 ms timeout per
        // attempt.
        new EcpLaunchAppCommand(appId, baseUrl, launchParams).setRetries(20).setTimeout(60000L).execute(callback);
    }
    
    public void launchAppStore(ICommandCallback<Boolean> callback)
    {
        Logger.v(TAG, "cmdLaunchAppStore invoked");
        
        String baseUrl = device.controlUrl;
        new EcpLaunchAppStoreCommand(appId, baseUrl).setRetries(6).setTimeout(60000L).execute(callback);
    }

    /**
     * Send an arbitrary ECP keypress.
     * Keys without an ECP name are ignored.
     *
     * @param key A key defined in the List of Supported {@link KeyCode}
     * @param callback notified with the result of the key press
     *
     */
    public void sendKeyPress(KeyCode key, ICommandCallback<Boolean> callback)
    {
        // Map the keycode to Key as per ECP spec
        String keyName = keyNames.get(key);
        // An unmapped key never invokes the callback, so callers waiting on it get no answer.
        if(null != keyName)
            sendKeyPress(keyName, callback);
    }

    /**
     * Send an arbitrary ECP keypress as a POST to keypress/&lt;keyname&gt;.
     *
     * @param key An ECP key name
     * @param callback notified with the result of the key press, may be null
     *
     */
    public void sendKeyPress(String key, ICommandCallback<Boolean> callback)
    {
        // Send the keypress directly to required endpoint
        Logger.v(TAG, "sendKey with key = " + key);
        // The key name is appended as is, with no URL encoding.
        String url = device.controlUrl + KEYPRESS_PATH + key;

        // POST with no body; ECP keypress needs only the path.
        AsyncHttp.getInstance().post(url, null, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                // Only 200 counts as delivered; any other status that reaches onSuccess reports
                // false rather than failure.
                if (statusCode == 200)
                {
                    if (null != callback)
                    {
                        callback.onSuccess(true);
                    }
                }
                else
                {
                    if (null != callback)
                    {
                        callback.onSuccess(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                    Throwable e)
            {
                if (null != callback)
                {
                    // The fallback message says "launching app store" even though this path sends
                    // a keypress.
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", null != e ? e
                            .getLocalizedMessage() : "Unknown ECP error launching app store"));
                }
            }

        });
    }

    /**
     * Send a key press for Lit_z.
     *
     * @param callback notified with the result of the key press
     */
    public void sendLitZ(ICommandCallback<Boolean> callback)
    {
        sendKeyPress("Lit_z", callback);
    }
}

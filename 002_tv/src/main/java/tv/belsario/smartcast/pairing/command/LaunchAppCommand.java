/*
 * Asks the SmartCast device to launch an app with a PUT to its app launch endpoint, carrying an
 * auth header and a JSON body built from the screen config. The auth comes from the value
 * ConfirmPairingCommand stored for this device; without one, the command either fails or sends a
 * fixed default, depending on requireAuth. An optional query string set by the caller is appended
 * to the URL. The result is true only for a 200 JSON object that the parser reports as a success.
 * Any other success reply yields false, and request errors yield a failure.
 */
package tv.belsario.smartcast.pairing.command;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.model.controllers.services.smartcast.PairingResponseParser;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppCommand extends SmartCastCommand<Boolean> {

    /**
     * Already-encoded query, set before execution as PairingManager does; null or empty means no
     * '?' is added.
     */
    public String query = "";

    /**
     * When true, a missing stored auth fails the command; when false, the request goes out with a
     * fixed default AUTH value.
     */
    private Boolean requireAuth = true;

    public LaunchAppCommand(ScreenDeviceConfig config, BaseService device, String port, Boolean requireAuth) {
        super(config, device, port);
        this.requireAuth = requireAuth;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> commandCallback) {
        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        String auth = null;
        // No lookup is made without a device id, so auth stays null and the requireAuth rule
        // decides what happens.
        if (null != this.device && null != this.device.deviceId) {
            auth = PreferenceStore.getSmartcastAuth(this.device.deviceId);
        }
        if (null == auth) {
            if (requireAuth) {
                commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No auth code"));
                return;
            } else {
                auth = "SMARTCAST_DEFAULT_AUTH_PLACEHOLDER";
            }

        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "*/*");
        headers.put("AUTH", auth);
        // An empty mDialName gives namespace 4; otherwise its text is parsed as an int, so "3"
        // gives 3.
        int namespace = TextUtils.isEmpty(config.mDialName) ? 4 : Integer.parseInt(config.mDialName);
        String appId = TextUtils.isEmpty(config.mAppStoreId) ? "15" : config.mAppStoreId;
        // The package name is sent as MESSAGE inside VALUE, next to NAME_SPACE and APP_ID.
        String message = config.mPackageName;
        String launchURL = getBaseUrl() + "/app/launch";
        if (!TextUtils.isEmpty(query)) {
            launchURL = launchURL + "?" + query;
        }

        JSONObject launchJSON = null;
        try {
            JSONObject valueJSON = new JSONObject();
            valueJSON.put("NAME_SPACE", namespace);
            valueJSON.put("APP_ID", appId);
            valueJSON.put("MESSAGE", message);
            launchJSON = new JSONObject();
            launchJSON.put("VALUE", valueJSON);
        } catch (JSONException e) {
            commandCallback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "App launch URL = " + launchURL);
        Logger.v(LOG_TAG, "App launch JSON = " + launchJSON.toString());

        AsyncHttp.getInstance().putJSON(launchURL, headers, launchJSON,
                new AsyncJSONHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Logger.v(LaunchAppCommand.this.LOG_TAG, "App launch success with JSON = " + response);
                        // All three conditions must hold. A null body, another status code or a
                        // parser result of not-success all give false rather than a failure.
                        if (statusCode == 200 && null != response && new PairingResponseParser().isSuccess(response)) {
                            commandCallback.onSuccess(true);
                        } else {
                            commandCallback.onSuccess(false);
                        }
                    }

                    // Array and string bodies give false here, where ConfirmPairingCommand and
                    // StartPairingCommand report them as failures.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        commandCallback.onSuccess(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        commandCallback.onSuccess(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                        String errMsg = null != error ? error.getLocalizedMessage() : "SmartCast app launch error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                        String errMsg = null != error ? error.getLocalizedMessage() : "SmartCast app launch error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                        String errMsg = null != e ? e.getLocalizedMessage() : "SmartCast app launch error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }


                }, true);
    }

}

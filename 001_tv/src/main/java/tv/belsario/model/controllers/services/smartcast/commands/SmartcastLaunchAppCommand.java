/*
 * Asks the TV to launch the configured app with a PUT to /app/launch on the base URL, optionally
 * followed by a query string. The AUTH header takes the code that pairing stored in SessionStorage
 * under the service uuid. When no code is stored, the command either fails or sends a fixed
 * fallback code, depending on the constructor flag. The JSON body nests NAME_SPACE, APP_ID and
 * MESSAGE, taken from the device config with defaults, under VALUE. Only a 200 JSON object that
 * PairingResponseParser judges successful reports true; other successful responses report false,
 * and failed ones report COMMAND_FAILED.
 */
package tv.belsario.model.controllers.services.smartcast.commands;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.services.smartcast.PairingResponseParser;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.services.Service2;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartcastLaunchAppCommand extends SmartcastBaseCommand<Boolean> {

    /**
     * When true, a missing stored auth code fails the command; when false, the fixed fallback code
     * is sent instead.
     */
    private Boolean useAuthCode;

    // Optional query string appended to the launch URL
    public String query = "";

    public SmartcastLaunchAppCommand(ScreenDeviceConfig deviceConfig, Service2 service, String port, Boolean shouldUseAuthCode) {
        super(deviceConfig, service, port);
        useAuthCode = shouldUseAuthCode;
    }

    @Override
    protected void action(ICommandCallback<Boolean> commandCallback) {

        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError(
                    "BAD_ARGS",
                    "Smartcast arguments are invalid."
            ));
            return;
        }

        String authCode = null;
        // The uuid check keeps SessionStorage from being looked up with a null key.
        if (service != null && service.uuid != null) {
            authCode = SessionStorage.getSmartcastAuth(service.uuid);
        }

        if (authCode == null) {
            if (useAuthCode) {
                commandCallback.onFailure(BelsarioError.newError(
                        "GENERIC_ERROR",
                        "No auth code"
                ));
                return;
            }
            // Fall back to the default auth code
            authCode = "DEFAULT_AUTH_CODE_PLACEHOLDER";
        }

        // Create headers
        Map headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Accept", "*/*");
        // This is the code the confirm-pairing command stored, and it is sent on every launch.
        headerMap.put("AUTH", authCode);

        int nameSpace;
        // An empty mDialName gives namespace 4. Otherwise the value must be a decimal integer: "7"
        // gives 7, while "abc" makes Integer.parseInt throw NumberFormatException, which is not
        // caught in this method.
        if (TextUtils.isEmpty(mDeviceConfig.mDialName)) {
            nameSpace = 4;
        } else {
            nameSpace = Integer.parseInt(mDeviceConfig.mDialName);
        }
        String appId;
        if (TextUtils.isEmpty(mDeviceConfig.mAppStoreId)) {
            appId = "15";
        } else {
            appId = mDeviceConfig.mAppStoreId;
        }
        // MESSAGE carries the package name, which hasInvalidArgs has already required to be
        // non-empty.
        String message = mDeviceConfig.mPackageName;

        // /app/launch
        String launchURL = getBaseUrl() + "/app/launch";
        // The query is appended as given, without encoding; for example, query a=1 gives the base
        // URL plus /app/launch?a=1.
        if (!TextUtils.isEmpty(query)) {
            launchURL = launchURL + "?" + query;
        }

        // Add body
        JSONObject dataJSON = null;
        try {
            // The three fields sit inside a VALUE object, giving a body shaped as
            // {"VALUE":{"NAME_SPACE":4,"APP_ID":...,"MESSAGE":...}}.
            JSONObject valueJSON = new JSONObject();
            valueJSON.put("NAME_SPACE", nameSpace);
            valueJSON.put("APP_ID", appId);
            valueJSON.put("MESSAGE", message);

            dataJSON = new JSONObject();
            dataJSON.put("VALUE", valueJSON);
        } catch (JSONException e) {
            commandCallback.onFailure(
                    BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "App launch URL = " + launchURL);
        Logger.v(LOG_TAG, "App launch JSON = " + dataJSON.toString());

        // The cast holds because headerMap was created as a HashMap.
        AsyncHttp.getInstance().putJSON(launchURL, (HashMap) headerMap, dataJSON, new AsyncJSONHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.v(LOG_TAG, "App launch success with JSON = " + response);
                // A 2xx status other than 200, or an empty body, also reports false.
                if ((statusCode == HttpURLConnection.HTTP_OK) && null != response && new PairingResponseParser().isSuccess(response)) {
                    commandCallback.onSuccess(true);
                }
                else {
                    commandCallback.onSuccess(false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Array or string bodies report false rather than an error, unlike in the pairing
                // commands.
                commandCallback.onSuccess(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                commandCallback.onSuccess(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                // The throwable's message replaces this default when present; the status code is
                // dropped.
                String errMsg = "SmartCast app launch error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                String errMsg = "SmartCast app launch error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable e) {
                String errMsg = "SmartCast app launch error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }
        }, true);
    }
}

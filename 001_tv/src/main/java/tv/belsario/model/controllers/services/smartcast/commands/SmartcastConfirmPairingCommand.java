/*
 * Sends the second pairing step to /pairing/pair on the TV's base URL as a PUT. The body carries
 * the device id, challenge type 1, the user's pin and the token from the start step. The caller
 * must set pairingRequestToken before the command runs, since a zero token fails before any
 * request is made. A 200 JSON object that yields an auth token stores it in SessionStorage under
 * the service uuid, where the launch and status commands read it, and reports true. Other JSON
 * object responses report false, and array, string or failed responses report COMMAND_FAILED.
 */
package tv.belsario.model.controllers.services.smartcast.commands;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.model.controllers.services.smartcast.PairingResponseParser;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.services.Service2;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartcastConfirmPairingCommand extends SmartcastBaseCommand<Boolean> {

    /**
     * Public so it can be set after construction; 0 counts as missing and makes the action fail.
     */
    public int pairingRequestToken = 0;
    private String pin = null;

    public SmartcastConfirmPairingCommand(ScreenDeviceConfig deviceConfig, Service2 service, String port, String pin) {
        super(deviceConfig, service, port);
        this.pin = pin;
    }

    @Override
    protected void action(ICommandCallback<Boolean> commandCallback) {

        // Checked again here because the constructor used this only to blank the base URL, without
        // stopping construction.
        if (hasInvalidArgs()) {
            Logger.w(LOG_TAG, "Invalid args");
            commandCallback.onFailure(BelsarioError.newError(
                    "BAD_ARGS",
                    "Smartcast arguments are invalid."
            ));
            return;
        }

        if (pin == null || pairingRequestToken == 0) {
            Logger.w(LOG_TAG, "Invalid pin or token");
            commandCallback.onFailure(BelsarioError.newError(
                    "GENERIC_ERROR",
                    "No pin or pairing request token"
            ));
            return;
        }

        // Create headers
        HashMap headerMap = new HashMap<>();
        // Only an Accept header is sent here; unlike the launch and status commands, there is no
        // AUTH header.
        headerMap.put("Accept", "*/*");

        // /pairing/pair
        String confirmPairingUrl = getBaseUrl() + "/pairing/pair";

        // Add body
        JSONObject dataJSON = null;
        try {
            // A JSONException while building the body ends the command with JSON_ERROR before any
            // request is made.
            dataJSON = new JSONObject();
            dataJSON.put("DEVICE_ID", IDUtils.getMyDeviceID());
            dataJSON.put("CHALLENGE_TYPE", 1);
            dataJSON.put("RESPONSE_VALUE", pin);
            dataJSON.put("PAIRING_REQ_TOKEN", pairingRequestToken);
        } catch (JSONException e) {
            commandCallback.onFailure(
                    BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "Confirm pairing URL = " + confirmPairingUrl);
        Logger.v(LOG_TAG, "Confirm pairing JSON = " + dataJSON.toString());

        // The handler overloads below are split by success or failure and by whether the body came
        // as a JSON object, a JSON array or a string.
        AsyncHttp.getInstance().putJSON(confirmPairingUrl, headerMap, dataJSON, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.v(LOG_TAG, "Got success with statuscode = " + statusCode);
                // The response carries the auth token, so its content is not logged
                Logger.v(LOG_TAG, "Got success with json object = " + ((response != null) ? "[redacted]" : "NULL"));
                // A status other than 200, or a 200 whose body yields no auth token, falls through
                // to onSuccess(false) rather than to a failure.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String authCode = new PairingResponseParser().getAuthToken(response);
                    if (authCode != null) {
                        // Keyed by service uuid so that later launch and status commands for the
                        // same TV find this code.
                        SessionStorage.putSmartcastAuth(service.uuid, authCode);
                        commandCallback.onSuccess(true);
                        return;
                    }
                }
                Logger.w(LOG_TAG, "Returning success with FALSE");
                commandCallback.onSuccess(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A body that is an array instead of an object counts as an error, not as false.
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                // The throwable's message replaces the default text when one is present; the
                // status code is not passed on.
                String errMsg = "SmartCast pairing pair error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                String errMsg = "SmartCast pairing pair error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable e) {
                String errMsg = "SmartCast pairing pair error";
                if (e !=  null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }
        }, true);
    }
}

/*
 * Begins pairing by sending a PUT to /pairing/start on the TV's base URL with this device's id and
 * name. On a 200 JSON object, PairingResponseParser extracts the pairing request token, and a
 * positive token is returned to the caller. This is the value the confirm-pairing command needs in
 * its pairingRequestToken field. Any other JSON object response returns 0, which the confirm
 * command rejects as missing. Array, string or failed responses report COMMAND_FAILED.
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
import tv.belsario.model.types.services.Service2;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * The Integer result is the pairing token, with 0 meaning no token was obtained.
 */
public class SmartcastStartPairingCommand extends SmartcastBaseCommand<Integer> {

    public SmartcastStartPairingCommand(ScreenDeviceConfig deviceConfig, Service2 service, String port) {
        super(deviceConfig, service, port);
    }

    @Override
    protected void action(ICommandCallback<Integer> commandCallback) {

        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError(
                    "BAD_ARGS",
                    "Smartcast arguments are invalid."
            ));
            return;
        }

        // Create headers
        HashMap headerMap = new HashMap<>();
        // No AUTH header is sent for this step.
        headerMap.put("Accept", "*/*");

        // /pairing/start
        String startPairingUrl = getBaseUrl() + "/pairing/start";

        // Add body
        JSONObject dataJSON = null;
        try {
            dataJSON = new JSONObject();
            // Same DEVICE_ID source as the confirm-pairing body, so both steps name the same
            // device. A JSONException here fails with JSON_ERROR before any request.
            dataJSON.put("DEVICE_ID", IDUtils.getMyDeviceID());
            dataJSON.put("DEVICE_NAME", IDUtils.getMyDeviceName());
        } catch (JSONException e) {
            commandCallback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "Start pairing URL = " + startPairingUrl);
        Logger.v(LOG_TAG, "Start pairing JSON = " + dataJSON.toString());

        AsyncHttp.getInstance().putJSON(startPairingUrl, headerMap, dataJSON, new AsyncJSONHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.v(LOG_TAG, "Got success with statuscode = " + statusCode);
                // Unlike in the confirm step, the full response body is logged here.
                Logger.v(LOG_TAG, "Got success with json object = " + ((response != null) ? response.toString() : "NULL"));
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // A non-200 status, or a parsed token of 0 or below, falls through to
                    // onSuccess(0). For example, a token of 12345 is passed on, while 0 is not.
                    int pairingRequestToken = new PairingResponseParser().getPairingToken(response);
                    if (pairingRequestToken > 0) {
                        commandCallback.onSuccess(pairingRequestToken);
                        return;
                    }
                }
                commandCallback.onSuccess(0);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A body that is not a JSON object is an error here, not a zero token.
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                // The throwable's message replaces this default when present; the status code is
                // not passed on.
                String errMsg = "SmartCast pairing start error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                String errMsg = "SmartCast pairing start error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                String errMsg = "SmartCast pairing start error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }
        }, true);
    }
}

/*
 * Begins SmartCast pairing by sending this client's device id and name as a JSON PUT to the
 * device's pairing start endpoint. A 200 JSON object with a positive pairing token yields that
 * token, which PairingManager keeps for ConfirmPairingCommand. Any other JSON object reply yields
 * 0 as a success, not a failure. PairingManager treats 0 either as a chance to reuse a recent
 * token or as pairing already in progress. Array or string bodies and request errors are reported
 * through onFailure.
 */
package tv.belsario.smartcast.pairing.command;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.model.controllers.services.smartcast.PairingResponseParser;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class StartPairingCommand extends SmartCastCommand<Integer> {
    public StartPairingCommand(ScreenDeviceConfig config, BaseService device, String port) {
        super(config, device, port);
    }

    @Override
    protected void action(final ICommandCallback<Integer> commandCallback) {
        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");

        // Same base URL rule as the other commands: https, the device IP and the port given at
        // construction.
        String startURL = getBaseUrl() + "/pairing/start";
        JSONObject startJSON = null;
        try {
            startJSON = new JSONObject();
            startJSON.put("DEVICE_ID", IDUtils.getMyDeviceID());
            startJSON.put("DEVICE_NAME", IDUtils.getMyDeviceName());
        } catch (JSONException e) {
            commandCallback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "Start pairing URL = " + startURL);
        Logger.v(LOG_TAG, "Start pairing JSON = " + startJSON.toString());

        AsyncHttp.getInstance().putJSON(startURL, headers, startJSON,
                new AsyncJSONHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Logger.v(StartPairingCommand.this.LOG_TAG, "Got success with statuscode = " + statusCode);
                        Logger.v(StartPairingCommand.this.LOG_TAG, "Got success with json object = " + (null != response ? response.toString() : "NULL"));
                        // A non-200 code or a token of 0 or below both fall through to
                        // onSuccess(0); for example, a 200 with token -1 gives 0.
                        if (statusCode == 200) {
                            int token = new PairingResponseParser().getPairingToken(response);
                            if (token > 0) {
                                // success
                                commandCallback.onSuccess(token);
                                return;
                            }
                        }

                        // failure
                        commandCallback.onSuccess(0);

                    }

                    // An array or string body cannot carry the expected token object, so these
                    // cases are failures rather than 0.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
                    }

                    // Request errors of every body type become COMMAND_FAILED with the throwable's
                    // message, or a fixed text when there is none.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                        String errMsg = null != error ? error.getLocalizedMessage() : "SmartCast pairing start error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                        String errMsg = null != error ? error.getLocalizedMessage() : "SmartCast pairing start error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                        String errMsg = null != e ? e.getLocalizedMessage() : "SmartCast pairing start error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }


                }, true);


    }

}

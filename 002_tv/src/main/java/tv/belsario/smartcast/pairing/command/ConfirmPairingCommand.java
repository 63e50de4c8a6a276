/*
 * Completes SmartCast pairing by sending the user's PIN and the pairing request token from a start
 * call to the device's pairing endpoint as a PUT with a JSON body. When the device answers 200
 * with an auth token, the token is saved in PreferenceStore under the device id, where
 * PairingStatusCommand and LaunchAppCommand look it up later. The caller sees true when the auth
 * was saved, false when the device answered but gave no usable token, and a failure for bad
 * arguments, non-object bodies or request errors.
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
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.model.controllers.services.smartcast.PairingResponseParser;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfirmPairingCommand extends SmartCastCommand<Boolean> {

    /**
     * Must be set to the token returned by StartPairingCommand before execution; the default 0 is
     * treated as missing and fails the command.
     */
    public int requestToken = 0;

    private String pin = null;

    public ConfirmPairingCommand(ScreenDeviceConfig config, BaseService device, String port, String pin) {
        super(config, device, port);
        this.pin = pin;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> commandCallback) {
        if (hasInvalidArgs()) {
            Logger.w(LOG_TAG, "Invalid args");
            commandCallback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        // Checked before the request is built, so no PUT is sent without both values; only a null
        // PIN is caught here, not an empty string.
        if (null == pin || this.requestToken == 0) {
            Logger.w(LOG_TAG, "Invalid pin or token");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No pin or pairing request token"));
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");

        String pairURL = getBaseUrl() + "/pairing/pair";
        JSONObject pairJSON = null;
        try {
            pairJSON = new JSONObject();
            // DEVICE_ID comes from the same IDUtils source that StartPairingCommand uses, so the
            // pair request carries the same id as the earlier start.
            pairJSON.put("DEVICE_ID", IDUtils.getMyDeviceID());
            pairJSON.put("CHALLENGE_TYPE", 1);
            pairJSON.put("RESPONSE_VALUE", pin);
            pairJSON.put("PAIRING_REQ_TOKEN", this.requestToken);
        } catch (JSONException e) {
            commandCallback.onFailure(BelsarioError.newError("JSON_ERROR", "Smartcast error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "Confirm pairing URL = " + pairURL);
        Logger.v(LOG_TAG, "Confirm pairing JSON = " + pairJSON.toString());

        AsyncHttp.getInstance().putJSON(pairURL, headers, pairJSON,
                new AsyncJSONHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Logger.v(ConfirmPairingCommand.this.LOG_TAG, "Got success with statuscode = " + statusCode);
                        // The response carries the auth token, so its body is not logged
                        Logger.v(ConfirmPairingCommand.this.LOG_TAG, "Got success with json object = " + (null != response ? "[redacted]" : "NULL"));

                        // A 200 without an auth token, or any other success code, falls through to
                        // onSuccess(false) rather than a failure. This lets callers tell a
                        // completed exchange without a token apart from a request error.
                        if (statusCode == 200) {
                            // success
                            String auth = new PairingResponseParser().getAuthToken(response);
                            if (null != auth) {
                                // Stored per device id, so later status checks and launches for
                                // this device send it as the AUTH header.
                                PreferenceStore.setSmartcastAuth(ConfirmPairingCommand.this.device.deviceId, auth);
                                commandCallback.onSuccess(true);
                                return;
                            }

                        }

                        // failure
                        Logger.w(ConfirmPairingCommand.this.LOG_TAG, "Returning success with FALSE");
                        commandCallback.onSuccess(false);

                    }

                    // A JSON array or plain string body is not the expected shape, so it is
                    // reported as a failure, unlike the false result for an object without a
                    // token.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
                    }

                    // All three failure forms map to the same COMMAND_FAILED error, using the
                    // throwable's message when there is one and a fixed text otherwise.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                        String errMsg = null != error ? error.getLocalizedMessage() : "SmartCast pairing pair error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                        String errMsg = null != error ? error.getLocalizedMessage() : "SmartCast pairing pair error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                        String errMsg = null != e ? e.getLocalizedMessage() : "SmartCast pairing pair error";
                        commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                    }


                }, true);
    }
}

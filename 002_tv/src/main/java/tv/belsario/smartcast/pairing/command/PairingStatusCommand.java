/*
 * Decides whether this app is paired with a SmartCast device by checking for a stored auth for the
 * device and then testing it with a GET to the device's pairing status endpoint. The callback gets
 * true only for an HTTP 200 with a JSON object body. It gets false when no auth is stored, when
 * the device answers with another success shape, or when it answers 403. Other request failures
 * are reported through onFailure, which PairingManager.checkAndStartPairing passes on without
 * starting pairing.
 */
package tv.belsario.smartcast.pairing.command;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PairingStatusCommand extends SmartCastCommand<Boolean> {

    public PairingStatusCommand(ScreenDeviceConfig config, BaseService device, String port) {
        super(config, device, port);
    }

    @Override
    protected void action(final ICommandCallback<Boolean> commandCallback) {
        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError("BAD_ARGS", "Smartcast arguments are invalid."));
            return;
        }

        // Step 1. Get the SmartCast auth code
        String auth = null;
        // Without a device id no lookup is made, so the command reports not paired without
        // touching the network.
        if (null != this.device && null != this.device.deviceId) {
            auth = PreferenceStore.getSmartcastAuth(this.device.deviceId);
        }
        // Returning false here leads checkAndStartPairing to start pairing without contacting the
        // status endpoint at all.
        if (null == auth) {
            commandCallback.onSuccess(false);   // Not paired
            return;
        }

        String statusURL = getBaseUrl() + "/pairing/status";
        Logger.v(LOG_TAG, "Pairing status URL = " + statusURL);

        // Step 2: Ping the /pairing/status API. If the server responds (even to report that an existing auth is
        // invalid, we mark it as a success. For an authentication error, SmartCast responds with a HTTP 403.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "*/*");
        // The stored value goes in the AUTH header, the same header LaunchAppCommand uses.
        headers.put("AUTH", auth);
        AsyncHttp.getInstance().get(statusURL, headers,
                new AsyncJSONHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Any status other than 200 that reaches this success handler counts as
                        // not paired.
                        if (statusCode == 200) {
                            commandCallback.onSuccess(true);    // Paired
                        } else {
                            commandCallback.onSuccess(false);   // Not paired
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        commandCallback.onSuccess(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        commandCallback.onSuccess(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                        // A 403 maps to not paired rather than an error, and each of the three
                        // failure forms repeats this check. For example, a 500 gives
                        // COMMAND_FAILED, while a 403 gives onSuccess(false).
                        if (statusCode == 403) {
                            commandCallback.onSuccess(false);   // Not paired
                        } else {
                            Logger.v(PairingStatusCommand.this.LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONObject");
                            String errMsg = null != t ? t.getLocalizedMessage() : "SmartCast pairing status error";
                            commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                        if (statusCode == 403) {
                            commandCallback.onSuccess(false);   // Not paired
                        } else {
                            Logger.v(PairingStatusCommand.this.LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONArray");
                            String errMsg = null != t ? t.getLocalizedMessage() : "SmartCast pairing status error";
                            commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {
                        if (statusCode == 403) {
                            commandCallback.onSuccess(false);   // Not paired
                        } else {
                            // Only this form logs the raw response text; the other two log just
                            // the status code and the body type.
                            Logger.v(PairingStatusCommand.this.LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and responseString = " + errorResponse);
                            String errMsg = null != t ? t.getLocalizedMessage() : "SmartCast pairing status error";
                            commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
                        }
                    }
                }, true);
    }
}

/*
 * Sends the PIN shown on the TV to finish pairing. When the TV confirms registration, it stores
 * the returned client key under the service id. A successful reply to the setPin request only
 * acknowledges it and is ignored. The command completes with true on the later "registered"
 * message. Error replies are sorted by their text: a rejected PIN completes with false, "403 User
 * denied access" is ignored, and any other error fails the command. setServiceId has to be called
 * before the registered message arrives, or the key is stored under a null id.
 */
package commands.core;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PinPairingCommand extends WebOsCommand<Boolean> {
    public static final String TAG = "b";

    private String pin;
    private String serviceId = null;

    public PinPairingCommand(String pin, ICommandCallback<Boolean> commandCbk) {
        super(commandCbk);
        this.pin = pin;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();
        JSONObject payload = new JSONObject();
        try {
            request.put("type", "request");
            request.put("uri", "ssap://pairing/setPin");
            payload.put("pin", pin);
            request.put("payload", payload);
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
        return request;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject jobj) {
        // Logs the message type before any status check, so ignored messages are logged too.
        Logger.v(TAG, "In handleJSONResponse type=" + jobj.optString("type"));

        ResponseStatus responseStatus = super.processResponse(true, false, jobj);
        if (responseStatus == ResponseStatus.IGNORE) {
            return responseStatus;
        }
        if (responseStatus == ResponseStatus.FAILURE) {
            try {
                String errorMessage = jobj.getString("error");
                // "500 Application error" is handled as a wrong PIN. The command completes with
                // false and returns SUCCESS, so the reply counts as handled with a negative
                // result.
                if (errorMessage != null && errorMessage.equalsIgnoreCase("500 Application error")) {
                    Logger.v(TAG, "Pin entry failed");
                    complete(false, false);
                    return ResponseStatus.SUCCESS;
                } else if (errorMessage != null && errorMessage.equalsIgnoreCase("403 User denied access")) {
                    Logger.v(TAG, "Ignoring redundant message - " + errorMessage);
                    // This 403 text is ignored here, so the command is neither completed nor
                    // failed by it.
                    return ResponseStatus.IGNORE;
                } else {
                    Logger.v(TAG, "Got unknown error during confirm pairing");
                    fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
                    return ResponseStatus.FAILURE;
                }
            } catch (JSONException e) {
                // An error reply without an "error" string fails the command.
                fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
                return ResponseStatus.FAILURE;
            }
        }
        if (responseStatus == ResponseStatus.SUCCESS) {
            try {
                JSONObject payload = jobj.getJSONObject("payload");
                // This only acknowledges that the PIN was received. Returning IGNORE leaves the
                // command open for the "registered" message.
                if (jobj.getString("type").equalsIgnoreCase("response") && payload.getString("returnValue").equalsIgnoreCase("true")) {
                    Logger.v(TAG, "[Confirm Pairing] : got success response to send pin");
                    return ResponseStatus.IGNORE;
                } else if (jobj.getString("type").equalsIgnoreCase("registered")) {
                    String clientKey = payload.getString("client-key");
                    // The key is stored by service id, and RegisterPairingCommand reads it back
                    // through getWebosPin to send it as client-key.
                    SessionStorage.putWebosPin(serviceId, clientKey);
                    Logger.v(TAG, "[Confirm Pairing] : paired successfully; saving client-key with serviceId=" + serviceId);
                    complete(true, true);
                    return ResponseStatus.SUCCESS;
                } else {
                    // Any other message type, or a response whose returnValue is not "true", is
                    // ignored.
                    return ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                // A missing payload, type, returnValue or client-key returns FAILURE without
                // calling fail.
                return ResponseStatus.FAILURE;
            }
        }
        return responseStatus;
    }


}

/*
 * Registers this client with the TV and asks for PIN pairing and a fixed set of permissions. If a
 * client key is saved for the service id, it is sent with the request. A "registered" answer means
 * the client is already paired. In that case the returned key is stored and the command completes
 * with true. A PIN pairing response, or a "409 register already in progress" error, completes with
 * false instead. PinPairingCommand is the command here that sends the PIN and then saves the key.
 * setServiceId has to be called before buildRequest for the saved key to be looked up.
 */
package commands.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RegisterPairingCommand extends WebOsCommand<Boolean> {

    public static final String TAG = "a";

    /**
     * While null, no saved key is looked up, and a key received in a "registered" reply is not
     * stored.
     */
    private String serviceId = null;


    public RegisterPairingCommand(ICommandCallback<Boolean> commandCbk) {
        super(commandCbk);
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();
        JSONObject payload = new JSONObject();
        JSONObject manifest = new JSONObject();
        JSONArray permissions = new JSONArray();
        try {
            request.put("type", "register");
            payload.put("pairingType", "PIN");
            // The code treats the stored value "NONE" as meaning that no key is saved. For
            // example, a service paired earlier through PinPairingCommand gets its key sent here,
            // and an unknown service sends none.
            if (serviceId != null) {
                Logger.v(TAG, "Looking for saved client key for serviceID=" + serviceId);
                String clientKey = SessionStorage.getWebosPin(serviceId);
                if (!clientKey.equalsIgnoreCase("NONE")) {
                    Logger.v(TAG, "Found saved client key");
                    payload.put("client-key", clientKey);
                } else {
                    Logger.v(TAG, "Did not find client key =" + clientKey);
                }
            }
            // The manifest asks for ten permissions in one array.
            manifest.put("manifestVersion", "1");
            permissions.put("LAUNCH");
            permissions.put("LAUNCH_WEBAPP");
            permissions.put("APP_TO_APP");
            permissions.put("READ_INSTALLED_APPS");
            permissions.put("READ_RUNNING_APPS");
            permissions.put("CONTROL_INPUT_TEXT");
            permissions.put("CONTROL_MOUSE_AND_KEYBOARD");
            permissions.put("CONTROL_DISPLAY");
            permissions.put("CONTROL_INPUT_JOYSTICK");
            permissions.put("CONTROL_INPUT_TV");
            manifest.put("permissions", permissions);
            payload.put("manifest", manifest);
            request.put("payload", payload);

        } catch (JSONException e) {
            // Reports GENERIC_ERROR, not the COMMAND_FAILED code that the other request builders
            // use.
            fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }

        return request;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject jobj) {
        // Calls processResponse with both flags false, whereas PinPairingCommand passes true as
        // the first flag. Logging follows the status check but comes before any return.
        ResponseStatus responseStatus = super.processResponse(false, false, jobj);
        Logger.v(TAG, "In handleJSONResponse type=" + jobj.optString("type"));
        if (responseStatus == ResponseStatus.IGNORE) {
            return responseStatus;
        }
        if (responseStatus == ResponseStatus.FAILURE) {

            try {
                String errorMessage = jobj.getString("error");
                // A registration already in progress completes with false and returns SUCCESS, so
                // the reply counts as handled.
                if (errorMessage != null && errorMessage.equalsIgnoreCase("409 register already in progress")) {
                    Logger.v(TAG, "Registration already in progress!");
                    complete(false, false);
                    return ResponseStatus.SUCCESS;
                } else if (errorMessage != null && errorMessage.equalsIgnoreCase("403 User denied access")) {
                    Logger.v(TAG, "Ignoring redundant message = " + errorMessage);
                    // This 403 text is ignored here, and the command stays open.
                    return ResponseStatus.IGNORE;
                } else {
                    Logger.v(TAG, "Got unknown error during confirm pairing");
                    // Any other error text fails the command with COMMAND_FAILED.
                    fail(BelsarioError.newError("COMMAND_FAILED",
                            "Unknown error during confirm pairing"));
                    return ResponseStatus.FAILURE;
                }
            } catch (JSONException e) {
                // An error reply without an "error" string fails the command.
                fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
                return ResponseStatus.FAILURE;
            }
        }
        if (responseStatus == ResponseStatus.SUCCESS) {
            JSONObject payload;
            try {
                payload = jobj.getJSONObject("payload");
                // All three conditions must hold. For example, a "response" with returnValue
                // "true" but a pairingType other than "PIN" falls through to the later branches.
                if (jobj.getString("type").equalsIgnoreCase("response") && payload.getString("returnValue").equalsIgnoreCase("true") &&
                        payload.getString("pairingType").equalsIgnoreCase("PIN")) {
                    Logger.v(TAG, "Got pairing response with pairingType = pin");
                    // Completing with false here marks that a PIN still has to be sent.
                    complete(false, false);
                    return ResponseStatus.SUCCESS;
                } else if (jobj.getString("type").equalsIgnoreCase("registered")) {
                    String clientKey = payload.getString("client-key");
                    // If the id is null, the key is not saved, but the command still completes
                    // with true.
                    String id = serviceId;
                    if (id != null) {
                        SessionStorage.putWebosPin(id, clientKey);
                    }

                    Logger.v(TAG, "Already paired; saving client-key");
                    complete(true, true);
                    return ResponseStatus.SUCCESS;
                } else {
                    // Other message types are ignored without completing.
                    return ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                // A missing payload field sets FAILURE, but neither complete nor fail is called.
                responseStatus = ResponseStatus.FAILURE;
            }
        }
        return responseStatus;
    }

}

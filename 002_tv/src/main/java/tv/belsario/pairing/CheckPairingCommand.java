/*
 * Builds the request that checks or starts pairing with the TV, and reads the TV's reply to it.
 * When a client key is set, the base request becomes a "register" message that carries the key and
 * a permissions manifest. Replies are screened first by checkResponse with error reporting turned
 * off, so this class decides what each error means. A registration already in progress completes
 * the command, a denied-access message is ignored, and any other error fails it. A successful
 * reply completes the command when it reports a PIN prompt or an existing registration, and
 * anything else is ignored.
 */
package tv.belsario.pairing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CheckPairingCommand extends SocketCommand<Boolean> {

    public static final String TAG = CheckPairingCommand.class.getName();

    /**
     * The constructor leaves this null, so it must be assigned before buildRequest runs; its value
     * is sent in the payload under "client-key".
     */
    public String clientKey;

    public CheckPairingCommand(ICommandCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    public JSONObject buildRequest() {

        JSONObject request = super.buildRequest();

        // without a usable clientKey the base request is sent unchanged
        if (null == clientKey || clientKey.isEmpty() || clientKey.equalsIgnoreCase("NONE")) {
            return request;
        }

        try {
            // add type data
            request.put(KEY_TYPE, "register");

            // add payload
            JSONObject payload = new JSONObject();
            payload.put(KEY_CLIENT_KEY, clientKey);

            // add manifest
            JSONObject manifest = new JSONObject();
            manifest.put("manifestVersion", "1");
            // Ten permission names are sent as a JSON array under manifest.permissions.
            JSONArray permissions = new JSONArray();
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

            // add payload
            request.put(KEY_PAYLOAD, payload);

            Logger.i(TAG, "Check pairing request = " + request);

        } catch (JSONException e) {
            // The build error goes through fail, and null is returned instead of a partly built
            // request.
            fail(BelsarioError.newError("GENERIC_ERROR", (null != e) ? e.getLocalizedMessage() : "Error while building json object"));
            return null;
        }

        return request;
    }

    @Override
    public CommandResult processResponse(JSONObject response) {

        // Error reporting is off here, so checkResponse never calls fail, and the branches below
        // choose the outcome for each error.
        CommandResult lResult = super.checkResponse(false, false, response);

        if (lResult == CommandResult.IGNORE) {
            return lResult;
        }

        // FAILURE cases
        if (lResult == CommandResult.FAILURE) {

            // optString returns an empty string when the error field is absent. An empty string
            // matches neither known message and ends in the unknown-error branch.
            String errorMessage = response.optString(KEY_ERROR);
            if ("409 register already in progress".equals(errorMessage)) {
                Logger.i(TAG, "Registration already in progress!");
                // An earlier registration is still pending, so this check ends with SUCCESS
                // instead of failing.
                complete(false, false);
                return CommandResult.SUCCESS;
            } else if ("403 User denied access".equals(errorMessage)) {
                // Returning IGNORE instead of FAILURE means this message never reaches fail.
                Logger.i(TAG, "Ignoring redundant message - " + errorMessage + "!");
                // Ignore it
                return CommandResult.IGNORE;
            } else {
                Logger.w(TAG, "Got unknown error during check pairing");
                fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
                return CommandResult.FAILURE;
            }

        }

        // If we reach here, it means no error
        JSONObject payload = response.optJSONObject(KEY_PAYLOAD);

        if (null != payload) {
            String type = response.optString(KEY_TYPE);
            String returnValue = payload.optString(KEY_RETURN_VALUE);
            String pairingType = payload.optString(KEY_PAIRING_TYPE);
            // All three checks must hold, compared without regard to case. For example, type
            // "response", returnValue "true" and pairingType "pin" pass. A returnValue of "false"
            // skips this branch and goes on to the registered check.
            if (VALUE_RESPONSE.equalsIgnoreCase(type) &&
                    returnValue.equalsIgnoreCase("true") &&
                    PAIRING_TYPE_PIN.equalsIgnoreCase(pairingType)) {
                Logger.i(TAG, "Pin shown on screen");
                complete(false, false);
                return CommandResult.SUCCESS;
            }

            if (VALUE_REGISTERED.equalsIgnoreCase(type)) {
                String ckey = payload.optString(KEY_CLIENT_KEY);
                Logger.i(TAG, "Already paired with clientKey = " + ckey);
                // Unlike the PIN case, complete gets true for both arguments.
                complete(true, true);
                return CommandResult.SUCCESS;
            }
        }

        // If we reach here, it means no success case was found
        Logger.w(TAG, "Unexpected case for response = " + response);
        // Neither success shape matched, so the message is ignored without completing or failing
        // the command.
        return CommandResult.IGNORE;
    }
}

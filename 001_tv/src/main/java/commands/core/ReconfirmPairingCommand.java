/*
 * Sends a "register" message that carries a stored client key and a fixed permission manifest, to
 * find out whether an earlier pairing with the TV still holds. parseResponse calls processResponse
 * with fail set to false, so base-level errors come back as FAILURE without failing the callback.
 * This lets the error text be sorted here: "409" completes with false, "403" is swallowed, and
 * anything else fails. For successful messages, a PIN prompt completes with false and a
 * "registered" reply completes with true.
 */
package commands.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ReconfirmPairingCommand extends WebOsCommand<Boolean> {
    public static final String LOG_TAG4 = "q.j";

    /**
     * Public and set by the caller before buildRequest runs; it decides whether a register payload
     * is built at all.
     */
    public String clientKey;

    public ReconfirmPairingCommand(ICommandCallback<Boolean> cb) {
        super(cb);
    }

    @Override
    public JSONObject buildRequest() {

        JSONObject json = super.buildRequest();

        // With no usable key (null, empty, or "NONE" in any case), only the base request with its
        // id is returned, with no type or payload.
        if ((clientKey == null) || clientKey.isEmpty() || clientKey.equalsIgnoreCase("NONE")){
            return json;
        }

        try {
            json.put(KEY_TYPE, "register");

            JSONObject payload = new JSONObject();

            payload.put(KEY_CLIENT_KEY, clientKey);

            JSONObject manifest = new JSONObject();

            manifest.put("manifestVersion", "1");

            // The manifest always asks for these ten permissions, in this order.
            JSONArray permArr = new JSONArray();

            permArr.put("LAUNCH");
            permArr.put("LAUNCH_WEBAPP");
            permArr.put("APP_TO_APP");
            permArr.put("READ_INSTALLED_APPS");
            permArr.put("READ_RUNNING_APPS");
            permArr.put("CONTROL_INPUT_TEXT");
            permArr.put("CONTROL_MOUSE_AND_KEYBOARD");
            permArr.put("CONTROL_DISPLAY");
            permArr.put("CONTROL_INPUT_JOYSTICK");
            permArr.put("CONTROL_INPUT_TV");

            manifest.put("permissions", permArr);

            payload.put("manifest", manifest);

            json.put(KEY_PAYLOAD, payload);

            // The request carries the client key, so it is not logged
            Logger.i(LOG_TAG4, "Check pairing request created");

            return json;
        } catch (JSONException e) {
            fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
        }
        return null;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject response) {

        // ignoreId false keeps the id filter active, and fail false means base errors are not
        // passed to the callback.
        ResponseStatus status = super.processResponse(false, false, response);

        if (status == ResponseStatus.IGNORE) {
            return status;
        }

        if (status == ResponseStatus.FAILURE) {
            // optString gives "" when there is no error key, and that case reaches the
            // unknown-error branch.
            String errStr = response.optString(KEY_ERROR);
            if ("409 register already in progress".equals(errStr)) {
                Logger.i(LOG_TAG4, "Registration already in progress!");
                complete(false, false);
                // The message is reported as SUCCESS even though the callback receives false.
                return ResponseStatus.SUCCESS;
            } else if ("403 User denied access".equals(errStr)) {
                Logger.i(LOG_TAG4, "Ignoring redundant message - " + errStr + "!");
                // Consume this message until we get confirmation
                return ResponseStatus.IGNORE;
            } else {
                Logger.w(LOG_TAG4, "Got unknown error during check pairing");
                fail(BelsarioError.newError("COMMAND_FAILED",
                        "Unknown error during confirm pairing"));
                return ResponseStatus.FAILURE;
            }
        }

        JSONObject payload = response.optJSONObject(KEY_PAYLOAD);

        if (payload != null) {
            String respType = response.optString(KEY_TYPE);
            String returnVal = payload.optString(KEY_RETURN_VALUE);
            String pairingType = payload.optString(KEY_PAIRING_TYPE);

            // For example, {"type":"response","payload":{"returnValue":true,"pairingType":"PIN"}}
            // matches, because optString turns the boolean into "true".
            if (VALUE_RESPONSE.equalsIgnoreCase(respType) &&
                    returnVal.equalsIgnoreCase("true") &&
                    VALUE_PIN.equalsIgnoreCase(pairingType)) {
                Logger.i(LOG_TAG4, "Pin shown on screen");
                complete(false, false);
                return ResponseStatus.SUCCESS;
            } else if (VALUE_REGISTERED.equalsIgnoreCase(respType)) {
                Logger.i(LOG_TAG4, "Already paired");
                // Figured out that previous registration was successful
                complete(true, true);
                return ResponseStatus.SUCCESS;
            }
        }
        // Any other shape, such as a response whose returnValue is "false", is logged in full and
        // left as IGNORE without completing the callback.
        Logger.w(LOG_TAG4, "Unexpected case for response = " + response);
        return ResponseStatus.IGNORE;
    }
}

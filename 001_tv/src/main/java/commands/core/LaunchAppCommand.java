/*
 * Launches an app on the TV by its id through the system launcher URI and reports a boolean
 * result. buildRequest puts the app id in the payload. When a parameter map is given, it also
 * copies each entry into a nested "params" object. parseResponse completes with true when a
 * "response" message has returnValue "true" and with false for any other returnValue. Other
 * message types are ignored.
 */
package commands.core;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppCommand extends WebOsCommand<Boolean> {
    public static final String TAG = "f";

    private String appId;
    /**
     * May be null, in which case the request carries no "params" object at all.
     */
    private HashMap<String, String> params;

    public LaunchAppCommand(String appId, HashMap<String, String>params, ICommandCallback<Boolean> listener) {
        super(listener);
        this.appId = appId;
        this.params = params;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();
        JSONObject payload = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            request.put("type", "request");
            request.put("uri", "ssap://system.launcher/launch");
            payload.put("id", appId);
            request.put("payload", payload);

            // The payload is already attached to the request at this point. The params still show
            // up in the sent JSON because the request holds that same payload object.
            if (params != null) {
                for (String key : params.keySet()) {
                    // Each value is copied as a string. For example, {"contentId":"42"} becomes
                    // payload.params.contentId = "42".
                    paramJson.put(key, params.get(key));
                }
                payload.put("params", paramJson);
            }
        } catch (JSONException e) {
            // The command is failed and null is returned, so no partial request is used.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
        return request;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject jobj) {
        ResponseStatus responseStatus = super.parseResponse(jobj);
        if (responseStatus == ResponseStatus.SUCCESS) {
            try {
                JSONObject payload = jobj.getJSONObject("payload");
                if (jobj.getString("type").equalsIgnoreCase("response")) {
                    if (payload.getString("returnValue").equalsIgnoreCase("true")) {

                        Logger.v(TAG, "onWSMessage [Start App] : app = " + appId + " launched successfully");
                        // The boolean result only says that the TV accepted the launch request.
                        complete(true, true);
                        responseStatus = ResponseStatus.SUCCESS;
                    } else {
                        complete(false, false);
                        responseStatus = ResponseStatus.FAILURE;
                    }
                } else {
                    responseStatus = ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                // A malformed reply returns FAILURE at once, and neither complete nor fail is
                // called here.
                return ResponseStatus.FAILURE;
            }
        }
        return responseStatus;
    }
}

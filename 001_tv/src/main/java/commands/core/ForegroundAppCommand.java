/*
 * Asks the TV which app is in the foreground and reports that app's id to the callback.
 * buildRequest adds a request type and the getForegroundAppInfo URI to the base request that the
 * superclass builds. parseResponse looks only at messages that the superclass's parseResponse
 * already rated SUCCESS. If such a message is a "response" whose returnValue is "true", the
 * command completes with the payload's appId; any other returnValue completes it with "NONE" as a
 * failed result.
 */
package commands.core;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ForegroundAppCommand extends WebOsCommand<String> {
    public static final String TAG = "e";

    /**
     * Holds "NONE", which is the same placeholder that parseResponse reports when no app id is
     * obtained.
     */
    private String appId = "NONE";

    public ForegroundAppCommand(ICommandCallback<String> listener) {
        super(listener);
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();
        JSONObject serviceInfo = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        try {
            request.put("type", "request");
            request.put("uri", "ssap://com.webos.applicationManager/getForegroundAppInfo");
        } catch (JSONException e) {
            // On a JSON error the command is failed through its callback, and null is returned
            // instead of a half-built request.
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
                // Only a message of type "response" settles the command. Any other type returns
                // IGNORE without calling complete or fail.
                if (jobj.getString("type").equalsIgnoreCase("response")) {
                    // returnValue is read with getString and compared as text, ignoring case, so
                    // both "true" and "TRUE" count as success.
                    if (payload.getString("returnValue").equalsIgnoreCase("true")) {
                        String returnedAppId = payload.getString("appId");
                        if (returnedAppId != null) {
                            Logger.v(TAG, "appid = " + returnedAppId);
                            complete(true, returnedAppId);
                            responseStatus = ResponseStatus.SUCCESS;
                        } else {
                            complete(false, "NONE");
                            responseStatus = ResponseStatus.FAILURE;
                        }
                    } else {
                        complete(false, "NONE");
                        responseStatus = ResponseStatus.FAILURE;
                    }
                } else {
                    responseStatus = ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                // A missing payload, type, returnValue or appId ends up here. The status becomes
                // FAILURE, but neither complete nor fail is called.
                responseStatus = ResponseStatus.FAILURE;
            }
        }
        return responseStatus;
    }
}

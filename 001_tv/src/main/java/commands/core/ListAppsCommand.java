/*
 * Checks whether an app with a given id is installed by requesting the full app list and scanning
 * it. buildRequest sends the listApps URI with no payload. On a successful "response" reply,
 * parseResponse reads the "apps" array. It completes with true when containsApp finds a match. It
 * completes with false when there is no match or when returnValue is not "true".
 */
package commands.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ListAppsCommand extends WebOsCommand<Boolean> {
    public static final String TAG = "c";

    private String appId;

    public ListAppsCommand(String appId, ICommandCallback<Boolean> listener) {
        super(listener);
        this.appId = appId;
    }

    /**
     * Scans the apps in order and compares each "id" with appId, ignoring case, so "MyApp" matches
     * "myapp". An empty array gives false. An item without "id" throws, and the whole scan then
     * returns false even if a later item would have matched.
     */
    private boolean containsApp(JSONArray apps) {
        try {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject item = (JSONObject) apps.get(i);
                if (appId.equalsIgnoreCase(item.getString("id"))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();
        try {
            request.put("type", "request");
            // The request has no payload, so the TV returns its whole list, and the filtering
            // happens locally in containsApp.
            request.put("uri", "ssap://com.webos.applicationManager/listApps");
        } catch (JSONException e) {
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
                        JSONArray apps = payload.getJSONArray("apps");
                        // Logs the entire list, which may be long.
                        Logger.v(TAG,"[Get App List] " + apps.toString());
                        if (containsApp(apps)) {
                            complete(true, true);
                            responseStatus = ResponseStatus.SUCCESS;
                        } else {
                            // An app that is not installed is reported as a completed false
                            // result, not through fail.
                            complete(false, false);
                            responseStatus = ResponseStatus.FAILURE;
                        }
                    } else {
                        // returnValue other than "true" is treated the same way as a missing app.
                        complete(false, false);
                        responseStatus = ResponseStatus.FAILURE;
                    }
                } else {
                    responseStatus = ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                // A missing payload, type, returnValue or apps array returns FAILURE without
                // calling complete or fail.
                return ResponseStatus.FAILURE;
            }
        }
        return responseStatus;
    }
}

/*
 * Opens the TV's discovery app on a game category page. It sends a launch request for
 * "com.webos.app.discovery" with a query built from the category id. Replies are handled the same
 * way as for a plain launch. A "response" with returnValue "true" completes with true, any other
 * returnValue completes with false, other message types are ignored, and malformed JSON yields
 * FAILURE.
 */
package commands.core;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppStoreCommand extends WebOsCommand<Boolean> {
    public static final String TAG = "g";

    private String category;
    private String pendingValue = null;

    public LaunchAppStoreCommand(String categoryId, ICommandCallback<Boolean> listener) {
        super(listener);
        this.category = categoryId;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();
        JSONObject payload = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        try {
            request.put("type", "request");
            request.put("uri", "ssap://system.launcher/launch");
            payload.put("id", "com.webos.app.discovery");
            // The query is built by plain concatenation. For example, category "puzzle" gives
            // "category/GAME_APPS/puzzle", and a null category gives "category/GAME_APPS/null".
            paramsJson.put("query", "category/GAME_APPS/" + category);
            payload.put("params", paramsJson);
            request.put("payload", payload);
        } catch (JSONException e) {
            // The command is failed and null is returned instead of a partly filled request.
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
                        // Logs the category id, because this command has no app id of its own.
                        Logger.v(TAG,"onWSMessage [Launch App Store] : app = " + category + " launched successfully");
                        complete(true, true);
                        responseStatus = ResponseStatus.SUCCESS;
                    } else {
                        // A rejected launch completes with false rather than calling fail.
                        complete(false, false);
                        responseStatus = ResponseStatus.FAILURE;
                    }
                } else {
                    responseStatus = ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                // Returns FAILURE at once without calling complete or fail.
                return ResponseStatus.FAILURE;
            }
        }
        return responseStatus;
    }
}

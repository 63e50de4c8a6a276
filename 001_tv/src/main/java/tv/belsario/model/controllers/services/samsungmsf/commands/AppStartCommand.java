/*
 * Builds the WebSocket request that starts an application on the TV by id, and turns the TV's
 * reply into a Boolean result for the callback. buildRequest takes the id-stamped object from
 * MsfCommand, then adds the start method and a params object. parseResponse runs MsfCommand's
 * checks first and reads the result field only when they return SUCCESS.
 */
package tv.belsario.model.controllers.services.samsungmsf.commands;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppStartCommand extends MsfCommand<Boolean> {

    public static final String TAG = "a";

    private String appUrl;
    private HashMap<String, String> params;

    public AppStartCommand(String appURL, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        super(callback);
        appUrl = appURL;
        this.params = params;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject jsonObject = super.buildRequest();

        JSONObject paramsJSON = new JSONObject();
        JSONObject dataJSON = new JSONObject();
        JSONObject queryParamJSON = new JSONObject();

        try
        {
            jsonObject.put(MsfCommand.METHOD_KEY, MsfCommand.START_APP_METHOD);

            // The application id goes into params.id exactly as it was passed to the constructor.
            paramsJSON.put("id", appUrl);

            if (params != null)
            {
                for (String key : params.keySet()) {
                    queryParamJSON.put(key, params.get(key));
                }

                // The query map is sent as a JSON string, not as a nested object: for params
                // {a=1}, data.id becomes the text {"a":"1"}. With null params the data key is left
                // out.
                dataJSON.put("id", queryParamJSON.toString());
                paramsJSON.put("data", dataJSON);
            }

            jsonObject.put("params", paramsJSON);

            Logger.v(TAG, "getRequest() - " + jsonObject.toString());

            return jsonObject;
        } catch (JSONException e) {
            // A JSON error fails the command through its callback and returns null, so the caller
            // gets no request to send.
            fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public ResponseStatus parseResponse(JSONObject response) {
        ResponseStatus status = super.parseResponse(response);
        Logger.v(TAG, "handleJSONRequest() - " + response.toString());
        if (status == ResponseStatus.SUCCESS) {
            try {
                // Only a result of true, in any letter case, counts as launched. Any other value
                // completes with false and reports FAILURE, and a JSONException returns FAILURE
                // without calling complete.
                if (response.getString("result").equalsIgnoreCase("true")) {
                    Logger.v(TAG, "Launched web app successfully = " + appUrl);
                    complete(true, Boolean.TRUE);
                } else {
                    complete(false, Boolean.FALSE);
                    return ResponseStatus.FAILURE;
                }
            } catch (JSONException e) {
                return ResponseStatus.FAILURE;
            }
        }
        return status;
    }
}

/*
 * Builds the request that starts a web application on the TV from a URL plus parameters, and maps
 * the TV's reply to a Boolean for the callback. The parameters are sent twice: appended to the URL
 * as a query string under videoURL, and as a flat args object. Reply handling follows
 * AppStartCommand: MsfCommand screens the message first, and then only a true result counts as
 * success.
 */
package tv.belsario.model.controllers.services.samsungmsf.commands;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebAppStartCommand extends MsfCommand<Boolean> {

    public static final String TAG = "b";

    private String appUrl;
    private HashMap<String, String> params;

    public WebAppStartCommand(String appURL, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        super(callback);
        appUrl = appURL;
        this.params = params;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject jsonObject = super.buildRequest();

        JSONObject paramsJSON = new JSONObject();
        JSONObject argsJSON = new JSONObject();
        try
        {
            jsonObject.put(MsfCommand.METHOD_KEY, MsfCommand.START_WEBAPP_METHOD);

            // The query is joined by hand with no URL encoding: for params {a=1, b=2} and a URL U,
            // videoURL becomes U?a=1&b=2, with the key order following HashMap iteration.
            String query = "";

            boolean isFirstParam = true;
            if (params != null)
            {
                for (String key : params.keySet())
                {
                    if (isFirstParam)
                    {
                        query += "?";
                        isFirstParam = false;
                    }
                    else
                    {
                        query += "&";
                    }
                    query += key + "=" + params.get(key);
                }
            }

            // With null or empty params no question mark is added, and videoURL is the URL
            // unchanged.
            paramsJSON.put("videoURL", appUrl + query);

            if (params != null)
            {
                for (String key : params.keySet()) {
                    argsJSON.put(key, params.get(key));
                }

                // Unlike AppStartCommand, the args are a nested object of string values rather
                // than a JSON string; null params leave out args.
                paramsJSON.put("args", argsJSON);
            }

            jsonObject.put("params", paramsJSON);
        } catch (JSONException e) {
            // A JSON error fails the command through its callback and returns null instead of a
            // partial request.
            fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }
        return jsonObject;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject response) {
        ResponseStatus status = super.parseResponse(response);
        if (status == ResponseStatus.SUCCESS) {
            try {
                // A result other than true, in any letter case, completes with false and reports
                // FAILURE.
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

/*
 * Asks the TV to launch a web app by its id, optionally passing URL parameters, and reports true
 * through the callback once the TV confirms. buildRequest copies the parameter map into a JSON
 * object nested in the payload. parseResponse runs the base class checks on id, error and payload
 * first, then reads the type and returnValue.
 */
package commands.core;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchWebAppCommand extends WebOsCommand<Boolean> {

	public static final String LOG_TAG2 = "h";

    private String appId;
    /**
     * May be null, in which case the request carries no urlParams key at all.
     */
    private HashMap<String, String> urlParams;

    public LaunchWebAppCommand(String appId,
                               HashMap<String, String> urlParams,
								ICommandCallback<Boolean> cb) {
        super(cb);
		this.appId = appId;
		this.urlParams = urlParams;
	}

    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();
		JSONObject payload = new JSONObject();
        JSONObject urlParams = new JSONObject();

		try {
			request.put(KEY_TYPE, "request");
            request.put("uri", "ssap://webapp/launchWebApp");
            payload.put("webAppId", appId);

            // For example, appId "x" with the map {"a":"1"} gives the payload
            // {"webAppId":"x","urlParams":{"a":"1"}}.
            if (this.urlParams != null) {
                for (String key : this.urlParams.keySet()) {
                    urlParams.put(key, this.urlParams.get(key));
                }
                payload.put("urlParams", urlParams);
            }

			request.put(KEY_PAYLOAD, payload);
            return request;

        } catch (JSONException e) {
			fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
        }
        return null;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject response) {

		ResponseStatus status = super.parseResponse(response);

		if (status != ResponseStatus.SUCCESS) {
			return status;
        }

        try {
			JSONObject payload = response.getJSONObject(KEY_PAYLOAD);

			if (response.getString(KEY_TYPE).equalsIgnoreCase(VALUE_RESPONSE)) {
				if (payload.getString("returnValue").equalsIgnoreCase("true")) {
					Logger.v(LOG_TAG2, "onWSMessage [Start App] : app = " + appId + " launched successfully");
					// Unlike the failure branch, this one does not return here; it falls through
					// to the SUCCESS at the end of the method.
					complete(true, true);
					}
				else {
					// Any returnValue other than "true", for example "false", completes the
					// callback with false and reports FAILURE.
					complete(false, false);
					return ResponseStatus.FAILURE;
					}
            }
			else {
				return ResponseStatus.IGNORE;
            }
        } catch (JSONException e) {
			// A missing payload, type or returnValue throws, which yields FAILURE without
			// completing the callback.
			return ResponseStatus.FAILURE;
        }

		return ResponseStatus.SUCCESS;
    }
}

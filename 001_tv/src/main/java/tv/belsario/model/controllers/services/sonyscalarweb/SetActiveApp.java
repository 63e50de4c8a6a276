/*
 * Launches the app named by appId on the TV by sending it as the uri of a setActiveApp request,
 * with empty data, under the auth cookie header. After the base class checks the reply, error code
 * 41401 or any reply lacking a result reports FALSE, and a result reports TRUE. Transport or JSON
 * failures go to fail().
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * This class is used to do the following:
 * - Given an App Id (sent as the app uri),
 * launch the app on the Sony TV
 *
 */

public class SetActiveApp extends ScalarWebCommand {
	private final String TAG = SetActiveApp.class.getSimpleName();

	@Override
	protected JSONObject buildRequest() {
		try {
			JSONObject request = super.buildRequest();

			if (!cancelled) {
				JSONObject appInfo = new JSONObject();
				// Formatting with %s turns a null appId into the text "null" rather than failing.
				appInfo.put(KEY_URI, String.format("%s", appId));
				appInfo.put(KEY_DATA, "");

				JSONArray params = new JSONArray();
				params.put(0, appInfo);

				request = addRequestFields(request, METHOD_SET_ACTIVE_APP, params);
			}

			return request;
		} catch (JSONException e) {
			Logger.w(TAG, "JSONException = " + e.toString());
			fail(e);
			return null;
		}
	}

	
	@Override
	public void handleSuccess(final int statusCode, final Header[] headers, final byte[] response) {
		super.handleSuccess(statusCode, headers, response);

		try {
			if (!cancelled) {
				// Only error code 41401 is matched here; a reply with another error code still
				// counts as a launch when it also has a result. A non-array error member throws
				// and ends in fail().
				if (responseJson.has("error") && (responseJson.getJSONArray("error").getInt(0) == 41401)) {
					Logger.v(TAG, "onSuccess: Got failed to launch error (41401)");
					callback.onSuccess(Boolean.FALSE);

					return;
				} else if (responseJson.has("result")) {
					Logger.v(TAG, "onSuccess: app launch SUCCESS!");
					callback.onSuccess(Boolean.TRUE);

					return;
				} else {
					Logger.v(TAG, "onSuccess: unknown error!");
					callback.onSuccess(Boolean.FALSE);

					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			fail(e);
		}
	}
	
    @Override
    public void handleFailure(final int statusCode, final Header[] headers, final byte[] errorResponse, final Throwable e) {
        super.handleFailure(statusCode, headers, errorResponse, e);
        if (!cancelled) {
            fail(e);
        }
    }

	
        
}

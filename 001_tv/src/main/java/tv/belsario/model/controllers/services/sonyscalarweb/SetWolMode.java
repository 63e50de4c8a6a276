/*
 * Sends setWolMode with enabled set to true. It reports FALSE when the reply carries an error or
 * lacks a result and TRUE otherwise, while transport failures go to fail().
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * This class is used to do the following:
 * - Enable Wake-on-LAN mode
 * on the Sony TV
 *
 */

public class SetWolMode extends ScalarWebCommand {
	private final String TAG = SetWolMode.class.getSimpleName();

	@Override
	protected JSONObject buildRequest() {
		try {
			JSONObject request = super.buildRequest();

			if (!cancelled) {
				JSONObject enablePara = new JSONObject();
				// The single parameter object is {"enabled":true}.
				enablePara.put("enabled", true);
				
				JSONArray params = new JSONArray();
				params.put(0, enablePara);

				request = addRequestFields(request, METHOD_SET_WOL_MODE, params);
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

		// No JSONException handling is needed here, since has() does not throw and the base class
		// has parsed responseJson whenever cancelled is false.
		if (!cancelled) {

			// An error member takes precedence over a result, so a reply holding both reports
			// FALSE.
			if (responseJson.has("error")) {
				Logger.v(TAG, "onSuccess: Got error");
				callback.onSuccess(Boolean.FALSE);
				return;
			} else if (responseJson.has("result")) {
				callback.onSuccess(Boolean.TRUE);
				return;
			} else {
				Logger.v(TAG, "onSuccess: unknown error!");
				callback.onSuccess(Boolean.FALSE);
				return;
			}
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

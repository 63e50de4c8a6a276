/*
 * Asks the TV for its playing content info and reports TRUE through the callback when both source
 * and uri of the first result entry equal "unknown", which the code takes to mean a web app is
 * running, and FALSE for any other well-formed reply. The request carries an empty params array.
 * The base class sends it with the auth cookie header and checks status and id before this handler
 * reads the reply, and HTTP failures or JSON errors go to fail().
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * This class is used to do the following:
 * - To find out whether some web app is running
 * on the Sony TV
 *
 */
public class CheckWebAppRunning extends ScalarWebCommand {
	private final String TAG = CheckWebAppRunning.class.getSimpleName();

	@Override
	protected JSONObject buildRequest() {
		JSONObject request = super.buildRequest();

		if (!cancelled) {
			request = addRequestFields(request,
					METHOD_GET_PLAYING_CONTENT_INFO, null);

		}

		return request;
	}

	@Override
	public void handleSuccess(final int statusCode, final Header[] headers,
			final byte[] response) {
		super.handleSuccess(statusCode, headers, response);

		try {

			if (!cancelled) {
				if (responseJson.has("result")) {
					JSONArray res = responseJson.getJSONArray("result");
					// Only the first entry is read; an empty result array throws JSONException and
					// ends in fail().
					JSONObject info = res.getJSONObject(0);

					if (info.has("source") && info.has("uri")) {
						String source = info.getString("source");
						String uri = info.getString("uri");
						
						// A web app reports "unknown" for both source and uri
						if (source.equals("unknown") && uri.equals("unknown")) {
							Logger.v(TAG, "onSuccess: some web app is running!");
							callback.onSuccess(Boolean.TRUE);
							return;
						}
					}
				}
				
				Logger.v(TAG, "onSuccess: NO web app is running!");
				callback.onSuccess(Boolean.FALSE);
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

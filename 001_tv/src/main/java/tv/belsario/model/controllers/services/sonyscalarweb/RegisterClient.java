package tv.belsario.model.controllers.services.sonyscalarweb;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * This class is used to do the following:
 * - Send a registration request without a pairing code
 * to the Sony TV
 * - Return true if an auth cookie comes back, or false if
 * the TV answers with 401.
 * 
 */

public class RegisterClient extends ScalarWebCommand {

	private final String TAG = RegisterClient.class.getSimpleName();

	@Override
	protected HashMap<String, String> buildHeaders() {
		// Registration is sent without an auth cookie
		return defaultHeaders();
	}

	@Override
	protected JSONObject buildRequest() {
		try {
			JSONObject request = super.buildRequest();

			if (!cancelled) {

				// clientid and nickname
				JSONObject clientInfo = new JSONObject();
				clientInfo.put(KEY_CLIENT_ID, CLIENT_NAME);
				clientInfo.put(KEY_NICKNAME, CLIENT_NICKNAME);
				clientInfo.put(KEY_LEVEL, "private");
				// meta functions
				JSONObject wolParam = new JSONObject();
				wolParam.put(KEY_FUNCTION, "WOL");
				wolParam.put(KEY_VALUE, "no");

				JSONArray metaParams = new JSONArray();
				// Fixed indexes keep the order the method expects: client info first, then the
				// meta functions list.
				metaParams.put(0, wolParam);

				// params
				JSONArray params = new JSONArray();
				params.put(0, clientInfo);
				params.put(1, metaParams);

				request = addRequestFields(request, METHOD_ACT_REGISTER, params);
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

		if (!cancelled) {
			if (headers != null) {
				for (Header header : headers) {
					Logger.v(TAG, "header name=" + header.getName() + " value=" + header.getValue());
					// The first Set-Cookie header wins; a reply with no such header fails.
					if (header.getName().equalsIgnoreCase("Set-Cookie")) {
						// Retrieve auth key
						authCookie = extractCookie(header.getValue());
						Logger.v(TAG, "onSuccess: found AuthCookie");
						callback.onSuccess(Boolean.TRUE);
						return;
					}
				}
			}
			Logger.v(TAG, "onSuccess: no AuthCookie");
			fail(new Exception("No auth cookie"));
		}
		
	}

	@Override
	public void handleFailure(final int statusCode, final Header[] headers, final byte[] errorResponse, Throwable e) {
		super.handleFailure(statusCode, headers, errorResponse, e);

		if (!cancelled) {
			// A 401 with a body is parsed here; any other failure calls fail().
			if ( (statusCode == 401) && (errorBody != null) ){
				try {
					final JSONObject errorJson = new JSONObject(errorBody);
					Logger.v(TAG, "Error =" + errorBody);
					// A wrong id calls fail(), but the steps below still run and can call the
					// callback again.
					if (transactionId == errorJson.getInt(KEY_ID)){
						Logger.v(TAG, "Found my transaction ID!");
					} else {
						Logger.v(TAG, "Not our transaction ID!");
						fail(new Exception("Wrong ID"));
					}
					
					int errorVal = errorJson.getJSONArray("error").getInt(0);
					
					if (401 == errorVal){
						Logger.v(TAG, "Found error code 401!");
					} else {
						Logger.v(TAG, "Didn't find error code 401 but got error=" + errorVal);
						fail(new Exception("Unkown Error Code " + errorVal));
					}
					
					// Reached after any error code, so a non-401 code gives both onFailure and
					// onSuccess(FALSE).
					callback.onSuccess(Boolean.FALSE);

				} catch (JSONException e1) {
					fail(e1);
				}
			} else {
				fail(new Exception("Registration failed, status " + statusCode));
			}
		}
	}

}

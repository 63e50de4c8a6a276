package tv.belsario.model.controllers.services.sonyscalarweb;

import android.util.Base64;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * This class is used to do the following:
 * - Given a pairing code, send a registration request
 * to the Sony TV
 * - Return true if an auth cookie comes back, false if none
 * does or if the TV answers with 401.
 * 
 */

public class RegisterWithPairingCode extends ScalarWebCommand {

	private final String TAG = RegisterWithPairingCode.class.getSimpleName();
	/**
	 * Set only by the constructor; null would be encoded as ":null".
	 */
	private String pairingCode;

	@Override
	protected HashMap<String, String> buildHeaders() {
		// Basic auth with an empty user name and the pairing code as password, e.g. code 1234
		// becomes ":1234" and then Base64 of those bytes.
		final String unencodedStr = ":" + pairingCode;
		// NO_WRAP keeps the value on one line; a line break would corrupt the header.
		final String encodedStr = Base64.encodeToString(unencodedStr.getBytes(),
				Base64.NO_WRAP);
		final String headerStr = "Basic " + encodedStr;

		Logger.v(TAG, "Built pairing code auth header");

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", headerStr);

		return headers;
	}

	public RegisterWithPairingCode(final String code) {
		pairingCode = code;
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
				JSONArray metaParams = new JSONArray();
				JSONObject wolParam = new JSONObject();
				wolParam.put(KEY_FUNCTION, "WOL");
				wolParam.put(KEY_VALUE, "no");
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
		Logger.v(TAG, "Got success response");

		super.handleSuccess(statusCode, headers, response);

		if (!cancelled) {
			if (headers != null) {
				for (Header header : headers) {
					Logger.v(TAG, "header name=" + header.getName() + " value=" + header.getValue());
					if (header.getName().equalsIgnoreCase("Set-Cookie")) {
						// Retrieve auth key
						authCookie = extractCookie(header.getValue());
						Logger.v(TAG, "onSuccess: found AuthCookie");
						// Calls the same callback field as the bare name would.
						super.callback.onSuccess(Boolean.TRUE);
						return;
					}
				}
			}
			// Unlike RegisterClient, a success with no Set-Cookie header, or no headers at all,
			// reports FALSE.
			super.callback.onSuccess(Boolean.FALSE);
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
					// A wrong id calls fail() but parsing goes on, so a second callback may
					// follow.
					if (transactionId == errorJson.getInt(KEY_ID)){
						Logger.v(TAG, "Found my transaction ID!");
					} else {
						Logger.v(TAG, "Not our transaction ID!");
						fail(new Exception("Wrong ID"));
					}
					
					int errorVal = errorJson.getJSONArray("error").getInt(0);
					
					if (401 == errorVal){
						Logger.v(TAG, "Found error code 401!");
						// Only error code 401 counts as a plain "not registered" answer; other
						// codes fail.
						callback.onSuccess(Boolean.FALSE);
					} else {
						Logger.v(TAG, "Didn't find error code 401 but got error=" + errorVal);
						fail(new Exception("Unkown Error Code " + errorVal));
					}
					
				} catch (JSONException e1) {
					fail(e1);
				}
			} else {
				fail(new Exception("Registration failed, status " + statusCode));
			}
		}
	}

}

/*
 * Base for commands that POST a JSON request of the form {id, method, params, version} to url and
 * turn the TV's reply into a Boolean result or a failure. action() builds the headers, then the
 * body, then sends the request asynchronously. The HTTP handler calls handleSuccess or
 * handleFailure, which subclasses override while calling super first so that responseBody,
 * responseJson and errorBody are filled and the reply id is checked. Any step may call fail(),
 * which sets cancelled and reports the error; subclasses test cancelled after each super call and
 * skip their own work when it is set.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ScalarWebCommand extends Command<Boolean> {

	private final String TAG = ScalarWebCommand.class.getSimpleName();

	// Error messages
	static final String MSG_APP_NOT_EXIST = "App does not exist!";
	static final String MSG_NULL_AUTH_COOKIE = "Null auth cookie";
	static final String MSG_UNEXPECTED_SUCCESS_CODE = "Unexpected success code";
	
	// Keys used in network json strings
	static final String KEY_CLIENT_ID = "clientid";
	static final String KEY_NICKNAME = "nickname";
	static final String KEY_FUNCTION = "function";
	static final String KEY_VALUE = "value";
	static final String KEY_LEVEL = "level";
	static final String KEY_METHOD = "method";
	static final String KEY_PARAMS = "params";
	static final String KEY_COOKIE = "cookie";
	static final String KEY_ID = "id";
	static final String KEY_VERSION = "version";
	static final String KEY_URI = "uri";
	static final String KEY_DATA = "data";
	
	// MIME types
	static final String MIME_JSON = "application/json";
	
	// Methods
	static final String METHOD_ACT_REGISTER = "actRegister";
	static final String METHOD_SET_ACTIVE_APP = "setActiveApp";
	static final String METHOD_GET_SYSTEM_INFORMATION = "getSystemInformation";
	static final String METHOD_GET_NETWORK_SETTINGS = "getNetworkSettings";
	static final String METHOD_SET_WOL_MODE = "setWolMode";
	static final String METHOD_GET_WOL_MODE = "getWolMode";
	static final String METHOD_TERMINATE_APPS = "terminateApps";
	static final String METHOD_GET_PLAYING_CONTENT_INFO = "getPlayingContentInfo";



	// Some client defaults
	static final String CLIENT_NAME = "Example Client";
	static final String CLIENT_NICKNAME = "Example Client";

	// And a global to let you guarantee a unique id
	static int nextTransactionId = 1;

	// fields
	int transactionId = nextTransactionId++;
	/**
	 * Sent as the cookie header by buildHeadersWithCookie; it is filled by setAuthCookie or by a
	 * registration command that finds an auth field in a Set-Cookie header.
	 */
	public String authCookie;
	String appId;
	String url;
	/**
	 * Stored by action() so that the handlers and fail() can report to the caller of this try.
	 */
	ICommandCallback<Boolean> callback;
	/**
	 * Set by fail(); once set, later steps and handlers of that try skip their work, so a try
	 * reports failure at most once through fail().
	 */
	boolean cancelled;
	String responseBody;
	/**
	 * Parsed by handleSuccess and read by subclasses only while cancelled is still false.
	 */
	JSONObject responseJson;
	String errorBody;

	public ScalarWebCommand setAuthCookie(String aCookie) {
		authCookie = aCookie;

		return this;
	}

	public ScalarWebCommand setAppId(String anAppId) {
		appId = anAppId;

		return this;
	}

	public ScalarWebCommand setUrl(String aUrl) {
		url = aUrl;

		return this;
	}


	/**
	 * Each build step may call fail(), so cancelled is checked after each one; with the default
	 * headers, a missing cookie stops the command before any request is built.
	 */
	@Override
	protected void action(final ICommandCallback<Boolean> aCallback) {
		// save callback; each try starts uncancelled, so a retry after fail() sends again
		callback = aCallback;
		cancelled = false;

		// Build headers
		final HashMap<String, String> headers = buildHeaders();

		if (cancelled) {
			return;
		}

		final JSONObject requestJson = buildRequest();

		if (cancelled) {
			return;
		}

		// requestJson is non-null here, since the shown buildRequest versions return null only
		// after calling fail().
		Logger.v(TAG, "Action: sending message =" + requestJson.toString());

		AsyncHttp.getInstance().postJSON(url, headers, requestJson,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						ScalarWebCommand.this.handleSuccess(statusCode,
								headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						ScalarWebCommand.this.handleFailure(statusCode,
								headers, errorResponse, e);
					}
				});
	}

	/**
	 * The null check covers a call made before action() has stored a callback; the error message
	 * comes from e, which must not be null.
	 */
	void fail(Throwable e) {
		// Mark cancelled
		cancelled = true;
		
		if (callback != null) {
			callback.onFailure(BelsarioError.newError(
					"COMMAND_FAILED", e.getLocalizedMessage()));
		}
	}

	protected HashMap<String, String> buildHeaders() {
		return buildHeadersWithCookie();
	}

	/**
	 * This is a base request that features the ID. The caller will add the
	 * params and method.
	 */
	protected JSONObject buildRequest() {
		try {
			JSONObject request = new JSONObject();

			// Add this command's transaction ID
			request.put(KEY_ID, transactionId);

			return request;
		} catch (JSONException e) {
			Logger.w(TAG, "JSONException = " + e.toString());
			fail(e);

			return null;
		}
	}

	public void handleSuccess(int statusCode, Header[] headers, byte[] response) {

		responseBody = null;

		if (response != null) {
			responseBody = new String(response);
			Logger.v(TAG, "onSuccess: response = " + responseBody);
		}

		Logger.v(TAG, "onSuccess: status code = " + statusCode);

		if (headers != null) {
			for (Header header : headers) {
				Logger.v(TAG, "onSuccess: header name=" + header.getName() + " value=" + header.getValue());
			}
		}

		// A 200 with a body is required; for example, a 204 fails with "Unexpected success code :
		// 204".
		if ((statusCode != 200) || (responseBody == null)) {
			fail(new Exception(String.format("%s : %d", MSG_UNEXPECTED_SUCCESS_CODE, statusCode)));
			return;
		}
		
		try {
			// make it into json
			responseJson = new JSONObject(responseBody);
			
			if (!responseJson.has(KEY_ID)) {
				Logger.v(TAG, "Did not find ID key in response!");
				fail(new Exception("No ID"));
				return;
			}
			
			// The reply must echo this command's id; with transactionId 3, a reply carrying id 2
			// fails with "Wrong ID".
			if (transactionId != responseJson.getInt(KEY_ID)) {
				Logger.v(TAG, "Did not find correct ID value in response!");
				fail(new Exception("Wrong ID"));
				return;
			}
		} catch (JSONException e) {
			// A body that is not a JSON object also ends here, leaving cancelled set so subclasses
			// skip their work.
			fail(e);
		}

	}

	/**
	 * Only logs and keeps errorBody; whether the failure is reported is left to the subclass.
	 */
	public void handleFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

		Logger.v(TAG, "onFailure: status code = " + statusCode);

		if (headers != null) {
			for (Header header : headers) {
				Logger.v(TAG, "onFailure: header name=" + header.getName() + " value=" + header.getValue());
			}
		}

		errorBody = null;

		if (errorResponse != null) {
			errorBody = new String(errorResponse);
			Logger.v(TAG, "onFailure: error = " + errorBody);
		}
	}


	/**
	 * A null cookie fails the command and returns null, which action() detects through cancelled.
	 */
	protected HashMap<String, String> buildHeadersWithCookie() {
		if (authCookie == null) {
			Logger.v(TAG, "No cookie to set in header!");
			fail(new Exception(MSG_NULL_AUTH_COOKIE));
			return null;
		}
		
		HashMap<String, String> headers = defaultHeaders();
		headers.put(KEY_COOKIE, authCookie);

		return headers;
	}
	
	protected HashMap<String, String> defaultHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", MIME_JSON);

		return headers;
	}

	/**
	 * A null method becomes the empty string and null params an empty array, so for id 5,
	 * getPlayingContentInfo and null params the object becomes
	 * {"id":5,"method":"getPlayingContentInfo","params":[],"version":"1.0"}. The base object is
	 * changed in place and returned.
	 */
	protected JSONObject addRequestFields(JSONObject baseObject, String method,
			JSONArray params) {

		if (method == null) {
			method = "";
		}
		if (params == null) {
			try {
				params = new JSONArray();
			} catch (Exception e) {
				e.printStackTrace();
				fail(e);

				return baseObject;
			}
		}

		try {
			baseObject.put(KEY_METHOD, method);
			baseObject.put(KEY_PARAMS, params);
			baseObject.put(KEY_VERSION, "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
			fail(e);

			return baseObject;
		}

		return baseObject;
	}

	/**
	 * Given a set-cookie header, return the field that starts with "auth",
	 * or null if there is none.
	 */
	protected String extractCookie(final String cookieHeader) {
		// Fields are not trimmed, so only a field starting exactly with "auth" matches: "auth=abc;
		// Path=/" yields "auth=abc", while "Path=/; auth=abc" yields null because the second field
		// begins with a space.
		String[] delimitedString = cookieHeader.split(";");

		for (String field : delimitedString) {
			if (field.startsWith("auth")) {
				Logger.v(TAG, "Found auth cookie");
				return field;
			}
		}
		
		// No auth cookie found
		return null;
	}

}

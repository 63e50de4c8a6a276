/*
 * Requests the TV's system information with a single empty-object parameter. When the reply's
 * first result entry holds macAddr, it stores that value for getMacAddress() and reports TRUE. An
 * "error" member, or a reply without macAddr, reports FALSE instead, and transport or JSON
 * failures go through fail(). Callers should read the address only after the callback has reported
 * TRUE.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * This class is used to do the following:
 * - Read the MAC address from the system information
 * of the Sony TV
 *
 */

public class GetSystemInformation extends ScalarWebCommand {
	private final String TAG = GetSystemInformation.class.getSimpleName();
	/**
	 * Stays null until a reply with macAddr arrives; a later FALSE reply does not clear a value
	 * stored earlier.
	 */
	private String macAddress = null;


	@Override
	protected JSONObject buildRequest() {
		try {
			JSONObject request = super.buildRequest();

			if (!cancelled) {
				JSONObject params = new JSONObject();
			
				JSONArray paramsArray = new JSONArray();
				// The params array is [{}], one empty object, rather than the empty array
				// addRequestFields would supply for null.
				paramsArray.put(0, params);
				
				request = addRequestFields(request, METHOD_GET_SYSTEM_INFORMATION, paramsArray);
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

				// An error member wins even if a result is also present.
				if (responseJson.has("error")) {
					Logger.v(TAG, "onSuccess: Got error");
					callback.onSuccess(Boolean.FALSE);
					return;
				} else if (responseJson.has("result")) {
					JSONArray res = responseJson.getJSONArray("result");
					
					if (res != null) {
						JSONObject info = res.getJSONObject(0);
						
						if (info != null) {
							if (info.has("macAddr")) {
								macAddress = info.getString("macAddr");
								
								Logger.v(TAG, "onSuccess: getNetworkSettings SUCCESS!");
								callback.onSuccess(Boolean.TRUE);
								return;
							}
						}
					}
				}
					
				Logger.v(TAG, "onSuccess: unknown error!");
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
        
    public String getMacAddress() {
    	return macAddress;
    }

}

/*
 * Reads the TV's pairing replies, where the RESULT inside a STATUS object tells success and an
 * ITEM object carries the values. Both getters check isSuccess first and fall back to 0 or null,
 * so a failed or malformed reply never yields a token.
 */
package tv.belsario.model.controllers.services.smartcast;

import org.json.JSONObject;

public class PairingResponseParser
{
    public boolean isSuccess(JSONObject responseJson) {
        if (responseJson != null) {
            // A null reply, a missing STATUS, or a RESULT other than SUCCESS in any letter case
            // all give false.
            JSONObject statusObj = responseJson.optJSONObject("STATUS");
            if (statusObj != null) {
                String result = statusObj.optString("RESULT");
                if ("SUCCESS".equalsIgnoreCase(result)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getPairingToken(JSONObject responseJson) {
        if (!isSuccess(responseJson)) {
            return 0;
        }
        if (responseJson != null) {
            JSONObject itemObj = responseJson.optJSONObject("ITEM");
            if (itemObj != null) {
                // A missing or non-numeric PAIRING_REQ_TOKEN gives 0, the same value a failed
                // reply gives.
                return itemObj.optInt("PAIRING_REQ_TOKEN", 0);
            }
        }
        return 0;
    }

    public String getAuthToken(JSONObject responseJson) {
        if (!isSuccess(responseJson)) {
            return null;
        }
        if (responseJson != null) {
            JSONObject itemObj = responseJson.optJSONObject("ITEM");
            if (itemObj != null) {
                // A missing AUTH_TOKEN gives null, matching the failure result.
                return itemObj.optString("AUTH_TOKEN", null);
            }
        }
        return null;
    }
}

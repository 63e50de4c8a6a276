// Stand-in for a configuration object of the AWS Mobile SDK remote configuration connector
// (com.amazonaws.mobileconnectors.remoteconfiguration; its names are obfuscated in the callers and
// kept as they are). Not available here. Holds one configuration document.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private final String json;

    b_2(String json) {
        this.json = json;
    }

    /** The configuration document as JSON text. */
    public String a() {
        return json;
    }

    /** The configuration document as a JSON object (empty when the text is not JSON). */
    public JSONObject b() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

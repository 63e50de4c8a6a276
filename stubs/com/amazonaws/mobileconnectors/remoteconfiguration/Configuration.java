// Stand-in for a configuration object of the AWS Mobile SDK remote configuration connector
// (com.amazonaws.mobileconnectors.remoteconfiguration). Not available here. Holds one configuration
// document.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
    private final String json;

    Configuration(String json) {
        this.json = json;
    }

    /** The configuration document as JSON text. */
    public String getAsJsonString() {
        return json;
    }

    /** The configuration document as a JSON object (empty when the text is not JSON). */
    public JSONObject getAsJsonObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

/*
 * Holds one process-wide JSONObject of attributes, guarded by the instance lock.
 * setCustomAttributes and addCustomAttributes write into it, and addTo copies it out into a
 * caller's object. All three go through copy, which moves top-level entries one at a time, so
 * nested objects and arrays end up shared by reference rather than duplicated.
 */
package tv.belsario.utils.model.session.app;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import tv.belsario.utils.Logger;

/**
 * App-wide session values set by the host: the custom attributes that go with metrics and events.
 */
public class AppSessionModel {

    private static final String TAG = "AppSessionModel";

    private static AppSessionModel instance;

    private JSONObject customAttributes = new JSONObject();

    public static synchronized AppSessionModel getInstance() {
        if (instance == null) {
            instance = new AppSessionModel();
        }
        return instance;
    }

    AppSessionModel() {
    }

    /**
     * Replaces all custom attributes with a copy of the given ones (none for null).
     */
    public synchronized void setCustomAttributes(JSONObject attributes) {
        // A new object rather than a clear, so objects already filled by addTo are unaffected.
        // Null attributes leave it empty.
        customAttributes = new JSONObject();
        addCustomAttributes(attributes);
    }

    /**
     * Puts the custom attributes into the given object (every metrics event carries them).
     */
    public synchronized void addTo(JSONObject target) {
        // Keys already present in target are overwritten by the custom attributes.
        copy(customAttributes, target);
    }

    /**
     * Adds the given attributes, replacing those of the same name.
     */
    public synchronized void addCustomAttributes(JSONObject attributes) {
        if (attributes == null) {
            return;
        }
        copy(attributes, customAttributes);
    }

    private static void copy(JSONObject from, JSONObject to) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A key that fails to copy is logged and skipped, and the remaining keys still
                // copy.
                to.put(key, from.get(key));
            } catch (JSONException e) {
                Logger.w(TAG, "Could not copy custom attribute " + key + ": " + e);
            }
        }
    }
}

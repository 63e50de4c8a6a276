/*
 * Two static helpers that copy one JSONObject's attributes under new keys: flatten recurses
 * through nested objects into target, and prefixAttributeKeysWith renames only the top level into
 * a new object.
 */
package tv.belsario.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Helpers that turn nested JSON attributes into flat key/value pairs for metrics.
 */
public final class JSONUtils {

    private static final String SEPARATOR = "_";

    private JSONUtils() {
    }

    /**
     * Copies every leaf value of source into target, naming it by the keys of its path joined with
     * "_" and starting with prefix when prefix is not null: {"a":{"b":1}} becomes {"a_b":1}.
     */
    public static void flatten(String prefix, JSONObject source, JSONObject target) throws JSONException {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A null prefix can apply only at the top call; nested calls always pass the joined
            // name.
            String name = prefix == null ? key : prefix + SEPARATOR + key;
            Object value = source.get(key);
            // Arrays are copied whole as leaves, not flattened.
            if (value instanceof JSONObject) {
                flatten(name, (JSONObject) value, target);
            } else {
                // put overwrites when names clash, e.g. a key "a_b" and a nested {"a":{"b":..}}
                // end up as one entry.
                target.put(name, value);
            }
        }
    }

    /**
     * @return a new object holding the attributes of json with each key written as
     * prefix + separator + key
     */
    public static JSONObject prefixAttributeKeysWith(String prefix, String separator, JSONObject json) {
        JSONObject result = new JSONObject();
        if (json == null) {
            return result;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A null prefix or separator is concatenated as the text "null".
                result.put(prefix + separator + key, json.get(key));
            } catch (JSONException e) {
                Logger.w("JSONUtils", "Could not copy attribute " + key + ": " + e);
            }
        }
        return result;
    }
}

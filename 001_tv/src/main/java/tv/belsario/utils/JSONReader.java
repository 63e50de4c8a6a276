/*
 * Static lookups that walk a JSONObject key by key along a dotted path through find, then coerce
 * the leaf: getBoolean and getInteger also accept strings, while getJSONArray does not.
 */
package tv.belsario.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values from nested JSON by a dotted path such as "data.items.discoveryModule.enabled",
 * giving the default when the JSON is null, a step of the path is missing or the value has another
 * type.
 */
public final class JSONReader {

    private JSONReader() {
    }

    /**
     * @return the value at the dotted path, or null if there is none
     */
    private static Object find(JSONObject json, String path) {
        if (json == null || path == null) {
            return null;
        }
        // The path is split on literal dots, so a key that itself contains a dot cannot be
        // reached.
        String[] keys = path.split("\\.");
        Object current = json;
        for (String key : keys) {
            // A path that runs through an array or a scalar, e.g. "a.b" where a is 5, yields null.
            if (!(current instanceof JSONObject)) {
                return null;
            }
            current = ((JSONObject) current).opt(key);
            // JSON null is treated the same as a missing key, so callers get their default.
            if (current == null || current == JSONObject.NULL) {
                return null;
            }
        }
        return current;
    }

    public static Boolean getBoolean(JSONObject json, String path, Boolean defaultValue) {
        Object value = find(json, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = (String) value;
            // Only "true" and "false" in any case count; "yes" or "1" fall back to the default.
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
        }
        return defaultValue;
    }

    public static int getInteger(JSONObject json, String path, int defaultValue) {
        Object value = find(json, path);
        if (value instanceof Number) {
            // Fractions are truncated, e.g. 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Parsing as a double lets "3.9" give 3, while an unparsable string returns the
                // default.
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String path, JSONArray defaultValue) {
        Object value = find(json, path);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }
}

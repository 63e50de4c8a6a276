/*
 * Wraps lookups in a config JSON object so callers get a Value that is either filled or empty,
 * never null or an exception, and pick their own fallback through getValueOrDefault.
 */
package tv.belsario.config.controller;

import org.json.JSONObject;

/**
 * Reads optional values from a config JSON object; a missing object or key gives an empty value.
 */
public class JSONReadHelper {

    /**
     * A value read from the config, or none.
     */
    public static class Value<T> {
        private final T value;

        Value(T value) {
            this.value = value;
        }

        public boolean hasValue() {
            return value != null;
        }

        public T getValueOrDefault(T defaultValue) {
            return value != null ? value : defaultValue;
        }
    }

    /**
     * Accepts a JSON boolean or the strings "true"/"false" in any case; numbers, other strings and
     * JSON null all give an empty Value, so the caller's default applies.
     */
    public static Value<Boolean> readBoolean(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key)) {
            return new Value<>(null);
        }
        Object raw = json.opt(key);
        if (raw instanceof Boolean) {
            return new Value<>((Boolean) raw);
        }
        if (raw instanceof String && ("true".equalsIgnoreCase((String) raw) || "false".equalsIgnoreCase((String) raw))) {
            return new Value<>(Boolean.parseBoolean((String) raw));
        }
        return new Value<>(null);
    }

    /**
     * optJSONObject yields null when the key is missing or holds anything but an object, and that
     * null becomes an empty Value.
     */
    public static Value<JSONObject> readJSONObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return new Value<>(null);
        }
        return new Value<>(json.optJSONObject(key));
    }
}

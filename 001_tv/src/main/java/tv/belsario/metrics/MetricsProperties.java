/*
 * Collects one event's properties into a single JSONObject, which BelsarioMetrics copies into the
 * event record. Keys are written as the enum constant's name. put and combine return the same
 * object so that calls can be chained. A failed entry is logged and skipped without breaking the
 * chain.
 */
package tv.belsario.metrics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Properties of a metrics event, keyed by Key names; kept as a JSON object.
 */
public class MetricsProperties {

    private static final String TAG = "MetricsProperties";

    /**
     * Property names (and a few values, e.g. the screen kinds mobile / tablet).
     */
    public enum Key {
        ALLOWED_SCREEN_DEVICES_LIST,
        ALL_SCREEN_DEVICES_LIST,
        AUTO_SELECTED,
        CANCELLATION_VALUE,
        CARD_NAME,
        CURRENT_STAGE,
        CURRENT_STAGE_TIME,
        EXTERNAL_IP_ADDRESS,
        FAILURE_REASON,
        FAILURE_VALUE,
        GEO_LAT,
        GEO_LONG,
        INSTALLABLE_SCREEN_DEVICES_LIST,
        IPV6_ADDRESS,
        IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
        IS_ANY_SCREEN_DEVICE_AVAILABLE,
        IS_FROM_SMARTNOTIFICATION,
        IS_SCREEN_DEVICE_SELECTED,
        NONE,
        PREVIOUS_STAGE_TIME,
        RECONNECTION,
        REMOTE_APP_IN_BACKGROUND,
        REMOTE_DEVICE_CURRENT_CARRIERS,
        REMOTE_DEVICE_REGISTERED_CARRIERS,
        REMOTE_DEVICE_SCREEN_TYPE,
        REMOTE_FRIENDLY_NAME,
        REMOTE_NETWORK_SESSION_ID,
        REMOTE_OS_VERSION,
        REMOTE_REFERRER,
        REMOTE_SDK_ID,
        REMOTE_SDK_VERSION,
        REMOTE_SESSION_ID,
        SCREEN_ALLOWED_STATUS,
        SCREEN_APP_INSTALLED,
        SCREEN_DEVICE_FILTERED,
        SCREEN_DEVICE_ID,
        SCREEN_DEVICE_TYPE,
        SCREEN_DEVICE_VERSION,
        SCREEN_ETH_MAC_ADDRESS,
        SCREEN_FRIENDLY_NAME,
        SCREEN_IDFA,
        SCREEN_INTERNAL_IP,
        SCREEN_MAC_ADDRESS,
        SCREEN_MANUFACTURER,
        SCREEN_MODEL_NAME,
        SCREEN_MODEL_NUMBER,
        SCREEN_REQUIRES_APP_INSTALL,
        SCREEN_SERIAL_NUMBER,
        SCREEN_WIFI_BSSID,
        SCREEN_WIFI_MAC_ADDRESS,
        SCREEN_WIFI_SSID,
        SDK_ENTRY_POINT,
        SMART_PLAY_CARD_VISIBILITY,
        SOURCE_APPLICATION,
        SYNC_CHANNEL_ID,
        TIMEZONE,
        TOTAL_STAGE_TIME,
        UNKNOWN,
        USER_ACTION,
        VIA_SMART_PLAY,
        VIDEO_ID,
        VIDEO_IS_LIVE,
        VIDEO_TITLE,
        VZB_SCREEN_APP_ID,
        WANS,
        WIFIS,
        WIFI_BSSID,
        WIFI_CONNECTED,
        WIFI_ON_COUNT,
        WIFI_SSID,
        /**
         * name() is used as the key exactly as written, so these constants produce lower-case keys
         * such as distinct_id.
         */
        distinct_id,
        mobile,
        tablet
    }

    /**
     * getProperties hands out this very object, not a copy, so changes made through it change
     * these properties.
     */
    private final JSONObject properties = new JSONObject();

    /**
     * A Key passed as the value is stored as its name, e.g. put(SCREEN_DEVICE_TYPE, Key.tablet)
     * stores "tablet". Any other value goes to JSONObject.put, which rejects NaN and infinite
     * numbers and removes the entry for a null value.
     */
    public MetricsProperties put(Key key, Object value) {
        try {
            properties.put(key.name(), value instanceof Key ? ((Key) value).name() : value);
        } catch (JSONException e) {
            Logger.w(TAG, "Could not put " + key + ": " + e.getMessage());
        }
        return this;
    }

    /**
     * Adds every entry of the given object, replacing entries of the same name.
     */
    public MetricsProperties combine(JSONObject other) {
        if (other != null) {
            // Entries are copied one by one, so a later value replaces an earlier one: after
            // put(VIDEO_ID, "a"), combining {"VIDEO_ID": "b"} leaves "b". The names need not be
            // Key names.
            for (Iterator<String> keys = other.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    // A bad entry is logged and skipped, and the remaining entries are still
                    // copied.
                    properties.put(key, other.opt(key));
                } catch (JSONException e) {
                    Logger.w(TAG, "Could not combine " + key + ": " + e.getMessage());
                }
            }
        }
        return this;
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}

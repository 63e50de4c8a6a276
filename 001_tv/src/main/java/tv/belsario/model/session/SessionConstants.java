/*
 * Holds the string and numeric constants for the session layer: intent action names and one extra
 * key, all under a common prefix, the name of the shared preferences file, log tags, a retry limit
 * and time intervals. Most intervals are in milliseconds; the default timeout is in seconds. The
 * fields are all public static final, so their values are fixed at compile time.
 */
package tv.belsario.model.session;

public class SessionConstants {

    public static final String ACTION_SDK_MODE_CHANGED =
            "tv.belsario.action.SDK_MODE_CHANGED";

    public static final String ACTION_DEVICE_CACHE_CHANGED =
            "tv.belsario.action.DEVICE_CACHE_CHANGED";
    public static final String EXTRA_DEVICE_CACHE_DEVICE_ID =
            "tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID";

    public static final String ACTION_SELECTED_DEVICE_STATE_CHANGED =
            "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED";

    public static final String ACTION_CARD_DISMISSED =
            "tv.belsario.action.CARD_DISMISSED";

    public static final String ACTION_CURRENT_VIDEO_INFO_UPDATED =
            "tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED";

    public static final String ACTION_APPLICATION_ENTERED_BACKGROUND =
            "tv.belsario.action.APPLICATION_ENTERED_BACKGROUND";

    public static final String ACTION_APPLICATION_ENTERED_FOREGROUND =
            "tv.belsario.action.APPLICATION_ENTERED_FOREGROUND";

    public static final String ACTION_DEVICE_CLIENT_RECONNECTION =
            "tv.belsario.action.DEVICE_CLIENT_RECONNECTION";

    /**
     * SessionStorage.ensurePreferences opens the preferences file with this name in MODE_PRIVATE.
     */
    public static final String PREFERENCES_NAME = "clasp_local_preferences";

    public static final String PERFORMANCE_TESTING_TAG = "PerformanceTesting";

    // 4 hours
    public static final long CACHE_EXPIRY_MS = 4 * 60 * 60 * 1000;
    /**
     * Tag that SessionStorage passes to the logger for its discovery reads, writes and table rows.
     */
    public static final String STORAGE_TAG = "BelsarioStorage";

    public static final int MAX_RETRY_COUNT = 3;

    public static final String LOG_TAG = "Belsario";

    public static final String PLACEHOLDER_ID = "vzb0000000";

    public static final String KEY_APP_ID = "appid";

    public static final String KEY_DEVICE_ID = "deviceid";

    /**
     * Counted in seconds, unlike the millisecond values around it, so 180 means three minutes.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 180;

    public static final long ONE_SECOND_MS = 1000;

    public static final long TWO_SECONDS_MS = 2000;

    public static final long ONE_MINUTE_MS = 60 * 1000;

    public static final long FOUR_SECONDS_MS = 4 * 1000;

    /**
     * Same value as ONE_MINUTE_MS: 60 * 1000 = 60,000 ms.
     */
    public static final long RETRY_INTERVAL_MS = 60 * 1000;
}

/*
 * Stores session and discovery data in one app-private SharedPreferences file through static
 * methods. Every public method first calls ensurePreferences. That method opens the file on first
 * use from BelsarioContext's Context and caches one SharedPreferences and one shared Editor in
 * static fields. Each write then commits synchronously through that editor. Typed get and put
 * wrappers sit beside named accessors that build keys from a fixed prefix plus a service id, bssid
 * or version string. Discovery results are kept per bssid as a count plus index-numbered detail
 * and type entries. saveServices writes them in one commit, and getServiceDetails and
 * getServiceTypes read them back in index order.
 */
package tv.belsario.model.session;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.types.services.Service2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sdkutils.cache.CacheEntry;
import tv.belsario.utils.Logger;

public class SessionStorage {

    private final static String TAG = "c";


    // Keys for preferences - General
    private static final String KEY_SHOW_WALK_THROUGH = "key_show_walk_through";
    private static final String KEY_PREV_CONFIG_STATUS = "key_prev_config_status";
    private static final String KEY_DEVICE_SELECTION_TIME = "key_device_selection_time";
    private static final String KEY_SMART_PLAY_COUNT = "key_smart_play_count";

    // Keys for preferences - Discovery
    private static final String KEY_BSSID_SERVICE_DETAILS_PREFIX =
            "v1_key_bssid_saved_service_details_prefix_";
    /**
     * Type and detail keys add the bssid, an underscore and the entry index, so bssid "aa" at
     * index 2 is stored under this prefix + "aa_2".
     */
    private static final String KEY_BSSID_SERVICE_TYPES_PREFIX =
            "v1_key_bssid_saved_service_types_prefix_";
    /**
     * The count key is this prefix plus the bssid, with no trailing underscore; its value is how
     * many indexed entries the readers walk.
     */
    private static final String KEY_BSSID_SERVICE_COUNT_PREFIX =
            "v1_key_bssid_saved_service_count_prefix_";

    // Keys for preferences - Belsario Update Check
    private static final String KEY_UPDATE_CHECK_PREFIX = "key_belsario_update_check_performed_";

    /**
     * Shared by every method and set once by ensurePreferences; it stays null until a Context is
     * available.
     */
    private static SharedPreferences preferences;
    /**
     * All writers reuse this one editor, so changes staged on it by any method are written by
     * whichever method commits next.
     */
    private static SharedPreferences.Editor editor;


    /**
     * Opens the preferences file on first use. If BelsarioContext has no Context yet, both fields
     * stay null and the next call tries again.
     */
    private static void ensurePreferences() {

        // The class lock keeps two first callers from each creating their own preferences and
        // editor.
        synchronized (SessionStorage.class) {

            // Return if already initialized
            if (preferences != null && editor != null) {
                return;
            }

            Context context = BelsarioContext.getInstance().getContext();
            if (context == null)
                return;

            preferences = context.getSharedPreferences(SessionConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    public static boolean hasKey(String key) {
        ensurePreferences();
        return preferences.contains(key);
    }

    /**
     * commit() writes to disk synchronously on the calling thread; its boolean result is ignored
     * here and in every writer below.
     */
    public static void putString(String key, String val) {
        ensurePreferences();
        editor.putString(key, val).commit();
    }

    /**
     * A missing key reads as "". The numeric getters return 0 and getBoolean returns false, so a
     * stored default and an absent key look the same; hasKey tells them apart.
     */
    public static String getString(String key) {
        ensurePreferences();
        return preferences.getString(key, "");
    }

    public static void putInt(String key, int val) {
        ensurePreferences();
        editor.putInt(key, val).commit();
    }

    public static int getInt(String key) {
        ensurePreferences();
        return preferences.getInt(key,0);
    }

    public static void putLong(String key, long val) {
        ensurePreferences();
        editor.putLong(key, val).commit();
    }

    public static long getLong(String key) {
        ensurePreferences();
        return preferences.getLong(key,0);
    }

    public static void putFloat(String key, float val) {
        ensurePreferences();
        editor.putFloat(key, val).commit();
    }

    public static float getFloat(String key) {
        ensurePreferences();
        return preferences.getFloat(key,0);
    }

    public static void putBoolean(String key, boolean val) {
        ensurePreferences();
        editor.putBoolean(key, val).commit();
    }

    public static boolean getBoolean(String key) {
        ensurePreferences();
        return preferences.getBoolean(key,false);
    }

    public static void putJson(String key, JSONObject val) {
        ensurePreferences();
        editor.putString(key, val.toString()).commit();
    }

    /**
     * A missing key yields "", which JSONObject rejects. The exception is logged and an empty
     * object is returned, so callers never get null.
     */
    public static JSONObject getJson(String key) {
        ensurePreferences();
        String val = preferences.getString(key, "");

        JSONObject obj;
        try {
            obj = new JSONObject(val);
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
            obj = new JSONObject();
        }

        return obj;
    }

    /**
     * The whole map is serialized by Gson into one string value stored under key.
     */
    public static void putGuidUrlMap(@NonNull String key, @NonNull HashMap<String, CacheEntry> guidUrlMap) {
        ensurePreferences();
        Gson gson = new Gson();
        String json = gson.toJson(guidUrlMap);
        Logger.d(TAG, "putGuidUrlMap = " + json);
        editor.putString(key, json).commit();
    }

    @NonNull
    public static HashMap<String, CacheEntry> getGuidUrlMap(@NonNull String key) {
        ensurePreferences();
        String json = preferences.getString(key, "");
        Logger.d(TAG, "getGuidUrlMap = " + json);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full HashMap<String, CacheEntry> type, so
        // Gson builds CacheEntry values instead of generic maps.
        Type type = new TypeToken<HashMap<String, CacheEntry>>() {
        }.getType();
        HashMap<String, CacheEntry> guidUrlMap = new HashMap<>();
        if (json != null) {
            guidUrlMap = gson.fromJson(json, type);
            // Gson returns null for the empty string that a missing key yields, so an absent entry
            // becomes an empty map.
            if (guidUrlMap == null)
                guidUrlMap = new HashMap<>();
        }
        return guidUrlMap;
    }

    public static void remove(String key) {
        ensurePreferences();
        editor.remove(key);
        editor.commit();
    }

    @VisibleForTesting
    public static void clear() {
        ensurePreferences();
        editor.clear().commit();
    }

    // ===============================================
    // General Session Storage
    // ===============================================

    private static final String KEY_REMOTE_SDK_ID = "key_remote_sdk_id";
    
    /**
     * Unlike the typed put methods, these accessors check the cached field for null. Without a
     * Context the write is skipped and getRemoteSdkId returns null.
     */
    public static void setRemoteSdkId(String remoteSDKId) {
        ensurePreferences();
        SharedPreferences.Editor editor = SessionStorage.editor;
        if (editor != null) {
            editor.putString(KEY_REMOTE_SDK_ID, remoteSDKId).commit();
        }
    }

    public static String getRemoteSdkId() {
        ensurePreferences();

        SharedPreferences preferences = SessionStorage.preferences;
        if (preferences == null) {
            return null;
        }

        // Defaults to null rather than "", so an absent id and a stored empty one differ.
        return preferences.getString(KEY_REMOTE_SDK_ID, null);
    }

    // ===============================================
    // SMARTCAST AUTH - SESSION STORAGE
    // ===============================================

    private static final String KEY_SMARTCAST_AUTH_PREFIX = "key_smartcast_auth_prefix_";

    /**
     * The key is the prefix plus serviceID, so service "s1" is stored under
     * key_smartcast_auth_prefix_s1; the parameter named key is the value saved.
     */
    public static void putSmartcastAuth(String serviceID, String key) {
        ensurePreferences();
        String keyWithPrefix = KEY_SMARTCAST_AUTH_PREFIX + serviceID;
        editor.putString(keyWithPrefix, key).commit();
    }

    public static String getSmartcastAuth(String serviceID) {
        // A null id returns null before the key is built; otherwise concatenation would produce a
        // key ending in "null".
        if (serviceID == null)
            return null;

        ensurePreferences();
        SharedPreferences preferences = SessionStorage.preferences;
        if (preferences == null)
            return null;

        String keyWithPrefix = KEY_SMARTCAST_AUTH_PREFIX + serviceID;
        return preferences.getString(keyWithPrefix, null);
    }

    // ===============================================
    // WEBOS - SESSION STORAGE
    // ===============================================

    private static final String KEY_WEBOS_PIN_PREFIX = "key_webos_pin_prefix_";

    public static void putWebosPin(String serviceID, String key) {
        ensurePreferences();
        String keyWithPrefix = KEY_WEBOS_PIN_PREFIX + serviceID;
        editor.putString(keyWithPrefix, key).commit();
    }

    /**
     * An id with no saved pin gets the string "NONE", not null or ""; getNetcastPin does the same
     * under its own prefix.
     */
    public static String getWebosPin(String serviceID) {
        ensurePreferences();
        String keyWithPrefix = KEY_WEBOS_PIN_PREFIX + serviceID;
        return preferences.getString(keyWithPrefix,
                "NONE");
    }

    // ===============================================
    // NETCAST - SESSION STORAGE
    // ===============================================

    private static final String KEY_NETCAST_PIN_PREFIX = "key_netcast_pin_prefix_";

    public static void putNetcastPin(String serviceID, String key) {
        ensurePreferences();
        String keyWithPrefix = KEY_NETCAST_PIN_PREFIX + serviceID;
        editor.putString(keyWithPrefix, key).commit();
    }

    public static String getNetcastPin(String serviceID) {
        ensurePreferences();
        String keyWithPrefix = KEY_NETCAST_PIN_PREFIX + serviceID;
        return preferences.getString(keyWithPrefix,
                "NONE");
    }

    // ==============================================
    //
    //  General
    //
    // ==============================================

    public static void setShowWalkThrough(boolean value) {
        ensurePreferences();
        editor.putBoolean(KEY_SHOW_WALK_THROUGH, value).commit();
    }

    /**
     * Defaults to true, so the walkthrough stays on until false is stored; getPrevConfigStatus
     * also defaults to true.
     */
    public static boolean getShowWalkThrough() {
        ensurePreferences();
        return preferences.getBoolean(KEY_SHOW_WALK_THROUGH, true);
    }

    public static void setPrevConfigStatus(boolean value) {
        ensurePreferences();
        editor.putBoolean(KEY_PREV_CONFIG_STATUS, value).commit();
    }

    public static boolean getPrevConfigStatus() {
        ensurePreferences();
        return preferences.getBoolean(KEY_PREV_CONFIG_STATUS, true);
    }

    /**
     * The Long is unboxed for putLong, so a null time throws NullPointerException.
     */
    public static void setDeviceSelectionTime(Long time) {
        ensurePreferences();
        editor.putLong(KEY_DEVICE_SELECTION_TIME, time).commit();
    }

    /**
     * Returns 0 when nothing was saved; the primitive result is boxed into the Long.
     */
    public static Long getDeviceSelectionTime() {
        ensurePreferences();
        return preferences.getLong(KEY_DEVICE_SELECTION_TIME, 0);
    }

    public static void setSmartPlayCount(int count) {
        ensurePreferences();
        editor.putInt(KEY_SMART_PLAY_COUNT, count).commit();
    }

    public static int getSmartPlayCount() {
        ensurePreferences();
        return preferences.getInt(KEY_SMART_PLAY_COUNT, 0);
    }

    /**
     * Same effect as setSmartPlayCount(0).
     */
    public static void resetSmartPlayCount() {
        ensurePreferences();
        editor.putInt(KEY_SMART_PLAY_COUNT, 0).commit();
    }

    // ==============================================
    //
    //  Discovery - Saved Services
    //
    // ==============================================

    public static ArrayList<ServiceType> getServiceTypes(String bssid) {

        ensurePreferences();

        // Uses the count key that saveServices writes. Only indices 0 to count-1 are read, even if
        // higher-indexed entries from an earlier, larger save remain.
        String keyPrefix = KEY_BSSID_SERVICE_COUNT_PREFIX + bssid;
        String keyServiceTypesPrefix = KEY_BSSID_SERVICE_TYPES_PREFIX +
                bssid + "_";

        ArrayList<ServiceType> serviceTypes = new ArrayList<>();

        int count = preferences.getInt(keyPrefix, 0);

        if (count > 0) {
            logSection("Getting Service Types");
        }

        for (int i = 0; i < count; i++) {
            String keyServiceType = keyServiceTypesPrefix + i;
            String serviceType = preferences.getString(keyServiceType, "");
            try {
                // An entry that is missing or holds an unknown enum name is logged and kept as
                // null, so this list stays index-aligned with the service details.
                serviceTypes.add(i, ServiceType.valueOf(serviceType));
                Logger.d(SessionConstants.STORAGE_TAG,  "(" + i + "): " + serviceType);
            } catch (IllegalArgumentException e) {
                Logger.e(SessionConstants.STORAGE_TAG,  String.format(Locale.US,
                        "(%d): error: %s", i, e.getLocalizedMessage()));
                serviceTypes.add(i, null);
            }
        }

        return serviceTypes;
    }

    /**
     * Returns detail strings in index order, with "" for a missing indexed entry. Index i here
     * matches index i of getServiceTypes for the same bssid.
     */
    public static ArrayList<String> getServiceDetails(String bssid) {

        ensurePreferences();

        String keyPrefix = KEY_BSSID_SERVICE_COUNT_PREFIX + bssid;
        String keyServiceDetailsPrefix = KEY_BSSID_SERVICE_DETAILS_PREFIX +
                bssid + "_";

        ArrayList<String> serviceDetails = new ArrayList<>();

        int count = preferences.getInt(keyPrefix, 0);

        if (count > 0) {
            logServiceTable("Getting Service Details");
        }

        for (int i = 0; i < count; i++) {
            String keyServiceType = keyServiceDetailsPrefix + i;
            String serviceDetail = preferences.getString(keyServiceType, "");
            serviceDetails.add(i, serviceDetail);
            // Each detail is also parsed, only so it can be logged as a table row.
            logServiceInstance(serviceDetail, String.valueOf(i));
        }

        return serviceDetails;
    }

    /**
     * Each key's detail and type get the same index, so the two read methods return lists that
     * line up.
     */
    public static void saveServices(String bssid,
                                    HashMap<String, String> serviceDetailMap,
                                    HashMap<String, String> serviceTypeMap) {

        ensurePreferences();

        String keyPrefix = KEY_BSSID_SERVICE_COUNT_PREFIX + bssid;
        String keyServiceDetailsPrefix = KEY_BSSID_SERVICE_DETAILS_PREFIX +
                bssid + "_";
        String keyServiceTypesPrefix = KEY_BSSID_SERVICE_TYPES_PREFIX +
                bssid + "_";

        int i = 0;

        // The count comes from the detail map alone; types are looked up by the same keys.
        int count = serviceDetailMap.size();
        editor.putInt(keyPrefix, count);

        if (serviceDetailMap.keySet().size() > 0) {
            logServiceTable("Putting Service Type and Details");
        }

        // For each service, store its details and type under an indexed key
        for (String key : serviceDetailMap.keySet()) {
            String detail = serviceDetailMap.get(key);
            // A key missing from serviceTypeMap gives null. SharedPreferences treats
            // putString(key, null) as a removal, so getServiceTypes later reads "" and stores null
            // at that index.
            String type = serviceTypeMap.get(key);

            // Indices follow the HashMap's iteration order: three services go to 0, 1 and 2
            // whatever their keys.
            String keyServiceDetail = keyServiceDetailsPrefix + i;
            String keyServiceType = keyServiceTypesPrefix + i;

            editor.putString(keyServiceDetail, detail);
            editor.putString(keyServiceType, type);

            logServiceInstance(detail, String.valueOf(i));

            i++;
        }

        // One commit writes the count and every indexed entry together.
        editor.commit();
    }

    // ==============================================
    //
    //  Belsario Update Check (once in a version)
    //
    // ==============================================

    public static boolean isUpdateCheckPerformed(String versionCode) {

        ensurePreferences();

        String key = KEY_UPDATE_CHECK_PREFIX + versionCode;
        // Only the key's presence counts; the stored value is ignored. After
        // setUpdateCheckPerformed("12"), isUpdateCheckPerformed("12") is true and
        // isUpdateCheckPerformed("13") is false.
        return preferences.contains(key);
    }

    public static void setUpdateCheckPerformed(String versionCode) {

        ensurePreferences();

        String key = KEY_UPDATE_CHECK_PREFIX + versionCode;
        editor.putBoolean(key, true).commit();
    }

    // ==============================================
    //
    //  Discovery - Clear
    //
    // ==============================================

    public static void clearBssidServices() {

        ensurePreferences();

        // The removals below are only staged on the editor, so the key set being walked does not
        // change until the commit after the loop.
        Set<String> allKeys = preferences.getAll().keySet();

        for (String key : allKeys) {

            // Matching all three bssid prefixes clears counts, details and types for every bssid
            // in one pass.
            if (key.startsWith(KEY_BSSID_SERVICE_DETAILS_PREFIX) ||
                    key.startsWith(KEY_BSSID_SERVICE_TYPES_PREFIX) ||
                    key.startsWith(KEY_BSSID_SERVICE_COUNT_PREFIX)) {

                editor.remove(key);
            }
        }

        editor.commit();

        // Runs after the commit and clears the ssid-keyed entries the same way. It relies on the
        // preferences that ensurePreferences just opened.
        clearSsidServices();
    }

    private static void clearSsidServices() {
        Set<String> allKeys = preferences.getAll().keySet();
        String keySSIDServiceDetailsPrefix = "v1_key_ssid_saved_service_details_prefix_";
        String keySSIDServiceTypesPrefix = "v1_key_ssid_saved_service_types_prefix_";
        String keySSIDServiceCountPrefix = "v1_key_ssid_saved_service_count_prefix_";
        for (String key : allKeys) {

            if (key.startsWith(keySSIDServiceDetailsPrefix) ||
                    key.startsWith(keySSIDServiceTypesPrefix) ||
                    key.startsWith(keySSIDServiceCountPrefix)) {

                editor.remove(key);
            }
        }

        editor.commit();
    }

    // ==============================================
    //
    //  Miscellaneous
    //
    // ==============================================

    private static void logSection(String msg) {
        Logger.v(SessionConstants.STORAGE_TAG, "======================================");
        Logger.v(SessionConstants.STORAGE_TAG, msg);
        Logger.v(SessionConstants.STORAGE_TAG, "======================================");
    }

    private static void logServiceTable(String msg) {

        // Each %-Ns left-aligns its value in a field N characters wide, so %-5s pads INDEX to five
        // characters. The divider uses the same widths, so its runs sit under the headings.
        String header = String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n",
                "INDEX","STA","FRIENDLY NAME","TYPE","MANUFACTURER","MODEL NAME",
                "MODEL NUMBER", "IP ADDRESS", "STG ID", "MAP ID", "SERVICE UUID");

        String divider = String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n",
                "=====","===","=============","====","============",
                "==========","============","==========","======",
                "======","============");

        Logger.v(SessionConstants.STORAGE_TAG, "======================================");
        Logger.v(SessionConstants.STORAGE_TAG, msg);
        Logger.v(SessionConstants.STORAGE_TAG, "======================================");
        Logger.v(SessionConstants.STORAGE_TAG, header);
        Logger.v(SessionConstants.STORAGE_TAG, divider);
    }

    private static void logServiceInstance(String serviceInstanceStr,
                                           String index) {

        // The stored detail string is parsed into a Service2 only to build a log row; nothing is
        // written back.
        Service2 service = new Service2();
        service.fromJsonString(serviceInstanceStr);

        // Pads single-digit indices to two characters: "3" becomes "03", while "12" is unchanged.
        if (index.length() == 1) {
            index = "0" + index;
        }

        Logger.v(SessionConstants.STORAGE_TAG, service.formatIndexedRow(index));
    }
}

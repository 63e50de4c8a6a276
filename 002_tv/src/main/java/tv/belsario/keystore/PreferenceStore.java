/*
 * Static wrapper around one private SharedPreferences file. It stores app flags, per-device
 * pairing values, Gson-serialized cache maps and lists of discovered services saved per network
 * BSSID. Every accessor first calls ensurePreferences, which opens the file lazily through
 * BelsarioContext and keeps a single Editor that all writers share. Writes use commit, so they are
 * written synchronously before the call returns. A service list is stored as a count key plus
 * indexed detail and type keys: putBssidServices writes it, getBssidServiceDetails and
 * getBssidServiceTypes read it back in index order, and clearBssidServices deletes every such key.
 */
package tv.belsario.keystore;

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
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sdkutils.cache.CacheEntry;
import tv.belsario.utils.Logger;

public class PreferenceStore {

    private static final String logTag = PreferenceStore.class.getSimpleName();

    //
    // Preference keys
    //
    private static final String KEY_SHOW_WALK_THROUGH = "key_show_walk_through";
    private static final String KEY_PREV_CONFIG_STATUS = "key_prev_config_status";
    private static final String KEY_DEVICE_SELECTION_TIME = "key_device_selection_time";
    private static final String KEY_SMART_PLAY_COUNT = "key_smart_play_count";
    /**
     * Service-list keys have the form prefix + bssId for the count and prefix + bssId + "_" +
     * index for each entry. For example, bssId "aa:bb" with index 2 gives
     * "v1_key_bssid_saved_service_types_prefix_aa:bb_2".
     */
    private static final String bssidServiceDetailsPrefix = "v1_key_bssid_saved_service_details_prefix_";
    private static final String bssidServiceTypesPrefix = "v1_key_bssid_saved_service_types_prefix_";
    private static final String bssidServiceCountPrefix = "v1_key_bssid_saved_service_count_prefix_";
    /**
     * Only the presence of this key per BSSID matters. hasUpdateCheck ignores the stored value.
     */
    private static final String updateCheckPrefix = "key_belsario_update_check_performed_";

    /**
     * Shared by every static method. Changes staged on this one Editor by any caller are written
     * by whichever commit runs next.
     */
    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor preferencesEditor = null;

    /**
     * Only the lazy initialization is synchronized. If BelsarioContext has no Context yet, both
     * fields stay null, and callers that do not check for null throw NullPointerException.
     */
    private static void ensurePreferences() {
        synchronized (PreferenceStore.class) {
            // Both fields are checked, so if either is missing the open is tried again on the next
            // call.
            if (preferences == null || preferencesEditor == null) {
                Context context = BelsarioContext.getInstance().getContext();
                if (null != context) {
                    preferences =context.getSharedPreferences("clasp_local_preferences", Context.MODE_PRIVATE);
                    preferencesEditor = preferences.edit();
                }
            }
        }
    }

    public static boolean contains(String key) {
        ensurePreferences();
        return preferences.contains(key);
    }

    public static void putString(String key, String value) {
        ensurePreferences();
        preferencesEditor.putString(key, value).commit();
    }

    public static String getString(String key) {
        ensurePreferences();
        // A missing key returns "", and the other typed getters below return 0 or false.
        return preferences.getString(key, "");
    }

    public static void putInt(String key, int value) {
        ensurePreferences();
        preferencesEditor.putInt(key, value).commit();
    }

    public static int getInt(String key) {
        ensurePreferences();
        return preferences.getInt(key, 0);
    }

    public static void putLong(String key, long value) {
        ensurePreferences();
        preferencesEditor.putLong(key, value).commit();
    }

    public static long getLong(String key) {
        ensurePreferences();
        return preferences.getLong(key, 0);
    }

    public static void putFloat(String key, float value) {
        ensurePreferences();
        preferencesEditor.putFloat(key, value).commit();
    }

    public static float getFloat(String key) {
        ensurePreferences();
        return preferences.getFloat(key, 0);
    }

    public static void putBoolean(String key, boolean value) {
        ensurePreferences();
        preferencesEditor.putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        ensurePreferences();
        return preferences.getBoolean(key, false);
    }

    public static void putJson(String key, JSONObject jsonData) {
        ensurePreferences();
        preferencesEditor.putString(key, jsonData.toString()).commit();
    }

    public static JSONObject getJson(String key) {
        ensurePreferences();
        JSONObject retval = null;
        // A missing key or text that is not a JSON object ends in the catch. That returns an empty
        // object, so callers never get null.
        String sval = preferences.getString(key, "");
        try {
            retval = new JSONObject(sval);
        } catch (JSONException je) {
            Logger.w(logTag, je.getLocalizedMessage());
            retval = new JSONObject();
        }
        return retval;
    }

    public static void putGuidUrlMap(@NonNull String key, @NonNull HashMap<String, CacheEntry> map) {
        ensurePreferences();
        // Gson writes each CacheEntry from its fields by reflection, so fields added to CacheEntry
        // change the stored JSON.
        Gson gson = new Gson();
        String hashMapString = gson.toJson(map);
        Logger.d(logTag, "putGuidUrlMap = "+hashMapString);
        preferencesEditor.putString(key, hashMapString).commit();
    }

    @NonNull
    public static HashMap<String, CacheEntry> getGuidUrlMap(@NonNull String key) {
        ensurePreferences();
        String storedHashMapString = preferences.getString(key, "");
        Logger.d(logTag, "getGuidUrlMap = "+storedHashMapString);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic types, so values are rebuilt as
        // CacheEntry objects and not as generic maps.
        Type type = new TypeToken<HashMap<String, CacheEntry>>(){}.getType();
        HashMap<String, CacheEntry> storedHashMap = new HashMap<>();
        if (storedHashMapString != null) {
            storedHashMap = gson.fromJson(storedHashMapString, type);
            // Gson returns null for empty input, such as a key never written. Replacing it keeps
            // the @NonNull contract of this method.
            if (storedHashMap == null) {
                storedHashMap = new HashMap<>();
            }
        }
        return storedHashMap;
    }

    public static void remove(String key) {
        ensurePreferences();
        // remove only stages the deletion on the shared Editor. The commit on the next line writes
        // it.
        preferencesEditor.remove(key);
        preferencesEditor.commit();
    }

    @VisibleForTesting
    public static void clear() {
        ensurePreferences();
        preferencesEditor.clear().commit();
    }

    private static final String KEY_REMOTE_SDK_ID = "key_remote_sdk_id";
    public static void setRemoteSdkId(String remoteSdkId) {
        ensurePreferences();
        // Unlike most setters, this one does nothing when no Context was available, instead of
        // failing.
        if (null != preferencesEditor) {
            preferencesEditor.putString(KEY_REMOTE_SDK_ID, remoteSdkId).commit();
        }
    }
    public static String getRemoteSdkId() {
        ensurePreferences();
        if (null == preferences) {
            return null;
        }
        // The default is null here, not "", so callers can tell an id that was never stored from
        // an empty one.
        return preferences.getString(KEY_REMOTE_SDK_ID, null);
    }

    private static final String KEY_SMARTCAST_AUTH_PREFIX = "key_smartcast_auth_prefix_";
    public static void setSmartcastAuth(String deviceId, String auth) {
        ensurePreferences();
        preferencesEditor.putString(KEY_SMARTCAST_AUTH_PREFIX+deviceId, auth).commit();
    }
    public static String getSmartcastAuth(String deviceId) {
        // A null deviceId returns null before the file is touched. Otherwise the key would be
        // built with the text "null".
        if (null == deviceId) {
            return null;
        }
        ensurePreferences();
        if (null == preferences) {
            return null;
        }
        return preferences.getString(KEY_SMARTCAST_AUTH_PREFIX + deviceId, null);
    }

    private static final String KEY_WEBOS_PIN_PREFIX = "key_webos_pin_prefix_";
    public static void setWebosPin(String deviceId, String pin) {
        ensurePreferences();
        preferencesEditor.putString(KEY_WEBOS_PIN_PREFIX+deviceId, pin).commit();
    }
    public static String getWebosPin(String deviceId) {
        ensurePreferences();
        // "NONE" is returned when no PIN was stored for this device. getNetcastPin follows the
        // same rule.
        return preferences.getString(KEY_WEBOS_PIN_PREFIX+deviceId, "NONE");
    }

    private static final String KEY_NETCAST_PIN_PREFIX = "key_netcast_pin_prefix_";
    public static void setNetcastPin(String deviceId, String pin) {
        ensurePreferences();
        preferencesEditor.putString(KEY_NETCAST_PIN_PREFIX+deviceId, pin).commit();
    }
    public static String getNetcastPin(String deviceId) {
        ensurePreferences();
        return preferences.getString(KEY_NETCAST_PIN_PREFIX+deviceId, "NONE");
    }

    /**
     * Set, get pref about walk through
     */
    public static void setShowWalkThrough(boolean show) {
        ensurePreferences();
        preferencesEditor.putBoolean(KEY_SHOW_WALK_THROUGH, show).commit();
    }

    public static boolean getShowWalkThrough() {
        ensurePreferences();
        // The default is true, so the walk-through shows until something stores false.
        return preferences.getBoolean(KEY_SHOW_WALK_THROUGH, true);
    }

    /**
     * prev config status
     */

    public static void setPrevConfigStatus(boolean prevConfigStatus) {
        ensurePreferences();
        preferencesEditor.putBoolean(KEY_PREV_CONFIG_STATUS, prevConfigStatus).commit();
    }
    public static boolean getPrevConfigStatus() {
        ensurePreferences();
        return preferences.getBoolean(KEY_PREV_CONFIG_STATUS, true);
    }

    /**
     * Set, get device selection time
     */

    public static void setDeviceSelectionTime(Long time) {
        ensurePreferences();
        // time must not be null, because it is unboxed for putLong.
        preferencesEditor.putLong(KEY_DEVICE_SELECTION_TIME, time).commit();
    }

    public static Long getDeviceSelectionTime() {
        ensurePreferences();
        return preferences.getLong(KEY_DEVICE_SELECTION_TIME, 0L);
    }

    /**
     * Set, get smart play count
     */
    public static void setSmartPlayCount(int count) {
        ensurePreferences();
        preferencesEditor.putInt(KEY_SMART_PLAY_COUNT, count).commit();
    }

    public static int getSmartPlayCount() {
        ensurePreferences();
        return preferences.getInt(KEY_SMART_PLAY_COUNT, 0);
    }

    public static void resetSmartPlayCount() {
        ensurePreferences();
        preferencesEditor.putInt(KEY_SMART_PLAY_COUNT, 0).commit();
    }

    /**
     * v1 storage of services saved per bssid
     */

    public static ArrayList<ServiceType> getBssidServiceTypes(String bssId) {

        ensurePreferences();

        int i;
        String serviceCountKey = bssidServiceCountPrefix + bssId;
        String serviceTypesKeyPrefixWithBssId = bssidServiceTypesPrefix + bssId + "_";

        // Entries that fail to parse are kept as null, so the result has exactly the stored count
        // and stays index-aligned with the service details.
        ArrayList<ServiceType> serviceTypes = new ArrayList();

        // The count key drives both list readers. An unknown BSSID has count 0 and gives an empty
        // list.
        int savedServicesCount = preferences.getInt(serviceCountKey, 0);
        if (savedServicesCount > 0) {
            logServiceTypes("Getting Service Types");
        }

        for (i = 0; i < savedServicesCount; i++) {
            String serviceTypeKey = serviceTypesKeyPrefixWithBssId + String.valueOf(i);
            // If a stored name is missing or does not match a ServiceType constant, valueOf
            // throws, and a null entry is added in its place.
            String serviceTypeStr = preferences.getString(serviceTypeKey, "");
            try {
                ServiceType serviceType = ServiceType.valueOf(serviceTypeStr);
                // The list size equals i at this point, so add(i, ...) appends.
                serviceTypes.add(i, serviceType);
                Logger.d("BelsarioStorage", "(" + String.valueOf(i) + "): " + serviceTypeStr);
            } catch (IllegalArgumentException iae) {
                Logger.e("BelsarioStorage", String.format(Locale.US, "(%d): error: %s", i, iae.getLocalizedMessage()));
                serviceTypes.add(i, null);
            }
        }

        return serviceTypes;

    }

    public static ArrayList<String> getBssidServiceDetails(String bssId) {

        ensurePreferences();

        int i;
        ArrayList<String> serviceDetails = new ArrayList();
        int savedServicesCount = 0;

        String serviceCountKey = bssidServiceCountPrefix + bssId;
        String serviceDetailsKeyPrefixWithBssId = bssidServiceDetailsPrefix + bssId + "_";

        savedServicesCount = preferences.getInt(serviceCountKey, 0);
        if (savedServicesCount > 0) {
            logServiceDetails("Getting Service Details");
        }

        // Reads the same count and indices as getBssidServiceTypes, so entry i of both lists
        // describes the same saved service.
        for (i = 0; i < savedServicesCount; i++) {
            String serviceDetailKey = serviceDetailsKeyPrefixWithBssId + String.valueOf(i);
            String serviceDetail = preferences.getString(serviceDetailKey, "");

            serviceDetails.add(i, serviceDetail);
            logServiceDetail(serviceDetail, String.valueOf(i));

        }
        return serviceDetails;

    }

    public static void putBssidServices(String bssId, HashMap<String, String> serviceDetailsMap, HashMap<String, String> serviceTypesMap) {

        ensurePreferences();

        String serviceCountKey = bssidServiceCountPrefix + bssId;
        String serviceDetailsKeyPrefixWithBssId = bssidServiceDetailsPrefix + bssId + "_";
        String serviceTypesKeyPrefixWithBssId = bssidServiceTypesPrefix + bssId + "_";

        // The count comes from the details map only. A uuid missing from serviceTypesMap stores a
        // null type. For a SharedPreferences Editor, putString with null acts like remove, so the
        // reader later finds no type and gives a null entry.
        int savedServicesCount = serviceDetailsMap.size();
        // Entries left from an earlier, longer list keep their keys. Readers stop at the new
        // count, so those entries are ignored.
        preferencesEditor.putInt(serviceCountKey, savedServicesCount);

        if (serviceDetailsMap.keySet().size() > 0) {
            logServiceDetails("Putting Service Type and Details");
        }

        int i = 0;
        // The indices follow HashMap key order. Details and types use the same index for each
        // uuid, so the two lists stay aligned even though their order is arbitrary.
        for (String sUuuid : serviceDetailsMap.keySet()) {
            String serviceDetail = serviceDetailsMap.get(sUuuid);
            String serviceType = serviceTypesMap.get(sUuuid);

            String serviceDetailKey = serviceDetailsKeyPrefixWithBssId + String.valueOf(i);
            String serviceTypeKey = serviceTypesKeyPrefixWithBssId + String.valueOf(i);

            preferencesEditor.putString(serviceDetailKey, serviceDetail);
            preferencesEditor.putString(serviceTypeKey, serviceType);

            logServiceDetail(serviceDetail, String.valueOf(i));

            i++;
        }

        // A single commit writes the count and all entry keys staged above.
        preferencesEditor.commit();

    }

    public static boolean hasUpdateCheck(String bssId) {
        ensurePreferences();
        // Only the presence of the key is checked. markUpdateCheck stores true, but any stored
        // value counts.
        return preferences.contains(updateCheckPrefix + bssId);
    }

    public static void markUpdateCheck(String bssid) {
        ensurePreferences();
        preferencesEditor.putBoolean(updateCheckPrefix + bssid, true).commit();
    }

    public static void clearBssidServices() {
        ensurePreferences();

        Set<String> keySet = preferences.getAll().keySet();
        for (String key : keySet) {
            if (key.startsWith(bssidServiceDetailsPrefix) ||
                    key.startsWith(bssidServiceTypesPrefix) ||
                    key.startsWith(bssidServiceCountPrefix)) {
                // Keys are removed for every BSSID, not just one. Only the service-list prefixes
                // match, so the update-check markers stay.
                preferencesEditor.remove(key);
            }
        }

        preferencesEditor.commit();

        // Also clear the services saved per ssid
        clearSsidServices();

    }

    private static void clearSsidServices() {
        // Prefixes for services saved per SSID. The local names shadow the BSSID fields, so the
        // loop below matches the SSID keys.
        String bssidServiceDetailsPrefix = "v1_key_ssid_saved_service_details_prefix_";
        String bssidServiceTypesPrefix = "v1_key_ssid_saved_service_types_prefix_";
        String bssidServiceCountPrefix = "v1_key_ssid_saved_service_count_prefix_";

        // Called only from clearBssidServices, after that method has already opened preferences.
        Set<String> keySet = preferences.getAll().keySet();
        for (String key : keySet) {
            if (key.startsWith(bssidServiceDetailsPrefix) ||
                key.startsWith(bssidServiceTypesPrefix) ||
                    key.startsWith(bssidServiceCountPrefix)) {
                preferencesEditor.remove(key);
            }
        }

        preferencesEditor.commit();

    }

    private static void logServiceTypes(String label) {
        Logger.v("BelsarioStorage", "======================================");
        Logger.v("BelsarioStorage", label);
        Logger.v("BelsarioStorage", "======================================");
    }

    private static void logServiceDetails(String label) {
        // Builds the padded column headings of the log table that logServiceDetail rows line up
        // with. It is used only for logging.
        String serviceDetailsLogHeading = String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n",
                "INDEX", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER", "MODEL NAME",
                "MODEL NUMBER", "IP ADDRESS", "STG ID", "MAP ID", "SERVICE UUID");
        String serviceDetailsLogSept = String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-20s\n",
                 "=====", "===", "=============", "====", "============", "==========",
                "============", "==========", "======", "======", "============");
        Logger.v("BelsarioStorage", "======================================");
        Logger.v("BelsarioStorage", label);
        Logger.v("BelsarioStorage", "======================================");
        Logger.v("BelsarioStorage", serviceDetailsLogHeading);
        Logger.v("BelsarioStorage", serviceDetailsLogSept);
    }

    private static void logServiceDetail(String serviceDetail, String index) {
        // Each detail string is parsed as BaseService JSON for display. Single-digit indices are
        // padded, so "3" becomes "03" and "12" stays the same.
        BaseService bs = new BaseService();
        bs.fromJsonString(serviceDetail);
        Logger.v("BelsarioStorage", bs.toFormattedString(index.length() == 1 ? "0" + index : index));
    }

}

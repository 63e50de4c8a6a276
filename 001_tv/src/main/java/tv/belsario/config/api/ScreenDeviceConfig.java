/*
 * Parses one screen-device JSON object once, in the constructor, into final fields, so an instance
 * does not change after it is built. Missing keys become defaults rather than errors: null for
 * most strings, empty text for the app name and the disabled message, RECEIVER for the target
 * type, 0 for priority, and empty collections for filters and stream info. The shared static
 * helpers flatten filter objects into string maps, and deserializeFilters also exposes that step
 * to other callers. The sync channel comes from SyncChannelConfig.fromJSON and stays null when the
 * config has none.
 */
package tv.belsario.config.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote config of one kind of screen device ("screenDevices.<key>" of the config): the app to
 * launch on it, how to find and wake it, and its sync channel. The whole JSON stays in mJson for
 * the keys read elsewhere (e.g. "controllerInfo.canLaunchAppStore").
 */
public class ScreenDeviceConfig {

    /**
     * Never null, because a null argument is replaced by an empty object; every opt read below
     * therefore falls back to its default instead of failing.
     */
    public final JSONObject mJson;
    public final String mAppStoreId;
    /** Name of the app on the screen device, shown on the install cards; empty when the config has none. */
    public final String mAppName;
    public final String mDialName;
    public final String mAppType;
    public final String mPackageName;
    public final String mTargetAppId;
    public final TargetAppType mTargetAppType;
    public final String mAppWakeupMethod;
    public final String mAppStatusMethod;
    /** Shown when the device type may not be selected; empty when launching is allowed. */
    public final String mLaunchDisabledErrorMessage;
    private final boolean ccEnabled;
    /** Filters a discovered device must match: field name to value. */
    public final ConcurrentHashMap<String, String> mFilters;
    /** Groups of alternative filters; a device must match one filter set of each group. */
    public final ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mMutuallyExclusiveFilters;
    public final Map<String, Object> mStreamInfo;
    /** Rank of this kind of device for the cast bar ("priority"): the lowest value is shown first. */
    public final int priority;
    private final SyncChannelConfig syncChannelConfig;
    private final String syncMethod;

    /** The default config, for a device type the config db holds nothing for. */
    public ScreenDeviceConfig() {
        this(null);
    }

    public ScreenDeviceConfig(JSONObject json) {
        mJson = json != null ? json : new JSONObject();
        mAppStoreId = mJson.optString("appStoreId", null);
        mAppName = mJson.optString("appName", "");
        mDialName = mJson.optString("dialName", null);
        mAppType = mJson.optString("appType", null);
        mPackageName = mJson.optString("packageName", null);
        mTargetAppId = mJson.optString("targetAppId", null);
        TargetAppType targetAppType;
        // A missing key yields "RECEIVER". The name is upper-cased, so "receiver_with_applets"
        // maps to RECEIVER_WITH_APPLETS. An unknown value such as "web" throws
        // IllegalArgumentException, which is caught and also gives RECEIVER, so mTargetAppType is
        // never null.
        try {
            targetAppType = TargetAppType.valueOf(mJson.optString("targetAppType", "RECEIVER").toUpperCase());
        } catch (IllegalArgumentException e) {
            targetAppType = TargetAppType.RECEIVER;
        }
        mTargetAppType = targetAppType;
        mAppWakeupMethod = mJson.optString("appWakeupMethod", null);
        mAppStatusMethod = mJson.optString("appStatusMethod", null);
        mLaunchDisabledErrorMessage = mJson.optString("launchDisabledErrorMessage", "");
        ccEnabled = mJson.optBoolean("ccEnabled", false);
        // Never null, and empty when there is no "filters" object. Values go through optString, so
        // a numeric filter value 2 is stored as the text "2".
        mFilters = toStringMap(mJson.optJSONObject("filters"));
        ArrayList<ArrayList<ConcurrentHashMap<String, String>>> groups = new ArrayList<>();
        JSONArray exclusive = mJson.optJSONArray("mutuallyExclusiveFilters");
        // Adds one group per array element. An element that is not an array makes optJSONArray
        // return null, and deserializeFilters(null) gives an empty group. So
        // [[{"a":"1"},{"a":"2"}], "x"] yields two groups, of sizes 2 and 0.
        for (int i = 0; exclusive != null && i < exclusive.length(); i++) {
            groups.add(deserializeFilters(exclusive.optJSONArray(i)));
        }
        mMutuallyExclusiveFilters = groups;
        mStreamInfo = new HashMap<>();
        JSONObject streamInfo = mJson.optJSONObject("streamInfo");
        if (streamInfo != null) {
            // Top-level entries are stored as opt returns them; nested objects or arrays are not
            // converted into maps.
            for (Iterator<String> keys = streamInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mStreamInfo.put(key, streamInfo.opt(key));
            }
        }
        // Null when the config has no "syncChannel" object, so callers of getSyncChannelConfig
        // must handle null.
        syncChannelConfig = SyncChannelConfig.fromJSON(mJson.optJSONObject("syncChannel"));
        syncMethod = mJson.optString("syncMethod", null);
        priority = mJson.optInt("priority", 0);
    }

    /**
     * Reads a JSON array of filter objects ({"field": "value", ...}) into filter maps.
     */
    public static ArrayList<ConcurrentHashMap<String, String>> deserializeFilters(JSONArray filters) {
        ArrayList<ConcurrentHashMap<String, String>> result = new ArrayList<>();
        // A null array gives an empty list. Entries that are not JSON objects, such as a string,
        // are skipped, so the result can be shorter than the input.
        for (int i = 0; filters != null && i < filters.length(); i++) {
            JSONObject filter = filters.optJSONObject(i);
            if (filter != null) {
                result.add(toStringMap(filter));
            }
        }
        return result;
    }

    /**
     * Copies each key with its value as text. A null object gives an empty map, never null.
     */
    private static ConcurrentHashMap<String, String> toStringMap(JSONObject json) {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public SyncChannelConfig getSyncChannelConfig() {
        return syncChannelConfig;
    }

    /** Whether closed captions may be offered for this device type. */
    public boolean isCCEnabled() {
        return ccEnabled;
    }

    /**
     * False for both a missing key and an empty string, so getSyncMethod can still return "" when
     * this is false.
     */
    public boolean hasSyncMethod() {
        return syncMethod != null && !syncMethod.isEmpty();
    }

    public String getSyncMethod() {
        return syncMethod;
    }
}

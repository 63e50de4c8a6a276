/*
 * Keeps one remembered "last used device" as a JSON record of a device id and a millisecond
 * timestamp, stored inside a JSON map in SessionStorage under a fixed storage key. Each method
 * first calls prepareWifiKey, which sets the map key to one constant. addDevice therefore
 * overwrites, removeDevice deletes and isLastUsedDevice reads the same single entry.
 * isLastUsedDevice also deletes and rejects an entry older than five days.
 */
package tv.belsario.model.session.device;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

public class LastUsedDeviceManager {

    private final static String TAG = "LastUsedDeviceManager";

    private final static String STORAGE_KEY = "tv.belsario.LastUsedDeviceManager";

    public final static String DEVICE_ID_KEY = "deviceID";
    public final static String TIMESTAMP_KEY = "timestamp";

    /**
     * 5 * 24 * 3600 = 432000 seconds, which is five days.
     */
    private final static int STALE_THRESHOLD_SECONDS = 5 * 24 * 3600;

    private String wifiKey;

    /**
     * Sets the key to a single constant and returns true, so every caller continues and all
     * records share one map entry.
     */
    private boolean prepareWifiKey() {
        wifiKey = "COMMON_WIFI_BSSID";
        return true;
    }

    public void addDevice(Device2 device) {
        // A null device or null id is logged at the wtf level, and nothing is stored.
        if (device == null || device.deviceId == null) {
            Log.wtf(TAG, "Got empty device or deviceID");
            return;
        }

        if (!prepareWifiKey()) {
            return;
        }

        Logger.v(TAG, String.format("AddDevice %s %s", wifiKey, device.friendlyName));

        try {
            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put(DEVICE_ID_KEY, device.deviceId);
            deviceJSON.put(TIMESTAMP_KEY, Calendar.getInstance().getTimeInMillis());

            // The whole stored map is read, one entry is replaced, and the map is written back, so
            // any earlier record under the same key is lost.
            JSONObject jsonObject = SessionStorage.getJson(STORAGE_KEY);
            jsonObject.put(wifiKey, deviceJSON);

            SessionStorage.putJson(STORAGE_KEY, jsonObject);

            Logger.v(TAG, jsonObject.toString());

        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
    }

    public void removeDevice() {

        if (!prepareWifiKey()) {
            return;
        }

        Logger.v(TAG, String.format("RemoveDevice %s", wifiKey));

        JSONObject jsonObject = SessionStorage.getJson(STORAGE_KEY);
        jsonObject.remove(wifiKey);

        SessionStorage.putJson(STORAGE_KEY, jsonObject);

        Logger.v(TAG, jsonObject.toString());
    }

    public boolean isLastUsedDevice(Device2 device) {

        if (!prepareWifiKey()) {
            return false;
        }

        Logger.v(TAG, String.format("IsLastUsedDevice %s %s", wifiKey, (device != null) ? device.friendlyName : "null"));

        JSONObject sharedPrefsJSON = SessionStorage.getJson(STORAGE_KEY);
        if (sharedPrefsJSON == null) {
            return false;
        }
        Logger.v(TAG, sharedPrefsJSON.toString());

        JSONObject deviceJSON = sharedPrefsJSON.optJSONObject(wifiKey);
        if (deviceJSON == null) {
            return false;
        }
        // optLong gives 0 when the timestamp is missing, so the difference is very large and the
        // entry counts as stale.
        long timestampMSSinceJan1st1970 = deviceJSON.optLong(TIMESTAMP_KEY);
        long currentTimeMSSinceJan1st1970 = Calendar.getInstance().getTimeInMillis();
        long timestampDiff = currentTimeMSSinceJan1st1970 - timestampMSSinceJan1st1970;
        // The stored and current times are both in milliseconds, the threshold in seconds. An
        // entry past the threshold is deleted before it can match.
        if (timestampDiff / 1000 > STALE_THRESHOLD_SECONDS) {

            Logger.v(TAG, String.format(Locale.US, "Deleting stale last used device (%d) %s %s",
                    timestampDiff, wifiKey, (device != null) ? device.friendlyName : "null"));

            removeDevice();
            return false;
        } else {

            Logger.v(TAG, String.format(Locale.US, "Valid last used device (%d) %s %s",
                    timestampDiff, wifiKey, (device != null) ? device.friendlyName : "null"));
        }

        // optString gives "" for a missing id, and isEmpty rejects it, so such a record never
        // matches.
        String lastUsedDeviceID = deviceJSON.optString(DEVICE_ID_KEY);
        if (!TextUtils.isEmpty(lastUsedDeviceID) &&
            lastUsedDeviceID.equals(device.deviceId)) {
            Logger.v(TAG, String.format("YES: IsLastUsedDevice %s %s", wifiKey, device.friendlyName));
            return true;
        }

        return false;
    }
}

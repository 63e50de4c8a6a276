package tv.belsario.device.state.connection;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.utils.Logger;

/**
 * Remembers the device the user last connected to (its id and when), so that AutoReconnectManager
 * can reconnect when that device shows up in the cache again.
 */
public class LastUsedDevice {

    private static final String TAG = LastUsedDevice.class.getSimpleName();

    private static final String STORAGE_KEY = "tv.belsario.LastUsedDevice";
    private static final String DEVICE_ID_KEY = "deviceID";
    private static final String TIMESTAMP_KEY = "timestamp";

    // Entries older than 5 days are dropped
    private static final long STALE_THRESHOLD_MS = 5L * 24 * 3600 * 1000;

    public void store(DeviceInstance device) {
        if (null == device || null == device.deviceId) {
            Logger.w(TAG, "Got empty device or deviceID");
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put(DEVICE_ID_KEY, device.deviceId);
            entry.put(TIMESTAMP_KEY, System.currentTimeMillis());
            PreferenceStore.putJson(STORAGE_KEY, entry);
            Logger.v(TAG, "Stored last used device " + device.friendlyName);
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
    }

    public void clear() {
        Logger.v(TAG, "Clearing last used device");
        PreferenceStore.remove(STORAGE_KEY);
    }

    public boolean isLastUsed(DeviceInstance device) {
        if (null == device) {
            return false;
        }
        JSONObject entry = PreferenceStore.getJson(STORAGE_KEY);
        String deviceId = entry.optString(DEVICE_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        long age = System.currentTimeMillis() - entry.optLong(TIMESTAMP_KEY);
        if (age > STALE_THRESHOLD_MS) {
            Logger.v(TAG, String.format(Locale.US, "Deleting stale last used device (%d ms)", age));
            clear();
            return false;
        }
        return deviceId.equals(device.deviceId);
    }
}

/*
 * Reads and writes guest-connection and Wi-Fi credential settings through a content provider,
 * where each setting is one column of the row returned for SETTINGS_URI. Boolean settings go
 * through queryBoolean and updateBoolean, while device lists are stored as comma-separated UUID
 * strings. Writers such as addDevice and removeDevice read the current list, change a set of UUIDs
 * and write the whole string back. Readers turn each stored UUID into a Device by asking the
 * registrar over a single connection. Public state-change methods such as acceptNewGuestRequest
 * chain these calls, removing a device from one list before adding it to another.
 */
package com.amazon.whisperlink.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.thrift.TException;

/**
 * Manages WhisperLink settings stored in the settings content provider.
 */
public class WhisperLinkSettingsManager {
    private static final String TAG = "WhisperLinkSettingsManager";
    private static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.amazon.whisperlink.settings";
    public static final String BASE_PATH = "wpsettings";
    public static final Uri SETTINGS_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BASE_PATH);

    public static final String KEY_ACT_DISCOVERABLE = "activity_discoverable";
    public static final String KEY_AUTO_CONNECT_GUEST = "auto_connect_guest";

    public static final String KEY_GUEST_REQUEST_SETTINGS = "guest_request_settings";
    public static final String KEY_WIFI_CREDENTIAL_SHARING = "wifi_credential_sharing";

    /**
     * This column and the guest and Wi-Fi list keys after it each hold device UUIDs joined by
     * commas.
     */
    public static final String KEY_NEW_GUEST_REQUESTS = "new_guest_requests";
    public static final String KEY_IGNORE_GUEST_REQUESTS = "ignored_guest_requests";
    public static final String KEY_REVOKE_GUEST_REQUESTS = "revoke_guest_requests";
    public static final String KEY_CONNECTED_GUESTS = "connected_guests";

    public static final String KEY_WIFI_CREDENTIAL_REQUESTS = "wifi_credential_requests";
    public static final String KEY_GRANT_WIFI_CREDENTIAL_REQUESTS =
            "grant_wifi_credential_requests";
    public static final String KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS =
            "initiate_wifi_credential_requests";

    /**
     * Used only to obtain the content resolver on each call; nothing is cached, so each read sees
     * the provider's current value.
     */
    private Context context;

    public WhisperLinkSettingsManager(Context context) {
        this.context = context;
    }

    private Set<Device> queryDevices(String column) {
        Cursor cursor = null;
        String uuids = null;
        try {
            cursor = context.getContentResolver().query(
                    SETTINGS_URI, new String[] { column }, null, null, null);
            // An empty or null cursor makes this line or the next one throw. The catch logs it and
            // uuids stays null, which getDevices turns into an empty set.
            cursor.moveToFirst();
            uuids = cursor.getString(cursor.getColumnIndex(column));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query devices=" + column, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getDevices(uuids);
    }

    private boolean queryBoolean(String column) {
        Cursor cursor = null;
        String s = null;
        try {
            cursor = context.getContentResolver().query(SETTINGS_URI, new String[] { column },
                    null, null, null);
            cursor.moveToFirst();
            s = cursor.getString(cursor.getColumnIndex(column));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query boolean=" + column, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Boolean.valueOf is true only for "true", ignoring case, so a missing column, a failed
        // query or any other text reads as false.
        return s == null ? false : Boolean.valueOf(s);
    }

    private void updateBoolean(String column, boolean value) {
        ContentValues contentValues = new ContentValues();
        // The boolean is handed to the provider as is; queryBoolean later reads the column back as
        // a string and parses it.
        contentValues.put(column, value);
        context.getContentResolver().update(SETTINGS_URI, contentValues, null, null);
    }

    private Set<String> getUuids(final String uuidStr) {
        Set<String> uuids = new HashSet<>();
        if (!StringUtil.isEmpty(uuidStr)) {
            // The pattern trims spaces around each comma, so "a , b" gives {a, b}, and the set
            // drops duplicate UUIDs. A null or empty string yields an empty set rather than a set
            // holding "".
            uuids.addAll(Arrays.asList(uuidStr.split("\\s*,\\s*")));
        }
        return uuids;
    }

    /**
     * Joins the UUIDs with bare commas in the set's iteration order, which for a HashSet is
     * unspecified; an empty set gives "".
     */
    private String convertToCommaSeparatedStrings(Set<String> strings) {
        StringBuilder builder = new StringBuilder();
        for (String uuid : strings) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(uuid);
        }
        return builder.toString();
    }

    private Set<Device> getDevices(String uuids) {
        Set<Device> devices = new HashSet<>();
        if (uuids != null) {
            // Tokens are split on commas only, without trimming, and each token is looked up
            // exactly as stored.
            StringTokenizer st = new StringTokenizer(uuids, ",");
            Connection<Registrar.Iface> connection = null;
            try {
                // One registrar connection serves every UUID. If opening it throws, the outer
                // catch logs the error and the set returned is empty.
                connection = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface client = connection.getClient();
                while (st.hasMoreElements()) {
                    String uuid = st.nextToken();
                    try {
                        Device device = client.getDevice(uuid);
                        // Null results from the registrar are dropped, so the returned set can be
                        // smaller than the number of UUIDs.
                        if (device != null) {
                            devices.add(device);
                        }
                    } catch (TException e) {
                        // Skip this device and continue with the rest
                        Log.debug(TAG,
                                "Cannot obtain device from registrar with device uuid:" + uuid, e);
                    }
                }
            } catch (TException e) {
                Log.error(TAG, "Error obtaining devices", e);
            } finally {
                if (connection != null) {
                    // Closed in finally so the connection is released even when the outer lookup
                    // fails midway; devices found before the failure are still returned.
                    connection.close();
                }
            }
        }
        return devices;
    }

    private void addDevice(String column, Device device) {
        modifyDeviceSet(column, device, true);
    }

    private void removeDevice(String column, Device device) {
        modifyDeviceSet(column, device, false);
    }

    /**
     * Read-modify-write of one column. If the read fails, uuids stays null and the list is rebuilt
     * from empty, so an add writes only this device's UUID. Example: with "a, b" stored, adding c
     * gives {a, b, c}, written as "a,b,c" in set order. Removing a UUID that is absent writes the
     * same UUIDs back in comma-joined form.
     */
    private void modifyDeviceSet(String column, Device device, boolean add) {
        Cursor cursor = null;
        String uuids = null;
        try {
            cursor = context.getContentResolver().query(
                    SETTINGS_URI, new String[] { column }, null, null, null);
            cursor.moveToFirst();
            uuids = cursor.getString(cursor.getColumnIndex(column));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query uuids=" + column, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Set<String> uuidStrings = getUuids(uuids);
        if (add) {
            uuidStrings.add(device.getUuid());
        } else {
            uuidStrings.remove(device.getUuid());
        }
        ContentValues cv = new ContentValues();
        cv.put(column, convertToCommaSeparatedStrings(uuidStrings));
        context.getContentResolver().update(SETTINGS_URI, cv, null, null);
    }

    public void setActivityPublic(boolean value) {
        updateBoolean(KEY_ACT_DISCOVERABLE, value);
    }

    /**
     * Reads false when the setting is absent or unreadable, because queryBoolean maps a null value
     * to false.
     */
    public boolean isActivityPublic() {
        return queryBoolean(KEY_ACT_DISCOVERABLE);
    }

    public boolean isAutoConnectGuest() {
        return queryBoolean(KEY_AUTO_CONNECT_GUEST);
    }

    public void setAutoConnectGuest(boolean autoConnectGuest) {
        updateBoolean(KEY_AUTO_CONNECT_GUEST, autoConnectGuest);
    }

    public Set<Device> getConnectedGuests() {
        return queryDevices(KEY_CONNECTED_GUESTS);
    }

    public Set<Device> getRevokeGuestRequests() {
        return queryDevices(KEY_REVOKE_GUEST_REQUESTS);
    }

    /**
     * Moves the device from the connected list to the revoke list as two separate provider writes,
     * with the removal done first.
     */
    public void revokeConnectedGuests(Device device) {
        removeConnectedGuest(device);
        addDevice(KEY_REVOKE_GUEST_REQUESTS, device);
    }

    public void removeConnectedGuest(Device device) {
        removeDevice(KEY_CONNECTED_GUESTS, device);
    }

    public Set<Device> getNewGuestRequests() {
        return queryDevices(KEY_NEW_GUEST_REQUESTS);
    }

    public Set<Device> getIgnoredGuestRequest() {
        return queryDevices(KEY_IGNORE_GUEST_REQUESTS);
    }

    /**
     * Removes the device from the new list, then adds it to the connected list; the ignored and
     * revoke lists are left unchanged.
     */
    public void acceptNewGuestRequest(Device device) {
        removeNewGuestRequest(device);
        addDevice(KEY_CONNECTED_GUESTS, device);
    }

    public void ignoreNewGuestRequest(Device device) {
        removeNewGuestRequest(device);
        addDevice(KEY_IGNORE_GUEST_REQUESTS, device);
    }

    /**
     * Clears the device from the connected, ignored and revoke lists before adding it. After this
     * call it is in the new list and in none of the other three guest lists.
     */
    public void addNewGuestRequest(Device device) {
        removeConnectedGuest(device);
        removeDevice(KEY_IGNORE_GUEST_REQUESTS, device);
        removeDevice(KEY_REVOKE_GUEST_REQUESTS, device);
        addDevice(KEY_NEW_GUEST_REQUESTS, device);
    }

    public void removeNewGuestRequest(Device device) {
        removeDevice(KEY_NEW_GUEST_REQUESTS, device);
    }

    public Set<Device> getWifiCredentialRequests() {
        return queryDevices(KEY_WIFI_CREDENTIAL_REQUESTS);
    }

    public Set<Device> getGrantWifiCredentialRequests() {
        return queryDevices(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS);
    }

    /**
     * Moves the device from the pending Wi-Fi credential requests to the granted ones, with the
     * removal done first.
     */
    public void grantWifiCredentialRequest(Device device) {
        removeWifiCredentialRequest(device);
        addDevice(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void addWifiCredentialRequest(Device device) {
        addDevice(KEY_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeWifiCredentialRequest(Device device) {
        removeDevice(KEY_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeGrantWifiCredentialRequest(Device device) {
        removeDevice(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public Set<Device> getInitiateWifiCredentialRequests() {
        return new HashSet<>();
    }

    /**
     * Adds the device's UUID to the initiate list stored in the provider;
     * removeInitiateWifiCredentialRequest takes it out again.
     */
    public void requestInitiateWifiCredentialRequest(Device device) {
        addDevice(KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeInitiateWifiCredentialRequest(Device device) {
        removeDevice(KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS, device);
    }
}

/*
 * Reads and writes WhisperLink settings through a content provider at SETTINGS_URI, where each key
 * is a column holding either a boolean string or a comma-separated list of device UUIDs. Boolean
 * getters and setters each make one query or one update. Device lists are read by resolving each
 * stored UUID into a Device through a registrar connection, and changed by a read-modify-write of
 * the whole UUID string. The public guest and Wi-Fi credential methods chain these removes and
 * adds to move a device between lists, e.g. from new requests to connected guests.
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

public class WhisperLinkSettingsManager
{
  private static final String TAG = "WhisperLinkSettingsManager";
  private static final String SCHEME = "content://";
  public static final String AUTHORITY = "com.amazon.whisperlink.settings";
  public static final String BASE_PATH = "wpsettings";
  public static final Uri SETTINGS_URI = Uri.parse("content://com.amazon.whisperlink.settings/wpsettings");
  public static final String KEY_ACT_DISCOVERABLE = "activity_discoverable";
  public static final String KEY_AUTO_CONNECT_GUEST = "auto_connect_guest";
  public static final String KEY_GUEST_REQUEST_SETTINGS = "guest_request_settings";
  public static final String KEY_WIFI_CREDENTIAL_SHARING = "wifi_credential_sharing";
  public static final String KEY_NEW_GUEST_REQUESTS = "new_guest_requests";
  public static final String KEY_IGNORE_GUEST_REQUESTS = "ignored_guest_requests";
  public static final String KEY_REVOKE_GUEST_REQUESTS = "revoke_guest_requests";
  public static final String KEY_CONNECTED_GUESTS = "connected_guests";
  public static final String KEY_WIFI_CREDENTIAL_REQUESTS = "wifi_credential_requests";
  public static final String KEY_GRANT_WIFI_CREDENTIAL_REQUESTS = "grant_wifi_credential_requests";
  public static final String KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS = "initiate_wifi_credential_requests";
  /**
   * Used only to reach the content resolver, through which every operation runs.
   */
  private Context context;

  public WhisperLinkSettingsManager(Context context)
  {
    this.context = context;
  }

  public void setActivityPublic(boolean val)
  {
    updateBoolean("activity_discoverable", val);
  }

  public boolean isActivityPublic()
  {
    return queryBoolean("activity_discoverable");
  }

  public boolean isAutoConnectGuest()
  {
    return queryBoolean("auto_connect_guest");
  }

  public void setAutoConnectGuest(boolean val)
  {
    updateBoolean("auto_connect_guest", val);
  }

  public Set<Device> getConnectedGuests()
  {
    return queryDevices("connected_guests");
  }

  public Set<Device> getRevokeGuestRequests()
  {
    return queryDevices("revoke_guest_requests");
  }

  /**
   * Removes the device from connected guests first, then adds it to the revoke list; each step is
   * its own provider query and update.
   */
  public void revokeConnectedGuests(Device d)
  {
    removeConnectedGuest(d);
    addDevice("revoke_guest_requests", d);
  }

  public void removeConnectedGuest(Device d)
  {
    removeDevice("connected_guests", d);
  }

  public Set<Device> getNewGuestRequests()
  {
    return queryDevices("new_guest_requests");
  }

  public Set<Device> getIgnoredGuestRequest()
  {
    return queryDevices("ignored_guest_requests");
  }

  public void acceptNewGuestRequest(Device d)
  {
    removeNewGuestRequest(d);
    addDevice("connected_guests", d);
  }

  public void ignoreNewGuestRequest(Device d)
  {
    removeNewGuestRequest(d);
    addDevice("ignored_guest_requests", d);
  }

  /**
   * After this call the device is listed under new requests and in none of the connected, ignored
   * or revoke lists, so a device from any of those is treated as a fresh request.
   */
  public void addNewGuestRequest(Device d)
  {
    removeConnectedGuest(d);
    removeDevice("ignored_guest_requests", d);
    removeDevice("revoke_guest_requests", d);
    addDevice("new_guest_requests", d);
  }

  public void removeNewGuestRequest(Device d)
  {
    removeDevice("new_guest_requests", d);
  }

  public Set<Device> getWifiCredentialRequests()
  {
    return queryDevices("wifi_credential_requests");
  }

  public Set<Device> getGrantWifiCredentialRequests()
  {
    return queryDevices("grant_wifi_credential_requests");
  }

  /**
   * Moves the device from pending Wi-Fi credential requests to the granted list, as two separate
   * read-modify-write steps.
   */
  public void grantWifiCredentialRequest(Device d) {
    removeWifiCredentialRequest(d);
    addDevice("grant_wifi_credential_requests", d);
  }

  public void addWifiCredentialRequest(Device d) {
    addDevice("wifi_credential_requests", d);
  }

  public void removeWifiCredentialRequest(Device d) {
    removeDevice("wifi_credential_requests", d);
  }

  public void removeGrantWifiCredentialRequest(Device d)
  {
    removeDevice("grant_wifi_credential_requests", d);
  }

  public Set<Device> getInitiateWifiCredentialRequests()
  {
    return new HashSet();
  }

  public void requestInitiateWifiCredentialRequest(Device d) {
    addDevice("initiate_wifi_credential_requests", d);
  }

  public void removeInitiateWifiCredentialRequest(Device d)
  {
    removeDevice("initiate_wifi_credential_requests", d);
  }

  /**
   * Any failure while querying, including a null cursor, is logged and leaves values null, which
   * getDevices turns into an empty set rather than an error.
   */
  private Set<Device> queryDevices(String key)
  {
    String values = null;
    String[] projection = { key };
    Cursor cursor = null;
    try
    {
      cursor = this.context.getContentResolver().query(
        SETTINGS_URI, projection, null, 
        null, null);
      cursor.moveToFirst();
      values = cursor.getString(cursor.getColumnIndex(key));
    }
    catch (Exception e) {
      Log.error("WhisperLinkSettingsManager", "Exception when query devices=" + key, e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return getDevices(values);
  }

  /**
   * A missing value or failed query reads as false; otherwise Boolean.valueOf accepts "true" in
   * any letter case and treats every other string as false.
   */
  private boolean queryBoolean(String key) {
    String values = null;
    String[] projection = { key };
    Cursor cursor = null;
    try
    {
      cursor = this.context.getContentResolver().query(
        SETTINGS_URI, projection, null, 
        null, null);
      cursor.moveToFirst();
      values = cursor.getString(cursor.getColumnIndex(key));
    } catch (Exception e) {
      Log.error("WhisperLinkSettingsManager", "Exception when query boolean=" + key, e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return values == null ? false : Boolean.valueOf(values).booleanValue();
  }

  /**
   * Unlike the reads, this update is not wrapped in a try block, so a provider exception reaches
   * the caller.
   */
  private void updateBoolean(String key, boolean val) {
    ContentValues values = new ContentValues();
    values.put(key, Boolean.valueOf(val));

    this.context.getContentResolver().update(SETTINGS_URI, values, null, 
      null);
  }

  /**
   * Splits on commas and trims whitespace around them, e.g. "a , b,a" gives {a, b}; duplicates
   * collapse because the result is a set, and an empty string gives an empty set.
   */
  private Set<String> getUuids(String values) {
    Set uuids = new HashSet();

    if (!StringUtil.isEmpty(values)) {
      uuids.addAll(Arrays.asList(values.split("\\s*,\\s*")));
    }

    return uuids;
  }

  /**
   * Joins with a bare comma and no spaces in the set's iteration order, which for a HashSet is
   * unspecified, so {a, b} may become "a,b" or "b,a"; an empty set yields an empty string.
   */
  private String convertToCommaSeparatedStrings(Set<String> uuids) {
    StringBuilder setString = new StringBuilder();
    for (String uuid : uuids) {
      if (setString.length() > 0) {
        setString.append(",");
      }
      setString.append(uuid);
    }
    return setString.toString();
  }

  /**
   * Opens one registrar connection for all UUIDs; StringTokenizer skips empty tokens but does not
   * trim spaces. A lookup error for one UUID is logged and skipped and null results are dropped,
   * while a TException outside the per-UUID lookups ends the loop and returns the devices gathered
   * so far. The connection is closed in every case.
   */
  private Set<Device> getDevices(String values) {
    Set devices = new HashSet();

    if (values != null) {
      StringTokenizer st = new StringTokenizer(values, ",");
      Connection connection = null;
      try {
        connection = WhisperLinkUtil.getRegistrarConnection();
        Registrar.Iface client = (Registrar.Iface)connection.getClient();
        while (st.hasMoreElements()) {
          String uuid = st.nextToken();
          try {
            Device device = client.getDevice(uuid);
            if (device != null)
              devices.add(device);
          }
          catch (TException e) {
            Log.debug("WhisperLinkSettingsManager", "Cannot obtain device from registrar with device uuid:" + uuid, e);
          }
        }
      }
      catch (TException e) {
        Log.error("WhisperLinkSettingsManager", "Error obtaining devices", e);
      } finally {
        if (connection != null) {
          connection.close();
        }
      }
    }
    return devices;
  }

  private void addDevice(String key, Device device) {
    modifyDeviceSet(key, device, true);
  }

  private void removeDevice(String key, Device device) {
    modifyDeviceSet(key, device, false);
  }

  /**
   * Reads the current list, edits it in memory and writes the whole string back, so each call
   * costs a query plus an update, and the write happens even when the UUID was already present or
   * absent. A failed read is logged and the write still proceeds from whatever getUuids builds
   * from the null value.
   */
  private void modifyDeviceSet(String key, Device device, boolean add) {
    String values = null;
    String[] projection = { key };
    Cursor cursor = null;
    try
    {
      cursor = this.context.getContentResolver().query(
        SETTINGS_URI, projection, null, null, 
        null);

      cursor.moveToFirst();
      values = cursor.getString(cursor.getColumnIndex(key));
    }
    catch (Exception e) {
      Log.error("WhisperLinkSettingsManager", "Exception when query uuids=" + key, e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // The stored key is device.getUuid(); a null device throws NullPointerException here, after
    // the query has already run.
    Set uuids = getUuids(values);
    if (add)
      uuids.add(device.getUuid());
    else {
      uuids.remove(device.getUuid());
    }

    ContentValues dValues = new ContentValues();
    dValues.put(key, convertToCommaSeparatedStrings(uuids));
    this.context.getContentResolver().update(SETTINGS_URI, dValues, null, 
      null);
  }
}

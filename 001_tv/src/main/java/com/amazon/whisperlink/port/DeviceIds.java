/*
 * Produces identifiers and a display name for the local device. Random IDs come from hashing a
 * fresh UUID, optionally with the app package name, through getIdFromString, which returns an
 * uppercase hex MD5 digest. getCdsId reads the hardware address of the Wi-Fi P2P interface, and
 * generateDeviceName builds a friendly name from build properties. Every method is static and the
 * class keeps no mutable state, so calls need no particular order.
 */
package com.amazon.whisperlink.port;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class DeviceIds {

    /**
     * Number of trailing serial characters kept in the generated name; serials this short or
     * shorter are used whole.
     */
    private static final int DISPLAY_NUM_CHARS_SERIAL = 4;

    private static final String WIFI_P2P_INTERFACE = "p2p0";
    private static final String WIFI_INTERFACE_PATTERN = ".*(?i)(wlan).*";
    private static final String TAG = "DeviceIds";

    private static String getIdFromString(String str) {
        String m_szLongID = str;
        String m_szUniqueID = null;
        MessageDigest m = null;

        Log.debug(TAG, "m_szLongID " + m_szLongID);
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.error(TAG, "MessageDigst not found", e);
        }

        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        byte p_md5Data[] = m.digest();
        m_szUniqueID = new String();
        for (int i = 0; i < p_md5Data.length; i++) {
            int b = p_md5Data[i] & 0xFF;
            // Each digest byte becomes exactly two hex digits because values up to 0xF get a
            // leading zero, e.g. 0x0A gives "0a", so the 16-byte MD5 digest always yields 32
            // characters.
            if (b <= 0xF) {
                m_szUniqueID += "0";
            }
            m_szUniqueID += Integer.toHexString(b);
        }

        // Locale.US keeps the case conversion independent of the device's default locale.
        m_szUniqueID = m_szUniqueID.toUpperCase(Locale.US);
        return m_szUniqueID;
    }

    /**
     * Generates a new device id from a random UUID.
     */

    public static String getDeviceId() {
        // Each call hashes a new random UUID, so repeated calls return different IDs.
        String deviceId = getIdFromString(UUID.randomUUID().toString());
        Log.debug(TAG, "-------------DeviceID Generated------------:" + deviceId);
        Log.debug(TAG, "DeviceUUID to return :" + deviceId);
        return deviceId;
    }

    public static String getDevicePlusAppId(Context context) {
        String uuid = UUID.randomUUID().toString();
        String deviceId;
        // The package name is mixed into the hash input, but the random UUID still makes the
        // result differ on every call.
        deviceId = getIdFromString(uuid + context.getPackageName());
        Log.debug(TAG, "-------------DeviceID Generated------------:" + deviceId);
        Log.debug(TAG, "DeviceUUID to return :" + deviceId);
        return deviceId;
    }

    /*
     * Extracts p2p MAC address on CDS Enabled platforms.
     */
    public static String getCdsId() {
        try {
            NetworkInterface wifiP2pNi = NetworkInterface.getByName(WIFI_P2P_INTERFACE);
            // A missing p2p interface yields an empty string, the same value returned on a
            // SocketException, so callers cannot tell the two cases apart.
            if (wifiP2pNi == null) {
                return "";
            }
            byte[] macAddr = wifiP2pNi.getHardwareAddress();
            return DeviceUtil.getMacAddress(macAddr);
        } catch (SocketException se) {
            Log.error(TAG, "Exception:", se);
            return "";
        }
    }

    /**
     * Generates device name including the needed fields for WP identification.
     * Returns <model>_<last four characters of serial> (<minor-device-class>)
     */
    public static String generateDeviceName(String minorDeviceClass) {
        StringBuffer friendlyName = new StringBuffer();
        friendlyName.append(Build.MODEL);
        String serial = Build.SERIAL;
        if(serial != null) {
            // only the last four characters of the serial number
            friendlyName.append("_");
            // Example: model "M", serial "ABC12345" and class "7" give "M_2345 (7)", while serial
            // "AB" is kept whole as "M_AB (7)".
            if(serial.length() <= DISPLAY_NUM_CHARS_SERIAL) {
                friendlyName.append(serial);
            } else {
                friendlyName.append(serial.substring(serial.length() - DISPLAY_NUM_CHARS_SERIAL));
            }
        }
        friendlyName.append(" (");
        // A null minor class still leaves empty parentheses, e.g. "M_2345 ()".
        if(minorDeviceClass != null) {
            friendlyName.append(minorDeviceClass);
        }
        friendlyName.append(")");
        return friendlyName.toString();
    }

    private static boolean checkPermission(Context context, String permissionFlag) {
        return context.checkCallingOrSelfPermission(permissionFlag) == PackageManager.PERMISSION_GRANTED;
    }

}

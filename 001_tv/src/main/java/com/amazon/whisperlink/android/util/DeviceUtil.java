package com.amazon.whisperlink.android.util;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class DeviceUtil {

    private static final int ACCOUNT_HINT_LENGTH = 12;

    private static String TAG = "DeviceUtil";

    private static final short MAX_P2P_DEVICE_NAME_LEN = 32;

    /**
     * Matches interface names that start with wlan or eth in any case, e.g. "wlan0" or "ETH1".
     * RouteUtil.ALLOWED_NIC_NAME_PATTERN holds the same pattern.
     */
    public static String getLocalWlanOrEthernetIPAddress() {
        return getLocalIPAddress("(?i)(wlan|eth).*");
    }

    /**
     * Returns the first IPv4 address that is neither loopback nor link-local, taken from the first
     * matching interface in the order the system enumerates them. IPv6 addresses are skipped.
     * Returns null when nothing matches or the enumeration fails.
     */
    private static String getLocalIPAddress(String pattern) {
        String ip = null;
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                String name = intf.getName();
                if (!StringUtil.isEmpty(name) && name.matches(pattern)) {
                    for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
                            .hasMoreElements();) {
                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                ip = inetAddress.getHostAddress();
                                Log.debug(TAG, "ip address=" + ip);
                                return ip;
                            }
                        }
                    }
                }
            }
            return null;
        } catch (SocketException ex) {
            // Failures are logged and reported as null, the same as finding no address.
            Log.error(TAG, "getLocalIPAddress() failed", ex);
        } catch (NullPointerException ex) {
            Log.error(TAG, "getLocalIPAddress() failed", ex);
        }
        return null;
    }

    /**
     * Formats the bytes as lowercase colon-separated hex, e.g. {0x0a, (byte) 0xff} gives "0a:ff".
     * A negative byte prints as two digits and is not sign-extended. Null gives null and an empty
     * array gives "".
     */
    public static String getMacAddress(byte[] addressBytes) {
        String address = null;
        if (null != addressBytes) {
            StringBuilder builder = new StringBuilder();
            for (byte b : addressBytes) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                builder.append(String.format("%02x", b));
            }
            address = builder.toString();
        }
        return address;
    }

    /**
     * Null or empty input gives null. Leading whitespace yields an empty first element, e.g. " a
     * b" gives ["", "a", "b"].
     */
    public static String[] breakLineBySpace(String line) {
        if (StringUtil.isEmpty(line)) {
            return null;
        }
        return line.split("\\s+");
    }

    /**
     * setDeviceName is reached through reflection. Every exception, including one from a null
     * deviceName, is logged and not thrown.
     */
    public static void setP2pDeviceName(Context context, String deviceName) {
        try {
            WifiP2pManager p2pMgr = (WifiP2pManager) context
                    .getSystemService(Context.WIFI_P2P_SERVICE);
            Method setP2pDeviceName = p2pMgr.getClass().getMethod("setDeviceName",
                    WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);
            if (setP2pDeviceName != null) {
                WifiP2pManager.Channel channel = p2pMgr.initialize(context, context.getMainLooper(), null);
                // A name of 32 or more characters is cut to 29 characters plus "...", so the
                // result is exactly 32 characters. For example, a 40-character name becomes its
                // first 29 characters followed by "...".
                if (deviceName.length() < MAX_P2P_DEVICE_NAME_LEN) {
                    setP2pDeviceName.invoke(p2pMgr, channel, deviceName, null);
                } else {
                    deviceName = deviceName.substring(0, MAX_P2P_DEVICE_NAME_LEN - 3) + "...";
                    setP2pDeviceName.invoke(p2pMgr, channel, deviceName, null);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "Cannot set device name", e);
        }
    }

    private static final String[] TABLET_DEVICES = { "soho", "apollo", "thor", "ariel", "full_ariel",
            "saturn", "thebes", "ford" };
    private static final String[] PHONE_DEVICES = { "kodiak" };

    /**
     * Device names classified as Duke phone devices.
     */
    private static final String[] DUKE_PHONE_DEVICES = { "kodiak" };

    /**
     * Check whether current device is a tablet device
     * 
     * @return true if the device is specified tablet device
     */
    @Deprecated
    public static boolean isTabletDevice() {
        return isDeviceType(TABLET_DEVICES);
    }

    /**
     * Check whether current device is a phone device
     * 
     * @return true if the device is specified phone device
     */
    @Deprecated
    public static boolean isPhoneDevice() {
        return isDeviceType(PHONE_DEVICES);
    }

    /**
     * Checks whether the current device is a Duke phone device.
     * 
     * @return true if the device is Duke Phone device, false otherwise.
     */
    @Deprecated
    public static boolean isDukePhoneDevice() {
        return isDeviceType(DUKE_PHONE_DEVICES);
    }

    /**
     * Check whether current device is of specified type
     * 
     * @param deviceTypes
     *            Device types to be checked
     * @return true if the device is of specified type
     */
    private static boolean isDeviceType(String[] deviceTypes) {
        // Exact, case-sensitive match against Build.DEVICE.
        return Arrays.asList(deviceTypes).contains(Build.DEVICE);
    }

    /**
     * Returns at most the first 12 characters of the one-way hash, and a shorter hash is returned
     * whole. A null or empty account gives null.
     */
    public static String getAccountHint(String account) {
        if (StringUtil.isEmpty(account)) {
            return null;
        }

        String hint = EncryptionUtil.oneWayHash(account);
        int length = hint.length();
        if (length > ACCOUNT_HINT_LENGTH) {
            length = ACCOUNT_HINT_LENGTH;
        }

        return hint.substring(0, length);
    }

    /**
     * Check whether the device is Kindle tablet.
     * 
     * @param device
     *            device whose type has to be checked
     * @return true if the device is kindle tablet. false otherwise
     */
    public static boolean isKindleTablet(@NotNull Device device) {
        if (DeviceType.KINDLE_TABLET.getValue() == device.getDeviceType()) {
            return true;
        }
        return false;

    }

    /**
     * Check whether the device is Fire phone.
     * 
     * @param device
     *            device whose type has to be checked
     * @return true if the device is fire phone. false otherwise
     */
    public static boolean isFirePhone(@NotNull Device device) {
        if (DeviceType.PHONE.getValue() == device.getDeviceType()) {
            return true;
        }
        return false;
    }

    /**
     * Check whether the device is Fire TV stick.
     * 
     * @param device
     *            device whose type has to be checked
     * @return true if the device is Fire TV stick. false otherwise
     */
    public static boolean isFireTVStick(@NotNull Device device) {
        if (DeviceType.STREAMING_STICK.getValue() == device.getDeviceType()) {
            return true;
        }
        return false;

    }

    /**
     * Check whether the device is Fire TV.
     * 
     * @param device
     *            device whose type has to be checked
     * @return true if the device is Fire TV. false otherwise
     */
    public static boolean isFireTV(@NotNull Device device) {
        if (DeviceType.SET_TOP_BOX.getValue() == device.getDeviceType()) {
            return true;
        }
        return false;

    }
}

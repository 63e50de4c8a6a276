/*
 * Builds Route objects from a hardware address and/or an IP string, sorting the IP into the IPv4
 * or IPv6 field by the address type it parses to. It also checks interface names against a
 * wlan/eth prefix pattern. A route is returned only when at least one field ends up non-empty.
 */
package com.amazon.whisperlink.android.util;

import android.util.Log;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.StringUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class RouteUtil {

    private static final String TAG = "WhisperLink - RouteUtil";

    // NIC allowed for grouping
    public static final String ALLOWED_NIC_NAME_PATTERN = "(?i)(wlan|eth).*";

    /**
     * Case-insensitive prefix match: "wlan0" and "ETH1" pass, "rmnet0" and empty or null names
     * fail.
     */
    public static boolean supportInterface(String interfaceId) {
        return (!StringUtil.isEmpty(interfaceId) && interfaceId.matches(ALLOWED_NIC_NAME_PATTERN));
    }

    public static Route createRoute(String ip) {
        return createRoute(null, ip);
    }

    public static Route createRouteWithMacAddr(String hardwareAddr) {
        return createRoute(hardwareAddr, null);

    }

    public static Route createRoute(String hardwareAddr, String ip) {
        String ipv4 = null;
        String ipv6 = null;
        try {
            // getByName(null) gives a loopback address rather than failing, so the null check
            // below keeps it out of the route. A parse or lookup failure is logged and leaves both
            // IP fields null.
            InetAddress addr = InetAddress.getByName(ip);
            if (ip != null) {
                if (addr instanceof Inet4Address) {
                    ipv4 = ip;
                } else if (addr instanceof Inet6Address) {
                    ipv6 = ip;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception setting ipv4 or ipv6 address", e);
        }

        if (StringUtil.isEmpty(ipv4) && StringUtil.isEmpty(ipv6) && StringUtil.isEmpty(hardwareAddr)) {
            return null;
        }
        Route route = new Route();
        route.setHardwareAddr(hardwareAddr);
        route.setIpv4(ipv4);
        route.setIpv6(ipv6);
        return route;
    }

}

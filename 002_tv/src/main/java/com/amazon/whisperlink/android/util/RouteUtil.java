/*
 * Builds Route objects from a MAC address and/or an IP address string, placing the IP in the IPv4
 * or IPv6 slot by the address family it parses to, and checks whether a network interface name is
 * of a supported kind.
 */
package com.amazon.whisperlink.android.util;

import android.util.Log;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.StringUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class RouteUtil
{
  private static final String TAG = "WhisperLink - RouteUtil";
  public static final String ALLOWED_NIC_NAME_PATTERN = "(?i)(wlan|eth).*";

  /**
   * Case-insensitive prefix match on the same pattern as ALLOWED_NIC_NAME_PATTERN, e.g. "WLAN0"
   * and "eth1" pass while "lo" or an empty name do not.
   */
  public static boolean supportInterface(String interfaceId)
  {
    return (!StringUtil.isEmpty(interfaceId)) && (interfaceId.matches("(?i)(wlan|eth).*"));
  }

  public static Route createRoute(String ipAddr)
  {
    return createRoute(null, ipAddr);
  }

  public static Route createRouteWithMacAddr(String macAddr)
  {
    return createRoute(macAddr, null);
  }

  public static Route createRoute(String macAddr, String ipAddr)
  {
    String ipv4 = null;
    String ipv6 = null;

    try
    {
      // The lookup result is used only when ipAddr is non-null; if the lookup throws, the
      // exception is logged and both IP slots stay null.
      InetAddress inetAddr = InetAddress.getByName(ipAddr);
      if (ipAddr != null)
      {
        if ((inetAddr instanceof Inet4Address))
          ipv4 = ipAddr;
        else if ((inetAddr instanceof Inet6Address))
          ipv6 = ipAddr;
      }
    }
    catch (Exception e)
    {
      Log.e("WhisperLink - RouteUtil", "Exception setting ipv4 or ipv6 address", e);
    }

    // With a null IP and no MAC, or an address that fails to parse and no MAC, no Route is built
    // and null is returned.
    if ((StringUtil.isEmpty(ipv4)) && (StringUtil.isEmpty(ipv6)) && (StringUtil.isEmpty(macAddr))) {
      return null;
    }

    Route route = new Route();
    route.setHardwareAddr(macAddr);
    route.setIpv4(ipv4);
    route.setIpv6(ipv6);
    return route;
  }
}

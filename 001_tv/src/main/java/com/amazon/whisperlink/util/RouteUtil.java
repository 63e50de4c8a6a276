/*
 * Turns a local inet Route plus the network SSID into a colon-delimited URI, and reads such a URI
 * back into a Route or just its SSID. After the fixed prefix, the URI is a run of field:value
 * pairs in the order ssid, mac, ipv4, unsec, sec. Colons and backslashes inside the SSID and MAC
 * are escaped with a backslash. getNextField skips over escaped characters, so values keep their
 * colons until unescape removes the escapes.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Route;

public class RouteUtil {
    private static final String TAG = "RouteUtil";

    /**
     * A built URI looks like
     * uri:urn:inet-endpoint:ssid:<ssid>:mac:<mac>:ipv4:<ip>:unsec:<port>:sec:<port>.
     */
    private static final String INET_ROUTE_URI_PREFIX = "uri:urn:inet-endpoint";
    private static final char URI_DELIMITER = ':';

    private static final String URI_FIELD_SSID = "ssid";
    private static final String URI_FIELD_MAC = "mac";
    private static final String URI_FIELD_IPV4 = "ipv4";
    private static final String URI_FIELD_UNSEC_PORT = "unsec";
    private static final String URI_FIELD_SEC_PORT = "sec";

    /**
     * Walks the field/value pairs and returns the first ssid value unescaped. It returns null if
     * the prefix is wrong or no ssid field appears.
     */
    public static String getSsidFromUri(String uri) {
        if (uri == null || !uri.startsWith(INET_ROUTE_URI_PREFIX)) {
            Log.debug(TAG, "Inet uri is null or has invalid prefix");
            return null;
        }

        int offset = 0;
        String ssidFromUri = null;
        // Skip the prefix and the delimiter that follows it
        for (offset = INET_ROUTE_URI_PREFIX.length() + 1; offset < uri.length();) {
            String field = getNextField(uri, offset);
            // Adds one for the delimiter after the field. Example: at "ssid:home:mac" the field is
            // "ssid", so the offset advances by 5 and lands on "home".
            offset += field.length() + 1;

            String value = getNextField(uri, offset);
            offset += value.length() + 1;

            if (field.equals(URI_FIELD_SSID)) {
                ssidFromUri = unescape(value);
                break;
            }
        }
        return ssidFromUri;
    }


    /**
     * Needs ipv4 and at least one port set to a value of 0 or more, and the SSID must escape to a
     * non-empty string; otherwise it returns null. Both port fields are always written, whether or
     * not each is set.
     */
    public static String buildInetUri(Route inetRoute, String ssid) {
        if (inetRoute == null || !inetRoute.isSetIpv4()
                || !((inetRoute.isSetUnsecurePort() && inetRoute.getUnsecurePort() >= 0) || (inetRoute.isSetSecurePort() && inetRoute
                        .getSecurePort() >= 0))) {
            Log.info(TAG, "Incomplete or null inet route");
            return null;
        }

        // Escaping before the emptiness check means a null SSID is rejected, because escape
        // returns null.
        String escapedSSID = escape(ssid);
        if (StringUtil.isEmpty(escapedSSID)) {
            Log.info(TAG, "Invalid local SSID");
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(INET_ROUTE_URI_PREFIX).append(URI_DELIMITER);

        builder.append(URI_FIELD_SSID).append(URI_DELIMITER).append(escapedSSID).append(URI_DELIMITER);
        final String escapedMAC = escape(inetRoute.getHardwareAddr());
        builder.append(URI_FIELD_MAC).append(URI_DELIMITER).append(escapedMAC).append(URI_DELIMITER);
        builder.append(URI_FIELD_IPV4).append(URI_DELIMITER).append(inetRoute.getIpv4()).append(URI_DELIMITER);
        builder.append(URI_FIELD_UNSEC_PORT).append(URI_DELIMITER).append(inetRoute.getUnsecurePort())
                .append(URI_DELIMITER);
        builder.append(URI_FIELD_SEC_PORT).append(URI_DELIMITER).append(inetRoute.getSecurePort());

        Log.debug(TAG, "Created uri for local inet route");
        return builder.toString();
    }

    /**
     * Parses every pair and keeps the first prefix-matching URI as the route's uri. The result is
     * null unless ssid, mac and ipv4 all appeared and at least one port above 0 was found. The
     * SSID is only checked for presence and is not stored.
     */
    public static Route convertUriToInetRoute(String uri) {
        if (uri == null || !uri.startsWith(INET_ROUTE_URI_PREFIX)) {
            Log.debug(TAG, "Inet uri is null or has invalid prefix");
            return null;
        }

        int offset = 0;
        final Route parsedRoute = new Route();
        parsedRoute.setUri(uri);
        boolean ssidFound = false;

        // Skip the prefix and the delimiter that follows it
        for (offset = INET_ROUTE_URI_PREFIX.length() + 1; offset < uri.length();) {
            String field = getNextField(uri, offset);
            offset += field.length() + 1;

            String value = getNextField(uri, offset);
            offset += value.length() + 1;

            if (field.equals(URI_FIELD_SSID)) {
                // Do nothing. SSID is not cached in Route
                ssidFound = true;
            }
            else if (field.equals(URI_FIELD_MAC)) {
                parsedRoute.setHardwareAddr(unescape(value));
            }
            else if (field.equals(URI_FIELD_IPV4)) {
                parsedRoute.setIpv4(value);
            }
            else if (field.equals(URI_FIELD_UNSEC_PORT)) {
                // Integer.valueOf throws NumberFormatException on a non-numeric port. A value of 0
                // or less leaves that port unset, so a URI built with port 0 parses with that port
                // missing.
                int port = Integer.valueOf(value);
                if (port > 0) {
                    parsedRoute.setUnsecurePort(port);
                }
            }
            else if (field.equals(URI_FIELD_SEC_PORT)) {
                int port = Integer.valueOf(value);
                if (port > 0) {
                    parsedRoute.setSecurePort(port);
                }
            }
            else {
                Log.debug(TAG, "Unknown field");
            }
        }

        // check if the route is valid
        if (!parsedRoute.isSetHardwareAddr() || !parsedRoute.isSetIpv4() || !ssidFound
                || (!parsedRoute.isSetUnsecurePort() && !parsedRoute.isSetSecurePort())) {
            Log.debug(TAG, "Incomplete inet route");
            return null;
        }
        return parsedRoute;
    }

    /**
     * Backslashes must be doubled before colons are prefixed, or the inserted backslashes would be
     * doubled too. Example: a:b\c becomes a\:b\\c.
     */
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("\\\\", "\\\\\\\\").replaceAll(":", "\\\\:");
    }

    /**
     * Reverses escape by collapsing double backslashes, then turning backslash-colon back into a
     * colon. Example: a\:b\\c becomes a\:b\c and then a:b\c.
     */
    private static String unescape(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("\\\\\\\\", "\\\\").replaceAll("\\\\:", ":");
    }

    /**
     * Returns the text from startingOffset up to the next unescaped colon, or to the end of the
     * string. A backslash skips the character after it, so in "a\:b:c" the field is "a\:b". It
     * returns null when the offset is at or past the end.
     */
    private static String getNextField(String uri, int startingOffset) {
        if (uri == null || startingOffset >= uri.length()) {
            return null;
        }

        int newOffset = startingOffset;
        while (newOffset < uri.length()) {
            char toCompare = uri.charAt(newOffset);
            if (toCompare == URI_DELIMITER) {
                break;
            }
            else if (toCompare == '\\') {
                newOffset += 2;
            }
            else {
                newOffset += 1;
            }
        }
        String nextField = uri.substring(startingOffset, newOffset);
        return nextField;
    }

}

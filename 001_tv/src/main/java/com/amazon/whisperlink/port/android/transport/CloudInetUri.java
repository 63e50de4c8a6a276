package com.amazon.whisperlink.port.android.transport;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.RouteUtil;

/**
 * Holds a Route and its inet URI string, where either one is built from the other.
 */
public class CloudInetUri {
    private final Context context;
    private final String  inetUri;
    private final Route   inetRoute;

    /**
     * Constructor takes a route and builds the Uri from it and the current SSID.
     *
     * @param route the route to build the Uri from
     */
    public CloudInetUri(Route route, Context context) {
        inetRoute = route;
        this.context = context;
        // getSsid() uses context, so context must be assigned before this line.
        inetUri = RouteUtil.buildInetUri(route, getSsid());
    }

    /**
     * Constructor that generates the route based on the uri passed in.
     *
     * @param uri InetUri to convert into a route
     */
    public CloudInetUri(String uri, Context context) {
        inetUri = uri;
        this.context = context;
        inetRoute = RouteUtil.convertUriToInetRoute(uri);
    }

    public Route getRoute() {
        return inetRoute;
    }

    public String getUri() {
        return inetUri;
    }

    /**
     * Returns null when there is no Wi-Fi connection info. Android may return the SSID wrapped in
     * double quotes.
     */
    public String getSsid() {
        WifiManager wireless = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wireless.getConnectionInfo();
        String ssid = null;
        if (info != null) {
            ssid = info.getSSID();
        }
        return ssid;
    }
}

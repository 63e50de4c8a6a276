/*
 * Builds a flat discovery view of a remote device from Thrift Device and DeviceServices records.
 * The Device constructor derives a bitmask of available routes, the SSID from the tclocal route,
 * serial and type from the capability entries, and a best-effort IPv4 address. The DeviceServices
 * constructor runs that first, then converts each service description into a ServiceDescription.
 * After construction only the serial number can be changed.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.RouteUtil;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperplay.discovery.DeviceInfo;
import com.amazon.whisperplay.hosting.ServiceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoImpl implements DeviceInfo {
    private static final String TAG = "DeviceInfoImpl";
    private String deviceAmazonType;
    private String deviceFriendlyName;
    /**
     * Bitmask of routes present: 1 for mdns, 2 for cloud, 4 for tclocal; e.g. mdns plus cloud
     * gives 3.
     */
    private int discoveryState;
    private String ipv4Address;
    private String ssid;
    /**
     * Stays the shared empty list unless the DeviceServices constructor supplies services.
     */
    private List<ServiceDescription> services = Collections.emptyList();
    private String tcommDeviceSerial;
    private String uuid;

    public DeviceInfoImpl(DeviceServices deviceServices) {
        this(deviceServices.getDevice());
        if (deviceServices.getServices() != null) {
            this.services = new ArrayList(deviceServices.getServicesSize());
            for (Description d : deviceServices.getServices()) {
                ServiceDescription.Builder b = new ServiceDescription.Builder();
                b.setServiceIdentifier(d.getSid()).setVersion(d.getVersion()).setApplicationData(d.getAppData()).setIsAdvertised(true);
                // Security is copied only when its value equals AUTHENTICATED_EXTERNAL_ENCRYPTION;
                // any other value leaves the builder's default.
                ServiceDescription.Security security = ServiceDescription.Security.AUTHENTICATED_EXTERNAL_ENCRYPTION;
                if (security.getValue() == d.getSecurity()) {
                    b.setSecurity(security);
                }
                this.services.add(b.build());
            }
        }
    }

    public DeviceInfoImpl(Device device) {
        this.uuid = device.getUuid();
        if (device.getRoutes().containsKey("mdns")) {
            this.discoveryState |= 1;
        }
        if (device.getRoutes().containsKey("tclocal")) {
            this.discoveryState |= 4;
            this.ssid = RouteUtil.getSsidFromUri(device.getRoutes().get("tclocal").getUri());
        }
        if (device.getRoutes().containsKey("cloud")) {
            this.discoveryState |= 2;
        }
        this.deviceFriendlyName = device.getFriendlyName();
        Dictionary capabilities;
        Map<String, String> entries;
        // Any of the three levels may be null; the chained assignments stop at the first null,
        // leaving serial and type null.
        if (device.getExInfo() != null && (capabilities = device.getExInfo().getCapabilities()) != null
                && (entries = capabilities.getEntries()) != null) {
            this.tcommDeviceSerial = entries.get("tcommDeviceSerial");
            this.deviceAmazonType = entries.get("dev.amazon.device.type");
        }
        // The mdns route is preferred over tclocal when both exist.
        if (device.getRoutes().containsKey("mdns")) {
            this.ipv4Address = device.getRoutes().get("mdns").getIpv4();
        } else if (device.getRoutes().containsKey("tclocal")) {
            this.ipv4Address = device.getRoutes().get("tclocal").getIpv4();
        }
        // With no IPv4 on the preferred route, tries that route's IPv6 address and extracts an
        // IPv4-mapped form from it.
        if (StringUtil.isEmpty(this.ipv4Address)) {
            String ipv6Address = "";
            if (device.getRoutes().containsKey("mdns")) {
                ipv6Address = device.getRoutes().get("mdns").getIpv6();
            } else if (device.getRoutes().containsKey("tclocal")) {
                ipv6Address = device.getRoutes().get("tclocal").getIpv6();
            }
            if (StringUtil.isEmpty(ipv6Address)) {
                Log.warning(TAG, "IPv4 address is not available");
                // Returns early, leaving ipv4Address null or empty.
                return;
            }
            Matcher matcher = Pattern.compile("^::[fF]{4}:((?:[0-9]{1,3}\\.){3}[0-9]{1,3})$").matcher(ipv6Address);
            if (!matcher.matches() || matcher.groupCount() != 1) {
                Log.warning(TAG, "IPv6 address available, but not in mapped IPv4 format");
            } else {
                this.ipv4Address = matcher.group(1).toString();
                Log.debug(TAG, "IPv4 address was mapped to IPv6");
            }
        }
    }

    public String getUuid() {
        return this.uuid;
    }

    public int getDiscoveryState() {
        return this.discoveryState;
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getTCommDeviceSerial() {
        return this.tcommDeviceSerial;
    }

    public void setTCommDeviceSerial(String dsn) {
        this.tcommDeviceSerial = dsn;
    }

    public String getDeviceAmazonType() {
        return this.deviceAmazonType;
    }

    public String getDeviceFriendlyName() {
        return this.deviceFriendlyName;
    }

    public List<ServiceDescription> getServices() {
        return this.services;
    }

    public String getIPv4Address() {
        return this.ipv4Address;
    }
}

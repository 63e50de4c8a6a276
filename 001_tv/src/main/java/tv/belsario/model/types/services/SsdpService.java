/*
 * Turns an SSDP discovery response into a service record. The constructor maps the search target
 * onto a ServiceType, derives the address from the IP, and uses the USN as both uuid and device
 * id. Records are compared by type, USN, XML URL and address, and can be copied, round-tripped
 * through JSON and printed as table rows or detail text. getDeviceType classifies a record from
 * its service type together with the manufacturer, model and description fields of the Service2
 * base, using DeviceMatchFilters for Fire TV and Xbox One.
 */
package tv.belsario.model.types.services;

import tv.belsario.d.d.devices.ServiceType;
import org.json.JSONObject;

import tv.belsario.model.types.devices.DeviceMatcher;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Model for an SSDP service instance
 *
 */
public class SsdpService extends Service2 {

    public static final String TAG = "e";

    // Search Target
    public String searchTarget;
    private static final String SEARCH_TARGET_KEY = "searchTarget";

    // Unique Service Name
    public String usn;
    private static final String USN_KEY = "usn";

    // XML URL
    public String xmlUrl;
    private static final String XML_URL_KEY = "xmlURL";

    private static final String SERVICE_XML_KEY = "serviceXML";

    /**
     * The constructor sets this to the default value and copyFrom copies it, but toJson and
     * readJson neither write nor read it.
     */
    public String serviceXml;

    // Server Information String
    public String server;
    private static final String SERVER_KEY = "server";

    // Control URL
    public String controlUrl;
    private static final String CONTROL_URL_KEY = "controlURL";

    public SsdpService() {
        // Delegates with a null IP and default values, so the main constructor's search-target
        // matching, address suffixing and initialize call all run for default records too.
        this(Service2.DEFAULT_VALUE, null, Service2.DEFAULT_VALUE, Service2.DEFAULT_VALUE, Service2.DEFAULT_VALUE);
    }

    public SsdpService(
            String searchTarget, String ip, String server, String usn,
            String xmlURL) {
        super();
        uuid = usn;
        deviceId = usn;

        // Search targets are matched ignoring case. Any target not listed here is logged and
        // stored as UNKNOWN, which getDeviceType maps to DeviceType.UNKNOWN.
        if (searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
            serviceType = ServiceType.DIAL;
        } else if (searchTarget.equalsIgnoreCase("roku:ecp")) {
            serviceType = ServiceType.ECP;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:IRCC:1")) {
            serviceType = ServiceType.SONY_IRCC;
        } else if (searchTarget.equalsIgnoreCase("urn:lge-com:service:webos-second-screen:1")) {
            serviceType = ServiceType.LG_WEBOS;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
            serviceType = ServiceType.SONY_SCALAR_WEB_API;
        } else if (searchTarget.equalsIgnoreCase("upnp:rootdevice")) {
            serviceType = ServiceType.UPNP_ROOT;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:AVTransport:1")) {
            serviceType = ServiceType.AV_TRANSPORT;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:ConnectionManager:1")) {
            serviceType = ServiceType.CONNECTION_MANAGER;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:device:MediaRenderer:1")) {
            serviceType = ServiceType.MEDIA_RENDERER;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:RenderingControl:1")) {
            serviceType = ServiceType.RENDERING_CONTROL;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:device:WANDevice:1")) {
            serviceType = ServiceType.WAN_DEVICE;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-wifialliance-org:device:WFADevice:1")) {
            serviceType = ServiceType.WIFI_DEVICE;
        } else {
            Logger.v(TAG, "Unknown SSDP Service type " + searchTarget);
            serviceType = ServiceType.UNKNOWN;
        }

        ipAddress = ip;

        // WAN Device
        if (serviceType == ServiceType.WAN_DEVICE) {
            // WAN and Wi-Fi entries get a suffix on the IP, so an ip value x becomes x-WAN or
            // x-WIFI and differs from the address string of other services at that host. A null ip
            // becomes the text null-WAN through string concatenation.
            ipAddress += "-WAN";
        } else if (serviceType == ServiceType.WIFI_DEVICE) {
            ipAddress += "-WIFI";
        }

        // Called only once ipAddress, including any suffix, is final; the SSDP-specific fields are
        // assigned after it.
        initialize();

        this.searchTarget = searchTarget;
        this.server = server;
        this.usn = usn;
        this.xmlUrl = xmlURL;
        this.serviceXml = Service2.DEFAULT_VALUE;
        this.controlUrl = Service2.DEFAULT_VALUE;

    }

    public void copyFrom(SsdpService si) {
        super.copyFrom(si);
        searchTarget = si.searchTarget;
        usn = si.usn;
        xmlUrl = si.xmlUrl;
        server = si.server;
        serviceXml = si.serviceXml;
        controlUrl = si.controlUrl;
    }

    private Boolean matchesDeviceType(DeviceType deviceType) {
        // A new filter set is built on each call; for types other than FIRETV and XBOX_ONE,
        // DeviceMatchFilters returns an empty map.
        DeviceMatchFilters filters = new DeviceMatchFilters();
        return DeviceMatcher.matchesDeviceType(this, deviceType, filters.getFilters(deviceType));
    }

    public SsdpService(SsdpService si) {
        // Service2's no-argument constructor runs implicitly first, then copyFrom overwrites the
        // base and SSDP fields from si.
        copyFrom(si);
    }

    @Override
    protected String describe() {
        return String.format("%s %s %s", super.describe(), xmlUrl, controlUrl);
    }

    /**
     * Returns true if other is the same device as this one.
     * Compares service type, USN (directly or in its uuid form),
     * XML URL and IP address.
     *
     * @return true if same, false otherwise
     */
    public boolean isSameDevice(SsdpService other) {

        // The other USN may equal this USN as stored or in the form getUuid derives from it. Type,
        // XML URL and IP must also match, and every comparison ignores case.
        Logger.v(TAG, "USN=" + usn + " other USN=" + other.usn);

        // Must be same type of services
        if (serviceType == other.serviceType &&
                // USN matches directly or in its uuid form
                (usn.equalsIgnoreCase(other.usn) || getUuid().equalsIgnoreCase(other.usn)) &&
                xmlUrl.equalsIgnoreCase(other.xmlUrl) &&
                ipAddress.equalsIgnoreCase(other.ipAddress)) {
            return true;
        } else {
            return false;
        }
    }

    public void initialize() {
        super.resetInternalMapId();
    }

    public String getUuid() {

        String uuid = "";
        String[] parts = usn.split(":");

        // The guard needs a second colon-separated part of at least 32 characters, which makes usn
        // at least 33 characters long and keeps substring(29) in range. Example: a usn of one
        // letter, a colon and 32 characters (34 in all) yields uuid: followed by its last 5
        // characters; a usn failing the guard yields NONE.
        if (parts != null
                && parts.length >= 2
                && parts[1].length() >= 32) {
            uuid += "uuid:" + usn.substring(29, usn.length());
        } else {
            uuid += "NONE";
        }

        return uuid;
    }

    @Override
    public DeviceType getDeviceType() {
        // UNKNOWN is returned before the switch, and the switch's default case gives the same
        // result for every other unlisted type.
        if (serviceType == ServiceType.UNKNOWN) {
            return DeviceType.UNKNOWN;
        }

        switch (serviceType) {

            case SONY_SCALAR_WEB_API:
                // The XML URL is checked before the model number, so a record with that path is a
                // Sony Android TV even when its model number contains bdp.
                if (xmlUrl.toLowerCase().contains("webapi/ssdp/dd.xml"))
                    return DeviceType.SONY_ANDROID_TV;
                if (modelNumber.toLowerCase().contains("bdp")) {
                    return DeviceType.BAD_DEVICE;
                } else {
                    return DeviceType.SONYTV_2014;
                }

            case LG_WEBOS:
                return DeviceType.LG_WEBOS;

            case DIAL: {

                // Branches are tried in order and the first hit wins, using substring matches on
                // lowercased fields. For example, a manufacturer containing lg anywhere is marked
                // BAD_DEVICE before the Xbox One filters are consulted.
                if (manufacturer.toLowerCase().contains("roku")) {
                    return DeviceType.ROKU;
                } else if (matchesDeviceType(DeviceType.FIRETV)) {
                    // The Fire TV filter map is a single case-insensitive match of amazon in the
                    // manufacturer.
                    return DeviceType.FIRETV;
                } else if (manufacturer.toLowerCase().contains("google")
                        && modelName.toLowerCase().contains("eureka")) {
                    // Google is showing up as DIAL.
                    return DeviceType.CHROMECAST;
                } else if (manufacturer.toLowerCase().contains("asus")
                        && modelName.toLowerCase().contains("nexus")) {
                    // Asus is showing up as DIAL
                    return DeviceType.CHROMECAST;
                } else if (manufacturer.toLowerCase().contains("sony")) {
                    // Sony DIAL entries are kept only when modelDetails mentions blu-ray; every
                    // other Sony DIAL entry is BAD_DEVICE.
                    if (modelDetails.toLowerCase().contains("blu-ray"))
                        return DeviceType.SONY_BDP;
                    else
                        return DeviceType.BAD_DEVICE;
                } else if (manufacturer.toLowerCase().contains("vizio")) {
                    return DeviceType.BAD_DEVICE;
                } else if (manufacturer.toLowerCase().contains("samsung")) {
                    // Samsung Tizen devices broadcasting as DIAL
                    // are marked as bad and filtered out
                    if (modelDetails.toLowerCase().contains("tizen"))
                        return DeviceType.BAD_DEVICE;
                    else
                        return DeviceType.UNKNOWN;
                } else if (manufacturer.toLowerCase().contains("lg")) {
                    // LG devices broadcasting as DIAL
                    // are marked as bad and filtered out
                    return DeviceType.BAD_DEVICE;
                } else if (matchesDeviceType(DeviceType.XBOX_ONE)) {
                    // This is reached only after every earlier DIAL check fails. The Xbox One
                    // filters require microsoft in the manufacturer and xbox one in the model
                    // name, both ignoring case.
                    return DeviceType.XBOX_ONE;
                } else {
                    return DeviceType.UNKNOWN;
                }

            }

            case ECP:
                return DeviceType.ROKU;

            case WAN_DEVICE:
                return DeviceType.WAN_DEVICE;

            case WIFI_DEVICE:
                return DeviceType.WIFI_DEVICE;

            case MEDIA_RENDERER:
                // An LG record counts as NetCast only if modelDescription also contains netcast.
                // Media renderers matching neither this nor the Xbox filters fall through to
                // BAD_DEVICE.
                if (manufacturer.toLowerCase().contains("lg")
                        && modelDescription.toLowerCase().contains("netcast")) {
                    return DeviceType.LG_NETCAST;
                } else if (matchesDeviceType(DeviceType.XBOX_ONE)) {
                    return DeviceType.XBOX_ONE;
                }
                // By default, return a BAD_DEVICE
                return DeviceType.BAD_DEVICE;
            default:
                return DeviceType.UNKNOWN;
        }
    }

    @Override
    protected JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            // serviceXml is not written, and a put failure still returns the base fields already
            // in jo.
            jo.put(SEARCH_TARGET_KEY, searchTarget);
            jo.put(USN_KEY, usn);
            jo.put(XML_URL_KEY, xmlUrl);
            jo.put(CONTROL_URL_KEY, controlUrl);
            jo.put(SERVER_KEY, server);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return jo;
    }

    @Override
    protected void readJson(JSONObject jo) {
        super.readJson(jo);
        try {
            // Keys are read in this order, and getString throws on a missing key, so a gap stops
            // the read there. Earlier fields take the JSON values and later ones keep their
            // previous values.
            searchTarget = jo.getString(SEARCH_TARGET_KEY);
            server = jo.getString(SERVER_KEY);
            usn = jo.getString(USN_KEY);
            xmlUrl = jo.getString(XML_URL_KEY);
            controlUrl = jo.getString(CONTROL_URL_KEY);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    // MARK: - Table related methods
    @Override
    public String formatRow() {
        // Replaces a null internalMapId in the field itself, not just in the output, so later
        // calls also see the text NULL.
        if (internalMapId == null) {
            internalMapId = "NULL";
        }

        // Columns are truncated to their printed widths, the search target to 45 characters. The
        // XML URL comes last and is printed in full.
        return String.format("%-3s %-20s %-15s %-45s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                searchTarget.substring(0, Math.min(searchTarget.length(), 45)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                uuid.substring(0, Math.min(uuid.length(), 15)),
                xmlUrl);
    }

    public String toDetailString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toDetailString());
        builder.append("\n[ST             ] ").append(searchTarget);
        builder.append("\n[USN            ] ").append(usn);
        builder.append("\n[IP             ] ").append(ipAddress);
        builder.append("\n[Server         ] ").append(server);
        builder.append("\n[URL            ] ").append(xmlUrl);
        builder.append("\n---");
        builder.append("\n[ControlURL     ] ").append(controlUrl);
        builder.append("\n-----------------");
        return builder.toString();
    }

}

/*
 * Represents one service found through an SSDP response. The constructor maps the search target to
 * a ServiceType, derives the IP-based label and keeps the raw SSDP headers. getDeviceType() then
 * infers the kind of device from the service type plus the manufacturer, model and URL fields, and
 * asks AllowedDeviceFilter with DeviceFilters about Fire TV and Xbox One. describe() adds the URLs
 * to the base identity string, and the JSON and text outputs add the SSDP fields on top of
 * BaseService.
 */
package tv.belsario.d.d.devices;

import org.json.JSONObject;

import tv.belsario.device.filter.AllowedDeviceFilter;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

public class DeviceInfo  extends BaseService {
    public static final String TAG = DeviceInfo.class.getSimpleName();

    private static final String SEARCH_TARGET_KEY = "searchTarget";
    private static final String USN_KEY = "usn";
    private static final String XML_URL_KEY = "xmlURL";
    private static final String SERVICE_XML_KEY = "serviceXML";
    private static final String SERVER_KEY = "server";
    private static final String CONTROL_URL_KEY = "controlURL";

    /**
     * SSDP fields
     */
    public String searchTarget;
    public String usn;
    public String xmlUrl;
    public String server;
    public String controlUrl;
    /**
     * The constructor sets this to UNKNOWN_VALUE and copyFromSsdp() copies it, but it is neither
     * written to nor read from JSON.
     */
    public String serviceXml;

    public DeviceInfo() {
        // Delegates with a null ip, so internalIp and, through syncLabel(), internalMapId are
        // null. The UNKNOWN search target is logged and yields ServiceType.UNKNOWN.
        this(UNKNOWN_VALUE, null, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE);
    }

    /**
     * The implicit super() runs reset() first, so fields not assigned here keep their
     * UNKNOWN_VALUE defaults. searchTarget must be non-null and is compared case-insensitively
     * with fixed SSDP strings, and usn becomes both serviceUuid and deviceId.
     */
    public DeviceInfo(String searchTarget, String ip, String server, String usn, String url) {

        serviceUuid = usn;
        deviceId = serviceUuid;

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

        internalIp = ip;

        // Tag WAN and WiFi device entries with suffixes so they stay apart
        // from other services at the same IP address.
        if (serviceType == ServiceType.WAN_DEVICE) {
            internalIp += "-" + "WAN";
        } else if (serviceType == ServiceType.WIFI_DEVICE) {
            internalIp += "-" + "WIFI";
        }

        // Runs after the suffix is added, so internalMapId carries the suffix as well.
        syncLabel();

        this.searchTarget = searchTarget;
        this.server = server;
        this.usn = usn;
        this.xmlUrl = url;
        this.serviceXml = UNKNOWN_VALUE;
        this.controlUrl = UNKNOWN_VALUE;
    }

    public DeviceInfo(DeviceInfo other) {
        copyFromSsdp(other);
    }

    /**
     * Copies the base fields through copyFrom() first, then the six SSDP fields by plain
     * assignment.
     */
    public void copyFromSsdp(DeviceInfo other) {
        super.copyFrom(other);
        searchTarget = other.searchTarget;
        usn = other.usn;
        xmlUrl = other.xmlUrl;
        server = other.server;
        serviceXml = other.serviceXml;
        controlUrl = other.controlUrl;
    }

    /**
     * Appends xmlUrl and controlUrl, so matchesDevice() between two DeviceInfo objects also
     * requires the same description and control URLs.
     */
    @Override
    protected String describe() {
        String baseString = super.describe();
        return String.format("%s %s %s", baseString, xmlUrl, controlUrl);
    }

    /**
     * Requires the same serviceType, plus xmlUrl and internalIp equal ignoring case, plus a USN
     * match: either the two usn values are equal or this object's getUsnUuid() equals other.usn.
     * Only this side's usn is shortened, so swapping the two objects can change the result. This
     * object's usn, xmlUrl and internalIp must be non-null.
     */
    public boolean matchesSsdpService(DeviceInfo other) {
        Logger.v(TAG, "USN=" + usn + " other USN=" + other.usn);
        if (serviceType == other.serviceType
                && (usn.equalsIgnoreCase(other.usn) || getUsnUuid().equalsIgnoreCase(other.usn))
                && xmlUrl.equalsIgnoreCase(other.xmlUrl)
                && internalIp.equalsIgnoreCase(other.internalIp)) {
            return true;
        }
        return false;
    }

    @Override
    public void syncLabel() {
        super.syncLabel();
    }

    /**
     * Splits usn on colons only to check that the second field is at least 32 characters; the
     * result is then "uuid:" plus usn from index 29 on. A 40-character usn therefore yields
     * "uuid:" and its last 11 characters. Passing the check needs at least 33 characters, so the
     * substring cannot go out of range. Otherwise it returns "NONE".
     */
    public String getUsnUuid() {
        String[] usnFields = usn.split(":");
        if (  (usnFields.length >= 2 ) && ( usnFields[1].length() >= 32) ) {
            return "uuid:"+usn.substring(29,usn.length());
        } else {
            return "NONE";
        }
    }

    /**
     * Derives the device type from the SSDP service type and the reported device details.
     */
    @Override
    public DeviceType getDeviceType() {

        // Tests run top to bottom and the first hit wins; for DIAL, a manufacturer containing
        // "roku" returns ROKU before the Fire TV filter is consulted. Vendor tests are contains
        // checks on lowercased text, not exact names. Every field a branch reads must be non-null.
        if (serviceType == ServiceType.UNKNOWN) {
            return DeviceType.UNKNOWN;
        }

        // Service types with no case here, such as UPNP_ROOT, AV_TRANSPORT or SONY_IRCC, fall
        // through to default and give UNKNOWN.
        switch (serviceType) {
            case DIAL:
                if (manufacturer.toLowerCase().contains("roku")) {
                    return DeviceType.ROKU;
                } else if (checkDeviceType(DeviceType.FIRETV)) {
                    return DeviceType.FIRETV;
                } else if (manufacturer.toLowerCase().contains("google")
                        && modelName.toLowerCase().contains("eureka")) {
                    return DeviceType.CHROMECAST;
                } else if (manufacturer.toLowerCase().contains("asus")
                        && modelName.toLowerCase().contains("nexus")) {
                    return DeviceType.CHROMECAST;
                } else {
                    // Fallback for DIAL services that are not Roku, Fire TV or Chromecast. Sony is
                    // split by whether modelDetails mentions blu-ray and Samsung by whether it
                    // mentions tizen. The Xbox One filter is tried only after every vendor name
                    // fails.
                    if (manufacturer.toLowerCase().contains("sony")) {
                        if (modelDetails.toLowerCase().contains("blu-ray")) {
                            return DeviceType.SONY_BDP;
                        } else {
                            return DeviceType.BAD_DEVICE;
                        }
                    } else if (manufacturer.toLowerCase().contains("vizio")) {
                        return DeviceType.BAD_DEVICE;
                    } else if (manufacturer.toLowerCase().contains("samsung")) {
                        if (modelDetails.toLowerCase().contains("tizen")) {
                            return DeviceType.BAD_DEVICE;
                        } else {
                            return DeviceType.UNKNOWN;
                        }
                    } else if (manufacturer.toLowerCase().contains("lg")) {
                        return DeviceType.BAD_DEVICE;
                    } else if (checkDeviceType(DeviceType.XBOX_ONE)) {
                        return DeviceType.XBOX_ONE;
                    } else {
                        return DeviceType.UNKNOWN;
                    }
                }
            case ECP:
                return DeviceType.ROKU;
            case LG_WEBOS:
                return DeviceType.LG_WEBOS;
            case SONY_SCALAR_WEB_API:
                // A description URL containing webapi/ssdp/dd.xml decides SONY_ANDROID_TV before
                // the model number is looked at.
                if (xmlUrl.toLowerCase().contains("webapi/ssdp/dd.xml")) {
                    return DeviceType.SONY_ANDROID_TV;
                } else {
                    if (modelNumber.toLowerCase().contains("bdp")) {
                        return DeviceType.BAD_DEVICE;
                    }
                    return DeviceType.SONYTV_2014;
                }
            case MEDIA_RENDERER:
                // An LG manufacturer alone is not enough, because modelDescription must also
                // contain netcast. Otherwise the Xbox One filter decides, and everything else is
                // BAD_DEVICE.
                if (manufacturer.toLowerCase().contains("lg")
                        && modelDescription.toLowerCase().contains("netcast")) {
                    return DeviceType.LG_NETCAST;
                } else if (checkDeviceType(DeviceType.XBOX_ONE)) {
                    return DeviceType.XBOX_ONE;
                } else {
                    return DeviceType.BAD_DEVICE;
                }
            case WAN_DEVICE:
                return DeviceType.WAN_DEVICE;
            case WIFI_DEVICE:
                return DeviceType.WIFI_DEVICE;
            default:
                return DeviceType.UNKNOWN;
        }

    }

    /**
     * Builds a fresh DeviceFilters on every call and passes its filters for the requested type,
     * together with this service, to AllowedDeviceFilter.isServiceOfDeviceType.
     */
    private Boolean checkDeviceType(DeviceType deviceType) {
        return AllowedDeviceFilter.isServiceOfDeviceType(this, deviceType, new DeviceFilters().getFiltersFor(deviceType));
    }

    /**
     * Convert this object to a JSON object.
     *
     * @return JSON representation of object.
     */
    @Override
    protected JSONObject toJson() {
        // Starts from the base object so every base key it wrote is present, then adds five SSDP
        // keys; serviceXml is not included.
        JSONObject object = super.toJson();

        try {
            object.put(SEARCH_TARGET_KEY, searchTarget);
            object.put(USN_KEY, usn);
            object.put(XML_URL_KEY, xmlUrl);
            object.put(CONTROL_URL_KEY, controlUrl);
            object.put(SERVER_KEY, server);
        } catch(Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return object;
    }

    /**
     * Populate this object from the JSON representation.
     *
     * @param object JSON representation.
     */
    @Override
    protected void fromJson(JSONObject object) {
        // The base call catches its own errors, so the SSDP keys are read even when a base key was
        // missing. These five keys are read in order, and a missing one leaves it and every later
        // one unchanged. serviceType comes from JSON and is not re-derived from searchTarget, and
        // internalMapId is not restored.
        super.fromJson(object);
        try {
            searchTarget = object.getString(SEARCH_TARGET_KEY);
            server = object.getString(SERVER_KEY);
            usn = object.getString(USN_KEY);
            xmlUrl = object.getString(XML_URL_KEY);
            controlUrl = object.getString(CONTROL_URL_KEY);
        } catch(Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    @Override
    public String toTableRow() {
        // Side effect: a null internalMapId on this object becomes the text "NULL". internalIp
        // gets an inline null check because the no-argument constructor leaves it null, but
        // searchTarget and the other cut fields must be non-null. serviceUuid is cut to 15
        // characters and xmlUrl is printed whole as the last column.
        internalMapId = (internalMapId == null) ? "NULL" : internalMapId;
        String entryDesc =
                String.format(
                        "%-3s %-20s %-15s %-45s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                        status.getLabel(),
                        friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                        serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                        searchTarget.substring(0, Math.min(searchTarget.length(), 45)),
                        manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                        modelName.substring(0, Math.min(modelName.length(), 20)),
                        modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                        (internalIp == null) ? "NULL" : internalIp.substring(0, Math.min(internalIp.length(), 15)),
                        storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                        internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                        serviceUuid.substring(0, Math.min(serviceUuid.length(), 15)),
                        xmlUrl);
        return entryDesc;
    }

    @Override
    public String toDetailString() {
        // Appends the SSDP block after the base listing, so the address appears twice, once under
        // IPAddress and once under IP.
        String str =  super.toDetailString();
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(str);
        strBuilder.append("\n[ST             ] " + searchTarget);
        strBuilder.append("\n[USN            ] " + usn);
        strBuilder.append("\n[IP             ] " + internalIp);
        strBuilder.append("\n[Server         ] " + server);
        strBuilder.append("\n[URL            ] " + xmlUrl);
        strBuilder.append("\n---");
        strBuilder.append("\n[ControlURL     ] " + controlUrl);
        strBuilder.append("\n-----------------");
        return strBuilder.toString();
    }

}

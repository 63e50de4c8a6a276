/*
 * Holds a Samsung service found over MSF, with an sid and a service URL on top of the base device
 * fields. The main constructor sets the sid from the service UUID and the internal map id from the
 * IP. The copy constructor, the JSON round trip and the text views all carry the two extra fields.
 * isSameDevice compares two services field by field, and getDeviceType splits Samsung TVs into a
 * smart type and a Tizen type by model number.
 */
package tv.belsario.d.d.devices;

import org.json.JSONObject;

import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

public class SamsungMsfService extends BaseService {
    public static final String TAG = SamsungMsfService.class.getSimpleName();
    private static final String SID_KEY = "sid";
    private static final String SERVICE_URL_KEY = "serviceURL";

    public String sid;
    public String serviceUrl;

    /**
     * sid starts equal to the service UUID, and internalMapId equals the IP.
     */
    public SamsungMsfService(String uuid, String ip, String serviceUrl) {
        serviceUuid = uuid;
        serviceType = ServiceType.SAMSUNG_MSF;
        internalIp = ip;
        internalMapId = internalIp;
        sid = serviceUuid;
        this.serviceUrl = serviceUrl;
    }

    /**
     * The IP is null here, so internalIp and internalMapId are both null.
     */
    public SamsungMsfService() {
        this(UNKNOWN_VALUE, null, UNKNOWN_VALUE);
    }

    public SamsungMsfService(SamsungMsfService targetSamsungMsfService) {
        // Base fields, sid and serviceUrl are all taken from the given instance through copyFrom.
        this.copyFrom(targetSamsungMsfService);
    }

    public void copyFrom(SamsungMsfService targetSamsungMsfService) {
        super.copyFrom(targetSamsungMsfService);
        sid = targetSamsungMsfService.sid;
        serviceUrl = targetSamsungMsfService.serviceUrl;
    }

    @Override
    protected String describe() {
        String base = super.describe();
        return String.format("%s %s %s", base, sid, serviceUrl);
    }

    public boolean isSameDevice(SamsungMsfService other) {
        // Type, UUID, URL and IP must all agree, with strings compared ignoring case. The sid and
        // the friendly name play no part.
        if (serviceType == other.serviceType
                && serviceUuid.equalsIgnoreCase(other.serviceUuid)
                && serviceUrl.equalsIgnoreCase(other.serviceUrl)
                && internalIp.equalsIgnoreCase(other.internalIp)
                ) {
            return true;
        }
        return false;
    }

    @Override
    public DeviceType getDeviceType() {
        Logger.v(TAG, "Modelnumber = " + modelNumber);

        // A model number starting with "14", or with "linux" in any case, gives SAMSUNGTV_SMART;
        // e.g. "14_X" and "Linux-TV" both do, while "UE40" gives SAMSUNGTV_TIZEN.
        if (modelNumber.startsWith("14") || modelNumber.toLowerCase().startsWith("linux")) {
            return DeviceType.SAMSUNGTV_SMART;
        } else {
            return DeviceType.SAMSUNGTV_TIZEN;
        }
    }

    @Override
    protected JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // On failure the base JSON is still returned, without the sid or URL.
            json.put(SID_KEY, sid);
            json.put(SERVICE_URL_KEY, serviceUrl);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json) {
        super.fromJson(json);
        try {
            // getString throws when a key is missing, and the exception is caught below. If sid is
            // absent, serviceUrl is not read either, and both keep their earlier values.
            sid = json.getString(SID_KEY);
            serviceUrl = json.getString(SERVICE_URL_KEY);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public String getServiceUrlWithoutScheme() {
        Logger.d(TAG, "service URL = " + serviceUrl);
        if (null != serviceUrl) {
            String urlRemovedScheme = serviceUrl.replace("http://", "");
            if (urlRemovedScheme.endsWith("/")) { // remove trailing '/'
                urlRemovedScheme = urlRemovedScheme.substring(0, urlRemovedScheme.length() - 1);
            }
            Logger.d(TAG, "service URL without scheme = " + urlRemovedScheme);
            return urlRemovedScheme;
        }
        // A null URL gives an empty string.
        return "";
    }

    @Override
    public String toTableRow() {
        String status = this.status.getLabel();
        // Each column is cut to its width here and then left-padded to that width by the format
        // below, so rows line up in a table; the service URL goes last and is not cut.
        String friendlyName = this.friendlyName.substring(0, Math.min(this.friendlyName.length(), 20));
        String serviceType = this.serviceType.toString().substring(0, Math.min(this.serviceType.toString().length(), 15));
        String manufacturer = this.manufacturer.substring(0, Math.min(this.manufacturer.length(), 20));
        String modelName = this.modelName.substring(0, Math.min(this.modelName.length(), 20));
        String modelNumber = this.modelNumber.substring(0, Math.min(this.modelNumber.length(), 15));
        String internalIp = this.internalIp.substring(0, Math.min(this.internalIp.length(), 15));
        String storageMapId = this.storageMapId.substring(0, Math.min(this.storageMapId.length(), 15));
        String internalMapId = this.internalMapId.substring(0, Math.min(this.internalMapId.length(), 15));
        String uuid = this.serviceUuid.substring(0, Math.min(this.serviceUuid.length(), 15));

        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n", status, friendlyName, serviceType, manufacturer, modelName, modelNumber, internalIp, storageMapId, internalMapId, uuid, this.serviceUrl);
    }

    @Override
    public String toDetailString() {
        String base = super.toDetailString();
        final StringBuilder sb = new StringBuilder();
        sb.append(base);

        sb.append("\n[SID            ] ").append(sid);
        sb.append("\n[IP             ] ").append(internalIp);
        sb.append("\n[URL            ] ").append(serviceUrl);
        sb.append("\n-----------------");

        return sb.toString();
    }


}

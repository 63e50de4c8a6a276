/*
 * Holds a Samsung MSF service found on the network on top of the shared Service2 fields: its
 * instance id (also used as uuid), IP address (also the internal map id) and service URL. Records
 * can be copied and compared by type, id, URL and address. They can also be written to and read
 * from JSON and rendered as a table row or detail text. getDeviceType picks a Smart or Tizen TV
 * from the model number prefix.
 */
package tv.belsario.model.types.services;

import tv.belsario.d.d.devices.ServiceType;
import org.json.JSONObject;

import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Model for a Samsung MSF service instance
 *
 */
public class SamsungMsfService extends Service2 {

    public static final String TAG = "c";

    // Service instance ID
    public String sid;

    // Service URL
    public String serviceUrl;
    private static final String SID_KEY = "sid";
    private static final String SERVICE_URL_KEY = "serviceURL";

    public SamsungMsfService() {
        super();
        // The no-argument form leaves ipAddress and internalMapId null; here only the other
        // constructors or copyFrom set them.
        uuid = Service2.DEFAULT_VALUE;
        serviceType = ServiceType.SAMSUNG_MSF;
        ipAddress = null;
        internalMapId = ipAddress;
        sid = Service2.DEFAULT_VALUE;
        serviceUrl = Service2.DEFAULT_VALUE;
    }

    public SamsungMsfService(String sid, String ip, String serviceURL) {
        // The sid doubles as uuid and the IP doubles as internalMapId. Service2's no-argument
        // constructor still runs first, because Java inserts an implicit super() call.
        uuid = sid;
        serviceType = ServiceType.SAMSUNG_MSF;
        ipAddress = ip;
        internalMapId = ip;
        this.sid = sid;
        this.serviceUrl = serviceURL;
    }

    public void copyFrom(SamsungMsfService smsif) {
        super.copyFrom(smsif);
        sid = smsif.sid;
        serviceUrl = smsif.serviceUrl;
    }

    public SamsungMsfService(SamsungMsfService smsif) {
        // Service2's no-argument constructor runs implicitly before copyFrom overwrites the fields
        // from smsif.
        copyFrom(smsif);
    }

    @Override
    protected String describe() {
        return String.format("%s %s %s", super.describe(), sid, serviceUrl);
    }

    /**
     * Returns true if other is the same device as this one.
     * Compares service type, unique id, service URL and IP address.
     *
     * @return true if same, false otherwise
     */
    public boolean isSameDevice(SamsungMsfService other) {
        // All four checks ignore letter case, so ids, URLs or addresses differing only in case
        // count as the same device.
        if (serviceType == other.serviceType &&
                uuid.equalsIgnoreCase(other.uuid) &&
                serviceUrl.equalsIgnoreCase(other.serviceUrl) &&
                ipAddress.equalsIgnoreCase(other.ipAddress)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public DeviceType getDeviceType() {

        // Example: a model number of 14ABC or LINUX-x gives SAMSUNGTV_SMART; the Linux check
        // ignores case, but the 14 check needs those exact leading characters. Anything else,
        // including an empty model number, gives SAMSUNGTV_TIZEN.
        Logger.v(TAG, "Modelnumber = " + modelNumber);

        // Model numbers starting with "14" or "Linux" are Samsung Smart TVs,
        // all others are treated as Tizen TVs
        if (modelNumber.startsWith("14") || modelNumber.toLowerCase().startsWith("linux")) {
            return DeviceType.SAMSUNGTV_SMART;
        } else {
            return DeviceType.SAMSUNGTV_TIZEN;
        }
    }

    @Override
    protected JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            // The values are added to the base JSON, so a failure here still returns the base
            // fields already in jo.
            jo.put(SID_KEY, sid);
            jo.put(SERVICE_URL_KEY, serviceUrl);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return jo;
    }

    @Override
    protected void readJson(JSONObject jo) {
        super.readJson(jo);
        try {
            // getString throws for a missing key, so a JSON without sid leaves serviceUrl at its
            // previous value too, because the second read is skipped.
            sid = jo.getString(SID_KEY);
            serviceUrl = jo.getString(SERVICE_URL_KEY);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public String getUrlWithoutScheme() {
        Logger.d(TAG, "service URL = " + this.serviceUrl);
        String serviceURLWithoutScheme = this.serviceUrl;
        if (serviceURLWithoutScheme != null) {
            serviceURLWithoutScheme = serviceURLWithoutScheme.replace("http://", "");

            if (serviceURLWithoutScheme.endsWith("/")) {
                serviceURLWithoutScheme = serviceURLWithoutScheme.substring(0, serviceURLWithoutScheme.length() - 1);
            }

            Logger.d(TAG, "service URL without scheme = " + serviceURLWithoutScheme);
            return serviceURLWithoutScheme;
        } else {
            // A null service URL yields an empty string rather than null.
            return "";
        }
    }

    // MARK: - Table related methods

    @Override
    public String formatRow() {
        // Each column is cut to its printed width with substring and Math.min, so short values are
        // padded and long ones truncated. The service URL comes last and is printed in full.
        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                uuid.substring(0, Math.min(uuid.length(), 15)),
                serviceUrl);
    }

    public String toDetailString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toDetailString());
        builder.append("\n[SID            ] ").append(sid);
        builder.append("\n[IP             ] ").append(ipAddress);
        builder.append("\n[URL            ] ").append(serviceUrl);
        builder.append("\n-----------------");
        return builder.toString();
    }
}

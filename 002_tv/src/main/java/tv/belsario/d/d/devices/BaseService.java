/*
 * Holds the descriptive fields of one discovered network service, together with its connection
 * state and its activity and verification timestamps, and turns them into JSON and several
 * fixed-width text summaries. A new instance starts from reset(), which fills the text fields with
 * UNKNOWN_VALUE rather than null; the formatting methods call substring on them and would throw on
 * null. Subclasses then overwrite what they know. Two services are matched by comparing describe()
 * strings, which subclasses extend. internalMapId is derived rather than stored: syncLabel()
 * copies internalIp into it, useStorageMapId() copies storageMapId into it, and only storageMapId
 * travels through toJson() and fromJson().
 */
package tv.belsario.d.d.devices;

import org.json.JSONObject;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

public class BaseService {
    private static final String TAG = BaseService.class.getSimpleName();

    /**
     * Placeholder text for fields with no reported value; reset() writes it, and fromJson() falls
     * back to it for a missing modelDescription.
     */
    public static String UNKNOWN_VALUE = "UNKNOWN";

    // Json keys
    private static final String SERVICE_TYPE_KEY        = "serviceType";
    private static final String SERVICE_UUID_KEY        = "serviceUUID";
    private static final String INTERNAL_IP_KEY         = "internalIP";
    private static final String STORAGE_MAP_ID_KEY      = "storageMapId";
    private static final String IDFA_KEY                = "idfa";
    private static final String FRIENDLY_NAME_KEY       = "friendlyName";
    private static final String SERIAL_NUMBER_KEY       = "serialNumber";
    private static final String DEVICE_ID_KEY           = "deviceID";
    private static final String DEVICE_SERVICE_TYPE_KEY = "deviceServiceType";
    private static final String DEVICE_VERSION_KEY      = "deviceVersion";
    private static final String MODEL_NAME_KEY          = "modelName";
    private static final String MODEL_NUMBER_KEY        = "modelNumber";
    private static final String MODEL_DESCRIPTION_KEY   = "modelDescription";
    private static final String MANUFACTURER_KEY        = "manufacturer";
    private static final String WIFI_SSID_KEY           = "wifiSSID";
    private static final String WIFI_BSSID_KEY          = "wifiBSSID";
    private static final String WIFI_MAC_KEY            = "wifiMAC";
    private static final String ETH_MAC_KEY             = "ethMAC";
    private static final String IS_ON_LOCAL_NETWORK_KEY = "isOnLocalNetwork";
    private static final String HAS_IPV6_KEY            = "hasIPv6";
    private static final String MAC_KEY                 = "mac";
    private static final String MODEL_DETAILS_KEY       = "modelDetails";
    private static final String LAST_ACTIVE_TIME_KEY    = "lastActiveTime";

    public ServiceType serviceType;
    public String serviceUuid;
    public String internalIp;
    /**
     * Label shown in the table and status outputs. syncLabel() sets it from internalIp and
     * useStorageMapId() sets it from storageMapId. It is never written to JSON, while storageMapId
     * is.
     */
    public String internalMapId;
    public String storageMapId;
    public String idfa;
    public String friendlyName;
    public String serialNumber;
    public String deviceId;
    public String deviceServiceType;
    public String deviceVersion;
    public String modelName;
    public String modelNumber;
    public String modelDescription;
    public String manufacturer;
    public String wifiSsid;
    public String wifiBssid;
    public String wifiMac;
    public String ethMac;
    public Boolean onLocalNetwork;
    public Boolean hasIpv6;
    public String macAddress;
    /**
     * Not serialized to JSON; reset() sets it to ON.
     */
    public ConnectionState status;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis(), written by markActive().
     */
    public long lastActiveTime;
    /**
     * Changed only by markVerified(), clearVerified() and resetVerification(). It is neither
     * copied by copyFrom() nor serialized.
     */
    private boolean verified;
    /**
     * Holds -1 when no verification has started; see getTimeSinceVerificationStart().
     */
    public long verificationStartTime;
    public String modelDetails;
    /**
     * Set to null by reset(); copyFrom() does not copy it and it is not serialized.
     */
    public DeviceInstance session;

    /**
     * Subclass constructors reach this through their implicit super() call, so their fields start
     * from reset() before they overwrite them.
     */
    public BaseService() {
        reset();
    }

    /**
     * Restores the defaults and can be called again later to wipe an existing instance. The two
     * map ids become empty strings rather than UNKNOWN_VALUE, and onLocalNetwork defaults to true.
     */
    public void reset() {

        serviceType = ServiceType.UNKNOWN;

        serviceUuid = UNKNOWN_VALUE;
        internalIp = UNKNOWN_VALUE;
        internalMapId = "";
        storageMapId = "";
        idfa = UNKNOWN_VALUE;
        friendlyName = UNKNOWN_VALUE;
        serialNumber = UNKNOWN_VALUE;
        deviceId = UNKNOWN_VALUE;
        deviceServiceType = UNKNOWN_VALUE;
        deviceVersion = UNKNOWN_VALUE;
        modelName = UNKNOWN_VALUE;
        modelNumber = UNKNOWN_VALUE;
        modelDescription = UNKNOWN_VALUE;
        manufacturer = UNKNOWN_VALUE;
        wifiSsid = UNKNOWN_VALUE;
        wifiBssid = UNKNOWN_VALUE;
        wifiMac = UNKNOWN_VALUE;
        ethMac = UNKNOWN_VALUE;
        onLocalNetwork = true;
        hasIpv6 = false;
        macAddress = UNKNOWN_VALUE;
        modelDetails = UNKNOWN_VALUE;

        // A newly created service is considered on by default.
        status = ConnectionState.ON;
        // Stamps lastActiveTime with the current time, so getTimeSinceActive() starts near zero on
        // a fresh instance.
        markActive();

        // Leaves verified false and the timer at -1, meaning not started.
        resetVerification();
        session = null;
    }

    public BaseService(BaseService other) {
        copyFrom(other);
    }

    /**
     * Copies each listed field by plain assignment; other must be non-null. internalMapId is taken
     * as it is rather than recomputed with syncLabel().
     */
    public void copyFrom(BaseService other) {
        serviceType = other.serviceType;
        serviceUuid = other.serviceUuid;
        internalIp = other.internalIp;
        internalMapId = other.internalMapId;
        storageMapId = other.storageMapId;
        idfa = other.idfa;
        friendlyName = other.friendlyName;
        serialNumber = other.serialNumber;
        deviceId = other.deviceId;
        deviceServiceType = other.deviceServiceType;
        deviceVersion = other.deviceVersion;
        modelName = other.modelName;
        modelNumber = other.modelNumber;
        modelDescription = other.modelDescription;
        manufacturer = other.manufacturer;
        wifiSsid = other.wifiSsid;
        wifiBssid = other.wifiBssid;
        wifiMac = other.wifiMac;
        ethMac = other.ethMac;
        onLocalNetwork = other.onLocalNetwork;
        hasIpv6 = other.hasIpv6;
        macAddress = other.macAddress;
        status = other.status;
        lastActiveTime = other.lastActiveTime;
        verificationStartTime = other.verificationStartTime;
    }

    public boolean matchesDevice(BaseService other) {
        if (this.describe().equalsIgnoreCase(other.describe())) {
            return true;
        }
        return false;
    }

    /**
     * Space-separated identity string made of the service type name, uuid, friendly name, IP and
     * map id; String.format prints a null field as the text null.
     */
    protected String describe() {
        return String.format("%s %s %s %s %s",serviceType.toString(),serviceUuid,friendlyName,internalIp,internalMapId);
    }

    /**
     * The four state setters change only status; verified and the timestamps are handled
     * separately by the mark and reset methods.
     */
    public void setOn() {
        status = ConnectionState.ON;
    }

    public void setOff() {
        status = ConnectionState.OFF;
    }

    public void setInvalid() {
        status = ConnectionState.INVALID;
    }

    public void setVerifying() {
        status = ConnectionState.VERIFYING;
    }

    public boolean isOn() { return status == ConnectionState.ON; }

    public boolean isOff() { return status == ConnectionState.OFF; }

    public boolean isInvalid() { return status == ConnectionState.INVALID; }

    public boolean isVerifying() { return status == ConnectionState.VERIFYING; }

    /**
     * Overwrites any earlier label, including one set by useStorageMapId(); whichever of the two
     * runs last decides internalMapId.
     */
    public void syncLabel() {
        // Default implementation - sub-classes can override as needed...
        internalMapId = internalIp;
    }

    /**
     * Switches the label to the persisted storage id, which is the empty string after reset().
     */
    public void useStorageMapId() {
        internalMapId = storageMapId;
    }

    public void markActive() {
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Elapsed wall-clock milliseconds since the last markActive(), so a system clock change can
     * make the value jump or go negative.
     */
    public long getTimeSinceActive() {
        return System.currentTimeMillis() - lastActiveTime;
    }

    /**
     * Starts the verification timer only; status and verified are left unchanged.
     */
    public void markVerificationStart() {
        verificationStartTime = System.currentTimeMillis();
    }

    public void resetVerification() {
        verified = false;
        verificationStartTime = -1;
    }

    /**
     * After resetVerification() the start is -1, so this returns the current time plus 1 ms, far
     * more than any real elapsed time. A comparison against a realistic timeout therefore treats
     * an unstarted check as long overdue.
     */
    public long getTimeSinceVerificationStart() {
        return System.currentTimeMillis() - verificationStartTime;
    }

    public void markVerified() {
        verified = true;
    }

    public void clearVerified() {
        verified = false;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Base services carry no device type; DeviceInfo and DeviceRecord override this.
     */
    public DeviceType getDeviceType() {
        return DeviceType.UNKNOWN;
    }

    /**
     * Convert this object to a JSON object.
     *
     * @return JSON representation of object.
     */
    protected JSONObject toJson() {
        // internalMapId, status, the timestamps, verified and session are not written. In
        // org.json, put with a null value removes the key, so a null internalIp leaves internalIP
        // out, and fromJson() then stops at that key.
        JSONObject object = new JSONObject();

        try {
            object.put(SERVICE_TYPE_KEY, serviceType.toString());
            object.put(SERVICE_UUID_KEY, serviceUuid);
            object.put(INTERNAL_IP_KEY, internalIp);
            object.put(STORAGE_MAP_ID_KEY, storageMapId);
            object.put(IDFA_KEY, idfa);
            object.put(FRIENDLY_NAME_KEY, friendlyName);
            object.put(SERIAL_NUMBER_KEY, serialNumber);
            object.put(DEVICE_ID_KEY, deviceId);
            object.put(DEVICE_SERVICE_TYPE_KEY, deviceServiceType);
            object.put(DEVICE_VERSION_KEY, deviceVersion);
            object.put(MODEL_NAME_KEY, modelName);
            object.put(MODEL_NUMBER_KEY, modelNumber);
            object.put(MODEL_DESCRIPTION_KEY, modelDescription);
            object.put(MANUFACTURER_KEY, manufacturer);
            object.put(WIFI_SSID_KEY, wifiSsid);
            object.put(WIFI_BSSID_KEY, wifiBssid);
            object.put(WIFI_MAC_KEY, wifiMac);
            object.put(ETH_MAC_KEY, ethMac);
            object.put(IS_ON_LOCAL_NETWORK_KEY, onLocalNetwork);
            object.put(HAS_IPV6_KEY, hasIpv6);
            object.put(MAC_KEY, macAddress);
            object.put(MODEL_DETAILS_KEY, modelDetails);
        } catch(Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return object;
    }

    /**
     * Return a JSON representation of the object.
     *
     * @return String containing a JSON representation.
     */
    public String toJsonString() {
        // Compact single-line JSON; subclasses change the content by overriding toJson(), not this
        // method.
        return toJson().toString();
    }

    /**
     * Populate this object from the JSON representation.
     *
     * @param object JSON representation.
     */
    protected void fromJson(JSONObject object) {
        // Keys are read in order, and a missing or mistyped required key throws into the catch.
        // Fields read before it take the JSON value and later ones keep their current values.
        // serviceType must be an exact enum constant name, or valueOf throws. When mac or
        // modelDetails is absent the current value is kept, while an absent modelDescription
        // becomes UNKNOWN_VALUE.
        try {
            serviceType = ServiceType.valueOf(object.getString(SERVICE_TYPE_KEY));
            serviceUuid = object.getString(SERVICE_UUID_KEY);
            internalIp = object.getString(INTERNAL_IP_KEY);
            storageMapId = object.getString(STORAGE_MAP_ID_KEY);
            idfa = object.getString(IDFA_KEY);
            friendlyName = object.getString(FRIENDLY_NAME_KEY);
            serialNumber = object.getString(SERIAL_NUMBER_KEY);
            deviceId = object.getString(DEVICE_ID_KEY);
            deviceServiceType = object.getString(DEVICE_SERVICE_TYPE_KEY);
            deviceVersion = object.getString(DEVICE_VERSION_KEY);
            modelName = object.getString(MODEL_NAME_KEY);
            modelNumber = object.getString(MODEL_NUMBER_KEY);
            // Provide default value in case modelDescription is not given in json string.
            if (object.has(MODEL_DESCRIPTION_KEY)) {
                modelDescription = object.getString(MODEL_DESCRIPTION_KEY);
            } else {
                modelDescription = UNKNOWN_VALUE;
            }
            manufacturer = object.getString(MANUFACTURER_KEY);
            wifiSsid = object.getString(WIFI_SSID_KEY);
            wifiBssid = object.getString(WIFI_BSSID_KEY);
            wifiMac = object.getString(WIFI_MAC_KEY);
            ethMac = object.getString(ETH_MAC_KEY);
            onLocalNetwork = object.getBoolean(IS_ON_LOCAL_NETWORK_KEY);
            hasIpv6 = object.getBoolean(HAS_IPV6_KEY);
            if (object.has(MAC_KEY))
                macAddress = object.getString(MAC_KEY);
            if (object.has(MODEL_DETAILS_KEY))
                modelDetails = object.getString(MODEL_DETAILS_KEY);
        } catch(Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * Populate this object from a JSON string.
     *
     * @param jsonString String containing a JSON representation.
     */
    public void fromJsonString(String jsonString) {
        // Malformed text makes the JSONObject constructor throw, which is logged and leaves every
        // field unchanged; fromJson(), possibly overridden, handles partial objects itself.
        try {
            JSONObject obj = new JSONObject(jsonString);
            fromJson(obj);
        } catch(Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public String getIpAddress() {
        if (internalIp.contains("-")) {
            return internalIp.split("-")[0];
        } else {
            return internalIp;
        }
    }

    /**
     * Get vertical string summary for table
     *
     * @return vertical tabular string summary
     */
    public String toTableRow() {
        // Each value is cut with substring(0, min(length, n)) because %-Ns pads short values but
        // never shortens long ones. For example, the friendlyName "Living Room Streaming Stick"
        // becomes "Living Room Streamin" padded to 20 characters. All formatted fields must be
        // non-null, and the last column, serviceUuid, is neither cut nor padded.
        String entryDesc =
                String.format(
                        "%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                        status.getLabel(),
                        friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                        serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                        manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                        modelName.substring(0, Math.min(modelName.length(), 20)),
                        modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                        internalIp.substring(0, Math.min(internalIp.length(), 15)),
                        storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                        internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                        serviceUuid);
        return entryDesc;
    }

    /**
     * Horizontal linear string summary for use inline
     * in description of containing object or logging
     *
     * @return horizontal linear string summary
     */
    public String toStatusLine() {

        // Side effect: a null internalMapId on this object is replaced with "UNKNOWN" before
        // formatting, so later reads see that text instead of null.
        internalMapId = (null == internalMapId) ? "UNKNOWN" : internalMapId;
        String entryDesc =
                String.format(
                        "Status=%s Name=%s Type=%s IP=%s STG_ID=%s MAP_ID=%s UUID=%s\n",
                        status.getLabel(),
                        friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                        serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                        internalIp.substring(0, Math.min(internalIp.length(), 15)),
                        storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                        internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                        serviceUuid);
        return entryDesc;
    }

    /**
     * Formatted string including curDevice marker
     *
     * @param curDevice marker shown in front of the row
     * @return final string summary
     */
    public String toFormattedString(String curDevice) {

        // Local substitute only: unlike toStatusLine(), this leaves a null internalMapId on the
        // object as null.
        String useMapId = ( internalMapId == null ? "NULL" : internalMapId );

        // The marker is wrapped in parentheses and left-justified in 5 characters, so "*" prints
        // as "(*)" followed by two spaces.
        String entryDesc =
                String.format(
                        "%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                        "("+curDevice+")",
                        status.getLabel(),
                        friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                        serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                        manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                        modelName.substring(0, Math.min(modelName.length(), 20)),
                        modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                        internalIp.substring(0, Math.min(internalIp.length(), 15)),
                        storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                        useMapId.substring(0, Math.min(useMapId.length(), 15)),
                        serviceUuid);
        return entryDesc;
    }

    /**
     * Format fields as multi-line separated listing
     *
     * @return detailed string summary
     */
    public String toDetailString() {
        // One labelled line per field, each starting with a newline, so the result begins with a
        // line break. Null fields print as null because string concatenation is used instead of
        // substring.
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("\n[Service "+status.getLabel() + "]");
        strBuilder.append("\n-----------------");
        strBuilder.append("\n[TYPE           ] " + serviceType);
        strBuilder.append("\n[ID             ] " + serviceUuid);
        strBuilder.append("\n---");
        strBuilder.append("\n[ADID           ] " + idfa);
        strBuilder.append("\n---");
        strBuilder.append("\n[IPAddress      ] " + internalIp);
        strBuilder.append("\n[MapId(storage) ] " + storageMapId);
        strBuilder.append("\n[MapId(internal)] " + internalMapId);
        strBuilder.append("\n[FriendlyName   ] " + friendlyName);
        strBuilder.append("\n[SerialNumber   ] " + serialNumber);
        strBuilder.append("\n---");
        strBuilder.append("\n[DeviceID       ] " + deviceId);
        strBuilder.append("\n[ServiceType    ] " + deviceServiceType);
        strBuilder.append("\n[DeviceVersion  ] " + deviceVersion);
        strBuilder.append("\n---");
        strBuilder.append("\n[ModelName      ] " + modelName);
        strBuilder.append("\n[ModelDesc      ] " + modelDescription);
        strBuilder.append("\n[ModelNumber    ] " + modelNumber);
        strBuilder.append("\n[Manufacturer   ] " + manufacturer);
        strBuilder.append("\n---");
        strBuilder.append("\n[WiFi Name      ]" + wifiSsid);
        strBuilder.append("\n[WiFi BSSID     ]" + wifiBssid);
        strBuilder.append("\n[WiFi MAC       ]" + wifiMac);
        strBuilder.append("\n[Eth  MAC       ]" + ethMac);
        strBuilder.append("\n[IsOnLocalNtwrk ]" + onLocalNetwork);
        strBuilder.append("\n[HasIPv6        ]" + hasIpv6);
        strBuilder.append("\n[MacAddress     ] " + macAddress);
        strBuilder.append("\n---");
        strBuilder.append("\n-----------------");

        return strBuilder.toString();
    }

}

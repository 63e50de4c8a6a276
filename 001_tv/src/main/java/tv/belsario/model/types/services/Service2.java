/*
 * Holds one discovered service's identity, model, network and status fields, all public and
 * mutable, with default strings set by reset(). Instances round-trip through JSON via toJsonString
 * and fromJsonString, while internalMapId, device, status, busy and the timing fields stay out of
 * the JSON. Status, creation time and pending time track the service's lifetime, and busy is a
 * separate flag that clearPending also clears. describe() feeds isSameService, and the format
 * helpers turn the same fields into fixed-width rows, status lines and a multi-line dump.
 */
package tv.belsario.model.types.services;

import tv.belsario.d.d.devices.ServiceType;
import org.json.JSONObject;

import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

public class Service2 {

    private static final String TAG = "f";

    /**
     * Marks unset string fields; reset() and readJson (for a missing modelDescription) write it,
     * and since it is not final, reassigning it changes what later resets write.
     */
    public static String DEFAULT_VALUE = "UNKNOWN";

    private static final String KEY_SERVICE_TYPE = "serviceType";
    private static final String KEY_SERVICE_UUID = "serviceUUID";
    private static final String KEY_INTERNAL_IP = "internalIP";
    // Map key
    private static final String KEY_STORAGE_MAP_ID = "storageMapId";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_FRIENDLY_NAME = "friendlyName";
    private static final String KEY_SERIAL_NUMBER = "serialNumber";
    private static final String KEY_DEVICE_ID = "deviceID";
    private static final String KEY_DEVICE_SERVICE_TYPE = "deviceServiceType";
    private static final String KEY_DEVICE_VERSION = "deviceVersion";
    private static final String KEY_MODEL_NAME = "modelName";
    private static final String KEY_MODEL_NUMBER = "modelNumber";
    private static final String KEY_MODEL_DESCRIPTION = "modelDescription";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_WIFI_SSID = "wifiSSID";
    private static final String KEY_WIFI_BSSID = "wifiBSSID";
    private static final String KEY_WIFI_MAC = "wifiMAC";
    private static final String KEY_ETH_MAC = "ethMAC";
    private static final String KEY_IS_ON_LOCAL_NETWORK = "isOnLocalNetwork";
    private static final String KEY_HAS_IPV6 = "hasIPv6";
    private static final String KEY_MAC = "mac";
    private static final String KEY_MODEL_DETAILS = "modelDetails";
    private static final String KEY_LAST_ACTIVE_TIME = "lastActiveTime";

    public ServiceType serviceType;
    public String uuid;
    public String ipAddress;
    // This is only used internally and never stored persisted
    public String internalMapId;
    public String storageMapId;
    public String idfa;
    public String friendlyName;
    public String serialNumber;
    public String deviceId;
    public String deviceServiceType;
    public String deviceVersion;
    public String modelName;
    public String modelDescription;
    public String modelNumber;
    public String manufacturer;
    public String wifiSsid;
    public String wifiBssid;
    public String wifiMac;
    public String ethMac;
    // Whether service is discovered on local network
    public Boolean onLocalNetwork;
    public Boolean hasIPv6;
    public String mac;

    /**
     * copyFrom does not copy this field and the JSON does not carry it; reset() sets it to null.
     */
    public Device2 device;
    public ServiceStatus status;

    // Creation time automatically set for lifetime tracking
    public long createdAt;

    // Action pending tracking - needs to be explicitly marked
    public long pendingSince;

    /**
     * Set by markBusy and cleared by both clearBusy and clearPending; copyFrom does not copy it
     * and the JSON does not carry it.
     */
    private boolean busy;

    /**
     * Optional in JSON: readJson only overwrites it when the key is present, and copyFrom does not
     * copy it.
     */
    public String modelDetails;


    /**
     * reset() runs here, so subclasses such as ControllerPropertiesProvider start from these
     * defaults before their own constructors assign fields.
     */
    public Service2() {
        reset();
    }

    /**
     * Skips reset(), so fields that copyFrom leaves alone keep Java defaults here: device and
     * modelDetails are null, busy is false. A null argument throws NullPointerException.
     */
    public Service2(Service2 service) {
        copyFrom(service);
    }

    /**
     * Restores every default, including status ON, onLocalNetwork true, hasIPv6 false, and empty
     * internal and storage map ids, and restarts the lifetime clocks.
     */
    public void reset() {
        serviceType = ServiceType.UNKNOWN;
        uuid = DEFAULT_VALUE;
        ipAddress = DEFAULT_VALUE;
        internalMapId = "";
        storageMapId = "";
        idfa = DEFAULT_VALUE;
        friendlyName = DEFAULT_VALUE;
        serialNumber = DEFAULT_VALUE;
        deviceId = DEFAULT_VALUE;
        deviceServiceType = DEFAULT_VALUE;
        deviceVersion = DEFAULT_VALUE;
        modelName = DEFAULT_VALUE;
        modelNumber = DEFAULT_VALUE;
        modelDescription = DEFAULT_VALUE;
        manufacturer = DEFAULT_VALUE;
        wifiSsid = DEFAULT_VALUE;
        wifiBssid = DEFAULT_VALUE;
        wifiMac = DEFAULT_VALUE;
        ethMac = DEFAULT_VALUE;
        onLocalNetwork = true;
        hasIPv6 = false;
        mac = DEFAULT_VALUE;
        modelDetails = DEFAULT_VALUE;
        // If a new service context is created, we assume it is on till proven otherwise
        status = ServiceStatus.ON;

        // createdAt restarts at the current time, so getAgeMillis counts from the latest reset,
        // not from when the object was first built.
        recordCreationTime();

        // Sets pendingSince to -1 and busy to false, so a reset service has no pending action.
        clearPending();

        device = null;
    }

    /**
     * Assigns identity, network, status and timing fields by reference. It keeps this object's own
     * device, modelDetails and busy values.
     */
    public void copyFrom(Service2 service) {
        serviceType = service.serviceType;
        uuid = service.uuid;
        ipAddress = service.ipAddress;
        internalMapId = service.internalMapId;
        storageMapId = service.storageMapId;
        idfa = service.idfa;
        friendlyName = service.friendlyName;
        serialNumber = service.serialNumber;
        deviceId = service.deviceId;
        deviceServiceType = service.deviceServiceType;
        deviceVersion = service.deviceVersion;
        modelName = service.modelName;
        modelNumber = service.modelNumber;
        modelDescription = service.modelDescription;
        manufacturer = service.manufacturer;
        wifiSsid = service.wifiSsid;
        wifiBssid = service.wifiBssid;
        wifiMac = service.wifiMac;
        ethMac = service.ethMac;
        onLocalNetwork = service.onLocalNetwork;
        hasIPv6 = service.hasIPv6;
        mac = service.mac;
        status = service.status;
        createdAt = service.createdAt;
        pendingSince = service.pendingSince;
    }

    /**
     * Matches when the two describe() strings are equal ignoring case, so services that differ
     * only in letter case of uuid, name or address count as the same.
     */
    public boolean isSameService(Service2 service) {
        if (describe().equalsIgnoreCase(service.describe())) {
            return true;
        }
        return false;
    }

    /**
     * Joins type, uuid, friendlyName, ipAddress and internalMapId with spaces. After reset() it
     * gives "UNKNOWN UNKNOWN UNKNOWN UNKNOWN " with a trailing space, because internalMapId is
     * empty.
     */
    protected String describe() {
        return String.format(
                "%s %s %s %s %s",
                serviceType.toString(),
                uuid,
                friendlyName,
                ipAddress,
                internalMapId);
    }

    public void markOn() {
        status = ServiceStatus.ON;
    }

    public void markOff() {
        status = ServiceStatus.OFF;
    }

    public void markInvalid() {
        status = ServiceStatus.INVALID;
    }

    public void markVerifying() {
        status = ServiceStatus.VERIFYING;
    }

    public boolean isOn() {
        return status == ServiceStatus.ON;
    }

    public boolean isOff() {
        return status == ServiceStatus.OFF;
    }

    public boolean isInvalid() {
        return status == ServiceStatus.INVALID;
    }

    public boolean isVerifying() {
        return status == ServiceStatus.VERIFYING;
    }


    // Map id helpers

    public void resetInternalMapId() {
        // Points the map id at the current ipAddress. Call it after ipAddress changes, or the map
        // id keeps the old address.
        internalMapId = ipAddress;
    }

    /**
     * Switches the map id to the persisted storageMapId, which is empty right after reset().
     */
    public void useStorageMapId() {
        this.internalMapId = storageMapId;
    }

    // Lifetime management helpers

    public void recordCreationTime() {
        createdAt = System.currentTimeMillis();
    }

    /**
     * Uses wall-clock time, so a clock change between recordCreationTime and this call can make
     * the age negative or too large.
     */
    public long getAgeMillis() {
        long nowts = System.currentTimeMillis();
        long age = nowts - createdAt;
        return age;
    }

    public void markPendingStart() {
        // Only stamps the start time; busy is left unchanged and must be set with markBusy if
        // needed.
        pendingSince = System.currentTimeMillis();
    }

    public void clearPending() {
        busy = false;
        // -1 is the "no pending action" value that reset() and clearPending leave behind.
        pendingSince = -1L;
    }

    /**
     * Computed without checking the -1 value: with pendingSince at -1 and a clock of 1000 ms, it
     * returns 1001, the current time plus one, not zero.
     */
    public long getPendingMillis() {
        long nowts = System.currentTimeMillis();
        long pendingPeriod = nowts - pendingSince;
        return pendingPeriod;
    }

    public void markBusy() {
        busy = true;
    }

    public void clearBusy() {
        busy = false;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * The base service returns UNKNOWN; subclasses such as ControllerPropertiesProvider override
     * it.
     */
    public DeviceType getDeviceType() {
        return DeviceType.UNKNOWN;
    }

    //
    // Typed object -> JSON

    protected JSONObject toJson() {
        // Writes the persisted fields under the KEY_ constants; internalMapId, status, device,
        // busy and the timestamps are not written.
        JSONObject jo = new JSONObject();
        try {
            jo.put(KEY_SERVICE_TYPE, serviceType.toString());
            jo.put(KEY_SERVICE_UUID, uuid);
            jo.put(KEY_INTERNAL_IP, ipAddress);
            jo.put(KEY_STORAGE_MAP_ID, storageMapId);
            jo.put(KEY_IDFA, idfa);
            jo.put(KEY_FRIENDLY_NAME, friendlyName);
            jo.put(KEY_SERIAL_NUMBER, serialNumber);
            jo.put(KEY_DEVICE_ID, deviceId);
            jo.put(KEY_DEVICE_SERVICE_TYPE, deviceServiceType);
            jo.put(KEY_DEVICE_VERSION, deviceVersion);
            jo.put(KEY_MODEL_NAME, modelName);
            jo.put(KEY_MODEL_NUMBER, modelNumber);
            jo.put(KEY_MODEL_DESCRIPTION, modelDescription);
            jo.put(KEY_MANUFACTURER, manufacturer);
            jo.put(KEY_WIFI_SSID, wifiSsid);
            jo.put(KEY_WIFI_BSSID, wifiBssid);
            jo.put(KEY_WIFI_MAC, wifiMac);
            jo.put(KEY_ETH_MAC, ethMac);
            jo.put(KEY_IS_ON_LOCAL_NETWORK, onLocalNetwork);
            jo.put(KEY_HAS_IPV6, hasIPv6);
            jo.put(KEY_MAC,mac);
            jo.put(KEY_MODEL_DETAILS, modelDetails);

        } catch (Exception e) {
            // A failing put is only logged, and the object is returned holding the keys written
            // before the failure.
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }

        return jo;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    //
    // JSON -> Typed object

    protected void readJson(JSONObject jo) {
        // Reads keys in order and stops at the first failure. Fields read before a missing or
        // mistyped required key are already updated, and the rest keep their old values.
        try {

            // Service identifiers
            serviceType = ServiceType.valueOf(jo.getString(KEY_SERVICE_TYPE));
            uuid = jo.getString(KEY_SERVICE_UUID);
            ipAddress = jo.getString(KEY_INTERNAL_IP);
            storageMapId = jo.getString(KEY_STORAGE_MAP_ID);
            idfa = jo.getString(KEY_IDFA);
            friendlyName = jo.getString(KEY_FRIENDLY_NAME);
            serialNumber = jo.getString(KEY_SERIAL_NUMBER);

            // Device specific
            deviceId = jo.getString(KEY_DEVICE_ID);
            deviceServiceType = jo.getString(KEY_DEVICE_SERVICE_TYPE);
            deviceVersion = jo.getString(KEY_DEVICE_VERSION);

            // Model specific
            modelName = jo.getString(KEY_MODEL_NAME);
            modelNumber = jo.getString(KEY_MODEL_NUMBER);
            // modelDescription is optional and falls back to DEFAULT_VALUE, while mac and
            // modelDetails below are optional but keep their current values when absent.
            modelDescription = jo.has(KEY_MODEL_DESCRIPTION)? jo.getString(KEY_MODEL_DESCRIPTION) : DEFAULT_VALUE;
            manufacturer = jo.getString(KEY_MANUFACTURER);

            // Network specific
            wifiSsid = jo.getString(KEY_WIFI_SSID);
            wifiBssid = jo.getString(KEY_WIFI_BSSID);
            wifiMac = jo.getString(KEY_WIFI_MAC);
            ethMac = jo.getString(KEY_ETH_MAC);
            onLocalNetwork = jo.getBoolean(KEY_IS_ON_LOCAL_NETWORK);

            hasIPv6 = jo.getBoolean(KEY_HAS_IPV6);
            if(jo.has(KEY_MAC)){
                mac = jo.getString(KEY_MAC);
            }

            if(jo.has(KEY_MODEL_DETAILS)){
                modelDetails = jo.getString(KEY_MODEL_DETAILS);
            }

        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * Malformed JSON text is caught and logged before readJson runs, so the object stays
     * unchanged.
     */
    public void fromJsonString(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);
            readJson(jo);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public String getHostAddress() {
        if (ipAddress.contains("-")) {
            return ipAddress.split("-")[0];
        }
        return ipAddress;
    }

    //
    // Formatting helpers for status dumps

    public String formatRow() {
        // Column widths only pad, so each field is cut with substring before formatting; uuid is
        // last and never cut.
        String rowFmt = "%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n";
        String rowArgs = String.format(rowFmt,
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                uuid
        );

        return rowArgs;

    }

    public String formatStatusLine() {
        // Guard against a missing internal map id
        if (internalMapId == null) {
            // Writes the fallback into the field itself, so later describe() and row calls see
            // "UNKNOWN" too.
            internalMapId = "UNKNOWN";
        }

        String statusLineFmt = "Status=%s Name=%s Type=%s IP=%s STG_ID=%s MAP_ID=%s UUID=%s\n";
        String statusLine = String.format(statusLineFmt,
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                uuid);
        return statusLine;
    }

    /**
     * Same columns as formatRow with a leading index column: idstr "3" becomes "(3)" padded to
     * five characters.
     */
    public String formatIndexedRow(String idstr) {
        String rowFmt = "%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n";
        String indexedRowStr = String.format(rowFmt,
                "(" + idstr + ")",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                uuid
        );

        return indexedRowStr;
    }

    /**
     * Multi-line dump of every field for logs, with the status label in the header; the Wi-Fi,
     * Ethernet and network labels have no space before their values.
     */
    public String toDetailString() {

        StringBuilder sb = new StringBuilder();
        sb.append("\n[Service " + status.getLabel() + "]")
                .append("\n-----------------")
                .append("\n[TYPE           ] ").append(serviceType)
                .append("\n[ID             ] ").append(uuid)
                .append("\n---")
                .append("\n[ADID           ] ").append(idfa)
                .append("\n---")
                .append("\n[IPAddress      ] ").append(ipAddress)
                .append("\n[MapId(storage) ] ").append(storageMapId)
                .append("\n[MapId(internal)] ").append(internalMapId)
                .append("\n[FriendlyName   ] ").append(friendlyName)
                .append("\n[SerialNumber   ] ").append(serialNumber)
                .append("\n---")
                .append("\n[DeviceID       ] ").append(deviceId)
                .append("\n[ServiceType    ] ").append(deviceServiceType)
                .append("\n[DeviceVersion  ] ").append(deviceVersion)
                .append("\n---")
                .append("\n[ModelName      ] ").append(modelName)
                .append("\n[ModelDesc      ] ").append(modelDescription)
                .append("\n[ModelNumber    ] ").append(modelNumber)
                .append("\n[Manufacturer   ] ").append(manufacturer)
                .append("\n---")
                .append("\n[WiFi Name      ]").append(wifiSsid)
                .append("\n[WiFi BSSID     ]").append(wifiBssid)
                .append("\n[WiFi MAC       ]").append(wifiMac)
                .append("\n[Eth  MAC       ]").append(ethMac)
                .append("\n[IsOnLocalNtwrk ]").append(onLocalNetwork)
                .append("\n[HasIPv6        ]").append(hasIPv6)
                .append("\n[MacAddress     ] ").append(mac)
                .append("\n---")
                .append("\n-----------------");

        return  sb.toString();
    }

}

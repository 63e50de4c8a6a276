package com.amazon.whisperlink.core.android.explorers.util;

import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.core.android.explorers.AndroidMdnsRecord;
import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import javax.jmdns.ServiceInfo;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Utility class related to translating between the mDNS and WhisperPlay devices.
 */
public class AndroidMdnsUtil {

    private static final String TAG = "AndroidMdnsUtil";

    private static final String FIELD_TAG = "\"";
    /**
     * Fields are written as "k=v" quoted and separated by a space, so the delimiter between two
     * fields is quote-space-quote.
     */
    private static final String FIELD_DELIMITER = FIELD_TAG + " " + FIELD_TAG;
    private static final String FIELD_SEPARATOR = " ";

    private static final String KEY_VALUE_DELIMITER = "=";
    private static final int KEY_VALUE_SIZE = 2;

    public static final int DISCOVERY_PROTOCOL_VERSION = 1;
    public static final int NO_DISCOVERY_VERSION = -1;
    public static final String DEFAULT_TRANSPORT = "tcp";
    public static final int MAX_SEQUENCE_COUNT = 1000000;
    public static final int MIN_SEQUENCE = 0;

    // Field tags.
    public static final String TRANSPORT_TAG = "tr";
    public static final String DISCOVERY_VERSION_TAG = "dpv";
    
    // Avahi tags.
    public static final char SUBTYPE_PREFIX = '_';
    public static final String SUBTYPE_TAG = "." + SUBTYPE_PREFIX + "sub" + ".";
    public static final String WHISPERPLAY_TAG = "_amzn-wplay._tcp";

    // Device tags.
    public static final String DEVICE_NAME_TAG = "n";
    public static final String DEVICE_TYPE_TAG = "t";
    public static final String DEVICE_MAC_TAG = "m";
    public static final String DEVICE_ACCOUNT_TAG = "at";
    public static final String DEVICE_FAMILY_TAG = "fy";
    public static final String DEVICE_UUID_TAG = "u";
    public static final String DEVICE_CDS_ID_TAG = "c";
    public static final String SECURE_PORT_TAG = "sp";
    public static final String AMAZON_DEVICE_TYPE_TAG = "ad";
    public static final String PROTOCOL_VERSION_TAG = "pv";

    // Description tags.
    public static final String SERVICE_NAME_TAG = "sn";
    public static final String SERVICE_ACCESS_LEVEL_TAG = "a";
    public static final String SERVICE_VERSION_TAG = "v";
    public static final String SERVICE_SECURITY_TAG = "s";
    public static final String SERVICE_FLAGS_TAG = "f";
    public static final String SERVICE_ID_TAG = "i";
    public static final String SERVICE_MINIMUM_VERSION_TAG = "mv";
    
    private static final Random RANDOM_GENERATOR = new Random();

    private ServiceInfo serviceInfo;
    private Map<String, String> txtRecordFields;
    private AndroidMdnsRecord record;
    
    /**
     * Creates a new instance using the provided JmDNS service record.
     *
     * @param serviceInfo the JmDNS service record to be used.
     * @param record      the service name data recovered from the Android mDNS record.
     */
    public AndroidMdnsUtil(ServiceInfo serviceInfo, AndroidMdnsRecord record) {
        // Kept so that populateDevice() can later read the addresses and port.
        this.serviceInfo = serviceInfo;
        this.record = record;

        // Store the JmDNS record values for future use.
        txtRecordFields = getTextRecordFields(serviceInfo);
    }

    /**
     * Creates a new instance using the provided service name and TXT fields.
     *
     * @param txtRecordPairs a String containing the TXT fields.
     * @param record         the service name data recovered from the Android mDNS record.
     */
    public AndroidMdnsUtil(String txtRecordPairs, AndroidMdnsRecord record) {
        // This constructor leaves serviceInfo null, so the no-argument populateDevice would throw
        // NullPointerException on instances created here.
        this.record = record;

        // Store the Avahi TXT record values for future use.
        txtRecordFields = AndroidMdnsUtil.parseTxtFields(txtRecordPairs);
    }

    /**
     * Parses a list of TXT fields and returns them in a map. Any entries
     * of the list that do not contain exactly one equal sign ("=") are ignored.
     *
     * @param txtRecord a String containing the TXT record fields.
     * @return a map containing the entries passed.
     */
    public static Map<String, String> parseTxtFields(String txtRecord) {
        final Map<String, String> txtPairs = new HashMap<String, String>();

        // Splitting on quote-space-quote leaves a stray quote at the very start and end of the
        // text. For "\"a=1\" \"b=2\"" the pieces are "\"a=1" and "b=2\"", and the replaceAll below
        // strips those quotes.
        String[] splitFields = txtRecord.split(FIELD_DELIMITER);
        for (String splitField : splitFields) {
            // Empty pieces come from an empty input or from doubled delimiters, and they are
            // skipped.
            if (!StringUtil.isEmpty(splitField)) {
                // A value that itself contains "=" splits into more than two parts and the whole
                // field is dropped. Trailing empty strings are discarded by split, so "k=" gives
                // one part and is also dropped.
                String[] keyValuePair = splitField.replaceAll(FIELD_TAG, "").split(KEY_VALUE_DELIMITER);
                if (keyValuePair != null && keyValuePair.length == KEY_VALUE_SIZE) {
                    txtPairs.put(keyValuePair[0], keyValuePair[1]);
                }
            }
        }

        return txtPairs;
    }

    /**
     * Compiles a list of TXT fields from the entries provided. If the specified key with a null
     * or empty value, such key will be ignored. If txtRecordPairs is null or empty, null will be
     * returned.
     *
     * @param txtRecordPairs a map containing all entries to be compiled.
     * @return a compiled String containing the entries specified.
     */
    public static String compileTxtFields(Map<String, String> txtRecordPairs) {
        if (txtRecordPairs == null || txtRecordPairs.isEmpty()) {
            return null;
        }

        StringBuffer txtRecord = new StringBuffer();
        for (Map.Entry<String, String> pair : txtRecordPairs.entrySet()) {
            String value = pair.getValue();
            if (!StringUtil.isEmpty(value)) {
                compileOneField(txtRecord, pair);
                txtRecord.append(FIELD_SEPARATOR);
            }
        }
        int length = txtRecord.length();
        // Every non-empty value appends one trailing separator, and this drops the last one. If no
        // value is non-empty, the buffer is empty and substring(0, -1) throws
        // StringIndexOutOfBoundsException, so at least one non-empty value is required.
        return txtRecord.substring(0, length - 1);
    }

    private static void compileOneField(StringBuffer txtRecord, Map.Entry<String, String> pair) {
        txtRecord.append(FIELD_TAG)
                .append(pair.getKey()).append(KEY_VALUE_DELIMITER)
                .append(pair.getValue())
                .append(FIELD_TAG);
    }

    /**
     * Returns defaultValue for a null, empty or non-numeric value, so callers never see
     * NumberFormatException.
     */
    static int parseInt(String value, int defaultValue) {
        int answer = defaultValue;

        if (!StringUtil.isEmpty(value)) {
            try {
                answer = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                Log.error(TAG, "Can't parse int from txt=" + value);
            }
        }

        return answer;
    }
    /**
     * Compiles a full name for an Avahi service.
     *
     * @param sid         the Description ID from where service name will be compiled.
     * @param uuid        the device Universal ID from where service name will be compiled.
     * @param instance    the instance part of the service name.
     * @param sequenceNum the sequence number used for write operations.
     * @return a String containing the compiled service name.
     */
    public static String compileAvahiServiceName(
            String sid, String uuid, String instance, int sequenceNum) {

        return AndroidMdnsRecord.compileAvahiServiceName(sid, uuid, instance, sequenceNum);
    }

    /**
     * Compiles a map of TXT record pairs representing the entries to be published to Android
     * mDNS for a specified combination of Device and Description, using the current discovery
     * protocol version.
     *
     * @param transport      the name of the transport that provides access to the service.
     * @param discoveryProps not used.
     * @param device         the device hosting the service.
     * @param service        the service containing information about a WhisperPlay service.
     * @return a map containing a set of TXT records to be published.
     */
    public static Map<String, String> compileAvahiTxtRecordPairs(
            String transport, String discoveryProps,
            Device device, Description service) {

        // The discoveryProps argument is ignored, and the current protocol version is always used.
        int protocolVersion = AndroidMdnsUtil.DISCOVERY_PROTOCOL_VERSION;
        Map<String, String> answer =
                compileAvahiTxtRecordPairs_v1(transport, protocolVersion, device, service);
        return answer;
    }

    public static Map<String, String> compileAvahiTxtRecordPairs_v1(
            String transport, int discoveryVersion,
            Device device, Description service) {
        // NO_DISCOVERY_VERSION means nothing should be published, so callers receive null rather
        // than an empty map.
        if (discoveryVersion == AndroidMdnsUtil.NO_DISCOVERY_VERSION) {
            return null;
        }

        // Only the "inet" route supplies the secure port. Without that route the "sp" entry is
        // left out, and a receiver running populateDevice_v1 would then reject the device.
        Route route = device.getRoutes().get("inet");
        Map<String, String> answer = new HashMap<String, String>();

        // Populate the map with the available values.
        answer.put(AndroidMdnsUtil.TRANSPORT_TAG, transport);
        answer.put(AndroidMdnsUtil.DISCOVERY_VERSION_TAG, String.valueOf(discoveryVersion));

        // Device-related fields.
        answer.put(AndroidMdnsUtil.DEVICE_NAME_TAG, device.getFriendlyName());
        answer.put(AndroidMdnsUtil.DEVICE_UUID_TAG, device.getUuid());
        answer.put(AndroidMdnsUtil.DEVICE_TYPE_TAG, String.valueOf(device.getDeviceType()));
        answer.put(AndroidMdnsUtil.DEVICE_ACCOUNT_TAG, device.getAccountHint());
        answer.put(AndroidMdnsUtil.DEVICE_CDS_ID_TAG, device.getCdsId());
        answer.put(AndroidMdnsUtil.DEVICE_FAMILY_TAG, device.getFamilyHint());
        answer.put(AndroidMdnsUtil.PROTOCOL_VERSION_TAG, Integer.toString(device.getExtProtocolVersion()));
        // The "ad" key is added only when a type exists, so that receivers do not get a missing
        // value.
        addAmazonDeviceTypeIfPresent(device, answer);

        // Description fields.
        answer.put(AndroidMdnsUtil.SERVICE_MINIMUM_VERSION_TAG, String.valueOf(service.getMinSupportedVersion()));
        answer.put(AndroidMdnsUtil.SERVICE_ACCESS_LEVEL_TAG, String.valueOf(service.getAccessLevel()));
        answer.put(AndroidMdnsUtil.SERVICE_VERSION_TAG, String.valueOf(service.getVersion()));
        answer.put(AndroidMdnsUtil.SERVICE_SECURITY_TAG, String.valueOf(service.getSecurity()));
        answer.put(AndroidMdnsUtil.SERVICE_FLAGS_TAG, String.valueOf(service.getFlags()));
        answer.put(AndroidMdnsUtil.SERVICE_NAME_TAG, service.getFriendlyName());

        if (route != null) {
            answer.put(AndroidMdnsUtil.SECURE_PORT_TAG, String.valueOf(route.getSecurePort()));
            Log.info(TAG, "Secure port compiled from device :" + route.getSecurePort());
        }

        return answer;
    }

    private static void addAmazonDeviceTypeIfPresent(Device device, Map<String, String> answer) {
        String type = WhisperLinkUtil.getAmazonDeviceType(device);
        if (type == null) {
            return;
        }

        answer.put(AndroidMdnsUtil.AMAZON_DEVICE_TYPE_TAG, type);
    }

    /**
     * Populates a service description based on the TXT fields provided. The TXT fields may
     * have been built on a record received via mDNS.
     * <p/>
     * The mDNS entries must be presented in the format {@code <tag>:<value>}, where the tag must
     * be among the values defined in the constants of this class.
     *
     * @param txtRecordFields the set of TXT fields obtained from the mDNS record.
     * @param record          the service name data recovered from the Android mDNS record.
     * @return the generated service, or {@code null} if it was not possible to create it.
     */
    public static Description populateService(
            Map<String, String> txtRecordFields, AndroidMdnsRecord record) {

        // Records without a parsable "dpv" field are ignored, whatever they contain.
        int discoveryVersion = AndroidMdnsUtil.getDiscoveryVersion(txtRecordFields);
        if (discoveryVersion == AndroidMdnsUtil.NO_DISCOVERY_VERSION) {
            Log.error(TAG, "no discovery version found, return");
            return null;
        }
        return populateDescription_v1(txtRecordFields, record);
    }

    private static Description populateDescription_v1(
            Map<String, String> txtRecordFields, AndroidMdnsRecord record) {

        Description service = new Description();
        String sid = txtRecordFields.get(SERVICE_ID_TAG);

        // The TXT "i" field takes priority, and the sid taken from the service name in the record
        // is used only when that field is empty.
        if (StringUtil.isEmpty(sid)) {
            if (record == null) {
                Log.error(TAG, "Unable to get sid for Description.");
                return null;
            }

            sid = record.getSid();
            if (StringUtil.isEmpty(sid)) {
                Log.error(TAG, "Unable to get sid for Description");
                return null;
            }

            service.setSid(sid);
        } else {
            service.setSid(sid);
        }

        // Only the DeviceManager service is accepted.
        if (!"amzn.dmgr".equals(service.getSid())) {
            Log.info(TAG, "Rejecting Description, expected only DeviceManager service");
            return null;
        }

        // When the access level is missing or unparsable it defaults to ALL, and any level that
        // requires authentication makes the description unusable.
        int accessLevel = parseInt(txtRecordFields.get(SERVICE_ACCESS_LEVEL_TAG), AccessLevel.ALL.getValue());
        service.setAccessLevel(accessLevel);
        if(WhisperLinkUtil.serviceRequiresAuthentication(service.accessLevel)) {
            Log.error(TAG, "Rejecting DeviceManager description, needs to be publicly accessible.");
            return null;
        }

        // A missing version becomes 0, which is rejected by the check below. The int is narrowed
        // to short, so values outside the short range wrap before they are compared.
        int version = parseInt(txtRecordFields.get(SERVICE_VERSION_TAG), (int) Short.valueOf((short) 0));
        service.setVersion((short) version);
        // Peers whose DeviceManager version is below 2 are refused.
        if (service.version < 2) {
            Log.error(TAG, "Other DeviceManager version is too low to use this version of DeviceManager");
            return null;
        }

        int security = parseInt(txtRecordFields.get(SERVICE_SECURITY_TAG), Security.NO_ENCRYPTION.getValue());
        service.setSecurity(security);

        int flags = parseInt(txtRecordFields.get(SERVICE_FLAGS_TAG), Flags.EMPTY_FLAGS.getValue());
        service.setFlags(flags);

        version = parseInt(txtRecordFields.get(SERVICE_MINIMUM_VERSION_TAG), (int) Short.valueOf((short) 0));
        service.setMinSupportedVersion((short) version);
        // Peers that require a minimum version above 2 are refused. A missing minimum version
        // defaults to 0 and is accepted.
        if (service.minSupportedVersion > 2) {
            Log.error(TAG, "Other DeviceManager requires higher version, ignoring service");
            return null;
        }

        String name = txtRecordFields.get(SERVICE_NAME_TAG);
        service.setFriendlyName(name);
        return service;
    }

    public static Device populateDevice(Map<String, String> txtRecordFields, String transport,
            Route route, AndroidMdnsRecord record) {
        // The same "dpv" gate as populateService applies, so both parsers accept exactly the same
        // records.
        int discoveryVersion = AndroidMdnsUtil.getDiscoveryVersion(txtRecordFields);
        if (discoveryVersion == AndroidMdnsUtil.NO_DISCOVERY_VERSION) {
            Log.error(TAG, "no discovery version found, return");
            return null;
        }
        return populateDevice_v1(txtRecordFields, transport, route, record);
    }

    private static Device populateDevice_v1(Map<String, String> txtRecordFields, String transport,
            Route route, AndroidMdnsRecord record) {
        Device device = new Device();

        String deviceId = txtRecordFields.get(DEVICE_UUID_TAG);
        // The TXT "u" field takes priority. When it is empty, the UUID falls back to the one
        // recovered from the Avahi service name, and without either one no device is built.
        if (StringUtil.isEmpty(deviceId)) {
            if (record == null) {
                Log.error(TAG, "Unable to create UUID for Device from TXT record.");
                return null;
            }

            deviceId = record.getUuid();
            if (StringUtil.isEmpty(deviceId)) {
                Log.error(TAG, "Unable to create UUID for Device from Avahi service name.");
                return null;
            }

            device.setUuid(deviceId);
        } else {
            device.setUuid(deviceId);
        }

        // A record that advertises this device's own UUID is dropped, so the local device is never
        // added as a peer.
        if (WhisperLinkUtil.isLocalDevice(device.getUuid())) {
            Log.error(TAG, "Unable to populate device with the same UUID as local device");
            return null;
        }

        String friendlyName = txtRecordFields.get(DEVICE_NAME_TAG);
        if (StringUtil.isEmpty(friendlyName)) {
            // When no name was published, the UUID is used as the display name.
            device.setFriendlyName(device.getUuid());
        } else {
            device.setFriendlyName(friendlyName);
        }

        int deviceType = parseInt(txtRecordFields.get(DEVICE_TYPE_TAG), DeviceType.UNKNOWN.getValue());
        device.setDeviceType(deviceType);

        device.setAccountHint(txtRecordFields.get(DEVICE_ACCOUNT_TAG));
        device.setCdsId(txtRecordFields.get(DEVICE_CDS_ID_TAG));
        device.setFamilyHint(txtRecordFields.get(DEVICE_FAMILY_TAG));
        // The protocol version is set only when the key is present. A key with an unparsable value
        // sets 0.
        if (txtRecordFields.containsKey(PROTOCOL_VERSION_TAG)) {
            device.setExtProtocolVersion(parseInt(txtRecordFields.get(PROTOCOL_VERSION_TAG), 0));
        }

        // Both a route and a transport are required, so a device that cannot be reached is never
        // returned.
        if (route != null && !StringUtil.isEmpty(transport)) {
            // A missing secure port maps to -1, which the check below rejects.
            int securePort = parseInt(txtRecordFields.get(SECURE_PORT_TAG), -1);

            // Cannot use an invalid secure port or same secure and unsecure port
            if (securePort <= 0 || securePort == route.getUnsecurePort()) {
                Log.error(TAG, "Unable to find secure port for Device: " + device.getUuid());
                return null;
            }

            // This mutates the caller's Route object in place before storing it under the
            // transport key.
            route.setSecurePort(securePort);
            device.putToRoutes(transport, route);
        } else {
            Log.error(TAG, "Unable to create route for Device: " + device.getUuid());
            return null;
        }

        WPDeviceUtil.putCapabilitiesValue(device, "dev.amazon.device.type",
                txtRecordFields.get(AMAZON_DEVICE_TYPE_TAG));
        return device;
    }

    /**
     * Retrieves the discovery version to be used for publishing related information.
     *
     * @param txtRecordFields a map containing the set of fields from the TXT record.
     * @return the discovery version previously built, or {@code NO_DISCOVERY_VERSION} if no
     * value could be retrieved.
     */
    public static int getDiscoveryVersion(Map<String, String> txtRecordFields) {
        if (txtRecordFields == null || txtRecordFields.isEmpty()) {
            return AndroidMdnsUtil.NO_DISCOVERY_VERSION;
        }

        String protocolVersion = txtRecordFields.get(DISCOVERY_VERSION_TAG);
        // A present but non-numeric value also gives NO_DISCOVERY_VERSION, and an error is logged.
        return parseInt(protocolVersion, AndroidMdnsUtil.NO_DISCOVERY_VERSION);
    }

    /**
     * Method that creates a random sequence number to be used for registration purposes.
     *
     * @return the new sequence number.
     */
    public static synchronized int createRandomSequence() {
        // nextInt(MAX_SEQUENCE_COUNT - 1) returns a value from 0 to 999998, so 999999 is never
        // picked as a starting point, although getNextSequence can still reach it.
        return RANDOM_GENERATOR.nextInt(MAX_SEQUENCE_COUNT - 1);
    }

    /**
     * Retrieves the next sequence number to be used, based on the parameter provided.
     * If the number of registrations has overflown, this method will start with zero.
     *
     * @param currentSequence the previous sequence number used.
     * @return the new sequence number to be used.
     */
    public static synchronized int getNextSequence(int currentSequence) {
        // Wraps to MIN_SEQUENCE once the count reaches MAX_SEQUENCE_COUNT, so 999999 is followed
        // by 0. With Integer.MAX_VALUE the addition overflows to a negative number, which is below
        // the limit and is returned as it is.
        int nextSequence = currentSequence + 1;

        if (nextSequence >= MAX_SEQUENCE_COUNT) {
            nextSequence = MIN_SEQUENCE;
        }

        return nextSequence;
    }

    /**
     * Method that defines whether a sequence number is valid.
     *
     * @param sequence the sequence number to be checked.
     * @return {@code true} if sequence is considered valid, {@code false} otherwise.
     */
    public static boolean hasValidSequence(int sequence) {
        // The valid range is 0 to 999999 inclusive, which matches the values getNextSequence
        // produces for any input inside that range.
        return (sequence < MAX_SEQUENCE_COUNT) && (sequence >= MIN_SEQUENCE);
    }

    /**
     * Retrieves the account hint to be used when publishing a device or locating an already
     * published device in a LAN.
     *
     * @return the available account hint. If it is not possible to create it, {@code null}.
     */
    public static String getAccountHint() {
        PlatformManager platformManager = PlatformManager.getPlatformManager();

        // If account info provider is available, use it to generate the hint.
        if (platformManager.isFeatureSupported(AuthenticationFeatures.class)) {
            AuthenticationFeatures authFeat = platformManager.getFeature(AuthenticationFeatures.class);
            // This path runs only when the feature is registered. Without it, the result is null.
            return authFeat.getAccountInfoProvider().getAccountHint();
        }

        return null;
    }

    /**
     * Populate a {@link Map} of keys and values from the provided {@link ServiceInfo}.
     *
     * @param serviceInfo the service to parse.
     * @return a populated {@link Map} of keys and values.
     */
    private Map<String, String> getTextRecordFields(ServiceInfo serviceInfo) {
        Map<String, String> txtRecordFields = new HashMap<String, String>();

        Enumeration<String> propertyNames = serviceInfo.getPropertyNames();
        while (propertyNames.hasMoreElements()) {
            String key = propertyNames.nextElement();
            String value = serviceInfo.getPropertyString(key);
            // The value comes from getPropertyString and is stored without any check, so it may be
            // null for a key with no readable string value.
            txtRecordFields.put(key, value);
        }

        return txtRecordFields;
    }

    public Map<String, String> getTxtRecordFields() {
        return txtRecordFields;
    }

    /**
     * Populates a device based on the TXT fields provided. The TXT fields may have been built
     * on a record received via mDNS.
     * <p/>
     * The mDNS entries must be presented in the format {@code <tag>:<value>}, where the tag must
     * be among the values defined in the constants of this class.
     *
     * @param transport the transport id.
     * @param route     the route to the device.
     * @return the generated device, or {@code null} if it was not possible to create it.
     */
    public Device populateDevice(String transport, Route route) {
        return AndroidMdnsUtil.populateDevice(txtRecordFields, transport, route, record);
    }

    /**
     * Populates a device based on the service information provided.
     *
     * @return the generated device, or {@code null} if it was not possible to create it.
     */
    public Device populateDevice() {
        // Only IPv4 is used. A service with only IPv6 addresses yields no device.
        if (serviceInfo.getInet4Addresses() == null
                || serviceInfo.getInet4Addresses().length == 0) {
            Log.debug(TAG, "No ipv4 address");
            return null;
        }

        // When several IPv4 addresses are advertised, only the first one becomes the route.
        Route route = RouteUtil.createRoute(serviceInfo.getInet4Addresses()[0].getHostAddress());

        // Set the regular port in the route object.
        route.setUnsecurePort(serviceInfo.getPort());

        // This always uses the "inet" transport. populateDevice_v1 needs the unsecure port set
        // above so it can reject a secure port equal to it.
        return AndroidMdnsUtil.populateDevice(txtRecordFields, "inet",
                route, record);
    }

    /**
     * Populates a service description based on the TXT fields provided. The TXT fields may
     * have been built on a record received via mDNS.
     * <p/>
     * The mDNS entries must be presented in the format {@code <tag>:<value>}, where the tag must
     * be among the values defined in the constants of this class.
     *
     * @return the generated service, or {@code null} if it was not possible to create it.
     */
    public Description populateService() {
        return populateService(txtRecordFields, record);
    }
}

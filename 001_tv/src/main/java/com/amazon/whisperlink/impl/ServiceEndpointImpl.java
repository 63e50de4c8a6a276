/*
 * Describes a remote service endpoint: its service id, name, version, security, access level,
 * flags, device uuid and string key/value extended info, with every one of these fixed at
 * construction. The nested Builder gathers values from a Description, a Device or single setters,
 * and build turns them into an endpoint. copy derives a second endpoint whose id, version and
 * security come from a ServiceDescription and whose other values come from this one. createClient
 * records each opened connection in connectionMap under the returned client, so
 * updateClientOptions and releaseClientResources can find it later. The map is a plain HashMap
 * with no locking.
 */
package com.amazon.whisperlink.impl;

import android.text.TextUtils;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.hosting.ServiceDescription;
import org.apache.thrift.TException;

import java.io.Closeable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceEndpointImpl implements ServiceEndpoint {
    /**
     * Joins list values into one extended-info string in listAsString and splits them again in
     * stringAsList, so list items must not contain a comma themselves.
     */
    public static final String SEPARATOR = ",";
    private static final String TAG = "ServiceEndpointImpl";
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
    /**
     * Picked by getConnectionTimeout for the "cloud" channel; every other channel gets
     * DEFAULT_CONNECTION_TIMEOUT.
     */
    private static final int TCOMM_CONNECTION_TIMEOUT = 20000;
    private final String serviceId;
    private final String serviceName;
    private final String uuid;
    private final ExtendedInfo extendedInfo;
    private final int accessLevel;
    private final int security;
    private final int flags;
    private final short version;
    /**
     * Holds only "ServiceEndpoint" or "DeviceCallback", because the constructors and
     * setSerializeAs never assign anything else.
     */
    private String serializeAsClass;
    /**
     * Keyed by the client object that EndpointConnection.connect returns, so lookups rely on that
     * client's equals and hashCode; createClient adds entries and releaseClientResources removes
     * them.
     */
    private Map<Object, EndpointConnection> connectionMap = new HashMap<Object, EndpointConnection>();

    private ServiceEndpointImpl(Builder builder) {
        serviceId = builder.serviceId;
        serviceName = builder.serviceName;
        uuid = builder.uuid;
        // The builder's entries go into a new ExtendedInfoImpl instead of the endpoint sharing the
        // builder's map.
        ExtendedInfoImpl ext = new ExtendedInfoImpl();
        ext.putAll(builder.extendedInfo);
        extendedInfo = ext;
        accessLevel = builder.accessLevel;
        security = builder.security;
        flags = builder.flags;
        version = builder.version;
        serializeAsClass = "ServiceEndpoint";
    }

    private ServiceEndpointImpl(ServiceEndpointImpl other, ServiceDescription wld) {
        this.serviceId = wld.getServiceIdentifier();
        this.version = wld.getVersion();
        this.security = wld.getSecurity().getValue();

        // The name is cleared on copy, and equals compares serviceName, so a copy is not equal to
        // a source that had a name even when the other fields match.
        this.serviceName = null;
        this.uuid = other.getUuid();

        // The cast requires the source's extended info to be an ExtendedInfoImpl, which the
        // Builder constructor always creates.
        ExtendedInfoImpl ext = (ExtendedInfoImpl) other.getExtendedInfo();
        this.extendedInfo = ext.deepCopy();

        this.accessLevel = other.getAccessLevel();
        this.flags = other.getFlags();
        this.serializeAsClass = other.getSerializeAs();
    }

    /**
     * "cloud".equals(channel) also accepts null, so a null channel gets the default timeout.
     */
    private int getConnectionTimeout(String channel) {
        if ("cloud".equals(channel)) {
            return TCOMM_CONNECTION_TIMEOUT;
        }
        return DEFAULT_CONNECTION_TIMEOUT;
    }

    private static boolean sameStringContent(String s1, String s2) {
        if ((s1 == null) && (s2 == null)) return true;
        if ((s1 == null) || (s2 == null)) return false;
        return s1.equals(s2);
    }

    /**
     * Counts null and an empty list as equal: (null, []) and ([], null) both give true, while two
     * non-null lists fall through to List.equals.
     */
    private static boolean sameList(List<String> s1, List<String> s2) {
        if ((s1 == null) && (s2 == null)) return true;
        if ((s1 == null) && s2.isEmpty()) return true;
        if ((s2 == null) && s1.isEmpty()) return true;
        return s1.equals(s2);
    }

    /**
     * Null and empty lists both come back as null; ["a","b"] becomes "a,b".
     */
    public static String listAsString(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return TextUtils.join(SEPARATOR, list);
        }
    }

    /**
     * Null comes back as an empty list, so it pairs with listAsString for empty input; "a,b"
     * becomes [a, b]. The result from Arrays.asList is fixed-size and cannot be added to.
     */
    public static List<String> stringAsList(String s) {
        if (s == null) {
            return Collections.emptyList();
        } else {
            String[] arr = TextUtils.split(s, SEPARATOR);
            return Arrays.asList(arr);
        }
    }

    @Override
    public ServiceEndpointImpl copy(ServiceDescription wld) {
        return new ServiceEndpointImpl(this, wld);
    }

    @Override
    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public int getSecurity() {
        return security;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public short getVersion() {
        return version;
    }

    @Override
    public boolean isAdvertised() {
        return !ThriftEnumBitFieldUtil.containsAny(accessLevel, AccessLevel.LOCAL,
                AccessLevel.HIDDEN);
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public ExtendedInfo getExtendedInfo() {
        return extendedInfo;
    }

    @Override
    public <T> T createClient(Class<T> clientClass) throws TException {
        return createClient(clientClass, null);
    }

    @Override
    public <T> T createClient(Class<T> clientClass, Map<String, String> options) throws TException {
        // A fresh connection is made for each call; if connect throws, nothing is put in
        // connectionMap.
        EndpointConnection<T> c = new EndpointConnection<T>(this, clientClass);
        T ret = c.connect(options);
        // If connect returns a client that is equal to an earlier one, the new connection replaces
        // the old entry.
        connectionMap.put(ret, c);
        return ret;
    }

    @Override
    public <T> void updateClientOptions(T client, Map<String, String> options) {
        // An unknown client is only logged; no exception reaches the caller.
        if (connectionMap.containsKey(client)) {
            connectionMap.get(client).updateConnectionOptions(options);
        } else {
            Log.error(TAG, "updateClientOption(): connectionMap doesn't contain client:" + client);
        }
    }

    @Override
    public <T> void releaseClientResources(T clientId) {
        try {
            // The entry is removed before close, so it is gone even if close throws. A close
            // failure is logged and swallowed, and clients that are not Closeable are only
            // removed.
            connectionMap.remove(clientId);
            if (clientId instanceof Closeable) {
                ((Closeable) clientId).close();
            }
        } catch (Exception e) {
            Log.error(TAG, "Exception closing a client: ", e);
        }
    }

    @Override
    public void setSerializeAs(String className) {
        // Any other value, null included, resets the mode to "ServiceEndpoint".
        if ("DeviceCallback".equals(className)) {
            this.serializeAsClass = className;
        } else {
            this.serializeAsClass = "ServiceEndpoint";
        }
    }

    @Override
    public String getSerializeAs() {
        return serializeAsClass;
    }

    @Override
    public boolean equals(Object that) {
        // Extended info, serializeAs and open connections are left out, so two endpoints that
        // differ only in those fields are equal.
        if (!(that instanceof ServiceEndpointImpl)) return false;
        ServiceEndpointImpl other = (ServiceEndpointImpl) that;

        if (this.getAccessLevel() != other.getAccessLevel()) return false;
        if (this.getFlags() != other.getFlags()) return false;
        if (this.getSecurity() != other.getSecurity()) return false;
        if (!sameStringContent(this.getServiceId(), other.getServiceId())) return false;
        if (!sameStringContent(this.getServiceName(), other.getServiceName())) return false;
        if (!sameStringContent(this.getUuid(), other.getUuid())) return false;
        if (this.getVersion() != other.getVersion()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same seven fields that equals compares, so equal endpoints always give
        // equal hash codes; null strings add 0.
        int result = 37;
        result = 19 * result + accessLevel;
        result = 19 * result + flags;
        result = 19 * result + security;
        result = 19 * result + (serviceId == null ? 0 : serviceId.hashCode());
        result = 19 * result + (serviceName == null ? 0 : serviceName.hashCode());
        result = 19 * result + (uuid == null ? 0 : uuid.hashCode());
        result = 19 * result + version;
        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("ServiceEndpointImpl(");
        sb.append("serviceId:").append(serviceId).append(", ");
        sb.append("serviceName:").append(serviceName).append(", ");
        sb.append("accessLevel:").append(accessLevel).append(", ");
        sb.append("flags:").append(flags).append(", ");
        sb.append("security:").append(security).append(", ");
        sb.append("version:").append(version).append(", ");
        sb.append("uuid:").append(uuid);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Unset fields stay null or 0 in the built endpoint. Each build reads the builder's current
     * state, so one builder can produce several endpoints.
     */
    public static class Builder {
        private String serviceId = null;
        private String serviceName = null;
        private String uuid = null;
        private final Map<String, String> extendedInfo = new HashMap<String, String>();
        private int accessLevel = 0;
        private int security = 0;
        private int flags = 0;
        private short version = 0;
        private List<String> channelIds = null;

        public ServiceEndpointImpl.Builder serviceId(String value) {
            this.serviceId = value;
            return this;
        }

        public ServiceEndpointImpl.Builder serviceName(String value) {
            this.serviceName = value;
            return this;
        }

        public ServiceEndpointImpl.Builder uuid(String value) {
            this.uuid = value;
            return this;
        }

        public ServiceEndpointImpl.Builder accessLevel(int value) {
            this.accessLevel = value;
            return this;
        }

        public ServiceEndpointImpl.Builder security(int value) {
            this.security = value;
            return this;
        }

        public ServiceEndpointImpl.Builder flags(int value) {
            this.flags = value;
            return this;
        }

        public ServiceEndpointImpl.Builder version(short value) {
            this.version = value;
            return this;
        }

        public ServiceEndpointImpl.Builder extendedInfo(String key, String value) {
            extendedInfo.put(key, value);
            return this;
        }

        /**
         * The list is stored as one comma-joined string, and a null or empty list is stored as a
         * null value.
         */
        public ServiceEndpointImpl.Builder extendedInfo(String key, List<String> value) {
            extendedInfo.put(key, listAsString(value));
            return this;
        }

        /**
         * appData is put under the key "appData", which is the key that
         * ServiceEndpointImplSerializer's appdata codec reads and writes.
         */
        public ServiceEndpointImpl.Builder fromDescription(Description description) {
            serviceId(description.getSid());
            serviceName(description.getFriendlyName());
            accessLevel(description.getAccessLevel());
            security(description.getSecurity());
            flags(description.getFlags());
            version(description.getVersion());
            extendedInfo
                    .put("appData", description.getAppData());
            return this;
        }

        public ServiceEndpointImpl.Builder fromDevice(Device device) {
            uuid(device.getUuid());
            // deviceFriendlyName and deviceAmazonType are put even when null, whereas
            // tcommDeviceSerial below is added only when non-null.
            extendedInfo.put("deviceFriendlyName", device.getFriendlyName());
            extendedInfo.put("deviceAmazonType",
                    WhisperLinkUtil.getAmazonDeviceType(device));

            String tcommSerial = WhisperLinkUtil.getTcommDeviceSerial(device);
            if (tcommSerial != null) {
                extendedInfo.put("tcommDeviceSerial", tcommSerial);
            }

            int authLevel = WhisperLinkUtil.getHintedAuthLevel(device);
            String authLevelStr = null;
            // Only the four hinted levels listed here map to a name; any other value, for example
            // 500, leaves ACCOUNT_INFO unset.
            switch (authLevel) {
                case 0:
                    authLevelStr = "OTHER";
                    break;
                case 100: // Guest auth level
                    authLevelStr = "GUEST";
                    break;
                case 1000: // Household auth level
                    authLevelStr = "HOUSEHOLD";
                    break;
                case 1337: // Account auth level
                    authLevelStr = "ACCOUNT";
                    break;
            }

            if (authLevelStr != null) {
                extendedInfo.put("ACCOUNT_INFO", authLevelStr);
            }

            return this;
        }

        public ServiceEndpoint build() {
            return new ServiceEndpointImpl(this);
        }
    }
}

/*
 * Holds one network-status record (version, primary network type, smart-connect info, SSID, IPv4
 * and IPv6 addresses, gateway, two DNS servers and a map of MAC addresses) as a Thrift struct
 * whose fields carry ids 1 to 10 through TFieldMetadata. A reference field counts as present only
 * when it is non-null. The int primaryNetworkType keeps a separate flag in a one-slot boolean
 * array, so the setters, unsetters, clear and the copy constructor must keep that flag in step
 * with the value. equals, hashCode, compareTo and toString all visit the fields in id order.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class NetworkInformation {
    @TFieldMetadata(id = 1)
    public String version;
    /**
     * Presence of this field can't be read from its value, since 0 is an ordinary int. isSetIndex
     * 0 points at slot 0 of __isset_vector, the same slot that __PRIMARYNETWORKTYPE_ISSET_ID
     * names.
     */
    @TFieldMetadata(id = 2, isSetIndex = 0)
    public int primaryNetworkType;
    @TFieldMetadata(id = 3)
    public SmartConnectInfo smartConnectInfo;
    @TFieldMetadata(id = 4)
    public String ssid;
    @TFieldMetadata(id = 5)
    public IPAddress ipv4;
    @TFieldMetadata(id = 6)
    public IPAddress ipv6;
    @TFieldMetadata(id = 7)
    public String gateway;
    @TFieldMetadata(id = 8)
    public String dnsPrimary;
    @TFieldMetadata(id = 9)
    public String dnsSecondary;
    /**
     * Null means unset. putToMacAddresses creates a HashMap on first use, while setMacAddresses
     * stores whatever map the caller passes, so the caller and this record then share that map.
     */
    @TFieldMetadata(id = 10)
    public Map<String, String> macAddresses;
    private static final int __PRIMARYNETWORKTYPE_ISSET_ID = 0;
    /**
     * Holds one flag per primitive field, and only primaryNetworkType uses it. A new record starts
     * with the flag false, so after the no-arg constructor isSetPrimaryNetworkType is false even
     * though the value reads 0.
     */
    private boolean[] __isset_vector = new boolean[1];

    public NetworkInformation() {
    }

    /**
     * The flag is set explicitly because assigning the int alone would leave it false. The other
     * seven fields stay null.
     */
    public NetworkInformation(String version, int primaryNetworkType, SmartConnectInfo smartConnectInfo) {
        this();
        this.version = version;
        this.primaryNetworkType = primaryNetworkType;
        setPrimaryNetworkTypeIsSet(true);
        this.smartConnectInfo = smartConnectInfo;
    }

    /**
     * Copies another record field by field. Strings are shared because they are immutable,
     * SmartConnectInfo and IPAddress go through their own copy constructors, and the MAC map is
     * rebuilt into a new HashMap so later puts on either record do not reach the other. A null
     * argument throws NullPointerException at the arraycopy.
     */
    public NetworkInformation(NetworkInformation other) {
        // The flag array is copied first so the primaryNetworkType presence matches the source,
        // while the value itself is copied unconditionally below.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetVersion()) {
            this.version = other.version;
        }
        this.primaryNetworkType = other.primaryNetworkType;
        if (other.isSetSmartConnectInfo()) {
            this.smartConnectInfo = new SmartConnectInfo(other.smartConnectInfo);
        }
        if (other.isSetSsid()) {
            this.ssid = other.ssid;
        }
        if (other.isSetIpv4()) {
            this.ipv4 = new IPAddress(other.ipv4);
        }
        if (other.isSetIpv6()) {
            this.ipv6 = new IPAddress(other.ipv6);
        }
        if (other.isSetGateway()) {
            this.gateway = other.gateway;
        }
        if (other.isSetDnsPrimary()) {
            this.dnsPrimary = other.dnsPrimary;
        }
        if (other.isSetDnsSecondary()) {
            this.dnsSecondary = other.dnsSecondary;
        }
        if (other.isSetMacAddresses()) {
            // Entries are copied one by one into a fresh map. The key and value Strings are
            // shared, but the map object is not.
            Map<String, String> __this__macAddresses = new HashMap<>();
            for (Map.Entry<String, String> other_element : other.macAddresses.entrySet()) {
                __this__macAddresses.put(other_element.getKey(), other_element.getValue());
            }
            this.macAddresses = __this__macAddresses;
        }
    }

    /**
     * Returns a copy built by the copy constructor, which decides which parts are shared and which
     * are duplicated.
     */
    public NetworkInformation deepCopy() {
        return new NetworkInformation(this);
    }

    /**
     * Returns every field to the state the no-arg constructor leaves: all references null, and
     * primaryNetworkType 0 with its flag cleared.
     */
    public void clear() {
        this.version = null;
        setPrimaryNetworkTypeIsSet(false);
        this.primaryNetworkType = 0;
        this.smartConnectInfo = null;
        this.ssid = null;
        this.ipv4 = null;
        this.ipv6 = null;
        this.gateway = null;
        this.dnsPrimary = null;
        this.dnsSecondary = null;
        this.macAddresses = null;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void unsetVersion() {
        this.version = null;
    }

    /**
     * Presence is only the non-null state here, so setVersion(null) has the same effect as
     * unsetVersion.
     */
    public boolean isSetVersion() {
        return this.version != null;
    }

    /**
     * Passing true does nothing, because a reference field becomes present only by holding a
     * value. Only false has an effect, and it clears the field. The other reference fields' IsSet
     * setters behave the same way.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    public int getPrimaryNetworkType() {
        return this.primaryNetworkType;
    }

    public void setPrimaryNetworkType(int primaryNetworkType) {
        this.primaryNetworkType = primaryNetworkType;
        // Setting the value also marks it present. Without this, isSetPrimaryNetworkType and
        // compareTo would still treat the field as unset.
        setPrimaryNetworkTypeIsSet(true);
    }

    /**
     * Only the flag is cleared. The old int stays in the field, is still returned by
     * getPrimaryNetworkType, and is still compared by equals and printed by toString.
     */
    public void unsetPrimaryNetworkType() {
        this.__isset_vector[__PRIMARYNETWORKTYPE_ISSET_ID] = false;
    }

    /**
     * Reads the flag, not the value, so a record whose type was set to 0 through the setter still
     * reports true.
     */
    public boolean isSetPrimaryNetworkType() {
        return this.__isset_vector[__PRIMARYNETWORKTYPE_ISSET_ID];
    }

    public void setPrimaryNetworkTypeIsSet(boolean value) {
        this.__isset_vector[__PRIMARYNETWORKTYPE_ISSET_ID] = value;
    }

    public SmartConnectInfo getSmartConnectInfo() {
        return this.smartConnectInfo;
    }

    public void setSmartConnectInfo(SmartConnectInfo smartConnectInfo) {
        this.smartConnectInfo = smartConnectInfo;
    }

    public void unsetSmartConnectInfo() {
        this.smartConnectInfo = null;
    }

    public boolean isSetSmartConnectInfo() {
        return this.smartConnectInfo != null;
    }

    public void setSmartConnectInfoIsSet(boolean value) {
        if (!value) {
            this.smartConnectInfo = null;
        }
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void unsetSsid() {
        this.ssid = null;
    }

    public boolean isSetSsid() {
        return this.ssid != null;
    }

    public void setSsidIsSet(boolean value) {
        if (!value) {
            this.ssid = null;
        }
    }

    public IPAddress getIpv4() {
        return this.ipv4;
    }

    public void setIpv4(IPAddress ipv4) {
        this.ipv4 = ipv4;
    }

    public void unsetIpv4() {
        this.ipv4 = null;
    }

    public boolean isSetIpv4() {
        return this.ipv4 != null;
    }

    public void setIpv4IsSet(boolean value) {
        if (!value) {
            this.ipv4 = null;
        }
    }

    public IPAddress getIpv6() {
        return this.ipv6;
    }

    public void setIpv6(IPAddress ipv6) {
        this.ipv6 = ipv6;
    }

    public void unsetIpv6() {
        this.ipv6 = null;
    }

    public boolean isSetIpv6() {
        return this.ipv6 != null;
    }

    public void setIpv6IsSet(boolean value) {
        if (!value) {
            this.ipv6 = null;
        }
    }

    public String getGateway() {
        return this.gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void unsetGateway() {
        this.gateway = null;
    }

    public boolean isSetGateway() {
        return this.gateway != null;
    }

    public void setGatewayIsSet(boolean value) {
        if (!value) {
            this.gateway = null;
        }
    }

    public String getDnsPrimary() {
        return this.dnsPrimary;
    }

    public void setDnsPrimary(String dnsPrimary) {
        this.dnsPrimary = dnsPrimary;
    }

    public void unsetDnsPrimary() {
        this.dnsPrimary = null;
    }

    public boolean isSetDnsPrimary() {
        return this.dnsPrimary != null;
    }

    public void setDnsPrimaryIsSet(boolean value) {
        if (!value) {
            this.dnsPrimary = null;
        }
    }

    public String getDnsSecondary() {
        return this.dnsSecondary;
    }

    public void setDnsSecondary(String dnsSecondary) {
        this.dnsSecondary = dnsSecondary;
    }

    public void unsetDnsSecondary() {
        this.dnsSecondary = null;
    }

    public boolean isSetDnsSecondary() {
        return this.dnsSecondary != null;
    }

    public void setDnsSecondaryIsSet(boolean value) {
        if (!value) {
            this.dnsSecondary = null;
        }
    }

    /**
     * Reports 0 for an unset map instead of throwing, so callers need not check isSetMacAddresses
     * first.
     */
    public int getMacAddressesSize() {
        return this.macAddresses == null ? 0 : this.macAddresses.size();
    }

    /**
     * Creates the map on the first call. A repeated key replaces its earlier value, as HashMap.put
     * does. Example: putting "wlan0" with a and then "wlan0" with b leaves one entry, with value b
     * and size 1.
     */
    public void putToMacAddresses(String key, String val) {
        if (this.macAddresses == null) {
            this.macAddresses = new HashMap<>();
        }
        this.macAddresses.put(key, val);
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this record's equals,
     * hashCode and toString.
     */
    public Map<String, String> getMacAddresses() {
        return this.macAddresses;
    }

    public void setMacAddresses(Map<String, String> macAddresses) {
        this.macAddresses = macAddresses;
    }

    public void unsetMacAddresses() {
        this.macAddresses = null;
    }

    public boolean isSetMacAddresses() {
        return this.macAddresses != null;
    }

    public void setMacAddressesIsSet(boolean value) {
        if (!value) {
            this.macAddresses = null;
        }
    }

    /**
     * Accepts any NetworkInformation, subclasses included, and hands it to the typed overload.
     * Null or any other type gives false.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof NetworkInformation) {
            return equals((NetworkInformation) that);
        }
        return false;
    }

    /**
     * Compares field by field in id order and stops at the first difference. For each reference
     * field, being set on one side only means unequal, and being unset on both sides counts as
     * equal. So two records from the no-arg constructor compare equal.
     */
    public boolean equals(NetworkInformation that) {
        if (that == null) {
            return false;
        }
        boolean this_present_version = isSetVersion();
        boolean that_present_version = that.isSetVersion();
        if (this_present_version || that_present_version) {
            if (!this_present_version || !that_present_version) {
                return false;
            }
            if (!this.version.equals(that.version)) {
                return false;
            }
        }
        // primaryNetworkType is always treated as present
        boolean this_present_primaryNetworkType = true;
        boolean that_present_primaryNetworkType = true;
        if (this_present_primaryNetworkType || that_present_primaryNetworkType) {
            if (!this_present_primaryNetworkType || !that_present_primaryNetworkType) {
                return false;
            }
            // The isset flag plays no part here. A record with the flag cleared and value 5 equals
            // one with the flag set and value 5.
            if (this.primaryNetworkType != that.primaryNetworkType) {
                return false;
            }
        }
        boolean this_present_smartConnectInfo = isSetSmartConnectInfo();
        boolean that_present_smartConnectInfo = that.isSetSmartConnectInfo();
        if (this_present_smartConnectInfo || that_present_smartConnectInfo) {
            if (!this_present_smartConnectInfo || !that_present_smartConnectInfo) {
                return false;
            }
            if (!this.smartConnectInfo.equals(that.smartConnectInfo)) {
                return false;
            }
        }
        boolean this_present_ssid = isSetSsid();
        boolean that_present_ssid = that.isSetSsid();
        if (this_present_ssid || that_present_ssid) {
            if (!this_present_ssid || !that_present_ssid) {
                return false;
            }
            if (!this.ssid.equals(that.ssid)) {
                return false;
            }
        }
        boolean this_present_ipv4 = isSetIpv4();
        boolean that_present_ipv4 = that.isSetIpv4();
        if (this_present_ipv4 || that_present_ipv4) {
            if (!this_present_ipv4 || !that_present_ipv4) {
                return false;
            }
            if (!this.ipv4.equals(that.ipv4)) {
                return false;
            }
        }
        boolean this_present_ipv6 = isSetIpv6();
        boolean that_present_ipv6 = that.isSetIpv6();
        if (this_present_ipv6 || that_present_ipv6) {
            if (!this_present_ipv6 || !that_present_ipv6) {
                return false;
            }
            if (!this.ipv6.equals(that.ipv6)) {
                return false;
            }
        }
        boolean this_present_gateway = isSetGateway();
        boolean that_present_gateway = that.isSetGateway();
        if (this_present_gateway || that_present_gateway) {
            if (!this_present_gateway || !that_present_gateway) {
                return false;
            }
            if (!this.gateway.equals(that.gateway)) {
                return false;
            }
        }
        boolean this_present_dnsPrimary = isSetDnsPrimary();
        boolean that_present_dnsPrimary = that.isSetDnsPrimary();
        if (this_present_dnsPrimary || that_present_dnsPrimary) {
            if (!this_present_dnsPrimary || !that_present_dnsPrimary) {
                return false;
            }
            if (!this.dnsPrimary.equals(that.dnsPrimary)) {
                return false;
            }
        }
        boolean this_present_dnsSecondary = isSetDnsSecondary();
        boolean that_present_dnsSecondary = that.isSetDnsSecondary();
        if (this_present_dnsSecondary || that_present_dnsSecondary) {
            if (!this_present_dnsSecondary || !that_present_dnsSecondary) {
                return false;
            }
            if (!this.dnsSecondary.equals(that.dnsSecondary)) {
                return false;
            }
        }
        boolean this_present_macAddresses = isSetMacAddresses();
        boolean that_present_macAddresses = that.isSetMacAddresses();
        if (this_present_macAddresses || that_present_macAddresses) {
            if (!this_present_macAddresses || !that_present_macAddresses) {
                return false;
            }
            // Uses java.util map equality: the same keys mapped to equal values, whatever the
            // insertion order or map class.
            if (!this.macAddresses.equals(that.macAddresses)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes each field's presence before its value, in the same order that equals checks them,
        // so equal records produce the same hash. An unset field contributes only false.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_version = isSetVersion();
        builder.append(present_version);
        if (present_version) {
            builder.append(this.version);
        }
        // A constant true stands in for the presence of primaryNetworkType, matching equals, which
        // ignores its flag.
        builder.append(true);
        builder.append(this.primaryNetworkType);
        boolean present_smartConnectInfo = isSetSmartConnectInfo();
        builder.append(present_smartConnectInfo);
        if (present_smartConnectInfo) {
            builder.append(this.smartConnectInfo);
        }
        boolean present_ssid = isSetSsid();
        builder.append(present_ssid);
        if (present_ssid) {
            builder.append(this.ssid);
        }
        boolean present_ipv4 = isSetIpv4();
        builder.append(present_ipv4);
        if (present_ipv4) {
            builder.append(this.ipv4);
        }
        boolean present_ipv6 = isSetIpv6();
        builder.append(present_ipv6);
        if (present_ipv6) {
            builder.append(this.ipv6);
        }
        boolean present_gateway = isSetGateway();
        builder.append(present_gateway);
        if (present_gateway) {
            builder.append(this.gateway);
        }
        boolean present_dnsPrimary = isSetDnsPrimary();
        builder.append(present_dnsPrimary);
        if (present_dnsPrimary) {
            builder.append(this.dnsPrimary);
        }
        boolean present_dnsSecondary = isSetDnsSecondary();
        builder.append(present_dnsSecondary);
        if (present_dnsSecondary) {
            builder.append(this.dnsSecondary);
        }
        boolean present_macAddresses = isSetMacAddresses();
        builder.append(present_macAddresses);
        if (present_macAddresses) {
            builder.append(this.macAddresses);
        }
        return builder.toHashCode();
    }

    /**
     * Records of different classes are ordered by class name. Otherwise the fields are compared in
     * id order, presence first and value second, and the first non-zero result is returned. A null
     * argument throws NullPointerException from getClass.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        NetworkInformation other = (NetworkInformation) otherObject;
        int lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVersion()) {
            lastComparison = TBaseHelper.compareTo(this.version, other.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Here the primaryNetworkType flag is consulted. With both flags cleared the values are
        // never compared, so flags false with values 3 and 7 give 0 from this step.
        lastComparison = TBaseHelper.compareTo(isSetPrimaryNetworkType(), other.isSetPrimaryNetworkType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPrimaryNetworkType()) {
            lastComparison = TBaseHelper.compareTo(this.primaryNetworkType, other.primaryNetworkType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetSmartConnectInfo(), other.isSetSmartConnectInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSmartConnectInfo()) {
            // Delegates to SmartConnectInfo's own ordering. This line is reached only when both
            // sides are set, because the presence comparison just above returns otherwise.
            lastComparison = this.smartConnectInfo.compareTo(other.smartConnectInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetSsid(), other.isSetSsid());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSsid()) {
            lastComparison = TBaseHelper.compareTo(this.ssid, other.ssid);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetIpv4(), other.isSetIpv4());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIpv4()) {
            lastComparison = this.ipv4.compareTo(other.ipv4);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetIpv6(), other.isSetIpv6());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIpv6()) {
            lastComparison = this.ipv6.compareTo(other.ipv6);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetGateway(), other.isSetGateway());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGateway()) {
            lastComparison = TBaseHelper.compareTo(this.gateway, other.gateway);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDnsPrimary(), other.isSetDnsPrimary());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDnsPrimary()) {
            lastComparison = TBaseHelper.compareTo(this.dnsPrimary, other.dnsPrimary);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDnsSecondary(), other.isSetDnsSecondary());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDnsSecondary()) {
            lastComparison = TBaseHelper.compareTo(this.dnsSecondary, other.dnsSecondary);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetMacAddresses(), other.isSetMacAddresses());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMacAddresses()) {
            // TBaseHelper compares the two maps. This line runs only when both maps are present.
            lastComparison = TBaseHelper.compareTo(this.macAddresses, other.macAddresses);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // version, primaryNetworkType and smartConnectInfo are printed on every call, with a null
        // value written as the text null. The fields after them appear only when set.
        StringBuffer sb = new StringBuffer("NetworkInformation(");
        sb.append("version:");
        if (this.version == null) {
            sb.append("null");
        } else {
            sb.append(this.version);
        }
        if (!false) {
            sb.append(", ");
        }
        sb.append("primaryNetworkType:");
        // The int is printed as held, even when its flag is cleared.
        sb.append(this.primaryNetworkType);
        if (!false) {
            sb.append(", ");
        }
        sb.append("smartConnectInfo:");
        if (this.smartConnectInfo == null) {
            sb.append("null");
        } else {
            sb.append(this.smartConnectInfo);
        }
        // first starts false and is never set to true, so each optional field that gets printed is
        // preceded by a comma and space. Example: with only ssid set to home, the result is
        // NetworkInformation(version:null, primaryNetworkType:0, smartConnectInfo:null,
        // ssid:home).
        boolean first = false;
        if (isSetSsid()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("ssid:");
            if (this.ssid == null) {
                sb.append("null");
            } else {
                sb.append(this.ssid);
            }
            first = false;
        }
        if (isSetIpv4()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("ipv4:");
            if (this.ipv4 == null) {
                sb.append("null");
            } else {
                sb.append(this.ipv4);
            }
            first = false;
        }
        if (isSetIpv6()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("ipv6:");
            if (this.ipv6 == null) {
                sb.append("null");
            } else {
                sb.append(this.ipv6);
            }
            first = false;
        }
        if (isSetGateway()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("gateway:");
            if (this.gateway == null) {
                sb.append("null");
            } else {
                sb.append(this.gateway);
            }
            first = false;
        }
        if (isSetDnsPrimary()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("dnsPrimary:");
            if (this.dnsPrimary == null) {
                sb.append("null");
            } else {
                sb.append(this.dnsPrimary);
            }
            first = false;
        }
        if (isSetDnsSecondary()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("dnsSecondary:");
            if (this.dnsSecondary == null) {
                sb.append("null");
            } else {
                sb.append(this.dnsSecondary);
            }
            first = false;
        }
        if (isSetMacAddresses()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("macAddresses:");
            if (this.macAddresses == null) {
                sb.append("null");
            } else {
                // Uses the map's own toString, so the entry order follows the map implementation.
                // For a HashMap that order need not match insertion order.
                sb.append(this.macAddresses);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}

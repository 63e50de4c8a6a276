/*
 * Holds a device's network details as a record of ten numbered fields, with getters, setters and
 * presence checks, plus value equality, hashing, ordering and text output. Reference fields count
 * as present when they are non-null. The int primaryNetworkType has no null, so its presence lives
 * in a one-slot boolean array. The three-argument constructor and setPrimaryNetworkType switch
 * that flag on, and clear and unsetPrimaryNetworkType switch it off. equals, hashCode and
 * compareTo walk the fields in id order, checking presence first and then value. The copy
 * constructor builds new SmartConnectInfo, IPAddress and HashMap instances instead of sharing the
 * source's.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class NetworkInformation{
    /**
     * Slot in __isset_vector that holds primaryNetworkType's presence flag; it matches
     * isSetIndex=0 on that field's annotation.
     */
    private static final int __PRIMARYNETWORKTYPE_ISSET_ID = 0;
    /**
     * Presence flags for primitive fields, which cannot use null to mean unset. Both constructors
     * allocate it with length 1, and the copy constructor copies the source's whole array into its
     * own, so adding a slot means changing both allocations.
     */
    private boolean[] __isset_vector;
    /**
     * The id numbers give the field order that equals, hashCode, compareTo and toString all
     * follow.
     */
    @TFieldMetadata(id=1)
    public String version;
    /**
     * A value of 0 cannot be told apart from never having been assigned, so isSetIndex ties this
     * field to the flag slot above.
     */
    @TFieldMetadata(id=2, isSetIndex=0)
    public int primaryNetworkType;
    @TFieldMetadata(id=3)
    public SmartConnectInfo smartConnectInfo;
    @TFieldMetadata(id=4)
    public String ssid;
    @TFieldMetadata(id=5)
    public IPAddress ipv4;
    @TFieldMetadata(id=6)
    public IPAddress ipv6;
    @TFieldMetadata(id=7)
    public String gateway;
    @TFieldMetadata(id=8)
    public String dnsPrimary;
    @TFieldMetadata(id=9)
    public String dnsSecondary;
    /**
     * Null until setMacAddresses or the first putToMacAddresses call; a null map and an empty map
     * are different states for isSetMacAddresses.
     */
    @TFieldMetadata(id=10)
    public Map<String,String> macAddresses;

    /**
     * Every reference field starts null and the single flag starts false, so a new instance
     * reports each field unset.
     */
    public NetworkInformation() {
        __isset_vector = new boolean [1];
    }


    /**
     * this() must run first so the flag array exists before setPrimaryNetworkTypeIsSet writes to
     * it. The type is marked set even when 0 is passed, and the seven later fields stay null.
     */
    public NetworkInformation(
            String version, int primaryNetworkType, SmartConnectInfo smartConnectInfo) {
        this();
        this.version = version;
        this.primaryNetworkType = primaryNetworkType;
        setPrimaryNetworkTypeIsSet(true);
        this.smartConnectInfo = smartConnectInfo;
    }

    /**
     * Performs a deep copy on other.
     */
    public NetworkInformation(NetworkInformation other) {
        __isset_vector = new boolean [1];
        // The copy keeps the source's flag, so a copy of an object whose type was never set also
        // reports it unset, even though the int value is copied as well.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        // Strings are immutable, so sharing the reference is enough here; a null source field
        // leaves this one null.
        if (other.version != null) {
            this.version = other.version;
        }
        this.primaryNetworkType = other.primaryNetworkType;
        if (other.smartConnectInfo != null) {
            // The nested record gets its own instance from its copy constructor rather than
            // sharing the source's.
            this.smartConnectInfo = new SmartConnectInfo(other.smartConnectInfo);
        }
        if (other.ssid != null) {
            this.ssid = other.ssid;
        }
        if (other.ipv4 != null) {
            this.ipv4 = new IPAddress(other.ipv4);
        }
        if (other.ipv6 != null) {
            this.ipv6 = new IPAddress(other.ipv6);
        }
        if (other.gateway != null) {
            this.gateway = other.gateway;
        }
        if (other.dnsPrimary != null) {
            this.dnsPrimary = other.dnsPrimary;
        }
        if (other.dnsSecondary != null) {
            this.dnsSecondary = other.dnsSecondary;
        }
        if (other.macAddresses != null) {
            // Builds a separate HashMap with the same key-value pairs, so later puts on either map
            // do not show in the other. A null source map stays null rather than becoming empty.
            Map<String,String> __this__macAddresses = new HashMap<String,String>();
            for (java.util.Map.Entry<String, String> other_element : other.macAddresses.entrySet()) {

                String other_element_key = other_element.getKey();
                String other_element_value = other_element.getValue();

                String __this__macAddresses_copy_key = other_element_key;

                String __this__macAddresses_copy_value = other_element_value;

                __this__macAddresses.put(__this__macAddresses_copy_key, __this__macAddresses_copy_value);
            }
            this.macAddresses = __this__macAddresses;
        }
    }

    /**
     * Returns a new object through the copy constructor, with the same field presence and values
     * as this one.
     */
    public NetworkInformation deepCopy() {
        return new NetworkInformation(this);
    }

    /**
     * Returns the object to the state of the no-argument constructor: each reference field null,
     * the flag false and the int reset to 0.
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

    /**
     * Has the same effect as setVersion(null).
     */
    public void unsetVersion() {
        this.version = null;
    }

    /** Returns true if field version is set (has been assigned a value) and false otherwise */
    public boolean isSetVersion() {
        return this.version != null;
    }

    /**
     * Passing true does nothing, because a reference field only becomes present once it is given a
     * non-null value; passing false nulls the field.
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
        setPrimaryNetworkTypeIsSet(true);
    }

    /**
     * Only the flag is cleared. The old int stays in the field, so getPrimaryNetworkType and
     * toString still show it.
     */
    public void unsetPrimaryNetworkType() {
        __isset_vector[__PRIMARYNETWORKTYPE_ISSET_ID] = false;
    }

    /** Returns true if field primaryNetworkType is set (has been assigned a value) and false otherwise */
    public boolean isSetPrimaryNetworkType() {
        return __isset_vector[__PRIMARYNETWORKTYPE_ISSET_ID];
    }

    /**
     * Writes the flag without touching the value, so calling it with true marks whatever int is
     * stored, including 0, as present.
     */
    public void setPrimaryNetworkTypeIsSet(boolean value) {
        __isset_vector[__PRIMARYNETWORKTYPE_ISSET_ID] = value;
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

    /** Returns true if field smartConnectInfo is set (has been assigned a value) and false otherwise */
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

    /** Returns true if field ssid is set (has been assigned a value) and false otherwise */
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

    /** Returns true if field ipv4 is set (has been assigned a value) and false otherwise */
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

    /** Returns true if field ipv6 is set (has been assigned a value) and false otherwise */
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

    /** Returns true if field gateway is set (has been assigned a value) and false otherwise */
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

    /** Returns true if field dnsPrimary is set (has been assigned a value) and false otherwise */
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

    /** Returns true if field dnsSecondary is set (has been assigned a value) and false otherwise */
    public boolean isSetDnsSecondary() {
        return this.dnsSecondary != null;
    }

    public void setDnsSecondaryIsSet(boolean value) {
        if (!value) {
            this.dnsSecondary = null;
        }
    }

    /**
     * A map that was never set reads as size 0 instead of throwing.
     */
    public int getMacAddressesSize() {
        return (this.macAddresses == null) ? 0 : this.macAddresses.size();
    }

    /**
     * Creates the map on first use. put replaces an existing value for the same key, so the size
     * counts distinct keys. For example, put("eth0", a) followed by put("eth0", b) leaves size 1
     * with value b.
     */
    public void putToMacAddresses(String key, String val) {
        if (this.macAddresses == null) {
            this.macAddresses = new HashMap<String,String>();
        }
        this.macAddresses.put(key, val);
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this object and its
     * equality and hash.
     */
    public Map<String,String> getMacAddresses() {
        return this.macAddresses;
    }

    /**
     * Stores the caller's map itself, so the caller's later changes to that map show up here.
     */
    public void setMacAddresses(Map<String,String> macAddresses) {
        this.macAddresses = macAddresses;
    }

    public void unsetMacAddresses() {
        this.macAddresses = null;
    }

    /** Returns true if field macAddresses is set (has been assigned a value) and false otherwise */
    public boolean isSetMacAddresses() {
        return this.macAddresses != null;
    }

    public void setMacAddressesIsSet(boolean value) {
        if (!value) {
            this.macAddresses = null;
        }
    }

    /**
     * Any object that is not a NetworkInformation, including null, is unequal; otherwise the typed
     * overload decides.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof NetworkInformation)
            return this.equals((NetworkInformation)that);
        return false;
    }

    /**
     * Checks each field in id order. A field must be present in both objects or in neither, and if
     * present in both its values must be equal. For example, version null here and "1" in that
     * gives false at the first check, before any other field is read.
     */
    public boolean equals(NetworkInformation that) {
        if (that == null)
            return false;

        boolean this_present_version = true && this.isSetVersion();
        boolean that_present_version = true && that.isSetVersion();
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version))
                return false;
            if (!this.version.equals(that.version))
                return false;
        }

        // Presence is forced true on both sides, so the int values are compared whatever the flag
        // says. Two objects that both hold 0 are equal here even if only one has the flag set.
        boolean this_present_primaryNetworkType = true;
        boolean that_present_primaryNetworkType = true;
        if (this_present_primaryNetworkType || that_present_primaryNetworkType) {
            if (!(this_present_primaryNetworkType && that_present_primaryNetworkType))
                return false;
            if (this.primaryNetworkType != that.primaryNetworkType)
                return false;
        }

        boolean this_present_smartConnectInfo = true && this.isSetSmartConnectInfo();
        boolean that_present_smartConnectInfo = true && that.isSetSmartConnectInfo();
        if (this_present_smartConnectInfo || that_present_smartConnectInfo) {
            if (!(this_present_smartConnectInfo && that_present_smartConnectInfo))
                return false;
            if (!this.smartConnectInfo.equals(that.smartConnectInfo))
                return false;
        }

        boolean this_present_ssid = true && this.isSetSsid();
        boolean that_present_ssid = true && that.isSetSsid();
        if (this_present_ssid || that_present_ssid) {
            if (!(this_present_ssid && that_present_ssid))
                return false;
            if (!this.ssid.equals(that.ssid))
                return false;
        }

        boolean this_present_ipv4 = true && this.isSetIpv4();
        boolean that_present_ipv4 = true && that.isSetIpv4();
        if (this_present_ipv4 || that_present_ipv4) {
            if (!(this_present_ipv4 && that_present_ipv4))
                return false;
            if (!this.ipv4.equals(that.ipv4))
                return false;
        }

        boolean this_present_ipv6 = true && this.isSetIpv6();
        boolean that_present_ipv6 = true && that.isSetIpv6();
        if (this_present_ipv6 || that_present_ipv6) {
            if (!(this_present_ipv6 && that_present_ipv6))
                return false;
            if (!this.ipv6.equals(that.ipv6))
                return false;
        }

        boolean this_present_gateway = true && this.isSetGateway();
        boolean that_present_gateway = true && that.isSetGateway();
        if (this_present_gateway || that_present_gateway) {
            if (!(this_present_gateway && that_present_gateway))
                return false;
            if (!this.gateway.equals(that.gateway))
                return false;
        }

        boolean this_present_dnsPrimary = true && this.isSetDnsPrimary();
        boolean that_present_dnsPrimary = true && that.isSetDnsPrimary();
        if (this_present_dnsPrimary || that_present_dnsPrimary) {
            if (!(this_present_dnsPrimary && that_present_dnsPrimary))
                return false;
            if (!this.dnsPrimary.equals(that.dnsPrimary))
                return false;
        }

        boolean this_present_dnsSecondary = true && this.isSetDnsSecondary();
        boolean that_present_dnsSecondary = true && that.isSetDnsSecondary();
        if (this_present_dnsSecondary || that_present_dnsSecondary) {
            if (!(this_present_dnsSecondary && that_present_dnsSecondary))
                return false;
            if (!this.dnsSecondary.equals(that.dnsSecondary))
                return false;
        }

        boolean this_present_macAddresses = true && this.isSetMacAddresses();
        boolean that_present_macAddresses = true && that.isSetMacAddresses();
        if (this_present_macAddresses || that_present_macAddresses) {
            if (!(this_present_macAddresses && that_present_macAddresses))
                return false;
            // Uses Map.equals, which needs the same key-value pairs and does not depend on entry
            // order or on which Map class holds them.
            if (!this.macAddresses.equals(that.macAddresses))
                return false;
        }

        return true;
    }

    /**
     * Follows the same presence rules as equals, so objects that equals calls equal get the same
     * hash. Each field adds a presence boolean, then its value only if it is present.
     * primaryNetworkType always adds true and its int, whatever its flag says.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_version = true && (isSetVersion());
        builder.append(present_version);
        if (present_version)
            builder.append(version);

        boolean present_primaryNetworkType = true;
        builder.append(present_primaryNetworkType);
        if (present_primaryNetworkType)
            builder.append(primaryNetworkType);

        boolean present_smartConnectInfo = true && (isSetSmartConnectInfo());
        builder.append(present_smartConnectInfo);
        if (present_smartConnectInfo)
            builder.append(smartConnectInfo);

        boolean present_ssid = true && (isSetSsid());
        builder.append(present_ssid);
        if (present_ssid)
            builder.append(ssid);

        boolean present_ipv4 = true && (isSetIpv4());
        builder.append(present_ipv4);
        if (present_ipv4)
            builder.append(ipv4);

        boolean present_ipv6 = true && (isSetIpv6());
        builder.append(present_ipv6);
        if (present_ipv6)
            builder.append(ipv6);

        boolean present_gateway = true && (isSetGateway());
        builder.append(present_gateway);
        if (present_gateway)
            builder.append(gateway);

        boolean present_dnsPrimary = true && (isSetDnsPrimary());
        builder.append(present_dnsPrimary);
        if (present_dnsPrimary)
            builder.append(dnsPrimary);

        boolean present_dnsSecondary = true && (isSetDnsSecondary());
        builder.append(present_dnsSecondary);
        if (present_dnsSecondary)
            builder.append(dnsSecondary);

        boolean present_macAddresses = true && (isSetMacAddresses());
        builder.append(present_macAddresses);
        if (present_macAddresses)
            builder.append(macAddresses);

        return builder.toHashCode();
    }

    /**
     * A null argument throws NullPointerException at getClass. Objects of another class are
     * ordered by class name. Otherwise each field in id order is compared by presence first, then
     * by value, and the first nonzero result is returned.
     */
    public int compareTo(Object otherObject) {
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        }

        NetworkInformation other = (NetworkInformation)otherObject;
        int lastComparison = 0;

        // Comparing the presence booleans puts false before true, so an object missing a field
        // sorts ahead of one that has it, whatever the later fields hold.
        lastComparison = TBaseHelper.compareTo(this.isSetVersion(), other.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Both sides are known to have the same presence at this point, so checking this side
        // alone is enough to decide whether values can be compared.
        if (this.isSetVersion()) {
            lastComparison = TBaseHelper.compareTo(this.version, other.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Here presence comes from the flag. An object whose type was never set sorts before one
        // where it was set, even if both hold 0.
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
        lastComparison = TBaseHelper.compareTo(this.isSetSmartConnectInfo(), other.isSetSmartConnectInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetSmartConnectInfo()) {
            // Both values are non-null here because the presence check above matched; ordering
            // comes from the nested record's own compareTo.
            lastComparison = this.smartConnectInfo.compareTo(other.smartConnectInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetSsid(), other.isSetSsid());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetSsid()) {
            lastComparison = TBaseHelper.compareTo(this.ssid, other.ssid);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetIpv4(), other.isSetIpv4());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetIpv4()) {
            // The order of the addresses comes from IPAddress.compareTo; ipv6 below is compared
            // the same way.
            lastComparison = this.ipv4.compareTo(other.ipv4);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetIpv6(), other.isSetIpv6());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetIpv6()) {
            lastComparison = this.ipv6.compareTo(other.ipv6);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetGateway(), other.isSetGateway());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetGateway()) {
            lastComparison = TBaseHelper.compareTo(this.gateway, other.gateway);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetDnsPrimary(), other.isSetDnsPrimary());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetDnsPrimary()) {
            lastComparison = TBaseHelper.compareTo(this.dnsPrimary, other.dnsPrimary);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetDnsSecondary(), other.isSetDnsSecondary());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetDnsSecondary()) {
            lastComparison = TBaseHelper.compareTo(this.dnsSecondary, other.dnsSecondary);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetMacAddresses(), other.isSetMacAddresses());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetMacAddresses()) {
            // Both maps are non-null here, and TBaseHelper supplies their ordering.
            lastComparison = TBaseHelper.compareTo(this.macAddresses, other.macAddresses);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * version, primaryNetworkType and smartConnectInfo are always written, with null shown as
     * "null"; the later fields appear only when non-null. The int is printed whether or not its
     * flag is set. For example, new NetworkInformation("1", 2, null) prints
     * NetworkInformation(version:1, primaryNetworkType:2, smartConnectInfo:null).
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("NetworkInformation(");
        sb.append("version:");
        if (this.version == null) {
            sb.append("null");
        } else {
            sb.append(this.version);
        }
        sb.append(", ");
        sb.append("primaryNetworkType:");
        sb.append(this.primaryNetworkType);
        sb.append(", ");
        sb.append("smartConnectInfo:");
        if (this.smartConnectInfo == null) {
            sb.append("null");
        } else {
            sb.append(this.smartConnectInfo);
        }
        if (this.ssid != null) {
            sb.append(", ");
            sb.append("ssid:");
            if (this.ssid == null) {
                sb.append("null");
            } else {
                sb.append(this.ssid);
            }
        }
        if (this.ipv4 != null) {
            sb.append(", ");
            sb.append("ipv4:");
            if (this.ipv4 == null) {
                sb.append("null");
            } else {
                sb.append(this.ipv4);
            }
        }
        if (this.ipv6 != null) {
            sb.append(", ");
            sb.append("ipv6:");
            if (this.ipv6 == null) {
                sb.append("null");
            } else {
                sb.append(this.ipv6);
            }
        }
        if (this.gateway != null) {
            sb.append(", ");
            sb.append("gateway:");
            if (this.gateway == null) {
                sb.append("null");
            } else {
                sb.append(this.gateway);
            }
        }
        if (this.dnsPrimary != null) {
            sb.append(", ");
            sb.append("dnsPrimary:");
            if (this.dnsPrimary == null) {
                sb.append("null");
            } else {
                sb.append(this.dnsPrimary);
            }
        }
        if (this.dnsSecondary != null) {
            sb.append(", ");
            sb.append("dnsSecondary:");
            if (this.dnsSecondary == null) {
                sb.append("null");
            } else {
                sb.append(this.dnsSecondary);
            }
        }
        if (this.macAddresses != null) {
            sb.append(", ");
            sb.append("macAddresses:");
            if (this.macAddresses == null) {
                sb.append("null");
            } else {
                sb.append(this.macAddresses);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * The body is empty, so this returns normally for any combination of set and unset fields.
     */
    public void validate() throws TException {
    }

}

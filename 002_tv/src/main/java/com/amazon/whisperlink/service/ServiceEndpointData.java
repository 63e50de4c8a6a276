/*
 * Holds one discovered service endpoint: a device, the service's description, and a list of
 * channel id strings. Each is optional, and null means unset. Presence is tracked purely by
 * nullness, and equals, hashCode, compareTo, the copy constructor and the Thrift read and write
 * all branch on it field by field. read and write map the members to field ids 1, 2 and 3, so
 * these ids must stay in step with the peer; ServiceDiscoveryCb sends lists of these structs
 * inside its servicesUpdate arguments.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class ServiceEndpointData implements Serializable, TBase {
    public Device device;
    public Description serviceDescription;
    public List<String> channelIds;
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
    private static final TField SERVICE_DESCRIPTION_FIELD_DESC = new TField("serviceDescription", TType.STRUCT, (short) 2);
    private static final TField CHANNEL_IDS_FIELD_DESC = new TField("channelIds", TType.LIST, (short) 3);

    public ServiceEndpointData() {
    }

    public ServiceEndpointData(Device device, Description serviceDescription, List<String> channelIds) {
        this();
        this.device = device;
        this.serviceDescription = serviceDescription;
        this.channelIds = channelIds;
    }

    /**
     * Copies device and serviceDescription through their own copy constructors, and channelIds
     * into a new list holding the same String objects, so later changes to the copy's list do not
     * touch the source. Unset fields stay null, and other must be non-null.
     */
    public ServiceEndpointData(ServiceEndpointData other) {
        if (other.isSetDevice()) {
            this.device = new Device(other.device);
        }
        if (other.isSetServiceDescription()) {
            this.serviceDescription = new Description(other.serviceDescription);
        }
        if (other.isSetChannelIds()) {
            List<String> __this__channelIds = new ArrayList<>();
            for (String other_element : other.channelIds) {
                __this__channelIds.add(other_element);
            }
            this.channelIds = __this__channelIds;
        }
    }

    /**
     * Returns an independent copy built by the copy constructor above.
     */
    public ServiceEndpointData deepCopy() {
        return new ServiceEndpointData(this);
    }

    public void clear() {
        this.device = null;
        this.serviceDescription = null;
        this.channelIds = null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void unsetDevice() {
        this.device = null;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    /**
     * Passing true does nothing, because presence is just a non-null value; only false changes
     * anything, by clearing the field.
     */
    public void setDeviceIsSet(boolean value) {
        if (!value) {
            this.device = null;
        }
    }

    public Description getServiceDescription() {
        return this.serviceDescription;
    }

    public void setServiceDescription(Description serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public void unsetServiceDescription() {
        this.serviceDescription = null;
    }

    public boolean isSetServiceDescription() {
        return this.serviceDescription != null;
    }

    public void setServiceDescriptionIsSet(boolean value) {
        if (!value) {
            this.serviceDescription = null;
        }
    }

    public int getChannelIdsSize() {
        // Reports 0 for an unset list, so callers cannot tell unset from empty through this
        // method.
        return this.channelIds == null ? 0 : this.channelIds.size();
    }

    public Iterator<String> getChannelIdsIterator() {
        // Returns null rather than an empty iterator when the list is unset, so callers must check
        // before iterating.
        return this.channelIds == null ? null : this.channelIds.iterator();
    }

    public void addToChannelIds(String elem) {
        // Creates the list lazily on the first add, which also makes the field count as set.
        if (this.channelIds == null) {
            this.channelIds = new ArrayList<>();
        }
        this.channelIds.add(elem);
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<String> getChannelIds() {
        return this.channelIds;
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public void unsetChannelIds() {
        this.channelIds = null;
    }

    public boolean isSetChannelIds() {
        return this.channelIds != null;
    }

    public void setChannelIdsIsSet(boolean value) {
        if (!value) {
            this.channelIds = null;
        }
    }

    /**
     * Any argument that is not a ServiceEndpointData, including null, is unequal; all others go to
     * the typed overload.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ServiceEndpointData) {
            return equals((ServiceEndpointData) that);
        }
        return false;
    }

    /**
     * Compares fields in the order device, serviceDescription, channelIds. Two unset fields match,
     * one set and one unset do not, and two set fields must be equal by their own equals. The list
     * comparison is order-sensitive, so [a, b] and [b, a] differ.
     */
    public boolean equals(ServiceEndpointData that) {
        if (that == null) {
            return false;
        }
        boolean this_present_device = true && isSetDevice();
        boolean that_present_device = true && that.isSetDevice();
        if ((this_present_device || that_present_device) && (!this_present_device || !that_present_device || !this.device.equals(that.device))) {
            return false;
        }
        boolean this_present_serviceDescription = true && isSetServiceDescription();
        boolean that_present_serviceDescription = true && that.isSetServiceDescription();
        if ((this_present_serviceDescription || that_present_serviceDescription) && (!this_present_serviceDescription || !that_present_serviceDescription || !this.serviceDescription.equals(that.serviceDescription))) {
            return false;
        }
        boolean this_present_channelIds = true && isSetChannelIds();
        boolean that_present_channelIds = true && that.isSetChannelIds();
        if (this_present_channelIds || that_present_channelIds) {
            return this_present_channelIds && that_present_channelIds && this.channelIds.equals(that.channelIds);
        }
        return true;
    }

    /**
     * Appends a presence flag before each set value, so an unset field and a set one hash
     * differently, which keeps hashCode consistent with equals.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_device = isSetDevice();
        builder.append(present_device);
        if (present_device) {
            builder.append(this.device);
        }
        boolean present_serviceDescription = isSetServiceDescription();
        builder.append(present_serviceDescription);
        if (present_serviceDescription) {
            builder.append(this.serviceDescription);
        }
        boolean present_channelIds = isSetChannelIds();
        builder.append(present_channelIds);
        if (present_channelIds) {
            builder.append(this.channelIds);
        }
        return builder.toHashCode();
    }

    /**
     * Orders objects of different classes by class name. For this class, it compares fields in
     * declaration order: presence first, with an unset field sorting before a set one, then the
     * values of fields set on both sides. It returns the first nonzero result. otherObject must be
     * non-null, since getClass is called on it.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        ServiceEndpointData other = (ServiceEndpointData) otherObject;
        int lastComparison = TBaseHelper.compareTo(isSetDevice(), other.isSetDevice());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Reached only when both sides have a device, because the presence check above already
        // returned on any mismatch.
        if (isSetDevice() && (lastComparison = this.device.compareTo(other.device)) != 0) {
            return lastComparison;
        }
        int lastComparison2 = TBaseHelper.compareTo(isSetServiceDescription(), other.isSetServiceDescription());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (isSetServiceDescription() && (lastComparison2 = this.serviceDescription.compareTo(other.serviceDescription)) != 0) {
            return lastComparison2;
        }
        int lastComparison3 = TBaseHelper.compareTo(isSetChannelIds(), other.isSetChannelIds());
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (isSetChannelIds() && (lastComparison3 = TBaseHelper.compareTo(this.channelIds, other.channelIds)) != 0) {
            return lastComparison3;
        }
        return 0;
    }

    /**
     * Reads fields until STOP. Unknown ids, and known ids with a different wire type, are skipped,
     * leaving that member unchanged. Members absent from the stream keep their previous values, so
     * reading into a reused instance keeps stale members unless clear() is called first.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    }
                case 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceDescription = new Description();
                        this.serviceDescription.read(iprot);
                        break;
                    }
                case 3:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        TList _list0 = iprot.readListBegin();
                        // Sized from the declared element count so the loop never grows the list;
                        // a repeated field 3 replaces the earlier list.
                        this.channelIds = new ArrayList(_list0.size);
                        for (int _i2 = 0; _i2 < _list0.size; _i2++) {
                            String _elem1 = iprot.readString();
                            this.channelIds.add(_elem1);
                        }
                        iprot.readListEnd();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    /**
     * Writes only set members, each under its field id; an empty channelIds list is still written,
     * with size 0, and so reads back as set.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("ServiceEndpointData"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.serviceDescription != null) {
            oprot.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
            this.serviceDescription.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.channelIds != null) {
            oprot.writeFieldBegin(CHANNEL_IDS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.channelIds.size()));
            for (String _iter3 : this.channelIds) {
                oprot.writeString(_iter3);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Always prints all three members, with null for unset ones, e.g.
     * ServiceEndpointData(device:null, serviceDescription:null, channelIds:null). first is cleared
     * after each of the first two members, so each later member gets a leading comma.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ServiceEndpointData(");
        boolean first = true;
        sb.append("device:");
        if (this.device == null) {
            sb.append("null");
        } else {
            sb.append(this.device);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("serviceDescription:");
        if (this.serviceDescription == null) {
            sb.append("null");
        } else {
            sb.append(this.serviceDescription);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("channelIds:");
        if (this.channelIds == null) {
            sb.append("null");
        } else {
            sb.append(this.channelIds);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so read and write accept any combination of set and unset members.
     */
    public void validate() throws TException {
    }
}

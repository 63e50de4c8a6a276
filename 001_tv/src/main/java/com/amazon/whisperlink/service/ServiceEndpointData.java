/*
 * Holds one endpoint record, made of a Device, a service Description and a list of channel id
 * strings, and moves it to and from a Thrift protocol stream. Each field is optional, and a null
 * reference means absent. The isSet and unset methods, equals, hashCode, compareTo and write all
 * test presence the same way. read fills the fields from a stream one field at a time, and write
 * emits only the present ones, each tagged with ids 1 to 3 from the static descriptors, so writer
 * and reader must agree on those ids and types.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class ServiceEndpointData implements TSerializable, Comparable, Serializable {
    /**
     * These descriptors fix the wire id and type of each member. read matches incoming fields
     * against them by id and type, and write uses them as the field headers.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short)1);
    private static final TField SERVICE_DESCRIPTION_FIELD_DESC = new TField("serviceDescription", TType.STRUCT, (short)2);
    private static final TField CHANNEL_IDS_FIELD_DESC = new TField("channelIds", TType.LIST, (short)3);
    public Device device;
    public Description serviceDescription;
    public List<String> channelIds;
    
    /**
     * Leaves all three fields null, that is absent, for read or the setters to fill later.
     */
    public ServiceEndpointData() {
    }
    
    /**
     * Stores the given references as they are, so the list passed in is shared with the caller,
     * and later changes to it show up here.
     */
    public ServiceEndpointData(final Device device, final Description serviceDescription, final List<String> channelIds) {
        this();
        this.device = device;
        this.serviceDescription = serviceDescription;
        this.channelIds = channelIds;
    }
    
    /**
     * Device and Description are rebuilt through their own copy constructors, and the channel ids
     * go into a new ArrayList, so adding to or removing from either list later does not touch the
     * other. The String elements are shared, which is harmless because Strings are immutable.
     * Absent fields stay null.
     */
    public ServiceEndpointData(final ServiceEndpointData other) {
        if (other.isSetDevice()) {
            this.device = new Device(other.device);
        }
        if (other.isSetServiceDescription()) {
            this.serviceDescription = new Description(other.serviceDescription);
        }
        if (other.isSetChannelIds()) {
            final List<String> list = new ArrayList<String>();
            for (final String other_element : other.channelIds) {
                list.add(other_element);
            }
            this.channelIds = list;
        }
    }
    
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
    
    public void setDevice(final Device device) {
        this.device = device;
    }
    
    public void unsetDevice() {
        this.device = null;
    }
    
    public boolean isSetDevice() {
        return this.device != null;
    }
    
    /**
     * Only false has an effect, and it clears the field. Passing true does nothing, because
     * presence is just a non-null value and there is nothing to set.
     */
    public void setDeviceIsSet(final boolean value) {
        if (!value) {
            this.device = null;
        }
    }
    
    public Description getServiceDescription() {
        return this.serviceDescription;
    }
    
    public void setServiceDescription(final Description serviceDescription) {
        this.serviceDescription = serviceDescription;
    }
    
    public void unsetServiceDescription() {
        this.serviceDescription = null;
    }
    
    public boolean isSetServiceDescription() {
        return this.serviceDescription != null;
    }
    
    public void setServiceDescriptionIsSet(final boolean value) {
        if (!value) {
            this.serviceDescription = null;
        }
    }
    
    /**
     * Returns 0 for an absent list, while getChannelIdsIterator returns null in that case, so
     * callers that iterate should check isSetChannelIds or the size first.
     */
    public int getChannelIdsSize() {
        return (this.channelIds == null) ? 0 : this.channelIds.size();
    }
    
    public Iterator<String> getChannelIdsIterator() {
        return (this.channelIds == null) ? null : this.channelIds.iterator();
    }
    
    /**
     * Creates the list on first use, so adding to an absent list makes it present with one
     * element.
     */
    public void addToChannelIds(final String elem) {
        if (this.channelIds == null) {
            this.channelIds = new ArrayList<String>();
        }
        this.channelIds.add(elem);
    }
    
    public List<String> getChannelIds() {
        return this.channelIds;
    }
    
    public void setChannelIds(final List<String> channelIds) {
        this.channelIds = channelIds;
    }
    
    public void unsetChannelIds() {
        this.channelIds = null;
    }
    
    public boolean isSetChannelIds() {
        return this.channelIds != null;
    }
    
    public void setChannelIdsIsSet(final boolean value) {
        if (!value) {
            this.channelIds = null;
        }
    }
    
    @Override
    public boolean equals(final Object that) {
        return that != null && that instanceof ServiceEndpointData && this.equals((ServiceEndpointData)that);
    }
    
    /**
     * Two fields match when both are absent, or when both are present and equal by their own
     * equals; one absent and one present makes the records unequal. Example: records with null
     * devices, equal descriptions and lists ["a"] and ["a"] are equal, but a null list against an
     * empty list is not.
     */
    public boolean equals(final ServiceEndpointData that) {
        if (that == null) {
            return false;
        }
        final boolean this_present_device = this.device != null;
        final boolean that_present_device = that.device != null;
        if (this_present_device || that_present_device) {
            if (!this_present_device || !that_present_device) {
                return false;
            }
            if (!this.device.equals(that.device)) {
                return false;
            }
        }
        final boolean this_present_serviceDescription = this.serviceDescription != null;
        final boolean that_present_serviceDescription = that.serviceDescription != null;
        if (this_present_serviceDescription || that_present_serviceDescription) {
            if (!this_present_serviceDescription || !that_present_serviceDescription) {
                return false;
            }
            if (!this.serviceDescription.equals(that.serviceDescription)) {
                return false;
            }
        }
        final boolean this_present_channelIds = this.channelIds != null;
        final boolean that_present_channelIds = that.channelIds != null;
        if (this_present_channelIds || that_present_channelIds) {
            if (!this_present_channelIds || !that_present_channelIds) {
                return false;
            }
            if (!this.channelIds.equals(that.channelIds)) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Appends a presence flag before each present value, mirroring equals, so equal records
        // hash alike and an absent field contributes differently from a present one.
        final HashCodeBuilder hcb = new HashCodeBuilder();
        final boolean present_device = this.device != null;
        hcb.append(present_device);
        if (present_device) {
            hcb.append((Object)this.device);
        }
        final boolean present_serviceDescription = this.serviceDescription != null;
        hcb.append(present_serviceDescription);
        if (present_serviceDescription) {
            hcb.append((Object)this.serviceDescription);
        }
        final boolean present_channelIds = this.channelIds != null;
        hcb.append(present_channelIds);
        if (present_channelIds) {
            hcb.append((Object)this.channelIds);
        }
        return hcb.toHashCode();
    }
    
    /**
     * Objects of different classes are ordered by class name. Within this class the fields are
     * compared in id order, device first, and the first non-zero result wins. A null argument
     * throws NullPointerException at getClass.
     */
    @Override
    public int compareTo(final Object otherObject) {
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        }
        final ServiceEndpointData other = (ServiceEndpointData)otherObject;
        final boolean present_device = this.device != null;
        int lastComparison;
        // The boolean comparison puts false before true, so a record lacking a field sorts before
        // one that has it, before any values are looked at.
        if ((lastComparison = TBaseHelper.compareTo(present_device, other.device != null)) != 0) {
            return lastComparison;
        }
        if (present_device && (lastComparison = this.device.compareTo(other.device)) != 0) {
            return lastComparison;
        }
        final boolean present_serviceDescription = this.serviceDescription != null;
        if ((lastComparison = TBaseHelper.compareTo(present_serviceDescription, other.serviceDescription != null)) != 0) {
            return lastComparison;
        }
        if (present_serviceDescription && (lastComparison = this.serviceDescription.compareTo(other.serviceDescription)) != 0) {
            return lastComparison;
        }
        final boolean present_channelIds = this.channelIds != null;
        if ((lastComparison = TBaseHelper.compareTo(present_channelIds, other.channelIds != null)) != 0) {
            return lastComparison;
        }
        // The list comparison looks at sizes first and then at elements in order, so ["z"] sorts
        // before ["a", "b"] because 1 is less than 2.
        if (present_channelIds && (lastComparison = TBaseHelper.compareTo((List)this.channelIds, (List)other.channelIds)) != 0) {
            return lastComparison;
        }
        return 0;
    }
    
    @Override
    public void read(final TProtocol iprot) throws TException {
        // Reads fields until the STOP marker. Nothing is cleared first, so fields absent from the
        // stream keep whatever value this object already had.
        iprot.readStructBegin();
        TField field;
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A known id with an unexpected wire type is skipped rather than rejected, and so is
            // any unknown id. This keeps the stream aligned on the next field, so data carrying
            // extra fields still parses.
            switch (field.id) {
                case 1: {
                    if (field.type == DEVICE_FIELD_DESC.type) {
                        (this.device = new Device()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 2: {
                    if (field.type == SERVICE_DESCRIPTION_FIELD_DESC.type) {
                        (this.serviceDescription = new Description()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 3: {
                    if (field.type == CHANNEL_IDS_FIELD_DESC.type) {
                        final TList list = iprot.readListBegin();
                        // The list header gives the element count, which both presizes the
                        // ArrayList and bounds the loop; each element is read as a string.
                        this.channelIds = new ArrayList<String>(list.size);
                        for (int i = 0; i < list.size; ++i) {
                            final String elem = iprot.readString();
                            this.channelIds.add(elem);
                        }
                        iprot.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                default: {
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // validate has an empty body, so no mix of present and absent fields is rejected on read
        // or write.
        this.validate();
    }
    
    @Override
    public void write(final TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(new TStruct("ServiceEndpointData"));
        // Absent fields are left out of the stream entirely rather than written as empty values.
        if (this.device != null) {
            oprot.writeFieldBegin(ServiceEndpointData.DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.serviceDescription != null) {
            oprot.writeFieldBegin(ServiceEndpointData.SERVICE_DESCRIPTION_FIELD_DESC);
            this.serviceDescription.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.channelIds != null) {
            oprot.writeFieldBegin(ServiceEndpointData.CHANNEL_IDS_FIELD_DESC);
            // The header declares STRING elements and the current size, and the loop must write
            // exactly that many strings or a reader would lose its place.
            oprot.writeListBegin(new TList(TType.STRING, this.channelIds.size()));
            for (final String channelId : this.channelIds) {
                oprot.writeString(channelId);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the struct, and read's loop relies on it to finish.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    @Override
    public String toString() {
        // Renders every field and prints null for absent ones. A record holding only a two-element
        // list prints as ServiceEndpointData(device:null, serviceDescription:null, channelIds:[a,
        // b]).
        final StringBuffer sb = new StringBuffer("ServiceEndpointData(");
        sb.append("device:");
        if (this.device == null) {
            sb.append("null");
        }
        else {
            sb.append(this.device);
        }
        sb.append(", ");
        sb.append("serviceDescription:");
        if (this.serviceDescription == null) {
            sb.append("null");
        }
        else {
            sb.append(this.serviceDescription);
        }
        sb.append(", ");
        sb.append("channelIds:");
        if (this.channelIds == null) {
            sb.append("null");
        }
        else {
            sb.append(this.channelIds);
        }
        sb.append(")");
        return sb.toString();
    }
    
    public void validate() throws TException {
    }
}

/*
 * Holds an Apache Thrift struct that pairs a service id string with a Device and an optional
 * unavailable flag, and moves it to and from a TProtocol stream. read fills fields by numeric id,
 * and write emits only the fields that are present, so presence rather than value decides what
 * goes on the wire. For the two reference fields, presence means non-null. For the boolean,
 * presence is bit 0 of __isset_vector, which the setters, read, write, equals, hashCode, compareTo
 * and toString all consult. equals, hashCode and compareTo treat a field that is absent on both
 * sides as matching.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class DescriptionFilter implements TSerializable, Comparable, Serializable {
    /**
     * The ids here (sid 1, device 2, unavailable 3) are the ones read switches on and the order
     * write emits in; the declaration order does not matter.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 2);
    private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
    private static final TField UNAVAILABLE_FIELD_DESC = new TField("unavailable", TType.BOOL, (short) 3);
    private static final int __UNAVAILABLE_ISSET_ID = 0;
    /**
     * Presence bits for primitive fields, which cannot be null; slot 0 tracks unavailable, and
     * each constructor sizes the array to one.
     */
    private boolean[] __isset_vector;
    public Device device;
    public String sid;
    public boolean unavailable;

    public DescriptionFilter() {
        this.__isset_vector = new boolean[1];
    }

    public DescriptionFilter(String sid, Device device) {
        this();
        this.sid = sid;
        this.device = device;
    }

    /**
     * Copies the presence bit and reuses the immutable sid string, but gives this copy its own
     * Device object built through Device's copy constructor rather than sharing the source's
     * reference.
     */
    public DescriptionFilter(DescriptionFilter __this__toCopy) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(__this__toCopy.__isset_vector, 0, this.__isset_vector, 0, __this__toCopy.__isset_vector.length);
        String sid = __this__toCopy.sid;
        if (sid != null) {
            this.sid = sid;
        }
        if (__this__toCopy.device != null) {
            this.device = new Device(__this__toCopy.device);
        }
        this.unavailable = __this__toCopy.unavailable;
    }

    public DescriptionFilter deepCopy() {
        return new DescriptionFilter(this);
    }

    public void clear() {
        this.sid = null;
        this.device = null;
        // Resetting the bit matters: after clear, unavailable counts as absent for equals,
        // hashCode, write and toString, not as an explicit false.
        setUnavailableIsSet(false);
        this.unavailable = false;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void unsetSid() {
        this.sid = null;
    }

    public boolean isSetSid() {
        return this.sid != null;
    }

    /**
     * Passing true has no effect, because presence of sid is simply non-null; only false changes
     * state, by nulling the field.
     */
    public void setSidIsSet(boolean value) {
        if (!value) {
            this.sid = null;
        }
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

    public void setDeviceIsSet(boolean value) {
        if (!value) {
            this.device = null;
        }
    }

    public boolean isUnavailable() {
        return this.unavailable;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
        // Marks the flag present, so even setUnavailable(false) makes write emit field 3 and makes
        // this filter unequal to one whose flag was never set.
        this.__isset_vector[0] = true;
    }

    public void unsetUnavailable() {
        // Leaves the stored boolean untouched and clears only the bit. That alone hides the value
        // from equals, hashCode, compareTo, write and toString, though isUnavailable still returns
        // it.
        this.__isset_vector[0] = false;
    }

    public boolean isSetUnavailable() {
        return this.__isset_vector[0];
    }

    public void setUnavailableIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DescriptionFilter) {
            return equals((DescriptionFilter) that);
        }
        return false;
    }

    public boolean equals(DescriptionFilter that) {
        if (that == null) {
            return false;
        }
        boolean this_present_sid = this.sid != null;
        boolean that_present_sid = that.sid != null;
        // Fails when exactly one side has a sid, or when both have one and the strings differ; if
        // both are null, the check moves on to the next field.
        if ((this_present_sid || that_present_sid) && (!this_present_sid || !that_present_sid || !this.sid.equals(that.sid))) {
            return false;
        }
        boolean this_present_device = this.device != null;
        boolean that_present_device = that.device != null;
        if ((this_present_device || that_present_device) && (!this_present_device || !that_present_device || !this.device.equals(that.device))) {
            return false;
        }
        // Presence of the flag comes from the isset bit, so two filters whose unavailable is false
        // match only if both or neither had it set.
        boolean this_present_unavailable = this.__isset_vector[0];
        boolean that_present_unavailable = that.__isset_vector[0];
        if ((this_present_unavailable || that_present_unavailable) && (!this_present_unavailable || !that_present_unavailable || this.unavailable != that.unavailable)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_sid = this.sid != null;
        // Appending the presence flag before each value keeps hashCode consistent with equals,
        // which also compares presence first.
        builder.append(present_sid);
        if (present_sid) {
            builder.append(this.sid);
        }
        boolean present_device = this.device != null;
        builder.append(present_device);
        if (present_device) {
            builder.append(this.device);
        }
        boolean present_unavailable = this.__isset_vector[0];
        builder.append(present_unavailable);
        if (present_unavailable) {
            builder.append(this.unavailable);
        }
        return builder.toHashCode();
    }

    /**
     * Orders field by field in id order: first by presence, with an absent field sorting before a
     * present one, then by value. For example, sid null against sid "a" returns a negative result
     * before device is examined. An object of another class is ordered by class name, and a null
     * argument throws NullPointerException at getClass.
     */
    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            int lastComparison;
            DescriptionFilter typedOther = (DescriptionFilter) otherObject;
            int lastComparison2 = TBaseHelper.compareTo(this.sid != null, typedOther.sid != null);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
            if (this.sid != null && (lastComparison = TBaseHelper.compareTo(this.sid, typedOther.sid)) != 0) {
                return lastComparison;
            }
            int lastComparison3 = TBaseHelper.compareTo(this.device != null, typedOther.device != null);
            if (lastComparison3 != 0) {
                return lastComparison3;
            }
            if (this.device != null && (lastComparison = this.device.compareTo(typedOther.device)) != 0) {
                return lastComparison;
            }
            int lastComparison4 = TBaseHelper.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
            if (lastComparison4 != 0) {
                return lastComparison4;
            }
            if (this.__isset_vector[0] && (lastComparison = TBaseHelper.compareTo(this.unavailable, typedOther.unavailable)) != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    /**
     * Reads fields until the STOP marker, dispatching on field id. A known id with an unexpected
     * wire type, or an unknown id, is skipped rather than rejected, so data with extra or retyped
     * fields still parses. Fields absent from the stream keep whatever value the object already
     * had.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.sid = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 3:
                    if (field.type == TType.BOOL) {
                        this.unavailable = iprot.readBool();
                        // Setting the bit records that the flag came from the stream, so writing
                        // this object back out emits it again.
                        this.__isset_vector[0] = true;
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes the present fields in id order, then the STOP marker that read looks for; a null
     * field is omitted rather than written as null.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DescriptionFilter"));
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[0]) {
            oprot.writeFieldBegin(UNAVAILABLE_FIELD_DESC);
            oprot.writeBool(this.unavailable);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("DescriptionFilter(");
        buffer.append("sid:");
        if (this.sid == null) {
            buffer.append("null");
        } else {
            buffer.append(this.sid);
        }
        buffer.append(", ");
        buffer.append("device:");
        if (this.device == null) {
            buffer.append("null");
        } else {
            buffer.append(this.device);
        }
        // unavailable is printed only when its bit is set, while sid and device always appear,
        // shown as null when absent.
        if (this.__isset_vector[0]) {
            buffer.append(", ");
            buffer.append("unavailable:");
            buffer.append(this.unavailable);
        }
        buffer.append(")");
        return buffer.toString();
    }

    public void validate() throws TException {
    }
}

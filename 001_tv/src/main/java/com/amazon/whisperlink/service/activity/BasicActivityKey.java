/*
 * Holds a key of three strings (service id, activity id, description) that travels over Thrift:
 * read fills the fields from a protocol stream by field id, and write emits each non-null field
 * under ids 1 to 3. A null field means "unset" everywhere, so the unset, isSet and IsSet methods
 * are only null checks and assignments, with no separate presence flags to keep in step. equals,
 * hashCode and compareTo all treat presence the same way and visit the fields in the same order.
 * The fields are public and mutable, with no locking.
 */
package com.amazon.whisperlink.service.activity;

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

public class BasicActivityKey implements TSerializable, Comparable, Serializable {
    /**
     * Descriptors written before each value; ids 1, 2 and 3 must match the cases in read so that a
     * written key reads back into the same fields.
     */
    private static final TField SERVICE_ID_FIELD_DESC = new TField("serviceId", TType.STRING, (short) 1);
    private static final TField ACTIVITY_ID_FIELD_DESC = new TField("activityId", TType.STRING, (short) 2);
    private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRING, (short) 3);
    public String activityId;
    public String description;
    public String serviceId;

    public BasicActivityKey() {
    }

    public BasicActivityKey(String serviceId) {
        this();
        this.serviceId = serviceId;
    }

    /**
     * Strings are immutable, so sharing the references is enough for an independent copy; a null
     * field in other leaves this field null, and a null other throws NullPointerException.
     */
    public BasicActivityKey(BasicActivityKey other) {
        if (other.serviceId != null) {
            this.serviceId = other.serviceId;
        }
        if (other.activityId != null) {
            this.activityId = other.activityId;
        }
        if (other.description != null) {
            this.description = other.description;
        }
    }

    public BasicActivityKey deepCopy() {
        return new BasicActivityKey(this);
    }

    public void clear() {
        this.serviceId = null;
        this.activityId = null;
        this.description = null;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void unsetServiceId() {
        this.serviceId = null;
    }

    public boolean isSetServiceId() {
        return this.serviceId != null;
    }

    /**
     * Passing true changes nothing, because a field counts as set only while it holds a non-null
     * value; passing false clears it.
     */
    public void setServiceIdIsSet(boolean value) {
        if (!value) {
            this.serviceId = null;
        }
    }

    public String getActivityId() {
        return this.activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void unsetActivityId() {
        this.activityId = null;
    }

    public boolean isSetActivityId() {
        return this.activityId != null;
    }

    public void setActivityIdIsSet(boolean value) {
        if (!value) {
            this.activityId = null;
        }
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void unsetDescription() {
        this.description = null;
    }

    public boolean isSetDescription() {
        return this.description != null;
    }

    public void setDescriptionIsSet(boolean value) {
        if (!value) {
            this.description = null;
        }
    }

    /**
     * Delegates to the typed overload, so null or any object that is not a BasicActivityKey is
     * unequal.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof BasicActivityKey) {
            return equals((BasicActivityKey) that);
        }
        return false;
    }

    public boolean equals(BasicActivityKey that) {
        if (that == null) {
            return false;
        }
        boolean this_present_serviceId = this.serviceId != null;
        boolean that_present_serviceId = that.serviceId != null;
        // Fails when exactly one side is null, or when both are non-null and differ; two nulls
        // count as equal and fall through to the next field.
        if ((this_present_serviceId || that_present_serviceId) && (!this_present_serviceId || !that_present_serviceId || !this.serviceId.equals(that.serviceId))) {
            return false;
        }
        boolean this_present_activityId = this.activityId != null;
        boolean that_present_activityId = that.activityId != null;
        if ((this_present_activityId || that_present_activityId) && (!this_present_activityId || !that_present_activityId || !this.activityId.equals(that.activityId))) {
            return false;
        }
        boolean this_present_description = this.description != null;
        boolean that_present_description = that.description != null;
        if ((this_present_description || that_present_description) && (!this_present_description || !that_present_description || !this.description.equals(that.description))) {
            return false;
        }
        return true;
    }

    /**
     * Appends a presence flag before each non-null value, in the same field order as equals, so
     * keys equal under equals get equal hashes and a missing field hashes differently from a
     * present one.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_serviceId = this.serviceId != null;
        builder.append(present_serviceId);
        if (present_serviceId) {
            builder.append(this.serviceId);
        }
        boolean present_activityId = this.activityId != null;
        builder.append(present_activityId);
        if (present_activityId) {
            builder.append(this.activityId);
        }
        boolean present_description = this.description != null;
        builder.append(present_description);
        if (present_description) {
            builder.append(this.description);
        }
        return builder.toHashCode();
    }

    /**
     * Objects of different classes are ordered by class name; keys are compared field by field in
     * id order, first by presence and then by value, returning at the first difference.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison;
        BasicActivityKey typedOther = (BasicActivityKey) otherObject;
        // TBaseHelper orders false before true, so a key lacking serviceId sorts ahead of one that
        // has it; e.g. (null, "a") comes before ("s", null).
        int lastComparison2 = TBaseHelper.compareTo(this.serviceId != null, typedOther.serviceId != null);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        // Reached only when both sides agree on presence, so if this.serviceId is non-null the
        // other's is too and the string comparison cannot meet a null.
        if (!(this.serviceId == null || (lastComparison = TBaseHelper.compareTo(this.serviceId, typedOther.serviceId)) == 0)) {
            return lastComparison;
        }
        int lastComparison3 = TBaseHelper.compareTo(this.activityId != null, typedOther.activityId != null);
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (!(this.activityId == null || (lastComparison = TBaseHelper.compareTo(this.activityId, typedOther.activityId)) == 0)) {
            return lastComparison;
        }
        int lastComparison4 = TBaseHelper.compareTo(this.description != null, typedOther.description != null);
        if (lastComparison4 != 0) {
            return lastComparison4;
        }
        // Last field: equal values or absence on both sides means the keys compare equal.
        if (this.description == null || (lastComparison = TBaseHelper.compareTo(this.description, typedOther.description)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    /**
     * Reads fields until the STOP marker, accepting them in any order; an unknown id, or a known
     * id whose type is not STRING, is skipped rather than rejected, so a field absent from the
     * stream keeps whatever value this object already held.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // validate runs only after the whole struct has been consumed.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceId = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.activityId = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.description = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every field, skipped ones included, must be closed before the next readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Only non-null fields are emitted, so an unset field is left out of the stream rather than
     * written as empty, and a reader keeps its own value for it.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("BasicActivityKey"));
        if (this.serviceId != null) {
            oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
            oprot.writeString(this.serviceId);
            oprot.writeFieldEnd();
        }
        if (!(this.activityId == null || this.activityId == null)) {
            oprot.writeFieldBegin(ACTIVITY_ID_FIELD_DESC);
            oprot.writeString(this.activityId);
            oprot.writeFieldEnd();
        }
        if (!(this.description == null || this.description == null)) {
            oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.description);
            oprot.writeFieldEnd();
        }
        // The STOP marker is what ends the loop in read; without it a reader would keep consuming
        // fields past this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * serviceId is always printed, as "null" when unset, while activityId and description appear
     * only when set; e.g. a key with only serviceId "s" prints BasicActivityKey(serviceId:s).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("BasicActivityKey(");
        sb.append("serviceId:");
        if (this.serviceId == null) {
            sb.append("null");
        } else {
            sb.append(this.serviceId);
        }
        if (this.activityId != null) {
            sb.append(", ");
            sb.append("activityId:");
            if (this.activityId == null) {
                sb.append("null");
            } else {
                sb.append(this.activityId);
            }
        }
        if (this.description != null) {
            sb.append(", ");
            sb.append("description:");
            if (this.description == null) {
                sb.append("null");
            } else {
                sb.append(this.description);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no required-field checks, so read and write accept a key whose fields are all null.
     */
    public void validate() throws TException {
    }
}

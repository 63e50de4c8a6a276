/*
 * Holds a notification policy as a two-field Thrift struct: a policy type and an optional string
 * value. It comes with per-field set and unset helpers, value equality, hashing, ordering and
 * binary serialisation. A field counts as set exactly when it is non-null, and equals, hashCode,
 * compareTo and write all branch on that test. read decodes field 1 as an I32 mapped through
 * NotificationPolicyType and field 2 as a string, and write emits the same ids for non-null
 * fields. validate runs after every read and before every write but checks nothing.
 */
package com.amazon.whisperlink.service.event;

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

/**
 * A notification policy: its type and an optional value.
 */
public class NotificationPolicy implements Serializable, TSerializable, Comparable {
    public NotificationPolicyType policyType;
    public String policyValue;
    private static final TField POLICY_TYPE_FIELD_DESC;
    private static final TField POLICY_VALUE_FIELD_DESC;

    public NotificationPolicy() {
    }

    public NotificationPolicy(NotificationPolicyType policyType, String policyValue) {
        this();
        this.policyType = policyType;
        this.policyValue = policyValue;
    }

    /**
     * Copies the field references. The type is one of the NotificationPolicyType constants and the
     * value is a String, so the copy holds the same objects as the source.
     */
    public NotificationPolicy(NotificationPolicy other) {
        if (other.isSetPolicyType()) {
            this.policyType = other.policyType;
        }

        if (other.isSetPolicyValue()) {
            this.policyValue = other.policyValue;
        }

    }

    public NotificationPolicy deepCopy() {
        return new NotificationPolicy(this);
    }

    public void clear() {
        this.policyType = null;
        this.policyValue = null;
    }

    /**
     * Returns:
     * * the type of notification policy
     */
    public NotificationPolicyType getPolicyType() {
        return this.policyType;
    }

    /**
     * set the type of notification policy
     *
     * @param policyType the type of notification policy
     */
    public void setPolicyType(NotificationPolicyType policyType) {
        this.policyType = policyType;
    }

    /**
     * unset this field
     */
    public void unsetPolicyType() {
        this.policyType = null;
    }

    /**
     * test whether this field has been set
     */
    public boolean isSetPolicyType() {
        return this.policyType != null;
    }

    /**
     * clears this field when the flag is false
     *
     * @param changedValue false to clear the field
     */
    public void setPolicyTypeIsSet(boolean changedValue) {
        // Passing true does nothing; a field only becomes set when a non-null value is assigned.
        if (!changedValue) {
            this.policyType = null;
        }

    }

    /**
     * Returns:
     * * an optional configurable setting of the policy
     */
    public String getPolicyValue() {
        return this.policyValue;
    }

    /**
     * set the value of this notification policy
     *
     * @param policyValue the value of this notification policy
     */
    public void setPolicyValue(String policyValue) {
        this.policyValue = policyValue;
    }

    /**
     * unset this field
     */
    public void unsetPolicyValue() {
        this.policyValue = null;
    }

    /**
     * test whether this field has been set
     */
    public boolean isSetPolicyValue() {
        return this.policyValue != null;
    }

    /**
     * clears this field when the flag is false
     *
     * @param changedValue false to clear the field
     */
    public void setPolicyValueIsSet(boolean changedValue) {
        // As with the type, passing true leaves the field unchanged.
        if (!changedValue) {
            this.policyValue = null;
        }

    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else if (that instanceof NotificationPolicy) {
            return this.equals((NotificationPolicy) that);
        } else {
            return false;
        }
    }

    /**
     * Each field matches when both sides leave it unset, or when both set it to equal values. For
     * example, IMMEDIATE with no value equals IMMEDIATE with no value, but not IMMEDIATE with
     * value "10".
     */
    public boolean equals(NotificationPolicy that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_policyType = this.isSetPolicyType();
            boolean that_present_policyType = that.isSetPolicyType();
            if (this_present_policyType || that_present_policyType) {
                if (!this_present_policyType || !that_present_policyType) {
                    return false;
                }

                if (!this.policyType.equals(that.policyType)) {
                    return false;
                }
            }

            boolean this_present_policyValue = this.isSetPolicyValue();
            boolean that_present_policyValue = that.isSetPolicyValue();
            if (this_present_policyValue || that_present_policyValue) {
                if (!this_present_policyValue || !that_present_policyValue) {
                    return false;
                }

                if (!this.policyValue.equals(that.policyValue)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Mirrors equals: each field adds a presence flag and, when present, its content, with the
     * type hashed by its integer value, so equal objects hash alike.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_policyType = this.isSetPolicyType();
        builder.append(present_policyType);
        if (present_policyType) {
            builder.append(this.policyType.getValue());
        }

        boolean present_policyValue = this.isSetPolicyValue();
        builder.append(present_policyValue);
        if (present_policyValue) {
            builder.append(this.policyValue);
        }

        return builder.toHashCode();
    }

    /**
     * When the classes differ, orders by class name. Otherwise compares whether the type is set,
     * then the type, then whether the value is set, then the value, and returns at the first
     * difference.
     */
    public int compareTo(Object otherObject) {
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            int lastComparison = 0;
            NotificationPolicy typedOther = (NotificationPolicy) otherObject;
            // An unset field orders before a set one, since false compares below true.
            lastComparison = TBaseHelper.compareTo(this.isSetPolicyType(), typedOther.isSetPolicyType());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetPolicyType()) {
                    lastComparison = TBaseHelper.compareTo(this.policyType, typedOther.policyType);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = TBaseHelper.compareTo(this.isSetPolicyValue(), typedOther.isSetPolicyValue());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetPolicyValue()) {
                        lastComparison = TBaseHelper.compareTo(this.policyValue, typedOther.policyValue);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    return 0;
                }
            }
        }
    }

    /**
     * Reads until the STOP marker, keeping the last value for a repeated id, then calls validate;
     * wrong types and unknown ids are skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        // An integer with no matching constant (anything but 0, 1 or 2) makes
                        // findByValue return null, so the type ends up unset instead of the read
                        // failing.
                        this.policyType = NotificationPolicyType.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.policyValue = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    /**
     * Null fields are left out, so an unset field reads back unset. The type is sent as its
     * integer value, for example RATE_BASED as 1.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        this.validate();
        TStruct struct = new TStruct("NotificationPolicy");
        oprot.writeStructBegin(struct);
        if (this.policyType != null) {
            oprot.writeFieldBegin(POLICY_TYPE_FIELD_DESC);
            oprot.writeI32(this.policyType.getValue());
            oprot.writeFieldEnd();
        }

        if (this.policyValue != null) {
            oprot.writeFieldBegin(POLICY_VALUE_FIELD_DESC);
            oprot.writeString(this.policyValue);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Produces NotificationPolicy(policyType:..., policyValue:...) and prints null for an unset
     * field. The separator is always written, because first is cleared right after the first
     * field.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("NotificationPolicy(");
        boolean first = true;
        sb.append("policyType:");
        if (this.policyType == null) {
            sb.append("null");
        } else {
            sb.append(this.policyType);
        }

        first = false;
        if (!first) {
            sb.append(", ");
        }

        sb.append("policyValue:");
        if (this.policyValue == null) {
            sb.append("null");
        } else {
            sb.append(this.policyValue);
        }

        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called by read and write; it accepts every state, so neither field is required.
     */
    public void validate() throws TException {
    }

    static {
        // Ids 1 and 2 and their types must match the cases in read.
        POLICY_TYPE_FIELD_DESC = new TField("policyType", TType.I32, (short) 1);
        POLICY_VALUE_FIELD_DESC = new TField("policyValue", TType.STRING, (short) 2);
    }
}

/*
 * Converts one key/value pair of strings to and from the Thrift struct encoding, and gives the
 * pair value equality, hashing and a total order. write and read are the two halves of the wire
 * form. write emits each non-null field under its id and then a field stop. read loops over fields
 * until that stop, keeps ids 1 and 2 when they are typed as strings, and skips anything else, so a
 * struct that carries extra fields still parses.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Wire struct for one published property: its key (field 1) and its value (field 2), both
 * strings. A null field is left out when written.
 */
public class Property implements TSerializable, Comparable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The ids here must match those tested in read, or a written Property would come back with its
     * fields left null.
     */
    private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 1);
    private static final TField VALUE_FIELD_DESC = new TField("value", TType.STRING, (short) 2);
    public String key;
    public String value;

    public Property() {
    }

    public Property(String key, String value) {
        this();
        this.key = key;
        this.value = value;
    }

    /**
     * Copies both references; Strings are immutable, so the copy shares no mutable state with
     * other.
     */
    public Property(Property other) {
        this.key = other.key;
        this.value = other.value;
    }

    public Property deepCopy() {
        return new Property(this);
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Fields missing from the input keep whatever this object held before, so read into a fresh
     * Property to get nulls for them.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                this.key = iprot.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.value = iprot.readString();
            } else {
                // An unknown id, or a known id with an unexpected type, is consumed here so that
                // the next readFieldBegin starts at a field boundary.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("Property"));
        if (this.key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
            oprot.writeFieldEnd();
        }
        if (this.value != null) {
            oprot.writeFieldBegin(VALUE_FIELD_DESC);
            oprot.writeString(this.value);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof Property)) {
            return false;
        }
        Property other = (Property) that;
        return (this.key == null ? other.key == null : this.key.equals(other.key))
                && (this.value == null ? other.value == null : this.value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal Properties hash alike; a null
        // field contributes 0.
        return java.util.Arrays.hashCode(new Object[] {key, value});
    }

    /** Orders by key, then by value; a missing field sorts first. */
    @Override
    public int compareTo(Object other) {
        // Objects of different classes are ordered by class name, so the comparison never casts
        // the wrong type.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        Property typedOther = (Property) other;
        // Presence is compared first: for key null against key "a", compareTo(false, true) gives a
        // negative result and the null one sorts first. Only when both keys are set is the string
        // comparison reached; for example, "b" against "a" gives a positive result.
        int lastComparison = TBaseHelper.compareTo(this.key != null, typedOther.key != null);
        if (lastComparison != 0 || (this.key != null
                && (lastComparison = TBaseHelper.compareTo(this.key, typedOther.key)) != 0)) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.value != null, typedOther.value != null);
        if (lastComparison != 0 || (this.value != null
                && (lastComparison = TBaseHelper.compareTo(this.value, typedOther.value)) != 0)) {
            return lastComparison;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "Property(key:" + this.key + ", value:" + this.value + ")";
    }
}

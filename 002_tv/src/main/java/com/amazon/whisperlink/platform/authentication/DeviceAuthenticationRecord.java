/*
 * Holds a device's shared secret, its highest authentication level and a flag for which side
 * created it, and encodes them as a Thrift struct with field ids 1, 2 and 3. Whether the secret is
 * set is tracked by null. The two primitive fields instead use flags in a boolean array, which
 * their setters, clear, the copy constructor and read keep in step. read fills the fields from a
 * protocol stream and write emits them, and both call validate. equals, hashCode and compareTo
 * define identity and ordering over the same three fields.
 */
package com.amazon.whisperlink.platform.authentication;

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
 * 
 * Serializable authentication record of a device, sent over the wire.
 * 
 *  The object hosts three attributes.
 *      Shared Secret - String 
 *      The shared secret password that both client and server have to calculate session information
 *      
 *      Highest Authentication Level - int
 *      The highest supported authentication level
 *      
 *      Created at Local - BOOL
 *      It is a flag specifying that this object is the original copy of client side or server side
 *      If it is true, client side, otherwise server side.
 *      
 */
public class DeviceAuthenticationRecord implements Serializable, TSerializable, Comparable {
    /**
     * Null means unset; isSetSecret, write and compareTo all test presence this way rather than
     * through the flag array.
     */
    public String secret;
    /**
     * Its set state is kept at index 0 of the flag array, and assigning the field directly does
     * not set that flag.
     */
    public int highestLevel;
    /**
     * Its set state is kept at index 1 of the flag array, and assigning the field directly does
     * not set that flag.
     */
    public boolean createdLocally;

    /**
     * These ids and wire types must match the cases in read; otherwise a written record would have
     * its fields skipped when read back.
     */
    private static final TField SECRET_FIELD_DESC = new TField("secret", TType.STRING, (short) 1);
    private static final TField HIGHEST_LEVEL_FIELD_DESC = new TField("highestLevel",
            TType.I32, (short) 2);
    private static final TField CREATED_LOCALLY_FIELD_DESC = new TField("createdLocally",
            TType.BOOL, (short) 3);

    /**
     * These are positions in __isset_vector, and the array length of 2 must cover both indices.
     */
    private static final int __HIGHESTLEVEL_ISSET_ID = 0;
    private static final int __CREATEDLOCALLY_ISSET_ID = 1;
    private boolean[] __isset_vector = new boolean[2];

    /**
     * Leaves secret null and both flags false, so a fresh record reports every field unset.
     */
    public DeviceAuthenticationRecord() {
    }

    /**
     * Marks both primitive fields as set, while the secret counts as set only when the argument is
     * non-null.
     */
    public DeviceAuthenticationRecord(String secret, int highestLevel,
            boolean createdLocally) {
        this();
        this.secret = secret;
        this.highestLevel = highestLevel;
        this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = true;
        this.createdLocally = createdLocally;
        this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = true;
    }

    /**
     * Copy constructor
     */
    public DeviceAuthenticationRecord(DeviceAuthenticationRecord other) {
        // Copies the flags first so the new record reports the same set state. The primitive
        // values are copied regardless of their flags, and the secret string is shared by
        // reference, which String's immutability allows.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        if (other.isSetSecret()) {
            this.secret = other.secret;
        }
        this.highestLevel = other.highestLevel;
        this.createdLocally = other.createdLocally;
    }

    public DeviceAuthenticationRecord deepCopy() {
        return new DeviceAuthenticationRecord(this);
    }

    /**
     * Resets every value to its default and every flag to false, returning the record to the state
     * the no-argument constructor gives.
     */
    public void clear() {
        this.secret = null;
        setHighestLevelIsSet(false);
        this.highestLevel = 0;
        setCreatedLocallyIsSet(false);
        this.createdLocally = false;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void unsetSecret() {
        this.secret = null;
    }

    /** Returns true if field secret is set (has been assigned a value) and false otherwise */
    public boolean isSetSecret() {
        return this.secret != null;
    }

    /**
     * Passing true has no effect, since the secret becomes set only by assigning a non-null
     * string.
     */
    public void setSecretIsSet(boolean value) {
        if (!value) {
            this.secret = null;
        }
    }

    public int getHighestLevel() {
        return this.highestLevel;
    }

    public void setHighestLevel(int highestLevel) {
        this.highestLevel = highestLevel;
        this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = true;
    }

    /**
     * Clears only the flag, so the old value stays in the field and is still written by write and
     * compared by equals.
     */
    public void unsetHighestLevel() {
        this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = false;
    }

    /** Returns true if field highestLevel is set (has been assigned a value) and false otherwise */
    public boolean isSetHighestLevel() {
        return this.__isset_vector[__HIGHESTLEVEL_ISSET_ID];
    }

    public void setHighestLevelIsSet(boolean value) {
        this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = value;
    }

    public boolean isCreatedLocally() {
        return this.createdLocally;
    }

    public void setCreatedLocally(boolean createdLocally) {
        this.createdLocally = createdLocally;
        this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = true;
    }

    public void unsetCreatedLocally() {
        this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = false;
    }

    /** Returns true if field createdLocally is set (has been assigned a value) and false otherwise */
    public boolean isSetCreatedLocally() {
        return this.__isset_vector[__CREATEDLOCALLY_ISSET_ID];
    }

    public void setCreatedLocallyIsSet(boolean value) {
        this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = value;
    }

    /**
     * Dispatches to the typed overload for records and returns false for null or any other type.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof DeviceAuthenticationRecord)
            return this.equals((DeviceAuthenticationRecord) that);
        return false;
    }

    /**
     * Secrets must be both null or equal strings. The primitive fields are compared by value
     * alone, ignoring their set flags, so a record whose highestLevel is unset with value 0 equals
     * one that set it to 0.
     */
    public boolean equals(DeviceAuthenticationRecord that) {
        if (that == null)
            return false;

        boolean this_present_secret = true && this.isSetSecret();
        boolean that_present_secret = true && that.isSetSecret();
        if (this_present_secret || that_present_secret) {
            if (!(this_present_secret && that_present_secret))
                return false;
            if (!this.secret.equals(that.secret))
                return false;
        }

        // Presence is fixed to true for both records, so this check reduces to comparing the two
        // values.
        boolean this_present_highestLevel = true;
        boolean that_present_highestLevel = true;
        if (this_present_highestLevel || that_present_highestLevel) {
            if (!(this_present_highestLevel && that_present_highestLevel))
                return false;
            if (this.highestLevel != that.highestLevel)
                return false;
        }

        boolean this_present_createdLocally = true;
        boolean that_present_createdLocally = true;
        if (this_present_createdLocally || that_present_createdLocally) {
            if (!(this_present_createdLocally && that_present_createdLocally))
                return false;
            if (this.createdLocally != that.createdLocally)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each field contributes a presence flag and then its value, matching what equals
        // compares, so equal records yield equal hash codes.
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_secret = true && (isSetSecret());
        builder.append(present_secret);
        if (present_secret)
            builder.append(secret);

        boolean present_highestLevel = true;
        builder.append(present_highestLevel);
        if (present_highestLevel)
            builder.append(highestLevel);

        boolean present_createdLocally = true;
        builder.append(present_createdLocally);
        if (present_createdLocally)
            builder.append(createdLocally);

        return builder.toHashCode();
    }

    /**
     * Orders records field by field in id order, and the first non-zero result decides. For each
     * field an unset value sorts before a set one, and values are compared only when both are set.
     * A non-record argument is ordered by class name, and a null argument throws
     * NullPointerException from getClass. For example, a record with a null secret sorts before
     * one whose secret is "x", whatever the other fields hold.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        DeviceAuthenticationRecord other = (DeviceAuthenticationRecord) otherObject;
        int lastComparison = 0;

        // Boolean false orders before true, so a record lacking a secret comes first.
        lastComparison = Boolean.valueOf(isSetSecret()).compareTo(other.isSetSecret());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSecret()) {
            lastComparison = TBaseHelper.compareTo(this.secret, other.secret);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(__isset_vector[__HIGHESTLEVEL_ISSET_ID]).compareTo(
                other.__isset_vector[__HIGHESTLEVEL_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__HIGHESTLEVEL_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.highestLevel, other.highestLevel);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(__isset_vector[__CREATEDLOCALLY_ISSET_ID]).compareTo(
                other.__isset_vector[__CREATEDLOCALLY_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__CREATEDLOCALLY_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.createdLocally, other.createdLocally);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads fields until the STOP marker, skipping unknown ids and fields whose wire type does not
     * match, so a struct with extra or retyped fields still parses. Fields absent from the stream
     * keep the value and flag they held before, so a reused record should be cleared before
     * reading into it.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            // STOP carries no meaningful field id, so the type must be tested before the switch on
            // the id.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
            case 1:
                if (field.type == TType.STRING) {
                    this.secret = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 2:
                if (field.type == TType.I32) {
                    this.highestLevel = iprot.readI32();
                    // Reading a value marks it set, so a decoded record reports exactly the
                    // primitive fields present in the stream.
                    this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = true;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 3:
                if (field.type == TType.BOOL) {
                    this.createdLocally = iprot.readBool();
                    this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = true;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            default:
                TProtocolUtil.skip(iprot, field.type);
                break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        // Runs after the struct end is consumed; it performs no checks, so any mix of present and
        // absent fields is accepted.
        validate();
    }

    /**
     * The secret is written only when non-null, but both primitive fields are always written even
     * when their flags are unset. A reader of this output therefore sees both as set.
     */
    public void write(TProtocol oprot) throws TException {
        validate();

        oprot.writeStructBegin(new TStruct("DeviceAuthenticationRecord"));
        if (this.secret != null) {
            oprot.writeFieldBegin(SECRET_FIELD_DESC);
            oprot.writeString(this.secret);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(HIGHEST_LEVEL_FIELD_DESC);
        oprot.writeI32(this.highestLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(CREATED_LOCALLY_FIELD_DESC);
        oprot.writeBool(this.createdLocally);
        oprot.writeFieldEnd();
        // This STOP marker is what ends read's field loop on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // The output includes the secret in plain text, and it prints the primitive values whether
        // or not their flags are set.
        StringBuffer sb = new StringBuffer("DeviceAuthenticationRecord(");
        boolean first = true;

        sb.append("secret:");
        if (this.secret == null) {
            sb.append("null");
        } else {
            sb.append(this.secret);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("highestLevel:");
        sb.append(this.highestLevel);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("createdLocally:");
        sb.append(this.createdLocally);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }

}

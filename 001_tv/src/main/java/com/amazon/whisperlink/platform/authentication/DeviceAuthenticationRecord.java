/*
 * Holds a three-field Thrift struct (a secret string, an integer level and a locally-created flag)
 * and moves it to and from any Thrift protocol. The string uses null to mean unset, while each of
 * the two primitives tracks its presence in a slot of a two-element boolean array. The setters,
 * unset methods, clear, read and compareTo all read or update that array. read fills fields by
 * numeric id, while write always emits both primitives and emits the secret only when it is
 * non-null. equals and hashCode ignore the presence flags and look only at the raw values.
 */
package com.amazon.whisperlink.platform.authentication;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Implementing TBase lets generic Thrift code read, write, copy and compare this record without
 * knowing its fields.
 */
public class DeviceAuthenticationRecord implements TBase, Serializable {
    private static final TField CREATED_LOCALLY_FIELD_DESC;
    /**
     * Slot indices into __isset_vector: slot 0 is highestLevel and slot 1 is createdLocally. The
     * methods below use the literals 0 and 1 directly, so these constants must stay in step with
     * them.
     */
    private static final int __CREATEDLOCALLY_ISSET_ID = 1;
    private static final int __HIGHESTLEVEL_ISSET_ID = 0;
    private static final TField HIGHEST_LEVEL_FIELD_DESC;
    private static final TField SECRET_FIELD_DESC;
    public boolean createdLocally;
    public int highestLevel;
    public String secret;
    /**
     * One presence flag per primitive. A primitive can't be null, so without these flags a level
     * of 0 or a false flag could not be told apart from a field that was never assigned.
     */
    private boolean[] __isset_vector;

    static {
        // Ids 1 to 3 and their wire types are what read's switch matches on, so changing either
        // makes earlier serialized data unreadable into these fields.
        SECRET_FIELD_DESC = new TField("secret", TType.STRING, (short) 1);
        HIGHEST_LEVEL_FIELD_DESC = new TField("highestLevel", TType.I32, (short) 2);
        CREATED_LOCALLY_FIELD_DESC = new TField("createdLocally", TType.BOOL, (short) 3);
    }

    public DeviceAuthenticationRecord() {
        // Both primitives start unset and the secret starts null.
        this.__isset_vector = new boolean[2];
    }

    public DeviceAuthenticationRecord(String secret, int highestLevel, boolean createdLocally) {
        this();
        this.secret = secret;
        this.highestLevel = highestLevel;
        // Both primitives are marked set even when 0 or false is passed, while the secret's
        // presence still depends only on whether it is null.
        boolean[] issetVector = this.__isset_vector;
        issetVector[0] = true;
        this.createdLocally = createdLocally;
        issetVector[1] = true;
    }

    public DeviceAuthenticationRecord(DeviceAuthenticationRecord other) {
        this.__isset_vector = new boolean[2];
        // The presence flags are copied as well as the values, so unset fields stay unset in the
        // copy. The String reference is shared, which is enough because strings are immutable.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.secret != null) {
            this.secret = other.secret;
        }
        this.highestLevel = other.highestLevel;
        this.createdLocally = other.createdLocally;
    }

    /**
     * The copy shares the same secret string with the original and owns its own presence array.
     */
    public DeviceAuthenticationRecord deepCopy() {
        return new DeviceAuthenticationRecord(this);
    }

    /**
     * Returns the record to the state the no-argument constructor gives: null secret, both
     * primitives zeroed and unset.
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

    public boolean isSetSecret() {
        return this.secret != null;
    }

    /**
     * Passing true does nothing, because the secret counts as present exactly when it is non-null,
     * so a value has to come from setSecret or read.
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
        this.__isset_vector[0] = true;
    }

    /**
     * Only the flag is cleared and the number is kept, so getHighestLevel still returns it and
     * write still sends it.
     */
    public void unsetHighestLevel() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetHighestLevel() {
        return this.__isset_vector[0];
    }

    public void setHighestLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isCreatedLocally() {
        return this.createdLocally;
    }

    public void setCreatedLocally(boolean createdLocally) {
        this.createdLocally = createdLocally;
        this.__isset_vector[1] = true;
    }

    /**
     * Like unsetHighestLevel, this keeps the boolean value and only clears slot 1.
     */
    public void unsetCreatedLocally() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetCreatedLocally() {
        return this.__isset_vector[1];
    }

    public void setCreatedLocallyIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DeviceAuthenticationRecord) {
            return equals((DeviceAuthenticationRecord) that);
        }
        return false;
    }

    /**
     * Two null secrets count as equal, and a null secret never equals a non-null one. The
     * primitives are compared by value alone, so a record whose level 0 is set equals one whose
     * level is 0 but unset.
     */
    public boolean equals(DeviceAuthenticationRecord that) {
        boolean this_present_secret = true;
        if (that == null) {
            return false;
        }
        if (this.secret == null) {
            this_present_secret = false;
        }
        boolean that_present_secret = that.secret != null;
        if ((this_present_secret || that_present_secret) && !(this_present_secret && that_present_secret && this.secret.equals(that.secret))) {
            return false;
        }
        if (this.highestLevel != that.highestLevel) {
            return false;
        }
        if (this.createdLocally != that.createdLocally) {
            return false;
        }
        return true;
    }

    /**
     * Follows equals by leaving out the presence flags. It appends a presence marker before the
     * secret, and the constant true before each primitive keeps the sequence of appended values
     * the same for every record.
     */
    public int hashCode() {
        boolean secretPresent;
        HashCodeBuilder builder = new HashCodeBuilder();
        if (this.secret != null) {
            secretPresent = true;
        } else {
            secretPresent = false;
        }
        builder.append(secretPresent);
        if (secretPresent) {
            builder.append(this.secret);
        }
        builder.append(true);
        builder.append(this.highestLevel);
        builder.append(true);
        builder.append(this.createdLocally);
        return builder.toHashCode();
    }

    /**
     * Works through the fields in id order. For each field, presence is compared first, and the
     * values are compared only when both records have it, so the first difference decides. Objects
     * of another class are ordered by class name.
     */
    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            int compareTo;
            DeviceAuthenticationRecord typedOther = (DeviceAuthenticationRecord) otherObject;
            int lastComparison = TBaseHelper.compareTo(this.secret != null, typedOther.secret != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            // This is reached only when both secrets are present or both absent, so a non-null
            // this.secret means the other secret is non-null too.
            if (this.secret != null && (compareTo = TBaseHelper.compareTo(this.secret, typedOther.secret)) != 0) {
                return compareTo;
            }
            lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[0]) {
                compareTo = TBaseHelper.compareTo(this.highestLevel, typedOther.highestLevel);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            lastComparison = TBaseHelper.compareTo(this.__isset_vector[1], typedOther.__isset_vector[1]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[1]) {
                compareTo = TBaseHelper.compareTo(this.createdLocally, typedOther.createdLocally);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    /**
     * Reads fields until the STOP marker. A field is stored, and its flag set, only when both its
     * id and its wire type match. Unknown ids and mismatched types are skipped without error.
     * Fields missing from the input keep whatever value the object already had.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                // validate checks nothing, so a record with any or all fields missing is accepted.
                validate();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Unlike the primitives, no flag is needed here because a non-null string
                        // already marks the secret as present.
                        this.secret = iprot.readString();
                        break;
                    }
                case (short) 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.highestLevel = iprot.readI32();
                        this.__isset_vector[0] = true;
                        break;
                    }
                case (short) 3:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.createdLocally = iprot.readBool();
                        this.__isset_vector[1] = true;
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
     * Both primitives are written even when unset. For example, after unsetHighestLevel a write
     * followed by a read yields a record whose isSetHighestLevel is true.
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
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Has no checks, so neither write nor read requires any field to be present.
     */
    public void validate() throws TException {
    }

    /**
     * Prints the raw primitive values whether or not they are marked set.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("DeviceAuthenticationRecord(");
        sb.append("secret:");
        if (this.secret == null) {
            sb.append("null");
        } else {
            sb.append(this.secret);
        }
        sb.append(", ");
        sb.append("highestLevel:");
        sb.append(this.highestLevel);
        sb.append(", ");
        sb.append("createdLocally:");
        sb.append(this.createdLocally);
        sb.append(")");
        return sb.toString();
    }
}

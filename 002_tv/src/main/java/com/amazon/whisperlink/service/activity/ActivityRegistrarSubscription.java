/*
 * Holds a subscription reply (a SubscriptionCode result and an expiry time in milliseconds) and
 * moves it to and from a Thrift protocol. The code travels as its 32-bit integer value and is
 * mapped back with SubscriptionCode.findByValue on read. The expiry keeps a set flag in a one-slot
 * boolean array because a long cannot be null. write always emits the expiry but emits the code
 * only when it is non-null, and read fills whichever fields arrive until STOP. equals and hashCode
 * treat the expiry as always present, while compareTo consults its flag.
 */
package com.amazon.whisperlink.service.activity;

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

public class ActivityRegistrarSubscription implements Serializable, TBase {
    private static final TField RETURN_CODE_FIELD_DESC = new TField("returnCode", TType.I32, (short) 1);
    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", TType.I64, (short) 2);
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    private boolean[] __isset_vector;
    public long expirationTimeInMillis;
    public SubscriptionCode returnCode;

    public ActivityRegistrarSubscription() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Supplying an expiry marks it set even for 0; a null code leaves that field unset.
     */
    public ActivityRegistrarSubscription(SubscriptionCode returnCode, long expirationTimeInMillis) {
        this();
        this.returnCode = returnCode;
        this.expirationTimeInMillis = expirationTimeInMillis;
        boolean[] zArr = this.__isset_vector;
        zArr[0] = true;
    }

    /**
     * The code reference is shared with the source, and the flag array is copied so the expiry's
     * set state carries over.
     */
    public ActivityRegistrarSubscription(ActivityRegistrarSubscription other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetReturnCode()) {
            this.returnCode = other.returnCode;
        }
        this.expirationTimeInMillis = other.expirationTimeInMillis;
    }

    public ActivityRegistrarSubscription deepCopy() {
        return new ActivityRegistrarSubscription(this);
    }

    /**
     * Clearing zeroes the expiry as well as dropping its flag, so write would then send 0.
     */
    public void clear() {
        this.returnCode = null;
        setExpirationTimeInMillisIsSet(false);
        this.expirationTimeInMillis = 0;
    }

    public SubscriptionCode getReturnCode() {
        return this.returnCode;
    }

    public void setReturnCode(SubscriptionCode returnCode) {
        this.returnCode = returnCode;
    }

    public void unsetReturnCode() {
        this.returnCode = null;
    }

    public boolean isSetReturnCode() {
        return this.returnCode != null;
    }

    /**
     * Only false has an effect, since presence of the code is simply its non-null state.
     */
    public void setReturnCodeIsSet(boolean value) {
        if (!value) {
            this.returnCode = null;
        }
    }

    public long getExpirationTimeInMillis() {
        return this.expirationTimeInMillis;
    }

    public void setExpirationTimeInMillis(long expirationTimeInMillis) {
        this.expirationTimeInMillis = expirationTimeInMillis;
        boolean[] zArr = this.__isset_vector;
        zArr[0] = true;
    }

    /**
     * Only the flag changes; getExpirationTimeInMillis still returns the last stored value.
     */
    public void unsetExpirationTimeInMillis() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetExpirationTimeInMillis() {
        return this.__isset_vector[0];
    }

    public void setExpirationTimeInMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ActivityRegistrarSubscription) {
            return equals((ActivityRegistrarSubscription) that);
        }
        return false;
    }

    /**
     * The code must be null on both sides or equal by its equals. The expiry must then match by
     * value regardless of its flag: an expiry of 0 with the flag cleared equals 0 with it set.
     */
    public boolean equals(ActivityRegistrarSubscription that) {
        if (that == null) {
            return false;
        }
        boolean this_present_returnCode = true && isSetReturnCode();
        boolean that_present_returnCode = true && that.isSetReturnCode();
        if (this_present_returnCode || that_present_returnCode) {
            if (!this_present_returnCode || !that_present_returnCode) {
                return false;
            }
            if (!this.returnCode.equals(that.returnCode)) {
                return false;
            }
        }
        // The primitive field is always treated as present
        boolean this_present_expirationTimeInMillis = true;
        boolean that_present_expirationTimeInMillis = true;
        if (this_present_expirationTimeInMillis || that_present_expirationTimeInMillis) {
            if (this_present_expirationTimeInMillis && that_present_expirationTimeInMillis) {
                if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the code's integer value rather than the object, the same number write puts on the
     * wire, with a presence boolean before each field.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_returnCode = isSetReturnCode();
        builder.append(present_returnCode);
        if (present_returnCode) {
            builder.append(this.returnCode.getValue());
        }
        boolean present_expirationTimeInMillis = true;
        builder.append(present_expirationTimeInMillis);
        if (present_expirationTimeInMillis) {
            builder.append(this.expirationTimeInMillis);
        }
        return builder.toHashCode();
    }

    /**
     * Different classes are ordered by class name. Otherwise the code and then the expiry are
     * compared, presence first and value second, and ties on both return 0. A null argument fails
     * at getClass.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        ActivityRegistrarSubscription typedOther = (ActivityRegistrarSubscription) otherObject;
        int lastComparison2 = TBaseHelper.compareTo(isSetReturnCode(), typedOther.isSetReturnCode());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (isSetReturnCode() && (lastComparison = TBaseHelper.compareTo(this.returnCode, typedOther.returnCode)) != 0) {
            return lastComparison;
        }
        int lastComparison3 = TBaseHelper.compareTo(isSetExpirationTimeInMillis(), typedOther.isSetExpirationTimeInMillis());
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        // Uses the expiry flag, unlike equals; when neither side has it set, the values are not
        // compared and the result is 0.
        if (!isSetExpirationTimeInMillis() || (lastComparison = TBaseHelper.compareTo(this.expirationTimeInMillis, typedOther.expirationTimeInMillis)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    /**
     * Does not reset the object first, so fields absent from the stream keep their prior values,
     * and a repeated id overwrites the earlier one.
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
            short s = field.id;
            // Any id other than 1 or 2 is skipped, as is a known id arriving with the wrong wire
            // type.
            if (s != 1) {
                if (s != 2) {
                    TProtocolUtil.skip(iprot, field.type);
                } else if (field.type != TType.I64) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.expirationTimeInMillis = iprot.readI64();
                    // Marks the expiry set so that a value read from the stream counts as present.
                    this.__isset_vector[0] = true;
                }
            } else if (field.type != TType.I32) {
                TProtocolUtil.skip(iprot, field.type);
            } else {
                // The integer is turned back into a SubscriptionCode through findByValue and
                // stored as that call returns it.
                this.returnCode = SubscriptionCode.findByValue(iprot.readI32());
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * The code is written as its getValue integer and only when non-null; the expiry is written
     * every time, even with its flag false.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("ActivityRegistrarSubscription"));
        if (this.returnCode != null) {
            oprot.writeFieldBegin(RETURN_CODE_FIELD_DESC);
            oprot.writeI32(this.returnCode.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * A fresh instance prints as ActivityRegistrarSubscription(returnCode:null,
     * expirationTimeInMillis:0).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ActivityRegistrarSubscription(");
        sb.append("returnCode:");
        SubscriptionCode subscriptionCode = this.returnCode;
        if (subscriptionCode == null) {
            sb.append("null");
        } else {
            sb.append(subscriptionCode);
        }
        sb.append(", ");
        sb.append("expirationTimeInMillis:");
        sb.append(this.expirationTimeInMillis);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No checks, so no field is required by read or write.
     */
    public void validate() throws TException {
    }
}

/*
 * Holds one activity-provider subscription record (an identifier string, an expiry time in
 * milliseconds and a publishing Device) and moves it to and from a Thrift protocol. Object fields
 * count as set when non-null. The primitive expiry keeps its own flag in a one-slot boolean array,
 * which the constructors, setters, clear and read all update. read consumes fields until a STOP
 * marker and write emits them in id order 1, 2, 3; both call validate, which checks nothing here.
 * equals and hashCode treat the expiry as always present, whereas compareTo consults its flag.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;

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

public class ActivityProviderSubscription implements Serializable, TBase {
    /**
     * Each descriptor pairs a wire name with its Thrift type and id; read matches incoming ids
     * against the same numbers 1, 2 and 3.
     */
    private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", TType.STRING, (short) 1);
    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", TType.I64, (short) 2);
    private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 3);
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    /**
     * Slot 0 records whether the expiry was assigned, since a long cannot be null; it is false
     * after the no-arg constructor and after clear.
     */
    private boolean[] __isset_vector;
    public long expirationTimeInMillis;
    public Device publisher;
    public String subscriptionId;

    /**
     * A stream that lacks field 2 leaves an instance built here reporting the expiry as unset.
     */
    public ActivityProviderSubscription() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Passing an expiry marks it set even when it is 0, while a null subscriptionId or publisher
     * leaves that field unset.
     */
    public ActivityProviderSubscription(String subscriptionId, long expirationTimeInMillis, Device publisher) {
        this();
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
        boolean[] zArr = this.__isset_vector;
        zArr[0] = true;
        this.publisher = publisher;
    }

    /**
     * The flag array is copied first so the expiry's set state matches the source. The immutable
     * string is shared, while the publisher goes through Device's copy constructor, so the copy
     * gets its own Device object.
     */
    public ActivityProviderSubscription(ActivityProviderSubscription other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetSubscriptionId()) {
            this.subscriptionId = other.subscriptionId;
        }
        this.expirationTimeInMillis = other.expirationTimeInMillis;
        if (other.isSetPublisher()) {
            this.publisher = new Device(other.publisher);
        }
    }

    public ActivityProviderSubscription deepCopy() {
        return new ActivityProviderSubscription(this);
    }

    /**
     * The expiry is zeroed as well as unflagged, so a later write still sends 0 for it.
     */
    public void clear() {
        this.subscriptionId = null;
        setExpirationTimeInMillisIsSet(false);
        this.expirationTimeInMillis = 0;
        this.publisher = null;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void unsetSubscriptionId() {
        this.subscriptionId = null;
    }

    public boolean isSetSubscriptionId() {
        return this.subscriptionId != null;
    }

    /**
     * Passing true does nothing because presence is just non-null; only false has an effect, by
     * dropping the value.
     */
    public void setSubscriptionIdIsSet(boolean value) {
        if (!value) {
            this.subscriptionId = null;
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

    public void unsetExpirationTimeInMillis() {
        this.__isset_vector[0] = false;
    }

    /**
     * Reads the flag only, so after unsetExpirationTimeInMillis the getter still returns the old
     * number.
     */
    public boolean isSetExpirationTimeInMillis() {
        return this.__isset_vector[0];
    }

    public void setExpirationTimeInMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public Device getPublisher() {
        return this.publisher;
    }

    public void setPublisher(Device publisher) {
        this.publisher = publisher;
    }

    public void unsetPublisher() {
        this.publisher = null;
    }

    public boolean isSetPublisher() {
        return this.publisher != null;
    }

    public void setPublisherIsSet(boolean value) {
        if (!value) {
            this.publisher = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ActivityProviderSubscription) {
            return equals((ActivityProviderSubscription) that);
        }
        return false;
    }

    /**
     * Each object field must be absent on both sides or present and equal by its own equals. The
     * expiry is compared by value alone, ignoring its flag, so two instances that differ only in
     * that flag are equal.
     */
    public boolean equals(ActivityProviderSubscription that) {
        if (that == null) {
            return false;
        }
        boolean this_present_subscriptionId = true && isSetSubscriptionId();
        boolean that_present_subscriptionId = true && that.isSetSubscriptionId();
        // Example: null on both sides skips this block, while null on one side and "abc" on the
        // other returns false.
        if (this_present_subscriptionId || that_present_subscriptionId) {
            if (!this_present_subscriptionId || !that_present_subscriptionId) {
                return false;
            }
            if (!this.subscriptionId.equals(that.subscriptionId)) {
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
        boolean this_present_publisher = true && isSetPublisher();
        boolean that_present_publisher = true && that.isSetPublisher();
        if (this_present_publisher || that_present_publisher) {
            if (!this_present_publisher || !that_present_publisher) {
                return false;
            }
            if (!this.publisher.equals(that.publisher)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Feeds fields in the same order equals checks them: a presence boolean first, then the value
     * only when present, with the expiry always added.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_subscriptionId = isSetSubscriptionId();
        builder.append(present_subscriptionId);
        if (present_subscriptionId) {
            builder.append(this.subscriptionId);
        }
        boolean present_expirationTimeInMillis = true;
        builder.append(present_expirationTimeInMillis);
        if (present_expirationTimeInMillis) {
            builder.append(this.expirationTimeInMillis);
        }
        boolean present_publisher = isSetPublisher();
        builder.append(present_publisher);
        if (present_publisher) {
            builder.append(this.publisher);
        }
        return builder.toHashCode();
    }

    /**
     * Different classes are ordered by class name. Otherwise fields are checked in id order,
     * presence deciding before values, and the first nonzero result is returned. A null argument
     * fails at getClass.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        ActivityProviderSubscription typedOther = (ActivityProviderSubscription) otherObject;
        int lastComparison2 = TBaseHelper.compareTo(isSetSubscriptionId(), typedOther.isSetSubscriptionId());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (isSetSubscriptionId() && (lastComparison = TBaseHelper.compareTo(this.subscriptionId, typedOther.subscriptionId)) != 0) {
            return lastComparison;
        }
        // Unlike equals, this step uses the expiry's set flag, and the two values are compared
        // only when both have it set.
        int lastComparison3 = TBaseHelper.compareTo(isSetExpirationTimeInMillis(), typedOther.isSetExpirationTimeInMillis());
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (isSetExpirationTimeInMillis() && (lastComparison = TBaseHelper.compareTo(this.expirationTimeInMillis, typedOther.expirationTimeInMillis)) != 0) {
            return lastComparison;
        }
        int lastComparison4 = TBaseHelper.compareTo(isSetPublisher(), typedOther.isSetPublisher());
        if (lastComparison4 != 0) {
            return lastComparison4;
        }
        // Reached only when publisher presence matches on both sides: if neither has one the
        // result is 0, otherwise Device.compareTo decides.
        if (!isSetPublisher() || (lastComparison = this.publisher.compareTo(typedOther.publisher)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    /**
     * Does not reset the object first, so fields missing from the stream keep what they held.
     * Fields may arrive in any order, and a repeated id overwrites the earlier value.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // validate runs only on this normal exit at the STOP marker.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        // A known id with an unexpected wire type is skipped rather than failing,
                        // leaving the field unchanged.
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.subscriptionId = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.expirationTimeInMillis = iprot.readI64();
                        // Setting the flag lets isSetExpirationTimeInMillis and compareTo see a
                        // value that came from the stream.
                        this.__isset_vector[0] = true;
                        break;
                    }
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // A fresh Device receives the nested struct, replacing any publisher held
                        // before.
                        this.publisher = new Device();
                        this.publisher.read(iprot);
                        break;
                    }
                // Unknown ids are skipped, so input carrying extra fields still reads.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Null object fields are left out, but the expiry is written even when its flag is false, so
     * this class's read on the other side marks it set.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("ActivityProviderSubscription"));
        if (this.subscriptionId != null) {
            oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
            oprot.writeString(this.subscriptionId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        if (this.publisher != null) {
            oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
            this.publisher.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Produces text such as ActivityProviderSubscription(subscriptionId:abc,
     * expirationTimeInMillis:5000, publisher:null), printing the expiry even when it is unset.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ActivityProviderSubscription(");
        sb.append("subscriptionId:");
        if (this.subscriptionId == null) {
            sb.append("null");
        } else {
            sb.append(this.subscriptionId);
        }
        sb.append(", ");
        sb.append("expirationTimeInMillis:");
        sb.append(this.expirationTimeInMillis);
        sb.append(", ");
        sb.append("publisher:");
        if (this.publisher == null) {
            sb.append("null");
        } else {
            sb.append(this.publisher);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Empty, so no field is required by read or write.
     */
    public void validate() throws TException {
    }
}

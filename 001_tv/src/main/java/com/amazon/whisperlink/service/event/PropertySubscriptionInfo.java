/*
 * Holds one subscription entry, made of a string key and an optional NotificationPolicy, and moves
 * it to and from a Thrift protocol stream. read consumes fields until the stop marker, taking
 * field 1 only when it is a string and field 2 only when it is a struct; write emits just the
 * non-null fields and then a stop marker. equals, hashCode and compareTo all treat a null field as
 * unset, so these three agree on when two instances match. The copy constructor shares the key
 * string but copies the policy through NotificationPolicy's own copy constructor.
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

public class PropertySubscriptionInfo implements TSerializable, Comparable, Serializable {
    /**
     * The ids 1 and 2 in these descriptors are the same ids read() dispatches on, so changing one
     * side without the other makes written fields come back skipped.
     */
    private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 1);
    private static final TField NOTIFICATION_POLICY_FIELD_DESC = new TField("notificationPolicy", TType.STRUCT, (short) 2);
    public String key;
    public NotificationPolicy notificationPolicy;

    public PropertySubscriptionInfo() {
    }

    /**
     * The policy is copied rather than shared, so changing the copy's policy leaves the source
     * untouched; a null field in the source stays null here.
     */
    public PropertySubscriptionInfo(PropertySubscriptionInfo other) {
        String otherKey = other.key;
        if (otherKey != null) {
            this.key = otherKey;
        }
        if (other.notificationPolicy != null) {
            this.notificationPolicy = new NotificationPolicy(other.notificationPolicy);
        }
    }

    public PropertySubscriptionInfo deepCopy() {
        return new PropertySubscriptionInfo(this);
    }

    public void clear() {
        this.key = null;
        this.notificationPolicy = null;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void unsetKey() {
        this.key = null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    /**
     * Passing true changes nothing, because a field counts as set only when it holds a non-null
     * value.
     */
    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }
    }

    public NotificationPolicy getNotificationPolicy() {
        return this.notificationPolicy;
    }

    public void setNotificationPolicy(NotificationPolicy notificationPolicy) {
        this.notificationPolicy = notificationPolicy;
    }

    public void unsetNotificationPolicy() {
        this.notificationPolicy = null;
    }

    public boolean isSetNotificationPolicy() {
        return this.notificationPolicy != null;
    }

    public void setNotificationPolicyIsSet(boolean value) {
        if (!value) {
            this.notificationPolicy = null;
        }
    }

    public PropertySubscriptionInfo(String key) {
        this();
        this.key = key;
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof PropertySubscriptionInfo)) {
            return false;
        }
        return equals((PropertySubscriptionInfo) that);
    }

    /**
     * Each field passes if both sides are null or both are non-null and equal; a null key against
     * the key "a" returns false before the policies are looked at.
     */
    public boolean equals(PropertySubscriptionInfo that) {
        if (that == null) {
            return false;
        }
        boolean thisHasKey = this.key != null;
        boolean thatHasKey = that.key != null;
        if (thisHasKey || thatHasKey) {
            if (!thisHasKey || !thatHasKey) {
                return false;
            }
            if (!this.key.equals(that.key)) {
                return false;
            }
        }
        boolean thisHasPolicy = this.notificationPolicy != null;
        boolean thatHasPolicy = that.notificationPolicy != null;
        if (thisHasPolicy || thatHasPolicy) {
            if (!thisHasPolicy || !thatHasPolicy) {
                return false;
            }
            if (!this.notificationPolicy.equals(that.notificationPolicy)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // The presence flag goes in before each value, so an unset field and a set one feed
        // different input, which keeps hashCode consistent with equals.
        boolean present_key = this.key != null;
        builder.append(present_key);
        if (present_key) {
            builder.append(this.key);
        }
        boolean present_notificationPolicy = this.notificationPolicy != null;
        builder.append(present_notificationPolicy);
        if (present_notificationPolicy) {
            builder.append(this.notificationPolicy);
        }
        return builder.toHashCode();
    }

    /**
     * Presence is compared first and then the value, field by field; with TBaseHelper's boolean
     * ordering an unset key sorts before a set one. A null argument throws NullPointerException
     * from getClass().
     */
    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            PropertySubscriptionInfo typedOther = (PropertySubscriptionInfo) otherObject;
            int lastComparison = TBaseHelper.compareTo(this.key != null, typedOther.key != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            // Reaching here means both keys have the same presence, so checking this.key alone is
            // enough to know typedOther.key is non-null too.
            if (this.key != null && (lastComparison = TBaseHelper.compareTo(this.key, typedOther.key)) != 0) {
                return lastComparison;
            }
            lastComparison = TBaseHelper.compareTo(this.notificationPolicy != null, typedOther.notificationPolicy != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            // Both policies have the same presence here; if both are null, or they compare equal,
            // the instances tie at 0.
            if (this.notificationPolicy == null || (lastComparison = this.notificationPolicy.compareTo(typedOther.notificationPolicy)) == 0) {
                return 0;
            }
            return lastComparison;
        }
        // Objects of other classes are ordered by fully qualified class name, so the result never
        // depends on their fields.
        return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    /**
     * Fields are assigned as they arrive, so a field that appears twice keeps its last value, and
     * fields absent from the stream keep whatever value they held before read was called.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte type = field.type;
            // Type 0 is Thrift's stop marker, which ends the struct; only then is validate run.
            if (type == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            short id = field.id;
            // Any unknown id, or a known id with the wrong wire type (11 for string, 12 for
            // struct), is skipped so the stream stays in step.
            if (id != 1) {
                if (id != 2) {
                    TProtocolUtil.skip(iprot, type);
                } else if (type == 12) {
                    this.notificationPolicy = new NotificationPolicy();
                    this.notificationPolicy.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, type);
                }
            } else if (type == 11) {
                this.key = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, type);
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * validate runs before anything is written, so a failure leaves the output stream untouched.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("PropertySubscriptionInfo"));
        if (this.key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
            oprot.writeFieldEnd();
        }
        if (this.notificationPolicy != null && this.notificationPolicy != null) {
            oprot.writeFieldBegin(NOTIFICATION_POLICY_FIELD_DESC);
            this.notificationPolicy.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The key is always printed, shown as "null" when unset, while the policy part appears only
     * when it is set, for example PropertySubscriptionInfo(key:volume).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("PropertySubscriptionInfo(");
        sb.append("key:");
        if (this.key == null) {
            sb.append("null");
        } else {
            sb.append(this.key);
        }
        if (this.notificationPolicy != null) {
            sb.append(", ");
            sb.append("notificationPolicy:");
            if (this.notificationPolicy == null) {
                sb.append("null");
            } else {
                sb.append(this.notificationPolicy);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}

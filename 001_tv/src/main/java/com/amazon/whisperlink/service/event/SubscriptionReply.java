/*
 * Holds the reply to a subscribe call as a Thrift struct with five numbered fields, and moves it
 * to and from a TProtocol stream. Object fields count as set whenever they are non-null. The long
 * expiration time has its own flag in a boolean array, because 0 cannot signal that it is absent.
 * read fills fields from the stream by field id, and write emits them in id order and ends with a
 * stop marker; equals, hashCode and compareTo walk the same five fields in the same order. Enum
 * fields travel as integers and are mapped back through findByValue.
 */
package com.amazon.whisperlink.service.event;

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

/**
 * Reply for a subscribe call
 *
 */
public class SubscriptionReply implements TSerializable, Comparable, Serializable {

    /**
     * Each descriptor pairs a field name with its wire type and id; write emits these as field
     * headers, and read matches incoming ids 1 to 5 against the same numbering in its switch.
     */
    private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField(
            "subscriptionId", TType.STRING, (short) 1);

    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField(
            "expirationTimeInMillis", TType.I64, (short) 2);

    private static final TField RESULT_FIELD_DESC = new TField("result",
            TType.I32, (short) 3);

    private static final TField REASON_FIELD_DESC = new TField("reason",
            TType.I32, (short) 4);

    /**
     * The descriptor only says LIST; write adds the element type STRUCT and the element count in a
     * separate TList header.
     */
    private static final TField SUBSCRIBED_PROPERTIES_FIELD_DESC = new TField(
            "subscribedProperties", TType.LIST, (short) 5);

    /**
     * subscriptionId, result, reason and subscribedProperties count as set whenever they are
     * non-null, so both unset and setIsSet(false) simply null them.
     */
    public String subscriptionId;
    /**
     * Primitive, so its presence is tracked in __isset_vector instead of by null, since 0 is a
     * valid value.
     */
    public long expirationTimeInMillis;

    /**
     * @see SubscriptionResult
     */
    public SubscriptionResult result;

    /**
     * @see SubscriptionResultReason
     */
    public SubscriptionResultReason reason;

    public List<Property> subscribedProperties;

    // isSet id assignments
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;

    /**
     * One slot per primitive field; slot 0 flags expirationTimeInMillis. It starts false, so an
     * instance built with the no-arg constructor reports the expiration time as unset although it
     * holds 0.
     */
    private boolean[] __isset_vector = new boolean[1];

    public SubscriptionReply() {
    }

    /**
     * Marks the expiration time set even when 0 is passed; a null object argument leaves that
     * field unset, and the list reference is stored as given rather than copied.
     */
    public SubscriptionReply(String subscriptionId,
            long expirationTimeInMillis, SubscriptionResult result,
            SubscriptionResultReason reason, List<Property> subscribedProperties) {
        this();
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
        setExpirationTimeInMillisIsSet(true);
        this.result = result;
        this.reason = reason;
        this.subscribedProperties = subscribedProperties;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public SubscriptionReply(SubscriptionReply other) {
        // Copies the flag array so the expiration flag matches other's, because the value itself
        // is copied below without checking it.
        __isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
                other.__isset_vector.length);
        if (other.isSetSubscriptionId()) {
            // Strings and the enum constants are immutable, so sharing the references is enough
            // for these fields.
            this.subscriptionId = other.subscriptionId;
        }
        this.expirationTimeInMillis = other.expirationTimeInMillis;
        if (other.isSetResult()) {
            this.result = other.result;
        }
        if (other.isSetReason()) {
            this.reason = other.reason;
        }
        if (other.isSetSubscribedProperties()) {
            // Builds a new list so later changes to either reply's list do not affect the other,
            // and passes each element through Property's copy constructor; an empty source list
            // gives an empty list that still counts as set.
            List<Property> subscribedPropertiesCopy = new ArrayList<Property>();
            for (Property otherElement : other.subscribedProperties) {
                subscribedPropertiesCopy.add(new Property(otherElement));
            }
            this.subscribedProperties = subscribedPropertiesCopy;
        }
    }

    public SubscriptionReply deepCopy() {
        return new SubscriptionReply(this);
    }

    /**
     * Returns every field to unset: the object fields are nulled, and the expiration flag is
     * cleared before its value is zeroed.
     */
    public void clear() {
        this.subscriptionId = null;
        setExpirationTimeInMillisIsSet(false);
        this.expirationTimeInMillis = 0;
        this.result = null;
        this.reason = null;
        this.subscribedProperties = null;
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

    /**
     * Returns true if field subscriptionId is set (has been asigned a value)
     * and false otherwise
     */
    public boolean isSetSubscriptionId() {
        return this.subscriptionId != null;
    }

    /**
     * Passing true does nothing, because an object field becomes set only when a non-null value is
     * assigned.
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
        setExpirationTimeInMillisIsSet(true);
    }

    /**
     * Only clears the flag; the stored value stays, and write, equals and hashCode still use it.
     */
    public void unsetExpirationTimeInMillis() {
        __isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = false;
    }

    /**
     * Returns true if field expirationTimeInMillis is set (has been asigned a
     * value) and false otherwise
     */
    public boolean isSetExpirationTimeInMillis() {
        return __isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID];
    }

    public void setExpirationTimeInMillisIsSet(boolean value) {
        __isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = value;
    }

    public SubscriptionResult getResult() {
        return this.result;
    }

    /**
     * @see SubscriptionResult
     */
    public void setResult(SubscriptionResult result) {
        this.result = result;
    }

    public void unsetResult() {
        this.result = null;
    }

    /**
     * Returns true if field result is set (has been asigned a value) and false
     * otherwise
     */
    public boolean isSetResult() {
        return this.result != null;
    }

    public void setResultIsSet(boolean value) {
        if (!value) {
            this.result = null;
        }
    }

    public SubscriptionResultReason getReason() {
        return this.reason;
    }

    /**
     * @see SubscriptionResultReason
     */
    public void setReason(SubscriptionResultReason reason) {
        this.reason = reason;
    }

    public void unsetReason() {
        this.reason = null;
    }

    /**
     * Returns true if field reason is set (has been asigned a value) and false
     * otherwise
     */
    public boolean isSetReason() {
        return this.reason != null;
    }

    public void setReasonIsSet(boolean value) {
        if (!value) {
            this.reason = null;
        }
    }

    public int getSubscribedPropertiesSize() {
        // Treats a null list as empty, so callers get 0 instead of a NullPointerException.
        return (this.subscribedProperties == null) ? 0
                : this.subscribedProperties.size();
    }

    public Iterator<Property> getSubscribedPropertiesIterator() {
        // Unlike the size accessor, returns null rather than an empty iterator when the list is
        // unset.
        return (this.subscribedProperties == null) ? null
                : this.subscribedProperties.iterator();
    }

    /**
     * Creates the list on first add, which also makes the field count as set.
     */
    public void addToSubscribedProperties(Property elem) {
        if (this.subscribedProperties == null) {
            this.subscribedProperties = new ArrayList<Property>();
        }
        this.subscribedProperties.add(elem);
    }

    public List<Property> getSubscribedProperties() {
        return this.subscribedProperties;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes show through this reply.
     */
    public void setSubscribedProperties(List<Property> subscribedProperties) {
        this.subscribedProperties = subscribedProperties;
    }

    public void unsetSubscribedProperties() {
        this.subscribedProperties = null;
    }

    /**
     * Returns true if field subscribedProperties is set (has been asigned a
     * value) and false otherwise
     */
    public boolean isSetSubscribedProperties() {
        return this.subscribedProperties != null;
    }

    public void setSubscribedPropertiesIsSet(boolean value) {
        if (!value) {
            this.subscribedProperties = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        // Any object that is not a SubscriptionReply is unequal; otherwise the typed overload does
        // the field-by-field work.
        if (that instanceof SubscriptionReply) {
            return this.equals((SubscriptionReply) that);
        }
        return false;
    }

    public boolean equals(SubscriptionReply that) {
        if (that == null) {
            return false;
        }

        // Each field follows the same rule: if only one side has it set, the replies differ; if
        // both have it set, the values must be equal; if neither has it, the field is ignored. For
        // example, two replies with null subscriptionId pass this step.
        boolean this_present_subscriptionId = true
                && this.isSetSubscriptionId();
        boolean that_present_subscriptionId = true
                && that.isSetSubscriptionId();
        if (this_present_subscriptionId || that_present_subscriptionId) {
            if (!(this_present_subscriptionId && that_present_subscriptionId)) {
                return false;
            }
            if (!this.subscriptionId.equals(that.subscriptionId)) {
                return false;
            }
        }

        // Presence is fixed to true here, so the expiration values are compared directly whatever
        // their flags say; a reply holding 5 differs from one holding 6 even if neither flag is
        // set.
        boolean this_present_expirationTimeInMillis = true;
        boolean that_present_expirationTimeInMillis = true;
        if (this_present_expirationTimeInMillis
                || that_present_expirationTimeInMillis) {
            if (!(this_present_expirationTimeInMillis && that_present_expirationTimeInMillis)) {
                return false;
            }
            if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
                return false;
            }
        }

        boolean this_present_result = true && this.isSetResult();
        boolean that_present_result = true && that.isSetResult();
        if (this_present_result || that_present_result) {
            if (!(this_present_result && that_present_result)) {
                return false;
            }
            // SubscriptionResult does not override equals, so this compares identity; it still
            // works for values read from the wire, because findByValue returns the shared static
            // constants.
            if (!this.result.equals(that.result)) {
                return false;
            }
        }

        boolean this_present_reason = true && this.isSetReason();
        boolean that_present_reason = true && that.isSetReason();
        if (this_present_reason || that_present_reason) {
            if (!(this_present_reason && that_present_reason)) {
                return false;
            }
            if (!this.reason.equals(that.reason)) {
                return false;
            }
        }

        boolean this_present_subscribedProperties = true
                && this.isSetSubscribedProperties();
        boolean that_present_subscribedProperties = true
                && that.isSetSubscribedProperties();
        if (this_present_subscribedProperties
                || that_present_subscribedProperties) {
            if (!(this_present_subscribedProperties && that_present_subscribedProperties)) {
                return false;
            }
            // List.equals compares the elements pairwise in order, so the same properties in a
            // different order make the replies unequal.
            if (!this.subscribedProperties.equals(that.subscribedProperties)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Appends a presence flag before each value, in the same field order as equals, so an
        // unset field hashes differently from a set one; enums contribute their integer values.
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_subscriptionId = true && (isSetSubscriptionId());
        builder.append(present_subscriptionId);
        if (present_subscriptionId)
            builder.append(subscriptionId);

        // As in equals, the expiration time is treated as always present and always hashed.
        boolean present_expirationTimeInMillis = true;
        builder.append(present_expirationTimeInMillis);
        if (present_expirationTimeInMillis)
            builder.append(expirationTimeInMillis);

        boolean present_result = true && (isSetResult());
        builder.append(present_result);
        if (present_result)
            builder.append(result.getValue());

        boolean present_reason = true && (isSetReason());
        builder.append(present_reason);
        if (present_reason)
            builder.append(reason.getValue());

        boolean present_subscribedProperties = true
                && (isSetSubscribedProperties());
        builder.append(present_subscribedProperties);
        if (present_subscribedProperties)
            builder.append(subscribedProperties);

        return builder.toHashCode();
    }

    @Override
    public int compareTo(Object otherObject) {
        // Objects of different classes are ordered by class name instead of being rejected.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName()
                    .compareTo(otherObject.getClass().getName());
        }

        SubscriptionReply other = (SubscriptionReply) otherObject;
        int lastComparison = 0;

        // Fields are compared in id order. For each field, a set and an unset field are first
        // ordered by TBaseHelper's boolean comparison, values are compared only when both are set,
        // and the first nonzero result decides.
        lastComparison = TBaseHelper.compareTo(isSetSubscriptionId(),
                other.isSetSubscriptionId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSubscriptionId()) {
            lastComparison = TBaseHelper.compareTo(this.subscriptionId,
                    other.subscriptionId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Compares the expiration flags; if they are equal and set, both values are then compared.
        lastComparison = TBaseHelper.compareTo(__isset_vector[0],
                other.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[0]) {
            lastComparison = TBaseHelper.compareTo(
                    this.expirationTimeInMillis, other.expirationTimeInMillis);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetResult(),
                other.isSetResult());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResult()) {
            lastComparison = TBaseHelper.compareTo(this.result, other.result);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetReason(),
                other.isSetReason());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetReason()) {
            lastComparison = TBaseHelper.compareTo(this.reason, other.reason);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetSubscribedProperties(),
                other.isSetSubscribedProperties());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSubscribedProperties()) {
            lastComparison = TBaseHelper.compareTo(this.subscribedProperties,
                    other.subscribedProperties);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public void read(TProtocol iprot) throws TException {
        TField field;
        // Reads fields until a STOP header arrives. Fields may come in any order, a repeated id
        // overwrites the earlier value, and fields absent from the stream keep whatever this
        // object held before read.
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A known id that arrives with an unexpected wire type is skipped rather than failing,
            // which leaves that field unchanged.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.subscriptionId = iprot.readString();
                    }
                    else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.expirationTimeInMillis = iprot.readI64();
                        setExpirationTimeInMillisIsSet(true);
                    }
                    else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        // findByValue yields null for an integer it does not know, such as 9, so
                        // that result reads back as unset and is then left out by write.
                        this.result = SubscriptionResult.findByValue(iprot
                                .readI32());
                    }
                    else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.reason = SubscriptionResultReason
                                .findByValue(iprot.readI32());
                    }
                    else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.LIST) {
                        {
                            TList list = iprot.readListBegin();
                            // Presizes the list from the header count and reads that many Property
                            // structs, replacing any earlier list; a count of 0 gives an empty
                            // list that still counts as set.
                            this.subscribedProperties = new ArrayList<Property>(
                                    list.size);
                            for (int i = 0; i < list.size; ++i) {
                                Property elem;
                                elem = new Property();
                                elem.read(iprot);
                                this.subscribedProperties.add(elem);
                            }
                            iprot.readListEnd();
                        }
                    }
                    else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids other than 1 to 5 are skipped, so a stream carrying additional fields still
                // parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // check for required fields of primitive type, which can't be checked
        // in the validate method
        validate();
    }

    public void write(TProtocol oprot) throws TException {
        // validate runs before any bytes are written.
        validate();

        oprot.writeStructBegin(new TStruct("SubscriptionReply"));
        if (this.subscriptionId != null) {
            oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
            oprot.writeString(this.subscriptionId);
            oprot.writeFieldEnd();
        }
        // Written without a null or flag check, even when the flag is unset, so a reader always
        // receives a value and marks the field set.
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        // Null object fields are left out of the stream entirely, and a reader then leaves them
        // unset.
        if (this.result != null) {
            oprot.writeFieldBegin(RESULT_FIELD_DESC);
            oprot.writeI32(this.result.getValue());
            oprot.writeFieldEnd();
        }
        if (this.reason != null) {
            oprot.writeFieldBegin(REASON_FIELD_DESC);
            oprot.writeI32(this.reason.getValue());
            oprot.writeFieldEnd();
        }
        if (this.subscribedProperties != null) {
            oprot.writeFieldBegin(SUBSCRIBED_PROPERTIES_FIELD_DESC);
            {
                // The list header carries the element type STRUCT and the current size, which must
                // match the number of elements written after it; the list therefore must not
                // change during the write.
                oprot.writeListBegin(new TList(TType.STRUCT,
                        this.subscribedProperties.size()));
                for (Property property : this.subscribedProperties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
        }
        // The stop marker closes the struct; read's loop ends only when it reaches this marker.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Prints every field: unset object fields appear as null, the expiration time is printed
        // raw regardless of its flag, and enums are printed through their own toString.
        StringBuffer sb = new StringBuffer("SubscriptionReply(");

        sb.append("subscriptionId:");
        if (this.subscriptionId == null) {
            sb.append("null");
        }
        else {
            sb.append(this.subscriptionId);
        }
        sb.append(", ");
        sb.append("expirationTimeInMillis:");
        sb.append(this.expirationTimeInMillis);
        sb.append(", ");
        sb.append("result:");
        if (this.result == null) {
            sb.append("null");
        }
        else {
            sb.append(this.result);
        }
        sb.append(", ");
        sb.append("reason:");
        if (this.reason == null) {
            sb.append("null");
        }
        else {
            sb.append(this.reason);
        }
        sb.append(", ");
        sb.append("subscribedProperties:");
        if (this.subscribedProperties == null) {
            sb.append("null");
        }
        else {
            sb.append(this.subscribedProperties);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so neither read nor write rejects a reply whose fields are missing.
     */
    public void validate() throws TException {
    }
}

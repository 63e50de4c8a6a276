/*
 * Holds the reply sent for a subscription request and converts it to and from the Thrift wire
 * format. A reply carries a subscription id, an expiration time, a result and a reason (each an
 * int-backed constant), and a list of properties. The three reference fields and the list count as
 * set when they are non-null, while the primitive expiration time has its own flag in a boolean
 * array. read fills the fields from a protocol stream and write emits them, both calling validate.
 * equals, hashCode and compareTo each walk the fields in field-id order.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class SubscriptionReply implements Serializable, TBase {
    /**
     * Each descriptor pairs a field name with its wire type and numeric id. write emits these
     * descriptors, and read matches incoming fields only by id and type, so ids 1 to 5 must stay
     * in step with the peer.
     */
    private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", TType.STRING, (short) 1);
    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", TType.I64, (short) 2);
    private static final TField RESULT_FIELD_DESC = new TField("result", TType.I32, (short) 3);
    private static final TField REASON_FIELD_DESC = new TField("reason", TType.I32, (short) 4);
    private static final TField SUBSCRIBED_PROPERTIES_FIELD_DESC = new TField("subscribedProperties", TType.LIST, (short) 5);
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    public long expirationTimeInMillis;
    public SubscriptionResult result;
    public SubscriptionResultReason reason;
    public String subscriptionId;
    public List<Property> subscribedProperties;
    /**
     * Index 0 records whether expirationTimeInMillis has been assigned. A primitive long cannot be
     * null, so this flag is its only presence marker.
     */
    private boolean[] __isset_vector;

    /**
     * Starts with every reference field null, expirationTimeInMillis 0 and its flag false, so
     * nothing counts as set.
     */
    public SubscriptionReply() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks the expiration time as set even when it is 0. The other fields count as set only if
     * the caller passed non-null values.
     */
    public SubscriptionReply(String subscriptionId, long expirationTimeInMillis, SubscriptionResult subscriptionResult, SubscriptionResultReason subscriptionResultReason, List<Property> list) {
        this();
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
        setExpirationTimeInMillisIsSet(true);
        this.result = subscriptionResult;
        this.reason = subscriptionResultReason;
        this.subscribedProperties = list;
    }

    /**
     * Copies the presence flag first, so the copy reports the same set state for the expiration
     * time. Strings and the shared enum instances are reused, while the property list is rebuilt
     * with a new Property per element.
     */
    public SubscriptionReply(SubscriptionReply subscriptionReply) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(subscriptionReply.__isset_vector, 0, this.__isset_vector, 0, subscriptionReply.__isset_vector.length);
        if (subscriptionReply.isSetSubscriptionId()) {
            this.subscriptionId = subscriptionReply.subscriptionId;
        }
        // Copied without checking the flag, since a primitive always holds a value and its set
        // state already came over with the flag array.
        this.expirationTimeInMillis = subscriptionReply.expirationTimeInMillis;
        if (subscriptionReply.isSetResult()) {
            this.result = subscriptionReply.result;
        }
        if (subscriptionReply.isSetReason()) {
            this.reason = subscriptionReply.reason;
        }
        if (subscriptionReply.isSetSubscribedProperties()) {
            List arrayList = new ArrayList();
            for (Property property : subscriptionReply.subscribedProperties) {
                arrayList.add(new Property(property));
            }
            this.subscribedProperties = arrayList;
        }
    }

    public SubscriptionReply deepCopy() {
        return new SubscriptionReply(this);
    }

    /**
     * Returns the object to the state the no-argument constructor produces.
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

    public boolean isSetSubscriptionId() {
        return this.subscriptionId != null;
    }

    /**
     * Passing true has no effect, because for reference fields presence comes only from a non-null
     * value.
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
     * Only clears the flag. The old value stays in the field and is still returned by the getter
     * and written by write.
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

    public SubscriptionResult getResult() {
        return this.result;
    }

    public void setResult(SubscriptionResult subscriptionResult) {
        this.result = subscriptionResult;
    }

    public void unsetResult() {
        this.result = null;
    }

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

    public void setReason(SubscriptionResultReason subscriptionResultReason) {
        this.reason = subscriptionResultReason;
    }

    public void unsetReason() {
        this.reason = null;
    }

    public boolean isSetReason() {
        return this.reason != null;
    }

    public void setReasonIsSet(boolean value) {
        if (!value) {
            this.reason = null;
        }
    }

    /**
     * A null list reports size 0.
     */
    public int getSubscribedPropertiesSize() {
        return this.subscribedProperties == null ? 0 : this.subscribedProperties.size();
    }

    /**
     * Unlike the size method, this returns null rather than an empty iterator when the list is
     * null.
     */
    public Iterator<Property> getSubscribedPropertiesIterator() {
        return this.subscribedProperties == null ? null : this.subscribedProperties.iterator();
    }

    /**
     * Creates the list lazily, so the first add also makes isSetSubscribedProperties true.
     */
    public void addToSubscribedProperties(Property property) {
        if (this.subscribedProperties == null) {
            this.subscribedProperties = new ArrayList();
        }
        this.subscribedProperties.add(property);
    }

    public List<Property> getSubscribedProperties() {
        return this.subscribedProperties;
    }

    public void setSubscribedProperties(List<Property> list) {
        this.subscribedProperties = list;
    }

    public void unsetSubscribedProperties() {
        this.subscribedProperties = null;
    }

    public boolean isSetSubscribedProperties() {
        return this.subscribedProperties != null;
    }

    public void setSubscribedPropertiesIsSet(boolean value) {
        if (!value) {
            this.subscribedProperties = null;
        }
    }

    /**
     * Anything that is not a SubscriptionReply, including null, is unequal. Otherwise the typed
     * overload decides.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SubscriptionReply)) {
            return false;
        }
        return equals((SubscriptionReply) obj);
    }

    public boolean equals(SubscriptionReply subscriptionReply) {
        if (subscriptionReply == null) {
            return false;
        }
        boolean isSetSubscriptionId = isSetSubscriptionId();
        boolean isSetSubscriptionId2 = subscriptionReply.isSetSubscriptionId();
        // A field matches when both sides leave it unset, or both set it to equal values. If only
        // one side sets it, the objects are unequal.
        if ((isSetSubscriptionId || isSetSubscriptionId2) && !(isSetSubscriptionId && isSetSubscriptionId2 && this.subscriptionId.equals(subscriptionReply.subscriptionId))) {
            return false;
        }
        // Both flags are forced to true, so the two expiration times are compared by value
        // whatever their set flags say.
        isSetSubscriptionId = true;
        isSetSubscriptionId2 = true;
        if ((isSetSubscriptionId || isSetSubscriptionId2) && !(isSetSubscriptionId && isSetSubscriptionId2 && this.expirationTimeInMillis == subscriptionReply.expirationTimeInMillis)) {
            return false;
        }
        isSetSubscriptionId = isSetResult();
        isSetSubscriptionId2 = subscriptionReply.isSetResult();
        if ((isSetSubscriptionId || isSetSubscriptionId2) && !(isSetSubscriptionId && isSetSubscriptionId2 && this.result.equals(subscriptionReply.result))) {
            return false;
        }
        isSetSubscriptionId = isSetReason();
        isSetSubscriptionId2 = subscriptionReply.isSetReason();
        if ((isSetSubscriptionId || isSetSubscriptionId2) && !(isSetSubscriptionId && isSetSubscriptionId2 && this.reason.equals(subscriptionReply.reason))) {
            return false;
        }
        isSetSubscriptionId = isSetSubscribedProperties();
        isSetSubscriptionId2 = subscriptionReply.isSetSubscribedProperties();
        // List.equals compares the two lists element by element, in order, using Property.equals.
        return !(isSetSubscriptionId || isSetSubscriptionId2) || (isSetSubscriptionId && isSetSubscriptionId2 && this.subscribedProperties.equals(subscriptionReply.subscribedProperties));
    }

    /**
     * Each field adds its presence bit, followed by its value when present, in field-id order. The
     * enums add their int wire values, so equal objects under equals produce equal hashes.
     */
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean isSetSubscriptionId = isSetSubscriptionId();
        hashCodeBuilder.append(isSetSubscriptionId);
        if (isSetSubscriptionId) {
            hashCodeBuilder.append(this.subscriptionId);
        }
        isSetSubscriptionId = true;
        // Presence is always added as true for the expiration time, and its value is always mixed
        // in, matching how equals treats it.
        hashCodeBuilder.append(true);
        if (true) {
            hashCodeBuilder.append(this.expirationTimeInMillis);
        }
        isSetSubscriptionId = isSetResult();
        hashCodeBuilder.append(isSetSubscriptionId);
        if (isSetSubscriptionId) {
            hashCodeBuilder.append(this.result.getValue());
        }
        isSetSubscriptionId = isSetReason();
        hashCodeBuilder.append(isSetSubscriptionId);
        if (isSetSubscriptionId) {
            hashCodeBuilder.append(this.reason.getValue());
        }
        isSetSubscriptionId = isSetSubscribedProperties();
        hashCodeBuilder.append(isSetSubscriptionId);
        if (isSetSubscriptionId) {
            hashCodeBuilder.append(this.subscribedProperties);
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * Orders field by field in id order, and the first difference decides. For each field,
     * presence is compared before value. A null argument throws NullPointerException from
     * getClass.
     */
    public int compareTo(Object obj) {
        if (getClass().equals(obj.getClass())) {
            int compareTo;
            SubscriptionReply subscriptionReply = (SubscriptionReply) obj;
            boolean isSetSubscriptionId = isSetSubscriptionId();
            boolean isSetSubscriptionId2 = subscriptionReply.isSetSubscriptionId();
            if (isSetSubscriptionId || isSetSubscriptionId2) {
                compareTo = TBaseHelper.compareTo(isSetSubscriptionId, isSetSubscriptionId2);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            if (isSetSubscriptionId && isSetSubscriptionId2) {
                compareTo = TBaseHelper.compareTo(this.subscriptionId, subscriptionReply.subscriptionId);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            // Here the expiration time's set flag takes part in the ordering, and its value is
            // compared only when this object has the flag set.
            compareTo = TBaseHelper.compareTo(this.__isset_vector[0], subscriptionReply.__isset_vector[0]);
            if (compareTo != 0) {
                return compareTo;
            }
            if (this.__isset_vector[0]) {
                compareTo = TBaseHelper.compareTo(this.expirationTimeInMillis, subscriptionReply.expirationTimeInMillis);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            isSetSubscriptionId = isSetResult();
            isSetSubscriptionId2 = subscriptionReply.isSetResult();
            if (isSetSubscriptionId || isSetSubscriptionId2) {
                compareTo = TBaseHelper.compareTo(isSetSubscriptionId, isSetSubscriptionId2);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            if (isSetSubscriptionId && isSetSubscriptionId2) {
                compareTo = TBaseHelper.compareTo(this.result, subscriptionReply.result);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            isSetSubscriptionId = isSetReason();
            isSetSubscriptionId2 = subscriptionReply.isSetReason();
            if (isSetSubscriptionId || isSetSubscriptionId2) {
                compareTo = TBaseHelper.compareTo(isSetSubscriptionId, isSetSubscriptionId2);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            if (isSetSubscriptionId && isSetSubscriptionId2) {
                compareTo = TBaseHelper.compareTo(this.reason, subscriptionReply.reason);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            isSetSubscriptionId = isSetSubscribedProperties();
            isSetSubscriptionId2 = subscriptionReply.isSetSubscribedProperties();
            if (isSetSubscriptionId || isSetSubscriptionId2) {
                compareTo = TBaseHelper.compareTo(isSetSubscriptionId, isSetSubscriptionId2);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            if (isSetSubscriptionId && isSetSubscriptionId2) {
                compareTo = TBaseHelper.compareTo(this.subscribedProperties, subscriptionReply.subscribedProperties);
                if (compareTo != 0) {
                    return compareTo;
                }
            }
            return 0;
        }
        // Objects of different classes are ordered by class name.
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    /**
     * Reads field headers until a STOP marker. Fields with an unknown id or an unexpected wire
     * type are skipped, so newer peers can add fields. Fields absent from the stream keep whatever
     * values they held before.
     */
    public void read(TProtocol tProtocol) throws TException {
        TField readFieldBegin;
        tProtocol.readStructBegin();
        while (true) {
            readFieldBegin = tProtocol.readFieldBegin();
            if (readFieldBegin.type == TType.STOP) {
                break;
            }
            TList readListBegin;
            int i;
            switch (readFieldBegin.id) {
                case 1:
                    // A type mismatch skips the payload and leaves the field unchanged instead of
                    // failing.
                    if (readFieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.subscriptionId = tProtocol.readString();
                    break;
                case 2:
                    if (readFieldBegin.type != TType.I64) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.expirationTimeInMillis = tProtocol.readI64();
                    setExpirationTimeInMillisIsSet(true);
                    break;
                case 3:
                    if (readFieldBegin.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    // An unknown number becomes null and so reads as unset. For example, 2 maps to
                    // FEW_PROPERTIES_SUBSCRIBED, while 9 yields null.
                    this.result = SubscriptionResult.findByValue(tProtocol.readI32());
                    break;
                case 4:
                    if (readFieldBegin.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.reason = SubscriptionResultReason.findByValue(tProtocol.readI32());
                    break;
                case 5:
                    if (readFieldBegin.type != TType.LIST) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    readListBegin = tProtocol.readListBegin();
                    // Sizes the new list from the declared element count. It then reads exactly
                    // that many Property structs, in stream order, each through Property.read.
                    this.subscribedProperties = new ArrayList(readListBegin.size);
                    i = 0;
                    while (i < readListBegin.size) {
                        Property property = new Property();
                        property.read(tProtocol);
                        this.subscribedProperties.add(property);
                        i++;
                    }
                    tProtocol.readListEnd();
                    break;
                default:
                    TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                    break;
            }
            // Each field, including a skipped one, must be closed before the next header is read.
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
        // Checks the decoded object only after the whole struct, including its STOP marker, has
        // been consumed.
        validate();
    }

    /**
     * Writes only the non-null reference fields, so null stays absent on the wire. A STOP marker
     * then ends the struct.
     */
    public void write(TProtocol tProtocol) throws TException {
        validate();
        tProtocol.writeStructBegin(new TStruct("SubscriptionReply"));
        if (this.subscriptionId != null) {
            tProtocol.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
            tProtocol.writeString(this.subscriptionId);
            tProtocol.writeFieldEnd();
        }
        // Written every time, even when its set flag is false, so a reader always sees field 2.
        tProtocol.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        tProtocol.writeI64(this.expirationTimeInMillis);
        tProtocol.writeFieldEnd();
        if (this.result != null) {
            tProtocol.writeFieldBegin(RESULT_FIELD_DESC);
            tProtocol.writeI32(this.result.getValue());
            tProtocol.writeFieldEnd();
        }
        if (this.reason != null) {
            tProtocol.writeFieldBegin(REASON_FIELD_DESC);
            tProtocol.writeI32(this.reason.getValue());
            tProtocol.writeFieldEnd();
        }
        if (this.subscribedProperties != null) {
            tProtocol.writeFieldBegin(SUBSCRIBED_PROPERTIES_FIELD_DESC);
            // The list header declares the element type STRUCT and the count up front. A reader
            // uses that count to know how many structs follow.
            tProtocol.writeListBegin(new TList(TType.STRUCT, this.subscribedProperties.size()));
            for (Property property : this.subscribedProperties) {
                property.write(tProtocol);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    /**
     * Nulls print as the text null. The expiration time is printed whatever its set flag says.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("SubscriptionReply(");
        stringBuffer.append("subscriptionId:");
        if (this.subscriptionId == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.subscriptionId);
        }
        stringBuffer.append(", ");
        stringBuffer.append("expirationTimeInMillis:");
        stringBuffer.append(this.expirationTimeInMillis);
        stringBuffer.append(", ");
        stringBuffer.append("result:");
        if (this.result == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.result);
        }
        stringBuffer.append(", ");
        stringBuffer.append("reason:");
        if (this.reason == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.reason);
        }
        stringBuffer.append(", ");
        stringBuffer.append("subscribedProperties:");
        if (this.subscribedProperties == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.subscribedProperties);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void validate() throws TException {
    }
}

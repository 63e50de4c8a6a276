/*
 * Holds a state event made of a required event type, a required timestamp and an optional
 * extraData integer, each tagged with a field id through TFieldMetadata. The event type counts as
 * set while it is non-null. The two primitives track set-ness in __isset_vector, at the slots
 * named by the ISSET_ID constants, which match each annotation's isSetIndex. Setters for the
 * primitives turn their slot on, while the unset methods only turn it off and leave the value in
 * place. validate requires a non-null type and a set timestamp.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import org.apache.thrift.protocol.TProtocolException;

/**
 * State event object.
 */
public class LStateEvent  {
    /**
     * Field id 1; the annotation applies to the field declared after the blank line.
     */
    @TFieldMetadata(id = 1)

    public LStateEventType stateEventType; // required
    /**
     * isSetIndex 0 must equal __TIMESTAMP_ISSET_ID, the slot the timestamp accessors read and
     * write.
     */
    @TFieldMetadata(id = 2, isSetIndex = 0)

    public long timestamp; // required
    /**
     * isSetIndex 1 must equal __EXTRADATA_ISSET_ID, the slot the extraData accessors use.
     */
    @TFieldMetadata(id = 3, isSetIndex = 1)

    public int extraData; // optional

    // isset id assignments
    private static final int __TIMESTAMP_ISSET_ID = 0;
    private static final int __EXTRADATA_ISSET_ID = 1;
    /**
     * One slot per primitive field, both false at construction, so a new event has neither
     * timestamp nor extraData set.
     */
    private boolean[] __isset_vector = new boolean[2];


    public LStateEvent() {
        // Starting at Unknown rather than null means a new event already passes the type check in
        // validate, but still fails the timestamp check until a timestamp is set.
        stateEventType = LStateEventType.Unknown;

    }

    public LStateEvent(
            LStateEventType stateEventType,
            long timestamp)
    {
        this();
        this.stateEventType = stateEventType;
        this.timestamp = timestamp;
        // Marks the timestamp set even when it is 0; extraData stays unset.
        setTimestampIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public LStateEvent(LStateEvent other) {
        // Copies both flags first. The enum reference is shared and the primitives are copied by
        // value.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        if (other.isSetStateEventType()) {
            this.stateEventType = other.stateEventType;
        }
        this.timestamp = other.timestamp;
        this.extraData = other.extraData;
    }

    public LStateEvent deepCopy() {
        return new LStateEvent(this);
    }

    public void clear() {
        // Resets to Unknown, not null, so isSetStateEventType still returns true after clear.
        this.stateEventType = LStateEventType.Unknown;

        setTimestampIsSet(false);
        this.timestamp = 0;
        setExtraDataIsSet(false);
        this.extraData = 0;

    }

    public LStateEventType getStateEventType() {
        return this.stateEventType;
    }

    public void setStateEventType(LStateEventType stateEventType) {
        this.stateEventType = stateEventType;
    }

    public void unsetStateEventType() {
        this.stateEventType = null;
    }

    /** Returns true if field stateEventType is set (has been assigned a value) and false otherwise */
    public boolean isSetStateEventType() {
        return this.stateEventType != null;
    }

    public void setStateEventTypeIsSet(boolean value) {
        if (!value) {
            this.stateEventType = null;
        }
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        setTimestampIsSet(true);
    }

    public void unsetTimestamp() {
        // Only clears the flag; getTimestamp keeps returning the old value.
        __isset_vector[__TIMESTAMP_ISSET_ID] = false;
    }

    /** Returns true if field timestamp is set (has been assigned a value) and false otherwise */
    public boolean isSetTimestamp() {
        return __isset_vector[__TIMESTAMP_ISSET_ID];
    }

    public void setTimestampIsSet(boolean value) {
        __isset_vector[__TIMESTAMP_ISSET_ID] = value;
    }

    public int getExtraData() {
        return this.extraData;
    }

    public void setExtraData(int extraData) {
        this.extraData = extraData;
        setExtraDataIsSet(true);
    }

    public void unsetExtraData() {
        __isset_vector[__EXTRADATA_ISSET_ID] = false;
    }

    /** Returns true if field extraData is set (has been assigned a value) and false otherwise */
    public boolean isSetExtraData() {
        return __isset_vector[__EXTRADATA_ISSET_ID];
    }

    public void setExtraDataIsSet(boolean value) {
        __isset_vector[__EXTRADATA_ISSET_ID] = value;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof LStateEvent)
            return this.equals((LStateEvent)that);
        return false;
    }

    public boolean equals(LStateEvent that) {
        if (that == null)
            return false;

        boolean this_present_stateEventType = true && this.isSetStateEventType();
        boolean that_present_stateEventType = true && that.isSetStateEventType();
        if (this_present_stateEventType || that_present_stateEventType) {
            if (!(this_present_stateEventType && that_present_stateEventType))
                return false;
            if (!this.stateEventType.equals(that.stateEventType))
                return false;
        }

        // Timestamp presence is fixed at true, so equality compares raw values and ignores the
        // flags. A new LStateEvent() equals one that only had setTimestamp(0) called, yet
        // compareTo returns nonzero for them because their timestamp flags differ.
        boolean this_present_timestamp = true;
        boolean that_present_timestamp = true;
        if (this_present_timestamp || that_present_timestamp) {
            if (!(this_present_timestamp && that_present_timestamp))
                return false;
            if (this.timestamp != that.timestamp)
                return false;
        }

        // extraData counts only when it is flagged on both sides; two events with extraData unset
        // are equal whatever values the fields hold.
        boolean this_present_extraData = true && this.isSetExtraData();
        boolean that_present_extraData = true && that.isSetExtraData();
        if (this_present_extraData || that_present_extraData) {
            if (!(this_present_extraData && that_present_extraData))
                return false;
            if (this.extraData != that.extraData)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Takes Object, and an instance of a different class orders by class name instead of throwing.
     * Within the class, fields compare in id order; for each field an unset value sorts before a
     * set one, then set values compare by value.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        LStateEvent other = (LStateEvent)otherObject;
        int lastComparison = 0;

        lastComparison = TBaseHelper.compareTo(isSetStateEventType(), other.isSetStateEventType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStateEventType()) {
            // Enums compare by declaration order, so Unknown sorts before ServerIsReady.
            lastComparison = TBaseHelper.compareTo(this.stateEventType, other.stateEventType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__TIMESTAMP_ISSET_ID], other.__isset_vector[__TIMESTAMP_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__TIMESTAMP_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.timestamp, other.timestamp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__EXTRADATA_ISSET_ID], other.__isset_vector[__EXTRADATA_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__EXTRADATA_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.extraData, other.extraData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("LStateEvent(");
        boolean first = true;

        sb.append("stateEventType:");
        if (this.stateEventType == null) {
            sb.append("null");
        } else {
            sb.append(this.stateEventType);
        }
        first = false;
        // The timestamp is printed whether or not its flag is set, while extraData appears only
        // when set, for example LStateEvent(stateEventType:Heartbeat, timestamp:5).
        if (!first) sb.append(", ");
        sb.append("timestamp:");
        sb.append(this.timestamp);
        first = false;
        if (isSetExtraData()) {
            if (!first) sb.append(", ");
            sb.append("extraData:");
            sb.append(this.extraData);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * extraData is optional and is not checked. An event whose type was unset, or whose timestamp
     * flag was cleared, throws TProtocolException with its toString in the message.
     */
    public void validate() throws TException {
        // check for required fields
        if (stateEventType == null) {
            throw new TProtocolException("Required field 'stateEventType' is unset! Struct:" + toString());
        }

        if (!__isset_vector[__TIMESTAMP_ISSET_ID]) {
            throw new TProtocolException("Required field 'timestamp' is unset! Struct:" + toString());
        }
    }

}

/*
 * Describes one changed record: a payload id string, a deleted marker and an optional
 * RecordingInstruction payload. The boolean marker cannot be null, so whether it was assigned is
 * kept in slot 0 of __isset_vector, while the two reference fields count as present only when
 * non-null. Equality, hashing and ordering go through the fields in declaration order: id, deleted
 * marker, payload.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class UpdatedRecord_RI {
    /**
     * Present only when non-null; has no isset slot.
     */
    @TFieldMetadata(id = 1)
    public String payloadId;
    /**
     * The isSetIndex 0 links this boolean to __isset_vector[0], telling an explicit false from one
     * never assigned.
     */
    @TFieldMetadata(id = 2, isSetIndex = 0)
    public boolean isDeleted;
    @TFieldMetadata(id = 3)
    public RecordingInstruction payload;
    private static final int __ISDELETED_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];

    public UpdatedRecord_RI() {
    }

    /**
     * Marks isDeleted as set even when false; id and payload references are kept as given.
     */
    public UpdatedRecord_RI(String payloadId, boolean isDeleted, RecordingInstruction payload) {
        this();
        this.payloadId = payloadId;
        this.isDeleted = isDeleted;
        setIsDeletedIsSet(true);
        this.payload = payload;
    }

    public UpdatedRecord_RI(UpdatedRecord_RI other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.payloadId != null) {
            this.payloadId = other.payloadId;
        }
        this.isDeleted = other.isDeleted;
        if (other.payload != null) {
            // The payload is rebuilt through RecordingInstruction's copy constructor instead of
            // being shared with other.
            this.payload = new RecordingInstruction(other.payload);
        }
    }

    public UpdatedRecord_RI deepCopy() {
        return new UpdatedRecord_RI(this);
    }

    /**
     * Sets every field back to its default, null, unset false and null, as a new object has.
     */
    public void clear() {
        this.payloadId = null;
        setIsDeletedIsSet(false);
        this.isDeleted = false;
        this.payload = null;
    }

    public String getPayloadId() {
        return this.payloadId;
    }

    public void setPayloadId(String payloadId) {
        this.payloadId = payloadId;
    }

    public void unsetPayloadId() {
        this.payloadId = null;
    }

    public boolean isSetPayloadId() {
        return this.payloadId != null;
    }

    public void setPayloadIdIsSet(boolean value) {
        if (!value) {
            this.payloadId = null;
        }
    }

    public boolean isIsDeleted() {
        return this.isDeleted;
    }

    /**
     * Always raises the flag, so a later isSetIsDeleted returns true even for false.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
        setIsDeletedIsSet(true);
    }

    /**
     * Leaves isDeleted at its last value; only the flag drops.
     */
    public void unsetIsDeleted() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetIsDeleted() {
        return this.__isset_vector[0];
    }

    /**
     * Writes the flag alone; isDeleted itself is not touched.
     */
    public void setIsDeletedIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public RecordingInstruction getPayload() {
        return this.payload;
    }

    public void setPayload(RecordingInstruction payload) {
        this.payload = payload;
    }

    public void unsetPayload() {
        this.payload = null;
    }

    public boolean isSetPayload() {
        return this.payload != null;
    }

    public void setPayloadIsSet(boolean value) {
        if (!value) {
            this.payload = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof UpdatedRecord_RI) {
            return equals((UpdatedRecord_RI) that);
        }
        return false;
    }

    /**
     * Returns false at the first field that differs: ids by String.equals with two nulls matching,
     * then isDeleted by value without regard to its flag, then payloads by
     * RecordingInstruction.equals. For example, ids "p1" and "p1" with isDeleted true and false
     * are unequal.
     */
    public boolean equals(UpdatedRecord_RI that) {
        if (that == null) {
            return false;
        }
        boolean this_present_payloadId = this.payloadId != null;
        boolean that_present_payloadId = that.payloadId != null;
        if ((this_present_payloadId || that_present_payloadId) && !(this_present_payloadId && that_present_payloadId && this.payloadId.equals(that.payloadId))) {
            return false;
        }
        boolean this_present_isDeleted = true;
        boolean that_present_isDeleted = true;
        if ((this_present_isDeleted || that_present_isDeleted) && !(this_present_isDeleted && that_present_isDeleted && this.isDeleted == that.isDeleted)) {
            return false;
        }
        boolean this_present_payload = this.payload != null;
        boolean that_present_payload = that.payload != null;
        if ((this_present_payload || that_present_payload) && !(this_present_payload && that_present_payload && this.payload.equals(that.payload))) {
            return false;
        }
        return true;
    }

    /**
     * Appends a presence flag per field and the value only when present; isDeleted always counts
     * as present, matching equals.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_payloadId = this.payloadId != null;
        builder.append(present_payloadId);
        if (present_payloadId) {
            builder.append(this.payloadId);
        }
        boolean present_isDeleted = true;
        builder.append(present_isDeleted);
        if (present_isDeleted) {
            builder.append(this.isDeleted);
        }
        boolean present_payload = this.payload != null;
        builder.append(present_payload);
        if (present_payload) {
            builder.append(this.payload);
        }
        return builder.toHashCode();
    }

    /**
     * Ordering runs id presence, id, deleted flag, deleted value, payload presence, payload,
     * returning the first nonzero step; an absent field sorts before a present one.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        UpdatedRecord_RI other = (UpdatedRecord_RI) otherObject;
        int lastComparison2 = TBaseHelper.compareTo(this.payloadId != null, other.payloadId != null);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        // Reuses lastComparison2 for the id strings, which are compared only when both are
        // non-null.
        if (this.payloadId != null && (lastComparison2 = TBaseHelper.compareTo(this.payloadId, other.payloadId)) != 0) {
            return lastComparison2;
        }
        int lastComparison3 = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        // Only reached with equal flags; with both unset, differing isDeleted values do not affect
        // the order.
        if (this.__isset_vector[0] && (lastComparison = TBaseHelper.compareTo(this.isDeleted, other.isDeleted)) != 0) {
            return lastComparison;
        }
        int lastComparison4 = TBaseHelper.compareTo(this.payload != null, other.payload != null);
        if (lastComparison4 != 0) {
            return lastComparison4;
        }
        if (this.payload != null && (lastComparison = this.payload.compareTo(other.payload)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * A new object prints as UpdatedRecord_RI(payloadId:null, isDeleted:false, payload:null); the
     * payload uses its own toString.
     */
    public String toString() {
        StringBuffer ret = new StringBuffer("UpdatedRecord_RI(");
        boolean first = true;
        ret.append("payloadId:");
        if (this.payloadId == null) {
            ret.append("null");
        } else {
            ret.append(this.payloadId);
        }
        boolean first2 = false;
        if (!false) {
            ret.append(", ");
        }
        ret.append("isDeleted:");
        ret.append(this.isDeleted);
        boolean first3 = false;
        if (!false) {
            ret.append(", ");
        }
        ret.append("payload:");
        if (this.payload == null) {
            ret.append("null");
        } else {
            ret.append(this.payload);
        }
        ret.append(")");
        return ret.toString();
    }

    /**
     * Checks nothing, so any mix of set and unset fields passes without an exception.
     */
    public void validate() throws TException {
    }
}

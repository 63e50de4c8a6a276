/*
 * Carries one changed record whose payload is a RecordingInstruction: a String id, a deleted flag
 * and the payload itself, with copying, equality, hashing, ordering and text output. Presence of
 * the id and the payload is their non-null-ness. The primitive isDeleted keeps its presence in
 * slot 0 of a private boolean array, which setIsDeleted and the three-argument constructor set and
 * clear or unsetIsDeleted drop. equals and hashCode compare the three values in field order.
 * compareTo walks the same order but also weighs the presence flag of isDeleted, returning at the
 * first difference.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.TFieldMetadata;

public class UpdatedRecord_RI {

  /**
   * Index of the presence slot for isDeleted; the methods below write the literal 0 for the same
   * slot.
   */
  private static final int __ISDELETED_ISSET_ID = 0;

  public UpdatedRecord_RI() {
    this.__isset_vector = new boolean[1];
  }

  public UpdatedRecord_RI(String payloadId, boolean isDeleted, RecordingInstruction payload) {
      this();
      this.payloadId = payloadId;
      this.isDeleted = isDeleted;
      // Records isDeleted as set even for false. So new UpdatedRecord_RI(id, false, p) and a
      // default-constructed record with the same id and payload are equal, yet compareTo does not
      // return 0 for them.
      this.__isset_vector[0] = true;
      this.payload = payload;
    }

    public UpdatedRecord_RI(UpdatedRecord_RI other) {
      this.__isset_vector = new boolean[1];
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      if (other.payloadId != null) {
        // Strings are immutable, so sharing the reference is enough; the payload instead gets its
        // own RecordingInstruction, built by that class's copy constructor.
        this.payloadId = other.payloadId;
      }
      this.isDeleted = other.isDeleted;
      if (other.payload != null) {
        this.payload = new RecordingInstruction(other.payload);
      }
    }

    public UpdatedRecord_RI deepCopy() {
      return new UpdatedRecord_RI(this);
    }

    public void clear() {
      this.payloadId = null;
      // Clears the flag and the value together, so after clear the record reads as unset and
      // false, with both references null.
      setIsDeletedIsSet(false);
      this.isDeleted = false;
      this.payload = null;
    }

    @TFieldMetadata(id=1)
    public String payloadId;
    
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

    @TFieldMetadata(id=2, isSetIndex=0)
    public boolean isDeleted;
    
    /**
     * Returns the stored value even when the flag is unset, which after unsetIsDeleted may still
     * be an old true.
     */
    public boolean isIsDeleted() {
      return this.isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
      this.isDeleted = isDeleted;
      this.__isset_vector[0] = true;
    }

    public void unsetIsDeleted() {
      this.__isset_vector[0] = false;
    }

    public boolean isSetIsDeleted() {
      return this.__isset_vector[0];
    }

    public void setIsDeletedIsSet(boolean value) {
      this.__isset_vector[0] = value;
    }

    @TFieldMetadata(id=3)
    public RecordingInstruction payload;
    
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
      // Only false has an effect, nulling the payload; true cannot create a payload.
      if (!value) {
        this.payload = null;
      }
    }

    private boolean[] __isset_vector;
    
    @Override
    public boolean equals(Object that) {
      if (that == null)
        return false;
      if (that instanceof UpdatedRecord_RI)
        return this.equals((UpdatedRecord_RI)that);
      return false;
    }

    public boolean equals(UpdatedRecord_RI that) {
      if (that == null)
        return false;
      
      boolean this_present_payloadId = (this.payloadId != null) ? true : false;
      boolean that_present_payloadId = (that.payloadId != null) ? true : false;
      // Two null ids match, a null id against a non-null one fails, and otherwise String.equals
      // decides.
      if (this_present_payloadId || that_present_payloadId) {
        if (!(this_present_payloadId && that_present_payloadId))
          return false;
        if (!this.payloadId.equals(that.payloadId))
          return false;
      }
      
      // isDeleted counts as always present here, so equality ignores the set flag and compares
      // only the boolean values.
      boolean this_present_isDeleted = true;
      boolean that_present_isDeleted = true;
      if (this_present_isDeleted || that_present_isDeleted) {
        if (!(this_present_isDeleted && that_present_isDeleted))
          return false;
        if (this.isDeleted != that.isDeleted)
          return false;
      }
      
      boolean this_present_payload = (this.payload != null) ? true : false;
      boolean that_present_payload = (that.payload != null) ? true : false;
      if (this_present_payload || that_present_payload) {
        if (!(this_present_payload && that_present_payload))
          return false;
        if (!this.payload.equals(that.payload))
          return false;
      }
      
      return true;
    }

    @Override
    public int hashCode() {
      org.apache.thrift.HashCodeBuilder builder = new org.apache.thrift.HashCodeBuilder();
      // Each object field adds a presence marker and then its value, and isDeleted adds a constant
      // true first. This mirrors equals, so equal records hash alike.
      builder.append((this.payloadId != null) ? true : false);
      if (this.payloadId != null) builder.append(this.payloadId);
      builder.append(true);
      builder.append(this.isDeleted);
      builder.append((this.payload != null) ? true : false);
      if (this.payload != null) builder.append(this.payload);
      return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
      if (!getClass().equals(otherObject.getClass())) {
        return getClass().getName().compareTo(otherObject.getClass().getName());
      }

      int lastComparison = 0;
      UpdatedRecord_RI typedOther = (UpdatedRecord_RI)otherObject;

      // The ordering key runs through payloadId presence, payloadId text, the isDeleted flag, the
      // isDeleted value, payload presence and then payload, and the first non-zero step wins. For
      // ids "a" and "b" the result is negative before isDeleted is looked at.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo((this.payloadId != null), (typedOther.payloadId != null));
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (this.payloadId != null) { 
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.payloadId, typedOther.payloadId);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      // false orders before true, so a record whose isDeleted was never set sorts ahead of one
      // where it was set.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (this.__isset_vector[0]) { 
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.isDeleted, typedOther.isDeleted);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      lastComparison = org.apache.thrift.TBaseHelper.compareTo((this.payload != null), (typedOther.payload != null));
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (this.payload != null) { 
        // Reached only when this payload is non-null, and the presence check above guarantees that
        // typedOther.payload is non-null too.
        lastComparison = this.payload.compareTo(typedOther.payload);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      return 0;
    }

    @Override
    public String toString() {
      StringBuffer __sb = new StringBuffer("UpdatedRecord_RI(");

      __sb.append("payloadId:");
      if (this.payloadId == null) {
        __sb.append("null");
      } else {
        __sb.append(this.payloadId);
      }
      __sb.append(", ");
      __sb.append("isDeleted:");
      // Printed without regard to the set flag.
      __sb.append(this.isDeleted);
      __sb.append(", ");
      __sb.append("payload:");
      if (this.payload == null) {
        __sb.append("null");
      } else {
        __sb.append(this.payload);
      }
      __sb.append(")");
      return __sb.toString();
    }

    public void validate() throws org.apache.thrift.TException {
    }

}

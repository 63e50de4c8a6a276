/*
 * Describes one changed record carrying a RecordedProgram payload: a String payloadId, an
 * isDeleted flag and the payload, plus copy, equality, hash, ordering and text support. The String
 * and RecordedProgram fields count as present when non-null. The boolean isDeleted has a separate
 * presence bit in slot 0 of a private array, which the three-argument constructor, setIsDeleted,
 * unsetIsDeleted, setIsDeletedIsSet and clear maintain. compareTo reads that bit, while equals and
 * hashCode read only the stored value.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.TFieldMetadata;

public class UpdatedRecord_RP {

  /**
   * Names the presence slot for isDeleted, the single entry of __isset_vector.
   */
  private static final int __ISDELETED_ISSET_ID = 0;

  public UpdatedRecord_RP() {
    // A fresh record starts with isDeleted unset and false, and with a null id and payload.
    this.__isset_vector = new boolean[1];
  }

  public UpdatedRecord_RP(String payloadId, boolean isDeleted, RecordedProgram payload) {
      this();
      this.payloadId = payloadId;
      this.isDeleted = isDeleted;
      // Sets the presence bit unconditionally, since a primitive argument cannot signal absence.
      this.__isset_vector[0] = true;
      this.payload = payload;
    }

    public UpdatedRecord_RP(UpdatedRecord_RP other) {
      this.__isset_vector = new boolean[1];
      // The presence bit is copied from the source, so a copy of a record with isDeleted unset
      // stays unset; payload is rebuilt through RecordedProgram's copy constructor, not shared by
      // reference.
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      if (other.payloadId != null) {
        this.payloadId = other.payloadId;
      }
      this.isDeleted = other.isDeleted;
      if (other.payload != null) {
        this.payload = new RecordedProgram(other.payload);
      }
    }

    public UpdatedRecord_RP deepCopy() {
      return new UpdatedRecord_RP(this);
    }

    public void clear() {
      this.payloadId = null;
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

    /**
     * Field id 2; isSetIndex 0 points at the __isset_vector slot that tracks this primitive.
     */
    @TFieldMetadata(id=2, isSetIndex=0)
    public boolean isDeleted;
    
    public boolean isIsDeleted() {
      return this.isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
      this.isDeleted = isDeleted;
      this.__isset_vector[0] = true;
    }

    public void unsetIsDeleted() {
      // Leaves the stored value of isDeleted in place; only the presence bit drops to false.
      this.__isset_vector[0] = false;
    }

    public boolean isSetIsDeleted() {
      return this.__isset_vector[0];
    }

    public void setIsDeletedIsSet(boolean value) {
      this.__isset_vector[0] = value;
    }

    @TFieldMetadata(id=3)
    public RecordedProgram payload;
    
    public RecordedProgram getPayload() {
      return this.payload;
    }

    public void setPayload(RecordedProgram payload) {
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

    /**
     * Only the primitive field needs a bit, because payloadId and payload signal absence with
     * null.
     */
    private boolean[] __isset_vector;
    
    @Override
    public boolean equals(Object that) {
      if (that == null)
        return false;
      if (that instanceof UpdatedRecord_RP)
        return this.equals((UpdatedRecord_RP)that);
      return false;
    }

    public boolean equals(UpdatedRecord_RP that) {
      if (that == null)
        return false;
      
      boolean this_present_payloadId = (this.payloadId != null) ? true : false;
      boolean that_present_payloadId = (that.payloadId != null) ? true : false;
      if (this_present_payloadId || that_present_payloadId) {
        if (!(this_present_payloadId && that_present_payloadId))
          return false;
        if (!this.payloadId.equals(that.payloadId))
          return false;
      }
      
      boolean this_present_isDeleted = true;
      boolean that_present_isDeleted = true;
      // With both presence values fixed at true, this block always runs and compares the booleans
      // directly.
      if (this_present_isDeleted || that_present_isDeleted) {
        if (!(this_present_isDeleted && that_present_isDeleted))
          return false;
        if (this.isDeleted != that.isDeleted)
          return false;
      }
      
      boolean this_present_payload = (this.payload != null) ? true : false;
      boolean that_present_payload = (that.payload != null) ? true : false;
      // Null on both sides passes, null on one side fails, and two non-null payloads defer to
      // RecordedProgram.equals.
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
      // Each nullable field adds its non-null marker and, when present, its value, so records with
      // a null field hash the same way equals groups them.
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
        // Different classes order by fully qualified class name; a null argument throws
        // NullPointerException from getClass.
        return getClass().getName().compareTo(otherObject.getClass().getName());
      }

      int lastComparison = 0;
      UpdatedRecord_RP typedOther = (UpdatedRecord_RP)otherObject;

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
      // After equal ids, the presence bit of isDeleted decides, unset (false) before set (true).
      // With both ids "x", this record unset and the other set to false, the result is negative
      // even though the stored values are equal.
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
        // Both payloads are non-null here, because the presence comparison above returns early
        // otherwise.
        lastComparison = this.payload.compareTo(typedOther.payload);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      return 0;
    }

    @Override
    public String toString() {
      StringBuffer __sb = new StringBuffer("UpdatedRecord_RP(");

      __sb.append("payloadId:");
      if (this.payloadId == null) {
        __sb.append("null");
      } else {
        __sb.append(this.payloadId);
      }
      __sb.append(", ");
      __sb.append("isDeleted:");
      // The bare value is printed; toString does not show whether isDeleted was set.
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

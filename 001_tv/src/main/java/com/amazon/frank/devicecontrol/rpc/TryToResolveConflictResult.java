/*
 * Holds the result of an attempt to resolve a conflict: an int result code and an optional
 * ConflictDescription, with copying, equality, hashing, ordering and text output. The int field
 * cannot be null, so its presence lives in slot 0 of a private boolean array, which the setter and
 * the two-argument constructor set. The object field counts as present whenever it is non-null.
 * equals and hashCode look only at values and at non-null-ness, while compareTo also weighs the
 * presence flag.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.thrift.TFieldMetadata;

public class TryToResolveConflictResult {

  /**
   * Slot of __isset_vector that records whether resultCode has been set; the accessors below index
   * slot 0 directly.
   */
  private static final int __RESULTCODE_ISSET_ID = 0;

  public TryToResolveConflictResult() {
    // One slot covers the only primitive field, so a fresh instance reports resultCode as unset
    // even though it reads 0.
    this.__isset_vector = new boolean[1];
  }

  public TryToResolveConflictResult(int resultCode, ConflictDescription conflictResolution) {
      this();
      this.resultCode = resultCode;
      // Marks resultCode present even when the caller passes 0, so this differs from the
      // no-argument constructor in isSetResultCode and compareTo.
      this.__isset_vector[0] = true;
      this.conflictResolution = conflictResolution;
    }

    public TryToResolveConflictResult(TryToResolveConflictResult other) {
      this.__isset_vector = new boolean[1];
      // Copies the presence flag as well as the value, and gives the copy its own
      // ConflictDescription instance rather than the same reference.
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      this.resultCode = other.resultCode;
      if (other.conflictResolution != null) {
        this.conflictResolution = new ConflictDescription(other.conflictResolution);
      }
    }

    public TryToResolveConflictResult deepCopy() {
      return new TryToResolveConflictResult(this);
    }

    public void clear() {
      setResultCodeIsSet(false);
      this.resultCode = 0;
      this.conflictResolution = null;
    }

    @TFieldMetadata(id=1, isSetIndex=0)
    public int resultCode;
    
    public int getResultCode() {
      return this.resultCode;
    }

    public void setResultCode(int resultCode) {
      this.resultCode = resultCode;
      this.__isset_vector[0] = true;
    }

    public void unsetResultCode() {
      // Only clears the flag; getResultCode, equals, hashCode and toString still see the old
      // value.
      this.__isset_vector[0] = false;
    }

    public boolean isSetResultCode() {
      return this.__isset_vector[0];
    }

    public void setResultCodeIsSet(boolean value) {
      this.__isset_vector[0] = value;
    }

    @TFieldMetadata(id=2)
    public ConflictDescription conflictResolution;
    
    public ConflictDescription getConflictResolution() {
      return this.conflictResolution;
    }

    public void setConflictResolution(ConflictDescription conflictResolution) {
      this.conflictResolution = conflictResolution;
    }

    public void unsetConflictResolution() {
      this.conflictResolution = null;
    }

    public boolean isSetConflictResolution() {
      return this.conflictResolution != null;
    }

    /**
     * Passing true has no effect, because presence for this field is just a non-null reference;
     * only false changes state.
     */
    public void setConflictResolutionIsSet(boolean value) {
      if (!value) {
        this.conflictResolution = null;
      }
    }

    private boolean[] __isset_vector;
    
    @Override
    public boolean equals(Object that) {
      if (that == null)
        return false;
      if (that instanceof TryToResolveConflictResult)
        return this.equals((TryToResolveConflictResult)that);
      return false;
    }

    public boolean equals(TryToResolveConflictResult that) {
      if (that == null)
        return false;
      
      boolean this_present_resultCode = true;
      boolean that_present_resultCode = true;
      // Both presence flags are fixed at true, so the resultCode values are always compared,
      // whatever the isset flag holds.
      if (this_present_resultCode || that_present_resultCode) {
        if (!(this_present_resultCode && that_present_resultCode))
          return false;
        if (this.resultCode != that.resultCode)
          return false;
      }
      
      boolean this_present_conflictResolution = (this.conflictResolution != null) ? true : false;
      boolean that_present_conflictResolution = (that.conflictResolution != null) ? true : false;
      if (this_present_conflictResolution || that_present_conflictResolution) {
        if (!(this_present_conflictResolution && that_present_conflictResolution))
          return false;
        if (!this.conflictResolution.equals(that.conflictResolution))
          return false;
      }
      
      return true;
    }

    @Override
    public int hashCode() {
      org.apache.thrift.HashCodeBuilder builder = new org.apache.thrift.HashCodeBuilder();
      builder.append(true);
      builder.append(this.resultCode);
      builder.append((this.conflictResolution != null) ? true : false);
      // The presence flag is appended before the value, which keeps hashes in line with equals,
      // where two nulls count as equal.
      if (this.conflictResolution != null) builder.append(this.conflictResolution);
      return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
      // Objects of another class are ordered by class name; a null argument throws
      // NullPointerException here.
      if (!getClass().equals(otherObject.getClass())) {
        return getClass().getName().compareTo(otherObject.getClass().getName());
      }

      int lastComparison = 0;
      TryToResolveConflictResult typedOther = (TryToResolveConflictResult)otherObject;

      // The set flag is compared first, false before true. An unset resultCode sorts ahead of a
      // set one: unset 7 against set 5 gives a negative result without comparing 7 and 5.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (this.__isset_vector[0]) { 
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.resultCode, typedOther.resultCode);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      // An absent conflictResolution orders before a present one, and
      // ConflictDescription.compareTo is consulted only when both are present.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo((this.conflictResolution != null), (typedOther.conflictResolution != null));
      if (lastComparison != 0) {
        return lastComparison;
      }
      if (this.conflictResolution != null) { 
        lastComparison = this.conflictResolution.compareTo(typedOther.conflictResolution);
        if (lastComparison != 0) {
          return lastComparison;
        }
      }
      return 0;
    }

    @Override
    public String toString() {
      StringBuffer __sb = new StringBuffer("TryToResolveConflictResult(");

      __sb.append("resultCode:");
      // Printed whether or not the flag is set, so an unset code shows its stored value, which is
      // 0 after clear.
      __sb.append(this.resultCode);
      __sb.append(", ");
      __sb.append("conflictResolution:");
      if (this.conflictResolution == null) {
        __sb.append("null");
      } else {
        __sb.append(this.conflictResolution);
      }
      __sb.append(")");
      return __sb.toString();
    }

    public void validate() throws org.apache.thrift.TException {
    }

}

/*
 * Holds the outcome of a request for a recording instruction list: an integer result code plus an
 * optional RecordingInstructionList. The int code cannot be null, so whether it was set lives in a
 * one-slot boolean vector, while the list's presence is simply whether it is non-null.
 * Constructors, setters and clear keep that flag in step with the value. equals and hashCode
 * always use the code's value, while compareTo orders by the set flag first, then by value, then
 * by list presence and content.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class RecordingInstructionListResult {

  /**
   * The isSetIndex of 0 matches __RESULTCODE_ISSET_ID, the slot in __isset_vector that records
   * whether this field was assigned.
   */
  @TFieldMetadata(id=1, isSetIndex=0)
  public int resultCode;

  @TFieldMetadata(id=2)
  public RecordingInstructionList recordingInstructionList;

  private static final int __RESULTCODE_ISSET_ID = 0;
  /**
   * One slot, because resultCode is the only primitive field; the list field needs no flag since
   * null already means absent.
   */
  private boolean[] __isset_vector = new boolean[1];

  public RecordingInstructionListResult()
  {
  }

  public RecordingInstructionListResult(int resultCode, RecordingInstructionList recordingInstructionList)
  {
    // Setting the flag here means a code of 0 passed in still counts as set.
    this();
    this.resultCode = resultCode;
    __isset_vector[__RESULTCODE_ISSET_ID] = true;
    this.recordingInstructionList = recordingInstructionList;
  }

  public RecordingInstructionListResult(RecordingInstructionListResult other)
  {
// Copies the set flag before the value, so an unset code stays unset in the copy even though its
// int value carries over.
System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.recordingInstructionList != null)
    {
      // Copies the list through its own copy constructor rather than sharing the reference; a null
      // list is left null.
      this.recordingInstructionList = new RecordingInstructionList(other.recordingInstructionList);
    }
  }

  public RecordingInstructionListResult deepCopy()
  {
    return new RecordingInstructionListResult(this);
  }

  public void clear()
  {
    // Drops the flag and resets the value to 0, so after clear the object looks just like one made
    // by the no-argument constructor.
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.recordingInstructionList = null;
  }

  public int getResultCode()
  {
    return this.resultCode;
  }

  public void setResultCode(int resultCode)
  {
    this.resultCode = resultCode;
    __isset_vector[__RESULTCODE_ISSET_ID] = true;
  }

  public void unsetResultCode()
  {
    // Only the flag changes; getResultCode still returns the old value afterwards.
    __isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  public boolean isSetResultCode()
  {
    return __isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean value)
  {
    __isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public RecordingInstructionList getRecordingInstructionList()
  {
    return this.recordingInstructionList;
  }

  public void setRecordingInstructionList(RecordingInstructionList recordingInstructionList)
  {
    this.recordingInstructionList = recordingInstructionList;
  }

  public void unsetRecordingInstructionList()
  {
    this.recordingInstructionList = null;
  }

  public boolean isSetRecordingInstructionList()
  {
    return this.recordingInstructionList != null;
  }

  public void setRecordingInstructionListIsSet(boolean value)
  {
    // Passing true does nothing, since a list can only be marked present by assigning one.
    if (!value)
      this.recordingInstructionList = null;
  }

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if ((that instanceof RecordingInstructionListResult))
      return equals((RecordingInstructionListResult)that);
    return false;
  }

  public boolean equals(RecordingInstructionListResult that)
  {
    if (that == null) {
      return false;
    }
    // Both presence values are fixed at 1, so result codes are always compared by value and the
    // set flag is ignored; an unset 0 equals a set 0.
    int this_present_resultCode = 1;
    int that_present_resultCode = 1;
    if ((this_present_resultCode != 0) || (that_present_resultCode != 0)) {
      if ((this_present_resultCode != 0) && (that_present_resultCode != 0) && 
        (this.resultCode != that.resultCode))
        return false;
    }
    int this_present_recordingInstructionList = this.recordingInstructionList != null ? 1 : 0;
    int that_present_recordingInstructionList = that.recordingInstructionList != null ? 1 : 0;
    if ((this_present_recordingInstructionList != 0) || (that_present_recordingInstructionList != 0)) {
      // Exactly one side holds a list, so they differ.
      if ((this_present_recordingInstructionList == 0) || (that_present_recordingInstructionList == 0))
        return false;
      if (!this.recordingInstructionList.equals(that.recordingInstructionList))
        return false;
    }
    return true;
  }

  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_resultCode = true;
    // The presence flag is appended before the value, so a missing list hashes differently from
    // one that is present.
    builder.append(present_resultCode);
    if (present_resultCode) {
      builder.append(this.resultCode);
    }
    boolean present_recordingInstructionList = this.recordingInstructionList != null;
    builder.append(present_recordingInstructionList);
    if (present_recordingInstructionList) {
      builder.append(this.recordingInstructionList);
    }
    return builder.toHashCode();
  }

  public int compareTo(Object otherObject)
  {
    // Objects of different classes are ordered by class name; a null argument throws
    // NullPointerException at getClass.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
    RecordingInstructionListResult other = (RecordingInstructionListResult)otherObject;
    int lastComparison = 0;

    // Unlike equals, this uses the set flag: a false flag sorts before true, so an object with an
    // unset code comes before one with a set code whatever the values.
    lastComparison = TBaseHelper.compareTo(this.__isset_vector[__RESULTCODE_ISSET_ID], other.__isset_vector[__RESULTCODE_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.__isset_vector[__RESULTCODE_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // A null list sorts before a present one, and list contents are compared only when both are
    // present.
    lastComparison = TBaseHelper.compareTo(this.recordingInstructionList != null, other.recordingInstructionList != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.recordingInstructionList != null) {
      lastComparison = this.recordingInstructionList.compareTo(other.recordingInstructionList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("RecordingInstructionListResult(");
    boolean first = true;

    sb.append("resultCode:");
    // The code is printed even when its flag is unset, so an unset code shows as its stored value,
    // 0 by default.
    sb.append(this.resultCode);
    first = false;
    if (!first) sb.append(", ");
    sb.append("recordingInstructionList:");
    if (this.recordingInstructionList == null)
      sb.append("null");
    else {
      sb.append(this.recordingInstructionList);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has no checks, so any state, including a missing list or an unset code, passes.
   */
  public void validate() throws TException
  {
  }
}

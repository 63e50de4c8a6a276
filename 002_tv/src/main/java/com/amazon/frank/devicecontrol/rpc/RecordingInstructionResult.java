/*
 * Holds the outcome of a request for a single recording instruction: an integer result code plus
 * an optional RecordingInstruction. Since an int cannot be null, whether the code was set is
 * tracked in a one-slot boolean vector, while the instruction counts as present when it is
 * non-null. Constructors, setters and clear keep that flag aligned with the value. Equality and
 * hashing always use the code's value, whereas compareTo orders by the set flag, then the value,
 * then instruction presence and content.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class RecordingInstructionResult {

  /**
   * isSetIndex 0 names the slot in __isset_vector, matching __RESULTCODE_ISSET_ID, that says
   * whether this field was assigned.
   */
  @TFieldMetadata(id=1, isSetIndex=0)
  public int resultCode;

  @TFieldMetadata(id=2)
  public RecordingInstruction recordingInstruction;

  private static final int __RESULTCODE_ISSET_ID = 0;
  /**
   * Only resultCode needs a flag; the instruction field uses null to mean absent.
   */
  private boolean[] __isset_vector = new boolean[1];

  public RecordingInstructionResult()
  {
  }

  public RecordingInstructionResult(int resultCode, RecordingInstruction recordingInstruction)
  {
    this();
    this.resultCode = resultCode;
    // The flag is raised even for a code of 0, so an explicit 0 is distinguishable from a default.
    __isset_vector[__RESULTCODE_ISSET_ID] = true;
    this.recordingInstruction = recordingInstruction;
  }

  public RecordingInstructionResult(RecordingInstructionResult other)
  {
// The flag is copied along with the value, so a copy of an unset code is still unset.
System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.recordingInstruction != null)
    {
      // Builds a separate instruction with its own copy constructor instead of sharing the
      // reference; a null stays null.
      this.recordingInstruction = new RecordingInstruction(other.recordingInstruction);
    }
  }

  public RecordingInstructionResult deepCopy()
  {
    return new RecordingInstructionResult(this);
  }

  public void clear()
  {
    // Clears both the flag and the value, leaving the same state as the no-argument constructor.
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.recordingInstruction = null;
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
    // The stored value is untouched; only isSetResultCode changes.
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

  public RecordingInstruction getRecordingInstruction()
  {
    return this.recordingInstruction;
  }

  public void setRecordingInstruction(RecordingInstruction recordingInstruction)
  {
    this.recordingInstruction = recordingInstruction;
  }

  public void unsetRecordingInstruction()
  {
    this.recordingInstruction = null;
  }

  public boolean isSetRecordingInstruction()
  {
    return this.recordingInstruction != null;
  }

  public void setRecordingInstructionIsSet(boolean value)
  {
    // Passing true is a no-op; presence only comes from assigning an instruction.
    if (!value)
      this.recordingInstruction = null;
  }

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if ((that instanceof RecordingInstructionResult))
      return equals((RecordingInstructionResult)that);
    return false;
  }

  public boolean equals(RecordingInstructionResult that)
  {
    if (that == null) {
      return false;
    }
    // Fixed at 1, so the codes are compared by value no matter what their set flags say.
    int this_present_resultCode = 1;
    int that_present_resultCode = 1;
    if ((this_present_resultCode != 0) || (that_present_resultCode != 0)) {
      if ((this_present_resultCode != 0) && (that_present_resultCode != 0) && 
        (this.resultCode != that.resultCode))
        return false;
    }
    int this_present_recordingInstruction = this.recordingInstruction != null ? 1 : 0;
    int that_present_recordingInstruction = that.recordingInstruction != null ? 1 : 0;
    if ((this_present_recordingInstruction != 0) || (that_present_recordingInstruction != 0)) {
      // Only one side has an instruction, so the objects are unequal.
      if ((this_present_recordingInstruction == 0) || (that_present_recordingInstruction == 0))
        return false;
      if (!this.recordingInstruction.equals(that.recordingInstruction))
        return false;
    }
    return true;
  }

  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_resultCode = true;
    // The presence flag goes in before the value, so a null instruction and a present one hash
    // differently.
    builder.append(present_resultCode);
    if (present_resultCode) {
      builder.append(this.resultCode);
    }
    boolean present_recordingInstruction = this.recordingInstruction != null;
    builder.append(present_recordingInstruction);
    if (present_recordingInstruction) {
      builder.append(this.recordingInstruction);
    }
    return builder.toHashCode();
  }

  public int compareTo(Object otherObject)
  {
    // Different classes order by class name; a null argument throws NullPointerException at
    // getClass.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
    RecordingInstructionResult other = (RecordingInstructionResult)otherObject;
    int lastComparison = 0;

    // The set flag is compared first, with false before true, so an unset code sorts ahead of any
    // set code; values are compared only when both are set.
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
    // A null instruction sorts before a present one; content comparison happens only when both
    // exist.
    lastComparison = TBaseHelper.compareTo(this.recordingInstruction != null, other.recordingInstruction != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.recordingInstruction != null) {
      lastComparison = this.recordingInstruction.compareTo(other.recordingInstruction);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("RecordingInstructionResult(");
    boolean first = true;

    sb.append("resultCode:");
    // Printed even when unset, where it shows the stored value.
    sb.append(this.resultCode);
    first = false;
    if (!first) sb.append(", ");
    sb.append("recordingInstruction:");
    if (this.recordingInstruction == null)
      sb.append("null");
    else {
      sb.append(this.recordingInstruction);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Empty, so no field is required and every state is accepted.
   */
  public void validate() throws TException
  {
  }
}

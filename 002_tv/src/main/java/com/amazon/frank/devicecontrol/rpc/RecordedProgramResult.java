/*
 * Pairs an int result code with an optional single RecordedProgram as a Thrift-style result
 * struct. An int cannot be null, so the result code's presence is kept in a one-slot boolean
 * array, while the program counts as set whenever it is non-null. The setter and the two-argument
 * constructor raise that flag; clear and unsetResultCode lower it. The copy constructor copies the
 * flag and makes a new RecordedProgram from the source's. equals and hashCode always compare the
 * result code's value, but compareTo first orders by its set flag.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class RecordedProgramResult {
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public int resultCode;
  @TFieldMetadata(id = 2)
  public RecordedProgram recordedProgram;

  /**
   * Index of the result code's flag in __isset_vector; it matches the isSetIndex of 0 on the
   * resultCode annotation.
   */
  private static final int __RESULTCODE_ISSET_ID = 0;
  /**
   * A fresh instance starts with this flag false and resultCode 0.
   */
  private boolean[] __isset_vector = new boolean[1];

  public RecordedProgramResult() {
  }

  public RecordedProgramResult(int resultCode, RecordedProgram recordedProgram) {
    this();
    this.resultCode = resultCode;
    // The flag must be raised explicitly, because assigning the field directly does not record
    // that it was set.
    setResultCodeIsSet(true);
    this.recordedProgram = recordedProgram;
  }

  public RecordedProgramResult(RecordedProgramResult other) {
    // Copying the flag array gives the copy the same set state as the source, including a result
    // code that is 0 but marked set.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.isSetRecordedProgram()) {
      // The program goes through RecordedProgram's copying constructor, so the copy does not share
      // that object with the source.
      this.recordedProgram = new RecordedProgram(other.recordedProgram);
    }
  }

  public RecordedProgramResult deepCopy() {
    return new RecordedProgramResult(this);
  }

  public void clear() {
    setResultCodeIsSet(false);
    // Zeroing the value along with the flag makes a cleared object equal to a freshly built one.
    this.resultCode = 0;
    this.recordedProgram = null;
  }

  public int getResultCode() {
    return this.resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    setResultCodeIsSet(true);
  }

  /**
   * Only the flag is lowered. The old value stays readable through getResultCode and still counts
   * in equals and hashCode.
   */
  public void unsetResultCode() {
    __isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  /** Returns true if field resultCode is set (has been assigned a value) and false otherwise */
  public boolean isSetResultCode() {
    return __isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean value) {
    __isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public RecordedProgram getRecordedProgram() {
    return this.recordedProgram;
  }

  public void setRecordedProgram(RecordedProgram recordedProgram) {
    this.recordedProgram = recordedProgram;
  }

  public void unsetRecordedProgram() {
    this.recordedProgram = null;
  }

  public boolean isSetRecordedProgram() {
    return this.recordedProgram != null;
  }

  public void setRecordedProgramIsSet(boolean value) {
    if (!value) {
      this.recordedProgram = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof RecordedProgramResult) {
      return this.equals((RecordedProgramResult)that);
    }
    return false;
  }

  public boolean equals(RecordedProgramResult that) {
    if (that == null) {
      return false;
    }

    // The result code is treated as always present, whatever its flag says. Two objects holding 5,
    // one of them unset, are therefore equal here, although compareTo returns a nonzero result for
    // them.
    boolean this_present_resultCode = true;
    boolean that_present_resultCode = true;
    if (this_present_resultCode || that_present_resultCode) {
      if (!(this_present_resultCode && that_present_resultCode)) {
        return false;
      }
      if (this.resultCode != that.resultCode) {
        return false;
      }
    }

    boolean this_present_recordedProgram = true && this.isSetRecordedProgram();
    boolean that_present_recordedProgram = true && that.isSetRecordedProgram();
    if (this_present_recordedProgram || that_present_recordedProgram) {
      if (!(this_present_recordedProgram && that_present_recordedProgram)) {
        return false;
      }
      if (!this.recordedProgram.equals(that.recordedProgram)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns a hash code value for this object.
   *
   * This is required in order to insert instances of this class into Hashtables,
   * HashSets, HashMaps, and so on.
   *
   * @return A hash code value for this object.
   */
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // Hashing the result code unconditionally keeps hashCode consistent with equals, which also
    // ignores the flag.
    boolean present_resultCode = true;
    builder.append(present_resultCode);
    if (present_resultCode)
      builder.append(resultCode);

    boolean present_recordedProgram = true && (isSetRecordedProgram());
    builder.append(present_recordedProgram);
    if (present_recordedProgram)
      builder.append(recordedProgram);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    RecordedProgramResult other = (RecordedProgramResult)otherObject;
    int lastComparison = 0;

    // An unset result code sorts before a set one, and the values are compared only when both are
    // set.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID], other.__isset_vector[__RESULTCODE_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__RESULTCODE_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetRecordedProgram(), other.isSetRecordedProgram());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRecordedProgram()) {
      // How two programs are ordered is left to RecordedProgram.compareTo, which is reached only
      // when both sides have a program.
      lastComparison = this.recordedProgram.compareTo(other.recordedProgram);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer("RecordedProgramResult(");
    boolean first = true;

    buffer.append("resultCode:");
    // The value is printed even when its flag is false, so an unset code shows whatever was last
    // stored, which is 0 after clear.
    buffer.append(this.resultCode);
    first = false;
    if (!first) {
      buffer.append(", ");
    }
    buffer.append("recordedProgram:");
    if (this.recordedProgram == null) {
      buffer.append("null");
    } else {
      buffer.append(this.recordedProgram);
    }
    first = false;
    buffer.append(")");
    return buffer.toString();
  }

  /**
   * Checks nothing, so neither field has to be set.
   */
  public void validate() throws TException {
  }
}

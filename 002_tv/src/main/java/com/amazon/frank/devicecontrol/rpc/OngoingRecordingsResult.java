/*
 * Carries an integer result code together with a list of ongoing RecordedProgram entries as one
 * value. The primitive result code records whether it was assigned in a one-slot boolean array,
 * while the list counts as set when non-null. The list can be replaced whole, filled one element
 * at a time through addToOngoingRecordings, or read through its size and iterator helpers. The
 * copy constructor, equals, hashCode and compareTo each handle the code first and the list second.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * result code plus the list of ongoing recordings
 *
 * @see RecordedProgram
 */
public class OngoingRecordingsResult {

  @TFieldMetadata(id=1, isSetIndex=0)
  public int resultCode;
  @TFieldMetadata(id=2)
  public List<RecordedProgram> ongoingRecordings;

  // isset id assignments
  private static final int __RESULTCODE_ISSET_ID = 0;
  /**
   * Slot 0 records whether resultCode was assigned, so a code of 0 can be told from no code at
   * all.
   */
  private boolean[] __isset_vector = new boolean[1];

  public OngoingRecordingsResult() {
  }

  public OngoingRecordingsResult(
      int resultCode,
      List<RecordedProgram> ongoingRecordings) {
    this();
    this.resultCode = resultCode;
    // The code is marked set even when it is 0; a null list leaves the list unset.
    this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
    this.ongoingRecordings = ongoingRecordings;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public OngoingRecordingsResult(OngoingRecordingsResult other) {
    // The list is rebuilt: a new ArrayList receives, in order, a new RecordedProgram made by that
    // class's copy constructor for each element. Changing the copy's list therefore leaves the
    // source's list untouched, and a null source list leaves this one null.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.isSetOngoingRecordings()) {
      List<RecordedProgram> __this__ongoingRecordings = new ArrayList<RecordedProgram>();
      for (RecordedProgram other_element : other.ongoingRecordings) {
        __this__ongoingRecordings.add(new RecordedProgram(other_element));
      }
      this.ongoingRecordings = __this__ongoingRecordings;
    }
  }

  public OngoingRecordingsResult deepCopy() {
    return new OngoingRecordingsResult(this);
  }

  public void clear() {
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.ongoingRecordings = null;
  }

  /**
   * @return result of the operation.
   */
  public int getResultCode() {
    return this.resultCode;
  }

  /**
   * result of the operation.
   * 
   * @param resultCode
   */
  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
  }

  /**
   * Clears only the flag; the old code stays in the field, and getResultCode still returns it.
   */
  public void unsetResultCode() {
    this.__isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  /**
   * Returns true if field resultCode is set (has been assigned a value) and false otherwise
   */
  public boolean isSetResultCode() {
    return this.__isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean __value) {
    this.__isset_vector[__RESULTCODE_ISSET_ID] = __value;
  }

  /**
   * Returns 0 for a null list, so callers get a count without a null check.
   */
  public int getOngoingRecordingsSize() {
    return (this.ongoingRecordings == null) ? 0 : this.ongoingRecordings.size();
  }

  /**
   * Returns null, not an empty iterator, when the list is null, so callers iterating must check
   * for that.
   */
  public Iterator<RecordedProgram> getOngoingRecordingsIterator() {
    return (this.ongoingRecordings == null) ? null : this.ongoingRecordings.iterator();
  }

  /**
   * Creates an empty ArrayList on first use, so adding to a new or cleared object starts a
   * one-element list.
   */
  public void addToOngoingRecordings(RecordedProgram elem) {
    if (this.ongoingRecordings == null) {
      this.ongoingRecordings = new ArrayList<RecordedProgram>();
    }
    this.ongoingRecordings.add(elem);
  }

  /**
   * @return list of recorded programs that are ongoing.
   */
  public List<RecordedProgram> getOngoingRecordings() {
    // Returns the stored list itself; changes made through it change this object.
    return this.ongoingRecordings;
  }

  /**
   * list of recorded programs that are ongoing.
   * 
   * @param ongoingRecordings
   * @see RecordedProgram
   */
  public void setOngoingRecordings(List<RecordedProgram> ongoingRecordings) {
    // Stores the caller's list without copying, so the caller and this object share it afterwards.
    this.ongoingRecordings = ongoingRecordings;
  }

  public void unsetOngoingRecordings() {
    this.ongoingRecordings = null;
  }

  /**
   * Returns true if field ongoingRecordings is set (has been assigned a value) and false otherwise
   */
  public boolean isSetOngoingRecordings() {
    return this.ongoingRecordings != null;
  }

  /**
   * Only false acts, by nulling the list; true leaves it as it is.
   */
  public void setOngoingRecordingsIsSet(boolean __value) {
    if (!__value) {
      this.ongoingRecordings = null;
    }
  }

  @Override
  public boolean equals(Object __that) {
    if (__that == null)
      return false;
    if (__that instanceof OngoingRecordingsResult)
      return this.equals((OngoingRecordingsResult)__that);
    return false;
  }

  public boolean equals(OngoingRecordingsResult __that) {
    if (__that == null)
      return false;

    // The code's presence is fixed to true, so it is compared by value even when unset. The lists
    // must then be both null, or both non-null and equal by List.equals, which matches element by
    // element in order.
    boolean this_present_resultCode = true;
    boolean that_present_resultCode = true;
    if (this_present_resultCode || that_present_resultCode) {
      if (!(this_present_resultCode && that_present_resultCode))
        return false;
      if (this.resultCode != __that.resultCode)
        return false;
    }

    boolean this_present_ongoingRecordings = this.ongoingRecordings != null;
    boolean that_present_ongoingRecordings = __that.ongoingRecordings != null;
    if (this_present_ongoingRecordings || that_present_ongoingRecordings) {
      if (!(this_present_ongoingRecordings && that_present_ongoingRecordings))
        return false;
      if (!this.ongoingRecordings.equals(__that.ongoingRecordings))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_resultCode = true;
    builder.append(present_resultCode);
    if (present_resultCode)
      builder.append(resultCode);

    // A presence boolean precedes the list, so a null list and an empty list feed different inputs
    // to the builder: false alone versus true followed by the empty list.
    boolean present_ongoingRecordings = this.ongoingRecordings != null;
    builder.append(present_ongoingRecordings);
    if (present_ongoingRecordings)
      builder.append(ongoingRecordings);

    return builder.toHashCode();
  }

  /**
   * When the classes differ, the class names decide. Otherwise it compares the code's set flag,
   * then the code, then the list's set flag, and finally the lists through TBaseHelper, stopping
   * at the first nonzero result.
   */
  public int compareTo(Object __other) {
    if (!getClass().equals(__other.getClass())) {
      return getClass().getName().compareTo(__other.getClass().getName());
    }

    OngoingRecordingsResult __typedOther = (OngoingRecordingsResult)__other;
    int __lastComparison = 0;

    __lastComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID], __typedOther.__isset_vector[__RESULTCODE_ISSET_ID]);
    if (__lastComparison != 0) {
      return __lastComparison;
    }
    if (__isset_vector[__RESULTCODE_ISSET_ID]) {
      __lastComparison = TBaseHelper.compareTo(resultCode, __typedOther.resultCode);
      if (__lastComparison != 0) {
        return __lastComparison;
      }
    }
    __lastComparison = TBaseHelper.compareTo(isSetOngoingRecordings(), __typedOther.isSetOngoingRecordings());
    if (__lastComparison != 0) {
      return __lastComparison;
    }
    if (isSetOngoingRecordings()) {
      __lastComparison = TBaseHelper.compareTo(ongoingRecordings, __typedOther.ongoingRecordings);
      if (__lastComparison != 0) {
        return __lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    // A new object prints as OngoingRecordingsResult(resultCode:0, ongoingRecordings:null); a
    // non-null list appears in its own toString form.
    StringBuffer sb = new StringBuffer("OngoingRecordingsResult(");
    boolean first = true;

    sb.append("resultCode:");
    sb.append(this.resultCode);
    first = false;
    if (!first) sb.append(", ");
    sb.append("ongoingRecordings:");
    if (this.ongoingRecordings == null) {
      sb.append("null");
    } else {
      sb.append(this.ongoingRecordings);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so every state passes and nothing is thrown.
   */
  public void validate() throws TException {
  }

}

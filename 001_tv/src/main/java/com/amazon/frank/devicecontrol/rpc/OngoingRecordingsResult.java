/*
 * Carries the answer to a request for ongoing recordings: an integer result code and a list of
 * recorded programs, with Thrift-style copying, comparing, hashing, ordering and printing. The
 * list counts as present when it is non-null. The result code is primitive, so it has a separate
 * set flag in a one-slot array: the full constructor and setResultCode raise it, and clear and
 * unsetResultCode lower it. Programs are either added one at a time through
 * addToOngoingRecordings, which creates the list on first use, or handed over as a whole list
 * through the constructor or setter.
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
 * Ongoing recordings result.
 */
public class OngoingRecordingsResult {
  /**
   * resultCode for the request.
   */
  @TFieldMetadata(id = 1, isSetIndex = 0) public int resultCode;

  /**
   * List of ongoing recordings.
   */
  @TFieldMetadata(id = 2) public List<RecordedProgram> ongoingRecordings;

  /**
   * Fields to represent if primitive and boolean fields are set.
   */
  private static final int __RESULTCODE_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public OngoingRecordingsResult() {
    super();
  }

  public OngoingRecordingsResult
      (
       final int resultCode,
       final List<RecordedProgram> ongoingRecordings
      ) {
    super();
    this.resultCode = resultCode;
    __isset_vector[__RESULTCODE_ISSET_ID] = true;
    // The caller's list is stored as it is, not copied, so later changes to it show through this
    // object. setOngoingRecordings does the same.
    this.ongoingRecordings = ongoingRecordings;
  }

  public OngoingRecordingsResult(final OngoingRecordingsResult other) {
    __isset_vector = new boolean[1];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.ongoingRecordings != null) {
      // Unlike the setter, the copy builds a new ArrayList and copies every element through
      // RecordedProgram's copy constructor. Changes to either list or to its programs therefore do
      // not reach the other.
      List<RecordedProgram> copiedRecordings = new ArrayList<RecordedProgram>();
      for (final RecordedProgram otherElem : other.ongoingRecordings) {
        final RecordedProgram elemCopy = new RecordedProgram(otherElem);
        copiedRecordings.add(elemCopy);
      }
      this.ongoingRecordings = copiedRecordings;
    }
  }

  public OngoingRecordingsResult deepCopy() {
    return new OngoingRecordingsResult(this);
  }

  public void clear() {
    // Lowers the result-code flag before zeroing the value, which matches the state left by the
    // no-argument constructor.
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.ongoingRecordings = null;
  }

  /**
   * resultCode for the request.
   */
  public int getResultCode() {
    return this.resultCode;
  }

  public void setResultCode(final int resultCode) {
    this.resultCode = resultCode;
    __isset_vector[__RESULTCODE_ISSET_ID] = true;
  }

  public void unsetResultCode() {
    __isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  // Returns true if field resultCode is set (has been assigned a value) and false otherwise
  public boolean isSetResultCode() {
    return __isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(final boolean value) {
    __isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public int getOngoingRecordingsSize() {
    // A missing list reports size 0, the same as an empty one, while isSetOngoingRecordings still
    // tells the two apart.
    return (this.ongoingRecordings == null) ? 0 : this.ongoingRecordings.size();
  }

  public Iterator<RecordedProgram> getOngoingRecordingsIterator() {
    // Returns null rather than an empty iterator when there is no list, so callers must check
    // before looping.
    return (this.ongoingRecordings == null) ? null : this.ongoingRecordings.iterator();
  }

  public void addToOngoingRecordings(final RecordedProgram elem) {
    if (this.ongoingRecordings == null) {
      this.ongoingRecordings = new ArrayList<RecordedProgram>();
    }
    this.ongoingRecordings.add(elem);
  }

  /**
   * List of ongoing recordings.
   */
  public List<RecordedProgram> getOngoingRecordings() {
    return this.ongoingRecordings;
  }

  public void setOngoingRecordings(final List<RecordedProgram> ongoingRecordings) {
    this.ongoingRecordings = ongoingRecordings;
  }

  public void unsetOngoingRecordings() {
    this.ongoingRecordings = null;
  }

  // Returns true if field ongoingRecordings is set (has been assigned a value) and false otherwise
  public boolean isSetOngoingRecordings() {
    return this.ongoingRecordings != null;
  }

  public void setOngoingRecordingsIsSet(final boolean value) {
    if (!value) {
      this.ongoingRecordings = null;
    }
  }

  @Override
  public boolean equals(final Object that) {
    if (that == null) {
      return false;
    }
    if (that instanceof OngoingRecordingsResult) {
      return this.equals((OngoingRecordingsResult) that);
    }
    return false;
  }

  public boolean equals(final OngoingRecordingsResult that) {
    if (that == null) {
      return false;
    }

    if (this.resultCode != that.resultCode) {
      return false;
    }
    if ((this.ongoingRecordings != null) || (that.ongoingRecordings != null)) {
      if (this.ongoingRecordings == null) {
        return false;
      }
      if (that.ongoingRecordings == null) {
        return false;
      }
      // List equality is order-sensitive, so the same programs in a different order make two
      // results unequal.
      if (!this.ongoingRecordings.equals(that.ongoingRecordings)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    builder.append(true);
    builder.append(resultCode);

    boolean present_ongoingRecordings = (this.ongoingRecordings != null);
    builder.append(present_ongoingRecordings);
    if (present_ongoingRecordings) {
      builder.append(ongoingRecordings);
    }

    return builder.toHashCode();
  }

  public int compareTo(final Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    OngoingRecordingsResult other = (OngoingRecordingsResult) otherObject;

    // Two results that both hold code 0 can differ here: one from the no-argument constructor and
    // one from setResultCode(0) are equal under equals, but this puts the unset one first.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID], other.__isset_vector[__RESULTCODE_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__RESULTCODE_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo((this.ongoingRecordings != null), (other.ongoingRecordings != null));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.ongoingRecordings != null) {
      // TBaseHelper orders lists by size first and then element by element. A list of 2 programs
      // therefore sorts before a list of 3, whatever their contents.
      lastComparison = TBaseHelper.compareTo(this.ongoingRecordings, other.ongoingRecordings);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("OngoingRecordingsResult(");

    sb.append("resultCode:");
    // resultCode is printed even when its flag is unset, and the list is printed through its own
    // toString.
    sb.append(this.resultCode);
    sb.append(", ");
    sb.append("ongoingRecordings:");
    if (this.ongoingRecordings == null) {
      sb.append("null");
    } else {
      sb.append(this.ongoingRecordings);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is checked, so any state passes and nothing is thrown.
   */
  public void validate() throws TException {
  }
}

/*
 * Holds a version string and a list of RecordedProgram entries as a Thrift-style struct, with
 * field ids taken from the TFieldMetadata annotations. Neither field has its own set flag. A field
 * counts as set exactly when it is non-null, so the unset, clear and setXIsSet(false) methods all
 * just assign null. The copy constructor and deepCopy build a fresh list of copied elements, while
 * the two-argument constructor and the setters keep the caller's references. equals, hashCode and
 * compareTo look at presence first and values second, so an unset field never matches a set one.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordedProgramList {
  @TFieldMetadata(id = 1)
  public String version;
  @TFieldMetadata(id = 2)
  public List<RecordedProgram> recordedPrograms;

  public RecordedProgramList() {
  }

  /**
   * Stores both arguments as given, so later changes to the caller's list show through this
   * object.
   */
  public RecordedProgramList(String version, List<RecordedProgram> recordedPrograms) {
    this();
    this.version = version;
    this.recordedPrograms = recordedPrograms;
  }

  public RecordedProgramList(RecordedProgramList other) {
    if (other.isSetVersion()) {
      this.version = other.version;
    }
    if (other.isSetRecordedPrograms()) {
      // Builds a new ArrayList and passes each element to RecordedProgram's copying constructor,
      // so the copy shares neither the list nor its entries with the source.
      List<RecordedProgram> __this__recordedPrograms = new ArrayList<RecordedProgram>();
      for (RecordedProgram other_element : other.recordedPrograms) {
        __this__recordedPrograms.add(new RecordedProgram(other_element));
      }
      this.recordedPrograms = __this__recordedPrograms;
    }
  }

  public RecordedProgramList deepCopy() {
    return new RecordedProgramList(this);
  }

  public void clear() {
    this.version = null;
    this.recordedPrograms = null;
  }

  public String getVersion() {
    return this.version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void unsetVersion() {
    this.version = null;
  }

  /** Returns true if field version is set (has been assigned a value) and false otherwise */
  public boolean isSetVersion() {
    return this.version != null;
  }

  /**
   * Passing true changes nothing, because presence comes only from the field being non-null; only
   * false has an effect.
   */
  public void setVersionIsSet(boolean value) {
    if (!value) {
      this.version = null;
    }
  }

  /**
   * An unset list reports size 0, the same as an empty one; isSetRecordedPrograms is what tells
   * the two apart.
   */
  public int getRecordedProgramsSize() {
    return (this.recordedPrograms == null) ? 0 : this.recordedPrograms.size();
  }

  public Iterator<RecordedProgram> getRecordedProgramsIterator() {
    // Unlike the size getter, this returns null rather than an empty iterator when the list is
    // unset, so callers must check before looping.
    return (this.recordedPrograms == null) ? null : this.recordedPrograms.iterator();
  }

  public void addToRecordedPrograms(RecordedProgram elem) {
    // Creates the list on the first add, which also makes isSetRecordedPrograms return true from
    // then on.
    if (this.recordedPrograms == null) {
      this.recordedPrograms = new ArrayList<RecordedProgram>();
    }
    this.recordedPrograms.add(elem);
  }

  /**
   * Returns the live list, not a copy, so changes made through it alter this object.
   */
  public List<RecordedProgram> getRecordedPrograms() {
    return this.recordedPrograms;
  }

  public void setRecordedPrograms(List<RecordedProgram> recordedPrograms) {
    this.recordedPrograms = recordedPrograms;
  }

  public void unsetRecordedPrograms() {
    this.recordedPrograms = null;
  }

  /** Returns true if field recordedPrograms is set (has been assigned a value) and false otherwise */
  public boolean isSetRecordedPrograms() {
    return this.recordedPrograms != null;
  }

  public void setRecordedProgramsIsSet(boolean value) {
    if (!value) {
      this.recordedPrograms = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof RecordedProgramList) {
      return this.equals((RecordedProgramList)that);
    }
    return false;
  }

  public boolean equals(RecordedProgramList that) {
    if (that == null) {
      return false;
    }

    // For each field, both sides must agree on presence and, when it is present, on value; two
    // unset fields count as equal. The leading true && does not change the result.
    boolean this_present_version = true && this.isSetVersion();
    boolean that_present_version = true && that.isSetVersion();
    if (this_present_version || that_present_version) {
      if (!(this_present_version && that_present_version)) {
        return false;
      }
      if (!this.version.equals(that.version)) {
        return false;
      }
    }

    boolean this_present_recordedPrograms = true && this.isSetRecordedPrograms();
    boolean that_present_recordedPrograms = true && that.isSetRecordedPrograms();
    if (this_present_recordedPrograms || that_present_recordedPrograms) {
      if (!(this_present_recordedPrograms && that_present_recordedPrograms)) {
        return false;
      }
      // List equality compares elements in order, so the same programs in a different order are
      // not equal.
      if (!this.recordedPrograms.equals(that.recordedPrograms)) {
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

    // The presence flag is hashed before the value so that hashCode agrees with equals, which also
    // checks presence before value.
    boolean present_version = true && (isSetVersion());
    builder.append(present_version);
    if (present_version)
      builder.append(version);

    boolean present_recordedPrograms = true && (isSetRecordedPrograms());
    builder.append(present_recordedPrograms);
    if (present_recordedPrograms)
      builder.append(recordedPrograms);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // Objects of different classes are ordered by class name alone, and their fields are never
    // compared.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    RecordedProgramList other = (RecordedProgramList)otherObject;
    int lastComparison = 0;

    // Presence is compared first, and TBaseHelper orders false before true. An object with no
    // version therefore sorts ahead of one whose version is "2", and the result is negative before
    // any strings are compared.
    lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersion()) {
      lastComparison = TBaseHelper.compareTo(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetRecordedPrograms(), other.isSetRecordedPrograms());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRecordedPrograms()) {
      // The lists are reached only when both versions are equal or both are unset.
      lastComparison = TBaseHelper.compareTo(this.recordedPrograms, other.recordedPrograms);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer("RecordedProgramList(");
    boolean first = true;

    // For version "1" and an empty ArrayList this yields RecordedProgramList(version:1,
    // recordedPrograms:[]). first is always false by the time it is tested, so the separator is
    // always written.
    buffer.append("version:");
    if (this.version == null) {
      buffer.append("null");
    } else {
      buffer.append(this.version);
    }
    first = false;
    if (!first) {
      buffer.append(", ");
    }
    buffer.append("recordedPrograms:");
    if (this.recordedPrograms == null) {
      buffer.append("null");
    } else {
      buffer.append(this.recordedPrograms);
    }
    first = false;
    buffer.append(")");
    return buffer.toString();
  }

  /**
   * Checks nothing, so an instance with null fields passes.
   */
  public void validate() throws TException {
  }
}

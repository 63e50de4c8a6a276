/*
 * Pairs two long version numbers with a list of UpdatedRecord_RP entries. Each long has a slot in
 * a private boolean array that the setters and the full constructor mark as assigned, while the
 * list counts as present whenever it is non-null. The list can be built one element at a time or
 * replaced whole, and the copy constructor gives the copy a list of its own. equals, hashCode,
 * compareTo and toString read the values under these presence rules.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeltaUpdateMessage_RP {
  /**
   * Slot 0 of __isset_vector tracks this field, the same index as __PREVIOUSVERSION_ISSET_ID;
   * nextVersion uses slot 1.
   */
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public long previousVersion;
  @TFieldMetadata(id = 2, isSetIndex = 1)
  public long nextVersion;
  @TFieldMetadata(id = 3)
  public List<UpdatedRecord_RP> recordsList;
  public DeltaUpdateMessage_RP() {
    // There are two slots, one per long field; the list needs none because null marks it as
    // absent.
    __isset_vector = new boolean[2];
  }

  public DeltaUpdateMessage_RP(
      long previousVersion,
      long nextVersion,
      List<UpdatedRecord_RP> recordsList) {
    this();
    this.previousVersion = previousVersion;
    __isset_vector[__PREVIOUSVERSION_ISSET_ID] = true;

    this.nextVersion = nextVersion;
    __isset_vector[__NEXTVERSION_ISSET_ID] = true;

    // The caller's list is kept by reference, so later changes to that list show through this
    // message.
    this.recordsList = recordsList;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DeltaUpdateMessage_RP(DeltaUpdateMessage_RP other) {
    __isset_vector = new boolean[2];
    // Copying the flags keeps an unset version unset in the copy.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.previousVersion = other.previousVersion;
    this.nextVersion = other.nextVersion;
    // A null list stays null; otherwise a new ArrayList receives a copy of each entry made through
    // the UpdatedRecord_RP copy constructor, so changes to the copy's list do not reach the source
    // list.
    if (other.recordsList != null) {
      List<UpdatedRecord_RP> __this__recordsList = new ArrayList<UpdatedRecord_RP>();
      for (UpdatedRecord_RP other_element : other.recordsList) {
        __this__recordsList.add(new UpdatedRecord_RP(other_element));
      }
      this.recordsList = __this__recordsList;
    }
  }

  public DeltaUpdateMessage_RP deepCopy() {
    return new DeltaUpdateMessage_RP(this);
  }

  /**
   * Afterwards both flags are false, both versions are 0 and the list is null, matching a fresh
   * instance.
   */
  public void clear() {
    setPreviousVersionIsSet(false);
    this.previousVersion = 0;
    setNextVersionIsSet(false);
    this.nextVersion = 0;
    this.recordsList = null;
  }

  public long getPreviousVersion() {
    return this.previousVersion;
  }

  public void setPreviousVersion(long previousVersion) {
    this.previousVersion = previousVersion;
    __isset_vector[__PREVIOUSVERSION_ISSET_ID] = true;
  }

  /**
   * Only the flag drops; getPreviousVersion still returns the old number.
   */
  public void unsetPreviousVersion() {
    __isset_vector[__PREVIOUSVERSION_ISSET_ID] = false;
  }

  // Returns true if field previousVersion is set (has been assigned a value) and false otherwise
  public boolean isSetPreviousVersion() {
    return __isset_vector[__PREVIOUSVERSION_ISSET_ID];
  }

  public void setPreviousVersionIsSet(boolean value) {
    __isset_vector[__PREVIOUSVERSION_ISSET_ID] = value;
  }

  public long getNextVersion() {
    return this.nextVersion;
  }

  public void setNextVersion(long nextVersion) {
    this.nextVersion = nextVersion;
    __isset_vector[__NEXTVERSION_ISSET_ID] = true;
  }

  public void unsetNextVersion() {
    __isset_vector[__NEXTVERSION_ISSET_ID] = false;
  }

  // Returns true if field nextVersion is set (has been assigned a value) and false otherwise
  public boolean isSetNextVersion() {
    return __isset_vector[__NEXTVERSION_ISSET_ID];
  }

  public void setNextVersionIsSet(boolean value) {
    __isset_vector[__NEXTVERSION_ISSET_ID] = value;
  }

  /**
   * Returns 0 both for an absent list and for an empty one.
   */
  public int getRecordsListSize() {
    return (this.recordsList == null) ? 0 : this.recordsList.size();
  }

  public Iterator<UpdatedRecord_RP> getRecordsListIterator() {
    // Returns null rather than an empty iterator when the list is absent, so callers must check
    // before looping.
    return (this.recordsList == null) ? null : this.recordsList.iterator();
  }

  /**
   * Creates the list on first use, so isSetRecordsList is true after one call; a list set earlier
   * is appended to in place.
   */
  public void addToRecordsList(UpdatedRecord_RP elem) {
    if (this.recordsList == null) {
      this.recordsList = new ArrayList<UpdatedRecord_RP>();
    }
    this.recordsList.add(elem);
  }

  public List<UpdatedRecord_RP> getRecordsList() {
    return this.recordsList;
  }

  public void setRecordsList(List<UpdatedRecord_RP> recordsList) {
    this.recordsList = recordsList;
  }

  public void unsetRecordsList() {
    this.recordsList = null;
  }

  // Returns true if field recordsList is set (has been assigned a value) and false otherwise
  public boolean isSetRecordsList() {
    return this.recordsList != null;
  }

  /**
   * Passing true does nothing; only false has an effect, which is to discard the list.
   */
  public void setRecordsListIsSet(boolean value) {
    if (!value) {
      this.recordsList = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof DeltaUpdateMessage_RP)
      return this.equals((DeltaUpdateMessage_RP)that);
    return false;
  }

  public boolean equals(DeltaUpdateMessage_RP that) {
    if (that == null)
      return false;
    // Versions are compared by value alone: an unset version of 0 equals a version set to 0.
    if (this.previousVersion != that.previousVersion)
      return false;
    if (this.nextVersion != that.nextVersion)
      return false;
    boolean this_present_recordsList = this.isSetRecordsList();
    boolean that_present_recordsList = that.isSetRecordsList();
    // A null list and an empty list are not equal, because only the second counts as present.
    if (this_present_recordsList || that_present_recordsList) {
      if (!(this_present_recordsList && that_present_recordsList))
        return false;
      // List.equals compares entries pairwise in order, using UpdatedRecord_RP.equals.
      if (!this.recordsList.equals(that.recordsList))
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // Each long is preceded by a constant true because it always counts as present. The list adds
    // its presence flag, and its contents only when it is non-null, matching the null-versus-empty
    // rule in equals.
    builder.append(true);
    builder.append(previousVersion);
    builder.append(true);
    builder.append(nextVersion);
    builder.append(isSetRecordsList());
    if (isSetRecordsList())
      builder.append(recordsList);
    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // Objects of different classes are ordered by class name rather than by field values.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    DeltaUpdateMessage_RP other = (DeltaUpdateMessage_RP) otherObject;
    int lastComparison = 0;

    // Set flags are compared before values, with unset before set. If this previousVersion is
    // unset and the other's is set, a negative result is returned and no numbers are compared.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__PREVIOUSVERSION_ISSET_ID], other.__isset_vector[__PREVIOUSVERSION_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__PREVIOUSVERSION_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(previousVersion, other.previousVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[__NEXTVERSION_ISSET_ID], other.__isset_vector[__NEXTVERSION_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__NEXTVERSION_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(nextVersion, other.nextVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // An absent list sorts before a present one, and two present lists are compared by the library
    // helper.
    lastComparison = TBaseHelper.compareTo(isSetRecordsList(), other.isSetRecordsList());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRecordsList()) {
      lastComparison = TBaseHelper.compareTo(recordsList, other.recordsList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer builder = new StringBuffer();
    builder.append("DeltaUpdateMessage_RP(");

    builder.append("previousVersion:");
    builder.append(this.previousVersion);
    builder.append(", ");
    builder.append("nextVersion:");
    // Versions print even when unset, and a present list prints through its own toString.
    builder.append(this.nextVersion);
    builder.append(", ");
    builder.append("recordsList:");
    if (this.recordsList == null) {
      builder.append("null");
    } else {
      builder.append(this.recordsList);
    }
    builder.append(")");
    return builder.toString();
  }

  public void validate() throws TException {
  }

  private boolean[] __isset_vector;
  private static final int __PREVIOUSVERSION_ISSET_ID = 0;
  private static final int __NEXTVERSION_ISSET_ID = 1;

}

/*
 * Carries two long version numbers and a list of UpdatedRecord_RI entries as a Thrift-style
 * struct, with field ids 1 to 3 given by the field metadata annotations. Whether each long was
 * assigned is tracked in a two-slot boolean array, while the list counts as present only when it
 * is non-null. The copy constructor and deepCopy copy each list element, not just the list. equals
 * and hashCode compare the raw long values and ignore the flags, whereas compareTo orders by the
 * flags before the values.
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
* <ul>
* <li> previousVersion: The previous Version of the KVS that the client has </li>
* <li> nextVersion    : The current version of the KVS  </li>
* <li> recordsList    : List of UpdateRecords</li>
* </ul>
*/
public class DeltaUpdateMessage_RI {

  /**
   * The previous Version of the KVS that the client has
   */
@TFieldMetadata(id= 1, isSetIndex= 0) public long previousVersion;

  /**
   * The current version of the KVS
   */
@TFieldMetadata(id= 2, isSetIndex= 1) public long nextVersion;

  /**
   * List of UpdateRecords
   */
@TFieldMetadata(id= 3) public List<UpdatedRecord_RI> recordsList;

  // isSet id assignments
  private static final int __PREVIOUSVERSION_ISSET_ID = 0;
  /**
   * Slots 0 and 1 match the isSetIndex values on the two long fields; the list has no slot because
   * null already means unset.
   */
  private static final int __NEXTVERSION_ISSET_ID = 1;
  private boolean[] __isset_vector = new boolean[2];

  /**
* Empty constructor
*/
  public DeltaUpdateMessage_RI () {}

  /**
* Constructor setting all fields
*/
  public DeltaUpdateMessage_RI (
      final long previousVersion,
      final long nextVersion,
      final List<UpdatedRecord_RI> recordsList)
  {
    this();
    // The list argument is stored as given, not copied, so later changes the caller makes to it
    // show up here; both long flags become true.
    this.previousVersion = previousVersion;
    __isset_vector[__PREVIOUSVERSION_ISSET_ID] = true;
    this.nextVersion = nextVersion;
    __isset_vector[__NEXTVERSION_ISSET_ID] = true;
    this.recordsList = recordsList;
  }

  /**
  * Copy Constructor
  */
  public DeltaUpdateMessage_RI (DeltaUpdateMessage_RI other) {
    // Copies the flags first, so an unset long stays unset in the copy even though its value is
    // copied too.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.previousVersion = other.previousVersion;
    this.nextVersion = other.nextVersion;
    // A null list stays null; otherwise each element goes through the UpdatedRecord_RI copy
    // constructor into a new ArrayList, keeping the order.
    if (other.recordsList != null) {
      List<UpdatedRecord_RI> __this__recordsList = new ArrayList<UpdatedRecord_RI>();
      for (UpdatedRecord_RI other_element : other.recordsList) {
        __this__recordsList.add(new UpdatedRecord_RI(other_element));
      }
      this.recordsList = __this__recordsList;
    }
  }

  public DeltaUpdateMessage_RI deepCopy() {
    return new DeltaUpdateMessage_RI(this);
  }

  /**
   * After this the object matches a newly built empty one: both flags are false, both longs are 0
   * and the list is null.
   */
  public void clear() {
    setPreviousVersionIsSet(false);
    this.previousVersion = 0;
    setNextVersionIsSet(false);
    this.nextVersion = 0;
    this.recordsList = null;
  }

  /**
   * The previous Version of the KVS that the client has
   */
  public long getPreviousVersion() {
    return this.previousVersion;
  }

  /**
   * The previous Version of the KVS that the client has
   */
  public void setPreviousVersion(long previousVersion) {
    this.previousVersion = previousVersion;
    __isset_vector[__PREVIOUSVERSION_ISSET_ID] = true;
  }

  /**
   * Only the flag is cleared: getPreviousVersion still returns the old value and equals still
   * compares it, but compareTo skips it.
   */
  public void unsetPreviousVersion() {
    __isset_vector[__PREVIOUSVERSION_ISSET_ID] = false;
  }

  // Returns true if field previousVersion is set (has been assigned a value)
  // and false otherwise
  public boolean isSetPreviousVersion() {
    return __isset_vector[__PREVIOUSVERSION_ISSET_ID];
  }

  /**
   * Changes the flag without touching the value, so passing true marks whatever value is stored (0
   * by default) as set.
   */
  public void setPreviousVersionIsSet(boolean value) {
    __isset_vector[__PREVIOUSVERSION_ISSET_ID] = value;
  }

  /**
   * The current version of the KVS
   */
  public long getNextVersion() {
    return this.nextVersion;
  }

  /**
   * The current version of the KVS
   */
  public void setNextVersion(long nextVersion) {
    this.nextVersion = nextVersion;
    __isset_vector[__NEXTVERSION_ISSET_ID] = true;
  }

  public void unsetNextVersion() {
    __isset_vector[__NEXTVERSION_ISSET_ID] = false;
  }

  // Returns true if field nextVersion is set (has been assigned a value)
  // and false otherwise
  public boolean isSetNextVersion() {
    return __isset_vector[__NEXTVERSION_ISSET_ID];
  }

  public void setNextVersionIsSet(boolean value) {
    __isset_vector[__NEXTVERSION_ISSET_ID] = value;
  }

  
  /**
   * List of UpdateRecords
   */
  public int getRecordsListSize() {
    return (this.recordsList == null) ? 0 : this.recordsList.size();
  }

  
  /**
   * List of UpdateRecords
   */
  public Iterator<UpdatedRecord_RI> getRecordsListIterator() {
    // Returns null rather than an empty iterator when there is no list, so callers must check,
    // unlike getRecordsListSize, which gives 0.
    return (this.recordsList == null) ? null : this.recordsList.iterator();
  }

  
  /**
   * List of UpdateRecords
   */
  public void addToRecordsList(UpdatedRecord_RI elem) {
    // The list is created on first use, so a single add makes isSetRecordsList true.
    if (this.recordsList == null) {
      this.recordsList = new ArrayList<UpdatedRecord_RI>();
    }
    this.recordsList.add(elem);
  }

  
  /**
   * List of UpdateRecords
   */
  public List<UpdatedRecord_RI> getRecordsList() {
    // Returns the live list, so changes through it alter this object.
    return this.recordsList;
  }

  
  /**
   * List of UpdateRecords
   */
  public void setRecordsList(List<UpdatedRecord_RI> recordsList) {
    this.recordsList = recordsList;
  }

  public void unsetRecordsList() {
    this.recordsList = null;
  }

  // Returns true if field recordsList is set (has been assigned a value)
  // and false otherwise
  public boolean isSetRecordsList() {
    return (this.recordsList != null);
  }

  /**
   * Passing true does nothing, because presence is only null-ness; only false has an effect.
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
    if (that instanceof DeltaUpdateMessage_RI)
      return this.equals((DeltaUpdateMessage_RI)that);
    return false;
  }

  public boolean equals(DeltaUpdateMessage_RI that) {
    if (that == null) { 
      return false;
    }

    // Presence is fixed at true, so the stored values are always compared whatever the flags say;
    // two unset instances holding 0 and 7 are unequal.
    boolean this_present_previousVersion = true;
    boolean that_present_previousVersion = true;
    if (this_present_previousVersion || that_present_previousVersion) {
      if (!(this_present_previousVersion && that_present_previousVersion)) {
        return false;
      }
      if (this.previousVersion != that.previousVersion) {
        return false;
      }
    }

    boolean this_present_nextVersion = true;
    boolean that_present_nextVersion = true;
    if (this_present_nextVersion || that_present_nextVersion) {
      if (!(this_present_nextVersion && that_present_nextVersion)) {
        return false;
      }
      if (this.nextVersion != that.nextVersion) {
        return false;
      }
    }

    // Two null lists match; a null and a non-null list do not; otherwise List.equals compares
    // element by element using UpdatedRecord_RI.equals.
    boolean this_present_recordsList = this.recordsList != null;
    boolean that_present_recordsList = that.recordsList != null;
    if (this_present_recordsList || that_present_recordsList) {
      if (!(this_present_recordsList && that_present_recordsList)) {
        return false;
      }
      if (!this.recordsList.equals(that.recordsList)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Appends true and the value for each long, just as equals ignores the flags, so equal objects
    // produce equal hashes.
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_previousVersion = true;
    builder.append(present_previousVersion);
    if (present_previousVersion)
      builder.append(previousVersion);

    boolean present_nextVersion = true;
    builder.append(present_nextVersion);
    if (present_nextVersion)
      builder.append(nextVersion);

    boolean present_recordsList = (this.recordsList != null);
    builder.append(present_recordsList);
    if (present_recordsList)
      builder.append(recordsList);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // otherObject must be non-null, since its getClass is called; for a different class the class
    // names decide, e.g. against a DeltaUpdateMessage_RP the result is negative because "RI" sorts
    // before "RP".
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    DeltaUpdateMessage_RI other = (DeltaUpdateMessage_RI)otherObject;
    int lastComparison = 0;

    // The flags are compared first, and false sorts before true, so an instance with
    // previousVersion unset orders before one with it set, whatever the values.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__PREVIOUSVERSION_ISSET_ID], other.__isset_vector[__PREVIOUSVERSION_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // The values are reached only when the flags are equal, so checking this side's flag alone
    // covers both.
    if (__isset_vector[__PREVIOUSVERSION_ISSET_ID]== true) {
      lastComparison = TBaseHelper.compareTo(previousVersion, other.previousVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[__NEXTVERSION_ISSET_ID], other.__isset_vector[__NEXTVERSION_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__NEXTVERSION_ISSET_ID]== true) {
      lastComparison = TBaseHelper.compareTo(nextVersion, other.nextVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // A null list orders before a non-null one; two non-null lists are then compared through the
    // helper's list comparison.
    lastComparison = TBaseHelper.compareTo(recordsList != null, other.recordsList != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (recordsList != null) {
      lastComparison = TBaseHelper.compareTo(recordsList, other.recordsList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("DeltaUpdateMessage_RI(");
    boolean first = true;

    // Values are printed even when their flags are false, e.g.
    // "DeltaUpdateMessage_RI(previousVersion:0, nextVersion:5, recordsList:null)".
    sb.append("previousVersion:");
    sb.append(this.previousVersion);
    first = false;
    if (!first) sb.append(", ");
    sb.append("nextVersion:");
    sb.append(this.nextVersion);
    first = false;
    if (!first) sb.append(", ");
    sb.append("recordsList:");
    if (this.recordsList == null) {
      sb.append("null");
    } else {
      sb.append(this.recordsList);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * No checks are made, so any state passes, including unset versions and a null list.
   */
  public void validate() throws TException {
  }

}

/*
 * Holds a conflict description as four optional lists (conflict groups, recording instructions,
 * recorded programs and ongoing streaming items), tagged with Thrift field ids 1 to 4. A list
 * counts as set only while its reference is non-null, so presence checks, sizes, iterators,
 * equals, hashCode, compareTo and toString all branch on null first. Lists can be filled one
 * element at a time through the addTo methods, which create an ArrayList on first use. They can
 * also be assigned whole through the constructor and setters, which keep the caller's list
 * reference. The copy constructor and deepCopy rebuild each list and copy every element through
 * that element's copy constructor.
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
 * The fields are public, so code may assign or null them directly, with the same effect as the
 * matching setter or unset method.
 */
public class ConflictDescription {
  /** A list of conflict groups. */
  @TFieldMetadata(id = 1)
  public List<ConflictGroup> conflictGroups;
  /** A list of recording instructions involved in the conflict. */
  @TFieldMetadata(id = 2)
  public List<RecordingInstruction> recordingInstructions;
  /** A list of recorded programs involved in the conflict. */
  @TFieldMetadata(id = 3)
  public List<RecordedProgram> recordedPrograms;
  /** A list of ongoing streaming items involved in the conflict. */
  @TFieldMetadata(id = 4)
  public List<OngoingStreamingItem> ongoingStreamingItems;

  /**
   * Leaves all four lists null, that is unset; the first addTo call on a field creates its list.
   */
  public ConflictDescription() {}

  /**
   * Stores the four references as given without copying, so later changes to a caller's list show
   * through this object; a null argument leaves that field unset.
   */
  public ConflictDescription(
      List<ConflictGroup> conflictGroups,
      List<RecordingInstruction> recordingInstructions,
      List<RecordedProgram> recordedPrograms,
      List<OngoingStreamingItem> ongoingStreamingItems) {
    this();
    this.conflictGroups = conflictGroups;
    this.recordingInstructions = recordingInstructions;
    this.recordedPrograms = recordedPrograms;
    this.ongoingStreamingItems = ongoingStreamingItems;
  }

  /** Performs a deep copy on <i>other</i>. */
  public ConflictDescription(ConflictDescription other) {
    // A null list in other stays null here, so the field stays unset; an empty list becomes a new
    // empty list, so the field stays set.
    if (other.conflictGroups != null) {
      List<ConflictGroup> __this__conflictGroups = new ArrayList<ConflictGroup>();
      for (ConflictGroup elem2 : other.conflictGroups) {
        // Each element is rebuilt with new, so the copy holds no element object of the source's
        // top-level lists.
        __this__conflictGroups.add(new ConflictGroup(elem2));
      }
      this.conflictGroups = __this__conflictGroups;
    }
    if (other.recordingInstructions != null) {
      List<RecordingInstruction> __this__recordingInstructions = new ArrayList<RecordingInstruction>();
      for (RecordingInstruction elem4 : other.recordingInstructions) {
        __this__recordingInstructions.add(new RecordingInstruction(elem4));
      }
      this.recordingInstructions = __this__recordingInstructions;
    }
    if (other.recordedPrograms != null) {
      List<RecordedProgram> __this__recordedPrograms = new ArrayList<RecordedProgram>();
      for (RecordedProgram elem6 : other.recordedPrograms) {
        __this__recordedPrograms.add(new RecordedProgram(elem6));
      }
      this.recordedPrograms = __this__recordedPrograms;
    }
    if (other.ongoingStreamingItems != null) {
      List<OngoingStreamingItem> __this__ongoingStreamingItems = new ArrayList<OngoingStreamingItem>();
      for (OngoingStreamingItem elem8 : other.ongoingStreamingItems) {
        __this__ongoingStreamingItems.add(new OngoingStreamingItem(elem8));
      }
      this.ongoingStreamingItems = __this__ongoingStreamingItems;
    }
  }

  /**
   * Delegates to the copy constructor, so the result follows the same per-field null and empty
   * rules.
   */
  public ConflictDescription deepCopy() {
    return new ConflictDescription(this);
  }

  /**
   * Returns every field to unset; afterwards each size getter returns 0 and each iterator getter
   * returns null.
   */
  public void clear() {
    this.conflictGroups = null;
    this.recordingInstructions = null;
    this.recordedPrograms = null;
    this.ongoingStreamingItems = null;
  }

  /**
   * Returns 0 both when the list is unset and when it is set but empty; use isSetConflictGroups to
   * tell these apart.
   */
  public int getConflictGroupsSize() {
    return (this.conflictGroups == null) ? 0 : this.conflictGroups.size();
  }

  /**
   * Returns null, not an empty iterator, when the field is unset, so callers must check before
   * looping.
   */
  public Iterator<ConflictGroup> getConflictGroupsIterator() {
    return (this.conflictGroups == null) ? null : this.conflictGroups.iterator();
  }

  /**
   * Adding to an unset field creates the list and so makes the field set; on a fresh object one
   * call gives size 1 and isSetConflictGroups true.
   */
  public void addToConflictGroups(ConflictGroup elem) {
    if (this.conflictGroups == null) {
      this.conflictGroups = new ArrayList<ConflictGroup>();
    }
    this.conflictGroups.add(elem);
  }

  /**
   * Returns the live list, or null when unset; changes made through it change this object.
   */
  public List<ConflictGroup> getConflictGroups() {
    return this.conflictGroups;
  }

  /**
   * Keeps the given reference; passing null has the same effect as unsetConflictGroups.
   */
  public void setConflictGroups(List<ConflictGroup> conflictGroups) {
    this.conflictGroups = conflictGroups;
  }

  public void unsetConflictGroups() {
    this.conflictGroups = null;
  }

  /** Returns true if field conflictGroups is set (has been assigned a value) and false otherwise */
  public boolean isSetConflictGroups() {
    return this.conflictGroups != null;
  }

  /**
   * Only false has an effect, nulling the list; true cannot mark a null list as set, because
   * presence here is just a non-null reference.
   */
  public void setConflictGroupsIsSet(boolean value) {
    if (!value) {
      this.conflictGroups = null;
    }
  }

  /**
   * Same rule as the conflict group size: 0 for both unset and empty.
   */
  public int getRecordingInstructionsSize() {
    return (this.recordingInstructions == null) ? 0 : this.recordingInstructions.size();
  }

  public Iterator<RecordingInstruction> getRecordingInstructionsIterator() {
    return (this.recordingInstructions == null) ? null : this.recordingInstructions.iterator();
  }

  /**
   * Lazily creates the list, as addToConflictGroups does.
   */
  public void addToRecordingInstructions(RecordingInstruction elem) {
    if (this.recordingInstructions == null) {
      this.recordingInstructions = new ArrayList<RecordingInstruction>();
    }
    this.recordingInstructions.add(elem);
  }

  public List<RecordingInstruction> getRecordingInstructions() {
    return this.recordingInstructions;
  }

  public void setRecordingInstructions(List<RecordingInstruction> recordingInstructions) {
    this.recordingInstructions = recordingInstructions;
  }

  public void unsetRecordingInstructions() {
    this.recordingInstructions = null;
  }

  /** Returns true if field recordingInstructions is set (has been assigned a value) and false otherwise */
  public boolean isSetRecordingInstructions() {
    return this.recordingInstructions != null;
  }

  /**
   * Like setConflictGroupsIsSet, only false changes anything.
   */
  public void setRecordingInstructionsIsSet(boolean value) {
    if (!value) {
      this.recordingInstructions = null;
    }
  }

  public int getRecordedProgramsSize() {
    return (this.recordedPrograms == null) ? 0 : this.recordedPrograms.size();
  }

  public Iterator<RecordedProgram> getRecordedProgramsIterator() {
    return (this.recordedPrograms == null) ? null : this.recordedPrograms.iterator();
  }

  /**
   * Lazily creates the list, so the first add makes the field set.
   */
  public void addToRecordedPrograms(RecordedProgram elem) {
    if (this.recordedPrograms == null) {
      this.recordedPrograms = new ArrayList<RecordedProgram>();
    }
    this.recordedPrograms.add(elem);
  }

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

  /**
   * Only false changes anything; it nulls the list.
   */
  public void setRecordedProgramsIsSet(boolean value) {
    if (!value) {
      this.recordedPrograms = null;
    }
  }

  public int getOngoingStreamingItemsSize() {
    return (this.ongoingStreamingItems == null) ? 0 : this.ongoingStreamingItems.size();
  }

  public Iterator<OngoingStreamingItem> getOngoingStreamingItemsIterator() {
    return (this.ongoingStreamingItems == null) ? null : this.ongoingStreamingItems.iterator();
  }

  /**
   * Lazily creates the list, so the first add makes the field set.
   */
  public void addToOngoingStreamingItems(OngoingStreamingItem elem) {
    if (this.ongoingStreamingItems == null) {
      this.ongoingStreamingItems = new ArrayList<OngoingStreamingItem>();
    }
    this.ongoingStreamingItems.add(elem);
  }

  public List<OngoingStreamingItem> getOngoingStreamingItems() {
    return this.ongoingStreamingItems;
  }

  public void setOngoingStreamingItems(List<OngoingStreamingItem> ongoingStreamingItems) {
    this.ongoingStreamingItems = ongoingStreamingItems;
  }

  public void unsetOngoingStreamingItems() {
    this.ongoingStreamingItems = null;
  }

  /** Returns true if field ongoingStreamingItems is set (has been assigned a value) and false otherwise */
  public boolean isSetOngoingStreamingItems() {
    return this.ongoingStreamingItems != null;
  }

  /**
   * Only false changes anything; it nulls the list.
   */
  public void setOngoingStreamingItemsIsSet(boolean value) {
    if (!value) {
      this.ongoingStreamingItems = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // Null, or any object that is not a ConflictDescription, gives false; a ConflictDescription
    // goes on to the field-by-field overload.
    if (that == null) {
      return false;
    }
    if (that instanceof ConflictDescription) return this.equals((ConflictDescription)that);
    return false;
  }

  /**
   * Compares the four fields in id order and stops at the first mismatch. For each field, both
   * unset counts as a match, exactly one set is a mismatch, and both set defers to List.equals,
   * which compares elements in order. So an unset field differs from an empty one: new
   * ConflictDescription() is not equal to an object after setConflictGroups(new
   * ArrayList<ConflictGroup>()).
   */
  public boolean equals(ConflictDescription that) {
    if (that == null) {
      return false;
    }
    boolean this_present_conflictGroups = true && this.isSetConflictGroups();
    boolean that_present_conflictGroups = true && that.isSetConflictGroups();
    if (this_present_conflictGroups || that_present_conflictGroups) {
      if (!(this_present_conflictGroups && that_present_conflictGroups)) return false;
      if (!this.conflictGroups.equals(that.conflictGroups)) return false;
    }
    boolean this_present_recordingInstructions = true && this.isSetRecordingInstructions();
    boolean that_present_recordingInstructions = true && that.isSetRecordingInstructions();
    if (this_present_recordingInstructions || that_present_recordingInstructions) {
      if (!(this_present_recordingInstructions && that_present_recordingInstructions)) return false;
      if (!this.recordingInstructions.equals(that.recordingInstructions)) return false;
    }
    boolean this_present_recordedPrograms = true && this.isSetRecordedPrograms();
    boolean that_present_recordedPrograms = true && that.isSetRecordedPrograms();
    if (this_present_recordedPrograms || that_present_recordedPrograms) {
      if (!(this_present_recordedPrograms && that_present_recordedPrograms)) return false;
      if (!this.recordedPrograms.equals(that.recordedPrograms)) return false;
    }
    boolean this_present_ongoingStreamingItems = true && this.isSetOngoingStreamingItems();
    boolean that_present_ongoingStreamingItems = true && that.isSetOngoingStreamingItems();
    if (this_present_ongoingStreamingItems || that_present_ongoingStreamingItems) {
      if (!(this_present_ongoingStreamingItems && that_present_ongoingStreamingItems)) return false;
      if (!this.ongoingStreamingItems.equals(that.ongoingStreamingItems)) return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds in each field's presence flag and, only when the field is present, its list, in the
    // same order and with the same presence rules as equals.
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present_conflictGroups = true && (isSetConflictGroups());
    builder.append(present_conflictGroups);
    if (present_conflictGroups)
      builder.append(conflictGroups);
    boolean present_recordingInstructions = true && (isSetRecordingInstructions());
    builder.append(present_recordingInstructions);
    if (present_recordingInstructions)
      builder.append(recordingInstructions);
    boolean present_recordedPrograms = true && (isSetRecordedPrograms());
    builder.append(present_recordedPrograms);
    if (present_recordedPrograms)
      builder.append(recordedPrograms);
    boolean present_ongoingStreamingItems = true && (isSetOngoingStreamingItems());
    builder.append(present_ongoingStreamingItems);
    if (present_ongoingStreamingItems)
      builder.append(ongoingStreamingItems);
    return builder.toHashCode();
  }

  /**
   * otherObject must not be null, because its getClass is called first; an object of another class
   * is ordered by class name.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    ConflictDescription other = (ConflictDescription)otherObject;

    // TBaseHelper orders false before true, so an unset field sorts before a set one.
    lastComparison = TBaseHelper.compareTo(isSetConflictGroups(), other.isSetConflictGroups());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Reaching here means both sides agree on presence, so checking only this side is enough
    // before comparing the lists.
    if (isSetConflictGroups()) {
      lastComparison = TBaseHelper.compareTo(this.conflictGroups, other.conflictGroups);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetRecordingInstructions(), other.isSetRecordingInstructions());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRecordingInstructions()) {
      lastComparison = TBaseHelper.compareTo(this.recordingInstructions, other.recordingInstructions);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetRecordedPrograms(), other.isSetRecordedPrograms());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRecordedPrograms()) {
      lastComparison = TBaseHelper.compareTo(this.recordedPrograms, other.recordedPrograms);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // The last field decides only when the first three compared equal; if all four tie the result
    // is 0.
    lastComparison = TBaseHelper.compareTo(isSetOngoingStreamingItems(), other.isSetOngoingStreamingItems());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOngoingStreamingItems()) {
      lastComparison = TBaseHelper.compareTo(this.ongoingStreamingItems, other.ongoingStreamingItems);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    // Writes each field as name:value in id order, printing null for an unset field and the list's
    // own toString otherwise; a fresh object gives ConflictDescription(conflictGroups:null,
    // recordingInstructions:null, recordedPrograms:null, ongoingStreamingItems:null).
    StringBuffer ret = new StringBuffer("ConflictDescription(");
    ret.append("conflictGroups:");
    if (this.conflictGroups == null) {
      ret.append("null");
    } else {
      ret.append(this.conflictGroups);
    }
    ret.append(", ");
    ret.append("recordingInstructions:");
    if (this.recordingInstructions == null) {
      ret.append("null");
    } else {
      ret.append(this.recordingInstructions);
    }
    ret.append(", ");
    ret.append("recordedPrograms:");
    if (this.recordedPrograms == null) {
      ret.append("null");
    } else {
      ret.append(this.recordedPrograms);
    }
    ret.append(", ");
    ret.append("ongoingStreamingItems:");
    if (this.ongoingStreamingItems == null) {
      ret.append("null");
    } else {
      ret.append(this.ongoingStreamingItems);
    }
    ret.append(")");
    return ret.toString();
  }

  /**
   * Checks nothing and never throws, so any mix of set and unset fields passes.
   */
  public void validate() throws TException {
  }

}

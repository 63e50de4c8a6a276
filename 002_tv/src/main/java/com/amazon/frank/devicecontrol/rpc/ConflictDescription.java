/*
 * Holds four optional lists that together describe a conflict: conflict groups, recording
 * instructions, recorded programs and ongoing streaming items, numbered as fields 1 to 4. Each
 * list counts as set exactly when it is non-null, so null and an empty list are two distinct
 * states, and equals, hashCode, compareTo and toString all keep them apart. Callers can pass the
 * lists to the constructor, assign them through setters, or build them one element at a time with
 * the addTo methods, which create the list on first use. The copy constructor and deepCopy build
 * new lists and copy each element through its own type's copy constructor.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no isset vector here because every field is an object reference, so presence is read
 * from null checks alone.
 */
public class ConflictDescription {

  /**
   * Leaves all four lists null, so every isSet method returns false until something is assigned.
   */
  public ConflictDescription() {
  }

  /**
   * Stores the given list references as they are, so later changes made through the caller's lists
   * show up in this object; a null argument leaves that field unset.
   */
  public ConflictDescription(
      List<com.amazon.frank.devicecontrol.rpc.ConflictGroup> conflictGroups,
      List<com.amazon.frank.devicecontrol.rpc.RecordingInstruction> recordingInstructions,
      List<com.amazon.frank.devicecontrol.rpc.RecordedProgram> recordedPrograms,
      List<com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem> ongoingStreamingItems) {
    this();
    this.conflictGroups = conflictGroups;
    this.recordingInstructions = recordingInstructions;
    this.recordedPrograms = recordedPrograms;
    this.ongoingStreamingItems = ongoingStreamingItems;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ConflictDescription(ConflictDescription other) {
    // A null other throws NullPointerException here. Only set lists are copied, so an unset list
    // stays null in the copy and the copy keeps the difference between unset and empty.
    if (other.isSetConflictGroups()) {
      // A fresh ArrayList means that adding to or removing from the copy's list never changes
      // other's list, whatever List type other held.
      List<com.amazon.frank.devicecontrol.rpc.ConflictGroup> __this__conflictGroups = new ArrayList<com.amazon.frank.devicecontrol.rpc.ConflictGroup>();
      for (com.amazon.frank.devicecontrol.rpc.ConflictGroup other_element : other.conflictGroups) {
        // ConflictGroup's copy constructor reads other.__isset_vector first, so a null element in
        // the source list throws NullPointerException here.
        __this__conflictGroups.add(new com.amazon.frank.devicecontrol.rpc.ConflictGroup(other_element));
      }
      this.conflictGroups = __this__conflictGroups;
    }
    // The remaining three lists follow the same steps, with each element copied by its own type's
    // copy constructor.
    if (other.isSetRecordingInstructions()) {
      List<com.amazon.frank.devicecontrol.rpc.RecordingInstruction> __this__recordingInstructions = new ArrayList<com.amazon.frank.devicecontrol.rpc.RecordingInstruction>();
      for (com.amazon.frank.devicecontrol.rpc.RecordingInstruction other_element : other.recordingInstructions) {
        __this__recordingInstructions.add(new com.amazon.frank.devicecontrol.rpc.RecordingInstruction(other_element));
      }
      this.recordingInstructions = __this__recordingInstructions;
    }
    if (other.isSetRecordedPrograms()) {
      List<RecordedProgram> __this__recordedPrograms = new ArrayList<RecordedProgram>();
      for (RecordedProgram other_element : other.recordedPrograms) {
        __this__recordedPrograms.add(new RecordedProgram(other_element));
      }
      this.recordedPrograms = __this__recordedPrograms;
    }
    if (other.isSetOngoingStreamingItems()) {
      List<com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem> __this__ongoingStreamingItems = new ArrayList<com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem>();
      for (com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem other_element : other.ongoingStreamingItems) {
        __this__ongoingStreamingItems.add(new com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem(other_element));
      }
      this.ongoingStreamingItems = __this__ongoingStreamingItems;
    }
  }

  /**
   * Same result as the copy constructor, so the returned object shares no list object with this
   * one.
   */
  public ConflictDescription deepCopy() {
    return new ConflictDescription(this);
  }

  /**
   * Returns every field to the unset state by dropping the lists rather than emptying them, so a
   * caller still holding one of them keeps its contents.
   */
  public void clear() {
    this.conflictGroups = null;
    this.recordingInstructions = null;
    this.recordedPrograms = null;
    this.ongoingStreamingItems = null;
  }

  /**
   * Gives 0 both when the list is unset and when it is empty; use isSetConflictGroups to tell the
   * two apart.
   */
  public int getConflictGroupsSize() {
    return (this.conflictGroups == null) ? 0 : this.conflictGroups.size();
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check
   * before iterating.
   */
  public java.util.Iterator<com.amazon.frank.devicecontrol.rpc.ConflictGroup> getConflictGroupsIterator() {
    return (this.conflictGroups == null) ? null : this.conflictGroups.iterator();
  }

  /**
   * The first add creates an ArrayList, which also marks the field as set; a null elem is stored
   * like any other value.
   */
  public void addToConflictGroups(com.amazon.frank.devicecontrol.rpc.ConflictGroup elem) {
    if (this.conflictGroups == null) {
      this.conflictGroups = new ArrayList<com.amazon.frank.devicecontrol.rpc.ConflictGroup>();
    }
    this.conflictGroups.add(elem);
  }

  /**
   * Returns the live list, so changes made through it change this object.
   */
  public List<com.amazon.frank.devicecontrol.rpc.ConflictGroup> getConflictGroups() {
    return this.conflictGroups;
  }

  /**
   * Keeps the caller's reference; passing null is the same as calling unsetConflictGroups.
   */
  public void setConflictGroups(List<com.amazon.frank.devicecontrol.rpc.ConflictGroup> conflictGroups) {
    this.conflictGroups = conflictGroups;
  }

  public void unsetConflictGroups() {
    this.conflictGroups = null;
  }

  public boolean isSetConflictGroups() {
    return this.conflictGroups != null;
  }

  /**
   * Passing true has no effect, because a list field is set only by holding a list; passing false
   * drops the list.
   */
  public void setConflictGroupsIsSet(boolean value) {
    if (!value) {
      this.conflictGroups = null;
    }
  }

  /**
   * The recordingInstructions accessors work like the conflictGroups ones: size 0 when unset, a
   * null iterator when unset, and a list created on the first add.
   */
  public int getRecordingInstructionsSize() {
    return (this.recordingInstructions == null) ? 0 : this.recordingInstructions.size();
  }

  public java.util.Iterator<com.amazon.frank.devicecontrol.rpc.RecordingInstruction> getRecordingInstructionsIterator() {
    return (this.recordingInstructions == null) ? null : this.recordingInstructions.iterator();
  }

  public void addToRecordingInstructions(com.amazon.frank.devicecontrol.rpc.RecordingInstruction elem) {
    if (this.recordingInstructions == null) {
      this.recordingInstructions = new ArrayList<com.amazon.frank.devicecontrol.rpc.RecordingInstruction>();
    }
    this.recordingInstructions.add(elem);
  }

  public List<com.amazon.frank.devicecontrol.rpc.RecordingInstruction> getRecordingInstructions() {
    return this.recordingInstructions;
  }

  public void setRecordingInstructions(List<com.amazon.frank.devicecontrol.rpc.RecordingInstruction> recordingInstructions) {
    this.recordingInstructions = recordingInstructions;
  }

  public void unsetRecordingInstructions() {
    this.recordingInstructions = null;
  }

  public boolean isSetRecordingInstructions() {
    return this.recordingInstructions != null;
  }

  public void setRecordingInstructionsIsSet(boolean value) {
    if (!value) {
      this.recordingInstructions = null;
    }
  }

  /**
   * The recordedPrograms accessors follow the same rules: null means unset, and
   * addToRecordedPrograms creates the list when needed.
   */
  public int getRecordedProgramsSize() {
    return (this.recordedPrograms == null) ? 0 : this.recordedPrograms.size();
  }

  public java.util.Iterator<RecordedProgram> getRecordedProgramsIterator() {
    return (this.recordedPrograms == null) ? null : this.recordedPrograms.iterator();
  }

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

  public boolean isSetRecordedPrograms() {
    return this.recordedPrograms != null;
  }

  public void setRecordedProgramsIsSet(boolean value) {
    if (!value) {
      this.recordedPrograms = null;
    }
  }

  /**
   * The ongoingStreamingItems accessors follow the same rules as the three lists above.
   */
  public int getOngoingStreamingItemsSize() {
    return (this.ongoingStreamingItems == null) ? 0 : this.ongoingStreamingItems.size();
  }

  public java.util.Iterator<com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem> getOngoingStreamingItemsIterator() {
    return (this.ongoingStreamingItems == null) ? null : this.ongoingStreamingItems.iterator();
  }

  public void addToOngoingStreamingItems(com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem elem) {
    if (this.ongoingStreamingItems == null) {
      this.ongoingStreamingItems = new ArrayList<com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem>();
    }
    this.ongoingStreamingItems.add(elem);
  }

  public List<com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem> getOngoingStreamingItems() {
    return this.ongoingStreamingItems;
  }

  public void setOngoingStreamingItems(List<com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem> ongoingStreamingItems) {
    this.ongoingStreamingItems = ongoingStreamingItems;
  }

  public void unsetOngoingStreamingItems() {
    this.ongoingStreamingItems = null;
  }

  public boolean isSetOngoingStreamingItems() {
    return this.ongoingStreamingItems != null;
  }

  /**
   * As with the other lists, true has no effect and false drops the list.
   */
  public void setOngoingStreamingItemsIsSet(boolean value) {
    if (!value) {
      this.ongoingStreamingItems = null;
    }
  }

  /**
   * Anything that is not a ConflictDescription, null included, is unequal.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof ConflictDescription)
      return this.equals((ConflictDescription)that);
    return false;
  }

  public boolean equals(ConflictDescription that) {
    if (that == null) {
      return false;
    }

    // For each field, both sides must agree on whether it is set, and the lists are compared only
    // when both are set, using List.equals on sizes and then on elements pairwise. Example: null
    // conflictGroups against an empty list returns false, while two empty lists pass this step.
    boolean this_present_conflictGroups = true && this.isSetConflictGroups();
    boolean that_present_conflictGroups = true && that.isSetConflictGroups();
    if (this_present_conflictGroups || that_present_conflictGroups) {
      if (!(this_present_conflictGroups && that_present_conflictGroups))
        return false;
      if (!this.conflictGroups.equals(that.conflictGroups))
        return false;
    }

    boolean this_present_recordingInstructions = true && this.isSetRecordingInstructions();
    boolean that_present_recordingInstructions = true && that.isSetRecordingInstructions();
    if (this_present_recordingInstructions || that_present_recordingInstructions) {
      if (!(this_present_recordingInstructions && that_present_recordingInstructions))
        return false;
      if (!this.recordingInstructions.equals(that.recordingInstructions))
        return false;
    }

    boolean this_present_recordedPrograms = true && this.isSetRecordedPrograms();
    boolean that_present_recordedPrograms = true && that.isSetRecordedPrograms();
    if (this_present_recordedPrograms || that_present_recordedPrograms) {
      if (!(this_present_recordedPrograms && that_present_recordedPrograms))
        return false;
      if (!this.recordedPrograms.equals(that.recordedPrograms))
        return false;
    }

    boolean this_present_ongoingStreamingItems = true && this.isSetOngoingStreamingItems();
    boolean that_present_ongoingStreamingItems = true && that.isSetOngoingStreamingItems();
    if (this_present_ongoingStreamingItems || that_present_ongoingStreamingItems) {
      if (!(this_present_ongoingStreamingItems && that_present_ongoingStreamingItems))
        return false;
      if (!this.ongoingStreamingItems.equals(that.ongoingStreamingItems))
        return false;
    }

    return true;
  }

  /**
   * Appends each field's presence flag and, only when set, the list itself, in field order 1 to 4,
   * so the hash covers the same fields and presence states that equals checks.
   */
  @Override
  public int hashCode() {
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
   * When the classes differ, objects are ordered by class name; a null argument throws
   * NullPointerException from getClass. Otherwise fields 1 to 4 are walked in turn and the first
   * nonzero result is returned.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    ConflictDescription other = (ConflictDescription)otherObject;
    int lastComparison = 0;

    // Presence is compared before contents, and TBaseHelper orders false before true. An object
    // with conflictGroups unset therefore sorts before one where it is set, even if that list is
    // empty.
    lastComparison = TBaseHelper.compareTo(this.isSetConflictGroups(), other.isSetConflictGroups());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // This step is reached only when both sides are set, because a mismatch already returned
    // above; the list comparison itself is left to TBaseHelper.
    if (this.isSetConflictGroups()) {
      lastComparison = TBaseHelper.compareTo(this.conflictGroups, other.conflictGroups);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.isSetRecordingInstructions(), other.isSetRecordingInstructions());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetRecordingInstructions()) {
      lastComparison = TBaseHelper.compareTo(this.recordingInstructions, other.recordingInstructions);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.isSetRecordedPrograms(), other.isSetRecordedPrograms());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetRecordedPrograms()) {
      lastComparison = TBaseHelper.compareTo(this.recordedPrograms, other.recordedPrograms);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.isSetOngoingStreamingItems(), other.isSetOngoingStreamingItems());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetOngoingStreamingItems()) {
      lastComparison = TBaseHelper.compareTo(this.ongoingStreamingItems, other.ongoingStreamingItems);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Prints the fields in order 1 to 4, writing null for an unset list and otherwise the list's own
   * toString, which renders its elements. Example: with only an empty ArrayList in
   * recordedPrograms, the result is ConflictDescription(conflictGroups:null,
   * recordingInstructions:null, recordedPrograms:[], ongoingStreamingItems:null).
   */
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer("ConflictDescription(");
    boolean firstField = true;
    stringBuffer.append("conflictGroups:");
    if (this.conflictGroups == null) {
      stringBuffer.append("null");
    } else {
      stringBuffer.append(this.conflictGroups);
    }
    firstField = false;
    if (!firstField) {
      stringBuffer.append(", ");
    }
    stringBuffer.append("recordingInstructions:");
    if (this.recordingInstructions == null) {
      stringBuffer.append("null");
    } else {
      stringBuffer.append(this.recordingInstructions);
    }
    firstField = false;
    if (!firstField) {
      stringBuffer.append(", ");
    }
    stringBuffer.append("recordedPrograms:");
    if (this.recordedPrograms == null) {
      stringBuffer.append("null");
    } else {
      stringBuffer.append(this.recordedPrograms);
    }
    firstField = false;
    if (!firstField) {
      stringBuffer.append(", ");
    }
    stringBuffer.append("ongoingStreamingItems:");
    if (this.ongoingStreamingItems == null) {
      stringBuffer.append("null");
    } else {
      stringBuffer.append(this.ongoingStreamingItems);
    }
    firstField = false;
    stringBuffer.append(")");
    return stringBuffer.toString();
  }

  /**
   * Accepts every state, including all four lists unset.
   */
  public void validate() throws TException {
  }

  /**
   * The public lists can also be read and assigned directly, bypassing the accessors, and the same
   * null-means-unset rule applies to them.
   */
  @TFieldMetadata(id = 1)
  public List<com.amazon.frank.devicecontrol.rpc.ConflictGroup> conflictGroups;
  @TFieldMetadata(id = 2)
  public List<com.amazon.frank.devicecontrol.rpc.RecordingInstruction> recordingInstructions;
  @TFieldMetadata(id = 3)
  public List<RecordedProgram> recordedPrograms;
  @TFieldMetadata(id = 4)
  public List<com.amazon.frank.devicecontrol.rpc.OngoingStreamingItem> ongoingStreamingItems;
}

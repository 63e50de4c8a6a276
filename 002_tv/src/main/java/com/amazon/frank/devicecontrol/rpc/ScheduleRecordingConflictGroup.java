/*
 * Holds one schedule conflict as a list of DVRItem entries. The copy constructor deep-copies the
 * list by passing each entry through DVRItem's own copy constructor. equals, hashCode and
 * compareTo treat a null list as absent and otherwise defer to the list and its elements.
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
 * 
 * Data structure that provides information on a specific DVR schedule conflict.
 * 
 */
public class ScheduleRecordingConflictGroup {
  
  /**
   * 
   * List of conflicting DVR items.
   * 
   */
  @TFieldMetadata(id=1)
  public List<DVRItem> conflictItems;
  
  public ScheduleRecordingConflictGroup() {
  }
  
  /**
   * Stores the caller's list itself, so the group and the caller share one list until a copy is
   * made.
   */
  public ScheduleRecordingConflictGroup(
    List<DVRItem> conflictItems)
  {
    this();
    this.conflictItems = conflictItems;
  }
  
  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ScheduleRecordingConflictGroup(ScheduleRecordingConflictGroup other) {
    // Builds a new ArrayList and copies each item, so neither the list nor its items are shared
    // with the source; a null source list leaves this one null.
    if (other.conflictItems != null) {
      List<DVRItem> __this__conflictItems = new ArrayList<DVRItem>();
      for (DVRItem other_element : other.conflictItems) {
        __this__conflictItems.add(new DVRItem(other_element));
      }
      this.conflictItems = __this__conflictItems;
    }
  }
  
  public ScheduleRecordingConflictGroup deepCopy() {
    return new ScheduleRecordingConflictGroup(this);
  }
  
  public void clear() {
    this.conflictItems = null;
  }
  
  public int getConflictItemsSize() {
    return (this.conflictItems == null) ? 0 : this.conflictItems.size();
  }
  
  /**
   * Returns null, not an empty iterator, when no list is set, so callers must check before
   * iterating.
   */
  public Iterator<DVRItem> getConflictItemsIterator() {
    return (this.conflictItems == null) ? null : this.conflictItems.iterator();
  }
  
  /**
   * Creates the list on first add, so the field becomes set with its first item.
   */
  public void addToConflictItems(DVRItem elem) {
    if (this.conflictItems == null) {
      this.conflictItems = new ArrayList<DVRItem>();
    }
    this.conflictItems.add(elem);
  }
  
  /**
   * 
   * List of conflicting DVR items.
   * 
   */
  public List<DVRItem> getConflictItems() {
    return this.conflictItems;
  }
  
  /**
   * 
   * List of conflicting DVR items.
   * 
   */
  public void setConflictItems(List<DVRItem> conflictItems) {
    this.conflictItems = conflictItems;
  }
  
  public void unsetConflictItems() {
    this.conflictItems = null;
  }
  
  /** Returns true if field conflictItems is set (has been asigned a value) and false otherwise */
  public boolean isSetConflictItems() {
    return this.conflictItems != null;
  }
  
  /**
   * Only false has an effect; a list is present only once one is assigned or an item is added.
   */
  public void setConflictItemsIsSet(boolean value) {
    if (!value) {
      this.conflictItems = null;
    }
  }
  
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ScheduleRecordingConflictGroup)
      return this.equals((ScheduleRecordingConflictGroup)that);
    return false;
  }
  
  public boolean equals(ScheduleRecordingConflictGroup that) {
    if (that == null)
      return false;
  
    boolean this_present_conflictItems = this.conflictItems != null;
    boolean that_present_conflictItems = that.conflictItems != null;
    if (this_present_conflictItems || that_present_conflictItems) {
      if (!(this_present_conflictItems && that_present_conflictItems))
        return false;
      // Uses List.equals, which compares items pairwise in order, so the same items in a different
      // order do not match.
      if (!this.conflictItems.equals(that.conflictItems))
        return false;
    }
  
    return true;
  }
  
  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
  
    boolean present_conflictItems = this.conflictItems != null;
    builder.append(present_conflictItems);
    if (present_conflictItems)
      builder.append(conflictItems);
  
    return builder.toHashCode();
  }
  
  public int compareTo(Object otherObject) {
    // Objects of another class are ordered by class name; a null argument throws at getClass().
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
  
    ScheduleRecordingConflictGroup other = (ScheduleRecordingConflictGroup)otherObject;
    int lastComparison = 0;
  
    // A group with no list sorts apart from one that has a list before any items are looked at.
    lastComparison = TBaseHelper.compareTo(this.conflictItems != null, other.conflictItems != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.conflictItems != null) {
    lastComparison = TBaseHelper.compareTo(this.conflictItems, other.conflictItems);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    return 0;
  }
  
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("ScheduleRecordingConflictGroup(");
    boolean first = true;
  
    sb.append("conflictItems:");
    // Writes "null" for a missing list; otherwise it prints the list's own text form.
    if (this.conflictItems == null) {
      sb.append("null");
    } else {
      sb.append(this.conflictItems);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }
  
  public void validate() throws TException {
    // no required fields to check
  }

}

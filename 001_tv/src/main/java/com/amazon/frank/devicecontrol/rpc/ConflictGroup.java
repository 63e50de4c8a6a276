/*
 * Holds one conflict group: a cancellable flag and an optional list of DVR items, as Thrift fields
 * 1 and 2. The primitive flag cannot be null, so whether it was assigned is kept in a one-slot
 * boolean vector. The item list, like the lists of ConflictDescription, counts as set only when
 * non-null. The value constructor and setIsCancellable mark the flag as set, while clear and
 * unsetIsCancellable unmark it. equals, hashCode and toString use only the flag's value, and
 * compareTo looks at its set mark first.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConflictGroup {
  /** Whether the conflict is cancellable. */
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public boolean isCancellable;
  /** The conflicting items of this group. */
  @TFieldMetadata(id = 2)
  public List<DVRItem> conflictItems;
  /**
   * Index of the isCancellable bit in __isset_vector; it is the same slot as isSetIndex = 0 in the
   * field's annotation.
   */
  private static final int __ISCANCELLABLE_ISSET_ID = 0;
  /**
   * One slot for the one primitive field; it stays false until the value constructor or
   * setIsCancellable marks it.
   */
  private boolean[] __isset_vector = new boolean[1];

  /**
   * Leaves the flag false and unmarked and the item list null.
   */
  public ConflictGroup() {
  }

  public ConflictGroup(
      boolean isCancellable,
      List<DVRItem> conflictItems) {
    this();
    this.isCancellable = isCancellable;
    // Marks the flag even when false is passed, so isSetIsCancellable can tell an explicit false
    // from the default.
    setIsCancellableIsSet(true);
    this.conflictItems = conflictItems;
  }

  /** Performs a deep copy on <i>other</i>. */
  public ConflictGroup(ConflictGroup other) {
    // Copies the set mark along with the value, so a copy of an unmarked group stays unmarked.
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.isCancellable = other.isCancellable;
    if (other.conflictItems != null) {
      List<DVRItem> __this__conflictItems = new ArrayList<DVRItem>();
      for (DVRItem elem0 : other.conflictItems) {
        // Each DVRItem is rebuilt through its copy constructor; a null list in other stays null
        // here.
        __this__conflictItems.add(new DVRItem(elem0));
      }
      this.conflictItems = __this__conflictItems;
    }
  }

  public ConflictGroup deepCopy() {
    return new ConflictGroup(this);
  }

  /**
   * Unmarks the flag and also resets its value to false, which unsetIsCancellable does not do.
   */
  public void clear() {
    setIsCancellableIsSet(false);
    this.isCancellable = false;
    this.conflictItems = null;
  }

  /**
   * Returns the stored value whether or not it is marked, so this method alone cannot tell an
   * unset flag from false.
   */
  public boolean isIsCancellable() {
    return this.isCancellable;
  }

  public void setIsCancellable(boolean isCancellable) {
    this.isCancellable = isCancellable;
    setIsCancellableIsSet(true);
  }

  public void unsetIsCancellable() {
    // Clears only the mark; the old value stays, so isIsCancellable can still return true
    // afterwards.
    __isset_vector[__ISCANCELLABLE_ISSET_ID] = false;
  }

  /** Returns true if field isCancellable is set (has been assigned a value) and false otherwise */
  public boolean isSetIsCancellable() {
    return __isset_vector[__ISCANCELLABLE_ISSET_ID];
  }

  public void setIsCancellableIsSet(boolean value) {
    __isset_vector[__ISCANCELLABLE_ISSET_ID] = value;
  }

  public int getConflictItemsSize() {
    return (this.conflictItems == null) ? 0 : this.conflictItems.size();
  }

  public Iterator<DVRItem> getConflictItemsIterator() {
    return (this.conflictItems == null) ? null : this.conflictItems.iterator();
  }

  /**
   * Creates the list on first add, which makes the field set.
   */
  public void addToConflictItems(DVRItem elem) {
    if (this.conflictItems == null) {
      this.conflictItems = new ArrayList<DVRItem>();
    }
    this.conflictItems.add(elem);
  }

  /**
   * Returns the live list, or null when unset; changes made through it change this group.
   */
  public List<DVRItem> getConflictItems() {
    return this.conflictItems;
  }

  public void setConflictItems(List<DVRItem> conflictItems) {
    this.conflictItems = conflictItems;
  }

  public void unsetConflictItems() {
    this.conflictItems = null;
  }

  /** Returns true if field conflictItems is set (has been assigned a value) and false otherwise */
  public boolean isSetConflictItems() {
    return this.conflictItems != null;
  }

  /**
   * Only false has an effect, nulling the list.
   */
  public void setConflictItemsIsSet(boolean value) {
    if (!value) {
      this.conflictItems = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    if (that instanceof ConflictGroup) return this.equals((ConflictGroup)that);
    return false;
  }

  /**
   * The flag's presence values are fixed to true, so the two flag values are always compared and
   * the set mark plays no part. For example, new ConflictGroup() equals a group given
   * setIsCancellable(false) and no items. The item list follows the ConflictDescription rule: both
   * null match, one null is a mismatch, and otherwise List.equals decides.
   */
  public boolean equals(ConflictGroup that) {
    if (that == null) {
      return false;
    }
    boolean this_present_isCancellable = true;
    boolean that_present_isCancellable = true;
    if (this_present_isCancellable || that_present_isCancellable) {
      if (!(this_present_isCancellable && that_present_isCancellable)) return false;
      if (!(this.isCancellable == that.isCancellable)) return false;
    }
    boolean this_present_conflictItems = true && this.isSetConflictItems();
    boolean that_present_conflictItems = true && that.isSetConflictItems();
    if (this_present_conflictItems || that_present_conflictItems) {
      if (!(this_present_conflictItems && that_present_conflictItems)) return false;
      if (!this.conflictItems.equals(that.conflictItems)) return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Always folds in a constant true and then the flag value, ignoring the set mark just as
    // equals does, then the list's presence and, when present, the list.
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present_isCancellable = true;
    builder.append(present_isCancellable);
    if (present_isCancellable)
      builder.append(isCancellable);
    boolean present_conflictItems = true && (isSetConflictItems());
    builder.append(present_conflictItems);
    if (present_conflictItems)
      builder.append(conflictItems);
    return builder.toHashCode();
  }

  /**
   * otherObject must not be null. This method reads the set mark directly: an unmarked flag sorts
   * before a marked one, and the values are compared only when both are marked, with false before
   * true.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    ConflictGroup other = (ConflictGroup)otherObject;

    lastComparison = TBaseHelper.compareTo(__isset_vector[__ISCANCELLABLE_ISSET_ID], other.__isset_vector[__ISCANCELLABLE_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__ISCANCELLABLE_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(this.isCancellable, other.isCancellable);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetConflictItems(), other.isSetConflictItems());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConflictItems()) {
      lastComparison = TBaseHelper.compareTo(this.conflictItems, other.conflictItems);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    // Always prints the flag value, marked or not; a fresh group gives
    // ConflictGroup(isCancellable:false, conflictItems:null).
    StringBuffer ret = new StringBuffer("ConflictGroup(");
    ret.append("isCancellable:");
    ret.append(this.isCancellable);
    ret.append(", ");
    ret.append("conflictItems:");
    if (this.conflictItems == null) {
      ret.append("null");
    } else {
      ret.append(this.conflictItems);
    }
    ret.append(")");
    return ret.toString();
  }

  public void validate() throws TException {
  }

}

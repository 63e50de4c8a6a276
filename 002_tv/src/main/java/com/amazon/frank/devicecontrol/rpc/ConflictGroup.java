/*
 * Describes one group of conflicting DVR items, together with a flag that says whether the group
 * can be cancelled. The list's presence is read from null, but the primitive boolean has no null
 * form, so a one-slot boolean array records whether isCancellable has been assigned. The setters,
 * the two-argument constructor and clear keep that slot in step with the value. deepCopy copies
 * both the slot and the list, rebuilding each DVRItem through its copy constructor.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.List;

public class ConflictGroup {

  public ConflictGroup() {
  }

  /**
   * Marks isCancellable as set even when false is passed; conflictItems is stored by reference and
   * stays unset if it is null.
   */
  public ConflictGroup(
      boolean isCancellable,
      List<DVRItem> conflictItems) {
    this();
    this.isCancellable = isCancellable;
    setIsCancellableIsSet(true);
    this.conflictItems = conflictItems;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ConflictGroup(ConflictGroup other) {
  // The isset slot is copied first, so the copy reports isCancellable as set or unset exactly as
  // other does; a null other throws NullPointerException here.
  System.arraycopy(other.__isset_vector,0,__isset_vector,0,__isset_vector.length);
    this.isCancellable = other.isCancellable;
    if (other.isSetConflictItems()) {
      List<DVRItem> __this__conflictItems = new ArrayList<DVRItem>();
      for (DVRItem other_element : other.conflictItems) {
        // Rebuilding each DVRItem lets the copy's items be changed without touching other's; a
        // null element throws NullPointerException inside DVRItem's copy constructor.
        __this__conflictItems.add(new DVRItem(other_element));
      }
      this.conflictItems = __this__conflictItems;
    }
  }

  public ConflictGroup deepCopy() {
    return new ConflictGroup(this);
  }

  /**
   * Clears the isset slot as well as the value, so the group reads as unset with isCancellable
   * false.
   */
  public void clear() {
    setIsCancellableIsSet(false);
    this.isCancellable = false;
    this.conflictItems = null;
  }

  /**
   * Returns the stored value whether or not it is marked set, which is false for a fresh or
   * cleared group.
   */
  public boolean isIsCancellable() {
    return this.isCancellable;
  }

  public void setIsCancellable(boolean isCancellable) {
    this.isCancellable = isCancellable;
    setIsCancellableIsSet(true);
  }

  /**
   * Only the isset slot is cleared; the stored boolean keeps its last value, and isIsCancellable
   * still returns it.
   */
  public void unsetIsCancellable() {
    __isset_vector[__ISCANCELLABLE_ISSET_ID] = false;
  }

  /** Returns true if field isCancellable is set (has been assigned a value) and false otherwise */
  public boolean isSetIsCancellable() {
    return __isset_vector[__ISCANCELLABLE_ISSET_ID];
  }

  public void setIsCancellableIsSet(boolean value) {
    __isset_vector[__ISCANCELLABLE_ISSET_ID] = value;
  }

  /**
   * Gives 0 both for an unset list and for an empty one.
   */
  public int getConflictItemsSize() {
    return (this.conflictItems == null) ? 0 : this.conflictItems.size();
  }

  /**
   * Returns null rather than an empty iterator when conflictItems is unset.
   */
  public java.util.Iterator<DVRItem> getConflictItemsIterator() {
    return (this.conflictItems == null) ? null : this.conflictItems.iterator();
  }

  public void addToConflictItems(DVRItem elem) {
    if (this.conflictItems == null) {
      this.conflictItems = new ArrayList<DVRItem>();
    }
    this.conflictItems.add(elem);
  }

  public List<DVRItem> getConflictItems() {
    return this.conflictItems;
  }

  public void setConflictItems(List<DVRItem> conflictItems) {
    this.conflictItems = conflictItems;
  }

  public void unsetConflictItems() {
    this.conflictItems = null;
  }

  public boolean isSetConflictItems() {
    return this.conflictItems != null;
  }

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

    if (that instanceof ConflictGroup)
      return this.equals((ConflictGroup)that);
    return false;
  }

  public boolean equals(ConflictGroup that) {
    if (that == null) {
      return false;
    }

    // Both presence flags are fixed at true, so isCancellable is compared by value alone and its
    // isset slot plays no part. conflictItems must be set on both sides or on neither, and when
    // set it is compared with List.equals, which calls DVRItem.equals on each pair.
    boolean this_present_isCancellable = true;
    boolean that_present_isCancellable = true;
    if (this_present_isCancellable || that_present_isCancellable) {
      if (!(this_present_isCancellable && that_present_isCancellable))
        return false;
      if (this.isCancellable != that.isCancellable)
        return false;
    }

    boolean this_present_conflictItems = true && this.isSetConflictItems();
    boolean that_present_conflictItems = true && that.isSetConflictItems();
    if (this_present_conflictItems || that_present_conflictItems) {
      if (!(this_present_conflictItems && that_present_conflictItems))
        return false;
      if (!this.conflictItems.equals(that.conflictItems))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // Follows equals: isCancellable contributes its value whatever its slot holds, and
    // conflictItems contributes a presence flag and then, if set, the list.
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

  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    ConflictGroup other = (ConflictGroup)otherObject;
    int lastComparison = 0;

    // The isset slot counts here: an unset isCancellable sorts before a set one, and the two
    // values are compared only when both are set.
    lastComparison = TBaseHelper.compareTo(this.isSetIsCancellable(), other.isSetIsCancellable());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetIsCancellable()) {
      lastComparison = TBaseHelper.compareTo(this.isCancellable, other.isCancellable);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.isSetConflictItems(), other.isSetConflictItems());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetConflictItems()) {
      lastComparison = TBaseHelper.compareTo(this.conflictItems, other.conflictItems);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * The boolean is always printed because it has no null form; for example, a cancellable group
   * with no list prints ConflictGroup(isCancellable:true, conflictItems:null).
   */
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer("ConflictGroup(");
    boolean firstField = true;
    stringBuffer.append("isCancellable:");
    stringBuffer.append(this.isCancellable);
    firstField = false;
    if (!firstField) {
      stringBuffer.append(", ");
    }
    stringBuffer.append("conflictItems:");
    if (this.conflictItems == null) {
      stringBuffer.append("null");
    } else {
      stringBuffer.append(this.conflictItems);
    }
    firstField = false;
    stringBuffer.append(")");
    return stringBuffer.toString();
  }

  public void validate() throws TException {
  }

  /**
   * Slot of isCancellable in __isset_vector; the vector has one entry because isCancellable is the
   * only primitive field.
   */
  private static final int __ISCANCELLABLE_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  /**
   * isSetIndex = 0 names the same slot as __ISCANCELLABLE_ISSET_ID; assigning the public field
   * directly does not mark it as set.
   */
  @TFieldMetadata(id = 1,isSetIndex = 0)
  public boolean isCancellable;
  @TFieldMetadata(id = 2)
  public List<DVRItem> conflictItems;
}

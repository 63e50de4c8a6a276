/*
 * Holds an int resultCode and a list of DVRItem. Because resultCode is a primitive, whether it was
 * assigned is tracked in a one-slot boolean array, while items counts as set whenever it is
 * non-null. The copy constructor copies the flag and clones each DVRItem. equals and hashCode
 * always use resultCode whatever its flag says, while compareTo orders first by that flag, then by
 * value, then by whether items is present and by its contents.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * List of recordings as their DVRItems
 *
 */
@SuppressWarnings({ "all" })
public class GetDVRItemsResult {

  // isSetIndex 0 matches the slot of __isset_vector that every resultCode accessor here reads and
  // writes.
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public int resultCode;
  @TFieldMetadata(id = 2)
  public List<DVRItem> items;

  private static final int __RESULTCODE_ISSET_ID = 0;
  // There is only one slot because resultCode is the only primitive field; items needs no slot
  // because null stands for unset.
  private boolean[] __isset_vector = new boolean[1];

  public GetDVRItemsResult() {
  }

  // Marks resultCode as set even when it is 0. The list is stored by reference, so later changes
  // to the caller's list show up here.
  public GetDVRItemsResult(
      int resultCode,
      List<DVRItem> items) {
    this();
    this.resultCode = resultCode;
    this.__isset_vector[0] = true;
    this.items = items;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public GetDVRItemsResult(GetDVRItemsResult other) {
    // The flag is copied first so that an unset resultCode stays unset in the copy. When
    // other.items is null, items stays null rather than becoming an empty list.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.items != null) {
      List<DVRItem> __this__items = new ArrayList<DVRItem>();
      for (DVRItem other_element : other.items) {
        // Each element goes through the DVRItem copy constructor, so the new list shares no
        // DVRItem object with the source.
        __this__items.add(new DVRItem(other_element));
      }
      this.items = __this__items;
    }
  }

  public GetDVRItemsResult deepCopy() {
    return new GetDVRItemsResult(this);
  }

  // Restores the state the no-argument constructor leaves: flag false, resultCode 0, items null.
  public void clear() {
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.items = null;
  }

  public int getResultCode() {
    return this.resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    this.__isset_vector[0] = true;
  }

  public void unsetResultCode() {
    this.__isset_vector[0] = false;
  }

  /** Returns true if field resultCode is set (has been assigned a value) and false otherwise */
  public boolean isSetResultCode() {
    return this.__isset_vector[0];
  }

  public void setResultCodeIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public int getItemsSize() {
    return (this.items == null) ? 0 : this.items.size();
  }

  public java.util.Iterator<DVRItem> getItemsIterator() {
    // Returns null rather than an empty iterator when items is unset, whereas getItemsSize reports
    // 0 in that case.
    return (this.items == null) ? null : this.items.iterator();
  }

  public void addToItems(DVRItem elem) {
    // The list is created on the first add, so calling addToItems on a fresh object makes
    // isSetItems true.
    if (this.items == null) {
      this.items = new ArrayList<DVRItem>();
    }
    this.items.add(elem);
  }

  public List<DVRItem> getItems() {
    return this.items;
  }

  public void setItems(List<DVRItem> items) {
    this.items = items;
  }

  public void unsetItems() {
    this.items = null;
  }

  /** Returns true if field items is set (has been assigned a value) and false otherwise */
  public boolean isSetItems() {
    return this.items != null;
  }

  public void setItemsIsSet(boolean value) {
    // Passing true does nothing, because items only counts as set through a non-null list, which
    // this method cannot supply.
    if (!value) {
      this.items = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof GetDVRItemsResult)
      return this.equals((GetDVRItemsResult)that);
    return false;
  }

  public boolean equals(GetDVRItemsResult that) {
    if (that == null)
      return false;

    // resultCode is treated as always present, so two objects with the same value are equal even
    // if only one has its flag set. hashCode follows the same rule, which keeps the two
    // consistent.
    boolean this_present_resultCode = true;
    boolean that_present_resultCode = true;
    if (this_present_resultCode || that_present_resultCode) {
      if (!(this_present_resultCode && that_present_resultCode))
        return false;
      if (this.resultCode != that.resultCode)
        return false;
    }

    boolean this_present_items = true && this.isSetItems();
    boolean that_present_items = true && that.isSetItems();
    if (this_present_items || that_present_items) {
      if (!(this_present_items && that_present_items))
        return false;
      if (!this.items.equals(that.items))
        return false;
    }

    return true;
  }

  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_resultCode = true;
    builder.append(present_resultCode);
    if (present_resultCode)
      builder.append(resultCode);

    boolean present_items = true && (isSetItems());
    builder.append(present_items);
    if (present_items)
      builder.append(items);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // Objects of different classes are ordered by class name. A null argument throws
    // NullPointerException at getClass.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    GetDVRItemsResult other = (GetDVRItemsResult)otherObject;
    int lastComparison = 0;

    // false sorts before true, so an object with an unset resultCode orders before one with it
    // set, whatever the values; for example, unset 5 sorts below set 0.
    lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[0]) {      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetItems(), other.isSetItems());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetItems()) {      lastComparison = TBaseHelper.compareTo(this.items, other.items);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("GetDVRItemsResult(");
    boolean first = true;

    sb.append("resultCode:");
    sb.append(this.resultCode);
    first = false;
    // first was cleared on the line above, so the separator is always written, and resultCode is
    // printed even when it is unset.
    if (!first) sb.append(", ");
    sb.append("items:");
    if (this.items == null) {
      sb.append("null");
    } else {
      sb.append(this.items);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  // Checks nothing, so an object with either field unset passes.
  public void validate() throws TException {
  }

}

/*
 * Identifies one DVR item by a numeric type code and a string id. The int has no null form, so a
 * one-slot boolean array records whether itemType has been assigned, while id counts as set when
 * it is non-null. Copying, equality, hashing, ordering and printing each go through both fields in
 * the order itemType, then id.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class DVRItem {

  public DVRItem() {
  }

  /**
   * Marks itemType as set even when 0 is passed; id is stored as given and is unset if null.
   */
  public DVRItem(
      int itemType,
      String id) {
    this();
    this.itemType = itemType;
    setItemTypeIsSet(true);
    this.id = id;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DVRItem(DVRItem other) {
  // Copies the isset slot so the copy reports itemType presence the same way other does. Sharing
  // the id reference is enough for a deep copy, because String is immutable.
  System.arraycopy(other.__isset_vector,0,__isset_vector,0,__isset_vector.length);
    this.itemType = other.itemType;
    if (other.isSetId()) {
      this.id = other.id;
    }
  }

  public DVRItem deepCopy() {
    return new DVRItem(this);
  }

  /**
   * Resets the slot, sets itemType to 0 and id to null, leaving both fields unset.
   */
  public void clear() {
    setItemTypeIsSet(false);
    this.itemType = 0;
    this.id = null;
  }

  public int getItemType() {
    return this.itemType;
  }

  public void setItemType(int itemType) {
    this.itemType = itemType;
    setItemTypeIsSet(true);
  }

  /**
   * Clears only the slot; getItemType still returns the last assigned value.
   */
  public void unsetItemType() {
    __isset_vector[__ITEMTYPE_ISSET_ID] = false;
  }

  /** Returns true if field itemType is set (has been assigned a value) and false otherwise */
  public boolean isSetItemType() {
    return __isset_vector[__ITEMTYPE_ISSET_ID];
  }

  public void setItemTypeIsSet(boolean value) {
    __isset_vector[__ITEMTYPE_ISSET_ID] = value;
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void unsetId() {
    this.id = null;
  }

  public boolean isSetId() {
    return this.id != null;
  }

  /**
   * Passing true has no effect, because id is set only by holding a non-null string.
   */
  public void setIdIsSet(boolean value) {
    if (!value) {
      this.id = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof DVRItem)
      return this.equals((DVRItem)that);
    return false;
  }

  public boolean equals(DVRItem that) {
    if (that == null) {
      return false;
    }

    // itemType is compared by value alone, so an item whose itemType is unset and holds 0 equals
    // one set to 0. id must be null on both sides or non-null on both, and then the strings must
    // match under String.equals.
    boolean this_present_itemType = true;
    boolean that_present_itemType = true;
    if (this_present_itemType || that_present_itemType) {
      if (!(this_present_itemType && that_present_itemType))
        return false;
      if (this.itemType != that.itemType)
        return false;
    }

    boolean this_present_id = true && this.isSetId();
    boolean that_present_id = true && that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (!this.id.equals(that.id))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // Mirrors equals: itemType always contributes its value, and id contributes a presence flag
    // and then, if present, the string.
    boolean present_itemType = true;
    builder.append(present_itemType);
    if (present_itemType)
      builder.append(itemType);

    boolean present_id = true && (isSetId());
    builder.append(present_id);
    if (present_id)
      builder.append(id);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    DVRItem other = (DVRItem)otherObject;
    int lastComparison = 0;

    // An unset itemType sorts before a set one; when both are set, the ints decide, and after that
    // id presence and then id value decide.
    lastComparison = TBaseHelper.compareTo(this.isSetItemType(), other.isSetItemType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetItemType()) {
      lastComparison = TBaseHelper.compareTo(this.itemType, other.itemType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.isSetId(), other.isSetId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.isSetId()) {
      lastComparison = TBaseHelper.compareTo(this.id, other.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Example: an item of type 3 with no id prints DVRItem(itemType:3, id:null).
   */
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer("DVRItem(");
    boolean firstField = true;
    stringBuffer.append("itemType:");
    stringBuffer.append(this.itemType);
    firstField = false;
    if (!firstField) {
      stringBuffer.append(", ");
    }
    stringBuffer.append("id:");
    if (this.id == null) {
      stringBuffer.append("null");
    } else {
      stringBuffer.append(this.id);
    }
    firstField = false;
    stringBuffer.append(")");
    return stringBuffer.toString();
  }

  public void validate() throws TException {
  }

  /**
   * Slot of itemType in __isset_vector, which has one entry because itemType is the only primitive
   * field.
   */
  private static final int __ITEMTYPE_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  /**
   * isSetIndex = 0 matches __ITEMTYPE_ISSET_ID; writing the public field directly does not mark it
   * as set.
   */
  @TFieldMetadata(id = 1,isSetIndex = 0)
  public int itemType;
  @TFieldMetadata(id = 2)
  public String id;
}

/*
 * Holds an integer item type paired with a string id, in a layout where each field carries a
 * numeric id in its annotation. The int field also has a slot in a private boolean array that
 * records whether it has been assigned. Setters and the full constructor mark that slot, while id
 * counts as present whenever it is non-null. equals, hashCode, compareTo and toString each read
 * values under these two kinds of presence.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class DVRItem {
  /**
   * The isSetIndex value points at slot 0 of __isset_vector, the same index held by
   * __ITEMTYPE_ISSET_ID.
   */
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public int itemType;
  @TFieldMetadata(id = 2)
  public String id;
  public DVRItem() {
    // One slot is enough because only itemType is primitive; id is tracked through null instead.
    __isset_vector = new boolean[1];
  }

  public DVRItem(
      int itemType,
      String id) {
    this();
    this.itemType = itemType;
    __isset_vector[__ITEMTYPE_ISSET_ID] = true;

    this.id = id;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DVRItem(DVRItem other) {
    __isset_vector = new boolean[1];
    // Copying the flags keeps an unset itemType unset in the copy; the id string reference is
    // shared, strings being immutable.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.itemType = other.itemType;
    if (other.id != null) {
      this.id = other.id;
    }
  }

  public DVRItem deepCopy() {
    return new DVRItem(this);
  }

  /**
   * Afterwards isSetItemType is false, itemType is 0 and id is null, matching a fresh instance.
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
    __isset_vector[__ITEMTYPE_ISSET_ID] = true;
  }

  /**
   * Only the flag is cleared; getItemType still returns the old number and toString still prints
   * it.
   */
  public void unsetItemType() {
    __isset_vector[__ITEMTYPE_ISSET_ID] = false;
  }

  // Returns true if field itemType is set (has been assigned a value) and false otherwise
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

  // Returns true if field id is set (has been assigned a value) and false otherwise
  public boolean isSetId() {
    return this.id != null;
  }

  /**
   * Passing true has no effect, since id is present only when it holds a non-null value.
   */
  public void setIdIsSet(boolean value) {
    if (!value) {
      this.id = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof DVRItem)
      return this.equals((DVRItem)that);
    return false;
  }

  public boolean equals(DVRItem that) {
    if (that == null)
      return false;
    // itemType is compared by value alone, without its set flag, so an unset item of type 0 equals
    // one whose type was set to 0.
    if (this.itemType != that.itemType)
      return false;
    boolean this_present_id = this.isSetId();
    boolean that_present_id = that.isSetId();
    // Two null ids count as equal, and exactly one null returns false, so this.id is non-null by
    // the time equals is called on it.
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

    // The constant true stands for the primitive field, which is always counted as present; for
    // id, the presence flag is added and the string only when it is non-null.
    builder.append(true);
    builder.append(itemType);
    builder.append(isSetId());
    if (isSetId())
      builder.append(id);
    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // Objects of different classes are ordered by class name rather than by field values.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    DVRItem other = (DVRItem) otherObject;
    int lastComparison = 0;

    // Unset sorts before set: if this itemType is unset and the other's is set, a negative result
    // is returned without comparing the numbers.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__ITEMTYPE_ISSET_ID], other.__isset_vector[__ITEMTYPE_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__ITEMTYPE_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(itemType, other.itemType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetId(), other.isSetId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetId()) {
      lastComparison = TBaseHelper.compareTo(id, other.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer builder = new StringBuffer();
    builder.append("DVRItem(");

    builder.append("itemType:");
    // The number is printed even when itemType is unset.
    builder.append(this.itemType);
    builder.append(", ");
    builder.append("id:");
    if (this.id == null) {
      builder.append("null");
    } else {
      builder.append(this.id);
    }
    builder.append(")");
    return builder.toString();
  }

  public void validate() throws TException {
  }

  private boolean[] __isset_vector;
  private static final int __ITEMTYPE_ISSET_ID = 0;

}

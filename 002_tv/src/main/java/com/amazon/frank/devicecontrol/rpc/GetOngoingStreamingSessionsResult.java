/*
 * Holds an int resultCode and a list of OngoingStreamingItem. Unlike the sibling result types, it
 * indexes its one-slot flag array through the named constant __RESULTCODE_ISSET_ID rather than a
 * literal 0. items counts as set when non-null. The copy constructor clones each
 * OngoingStreamingItem. equals and hashCode use resultCode regardless of its flag, while compareTo
 * orders by presence flags first and by values second.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Data response for
 * FrankDeviceControlService.getOngoingStreamingSessions()
 *
 */
@SuppressWarnings({ "all" })
public class GetOngoingStreamingSessionsResult {

  // isSetIndex 0 and __RESULTCODE_ISSET_ID point at the same slot, so the two must stay equal.
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public int resultCode;
  @TFieldMetadata(id = 2)
  public List<OngoingStreamingItem> items;

  // Every resultCode accessor indexes __isset_vector through this constant, which is 0 for the
  // array's only slot.
  private static final int __RESULTCODE_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public GetOngoingStreamingSessionsResult() {
  }

  public GetOngoingStreamingSessionsResult(
      int resultCode,
      List<OngoingStreamingItem> items) {
    // The constructor marks resultCode as set whatever its value, and keeps the given list by
    // reference without copying it.
    this();
    this.resultCode = resultCode;
    this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
    this.items = items;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public GetOngoingStreamingSessionsResult(GetOngoingStreamingSessionsResult other) {
    // The flag array is copied as-is. If other.items is null, items is left null here.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.items != null) {
      List<OngoingStreamingItem> __this__items = new ArrayList<OngoingStreamingItem>();
      for (OngoingStreamingItem other_element : other.items) {
        // Each element is cloned through OngoingStreamingItem's copy constructor, so no item
        // object is shared with the source.
        __this__items.add(new OngoingStreamingItem(other_element));
      }
      this.items = __this__items;
    }
  }

  public GetOngoingStreamingSessionsResult deepCopy() {
    return new GetOngoingStreamingSessionsResult(this);
  }

  // Clears the flag and resets resultCode to 0 and items to null, matching the no-argument
  // constructor.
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
    this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
  }

  public void unsetResultCode() {
    this.__isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  /** Returns true if field resultCode is set (has been assigned a value) and false otherwise */
  public boolean isSetResultCode() {
    return this.__isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean value) {
    this.__isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public int getItemsSize() {
    // Reports 0 for an unset list, while getItemsIterator returns null in that case rather than an
    // empty iterator.
    return (this.items == null) ? 0 : this.items.size();
  }

  public java.util.Iterator<OngoingStreamingItem> getItemsIterator() {
    return (this.items == null) ? null : this.items.iterator();
  }

  public void addToItems(OngoingStreamingItem elem) {
    // The ArrayList is created on the first add, which also makes isSetItems true.
    if (this.items == null) {
      this.items = new ArrayList<OngoingStreamingItem>();
    }
    this.items.add(elem);
  }

  public List<OngoingStreamingItem> getItems() {
    return this.items;
  }

  public void setItems(List<OngoingStreamingItem> items) {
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
    // A true argument has no effect, because only a non-null list makes items set.
    if (!value) {
      this.items = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof GetOngoingStreamingSessionsResult)
      return this.equals((GetOngoingStreamingSessionsResult)that);
    return false;
  }

  public boolean equals(GetOngoingStreamingSessionsResult that) {
    if (that == null)
      return false;

    // resultCode counts as always present, so equal values compare equal regardless of the flag.
    // hashCode uses the same rule.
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
    // Objects of other classes order by class name. A null argument throws NullPointerException at
    // getClass.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    GetOngoingStreamingSessionsResult other = (GetOngoingStreamingSessionsResult)otherObject;
    int lastComparison = 0;

    // false sorts before true, so an object with an unset resultCode precedes one with it set; for
    // example, unset 3 sorts before set 0.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID], other.__isset_vector[__RESULTCODE_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__RESULTCODE_ISSET_ID]) {      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetItems(), other.isSetItems());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Compares the two lists through TBaseHelper. It runs only when both sides are set, because
    // the presence check above returns first otherwise.
    if (isSetItems()) {      lastComparison = TBaseHelper.compareTo(this.items, other.items);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("GetOngoingStreamingSessionsResult(");
    boolean first = true;

    sb.append("resultCode:");
    sb.append(this.resultCode);
    first = false;
    // first was just set to false, so ", " is always written, and resultCode is printed even when
    // its flag is unset.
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

  // Performs no validation, so an object with either field unset is accepted.
  public void validate() throws TException {
  }

}

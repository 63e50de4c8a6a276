/*
 * Carries the outcome of a DVR item query as a Thrift-style struct: an int result code whose
 * presence sits in a one-slot flag array, and a list of DVRItem entries that counts as present
 * when non-null. Results are built through the constructors, the setters or addToItems, and read
 * through the getters. equals, hashCode and compareTo walk the code and then the list, each
 * treating an absent list differently from a present one.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetDVRItemsResult {

    private static final int __RESULTCODE_ISSET_ID = 0;

    @TFieldMetadata(id = 1, isSetIndex = __RESULTCODE_ISSET_ID)
    public int resultCode;

    @TFieldMetadata(id = 2)
    public List<DVRItem> items;

    /**
     * Single presence flag for resultCode, indexed by __RESULTCODE_ISSET_ID, since an int cannot
     * signal absence with null.
     */
    private boolean[] __isset_vector = new boolean[1];

    /**
     * Leaves resultCode at 0 with its flag false and items null.
     */
    public GetDVRItemsResult() {
    }

    /**
     * Marks the code as set and stores the given list as is, so later changes to that list show
     * through this result.
     */
    public GetDVRItemsResult(int resultCode, List<DVRItem> items) {
        this();
        this.resultCode = resultCode;
        this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
        this.items = items;
    }

    public GetDVRItemsResult(GetDVRItemsResult other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0,
                other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.items != null) {
            // Builds a new ArrayList with each element passed through DVRItem's copy constructor,
            // so adding to or removing from one result's list leaves the other unchanged; a null
            // list stays null.
            List<DVRItem> __this__items = new ArrayList<DVRItem>();
            for (DVRItem other_element : other.items) {
                __this__items.add(new DVRItem(other_element));
            }
            this.items = __this__items;
        }
    }

    public GetDVRItemsResult deepCopy() {
        return new GetDVRItemsResult(this);
    }

    /**
     * Clears the flag, zeroes the code and drops the list, which leaves the state the no-arg
     * constructor gives.
     */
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

    public boolean isSetResultCode() {
        return this.__isset_vector[__RESULTCODE_ISSET_ID];
    }

    public void setResultCodeIsSet(boolean value) {
        this.__isset_vector[__RESULTCODE_ISSET_ID] = value;
    }

    public int getItemsSize() {
        return (this.items == null) ? 0 : this.items.size();
    }

    /**
     * Returns null, not an empty iterator, when no list is held, so callers must check before
     * iterating.
     */
    public Iterator<DVRItem> getItemsIterator() {
        return (this.items == null) ? null : this.items.iterator();
    }

    /**
     * Creates the list on the first add, which makes items present even on an otherwise empty
     * result.
     */
    public void addToItems(DVRItem elem) {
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

    public boolean isSetItems() {
        return this.items != null;
    }

    public void setItemsIsSet(boolean value) {
        if (!value) {
            this.items = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof GetDVRItemsResult)
            return this.equals((GetDVRItemsResult) that);
        return false;
    }

    public boolean equals(GetDVRItemsResult that) {
        if (that == null) {
            return false;
        }
        // resultCode is compared by value regardless of its flag; items falls back to List.equals,
        // which compares the DVRItem elements in order with their own equals.
        if (this.resultCode != that.resultCode)
            return false;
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

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(true);
        builder.append(resultCode);
        boolean present_items = true && (isSetItems());
        builder.append(present_items);
        if (present_items)
            builder.append(items);
        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        GetDVRItemsResult other = (GetDVRItemsResult) otherObject;
        // Presence flag first, then the code only when this side has it set; the items list is
        // handled the same way through its null-based presence, and the first nonzero result is
        // returned.
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[0],
                other.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[0]) {
            lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetItems(), other.isSetItems());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetItems()) {
            lastComparison = TBaseHelper.compareTo(this.items, other.items);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // For a fresh result this yields GetDVRItemsResult(resultCode:0, items:null); the code
        // prints even when its flag is false.
        StringBuffer ret = new StringBuffer("GetDVRItemsResult(");
        ret.append("resultCode:");
        ret.append(this.resultCode);
        ret.append(", ");
        ret.append("items:");
        if (this.items == null) {
            ret.append("null");
        } else {
            ret.append(this.items);
        }
        ret.append(")");
        return ret.toString();
    }

    /**
     * No checks are made, so this never throws.
     */
    public void validate() throws TException {
    }

}

/*
 * Wraps one list of DVRItem values as field 1, where presence means the list is non-null. The copy
 * constructor and deepCopy build a new list from DVRItem copies, while the list constructor and
 * the setter keep the caller's list as given. equals, hashCode and compareTo look only at this
 * list and treat null as absent.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleRecordingConflictGroup {

    public ScheduleRecordingConflictGroup() {
    }

    /**
     * Stores the list reference as is, so later changes the caller makes to it show up here.
     */
    public ScheduleRecordingConflictGroup(
        List<DVRItem> conflictItems)
    {
        this();
        this.conflictItems = conflictItems;
    }

    /**
     * Copies each element through DVRItem's copy constructor into a new ArrayList in the same
     * order; a null source list leaves conflictItems null.
     */
    public ScheduleRecordingConflictGroup(ScheduleRecordingConflictGroup other) {
        if (other.getConflictItems() != null) {
            List<DVRItem> __this__conflictItems = new ArrayList<DVRItem>();
            for (DVRItem other_element : other.conflictItems) {

                DVRItem __this__conflictItems_copy = new DVRItem(other_element);

                __this__conflictItems.add(__this__conflictItems_copy);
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

    @TFieldMetadata(id = 1)
    public List<DVRItem> conflictItems = null;

    public int getConflictItemsSize() {
        return (this.conflictItems == null) ? 0 : this.conflictItems.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is absent, so callers must check
     * for null before iterating.
     */
    public Iterator<DVRItem> getConflictItemsIterator() {
        return (this.conflictItems == null) ? null : this.conflictItems.iterator();
    }

    /**
     * Creates the ArrayList on first use, which also makes the field present.
     */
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

    /**
     * Passing true has no effect; only a non-null list makes the field present.
     */
    public void setConflictItemsIsSet(boolean value) {
        if (!value) {
            this.conflictItems = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ScheduleRecordingConflictGroup)
            return this.equals((ScheduleRecordingConflictGroup)that);
        return false;
    }

    /**
     * Two null lists count as equal; otherwise List.equals compares the elements pairwise in
     * order.
     */
    public boolean equals(ScheduleRecordingConflictGroup that) {
        if (that == null) {
            return false;
        }

        boolean this_present_conflictItems = true && (this.getConflictItems() != null);
        boolean that_present_conflictItems = true && (that.getConflictItems() != null);
        if (this_present_conflictItems || that_present_conflictItems) {
            if (!(this_present_conflictItems && that_present_conflictItems)) {
                return false;
            }
            if (!this.conflictItems.equals(that.conflictItems)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();

        boolean present_conflictItems = true && (getConflictItems() != null);
        hcb.append(present_conflictItems);
        if (present_conflictItems)
            hcb.append(conflictItems);

        return hcb.toHashCode();
    }

    /**
     * otherObject must be non-null. A null list sorts before a non-null one, and two present lists
     * are compared by TBaseHelper.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        ScheduleRecordingConflictGroup other = (ScheduleRecordingConflictGroup)otherObject;

        lastComparison = TBaseHelper.compareTo(this.getConflictItems() != null, other.getConflictItems() != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.getConflictItems() != null) {
            lastComparison = TBaseHelper.compareTo(this.conflictItems, other.conflictItems);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        return 0;
    }

    public void validate() throws TException {
    }

    /**
     * The list is printed through its own toString, or as null when absent.
     */
    public String toString() {
        StringBuffer ret = new StringBuffer("ScheduleRecordingConflictGroup(");

        ret.append("conflictItems:");
        if (this.conflictItems == null) {
            ret.append("null");
        } else {
            ret.append(this.conflictItems);
        }

        ret.append(")");

        return ret.toString();
    }

}

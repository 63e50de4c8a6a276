/*
 * Holds an int result code and a list of NotificationInfo entries as a Thrift-style record, with
 * TFieldMetadata ids 1 and 2. An int cannot be null, so whether resultCode was assigned is kept in
 * a separate boolean array. The list counts as present exactly when it is non-null. Constructors,
 * setters, clear and the unset methods keep the flag and the fields in step. equals, hashCode,
 * compareTo and toString all walk resultCode first and then the list.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActiveNotificationsResult {
    
    /**
     * isSetIndex 0 ties this field to slot 0 of __isset_vector, the slot that records whether a
     * value was assigned.
     */
    @TFieldMetadata(id=1,isSetIndex=0)
    public int resultCode;
    
    @TFieldMetadata(id=2)
    public List<NotificationInfo> notifications;
    private static final int __RESULTCODE_ISSET_ID = 0;
    
    /**
     * Only the primitive field needs a slot, so the length is 1. Slots start false, so a
     * default-constructed object reports resultCode as unset even though its value is 0.
     */
    private boolean[] __isset_vector = new boolean[1];
    
    public ActiveNotificationsResult() {
    }
    
    /**
     * Marks resultCode as set even when 0 is passed. The list is stored by reference, so later
     * edits the caller makes to it show through here.
     */
    public ActiveNotificationsResult(int resultCode, List<NotificationInfo> notifications) {
        this();
        this.resultCode = resultCode;
        __isset_vector[__RESULTCODE_ISSET_ID] = true;
        this.notifications = notifications;
    }
    
    
    /**
     * Performs a deep copy on <i>other</i>.
     */
    public ActiveNotificationsResult(ActiveNotificationsResult other) {
        // The set flag is copied along with the value, so a copy of an object whose resultCode is
        // unset also reports it unset.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.notifications != null) {
            // Each element is rebuilt through the NotificationInfo copy constructor, so the copy
            // shares no elements with other; a null source list leaves this list null.
            List<NotificationInfo> __this__notifications = new ArrayList<NotificationInfo>();
            for (NotificationInfo other_element : other.notifications) {
                __this__notifications.add(new NotificationInfo(other_element));
            }
            this.notifications = __this__notifications;
        }
    }
    
    
    public ActiveNotificationsResult deepCopy() {
        return new ActiveNotificationsResult(this);
    }
    
    
    /**
     * Returns the object to the no-argument-constructor state: flag false, value 0 and list null.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.notifications = null;
    }
    
    
    public int getResultCode() {
        return this.resultCode;
    }
    
    
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        __isset_vector[__RESULTCODE_ISSET_ID] = true;
    }
    
    
    /**
     * Clears only the flag; the stored value stays, and getResultCode still returns it.
     */
    public void unsetResultCode() {
        __isset_vector[__RESULTCODE_ISSET_ID] = false;
    }
    
    // Returns true if field resultCode is set
    public boolean isSetResultCode() {
        return __isset_vector[__RESULTCODE_ISSET_ID];
    }
    
    /**
     * Changes the flag alone, without touching the stored value.
     */
    public void setResultCodeIsSet(boolean value) {
        __isset_vector[__RESULTCODE_ISSET_ID] = value;
    }
    
    public int getNotificationsSize() {
        return (this.notifications == null) ? 0 : this.notifications.size();
    }
    
    /**
     * Returns null rather than an empty iterator when there is no list, so callers must check;
     * getNotificationsSize returns 0 in that case.
     */
    public Iterator<NotificationInfo> getNotificationsIterator() {
        return (this.notifications == null) ? null : this.notifications.iterator();
    }
    
    /**
     * Creates the list lazily on the first add, which also makes isSetNotifications return true.
     */
    public void addToNotifications(NotificationInfo elem) {
        if (this.notifications == null) {
            this.notifications = new ArrayList<NotificationInfo>();
        }
        this.notifications.add(elem);
    }
    
    
    /**
     * Return the list of active notifications.
     */
    public List<NotificationInfo> getNotifications() {
        return this.notifications;
    }
    
    
    public void setNotifications(List<NotificationInfo> notifications) {
        this.notifications = notifications;
    }
    
    
    public void unsetNotifications() {
        this.notifications = null;
    }
    
    // Returns true if field notifications is set (has been assigned a value) and false otherwise
    public boolean isSetNotifications() {
        return this.notifications != null;
    }
    
    /**
     * Passing true does nothing, because presence is defined as the list being non-null; only
     * false has an effect, and it drops the list.
     */
    public void setNotificationsIsSet(boolean value) {
        if (!value) {
            this.notifications = null;
        }
    }
    
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof ActiveNotificationsResult)
            return this.equals((ActiveNotificationsResult)that);
        return false;
    }
    
    
    /**
     * resultCode is treated as always present here, so two objects with equal values are equal
     * whatever their set flags. A null list and an empty list are unequal; two present lists are
     * compared with List.equals.
     */
    public boolean equals(ActiveNotificationsResult that) {
        if (that == null)
            return false;
        
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if (this_present_resultCode || that_present_resultCode) {
            if (!(this_present_resultCode && that_present_resultCode))
                return false;
            if (this.resultCode != that.resultCode)
                return false;
        }
        
        boolean this_present_notifications = this.notifications != null;
        boolean that_present_notifications = that.notifications != null;
        if (this_present_notifications || that_present_notifications) {
            if (!(this_present_notifications && that_present_notifications))
                return false;
            if (!this.notifications.equals(that.notifications))
                return false;
        }
        
        return true;
    }
    
    
    @Override
    public int hashCode() {
        // A presence flag is appended before each value, so a null list and a present list hash
        // differently, and equal objects produce equal hashes.
        HashCodeBuilder builder = new HashCodeBuilder();
        
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode)
            builder.append(resultCode);
        
        boolean present_notifications = this.notifications != null;
        builder.append(present_notifications);
        if (present_notifications)
            builder.append(this.notifications);
        
        
        return builder.toHashCode();
    }
    
    
    /**
     * otherObject must be non-null, because getClass is called on it. Objects of another class are
     * ordered by class name. Otherwise the order is decided by the set flag, then the value only
     * if set, then list presence, then the lists via TBaseHelper; the first non-zero step wins.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        
        ActiveNotificationsResult other = (ActiveNotificationsResult)otherObject;
        int lastComparison = 0;
        
        
        // Booleans compare with false below true, so an object whose resultCode is unset sorts
        // before one whose resultCode is set.
        lastComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID], other.__isset_vector[__RESULTCODE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__RESULTCODE_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetNotifications(), other.isSetNotifications());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.notifications != null) {
            lastComparison = TBaseHelper.compareTo(this.notifications, other.notifications);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        
        return 0;
    }
    
    
    /**
     * No field is required, so this checks nothing and never throws.
     */
    public void validate() throws TException {
    }
    
    
    /**
     * Both fields are always printed, separated by a comma; a default object prints
     * "ActiveNotificationsResult(resultCode:0, notifications:null)".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ActiveNotificationsResult(");
        boolean first = true;
        
        sb.append("resultCode:");
        sb.append(this.resultCode);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("notifications:");
        if (this.notifications == null) {
            sb.append("null");
        } else {
            sb.append(this.notifications);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }
    
}

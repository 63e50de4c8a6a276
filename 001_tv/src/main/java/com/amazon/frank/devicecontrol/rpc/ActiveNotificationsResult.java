/*
 * Carries an int result code and a list of NotificationInfo entries as a Thrift-annotated value
 * object. Because resultCode is a primitive, a flag in __isset_vector records whether it is
 * present, while notifications counts as present whenever it is non-null. The copy constructor and
 * deepCopy duplicate the list and each of its elements. clear resets both fields to unset, and
 * equals, hashCode and compareTo handle resultCode first and notifications second.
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
 * Holds a result code together with the list of notifications.
 */
public class ActiveNotificationsResult  {

  /**
   * Slot in __isset_vector that holds the resultCode flag; the annotation's isSetIndex=0 refers to
   * the same slot.
   */
  private static final int __RESULTCODE_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  @TFieldMetadata(id=1, isSetIndex=0)
  public int resultCode;
  @TFieldMetadata(id=2)
  public List<NotificationInfo> notifications;

  public ActiveNotificationsResult() {
  }

  /**
   * This constructor can be used to set all fields.
   */
  public ActiveNotificationsResult(
      int resultCode,
      List<NotificationInfo> notifications) {
    this();
    this.resultCode = resultCode;
    // Marks resultCode as set, since a plain int cannot show absence; the notifications list is
    // stored as given, not copied.
    __isset_vector[__RESULTCODE_ISSET_ID] = true;
    this.notifications = notifications;
  }

  /**
   * This copy constructor creates a deep copy of the original object.
   */
  public ActiveNotificationsResult(ActiveNotificationsResult other) {
    // Copies the set flag so that a copy of an unset resultCode stays unset.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.notifications != null) {
      // A null source list stays null in the copy; otherwise each element is duplicated through
      // the NotificationInfo copy constructor.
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

  public void clear() {
    // Clearing only the flag would leave the old value readable through getResultCode, so the
    // value is also reset to 0.
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.notifications = null;
  }

  /**
   * The result code for the RPC.
   */
  public int getResultCode() {
    return this.resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    __isset_vector[__RESULTCODE_ISSET_ID] = true;
  }

  public void unsetResultCode() {
    // Only the flag changes; getResultCode still returns the last stored value.
    __isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  /** Returns true if field resultCode is set (has been assigned a value) and false otherwise */
  public boolean isSetResultCode() {
    return __isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean value) {
    __isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public int getNotificationsSize() {
    // An absent list reports size 0, so callers cannot tell a null list from an empty one by size.
    return (this.notifications == null) ? 0 : this.notifications.size();
  }

  public Iterator<NotificationInfo> getNotificationsIterator() {
    // Returns null rather than an empty iterator when the list is absent, so callers must check
    // the result.
    return (this.notifications == null) ? null : this.notifications.iterator();
  }

  public void addToNotifications(NotificationInfo elem) {
    // Creates the list on the first add, which also makes isSetNotifications return true.
    if (this.notifications == null) {
      this.notifications = new ArrayList<NotificationInfo>();
    }
    this.notifications.add(elem);
  }

  public List<NotificationInfo> getNotifications() {
    return this.notifications;
  }

  public void setNotifications(List<NotificationInfo> notifications) {
    this.notifications = notifications;
  }

  public void unsetNotifications() {
    this.notifications = null;
  }

  /** Returns true if field notifications is set (has been assigned a value) and false otherwise */
  public boolean isSetNotifications() {
    return this.notifications != null;
  }

  public void setNotificationsIsSet(boolean value) {
    // Passing true has no effect; only false clears the list.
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

  public boolean equals(ActiveNotificationsResult that) {
    if (that == null)
      return false;

    // resultCode is always treated as present here, so equality ignores the set flag: an unset 0
    // equals a set 0.
    boolean this_present_resultCode = true;
    boolean that_present_resultCode = true;
    if (this_present_resultCode || that_present_resultCode) {
      if (!(this_present_resultCode && that_present_resultCode))
        return false;
      if (this.resultCode != that.resultCode)
        return false;
    }

    boolean this_present_notifications = true && this.isSetNotifications();
    boolean that_present_notifications = true && that.isSetNotifications();
    // Two absent lists count as equal; one absent and one present do not.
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
    HashCodeBuilder builder = new HashCodeBuilder();

    // The constant true stands for resultCode's presence, matching equals, which always compares
    // it.
    builder.append(true);
    builder.append(this.resultCode);

    boolean present_notifications = true && (isSetNotifications());
    builder.append(present_notifications);
    if (present_notifications)
      builder.append(this.notifications);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // A null argument throws NullPointerException here; objects of other classes are ordered by
    // class name.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    ActiveNotificationsResult other = (ActiveNotificationsResult)otherObject;

    // Boolean ordering puts unset before set: if this resultCode is unset and the other is set,
    // the result is negative.
    lastComparison = Boolean.valueOf(__isset_vector[__RESULTCODE_ISSET_ID]).compareTo(other.__isset_vector[__RESULTCODE_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__RESULTCODE_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNotifications()).compareTo(other.isSetNotifications());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNotifications()) {
      lastComparison = TBaseHelper.compareTo(this.notifications, other.notifications);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer __sb = new StringBuffer("ActiveNotificationsResult(");
    __sb.append("resultCode:");
    // The value is printed even when resultCode is unset.
    __sb.append(this.resultCode);
    __sb.append(", ");
    __sb.append("notifications:");
    if (this.notifications == null) {
      __sb.append("null");
    } else {
      __sb.append(this.notifications);
    }
    __sb.append(")");
    return __sb.toString();
  }


  /**
   * Performs no checks, so any mix of set and unset fields passes.
   */
  public void validate() throws TException {
  }
}

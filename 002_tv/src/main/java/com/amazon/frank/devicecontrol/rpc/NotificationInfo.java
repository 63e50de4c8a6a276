/*
 * Holds one notification event as four fields: a timestamp, a level, a descriptive string and a
 * payload. The class adds accessors, copying, equality, hashing, ordering and a text form. The
 * primitive timestamp cannot be null, so whether it was assigned is kept in a one-slot boolean
 * array, while the three object fields count as set when non-null. The set, unset and clear
 * methods keep that presence state in step with the values. hashCode and compareTo walk the fields
 * in id order, 1 to 4.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * a struct that wraps a single Notification event
 */
public class NotificationInfo {

  /**
   * Field ids 1 to 4 give the field order; only this primitive field carries isSetIndex, which
   * points at slot 0 of __isset_vector.
   */
  @TFieldMetadata(id=1, isSetIndex=0)
  public long notificationTime;
  @TFieldMetadata(id=2)
  public NotificationLevel notificationLevel;
  @TFieldMetadata(id=3)
  public String notificationString;
  @TFieldMetadata(id=4)
  public String notificationPayload;

  // isset id assignments
  private static final int __NOTIFICATIONTIME_ISSET_ID = 0;
  /**
   * Slot 0 records whether notificationTime was assigned, since a long of 0 cannot otherwise be
   * told apart from never set; it starts false.
   */
  private boolean[] __isset_vector = new boolean[1];

  /**
   * Leaves every field unset: time 0 with its flag false, and the other three null.
   */
  public NotificationInfo() {
  }

  public NotificationInfo(
      long notificationTime,
      NotificationLevel notificationLevel,
      String notificationString,
      String notificationPayload) {
    this();
    this.notificationTime = notificationTime;
    // The time counts as set even when the value passed is 0; null arguments leave their fields
    // unset.
    this.__isset_vector[__NOTIFICATIONTIME_ISSET_ID] = true;
    this.notificationLevel = notificationLevel;
    this.notificationString = notificationString;
    this.notificationPayload = notificationPayload;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public NotificationInfo(NotificationInfo other) {
    // The flag array is copied first so the copy reports the time as set exactly when the source
    // did. The three object fields are then assigned by reference, and only when non-null in the
    // source; otherwise they stay null.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.notificationTime = other.notificationTime;
    if (other.isSetNotificationLevel()) {
      this.notificationLevel = other.notificationLevel;
    }
    if (other.isSetNotificationString()) {
      this.notificationString = other.notificationString;
    }
    if (other.isSetNotificationPayload()) {
      this.notificationPayload = other.notificationPayload;
    }
  }

  /**
   * Returns a separate holder built through the copy constructor, so later setter calls on either
   * object do not change the other.
   */
  public NotificationInfo deepCopy() {
    return new NotificationInfo(this);
  }

  /**
   * Restores the state of the no-argument constructor: flag cleared, time zeroed and the other
   * fields nulled.
   */
  public void clear() {
    setNotificationTimeIsSet(false);
    this.notificationTime = 0;
    this.notificationLevel = null;
    this.notificationString = null;
    this.notificationPayload = null;
  }

  public long getNotificationTime() {
    return this.notificationTime;
  }

  public void setNotificationTime(long notificationTime) {
    this.notificationTime = notificationTime;
    this.__isset_vector[__NOTIFICATIONTIME_ISSET_ID] = true;
  }

  /**
   * Clears only the flag; the old time stays in the field, so getNotificationTime still returns it
   * while isSetNotificationTime reports false.
   */
  public void unsetNotificationTime() {
    this.__isset_vector[__NOTIFICATIONTIME_ISSET_ID] = false;
  }

  /**
   * Returns true if field notificationTime is set (has been assigned a value) and false otherwise
   */
  public boolean isSetNotificationTime() {
    return this.__isset_vector[__NOTIFICATIONTIME_ISSET_ID];
  }

  /**
   * Passing true marks the time as set without changing its value.
   */
  public void setNotificationTimeIsSet(boolean __value) {
    this.__isset_vector[__NOTIFICATIONTIME_ISSET_ID] = __value;
  }

  /**
   * @return see {@link NotificationLevel}
   */
  public NotificationLevel getNotificationLevel() {
    return this.notificationLevel;
  }

  /**
   * see {@link NotificationLevel}
   * 
   * @param notificationLevel
   */
  public void setNotificationLevel(NotificationLevel notificationLevel) {
    this.notificationLevel = notificationLevel;
  }

  public void unsetNotificationLevel() {
    this.notificationLevel = null;
  }

  /**
   * Returns true if field notificationLevel is set (has been assigned a value) and false otherwise
   */
  public boolean isSetNotificationLevel() {
    return this.notificationLevel != null;
  }

  /**
   * Only false has an effect, by nulling the field; true does nothing because this field's
   * presence is defined by being non-null. The string and payload variants below behave the same
   * way.
   */
  public void setNotificationLevelIsSet(boolean __value) {
    if (!__value) {
      this.notificationLevel = null;
    }
  }

  /**
   * @return a string describing the Notification
   */
  public String getNotificationString() {
    return this.notificationString;
  }

  /**
   * a string describing the Notification
   * 
   * @param notificationString
   */
  public void setNotificationString(String notificationString) {
    this.notificationString = notificationString;
  }

  public void unsetNotificationString() {
    this.notificationString = null;
  }

  /**
   * Returns true if field notificationString is set (has been assigned a value) and false otherwise
   */
  public boolean isSetNotificationString() {
    return this.notificationString != null;
  }

  public void setNotificationStringIsSet(boolean __value) {
    if (!__value) {
      this.notificationString = null;
    }
  }

  /**
   * @return payload for the Notification
   */
  public String getNotificationPayload() {
    return this.notificationPayload;
  }

  /**
   * payload for the Notification
   * 
   * @param notificationPayload
   */
  public void setNotificationPayload(String notificationPayload) {
    this.notificationPayload = notificationPayload;
  }

  public void unsetNotificationPayload() {
    this.notificationPayload = null;
  }

  /**
   * Returns true if field notificationPayload is set (has been assigned a value) and false otherwise
   */
  public boolean isSetNotificationPayload() {
    return this.notificationPayload != null;
  }

  public void setNotificationPayloadIsSet(boolean __value) {
    if (!__value) {
      this.notificationPayload = null;
    }
  }

  @Override
  public boolean equals(Object __that) {
    if (__that == null)
      return false;
    if (__that instanceof NotificationInfo)
      return this.equals((NotificationInfo)__that);
    return false;
  }

  /**
   * Compares in id order and returns false at the first mismatch. The time's presence values are
   * fixed to true, so its isset flag is ignored: two objects with time 5, one flagged set and one
   * unset, still match here.
   */
  public boolean equals(NotificationInfo __that) {
    if (__that == null)
      return false;

    boolean this_present_notificationTime = true;
    boolean that_present_notificationTime = true;
    if (this_present_notificationTime || that_present_notificationTime) {
      if (!(this_present_notificationTime && that_present_notificationTime))
        return false;
      if (this.notificationTime != __that.notificationTime)
        return false;
    }

    // Both null counts as a match, exactly one null returns false, and otherwise the values' own
    // equals decides; the string and payload blocks below follow the same rule.
    boolean this_present_notificationLevel = this.notificationLevel != null;
    boolean that_present_notificationLevel = __that.notificationLevel != null;
    if (this_present_notificationLevel || that_present_notificationLevel) {
      if (!(this_present_notificationLevel && that_present_notificationLevel))
        return false;
      if (!this.notificationLevel.equals(__that.notificationLevel))
        return false;
    }

    boolean this_present_notificationString = this.notificationString != null;
    boolean that_present_notificationString = __that.notificationString != null;
    if (this_present_notificationString || that_present_notificationString) {
      if (!(this_present_notificationString && that_present_notificationString))
        return false;
      if (!this.notificationString.equals(__that.notificationString))
        return false;
    }

    boolean this_present_notificationPayload = this.notificationPayload != null;
    boolean that_present_notificationPayload = __that.notificationPayload != null;
    if (this_present_notificationPayload || that_present_notificationPayload) {
      if (!(this_present_notificationPayload && that_present_notificationPayload))
        return false;
      if (!this.notificationPayload.equals(__that.notificationPayload))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A presence boolean is appended before each value, so a null field still shifts the hash. For
    // example, time 5 with the rest null appends true, 5, false, false, false. The level
    // contributes its getValue() result.
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_notificationTime = true;
    builder.append(present_notificationTime);
    if (present_notificationTime)
      builder.append(notificationTime);

    boolean present_notificationLevel = this.notificationLevel != null;
    builder.append(present_notificationLevel);
    if (present_notificationLevel)
      builder.append(notificationLevel.getValue());

    boolean present_notificationString = this.notificationString != null;
    builder.append(present_notificationString);
    if (present_notificationString)
      builder.append(notificationString);

    boolean present_notificationPayload = this.notificationPayload != null;
    builder.append(present_notificationPayload);
    if (present_notificationPayload)
      builder.append(notificationPayload);

    return builder.toHashCode();
  }

  /**
   * When the classes differ, the class names decide. Otherwise each field's set flag is compared
   * first, and its value only when that field is set. Under Boolean ordering an unset field sorts
   * before a set one, so an unset time sorts first whatever its value. A null argument throws
   * NullPointerException from getClass().
   */
  public int compareTo(Object __other) {
    if (!getClass().equals(__other.getClass())) {
      return getClass().getName().compareTo(__other.getClass().getName());
    }

    NotificationInfo __typedOther = (NotificationInfo)__other;
    int __lastComparison = 0;

    __lastComparison = TBaseHelper.compareTo(__isset_vector[__NOTIFICATIONTIME_ISSET_ID], __typedOther.__isset_vector[__NOTIFICATIONTIME_ISSET_ID]);
    if (__lastComparison != 0) {
      return __lastComparison;
    }
    if (__isset_vector[__NOTIFICATIONTIME_ISSET_ID]) {
      __lastComparison = TBaseHelper.compareTo(notificationTime, __typedOther.notificationTime);
      if (__lastComparison != 0) {
        return __lastComparison;
      }
    }
    __lastComparison = TBaseHelper.compareTo(isSetNotificationLevel(), __typedOther.isSetNotificationLevel());
    if (__lastComparison != 0) {
      return __lastComparison;
    }
    if (isSetNotificationLevel()) {
      __lastComparison = TBaseHelper.compareTo(notificationLevel, __typedOther.notificationLevel);
      if (__lastComparison != 0) {
        return __lastComparison;
      }
    }
    __lastComparison = TBaseHelper.compareTo(isSetNotificationString(), __typedOther.isSetNotificationString());
    if (__lastComparison != 0) {
      return __lastComparison;
    }
    if (isSetNotificationString()) {
      __lastComparison = TBaseHelper.compareTo(notificationString, __typedOther.notificationString);
      if (__lastComparison != 0) {
        return __lastComparison;
      }
    }
    __lastComparison = TBaseHelper.compareTo(isSetNotificationPayload(), __typedOther.isSetNotificationPayload());
    if (__lastComparison != 0) {
      return __lastComparison;
    }
    if (isSetNotificationPayload()) {
      __lastComparison = TBaseHelper.compareTo(notificationPayload, __typedOther.notificationPayload);
      if (__lastComparison != 0) {
        return __lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    // A new object prints as NotificationInfo(notificationTime:0, notificationLevel:null,
    // notificationString:null, notificationPayload:null). first is set false before each check, so
    // the separator is always written and the time appears even when unset.
    StringBuffer sb = new StringBuffer("NotificationInfo(");
    boolean first = true;

    sb.append("notificationTime:");
    sb.append(this.notificationTime);
    first = false;
    if (!first) sb.append(", ");
    sb.append("notificationLevel:");
    if (this.notificationLevel == null) {
      sb.append("null");
    } else {
      sb.append(this.notificationLevel);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("notificationString:");
    if (this.notificationString == null) {
      sb.append("null");
    } else {
      sb.append(this.notificationString);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("notificationPayload:");
    if (this.notificationPayload == null) {
      sb.append("null");
    } else {
      sb.append(this.notificationPayload);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Performs no checks and never throws, so any mix of set and unset fields passes.
   */
  public void validate() throws TException {
  }

}

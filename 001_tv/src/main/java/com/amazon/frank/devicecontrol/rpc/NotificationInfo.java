/*
 * Holds one notification as a time, a severity level, a message string and a payload string, with
 * Thrift-style helpers for copying, clearing, comparing, hashing, ordering and printing. The three
 * object fields count as present when they are non-null. The time is a primitive long that cannot
 * be null, so it has its own set flag in a one-slot boolean array. The full constructor and
 * setNotificationTime raise that flag, and clear and unsetNotificationTime lower it. Writing the
 * public field directly changes the value but leaves the flag as it was.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Notification information.
 */
public class NotificationInfo {
  /**
   * The time of the notification.
   */
  @TFieldMetadata(id = 1, isSetIndex = 0) public long notificationTime;

  /**
   * The severity of the notification.
   */
  @TFieldMetadata(id = 2) public NotificationLevel notificationLevel;

  /**
   * The notification string.
   */
  @TFieldMetadata(id = 3) public String notificationString;

  /**
   * The notification payload.
   */
  @TFieldMetadata(id = 4) public String notificationPayload;

  /**
   * Fields to represent if primitive and boolean fields are set.
   */
  private static final int __NOTIFICATIONTIME_ISSET_ID = 0;
  /**
   * Slot 0 is the set flag for notificationTime. It starts false, so an object from the
   * no-argument constructor reports the time as unset even though the field reads 0.
   */
  private boolean[] __isset_vector = new boolean[1];

  public NotificationInfo() {
    super();
  }

  public NotificationInfo
      (
       final long notificationTime,
       final NotificationLevel notificationLevel,
       final String notificationString,
       final String notificationPayload
      ) {
    super();
    this.notificationTime = notificationTime;
    // Passing a time counts as setting it, so isSetNotificationTime is true afterwards even when
    // the time passed is 0.
    __isset_vector[__NOTIFICATIONTIME_ISSET_ID] = true;
    this.notificationLevel = notificationLevel;
    this.notificationString = notificationString;
    this.notificationPayload = notificationPayload;
  }

  public NotificationInfo(final NotificationInfo other) {
    __isset_vector = new boolean[1];
    // Copies the set flag as well as the value, so a copy of an object whose time was never set
    // also reports it unset.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.notificationTime = other.notificationTime;
    // Enum and String values are immutable, so sharing the references still gives an independent
    // copy. The null checks only leave the fields at their null default.
    if (other.notificationLevel != null) {
      this.notificationLevel = other.notificationLevel;
    }
    if (other.notificationString != null) {
      this.notificationString = other.notificationString;
    }
    if (other.notificationPayload != null) {
      this.notificationPayload = other.notificationPayload;
    }
  }

  public NotificationInfo deepCopy() {
    return new NotificationInfo(this);
  }

  public void clear() {
    // Lowers the time flag before zeroing the value, which leaves the object in the same state as
    // one built with the no-argument constructor.
    setNotificationTimeIsSet(false);
    this.notificationTime = 0;
    this.notificationLevel = null;
    this.notificationString = null;
    this.notificationPayload = null;
  }

  /**
   * The time of the notification.
   */
  public long getNotificationTime() {
    return this.notificationTime;
  }

  public void setNotificationTime(final long notificationTime) {
    this.notificationTime = notificationTime;
    __isset_vector[__NOTIFICATIONTIME_ISSET_ID] = true;
  }

  public void unsetNotificationTime() {
    // Only the flag changes. getNotificationTime keeps returning the old value, and equals,
    // hashCode and toString still use it.
    __isset_vector[__NOTIFICATIONTIME_ISSET_ID] = false;
  }

  // Returns true if field notificationTime is set (has been assigned a value) and false otherwise
  public boolean isSetNotificationTime() {
    return __isset_vector[__NOTIFICATIONTIME_ISSET_ID];
  }

  public void setNotificationTimeIsSet(final boolean value) {
    __isset_vector[__NOTIFICATIONTIME_ISSET_ID] = value;
  }

  /**
   * The severity of the notification.
   */
  public NotificationLevel getNotificationLevel() {
    return this.notificationLevel;
  }

  public void setNotificationLevel(final NotificationLevel notificationLevel) {
    this.notificationLevel = notificationLevel;
  }

  public void unsetNotificationLevel() {
    this.notificationLevel = null;
  }

  // Returns true if field notificationLevel is set (has been assigned a value) and false otherwise
  public boolean isSetNotificationLevel() {
    return this.notificationLevel != null;
  }

  public void setNotificationLevelIsSet(final boolean value) {
    // Passing true has no effect, because an object field is present exactly when it is non-null
    // and there is no value to restore. Only false clears the field. The string and payload
    // variants below behave the same way.
    if (!value) {
      this.notificationLevel = null;
    }
  }

  /**
   * The notification string.
   */
  public String getNotificationString() {
    return this.notificationString;
  }

  public void setNotificationString(final String notificationString) {
    this.notificationString = notificationString;
  }

  public void unsetNotificationString() {
    this.notificationString = null;
  }

  // Returns true if field notificationString is set (has been assigned a value) and false otherwise
  public boolean isSetNotificationString() {
    return this.notificationString != null;
  }

  public void setNotificationStringIsSet(final boolean value) {
    if (!value) {
      this.notificationString = null;
    }
  }

  /**
   * The notification payload.
   */
  public String getNotificationPayload() {
    return this.notificationPayload;
  }

  public void setNotificationPayload(final String notificationPayload) {
    this.notificationPayload = notificationPayload;
  }

  public void unsetNotificationPayload() {
    this.notificationPayload = null;
  }

  // Returns true if field notificationPayload is set (has been assigned a value) and false otherwise
  public boolean isSetNotificationPayload() {
    return this.notificationPayload != null;
  }

  public void setNotificationPayloadIsSet(final boolean value) {
    if (!value) {
      this.notificationPayload = null;
    }
  }

  @Override
  public boolean equals(final Object that) {
    if (that == null) {
      return false;
    }
    if (that instanceof NotificationInfo) {
      return this.equals((NotificationInfo) that);
    }
    return false;
  }

  public boolean equals(final NotificationInfo that) {
    if (that == null) {
      return false;
    }

    // The time is compared by value alone and its set flag plays no part. So an unset time of 0
    // equals a set time of 0 here, while compareTo orders the two apart.
    if (this.notificationTime != that.notificationTime) {
      return false;
    }
    // Each object field matches when both sides are null, or when both are non-null and equal by
    // equals. One null and one non-null gives false.
    if ((this.notificationLevel != null) || (that.notificationLevel != null)) {
      if (this.notificationLevel == null) {
        return false;
      }
      if (that.notificationLevel == null) {
        return false;
      }
      if (!this.notificationLevel.equals(that.notificationLevel)) {
        return false;
      }
    }
    if ((this.notificationString != null) || (that.notificationString != null)) {
      if (this.notificationString == null) {
        return false;
      }
      if (that.notificationString == null) {
        return false;
      }
      if (!this.notificationString.equals(that.notificationString)) {
        return false;
      }
    }
    if ((this.notificationPayload != null) || (that.notificationPayload != null)) {
      if (this.notificationPayload == null) {
        return false;
      }
      if (that.notificationPayload == null) {
        return false;
      }
      if (!this.notificationPayload.equals(that.notificationPayload)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // The leading true and the presence flags keep a null field from hashing the same as a present
    // one.
    builder.append(true);
    builder.append(notificationTime);

    boolean present_notificationLevel = (this.notificationLevel != null);
    builder.append(present_notificationLevel);
    if (present_notificationLevel) {
      // The level is folded in through its integer value, for example 3 for WARN.
      builder.append(notificationLevel.getValue());
    }

    boolean present_notificationString = (this.notificationString != null);
    builder.append(present_notificationString);
    if (present_notificationString) {
      builder.append(notificationString);
    }

    boolean present_notificationPayload = (this.notificationPayload != null);
    builder.append(present_notificationPayload);
    if (present_notificationPayload) {
      builder.append(notificationPayload);
    }

    return builder.toHashCode();
  }

  public int compareTo(final Object otherObject) {
    // Objects of different classes are ordered by class name, and the cast below runs only once
    // the classes match.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    NotificationInfo other = (NotificationInfo) otherObject;

    // The set flag is compared before the value, so with TBaseHelper's false-before-true order an
    // object with the time unset sorts before one with it set, whatever the numbers. The values
    // themselves are compared only when both are set.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__NOTIFICATIONTIME_ISSET_ID], other.__isset_vector[__NOTIFICATIONTIME_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__NOTIFICATIONTIME_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(notificationTime, other.notificationTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo((this.notificationLevel != null), (other.notificationLevel != null));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.notificationLevel != null) {
      // Enum comparison follows declaration order, so DEBUG sorts before INFO, then WARN, then
      // ERROR.
      lastComparison = TBaseHelper.compareTo(this.notificationLevel, other.notificationLevel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo((this.notificationString != null), (other.notificationString != null));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.notificationString != null) {
      lastComparison = TBaseHelper.compareTo(this.notificationString, other.notificationString);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo((this.notificationPayload != null), (other.notificationPayload != null));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.notificationPayload != null) {
      lastComparison = TBaseHelper.compareTo(this.notificationPayload, other.notificationPayload);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("NotificationInfo(");

    sb.append("notificationTime:");
    // The time is printed even when its flag is unset.
    sb.append(this.notificationTime);
    sb.append(", ");
    sb.append("notificationLevel:");
    if (this.notificationLevel == null) {
      sb.append("null");
    } else {
      sb.append(this.notificationLevel);
    }
    sb.append(", ");
    sb.append("notificationString:");
    if (this.notificationString == null) {
      sb.append("null");
    } else {
      sb.append(this.notificationString);
    }
    sb.append(", ");
    sb.append("notificationPayload:");
    if (this.notificationPayload == null) {
      sb.append("null");
    } else {
      sb.append(this.notificationPayload);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is checked, so validation accepts any state and never throws.
   */
  public void validate() throws TException {
  }

}

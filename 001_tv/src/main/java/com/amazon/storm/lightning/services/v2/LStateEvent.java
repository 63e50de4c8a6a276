/*
 * Holds one state event: a required event type, a required timestamp and an optional integer of
 * extra data, each with a Thrift field id. The type counts as present when it is non-null. The two
 * primitive fields record presence in a two-slot boolean vector, which their setters, unsetters
 * and isSet methods read and write. equals, compareTo and toString walk the fields in id order.
 * validate requires both the type and the timestamp flag.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import org.apache.thrift.protocol.TProtocolException;

public class LStateEvent {
  @TFieldMetadata(id = 1)
  public LStateEventType stateEventType;
  @TFieldMetadata(id = 2, isSetIndex = 0)
  public long timestamp;
  @TFieldMetadata(id = 3, isSetIndex = 1)
  public int extraData;

  private static final int __TIMESTAMP_ISSET_ID = 0;
  private static final int __EXTRADATA_ISSET_ID = 1;
  /**
   * Presence flags for the primitives: slot 0 is timestamp and slot 1 is extraData. A primitive
   * always holds some value, so these flags are the only way to tell an assigned 0 from an
   * unassigned one.
   */
  private boolean[] __isset_vector = new boolean[2];

  public LStateEvent() {
    // Starting at Unknown rather than null means a new instance already reports the type as set.
    stateEventType = LStateEventType.Unknown;
  }

  public LStateEvent(LStateEventType stateEventType, long timestamp ) {
    this();
    this.stateEventType = stateEventType;
    this.timestamp = timestamp;
    // Marks timestamp as present. extraData stays unset, so equals and toString skip it until
    // setExtraData is called.
    this.__isset_vector[0] = true;
  }

  public LStateEvent(LStateEvent other) {
    // A fresh array lets the copy's flags change without touching the source's.
    __isset_vector = new boolean[2];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // This constructor does not call this(), so the type starts null and stays null when the
    // source's type is null, which keeps the copy's presence the same.
    if (other.stateEventType != null) {
      this.stateEventType = other.stateEventType;
    }
    this.timestamp = other.timestamp;
    this.extraData = other.extraData;
  }

  public LStateEvent deepCopy() {
    return new LStateEvent(this);
  }

  public void clear() {
    // The type goes back to Unknown, not null, so after clear the type counts as set while
    // timestamp does not, and validate then fails on timestamp.
    stateEventType = LStateEventType.Unknown;
    setTimestampIsSet(false);
    this.timestamp = 0;
    setExtraDataIsSet(false);
    this.extraData = 0;
  }

  public LStateEventType getStateEventType() {
    return this.stateEventType;
  }

  public void setStateEventType(LStateEventType stateEventType) {
    this.stateEventType = stateEventType;
  }

  public void unsetStateEventType() {
    this.stateEventType = null;
  }

  /** Returns true if field stateEventType is set (has been assigned a value) and false otherwise */
  public boolean isSetStateEventType() {
    return this.stateEventType != null;
  }

  public void setStateEventTypeIsSet(boolean value) {
    if (!value) {
      this.stateEventType = null;
    }
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    setTimestampIsSet(true);
  }

  /**
   * Only the flag is cleared; getTimestamp still returns the old value.
   */
  public void unsetTimestamp() {
    __isset_vector[__TIMESTAMP_ISSET_ID] = false;
  }

  /** Returns true if field timestamp is set (has been assigned a value) and false otherwise */
  public boolean isSetTimestamp() {
    return __isset_vector[__TIMESTAMP_ISSET_ID];
  }

  public void setTimestampIsSet(boolean value) {
    __isset_vector[__TIMESTAMP_ISSET_ID] = value;
  }

  public int getExtraData() {
    return this.extraData;
  }

  public void setExtraData(int extraData) {
    this.extraData = extraData;
    setExtraDataIsSet(true);
  }

  public void unsetExtraData() {
    __isset_vector[__EXTRADATA_ISSET_ID] = false;
  }

  /** Returns true if field extraData is set (has been assigned a value) and false otherwise */
  public boolean isSetExtraData() {
    return __isset_vector[__EXTRADATA_ISSET_ID];
  }

  public void setExtraDataIsSet(boolean value) {
    __isset_vector[__EXTRADATA_ISSET_ID] = value;
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof LStateEvent) {
      return this.equals((LStateEvent) that);
    }

    return false;
  }

  /**
   * The first mismatch returns false, and two null types match. The timestamp is compared whatever
   * its flag says. extraData is compared only when either side has it set, so two events with
   * extraData unset but holding 3 and 7 are still equal.
   */
  public boolean equals(LStateEvent that) {
    if (that == null) {
      return false;
    }

    boolean this_present_stateEventType = this.stateEventType != null ;
    boolean that_present_stateEventType = that.stateEventType != null ;
    if (this_present_stateEventType || that_present_stateEventType) {
      if (!(this_present_stateEventType && that_present_stateEventType)) {
        return false;
      }
      if (!(this.stateEventType.equals(that.stateEventType))) {
        return false;
      }
    }

    boolean this_present_timestamp = true;
    boolean that_present_timestamp = true;
    if (this_present_timestamp || that_present_timestamp) {
      if (!(this_present_timestamp && that_present_timestamp)) {
        return false;
      }
      if (!(this.timestamp == that.timestamp)) {
        return false;
      }
    }

    boolean this_present_extraData = this.__isset_vector[__EXTRADATA_ISSET_ID];
    boolean that_present_extraData = that.__isset_vector[__EXTRADATA_ISSET_ID];
    if (this_present_extraData || that_present_extraData) {
      if (!(this_present_extraData && that_present_extraData)) {
        return false;
      }
      if (!(this.extraData == that.extraData)) {
        return false;
      }
    }

    return true;
  }

  public int hashCode() {
    return 0;
  }

  /**
   * When the classes differ, the result orders by class name. Otherwise each field is compared by
   * presence first, then by value when it is present. A null argument throws NullPointerException
   * from getClass.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    LStateEvent other = (LStateEvent)otherObject;
    int lastComparison = 0;

    // Presence is compared as booleans, so an absent field sorts before a present one: a null type
    // against Heartbeat gives a negative result.
    lastComparison = TBaseHelper.compareTo(this.stateEventType != null, other.stateEventType != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.stateEventType != null) {
      lastComparison = TBaseHelper.compareTo(this.stateEventType, other.stateEventType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[0]) {
      lastComparison = TBaseHelper.compareTo(timestamp, other.timestamp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[1], other.__isset_vector[1]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[1]) {
      lastComparison = TBaseHelper.compareTo(extraData, other.extraData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * The timestamp is always printed, even when unset, but extraData appears only when its flag is
   * set, for example LStateEvent(stateEventType:Heartbeat, timestamp:5).
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("LStateEvent(");
    sb.append("stateEventType:");
    if (this.stateEventType == null) {
      sb.append("null");
    } else {
      sb.append(this.stateEventType);
    }
    sb.append(", ");
    sb.append("timestamp:");
    sb.append(this.timestamp);
    if (this.__isset_vector[__EXTRADATA_ISSET_ID]) {
      sb.append(", ");
      sb.append("extraData:");
      sb.append(this.extraData);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * The type is checked first, so an event missing both fields is reported as missing
   * stateEventType.
   */
  public void validate() throws TException {
    if (stateEventType != null) {
      if (!__isset_vector[__TIMESTAMP_ISSET_ID]) {
        throw new TProtocolException("Required field 'timestamp' is unset! Struct:" + toString());
      }
    } else {
      throw new TProtocolException("Required field 'stateEventType' is unset! Struct:" + toString());
    }
  }
}

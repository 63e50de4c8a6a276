/*
 * Wraps a numeric result code together with an optional DeviceInfo, using the same presence rules
 * as DeviceInfo. resultCode is a primitive whose set state lives in a one-slot flag array, and
 * deviceInfo counts as present when it is non-null. Copying, equality, hashing, ordering and the
 * text form each handle resultCode first and then deviceInfo. For the nested object they hand off
 * to DeviceInfo's own copy constructor, equals, compareTo and toString.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class DeviceInfoResult  {
	@TFieldMetadata( id = 1,  isSetIndex=0)
  public int resultCode;
	@TFieldMetadata( id = 2)
  public DeviceInfo deviceInfo;

  // isset id assignments
  private static final int __RESULTCODE_ISSET_ID = 0;
  /**
   * Slot 0 is the flag for resultCode, as isSetIndex 0 and __RESULTCODE_ISSET_ID both name; it
   * starts false, so a default-constructed result reports resultCode as unset.
   */
  private boolean[] __isset_vector = new boolean[1];

  public DeviceInfoResult() {
  }

  /**
   * Always flags resultCode as set, so a code of 0 passed here can be told apart from one never
   * assigned; deviceInfo is stored by reference, not copied.
   */
  public DeviceInfoResult(
    int resultCode,
    DeviceInfo deviceInfo)
  {
    this();
    this.resultCode = resultCode;
    setResultCodeIsSet(true);
    this.deviceInfo = deviceInfo;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DeviceInfoResult(DeviceInfoResult other) {
    // Copies the resultCode flag so its set state carries over; a null other throws a
    // NullPointerException here.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.isSetDeviceInfo()) {
      // Rebuilds the nested DeviceInfo through its copy constructor, so the copy gets its own
      // DeviceInfo and its own extendedInfo map.
      this.deviceInfo = new DeviceInfo(other.deviceInfo);
    }
  }

  public DeviceInfoResult deepCopy() {
    return new DeviceInfoResult(this);
  }

  /**
   * Leaves resultCode at 0 with its flag cleared and drops deviceInfo.
   */
  public void clear() {
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.deviceInfo = null;
  }

  public int getResultCode() {
    return this.resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    setResultCodeIsSet(true);
  }

  /**
   * Clears the flag only; getResultCode keeps returning the last stored code.
   */
  public void unsetResultCode() {
    __isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  /** Returns true if field resultCode is set (has been assigned a value) and false otherwise */
  public boolean isSetResultCode() {
    return __isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean value) {
    __isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public DeviceInfo getDeviceInfo() {
    return this.deviceInfo;
  }

  public void setDeviceInfo(DeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  public void unsetDeviceInfo() {
    this.deviceInfo = null;
  }

  /** Returns true if field deviceInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetDeviceInfo() {
    return this.deviceInfo != null;
  }

  public void setDeviceInfoIsSet(boolean value) {
    if (!value) {
      this.deviceInfo = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof DeviceInfoResult)
      return this.equals((DeviceInfoResult)that);
    return false;
  }

  public boolean equals(DeviceInfoResult that) {
    if (that == null)
      return false;

    // Presence is fixed true for resultCode, so codes are compared by value whether or not either
    // side's flag is set.
    boolean this_present_resultCode = true;
    boolean that_present_resultCode = true;
    if (this_present_resultCode || that_present_resultCode) {
      if (!(this_present_resultCode && that_present_resultCode))
        return false;
      if (this.resultCode != that.resultCode)
        return false;
    }

    boolean this_present_deviceInfo = true && this.isSetDeviceInfo();
    boolean that_present_deviceInfo = true && that.isSetDeviceInfo();
    if (this_present_deviceInfo || that_present_deviceInfo) {
      if (!(this_present_deviceInfo && that_present_deviceInfo))
        return false;
      // Delegates to DeviceInfo.equals(DeviceInfo), which compares every nested field.
      if (!this.deviceInfo.equals(that.deviceInfo))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // Always appends resultCode, in line with equals ignoring its flag.
    boolean present_resultCode = true;
    builder.append(present_resultCode);
    if (present_resultCode)
      builder.append(resultCode);

    boolean present_deviceInfo = true && (isSetDeviceInfo());
    builder.append(present_deviceInfo);
    if (present_deviceInfo)
      builder.append(deviceInfo);

    return builder.toHashCode();
  }

  /**
   * Orders by class name for a different class, then by resultCode presence and value, then by
   * deviceInfo presence and, when both are present, by DeviceInfo.compareTo; codes 1 and 2
   * therefore decide the order before deviceInfo is examined.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    DeviceInfoResult other = (DeviceInfoResult)otherObject;
    int lastComparison = 0;

    lastComparison = TBaseHelper.compareTo(isSetResultCode(), other.isSetResultCode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetResultCode()) {
      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDeviceInfo(), other.isSetDeviceInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeviceInfo()) {
      lastComparison = this.deviceInfo.compareTo(other.deviceInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer("DeviceInfoResult(");
    boolean first = true;

    buffer.append("resultCode:");
    buffer.append(this.resultCode);
    first = false;
    if (!first) buffer.append(", ");
    buffer.append("deviceInfo:");
    if (this.deviceInfo == null) {
      buffer.append("null");
    } else {
      // StringBuffer.append(Object) calls the nested object's toString, so the full
      // DeviceInfo(...) text is embedded here.
      buffer.append(this.deviceInfo);
    }
    first = false;
    buffer.append(")");
    return buffer.toString();
  }

  /**
   * Empty, so it never throws and requires neither field.
   */
  public void validate() throws TException {
  }

}

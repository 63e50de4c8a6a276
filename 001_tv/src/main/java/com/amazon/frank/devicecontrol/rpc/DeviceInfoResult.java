/*
 * Pairs an integer result code with an optional nested DeviceInfo as one reply record, tagged with
 * Thrift field ids. resultCode's presence lives in slot 0 of __isset_vector, while deviceInfo
 * counts as present when non-null. For the nested record, the copy constructor, equals and
 * compareTo delegate to DeviceInfo's own copy constructor, equals(DeviceInfo) and compareTo, so
 * the inner part follows DeviceInfo's rules.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class DeviceInfoResult {
  private static final int __RESULTCODE_ISSET_ID = 0;
  /**
   * Presence flag storage for resultCode, since an int cannot be null.
   */
  private boolean[] __isset_vector = new boolean[1];
  @TFieldMetadata(id=1, isSetIndex=0) public int resultCode;
  @TFieldMetadata(id=2) public DeviceInfo deviceInfo;

  public DeviceInfoResult() {
  }

  /**
   * Marks resultCode set even when 0; deviceInfo is stored by reference, not copied.
   */
  public DeviceInfoResult(
      int resultCode,
      DeviceInfo deviceInfo)
  {
    this();
    this.resultCode = resultCode;
    this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
    this.deviceInfo = deviceInfo;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DeviceInfoResult(DeviceInfoResult other) {
    // The copy gets a fresh flag array, and deviceInfo is copied through DeviceInfo's copy
    // constructor, so the two results never share an extendedInfo map.
    __isset_vector = new boolean[1];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.isSetDeviceInfo()) {
      this.deviceInfo = new DeviceInfo(other.deviceInfo);
    }
  }

  public DeviceInfoResult deepCopy() {
    return new DeviceInfoResult(this);
  }

  /**
   * Returns the object to the no-arg constructor's state: flag false, code 0 and no nested record.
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
    this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
  }

  /**
   * Clears only the flag; resultCode keeps its number, and equals, hashCode and toString still use
   * it.
   */
  public void unsetResultCode() {
    this.__isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  /** Returns true if field resultCode is set (has been asigned a value) and false otherwise */
  public boolean isSetResultCode() {
    return this.__isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean value) {
    this.__isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public DeviceInfo getDeviceInfo() {
    return this.deviceInfo;
  }

  /**
   * Stores the caller's instance by reference, so later changes to that DeviceInfo are visible
   * through this result.
   */
  public void setDeviceInfo(DeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  public void unsetDeviceInfo() {
    this.deviceInfo = null;
  }

  /** Returns true if field deviceInfo is set (has been asigned a value) and false otherwise */
  public boolean isSetDeviceInfo() {
    return this.deviceInfo != null;
  }

  public void setDeviceInfoIsSet(boolean value) {
    if (!value) {
      this.deviceInfo = null;
    }
  }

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

    // resultCode is taken as present on both sides, so the two codes are compared directly without
    // consulting the flag.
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
      // The static type is DeviceInfo, so this calls the typed equals(DeviceInfo) overload and
      // applies its per-field presence rules.
      if (!this.deviceInfo.equals(that.deviceInfo))
        return false;
    }

    return true;
  }

  /**
   * Uses the same field order and presence-then-value pattern as equals, so results that equals
   * accepts produce the same hash.
   */
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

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

  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    DeviceInfoResult other = (DeviceInfoResult)otherObject;

    // Unlike equals, this consults the flag: a result whose code is set and one whose code is
    // unset differ here even when both hold 0.
    lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[0]) {
      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDeviceInfo(), other.isSetDeviceInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.deviceInfo != null) {
      // Delegates to DeviceInfo.compareTo, which orders the nested records field by field.
      lastComparison = this.deviceInfo.compareTo(other.deviceInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Always prints resultCode whatever its flag; the nested record is printed by its own toString.
   * For example, new DeviceInfoResult() gives DeviceInfoResult(resultCode:0, deviceInfo:null).
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("DeviceInfoResult(");
    sb.append("resultCode:");
    sb.append(this.resultCode);
    sb.append(", ");
    sb.append("deviceInfo:");
    if (this.deviceInfo == null) {
      sb.append("null");
    } else {
      sb.append(this.deviceInfo);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Performs no checks, so it never throws, even when resultCode is unset and deviceInfo is null.
   */
  public void validate() throws TException {
  }
}

/*
 * Pairs an int resultCode with a single NetworkInformation. resultCode's assignment is tracked in
 * a one-slot boolean array, while networkInformation counts as set when it is non-null. The copy
 * constructor clones the nested NetworkInformation. equals and hashCode use resultCode regardless
 * of its flag, whereas compareTo looks at presence flags before values for both fields.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Packet data sent as the result of FrankDeviceControlService.getNetworkInformation()
 *
 */
@SuppressWarnings({ "all" })
public class GetNetworkInformationResult {

  // isSetIndex 0 names the __isset_vector slot that the resultCode accessors use.
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public int resultCode;
  @TFieldMetadata(id = 2)
  public NetworkInformation networkInformation;

  private static final int __RESULTCODE_ISSET_ID = 0;
  // A single slot is enough because networkInformation marks itself unset by being null.
  private boolean[] __isset_vector = new boolean[1];

  public GetNetworkInformationResult() {
  }

  // Sets the resultCode flag even for 0. networkInformation is kept by reference, not copied.
  public GetNetworkInformationResult(
      int resultCode,
      NetworkInformation networkInformation) {
    this();
    this.resultCode = resultCode;
    this.__isset_vector[0] = true;
    this.networkInformation = networkInformation;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public GetNetworkInformationResult(GetNetworkInformationResult other) {
    // Copying the flag array keeps an unset resultCode unset. A null networkInformation in the
    // source stays null here.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.networkInformation != null) {
      // The NetworkInformation copy constructor gives the copy its own nested object, so changes
      // to one do not reach the other.
      this.networkInformation = new NetworkInformation(other.networkInformation);
    }
  }

  public GetNetworkInformationResult deepCopy() {
    return new GetNetworkInformationResult(this);
  }

  // Returns the object to the state the no-argument constructor gives it: flag false, resultCode
  // 0, networkInformation null.
  public void clear() {
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.networkInformation = null;
  }

  public int getResultCode() {
    return this.resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    this.__isset_vector[0] = true;
  }

  public void unsetResultCode() {
    this.__isset_vector[0] = false;
  }

  /** Returns true if field resultCode is set (has been assigned a value) and false otherwise */
  public boolean isSetResultCode() {
    return this.__isset_vector[0];
  }

  public void setResultCodeIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public NetworkInformation getNetworkInformation() {
    return this.networkInformation;
  }

  public void setNetworkInformation(NetworkInformation networkInformation) {
    this.networkInformation = networkInformation;
  }

  public void unsetNetworkInformation() {
    this.networkInformation = null;
  }

  /** Returns true if field networkInformation is set (has been assigned a value) and false otherwise */
  public boolean isSetNetworkInformation() {
    return this.networkInformation != null;
  }

  // true is ignored, since only assigning a non-null NetworkInformation can make the field set.
  public void setNetworkInformationIsSet(boolean value) {
    if (!value) {
      this.networkInformation = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof GetNetworkInformationResult)
      return this.equals((GetNetworkInformationResult)that);
    return false;
  }

  public boolean equals(GetNetworkInformationResult that) {
    if (that == null)
      return false;

    // resultCode is always compared by value, ignoring the flag, and hashCode appends it
    // unconditionally too, so equal objects hash equally.
    boolean this_present_resultCode = true;
    boolean that_present_resultCode = true;
    if (this_present_resultCode || that_present_resultCode) {
      if (!(this_present_resultCode && that_present_resultCode))
        return false;
      if (this.resultCode != that.resultCode)
        return false;
    }

    boolean this_present_networkInformation = true && this.isSetNetworkInformation();
    boolean that_present_networkInformation = true && that.isSetNetworkInformation();
    if (this_present_networkInformation || that_present_networkInformation) {
      if (!(this_present_networkInformation && that_present_networkInformation))
        return false;
      if (!this.networkInformation.equals(that.networkInformation))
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

    boolean present_networkInformation = true && (isSetNetworkInformation());
    builder.append(present_networkInformation);
    if (present_networkInformation)
      builder.append(networkInformation);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // Objects of other classes are ordered by class name. A null argument fails with
    // NullPointerException at getClass.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    GetNetworkInformationResult other = (GetNetworkInformationResult)otherObject;
    int lastComparison = 0;

    // An unset flag sorts before a set one, so an unset resultCode of 7 orders below a set
    // resultCode of 0, and the values are compared only when both are set.
    lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[0]) {      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetNetworkInformation(), other.isSetNetworkInformation());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Calls NetworkInformation.compareTo directly. This line is reached only when this side is
    // set, and the presence comparison above has already returned unless the other side is set
    // too.
    if (isSetNetworkInformation()) {      lastComparison = this.networkInformation.compareTo(other.networkInformation);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("GetNetworkInformationResult(");
    boolean first = true;

    sb.append("resultCode:");
    sb.append(this.resultCode);
    first = false;
    // The separator is always appended because first was cleared just before, and resultCode is
    // printed even if it is unset.
    if (!first) sb.append(", ");
    sb.append("networkInformation:");
    if (this.networkInformation == null) {
      sb.append("null");
    } else {
      sb.append(this.networkInformation);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  // Performs no checks, so neither field is required.
  public void validate() throws TException {
  }

}

/*
 * Holds an address string and a mask string as a Thrift-style record. Each field counts as present
 * only when it is non-null, so no isset vector is needed. Equality, hashing, ordering and toString
 * each take address first, then mask, treating null as absent. The string contents are never
 * parsed or checked as an address or mask.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * An IP address together with its subnet mask.
 */
public class IPAddress {
  @TFieldMetadata(id = 1)
  public String address;
  @TFieldMetadata(id = 2)
  public String mask;

  public IPAddress() {
  }

  public IPAddress(
          String address,
          String mask) {
    this();
    this.address = address;
    this.mask = mask;
  }

  public IPAddress(
          IPAddress other) {
    // Strings are shared rather than duplicated, which keeps the copy independent because String
    // is immutable. A null field in the source stays null here.
    if (other.address != null) {
      this.address = other.address;
    }
    if (other.mask != null) {
      this.mask = other.mask;
    }
  }

  public IPAddress deepCopy() {
    return new IPAddress(this);
  }

  public void clear() {
    this.address = null;
    this.mask = null;
  }

  public String getAddress() {
    return this.address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void unsetAddress() {
    this.address = null;
  }

  public boolean isSetAddress() {
    return (this.address != null);
  }

  /**
   * Passing true does nothing. A field becomes present only by assigning a non-null string.
   */
  public void setAddressIsSet(boolean value) {
    if (!value) {
      this.address = null;
    }
  }

  public String getMask() {
    return this.mask;
  }

  public void setMask(String mask) {
    this.mask = mask;
  }

  public void unsetMask() {
    this.mask = null;
  }

  public boolean isSetMask() {
    return (this.mask != null);
  }

  public void setMaskIsSet(boolean value) {
    if (!value) {
      this.mask = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof IPAddress)
      return this.equals((IPAddress) that);
    return false;
  }

  public boolean equals(IPAddress that) {
    if (that == null)
      return false;

    boolean this_present_address = true && (this.address != null);
    boolean that_present_address = true && (that.address != null);
    if (this_present_address || that_present_address) {
      if (!(this_present_address && that_present_address))
        return false;
      if (!this.address.equals(that.address))
        return false;
    }

    boolean this_present_mask = true && (this.mask != null);
    boolean that_present_mask = true && (that.mask != null);
    if (this_present_mask || that_present_mask) {
      if (!(this_present_mask && that_present_mask))
        return false;
      if (!this.mask.equals(that.mask))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_address = true && (address != null);
    // The presence flag is appended before the value, so equal objects, including ones with null
    // fields, always build the same sequence.
    builder.append(present_address);
    if (present_address)
      builder.append(address);

    boolean present_mask = true && (mask != null);
    builder.append(present_mask);
    if (present_mask)
      builder.append(mask);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    IPAddress other = (IPAddress) otherObject;
    int lastComparison = 0;

    lastComparison = TBaseHelper.compareTo(this.address != null, other.address != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.address != null) {
      lastComparison = TBaseHelper.compareTo(this.address, other.address);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Mask is compared only after the addresses are found equal.
    lastComparison = TBaseHelper.compareTo(this.mask != null, other.mask != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.mask != null) {
      lastComparison = TBaseHelper.compareTo(this.mask, other.mask);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Accepts any state; nothing is checked.
   */
  public void validate() throws TException {
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("IPAddress(");

    sb.append("address:");
    if (this.address == null) {
      sb.append("null");
    } else {
      sb.append(this.address);
    }
    sb.append(", ");
    sb.append("mask:");
    if (this.mask == null) {
      sb.append("null");
    } else {
      sb.append(this.mask);
    }
    sb.append(")");
    return sb.toString();
  }
}

/*
 * Wraps an int result code together with one ChannelList as a Thrift-annotated value object. The
 * primitive resultCode records its presence in __isset_vector, while channelList counts as present
 * when it is non-null. Copying, clearing, equality, hashing, ordering and printing follow the same
 * pattern for both fields. The nested ChannelList supplies its own copy constructor, equals and
 * compareTo.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Holds a result code together with a channel list.
 */
public class ChannelListResult  {

  private static final int __RESULTCODE_ISSET_ID = 0;
  /**
   * One flag per primitive field; the single int field needs just one slot, indexed by
   * __RESULTCODE_ISSET_ID.
   */
  private boolean[] __isset_vector = new boolean[1];

  @TFieldMetadata(id=1, isSetIndex=0)
  public int resultCode;
  @TFieldMetadata(id=2)
  public ChannelList channelList;

  public ChannelListResult() {
  }

  /**
   * This constructor can be used to set all fields.
   */
  public ChannelListResult(
      int resultCode,
      ChannelList channelList) {
    this();
    this.resultCode = resultCode;
    // Marks resultCode as set; channelList is kept by reference, not copied.
    __isset_vector[__RESULTCODE_ISSET_ID] = true;
    this.channelList = channelList;
  }

  /**
   * This copy constructor creates a deep copy of the original object.
   */
  public ChannelListResult(ChannelListResult other) {
    // Copying the flag keeps the set or unset state identical between the original and the copy.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.channelList != null) {
      // Uses the ChannelList copy constructor, which also duplicates its metadata list; a null
      // channelList stays null.
      this.channelList = new ChannelList(other.channelList);
    }
  }

  public ChannelListResult deepCopy() {
    return new ChannelListResult(this);
  }

  public void clear() {
    // Resets both the flag and the value to 0, so an unset field also reads back as 0.
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.channelList = null;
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
    // Leaves the stored value unchanged; only isSetResultCode turns false.
    __isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  /** Returns true if field resultCode is set (has been assigned a value) and false otherwise */
  public boolean isSetResultCode() {
    return __isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean value) {
    __isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public ChannelList getChannelList() {
    return this.channelList;
  }

  public void setChannelList(ChannelList channelList) {
    this.channelList = channelList;
  }

  public void unsetChannelList() {
    this.channelList = null;
  }

  /** Returns true if field channelList is set (has been assigned a value) and false otherwise */
  public boolean isSetChannelList() {
    return this.channelList != null;
  }

  public void setChannelListIsSet(boolean value) {
    // Only false has an effect, clearing channelList; true leaves it as it was.
    if (!value) {
      this.channelList = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ChannelListResult)
      return this.equals((ChannelListResult)that);
    return false;
  }

  public boolean equals(ChannelListResult that) {
    if (that == null)
      return false;

    // resultCode is compared whether or not it is set, so an unset 0 and a set 0 are equal.
    boolean this_present_resultCode = true;
    boolean that_present_resultCode = true;
    if (this_present_resultCode || that_present_resultCode) {
      if (!(this_present_resultCode && that_present_resultCode))
        return false;
      if (this.resultCode != that.resultCode)
        return false;
    }

    boolean this_present_channelList = true && this.isSetChannelList();
    boolean that_present_channelList = true && that.isSetChannelList();
    if (this_present_channelList || that_present_channelList) {
      if (!(this_present_channelList && that_present_channelList))
        return false;
      // Delegates to ChannelList.equals, which compares version and channel metadata.
      if (!this.channelList.equals(that.channelList))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // true marks resultCode as always present, matching equals.
    builder.append(true);
    builder.append(this.resultCode);

    boolean present_channelList = true && (isSetChannelList());
    builder.append(present_channelList);
    if (present_channelList)
      builder.append(this.channelList);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    ChannelListResult other = (ChannelListResult)otherObject;

    // An unset resultCode orders before a set one; with both set, for example 1 against 3, the
    // result is negative.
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
    lastComparison = Boolean.valueOf(isSetChannelList()).compareTo(other.isSetChannelList());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetChannelList()) {
      // Calls ChannelList.compareTo, which compares version before channel metadata.
      lastComparison = this.channelList.compareTo(other.channelList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer __sb = new StringBuffer("ChannelListResult(");
    __sb.append("resultCode:");
    // Printed even when the flag is unset.
    __sb.append(this.resultCode);
    __sb.append(", ");
    __sb.append("channelList:");
    if (this.channelList == null) {
      __sb.append("null");
    } else {
      __sb.append(this.channelList);
    }
    __sb.append(")");
    return __sb.toString();
  }


  /**
   * No field is required; the method never throws.
   */
  public void validate() throws TException {
  }
}

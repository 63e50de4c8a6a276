/*
 * Pairs a version string with a list of ChannelMetadata entries as a Thrift-annotated value
 * object. Both fields are references, so each counts as present exactly when it is non-null, with
 * no separate flag array. The copy constructor duplicates the list and every element in it.
 * equals, hashCode, compareTo and toString handle version first and channelMetadata second,
 * treating a null field as absent.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelList  {

  @TFieldMetadata(id=1)
  public String version;
  @TFieldMetadata(id=2)
  public List<ChannelMetadata> channelMetadata;

  public ChannelList() {
  }

  /**
   * This constructor can be used to set all fields.
   */
  public ChannelList(
      String version,
      List<ChannelMetadata> channelMetadata) {
    this();
    this.version = version;
    // Both arguments are stored as given; the list is shared with the caller, not copied.
    this.channelMetadata = channelMetadata;
  }

  /**
   * This copy constructor creates a deep copy of the original object.
   */
  public ChannelList(ChannelList other) {
    if (other.isSetVersion()) {
      // A String is immutable, so sharing the reference is enough for the copy.
      this.version = other.version;
    }
    if (other.channelMetadata != null) {
      // Each ChannelMetadata is duplicated with its copy constructor, so the new list holds
      // distinct element objects.
      List<ChannelMetadata> __this__channelMetadata = new ArrayList<ChannelMetadata>();
      for (ChannelMetadata other_element : other.channelMetadata) {
        __this__channelMetadata.add(new ChannelMetadata(other_element));
      }
      this.channelMetadata = __this__channelMetadata;
    }
  }

  public ChannelList deepCopy() {
    return new ChannelList(this);
  }

  public void clear() {
    // Setting both fields to null makes isSetVersion and isSetChannelMetadata return false.
    this.version = null;

    this.channelMetadata = null;

  }

  /**
   * The version of the ChannelList
   */
  public String getVersion() {
    return this.version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void unsetVersion() {
    this.version = null;
  }

  /** Returns true if field version is set (has been assigned a value) and false otherwise */
  public boolean isSetVersion() {
    return this.version != null;
  }

  public void setVersionIsSet(boolean value) {
    // Passing true is ignored, since a version counts as set only once a non-null string is
    // assigned.
    if (!value) {
      this.version = null;
    }
  }

  public int getChannelMetadataSize() {
    // Reports 0 both for an absent list and for an empty one.
    return (this.channelMetadata == null) ? 0 : this.channelMetadata.size();
  }

  public Iterator<ChannelMetadata> getChannelMetadataIterator() {
    // Yields null, not an empty iterator, when no list is present.
    return (this.channelMetadata == null) ? null : this.channelMetadata.iterator();
  }

  public void addToChannelMetadata(ChannelMetadata elem) {
    // Creates the list lazily, so the first add also marks channelMetadata as set.
    if (this.channelMetadata == null) {
      this.channelMetadata = new ArrayList<ChannelMetadata>();
    }
    this.channelMetadata.add(elem);
  }

  /**
   * List of ChannelMetadata
   */
  public List<ChannelMetadata> getChannelMetadata() {
    return this.channelMetadata;
  }

  public void setChannelMetadata(List<ChannelMetadata> channelMetadata) {
    this.channelMetadata = channelMetadata;
  }

  public void unsetChannelMetadata() {
    this.channelMetadata = null;
  }

  /** Returns true if field channelMetadata is set (has been assigned a value) and false otherwise */
  public boolean isSetChannelMetadata() {
    return this.channelMetadata != null;
  }

  public void setChannelMetadataIsSet(boolean value) {
    if (!value) {
      this.channelMetadata = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ChannelList)
      return this.equals((ChannelList)that);
    return false;
  }

  public boolean equals(ChannelList that) {
    if (that == null)
      return false;

    boolean this_present_version = true && this.isSetVersion();
    boolean that_present_version = true && that.isSetVersion();
    // A version present on only one side makes the objects unequal; a version absent on both sides
    // counts as a match.
    if (this_present_version || that_present_version) {
      if (!(this_present_version && that_present_version))
        return false;
      // Version comparison is exact and case-sensitive, via String.equals.
      if (!this.version.equals(that.version))
        return false;
    }

    boolean this_present_channelMetadata = true && this.isSetChannelMetadata();
    boolean that_present_channelMetadata = true && that.isSetChannelMetadata();
    if (this_present_channelMetadata || that_present_channelMetadata) {
      if (!(this_present_channelMetadata && that_present_channelMetadata))
        return false;
      // List equality relies on ChannelMetadata.equals for each element, in order.
      if (!this.channelMetadata.equals(that.channelMetadata))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_version = true && (isSetVersion());
    // Presence is hashed before the value, mirroring how equals checks presence first.
    builder.append(present_version);
    if (present_version)
      builder.append(this.version);

    boolean present_channelMetadata = true && (isSetChannelMetadata());
    builder.append(present_channelMetadata);
    if (present_channelMetadata)
      builder.append(this.channelMetadata);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // Objects of different classes are ordered by class name; a null argument throws
    // NullPointerException.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    ChannelList other = (ChannelList)otherObject;

    // Absent sorts before present: with this version null and the other one set, the comparison
    // returns a negative number.
    lastComparison = Boolean.valueOf(isSetVersion()).compareTo(other.isSetVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersion()) {
      lastComparison = TBaseHelper.compareTo(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetChannelMetadata()).compareTo(other.isSetChannelMetadata());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetChannelMetadata()) {
      lastComparison = TBaseHelper.compareTo(this.channelMetadata, other.channelMetadata);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuffer __sb = new StringBuffer("ChannelList(");
    __sb.append("version:");
    // Example: new ChannelList("2", null) prints as ChannelList(version:2, channelMetadata:null).
    if (this.version == null) {
      __sb.append("null");
    } else {
      __sb.append(this.version);
    }
    __sb.append(", ");
    __sb.append("channelMetadata:");
    if (this.channelMetadata == null) {
      __sb.append("null");
    } else {
      __sb.append(this.channelMetadata);
    }
    __sb.append(")");
    return __sb.toString();
  }


  /**
   * Performs no checks; either field may be absent.
   */
  public void validate() throws TException {
  }
}

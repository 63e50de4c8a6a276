/*
 * Holds a device status snapshot as a Thrift-style struct: a long timestamp and six version
 * strings, with field ids 1 to 7 given by the TFieldMetadata annotations. Presence is tracked in
 * two ways. The primitive timestamp has a flag in a one-slot boolean vector, and each String
 * counts as set exactly when it is non-null. The constructors, the copy path and clear fill or
 * reset these fields. equals, hashCode, compareTo and toString then read the fields one by one in
 * id order, using the presence checks to decide whether each value takes part.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class DeviceStatus {
  /**
   * Index of currentTimestamp's flag in __isset_vector, matching isSetIndex=0 on the field; the
   * accessors below index slot 0 directly rather than through this constant.
   */
  private static final int __CURRENTTIMESTAMP_ISSET_ID = 0;
  
  /**
   * A long cannot be null, so whether it was set is kept in __isset_vector[0], not in the value
   * itself; 0 may be either a real timestamp or the default.
   */
  @TFieldMetadata(id=1, isSetIndex=0) public long currentTimestamp;
  /**
   * Each String field here is present exactly when it is non-null: its isSet method is a null
   * check and its unset method assigns null.
   */
  @TFieldMetadata(id=2) public String deviceInfoVersion;
  @TFieldMetadata(id=3) public String channelListVersion;
  @TFieldMetadata(id=4) public String recordedProgramListVersion;
  @TFieldMetadata(id=5) public String storageInfoVersion;
  @TFieldMetadata(id=6) public String recordingSettingsVersion;
  @TFieldMetadata(id=7) public String recordingInstructionListVersion;
  /**
   * One slot per primitive field, here only currentTimestamp; it starts false, so a no-arg
   * instance reports the timestamp as unset.
   */
  private boolean[] __isset_vector = new boolean[1];
  
  /**
   * Leaves every field at its Java default: timestamp 0 with its flag false, and every String
   * null.
   */
  public DeviceStatus() {}
  
  public DeviceStatus(long currentTimestamp, String deviceInfoVersion, String channelListVersion, String recordedProgramListVersion, String storageInfoVersion, String recordingSettingsVersion, String recordingInstructionListVersion)
  {
    // this() runs first; the timestamp then goes through setCurrentTimestamp so its flag is
    // raised, while the Strings are assigned as given, so a null argument leaves that field unset.
    this();
    setCurrentTimestamp(currentTimestamp);
    this.deviceInfoVersion = deviceInfoVersion;
    this.channelListVersion = channelListVersion;
    this.recordedProgramListVersion = recordedProgramListVersion;
    this.storageInfoVersion = storageInfoVersion;
    this.recordingSettingsVersion = recordingSettingsVersion;
    this.recordingInstructionListVersion = recordingInstructionListVersion;
  }
  
  public DeviceStatus(DeviceStatus other)
  {
    // Allocates a fresh flag array so the copy and the source never share presence flags; the
    // length comes from this object's own field initializer, which already sized it to 1.
    this.__isset_vector = new boolean[this.__isset_vector.length];
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    
    // Copied whatever its flag, since the flags were copied just above and the value on its own
    // carries no presence.
    this.currentTimestamp = other.currentTimestamp;
    // A null source field simply stays null here; non-null Strings are shared by reference, which
    // String immutability permits.
    if (other.deviceInfoVersion != null) {
      this.deviceInfoVersion = other.deviceInfoVersion;
    }
    if (other.channelListVersion != null) {
      this.channelListVersion = other.channelListVersion;
    }
    if (other.recordedProgramListVersion != null) {
      this.recordedProgramListVersion = other.recordedProgramListVersion;
    }
    if (other.storageInfoVersion != null) {
      this.storageInfoVersion = other.storageInfoVersion;
    }
    if (other.recordingSettingsVersion != null) {
      this.recordingSettingsVersion = other.recordingSettingsVersion;
    }
    if (other.recordingInstructionListVersion != null) {
      this.recordingInstructionListVersion = other.recordingInstructionListVersion;
    }
  }
  
  public DeviceStatus deepCopy()
  {
    // Builds an independent instance through the copy constructor, so later setter or flag changes
    // on either object do not reach the other.
    return new DeviceStatus(this);
  }
  
  public void clear()
  {
    // Returns the object to the no-arg state: timestamp flag false and value 0, every String null,
    // so every isSet method afterwards returns false.
    setCurrentTimestampIsSet(false);
    this.currentTimestamp = 0L;
    this.deviceInfoVersion = null;
    
    this.channelListVersion = null;
    
    this.recordedProgramListVersion = null;
    
    this.storageInfoVersion = null;
    
    this.recordingSettingsVersion = null;
    
    this.recordingInstructionListVersion = null;
  }
  
  public long getCurrentTimestamp()
  {
    return this.currentTimestamp;
  }
  
  public void setCurrentTimestamp(long currentTimestamp) {
    // Stores the value and then raises its flag; writing the public field directly does not raise
    // the flag, so isSetCurrentTimestamp would still report false.
    this.currentTimestamp = currentTimestamp;
    setCurrentTimestampIsSet(true);
  }
  
  public void unsetCurrentTimestamp() {
    // Clears only the flag; the stored value is kept, so getCurrentTimestamp still returns it and
    // toString, equals and hashCode still use it.
    this.__isset_vector[0] = false;
  }
  
  public boolean isSetCurrentTimestamp() {
    return this.__isset_vector[0];
  }
  
  public void setCurrentTimestampIsSet(boolean value) {
    // Writes the flag without touching the value; clear pairs it with resetting the value to 0.
    this.__isset_vector[0] = value;
  }
  
  public String getDeviceInfoVersion()
  {
    return this.deviceInfoVersion;
  }
  
  public void setDeviceInfoVersion(String deviceInfoVersion)
  {
    this.deviceInfoVersion = deviceInfoVersion;
  }
  
  public void unsetDeviceInfoVersion() {
    this.deviceInfoVersion = null;
  }
  
  public boolean isSetDeviceInfoVersion()
  {
    return this.deviceInfoVersion != null;
  }
  
  public void setDeviceInfoVersionIsSet(boolean value)
  {
    // Only false has an effect, nulling the field; true cannot make a null String present, so the
    // field is left as it is, and the other String fields' IsSet methods follow the same rule.
    if (!value)
      this.deviceInfoVersion = null;
  }
  
  public String getChannelListVersion()
  {
    return this.channelListVersion;
  }
  
  public void setChannelListVersion(String channelListVersion)
  {
    this.channelListVersion = channelListVersion;
  }
  
  public void unsetChannelListVersion() {
    this.channelListVersion = null;
  }
  
  public boolean isSetChannelListVersion()
  {
    return this.channelListVersion != null;
  }
  
  public void setChannelListVersionIsSet(boolean value)
  {
    if (!value)
      this.channelListVersion = null;
  }
  
  public String getRecordedProgramListVersion()
  {
    return this.recordedProgramListVersion;
  }
  
  public void setRecordedProgramListVersion(String recordedProgramListVersion)
  {
    this.recordedProgramListVersion = recordedProgramListVersion;
  }
  
  public void unsetRecordedProgramListVersion() {
    this.recordedProgramListVersion = null;
  }
  
  public boolean isSetRecordedProgramListVersion()
  {
    return this.recordedProgramListVersion != null;
  }
  
  public void setRecordedProgramListVersionIsSet(boolean value)
  {
    if (!value)
      this.recordedProgramListVersion = null;
  }
  
  public String getStorageInfoVersion()
  {
    return this.storageInfoVersion;
  }
  
  public void setStorageInfoVersion(String storageInfoVersion)
  {
    this.storageInfoVersion = storageInfoVersion;
  }
  
  public void unsetStorageInfoVersion() {
    this.storageInfoVersion = null;
  }
  
  public boolean isSetStorageInfoVersion()
  {
    return this.storageInfoVersion != null;
  }
  
  public void setStorageInfoVersionIsSet(boolean value)
  {
    if (!value)
      this.storageInfoVersion = null;
  }
  
  public String getRecordingSettingsVersion()
  {
    return this.recordingSettingsVersion;
  }
  
  public void setRecordingSettingsVersion(String recordingSettingsVersion)
  {
    this.recordingSettingsVersion = recordingSettingsVersion;
  }
  
  public void unsetRecordingSettingsVersion() {
    this.recordingSettingsVersion = null;
  }
  
  public boolean isSetRecordingSettingsVersion()
  {
    return this.recordingSettingsVersion != null;
  }
  
  public void setRecordingSettingsVersionIsSet(boolean value)
  {
    if (!value)
      this.recordingSettingsVersion = null;
  }
  
  public String getRecordingInstructionListVersion()
  {
    return this.recordingInstructionListVersion;
  }
  
  public void setRecordingInstructionListVersion(String recordingInstructionListVersion)
  {
    this.recordingInstructionListVersion = recordingInstructionListVersion;
  }
  
  public void unsetRecordingInstructionListVersion() {
    this.recordingInstructionListVersion = null;
  }
  
  public boolean isSetRecordingInstructionListVersion()
  {
    return this.recordingInstructionListVersion != null;
  }
  
  public void setRecordingInstructionListVersionIsSet(boolean value)
  {
    if (!value) {
      this.recordingInstructionListVersion = null;
    }
  }
  
  @Override
  public boolean equals(Object that) {
    // null and objects of any other type give false; a DeviceStatus is passed to the typed
    // overload below.
    if (that == null)
      return false;
    if ((that instanceof DeviceStatus))
      return equals((DeviceStatus)that);
    return false;
  }
  
  /**
   * Compares the timestamp by value alone, without its flag, then each String in id order. Two
   * absent Strings match, one absent and one present differ, and two present ones must be equal by
   * String.equals. For example, deviceInfoVersion null here and "a" there returns false at the
   * presence test.
   */
  public boolean equals(DeviceStatus that)
  {
    if (that == null) {
      return false;
    }
    if (this.currentTimestamp != that.currentTimestamp) {
      return false;
    }
    boolean this_present_deviceInfoVersion = isSetDeviceInfoVersion();
    boolean that_present_deviceInfoVersion = that.isSetDeviceInfoVersion();
    if ((this_present_deviceInfoVersion) || (that_present_deviceInfoVersion))
    {
      // Reached only if at least one side has the field; requiring both here guarantees
      // this.deviceInfoVersion is non-null before equals is called on it.
      if ((!this_present_deviceInfoVersion) || (!that_present_deviceInfoVersion)) {
        return false;
      }
      if (!this.deviceInfoVersion.equals(that.deviceInfoVersion)) {
        return false;
      }
    }
    boolean this_present_channelListVersion = isSetChannelListVersion();
    boolean that_present_channelListVersion = that.isSetChannelListVersion();
    if ((this_present_channelListVersion) || (that_present_channelListVersion))
    {
      if ((!this_present_channelListVersion) || (!that_present_channelListVersion)) {
        return false;
      }
      if (!this.channelListVersion.equals(that.channelListVersion)) {
        return false;
      }
    }
    boolean this_present_recordedProgramListVersion = isSetRecordedProgramListVersion();
    boolean that_present_recordedProgramListVersion = that.isSetRecordedProgramListVersion();
    if ((this_present_recordedProgramListVersion) || (that_present_recordedProgramListVersion))
    {
      if ((!this_present_recordedProgramListVersion) || (!that_present_recordedProgramListVersion)) {
        return false;
      }
      if (!this.recordedProgramListVersion.equals(that.recordedProgramListVersion)) {
        return false;
      }
    }
    boolean this_present_storageInfoVersion = isSetStorageInfoVersion();
    boolean that_present_storageInfoVersion = that.isSetStorageInfoVersion();
    if ((this_present_storageInfoVersion) || (that_present_storageInfoVersion))
    {
      if ((!this_present_storageInfoVersion) || (!that_present_storageInfoVersion)) {
        return false;
      }
      if (!this.storageInfoVersion.equals(that.storageInfoVersion)) {
        return false;
      }
    }
    boolean this_present_recordingSettingsVersion = isSetRecordingSettingsVersion();
    boolean that_present_recordingSettingsVersion = that.isSetRecordingSettingsVersion();
    if ((this_present_recordingSettingsVersion) || (that_present_recordingSettingsVersion))
    {
      if ((!this_present_recordingSettingsVersion) || (!that_present_recordingSettingsVersion)) {
        return false;
      }
      if (!this.recordingSettingsVersion.equals(that.recordingSettingsVersion)) {
        return false;
      }
    }
    boolean this_present_recordingInstructionListVersion = isSetRecordingInstructionListVersion();
    boolean that_present_recordingInstructionListVersion = that.isSetRecordingInstructionListVersion();
    if ((this_present_recordingInstructionListVersion) || (that_present_recordingInstructionListVersion))
    {
      if ((!this_present_recordingInstructionListVersion) || (!that_present_recordingInstructionListVersion)) {
        return false;
      }
      if (!this.recordingInstructionListVersion.equals(that.recordingInstructionListVersion)) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Mirrors equals: the timestamp always contributes, preceded by a constant true as its
    // presence marker, and each String adds its presence flag and, only when present, its value,
    // so objects equal under equals get the same hash. Appends run in field id order; reordering
    // them changes every hash.
    HashCodeBuilder builder = new HashCodeBuilder();
    
    builder.append(true);
    builder.append(this.currentTimestamp);
    
    boolean present_deviceInfoVersion = isSetDeviceInfoVersion();
    // The flag is appended even when false, so an absent field still adds an entry to the sequence
    // fed to the builder.
    builder.append(present_deviceInfoVersion);
    if (present_deviceInfoVersion) {
      builder.append(this.deviceInfoVersion);
    }
    
    boolean present_channelListVersion = isSetChannelListVersion();
    builder.append(present_channelListVersion);
    if (present_channelListVersion) {
      builder.append(this.channelListVersion);
    }
    
    boolean present_recordedProgramListVersion = isSetRecordedProgramListVersion();
    builder.append(present_recordedProgramListVersion);
    if (present_recordedProgramListVersion) {
      builder.append(this.recordedProgramListVersion);
    }
    
    boolean present_storageInfoVersion = isSetStorageInfoVersion();
    builder.append(present_storageInfoVersion);
    if (present_storageInfoVersion) {
      builder.append(this.storageInfoVersion);
    }
    
    boolean present_recordingSettingsVersion = isSetRecordingSettingsVersion();
    builder.append(present_recordingSettingsVersion);
    if (present_recordingSettingsVersion) {
      builder.append(this.recordingSettingsVersion);
    }
    
    boolean present_recordingInstructionListVersion = isSetRecordingInstructionListVersion();
    builder.append(present_recordingInstructionListVersion);
    if (present_recordingInstructionListVersion) {
      builder.append(this.recordingInstructionListVersion);
    }
    return builder.toHashCode();
  }
  
  public int compareTo(Object otherObject) {
    // Objects of different classes are ordered by class name; a null argument throws
    // NullPointerException from otherObject.getClass().
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
    
    DeviceStatus other = (DeviceStatus)otherObject;
    int lastComparison = 0;
    
    // Presence is compared before value; if the flags differ the method returns here, so the test
    // on this object's flag just below also holds for other.
    lastComparison = TBaseHelper.compareTo(isSetCurrentTimestamp(), other.isSetCurrentTimestamp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCurrentTimestamp()) {
      // Reached only when both timestamps are flagged as set; the two longs are then compared by
      // value.
      lastComparison = TBaseHelper.compareTo(this.currentTimestamp, other.currentTimestamp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    
    lastComparison = TBaseHelper.compareTo(isSetDeviceInfoVersion(), other.isSetDeviceInfoVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeviceInfoVersion()) {
      // Both Strings are non-null here because their presence matched above; the first field with
      // a nonzero result decides the order.
      lastComparison = TBaseHelper.compareTo(this.deviceInfoVersion, other.deviceInfoVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    
    lastComparison = TBaseHelper.compareTo(isSetChannelListVersion(), other.isSetChannelListVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetChannelListVersion()) {
      lastComparison = TBaseHelper.compareTo(this.channelListVersion, other.channelListVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    
    lastComparison = TBaseHelper.compareTo(isSetRecordedProgramListVersion(), other.isSetRecordedProgramListVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRecordedProgramListVersion()) {
      lastComparison = TBaseHelper.compareTo(this.recordedProgramListVersion, other.recordedProgramListVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    
    lastComparison = TBaseHelper.compareTo(isSetStorageInfoVersion(), other.isSetStorageInfoVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStorageInfoVersion()) {
      lastComparison = TBaseHelper.compareTo(this.storageInfoVersion, other.storageInfoVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    
    lastComparison = TBaseHelper.compareTo(isSetRecordingSettingsVersion(), other.isSetRecordingSettingsVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRecordingSettingsVersion()) {
      lastComparison = TBaseHelper.compareTo(this.recordingSettingsVersion, other.recordingSettingsVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    
    lastComparison = TBaseHelper.compareTo(isSetRecordingInstructionListVersion(), other.isSetRecordingInstructionListVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRecordingInstructionListVersion()) {
      lastComparison = TBaseHelper.compareTo(this.recordingInstructionListVersion, other.recordingInstructionListVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // All seven fields matched in presence and, where present, in value.
    return 0;
  }
  
  @Override
  public String toString()
  {
    // Lists every field in id order; the timestamp is printed even when unset and a null String
    // prints as null, so a fresh instance gives DeviceStatus(currentTimestamp:0,
    // deviceInfoVersion:null, ... recordingInstructionListVersion:null).
    StringBuffer sb = new StringBuffer("DeviceStatus(");
    sb.append("currentTimestamp:");
    sb.append(this.currentTimestamp);
    sb.append(", ");
    sb.append("deviceInfoVersion:");
    if (this.deviceInfoVersion == null) {
      sb.append("null");
    } else {
      sb.append(this.deviceInfoVersion);
    }
    sb.append(", ");
    sb.append("channelListVersion:");
    if (this.channelListVersion == null) {
      sb.append("null");
    } else {
      sb.append(this.channelListVersion);
    }
    sb.append(", ");
    sb.append("recordedProgramListVersion:");
    if (this.recordedProgramListVersion == null) {
      sb.append("null");
    } else {
      sb.append(this.recordedProgramListVersion);
    }
    sb.append(", ");
    sb.append("storageInfoVersion:");
    if (this.storageInfoVersion == null) {
      sb.append("null");
    } else {
      sb.append(this.storageInfoVersion);
    }
    sb.append(", ");
    sb.append("recordingSettingsVersion:");
    if (this.recordingSettingsVersion == null) {
      sb.append("null");
    } else {
      sb.append(this.recordingSettingsVersion);
    }
    sb.append(", ");
    sb.append("recordingInstructionListVersion:");
    if (this.recordingInstructionListVersion == null) {
      sb.append("null");
    } else {
      sb.append(this.recordingInstructionListVersion);
    }
    sb.append(")");
    return sb.toString();
  }
  
  public void validate() throws TException
  {}
}

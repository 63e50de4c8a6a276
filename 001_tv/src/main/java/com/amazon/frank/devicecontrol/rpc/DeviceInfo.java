/*
 * Holds a device description record with five strings, an integer tuner count and a string map,
 * each tagged with a numeric field id for Thrift-style serialization. A reference field counts as
 * present whenever it is non-null. The primitive tunerCount needs a separate flag in
 * __isset_vector, which the constructors, setters, clear and compareTo read or write. equals,
 * hashCode and compareTo walk the fields in id order, checking presence before value. The copy
 * constructor builds a fresh extendedInfo map so that a copy does not share it with the source.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
  /**
   * Slot of tunerCount's presence flag in __isset_vector; it matches isSetIndex=0 on the field's
   * annotation.
   */
  private static final int __TUNERCOUNT_ISSET_ID = 0;
  /**
   * One slot per primitive field: an int cannot be null, so this array is the only record of
   * whether tunerCount was assigned.
   */
  private boolean[] __isset_vector = new boolean[1];
  /**
   * The annotation ids give each field its wire identity; changing an id changes how the field is
   * matched when encoded.
   */
  @TFieldMetadata(id=1) public String version;
  @TFieldMetadata(id=2) public String deviceSerial;
  @TFieldMetadata(id=3) public String deviceModel;
  @TFieldMetadata(id=4) public String deviceOSVersion;
  /**
   * The default 0 looks the same as an assigned 0, which is why presence is kept in the flag array
   * instead.
   */
  @TFieldMetadata(id=5, isSetIndex=0) public int tunerCount;
  @TFieldMetadata(id=6) public String directedAccountId;
  @TFieldMetadata(id=7) public Map<String,String> extendedInfo;

  public DeviceInfo() {
  }

  /**
   * Fills every field except extendedInfo, which stays null, and marks tunerCount as set even when
   * the value passed is 0.
   */
  public DeviceInfo(
      String version,
      String deviceSerial,
      String deviceModel,
      String deviceOSVersion,
      int tunerCount,
      String directedAccountId)
  {
    this();
    this.version = version;
    this.deviceSerial = deviceSerial;
    this.deviceModel = deviceModel;
    this.deviceOSVersion = deviceOSVersion;
    this.tunerCount = tunerCount;
    this.__isset_vector[__TUNERCOUNT_ISSET_ID] = true;
    this.directedAccountId = directedAccountId;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DeviceInfo(DeviceInfo other) {
    // The copy gets its own flag array, so setting or unsetting tunerCount on it leaves other's
    // flag untouched.
    __isset_vector = new boolean[1];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Strings are immutable, so sharing the references is enough for the deep copy.
    if (other.isSetVersion()) {
      this.version = other.version;
    }
    if (other.isSetDeviceSerial()) {
      this.deviceSerial = other.deviceSerial;
    }
    if (other.isSetDeviceModel()) {
      this.deviceModel = other.deviceModel;
    }
    if (other.isSetDeviceOSVersion()) {
      this.deviceOSVersion = other.deviceOSVersion;
    }
    // Copied without a check because an int is never null; its presence comes across with the flag
    // array copied above.
    this.tunerCount = other.tunerCount;
    if (other.isSetDirectedAccountId()) {
      this.directedAccountId = other.directedAccountId;
    }
    if (other.isSetExtendedInfo()) {
      // A new HashMap is filled entry by entry so that putting into one instance's map does not
      // change the other's; the String keys and values themselves are shared.
      Map<String,String> __this__extendedInfo = new HashMap<String,String>();
      for (Map.Entry<String, String> other_element : other.extendedInfo.entrySet()) {

        String other_element_key = other_element.getKey();
        String other_element_value = other_element.getValue();

        String __this__extendedInfo_copy_key = other_element_key;

        String __this__extendedInfo_copy_value = other_element_value;

        __this__extendedInfo.put(__this__extendedInfo_copy_key, __this__extendedInfo_copy_value);
      }
      this.extendedInfo = __this__extendedInfo;
    }
  }

  /**
   * Same result as the copy constructor: a new extendedInfo map, shared strings and a separate
   * flag array.
   */
  public DeviceInfo deepCopy() {
    return new DeviceInfo(this);
  }

  /**
   * Returns the object to the no-arg constructor's state: every reference null, tunerCount 0 and
   * its flag false.
   */
  public void clear() {
    this.version = null;
    this.deviceSerial = null;
    this.deviceModel = null;
    this.deviceOSVersion = null;
    setTunerCountIsSet(false);
    this.tunerCount = 0;
    this.directedAccountId = null;
    this.extendedInfo = null;
  }

  public String getVersion() {
    return this.version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void unsetVersion() {
    this.version = null;
  }

  /** Returns true if field version is set (has been asigned a value) and false otherwise */
  public boolean isSetVersion() {
    return this.version != null;
  }

  /**
   * Passing true does nothing here; a string field only becomes set by assigning a non-null value.
   */
  public void setVersionIsSet(boolean value) {
    if (!value) {
      this.version = null;
    }
  }

  public String getDeviceSerial() {
    return this.deviceSerial;
  }

  public void setDeviceSerial(String deviceSerial) {
    this.deviceSerial = deviceSerial;
  }

  public void unsetDeviceSerial() {
    this.deviceSerial = null;
  }

  /** Returns true if field deviceSerial is set (has been asigned a value) and false otherwise */
  public boolean isSetDeviceSerial() {
    return this.deviceSerial != null;
  }

  public void setDeviceSerialIsSet(boolean value) {
    if (!value) {
      this.deviceSerial = null;
    }
  }

  public String getDeviceModel() {
    return this.deviceModel;
  }

  public void setDeviceModel(String deviceModel) {
    this.deviceModel = deviceModel;
  }

  public void unsetDeviceModel() {
    this.deviceModel = null;
  }

  /** Returns true if field deviceModel is set (has been asigned a value) and false otherwise */
  public boolean isSetDeviceModel() {
    return this.deviceModel != null;
  }

  public void setDeviceModelIsSet(boolean value) {
    if (!value) {
      this.deviceModel = null;
    }
  }

  public String getDeviceOSVersion() {
    return this.deviceOSVersion;
  }

  public void setDeviceOSVersion(String deviceOSVersion) {
    this.deviceOSVersion = deviceOSVersion;
  }

  public void unsetDeviceOSVersion() {
    this.deviceOSVersion = null;
  }

  /** Returns true if field deviceOSVersion is set (has been asigned a value) and false otherwise */
  public boolean isSetDeviceOSVersion() {
    return this.deviceOSVersion != null;
  }

  public void setDeviceOSVersionIsSet(boolean value) {
    if (!value) {
      this.deviceOSVersion = null;
    }
  }

  public int getTunerCount() {
    return this.tunerCount;
  }

  public void setTunerCount(int tunerCount) {
    this.tunerCount = tunerCount;
    this.__isset_vector[__TUNERCOUNT_ISSET_ID] = true;
  }

  /**
   * Clears only the flag; tunerCount keeps its stored number, so getTunerCount, equals, hashCode
   * and toString still see it.
   */
  public void unsetTunerCount() {
    this.__isset_vector[__TUNERCOUNT_ISSET_ID] = false;
  }

  /** Returns true if field tunerCount is set (has been asigned a value) and false otherwise */
  public boolean isSetTunerCount() {
    return this.__isset_vector[__TUNERCOUNT_ISSET_ID];
  }

  /**
   * Passing true marks tunerCount present without changing the stored number.
   */
  public void setTunerCountIsSet(boolean value) {
    this.__isset_vector[__TUNERCOUNT_ISSET_ID] = value;
  }

  public String getDirectedAccountId() {
    return this.directedAccountId;
  }

  public void setDirectedAccountId(String directedAccountId) {
    this.directedAccountId = directedAccountId;
  }

  public void unsetDirectedAccountId() {
    this.directedAccountId = null;
  }

  /** Returns true if field directedAccountId is set (has been asigned a value) and false otherwise */
  public boolean isSetDirectedAccountId() {
    return this.directedAccountId != null;
  }

  public void setDirectedAccountIdIsSet(boolean value) {
    if (!value) {
      this.directedAccountId = null;
    }
  }

  /**
   * Treats an absent map as empty, so this returns 0 before the first putToExtendedInfo.
   */
  public int getExtendedInfoSize() {
    return (this.extendedInfo == null) ? 0 : this.extendedInfo.size();
  }

  /**
   * Creates the map on the first put, which also makes isSetExtendedInfo true; putting a key
   * already present replaces its earlier value.
   */
  public void putToExtendedInfo(String key, String val) {
    if (this.extendedInfo == null) {
      this.extendedInfo = new HashMap<String,String>();
    }
    this.extendedInfo.put(key, val);
  }

  /**
   * Returns the map itself, not a copy, so changes a caller makes to it show up in this object.
   */
  public Map<String,String> getExtendedInfo() {
    return this.extendedInfo;
  }

  /**
   * Stores the caller's map by reference; passing null leaves the field unset.
   */
  public void setExtendedInfo(Map<String,String> extendedInfo) {
    this.extendedInfo = extendedInfo;
  }

  public void unsetExtendedInfo() {
    this.extendedInfo = null;
  }

  /** Returns true if field extendedInfo is set (has been asigned a value) and false otherwise */
  public boolean isSetExtendedInfo() {
    return this.extendedInfo != null;
  }

  public void setExtendedInfoIsSet(boolean value) {
    if (!value) {
      this.extendedInfo = null;
    }
  }

  /**
   * Anything that is not a DeviceInfo, including null, compares unequal; otherwise the typed
   * overload below decides.
   */
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof DeviceInfo)
      return this.equals((DeviceInfo)that);
    return false;
  }

  public boolean equals(DeviceInfo that) {
    if (that == null)
      return false;

    // Each optional field follows the same rule: both absent counts as equal, exactly one absent
    // means unequal, otherwise the values are compared. The leading true && does not change the
    // result.
    boolean this_present_version = true && this.isSetVersion();
    boolean that_present_version = true && that.isSetVersion();
    if (this_present_version || that_present_version) {
      if (!(this_present_version && that_present_version))
        return false;
      if (!this.version.equals(that.version))
        return false;
    }

    boolean this_present_deviceSerial = true && this.isSetDeviceSerial();
    boolean that_present_deviceSerial = true && that.isSetDeviceSerial();
    if (this_present_deviceSerial || that_present_deviceSerial) {
      if (!(this_present_deviceSerial && that_present_deviceSerial))
        return false;
      if (!this.deviceSerial.equals(that.deviceSerial))
        return false;
    }

    boolean this_present_deviceModel = true && this.isSetDeviceModel();
    boolean that_present_deviceModel = true && that.isSetDeviceModel();
    if (this_present_deviceModel || that_present_deviceModel) {
      if (!(this_present_deviceModel && that_present_deviceModel))
        return false;
      if (!this.deviceModel.equals(that.deviceModel))
        return false;
    }

    boolean this_present_deviceOSVersion = true && this.isSetDeviceOSVersion();
    boolean that_present_deviceOSVersion = true && that.isSetDeviceOSVersion();
    if (this_present_deviceOSVersion || that_present_deviceOSVersion) {
      if (!(this_present_deviceOSVersion && that_present_deviceOSVersion))
        return false;
      if (!this.deviceOSVersion.equals(that.deviceOSVersion))
        return false;
    }

    // tunerCount is taken as present on both sides, so only the numbers are compared and the flag
    // array plays no part here.
    boolean this_present_tunerCount = true;
    boolean that_present_tunerCount = true;
    if (this_present_tunerCount || that_present_tunerCount) {
      if (!(this_present_tunerCount && that_present_tunerCount))
        return false;
      if (this.tunerCount != that.tunerCount)
        return false;
    }

    boolean this_present_directedAccountId = true && this.isSetDirectedAccountId();
    boolean that_present_directedAccountId = true && that.isSetDirectedAccountId();
    if (this_present_directedAccountId || that_present_directedAccountId) {
      if (!(this_present_directedAccountId && that_present_directedAccountId))
        return false;
      if (!this.directedAccountId.equals(that.directedAccountId))
        return false;
    }

    boolean this_present_extendedInfo = true && this.isSetExtendedInfo();
    boolean that_present_extendedInfo = true && that.isSetExtendedInfo();
    if (this_present_extendedInfo || that_present_extendedInfo) {
      if (!(this_present_extendedInfo && that_present_extendedInfo))
        return false;
      // Map equality means the same key/value pairs, regardless of insertion order.
      if (!this.extendedInfo.equals(that.extendedInfo))
        return false;
    }

    return true;
  }

  /**
   * Appends a presence boolean before each present value, in the same field order as equals, so
   * objects that equals accepts produce the same hash. tunerCount always contributes its number.
   */
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_version = true && (isSetVersion());
    builder.append(present_version);
    if (present_version)
      builder.append(version);

    boolean present_deviceSerial = true && (isSetDeviceSerial());
    builder.append(present_deviceSerial);
    if (present_deviceSerial)
      builder.append(deviceSerial);

    boolean present_deviceModel = true && (isSetDeviceModel());
    builder.append(present_deviceModel);
    if (present_deviceModel)
      builder.append(deviceModel);

    boolean present_deviceOSVersion = true && (isSetDeviceOSVersion());
    builder.append(present_deviceOSVersion);
    if (present_deviceOSVersion)
      builder.append(deviceOSVersion);

    boolean present_tunerCount = true;
    builder.append(present_tunerCount);
    if (present_tunerCount)
      builder.append(tunerCount);

    boolean present_directedAccountId = true && (isSetDirectedAccountId());
    builder.append(present_directedAccountId);
    if (present_directedAccountId)
      builder.append(directedAccountId);

    boolean present_extendedInfo = true && (isSetExtendedInfo());
    builder.append(present_extendedInfo);
    if (present_extendedInfo)
      builder.append(extendedInfo);

    return builder.toHashCode();
  }

  /**
   * Orders by class name when the classes differ. Otherwise it goes field by field in id order,
   * comparing presence first and then value, and the first nonzero result is returned. A null
   * argument throws NullPointerException from getClass.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    DeviceInfo other = (DeviceInfo)otherObject;

    lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Checking only this side for null is enough, since the presence comparison above has already
    // returned if the other side differed.
    if (this.version != null) {
      lastComparison = TBaseHelper.compareTo(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDeviceSerial(), other.isSetDeviceSerial());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.deviceSerial != null) {
      lastComparison = TBaseHelper.compareTo(this.deviceSerial, other.deviceSerial);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDeviceModel(), other.isSetDeviceModel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.deviceModel != null) {
      lastComparison = TBaseHelper.compareTo(this.deviceModel, other.deviceModel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDeviceOSVersion(), other.isSetDeviceOSVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.deviceOSVersion != null) {
      lastComparison = TBaseHelper.compareTo(this.deviceOSVersion, other.deviceOSVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Reads the flag array directly because null cannot mark an int as absent; the numbers are
    // compared only when both flags are set.
    lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[0]) {
      lastComparison = TBaseHelper.compareTo(this.tunerCount, other.tunerCount);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDirectedAccountId(), other.isSetDirectedAccountId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.directedAccountId != null) {
      lastComparison = TBaseHelper.compareTo(this.directedAccountId, other.directedAccountId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetExtendedInfo(), other.isSetExtendedInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.extendedInfo != null) {
      lastComparison = TBaseHelper.compareTo(this.extendedInfo, other.extendedInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Prints the fields in id order, with "null" for absent strings. tunerCount is printed whatever
   * its flag, and extendedInfo appears only when set. For example, a fresh instance gives
   * DeviceInfo(version:null, deviceSerial:null, deviceModel:null, deviceOSVersion:null,
   * tunerCount:0, directedAccountId:null).
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("DeviceInfo(");
    sb.append("version:");
    if (this.version == null) {
      sb.append("null");
    } else {
      sb.append(this.version);
    }
    sb.append(", ");
    sb.append("deviceSerial:");
    if (this.deviceSerial == null) {
      sb.append("null");
    } else {
      sb.append(this.deviceSerial);
    }
    sb.append(", ");
    sb.append("deviceModel:");
    if (this.deviceModel == null) {
      sb.append("null");
    } else {
      sb.append(this.deviceModel);
    }
    sb.append(", ");
    sb.append("deviceOSVersion:");
    if (this.deviceOSVersion == null) {
      sb.append("null");
    } else {
      sb.append(this.deviceOSVersion);
    }
    sb.append(", ");
    sb.append("tunerCount:");
    sb.append(this.tunerCount);
    sb.append(", ");
    sb.append("directedAccountId:");
    if (this.directedAccountId == null) {
      sb.append("null");
    } else {
      sb.append(this.directedAccountId);
    }
    if (isSetExtendedInfo()) {
      sb.append(", ");
      sb.append("extendedInfo:");
      if (this.extendedInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.extendedInfo);
      }
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Performs no checks, so it never throws and accepts an instance with every field absent.
   */
  public void validate() throws TException {
  }
}

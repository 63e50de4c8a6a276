/*
 * Holds a device description as seven numbered fields (ids 1 to 7 in the field annotations) and
 * gives it value semantics: presence tracking, copying, equality, hashing, ordering and a text
 * form. Object fields count as present when they are non-null. The primitive tunerCount keeps its
 * presence in a one-slot boolean array, and its getter, setter, unset and isSet methods all read
 * and write that same slot. The copy constructor, equals, hashCode, compareTo and toString each
 * walk the fields in id order, so a new field has to be added to every one of them to keep them
 * consistent.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields are public, so code can assign them directly and bypass the setters; for tunerCount a
 * direct write leaves the presence flag unchanged.
 */
public class DeviceInfo  {
	@TFieldMetadata( id = 1)
  public String version;
	@TFieldMetadata( id = 2)
  public String deviceSerial;
	@TFieldMetadata( id = 3)
  public String deviceModel;
	@TFieldMetadata( id = 4)
  public String deviceOSVersion;
	/**
	 * isSetIndex 0 ties this field to slot 0 of __isset_vector, the slot also named by
	 * __TUNERCOUNT_ISSET_ID; an int cannot be null, so that flag is the only record of whether it
	 * was assigned.
	 */
	@TFieldMetadata( id = 5,  isSetIndex=0)
  public int tunerCount;
	@TFieldMetadata( id = 6)
  public String directedAccountId;
	/**
	 * The only field the six-argument constructor does not take; it stays null, and so unset,
	 * until setExtendedInfo or putToExtendedInfo is called.
	 */
	@TFieldMetadata( id = 7)
  public Map<String,String> extendedInfo;

  // isset id assignments
  private static final int __TUNERCOUNT_ISSET_ID = 0;
  /**
   * One slot per primitive field; it starts false, so a default-constructed instance reports
   * tunerCount as unset even though the value reads 0.
   */
  private boolean[] __isset_vector = new boolean[1];

  public DeviceInfo() {
  }

  /**
   * Marks tunerCount as set even when 0 is passed, so isSetTunerCount is true afterwards; String
   * arguments passed as null leave those fields unset.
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
    setTunerCountIsSet(true);
    this.directedAccountId = directedAccountId;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DeviceInfo(DeviceInfo other) {
    // Copies the presence flags first so tunerCount keeps its set or unset state; a null other
    // fails here with a NullPointerException before any field is read.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Strings are immutable, so sharing the same references keeps the copy independent; a field
    // unset in other stays null here.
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
    // Copied unconditionally because an int is never null; its presence already came across with
    // the flag array.
    this.tunerCount = other.tunerCount;
    if (other.isSetDirectedAccountId()) {
      this.directedAccountId = other.directedAccountId;
    }
    if (other.isSetExtendedInfo()) {
      // Builds a fresh HashMap so later puts on either object do not reach the other; the key and
      // value Strings are shared, which is enough because they cannot change.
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

  public DeviceInfo deepCopy() {
    return new DeviceInfo(this);
  }

  /**
   * Returns the object to its default-constructed state: every reference field null, and
   * tunerCount both zeroed and flagged unset.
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

  /** Returns true if field version is set (has been assigned a value) and false otherwise */
  public boolean isSetVersion() {
    return this.version != null;
  }

  /**
   * Passing true changes nothing, because presence of an object field is just being non-null; only
   * false has an effect, and it drops the value.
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

  /** Returns true if field deviceSerial is set (has been assigned a value) and false otherwise */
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

  /** Returns true if field deviceModel is set (has been assigned a value) and false otherwise */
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

  /** Returns true if field deviceOSVersion is set (has been assigned a value) and false otherwise */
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

  /**
   * Raises the presence flag as well as storing the value, which a direct write to the public
   * field does not do.
   */
  public void setTunerCount(int tunerCount) {
    this.tunerCount = tunerCount;
    setTunerCountIsSet(true);
  }

  /**
   * Clears only the flag; the stored number stays, so getTunerCount still returns 4 after
   * setTunerCount(4) followed by unsetTunerCount().
   */
  public void unsetTunerCount() {
    __isset_vector[__TUNERCOUNT_ISSET_ID] = false;
  }

  /** Returns true if field tunerCount is set (has been assigned a value) and false otherwise */
  public boolean isSetTunerCount() {
    return __isset_vector[__TUNERCOUNT_ISSET_ID];
  }

  public void setTunerCountIsSet(boolean value) {
    __isset_vector[__TUNERCOUNT_ISSET_ID] = value;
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

  /** Returns true if field directedAccountId is set (has been assigned a value) and false otherwise */
  public boolean isSetDirectedAccountId() {
    return this.directedAccountId != null;
  }

  public void setDirectedAccountIdIsSet(boolean value) {
    if (!value) {
      this.directedAccountId = null;
    }
  }

  /**
   * Treats a missing map as empty, so callers can ask for the size without a null check.
   */
  public int getExtendedInfoSize() {
    return (this.extendedInfo == null) ? 0 : this.extendedInfo.size();
  }

  /**
   * Creates the map on first use, which also makes extendedInfo count as set; a repeated key
   * overwrites the earlier value, as HashMap.put does.
   */
  public void putToExtendedInfo(String key, String val) {
    if (this.extendedInfo == null) {
      this.extendedInfo = new HashMap<String,String>();
    }
    this.extendedInfo.put(key, val);
  }

  public Map<String,String> getExtendedInfo() {
    return this.extendedInfo;
  }

  /**
   * Stores the caller's map reference itself, so later changes made through that reference show up
   * in this object.
   */
  public void setExtendedInfo(Map<String,String> extendedInfo) {
    this.extendedInfo = extendedInfo;
  }

  public void unsetExtendedInfo() {
    this.extendedInfo = null;
  }

  /** Returns true if field extendedInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetExtendedInfo() {
    return this.extendedInfo != null;
  }

  public void setExtendedInfoIsSet(boolean value) {
    if (!value) {
      this.extendedInfo = null;
    }
  }

  /**
   * Routes any DeviceInfo, including a subclass instance, to the typed overload; null or any other
   * type gives false.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof DeviceInfo)
      return this.equals((DeviceInfo)that);
    return false;
  }

  /**
   * Compares field by field in id order and returns false at the first difference; for each object
   * field both sides must agree on presence, and when both are present the values must match by
   * equals.
   */
  public boolean equals(DeviceInfo that) {
    if (that == null)
      return false;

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

    // Both presence flags are fixed true, so tunerCount is compared by value whatever
    // isSetTunerCount says: with tunerCount 3 on both sides, one set and one unset, this step
    // still passes.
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
      // Uses Map.equals, so two maps with the same entries match regardless of insertion order.
      if (!this.extendedInfo.equals(that.extendedInfo))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // For each field it adds a presence boolean and, when the field is present, its value, so the
    // hash draws on the same inputs that equals compares.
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

    // Always appends the value, matching how equals treats tunerCount regardless of its flag.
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
   * Orders by class name when the other object is of a different class; a null argument throws a
   * NullPointerException from getClass(). Otherwise each field in id order is compared first by
   * presence and then, if present, by value, and the first nonzero result is returned.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    DeviceInfo other = (DeviceInfo)otherObject;
    int lastComparison = 0;

    // Presence decides before value: if version is null here but "1.0" on the other side, the
    // result is fixed at this step and later fields are never looked at.
    lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersion()) {
      lastComparison = TBaseHelper.compareTo(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDeviceSerial(), other.isSetDeviceSerial());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeviceSerial()) {
      lastComparison = TBaseHelper.compareTo(this.deviceSerial, other.deviceSerial);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDeviceModel(), other.isSetDeviceModel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeviceModel()) {
      lastComparison = TBaseHelper.compareTo(this.deviceModel, other.deviceModel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDeviceOSVersion(), other.isSetDeviceOSVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeviceOSVersion()) {
      lastComparison = TBaseHelper.compareTo(this.deviceOSVersion, other.deviceOSVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Here the tunerCount flag takes part: with equal counts, a set side and an unset side still
    // give a nonzero result, and when both are unset the counts are not compared.
    lastComparison = TBaseHelper.compareTo(isSetTunerCount(), other.isSetTunerCount());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTunerCount()) {
      lastComparison = TBaseHelper.compareTo(this.tunerCount, other.tunerCount);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetDirectedAccountId(), other.isSetDirectedAccountId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDirectedAccountId()) {
      lastComparison = TBaseHelper.compareTo(this.directedAccountId, other.directedAccountId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetExtendedInfo(), other.isSetExtendedInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtendedInfo()) {
      lastComparison = TBaseHelper.compareTo(this.extendedInfo, other.extendedInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    // Builds "DeviceInfo(" followed by name:value pairs in id order separated by ", ", printing
    // "null" for missing strings, e.g. DeviceInfo(version:1, deviceSerial:null, ...).
    StringBuffer buffer = new StringBuffer("DeviceInfo(");
    boolean first = true;

    buffer.append("version:");
    if (this.version == null) {
      buffer.append("null");
    } else {
      buffer.append(this.version);
    }
    // first becomes false after the opening field, so every later field gets a separator.
    first = false;
    if (!first) buffer.append(", ");
    buffer.append("deviceSerial:");
    if (this.deviceSerial == null) {
      buffer.append("null");
    } else {
      buffer.append(this.deviceSerial);
    }
    first = false;
    if (!first) buffer.append(", ");
    buffer.append("deviceModel:");
    if (this.deviceModel == null) {
      buffer.append("null");
    } else {
      buffer.append(this.deviceModel);
    }
    first = false;
    if (!first) buffer.append(", ");
    buffer.append("deviceOSVersion:");
    if (this.deviceOSVersion == null) {
      buffer.append("null");
    } else {
      buffer.append(this.deviceOSVersion);
    }
    first = false;
    if (!first) buffer.append(", ");
    // Printed even when tunerCount is unset, so an unset count shows its stored number, which is 0
    // on a new object.
    buffer.append("tunerCount:");
    buffer.append(this.tunerCount);
    first = false;
    if (!first) buffer.append(", ");
    buffer.append("directedAccountId:");
    if (this.directedAccountId == null) {
      buffer.append("null");
    } else {
      buffer.append(this.directedAccountId);
    }
    first = false;
    // Only this field is left out entirely when absent, so a DeviceInfo with no map ends right
    // after directedAccountId.
    if (isSetExtendedInfo()) {
      if (!first) buffer.append(", ");
      buffer.append("extendedInfo:");
      if (this.extendedInfo == null) {
        buffer.append("null");
      } else {
        buffer.append(this.extendedInfo);
      }
      first = false;
    }
    buffer.append(")");
    return buffer.toString();
  }

  /**
   * Has an empty body and so never throws; no field has to be set for an object to pass.
   */
  public void validate() throws TException {
  }

}

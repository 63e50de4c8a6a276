/*
 * Holds one event record of eight optional fields (a showTutorial flag, six strings and an
 * unencryptedInputs flag) and moves it to and from Thrift protocols. The two boolean fields record
 * presence in bits of a byte, and the strings count as present when non-null. Accessors, equals,
 * compareTo, toString and both wire codecs all test presence through the isSet methods. read and
 * write pick a codec from the static schemes map by the scheme class the protocol reports. The
 * standard scheme writes tagged fields ended by a stop marker; the tuple scheme writes an 8-bit
 * presence mask followed by the present values in id order. Java serialization goes through the
 * compact protocol, so it uses the same tagged form.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Setters return this so calls can be chained, as in new
 * LControlEvent().setAppVersion(v).setShowTutorial(true). Fields are public and mutable, and no
 * method takes a lock.
 */
@SuppressWarnings("all") public class LControlEvent implements Serializable, Cloneable, TBase<LControlEvent, LControlEvent._Fields> {
  /**
   * Passed to writeStructBegin by the standard scheme; the tuple scheme never writes it.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LControlEvent");

  /**
   * Each descriptor pairs a name, a wire type and a field id. Ids 1 to 8 must agree with _Fields,
   * findByThriftId and the case labels of the standard reader, or a written field would be skipped
   * when read back.
   */
  private static final TField SHOW_TUTORIAL_FIELD_DESC = new TField("showTutorial", TType.BOOL, (short)1);
  private static final TField INSTALLATION_UUID_FIELD_DESC = new TField("installationUuid", TType.STRING, (short)2);
  private static final TField APP_VERSION_FIELD_DESC = new TField("appVersion", TType.STRING, (short)3);
  private static final TField BUILD_INFO_FIELD_DESC = new TField("buildInfo", TType.STRING, (short)4);
  private static final TField OS_VERSION_FIELD_DESC = new TField("osVersion", TType.STRING, (short)5);
  private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short)6);
  private static final TField DSN_FIELD_DESC = new TField("dsn", TType.STRING, (short)7);
  private static final TField UNENCRYPTED_INPUTS_FIELD_DESC = new TField("unencryptedInputs", TType.BOOL, (short)8);

  /**
   * Keyed by the scheme class a protocol reports through getScheme. read and write look the
   * protocol up here, so a protocol reporting any other class gets null and fails with a
   * NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new LControlEventStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LControlEventTupleSchemeFactory());
  }

  /**
   * A primitive boolean cannot be null, so presence is kept in bit 0 of __isset_bitfield;
   * isSetIndex 0 matches __SHOWTUTORIAL_ISSET_ID.
   */
  @TFieldMetadata(id=1, isSetIndex=0)
  public boolean showTutorial; // optional
  /**
   * String fields have no presence bit: non-null means present, null means absent.
   */
  @TFieldMetadata(id=2)
  public String installationUuid; // optional
  @TFieldMetadata(id=3)
  public String appVersion; // optional
  @TFieldMetadata(id=4)
  public String buildInfo; // optional
  @TFieldMetadata(id=5)
  public String osVersion; // optional
  @TFieldMetadata(id=6)
  public String friendlyName; // optional
  @TFieldMetadata(id=7)
  public String dsn; // optional
  /**
   * Presence is kept in bit 1 of __isset_bitfield; isSetIndex 1 matches
   * __UNENCRYPTEDINPUTS_ISSET_ID.
   */
  @TFieldMetadata(id=8, isSetIndex=1)
  public boolean unencryptedInputs; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Constants are declared in field id order, and EnumSet and EnumMap iterate in this same
     * order.
     */
    SHOW_TUTORIAL((short)1, "showTutorial"),
    INSTALLATION_UUID((short)2, "installationUuid"),
    APP_VERSION((short)3, "appVersion"),
    BUILD_INFO((short)4, "buildInfo"),
    OS_VERSION((short)5, "osVersion"),
    FRIENDLY_NAME((short)6, "friendlyName"),
    DSN((short)7, "dsn"),
    UNENCRYPTED_INPUTS((short)8, "unencryptedInputs");

    /**
     * Filled once in the static block below from each constant's wire name; lookups need an exact,
     * case-sensitive match.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Ids outside 1 to 8, including 0 and negative values, return null, and fieldForId passes
      // that null on to its caller.
      switch(fieldId) {
        case 1: // SHOW_TUTORIAL
          return SHOW_TUTORIAL;
        case 2: // INSTALLATION_UUID
          return INSTALLATION_UUID;
        case 3: // APP_VERSION
          return APP_VERSION;
        case 4: // BUILD_INFO
          return BUILD_INFO;
        case 5: // OS_VERSION
          return OS_VERSION;
        case 6: // FRIENDLY_NAME
          return FRIENDLY_NAME;
        case 7: // DSN
          return DSN;
        case 8: // UNENCRYPTED_INPUTS
          return UNENCRYPTED_INPUTS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // For example, findByThriftIdOrThrow(9) throws with the message "Field 9 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __SHOWTUTORIAL_ISSET_ID = 0;
  /**
   * These are bit positions in __isset_bitfield. With both booleans set the byte is 0b11 = 3; with
   * only showTutorial set it is 1.
   */
  private static final int __UNENCRYPTEDINPUTS_ISSET_ID = 1;
  /**
   * Only the two booleans use bits here. The copy constructor copies the whole byte, and
   * readObject resets it to 0 before reading.
   */
  private byte __isset_bitfield = 0;
  private _Fields optionals[] = {_Fields.SHOW_TUTORIAL,_Fields.INSTALLATION_UUID,_Fields.APP_VERSION,_Fields.BUILD_INFO,_Fields.OS_VERSION,_Fields.FRIENDLY_NAME,_Fields.DSN,_Fields.UNENCRYPTED_INPUTS};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // The EnumMap keeps entries in field id order. After wrapping, the map cannot be modified, and
    // it is registered with FieldMetaData under this class so generic Thrift code can find each
    // field's requirement and type.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.SHOW_TUTORIAL, new FieldMetaData("showTutorial", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.INSTALLATION_UUID, new FieldMetaData("installationUuid", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.APP_VERSION, new FieldMetaData("appVersion", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.BUILD_INFO, new FieldMetaData("buildInfo", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.OS_VERSION, new FieldMetaData("osVersion", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.FRIENDLY_NAME, new FieldMetaData("friendlyName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DSN, new FieldMetaData("dsn", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.UNENCRYPTED_INPUTS, new FieldMetaData("unencryptedInputs", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(LControlEvent.class, metaDataMap);
  }

  /**
   * A new instance has every field absent: strings are null, both presence bits are 0 and both
   * booleans are false.
   */
  public LControlEvent() {
  }


  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LControlEvent(LControlEvent other) {
    // Copying the whole byte carries both boolean presence flags at once. The boolean values are
    // then copied unconditionally, since they only matter when their bit is set.
    __isset_bitfield = other.__isset_bitfield;
    this.showTutorial = other.showTutorial;
    if (other.isSetInstallationUuid()) {
      // The String reference is shared rather than duplicated, which is enough because String is
      // immutable.
      this.installationUuid = other.installationUuid;
    }
    if (other.isSetAppVersion()) {
      this.appVersion = other.appVersion;
    }
    if (other.isSetBuildInfo()) {
      this.buildInfo = other.buildInfo;
    }
    if (other.isSetOsVersion()) {
      this.osVersion = other.osVersion;
    }
    if (other.isSetFriendlyName()) {
      this.friendlyName = other.friendlyName;
    }
    if (other.isSetDsn()) {
      this.dsn = other.dsn;
    }
    this.unencryptedInputs = other.unencryptedInputs;
  }

  /**
   * Delegates to the copy constructor, so the result compares equal to this under equals.
   */
  public LControlEvent deepCopy() {
    return new LControlEvent(this);
  }

  /**
   * Both the presence bit and the value of each boolean are reset, so getFieldValue returns false
   * afterwards. Nulling the strings marks them absent.
   */
  public void clear() {
    setShowTutorialIsSet(false);
    this.showTutorial = false;
    this.installationUuid = null;
    this.appVersion = null;
    this.buildInfo = null;
    this.osVersion = null;
    this.friendlyName = null;
    this.dsn = null;
    setUnencryptedInputsIsSet(false);
    this.unencryptedInputs = false;
  }

  public boolean isShowTutorial() {
    return this.showTutorial;
  }

  /**
   * Assigns the value and then marks it present; the order does not matter because the two steps
   * touch separate fields.
   */
  public LControlEvent setShowTutorial(boolean showTutorial) {
    this.showTutorial = showTutorial;
    setShowTutorialIsSet(true);
    return this;
  }

  /**
   * Only the presence bit is cleared and the stored value is kept. For example, after
   * setShowTutorial(true) then unsetShowTutorial(), isShowTutorial() still returns true, but
   * isSetShowTutorial() is false, and equals, compareTo, toString and both writers ignore the
   * field.
   */
  public void unsetShowTutorial() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID);
  }

  /** Returns true if field showTutorial is set (has been assigned a value) and false otherwise */
  public boolean isSetShowTutorial() {
    return EncodingUtils.testBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID);
  }

  /**
   * Marks presence without changing the value. Both readers assign the field first and then call
   * this method.
   */
  public void setShowTutorialIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID, value);
  }

  public String getInstallationUuid() {
    return this.installationUuid;
  }

  /**
   * Passing null leaves the field absent, because string presence is just a non-null check.
   */
  public LControlEvent setInstallationUuid(String installationUuid) {
    this.installationUuid = installationUuid;
    return this;
  }

  public void unsetInstallationUuid() {
    this.installationUuid = null;
  }

  /** Returns true if field installationUuid is set (has been assigned a value) and false otherwise */
  public boolean isSetInstallationUuid() {
    return this.installationUuid != null;
  }

  /**
   * For strings, true does nothing, so a string cannot be marked present without a value. Only
   * false has an effect, and it nulls the field.
   */
  public void setInstallationUuidIsSet(boolean value) {
    if (!value) {
      this.installationUuid = null;
    }
  }

  public String getAppVersion() {
    return this.appVersion;
  }

  public LControlEvent setAppVersion(String appVersion) {
    this.appVersion = appVersion;
    return this;
  }

  public void unsetAppVersion() {
    this.appVersion = null;
  }

  /** Returns true if field appVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetAppVersion() {
    return this.appVersion != null;
  }

  public void setAppVersionIsSet(boolean value) {
    if (!value) {
      this.appVersion = null;
    }
  }

  public String getBuildInfo() {
    return this.buildInfo;
  }

  public LControlEvent setBuildInfo(String buildInfo) {
    this.buildInfo = buildInfo;
    return this;
  }

  public void unsetBuildInfo() {
    this.buildInfo = null;
  }

  /** Returns true if field buildInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetBuildInfo() {
    return this.buildInfo != null;
  }

  public void setBuildInfoIsSet(boolean value) {
    if (!value) {
      this.buildInfo = null;
    }
  }

  public String getOsVersion() {
    return this.osVersion;
  }

  public LControlEvent setOsVersion(String osVersion) {
    this.osVersion = osVersion;
    return this;
  }

  public void unsetOsVersion() {
    this.osVersion = null;
  }

  /** Returns true if field osVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetOsVersion() {
    return this.osVersion != null;
  }

  public void setOsVersionIsSet(boolean value) {
    if (!value) {
      this.osVersion = null;
    }
  }

  public String getFriendlyName() {
    return this.friendlyName;
  }

  public LControlEvent setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
    return this;
  }

  public void unsetFriendlyName() {
    this.friendlyName = null;
  }

  /** Returns true if field friendlyName is set (has been assigned a value) and false otherwise */
  public boolean isSetFriendlyName() {
    return this.friendlyName != null;
  }

  public void setFriendlyNameIsSet(boolean value) {
    if (!value) {
      this.friendlyName = null;
    }
  }

  public String getDsn() {
    return this.dsn;
  }

  public LControlEvent setDsn(String dsn) {
    this.dsn = dsn;
    return this;
  }

  public void unsetDsn() {
    this.dsn = null;
  }

  /** Returns true if field dsn is set (has been assigned a value) and false otherwise */
  public boolean isSetDsn() {
    return this.dsn != null;
  }

  public void setDsnIsSet(boolean value) {
    if (!value) {
      this.dsn = null;
    }
  }

  public boolean isUnencryptedInputs() {
    return this.unencryptedInputs;
  }

  public LControlEvent setUnencryptedInputs(boolean unencryptedInputs) {
    this.unencryptedInputs = unencryptedInputs;
    setUnencryptedInputsIsSet(true);
    return this;
  }

  public void unsetUnencryptedInputs() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID);
  }

  /** Returns true if field unencryptedInputs is set (has been assigned a value) and false otherwise */
  public boolean isSetUnencryptedInputs() {
    return EncodingUtils.testBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID);
  }

  public void setUnencryptedInputsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID, value);
  }

  /**
   * Generic setter by field. A null value unsets the field; anything else is cast to Boolean for
   * the two flags or String for the rest, and a value of the wrong type throws ClassCastException.
   * For example, setFieldValue(DSN, null) acts as unsetDsn().
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case SHOW_TUTORIAL:
      if (value == null) {
        unsetShowTutorial();
      } else {
        // The null check above ensures the cast Boolean is non-null before it is unboxed.
        setShowTutorial((Boolean)value);
      }
      break;

    case INSTALLATION_UUID:
      if (value == null) {
        unsetInstallationUuid();
      } else {
        setInstallationUuid((String)value);
      }
      break;

    case APP_VERSION:
      if (value == null) {
        unsetAppVersion();
      } else {
        setAppVersion((String)value);
      }
      break;

    case BUILD_INFO:
      if (value == null) {
        unsetBuildInfo();
      } else {
        setBuildInfo((String)value);
      }
      break;

    case OS_VERSION:
      if (value == null) {
        unsetOsVersion();
      } else {
        setOsVersion((String)value);
      }
      break;

    case FRIENDLY_NAME:
      if (value == null) {
        unsetFriendlyName();
      } else {
        setFriendlyName((String)value);
      }
      break;

    case DSN:
      if (value == null) {
        unsetDsn();
      } else {
        setDsn((String)value);
      }
      break;

    case UNENCRYPTED_INPUTS:
      if (value == null) {
        unsetUnencryptedInputs();
      } else {
        setUnencryptedInputs((Boolean)value);
      }
      break;

    }
  }

  /**
   * Booleans are returned boxed even when unset, giving whatever value is stored (false on a new
   * instance); unset strings return null. A null field makes the enum switch throw
   * NullPointerException before any case is reached.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case SHOW_TUTORIAL:
      return Boolean.valueOf(isShowTutorial());

    case INSTALLATION_UUID:
      return getInstallationUuid();

    case APP_VERSION:
      return getAppVersion();

    case BUILD_INFO:
      return getBuildInfo();

    case OS_VERSION:
      return getOsVersion();

    case FRIENDLY_NAME:
      return getFriendlyName();

    case DSN:
      return getDsn();

    case UNENCRYPTED_INPUTS:
      return Boolean.valueOf(isUnencryptedInputs());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected here with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case SHOW_TUTORIAL:
      return isSetShowTutorial();
    case INSTALLATION_UUID:
      return isSetInstallationUuid();
    case APP_VERSION:
      return isSetAppVersion();
    case BUILD_INFO:
      return isSetBuildInfo();
    case OS_VERSION:
      return isSetOsVersion();
    case FRIENDLY_NAME:
      return isSetFriendlyName();
    case DSN:
      return isSetDsn();
    case UNENCRYPTED_INPUTS:
      return isSetUnencryptedInputs();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // instanceof also accepts subclasses, and the typed overload then compares only the eight
    // fields.
    if (that instanceof LControlEvent)
      return this.equals((LControlEvent)that);
    return false;
  }

  /**
   * Checks fields in id order. If both sides lack a field, that field is skipped whatever values
   * are stored. If only one side has it, the result is false. If both have it, the values are
   * compared. For example, two instances with showTutorial unset but holding true and false still
   * compare equal.
   */
  public boolean equals(LControlEvent that) {
    if (that == null)
      return false;

    boolean this_present_showTutorial = true && this.isSetShowTutorial();
    boolean that_present_showTutorial = true && that.isSetShowTutorial();
    if (this_present_showTutorial || that_present_showTutorial) {
      if (!(this_present_showTutorial && that_present_showTutorial))
        return false;
      if (this.showTutorial != that.showTutorial)
        return false;
    }

    boolean this_present_installationUuid = true && this.isSetInstallationUuid();
    boolean that_present_installationUuid = true && that.isSetInstallationUuid();
    if (this_present_installationUuid || that_present_installationUuid) {
      if (!(this_present_installationUuid && that_present_installationUuid))
        return false;
      // Both sides being present means both strings are non-null, so this dereference cannot
      // throw.
      if (!this.installationUuid.equals(that.installationUuid))
        return false;
    }

    boolean this_present_appVersion = true && this.isSetAppVersion();
    boolean that_present_appVersion = true && that.isSetAppVersion();
    if (this_present_appVersion || that_present_appVersion) {
      if (!(this_present_appVersion && that_present_appVersion))
        return false;
      if (!this.appVersion.equals(that.appVersion))
        return false;
    }

    boolean this_present_buildInfo = true && this.isSetBuildInfo();
    boolean that_present_buildInfo = true && that.isSetBuildInfo();
    if (this_present_buildInfo || that_present_buildInfo) {
      if (!(this_present_buildInfo && that_present_buildInfo))
        return false;
      if (!this.buildInfo.equals(that.buildInfo))
        return false;
    }

    boolean this_present_osVersion = true && this.isSetOsVersion();
    boolean that_present_osVersion = true && that.isSetOsVersion();
    if (this_present_osVersion || that_present_osVersion) {
      if (!(this_present_osVersion && that_present_osVersion))
        return false;
      if (!this.osVersion.equals(that.osVersion))
        return false;
    }

    boolean this_present_friendlyName = true && this.isSetFriendlyName();
    boolean that_present_friendlyName = true && that.isSetFriendlyName();
    if (this_present_friendlyName || that_present_friendlyName) {
      if (!(this_present_friendlyName && that_present_friendlyName))
        return false;
      if (!this.friendlyName.equals(that.friendlyName))
        return false;
    }

    boolean this_present_dsn = true && this.isSetDsn();
    boolean that_present_dsn = true && that.isSetDsn();
    if (this_present_dsn || that_present_dsn) {
      if (!(this_present_dsn && that_present_dsn))
        return false;
      if (!this.dsn.equals(that.dsn))
        return false;
    }

    boolean this_present_unencryptedInputs = true && this.isSetUnencryptedInputs();
    boolean that_present_unencryptedInputs = true && that.isSetUnencryptedInputs();
    if (this_present_unencryptedInputs || that_present_unencryptedInputs) {
      if (!(this_present_unencryptedInputs && that_present_unencryptedInputs))
        return false;
      if (this.unencryptedInputs != that.unencryptedInputs)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders by field id. For each field, absent sorts before present because Boolean false sorts
   * before true; when both are present, the values decide. For example, if fields 1 and 2 tie and
   * only the other side has appVersion, the result is negative. A null argument throws
   * NullPointerException at getClass.
   */
  public int compareTo(LControlEvent other) {
    if (!getClass().equals(other.getClass())) {
      // Objects of different runtime classes are ordered by class name and not by content.
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    LControlEvent typedOther = (LControlEvent)other;

    lastComparison = Boolean.valueOf(isSetShowTutorial()).compareTo(typedOther.isSetShowTutorial());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetShowTutorial()) {
      // Booleans compare with false before true.
      lastComparison = TBaseHelper.compareTo(this.showTutorial, typedOther.showTutorial);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetInstallationUuid()).compareTo(typedOther.isSetInstallationUuid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInstallationUuid()) {
      // Strings compare by String.compareTo, which is lexicographic over UTF-16 chars, so "Z"
      // sorts before "a".
      lastComparison = TBaseHelper.compareTo(this.installationUuid, typedOther.installationUuid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAppVersion()).compareTo(typedOther.isSetAppVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAppVersion()) {
      lastComparison = TBaseHelper.compareTo(this.appVersion, typedOther.appVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBuildInfo()).compareTo(typedOther.isSetBuildInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBuildInfo()) {
      lastComparison = TBaseHelper.compareTo(this.buildInfo, typedOther.buildInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOsVersion()).compareTo(typedOther.isSetOsVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOsVersion()) {
      lastComparison = TBaseHelper.compareTo(this.osVersion, typedOther.osVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFriendlyName()).compareTo(typedOther.isSetFriendlyName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFriendlyName()) {
      lastComparison = TBaseHelper.compareTo(this.friendlyName, typedOther.friendlyName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDsn()).compareTo(typedOther.isSetDsn());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDsn()) {
      lastComparison = TBaseHelper.compareTo(this.dsn, typedOther.dsn);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUnencryptedInputs()).compareTo(typedOther.isSetUnencryptedInputs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnencryptedInputs()) {
      lastComparison = TBaseHelper.compareTo(this.unencryptedInputs, typedOther.unencryptedInputs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    // Returns null for any id this struct does not define.
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The factory builds a new scheme object on every call, so no codec state is shared between
    // calls or threads.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists only present fields, in id order and separated by commas, using first to decide when a
    // separator is needed. For example, with only appVersion "2.0" and unencryptedInputs false
    // set, the result is "LControlEvent(appVersion:2.0, unencryptedInputs:false)"; an empty
    // instance gives "LControlEvent()".
    StringBuilder sb = new StringBuilder("LControlEvent(");
    boolean first = true;

    if (isSetShowTutorial()) {
      sb.append("showTutorial:");
      sb.append(this.showTutorial);
      first = false;
    }
    if (isSetInstallationUuid()) {
      if (!first) sb.append(", ");
      sb.append("installationUuid:");
      if (this.installationUuid == null) {
        sb.append("null");
      } else {
        sb.append(this.installationUuid);
      }
      first = false;
    }
    if (isSetAppVersion()) {
      if (!first) sb.append(", ");
      sb.append("appVersion:");
      if (this.appVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.appVersion);
      }
      first = false;
    }
    if (isSetBuildInfo()) {
      if (!first) sb.append(", ");
      sb.append("buildInfo:");
      if (this.buildInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.buildInfo);
      }
      first = false;
    }
    if (isSetOsVersion()) {
      if (!first) sb.append(", ");
      sb.append("osVersion:");
      if (this.osVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.osVersion);
      }
      first = false;
    }
    if (isSetFriendlyName()) {
      if (!first) sb.append(", ");
      sb.append("friendlyName:");
      if (this.friendlyName == null) {
        sb.append("null");
      } else {
        sb.append(this.friendlyName);
      }
      first = false;
    }
    if (isSetDsn()) {
      if (!first) sb.append(", ");
      sb.append("dsn:");
      if (this.dsn == null) {
        sb.append("null");
      } else {
        sb.append(this.dsn);
      }
      first = false;
    }
    if (isSetUnencryptedInputs()) {
      if (!first) sb.append(", ");
      sb.append("unencryptedInputs:");
      sb.append(this.unencryptedInputs);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * All eight fields are optional, so there is nothing to check. The standard scheme calls this
   * after reading and before writing; the tuple scheme never calls it.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization is routed through a compact protocol over the object stream. TException is
   * wrapped because writeObject may only throw IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // TCompactProtocol reports the standard scheme, so the tagged form with field ids is written
      // here.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // reset the isset flags before reading the serialized fields
      __isset_bitfield = 0;
      // Read through the standard scheme. Any field missing from the stream stays absent because
      // the bits were just cleared.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Registered in schemes under StandardScheme; it returns a new scheme object on each call.
   */
  private static class LControlEventStandardSchemeFactory implements SchemeFactory {
    public LControlEventStandardScheme getScheme() {
      return new LControlEventStandardScheme();
    }
  }

  private static class LControlEventStandardScheme extends StandardScheme<LControlEvent> {

    /**
     * Reads field headers until STOP. The id picks the target field, but a value is read only when
     * its wire type matches; a mismatched type or unknown id is skipped with TProtocolUtil.skip,
     * so input carrying extra fields still reads. Nothing is cleared first, so a field already set
     * on struct and missing from the input keeps its old value.
     */
    public void read(TProtocol iprot, LControlEvent struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // STOP marks the end of the struct, and readFieldEnd is not called for it.
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // SHOW_TUTORIAL
            // For example, a field 1 arriving with type STRING is skipped and showTutorial keeps
            // its previous value and presence.
            if (schemeField.type == TType.BOOL) {
              struct.showTutorial = iprot.readBool();
              struct.setShowTutorialIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // INSTALLATION_UUID
            if (schemeField.type == TType.STRING) {
              struct.installationUuid = iprot.readString();
              struct.setInstallationUuidIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // APP_VERSION
            if (schemeField.type == TType.STRING) {
              struct.appVersion = iprot.readString();
              struct.setAppVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // BUILD_INFO
            if (schemeField.type == TType.STRING) {
              struct.buildInfo = iprot.readString();
              struct.setBuildInfoIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // OS_VERSION
            if (schemeField.type == TType.STRING) {
              struct.osVersion = iprot.readString();
              struct.setOsVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // FRIENDLY_NAME
            if (schemeField.type == TType.STRING) {
              struct.friendlyName = iprot.readString();
              struct.setFriendlyNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // DSN
            if (schemeField.type == TType.STRING) {
              struct.dsn = iprot.readString();
              struct.setDsnIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // UNENCRYPTED_INPUTS
            if (schemeField.type == TType.BOOL) {
              struct.unencryptedInputs = iprot.readBool();
              struct.setUnencryptedInputsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Called after every non-STOP field, including skipped ones, to keep the protocol's field
        // framing balanced.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs only after the whole struct, including its end marker, has been consumed.
      struct.validate();
    }

    /**
     * Writes each present field with its header in id order. Absent fields are left out entirely,
     * so a standard reader leaves them unset. Strings are written only when non-null.
     */
    public void write(TProtocol oprot, LControlEvent struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.isSetShowTutorial()) {
        oprot.writeFieldBegin(SHOW_TUTORIAL_FIELD_DESC);
        oprot.writeBool(struct.showTutorial);
        oprot.writeFieldEnd();
      }
      if (struct.installationUuid != null) {
        if (struct.isSetInstallationUuid()) {
          oprot.writeFieldBegin(INSTALLATION_UUID_FIELD_DESC);
          oprot.writeString(struct.installationUuid);
          oprot.writeFieldEnd();
        }
      }
      if (struct.appVersion != null) {
        if (struct.isSetAppVersion()) {
          oprot.writeFieldBegin(APP_VERSION_FIELD_DESC);
          oprot.writeString(struct.appVersion);
          oprot.writeFieldEnd();
        }
      }
      if (struct.buildInfo != null) {
        if (struct.isSetBuildInfo()) {
          oprot.writeFieldBegin(BUILD_INFO_FIELD_DESC);
          oprot.writeString(struct.buildInfo);
          oprot.writeFieldEnd();
        }
      }
      if (struct.osVersion != null) {
        if (struct.isSetOsVersion()) {
          oprot.writeFieldBegin(OS_VERSION_FIELD_DESC);
          oprot.writeString(struct.osVersion);
          oprot.writeFieldEnd();
        }
      }
      if (struct.friendlyName != null) {
        if (struct.isSetFriendlyName()) {
          oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
          oprot.writeString(struct.friendlyName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.dsn != null) {
        if (struct.isSetDsn()) {
          oprot.writeFieldBegin(DSN_FIELD_DESC);
          oprot.writeString(struct.dsn);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetUnencryptedInputs()) {
        oprot.writeFieldBegin(UNENCRYPTED_INPUTS_FIELD_DESC);
        oprot.writeBool(struct.unencryptedInputs);
        oprot.writeFieldEnd();
      }
      // The reader's loop ends only on STOP, so this marker must follow the last field.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class LControlEventTupleSchemeFactory implements SchemeFactory {
    public LControlEventTupleScheme getScheme() {
      return new LControlEventTupleScheme();
    }
  }

  /**
   * Writes no field ids or types, so writer and reader must agree on the exact field list and
   * order. The casts to TTupleProtocol throw ClassCastException for any other protocol.
   */
  private static class LControlEventTupleScheme extends TupleScheme<LControlEvent> {

    @Override
    public void write(TProtocol prot, LControlEvent struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i stands for the field with id i + 1.
      BitSet optionals = new BitSet();
      if (struct.isSetShowTutorial()) {
        optionals.set(0);
      }
      if (struct.isSetInstallationUuid()) {
        optionals.set(1);
      }
      if (struct.isSetAppVersion()) {
        optionals.set(2);
      }
      if (struct.isSetBuildInfo()) {
        optionals.set(3);
      }
      if (struct.isSetOsVersion()) {
        optionals.set(4);
      }
      if (struct.isSetFriendlyName()) {
        optionals.set(5);
      }
      if (struct.isSetDsn()) {
        optionals.set(6);
      }
      if (struct.isSetUnencryptedInputs()) {
        optionals.set(7);
      }
      // For example, if only appVersion and dsn are set, bits 2 and 6 are written, followed by two
      // strings: appVersion, then dsn.
      oprot.writeBitSet(optionals, 8);
      // Values follow the mask in bit order, which is the order the reader consumes them.
      if (struct.isSetShowTutorial()) {
        oprot.writeBool(struct.showTutorial);
      }
      if (struct.isSetInstallationUuid()) {
        oprot.writeString(struct.installationUuid);
      }
      if (struct.isSetAppVersion()) {
        oprot.writeString(struct.appVersion);
      }
      if (struct.isSetBuildInfo()) {
        oprot.writeString(struct.buildInfo);
      }
      if (struct.isSetOsVersion()) {
        oprot.writeString(struct.osVersion);
      }
      if (struct.isSetFriendlyName()) {
        oprot.writeString(struct.friendlyName);
      }
      if (struct.isSetDsn()) {
        oprot.writeString(struct.dsn);
      }
      if (struct.isSetUnencryptedInputs()) {
        oprot.writeBool(struct.unencryptedInputs);
      }
    }

    @Override
    public void read(TProtocol prot, LControlEvent struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads exactly the 8 bits the writer emitted; a different width on either side would
      // misalign every value that follows.
      BitSet incoming = iprot.readBitSet(8);
      // Only fields whose bit is set are assigned. The others keep whatever struct already held,
      // as in the standard reader.
      if (incoming.get(0)) {
        struct.showTutorial = iprot.readBool();
        struct.setShowTutorialIsSet(true);
      }
      if (incoming.get(1)) {
        struct.installationUuid = iprot.readString();
        struct.setInstallationUuidIsSet(true);
      }
      if (incoming.get(2)) {
        struct.appVersion = iprot.readString();
        struct.setAppVersionIsSet(true);
      }
      if (incoming.get(3)) {
        struct.buildInfo = iprot.readString();
        struct.setBuildInfoIsSet(true);
      }
      if (incoming.get(4)) {
        struct.osVersion = iprot.readString();
        struct.setOsVersionIsSet(true);
      }
      if (incoming.get(5)) {
        struct.friendlyName = iprot.readString();
        struct.setFriendlyNameIsSet(true);
      }
      if (incoming.get(6)) {
        struct.dsn = iprot.readString();
        struct.setDsnIsSet(true);
      }
      if (incoming.get(7)) {
        struct.unencryptedInputs = iprot.readBool();
        struct.setUnencryptedInputsIsSet(true);
      }
    }
  }

}

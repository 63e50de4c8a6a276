/*
 * Holds one control event of eight optional fields, two booleans and six strings, and converts it
 * to and from Thrift wire form. A string field counts as set when it is non-null. A boolean field
 * keeps a presence flag in __isset_bitfield, because a primitive cannot be null. read and write
 * look up a codec in the schemes map by the protocol's scheme class: the standard codec writes
 * tagged fields one by one, and the tuple codec writes a presence bitset followed by bare values.
 * Java serialization goes through the same read and write over TCompactProtocol, and equals,
 * compareTo and toString look only at fields that are set.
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.TFieldRequirementType;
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
 * Implements TBase so generic Thrift code can read, write, copy, compare and inspect fields
 * through _Fields without knowing the concrete type.
 */
public class LControlEvent implements TBase<LControlEvent, LControlEvent._Fields>, Serializable, Cloneable {
  /**
   * This descriptor is only what writeStructBegin receives in the standard codec; no field value
   * depends on it.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LControlEvent");

  /**
   * Each descriptor pairs a field id with its wire type. Ids 1 to 8 must stay in step with
   * _Fields, the id switch in the standard reader and the bit positions in the tuple codec, or the
   * two ends will misread fields.
   */
  private static final TField SHOW_TUTORIAL_FIELD_DESC = new TField("showTutorial", TType.BOOL, (short) 1);
  private static final TField INSTALLATION_UUID_FIELD_DESC = new TField("installationUuid", TType.STRING, (short) 2);
  private static final TField APP_VERSION_FIELD_DESC = new TField("appVersion", TType.STRING, (short) 3);
  private static final TField BUILD_INFO_FIELD_DESC = new TField("buildInfo", TType.STRING, (short) 4);
  private static final TField OS_VERSION_FIELD_DESC = new TField("osVersion", TType.STRING, (short) 5);
  private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 6);
  private static final TField DSN_FIELD_DESC = new TField("dsn", TType.STRING, (short) 7);
  private static final TField UNENCRYPTED_INPUTS_FIELD_DESC = new TField("unencryptedInputs", TType.BOOL, (short) 8);

  /**
   * Maps a protocol's scheme class to the factory for the matching codec. read and write index it
   * with getScheme(), and only StandardScheme and TupleScheme are registered.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new LControlEventStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LControlEventTupleSchemeFactory());
  }

  /**
   * isSetIndex 0 ties this field to bit __SHOWTUTORIAL_ISSET_ID of __isset_bitfield. The string
   * fields carry no index because null alone marks them unset.
   */
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public boolean showTutorial; // optional

  @TFieldMetadata(id = 2)
  public String installationUuid; // optional

  @TFieldMetadata(id = 3)
  public String appVersion; // optional

  @TFieldMetadata(id = 4)
  public String buildInfo; // optional

  @TFieldMetadata(id = 5)
  public String osVersion; // optional

  @TFieldMetadata(id = 6)
  public String friendlyName; // optional

  @TFieldMetadata(id = 7)
  public String dsn; // optional

  /**
   * isSetIndex 1 corresponds to __UNENCRYPTEDINPUTS_ISSET_ID; both must change together if the bit
   * layout changes.
   */
  @TFieldMetadata(id = 8, isSetIndex = 1)
  public boolean unencryptedInputs; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    SHOW_TUTORIAL((short) 1, "showTutorial"),
    INSTALLATION_UUID((short) 2, "installationUuid"),
    APP_VERSION((short) 3, "appVersion"),
    BUILD_INFO((short) 4, "buildInfo"),
    OS_VERSION((short) 5, "osVersion"),
    FRIENDLY_NAME((short) 6, "friendlyName"),
    DSN((short) 7, "dsn"),
    UNENCRYPTED_INPUTS((short) 8, "unencryptedInputs");

    /**
     * Filled once from every constant, so findByName is a single hash lookup. The keys are wire
     * names such as "showTutorial", not constant names such as SHOW_TUTORIAL.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // EnumSet.allOf yields every constant. The names are distinct, so no entry overwrites
      // another.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Ids outside 1 to 8 return null, which lets callers such as fieldForId tell an unknown
      // field apart from a defined one.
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
      // For id 9, findByThriftId gives null and this throws IllegalArgumentException("Field 9
      // doesn't exist!").
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Returns null for an unknown name, and also for a null name, since HashMap.get accepts a
      // null key.
      return byName.get(name);
    }

    /**
     * Fixed per constant at construction and returned unchanged by getThriftFieldId and
     * getFieldName.
     */
    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    @Override
    public short getThriftFieldId() {
      return _thriftId;
    }

    @Override
    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __SHOWTUTORIAL_ISSET_ID = 0;
  /**
   * Bit 0 belongs to showTutorial and bit 1 to unencryptedInputs. Any bit added here must stay
   * below 8, because the flags live in one byte.
   */
  private static final int __UNENCRYPTEDINPUTS_ISSET_ID = 1;
  /**
   * Presence flags for the two boolean fields. For example, after setShowTutorial(false) and
   * setUnencryptedInputs(true) the byte is 3 (bits 0 and 1), even though showTutorial holds false.
   */
  private byte __isset_bitfield = 0;
  private _Fields optionals[] = {_Fields.SHOW_TUTORIAL,_Fields.INSTALLATION_UUID,_Fields.APP_VERSION,_Fields.BUILD_INFO,_Fields.OS_VERSION,_Fields.FRIENDLY_NAME,_Fields.DSN,_Fields.UNENCRYPTED_INPUTS};
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // EnumMap keeps entries in _Fields declaration order, which is also field id order.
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
    // Wrapped read-only so holders of the public map cannot change the shared field description.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the description under LControlEvent.class so Thrift's FieldMetaData lookup can
    // return it for this struct.
    FieldMetaData.addStructMetaDataMap(LControlEvent.class, metaDataMap);
  }

  /**
   * Starts with every field unset: strings are null, booleans are false and both presence bits are
   * clear.
   */
  public LControlEvent() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LControlEvent(LControlEvent other) {
    // The presence byte is copied whole, so both boolean flags carry over together with the values
    // copied on the following lines.
    this.optionals = new _Fields[]{_Fields.SHOW_TUTORIAL, _Fields.INSTALLATION_UUID, _Fields.APP_VERSION, _Fields.BUILD_INFO, _Fields.OS_VERSION, _Fields.FRIENDLY_NAME, _Fields.DSN, _Fields.UNENCRYPTED_INPUTS}; __isset_bitfield = other.__isset_bitfield;
    this.showTutorial = other.showTutorial;
    // A string is copied only when set; an unset source leaves this field null, which is the same
    // unset state. Sharing the String reference is enough for a deep copy because String is
    // immutable.
    if (other.isSetInstallationUuid()) {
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
   * Java serialization writes the Thrift compact encoding instead of the default field-by-field
   * form. TCompactProtocol reports StandardScheme, so the tagged codec is used, and any TException
   * is wrapped in the IOException that serialization expects.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // deserialization does not run the field initializers, so reset the isset flags here
      __isset_bitfield = 0;
      // Fields missing from the stream stay at their Java defaults of null or false, because the
      // standard reader assigns only the fields it finds.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Delegates to the copy constructor, so the result shares no mutable state with this object.
   */
  @Override
  public LControlEvent deepCopy() {
    return new LControlEvent(this);
  }

  @Override
  public void clear() {
    // Resets both the presence bit and the value, whereas unsetShowTutorial clears only the bit.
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

  /**
   * Returns the stored value whether or not the field is set. Check isSetShowTutorial first to
   * tell an explicit false from an absent field.
   */
  public boolean isShowTutorial() {
    return this.showTutorial;
  }

  /**
   * Marks the field present even when the value is false, and returns this so setters can be
   * chained.
   */
  public LControlEvent setShowTutorial(boolean showTutorial) {
    this.showTutorial = showTutorial;
    setShowTutorialIsSet(true);
    return this;
  }

  public void unsetShowTutorial() {
    // Clears only the presence bit. The old value stays in showTutorial and isShowTutorial keeps
    // returning it, but write, equals, compareTo and toString then ignore it.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID);
  }

  /** Returns true if field showTutorial is set (has been assigned a value) and false otherwise */
  public boolean isSetShowTutorial() {
    return EncodingUtils.testBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID);
  }

  public void setShowTutorialIsSet(boolean value) {
    // EncodingUtils.setBit sets or clears bit 0 according to value and leaves bit 1 untouched.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SHOWTUTORIAL_ISSET_ID, value);
  }

  public String getInstallationUuid() {
    return this.installationUuid;
  }

  /**
   * Passing null has the same effect as unsetInstallationUuid.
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

  public void setInstallationUuidIsSet(boolean value) {
    // For a string field only false has an effect: presence is defined as non-null, so true cannot
    // make the field present. The readers call this with true after they have assigned the value.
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

  /**
   * Like setShowTutorial, this records presence in bit 1 rather than relying on a null check,
   * because the field is primitive.
   */
  public LControlEvent setUnencryptedInputs(boolean unencryptedInputs) {
    this.unencryptedInputs = unencryptedInputs;
    setUnencryptedInputsIsSet(true);
    return this;
  }

  public void unsetUnencryptedInputs() {
    // Clears bit 1 only. isUnencryptedInputs still returns the old value, but the field is no
    // longer written or compared.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID);
  }

  /** Returns true if field unencryptedInputs is set (has been assigned a value) and false otherwise */
  public boolean isSetUnencryptedInputs() {
    return EncodingUtils.testBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID);
  }

  public void setUnencryptedInputsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __UNENCRYPTEDINPUTS_ISSET_ID, value);
  }

  @Override
  public void setFieldValue(_Fields field, Object value) {
    // A null value unsets the field; any other value is cast to the field's Java type, so a wrong
    // type raises ClassCastException. A null field fails at the switch with NullPointerException.
    switch (field) {
    case SHOW_TUTORIAL:
      if (value == null) {
        unsetShowTutorial();
      } else {
        // The Boolean is unboxed here, and setShowTutorial also sets the presence bit.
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

  @Override
  public Object getFieldValue(_Fields field) {
    // Booleans are boxed and returned even when unset, so an unset flag reads as its stored value.
    // Strings return null when unset.
    switch (field) {
    case SHOW_TUTORIAL:
      return isShowTutorial();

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
      return isUnencryptedInputs();

    }
    // Each constant returns inside the switch; Java still requires the method to end with a return
    // or a throw.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  @Override
  public boolean isSet(_Fields field) {
    // Rejects a null field with IllegalArgumentException before the switch, which would otherwise
    // throw NullPointerException.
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
    // Rejects null and objects of other types before delegating to the typed overload.
    if (that == null)
      return false;
    if (that instanceof LControlEvent)
      return this.equals((LControlEvent)that);
    return false;
  }

  public boolean equals(LControlEvent that) {
    if (that == null)
      return false;

    // For each field: if neither side is set the field is skipped, if only one side is set the
    // objects differ, and if both are set the values decide. For example, a.setShowTutorial(false)
    // against a fresh object returns false here, because only a is set.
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
      // Cannot throw NullPointerException: both presence checks passed, and for a string that
      // means both values are non-null.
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
      // Unset booleans are never compared, so two objects that differ only in the stored value of
      // an unset flag are equal.
      if (this.unencryptedInputs != that.unencryptedInputs)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(LControlEvent other) {
    // Objects of different runtime classes are ordered by class name before any field is examined.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Unset orders before set, because Boolean false compares below true. If this lacks
    // showTutorial and other has it, the result is -1 at once; otherwise fields are checked in id
    // order and the first difference wins.
    lastComparison = Boolean.valueOf(isSetShowTutorial()).compareTo(other.isSetShowTutorial());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Values are compared only when this side is set, and the check above already guarantees that
    // other matches.
    if (isSetShowTutorial()) {
      lastComparison = TBaseHelper.compareTo(this.showTutorial, other.showTutorial);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetInstallationUuid()).compareTo(other.isSetInstallationUuid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInstallationUuid()) {
      // TBaseHelper delegates to String.compareTo here, so strings order lexicographically by
      // UTF-16 code unit.
      lastComparison = TBaseHelper.compareTo(this.installationUuid, other.installationUuid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAppVersion()).compareTo(other.isSetAppVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAppVersion()) {
      lastComparison = TBaseHelper.compareTo(this.appVersion, other.appVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBuildInfo()).compareTo(other.isSetBuildInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBuildInfo()) {
      lastComparison = TBaseHelper.compareTo(this.buildInfo, other.buildInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOsVersion()).compareTo(other.isSetOsVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOsVersion()) {
      lastComparison = TBaseHelper.compareTo(this.osVersion, other.osVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFriendlyName()).compareTo(other.isSetFriendlyName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFriendlyName()) {
      lastComparison = TBaseHelper.compareTo(this.friendlyName, other.friendlyName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDsn()).compareTo(other.isSetDsn());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDsn()) {
      lastComparison = TBaseHelper.compareTo(this.dsn, other.dsn);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUnencryptedInputs()).compareTo(other.isSetUnencryptedInputs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnencryptedInputs()) {
      // Between two set flags, false orders before true.
      lastComparison = TBaseHelper.compareTo(this.unencryptedInputs, other.unencryptedInputs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns null for ids the struct does not define, as _Fields.findByThriftId does.
   */
  @Override
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // The protocol chooses the codec: TTupleProtocol reports TupleScheme, and other protocols
    // report StandardScheme by default. A fresh codec is built for each call.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Uses the same lookup, so data must be read back with a protocol of the same scheme. Tuple
    // output carries no field tags, so the standard reader cannot parse it.
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists only set fields in id order, separated by ", ". For example,
    // LControlEvent(appVersion:1.0, unencryptedInputs:true) when just those two are set.
    StringBuilder sb = new StringBuilder("LControlEvent(");
    boolean first = true;

    if (isSetShowTutorial()) {
      sb.append("showTutorial:");
      sb.append(this.showTutorial);
      first = false;
    }
    if (isSetInstallationUuid()) {
      // first stays true until some field has been appended, so the first listed field never gets
      // a leading separator, even when showTutorial is unset.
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
   * The standard codec calls this after reading and before writing. Its body is empty, so it never
   * throws.
   */
  public void validate() throws TException {
  }

  /**
   * Builds a new standard codec on each getScheme call.
   */
  private static class LControlEventStandardSchemeFactory implements SchemeFactory {
    @Override
    public LControlEventStandardScheme getScheme() {
      return new LControlEventStandardScheme();
    }
  }

  /**
   * Tagged encoding: each field written carries its id and type, so a reader can skip fields it
   * does not know, and fields may arrive in any order.
   */
  private static class LControlEventStandardScheme extends StandardScheme<LControlEvent> {

    // wire type codes: 0 = stop, 2 = bool, 11 = string
    public void read(TProtocol iprot, LControlEvent struct) throws TException {
      TField schemeField;
      // Fields absent from the input are not reset, so reading into an object that already holds
      // values keeps them.
      iprot.readStructBegin();
      while (true)
      {
        // Reads field headers until the STOP marker; each pass of the loop consumes exactly one
        // field.
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) {
          break;
        }
        // Dispatches on the numeric id. A duplicate id in the input overwrites the earlier value.
        switch (schemeField.id) {
          case 1: // SHOW_TUTORIAL
            // A known id that arrives with an unexpected wire type is skipped rather than
            // rejected, and the field keeps its previous state.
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
              // For true this call changes nothing; the field became set through the non-null
              // assignment above.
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
            // Unknown ids, such as a field 9 from a peer with a larger field list, are skipped by
            // type so the rest of the struct still parses.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs only after the whole struct, including its STOP marker, has been consumed.
      struct.validate();
    }

    public void write(TProtocol oprot, LControlEvent struct) throws TException {
      // Runs before writeStructBegin, so any check made here would fail before any output starts.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Only present fields are emitted, in ascending id order. An unset boolean is omitted even
      // when its stored value is true.
      if (struct.isSetShowTutorial()) {
        oprot.writeFieldBegin(SHOW_TUTORIAL_FIELD_DESC);
        oprot.writeBool(struct.showTutorial);
        oprot.writeFieldEnd();
      }
      // For strings presence means non-null, so a null string is never written.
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
      // The STOP marker ends the field list; the standard reader's loop depends on it to finish.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Supplies tuple codecs through the schemes map when the protocol reports TupleScheme.
   */
  private static class LControlEventTupleSchemeFactory implements SchemeFactory {
    @Override
    public LControlEventTupleScheme getScheme() {
      return new LControlEventTupleScheme();
    }
  }

  /**
   * Compact encoding: one 8-bit presence mask, then only the present values in field id order,
   * with no ids or types. Both ends must agree on the exact field list and order.
   */
  private static class LControlEventTupleScheme extends TupleScheme<LControlEvent> {

    @Override
    public void write(TProtocol prot, LControlEvent struct) throws TException {
      // Passing any protocol other than TTupleProtocol here throws ClassCastException.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks field id i+1. For example, with only appVersion (id 3) and dsn (id 7) set,
      // bits 2 and 6 are set and two strings follow the mask.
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
      // Writes exactly 8 bits, one per field, so this width must grow if a field is added.
      oprot.writeBitSet(optionals, 8);
      // The value order here must match the bit order above and the reader's order below.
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
      // Reads the same 8-bit mask. A value is read only where its bit is 1, in the order the
      // writer used.
      BitSet incoming = iprot.readBitSet(8);
      // Fields whose bit is 0 keep whatever the struct already held.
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
        // This is the last value. Nothing marks the end of a tuple struct, so the reader must stop
        // exactly after the values the mask announced.
        struct.unencryptedInputs = iprot.readBool();
        struct.setUnencryptedInputsIsSet(true);
      }
    }
  }

}

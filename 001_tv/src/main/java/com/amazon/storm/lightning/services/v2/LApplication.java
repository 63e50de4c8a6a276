/*
 * Holds one record of twelve fields (an int position, three required strings, and eight optional
 * strings, booleans, longs and an int) and converts it to and from Thrift protocols. The four
 * primitive optional kinds and position track presence through bits of a one-byte bitfield, while
 * each string field counts as present exactly when it is non-null. read and write look up a scheme
 * in the static schemes map by the protocol's scheme class. The standard scheme writes tagged
 * fields and checks required ones after reading, and the tuple scheme writes the four required
 * values by position followed by an 8-bit presence mask. equals, compareTo, toString and both
 * schemes all decide presence through the same isSet methods.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing TBase with the _Fields enum lets Thrift runtime code read, write, copy and compare
 * this record generically; Serializable is honoured through the private writeObject and readObject
 * below, which reuse the Thrift encoding.
 */
public class LApplication implements org.apache.thrift.TBase<LApplication, LApplication._Fields>, java.io.Serializable, Cloneable   {
/**
 * Struct descriptor passed to writeStructBegin by the standard scheme; the name is only
 * informational for most protocols.
 */
private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("LApplication");

/**
 * Each field descriptor carries the wire name, wire type and field id; the ids here must match the
 * case labels in the standard scheme's read switch and the ids in _Fields, or values would be
 * written under one id and read back under another.
 */
private static final org.apache.thrift.protocol.TField POSITION_FIELD_DESC = new org.apache.thrift.protocol.TField("position", org.apache.thrift.protocol.TType.I32, (short)1);
private static final org.apache.thrift.protocol.TField ID_FIELD_DESC = new org.apache.thrift.protocol.TField("id", org.apache.thrift.protocol.TType.STRING, (short)2);
private static final org.apache.thrift.protocol.TField IMAGE_URI_FIELD_DESC = new org.apache.thrift.protocol.TField("imageUri", org.apache.thrift.protocol.TType.STRING, (short)3);
private static final org.apache.thrift.protocol.TField FRIENDLY_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("friendlyName", org.apache.thrift.protocol.TType.STRING, (short)4);
private static final org.apache.thrift.protocol.TField ASIN_FIELD_DESC = new org.apache.thrift.protocol.TField("asin", org.apache.thrift.protocol.TType.STRING, (short)5);
private static final org.apache.thrift.protocol.TField LOCKER_STRING_FIELD_DESC = new org.apache.thrift.protocol.TField("lockerString", org.apache.thrift.protocol.TType.STRING, (short)6);
private static final org.apache.thrift.protocol.TField IS_INSTALLED_FIELD_DESC = new org.apache.thrift.protocol.TField("isInstalled", org.apache.thrift.protocol.TType.BOOL, (short)7);
private static final org.apache.thrift.protocol.TField PINNED_FIELD_DESC = new org.apache.thrift.protocol.TField("pinned", org.apache.thrift.protocol.TType.BOOL, (short)8);
private static final org.apache.thrift.protocol.TField LAST_UPDATE_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("lastUpdateTime", org.apache.thrift.protocol.TType.I64, (short)9);
private static final org.apache.thrift.protocol.TField FIRST_INSTALL_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("firstInstallTime", org.apache.thrift.protocol.TType.I64, (short)10);
private static final org.apache.thrift.protocol.TField VERSION_CODE_FIELD_DESC = new org.apache.thrift.protocol.TField("versionCode", org.apache.thrift.protocol.TType.I32, (short)11);
private static final org.apache.thrift.protocol.TField VERSION_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("versionName", org.apache.thrift.protocol.TType.STRING, (short)12);

/**
 * Maps the scheme class a protocol reports to the factory that builds the matching reader and
 * writer; only the standard and tuple scheme classes registered in the block below can be found
 * here.
 */
private static final Map<Class<? extends org.apache.thrift.scheme.IScheme>, org.apache.thrift.scheme.SchemeFactory> schemes = new HashMap<Class<? extends org.apache.thrift.scheme.IScheme>, org.apache.thrift.scheme.SchemeFactory>();
static {
  schemes.put(org.apache.thrift.scheme.StandardScheme.class, new LApplicationStandardSchemeFactory());
  schemes.put(org.apache.thrift.scheme.TupleScheme.class, new LApplicationTupleSchemeFactory());
}

/**
 * position is primitive, so it cannot be null; its presence lives in bit 0 of __isset_bitfield,
 * which is what isSetIndex=0 records.
 */
@TFieldMetadata(id=1,isSetIndex=0)  public int position; // required
/**
 * String fields have no isset bit: null means unset, any non-null value, including an empty
 * string, means set.
 */
@TFieldMetadata(id=2)  public String id; // required
@TFieldMetadata(id=3)  public String imageUri; // required
@TFieldMetadata(id=4)  public String friendlyName; // required
@TFieldMetadata(id=5)  public String asin; // optional
@TFieldMetadata(id=6)  public String lockerString; // optional
/**
 * The five optional primitives use bits 1 to 5 of __isset_bitfield, in the same order as their
 * isSetIndex values and the *_ISSET_ID constants.
 */
@TFieldMetadata(id=7,isSetIndex=1)  public boolean isInstalled; // optional
@TFieldMetadata(id=8,isSetIndex=2)  public boolean pinned; // optional
@TFieldMetadata(id=9,isSetIndex=3)  public long lastUpdateTime; // optional
@TFieldMetadata(id=10,isSetIndex=4)  public long firstInstallTime; // optional
@TFieldMetadata(id=11,isSetIndex=5)  public int versionCode; // optional
@TFieldMetadata(id=12)  public String versionName; // optional

// isset bit indexes
private static final int __POSITION_ISSET_ID = 0;
/**
 * These indexes are bit positions inside the single byte __isset_bitfield, so at most eight
 * primitive fields fit; six are used here.
 */
private static final int __ISINSTALLED_ISSET_ID = 1;
private static final int __PINNED_ISSET_ID = 2;
private static final int __LASTUPDATETIME_ISSET_ID = 3;
private static final int __FIRSTINSTALLTIME_ISSET_ID = 4;
private static final int __VERSIONCODE_ISSET_ID = 5;
/**
 * Presence bits for position and the five optional primitives. For example, after setPinned(true)
 * on a new object the byte is 4 (bit 2); a following setPosition(3) makes it 5 (bits 0 and 2).
 */
private byte __isset_bitfield = 0;
/**
 * Lists the eight optional fields in the same order as the tuple scheme's presence bits 0 to 7.
 */
private _Fields optionals[] = {_Fields.ASIN,_Fields.LOCKER_STRING,_Fields.IS_INSTALLED,_Fields.PINNED,_Fields.LAST_UPDATE_TIME,_Fields.FIRST_INSTALL_TIME,_Fields.VERSION_CODE,_Fields.VERSION_NAME};
/**
 * Read-only map from each field to its name, requirement level and wire type, filled once in the
 * static block below.
 */
public static final Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
static {
// EnumMap keeps entries in _Fields declaration order, so iterating metaDataMap visits fields by
// ascending id.
Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
tmpMap.put(_Fields.POSITION, new org.apache.thrift.meta_data.FieldMetaData("position", org.apache.thrift.TFieldRequirementType.REQUIRED,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
tmpMap.put(_Fields.ID, new org.apache.thrift.meta_data.FieldMetaData("id", org.apache.thrift.TFieldRequirementType.REQUIRED,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
tmpMap.put(_Fields.IMAGE_URI, new org.apache.thrift.meta_data.FieldMetaData("imageUri", org.apache.thrift.TFieldRequirementType.REQUIRED,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
tmpMap.put(_Fields.FRIENDLY_NAME, new org.apache.thrift.meta_data.FieldMetaData("friendlyName", org.apache.thrift.TFieldRequirementType.REQUIRED,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
tmpMap.put(_Fields.ASIN, new org.apache.thrift.meta_data.FieldMetaData("asin", org.apache.thrift.TFieldRequirementType.OPTIONAL,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
tmpMap.put(_Fields.LOCKER_STRING, new org.apache.thrift.meta_data.FieldMetaData("lockerString", org.apache.thrift.TFieldRequirementType.OPTIONAL,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
tmpMap.put(_Fields.IS_INSTALLED, new org.apache.thrift.meta_data.FieldMetaData("isInstalled", org.apache.thrift.TFieldRequirementType.OPTIONAL,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
tmpMap.put(_Fields.PINNED, new org.apache.thrift.meta_data.FieldMetaData("pinned", org.apache.thrift.TFieldRequirementType.OPTIONAL,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
tmpMap.put(_Fields.LAST_UPDATE_TIME, new org.apache.thrift.meta_data.FieldMetaData("lastUpdateTime", org.apache.thrift.TFieldRequirementType.OPTIONAL,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
tmpMap.put(_Fields.FIRST_INSTALL_TIME, new org.apache.thrift.meta_data.FieldMetaData("firstInstallTime", org.apache.thrift.TFieldRequirementType.OPTIONAL,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
tmpMap.put(_Fields.VERSION_CODE, new org.apache.thrift.meta_data.FieldMetaData("versionCode", org.apache.thrift.TFieldRequirementType.OPTIONAL,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
tmpMap.put(_Fields.VERSION_NAME, new org.apache.thrift.meta_data.FieldMetaData("versionName", org.apache.thrift.TFieldRequirementType.OPTIONAL,
new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
// Wrapping the map makes it read-only for callers, since it is shared by every instance through a
// public static field.
metaDataMap = Collections.unmodifiableMap(tmpMap);
// Registers this class's field metadata with Thrift's global table, so library code holding only
// the class object can look up its fields.
org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(LApplication.class, metaDataMap);
}

/**
 * Leaves every field unset: all isset bits are 0 and every string is null, which is the state read
 * expects to fill.
 */
public LApplication() {
}

/**
 * Sets the four required fields; position is also marked present. A null id, imageUri or
 * friendlyName leaves that field unset, and validate will then reject the object on a
 * standard-scheme write.
 */
public LApplication(
  int position,
  String id,
  String imageUri,
  String friendlyName)
{
  this();
  this.position = position;
  setPositionIsSet(true);
  this.id = id;
  this.imageUri = imageUri;
  this.friendlyName = friendlyName;
}

/**
 * Performs a deep copy on <i>other</i>.
 */
public LApplication(LApplication other) {
  // Copying the whole byte carries over the presence of all six primitive fields at once, so the
  // unconditional primitive copies below keep the same set or unset state as the source.
  __isset_bitfield = other.__isset_bitfield;
  this.position = other.position;
  // Java strings are immutable, so sharing the reference gives a full copy; the isSet guard only
  // skips a null that the field already holds.
  if (other.isSetId()) {
    this.id = other.id;
  }
  if (other.isSetImageUri()) {
    this.imageUri = other.imageUri;
  }
  if (other.isSetFriendlyName()) {
    this.friendlyName = other.friendlyName;
  }
  if (other.isSetAsin()) {
    this.asin = other.asin;
  }
  if (other.isSetLockerString()) {
    this.lockerString = other.lockerString;
  }
  this.isInstalled = other.isInstalled;
  this.pinned = other.pinned;
  this.lastUpdateTime = other.lastUpdateTime;
  this.firstInstallTime = other.firstInstallTime;
  this.versionCode = other.versionCode;
  if (other.isSetVersionName()) {
    this.versionName = other.versionName;
  }
}

/**
 * Returns an independent copy through the copy constructor; later changes to either object do not
 * affect the other.
 */
public LApplication deepCopy() {
  return new LApplication(this);
}

@Override
public void clear() {
  setPositionIsSet(false);
  this.position = 0;
  this.id = null;
  this.imageUri = null;
  this.friendlyName = null;
  this.asin = null;
  this.lockerString = null;
  setIsInstalledIsSet(false);
  this.isInstalled = false;
  setPinnedIsSet(false);
  this.pinned = false;
  setLastUpdateTimeIsSet(false);
  this.lastUpdateTime = 0;
  setFirstInstallTimeIsSet(false);
  this.firstInstallTime = 0;
  setVersionCodeIsSet(false);
  this.versionCode = 0;
  this.versionName = null;
}

public int getPosition() {
  return this.position;
}

/**
 * Storing the value also marks it present; returning this allows calls such as
 * setPosition(1).setId("a") to be chained.
 */
public LApplication setPosition(int position) {
  this.position = position;
  setPositionIsSet(true);
  return this;
}

/**
 * Clears only the presence bit: the stored int is kept, so getPosition still returns the old
 * value, although isSetPosition now reports false.
 */
public void unsetPosition() {
  __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __POSITION_ISSET_ID);
}

/** Returns true if field position is set (has been assigned a value) and false otherwise */
public boolean isSetPosition() {
  return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __POSITION_ISSET_ID);
}

/**
 * Sets or clears bit 0 without touching the stored value; read calls this with true right after
 * assigning position.
 */
public void setPositionIsSet(boolean value) {
  __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __POSITION_ISSET_ID, value);
}

public String getId() {
  return this.id;
}

/**
 * Passing null here has the same effect as unsetId, because presence of a string is defined by
 * non-null.
 */
public LApplication setId(String id) {
  this.id = id;
  return this;
}

public void unsetId() {
  this.id = null;
}

/** Returns true if field id is set (has been assigned a value) and false otherwise */
public boolean isSetId() {
  return this.id != null;
}

/**
 * For strings, true has no effect because presence follows from the value; only false changes
 * anything, by nulling the field.
 */
public void setIdIsSet(boolean value) {
  if (!value) {
    this.id = null;
  }
}

public String getImageUri() {
  return this.imageUri;
}

public LApplication setImageUri(String imageUri) {
  this.imageUri = imageUri;
  return this;
}

public void unsetImageUri() {
  this.imageUri = null;
}

/** Returns true if field imageUri is set (has been assigned a value) and false otherwise */
public boolean isSetImageUri() {
  return this.imageUri != null;
}

public void setImageUriIsSet(boolean value) {
  if (!value) {
    this.imageUri = null;
  }
}

public String getFriendlyName() {
  return this.friendlyName;
}

public LApplication setFriendlyName(String friendlyName) {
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

public String getAsin() {
  return this.asin;
}

public LApplication setAsin(String asin) {
  this.asin = asin;
  return this;
}

public void unsetAsin() {
  this.asin = null;
}

/** Returns true if field asin is set (has been assigned a value) and false otherwise */
public boolean isSetAsin() {
  return this.asin != null;
}

public void setAsinIsSet(boolean value) {
  if (!value) {
    this.asin = null;
  }
}

public String getLockerString() {
  return this.lockerString;
}

public LApplication setLockerString(String lockerString) {
  this.lockerString = lockerString;
  return this;
}

public void unsetLockerString() {
  this.lockerString = null;
}

/** Returns true if field lockerString is set (has been assigned a value) and false otherwise */
public boolean isSetLockerString() {
  return this.lockerString != null;
}

public void setLockerStringIsSet(boolean value) {
  if (!value) {
    this.lockerString = null;
  }
}

/**
 * Returns the stored flag whether or not it is marked present, so an unset field reads as false;
 * use isSetIsInstalled to tell absent from false.
 */
public boolean isIsInstalled() {
  return this.isInstalled;
}

public LApplication setIsInstalled(boolean isInstalled) {
  this.isInstalled = isInstalled;
  setIsInstalledIsSet(true);
  return this;
}

public void unsetIsInstalled() {
  __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __ISINSTALLED_ISSET_ID);
}

/** Returns true if field isInstalled is set (has been assigned a value) and false otherwise */
public boolean isSetIsInstalled() {
  return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __ISINSTALLED_ISSET_ID);
}

public void setIsInstalledIsSet(boolean value) {
  __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __ISINSTALLED_ISSET_ID, value);
}

public boolean isPinned() {
  return this.pinned;
}

public LApplication setPinned(boolean pinned) {
  this.pinned = pinned;
  setPinnedIsSet(true);
  return this;
}

public void unsetPinned() {
  __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __PINNED_ISSET_ID);
}

/** Returns true if field pinned is set (has been assigned a value) and false otherwise */
public boolean isSetPinned() {
  return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __PINNED_ISSET_ID);
}

public void setPinnedIsSet(boolean value) {
  __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __PINNED_ISSET_ID, value);
}

/**
 * Returns 0 when the field was never set; isSetLastUpdateTime distinguishes that from a real 0.
 */
public long getLastUpdateTime() {
  return this.lastUpdateTime;
}

public LApplication setLastUpdateTime(long lastUpdateTime) {
  this.lastUpdateTime = lastUpdateTime;
  setLastUpdateTimeIsSet(true);
  return this;
}

public void unsetLastUpdateTime() {
  __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __LASTUPDATETIME_ISSET_ID);
}

/** Returns true if field lastUpdateTime is set (has been assigned a value) and false otherwise */
public boolean isSetLastUpdateTime() {
  return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __LASTUPDATETIME_ISSET_ID);
}

public void setLastUpdateTimeIsSet(boolean value) {
  __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __LASTUPDATETIME_ISSET_ID, value);
}

public long getFirstInstallTime() {
  return this.firstInstallTime;
}

public LApplication setFirstInstallTime(long firstInstallTime) {
  this.firstInstallTime = firstInstallTime;
  setFirstInstallTimeIsSet(true);
  return this;
}

public void unsetFirstInstallTime() {
  __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __FIRSTINSTALLTIME_ISSET_ID);
}

/** Returns true if field firstInstallTime is set (has been assigned a value) and false otherwise */
public boolean isSetFirstInstallTime() {
  return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __FIRSTINSTALLTIME_ISSET_ID);
}

public void setFirstInstallTimeIsSet(boolean value) {
  __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __FIRSTINSTALLTIME_ISSET_ID, value);
}

public int getVersionCode() {
  return this.versionCode;
}

public LApplication setVersionCode(int versionCode) {
  this.versionCode = versionCode;
  setVersionCodeIsSet(true);
  return this;
}

public void unsetVersionCode() {
  __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __VERSIONCODE_ISSET_ID);
}

/** Returns true if field versionCode is set (has been assigned a value) and false otherwise */
public boolean isSetVersionCode() {
  return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __VERSIONCODE_ISSET_ID);
}

public void setVersionCodeIsSet(boolean value) {
  __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __VERSIONCODE_ISSET_ID, value);
}

public String getVersionName() {
  return this.versionName;
}

public LApplication setVersionName(String versionName) {
  this.versionName = versionName;
  return this;
}

public void unsetVersionName() {
  this.versionName = null;
}

/** Returns true if field versionName is set (has been assigned a value) and false otherwise */
public boolean isSetVersionName() {
  return this.versionName != null;
}

public void setVersionNameIsSet(boolean value) {
  if (!value) {
    this.versionName = null;
  }
}

/**
 * Generic setter keyed by field: null unsets the field, any other value is cast to the field's
 * boxed type and passed to the typed setter. A value of the wrong type, such as a String for
 * POSITION, throws ClassCastException.
 */
public void setFieldValue(_Fields field, Object value) {
  switch (field) {
  case POSITION:
    if (value == null) {
      unsetPosition();
    } else {
      // Auto-unboxing the Integer turns it into the int setPosition expects; that setter also
      // marks the field present.
      setPosition((Integer)value);
    }
    break;

  case ID:
    if (value == null) {
      unsetId();
    } else {
      setId((String)value);
    }
    break;

  case IMAGE_URI:
    if (value == null) {
      unsetImageUri();
    } else {
      setImageUri((String)value);
    }
    break;

  case FRIENDLY_NAME:
    if (value == null) {
      unsetFriendlyName();
    } else {
      setFriendlyName((String)value);
    }
    break;

  case ASIN:
    if (value == null) {
      unsetAsin();
    } else {
      setAsin((String)value);
    }
    break;

  case LOCKER_STRING:
    if (value == null) {
      unsetLockerString();
    } else {
      setLockerString((String)value);
    }
    break;

  case IS_INSTALLED:
    if (value == null) {
      unsetIsInstalled();
    } else {
      setIsInstalled((Boolean)value);
    }
    break;

  case PINNED:
    if (value == null) {
      unsetPinned();
    } else {
      setPinned((Boolean)value);
    }
    break;

  case LAST_UPDATE_TIME:
    if (value == null) {
      unsetLastUpdateTime();
    } else {
      setLastUpdateTime((Long)value);
    }
    break;

  case FIRST_INSTALL_TIME:
    if (value == null) {
      unsetFirstInstallTime();
    } else {
      setFirstInstallTime((Long)value);
    }
    break;

  case VERSION_CODE:
    if (value == null) {
      unsetVersionCode();
    } else {
      setVersionCode((Integer)value);
    }
    break;

  case VERSION_NAME:
    if (value == null) {
      unsetVersionName();
    } else {
      setVersionName((String)value);
    }
    break;

  }
}

/**
 * Generic getter keyed by field: primitives come back boxed and are returned even when unset, so
 * an unset VERSION_CODE yields Integer 0; check isSet first when absence matters.
 */
public Object getFieldValue(_Fields field) {
  switch (field) {
  case POSITION:
    return Integer.valueOf(getPosition());

  case ID:
    return getId();

  case IMAGE_URI:
    return getImageUri();

  case FRIENDLY_NAME:
    return getFriendlyName();

  case ASIN:
    return getAsin();

  case LOCKER_STRING:
    return getLockerString();

  case IS_INSTALLED:
    return Boolean.valueOf(isIsInstalled());

  case PINNED:
    return Boolean.valueOf(isPinned());

  case LAST_UPDATE_TIME:
    return Long.valueOf(getLastUpdateTime());

  case FIRST_INSTALL_TIME:
    return Long.valueOf(getFirstInstallTime());

  case VERSION_CODE:
    return Integer.valueOf(getVersionCode());

  case VERSION_NAME:
    return getVersionName();

  }
  // Reached only if the switch above matches no case.
  throw new IllegalStateException();
}

/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
public boolean isSet(_Fields field) {
  if (field == null) {
    throw new IllegalArgumentException();
  }

  switch (field) {
  case POSITION:
    return isSetPosition();
  case ID:
    return isSetId();
  case IMAGE_URI:
    return isSetImageUri();
  case FRIENDLY_NAME:
    return isSetFriendlyName();
  case ASIN:
    return isSetAsin();
  case LOCKER_STRING:
    return isSetLockerString();
  case IS_INSTALLED:
    return isSetIsInstalled();
  case PINNED:
    return isSetPinned();
  case LAST_UPDATE_TIME:
    return isSetLastUpdateTime();
  case FIRST_INSTALL_TIME:
    return isSetFirstInstallTime();
  case VERSION_CODE:
    return isSetVersionCode();
  case VERSION_NAME:
    return isSetVersionName();
  }
  throw new IllegalStateException();
}

/**
 * Any non-LApplication argument, including null, compares unequal; LApplication arguments go to
 * the typed overload below.
 */
@Override
public boolean equals(Object that) {
  if (that == null)
    return false;
  if (that instanceof LApplication)
    return this.equals((LApplication)that);
  return false;
}

/**
 * Compares field by field in id order: if neither side has a field it is skipped, if only one side
 * has it the result is false, and if both have it the values must match. For example, a.asin = "x"
 * and b.asin = null gives false, while both null passes.
 */
public boolean equals(LApplication that) {
  if (that == null)
    return false;

  // position is treated as always present on both sides, so its isset bit plays no part here and
  // only the two int values are compared.
  boolean this_present_position = true;
  boolean that_present_position = true;
  if (this_present_position || that_present_position) {
    if (!(this_present_position && that_present_position))
      return false;
    if (this.position != that.position)
      return false;
  }

  // The leading true does not change the result; presence comes from isSetId alone.
  boolean this_present_id = true && this.isSetId();
  boolean that_present_id = true && that.isSetId();
  if (this_present_id || that_present_id) {
    if (!(this_present_id && that_present_id))
      return false;
    // Safe to dereference id here, since both sides were just found non-null.
    if (!this.id.equals(that.id))
      return false;
  }

  boolean this_present_imageUri = true && this.isSetImageUri();
  boolean that_present_imageUri = true && that.isSetImageUri();
  if (this_present_imageUri || that_present_imageUri) {
    if (!(this_present_imageUri && that_present_imageUri))
      return false;
    if (!this.imageUri.equals(that.imageUri))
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

  boolean this_present_asin = true && this.isSetAsin();
  boolean that_present_asin = true && that.isSetAsin();
  if (this_present_asin || that_present_asin) {
    if (!(this_present_asin && that_present_asin))
      return false;
    if (!this.asin.equals(that.asin))
      return false;
  }

  boolean this_present_lockerString = true && this.isSetLockerString();
  boolean that_present_lockerString = true && that.isSetLockerString();
  if (this_present_lockerString || that_present_lockerString) {
    if (!(this_present_lockerString && that_present_lockerString))
      return false;
    if (!this.lockerString.equals(that.lockerString))
      return false;
  }

  // For optional primitives, presence bits decide first; two objects with isInstalled unset match
  // even if their stored booleans differ.
  boolean this_present_isInstalled = true && this.isSetIsInstalled();
  boolean that_present_isInstalled = true && that.isSetIsInstalled();
  if (this_present_isInstalled || that_present_isInstalled) {
    if (!(this_present_isInstalled && that_present_isInstalled))
      return false;
    if (this.isInstalled != that.isInstalled)
      return false;
  }

  boolean this_present_pinned = true && this.isSetPinned();
  boolean that_present_pinned = true && that.isSetPinned();
  if (this_present_pinned || that_present_pinned) {
    if (!(this_present_pinned && that_present_pinned))
      return false;
    if (this.pinned != that.pinned)
      return false;
  }

  boolean this_present_lastUpdateTime = true && this.isSetLastUpdateTime();
  boolean that_present_lastUpdateTime = true && that.isSetLastUpdateTime();
  if (this_present_lastUpdateTime || that_present_lastUpdateTime) {
    if (!(this_present_lastUpdateTime && that_present_lastUpdateTime))
      return false;
    if (this.lastUpdateTime != that.lastUpdateTime)
      return false;
  }

  boolean this_present_firstInstallTime = true && this.isSetFirstInstallTime();
  boolean that_present_firstInstallTime = true && that.isSetFirstInstallTime();
  if (this_present_firstInstallTime || that_present_firstInstallTime) {
    if (!(this_present_firstInstallTime && that_present_firstInstallTime))
      return false;
    if (this.firstInstallTime != that.firstInstallTime)
      return false;
  }

  boolean this_present_versionCode = true && this.isSetVersionCode();
  boolean that_present_versionCode = true && that.isSetVersionCode();
  if (this_present_versionCode || that_present_versionCode) {
    if (!(this_present_versionCode && that_present_versionCode))
      return false;
    if (this.versionCode != that.versionCode)
      return false;
  }

  boolean this_present_versionName = true && this.isSetVersionName();
  boolean that_present_versionName = true && that.isSetVersionName();
  if (this_present_versionName || that_present_versionName) {
    if (!(this_present_versionName && that_present_versionName))
      return false;
    if (!this.versionName.equals(that.versionName))
      return false;
  }

  // Every field matched, or was absent on both sides.
  return true;
}

@Override
public int hashCode() {
  return 0;
}

/**
 * Orders by class name if the classes differ, then field by field in id order: presence first,
 * then value. An unset field sorts before a set one because false compares below true; for
 * example, if this has no asin and other has one, Boolean.FALSE.compareTo(TRUE) is -1. Unlike
 * equals, position's isset bit is consulted here.
 */
public int compareTo(LApplication other) {
  if (!getClass().equals(other.getClass())) {
    return getClass().getName().compareTo(other.getClass().getName());
  }

  // Holds the result of the most recent comparison; the first nonzero one decides the order.
  int lastComparison = 0;

  lastComparison = Boolean.valueOf(isSetPosition()).compareTo(other.isSetPosition());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetPosition()) {
    // Values are compared only when both sides have the field, which the presence check above has
    // just guaranteed.
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.position, other.position);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetId()).compareTo(other.isSetId());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetId()) {
    // String values are compared in natural string order; for example "abc" sorts before "abd".
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.id, other.id);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetImageUri()).compareTo(other.isSetImageUri());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetImageUri()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.imageUri, other.imageUri);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetFriendlyName()).compareTo(other.isSetFriendlyName());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetFriendlyName()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.friendlyName, other.friendlyName);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetAsin()).compareTo(other.isSetAsin());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetAsin()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.asin, other.asin);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetLockerString()).compareTo(other.isSetLockerString());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetLockerString()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.lockerString, other.lockerString);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetIsInstalled()).compareTo(other.isSetIsInstalled());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetIsInstalled()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.isInstalled, other.isInstalled);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetPinned()).compareTo(other.isSetPinned());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetPinned()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.pinned, other.pinned);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetLastUpdateTime()).compareTo(other.isSetLastUpdateTime());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetLastUpdateTime()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.lastUpdateTime, other.lastUpdateTime);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetFirstInstallTime()).compareTo(other.isSetFirstInstallTime());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetFirstInstallTime()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.firstInstallTime, other.firstInstallTime);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetVersionCode()).compareTo(other.isSetVersionCode());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetVersionCode()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.versionCode, other.versionCode);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  lastComparison = Boolean.valueOf(isSetVersionName()).compareTo(other.isSetVersionName());
  if (lastComparison != 0) {
    return lastComparison;
  }
  if (isSetVersionName()) {
    lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.versionName, other.versionName);
    if (lastComparison != 0) {
      return lastComparison;
    }
  }
  // All twelve fields match in presence and value.
  return 0;
}

/**
 * Delegates to _Fields.findByThriftId, so an unknown id yields null rather than an exception.
 */
public _Fields fieldForId(int fieldId) {
  return _Fields.findByThriftId(fieldId);
}

/**
 * Picks the scheme matching the protocol's scheme class; each call gets a fresh scheme object from
 * the factory, which then fills this object.
 */
public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
  schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
}

/**
 * Same dispatch as read; the standard scheme validates before writing, the tuple scheme does not.
 */
public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
  schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
}

@Override
public String toString() {
  StringBuilder sb = new StringBuilder("LApplication(");
  boolean first = true;

  sb.append("position:");
  sb.append(this.position);
  // first becomes false after position, so every later field that is printed is preceded by ", ".
  first = false;
  if (!first) sb.append(", ");
  sb.append("id:");
  if (this.id == null) {
    sb.append("null");
  } else {
    sb.append(this.id);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("imageUri:");
  if (this.imageUri == null) {
    sb.append("null");
  } else {
    sb.append(this.imageUri);
  }
  first = false;
  if (!first) sb.append(", ");
  sb.append("friendlyName:");
  if (this.friendlyName == null) {
    sb.append("null");
  } else {
    sb.append(this.friendlyName);
  }
  first = false;
  // Optional fields are skipped entirely when unset, so no "null" ever appears for them.
  if (isSetAsin()) {
    if (!first) sb.append(", ");
    sb.append("asin:");
    if (this.asin == null) {
      sb.append("null");
    } else {
      sb.append(this.asin);
    }
    first = false;
  }
  if (isSetLockerString()) {
    if (!first) sb.append(", ");
    sb.append("lockerString:");
    if (this.lockerString == null) {
      sb.append("null");
    } else {
      sb.append(this.lockerString);
    }
    first = false;
  }
  if (isSetIsInstalled()) {
    if (!first) sb.append(", ");
    sb.append("isInstalled:");
    sb.append(this.isInstalled);
    first = false;
  }
  if (isSetPinned()) {
    if (!first) sb.append(", ");
    sb.append("pinned:");
    sb.append(this.pinned);
    first = false;
  }
  if (isSetLastUpdateTime()) {
    if (!first) sb.append(", ");
    sb.append("lastUpdateTime:");
    sb.append(this.lastUpdateTime);
    first = false;
  }
  if (isSetFirstInstallTime()) {
    if (!first) sb.append(", ");
    sb.append("firstInstallTime:");
    sb.append(this.firstInstallTime);
    first = false;
  }
  if (isSetVersionCode()) {
    if (!first) sb.append(", ");
    sb.append("versionCode:");
    sb.append(this.versionCode);
    first = false;
  }
  if (isSetVersionName()) {
    if (!first) sb.append(", ");
    sb.append("versionName:");
    if (this.versionName == null) {
      sb.append("null");
    } else {
      sb.append(this.versionName);
    }
    first = false;
  }
  sb.append(")");
  return sb.toString();
}

/**
 * Checks the three required strings in id order and throws on the first missing one, with the
 * object's toString in the message. It runs before every standard-scheme write and at the end of
 * every standard-scheme read.
 */
public void validate() throws org.apache.thrift.TException {
  // check for required fields
  if (!isSetId()) {
    throw new org.apache.thrift.protocol.TProtocolException("Required field 'id' was not present! Struct: " + toString());
  }

  if (!isSetImageUri()) {
    throw new org.apache.thrift.protocol.TProtocolException("Required field 'imageUri' was not present! Struct: " + toString());
  }

  if (!isSetFriendlyName()) {
    throw new org.apache.thrift.protocol.TProtocolException("Required field 'friendlyName' was not present! Struct: " + toString());
  }
}

/**
 * Java serialization stores the object as Thrift compact-protocol bytes on the object stream; any
 * TException is wrapped in an IOException so it fits the serialization contract.
 */
private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
  try {
    write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
  } catch (org.apache.thrift.TException te) {
    throw new java.io.IOException(te);
  }
}

/**
 * Reads the compact-protocol bytes written by writeObject; TException is wrapped the same way.
 */
private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
  try {
    // deserialization skips the constructor, so the isset flags are reset here
    __isset_bitfield = 0;
    read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
  } catch (org.apache.thrift.TException te) {
    throw new java.io.IOException(te);
  }
}

/**
 * Builds a new standard scheme on each request; the scheme keeps no state between calls.
 */
private static class LApplicationStandardSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
  public LApplicationStandardScheme getScheme() {
    return new LApplicationStandardScheme();
  }
}

/**
 * Reads and writes each field as a tagged entry (type plus id), so fields can appear in any order
 * and unknown ones can be skipped.
 */
private static class LApplicationStandardScheme extends org.apache.thrift.scheme.StandardScheme<LApplication> {

  /**
   * Loops over tagged fields until STOP. A known id with the expected type is stored and marked
   * present; a type mismatch or unknown id is skipped. The object is not cleared first, so fields
   * missing from the stream keep their previous values, and a repeated id overwrites the earlier
   * value.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot, LApplication struct) throws org.apache.thrift.TException {
    org.apache.thrift.protocol.TField schemeField;
    // Begins the struct on the protocol; protocols without struct framing treat this as a no-op.
    iprot.readStructBegin();
    while (true)
    {
      schemeField = iprot.readFieldBegin();
      // STOP marks the end of the struct's fields, matching writeFieldStop on the writing side.
      if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
        break;
      }
      switch (schemeField.id) {
        case 1: // POSITION
          if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
            struct.position = iprot.readI32();
            struct.setPositionIsSet(true);
          } else { 
            // A field with the right id but the wrong wire type is consumed and discarded, leaving
            // the field unchanged.
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2: // ID
          if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
            struct.id = iprot.readString();
            // setIdIsSet(true) does nothing for strings; the non-null value just read is what
            // makes id present.
            struct.setIdIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3: // IMAGE_URI
          if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
            struct.imageUri = iprot.readString();
            struct.setImageUriIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4: // FRIENDLY_NAME
          if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
            struct.friendlyName = iprot.readString();
            struct.setFriendlyNameIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5: // ASIN
          if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
            struct.asin = iprot.readString();
            struct.setAsinIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 6: // LOCKER_STRING
          if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
            struct.lockerString = iprot.readString();
            struct.setLockerStringIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 7: // IS_INSTALLED
          if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
            struct.isInstalled = iprot.readBool();
            struct.setIsInstalledIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 8: // PINNED
          if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
            struct.pinned = iprot.readBool();
            struct.setPinnedIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 9: // LAST_UPDATE_TIME
          if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
            struct.lastUpdateTime = iprot.readI64();
            struct.setLastUpdateTimeIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 10: // FIRST_INSTALL_TIME
          if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
            struct.firstInstallTime = iprot.readI64();
            struct.setFirstInstallTimeIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 11: // VERSION_CODE
          if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
            struct.versionCode = iprot.readI32();
            struct.setVersionCodeIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 12: // VERSION_NAME
          if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
            struct.versionName = iprot.readString();
            struct.setVersionNameIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default:
          // An unrecognised id is consumed and discarded, so streams carrying fields this class
          // does not know still read.
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
      }
      // Closes the current field before reading the next header.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // check for required fields of primitive type, which can't be checked in the validate method
    if (!struct.isSetPosition()) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'position' was not found in serialized data! Struct: " + toString());
    }
    // Runs only after position is confirmed, so a missing id, imageUri or friendlyName raises
    // TProtocolException here.
    struct.validate();
  }

  /**
   * Validates first, so a null required string throws before anything reaches the protocol.
   * Position is always written; the other fields are written in id order and only when present.
   */
  public void write(org.apache.thrift.protocol.TProtocol oprot, LApplication struct) throws org.apache.thrift.TException {
    struct.validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // position is written unconditionally, using its stored value even when its isset bit is
    // clear.
    oprot.writeFieldBegin(POSITION_FIELD_DESC);
    oprot.writeI32(struct.position);
    oprot.writeFieldEnd();
    // Required strings are skipped only when null, which validate has already ruled out.
    if (struct.id != null) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(struct.id);
      oprot.writeFieldEnd();
    }
    if (struct.imageUri != null) {
      oprot.writeFieldBegin(IMAGE_URI_FIELD_DESC);
      oprot.writeString(struct.imageUri);
      oprot.writeFieldEnd();
    }
    if (struct.friendlyName != null) {
      oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
      oprot.writeString(struct.friendlyName);
      oprot.writeFieldEnd();
    }
    // The null test and isSetAsin are the same condition, so asin is written exactly when it is
    // non-null.
    if (struct.asin != null) {
      if (struct.isSetAsin()) {
        oprot.writeFieldBegin(ASIN_FIELD_DESC);
        oprot.writeString(struct.asin);
        oprot.writeFieldEnd();
      }
    }
    if (struct.lockerString != null) {
      if (struct.isSetLockerString()) {
        oprot.writeFieldBegin(LOCKER_STRING_FIELD_DESC);
        oprot.writeString(struct.lockerString);
        oprot.writeFieldEnd();
      }
    }
    // Optional primitives are written only when their presence bit is set; an unset field with a
    // nonzero stored value is left out.
    if (struct.isSetIsInstalled()) {
      oprot.writeFieldBegin(IS_INSTALLED_FIELD_DESC);
      oprot.writeBool(struct.isInstalled);
      oprot.writeFieldEnd();
    }
    if (struct.isSetPinned()) {
      oprot.writeFieldBegin(PINNED_FIELD_DESC);
      oprot.writeBool(struct.pinned);
      oprot.writeFieldEnd();
    }
    if (struct.isSetLastUpdateTime()) {
      oprot.writeFieldBegin(LAST_UPDATE_TIME_FIELD_DESC);
      oprot.writeI64(struct.lastUpdateTime);
      oprot.writeFieldEnd();
    }
    if (struct.isSetFirstInstallTime()) {
      oprot.writeFieldBegin(FIRST_INSTALL_TIME_FIELD_DESC);
      oprot.writeI64(struct.firstInstallTime);
      oprot.writeFieldEnd();
    }
    if (struct.isSetVersionCode()) {
      oprot.writeFieldBegin(VERSION_CODE_FIELD_DESC);
      oprot.writeI32(struct.versionCode);
      oprot.writeFieldEnd();
    }
    if (struct.versionName != null) {
      if (struct.isSetVersionName()) {
        oprot.writeFieldBegin(VERSION_NAME_FIELD_DESC);
        oprot.writeString(struct.versionName);
        oprot.writeFieldEnd();
      }
    }
    // Ends the field list so the reader's loop sees STOP and exits.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}

/**
 * Builds a new tuple scheme per request; like the standard factory it holds no state.
 */
private static class LApplicationTupleSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
  public LApplicationTupleScheme getScheme() {
    return new LApplicationTupleScheme();
  }
}

/**
 * Writes values without ids or types, so writer and reader must use exactly the same field order
 * and bit layout. The protocol must be a TTupleProtocol, otherwise the cast throws
 * ClassCastException, and validate is not called by either method.
 */
private static class LApplicationTupleScheme extends org.apache.thrift.scheme.TupleScheme<LApplication> {

  @Override
  public void write(org.apache.thrift.protocol.TProtocol prot, LApplication struct) throws org.apache.thrift.TException {
    org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
    // The four required values are written unconditionally and first, in id order, with no
    // presence information.
    oprot.writeI32(struct.position);
    oprot.writeString(struct.id);
    oprot.writeString(struct.imageUri);
    oprot.writeString(struct.friendlyName);
    // Bits 0 to 7 flag asin, lockerString, isInstalled, pinned, lastUpdateTime, firstInstallTime,
    // versionCode and versionName in that order. For example, asin and pinned set gives bits 0 and
    // 3.
    BitSet optionals = new BitSet();
    if (struct.isSetAsin()) {
      optionals.set(0);
    }
    if (struct.isSetLockerString()) {
      optionals.set(1);
    }
    if (struct.isSetIsInstalled()) {
      optionals.set(2);
    }
    if (struct.isSetPinned()) {
      optionals.set(3);
    }
    if (struct.isSetLastUpdateTime()) {
      optionals.set(4);
    }
    if (struct.isSetFirstInstallTime()) {
      optionals.set(5);
    }
    if (struct.isSetVersionCode()) {
      optionals.set(6);
    }
    if (struct.isSetVersionName()) {
      optionals.set(7);
    }
    // Writes the mask as exactly 8 bits, the count the reader passes to readBitSet.
    oprot.writeBitSet(optionals, 8);
    // Values follow in the same order as the bits, and only for set bits, so the reader knows how
    // many values to expect from the mask alone.
    if (struct.isSetAsin()) {
      oprot.writeString(struct.asin);
    }
    if (struct.isSetLockerString()) {
      oprot.writeString(struct.lockerString);
    }
    if (struct.isSetIsInstalled()) {
      oprot.writeBool(struct.isInstalled);
    }
    if (struct.isSetPinned()) {
      oprot.writeBool(struct.pinned);
    }
    if (struct.isSetLastUpdateTime()) {
      oprot.writeI64(struct.lastUpdateTime);
    }
    if (struct.isSetFirstInstallTime()) {
      oprot.writeI64(struct.firstInstallTime);
    }
    if (struct.isSetVersionCode()) {
      oprot.writeI32(struct.versionCode);
    }
    if (struct.isSetVersionName()) {
      oprot.writeString(struct.versionName);
    }
  }

  @Override
  public void read(org.apache.thrift.protocol.TProtocol prot, LApplication struct) throws org.apache.thrift.TException {
    // Mirrors write: the same cast requirement applies, and the read order must match the write
    // order exactly.
    org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
    // Required values are read unconditionally and marked present, since the tuple writer always
    // emits them.
    struct.position = iprot.readI32();
    struct.setPositionIsSet(true);
    struct.id = iprot.readString();
    struct.setIdIsSet(true);
    struct.imageUri = iprot.readString();
    struct.setImageUriIsSet(true);
    struct.friendlyName = iprot.readString();
    struct.setFriendlyNameIsSet(true);
    // Reads the 8-bit mask written by write; each set bit means the matching optional value
    // follows in the stream.
    BitSet incoming = iprot.readBitSet(8);
    // An optional field whose bit is clear is not touched, so it keeps whatever value the object
    // held before the read.
    if (incoming.get(0)) {
      struct.asin = iprot.readString();
      struct.setAsinIsSet(true);
    }
    if (incoming.get(1)) {
      struct.lockerString = iprot.readString();
      struct.setLockerStringIsSet(true);
    }
    if (incoming.get(2)) {
      struct.isInstalled = iprot.readBool();
      struct.setIsInstalledIsSet(true);
    }
    if (incoming.get(3)) {
      struct.pinned = iprot.readBool();
      struct.setPinnedIsSet(true);
    }
    if (incoming.get(4)) {
      struct.lastUpdateTime = iprot.readI64();
      struct.setLastUpdateTimeIsSet(true);
    }
    if (incoming.get(5)) {
      struct.firstInstallTime = iprot.readI64();
      struct.setFirstInstallTimeIsSet(true);
    }
    if (incoming.get(6)) {
      struct.versionCode = iprot.readI32();
      struct.setVersionCodeIsSet(true);
    }
    if (incoming.get(7)) {
      struct.versionName = iprot.readString();
      struct.setVersionNameIsSet(true);
    }
  }
}

/** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
public enum _Fields implements org.apache.thrift.TFieldIdEnum {
  /**
   * Each constant pairs a wire id with a field name; these ids must match the descriptors and
   * scheme switch cases above. Declaration order also fixes the EnumMap order of metaDataMap.
   */
  POSITION((short)1, "position"),
  ID((short)2, "id"),
  IMAGE_URI((short)3, "imageUri"),
  FRIENDLY_NAME((short)4, "friendlyName"),
  ASIN((short)5, "asin"),
  LOCKER_STRING((short)6, "lockerString"),
  IS_INSTALLED((short)7, "isInstalled"),
  PINNED((short)8, "pinned"),
  LAST_UPDATE_TIME((short)9, "lastUpdateTime"),
  FIRST_INSTALL_TIME((short)10, "firstInstallTime"),
  VERSION_CODE((short)11, "versionCode"),
  VERSION_NAME((short)12, "versionName");

  /**
   * Name-to-field index, filled once when the enum class initialises and read-only afterwards.
   */
  private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

  static {
    // EnumSet.allOf covers every constant, so each field name is indexed exactly once.
    for (_Fields field : EnumSet.allOf(_Fields.class)) {
      byName.put(field.getFieldName(), field);
    }
  }

  /** Returns the field with the given thrift id, or null if there is none. */
  public static _Fields findByThriftId(int fieldId) {
    // Maps a wire id to its field; any id other than 1 to 12, such as 0 or 13, returns null.
    switch(fieldId) {
      case 1: // POSITION
        return POSITION;
      case 2: // ID
        return ID;
      case 3: // IMAGE_URI
        return IMAGE_URI;
      case 4: // FRIENDLY_NAME
        return FRIENDLY_NAME;
      case 5: // ASIN
        return ASIN;
      case 6: // LOCKER_STRING
        return LOCKER_STRING;
      case 7: // IS_INSTALLED
        return IS_INSTALLED;
      case 8: // PINNED
        return PINNED;
      case 9: // LAST_UPDATE_TIME
        return LAST_UPDATE_TIME;
      case 10: // FIRST_INSTALL_TIME
        return FIRST_INSTALL_TIME;
      case 11: // VERSION_CODE
        return VERSION_CODE;
      case 12: // VERSION_NAME
        return VERSION_NAME;
      default:
        return null;
    }
  }

  /** Returns the field with the given thrift id, throwing if there is none. */
  public static _Fields findByThriftIdOrThrow(int fieldId) {
    // Same lookup but strict: for example, 13 throws IllegalArgumentException with the message
    // "Field 13 doesn't exist!".
    _Fields fields = findByThriftId(fieldId);
    if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    return fields;
  }

  /** Returns the field with the given name, or null if there is none. */
  public static _Fields findByName(String name) {
    // Exact, case-sensitive lookup: "imageUri" returns IMAGE_URI, while "image_uri" or "ImageUri"
    // returns null.
    return byName.get(name);
  }

  /**
   * The wire id used in field headers; stored as a short, matching the width of Thrift field ids.
   */
  private final short _thriftId;
  private final String _fieldName;

  _Fields(short thriftId, String fieldName) {
    _thriftId = thriftId;
    _fieldName = fieldName;
  }

  public short getThriftFieldId() {
    return _thriftId;
  }

  /**
   * Returns the field name as it appears in descriptors, metadata and toString output.
   */
  public String getFieldName() {
    return _fieldName;
  }
}

}

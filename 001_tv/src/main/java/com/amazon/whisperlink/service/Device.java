/*
 * Holds one device record as a Thrift struct of nine numbered fields and converts it to and from a
 * TProtocol stream. Object fields count as set when non-null, while the two int fields, deviceType
 * and extProtocolVersion, track presence in a two-slot boolean array; equals, hashCode, compareTo,
 * write and toString consult these presence tests. read walks incoming fields by id, fills the
 * matching members, skips unknown or mistyped ones and then calls validate; write calls validate
 * first and emits only present fields, except deviceType, which it always writes. The copy
 * constructor and deepCopy build new ExtendedInfo and Route objects rather than reusing the
 * source's.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class Device
  implements TSerializable, Comparable, Serializable
{
  /**
   * Wire descriptors used by write: each pairs a field name with the Thrift type and numeric id
   * that read matches on, so the ids here and the case labels in read must agree.
   */
  private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short)1);
  private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short)2);
  private static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", TType.I32, (short)3);
  private static final TField EX_INFO_FIELD_DESC = new TField("exInfo", TType.STRUCT, (short)4);
  private static final TField ROUTES_FIELD_DESC = new TField("routes", TType.MAP, (short)5);
  private static final TField ACCOUNT_HINT_FIELD_DESC = new TField("accountHint", TType.STRING, (short)6);
  private static final TField FAMILY_HINT_FIELD_DESC = new TField("familyHint", TType.STRING, (short)7);
  private static final TField CDS_ID_FIELD_DESC = new TField("cdsId", TType.STRING, (short)8);
  private static final TField EXT_PROTOCOL_VERSION_FIELD_DESC = new TField("extProtocolVersion", TType.I32, (short)9);
  /**
   * Indexes into __isset_vector; primitives cannot be null, so their presence is kept there
   * instead.
   */
  private static final int __DEVICETYPE_ISSET_ID = 0;
  private static final int __EXTPROTOCOLVERSION_ISSET_ID = 1;
  /**
   * Public fields may be assigned directly, which bypasses the isset bits for deviceType and
   * extProtocolVersion.
   */
  public String friendlyName;
  public String uuid;
  public int deviceType;
  public ExtendedInfo exInfo;
  /**
   * Keyed by string; values are Route structs serialized as a Thrift map of STRING to STRUCT.
   */
  public Map<String, Route> routes;
  public String accountHint;
  public String familyHint;
  public String cdsId;
  public int extProtocolVersion;
  /**
   * Slot 0 tracks deviceType and slot 1 tracks extProtocolVersion; both start false, so a fresh
   * Device reports those two as unset.
   */
  private boolean[] __isset_vector = new boolean[2];

  /**
   * Leaves every object field null and both isset bits false.
   */
  public Device()
  {
  }

  /**
   * Marks deviceType present but not extProtocolVersion, which stays unset with value 0.
   */
  public Device(String friendlyName, String uuid, int deviceType)
  {
    this();
    this.friendlyName = friendlyName;
    this.uuid = uuid;
    this.deviceType = deviceType;
    this.__isset_vector[0] = true;
  }

  /**
   * Copies the presence bits first so the primitive fields keep the same set or unset state as the
   * source, then copies object fields only when present.
   */
  public Device(Device other)
  {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetFriendlyName())
    {
      this.friendlyName = other.friendlyName;
    }
    if (other.isSetUuid())
    {
      this.uuid = other.uuid;
    }
    // Primitives are copied unconditionally; the isset bits copied above decide whether the value
    // counts.
    this.deviceType = other.deviceType;
    if (other.isSetExInfo())
    {
      this.exInfo = new ExtendedInfo(other.exInfo);
    }
    if (other.isSetRoutes())
    {
      // A new map with a new Route per entry, so edits to a copied Route do not reach the source;
      // keys are shared since strings are immutable.
      Map __this__routes = new HashMap();
      for (Map.Entry other_element : other.routes.entrySet())
      {
        String other_element_key = (String)other_element.getKey();
        Route other_element_value = (Route)other_element.getValue();

        Route __this__routes_copy_value = new Route(other_element_value);

        __this__routes.put(other_element_key, __this__routes_copy_value);
      }
      this.routes = __this__routes;
    }
    if (other.isSetAccountHint())
    {
      this.accountHint = other.accountHint;
    }
    if (other.isSetFamilyHint())
    {
      this.familyHint = other.familyHint;
    }
    if (other.isSetCdsId())
    {
      this.cdsId = other.cdsId;
    }
    this.extProtocolVersion = other.extProtocolVersion;
  }

  /**
   * Same result as the copy constructor; see it for what is duplicated.
   */
  public Device deepCopy()
  {
    return new Device(this);
  }

  /**
   * Returns the struct to the state of the no-argument constructor: all references null, both
   * primitives 0 and flagged unset.
   */
  public void clear()
  {
    this.friendlyName = null;
    this.uuid = null;
    setDeviceTypeIsSet(false);
    this.deviceType = 0;
    this.exInfo = null;
    this.routes = null;
    this.accountHint = null;
    this.familyHint = null;
    this.cdsId = null;
    setExtProtocolVersionIsSet(false);
    this.extProtocolVersion = 0;
  }

  public String getFriendlyName()
  {
    return this.friendlyName;
  }

  public void setFriendlyName(String friendlyName)
  {
    this.friendlyName = friendlyName;
  }

  public void unsetFriendlyName()
  {
    this.friendlyName = null;
  }

  public boolean isSetFriendlyName()
  {
    return this.friendlyName != null;
  }

  /**
   * Passing true has no effect, because an object field is set only by holding a non-null value;
   * passing false nulls the field.
   */
  public void setFriendlyNameIsSet(boolean value)
  {
    if (!value)
      this.friendlyName = null;
  }

  public String getUuid()
  {
    return this.uuid;
  }

  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }

  public void unsetUuid()
  {
    this.uuid = null;
  }

  public boolean isSetUuid()
  {
    return this.uuid != null;
  }

  public void setUuidIsSet(boolean value)
  {
    if (!value)
      this.uuid = null;
  }

  public int getDeviceType()
  {
    return this.deviceType;
  }

  public void setDeviceType(int deviceType)
  {
    this.deviceType = deviceType;
    // Setting a value always marks it present, even when the value is 0.
    this.__isset_vector[0] = true;
  }

  /**
   * Only clears the flag; the old number stays in deviceType, and equals, hashCode and write still
   * use it because they treat deviceType as always present.
   */
  public void unsetDeviceType()
  {
    this.__isset_vector[0] = false;
  }

  public boolean isSetDeviceType()
  {
    return this.__isset_vector[0];
  }

  public void setDeviceTypeIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public ExtendedInfo getExInfo()
  {
    return this.exInfo;
  }

  public void setExInfo(ExtendedInfo exInfo)
  {
    this.exInfo = exInfo;
  }

  public void unsetExInfo()
  {
    this.exInfo = null;
  }

  public boolean isSetExInfo()
  {
    return this.exInfo != null;
  }

  public void setExInfoIsSet(boolean value)
  {
    if (!value)
      this.exInfo = null;
  }

  /**
   * Returns 0 for a null map, so callers need not test isSetRoutes first.
   */
  public int getRoutesSize()
  {
    return this.routes == null ? 0 : this.routes.size();
  }

  /**
   * Creates the map lazily on first insert; a later put with the same key replaces the earlier
   * Route.
   */
  public void putToRoutes(String key, Route val)
  {
    if (this.routes == null)
    {
      this.routes = new HashMap();
    }
    this.routes.put(key, val);
  }

  public Map<String, Route> getRoutes()
  {
    return this.routes;
  }

  /**
   * Stores the caller's map reference as is, so later changes to that map show up in this Device.
   */
  public void setRoutes(Map<String, Route> routes)
  {
    this.routes = routes;
  }

  public void unsetRoutes()
  {
    this.routes = null;
  }

  public boolean isSetRoutes()
  {
    return this.routes != null;
  }

  public void setRoutesIsSet(boolean value)
  {
    if (!value)
      this.routes = null;
  }

  public String getAccountHint()
  {
    return this.accountHint;
  }

  public void setAccountHint(String accountHint)
  {
    this.accountHint = accountHint;
  }

  public void unsetAccountHint()
  {
    this.accountHint = null;
  }

  public boolean isSetAccountHint()
  {
    return this.accountHint != null;
  }

  public void setAccountHintIsSet(boolean value)
  {
    if (!value)
      this.accountHint = null;
  }

  public String getFamilyHint()
  {
    return this.familyHint;
  }

  public void setFamilyHint(String familyHint)
  {
    this.familyHint = familyHint;
  }

  public void unsetFamilyHint()
  {
    this.familyHint = null;
  }

  public boolean isSetFamilyHint()
  {
    return this.familyHint != null;
  }

  public void setFamilyHintIsSet(boolean value)
  {
    if (!value)
      this.familyHint = null;
  }

  public String getCdsId()
  {
    return this.cdsId;
  }

  public void setCdsId(String cdsId)
  {
    this.cdsId = cdsId;
  }

  public void unsetCdsId()
  {
    this.cdsId = null;
  }

  public boolean isSetCdsId()
  {
    return this.cdsId != null;
  }

  public void setCdsIdIsSet(boolean value)
  {
    if (!value)
      this.cdsId = null;
  }

  public int getExtProtocolVersion()
  {
    return this.extProtocolVersion;
  }

  public void setExtProtocolVersion(int extProtocolVersion)
  {
    this.extProtocolVersion = extProtocolVersion;
    // Marks the field present, which is what makes write emit field 9 and toString show it.
    this.__isset_vector[1] = true;
  }

  public void unsetExtProtocolVersion()
  {
    this.__isset_vector[1] = false;
  }

  public boolean isSetExtProtocolVersion()
  {
    return this.__isset_vector[1];
  }

  public void setExtProtocolVersionIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }

  /**
   * Any non-Device argument, including null, is unequal.
   */
  @Override
  public boolean equals(Object that)
  {
    if (that == null)
    {
      return false;
    }
    if ((that instanceof Device))
    {
      return equals((Device)that);
    }
    return false;
  }

  /**
   * For each field, two unset values match, one set and one unset do not match, and two set values
   * are compared by value.
   */
  public boolean equals(Device that)
  {
    if (that == null)
    {
      return false;
    }

    boolean this_present_friendlyName = isSetFriendlyName();
    boolean that_present_friendlyName = that.isSetFriendlyName();
    // The combined test lets two unset fields pass while catching the case where only one side is
    // set.
    if ((this_present_friendlyName) || (that_present_friendlyName))
    {
      if ((!this_present_friendlyName) || (!that_present_friendlyName)) {
        return false;
      }
      if (!this.friendlyName.equals(that.friendlyName))
        return false; 
    }
    boolean this_present_uuid = isSetUuid();
    boolean that_present_uuid = that.isSetUuid();
    if ((this_present_uuid) || (that_present_uuid))
    {
      if ((!this_present_uuid) || (!that_present_uuid)) {
        return false;
      }
      if (!this.uuid.equals(that.uuid))
        return false; 
    }
    // deviceType is treated as present on both sides, so its raw values are compared whatever the
    // isset bit says; two Devices differing only in that bit are equal.
    boolean this_present_deviceType = true;
    boolean that_present_deviceType = true;
    if ((this_present_deviceType) || (that_present_deviceType))
    {
      if ((!this_present_deviceType) || (!that_present_deviceType)) {
        return false;
      }
      if (this.deviceType != that.deviceType)
        return false; 
    }
    boolean this_present_exInfo = isSetExInfo();
    boolean that_present_exInfo = that.isSetExInfo();
    if ((this_present_exInfo) || (that_present_exInfo))
    {
      if ((!this_present_exInfo) || (!that_present_exInfo)) {
        return false;
      }
      if (!this.exInfo.equals(that.exInfo))
        return false; 
    }
    boolean this_present_routes = isSetRoutes();
    boolean that_present_routes = that.isSetRoutes();
    if ((this_present_routes) || (that_present_routes))
    {
      if ((!this_present_routes) || (!that_present_routes)) {
        return false;
      }
      // Map equality compares every key and uses Route.equals on the values, so order of insertion
      // does not matter.
      if (!this.routes.equals(that.routes))
        return false; 
    }
    boolean this_present_accountHint = isSetAccountHint();
    boolean that_present_accountHint = that.isSetAccountHint();
    if ((this_present_accountHint) || (that_present_accountHint))
    {
      if ((!this_present_accountHint) || (!that_present_accountHint)) {
        return false;
      }
      if (!this.accountHint.equals(that.accountHint))
        return false; 
    }
    boolean this_present_familyHint = isSetFamilyHint();
    boolean that_present_familyHint = that.isSetFamilyHint();
    if ((this_present_familyHint) || (that_present_familyHint))
    {
      if ((!this_present_familyHint) || (!that_present_familyHint)) {
        return false;
      }
      if (!this.familyHint.equals(that.familyHint))
        return false; 
    }
    boolean this_present_cdsId = isSetCdsId();
    boolean that_present_cdsId = that.isSetCdsId();
    if ((this_present_cdsId) || (that_present_cdsId))
    {
      if ((!this_present_cdsId) || (!that_present_cdsId)) {
        return false;
      }
      if (!this.cdsId.equals(that.cdsId))
        return false; 
    }
    boolean this_present_extProtocolVersion = isSetExtProtocolVersion();
    boolean that_present_extProtocolVersion = that.isSetExtProtocolVersion();
    if ((this_present_extProtocolVersion) || (that_present_extProtocolVersion))
    {
      if ((!this_present_extProtocolVersion) || (!that_present_extProtocolVersion)) {
        return false;
      }
      if (this.extProtocolVersion != that.extProtocolVersion)
        return false; 
    }
    return true;
  }

  /**
   * Folds in a presence flag before each present value, mirroring equals so that equal Devices
   * produce equal hashes.
   */
  @Override
  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_friendlyName = isSetFriendlyName();
    builder.append(present_friendlyName);
    if (present_friendlyName)
      builder.append(this.friendlyName);
    boolean present_uuid = isSetUuid();
    builder.append(present_uuid);
    if (present_uuid)
      builder.append(this.uuid);
    // Hard-coded true matches the treatment of deviceType in equals.
    boolean present_deviceType = true;
    builder.append(present_deviceType);
    if (present_deviceType)
      builder.append(this.deviceType);
    boolean present_exInfo = isSetExInfo();
    builder.append(present_exInfo);
    if (present_exInfo)
      builder.append(this.exInfo);
    boolean present_routes = isSetRoutes();
    builder.append(present_routes);
    if (present_routes)
      builder.append(this.routes);
    boolean present_accountHint = isSetAccountHint();
    builder.append(present_accountHint);
    if (present_accountHint)
      builder.append(this.accountHint);
    boolean present_familyHint = isSetFamilyHint();
    builder.append(present_familyHint);
    if (present_familyHint)
      builder.append(this.familyHint);
    boolean present_cdsId = isSetCdsId();
    builder.append(present_cdsId);
    if (present_cdsId)
      builder.append(this.cdsId);
    boolean present_extProtocolVersion = isSetExtProtocolVersion();
    builder.append(present_extProtocolVersion);
    if (present_extProtocolVersion)
    {
      builder.append(this.extProtocolVersion);
    }
    return builder.toHashCode();
  }

  /**
   * Orders by field id: for each field an unset value sorts before a set one, and the first
   * differing field decides the result.
   */
  @Override
  public int compareTo(Object otherObject)
  {
    // Objects of another class are ordered by class name; a null argument throws
    // NullPointerException from getClass.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    Device other = (Device)otherObject;

    int lastComparison = 0;

    // Boolean comparison puts false before true, so a Device without friendlyName sorts ahead of
    // one that has it.
    lastComparison = TBaseHelper.compareTo(isSetFriendlyName(), other.isSetFriendlyName());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetFriendlyName())
    {
      lastComparison = TBaseHelper.compareTo(this.friendlyName, other.friendlyName);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetUuid(), other.isSetUuid());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetUuid())
    {
      lastComparison = TBaseHelper.compareTo(this.uuid, other.uuid);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    // Unlike equals, this step does consult the deviceType isset bit.
    lastComparison = TBaseHelper.compareTo(isSetDeviceType(), other.isSetDeviceType());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetDeviceType())
    {
      lastComparison = TBaseHelper.compareTo(this.deviceType, other.deviceType);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetExInfo(), other.isSetExInfo());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetExInfo())
    {
      // Delegates to ExtendedInfo's own ordering; both sides are non-null here because the
      // presence check above passed.
      lastComparison = this.exInfo.compareTo(other.exInfo);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetRoutes(), other.isSetRoutes());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetRoutes())
    {
      // Compares the two route maps through TBaseHelper once both are known to be present.
      lastComparison = TBaseHelper.compareTo(this.routes, other.routes);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetAccountHint(), other.isSetAccountHint());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetAccountHint())
    {
      lastComparison = TBaseHelper.compareTo(this.accountHint, other.accountHint);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetFamilyHint(), other.isSetFamilyHint());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetFamilyHint())
    {
      lastComparison = TBaseHelper.compareTo(this.familyHint, other.familyHint);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetCdsId(), other.isSetCdsId());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetCdsId())
    {
      lastComparison = TBaseHelper.compareTo(this.cdsId, other.cdsId);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetExtProtocolVersion(), other.isSetExtProtocolVersion());
    if (lastComparison != 0)
    {
      return lastComparison;
    }
    if (isSetExtProtocolVersion())
    {
      lastComparison = TBaseHelper.compareTo(this.extProtocolVersion, other.extProtocolVersion);
      if (lastComparison != 0)
      {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Fills this object from the stream without clearing it first, so a field absent from the input
   * keeps whatever value it already had.
   */
  @Override
  public void read(TProtocol iprot)
    throws TException
  {
    TField __field = null;
    iprot.readStructBegin();
    while (true)
    {
      // Each loop reads one field header; a STOP type marks the end of the struct.
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) {
        break;
      }
      // Dispatches on the field id; a known id with an unexpected wire type is skipped rather than
      // read, leaving that member unchanged.
      switch (__field.id)
      {
      case 1:
        if (__field.type == TType.STRING)
        {
          this.friendlyName = iprot.readString();
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 2:
        if (__field.type == TType.STRING)
        {
          this.uuid = iprot.readString();
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 3:
        if (__field.type == TType.I32)
        {
          this.deviceType = iprot.readI32();
          // The wire value alone does not mark presence, so the bit is set explicitly after
          // reading.
          setDeviceTypeIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 4:
        if (__field.type == TType.STRUCT)
        {
          // A fresh ExtendedInfo is built and read in place, replacing any earlier one.
          this.exInfo = new ExtendedInfo();
          this.exInfo.read(iprot);
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 5:
        if (__field.type == TType.MAP)
        {
          // The map header gives the entry count; each entry is then a string key followed by a
          // Route struct, read in that order.
          TMap routesMap = iprot.readMapBegin();
          // The initial capacity is twice the entry count, for example 6 for 3 routes, so the map
          // need not grow while filling.
          this.routes = new HashMap(2 * routesMap.size);
          for (int i = 0; i < routesMap.size; i++)
          {
            String key = iprot.readString();
            Route route = new Route();
            route.read(iprot);
            this.routes.put(key, route);
          }
          iprot.readMapEnd();
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 6:
        if (__field.type == TType.STRING)
        {
          this.accountHint = iprot.readString();
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 7:
        if (__field.type == TType.STRING)
        {
          this.familyHint = iprot.readString();
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 8:
        if (__field.type == TType.STRING)
        {
          this.cdsId = iprot.readString();
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 9:
        if (__field.type == TType.I32)
        {
          this.extProtocolVersion = iprot.readI32();
          setExtProtocolVersionIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      // Field ids this struct does not know are consumed and discarded so the stream stays aligned
      // for the next field.
      default:
        TProtocolUtil.skip(iprot, __field.type);
      }

      // Called for every field, including skipped ones, to close the field before the next header
      // is read.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs only after the whole struct, including the STOP marker, has been consumed.
    validate();
  }

  /**
   * Emits fields in ascending id order; object fields are omitted when null, and
   * extProtocolVersion is omitted when its isset bit is false.
   */
  @Override
  public void write(TProtocol oprot)
    throws TException
  {
    // Called before any bytes are written, so a failure leaves the output untouched.
    validate();

    oprot.writeStructBegin(new TStruct("Device"));
    if (this.friendlyName != null)
    {
      oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
      oprot.writeString(this.friendlyName);
      oprot.writeFieldEnd();
    }
    if (this.uuid != null)
    {
      oprot.writeFieldBegin(UUID_FIELD_DESC);
      oprot.writeString(this.uuid);
      oprot.writeFieldEnd();
    }
    // deviceType is always written, even when unset, in which case its current value (0 after
    // clear) goes out.
    oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
    oprot.writeI32(this.deviceType);
    oprot.writeFieldEnd();
    // The non-null test and isSetExInfo are the same check, since presence of an object field
    // means non-null.
    if ((this.exInfo != null) && (isSetExInfo()))
    {
      oprot.writeFieldBegin(EX_INFO_FIELD_DESC);
      this.exInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if ((this.routes != null) && (isSetRoutes()))
    {
      oprot.writeFieldBegin(ROUTES_FIELD_DESC);
      // The header declares STRING keys, STRUCT values and the entry count, which must equal the
      // number of pairs written below.
      oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.routes.size()));

      for (Map.Entry entry : this.routes.entrySet())
      {
        oprot.writeString((String)entry.getKey());
        ((Route)entry.getValue()).write(oprot);
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    if ((this.accountHint != null) && (isSetAccountHint()))
    {
      oprot.writeFieldBegin(ACCOUNT_HINT_FIELD_DESC);
      oprot.writeString(this.accountHint);
      oprot.writeFieldEnd();
    }
    if ((this.familyHint != null) && (isSetFamilyHint()))
    {
      oprot.writeFieldBegin(FAMILY_HINT_FIELD_DESC);
      oprot.writeString(this.familyHint);
      oprot.writeFieldEnd();
    }
    if ((this.cdsId != null) && (isSetCdsId()))
    {
      oprot.writeFieldBegin(CDS_ID_FIELD_DESC);
      oprot.writeString(this.cdsId);
      oprot.writeFieldEnd();
    }
    // Written only when flagged, so a value of 0 that was never set does not appear on the wire.
    if (isSetExtProtocolVersion())
    {
      oprot.writeFieldBegin(EXT_PROTOCOL_VERSION_FIELD_DESC);
      oprot.writeI32(this.extProtocolVersion);
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends the field loop in read.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * The first three fields always appear, so a fresh Device prints as Device(friendlyName:null,
   * uuid:null, deviceType:0); the others appear only when present.
   */
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer("Device(");
    sb.append("friendlyName:");
    if (this.friendlyName == null)
    {
      sb.append("null");
    }
    else
    {
      sb.append(this.friendlyName);
    }
    sb.append(", ");
    sb.append("uuid:");
    if (this.uuid == null)
    {
      sb.append("null");
    }
    else
    {
      sb.append(this.uuid);
    }
    sb.append(", ");
    sb.append("deviceType:");
    sb.append(this.deviceType);
    // Because presence here means non-null, the null branch inside cannot be reached for exInfo,
    // and the same holds for the other object fields below.
    if (isSetExInfo())
    {
      sb.append(", ");
      sb.append("exInfo:");
      if (this.exInfo == null)
      {
        sb.append("null");
      }
      else
      {
        sb.append(this.exInfo);
      }
    }
    if (isSetRoutes())
    {
      sb.append(", ");
      sb.append("routes:");
      if (this.routes == null)
      {
        sb.append("null");
      }
      else
      {
        sb.append(this.routes);
      }
    }
    if (isSetAccountHint())
    {
      sb.append(", ");
      sb.append("accountHint:");
      if (this.accountHint == null)
      {
        sb.append("null");
      }
      else
      {
        sb.append(this.accountHint);
      }
    }
    if (isSetFamilyHint())
    {
      sb.append(", ");
      sb.append("familyHint:");
      if (this.familyHint == null)
      {
        sb.append("null");
      }
      else
      {
        sb.append(this.familyHint);
      }
    }
    if (isSetCdsId())
    {
      sb.append(", ");
      sb.append("cdsId:");
      if (this.cdsId == null)
      {
        sb.append("null");
      }
      else
      {
        sb.append(this.cdsId);
      }
    }
    // extProtocolVersion is shown only when its isset bit is true, so a default 0 stays hidden.
    if (isSetExtProtocolVersion())
    {
      sb.append(", ");
      sb.append("extProtocolVersion:");
      sb.append(this.extProtocolVersion);
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate()
    throws TException
  {
  }
}

/*
 * A serializable Thrift struct describing one activity: a key, a type, an access level, a list of
 * properties, a list of involved devices, a store id and an application id. Every field is
 * optional, and null means "not set" throughout. write emits only the set fields, in id order 1 to
 * 7, and ends with a stop marker. read consumes fields by id until that marker. The copy
 * constructor (used by deepCopy), equals, hashCode, compareTo and toString all walk the same seven
 * fields in the same order and treat null as unset.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class WPActivity
  implements TBase, Serializable
{
  /**
   * Wire descriptors pairing each field name with its Thrift type and numeric id. The ids, not
   * this declaration order, fix the wire layout: read dispatches on them, and write emits key(1),
   * type(2), accessLevel(3), properties(4), devicesInvolved(5), storeId(6), applicationId(7).
   */
  private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short)3);
  private static final TField APPLICATION_ID_FIELD_DESC = new TField("applicationId", TType.STRING, (short)7);
  private static final TField DEVICES_INVOLVED_FIELD_DESC = new TField("devicesInvolved", TType.LIST, (short)5);
  private static final TField KEY_FIELD_DESC = new TField("key", TType.STRUCT, (short)1);
  private static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.LIST, (short)4);
  private static final TField STORE_ID_FIELD_DESC = new TField("storeId", TType.STRING, (short)6);
  private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)2);
  /**
   * Public and directly assignable, so a field can be set or cleared without the setters; every
   * method checks for null itself rather than relying on an isSet flag.
   */
  public ActivityAccessLevel accessLevel;
  public String applicationId;
  public List<Device> devicesInvolved;
  public BasicActivityKey key;
  public List<Property> properties;
  public String storeId;
  public ActivityType type;
  
  public WPActivity() {}
  
  /**
   * Fills only key and type, the two fields toString always prints; the other five stay unset.
   */
  public WPActivity(BasicActivityKey key, ActivityType type)
  {
    this();
    this.key = key;
    this.type = type;
  }
  
  /**
   * Builds a new key from the other's key, and each list element through its own copy constructor;
   * strings and enum values are assigned directly. Unset fields in other stay null here rather
   * than becoming empty lists.
   */
  public WPActivity(WPActivity other)
  {
    if (other.key != null) {
      this.key = new BasicActivityKey(other.key);
    }
    if (other.type != null) {
      this.type = other.type;
    }
    if (other.accessLevel != null) {
      this.accessLevel = other.accessLevel;
    }
    if (other.properties != null)
    {
      // A fresh list means that adding or removing properties on the copy never changes other's
      // list.
      ArrayList<Property> propertiesCopy = new ArrayList<Property>();
      Iterator<Property> propertyIterator = other.properties.iterator();
      while (propertyIterator.hasNext())
      {
        Property property = propertyIterator.next();
        propertiesCopy.add(new Property(property));
      }
      this.properties = propertiesCopy;
    }
    if (other.devicesInvolved != null)
    {
      ArrayList<Device> devicesCopy = new ArrayList<Device>();
      Iterator<Device> deviceIterator = other.devicesInvolved.iterator();
      while (deviceIterator.hasNext())
      {
        Device device = deviceIterator.next();
        devicesCopy.add(new Device(device));
      }
      this.devicesInvolved = devicesCopy;
    }
    if (other.storeId != null) {
      this.storeId = other.storeId;
    }
    if (other.applicationId != null) {
      this.applicationId = other.applicationId;
    }
  }
  
  /**
   * Creates the list on first use, so after one call isSetDevicesInvolved is true and
   * getDevicesInvolvedSize returns 1; the element is added as given, including null.
   */
  public void addToDevicesInvolved(Device elem)
  {
    if (this.devicesInvolved == null) {
      this.devicesInvolved = new ArrayList<Device>();
    }
    this.devicesInvolved.add(elem);
  }
  
  /**
   * Same lazy creation as addToDevicesInvolved, for the properties list.
   */
  public void addToProperties(Property elem)
  {
    if (this.properties == null) {
      this.properties = new ArrayList<Property>();
    }
    this.properties.add(elem);
  }
  
  /**
   * Leaves the object as the no-argument constructor does, with every isSet method returning
   * false.
   */
  public void clear()
  {
    this.key = null;
    this.type = null;
    this.accessLevel = null;
    this.properties = null;
    this.devicesInvolved = null;
    this.storeId = null;
    this.applicationId = null;
  }
  
  /**
   * Orders first by class name when classes differ, then field by field in id order, stopping at
   * the first difference. For each field, presence is compared before value, and an unset field
   * sorts before a set one: if this has a key and other does not, the result is positive without
   * looking at any other field. A null argument throws NullPointerException from getClass.
   */
  public int compareTo(Object otherObject)
  {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
    WPActivity other = (WPActivity)otherObject;
    int i = TBaseHelper.compareTo(this.key != null, other.key != null);
    if (i != 0) {
      return i;
    }
    if (this.key != null)
    {
      // Reached only when both keys are set, because the presence check above returned early
      // otherwise.
      i = this.key.compareTo(other.key);
      if (i != 0) {
        return i;
      }
    }
    i = TBaseHelper.compareTo(this.type != null, other.type != null);
    if (i != 0) {
      return i;
    }
    if (this.type != null)
    {
      i = TBaseHelper.compareTo(this.type, other.type);
      if (i != 0) {
        return i;
      }
    }
    i = TBaseHelper.compareTo(this.accessLevel != null, other.accessLevel != null);
    if (i != 0) {
      return i;
    }
    if (this.accessLevel != null)
    {
      i = TBaseHelper.compareTo(this.accessLevel, other.accessLevel);
      if (i != 0) {
        return i;
      }
    }
    i = TBaseHelper.compareTo(this.properties != null, other.properties != null);
    if (i != 0) {
      return i;
    }
    if (this.properties != null)
    {
      // Lists are compared through TBaseHelper only after both are known to be non-null.
      i = TBaseHelper.compareTo(this.properties, other.properties);
      if (i != 0) {
        return i;
      }
    }
    i = TBaseHelper.compareTo(this.devicesInvolved != null, other.devicesInvolved != null);
    if (i != 0) {
      return i;
    }
    if (this.devicesInvolved != null)
    {
      i = TBaseHelper.compareTo(this.devicesInvolved, other.devicesInvolved);
      if (i != 0) {
        return i;
      }
    }
    i = TBaseHelper.compareTo(this.storeId != null, other.storeId != null);
    if (i != 0) {
      return i;
    }
    if (this.storeId != null)
    {
      i = TBaseHelper.compareTo(this.storeId, other.storeId);
      if (i != 0) {
        return i;
      }
    }
    i = TBaseHelper.compareTo(this.applicationId != null, other.applicationId != null);
    if (i != 0) {
      return i;
    }
    if (this.applicationId != null)
    {
      i = TBaseHelper.compareTo(this.applicationId, other.applicationId);
      if (i != 0) {
        return i;
      }
    }
    return 0;
  }
  
  public WPActivity deepCopy()
  {
    return new WPActivity(this);
  }
  
  /**
   * Each field is handled the same way: both unset counts as equal, exactly one set returns false,
   * and both set defers to the field's equals. The lists therefore match only with the same
   * length, order and element-wise equal entries.
   */
  public boolean equals(WPActivity that)
  {
    if (that == null) {
      return false;
    }
    boolean thisPresent = this.key != null;
    boolean thatPresent = that.key != null;
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.key.equals(that.key)) {
        return false;
      }
    }
    thisPresent = this.type != null;
    thatPresent = that.type != null;
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.type.equals(that.type)) {
        return false;
      }
    }
    thisPresent = this.accessLevel != null;
    thatPresent = that.accessLevel != null;
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.accessLevel.equals(that.accessLevel)) {
        return false;
      }
    }
    thisPresent = this.properties != null;
    thatPresent = that.properties != null;
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.properties.equals(that.properties)) {
        return false;
      }
    }
    thisPresent = this.devicesInvolved != null;
    thatPresent = that.devicesInvolved != null;
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.devicesInvolved.equals(that.devicesInvolved)) {
        return false;
      }
    }
    thisPresent = this.storeId != null;
    thatPresent = that.storeId != null;
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.storeId.equals(that.storeId)) {
        return false;
      }
    }
    thisPresent = this.applicationId != null;
    thatPresent = that.applicationId != null;
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent)) {
        return false;
      }
      if (!this.applicationId.equals(that.applicationId)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Any object passing the instanceof check, subclasses included, is compared with the typed
   * overload; all others are unequal.
   */
  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    if (!(that instanceof WPActivity)) {
      return false;
    }
    return equals((WPActivity)that);
  }
  
  public ActivityAccessLevel getAccessLevel()
  {
    return this.accessLevel;
  }
  
  public String getApplicationId()
  {
    return this.applicationId;
  }
  
  public List<Device> getDevicesInvolved()
  {
    return this.devicesInvolved;
  }
  
  /**
   * Returns null, not an empty iterator, when the list is unset, so callers must check before
   * iterating.
   */
  public Iterator<Device> getDevicesInvolvedIterator()
  {
    if (this.devicesInvolved == null) {
      return null;
    }
    return this.devicesInvolved.iterator();
  }
  
  /**
   * Returns 0 both for an unset list and for an empty one, so use isSetDevicesInvolved to tell
   * them apart.
   */
  public int getDevicesInvolvedSize()
  {
    if (this.devicesInvolved == null) {
      return 0;
    }
    return this.devicesInvolved.size();
  }
  
  public BasicActivityKey getKey()
  {
    return this.key;
  }
  
  public List<Property> getProperties()
  {
    return this.properties;
  }
  
  public Iterator<Property> getPropertiesIterator()
  {
    if (this.properties == null) {
      return null;
    }
    return this.properties.iterator();
  }
  
  public int getPropertiesSize()
  {
    if (this.properties == null) {
      return 0;
    }
    return this.properties.size();
  }
  
  public String getStoreId()
  {
    return this.storeId;
  }
  
  public ActivityType getType()
  {
    return this.type;
  }
  
  /**
   * A presence flag is appended before each field's value, so an unset field and a set one always
   * feed different input to the builder. The two enums contribute their integer getValue instead
   * of the enum object itself.
   */
  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present = this.key != null;
    builder.append(present);
    if (present) {
      builder.append(this.key);
    }
    present = this.type != null;
    builder.append(present);
    if (present) {
      builder.append(this.type.getValue());
    }
    present = this.accessLevel != null;
    builder.append(present);
    if (present) {
      builder.append(this.accessLevel.getValue());
    }
    present = this.properties != null;
    builder.append(present);
    if (present) {
      builder.append(this.properties);
    }
    present = this.devicesInvolved != null;
    builder.append(present);
    if (present) {
      builder.append(this.devicesInvolved);
    }
    present = this.storeId != null;
    builder.append(present);
    if (present) {
      builder.append(this.storeId);
    }
    present = this.applicationId != null;
    builder.append(present);
    if (present) {
      builder.append(this.applicationId);
    }
    return builder.toHashCode();
  }
  
  public boolean isSetAccessLevel()
  {
    return this.accessLevel != null;
  }
  
  public boolean isSetApplicationId()
  {
    return this.applicationId != null;
  }
  
  public boolean isSetDevicesInvolved()
  {
    return this.devicesInvolved != null;
  }
  
  public boolean isSetKey()
  {
    return this.key != null;
  }
  
  public boolean isSetProperties()
  {
    return this.properties != null;
  }
  
  public boolean isSetStoreId()
  {
    return this.storeId != null;
  }
  
  public boolean isSetType()
  {
    return this.type != null;
  }
  
  /**
   * Reads fields until the STOP marker. A field missing from the stream keeps whatever value this
   * object already had, because nothing is cleared first; call clear before reusing an instance if
   * stale values must not survive.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    iprot.readStructBegin();
    for (;;)
    {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      TList list;
      // Unknown ids fall to default and are skipped by type, so a stream carrying extra fields
      // still parses. A known id with an unexpected wire type is skipped too, leaving that field
      // unchanged.
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(iprot, field.type);
        break;
      case 1: 
        if (field.type == TType.STRUCT)
        {
          this.key = new BasicActivityKey();
          this.key.read(iprot);
        }
        else
        {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2: 
        if (field.type == TType.I32) {
          // The wire integer is mapped back to an enum through findByValue, the counterpart of the
          // getValue call in write.
          this.type = ActivityType.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.I32) {
          this.accessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4: 
        if (field.type == TType.LIST)
        {
          list = iprot.readListBegin();
          // The list is presized to the element count announced in the header, and each element
          // parses itself from the same protocol in sequence. A list already held by this object
          // is replaced, not appended to.
          this.properties = new ArrayList<Property>(list.size);
          for (int i = 0; i < list.size; i++)
          {
            Property property = new Property();
            property.read(iprot);
            this.properties.add(property);
          }
          iprot.readListEnd();
        }
        else
        {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5: 
        if (field.type == TType.LIST)
        {
          list = iprot.readListBegin();
          this.devicesInvolved = new ArrayList<Device>(list.size);
          for (int i = 0; i < list.size; i++)
          {
            Device device = new Device();
            device.read(iprot);
            this.devicesInvolved.add(device);
          }
          iprot.readListEnd();
        }
        else
        {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 6: 
        if (field.type == TType.STRING) {
          this.storeId = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 7: 
        if (field.type == TType.STRING) {
          this.applicationId = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      }
      // Called after every field, including skipped ones, so the protocol stays aligned for the
      // next readFieldBegin.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // Runs only after the whole struct, including the end marker, has been consumed.
    validate();
  }
  
  public void setAccessLevel(ActivityAccessLevel accessLevel)
  {
    this.accessLevel = accessLevel;
  }
  
  /**
   * Passing true does nothing; only false clears the field, so a value must still be given through
   * setAccessLevel or the public field.
   */
  public void setAccessLevelIsSet(boolean value)
  {
    if (!value) {
      this.accessLevel = null;
    }
  }
  
  public void setApplicationId(String applicationId)
  {
    this.applicationId = applicationId;
  }
  
  public void setApplicationIdIsSet(boolean value)
  {
    if (!value) {
      this.applicationId = null;
    }
  }
  
  /**
   * Stores the caller's list itself, so later changes the caller makes to that list appear in this
   * object and in what write emits.
   */
  public void setDevicesInvolved(List<Device> devicesInvolved)
  {
    this.devicesInvolved = devicesInvolved;
  }
  
  public void setDevicesInvolvedIsSet(boolean value)
  {
    if (!value) {
      this.devicesInvolved = null;
    }
  }
  
  public void setKey(BasicActivityKey key)
  {
    this.key = key;
  }
  
  public void setKeyIsSet(boolean value)
  {
    if (!value) {
      this.key = null;
    }
  }
  
  public void setProperties(List<Property> properties)
  {
    this.properties = properties;
  }
  
  public void setPropertiesIsSet(boolean value)
  {
    if (!value) {
      this.properties = null;
    }
  }
  
  public void setStoreId(String storeId)
  {
    this.storeId = storeId;
  }
  
  public void setStoreIdIsSet(boolean value)
  {
    if (!value) {
      this.storeId = null;
    }
  }
  
  public void setType(ActivityType type)
  {
    this.type = type;
  }
  
  public void setTypeIsSet(boolean value)
  {
    if (!value) {
      this.type = null;
    }
  }
  
  /**
   * Key and type are always printed, as "null" when unset; the other five fields appear only when
   * set. For example, with only key and storeId set the output has the form "WPActivity(key:...,
   * type:null, storeId:...)".
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("WPActivity(");
    buffer.append("key:");
    if (this.key == null) {
      buffer.append("null");
    } else {
      buffer.append(this.key);
    }
    buffer.append(", ");
    buffer.append("type:");
    if (this.type == null) {
      buffer.append("null");
    } else {
      buffer.append(this.type);
    }
    if (this.accessLevel != null)
    {
      buffer.append(", ");
      buffer.append("accessLevel:");
      if (this.accessLevel == null) {
        buffer.append("null");
      } else {
        buffer.append(this.accessLevel);
      }
    }
    if (this.properties != null)
    {
      buffer.append(", ");
      buffer.append("properties:");
      if (this.properties == null) {
        buffer.append("null");
      } else {
        buffer.append(this.properties);
      }
    }
    if (this.devicesInvolved != null)
    {
      buffer.append(", ");
      buffer.append("devicesInvolved:");
      if (this.devicesInvolved == null) {
        buffer.append("null");
      } else {
        buffer.append(this.devicesInvolved);
      }
    }
    if (this.storeId != null)
    {
      buffer.append(", ");
      buffer.append("storeId:");
      if (this.storeId == null) {
        buffer.append("null");
      } else {
        buffer.append(this.storeId);
      }
    }
    if (this.applicationId != null)
    {
      buffer.append(", ");
      buffer.append("applicationId:");
      if (this.applicationId == null) {
        buffer.append("null");
      } else {
        buffer.append(this.applicationId);
      }
    }
    buffer.append(")");
    return buffer.toString();
  }
  
  /**
   * Contains no checks, so neither read nor write rejects an activity with any field unset.
   */
  public void validate()
    throws TException
  {}
  
  /**
   * Calls validate before writing anything, then writes each set field with its descriptor in id
   * order, skipping null fields entirely rather than writing placeholders.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    validate();
    oprot.writeStructBegin(new TStruct("WPActivity"));
    if (this.key != null)
    {
      oprot.writeFieldBegin(KEY_FIELD_DESC);
      this.key.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.type != null)
    {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      // The enum travels as its integer value, which read turns back into an enum with
      // findByValue.
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if ((this.accessLevel != null) && (this.accessLevel != null))
    {
      oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
      oprot.writeI32(this.accessLevel.getValue());
      oprot.writeFieldEnd();
    }
    if ((this.properties != null) && (this.properties != null))
    {
      oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
      // The list header announces the element type and the count taken from the current size, so
      // the list must not be changed while it is being written, or the count will not match the
      // elements that follow.
      oprot.writeListBegin(new TList(TType.STRUCT, this.properties.size()));
      Iterator<Property> propertyIterator = this.properties.iterator();
      while (propertyIterator.hasNext())
      {
        Property property = propertyIterator.next();
        property.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if ((this.devicesInvolved != null) && (this.devicesInvolved != null))
    {
      oprot.writeFieldBegin(DEVICES_INVOLVED_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.devicesInvolved.size()));
      Iterator<Device> deviceIterator = this.devicesInvolved.iterator();
      while (deviceIterator.hasNext())
      {
        Device device = deviceIterator.next();
        device.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if ((this.storeId != null) && (this.storeId != null))
    {
      oprot.writeFieldBegin(STORE_ID_FIELD_DESC);
      oprot.writeString(this.storeId);
      oprot.writeFieldEnd();
    }
    if ((this.applicationId != null) && (this.applicationId != null))
    {
      oprot.writeFieldBegin(APPLICATION_ID_FIELD_DESC);
      oprot.writeString(this.applicationId);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the loop in read; without it a reader would try to parse the
    // next bytes as another field.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}

/*
 * Holds a Property together with two lists of DeviceCallback entries and carries them across
 * Thrift protocols. read consumes fields by numeric id 1 to 3 until a STOP marker, and write emits
 * only the non-null fields under those same ids, so a round trip keeps unset fields unset. Null
 * marks a field as unset throughout: equals, hashCode, compareTo and toString all test presence
 * before touching a value. The copying constructor, which deepCopy uses, rebuilds each nested
 * object. PublisherProperties nests instances of this struct in its list.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.DeviceCallback;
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

public class PropertySubscribers implements TBase, Serializable {
  /**
   * Field id 1 on the wire; null means unset, and read replaces it with a freshly read Property.
   */
  public Property property;
  /**
   * Field id 2; holds whichever list the caller or constructor supplies, or an ArrayList sized
   * from the wire header when read fills it.
   */
  public List<DeviceCallback> validSubscribers;
  /**
   * Field id 3; only the copying constructor fills it at construction, so it stays null until it
   * is set, added to or read.
   */
  public List<DeviceCallback> invalidSubscribers;
  /**
   * Each descriptor pairs a field's name, wire type and id for write; read must switch on the same
   * ids 1, 2 and 3, or fields written here would be skipped on the way back.
   */
  private static final TField PROPERTY_FIELD_DESC
      = new TField("property", TType.STRUCT, (short)1);
  private static final TField VALID_SUBSCRIBERS_FIELD_DESC
      = new TField("validSubscribers", TType.LIST, (short)2);
  private static final TField INVALID_SUBSCRIBERS_FIELD_DESC
      = new TField("invalidSubscribers", TType.LIST, (short)3);

  public PropertySubscribers() {
  }

  /**
   * Stores the given references directly, so later changes to the caller's list show through here;
   * invalidSubscribers stays unset.
   */
  public PropertySubscribers(Property property, List<DeviceCallback> validSubscribers) {
    this();
    this.property = property;
    this.validSubscribers = validSubscribers;
  }

  /**
   * Copies field by field and skips nulls so unset stays unset; each list element is rebuilt
   * through the DeviceCallback copying constructor into a new ArrayList, so the copy never holds
   * other's list objects.
   */
  public PropertySubscribers(PropertySubscribers other) {
    if(other.property != null) {
      this.property = new Property(other.property);
    }

    if(other.validSubscribers != null) {
      ArrayList list = new ArrayList();
      Iterator iterator = other.validSubscribers.iterator();

      while(iterator.hasNext()) {
        DeviceCallback callback = (DeviceCallback)iterator.next();
        list.add(new DeviceCallback(callback));
      }

      this.validSubscribers = list;
    }

    if(other.invalidSubscribers != null) {
      ArrayList invalidList = new ArrayList();
      Iterator invalidIterator = other.invalidSubscribers.iterator();

      while(invalidIterator.hasNext()) {
        DeviceCallback invalidCallback = (DeviceCallback)invalidIterator.next();
        invalidList.add(new DeviceCallback(invalidCallback));
      }

      this.invalidSubscribers = invalidList;
    }

  }

  public PropertySubscribers deepCopy() {
    return new PropertySubscribers(this);
  }

  public void clear() {
    this.property = null;
    this.validSubscribers = null;
    this.invalidSubscribers = null;
  }

  public Property getProperty() {
    return this.property;
  }

  public void setProperty(Property property) {
    this.property = property;
  }

  public void unsetProperty() {
    this.property = null;
  }

  public boolean isSetProperty() {
    return this.property != null;
  }

  /**
   * Only false has an effect, clearing the field; true leaves it as it is, because a reference
   * field counts as set only once a value is assigned.
   */
  public void setPropertyIsSet(boolean value) {
    if(!value) {
      this.property = null;
    }

  }

  public int getValidSubscribersSize() {
    return this.validSubscribers == null?0:this.validSubscribers.size();
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, while
   * getValidSubscribersSize reports 0 in that case, so callers should check the size before
   * iterating.
   */
  public Iterator<DeviceCallback> getValidSubscribersIterator() {
    return this.validSubscribers == null?null:this.validSubscribers.iterator();
  }

  /**
   * Creates the list lazily, so the first add turns an unset field into a one-element list.
   */
  public void addToValidSubscribers(DeviceCallback elem) {
    if(this.validSubscribers == null) {
      this.validSubscribers = new ArrayList();
    }

    this.validSubscribers.add(elem);
  }

  public List<DeviceCallback> getValidSubscribers() {
    return this.validSubscribers;
  }

  public void setValidSubscribers(List<DeviceCallback> validSubscribers) {
    this.validSubscribers = validSubscribers;
  }

  public void unsetValidSubscribers() {
    this.validSubscribers = null;
  }

  public boolean isSetValidSubscribers() {
    return this.validSubscribers != null;
  }

  public void setValidSubscribersIsSet(boolean value) {
    if(!value) {
      this.validSubscribers = null;
    }

  }

  public int getInvalidSubscribersSize() {
    return this.invalidSubscribers == null?0:this.invalidSubscribers.size();
  }

  /**
   * Same rule as the valid list: a null iterator when unset, even though the size accessor gives
   * 0.
   */
  public Iterator<DeviceCallback> getInvalidSubscribersIterator() {
    return this.invalidSubscribers == null?null:this.invalidSubscribers.iterator();
  }

  public void addToInvalidSubscribers(DeviceCallback elem) {
    if(this.invalidSubscribers == null) {
      this.invalidSubscribers = new ArrayList();
    }

    this.invalidSubscribers.add(elem);
  }

  public List<DeviceCallback> getInvalidSubscribers() {
    return this.invalidSubscribers;
  }

  public void setInvalidSubscribers(List<DeviceCallback> invalidSubscribers) {
    this.invalidSubscribers = invalidSubscribers;
  }

  public void unsetInvalidSubscribers() {
    this.invalidSubscribers = null;
  }

  public boolean isSetInvalidSubscribers() {
    return this.invalidSubscribers != null;
  }

  public void setInvalidSubscribersIsSet(boolean value) {
    if(!value) {
      this.invalidSubscribers = null;
    }

  }

  public boolean equals(Object that) {
    return that == null?false:(that instanceof PropertySubscribers?this.equals((PropertySubscribers)that):false);
  }

  /**
   * Compares each field in id order: both null counts as equal, exactly one null fails, and
   * otherwise the values decide, the lists through List.equals element by element and in order.
   * Example: an empty list and a null list differ, because one is set and the other is not.
   */
  public boolean equals(PropertySubscribers that) {
    if(that == null) {
      return false;
    } else {
      boolean thisPresent = this.property != null;
      boolean thatPresent = that.property != null;
      if(thisPresent || thatPresent) {
        if(!thisPresent || !thatPresent) {
          return false;
        }

        if(!this.property.equals(that.property)) {
          return false;
        }
      }

      thisPresent = this.validSubscribers != null;
      thatPresent = that.validSubscribers != null;
      if(thisPresent || thatPresent) {
        if(!thisPresent || !thatPresent) {
          return false;
        }

        if(!this.validSubscribers.equals(that.validSubscribers)) {
          return false;
        }
      }

      thisPresent = this.invalidSubscribers != null;
      thatPresent = that.invalidSubscribers != null;
      if(thisPresent || thatPresent) {
        if(!thisPresent || !thatPresent) {
          return false;
        }

        if(!this.invalidSubscribers.equals(that.invalidSubscribers)) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Appends a presence flag before each value so the hash follows the same rules as equals; an
   * unset field contributes only a false flag, so an empty list and a null list feed different
   * inputs to the builder.
   */
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present = this.property != null;
    builder.append(present);
    if(present) {
      builder.append(this.property);
    }

    present = this.validSubscribers != null;
    builder.append(present);
    if(present) {
      builder.append(this.validSubscribers);
    }

    present = this.invalidSubscribers != null;
    builder.append(present);
    if(present) {
      builder.append(this.invalidSubscribers);
    }

    return builder.toHashCode();
  }

  /**
   * Orders objects of another class by class name. For the same class it compares presence and
   * then value for each field in id order, stopping at the first difference. A null argument
   * throws NullPointerException from getClass.
   */
  public int compareTo(Object otherObject) {
    if(!this.getClass().equals(otherObject.getClass())) {
      return this.getClass().getName().compareTo(otherObject.getClass().getName());
    }

    PropertySubscribers other = (PropertySubscribers)otherObject;

    boolean thisPresent = this.property != null;
    boolean otherPresent = other.property != null;
    int result = TBaseHelper.compareTo(thisPresent, otherPresent);
    if(result != 0) {
      return result;
    }

    if(thisPresent && (result = this.property.compareTo(other.property)) != 0) {
      return result;
    }

    thisPresent = this.validSubscribers != null;
    otherPresent = other.validSubscribers != null;
    result = TBaseHelper.compareTo(thisPresent, otherPresent);
    if(result != 0) {
      return result;
    }

    if(thisPresent && (result = TBaseHelper.compareTo(this.validSubscribers, other.validSubscribers)) != 0) {
      return result;
    }

    thisPresent = this.invalidSubscribers != null;
    otherPresent = other.invalidSubscribers != null;
    result = TBaseHelper.compareTo(thisPresent, otherPresent);
    if(result != 0) {
      return result;
    }

    if(thisPresent && (result = TBaseHelper.compareTo(this.invalidSubscribers, other.invalidSubscribers)) != 0) {
      return result;
    }

    return 0;
  }

  /**
   * Loops over field headers until STOP and dispatches on field id. A known id with an unexpected
   * type, or an unknown id, is passed over with TProtocolUtil.skip so the rest of the struct can
   * still be read. A field that appears twice keeps the last value, and validate runs only after
   * the STOP marker.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    TField field;
    while(true) {
      field = iprot.readFieldBegin();
      if(field.type == TType.STOP) {
        iprot.readStructEnd();
        this.validate();
        return;
      }

      switch(field.id) {
        case 1:
          if(field.type == TType.STRUCT) {
            this.property = new Property();
            this.property.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if(field.type == TType.LIST) {
            TList list = iprot.readListBegin();
            // Sizes the ArrayList from the count in the list header and then reads exactly that
            // many DeviceCallback structs; readListEnd must follow to keep the protocol in step.
            this.validSubscribers = new ArrayList(list.size);

            for(int i = 0; i < list.size; ++i) {
              DeviceCallback callback = new DeviceCallback();
              callback.read(iprot);
              this.validSubscribers.add(callback);
            }

            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if(field.type == TType.LIST) {
            TList invalidList = iprot.readListBegin();
            this.invalidSubscribers = new ArrayList(invalidList.size);

            for(int j = 0; j < invalidList.size; ++j) {
              DeviceCallback invalidCallback = new DeviceCallback();
              invalidCallback.read(iprot);
              this.invalidSubscribers.add(invalidCallback);
            }

            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }

      // Closes every non-STOP field, skipped ones included, before the next header is read.
      iprot.readFieldEnd();
    }
  }

  /**
   * validate runs before anything is written. Null fields are left out entirely rather than
   * written empty, so a reader leaves them unset. Each list goes out as a header with element type
   * STRUCT and the current size, followed by each element in iteration order.
   */
  public void write(TProtocol oprot) throws TException {
    this.validate();
    oprot.writeStructBegin(new TStruct("PropertySubscribers"));
    if(this.property != null) {
      oprot.writeFieldBegin(PROPERTY_FIELD_DESC);
      this.property.write(oprot);
      oprot.writeFieldEnd();
    }

    Iterator iterator;
    if(this.validSubscribers != null) {
      oprot.writeFieldBegin(VALID_SUBSCRIBERS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.validSubscribers.size()));
      iterator = this.validSubscribers.iterator();

      while(iterator.hasNext()) {
        DeviceCallback callback = (DeviceCallback)iterator.next();
        callback.write(oprot);
      }

      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }

    if(this.invalidSubscribers != null && this.invalidSubscribers != null) {
      oprot.writeFieldBegin(INVALID_SUBSCRIBERS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.invalidSubscribers.size()));
      iterator = this.invalidSubscribers.iterator();

      while(iterator.hasNext()) {
        DeviceCallback invalidCallback = (DeviceCallback)iterator.next();
        invalidCallback.write(oprot);
      }

      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }

    // This STOP marker is what ends the loop in read on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * The invalidSubscribers part, with its leading separator, is added only when that list is set,
   * so output for an unset list ends right after validSubscribers.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer("PropertySubscribers(");
    buffer.append("property:");
    if(this.property == null) {
      buffer.append("null");
    } else {
      buffer.append(this.property);
    }

    buffer.append(", ");
    buffer.append("validSubscribers:");
    if(this.validSubscribers == null) {
      buffer.append("null");
    } else {
      buffer.append(this.validSubscribers);
    }

    if(this.invalidSubscribers != null) {
      buffer.append(", ");
      buffer.append("invalidSubscribers:");
      if(this.invalidSubscribers == null) {
        buffer.append("null");
      } else {
        buffer.append(this.invalidSubscribers);
      }
    }

    buffer.append(")");
    return buffer.toString();
  }

  /**
   * Checks nothing, so read and write accept any mix of set and unset fields.
   */
  public void validate() throws TException {
  }
}

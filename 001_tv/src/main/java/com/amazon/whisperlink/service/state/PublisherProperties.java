/*
 * Pairs a publisher Description with a list of PropertySubscribers and carries them over Thrift
 * protocols, nesting each list element's own read and write inside field 2. Reading dispatches on
 * field ids 1 and 2 until a STOP marker, and writing emits only non-null fields under those same
 * ids. Null means unset for both fields, and equality, hashing, ordering and toString test
 * presence before values. The copying constructor, which deepCopy uses, rebuilds the publisher and
 * every PropertySubscribers element, so the copy shares no lists with the original.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;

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

public class PublisherProperties implements TBase, Serializable {
  /**
   * Field id 1; null means unset, and read replaces it with a freshly read Description.
   */
  public Description publisher;
  /**
   * Field id 2; each element carries one Property with its subscriber lists, written as a nested
   * struct.
   */
  public List<PropertySubscribers> propertySubcribers;
  /**
   * These ids must match the case labels in read, or written fields would be skipped when read
   * back.
   */
  private static final TField PUBLISHER_FIELD_DESC
      = new TField("publisher", TType.STRUCT, (short)1);
  private static final TField PROPERTY_SUBCRIBERS_FIELD_DESC
      = new TField("propertySubcribers", TType.LIST, (short)2);

  public PublisherProperties() {
  }

  /**
   * Keeps the given references as they are, without copying the list.
   */
  public PublisherProperties(Description publisher, List<PropertySubscribers> propertySubcribers) {
    this();
    this.publisher = publisher;
    this.propertySubcribers = propertySubcribers;
  }

  /**
   * Builds a new ArrayList whose elements come from the PropertySubscribers copying constructor,
   * which in turn rebuilds its DeviceCallback lists, so editing the copy's nested lists does not
   * reach other.
   */
  public PublisherProperties(PublisherProperties other) {
    if(other.publisher != null) {
      this.publisher = new Description(other.publisher);
    }

    if(other.propertySubcribers != null) {
      ArrayList list = new ArrayList();
      Iterator iterator = other.propertySubcribers.iterator();

      while(iterator.hasNext()) {
        PropertySubscribers subscribers = (PropertySubscribers)iterator.next();
        list.add(new PropertySubscribers(subscribers));
      }

      this.propertySubcribers = list;
    }

  }

  public PublisherProperties deepCopy() {
    return new PublisherProperties(this);
  }

  public void clear() {
    this.publisher = null;
    this.propertySubcribers = null;
  }

  public Description getPublisher() {
    return this.publisher;
  }

  public void setPublisher(Description publisher) {
    this.publisher = publisher;
  }

  public void unsetPublisher() {
    this.publisher = null;
  }

  public boolean isSetPublisher() {
    return this.publisher != null;
  }

  /**
   * Only false clears the field; true changes nothing.
   */
  public void setPublisherIsSet(boolean value) {
    if(!value) {
      this.publisher = null;
    }

  }

  public int getPropertySubcribersSize() {
    return this.propertySubcribers == null?0:this.propertySubcribers.size();
  }

  /**
   * Null when unset, although getPropertySubcribersSize reports 0 in that case.
   */
  public Iterator<PropertySubscribers> getPropertySubcribersIterator() {
    return this.propertySubcribers == null?null:this.propertySubcribers.iterator();
  }

  /**
   * Creates the list on the first add, so an unset field becomes a one-element list.
   */
  public void addToPropertySubcribers(PropertySubscribers elem) {
    if(this.propertySubcribers == null) {
      this.propertySubcribers = new ArrayList();
    }

    this.propertySubcribers.add(elem);
  }

  public List<PropertySubscribers> getPropertySubcribers() {
    return this.propertySubcribers;
  }

  public void setPropertySubcribers(List<PropertySubscribers> propertySubcribers) {
    this.propertySubcribers = propertySubcribers;
  }

  public void unsetPropertySubcribers() {
    this.propertySubcribers = null;
  }

  public boolean isSetPropertySubcribers() {
    return this.propertySubcribers != null;
  }

  public void setPropertySubcribersIsSet(boolean value) {
    if(!value) {
      this.propertySubcribers = null;
    }

  }

  public boolean equals(Object that) {
    return that == null?false:(that instanceof PublisherProperties?this.equals((PublisherProperties)that):false);
  }

  /**
   * Both null counts as equal, exactly one null fails, and otherwise the values decide; the list
   * comparison runs PropertySubscribers equality on each pair in order, so element order matters.
   */
  public boolean equals(PublisherProperties that) {
    if(that == null) {
      return false;
    } else {
      boolean thisPresent = this.publisher != null;
      boolean thatPresent = that.publisher != null;
      if(thisPresent || thatPresent) {
        if(!thisPresent || !thatPresent) {
          return false;
        }

        if(!this.publisher.equals(that.publisher)) {
          return false;
        }
      }

      thisPresent = this.propertySubcribers != null;
      thatPresent = that.propertySubcribers != null;
      if(thisPresent || thatPresent) {
        if(!thisPresent || !thatPresent) {
          return false;
        }

        if(!this.propertySubcribers.equals(that.propertySubcribers)) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Presence flags go in before values to keep the hash consistent with equals.
   */
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present = this.publisher != null;
    builder.append(present);
    if(present) {
      builder.append(this.publisher);
    }

    present = this.propertySubcribers != null;
    builder.append(present);
    if(present) {
      builder.append(this.propertySubcribers);
    }

    return builder.toHashCode();
  }

  /**
   * Different classes order by class name; otherwise publisher presence and value come first, then
   * list presence and contents through TBaseHelper, and the first difference decides.
   */
  public int compareTo(Object otherObject) {
    if(!this.getClass().equals(otherObject.getClass())) {
      return this.getClass().getName().compareTo(otherObject.getClass().getName());
    }

    PublisherProperties other = (PublisherProperties)otherObject;

    boolean thisPresent = this.publisher != null;
    boolean otherPresent = other.publisher != null;
    int result = TBaseHelper.compareTo(thisPresent, otherPresent);
    if(result != 0) {
      return result;
    }

    if(thisPresent && (result = this.publisher.compareTo(other.publisher)) != 0) {
      return result;
    }

    thisPresent = this.propertySubcribers != null;
    otherPresent = other.propertySubcribers != null;
    result = TBaseHelper.compareTo(thisPresent, otherPresent);
    if(result != 0) {
      return result;
    }

    if(thisPresent && (result = TBaseHelper.compareTo(this.propertySubcribers, other.propertySubcribers)) != 0) {
      return result;
    }

    return 0;
  }

  /**
   * Reads field headers until STOP. A matching id and type is decoded, each list element through
   * PropertySubscribers.read; anything else is skipped, so unknown fields from a peer don't stop
   * parsing. A repeated id replaces the earlier value, and validate runs only at the end.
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
            this.publisher = new Description();
            this.publisher.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if(field.type == TType.LIST) {
            TList list = iprot.readListBegin();
            // Pre-sizes from the header count, then reads exactly that many nested structs before
            // readListEnd.
            this.propertySubcribers = new ArrayList(list.size);

            for(int i = 0; i < list.size; ++i) {
              PropertySubscribers subscribers = new PropertySubscribers();
              subscribers.read(iprot);
              this.propertySubcribers.add(subscribers);
            }

            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }

      iprot.readFieldEnd();
    }
  }

  /**
   * Validates first, then writes only the non-null fields. The list header carries element type
   * STRUCT and the current size, and each element writes itself in full, including its own STOP
   * marker, before the next one starts.
   */
  public void write(TProtocol oprot) throws TException {
    this.validate();
    oprot.writeStructBegin(new TStruct("PublisherProperties"));
    if(this.publisher != null) {
      oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
      this.publisher.write(oprot);
      oprot.writeFieldEnd();
    }

    if(this.propertySubcribers != null) {
      oprot.writeFieldBegin(PROPERTY_SUBCRIBERS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.propertySubcribers.size()));
      Iterator iterator = this.propertySubcribers.iterator();

      while(iterator.hasNext()) {
        PropertySubscribers subscribers = (PropertySubscribers)iterator.next();
        subscribers.write(oprot);
      }

      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }

    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Both fields always appear here, a null printed as the word null, whereas PropertySubscribers
   * leaves out an unset invalidSubscribers.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer("PublisherProperties(");
    buffer.append("publisher:");
    if(this.publisher == null) {
      buffer.append("null");
    } else {
      buffer.append(this.publisher);
    }

    buffer.append(", ");
    buffer.append("propertySubcribers:");
    if(this.propertySubcribers == null) {
      buffer.append("null");
    } else {
      buffer.append(this.propertySubcribers);
    }

    buffer.append(")");
    return buffer.toString();
  }

  /**
   * Enforces no required fields, so any mix of set and unset values passes.
   */
  public void validate() throws TException {
  }
}

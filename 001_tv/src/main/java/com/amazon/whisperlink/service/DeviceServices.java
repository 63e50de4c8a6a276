/*
 * Holds a Thrift struct that pairs a device with a list of service descriptions, and reads and
 * writes it on a TProtocol. A field counts as set when it is non-null, and equals, hashCode and
 * compareTo compare presence before value. The list is written as a Thrift list of structs with
 * its size up front, and read rebuilds it element by element in the same order. Element order
 * therefore survives a round trip and affects equality.
 */
package com.amazon.whisperlink.service;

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

public class DeviceServices implements TBase, Serializable {
   /**
    * Ids 1 and 2 must match the cases in read, or written data will not decode back into the same
    * fields.
    */
   private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short)1);
   private static final TField SERVICES_FIELD_DESC = new TField("services", TType.LIST, (short)2);
   public Device device;
   public List<Description> services;

   public DeviceServices() {
   }

   /**
    * Keeps the caller's list itself, not a copy, so later changes to that list show through this
    * object.
    */
   public DeviceServices(Device device, List<Description> services) {
      this();
      this.device = device;
      this.services = services;
   }

   /**
    * Builds a new ArrayList and passes each element through the Description copy constructor.
    * Adding or removing elements on the copy therefore leaves other's list untouched.
    */
   public DeviceServices(DeviceServices other) {
      if (other.isSetDevice()) {
         this.device = new Device(other.device);
      }

      if (other.isSetServices()) {
         List<Description> servicesCopy = new ArrayList();
         Iterator iterator = other.services.iterator();

         while(iterator.hasNext()) {
            Description other_element = (Description)iterator.next();
            servicesCopy.add(new Description(other_element));
         }

         this.services = servicesCopy;
      }

   }

   public DeviceServices deepCopy() {
      return new DeviceServices(this);
   }

   public void clear() {
      this.device = null;
      this.services = null;
   }

   public Device getDevice() {
      return this.device;
   }

   public void setDevice(Device device) {
      this.device = device;
   }

   public void unsetDevice() {
      this.device = null;
   }

   public boolean isSetDevice() {
      return this.device != null;
   }

   public void setDeviceIsSet(boolean value) {
      if (!value) {
         this.device = null;
      }

   }

   /**
    * Returns 0 both for an unset list and for an empty one, so callers that need to tell them
    * apart must use isSetServices.
    */
   public int getServicesSize() {
      return this.services == null ? 0 : this.services.size();
   }

   /**
    * Unlike getServicesSize, this returns null rather than an empty iterator when the list is
    * unset.
    */
   public Iterator<Description> getServicesIterator() {
      return this.services == null ? null : this.services.iterator();
   }

   /**
    * Creates the list on first use, so after one call isSetServices is true even if the list
    * started unset.
    */
   public void addToServices(Description elem) {
      if (this.services == null) {
         this.services = new ArrayList();
      }

      this.services.add(elem);
   }

   public List<Description> getServices() {
      return this.services;
   }

   public void setServices(List<Description> services) {
      this.services = services;
   }

   public void unsetServices() {
      this.services = null;
   }

   public boolean isSetServices() {
      return this.services != null;
   }

   public void setServicesIsSet(boolean value) {
      if (!value) {
         this.services = null;
      }

   }

   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof DeviceServices ? this.equals((DeviceServices)that) : false;
      }
   }

   /**
    * Device presence and value must match first. The lists are then compared with List.equals,
    * which is order-sensitive, so the same services in a different order are unequal. An unset
    * list never equals an empty one.
    */
   public boolean equals(DeviceServices that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_device = this.isSetDevice();
         boolean that_present_device = that.isSetDevice();
         if (this_present_device || that_present_device) {
            if (!this_present_device || !that_present_device) {
               return false;
            }

            if (!this.device.equals(that.device)) {
               return false;
            }
         }

         boolean this_present_services = this.isSetServices();
         boolean that_present_services = that.isSetServices();
         if (!this_present_services && !that_present_services) {
            return true;
         } else if (this_present_services && that_present_services) {
            return this.services.equals(that.services);
         } else {
            return false;
         }
      }
   }

   /**
    * Presence flags come before the values, matching equals, so an unset list and an empty list
    * contribute differently to the hash.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_device = this.isSetDevice();
      builder.append(present_device);
      if (present_device) {
         builder.append(this.device);
      }

      boolean present_services = this.isSetServices();
      builder.append(present_services);
      if (present_services) {
         builder.append(this.services);
      }

      return builder.toHashCode();
   }

   /**
    * Orders by class name when the classes differ, and otherwise by presence and then value for
    * each field in id order, with unset before set. The lists are compared element-wise through
    * TBaseHelper.
    */
   public int compareTo(Object otherObject) {
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         int lastComparison = 0;
         DeviceServices typedOther = (DeviceServices)otherObject;
         lastComparison = TBaseHelper.compareTo(this.isSetDevice(), typedOther.isSetDevice());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetDevice()) {
               lastComparison = this.device.compareTo(typedOther.device);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = TBaseHelper.compareTo(this.isSetServices(), typedOther.isSetServices());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetServices()) {
                  lastComparison = TBaseHelper.compareTo(this.services, typedOther.services);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               return 0;
            }
         }
      }
   }

   /**
    * Dispatches on the field id until STOP, and a known id with the wrong wire type is skipped.
    * Fields absent from the stream keep their earlier values.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if (field.type == TType.STOP) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         switch(field.id) {
         case 1:
            if (field.type == TType.STRUCT) {
               this.device = new Device();
               this.device.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         case 2:
            if (field.type == TType.LIST) {
               TList list = iprot.readListBegin();
               // The ArrayList is presized from the count in the list header, and exactly that
               // many Description structs are read. For example, a header of size 3 yields three
               // reads before readListEnd.
               this.services = new ArrayList(list.size);

               for(int i = 0; i < list.size; ++i) {
                  Description elem = new Description();
                  elem.read(iprot);
                  this.services.add(elem);
               }

               iprot.readListEnd();
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         default:
            TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }

   /**
    * The list header declares element type STRUCT and the current size, and then each Description
    * writes itself in iteration order. read depends on that count to know how many elements
    * follow.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      TStruct struct = new TStruct("DeviceServices");
      oprot.writeStructBegin(struct);
      if (this.device != null) {
         oprot.writeFieldBegin(DEVICE_FIELD_DESC);
         this.device.write(oprot);
         oprot.writeFieldEnd();
      }

      if (this.services != null) {
         oprot.writeFieldBegin(SERVICES_FIELD_DESC);
         oprot.writeListBegin(new TList(TType.STRUCT, this.services.size()));
         Iterator iterator = this.services.iterator();

         while(iterator.hasNext()) {
            Description service = (Description)iterator.next();
            service.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Both fields are always printed, with null for an unset one, and the list prints through its
    * own toString.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("DeviceServices(");
      sb.append("device:");
      if (this.device == null) {
         sb.append("null");
      } else {
         sb.append(this.device);
      }

      sb.append(", ");
      sb.append("services:");
      if (this.services == null) {
         sb.append("null");
      } else {
         sb.append(this.services);
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Nothing is required, so any state passes both read and write.
    */
   public void validate() throws TException {
   }
}

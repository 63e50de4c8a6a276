/*
 * Holds one device together with an integer access level and two lists of service descriptions,
 * and converts that record to and from a Thrift protocol stream. The three object fields count as
 * present when they are non-null, while the primitive access level has its own flag in a one-slot
 * boolean array. `read` fills the fields from a protocol field by field, and `write` emits them in
 * id order 1 to 4. Equality, hashing and ordering each walk the same four fields in the same
 * order, so two instances that read the same stream compare as equal. Setters and list adders
 * store references directly; only the copy constructor duplicates nested objects.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class DeviceServiceAccessibilityInfo implements Serializable, TSerializable, Comparable {
   /**
    * Wire descriptors: each pairs a field name with its Thrift type and numeric id, and `read`
    * dispatches on the same ids 1 to 4, so an id changed here must also change in the switch.
    */
   private static final TStruct STRUCT_DESC = new TStruct("DeviceServiceAccessibilityInfo");
   private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short)1);
   private static final TField LAST_KNOWN_ACCESS_LEVEL_FIELD_DESC = new TField("lastKnownAccessLevel", TType.I32, (short)2);
   private static final TField ACCESSIBLE_SERVICES_FIELD_DESC = new TField("accessibleServices", TType.LIST, (short)3);
   private static final TField INACCESSIBLE_SERVICES_FIELD_DESC = new TField("inaccessibleServices", TType.LIST, (short)4);
   public Device device;
   /**
    * A primitive cannot be null, so whether this was ever assigned lives in
    * `isSetVector[LAST_KNOWN_ACCESS_LEVEL_ISSET_ID]` rather than in the value itself.
    */
   public int lastKnownAccessLevel;
   public List<Description> accessibleServices;
   public List<Description> inaccessibleServices;
   private static final int LAST_KNOWN_ACCESS_LEVEL_ISSET_ID = 0;
   /**
    * Presence flags for primitive fields only; slot 0 belongs to the access level.
    */
   private boolean[] isSetVector;

   public DeviceServiceAccessibilityInfo() {
      // Starts with the access level at 0 and marked unset, and with every object field null.
      this.isSetVector = new boolean[1];
   }

   /**
    * Marks the access level as set even when 0 is passed, and leaves `inaccessibleServices` null,
    * so a value built here writes no field 4.
    */
   public DeviceServiceAccessibilityInfo(Device device, int lastKnownAccessLevel, List<Description> accessibleServices) {
      this();
      this.device = device;
      this.lastKnownAccessLevel = lastKnownAccessLevel;
      this.setLastKnownAccessLevelIsSet(true);
      this.accessibleServices = accessibleServices;
   }

   /**
    * Deep copy: the device and each list element are rebuilt through their own copy constructors,
    * so the copy shares no nested objects with `other`.
    */
   public DeviceServiceAccessibilityInfo(DeviceServiceAccessibilityInfo other) {
      this.isSetVector = new boolean[1];
      // Copies the access-level flag, so an unset level stays unset in the copy even though its
      // value is also copied below.
      System.arraycopy(other.isSetVector, 0, this.isSetVector, 0, other.isSetVector.length);
      if (other.isSetDevice()) {
         this.device = new Device(other.device);
      }

      this.lastKnownAccessLevel = other.lastKnownAccessLevel;
      // One local is reused for both lists; each branch assigns a fresh `ArrayList` before filling
      // it, so the two copied lists never alias each other.
      List<Description> __this__accessibleServices;
      if (other.isSetAccessibleServices()) {
         __this__accessibleServices = new ArrayList();
         Iterator iterator = other.accessibleServices.iterator();

         while(iterator.hasNext()) {
            Description other_element = (Description)iterator.next();
            __this__accessibleServices.add(new Description(other_element));
         }

         this.accessibleServices = __this__accessibleServices;
      }

      if (other.isSetInaccessibleServices()) {
         __this__accessibleServices = new ArrayList();
         Iterator iterator = other.inaccessibleServices.iterator();

         while(iterator.hasNext()) {
            Description other_element = (Description)iterator.next();
            __this__accessibleServices.add(new Description(other_element));
         }

         this.inaccessibleServices = __this__accessibleServices;
      }

   }

   public DeviceServiceAccessibilityInfo deepCopy() {
      return new DeviceServiceAccessibilityInfo(this);
   }

   /**
    * Returns the instance to the same state as the no-argument constructor, with the flag cleared
    * and the level zeroed.
    */
   public void clear() {
      this.device = null;
      this.setLastKnownAccessLevelIsSet(false);
      this.lastKnownAccessLevel = 0;
      this.accessibleServices = null;
      this.inaccessibleServices = null;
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

   /**
    * Passing true has no effect because presence of an object field is defined by being non-null;
    * only false changes state, by dropping the device.
    */
   public void setDeviceIsSet(boolean value) {
      if (!value) {
         this.device = null;
      }

   }

   public int getLastKnownAccessLevel() {
      return this.lastKnownAccessLevel;
   }

   public void setLastKnownAccessLevel(int lastKnownAccessLevel) {
      this.lastKnownAccessLevel = lastKnownAccessLevel;
      this.setLastKnownAccessLevelIsSet(true);
   }

   /**
    * Clears only the flag and keeps the old number, which `write` still emits and `equals` still
    * compares.
    */
   public void unsetLastKnownAccessLevel() {
      this.isSetVector[0] = false;
   }

   public boolean isSetLastKnownAccessLevel() {
      return this.isSetVector[0];
   }

   public void setLastKnownAccessLevelIsSet(boolean value) {
      this.isSetVector[0] = value;
   }

   public int getAccessibleServicesSize() {
      return this.accessibleServices == null ? 0 : this.accessibleServices.size();
   }

   /**
    * Returns null rather than an empty iterator when the list is absent, so callers must check
    * before iterating, unlike the size getter, which reports 0.
    */
   public Iterator<Description> getAccessibleServicesIterator() {
      return this.accessibleServices == null ? null : this.accessibleServices.iterator();
   }

   /**
    * Creates the list on first use, so adding to an absent list makes the field present with one
    * element.
    */
   public void addToAccessibleServices(Description elem) {
      if (this.accessibleServices == null) {
         this.accessibleServices = new ArrayList();
      }

      this.accessibleServices.add(elem);
   }

   public List<Description> getAccessibleServices() {
      return this.accessibleServices;
   }

   /**
    * Stores the caller's list itself, so later changes to that list show through this object.
    */
   public void setAccessibleServices(List<Description> accessibleServices) {
      this.accessibleServices = accessibleServices;
   }

   public void unsetAccessibleServices() {
      this.accessibleServices = null;
   }

   public boolean isSetAccessibleServices() {
      return this.accessibleServices != null;
   }

   public void setAccessibleServicesIsSet(boolean value) {
      if (!value) {
         this.accessibleServices = null;
      }

   }

   public int getInaccessibleServicesSize() {
      return this.inaccessibleServices == null ? 0 : this.inaccessibleServices.size();
   }

   public Iterator<Description> getInaccessibleServicesIterator() {
      return this.inaccessibleServices == null ? null : this.inaccessibleServices.iterator();
   }

   /**
    * Same lazy creation as for the accessible list; a null element is accepted here and would only
    * fail later in `write`.
    */
   public void addToInaccessibleServices(Description elem) {
      if (this.inaccessibleServices == null) {
         this.inaccessibleServices = new ArrayList();
      }

      this.inaccessibleServices.add(elem);
   }

   public List<Description> getInaccessibleServices() {
      return this.inaccessibleServices;
   }

   public void setInaccessibleServices(List<Description> inaccessibleServices) {
      this.inaccessibleServices = inaccessibleServices;
   }

   public void unsetInaccessibleServices() {
      this.inaccessibleServices = null;
   }

   public boolean isSetInaccessibleServices() {
      return this.inaccessibleServices != null;
   }

   public void setInaccessibleServicesIsSet(boolean value) {
      if (!value) {
         this.inaccessibleServices = null;
      }

   }

   /**
    * Accepts any object and returns false for null or another type before delegating to the typed
    * overload.
    */
   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof DeviceServiceAccessibilityInfo ? this.equals((DeviceServiceAccessibilityInfo)that) : false;
      }
   }

   /**
    * Each object field passes when both sides are absent, fails when exactly one side is present,
    * and otherwise compares values; for example, two instances with null devices and equal lists
    * are equal.
    */
   public boolean equals(DeviceServiceAccessibilityInfo that) {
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

         // the access level is a required field and is always treated as present
         boolean this_present_lastKnownAccessLevel = true;
         // Because both presence values are constant true, the access levels are always compared
         // by value and the flag from `isSetVector` plays no part here.
         boolean that_present_lastKnownAccessLevel = true;
         if (this_present_lastKnownAccessLevel || that_present_lastKnownAccessLevel) {
            if (!this_present_lastKnownAccessLevel || !that_present_lastKnownAccessLevel) {
               return false;
            }

            if (this.lastKnownAccessLevel != that.lastKnownAccessLevel) {
               return false;
            }
         }

         boolean this_present_accessibleServices = this.isSetAccessibleServices();
         boolean that_present_accessibleServices = that.isSetAccessibleServices();
         if (this_present_accessibleServices || that_present_accessibleServices) {
            if (!this_present_accessibleServices || !that_present_accessibleServices) {
               return false;
            }

            // List equality is element-wise and order-sensitive, so the same descriptions in a
            // different order make the instances unequal.
            if (!this.accessibleServices.equals(that.accessibleServices)) {
               return false;
            }
         }

         boolean this_present_inaccessibleServices = this.isSetInaccessibleServices();
         boolean that_present_inaccessibleServices = that.isSetInaccessibleServices();
         if (this_present_inaccessibleServices || that_present_inaccessibleServices) {
            if (!this_present_inaccessibleServices || !that_present_inaccessibleServices) {
               return false;
            }

            if (!this.inaccessibleServices.equals(that.inaccessibleServices)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Appends a presence flag and then, if present, the value for each field in the same order
    * `equals` uses, so instances that `equals` matches produce the same hash.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_device = this.isSetDevice();
      builder.append(present_device);
      if (present_device) {
         builder.append(this.device);
      }

      // Always true, mirroring `equals`, so the level always contributes to the hash whatever its
      // flag says.
      boolean present_lastKnownAccessLevel = true;
      builder.append(present_lastKnownAccessLevel);
      if (present_lastKnownAccessLevel) {
         builder.append(this.lastKnownAccessLevel);
      }

      boolean present_accessibleServices = this.isSetAccessibleServices();
      builder.append(present_accessibleServices);
      if (present_accessibleServices) {
         builder.append(this.accessibleServices);
      }

      boolean present_inaccessibleServices = this.isSetInaccessibleServices();
      builder.append(present_inaccessibleServices);
      if (present_inaccessibleServices) {
         builder.append(this.inaccessibleServices);
      }

      return builder.toHashCode();
   }

   /**
    * Orders instances of different classes by class name; for the same class, it compares presence
    * first and then value, field by field in id order, and returns at the first difference.
    */
   public int compareTo(Object otherObject) {
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         int lastComparison = 0;
         DeviceServiceAccessibilityInfo other = (DeviceServiceAccessibilityInfo)otherObject;
         // With the Thrift boolean comparison, an instance whose field is absent sorts before one
         // where it is present, and the values are compared only when both have it.
         lastComparison = TBaseHelper.compareTo(this.isSetDevice(), other.isSetDevice());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetDevice()) {
               lastComparison = this.device.compareTo(other.device);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            // Unlike `equals` and `hashCode`, this step consults the access-level flag, so two
            // instances with the same number but different flags order as unequal.
            lastComparison = TBaseHelper.compareTo(this.isSetLastKnownAccessLevel(), other.isSetLastKnownAccessLevel());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetLastKnownAccessLevel()) {
                  lastComparison = TBaseHelper.compareTo(this.lastKnownAccessLevel, other.lastKnownAccessLevel);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = TBaseHelper.compareTo(this.isSetAccessibleServices(), other.isSetAccessibleServices());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.isSetAccessibleServices()) {
                     // Lists are compared through the Thrift helper rather than through
                     // `List.equals`.
                     lastComparison = TBaseHelper.compareTo(this.accessibleServices, other.accessibleServices);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = TBaseHelper.compareTo(this.isSetInaccessibleServices(), other.isSetInaccessibleServices());
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.isSetInaccessibleServices()) {
                        lastComparison = TBaseHelper.compareTo(this.inaccessibleServices, other.inaccessibleServices);
                        if (lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     return 0;
                  }
               }
            }
         }
      }
   }

   /**
    * Loops over fields until the STOP marker, then calls `validate`; fields missing from the
    * stream keep whatever values the object already held.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      TField field;
      do {
         field = iprot.readFieldBegin();
         if (field.type == TType.STOP) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         // Unknown ids, and known ids arriving with an unexpected wire type, are skipped rather
         // than rejected, so data from a newer or mismatched schema still parses.
         switch(field.id) {
         case 1:
            if (field.type == TType.STRUCT) {
               this.device = new Device();
               this.device.read(iprot);
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 2:
            if (field.type == TType.I32) {
               this.lastKnownAccessLevel = iprot.readI32();
               // Only a successfully read integer marks the level as set; a skipped field 2 leaves
               // the flag as it was.
               this.setLastKnownAccessLevelIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 3:
            if (field.type == TType.LIST) {
               TList list = iprot.readListBegin();
               // Replaces any existing list with a new one sized from the list header, then reads
               // exactly that many structs.
               this.accessibleServices = new ArrayList(list.size);

               for(int i = 0; i < list.size; ++i) {
                  Description elem = new Description();
                  elem.read(iprot);
                  this.accessibleServices.add(elem);
               }

               iprot.readListEnd();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 4:
            if (field.type == TType.LIST) {
               TList list = iprot.readListBegin();
               this.inaccessibleServices = new ArrayList(list.size);

               for(int i = 0; i < list.size; ++i) {
                  Description elem = new Description();
                  elem.read(iprot);
                  this.inaccessibleServices.add(elem);
               }

               iprot.readListEnd();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         default:
            TProtocolUtil.skip(iprot, field.type);
         }

         // Each field is closed before the next header is read, including skipped and unknown
         // fields.
         iprot.readFieldEnd();
      } while(true);
   }

   /**
    * Writes fields in id order, and only non-null object fields are written, so absent ones simply
    * do not appear on the wire.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      if (this.device != null) {
         oprot.writeFieldBegin(DEVICE_FIELD_DESC);
         this.device.write(oprot);
         oprot.writeFieldEnd();
      }

      // Written unconditionally, even when its flag is unset, so a cleared or never-assigned level
      // goes out as its current value, which is 0 after `clear`.
      oprot.writeFieldBegin(LAST_KNOWN_ACCESS_LEVEL_FIELD_DESC);
      oprot.writeI32(this.lastKnownAccessLevel);
      oprot.writeFieldEnd();
      Iterator iter;
      if (this.accessibleServices != null) {
         oprot.writeFieldBegin(ACCESSIBLE_SERVICES_FIELD_DESC);
         // The list header declares struct elements and the current size before the elements
         // follow, so the list must not change size while this runs.
         oprot.writeListBegin(new TList(TType.STRUCT, this.accessibleServices.size()));

         for(iter = this.accessibleServices.iterator(); iter.hasNext(); ) {
            Description description = (Description)iter.next();
            description.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      // Both conditions test the same non-null check.
      if (this.inaccessibleServices != null && this.isSetInaccessibleServices()) {
         oprot.writeFieldBegin(INACCESSIBLE_SERVICES_FIELD_DESC);
         oprot.writeListBegin(new TList(TType.STRUCT, this.inaccessibleServices.size()));

         for(iter = this.inaccessibleServices.iterator(); iter.hasNext(); ) {
            Description description = (Description)iter.next();
            description.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      // The stop marker ends the struct; `read` relies on it to leave its loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Prints the device, the access level and the accessible list every time, writing absent ones
    * as null; the inaccessible list appears only when present. For example, a new instance prints
    * `DeviceServiceAccessibilityInfo(device:null, lastKnownAccessLevel:0,
    * accessibleServices:null)`.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("DeviceServiceAccessibilityInfo(");
      boolean first = true;
      sb.append("device:");
      if (this.device == null) {
         sb.append("null");
      } else {
         sb.append(this.device);
      }

      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("lastKnownAccessLevel:");
      sb.append(this.lastKnownAccessLevel);
      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("accessibleServices:");
      if (this.accessibleServices == null) {
         sb.append("null");
      } else {
         sb.append(this.accessibleServices);
      }

      first = false;
      if (this.isSetInaccessibleServices()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("inaccessibleServices:");
         if (this.inaccessibleServices == null) {
            sb.append("null");
         } else {
            sb.append(this.inaccessibleServices);
         }

         first = false;
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Called at the end of `read` and at the start of `write`; its body is empty, so neither call
    * rejects any field combination.
    */
   public void validate() throws TException {
   }
}

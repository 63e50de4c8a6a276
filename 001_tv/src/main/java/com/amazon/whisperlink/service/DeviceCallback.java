/*
 * Holds a Thrift struct that pairs a device with a callback service description and two optional
 * strings, and moves it to and from any TProtocol. Each of the four fields counts as set exactly
 * when it is non-null, so the isSet, unset and setIsSet helpers read or write the field itself and
 * keep no separate flags. read fills the fields by numeric field id, and write emits only the
 * non-null ones under the same ids. equals, hashCode and compareTo all check a field's presence
 * before its value, so an unset field never matches a set one.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class DeviceCallback implements TBase, Serializable {
   /**
    * Field ids 1 to 4 in these descriptors are what read switches on, so changing an id here
    * without changing the matching case in read breaks round trips.
    */
   private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short)1);
   private static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("callbackService", TType.STRUCT, (short)2);
   private static final TField COMM_CHANNEL_ID_FIELD_DESC = new TField("commChannelId", TType.STRING, (short)3);
   private static final TField CONN_INFO_FIELD_DESC = new TField("connInfo", TType.STRING, (short)4);
   /**
    * These fields are public and may be assigned directly; null means the field is absent both on
    * the wire and in equality checks.
    */
   public Device device;
   public Description callbackService;
   public String commChannelId;
   public String connInfo;

   public DeviceCallback() {
   }

   /**
    * Stores the given references as they are; commChannelId and connInfo stay null, so write
    * leaves them out.
    */
   public DeviceCallback(Device device, Description callbackService) {
      this();
      this.device = device;
      this.callbackService = callbackService;
   }

   /**
    * Each non-null field of other is carried over and null fields stay null. The two struct fields
    * go through their own copy constructors, while the strings are shared as references, since
    * String is immutable.
    */
   public DeviceCallback(DeviceCallback other) {
      if (other.isSetDevice()) {
         this.device = new Device(other.device);
      }

      if (other.isSetCallbackService()) {
         this.callbackService = new Description(other.callbackService);
      }

      if (other.isSetCommChannelId()) {
         this.commChannelId = other.commChannelId;
      }

      if (other.isSetConnInfo()) {
         this.connInfo = other.connInfo;
      }

   }

   public DeviceCallback deepCopy() {
      return new DeviceCallback(this);
   }

   /**
    * Returns the object to the state the no-argument constructor gives, after which write emits
    * only the empty struct and its stop marker.
    */
   public void clear() {
      this.device = null;
      this.callbackService = null;
      this.commChannelId = null;
      this.connInfo = null;
   }

   public Device getDevice() {
      return this.device;
   }

   /**
    * The setters keep the reference they are given, so later changes made to that Device through
    * another reference are seen here too.
    */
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
    * Passing true has no effect because set-ness follows the field's value; only false clears the
    * field, and the other setIsSet methods follow the same rule.
    */
   public void setDeviceIsSet(boolean value) {
      if (!value) {
         this.device = null;
      }

   }

   public Description getCallbackService() {
      return this.callbackService;
   }

   public void setCallbackService(Description callbackService) {
      this.callbackService = callbackService;
   }

   public void unsetCallbackService() {
      this.callbackService = null;
   }

   public boolean isSetCallbackService() {
      return this.callbackService != null;
   }

   public void setCallbackServiceIsSet(boolean value) {
      if (!value) {
         this.callbackService = null;
      }

   }

   public String getCommChannelId() {
      return this.commChannelId;
   }

   public void setCommChannelId(String commChannelId) {
      this.commChannelId = commChannelId;
   }

   public void unsetCommChannelId() {
      this.commChannelId = null;
   }

   public boolean isSetCommChannelId() {
      return this.commChannelId != null;
   }

   public void setCommChannelIdIsSet(boolean value) {
      if (!value) {
         this.commChannelId = null;
      }

   }

   public String getConnInfo() {
      return this.connInfo;
   }

   public void setConnInfo(String connInfo) {
      this.connInfo = connInfo;
   }

   public void unsetConnInfo() {
      this.connInfo = null;
   }

   public boolean isSetConnInfo() {
      return this.connInfo != null;
   }

   public void setConnInfoIsSet(boolean value) {
      if (!value) {
         this.connInfo = null;
      }

   }

   /**
    * Any object that is not a DeviceCallback, including null, compares unequal.
    */
   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof DeviceCallback ? this.equals((DeviceCallback)that) : false;
      }
   }

   /**
    * Checks the fields in id order, and for each one both sides must agree on presence before
    * values are compared. For example, a null commChannelId against a set one returns false
    * without comparing any strings. Once every earlier field matches, the result for connInfo is
    * returned directly.
    */
   public boolean equals(DeviceCallback that) {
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

         boolean this_present_callbackService = this.isSetCallbackService();
         boolean that_present_callbackService = that.isSetCallbackService();
         if (this_present_callbackService || that_present_callbackService) {
            if (!this_present_callbackService || !that_present_callbackService) {
               return false;
            }

            if (!this.callbackService.equals(that.callbackService)) {
               return false;
            }
         }

         boolean this_present_commChannelId = this.isSetCommChannelId();
         boolean that_present_commChannelId = that.isSetCommChannelId();
         if (this_present_commChannelId || that_present_commChannelId) {
            if (!this_present_commChannelId || !that_present_commChannelId) {
               return false;
            }

            if (!this.commChannelId.equals(that.commChannelId)) {
               return false;
            }
         }

         boolean this_present_connInfo = this.isSetConnInfo();
         boolean that_present_connInfo = that.isSetConnInfo();
         if (!this_present_connInfo && !that_present_connInfo) {
            return true;
         } else if (this_present_connInfo && that_present_connInfo) {
            return this.connInfo.equals(that.connInfo);
         } else {
            return false;
         }
      }
   }

   /**
    * Appends a presence flag ahead of each value, so an unset field contributes differently from a
    * set one. This keeps the hash consistent with equals, which also compares presence first.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_device = this.isSetDevice();
      builder.append(present_device);
      if (present_device) {
         builder.append(this.device);
      }

      boolean present_callbackService = this.isSetCallbackService();
      builder.append(present_callbackService);
      if (present_callbackService) {
         builder.append(this.callbackService);
      }

      boolean present_commChannelId = this.isSetCommChannelId();
      builder.append(present_commChannelId);
      if (present_commChannelId) {
         builder.append(this.commChannelId);
      }

      boolean present_connInfo = this.isSetConnInfo();
      builder.append(present_connInfo);
      if (present_connInfo) {
         builder.append(this.connInfo);
      }

      return builder.toHashCode();
   }

   /**
    * Orders by class name when the classes differ, and otherwise field by field in id order.
    * Presence is compared first, with an unset field ordering before a set one, and values are
    * compared only when both are set; the first nonzero result is returned. A null argument throws
    * NullPointerException at getClass.
    */
   public int compareTo(Object otherObject) {
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         int lastComparison = 0;
         DeviceCallback typedOther = (DeviceCallback)otherObject;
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

            lastComparison = TBaseHelper.compareTo(this.isSetCallbackService(), typedOther.isSetCallbackService());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetCallbackService()) {
                  lastComparison = this.callbackService.compareTo(typedOther.callbackService);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = TBaseHelper.compareTo(this.isSetCommChannelId(), typedOther.isSetCommChannelId());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.isSetCommChannelId()) {
                     lastComparison = TBaseHelper.compareTo(this.commChannelId, typedOther.commChannelId);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = TBaseHelper.compareTo(this.isSetConnInfo(), typedOther.isSetConnInfo());
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.isSetConnInfo()) {
                        lastComparison = TBaseHelper.compareTo(this.connInfo, typedOther.connInfo);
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
    * Reads fields until the STOP marker and dispatches on the field id. A known id whose wire type
    * does not match is skipped rather than failing. Fields missing from the stream keep whatever
    * value they held before the call, and a repeated id overwrites the earlier value.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if (field.type == TType.STOP) {
            iprot.readStructEnd();
            // validate runs only after the whole struct, including its end, has been consumed.
            this.validate();
            return;
         }

         switch(field.id) {
         case 1:
            if (field.type == TType.STRUCT) {
               // A fresh Device is created for each struct field read, so any Device held before
               // is replaced rather than updated in place.
               this.device = new Device();
               this.device.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         case 2:
            if (field.type == TType.STRUCT) {
               this.callbackService = new Description();
               this.callbackService.read(iprot);
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         case 3:
            if (field.type == TType.STRING) {
               this.commChannelId = iprot.readString();
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         case 4:
            if (field.type == TType.STRING) {
               this.connInfo = iprot.readString();
               break;
            }

            TProtocolUtil.skip(iprot, field.type);
            break;
         // Ids other than 1 to 4 are consumed and dropped, so they are lost if this object is
         // written back out.
         default:
            TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }

   /**
    * validate runs before anything is written. Then each non-null field is written under its fixed
    * descriptor, and null fields are omitted entirely, so a reader sees them as unset.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      TStruct struct = new TStruct("DeviceCallback");
      oprot.writeStructBegin(struct);
      if (this.device != null) {
         oprot.writeFieldBegin(DEVICE_FIELD_DESC);
         this.device.write(oprot);
         oprot.writeFieldEnd();
      }

      if (this.callbackService != null) {
         oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
         this.callbackService.write(oprot);
         oprot.writeFieldEnd();
      }

      if (this.commChannelId != null && this.isSetCommChannelId()) {
         oprot.writeFieldBegin(COMM_CHANNEL_ID_FIELD_DESC);
         oprot.writeString(this.commChannelId);
         oprot.writeFieldEnd();
      }

      if (this.connInfo != null && this.isSetConnInfo()) {
         oprot.writeFieldBegin(CONN_INFO_FIELD_DESC);
         oprot.writeString(this.connInfo);
         oprot.writeFieldEnd();
      }

      // The stop marker ends the field list, and read relies on it to leave its loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * device and callbackService are always printed, with null shown when absent, while
    * commChannelId and connInfo appear only when set. For example, a struct with only device set
    * prints as DeviceCallback(device:..., callbackService:null).
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("DeviceCallback(");
      sb.append("device:");
      if (this.device == null) {
         sb.append("null");
      } else {
         sb.append(this.device);
      }

      sb.append(", ");
      sb.append("callbackService:");
      if (this.callbackService == null) {
         sb.append("null");
      } else {
         sb.append(this.callbackService);
      }

      if (this.isSetCommChannelId()) {
         sb.append(", ");
         sb.append("commChannelId:");
         if (this.commChannelId == null) {
            sb.append("null");
         } else {
            sb.append(this.commChannelId);
         }
      }

      if (this.isSetConnInfo()) {
         sb.append(", ");
         sb.append("connInfo:");
         if (this.connInfo == null) {
            sb.append("null");
         } else {
            sb.append(this.connInfo);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * No field is required, so every combination of set and unset fields passes, both after read
    * and before write.
    */
   public void validate() throws TException {
   }
}

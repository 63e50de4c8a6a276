/*
 * Defines a Thrift struct pairing an integer position with a package name string, both required,
 * and implements TBase so protocols can read and write it. read and write look up a scheme factory
 * in the static schemes map by the protocol's scheme class, so standard protocols use the tagged
 * field-by-field scheme and tuple protocols the positional one. The integer's set-ness lives in a
 * one-bit bitfield, the string's in whether it is null. Java serialization is routed through the
 * Thrift compact protocol, and the field metadata built in the static block is registered for the
 * class.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class LAppsChange implements Serializable, Cloneable, TBase<LAppsChange, LAppsChange._Fields> {
   private static final TStruct STRUCT_DESC;
   private static final TField CHANGED_POSITION_FIELD_DESC;
   private static final TField PACKAGE_NAME_FIELD_DESC;
   private static final Map<Class<? extends IScheme>, SchemeFactory> schemes;
   public int changedPosition;
   public String packageName;
   /**
    * Bit 0 (__CHANGEDPOSITION_ISSET_ID) records whether changedPosition was assigned, since a
    * primitive int can't be null; for example setChangedPosition(0) makes the byte 1 while the
    * value stays 0.
    */
   private byte __isset_bitfield;
   private static final int __CHANGEDPOSITION_ISSET_ID = 0;
   public static final Map<LAppsChange._Fields, FieldMetaData> metaDataMap;

   public LAppsChange() {
      this.__isset_bitfield = 0;
   }

   /**
    * Marks changedPosition set through the bitfield; a null packageName leaves the struct failing
    * validate until a name is assigned.
    */
   public LAppsChange(int changedPosition, String packageName) {
      this();
      this.changedPosition = changedPosition;
      this.setChangedPositionIsSet(true);
      this.packageName = packageName;
   }

   /**
    * Copies the whole bitfield so the isset state carries over; the string is shared rather than
    * copied, which suffices because String is immutable.
    */
   public LAppsChange(LAppsChange other) {
      this.__isset_bitfield = 0;
      this.__isset_bitfield = other.__isset_bitfield;
      this.changedPosition = other.changedPosition;
      if(other.isSetPackageName()) {
         this.packageName = other.packageName;
      }

   }

   public LAppsChange deepCopy() {
      return new LAppsChange(this);
   }

   /**
    * Clears the flag and zeros the value; afterwards validate fails until packageName is set
    * again.
    */
   public void clear() {
      this.setChangedPositionIsSet(false);
      this.changedPosition = 0;
      this.packageName = null;
   }

   public int getChangedPosition() {
      return this.changedPosition;
   }

   /**
    * Returns this so setters can be chained, e.g. new
    * LAppsChange().setChangedPosition(3).setPackageName(name).
    */
   public LAppsChange setChangedPosition(int changedPosition) {
      this.changedPosition = changedPosition;
      this.setChangedPositionIsSet(true);
      return this;
   }

   /**
    * Clears only bit 0; changedPosition keeps its value, which equals, toString and both write
    * schemes still use.
    */
   public void unsetChangedPosition() {
      this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, __CHANGEDPOSITION_ISSET_ID);
   }

   public boolean isSetChangedPosition() {
      return EncodingUtils.testBit(this.__isset_bitfield, __CHANGEDPOSITION_ISSET_ID);
   }

   public void setChangedPositionIsSet(boolean value) {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __CHANGEDPOSITION_ISSET_ID, value);
   }

   public String getPackageName() {
      return this.packageName;
   }

   public LAppsChange setPackageName(String packageName) {
      this.packageName = packageName;
      return this;
   }

   public void unsetPackageName() {
      this.packageName = null;
   }

   public boolean isSetPackageName() {
      return this.packageName != null;
   }

   /**
    * Only false acts; true is a no-op because a string counts as set exactly when it is non-null.
    */
   public void setPackageNameIsSet(boolean value) {
      if(!value) {
         this.packageName = null;
      }

   }

   /**
    * Generic setter for TBase callers: null unsets the field, otherwise the value is cast to the
    * field's type, so a non-Integer for CHANGED_POSITION throws ClassCastException.
    */
   public void setFieldValue(LAppsChange._Fields field, Object value) {
      switch(field) {
      case CHANGED_POSITION:
         if(value == null) {
            this.unsetChangedPosition();
         } else {
            this.setChangedPosition(((Integer)value).intValue());
         }
         break;
      case PACKAGE_NAME:
         if(value == null) {
            this.unsetPackageName();
         } else {
            this.setPackageName((String)value);
         }
      }

   }

   /**
    * Boxes the int so both fields come back as Object; it returns the current value even when
    * changedPosition is unset.
    */
   public Object getFieldValue(LAppsChange._Fields field) {
      switch(field) {
      case CHANGED_POSITION:
         return Integer.valueOf(this.getChangedPosition());
      case PACKAGE_NAME:
         return this.getPackageName();
      default:
         throw new IllegalStateException();
      }
   }

   /**
    * Throws IllegalArgumentException for a null field; each known field routes to its own isSet
    * check.
    */
   public boolean isSet(LAppsChange._Fields field) {
      if(field == null) {
         throw new IllegalArgumentException();
      } else {
         switch(field) {
         case CHANGED_POSITION:
            return this.isSetChangedPosition();
         case PACKAGE_NAME:
            return this.isSetPackageName();
         default:
            throw new IllegalStateException();
         }
      }
   }

   public boolean equals(Object that) {
      return that == null?false:(that instanceof LAppsChange?this.equals((LAppsChange)that):false);
   }

   /**
    * changedPosition counts as always present, so it is compared by value even when its bit is
    * clear; packageName must be null on both sides or hold equal strings.
    */
   public boolean equals(LAppsChange that) {
      if(that == null) {
         return false;
      } else {
         boolean this_present_changedPosition = true;
         boolean that_present_changedPosition = true;
         if(this_present_changedPosition || that_present_changedPosition) {
            if(!this_present_changedPosition || !that_present_changedPosition) {
               return false;
            }

            if(this.changedPosition != that.changedPosition) {
               return false;
            }
         }

         boolean this_present_packageName = this.isSetPackageName();
         boolean that_present_packageName = that.isSetPackageName();
         if(this_present_packageName || that_present_packageName) {
            if(!this_present_packageName || !that_present_packageName) {
               return false;
            }

            if(!this.packageName.equals(that.packageName)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Returns the same value for every instance, which stays consistent with equals whatever the
    * fields hold but places all instances in one hash bucket.
    */
   public int hashCode() {
      return 0;
   }

   /**
    * Orders field by field in id order and stops at the first difference; for each field an unset
    * one sorts before a set one, e.g. once positions tie, a struct with a null packageName
    * compares below one with any name.
    */
   public int compareTo(LAppsChange other) {
      if(!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         LAppsChange typedOther = other;
         lastComparison = Boolean.valueOf(this.isSetChangedPosition()).compareTo(Boolean.valueOf(typedOther.isSetChangedPosition()));
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.isSetChangedPosition()) {
               lastComparison = TBaseHelper.compareTo(this.changedPosition, typedOther.changedPosition);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetPackageName()).compareTo(Boolean.valueOf(typedOther.isSetPackageName()));
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetPackageName()) {
                  lastComparison = TBaseHelper.compareTo(this.packageName, typedOther.packageName);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               return 0;
            }
         }
      }
   }

   /**
    * Maps a wire id to its _Fields constant, returning null for ids other than 1 and 2.
    */
   public LAppsChange._Fields fieldForId(int fieldId) {
      return LAppsChange._Fields.findByThriftId(fieldId);
   }

   public void read(TProtocol iprot) throws TException {
      // Picks the scheme by the protocol's getScheme class; a scheme class other than the two keys
      // in schemes gets null from the map and fails here.
      schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
   }

   public void write(TProtocol oprot) throws TException {
      schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
   }

   /**
    * Prints changedPosition even when its bit is clear and shows a null packageName as the word
    * null.
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("LAppsChange(");
      boolean first = true;
      sb.append("changedPosition:");
      sb.append(this.changedPosition);
      first = false;
      if(!first) {
         sb.append(", ");
      }

      sb.append("packageName:");
      if(this.packageName == null) {
         sb.append("null");
      } else {
         sb.append(this.packageName);
      }

      first = false;
      sb.append(")");
      return sb.toString();
   }

   /**
    * Only packageName is checked, since a missing int can't be told from its value; the standard
    * read checks changedPosition's bit itself before calling this.
    */
   public void validate() throws TException {
      if(this.packageName == null) {
         throw new TProtocolException("Required field \'packageName\' was not present! Struct: " + this.toString());
      }
   }

   /**
    * Java serialization writes the struct in Thrift compact encoding over the object stream,
    * wrapping any TException in an IOException as the Serializable hooks require.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      try {
         this.write(new TCompactProtocol(new TIOStreamTransport(out)));
      } catch (TException e) {
         throw new IOException(e);
      }
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      try {
         // Java deserialization runs neither this class's constructor nor its field initializers,
         // so the bitfield is zeroed here before the fields are read back.
         this.__isset_bitfield = 0;
         this.read(new TCompactProtocol(new TIOStreamTransport(in)));
      } catch (TException e) {
         throw new IOException(e);
      }
   }

   static {
      // Field descriptors carry the names, types and ids 1 and 2 that the standard scheme writes
      // and matches on read; both fields are marked REQUIRED in the metadata, which FieldMetaData
      // registers for the class.
      STRUCT_DESC = new TStruct("LAppsChange");
      CHANGED_POSITION_FIELD_DESC = new TField("changedPosition", TType.I32, (short)1);
      PACKAGE_NAME_FIELD_DESC = new TField("packageName", TType.STRING, (short)2);
      schemes = new HashMap();
      schemes.put(StandardScheme.class, new LAppsChange.LAppsChangeStandardSchemeFactory());
      schemes.put(TupleScheme.class, new LAppsChange.LAppsChangeTupleSchemeFactory());
      Map tmpMap = new EnumMap(LAppsChange._Fields.class);
      tmpMap.put(LAppsChange._Fields.CHANGED_POSITION, new FieldMetaData("changedPosition", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.I32)));
      tmpMap.put(LAppsChange._Fields.PACKAGE_NAME, new FieldMetaData("packageName", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(LAppsChange.class, metaDataMap);
   }

   private static class LAppsChangeTupleSchemeFactory implements SchemeFactory {
      private LAppsChangeTupleSchemeFactory() {
      }

      public LAppsChange.LAppsChangeTupleScheme getScheme() {
         return new LAppsChange.LAppsChangeTupleScheme();
      }
   }

   /**
    * Writes both fields in fixed order with no ids or presence markers, so read must consume them
    * in the same order and marks both set unconditionally; both ends must agree on this layout.
    */
   private static class LAppsChangeTupleScheme extends TupleScheme<LAppsChange> {
      private LAppsChangeTupleScheme() {
      }

      public void write(TProtocol prot, LAppsChange struct) throws TException {
         TTupleProtocol oprot = (TTupleProtocol)prot;
         oprot.writeI32(struct.changedPosition);
         oprot.writeString(struct.packageName);
      }

      public void read(TProtocol prot, LAppsChange struct) throws TException {
         TTupleProtocol iprot = (TTupleProtocol)prot;
         struct.changedPosition = iprot.readI32();
         struct.setChangedPositionIsSet(true);
         struct.packageName = iprot.readString();
         struct.setPackageNameIsSet(true);
      }
   }

   private static class LAppsChangeStandardSchemeFactory implements SchemeFactory {
      private LAppsChangeStandardSchemeFactory() {
      }

      public LAppsChange.LAppsChangeStandardScheme getScheme() {
         return new LAppsChange.LAppsChangeStandardScheme();
      }
   }

   private static class LAppsChangeStandardScheme extends StandardScheme<LAppsChange> {
      private LAppsChangeStandardScheme() {
      }

      /**
       * Loops over tagged fields until STOP; an unknown id, or a known id with an unexpected type,
       * is skipped rather than failing, so extra or mistyped fields from a peer are tolerated.
       */
      public void read(TProtocol iprot, LAppsChange struct) throws TException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            if(schemeField.type == TType.STOP) {
               iprot.readStructEnd();
               // The int's presence can only be learned from its bit, so a stream carrying only
               // field 2 fails here, before validate checks the string.
               if(!struct.isSetChangedPosition()) {
                  throw new TProtocolException("Required field \'changedPosition\' was not found in serialized data! Struct: " + this.toString());
               }

               struct.validate();
               return;
            }

            switch(schemeField.id) {
            case 1:
               if(schemeField.type == TType.I32) {
                  struct.changedPosition = iprot.readI32();
                  struct.setChangedPositionIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 2:
               if(schemeField.type == TType.STRING) {
                  struct.packageName = iprot.readString();
                  struct.setPackageNameIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            default:
               TProtocolUtil.skip(iprot, schemeField.type);
            }

            iprot.readFieldEnd();
         }
      }

      /**
       * validate runs before anything is written, so a null packageName throws without emitting a
       * partial struct; changedPosition is written even when its bit is clear.
       */
      public void write(TProtocol oprot, LAppsChange struct) throws TException {
         struct.validate();
         oprot.writeStructBegin(LAppsChange.STRUCT_DESC);
         oprot.writeFieldBegin(LAppsChange.CHANGED_POSITION_FIELD_DESC);
         oprot.writeI32(struct.changedPosition);
         oprot.writeFieldEnd();
         if(struct.packageName != null) {
            oprot.writeFieldBegin(LAppsChange.PACKAGE_NAME_FIELD_DESC);
            oprot.writeString(struct.packageName);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Links each field to its wire id and name; byName is filled in the static block once every
    * constant exists, so findByName finds "changedPosition" and "packageName" and returns null for
    * any other name.
    */
   public static enum _Fields implements TFieldIdEnum {
      CHANGED_POSITION((short)1, "changedPosition"),
      PACKAGE_NAME((short)2, "packageName");

      private static final Map<String, LAppsChange._Fields> byName = new HashMap();
      private final short _thriftId;
      private final String _fieldName;

      public static LAppsChange._Fields findByThriftId(int fieldId) {
         switch(fieldId) {
         case 1:
            return CHANGED_POSITION;
         case 2:
            return PACKAGE_NAME;
         default:
            return null;
         }
      }

      /**
       * Same lookup as findByThriftId, but throws IllegalArgumentException for an unknown id such
       * as 3 instead of returning null.
       */
      public static LAppsChange._Fields findByThriftIdOrThrow(int fieldId) {
         LAppsChange._Fields fields = findByThriftId(fieldId);
         if(fields == null) {
            throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
         } else {
            return fields;
         }
      }

      public static LAppsChange._Fields findByName(String name) {
         return byName.get(name);
      }

      private _Fields(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      public short getThriftFieldId() {
         return this._thriftId;
      }

      public String getFieldName() {
         return this._fieldName;
      }

      static {
         for(LAppsChange._Fields field : EnumSet.allOf(LAppsChange._Fields.class)) {
            byName.put(field.getFieldName(), field);
         }

      }
   }
}

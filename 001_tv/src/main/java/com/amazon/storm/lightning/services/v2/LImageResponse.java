/*
 * Holds an image reply made of a URI string and raw image bytes, and moves it over Thrift. read
 * and write look up a scheme in the schemes map by the protocol's scheme class. The standard
 * scheme writes tagged fields and checks that both are present; the tuple scheme writes the two
 * values back to back. Java serialization goes through the same path via the compact protocol. A
 * field counts as set when it is non-null, so the isSet, unset and setXxxIsSet(false) methods all
 * work by reading or nulling the field itself.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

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

public class LImageResponse implements TBase<LImageResponse, LImageResponse._Fields>, Serializable, Cloneable {
   private static final TStruct STRUCT_DESC = new TStruct("LImageResponse");
   private static final TField URI_FIELD_DESC;
   private static final TField IMAGE_FIELD_DESC;
   /**
    * Keyed by IScheme class, with only StandardScheme and TupleScheme registered; read and write
    * get a fresh scheme from the factory found here on every call.
    */
   private static final Map<Class<? extends IScheme>, SchemeFactory> schemes;
   /**
    * Unmodifiable per-field metadata that marks both fields REQUIRED; the static block also
    * registers it with FieldMetaData.
    */
   public static final Map<LImageResponse._Fields, FieldMetaData> metaDataMap;
   /**
    * Required; null means unset.
    */
   public String URI;
   /**
    * Required; null means unset. Because this is a ByteBuffer, its position and limit decide which
    * bytes count, not the whole backing array.
    */
   public ByteBuffer image;

   public LImageResponse() {
   }

   public LImageResponse(String URI, ByteBuffer image) {
      this();
      this.URI = URI;
      this.image = image;
   }

   /**
    * The URI string is shared because String is immutable, while TBaseHelper.copyBinary copies the
    * image bytes, so later writes to the source buffer do not reach the copy.
    */
   public LImageResponse(LImageResponse other) {
      if (other.isSetURI()) {
         this.URI = other.URI;
      }

      if (other.isSetImage()) {
         this.image = TBaseHelper.copyBinary(other.image);
      }

   }

   /**
    * Java serialization hook that writes the struct with the compact protocol over the object
    * stream and wraps any TException in an IOException. Because the standard write validates
    * first, serializing an instance that lacks either field fails.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      try {
         this.write(new TCompactProtocol(new TIOStreamTransport(out)));
      } catch (TException e) {
         throw new IOException(e);
      }
   }

   /**
    * Counterpart of writeObject. The standard scheme's read fills the fields and validates after
    * the stop marker, so a stream lacking either field throws.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      try {
         this.read(new TCompactProtocol(new TIOStreamTransport(in)));
      } catch (TException e) {
         throw new IOException(e);
      }
   }

   public LImageResponse deepCopy() {
      return new LImageResponse(this);
   }

   public void clear() {
      this.URI = null;
      this.image = null;
   }

   public String getURI() {
      return this.URI;
   }

   public LImageResponse setURI(String URI) {
      this.URI = URI;
      return this;
   }

   public void unsetURI() {
      this.URI = null;
   }

   public boolean isSetURI() {
      return this.URI != null;
   }

   public void setURIIsSet(boolean value) {
      if (!value) {
         this.URI = null;
      }

   }

   /**
    * Stores the result of rightSize before returning, so this getter can replace the field with a
    * buffer whose backing array holds exactly the readable bytes, and array() then yields just the
    * image. Example: a buffer over a 10-byte array with position 2 and limit 6 becomes a buffer
    * over a 4-byte array.
    */
   public byte[] getImage() {
      this.setImage(TBaseHelper.rightSize(this.image));
      return this.image == null ? null : this.image.array();
   }

   /**
    * Returns the stored buffer as it is, without the resizing that getImage does; callers must
    * respect its position and limit.
    */
   public ByteBuffer bufferForImage() {
      return this.image;
   }

   public LImageResponse setImage(byte[] image) {
      // Wraps the caller's array, so later changes to that array show up here; null unsets the
      // field.
      this.setImage(image == null ? (ByteBuffer)null : ByteBuffer.wrap(image));
      return this;
   }

   public LImageResponse setImage(ByteBuffer image) {
      this.image = image;
      return this;
   }

   public void unsetImage() {
      this.image = null;
   }

   public boolean isSetImage() {
      return this.image != null;
   }

   public void setImageIsSet(boolean value) {
      if (!value) {
         this.image = null;
      }

   }

   /**
    * Generic setter keyed by _Fields, where null unsets the field. The IMAGE value is cast to
    * ByteBuffer, so a byte[] fails with ClassCastException, even though getFieldValue returns a
    * byte[] for that field.
    */
   public void setFieldValue(LImageResponse._Fields field, Object value) {
      switch(field) {
      case URI:
         if (value == null) {
            this.unsetURI();
         } else {
            this.setURI((String)value);
         }
         break;
      case IMAGE:
         if (value == null) {
            this.unsetImage();
         } else {
            this.setImage((ByteBuffer)value);
         }
      }

   }

   public Object getFieldValue(LImageResponse._Fields field) {
      switch(field) {
      case URI:
         return this.getURI();
      case IMAGE:
         return this.getImage();
      default:
         throw new IllegalStateException();
      }
   }

   public boolean isSet(LImageResponse._Fields field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch(field) {
         case URI:
            return this.isSetURI();
         case IMAGE:
            return this.isSetImage();
         default:
            throw new IllegalStateException();
         }
      }
   }

   public boolean equals(Object that) {
      return that == null ? false : (that instanceof LImageResponse ? this.equals((LImageResponse)that) : false);
   }

   /**
    * A field that is set on one side only makes the two unequal; when it is set on both, the
    * values must match. Images compare by ByteBuffer content from position to limit.
    */
   public boolean equals(LImageResponse that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_URI = this.isSetURI();
         boolean that_present_URI = that.isSetURI();
         if (this_present_URI || that_present_URI) {
            if (!this_present_URI || !that_present_URI) {
               return false;
            }

            if (!this.URI.equals(that.URI)) {
               return false;
            }
         }

         boolean this_present_image = this.isSetImage();
         boolean that_present_image = that.isSetImage();
         if (this_present_image || that_present_image) {
            if (!this_present_image || !that_present_image) {
               return false;
            }

            if (!this.image.equals(that.image)) {
               return false;
            }
         }

         return true;
      }
   }

   public int hashCode() {
      return 0;
   }

   /**
    * Different classes order by class name. Same-class instances compare field by field in id
    * order: unset sorts before set, and two set values compare through TBaseHelper. Example: if
    * this has URI "a" and other has none, true compared with false gives 1, so this sorts after.
    */
   @Override
   public int compareTo(LImageResponse other) {
      int lastComparison;
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         lastComparison = Boolean.valueOf(this.isSetURI()).compareTo(other.isSetURI());
         if (lastComparison != 0) {
            return lastComparison;
         } else if (this.isSetURI() && (lastComparison = TBaseHelper.compareTo(this.URI, other.URI)) != 0) {
            return lastComparison;
         } else {
            lastComparison = Boolean.valueOf(this.isSetImage()).compareTo(other.isSetImage());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetImage()) {
                  lastComparison = TBaseHelper.compareTo(this.image, other.image);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               return 0;
            }
         }
      }
   }

   public LImageResponse._Fields fieldForId(int fieldId) {
      return LImageResponse._Fields.findByThriftId(fieldId);
   }

   /**
    * Dispatches to the scheme registered for the protocol's scheme class: binary and compact
    * protocols use the standard scheme, and the tuple protocol uses the tuple scheme.
    */
   public void read(TProtocol iprot) throws TException {
      schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
   }

   public void write(TProtocol oprot) throws TException {
      schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("LImageResponse(");
      sb.append("URI:");
      if (this.URI == null) {
         sb.append("null");
      } else {
         sb.append(this.URI);
      }

      sb.append(", ");
      sb.append("image:");
      if (this.image == null) {
         sb.append("null");
      } else {
         TBaseHelper.toString(this.image, sb);
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * URI is checked before image, so when both are missing only the URI error is reported.
    */
   public void validate() throws TException {
      if (this.URI == null) {
         throw new TProtocolException("Required field 'URI' was not present! Struct: " + this.toString());
      } else if (this.image == null) {
         throw new TProtocolException("Required field 'image' was not present! Struct: " + this.toString());
      }
   }

   static {
      // Field ids 1 and 2 here must match _Fields and the case labels in the standard reader. Both
      // fields travel as TType.STRING, and the true flag in image's metadata marks it as binary.
      schemes = new HashMap();
      schemes.put(StandardScheme.class, new LImageResponseStandardSchemeFactory());
      schemes.put(TupleScheme.class, new LImageResponseTupleSchemeFactory());
      URI_FIELD_DESC = new TField("URI", TType.STRING, (short)1);
      IMAGE_FIELD_DESC = new TField("image", TType.STRING, (short)2);
      Map<LImageResponse._Fields, FieldMetaData> tmpMap = new EnumMap(LImageResponse._Fields.class);
      tmpMap.put(LImageResponse._Fields.URI, new FieldMetaData("URI", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(LImageResponse._Fields.IMAGE, new FieldMetaData("image", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING, true)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(LImageResponse.class, metaDataMap);
   }

   /**
    * Positional encoding: since both fields are required, no presence bits are written, and the
    * reader expects URI and then image in that order, so writer and reader must stay in step.
    */
   private static class LImageResponseTupleScheme extends TupleScheme<LImageResponse> {
      private LImageResponseTupleScheme() {
      }

      public void write(TProtocol prot, LImageResponse struct) throws TException {
         TTupleProtocol oprot = (TTupleProtocol)prot;
         oprot.writeString(struct.URI);
         oprot.writeBinary(struct.image);
      }

      /**
       * Unlike the standard reader, this does not call validate.
       */
      public void read(TProtocol prot, LImageResponse struct) throws TException {
         TTupleProtocol iprot = (TTupleProtocol)prot;
         struct.URI = iprot.readString();
         struct.setURIIsSet(true);
         struct.image = iprot.readBinary();
         struct.setImageIsSet(true);
      }
   }

   private static class LImageResponseTupleSchemeFactory implements SchemeFactory {
      private LImageResponseTupleSchemeFactory() {
      }

      public LImageResponseTupleScheme getScheme() {
         return new LImageResponseTupleScheme();
      }
   }

   private static class LImageResponseStandardScheme extends StandardScheme<LImageResponse> {
      private LImageResponseStandardScheme() {
      }

      /**
       * Reads tagged fields until STOP. Unknown ids, and known ids whose wire type is not STRING,
       * are skipped rather than rejected. validate runs only once STOP is reached.
       */
      public void read(TProtocol iprot, LImageResponse struct) throws TException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
               iprot.readStructEnd();
               struct.validate();
               return;
            }

            switch(schemeField.id) {
            case 1:
               if (schemeField.type == TType.STRING) {
                  struct.URI = iprot.readString();
                  struct.setURIIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 2:
               if (schemeField.type == TType.STRING) {
                  struct.image = iprot.readBinary();
                  struct.setImageIsSet(true);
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
       * Validates before writing anything, so a missing field throws before any bytes reach the
       * protocol; fields follow in id order and end with a stop marker.
       */
      public void write(TProtocol oprot, LImageResponse struct) throws TException {
         struct.validate();
         oprot.writeStructBegin(LImageResponse.STRUCT_DESC);
         if (struct.URI != null) {
            oprot.writeFieldBegin(LImageResponse.URI_FIELD_DESC);
            oprot.writeString(struct.URI);
            oprot.writeFieldEnd();
         }

         if (struct.image != null) {
            oprot.writeFieldBegin(LImageResponse.IMAGE_FIELD_DESC);
            oprot.writeBinary(struct.image);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   private static class LImageResponseStandardSchemeFactory implements SchemeFactory {
      private LImageResponseStandardSchemeFactory() {
      }

      public LImageResponseStandardScheme getScheme() {
         return new LImageResponseStandardScheme();
      }
   }

   public static enum _Fields implements TFieldIdEnum {
      URI((short)1, "URI"),
      IMAGE((short)2, "image");

      private static final Map<String, LImageResponse._Fields> byName = new HashMap<>();
      private final short _thriftId;
      private final String _fieldName;

      /**
       * Returns null for an unknown id, and fieldForId passes that null on; findByThriftIdOrThrow
       * is the variant that throws.
       */
      public static LImageResponse._Fields findByThriftId(int fieldId) {
         switch(fieldId) {
         case 1:
            return URI;
         case 2:
            return IMAGE;
         default:
            return null;
         }
      }

      public static LImageResponse._Fields findByThriftIdOrThrow(int fieldId) {
         LImageResponse._Fields fields = findByThriftId(fieldId);
         if (fields == null) {
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
         } else {
            return fields;
         }
      }

      /**
       * Exact, case-sensitive lookup on the wire names "URI" and "image"; returns null when the
       * name is absent.
       */
      public static LImageResponse._Fields findByName(String name) {
         return byName.get(name);
      }

      private _Fields(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      public short getThriftFieldId() {
         return this._thriftId;
      }

      @Override
      public String getFieldName() {
         return this._fieldName;
      }

      static {
         // Filled here, not in the constructor, because enum constants are built before the byName
         // initializer runs, so the map would still be null inside the constructor.
         for (LImageResponse._Fields field : EnumSet.allOf(LImageResponse._Fields.class)) {
            byName.put(field.getFieldName(), field);
         }

      }
   }
}

/*
 * Holds one session record (an int id, a string key, a long byte count, a DeviceCallback and an
 * optional MIME type) and converts it to and from any Thrift TProtocol. read walks incoming fields
 * by numeric id until the STOP marker, and write emits them in the same id order followed by STOP.
 * The two primitive fields record presence in a two-slot boolean array, while the three reference
 * fields count as present whenever they are non-null. equals, hashCode and compareTo all visit the
 * fields in id order, 1 through 5.
 */
package com.amazon.whisperlink.service.data;

import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class Session implements TSerializable, Comparable, Serializable {
   /**
    * Each descriptor pairs a field name with its wire type and numeric id; read matches incoming
    * fields by these ids (1 to 5), and write sends these descriptors as field headers.
    */
   private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", TType.I32, (short)1);
   private static final TField DATA_KEY_FIELD_DESC = new TField("dataKey", TType.STRING, (short)2);
   private static final TField TOTAL_BYTES_FIELD_DESC = new TField("totalBytes", TType.I64, (short)3);
   private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", TType.STRUCT, (short)4);
   private static final TField MIME_TYPE_FIELD_DESC = new TField("mimeType", TType.STRING, (short)5);
   /**
    * Slot indexes into __isset_vector: 0 for sessionId and 1 for totalBytes; the methods below use
    * the literals 0 and 1 directly rather than these constants.
    */
   private static final int __SESSIONID_ISSET_ID = 0;
   private static final int __TOTALBYTES_ISSET_ID = 1;
   public int sessionId;
   public String dataKey;
   public long totalBytes;
   public DeviceCallback dataExporter;
   public String mimeType;
   /**
    * An int or long cannot be null, so presence for sessionId and totalBytes is tracked here
    * instead; the reference fields use null to mean absent.
    */
   private boolean[] __isset_vector = new boolean[2];

   public Session() {
   }

   /**
    * Marks both primitive fields as set; mimeType is left null, so write omits it unless it is
    * assigned later.
    */
   public Session(int sessionId, String dataKey, long totalBytes, DeviceCallback dataExporter) {
      this();
      this.sessionId = sessionId;
      this.__isset_vector[0] = true;
      this.dataKey = dataKey;
      this.totalBytes = totalBytes;
      this.__isset_vector[1] = true;
      this.dataExporter = dataExporter;
   }

   /**
    * Copies the presence flags first so the copy reports the same set and unset state. Strings are
    * immutable and can be shared, while the exporter is rebuilt through DeviceCallback's own
    * constructor.
    */
   public Session(Session other) {
      this.__isset_vector = new boolean[2];
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      this.sessionId = other.sessionId;
      if (other.dataKey != null) {
         this.dataKey = other.dataKey;
      }

      this.totalBytes = other.totalBytes;
      if (other.dataExporter != null) {
         this.dataExporter = new DeviceCallback(other.dataExporter);
      }

      if (other.mimeType != null) {
         this.mimeType = other.mimeType;
      }

   }

   public Session deepCopy() {
      return new Session(this);
   }

   /**
    * Returns every field to its default and clears both presence flags, leaving the same state as
    * the no-argument constructor.
    */
   public void clear() {
      this.setSessionIdIsSet(false);
      this.sessionId = 0;
      this.dataKey = null;
      this.setTotalBytesIsSet(false);
      this.totalBytes = 0L;
      this.dataExporter = null;
      this.mimeType = null;
   }

   public int getSessionId() {
      return this.sessionId;
   }

   public void setSessionId(int sessionId) {
      this.sessionId = sessionId;
      this.__isset_vector[0] = true;
   }

   public void unsetSessionId() {
      this.__isset_vector[0] = false;
   }

   public boolean isSetSessionId() {
      return this.__isset_vector[0];
   }

   /**
    * read assigns sessionId directly and then calls this with true, so the decoded value counts as
    * present.
    */
   public void setSessionIdIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public String getDataKey() {
      return this.dataKey;
   }

   public void setDataKey(String dataKey) {
      this.dataKey = dataKey;
   }

   public void unsetDataKey() {
      this.dataKey = null;
   }

   public boolean isSetDataKey() {
      return this.dataKey != null;
   }

   /**
    * Passing true does nothing here: a reference field only becomes present when a non-null value
    * is assigned.
    */
   public void setDataKeyIsSet(boolean value) {
      if (!value) {
         this.dataKey = null;
      }

   }

   public long getTotalBytes() {
      return this.totalBytes;
   }

   public void setTotalBytes(long totalBytes) {
      this.totalBytes = totalBytes;
      this.__isset_vector[1] = true;
   }

   public void unsetTotalBytes() {
      this.__isset_vector[1] = false;
   }

   public boolean isSetTotalBytes() {
      return this.__isset_vector[1];
   }

   public void setTotalBytesIsSet(boolean value) {
      this.__isset_vector[1] = value;
   }

   public DeviceCallback getDataExporter() {
      return this.dataExporter;
   }

   public void setDataExporter(DeviceCallback dataExporter) {
      this.dataExporter = dataExporter;
   }

   public void unsetDataExporter() {
      this.dataExporter = null;
   }

   public boolean isSetDataExporter() {
      return this.dataExporter != null;
   }

   public void setDataExporterIsSet(boolean value) {
      if (!value) {
         this.dataExporter = null;
      }

   }

   public String getMimeType() {
      return this.mimeType;
   }

   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }

   public void unsetMimeType() {
      this.mimeType = null;
   }

   public boolean isSetMimeType() {
      return this.mimeType != null;
   }

   public void setMimeTypeIsSet(boolean value) {
      if (!value) {
         this.mimeType = null;
      }

   }

   /**
    * Any non-Session argument, including null, is unequal; a Session is handed to the typed
    * overload below.
    */
   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof Session ? this.equals((Session)that) : false;
      }
   }

   /**
    * sessionId and totalBytes are compared by value alone, with their presence flags ignored. Each
    * reference field is equal when both sides are null or both are non-null and equal; a null on
    * one side only makes the objects unequal.
    */
   public boolean equals(Session that) {
      if (that == null) {
         return false;
      } else if (this.sessionId != that.sessionId) {
         return false;
      } else {
         boolean this_present_dataKey = this.dataKey != null;
         boolean that_present_dataKey = that.dataKey != null;
         if (this_present_dataKey || that_present_dataKey) {
            if (!this_present_dataKey || !that_present_dataKey) {
               return false;
            }

            if (!this.dataKey.equals(that.dataKey)) {
               return false;
            }
         }

         if (this.totalBytes != that.totalBytes) {
            return false;
         } else {
            boolean this_present_dataExporter = this.dataExporter != null;
            boolean that_present_dataExporter = that.dataExporter != null;
            if (this_present_dataExporter || that_present_dataExporter) {
               if (!this_present_dataExporter || !that_present_dataExporter) {
                  return false;
               }

               if (!this.dataExporter.equals(that.dataExporter)) {
                  return false;
               }
            }

            boolean this_present_mimeType = this.mimeType != null;
            boolean that_present_mimeType = that.mimeType != null;
            if (this_present_mimeType || that_present_mimeType) {
               if (!this_present_mimeType || !that_present_mimeType) {
                  return false;
               }

               if (!this.mimeType.equals(that.mimeType)) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   /**
    * A constant true is appended before each primitive, so, like equals, the hash ignores the
    * presence flags. Each reference field contributes a presence boolean, and its value only when
    * non-null, so two null keys hash alike.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      builder.append(true);
      builder.append(this.sessionId);
      boolean present_dataKey = this.dataKey != null;
      builder.append(present_dataKey);
      if (present_dataKey) {
         builder.append(this.dataKey);
      }

      builder.append(true);
      builder.append(this.totalBytes);
      boolean present_dataExporter = this.dataExporter != null;
      builder.append(present_dataExporter);
      if (present_dataExporter) {
         builder.append(this.dataExporter);
      }

      boolean present_mimeType = this.mimeType != null;
      builder.append(present_mimeType);
      if (present_mimeType) {
         builder.append(this.mimeType);
      }

      return builder.toHashCode();
   }

   /**
    * Objects of different classes are ordered by class name. Otherwise fields are compared in id
    * order, and for each one presence is compared before value, so an unset field sorts before a
    * set one. The first nonzero result is returned. A null argument throws NullPointerException at
    * getClass.
    */
   public int compareTo(Object otherObject) {
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         Session other = (Session)otherObject;
         int lastComparison = 0;
         lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.__isset_vector[0]) {
               lastComparison = TBaseHelper.compareTo(this.sessionId, other.sessionId);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = TBaseHelper.compareTo(this.isSetDataKey(), other.isSetDataKey());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetDataKey()) {
                  lastComparison = TBaseHelper.compareTo(this.dataKey, other.dataKey);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = TBaseHelper.compareTo(this.__isset_vector[1], other.__isset_vector[1]);
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.__isset_vector[1]) {
                     lastComparison = TBaseHelper.compareTo(this.totalBytes, other.totalBytes);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = TBaseHelper.compareTo(this.isSetDataExporter(), other.isSetDataExporter());
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.isSetDataExporter()) {
                        // Ordering of exporters is left to DeviceCallback's own compareTo, which
                        // is reached only when both sides are non-null.
                        lastComparison = this.dataExporter.compareTo(other.dataExporter);
                        if (lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = TBaseHelper.compareTo(this.isSetMimeType(), other.isSetMimeType());
                     if (lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if (this.isSetMimeType()) {
                           lastComparison = TBaseHelper.compareTo(this.mimeType, other.mimeType);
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
   }

   /**
    * Fields missing from the input keep whatever value this object already held, because nothing
    * is cleared before the loop. Fields may arrive in any order.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         // STOP ends the struct; validate then runs on the fully populated object.
         if (field.type == TType.STOP) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         // A known id whose wire type differs from the expected one is skipped rather than
         // rejected, as is any unknown id, so extra or mistyped fields from a peer do not break
         // decoding.
         switch(field.id) {
         case 1:
            if (field.type == TType.I32) {
               this.sessionId = iprot.readI32();
               this.setSessionIdIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 2:
            if (field.type == TType.STRING) {
               this.dataKey = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 3:
            if (field.type == TType.I64) {
               this.totalBytes = iprot.readI64();
               this.setTotalBytesIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 4:
            if (field.type == TType.STRUCT) {
               // A fresh DeviceCallback is created for each occurrence and reads its own nested
               // struct from the same protocol, replacing any earlier exporter.
               this.dataExporter = new DeviceCallback();
               this.dataExporter.read(iprot);
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 5:
            if (field.type == TType.STRING) {
               this.mimeType = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         default:
            TProtocolUtil.skip(iprot, field.type);
         }

         // readFieldEnd closes every field header, including skipped ones, before the next header
         // is read.
         iprot.readFieldEnd();
      }
   }

   /**
    * sessionId and totalBytes are always written, whatever their presence flags say; the reference
    * fields are written only when non-null. The closing STOP marker is what ends the loop in read.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(new TStruct("Session"));
      oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
      oprot.writeI32(this.sessionId);
      oprot.writeFieldEnd();
      if (this.dataKey != null) {
         oprot.writeFieldBegin(DATA_KEY_FIELD_DESC);
         oprot.writeString(this.dataKey);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldBegin(TOTAL_BYTES_FIELD_DESC);
      oprot.writeI64(this.totalBytes);
      oprot.writeFieldEnd();
      if (this.dataExporter != null) {
         oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
         this.dataExporter.write(oprot);
         oprot.writeFieldEnd();
      }

      // mimeType is optional on the wire; when it is null no header or value is written, and a
      // reader leaves its own field untouched.
      if (this.mimeType != null && this.mimeType != null) {
         oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
         oprot.writeString(this.mimeType);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Every field except mimeType is always printed, with a null reference shown as the text null;
    * mimeType appears only when it is non-null.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("Session(");
      sb.append("sessionId:");
      sb.append(this.sessionId);
      sb.append(", ");
      sb.append("dataKey:");
      if (this.dataKey == null) {
         sb.append("null");
      } else {
         sb.append(this.dataKey);
      }

      sb.append(", ");
      sb.append("totalBytes:");
      sb.append(this.totalBytes);
      sb.append(", ");
      sb.append("dataExporter:");
      if (this.dataExporter == null) {
         sb.append("null");
      } else {
         sb.append(this.dataExporter);
      }

      if (this.mimeType != null) {
         sb.append(", ");
         sb.append("mimeType:");
         if (this.mimeType == null) {
            sb.append("null");
         } else {
            sb.append(this.mimeType);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * No field is required, so read and write accept any mix of present and absent fields.
    */
   public void validate() throws TException {
   }
}

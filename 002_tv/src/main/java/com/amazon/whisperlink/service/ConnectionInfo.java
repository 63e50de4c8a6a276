/*
 * Carries two Device records, a services hash string and an integer version, and moves them
 * through a Thrift protocol as a struct with field ids 1 to 4. The three object fields count as
 * set when non-null. The int has a separate flag in __isset_vector, because every int value, zero
 * included, is a valid version. read fills the fields and the flag from the stream and write emits
 * them; both call validate, which accepts any state. equals, hashCode and compareTo go field by
 * field in id order.
 */
package com.amazon.whisperlink.service;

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

public class ConnectionInfo implements Serializable, TSerializable, Comparable {

   /**
    * These ids and wire types define the format on the wire; read matches incoming fields against
    * the same ids 1 to 4, so changing one side alone breaks compatibility.
    */
   private static final TField DESTINATION_FIELD_DESC = new TField("destination", TType.STRUCT, (short) 1);
   private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRUCT, (short) 2);
   private static final TField SOURCE_SERVICES_HASH_FIELD_DESC = new TField("sourceServicesHash", TType.STRING, (short) 3);
   private static final TField CONNECTION_INFO_VERSION_FIELD_DESC = new TField("connectionInfoVersion", TType.I32, (short) 4);
   public Device destination;
   public Device source;
   public String sourceServicesHash;
   public int connectionInfoVersion;
   /**
    * Index of the version's flag in __isset_vector; the array has one slot because the version is
    * the only primitive field.
    */
   private static final int __CONNECTIONINFOVERSION_ISSET_ID = 0;

   private boolean[] __isset_vector = new boolean[1];

   public ConnectionInfo() {
   }

   /**
    * Supplying a version here marks it set, even when the value is 0.
    */
   public ConnectionInfo(Device destination, Device source, String sourceServicesHash, int connectionInfoVersion) {
      this();
      this.destination = destination;
      this.source = source;
      this.sourceServicesHash = sourceServicesHash;
      this.connectionInfoVersion = connectionInfoVersion;
      this.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID] = true;
   }


   /**
    * Devices are duplicated through their copy constructor, so changing a copy's Device leaves the
    * source untouched. The String is shared because it is immutable. The isset flag is copied too,
    * so an unset version stays unset in the copy.
    */
   public ConnectionInfo(ConnectionInfo copiedFrom) {
      System.arraycopy(copiedFrom.__isset_vector, 0, this.__isset_vector, 0, copiedFrom.__isset_vector.length);
      if (copiedFrom.destination != null) {
         this.destination = new Device(copiedFrom.destination);
      }
      if (copiedFrom.source != null) {
         this.source = new Device(copiedFrom.source);
      }
      if (copiedFrom.sourceServicesHash != null) {
         this.sourceServicesHash = copiedFrom.sourceServicesHash;
      }
      this.connectionInfoVersion = copiedFrom.connectionInfoVersion;
   }

   public ConnectionInfo deepCopy() {
      return new ConnectionInfo(this);
   }

   /**
    * Sets the version to 0 and clears its flag, leaving the object in the state the no-argument
    * constructor produces.
    */
   public void clear() {
      this.destination = null;
      this.source = null;
      this.sourceServicesHash = null;
      setConnectionInfoVersionIsSet(false);
      this.connectionInfoVersion = 0;
   }

   public Device getDestination() {
      return this.destination;
   }

   public void setDestination(Device destination) {
      this.destination = destination;
   }

   public void unsetDestination() {
      this.destination = null;
   }

   public boolean isSetDestination() {
      return this.destination != null;
   }

   /**
    * Passing true does nothing, since an object field counts as set only when it is non-null; a
    * value has to be given through setDestination.
    */
   public void setDestinationIsSet(boolean value) {
      if (!value) {
         this.destination = null;
      }
   }

   public Device getSource() {
      return this.source;
   }

   public void setSource(Device source) {
      this.source = source;
   }

   public void unsetSource() {
      this.source = null;
   }

   public boolean isSetSource() {
      return this.source != null;
   }

   public void setSourceIsSet(boolean value) {
      if (!value) {
         this.source = null;
      }
   }

   public String getSourceServicesHash() {
      return this.sourceServicesHash;
   }

   public void setSourceServicesHash(String sourceServicesHash) {
      this.sourceServicesHash = sourceServicesHash;
   }

   public void unsetSourceServicesHash() {
      this.sourceServicesHash = null;
   }

   public boolean isSetSourceServicesHash() {
      return this.sourceServicesHash != null;
   }

   public void setSourceServicesHashIsSet(boolean value) {
      if (!value) {
         this.sourceServicesHash = null;
      }
   }

   public int getConnectionInfoVersion() {
      return this.connectionInfoVersion;
   }

   public void setConnectionInfoVersion(int connectionInfoVersion) {
      this.connectionInfoVersion = connectionInfoVersion;
      this.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID] = true;
   }

   /**
    * Only the flag is cleared; the stored int stays, and write still sends it.
    */
   public void unsetConnectionInfoVersion() {
      this.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID] = false;
   }

   public boolean isSetConnectionInfoVersion() {
      return this.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID];
   }

   public void setConnectionInfoVersionIsSet(boolean value) {
      this.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID] = value;
   }

   public boolean equals(Object that) {
      if (that == null)
         return false;
      if ((that instanceof ConnectionInfo))
         return equals((ConnectionInfo) that);
      return false;
   }

   /**
    * Each object field must be null on both sides or equal on both. The version is compared by
    * value whatever its isset flag, so an unset 5 equals a set 5.
    */
   public boolean equals(ConnectionInfo that) {
      if (that == null) {
         return false;
      }

      boolean this_present_destination = this.destination != null;
      boolean that_present_destination = that.destination != null;
      if ((this_present_destination) || (that_present_destination)) {
         if ((!this_present_destination) || (!that_present_destination)) {
            return false;
         }
         if (!this.destination.equals(that.destination)) {
            return false;
         }
      }

      boolean this_present_source = this.source != null;
      boolean that_present_source = that.source != null;
      if ((this_present_source) || (that_present_source)) {
         if ((!this_present_source) || (!that_present_source)) {
            return false;
         }
         if (!this.source.equals(that.source)) {
            return false;
         }
      }

      boolean this_present_sourceServicesHash = this.sourceServicesHash != null;
      boolean that_present_sourceServicesHash = that.sourceServicesHash != null;
      if ((this_present_sourceServicesHash) || (that_present_sourceServicesHash)) {
         if ((!this_present_sourceServicesHash) || (!that_present_sourceServicesHash)) {
            return false;
         }
         if (!this.sourceServicesHash.equals(that.sourceServicesHash)) {
            return false;
         }
      }

      // Both presence values are fixed true, so the outer checks always pass and only the two ints
      // decide.
      boolean this_present_connectionInfoVersion = true;
      boolean that_present_connectionInfoVersion = true;
      if ((this_present_connectionInfoVersion) || (that_present_connectionInfoVersion)) {
         if ((!this_present_connectionInfoVersion) || (!that_present_connectionInfoVersion)) {
            return false;
         }
         if (this.connectionInfoVersion != that.connectionInfoVersion) {
            return false;
         }
      }

      return true;
   }

   /**
    * Mirrors equals. A presence flag goes in before each object field, so a null field and a
    * present one hash differently. The version is always included, whatever its isset state.
    */
   public int hashCode() {
      HashCodeBuilder hcb = new HashCodeBuilder();

      boolean present_destination = this.destination != null;
      hcb.append(present_destination);
      if (present_destination) {
         hcb.append(this.destination);
      }

      boolean present_source = this.source != null;
      hcb.append(present_source);
      if (present_source) {
         hcb.append(this.source);
      }

      boolean present_sourceServicesHash = this.sourceServicesHash != null;
      hcb.append(present_sourceServicesHash);
      if (present_sourceServicesHash) {
         hcb.append(this.sourceServicesHash);
      }

      boolean present_connectionInfoVersion = true;
      hcb.append(present_connectionInfoVersion);
      if (present_connectionInfoVersion) {
         hcb.append(this.connectionInfoVersion);
      }

      return hcb.toHashCode();
   }

   /**
    * Objects of different classes are ordered by class name. Within this class the fields are
    * compared in id order and the first difference decides. For each field an absent value sorts
    * before a present one, so a null destination comes before any non-null destination.
    */
   public int compareTo(Object other) {
      if (!getClass().equals(other.getClass())) {
         return getClass().getName().compareTo(other.getClass().getName());
      }

      int lastComparison = 0;
      ConnectionInfo typedOther = (ConnectionInfo) other;

      lastComparison = TBaseHelper.compareTo(this.destination != null, typedOther.destination != null);
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.destination != null) {
         lastComparison = this.destination.compareTo(typedOther.destination);
         if (lastComparison != 0) {
            return lastComparison;
          }
      } 
      lastComparison = TBaseHelper.compareTo(this.source != null, typedOther.source != null);
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.source != null) {
         lastComparison = this.source.compareTo(typedOther.source);
         if (lastComparison != 0) {
            return lastComparison;
          }
      } 
      lastComparison = TBaseHelper.compareTo(this.sourceServicesHash != null, typedOther.sourceServicesHash != null);
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.sourceServicesHash != null) {
         lastComparison = TBaseHelper.compareTo(this.sourceServicesHash, typedOther.sourceServicesHash);
         if (lastComparison != 0) {
            return lastComparison;
          }
      } 
      // Unlike equals, the version counts only when its flag is set. Two objects with the flag
      // clear compare as 0 here even if their ints differ, and an object with a clear flag sorts
      // before one with it set.
      lastComparison = TBaseHelper.compareTo(this.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID], typedOther.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID]);
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID]) {
         lastComparison = TBaseHelper.compareTo(this.connectionInfoVersion, typedOther.connectionInfoVersion);
         if (lastComparison != 0) {
            return lastComparison;
          }
      } 
      return 0;
   }

   /**
    * Reads fields in any order until STOP. An unknown id, or a known id with an unexpected wire
    * type, is skipped, so extra fields from a peer do not break the read. Fields missing from the
    * stream keep whatever values the object already held.
    */
   public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
         field = iprot.readFieldBegin();
         if (field.type == TType.STOP) {
            break;
         }
         switch (field.id) {
            case 1:
               if (field.type == TType.STRUCT)
               {
                  // A fresh Device is created instead of reading into the current one, so no
                  // values from an earlier read carry over.
                  this.destination = new Device();
                  this.destination.read(iprot); } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == TType.STRUCT)
               {
                  this.source = new Device();
                  this.source.read(iprot); } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 3:
               if (field.type == TType.STRING)
               {
                  this.sourceServicesHash = iprot.readString(); } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 4:
               if (field.type == TType.I32)
               {
                  // The flag becomes set only when a version actually arrives on the wire.
                  this.connectionInfoVersion = iprot.readI32(); this.__isset_vector[__CONNECTIONINFOVERSION_ISSET_ID] = true; } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
   }

   /**
    * Null object fields are left out of the output. The version is always written, set or not, so
    * a receiving read always sets its flag.
    */
   public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(new TStruct("ConnectionInfo"));
      if (this.destination != null) {
         oprot.writeFieldBegin(DESTINATION_FIELD_DESC);
         this.destination.write(oprot);
         oprot.writeFieldEnd();
      }
      if (this.source != null) {
         oprot.writeFieldBegin(SOURCE_FIELD_DESC);
         this.source.write(oprot);
         oprot.writeFieldEnd();
      }
      if (this.sourceServicesHash != null) {
         oprot.writeFieldBegin(SOURCE_SERVICES_HASH_FIELD_DESC);
         oprot.writeString(this.sourceServicesHash);
         oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(CONNECTION_INFO_VERSION_FIELD_DESC);
      oprot.writeI32(this.connectionInfoVersion);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * first becomes false after the first field, so every later field is preceded by a comma. The
    * version is printed even when its flag is clear.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("ConnectionInfo(");
      boolean first = true;

      sb.append("destination:");
      if (this.destination == null) {
         sb.append("null");
      } else {
         sb.append(this.destination);
      }
      first = false;
      if (!first) sb.append(", ");
      sb.append("source:");
      if (this.source == null) {
         sb.append("null");
      } else {
         sb.append(this.source);
      }
      first = false;
      if (!first) sb.append(", ");
      sb.append("sourceServicesHash:");
      if (this.sourceServicesHash == null) {
         sb.append("null");
      } else {
         sb.append(this.sourceServicesHash);
      }
      first = false;
      if (!first) sb.append(", ");
      sb.append("connectionInfoVersion:");
      sb.append(this.connectionInfoVersion);
      first = false;
      sb.append(")");
      return sb.toString();
   }

   /**
    * Accepts every state, so read and write never reject a null destination, source or hash.
    */
   public void validate() throws TException {
   }
}

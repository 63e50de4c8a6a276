/*
 * Holds an address and a port for an input connection and checks that both are present. The
 * address counts as set when it is non-null. The port is a primitive int, so its set state lives
 * in a one-slot flag array that setPort, unsetPort, setPortIsSet, clear and the constructors
 * update. validate, compareTo and the copy constructor read that flag, while equals and toString
 * use only the port value.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import org.apache.thrift.protocol.TProtocolException;

public class LInputConnection {
   @TFieldMetadata(
      id = 1
   )
   public String address;
   /**
    * isSetIndex 0 ties this field to slot 0 of __isset_vector, the same slot that __PORT_ISSET_ID
    * names.
    */
   @TFieldMetadata(
      id = 2,
      isSetIndex = 0
   )
   public int port;
   /**
    * Set flags for primitive fields; the port is the only one.
    */
   private boolean[] __isset_vector;
   private static final int __PORT_ISSET_ID = 0;

   public LInputConnection() {
      this.__isset_vector = new boolean[1];
   }

   public LInputConnection(String address, int port) {
      this();
      this.address = address;
      this.port = port;
      this.__isset_vector[0] = true;
   }

   /**
    * Copies the flag array as well as both values, so a port that was unset keeps its value in the
    * copy but stays marked unset.
    */
   public LInputConnection(LInputConnection other) {
      this.__isset_vector = new boolean[1];
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      if (other.isSetAddress()) {
         this.address = other.address;
      }

      this.port = other.port;
   }

   public LInputConnection deepCopy() {
      return new LInputConnection(this);
   }

   /**
    * Clears the port flag and zeroes the value, so a cleared instance reads as unset with port 0.
    */
   public void clear() {
      this.address = null;
      this.setPortIsSet(false);
      this.port = 0;
   }

   public String getAddress() {
      return this.address;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public void unsetAddress() {
      this.address = null;
   }

   public boolean isSetAddress() {
      return this.address != null;
   }

   public void setAddressIsSet(boolean value) {
      if (!value) {
         this.address = null;
      }

   }

   public int getPort() {
      return this.port;
   }

   public void setPort(int port) {
      this.port = port;
      this.__isset_vector[0] = true;
   }

   /**
    * Only clears the flag; the old port value remains and still counts in equals and toString.
    */
   public void unsetPort() {
      this.__isset_vector[0] = false;
   }

   public boolean isSetPort() {
      return this.__isset_vector[0];
   }

   public void setPortIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public boolean equals(Object that) {
      return that == null ? false : (that instanceof LInputConnection ? this.equals((LInputConnection)that) : false);
   }

   /**
    * A null address counts as unset, but ports are compared by value alone and their flags are
    * ignored. Example: a fresh instance and one given setPort(0) are equal, even though only the
    * second has its port marked set.
    */
   public boolean equals(LInputConnection that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_address = this.address != null;
         boolean that_present_address = that.address != null;
         if (this_present_address || that_present_address) {
            if (!this_present_address || !that_present_address) {
               return false;
            }

            if (!this.address.equals(that.address)) {
               return false;
            }
         }

         if (this.port != that.port) {
            return false;
         } else {
            return true;
         }
      }
   }

   public int hashCode() {
      return 0;
   }

   /**
    * Takes Object and casts only after the class check, so different classes order by class name.
    * Within the class, each field compares unset before set and then by value; by the time ports
    * are compared, the flags are known to match.
    */
   public int compareTo(Object otherObject) {
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         LInputConnection other = (LInputConnection)otherObject;
         int lastComparison = TBaseHelper.compareTo(this.address != null, other.address != null);
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.address != null) {
               lastComparison = TBaseHelper.compareTo(this.address, other.address);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.__isset_vector[0]) {
                  lastComparison = TBaseHelper.compareTo(this.port, other.port);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               return 0;
            }
         }
      }
   }

   public String toString() {
      StringBuffer sb = new StringBuffer("LInputConnection(");
      sb.append("address:");
      if (this.address == null) {
         sb.append("null");
      } else {
         sb.append(this.address);
      }

      sb.append(", ");
      sb.append("port:");
      sb.append(this.port);
      sb.append(")");
      return sb.toString();
   }

   /**
    * The address is checked first, so when both fields are missing only the address error is
    * raised.
    */
   public void validate() throws TException {
      if (this.address == null) {
         throw new TProtocolException("Required field 'address' is unset! Struct:" + this.toString());
      } else if (!this.__isset_vector[0]) {
         throw new TProtocolException("Required field 'port' is unset! Struct:" + this.toString());
      }
   }
}

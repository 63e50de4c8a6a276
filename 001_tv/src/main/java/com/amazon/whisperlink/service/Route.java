/*
 * Holds one network route as a Thrift struct with six optional fields, four strings and two int
 * ports, and moves it to and from a Thrift protocol stream. A string field counts as present when
 * it is non-null, while each port has its own flag in __isset_vector because an int cannot be
 * null. equals, hashCode, compareTo, write and toString all apply these same presence rules, so a
 * port value behind a cleared flag never affects them. read fills fields from a stream until the
 * stop marker and then calls validate, and write calls validate before emitting only the present
 * fields in id order.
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

/**
 * Implements both Thrift's TSerializable and Java's Serializable: the Thrift path goes through
 * read and write, while Java serialization stores the instance fields, including the flag array,
 * but not the static descriptors.
 */
public class Route implements TSerializable, Comparable, Serializable {
   /**
    * Each descriptor pairs a field name with its wire type and numeric id; write sends these, but
    * read recognises incoming fields only by id and type, never by name.
    */
   private static final TField HARDWARE_ADDR_FIELD_DESC = new TField("hardwareAddr", TType.STRING, (short)1);
   private static final TField IPV4_FIELD_DESC = new TField("ipv4", TType.STRING, (short)2);
   private static final TField IPV6_FIELD_DESC = new TField("ipv6", TType.STRING, (short)3);
   private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short)4);
   private static final TField UNSECURE_PORT_FIELD_DESC = new TField("unsecurePort", TType.I32, (short)5);
   private static final TField SECURE_PORT_FIELD_DESC = new TField("securePort", TType.I32, (short)6);
   private static final int __UNSECUREPORT_ISSET_ID = 0;
   private static final int __SECUREPORT_ISSET_ID = 1;
   /**
    * Index 0 flags unsecurePort and index 1 flags securePort, matching the two constants above;
    * the code reads and writes the array with literal 0 and 1.
    */
   private boolean[] __isset_vector = new boolean[2];
   public String hardwareAddr;
   public String ipv4;
   public String ipv6;
   public String uri;
   public int unsecurePort;
   public int securePort;

   public Route() {
   }

   /**
    * Builds a copy that reports the same presence for every field as other.
    */
   public Route(Route other) {
      boolean[] target = this.__isset_vector;
      boolean[] source = other.__isset_vector;
      // The flags are copied before the ports so each port counts as set in the copy exactly when
      // it does in other; source.length is 2, the same as the target array.
      System.arraycopy(source, 0, target, 0, source.length);
      String value;
      if ((value = other.hardwareAddr) != null) {
         this.hardwareAddr = value;
      }

      if ((value = other.ipv4) != null) {
         this.ipv4 = value;
      }

      if ((value = other.ipv6) != null) {
         this.ipv6 = value;
      }

      if ((value = other.uri) != null) {
         this.uri = value;
      }

      // Ports are copied even when unset, so an old number carries over but stays hidden behind
      // its cleared flag.
      this.unsecurePort = other.unsecurePort;
      this.securePort = other.securePort;
   }

   /**
    * Java strings are immutable, so sharing the string references still gives a copy whose later
    * changes never reach this object.
    */
   public Route deepCopy() {
      return new Route(this);
   }

   /**
    * Makes every field absent; the ports are also zeroed so no old number lingers behind a cleared
    * flag.
    */
   public void clear() {
      this.hardwareAddr = null;
      this.ipv4 = null;
      this.ipv6 = null;
      this.uri = null;
      this.setUnsecurePortIsSet(false);
      this.unsecurePort = 0;
      this.setSecurePortIsSet(false);
      this.securePort = 0;
   }

   public String getHardwareAddr() {
      return this.hardwareAddr;
   }

   public void setHardwareAddr(String hardwareAddr) {
      this.hardwareAddr = hardwareAddr;
   }

   public void unsetHardwareAddr() {
      this.hardwareAddr = null;
   }

   public boolean isSetHardwareAddr() {
      boolean present;
      if (this.hardwareAddr != null) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   /**
    * Passing true does nothing here, since presence of a string is just its being non-null; only
    * false changes state, by nulling the field.
    */
   public void setHardwareAddrIsSet(boolean value) {
      if (!value) {
         this.hardwareAddr = null;
      }

   }

   public String getIpv4() {
      return this.ipv4;
   }

   public void setIpv4(String ipv4) {
      this.ipv4 = ipv4;
   }

   public void unsetIpv4() {
      this.ipv4 = null;
   }

   public boolean isSetIpv4() {
      boolean present;
      if (this.ipv4 != null) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   public void setIpv4IsSet(boolean value) {
      if (!value) {
         this.ipv4 = null;
      }

   }

   public String getIpv6() {
      return this.ipv6;
   }

   public void setIpv6(String ipv6) {
      this.ipv6 = ipv6;
   }

   public void unsetIpv6() {
      this.ipv6 = null;
   }

   public boolean isSetIpv6() {
      boolean present;
      if (this.ipv6 != null) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   public void setIpv6IsSet(boolean value) {
      if (!value) {
         this.ipv6 = null;
      }

   }

   public String getUri() {
      return this.uri;
   }

   public void setUri(String uri) {
      this.uri = uri;
   }

   public void unsetUri() {
      this.uri = null;
   }

   public boolean isSetUri() {
      boolean present;
      if (this.uri != null) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   public void setUriIsSet(boolean value) {
      if (!value) {
         this.uri = null;
      }

   }

   public int getUnsecurePort() {
      return this.unsecurePort;
   }

   /**
    * Setting a port always raises its flag, so even a value of 0 counts as present afterwards.
    */
   public void setUnsecurePort(int unsecurePort) {
      this.unsecurePort = unsecurePort;
      this.__isset_vector[0] = true;
   }

   /**
    * Only the flag is cleared; getUnsecurePort still returns the old number, but equals, hashCode,
    * compareTo, write and toString ignore it.
    */
   public void unsetUnsecurePort() {
      this.__isset_vector[0] = false;
   }

   public boolean isSetUnsecurePort() {
      return this.__isset_vector[0];
   }

   /**
    * Passing true marks whatever number is currently stored as present, which is 0 if the port was
    * never set or was cleared.
    */
   public void setUnsecurePortIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public int getSecurePort() {
      return this.securePort;
   }

   public void setSecurePort(int securePort) {
      this.securePort = securePort;
      this.__isset_vector[1] = true;
   }

   public void unsetSecurePort() {
      this.__isset_vector[1] = false;
   }

   public boolean isSetSecurePort() {
      return this.__isset_vector[1];
   }

   public void setSecurePortIsSet(boolean value) {
      this.__isset_vector[1] = value;
   }

   /**
    * Any non-Route, including a subclass-free unrelated type or null, is unequal; Route arguments
    * go to the typed overload.
    */
   @Override
   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof Route ? this.equals((Route)that) : false;
      }
   }

   /**
    * For each field in id order: absent on both sides counts as equal, present on only one side
    * makes the routes unequal, and present on both compares the values. Example: two routes with
    * no ports set but stored unsecurePort numbers 80 and 0 are equal, because the flags, not the
    * numbers, are checked first.
    */
   public boolean equals(Route that) {
      if (that == null) {
         return false;
      } else {
         boolean thisPresent = this.isSetHardwareAddr();
         boolean thatPresent = that.isSetHardwareAddr();
         if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
               return false;
            }

            if (!this.hardwareAddr.equals(that.hardwareAddr)) {
               return false;
            }
         }

         thisPresent = this.isSetIpv4();
         thatPresent = that.isSetIpv4();
         if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
               return false;
            }

            if (!this.ipv4.equals(that.ipv4)) {
               return false;
            }
         }

         thisPresent = this.isSetIpv6();
         thatPresent = that.isSetIpv6();
         if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
               return false;
            }

            if (!this.ipv6.equals(that.ipv6)) {
               return false;
            }
         }

         thisPresent = this.isSetUri();
         thatPresent = that.isSetUri();
         if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
               return false;
            }

            if (!this.uri.equals(that.uri)) {
               return false;
            }
         }

         thisPresent = this.isSetUnsecurePort();
         thatPresent = that.isSetUnsecurePort();
         if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
               return false;
            }

            if (this.unsecurePort != that.unsecurePort) {
               return false;
            }
         }

         thisPresent = this.isSetSecurePort();
         thatPresent = that.isSetSecurePort();
         if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
               return false;
            }

            if (this.securePort != that.securePort) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      // Mirrors equals so equal routes hash alike: each field adds its presence flag and, only
      // when present, its value, so an unset port's stale number never changes the hash.
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present = this.isSetHardwareAddr();
      builder.append(present);
      if (present) {
         builder.append(this.hardwareAddr);
      }

      present = this.isSetIpv4();
      builder.append(present);
      if (present) {
         builder.append(this.ipv4);
      }

      present = this.isSetIpv6();
      builder.append(present);
      if (present) {
         builder.append(this.ipv6);
      }

      present = this.isSetUri();
      builder.append(present);
      if (present) {
         builder.append(this.uri);
      }

      present = this.isSetUnsecurePort();
      builder.append(present);
      if (present) {
         builder.append(this.unsecurePort);
      }

      present = this.isSetSecurePort();
      builder.append(present);
      if (present) {
         builder.append(this.securePort);
      }

      return builder.toHashCode();
   }

   @Override
   public int compareTo(Object otherObject) {
      // A null argument throws NullPointerException from getClass; objects of another class are
      // ordered by class name alone.
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         Route other = (Route)otherObject;
         boolean thisPresent;
         if (this.hardwareAddr != null) {
            thisPresent = true;
         } else {
            thisPresent = false;
         }

         boolean otherPresent;
         if (other.hardwareAddr != null) {
            otherPresent = true;
         } else {
            otherPresent = false;
         }

         int result;
         // Presence is compared before values, using Boolean ordering, so a route lacking a field
         // sorts before one that has it.
         if ((result = TBaseHelper.compareTo(thisPresent, otherPresent)) != 0) {
            return result;
         } else {
            String hardwareAddrValue;
            // Reaching here means both sides agree on presence, so comparing values only when this
            // side is non-null also covers the other side.
            if ((hardwareAddrValue = this.hardwareAddr) != null && (result = TBaseHelper.compareTo(hardwareAddrValue, other.hardwareAddr)) != 0) {
               return result;
            } else {
               if (this.ipv4 != null) {
                  thisPresent = true;
               } else {
                  thisPresent = false;
               }

               if (other.ipv4 != null) {
                  otherPresent = true;
               } else {
                  otherPresent = false;
               }

               if ((result = TBaseHelper.compareTo(thisPresent, otherPresent)) != 0) {
                  return result;
               } else {
                  String ipv4Value;
                  if ((ipv4Value = this.ipv4) != null && (result = TBaseHelper.compareTo(ipv4Value, other.ipv4)) != 0) {
                     return result;
                  } else {
                     if (this.ipv6 != null) {
                        thisPresent = true;
                     } else {
                        thisPresent = false;
                     }

                     if (other.ipv6 != null) {
                        otherPresent = true;
                     } else {
                        otherPresent = false;
                     }

                     if ((result = TBaseHelper.compareTo(thisPresent, otherPresent)) != 0) {
                        return result;
                     } else {
                        String ipv6Value;
                        if ((ipv6Value = this.ipv6) != null && (result = TBaseHelper.compareTo(ipv6Value, other.ipv6)) != 0) {
                           return result;
                        } else {
                           if (this.uri != null) {
                              thisPresent = true;
                           } else {
                              thisPresent = false;
                           }

                           if (other.uri != null) {
                              otherPresent = true;
                           } else {
                              otherPresent = false;
                           }

                           if ((result = TBaseHelper.compareTo(thisPresent, otherPresent)) != 0) {
                              return result;
                           } else {
                              String uriValue;
                              if ((uriValue = this.uri) != null && (result = TBaseHelper.compareTo(uriValue, other.uri)) != 0) {
                                 return result;
                              } else {
                                 // Ports follow the same pattern using the flags directly:
                                 // presence first, then the number only when both are set.
                                 if ((result = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0])) != 0) {
                                    return result;
                                 } else if (this.__isset_vector[0] && (result = TBaseHelper.compareTo(this.unsecurePort, other.unsecurePort)) != 0) {
                                    return result;
                                 } else if ((result = TBaseHelper.compareTo(this.__isset_vector[1], other.__isset_vector[1])) != 0) {
                                    return result;
                                 } else {
                                    // Returns 0 only when every field matches in presence and
                                    // value, which agrees with equals.
                                    return this.__isset_vector[1] && (result = TBaseHelper.compareTo(this.securePort, other.securePort)) != 0 ? result : 0;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Does not clear the object first, so any field missing from the stream keeps whatever value
    * and flag this instance already held.
    */
   @Override
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field;
         // Type 0 is Thrift's STOP marker, ending the struct; validate runs only after the whole
         // struct has been consumed.
         if ((field = iprot.readFieldBegin()).type == 0) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         // Each known id is read only if its wire type matches, 11 for STRING and 8 for I32; a
         // mismatched type is skipped rather than failing.
         switch(field.id) {
         case 1:
            if ((field.type) == 11) {
               this.hardwareAddr = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 2:
            if ((field.type) == 11) {
               this.ipv4 = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 3:
            if ((field.type) == 11) {
               this.ipv6 = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 4:
            if ((field.type) == 11) {
               this.uri = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 5:
            if ((field.type) == 8) {
               this.unsecurePort = iprot.readI32();
               // The flag is raised only after a successful read, so a skipped or missing port
               // stays absent.
               this.__isset_vector[0] = true;
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 6:
            if ((field.type) == 8) {
               this.securePort = iprot.readI32();
               this.__isset_vector[1] = true;
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         // Unknown ids are skipped whole, so a stream carrying extra fields still decodes into the
         // six known ones.
         default:
            TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }

   @Override
   public void write(TProtocol oprot) throws TException {
      // Validation precedes any output, so a failing validate would leave nothing half-written.
      this.validate();
      oprot.writeStructBegin(new TStruct("Route"));
      String value;
      // Null strings are omitted entirely, so a reader sees them as absent rather than as empty.
      if ((value = this.hardwareAddr) != null && value != null) {
         oprot.writeFieldBegin(HARDWARE_ADDR_FIELD_DESC);
         oprot.writeString(this.hardwareAddr);
         oprot.writeFieldEnd();
      }

      if ((value = this.ipv4) != null && value != null) {
         oprot.writeFieldBegin(IPV4_FIELD_DESC);
         oprot.writeString(this.ipv4);
         oprot.writeFieldEnd();
      }

      if ((value = this.ipv6) != null && value != null) {
         oprot.writeFieldBegin(IPV6_FIELD_DESC);
         oprot.writeString(this.ipv6);
         oprot.writeFieldEnd();
      }

      if ((value = this.uri) != null && value != null) {
         oprot.writeFieldBegin(URI_FIELD_DESC);
         oprot.writeString(this.uri);
         oprot.writeFieldEnd();
      }

      // Ports are written only when flagged, regardless of the stored number.
      if (this.__isset_vector[0]) {
         oprot.writeFieldBegin(UNSECURE_PORT_FIELD_DESC);
         oprot.writeI32(this.unsecurePort);
         oprot.writeFieldEnd();
      }

      if (this.__isset_vector[1]) {
         oprot.writeFieldBegin(SECURE_PORT_FIELD_DESC);
         oprot.writeI32(this.securePort);
         oprot.writeFieldEnd();
      }

      // The stop marker is what read waits for; without it a reader would keep consuming fields
      // past this struct.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   @Override
   public String toString() {
      // Lists only present fields, comma-separated, in id order. Example: a route with only both
      // ports set to 8080 and 8443 prints Route(unsecurePort:8080, securePort:8443), and an empty
      // route prints Route().
      StringBuffer buffer = new StringBuffer("Route(");
      boolean first = true;
      if (this.hardwareAddr != null) {
         buffer.append("hardwareAddr:");
         String hardwareAddrValue;
         if ((hardwareAddrValue = this.hardwareAddr) == null) {
            buffer.append("null");
         } else {
            buffer.append(hardwareAddrValue);
         }

         first = false;
      }

      if (this.ipv4 != null) {
         if (!first) {
            buffer.append(", ");
         }

         buffer.append("ipv4:");
         String ipv4Value;
         if ((ipv4Value = this.ipv4) == null) {
            buffer.append("null");
         } else {
            buffer.append(ipv4Value);
         }

         first = false;
      }

      if (this.ipv6 != null) {
         if (!first) {
            buffer.append(", ");
         }

         buffer.append("ipv6:");
         String ipv6Value;
         if ((ipv6Value = this.ipv6) == null) {
            buffer.append("null");
         } else {
            buffer.append(ipv6Value);
         }

         first = false;
      }

      if (this.uri != null) {
         if (!first) {
            buffer.append(", ");
         }

         buffer.append("uri:");
         String uriValue;
         if ((uriValue = this.uri) == null) {
            buffer.append("null");
         } else {
            buffer.append(uriValue);
         }

         first = false;
      }

      if (this.__isset_vector[0]) {
         if (!first) {
            buffer.append(", ");
         }

         buffer.append("unsecurePort:");
         buffer.append(this.unsecurePort);
         first = false;
      }

      if (this.__isset_vector[1]) {
         if (!first) {
            buffer.append(", ");
         }

         buffer.append("securePort:");
         // first is not cleared here because no field follows the secure port.
         buffer.append(this.securePort);
      }

      buffer.append(")");
      return buffer.toString();
   }

   /**
    * Performs no checks, so read and write accept any combination of present fields, including
    * none at all.
    */
   public void validate() throws TException {
   }
}

/*
 * Holds one device record (a name, a uuid, an integer type, optional extended info, a map of named
 * routes, three optional string hints and an optional protocol version) and moves it to and from a
 * Thrift TProtocol stream. read fills the public fields from numbered fields in the stream, and
 * write emits them back in id order 1 to 9; both hand nested values to the read and write methods
 * of ExtendedInfo and Route. Object fields count as present when non-null, while the two int
 * fields keep presence in a two-slot boolean array. deviceType is always written, hashed, printed
 * and compared by equals, whereas extProtocolVersion is written, printed, hashed or compared only
 * when its slot is true. equals, hashCode and compareTo walk the same fields in the same order and
 * treat presence as part of the value.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Serializable allows Java serialization of instances, and TBase lets Thrift code drive read and
 * write on this object.
 */
public class Device implements Serializable, TBase {
   /**
    * Each descriptor gives the name, wire type and numeric id written before a field's value. read
    * matches incoming fields only by id and wire type, so these ids must stay in step with the
    * case labels in read.
    */
   private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short)1);
   private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short)2);
   private static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", TType.I32, (short)3);
   private static final TField EX_INFO_FIELD_DESC = new TField("exInfo", TType.STRUCT, (short)4);
   private static final TField ROUTES_FIELD_DESC = new TField("routes", TType.MAP, (short)5);
   private static final TField ACCOUNT_HINT_FIELD_DESC = new TField("accountHint", TType.STRING, (short)6);
   private static final TField FAMILY_HINT_FIELD_DESC = new TField("familyHint", TType.STRING, (short)7);
   private static final TField CDS_ID_FIELD_DESC = new TField("cdsId", TType.STRING, (short)8);
   private static final TField EXT_PROTOCOL_VERSION_FIELD_DESC = new TField("extProtocolVersion", TType.I32, (short)9);
   /**
    * These fields are public and can be assigned directly, bypassing the setters. For the two int
    * fields that also bypasses the presence flag, so a direct assignment to extProtocolVersion is
    * not seen by isSetExtProtocolVersion, write, equals or toString.
    */
   public String friendlyName;
   public String uuid;
   public int deviceType;
   public ExtendedInfo exInfo;
   public Map<String,Route> routes;
   public String accountHint;
   public String familyHint;
   public String cdsId;
   public int extProtocolVersion;
   /**
    * Slot 0 of __isset_vector records whether deviceType was set and slot 1 whether
    * extProtocolVersion was; the methods below index the array with the literals 0 and 1.
    */
   private static final int __DEVICETYPE_ISSET_ID = 0;
   private static final int __EXTPROTOCOLVERSION_ISSET_ID = 1;
   /**
    * Presence flags for the two primitive fields, which have no null to mark them absent. Both
    * start false, so a fresh Device reports neither as set even though both hold 0.
    */
   private boolean[] __isset_vector = new boolean[2];

   /**
    * Leaves every object field null and both int flags false; read can then fill such an instance
    * from a stream.
    */
   public Device() {
   }

   /**
    * Sets the three core fields and flags deviceType as present. extProtocolVersion stays
    * unflagged, so write omits it until setExtProtocolVersion is called.
    */
   public Device(String friendlyName, String uuid, int deviceType) {
      this();
      this.friendlyName = friendlyName;
      this.uuid = uuid;
      this.deviceType = deviceType;
      this.__isset_vector[0] = true;
   }

   /**
    * Copies the presence flags first, then each field. Strings are shared because String is
    * immutable; exInfo gets its own ExtendedInfo copy, and routes is rebuilt with each Route
    * copied, so changing a route in the copy leaves the original untouched. A null other throws
    * NullPointerException at the first access.
    */
   public Device(Device other) {
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      if (other.friendlyName != null) {
         this.friendlyName = other.friendlyName;
      }

      if (other.uuid != null) {
         this.uuid = other.uuid;
      }

      // Primitives are copied whatever their flags say; the flags copied above keep set-ness in
      // step with the values.
      this.deviceType = other.deviceType;
      if (other.exInfo != null) {
         this.exInfo = new ExtendedInfo(other.exInfo);
      }

      if (other.routes != null) {
         // A fresh HashMap is built whatever Map type the source holds. The keys are shared, and
         // only the Route values are duplicated.
         Map<String,Route> __this__routes = new HashMap();
         Iterator iterator = other.routes.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry<String,Route> other_element = (Entry)iterator.next();
            String other_element_key = (String)other_element.getKey();
            Route other_element_value = (Route)other_element.getValue();
            __this__routes.put(other_element_key, new Route(other_element_value));
         }

         this.routes = __this__routes;
      }

      if (other.accountHint != null) {
         this.accountHint = other.accountHint;
      }

      if (other.familyHint != null) {
         this.familyHint = other.familyHint;
      }

      if (other.cdsId != null) {
         this.cdsId = other.cdsId;
      }

      this.extProtocolVersion = other.extProtocolVersion;
   }

   /**
    * Delegates to the copy constructor, so the result shares no ExtendedInfo or Route object with
    * this one.
    */
   public Device deepCopy() {
      return new Device(this);
   }

   /**
    * Returns the instance to the no-arg state by nulling every object field, clearing both flags
    * and zeroing the ints. A later write then emits only deviceType, as 0.
    */
   public void clear() {
      this.friendlyName = null;
      this.uuid = null;
      this.setDeviceTypeIsSet(false);
      this.deviceType = 0;
      this.exInfo = null;
      this.routes = null;
      this.accountHint = null;
      this.familyHint = null;
      this.cdsId = null;
      this.setExtProtocolVersionIsSet(false);
      this.extProtocolVersion = 0;
   }

   public String getFriendlyName() {
      return this.friendlyName;
   }

   public void setFriendlyName(String friendlyName) {
      this.friendlyName = friendlyName;
   }

   public void unsetFriendlyName() {
      this.friendlyName = null;
   }

   public boolean isSetFriendlyName() {
      return this.friendlyName != null;
   }

   /**
    * Passing true does nothing, because presence for an object field is just non-null, so only
    * clearing has an effect. The same holds for the other IsSet setters on object fields.
    */
   public void setFriendlyNameIsSet(boolean value) {
      if (!value) {
         this.friendlyName = null;
      }

   }

   public String getUuid() {
      return this.uuid;
   }

   public void setUuid(String uuid) {
      this.uuid = uuid;
   }

   public void unsetUuid() {
      this.uuid = null;
   }

   public boolean isSetUuid() {
      return this.uuid != null;
   }

   public void setUuidIsSet(boolean value) {
      if (!value) {
         this.uuid = null;
      }

   }

   public int getDeviceType() {
      return this.deviceType;
   }

   /**
    * Unlike the object setters, this also raises flag 0, which a direct assignment to the public
    * field would not.
    */
   public void setDeviceType(int deviceType) {
      this.deviceType = deviceType;
      this.__isset_vector[0] = true;
   }

   /**
    * Clears only the flag: the stored value stays, getDeviceType still returns it and write still
    * emits it.
    */
   public void unsetDeviceType() {
      this.__isset_vector[0] = false;
   }

   public boolean isSetDeviceType() {
      return this.__isset_vector[0];
   }

   /**
    * clear calls this with false before zeroing the value.
    */
   public void setDeviceTypeIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public ExtendedInfo getExInfo() {
      return this.exInfo;
   }

   public void setExInfo(ExtendedInfo exInfo) {
      this.exInfo = exInfo;
   }

   public void unsetExInfo() {
      this.exInfo = null;
   }

   public boolean isSetExInfo() {
      return this.exInfo != null;
   }

   public void setExInfoIsSet(boolean value) {
      if (!value) {
         this.exInfo = null;
      }

   }

   /**
    * Treats a null map as empty, so callers need no null check; isSetRoutes is what tells a null
    * map from an empty one.
    */
   public int getRoutesSize() {
      return this.routes == null ? 0 : this.routes.size();
   }

   /**
    * Creates a HashMap on first use, so routes becomes set even when it was null. An existing key
    * is overwritten because put replaces, and a map supplied through setRoutes receives the put
    * too, so it must accept changes.
    */
   public void putToRoutes(String key, Route val) {
      if (this.routes == null) {
         this.routes = new HashMap();
      }

      this.routes.put(key, val);
   }

   /**
    * Returns the live map, not a copy, so edits through it change this Device and what write later
    * emits.
    */
   public Map<String,Route> getRoutes() {
      return this.routes;
   }

   /**
    * Stores the caller's map by reference, so later changes to that map show up here.
    */
   public void setRoutes(Map<String,Route> routes) {
      this.routes = routes;
   }

   public void unsetRoutes() {
      this.routes = null;
   }

   public boolean isSetRoutes() {
      return this.routes != null;
   }

   public void setRoutesIsSet(boolean value) {
      if (!value) {
         this.routes = null;
      }

   }

   public String getAccountHint() {
      return this.accountHint;
   }

   public void setAccountHint(String accountHint) {
      this.accountHint = accountHint;
   }

   public void unsetAccountHint() {
      this.accountHint = null;
   }

   public boolean isSetAccountHint() {
      return this.accountHint != null;
   }

   public void setAccountHintIsSet(boolean value) {
      if (!value) {
         this.accountHint = null;
      }

   }

   public String getFamilyHint() {
      return this.familyHint;
   }

   public void setFamilyHint(String familyHint) {
      this.familyHint = familyHint;
   }

   public void unsetFamilyHint() {
      this.familyHint = null;
   }

   public boolean isSetFamilyHint() {
      return this.familyHint != null;
   }

   public void setFamilyHintIsSet(boolean value) {
      if (!value) {
         this.familyHint = null;
      }

   }

   public String getCdsId() {
      return this.cdsId;
   }

   public void setCdsId(String cdsId) {
      this.cdsId = cdsId;
   }

   public void unsetCdsId() {
      this.cdsId = null;
   }

   public boolean isSetCdsId() {
      return this.cdsId != null;
   }

   public void setCdsIdIsSet(boolean value) {
      if (!value) {
         this.cdsId = null;
      }

   }

   public int getExtProtocolVersion() {
      return this.extProtocolVersion;
   }

   /**
    * Also raises flag 1; only then do write, toString, equals and hashCode take the value into
    * account.
    */
   public void setExtProtocolVersion(int extProtocolVersion) {
      this.extProtocolVersion = extProtocolVersion;
      this.__isset_vector[1] = true;
   }

   /**
    * Clears the flag only. The stored number stays, but write, equals, hashCode, compareTo and
    * toString then ignore it.
    */
   public void unsetExtProtocolVersion() {
      this.__isset_vector[1] = false;
   }

   public boolean isSetExtProtocolVersion() {
      return this.__isset_vector[1];
   }

   public void setExtProtocolVersionIsSet(boolean value) {
      this.__isset_vector[1] = value;
   }

   /**
    * Sends Device arguments to the typed overload and answers false for anything else, so
    * comparing with another type never throws.
    */
   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof Device ? this.equals((Device)that) : false;
      }
   }

   /**
    * Walks the fields in id order and returns false at the first difference. For each nullable
    * field, both sides must be null, or both non-null and equal. deviceType is compared by value
    * alone, so an unset 0 equals a set 0. extProtocolVersion counts only when flagged: one side
    * set to 0 and the other unset are unequal, while two unset sides are equal whatever numbers
    * they hold.
    */
   public boolean equals(Device that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_friendlyName = this.friendlyName != null;
         boolean that_present_friendlyName = that.friendlyName != null;
         if (this_present_friendlyName || that_present_friendlyName) {
            if (!this_present_friendlyName || !that_present_friendlyName) {
               return false;
            }

            if (!this.friendlyName.equals(that.friendlyName)) {
               return false;
            }
         }

         boolean this_present_uuid = this.uuid != null;
         boolean that_present_uuid = that.uuid != null;
         if (this_present_uuid || that_present_uuid) {
            if (!this_present_uuid || !that_present_uuid) {
               return false;
            }

            if (!this.uuid.equals(that.uuid)) {
               return false;
            }
         }

         // Presence is fixed at true here, so the branch reduces to a plain value comparison.
         boolean this_present_deviceType = true;
         boolean that_present_deviceType = true;
         if (this_present_deviceType || that_present_deviceType) {
            if (!this_present_deviceType || !that_present_deviceType) {
               return false;
            }

            if (this.deviceType != that.deviceType) {
               return false;
            }
         }

         boolean this_present_exInfo = this.exInfo != null;
         boolean that_present_exInfo = that.exInfo != null;
         if (this_present_exInfo || that_present_exInfo) {
            if (!this_present_exInfo || !that_present_exInfo) {
               return false;
            }

            if (!this.exInfo.equals(that.exInfo)) {
               return false;
            }
         }

         boolean this_present_routes = this.routes != null;
         boolean that_present_routes = that.routes != null;
         if (this_present_routes || that_present_routes) {
            if (!this_present_routes || !that_present_routes) {
               return false;
            }

            // Map equality compares mappings, using Route.equals on the values, so two maps with
            // the same keys and equal routes match regardless of insertion order.
            if (!this.routes.equals(that.routes)) {
               return false;
            }
         }

         boolean this_present_accountHint = this.accountHint != null;
         boolean that_present_accountHint = that.accountHint != null;
         if (this_present_accountHint || that_present_accountHint) {
            if (!this_present_accountHint || !that_present_accountHint) {
               return false;
            }

            if (!this.accountHint.equals(that.accountHint)) {
               return false;
            }
         }

         boolean this_present_familyHint = this.familyHint != null;
         boolean that_present_familyHint = that.familyHint != null;
         if (this_present_familyHint || that_present_familyHint) {
            if (!this_present_familyHint || !that_present_familyHint) {
               return false;
            }

            if (!this.familyHint.equals(that.familyHint)) {
               return false;
            }
         }

         boolean this_present_cdsId = this.cdsId != null;
         boolean that_present_cdsId = that.cdsId != null;
         if (this_present_cdsId || that_present_cdsId) {
            if (!this_present_cdsId || !that_present_cdsId) {
               return false;
            }

            if (!this.cdsId.equals(that.cdsId)) {
               return false;
            }
         }

         boolean this_present_extProtocolVersion = this.__isset_vector[1];
         boolean that_present_extProtocolVersion = that.__isset_vector[1];
         if (this_present_extProtocolVersion || that_present_extProtocolVersion) {
            if (!this_present_extProtocolVersion || !that_present_extProtocolVersion) {
               return false;
            }

            if (this.extProtocolVersion != that.extProtocolVersion) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * For each field, appends a presence boolean and then, when present, the value, in the same
    * order and with the same presence rules as equals. Equal Devices therefore hash alike, and an
    * absent field still changes the hash through its false flag.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_friendlyName = this.friendlyName != null;
      builder.append(present_friendlyName);
      if (present_friendlyName) {
         builder.append(this.friendlyName);
      }

      boolean present_uuid = this.uuid != null;
      builder.append(present_uuid);
      if (present_uuid) {
         builder.append(this.uuid);
      }

      boolean present_deviceType = true;
      builder.append(present_deviceType);
      if (present_deviceType) {
         builder.append(this.deviceType);
      }

      boolean present_exInfo = this.exInfo != null;
      builder.append(present_exInfo);
      if (present_exInfo) {
         builder.append(this.exInfo);
      }

      boolean present_routes = this.routes != null;
      builder.append(present_routes);
      if (present_routes) {
         builder.append(this.routes);
      }

      boolean present_accountHint = this.accountHint != null;
      builder.append(present_accountHint);
      if (present_accountHint) {
         builder.append(this.accountHint);
      }

      boolean present_familyHint = this.familyHint != null;
      builder.append(present_familyHint);
      if (present_familyHint) {
         builder.append(this.familyHint);
      }

      boolean present_cdsId = this.cdsId != null;
      builder.append(present_cdsId);
      if (present_cdsId) {
         builder.append(this.cdsId);
      }

      boolean present_extProtocolVersion = this.__isset_vector[1];
      builder.append(present_extProtocolVersion);
      if (present_extProtocolVersion) {
         builder.append(this.extProtocolVersion);
      }

      return builder.toHashCode();
   }

   /**
    * Orders by class name when the classes differ; otherwise compares field by field in id order
    * and returns the first non-zero result. For each field a missing value sorts before a present
    * one, and when both are present their values decide. For example, friendlyName "A" against a
    * null friendlyName gives a positive result before uuid is looked at. Both int fields are gated
    * by their flags here. A null argument throws NullPointerException from getClass.
    */
   public int compareTo(Object otherObject) {
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         Device other = (Device)otherObject;
         int lastComparison = 0;
         lastComparison = TBaseHelper.compareTo(this.friendlyName != null, other.friendlyName != null);
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.friendlyName != null) {
               lastComparison = TBaseHelper.compareTo(this.friendlyName, other.friendlyName);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = TBaseHelper.compareTo(this.uuid != null, other.uuid != null);
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.uuid != null) {
                  lastComparison = TBaseHelper.compareTo(this.uuid, other.uuid);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               // deviceType is ordered first by its flag, so a flagged Device sorts after an
               // unflagged one whatever the numbers.
               lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.__isset_vector[0]) {
                     lastComparison = TBaseHelper.compareTo(this.deviceType, other.deviceType);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = TBaseHelper.compareTo(this.exInfo != null, other.exInfo != null);
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.exInfo != null) {
                        // Delegates to ExtendedInfo.compareTo; other.exInfo is non-null here
                        // because a presence mismatch already returned above.
                        lastComparison = this.exInfo.compareTo(other.exInfo);
                        if (lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = TBaseHelper.compareTo(this.routes != null, other.routes != null);
                     if (lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if (this.routes != null) {
                           // Both maps are non-null at this point for the same reason, and
                           // TBaseHelper decides the order between them.
                           lastComparison = TBaseHelper.compareTo(this.routes, other.routes);
                           if (lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        lastComparison = TBaseHelper.compareTo(this.accountHint != null, other.accountHint != null);
                        if (lastComparison != 0) {
                           return lastComparison;
                        } else {
                           if (this.accountHint != null) {
                              lastComparison = TBaseHelper.compareTo(this.accountHint, other.accountHint);
                              if (lastComparison != 0) {
                                 return lastComparison;
                              }
                           }

                           lastComparison = TBaseHelper.compareTo(this.familyHint != null, other.familyHint != null);
                           if (lastComparison != 0) {
                              return lastComparison;
                           } else {
                              if (this.familyHint != null) {
                                 lastComparison = TBaseHelper.compareTo(this.familyHint, other.familyHint);
                                 if (lastComparison != 0) {
                                    return lastComparison;
                                 }
                              }

                              lastComparison = TBaseHelper.compareTo(this.cdsId != null, other.cdsId != null);
                              if (lastComparison != 0) {
                                 return lastComparison;
                              } else {
                                 if (this.cdsId != null) {
                                    lastComparison = TBaseHelper.compareTo(this.cdsId, other.cdsId);
                                    if (lastComparison != 0) {
                                       return lastComparison;
                                    }
                                 }

                                 lastComparison = TBaseHelper.compareTo(this.__isset_vector[1], other.__isset_vector[1]);
                                 if (lastComparison != 0) {
                                    return lastComparison;
                                 } else {
                                    if (this.__isset_vector[1]) {
                                       lastComparison = TBaseHelper.compareTo(this.extProtocolVersion, other.extProtocolVersion);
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
            }
         }
      }
   }

   /**
    * Decodes fields until a STOP marker, in whatever order the stream sends them. A known id with
    * the expected wire type is stored; a known id with the wrong type, or an unknown id, is
    * skipped with TProtocolUtil.skip so that the rest of the struct still parses. Fields missing
    * from the stream keep what this object held before, so reading into a reused instance mixes
    * old and new values unless clear runs first.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      TField field = iprot.readFieldBegin();

      while(true) {
         if (field.type != TType.STOP) {
            TMap map;
            switch(field.id) {
            case 1:
               if (field.type == TType.STRING) {
                  this.friendlyName = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == TType.STRING) {
                  this.uuid = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 3:
               if (field.type == TType.I32) {
                  // Reading sets the flag alongside the value, so a decoded deviceType counts as
                  // set even when it is 0.
                  this.deviceType = iprot.readI32();
                  this.__isset_vector[0] = true;
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 4:
               if (field.type == TType.STRUCT) {
                  this.exInfo = new ExtendedInfo();
                  this.exInfo.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 5:
               if (field.type == TType.MAP) {
                  map = iprot.readMapBegin();
                  // The requested capacity is twice the announced count, so the map does not grow
                  // under HashMap's default 0.75 load factor; for example, 3 entries ask for 6,
                  // which is rounded up to a table of 8 with a threshold of 6.
                  this.routes = new HashMap(2 * map.size);

                  for(int i = 0; i < map.size; ++i) {
                     // Each entry is a string key followed by a nested Route struct. A repeated
                     // key keeps the later Route because put replaces the earlier one.
                     String key = iprot.readString();
                     Route value = new Route();
                     value.read(iprot);
                     this.routes.put(key, value);
                  }

                  iprot.readMapEnd();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 6:
               if (field.type == TType.STRING) {
                  this.accountHint = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 7:
               if (field.type == TType.STRING) {
                  this.familyHint = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 8:
               if (field.type == TType.STRING) {
                  this.cdsId = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 9:
               if (field.type == TType.I32) {
                  this.extProtocolVersion = iprot.readI32();
                  this.__isset_vector[1] = true;
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               TProtocolUtil.skip(iprot, field.type);
            }

            // Closes the current field before the next header is read; the loop ends only when a
            // header carries the STOP type.
            iprot.readFieldEnd();
            field = iprot.readFieldBegin();
            continue;
         }

         iprot.readStructEnd();
         // validate runs only after the whole struct has been consumed, so the object is fully
         // filled before any check could reject it.
         this.validate();
         return;
      }
   }

   /**
    * Runs validate before anything is written. Fields go out in id order, and null object fields
    * are left out entirely.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(new TStruct("Device"));
      if (this.friendlyName != null) {
         oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
         oprot.writeString(this.friendlyName);
         oprot.writeFieldEnd();
      }

      if (this.uuid != null) {
         oprot.writeFieldBegin(UUID_FIELD_DESC);
         oprot.writeString(this.uuid);
         oprot.writeFieldEnd();
      }

      // deviceType is written unconditionally, even when its flag is false, so a receiver always
      // gets a value for id 3 and marks it set on reading.
      oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
      oprot.writeI32(this.deviceType);
      oprot.writeFieldEnd();
      if (this.exInfo != null && this.exInfo != null) {
         oprot.writeFieldBegin(EX_INFO_FIELD_DESC);
         this.exInfo.write(oprot);
         oprot.writeFieldEnd();
      }

      if (this.routes != null && this.routes != null) {
         oprot.writeFieldBegin(ROUTES_FIELD_DESC);
         // The map header gives the key type, value type and entry count before the entries. The
         // count comes from size(), so it matches the entries that follow only if the map is not
         // changed during the write.
         oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.routes.size()));
         Iterator iterator = this.routes.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry<String,Route> entry = (Entry)iterator.next();
            oprot.writeString((String)entry.getKey());
            ((Route)entry.getValue()).write(oprot);
         }

         oprot.writeMapEnd();
         oprot.writeFieldEnd();
      }

      if (this.accountHint != null && this.accountHint != null) {
         oprot.writeFieldBegin(ACCOUNT_HINT_FIELD_DESC);
         oprot.writeString(this.accountHint);
         oprot.writeFieldEnd();
      }

      if (this.familyHint != null && this.familyHint != null) {
         oprot.writeFieldBegin(FAMILY_HINT_FIELD_DESC);
         oprot.writeString(this.familyHint);
         oprot.writeFieldEnd();
      }

      if (this.cdsId != null && this.cdsId != null) {
         oprot.writeFieldBegin(CDS_ID_FIELD_DESC);
         oprot.writeString(this.cdsId);
         oprot.writeFieldEnd();
      }

      // extProtocolVersion is written only when flagged, so a stored value whose flag is clear
      // never reaches the stream.
      if (this.__isset_vector[1]) {
         oprot.writeFieldBegin(EXT_PROTOCOL_VERSION_FIELD_DESC);
         oprot.writeI32(this.extProtocolVersion);
         oprot.writeFieldEnd();
      }

      // The stop marker ends the struct; read on the other side loops until it sees it.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Builds text of the form Device(...). friendlyName, uuid and deviceType always appear, with
    * null printed for a missing string; later fields appear only when present, and
    * extProtocolVersion only when flagged. For new Device("TV", "u1", 3) this gives
    * Device(friendlyName:TV, uuid:u1, deviceType:3).
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("Device(");
      boolean first = true;
      sb.append("friendlyName:");
      if (this.friendlyName == null) {
         sb.append("null");
      } else {
         sb.append(this.friendlyName);
      }

      // first is false from here on, so each later field is preceded by a comma and a space.
      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("uuid:");
      if (this.uuid == null) {
         sb.append("null");
      } else {
         sb.append(this.uuid);
      }

      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("deviceType:");
      sb.append(this.deviceType);
      first = false;
      if (this.exInfo != null) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("exInfo:");
         if (this.exInfo == null) {
            sb.append("null");
         } else {
            sb.append(this.exInfo);
         }

         first = false;
      }

      if (this.routes != null) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("routes:");
         if (this.routes == null) {
            sb.append("null");
         } else {
            // The map's own toString prints each key with its Route's string form.
            sb.append(this.routes);
         }

         first = false;
      }

      if (this.accountHint != null) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("accountHint:");
         if (this.accountHint == null) {
            sb.append("null");
         } else {
            sb.append(this.accountHint);
         }

         first = false;
      }

      if (this.familyHint != null) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("familyHint:");
         if (this.familyHint == null) {
            sb.append("null");
         } else {
            sb.append(this.familyHint);
         }

         first = false;
      }

      if (this.cdsId != null) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("cdsId:");
         if (this.cdsId == null) {
            sb.append("null");
         } else {
            sb.append(this.cdsId);
         }

         first = false;
      }

      if (this.__isset_vector[1]) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("extProtocolVersion:");
         sb.append(this.extProtocolVersion);
         first = false;
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Performs no checks, so read and write accept a Device with any fields missing, including
    * friendlyName and uuid.
    */
   public void validate() throws TException {
   }
}

/*
 * Carries a subscription reply of two optional fields, a SubscriptionCode and an expiry in
 * milliseconds, and reads and writes it over a Thrift protocol. The code is held as an object that
 * counts as absent when null, and it travels on the wire as its integer getValue(). The long
 * expiry keeps a presence bit in __isset_vector, which the constructors, setters, clear and read
 * update. read fills fields by id and then calls validate, while write calls validate before
 * emitting the struct.
 */
package com.amazon.whisperlink.service.activity;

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

public class ActivityRegistrarSubscription implements TSerializable, Comparable, Serializable {
  /**
   * read matches incoming fields by these numeric ids and wire types, not by name, so the ids must
   * stay fixed for data written elsewhere to parse.
   */
  private static final TField RETURN_CODE_FIELD_DESC = new TField("returnCode", TType.I32, (short)1);
  private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", TType.I64, (short)2);

   public SubscriptionCode returnCode;

   public long expirationTimeInMillis;

  // isset id assignments
  private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public ActivityRegistrarSubscription() {
      this.__isset_vector = new boolean[1];
  }

  /**
   * The expiry bit is set even for a value of 0; a null returnCode leaves that field unset.
   */
  public ActivityRegistrarSubscription(
      SubscriptionCode returnCode,
      long expirationTimeInMillis)
  {
      this();
      this.returnCode = returnCode;
      this.expirationTimeInMillis = expirationTimeInMillis;
      setExpirationTimeInMillisIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ActivityRegistrarSubscription(ActivityRegistrarSubscription other) {
      // Presence bits are copied first so an unset expiry stays unset; returnCode is shared by
      // reference, not rebuilt.
      __isset_vector = new boolean[1];
      System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
      if (other.isSetReturnCode()) {
          this.returnCode = other.returnCode;
      }
      this.expirationTimeInMillis = other.expirationTimeInMillis;
  }

  public ActivityRegistrarSubscription deepCopy() {
      return new ActivityRegistrarSubscription(this);
  }

  /**
   * Restores the no-argument state: code null, expiry 0 and its bit cleared.
   */
  public void clear() {
      this.returnCode = null;
      setExpirationTimeInMillisIsSet(false);
      this.expirationTimeInMillis = 0;
  }

  public SubscriptionCode getReturnCode() {
      return this.returnCode;
  }

  public void setReturnCode(SubscriptionCode returnCode) {
      this.returnCode = returnCode;
  }

  public void unsetReturnCode() {
      this.returnCode = null;
  }

  /** Returns true if field returnCode is set (has been assigned a value) and false otherwise */
  public boolean isSetReturnCode() {
      return this.returnCode != null;
  }

  public void setReturnCodeIsSet(boolean value) {
      if (!value) {
          this.returnCode = null;
      }
  }

  public long getExpirationTimeInMillis() {
      return this.expirationTimeInMillis;
  }

  public void setExpirationTimeInMillis(long expirationTimeInMillis) {
      this.expirationTimeInMillis = expirationTimeInMillis;
      setExpirationTimeInMillisIsSet(true);
  }

  /**
   * Only the bit is cleared; the long keeps its value, and write still emits it.
   */
  public void unsetExpirationTimeInMillis() {
      __isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = false;
  }

  /** Returns true if field expirationTimeInMillis is set (has been assigned a value) and false otherwise */
  public boolean isSetExpirationTimeInMillis() {
      return __isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID];
  }

  public void setExpirationTimeInMillisIsSet(boolean value) {
      __isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
      if (that == null)
          return false;
      if (that instanceof ActivityRegistrarSubscription)
          return this.equals((ActivityRegistrarSubscription)that);
      return false;
  }

  /**
   * Each field must be unset in both objects or set and equal in both; the expiry is always
   * treated as present, so only its value decides.
   */
  public boolean equals(ActivityRegistrarSubscription that) {
      if (that == null)
          return false;

      boolean this_present_returnCode = true && this.isSetReturnCode();
      boolean that_present_returnCode = true && that.isSetReturnCode();
      if (this_present_returnCode || that_present_returnCode) {
          if (!(this_present_returnCode && that_present_returnCode))
              return false;
          if (!this.returnCode.equals(that.returnCode))
              return false;
      }

      boolean this_present_expirationTimeInMillis = true;
      boolean that_present_expirationTimeInMillis = true;
      if (this_present_expirationTimeInMillis || that_present_expirationTimeInMillis) {
          if (!(this_present_expirationTimeInMillis && that_present_expirationTimeInMillis))
              return false;
          if (this.expirationTimeInMillis != that.expirationTimeInMillis)
              return false;
      }

      return true;
  }

  @Override
  public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();

      boolean present_returnCode = true && (isSetReturnCode());
      builder.append(present_returnCode);
      // The integer value is hashed rather than the object, which ties the hash to the code's wire
      // value.
      if (present_returnCode)
          builder.append(returnCode.getValue());

      boolean present_expirationTimeInMillis = true;
      builder.append(present_expirationTimeInMillis);
      if (present_expirationTimeInMillis)
          builder.append(expirationTimeInMillis);

      return builder.toHashCode();
  }

  @Override
  public int compareTo(Object otherObject) {
      // Different classes are ordered by class name. Within this class, returnCode and then the
      // expiry are compared, each first by presence (unset before set) and then by value. Because
      // the expiry is ordered by its bit, equal values with different bits compare non-zero while
      // equals returns true.
      if (!getClass().equals(otherObject.getClass())) {
          return getClass().getName().compareTo(otherObject.getClass().getName());
      }

      int lastComparison = 0;
      ActivityRegistrarSubscription other = (ActivityRegistrarSubscription)otherObject;
      
      lastComparison = TBaseHelper.compareTo(isSetReturnCode(), other.isSetReturnCode());
      if (lastComparison != 0) {
          return lastComparison;
      }
      if (isSetReturnCode()) {        
          lastComparison = TBaseHelper.compareTo(this.returnCode, other.returnCode);
          if (lastComparison != 0) {
              return lastComparison;
          }
      }
      lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
      if (lastComparison != 0) {
          return lastComparison;
      }
      if (__isset_vector[0]) {
          lastComparison = TBaseHelper.compareTo(this.expirationTimeInMillis, other.expirationTimeInMillis);
          if (lastComparison != 0) {
              return lastComparison;
          }
      }
      return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
      TField field;
      // Nothing is cleared first, so absent fields keep their earlier values; wrong-typed or
      // unknown fields are skipped so the rest of the struct still parses.
      iprot.readStructBegin();
      while (true) {
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
              break;
          }
          switch (field.id) {
              case 1: // RETURN_CODE
                  if (field.type == TType.I32) {
                      // Whatever SubscriptionCode.findByValue returns is stored as is; a null
                      // result leaves returnCode unset.
                      this.returnCode = SubscriptionCode.findByValue(iprot.readI32());
                  } else {
                      TProtocolUtil.skip(iprot, field.type);
                  }
                  break;
              case 2: // EXPIRATION_TIME_IN_MILLIS
                  if (field.type == TType.I64) {
                      this.expirationTimeInMillis = iprot.readI64();
                      setExpirationTimeInMillisIsSet(true);
                  } else {
                      TProtocolUtil.skip(iprot, field.type);
                  }
                  break;
              default:
                  TProtocolUtil.skip(iprot, field.type);
                  break;
          }
          iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      validate();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(new TStruct("ActivityRegistrarSubscription"));
      // A null returnCode is left out, but the expiry is written on every call regardless of its
      // bit, so a reader of this output always marks it set.
      if (this.returnCode != null) {
          oprot.writeFieldBegin(RETURN_CODE_FIELD_DESC);
          oprot.writeI32(this.returnCode.getValue());
          oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
      oprot.writeI64(this.expirationTimeInMillis);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
  }

  @Override
  public String toString() {
      // For a fresh object this yields ActivityRegistrarSubscription(returnCode:null,
      // expirationTimeInMillis:0).
      StringBuffer sb = new StringBuffer("ActivityRegistrarSubscription(");
      sb.append("returnCode:");
      if (this.returnCode == null) {
          sb.append("null");
      } else {
          sb.append(this.returnCode);
      }
      sb.append(", ");
      sb.append("expirationTimeInMillis:");
      sb.append(this.expirationTimeInMillis);
      sb.append(")");
      return sb.toString();
  }

  /**
   * The body is empty, so neither read nor write rejects a struct with missing fields.
   */
  public void validate() throws TException {
  }

}

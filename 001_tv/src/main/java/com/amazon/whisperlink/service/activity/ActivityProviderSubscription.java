/*
 * Holds one subscription record with three optional fields (a string id, an expiry in milliseconds
 * and a publishing Device) and moves it to and from a Thrift protocol stream. The two object
 * fields count as unset when null. The primitive expiry keeps a separate presence bit in
 * __isset_vector, which the setters, clear, read and the copy constructor keep in step. read fills
 * fields by numeric id and then calls validate, while write calls validate first and then emits
 * the descriptors below.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;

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

public class ActivityProviderSubscription implements TSerializable, Comparable, Serializable {
  /**
   * read matches incoming fields only by numeric id and wire type, not by name, so these ids must
   * stay fixed for data written elsewhere to parse.
   */
  private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", TType.STRING, (short)1);
  private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", TType.I64, (short)2);
  private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short)3);

   public String subscriptionId;

   public long expirationTimeInMillis;

   public Device publisher;

  // isset id assignments
  private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
  /**
   * A primitive long cannot be null, so slot __EXPIRATIONTIMEINMILLIS_ISSET_ID records whether the
   * expiry was assigned; the object fields need no slot.
   */
  private boolean[] __isset_vector = new boolean[1];

  public ActivityProviderSubscription() {
      this.__isset_vector = new boolean[1];
  }

  /**
   * The expiry bit is set even when the value passed is 0, so a supplied zero differs from a
   * never-assigned field; a null id or publisher leaves that field unset.
   */
  public ActivityProviderSubscription(
      String subscriptionId,
      long expirationTimeInMillis,
      Device publisher)
  {
      this();
      this.subscriptionId = subscriptionId;
      this.expirationTimeInMillis = expirationTimeInMillis;
      setExpirationTimeInMillisIsSet(true);
      this.publisher = publisher;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ActivityProviderSubscription(ActivityProviderSubscription other) {
      // Presence bits are copied first so an unset expiry stays unset in the copy; the id string
      // is shared as is, while the publisher gets a new Device instance built from the source's.
      __isset_vector = new boolean[1];
      System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
      if (other.isSetSubscriptionId()) {
          this.subscriptionId = other.subscriptionId;
      }
      this.expirationTimeInMillis = other.expirationTimeInMillis;
      if (other.isSetPublisher()) {
          this.publisher = new Device(other.publisher);
      }
  }

  public ActivityProviderSubscription deepCopy() {
      return new ActivityProviderSubscription(this);
  }

  /**
   * Restores the no-argument state: both object fields null, expiry 0 with its bit cleared.
   */
  public void clear() {
      this.subscriptionId = null;
      setExpirationTimeInMillisIsSet(false);
      this.expirationTimeInMillis = 0;
      this.publisher = null;
  }

  public String getSubscriptionId() {
      return this.subscriptionId;
  }

  public void setSubscriptionId(String subscriptionId) {
      this.subscriptionId = subscriptionId;
  }

  public void unsetSubscriptionId() {
      this.subscriptionId = null;
  }

  /** Returns true if field subscriptionId is set (has been assigned a value) and false otherwise */
  public boolean isSetSubscriptionId() {
      return this.subscriptionId != null;
  }

  /**
   * Passing true does nothing, because presence of an object field follows only from a non-null
   * value.
   */
  public void setSubscriptionIdIsSet(boolean value) {
      if (!value) {
          this.subscriptionId = null;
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
   * Only the bit is cleared; the long keeps its value, and write, equals and toString still use
   * it.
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

  public Device getPublisher() {
      return this.publisher;
  }

  public void setPublisher(Device publisher) {
      this.publisher = publisher;
  }

  public void unsetPublisher() {
      this.publisher = null;
  }

  /** Returns true if field publisher is set (has been assigned a value) and false otherwise */
  public boolean isSetPublisher() {
      return this.publisher != null;
  }

  public void setPublisherIsSet(boolean value) {
      if (!value) {
          this.publisher = null;
      }
  }

  @Override
  public boolean equals(Object that) {
      if (that == null)
          return false;
      if (that instanceof ActivityProviderSubscription)
          return this.equals((ActivityProviderSubscription)that);
      return false;
  }

  /**
   * Each field must be either unset in both objects or set and equal in both; for example a null
   * id against "a" gives false.
   */
  public boolean equals(ActivityProviderSubscription that) {
      if (that == null)
          return false;

      boolean this_present_subscriptionId = true && this.isSetSubscriptionId();
      boolean that_present_subscriptionId = true && that.isSetSubscriptionId();
      if (this_present_subscriptionId || that_present_subscriptionId) {
          if (!(this_present_subscriptionId && that_present_subscriptionId))
              return false;
          if (!this.subscriptionId.equals(that.subscriptionId))
              return false;
      }

      // The expiry is treated as always present here, so its value is compared whatever either
      // presence bit says.
      boolean this_present_expirationTimeInMillis = true;
      boolean that_present_expirationTimeInMillis = true;
      if (this_present_expirationTimeInMillis || that_present_expirationTimeInMillis) {
          if (!(this_present_expirationTimeInMillis && that_present_expirationTimeInMillis))
              return false;
          if (this.expirationTimeInMillis != that.expirationTimeInMillis)
              return false;
      }

      boolean this_present_publisher = true && this.isSetPublisher();
      boolean that_present_publisher = true && that.isSetPublisher();
      if (this_present_publisher || that_present_publisher) {
          if (!(this_present_publisher && that_present_publisher))
              return false;
          if (!this.publisher.equals(that.publisher))
              return false;
      }

      return true;
  }

  @Override
  public int hashCode() {
      // A presence flag is appended before each value so that hashing follows equals: an unset
      // field adds only false, and the expiry always adds true plus its value.
      HashCodeBuilder builder = new HashCodeBuilder();

      boolean present_subscriptionId = true && (isSetSubscriptionId());
      builder.append(present_subscriptionId);
      if (present_subscriptionId)
          builder.append(subscriptionId);

      boolean present_expirationTimeInMillis = true;
      builder.append(present_expirationTimeInMillis);
      if (present_expirationTimeInMillis)
          builder.append(expirationTimeInMillis);

      boolean present_publisher = true && (isSetPublisher());
      builder.append(present_publisher);
      if (present_publisher)
          builder.append(publisher);

      return builder.toHashCode();
  }

  @Override
  public int compareTo(Object otherObject) {
      // Objects of another class are ordered by fully qualified class name before any field is
      // read; a null argument throws NullPointerException from getClass.
      if (!getClass().equals(otherObject.getClass())) {
          return getClass().getName().compareTo(otherObject.getClass().getName());
      }

      int lastComparison = 0;
      ActivityProviderSubscription other = (ActivityProviderSubscription)otherObject;
      
      // Fields go in id order, each compared first by presence, where unset sorts before set, and
      // then by value; the first non-zero result is returned.
      lastComparison = TBaseHelper.compareTo(isSetSubscriptionId(), other.isSetSubscriptionId());
      if (lastComparison != 0) {
          return lastComparison;
      }
      if (isSetSubscriptionId()) {        
          lastComparison = TBaseHelper.compareTo(this.subscriptionId, other.subscriptionId);
          if (lastComparison != 0) {
              return lastComparison;
          }
      }
      // Here the expiry is ordered by its presence bit, so two objects with equal expiry values
      // but different bits compare non-zero even though equals returns true.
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
      lastComparison = TBaseHelper.compareTo(isSetPublisher(), other.isSetPublisher());
      if (lastComparison != 0) {
          return lastComparison;
      }
      if (isSetPublisher()) {        
          lastComparison = this.publisher.compareTo(other.publisher);
          if (lastComparison != 0) {
              return lastComparison;
          }
      }
      return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
      TField field;
      // Nothing is cleared first, so a field absent from the stream keeps the value it held before
      // the call.
      iprot.readStructBegin();
      while (true) {
          // The loop runs until the STOP marker; a known id with an unexpected wire type, or an
          // unknown id, is skipped with TProtocolUtil.skip so the remaining fields still parse.
          field = iprot.readFieldBegin();
          if (field.type == TType.STOP) {
              break;
          }
          switch (field.id) {
              case 1: // SUBSCRIPTION_ID
                  if (field.type == TType.STRING) {
                      this.subscriptionId = iprot.readString();
                  } else {
                      TProtocolUtil.skip(iprot, field.type);
                  }
                  break;
              case 2: // EXPIRATION_TIME_IN_MILLIS
                  if (field.type == TType.I64) {
                      this.expirationTimeInMillis = iprot.readI64();
                      // Setting the bit lets a received expiry of 0 be told apart from the
                      // default.
                      setExpirationTimeInMillisIsSet(true);
                  } else {
                      TProtocolUtil.skip(iprot, field.type);
                  }
                  break;
              case 3: // PUBLISHER
                  if (field.type == TType.STRUCT) {
                      this.publisher = new Device();
                      this.publisher.read(iprot);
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
      // Null object fields are left out of the output, but the expiry is written on every call
      // even when its bit is clear, so a reader of this output always marks it set.
      validate();

      oprot.writeStructBegin(new TStruct("ActivityProviderSubscription"));
      if (this.subscriptionId != null) {
          oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
          oprot.writeString(this.subscriptionId);
          oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
      oprot.writeI64(this.expirationTimeInMillis);
      oprot.writeFieldEnd();
      if (this.publisher != null) {
          oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
          this.publisher.write(oprot);
          oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
  }

  @Override
  public String toString() {
      // Every field is printed in id order, with null shown for missing objects and the expiry
      // shown whatever its bit; a fresh object gives
      // ActivityProviderSubscription(subscriptionId:null, expirationTimeInMillis:0,
      // publisher:null).
      StringBuffer sb = new StringBuffer("ActivityProviderSubscription(");
      sb.append("subscriptionId:");
      if (this.subscriptionId == null) {
          sb.append("null");
      } else {
          sb.append(this.subscriptionId);
      }
      sb.append(", ");
      sb.append("expirationTimeInMillis:");
      sb.append(this.expirationTimeInMillis);
      sb.append(", ");
      sb.append("publisher:");
      if (this.publisher == null) {
          sb.append("null");
      } else {
          sb.append(this.publisher);
      }
      sb.append(")");
      return sb.toString();
  }

  /**
   * Called at the end of read and the start of write; the body is empty, so neither path requires
   * any field.
   */
  public void validate() throws TException {
  }

}

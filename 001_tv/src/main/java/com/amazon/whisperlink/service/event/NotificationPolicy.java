/*
 * Holds a notification policy, made of a policy type and a free-form string value, as a Thrift
 * struct that can be copied, compared, hashed and sent over a protocol. A field counts as set only
 * when it is non-null. The copy constructor, equals, hashCode, compareTo and write all follow that
 * rule, so an unset field is omitted on the wire and treated as absent in comparisons. read fills
 * the fields by id from a protocol. validate, whose body is empty, runs after reading and before
 * writing.
 */
package com.amazon.whisperlink.service.event;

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

public class NotificationPolicy implements TBase, Serializable {
  public NotificationPolicyType policyType;
  public String policyValue;
  private static final TField POLICY_TYPE_FIELD_DESC = new TField("policyType", TType.I32, (short)1);
  private static final TField POLICY_VALUE_FIELD_DESC = new TField("policyValue", TType.STRING, (short)2);

  public NotificationPolicy() {
  }

  public NotificationPolicy(NotificationPolicyType policyType, String policyValue) {
    this();
    this.policyType = policyType;
    this.policyValue = policyValue;
  }

  /**
   * Copies each set field by reference; fields unset in other stay null here.
   */
  public NotificationPolicy(NotificationPolicy other) {
    if(other.isSetPolicyType()) {
      this.policyType = other.policyType;
    }

    if(other.isSetPolicyValue()) {
      this.policyValue = other.policyValue;
    }

  }

  public NotificationPolicy deepCopy() {
    return new NotificationPolicy(this);
  }

  public void clear() {
    this.policyType = null;
    this.policyValue = null;
  }

  public NotificationPolicyType getPolicyType() {
    return this.policyType;
  }

  public void setPolicyType(NotificationPolicyType policyType) {
    this.policyType = policyType;
  }

  public void unsetPolicyType() {
    this.policyType = null;
  }

  public boolean isSetPolicyType() {
    return this.policyType != null;
  }

  /**
   * Passing true has no effect, because being set means being non-null and no value is supplied;
   * passing false clears the field.
   */
  public void setPolicyTypeIsSet(boolean value) {
    if(!value) {
      this.policyType = null;
    }

  }

  public String getPolicyValue() {
    return this.policyValue;
  }

  public void setPolicyValue(String policyValue) {
    this.policyValue = policyValue;
  }

  public void unsetPolicyValue() {
    this.policyValue = null;
  }

  public boolean isSetPolicyValue() {
    return this.policyValue != null;
  }

  public void setPolicyValueIsSet(boolean value) {
    if(!value) {
      this.policyValue = null;
    }

  }

  @Override
  public boolean equals(Object that) {
    if(that == null) {
      return false;
    } else if(that instanceof NotificationPolicy) {
      return this.equals((NotificationPolicy)that);
    } else {
      return false;
    }
  }

  /**
   * Two policies are equal when each field is either unset in both or set in both with equal
   * values; a field set in only one of them makes them unequal. policyType uses the equals that
   * NotificationPolicyType inherits from Object, so it matches only the same constant instance.
   */
  public boolean equals(NotificationPolicy that) {
    if(that == null) {
      return false;
    } else {
      boolean this_present_policyType = this.isSetPolicyType();
      boolean that_present_policyType = that.isSetPolicyType();
      if(this_present_policyType || that_present_policyType) {
        if(!this_present_policyType || !that_present_policyType) {
          return false;
        }

        if(!this.policyType.equals(that.policyType)) {
          return false;
        }
      }

      boolean this_present_policyValue = this.isSetPolicyValue();
      boolean that_present_policyValue = that.isSetPolicyValue();
      if(this_present_policyValue || that_present_policyValue) {
        if(!this_present_policyValue || !that_present_policyValue) {
          return false;
        }

        if(!this.policyValue.equals(that.policyValue)) {
          return false;
        }
      }

      return true;
    }
  }

  @Override
  public int hashCode() {
    // A presence flag is mixed in before each value, so the hash follows the same set/unset rules
    // as equals. The type contributes its integer value, which stays consistent because equal
    // types are the same constant and therefore have the same value.
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present_policyType = this.isSetPolicyType();
    builder.append(present_policyType);
    if(present_policyType) {
      builder.append(this.policyType.getValue());
    }

    boolean present_policyValue = this.isSetPolicyValue();
    builder.append(present_policyValue);
    if(present_policyValue) {
      builder.append(this.policyValue);
    }

    return builder.toHashCode();
  }

  @Override
  public int compareTo(Object otherObject) {
    // Objects of another class are ordered by class name. For two policies, each field's presence
    // flag is compared first and then its value, in field-id order, and the first difference
    // decides the result.
    if(!this.getClass().equals(otherObject.getClass())) {
      return this.getClass().getName().compareTo(otherObject.getClass().getName());
    } else {
      int lastComparison = 0;

      NotificationPolicy typedOther = (NotificationPolicy)otherObject;
      // Booleans order false before true, so a policy that lacks a field sorts before one that has
      // it.
      lastComparison = TBaseHelper.compareTo(this.isSetPolicyType(), typedOther.isSetPolicyType());
      if(lastComparison != 0) {
        return lastComparison;
      } else {
        if(this.isSetPolicyType()) {
          lastComparison = TBaseHelper.compareTo(this.policyType, typedOther.policyType);
          if(lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = TBaseHelper.compareTo(this.isSetPolicyValue(), typedOther.isSetPolicyValue());
        if(lastComparison != 0) {
          return lastComparison;
        } else {
          if(this.isSetPolicyValue()) {
            lastComparison = TBaseHelper.compareTo(this.policyValue, typedOther.policyValue);
            if(lastComparison != 0) {
              return lastComparison;
            }
          }

          return 0;
        }
      }
    }
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    do {
      field = iprot.readFieldBegin();
      if(field.type == TType.STOP) {
        iprot.readStructEnd();
        // Called only once the STOP marker has been reached, so it sees the fully read struct.
        this.validate();
        return;
      }

      switch(field.id) {
      case 1:
        if(field.type == TType.I32) {
          // An integer outside 0 to 2 maps to null, so an unknown policy type is read as unset
          // instead of failing.
          this.policyType = NotificationPolicyType.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if(field.type == TType.STRING) {
          this.policyValue = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }

      iprot.readFieldEnd();
    } while(true);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Null fields are skipped, so a policy with neither field set writes only the STOP marker.
    this.validate();
    TStruct struct = new TStruct("NotificationPolicy");
    oprot.writeStructBegin(struct);
    if(this.policyType != null) {
      oprot.writeFieldBegin(POLICY_TYPE_FIELD_DESC);
      oprot.writeI32(this.policyType.getValue());
      oprot.writeFieldEnd();
    }

    if(this.policyValue != null) {
      oprot.writeFieldBegin(POLICY_VALUE_FIELD_DESC);
      oprot.writeString(this.policyValue);
      oprot.writeFieldEnd();
    }

    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("NotificationPolicy(");
    sb.append("policyType:");
    if(this.policyType == null) {
      sb.append("null");
    } else {
      sb.append(this.policyType);
    }

    sb.append(", ");
    sb.append("policyValue:");
    if(this.policyValue == null) {
      sb.append("null");
    } else {
      sb.append(this.policyValue);
    }

    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }
}

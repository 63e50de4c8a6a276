/*
 * Holds one network route as a Thrift struct with six optional fields: a hardware address, IPv4
 * and IPv6 strings, a URI, and two int ports. The four string fields count as present when they
 * are non-null. The two ports keep their presence in a two-slot boolean vector, so an explicit
 * port of 0 can be told apart from an unset port. Equality, hashing, ordering, serialization and
 * toString all apply these same presence rules, so an absent field is compared or skipped as
 * absent and its stored value plays no part. read fills the fields from a protocol stream, and
 * write emits only the present ones.
 */
package com.amazon.whisperlink.service;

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

public class Route
  implements Serializable, TBase
{
  /**
   * Each of the four string fields is present exactly when it is non-null; none of them has an
   * isset slot.
   */
  public String hardwareAddr;
  public String ipv4;
  public String ipv6;
  public String uri;
  /**
   * The presence of this port is held in slot 0 of __isset_vector, not in the value, so a 0 here
   * may mean either unset or an explicit port 0.
   */
  public int unsecurePort;
  /**
   * Slot 1 of __isset_vector records whether this port is present.
   */
  public int securePort;
  /**
   * Descriptors used by write; the short ids 1 to 6 must match the case labels in read so that a
   * struct written on one side parses on the other.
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
   * Indexed by the two ISSET_ID constants, but the methods below use the literals 0 and 1
   * directly, so any renumbering must change both.
   */
  private boolean[] __isset_vector = new boolean[2];

  public Route()
  {
  }

  /**
   * Copies the presence flags first, then every field. String references are shared rather than
   * duplicated; Java strings cannot change, so later edits to either Route do not reach the other.
   */
  public Route(Route other)
  {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.hardwareAddr != null) {
      this.hardwareAddr = other.hardwareAddr;
    }
    if (other.ipv4 != null) {
      this.ipv4 = other.ipv4;
    }
    if (other.ipv6 != null) {
      this.ipv6 = other.ipv6;
    }
    if (other.uri != null) {
      this.uri = other.uri;
    }
    this.unsecurePort = other.unsecurePort;
    this.securePort = other.securePort;
  }

  public Route deepCopy() {
    return new Route(this);
  }

  /**
   * Returns the object to the same state as a new Route: strings null, both ports 0 and flagged
   * absent.
   */
  public void clear() {
    this.hardwareAddr = null;
    this.ipv4 = null;
    this.ipv6 = null;
    this.uri = null;
    setUnsecurePortIsSet(false);
    this.unsecurePort = 0;
    setSecurePortIsSet(false);
    this.securePort = 0;
  }

  public String getHardwareAddr()
  {
    return this.hardwareAddr;
  }

  public void setHardwareAddr(String hardwareAddr) {
    this.hardwareAddr = hardwareAddr;
  }

  public void unsetHardwareAddr() {
    this.hardwareAddr = null;
  }

  public boolean isSetHardwareAddr()
  {
    return this.hardwareAddr != null;
  }

  /**
   * Only false has an effect; true cannot mark a string present, because presence is the non-null
   * value itself.
   */
  public void setHardwareAddrIsSet(boolean value) {
    if (!value)
      this.hardwareAddr = null;
  }

  public String getIpv4()
  {
    return this.ipv4;
  }

  public void setIpv4(String ipv4) {
    this.ipv4 = ipv4;
  }

  public void unsetIpv4() {
    this.ipv4 = null;
  }

  public boolean isSetIpv4()
  {
    return this.ipv4 != null;
  }

  public void setIpv4IsSet(boolean value) {
    if (!value)
      this.ipv4 = null;
  }

  public String getIpv6()
  {
    return this.ipv6;
  }

  public void setIpv6(String ipv6) {
    this.ipv6 = ipv6;
  }

  public void unsetIpv6() {
    this.ipv6 = null;
  }

  public boolean isSetIpv6()
  {
    return this.ipv6 != null;
  }

  public void setIpv6IsSet(boolean value) {
    if (!value)
      this.ipv6 = null;
  }

  public String getUri()
  {
    return this.uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void unsetUri() {
    this.uri = null;
  }

  public boolean isSetUri()
  {
    return this.uri != null;
  }

  public void setUriIsSet(boolean value) {
    if (!value)
      this.uri = null;
  }

  public int getUnsecurePort()
  {
    return this.unsecurePort;
  }

  /**
   * Setting any value, including 0, marks the port present.
   */
  public void setUnsecurePort(int unsecurePort) {
    this.unsecurePort = unsecurePort;
    this.__isset_vector[0] = true;
  }

  /**
   * Only clears the flag; getUnsecurePort still returns the old value, but equals, hashCode,
   * compareTo, write and toString all ignore it.
   */
  public void unsetUnsecurePort() {
    this.__isset_vector[0] = false;
  }

  public boolean isSetUnsecurePort()
  {
    return this.__isset_vector[0];
  }

  public void setUnsecurePortIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public int getSecurePort()
  {
    return this.securePort;
  }

  public void setSecurePort(int securePort) {
    this.securePort = securePort;
    this.__isset_vector[1] = true;
  }

  public void unsetSecurePort() {
    this.__isset_vector[1] = false;
  }

  public boolean isSetSecurePort()
  {
    return this.__isset_vector[1];
  }

  public void setSecurePortIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  /**
   * Anything that is not a Route, including null, is unequal; Route arguments go to the typed
   * overload.
   */
  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    if ((that instanceof Route)) {
      return equals((Route)that);
    }
    return false;
  }

  /**
   * For each field, two absent values match, one absent and one present fail, and two present
   * values are compared. For example, a Route with ipv4 "a" and one with ipv4 null are unequal
   * even when every other field matches.
   */
  public boolean equals(Route that)
  {
    if (that == null) {
      return false;
    }

    boolean this_present_hardwareAddr = this.hardwareAddr != null;
    boolean that_present_hardwareAddr = that.hardwareAddr != null;

    if ((this_present_hardwareAddr) || (that_present_hardwareAddr)) {
      if ((!this_present_hardwareAddr) || (!that_present_hardwareAddr)) {
        return false;
      }
      if (!this.hardwareAddr.equals(that.hardwareAddr)) {
        return false;
      }
    }

    boolean this_present_ipv4 = this.ipv4 != null;
    boolean that_present_ipv4 = that.ipv4 != null;

    if ((this_present_ipv4) || (that_present_ipv4)) {
      if ((!this_present_ipv4) || (!that_present_ipv4)) {
        return false;
      }
      if (!this.ipv4.equals(that.ipv4)) {
        return false;
      }
    }

    boolean this_present_ipv6 = this.ipv6 != null;
    boolean that_present_ipv6 = that.ipv6 != null;

    if ((this_present_ipv6) || (that_present_ipv6)) {
      if ((!this_present_ipv6) || (!that_present_ipv6)) {
        return false;
      }
      if (!this.ipv6.equals(that.ipv6)) {
        return false;
      }
    }

    boolean this_present_uri = this.uri != null;
    boolean that_present_uri = that.uri != null;

    if ((this_present_uri) || (that_present_uri)) {
      if ((!this_present_uri) || (!that_present_uri)) {
        return false;
      }
      if (!this.uri.equals(that.uri)) {
        return false;
      }
    }

    // Port presence comes from the flag vector, so two Routes with unset ports are equal even if
    // their stored values differ, say 80 and 0.
    boolean this_present_unsecurePort = this.__isset_vector[0];
    boolean that_present_unsecurePort = that.__isset_vector[0];

    if ((this_present_unsecurePort) || (that_present_unsecurePort)) {
      if ((!this_present_unsecurePort) || (!that_present_unsecurePort)) {
        return false;
      }
      if (this.unsecurePort != that.unsecurePort) {
        return false;
      }
    }

    boolean this_present_securePort = this.__isset_vector[1];
    boolean that_present_securePort = that.__isset_vector[1];

    if ((this_present_securePort) || (that_present_securePort)) {
      if ((!this_present_securePort) || (!that_present_securePort)) {
        return false;
      }
      if (this.securePort != that.securePort) {
        return false;
      }

    }

    return true;
  }

  public int hashCode()
  {
    // Appends each presence flag before its value so hashing agrees with equals: an absent field
    // adds only false, and a stale port value behind a cleared flag never changes the hash.
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_hardwareAddr = this.hardwareAddr != null;
    builder.append(present_hardwareAddr);
    if (present_hardwareAddr) {
      builder.append(this.hardwareAddr);
    }
    boolean present_ipv4 = this.ipv4 != null;
    builder.append(present_ipv4);
    if (present_ipv4) {
      builder.append(this.ipv4);
    }
    boolean present_ipv6 = this.ipv6 != null;
    builder.append(present_ipv6);
    if (present_ipv6) {
      builder.append(this.ipv6);
    }
    boolean present_uri = this.uri != null;
    builder.append(present_uri);
    if (present_uri) {
      builder.append(this.uri);
    }
    boolean present_unsecurePort = this.__isset_vector[0];
    builder.append(present_unsecurePort);
    if (present_unsecurePort) {
      builder.append(this.unsecurePort);
    }
    boolean present_securePort = this.__isset_vector[1];
    builder.append(present_securePort);
    if (present_securePort) {
      builder.append(this.securePort);
    }

    return builder.toHashCode();
  }

  /**
   * Orders field by field in declaration order, comparing presence first (TBaseHelper's boolean
   * comparison puts absent before present) and then the value. A Route with hardwareAddr null
   * sorts before one with "x" whatever its later fields hold. With equal strings, an unset
   * unsecurePort sorts before one set to 0.
   */
  public int compareTo(Object otherObject)
  {
    // An argument of another class is ordered by class name, so mixed TBase types still get a
    // consistent order without a cast.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    Route other = (Route)otherObject;
    int lastComparison = 0;

    lastComparison = TBaseHelper.compareTo(this.hardwareAddr != null, other.hardwareAddr != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.hardwareAddr != null) {
      lastComparison = TBaseHelper.compareTo(this.hardwareAddr, other.hardwareAddr);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.ipv4 != null, other.ipv4 != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.ipv4 != null) {
      lastComparison = TBaseHelper.compareTo(this.ipv4, other.ipv4);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.ipv6 != null, other.ipv6 != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.ipv6 != null) {
      lastComparison = TBaseHelper.compareTo(this.ipv6, other.ipv6);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.uri != null, other.uri != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.uri != null) {
      lastComparison = TBaseHelper.compareTo(this.uri, other.uri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.__isset_vector[0]) {
      lastComparison = TBaseHelper.compareTo(this.unsecurePort, other.unsecurePort);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.__isset_vector[1], other.__isset_vector[1]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.__isset_vector[1]) {
      lastComparison = TBaseHelper.compareTo(this.securePort, other.securePort);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Reads field headers until STOP and dispatches on the id. A known id with the wrong wire type
   * is skipped, as is any unknown id, so unexpected fields do not stop parsing. Fields missing
   * from the stream keep whatever this object held before, so call clear first when reusing an
   * instance.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    TField field = null;

    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
      case 1:
        if (field.type == TType.STRING) {
          this.hardwareAddr = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRING) {
          this.ipv4 = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == TType.STRING) {
          this.ipv6 = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4:
        if (field.type == TType.STRING) {
          this.uri = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5:
        if (field.type == TType.I32) {
          this.unsecurePort = iprot.readI32();
          // The port is marked present only after its value has been read, matching
          // setUnsecurePort.
          this.__isset_vector[0] = true;
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 6:
        if (field.type == TType.I32) {
          this.securePort = iprot.readI32();
          this.__isset_vector[1] = true;
        } else {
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
   * Emits only the present fields, each tagged with its descriptor's id and type, then the STOP
   * marker that ends read's loop.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    validate();

    oprot.writeStructBegin(new TStruct("Route"));
    if ((this.hardwareAddr != null) && 
      (this.hardwareAddr != null)) {
      oprot.writeFieldBegin(HARDWARE_ADDR_FIELD_DESC);
      oprot.writeString(this.hardwareAddr);
      oprot.writeFieldEnd();
    }

    if ((this.ipv4 != null) && 
      (this.ipv4 != null)) {
      oprot.writeFieldBegin(IPV4_FIELD_DESC);
      oprot.writeString(this.ipv4);
      oprot.writeFieldEnd();
    }

    if ((this.ipv6 != null) && 
      (this.ipv6 != null)) {
      oprot.writeFieldBegin(IPV6_FIELD_DESC);
      oprot.writeString(this.ipv6);
      oprot.writeFieldEnd();
    }

    if ((this.uri != null) && 
      (this.uri != null)) {
      oprot.writeFieldBegin(URI_FIELD_DESC);
      oprot.writeString(this.uri);
      oprot.writeFieldEnd();
    }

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

    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Lists only the present fields, with the first flag keeping a comma off the front; a Route with
   * uri "u" and securePort 443 prints Route(uri:u, securePort:443).
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("Route(");
    boolean first = true;

    if (this.hardwareAddr != null) {
      sb.append("hardwareAddr:");
      if (this.hardwareAddr == null)
        sb.append("null");
      else {
        sb.append(this.hardwareAddr);
      }
      first = false;
    }
    if (this.ipv4 != null) {
      if (!first) sb.append(", ");
      sb.append("ipv4:");
      if (this.ipv4 == null)
        sb.append("null");
      else {
        sb.append(this.ipv4);
      }
      first = false;
    }
    if (this.ipv6 != null) {
      if (!first) sb.append(", ");
      sb.append("ipv6:");
      if (this.ipv6 == null)
        sb.append("null");
      else {
        sb.append(this.ipv6);
      }
      first = false;
    }
    if (this.uri != null) {
      if (!first) sb.append(", ");
      sb.append("uri:");
      if (this.uri == null)
        sb.append("null");
      else {
        sb.append(this.uri);
      }
      first = false;
    }
    if (this.__isset_vector[0]) {
      if (!first) sb.append(", ");
      sb.append("unsecurePort:");
      sb.append(this.unsecurePort);
      first = false;
    }
    if (this.__isset_vector[1]) {
      if (!first) sb.append(", ");
      sb.append("securePort:");
      sb.append(this.securePort);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException
  {
  }
}

/*
 * Holds one input event carried over Thrift. All five fields are optional: a nested key event, a
 * nested control event, a transport flag, and two millisecond timestamps. The three primitive
 * fields track presence in a shared bit field, while the two nested structs count as present when
 * non-null. Equality, ordering, toString and both wire formats look at that presence, not just the
 * raw values. read and write choose a scheme from the protocol: the standard scheme writes tagged
 * fields, and the tuple scheme writes a five-bit presence mask followed by the present values.
 * Java serialization reuses the same path through the compact protocol.
 */
package com.amazon.storm.lightning.services.v2;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * L input event
 */
@SuppressWarnings("all") public class LInputEvent implements org.apache.thrift.TBase<LInputEvent, LInputEvent._Fields>, java.io.Serializable, Cloneable {
  /**
   * Struct name passed to writeStructBegin by the standard scheme; it is written as the struct
   * header, but the reader matches fields by id, not by this name.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("LInputEvent");

  /**
   * Each descriptor pairs a wire name, a wire type and a field id. The ids used are 1, 3, 4, 5 and
   * 6, and the standard reader matches on id and type, so changing either breaks reading of data
   * written with the old values.
   */
  private static final org.apache.thrift.protocol.TField UNRELIABLE_TRANSPORT_FIELD_DESC = new org.apache.thrift.protocol.TField("unreliableTransport", org.apache.thrift.protocol.TType.BOOL, (short)3);
  private static final org.apache.thrift.protocol.TField L_KEY_EVENT_FIELD_DESC = new org.apache.thrift.protocol.TField("lKeyEvent", org.apache.thrift.protocol.TType.STRUCT, (short)1);
  private static final org.apache.thrift.protocol.TField L_CONTROL_EVENT_FIELD_DESC = new org.apache.thrift.protocol.TField("lControlEvent", org.apache.thrift.protocol.TType.STRUCT, (short)6);
  private static final org.apache.thrift.protocol.TField CLIENT_TIME_IN_MS_FIELD_DESC = new org.apache.thrift.protocol.TField("clientTimeInMs", org.apache.thrift.protocol.TType.I64, (short)4);
  private static final org.apache.thrift.protocol.TField CLIENT_TIME_IN_MS_SYNCED_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("clientTimeInMsSyncedTime", org.apache.thrift.protocol.TType.I64, (short)5);

  /**
   * Maps the scheme class reported by a protocol to the factory that builds the matching
   * reader/writer; read and write look up this map on every call.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new LInputEventStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LInputEventTupleSchemeFactory());
  }

  /**
   * The thrift transport layer is unreliable
   */
  public boolean unreliableTransport; // optional
  /**
   * L Key event
   */
  public LKeyEvent lKeyEvent; // optional
  /**
   * L control event
   */
  public LControlEvent lControlEvent; // optional
  /**
   * Client time in milliseconds when the event happening.
   */
  public long clientTimeInMs; // optional
  /**
   * Synced client time in milliseconds when the event happening.
   */
  public long clientTimeInMsSyncedTime; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    /**
     * The thrift transport layer is unreliable
     */
    UNRELIABLE_TRANSPORT((short)3, "unreliableTransport"),
    /**
     * L Key event
     */
    L_KEY_EVENT((short)1, "lKeyEvent"),
    /**
     * L control event
     */
    L_CONTROL_EVENT((short)6, "lControlEvent"),
    /**
     * Client time in milliseconds when the event happening.
     */
    CLIENT_TIME_IN_MS((short)4, "clientTimeInMs"),
    /**
     * Synced client time in milliseconds when the event happening.
     */
    CLIENT_TIME_IN_MS_SYNCED_TIME((short)5, "clientTimeInMsSyncedTime");

    /**
     * Index from wire field name to constant, filled once from every enum constant in the static
     * block below.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Translates a numeric wire id into its constant. Any id outside 1, 3, 4, 5 and 6 (for
      // example 2 or 7) yields null rather than an exception.
      switch(fieldId) {
        case 3: // UNRELIABLE_TRANSPORT
          return UNRELIABLE_TRANSPORT;
        case 1: // L_KEY_EVENT
          return L_KEY_EVENT;
        case 6: // L_CONTROL_EVENT
          return L_CONTROL_EVENT;
        case 4: // CLIENT_TIME_IN_MS
          return CLIENT_TIME_IN_MS;
        case 5: // CLIENT_TIME_IN_MS_SYNCED_TIME
          return CLIENT_TIME_IN_MS_SYNCED_TIME;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup as findByThriftId, but turns the null result for an unknown id into an
      // IllegalArgumentException naming that id.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Exact, case-sensitive match on the wire names, such as "lKeyEvent"; any other string,
      // including null, returns null.
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __UNRELIABLETRANSPORT_ISSET_ID = 0;
  private static final int __CLIENTTIMEINMS_ISSET_ID = 1;
  private static final int __CLIENTTIMEINMSSYNCEDTIME_ISSET_ID = 2;
  /**
   * Presence bits for the three primitive fields: bit 0 unreliableTransport, bit 1 clientTimeInMs,
   * bit 2 clientTimeInMsSyncedTime. The nested struct fields need no bit because null already
   * means absent.
   */
  private byte __isset_bitfield = 0;
  private _Fields optionals[] = {_Fields.UNRELIABLE_TRANSPORT,_Fields.L_KEY_EVENT,_Fields.L_CONTROL_EVENT,_Fields.CLIENT_TIME_IN_MS,_Fields.CLIENT_TIME_IN_MS_SYNCED_TIME};
  public static final Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    // An EnumMap keyed by _Fields keeps the per-field metadata in enum declaration order; every
    // entry is marked OPTIONAL.
    Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.UNRELIABLE_TRANSPORT, new org.apache.thrift.meta_data.FieldMetaData("unreliableTransport", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
    tmpMap.put(_Fields.L_KEY_EVENT, new org.apache.thrift.meta_data.FieldMetaData("lKeyEvent", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, LKeyEvent.class)));
    tmpMap.put(_Fields.L_CONTROL_EVENT, new org.apache.thrift.meta_data.FieldMetaData("lControlEvent", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, LControlEvent.class)));
    tmpMap.put(_Fields.CLIENT_TIME_IN_MS, new org.apache.thrift.meta_data.FieldMetaData("clientTimeInMs", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.CLIENT_TIME_IN_MS_SYNCED_TIME, new org.apache.thrift.meta_data.FieldMetaData("clientTimeInMsSyncedTime", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    // Published read-only and registered with Thrift's global metadata registry under this class,
    // so generic Thrift helpers can look up the field layout.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(LInputEvent.class, metaDataMap);
  }

  public LInputEvent() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LInputEvent(LInputEvent other) {
    // Copying the whole bit field carries over the presence of all three primitive fields in one
    // step, including values that stay stored but unset.
    __isset_bitfield = other.__isset_bitfield;
    this.unreliableTransport = other.unreliableTransport;
    if (other.isSetLKeyEvent()) {
      // Nested events are cloned through their own copy constructors, so the copy shares no
      // mutable nested state with the source; an absent (null) nested event stays null.
      this.lKeyEvent = new LKeyEvent(other.lKeyEvent);
    }
    if (other.isSetLControlEvent()) {
      this.lControlEvent = new LControlEvent(other.lControlEvent);
    }
    this.clientTimeInMs = other.clientTimeInMs;
    this.clientTimeInMsSyncedTime = other.clientTimeInMsSyncedTime;
  }

  public LInputEvent deepCopy() {
    return new LInputEvent(this);
  }

  @Override
  public void clear() {
    // Resets each presence bit and each stored value, so after clear() the object matches a
    // freshly constructed one.
    setUnreliableTransportIsSet(false);
    this.unreliableTransport = false;
    this.lKeyEvent = null;
    this.lControlEvent = null;
    setClientTimeInMsIsSet(false);
    this.clientTimeInMs = 0;
    setClientTimeInMsSyncedTimeIsSet(false);
    this.clientTimeInMsSyncedTime = 0;
  }

  /**
   * The thrift transport layer is unreliable
   */
  public boolean isUnreliableTransport() {
    return this.unreliableTransport;
  }

  /**
   * The thrift transport layer is unreliable
   */
  public LInputEvent setUnreliableTransport(boolean unreliableTransport) {
    this.unreliableTransport = unreliableTransport;
    // Assigning a value through the setter always marks the field present, even when the value is
    // false, which still gets written on the wire.
    setUnreliableTransportIsSet(true);
    return this;
  }

  public void unsetUnreliableTransport() {
    // Only the presence bit is cleared; the stored boolean keeps its last value and the getter
    // still returns it.
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __UNRELIABLETRANSPORT_ISSET_ID);
  }

  /** Returns true if field unreliableTransport is set (has been assigned a value) and false otherwise */
  public boolean isSetUnreliableTransport() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __UNRELIABLETRANSPORT_ISSET_ID);
  }

  public void setUnreliableTransportIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __UNRELIABLETRANSPORT_ISSET_ID, value);
  }

  /**
   * L Key event
   */
  public LKeyEvent getLKeyEvent() {
    return this.lKeyEvent;
  }

  /**
   * L Key event
   */
  public LInputEvent setLKeyEvent(LKeyEvent lKeyEvent) {
    // Passing null here is equivalent to unsetLKeyEvent, because presence of this field is defined
    // by non-null.
    this.lKeyEvent = lKeyEvent;
    return this;
  }

  public void unsetLKeyEvent() {
    this.lKeyEvent = null;
  }

  /** Returns true if field lKeyEvent is set (has been assigned a value) and false otherwise */
  public boolean isSetLKeyEvent() {
    return this.lKeyEvent != null;
  }

  /**
   * Only false has an effect, by nulling the field. true cannot make the field present without a
   * value, so a present key event requires setLKeyEvent with a non-null object.
   */
  public void setLKeyEventIsSet(boolean value) {
    if (!value) {
      this.lKeyEvent = null;
    }
  }

  /**
   * L control event
   */
  public LControlEvent getLControlEvent() {
    return this.lControlEvent;
  }

  /**
   * L control event
   */
  public LInputEvent setLControlEvent(LControlEvent lControlEvent) {
    this.lControlEvent = lControlEvent;
    return this;
  }

  public void unsetLControlEvent() {
    this.lControlEvent = null;
  }

  /** Returns true if field lControlEvent is set (has been assigned a value) and false otherwise */
  public boolean isSetLControlEvent() {
    return this.lControlEvent != null;
  }

  public void setLControlEventIsSet(boolean value) {
    if (!value) {
      this.lControlEvent = null;
    }
  }

  /**
   * Client time in milliseconds when the event happening.
   */
  public long getClientTimeInMs() {
    return this.clientTimeInMs;
  }

  /**
   * Client time in milliseconds when the event happening.
   */
  public LInputEvent setClientTimeInMs(long clientTimeInMs) {
    // Stores the timestamp and marks it present; a value of 0 still counts as set and is
    // serialized.
    this.clientTimeInMs = clientTimeInMs;
    setClientTimeInMsIsSet(true);
    return this;
  }

  public void unsetClientTimeInMs() {
    // Clears bit 1 only; getClientTimeInMs keeps returning the old number, but equals, compareTo,
    // toString and both writers treat the field as absent.
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __CLIENTTIMEINMS_ISSET_ID);
  }

  /** Returns true if field clientTimeInMs is set (has been assigned a value) and false otherwise */
  public boolean isSetClientTimeInMs() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __CLIENTTIMEINMS_ISSET_ID);
  }

  public void setClientTimeInMsIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __CLIENTTIMEINMS_ISSET_ID, value);
  }

  /**
   * Synced client time in milliseconds when the event happening.
   */
  public long getClientTimeInMsSyncedTime() {
    return this.clientTimeInMsSyncedTime;
  }

  /**
   * Synced client time in milliseconds when the event happening.
   */
  public LInputEvent setClientTimeInMsSyncedTime(long clientTimeInMsSyncedTime) {
    this.clientTimeInMsSyncedTime = clientTimeInMsSyncedTime;
    setClientTimeInMsSyncedTimeIsSet(true);
    return this;
  }

  public void unsetClientTimeInMsSyncedTime() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __CLIENTTIMEINMSSYNCEDTIME_ISSET_ID);
  }

  /** Returns true if field clientTimeInMsSyncedTime is set (has been assigned a value) and false otherwise */
  public boolean isSetClientTimeInMsSyncedTime() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __CLIENTTIMEINMSSYNCEDTIME_ISSET_ID);
  }

  public void setClientTimeInMsSyncedTimeIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __CLIENTTIMEINMSSYNCEDTIME_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by field. A null value unsets the field; otherwise the value is cast to
   * the field's type. A Boolean is expected for the flag, a Long for the timestamps and the
   * matching struct type for the events, and any other type fails with ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case UNRELIABLE_TRANSPORT:
      if (value == null) {
        unsetUnreliableTransport();
      } else {
        setUnreliableTransport((Boolean)value);
      }
      break;

    case L_KEY_EVENT:
      if (value == null) {
        unsetLKeyEvent();
      } else {
        setLKeyEvent((LKeyEvent)value);
      }
      break;

    case L_CONTROL_EVENT:
      if (value == null) {
        unsetLControlEvent();
      } else {
        setLControlEvent((LControlEvent)value);
      }
      break;

    case CLIENT_TIME_IN_MS:
      if (value == null) {
        unsetClientTimeInMs();
      } else {
        // Unboxes the Long, so an Integer passed for a timestamp field fails the cast instead of
        // being widened.
        setClientTimeInMs((Long)value);
      }
      break;

    case CLIENT_TIME_IN_MS_SYNCED_TIME:
      if (value == null) {
        unsetClientTimeInMsSyncedTime();
      } else {
        setClientTimeInMsSyncedTime((Long)value);
      }
      break;

    }
  }

  /**
   * Returns the stored value regardless of presence. An unset flag reads as Boolean false and an
   * unset timestamp as 0, or as whatever value remained after an unset, so callers needing
   * presence must use isSet.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case UNRELIABLE_TRANSPORT:
      return Boolean.valueOf(isUnreliableTransport());

    case L_KEY_EVENT:
      return getLKeyEvent();

    case L_CONTROL_EVENT:
      return getLControlEvent();

    case CLIENT_TIME_IN_MS:
      return Long.valueOf(getClientTimeInMs());

    case CLIENT_TIME_IN_MS_SYNCED_TIME:
      return Long.valueOf(getClientTimeInMsSyncedTime());

    }
    // Only reachable if a new _Fields constant is added without a matching case; a null field
    // fails earlier, when the switch dereferences it.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case UNRELIABLE_TRANSPORT:
      return isSetUnreliableTransport();
    case L_KEY_EVENT:
      return isSetLKeyEvent();
    case L_CONTROL_EVENT:
      return isSetLControlEvent();
    case CLIENT_TIME_IN_MS:
      return isSetClientTimeInMs();
    case CLIENT_TIME_IN_MS_SYNCED_TIME:
      return isSetClientTimeInMsSyncedTime();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LInputEvent)
      return this.equals((LInputEvent)that);
    return false;
  }

  /**
   * Fields are compared only when present on at least one side. A field present on one side and
   * absent on the other makes the objects unequal, and a field absent on both sides is ignored.
   * For example, two events whose clientTimeInMs was unset after storing 5 and 9 respectively are
   * still equal.
   */
  public boolean equals(LInputEvent that) {
    if (that == null)
      return false;

    // The leading true && does not change the result; the flag is just the presence bit.
    boolean this_present_unreliableTransport = true && this.isSetUnreliableTransport();
    boolean that_present_unreliableTransport = true && that.isSetUnreliableTransport();
    if (this_present_unreliableTransport || that_present_unreliableTransport) {
      if (!(this_present_unreliableTransport && that_present_unreliableTransport))
        return false;
      if (this.unreliableTransport != that.unreliableTransport)
        return false;
    }

    boolean this_present_lKeyEvent = true && this.isSetLKeyEvent();
    boolean that_present_lKeyEvent = true && that.isSetLKeyEvent();
    if (this_present_lKeyEvent || that_present_lKeyEvent) {
      if (!(this_present_lKeyEvent && that_present_lKeyEvent))
        return false;
      // Safe to dereference, since reaching this line means both sides are non-null; nested
      // equality delegates to LKeyEvent.equals.
      if (!this.lKeyEvent.equals(that.lKeyEvent))
        return false;
    }

    boolean this_present_lControlEvent = true && this.isSetLControlEvent();
    boolean that_present_lControlEvent = true && that.isSetLControlEvent();
    if (this_present_lControlEvent || that_present_lControlEvent) {
      if (!(this_present_lControlEvent && that_present_lControlEvent))
        return false;
      if (!this.lControlEvent.equals(that.lControlEvent))
        return false;
    }

    boolean this_present_clientTimeInMs = true && this.isSetClientTimeInMs();
    boolean that_present_clientTimeInMs = true && that.isSetClientTimeInMs();
    if (this_present_clientTimeInMs || that_present_clientTimeInMs) {
      if (!(this_present_clientTimeInMs && that_present_clientTimeInMs))
        return false;
      if (this.clientTimeInMs != that.clientTimeInMs)
        return false;
    }

    boolean this_present_clientTimeInMsSyncedTime = true && this.isSetClientTimeInMsSyncedTime();
    boolean that_present_clientTimeInMsSyncedTime = true && that.isSetClientTimeInMsSyncedTime();
    if (this_present_clientTimeInMsSyncedTime || that_present_clientTimeInMsSyncedTime) {
      if (!(this_present_clientTimeInMsSyncedTime && that_present_clientTimeInMsSyncedTime))
        return false;
      if (this.clientTimeInMsSyncedTime != that.clientTimeInMsSyncedTime)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0. This is consistent with equals, since equal objects get equal
    // hashes, but every instance falls into the same bucket in hash-based collections.
    return 0;
  }

  /**
   * Orders by field in declaration order: unreliableTransport, lKeyEvent, lControlEvent,
   * clientTimeInMs, clientTimeInMsSyncedTime. For each field, presence is compared before value,
   * and an absent field sorts before a present one. Objects of different runtime classes are
   * ordered by class name instead.
   */
  public int compareTo(LInputEvent other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean.compareTo ranks false before true. If this lacks the flag and other has it,
    // false.compareTo(true) gives a negative result, so this sorts first and no later field is
    // examined.
    lastComparison = Boolean.valueOf(isSetUnreliableTransport()).compareTo(other.isSetUnreliableTransport());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnreliableTransport()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.unreliableTransport, other.unreliableTransport);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLKeyEvent()).compareTo(other.isSetLKeyEvent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLKeyEvent()) {
      // Values are compared only when both are present, because the presence check above already
      // returned if they differed; nested structs use their own ordering through TBaseHelper.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.lKeyEvent, other.lKeyEvent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLControlEvent()).compareTo(other.isSetLControlEvent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLControlEvent()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.lControlEvent, other.lControlEvent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientTimeInMs()).compareTo(other.isSetClientTimeInMs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientTimeInMs()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.clientTimeInMs, other.clientTimeInMs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientTimeInMsSyncedTime()).compareTo(other.isSetClientTimeInMsSyncedTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientTimeInMsSyncedTime()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.clientTimeInMsSyncedTime, other.clientTimeInMsSyncedTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // The protocol's getScheme() selects the standard or tuple factory from the schemes map, and a
    // new scheme object is built per call to do the actual decoding into this instance.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists only present fields. The first flag puts a ", " separator before every field except
    // the first one printed, so an object with nothing set prints as LInputEvent().
    StringBuilder sb = new StringBuilder("LInputEvent(");
    boolean first = true;

    if (isSetUnreliableTransport()) {
      sb.append("unreliableTransport:");
      sb.append(this.unreliableTransport);
      first = false;
    }
    if (isSetLKeyEvent()) {
      if (!first) sb.append(", ");
      sb.append("lKeyEvent:");
      if (this.lKeyEvent == null) {
        sb.append("null");
      } else {
        sb.append(this.lKeyEvent);
      }
      first = false;
    }
    if (isSetLControlEvent()) {
      if (!first) sb.append(", ");
      sb.append("lControlEvent:");
      if (this.lControlEvent == null) {
        sb.append("null");
      } else {
        sb.append(this.lControlEvent);
      }
      first = false;
    }
    if (isSetClientTimeInMs()) {
      if (!first) sb.append(", ");
      sb.append("clientTimeInMs:");
      sb.append(this.clientTimeInMs);
      first = false;
    }
    if (isSetClientTimeInMsSyncedTime()) {
      if (!first) sb.append(", ");
      sb.append("clientTimeInMsSyncedTime:");
      sb.append(this.clientTimeInMsSyncedTime);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field here is required, so validation only recurses into whichever nested events are
   * non-null and lets their own checks throw.
   */
  public void validate() throws org.apache.thrift.TException {
    // check for sub-struct validity
    if (lKeyEvent != null) {
      lKeyEvent.validate();
    }
    if (lControlEvent != null) {
      lControlEvent.validate();
    }
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization is routed through Thrift's compact encoding over the object stream. A
      // TException is rethrown as IOException, as the serialization hooks only allow IOException.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // java serialization doesn't call the default constructor, so reset the isset bits here.
      __isset_bitfield = 0;
      // Fills this instance through the normal read path; the stream must hold compact-protocol
      // bytes written by writeObject.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class LInputEventStandardSchemeFactory implements SchemeFactory {
    public LInputEventStandardScheme getScheme() {
      return new LInputEventStandardScheme();
    }
  }

  private static class LInputEventStandardScheme extends StandardScheme<LInputEvent> {

    /**
     * Reads tagged fields in any order until a STOP marker. Each field id selects a member, and a
     * value is accepted only when its wire type matches the expected type. A mismatched type or an
     * unknown id is skipped, leaving that member untouched.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, LInputEvent struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // A STOP field type marks the end of the struct's field list, which is the only exit from
        // this loop.
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 3: // UNRELIABLE_TRANSPORT
            // Type guard. For example, field 3 arriving as an I64 is skipped, so
            // unreliableTransport keeps its previous value and presence.
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.unreliableTransport = iprot.readBool();
              struct.setUnreliableTransportIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 1: // L_KEY_EVENT
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              // A fresh nested object is allocated before reading, so no data from an earlier
              // nested event on this instance is reused.
              struct.lKeyEvent = new LKeyEvent();
              struct.lKeyEvent.read(iprot);
              struct.setLKeyEventIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // L_CONTROL_EVENT
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.lControlEvent = new LControlEvent();
              struct.lControlEvent.read(iprot);
              struct.setLControlEventIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // CLIENT_TIME_IN_MS
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.clientTimeInMs = iprot.readI64();
              struct.setClientTimeInMsIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // CLIENT_TIME_IN_MS_SYNCED_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.clientTimeInMsSyncedTime = iprot.readI64();
              struct.setClientTimeInMsSyncedTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Fields with ids this class does not know are consumed and discarded, which keeps the
          // stream aligned for the next field header.
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Nested validation runs after the whole struct has been read, so a failure here leaves this
      // instance already populated with the decoded fields.
      struct.validate();
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot, LInputEvent struct) throws org.apache.thrift.TException {
      // Validation runs before any byte is written, so a failing nested event aborts the write
      // with nothing emitted for this struct.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Fields are emitted in ascending id order (1, 3, 4, 5, 6), which differs from the
      // declaration order. The null test and the isSet test are equivalent for nested structs.
      if (struct.lKeyEvent != null) {
        if (struct.isSetLKeyEvent()) {
          oprot.writeFieldBegin(L_KEY_EVENT_FIELD_DESC);
          struct.lKeyEvent.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetUnreliableTransport()) {
        oprot.writeFieldBegin(UNRELIABLE_TRANSPORT_FIELD_DESC);
        oprot.writeBool(struct.unreliableTransport);
        oprot.writeFieldEnd();
      }
      if (struct.isSetClientTimeInMs()) {
        oprot.writeFieldBegin(CLIENT_TIME_IN_MS_FIELD_DESC);
        oprot.writeI64(struct.clientTimeInMs);
        oprot.writeFieldEnd();
      }
      if (struct.isSetClientTimeInMsSyncedTime()) {
        oprot.writeFieldBegin(CLIENT_TIME_IN_MS_SYNCED_TIME_FIELD_DESC);
        oprot.writeI64(struct.clientTimeInMsSyncedTime);
        oprot.writeFieldEnd();
      }
      if (struct.lControlEvent != null) {
        if (struct.isSetLControlEvent()) {
          oprot.writeFieldBegin(L_CONTROL_EVENT_FIELD_DESC);
          struct.lControlEvent.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      // The STOP marker is what ends the standard reader's loop; without it the reader would
      // consume bytes beyond this struct.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class LInputEventTupleSchemeFactory implements SchemeFactory {
    public LInputEventTupleScheme getScheme() {
      return new LInputEventTupleScheme();
    }
  }

  private static class LInputEventTupleScheme extends TupleScheme<LInputEvent> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, LInputEvent struct) throws org.apache.thrift.TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit positions follow declaration order, not wire ids: 0 flag, 1 key event, 2 control
      // event, 3 clientTimeInMs, 4 synced time. The reader must use exactly the same mapping.
      java.util.BitSet optionals = new java.util.BitSet();
      if (struct.isSetUnreliableTransport()) {
        optionals.set(0);
      }
      if (struct.isSetLKeyEvent()) {
        optionals.set(1);
      }
      if (struct.isSetLControlEvent()) {
        optionals.set(2);
      }
      if (struct.isSetClientTimeInMs()) {
        optionals.set(3);
      }
      if (struct.isSetClientTimeInMsSyncedTime()) {
        optionals.set(4);
      }
      // The mask is written as a fixed width of 5 bits, matching readBitSet(5). For example, with
      // only lKeyEvent and clientTimeInMs set, bits 1 and 3 are sent, followed by the key event
      // struct and then one i64.
      oprot.writeBitSet(optionals, 5);
      // Values follow in the same order as the mask bits, with no field headers; the reader relies
      // on the mask alone to know which values come next. Unlike the standard scheme, no validate
      // call happens here.
      if (struct.isSetUnreliableTransport()) {
        oprot.writeBool(struct.unreliableTransport);
      }
      if (struct.isSetLKeyEvent()) {
        struct.lKeyEvent.write(oprot);
      }
      if (struct.isSetLControlEvent()) {
        struct.lControlEvent.write(oprot);
      }
      if (struct.isSetClientTimeInMs()) {
        oprot.writeI64(struct.clientTimeInMs);
      }
      if (struct.isSetClientTimeInMsSyncedTime()) {
        oprot.writeI64(struct.clientTimeInMsSyncedTime);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, LInputEvent struct) throws org.apache.thrift.TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Must request the same 5-bit width the writer used, or every following value would be read
      // out of position.
      java.util.BitSet incoming = iprot.readBitSet(5);
      // Only fields whose bit is on are assigned. Fields whose bit is off keep whatever value and
      // presence the target object already had, so reading into a reused instance can leave
      // earlier values in place.
      if (incoming.get(0)) {
        struct.unreliableTransport = iprot.readBool();
        struct.setUnreliableTransportIsSet(true);
      }
      if (incoming.get(1)) {
        // As in the standard reader, a new nested object is created before decoding into it;
        // setLKeyEventIsSet(true) afterwards has no effect, since presence already follows from
        // non-null.
        struct.lKeyEvent = new LKeyEvent();
        struct.lKeyEvent.read(iprot);
        struct.setLKeyEventIsSet(true);
      }
      if (incoming.get(2)) {
        struct.lControlEvent = new LControlEvent();
        struct.lControlEvent.read(iprot);
        struct.setLControlEventIsSet(true);
      }
      if (incoming.get(3)) {
        struct.clientTimeInMs = iprot.readI64();
        struct.setClientTimeInMsIsSet(true);
      }
      if (incoming.get(4)) {
        // The last value in the tuple layout; after it the reader stops without any end marker,
        // because the tuple encoding carries none.
        struct.clientTimeInMsSyncedTime = iprot.readI64();
        struct.setClientTimeInMsSyncedTimeIsSet(true);
      }
    }
  }

}

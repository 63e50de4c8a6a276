/*
 * Holds one encrypted cursor state event as a pair of binary buffers: the init vector and the
 * encrypted payload. It carries both over Thrift in either of two wire layouts. read and write
 * pick the layout by looking up the protocol's scheme class in a static map. The standard layout
 * tags each field with its id and checks that both are present. The tuple layout writes the two
 * buffers back to back with no tags. Java serialization goes through the same read and write path
 * over a compact protocol, so the required-field checks apply there too.
 */
package com.amazon.storm.lightning.services.v2;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class LEncryptedCursorStateEvent implements java.io.Serializable, Cloneable, TBase<LEncryptedCursorStateEvent, LEncryptedCursorStateEvent._Fields> {
  /**
   * Names the struct for writeStructBegin in the standard scheme; the reader does not check this
   * name.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LEncryptedCursorStateEvent");

  /**
   * Pairs wire id 1 with type STRING, which Thrift also uses for binary data; the standard reader
   * accepts field 1 only when both the id and the type match.
   */
  private static final TField INIT_VECTOR_FIELD_DESC = new TField("initVector", TType.STRING, (short)1);
  private static final TField ENCRYPTED_STATE_EVENT_FIELD_DESC = new TField("encryptedStateEvent", TType.STRING, (short)2);

  /**
   * Scheme factories keyed by scheme class; read and write look up the protocol's getScheme()
   * here, and only StandardScheme and TupleScheme are registered.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new LEncryptedCursorStateEventStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LEncryptedCursorStateEventTupleSchemeFactory());
  }

  /**
   * Buffers are public and held by reference; null is the only "unset" marker, which is what the
   * isSet methods and validate test.
   */
  public ByteBuffer initVector; // required
  public ByteBuffer encryptedStateEvent; // required

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * These ids must agree with the switch in findByThriftId and with the TField descriptors, or
     * lookups and wire tags diverge.
     */
    INIT_VECTOR((short)1, "initVector"),
    ENCRYPTED_STATE_EVENT((short)2, "encryptedStateEvent");

    /**
     * Filled once at class load from every constant's field name, so findByName("initVector")
     * yields INIT_VECTOR and any other string yields null.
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
      // Unknown ids such as 3 fall to default and return null; fieldForId passes that null
      // straight through.
      switch(fieldId) {
        case 1: // INIT_VECTOR
          return INIT_VECTOR;
        case 2: // ENCRYPTED_STATE_EVENT
          return ENCRYPTED_STATE_EVENT;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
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

  /**
   * Read-only field metadata registered globally with FieldMetaData; both entries are REQUIRED,
   * and the true flag marks the STRING as binary.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.INIT_VECTOR, new FieldMetaData("initVector", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING        , true)));
    tmpMap.put(_Fields.ENCRYPTED_STATE_EVENT, new FieldMetaData("encryptedStateEvent", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING        , true)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(LEncryptedCursorStateEvent.class, metaDataMap);
  }

  /**
   * Leaves both buffers null, so validate and any write fail until both are assigned.
   */
  public LEncryptedCursorStateEvent() {
  }

  /**
   * Stores the given buffers as they are, without copying, so later changes to them show through
   * this struct.
   */
  public LEncryptedCursorStateEvent(
    ByteBuffer initVector,
    ByteBuffer encryptedStateEvent)
  {
    this();
    this.initVector = initVector;
    this.encryptedStateEvent = encryptedStateEvent;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LEncryptedCursorStateEvent(LEncryptedCursorStateEvent other) {
    // copyBinary gives the new struct its own bytes for each set field, so the two structs share
    // no storage; unset fields stay null.
    if (other.isSetInitVector()) {
      this.initVector = TBaseHelper.copyBinary(other.initVector);
    }
    if (other.isSetEncryptedStateEvent()) {
      this.encryptedStateEvent = TBaseHelper.copyBinary(other.encryptedStateEvent);
    }
  }

  public LEncryptedCursorStateEvent deepCopy() {
    return new LEncryptedCursorStateEvent(this);
  }

  @Override
  public void clear() {
    this.initVector = null;
    this.encryptedStateEvent = null;
  }

  /**
   * rightSize produces a buffer whose backing array spans exactly the remaining bytes, and that
   * buffer is stored back in the field. The returned array is therefore the field's own storage:
   * writing into it changes this struct. A null field returns null.
   */
  public byte[] getInitVector() {
    setInitVector(TBaseHelper.rightSize(initVector));
    return initVector == null ? null : initVector.array();
  }

  /**
   * Returns the live buffer unchanged, with its position and limit as they are, unlike
   * getInitVector, which may replace it.
   */
  public ByteBuffer bufferForInitVector() {
    return initVector;
  }

  /**
   * Wraps the array without copying; null unsets the field.
   */
  public LEncryptedCursorStateEvent setInitVector(byte[] initVector) {
    setInitVector(initVector == null ? (ByteBuffer)null : ByteBuffer.wrap(initVector));
    return this;
  }

  public LEncryptedCursorStateEvent setInitVector(ByteBuffer initVector) {
    this.initVector = initVector;
    return this;
  }

  public void unsetInitVector() {
    this.initVector = null;
  }

  /** Returns true if field initVector is set (has been assigned a value) and false otherwise */
  public boolean isSetInitVector() {
    return this.initVector != null;
  }

  /**
   * Presence is just non-null, so passing true changes nothing; only false clears the field. The
   * readers call it with true after assigning.
   */
  public void setInitVectorIsSet(boolean value) {
    if (!value) {
      this.initVector = null;
    }
  }

  /**
   * Same right-sizing as getInitVector: the stored buffer may be replaced, and the returned array
   * is the struct's own storage.
   */
  public byte[] getEncryptedStateEvent() {
    setEncryptedStateEvent(TBaseHelper.rightSize(encryptedStateEvent));
    return encryptedStateEvent == null ? null : encryptedStateEvent.array();
  }

  public ByteBuffer bufferForEncryptedStateEvent() {
    return encryptedStateEvent;
  }

  public LEncryptedCursorStateEvent setEncryptedStateEvent(byte[] encryptedStateEvent) {
    setEncryptedStateEvent(encryptedStateEvent == null ? (ByteBuffer)null : ByteBuffer.wrap(encryptedStateEvent));
    return this;
  }

  public LEncryptedCursorStateEvent setEncryptedStateEvent(ByteBuffer encryptedStateEvent) {
    this.encryptedStateEvent = encryptedStateEvent;
    return this;
  }

  public void unsetEncryptedStateEvent() {
    this.encryptedStateEvent = null;
  }

  /** Returns true if field encryptedStateEvent is set (has been assigned a value) and false otherwise */
  public boolean isSetEncryptedStateEvent() {
    return this.encryptedStateEvent != null;
  }

  public void setEncryptedStateEventIsSet(boolean value) {
    if (!value) {
      this.encryptedStateEvent = null;
    }
  }

  /**
   * A null value unsets the field; a non-null value must be a ByteBuffer, because the cast rejects
   * a byte[].
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case INIT_VECTOR:
      if (value == null) {
        unsetInitVector();
      } else {
        setInitVector((ByteBuffer)value);
      }
      break;

    case ENCRYPTED_STATE_EVENT:
      if (value == null) {
        unsetEncryptedStateEvent();
      } else {
        setEncryptedStateEvent((ByteBuffer)value);
      }
      break;

    }
  }

  /**
   * Returns a byte[] through the getters, not the ByteBuffer that setFieldValue takes, and as a
   * side effect it right-sizes the stored buffer.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case INIT_VECTOR:
      return getInitVector();

    case ENCRYPTED_STATE_EVENT:
      return getEncryptedStateEvent();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected before the switch; the trailing throw is reached only for a
    // constant not handled above.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case INIT_VECTOR:
      return isSetInitVector();
    case ENCRYPTED_STATE_EVENT:
      return isSetEncryptedStateEvent();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LEncryptedCursorStateEvent)
      return this.equals((LEncryptedCursorStateEvent)that);
    return false;
  }

  /**
   * Each field matches when both sides are unset, or when both are set and ByteBuffer.equals
   * holds. That compares only the remaining bytes, so each buffer's position affects the result.
   */
  public boolean equals(LEncryptedCursorStateEvent that) {
    if (that == null)
      return false;

    boolean this_present_initVector = true && this.isSetInitVector();
    boolean that_present_initVector = true && that.isSetInitVector();
    if (this_present_initVector || that_present_initVector) {
      if (!(this_present_initVector && that_present_initVector))
        return false;
      if (!this.initVector.equals(that.initVector))
        return false;
    }

    boolean this_present_encryptedStateEvent = true && this.isSetEncryptedStateEvent();
    boolean that_present_encryptedStateEvent = true && that.isSetEncryptedStateEvent();
    if (this_present_encryptedStateEvent || that_present_encryptedStateEvent) {
      if (!(this_present_encryptedStateEvent && that_present_encryptedStateEvent))
        return false;
      if (!this.encryptedStateEvent.equals(that.encryptedStateEvent))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns 0, which keeps hashCode consistent with equals for any pair.
    return 0;
  }

  /**
   * Instances of different classes order by class name. Otherwise, for each field in id order,
   * unset sorts before set (false before true), then the buffers are compared as bytes; the first
   * nonzero result wins.
   */
  public int compareTo(LEncryptedCursorStateEvent other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    LEncryptedCursorStateEvent typedOther = other;

    lastComparison = Boolean.valueOf(isSetInitVector()).compareTo(typedOther.isSetInitVector());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInitVector()) {
      lastComparison = TBaseHelper.compareTo(this.initVector, typedOther.initVector);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEncryptedStateEvent()).compareTo(typedOther.isSetEncryptedStateEvent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEncryptedStateEvent()) {
      lastComparison = TBaseHelper.compareTo(this.encryptedStateEvent, typedOther.encryptedStateEvent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reading dispatches to the standard or tuple scheme, depending on the scheme class the protocol
   * reports.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("LEncryptedCursorStateEvent(");
    boolean first = true;

    sb.append("initVector:");
    if (this.initVector == null) {
      sb.append("null");
    } else {
      TBaseHelper.toString(this.initVector, sb);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("encryptedStateEvent:");
    if (this.encryptedStateEvent == null) {
      sb.append("null");
    } else {
      TBaseHelper.toString(this.encryptedStateEvent, sb);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
    if (initVector == null) {
      throw new TProtocolException("Required field 'initVector' was not present! Struct: " + toString());
    }
    if (encryptedStateEvent == null) {
      throw new TProtocolException("Required field 'encryptedStateEvent' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization writes the struct with a compact protocol over the stream. A TException,
   * including validate's failure on a missing field, surfaces as an IOException.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Deserialization fills the fields through read, so the same validation applies and failures are
   * rethrown as IOException.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class LEncryptedCursorStateEventStandardSchemeFactory implements SchemeFactory {
    public LEncryptedCursorStateEventStandardScheme getScheme() {
      return new LEncryptedCursorStateEventStandardScheme();
    }
  }

  private static class LEncryptedCursorStateEventStandardScheme extends StandardScheme<LEncryptedCursorStateEvent> {

    /**
     * Reads tagged fields until STOP. Unknown ids, and known ids with the wrong type, are skipped
     * rather than rejected, so extra fields do not break decoding. validate at the end throws if
     * either buffer never arrived.
     */
    public void read(TProtocol iprot, LEncryptedCursorStateEvent struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // INIT_VECTOR
            if (schemeField.type == TType.STRING) {
              struct.initVector = iprot.readBinary();
              struct.setInitVectorIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // ENCRYPTED_STATE_EVENT
            if (schemeField.type == TType.STRING) {
              struct.encryptedStateEvent = iprot.readBinary();
              struct.setEncryptedStateEventIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    public void write(TProtocol oprot, LEncryptedCursorStateEvent struct) throws TException {
      // Validation comes first, so nothing is written when a field is missing and no partial
      // struct reaches the stream.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.initVector != null) {
        oprot.writeFieldBegin(INIT_VECTOR_FIELD_DESC);
        oprot.writeBinary(struct.initVector);
        oprot.writeFieldEnd();
      }
      if (struct.encryptedStateEvent != null) {
        oprot.writeFieldBegin(ENCRYPTED_STATE_EVENT_FIELD_DESC);
        oprot.writeBinary(struct.encryptedStateEvent);
        oprot.writeFieldEnd();
      }
      // The STOP marker is what ends the reader's field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class LEncryptedCursorStateEventTupleSchemeFactory implements SchemeFactory {
    public LEncryptedCursorStateEventTupleScheme getScheme() {
      return new LEncryptedCursorStateEventTupleScheme();
    }
  }

  /**
   * The tuple layout carries no field ids, types or STOP marker: the two buffers are written and
   * read purely by position, and neither direction calls validate.
   */
  private static class LEncryptedCursorStateEventTupleScheme extends TupleScheme<LEncryptedCursorStateEvent> {

    @Override
    public void write(TProtocol prot, LEncryptedCursorStateEvent struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // initVector must precede encryptedStateEvent here to match the read order below; swapping
      // either side would swap the two fields on decode.
      oprot.writeBinary(struct.initVector);
      oprot.writeBinary(struct.encryptedStateEvent);
    }

    @Override
    public void read(TProtocol prot, LEncryptedCursorStateEvent struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Both fields are marked present unconditionally, because the tuple layout has no way to
      // express an absent field.
      struct.initVector = iprot.readBinary();
      struct.setInitVectorIsSet(true);
      struct.encryptedStateEvent = iprot.readBinary();
      struct.setEncryptedStateEventIsSet(true);
    }
  }

}

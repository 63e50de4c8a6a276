/*
 * Holds one key event as a Thrift struct with an input type, a key code, an optional key action
 * and an optional char flag, and moves it to and from Thrift protocols and Java serialization. The
 * two enum fields count as present when non-null, while the two primitives keep their presence in
 * one shared bit byte that the setters, unset methods, copy constructor and clear all update. read
 * and write look up the scheme registered in the static block for the protocol's scheme class.
 * That scheme writes either tagged fields with ids and types (standard) or a fixed-order tuple
 * with a bit set for the optional fields.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.TFieldRequirementType;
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

public class LKeyEvent implements TBase<LKeyEvent, LKeyEvent._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("LKeyEvent");

  /**
   * Wire ids are 1, 2, 3 and 5; no field here uses id 4, so the standard reader skips an id 4
   * field like any other unknown id.
   */
  private static final TField INPUT_TYPE_FIELD_DESC = new TField("inputType", TType.I32, (short)1);
  private static final TField KEY_CODE_FIELD_DESC = new TField("keyCode", TType.I32, (short)2);
  private static final TField KEY_ACTION_FIELD_DESC = new TField("keyAction", TType.I32, (short)3);
  private static final TField IS_KEY_CODE_CHAR_FIELD_DESC = new TField("isKeyCodeChar", TType.BOOL, (short)5);

  /**
   * Filled in the static block with exactly two entries, for StandardScheme and TupleScheme; read
   * and write index it by the protocol's getScheme(), so any other scheme class finds no factory
   * there.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();

  /**
   * 
   * @see LInputType
   */
  public LInputType inputType;
  /**
   * Primitive, so whether it was assigned is tracked by bit 0 of __isset_bitfield rather than by
   * null.
   */
  public int keyCode;
  /**
   * 
   * @see KeyAction
   */
  public KeyAction keyAction;
  public boolean isKeyCodeChar;
  /**
   * Bit positions in __isset_bitfield: after setKeyCode and setIsKeyCodeChar the byte is 3 (binary
   * 11), and a following unsetKeyCode leaves 2.
   */
  private static final int __KEYCODE_ISSET_ID = 0;
  private static final int __ISKEYCODECHAR_ISSET_ID = 1;
  private byte __isset_bitfield = 0;
  private _Fields[] optionals = {_Fields.KEY_ACTION, _Fields.IS_KEY_CODE_CHAR};
  /**
   * Built once in the static block as an unmodifiable EnumMap and registered with FieldMetaData
   * under this class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  /**
   * Java serialization hook: the struct is encoded with the compact protocol straight into the
   * object stream, and any TException is wrapped in an IOException.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(oos)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Java deserialization of a Serializable class does not run this class's constructors, so the
   * enum defaults are not applied and only fields present in the stream end up set.
   */
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    try {
      // Presence bits are zeroed first so that they reflect only what this stream carries.
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(ois)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Both enum fields get defaults here, so a new instance already counts inputType and keyAction
   * as set; keyCode is 0 but its bit is clear.
   */
  public LKeyEvent() {
    this.inputType = LInputType.EV_BTN;
    this.keyAction = KeyAction.ACTION_DOWN_UP;
  }

  /**
   * Sets both required fields and marks keyCode present; keyAction keeps the ACTION_DOWN_UP
   * default from this().
   */
  public LKeyEvent(LInputType inputType, int keyCode) {
    this();
    this.inputType = inputType;
    this.keyCode = keyCode;
    setKeyCodeIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LKeyEvent(LKeyEvent other) {
    // The bit byte is copied first so both primitive presence flags carry over; enum constants are
    // shared, so copying the reference is a full copy.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetInputType()) {
      this.inputType = other.inputType;
    }
    this.keyCode = other.keyCode;
    if (other.isSetKeyAction()) {
      this.keyAction = other.keyAction;
    }
    this.isKeyCodeChar = other.isKeyCodeChar;
  }

  public LKeyEvent deepCopy() {
    return new LKeyEvent(this);
  }

  /**
   * Returns to the no-arg constructor's state: the enum fields get their defaults back (and so
   * stay set), while both primitive presence bits are cleared.
   */
  public void clear() {
    this.inputType = LInputType.EV_BTN;
    setKeyCodeIsSet(false);
    this.keyCode = 0;
    this.keyAction = KeyAction.ACTION_DOWN_UP;
    setIsKeyCodeCharIsSet(false);
    this.isKeyCodeChar = false;
  }

  /**
   * 
   * @see LInputType
   */
  public LInputType getInputType() {
    return this.inputType;
  }

  /**
   * 
   * @see LInputType
   */
  public LKeyEvent setInputType(LInputType inputType) {
    this.inputType = inputType;
    return this;
  }

  public void unsetInputType() {
    this.inputType = null;
  }

  /** Returns true if field inputType is set (has been assigned a value) and false otherwise */
  public boolean isSetInputType() {
    return this.inputType != null;
  }

  /**
   * Presence of inputType is just non-null, so passing true does nothing and only false has an
   * effect.
   */
  public void setInputTypeIsSet(boolean value) {
    if (!value) {
      this.inputType = null;
    }
  }

  public int getKeyCode() {
    return this.keyCode;
  }

  public LKeyEvent setKeyCode(int keyCode) {
    this.keyCode = keyCode;
    setKeyCodeIsSet(true);
    return this;
  }

  /**
   * Only the presence bit is cleared; the old value stays in keyCode and getKeyCode still returns
   * it.
   */
  public void unsetKeyCode() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, __KEYCODE_ISSET_ID);
  }

  /** Returns true if field keyCode is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyCode() {
    return EncodingUtils.testBit(this.__isset_bitfield, __KEYCODE_ISSET_ID);
  }

  public void setKeyCodeIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __KEYCODE_ISSET_ID, value);
  }

  /**
   * 
   * @see KeyAction
   */
  public KeyAction getKeyAction() {
    return this.keyAction;
  }

  /**
   * 
   * @see KeyAction
   */
  public LKeyEvent setKeyAction(KeyAction keyAction) {
    this.keyAction = keyAction;
    return this;
  }

  public void unsetKeyAction() {
    this.keyAction = null;
  }

  /** Returns true if field keyAction is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyAction() {
    return this.keyAction != null;
  }

  /**
   * As with inputType, true leaves the field alone; only false nulls it.
   */
  public void setKeyActionIsSet(boolean value) {
    if (!value) {
      this.keyAction = null;
    }
  }

  public boolean isIsKeyCodeChar() {
    return this.isKeyCodeChar;
  }

  public LKeyEvent setIsKeyCodeChar(boolean isKeyCodeChar) {
    this.isKeyCodeChar = isKeyCodeChar;
    setIsKeyCodeCharIsSet(true);
    return this;
  }

  /**
   * Clears bit 1 only; isKeyCodeChar keeps its last value.
   */
  public void unsetIsKeyCodeChar() {
    this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, __ISKEYCODECHAR_ISSET_ID);
  }

  /** Returns true if field isKeyCodeChar is set (has been assigned a value) and false otherwise */
  public boolean isSetIsKeyCodeChar() {
    return EncodingUtils.testBit(this.__isset_bitfield, __ISKEYCODECHAR_ISSET_ID);
  }

  public void setIsKeyCodeCharIsSet(boolean value) {
    this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __ISKEYCODECHAR_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; otherwise the value is cast to the field's type, so passing,
   * say, a Long for KEY_CODE throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case INPUT_TYPE:
      if (value == null)
        unsetInputType();
      else {
        setInputType((LInputType)value);
      }
      break;
    case KEY_CODE:
      if (value == null)
        unsetKeyCode();
      else {
        setKeyCode((Integer)value);
      }
      break;
    case KEY_ACTION:
      if (value == null)
        unsetKeyAction();
      else {
        setKeyAction((KeyAction)value);
      }
      break;
    case IS_KEY_CODE_CHAR:
      if (value == null)
        unsetIsKeyCodeChar();
      else {
        setIsKeyCodeChar((Boolean)value);
      }
    }
  }

  /**
   * Primitives are boxed and returned whether or not their presence bit is set.
   */
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case INPUT_TYPE:
      return getInputType();
    case KEY_CODE:
      return Integer.valueOf(getKeyCode());
    case KEY_ACTION:
      return getKeyAction();
    case IS_KEY_CODE_CHAR:
      return Boolean.valueOf(isIsKeyCodeChar()); }
    throw new IllegalStateException();
  }

  public boolean isSet(_Fields field)
  {
    // Null is rejected here, before the switch is reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case INPUT_TYPE:
      return isSetInputType();
    case KEY_CODE:
      return isSetKeyCode();
    case KEY_ACTION:
      return isSetKeyAction();
    case IS_KEY_CODE_CHAR:
      return isSetIsKeyCodeChar(); }
    throw new IllegalStateException();
  }

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    // Any non-LKeyEvent argument, including a subclass-unrelated object, compares unequal.
    if ((that instanceof LKeyEvent))
      return equals((LKeyEvent)that);
    return false;
  }

  /**
   * Enum fields must be both absent, or both present and equal. keyCode is compared by value
   * alone, ignoring its presence bit, whereas isKeyCodeChar must match in presence too. Example:
   * two events with keyCode 0, one with the key-code bit set and one without, still count as equal
   * here.
   */
  public boolean equals(LKeyEvent that)
  {
    if (that == null) {
      return false;
    }

    boolean this_present_inputType = isSetInputType();
    boolean that_present_inputType = that.isSetInputType();
    if ((this_present_inputType) || (that_present_inputType)) {
      if ((!this_present_inputType) || (!that_present_inputType)) {
        return false;
      }
      if (!this.inputType.equals(that.inputType)) {
        return false;
      }
    }

    if (this.keyCode != that.keyCode) {
      return false;
    }

    boolean this_present_keyAction = isSetKeyAction();
    boolean that_present_keyAction = that.isSetKeyAction();
    if ((this_present_keyAction) || (that_present_keyAction)) {
      if ((!this_present_keyAction) || (!that_present_keyAction)) {
        return false;
      }
      if (!this.keyAction.equals(that.keyAction)) {
        return false;
      }
    }

    boolean this_present_isKeyCodeChar = isSetIsKeyCodeChar();
    boolean that_present_isKeyCodeChar = that.isSetIsKeyCodeChar();
    if ((this_present_isKeyCodeChar) || (that_present_isKeyCodeChar)) {
      if ((!this_present_isKeyCodeChar) || (!that_present_isKeyCodeChar)) {
        return false;
      }
      if (this.isKeyCodeChar != that.isKeyCodeChar) {
        return false;
      }
    }

    return true;
  }

  public int hashCode()
  {
    return 0;
  }

  /**
   * Orders by class name across classes. Within this class it goes field by field in id order,
   * first by presence and then by value. An unset field sorts before a set one because Boolean
   * false precedes true, so an event with keyCode unset returns -1 against one with it set.
   */
  public int compareTo(LKeyEvent other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetInputType()).compareTo(Boolean.valueOf(other.isSetInputType()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInputType()) {
      lastComparison = TBaseHelper.compareTo(this.inputType, other.inputType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyCode()).compareTo(Boolean.valueOf(other.isSetKeyCode()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyCode()) {
      lastComparison = TBaseHelper.compareTo(this.keyCode, other.keyCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyAction()).compareTo(Boolean.valueOf(other.isSetKeyAction()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyAction()) {
      lastComparison = TBaseHelper.compareTo(this.keyAction, other.keyAction);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsKeyCodeChar()).compareTo(Boolean.valueOf(other.isSetIsKeyCodeChar()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsKeyCodeChar()) {
      lastComparison = TBaseHelper.compareTo(this.isKeyCodeChar, other.isKeyCodeChar);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns null for ids with no field, for example 4.
   */
  public _Fields fieldForId(int fieldId)
  {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * The protocol chooses the scheme, so the same object reads tagged or tuple data depending on
   * the protocol passed in.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  /**
   * inputType and keyCode are always printed, keyCode even when unset; keyAction and isKeyCodeChar
   * appear only when present.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("LKeyEvent(");

    sb.append("inputType:");
    if (this.inputType == null)
      sb.append("null");
    else {
      sb.append(this.inputType);
    }
    sb.append(", ");
    sb.append("keyCode:");
    sb.append(this.keyCode);
    if (isSetKeyAction()) {
      sb.append(", ");
      sb.append("keyAction:");
      if (this.keyAction == null)
        sb.append("null");
      else {
        sb.append(this.keyAction);
      }
    }
    if (isSetIsKeyCodeChar()) {
      sb.append(", ");
      sb.append("isKeyCodeChar:");
      sb.append(this.isKeyCodeChar);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only inputType is checked here; the required keyCode is checked just by the standard scheme's
   * read, after all fields are consumed.
   */
  public void validate()
    throws TException
  {
    if (this.inputType == null)
      throw new TProtocolException("Required field 'inputType' was not present! Struct: " + toString());
  }

  static
  {
    schemes.put(StandardScheme.class, new LKeyEventStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LKeyEventTupleSchemeFactory());

    Map tmpMap = new EnumMap(_Fields.class);
    // inputType and keyCode are marked REQUIRED and the other two OPTIONAL, matching which fields
    // the tuple scheme writes unconditionally.
    tmpMap.put(_Fields.INPUT_TYPE, new FieldMetaData("inputType", TFieldRequirementType.REQUIRED, new EnumMetaData(TType.ENUM, LInputType.class)));

    tmpMap.put(_Fields.KEY_CODE, new FieldMetaData("keyCode", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.I32)));

    tmpMap.put(_Fields.KEY_ACTION, new FieldMetaData("keyAction", TFieldRequirementType.OPTIONAL, new EnumMetaData(TType.ENUM, KeyAction.class)));

    tmpMap.put(_Fields.IS_KEY_CODE_CHAR, new FieldMetaData("isKeyCodeChar", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.BOOL)));

    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(LKeyEvent.class, metaDataMap);
  }

  /**
   * Maps each field to its wire id and name; the ids must match the TField descriptors above.
   */
  public static enum _Fields
    implements TFieldIdEnum
  {
    INPUT_TYPE((short)1, "inputType"), 
    KEY_CODE((short)2, "keyCode"), 
    KEY_ACTION((short)3, "keyAction"), 
    IS_KEY_CODE_CHAR((short)5, "isKeyCodeChar");

    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * A switch on the id; any id not listed, such as 4 or 0, gives null.
     */
    public static _Fields findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return INPUT_TYPE;
      case 2:
        return KEY_CODE;
      case 3:
        return KEY_ACTION;
      case 5:
        return IS_KEY_CODE_CHAR;
      }
      return null;
    }

    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Looks up the name table built in the static block below; an unknown name gives null.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    /**
     * Runs once on class init, after the constants exist, so byName holds all four field names.
     */
    static
    {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }
  }

  private static class LKeyEventTupleSchemeFactory
    implements SchemeFactory
  {
    public LKeyEvent.LKeyEventTupleScheme getScheme()
    {
      return new LKeyEvent.LKeyEventTupleScheme();
    }
  }

  /**
   * Tuple layout: inputType as its int value, keyCode, then a 2-bit set (bit 0 keyAction, bit 1
   * isKeyCodeChar), then each optional field present in that order. Example: with only
   * isKeyCodeChar set the bit set is {1}, followed by one bool and no keyAction int.
   */
  private static class LKeyEventTupleScheme extends TupleScheme<LKeyEvent> {
    public void write(TProtocol prot, LKeyEvent struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol)prot;
      // inputType is written unconditionally, so a null inputType fails here with a
      // NullPointerException rather than a protocol error.
      oprot.writeI32(struct.inputType.getValue());
      oprot.writeI32(struct.keyCode);
      BitSet optionals = new BitSet();
      if (struct.isSetKeyAction()) {
        optionals.set(0);
      }
      if (struct.isSetIsKeyCodeChar()) {
        optionals.set(1);
      }
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetKeyAction()) {
        oprot.writeI32(struct.keyAction.getValue());
      }
      if (struct.isSetIsKeyCodeChar())
        oprot.writeBool(struct.isKeyCodeChar);
    }

    /**
     * Must consume values in exactly the order write produced them, as the tuple format carries no
     * field ids.
     */
    public void read(TProtocol prot, LKeyEvent struct) throws TException
    {
      TTupleProtocol iprot = (TTupleProtocol)prot;
      struct.inputType = LInputType.findByValue(iprot.readI32());
      // The required fields are always present in a tuple, so they are marked set without any
      // check.
      struct.setInputTypeIsSet(true);
      struct.keyCode = iprot.readI32();
      struct.setKeyCodeIsSet(true);
      // The 2-bit width must equal the width used in write, or the optional values would be
      // misread.
      BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        struct.keyAction = KeyAction.findByValue(iprot.readI32());
        struct.setKeyActionIsSet(true);
      }
      if (incoming.get(1)) {
        struct.isKeyCodeChar = iprot.readBool();
        struct.setIsKeyCodeCharIsSet(true);
      }
    }
  }

  private static class LKeyEventStandardSchemeFactory
    implements SchemeFactory
  {
    public LKeyEvent.LKeyEventStandardScheme getScheme()
    {
      return new LKeyEvent.LKeyEventStandardScheme();
    }
  }

  private static class LKeyEventStandardScheme extends StandardScheme<LKeyEvent> {
    /**
     * Reads tagged fields until STOP. A known id with the wrong wire type is skipped instead of
     * failing, and so is any unknown id, which lets data with extra fields still be read.
     */
    public void read(TProtocol iprot, LKeyEvent struct) throws TException {
      iprot.readStructBegin();
      while (true) {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) {
          break;
        }
        switch (schemeField.id) {
        case 1:
          if (schemeField.type == TType.I32) {
            struct.inputType = LInputType.findByValue(iprot.readI32());
            struct.setInputTypeIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == TType.I32) {
            struct.keyCode = iprot.readI32();
            struct.setKeyCodeIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3:
          if (schemeField.type == TType.I32) {
            struct.keyAction = KeyAction.findByValue(iprot.readI32());
            struct.setKeyActionIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5:
          if (schemeField.type == TType.BOOL) {
            struct.isKeyCodeChar = iprot.readBool();
            struct.setIsKeyCodeCharIsSet(true);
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

      // keyCode presence is only knowable from its bit, so it is checked here after the loop;
      // validate then checks inputType.
      if (!struct.isSetKeyCode())
        throw new TProtocolException("Required field 'keyCode' was not found in serialized data! Struct: " + toString());

      struct.validate();
    }

    /**
     * validate runs before anything is written, so a missing inputType throws without emitting a
     * partial struct.
     */
    public void write(TProtocol oprot, LKeyEvent struct) throws TException
    {
      struct.validate();

      oprot.writeStructBegin(LKeyEvent.STRUCT_DESC);
      if (struct.inputType != null) {
        oprot.writeFieldBegin(LKeyEvent.INPUT_TYPE_FIELD_DESC);
        oprot.writeI32(struct.inputType.getValue());
        oprot.writeFieldEnd();
      }
      // keyCode is written even when its presence bit is clear, using whatever value it holds,
      // such as 0.
      oprot.writeFieldBegin(LKeyEvent.KEY_CODE_FIELD_DESC);
      oprot.writeI32(struct.keyCode);
      oprot.writeFieldEnd();
      if ((struct.keyAction != null) && 
        (struct.isSetKeyAction())) {
        oprot.writeFieldBegin(LKeyEvent.KEY_ACTION_FIELD_DESC);
        oprot.writeI32(struct.keyAction.getValue());
        oprot.writeFieldEnd();
      }
      // The optional bool is only emitted when its bit is set, so a false value that was never set
      // leaves no trace on the wire.
      if (struct.isSetIsKeyCodeChar()) {
        oprot.writeFieldBegin(LKeyEvent.IS_KEY_CODE_CHAR_FIELD_DESC);
        oprot.writeBool(struct.isKeyCodeChar);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}

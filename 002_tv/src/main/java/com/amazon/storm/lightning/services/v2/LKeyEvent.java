/*
 * Defines a Thrift-serializable key event that carries an input type, a key code, an optional key
 * action and an optional flag saying whether the key code is a character. Enum-typed fields count
 * as unset when null, while the two primitives track presence in a private bit field, and every
 * accessor, equals, compareTo and the schemes read presence through the isSet methods.
 * Serialization picks one of two nested schemes by the protocol's scheme class: a tagged
 * field-by-field scheme and a compact positional tuple scheme. Java serialization is routed
 * through the compact protocol.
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
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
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

/**
 * Representation of a key event
 */
public class LKeyEvent implements Serializable, Cloneable, TBase<LKeyEvent, LKeyEvent._Fields> {
  /**
   * Wire descriptors whose names, types and ids must match the field ids used by _Fields and both
   * schemes; ids are 1, 2, 3 and 5, so changing one here without the switch cases breaks reading.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LKeyEvent");
  private static final TField INPUT_TYPE_FIELD_DESC = new TField("inputType", TType.I32, (short)1);
  private static final TField KEY_CODE_FIELD_DESC = new TField("keyCode", TType.I32, (short)2);
  private static final TField KEY_ACTION_FIELD_DESC = new TField("keyAction", TType.I32, (short)3);
  private static final TField IS_KEY_CODE_CHAR_FIELD_DESC = new TField("isKeyCodeChar", TType.BOOL, (short)5);

  /**
   * Maps a protocol's scheme class to the factory that serializes this struct; read and write look
   * up here, and a protocol reporting any other scheme class gets null and a NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new LKeyEventStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LKeyEventTupleSchemeFactory());
  }

  /**
   * The type of the input source
   *
   * @see LInputType
   */
  public LInputType inputType;
  /**
   * The unique integer which is mapped to a specific key
   */
  public int keyCode;
  /**
   * The type of the key action
   *
   * @see KeyAction
   */
  public KeyAction keyAction;
  /**
   * Boolean value is true if key code is a char, otherwise false.
   */
  public boolean isKeyCodeChar;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * @see LInputType
     */
    INPUT_TYPE((short)1, "inputType"),
    /**
     * The unique integer which is mapped to a specific key
     */
    KEY_CODE((short)2, "keyCode"),
    /**
     * @see KeyAction
     */
    KEY_ACTION((short)3, "keyAction"),
    /**
     * Boolean value is true if key code is a char, otherwise false.
     */
    IS_KEY_CODE_CHAR((short)5, "isKeyCodeChar");

    /**
     * Built once from all constants so findByName is a single map lookup keyed by the wire name,
     * such as "keyCode".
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
      // Maps wire ids to constants; an id with no field, such as 4, falls to default and yields
      // null, which the readers treat as an unknown field to skip.
      switch(fieldId) {
        case 1: // INPUT_TYPE
          return INPUT_TYPE;
        case 2: // KEY_CODE
          return KEY_CODE;
        case 3: // KEY_ACTION
          return KEY_ACTION;
        case 5: // IS_KEY_CODE_CHAR
          return IS_KEY_CODE_CHAR;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup as findByThriftId but turns a missing id into an IllegalArgumentException
      // naming the id.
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

  // isset id assignments
  private static final int __KEYCODE_ISSET_ID = 0;
  private static final int __ISKEYCODECHAR_ISSET_ID = 1;
  /**
   * Starts at 0 so both primitives read as unset; setKeyCode(5) makes it 0b01, then
   * setIsKeyCodeChar(true) makes it 0b11, and unsetKeyCode leaves 0b10.
   */
  private byte __isset_bitfield = 0;
  private _Fields optionals[] = {_Fields.KEY_ACTION,_Fields.IS_KEY_CODE_CHAR};
  /**
   * Read-only per-field metadata marking inputType and keyCode required and the other two
   * optional; it is also registered globally for this class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.INPUT_TYPE, new FieldMetaData("inputType", TFieldRequirementType.REQUIRED, 
        new EnumMetaData(TType.ENUM, LInputType.class)));
    tmpMap.put(_Fields.KEY_CODE, new FieldMetaData("keyCode", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.KEY_ACTION, new FieldMetaData("keyAction", TFieldRequirementType.OPTIONAL, 
        new EnumMetaData(TType.ENUM, KeyAction.class)));
    tmpMap.put(_Fields.IS_KEY_CODE_CHAR, new FieldMetaData("isKeyCodeChar", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(LKeyEvent.class, metaDataMap);
  }

  /**
   * Gives the two enum fields default values, so a new event already counts inputType and
   * keyAction as set, while keyCode and isKeyCodeChar stay unset with bits clear.
   */
  public LKeyEvent() {
    this.inputType = com.amazon.storm.lightning.services.v2.LInputType.EV_BTN;

    this.keyAction = com.amazon.storm.lightning.services.v2.KeyAction.ACTION_DOWN_UP;

  }

  public LKeyEvent(
    LInputType inputType,
    int keyCode)
  {
    // Runs the default constructor first so keyAction keeps its default; only keyCode's bit is
    // then marked, and isKeyCodeChar stays unset.
    this();
    this.inputType = inputType;
    this.keyCode = keyCode;
    setKeyCodeIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LKeyEvent(LKeyEvent other) {
    // The bit field is copied first so the primitives' presence matches the source even though
    // their values are copied unconditionally below.
    __isset_bitfield = other.__isset_bitfield;
    // Enum references are copied only when present, leaving this copy's defaults from field
    // initialization otherwise null since this constructor does not call this().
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

  @Override
  public void clear() {
    // Restores constructor defaults rather than nulls, so after clear inputType and keyAction
    // still report as set while both primitive bits are cleared.
    this.inputType = com.amazon.storm.lightning.services.v2.LInputType.EV_BTN;

    setKeyCodeIsSet(false);
    this.keyCode = 0;
    this.keyAction = com.amazon.storm.lightning.services.v2.KeyAction.ACTION_DOWN_UP;

    setIsKeyCodeCharIsSet(false);
    this.isKeyCodeChar = false;
  }

  /**
   * The type of the input source
   *
   * @see LInputType
   */
  public LInputType getInputType() {
    return this.inputType;
  }

  /**
   * The type of the input source
   *
   * @see LInputType
   */
  public LKeyEvent setInputType(LInputType inputType) {
    this.inputType = inputType;
    return this;
  }

  /**
   * Unset for an enum field means null; a later standard write then omits the field, and validate
   * rejects a null inputType.
   */
  public void unsetInputType() {
    this.inputType = null;
  }

  /** Returns true if field inputType is set (has been assigned a value) and false otherwise */
  public boolean isSetInputType() {
    return this.inputType != null;
  }

  /**
   * Passing true has no effect because presence is derived from non-null; only false changes state
   * by nulling the field.
   */
  public void setInputTypeIsSet(boolean value) {
    if (!value) {
      this.inputType = null;
    }
  }

  /**
   * The unique integer which is mapped to a specific key
   */
  public int getKeyCode() {
    return this.keyCode;
  }

  /**
   * The unique integer which is mapped to a specific key
   */
  public LKeyEvent setKeyCode(int keyCode) {
    this.keyCode = keyCode;
    setKeyCodeIsSet(true);
    return this;
  }

  /**
   * Clears only the presence bit; the stored value stays, so getKeyCode still returns the last
   * value after unsetting.
   */
  public void unsetKeyCode() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __KEYCODE_ISSET_ID);
  }

  /** Returns true if field keyCode is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyCode() {
    return EncodingUtils.testBit(__isset_bitfield, __KEYCODE_ISSET_ID);
  }

  public void setKeyCodeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __KEYCODE_ISSET_ID, value);
  }

  /**
   * The type of the key action
   *
   * @see KeyAction
   */
  public KeyAction getKeyAction() {
    return this.keyAction;
  }

  /**
   * The type of the key action
   *
   * @see KeyAction
   */
  public LKeyEvent setKeyAction(KeyAction keyAction) {
    this.keyAction = keyAction;
    return this;
  }

  /**
   * Nulling keyAction makes the standard scheme skip field 3 and the tuple scheme leave bit 0 of
   * its optionals clear.
   */
  public void unsetKeyAction() {
    this.keyAction = null;
  }

  /** Returns true if field keyAction is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyAction() {
    return this.keyAction != null;
  }

  /**
   * True is a no-op for the same reason as setInputTypeIsSet: presence follows the reference being
   * non-null.
   */
  public void setKeyActionIsSet(boolean value) {
    if (!value) {
      this.keyAction = null;
    }
  }

  /**
   * Boolean value is true if key code is a char, otherwise false.
   */
  public boolean isIsKeyCodeChar() {
    return this.isKeyCodeChar;
  }

  /**
   * Boolean value is true if key code is a char, otherwise false.
   */
  public LKeyEvent setIsKeyCodeChar(boolean isKeyCodeChar) {
    this.isKeyCodeChar = isKeyCodeChar;
    setIsKeyCodeCharIsSet(true);
    return this;
  }

  /**
   * Leaves isKeyCodeChar's value in place and clears bit 1, so toString and both writers stop
   * emitting it.
   */
  public void unsetIsKeyCodeChar() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ISKEYCODECHAR_ISSET_ID);
  }

  /** Returns true if field isKeyCodeChar is set (has been assigned a value) and false otherwise */
  public boolean isSetIsKeyCodeChar() {
    return EncodingUtils.testBit(__isset_bitfield, __ISKEYCODECHAR_ISSET_ID);
  }

  public void setIsKeyCodeCharIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ISKEYCODECHAR_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by field: null unsets the field, otherwise the value is cast and unboxed,
   * so a wrong type throws ClassCastException and marks nothing.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case INPUT_TYPE:
      if (value == null) {
        unsetInputType();
      } else {
        setInputType((LInputType)value);
      }
      break;

    case KEY_CODE:
      if (value == null) {
        unsetKeyCode();
      } else {
        setKeyCode((Integer)value);
      }
      break;

    case KEY_ACTION:
      if (value == null) {
        unsetKeyAction();
      } else {
        setKeyAction((KeyAction)value);
      }
      break;

    case IS_KEY_CODE_CHAR:
      if (value == null) {
        unsetIsKeyCodeChar();
      } else {
        setIsKeyCodeChar((Boolean)value);
      }
      break;

    }
  }

  /**
   * Primitives are boxed and returned even when unset, so an unset keyCode comes back as 0 rather
   * than null.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case INPUT_TYPE:
      return getInputType();

    case KEY_CODE:
      return Integer.valueOf(getKeyCode());

    case KEY_ACTION:
      return getKeyAction();

    case IS_KEY_CODE_CHAR:
      return Boolean.valueOf(isIsKeyCodeChar());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected explicitly because a switch on a null enum would otherwise fail
    // with a less clear exception.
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
      return isSetIsKeyCodeChar();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Delegates to the typed overload only for LKeyEvent instances; any other type or null is
    // unequal.
    if (that == null)
      return false;
    if (that instanceof LKeyEvent)
      return this.equals((LKeyEvent)that);
    return false;
  }

  public boolean equals(LKeyEvent that) {
    if (that == null)
      return false;

    // For each enum field, both absent counts as equal, one absent is unequal, and both present
    // compares values.
    boolean this_present_inputType = true && this.isSetInputType();
    boolean that_present_inputType = true && that.isSetInputType();
    if (this_present_inputType || that_present_inputType) {
      if (!(this_present_inputType && that_present_inputType))
        return false;
      if (!this.inputType.equals(that.inputType))
        return false;
    }

    // keyCode is treated as always present here, so two events with equal keyCode values match
    // regardless of their presence bits.
    boolean this_present_keyCode = true;
    boolean that_present_keyCode = true;
    if (this_present_keyCode || that_present_keyCode) {
      if (!(this_present_keyCode && that_present_keyCode))
        return false;
      if (this.keyCode != that.keyCode)
        return false;
    }

    boolean this_present_keyAction = true && this.isSetKeyAction();
    boolean that_present_keyAction = true && that.isSetKeyAction();
    if (this_present_keyAction || that_present_keyAction) {
      if (!(this_present_keyAction && that_present_keyAction))
        return false;
      if (!this.keyAction.equals(that.keyAction))
        return false;
    }

    // isKeyCodeChar goes by presence bits, so two events with different stored values still match
    // when both have bit 1 clear.
    boolean this_present_isKeyCodeChar = true && this.isSetIsKeyCodeChar();
    boolean that_present_isKeyCodeChar = true && that.isSetIsKeyCodeChar();
    if (this_present_isKeyCodeChar || that_present_isKeyCodeChar) {
      if (!(this_present_isKeyCodeChar && that_present_isKeyCodeChar))
        return false;
      if (this.isKeyCodeChar != that.isKeyCodeChar)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same hash, so equal events always share a hash code.
    return 0;
  }

  @Override
  public int compareTo(LKeyEvent other) {
    // Instances of different runtime classes order by class name before any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Fields compare in id order; for each, presence decides first, with unset sorting before set
    // because false orders below true, and values are compared only when both are set.
    lastComparison = Boolean.valueOf(isSetInputType()).compareTo(other.isSetInputType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInputType()) {
      lastComparison = TBaseHelper.compareTo(this.inputType, other.inputType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyCode()).compareTo(other.isSetKeyCode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyCode()) {
      lastComparison = TBaseHelper.compareTo(this.keyCode, other.keyCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyAction()).compareTo(other.isSetKeyAction());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyAction()) {
      lastComparison = TBaseHelper.compareTo(this.keyAction, other.keyAction);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsKeyCodeChar()).compareTo(other.isSetIsKeyCodeChar());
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

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // Dispatches to the scheme matching the protocol, so a tuple protocol uses the positional
    // format and others use the tagged one.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Always prints inputType, null included, and keyCode; keyAction and isKeyCodeChar appear only
    // when set, e.g. "LKeyEvent(inputType:EV_BTN, keyCode:0, keyAction:ACTION_DOWN_UP)" for a new
    // event.
    StringBuilder sb = new StringBuilder("LKeyEvent(");
    boolean first = true;

    sb.append("inputType:");
    if (this.inputType == null) {
      sb.append("null");
    } else {
      sb.append(this.inputType);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("keyCode:");
    sb.append(this.keyCode);
    first = false;
    if (isSetKeyAction()) {
      if (!first) sb.append(", ");
      sb.append("keyAction:");
      if (this.keyAction == null) {
        sb.append("null");
      } else {
        sb.append(this.keyAction);
      }
      first = false;
    }
    if (isSetIsKeyCodeChar()) {
      if (!first) sb.append(", ");
      sb.append("isKeyCodeChar:");
      sb.append(this.isKeyCodeChar);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // Only inputType can be checked here; keyCode's presence is enforced by the standard reader
    // instead.
    if (inputType == null) {
      throw new TProtocolException("Required field 'inputType' was not present! Struct: " + toString());
    }
    // keyCode is a primitive, so its presence is checked while reading instead
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // Java serialization writes the struct with the compact protocol straight onto the object
      // stream and wraps any TException in an IOException.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Mirrors writeObject, reading the compact encoding back into this instance and wrapping
   * TException in IOException.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // java serialization doesn't call the default constructor, so the isset bits are reset here
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private static class LKeyEventStandardSchemeFactory implements SchemeFactory {
    public LKeyEventStandardScheme getScheme() {
      return new LKeyEventStandardScheme();
    }
  }

  /**
   * Tagged format: each field is written with its id and type and read back in any order, so
   * unknown or mistyped fields can be skipped.
   */
  private static class LKeyEventStandardScheme extends StandardScheme<LKeyEvent> {

    public void read(TProtocol iprot, LKeyEvent struct) throws TException {
      TField schemeField;
      // The struct is not cleared first, so any field missing from the stream keeps its prior
      // value; a default-constructed target lacking field 3 keeps keyAction as ACTION_DOWN_UP.
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // A STOP marker ends the struct; every other field is dispatched by id.
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // INPUT_TYPE
            // A matching id with an unexpected wire type is skipped rather than failing, and the
            // same holds for the other cases.
            if (schemeField.type == TType.I32) {
              struct.inputType = LInputType.findByValue(iprot.readI32());
              struct.setInputTypeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // KEY_CODE
            if (schemeField.type == TType.I32) {
              struct.keyCode = iprot.readI32();
              struct.setKeyCodeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // KEY_ACTION
            if (schemeField.type == TType.I32) {
              struct.keyAction = KeyAction.findByValue(iprot.readI32());
              struct.setKeyActionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // IS_KEY_CODE_CHAR
            if (schemeField.type == TType.BOOL) {
              struct.isKeyCodeChar = iprot.readBool();
              struct.setIsKeyCodeCharIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown ids, such as 4, are skipped so data from a writer with extra fields still
            // reads.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // check for required fields of primitive type, which can't be checked in the validate method
      if (!struct.isSetKeyCode()) {
        throw new TProtocolException("Required field 'keyCode' was not found in serialized data! Struct: " + struct.toString());
      }
      struct.validate();
    }

    public void write(TProtocol oprot, LKeyEvent struct) throws TException {
      // Validates before writing anything, so a null inputType fails without emitting a partial
      // struct.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.inputType != null) {
        oprot.writeFieldBegin(INPUT_TYPE_FIELD_DESC);
        oprot.writeI32(struct.inputType.getValue());
        oprot.writeFieldEnd();
      }
      // keyCode is written unconditionally, even when its presence bit is clear, because the field
      // is required.
      oprot.writeFieldBegin(KEY_CODE_FIELD_DESC);
      oprot.writeI32(struct.keyCode);
      oprot.writeFieldEnd();
      // keyAction is emitted only when non-null; isKeyCodeChar is emitted only when bit 1 is set,
      // so a new event writes fields 1, 2 and 3 but not 5.
      if (struct.keyAction != null) {
        if (struct.isSetKeyAction()) {
          oprot.writeFieldBegin(KEY_ACTION_FIELD_DESC);
          oprot.writeI32(struct.keyAction.getValue());
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetIsKeyCodeChar()) {
        oprot.writeFieldBegin(IS_KEY_CODE_CHAR_FIELD_DESC);
        oprot.writeBool(struct.isKeyCodeChar);
        oprot.writeFieldEnd();
      }
      // The STOP marker is what ends the reader's field loop; omitting it would make the reader
      // keep consuming.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class LKeyEventTupleSchemeFactory implements SchemeFactory {
    public LKeyEventTupleScheme getScheme() {
      return new LKeyEventTupleScheme();
    }
  }

  /**
   * Positional format with no field tags: inputType and keyCode in fixed order, then a 2-bit
   * presence set, then only the optional fields it marks, so reader and writer must keep this
   * exact order.
   */
  private static class LKeyEventTupleScheme extends TupleScheme<LKeyEvent> {

    @Override
    public void write(TProtocol prot, LKeyEvent struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // No validate call precedes this, so inputType must be non-null here or getValue throws.
      oprot.writeI32(struct.inputType.getValue());
      oprot.writeI32(struct.keyCode);
      // Bit 0 marks keyAction and bit 1 marks isKeyCodeChar; with only keyAction set, bit 0 alone
      // goes out, followed by just that I32.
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
      if (struct.isSetIsKeyCodeChar()) {
        oprot.writeBool(struct.isKeyCodeChar);
      }
    }

    @Override
    public void read(TProtocol prot, LKeyEvent struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the required fields unconditionally in the writer's order and marks them present,
      // since the tuple format carries no tags to check.
      struct.inputType = LInputType.findByValue(iprot.readI32());
      struct.setInputTypeIsSet(true);
      struct.keyCode = iprot.readI32();
      struct.setKeyCodeIsSet(true);
      // The 2-bit set says which optional values follow, and they must be read in the same order
      // the writer appended them.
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

}

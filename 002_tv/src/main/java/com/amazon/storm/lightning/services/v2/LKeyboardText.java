/*
 * Holds one message: a keyboard text string and an int sequence id, both marked required in the
 * Thrift metadata, and reads and writes it through Thrift protocols. read and write look up the
 * protocol's scheme class in a static map and hand off to one of two nested schemes. The standard
 * scheme writes tagged fields and skips fields it does not know. The tuple scheme writes both
 * values by position with no tags. Presence works differently for each field: keyboardText counts
 * as set when it is non-null, while sequenceId has a bit in __isset_bitfield because an int cannot
 * be null. Java serialization goes through the same write and read path using the compact
 * protocol.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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

public class LKeyboardText implements Serializable, Cloneable, TBase<LKeyboardText, LKeyboardText._Fields> {

    private static final TStruct STRUCT_DESC = new TStruct("LKeyboardText");

    /**
     * Field ids 1 and 2 here must match the _Fields constants and the case labels in the standard
     * scheme's read, because peers identify fields on the wire by these ids.
     */
    private static final TField KEYBOARD_TEXT_FIELD_DESC = new TField("keyboardText", TType.STRING, (short) 1);
    private static final TField SEQUENCE_ID_FIELD_DESC = new TField("sequenceId", TType.I32, (short) 2);

    /**
     * Keyed by scheme class and filled once in the static block below; read and write pick an
     * entry using the protocol's getScheme().
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    public String keyboardText;
    public int sequenceId;

    /**
     * Maps the numeric Thrift ids and the field names to constants, for generic access through
     * setFieldValue, getFieldValue and isSet.
     */
    public enum _Fields implements TFieldIdEnum {
        KEYBOARD_TEXT((short) 1, "keyboardText"),
        SEQUENCE_ID((short) 2, "sequenceId");

        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

        static {
            // byName is filled once when the class initializes, from every constant, so findByName
            // is a plain map lookup afterwards.
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Any id other than 1 or 2, for example 3, gives null, and fieldForId passes that null on
         * to its caller.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return KEYBOARD_TEXT;
                case 2:
                    return SEQUENCE_ID;
                default:
                    return null;
            }
        }

        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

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

    public static final Map<_Fields, FieldMetaData> metaDataMap;

    /**
     * Bit 0 of __isset_bitfield records whether sequenceId has been assigned, which is needed
     * because 0 is a valid value and cannot mean absent.
     */
    private static final int __SEQUENCEID_ISSET_ID = 0;
    private byte __isset_bitfield = 0;

    static {
        schemes.put(StandardScheme.class, new LKeyboardTextStandardSchemeFactory());
        schemes.put(TupleScheme.class, new LKeyboardTextTupleSchemeFactory());

        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        // Both fields are REQUIRED. The standard read enforces this for sequenceId and validate
        // enforces it for keyboardText.
        tmpMap.put(_Fields.KEYBOARD_TEXT, new FieldMetaData("keyboardText", TFieldRequirementType.REQUIRED,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.SEQUENCE_ID, new FieldMetaData("sequenceId", TFieldRequirementType.REQUIRED,
                new FieldValueMetaData(TType.I32)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the read-only map globally so generic Thrift code can look up this struct's
        // field metadata by class.
        FieldMetaData.addStructMetaDataMap(LKeyboardText.class, metaDataMap);
    }

    public LKeyboardText() {
    }

    /**
     * Marks sequenceId as set explicitly. keyboardText needs no flag, since passing a non-null
     * string already makes it count as set.
     */
    public LKeyboardText(String keyboardText, int sequenceId) {
        this();
        this.keyboardText = keyboardText;
        this.sequenceId = sequenceId;
        setSequenceIdIsSet(true);
    }

    /**
     * Performs a deep copy on other.
     */
    public LKeyboardText(LKeyboardText other) {
        // The presence bits are copied first so the copy reports the same set fields. Sharing the
        // String reference is enough for a deep copy, because strings are immutable.
        __isset_bitfield = other.__isset_bitfield;
        if (other.isSetKeyboardText()) {
            this.keyboardText = other.keyboardText;
        }
        this.sequenceId = other.sequenceId;
    }

    public LKeyboardText deepCopy() {
        return new LKeyboardText(this);
    }

    /**
     * Returns the struct to its unset state: null text, with sequenceId cleared to 0 and its
     * presence bit off.
     */
    public void clear() {
        this.keyboardText = null;
        setSequenceIdIsSet(false);
        this.sequenceId = 0;
    }

    /**
     * The keyboard text.
     */
    public String getKeyboardText() {
        return this.keyboardText;
    }

    public LKeyboardText setKeyboardText(String keyboardText) {
        this.keyboardText = keyboardText;
        return this;
    }

    public void unsetKeyboardText() {
        this.keyboardText = null;
    }

    public boolean isSetKeyboardText() {
        return this.keyboardText != null;
    }

    /**
     * Passing true does nothing, because presence of the text is its non-null value. Only false
     * has an effect, and it drops the string.
     */
    public void setKeyboardTextIsSet(boolean value) {
        if (!value) {
            this.keyboardText = null;
        }
    }

    /**
     * Sequence Id of these keyboard events.
     */
    public int getSequenceId() {
        return this.sequenceId;
    }

    public LKeyboardText setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
        setSequenceIdIsSet(true);
        return this;
    }

    /**
     * Only the presence bit is cleared. The old number stays in sequenceId, and getSequenceId
     * still returns it.
     */
    public void unsetSequenceId() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SEQUENCEID_ISSET_ID);
    }

    public boolean isSetSequenceId() {
        return EncodingUtils.testBit(__isset_bitfield, __SEQUENCEID_ISSET_ID);
    }

    public void setSequenceIdIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SEQUENCEID_ISSET_ID, value);
    }

    /**
     * A null value unsets the field. For SEQUENCE_ID, a non-null value must be an Integer, since
     * it is cast and unboxed.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case KEYBOARD_TEXT:
                if (value == null) {
                    unsetKeyboardText();
                } else {
                    setKeyboardText((String) value);
                }
                break;

            case SEQUENCE_ID:
                if (value == null) {
                    unsetSequenceId();
                } else {
                    setSequenceId((Integer) value);
                }
                break;

        }
    }

    /**
     * sequenceId is returned boxed even when its bit is clear, so a caller cannot tell unset from
     * a stored value without isSet.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case KEYBOARD_TEXT:
                return getKeyboardText();

            case SEQUENCE_ID:
                return getSequenceId();

        }
        throw new IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case KEYBOARD_TEXT:
                return isSetKeyboardText();
            case SEQUENCE_ID:
                return isSetSequenceId();
        }
        throw new IllegalStateException();
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof LKeyboardText)
            return this.equals((LKeyboardText) that);
        return false;
    }

    /**
     * keyboardText must be either absent on both sides or equal on both sides. sequenceId is
     * compared by value whatever its presence bit, because both present flags are fixed at true.
     */
    public boolean equals(LKeyboardText that) {
        if (that == null) return false;

        boolean this_present_keyboardText = true && this.isSetKeyboardText();
        boolean that_present_keyboardText = true && that.isSetKeyboardText();
        if (this_present_keyboardText || that_present_keyboardText) {
            if (!(this_present_keyboardText && that_present_keyboardText))
                return false;
            if (!this.keyboardText.equals(that.keyboardText)) return false;
        }

        boolean this_present_sequenceId = true;
        boolean that_present_sequenceId = true;
        if (this_present_sequenceId || that_present_sequenceId) {
            if (!(this_present_sequenceId && that_present_sequenceId)) return false;
            if (this.sequenceId != that.sequenceId) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Fields are compared in id order. For each field, presence is compared first, and an unset
     * field sorts before a set one: Boolean false compared with true gives -1. Values are compared
     * only when the field is set on both sides.
     */
    public int compareTo(LKeyboardText other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        LKeyboardText typedOther = other;

        lastComparison = Boolean.valueOf(isSetKeyboardText()).compareTo(typedOther.isSetKeyboardText());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyboardText()) {
            lastComparison = TBaseHelper.compareTo(this.keyboardText, typedOther.keyboardText);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSequenceId()).compareTo(typedOther.isSetSequenceId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSequenceId()) {
            lastComparison = TBaseHelper.compareTo(this.sequenceId, typedOther.sequenceId);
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
        // Standard protocols such as binary or compact reach the tagged StandardScheme.
        // TTupleProtocol reaches the positional TupleScheme.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * first is set to false before the separator check, so ", " is always written between the two
     * fields.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("LKeyboardText(");
        boolean first = true;

        sb.append("keyboardText:");
        if (this.keyboardText == null) {
            sb.append("null");
        } else {
            sb.append(this.keyboardText);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("sequenceId:");
        sb.append(this.sequenceId);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only keyboardText is checked here. A missing sequenceId cannot be seen from the int itself,
     * so the standard read checks its bit before calling validate.
     */
    public void validate() throws TException {
        if (keyboardText == null) {
            throw new TProtocolException("Required field 'keyboardText' was not present! Struct: " + toString());
        }
    }

    /**
     * Java serialization writes the struct as compact-protocol bytes straight into the object
     * stream, not as default field serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Presence bits are cleared first, so only fields actually read from the stream count
            // as set.
            __isset_bitfield = 0;
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private static class LKeyboardTextStandardSchemeFactory implements SchemeFactory {
        public LKeyboardTextStandardScheme getScheme() {
            return new LKeyboardTextStandardScheme();
        }
    }

    private static class LKeyboardTextStandardScheme extends StandardScheme<LKeyboardText> {

        /**
         * Reads fields until the STOP marker. An unknown id, or a known id with an unexpected
         * type, is skipped, so extra fields from a peer do not break the read. Once the struct
         * ends, a missing sequenceId is reported before validate checks keyboardText.
         */
        public void read(TProtocol iprot, LKeyboardText struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // KEYBOARD_TEXT
                        if (schemeField.type == TType.STRING) {
                            struct.keyboardText = iprot.readString();
                            struct.setKeyboardTextIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // SEQUENCE_ID
                        if (schemeField.type == TType.I32) {
                            struct.sequenceId = iprot.readI32();
                            struct.setSequenceIdIsSet(true);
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
            if (!struct.isSetSequenceId()) {
                throw new TProtocolException("Required field 'sequenceId' was not found in serialized data! Struct: " + struct.toString());
            }
            struct.validate();
        }

        public void write(TProtocol oprot, LKeyboardText struct) throws TException {
            // Validating first means a null keyboardText throws before any bytes reach the
            // protocol.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.keyboardText != null) {
                oprot.writeFieldBegin(KEYBOARD_TEXT_FIELD_DESC);
                oprot.writeString(struct.keyboardText);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(SEQUENCE_ID_FIELD_DESC);
            oprot.writeI32(struct.sequenceId);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class LKeyboardTextTupleSchemeFactory implements SchemeFactory {
        public LKeyboardTextTupleScheme getScheme() {
            return new LKeyboardTextTupleScheme();
        }
    }

    private static class LKeyboardTextTupleScheme extends TupleScheme<LKeyboardText> {

        @Override
        public void write(TProtocol prot, LKeyboardText struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            oprot.writeString(struct.keyboardText);
            oprot.writeI32(struct.sequenceId);
        }

        @Override
        public void read(TProtocol prot, LKeyboardText struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            struct.keyboardText = iprot.readString();
            struct.setKeyboardTextIsSet(true);
            struct.sequenceId = iprot.readI32();
            struct.setSequenceIdIsSet(true);
        }
    }

}

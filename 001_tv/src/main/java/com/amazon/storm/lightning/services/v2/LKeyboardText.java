/*
 * Holds one keyboard text string and one integer sequence id, and converts them to and from Apache
 * Thrift protocols. read and write look up a scheme factory by the protocol's scheme class and
 * hand the object to either the standard scheme, which writes tagged fields ids 1 and 2 and skips
 * unknown or mistyped ones, or the tuple scheme, which writes both values in a fixed order with no
 * tags. Presence of keyboardText is its non-null value, while presence of sequenceId is bit 0 of
 * __isset_bitfield, kept in step by the setters, clear and both readers. Java serialization is
 * routed through the same Thrift write and read using TCompactProtocol.
 */
package com.amazon.storm.lightning.services.v2;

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

@SuppressWarnings({
    "rawtypes",
    "serial",
    "unchecked"
})
public class LKeyboardText
        implements TBase<LKeyboardText, LKeyboardText._Fields>, Serializable, Cloneable {
    @Override
    public _Fields fieldForId(int fieldId) {
        // Maps a numeric wire id to its enum constant; any id other than 1 or 2 yields null.
        return _Fields.findByThriftId(fieldId);
    }

    @Override
    public void read(final TProtocol iprot) throws TException {
        // The factory builds a new scheme object on every call; if the protocol reports a scheme
        // class that the static block did not register, get returns null and this line throws
        // NullPointerException.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(final TProtocol oprot) throws TException {
        // Mirrors read: the same protocol-scheme lookup picks the standard or tuple writer.
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Produces, for example, new LKeyboardText("ab", 7) as "LKeyboardText(keyboardText:ab,
        // sequenceId:7)".
        StringBuilder sb;
        sb = new StringBuilder("LKeyboardText(");
        sb.append("keyboardText:");

        if (keyboardText == null) {
            sb.append("null");
        } else {
            sb.append(keyboardText);
        }

        sb.append(", ");
        sb.append("sequenceId:");

        // Printed without consulting the isset bit, so an unset id shows as whatever value the
        // field holds, 0 after clear.
        sb.append(sequenceId);

        sb.append(")");
        return sb.toString();
    }

    // Only keyboardText can be checked here because a primitive int is never null; the presence of
    // sequenceId is enforced by the standard scheme's read through the isset bit instead.
    public void validate() throws TException {
        // check for required fields
        if (keyboardText == null) {
            throw new TProtocolException("Required field 'keyboardText' was not present! Struct: " + toString());
        }
    }

    /**
     * The fields of the thrift definition
     */
    public enum _Fields implements TFieldIdEnum {
        KEYBOARD_TEXT((short) 1, "keyboardText"),
        SEQUENCE_ID((short) 2, "sequenceId");

        /**
         * Filled once in the static block below from every constant, so findByName returns null
         * for any name other than "keyboardText" or "sequenceId".
         */
        private static final java.util.Map<String, _Fields> byName = new HashMap<String, _Fields>();

        static {
            for (final _Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(final int fieldId) {
            // The ids here must match the short ids in the field descriptors and metadata, or
            // unknown-field detection by callers breaks.
            switch (fieldId) {
                case 1: // KEYBOARD_TEXT
                    return KEYBOARD_TEXT;
                case 2: // SEQUENCE_ID
                    return SEQUENCE_ID;
                default:
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(final int fieldId) {
            // Same lookup as findByThriftId, but turns the null for an unknown id into an
            // IllegalArgumentException.
            final _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(final String name) {
            return byName.get(name);
        }

        private final short _thriftId;

        private final String _fieldName;

        _Fields(final short thriftId, final String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return _thriftId;
        }

        @Override
        public String getFieldName() {
            return _fieldName;
        }
    }

    // isset id assignments
    private static final int __SEQUENCEID_ISSET_ID = 0;
    // isset field
    private byte __isset_bitfield = 0;
    // Assigned once in the static block as an unmodifiable EnumMap view, so callers can read field
    // types but not change them.
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private static final TStruct STRUCT_DESC = new TStruct("LKeyboardText");
    private static final TField KEYBOARD_TEXT_FIELD_DESC = new TField("keyboardText", TType.STRING, (short) 1);
    private static final TField SEQUENCE_ID_FIELD_DESC = new TField("sequenceId", TType.I32, (short) 2);

    // Keyed by scheme class so read and write can dispatch on iprot.getScheme(); entries are added
    // only in the static block.
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    // Null means unset; required, so validate rejects a null here before any standard write.
    public String keyboardText; // required
    // Zero is a legal value, so whether the id was supplied is tracked separately by bit 0 of
    // __isset_bitfield.
    public int sequenceId; // required

    static {
        // Standard scheme
        schemes.put(StandardScheme.class, new LKeyboardTextStandardSchemeFactory());
        // Tuple scheme
        schemes.put(TupleScheme.class, new LKeyboardTextTupleSchemeFactory());

        final Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.KEYBOARD_TEXT, new FieldMetaData("keyboardText", TFieldRequirementType.REQUIRED,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.SEQUENCE_ID, new FieldMetaData("sequenceId", TFieldRequirementType.REQUIRED,
                new FieldValueMetaData(TType.I32)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the metadata globally under this class so Thrift's reflective helpers can look
        // up the field types.
        FieldMetaData.addStructMetaDataMap(LKeyboardText.class, metaDataMap);
    }

    // Leaves keyboardText null and the sequenceId bit clear; the object fails validate until
    // keyboardText is assigned.
    public LKeyboardText() {
    }

    public LKeyboardText(final String keyboardText, final int sequenceId) {
        this();
        this.keyboardText = keyboardText;
        this.sequenceId = sequenceId;
        // Marks the id present so a later standard write and read round-trips without the
        // required-field error.
        setSequenceIdIsSet(true);
    }

    /**
     * Performs a deep copy on other.
     */
    public LKeyboardText(final LKeyboardText other) {
        // The bitfield is copied first so the copy keeps the same sequenceId presence; sharing the
        // String reference is enough because Strings are immutable.
        __isset_bitfield = other.__isset_bitfield;
        if (other.isSetKeyboardText()) {
            keyboardText = other.keyboardText;
        }
        sequenceId = other.sequenceId;
    }

    // Java serialization writes the compact Thrift bytes instead of default fields, so it runs
    // validate and surfaces a null keyboardText as an IOException wrapping the TException.
    private void writeObject(final java.io.ObjectOutputStream out) throws java.io.IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (final TException te) {
            throw new java.io.IOException(te);
        }
    }

    private void readObject(final java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        try {
            // Java serialization does not run the default constructor, so the isset bits are reset here.
            __isset_bitfield = 0;
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (final TException te) {
            throw new java.io.IOException(te);
        }
    }

    @Override
    public LKeyboardText deepCopy() {
        return new LKeyboardText(this);
    }

    @Override
    public void clear() {
        keyboardText = null;
        setSequenceIdIsSet(false);
        // Clearing the bit and zeroing the value together return sequenceId to the same state as a
        // newly built instance.
        sequenceId = 0;
    }

    public String getKeyboardText() {
        return keyboardText;
    }

    // Returns this so setters chain, for example new
    // LKeyboardText().setKeyboardText("a").setSequenceId(3).
    public LKeyboardText setKeyboardText(final String keyboardText) {
        this.keyboardText = keyboardText;
        return this;
    }

    public void unsetKeyboardText() {
        keyboardText = null;
    }

    /**
     * Returns true if field keyboardText is set (has been assigned a value) and false otherwise
     */
    public boolean isSetKeyboardText() {
        return keyboardText != null;
    }

    // Passing true does nothing because presence is the non-null value itself; only false has an
    // effect, nulling the text.
    public void setKeyboardTextIsSet(final boolean value) {
        if (!value) {
            keyboardText = null;
        }
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public LKeyboardText setSequenceId(final int sequenceId) {
        this.sequenceId = sequenceId;
        // Setting the bit with the value lets isSet, compareTo and the standard reader's required
        // check see the id as present.
        setSequenceIdIsSet(true);
        return this;
    }

    public void unsetSequenceId() {
        // Clears only the presence bit; the int keeps its old value.
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SEQUENCEID_ISSET_ID);
    }

    /**
     * Returns true if field sequenceId is set (has been assigned a value) and false otherwise
     */
    public boolean isSetSequenceId() {
        return EncodingUtils.testBit(__isset_bitfield, __SEQUENCEID_ISSET_ID);
    }

    public void setSequenceIdIsSet(final boolean value) {
        // EncodingUtils.setBit sets or clears bit 0 depending on value, leaving other bits
        // untouched.
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SEQUENCEID_ISSET_ID, value);
    }

    @Override
    public void setFieldValue(final _Fields field, final Object value) {
        // Null unsets the field; any other value is cast, so a non-String for KEYBOARD_TEXT or a
        // non-Integer for SEQUENCE_ID throws ClassCastException, and the Integer is unboxed.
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

    @Override
    public Object getFieldValue(final _Fields field) {
        switch (field) {
            case KEYBOARD_TEXT:
                return getKeyboardText();

            case SEQUENCE_ID:
                // Returned boxed as an Integer whether or not the presence bit is set.
                return getSequenceId();

        }
        throw new IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and
     * false otherwise
     */
    @Override
    public boolean isSet(final _Fields field) {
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

    @Override
    public boolean equals(final Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof LKeyboardText) {
            return equals((LKeyboardText) that);
        }
        return false;
    }

    public boolean equals(final LKeyboardText that) {
        if (that == null) {
            return false;
        }

        // The text counts only when at least one side has it: both must be present and equal; two
        // null texts match.
        boolean this_present_keyboardText = this.isSetKeyboardText();
        final boolean that_present_keyboardText = that.isSetKeyboardText();
        if (this_present_keyboardText || that_present_keyboardText) {
            if (!(this_present_keyboardText && that_present_keyboardText)) {
                return false;
            }
            if (!keyboardText.equals(that.keyboardText)) {
                return false;
            }
        }

        // Compared by raw value without the presence bits, so an unset id holding 0 equals a set
        // id of 0.
        if (sequenceId != that.sequenceId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(final LKeyboardText other) {
        // Objects of different runtime classes are ordered by class name before any field is
        // looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // Boolean ordering puts false before true, so an instance lacking a field sorts before one
        // that has it; for example null text versus "a" gives a negative result.
        lastComparison = Boolean.valueOf(isSetKeyboardText()).compareTo(other.isSetKeyboardText());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyboardText()) {
            lastComparison = TBaseHelper.compareTo(keyboardText, other.keyboardText);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSequenceId()).compareTo(other.isSetSequenceId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Reached only when both presence bits match, so the values are compared only when both
        // ids are set.
        if (isSetSequenceId()) {
            lastComparison = TBaseHelper.compareTo(sequenceId, other.sequenceId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    private static class LKeyboardTextStandardScheme extends StandardScheme<LKeyboardText> {

        @Override
        public void read(final org.apache.thrift.protocol.TProtocol iprot, final LKeyboardText struct)
                throws org.apache.thrift.TException {
            TField schemeField;
            iprot.readStructBegin();
            // Fields may arrive in any order; the loop ends at the STOP marker, and a known id
            // with the wrong wire type is skipped and left unset.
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
                        }
                        else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // SEQUENCE_ID
                        if (schemeField.type == TType.I32) {
                            struct.sequenceId = iprot.readI32();
                            struct.setSequenceIdIsSet(true);
                        }
                        else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                // Each field is closed before the next header is read, whether it was consumed or
                // skipped.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // check for required fields of primitive type, which can't be checked in the validate method
            if (!struct.isSetSequenceId()) {
                // A missing id can only be detected by the bit, since the int defaults to 0, which
                // is also a valid value.
                throw new TProtocolException(
                        "Required field 'sequenceId' was not found in serialized data! Struct: " + toString());
            }
            // Catches a stream that lacked field 1 or carried it with a non-string type.
            struct.validate();
        }

        @Override
        public void write(final org.apache.thrift.protocol.TProtocol oprot, final LKeyboardText struct)
                throws org.apache.thrift.TException {
            // Validation runs before anything is written, so a null keyboardText fails without
            // emitting a partial struct.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.keyboardText != null) {
                oprot.writeFieldBegin(KEYBOARD_TEXT_FIELD_DESC);
                oprot.writeString(struct.keyboardText);
                oprot.writeFieldEnd();
            }
            // Field 2 is always written, whatever its presence bit, because it is required.
            oprot.writeFieldBegin(SEQUENCE_ID_FIELD_DESC);
            oprot.writeI32(struct.sequenceId);
            oprot.writeFieldEnd();
            // The STOP marker is what ends the reader's field loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class LKeyboardTextStandardSchemeFactory implements SchemeFactory {
        @Override
        public LKeyboardTextStandardScheme getScheme() {
            return new LKeyboardTextStandardScheme();
        }
    }

    // Writes no field headers, stop marker or presence bitset, so reader and writer must agree on
    // the order: string first, then i32.
    private static class LKeyboardTextTupleScheme extends TupleScheme<LKeyboardText> {

        @Override
        public void write(final TProtocol prot, final LKeyboardText struct) throws TException {
            final TTupleProtocol oprot = (TTupleProtocol) prot;
            oprot.writeString(struct.keyboardText);
            oprot.writeI32(struct.sequenceId);
        }

        @Override
        public void read(final TProtocol prot, final LKeyboardText struct) throws TException {
            final TTupleProtocol iprot = (TTupleProtocol) prot;
            // Both fields are marked present unconditionally and validate is not called on this
            // path.
            struct.keyboardText = iprot.readString();
            struct.setKeyboardTextIsSet(true);
            struct.sequenceId = iprot.readI32();
            struct.setSequenceIdIsSet(true);
        }
    }

    private static class LKeyboardTextTupleSchemeFactory implements SchemeFactory {
        @Override
        public LKeyboardTextTupleScheme getScheme() {
            // Each call returns a new tuple scheme instance, matching the standard factory's
            // behaviour.
            return new LKeyboardTextTupleScheme();
        }
    }

}

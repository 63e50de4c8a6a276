/*
 * A Thrift struct with two required binary fields, initVector (id 1) and encryptedStateEvent (id
 * 2), each held as a ByteBuffer where null means unset. Serialization goes through read and write,
 * which look up a scheme factory in the static schemes map using the protocol's scheme class. The
 * standard scheme walks tagged fields and skips unknown or mistyped ones, while the tuple scheme
 * writes both values by position with no tags. Standard reads and writes call validate, so a
 * struct missing either field fails with a TProtocolException. Java serialization reuses this path
 * through TCompactProtocol.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class LEncryptedCursorStateEvent implements org.apache.thrift.TBase<LEncryptedCursorStateEvent, LEncryptedCursorStateEvent._Fields>, java.io.Serializable, Cloneable {
    private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("LEncryptedCursorStateEvent");
    /**
     * Field ids 1 and 2 here must match the _Fields constants and findByThriftId, or the standard
     * reader will skip the values it is given.
     */
    private static final org.apache.thrift.protocol.TField INIT_VECTOR_FIELD_DESC = new org.apache.thrift.protocol.TField("initVector", org.apache.thrift.protocol.TType.STRING, (short) 1);
    private static final org.apache.thrift.protocol.TField ENCRYPTED_STATE_EVENT_FIELD_DESC = new org.apache.thrift.protocol.TField("encryptedStateEvent", org.apache.thrift.protocol.TType.STRING, (short) 2);
    /**
     * Filled once in the static block with a standard and a tuple factory. A protocol whose
     * getScheme returns any other class gets null from this map, and read or write then throws a
     * NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * There are no separate isset flags; every isSet, unset and setIsSet method works purely from
     * whether these references are null.
     */
    public ByteBuffer initVector;
    public ByteBuffer encryptedStateEvent;

    public LEncryptedCursorStateEvent() {
    }

    /**
     * Keeps the caller's buffers by reference, so later changes to their contents or position show
     * through this struct.
     */
    public LEncryptedCursorStateEvent(ByteBuffer initVector, ByteBuffer encryptedStateEvent) {
        this();
        this.initVector = initVector;
        this.encryptedStateEvent = encryptedStateEvent;
    }

    /**
     * copyBinary gives the new struct its own buffer contents, so deepCopy results do not share
     * bytes with the source; unset fields stay null.
     */
    public LEncryptedCursorStateEvent(LEncryptedCursorStateEvent other) {
        if (other.isSetInitVector()) {
            this.initVector = TBaseHelper.copyBinary(other.initVector);
        }
        if (other.isSetEncryptedStateEvent()) {
            this.encryptedStateEvent = TBaseHelper.copyBinary(other.encryptedStateEvent);
        }
    }

    /**
     * Java serialization writes the struct as Thrift compact bytes into the object stream; a
     * TException, including a validate failure from the standard write, surfaces as an
     * IOException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (org.apache.thrift.TException e) {
            throw new IOException(e);
        }
    }

    /**
     * The standard read ends with validate, so a stream missing either field makes deserialization
     * fail with an IOException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (org.apache.thrift.TException e) {
            throw new IOException(e);
        }
    }

    public LEncryptedCursorStateEvent deepCopy() {
        return new LEncryptedCursorStateEvent(this);
    }

    public void clear() {
        this.initVector = null;
        this.encryptedStateEvent = null;
    }

    public byte[] getInitVector() {
        // rightSize swaps in a buffer whose backing array exactly holds the remaining bytes, so
        // array() returns only the value. For example, a buffer over a 10-byte array with position
        // 2 and limit 6 becomes one over a new 4-byte array, and the field itself now refers to
        // that new buffer.
        setInitVector(TBaseHelper.rightSize(this.initVector));
        return this.initVector == null ? null : this.initVector.array();
    }

    /**
     * Returns the stored buffer as is, without right-sizing, so its backing array may hold bytes
     * outside position..limit.
     */
    public ByteBuffer bufferForInitVector() {
        return this.initVector;
    }

    public LEncryptedCursorStateEvent setInitVector(byte[] initVector) {
        // ByteBuffer.wrap shares the array instead of copying it, so later edits to the caller's
        // array change this field.
        setInitVector(initVector == null ? (ByteBuffer) null : ByteBuffer.wrap(initVector));
        return this;
    }

    public LEncryptedCursorStateEvent setInitVector(ByteBuffer initVector) {
        this.initVector = initVector;
        return this;
    }

    public void unsetInitVector() {
        this.initVector = null;
    }

    public boolean isSetInitVector() {
        return this.initVector != null;
    }

    /**
     * Passing true has no effect, because presence comes only from a non-null value; the readers
     * set the field before calling this.
     */
    public void setInitVectorIsSet(boolean value) {
        if (!value) {
            this.initVector = null;
        }
    }

    public byte[] getEncryptedStateEvent() {
        setEncryptedStateEvent(TBaseHelper.rightSize(this.encryptedStateEvent));
        return this.encryptedStateEvent == null ? null : this.encryptedStateEvent.array();
    }

    public ByteBuffer bufferForEncryptedStateEvent() {
        return this.encryptedStateEvent;
    }

    public LEncryptedCursorStateEvent setEncryptedStateEvent(byte[] encryptedStateEvent) {
        setEncryptedStateEvent(encryptedStateEvent == null ? (ByteBuffer) null : ByteBuffer.wrap(encryptedStateEvent));
        return this;
    }

    public LEncryptedCursorStateEvent setEncryptedStateEvent(ByteBuffer encryptedStateEvent) {
        this.encryptedStateEvent = encryptedStateEvent;
        return this;
    }

    public void unsetEncryptedStateEvent() {
        this.encryptedStateEvent = null;
    }

    public boolean isSetEncryptedStateEvent() {
        return this.encryptedStateEvent != null;
    }

    public void setEncryptedStateEventIsSet(boolean value) {
        if (!value) {
            this.encryptedStateEvent = null;
        }
    }

    /**
     * A non-null value must be a ByteBuffer, and passing a byte[] throws a ClassCastException. A
     * null value unsets the field, and an unknown field is ignored.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case INIT_VECTOR:
                if (value == null) {
                    unsetInitVector();
                    return;
                } else {
                    setInitVector((ByteBuffer) value);
                    return;
                }
            case ENCRYPTED_STATE_EVENT:
                if (value == null) {
                    unsetEncryptedStateEvent();
                    return;
                } else {
                    setEncryptedStateEvent((ByteBuffer) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns byte[] through the getters, not the ByteBuffer that setFieldValue takes, and
     * right-sizes the stored buffer as a side effect.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case INIT_VECTOR:
                return getInitVector();
            case ENCRYPTED_STATE_EVENT:
                return getEncryptedStateEvent();
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case INIT_VECTOR:
                return isSetInitVector();
            case ENCRYPTED_STATE_EVENT:
                return isSetEncryptedStateEvent();
            default:
                throw new IllegalStateException();
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof LEncryptedCursorStateEvent) {
            return equals((LEncryptedCursorStateEvent) that);
        }
        return false;
    }

    /**
     * Two unset fields count as equal, and a field set on one side only makes the structs unequal.
     * ByteBuffer.equals compares only the remaining bytes, so buffers with different positions
     * over the same content still match.
     */
    public boolean equals(LEncryptedCursorStateEvent that) {
        if (that == null) {
            return false;
        }
        boolean this_present_initVector = isSetInitVector();
        boolean that_present_initVector = that.isSetInitVector();
        if ((this_present_initVector || that_present_initVector) && (!this_present_initVector || !that_present_initVector || !this.initVector.equals(that.initVector))) {
            return false;
        }
        boolean this_present_encryptedStateEvent = isSetEncryptedStateEvent();
        boolean that_present_encryptedStateEvent = that.isSetEncryptedStateEvent();
        if (this_present_encryptedStateEvent || that_present_encryptedStateEvent) {
            if (!this_present_encryptedStateEvent || !that_present_encryptedStateEvent) {
                return false;
            }
            if (!this.encryptedStateEvent.equals(that.encryptedStateEvent)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A constant result keeps hashCode consistent with equals for any pair of instances.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Orders field by field: a struct with the field unset sorts before one with it set (false
     * before true), then set values are compared as ByteBuffers. Objects of different classes are
     * ordered by class name.
     */
    public int compareTo(LEncryptedCursorStateEvent other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison = Boolean.valueOf(isSetInitVector()).compareTo(Boolean.valueOf(other.isSetInitVector()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetInitVector() && (lastComparison = TBaseHelper.compareTo(this.initVector, other.initVector)) != 0) {
                return lastComparison;
            }
            lastComparison = Boolean.valueOf(isSetEncryptedStateEvent()).compareTo(Boolean.valueOf(other.isSetEncryptedStateEvent()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetEncryptedStateEvent() && (lastComparison = TBaseHelper.compareTo(this.encryptedStateEvent, other.encryptedStateEvent)) != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        // The scheme class decides the format: StandardScheme reads tagged fields and TupleScheme
        // reads by position.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("LEncryptedCursorStateEvent(");
        sb.append("initVector:");
        if (this.initVector == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(this.initVector, sb);
        }
        sb.append(", ");
        sb.append("encryptedStateEvent:");
        if (this.encryptedStateEvent == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(this.encryptedStateEvent, sb);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * initVector is checked first, so when both fields are missing only initVector is named in the
     * exception.
     */
    public void validate() throws org.apache.thrift.TException {
        if (this.initVector == null) {
            throw new org.apache.thrift.protocol.TProtocolException("Required field 'initVector' was not present! Struct: " + toString());
        } else if (this.encryptedStateEvent == null) {
            throw new org.apache.thrift.protocol.TProtocolException("Required field 'encryptedStateEvent' was not present! Struct: " + toString());
        }
    }

    static {
        schemes.put(StandardScheme.class, new LEncryptedCursorStateEventStandardSchemeFactory());
        schemes.put(TupleScheme.class, new LEncryptedCursorStateEventTupleSchemeFactory());
        // Metadata marks both fields REQUIRED and binary, and registers it globally so generic
        // Thrift code can look it up by class.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.INIT_VECTOR, new FieldMetaData("initVector", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING, true)));
        tmpMap.put(_Fields.ENCRYPTED_STATE_EVENT, new FieldMetaData("encryptedStateEvent", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING, true)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(LEncryptedCursorStateEvent.class, metaDataMap);
    }

    private static class LEncryptedCursorStateEventStandardSchemeFactory implements SchemeFactory {
        private LEncryptedCursorStateEventStandardSchemeFactory() {
        }

        public LEncryptedCursorStateEventStandardScheme getScheme() {
            return new LEncryptedCursorStateEventStandardScheme();
        }
    }

    private static class LEncryptedCursorStateEventStandardScheme extends StandardScheme<LEncryptedCursorStateEvent> {
        private LEncryptedCursorStateEventStandardScheme() {
        }

        /**
         * Fields are not cleared before reading, so a struct reused across reads keeps any earlier
         * value that the input leaves out. A field with id 1 or 2 but a non-STRING type is
         * skipped, not treated as an error.
         */
        public void read(org.apache.thrift.protocol.TProtocol iprot, LEncryptedCursorStateEvent struct) throws org.apache.thrift.TException {
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // The STOP marker written by write ends the loop; without it the reader would keep
                // consuming bytes as field headers.
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != org.apache.thrift.protocol.TType.STRING) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            struct.initVector = iprot.readBinary();
                            struct.setInitVectorIsSet(true);
                            break;
                        }
                    case (short) 2:
                        if (schemeField.type != org.apache.thrift.protocol.TType.STRING) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            struct.encryptedStateEvent = iprot.readBinary();
                            struct.setEncryptedStateEventIsSet(true);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            // Validation runs after all fields are read, so the field order on the wire does not
            // matter, but both fields must appear.
            struct.validate();
        }

        public void write(org.apache.thrift.protocol.TProtocol oprot, LEncryptedCursorStateEvent struct) throws org.apache.thrift.TException {
            // Validating first means nothing is written when a field is missing, instead of a
            // partial struct reaching the output.
            struct.validate();
            oprot.writeStructBegin(LEncryptedCursorStateEvent.STRUCT_DESC);
            if (struct.initVector != null) {
                oprot.writeFieldBegin(LEncryptedCursorStateEvent.INIT_VECTOR_FIELD_DESC);
                oprot.writeBinary(struct.initVector);
                oprot.writeFieldEnd();
            }
            if (struct.encryptedStateEvent != null) {
                oprot.writeFieldBegin(LEncryptedCursorStateEvent.ENCRYPTED_STATE_EVENT_FIELD_DESC);
                oprot.writeBinary(struct.encryptedStateEvent);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class LEncryptedCursorStateEventTupleSchemeFactory implements SchemeFactory {
        private LEncryptedCursorStateEventTupleSchemeFactory() {
        }

        public LEncryptedCursorStateEventTupleScheme getScheme() {
            return new LEncryptedCursorStateEventTupleScheme();
        }
    }

    private static class LEncryptedCursorStateEventTupleScheme extends TupleScheme<LEncryptedCursorStateEvent> {
        private LEncryptedCursorStateEventTupleScheme() {
        }

        /**
         * No field headers or presence bits are written, only the two values in fixed order, so
         * the reader must consume them in exactly this order.
         */
        public void write(org.apache.thrift.protocol.TProtocol prot, LEncryptedCursorStateEvent struct) throws org.apache.thrift.TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            oprot.writeBinary(struct.initVector);
            oprot.writeBinary(struct.encryptedStateEvent);
        }

        /**
         * Both fields are read unconditionally in the same order as write, so a payload from any
         * other layout is misread.
         */
        public void read(org.apache.thrift.protocol.TProtocol prot, LEncryptedCursorStateEvent struct) throws org.apache.thrift.TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            struct.initVector = iprot.readBinary();
            struct.setInitVectorIsSet(true);
            struct.encryptedStateEvent = iprot.readBinary();
            struct.setEncryptedStateEventIsSet(true);
        }
    }

    /**
     * Maps each field to its Thrift id and name for the generic getFieldValue, setFieldValue and
     * isSet calls and for metadata lookups.
     */
    public enum _Fields implements TFieldIdEnum {
        INIT_VECTOR((short) 1, "initVector"),
        ENCRYPTED_STATE_EVENT((short) 2, "encryptedStateEvent");
        
        private static final Map<String, _Fields> byName;
        private final String _fieldName;
        private final short _thriftId;

        static {
            // byName is built from every constant's field name so findByName can look names up
            // without a switch; unknown names give null.
            byName = new HashMap();
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Returns null for an unknown id, which callers such as fieldForId pass on;
         * findByThriftIdOrThrow turns that null into an IllegalArgumentException.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return INIT_VECTOR;
                case 2:
                    return ENCRYPTED_STATE_EVENT;
                default:
                    return null;
            }
        }

        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public static _Fields findByName(String name) {
            return (_Fields) byName.get(name);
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
    }
}

/*
 * Holds one required list of LShortcut structs and moves it through Thrift protocols and Java
 * serialization. read and write look up a scheme factory in the static schemes map by the
 * protocol's scheme class. A standard protocol goes through LShortcutListStandardScheme, which
 * uses field headers, skips unknown fields and validates. A tuple protocol goes through
 * LShortcutListTupleScheme, which writes a bare count followed by the elements. The field counts
 * as set only while shortcuts is non-null, so there is no separate isset flag and every unset path
 * assigns null.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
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
 * List of shortcuts.
 */
public class LShortcutList implements Serializable, Cloneable, TBase<LShortcutList, LShortcutList._Fields> {
    private static final TStruct STRUCT_DESC = new TStruct("LShortcutList");

    /**
     * Field id 1 and type LIST must agree with the case 1 branch of the standard reader and with
     * _Fields.SHORTCUTS; otherwise the written field would be skipped on read.
     */
    private static final TField SHORTCUTS_FIELD_DESC = new TField("shortcuts", TType.LIST, (short)1);

    /**
     * Keyed by scheme class. read and write call get with the protocol's getScheme(), so a scheme
     * class not put here yields null and the call fails with a NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemes.put(StandardScheme.class, new LShortcutListStandardSchemeFactory());
        schemes.put(TupleScheme.class, new LShortcutListTupleSchemeFactory());
    }

    /**
     * Public and assigned by reference, so code can replace it or null it directly. Null means
     * unset and makes validate and the standard writer throw.
     */
    public List<LShortcut> shortcuts; // required

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
        SHORTCUTS((short)1, "shortcuts");

        /**
         * Filled once by the static block below from each constant's field name, so
         * findByName("shortcuts") returns SHORTCUTS and any other string returns null.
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
            // Only Thrift id 1 is known; any other id, such as 2, yields null, which fieldForId
            // passes straight back.
            switch(fieldId) {
                case 1: // SHORTCUTS
                    return SHORTCUTS;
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

    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        // An EnumMap keyed by _Fields, wrapped unmodifiable before publishing so holders of
        // metaDataMap cannot change it. It records the field as REQUIRED and as a list of
        // LShortcut structs.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.SHORTCUTS, new FieldMetaData("shortcuts", TFieldRequirementType.REQUIRED,
                new ListMetaData(TType.LIST,
                        new StructMetaData(TType.STRUCT, LShortcut.class))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class in Thrift's global struct metadata registry, so it
        // can be looked up by class.
        FieldMetaData.addStructMetaDataMap(LShortcutList.class, metaDataMap);
    }

    public LShortcutList() {
    }

    public LShortcutList(
            List<LShortcut> shortcuts)
    {
        this();
        // Stores the caller's list itself, not a copy, so later changes to that list show in this
        // struct.
        this.shortcuts = shortcuts;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public LShortcutList(LShortcutList other) {
        // An unset source leaves shortcuts null here too. A set but empty source yields a new
        // empty list rather than null, so isSetShortcuts stays true.
        if (other.isSetShortcuts()) {
            List<LShortcut> copiedShortcuts = new ArrayList<LShortcut>();
            for (LShortcut otherElement : other.shortcuts) {
                // Each element is rebuilt through the LShortcut constructor that takes an
                // LShortcut, so the new list holds new element objects rather than the source's.
                copiedShortcuts.add(new LShortcut(otherElement));
            }
            this.shortcuts = copiedShortcuts;
        }
    }

    public LShortcutList deepCopy() {
        return new LShortcutList(this);
    }

    @Override
    public void clear() {
        this.shortcuts = null;
    }

    public int getShortcutsSize() {
        // Returns 0 both for an unset list and for an empty one; use isSetShortcuts to tell them
        // apart.
        return (this.shortcuts == null) ? 0 : this.shortcuts.size();
    }

    public Iterator<LShortcut> getShortcutsIterator() {
        // Unlike getShortcutsSize, this returns null rather than an empty iterator when the list
        // is unset, so callers must check before iterating.
        return (this.shortcuts == null) ? null : this.shortcuts.iterator();
    }

    public void addToShortcuts(LShortcut elem) {
        // Creates the list lazily, so the first add turns an unset field into a set one-element
        // list.
        if (this.shortcuts == null) {
            this.shortcuts = new ArrayList<LShortcut>();
        }
        this.shortcuts.add(elem);
    }

    public List<LShortcut> getShortcuts() {
        return this.shortcuts;
    }

    public LShortcutList setShortcuts(List<LShortcut> shortcuts) {
        // Stores the reference without copying and returns this so calls can be chained. Passing
        // null has the same effect as unsetShortcuts.
        this.shortcuts = shortcuts;
        return this;
    }

    public void unsetShortcuts() {
        this.shortcuts = null;
    }

    /** Returns true if field shortcuts is set (has been assigned a value) and false otherwise */
    public boolean isSetShortcuts() {
        return this.shortcuts != null;
    }

    public void setShortcutsIsSet(boolean value) {
        // Because set-ness is just non-null, true changes nothing and false drops the list. Both
        // readers call it with true after they have already assigned the list.
        if (!value) {
            this.shortcuts = null;
        }
    }

    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case SHORTCUTS:
                // Null maps to unsetShortcuts. Any other value is cast to a list of LShortcut
                // without its elements being checked.
                if (value == null) {
                    unsetShortcuts();
                } else {
                    setShortcuts((List<LShortcut>)value);
                }
                break;

        }
    }

    public Object getFieldValue(_Fields field) {
        switch (field) {
            case SHORTCUTS:
                return getShortcuts();

        }
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(_Fields field) {
        // A null field is rejected here with IllegalArgumentException before the switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case SHORTCUTS:
                return isSetShortcuts();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof LShortcutList)
            return this.equals((LShortcutList)that);
        return false;
    }

    public boolean equals(LShortcutList that) {
        if (that == null)
            return false;

        boolean this_present_shortcuts = true && this.isSetShortcuts();
        boolean that_present_shortcuts = true && that.isSetShortcuts();
        // Two unset lists count as equal, and one set with one unset as unequal. Two set lists are
        // compared element by element through List.equals.
        if (this_present_shortcuts || that_present_shortcuts) {
            if (!(this_present_shortcuts && that_present_shortcuts))
                return false;
            if (!this.shortcuts.equals(that.shortcuts))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Instances of different classes order by class name. For the same class, an unset list sorts
     * before a set one, because Boolean false compares below true: for example, this set and other
     * unset gives 1. Two set lists are then compared by TBaseHelper.
     */
    public int compareTo(LShortcutList other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        lastComparison = Boolean.valueOf(isSetShortcuts()).compareTo(other.isSetShortcuts());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetShortcuts()) {
            lastComparison = TBaseHelper.compareTo(this.shortcuts, other.shortcuts);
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
        // The factory makes a new scheme object on each call, so nothing is carried between reads
        // or writes.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LShortcutList(");
        boolean first = true;

        sb.append("shortcuts:");
        if (this.shortcuts == null) {
            sb.append("null");
        } else {
            sb.append(this.shortcuts);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * The only check is that shortcuts is non-null. An empty list passes, and elements are not
     * validated here.
     */
    public void validate() throws TException {
        // check for required fields
        if (shortcuts == null) {
            throw new TProtocolException("Required field 'shortcuts' was not present! Struct: " + toString());
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            // Java serialization carries the struct in Thrift compact encoding instead of default
            // field serialization. Any TException is rethrown wrapped in an IOException.
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Decodes what writeObject produced; a failed or invalid decode surfaces as an
            // IOException wrapping the TException.
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private static class LShortcutListStandardSchemeFactory implements SchemeFactory {
        public LShortcutListStandardScheme getScheme() {
            return new LShortcutListStandardScheme();
        }
    }

    private static class LShortcutListStandardScheme extends StandardScheme<LShortcutList> {

        public void read(TProtocol iprot, LShortcutList struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            // Reads field headers until a STOP marker, so fields may arrive in any order; each is
            // matched by its id.
            while (true)
            {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // SHORTCUTS
                        // A field 1 whose wire type is not LIST is skipped rather than failing.
                        // That leaves shortcuts null unless a well-typed copy also arrives, and
                        // validate then throws.
                        if (schemeField.type == TType.LIST) {
                            {
                                TList list = iprot.readListBegin();
                                // Presizes from the count in the list header; each element is
                                // decoded in stream order by LShortcut's own read.
                                struct.shortcuts = new ArrayList<LShortcut>(list.size);
                                LShortcut shortcut;
                                for (int i = 0; i < list.size; ++i)
                                {
                                    shortcut = new LShortcut();
                                    shortcut.read(iprot);
                                    struct.shortcuts.add(shortcut);
                                }
                                iprot.readListEnd();
                            }
                            struct.setShortcutsIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Unknown field ids are skipped, so data carrying extra fields still reads.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Runs only after the whole struct has been consumed. Data without field 1, for
            // example only an unknown field 2, is read fully and then throws TProtocolException.
            struct.validate();
        }

        public void write(TProtocol oprot, LShortcutList struct) throws TException {
            // Validating before writeStructBegin means a null list throws before any bytes are
            // written.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.shortcuts != null) {
                oprot.writeFieldBegin(SHORTCUTS_FIELD_DESC);
                {
                    // The list header gives the element type STRUCT and the current size, and the
                    // loop must write exactly that many elements for a reader to stay in step.
                    oprot.writeListBegin(new TList(TType.STRUCT, struct.shortcuts.size()));
                    for (LShortcut shortcut : struct.shortcuts)
                    {
                        shortcut.write(oprot);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            // The STOP marker ends the struct and is what the reader's loop breaks on.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class LShortcutListTupleSchemeFactory implements SchemeFactory {
        public LShortcutListTupleScheme getScheme() {
            return new LShortcutListTupleScheme();
        }
    }

    private static class LShortcutListTupleScheme extends TupleScheme<LShortcutList> {

        @Override
        public void write(TProtocol prot, LShortcutList struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            {
                // The tuple form has no field ids, types or STOP marker, only a 32-bit count
                // followed by the elements, so reader and writer must agree on this exact layout.
                // For example, three shortcuts become the count 3 followed by three LShortcut
                // encodings.
                oprot.writeI32(struct.shortcuts.size());
                for (LShortcut shortcut : struct.shortcuts)
                {
                    shortcut.write(oprot);
                }
            }
        }

        @Override
        public void read(TProtocol prot, LShortcutList struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            {
                // The count comes straight from the stream; the TList only carries it together
                // with the element type.
                TList list = new TList(TType.STRUCT, iprot.readI32());
                struct.shortcuts = new ArrayList<LShortcut>(list.size);
                LShortcut shortcut;
                for (int i = 0; i < list.size; ++i)
                {
                    shortcut = new LShortcut();
                    shortcut.read(iprot);
                    struct.shortcuts.add(shortcut);
                }
            }
            // Leaves the field set even for a count of zero, since an empty list was assigned
            // above.
            struct.setShortcutsIsSet(true);
        }
    }

}

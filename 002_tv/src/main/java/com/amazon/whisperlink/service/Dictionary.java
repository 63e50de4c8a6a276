/*
 * Holds a versioned map of string keys to string values and converts it to and from the Thrift
 * wire format. The version is a primitive short whose "set" state lives in a one-slot flag array,
 * while the entries map counts as set whenever it is non-null. read fills both fields from a
 * protocol and marks the version set when field 1 arrives; write always emits the version and
 * emits the map only when it is non-null. equals, hashCode and compareTo all walk the two fields
 * in the same order, version first and then entries.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class Dictionary implements Serializable, TSerializable, Comparable {
    /**
     * read dispatches on these field ids and types, so they must match whatever the other side
     * writes for this struct.
     */
    private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 1);
    private static final TField ENTRIES_FIELD_DESC = new TField("entries", TType.MAP, (short) 2);
    private static final int __VERSION_ISSET_ID = 0;
    public short version;
    public Map<String, String> entries;
    /**
     * Slot 0 records whether version was assigned; a short has no null, so this flag is the only
     * way to tell an explicit 0 from an untouched field.
     */
    private boolean[] __isset_vector;

    public Dictionary() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks version as set; the entries map is stored by reference, so later changes to the
     * caller's map show up here too.
     */
    public Dictionary(short version, Map<String, String> entries) {
        this();
        this.version = version;
        setVersionIsSet(true);
        this.entries = entries;
    }

    /**
     * Copies the set flag and version, and builds a fresh HashMap holding the same key and value
     * strings, so putting into the copy leaves other's map untouched; a null map in other stays
     * null here.
     */
    public Dictionary(Dictionary other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.version = other.version;
        if (other.entries != null) {
            Map<String, String> __this__entries = new HashMap();
            for (Map.Entry<String, String> other_element : other.entries.entrySet()) {
                __this__entries.put(other_element.getKey(), other_element.getValue());
            }
            this.entries = __this__entries;
        }
    }

    public Dictionary deepCopy() {
        return new Dictionary(this);
    }

    /**
     * Returns the object to the state of a new instance: version 0 with its flag clear, and
     * entries null.
     */
    public void clear() {
        setVersionIsSet(false);
        this.version = (short) 0;
        this.entries = null;
    }

    public short getVersion() {
        return this.version;
    }

    public void setVersion(short version) {
        this.version = version;
        setVersionIsSet(true);
    }

    public void unsetVersion() {
        this.__isset_vector[__VERSION_ISSET_ID] = false;
    }

    public boolean isSetVersion() {
        return this.__isset_vector[__VERSION_ISSET_ID];
    }

    public void setVersionIsSet(boolean value) {
        this.__isset_vector[__VERSION_ISSET_ID] = value;
    }

    public int getEntriesSize() {
        return this.entries == null ? 0 : this.entries.size();
    }

    /**
     * Creates the map on first use; putting a key that is already present replaces its earlier
     * value.
     */
    public void putToEntries(String key, String val) {
        if (this.entries == null) {
            this.entries = new HashMap();
        }
        this.entries.put(key, val);
    }

    public Map<String, String> getEntries() {
        return this.entries;
    }

    public void setEntries(Map<String, String> entries) {
        this.entries = entries;
    }

    public void unsetEntries() {
        this.entries = null;
    }

    public boolean isSetEntries() {
        return this.entries != null;
    }

    /**
     * Passing true does nothing, since the map counts as set only once it is non-null.
     */
    public void setEntriesIsSet(boolean value) {
        if (!value) {
            this.entries = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof Dictionary) {
            return equals((Dictionary) that);
        }
        return false;
    }

    /**
     * Version is compared whether or not its flag is set, so an unset version and an explicit 0
     * compare equal; entries are equal when both are null, or both non-null and Map.equals agrees.
     */
    public boolean equals(Dictionary that) {
        if (that == null) {
            return false;
        }
        boolean this_present_version = true;
        boolean that_present_version = true;
        if (this_present_version || that_present_version) {
            if (!this_present_version || !that_present_version) {
                return false;
            }
            if (this.version != that.version) {
                return false;
            }
        }
        boolean this_present_entries = this.entries != null;
        boolean that_present_entries = that.entries != null;
        if (this_present_entries || that_present_entries) {
            return this_present_entries && that_present_entries && this.entries.equals(that.entries);
        } else {
            return true;
        }
    }

    /**
     * Feeds the builder a true marker and the version, then a presence flag for entries and the
     * map only when present, so objects equal under equals give the same sequence; with entries
     * null the builder sees true, version, false.
     */
    public int hashCode() {
        int i = 1;
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(true);
        if (true) {
            builder.append(this.version);
        }
        if (this.entries == null) {
            i = 0;
        }
        builder.append(i != 0);
        if (i != 0) {
            builder.append(this.entries);
        }
        return builder.toHashCode();
    }

    /**
     * Orders by version flag, then version, then entries presence, then the maps, returning the
     * first nonzero step; an object of another class is ordered by class name, and a null argument
     * throws NullPointerException at getClass.
     */
    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            Dictionary typedOther = (Dictionary) otherObject;
            int lastComparison = TBaseHelper.compareTo(this.__isset_vector[__VERSION_ISSET_ID], typedOther.__isset_vector[__VERSION_ISSET_ID]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[__VERSION_ISSET_ID]) {
                lastComparison = TBaseHelper.compareTo(this.version, typedOther.version);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(this.entries != null, typedOther.entries != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.entries != null) {
                lastComparison = TBaseHelper.compareTo(this.entries, typedOther.entries);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    /**
     * Reads fields until STOP, so fields absent from the stream keep their prior values; an
     * unknown id, or a known id with the wrong type, is skipped rather than rejected.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField __field = iprot.readFieldBegin();
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            TMap _map2;
            int _i3;
            String _key3;
            String _val4;
            switch (__field.id) {
                case (short) 1:
                    if (__field.type != TType.I16) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    this.version = iprot.readI16();
                    setVersionIsSet(true);
                    break;
                case (short) 2:
                    if (__field.type != TType.MAP) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    _map2 = iprot.readMapBegin();
                    // Replaces any existing map; the initial capacity is twice the announced
                    // count, so 3 entries give a capacity of 6.
                    this.entries = new HashMap(_map2.size * 2);
                    for (_i3 = 0; _i3 < _map2.size; _i3++) {
                        _key3 = iprot.readString();
                        _val4 = iprot.readString();
                        this.entries.put(_key3, _val4);
                    }
                    iprot.readMapEnd();
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes version even when its flag is clear, so a reader always receives field 1; a null map
     * is omitted and then stays null on the reading side.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("Dictionary"));
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeI16(this.version);
        oprot.writeFieldEnd();
        if (this.entries != null) {
            oprot.writeFieldBegin(ENTRIES_FIELD_DESC);
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.entries.size()));
            for (Map.Entry<String, String> _iter5 : this.entries.entrySet()) {
                oprot.writeString(_iter5.getKey());
                oprot.writeString(_iter5.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        // Produces text such as Dictionary(version:2, entries:{k=v}).
        StringBuffer buffer = new StringBuffer("Dictionary(");
        buffer.append("version:");
        buffer.append(this.version);
        if (true) {
            buffer.append(", ");
        }
        buffer.append("entries:");
        if (this.entries == null) {
            buffer.append("null");
        } else {
            buffer.append(this.entries);
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Called after read and before write; it checks nothing, so any field combination passes.
     */
    public void validate() throws TException {
    }
}

/*
 * Holds one activity record as seven nullable public fields and converts it to and from the Apache
 * Thrift wire format. A null field means unset: the accessors, unset and isSet methods all work on
 * that null, and equals, hashCode, compareTo, write and toString each check presence before
 * touching a value. read fills fields from a TProtocol by field id, write emits only the non-null
 * fields, and both call validate. The copy constructor and deepCopy produce a record whose key and
 * list elements are new objects rather than shared ones.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Serializable supports plain Java serialization, TSerializable supplies the read and write pair,
 * and Comparable orders records field by field in field-id order.
 */
public class WPActivity implements Serializable, TSerializable, Comparable {
    /**
     * Fields are public, so callers can assign them directly and bypass the setters. Null is the
     * only unset marker; no separate isset flags are kept, so assigning null anywhere is the same
     * as calling the matching unset method.
     */
    public BasicActivityKey key;
    public ActivityType type;
    public ActivityAccessLevel accessLevel;
    public List<Property> properties;
    public List<Device> devicesInvolved;
    public String storeId;
    public String applicationId;
    /**
     * Descriptors used only by write, each holding the field's name, Thrift wire type and id 1 to
     * 7. An id here must match the case label in read, or a value written by one record will be
     * skipped when another reads it.
     */
    private static final TField KEY_FIELD_DESC = new TField("key", TType.STRUCT, (short) 1);
    private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short) 2);
    private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 3);
    private static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.LIST, (short) 4);
    private static final TField DEVICES_INVOLVED_FIELD_DESC = new TField("devicesInvolved", TType.LIST, (short) 5);
    private static final TField STORE_ID_FIELD_DESC = new TField("storeId", TType.STRING, (short) 6);
    private static final TField APPLICATION_ID_FIELD_DESC = new TField("applicationId", TType.STRING, (short) 7);

    /**
     * Leaves every field null, which is the state read expects to start from when decoding a fresh
     * record.
     */
    public WPActivity() {}

    /**
     * Sets only key and type; the other five fields stay null, so write leaves them out and
     * toString prints only key and type.
     */
    public WPActivity(BasicActivityKey key, ActivityType type) {
        this();
        this.key = key;
        this.type = type;
    }

    /**
     * Builds an independent copy: the key and every list element go through their own copy
     * constructors, so changing the copy's key or lists does not reach the source. Null fields in
     * the source stay null here, because each field is copied only when set.
     */
    public WPActivity(WPActivity that) {
        if (that.key != null) {
            this.key = new BasicActivityKey(that.key);
        }

        // Enum constants are singletons, so sharing the same reference is enough for type and
        // accessLevel.
        if (that.type != null) {
            this.type = that.type;
        }

        if (that.accessLevel != null) {
            this.accessLevel = that.accessLevel;
        }

        // A new ArrayList is built rather than reusing the source list, so adding or removing
        // elements on one record never changes the other. The copy keeps the source's element
        // order.
        if (that.properties != null) {
            List<Property> __this__properties = new ArrayList<Property>();
            Iterator it = that.properties.iterator();

            while(it.hasNext()) {
                Property other_element = (Property)it.next();
                __this__properties.add(new Property(other_element));
            }

            this.properties = __this__properties;
        }

        if (that.devicesInvolved != null) {
            List<Device> __this__devicesInvolved = new ArrayList<Device>();
            Iterator it = that.devicesInvolved.iterator();

            while(it.hasNext()) {
                Device other_element = (Device)it.next();
                __this__devicesInvolved.add(new Device(other_element));
            }

            this.devicesInvolved = __this__devicesInvolved;
        }

        // Strings are immutable in Java, so storeId and applicationId can share the source
        // references.
        if (that.storeId != null) {
            this.storeId = that.storeId;
        }

        if (that.applicationId != null) {
            this.applicationId = that.applicationId;
        }

    }

    /**
     * Same result as the copy constructor; the returned record shares no key or list objects with
     * this one.
     */
    public WPActivity deepCopy() {
        return new WPActivity(this);
    }

    /**
     * Resets all seven fields to null, after which write would emit an empty struct holding only
     * the field stop.
     */
    public void clear() {
        this.key = null;
        this.type = null;
        this.accessLevel = null;
        this.properties = null;
        this.devicesInvolved = null;
        this.storeId = null;
        this.applicationId = null;
    }

    public BasicActivityKey getKey() {
        return this.key;
    }

    public void setKey(BasicActivityKey key) {
        this.key = key;
    }

    public void unsetKey() {
        this.key = null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    /**
     * Passing true does nothing, because presence here is the field being non-null; only false has
     * an effect, clearing the key. The same rule holds for each of the other setXxxIsSet methods.
     */
    public void setKeyIsSet(boolean __value) {
        if (!__value) {
            this.key = null;
        }

    }

    public ActivityType getType() {
        return this.type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public void unsetType() {
        this.type = null;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    public void setTypeIsSet(boolean __value) {
        if (!__value) {
            this.type = null;
        }

    }

    public ActivityAccessLevel getAccessLevel() {
        return this.accessLevel;
    }

    public void setAccessLevel(ActivityAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void unsetAccessLevel() {
        this.accessLevel = null;
    }

    public boolean isSetAccessLevel() {
        return this.accessLevel != null;
    }

    public void setAccessLevelIsSet(boolean __value) {
        if (!__value) {
            this.accessLevel = null;
        }

    }

    /**
     * Treats an unset list as empty, returning 0 instead of throwing on null.
     */
    public int getPropertiesSize() {
        return this.properties == null ? 0 : this.properties.size();
    }

    /**
     * Unlike the size method, this returns null rather than an empty iterator when the list is
     * unset, so callers must check before iterating.
     */
    public Iterator<Property> getPropertiesIterator() {
        return this.properties == null ? null : this.properties.iterator();
    }

    /**
     * Creates the list on first use, so a record made by the no-arg constructor can receive
     * properties without setProperties being called first. Duplicate elements are appended, not
     * merged.
     */
    public void addToProperties(Property elem) {
        if (this.properties == null) {
            this.properties = new ArrayList();
        }

        this.properties.add(elem);
    }

    public List<Property> getProperties() {
        return this.properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void unsetProperties() {
        this.properties = null;
    }

    public boolean isSetProperties() {
        return this.properties != null;
    }

    public void setPropertiesIsSet(boolean __value) {
        if (!__value) {
            this.properties = null;
        }

    }

    public int getDevicesInvolvedSize() {
        return this.devicesInvolved == null ? 0 : this.devicesInvolved.size();
    }

    public Iterator<Device> getDevicesInvolvedIterator() {
        return this.devicesInvolved == null ? null : this.devicesInvolved.iterator();
    }

    /**
     * Same lazy creation as addToProperties: the first call turns an unset devicesInvolved into a
     * one-element list.
     */
    public void addToDevicesInvolved(Device elem) {
        if (this.devicesInvolved == null) {
            this.devicesInvolved = new ArrayList();
        }

        this.devicesInvolved.add(elem);
    }

    public List<Device> getDevicesInvolved() {
        return this.devicesInvolved;
    }

    public void setDevicesInvolved(List<Device> devicesInvolved) {
        this.devicesInvolved = devicesInvolved;
    }

    public void unsetDevicesInvolved() {
        this.devicesInvolved = null;
    }

    public boolean isSetDevicesInvolved() {
        return this.devicesInvolved != null;
    }

    public void setDevicesInvolvedIsSet(boolean __value) {
        if (!__value) {
            this.devicesInvolved = null;
        }

    }

    public String getStoreId() {
        return this.storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void unsetStoreId() {
        this.storeId = null;
    }

    public boolean isSetStoreId() {
        return this.storeId != null;
    }

    public void setStoreIdIsSet(boolean __value) {
        if (!__value) {
            this.storeId = null;
        }

    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void unsetApplicationId() {
        this.applicationId = null;
    }

    public boolean isSetApplicationId() {
        return this.applicationId != null;
    }

    public void setApplicationIdIsSet(boolean __value) {
        if (!__value) {
            this.applicationId = null;
        }

    }

    /**
     * Any object that is not a WPActivity, including null, is unequal; a WPActivity argument goes
     * to the typed overload below.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof WPActivity ? this.equals((WPActivity)that) : false;
        }
    }

    /**
     * Compares the seven fields in id order and stops at the first difference. For each field, two
     * nulls count as equal, one null and one set value count as different, and two set values are
     * compared with their own equals.
     */
    public boolean equals(WPActivity that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_key = this.key != null;
            boolean that_present_key = that.key != null;
            // Presence must match before values are compared; for example, a record with key unset
            // is never equal to one whose key is set, even if every other field agrees.
            if (this_present_key || that_present_key) {
                if (!this_present_key || !that_present_key) {
                    return false;
                }

                if (!this.key.equals(that.key)) {
                    return false;
                }
            }

            boolean this_present_type = this.type != null;
            boolean that_present_type = that.type != null;
            if (this_present_type || that_present_type) {
                if (!this_present_type || !that_present_type) {
                    return false;
                }

                if (!this.type.equals(that.type)) {
                    return false;
                }
            }

            boolean this_present_accessLevel = this.accessLevel != null;
            boolean that_present_accessLevel = that.accessLevel != null;
            if (this_present_accessLevel || that_present_accessLevel) {
                if (!this_present_accessLevel || !that_present_accessLevel) {
                    return false;
                }

                if (!this.accessLevel.equals(that.accessLevel)) {
                    return false;
                }
            }

            boolean this_present_properties = this.properties != null;
            boolean that_present_properties = that.properties != null;
            if (this_present_properties || that_present_properties) {
                if (!this_present_properties || !that_present_properties) {
                    return false;
                }

                // List.equals compares element by element in order, so the same properties in a
                // different order make the records unequal.
                if (!this.properties.equals(that.properties)) {
                    return false;
                }
            }

            boolean this_present_devicesInvolved = this.devicesInvolved != null;
            boolean that_present_devicesInvolved = that.devicesInvolved != null;
            if (this_present_devicesInvolved || that_present_devicesInvolved) {
                if (!this_present_devicesInvolved || !that_present_devicesInvolved) {
                    return false;
                }

                if (!this.devicesInvolved.equals(that.devicesInvolved)) {
                    return false;
                }
            }

            boolean this_present_storeId = this.storeId != null;
            boolean that_present_storeId = that.storeId != null;
            if (this_present_storeId || that_present_storeId) {
                if (!this_present_storeId || !that_present_storeId) {
                    return false;
                }

                if (!this.storeId.equals(that.storeId)) {
                    return false;
                }
            }

            boolean this_present_applicationId = this.applicationId != null;
            boolean that_present_applicationId = that.applicationId != null;
            if (this_present_applicationId || that_present_applicationId) {
                if (!this_present_applicationId || !that_present_applicationId) {
                    return false;
                }

                if (!this.applicationId.equals(that.applicationId)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Mixes in a presence flag before each set value, in the same field order that equals uses, so
     * records that equals treats as the same hash the same. A record whose fields are all null
     * still hashes seven false flags rather than nothing.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_key = this.key != null;
        builder.append(present_key);
        if (present_key) {
            builder.append(this.key);
        }

        boolean present_type = this.type != null;
        builder.append(present_type);
        if (present_type) {
            // Enums contribute their integer wire value instead of their object hash, so the
            // result stays the same across runs for equal field values.
            builder.append(this.type.getValue());
        }

        boolean present_accessLevel = this.accessLevel != null;
        builder.append(present_accessLevel);
        if (present_accessLevel) {
            builder.append(this.accessLevel.getValue());
        }

        boolean present_properties = this.properties != null;
        builder.append(present_properties);
        if (present_properties) {
            builder.append(this.properties);
        }

        boolean present_devicesInvolved = this.devicesInvolved != null;
        builder.append(present_devicesInvolved);
        if (present_devicesInvolved) {
            builder.append(this.devicesInvolved);
        }

        boolean present_storeId = this.storeId != null;
        builder.append(present_storeId);
        if (present_storeId) {
            builder.append(this.storeId);
        }

        boolean present_applicationId = this.applicationId != null;
        builder.append(present_applicationId);
        if (present_applicationId) {
            builder.append(this.applicationId);
        }

        return builder.toHashCode();
    }

    /**
     * Orders records field by field in id order; the first field that differs decides the result,
     * and 0 is returned only when all seven agree. A null argument throws NullPointerException at
     * the getClass call.
     */
    public int compareTo(Object otherObject) {
        // Objects of another class are ordered by comparing fully qualified class names instead of
        // being cast, so the cast below cannot fail.
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            WPActivity other = (WPActivity)otherObject;
            int lastComparison = 0;
            // Presence is compared before values, so an unset field sorts ahead of a set one; for
            // example, a record without a key comes before any record with a key, whatever its
            // other fields hold.
            lastComparison = TBaseHelper.compareTo(this.key != null, other.key != null);
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.key != null) {
                    lastComparison = this.key.compareTo(other.key);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = TBaseHelper.compareTo(this.type != null, other.type != null);
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.type != null) {
                        // Enums are compared through Comparable, which for Java enums follows
                        // declaration order, not the integer wire value.
                        lastComparison = TBaseHelper.compareTo((Comparable)this.type, (Comparable)other.type);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = TBaseHelper.compareTo(this.accessLevel != null, other.accessLevel != null);
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.accessLevel != null) {
                            lastComparison = TBaseHelper.compareTo((Comparable)this.accessLevel, (Comparable)other.accessLevel);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = TBaseHelper.compareTo(this.properties != null, other.properties != null);
                        if (lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if (this.properties != null) {
                                // Both lists are known to be non-null here because the presence
                                // check above already matched; TBaseHelper performs the element
                                // comparison.
                                lastComparison = TBaseHelper.compareTo((List)this.properties, (List)other.properties);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = TBaseHelper.compareTo(this.devicesInvolved != null, other.devicesInvolved != null);
                            if (lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if (this.devicesInvolved != null) {
                                    lastComparison = TBaseHelper.compareTo((List)this.devicesInvolved, (List)other.devicesInvolved);
                                    if (lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                lastComparison = TBaseHelper.compareTo(this.storeId != null, other.storeId != null);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                } else {
                                    if (this.storeId != null) {
                                        lastComparison = TBaseHelper.compareTo(this.storeId, other.storeId);
                                        if (lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }

                                    lastComparison = TBaseHelper.compareTo(this.applicationId != null, other.applicationId != null);
                                    if (lastComparison != 0) {
                                        return lastComparison;
                                    } else {
                                        if (this.applicationId != null) {
                                            lastComparison = TBaseHelper.compareTo(this.applicationId, other.applicationId);
                                            if (lastComparison != 0) {
                                                return lastComparison;
                                            }
                                        }

                                        // Reached only when every field has the same presence and,
                                        // where set, compares equal.
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes a struct from the protocol into this record. Fields missing from the input keep
     * whatever value the record already held, so reading into a reused record without clear can
     * mix old and new data.
     */
    public void read(TProtocol iprot) throws TException {
        TField schemeField = null;
        iprot.readStructBegin();

        while(true) {
            while(true) {
                // Each field header gives an id and a wire type; a STOP header ends the struct,
                // and validate runs only after the whole struct has been consumed.
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    iprot.readStructEnd();
                    this.validate();
                    return;
                }

                TList _list40;
                int _i41;
                // Dispatches on field id; a field is stored only when both its id and its wire
                // type match what write would produce.
                switch(schemeField.id) {
                case 1:
                    if (schemeField.type == TType.STRUCT) {
                        this.key = new BasicActivityKey();
                        this.key.read(iprot);
                    } else {
                        // A field whose wire type does not match is skipped whole, so the stream
                        // stays aligned for the next header and the field keeps its previous
                        // value.
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 2:
                    if (schemeField.type == TType.I32) {
                        // The raw integer is mapped through findByValue, so whatever that lookup
                        // returns for an unrecognised number is what gets stored.
                        this.type = ActivityType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 3:
                    if (schemeField.type == TType.I32) {
                        this.accessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 4:
                    if (schemeField.type == TType.LIST) {
                        _list40 = iprot.readListBegin();
                        // The list is presized from the count in the list header, and exactly that
                        // many elements are read; each element decodes itself from the same
                        // protocol stream.
                        this.properties = new ArrayList(_list40.size);

                        for(_i41 = 0; _i41 < _list40.size; ++_i41) {
                            Property _elem42 = new Property();
                            _elem42.read(iprot);
                            this.properties.add(_elem42);
                        }

                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 5:
                    if (schemeField.type == TType.LIST) {
                        _list40 = iprot.readListBegin();
                        this.devicesInvolved = new ArrayList(_list40.size);

                        for(_i41 = 0; _i41 < _list40.size; ++_i41) {
                            Device _elem43 = new Device();
                            _elem43.read(iprot);
                            this.devicesInvolved.add(_elem43);
                        }

                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 6:
                    if (schemeField.type == TType.STRING) {
                        this.storeId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 7:
                    if (schemeField.type == TType.STRING) {
                        this.applicationId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                // Unknown field ids are consumed and ignored rather than causing an error, so
                // input carrying extra fields still decodes.
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                }

                // Ends every field, whether it was stored or skipped, before the loop reads the
                // next header.
                iprot.readFieldEnd();
            }
        }
    }

    /**
     * Encodes this record as a struct named WPActivity. Fields go out in id order and null fields
     * are left out entirely; for example, a record holding only key and type writes fields 1 and 2
     * followed by the stop marker.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        // validate runs before anything is written, so a failing check would leave the output
        // untouched.
        oprot.writeStructBegin(new TStruct("WPActivity"));
        if (this.key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            this.key.write(oprot);
            oprot.writeFieldEnd();
        }

        if (this.type != null) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            oprot.writeI32(this.type.getValue());
            oprot.writeFieldEnd();
        }

        if (this.accessLevel != null && this.accessLevel != null) {
            oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
            oprot.writeI32(this.accessLevel.getValue());
            oprot.writeFieldEnd();
        }

        Iterator it;
        if (this.properties != null && this.properties != null) {
            oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
            // The list header records a STRUCT element type and the current size, and exactly that
            // many elements follow; changing the list from another thread while it is being
            // written would make the header and body disagree.
            oprot.writeListBegin(new TList(TType.STRUCT, this.properties.size()));
            it = this.properties.iterator();

            while(it.hasNext()) {
                Property _iter44 = (Property)it.next();
                _iter44.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        if (this.devicesInvolved != null && this.devicesInvolved != null) {
            oprot.writeFieldBegin(DEVICES_INVOLVED_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.devicesInvolved.size()));
            it = this.devicesInvolved.iterator();

            while(it.hasNext()) {
                Device _iter45 = (Device)it.next();
                _iter45.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        if (this.storeId != null && this.storeId != null) {
            oprot.writeFieldBegin(STORE_ID_FIELD_DESC);
            oprot.writeString(this.storeId);
            oprot.writeFieldEnd();
        }

        if (this.applicationId != null && this.applicationId != null) {
            oprot.writeFieldBegin(APPLICATION_ID_FIELD_DESC);
            oprot.writeString(this.applicationId);
            oprot.writeFieldEnd();
        }

        // The stop marker is what read looks for to end its loop; without it a reader would keep
        // consuming headers past this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Builds a readable form in which key and type are always printed, as null if unset, while the
     * other five fields appear only when set. For example, new WPActivity(k, t) prints as
     * WPActivity(key:k, type:t).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("WPActivity(");
        boolean first = true;
        sb.append("key:");
        if (this.key == null) {
            sb.append("null");
        } else {
            sb.append(this.key);
        }

        // Key is always printed, so first is false from here on and every later field printed gets
        // a leading comma separator.
        first = false;
        if (!first) {
            sb.append(", ");
        }

        sb.append("type:");
        if (this.type == null) {
            sb.append("null");
        } else {
            sb.append(this.type);
        }

        first = false;
        // Optional fields are printed only when non-null, so the inner null branch is never taken
        // and "null" never appears for these five.
        if (this.accessLevel != null) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("accessLevel:");
            if (this.accessLevel == null) {
                sb.append("null");
            } else {
                sb.append(this.accessLevel);
            }

            first = false;
        }

        if (this.properties != null) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("properties:");
            if (this.properties == null) {
                sb.append("null");
            } else {
                sb.append(this.properties);
            }

            first = false;
        }

        if (this.devicesInvolved != null) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("devicesInvolved:");
            if (this.devicesInvolved == null) {
                sb.append("null");
            } else {
                sb.append(this.devicesInvolved);
            }

            first = false;
        }

        if (this.storeId != null) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("storeId:");
            if (this.storeId == null) {
                sb.append("null");
            } else {
                sb.append(this.storeId);
            }

            first = false;
        }

        if (this.applicationId != null) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("applicationId:");
            if (this.applicationId == null) {
                sb.append("null");
            } else {
                sb.append(this.applicationId);
            }

            first = false;
        }

        // Closes the parenthesis opened with the class name at the start of the buffer.
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so read and write accept any mix of set and unset fields, including a
     * record where every field is null.
     */
    public void validate() throws TException {
    }
}

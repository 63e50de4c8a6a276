/*
 * Holds one Property together with two lists of DeviceCallback entries, a valid list and an
 * invalid list, and moves them to and from a Thrift protocol as a struct with field ids 1, 2 and
 * 3. A field counts as set only while it is non-null, and the isSet, unset and setIsSet methods,
 * equals, hashCode, compareTo and write all test presence that way, so clearing a field means
 * nulling it. read fills fields from the stream and calls validate at the STOP marker, while write
 * calls validate first and emits only non-null fields. The copy constructor and deepCopy build new
 * Property and DeviceCallback objects instead of sharing the other instance's elements.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.DeviceCallback;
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
 * Implements raw Comparable, so compareTo takes any Object and orders objects of different classes
 * by class name before looking at fields.
 */
public class PropertySubscribers implements Serializable, TSerializable, Comparable {
    public Property property;
    /**
     * Both subscriber lists are public and mutable, so callers may replace or edit them directly;
     * a null list means the field is absent, while an empty list is still a set field and is
     * written as a zero-length list.
     */
    public List<DeviceCallback> validSubscribers;
    public List<DeviceCallback> invalidSubscribers;
    /**
     * These descriptors give the wire type and id used by write, while read matches incoming
     * fields on id alone, so the ids here must stay in step with the switch cases in read.
     */
    private static final TField PROPERTY_FIELD_DESC = new TField("property", TType.STRUCT, (short) 1);
    private static final TField VALID_SUBSCRIBERS_FIELD_DESC = new TField("validSubscribers", TType.LIST, (short) 2);
    private static final TField INVALID_SUBSCRIBERS_FIELD_DESC = new TField("invalidSubscribers", TType.LIST, (short) 3);

    public PropertySubscribers() {
    }

    /**
     * Leaves invalidSubscribers null, so an instance built this way reports field 3 as unset and
     * writes no field 3; the given list is stored by reference, not copied.
     */
    public PropertySubscribers(Property property, List<DeviceCallback> validSubscribers) {
        this();
        this.property = property;
        this.validSubscribers = validSubscribers;
    }

    /**
     * A field that is null in other stays null here, and each non-null list is rebuilt element by
     * element through the DeviceCallback copy constructor, so later edits to this instance's lists
     * or elements do not reach other.
     */
    public PropertySubscribers(PropertySubscribers other) {
        if (other.isSetProperty()) {
            this.property = new Property(other.property);
        }

        // The same three locals serve both list copies below, which is why they are declared once
        // outside the two blocks.
        List list;
        Iterator iterator;
        DeviceCallback other_element;
        if (other.isSetValidSubscribers()) {
            list = new ArrayList();
            iterator = other.validSubscribers.iterator();

            while(iterator.hasNext()) {
                other_element = (DeviceCallback)iterator.next();
                list.add(new DeviceCallback(other_element));
            }

            this.validSubscribers = list;
        }

        if (other.isSetInvalidSubscribers()) {
            list = new ArrayList();
            iterator = other.invalidSubscribers.iterator();

            while(iterator.hasNext()) {
                other_element = (DeviceCallback)iterator.next();
                list.add(new DeviceCallback(other_element));
            }

            this.invalidSubscribers = list;
        }

    }

    public PropertySubscribers deepCopy() {
        return new PropertySubscribers(this);
    }

    /**
     * Returns every field to the unset state by nulling it; nothing is reset to a default value.
     */
    public void clear() {
        this.property = null;
        this.validSubscribers = null;
        this.invalidSubscribers = null;
    }

    public Property getProperty() {
        return this.property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public void unsetProperty() {
        this.property = null;
    }

    public boolean isSetProperty() {
        return this.property != null;
    }

    /**
     * Passing true does nothing, because a field only becomes set when a value is assigned;
     * passing false nulls it.
     */
    public void setPropertyIsSet(boolean value) {
        if (!value) {
            this.property = null;
        }

    }

    /**
     * Returns 0 for an absent list as well as for an empty one, so isSetValidSubscribers is needed
     * to tell the two apart.
     */
    public int getValidSubscribersSize() {
        return this.validSubscribers == null ? 0 : this.validSubscribers.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is absent, so callers must check
     * for null before looping.
     */
    public Iterator<DeviceCallback> getValidSubscribersIterator() {
        return this.validSubscribers == null ? null : this.validSubscribers.iterator();
    }

    /**
     * Creates the list on the first add, which turns the field from unset to set; no duplicate
     * check is made, so adding the same callback twice stores it twice.
     */
    public void addToValidSubscribers(DeviceCallback elem) {
        if (this.validSubscribers == null) {
            this.validSubscribers = new ArrayList();
        }

        this.validSubscribers.add(elem);
    }

    public List<DeviceCallback> getValidSubscribers() {
        return this.validSubscribers;
    }

    public void setValidSubscribers(List<DeviceCallback> validSubscribers) {
        this.validSubscribers = validSubscribers;
    }

    public void unsetValidSubscribers() {
        this.validSubscribers = null;
    }

    public boolean isSetValidSubscribers() {
        return this.validSubscribers != null;
    }

    public void setValidSubscribersIsSet(boolean value) {
        if (!value) {
            this.validSubscribers = null;
        }

    }

    /**
     * Same rule as the valid list: an absent list and an empty one both report 0.
     */
    public int getInvalidSubscribersSize() {
        return this.invalidSubscribers == null ? 0 : this.invalidSubscribers.size();
    }

    public Iterator<DeviceCallback> getInvalidSubscribersIterator() {
        return this.invalidSubscribers == null ? null : this.invalidSubscribers.iterator();
    }

    /**
     * Lazily creates the invalid list on first add, just as addToValidSubscribers does for the
     * valid list.
     */
    public void addToInvalidSubscribers(DeviceCallback elem) {
        if (this.invalidSubscribers == null) {
            this.invalidSubscribers = new ArrayList();
        }

        this.invalidSubscribers.add(elem);
    }

    public List<DeviceCallback> getInvalidSubscribers() {
        return this.invalidSubscribers;
    }

    public void setInvalidSubscribers(List<DeviceCallback> invalidSubscribers) {
        this.invalidSubscribers = invalidSubscribers;
    }

    public void unsetInvalidSubscribers() {
        this.invalidSubscribers = null;
    }

    public boolean isSetInvalidSubscribers() {
        return this.invalidSubscribers != null;
    }

    public void setInvalidSubscribersIsSet(boolean value) {
        if (!value) {
            this.invalidSubscribers = null;
        }

    }

    /**
     * Delegates to the typed overload after an instanceof check, so null or an object of another
     * type is never equal.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof PropertySubscribers ? this.equals((PropertySubscribers)that) : false;
        }
    }

    /**
     * Checks the three fields in id order; for each, both sides must agree on presence, and values
     * are compared with equals only when both are present. Two absent fields count as equal, so
     * two freshly constructed instances are equal. Lists compare with List.equals, which is
     * order-sensitive: [a, b] and [b, a] are unequal.
     */
    public boolean equals(PropertySubscribers that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_property = this.isSetProperty();
            boolean that_present_property = that.isSetProperty();
            if (this_present_property || that_present_property) {
                if (!this_present_property || !that_present_property) {
                    return false;
                }

                if (!this.property.equals(that.property)) {
                    return false;
                }
            }

            boolean this_present_validSubscribers = this.isSetValidSubscribers();
            boolean that_present_validSubscribers = that.isSetValidSubscribers();
            if (this_present_validSubscribers || that_present_validSubscribers) {
                if (!this_present_validSubscribers || !that_present_validSubscribers) {
                    return false;
                }

                if (!this.validSubscribers.equals(that.validSubscribers)) {
                    return false;
                }
            }

            boolean this_present_invalidSubscribers = this.isSetInvalidSubscribers();
            boolean that_present_invalidSubscribers = that.isSetInvalidSubscribers();
            if (this_present_invalidSubscribers || that_present_invalidSubscribers) {
                if (!this_present_invalidSubscribers || !that_present_invalidSubscribers) {
                    return false;
                }

                if (!this.invalidSubscribers.equals(that.invalidSubscribers)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Feeds a presence flag before each value, which keeps hashCode in line with equals: an absent
     * field and a present one contribute different flags, and equal instances feed the same
     * sequence.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_property = this.isSetProperty();
        builder.append(present_property);
        if (present_property) {
            builder.append(this.property);
        }

        boolean present_validSubscribers = this.isSetValidSubscribers();
        builder.append(present_validSubscribers);
        if (present_validSubscribers) {
            builder.append(this.validSubscribers);
        }

        boolean present_invalidSubscribers = this.isSetInvalidSubscribers();
        builder.append(present_invalidSubscribers);
        if (present_invalidSubscribers) {
            builder.append(this.invalidSubscribers);
        }

        return builder.toHashCode();
    }

    /**
     * A null argument fails at otherObject.getClass(). For the same class, fields are compared in
     * id order: presence flags first, so with TBaseHelper's boolean ordering an unset field sorts
     * before a set one, and values only when both sides are set. The first non-zero result is
     * returned.
     */
    public int compareTo(Object otherObject) {
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            PropertySubscribers other = (PropertySubscribers)otherObject;
            int lastComparison = 0;
            lastComparison = TBaseHelper.compareTo(this.isSetProperty(), other.isSetProperty());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetProperty()) {
                    // Only reached when both sides hold a property, because a presence mismatch
                    // has already returned above.
                    lastComparison = this.property.compareTo(other.property);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = TBaseHelper.compareTo(this.isSetValidSubscribers(), other.isSetValidSubscribers());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetValidSubscribers()) {
                        // TBaseHelper compares lists by size first and then element by element, so
                        // a shorter list sorts first whatever its contents.
                        lastComparison = TBaseHelper.compareTo(this.validSubscribers, other.validSubscribers);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = TBaseHelper.compareTo(this.isSetInvalidSubscribers(), other.isSetInvalidSubscribers());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetInvalidSubscribers()) {
                            lastComparison = TBaseHelper.compareTo(this.invalidSubscribers, other.invalidSubscribers);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Dispatches on field id until the STOP marker. A known id arriving with an unexpected wire
     * type, and any unknown id, is skipped with TProtocolUtil.skip so the stream stays aligned for
     * the next field. Nothing is cleared beforehand, so fields missing from the input keep their
     * earlier values, and a repeated id replaces the value read before it.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while(true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                // validate has no checks, so a struct with every field absent is accepted.
                this.validate();
                return;
            }

            TList list;
            switch(field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.property = new Property();
                        this.property.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }

                    list = iprot.readListBegin();
                    // Pre-sizes the list from the count in the list header, and the loop then
                    // reads exactly that many nested DeviceCallback structs before readListEnd; a
                    // header count of 2 consumes two structs.
                    this.validSubscribers = new ArrayList(list.size);

                    for(int i = 0; i < list.size; ++i) {
                        DeviceCallback callback = new DeviceCallback();
                        callback.read(iprot);
                        this.validSubscribers.add(callback);
                    }

                    iprot.readListEnd();
                    break;
                case 3:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }

                    list = iprot.readListBegin();
                    // Built the same way as the valid list, from the header count and one nested
                    // struct per element.
                    this.invalidSubscribers = new ArrayList(list.size);

                    for(int i = 0; i < list.size; ++i) {
                        DeviceCallback callback = new DeviceCallback();
                        callback.read(iprot);
                        this.invalidSubscribers.add(callback);
                    }

                    iprot.readListEnd();
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }

            iprot.readFieldEnd();
        }
    }

    /**
     * Each non-null field is framed by writeFieldBegin and writeFieldEnd, and the struct ends with
     * a STOP marker. Each list header declares STRUCT elements and the list size taken before
     * iterating, so a list must not change size while it is being written or the count would not
     * match the elements emitted.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        TStruct struct = new TStruct("PropertySubscribers");
        oprot.writeStructBegin(struct);
        TField field;
        if (this.property != null) {
            field = PROPERTY_FIELD_DESC;
            oprot.writeFieldBegin(field);
            this.property.write(oprot);
            oprot.writeFieldEnd();
        }

        if (this.validSubscribers != null) {
            field = VALID_SUBSCRIBERS_FIELD_DESC;
            oprot.writeFieldBegin(field);
            oprot.writeListBegin(new TList(TType.STRUCT, this.validSubscribers.size()));
            Iterator iterator = this.validSubscribers.iterator();

            while(iterator.hasNext()) {
                DeviceCallback callback = (DeviceCallback)iterator.next();
                callback.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        if (this.invalidSubscribers != null && this.invalidSubscribers != null) {
            field = INVALID_SUBSCRIBERS_FIELD_DESC;
            oprot.writeFieldBegin(field);
            oprot.writeListBegin(new TList(TType.STRUCT, this.invalidSubscribers.size()));
            Iterator iterator = this.invalidSubscribers.iterator();

            while(iterator.hasNext()) {
                DeviceCallback callback = (DeviceCallback)iterator.next();
                callback.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * property and validSubscribers are always printed, with the literal null when absent, but
     * invalidSubscribers appears only when set. With only property set the text reads
     * PropertySubscribers(property:..., validSubscribers:null).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("PropertySubscribers(");
        boolean first = true;
        sb.append("property:");
        if (this.property == null) {
            sb.append("null");
        } else {
            sb.append(this.property);
        }

        first = false;
        if (!first) {
            sb.append(", ");
        }

        sb.append("validSubscribers:");
        if (this.validSubscribers == null) {
            sb.append("null");
        } else {
            sb.append(this.validSubscribers);
        }

        first = false;
        if (this.isSetInvalidSubscribers()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("invalidSubscribers:");
            if (this.invalidSubscribers == null) {
                sb.append("null");
            } else {
                sb.append(this.invalidSubscribers);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no checks: every field is optional, so read and write accept any mix of null fields.
     */
    public void validate() throws TException {
    }
}

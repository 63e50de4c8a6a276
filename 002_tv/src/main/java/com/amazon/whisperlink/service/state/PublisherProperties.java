/*
 * Pairs a publisher Description with a list of PropertySubscribers entries and moves them to and
 * from a Thrift protocol as a struct with field ids 1 and 2, each list element travelling as a
 * nested struct. A field counts as set only while non-null, and equals, hashCode, compareTo and
 * write all branch on that presence. read fills fields until STOP and then calls validate, while
 * write calls validate first and emits only non-null fields. The copy constructor and deepCopy
 * rebuild the Description and every PropertySubscribers element, and each element in turn copies
 * its own Property and callback lists.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;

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

public class PublisherProperties implements Serializable, TSerializable, Comparable {
    public Description publisher;
    /**
     * Public and mutable; null means the field is absent, while an empty list is still set and is
     * written as a zero-length list.
     */
    public List<PropertySubscribers> propertySubcribers;
    /**
     * read dispatches on these ids, so they must stay in step with its switch cases.
     */
    private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 1);
    private static final TField PROPERTY_SUBCRIBERS_FIELD_DESC = new TField("propertySubcribers", TType.LIST, (short) 2);

    public PublisherProperties() {
    }

    /**
     * Stores both arguments by reference; neither the Description nor the list is copied.
     */
    public PublisherProperties(Description publisher, List<PropertySubscribers> propertySubcribers) {
        this();
        this.publisher = publisher;
        this.propertySubcribers = propertySubcribers;
    }

    /**
     * Each element goes through the PropertySubscribers copy constructor, so the copy shares no
     * list with other at either nesting level; fields absent in other stay null.
     */
    public PublisherProperties(PublisherProperties other) {
        if (other.isSetPublisher()) {
            this.publisher = new Description(other.publisher);
        }

        if (other.isSetPropertySubcribers()) {
            List<PropertySubscribers> __this__propertySubcribers = new ArrayList();
            Iterator iterator = other.propertySubcribers.iterator();

            while(iterator.hasNext()) {
                PropertySubscribers other_element = (PropertySubscribers)iterator.next();
                __this__propertySubcribers.add(new PropertySubscribers(other_element));
            }

            this.propertySubcribers = __this__propertySubcribers;
        }

    }

    public PublisherProperties deepCopy() {
        return new PublisherProperties(this);
    }

    /**
     * Returns both fields to the unset state by nulling them.
     */
    public void clear() {
        this.publisher = null;
        this.propertySubcribers = null;
    }

    public Description getPublisher() {
        return this.publisher;
    }

    public void setPublisher(Description publisher) {
        this.publisher = publisher;
    }

    public void unsetPublisher() {
        this.publisher = null;
    }

    public boolean isSetPublisher() {
        return this.publisher != null;
    }

    /**
     * true has no effect, since only assigning a value makes the field set; false nulls it.
     */
    public void setPublisherIsSet(boolean value) {
        if (!value) {
            this.publisher = null;
        }

    }

    /**
     * Reports 0 both for an absent list and for an empty one; isSetPropertySubcribers tells them
     * apart.
     */
    public int getPropertySubcribersSize() {
        return this.propertySubcribers == null ? 0 : this.propertySubcribers.size();
    }

    /**
     * Returns null, not an empty iterator, when the list is absent.
     */
    public Iterator<PropertySubscribers> getPropertySubcribersIterator() {
        return this.propertySubcribers == null ? null : this.propertySubcribers.iterator();
    }

    /**
     * Creates the list on the first add, making the field set; the same element can be appended
     * more than once.
     */
    public void addToPropertySubcribers(PropertySubscribers elem) {
        if (this.propertySubcribers == null) {
            this.propertySubcribers = new ArrayList();
        }

        this.propertySubcribers.add(elem);
    }

    public List<PropertySubscribers> getPropertySubcribers() {
        return this.propertySubcribers;
    }

    public void setPropertySubcribers(List<PropertySubscribers> propertySubcribers) {
        this.propertySubcribers = propertySubcribers;
    }

    public void unsetPropertySubcribers() {
        this.propertySubcribers = null;
    }

    public boolean isSetPropertySubcribers() {
        return this.propertySubcribers != null;
    }

    public void setPropertySubcribersIsSet(boolean value) {
        if (!value) {
            this.propertySubcribers = null;
        }

    }

    /**
     * Delegates to the typed overload after an instanceof check, so null or any other type is
     * unequal.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof PublisherProperties ? this.equals((PublisherProperties)that) : false;
        }
    }

    /**
     * For each field, a presence mismatch means unequal, both absent means equal, and both present
     * falls through to equals. The list comparison relies on PropertySubscribers.equals for each
     * element and on element order, so the same entries in a different order are unequal.
     */
    public boolean equals(PublisherProperties that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_publisher = this.isSetPublisher();
            boolean that_present_publisher = that.isSetPublisher();
            if (this_present_publisher || that_present_publisher) {
                if (!this_present_publisher || !that_present_publisher) {
                    return false;
                }

                if (!this.publisher.equals(that.publisher)) {
                    return false;
                }
            }

            boolean this_present_propertySubcribers = this.isSetPropertySubcribers();
            boolean that_present_propertySubcribers = that.isSetPropertySubcribers();
            if (this_present_propertySubcribers || that_present_propertySubcribers) {
                if (!this_present_propertySubcribers || !that_present_propertySubcribers) {
                    return false;
                }

                if (!this.propertySubcribers.equals(that.propertySubcribers)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Appends a presence flag ahead of each value so the hash follows the same presence rules as
     * equals.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_publisher = this.isSetPublisher();
        builder.append(present_publisher);
        if (present_publisher) {
            builder.append(this.publisher);
        }

        boolean present_propertySubcribers = this.isSetPropertySubcribers();
        builder.append(present_propertySubcribers);
        if (present_propertySubcribers) {
            builder.append(this.propertySubcribers);
        }

        return builder.toHashCode();
    }

    /**
     * A null argument fails at getClass(). Otherwise, presence is compared before value for each
     * field in id order, so an instance without a publisher sorts ahead of one with it, and the
     * first non-zero result decides.
     */
    public int compareTo(Object otherObject) {
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            PublisherProperties other = (PublisherProperties)otherObject;
            int lastComparison = 0;
            lastComparison = TBaseHelper.compareTo(this.isSetPublisher(), other.isSetPublisher());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetPublisher()) {
                    lastComparison = this.publisher.compareTo(other.publisher);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = TBaseHelper.compareTo(this.isSetPropertySubcribers(), other.isSetPropertySubcribers());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetPropertySubcribers()) {
                        // Lists are compared by size and then element by element using
                        // PropertySubscribers.compareTo.
                        lastComparison = TBaseHelper.compareTo(this.propertySubcribers, other.propertySubcribers);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    return 0;
                }
            }
        }
    }

    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while(true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            TList list;
            switch(field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.publisher = new Description();
                        this.publisher.read(iprot);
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
                    // The header count fixes how many nested PropertySubscribers structs are read;
                    // each one runs its own read loop down to its own STOP marker before the next
                    // element starts.
                    this.propertySubcribers = new ArrayList(list.size);

                    for(int i = 0; i < list.size; ++i) {
                        PropertySubscribers subscribers = new PropertySubscribers();
                        subscribers.read(iprot);
                        this.propertySubcribers.add(subscribers);
                    }

                    iprot.readListEnd();
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    /**
     * Only non-null fields are emitted, followed by a STOP marker. The list header carries the
     * size taken before iteration, so the list must stay the same length while it is written.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        TStruct struct = new TStruct("PublisherProperties");
        oprot.writeStructBegin(struct);
        TField field;
        if (this.publisher != null) {
            field = PUBLISHER_FIELD_DESC;
            oprot.writeFieldBegin(field);
            this.publisher.write(oprot);
            oprot.writeFieldEnd();
        }

        if (this.propertySubcribers != null) {
            field = PROPERTY_SUBCRIBERS_FIELD_DESC;
            oprot.writeFieldBegin(field);
            // Each element is written through PropertySubscribers.write, which runs that element's
            // validate and emits only its non-null fields.
            oprot.writeListBegin(new TList(TType.STRUCT, this.propertySubcribers.size()));
            Iterator iterator = this.propertySubcribers.iterator();

            while(iterator.hasNext()) {
                PropertySubscribers subscribers = (PropertySubscribers)iterator.next();
                subscribers.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Both fields are always printed, with the literal null for an absent one; each list element
     * prints through its own toString, which leaves out an absent invalid list.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("PublisherProperties(");
        boolean first = true;
        sb.append("publisher:");
        if (this.publisher == null) {
            sb.append("null");
        } else {
            sb.append(this.publisher);
        }

        first = false;
        if (!first) {
            sb.append(", ");
        }

        sb.append("propertySubcribers:");
        if (this.propertySubcribers == null) {
            sb.append("null");
        } else {
            sb.append(this.propertySubcribers);
        }

        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no checks, so both fields are optional for read and write.
     */
    public void validate() throws TException {
    }
}

/*
 * Wraps one optional list of Description structs as an Apache Thrift struct with field id 1 and
 * serializes it to and from a TProtocol. Presence means the list is non-null, so a null list and
 * an empty list differ: the empty one is written with a zero-length list header and is unequal to
 * null. read builds each element through Description.read and write emits each through
 * Description.write. The copy constructor gives every element its own Description.
 */
package com.amazon.whisperlink.service;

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

public class DescriptionList implements TSerializable, Comparable, Serializable {
    private static final TField SERVICES_FIELD_DESC = new TField("services", TType.LIST, (short) 1);
    public List<Description> services;

    public DescriptionList() {
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through this
     * object; setServices does the same.
     */
    public DescriptionList(List<Description> services) {
        this();
        this.services = services;
    }

    /**
     * Rebuilds the list element by element through Description's copy constructor, keeping the
     * order; a null source list leaves services null.
     */
    public DescriptionList(DescriptionList __this__toCopy) {
        if (__this__toCopy.services != null) {
            List<Description> __this__services = new ArrayList<>();
            for (Description other_element : __this__toCopy.services) {
                __this__services.add(new Description(other_element));
            }
            this.services = __this__services;
        }
    }

    public DescriptionList deepCopy() {
        return new DescriptionList(this);
    }

    public void clear() {
        this.services = null;
    }

    public int getServicesSize() {
        if (this.services == null) {
            return 0;
        }
        return this.services.size();
    }

    /**
     * Returns null rather than an empty iterator when services is unset, so callers must check
     * before iterating; getServicesSize returns 0 in that same case.
     */
    public Iterator<Description> getServicesIterator() {
        if (this.services == null) {
            return null;
        }
        return this.services.iterator();
    }

    /**
     * Creates the list on first use, so adding to an unset list turns it into a present
     * one-element list.
     */
    public void addToServices(Description elem) {
        if (this.services == null) {
            this.services = new ArrayList();
        }
        this.services.add(elem);
    }

    public List<Description> getServices() {
        return this.services;
    }

    public void setServices(List<Description> services) {
        this.services = services;
    }

    public void unsetServices() {
        this.services = null;
    }

    public boolean isSetServices() {
        return this.services != null;
    }

    public void setServicesIsSet(boolean value) {
        if (!value) {
            this.services = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DescriptionList) {
            return equals((DescriptionList) that);
        }
        return false;
    }

    public boolean equals(DescriptionList that) {
        if (that == null) {
            return false;
        }
        boolean this_present_services = this.services != null;
        boolean that_present_services = that.services != null;
        // Both absent counts as equal; otherwise both lists must be present and List.equals must
        // hold, which compares elements pairwise in order.
        if (!this_present_services && !that_present_services) {
            return true;
        }
        if (this_present_services && that_present_services && this.services.equals(that.services)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_services = this.services != null;
        builder.append(present_services);
        if (present_services) {
            builder.append(this.services);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            int lastComparison;
            DescriptionList typedOther = (DescriptionList) otherObject;
            // Presence decides first, with an absent list sorting before a present one. Two absent
            // lists compare as 0, and two present lists are ordered by TBaseHelper.compareTo.
            int lastComparison2 = TBaseHelper.compareTo(this.services != null, typedOther.services != null);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
            if (this.services == null || (lastComparison = TBaseHelper.compareTo((List) this.services, (List) typedOther.services)) == 0) {
                return 0;
            }
            return lastComparison;
        }
        return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case 1:
                        if (field.type == TType.LIST) {
                            // The list header gives the element count, and the loop reads exactly
                            // that many Description structs. The new list replaces any list the
                            // object already held.
                            TList list = iprot.readListBegin();
                            this.services = new ArrayList(list.size);
                            for (int i = 0; i < list.size; i++) {
                                Description description = new Description();
                                description.read(iprot);
                                this.services.add(description);
                            }
                            iprot.readListEnd();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                validate();
                return;
            }
        }
    }

    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DescriptionList"));
        if (this.services != null) {
            oprot.writeFieldBegin(SERVICES_FIELD_DESC);
            // The header declares STRUCT elements and the current size, which must match the
            // number of elements written next so that read stays in step.
            oprot.writeListBegin(new TList(TType.STRUCT, this.services.size()));
            for (Description description : this.services) {
                description.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("DescriptionList(");
        buffer.append("services:");
        if (this.services == null) {
            buffer.append("null");
        } else {
            buffer.append(this.services);
        }
        buffer.append(")");
        return buffer.toString();
    }

    public void validate() throws TException {
    }
}

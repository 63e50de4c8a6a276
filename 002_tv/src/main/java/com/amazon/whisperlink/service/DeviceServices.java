/*
 * Holds a Thrift struct that pairs a Device with a list of Description entries, and reads or
 * writes it through a TProtocol. Null marks a field as unset, and equals, hashCode, compareTo,
 * write and toString each test that first. On the wire the list is framed by its element type and
 * count, so read builds an ArrayList of that size and reads that many Description structs in turn.
 * The copy constructor copies each list element, while the two-argument constructor and
 * setServices keep the caller's list itself.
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

public class DeviceServices implements Serializable, TSerializable, Comparable{
    public Device device;
    public List<Description> services;
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short)1);
    private static final TField SERVICES_FIELD_DESC = new TField("services", TType.LIST, (short)2);

    public DeviceServices() {}

    /**
     * Stores the given list reference, so later changes the caller makes to that list show up
     * here.
     */
    public DeviceServices(Device device, List<Description> services) {
        this();
        this.device = device;
        this.services = services;
    }

    /**
     * Builds a fresh ArrayList and copies each Description in iteration order, so the copy and
     * other share no list and no elements.
     */
    public DeviceServices(DeviceServices other) {
        if(other.device != null) {
            this.device = new Device(other.device);
        }

        if(other.services != null) {
            ArrayList __this__services = new ArrayList ();
            Iterator otherIterator = other.services.iterator();

            while(otherIterator.hasNext()) {
                Description other_element = (Description) otherIterator.next();
                __this__services.add(new Description(other_element));
            }

            this.services = __this__services;
        }

    }

    public DeviceServices deepCopy() {
        return new DeviceServices(this);
    }

    public void clear() {
        this.device = null;
        this.services = null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void unsetDevice() {
        this.device = null;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    public void setDeviceIsSet(boolean value) {
        if(!value) {
            this.device = null;
        }

    }

    /**
     * Returns 0 both for an unset list and for an empty one; use isSetServices to tell the two
     * apart.
     */
    public int getServicesSize() {
        return this.services == null?0:this.services.size();
    }

    /**
     * Returns null, not an empty iterator, when the list is unset, so callers must check for null
     * before looping.
     */
    public Iterator<Description> getServicesIterator() {
        return this.services == null?null:this.services.iterator();
    }

    /**
     * Creates the list on the first add, which also makes isSetServices return true.
     */
    public void addToServices(Description elem) {
        if(this.services == null) {
            this.services = new ArrayList ();
        }

        this.services.add(elem);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this object.
     */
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
        if(!value) {
            this.services = null;
        }

    }

    public boolean equals(Object that) {
        if(that == null) {
            return false;
        } else {
            return that instanceof DeviceServices?this.equals((DeviceServices)that):false;
        }
    }

    public boolean equals(DeviceServices that) {
        if(that == null) {
            return false;
        } else {
            boolean this_present_device = this.device != null;
            boolean that_present_device = that.device != null;
            if(this_present_device || that_present_device) {
                if(!this_present_device || !that_present_device) {
                    return false;
                }

                if(!this.device.equals(that.device)) {
                    return false;
                }
            }

            // Lists are compared with List.equals, which needs the same size and equal elements in
            // the same order.
            boolean this_present_services = this.services != null;
            boolean that_present_services = that.services != null;
            if(this_present_services || that_present_services) {
                if(!this_present_services || !that_present_services) {
                    return false;
                }

                if(!this.services.equals(that.services)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * The presence flag comes before each value, as in equals, so an unset list and an empty list
     * hash differently.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_device = this.device != null;
        builder.append(present_device);
        if(present_device) {
            builder.append(this.device);
        }

        boolean present_services = this.services != null;
        builder.append(present_services);
        if(present_services) {
            builder.append(this.services);
        }

        return builder.toHashCode();
    }

    /**
     * An object of another class sorts by class name. Otherwise device presence and value are
     * compared first, then services presence and value, and the first non-zero result wins. Values
     * are compared only when both sides have the field set.
     */
    public int compareTo(Object otherObject) {
        if(!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            DeviceServices typedOther = (DeviceServices)otherObject;
            int lastComparison = 0;
            lastComparison = TBaseHelper.compareTo(this.isSetDevice(), typedOther.isSetDevice());
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                if(this.isSetDevice()) {
                    lastComparison = this.device.compareTo(typedOther.device);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = TBaseHelper.compareTo(this.isSetServices(), typedOther.isSetServices());
                if(lastComparison != 0) {
                    return lastComparison;
                } else {
                    if(this.isSetServices()) {
                        lastComparison = TBaseHelper.compareTo(this.services, typedOther.services);
                        if(lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    return 0;
                }
            }
        }
    }

    /**
     * If field 2 arrives, any existing list is replaced rather than added to, and an absent field
     * keeps its current value.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();

        while(true) {
            field = iprot.readFieldBegin();
            if(field.type == TType.STOP) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            switch(field.id) {
                case 1:
                    if(field.type == TType.STRUCT) {
                        this.device = new Device();
                        this.device.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if(field.type == TType.LIST) {
                        TList _list16 = iprot.readListBegin();
                        // Presizes the list with the count from the list header, then reads each
                        // element as a full Description struct in order.
                        this.services = new ArrayList (_list16.size);

                        for(int _i18 = 0; _i18 < _list16.size; ++_i18) {
                            Description _elem17;
                            _elem17 = new Description();
                            _elem17.read(iprot);
                            this.services.add(_elem17);
                        }

                        // readListEnd closes the list before readFieldEnd closes the field,
                        // matching the order write uses.
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(new TStruct("DeviceServices"));
        if(this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }

        if(this.services != null) {
            oprot.writeFieldBegin(SERVICES_FIELD_DESC);
            // The header records STRUCT as the element type and the current size, and the loop
            // then writes exactly that many elements. The list must not change while write runs,
            // or the count and the elements would disagree.
            oprot.writeListBegin(new TList(TType.STRUCT, this.services.size()));
            Iterator servicesIterator = this.services.iterator();

            while(servicesIterator.hasNext()) {
                Description _iter19 = (Description)servicesIterator.next();
                _iter19.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Both fields always appear, and the list prints through its own toString. For example, an
     * unset device and an empty ArrayList give DeviceServices(device:null, services:[]).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("DeviceServices(");
        boolean first = true;
        sb.append("device:");
        if(this.device == null) {
            sb.append("null");
        } else {
            sb.append(this.device);
        }

        first = false;
        if(!first) {
            sb.append(", ");
        }

        sb.append("services:");
        if(this.services == null) {
            sb.append("null");
        } else {
            sb.append(this.services);
        }

        first = false;
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}

/*
 * A Thrift struct pairing a publisher Device (field 1) with a list of PublisherProperties (field
 * 2); StateProvider's getWPENInfo_result reads and writes lists of it. Both fields are nullable
 * references, and "set" just means non-null, so the isSet, unset and IsSet methods as well as
 * equals, hashCode, compareTo and write all branch on null. The copy constructor builds
 * independent copies of the device and of each list element through their own copy constructors.
 * read and write walk the fields by id and call validate, whose body is empty here.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Device;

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
 * Implements raw Comparable, so compareTo takes Object and casts after checking the class.
 */
public class WPENInfo implements Serializable, TSerializable, Comparable {
    private static final TField PUBLISHER_DEVICE_FIELD_DESC = new TField("publisherDevice", TType.STRUCT, (short) 1);
    private static final TField PUBLISHER_PROPS_FIELD_DESC = new TField("publisherProps", TType.LIST, (short) 2);
    public Device publisherDevice;
    public List<PublisherProperties> publisherProps;

    public WPENInfo() {
    }

    /**
     * Stores the given references as they are, so the caller and this object share the same list.
     */
    public WPENInfo(Device publisherDevice, List<PublisherProperties> publisherProps) {
        this();
        this.publisherDevice = publisherDevice;
        this.publisherProps = publisherProps;
    }

    /**
     * Deep copy: a null field stays null, and a present list is rebuilt element by element, so
     * later edits to other do not show here.
     */
    public WPENInfo(WPENInfo other) {
        if (other.publisherDevice != null) {
            this.publisherDevice = new Device(other.publisherDevice);
        }
        if (other.publisherProps != null) {
            List<PublisherProperties> publisherPropsCopy = new ArrayList<>();
            for (PublisherProperties element : other.publisherProps) {
                publisherPropsCopy.add(new PublisherProperties(element));
            }
            this.publisherProps = publisherPropsCopy;
        }
    }

    public WPENInfo deepCopy() {
        return new WPENInfo(this);
    }

    public void clear() {
        this.publisherDevice = null;
        this.publisherProps = null;
    }

    public Device getPublisherDevice() {
        return this.publisherDevice;
    }

    public void setPublisherDevice(Device publisherDevice) {
        this.publisherDevice = publisherDevice;
    }

    public void unsetPublisherDevice() {
        this.publisherDevice = null;
    }

    public boolean isSetPublisherDevice() {
        return this.publisherDevice != null;
    }

    /**
     * Only false has an effect (it clears the field); true does nothing, since being set is
     * derived from non-null.
     */
    public void setPublisherDeviceIsSet(boolean value) {
        if (!value) {
            this.publisherDevice = null;
        }
    }

    /**
     * An unset list counts as size 0.
     */
    public int getPublisherPropsSize() {
        return this.publisherProps == null ? 0 : this.publisherProps.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check for
     * null.
     */
    public Iterator<PublisherProperties> getPublisherPropsIterator() {
        if (this.publisherProps == null) {
            return null;
        }
        return this.publisherProps.iterator();
    }

    /**
     * Creates the list on the first add, which also makes the field count as set.
     */
    public void addToPublisherProps(PublisherProperties elem) {
        if (this.publisherProps == null) {
            this.publisherProps = new ArrayList<>();
        }
        this.publisherProps.add(elem);
    }

    public List<PublisherProperties> getPublisherProps() {
        return this.publisherProps;
    }

    public void setPublisherProps(List<PublisherProperties> publisherProps) {
        this.publisherProps = publisherProps;
    }

    public void unsetPublisherProps() {
        this.publisherProps = null;
    }

    public boolean isSetPublisherProps() {
        return this.publisherProps != null;
    }

    public void setPublisherPropsIsSet(boolean value) {
        if (!value) {
            this.publisherProps = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof WPENInfo) {
            return equals((WPENInfo) that);
        }
        return false;
    }

    public boolean equals(WPENInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_publisherDevice = this.publisherDevice != null;
        boolean that_present_publisherDevice = that.publisherDevice != null;
        // Returns false when exactly one side has a device, or when both have one and they differ;
        // two null devices count as equal.
        if ((this_present_publisherDevice || that_present_publisherDevice) && (!this_present_publisherDevice || !that_present_publisherDevice || !this.publisherDevice.equals(that.publisherDevice))) {
            return false;
        }
        boolean this_present_publisherProps = this.publisherProps != null;
        boolean that_present_publisherProps = that.publisherProps != null;
        // Same rule for the list. Two present lists compare with List.equals, element by element
        // and in order, so [a, b] and [b, a] differ.
        return (!this_present_publisherProps && !that_present_publisherProps) || (this_present_publisherProps && that_present_publisherProps && this.publisherProps.equals(that.publisherProps));
    }

    /**
     * A presence flag is mixed in before each value, so objects that are equal under equals hash
     * the same way.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_publisherDevice = this.publisherDevice != null;
        builder.append(present_publisherDevice);
        if (present_publisherDevice) {
            builder.append(this.publisherDevice);
        }
        boolean present_publisherProps = this.publisherProps != null;
        builder.append(present_publisherProps);
        if (present_publisherProps) {
            builder.append(this.publisherProps);
        }
        return builder.toHashCode();
    }

    @Override
    public int compareTo(Object otherObject) {
        // An object of another class is ordered by class name; a null argument throws
        // NullPointerException from getClass.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        WPENInfo other = (WPENInfo) otherObject;
        // Presence is compared first, so an object with no device sorts before one that has a
        // device.
        int lastComparison = TBaseHelper.compareTo(isSetPublisherDevice(), other.isSetPublisherDevice());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Reached with both devices set or both unset; devices are compared only when set.
        if (isSetPublisherDevice() && (lastComparison = this.publisherDevice.compareTo(other.publisherDevice)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSetPublisherProps(), other.isSetPublisherProps());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Lists are compared only when both are present, and the device order takes priority over
        // the list order.
        if (isSetPublisherProps() && (lastComparison = TBaseHelper.compareTo(this.publisherProps, other.publisherProps)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Loops until the STOP field, dispatching by field id; a field with the wrong type or
            // an unknown id is skipped.
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // Replaces any device already held rather than merging into it.
                            this.publisherDevice = new Device();
                            this.publisherDevice.read(iprot);
                            break;
                        }
                    case 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            TList list = iprot.readListBegin();
                            // Replaces any earlier list, sized from the header count, and reads
                            // that many PublisherProperties structs.
                            this.publisherProps = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                PublisherProperties elem = new PublisherProperties();
                                elem.read(iprot);
                                this.publisherProps.add(elem);
                            }
                            iprot.readListEnd();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                // Validation runs only after the whole struct has been consumed.
                validate();
                return;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validation runs before any bytes are written.
        validate();
        oprot.writeStructBegin(new TStruct("WPENInfo"));
        // Null fields are left out of the output, so a reader of the output sees them as unset.
        if (this.publisherDevice != null) {
            oprot.writeFieldBegin(PUBLISHER_DEVICE_FIELD_DESC);
            this.publisherDevice.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.publisherProps != null) {
            oprot.writeFieldBegin(PUBLISHER_PROPS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.publisherProps.size()));
            for (PublisherProperties item : this.publisherProps) {
                item.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Unset fields print as null; for example, an object with no device and an empty list prints
     * WPENInfo(publisherDevice:null, publisherProps:[]).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("WPENInfo(");
        sb.append("publisherDevice:");
        if (this.publisherDevice == null) {
            sb.append("null");
        } else {
            sb.append(this.publisherDevice);
        }
        boolean first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("publisherProps:");
        if (this.publisherProps == null) {
            sb.append("null");
        } else {
            sb.append(this.publisherProps);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks no fields; both read and write call it.
     */
    public void validate() throws TException {
    }
}

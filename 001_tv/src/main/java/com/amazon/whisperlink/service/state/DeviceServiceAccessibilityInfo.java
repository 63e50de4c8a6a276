/*
 * Holds a device together with its last known access level and two lists of service descriptions,
 * one for accessible and one for inaccessible services, and moves that record over a Thrift
 * protocol. Callers fill it through the constructors, setters or addTo methods; write() then
 * streams the fields in id order 1 to 4, and read() rebuilds them from a stream, skipping any id
 * or type it does not expect. Presence is tracked by null for the object fields and by a one-slot
 * boolean array for the int level, and equals, hashCode and compareTo all build on those checks.
 * validate() runs at the end of read() and the start of write(), and has an empty body.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class DeviceServiceAccessibilityInfo implements TBase, Serializable {
    /**
     * Field descriptors pair each wire name with its type and id; read() matches on the ids 1 to
     * 4, and write() emits them in that id order rather than the order declared here.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
    private static final TField ACCESSIBLE_SERVICES_FIELD_DESC = new TField("accessibleServices", TType.LIST, (short) 3);
    private static final TField INACCESSIBLE_SERVICES_FIELD_DESC = new TField("inaccessibleServices", TType.LIST, (short) 4);
    private static final TField LAST_KNOWN_ACCESS_LEVEL_FIELD_DESC = new TField("lastKnownAccessLevel", TType.I32, (short) 2);
    /**
     * Index of the level's flag inside __isset_vector; the accessors below use the literal 0
     * directly.
     */
    private static final int __LASTKNOWNACCESSLEVEL_ISSET_ID = 0;
    public List<Description> accessibleServices;
    public Device device;

    /**
     * An int cannot be null, so this array records whether lastKnownAccessLevel was set; slot 0 is
     * its only slot.
     */
    private boolean[] __isset_vector;
    public List<Description> inaccessibleServices;
    public int lastKnownAccessLevel;

    public DeviceServiceAccessibilityInfo() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks the level as set and stores both references as given, without copying them;
     * inaccessibleServices stays null.
     */
    public DeviceServiceAccessibilityInfo(Device device, int lastKnownAccessLevel, List<Description> accessibleServices) {
        this();
        this.device = device;
        this.lastKnownAccessLevel = lastKnownAccessLevel;
        setLastKnownAccessLevelIsSet(true);
        this.accessibleServices = accessibleServices;
    }

    /**
     * Deep copy: the isset flags are copied, and the device and each list element are rebuilt
     * through their own copy constructors, so later edits to the copy do not reach the source's
     * lists or elements.
     */
    public DeviceServiceAccessibilityInfo(DeviceServiceAccessibilityInfo other) {
        this.__isset_vector = new boolean[1];
        // Copies only as many flags as the source array holds, which is one for arrays made by
        // this class.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.device != null) {
            this.device = new Device(other.device);
        }
        this.lastKnownAccessLevel = other.lastKnownAccessLevel;
        if (other.accessibleServices != null) {
            // A null list in the source stays null here, keeping "unset" distinct from an empty
            // list.
            List<Description> __this__accessibleServices = new ArrayList<>();
            for (Description other_element : other.accessibleServices) {
                __this__accessibleServices.add(new Description(other_element));
            }
            this.accessibleServices = __this__accessibleServices;
        }
        if (other.inaccessibleServices != null) {
            List<Description> __this__inaccessibleServices = new ArrayList<>();
            for (Description other_element : other.inaccessibleServices) {
                __this__inaccessibleServices.add(new Description(other_element));
            }
            this.inaccessibleServices = __this__inaccessibleServices;
        }
    }

    /**
     * Returns a new instance built by the copy constructor above, with the same depth of copying.
     */
    public DeviceServiceAccessibilityInfo deepCopy() {
        return new DeviceServiceAccessibilityInfo(this);
    }

    /**
     * Returns every field to its unset state: object fields to null, and the level to 0 with its
     * flag cleared.
     */
    public void clear() {
        this.device = null;
        setLastKnownAccessLevelIsSet(false);
        this.lastKnownAccessLevel = 0;
        this.accessibleServices = null;
        this.inaccessibleServices = null;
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

    /**
     * Passing true does nothing, since a device only counts as set once a non-null value is
     * stored.
     */
    public void setDeviceIsSet(boolean value) {
        if (!value) {
            this.device = null;
        }
    }

    public int getLastKnownAccessLevel() {
        return this.lastKnownAccessLevel;
    }

    public void setLastKnownAccessLevel(int lastKnownAccessLevel) {
        this.lastKnownAccessLevel = lastKnownAccessLevel;
        setLastKnownAccessLevelIsSet(true);
    }

    /**
     * Clears the flag only; the stored number is kept and is still written by write() and compared
     * by equals.
     */
    public void unsetLastKnownAccessLevel() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetLastKnownAccessLevel() {
        return this.__isset_vector[0];
    }

    public void setLastKnownAccessLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Treats an unset list as size 0, so callers need no null check here.
     */
    public int getAccessibleServicesSize() {
        return this.accessibleServices == null ? 0 : this.accessibleServices.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check
     * before looping.
     */
    public Iterator<Description> getAccessibleServicesIterator() {
        if (this.accessibleServices == null) {
            return null;
        }
        return this.accessibleServices.iterator();
    }

    /**
     * Creates the list on first use, so adding to an unset field makes it set; a duplicate element
     * is appended again.
     */
    public void addToAccessibleServices(Description elem) {
        if (this.accessibleServices == null) {
            this.accessibleServices = new ArrayList();
        }
        this.accessibleServices.add(elem);
    }

    public List<Description> getAccessibleServices() {
        return this.accessibleServices;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * this object.
     */
    public void setAccessibleServices(List<Description> accessibleServices) {
        this.accessibleServices = accessibleServices;
    }

    public void unsetAccessibleServices() {
        this.accessibleServices = null;
    }

    public boolean isSetAccessibleServices() {
        return this.accessibleServices != null;
    }

    /**
     * As with the device, only false has an effect: it drops the list.
     */
    public void setAccessibleServicesIsSet(boolean value) {
        if (!value) {
            this.accessibleServices = null;
        }
    }

    /**
     * Same rule as the accessible list: null counts as 0 elements.
     */
    public int getInaccessibleServicesSize() {
        return this.inaccessibleServices == null ? 0 : this.inaccessibleServices.size();
    }

    /**
     * Null when unset, matching getAccessibleServicesIterator.
     */
    public Iterator<Description> getInaccessibleServicesIterator() {
        if (this.inaccessibleServices == null) {
            return null;
        }
        return this.inaccessibleServices.iterator();
    }

    /**
     * Lazily creates the list, so after one call isSetInaccessibleServices() turns true.
     */
    public void addToInaccessibleServices(Description elem) {
        if (this.inaccessibleServices == null) {
            this.inaccessibleServices = new ArrayList();
        }
        this.inaccessibleServices.add(elem);
    }

    public List<Description> getInaccessibleServices() {
        return this.inaccessibleServices;
    }

    public void setInaccessibleServices(List<Description> inaccessibleServices) {
        this.inaccessibleServices = inaccessibleServices;
    }

    public void unsetInaccessibleServices() {
        this.inaccessibleServices = null;
    }

    public boolean isSetInaccessibleServices() {
        return this.inaccessibleServices != null;
    }

    public void setInaccessibleServicesIsSet(boolean value) {
        if (!value) {
            this.inaccessibleServices = null;
        }
    }

    /**
     * Rejects null and other types, then hands off to the typed overload.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof DeviceServiceAccessibilityInfo)) {
            return false;
        }
        return equals((DeviceServiceAccessibilityInfo) that);
    }

    /**
     * Each object field is compared in two steps: if only one side has it, the objects differ; if
     * both have it, the values must be equal; if neither does, the field is skipped.
     */
    public boolean equals(DeviceServiceAccessibilityInfo that) {
        if (that == null) {
            return false;
        }
        boolean present_device = true && isSetDevice();
        boolean present_device2 = true && that.isSetDevice();
        // For example, a null device on both sides passes, while null on one side and a device on
        // the other returns false.
        if ((present_device || present_device2) && !(present_device && present_device2 && this.device.equals(that.device))) {
            return false;
        }
        // The level's presence is fixed to true on both sides, so the raw ints are always compared
        // and its isset flag plays no part here.
        boolean present_lastKnownAccessLevel = true;
        boolean present_lastKnownAccessLevel2 = true;
        if ((present_lastKnownAccessLevel || present_lastKnownAccessLevel2) && (!present_lastKnownAccessLevel || !present_lastKnownAccessLevel2 || this.lastKnownAccessLevel != that.lastKnownAccessLevel)) {
            return false;
        }
        boolean present_accessibleServices = true && isSetAccessibleServices();
        boolean present_accessibleServices2 = true && that.isSetAccessibleServices();
        if ((present_accessibleServices || present_accessibleServices2) && !(present_accessibleServices && present_accessibleServices2 && this.accessibleServices.equals(that.accessibleServices))) {
            return false;
        }
        boolean present_inaccessibleServices = true && isSetInaccessibleServices();
        boolean present_inaccessibleServices2 = true && that.isSetInaccessibleServices();
        // The last field's outcome becomes the return value directly, instead of a further check
        // falling through to true.
        if (present_inaccessibleServices || present_inaccessibleServices2) {
            return present_inaccessibleServices && present_inaccessibleServices2 && this.inaccessibleServices.equals(that.inaccessibleServices);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes in a presence flag before each value so the hash follows the same rules as equals;
        // two objects equal there give the same hash.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_device = true && isSetDevice();
        builder.append(present_device);
        if (present_device) {
            builder.append(this.device);
        }
        // A constant true stands in for the level's presence, matching equals, which treats it as
        // always present.
        builder.append(true);
        builder.append(this.lastKnownAccessLevel);
        boolean present_accessibleServices = true && isSetAccessibleServices();
        builder.append(present_accessibleServices);
        if (present_accessibleServices) {
            builder.append(this.accessibleServices);
        }
        boolean present_inaccessibleServices = true && isSetInaccessibleServices();
        builder.append(present_inaccessibleServices);
        if (present_inaccessibleServices) {
            builder.append(this.inaccessibleServices);
        }
        return builder.toHashCode();
    }

    @Override
    public int compareTo(Object otherObject) {
        // Objects of a different class are ordered by class name; same-class objects are compared
        // field by field in id order.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        DeviceServiceAccessibilityInfo typedOther = (DeviceServiceAccessibilityInfo) otherObject;
        // For each field the presence flags are compared first, through TBaseHelper, so an object
        // lacking a field orders before one that has it; the values are compared only when both
        // have it.
        int lastComparison = TBaseHelper.compareTo(isSetDevice(), typedOther.isSetDevice());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDevice() && (lastComparison = this.device.compareTo(typedOther.device)) != 0) {
            return lastComparison;
        }
        // Unlike equals, this step uses the level's isset flag, so two objects with the same int
        // can still order apart if only one has the flag.
        int lastComparison2 = TBaseHelper.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (this.__isset_vector[0] && (lastComparison2 = TBaseHelper.compareTo(this.lastKnownAccessLevel, typedOther.lastKnownAccessLevel)) != 0) {
            return lastComparison2;
        }
        int lastComparison3 = TBaseHelper.compareTo(isSetAccessibleServices(), typedOther.isSetAccessibleServices());
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (isSetAccessibleServices() && (lastComparison3 = TBaseHelper.compareTo(this.accessibleServices, typedOther.accessibleServices)) != 0) {
            return lastComparison3;
        }
        int lastComparison4 = TBaseHelper.compareTo(isSetInaccessibleServices(), typedOther.isSetInaccessibleServices());
        if (lastComparison4 != 0) {
            return lastComparison4;
        }
        // Returns 0 when the inaccessible lists are both unset or compare equal, otherwise returns
        // their comparison.
        if (!isSetInaccessibleServices() || (lastComparison4 = TBaseHelper.compareTo(this.inaccessibleServices, typedOther.inaccessibleServices)) == 0) {
            return 0;
        }
        return lastComparison4;
    }

    /**
     * Fills this object from the stream until a STOP field; fields absent from the stream keep
     * whatever values they had before the call.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // The switch matches on field id; if a known id arrives with the wrong type, its value
            // is skipped instead of causing an error.
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // A fresh Device replaces any earlier one, and it reads its own nested
                        // struct from the same protocol.
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    }
                case 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.lastKnownAccessLevel = iprot.readI32();
                        // Reading a value marks it as set, so isSetLastKnownAccessLevel() is true
                        // after a stream that carries id 2.
                        setLastKnownAccessLevelIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        TList list = iprot.readListBegin();
                        // The list header gives the element count; each Description then reads
                        // itself in turn, and the new list replaces the old one entirely.
                        this.accessibleServices = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Description elem = new Description();
                            elem.read(iprot);
                            this.accessibleServices.add(elem);
                        }
                        iprot.readListEnd();
                        break;
                    }
                case 4:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        TList list = iprot.readListBegin();
                        // Same pattern as id 3, with each element read through Description.read.
                        this.inaccessibleServices = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Description elem = new Description();
                            elem.read(iprot);
                            this.inaccessibleServices.add(elem);
                        }
                        iprot.readListEnd();
                        break;
                    }
                // Ids this class does not know, for example ones added by a newer peer, are
                // skipped so decoding can go on.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Each field, read or skipped, is closed before the next header is read.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    /**
     * Writes the fields in id order 1 to 4 and ends with a STOP marker, which read() uses to end
     * its loop.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DeviceServiceAccessibilityInfo"));
        // Null object fields are left out of the stream, so a reader keeps its own value for them.
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        // The level is always written, even when its isset flag is false, so the receiver always
        // reads a number, 0 if it was never set.
        oprot.writeFieldBegin(LAST_KNOWN_ACCESS_LEVEL_FIELD_DESC);
        oprot.writeI32(this.lastKnownAccessLevel);
        oprot.writeFieldEnd();
        if (this.accessibleServices != null) {
            oprot.writeFieldBegin(ACCESSIBLE_SERVICES_FIELD_DESC);
            // The list header declares STRUCT elements and the current size, and then each
            // Description writes itself.
            oprot.writeListBegin(new TList(TType.STRUCT, this.accessibleServices.size()));
            for (Description elem : this.accessibleServices) {
                elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // Unlike accessibleServices, this field is omitted from the stream when its list is null.
        if (this.inaccessibleServices != null && this.inaccessibleServices != null) {
            oprot.writeFieldBegin(INACCESSIBLE_SERVICES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.inaccessibleServices.size()));
            for (Description elem : this.inaccessibleServices) {
                elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Prints device, level and accessible list in that order with "null" for unset objects;
        // the inaccessible list appears only when it is non-null.
        StringBuffer sb = new StringBuffer("DeviceServiceAccessibilityInfo(");
        sb.append("device:");
        if (this.device == null) {
            sb.append("null");
        } else {
            sb.append(this.device);
        }
        sb.append(", ");
        sb.append("lastKnownAccessLevel:");
        sb.append(this.lastKnownAccessLevel);
        sb.append(", ");
        sb.append("accessibleServices:");
        if (this.accessibleServices == null) {
            sb.append("null");
        } else {
            sb.append(this.accessibleServices);
        }
        // When the list is null the whole "inaccessibleServices:" part is left out, not printed as
        // null.
        if (this.inaccessibleServices != null) {
            sb.append(", ");
            sb.append("inaccessibleServices:");
            if (this.inaccessibleServices == null) {
                sb.append("null");
            } else {
                sb.append(this.inaccessibleServices);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called by both read() and write(); its body is empty, so neither call can fail here.
     */
    public void validate() throws TException {
    }
}

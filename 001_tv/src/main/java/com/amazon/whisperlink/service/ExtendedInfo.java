/*
 * Holds descriptive strings about a device (major and minor class, manufacturer, model, OS major
 * and minor) plus an optional capabilities Dictionary, and moves them to and from a Thrift
 * protocol stream. Every field is optional, and a field counts as present only when it is
 * non-null. The isSet, unset and setIsSet helpers, equals, hashCode, compareTo, write and toString
 * all rely on that one null test. read walks field headers by id until a STOP marker, and write
 * emits only non-null fields under the same ids 1 to 7, so the two must keep their ids and wire
 * types in step. Both read and write call validate, so any struct-level rule placed there guards
 * both directions.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Comparable is used raw, so compareTo takes Object. The fields are public and each setter only
 * assigns, so state can change through either path with the same effect.
 */
public class ExtendedInfo
        implements TSerializable, Comparable, Serializable
{
    /**
     * Each descriptor carries the name, wire type and id written before a field's value. read
     * matches incoming fields on the id and type only, never on the name.
     */
    private static final TField DEVICE_CLASS_MAJOR_FIELD_DESC = new TField("deviceClassMajor", TType.STRING, (short) 1);

    public String deviceClassMajor;
    private static final TField DEVICE_CLASS_MINOR_FIELD_DESC = new TField("deviceClassMinor", TType.STRING, (short) 2);

    public String deviceClassMinor;
    private static final TField MANUFACTURER_FIELD_DESC = new TField("manufacturer", TType.STRING, (short) 3);

    public String manufacturer;
    private static final TField MODEL_FIELD_DESC = new TField("model", TType.STRING, (short) 4);

    public String model;
    private static final TField OSMAJOR_FIELD_DESC = new TField("OSMajor", TType.STRING, (short) 5);

    public String OSMajor;
    private static final TField OSMINOR_FIELD_DESC = new TField("OSMinor", TType.STRING, (short) 6);

    public String OSMinor;
    /**
     * capabilities is the only nested struct, tagged STRUCT with id 7, so it is read and written
     * by delegating to Dictionary rather than as a string.
     */
    private static final TField CAPABILITIES_FIELD_DESC = new TField("capabilities", TType.STRUCT, (short) 7);

    public Dictionary capabilities;

    /**
     * Every field starts null, meaning unset, so a default instance writes an empty struct holding
     * only the STOP marker.
     */
    public ExtendedInfo()
    {
    }

    /**
     * Sets the six strings but leaves capabilities null, so it has to be set separately. A null
     * argument simply leaves the matching field unset.
     */
    public ExtendedInfo(String deviceClassMajor, String deviceClassMinor, String manufacturer, String model, String OSMajor, String OSMinor)
    {
        this();
        this.deviceClassMajor = deviceClassMajor;
        this.deviceClassMinor = deviceClassMinor;
        this.manufacturer = manufacturer;
        this.model = model;
        this.OSMajor = OSMajor;
        this.OSMinor = OSMinor;
    }

    /**
     * Copies only the fields that are set. Strings are shared, which is harmless because they are
     * immutable, while capabilities goes through the Dictionary constructor instead of sharing the
     * reference. Passing null throws NullPointerException at the first isSet call.
     */
    public ExtendedInfo(ExtendedInfo other)
    {
        if (other.isSetDeviceClassMajor()) {
            this.deviceClassMajor = other.deviceClassMajor;
        }
        if (other.isSetDeviceClassMinor()) {
            this.deviceClassMinor = other.deviceClassMinor;
        }
        if (other.isSetManufacturer()) {
            this.manufacturer = other.manufacturer;
        }
        if (other.isSetModel()) {
            this.model = other.model;
        }
        if (other.isSetOSMajor()) {
            this.OSMajor = other.OSMajor;
        }
        if (other.isSetOSMinor()) {
            this.OSMinor = other.OSMinor;
        }
        if (other.isSetCapabilities()) {
            this.capabilities = new Dictionary(other.capabilities);
        }
    }

    /**
     * Builds the copy through the copy constructor, so it copies exactly as deeply as that
     * constructor does.
     */
    public ExtendedInfo deepCopy()
    {
        return new ExtendedInfo(this);
    }

    /**
     * Nulls all seven fields, returning the object to the all-unset state of the no-arg
     * constructor.
     */
    public void clear()
    {
        this.deviceClassMajor = null;
        this.deviceClassMinor = null;
        this.manufacturer = null;
        this.model = null;
        this.OSMajor = null;
        this.OSMinor = null;
        this.capabilities = null;
    }

    public String getDeviceClassMajor()
    {
        return this.deviceClassMajor;
    }

    /**
     * Stores the value as given; setting null is the same as unsetting the field.
     */
    public void setDeviceClassMajor(String deviceClassMajor)
    {
        this.deviceClassMajor = deviceClassMajor;
    }

    public void unsetDeviceClassMajor()
    {
        this.deviceClassMajor = null;
    }

    /**
     * Presence is tracked only by nullness, with no separate flag, so every isSet check is just a
     * null test.
     */
    public boolean isSetDeviceClassMajor()
    {
        return this.deviceClassMajor != null;
    }

    /**
     * Passing true does nothing, because a flag cannot make a value appear; only false has an
     * effect, which is to clear the field. The other setIsSet methods behave the same way.
     */
    public void setDeviceClassMajorIsSet(boolean value) {
        if (!value)
            this.deviceClassMajor = null;
    }

    public String getDeviceClassMinor()
    {
        return this.deviceClassMinor;
    }

    public void setDeviceClassMinor(String deviceClassMinor)
    {
        this.deviceClassMinor = deviceClassMinor;
    }

    public void unsetDeviceClassMinor()
    {
        this.deviceClassMinor = null;
    }

    public boolean isSetDeviceClassMinor()
    {
        return this.deviceClassMinor != null;
    }

    public void setDeviceClassMinorIsSet(boolean value) {
        if (!value)
            this.deviceClassMinor = null;
    }

    public String getManufacturer()
    {
        return this.manufacturer;
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public void unsetManufacturer()
    {
        this.manufacturer = null;
    }

    public boolean isSetManufacturer()
    {
        return this.manufacturer != null;
    }

    public void setManufacturerIsSet(boolean value) {
        if (!value)
            this.manufacturer = null;
    }

    public String getModel()
    {
        return this.model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public void unsetModel()
    {
        this.model = null;
    }

    public boolean isSetModel()
    {
        return this.model != null;
    }

    public void setModelIsSet(boolean value) {
        if (!value)
            this.model = null;
    }

    public String getOSMajor()
    {
        return this.OSMajor;
    }

    public void setOSMajor(String OSMajor)
    {
        this.OSMajor = OSMajor;
    }

    public void unsetOSMajor()
    {
        this.OSMajor = null;
    }

    public boolean isSetOSMajor()
    {
        return this.OSMajor != null;
    }

    public void setOSMajorIsSet(boolean value) {
        if (!value)
            this.OSMajor = null;
    }

    public String getOSMinor()
    {
        return this.OSMinor;
    }

    public void setOSMinor(String OSMinor)
    {
        this.OSMinor = OSMinor;
    }

    public void unsetOSMinor()
    {
        this.OSMinor = null;
    }

    public boolean isSetOSMinor()
    {
        return this.OSMinor != null;
    }

    public void setOSMinorIsSet(boolean value) {
        if (!value)
            this.OSMinor = null;
    }

    /**
     * Returns the stored reference itself, so changes made through it alter this object.
     */
    public Dictionary getCapabilities()
    {
        return this.capabilities;
    }

    /**
     * Keeps the caller's Dictionary reference rather than a copy, so later changes to that
     * Dictionary show through this object.
     */
    public void setCapabilities(Dictionary capabilities)
    {
        this.capabilities = capabilities;
    }

    public void unsetCapabilities()
    {
        this.capabilities = null;
    }

    public boolean isSetCapabilities()
    {
        return this.capabilities != null;
    }

    public void setCapabilitiesIsSet(boolean value) {
        if (!value)
            this.capabilities = null;
    }

    /**
     * Delegates to the typed overload only for ExtendedInfo instances; null or any other type
     * yields false.
     */
    @Override
    public boolean equals(Object that)
    {
        if (that == null)
            return false;
        if ((that instanceof ExtendedInfo)) {
            return equals((ExtendedInfo) that);
        }
        return false;
    }

    /**
     * Compares the seven fields in declaration order and stops at the first difference. For each
     * field, both unset counts as equal, and one set with one unset is unequal. Values are
     * compared only when both are set, which keeps equals from being called on null. For example,
     * two objects with model null match on model, but null against an empty string do not.
     */
    public boolean equals(ExtendedInfo that)
    {
        if (that == null)
            return false;
        boolean this_present_deviceClassMajor = isSetDeviceClassMajor();
        boolean that_present_deviceClassMajor = that.isSetDeviceClassMajor();
        if ((this_present_deviceClassMajor) || (that_present_deviceClassMajor)) {
            if ((!this_present_deviceClassMajor) || (!that_present_deviceClassMajor))
                return false;
            if (!this.deviceClassMajor.equals(that.deviceClassMajor)) {
                return false;
            }
        }
        boolean this_present_deviceClassMinor = isSetDeviceClassMinor();
        boolean that_present_deviceClassMinor = that.isSetDeviceClassMinor();
        if ((this_present_deviceClassMinor) || (that_present_deviceClassMinor)) {
            if ((!this_present_deviceClassMinor) || (!that_present_deviceClassMinor))
                return false;
            if (!this.deviceClassMinor.equals(that.deviceClassMinor)) {
                return false;
            }
        }
        boolean this_present_manufacturer = isSetManufacturer();
        boolean that_present_manufacturer = that.isSetManufacturer();
        if ((this_present_manufacturer) || (that_present_manufacturer)) {
            if ((!this_present_manufacturer) || (!that_present_manufacturer))
                return false;
            if (!this.manufacturer.equals(that.manufacturer)) {
                return false;
            }
        }
        boolean this_present_model = isSetModel();
        boolean that_present_model = that.isSetModel();
        if ((this_present_model) || (that_present_model)) {
            if ((!this_present_model) || (!that_present_model))
                return false;
            if (!this.model.equals(that.model)) {
                return false;
            }
        }
        boolean this_present_OSMajor = isSetOSMajor();
        boolean that_present_OSMajor = that.isSetOSMajor();
        if ((this_present_OSMajor) || (that_present_OSMajor)) {
            if ((!this_present_OSMajor) || (!that_present_OSMajor))
                return false;
            if (!this.OSMajor.equals(that.OSMajor)) {
                return false;
            }
        }
        boolean this_present_OSMinor = isSetOSMinor();
        boolean that_present_OSMinor = that.isSetOSMinor();
        if ((this_present_OSMinor) || (that_present_OSMinor)) {
            if ((!this_present_OSMinor) || (!that_present_OSMinor))
                return false;
            if (!this.OSMinor.equals(that.OSMinor)) {
                return false;
            }
        }
        boolean this_present_capabilities = isSetCapabilities();
        boolean that_present_capabilities = that.isSetCapabilities();
        if ((this_present_capabilities) || (that_present_capabilities)) {
            if ((!this_present_capabilities) || (!that_present_capabilities))
                return false;
            // Equality of set capabilities rests entirely on Dictionary.equals.
            if (!this.capabilities.equals(that.capabilities)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends a presence flag before each value so that hashing mirrors equals: objects that are
     * equal under those rules feed identical sequences. An unset field contributes only false, so
     * it differs in input from any set value, including an empty string.
     */
    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_deviceClassMajor = isSetDeviceClassMajor();
        builder.append(present_deviceClassMajor);
        if (present_deviceClassMajor) {
            builder.append(this.deviceClassMajor);
        }

        boolean present_deviceClassMinor = isSetDeviceClassMinor();
        builder.append(present_deviceClassMinor);
        if (present_deviceClassMinor) {
            builder.append(this.deviceClassMinor);
        }

        boolean present_manufacturer = isSetManufacturer();
        builder.append(present_manufacturer);
        if (present_manufacturer) {
            builder.append(this.manufacturer);
        }

        boolean present_model = isSetModel();
        builder.append(present_model);
        if (present_model) {
            builder.append(this.model);
        }

        boolean present_OSMajor = isSetOSMajor();
        builder.append(present_OSMajor);
        if (present_OSMajor) {
            builder.append(this.OSMajor);
        }

        boolean present_OSMinor = isSetOSMinor();
        builder.append(present_OSMinor);
        if (present_OSMinor) {
            builder.append(this.OSMinor);
        }

        boolean present_capabilities = isSetCapabilities();
        builder.append(present_capabilities);
        if (present_capabilities) {
            builder.append(this.capabilities);
        }

        return builder.toHashCode();
    }

    /**
     * Orders field by field in the same order as equals. An object of another class is ordered by
     * class name, and a null argument throws NullPointerException from getClass.
     */
    @Override
    public int compareTo(Object otherObject)
    {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        ExtendedInfo other = (ExtendedInfo) otherObject;
        int lastComparison = 0;

        // Presence is compared first, with false ordering before true. Example: this
        // deviceClassMajor is null and the other's is set, so compareTo(false, true) is negative,
        // this sorts first, and no later field is looked at.
        lastComparison = TBaseHelper.compareTo(isSetDeviceClassMajor(), other.isSetDeviceClassMajor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Checking only this side is enough, because the presence comparison above has already
        // shown that both sides agree.
        if (isSetDeviceClassMajor()) {
            lastComparison = TBaseHelper.compareTo(this.deviceClassMajor, other.deviceClassMajor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDeviceClassMinor(), other.isSetDeviceClassMinor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeviceClassMinor()) {
            lastComparison = TBaseHelper.compareTo(this.deviceClassMinor, other.deviceClassMinor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetManufacturer(), other.isSetManufacturer());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetManufacturer()) {
            lastComparison = TBaseHelper.compareTo(this.manufacturer, other.manufacturer);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetModel(), other.isSetModel());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetModel()) {
            lastComparison = TBaseHelper.compareTo(this.model, other.model);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetOSMajor(), other.isSetOSMajor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOSMajor()) {
            lastComparison = TBaseHelper.compareTo(this.OSMajor, other.OSMajor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetOSMinor(), other.isSetOSMinor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOSMinor()) {
            lastComparison = TBaseHelper.compareTo(this.OSMinor, other.OSMinor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetCapabilities(), other.isSetCapabilities());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCapabilities()) {
            // The nested struct is ordered by Dictionary's own compareTo rather than by a string
            // comparison.
            lastComparison = this.capabilities.compareTo(other.capabilities);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads into this object without clearing it first, so any field absent from the stream keeps
     * the value it already had.
     */
    @Override
    public void read(TProtocol iprot)
        throws TException
    {
        TField field = null;
        iprot.readStructBegin();
        while (true)
        {
            // Each pass consumes one field header, and a STOP-typed header ends the struct.
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // The wire type must be the expected STRING. A mismatched type is skipped
                    // rather than misread, leaving the field as it was.
                    if (field.type == TType.STRING)
                    {
                        this.deviceClassMajor = iprot.readString();
                    }
                    else
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING)
                    {
                        this.deviceClassMinor = iprot.readString();
                    }
                    else
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING)
                    {
                        this.manufacturer = iprot.readString();
                    }
                    else
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING)
                    {
                        this.model = iprot.readString();
                    }
                    else
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING)
                    {
                        this.OSMajor = iprot.readString();
                    }
                    else
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING)
                    {
                        this.OSMinor = iprot.readString();
                    }
                    else
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRUCT)
                    {
                        // A new Dictionary is made on each read, so an earlier capabilities object
                        // is replaced rather than merged into.
                        this.capabilities = new Dictionary();
                        this.capabilities.read(iprot);
                    }
                    else
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped whole, so a stream carrying extra fields still parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            // Every field is closed, skipped ones included, so the protocol is positioned on the
            // next header.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        // Runs only after the whole struct is consumed, so any check sees the final field values.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Runs before anything is written, so a failed check leaves no partial struct in the
        // stream.
        validate();

        oprot.writeStructBegin(new TStruct("ExtendedInfo"));
        // Null fields are left out entirely. A reader then sees no header for that id and leaves
        // its own field unchanged.
        if (this.deviceClassMajor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MAJOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMajor);
            oprot.writeFieldEnd();
        }
        if (this.deviceClassMinor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MINOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMinor);
            oprot.writeFieldEnd();
        }
        if (this.manufacturer != null) {
            oprot.writeFieldBegin(MANUFACTURER_FIELD_DESC);
            oprot.writeString(this.manufacturer);
            oprot.writeFieldEnd();
        }
        if (this.model != null) {
            oprot.writeFieldBegin(MODEL_FIELD_DESC);
            oprot.writeString(this.model);
            oprot.writeFieldEnd();
        }
        if (this.OSMajor != null) {
            oprot.writeFieldBegin(OSMAJOR_FIELD_DESC);
            oprot.writeString(this.OSMajor);
            oprot.writeFieldEnd();
        }
        if (this.OSMinor != null) {
            oprot.writeFieldBegin(OSMINOR_FIELD_DESC);
            oprot.writeString(this.OSMinor);
            oprot.writeFieldEnd();
        }
        if ((this.capabilities != null) &&
                (this.capabilities != null)) {
            oprot.writeFieldBegin(CAPABILITIES_FIELD_DESC);
            this.capabilities.write(oprot);
            oprot.writeFieldEnd();
        }
        // The STOP marker is what ends read's loop on the receiving side; without it the reader
        // would take the following data as more fields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer("ExtendedInfo(");
        sb.append("deviceClassMajor:");
        if (this.deviceClassMajor == null) {
            sb.append("null");
        } else {
            sb.append(this.deviceClassMajor);
        }
        sb.append(", ");
        sb.append("deviceClassMinor:");
        if (this.deviceClassMinor == null) {
            sb.append("null");
        } else {
            sb.append(this.deviceClassMinor);
        }
        sb.append(", ");
        sb.append("manufacturer:");
        if (this.manufacturer == null) {
            sb.append("null");
        } else {
            sb.append(this.manufacturer);
        }
        sb.append(", ");
        sb.append("model:");
        if (this.model == null) {
            sb.append("null");
        } else {
            sb.append(this.model);
        }
        sb.append(", ");
        sb.append("OSMajor:");
        if (this.OSMajor == null) {
            sb.append("null");
        } else {
            sb.append(this.OSMajor);
        }
        sb.append(", ");
        sb.append("OSMinor:");
        if (this.OSMinor == null) {
            sb.append("null");
        } else {
            sb.append(this.OSMinor);
        }
        // The six strings always print and show null when unset, but capabilities appears only
        // when it is set.
        if (isSetCapabilities())
        {
            sb.append(", ");
            sb.append("capabilities:");
            if (this.capabilities == null) {
                sb.append("null");
            } else {
                sb.append(this.capabilities);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called by both read and write. It holds no checks, so neither path rejects any mix of set
     * and unset fields.
     */
    public void validate() throws TException
    {
    }
}

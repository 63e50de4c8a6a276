/*
 * Holds a device's descriptive strings (class major and minor, manufacturer, model, OS major and
 * minor) plus an optional nested Dictionary of capabilities, and converts them to and from a
 * Thrift protocol stream. A field counts as present exactly when it is non-null, and the copy
 * constructor, equals, hashCode, compareTo, write and toString all branch on that one test. read
 * fills fields by numeric id from a TProtocol, and write emits only the present fields in id
 * order, ending with the stop marker that read loops until. validate is empty, so any subset of
 * fields may be set when reading or writing.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class ExtendedInfo
implements Serializable, TBase {
    /**
     * Each descriptor pairs a wire name and type with a numeric id; ids 1 to 7 here must match the
     * case labels in read, or a written field would land in the default branch and be skipped on
     * reading.
     */
    private static final TField DEVICE_CLASS_MAJOR_FIELD_DESC = new TField("deviceClassMajor", TType.STRING, (short)1);
    private static final TField DEVICE_CLASS_MINOR_FIELD_DESC = new TField("deviceClassMinor", TType.STRING, (short)2);
    private static final TField MANUFACTURER_FIELD_DESC = new TField("manufacturer", TType.STRING, (short)3);
    private static final TField MODEL_FIELD_DESC = new TField("model", TType.STRING, (short)4);
    private static final TField OSMAJOR_FIELD_DESC = new TField("OSMajor", TType.STRING, (short)5);
    private static final TField OSMINOR_FIELD_DESC = new TField("OSMinor", TType.STRING, (short)6);
    private static final TField CAPABILITIES_FIELD_DESC = new TField("capabilities", TType.STRUCT, (short)7);
    /**
     * Fields are public and may be assigned directly; the setters below store values without
     * checks too, so either way null means unset.
     */
    public String deviceClassMajor;
    public String deviceClassMinor;
    public String manufacturer;
    public String model;
    public String OSMajor;
    public String OSMinor;
    /**
     * The only non-string field; it travels as a nested struct through Dictionary's own read and
     * write rather than as a string.
     */
    public Dictionary capabilities;

    public ExtendedInfo() {
    }

    /**
     * Sets the six string fields only; capabilities stays null, so the new object reports that
     * field unset until setCapabilities is called.
     */
    public ExtendedInfo(String deviceClassMajor, String deviceClassMinor, String manufacturer, String model, String OSMajor, String OSMinor) {
        this();
        this.deviceClassMajor = deviceClassMajor;
        this.deviceClassMinor = deviceClassMinor;
        this.manufacturer = manufacturer;
        this.model = model;
        this.OSMajor = OSMajor;
        this.OSMinor = OSMinor;
    }

    /**
     * Copies only the fields present in other; absent ones stay null here, which is their unset
     * state. Strings are immutable, so sharing them is harmless, while capabilities goes through
     * the Dictionary constructor that takes another Dictionary, so this object holds a new
     * Dictionary rather than other's reference. A null other throws NullPointerException at the
     * first isSet call.
     */
    public ExtendedInfo(ExtendedInfo other) {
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
     * Delegates to the copy constructor, so it carries over exactly the fields that constructor
     * copies.
     */
    public ExtendedInfo deepCopy() {
        return new ExtendedInfo(this);
    }

    /**
     * Returns every field to the unset state, matching a freshly built default instance.
     */
    public void clear() {
        this.deviceClassMajor = null;
        this.deviceClassMinor = null;
        this.manufacturer = null;
        this.model = null;
        this.OSMajor = null;
        this.OSMinor = null;
        this.capabilities = null;
    }

    public String getDeviceClassMajor() {
        return this.deviceClassMajor;
    }

    public void setDeviceClassMajor(String deviceClassMajor) {
        this.deviceClassMajor = deviceClassMajor;
    }

    public void unsetDeviceClassMajor() {
        this.deviceClassMajor = null;
    }

    /**
     * Presence is nothing more than a non-null test; equals, hashCode, compareTo and the copy
     * constructor all rely on this check for the field.
     */
    public boolean isSetDeviceClassMajor() {
        return this.deviceClassMajor != null;
    }

    /**
     * Only false has an effect, clearing the value; true changes nothing, because presence is the
     * value itself, so a value has to be supplied through the setter to make the field present.
     */
    public void setDeviceClassMajorIsSet(boolean value) {
        if (!value) {
            this.deviceClassMajor = null;
        }
    }

    public String getDeviceClassMinor() {
        return this.deviceClassMinor;
    }

    public void setDeviceClassMinor(String deviceClassMinor) {
        this.deviceClassMinor = deviceClassMinor;
    }

    public void unsetDeviceClassMinor() {
        this.deviceClassMinor = null;
    }

    public boolean isSetDeviceClassMinor() {
        return this.deviceClassMinor != null;
    }

    public void setDeviceClassMinorIsSet(boolean value) {
        if (!value) {
            this.deviceClassMinor = null;
        }
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void unsetManufacturer() {
        this.manufacturer = null;
    }

    public boolean isSetManufacturer() {
        return this.manufacturer != null;
    }

    public void setManufacturerIsSet(boolean value) {
        if (!value) {
            this.manufacturer = null;
        }
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void unsetModel() {
        this.model = null;
    }

    public boolean isSetModel() {
        return this.model != null;
    }

    public void setModelIsSet(boolean value) {
        if (!value) {
            this.model = null;
        }
    }

    public String getOSMajor() {
        return this.OSMajor;
    }

    public void setOSMajor(String OSMajor) {
        this.OSMajor = OSMajor;
    }

    public void unsetOSMajor() {
        this.OSMajor = null;
    }

    public boolean isSetOSMajor() {
        return this.OSMajor != null;
    }

    public void setOSMajorIsSet(boolean value) {
        if (!value) {
            this.OSMajor = null;
        }
    }

    public String getOSMinor() {
        return this.OSMinor;
    }

    public void setOSMinor(String OSMinor) {
        this.OSMinor = OSMinor;
    }

    public void unsetOSMinor() {
        this.OSMinor = null;
    }

    public boolean isSetOSMinor() {
        return this.OSMinor != null;
    }

    public void setOSMinorIsSet(boolean value) {
        if (!value) {
            this.OSMinor = null;
        }
    }

    /**
     * Returns the stored reference, so changes made through it alter this object's capabilities
     * too.
     */
    public Dictionary getCapabilities() {
        return this.capabilities;
    }

    /**
     * Stores the given reference without copying it, so later changes through the caller's
     * Dictionary show up here; passing null unsets the field.
     */
    public void setCapabilities(Dictionary capabilities) {
        this.capabilities = capabilities;
    }

    public void unsetCapabilities() {
        this.capabilities = null;
    }

    public boolean isSetCapabilities() {
        return this.capabilities != null;
    }

    /**
     * Same rule as the other IsSet setters: false clears the Dictionary, true leaves it as it is.
     */
    public void setCapabilitiesIsSet(boolean value) {
        if (!value) {
            this.capabilities = null;
        }
    }

    /**
     * read calls this after parsing and write before output; its body is empty, so no combination
     * of present or missing fields is rejected.
     */
    public void validate() throws TException {
    }

    /**
     * Routes to the typed overload only for ExtendedInfo instances; null or any other type is
     * unequal.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ExtendedInfo) {
            return this.equals((ExtendedInfo)that);
        }
        return false;
    }

    /**
     * Compares field by field in id order: a field matches when both sides are unset, or both are
     * set with equal values, and one side set with the other unset makes the objects unequal.
     * Example: this has model "X" and that has model null, so the presence flags differ and false
     * is returned before the OS fields are examined.
     */
    public boolean equals(ExtendedInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_deviceClassMajor = this.isSetDeviceClassMajor();
        boolean that_present_deviceClassMajor = that.isSetDeviceClassMajor();
        if (this_present_deviceClassMajor || that_present_deviceClassMajor) {
            if (!this_present_deviceClassMajor || !that_present_deviceClassMajor) {
                return false;
            }
            if (!this.deviceClassMajor.equals(that.deviceClassMajor)) {
                return false;
            }
        }
        boolean this_present_deviceClassMinor = this.isSetDeviceClassMinor();
        boolean that_present_deviceClassMinor = that.isSetDeviceClassMinor();
        if (this_present_deviceClassMinor || that_present_deviceClassMinor) {
            if (!this_present_deviceClassMinor || !that_present_deviceClassMinor) {
                return false;
            }
            if (!this.deviceClassMinor.equals(that.deviceClassMinor)) {
                return false;
            }
        }
        boolean this_present_manufacturer = this.isSetManufacturer();
        boolean that_present_manufacturer = that.isSetManufacturer();
        if (this_present_manufacturer || that_present_manufacturer) {
            if (!this_present_manufacturer || !that_present_manufacturer) {
                return false;
            }
            if (!this.manufacturer.equals(that.manufacturer)) {
                return false;
            }
        }
        boolean this_present_model = this.isSetModel();
        boolean that_present_model = that.isSetModel();
        if (this_present_model || that_present_model) {
            if (!this_present_model || !that_present_model) {
                return false;
            }
            if (!this.model.equals(that.model)) {
                return false;
            }
        }
        boolean this_present_OSMajor = this.isSetOSMajor();
        boolean that_present_OSMajor = that.isSetOSMajor();
        if (this_present_OSMajor || that_present_OSMajor) {
            if (!this_present_OSMajor || !that_present_OSMajor) {
                return false;
            }
            if (!this.OSMajor.equals(that.OSMajor)) {
                return false;
            }
        }
        boolean this_present_OSMinor = this.isSetOSMinor();
        boolean that_present_OSMinor = that.isSetOSMinor();
        if (this_present_OSMinor || that_present_OSMinor) {
            if (!this_present_OSMinor || !that_present_OSMinor) {
                return false;
            }
            if (!this.OSMinor.equals(that.OSMinor)) {
                return false;
            }
        }
        boolean this_present_capabilities = this.isSetCapabilities();
        boolean that_present_capabilities = that.isSetCapabilities();
        if (this_present_capabilities || that_present_capabilities) {
            if (!this_present_capabilities || !that_present_capabilities) {
                return false;
            }
            // Equality of the nested struct is decided by Dictionary's own equals.
            if (!this.capabilities.equals(that.capabilities)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each field's presence flag before its value, mirroring equals: unset fields add only
     * a false flag, so equal objects hash alike and an unset field hashes differently from a set
     * one.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_deviceClassMajor = this.isSetDeviceClassMajor();
        builder.append(present_deviceClassMajor);
        if (present_deviceClassMajor) {
            builder.append(this.deviceClassMajor);
        }
        boolean present_deviceClassMinor = this.isSetDeviceClassMinor();
        builder.append(present_deviceClassMinor);
        if (present_deviceClassMinor) {
            builder.append(this.deviceClassMinor);
        }
        boolean present_manufacturer = this.isSetManufacturer();
        builder.append(present_manufacturer);
        if (present_manufacturer) {
            builder.append(this.manufacturer);
        }
        boolean present_model = this.isSetModel();
        builder.append(present_model);
        if (present_model) {
            builder.append(this.model);
        }
        boolean present_OSMajor = this.isSetOSMajor();
        builder.append(present_OSMajor);
        if (present_OSMajor) {
            builder.append(this.OSMajor);
        }
        boolean present_OSMinor = this.isSetOSMinor();
        builder.append(present_OSMinor);
        if (present_OSMinor) {
            builder.append(this.OSMinor);
        }
        boolean present_capabilities = this.isSetCapabilities();
        builder.append(present_capabilities);
        if (present_capabilities) {
            builder.append(this.capabilities);
        }
        return builder.toHashCode();
    }

    /**
     * Orders by class name when the classes differ, otherwise field by field in id order, stopping
     * at the first nonzero result. For each field, presence is compared first, and TBaseHelper
     * orders false before true, so an object missing a field sorts before one that has it; only
     * when both have it are the values compared. Example: this has deviceClassMajor unset and the
     * other has it set, so the first comparison is negative and no later field is checked. A null
     * argument throws NullPointerException from getClass.
     */
    public int compareTo(Object otherObject) {
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        ExtendedInfo typedOther = (ExtendedInfo)otherObject;
        lastComparison = TBaseHelper.compareTo(this.isSetDeviceClassMajor(), typedOther.isSetDeviceClassMajor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Testing only this side is enough, because the presence comparison above already returned
        // unless both sides agree.
        if (this.isSetDeviceClassMajor()) {
            lastComparison = TBaseHelper.compareTo(this.deviceClassMajor, typedOther.deviceClassMajor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetDeviceClassMinor(), typedOther.isSetDeviceClassMinor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetDeviceClassMinor()) {
            lastComparison = TBaseHelper.compareTo(this.deviceClassMinor, typedOther.deviceClassMinor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetManufacturer(), typedOther.isSetManufacturer());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetManufacturer()) {
            lastComparison = TBaseHelper.compareTo(this.manufacturer, typedOther.manufacturer);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetModel(), typedOther.isSetModel());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetModel()) {
            lastComparison = TBaseHelper.compareTo(this.model, typedOther.model);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetOSMajor(), typedOther.isSetOSMajor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetOSMajor()) {
            lastComparison = TBaseHelper.compareTo(this.OSMajor, typedOther.OSMajor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetOSMinor(), typedOther.isSetOSMinor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetOSMinor()) {
            lastComparison = TBaseHelper.compareTo(this.OSMinor, typedOther.OSMinor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetCapabilities(), typedOther.isSetCapabilities());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetCapabilities()) {
            // The nested struct is ordered by Dictionary's own compareTo.
            lastComparison = this.capabilities.compareTo(typedOther.capabilities);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads fields until the protocol returns one whose type is 0, the stop marker that write ends
     * with. Each known id is accepted only with its expected type; a wrong type or an unknown id
     * is passed to TProtocolUtil.skip so the stream stays aligned for the next field. Fields
     * absent from the stream keep whatever value this object already held, since read does not
     * clear them first.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while ((field = iprot.readFieldBegin()).type != 0) {
            switch (field.id) {
                case 1: {
                    if (field.type == TType.STRING) {
                        this.deviceClassMajor = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        this.deviceClassMinor = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        this.manufacturer = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        this.model = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        this.OSMajor = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        this.OSMinor = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 7: {
                    if (field.type == TType.STRUCT) {
                        // A new Dictionary replaces any earlier one and is filled by its own read
                        // from the same protocol.
                        this.capabilities = new Dictionary();
                        this.capabilities.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                default: {
                    TProtocolUtil.skip(iprot, field.type);
                }
            }
            // Runs after every field, whether it was read or skipped, keeping each readFieldBegin
            // paired with an end.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        this.validate();
    }

    /**
     * Writes the struct header, then each non-null field with its descriptor in id order 1 to 7,
     * then the stop field that read loops until, then the struct end. Null fields are omitted
     * entirely, which a reader sees as unset.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(new TStruct("ExtendedInfo"));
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
        if (this.capabilities != null && this.isSetCapabilities()) {
            oprot.writeFieldBegin(CAPABILITIES_FIELD_DESC);
            this.capabilities.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Builds ExtendedInfo(name:value, ...) with the six strings always listed and printed as null
     * when unset, while capabilities appears only when set. Example: with only model "M" set the
     * result is ExtendedInfo(deviceClassMajor:null, deviceClassMinor:null, manufacturer:null,
     * model:M, OSMajor:null, OSMinor:null).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ExtendedInfo(");
        boolean first = true;
        sb.append("deviceClassMajor:");
        if (this.deviceClassMajor == null) {
            sb.append("null");
        } else {
            sb.append(this.deviceClassMajor);
        }
        // first is already false after the first field, so the separator is always appended before
        // each of the following string fields.
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("deviceClassMinor:");
        if (this.deviceClassMinor == null) {
            sb.append("null");
        } else {
            sb.append(this.deviceClassMinor);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("manufacturer:");
        if (this.manufacturer == null) {
            sb.append("null");
        } else {
            sb.append(this.manufacturer);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("model:");
        if (this.model == null) {
            sb.append("null");
        } else {
            sb.append(this.model);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("OSMajor:");
        if (this.OSMajor == null) {
            sb.append("null");
        } else {
            sb.append(this.OSMajor);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("OSMinor:");
        if (this.OSMinor == null) {
            sb.append("null");
        } else {
            sb.append(this.OSMinor);
        }
        first = false;
        if (this.isSetCapabilities()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("capabilities:");
            if (this.capabilities == null) {
                sb.append("null");
            } else {
                // Appending the object uses Dictionary's own toString for the nested text.
                sb.append(this.capabilities);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }
}

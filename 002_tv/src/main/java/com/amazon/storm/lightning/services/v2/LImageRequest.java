/*
 * Describes an image request made of a URI string and an integer width and height, as a Thrift
 * struct that can be read, written, copied, compared and Java-serialized. Reading and writing go
 * through the static schemes map, which picks the standard scheme (id- and type-tagged fields) or
 * the tuple scheme (bare values in a fixed order) from the class returned by the protocol's
 * getScheme. Presence of the URI is its being non-null, while width and height each own one bit of
 * a byte bitfield that setters set and unsetters clear. Java serialization reuses the same Thrift
 * path by wrapping the object stream in a compact protocol.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class LImageRequest
    implements Serializable, Cloneable, TBase<LImageRequest,LImageRequest._Fields>
{
    /**
     * Links each field to its Thrift id and wire name, so generic code can reach fields through
     * setFieldValue, getFieldValue and isSet.
     */
    public static enum _Fields
        implements TFieldIdEnum
    {

        URI((short)1, "URI"),
        WIDTH((short)2, "width"),
        HEIGHT((short)3, "height");

        /**
         * Filled by the static block below once every constant exists; keys are the wire names, so
         * lookups are case-sensitive ("width" is found but "WIDTH" is not).
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Unknown ids return null rather than throwing; for example, 4 yields null, which
         * fieldForId passes straight through.
         */
        public static _Fields findByThriftId(int fieldId)
        {
            switch (fieldId)
            {
            case 1:
                return URI;

            case 2:
                return WIDTH;

            case 3:
                return HEIGHT;
            }
            return null;
        }

        /**
         * Same lookup as findByThriftId, but an unknown id such as 7 raises
         * IllegalArgumentException("Field 7 doesn't exist!") instead of returning null.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId)
        {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null)
                throw new IllegalArgumentException((new StringBuilder()).append("Field ").append(fieldId).append(" doesn't exist!").toString());
            else
                return fields;
        }

        public static _Fields findByName(String name)
        {
            return byName.get(name);
        }

        public short getThriftFieldId()
        {
            return _thriftId;
        }

        public String getFieldName()
        {
            return _fieldName;
        }

        /**
         * Walks every constant and indexes it by field name; it can only run after the constants
         * are built, which is why it is a static block rather than code in the constructor.
         */
        static
        {
            Iterator fieldIterator = EnumSet.allOf(_Fields.class).iterator();
            do
            {
                if (!fieldIterator.hasNext())
                    break;
                _Fields field = (_Fields)fieldIterator.next();
                byName.put(field.getFieldName(), field);
            } while (true);
        }

        private _Fields(short thriftId, String fieldName)
        {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }
    }

    /**
     * Writes the three values back to back with no ids or stop marker, so the reader must consume
     * them in exactly the same order; this scheme does not call validate, and on read it marks
     * every field present.
     */
    private static class LImageRequestTupleScheme extends TupleScheme<LImageRequest>
    {

        public void write(TProtocol prot, LImageRequest struct)
            throws TException
        {
            TTupleProtocol oprot = (TTupleProtocol)prot;
            oprot.writeString(struct.URI);
            oprot.writeI32(struct.width);
            oprot.writeI32(struct.height);
        }

        public void read(TProtocol prot, LImageRequest struct)
            throws TException
        {
            TTupleProtocol iprot = (TTupleProtocol)prot;
            struct.URI = iprot.readString();
            struct.setURIIsSet(true);
            struct.width = iprot.readI32();
            struct.setWidthIsSet(true);
            struct.height = iprot.readI32();
            struct.setHeightIsSet(true);
        }

    }

    /**
     * Each call returns a new tuple scheme instance, which the read and write methods use once and
     * drop.
     */
    private static class LImageRequestTupleSchemeFactory
        implements SchemeFactory
    {

        public LImageRequestTupleScheme getScheme()
        {
            return new LImageRequestTupleScheme();
        }

    }

    /**
     * Handles the tagged encoding, where each field carries its id and type, so fields may arrive
     * in any order and unknown ones can be passed over.
     */
    private static class LImageRequestStandardScheme extends StandardScheme<LImageRequest>
    {

        public void read(TProtocol iprot, LImageRequest struct)
            throws TException
        {
            iprot.readStructBegin();
            do
            {
                // Reads fields until the STOP marker; each one that is read is closed by
                // readFieldEnd below.
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP)
                    break;
                // A known id with the wrong wire type is skipped just like an unknown id; for
                // example, width sent as a string is skipped, its bit stays clear, and the
                // required-field check below then throws.
                switch (schemeField.id)
                {
                case 1:
                    if (schemeField.type == TType.STRING)
                    {
                        struct.URI = iprot.readString();
                        struct.setURIIsSet(true);
                    } else
                    {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;

                case 2:
                    if (schemeField.type == TType.I32)
                    {
                        struct.width = iprot.readI32();
                        struct.setWidthIsSet(true);
                    } else
                    {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;

                case 3:
                    if (schemeField.type == TType.I32)
                    {
                        struct.height = iprot.readI32();
                        struct.setHeightIsSet(true);
                    } else
                    {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;

                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                }
                iprot.readFieldEnd();
            } while (true);
            iprot.readStructEnd();
            // Width and height are checked through their bits after the struct ends, since a zero
            // value alone cannot prove they were present; the URI is checked afterwards by
            // validate.
            if (!struct.isSetWidth())
                throw new TProtocolException((new StringBuilder()).append("Required field 'width' was not found in serialized data! Struct: ").append(toString()).toString());
            if (!struct.isSetHeight())
                throw new TProtocolException((new StringBuilder()).append("Required field 'height' was not found in serialized data! Struct: ").append(toString()).toString());
            else
                struct.validate();
            return;
        }

        /**
         * validate runs before anything is written, so a record with a null URI throws without
         * writing any bytes.
         */
        public void write(TProtocol oprot, LImageRequest struct)
            throws TException
        {
            struct.validate();
            oprot.writeStructBegin(LImageRequest.STRUCT_DESC);
            if (struct.URI != null)
            {
                oprot.writeFieldBegin(LImageRequest.URI_FIELD_DESC);
                oprot.writeString(struct.URI);
                oprot.writeFieldEnd();
            }
            // Width and height are always written, whatever their bits say, so an unset width goes
            // out as its current value, 0 after clear.
            oprot.writeFieldBegin(LImageRequest.WIDTH_FIELD_DESC);
            oprot.writeI32(struct.width);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(LImageRequest.HEIGHT_FIELD_DESC);
            oprot.writeI32(struct.height);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class LImageRequestStandardSchemeFactory
        implements SchemeFactory
    {

        public LImageRequestStandardScheme getScheme()
        {
            return new LImageRequestStandardScheme();
        }

    }


    /**
     * Leaves URI null and both bits clear, so validate and a standard write will fail until the
     * fields are filled.
     */
    public LImageRequest()
    {
    }

    /**
     * Marks width and height as set; the URI is only stored, and its presence follows from being
     * non-null.
     */
    public LImageRequest(String URI, int width, int height)
    {
        this();
        this.URI = URI;
        this.width = width;
        setWidthIsSet(true);
        this.height = height;
        setHeightIsSet(true);
    }

    /**
     * Copying the bitfield copies both presence bits at once; the URI string is shared, which is
     * harmless since strings are immutable.
     */
    public LImageRequest(LImageRequest other)
    {
        __isset_bitfield = other.__isset_bitfield;
        if (other.isSetURI())
            URI = other.URI;
        width = other.width;
        height = other.height;
    }

    public LImageRequest deepCopy()
    {
        return new LImageRequest(this);
    }

    /**
     * Nulls the URI and clears both bits, leaving the record in the same state as the no-arg
     * constructor.
     */
    public void clear()
    {
        URI = null;
        setWidthIsSet(false);
        width = 0;
        setHeightIsSet(false);
        height = 0;
    }

    public String getURI()
    {
        return URI;
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * LImageRequest().setURI(u).setWidth(64).setHeight(48).
     */
    public LImageRequest setURI(String URI)
    {
        this.URI = URI;
        return this;
    }

    public void unsetURI()
    {
        URI = null;
    }

    public boolean isSetURI()
    {
        return URI != null;
    }

    /**
     * Passing true does nothing, because a URI counts as present only when it is non-null.
     */
    public void setURIIsSet(boolean value)
    {
        if (!value)
            URI = null;
    }

    public int getWidth()
    {
        return width;
    }

    public LImageRequest setWidth(int width)
    {
        this.width = width;
        setWidthIsSet(true);
        return this;
    }

    /**
     * Only the presence bit is cleared; getWidth still returns the stored value.
     */
    public void unsetWidth()
    {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WIDTH_ISSET_ID);
    }

    public boolean isSetWidth()
    {
        return EncodingUtils.testBit(__isset_bitfield, __WIDTH_ISSET_ID);
    }

    /**
     * Bit 0 belongs to width and bit 1 to height, so with both set the bitfield equals 3, and
     * clearing height alone leaves 1.
     */
    public void setWidthIsSet(boolean value)
    {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WIDTH_ISSET_ID, value);
    }

    public int getHeight()
    {
        return height;
    }

    public LImageRequest setHeight(int height)
    {
        this.height = height;
        setHeightIsSet(true);
        return this;
    }

    public void unsetHeight()
    {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __HEIGHT_ISSET_ID);
    }

    public boolean isSetHeight()
    {
        return EncodingUtils.testBit(__isset_bitfield, __HEIGHT_ISSET_ID);
    }

    public void setHeightIsSet(boolean value)
    {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __HEIGHT_ISSET_ID, value);
    }

    /**
     * A null value unsets the field; otherwise the value is cast, so a width given as a Long or a
     * String fails with ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value)
    {
        switch (field)
        {
        case URI:
            if (value == null)
                unsetURI();
            else
                setURI((String)value);
            break;

        case WIDTH:
            if (value == null)
                unsetWidth();
            else
                setWidth(((Integer)value).intValue());
            break;

        case HEIGHT:
            if (value == null)
                unsetHeight();
            else
                setHeight(((Integer)value).intValue());
            break;
        }
    }

    /**
     * Width and height are boxed and returned even when their bits are clear, so a return value
     * cannot show presence; use isSet for that.
     */
    public Object getFieldValue(_Fields field)
    {
        switch (field)
        {
        case URI:
            return getURI();

        case WIDTH:
            return Integer.valueOf(getWidth());

        case HEIGHT:
            return Integer.valueOf(getHeight());
        }
        throw new IllegalStateException();
    }

    /**
     * A null field is rejected before the switch, which would otherwise fail on the null enum with
     * a NullPointerException.
     */
    public boolean isSet(_Fields field)
    {
        if (field == null)
            throw new IllegalArgumentException();
        switch (field)
        {
        case URI:
            return isSetURI();

        case WIDTH:
            return isSetWidth();

        case HEIGHT:
            return isSetHeight();
        }
        throw new IllegalStateException();
    }

    public boolean equals(Object that)
    {
        if (that == null)
            return false;
        if (that instanceof LImageRequest)
            return equals((LImageRequest)that);
        return false;
    }

    /**
     * The URI is compared by presence and then by String.equals; width and height are compared by
     * value alone, ignoring their bits, so an unset width of 0 equals a set width of 0.
     */
    public boolean equals(LImageRequest that)
    {
        if (that == null)
            return false;
        boolean this_present_URI = isSetURI();
        boolean that_present_URI = that.isSetURI();
        if (this_present_URI || that_present_URI)
        {
            if (!this_present_URI || !that_present_URI)
                return false;
            if (!URI.equals(that.URI))
                return false;
        }
        boolean this_present_width = true;
        boolean that_present_width = true;
        if (this_present_width || that_present_width)
        {
            if (!this_present_width || !that_present_width)
                return false;
            if (width != that.width)
                return false;
        }
        boolean this_present_height = true;
        boolean that_present_height = true;
        if (this_present_height || that_present_height)
        {
            if (!this_present_height || !that_present_height)
                return false;
            if (height != that.height)
                return false;
        }
        return true;
    }

    public int hashCode()
    {
        return 0;
    }

    /**
     * Orders by URI presence, then URI, then width presence, then width, then height presence,
     * then height; unlike equals, the presence bits take part here.
     */
    public int compareTo(LImageRequest other)
    {
        if (!getClass().equals(other.getClass()))
            return getClass().getName().compareTo(other.getClass().getName());
        int lastComparison = 0;
        LImageRequest typedOther = other;
        lastComparison = Boolean.valueOf(isSetURI()).compareTo(Boolean.valueOf(typedOther.isSetURI()));
        if (lastComparison != 0)
            return lastComparison;
        if (isSetURI())
        {
            lastComparison = TBaseHelper.compareTo(URI, typedOther.URI);
            if (lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetWidth()).compareTo(Boolean.valueOf(typedOther.isSetWidth()));
        if (lastComparison != 0)
            return lastComparison;
        if (isSetWidth())
        {
            lastComparison = TBaseHelper.compareTo(width, typedOther.width);
            if (lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetHeight()).compareTo(Boolean.valueOf(typedOther.isSetHeight()));
        if (lastComparison != 0)
            return lastComparison;
        if (isSetHeight())
        {
            lastComparison = TBaseHelper.compareTo(height, typedOther.height);
            if (lastComparison != 0)
                return lastComparison;
        }
        return 0;
    }

    public _Fields fieldForId(int fieldId)
    {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * The protocol's getScheme picks the standard or tuple factory from the schemes map, and a
     * fresh scheme does the actual reading into this object.
     */
    public void read(TProtocol iprot)
        throws TException
    {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot)
        throws TException
    {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Width and height are printed even when unset, and since first is false after the URI, every
     * later field is preceded by ", ".
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder("LImageRequest(");
        boolean first = true;
        sb.append("URI:");
        if (URI == null)
            sb.append("null");
        else
            sb.append(URI);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("width:");
        sb.append(width);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("height:");
        sb.append(height);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only the URI is checked here; width and height are enforced by the bit checks in the
     * standard read, not by validate.
     */
    public void validate()
        throws TException
    {
        if (URI == null)
            throw new TProtocolException((new StringBuilder()).append("Required field 'URI' was not present! Struct: ").append(toString()).toString());
        else
            return;
    }

    /**
     * Java serialization is routed through Thrift with a compact protocol, so the object stream
     * holds the struct's Thrift encoding rather than the default field dump, and any TException is
     * rethrown as an IOException.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        try
        {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        }
        catch (TException te)
        {
            throw new IOException(te);
        }
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        try
        {
            // The bits are cleared first so that only fields found in the stream count as present,
            // letting the read throw if width or height is missing.
            __isset_bitfield = 0;
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        }
        catch (TException te)
        {
            throw new IOException(te);
        }
    }

    /**
     * Bit positions within __isset_bitfield used by the width and height bit helpers.
     */
    private static final int __WIDTH_ISSET_ID = 0;
    private static final int __HEIGHT_ISSET_ID = 1;
    /**
     * Struct and field descriptors written by the standard scheme; each field pairs its name with
     * its wire type and id, which must match the ids in _Fields.
     */
    private static final TStruct STRUCT_DESC = new TStruct("LImageRequest");
    private static final TField URI_FIELD_DESC = new TField("URI", TType.STRING, (short)1);
    private static final TField WIDTH_FIELD_DESC = new TField("width", TType.I32, (short)2);
    private static final TField HEIGHT_FIELD_DESC = new TField("height", TType.I32, (short)3);
    /**
     * Keyed by scheme class, so read and write find the matching factory from whatever getScheme
     * reports.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes;
    /**
     * Marks all three fields REQUIRED and registers that map for this class with FieldMetaData; it
     * is read-only once built.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static 
    {
        schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
        schemes.put(StandardScheme.class, new LImageRequestStandardSchemeFactory());
        schemes.put(TupleScheme.class, new LImageRequestTupleSchemeFactory());
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.URI, new FieldMetaData("URI", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.WIDTH, new FieldMetaData("width", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.HEIGHT, new FieldMetaData("height", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.I32)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(LImageRequest.class, metaDataMap);
    }

    /**
     * Public fields can be assigned directly, but writing width or height that way leaves the
     * presence bit as it was; only the setters and setXxxIsSet change the bit.
     */
    public String URI;
    public int width;
    public int height;
    /**
     * Only the low two bits are used, one for width and one for height.
     */
    private byte __isset_bitfield;
}

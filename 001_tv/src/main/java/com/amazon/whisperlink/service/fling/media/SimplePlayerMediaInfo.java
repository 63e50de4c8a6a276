/*
 * Holds three optional strings describing a media item, converts them to and from the Thrift
 * struct encoding, and gives them value equality. write sends each non-null field through
 * writeString under ids 1 to 3. read accepts only STRING-typed fields with those ids. equals and
 * hashCode both use the same three fields, with null treated as a value.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Wire struct for the media a SimplePlayer plays: its source (URL), its metadata and extra data
 * (both JSON strings). Fields 1 to 3 are strings; a null field is left out.
 */
public class SimplePlayerMediaInfo implements TSerializable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Ids 1 to 3 here must match the id tests in read, or the field is lost on the way back.
     */
    private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 1);
    private static final TField METADATA_FIELD_DESC = new TField("metadata", TType.STRING, (short) 2);
    private static final TField EXTRA_FIELD_DESC = new TField("extra", TType.STRING, (short) 3);
    public String source;
    public String metadata;
    public String extra;

    public SimplePlayerMediaInfo() {
    }

    /**
     * Any of the three may be null; a null one is left out when written and is read back as null
     * into a fresh instance.
     */
    public SimplePlayerMediaInfo(String source, String metadata, String extra) {
        this.source = source;
        this.metadata = metadata;
        this.extra = extra;
    }

    public String getSource() {
        return this.source;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public String getExtra() {
        return this.extra;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // The type is tested before the id, so a non-string value under id 1, 2 or 3 is
            // skipped and leaves that field unchanged.
            if (field.type != TType.STRING) {
                TProtocolUtil.skip(iprot, field.type);
            } else if (field.id == 1) {
                this.source = iprot.readString();
            } else if (field.id == 2) {
                this.metadata = iprot.readString();
            } else if (field.id == 3) {
                this.extra = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("SimplePlayerMediaInfo"));
        writeString(oprot, SOURCE_FIELD_DESC, this.source);
        writeString(oprot, METADATA_FIELD_DESC, this.metadata);
        writeString(oprot, EXTRA_FIELD_DESC, this.extra);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Writing nothing for null keeps absent fields off the wire, so a reader cannot tell an unset
     * field from one that was never sent.
     */
    private static void writeString(TProtocol oprot, TField desc, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(desc);
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SimplePlayerMediaInfo)) {
            return false;
        }
        SimplePlayerMediaInfo that = (SimplePlayerMediaInfo) other;
        return same(this.source, that.source) && same(this.metadata, that.metadata)
                && same(this.extra, that.extra);
    }

    /**
     * Two nulls count as equal, and a null never equals a set string.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike.
        return java.util.Arrays.hashCode(new Object[] {source, metadata, extra});
    }

    @Override
    public String toString() {
        return "SimplePlayerMediaInfo(source:" + source + ", metadata:" + metadata + ", extra:" + extra + ")";
    }
}

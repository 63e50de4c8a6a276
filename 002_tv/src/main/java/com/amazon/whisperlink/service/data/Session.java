/*
 * Holds a session record made of an int id, a string key, a long byte total, a DeviceCallback
 * struct and an optional MIME type string, and moves it to and from a Thrift protocol stream. The
 * two primitive fields keep their presence in a boolean vector, while the three object fields
 * count as present when non-null; the accessors, the copy constructor, equals, hashCode, compareTo
 * and the serializers all go by this rule. read fills fields from a stream and then calls
 * validate; write calls validate first, then emits the fields in id order and ends with a stop
 * marker.
 */
package com.amazon.whisperlink.service.data;

import com.amazon.whisperlink.service.DeviceCallback;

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

public class Session implements Serializable, TBase {
    /**
     * Each descriptor pairs a field name with its wire type and numeric id; write uses these, and
     * read switches on the same ids (1 to 5), so an id change must be made in both places.
     */
    private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", TType.I32,
            (short) 1);
    public int sessionId;

    private static final TField DATA_KEY_FIELD_DESC = new TField("dataKey", TType.STRING,
            (short) 2);
    public String dataKey;

    private static final TField TOTAL_BYTES_FIELD_DESC = new TField("totalBytes", TType.I64,
            (short) 3);
    public long totalBytes;

    private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", TType.STRUCT,
            (short) 4);
    public DeviceCallback dataExporter;

    private static final TField MIME_TYPE_FIELD_DESC = new TField("mimeType", TType.STRING,
            (short) 5);
    public String mimeType;

    /**
     * Indexes into __isset_vector, because an int or long cannot be null and so needs a separate
     * flag to show whether it was ever assigned.
     */
    private static final int __SESSIONID_ISSET_ID = 0;
    private static final int __TOTALBYTES_ISSET_ID = 1;
    /**
     * Index 0 holds the sessionId flag and index 1 the totalBytes flag; both start false, so a
     * default-constructed Session reports neither primitive as set.
     */
    private boolean[] __isset_vector = new boolean[2];

    public Session() {
    }

    /**
     * Marks both primitives as set even when the values passed are 0; mimeType is not taken here,
     * so it stays null and write leaves it out.
     */
    public Session(
            int sessionId,
            String dataKey,
            long totalBytes,
            DeviceCallback dataExporter) {
        this();
        this.sessionId = sessionId;
        this.__isset_vector[__SESSIONID_ISSET_ID] = true;
        this.dataKey = dataKey;
        this.totalBytes = totalBytes;
        this.__isset_vector[__TOTALBYTES_ISSET_ID] = true;
        this.dataExporter = dataExporter;
    }

    public Session(Session other) {
        // The flags are copied first so the copy reports the same presence as the source, not just
        // the same values.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.sessionId = other.sessionId;
        if (other.isSetDataKey()) {
            this.dataKey = other.dataKey;
        }
        this.totalBytes = other.totalBytes;
        // A new DeviceCallback is built from the source's, so the copy does not share that
        // object's reference.
        if (other.isSetDataExporter()) {
            this.dataExporter = new DeviceCallback(other.dataExporter);
        }
        if (other.isSetMimeType()) {
            this.mimeType = other.mimeType;
        }
    }

    public Session deepCopy() {
        return new Session(this);
    }

    /**
     * Resets the record to the default-constructed state: primitives become 0 with their flags
     * cleared, and object fields become null, which is their unset state.
     */
    public void clear() {
        setSessionIdIsSet(false);
        this.sessionId = 0;
        this.dataKey = null;
        setTotalBytesIsSet(false);
        this.totalBytes = 0;
        this.dataExporter = null;
        this.mimeType = null;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
        this.__isset_vector[__SESSIONID_ISSET_ID] = true;
    }

    public void unsetSessionId() {
        this.__isset_vector[__SESSIONID_ISSET_ID] = false;
    }

    public boolean isSetSessionId() {
        return this.__isset_vector[__SESSIONID_ISSET_ID];
    }

    public void setSessionIdIsSet(boolean __value) {
        this.__isset_vector[__SESSIONID_ISSET_ID] = __value;
    }

    public String getDataKey() {
        return this.dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void unsetDataKey() {
        this.dataKey = null;
    }

    public boolean isSetDataKey() {
        return this.dataKey != null;
    }

    /**
     * Passing true has no effect, because presence for an object field is only its non-null value;
     * only false changes anything, by nulling the field.
     */
    public void setDataKeyIsSet(boolean __value) {
        if (!__value) {
            this.dataKey = null;
        }
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        this.__isset_vector[__TOTALBYTES_ISSET_ID] = true;
    }

    public void unsetTotalBytes() {
        this.__isset_vector[__TOTALBYTES_ISSET_ID] = false;
    }

    public boolean isSetTotalBytes() {
        return this.__isset_vector[__TOTALBYTES_ISSET_ID];
    }

    public void setTotalBytesIsSet(boolean __value) {
        this.__isset_vector[__TOTALBYTES_ISSET_ID] = __value;
    }

    public DeviceCallback getDataExporter() {
        return this.dataExporter;
    }

    public void setDataExporter(DeviceCallback dataExporter) {
        this.dataExporter = dataExporter;
    }

    public void unsetDataExporter() {
        this.dataExporter = null;
    }

    public boolean isSetDataExporter() {
        return this.dataExporter != null;
    }

    /**
     * Like setDataKeyIsSet, true is ignored and false nulls the field, so presence follows from
     * whether a DeviceCallback is stored.
     */
    public void setDataExporterIsSet(boolean __value) {
        if (!__value) {
            this.dataExporter = null;
        }
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void unsetMimeType() {
        this.mimeType = null;
    }

    public boolean isSetMimeType() {
        return this.mimeType != null;
    }

    /**
     * Same rule as the other object fields: false drops the value and true does nothing.
     */
    public void setMimeTypeIsSet(boolean __value) {
        if (!__value) {
            this.mimeType = null;
        }
    }

    /**
     * Accepts any object and delegates to the typed overload only for Session instances, so a null
     * or a different type gives false.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof Session)
            return this.equals((Session) that);
        return false;
    }

    /**
     * sessionId and totalBytes are always treated as present here and compared by value, ignoring
     * their flags. For each object field, both null counts as equal and only one null counts as
     * unequal; for example, dataKey "a" against null returns false at the presence check before
     * equals is reached.
     */
    public boolean equals(Session that) {
        if (that == null)
            return false;

        boolean this_present_sessionId = true;
        boolean that_present_sessionId = true;
        if (this_present_sessionId || that_present_sessionId) {
            if (!(this_present_sessionId && that_present_sessionId))
                return false;
            if (this.sessionId != that.sessionId)
                return false;
        }

        boolean this_present_dataKey = this.isSetDataKey();
        boolean that_present_dataKey = that.isSetDataKey();
        if (this_present_dataKey || that_present_dataKey) {
            if (!(this_present_dataKey && that_present_dataKey))
                return false;
            // Reached only when both keys are non-null, so the dereference cannot fail.
            if (!this.dataKey.equals(that.dataKey))
                return false;
        }

        boolean this_present_totalBytes = true;
        boolean that_present_totalBytes = true;
        if (this_present_totalBytes || that_present_totalBytes) {
            if (!(this_present_totalBytes && that_present_totalBytes))
                return false;
            if (this.totalBytes != that.totalBytes)
                return false;
        }

        boolean this_present_dataExporter = this.isSetDataExporter();
        boolean that_present_dataExporter = that.isSetDataExporter();
        if (this_present_dataExporter || that_present_dataExporter) {
            if (!(this_present_dataExporter && that_present_dataExporter))
                return false;
            if (!this.dataExporter.equals(that.dataExporter))
                return false;
        }

        boolean this_present_mimeType = this.isSetMimeType();
        boolean that_present_mimeType = that.isSetMimeType();
        if (this_present_mimeType || that_present_mimeType) {
            if (!(this_present_mimeType && that_present_mimeType))
                return false;
            if (!this.mimeType.equals(that.mimeType))
                return false;
        }

        return true;
    }

    /**
     * For each field, a presence flag is appended first and the value only if present, so a null
     * dataKey and one that is set produce different input to the builder. The primitives are
     * always treated as present, which matches equals.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_sessionId = true;
        builder.append(present_sessionId);
        if (present_sessionId)
            builder.append(sessionId);

        boolean present_dataKey = true && (isSetDataKey());
        builder.append(present_dataKey);
        if (present_dataKey)
            builder.append(dataKey);

        boolean present_totalBytes = true;
        builder.append(present_totalBytes);
        if (present_totalBytes)
            builder.append(totalBytes);

        boolean present_dataExporter = true && (isSetDataExporter());
        builder.append(present_dataExporter);
        if (present_dataExporter)
            builder.append(dataExporter);

        boolean present_mimeType = true && (isSetMimeType());
        builder.append(present_mimeType);
        if (present_mimeType)
            builder.append(mimeType);

        return builder.toHashCode();
    }

    /**
     * Objects of different classes are ordered by class name. Otherwise fields are compared in id
     * order, and for each one the presence flags are compared before the values, so a difference
     * in presence decides the result before any value is looked at. A null argument throws
     * NullPointerException at getClass.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        Session typedOther = (Session) otherObject;
        int lastComparison = 0;

        // Unlike equals and hashCode, the primitive fields are ordered here by their set flags, so
        // two sessions with equal values but different flags compare as nonzero.
        lastComparison = TBaseHelper.compareTo(__isset_vector[0], typedOther.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[0]) {
            lastComparison = TBaseHelper.compareTo(sessionId, typedOther.sessionId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDataKey(), typedOther.isSetDataKey());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataKey()) {
            lastComparison = TBaseHelper.compareTo(dataKey, typedOther.dataKey);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[1], typedOther.__isset_vector[1]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[1]) {
            lastComparison = TBaseHelper.compareTo(totalBytes, typedOther.totalBytes);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDataExporter(), typedOther.isSetDataExporter());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataExporter()) {
            // Ordering of the nested struct is left to DeviceCallback.compareTo, which is called
            // only when this side's exporter is present; by then the flag check above has ensured
            // the other side's is present too.
            lastComparison = dataExporter.compareTo(typedOther.dataExporter);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetMimeType(), typedOther.isSetMimeType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMimeType()) {
            lastComparison = TBaseHelper.compareTo(mimeType, typedOther.mimeType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Fields are not reset first, so any field missing from the stream keeps the value it had
     * before the call. Fields may arrive in any order; the loop runs until a STOP-typed field
     * header.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: // SESSION_ID
                    // A known id that arrives with an unexpected wire type is skipped rather than
                    // read, so the field and its flag stay unchanged and the stream stays aligned.
                    if (field.type == TType.I32) {
                        this.sessionId = iprot.readI32();
                        this.__isset_vector[__SESSIONID_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2: // DATA_KEY
                    if (field.type == TType.STRING) {
                        this.dataKey = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3: // TOTAL_BYTES
                    if (field.type == TType.I64) {
                        this.totalBytes = iprot.readI64();
                        this.__isset_vector[__TOTALBYTES_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4: // DATA_EXPORTER
                    if (field.type == TType.STRUCT) {
                        // A fresh DeviceCallback is created for each read, so an exporter held
                        // from earlier is replaced, not merged into.
                        this.dataExporter = new DeviceCallback();
                        this.dataExporter.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5: // MIME_TYPE
                    if (field.type == TType.STRING) {
                        this.mimeType = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids other than 1 to 5 are skipped by their wire type, which lets the reader
                // consume data carrying fields it does not know.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Each field header must be closed before the next readFieldBegin, even after a skip.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        validate();
    }

    /**
     * sessionId and totalBytes are always written, whatever their flags, so an unset value goes
     * out as 0. The object fields are written only when non-null, and the stop marker is required
     * so that read can end its loop.
     */
    public void write(TProtocol oprot) throws TException {
        validate();

        oprot.writeStructBegin(new TStruct("Session"));
        oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
        oprot.writeI32(this.sessionId);
        oprot.writeFieldEnd();
        if (this.dataKey != null) {
            oprot.writeFieldBegin(DATA_KEY_FIELD_DESC);
            oprot.writeString(this.dataKey);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(TOTAL_BYTES_FIELD_DESC);
        oprot.writeI64(this.totalBytes);
        oprot.writeFieldEnd();
        if (this.dataExporter != null) {
            oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
            this.dataExporter.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.mimeType != null) {
            if (isSetMimeType()) {
                oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
                oprot.writeString(this.mimeType);
                oprot.writeFieldEnd();
            }
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Output lists sessionId, dataKey, totalBytes and dataExporter every time, with null shown as
     * "null"; mimeType and its separator appear only when it is set.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Session(");
        boolean first = true;

        sb.append("sessionId:");
        sb.append(this.sessionId);
        first = false;
        if (!first) sb.append(", ");
       sb.append("dataKey:");
        if (this.dataKey == null) {
            sb.append("null");
        } else {
            sb.append(this.dataKey);
        }
        first = false;
        if (!first) sb.append(", ");
       sb.append("totalBytes:");
        sb.append(this.totalBytes);
        first = false;
        if (!first) sb.append(", ");
       sb.append("dataExporter:");
        if (this.dataExporter == null) {
            sb.append("null");
        } else {
            sb.append(this.dataExporter);
        }
        first = false;
        if (isSetMimeType()) {
            if (!first) sb.append(", ");
            sb.append("mimeType:");
            if (this.mimeType == null) {
                sb.append("null");
            } else {
                sb.append(this.mimeType);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so the calls from read and write never throw from here.
     */
    public void validate() throws TException {
    }
}

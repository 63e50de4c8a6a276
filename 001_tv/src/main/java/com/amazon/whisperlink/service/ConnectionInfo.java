/*
 * Holds a connection record (a destination Device, a source Device, a string hash of the source's
 * services and an int version) and moves it to and from a Thrift protocol stream. Object fields
 * count as set when they are non-null. The int version cannot be null, so its set state lives in a
 * one-slot boolean array that the constructors, setters, read() and compareTo share. read() fills
 * fields by numeric id and skips anything it does not expect, while write() emits the non-null
 * object fields and then always the version. equals and hashCode ignore the version's set flag,
 * but compareTo uses it.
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

public class ConnectionInfo implements TBase, Serializable {
    /**
     * Slot of __isset_vector that holds the version's set flag; the methods below index that slot
     * with the literal 0.
     */
    private static final int __CONNECTIONINFOVERSION_ISSET_ID = 0;
    /**
     * The short ids 1 to 4 are the keys read() switches on, so data encoded under a different id
     * for a field would be skipped as unknown.
     */
    private static final TField CONNECTION_INFO_VERSION_FIELD_DESC = new TField("connectionInfoVersion",TType.I32, (short)4);
    private static final TField DESTINATION_FIELD_DESC = new TField("destination",TType.STRUCT, (short)1);
    private static final TField SOURCE_FIELD_DESC = new TField("source",TType.STRUCT, (short)2);
    private static final TField SOURCE_SERVICES_HASH_FIELD_DESC = new TField("sourceServicesHash",TType.STRING, (short)3);
    /**
     * Only the primitive version needs a flag here; destination, source and sourceServicesHash use
     * null to mean unset.
     */
    private boolean[] __isset_vector;
    public int connectionInfoVersion;
    public Device destination;
    public Device source;
    public String sourceServicesHash;

    public ConnectionInfo() {
        this.__isset_vector = new boolean[]{false};
    }

    /**
     * Marks the version as set even when the value passed is 0, so isSetConnectionInfoVersion()
     * returns true right after this constructor.
     */
    public ConnectionInfo(Device destination, Device source, String sourceServicesHash, int connectionInfoVersion) {
        this();
        this.destination = destination;
        this.source = source;
        this.sourceServicesHash = sourceServicesHash;
        this.connectionInfoVersion = connectionInfoVersion;
        this.__isset_vector[0] = true;
    }

    /**
     * Device fields are copied through Device's own copy constructor, and the String is shared
     * because it cannot change. A null other throws NullPointerException at the arraycopy.
     */
    public ConnectionInfo(ConnectionInfo other) {
        this.__isset_vector = new boolean[]{false};
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.destination != null) {
            this.destination = new Device(other.destination);
        }
        if (other.source != null) {
            this.source = new Device(other.source);
        }
        if (other.sourceServicesHash != null) {
            this.sourceServicesHash = other.sourceServicesHash;
        }
        this.connectionInfoVersion = other.connectionInfoVersion;
    }

    public ConnectionInfo deepCopy() {
        return new ConnectionInfo(this);
    }

    /**
     * Resets every field to the state of a new instance: the objects become null, and the version
     * becomes 0 with its flag cleared.
     */
    public void clear() {
        this.destination = null;
        this.source = null;
        this.sourceServicesHash = null;
        setConnectionInfoVersionIsSet(false);
        this.connectionInfoVersion = 0;
    }

    public Device getDestination() {
        return this.destination;
    }

    public void setDestination(Device destination) {
        this.destination = destination;
    }

    public void unsetDestination() {
        this.destination = null;
    }

    public boolean isSetDestination() {
        return this.destination != null;
    }

    /**
     * Passing true does nothing, because an object field only becomes set by assigning a value;
     * only false changes state, by nulling the field.
     */
    public void setDestinationIsSet(boolean value) {
        if (!value) {
            this.destination = null;
        }
    }

    public Device getSource() {
        return this.source;
    }

    public void setSource(Device source) {
        this.source = source;
    }

    public void unsetSource() {
        this.source = null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public String getSourceServicesHash() {
        return this.sourceServicesHash;
    }

    public void setSourceServicesHash(String sourceServicesHash) {
        this.sourceServicesHash = sourceServicesHash;
    }

    public void unsetSourceServicesHash() {
        this.sourceServicesHash = null;
    }

    public boolean isSetSourceServicesHash() {
        return this.sourceServicesHash != null;
    }

    public void setSourceServicesHashIsSet(boolean value) {
        if (!value) {
            this.sourceServicesHash = null;
        }
    }

    public int getConnectionInfoVersion() {
        return this.connectionInfoVersion;
    }

    public void setConnectionInfoVersion(int connectionInfoVersion) {
        this.connectionInfoVersion = connectionInfoVersion;
        this.__isset_vector[0] = true;
    }

    /**
     * Only the flag is cleared; the stored number stays, and write(), equals() and hashCode()
     * still use it.
     */
    public void unsetConnectionInfoVersion() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetConnectionInfoVersion() {
        return this.__isset_vector[0];
    }

    public void setConnectionInfoVersionIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ConnectionInfo) {
            return equals((ConnectionInfo) that);
        }
        return false;
    }

    /**
     * Two object fields match when both are null, or when both are non-null and equal. For
     * example, destination null on one side and non-null on the other returns false.
     */
    public boolean equals(ConnectionInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_destination = true && (this.destination != null);
        boolean that_present_destination = true && (that.destination != null);
        // The first part skips the check when both are null; the second part fails when exactly
        // one is null or when the values differ.
        if ((this_present_destination || that_present_destination) && (!this_present_destination || !that_present_destination || !this.destination.equals(that.destination))) {
            return false;
        }
        boolean this_present_source = true && (this.source != null);
        boolean that_present_source = true && (that.source != null);
        if ((this_present_source || that_present_source) && (!this_present_source || !that_present_source || !this.source.equals(that.source))) {
            return false;
        }
        boolean this_present_sourceServicesHash = true && (this.sourceServicesHash != null);
        boolean that_present_sourceServicesHash = true && (that.sourceServicesHash != null);
        if ((this_present_sourceServicesHash || that_present_sourceServicesHash) && (!this_present_sourceServicesHash || !that_present_sourceServicesHash || !this.sourceServicesHash.equals(that.sourceServicesHash))) {
            return false;
        }
        boolean this_present_connectionInfoVersion = true;
        boolean that_present_connectionInfoVersion = true;
        // The version is always compared, whatever its flag says, so an instance never given a
        // version equals one given setConnectionInfoVersion(0).
        if (!this_present_connectionInfoVersion || !that_present_connectionInfoVersion || this.connectionInfoVersion == that.connectionInfoVersion) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A presence boolean goes in before each object value, so a null field and a present field
        // feed different sequences. The version is always appended, which matches equals.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_destination = this.destination != null;
        builder.append(present_destination);
        if (present_destination) {
            builder.append(this.destination);
        }
        boolean present_source = this.source != null;
        builder.append(present_source);
        if (present_source) {
            builder.append(this.source);
        }
        boolean present_sourceServicesHash = this.sourceServicesHash != null;
        builder.append(present_sourceServicesHash);
        if (present_sourceServicesHash) {
            builder.append(this.sourceServicesHash);
        }
        boolean present_connectionInfoVersion = true;
        builder.append(present_connectionInfoVersion);
        if (present_connectionInfoVersion) {
            builder.append(this.connectionInfoVersion);
        }
        return builder.toHashCode();
    }

    @Override
    public int compareTo(Object otherObject) {
        // When the classes differ, the order falls back to comparing class names; otherwise fields
        // are compared in id order and the first difference decides.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        ConnectionInfo other = (ConnectionInfo) otherObject;
        // Presence is compared first, so an absent field sorts before a present one. Only when
        // both sides are present does the value comparison on the next step run.
        int lastComparison = TBaseHelper.compareTo(this.destination != null, other.destination != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.destination != null && (lastComparison = this.destination.compareTo(other.destination)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.source != null, other.source != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.source != null && (lastComparison = this.source.compareTo(other.source)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.sourceServicesHash != null, other.sourceServicesHash != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.sourceServicesHash != null && (lastComparison = TBaseHelper.compareTo(this.sourceServicesHash, other.sourceServicesHash)) != 0) {
            return lastComparison;
        }
        // Here the version's set flag takes part, unlike in equals. Two instances holding 0, one
        // flagged and one not, compare as nonzero even though equals returns true.
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[0] && (lastComparison = TBaseHelper.compareTo(this.connectionInfoVersion, other.connectionInfoVersion)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    // A known id that arrives with an unexpected wire type is skipped rather than
                    // misread, leaving the field unchanged.
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A fresh Device is created for each occurrence, so a repeated id 1 replaces
                    // the earlier destination instead of merging into it.
                    this.destination = new Device();
                    this.destination.read(iprot);
                    break;
                case 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.source = new Device();
                    this.source.read(iprot);
                    break;
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.sourceServicesHash = iprot.readString();
                    break;
                case 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.connectionInfoVersion = iprot.readI32();
                    // The flag is raised only when an I32 version was actually read, so a stream
                    // without id 4 leaves the flag as it was.
                    this.__isset_vector[0] = true;
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every field, including skipped ones, must be closed before the next readFieldBegin
            // so the protocol stays aligned.
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Null object fields are left out of the output entirely. The reader then sees them as
        // absent and keeps its own values for them.
        validate();
        oprot.writeStructBegin(new TStruct("ConnectionInfo"));
        if (this.destination != null) {
            oprot.writeFieldBegin(DESTINATION_FIELD_DESC);
            this.destination.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.source != null) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            this.source.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.sourceServicesHash != null) {
            oprot.writeFieldBegin(SOURCE_SERVICES_HASH_FIELD_DESC);
            oprot.writeString(this.sourceServicesHash);
            oprot.writeFieldEnd();
        }
        // The version is written whether or not its flag is set, so an unset version goes out as
        // its stored number (0 on a new instance) and the receiver's read() marks it set.
        oprot.writeFieldBegin(CONNECTION_INFO_VERSION_FIELD_DESC);
        oprot.writeI32(this.connectionInfoVersion);
        oprot.writeFieldEnd();
        // The STOP field is what ends the read() loop on the receiving side; without it the reader
        // would keep consuming fields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Absent object fields print as "null", and the version prints as a plain number with no
        // flag. A new instance gives ConnectionInfo(destination:null, source:null,
        // sourceServicesHash:null, connectionInfoVersion:0).
        StringBuffer sb = new StringBuffer("ConnectionInfo(");
        sb.append("destination:");
        if (this.destination == null) {
            sb.append("null");
        } else {
            sb.append(this.destination);
        }
        sb.append(", ");
        sb.append("source:");
        if (this.source == null) {
            sb.append("null");
        } else {
            sb.append(this.source);
        }
        sb.append(", ");
        sb.append("sourceServicesHash:");
        if (this.sourceServicesHash == null) {
            sb.append("null");
        } else {
            sb.append(this.sourceServicesHash);
        }
        sb.append(", ");
        sb.append("connectionInfoVersion:");
        sb.append(this.connectionInfoVersion);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The body has no checks, so read() and write() accept any combination of fields, including
     * all of them absent.
     */
    public void validate() throws TException {
    }
}

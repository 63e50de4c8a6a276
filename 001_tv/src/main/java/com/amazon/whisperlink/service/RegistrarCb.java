/*
 * Carries four registrar notifications over Thrift: a service added to or removed from a device,
 * and search or discovery completion for one explorer id. On the calling side, Client writes each
 * call as an args struct inside a CALL message and flushes it. It then blocks for the REPLY and
 * consumes its empty result struct. On the receiving side, Processor reads the header, decodes the
 * matching args struct, invokes the Iface implementation and answers with an empty result under
 * the same sequence id. The two ends agree only through method names and the field ids and types
 * fixed in the args classes, so a change to either must be made on both ends.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift-style callback service through which the registrar tells a listener of services that
 * are found and lost, and of finished searches and discoverable periods.
 */
public class RegistrarCb {

    /**
     * Processor invokes this with decoded arguments, and Client implements it too, so callers can
     * hold either a remote stub or a local listener through the same type. Any argument may arrive
     * null when the sender left that field out.
     */
    public interface Iface {
        public void serviceAdded(Device device, Description description, String explorerId) throws TException;

        public void serviceRemoved(Device device, Description description, String explorerId) throws TException;

        public void searchComplete(String explorerId) throws TException;

        public void discoveryComplete(String explorerId) throws TException;
    }

    /**
     * Synchronous client: each call writes a request and flushes, then (unless the call is
     * oneway) blocks on the reply. One caller at a time per instance.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Lets generic Thrift code build a Client without naming this class. The one-argument form
         * reads replies and writes requests on the same protocol object.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * TServiceClient keeps these as iprot_, from which replies are read, and oprot_, to which
         * requests are written. They may be the same object.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        public Client(TProtocol prot) {
            super(prot, prot);
        }

        public void serviceAdded(Device device, Description description, String explorerId) throws TException {
            // Pre-incrementing the shared seqid_ gives this request a new id. The same field is
            // compared with the reply's id below, so nothing else may send on this Client between
            // the write and the read.
            oprot_.writeMessageBegin(new TMessage("serviceAdded", TMessageType.CALL, ++seqid_));
            new serviceAdded_args(device, description, explorerId).write(oprot_);
            oprot_.writeMessageEnd();
            // The flush must come before the blocking read; otherwise a buffered transport could
            // still hold the request while this thread waits for its reply.
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // An EXCEPTION reply is decoded and thrown before the sequence id is checked, so a
            // remote error surfaces even when its id does not match. readMessageEnd is still
            // called first so the input is left at a message boundary.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // For example, if the request went out with id 5 and the reply carries 4, this throws
            // BAD_SEQUENCE_ID instead of accepting a reply meant for another call.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "serviceAdded failed: out of sequence response");
            }
            // The result holds no fields, but reading it consumes the reply body up to its STOP
            // marker. Without this, leftover bytes would be misread as the header of the next
            // reply.
            serviceAdded_result result = new serviceAdded_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void serviceRemoved(Device device, Description description, String explorerId) throws TException {
            // Same order of steps as serviceAdded: new id, args, flush, exception check, id check,
            // then the empty result is consumed.
            oprot_.writeMessageBegin(new TMessage("serviceRemoved", TMessageType.CALL, ++seqid_));
            new serviceRemoved_args(device, description, explorerId).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "serviceRemoved failed: out of sequence response");
            }
            serviceRemoved_result result = new serviceRemoved_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void searchComplete(String explorerId) throws TException {
            // Only the explorer id is sent. When it is null, the args struct goes out empty and
            // the receiver sees null.
            oprot_.writeMessageBegin(new TMessage("searchComplete", TMessageType.CALL, ++seqid_));
            new searchComplete_args(explorerId).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "searchComplete failed: out of sequence response");
            }
            searchComplete_result result = new searchComplete_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void discoveryComplete(String explorerId) throws TException {
            // Follows the same request and reply cycle as searchComplete, under its own method
            // name, which the Processor dispatches on.
            oprot_.writeMessageBegin(new TMessage("discoveryComplete", TMessageType.CALL, ++seqid_));
            new discoveryComplete_args(explorerId).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "discoveryComplete failed: out of sequence response");
            }
            discoveryComplete_result result = new discoveryComplete_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }
    }

    /**
     * Reads one call, hands it to the Iface implementation and writes the reply. An unknown
     * method is answered with an UNKNOWN_METHOD exception and the connection goes on.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The single target for every decoded call. process adds no locking around it, so whether
         * calls can overlap depends on how process itself is invoked.
         */
        private final Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            // The header is read inside the three-argument form. The boolean result is dropped, so
            // a protocol error is visible here only through the exception reply that has already
            // been sent.
            process(iprot, oprot, null);
        }

        /**
         * A non-null msg means the caller has already read the message header. Returns false when
         * the call could not be read (protocol error), after answering it with an exception.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            // The header is read only when the caller has not read it. Reading it twice would
            // consume the start of the args struct as if it were a header.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so that every reply, including exception replies, echoes the caller's id, which
            // Client compares with its own seqid_.
            int seqid = msg.seqid;
            try {
                // Dispatch is by exact, case-sensitive method name. Each branch reads the args and
                // calls readMessageEnd before invoking the implementation, so the request is fully
                // consumed even if the implementation then throws.
                if (msg.name.equals("serviceAdded")) {
                    serviceAdded_args args = new serviceAdded_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    // Built before the call but holding nothing, it gives the reply body the
                    // struct shape that Client's result read expects.
                    serviceAdded_result result = new serviceAdded_result();
                    // A TException thrown here that is not a TProtocolException is not caught in
                    // this method. No reply is written, and the exception leaves process.
                    iface_.serviceAdded(args.device, args.description, args.explorerId);
                    // The REPLY reuses the request's seqid rather than a new one. Client throws
                    // BAD_SEQUENCE_ID on any mismatch.
                    oprot.writeMessageBegin(new TMessage("serviceAdded", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("serviceRemoved")) {
                    serviceRemoved_args args = new serviceRemoved_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    serviceRemoved_result result = new serviceRemoved_result();
                    iface_.serviceRemoved(args.device, args.description, args.explorerId);
                    oprot.writeMessageBegin(new TMessage("serviceRemoved", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("searchComplete")) {
                    searchComplete_args args = new searchComplete_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    searchComplete_result result = new searchComplete_result();
                    iface_.searchComplete(args.explorerId);
                    oprot.writeMessageBegin(new TMessage("searchComplete", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("discoveryComplete")) {
                    discoveryComplete_args args = new discoveryComplete_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    discoveryComplete_result result = new discoveryComplete_result();
                    iface_.discoveryComplete(args.explorerId);
                    oprot.writeMessageBegin(new TMessage("discoveryComplete", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unknown call's args struct is skipped whole and the message closed, so
                    // the next call starts at a clean boundary. For example, a call named foo gets
                    // UNKNOWN_METHOD with the text Invalid method name: 'foo', and process still
                    // returns true.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Arguments of serviceAdded: device is field 1, description is field 2, explorerId is field 3.
     */
    public static final class serviceAdded_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field ids and wire types are the contract with the other end. Renaming a Java field
         * changes nothing on the wire, but changing an id or type breaks decoding on an older
         * peer.
         */
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);
        /**
         * Public and nullable. Null means the field was absent on the wire, and a null field is
         * left out when writing.
         */
        public Device device;
        public Description description;
        public String explorerId;

        public serviceAdded_args() {
        }

        public serviceAdded_args(Device device, Description description, String explorerId) {
            this();
            this.device = device;
            this.description = description;
            this.explorerId = explorerId;
        }

        /**
         * Fields are matched by id, not by position, until the STOP marker. Nothing is reset
         * first, so reading into a reused instance keeps earlier values for fields the new message
         * lacks.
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
                    case 1:
                        // A known id with an unexpected wire type is skipped rather than rejected.
                        // For example, field 1 sent as a STRING is skipped and device stays null
                        // on a fresh instance.
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // A new Device is created for each occurrence, so a repeated field 1
                            // replaces the earlier value instead of merging into it.
                            this.device = new Device();
                            this.device.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.description = new Description();
                            this.description.read(iprot);
                        }
                        break;
                    case 3:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.explorerId = iprot.readString();
                        }
                        break;
                    // Unknown ids are skipped by their wire type, so a sender that adds fields can
                    // still be read.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Only non-null fields are written, followed by STOP. For example, new
         * serviceAdded_args(d, null, "e1") writes field 1 as a struct and field 3 as a string, and
         * the receiver's read leaves description null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("serviceAdded_args"));
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of serviceAdded (no value).
     */
    public static final class serviceAdded_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public serviceAdded_result() {
        }

        /**
         * Every field is skipped. The loop exists only to consume the body up to STOP, so a reply
         * that carries extra fields is still read to its end.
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct, just the STOP marker, which is all that Client's result read
         * needs.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("serviceAdded_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of serviceRemoved: device is field 1, description is field 2, explorerId is field 3.
     */
    public static final class serviceRemoved_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Same ids and types as serviceAdded_args. On the wire the two calls differ only by
         * message name, which is what Processor dispatches on.
         */
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);
        public Device device;
        public Description description;
        public String explorerId;

        public serviceRemoved_args() {
        }

        public serviceRemoved_args(Device device, Description description, String explorerId) {
            this();
            this.device = device;
            this.description = description;
            this.explorerId = explorerId;
        }

        /**
         * Same reading rules as serviceAdded_args: fields are matched by id, wrong types and
         * unknown ids are skipped, and earlier values are not cleared.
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
                    case 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Replaced with a new instance on each occurrence of field 1, so a
                            // duplicate field keeps only its last value.
                            this.device = new Device();
                            this.device.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.description = new Description();
                            this.description.read(iprot);
                        }
                        break;
                    case 3:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.explorerId = iprot.readString();
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Null fields are omitted, so a removal sent without a description reaches the listener
         * with description null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("serviceRemoved_args"));
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of serviceRemoved (no value).
     */
    public static final class serviceRemoved_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public serviceRemoved_result() {
        }

        /**
         * Skips every field until STOP, so the reply is consumed whole even though no value is
         * expected.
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Just a STOP marker, matching the shape that serviceRemoved's reply read consumes.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("serviceRemoved_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of searchComplete: explorerId is field 1.
     */
    public static final class searchComplete_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * explorerId is field 1 here but field 3 in the service args structs, because ids are
         * numbered separately in each struct.
         */
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 1);
        public String explorerId;

        public searchComplete_args() {
        }

        public searchComplete_args(String explorerId) {
            this();
            this.explorerId = explorerId;
        }

        /**
         * Reads until STOP and keeps only a string in field 1. Any other id or type is skipped,
         * and explorerId keeps its prior value.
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
                    case 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.explorerId = iprot.readString();
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * With a null explorerId the struct is only STOP, and the implementation then receives
         * null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchComplete_args"));
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of searchComplete (no value).
     */
    public static final class searchComplete_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public searchComplete_result() {
        }

        /**
         * Consumes the empty reply body; any field found is skipped by type.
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * An empty struct, consistent with a call that returns nothing.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchComplete_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of discoveryComplete: explorerId is field 1.
     */
    public static final class discoveryComplete_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The same layout as searchComplete_args: a single string in field 1.
         */
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 1);
        public String explorerId;

        public discoveryComplete_args() {
        }

        public discoveryComplete_args(String explorerId) {
            this();
            this.explorerId = explorerId;
        }

        /**
         * A duplicate field 1 overwrites the earlier value, so the last occurrence wins.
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
                    case 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.explorerId = iprot.readString();
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * A null explorerId is omitted entirely rather than written as an empty string.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("discoveryComplete_args"));
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of discoveryComplete (no value).
     */
    public static final class discoveryComplete_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public discoveryComplete_result() {
        }

        /**
         * Skips any field up to STOP, leaving the input aligned for the next message.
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes only STOP, which is all that Client's discoveryComplete reply read needs.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("discoveryComplete_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

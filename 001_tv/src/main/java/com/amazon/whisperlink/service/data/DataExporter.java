/*
 * Defines the Thrift wire contract for starting and cancelling a data transfer. On the Client
 * side, each call is written into an args struct and flushed, then the matching result struct is
 * read back. The Processor reads the same args struct, invokes an Iface implementation and writes
 * the matching result. The args and result classes are the only format the two sides share, and
 * they are matched by field id and type rather than by name, so both ends must agree on those ids.
 * initiateTransfer answers with a Session struct, while cancelTransfer takes only an int sessionId
 * and answers with an empty struct. Each Client keeps a running sequence id that every reply must
 * echo.
 */
package com.amazon.whisperlink.service.data;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;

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
 * Thrift-style service of a device that exports data (files) of its services: a requester asks
 * for the data of a key and gets a Session; the exporter then sends the data to the requester's
 * DataRequester callback in fragments.
 */
public class DataExporter {

    /**
     * Implemented by the exporting side and wrapped by Processor; Client implements it too, so
     * callers reach a remote exporter through the same two methods.
     */
    public interface Iface {
        public Session initiateTransfer(Description dataSource, String dataKey, DeviceCallback dataRequester) throws TException;

        public void cancelTransfer(int sessionId) throws TException;
    }

    /**
     * Synchronous client: each call writes a request and flushes, then (unless the call is
     * oneway) blocks on the reply. One caller at a time per instance.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Builds Clients for a connection; the single-protocol form uses one protocol object both
         * for writing calls and for reading replies.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        public Client(TProtocol prot) {
            super(prot, prot);
        }

        /**
         * The steps are write, flush, then block on the read, and they must not interleave with
         * another call on the same Client because all calls share oprot_, iprot_ and seqid_.
         */
        public Session initiateTransfer(Description dataSource, String dataKey, DeviceCallback dataRequester) throws TException {
            // Each call takes a new sequence number, which the reply must carry back for the check
            // below to pass.
            oprot_.writeMessageBegin(new TMessage("initiateTransfer", TMessageType.CALL, ++seqid_));
            new initiateTransfer_args(dataSource, dataKey, dataRequester).write(oprot_);
            oprot_.writeMessageEnd();
            // Without the flush a buffered transport may keep the request, and the read below
            // would then wait for a reply to a call the server never received.
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // A server-side failure arrives as an EXCEPTION message whose body is a
            // TApplicationException; it is read fully and the message is closed before rethrowing,
            // so the stream sits at the next message. This branch is taken before the sequence id
            // is compared.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // Rejects a reply to some other call, e.g. a request sent with id 5 but answered with
            // id 4; the body of that reply is left unread.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "initiateTransfer failed: out of sequence response");
            }
            initiateTransfer_result result = new initiateTransfer_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // A null success means field 0 was absent. That happens when the Iface returned null
            // on the server, because initiateTransfer_result.write omits null fields, so the
            // caller gets MISSING_RESULT instead of null.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "initiateTransfer failed: unknown result");
        }

        /**
         * Same request and reply sequence as initiateTransfer, but with no return value to check,
         * so a reply that reads without error counts as success.
         */
        public void cancelTransfer(int sessionId) throws TException {
            oprot_.writeMessageBegin(new TMessage("cancelTransfer", TMessageType.CALL, ++seqid_));
            new cancelTransfer_args(sessionId).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "cancelTransfer failed: out of sequence response");
            }
            // The result struct has no fields, but reading it still consumes whatever the server
            // sent, so the next message starts at the right place.
            cancelTransfer_result result = new cancelTransfer_result();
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
         * Implementation invoked for every decoded call, held for the Processor's lifetime.
         */
        private final Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * A non-null msg means the caller has already read the message header. Returns false when
         * the call could not be read (protocol error), after answering it with an exception.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            // Reading the header here lets process(iprot, oprot) and callers that have already
            // read the header share the same path.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so that every reply, error or not, carries the caller's sequence number and
            // passes the Client's seqid check.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("initiateTransfer")) {
                    initiateTransfer_args args = new initiateTransfer_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    initiateTransfer_result result = new initiateTransfer_result();
                    // Arguments are passed as read, so a field the caller omitted reaches the
                    // implementation as null. An exception from the implementation that is not a
                    // TProtocolException propagates out of process, and no reply is written.
                    result.success = iface_.initiateTransfer(args.dataSource, args.dataKey, args.dataRequester);
                    oprot.writeMessageBegin(new TMessage("initiateTransfer", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("cancelTransfer")) {
                    cancelTransfer_args args = new cancelTransfer_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    cancelTransfer_result result = new cancelTransfer_result();
                    // A request without field 1 reaches the implementation with sessionId 0,
                    // because cancelTransfer_args only fills it when that field is present.
                    iface_.cancelTransfer(args.sessionId);
                    oprot.writeMessageBegin(new TMessage("cancelTransfer", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unknown call's arguments are skipped as one struct, keeping the input
                    // aligned for the next message before the error reply goes out.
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
                // Closes the half-read message and answers with PROTOCOL_ERROR under the same name
                // and sequence id, so the waiting Client gets an exception rather than no reply.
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
     * Arguments of initiateTransfer: dataSource is field 1, dataKey is field 2, dataRequester is field 3.
     */
    public static final class initiateTransfer_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * These descriptors carry the ids and types written on the wire. read matches on the same
         * ids, so renaming a Java member does not change the format, but changing an id or type
         * does.
         */
        private static final TField DATA_SOURCE_FIELD_DESC = new TField("dataSource", TType.STRUCT, (short) 1);
        private static final TField DATA_KEY_FIELD_DESC = new TField("dataKey", TType.STRING, (short) 2);
        private static final TField DATA_REQUESTER_FIELD_DESC = new TField("dataRequester", TType.STRUCT, (short) 3);
        public Description dataSource;
        public String dataKey;
        public DeviceCallback dataRequester;

        public initiateTransfer_args() {
        }

        public initiateTransfer_args(Description dataSource, String dataKey, DeviceCallback dataRequester) {
            this();
            this.dataSource = dataSource;
            this.dataKey = dataKey;
            this.dataRequester = dataRequester;
        }

        /**
         * Reads fields in any order until STOP. A known id with an unexpected type is skipped, as
         * is any unknown id, so such input leaves the matching member at its previous value
         * instead of failing.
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
                            // A fresh Description is made for each occurrence, so if field 1
                            // appears twice the last one read is kept.
                            this.dataSource = new Description();
                            this.dataSource.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.dataKey = iprot.readString();
                        }
                        break;
                    case 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.dataRequester = new DeviceCallback();
                            this.dataRequester.read(iprot);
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
         * Only non-null members are written; e.g. args with a null dataKey produce fields 1 and 3
         * followed by STOP, and the receiver then sees dataKey as null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("initiateTransfer_args"));
            if (this.dataSource != null) {
                oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
                this.dataSource.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.dataKey != null) {
                oprot.writeFieldBegin(DATA_KEY_FIELD_DESC);
                oprot.writeString(this.dataKey);
                oprot.writeFieldEnd();
            }
            if (this.dataRequester != null) {
                oprot.writeFieldBegin(DATA_REQUESTER_FIELD_DESC);
                this.dataRequester.write(oprot);
                oprot.writeFieldEnd();
            }
            // The STOP marker ends the struct; the read loops stop on it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of initiateTransfer: the return value is field 0.
     */
    public static final class initiateTransfer_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field id 0 holds the return value, matching case 0 in read.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Session success;

        public initiateTransfer_result() {
        }

        public initiateTransfer_result(Session success) {
            this();
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.success = new Session();
                            this.success.read(iprot);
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("initiateTransfer_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of cancelTransfer: sessionId is field 1.
     */
    public static final class cancelTransfer_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", TType.I32, (short) 1);
        /**
         * Records whether sessionId was given, since an int cannot be null; write uses it to
         * decide whether field 1 is sent.
         */
        private boolean[] __isset_vector = new boolean[1];
        public int sessionId;

        /**
         * A default-constructed instance writes no field 1, and a receiving read then leaves
         * sessionId at 0.
         */
        public cancelTransfer_args() {
        }

        public cancelTransfer_args(int sessionId) {
            this();
            this.sessionId = sessionId;
            // Set even when sessionId is 0, so an explicit 0 is still sent.
            this.__isset_vector[0] = true;
        }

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
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.sessionId = iprot.readI32();
                            // Marks the field as received, so writing this instance back out keeps
                            // field 1.
                            this.__isset_vector[0] = true;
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelTransfer_args"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
                oprot.writeI32(this.sessionId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of cancelTransfer (no value).
     */
    public static final class cancelTransfer_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public cancelTransfer_result() {
        }

        /**
         * No field ids are known here, so every field present is skipped up to STOP.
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
         * Writes an empty struct, whose arrival is all the Client needs to treat the call as
         * completed.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelTransfer_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

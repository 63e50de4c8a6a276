/*
 * Defines a two-call RPC contract, servicesUpdate and refreshComplete, over Apache Thrift
 * protocols; both calls carry a string-to-string filter and return a boolean. On the calling side,
 * Client writes a CALL message with a fresh sequence id and the matching args struct, flushes,
 * then blocks reading the reply and checks its type and id before decoding the result struct. On
 * the serving side, Processor reads one message, dispatches by method name to an Iface
 * implementation, and writes back a REPLY with the result struct, or an EXCEPTION for unknown
 * names or protocol errors. The args and result classes do the field-by-field wire encoding that
 * both sides share, so their field ids and types must stay in step between sender and receiver.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TTransport;

public class ServiceDiscoveryCb {

    /**
     * Implemented by the receiving side and invoked by Processor; Client implements it too, so
     * callers use the same two calls whether the target is remote or local.
     */
    public interface Iface {
        boolean servicesUpdate(Map<String, String> map, List<ServiceEndpointData> serviceEndpointDataList) throws TException;

        boolean refreshComplete(Map<String, String> map) throws TException;
    }

    /**
     * Each call writes a request and then reads its reply from iprot_, and seqid_ is shared across
     * calls, so calls on one Client have to run one at a time for requests and replies to pair up.
     */
    public static class Client implements TServiceClient, Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Incremented before each request and compared with the reply's id; it starts at 0, so the
         * first call sends 1.
         */
        protected int seqid_;

        public Client(TProtocol iprot, TProtocol oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) throws TException {
            // The pre-increment stores the new id in seqid_ before the request goes out, so the
            // check below compares the reply against this call's id.
            this.oprot_.writeMessageBegin(new TMessage("servicesUpdate", TMessageType.CALL, ++this.seqid_));
            new servicesUpdate_args(filter, serviceEndpointList).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // The request has to be flushed before reading; otherwise it may stay buffered and the
            // read below would wait for a reply the peer never got the request for.
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            // An EXCEPTION reply carries a TApplicationException instead of a result struct, so it
            // is decoded, its message end consumed, and then rethrown.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                // A reply whose id differs from the one just sent is rejected without reading its
                // body.
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "servicesUpdate failed: out of sequence response");
            } else {
                servicesUpdate_result result = new servicesUpdate_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // The flag is set only when read saw field 0 with type BOOL; a reply without it,
                // such as an empty struct, ends in MISSING_RESULT rather than returning the
                // default false.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "servicesUpdate failed: unknown result");
            }
        }

        /**
         * Same write, flush, read and check sequence as servicesUpdate, with only the filter
         * argument.
         */
        public boolean refreshComplete(Map<String, String> filter) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("refreshComplete", TMessageType.CALL, ++this.seqid_));
            new refreshComplete_args(filter).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refreshComplete failed: out of sequence response");
            } else {
                refreshComplete_result result = new refreshComplete_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "refreshComplete failed: unknown result");
            }
        }

        /**
         * The single-argument getClient uses one protocol object for both reading and writing.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }
    }

    /**
     * Handles one incoming message per process call; the handler passed in receives the decoded
     * arguments, and its return value becomes the reply.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Passing null makes the three-argument form read the message header itself.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            return process(iprot, oprot, null);
        }

        /**
         * A caller that has already read the header, for example to route by name, can pass it in
         * so it is not read a second time.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage message) throws TException {
            if (message == null) {
                message = iprot.readMessageBegin();
            }
            TMessage msg = message;
            // The incoming id is echoed in the reply so the Client's sequence check accepts it.
            int seqid = msg.seqid;
            TTransport transport;
            try {
                TApplicationException x;
                if (msg.name.equals("servicesUpdate")) {
                    servicesUpdate_args args = new servicesUpdate_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    servicesUpdate_result result = new servicesUpdate_result();
                    // The handler's result is stored and flagged as set on the next line, so the
                    // reply always carries field 0 and the Client returns it instead of raising
                    // MISSING_RESULT.
                    result.success = this.iface_.servicesUpdate(args.filter, args.serviceEndpointList);
                    result.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new TMessage("servicesUpdate", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    transport = oprot.getTransport();
                } else if (msg.name.equals("refreshComplete")) {
                    refreshComplete_args args2 = new refreshComplete_args();
                    args2.read(iprot);
                    iprot.readMessageEnd();
                    refreshComplete_result result2 = new refreshComplete_result();
                    result2.success = this.iface_.refreshComplete(args2.filter);
                    result2.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new TMessage("refreshComplete", TMessageType.REPLY, seqid));
                    result2.write(oprot);
                    oprot.writeMessageEnd();
                    transport = oprot.getTransport();
                } else {
                    // The unknown call's whole argument struct is skipped so the input stream ends
                    // up after this message before the error is written.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    transport = oprot.getTransport();
                }
                transport.flush();
                return true;
            } catch (TProtocolException e) {
                // The message end is consumed, then the error goes back as an EXCEPTION with the
                // original name and id, and false reports the failed call to the caller.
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
     * Field 1 is the filter map and field 2 the list of ServiceEndpointData; a null member is left
     * out on write and stays null after read if the sender omitted it.
     */
    public static final class servicesUpdate_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);
        public Map<String, String> filter;
        private static final TField SERVICE_ENDPOINT_LIST_FIELD_DESC = new TField("serviceEndpointList", TType.LIST, (short) 2);
        public List<ServiceEndpointData> serviceEndpointList;

        public servicesUpdate_args() {
        }

        public servicesUpdate_args(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) {
            this.filter = filter;
            this.serviceEndpointList = serviceEndpointList;
        }

        /**
         * Reads fields in any order until STOP; a known id with an unexpected wire type, or an
         * unknown id, is skipped, so unexpected fields do not break decoding of the rest.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.MAP) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TMap map = iprot.readMapBegin();
                        // Capacity is twice the entry count: with 5 entries it asks for 10,
                        // HashMap rounds that to 16 with a resize threshold of 12, so filling
                        // never triggers a resize.
                        this.filter = new HashMap((map.size * 2) + 0);
                        for (int i = 0; i < map.size; i++) {
                            // Key is read before value because Java evaluates arguments left to
                            // right, matching the order write emits each entry.
                            this.filter.put(iprot.readString(), iprot.readString());
                        }
                        iprot.readMapEnd();
                        break;
                    case (short) 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList list = iprot.readListBegin();
                        // Sized to the announced count; an empty list still yields a non-null,
                        // empty ArrayList.
                        this.serviceEndpointList = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            ServiceEndpointData elem = new ServiceEndpointData();
                            // Each element decodes itself, and must consume exactly one struct for
                            // the next element to line up.
                            elem.read(iprot);
                            this.serviceEndpointList.add(elem);
                        }
                        iprot.readListEnd();
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Fields are written in id order and only when non-null; the map header records STRING key
         * and value types and an entry count that must equal the pairs written.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("servicesUpdate_args");
            oprot.writeStructBegin(struct);
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
                for (Map.Entry<String, String> entry : this.filter.entrySet()) {
                    oprot.writeString((String) entry.getKey());
                    oprot.writeString((String) entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.serviceEndpointList != null) {
                oprot.writeFieldBegin(SERVICE_ENDPOINT_LIST_FIELD_DESC);
                // The list header declares STRUCT elements and the count, which the reader uses as
                // its loop bound.
                oprot.writeListBegin(new TList(TType.STRUCT, this.serviceEndpointList.size()));
                for (ServiceEndpointData elem : this.serviceEndpointList) {
                    elem.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // The STOP marker ends the struct; read relies on it to leave its loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Holds the boolean reply as field 0; a boolean cannot be null, so __isset_vector[0] records
     * whether a value was actually present.
     */
    public static final class servicesUpdate_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
        public boolean success;
        private boolean[] __isset_vector;

        public servicesUpdate_result() {
            this.__isset_vector = new boolean[1];
        }

        /**
         * Marks the value as set, so write will emit field 0.
         */
        public servicesUpdate_result(boolean success) {
            this.__isset_vector = new boolean[1];
            this.success = success;
            this.__isset_vector[0] = true;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // A field 0 of another wire type is skipped and leaves the flag unset,
                        // which the Client turns into MISSING_RESULT.
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.success = iprot.readBool();
                            this.__isset_vector[0] = true;
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Field 0 is omitted while unset, giving a struct with only STOP, which the Client reports
         * as MISSING_RESULT.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("servicesUpdate_result");
            oprot.writeStructBegin(struct);
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Encodes the filter exactly as servicesUpdate_args does, under the same field id 1 and map
     * types.
     */
    public static final class refreshComplete_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);
        public Map<String, String> filter;

        public refreshComplete_args() {
        }

        public refreshComplete_args(Map<String, String> filter) {
            this.filter = filter;
        }

        /**
         * Same skip-unknown decoding loop as servicesUpdate_args, limited to field 1.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.MAP) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TMap map = iprot.readMapBegin();
                        // Same sizing as in servicesUpdate_args: twice the entry count keeps the
                        // map under its resize threshold while filling.
                        this.filter = new HashMap((map.size * 2) + 0);
                        for (int i = 0; i < map.size; i++) {
                            this.filter.put(iprot.readString(), iprot.readString());
                        }
                        iprot.readMapEnd();
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A null filter writes an empty struct, which read leaves as a null filter on the
         * receiving side.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("refreshComplete_args");
            oprot.writeStructBegin(struct);
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
                for (Map.Entry<String, String> entry : this.filter.entrySet()) {
                    oprot.writeString((String) entry.getKey());
                    oprot.writeString((String) entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout and set-flag handling as servicesUpdate_result, used for the refreshComplete
     * reply.
     */
    public static final class refreshComplete_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
        public boolean success;
        private boolean[] __isset_vector;

        public refreshComplete_result() {
            this.__isset_vector = new boolean[1];
        }

        public refreshComplete_result(boolean success) {
            this.__isset_vector = new boolean[1];
            this.success = success;
            this.__isset_vector[0] = true;
        }

        /**
         * Only a BOOL in field 0 sets the flag; anything else is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.success = iprot.readBool();
                            this.__isset_vector[0] = true;
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes field 0 only when set, followed by the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("refreshComplete_result");
            oprot.writeStructBegin(struct);
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

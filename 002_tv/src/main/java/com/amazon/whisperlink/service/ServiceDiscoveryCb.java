/*
 * Defines the two-call callback contract for pushing discovered service endpoints and refresh
 * completion, each keyed by a string-to-string filter map, together with both ends of its Thrift
 * RPC. Client serializes a call into an args struct on the output protocol and flushes it. It then
 * blocks reading the reply from the input protocol and unwraps the boolean from the result struct.
 * Processor does the mirror image: it reads the header and args, calls the supplied Iface
 * implementation, and writes a REPLY with the same sequence id. The args and result classes are
 * the wire shapes both sides share, so their field ids and types must match on both ends.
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

public class ServiceDiscoveryCb {

    /**
     * Handler contract implemented by the receiving side and wrapped by Processor; Client
     * implements it too, so callers reach the remote side through the same signatures. Both
     * methods return the boolean the remote handler produced.
     */
    public interface Iface {
        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) throws TException;

        public boolean refreshComplete(Map<String, String> filter) throws TException;

    }

    public static class Client extends TServiceClient implements Iface {
        /**
         * Builds Clients for TServiceClientFactory users; the single-protocol overload uses one
         * protocol for both directions.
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
         * Keeps its own references to both protocols besides handing them to the superclass,
         * because the call methods below read and write only through these fields.
         */
        public Client(TProtocol iprot, TProtocol oprot) { super(iprot, oprot);
            iprot_ = iprot;
            oprot_ = oprot;
        }

        protected TProtocol iprot_;
        protected TProtocol oprot_;

        /**
         * Sequence id of the latest outgoing call, shared by both methods. Each call
         * pre-increments it, so the first call sends 1, and the reply must echo that value. Calls
         * on one Client are strictly one request then one reply, so interleaving them from several
         * threads can make a reply's id fail to match.
         */
        protected int seqid_;

        public TProtocol getInputProtocol() {
            return iprot_;
        }

        public TProtocol getOutputProtocol() {
            return oprot_;
        }

        /**
         * Sends a servicesUpdate CALL and blocks for the reply; null arguments are simply left out
         * of the message. Returns the success flag or throws: the peer's TApplicationException if
         * it replied with EXCEPTION, BAD_SEQUENCE_ID if the reply's id differs from the one just
         * sent, and MISSING_RESULT if the reply lacked field 0.
         */
        public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) throws TException {
            oprot_.writeMessageBegin(new TMessage("servicesUpdate", TMessageType.CALL, ++seqid_));
            servicesUpdate_args args = new servicesUpdate_args(filter, serviceEndpointList);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // Flushes before reading; otherwise a buffered transport could hold the request back
            // while this thread waits for a reply.
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                // An EXCEPTION reply carries a TApplicationException body instead of a result
                // struct. It is read fully and the message is closed before rethrowing, so the
                // input stays aligned for the next call.
                TApplicationException x = new TApplicationException(); x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "servicesUpdate failed: out of sequence response");
            }
            servicesUpdate_result result = new servicesUpdate_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // success is a primitive boolean that defaults to false, so the isset flag is the only
            // way to tell a real false from an absent field. The result's private flag array is
            // reachable here because both classes are nested in ServiceDiscoveryCb.
            if (result.__isset_vector[0]) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "servicesUpdate failed: unknown result");
        }

        /**
         * Follows the same request, flush, header check, sequence check and result unwrapping as
         * servicesUpdate, carrying only the filter map.
         */
        public boolean refreshComplete(Map<String, String> filter) throws TException {
            oprot_.writeMessageBegin(new TMessage("refreshComplete", TMessageType.CALL, ++seqid_));
            refreshComplete_args args = new refreshComplete_args(filter);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refreshComplete failed: out of sequence response");
            }
            refreshComplete_result result = new refreshComplete_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.__isset_vector[0]) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "refreshComplete failed: unknown result");
        }

    }

    /**
     * Server-side dispatcher that routes each incoming message by its method name to the wrapped
     * Iface.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        public Processor(Iface iface) {
            iface_ = iface;
        }

        private Iface iface_;

        /**
         * Reads the message header itself, then handles exactly one message.
         */
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * Handles one message. msg is non-null when the caller has already consumed the header,
         * and then the header is not read again. Returns true once a reply or an UNKNOWN_METHOD
         * error has been written, and false after a protocol error. Only TProtocolException
         * becomes an error reply here; any other TException, including one thrown by the handler,
         * propagates to the caller with no reply written.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Captured before dispatch so the catch block can still echo the caller's id.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("servicesUpdate")) {
                    servicesUpdate_args args = new servicesUpdate_args();
                    args.read(iprot);
                    // The request is fully consumed before the handler runs, so the handler only
                    // ever sees decoded values.
                    iprot.readMessageEnd();
                    servicesUpdate_result result = new servicesUpdate_result();
                    result.success = iface_.servicesUpdate(args.filter, args.serviceEndpointList);
                    // Marked as set so write emits field 0; without it the reply would carry no
                    // field 0, and the Client would throw MISSING_RESULT even for a true result.
                    result.__isset_vector[0] = true;
                    // The reply reuses the request's seqid so that the Client's sequence check
                    // passes.
                    oprot.writeMessageBegin(new TMessage("servicesUpdate", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("refreshComplete")) {
                    refreshComplete_args args = new refreshComplete_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    refreshComplete_result result = new refreshComplete_result();
                    result.success = iface_.refreshComplete(args.filter);
                    result.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new TMessage("refreshComplete", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unknown call's argument struct is skipped whole to keep the input
                    // aligned, and then an UNKNOWN_METHOD exception is sent back. This path still
                    // counts as handled and returns true.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException e) {
                // On a malformed request, closes the message and answers with a PROTOCOL_ERROR
                // exception carrying the parser's message, then reports false.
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
     * Wire form of servicesUpdate's arguments: field 1 is the string-to-string filter map and
     * field 2 is the list of ServiceEndpointData structs.
     */
    public static final class servicesUpdate_args implements Serializable {
        public Map<String, String> filter;
        public List<ServiceEndpointData> serviceEndpointList;
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);
        private static final TField SERVICE_ENDPOINT_LIST_FIELD_DESC = new TField("serviceEndpointList", TType.LIST, (short) 2);

        public servicesUpdate_args() {
        }

        public servicesUpdate_args(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) {
            this();
            this.filter = filter;
            this.serviceEndpointList = serviceEndpointList;
        }

        /**
         * Reads fields in any order until STOP. A known id with an unexpected wire type, and any
         * unknown id, are skipped rather than failing, so a field that is absent or mistyped on
         * the wire leaves its member null. A repeated id replaces the earlier value.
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
                        if (field.type != TType.MAP) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            TMap map = iprot.readMapBegin();
                            // The initial capacity is twice the entry count, which keeps the map
                            // under the default load-factor threshold; for example, 3 entries give
                            // a capacity of 6.
                            this.filter = new HashMap(2 * map.size);
                            for (int i = 0; i < map.size; i++) {
                                String _key = iprot.readString();
                                String _val = iprot.readString();
                                this.filter.put(_key, _val);
                            }
                            iprot.readMapEnd();
                            break;
                        }
                    case 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            TList list = iprot.readListBegin();
                            this.serviceEndpointList = new ArrayList(list.size);
                            for (int i = 0; i < list.size; i++) {
                                ServiceEndpointData _elem = new ServiceEndpointData();
                                // Each element is a nested struct decoded by
                                // ServiceEndpointData.read.
                                _elem.read(iprot);
                                this.serviceEndpointList.add(_elem);
                            }
                            iprot.readListEnd();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Null members are omitted rather than written as empty, so the reader sees them as null;
         * an empty map or list is still written, with size 0.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("servicesUpdate_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
                // Each entry is written as a key string followed by a value string, matching the
                // STRING/STRING map header above.
                for (Map.Entry _iter0 : this.filter.entrySet()) {
                    oprot.writeString((String) _iter0.getKey());
                    oprot.writeString((String) _iter0.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.serviceEndpointList != null) {
                oprot.writeFieldBegin(SERVICE_ENDPOINT_LIST_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.serviceEndpointList.size()));
                for (ServiceEndpointData _iter1 : this.serviceEndpointList) {
                    _iter1.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // The STOP marker ends the struct; every reader here loops until it sees it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Wire form of servicesUpdate's return value: a single bool in field 0, with __isset_vector
     * recording whether it was present.
     */
    public static final class servicesUpdate_result implements Serializable {
        public boolean success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public servicesUpdate_result() {
        }

        /**
         * Also marks the value as set, so write will emit it.
         */
        public servicesUpdate_result(boolean success) {
            this();
            this.success = success;
            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
        }

        /**
         * A field 0 of any type other than BOOL is skipped, leaving success unset.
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
                    case 0:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = iprot.readBool();
                            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes field 0 only when it is set; an unset result produces just the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("servicesUpdate_result"));
            if (this.__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Wire form of refreshComplete's arguments: only the filter map in field 1, decoded and
     * encoded the same way as in servicesUpdate_args.
     */
    public static final class refreshComplete_args implements Serializable {
        public Map<String, String> filter;
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);

        public refreshComplete_args() {
        }

        public refreshComplete_args(Map<String, String> filter) {
            this();
            this.filter = filter;
        }

        /**
         * Uses the same field loop as servicesUpdate_args.read; a field 2 arriving here is skipped
         * as an unknown id.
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
                        if (field.type != TType.MAP) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            TMap map = iprot.readMapBegin();
                            this.filter = new HashMap(2 * map.size);
                            for (int i = 0; i < map.size; i++) {
                                String _key = iprot.readString();
                                String _val = iprot.readString();
                                this.filter.put(_key, _val);
                            }
                            iprot.readMapEnd();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refreshComplete_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
                for (Map.Entry _iter0 : this.filter.entrySet()) {
                    oprot.writeString((String) _iter0.getKey());
                    oprot.writeString((String) _iter0.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Wire form of refreshComplete's return value, laid out the same as servicesUpdate_result.
     */
    public static final class refreshComplete_result implements Serializable {
        public boolean success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public refreshComplete_result() {
        }

        public refreshComplete_result(boolean success) {
            this();
            this.success = success;
            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
        }

        /**
         * Leaves success unset unless a BOOL field 0 arrives, in which case the Client reports
         * MISSING_RESULT.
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
                    case 0:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = iprot.readBool();
                            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Emits field 0 only when the flag is set, as the Processor does after each handler call
         * that returns.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refreshComplete_result"));
            if (this.__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

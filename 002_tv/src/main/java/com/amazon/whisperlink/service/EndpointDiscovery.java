/*
 * Defines a remote interface with three operations, each taking a string-to-string filter and a
 * DeviceCallback, together with the client stub, the server-side dispatcher and the argument and
 * result structs that carry each call over Thrift. On the client, a method wraps its arguments in
 * the matching _args struct, writes a CALL message numbered by a per-client counter, flushes, then
 * blocks reading the reply from the input protocol. On the server, Processor reads the message
 * name, decodes the _args struct, invokes the handler and writes a REPLY carrying the same
 * sequence number. Only refresh returns a value; the other two replies are empty structs.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TType;

/**
 * Thrift service for endpoint discovery: device filters are added, removed
 * or refreshed together with a DeviceCallback.
 */
public class EndpointDiscovery {

    /**
     * Implemented both by Client, which forwards each call over the wire, and by the handler that
     * Processor is built with.
     */
    public interface Iface {
        void addServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException;

        void removeServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException;

        boolean refresh(Map<String, String> filter, DeviceCallback callback) throws TException;
    }

    /**
     * Each call writes one request and then reads exactly one reply on the same protocol pair, so
     * calls on one instance must not overlap; a second call before the first reply is read would
     * interleave messages.
     */
    public static class Client extends TServiceClient implements Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Sequence number of the latest request; it starts at 0 and is pre-incremented, so the
         * first call sends 1, and replies are matched against it by equality only.
         */
        protected int seqid_;

        /**
         * Passes both protocols to TServiceClient and also keeps its own references, which the
         * call methods read and write through.
         */
        public Client(TProtocol iprot, TProtocol oprot) { super(iprot, oprot);
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * The flush pushes buffered request bytes to the transport before the blocking read for
         * the reply; reading first would wait on a request that has not been sent.
         */
        public void addServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("addServiceFilter", TMessageType.CALL, ++this.seqid_));
            new addServiceFilter_args(filter, callback).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            // An EXCEPTION reply carries a TApplicationException struct instead of a result; it is
            // read off the stream and rethrown to the caller.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                // A reply whose sequence number differs from the request's is rejected with
                // BAD_SEQUENCE_ID.
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addServiceFilter failed: out of sequence response");
            } else {
                // The result struct has no fields; reading it just consumes the body up to STOP.
                new addServiceFilter_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * Same request and reply steps as addServiceFilter, with removeServiceFilter_args as the
         * body and an empty result.
         */
        public void removeServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("removeServiceFilter", TMessageType.CALL, ++this.seqid_));
            new removeServiceFilter_args(filter, callback).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeServiceFilter failed: out of sequence response");
            } else {
                new removeServiceFilter_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * Same request steps as the other calls, but the reply must carry a boolean.
         */
        public boolean refresh(Map<String, String> filter, DeviceCallback callback) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("refresh", TMessageType.CALL, ++this.seqid_));
            new refresh_args(filter, callback).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refresh failed: out of sequence response");
            } else {
                refresh_result result = new refresh_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // The flag is set only if field 0 arrived with boolean type; a reply without it
                // ends in MISSING_RESULT rather than returning a default false.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "refresh failed: unknown result");
            }
        }

        /**
         * The one-protocol getClient uses the same protocol for both reading and writing, as over
         * a single bidirectional transport.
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
     * Server-side counterpart of Client: decodes one incoming call, runs it on the handler and
     * writes the reply.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            // Passing a null header makes the three-argument form read it; the boolean result is
            // dropped here.
            process(iprot, oprot, null);
        }

        /**
         * A caller that already read the header passes it in; otherwise it is read here. Returns
         * true once a reply or UNKNOWN_METHOD exception is written and false after a protocol
         * error. Only TProtocolException is caught, so any other TException from the handler or
         * the protocols leaves without a reply being written.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("addServiceFilter")) {
                    addServiceFilter_args args = new addServiceFilter_args();
                    args.read(iprot);
                    // The request is consumed completely before the handler runs and before any
                    // reply bytes are written.
                    iprot.readMessageEnd();
                    addServiceFilter_result result = new addServiceFilter_result();
                    // Filter or callback is null when the client left that field out.
                    this.iface_.addServiceFilter(args.filter, args.callback);
                    oprot.writeMessageBegin(new TMessage("addServiceFilter", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("removeServiceFilter")) {
                    removeServiceFilter_args args = new removeServiceFilter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    removeServiceFilter_result result = new removeServiceFilter_result();
                    this.iface_.removeServiceFilter(args.filter, args.callback);
                    oprot.writeMessageBegin(new TMessage("removeServiceFilter", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("refresh")) {
                    refresh_args args = new refresh_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    refresh_result result = new refresh_result();
                    result.success = this.iface_.refresh(args.filter, args.callback);
                    // Marking success as set is what makes write include field 0; without it the
                    // client would throw MISSING_RESULT.
                    result.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new TMessage("refresh", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // An unknown name still has its argument struct consumed so the stream stays
                    // aligned, and the caller receives UNKNOWN_METHOD under the request's sequence
                    // number.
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
                // A malformed request is answered with PROTOCOL_ERROR carrying the exception's
                // message, under the original name and sequence number.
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
     * Request body for addServiceFilter: field 1 is the filter map, field 2 the callback struct.
     */
    public static final class addServiceFilter_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 2);
        public Map<String, String> filter;
        public DeviceCallback callback;

        public addServiceFilter_args() {
        }

        public addServiceFilter_args(Map<String, String> filter, DeviceCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        /**
         * Reads until STOP; a field with an unexpected type or unknown id is skipped, so either
         * field may remain null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                TMap _map;
                int _i;
                String _key;
                String _val;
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
                        _map = iprot.readMapBegin();
                        // Any earlier filter is replaced; capacity is twice the announced count,
                        // so 4 pairs give 8.
                        this.filter = new HashMap(_map.size * 2);
                        for (_i = 0; _i < _map.size; _i++) {
                            _key = iprot.readString();
                            _val = iprot.readString();
                            // A key repeated in the stream keeps the later value, since
                            // HashMap.put replaces.
                            this.filter.put(_key, _val);
                        }
                        iprot.readMapEnd();
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Decoding of the nested struct is handed to DeviceCallback.read on a
                        // fresh instance.
                        this.callback = new DeviceCallback();
                        this.callback.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Null fields are left out instead of written, so the reader sees them as absent and
         * leaves them null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addServiceFilter_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
                for (Map.Entry<String, String> _iter6 : this.filter.entrySet()) {
                    oprot.writeString(_iter6.getKey());
                    oprot.writeString(_iter6.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries nothing back: write emits only STOP, and read discards any field it meets, so a
     * reply with extra fields is still readable.
     */
    public static final class addServiceFilter_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addServiceFilter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout and reading rules as addServiceFilter_args, under the struct name
     * removeServiceFilter_args.
     */
    public static final class removeServiceFilter_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 2);
        public Map<String, String> filter;
        public DeviceCallback callback;

        public removeServiceFilter_args() {
        }

        public removeServiceFilter_args(Map<String, String> filter, DeviceCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                TMap _map;
                int _i;
                String _key;
                String _val;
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
                        _map = iprot.readMapBegin();
                        this.filter = new HashMap(_map.size * 2);
                        for (_i = 0; _i < _map.size; _i++) {
                            _key = iprot.readString();
                            _val = iprot.readString();
                            this.filter.put(_key, _val);
                        }
                        iprot.readMapEnd();
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.callback = new DeviceCallback();
                        this.callback.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * An instance with both fields null writes only the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeServiceFilter_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
                for (Map.Entry<String, String> _iter7 : this.filter.entrySet()) {
                    oprot.writeString(_iter7.getKey());
                    oprot.writeString(_iter7.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply body, read and written like addServiceFilter_result.
     */
    public static final class removeServiceFilter_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeServiceFilter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for refresh, encoded exactly like the other two _args structs.
     */
    public static final class refresh_args implements Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.MAP, (short) 1);
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 2);
        public Map<String, String> filter;
        public DeviceCallback callback;

        public refresh_args() {
        }

        public refresh_args(Map<String, String> filter, DeviceCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                TMap _map;
                int _i;
                String _key;
                String _val;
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
                        _map = iprot.readMapBegin();
                        this.filter = new HashMap(_map.size * 2);
                        for (_i = 0; _i < _map.size; _i++) {
                            _key = iprot.readString();
                            _val = iprot.readString();
                            this.filter.put(_key, _val);
                        }
                        iprot.readMapEnd();
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.callback = new DeviceCallback();
                        this.callback.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes only non-null fields; an all-null instance produces just the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refresh_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
                for (Map.Entry<String, String> _iter8 : this.filter.entrySet()) {
                    oprot.writeString(_iter8.getKey());
                    oprot.writeString(_iter8.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for refresh; field id 0 holds the return value.
     */
    public static final class refresh_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        public boolean success;
        /**
         * Slot 0 says whether success was assigned, which lets a false result be told apart from
         * no result at all.
         */
        private boolean[] __isset_vector = new boolean[1];

        /**
         * Leaves success unset, so writing this instance unchanged sends no field 0.
         */
        public refresh_result() {
        }

        public refresh_result(boolean success) {
            this.success = success;
            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
        }

        /**
         * success is set only when field 0 arrives with boolean type; a wrong type is skipped and
         * leaves the flag clear.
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
                            break;
                        }
                        this.success = iprot.readBool();
                        this.__isset_vector[__SUCCESS_ISSET_ID] = true;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Field 0 is written only when the flag is set, which Processor does for every refresh
         * that returns from the handler.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("refresh_result"));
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

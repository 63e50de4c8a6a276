/*
 * Defines a remote service with two calls over Apache Thrift, each taking one boolean flag and
 * returning a list of records: DeviceServiceAccessibilityInfo entries or WPENInfo entries. Client
 * turns an Iface call into a CALL message carrying an args struct, flushes it, then blocks to read
 * the reply and unwrap the result struct. Processor does the reverse on the serving side: it
 * decodes the args, calls a local Iface and writes a REPLY that echoes the request's sequence id.
 * The four nested args and result classes are the wire structs both sides share, so their field
 * ids and types must match on Client and Processor. Client keeps no table of pending calls, so it
 * expects the next message it reads to answer the call it just sent.
 */
package com.amazon.whisperlink.service.state;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TType;

/**
 * Only a namespace for the nested types; it has no state or methods of its own.
 */
public class StateProvider {

    /**
     * Contract that Client implements by remote calls and that Processor forwards incoming
     * requests to.
     */
    public interface Iface {
        /**
         * The flag travels as field 1 of getDeviceServicesInfo_args; through Client the result is
         * never null, because a reply without a list raises MISSING_RESULT.
         */
        List<DeviceServiceAccessibilityInfo> getDeviceServicesInfo(boolean includeInaccessible) throws TException;

        /**
         * Same request and response shape as getDeviceServicesInfo, using getWPENInfo_args and
         * getWPENInfo_result.
         */
        List<WPENInfo> getWPENInfo(boolean includeInvalidSubscribers) throws TException;
    }

    /**
     * Synchronous caller: each method writes one request and then reads exactly one response on
     * the same protocol pair.
     */
    public static class Client extends TServiceClient implements Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Plain int counter shared by both calls; it starts at 0, so the first call is sent with
         * seqid 1 and the reply must carry 1.
         */
        protected int seqid_;

        /**
         * The one-argument variant passes the same protocol object for input and output.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol iprot) {
                return new Client(iprot, iprot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * The protocols are kept both in the superclass and in these fields, and the call methods
         * use only the fields.
         */
        public Client(TProtocol iprot, TProtocol oprot) { super(iprot, oprot);
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        @Override
        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        @Override
        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public List<DeviceServiceAccessibilityInfo> getDeviceServicesInfo(boolean includeInaccessible) throws TException {
            // Pre-increments the counter, so this call's id is also the value stored in seqid_
            // when the reply is checked below.
            this.oprot_.writeMessageBegin(new TMessage("getDeviceServicesInfo", TMessageType.CALL, ++this.seqid_));
            getDeviceServicesInfo_args args = new getDeviceServicesInfo_args(includeInaccessible);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            // Blocks until the reply header arrives; the message type tells apart a normal reply
            // and a server-side exception.
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                // The exception body and message end are read before throwing, so the input stream
                // is left at the next message boundary.
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServicesInfo failed: out of sequence response");
            } else {
                getDeviceServicesInfo_result result = new getDeviceServicesInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A null success means the reply had no field 0, because the result's write omits
                // a null list, so the call raises MISSING_RESULT rather than returning null.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServicesInfo failed: unknown result");
            }
        }

        @Override
        public List<WPENInfo> getWPENInfo(boolean includeInvalidSubscribers) throws TException {
            // Same request, check and unwrap steps as getDeviceServicesInfo, with its own method
            // name and structs.
            this.oprot_.writeMessageBegin(new TMessage("getWPENInfo", TMessageType.CALL, ++this.seqid_));
            getWPENInfo_args args = new getWPENInfo_args(includeInvalidSubscribers);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getWPENInfo failed: out of sequence response");
            } else {
                getWPENInfo_result result = new getWPENInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // Null here likewise means the server sent no list, reported as MISSING_RESULT.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getWPENInfo failed: unknown result");
            }
        }
    }

    /**
     * Server-side dispatcher: reads one message, picks the handler by method name and writes the
     * reply to oprot.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            // Passing null makes the three-argument form read the message header itself.
            process(iprot, oprot, null);
        }

        /**
         * A caller that has already consumed the header can pass it in as msg. Returns true once a
         * reply or an unknown-method error is written, and false after a protocol error.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so every reply and error echoes the request's id, which Client compares with
            // its own counter.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("getDeviceServicesInfo")) {
                    getDeviceServicesInfo_args args = new getDeviceServicesInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDeviceServicesInfo_result result = new getDeviceServicesInfo_result();
                    // Any exception thrown by the implementation other than TProtocolException
                    // leaves this method without writing a reply.
                    result.success = this.iface_.getDeviceServicesInfo(args.includeInaccessible);
                    oprot.writeMessageBegin(new TMessage("getDeviceServicesInfo", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getWPENInfo")) {
                    getWPENInfo_args args = new getWPENInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getWPENInfo_result result = new getWPENInfo_result();
                    result.success = this.iface_.getWPENInfo(args.includeInvalidSubscribers);
                    oprot.writeMessageBegin(new TMessage("getWPENInfo", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // Unknown name: the args struct is skipped unread so the input stays aligned,
                    // then an UNKNOWN_METHOD exception goes back under the caller's id, and Client
                    // rethrows it.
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
     * Wire form of getDeviceServicesInfo's single argument, a bool with field id 1.
     */
    public static final class getDeviceServicesInfo_args implements Serializable {
        private static final TField INCLUDE_INACCESSIBLE_FIELD_DESC = new TField("includeInaccessible", TType.BOOL, (short) 1);
        /**
         * Slot index into __isset_vector for includeInaccessible.
         */
        private static final int __INCLUDEINACCESSIBLE_ISSET_ID = 0;
        public boolean includeInaccessible;
        /**
         * Records whether the flag was set explicitly, since a boolean field cannot hold null and
         * defaults to false.
         */
        private boolean[] __isset_vector = new boolean[1];

        public getDeviceServicesInfo_args() {
        }

        public getDeviceServicesInfo_args(boolean includeInaccessible) {
            this.includeInaccessible = includeInaccessible;
            this.__isset_vector[__INCLUDEINACCESSIBLE_ISSET_ID] = true;
        }

        /**
         * Reads fields until STOP. Field 1 with a type other than BOOL, and any unknown id, are
         * skipped, so the struct still parses and the flag keeps its default false.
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
                    case 1:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.includeInaccessible = iprot.readBool();
                            this.__isset_vector[__INCLUDEINACCESSIBLE_ISSET_ID] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Field 1 is written whether or not it was marked set, so a flag never set reaches the
         * server as false.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServicesInfo_args"));
            oprot.writeFieldBegin(INCLUDE_INACCESSIBLE_FIELD_DESC);
            oprot.writeBool(this.includeInaccessible);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result envelope with the returned list as field 0; it declares no exception fields, so a
     * reply holds either the list or nothing.
     */
    public static final class getDeviceServicesInfo_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<DeviceServiceAccessibilityInfo> success;

        public getDeviceServicesInfo_result() {
        }

        public getDeviceServicesInfo_result(List<DeviceServiceAccessibilityInfo> success) {
            this.success = success;
        }

        /**
         * Field 0 is accepted only as a LIST; other types and ids are skipped.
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
                    case 0:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // The list header gives the element count: a size of 3 makes an
                            // ArrayList of capacity 3, and three structs are then read in order.
                            TList list = iprot.readListBegin();
                            this.success = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                DeviceServiceAccessibilityInfo elem = new DeviceServiceAccessibilityInfo();
                                elem.read(iprot);
                                this.success.add(elem);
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
        }

        /**
         * When success is null, field 0 is left out and only STOP is written, which Client reports
         * as MISSING_RESULT.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServicesInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // Elements are declared as STRUCT, matching the per-element struct reads in read.
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (DeviceServiceAccessibilityInfo item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Wire form of getWPENInfo's argument, a bool with field id 1, set-tracked the same way as
     * getDeviceServicesInfo_args.
     */
    public static final class getWPENInfo_args implements Serializable {
        private static final TField INCLUDE_INVALID_SUBSCRIBERS_FIELD_DESC = new TField("includeInvalidSubscribers", TType.BOOL, (short) 1);
        private static final int __INCLUDEINVALIDSUBSCRIBERS_ISSET_ID = 0;
        public boolean includeInvalidSubscribers;
        private boolean[] __isset_vector = new boolean[1];

        public getWPENInfo_args() {
        }

        public getWPENInfo_args(boolean includeInvalidSubscribers) {
            this.includeInvalidSubscribers = includeInvalidSubscribers;
            this.__isset_vector[__INCLUDEINVALIDSUBSCRIBERS_ISSET_ID] = true;
        }

        /**
         * Field 1 is read only when it is a BOOL; everything else is skipped until STOP.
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
                    case 1:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.includeInvalidSubscribers = iprot.readBool();
                            this.__isset_vector[__INCLUDEINVALIDSUBSCRIBERS_ISSET_ID] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Always writes field 1, so an unset flag is sent as false.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getWPENInfo_args"));
            oprot.writeFieldBegin(INCLUDE_INVALID_SUBSCRIBERS_FIELD_DESC);
            oprot.writeBool(this.includeInvalidSubscribers);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result envelope for getWPENInfo, holding the WPENInfo list as field 0.
     */
    public static final class getWPENInfo_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<WPENInfo> success;

        public getWPENInfo_result() {
        }

        public getWPENInfo_result(List<WPENInfo> success) {
            this.success = success;
        }

        /**
         * Same decoding as getDeviceServicesInfo_result, building each element with WPENInfo.read.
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
                    case 0:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // Capacity comes from the header's size, and exactly that many
                            // WPENInfo structs are consumed before the list end.
                            TList list = iprot.readListBegin();
                            this.success = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                WPENInfo elem = new WPENInfo();
                                elem.read(iprot);
                                this.success.add(elem);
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
        }

        /**
         * A null list is omitted entirely, so the receiver finds no field 0.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getWPENInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (WPENInfo item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

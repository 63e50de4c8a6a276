/*
 * Defines a one-way callback, `onStatusChanged`, which reports a device's player status together
 * with a position value. `Client` encodes a call as a CALL message wrapping an
 * `onStatusChanged_args` struct, flushes it and returns without reading any reply. On the
 * receiving side, `Processor` reads the message, decodes the same struct and passes its three
 * fields to an `Iface` implementation. The status travels as a nested struct through
 * `SimplePlayerStatus`'s own `read` and `write`.
 */
package com.amazon.whisperlink.service.fling.media;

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

public class SimplePlayerStatusCb {

    /**
     * Implemented by the receiver so `Processor` can dispatch into it, and by `Client` to send.
     */
    public interface Iface {
        void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws TException;
    }

    public static class Client extends TServiceClient implements Iface {
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Incremented before each send, so the first call goes out with sequence id 1.
         */
        protected int seqid_;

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
        public void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws TException {
            // No reply is read after the flush, so the call returns as soon as the bytes are sent,
            // and failures inside the receiver's handler never reach this caller.
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            this.oprot_.writeMessageBegin(new TMessage("onStatusChanged", TMessageType.CALL, seqid));
            new onStatusChanged_args(deviceUuid, status, position).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                // The single-protocol form uses one protocol for both reading and writing.
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }
    }

    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            // The success flag from `processMessage` is discarded here.
            processMessage(iprot, oprot);
        }

        /** Handles one call; returns false when it failed. */
        boolean processMessage(TProtocol iprot, TProtocol oprot) throws TException {
            // The sequence id is kept so an error reply can echo it back to the sender.
            TMessage msg = iprot.readMessageBegin();
            int seqid = msg.seqid;
            try {
                // Only this method name is recognized. Its arguments and the message end are fully
                // consumed before the handler runs. Exceptions from the handler propagate out of
                // `process`, except `TProtocolException`, which is caught below.
                if (msg.name.equals("onStatusChanged")) {
                    onStatusChanged_args args = new onStatusChanged_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.iface_.onStatusChanged(args.deviceUuid, args.status, args.position);
                    return true;
                }
                // The unknown call's body is skipped as a struct so the input stays aligned for
                // the next message, and an UNKNOWN_METHOD exception reply carrying the name and
                // sequence id is written.
                TProtocolUtil.skip(iprot, TType.STRUCT);
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                TApplicationException x2 = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    public static final class onStatusChanged_args implements Serializable {
        private static final TField DEVICE_UUID_FIELD_DESC = new TField("deviceUuid", TType.STRING, (short) 1);
        private static final TField POSITION_FIELD_DESC = new TField("position", TType.I64, (short) 3);
        private static final TField STATUS_FIELD_DESC = new TField("status", TType.STRUCT, (short) 2);
        /**
         * Slot 0 marks `position` as set; the three-argument constructor sets it because a long is
         * always supplied.
         */
        private static final int __POSITION_ISSET_ID = 0;
        public String deviceUuid;
        public long position;
        public SimplePlayerStatus status;
        private boolean[] __isset_vector = new boolean[1];

        public onStatusChanged_args() {
        }

        public onStatusChanged_args(String deviceUuid, SimplePlayerStatus status, long position) {
            this();
            this.deviceUuid = deviceUuid;
            this.status = status;
            this.position = position;
            this.__isset_vector[0] = true;
        }

        /**
         * Uses the same id-and-type dispatch as `SimplePlayerStatus.read`, but calls no
         * `validate`. A `status` field is decoded into a fresh object, so nothing from an earlier
         * read leaks into it.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.deviceUuid = iprot.readString();
                                break;
                            }
                        case 2:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.status = new SimplePlayerStatus();
                                this.status.read(iprot);
                                break;
                            }
                        case 3:
                            if (field.type != TType.I64) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.position = iprot.readI64();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * `deviceUuid` and `status` are written only when non-null, while `position` is always
         * written whatever its flag says; the receiver therefore always sees a position, which is
         * 0 for an object built with the no-argument constructor.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("onStatusChanged_args"));
            if (this.deviceUuid != null) {
                oprot.writeFieldBegin(DEVICE_UUID_FIELD_DESC);
                oprot.writeString(this.deviceUuid);
                oprot.writeFieldEnd();
            }
            if (this.status != null) {
                oprot.writeFieldBegin(STATUS_FIELD_DESC);
                this.status.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(POSITION_FIELD_DESC);
            oprot.writeI64(this.position);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

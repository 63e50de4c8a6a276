/*
 * Defines a remote procedure service for property subscriptions over Apache Thrift: three
 * operations to subscribe, renew and cancel, each carried by an _args and a _result struct. On the
 * server side, Processor reads a call message by name, decodes its _args, invokes the Iface
 * implementation and writes a REPLY holding a _result with the same sequence id. Client does the
 * mirror image: it writes a CALL under a fresh sequence id, flushes, then blocks reading the next
 * incoming message as that call's reply. A call must finish before the next starts on the same
 * protocols, because each call takes the next message on the input as its own reply.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class PropertySubscriptionManager {

    /**
     * Operations the service offers; Processor dispatches decoded calls into an implementation of
     * this, and Client implements it by sending each call over the wire.
     */
    public interface Iface {
        public SubscriptionReply subscribeListener(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> propertiesInfo) throws TException;

        public SubscriptionReply renewSubscription(String subscriptionId) throws TException;

        public ResultCode cancelSubscription(String subscriptionId) throws TException;

    }

    /**
     * Server-side dispatcher that turns one incoming call message into a call on the wrapped Iface
     * and writes the reply.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Passes null so the overload below reads the message header itself.
         */
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * A caller that has already read the message header can pass it as msg; null means it is
         * read here. Returns true once a reply or an unknown-method exception has been written,
         * false after a protocol error while decoding. Exceptions thrown by the Iface
         * implementation, other than TProtocolException, leave this method with no reply written.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so every reply, including exception replies, echoes the caller's sequence id,
            // which Client checks.
            int seqid = msg.seqid;
            try {
                // Dispatch is by exact, case-sensitive method name.
                if (msg.name.equals("subscribeListener")) {
                    subscribeListener_args args = new subscribeListener_args();
                    args.read(iprot);
                    // The whole request is consumed before the implementation runs, so the input
                    // is positioned at the next message when the reply is written.
                    iprot.readMessageEnd();
                    subscribeListener_result result = new subscribeListener_result();
                    // If the implementation returns null, result.write omits field 0 and the
                    // client reports MISSING_RESULT.
                    result.success = iface_.subscribeListener(args.publisher, args.subscriber, args.propertiesInfo);
                    oprot.writeMessageBegin(new TMessage("subscribeListener", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    // Flushing pushes the buffered reply out; without it the waiting client could
                    // block.
                    oprot.getTransport().flush();
                } else if (msg.name.equals("renewSubscription")) {
                    renewSubscription_args args = new renewSubscription_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    renewSubscription_result result = new renewSubscription_result();
                    result.success = iface_.renewSubscription(args.subscriptionId);
                    oprot.writeMessageBegin(new TMessage("renewSubscription", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("cancelSubscription")) {
                    cancelSubscription_args args = new cancelSubscription_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    cancelSubscription_result result = new cancelSubscription_result();
                    result.success = iface_.cancelSubscription(args.subscriptionId);
                    oprot.writeMessageBegin(new TMessage("cancelSubscription", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // Unknown method: skipping the argument struct keeps the input aligned for the
                    // next message, then an UNKNOWN_METHOD exception is returned to the caller.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException tex) {
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, tex.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }

        /**
         * Implementation that receives every dispatched call; set once in the constructor.
         */
        private Iface iface_;
    }

    /**
     * Caller side: each method is a blocking round trip that serializes the arguments, sends them
     * and decodes the reply or throws.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Builds clients; the single-protocol form uses one protocol for both reading and writing.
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
         * seqid_ starts at 0, so the first call is sent with id 1.
         */
        public Client(TProtocol iprot, TProtocol oprot) { super(iprot, oprot);
            seqid_ = 0;
            iprot_ = iprot;
            oprot_ = oprot;
        }

        public TProtocol getInputProtocol() {
            return iprot_;
        }

        public TProtocol getOutputProtocol() {
            return oprot_;
        }

        public SubscriptionReply subscribeListener(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> propertiesInfo) throws TException {
            // Pre-increment: calls get ids 1, 2, 3 and so on, and the reply must carry the same
            // id.
            oprot_.writeMessageBegin(new TMessage("subscribeListener", TMessageType.CALL, ++seqid_));
            subscribeListener_args args = new subscribeListener_args(publisher, subscriber, propertiesInfo);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            // Blocks until the server's reply header arrives.
            TMessage msg = iprot_.readMessageBegin();
            // A server-side failure arrives as an EXCEPTION message; its body is decoded as
            // TApplicationException and thrown after the message end is consumed.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // A reply whose id differs from the one just sent, such as 4 when 5 was sent, belongs
            // to another call and is rejected.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "subscribeListener failed: out of sequence response");
            }
            subscribeListener_result result = new subscribeListener_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // A reply struct with no field 0 leaves success null, which is reported as
            // MISSING_RESULT rather than returned.
            if (result.success != null) {
                return result.success;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "subscribeListener failed: unknown result");
            }
        }

        /**
         * Same round trip as subscribeListener, carrying only the subscription id.
         */
        public SubscriptionReply renewSubscription(String subscriptionId) throws TException {
            oprot_.writeMessageBegin(new TMessage("renewSubscription", TMessageType.CALL, ++seqid_));
            renewSubscription_args args = new renewSubscription_args(subscriptionId);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "renewSubscription failed: out of sequence response");
            }
            renewSubscription_result result = new renewSubscription_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "renewSubscription failed: unknown result");
            }
        }

        /**
         * Same round trip as subscribeListener; the reply holds a ResultCode sent as an integer.
         */
        public ResultCode cancelSubscription(String subscriptionId) throws TException {
            oprot_.writeMessageBegin(new TMessage("cancelSubscription", TMessageType.CALL, ++seqid_));
            cancelSubscription_args args = new cancelSubscription_args(subscriptionId);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "cancelSubscription failed: out of sequence response");
            }
            cancelSubscription_result result = new cancelSubscription_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "cancelSubscription failed: unknown result");
            }
        }

        /**
         * Input side of the connection, from which replies are read.
         */
        protected TProtocol iprot_;

        /**
         * Output side of the connection, to which calls are written.
         */
        protected TProtocol oprot_;

        /**
         * Id of the most recent call; each call increments it before sending and compares the
         * reply's id against it.
         */
        protected int seqid_;
    }

    /**
     * Arguments of subscribeListener: publisher is field 1, subscriber field 2 and propertiesInfo
     * field 3. Fields not present on the wire stay null.
     */
    public static final class subscribeListener_args implements Serializable {
        public Description publisher;
        public DeviceCallback subscriber;
        public List<PropertySubscriptionInfo> propertiesInfo;
        /**
         * Name, wire type and numeric id written before each field; read matches on the id and
         * type, not on the name.
         */
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 1);
        private static final TField SUBSCRIBER_FIELD_DESC = new TField("subscriber", TType.STRUCT, (short) 2);
        private static final TField PROPERTIES_INFO_FIELD_DESC = new TField("propertiesInfo", TType.LIST, (short) 3);


        public subscribeListener_args() {
        }

        public subscribeListener_args(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> propertiesInfo) {
            this.publisher = publisher;
            this.subscriber = subscriber;
            this.propertiesInfo = propertiesInfo;
        }

        /**
         * Reads fields until the STOP marker; a known id with the expected type is decoded, while
         * an unknown id or a mismatched type is skipped, so data from a peer with extra fields
         * still parses.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            do {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRUCT) {
                            publisher = new Description();
                            publisher.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            subscriber = new DeviceCallback();
                            subscriber.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.LIST) {
                            TList list = iprot.readListBegin();
                            // The list is presized from the count in the list header; each element
                            // is then decoded as its own struct.
                            propertiesInfo = new ArrayList<PropertySubscriptionInfo>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                PropertySubscriptionInfo info = new PropertySubscriptionInfo();
                                info.read(iprot);
                                propertiesInfo.add(info);
                            }

                            // Must follow the loop so the list's end is consumed before the next
                            // field header is read.
                            iprot.readListEnd();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } while (true);
            iprot.readStructEnd();
        }

        /**
         * Writes only the non-null fields, then STOP; a null argument simply arrives as null on
         * the other side.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("subscribeListener_args");
            oprot.writeStructBegin(struct);
            if (publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (subscriber != null) {
                oprot.writeFieldBegin(SUBSCRIBER_FIELD_DESC);
                subscriber.write(oprot);
                oprot.writeFieldEnd();
            }
            if (propertiesInfo != null) {
                oprot.writeFieldBegin(PROPERTIES_INFO_FIELD_DESC);
                // The list header declares element type STRUCT and the element count, for example
                // 2 for a two-entry list, before the elements are written in iteration order.
                oprot.writeListBegin(new TList(TType.STRUCT, propertiesInfo.size()));
                for (Iterator<PropertySubscriptionInfo> iterator = propertiesInfo.iterator(); iterator.hasNext(); ) {
                    PropertySubscriptionInfo info = iterator.next();
                    info.write(oprot);
                }

                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // STOP ends the struct; the read loop relies on it to terminate.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of subscribeListener; its single SubscriptionReply sits in field 0, and a null value
     * is not written.
     */
    public static final class subscribeListener_result implements Serializable {
        public SubscriptionReply success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);


        public subscribeListener_result() {
        }

        public subscribeListener_result(SubscriptionReply success) {
            this.success = success;
        }

        /**
         * Same field loop as the argument readers; only field 0 as a struct sets success.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            do {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == TType.STRUCT) {
                            success = new SubscriptionReply();
                            success.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } while (true);
            iprot.readStructEnd();
        }

        /**
         * An unset success writes an empty struct, which the client treats as a missing result.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("subscribeListener_result");
            oprot.writeStructBegin(struct);
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Argument of renewSubscription: the subscription id as a string in field 1.
     */
    public static final class renewSubscription_args implements Serializable {
        public String subscriptionId;
        private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", TType.STRING, (short) 1);


        public renewSubscription_args() {
        }

        public renewSubscription_args(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        /**
         * Field 1 is accepted only as a string; any other type or id is skipped, leaving
         * subscriptionId null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            do {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            subscriptionId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } while (true);
            iprot.readStructEnd();
        }

        /**
         * A null id writes no field, so the server receives null.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("renewSubscription_args");
            oprot.writeStructBegin(struct);
            if (subscriptionId != null) {
                oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
                oprot.writeString(subscriptionId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of renewSubscription, holding a SubscriptionReply in field 0.
     */
    public static final class renewSubscription_result implements Serializable {
        public SubscriptionReply success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);


        public renewSubscription_result() {
        }

        public renewSubscription_result(SubscriptionReply success) {
            this.success = success;
        }

        /**
         * Decodes field 0 as a struct into success; anything else is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            do {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == TType.STRUCT) {
                            success = new SubscriptionReply();
                            success.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } while (true);
            iprot.readStructEnd();
        }

        /**
         * An unset success is omitted, which the client reports as MISSING_RESULT.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("renewSubscription_result");
            oprot.writeStructBegin(struct);
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Argument of cancelSubscription: the subscription id as a string in field 1.
     */
    public static final class cancelSubscription_args implements Serializable {
        public String subscriptionId;
        private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", TType.STRING, (short) 1);


        public cancelSubscription_args() {
        }

        public cancelSubscription_args(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        /**
         * Field 1 is accepted only as a string; other fields are skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            do {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            subscriptionId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } while (true);
            iprot.readStructEnd();
        }

        /**
         * A null id writes no field, so the server receives null.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("cancelSubscription_args");
            oprot.writeStructBegin(struct);
            if (subscriptionId != null) {
                oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
                oprot.writeString(subscriptionId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of cancelSubscription; the ResultCode travels as its integer value in field 0.
     */
    public static final class cancelSubscription_result implements Serializable {
        public ResultCode success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);


        public cancelSubscription_result() {
        }

        public cancelSubscription_result(ResultCode success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            do {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == TType.I32) {
                            // Numbers findByValue does not know, such as 7, give null, and the
                            // client then throws MISSING_RESULT.
                            success = ResultCode.findByValue(iprot.readI32());
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } while (true);
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("cancelSubscription_result");
            oprot.writeStructBegin(struct);
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // Only the numeric code is sent; the receiver maps it back with findByValue.
                oprot.writeI32(success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

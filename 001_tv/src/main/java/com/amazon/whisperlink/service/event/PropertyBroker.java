/*
 * Defines a request/response protocol of four calls, each carrying a publisher Description, a
 * source Device and, for three of them, a list of Property values, and each answered with a
 * ResultCode. The Client writes a named CALL message holding the matching `_args` struct, flushes
 * it, then blocks reading the reply and decodes the matching `_result` struct. The Processor reads
 * the message name, decodes the same `_args` struct, invokes an Iface implementation and writes a
 * REPLY carrying the caller's sequence id. Both ends must agree on the field ids and wire types
 * declared in each `_args`/`_result` pair, since readers match fields by id and type only. A
 * Client performs one blocking write-then-read per call over its shared protocols and its seqid_
 * counter, so calls on one instance have to be issued one after another.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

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
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class PropertyBroker {
    /**
     * Contract shared by both sides: the Client implements it by sending the call to a remote
     * peer, while the Processor forwards decoded calls to a local implementation of it.
     */
    public interface Iface {
        ResultCode registerProperties(Description description, List<Property> list, Device device) throws TException;

        ResultCode registerExtendedProperties(Description description, List<Property> list, Device device) throws TException;

        ResultCode deregisterAllProperties(Description description, Device device) throws TException;

        ResultCode publisherPropertiesChanged(Description description, List<Property> list, Device device) throws TException;
    }

    /**
     * Synchronous stub whose every method sends one request and waits for its single reply on the
     * same protocol pair before returning.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Kept here as well as in the superclass so the getters below can return them and every
         * call method uses them directly.
         */
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Incremented before each request and compared with the reply's id; it starts at 0, so the
         * first call goes out with id 1.
         */
        protected int seqid_;

        /**
         * Builds Clients for callers that only hold protocols; the one-argument form uses the same
         * protocol for reading and for writing.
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
         * Hands both protocols to the TServiceClient superclass and also stores them in the local
         * fields used by the call methods.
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
         * Sends the three arguments as a registerProperties CALL and decodes the reply; for
         * example, with seqid_ at 4 the request carries id 5 and the reply must also carry 5.
         */
        public ResultCode registerProperties(Description publisher, List<Property> properties, Device sourceDevice) throws TException {
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            // The message name written here is what Processor.process compares against to pick a
            // handler, so it must match the string checked there.
            this.oprot_.writeMessageBegin(new TMessage("registerProperties", TMessageType.CALL, seqid));
            new registerProperties_args(publisher, properties, sourceDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Flushing is required before reading, because a buffered transport could otherwise
            // hold the request back while this thread waits for a reply that never comes.
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            // An EXCEPTION reply holds a serialized TApplicationException instead of a result
            // struct; it is decoded, the message is closed so the protocol sits at the next
            // message boundary, and it is thrown to the caller.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerProperties failed: out of sequence response");
            } else {
                registerProperties_result result = new registerProperties_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // success stays null when the reply has no field 0 of type I32, or when
                // ResultCode.findByValue gives null for the received number; both cases end in
                // MISSING_RESULT.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerProperties failed: unknown result");
            }
        }

        /**
         * Same send, flush, read and check sequence as registerProperties; only the message name
         * and the argument struct differ.
         */
        public ResultCode registerExtendedProperties(Description publisher, List<Property> extendedProperties, Device sourceDevice) throws TException {
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            this.oprot_.writeMessageBegin(new TMessage("registerExtendedProperties", TMessageType.CALL, seqid));
            new registerExtendedProperties_args(publisher, extendedProperties, sourceDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerExtendedProperties failed: out of sequence response");
            } else {
                registerExtendedProperties_result result = new registerExtendedProperties_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerExtendedProperties failed: unknown result");
            }
        }

        /**
         * Carries only the publisher and the source device, so the request struct has two fields
         * and no property list.
         */
        public ResultCode deregisterAllProperties(Description publisher, Device sourceDevice) throws TException {
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            this.oprot_.writeMessageBegin(new TMessage("deregisterAllProperties", TMessageType.CALL, seqid));
            new deregisterAllProperties_args(publisher, sourceDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterAllProperties failed: out of sequence response");
            } else {
                deregisterAllProperties_result result = new deregisterAllProperties_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "deregisterAllProperties failed: unknown result");
            }
        }

        /**
         * Same round trip as the other calls; the list is sent in field 2 under the name
         * changedProperties.
         */
        public ResultCode publisherPropertiesChanged(Description publisher, List<Property> changedProperties, Device sourceDevice) throws TException {
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            this.oprot_.writeMessageBegin(new TMessage("publisherPropertiesChanged", TMessageType.CALL, seqid));
            new publisherPropertiesChanged_args(publisher, changedProperties, sourceDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "publisherPropertiesChanged failed: out of sequence response");
            } else {
                publisherPropertiesChanged_result result = new publisherPropertiesChanged_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "publisherPropertiesChanged failed: unknown result");
            }
        }
    }

    /**
     * Server-side dispatcher: it decodes one incoming message, calls the wrapped Iface, and writes
     * either a REPLY or an EXCEPTION message back.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The handler that receives every decoded call; it is set once in the constructor and
         * never replaced.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Passes null so that the three-argument form reads the message header itself.
         */
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * Accepts an already-read header so a caller that has consumed it can still dispatch;
         * returns true once a reply or an unknown-method error has been written, and false after a
         * protocol decoding error.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            int seqid;
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // msg2 and msg refer to the same header object, so the name checks below give the same
            // result whichever reference they use.
            TMessage msg2 = msg;
            // Captured before dispatch so that both the REPLY and the error reply in the catch
            // block echo the caller's id.
            seqid = msg2.seqid;
            try {
                if (msg2.name.equals("registerProperties")) {
                    registerProperties_args args = new registerProperties_args();
                    // The whole argument struct and the message end are consumed before the
                    // handler runs, leaving the input positioned at the next message.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerProperties_result result = new registerProperties_result();
                    // Only TProtocolException is caught below; any other exception raised by the
                    // handler leaves this method without a reply being written.
                    result.success = this.iface_.registerProperties(args.publisher, args.properties, args.sourceDevice);
                    // The reply reuses the request's name and sequence id, which is what the
                    // Client checks before it decodes the result.
                    oprot.writeMessageBegin(new TMessage("registerProperties", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("registerExtendedProperties")) {
                    registerExtendedProperties_args args2 = new registerExtendedProperties_args();
                    args2.read(iprot);
                    iprot.readMessageEnd();
                    registerExtendedProperties_result result2 = new registerExtendedProperties_result();
                    // Arguments are taken from the decoded struct, so a field that was absent or
                    // had the wrong wire type reaches the handler as null.
                    result2.success = this.iface_.registerExtendedProperties(args2.publisher, args2.properties, args2.sourceDevice);
                    oprot.writeMessageBegin(new TMessage("registerExtendedProperties", TMessageType.REPLY, seqid));
                    result2.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("deregisterAllProperties")) {
                    deregisterAllProperties_args args3 = new deregisterAllProperties_args();
                    args3.read(iprot);
                    iprot.readMessageEnd();
                    deregisterAllProperties_result result3 = new deregisterAllProperties_result();
                    // Only two arguments are decoded for this call, matching the two-field struct
                    // the Client sends.
                    result3.success = this.iface_.deregisterAllProperties(args3.publisher, args3.sourceDevice);
                    oprot.writeMessageBegin(new TMessage("deregisterAllProperties", TMessageType.REPLY, seqid));
                    result3.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("publisherPropertiesChanged")) {
                    publisherPropertiesChanged_args args4 = new publisherPropertiesChanged_args();
                    args4.read(iprot);
                    iprot.readMessageEnd();
                    publisherPropertiesChanged_result result4 = new publisherPropertiesChanged_result();
                    // The list sits in field changedProperties in this struct, unlike the other
                    // two list-carrying calls, which name it properties.
                    result4.success = this.iface_.publisherPropertiesChanged(args4.publisher, args4.changedProperties, args4.sourceDevice);
                    oprot.writeMessageBegin(new TMessage("publisherPropertiesChanged", TMessageType.REPLY, seqid));
                    result4.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unread argument struct is skipped as a whole so the input stays aligned
                    // for the next message even though no handler exists for this name.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    // The error names the unrecognised method and is sent back as an EXCEPTION
                    // with the caller's sequence id, which the Client rethrows.
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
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
     * Request payload for deregisterAllProperties: publisher in field 1 and source device in field
     * 2, both encoded as structs.
     */
    public static final class deregisterAllProperties_args implements Serializable {
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 1);
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", TType.STRUCT, (short) 2);
        public Description publisher;
        public Device sourceDevice;

        public deregisterAllProperties_args() {
        }

        public deregisterAllProperties_args(Description publisher, Device sourceDevice) {
            this.publisher = publisher;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Reads fields until the STOP marker; a field with a known id but an unexpected wire type,
         * or an unknown id, is skipped whole, so the matching member stays null and the stream
         * stays aligned.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                Description receiver;
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                Device receiver2;
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The new object is stored before it reads its own fields, so if that
                        // nested read throws, publisher is left holding a partly filled
                        // Description.
                        receiver = new Description();
                        this.publisher = receiver;
                        receiver.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Same pattern for field 2: a Device is created, stored in sourceDevice,
                        // then filled from the stream.
                        receiver2 = new Device();
                        this.sourceDevice = receiver2;
                        receiver2.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // readFieldEnd runs after every field, whether it was decoded or skipped, keeping
                // begin/end calls balanced for the protocol.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Null members are left out entirely rather than written as empty values, and a reader
         * then leaves them null; only the STOP marker and the struct end are always written.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterAllProperties_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply payload whose only field, id 0 of type I32, holds the numeric value of the returned
     * ResultCode.
     */
    public static final class deregisterAllProperties_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public ResultCode success;

        public deregisterAllProperties_result() {
        }

        public deregisterAllProperties_result(ResultCode success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                } else if (field.id != (byte) 0 || field.type != TType.I32) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    // The 32-bit number is mapped back to a ResultCode through findByValue, the
                    // inverse of the getValue call used when writing.
                    this.success = ResultCode.findByValue(iprot.readI32());
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterAllProperties_result"));
            // A null success writes a struct holding only the STOP marker, which a Client turns
            // into a MISSING_RESULT error.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(this.success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request payload for publisherPropertiesChanged with ids 1 (publisher), 2 (changedProperties
     * list) and 3 (source device); the constants are declared out of id order, but write emits
     * them in id order.
     */
    public static final class publisherPropertiesChanged_args implements Serializable {
        private static final TField CHANGED_PROPERTIES_FIELD_DESC = new TField("changedProperties", TType.LIST, (short) 2);
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 1);
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", TType.STRUCT, (short) 3);
        public List<Property> changedProperties;
        public Description publisher;
        public Device sourceDevice;

        public publisherPropertiesChanged_args() {
        }

        public publisherPropertiesChanged_args(Description publisher, List<Property> changedProperties, Device sourceDevice) {
            this.publisher = publisher;
            this.changedProperties = changedProperties;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Decodes by field id rather than by position, so fields arriving in any order are still
         * placed correctly.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Description receiver2 = new Description();
                        this.publisher = receiver2;
                        receiver2.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The list header gives the element count; for a count of 3, three
                        // Property structs are read one after another and appended in wire order.
                        TList list = iprot.readListBegin();
                        // The count from the wire is only the initial capacity; the loop still
                        // reads exactly that many elements.
                        this.changedProperties = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Property property = new Property();
                            property.read(iprot);
                            this.changedProperties.add(property);
                        }
                        // The list end is read after all elements, before the outer field end,
                        // mirroring the order used in write.
                        iprot.readListEnd();
                        break;
                    case (short) 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Device receiver3 = new Device();
                        this.sourceDevice = receiver3;
                        receiver3.read(iprot);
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
            oprot.writeStructBegin(new TStruct("publisherPropertiesChanged_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // The header declares struct elements and the current size, e.g. two properties
                // produce a header of (STRUCT, 2) followed by two Property structs.
                oprot.writeListBegin(new TList(TType.STRUCT, this.changedProperties.size()));
                // Each Property serialises itself, so any per-property fields are written by
                // Property.write, not here.
                for (Property property : this.changedProperties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply payload for publisherPropertiesChanged, encoded exactly like the other result structs:
     * an optional ResultCode in field 0.
     */
    public static final class publisherPropertiesChanged_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public ResultCode success;

        public publisherPropertiesChanged_result() {
        }

        public publisherPropertiesChanged_result(ResultCode success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                } else if (field.id != (byte) 0 || field.type != TType.I32) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    // A number with no matching ResultCode is handled by findByValue, and the
                    // Client's null check decides what the caller sees.
                    this.success = ResultCode.findByValue(iprot.readI32());
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("publisherPropertiesChanged_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(this.success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request payload for registerExtendedProperties, with the same three fields, ids and wire
     * types as registerProperties_args.
     */
    public static final class registerExtendedProperties_args implements Serializable {
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 1);
        private static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.LIST, (short) 2);
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", TType.STRUCT, (short) 3);
        public Description publisher;
        public List<Property> properties;
        public Device sourceDevice;

        public registerExtendedProperties_args() {
        }

        public registerExtendedProperties_args(Description publisher, List<Property> properties, Device sourceDevice) {
            this.publisher = publisher;
            this.properties = properties;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Same decoding rules as the other list-carrying argument structs: known ids with the
         * expected type are read, all others are skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Description receiver2 = new Description();
                        this.publisher = receiver2;
                        receiver2.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The list is replaced with a fresh ArrayList sized from the wire count,
                        // so any list held before the read is discarded.
                        TList list = iprot.readListBegin();
                        this.properties = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Property property = new Property();
                            property.read(iprot);
                            this.properties.add(property);
                        }
                        iprot.readListEnd();
                        break;
                    case (short) 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Device receiver3 = new Device();
                        this.sourceDevice = receiver3;
                        receiver3.read(iprot);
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
            // The struct name passed here only matters to protocols that record names; field
            // matching on read still relies on ids and types.
            oprot.writeStructBegin(new TStruct("registerExtendedProperties_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            // A null list omits field 2 altogether, while an empty list writes a header with count
            // 0, so the receiver sees null and an empty list respectively.
            if (this.properties != null) {
                oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.properties.size()));
                for (Property property : this.properties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply payload for registerExtendedProperties, holding an optional ResultCode in field 0.
     */
    public static final class registerExtendedProperties_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public ResultCode success;

        public registerExtendedProperties_result() {
        }

        public registerExtendedProperties_result(ResultCode success) {
            this.success = success;
        }

        /**
         * Only field 0 of type I32 is decoded; other fields are skipped until STOP.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                } else if (field.id != (byte) 0 || field.type != TType.I32) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.success = ResultCode.findByValue(iprot.readI32());
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerExtendedProperties_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(this.success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request payload for registerProperties: publisher (1), properties list (2) and source device
     * (3).
     */
    public static final class registerProperties_args implements Serializable {
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 1);
        private static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.LIST, (short) 2);
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", TType.STRUCT, (short) 3);
        public Description publisher;
        public List<Property> properties;
        public Device sourceDevice;

        public registerProperties_args() {
        }

        public registerProperties_args(Description publisher, List<Property> properties, Device sourceDevice) {
            this.publisher = publisher;
            this.properties = properties;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Stops at the STOP marker; fields are assigned by id, so an absent field leaves its
         * member null for the handler to receive.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Description receiver2 = new Description();
                        this.publisher = receiver2;
                        receiver2.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Reads the element count and then exactly that many Property structs into
                        // a new list.
                        TList list = iprot.readListBegin();
                        this.properties = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Property property = new Property();
                            property.read(iprot);
                            this.properties.add(property);
                        }
                        iprot.readListEnd();
                        break;
                    case (short) 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The Device is stored before its own read, matching the other struct
                        // fields in these argument classes.
                        Device receiver3 = new Device();
                        this.sourceDevice = receiver3;
                        receiver3.read(iprot);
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
         * Writes present fields in id order 1, 2, 3 and always closes with STOP, which the
         * reader's loop needs in order to end.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerProperties_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.properties != null) {
                oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.properties.size()));
                for (Property property : this.properties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply payload for registerProperties, decoded by the Client and written by the Processor
     * after the handler returns.
     */
    public static final class registerProperties_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public ResultCode success;

        public registerProperties_result() {
        }

        public registerProperties_result(ResultCode success) {
            this.success = success;
        }

        /**
         * Skips every field except id 0 of type I32, so a reply carrying extra fields can still be
         * decoded.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                } else if (field.id != (byte) 0 || field.type != TType.I32) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    this.success = ResultCode.findByValue(iprot.readI32());
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerProperties_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The enum is sent as its numeric value, which the receiving side maps back
                // through ResultCode.findByValue.
                oprot.writeI32(this.success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

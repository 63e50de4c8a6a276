/*
 * Defines a two-method callback for reporting changed properties, together with its Thrift
 * plumbing for both ends of a connection. On the sending side, Client turns each Iface call into a
 * ONEWAY message whose body is the matching *_args struct. On the receiving side, Processor reads
 * the message name, decodes the same *_args struct and passes its fields to an Iface
 * implementation. The *_args classes fix field ids 1 to 3 for both sides, so a change to one write
 * must be mirrored in the matching read. Nothing is sent back for either method, so an exception
 * in the receiver's handler never reaches the caller.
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

/**
 * Thrift-style callback service through which a property broker tells a subscriber of changed
 * properties of a publisher. The calls are oneway: no reply is sent.
 */
public class PropertyChangeCallback {

    /**
     * Implemented by the receiver to handle updates and by Client to send them; both methods take
     * the same leading arguments, one with a single property and one with a list.
     */
    public interface Iface {
        public void propertyUpdated(Device publishingDevice, Description publisher, Property changedProperty) throws TException;

        public void propertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties) throws TException;
    }

    /**
     * Synchronous client: each call writes a request and flushes, then (unless the call is
     * oneway) blocks on the reply. One caller at a time per instance.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Builds clients under the TServiceClientFactory contract; the one-protocol form uses the
         * same protocol for both input and output.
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

        public void propertyUpdated(Device publishingDevice, Description publisher, Property changedProperty) throws TException {
            // The ONEWAY type tells the receiver not to answer, and no reply is read here, so the
            // call returns once the bytes are flushed. seqid_ is pre-incremented, so each message
            // carries a fresh number.
            oprot_.writeMessageBegin(new TMessage("propertyUpdated", TMessageType.ONEWAY, ++seqid_));
            new propertyUpdated_args(publishingDevice, publisher, changedProperty).write(oprot_);
            oprot_.writeMessageEnd();
            // Flushing is what pushes a buffered transport's bytes out; without it the message
            // could sit unsent.
            oprot_.getTransport().flush();
        }

        public void propertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties) throws TException {
            // Uses the same framing as propertyUpdated; the list is sent in the order in which the
            // caller's List iterates.
            oprot_.writeMessageBegin(new TMessage("propertiesUpdated", TMessageType.ONEWAY, ++seqid_));
            new propertiesUpdated_args(publishingDevice, publisher, changedProperties).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }
    }

    /**
     * Reads one call, hands it to the Iface implementation and writes the reply. An unknown
     * method is answered with an UNKNOWN_METHOD exception and the connection goes on.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The handler to which every decoded call is passed; it is fixed at construction.
         */
        private final Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Lets the three-argument form read the message header itself and drops its boolean
         * result.
         */
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * A non-null msg means the caller has already read the message header. Returns false when
         * the call could not be read (protocol error), after answering it with an exception.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            // When the caller has already read the header, reading it again here would consume the
            // argument struct's bytes as a header.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so that any exception reply carries the caller's sequence number and can be
            // matched to the request.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("propertyUpdated")) {
                    propertyUpdated_args args = new propertyUpdated_args();
                    // The whole message is read before the handler runs, so the input is already
                    // positioned at the next message even if the handler throws.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    // Nothing is written to oprot for a known method, matching the ONEWAY type the
                    // Client sends. A TProtocolException thrown by the handler is caught below
                    // like a decoding error; any other exception propagates out of process.
                    iface_.propertyUpdated(args.publishingDevice, args.publisher, args.changedProperty);
                } else if (msg.name.equals("propertiesUpdated")) {
                    propertiesUpdated_args args = new propertiesUpdated_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    iface_.propertiesUpdated(args.publishingDevice, args.publisher, args.changedProperties);
                } else {
                    // Skipping the unread argument struct keeps the input aligned on the next
                    // message. The call is then answered with UNKNOWN_METHOD; for example, a call
                    // named "foo" gets the text "Invalid method name: 'foo'".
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
                // The struct may be only partly read at this point; readMessageEnd closes the
                // message before the PROTOCOL_ERROR reply, carrying the exception's text, is
                // written.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // false separates a decoding failure from the true returned for a handled or
                // unknown call.
                return false;
            }
        }
    }

    /**
     * Arguments of propertyUpdated: publishingDevice is field 1, publisher is field 2, changedProperty is field 3.
     */
    public static final class propertyUpdated_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Ids 1 to 3 here must match the case labels in read; the Processor relies on them to
         * rebuild the Iface arguments.
         */
        private static final TField PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", TType.STRUCT, (short) 1);
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 2);
        private static final TField CHANGED_PROPERTY_FIELD_DESC = new TField("changedProperty", TType.STRUCT, (short) 3);
        public Device publishingDevice;
        public Description publisher;
        public Property changedProperty;

        public propertyUpdated_args() {
        }

        public propertyUpdated_args(Device publishingDevice, Description publisher, Property changedProperty) {
            this();
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperty = changedProperty;
        }

        /**
         * Each known id is decoded only when its type is STRUCT. A mismatched type or an unknown
         * id is skipped, so on a fresh instance that argument stays null and reaches the handler
         * as null.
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
                            this.publishingDevice = new Device();
                            this.publishingDevice.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                        }
                        break;
                    case 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.changedProperty = new Property();
                            this.changedProperty.read(iprot);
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
         * A null argument is left out rather than written empty, so the receiver sees it as null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("propertyUpdated_args"));
            if (this.publishingDevice != null) {
                oprot.writeFieldBegin(PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.changedProperty != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTY_FIELD_DESC);
                this.changedProperty.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of propertiesUpdated: publishingDevice is field 1, publisher is field 2, changedProperties is field 3.
     */
    public static final class propertiesUpdated_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", TType.STRUCT, (short) 1);
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 2);
        /**
         * Field 3 is typed LIST, not STRUCT, and read tests for LIST before decoding it.
         */
        private static final TField CHANGED_PROPERTIES_FIELD_DESC = new TField("changedProperties", TType.LIST, (short) 3);
        public Device publishingDevice;
        public Description publisher;
        public List<Property> changedProperties;

        public propertiesUpdated_args() {
        }

        public propertiesUpdated_args(Device publishingDevice, Description publisher, List<Property> changedProperties) {
            this();
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperties = changedProperties;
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
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.publishingDevice = new Device();
                            this.publishingDevice.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                        }
                        break;
                    case 3:
                        // A field 3 of any other type is skipped, so changedProperties stays null
                        // rather than becoming empty.
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            TList _list6 = iprot.readListBegin();
                            // The list is sized from the count in the wire header, and each
                            // element is read as a Property struct; for example, a header count of
                            // 2 reads two structs and yields a list of size 2.
                            this.changedProperties = new ArrayList<Property>(_list6.size);
                            for (int _i6 = 0; _i6 < _list6.size; ++_i6) {
                                Property _elem6;
                                _elem6 = new Property();
                                _elem6.read(iprot);
                                this.changedProperties.add(_elem6);
                            }
                            iprot.readListEnd();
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
            oprot.writeStructBegin(new TStruct("propertiesUpdated_args"));
            if (this.publishingDevice != null) {
                oprot.writeFieldBegin(PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            // A null list is left out, while an empty list is written as a header with size 0, so
            // the receiver gets an empty list rather than null.
            if (this.changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // The header declares the element type and the size up front, so the List must not
                // change while it is being written.
                oprot.writeListBegin(new TList(TType.STRUCT, this.changedProperties.size()));
                for (Property _iter6 : this.changedProperties) {
                    _iter6.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

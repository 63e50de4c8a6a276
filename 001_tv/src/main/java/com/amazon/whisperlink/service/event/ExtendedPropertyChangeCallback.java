/*
 * Defines the wire contract for an extended property-change callback, which adds two calls
 * carrying a data-source DeviceCallback to those inherited from PropertyChangeCallback. On the
 * sending side, Client fills an args struct, writes it as a CALL message with a new sequence id
 * and flushes, without reading any reply. On the receiving side, Processor reads the message
 * header, matches the method name, decodes the same args struct from the input protocol and passes
 * its fields to the Iface implementation. Any other method name falls through to the base
 * processor. Both args classes must keep the same field ids and types on both sides, because read
 * matches fields by id and skips anything it does not expect.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;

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
 * Groups the interface, client, processor and argument structs; the outer class holds no state of
 * its own.
 */
public class ExtendedPropertyChangeCallback {

    /**
     * Implementations receive both the inherited callbacks and these two extended ones. Processor
     * invokes them right after decoding, on whatever thread is calling process.
     */
    public interface Iface extends PropertyChangeCallback.Iface {

        /**
         * Single property change version of the callback.
         *
         * @param publishingDevice The device that published the updated property
         * @param publisher        The Description of the service that published the updated property
         * @param changedProperty  The property that was updated
         * @param dataSource       The device that represents the data source
         */
        public void extendedPropertyUpdated(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) throws TException;

        /**
         * This is the multiple property change version of the callback
         *
         * @param publishingDevice  The device that published the updated property
         * @param publisher         The Description of the service that published the updated property.
         * @param changedProperty   This list holds the properties that were updated
         * @param dataSource        The device that represents the data source
         */
        public void extendedPropertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperty, DeviceCallback dataSource) throws TException;

    }

    /**
     * Caller-side proxy; oprot_ and seqid_ are inherited from the base client, and each extended
     * call pre-increments seqid_ so that every message it sends carries a fresh sequence id.
     */
    public static class Client extends PropertyChangeCallback.Client implements Iface {
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        @Override
        public void extendedPropertyUpdated(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) throws TException {
            // Only the CALL message is written and nothing is read back, so the caller gets no
            // confirmation and never sees an exception raised by the remote handler; the method
            // returns as soon as the flush completes.
            oprot_.writeMessageBegin(new TMessage("extendedPropertyUpdated", TMessageType.CALL, ++seqid_));
            extendedPropertyUpdated_args args = new extendedPropertyUpdated_args();
            args.publishingDevice = publishingDevice;
            args.publisher = publisher;
            args.changedProperty = changedProperty;
            args.dataSource = dataSource;
            // write omits null arguments from the struct entirely, and the receiver then sees null
            // for them.
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // With a buffering transport, the flush is what actually puts the message on the wire;
            // without it, the notification could stay buffered.
            oprot_.getTransport().flush();
        }

        @Override
        public void extendedPropertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) throws TException {
            // Same sequence as the single-property call, except that field 3 is encoded as a list
            // of Property structs.
            oprot_.writeMessageBegin(new TMessage("extendedPropertiesUpdated", TMessageType.CALL, ++seqid_));
            extendedPropertiesUpdated_args args = new extendedPropertiesUpdated_args();
            args.publishingDevice = publishingDevice;
            args.publisher = publisher;
            args.changedProperties = changedProperties;
            args.dataSource = dataSource;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        /**
         * Builds clients for Thrift helpers; the single-protocol form uses one protocol for both
         * reading and writing.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

    }

    /**
     * Server-side dispatcher for incoming extended callback messages.
     */
    public static class Processor<I extends Iface> extends PropertyChangeCallback.Processor implements TProcessor {
        public Processor(Iface iface) {
            super(iface);
            // Kept as a separate reference with the extended Iface type, because the two extended
            // methods are not part of the base interface.
            iface_ = iface;
        }

        private Iface iface_;

        @Override
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            // Passing null makes the three-argument form read the message header itself.
            this.process(iprot, oprot, (TMessage)null);
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            TMessage msg_ = msg;
            // A caller that has already read the header passes it in; otherwise it is read here.
            // Either way, iprot is then positioned at the args struct.
            if(msg_ == null)
                msg_ = iprot.readMessageBegin();
            // Saved so that an error reply can echo the caller's sequence id.
            int seqid = msg_.seqid;
            try {
                if (msg_.name.equals("extendedPropertyUpdated")) {
                    extendedPropertyUpdated_args args = new extendedPropertyUpdated_args();
                    args.read(iprot);
                    // The message end is consumed before the handler runs, and nothing is written
                    // to oprot on success, because these calls expect no reply.
                    iprot.readMessageEnd();
                    iface_.extendedPropertyUpdated(args.publishingDevice, args.publisher, args.changedProperty, args.dataSource);
                    return true;
                }
                if (msg_.name.equals("extendedPropertiesUpdated")) {
                    extendedPropertiesUpdated_args args = new extendedPropertiesUpdated_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    iface_.extendedPropertiesUpdated(args.publishingDevice, args.publisher, args.changedProperties, args.dataSource);
                    return true;
                }
                // Messages not handled here go to the base callback processor
                return super.process(iprot, oprot, msg_);
            } catch (TProtocolException e) {
                // A TProtocolException, for example from a malformed args struct, ends here. The
                // message end is read, and a PROTOCOL_ERROR TApplicationException is sent as an
                // EXCEPTION reply under the original name and sequence id. Returning false reports
                // the failure. Other TException types, such as ones thrown by the handler, are not
                // caught and propagate to the caller.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg_.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Holds the four arguments of extendedPropertyUpdated; any of them may be null, which means
     * the field is absent on the wire.
     */
    public static final class extendedPropertyUpdated_args implements Serializable {
        public Device publishingDevice;
        public Description publisher;
        public Property changedProperty;
        public DeviceCallback dataSource;
        /**
         * Field ids 1 to 4 identify each argument on the wire. read switches on the same numbers,
         * so changing an id on only one side makes the other side skip that field.
         */
        private static final TField PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", TType.STRUCT, (short)1);
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short)2);
        private static final TField CHANGED_PROPERTY_FIELD_DESC = new TField("changedProperty", TType.STRUCT, (short)3);
        private static final TField DATA_SOURCE_FIELD_DESC = new TField("dataSource", TType.STRUCT, (short)4);

        public extendedPropertyUpdated_args() {
        }

        public extendedPropertyUpdated_args(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) {
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperty = changedProperty;
            this.dataSource = dataSource;
        }

        /**
         * Reads fields until the STOP marker. A field with an unknown id, or whose type is not
         * STRUCT, is skipped. Any argument that never arrives keeps its current value, which is
         * null for a fresh instance.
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
                        if (field.type == TType.STRUCT) {
                            Device device = new Device();
                            // Each nested struct is created, attached and then filled by its own
                            // read, which consumes its bytes from iprot so the next field header
                            // follows directly.
                            this.publishingDevice = device;
                            device.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            Description description = new Description();
                            this.publisher = description;
                            description.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRUCT) {
                            Property property = new Property();
                            this.changedProperty = property;
                            property.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.STRUCT) {
                            DeviceCallback callback = new DeviceCallback();
                            this.dataSource = callback;
                            callback.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }

                iprot.readFieldEnd();
            }
        }

        /**
         * Writes only the non-null arguments, then the STOP marker that read relies on to end its
         * loop.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("extendedPropertyUpdated_args");
            oprot.writeStructBegin(struct);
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

            if (this.dataSource != null) {
                oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
                this.dataSource.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout as the single-property args, except that field 3 is a LIST of Property structs.
     */
    public static final class extendedPropertiesUpdated_args implements Serializable {
        public Device publishingDevice;
        public Description publisher;
        public List<Property> changedProperties;
        public DeviceCallback dataSource;
        private static final TField PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", TType.STRUCT, (short)1);
        private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short)2);
        private static final TField CHANGED_PROPERTIES_FIELD_DESC = new TField("changedProperties", TType.LIST, (short)3);
        private static final TField DATA_SOURCE_FIELD_DESC = new TField("dataSource", TType.STRUCT, (short)4);

        public extendedPropertiesUpdated_args() {
        }

        public extendedPropertiesUpdated_args(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) {
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperties = changedProperties;
            this.dataSource = dataSource;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();

            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    iprot.readStructEnd();
                    return;
                }

                TList list;
                int i;
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRUCT) {
                            Device device = new Device();
                            this.publishingDevice = device;
                            device.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            Description description = new Description();
                            this.publisher = description;
                            description.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        // Example: a list header of size 3 creates an ArrayList with capacity 3
                        // and reads three Property structs in order. The element type in the
                        // header is not checked, so every element is decoded as a Property. A size
                        // of 0 yields an empty list, not null.
                        if (field.type == TType.LIST) {
                            list = iprot.readListBegin();
                            this.changedProperties = new ArrayList<>(list.size);

                            for(i = 0; i < list.size; ++i) {
                                Property property = new Property();
                                property.read(iprot);
                                this.changedProperties.add(property);
                            }

                            iprot.readListEnd();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.STRUCT) {
                            DeviceCallback callback = new DeviceCallback();
                            this.dataSource = callback;
                            callback.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }

                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("extendedPropertiesUpdated_args");
            oprot.writeStructBegin(struct);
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

            if (this.changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // The header carries the element count taken from size() at this moment, and
                // exactly that many structs must follow. An empty list writes a zero-size header
                // and is read back as an empty list.
                oprot.writeListBegin(new TList(TType.STRUCT, this.changedProperties.size()));

                for (Property property : this.changedProperties) {
                    property.write(oprot);
                }

                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }

            if (this.dataSource != null) {
                oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
                this.dataSource.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

/*
 * Defines a Thrift callback for extended property change notifications: an Iface with two extra
 * methods, a Client that sends calls, a Processor that decodes them on the receiving side, and one
 * args struct per method. A caller invokes Client, which writes a CALL header named after the
 * method, writes the matching args struct and flushes. Nothing is read back, so each call is
 * one-way. On the other end Processor reads the header, matches the name, reads the same args
 * struct and passes its fields to the Iface implementation; any other name goes to the
 * PropertyChangeCallback processor it extends. Both sides must agree on the args structs' field
 * ids 1 to 4.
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

public class ExtendedPropertyChangeCallback {
    /**
     * An implementation must also provide every method of PropertyChangeCallback.Iface, because
     * the Processor passes the same object to the base processor as well.
     */
    public static interface Iface extends PropertyChangeCallback.Iface {
        public void extendedPropertyUpdated(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) throws TException;

        /**
         * Batch form of extendedPropertyUpdated. The list travels as field 3, so a null list is
         * left out of the message and arrives as null, while an empty list arrives as an empty
         * list.
         */
        public void extendedPropertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) throws TException;

    }

    public static class Client extends PropertyChangeCallback.Client implements Iface, TServiceClient {
        /**
         * Lets generic Thrift code build a Client; the one-protocol form uses the same protocol
         * for both input and output.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * The protocols and the sequence counter seqid_ come from the
         * PropertyChangeCallback.Client superclass; the two methods added here only write to
         * oprot_.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * Sends a one-way call: a header with a freshly incremented sequence id, then the four
         * arguments, then a flush. No reply is awaited, so this caller never learns of a failure
         * inside the remote handler.
         */
        public void extendedPropertyUpdated(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("extendedPropertyUpdated", TMessageType.CALL, ++this.seqid_));
            ExtendedPropertyChangeCallback.extendedPropertyUpdated_args args = new ExtendedPropertyChangeCallback.extendedPropertyUpdated_args(publishingDevice, publisher, changedProperty, dataSource);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Without the flush, a buffered transport could keep the whole message in its buffer
            // instead of sending it.
            this.oprot_.getTransport().flush();
        }

        /**
         * Follows the same steps as extendedPropertyUpdated, but the args struct writes the
         * properties as a Thrift list of structs.
         */
        public void extendedPropertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("extendedPropertiesUpdated", TMessageType.CALL, ++this.seqid_));
            ExtendedPropertyChangeCallback.extendedPropertiesUpdated_args args = new ExtendedPropertyChangeCallback.extendedPropertiesUpdated_args(publishingDevice, publisher, changedProperties, dataSource);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }
    }

    public static class Processor<I extends Iface> extends PropertyChangeCallback.Processor implements TProcessor {
        /**
         * Typed reference used to call the two extended methods; the same object is also handed to
         * the superclass constructor.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            super(iface);
            this.iface_ = iface;
        }

        /**
         * Entry point for when the message header has not been read yet; passing null makes the
         * three-argument form read it.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            return this.process(iprot, oprot, null);
        }

        /**
         * The msg parameter lets a caller that has already consumed the header dispatch without
         * reading it again. For the same reason, a header whose name is not one of the two
         * extended methods is passed on to super.process instead of being re-read. Returns true
         * once the handler has been called, and writes no reply for either extended method.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Captured before dispatch so that the error reply below can echo the caller's
            // sequence id.
            int seqid = msg.seqid;

            try {
                if (msg.name.equals("extendedPropertyUpdated")) {
                    ExtendedPropertyChangeCallback.extendedPropertyUpdated_args args = new ExtendedPropertyChangeCallback.extendedPropertyUpdated_args();
                    args.read(iprot);
                    // The message end is consumed before the handler runs, so the input is already
                    // past this message if the handler throws.
                    iprot.readMessageEnd();
                    // Fields that were missing from the message reach the handler as null. Handler
                    // exceptions other than TProtocolException propagate to whoever called
                    // process.
                    this.iface_.extendedPropertyUpdated(args.publishingDevice, args.publisher, args.changedProperty, args.dataSource);
                    return true;
                } else if (msg.name.equals("extendedPropertiesUpdated")) {
                    ExtendedPropertyChangeCallback.extendedPropertiesUpdated_args args = new ExtendedPropertyChangeCallback.extendedPropertiesUpdated_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.iface_.extendedPropertiesUpdated(args.publishingDevice, args.publisher, args.changedProperties, args.dataSource);
                    return true;
                } else {
                    // Any other name, including the base callback methods, goes to the base
                    // processor together with the header already read.
                    return super.process(iprot, oprot, msg);
                }
            } catch (TProtocolException e) {
                // Finishes the incoming message before the error reply is written.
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
     * Wire form of the four extendedPropertyUpdated arguments. Its public fields are filled
     * directly by Client and read directly by Processor.
     */
    public static final class extendedPropertyUpdated_args implements Serializable {
        public Device publishingDevice;
        public Description publisher;
        public Property changedProperty;
        public DeviceCallback dataSource;
        private static final TField PUBLISHING_DEVICE_FIELD_DESC;
        private static final TField PUBLISHER_FIELD_DESC;
        private static final TField CHANGED_PROPERTY_FIELD_DESC;
        private static final TField DATA_SOURCE_FIELD_DESC;

        public extendedPropertyUpdated_args() {
        }

        public extendedPropertyUpdated_args(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) {
            this();
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperty = changedProperty;
            this.dataSource = dataSource;
        }

        /**
         * Reads fields until the STOP marker, matching on field id rather than position, so fields
         * may arrive in any order and a repeated id overwrites the earlier value. An id outside 1
         * to 4, or a known id with a type other than STRUCT, is skipped and that field stays null.
         * Nothing checks that fields are present.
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
                            this.publishingDevice = new Device();
                            this.publishingDevice.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRUCT) {
                            this.changedProperty = new Property();
                            this.changedProperty.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.STRUCT) {
                            this.dataSource = new DeviceCallback();
                            this.dataSource.read(iprot);
                            break;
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
         * Writes only the non-null fields, each tagged with its static descriptor, then the STOP
         * marker, so a field left null reads back as null on the other side.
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

            // The STOP marker is what ends the read loop on the receiving side; without it, read
            // would keep decoding the following bytes as fields.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        static {
            // These ids must match the case labels in read; changing one breaks decoding between
            // peers that disagree.
            PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", TType.STRUCT, (short) 1);
            PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 2);
            CHANGED_PROPERTY_FIELD_DESC = new TField("changedProperty", TType.STRUCT, (short) 3);
            DATA_SOURCE_FIELD_DESC = new TField("dataSource", TType.STRUCT, (short) 4);
        }
    }

    /**
     * Same layout as extendedPropertyUpdated_args except field 3, which is a list of Property
     * structs rather than a single struct.
     */
    public static final class extendedPropertiesUpdated_args implements Serializable {
        public Device publishingDevice;
        public Description publisher;
        public List<Property> changedProperties;
        public DeviceCallback dataSource;
        private static final TField PUBLISHING_DEVICE_FIELD_DESC;
        private static final TField PUBLISHER_FIELD_DESC;
        private static final TField CHANGED_PROPERTIES_FIELD_DESC;
        private static final TField DATA_SOURCE_FIELD_DESC;

        public extendedPropertiesUpdated_args() {
        }

        public extendedPropertiesUpdated_args(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) {
            this();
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

                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRUCT) {
                            this.publishingDevice = new Device();
                            this.publishingDevice.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.LIST) {
                            // The list header gives the element count, and exactly that many
                            // Property structs are read into a presized ArrayList. For example, a
                            // header of size 3 yields a three-element list, and size 0 yields an
                            // empty, non-null list.
                            TList list = iprot.readListBegin();
                            this.changedProperties = new ArrayList<>(list.size);

                            for (int i = 0; i < list.size; ++i) {
                                Property property = new Property();
                                property.read(iprot);
                                this.changedProperties.add(property);
                            }

                            iprot.readListEnd();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.STRUCT) {
                            this.dataSource = new DeviceCallback();
                            this.dataSource.read(iprot);
                            break;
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

            // A null list leaves field 3 out entirely, while an empty list writes a list header of
            // size 0; the reader keeps that distinction.
            if (this.changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // The element type is declared as STRUCT and the count is taken from size() before
                // iterating, so the written count must equal the number of elements the loop
                // writes.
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

        static {
            PUBLISHING_DEVICE_FIELD_DESC = new TField("publishingDevice", TType.STRUCT, (short) 1);
            PUBLISHER_FIELD_DESC = new TField("publisher", TType.STRUCT, (short) 2);
            // Declared as LIST to match the TType.LIST check in read; the element type travels in
            // the list header itself.
            CHANGED_PROPERTIES_FIELD_DESC = new TField("changedProperties", TType.LIST, (short) 3);
            DATA_SOURCE_FIELD_DESC = new TField("dataSource", TType.STRUCT, (short) 4);
        }
    }
}

/*
 * Defines the messages, the server-side dispatcher and the blocking client stub for a Thrift RPC
 * service with eleven operations over devices, service descriptions, user info and device
 * callbacks. Each operation has an _args struct for its parameters and a _result struct for its
 * return value, which sits under field id 0 and is absent for the four void calls. Both kinds
 * encode and decode themselves field by field through write and read on a TProtocol. Client writes
 * a CALL message with the args struct, flushes, then reads the reply and unpacks the result
 * struct. Processor reads that CALL, decodes the args, invokes an Iface implementation and writes
 * a REPLY that echoes the sequence id. Both sides must agree on method names, field ids and field
 * types, which are fixed by the static TField descriptors and the matching switch cases.
 */
package com.amazon.whisperlink.service;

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
 * Has no fields or methods of its own. Everything is reached through its nested types: Client,
 * Processor, Iface, and one _args/_result pair per operation.
 */
public class DeviceManager {
    /**
     * Reply body for getDataExporterFor. Processor fills success from the Iface call and writes
     * it, and Client reads it back and rejects a null value.
     */
    public static final class getDataExporterFor_result implements Serializable {
        /**
         * Stays null when the reply had no usable field 0. Client.getDataExporterFor turns that
         * null into a MISSING_RESULT exception.
         */
        public DeviceCallback success;
        /**
         * Field id 0 carries a return value in every result struct here. It must match the case 0
         * in read, or the value is skipped as unknown.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

        /**
         * Leaves success null, which is the state read starts from before it fills anything in.
         */
        public getDataExporterFor_result() {
        }

        public getDataExporterFor_result(DeviceCallback success) {
            this.success = success;
        }

        /**
         * Reads field headers until STOP. Field 0 with type STRUCT is decoded as a DeviceCallback,
         * and any other id, or field 0 with another type, is skipped whole so the stream stays
         * aligned. Example: if field 0 arrives typed STRING, it is skipped and success stays null.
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
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A new object is built for every occurrence of field 0. If the field
                        // appears twice, the later one replaces the earlier one.
                        this.success = new DeviceCallback();
                        this.success.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Every readFieldBegin is paired with readFieldEnd, including for skipped fields,
                // so protocols that track nesting stay balanced.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes field 0 only when success is non-null. A null success produces a struct holding
         * only STOP, which the reading side sees as a missing result.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDataExporterFor_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            // The STOP marker ends the struct. The read loop on the other side only exits when it
            // sees it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of getDataExporterFor: one string at field id 1.
     */
    public static final class getDataExporterFor_args implements Serializable {
        public String dataProvider;
        /**
         * The id and type here must match case 1 in read and the reading code on the peer.
         */
        private static final TField DATA_PROVIDER_FIELD_DESC = new TField("dataProvider", TType.STRING, (short) 1);

        public getDataExporterFor_args() {
        }

        public getDataExporterFor_args(String dataProvider) {
            this.dataProvider = dataProvider;
        }

        /**
         * Accepts field 1 only when it is typed STRING and skips anything else. A missing or
         * mistyped field leaves dataProvider null, and Processor passes that null straight to
         * Iface.getDataExporterFor.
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
                    case (short) 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.dataProvider = iprot.readString();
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
         * A null dataProvider is left off the wire entirely, so the server reads it back as null
         * rather than as an empty string.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDataExporterFor_args"));
            if (this.dataProvider != null) {
                oprot.writeFieldBegin(DATA_PROVIDER_FIELD_DESC);
                oprot.writeString(this.dataProvider);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body of the void call remoteServicesLost. It has no fields, and reading or writing it
     * only moves the stream past an empty struct.
     */
    public static final class remoteServicesLost_result implements Serializable {
        public remoteServicesLost_result() {
        }

        /**
         * Drains and discards every field up to STOP. This puts the input just after the struct so
         * that the following readMessageEnd lines up.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Emits only the STOP marker, which is all the void reply carries.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesLost_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of remoteServicesLost: a Device at id 1, a list of Description at id 2 and a
     * string at id 3. The descriptors are declared in the order 3, 1, 2, but write emits them by
     * id and read accepts them in any order.
     */
    public static final class remoteServicesLost_args implements Serializable {
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);
        private static final TField REMOTE_DEVICE_FIELD_DESC = new TField("remoteDevice", TType.STRUCT, (short) 1);
        private static final TField SERVICE_DESCRIPTIONS_FIELD_DESC = new TField("serviceDescriptions", TType.LIST, (short) 2);
        public String explorerId;
        public Device remoteDevice;
        /**
         * Null and empty are kept apart on the wire. Null omits field 2, while an empty list is
         * sent as a zero-length list and read back as an empty ArrayList.
         */
        public List<Description> serviceDescriptions;

        public remoteServicesLost_args() {
        }

        /**
         * Stores the given references as they are. Nothing is copied, so later changes to the list
         * before write are seen by write.
         */
        public remoteServicesLost_args(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
            this.remoteDevice = remoteDevice;
            this.serviceDescriptions = serviceDescriptions;
            this.explorerId = explorerId;
        }

        /**
         * Works like the other readers but leaves through the else branch. On STOP it calls
         * readStructEnd and returns, and any other field is decoded or skipped and closed with
         * readFieldEnd.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    // Only the case 2 branch uses this list header.
                    TList list;
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            // A new Device is decoded for each occurrence of field 1, replacing
                            // any earlier value.
                            this.remoteDevice = new Device();
                            this.remoteDevice.read(iprot);
                            break;
                        case (short) 2:
                            if (field.type != TType.LIST) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            // Only the element count from the header is used. Each element is then
                            // decoded as a Description struct.
                            list = iprot.readListBegin();
                            // A negative count throws NEGATIVE_SIZE before any allocation.
                            // Example: a header claiming -1 elements throws here, and Processor
                            // turns that into a PROTOCOL_ERROR exception reply.
                            if (list.size < 0) {
                                throw new TProtocolException(TProtocolException.NEGATIVE_SIZE, "Negative length: " + list.size);
                            }
                            // A fresh list is built on each read, so a repeated field 2 replaces
                            // the earlier list instead of appending to it.
                            this.serviceDescriptions = new ArrayList<>();
                            // The header count drives the loop. Example: a count of 2 reads two
                            // Description structs and adds them in wire order; a count of 0 leaves
                            // an empty list.
                            for (int i = 0; i < list.size; i++) {
                                Description description = new Description();
                                description.read(iprot);
                                this.serviceDescriptions.add(description);
                            }
                            // Closes the list opened by readListBegin. It must come before
                            // readFieldEnd.
                            iprot.readListEnd();
                            break;
                        case (short) 3:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            this.explorerId = iprot.readString();
                            break;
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
         * Writes fields in id order 1, 2, 3, and each one is omitted when its value is null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesLost_args"));
            if (this.remoteDevice != null) {
                oprot.writeFieldBegin(REMOTE_DEVICE_FIELD_DESC);
                this.remoteDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.serviceDescriptions != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTIONS_FIELD_DESC);
                // The header records element type STRUCT and the list's current size. The loop
                // must then write exactly that many elements, so the list must not change during
                // write. Example: three descriptions give a header of (STRUCT, 3) followed by
                // three structs.
                oprot.writeListBegin(new TList(TType.STRUCT, this.serviceDescriptions.size()));
                // Each element writes itself. A null element would throw NullPointerException at
                // its write call, so the list must hold only non-null entries.
                for (Description description : this.serviceDescriptions) {
                    description.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body of the void call remoteServicesFound. Like the other void results it carries no
     * fields.
     */
    public static final class remoteServicesFound_result implements Serializable {
        public remoteServicesFound_result() {
        }

        /**
         * Discards every field up to STOP so the input is left just after the struct.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct, made of STOP only.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesFound_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of remoteServicesFound. The field ids and types are the same as
     * remoteServicesLost_args: Device at 1, list of Description at 2, string at 3.
     */
    public static final class remoteServicesFound_args implements Serializable {
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);
        private static final TField REMOTE_DEVICE_FIELD_DESC = new TField("remoteDevice", TType.STRUCT, (short) 1);
        private static final TField SERVICE_DESCRIPTIONS_FIELD_DESC = new TField("serviceDescriptions", TType.LIST, (short) 2);
        public String explorerId;
        public Device remoteDevice;
        /**
         * As with the lost variant, null omits field 2 while an empty list travels as a
         * zero-length list.
         */
        public List<Description> serviceDescriptions;

        public remoteServicesFound_args() {
        }

        public remoteServicesFound_args(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
            this.remoteDevice = remoteDevice;
            this.serviceDescriptions = serviceDescriptions;
            this.explorerId = explorerId;
        }

        /**
         * On STOP it closes the struct and returns. Otherwise it decodes fields 1 to 3 when their
         * types match and skips the rest.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TList list;
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            this.remoteDevice = new Device();
                            this.remoteDevice.read(iprot);
                            break;
                        case (short) 2:
                            if (field.type != TType.LIST) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            // Only the count from the header is used, and every element is read as
                            // a Description.
                            list = iprot.readListBegin();
                            // Rejects a negative count with NEGATIVE_SIZE. Inside
                            // Processor.process this becomes a PROTOCOL_ERROR reply instead of a
                            // normal REPLY.
                            if (list.size < 0) {
                                throw new TProtocolException(TProtocolException.NEGATIVE_SIZE, "Negative length: " + list.size);
                            }
                            // Replaces any earlier list rather than appending to it.
                            this.serviceDescriptions = new ArrayList<>();
                            // Reads exactly the announced number of elements in wire order. A
                            // count of 0 yields an empty, non-null list.
                            for (int i = 0; i < list.size; i++) {
                                Description description = new Description();
                                description.read(iprot);
                                this.serviceDescriptions.add(description);
                            }
                            iprot.readListEnd();
                            break;
                        case (short) 3:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            this.explorerId = iprot.readString();
                            break;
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
         * Omits each field whose value is null. The list header must carry the size at the moment
         * of writing, because that many elements follow it.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesFound_args"));
            if (this.remoteDevice != null) {
                oprot.writeFieldBegin(REMOTE_DEVICE_FIELD_DESC);
                this.remoteDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.serviceDescriptions != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTIONS_FIELD_DESC);
                // Example: a list of two descriptions writes the header (STRUCT, 2), then two
                // Description structs.
                oprot.writeListBegin(new TList(TType.STRUCT, this.serviceDescriptions.size()));
                for (Description description : this.serviceDescriptions) {
                    description.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for getDeviceServicesBySid, with a DeviceServices value at field 0.
     */
    public static final class getDeviceServicesBySid_result implements Serializable {
        public DeviceServices success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

        public getDeviceServicesBySid_result() {
        }

        public getDeviceServicesBySid_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * Decodes field 0 as DeviceServices only when it is typed STRUCT. Anything else is
         * skipped, which leaves success null, and Client then reports a missing result.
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
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new DeviceServices();
                        this.success.read(iprot);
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
         * Omits field 0 when success is null. The result is an empty struct that
         * Client.getDeviceServicesBySid rejects.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of getDeviceServicesBySid: one string sid at field id 1.
     */
    public static final class getDeviceServicesBySid_args implements Serializable {
        private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
        public String sid;

        public getDeviceServicesBySid_args() {
        }

        public getDeviceServicesBySid_args(String sid) {
            this.sid = sid;
        }

        /**
         * A missing or mistyped field 1 leaves sid null, and Processor passes that null on to the
         * Iface call.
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
                    case (short) 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.sid = iprot.readString();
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
         * A null sid is not written, so the server reads it back as null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_args"));
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for exchangeDeviceServices, with the DeviceServices that the server returns at
     * field 0.
     */
    public static final class exchangeDeviceServices_result implements Serializable {
        public DeviceServices success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

        public exchangeDeviceServices_result() {
        }

        public exchangeDeviceServices_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * Field 0 is decoded into a fresh DeviceServices when typed STRUCT and skipped otherwise.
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
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new DeviceServices();
                        this.success.read(iprot);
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
         * Writes field 0 only when success is non-null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("exchangeDeviceServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of exchangeDeviceServices: a DeviceServices struct at id 1 and a string at id 2.
     * Here explorerId uses id 2, unlike the remoteServices args where it is id 3, so the two
     * layouts must not be mixed up.
     */
    public static final class exchangeDeviceServices_args implements Serializable {
        private static final TField DEVICE_SERVICES_FIELD_DESC = new TField("deviceServices", TType.STRUCT, (short) 1);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 2);
        public DeviceServices deviceServices;
        public String explorerId;

        public exchangeDeviceServices_args() {
        }

        public exchangeDeviceServices_args(DeviceServices deviceServices, String explorerId) {
            this.deviceServices = deviceServices;
            this.explorerId = explorerId;
        }

        /**
         * Decodes field 1 as DeviceServices and field 2 as a string when the types match, and
         * skips anything else. Fields absent from the wire stay null.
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
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.deviceServices = new DeviceServices();
                        this.deviceServices.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.explorerId = iprot.readString();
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
         * Writes deviceServices, then explorerId, each only when non-null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("exchangeDeviceServices_args"));
            if (this.deviceServices != null) {
                oprot.writeFieldBegin(DEVICE_SERVICES_FIELD_DESC);
                this.deviceServices.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for getDeviceServices, with DeviceServices at field 0.
     */
    public static final class getDeviceServices_result implements Serializable {
        public DeviceServices success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

        public getDeviceServices_result() {
        }

        public getDeviceServices_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * A mistyped or absent field 0 leaves success null, which Client turns into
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
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new DeviceServices();
                        this.success.read(iprot);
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
         * Omits field 0 when success is null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of getDeviceServices, which takes none. The struct still goes on the wire as an
     * empty struct.
     */
    public static final class getDeviceServices_args implements Serializable {
        public getDeviceServices_args() {
        }

        /**
         * Skips any fields a peer may send so the stream stays aligned, and keeps nothing.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct, made of STOP only.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for getLocalService, with a Description at field 0.
     */
    public static final class getLocalService_result implements Serializable {
        public Description success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

        public getLocalService_result() {
        }

        public getLocalService_result(Description success) {
            this.success = success;
        }

        /**
         * Decodes field 0 as Description when it is typed STRUCT and skips anything else.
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
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new Description();
                        this.success.read(iprot);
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
         * Writes field 0 only when success is non-null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalService_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of getLocalService: a string sid at field id 1.
     */
    public static final class getLocalService_args implements Serializable {
        private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
        public String sid;

        public getLocalService_args() {
        }

        public getLocalService_args(String sid) {
            this.sid = sid;
        }

        /**
         * A missing or mistyped field 1 leaves sid null for the Iface call.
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
                    case (short) 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.sid = iprot.readString();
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
         * Omits a null sid, so it arrives on the server as null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalService_args"));
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for getCurrentUserInfo, with a UserInfo at field 0.
     */
    public static final class getCurrentUserInfo_result implements Serializable {
        public UserInfo success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

        public getCurrentUserInfo_result() {
        }

        public getCurrentUserInfo_result(UserInfo success) {
            this.success = success;
        }

        /**
         * Decodes field 0 as UserInfo when typed STRUCT. Otherwise success stays null, and Client
         * raises MISSING_RESULT.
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
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new UserInfo();
                        this.success.read(iprot);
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
         * Writes field 0 only when success is non-null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getCurrentUserInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of getCurrentUserInfo: a boolean at field id 1. A primitive cannot be null, so a
     * separate flag records whether the value was assigned.
     */
    public static final class getCurrentUserInfo_args implements Serializable {
        /**
         * Index of returnUserinfo's flag in __isset_vector.
         */
        private static final int __RETURNUSERINFO_ISSET_ID = 0;
        private static final TField RETURN_USERINFO_FIELD_DESC = new TField("returnUserinfo", TType.BOOL, (short) 1);
        /**
         * One slot for the single primitive field. It starts false and becomes true when the value
         * constructor runs or read decodes field 1.
         */
        private boolean[] __isset_vector = new boolean[1];
        public boolean returnUserinfo;

        /**
         * Sets the flag together with the value, marking it as assigned.
         */
        public getCurrentUserInfo_args(boolean returnUserinfo) {
            this.returnUserinfo = returnUserinfo;
            this.__isset_vector[__RETURNUSERINFO_ISSET_ID] = true;
        }

        /**
         * Leaves returnUserinfo false and its flag unset.
         */
        public getCurrentUserInfo_args() {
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
                    case (short) 1:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Only a BOOL-typed field 1 reaches this line. If it is absent,
                        // returnUserinfo keeps its default of false.
                        this.returnUserinfo = iprot.readBool();
                        this.__isset_vector[__RETURNUSERINFO_ISSET_ID] = true;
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
         * Writes field 1 on every call whatever the flag says, so an instance built with the
         * no-argument constructor sends false.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getCurrentUserInfo_args"));
            oprot.writeFieldBegin(RETURN_USERINFO_FIELD_DESC);
            oprot.writeBool(this.returnUserinfo);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body of the void call deregisterUserListener. It has no fields.
     */
    public static final class deregisterUserListener_result implements Serializable {
        public deregisterUserListener_result() {
        }

        /**
         * Drains every field up to STOP and discards it.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct, made of STOP only.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterUserListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of deregisterUserListener: a DeviceCallback struct at field id 1.
     */
    public static final class deregisterUserListener_args implements Serializable {
        private static final TField LISTENER_FIELD_DESC = new TField("listener", TType.STRUCT, (short) 1);
        public DeviceCallback listener;

        public deregisterUserListener_args() {
        }

        public deregisterUserListener_args(DeviceCallback listener) {
            this.listener = listener;
        }

        /**
         * Decodes field 1 into a new DeviceCallback when typed STRUCT. Otherwise listener stays
         * null and is passed to the Iface call as null.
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
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.listener = new DeviceCallback();
                        this.listener.read(iprot);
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
         * Omits field 1 when listener is null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterUserListener_args"));
            if (this.listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                this.listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body of the void call registerUserListener. It has no fields.
     */
    public static final class registerUserListener_result implements Serializable {
        public registerUserListener_result() {
        }

        /**
         * Drains every field up to STOP and discards it.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct, made of STOP only.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerUserListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of registerUserListener: a DeviceCallback at id 1 and a boolean at id 2. The
     * boolean has a set flag in the same way as getCurrentUserInfo_args.
     */
    public static final class registerUserListener_args implements Serializable {
        /**
         * Index of returnUserInfo's flag in __isset_vector.
         */
        private static final int __RETURNUSERINFO_ISSET_ID = 0;
        private static final TField LISTENER_FIELD_DESC = new TField("listener", TType.STRUCT, (short) 1);
        private static final TField RETURN_USER_INFO_FIELD_DESC = new TField("returnUserInfo", TType.BOOL, (short) 2);
        /**
         * Single slot, set by the two-argument constructor or by read when field 2 arrives typed
         * BOOL.
         */
        private boolean[] __isset_vector = new boolean[1];
        public DeviceCallback listener;
        public boolean returnUserInfo;

        /**
         * Stores the listener reference as given and marks the boolean as assigned.
         */
        public registerUserListener_args(DeviceCallback listener, boolean returnUserInfo) {
            this.listener = listener;
            this.returnUserInfo = returnUserInfo;
            this.__isset_vector[__RETURNUSERINFO_ISSET_ID] = true;
        }

        /**
         * Leaves listener null, returnUserInfo false and the flag unset.
         */
        public registerUserListener_args() {
        }

        /**
         * Field 1 is decoded as DeviceCallback and field 2 as BOOL, and mistyped or unknown fields
         * are skipped. An absent field 2 leaves returnUserInfo false.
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
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.listener = new DeviceCallback();
                        this.listener.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.returnUserInfo = iprot.readBool();
                        this.__isset_vector[__RETURNUSERINFO_ISSET_ID] = true;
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
         * Writes listener only when it is non-null, but always writes the boolean at id 2, so the
         * server side always receives an explicit value.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerUserListener_args"));
            if (this.listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                this.listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(RETURN_USER_INFO_FIELD_DESC);
            oprot.writeBool(this.returnUserInfo);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for getFullDeviceInfo, with a Device at field 0.
     */
    public static final class getFullDeviceInfo_result implements Serializable {
        public Device success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

        public getFullDeviceInfo_result() {
        }

        public getFullDeviceInfo_result(Device success) {
            this.success = success;
        }

        /**
         * Decodes field 0 as Device when typed STRUCT. Otherwise success stays null, which Client
         * reports as a missing result.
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
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new Device();
                        this.success.read(iprot);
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
         * Omits field 0 when success is null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFullDeviceInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of getFullDeviceInfo, which takes none, so the struct is written as an empty
     * struct.
     */
    public static final class getFullDeviceInfo_args implements Serializable {
        public getFullDeviceInfo_args() {
        }

        /**
         * Discards any fields a peer sends so the input stays aligned.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct, made of STOP only.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFullDeviceInfo_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Server-side dispatcher. Each process call handles exactly one incoming message: it decodes
     * the args, calls the Iface, and writes one REPLY or EXCEPTION message on oprot.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * Implementation that every decoded call is forwarded to. All reply values come from it
         * unchanged.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Reads the message header itself and discards the boolean outcome of the three-argument
         * form.
         */
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * A caller that has already consumed the message header can pass it in as msg, and null
         * makes this method read it from iprot. Returns true after a normal reply or an
         * unknown-method reply, and false after a protocol error was answered.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so each reply echoes the caller's sequence id. Client compares it against its
            // own counter to match replies to calls.
            int seqid = msg.seqid;
            try {
                // Dispatches by exact, case-sensitive method name. Every branch follows the same
                // order: read args, readMessageEnd, call the Iface, write the REPLY, flush.
                if (msg.name.equals("getFullDeviceInfo")) {
                    // Even an empty args struct must be read so its STOP is consumed before
                    // readMessageEnd.
                    new getFullDeviceInfo_args().read(iprot);
                    iprot.readMessageEnd();
                    getFullDeviceInfo_result result = new getFullDeviceInfo_result();
                    // A null return from the Iface yields a reply without field 0, which the
                    // client rejects as MISSING_RESULT.
                    result.success = this.iface_.getFullDeviceInfo();
                    oprot.writeMessageBegin(new TMessage("getFullDeviceInfo", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    // Flushing sends the reply now. Client blocks on readMessageBegin until this
                    // reply arrives.
                    oprot.getTransport().flush();
                } else if (msg.name.equals("registerUserListener")) {
                    registerUserListener_args args = new registerUserListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerUserListener_result result = new registerUserListener_result();
                    // Void call. The empty result is still written so the client's blocking read
                    // gets a REPLY with the matching seqid.
                    this.iface_.registerUserListener(args.listener, args.returnUserInfo);
                    oprot.writeMessageBegin(new TMessage("registerUserListener", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("deregisterUserListener")) {
                    deregisterUserListener_args args = new deregisterUserListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterUserListener_result result = new deregisterUserListener_result();
                    // args.listener is null when the caller sent no usable field 1.
                    this.iface_.deregisterUserListener(args.listener);
                    oprot.writeMessageBegin(new TMessage("deregisterUserListener", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getCurrentUserInfo")) {
                    getCurrentUserInfo_args args = new getCurrentUserInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getCurrentUserInfo_result result = new getCurrentUserInfo_result();
                    // returnUserinfo is false when field 1 was absent or mistyped in the request.
                    result.success = this.iface_.getCurrentUserInfo(args.returnUserinfo);
                    oprot.writeMessageBegin(new TMessage("getCurrentUserInfo", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getLocalService")) {
                    getLocalService_args args = new getLocalService_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getLocalService_result result = new getLocalService_result();
                    // args.sid may be null when field 1 was absent or mistyped.
                    result.success = this.iface_.getLocalService(args.sid);
                    oprot.writeMessageBegin(new TMessage("getLocalService", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDeviceServices")) {
                    // The args struct has no fields, but reading it consumes the request body.
                    new getDeviceServices_args().read(iprot);
                    iprot.readMessageEnd();
                    getDeviceServices_result result = new getDeviceServices_result();
                    result.success = this.iface_.getDeviceServices();
                    oprot.writeMessageBegin(new TMessage("getDeviceServices", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("exchangeDeviceServices")) {
                    exchangeDeviceServices_args args = new exchangeDeviceServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    exchangeDeviceServices_result result = new exchangeDeviceServices_result();
                    // Either argument may be null when its field was absent. Field ids 1 and 2
                    // come from exchangeDeviceServices_args.
                    result.success = this.iface_.exchangeDeviceServices(args.deviceServices, args.explorerId);
                    oprot.writeMessageBegin(new TMessage("exchangeDeviceServices", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDeviceServicesBySid")) {
                    getDeviceServicesBySid_args args = new getDeviceServicesBySid_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDeviceServicesBySid_result result = new getDeviceServicesBySid_result();
                    // args.sid may be null when the request omitted it.
                    result.success = this.iface_.getDeviceServicesBySid(args.sid);
                    oprot.writeMessageBegin(new TMessage("getDeviceServicesBySid", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("remoteServicesFound")) {
                    remoteServicesFound_args args = new remoteServicesFound_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    remoteServicesFound_result result = new remoteServicesFound_result();
                    // serviceDescriptions is null when field 2 was absent and an empty list when
                    // it was sent with zero elements. The Iface sees that difference.
                    this.iface_.remoteServicesFound(args.remoteDevice, args.serviceDescriptions, args.explorerId);
                    oprot.writeMessageBegin(new TMessage("remoteServicesFound", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("remoteServicesLost")) {
                    remoteServicesLost_args args = new remoteServicesLost_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    remoteServicesLost_result result = new remoteServicesLost_result();
                    // Same argument decoding as remoteServicesFound, with an empty void result
                    // written back.
                    this.iface_.remoteServicesLost(args.remoteDevice, args.serviceDescriptions, args.explorerId);
                    oprot.writeMessageBegin(new TMessage("remoteServicesLost", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDataExporterFor")) {
                    getDataExporterFor_args args = new getDataExporterFor_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDataExporterFor_result result = new getDataExporterFor_result();
                    // A null DeviceCallback from the Iface makes Client.getDataExporterFor throw
                    // MISSING_RESULT.
                    result.success = this.iface_.getDataExporterFor(args.dataProvider);
                    oprot.writeMessageBegin(new TMessage("getDataExporterFor", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // Unknown method: drain its arguments and answer with an exception message
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    // Closes the input message before the exception reply is written.
                    iprot.readMessageEnd();
                    // The message names the unknown method; for a call named foo it reads Invalid
                    // method name: 'foo'. Client sees EXCEPTION and throws this exception after
                    // reading it.
                    TApplicationException e = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    e.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                // Reached after any branch above, including the unknown-method reply.
                return true;
            } catch (TProtocolException e) {
                // Closes the input message before the error reply goes out on oprot.
                iprot.readMessageEnd();
                // The reply carries the original text. Example: a list header of -1 yields
                // PROTOCOL_ERROR with "Negative length: -1".
                TApplicationException appException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                appException.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // Tells the caller the message ended in a protocol error rather than a normal
                // reply.
                return false;
            }
        }
    }

    /**
     * Blocking client stub. Each method sends one CALL and then reads its reply on the same pair
     * of protocols. The methods share seqid_ and the protocol state, so calls on one instance must
     * not overlap.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Input side, read by every method after its request has been flushed. The same object is
         * also handed to the TServiceClient constructor.
         */
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Incremented before each send, so the first call carries 1. At Integer.MAX_VALUE it wraps
         * to Integer.MIN_VALUE, and the equality check still works because the server echoes the
         * value.
         */
        protected int seqid_;

        /**
         * Builds clients for TServiceClientFactory users. The one-protocol form uses the same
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
         * Passes the protocols to TServiceClient and keeps its own references, which the generated
         * methods below use.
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
         * Sends an empty args struct, then handles the reply in order. An EXCEPTION reply is
         * thrown first, even if its seqid does not match. A reply with another seqid raises
         * BAD_SEQUENCE_ID. Otherwise the result is decoded, and a null success raises
         * MISSING_RESULT.
         */
        public Device getFullDeviceInfo() throws TException {
            // Pre-increment, so seqid_ holds the id just sent when the reply is checked. Example:
            // a counter of 4 sends 5 and accepts only a reply with seqid 5.
            this.oprot_.writeMessageBegin(new TMessage("getFullDeviceInfo", TMessageType.CALL, ++this.seqid_));
            new getFullDeviceInfo_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Without the flush a buffering transport could hold the request while the read below
            // waits for a reply.
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                // Decodes the exception struct from the reply body, closes the message, then
                // rethrows it as this call's failure.
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFullDeviceInfo failed: out of sequence response");
            } else {
                getFullDeviceInfo_result result = new getFullDeviceInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A reply whose field 0 was absent or mistyped leaves success null and falls
                // through to MISSING_RESULT.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFullDeviceInfo failed: unknown result");
            }
        }

        /**
         * Void call, but it still waits for the server's reply. The empty result struct is read
         * only to consume it, so the call returns only after the server has processed the request.
         */
        public void registerUserListener(DeviceCallback listener, boolean returnUserInfo) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("registerUserListener", TMessageType.CALL, ++this.seqid_));
            new registerUserListener_args(listener, returnUserInfo).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerUserListener failed: out of sequence response");
            } else {
                // Drains the empty result so readMessageEnd lines up with the end of the reply.
                new registerUserListener_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * Same request and reply sequence as registerUserListener, with only the listener argument
         * at field 1.
         */
        public void deregisterUserListener(DeviceCallback listener) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("deregisterUserListener", TMessageType.CALL, ++this.seqid_));
            new deregisterUserListener_args(listener).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterUserListener failed: out of sequence response");
            } else {
                new deregisterUserListener_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * The boolean is always sent, and the returned UserInfo must be non-null or MISSING_RESULT
         * is thrown.
         */
        public UserInfo getCurrentUserInfo(boolean returnUserinfo) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("getCurrentUserInfo", TMessageType.CALL, ++this.seqid_));
            new getCurrentUserInfo_args(returnUserinfo).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getCurrentUserInfo failed: out of sequence response");
            } else {
                getCurrentUserInfo_result result = new getCurrentUserInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getCurrentUserInfo failed: unknown result");
            }
        }

        /**
         * A null sid is omitted from the request. A reply without a Description raises
         * MISSING_RESULT.
         */
        public Description getLocalService(String sid) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("getLocalService", TMessageType.CALL, ++this.seqid_));
            new getLocalService_args(sid).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLocalService failed: out of sequence response");
            } else {
                getLocalService_result result = new getLocalService_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalService failed: unknown result");
            }
        }

        /**
         * Takes no arguments. The DeviceServices in the reply must be present, or MISSING_RESULT
         * is thrown.
         */
        public DeviceServices getDeviceServices() throws TException {
            this.oprot_.writeMessageBegin(new TMessage("getDeviceServices", TMessageType.CALL, ++this.seqid_));
            new getDeviceServices_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServices failed: out of sequence response");
            } else {
                getDeviceServices_result result = new getDeviceServices_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServices failed: unknown result");
            }
        }

        /**
         * Sends deviceServices at id 1 and explorerId at id 2, and returns the DeviceServices the
         * server replies with.
         */
        public DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("exchangeDeviceServices", TMessageType.CALL, ++this.seqid_));
            new exchangeDeviceServices_args(deviceServices, explorerId).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "exchangeDeviceServices failed: out of sequence response");
            } else {
                exchangeDeviceServices_result result = new exchangeDeviceServices_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "exchangeDeviceServices failed: unknown result");
            }
        }

        /**
         * Returns the DeviceServices for the given sid. A reply without field 0 raises
         * MISSING_RESULT.
         */
        public DeviceServices getDeviceServicesBySid(String sid) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("getDeviceServicesBySid", TMessageType.CALL, ++this.seqid_));
            new getDeviceServicesBySid_args(sid).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServicesBySid failed: out of sequence response");
            } else {
                getDeviceServicesBySid_result result = new getDeviceServicesBySid_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServicesBySid failed: unknown result");
            }
        }

        /**
         * Void call. Null arguments are left out of the request, and the method returns once the
         * empty reply has been read.
         */
        public void remoteServicesFound(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("remoteServicesFound", TMessageType.CALL, ++this.seqid_));
            new remoteServicesFound_args(remoteDevice, serviceDescriptions, explorerId).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "remoteServicesFound failed: out of sequence response");
            } else {
                new remoteServicesFound_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * Mirror of remoteServicesFound with a different method name. The argument layout and the
         * reply handling are the same.
         */
        public void remoteServicesLost(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("remoteServicesLost", TMessageType.CALL, ++this.seqid_));
            new remoteServicesLost_args(remoteDevice, serviceDescriptions, explorerId).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "remoteServicesLost failed: out of sequence response");
            } else {
                new remoteServicesLost_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * Sends dataProvider at id 1 and returns the DeviceCallback from the reply, or throws
         * MISSING_RESULT if the reply has none.
         */
        public DeviceCallback getDataExporterFor(String dataProvider) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("getDataExporterFor", TMessageType.CALL, ++this.seqid_));
            new getDataExporterFor_args(dataProvider).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException e = new TApplicationException(); e.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDataExporterFor failed: out of sequence response");
            } else {
                getDataExporterFor_result result = new getDataExporterFor_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDataExporterFor failed: unknown result");
            }
        }
    }

    /**
     * Contract of the service. Processor forwards decoded calls to an implementation of it, and
     * Client implements it by sending each call to a remote peer. Code written against Iface can
     * therefore be given either a local implementation or a Client.
     */
    public interface Iface {
        /**
         * When called through Processor, either argument may be null if the request omitted it.
         */
        DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) throws TException;

        UserInfo getCurrentUserInfo(boolean returnUserinfo) throws TException;

        /**
         * Returning null makes the remote caller's Client throw MISSING_RESULT.
         */
        Device getFullDeviceInfo() throws TException;

        DeviceServices getDeviceServices() throws TException;

        DeviceServices getDeviceServicesBySid(String sid) throws TException;

        /**
         * serviceDescriptions may be null, meaning the field was absent, or empty, meaning it was
         * sent with zero elements.
         */
        void remoteServicesFound(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException;

        void remoteServicesLost(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException;

        DeviceCallback getDataExporterFor(String dataProvider) throws TException;

        /**
         * Returning null reaches a remote Client as MISSING_RESULT.
         */
        Description getLocalService(String sid) throws TException;

        void deregisterUserListener(DeviceCallback listener) throws TException;

        /**
         * returnUserInfo is false whenever the request did not carry field 2.
         */
        void registerUserListener(DeviceCallback listener, boolean returnUserInfo) throws TException;
    }
}

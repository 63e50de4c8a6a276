package com.amazon.whisperlink.security.service;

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
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift-style internal service of the device's authentication daemon: the key data it holds for
 * another device, and that device's serial number as last known.
 */
public class AuthDaemonInternal {

    public interface Iface {
        public Map<String, String> getKeyDataFor(String uuid) throws TException;

        public String getDeviceSerialNumberWithoutForceUpdateFor(String uuid) throws TException;

        public String getDeviceSerialNumberFor(String uuid) throws TException;

        public String getDeviceTypeFor(String uuid) throws TException;
    }

    /**
     * Synchronous client: each call writes a request and flushes, then (unless the call is
     * oneway) blocks on the reply. One caller at a time per instance.
     */
    public static class Client extends TServiceClient implements Iface {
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

        public Map<String, String> getKeyDataFor(String uuid) throws TException {
            oprot_.writeMessageBegin(new TMessage("getKeyDataFor", TMessageType.CALL, ++seqid_));
            new getKeyDataFor_args(uuid).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getKeyDataFor failed: out of sequence response");
            }
            getKeyDataFor_result result = new getKeyDataFor_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getKeyDataFor failed: unknown result");
        }

        public String getDeviceSerialNumberWithoutForceUpdateFor(String uuid) throws TException {
            oprot_.writeMessageBegin(new TMessage("getDeviceSerialNumberWithoutForceUpdateFor", TMessageType.CALL, ++seqid_));
            new getDeviceSerialNumberWithoutForceUpdateFor_args(uuid).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceSerialNumberWithoutForceUpdateFor failed: out of sequence response");
            }
            getDeviceSerialNumberWithoutForceUpdateFor_result result = new getDeviceSerialNumberWithoutForceUpdateFor_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceSerialNumberWithoutForceUpdateFor failed: unknown result");
        }

        public String getDeviceSerialNumberFor(String uuid) throws TException {
            oprot_.writeMessageBegin(new TMessage("getDeviceSerialNumberFor", TMessageType.CALL, ++seqid_));
            new getDeviceSerialNumberFor_args(uuid).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceSerialNumberFor failed: out of sequence response");
            }
            getDeviceSerialNumberFor_result result = new getDeviceSerialNumberFor_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceSerialNumberFor failed: unknown result");
        }

        public String getDeviceTypeFor(String uuid) throws TException {
            oprot_.writeMessageBegin(new TMessage("getDeviceTypeFor", TMessageType.CALL, ++seqid_));
            new getDeviceTypeFor_args(uuid).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceTypeFor failed: out of sequence response");
            }
            getDeviceTypeFor_result result = new getDeviceTypeFor_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceTypeFor failed: unknown result");
        }
    }

    /**
     * Reads one call, hands it to the Iface implementation and writes the reply. An unknown
     * method is answered with an UNKNOWN_METHOD exception and the connection goes on.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private final Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * A non-null msg means the caller has already read the message header. Returns false when
         * the call could not be read (protocol error), after answering it with an exception.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("getKeyDataFor")) {
                    getKeyDataFor_args args = new getKeyDataFor_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getKeyDataFor_result result = new getKeyDataFor_result();
                    result.success = iface_.getKeyDataFor(args.uuid);
                    oprot.writeMessageBegin(new TMessage("getKeyDataFor", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDeviceSerialNumberWithoutForceUpdateFor")) {
                    getDeviceSerialNumberWithoutForceUpdateFor_args args = new getDeviceSerialNumberWithoutForceUpdateFor_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDeviceSerialNumberWithoutForceUpdateFor_result result = new getDeviceSerialNumberWithoutForceUpdateFor_result();
                    result.success = iface_.getDeviceSerialNumberWithoutForceUpdateFor(args.uuid);
                    oprot.writeMessageBegin(new TMessage("getDeviceSerialNumberWithoutForceUpdateFor", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDeviceSerialNumberFor")) {
                    getDeviceSerialNumberFor_args args = new getDeviceSerialNumberFor_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDeviceSerialNumberFor_result result = new getDeviceSerialNumberFor_result();
                    result.success = iface_.getDeviceSerialNumberFor(args.uuid);
                    oprot.writeMessageBegin(new TMessage("getDeviceSerialNumberFor", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDeviceTypeFor")) {
                    getDeviceTypeFor_args args = new getDeviceTypeFor_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDeviceTypeFor_result result = new getDeviceTypeFor_result();
                    result.success = iface_.getDeviceTypeFor(args.uuid);
                    oprot.writeMessageBegin(new TMessage("getDeviceTypeFor", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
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
     * Arguments of getKeyDataFor: uuid is field 1.
     */
    public static final class getKeyDataFor_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 1);
        public String uuid;

        public getKeyDataFor_args() {
        }

        public getKeyDataFor_args(String uuid) {
            this();
            this.uuid = uuid;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.uuid = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getKeyDataFor_args"));
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getKeyDataFor: the return value is field 0.
     */
    public static final class getKeyDataFor_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.MAP, (short) 0);
        public Map<String, String> success;

        public getKeyDataFor_result() {
        }

        public getKeyDataFor_result(Map<String, String> success) {
            this();
            this.success = success;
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
                    case 0:
                        if (field.type != TType.MAP) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            TMap _map2 = iprot.readMapBegin();
                            this.success = new HashMap<String, String>(2 * _map2.size);
                            for (int _i2 = 0; _i2 < _map2.size; ++_i2) {
                                String _key2 = iprot.readString();
                                String _val2 = iprot.readString();
                                this.success.put(_key2, _val2);
                            }
                            iprot.readMapEnd();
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
            oprot.writeStructBegin(new TStruct("getKeyDataFor_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.success.size()));
                for (Map.Entry<String, String> _iter2 : this.success.entrySet()) {
                    oprot.writeString(_iter2.getKey());
                    oprot.writeString(_iter2.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getDeviceSerialNumberWithoutForceUpdateFor: uuid is field 1.
     */
    public static final class getDeviceSerialNumberWithoutForceUpdateFor_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 1);
        public String uuid;

        public getDeviceSerialNumberWithoutForceUpdateFor_args() {
        }

        public getDeviceSerialNumberWithoutForceUpdateFor_args(String uuid) {
            this();
            this.uuid = uuid;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.uuid = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getDeviceSerialNumberWithoutForceUpdateFor_args"));
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getDeviceSerialNumberWithoutForceUpdateFor: the return value is field 0.
     */
    public static final class getDeviceSerialNumberWithoutForceUpdateFor_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public String success;

        public getDeviceSerialNumberWithoutForceUpdateFor_result() {
        }

        public getDeviceSerialNumberWithoutForceUpdateFor_result(String success) {
            this();
            this.success = success;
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
                    case 0:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.success = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getDeviceSerialNumberWithoutForceUpdateFor_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getDeviceSerialNumberFor: uuid is field 1.
     */
    public static final class getDeviceSerialNumberFor_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 1);
        public String uuid;

        public getDeviceSerialNumberFor_args() {
        }

        public getDeviceSerialNumberFor_args(String uuid) {
            this();
            this.uuid = uuid;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.uuid = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getDeviceSerialNumberFor_args"));
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getDeviceSerialNumberFor: the return value is field 0.
     */
    public static final class getDeviceSerialNumberFor_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public String success;

        public getDeviceSerialNumberFor_result() {
        }

        public getDeviceSerialNumberFor_result(String success) {
            this();
            this.success = success;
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
                    case 0:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.success = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getDeviceSerialNumberFor_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getDeviceTypeFor: uuid is field 1.
     */
    public static final class getDeviceTypeFor_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 1);
        public String uuid;

        public getDeviceTypeFor_args() {
        }

        public getDeviceTypeFor_args(String uuid) {
            this();
            this.uuid = uuid;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.uuid = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getDeviceTypeFor_args"));
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getDeviceTypeFor: the return value is field 0.
     */
    public static final class getDeviceTypeFor_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public String success;

        public getDeviceTypeFor_result() {
        }

        public getDeviceTypeFor_result(String success) {
            this();
            this.success = success;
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
                    case 0:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.success = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getDeviceTypeFor_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

/*
 * Request and reply code for a two-call install service. Client writes a CALL message with an args
 * struct and reads back a REPLY result struct. On the serving side, Processor reads that args
 * struct, calls the Iface implementation and writes the result. Each call has its own args and
 * result struct whose field ids must match on both ends: field 0 is a return value and field 1 an
 * InstallException. Client and Processor must agree on the method-name strings, because those
 * select the dispatch branch.
 */
package com.amazon.whisperplay.service.install;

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

/**
 * Thrift-style install service of a device, with two calls: getInstalledPackageVersion and
 * installByProductId. Both may fail with an InstallException (field 1 of the reply).
 */
public class InstallService {

    /**
     * Implemented by Client on the calling side and by the object handed to Processor on the
     * serving side. InstallException is the service's declared failure; other TExceptions come
     * from transport or protocol errors.
     */
    public interface Iface {
        public String getInstalledPackageVersion(String packageName) throws InstallException, TException;

        public void installByProductId(String productId) throws InstallException, TException;
    }

    /**
     * Synchronous client: each call writes a request and flushes, then (unless the call is
     * oneway) blocks on the reply. One caller at a time per instance.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Creates clients for code that builds them from protocols; the one-argument form uses the
         * same protocol for input and output.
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

        /**
         * Same as passing prot twice: one protocol both sends requests and reads replies.
         */
        public Client(TProtocol prot) {
            super(prot, prot);
        }

        public String getInstalledPackageVersion(String packageName) throws InstallException, TException {
            // ++seqid_ numbers every request, so the first call on a new client sends 1 and the
            // reply must echo that number.
            oprot_.writeMessageBegin(new TMessage("getInstalledPackageVersion", TMessageType.CALL, ++seqid_));
            new getInstalledPackageVersion_args(packageName).write(oprot_);
            oprot_.writeMessageEnd();
            // Sends what has been written so far; without the flush, a buffering transport could
            // keep the request, and the read below would wait for a reply that never comes.
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // An EXCEPTION message means the server could not handle the call, for example an
            // unknown method name or unreadable arguments; it is rebuilt and thrown as a
            // TApplicationException.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // Rejects a reply that answers a different request: if request 5 gets a reply numbered
            // 4, it fails here instead of returning that reply's value.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getInstalledPackageVersion failed: out of sequence response");
            }
            getInstalledPackageVersion_result result = new getInstalledPackageVersion_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // A service failure is checked before the return value, because Processor fills only
            // one of the two fields.
            if (result.ex != null) {
                throw result.ex;
            }
            // A null value can never be returned: if the implementation returns null, write omits
            // field 0, and the client throws MISSING_RESULT instead.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getInstalledPackageVersion failed: unknown result");
        }

        /**
         * Follows the same steps as getInstalledPackageVersion, but the result struct has no value
         * field.
         */
        public void installByProductId(String productId) throws InstallException, TException {
            oprot_.writeMessageBegin(new TMessage("installByProductId", TMessageType.CALL, ++seqid_));
            new installByProductId_args(productId).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "installByProductId failed: out of sequence response");
            }
            installByProductId_result result = new installByProductId_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // With no exception in the result, returning normally is the only sign of success, so
            // there is no missing-result check here.
            if (result.ex != null) {
                throw result.ex;
            }
        }
    }

    /**
     * Reads one call, hands it to the Iface implementation and writes the reply. An unknown
     * method is answered with an UNKNOWN_METHOD exception and the connection goes on.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The implementation every call is dispatched to; it is set once and shared by all
         * connections that use this processor.
         */
        private final Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Discards the boolean that the three-argument form returns.
         */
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
            // Saved so that every reply, including error replies, echoes the request's number for
            // the Client's sequence check.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("getInstalledPackageVersion")) {
                    getInstalledPackageVersion_args args = new getInstalledPackageVersion_args();
                    args.read(iprot);
                    // The whole request is read before the implementation runs, so the input is
                    // positioned at the next message whatever the call does.
                    iprot.readMessageEnd();
                    getInstalledPackageVersion_result result = new getInstalledPackageVersion_result();
                    try {
                        // Only InstallException becomes part of the reply; any other exception
                        // from the implementation leaves process, and no reply is written for this
                        // call.
                        result.success = iface_.getInstalledPackageVersion(args.packageName);
                    } catch (InstallException ex) {
                        result.ex = ex;
                    }
                    // The reply is sent under the request's method name with type REPLY; for
                    // example, a returned "1.2.3" travels as field 0 and becomes the Client's
                    // return value.
                    oprot.writeMessageBegin(new TMessage("getInstalledPackageVersion", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("installByProductId")) {
                    installByProductId_args args = new installByProductId_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    installByProductId_result result = new installByProductId_result();
                    try {
                        iface_.installByProductId(args.productId);
                    } catch (InstallException ex) {
                        result.ex = ex;
                    }
                    oprot.writeMessageBegin(new TMessage("installByProductId", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // Skips the unread argument struct so that the input stays aligned at the next
                    // message boundary.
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
                // Closes the request on the input side, then answers with PROTOCOL_ERROR under the
                // same name and seqid, carrying the parse error's text.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // False tells the caller that this call's input could not be read.
                return false;
            }
        }
    }

    /**
     * Arguments of getInstalledPackageVersion: packageName is field 1.
     */
    public static final class getInstalledPackageVersion_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field 1 of type STRING; the Client writes it and the Processor reads it, so both must
         * keep this id.
         */
        private static final TField PACKAGE_NAME_FIELD_DESC = new TField("packageName", TType.STRING, (short) 1);
        public String packageName;

        /**
         * Used by Processor, which creates an empty struct and then lets read fill it.
         */
        public getInstalledPackageVersion_args() {
        }

        public getInstalledPackageVersion_args(String packageName) {
            this();
            this.packageName = packageName;
        }

        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                // Dispatches on the field id only; the type is checked afterwards, so a known id
                // with an unexpected type is skipped rather than misread.
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.packageName = iprot.readString();
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            // A request without field 1 leaves packageName null, and the implementation receives
            // null.
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getInstalledPackageVersion_args"));
            // A null packageName is omitted, so the other side reads it as null too.
            if (this.packageName != null) {
                oprot.writeFieldBegin(PACKAGE_NAME_FIELD_DESC);
                oprot.writeString(this.packageName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getInstalledPackageVersion: the return value is field 0, a InstallException field 1.
     */
    public static final class getInstalledPackageVersion_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Id 0 holds a call's return value, which keeps it apart from the exception ids that start
         * at 1.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        /**
         * The exception travels as a nested struct written by InstallException.write.
         */
        private static final TField EX_FIELD_DESC = new TField("ex", TType.STRUCT, (short) 1);
        public String success;
        public InstallException ex;

        public getInstalledPackageVersion_result() {
        }

        public getInstalledPackageVersion_result(String success, InstallException ex) {
            this();
            this.success = success;
            this.ex = ex;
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
                    case 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // A fresh InstallException is created for each reply, and its message
                            // comes only from the wire.
                            this.ex = new InstallException();
                            this.ex.read(iprot);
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
         * Writes whichever fields are set; Processor sets at most one, so a reply carries either
         * the value or the exception.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getInstalledPackageVersion_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(this.success);
                oprot.writeFieldEnd();
            }
            if (this.ex != null) {
                oprot.writeFieldBegin(EX_FIELD_DESC);
                this.ex.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of installByProductId: productId is field 1.
     */
    public static final class installByProductId_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Must be field 1 of type STRING, or the serving side's read skips it and passes a null
         * productId.
         */
        private static final TField PRODUCT_ID_FIELD_DESC = new TField("productId", TType.STRING, (short) 1);
        public String productId;

        public installByProductId_args() {
        }

        public installByProductId_args(String productId) {
            this();
            this.productId = productId;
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
                            // A missing or wrongly typed field 1 leaves productId null.
                            this.productId = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("installByProductId_args"));
            if (this.productId != null) {
                oprot.writeFieldBegin(PRODUCT_ID_FIELD_DESC);
                oprot.writeString(this.productId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of installByProductId (no value), a InstallException field 1.
     */
    public static final class installByProductId_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The only field: a void call reports success by sending a result with no fields at all.
         */
        private static final TField EX_FIELD_DESC = new TField("ex", TType.STRUCT, (short) 1);
        public InstallException ex;

        public installByProductId_result() {
        }

        public installByProductId_result(InstallException ex) {
            this();
            this.ex = ex;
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
                            this.ex = new InstallException();
                            this.ex.read(iprot);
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
            oprot.writeStructBegin(new TStruct("installByProductId_result"));
            // When the install succeeded, ex is null and the result is just the stop marker, which
            // the Client reads as success.
            if (this.ex != null) {
                oprot.writeFieldBegin(EX_FIELD_DESC);
                this.ex.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

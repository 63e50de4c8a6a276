/*
 * Defines the Thrift contract for pushing one data fragment to a receiving device. Client
 * serializes a session, a start position and a byte array, sends them and waits for an empty
 * reply. Processor decodes the same struct and calls an Iface implementation. Each receiveData
 * call is a full round trip, so a sender calling it repeatedly through one Client sends the next
 * fragment only after the previous one has been acknowledged. The Session struct is sent with
 * every fragment.
 */
package com.amazon.whisperlink.service.data;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBaseHelper;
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
 * Thrift-style callback service that receives the data of a transfer in fragments; startByte is the
 * 1-based position of the fragment's first byte.
 */
public class DataRequester {

    /**
     * Implemented by the receiving side and wrapped by Processor; Client reaches the same method
     * remotely.
     */
    public interface Iface {
        public void receiveData(Session session, long startByte, byte[] dataFragment) throws TException;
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

        /**
         * The steps are write, flush, then block on the reply. Because iprot_, oprot_ and seqid_
         * are shared, calls on one Client must not overlap. No value comes back, so success is a
         * reply that reads without error.
         */
        public void receiveData(Session session, long startByte, byte[] dataFragment) throws TException {
            // Each call takes the next sequence number, which the reply must echo.
            oprot_.writeMessageBegin(new TMessage("receiveData", TMessageType.CALL, ++seqid_));
            new receiveData_args(session, startByte, dataFragment).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // A server error is read completely and rethrown; this check comes before the sequence
            // id comparison.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // e.g. a request numbered 7 answered with 6 is rejected without its body being read.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "receiveData failed: out of sequence response");
            }
            // Reading the empty result still drains any fields sent, so the stream ends at the
            // message boundary.
            receiveData_result result = new receiveData_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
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
                // Only receiveData is recognised; any other name falls to the UNKNOWN_METHOD
                // branch.
                if (msg.name.equals("receiveData")) {
                    receiveData_args args = new receiveData_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    receiveData_result result = new receiveData_result();
                    // Fields absent from the request arrive as null for session and dataFragment
                    // and as 0 for startByte. An exception from the implementation that is not a
                    // TProtocolException leaves process with no reply written.
                    iface_.receiveData(args.session, args.startByte, args.dataFragment);
                    oprot.writeMessageBegin(new TMessage("receiveData", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // Skipping the argument struct keeps the input aligned with the next message.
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
                // The reply reuses the call's name and sequence id, so the Client's seqid check
                // passes and it throws the PROTOCOL_ERROR.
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
     * Arguments of receiveData: session is field 1, startByte is field 2, dataFragment is field 3.
     */
    public static final class receiveData_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SESSION_FIELD_DESC = new TField("session", TType.STRUCT, (short) 1);
        private static final TField START_BYTE_FIELD_DESC = new TField("startByte", TType.I64, (short) 2);
        private static final TField DATA_FRAGMENT_FIELD_DESC = new TField("dataFragment", TType.STRING, (short) 3);
        /**
         * Tracks whether startByte is set, because a long cannot be null; write sends field 2 only
         * when it is.
         */
        private boolean[] __isset_vector = new boolean[1];
        public Session session;
        public long startByte;
        public byte[] dataFragment;

        public receiveData_args() {
        }

        public receiveData_args(Session session, long startByte, byte[] dataFragment) {
            this();
            this.session = session;
            this.startByte = startByte;
            // Set regardless of value, so a startByte of 0 is still written.
            this.__isset_vector[0] = true;
            this.dataFragment = dataFragment;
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
                            this.session = new Session();
                            this.session.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Marks startByte as received; a request without field 2 keeps
                            // startByte at 0 and the flag false.
                            this.startByte = iprot.readI64();
                            this.__isset_vector[0] = true;
                        }
                        break;
                    case 3:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // The binary field is read as a ByteBuffer and converted to the byte[]
                            // that the Iface takes.
                            this.dataFragment = TBaseHelper.byteBufferToByteArray(iprot.readBinary());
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
            oprot.writeStructBegin(new TStruct("receiveData_args"));
            if (this.session != null) {
                oprot.writeFieldBegin(SESSION_FIELD_DESC);
                this.session.write(oprot);
                oprot.writeFieldEnd();
            }
            // A default-constructed instance has this flag false and null members, so it writes an
            // empty struct.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(START_BYTE_FIELD_DESC);
                oprot.writeI64(this.startByte);
                oprot.writeFieldEnd();
            }
            if (this.dataFragment != null) {
                oprot.writeFieldBegin(DATA_FRAGMENT_FIELD_DESC);
                // ByteBuffer.wrap shares the array rather than copying it, so the array must not
                // change until the write completes.
                oprot.writeBinary(ByteBuffer.wrap(this.dataFragment));
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of receiveData (no value).
     */
    public static final class receiveData_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public receiveData_result() {
        }

        /**
         * No fields are defined, so everything up to STOP is skipped.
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * An empty struct; its arrival is the acknowledgement the Client waits for.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("receiveData_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

/*
 * Defines a blocking Apache Thrift RPC for a media player. Iface lists the calls. Client turns
 * each call into a CALL message and waits for the REPLY. Processor reads a CALL, runs it on an
 * Iface implementation and writes the REPLY. Each call has an _args struct carrying its parameters
 * and an empty _result struct, since every call returns void and declares no service exceptions.
 * Client and Processor must agree on method names, field ids and field types; a field with an
 * unknown id or unexpected type is skipped on read rather than failing the call.
 */
package com.amazon.whisperlink.mediaservice;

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
 * Thrift-style media control service of a player: transport controls, seeking, and numbered
 * messages with string arguments (1 play, 2 pause, 3 stop, 4 previous, 5 next, 6 seek).
 */
public class MediaService {

    /**
     * The calls a player implements for Processor and that Client sends. Each returns nothing and
     * may throw TException.
     */
    public interface Iface {
        public void play() throws TException;

        public void pause() throws TException;

        public void stop() throws TException;

        public void nextMedia() throws TException;

        public void previousMedia() throws TException;

        public void seekTo(long timeStamp) throws TException;

        /**
         * messageId selects an action and args carries its string parameters. On the receiving
         * side args can be null, because Client writes the map only when it is non-null.
         */
        public void processMessage(int messageId, Map<String, String> args) throws TException;
    }

    /**
     * Synchronous client: each call writes a request and flushes, then (unless the call is
     * oneway) blocks on the reply. One caller at a time per instance.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Builds Clients from protocols. The single-protocol form reads and writes on the same
         * protocol object.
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
         * iprot reads replies and oprot writes requests. The two can be the same object.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        public Client(TProtocol prot) {
            super(prot, prot);
        }

        public void play() throws TException {
            // Pre-incrementing seqid_ gives each request an id one higher than the previous
            // call's, and the reply must echo it.
            oprot_.writeMessageBegin(new TMessage("play", TMessageType.CALL, ++seqid_));
            new play_args().write(oprot_);
            oprot_.writeMessageEnd();
            // Flushing sends the buffered request before the blocking read below. Without it, a
            // buffering transport could hold the request while this thread waits for a reply.
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // An EXCEPTION reply is read as a TApplicationException and thrown before the sequence
            // check, so a server-side error surfaces even if its id does not match.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // A reply with another call's id means the reply stream is out of step with the
            // requests. The call fails with BAD_SEQUENCE_ID without reading the reply body.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "play failed: out of sequence response");
            }
            // The result struct has no fields. Reading it only consumes the reply body up to its
            // STOP field, so the next call starts at a message boundary.
            play_result result = new play_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void pause() throws TException {
            // The name "pause" is what the Processor dispatches on, so it must match the branch
            // there and the name in the out-of-sequence message.
            oprot_.writeMessageBegin(new TMessage("pause", TMessageType.CALL, ++seqid_));
            new pause_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "pause failed: out of sequence response");
            }
            pause_result result = new pause_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void stop() throws TException {
            // stop takes no arguments, but the empty stop_args struct is still written so the
            // server has a struct to read.
            oprot_.writeMessageBegin(new TMessage("stop", TMessageType.CALL, ++seqid_));
            new stop_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "stop failed: out of sequence response");
            }
            stop_result result = new stop_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void nextMedia() throws TException {
            // Renaming "nextMedia" on one side only makes the Processor answer with an
            // UNKNOWN_METHOD exception reply, which this method then throws.
            oprot_.writeMessageBegin(new TMessage("nextMedia", TMessageType.CALL, ++seqid_));
            new nextMedia_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "nextMedia failed: out of sequence response");
            }
            nextMedia_result result = new nextMedia_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void previousMedia() throws TException {
            // Like every call in this Client, previousMedia blocks until the player has run the
            // call and replied; none of them is oneway.
            oprot_.writeMessageBegin(new TMessage("previousMedia", TMessageType.CALL, ++seqid_));
            new previousMedia_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "previousMedia failed: out of sequence response");
            }
            previousMedia_result result = new previousMedia_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void seekTo(long timeStamp) throws TException {
            oprot_.writeMessageBegin(new TMessage("seekTo", TMessageType.CALL, ++seqid_));
            // The one-argument constructor marks timeStamp as set, so field 1 is always written by
            // this call, even for a value of 0.
            new seekTo_args(timeStamp).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            // The read blocks until the server replies. A transport failure surfaces from here as
            // a TException.
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "seekTo failed: out of sequence response");
            }
            seekTo_result result = new seekTo_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public void processMessage(int messageId, Map<String, String> args) throws TException {
            oprot_.writeMessageBegin(new TMessage("processMessage", TMessageType.CALL, ++seqid_));
            // A null args map is left out of the request. The server then sees args as null, not
            // as an empty map.
            new processMessage_args(messageId, args).write(oprot_);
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
                // The message names the call, so a log shows which request lost step with the
                // replies.
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "processMessage failed: out of sequence response");
            }
            processMessage_result result = new processMessage_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }
    }

    /**
     * Reads one call, hands it to the Iface implementation and writes the reply. An unknown
     * method is answered with an UNKNOWN_METHOD exception and the connection goes on.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The only state a Processor holds. Nothing is kept per call, so one instance can serve
         * several connections if iface_ can handle concurrent calls.
         */
        private final Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            // The boolean from the three-argument form is dropped here. A protocol error then
            // shows only as the EXCEPTION reply sent to the client.
            process(iprot, oprot, null);
        }

        /**
         * A non-null msg means the caller has already read the message header. Returns false when
         * the call could not be read (protocol error), after answering it with an exception.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            // When msg is given, iprot must already be positioned after that header, at the args
            // struct.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // The request's seqid is echoed in every reply, exception replies included, so the
            // client's sequence check passes.
            int seqid = msg.seqid;
            try {
                // Every branch follows one order: read the args, end the input message, run the
                // call, then write a REPLY with the same name and seqid, and flush.
                if (msg.name.equals("play")) {
                    play_args args = new play_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    play_result result = new play_result();
                    // A TException from the player other than TProtocolException propagates out of
                    // process, and no reply is written for it.
                    iface_.play();
                    oprot.writeMessageBegin(new TMessage("play", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("pause")) {
                    pause_args args = new pause_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    pause_result result = new pause_result();
                    // pause runs on the thread that called process, and the reply goes out only
                    // after it returns.
                    iface_.pause();
                    oprot.writeMessageBegin(new TMessage("pause", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("stop")) {
                    stop_args args = new stop_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    stop_result result = new stop_result();
                    iface_.stop();
                    oprot.writeMessageBegin(new TMessage("stop", TMessageType.REPLY, seqid));
                    // The empty result is still written, because Client reads a result body after
                    // every REPLY.
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("nextMedia")) {
                    nextMedia_args args = new nextMedia_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    nextMedia_result result = new nextMedia_result();
                    // nextMedia takes no arguments; the args struct was read only to move the
                    // input past it.
                    iface_.nextMedia();
                    oprot.writeMessageBegin(new TMessage("nextMedia", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("previousMedia")) {
                    previousMedia_args args = new previousMedia_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    previousMedia_result result = new previousMedia_result();
                    iface_.previousMedia();
                    oprot.writeMessageBegin(new TMessage("previousMedia", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    // The flush sends the reply at once rather than leaving it in a buffered
                    // transport.
                    oprot.getTransport().flush();
                } else if (msg.name.equals("seekTo")) {
                    seekTo_args args = new seekTo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    seekTo_result result = new seekTo_result();
                    // timeStamp is 0 when the request had no field 1, or had field 1 with another
                    // type, since read skips it in both cases.
                    iface_.seekTo(args.timeStamp);
                    oprot.writeMessageBegin(new TMessage("seekTo", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("processMessage")) {
                    processMessage_args args = new processMessage_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    processMessage_result result = new processMessage_result();
                    // args.args is null when the request left out field 2, and the player receives
                    // it as it is.
                    iface_.processMessage(args.messageId, args.args);
                    oprot.writeMessageBegin(new TMessage("processMessage", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unknown call's arguments are skipped as one struct, so the input stays
                    // at the message boundary before the exception reply goes out.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                // true covers replies to unknown methods as well; only a protocol error returns
                // false.
                return true;
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // false tells the caller that this request's input could not be parsed.
                return false;
            }
        }
    }

    /**
     * Arguments of play (none).
     */
    public static final class play_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public play_args() {
        }

        /**
         * Reads fields until STOP and skips each one, since play takes no arguments. A sender that
         * adds fields is still accepted.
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
         * An empty struct is written as the struct markers around a single STOP field.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("play_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of play (no value).
     */
    public static final class play_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public play_result() {
        }

        /**
         * The reply body is consumed the same way, with every field skipped, so extra fields from
         * a server do not break the client.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("play_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of pause (none).
     */
    public static final class pause_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public pause_args() {
        }

        /**
         * Same skip-all loop as play_args. Because the struct is empty, any field id is unknown
         * here.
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
         * Writes no fields, so the request body is just the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("pause_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of pause (no value).
     */
    public static final class pause_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public pause_result() {
        }

        /**
         * Drains the pause reply body. Nothing in it is kept.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("pause_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of stop (none).
     */
    public static final class stop_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public stop_args() {
        }

        /**
         * stop takes no arguments, so every incoming field is skipped.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("stop_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of stop (no value).
     */
    public static final class stop_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public stop_result() {
        }

        /**
         * Reads the stop reply so that iprot is left at the message end.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("stop_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of nextMedia (none).
     */
    public static final class nextMedia_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public nextMedia_args() {
        }

        /**
         * nextMedia carries no fields; anything sent is skipped by type.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("nextMedia_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of nextMedia (no value).
     */
    public static final class nextMedia_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public nextMedia_result() {
        }

        /**
         * Consumes the nextMedia reply body only.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("nextMedia_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of previousMedia (none).
     */
    public static final class previousMedia_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public previousMedia_args() {
        }

        /**
         * previousMedia has no arguments, so every incoming field is discarded.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("previousMedia_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of previousMedia (no value).
     */
    public static final class previousMedia_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public previousMedia_result() {
        }

        /**
         * The previousMedia reply has no value; this read only keeps the stream aligned.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("previousMedia_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of seekTo: timeStamp is field 1.
     */
    public static final class seekTo_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field 1 of type I64. The reader accepts timeStamp only under this id and type.
         */
        private static final TField TIME_STAMP_FIELD_DESC = new TField("timeStamp", TType.I64, (short) 1);
        /**
         * One flag per primitive field, since a long cannot be null; index 0 is timeStamp.
         */
        private boolean[] __isset_vector = new boolean[1];
        public long timeStamp;

        /**
         * Leaves timeStamp at 0 and unset until read fills it from the wire.
         */
        public seekTo_args() {
        }

        public seekTo_args(long timeStamp) {
            this();
            this.timeStamp = timeStamp;
            this.__isset_vector[0] = true;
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
                        // A field 1 of another type, such as I32, is skipped, and timeStamp stays
                        // 0 and unset.
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.timeStamp = iprot.readI64();
                            this.__isset_vector[0] = true;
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
            oprot.writeStructBegin(new TStruct("seekTo_args"));
            // An unset timeStamp is left out entirely, and a reader then keeps its default of 0.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(TIME_STAMP_FIELD_DESC);
                oprot.writeI64(this.timeStamp);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of seekTo (no value).
     */
    public static final class seekTo_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public seekTo_result() {
        }

        /**
         * The seekTo reply carries nothing; this read only consumes it.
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("seekTo_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of processMessage: messageId is field 1, args is field 2.
     */
    public static final class processMessage_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field 1 of type I32 holds messageId.
         */
        private static final TField MESSAGE_ID_FIELD_DESC = new TField("messageId", TType.I32, (short) 1);
        /**
         * Field 2 is a MAP of STRING keys to STRING values.
         */
        private static final TField ARGS_FIELD_DESC = new TField("args", TType.MAP, (short) 2);
        /**
         * Tracks messageId only; args uses null to mean not set.
         */
        private boolean[] __isset_vector = new boolean[1];
        public int messageId;
        public Map<String, String> args;

        /**
         * Leaves messageId at 0 and args null until read fills them.
         */
        public processMessage_args() {
        }

        public processMessage_args(int messageId, Map<String, String> args) {
            this();
            this.messageId = messageId;
            this.__isset_vector[0] = true;
            this.args = args;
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
                        // A field 1 of another type is skipped, leaving messageId at 0 and unset.
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.messageId = iprot.readI32();
                            this.__isset_vector[0] = true;
                        }
                        break;
                    case 2:
                        if (field.type != TType.MAP) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // The map header gives the entry count that the loop below reads in
                            // key, value order.
                            TMap _map3 = iprot.readMapBegin();
                            // Capacity is twice the entry count, for example 6 for 3 entries, so
                            // filling the map never triggers a rehash under the default 0.75 load
                            // factor.
                            this.args = new HashMap<String, String>(2 * _map3.size);
                            for (int _i3 = 0; _i3 < _map3.size; ++_i3) {
                                String _key3 = iprot.readString();
                                String _val3 = iprot.readString();
                                // A repeated key keeps its last value, so the map can end up with
                                // fewer entries than the count on the wire.
                                this.args.put(_key3, _val3);
                            }
                            // A field 2 of another type is skipped, leaving args null.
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
            oprot.writeStructBegin(new TStruct("processMessage_args"));
            // The two-argument constructor always sets messageId; the no-argument constructor
            // leaves both fields out of the output.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
                oprot.writeI32(this.messageId);
                oprot.writeFieldEnd();
            }
            if (this.args != null) {
                oprot.writeFieldBegin(ARGS_FIELD_DESC);
                // The size comes from the map itself, so the header matches the number of entries
                // written after it.
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.args.size()));
                for (Map.Entry<String, String> _iter3 : this.args.entrySet()) {
                    oprot.writeString(_iter3.getKey());
                    oprot.writeString(_iter3.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of processMessage (no value).
     */
    public static final class processMessage_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public processMessage_result() {
        }

        /**
         * Empty like the other results, so every reply, even one with no value, has a body for
         * Client to read.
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
         * Written by the Processor after processMessage returns, holding only the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("processMessage_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

/*
 * Implements both ends of a Thrift remote-call protocol for a media player: volume, mute,
 * position, duration, status, MIME checks, transport controls, seek, media source, style, status
 * callbacks, update interval, free-form commands and media info. Client turns each Iface call into
 * a CALL message on its output protocol, blocks for the matching REPLY on its input protocol, and
 * either returns the decoded value or rethrows the remote SimplePlayerException. Processor is the
 * serving side: it reads one message, picks the operation by name, decodes that operation's args
 * struct, calls a local Iface and writes back a result struct or an application exception. Each
 * operation has its own args and result classes that read and write fields by numeric id and skip
 * any field they do not recognise. Both sides must agree on the method-name strings and the field
 * ids, because those are what identify calls and values on the wire.
 */
package com.amazon.whisperlink.service.fling.media;

import com.amazon.whisperlink.service.DeviceCallback;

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
 * Holds the service contract, the client stub, the server dispatcher and one args and one result
 * holder per operation as static nested types. The outer class has no state or behaviour of its
 * own, so nothing needs to be constructed to use the nested classes.
 */
public class SimplePlayer {
    /**
     * Contract shared by the remote stub (Client) and by the local player that Processor forwards
     * to. Every operation except the two callback methods may raise SimplePlayerException, which
     * both sides carry as field 1 of the operation's result struct. TException covers transport
     * and protocol failures. The declared return types fix the wire types of field 0 in the result
     * structs: double for volume, boolean for mute and MIME checks, 64-bit long for position and
     * duration, and nested structs for status and media info.
     */
    public interface Iface {
        public double getVolume() throws SimplePlayerException, TException;

        public void setVolume(double volume) throws SimplePlayerException, TException;

        public boolean isMute() throws SimplePlayerException, TException;

        public void setMute(boolean mute) throws SimplePlayerException, TException;

        public long getPosition() throws SimplePlayerException, TException;

        public long getDuration() throws SimplePlayerException, TException;

        public SimplePlayerStatus getStatus() throws SimplePlayerException, TException;

        public boolean isMimeTypeSupported(String mimeType) throws SimplePlayerException, TException;

        public void pause() throws SimplePlayerException, TException;

        public void play() throws SimplePlayerException, TException;

        public void stop() throws SimplePlayerException, TException;

        /**
         * On the wire seekMode travels as its 32-bit enum value in field 1 and
         * positionMilliseconds as a 64-bit value in field 2. How the mode changes the meaning of
         * the position is left to the implementation.
         */
        public void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds) throws SimplePlayerException, TException;

        /**
         * Of these five arguments, the three strings are optional on the wire and are left out
         * when null, while the two booleans are always sent. A receiver may therefore see null
         * strings, but it never sees missing flags from a Client built here.
         */
        public void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) throws SimplePlayerException, TException;

        public void setPlayerStyle(String styleJson) throws SimplePlayerException, TException;

        /**
         * These two operations declare no SimplePlayerException, and their result structs carry no
         * fields. The caller learns only that the call completed. Processor also calls them
         * without the internal-error handler that the other operations get.
         */
        public void addStatusCallback(DeviceCallback cb) throws TException;

        public void removeStatusCallback(DeviceCallback cb) throws TException;

        public void setPositionUpdateInterval(long freqMs) throws SimplePlayerException, TException;

        public void sendCommand(String command) throws SimplePlayerException, TException;

        public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException, TException;
    }

    /**
     * Blocking stub. Each method sends one request and reads its reply before returning, using the
     * two protocols and the seqid_ counter held by this instance. Nothing here is synchronized, so
     * calls on one Client must not overlap. Two threads interleaving writes or reads on the shared
     * protocols would mix messages and trip the sequence check.
     */
    public static class Client implements Iface, TServiceClient {
        /**
         * Builds clients through Thrift's TServiceClientFactory interface, so code that only knows
         * that interface can create SimplePlayer stubs.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            /**
             * The single-protocol form passes the same object as both input and output, so
             * requests and replies share one protocol and its transport.
             */
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                // The two-protocol form lets replies be read from a different protocol or
                // transport than the one requests are written to.
                return new Client(iprot, oprot);
            }
        }

        /**
         * seqid_ starts at zero and each method pre-increments it before writing, so the first
         * call on a fresh Client sends sequence id 1. The protocols are stored as given with no
         * null check, so a null protocol only fails when the first call tries to use it.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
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

        /**
         * Every client method follows the same round trip, traced here. It increments seqid_ (0 to
         * 1 on a fresh Client), writes a CALL message named "getVolume" with that id, writes the
         * empty args struct, ends the message and flushes. It then blocks on readMessageBegin for
         * the reply. The reply is checked in order for an EXCEPTION type, a sequence mismatch, a
         * present success value and a present ue, and the first match decides whether the method
         * returns or throws.
         */
        public double getVolume() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("getVolume", TMessageType.CALL, ++seqid_));
            getVolume_args _args = new getVolume_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            // The flush pushes the request out of any buffering transport. Without it, the bytes
            // could stay in the buffer while readMessageBegin below blocks waiting for a reply to
            // a request the server never received.
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            // An EXCEPTION message carries a TApplicationException in place of a result struct. An
            // example is the INTERNAL_ERROR that Processor sends when the player throws something
            // other than SimplePlayerException. It is decoded, the message end is consumed, and it
            // is rethrown to the caller as is.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            // Rejects a reply whose id differs from the request just sent. This check comes after
            // the exception branch, so an exception reply with a wrong id is still thrown as that
            // exception and not as BAD_SEQUENCE_ID. After Integer.MAX_VALUE calls the counter
            // wraps to negative values, but the comparison still holds as long as the server
            // echoes the id it received.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getVolume failed: out of sequence response");
            }
            getVolume_result result = new getVolume_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // success is a primitive double, so 0.0 could be a real volume or just the default.
            // __isset_vector[0] is set only when field 0 was actually read, and that flag is what
            // tells the two apart. Checking success before ue means a reply that carried both
            // fields returns the value.
            if (result.__isset_vector[0]) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            // Reached when the reply struct held neither field 0 nor field 1. This happens when
            // the server wrote an empty result, or when it sent a field of an unexpected type that
            // read() skipped.
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getVolume failed: unknown result");
        }

        /**
         * Void calls differ from getters only at the end. The result struct has just the ue field,
         * so a reply without it means success and the method returns normally. The volume is sent
         * as a double with no range check on this side, so any value, including negative or NaN,
         * reaches the server.
         */
        public void setVolume(double volume) throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("setVolume", TMessageType.CALL, ++seqid_));
            setVolume_args _args = new setVolume_args(volume);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setVolume failed: out of sequence response");
            }
            setVolume_result result = new setVolume_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        /**
         * The boolean result needs the isset flag for the same reason as getVolume: false is both
         * a real answer and the default of the field, so only the flag shows whether field 0
         * arrived.
         */
        public boolean isMute() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("isMute", TMessageType.CALL, ++seqid_));
            isMute_args _args = new isMute_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "isMute failed: out of sequence response");
            }
            isMute_result result = new isMute_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.__isset_vector[0]) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "isMute failed: unknown result");
        }

        /**
         * Same void round trip as setVolume. The flag is always written into field 1 of the
         * request, and only a returned ue turns the call into an exception.
         */
        public void setMute(boolean mute) throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("setMute", TMessageType.CALL, ++seqid_));
            setMute_args _args = new setMute_args(mute);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setMute failed: out of sequence response");
            }
            setMute_result result = new setMute_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        /**
         * Position comes back as a signed 64-bit value and is returned unchanged, with no range
         * check on this side. If the server sent field 0 as any type other than I64, read() skips
         * it and this method throws MISSING_RESULT.
         */
        public long getPosition() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("getPosition", TMessageType.CALL, ++seqid_));
            getPosition_args _args = new getPosition_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPosition failed: out of sequence response");
            }
            getPosition_result result = new getPosition_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.__isset_vector[0]) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPosition failed: unknown result");
        }

        /**
         * Same 64-bit getter path as getPosition. The value is passed through as received, and a
         * missing or mistyped field 0 ends in MISSING_RESULT.
         */
        public long getDuration() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("getDuration", TMessageType.CALL, ++seqid_));
            getDuration_args _args = new getDuration_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDuration failed: out of sequence response");
            }
            getDuration_result result = new getDuration_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.__isset_vector[0]) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDuration failed: unknown result");
        }

        /**
         * Struct results have no isset flag, so a non-null success marks a value. If the serving
         * player's getStatus returned null without throwing, Processor writes an empty result
         * struct, and this call ends in MISSING_RESULT instead of returning null.
         */
        public SimplePlayerStatus getStatus() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("getStatus", TMessageType.CALL, ++seqid_));
            getStatus_args _args = new getStatus_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getStatus failed: out of sequence response");
            }
            getStatus_result result = new getStatus_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getStatus failed: unknown result");
        }

        /**
         * A null mimeType is not sent at all, because the args struct skips null strings. The
         * serving side then reads the missing field as null and passes null to its player.
         */
        public boolean isMimeTypeSupported(String mimeType) throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("isMimeTypeSupported", TMessageType.CALL, ++seqid_));
            isMimeTypeSupported_args _args = new isMimeTypeSupported_args(mimeType);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "isMimeTypeSupported failed: out of sequence response");
            }
            isMimeTypeSupported_result result = new isMimeTypeSupported_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.__isset_vector[0]) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "isMimeTypeSupported failed: unknown result");
        }

        /**
         * pause, play and stop share one shape: an empty args struct out, and a result that holds
         * only an optional ue back. A reply without ue is success.
         */
        public void pause() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("pause", TMessageType.CALL, ++seqid_));
            pause_args _args = new pause_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "pause failed: out of sequence response");
            }
            pause_result result = new pause_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        public void play() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("play", TMessageType.CALL, ++seqid_));
            play_args _args = new play_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "play failed: out of sequence response");
            }
            play_result result = new play_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        public void stop() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("stop", TMessageType.CALL, ++seqid_));
            stop_args _args = new stop_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "stop failed: out of sequence response");
            }
            stop_result result = new stop_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        /**
         * A null seekMode is left out of the request by seek_args.write, while
         * positionMilliseconds is always sent. The server can therefore receive a position with no
         * mode, and its args then hold a null seekMode.
         */
        public void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds) throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("seek", TMessageType.CALL, ++seqid_));
            seek_args _args = new seek_args(seekMode, positionMilliseconds);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "seek failed: out of sequence response");
            }
            seek_result result = new seek_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        /**
         * Null strings among source, metadataJson and info are omitted from the request. autoPlay
         * and playInBg are always written, so the server always receives explicit flag values from
         * this client.
         */
        public void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("setMediaSource", TMessageType.CALL, ++seqid_));
            setMediaSource_args _args = new setMediaSource_args(source, metadataJson, autoPlay, playInBg, info);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setMediaSource failed: out of sequence response");
            }
            setMediaSource_result result = new setMediaSource_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        /**
         * Sends styleJson as an optional string field. The client does not parse or validate its
         * content, and a null style is omitted and arrives as null.
         */
        public void setPlayerStyle(String styleJson) throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("setPlayerStyle", TMessageType.CALL, ++seqid_));
            setPlayerStyle_args _args = new setPlayerStyle_args(styleJson);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setPlayerStyle failed: out of sequence response");
            }
            setPlayerStyle_result result = new setPlayerStyle_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        /**
         * The callback is serialized into the request as a struct through DeviceCallback's own
         * write(), not kept as a live object. There is no ue to check afterwards, so once the
         * empty result is read the call is done.
         */
        public void addStatusCallback(DeviceCallback cb) throws TException {
            oprot_.writeMessageBegin(new TMessage("addStatusCallback", TMessageType.CALL, ++seqid_));
            addStatusCallback_args _args = new addStatusCallback_args(cb);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addStatusCallback failed: out of sequence response");
            }
            // Reading the empty result still matters: it consumes the struct's stop marker and the
            // message end, leaving the input protocol at the start of the next reply.
            addStatusCallback_result result = new addStatusCallback_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Mirrors addStatusCallback: the callback struct goes out as field 1 and an empty result
         * comes back. Whether the server matches it against an earlier registration depends on the
         * serving implementation.
         */
        public void removeStatusCallback(DeviceCallback cb) throws TException {
            oprot_.writeMessageBegin(new TMessage("removeStatusCallback", TMessageType.CALL, ++seqid_));
            removeStatusCallback_args _args = new removeStatusCallback_args(cb);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeStatusCallback failed: out of sequence response");
            }
            removeStatusCallback_result result = new removeStatusCallback_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * freqMs is sent as a 64-bit value with no check for zero or negative values on this side.
         * Any rejection comes back from the server as a SimplePlayerException.
         */
        public void setPositionUpdateInterval(long freqMs) throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("setPositionUpdateInterval", TMessageType.CALL, ++seqid_));
            setPositionUpdateInterval_args _args = new setPositionUpdateInterval_args(freqMs);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setPositionUpdateInterval failed: out of sequence response");
            }
            setPositionUpdateInterval_result result = new setPositionUpdateInterval_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        /**
         * The command string is passed through unchanged, with no parsing here. A null command is
         * omitted from the request and reaches the server as null.
         */
        public void sendCommand(String command) throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("sendCommand", TMessageType.CALL, ++seqid_));
            sendCommand_args _args = new sendCommand_args(command);
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendCommand failed: out of sequence response");
            }
            sendCommand_result result = new sendCommand_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        }

        /**
         * Same struct-result pattern as getStatus. A null return from the serving player shows up
         * here as MISSING_RESULT, never as a null return value.
         */
        public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException, TException {
            oprot_.writeMessageBegin(new TMessage("getMediaInfo", TMessageType.CALL, ++seqid_));
            getMediaInfo_args _args = new getMediaInfo_args();
            _args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException _x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMediaInfo failed: out of sequence response");
            }
            getMediaInfo_result result = new getMediaInfo_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMediaInfo failed: unknown result");
        }

        /**
         * Input side of the connection, read for every reply. It is the same object as oprot_ when
         * the Client was built through the one-argument factory method.
         */
        protected TProtocol iprot_;
        /**
         * Output side, written and flushed for every request. Requests and replies stay paired
         * only because each method finishes its reply before the next call starts.
         */
        protected TProtocol oprot_;
        /**
         * Id of the most recent request. It is incremented before each send and compared with the
         * id in the reply. It is an int, so it wraps to Integer.MIN_VALUE after Integer.MAX_VALUE
         * calls.
         */
        protected int seqid_;
    }

    /**
     * Serves one request per process() call against the Iface given at construction. It reads the
     * message header, matches the name against the known operations in a fixed if-else chain,
     * decodes the args, calls the implementation, and writes the reply with the request's own
     * sequence id so the client's check passes. Every branch finishes the input message before
     * writing output, which keeps both protocols positioned at message boundaries.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Returns true after a normal reply or an UNKNOWN_METHOD error, and false after an
         * internal or protocol error, in each case once a message has been written and flushed.
         * Some failures escape the method with no reply written: a TException other than
         * TProtocolException raised while reading arguments or writing the reply, and any
         * non-protocol exception from the two callback operations.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            // Saved from the request header so that every reply, including error replies, echoes
            // the id the client is waiting for.
            int seqid = msg.seqid;
            try {
                // Names are compared exactly and case-sensitively. They must match the strings
                // Client writes into its CALL messages, and a mismatch falls through to the
                // unknown-method branch at the end of the chain.
                if (msg.name.equals("getVolume")) {
                    getVolume_args args = new getVolume_args();
                    args.read(iprot);
                    // The input message is closed before the player is called. The request is
                    // therefore fully consumed even when the call then fails and an error reply is
                    // written.
                    iprot.readMessageEnd();
                    getVolume_result result = new getVolume_result();
                    // Only the player call sits inside this try. The isset flag is set only after
                    // a value returns, so a thrown SimplePlayerException leaves success unset, and
                    // write() then sends the ue field.
                    try {
                        result.success = iface_.getVolume();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        // A declared player error travels as an ordinary REPLY with field 1 set,
                        // and Client rethrows it as the same exception type.
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getVolume");
                        oprot.writeMessageBegin(new TMessage("getVolume", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    // The REPLY carries the saved seqid, which is exactly the value the client's
                    // sequence check compares against.
                    oprot.writeMessageBegin(new TMessage("getVolume", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setVolume")) {
                    setVolume_args args = new setVolume_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setVolume_result result = new setVolume_result();
                    try {
                        // The decoded volume is passed straight through. If field 1 was missing or
                        // had another type, args.volume is still its default 0.0 and is used as
                        // such, because the isset flag is not consulted here.
                        iface_.setVolume(args.volume);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setVolume");
                        oprot.writeMessageBegin(new TMessage("setVolume", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setVolume", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("isMute")) {
                    isMute_args args = new isMute_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    isMute_result result = new isMute_result();
                    try {
                        // Same success-flag handling as getVolume. The flag must be set explicitly
                        // because a returned false is indistinguishable from the default.
                        result.success = iface_.isMute();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing isMute");
                        oprot.writeMessageBegin(new TMessage("isMute", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("isMute", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setMute")) {
                    setMute_args args = new setMute_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setMute_result result = new setMute_result();
                    try {
                        // A request that lacked field 1, or sent it with another type, reaches the
                        // player as mute false, since args.mute keeps its default and the flag is
                        // not checked.
                        iface_.setMute(args.mute);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setMute");
                        oprot.writeMessageBegin(new TMessage("setMute", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setMute", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getPosition")) {
                    getPosition_args args = new getPosition_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getPosition_result result = new getPosition_result();
                    try {
                        // The long returned by the player is stored as is and then flagged. A
                        // position of 0 is still sent, because the flag rather than the value
                        // decides whether field 0 is written.
                        result.success = iface_.getPosition();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getPosition");
                        oprot.writeMessageBegin(new TMessage("getPosition", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("getPosition", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getDuration")) {
                    getDuration_args args = new getDuration_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDuration_result result = new getDuration_result();
                    try {
                        result.success = iface_.getDuration();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getDuration");
                        oprot.writeMessageBegin(new TMessage("getDuration", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("getDuration", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getStatus")) {
                    getStatus_args args = new getStatus_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getStatus_result result = new getStatus_result();
                    try {
                        // Struct results carry no flag here. If the player returns null without
                        // throwing, result.write emits an empty struct, and the client side turns
                        // that into MISSING_RESULT.
                        result.success = iface_.getStatus();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getStatus");
                        oprot.writeMessageBegin(new TMessage("getStatus", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("getStatus", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("isMimeTypeSupported")) {
                    isMimeTypeSupported_args args = new isMimeTypeSupported_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    isMimeTypeSupported_result result = new isMimeTypeSupported_result();
                    try {
                        // mimeType is null when the request omitted field 1. The player receives
                        // that null directly, with no check in between.
                        result.success = iface_.isMimeTypeSupported(args.mimeType);
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing isMimeTypeSupported");
                        oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("pause")) {
                    pause_args args = new pause_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    pause_result result = new pause_result();
                    try {
                        // The three transport controls have no arguments to decode, so the player
                        // call runs with the empty args only consumed and discarded.
                        iface_.pause();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing pause");
                        oprot.writeMessageBegin(new TMessage("pause", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("pause", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("play")) {
                    play_args args = new play_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    play_result result = new play_result();
                    try {
                        iface_.play();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing play");
                        oprot.writeMessageBegin(new TMessage("play", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("play", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("stop")) {
                    stop_args args = new stop_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    stop_result result = new stop_result();
                    try {
                        iface_.stop();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing stop");
                        oprot.writeMessageBegin(new TMessage("stop", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("stop", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("seek")) {
                    seek_args args = new seek_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    seek_result result = new seek_result();
                    try {
                        // Either argument may be a default here. seekMode stays null when field 1
                        // was absent or had another type, and positionMilliseconds stays 0 when
                        // field 2 was.
                        iface_.seek(args.seekMode, args.positionMilliseconds);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing seek");
                        oprot.writeMessageBegin(new TMessage("seek", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("seek", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setMediaSource")) {
                    setMediaSource_args args = new setMediaSource_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setMediaSource_result result = new setMediaSource_result();
                    try {
                        // Each string is null when its field was absent, and each flag is false
                        // when its field was absent or mistyped. The values are forwarded in the
                        // same order as the Iface parameters.
                        iface_.setMediaSource(args.source, args.metadataJson, args.autoPlay, args.playInBg, args.info);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setMediaSource");
                        oprot.writeMessageBegin(new TMessage("setMediaSource", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setMediaSource", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setPlayerStyle")) {
                    setPlayerStyle_args args = new setPlayerStyle_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setPlayerStyle_result result = new setPlayerStyle_result();
                    try {
                        // styleJson is forwarded as read, null when the request left out field 1.
                        iface_.setPlayerStyle(args.styleJson);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setPlayerStyle");
                        oprot.writeMessageBegin(new TMessage("setPlayerStyle", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setPlayerStyle", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("addStatusCallback")) {
                    addStatusCallback_args args = new addStatusCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    addStatusCallback_result result = new addStatusCallback_result();
                    // No try block here, because the Iface declares only TException for this
                    // operation and nothing is turned into an error reply. A TProtocolException
                    // falls to the outer handler. Any other exception propagates out of process
                    // before a reply is written.
                    iface_.addStatusCallback(args.cb);
                    oprot.writeMessageBegin(new TMessage("addStatusCallback", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("removeStatusCallback")) {
                    removeStatusCallback_args args = new removeStatusCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    removeStatusCallback_result result = new removeStatusCallback_result();
                    // Same unguarded call as addStatusCallback. A normal return is answered with
                    // the empty result struct.
                    iface_.removeStatusCallback(args.cb);
                    oprot.writeMessageBegin(new TMessage("removeStatusCallback", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setPositionUpdateInterval")) {
                    setPositionUpdateInterval_args args = new setPositionUpdateInterval_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setPositionUpdateInterval_result result = new setPositionUpdateInterval_result();
                    try {
                        // freqMs is 0 when field 1 was missing or mistyped. That value is
                        // forwarded without a check, and the player decides how to treat it.
                        iface_.setPositionUpdateInterval(args.freqMs);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setPositionUpdateInterval");
                        oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("sendCommand")) {
                    sendCommand_args args = new sendCommand_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    sendCommand_result result = new sendCommand_result();
                    try {
                        // The command arrives as an opaque string, null when absent, and is handed
                        // to the player unchanged.
                        iface_.sendCommand(args.command);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing sendCommand");
                        oprot.writeMessageBegin(new TMessage("sendCommand", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("sendCommand", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getMediaInfo")) {
                    getMediaInfo_args args = new getMediaInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getMediaInfo_result result = new getMediaInfo_result();
                    try {
                        // Same null handling as getStatus: a null media info from the player
                        // produces an empty result and a MISSING_RESULT on the client.
                        result.success = iface_.getMediaInfo();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getMediaInfo");
                        oprot.writeMessageBegin(new TMessage("getMediaInfo", TMessageType.EXCEPTION, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("getMediaInfo", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else {
                    // The body of an unknown call is skipped as one struct so the input is left at
                    // the next message. The reply is an UNKNOWN_METHOD exception that echoes the
                    // client's method name and id. Unlike the internal-error and protocol-error
                    // paths, this one returns true.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
            } catch (TProtocolException e) {
                // Reached for malformed input while decoding arguments, or for a protocol error
                // raised on a write before this point. The header was already read, so its name
                // and seqid are reused in the PROTOCOL_ERROR reply. readMessageEnd is called first
                // to close the request before answering.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }

        /**
         * The player implementation every dispatched call is forwarded to. It is set once in the
         * constructor and never replaced.
         */
        private Iface iface_;
    }

    /**
     * Reply struct for getVolume. Field 0 holds the volume as a double and field 1 holds the
     * player's SimplePlayerException. A primitive cannot be null, so __isset_vector[0] records
     * whether field 0 was present. Client and Processor read and set that array directly, which
     * works because nested classes share private access within SimplePlayer.
     */
    public static final class getVolume_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.DOUBLE, (short) 0);
        /**
         * __isset_vector[0] becomes true when success is assigned by the constructor, by read() or
         * by Processor. Nothing clears it, so each instance is meant to carry a single reply.
         */
        private boolean[] __isset_vector = new boolean[1];
        public double success;
        public SimplePlayerException ue;

        public getVolume_result() {
        }

        /**
         * This constructor marks success as set even when ue is supplied too. write() then sends
         * only the value and drops ue.
         */
        public getVolume_result(double success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        /**
         * Reads fields in any order until the STOP marker. A field whose id is known but whose
         * type differs is skipped rather than rejected, which leaves that member at its default.
         * Unknown ids are skipped as well, so a sender may include extra fields without breaking
         * this reader. If field 0 appears twice, the later value wins.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 0:
                            if (field.type != TType.DOUBLE) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.success = iprot.readDouble();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                // A fresh exception object is created and fills itself from the
                                // nested struct. Any earlier ue on this instance is replaced.
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    // readFieldEnd runs after every non-stop field, including skipped ones. That
                    // keeps each field-begin matched with a field-end, which some protocols need
                    // to track their position.
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes at most one field: the value when its flag is set, otherwise ue when non-null,
         * otherwise only the stop marker. That empty struct is what makes Client report
         * MISSING_RESULT.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getVolume_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeDouble(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * getVolume takes no arguments, so the struct is empty on the wire. read() still walks and
     * skips any fields a sender includes, and write() emits only the stop marker.
     */
    public static final class getVolume_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getVolume_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Void operations have only the optional error field 1. A null ue is written as an empty
     * struct and read back as null, which Client treats as success.
     */
    public static final class setVolume_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public setVolume_result() {
        }

        public setVolume_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setVolume_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the volume as field 1, a double. write() sends it unconditionally without looking at
     * __isset_vector, so a default-constructed instance sends 0.0.
     */
    public static final class setVolume_args implements Serializable {
        private static final int __VOLUME_ISSET_ID = 0;
        private static final TField VOLUME_FIELD_DESC = new TField("volume", TType.DOUBLE, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public double volume;

        public setVolume_args() {
        }

        public setVolume_args(double volume) {
            this.volume = volume;
            this.__isset_vector[0] = true;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.DOUBLE) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                // Setting the flag records that the double really arrived.
                                // Processor still forwards args.volume whether or not it is set.
                                this.volume = iprot.readDouble();
                                this.__isset_vector[0] = true;
                                break;
                            }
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
         * The volume field is always present in the output, unlike the optional string fields of
         * other args structs.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setVolume_args"));
            oprot.writeFieldBegin(VOLUME_FIELD_DESC);
            oprot.writeDouble(this.volume);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for isMute with a boolean field 0 guarded by an isset flag, plus the optional
     * player error in field 1. It has the same read and write rules as getVolume_result.
     */
    public static final class isMute_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
        private boolean[] __isset_vector = new boolean[1];
        public boolean success;
        public SimplePlayerException ue;

        public isMute_result() {
        }

        public isMute_result(boolean success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 0:
                            if (field.type != TType.BOOL) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.success = iprot.readBool();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("isMute_result"));
            // Flag first, then ue. A result that holds a false value with the flag set sends
            // false, not an empty struct.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for isMute. Any incoming fields are skipped, and the outgoing struct
     * is only a stop marker.
     */
    public static final class isMute_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("isMute_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for setMute: only the optional player error, written when non-null and read back as a
     * fresh SimplePlayerException.
     */
    public static final class setMute_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public setMute_result() {
        }

        public setMute_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMute_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the mute flag as boolean field 1. It is always written, so a default-constructed
     * instance sends false. On read, a missing or mistyped field leaves false and the isset flag
     * unset.
     */
    public static final class setMute_args implements Serializable {
        private static final int __MUTE_ISSET_ID = 0;
        private static final TField MUTE_FIELD_DESC = new TField("mute", TType.BOOL, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public boolean mute;

        public setMute_args() {
        }

        public setMute_args(boolean mute) {
            this.mute = mute;
            this.__isset_vector[0] = true;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.BOOL) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.mute = iprot.readBool();
                                this.__isset_vector[0] = true;
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMute_args"));
            oprot.writeFieldBegin(MUTE_FIELD_DESC);
            oprot.writeBool(this.mute);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getPosition. Field 0 is a 64-bit position with an isset flag, and field 1
     * is the optional player error.
     */
    public static final class getPosition_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I64, (short) 0);
        private boolean[] __isset_vector = new boolean[1];
        public long success;
        public SimplePlayerException ue;

        public getPosition_result() {
        }

        public getPosition_result(long success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 0:
                            // Only an I64 field 0 is accepted. A position sent as I32 would be
                            // skipped, which leaves the flag false, and Client then throws
                            // MISSING_RESULT.
                            if (field.type != TType.I64) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.success = iprot.readI64();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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
         * The position is written as I64 only when flagged, so a getPosition_result built with the
         * no-argument constructor and no ue writes an empty struct.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getPosition_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for getPosition. It skips any incoming fields and writes only the stop
     * marker.
     */
    public static final class getPosition_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getPosition_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getDuration. It has the same layout as getPosition_result: a flagged 64-bit
     * field 0 and an optional error in field 1.
     */
    public static final class getDuration_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I64, (short) 0);
        private boolean[] __isset_vector = new boolean[1];
        public long success;
        public SimplePlayerException ue;

        public getDuration_result() {
        }

        public getDuration_result(long success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 0:
                            if (field.type != TType.I64) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.success = iprot.readI64();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDuration_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for getDuration. It has the same skip-everything read and stop-only
     * write as the other no-argument calls.
     */
    public static final class getDuration_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDuration_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Both fields are structs, so presence is tracked by null instead of an isset flag. read()
     * builds a fresh SimplePlayerStatus and lets it decode itself, replacing any earlier value.
     */
    public static final class getStatus_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SimplePlayerStatus success;
        public SimplePlayerException ue;

        public getStatus_result() {
        }

        public getStatus_result(SimplePlayerStatus success, SimplePlayerException ue) {
            this.success = success;
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 0:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.success = new SimplePlayerStatus();
                                this.success.read(iprot);
                                break;
                            }
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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
         * success takes precedence over ue when both are non-null, and only one of them is
         * written.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getStatus_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for getStatus. It reads past any fields and writes just the stop
     * marker.
     */
    public static final class getStatus_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getStatus_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for isMimeTypeSupported: a flagged boolean field 0 and an optional player error
     * in field 1. The flag is needed because false is a valid answer.
     */
    public static final class isMimeTypeSupported_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
        private boolean[] __isset_vector = new boolean[1];
        public boolean success;
        public SimplePlayerException ue;

        public isMimeTypeSupported_result() {
        }

        public isMimeTypeSupported_result(boolean success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 0:
                            if (field.type != TType.BOOL) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.success = iprot.readBool();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("isMimeTypeSupported_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * mimeType is field 1, a string. It is optional on the wire: written only when non-null, and
     * left null when absent or mistyped on read.
     */
    public static final class isMimeTypeSupported_args implements Serializable {
        private static final TField MIME_TYPE_FIELD_DESC = new TField("mimeType", TType.STRING, (short) 1);
        public String mimeType;

        public isMimeTypeSupported_args() {
        }

        public isMimeTypeSupported_args(String mimeType) {
            this.mimeType = mimeType;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.mimeType = iprot.readString();
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("isMimeTypeSupported_args"));
            if (this.mimeType != null) {
                oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
                oprot.writeString(this.mimeType);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for pause with only the optional player error. A reply read without field 1 leaves ue
     * null, and Client treats that as success.
     */
    public static final class pause_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public pause_result() {
        }

        public pause_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("pause_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for pause.
     */
    public static final class pause_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("pause_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for play, with the same single optional error field as pause_result.
     */
    public static final class play_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public play_result() {
        }

        public play_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("play_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for play.
     */
    public static final class play_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("play_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for stop, with the same single optional error field as pause_result.
     */
    public static final class stop_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public stop_result() {
        }

        public stop_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("stop_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for stop.
     */
    public static final class stop_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("stop_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for seek, holding only the optional player error in field 1.
     */
    public static final class seek_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public seek_result() {
        }

        public seek_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("seek_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Field 1 is the seek mode as an I32 enum value, and field 2 is the target position as I64.
     * Only the position has an isset flag, since the mode is an object and uses null instead. The
     * members are declared in a different order than their ids, which does not matter because ids,
     * not positions, identify fields.
     */
    public static final class seek_args implements Serializable {
        private static final int __POSITIONMILLISECONDS_ISSET_ID = 0;
        private static final TField SEEK_MODE_FIELD_DESC = new TField("seekMode", TType.I32, (short) 1);
        private static final TField POSITION_MILLISECONDS_FIELD_DESC = new TField("positionMilliseconds", TType.I64, (short) 2);
        private boolean[] __isset_vector = new boolean[1];
        public long positionMilliseconds;
        public SimplePlayerSeekMode seekMode;

        public seek_args() {
        }

        public seek_args(SimplePlayerSeekMode seekMode, long positionMilliseconds) {
            this.seekMode = seekMode;
            this.positionMilliseconds = positionMilliseconds;
            this.__isset_vector[0] = true;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.I32) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                // The raw integer is mapped back through
                                // SimplePlayerSeekMode.findByValue, and whatever that returns is
                                // stored in seekMode.
                                this.seekMode = SimplePlayerSeekMode.findByValue(iprot.readI32());
                                break;
                            }
                        case 2:
                            if (field.type != TType.I64) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.positionMilliseconds = iprot.readI64();
                                this.__isset_vector[0] = true;
                                break;
                            }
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
         * Writes the mode first when non-null, then always the position. A default-constructed
         * instance therefore sends only field 2 with position 0.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("seek_args"));
            if (this.seekMode != null) {
                oprot.writeFieldBegin(SEEK_MODE_FIELD_DESC);
                oprot.writeI32(this.seekMode.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(POSITION_MILLISECONDS_FIELD_DESC);
            oprot.writeI64(this.positionMilliseconds);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for setMediaSource, holding only the optional player error in field 1.
     */
    public static final class setMediaSource_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public setMediaSource_result() {
        }

        public setMediaSource_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMediaSource_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Five fields in id order: source (1), metadataJson (2), autoPlay (3), playInBg (4) and info
     * (5). The two booleans have flags at indexes 0 and 1 of __isset_vector, while the strings use
     * null for absence.
     */
    public static final class setMediaSource_args implements Serializable {
        private static final int __AUTOPLAY_ISSET_ID = 0;
        private static final int __PLAYINBG_ISSET_ID = 1;
        private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 1);
        private static final TField METADATA_JSON_FIELD_DESC = new TField("metadataJson", TType.STRING, (short) 2);
        private static final TField AUTO_PLAY_FIELD_DESC = new TField("autoPlay", TType.BOOL, (short) 3);
        private static final TField PLAY_IN_BG_FIELD_DESC = new TField("playInBg", TType.BOOL, (short) 4);
        private static final TField INFO_FIELD_DESC = new TField("info", TType.STRING, (short) 5);
        public boolean autoPlay;
        public boolean playInBg;
        private boolean[] __isset_vector = new boolean[2];
        public String info;
        public String metadataJson;
        public String source;

        public setMediaSource_args() {
        }

        /**
         * Both flags are set whatever the boolean values are, so false counts as set just as true
         * does.
         */
        public setMediaSource_args(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) {
            this.source = source;
            this.metadataJson = metadataJson;
            this.autoPlay = autoPlay;
            this.__isset_vector[0] = true;
            this.playInBg = playInBg;
            this.__isset_vector[1] = true;
            this.info = info;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.source = iprot.readString();
                                break;
                            }
                        case 2:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.metadataJson = iprot.readString();
                                break;
                            }
                        case 3:
                            if (field.type != TType.BOOL) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.autoPlay = iprot.readBool();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        case 4:
                            if (field.type != TType.BOOL) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.playInBg = iprot.readBool();
                                this.__isset_vector[1] = true;
                                break;
                            }
                        case 5:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.info = iprot.readString();
                                break;
                            }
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
         * For new setMediaSource_args("u", null, true, false, null), this writes field 1 "u",
         * field 3 true and field 4 false, then the stop marker. The receiver ends with
         * metadataJson and info both null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMediaSource_args"));
            if (this.source != null) {
                oprot.writeFieldBegin(SOURCE_FIELD_DESC);
                oprot.writeString(this.source);
                oprot.writeFieldEnd();
            }
            if (this.metadataJson != null) {
                oprot.writeFieldBegin(METADATA_JSON_FIELD_DESC);
                oprot.writeString(this.metadataJson);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(AUTO_PLAY_FIELD_DESC);
            oprot.writeBool(this.autoPlay);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(PLAY_IN_BG_FIELD_DESC);
            oprot.writeBool(this.playInBg);
            oprot.writeFieldEnd();
            if (this.info != null) {
                oprot.writeFieldBegin(INFO_FIELD_DESC);
                oprot.writeString(this.info);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for setPlayerStyle, holding only the optional player error in field 1.
     */
    public static final class setPlayerStyle_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public setPlayerStyle_result() {
        }

        public setPlayerStyle_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setPlayerStyle_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * styleJson is optional string field 1. It is written only when non-null and stays null on
     * read when absent or mistyped.
     */
    public static final class setPlayerStyle_args implements Serializable {
        private static final TField STYLE_JSON_FIELD_DESC = new TField("styleJson", TType.STRING, (short) 1);
        public String styleJson;

        public setPlayerStyle_args() {
        }

        public setPlayerStyle_args(String styleJson) {
            this.styleJson = styleJson;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.styleJson = iprot.readString();
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setPlayerStyle_args"));
            if (this.styleJson != null) {
                oprot.writeFieldBegin(STYLE_JSON_FIELD_DESC);
                oprot.writeString(this.styleJson);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Has no fields at all, because the operation returns nothing and declares no player error.
     * read() only consumes and discards whatever arrives up to the stop marker.
     */
    public static final class addStatusCallback_result implements Serializable {
        public addStatusCallback_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addStatusCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * cb is field 1, a nested struct encoded by DeviceCallback's own write(). read() creates a
     * fresh DeviceCallback and lets it decode itself. A null cb is omitted and reaches the server
     * as null.
     */
    public static final class addStatusCallback_args implements Serializable {
        private static final TField CB_FIELD_DESC = new TField("cb", TType.STRUCT, (short) 1);
        public DeviceCallback cb;

        public addStatusCallback_args() {
        }

        public addStatusCallback_args(DeviceCallback cb) {
            this.cb = cb;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.cb = new DeviceCallback();
                                this.cb.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addStatusCallback_args"));
            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty result for removeStatusCallback, the same as addStatusCallback_result: there is
     * nothing to return and no declared error.
     */
    public static final class removeStatusCallback_result implements Serializable {
        public removeStatusCallback_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeStatusCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the callback to remove as struct field 1, with the same null and decode rules as
     * addStatusCallback_args.
     */
    public static final class removeStatusCallback_args implements Serializable {
        private static final TField CB_FIELD_DESC = new TField("cb", TType.STRUCT, (short) 1);
        public DeviceCallback cb;

        public removeStatusCallback_args() {
        }

        public removeStatusCallback_args(DeviceCallback cb) {
            this.cb = cb;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.cb = new DeviceCallback();
                                this.cb.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeStatusCallback_args"));
            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for setPositionUpdateInterval, holding only the optional player error in field 1.
     */
    public static final class setPositionUpdateInterval_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public setPositionUpdateInterval_result() {
        }

        public setPositionUpdateInterval_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setPositionUpdateInterval_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * freqMs is I64 field 1 and is always written, so a default-constructed instance sends 0. On
     * read, a mistyped field is skipped and freqMs keeps 0 with its flag unset.
     */
    public static final class setPositionUpdateInterval_args implements Serializable {
        private static final int __FREQMS_ISSET_ID = 0;
        private static final TField FREQ_MS_FIELD_DESC = new TField("freqMs", TType.I64, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public long freqMs;

        public setPositionUpdateInterval_args() {
        }

        public setPositionUpdateInterval_args(long freqMs) {
            this.freqMs = freqMs;
            this.__isset_vector[0] = true;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.I64) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.freqMs = iprot.readI64();
                                this.__isset_vector[0] = true;
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setPositionUpdateInterval_args"));
            oprot.writeFieldBegin(FREQ_MS_FIELD_DESC);
            oprot.writeI64(this.freqMs);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result for sendCommand, holding only the optional player error in field 1.
     */
    public static final class sendCommand_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerException ue;

        public sendCommand_result() {
        }

        public sendCommand_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("sendCommand_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * command is optional string field 1. It is written only when non-null and stays null on read
     * when absent or sent with another type.
     */
    public static final class sendCommand_args implements Serializable {
        private static final TField COMMAND_FIELD_DESC = new TField("command", TType.STRING, (short) 1);
        public String command;

        public sendCommand_args() {
        }

        public sendCommand_args(String command) {
            this.command = command;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 1:
                            if (field.type != TType.STRING) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.command = iprot.readString();
                                break;
                            }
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("sendCommand_args"));
            if (this.command != null) {
                oprot.writeFieldBegin(COMMAND_FIELD_DESC);
                oprot.writeString(this.command);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout and rules as getStatus_result, but field 0 holds a SimplePlayerMediaInfo. The
     * descriptors are declared in the opposite order, which has no effect because write() chooses
     * the field by null checks and read() matches by id.
     */
    public static final class getMediaInfo_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
        public SimplePlayerMediaInfo success;
        public SimplePlayerException ue;

        public getMediaInfo_result() {
        }

        public getMediaInfo_result(SimplePlayerMediaInfo success, SimplePlayerException ue) {
            this.success = success;
            this.ue = ue;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 0:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.success = new SimplePlayerMediaInfo();
                                this.success.read(iprot);
                                break;
                            }
                        case 1:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            } else {
                                this.ue = new SimplePlayerException();
                                this.ue.read(iprot);
                                break;
                            }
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
         * success is checked first, so a result holding both a value and an error sends only the
         * value.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getMediaInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty argument struct for getMediaInfo. It skips any incoming fields and writes only the
     * stop marker.
     */
    public static final class getMediaInfo_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getMediaInfo_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

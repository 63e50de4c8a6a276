/*
 * Defines the client and server sides of a remote registry of activities that devices run, over
 * the Thrift library's protocol API. A call starts in Client, which writes an `<op>_args` struct
 * under the method name and a new sequence id, flushes, then blocks until it reads the matching
 * `<op>_result` struct. On the serving side, Processor reads the method name, decodes the same
 * args struct, calls the supplied Iface implementation and writes the result struct back under the
 * request's sequence id. The args and result classes are the wire shapes both sides share; each
 * field is matched by numeric id and type, so both ends must agree on those pairs.
 */
package com.amazon.whisperlink.service.activity;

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
 * Thrift-style service of the activity registrar: devices register the activities (WPActivity) they
 * run, and subscribers (DeviceCallback) search them and are told of changes.
 */
public class ActivityRegistrar {

    /**
     * Contract that both sides share. Client implements it by sending each call to a remote
     * Processor. Processor forwards each decoded call to a server-side implementation of it. Every
     * operation may throw TException, which covers transport failures as well as error replies.
     */
    public interface Iface {
        /**
         * Has no return value, so through Client it only tells the caller that a reply arrived. It
         * does not say what the server did with the activity.
         */
        public void registerActivity(Device sourceDevice, WPActivity activity) throws TException;

        public void deregisterActivity(Device sourceDevice, BasicActivityKey activityKey) throws TException;

        /**
         * Through Client this never returns null. If the reply has no list, MISSING_RESULT is
         * thrown instead. A reply with an empty list comes back as an empty list.
         */
        public List<Device> searchActivities(DeviceCallback callback) throws TException;

        public ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) throws TException;

        public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) throws TException;

        public void cancelSubscriptions(DeviceCallback callback) throws TException;

        /**
         * The accessLevel argument travels as its I32 code. The returned AccessLevelChangeCode is
         * rebuilt from an I32 code in the reply.
         */
        public AccessLevelChangeCode changeActivityAccessLevel(Device callbackDevice, Device device, BasicActivityKey activityKey, ActivityAccessLevel accessLevel) throws TException;
    }

    /**
     * Synchronous client: each call writes a request and flushes, then (unless the call is
     * oneway) blocks on the reply. One caller at a time per instance.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Builds clients over protocols the caller has already set up. The factory itself keeps no
         * state.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            /**
             * One protocol serves both directions, so requests and replies share one transport.
             */
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * Keeps separate input and output protocols in iprot_ and oprot_ through the superclass.
         * These are the only channels the call methods use.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        public Client(TProtocol prot) {
            super(prot, prot);
        }

        /**
         * Sends sourceDevice and activity, then blocks until the reply arrives. The reply struct
         * carries nothing, so success is simply the absence of an exception.
         */
        public void registerActivity(Device sourceDevice, WPActivity activity) throws TException {
            // seqid_ is incremented before it is stamped on the message, so each call gets a new
            // id. That same value is compared with the reply's id below.
            oprot_.writeMessageBegin(new TMessage("registerActivity", TMessageType.CALL, ++seqid_));
            new registerActivity_args(sourceDevice, activity).write(oprot_);
            oprot_.writeMessageEnd();
            // Without the flush a buffered request might never leave the client, and
            // readMessageBegin would wait forever.
            oprot_.getTransport().flush();
            // Blocks here. The next message on the input protocol is taken as this call's reply,
            // so two threads sharing one Client would read each other's replies.
            TMessage msg = iprot_.readMessageBegin();
            // An EXCEPTION reply is checked before the sequence id. Its body is decoded as a
            // TApplicationException, and readMessageEnd runs before the throw so the input stream
            // stays at a message boundary.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // A reply whose id differs from the one just sent raises BAD_SEQUENCE_ID. For example,
            // a call stamped 5 that reads a reply stamped 4 fails this way, and the body of that
            // reply is left unread.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerActivity failed: out of sequence response");
            }
            // The result struct declares no fields, but it must still be read so the whole reply
            // is consumed before the next call.
            registerActivity_result result = new registerActivity_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Same exchange as registerActivity, with sourceDevice and activityKey as arguments. The
         * reply carries no value.
         */
        public void deregisterActivity(Device sourceDevice, BasicActivityKey activityKey) throws TException {
            oprot_.writeMessageBegin(new TMessage("deregisterActivity", TMessageType.CALL, ++seqid_));
            new deregisterActivity_args(sourceDevice, activityKey).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterActivity failed: out of sequence response");
            }
            deregisterActivity_result result = new deregisterActivity_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Sends the callback and expects a list of Device structs in field 0 of the reply.
         */
        public List<Device> searchActivities(DeviceCallback callback) throws TException {
            oprot_.writeMessageBegin(new TMessage("searchActivities", TMessageType.CALL, ++seqid_));
            new searchActivities_args(callback).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "searchActivities failed: out of sequence response");
            }
            searchActivities_result result = new searchActivities_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // success stays null when field 0 is absent or arrives with a type other than LIST.
            // Only that case falls through to MISSING_RESULT.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "searchActivities failed: unknown result");
        }

        /**
         * Sends the callback and expects an ActivityRegistrarSubscription struct in field 0 of the
         * reply.
         */
        public ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) throws TException {
            oprot_.writeMessageBegin(new TMessage("subscribeToChanges", TMessageType.CALL, ++seqid_));
            new subscribeToChanges_args(callback).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "subscribeToChanges failed: out of sequence response");
            }
            subscribeToChanges_result result = new subscribeToChanges_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // A reply without a struct in field 0 leaves success null, and the call then fails
            // with MISSING_RESULT rather than returning null.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "subscribeToChanges failed: unknown result");
        }

        /**
         * Same wire shape as subscribeToChanges: a callback goes out and a subscription struct
         * comes back in field 0.
         */
        public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) throws TException {
            oprot_.writeMessageBegin(new TMessage("renewSubscriptions", TMessageType.CALL, ++seqid_));
            new renewSubscriptions_args(callback).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "renewSubscriptions failed: out of sequence response");
            }
            renewSubscriptions_result result = new renewSubscriptions_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // A reply lacking field 0 is reported as MISSING_RESULT, just as in
            // subscribeToChanges.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "renewSubscriptions failed: unknown result");
        }

        /**
         * Sends only the callback. As with the other void calls, returning normally means a
         * well-formed reply with the matching id was read.
         */
        public void cancelSubscriptions(DeviceCallback callback) throws TException {
            oprot_.writeMessageBegin(new TMessage("cancelSubscriptions", TMessageType.CALL, ++seqid_));
            new cancelSubscriptions_args(callback).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "cancelSubscriptions failed: out of sequence response");
            }
            cancelSubscriptions_result result = new cancelSubscriptions_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * The four arguments go out as fields 1 to 4. The answer comes back as an I32 code that
         * the result struct turns into an AccessLevelChangeCode.
         */
        public AccessLevelChangeCode changeActivityAccessLevel(Device callbackDevice, Device device, BasicActivityKey activityKey, ActivityAccessLevel accessLevel) throws TException {
            oprot_.writeMessageBegin(new TMessage("changeActivityAccessLevel", TMessageType.CALL, ++seqid_));
            new changeActivityAccessLevel_args(callbackDevice, device, activityKey, accessLevel).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "changeActivityAccessLevel failed: out of sequence response");
            }
            changeActivityAccessLevel_result result = new changeActivityAccessLevel_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // success is null when field 0 is missing or not an I32. Only a non-null value is
            // returned; anything else ends in MISSING_RESULT.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "changeActivityAccessLevel failed: unknown result");
        }
    }

    /**
     * Reads one call, hands it to the Iface implementation and writes the reply. An unknown
     * method is answered with an UNKNOWN_METHOD exception and the connection goes on.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The implementation that every decoded call is forwarded to. It is set once and never
         * replaced.
         */
        private final Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Discards the boolean result, so a caller of this overload cannot tell whether a protocol
         * error was answered.
         */
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * A non-null msg means the caller has already read the message header. Returns false when
         * the call could not be read (protocol error), after answering it with an exception.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            // Reads the header only when the caller has not. Reading it twice would treat the
            // argument struct as a message header.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so the reply can echo the request's id. The client's sequence check depends on
            // that echo.
            int seqid = msg.seqid;
            // Dispatches on the exact, case-sensitive method name. Every branch reads the
            // arguments fully, including readMessageEnd, before calling the implementation, so the
            // input stream is at the next message by the time any reply is written.
            try {
                if (msg.name.equals("registerActivity")) {
                    registerActivity_args args = new registerActivity_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    // The result struct is created before the call. For void methods it stays
                    // empty; for the others its success field is set from the return value.
                    registerActivity_result result = new registerActivity_result();
                    // If the implementation throws a TException other than a protocol error, it
                    // leaves process uncaught and no reply is written for this call.
                    iface_.registerActivity(args.sourceDevice, args.activity);
                    // REPLY carries the request's seqid, so the waiting client accepts it as the
                    // answer to its call.
                    oprot.writeMessageBegin(new TMessage("registerActivity", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("deregisterActivity")) {
                    deregisterActivity_args args = new deregisterActivity_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterActivity_result result = new deregisterActivity_result();
                    iface_.deregisterActivity(args.sourceDevice, args.activityKey);
                    oprot.writeMessageBegin(new TMessage("deregisterActivity", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("searchActivities")) {
                    searchActivities_args args = new searchActivities_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    searchActivities_result result = new searchActivities_result();
                    // A null list from the implementation is written as a struct with no field 0.
                    // The client turns that into MISSING_RESULT.
                    result.success = iface_.searchActivities(args.callback);
                    oprot.writeMessageBegin(new TMessage("searchActivities", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("subscribeToChanges")) {
                    subscribeToChanges_args args = new subscribeToChanges_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    subscribeToChanges_result result = new subscribeToChanges_result();
                    // As with searchActivities, a null subscription produces a reply that the
                    // client rejects as MISSING_RESULT.
                    result.success = iface_.subscribeToChanges(args.callback);
                    oprot.writeMessageBegin(new TMessage("subscribeToChanges", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("renewSubscriptions")) {
                    renewSubscriptions_args args = new renewSubscriptions_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    renewSubscriptions_result result = new renewSubscriptions_result();
                    result.success = iface_.renewSubscriptions(args.callback);
                    oprot.writeMessageBegin(new TMessage("renewSubscriptions", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("cancelSubscriptions")) {
                    cancelSubscriptions_args args = new cancelSubscriptions_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    cancelSubscriptions_result result = new cancelSubscriptions_result();
                    iface_.cancelSubscriptions(args.callback);
                    oprot.writeMessageBegin(new TMessage("cancelSubscriptions", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("changeActivityAccessLevel")) {
                    changeActivityAccessLevel_args args = new changeActivityAccessLevel_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    changeActivityAccessLevel_result result = new changeActivityAccessLevel_result();
                    // The access level was decoded from an I32 code. The returned code is written
                    // back as an I32 only when it is non-null.
                    result.success = iface_.changeActivityAccessLevel(args.callbackDevice, args.device, args.activityKey, args.accessLevel);
                    oprot.writeMessageBegin(new TMessage("changeActivityAccessLevel", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // Skips the unread argument struct of an unknown call. Without this the
                    // leftover bytes would be read as the next message.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    // The error names the unknown method. It is sent as an EXCEPTION message with
                    // the same name and seqid, so the client's exception branch receives it.
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                // Reached after any dispatched or unknown-method call whose reply was written.
                return true;
            } catch (TProtocolException e) {
                // Closes the request message before answering. The error reply goes out under the
                // same name and seqid so the client can match it.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // false tells the caller of the three-argument overload that the request could not
                // be handled normally.
                return false;
            }
        }
    }

    /**
     * Arguments of registerActivity: sourceDevice is field 1, activity is field 2.
     */
    public static final class registerActivity_args implements Serializable {
        /**
         * Fixed so Java serialization of this struct stays compatible while its fields are
         * unchanged.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Field descriptors pair each name with its wire type and id. A reader matches incoming
         * fields by id and type, not by name.
         */
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", TType.STRUCT, (short) 1);
        private static final TField ACTIVITY_FIELD_DESC = new TField("activity", TType.STRUCT, (short) 2);
        /**
         * Public and nullable; a null field is left out when writing.
         */
        public Device sourceDevice;
        public WPActivity activity;

        public registerActivity_args() {
        }

        /**
         * Stores the references as given. The arguments are written later by write, not here.
         */
        public registerActivity_args(Device sourceDevice, WPActivity activity) {
            this();
            this.sourceDevice = sourceDevice;
            this.activity = activity;
        }

        /**
         * Fields may arrive in any order and any may be absent. Each one read replaces the current
         * value, and a missing one keeps whatever the instance already held.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            // Loops until the STOP marker, so a struct with no fields ends after one
            // readFieldBegin.
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // A field 1 of the wrong type is skipped instead of decoded, so
                        // sourceDevice keeps its previous value, which is null on a fresh
                        // instance.
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // A new Device is created for each read, so a decoded value never
                            // shares state with an earlier one.
                            this.sourceDevice = new Device();
                            this.sourceDevice.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.activity = new WPActivity();
                            this.activity.read(iprot);
                        }
                        break;
                    // Unknown field ids are skipped, so a peer that sends extra fields can still
                    // be read.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // readFieldEnd is paired with each readFieldBegin, including skipped fields, so
                // protocols that track field state stay balanced.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes fields in ascending id order. The reader does not depend on that order.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerActivity_args"));
            // A null sourceDevice is left out, and the peer's reader then keeps its own default
            // for field 1.
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.activity != null) {
                oprot.writeFieldBegin(ACTIVITY_FIELD_DESC);
                this.activity.write(oprot);
                oprot.writeFieldEnd();
            }
            // The STOP marker ends the struct. Without it the reader would take the next bytes as
            // another field header.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of registerActivity (no value).
     */
    public static final class registerActivity_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public registerActivity_result() {
        }

        /**
         * Consumes any fields the reply happens to carry, skipping all of them. This keeps the
         * stream aligned even though none are expected.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                // No ids are known here, so every field goes to the default skip.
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
         * Writes an empty struct: just the header, STOP and end.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerActivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of deregisterActivity: sourceDevice is field 1, activityKey is field 2.
     */
    public static final class deregisterActivity_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SOURCE_DEVICE_FIELD_DESC = new TField("sourceDevice", TType.STRUCT, (short) 1);
        /**
         * The activity key travels as a struct in field 2, the same id the registration arguments
         * use for the whole activity.
         */
        private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);
        public Device sourceDevice;
        /**
         * Public and nullable like the other argument fields. A null value is left off the wire.
         */
        public BasicActivityKey activityKey;

        public deregisterActivity_args() {
        }

        public deregisterActivity_args(Device sourceDevice, BasicActivityKey activityKey) {
            this();
            this.sourceDevice = sourceDevice;
            this.activityKey = activityKey;
        }

        /**
         * Same decoding loop as the registration arguments. Field 2 is decoded as a
         * BasicActivityKey instead of a WPActivity.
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
                            this.sourceDevice = new Device();
                            this.sourceDevice.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // A fresh BasicActivityKey is filled from the stream, so any key the
                            // instance held before is replaced.
                            this.activityKey = new BasicActivityKey();
                            this.activityKey.read(iprot);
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
         * Writes only the non-null fields, then STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterActivity_args"));
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.activityKey != null) {
                oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
                this.activityKey.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of deregisterActivity (no value).
     */
    public static final class deregisterActivity_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public deregisterActivity_result() {
        }

        /**
         * Reads and drops every field up to STOP, so the void reply's bytes are always consumed in
         * full.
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
         * An empty struct on the wire, the same as the other void replies.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterActivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of searchActivities: callback is field 1.
     */
    public static final class searchActivities_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The callback is the only argument and is sent as field 1.
         */
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);
        public DeviceCallback callback;

        public searchActivities_args() {
        }

        public searchActivities_args(DeviceCallback callback) {
            this();
            this.callback = callback;
        }

        /**
         * Decodes field 1 into a new DeviceCallback when it is a struct. Any other id, or a field
         * 1 of the wrong type, is skipped.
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
                            this.callback = new DeviceCallback();
                            this.callback.read(iprot);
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
         * A null callback produces an argument struct with only the STOP marker. What the server
         * does with that is up to its implementation.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchActivities_args"));
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of searchActivities: the return value is field 0.
     */
    public static final class searchActivities_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Return values of Thrift calls use field id 0, which keeps them apart from argument ids
         * starting at 1. Here the value is a list of structs.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        /**
         * Null means field 0 was not received or was not a list. An empty list is a real, empty
         * answer.
         */
        public List<Device> success;

        public searchActivities_result() {
        }

        public searchActivities_result(List<Device> success) {
            this();
            this.success = success;
        }

        /**
         * Field 0 is decoded only when its type is LIST. Any other type is skipped and leaves
         * success unchanged.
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
                    case 0:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // The list header gives the element count, and the loop reads exactly
                            // that many Device structs. The element type in the header is not
                            // checked before each element is read as a Device.
                            TList _list6 = iprot.readListBegin();
                            // Sized to the announced count. For example, a header reporting 3
                            // elements builds a list with room for 3, then reads three Device
                            // structs in order.
                            this.success = new ArrayList<Device>(_list6.size);
                            for (int _i6 = 0; _i6 < _list6.size; ++_i6) {
                                Device _elem6;
                                _elem6 = new Device();
                                // Each element decodes itself from the stream. A failure there
                                // throws out of read and leaves success partly filled.
                                _elem6.read(iprot);
                                this.success.add(_elem6);
                            }
                            // Closes the list before readFieldEnd so the protocol's nesting is
                            // balanced.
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

        /**
         * Writes field 0 only when the list is non-null, so a null result reaches the client as a
         * missing value.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchActivities_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The header records element type STRUCT and the current size. For a list of 2
                // devices it announces STRUCT and 2, followed by the two Device structs.
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                // Each Device writes its own struct body. Iteration follows list order, so the
                // reader rebuilds the same order.
                for (Device _iter6 : this.success) {
                    _iter6.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of subscribeToChanges: callback is field 1.
     */
    public static final class subscribeToChanges_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The same single-callback argument layout that searchActivities uses, under a different
         * struct name.
         */
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);
        public DeviceCallback callback;

        public subscribeToChanges_args() {
        }

        public subscribeToChanges_args(DeviceCallback callback) {
            this();
            this.callback = callback;
        }

        /**
         * Field 1 becomes a new DeviceCallback when it is a struct. Everything else is skipped.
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
                            this.callback = new DeviceCallback();
                            this.callback.read(iprot);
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
         * The callback is left out when null; the STOP marker is always written.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("subscribeToChanges_args"));
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of subscribeToChanges: the return value is field 0.
     */
    public static final class subscribeToChanges_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The return value is a struct in field 0.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ActivityRegistrarSubscription success;

        public subscribeToChanges_result() {
        }

        public subscribeToChanges_result(ActivityRegistrarSubscription success) {
            this();
            this.success = success;
        }

        /**
         * Decodes field 0 into a fresh ActivityRegistrarSubscription only when its type is STRUCT.
         * Any other field is skipped.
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
                    case 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // A new object is created before reading, so success never holds a
                            // half-read value carried over from an earlier read.
                            this.success = new ActivityRegistrarSubscription();
                            this.success.read(iprot);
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
         * A null success writes no field 0, which the client reports as MISSING_RESULT.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("subscribeToChanges_result"));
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
     * Arguments of renewSubscriptions: callback is field 1.
     */
    public static final class renewSubscriptions_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Same layout as subscribeToChanges: the callback is the only argument, in field 1.
         */
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);
        public DeviceCallback callback;

        public renewSubscriptions_args() {
        }

        public renewSubscriptions_args(DeviceCallback callback) {
            this();
            this.callback = callback;
        }

        /**
         * Accepts a struct in field 1 as the callback and skips every other field.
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
                            this.callback = new DeviceCallback();
                            this.callback.read(iprot);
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
         * Omits a null callback and always ends with STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("renewSubscriptions_args"));
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of renewSubscriptions: the return value is field 0.
     */
    public static final class renewSubscriptions_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * As in subscribeToChanges, the subscription comes back as a struct in field 0.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ActivityRegistrarSubscription success;

        public renewSubscriptions_result() {
        }

        public renewSubscriptions_result(ActivityRegistrarSubscription success) {
            this();
            this.success = success;
        }

        /**
         * Reads field 0 as a subscription when its type matches. Other fields, and a field 0 of
         * the wrong type, are skipped.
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
                    case 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.success = new ActivityRegistrarSubscription();
                            this.success.read(iprot);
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
         * Writes field 0 only for a non-null subscription.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("renewSubscriptions_result"));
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
     * Arguments of cancelSubscriptions: callback is field 1.
     */
    public static final class cancelSubscriptions_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The callback is again the only argument, in field 1.
         */
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);
        public DeviceCallback callback;

        public cancelSubscriptions_args() {
        }

        public cancelSubscriptions_args(DeviceCallback callback) {
            this();
            this.callback = callback;
        }

        /**
         * Same decoding as the other callback-only argument structs.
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
                            this.callback = new DeviceCallback();
                            this.callback.read(iprot);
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
         * A null callback leaves the struct with only STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelSubscriptions_args"));
            if (this.callback != null) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of cancelSubscriptions (no value).
     */
    public static final class cancelSubscriptions_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public cancelSubscriptions_result() {
        }

        /**
         * Drops every incoming field. The reply exists only to confirm that the call finished.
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
         * Writes an empty struct for the void reply.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelSubscriptions_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of changeActivityAccessLevel: callbackDevice is field 1, device is field 2, activityKey is field 3, accessLevel is field 4.
     */
    public static final class changeActivityAccessLevel_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField CALLBACK_DEVICE_FIELD_DESC = new TField("callbackDevice", TType.STRUCT, (short) 1);
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 2);
        private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 3);
        /**
         * Unlike the other arguments, accessLevel is sent as an I32 code rather than a struct.
         */
        private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 4);
        /**
         * callbackDevice and device are both Device structs. They are told apart only by their
         * field ids, 1 and 2.
         */
        public Device callbackDevice;
        public Device device;
        public BasicActivityKey activityKey;
        public ActivityAccessLevel accessLevel;

        public changeActivityAccessLevel_args() {
        }

        public changeActivityAccessLevel_args(Device callbackDevice, Device device, BasicActivityKey activityKey, ActivityAccessLevel accessLevel) {
            this();
            this.callbackDevice = callbackDevice;
            this.device = device;
            this.activityKey = activityKey;
            this.accessLevel = accessLevel;
        }

        /**
         * Decodes up to four fields by id: three structs and one I32. Each field is type-checked
         * and skipped on a mismatch.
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
                            this.callbackDevice = new Device();
                            this.callbackDevice.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.device = new Device();
                            this.device.read(iprot);
                        }
                        break;
                    case 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.activityKey = new BasicActivityKey();
                            this.activityKey.read(iprot);
                        }
                        break;
                    // Only an I32 in field 4 is turned into an access level. Any other type is
                    // skipped and leaves accessLevel as it was.
                    case 4:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // The I32 code is mapped back to a constant by findByValue. write
                            // sends the same code through getValue, so the mapping must agree on
                            // both ends.
                            this.accessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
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
         * Writes the present fields in id order 1 to 4. The enum is written as its numeric code.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("changeActivityAccessLevel_args"));
            if (this.callbackDevice != null) {
                oprot.writeFieldBegin(CALLBACK_DEVICE_FIELD_DESC);
                this.callbackDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.activityKey != null) {
                oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
                this.activityKey.write(oprot);
                oprot.writeFieldEnd();
            }
            // A null access level is left out, so field 4 is absent on the wire.
            if (this.accessLevel != null) {
                oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
                oprot.writeI32(this.accessLevel.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of changeActivityAccessLevel: the return value is field 0.
     */
    public static final class changeActivityAccessLevel_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The outcome is an I32 code in field 0, not a struct.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public AccessLevelChangeCode success;

        public changeActivityAccessLevel_result() {
        }

        public changeActivityAccessLevel_result(AccessLevelChangeCode success) {
            this();
            this.success = success;
        }

        /**
         * Reads only field 0, and only when it is an I32. Everything else is skipped.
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
                    case 0:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Converts the code with findByValue. The client returns the result
                            // only when it is non-null.
                            this.success = AccessLevelChangeCode.findByValue(iprot.readI32());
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
         * Writes the outcome's numeric code in field 0 when it is set. Otherwise the struct holds
         * only STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("changeActivityAccessLevel_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(this.success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

/*
 * Carries registrar calls between processes over Thrift. Client turns each Iface call into a CALL
 * message holding that call's args struct. It flushes the message, then reads the REPLY into the
 * call's result struct and returns field 0 or throws. Processor does the reverse on the serving
 * side: it reads the args, calls an Iface implementation, and writes the result under the caller's
 * sequence id. The args and result classes only move fields to and from a TProtocol, matching each
 * field by numeric id and wire type and skipping anything else. The only state kept across calls
 * is the Client's seqid_, raised per request and checked against each reply, so replies on one
 * connection must come back in request order.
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
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift-style service of the device registrar: it keeps the services registered on this device
 * and the devices and services that the explorers have discovered, and calls back the
 * registered listeners (DeviceCallback of a RegistrarCb service) as they change.
 */
public class Registrar {

    /**
     * Every method here is a two-way call on the wire. The Processor writes a REPLY even for void
     * methods, and the Client blocks until that reply arrives. An implementation receives its
     * arguments as new objects built by the args readers, never the caller's own instances. A null
     * argument on the caller's side arrives as null, because the writers skip null fields and the
     * readers leave missing fields unset.
     */
    public interface Iface {
        /**
         * An implementation must return non-null here. The result writer drops a null success, so
         * the Client finds no field 0 and throws MISSING_RESULT instead of returning null. A null
         * destinationUuid is sent as an absent field and arrives at the implementation as null.
         */
        public ConnectionInfo getConnectionInfo(String destinationUuid) throws TException;

        /**
         * Same argument and reply layout as getConnectionInfo: a string in field 1 and a
         * ConnectionInfo back in field 0. The two calls differ on the wire only by message name.
         * The Processor compares that name exactly, so an implementation can treat the two calls
         * differently.
         */
        public ConnectionInfo getConnectionInfo2(String destinationUuid) throws TException;

        /**
         * A null return reaches a remote caller as a MISSING_RESULT TApplicationException rather
         * than as null, since a null success is never written into the reply.
         */
        public String getAppId(String serviceId) throws TException;

        /**
         * internalTransports keeps its null-versus-empty difference across the wire. Null is left
         * out of the request and arrives as null. An empty list is written with size 0 and arrives
         * as an empty ArrayList. The returned Description must be non-null for a remote caller to
         * receive it; otherwise the caller gets MISSING_RESULT.
         */
        public Description registerService(Description serviceDescription, List<String> internalTransports) throws TException;

        /**
         * Void, but still answered: the Processor writes the empty reply only after this method
         * returns, and the remote caller returns only after reading that reply. The caller
         * therefore never proceeds while this method is still running.
         */
        public void deregisterService(Description serviceDescription) throws TException;

        /**
         * Both arguments are optional on the wire. When a caller passes a null target or a null
         * explorerIds, that field is left out and the implementation sees null, so it has to
         * define what a missing target or a missing explorer list means.
         */
        public void search(Description target, List<String> explorerIds) throws TException;

        /**
         * refreshAll is a primitive, so its presence is tracked by a separate flag in
         * searchAll_args. The Client always marks it present. A peer that leaves out field 3
         * delivers false here, which cannot be told apart from an explicit false.
         */
        public void searchAll(Description description, List<String> explorerIds, boolean refreshAll) throws TException;

        /**
         * explorerIds is the only argument. If the caller passes null, the request struct carries
         * no fields at all and the implementation receives null.
         */
        public void cancelSearch(List<String> explorerIds) throws TException;

        /**
         * Return an empty list rather than null when there is nothing to report. An empty list is
         * sent with size 0 and handed back to the caller as is, but a null is dropped from the
         * reply and becomes a MISSING_RESULT exception on the remote side.
         */
        public List<String> getAvailableExplorers() throws TException;

        /**
         * The listener arrives as a DeviceCallback freshly read from the request. The object an
         * implementation stores is therefore never the one the remote caller holds, and later
         * changes on the caller's side do not reach it.
         */
        public void addRegistrarListener(DeviceCallback listener) throws TException;

        /**
         * The listener here is its own newly read DeviceCallback, distinct from the object given
         * to any earlier addRegistrarListener. Matching it against a stored listener can only be
         * done by content, not by reference.
         */
        public void removeRegistrarListener(DeviceCallback listener) throws TException;

        /**
         * Same return rule as the other list-returning calls: an empty list reaches the caller, a
         * null becomes MISSING_RESULT.
         */
        public List<Description> getLocalRegisteredServices() throws TException;

        /**
         * filter may arrive null when the caller passes none, because the args writer omits a null
         * struct. The returned list must be non-null.
         */
        public List<Device> getKnownDevices(DescriptionFilter filter) throws TException;

        public List<DeviceServices> getAllServices() throws TException;

        /**
         * device travels by value as a Device struct, so the implementation works on a copy read
         * from the request, not on the caller's object.
         */
        public List<Description> getServicesByDevice(Device device) throws TException;

        /**
         * filter is carried in field 1 as a struct, exactly as in getKnownDevices, so a null
         * filter arrives as null here too.
         */
        public List<Description> getFilteredServices(DescriptionFilter filter) throws TException;

        public List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException;

        /**
         * Worked case: an implementation returns null for a uuid it does not know. The reply
         * struct then holds only a STOP marker, the Client's getDevice_result.read leaves success
         * null, and the remote call throws MISSING_RESULT with the text "getDevice failed: unknown
         * result".
         */
        public Device getDevice(String uuid) throws TException;

        /**
         * Takes no arguments. The request body is an empty struct, and any fields a peer puts in
         * it are skipped before this method is called.
         */
        public void clearDiscoveredCache() throws TException;

        /**
         * discoverable and timeout are primitives whose presence is tracked in
         * setDiscoverable_args. If a peer omits them, they arrive as false and 0. timeout is
         * passed through as a signed 32-bit value with no range check in this layer.
         */
        public void setDiscoverable(boolean discoverable, int timeout, List<String> explorerIds) throws TException;

        /**
         * devices arrives as a new list of freshly read Device structs, in the order the caller
         * listed them. A null list arrives as null, an empty one as an empty list.
         */
        public void verifyConnectivity(List<Device> devices) throws TException;

        /**
         * A null appId is omitted from the request and arrives here as null. The reply carries no
         * value, so the remote caller learns only that this method returned.
         */
        public void whisperlinkConsumerInit(String appId) throws TException;

        /**
         * accessLevel, version and security are primitives. The Client marks all three present, so
         * they are always sent, with version carried as a 16-bit value. A peer that omits any of
         * them delivers 0 for it. The returned DeviceCallback must be non-null, or the remote
         * caller gets MISSING_RESULT.
         */
        public DeviceCallback registerCallback(String callbackName, String internalTransport, int accessLevel, short version, int security) throws TException;

        /**
         * deviceCallback is a fresh copy read from the request. Finding the callback earlier
         * returned by registerCallback has to compare contents, not references.
         */
        public void deregisterCallback(DeviceCallback deviceCallback) throws TException;

        /**
         * dataExporterForServiceIds keeps null and empty apart like the other string lists: null
         * is left out, empty arrives as an empty list. The exporter Description arrives as a fresh
         * copy.
         */
        public void registerDataExporter(Description dataExporter, List<String> dataExporterForServiceIds) throws TException;

        public void deregisterDataExporter(Description dataExporter) throws TException;
    }

    /**
     * Synchronous client: each call writes a request and flushes, then (unless the call is
     * oneway) blocks on the reply. One caller at a time per instance.
     */
    public static class Client extends TServiceClient implements Iface {
        /**
         * Builds Clients for code that holds only protocols. The single-protocol form uses one
         * TProtocol both to write requests and to read replies, so both share one transport.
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
         * Requests are written to oprot and replies read from iprot. TServiceClient keeps them as
         * oprot_ and iprot_ for every call made on this instance.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * Same as passing prot twice: one protocol serves both directions.
         */
        public Client(TProtocol prot) {
            super(prot, prot);
        }

        /**
         * Gets its result in stages shared by every call here. It writes the request and flushes,
         * then reads the reply header and rejects exception or mismatched replies. Last, it reads
         * the result struct and returns its success field. Only the type and seqid of the reply
         * header are checked, never its name.
         */
        public ConnectionInfo getConnectionInfo(String destinationUuid) throws TException {
            // seqid_ is raised before it is written, so afterwards it holds exactly the id sent.
            // For example, if it was 4, the request carries 5 and only a reply tagged 5 is
            // accepted below. Past Integer.MAX_VALUE the int wraps to a negative value, which both
            // sides still compare as equal.
            oprot_.writeMessageBegin(new TMessage("getConnectionInfo", TMessageType.CALL, ++seqid_));
            new getConnectionInfo_args(destinationUuid).write(oprot_);
            oprot_.writeMessageEnd();
            // Requests may sit in a buffered transport until this flush. Without it, the read
            // below could wait for a reply to a request that was never sent.
            oprot_.getTransport().flush();
            // Blocks until the peer answers. No timeout is applied in this method, so any limit
            // has to come from the transport underneath.
            TMessage msg = iprot_.readMessageBegin();
            // An EXCEPTION message carries a TApplicationException struct instead of a result, for
            // instance the UNKNOWN_METHOD or PROTOCOL_ERROR answers written by Processor.process.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                // Finishing the input message before throwing leaves the stream at the next
                // message boundary, so the same Client can still be used for further calls.
                iprot_.readMessageEnd();
                throw x;
            }
            // A reply tagged with any other seqid ends the call here, before its body is read. The
            // id just sent is the only one accepted, so each reply has to answer the most recent
            // request.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConnectionInfo failed: out of sequence response");
            }
            // The result reader keeps field 0 only when it is a struct and skips everything else.
            // A reply of an unexpected shape therefore ends up with success still null.
            getConnectionInfo_result result = new getConnectionInfo_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // Null here means field 0 was absent, which is what the Processor sends when the
            // implementation returned null.
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo failed: unknown result");
        }

        /**
         * Same sequence as getConnectionInfo apart from the message name and the args and result
         * types. The server routes on that name, so a caller gets getConnectionInfo2's behavior
         * only through this method.
         */
        public ConnectionInfo getConnectionInfo2(String destinationUuid) throws TException {
            oprot_.writeMessageBegin(new TMessage("getConnectionInfo2", TMessageType.CALL, ++seqid_));
            new getConnectionInfo2_args(destinationUuid).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConnectionInfo2 failed: out of sequence response");
            }
            getConnectionInfo2_result result = new getConnectionInfo2_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo2 failed: unknown result");
        }

        /**
         * The reply's field 0 must be a string. If field 0 has another type, the result reader
         * skips it and the call surfaces as MISSING_RESULT.
         */
        public String getAppId(String serviceId) throws TException {
            oprot_.writeMessageBegin(new TMessage("getAppId", TMessageType.CALL, ++seqid_));
            new getAppId_args(serviceId).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAppId failed: out of sequence response");
            }
            getAppId_result result = new getAppId_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAppId failed: unknown result");
        }

        /**
         * Both arguments are written only when non-null. An empty internalTransports list is still
         * written, as a list of size 0, so the server can tell an empty list from a missing one.
         */
        public Description registerService(Description serviceDescription, List<String> internalTransports) throws TException {
            oprot_.writeMessageBegin(new TMessage("registerService", TMessageType.CALL, ++seqid_));
            new registerService_args(serviceDescription, internalTransports).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerService failed: out of sequence response");
            }
            // The Description in field 0 is read into a new object, so the returned value is
            // independent of the serviceDescription argument even when the server sends back the
            // same content.
            registerService_result result = new registerService_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerService failed: unknown result");
        }

        /**
         * Void call: after the header checks, the result struct is read only to consume the reply
         * body, which has no fields, and the method returns normally.
         */
        public void deregisterService(Description serviceDescription) throws TException {
            oprot_.writeMessageBegin(new TMessage("deregisterService", TMessageType.CALL, ++seqid_));
            new deregisterService_args(serviceDescription).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterService failed: out of sequence response");
            }
            // Reading this empty struct still matters, because it consumes the reply's STOP marker
            // and struct end. That leaves the input at the next message boundary for the following
            // call.
            deregisterService_result result = new deregisterService_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Although nothing is returned, this blocks until the server replies, and the server
         * replies only after its implementation of search has returned.
         */
        public void search(Description target, List<String> explorerIds) throws TException {
            oprot_.writeMessageBegin(new TMessage("search", TMessageType.CALL, ++seqid_));
            new search_args(target, explorerIds).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "search failed: out of sequence response");
            }
            search_result result = new search_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * refreshAll is always sent, false included, because the args constructor used here marks
         * it present. Only code that builds searchAll_args with the no-argument constructor can
         * leave it out.
         */
        public void searchAll(Description description, List<String> explorerIds, boolean refreshAll) throws TException {
            oprot_.writeMessageBegin(new TMessage("searchAll", TMessageType.CALL, ++seqid_));
            new searchAll_args(description, explorerIds, refreshAll).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "searchAll failed: out of sequence response");
            }
            searchAll_result result = new searchAll_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * A null explorerIds produces an args struct with no fields at all, which the server reads
         * back as a null list.
         */
        public void cancelSearch(List<String> explorerIds) throws TException {
            oprot_.writeMessageBegin(new TMessage("cancelSearch", TMessageType.CALL, ++seqid_));
            new cancelSearch_args(explorerIds).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "cancelSearch failed: out of sequence response");
            }
            cancelSearch_result result = new cancelSearch_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Example: a server with no explorers that returns an empty list sends a list of size 0,
         * read back here as an empty ArrayList and returned. If the server returns null instead,
         * field 0 is absent and this method throws MISSING_RESULT.
         */
        public List<String> getAvailableExplorers() throws TException {
            oprot_.writeMessageBegin(new TMessage("getAvailableExplorers", TMessageType.CALL, ++seqid_));
            // The args struct has no fields, but it is still written so the request body is a
            // well-formed empty struct the server's reader can consume up to its STOP marker.
            new getAvailableExplorers_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAvailableExplorers failed: out of sequence response");
            }
            getAvailableExplorers_result result = new getAvailableExplorers_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAvailableExplorers failed: unknown result");
        }

        /**
         * The listener is sent by value through DeviceCallback.write, so changes made to the
         * caller's object after this call do not reach the server.
         */
        public void addRegistrarListener(DeviceCallback listener) throws TException {
            oprot_.writeMessageBegin(new TMessage("addRegistrarListener", TMessageType.CALL, ++seqid_));
            new addRegistrarListener_args(listener).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addRegistrarListener failed: out of sequence response");
            }
            addRegistrarListener_result result = new addRegistrarListener_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Sends the listener by value, the same way addRegistrarListener does. The server sees a
         * copy and has no reference to the object used when the listener was added.
         */
        public void removeRegistrarListener(DeviceCallback listener) throws TException {
            oprot_.writeMessageBegin(new TMessage("removeRegistrarListener", TMessageType.CALL, ++seqid_));
            new removeRegistrarListener_args(listener).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeRegistrarListener failed: out of sequence response");
            }
            removeRegistrarListener_result result = new removeRegistrarListener_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Returns a new list built by the result reader, with one freshly read Description per
         * element in reply order. The caller can change it without touching any other list.
         */
        public List<Description> getLocalRegisteredServices() throws TException {
            oprot_.writeMessageBegin(new TMessage("getLocalRegisteredServices", TMessageType.CALL, ++seqid_));
            new getLocalRegisteredServices_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLocalRegisteredServices failed: out of sequence response");
            }
            getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalRegisteredServices failed: unknown result");
        }

        /**
         * A null filter is not written, so the server's args reader leaves filter null and the
         * implementation gets null.
         */
        public List<Device> getKnownDevices(DescriptionFilter filter) throws TException {
            oprot_.writeMessageBegin(new TMessage("getKnownDevices", TMessageType.CALL, ++seqid_));
            new getKnownDevices_args(filter).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getKnownDevices failed: out of sequence response");
            }
            getKnownDevices_result result = new getKnownDevices_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getKnownDevices failed: unknown result");
        }

        /**
         * Takes no arguments. The reply list's element count is taken from the list header in the
         * reply, and each DeviceServices element is read in turn.
         */
        public List<DeviceServices> getAllServices() throws TException {
            oprot_.writeMessageBegin(new TMessage("getAllServices", TMessageType.CALL, ++seqid_));
            new getAllServices_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAllServices failed: out of sequence response");
            }
            getAllServices_result result = new getAllServices_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAllServices failed: unknown result");
        }

        /**
         * device is written as a nested struct through Device.write. If device is null, the
         * request struct is empty and the server receives null.
         */
        public List<Description> getServicesByDevice(Device device) throws TException {
            oprot_.writeMessageBegin(new TMessage("getServicesByDevice", TMessageType.CALL, ++seqid_));
            new getServicesByDevice_args(device).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getServicesByDevice failed: out of sequence response");
            }
            getServicesByDevice_result result = new getServicesByDevice_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getServicesByDevice failed: unknown result");
        }

        /**
         * Same request body as getKnownDevices, a DescriptionFilter in field 1, but it is routed
         * by the name getFilteredServices and returns Descriptions instead of Devices.
         */
        public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {
            oprot_.writeMessageBegin(new TMessage("getFilteredServices", TMessageType.CALL, ++seqid_));
            new getFilteredServices_args(filter).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFilteredServices failed: out of sequence response");
            }
            getFilteredServices_result result = new getFilteredServices_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFilteredServices failed: unknown result");
        }

        /**
         * Returns DeviceServices elements like getAllServices and uses the same reply layout. The
         * two calls differ only by the name the server routes on.
         */
        public List<DeviceServices> getDevicesAndAllExplorerRoutes() throws TException {
            oprot_.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", TMessageType.CALL, ++seqid_));
            new getDevicesAndAllExplorerRoutes_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDevicesAndAllExplorerRoutes failed: out of sequence response");
            }
            getDevicesAndAllExplorerRoutes_result result = new getDevicesAndAllExplorerRoutes_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevicesAndAllExplorerRoutes failed: unknown result");
        }

        /**
         * A uuid the server maps to no device cannot be reported as a null return. This call
         * either returns a Device or throws MISSING_RESULT.
         */
        public Device getDevice(String uuid) throws TException {
            oprot_.writeMessageBegin(new TMessage("getDevice", TMessageType.CALL, ++seqid_));
            new getDevice_args(uuid).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDevice failed: out of sequence response");
            }
            getDevice_result result = new getDevice_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevice failed: unknown result");
        }

        /**
         * No arguments and no return value, so the only outcomes are a normal return after the
         * empty reply, or an exception from the header checks or the transport.
         */
        public void clearDiscoveredCache() throws TException {
            oprot_.writeMessageBegin(new TMessage("clearDiscoveredCache", TMessageType.CALL, ++seqid_));
            new clearDiscoveredCache_args().write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "clearDiscoveredCache failed: out of sequence response");
            }
            clearDiscoveredCache_result result = new clearDiscoveredCache_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * discoverable and timeout are always sent, because the args constructor marks both
         * present. explorerIds is sent only when non-null.
         */
        public void setDiscoverable(boolean discoverable, int timeout, List<String> explorerIds) throws TException {
            oprot_.writeMessageBegin(new TMessage("setDiscoverable", TMessageType.CALL, ++seqid_));
            new setDiscoverable_args(discoverable, timeout, explorerIds).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setDiscoverable failed: out of sequence response");
            }
            setDiscoverable_result result = new setDiscoverable_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Every element of devices is written as a nested struct. The header records
         * devices.size() before the elements are written, and the reader loops exactly that many
         * times, so the list must not change while this call writes it.
         */
        public void verifyConnectivity(List<Device> devices) throws TException {
            oprot_.writeMessageBegin(new TMessage("verifyConnectivity", TMessageType.CALL, ++seqid_));
            new verifyConnectivity_args(devices).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "verifyConnectivity failed: out of sequence response");
            }
            verifyConnectivity_result result = new verifyConnectivity_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * A null appId is omitted from the request. Like the other void calls, this still waits
         * for the empty reply before returning.
         */
        public void whisperlinkConsumerInit(String appId) throws TException {
            oprot_.writeMessageBegin(new TMessage("whisperlinkConsumerInit", TMessageType.CALL, ++seqid_));
            new whisperlinkConsumerInit_args(appId).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "whisperlinkConsumerInit failed: out of sequence response");
            }
            whisperlinkConsumerInit_result result = new whisperlinkConsumerInit_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * version is passed as a short and written with writeI16, while accessLevel and security
         * go out as 32-bit values. The reply must carry a non-null DeviceCallback in field 0, or
         * the call throws MISSING_RESULT.
         */
        public DeviceCallback registerCallback(String callbackName, String internalTransport, int accessLevel, short version, int security) throws TException {
            oprot_.writeMessageBegin(new TMessage("registerCallback", TMessageType.CALL, ++seqid_));
            new registerCallback_args(callbackName, internalTransport, accessLevel, version, security).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerCallback failed: out of sequence response");
            }
            registerCallback_result result = new registerCallback_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerCallback failed: unknown result");
        }

        /**
         * deviceCallback is written by value. The server compares whatever it stores against a
         * copy, not against this object.
         */
        public void deregisterCallback(DeviceCallback deviceCallback) throws TException {
            oprot_.writeMessageBegin(new TMessage("deregisterCallback", TMessageType.CALL, ++seqid_));
            new deregisterCallback_args(deviceCallback).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterCallback failed: out of sequence response");
            }
            deregisterCallback_result result = new deregisterCallback_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Writes the exporter as a struct and the service ids as a string list, each only when
         * non-null. An empty id list is still sent, with size 0.
         */
        public void registerDataExporter(Description dataExporter, List<String> dataExporterForServiceIds) throws TException {
            oprot_.writeMessageBegin(new TMessage("registerDataExporter", TMessageType.CALL, ++seqid_));
            new registerDataExporter_args(dataExporter, dataExporterForServiceIds).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerDataExporter failed: out of sequence response");
            }
            registerDataExporter_result result = new registerDataExporter_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Like the other void calls, this still waits for and consumes the reply before returning,
         * so it also finishes only after the server's implementation has returned.
         */
        public void deregisterDataExporter(Description dataExporter) throws TException {
            oprot_.writeMessageBegin(new TMessage("deregisterDataExporter", TMessageType.CALL, ++seqid_));
            new deregisterDataExporter_args(dataExporter).write(oprot_);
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
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterDataExporter failed: out of sequence response");
            }
            deregisterDataExporter_result result = new deregisterDataExporter_result();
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
         * The handler every recognised call is forwarded to. process otherwise uses only locals,
         * so one Processor can serve several connections at once, provided the handler copes with
         * concurrent calls.
         */
        private final Iface iface_;

        /**
         * The handler is stored as given, with no null check. A null handler shows up only when
         * the first known call reaches its branch.
         */
        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Form for callers that have not read the message header. The boolean outcome of the
         * three-argument form is discarded.
         */
        public void process(TProtocol iprot, TProtocol oprot) throws TException {
            process(iprot, oprot, null);
        }

        /**
         * A non-null msg means the caller has already read the message header. Returns false when
         * the call could not be read (protocol error), after answering it with an exception.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            // A caller that already read the header passes it in, and this read is skipped.
            // Reading the header again would instead consume part of the body.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Captured before the try so that the error reply in the catch can echo the same id
            // the client is waiting for.
            int seqid = msg.seqid;
            try {
                // Dispatch is by exact, case-sensitive method name. Each branch reads that call's
                // args and finishes the input message, then calls the handler. It then writes a
                // REPLY holding the result struct under the request's seqid and flushes.
                if (msg.name.equals("getConnectionInfo")) {
                    getConnectionInfo_args args = new getConnectionInfo_args();
                    args.read(iprot);
                    // Finishing the input message before calling the handler keeps the read side
                    // at a message boundary, whatever the handler then does or throws.
                    iprot.readMessageEnd();
                    getConnectionInfo_result result = new getConnectionInfo_result();
                    // Whatever the handler returns goes into field 0 unchanged. A null return is
                    // dropped by the result writer and reaches the client as MISSING_RESULT.
                    result.success = iface_.getConnectionInfo(args.destinationUuid);
                    // The reply reuses the request's name and seqid. The Client checks only the
                    // seqid and the message type, not the name.
                    oprot.writeMessageBegin(new TMessage("getConnectionInfo", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    // Flushing after each reply pushes it out to the client before the next
                    // request is read.
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getConnectionInfo2")) {
                    getConnectionInfo2_args args = new getConnectionInfo2_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getConnectionInfo2_result result = new getConnectionInfo2_result();
                    result.success = iface_.getConnectionInfo2(args.destinationUuid);
                    oprot.writeMessageBegin(new TMessage("getConnectionInfo2", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getAppId")) {
                    getAppId_args args = new getAppId_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getAppId_result result = new getAppId_result();
                    result.success = iface_.getAppId(args.serviceId);
                    oprot.writeMessageBegin(new TMessage("getAppId", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("registerService")) {
                    registerService_args args = new registerService_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerService_result result = new registerService_result();
                    // internalTransports is handed to the handler exactly as read: null if the
                    // request left it out, otherwise a new ArrayList in wire order.
                    result.success = iface_.registerService(args.serviceDescription, args.internalTransports);
                    oprot.writeMessageBegin(new TMessage("registerService", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("deregisterService")) {
                    deregisterService_args args = new deregisterService_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterService_result result = new deregisterService_result();
                    // For void calls the result struct is written with no fields, so the client
                    // still gets a REPLY to wait on. It is written only after the handler returns.
                    iface_.deregisterService(args.serviceDescription);
                    oprot.writeMessageBegin(new TMessage("deregisterService", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("search")) {
                    search_args args = new search_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    search_result result = new search_result();
                    iface_.search(args.target, args.explorerIds);
                    oprot.writeMessageBegin(new TMessage("search", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("searchAll")) {
                    searchAll_args args = new searchAll_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    searchAll_result result = new searchAll_result();
                    // args.refreshAll is false when the request left out field 3, because the args
                    // reader assigns it only when the field is present and boolean.
                    iface_.searchAll(args.description, args.explorerIds, args.refreshAll);
                    oprot.writeMessageBegin(new TMessage("searchAll", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("cancelSearch")) {
                    cancelSearch_args args = new cancelSearch_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    cancelSearch_result result = new cancelSearch_result();
                    iface_.cancelSearch(args.explorerIds);
                    oprot.writeMessageBegin(new TMessage("cancelSearch", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getAvailableExplorers")) {
                    getAvailableExplorers_args args = new getAvailableExplorers_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getAvailableExplorers_result result = new getAvailableExplorers_result();
                    result.success = iface_.getAvailableExplorers();
                    oprot.writeMessageBegin(new TMessage("getAvailableExplorers", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("addRegistrarListener")) {
                    addRegistrarListener_args args = new addRegistrarListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    addRegistrarListener_result result = new addRegistrarListener_result();
                    // The handler receives the DeviceCallback built by the args reader, so each
                    // call gets a separate object even if two requests carry identical bytes.
                    iface_.addRegistrarListener(args.listener);
                    oprot.writeMessageBegin(new TMessage("addRegistrarListener", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("removeRegistrarListener")) {
                    removeRegistrarListener_args args = new removeRegistrarListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    removeRegistrarListener_result result = new removeRegistrarListener_result();
                    iface_.removeRegistrarListener(args.listener);
                    oprot.writeMessageBegin(new TMessage("removeRegistrarListener", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getLocalRegisteredServices")) {
                    getLocalRegisteredServices_args args = new getLocalRegisteredServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
                    result.success = iface_.getLocalRegisteredServices();
                    oprot.writeMessageBegin(new TMessage("getLocalRegisteredServices", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getKnownDevices")) {
                    getKnownDevices_args args = new getKnownDevices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getKnownDevices_result result = new getKnownDevices_result();
                    // args.filter is null whenever the request carried no struct in field 1, and
                    // it is forwarded without any check.
                    result.success = iface_.getKnownDevices(args.filter);
                    oprot.writeMessageBegin(new TMessage("getKnownDevices", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getAllServices")) {
                    getAllServices_args args = new getAllServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getAllServices_result result = new getAllServices_result();
                    result.success = iface_.getAllServices();
                    oprot.writeMessageBegin(new TMessage("getAllServices", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getServicesByDevice")) {
                    getServicesByDevice_args args = new getServicesByDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getServicesByDevice_result result = new getServicesByDevice_result();
                    result.success = iface_.getServicesByDevice(args.device);
                    oprot.writeMessageBegin(new TMessage("getServicesByDevice", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getFilteredServices")) {
                    getFilteredServices_args args = new getFilteredServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getFilteredServices_result result = new getFilteredServices_result();
                    result.success = iface_.getFilteredServices(args.filter);
                    oprot.writeMessageBegin(new TMessage("getFilteredServices", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDevicesAndAllExplorerRoutes")) {
                    getDevicesAndAllExplorerRoutes_args args = new getDevicesAndAllExplorerRoutes_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDevicesAndAllExplorerRoutes_result result = new getDevicesAndAllExplorerRoutes_result();
                    result.success = iface_.getDevicesAndAllExplorerRoutes();
                    oprot.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDevice")) {
                    getDevice_args args = new getDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDevice_result result = new getDevice_result();
                    // The returned Device is written only if non-null. A null return yields an
                    // empty result struct and a MISSING_RESULT on the client.
                    result.success = iface_.getDevice(args.uuid);
                    oprot.writeMessageBegin(new TMessage("getDevice", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("clearDiscoveredCache")) {
                    clearDiscoveredCache_args args = new clearDiscoveredCache_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    clearDiscoveredCache_result result = new clearDiscoveredCache_result();
                    iface_.clearDiscoveredCache();
                    oprot.writeMessageBegin(new TMessage("clearDiscoveredCache", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("setDiscoverable")) {
                    setDiscoverable_args args = new setDiscoverable_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setDiscoverable_result result = new setDiscoverable_result();
                    // timeout is 0 and discoverable is false when the request omits them. This
                    // layer forwards both without checking their range.
                    iface_.setDiscoverable(args.discoverable, args.timeout, args.explorerIds);
                    oprot.writeMessageBegin(new TMessage("setDiscoverable", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("verifyConnectivity")) {
                    verifyConnectivity_args args = new verifyConnectivity_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    verifyConnectivity_result result = new verifyConnectivity_result();
                    // devices is a list of freshly read Device structs in wire order, or null if
                    // the request had no list in field 1.
                    iface_.verifyConnectivity(args.devices);
                    oprot.writeMessageBegin(new TMessage("verifyConnectivity", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("whisperlinkConsumerInit")) {
                    whisperlinkConsumerInit_args args = new whisperlinkConsumerInit_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    whisperlinkConsumerInit_result result = new whisperlinkConsumerInit_result();
                    iface_.whisperlinkConsumerInit(args.appId);
                    oprot.writeMessageBegin(new TMessage("whisperlinkConsumerInit", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("registerCallback")) {
                    registerCallback_args args = new registerCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerCallback_result result = new registerCallback_result();
                    // Fields the request omits arrive as null strings and zero numbers. Nothing
                    // here rejects them before the handler sees them.
                    result.success = iface_.registerCallback(args.callbackName, args.internalTransport, args.accessLevel, args.version, args.security);
                    oprot.writeMessageBegin(new TMessage("registerCallback", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("deregisterCallback")) {
                    deregisterCallback_args args = new deregisterCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterCallback_result result = new deregisterCallback_result();
                    iface_.deregisterCallback(args.deviceCallback);
                    oprot.writeMessageBegin(new TMessage("deregisterCallback", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("registerDataExporter")) {
                    registerDataExporter_args args = new registerDataExporter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerDataExporter_result result = new registerDataExporter_result();
                    iface_.registerDataExporter(args.dataExporter, args.dataExporterForServiceIds);
                    oprot.writeMessageBegin(new TMessage("registerDataExporter", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("deregisterDataExporter")) {
                    deregisterDataExporter_args args = new deregisterDataExporter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterDataExporter_result result = new deregisterDataExporter_result();
                    // Last named branch. A request whose name matches none of these comparisons
                    // falls through to the unknown-method answer below.
                    iface_.deregisterDataExporter(args.dataExporter);
                    oprot.writeMessageBegin(new TMessage("deregisterDataExporter", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The body of an unknown call is skipped as one whole struct so the input
                    // stays aligned on message boundaries. The call is then answered with an
                    // UNKNOWN_METHOD exception, and process still returns true.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    // The exception text includes the method name exactly as received, in quotes,
                    // so the caller can see which name was not recognised.
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                // Reached after any branch that wrote its reply, including the unknown-method
                // answer.
                return true;
            } catch (TProtocolException e) {
                // Closes the input message before answering, as the normal path does.
                iprot.readMessageEnd();
                // The text of the protocol error becomes the message of the PROTOCOL_ERROR sent
                // back.
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                // Uses the request's own name and seqid, so the waiting Client accepts this as the
                // answer to its call and throws it.
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Arguments of getConnectionInfo: destinationUuid is field 1.
     */
    public static final class getConnectionInfo_args implements Serializable {
        /**
         * A fixed serialVersionUID keeps Java serialization from deriving one from the class
         * shape, so adding a field does not by that alone make earlier serialized forms
         * unreadable.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Describes field 1 for the writer only. The reader does not use it; it matches on the
         * numeric id and type it reads from the stream.
         */
        private static final TField DESTINATION_UUID_FIELD_DESC = new TField("destinationUuid", TType.STRING, (short) 1);
        /**
         * Null until set by the constructor or by reading a request whose field 1 is a string.
         */
        public String destinationUuid;

        public getConnectionInfo_args() {
        }

        public getConnectionInfo_args(String destinationUuid) {
            this();
            this.destinationUuid = destinationUuid;
        }

        /**
         * Reads fields until a STOP marker. A field is kept only if both its id and its wire type
         * match, and any other field is skipped whole, so a peer that sends extra fields can still
         * be read. Example: a request holding field 1 as an i32 and field 2 as a string leaves
         * destinationUuid null.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                // STOP is the only way out of the loop. A struct without it keeps being read until
                // the protocol fails.
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRING) {
                            // Skipping by the received type consumes exactly that value, nested
                            // contents included, which keeps the stream aligned for the next field
                            // header.
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.destinationUuid = iprot.readString();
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
         * Writes only the fields that are set, then a STOP marker. A null destinationUuid
         * therefore produces a struct with no fields, which the reader turns back into null.
         */
        public void write(TProtocol oprot) throws TException {
            // The struct name is only handed to the protocol. The reader never checks it.
            oprot.writeStructBegin(new TStruct("getConnectionInfo_args"));
            if (this.destinationUuid != null) {
                oprot.writeFieldBegin(DESTINATION_UUID_FIELD_DESC);
                oprot.writeString(this.destinationUuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getConnectionInfo: the return value is field 0.
     */
    public static final class getConnectionInfo_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field 0 holds the call's return value in every result class here, while argument fields
         * start at 1.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ConnectionInfo success;

        public getConnectionInfo_result() {
        }

        /**
         * Lets a serving side build a reply with its value in one step. process instead assigns
         * success directly after calling the handler.
         */
        public getConnectionInfo_result(ConnectionInfo success) {
            this();
            this.success = success;
        }

        /**
         * Builds a new ConnectionInfo and lets it read itself only when field 0 is a struct.
         * Otherwise success stays null, which the Client reports as MISSING_RESULT.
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
                            // A fresh instance is made on every read, so a reused result object
                            // never fills an old value in place.
                            this.success = new ConnectionInfo();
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
         * Omits field 0 when success is null, so the reply then carries no value at all.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getConnectionInfo_result"));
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
     * Arguments of getConnectionInfo2: destinationUuid is field 1.
     */
    public static final class getConnectionInfo2_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField DESTINATION_UUID_FIELD_DESC = new TField("destinationUuid", TType.STRING, (short) 1);
        public String destinationUuid;

        public getConnectionInfo2_args() {
        }

        public getConnectionInfo2_args(String destinationUuid) {
            this();
            this.destinationUuid = destinationUuid;
        }

        /**
         * Same layout as getConnectionInfo_args. Only the struct name differs, and read never
         * checks that name, so either class can read the other's bytes.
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.destinationUuid = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getConnectionInfo2_args"));
            if (this.destinationUuid != null) {
                oprot.writeFieldBegin(DESTINATION_UUID_FIELD_DESC);
                oprot.writeString(this.destinationUuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getConnectionInfo2: the return value is field 0.
     */
    public static final class getConnectionInfo2_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ConnectionInfo success;

        public getConnectionInfo2_result() {
        }

        public getConnectionInfo2_result(ConnectionInfo success) {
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
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.success = new ConnectionInfo();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getConnectionInfo2_result"));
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
     * Arguments of getAppId: serviceId is field 1.
     */
    public static final class getAppId_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * serviceId is field 1, a string. Its presence is signalled by non-null, so no separate
         * flag is kept.
         */
        private static final TField SERVICE_ID_FIELD_DESC = new TField("serviceId", TType.STRING, (short) 1);
        public String serviceId;

        public getAppId_args() {
        }

        public getAppId_args(String serviceId) {
            this();
            this.serviceId = serviceId;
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
                            this.serviceId = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getAppId_args"));
            if (this.serviceId != null) {
                oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
                oprot.writeString(this.serviceId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getAppId: the return value is field 0.
     */
    public static final class getAppId_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The return value travels as a string in field 0. A non-string field 0 is skipped by
         * read, leaving success null.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public String success;

        public getAppId_result() {
        }

        public getAppId_result(String success) {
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
            oprot.writeStructBegin(new TStruct("getAppId_result"));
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
     * Arguments of registerService: serviceDescription is field 1, internalTransports is field 2.
     */
    public static final class registerService_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SERVICE_DESCRIPTION_FIELD_DESC = new TField("serviceDescription", TType.STRUCT, (short) 1);
        /**
         * The list header that the writer emits names STRING as the element type, so the reader
         * knows how to read each element.
         */
        private static final TField INTERNAL_TRANSPORTS_FIELD_DESC = new TField("internalTransports", TType.LIST, (short) 2);
        public Description serviceDescription;
        public List<String> internalTransports;

        public registerService_args() {
        }

        public registerService_args(Description serviceDescription, List<String> internalTransports) {
            this();
            this.serviceDescription = serviceDescription;
            this.internalTransports = internalTransports;
        }

        /**
         * Reads an optional Description in field 1 and an optional string list in field 2. Each is
         * kept only when its id and type match, and a repeated field replaces the earlier value.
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
                            this.serviceDescription = new Description();
                            this.serviceDescription.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // readListBegin gives the element count from the stream. It sets the
                            // list's initial capacity and bounds the loop, so exactly that many
                            // strings are read. An empty list yields an empty, non-null ArrayList.
                            TList _list8 = iprot.readListBegin();
                            this.internalTransports = new ArrayList<String>(_list8.size);
                            for (int _i8 = 0; _i8 < _list8.size; ++_i8) {
                                String _elem8;
                                _elem8 = iprot.readString();
                                this.internalTransports.add(_elem8);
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

        /**
         * Writes the Description struct, then the list header with element type STRING and the
         * list's current size, then each string in iteration order.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerService_args"));
            if (this.serviceDescription != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
                this.serviceDescription.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.internalTransports != null) {
                oprot.writeFieldBegin(INTERNAL_TRANSPORTS_FIELD_DESC);
                // The size in the header must equal the number of strings that follow, because the
                // reader loops exactly that many times.
                oprot.writeListBegin(new TList(TType.STRING, this.internalTransports.size()));
                for (String _iter8 : this.internalTransports) {
                    oprot.writeString(_iter8);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of registerService: the return value is field 0.
     */
    public static final class registerService_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Description success;

        public registerService_result() {
        }

        public registerService_result(Description success) {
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
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Reads the returned Description into a new object only when field 0
                            // is a struct. Any other shape leaves success null.
                            this.success = new Description();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerService_result"));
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
     * Arguments of deregisterService: serviceDescription is field 1.
     */
    public static final class deregisterService_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SERVICE_DESCRIPTION_FIELD_DESC = new TField("serviceDescription", TType.STRUCT, (short) 1);
        public Description serviceDescription;

        public deregisterService_args() {
        }

        public deregisterService_args(Description serviceDescription) {
            this();
            this.serviceDescription = serviceDescription;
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
                            this.serviceDescription = new Description();
                            this.serviceDescription.read(iprot);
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
            oprot.writeStructBegin(new TStruct("deregisterService_args"));
            if (this.serviceDescription != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
                this.serviceDescription.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of deregisterService (no value).
     */
    public static final class deregisterService_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public deregisterService_result() {
        }

        /**
         * Has no fields of its own. The loop only skips whatever the peer sends until STOP, so a
         * peer adding reply fields does not break the read.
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
         * Writes an empty struct, which is just a STOP marker inside the struct framing.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterService_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of search: target is field 1, explorerIds is field 2.
     */
    public static final class search_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField TARGET_FIELD_DESC = new TField("target", TType.STRUCT, (short) 1);
        /**
         * explorerIds is field 2 here, after the target struct in field 1.
         */
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 2);
        public Description target;
        public List<String> explorerIds;

        public search_args() {
        }

        public search_args(Description target, List<String> explorerIds) {
            this();
            this.target = target;
            this.explorerIds = explorerIds;
        }

        /**
         * Each of the two fields is read only when its id and type match. A request with only
         * field 2 leaves target null and fills explorerIds.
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
                            this.target = new Description();
                            this.target.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            TList _list13 = iprot.readListBegin();
                            this.explorerIds = new ArrayList<String>(_list13.size);
                            for (int _i13 = 0; _i13 < _list13.size; ++_i13) {
                                String _elem13;
                                _elem13 = iprot.readString();
                                this.explorerIds.add(_elem13);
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

        /**
         * target and explorerIds are each written only when non-null, so the reader cannot tell a
         * null explorerIds from a field the writer chose to skip.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("search_args"));
            if (this.target != null) {
                oprot.writeFieldBegin(TARGET_FIELD_DESC);
                this.target.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String _iter13 : this.explorerIds) {
                    oprot.writeString(_iter13);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of search (no value).
     */
    public static final class search_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public search_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("search_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of searchAll: description is field 1, explorerIds is field 2, refreshAll is field 3.
     */
    public static final class searchAll_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 1);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 2);
        private static final TField REFRESH_ALL_FIELD_DESC = new TField("refreshAll", TType.BOOL, (short) 3);
        /**
         * __isset_vector[0] records whether refreshAll holds a real value, because a boolean
         * cannot be null. It stays false after the no-argument constructor.
         */
        private boolean[] __isset_vector = new boolean[1];
        public Description description;
        public List<String> explorerIds;
        public boolean refreshAll;

        public searchAll_args() {
        }

        /**
         * Setting the flag here is what makes write send refreshAll, false included.
         */
        public searchAll_args(Description description, List<String> explorerIds, boolean refreshAll) {
            this();
            this.description = description;
            this.explorerIds = explorerIds;
            this.refreshAll = refreshAll;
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
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.description = new Description();
                            this.description.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            TList _list16 = iprot.readListBegin();
                            this.explorerIds = new ArrayList<String>(_list16.size);
                            for (int _i16 = 0; _i16 < _list16.size; ++_i16) {
                                String _elem16;
                                _elem16 = iprot.readString();
                                this.explorerIds.add(_elem16);
                            }
                            iprot.readListEnd();
                        }
                        break;
                    case 3:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.refreshAll = iprot.readBool();
                            // Marked present only when field 3 was read as a boolean. A field 3 of
                            // another type is skipped and leaves both the value and the flag
                            // untouched.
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
            oprot.writeStructBegin(new TStruct("searchAll_args"));
            if (this.description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String _iter16 : this.explorerIds) {
                    oprot.writeString(_iter16);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // Uses the presence flag instead of a null check, so refreshAll is left out when the
            // flag is false even if the field was assigned directly. Example: new searchAll_args()
            // followed by refreshAll = true writes no field 3, and the reader on the other side
            // sees false.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(REFRESH_ALL_FIELD_DESC);
                oprot.writeBool(this.refreshAll);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of searchAll (no value).
     */
    public static final class searchAll_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public searchAll_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchAll_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of cancelSearch: explorerIds is field 1.
     */
    public static final class cancelSearch_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * explorerIds is field 1 here, unlike search_args and searchAll_args where it is field 2.
         * Field ids are per struct.
         */
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 1);
        public List<String> explorerIds;

        public cancelSearch_args() {
        }

        public cancelSearch_args(List<String> explorerIds) {
            this();
            this.explorerIds = explorerIds;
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // The element count comes from the list header. Each element is read
                            // as a string and added in wire order.
                            TList _list19 = iprot.readListBegin();
                            this.explorerIds = new ArrayList<String>(_list19.size);
                            for (int _i19 = 0; _i19 < _list19.size; ++_i19) {
                                String _elem19;
                                _elem19 = iprot.readString();
                                this.explorerIds.add(_elem19);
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
            oprot.writeStructBegin(new TStruct("cancelSearch_args"));
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String _iter19 : this.explorerIds) {
                    oprot.writeString(_iter19);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of cancelSearch (no value).
     */
    public static final class cancelSearch_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public cancelSearch_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelSearch_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getAvailableExplorers (none).
     */
    public static final class getAvailableExplorers_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public getAvailableExplorers_args() {
        }

        /**
         * Expects no fields. Anything present is skipped, so a peer that sends extra arguments is
         * still read.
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
            oprot.writeStructBegin(new TStruct("getAvailableExplorers_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getAvailableExplorers: the return value is field 0.
     */
    public static final class getAvailableExplorers_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<String> success;

        public getAvailableExplorers_result() {
        }

        public getAvailableExplorers_result(List<String> success) {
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Builds the returned list with the header's count as capacity,
                            // reading strings in wire order. A size-0 header yields an empty list,
                            // which the Client returns instead of throwing.
                            TList _list21 = iprot.readListBegin();
                            this.success = new ArrayList<String>(_list21.size);
                            for (int _i21 = 0; _i21 < _list21.size; ++_i21) {
                                String _elem21;
                                _elem21 = iprot.readString();
                                this.success.add(_elem21);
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
            oprot.writeStructBegin(new TStruct("getAvailableExplorers_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // Writes the list even when it is empty, so an empty reply differs on the wire
                // from a null one.
                oprot.writeListBegin(new TList(TType.STRING, this.success.size()));
                for (String _iter21 : this.success) {
                    oprot.writeString(_iter21);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of addRegistrarListener: listener is field 1.
     */
    public static final class addRegistrarListener_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField LISTENER_FIELD_DESC = new TField("listener", TType.STRUCT, (short) 1);
        public DeviceCallback listener;

        public addRegistrarListener_args() {
        }

        public addRegistrarListener_args(DeviceCallback listener) {
            this();
            this.listener = listener;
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
                            // A new DeviceCallback reads itself from the stream, so the listener
                            // is a copy and the server never holds the client's object.
                            this.listener = new DeviceCallback();
                            this.listener.read(iprot);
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
            oprot.writeStructBegin(new TStruct("addRegistrarListener_args"));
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
     * Reply of addRegistrarListener (no value).
     */
    public static final class addRegistrarListener_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public addRegistrarListener_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addRegistrarListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of removeRegistrarListener: listener is field 1.
     */
    public static final class removeRegistrarListener_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField LISTENER_FIELD_DESC = new TField("listener", TType.STRUCT, (short) 1);
        public DeviceCallback listener;

        public removeRegistrarListener_args() {
        }

        public removeRegistrarListener_args(DeviceCallback listener) {
            this();
            this.listener = listener;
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
                            // Same as in addRegistrarListener_args: a fresh DeviceCallback per
                            // read, compared by any later code only through its content.
                            this.listener = new DeviceCallback();
                            this.listener.read(iprot);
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
            oprot.writeStructBegin(new TStruct("removeRegistrarListener_args"));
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
     * Reply of removeRegistrarListener (no value).
     */
    public static final class removeRegistrarListener_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public removeRegistrarListener_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeRegistrarListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getLocalRegisteredServices (none).
     */
    public static final class getLocalRegisteredServices_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public getLocalRegisteredServices_args() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalRegisteredServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getLocalRegisteredServices: the return value is field 0.
     */
    public static final class getLocalRegisteredServices_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field 0 is a list whose header names STRUCT as the element type.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Description> success;

        public getLocalRegisteredServices_result() {
        }

        public getLocalRegisteredServices_result(List<Description> success) {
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Each element gets its own new Description, which reads itself in
                            // stream order.
                            TList _list25 = iprot.readListBegin();
                            this.success = new ArrayList<Description>(_list25.size);
                            for (int _i25 = 0; _i25 < _list25.size; ++_i25) {
                                Description _elem25;
                                _elem25 = new Description();
                                _elem25.read(iprot);
                                this.success.add(_elem25);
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
            oprot.writeStructBegin(new TStruct("getLocalRegisteredServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The STRUCT element type in the header tells the reader that every element is a
                // nested struct. The size comes from success.size() at the moment of writing.
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Description _iter25 : this.success) {
                    _iter25.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getKnownDevices: filter is field 1.
     */
    public static final class getKnownDevices_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * filter sits in field 1 as a struct. getFilteredServices_args uses the same id and type,
         * so the two args structs have identical wire bodies.
         */
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);
        public DescriptionFilter filter;

        public getKnownDevices_args() {
        }

        public getKnownDevices_args(DescriptionFilter filter) {
            this();
            this.filter = filter;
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
                            this.filter = new DescriptionFilter();
                            this.filter.read(iprot);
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
            oprot.writeStructBegin(new TStruct("getKnownDevices_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getKnownDevices: the return value is field 0.
     */
    public static final class getKnownDevices_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Device> success;

        public getKnownDevices_result() {
        }

        public getKnownDevices_result(List<Device> success) {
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Builds a new Device per element. The header's size is both the
                            // initial capacity and the exact number of Device structs read.
                            TList _list28 = iprot.readListBegin();
                            this.success = new ArrayList<Device>(_list28.size);
                            for (int _i28 = 0; _i28 < _list28.size; ++_i28) {
                                Device _elem28;
                                _elem28 = new Device();
                                _elem28.read(iprot);
                                this.success.add(_elem28);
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
            oprot.writeStructBegin(new TStruct("getKnownDevices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Device _iter28 : this.success) {
                    _iter28.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getAllServices (none).
     */
    public static final class getAllServices_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public getAllServices_args() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAllServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getAllServices: the return value is field 0.
     */
    public static final class getAllServices_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Field 0 is a list of DeviceServices structs.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<DeviceServices> success;

        public getAllServices_result() {
        }

        public getAllServices_result(List<DeviceServices> success) {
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Every DeviceServices element is a fresh object read in wire order,
                            // and the loop reads exactly the header's count.
                            TList _list30 = iprot.readListBegin();
                            this.success = new ArrayList<DeviceServices>(_list30.size);
                            for (int _i30 = 0; _i30 < _list30.size; ++_i30) {
                                DeviceServices _elem30;
                                _elem30 = new DeviceServices();
                                _elem30.read(iprot);
                                this.success.add(_elem30);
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
            oprot.writeStructBegin(new TStruct("getAllServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (DeviceServices _iter30 : this.success) {
                    _iter30.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getServicesByDevice: device is field 1.
     */
    public static final class getServicesByDevice_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
        public Device device;

        public getServicesByDevice_args() {
        }

        public getServicesByDevice_args(Device device) {
            this();
            this.device = device;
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
                            // device is built only when field 1 is a struct. A request without it
                            // leaves device null for the handler.
                            this.device = new Device();
                            this.device.read(iprot);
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
            oprot.writeStructBegin(new TStruct("getServicesByDevice_args"));
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getServicesByDevice: the return value is field 0.
     */
    public static final class getServicesByDevice_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Description> success;

        public getServicesByDevice_result() {
        }

        public getServicesByDevice_result(List<Description> success) {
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            TList _list33 = iprot.readListBegin();
                            this.success = new ArrayList<Description>(_list33.size);
                            for (int _i33 = 0; _i33 < _list33.size; ++_i33) {
                                Description _elem33;
                                _elem33 = new Description();
                                _elem33.read(iprot);
                                this.success.add(_elem33);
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
            oprot.writeStructBegin(new TStruct("getServicesByDevice_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Description _iter33 : this.success) {
                    _iter33.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getFilteredServices: filter is field 1.
     */
    public static final class getFilteredServices_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);
        public DescriptionFilter filter;

        public getFilteredServices_args() {
        }

        public getFilteredServices_args(DescriptionFilter filter) {
            this();
            this.filter = filter;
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
                            this.filter = new DescriptionFilter();
                            this.filter.read(iprot);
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
            oprot.writeStructBegin(new TStruct("getFilteredServices_args"));
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getFilteredServices: the return value is field 0.
     */
    public static final class getFilteredServices_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Description> success;

        public getFilteredServices_result() {
        }

        public getFilteredServices_result(List<Description> success) {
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Reads field 0 as a list of Description structs, with the same layout
                            // getServicesByDevice_result uses.
                            TList _list36 = iprot.readListBegin();
                            this.success = new ArrayList<Description>(_list36.size);
                            for (int _i36 = 0; _i36 < _list36.size; ++_i36) {
                                Description _elem36;
                                _elem36 = new Description();
                                _elem36.read(iprot);
                                this.success.add(_elem36);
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
            oprot.writeStructBegin(new TStruct("getFilteredServices_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Description _iter36 : this.success) {
                    _iter36.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getDevicesAndAllExplorerRoutes (none).
     */
    public static final class getDevicesAndAllExplorerRoutes_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public getDevicesAndAllExplorerRoutes_args() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getDevicesAndAllExplorerRoutes: the return value is field 0.
     */
    public static final class getDevicesAndAllExplorerRoutes_result implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Same field id and element type as getAllServices_result. Only the struct name differs,
         * and that name is not checked on read.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<DeviceServices> success;

        public getDevicesAndAllExplorerRoutes_result() {
        }

        public getDevicesAndAllExplorerRoutes_result(List<DeviceServices> success) {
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            TList _list38 = iprot.readListBegin();
                            this.success = new ArrayList<DeviceServices>(_list38.size);
                            for (int _i38 = 0; _i38 < _list38.size; ++_i38) {
                                DeviceServices _elem38;
                                _elem38 = new DeviceServices();
                                _elem38.read(iprot);
                                this.success.add(_elem38);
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
            oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (DeviceServices _iter38 : this.success) {
                    _iter38.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of getDevice: uuid is field 1.
     */
    public static final class getDevice_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * uuid is field 1, a string, present whenever it is non-null.
         */
        private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 1);
        public String uuid;

        public getDevice_args() {
        }

        public getDevice_args(String uuid) {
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
            oprot.writeStructBegin(new TStruct("getDevice_args"));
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
     * Reply of getDevice: the return value is field 0.
     */
    public static final class getDevice_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Device success;

        public getDevice_result() {
        }

        public getDevice_result(Device success) {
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
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Reads the Device only when field 0 is a struct. Otherwise success
                            // stays null and the Client throws MISSING_RESULT.
                            this.success = new Device();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDevice_result"));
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
     * Arguments of clearDiscoveredCache (none).
     */
    public static final class clearDiscoveredCache_args implements Serializable {
        private static final long serialVersionUID = 1L;

        public clearDiscoveredCache_args() {
        }

        /**
         * Expects no fields and skips anything a peer sends until STOP.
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
            oprot.writeStructBegin(new TStruct("clearDiscoveredCache_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of clearDiscoveredCache (no value).
     */
    public static final class clearDiscoveredCache_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public clearDiscoveredCache_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("clearDiscoveredCache_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of setDiscoverable: discoverable is field 1, timeout is field 2, explorerIds is field 3.
     */
    public static final class setDiscoverable_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField DISCOVERABLE_FIELD_DESC = new TField("discoverable", TType.BOOL, (short) 1);
        private static final TField TIMEOUT_FIELD_DESC = new TField("timeout", TType.I32, (short) 2);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 3);
        /**
         * Two presence flags: index 0 for discoverable, index 1 for timeout. explorerIds, being an
         * object, uses null instead.
         */
        private boolean[] __isset_vector = new boolean[2];
        public boolean discoverable;
        public int timeout;
        public List<String> explorerIds;

        public setDiscoverable_args() {
        }

        /**
         * Marks both primitives present, so a request built through this constructor always
         * carries fields 1 and 2.
         */
        public setDiscoverable_args(boolean discoverable, int timeout, List<String> explorerIds) {
            this();
            this.discoverable = discoverable;
            this.__isset_vector[0] = true;
            this.timeout = timeout;
            this.__isset_vector[1] = true;
            this.explorerIds = explorerIds;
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
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // The flag is set only when field 1 really was a boolean. A mistyped
                            // field 1 leaves discoverable false and unmarked.
                            this.discoverable = iprot.readBool();
                            this.__isset_vector[0] = true;
                        }
                        break;
                    case 2:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // readI32 yields a signed 32-bit value, so negative timeouts pass
                            // through unchanged. The flag is set only for an i32 field 2.
                            this.timeout = iprot.readI32();
                            this.__isset_vector[1] = true;
                        }
                        break;
                    case 3:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            TList _list44 = iprot.readListBegin();
                            this.explorerIds = new ArrayList<String>(_list44.size);
                            for (int _i44 = 0; _i44 < _list44.size; ++_i44) {
                                String _elem44;
                                _elem44 = iprot.readString();
                                this.explorerIds.add(_elem44);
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

        /**
         * Example: new setDiscoverable_args(true, 30, null) writes field 1 as true, field 2 as 30,
         * then STOP. The receiving reader sets both flags and leaves explorerIds null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setDiscoverable_args"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(DISCOVERABLE_FIELD_DESC);
                oprot.writeBool(this.discoverable);
                oprot.writeFieldEnd();
            }
            if (this.__isset_vector[1]) {
                oprot.writeFieldBegin(TIMEOUT_FIELD_DESC);
                oprot.writeI32(this.timeout);
                oprot.writeFieldEnd();
            }
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String _iter44 : this.explorerIds) {
                    oprot.writeString(_iter44);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of setDiscoverable (no value).
     */
    public static final class setDiscoverable_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public setDiscoverable_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setDiscoverable_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of verifyConnectivity: devices is field 1.
     */
    public static final class verifyConnectivity_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField DEVICES_FIELD_DESC = new TField("devices", TType.LIST, (short) 1);
        public List<Device> devices;

        public verifyConnectivity_args() {
        }

        public verifyConnectivity_args(List<Device> devices) {
            this();
            this.devices = devices;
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Each list element is read as a new Device. The list holds exactly
                            // the count given in the header.
                            TList _list46 = iprot.readListBegin();
                            this.devices = new ArrayList<Device>(_list46.size);
                            for (int _i46 = 0; _i46 < _list46.size; ++_i46) {
                                Device _elem46;
                                _elem46 = new Device();
                                _elem46.read(iprot);
                                this.devices.add(_elem46);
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
            oprot.writeStructBegin(new TStruct("verifyConnectivity_args"));
            if (this.devices != null) {
                oprot.writeFieldBegin(DEVICES_FIELD_DESC);
                // The header records STRUCT elements and the list's current size. Each Device then
                // writes itself.
                oprot.writeListBegin(new TList(TType.STRUCT, this.devices.size()));
                for (Device _iter46 : this.devices) {
                    _iter46.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of verifyConnectivity (no value).
     */
    public static final class verifyConnectivity_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public verifyConnectivity_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("verifyConnectivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of whisperlinkConsumerInit: appId is field 1.
     */
    public static final class whisperlinkConsumerInit_args implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * appId is field 1, a string, omitted when null.
         */
        private static final TField APP_ID_FIELD_DESC = new TField("appId", TType.STRING, (short) 1);
        public String appId;

        public whisperlinkConsumerInit_args() {
        }

        public whisperlinkConsumerInit_args(String appId) {
            this();
            this.appId = appId;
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
                            this.appId = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_args"));
            if (this.appId != null) {
                oprot.writeFieldBegin(APP_ID_FIELD_DESC);
                oprot.writeString(this.appId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of whisperlinkConsumerInit (no value).
     */
    public static final class whisperlinkConsumerInit_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public whisperlinkConsumerInit_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of registerCallback: callbackName is field 1, internalTransport is field 2, accessLevel is field 3, version is field 4, security is field 5.
     */
    public static final class registerCallback_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField CALLBACK_NAME_FIELD_DESC = new TField("callbackName", TType.STRING, (short) 1);
        private static final TField INTERNAL_TRANSPORT_FIELD_DESC = new TField("internalTransport", TType.STRING, (short) 2);
        private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 3);
        private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 4);
        private static final TField SECURITY_FIELD_DESC = new TField("security", TType.I32, (short) 5);
        /**
         * Three presence flags for the three primitives: index 0 for accessLevel, index 1 for
         * version, index 2 for security. The two strings use null for absence.
         */
        private boolean[] __isset_vector = new boolean[3];
        public String callbackName;
        public String internalTransport;
        public int accessLevel;
        public short version;
        public int security;

        public registerCallback_args() {
        }

        /**
         * Marks all three primitives present, so requests made through this constructor always
         * carry fields 3, 4 and 5.
         */
        public registerCallback_args(String callbackName, String internalTransport, int accessLevel, short version, int security) {
            this();
            this.callbackName = callbackName;
            this.internalTransport = internalTransport;
            this.accessLevel = accessLevel;
            this.__isset_vector[0] = true;
            this.version = version;
            this.__isset_vector[1] = true;
            this.security = security;
            this.__isset_vector[2] = true;
        }

        /**
         * Reads up to five fields. The two strings are kept when typed STRING, and each primitive
         * is kept and flagged only when its wire type matches: I32, I16, I32.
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.callbackName = iprot.readString();
                        }
                        break;
                    case 2:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.internalTransport = iprot.readString();
                        }
                        break;
                    case 3:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.accessLevel = iprot.readI32();
                            this.__isset_vector[0] = true;
                        }
                        break;
                    case 4:
                        if (field.type != TType.I16) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // version is read with readI16 into a short, matching the I16 type the
                            // writer declares. A field 4 sent as i32 would be skipped.
                            this.version = iprot.readI16();
                            this.__isset_vector[1] = true;
                        }
                        break;
                    case 5:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            this.security = iprot.readI32();
                            this.__isset_vector[2] = true;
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
         * Writes fields in id order 1 to 5, each only if present. Strings are checked for null and
         * primitives by their flags.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerCallback_args"));
            if (this.callbackName != null) {
                oprot.writeFieldBegin(CALLBACK_NAME_FIELD_DESC);
                oprot.writeString(this.callbackName);
                oprot.writeFieldEnd();
            }
            if (this.internalTransport != null) {
                oprot.writeFieldBegin(INTERNAL_TRANSPORT_FIELD_DESC);
                oprot.writeString(this.internalTransport);
                oprot.writeFieldEnd();
            }
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
                oprot.writeI32(this.accessLevel);
                oprot.writeFieldEnd();
            }
            if (this.__isset_vector[1]) {
                oprot.writeFieldBegin(VERSION_FIELD_DESC);
                oprot.writeI16(this.version);
                oprot.writeFieldEnd();
            }
            if (this.__isset_vector[2]) {
                oprot.writeFieldBegin(SECURITY_FIELD_DESC);
                oprot.writeI32(this.security);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of registerCallback: the return value is field 0.
     */
    public static final class registerCallback_result implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public DeviceCallback success;

        public registerCallback_result() {
        }

        public registerCallback_result(DeviceCallback success) {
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
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Reads the returned DeviceCallback into a new object only when field
                            // 0 is a struct. Otherwise success stays null.
                            this.success = new DeviceCallback();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerCallback_result"));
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
     * Arguments of deregisterCallback: deviceCallback is field 1.
     */
    public static final class deregisterCallback_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField DEVICE_CALLBACK_FIELD_DESC = new TField("deviceCallback", TType.STRUCT, (short) 1);
        public DeviceCallback deviceCallback;

        public deregisterCallback_args() {
        }

        public deregisterCallback_args(DeviceCallback deviceCallback) {
            this();
            this.deviceCallback = deviceCallback;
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
                            // Builds a fresh DeviceCallback from field 1 only when it is a struct.
                            // Otherwise the handler receives null.
                            this.deviceCallback = new DeviceCallback();
                            this.deviceCallback.read(iprot);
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
            oprot.writeStructBegin(new TStruct("deregisterCallback_args"));
            if (this.deviceCallback != null) {
                oprot.writeFieldBegin(DEVICE_CALLBACK_FIELD_DESC);
                this.deviceCallback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of deregisterCallback (no value).
     */
    public static final class deregisterCallback_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public deregisterCallback_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of registerDataExporter: dataExporter is field 1, dataExporterForServiceIds is field 2.
     */
    public static final class registerDataExporter_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", TType.STRUCT, (short) 1);
        private static final TField DATA_EXPORTER_FOR_SERVICE_IDS_FIELD_DESC = new TField("dataExporterForServiceIds", TType.LIST, (short) 2);
        public Description dataExporter;
        public List<String> dataExporterForServiceIds;

        public registerDataExporter_args() {
        }

        public registerDataExporter_args(Description dataExporter, List<String> dataExporterForServiceIds) {
            this();
            this.dataExporter = dataExporter;
            this.dataExporterForServiceIds = dataExporterForServiceIds;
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
                            this.dataExporter = new Description();
                            this.dataExporter.read(iprot);
                        }
                        break;
                    case 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                        } else {
                            // Reads the service id list with the header's count, adding strings in
                            // wire order. An empty header gives an empty list, not null.
                            TList _list57 = iprot.readListBegin();
                            this.dataExporterForServiceIds = new ArrayList<String>(_list57.size);
                            for (int _i57 = 0; _i57 < _list57.size; ++_i57) {
                                String _elem57;
                                _elem57 = iprot.readString();
                                this.dataExporterForServiceIds.add(_elem57);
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
            oprot.writeStructBegin(new TStruct("registerDataExporter_args"));
            if (this.dataExporter != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
                this.dataExporter.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.dataExporterForServiceIds != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FOR_SERVICE_IDS_FIELD_DESC);
                // The header's element type is STRING and its size matches the number of ids
                // written after it.
                oprot.writeListBegin(new TList(TType.STRING, this.dataExporterForServiceIds.size()));
                for (String _iter57 : this.dataExporterForServiceIds) {
                    oprot.writeString(_iter57);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of registerDataExporter (no value).
     */
    public static final class registerDataExporter_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public registerDataExporter_result() {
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
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerDataExporter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments of deregisterDataExporter: dataExporter is field 1.
     */
    public static final class deregisterDataExporter_args implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", TType.STRUCT, (short) 1);
        public Description dataExporter;

        public deregisterDataExporter_args() {
        }

        public deregisterDataExporter_args(Description dataExporter) {
            this();
            this.dataExporter = dataExporter;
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
                            // The exporter Description is read into a new object only when field 1
                            // is a struct.
                            this.dataExporter = new Description();
                            this.dataExporter.read(iprot);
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
            oprot.writeStructBegin(new TStruct("deregisterDataExporter_args"));
            if (this.dataExporter != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
                this.dataExporter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of deregisterDataExporter (no value).
     */
    public static final class deregisterDataExporter_result implements Serializable {
        private static final long serialVersionUID = 1L;

        public deregisterDataExporter_result() {
        }

        /**
         * Like every reply of a void call here, this reads only to reach the STOP marker, skipping
         * any fields a peer adds.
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
            oprot.writeStructBegin(new TStruct("deregisterDataExporter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

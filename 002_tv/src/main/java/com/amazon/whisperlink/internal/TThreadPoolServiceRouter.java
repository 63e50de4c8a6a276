/*
 * Accepts incoming connections on one server transport and joins each one to a locally registered
 * service or callback by copying bytes in both directions. serve() runs the accept loop on the
 * caller's thread and hands each accepted client to a TransportConnection on a worker thread. That
 * worker validates the target through the RegistrarService, opens the service transport with a
 * bounded retry, and starts TransportBridge copy tasks on the shared TaskExecutor. The stopped_
 * flag is shared between serve(), stop() and start(): stop() then setServerTransport() then
 * start() is the order that lets a stopped router serve again.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.services.ServiceInfo;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log.LogHandler;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * This class opens a server transport to accept connections and for each accepted connection
 * creates a {@link TransportConnection} which sets up {@link TransportBridge}s between the service
 * connection and the incoming connection to route the messages from and to the service
 */
public class TThreadPoolServiceRouter {
    /**
     * Rebuilt by the constructor into "TThreadPoolServiceRouter: <CHANNEL>: ", with the channel
     * upper-cased or "null", so every log line names its channel.
     */
    private String TAG = TThreadPoolServiceRouter.class.getSimpleName();

    /**
     * Upper bound on connection attempts per incoming client; TransportConnection.run counts down
     * from it, so with 2 one retry follows a first NOT_OPEN failure on a regular service.
     */
    static final int MAX_SERVICE_START_ATTEMPTS = 2;
    /**
     * How long handleService lets registrar.startAndWait take, 30 seconds expressed in
     * milliseconds (30000).
     */
    private static long LAUNCHER_WAIT_TIME = TimeUnit.SECONDS.toMillis(30);
    /**
     * Milliseconds passed to transportBridgePool.shutDown before it forces the pool down, within
     * the TOTAL_TIMEOUT budget below.
     */
    private static final long TIMEOUT_BEFORE_FORCE = 2000;
    private static final long TOTAL_TIMEOUT = 5000;
    /**
     * Shared across threads: stop() sets it, start() clears it, and the accept loop reads it
     * before and after every accept().
     */
    private final AtomicBoolean stopped_ = new AtomicBoolean();
    private TServerTransport serverTransport_;
    /**
     * Runs every TransportBridge; its thread count is also logged per forwarded connection.
     */
    private TaskExecutor transportBridgePool;
    private final boolean isSecure;
    private final RegistrarService registrar;
    private final String channel;
    /**
     * serve() shuts the bridge pool down after its loop only when this is true; the constructor
     * sets it false.
     */
    private boolean shutdownExecutor;

    public TThreadPoolServiceRouter(TServerTransport serverTransport, RegistrarService registrar,
                                    boolean isSecure, TaskExecutor transportBridgeExecutorService,
                                    String channel) {
        TAG = String.format("%s: %s: ", TAG, (channel == null ? "null" : channel.toUpperCase()));
        this.isSecure = isSecure;

        this.shutdownExecutor = false;
        this.transportBridgePool = transportBridgeExecutorService;
        this.registrar = registrar;
        this.serverTransport_ = serverTransport;
        this.channel = channel;
    }

    /**
     * A transport may be replaced only while none is set or after stop(); replacing a live one
     * throws IllegalStateException naming the channel and security mode.
     */
    public void setServerTransport(TServerTransport serverTransport) {
        if ((serverTransport_ == null) || stopped_.get()) {
            this.serverTransport_ = serverTransport;
        } else {
            throw new IllegalStateException(
                    "Cannot reset an active server transport for channel :" + this.channel
                            + ". is secure? :" + this.isSecure);
        }
    }

    public String getChannel() {
        return this.channel;
    }

    public boolean isSecure() {
        return this.isSecure;
    }

    public boolean isStopped() {
        return stopped_.get();
    }

    /**
     * Blocks the calling thread until the router is stopped or the server socket fails.
     * Socket-level failures (type 6) and anything unexpected propagate to the caller; other accept
     * failures are counted and the loop keeps going.
     */
    public void serve() throws TTransportException {
        // Serving needs a non-stopped router and a transport; otherwise any existing transport is
        // interrupted before the IllegalStateException is thrown.
        if (stopped_.get() || serverTransport_ == null) {
            stopServerTransport();
            throw new IllegalStateException(
                    "Fail to serve the thread pool, stopped=" + stopped_.get() + ", serverTransport="
                            + serverTransport_);
        }
        try {
            Log.info(TAG, "Starting to listen on :" + this.channel + ": isSecure :" + this.isSecure);
            // A listen failure also interrupts the transport, so the caller gets a wrapped
            // exception with nothing left listening.
            serverTransport_.listen();
        } catch (TTransportException ttx) {
            stopServerTransport();
            throw new TTransportException("Error occurred during listening", ttx);
        }

        // This one holder is passed to every TransportConnection created by the loop, so setup
        // timers and counters from all clients collect in it until a RECORD flushes them.
        LogHandler.MetricEventHolder metricEventHolder = Log.createMetricEventHolder();

        try {
            while (!stopped_.get()) {
                TTransport client = null;
                try {
                    // accept() blocks; stop() interrupts the transport, which is how a blocked
                    // accept is woken.
                    client = serverTransport_.accept();
                    Log.info(TAG, "Accepted connection on :" + this.channel + ": isSecure :" + isSecure + ": client :" +  client);
                } catch (WPTException ttx) {
                    Log.metric(metricEventHolder, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", ttx.getType(), channel), LogHandler.Metrics.COUNTER, 1);
                    Log.info(TAG, "Incoming connection exception. Code: " + ttx.getType() +  " in " + channel + ": is secure? " + isSecure);
                    // Both branches only log and continue, so a WPTException never ends the loop;
                    // type 699 is merely logged at debug level instead of as a warning.
                    if (ttx.getType() == 699) {
                        Log.debug(TAG, "Remote side closed prematurely. Ignoring exception.");
                        continue;
                    }
                    Log.warning(TAG, "Incoming connection failed: ", ttx);
                    continue;
                } catch (TTransportException ttx) {
                    Log.metric(metricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", ttx.getType(), channel), LogHandler.Metrics.COUNTER, 1);
                    Log.info(TAG, "Incoming connection failed during accept :" + ttx.getType(), ttx);
                    // 6 is Socket exception
                    if (ttx.getType() == 6) {
                        Log.info(TAG, "Server Socket exception. Exiting accept()");
                        throw ttx;
                    }
                    // Any other transport failure type is treated as a single bad client and
                    // accepting resumes.
                    continue;
                }

                // stop() may have run while accept() was blocked; a client accepted in that window
                // is closed here instead of being routed.
                if (stopped_.get()) {
                    if (client != null && client.isOpen()) {
                        client.close();
                    }
                    return;   // do not continue to process the client
                }
                String connectionMetricName = null;
                try {
                    // Starts the setup timer that TransportConnection.run stops on success or
                    // removes on failure; the name is null when client is null.
                    connectionMetricName = TThreadPoolServiceRouter.generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                    Log.metric(metricEventHolder, connectionMetricName, LogHandler.Metrics.START_TIMER, 0);
                    Log.metric(metricEventHolder, TThreadPoolServiceRouter.generateMetricName(client, "ROUTER_ACCEPT_"), LogHandler.Metrics.COUNTER, 1);
                    TransportConnection transportConnection = new TransportConnection(client);
                    transportConnection.setMetricEventHolder(metricEventHolder);
                    // The connection is set up on a worker thread so the accept loop returns to
                    // accept() at once.
                    ThreadUtils.runInWorker(TAG+generateTransportConnectionThreadName(client), transportConnection);
                } catch (RejectedExecutionException e) {
                    // A rejected hand-off means no worker will close the timer, so it is removed
                    // and the holder recorded here.
                    Log.metric(metricEventHolder, connectionMetricName, LogHandler.Metrics.REMOVE_TIMER, 0);
                    Log.metric(metricEventHolder, null, LogHandler.Metrics.RECORD, 0);
                    Log.error(TAG, "Execution Rejected, this should not be possible if shutdowns are called correctly", e);
                    // Only a WhisperLink transport can carry a response code; it gets 504 before
                    // the socket is closed.
                    if (client instanceof TWhisperLinkTransport) {
                        TWhisperLinkTransport twlClient = (TWhisperLinkTransport) client;
                        twlClient.setResponseCode(504);
                    }
                    if (client != null && client.isOpen()) {
                        client.close();
                    }
                }
            }
        } catch (Exception x) {
            // Logs and rethrows unchanged; the finally block still records pending metrics on this
            // path.
            Log.warning(TAG, "Exception while Serving...", x);
            throw x;
        } finally {
            try {
                Log.metric(metricEventHolder, null, LogHandler.Metrics.RECORD, 0);
            } catch (Exception e) {
                Log.error(TAG, "Metrics bug", e);
            }
        }

        // Reached only when the loop ends normally because stopped_ became true.
        if (shutdownExecutor) {
            transportBridgePool.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
        }
    }

    /**
     * Interrupts rather than closes, which unblocks accept(); setServerTransport() can then
     * replace the transport once stopped_ is set.
     */
    private void stopServerTransport() {
        if (serverTransport_ != null) {
            Log.debug(TAG, "Server socket stopping :" + this.channel + ": is secure? :" + this.isSecure);
            serverTransport_.interrupt();
        } else {
            Log.debug(TAG, "Server socket null when stopping :" + this.channel + ": is secure? :" + this.isSecure);
        }
    }

    /**
     * compareAndSet makes only the first of concurrent stop() calls interrupt the transport; later
     * ones just log.
     */
    public void stop() {
        if (stopped_.compareAndSet(false, true)) {
            Log.debug(TAG, "stop(), secure=" + isSecure);
            stopServerTransport();
        } else {
            Log.debug(TAG, "stop(), server socket already closed, secure=" + isSecure);
        }
    }

    /**
     * Clears the stopped flag so serve() may be called again; it does not start listening by
     * itself.
     */
    public void start() {
        stopped_.compareAndSet(true, false);
    }

    public boolean hasTWhisperLinkTransport() {
        return (serverTransport_ instanceof TWhisperLinkServerTransport);
    }

    /**
     * For a WhisperLink client the name is identifier + package of the service id + "_" + channel,
     * e.g. "ROUTER_ACCEPT_" with package p and channel c gives "ROUTER_ACCEPT_p_c". Any other
     * transport yields only its class's simple name, and null yields null.
     */
    private static String generateMetricName(TTransport client, String metricsIdentifier) {
        if (client == null) {
            return null;
        }

        if (!(client instanceof TWhisperLinkTransport)) {
            return client.getClass().getSimpleName();
        }
        TWhisperLinkTransport twlClient = (TWhisperLinkTransport) client;
        String channel = twlClient.getChannel();
        String packageName = WhisperLinkUtil.extractPackageName(twlClient.getServiceId());
        return String.format("%s%s_%s", metricsIdentifier, packageName, channel);
    }

    /**
     * Produces "_ConnId=<connection identifier>" for WhisperLink clients and "_ConnId=?"
     * otherwise; serve() appends it to TAG to name the worker.
     */
    private static String generateTransportConnectionThreadName(TTransport client) {
        String transportConnectionThreadName = "_ConnId=";
        if (client instanceof TWhisperLinkTransport) {
            return transportConnectionThreadName + ((TWhisperLinkTransport)client).getConnectionIdentifier();
        }
        return transportConnectionThreadName + "?";
    }

    /**
     * One-directional copier: reads from in_ and writes to out_ until the input ends or fails,
     * then closes both transports. executeConnection starts one per direction, so each connection
     * owns two (or three) bridges.
     */
    private static class TransportBridge implements Runnable {
        private static final String TAG = "TThreadPoolServiceRouter.TransportBridge";
        private final TTransport in_;
        private final TTransport out_;
        private final String ident_;
        private final String metricName;
        private final LogHandler.MetricEventHolder MetricEventHolder;

        public TransportBridge(TTransport in, TTransport out, String ident) {
            in_ = in;
            out_ = out;
            ident_ = ident;
            // Named from the reading side, so the two bridges of one connection time under
            // different names when only one side is a WhisperLink transport.
            metricName = TThreadPoolServiceRouter.generateMetricName(in, "SERVER_METHOD_CALL_PROCESSING_TIME_");
            this.MetricEventHolder = Log.createMetricEventHolder();
        }

        @Override
        public void run() {
            Log.debug(TAG, "Starting bridge " + ident_ + ", in=" + in_
                    + ", out_=" + out_);
            // With a null end nothing is copied and, since the finally is inside this check,
            // nothing is closed either.
            if (in_ != null && out_ != null) {
                try {
                    byte[] buffer;
                    buffer = new byte[4 * 1024];
                    int rc;
                    // Copies up to 4096 bytes per read and flushes each chunk before reading
                    // again, timing each chunk's write and flush; a read returning 0 or less ends
                    // the copy.
                    while ((rc = in_.read(buffer, 0, buffer.length)) > 0) {
                        Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.START_TIMER, 0);
                        out_.write(buffer, 0, rc);
                        out_.flush();
                        Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.STOP_TIMER, 0);
                    }
                } catch (TTransportException e) {
                    Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.REMOVE_TIMER, 0);
                    // EOF and NOT_OPEN are the ordinary ways a peer ends a connection, so they log
                    // at debug; other transport types log as errors.
                    if (e.getType() == TTransportException.END_OF_FILE) {
                        Log.debug(TAG, ident_ + " closed connection. EOF Reached. Message : " + e.getMessage());
                    } else if (e.getType() == TTransportException.NOT_OPEN) {
                        Log.debug(TAG, ident_ + " closed connection. Socket Not Open. Message : " + e.getMessage());
                    } else {
                        Log.error(TAG, "Transport error on " + ident_, e);
                    }
                } catch (Exception e) {
                    Log.metric(MetricEventHolder, metricName, LogHandler.Metrics.REMOVE_TIMER, 0);
                    Log.error(TAG, "Error occurred during processing of message in " + ident_ + " message:"+ e.getMessage(), e);
                } finally {
                    // Closes both ends whatever the outcome, so the transport shared with the
                    // opposite-direction bridge is closed here as well.
                    out_.close();
                    in_.close();
                    Log.metric(MetricEventHolder, null, LogHandler.Metrics.RECORD, 0);
                }
            }
        }
    }

    /**
     * Non-static so it can use the router's registrar, bridge pool, channel and isSecure. Its run
     * method validates the requested service, connects to it with retry, and on failure closes
     * both sides.
     */
    class TransportConnection implements Runnable {
        private final TTransport client;
        private LogHandler.MetricEventHolder MetricEventHolder = null;

        public TransportConnection(TTransport client) {
            this.client = client;
        }

        public void setMetricEventHolder(LogHandler.MetricEventHolder MetricEventHolder) {
            this.MetricEventHolder = MetricEventHolder;
        }

        @Override
        public void run() {
            // Both transports stay open on success because the bridges then own them and close
            // them when copying ends; the catch block closes them only on failure.
            TTransport service = null;
            TTransport associatedServiceTransport = null;
            String connectionMetricName = TThreadPoolServiceRouter.generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");

            try {
                if (client instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport twltClient = (TWhisperLinkTransport) client;
                    // insert this information into the registrar
                    registrar.deviceFoundFromConnection(twltClient.getDeviceFromHeader(), twltClient.getServicesHash());

                    String serviceIdentifier = twltClient.getServiceId();
                    Log.info(TAG, String
                            .format("Forwarding connection to Service: %s from Device: %s Connection Id: %s Channel: %s Threads: %d",
                                    serviceIdentifier, twltClient.getUUID(), twltClient.getConnectionIdentifier(), twltClient.getChannel(), transportBridgePool.getNumThreadsInUse()));

                    // Throws, with a response code already set on the client, when the service is
                    // missing or not allowed for this caller; that exception skips the retry loop
                    // and reaches the outer catch.
                    Description serviceDescription = validateServiceOrCallbackDescription(serviceIdentifier, twltClient);

                    boolean executionSucceeds = false;
                    boolean retriableFailure = false;
                    // Cleared for callbacks so a failed callback connection is never retried.
                    boolean isExistingService = true;

                    int flags = serviceDescription.getFlags();

                    // Trace with MAX 2: first pass retry becomes 1; a NOT_OPEN failure on a
                    // service deregisters it and, because retry > 0, loops; the second pass sets
                    // retry to 0, so a second failure breaks out and the check below sends 500.
                    int retry = MAX_SERVICE_START_ATTEMPTS;
                    while (true) {
                        retry --;
                        if (WhisperLinkUtil.isCallback(serviceDescription)) {
                            service = handleCallback(twltClient, serviceIdentifier, flags);
                            isExistingService = false;
                        } else {
                            service = handleService(twltClient, serviceIdentifier, flags);
                            // The associated route is fetched only when the client carries an
                            // associated transport, and executeConnection checks that again before
                            // opening it.
                            if (twltClient.hasAssociatedTransport()) {
                                associatedServiceTransport = registrar.getInternalRoute(serviceIdentifier, flags);
                            }
                        }

                        try {
                            executeConnection(twltClient, service, associatedServiceTransport);
                            // double check if the service sent a proper response back
                            twltClient.checkAndWrite();
                            // checkAndWrite runs before success is declared, so a failure there is
                            // handled by the same catch blocks as a failed connect.
                            executionSucceeds = true;
                            Log.metric(MetricEventHolder, connectionMetricName, LogHandler.Metrics.STOP_TIMER, 0);
                            break;
                        } catch (WPTException wpte) {
                            Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", wpte.getType(), TThreadPoolServiceRouter.this.channel), LogHandler.Metrics.COUNTER, 1);
                            Log.metric(MetricEventHolder, connectionMetricName, LogHandler.Metrics.REMOVE_TIMER, 0);
                            // Type 1002 becomes 503 and every other type 500, including the 1001
                            // thrown by executeConnection when the bridge pool rejects work; the
                            // exception is not retried.
                            switch (wpte.getType()) {
                                case 1002:
                                    twltClient.setResponseCode(503);
                                    break;
                                default:
                                    twltClient.setResponseCode(500);
                                    break;
                            }
                            throw wpte;
                        } catch (TTransportException e) {
                            Log.metric(MetricEventHolder, connectionMetricName, LogHandler.Metrics.REMOVE_TIMER, 0);
                            // Only NOT_OPEN, a failed connect, is retriable; the route is
                            // deregistered first so the next pass goes through the registrar
                            // again.
                            if (e.getType() == TTransportException.NOT_OPEN) {
                                // if and only if a client could not connect to the remote service, we allow a retry
                                retriableFailure = true;
                                Log.info(TAG, "Unable to connect to service, deregistering: " +
                                        serviceDescription);
                                if (WhisperLinkUtil.isCallback(serviceDescription)) {
                                    Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", "CALLBACK_NOT_PRESENT", channel), LogHandler.Metrics.COUNTER, 1);
                                    registrar.deregisterCallback(serviceDescription.getSid());
                                } else {
                                    Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", "SERVICE_NOT_PRESENT", channel), LogHandler.Metrics.COUNTER, 1);
                                    registrar.deregisterService(serviceDescription);
                                }
                            } else {
                                // for all other failures, we throw an internal error because we may have already
                                // done a partial write which could render the connection unusable
                                Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", e.getType(), channel), LogHandler.Metrics.COUNTER, 1);
                                twltClient.setResponseCode(500);
                                throw e;
                            }
                        }

                        // Stops on success, on any callback, on a non-retriable failure, or once
                        // the attempts are used up.
                        if (!isExistingService || !retriableFailure || retry <= 0) {
                            break;
                        }
                    }

                    // Retriable failures end the loop without throwing, so this turns an exhausted
                    // service retry, or a failed callback, into a 500 and an exception.
                    if (!executionSucceeds && (retry <= 0 || !isExistingService)) {
                        twltClient.setResponseCode(500);
                        throw new TTransportException("Can't connect to the service after retry, sid="
                                + serviceIdentifier);
                    }

                } else {
                    // A client that is not a WhisperLink transport cannot be routed; the outer
                    // catch closes it.
                    throw new TTransportException(
                            "Wrong TTransport returned from server.  Does not implement TWhisperLinkTransport.");
                }
            } catch (Exception e) {
                Log.info(TAG, "Connection received but execution failed", e);
                // Cleanup on any failure: the service transport, if one was obtained, and the
                // client are closed so neither leaks.
                if (service != null) {
                    service.close();
                }
                if (client != null) {
                    client.close();
                }
            } finally {
                // Flushes the serve loop's shared holder, so records from different connections
                // may include each other's pending entries.
                Log.metric(MetricEventHolder, null, LogHandler.Metrics.RECORD, 0);
            }
        }

        /**
         * Asks the registrar to start the service and waits up to LAUNCHER_WAIT_TIME, then needs a
         * route; no route sets 404 and throws.
         */
        private TTransport handleService(TWhisperLinkTransport twltClient, String sid, int flags) throws TTransportException, InterruptedException {
            registrar.startAndWait(sid, LAUNCHER_WAIT_TIME);
            TTransport service = registrar.getInternalRoute(sid, flags);
            if (service == null) {
                Log.warning(TAG, "Service is null: " + sid);
                twltClient.setResponseCode(404);
                throw new TTransportException("No running service found for connection, sid="
                        + sid);
            }
            return service;
        }

        /**
         * Callbacks are not started, only looked up; a missing route deregisters the callback
         * before the 404.
         */
        private TTransport handleCallback(TWhisperLinkTransport twltClient, String sid, int flags) throws TTransportException {
            TTransport service = registrar.getInternalRoute(sid, flags);
            if (service == null) {
                registrar.deregisterCallback(sid);
                twltClient.setResponseCode(404);
                throw new TTransportException("No running callback found for connection, sid="
                        + sid);
            }
            return service;
        }

        /**
         * Checks run in this order and the first failure wins: unknown sid gives 404, symmetric
         * discovery from an unknown device 505, local-only service 404, encryption mismatch 404,
         * disallowed direct app connection 506.
         */
        private Description validateServiceOrCallbackDescription(
                String sid,
                TWhisperLinkTransport twltClient) throws
                TException {
            Description description = registrar.getServiceDescription(sid);
            if (description == null) {
                twltClient.setResponseCode(404);
                throw new TTransportException(
                        "No runnable service found for sid=" + sid);
            }

            ServiceInfo serviceInfo = new ServiceInfo(description);
            final String deviceUuid = twltClient.getUUID();

            boolean requireSymmetry = serviceInfo.requireSymmetricDiscovery();
            Log.debug(TAG, "Service: " + serviceInfo.getServiceId() + " requires symmetric discovery="
                    + requireSymmetry);

            // Symmetric discovery requires the calling device to be already known locally by its
            // UUID.
            if (requireSymmetry && WhisperLinkUtil.getDevice(deviceUuid) == null) {
                twltClient.setResponseCode(505);
                throw new TTransportException(TTransportException.UNKNOWN,
                        "Incoming connection is from unknown device=" + deviceUuid);
            }

            if (serviceInfo.isLocalAccessLevel()) {
                twltClient.setResponseCode(404);
                throw new TTransportException(
                        "Local service " + sid + " can't be executed from remote device!");
            }

            boolean serviceRequiresSecure = serviceInfo.requireExternalEncryption();
            // Equality, not a one-way test: a service that does not require encryption is also
            // refused on a secure router, with the same message.
            if (serviceRequiresSecure != isSecure) {
                twltClient.setResponseCode(404);
                throw new TTransportException(
                        "This service requires a secure connection.");
            }

            if (twltClient.isDirectAppConnectionRequested() &&
                    !WhisperLinkUtil.serviceAllowsDirectConnection(description.flags)) {
                twltClient.setResponseCode(506);
                throw new TTransportException(TTransportException.UNKNOWN,
                        "Service does not allow direct application connection");
            }

            return description;
        }

        /**
         * Headers are forwarded to a WhisperLink service before open() and the service's headers
         * copied back to the client after it, so the service sees the caller's headers when it
         * connects.
         */
        private void executeConnection(TWhisperLinkTransport twltClient, TTransport service,
                                       TTransport associatedService) throws TException {
            if (service instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport tService = (TWhisperLinkTransport) service;
                tService.writeConnectionHeaders(twltClient);
            }

            // A NOT_OPEN failure here is the retriable case in run.
            service.open();

            if (service instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport tService = (TWhisperLinkTransport) service;
                twltClient.writeResponseHeaders(tService);
            }

            // Bridges are submitted only after open succeeds; the first two cover client to
            // service and service to client.
            try {
                // setup the bridge for connecting the application to the service and back
                transportBridgePool
                        .execute("Ext-Svc:" + twltClient.getConnectionIdentifier(), new TransportBridge(
                                twltClient, service, "External->Service Connection Id: " + twltClient.getConnectionIdentifier()));

                transportBridgePool
                        .execute("Svc-Ext:" + twltClient.getConnectionIdentifier(), new TransportBridge(
                                        service, twltClient, "Service->External Connection Id: " + twltClient.getConnectionIdentifier())
                        );
                // The third bridge copies only from the client's associated transport to the
                // associated service; no reverse bridge is started for it.
                if (associatedService != null && twltClient.hasAssociatedTransport()) {
                    associatedService.open();
                    transportBridgePool.execute("Assoc-Svc:" + twltClient.getConnectionIdentifier(), new TransportBridge(twltClient.getAssociatedTransport(),
                            associatedService, "External(Associated)->Service"));
                }
            } catch (RejectedExecutionException e) {
                Log.error(TAG, "Transport bridge thread pool full. Connection Id: " + twltClient.getConnectionIdentifier() + " Cannot execute connection :" + e.getMessage());
                // Rejection becomes WPTException 1001, which run maps to response code 500.
                throw new WPTException(1001);
            }
        }
    }
}

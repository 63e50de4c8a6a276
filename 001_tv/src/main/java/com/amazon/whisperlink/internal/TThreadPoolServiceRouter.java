/*
 * Accepts client connections on one channel's server transport and hands each one to its own
 * worker thread. That thread checks the requested service or callback against the registrar and
 * gets an internal route to it, starting the service if needed. It then copies bytes in both
 * directions through TransportBridge tasks on the shared bridge pool. serve() runs the blocking
 * accept loop until stop() sets the shared stopped_ flag and interrupts the transport, and start()
 * clears the flag so serve() can run again. Each accepted connection shares the loop's metric
 * holder. Failures set a response code on the client transport before it is closed.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.services.ServiceInfo;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log.LogHandler.MetricEventHolder;
import com.amazon.whisperlink.util.Log.LogHandler.Metrics;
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

public class TThreadPoolServiceRouter {
    /**
     * Wait passed to registrar.startAndWait when a service must be launched for a connection: 30
     * seconds expressed as 30000 milliseconds.
     */
    private static long LAUNCHER_WAIT_TIME = TimeUnit.SECONDS.toMillis(30);
    /**
     * The constructor rebuilds this with the upper-cased channel, so channel "abc" gives
     * "TThreadPoolServiceRouter: ABC: ".
     */
    private String TAG = TThreadPoolServiceRouter.class.getSimpleName();

    private TServerTransport serverTransport_;
    private final boolean isSecure;
    /**
     * Read by the thread running serve() and written by stop() and start() from other threads. The
     * compareAndSet in stop() lets only the first caller interrupt the transport.
     */
    private final AtomicBoolean stopped_ = new AtomicBoolean();
    private TaskExecutor transportBridgePool;
    /**
     * The constructor sets this to false, and serve() shuts the bridge pool down on exit only when
     * it is true.
     */
    private boolean shutdownExecutor;
    /** The object to which we route the requests from the clients. */
    private final RegistrarService registrar;
    /**
     * May be null; TAG then shows "null" instead of an upper-cased name.
     */
    private final String channel;

    /* Try only 2 times to start the service */
    static final int MAX_SERVICE_START_ATTEMPTS = 2;

    // allowing 5 sec for clean shutdown
    private static final long TIMEOUT_BEFORE_FORCE = 2 * 1000l;
    /**
     * The pair is passed to transportBridgePool.shutDown as 2000 ms before forcing and 5000 ms in
     * total.
     */
    private static final long TOTAL_TIMEOUT = 5 * 1000l;

    /**
     * Builds identifier + package + "_" + channel for WhisperLink clients, e.g. identifier
     * "ROUTER_ACCEPT_", package P and channel C give "ROUTER_ACCEPT_P_C". Other transports get
     * their class's simple name, and a null client gives null.
     */
    private static String generateMetricName(TTransport client, String metricsIdentifier){
        if(client == null){
            return null;
        }
        if(!(client instanceof TWhisperLinkTransport)) {
            return client.getClass().getSimpleName();
        }
        TWhisperLinkTransport twilClient = (TWhisperLinkTransport) client;
        String channel = twilClient.getChannel();
        String pkg = WhisperLinkUtil.extractPackageName(twilClient.getServiceId());
        return String.format("%s%s_%s", metricsIdentifier, pkg, channel);
    }

    /**
     * Suffix appended to TAG to name the worker thread, e.g. "_ConnId=?" when the client is not a
     * TWhisperLinkTransport.
     */
    private static String generateTransportConnectionThreadName(TTransport client) {
        String connIdentifier = "_ConnId=";
        if (client instanceof TWhisperLinkTransport)
            connIdentifier += (((TWhisperLinkTransport) client).getConnectionIdentifier());
        else
            connIdentifier += "?";

        return connIdentifier;
    }

    /**
     * Replacing the transport is allowed only while none is set or the router is stopped. serve()
     * needs a non-null transport before it will run.
     */
    public void setServerTransport(TServerTransport serverTransport) {
        if (serverTransport_ != null && !stopped_.get()) {
            throw new IllegalStateException("Cannot reset an active server transport for channel :" + channel
                    + ". is secure? :" + isSecure);
        }
        serverTransport_ = serverTransport;
    }

    /**
     * Interrupting the transport is how stop() and the failure paths of serve() release it. A null
     * transport is only logged.
     */
    private void stopServerTransport() {
        if (serverTransport_ != null) {
            Log.debug(TAG, "Server socket stopping :" + channel + ": is secure? :" + isSecure);
            serverTransport_.interrupt();
        } else {
            Log.debug(TAG, "Server socket null when stopping :" + channel + ": is secure? :" + isSecure);
        }
    }

    /**
     * The class that handles all the incoming connections/calls.
     * 
     * @param serverTransport A TThreadPool transport.
     * @param registrar The object offering the registry service.
     * @param isSecure If true, the handler will refuse to serve non-SSL
     * connections. If false, it will refuse to serve SSL connections.
     */
    public TThreadPoolServiceRouter(TServerTransport serverTransport, RegistrarService registrar, boolean isSecure,
            TaskExecutor transportBridgePool, String channel) {
        // Per-channel log prefix shared by this router and its connection threads, since
        // TransportConnection reads the outer TAG.
        this.TAG = String.format("%s: %s: ", TAG, channel == null ? "null" : channel.toUpperCase());
        this.isSecure = isSecure;
        this.shutdownExecutor = false;
        this.transportBridgePool = transportBridgePool;
        this.registrar = registrar;
        this.serverTransport_ = serverTransport;
        this.channel = channel;
    }

    /** Does work of serving requests. */
    public void serve() throws TTransportException {
        // serve() refuses to run after stop() until start() is called, and also with no transport.
        // It still interrupts the transport first so a half-set-up one is released.
        if (stopped_.get() || serverTransport_ == null) {
            stopServerTransport();
            throw new IllegalStateException("Fail to serve the thread pool, stopped=" + stopped_.get()
                    + ", serverTransport=" + serverTransport_);
        }
        try {
            Log.info(TAG, "Starting to listen on :" + channel + ": isSecure :" + isSecure);
            // A listen failure interrupts the transport and is rethrown wrapped, so serve() never
            // enters the loop.
            serverTransport_.listen();
        } catch (TTransportException ttx) {
            stopServerTransport();
            throw new TTransportException("Error occurred during listening", ttx);
        }

        // One holder for the whole loop. Every accepted TransportConnection receives this same
        // holder, so accept-loop metrics and per-connection metrics are recorded through it.
        MetricEventHolder holder = Log.createMetricEventHolder();

        while (true) {
            // Checked before every accept so a stop() issued between connections ends the loop
            // with a final RECORD.
            if (stopped_.get()) {
                try {
                    Log.metric(holder, null, Metrics.RECORD, 0.0);
                } catch (Exception e) {
                    Log.error(TAG, "Metrics bug", e);
                }
                // The bridge pool is shut down here only when shutdownExecutor is set, letting
                // active bridges finish before forcing.
                if (shutdownExecutor)
                    transportBridgePool.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
                return;
            }
            try {
                TTransport client = null;

                try {
                    // Blocks until a client connects or the transport is interrupted by
                    // stopServerTransport().
                    client = serverTransport_.accept();
                    Log.info(TAG, "Accepted connection on :" + channel + ": isSecure :" + isSecure + ": client :"
                            + client);
                    // stop() may land while accept() is blocked. A client returned afterwards is
                    // closed instead of served, and the break leads to the RECORD after the loop.
                    if (stopped_.get()) {
                        if (client != null && client.isOpen())
                            client.close();
                        break;
                    }
                } catch (WPTException wptex) {
                    // WPTException is handled before the general transport case so its own type is
                    // counted. For type 699 and for any other type the loop keeps accepting; only
                    // the log level differs.
                    Log.metric(holder, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", wptex.getType(), channel), Metrics.COUNTER, 1.0);
                    Log.info(TAG, "Incoming connection exception. Code: " + wptex.getType() + " in " + channel
                            + ": is secure? " + isSecure);
                    if (wptex.getType() == 699) {
                        Log.debug(TAG, "Remote side closed prematurely. Ignoring exception.");
                        continue;
                    } else {
                        Log.warning(TAG, "Incoming connection failed: ", wptex);
                        continue;
                    }
                } catch (TTransportException ttx) {
                    // Counted under the transport error type, then only type 6 ends serve() by
                    // rethrowing; every other type goes back to accept().
                    Log.metric(holder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", ttx.getType(), channel), Metrics.COUNTER, 1.0);
                    Log.info(TAG, "Incoming connection failed during accept :" + ttx.getType(), ttx);
                    if (ttx.getType() == 6) {
                        Log.info(TAG, "Server Socket exception. Exiting accept()");
                        throw ttx;
                    } else {
                        continue;
                    }
                }

                // Starts the setup timer. TransportConnection.run() builds the same name with the
                // same prefix, so its STOP_TIMER or REMOVE_TIMER closes this timer.
                String metricName = generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                Log.metric(holder, metricName, Metrics.START_TIMER, 0.0);
                Log.metric(holder, generateMetricName(client, "ROUTER_ACCEPT_"), Metrics.COUNTER, 1.0);
                // The connection shares the loop's holder, so the timer started above is visible
                // to it on the worker thread.
                TransportConnection connection = new TransportConnection(client);
                connection.setMetricEventHolder(holder);
                RejectedExecutionException ree = null;
                try {
                    // Each connection gets its own worker thread instead of a bridge pool thread.
                    ThreadUtils.runInWorker(TAG + generateTransportConnectionThreadName(client), connection);

                } catch (RejectedExecutionException e) {
                    ree = e;
                }

                // A rejected worker never runs, so the timer it would have closed is removed here.
                // The client receives code 504 and is closed, and the loop keeps accepting.
                if (ree != null) {
                    Log.metric(holder, metricName, Metrics.REMOVE_TIMER, 0.0);
                    Log.metric(holder, null, Metrics.RECORD, 0.0);
                    Log.error(TAG, "Execution Rejected, this should not be possible if shutdowns are called correctly", ree);
                    if (client instanceof TWhisperLinkTransport)
                        ((TWhisperLinkTransport) client).setResponseCode(504);
                    if (client != null && client.isOpen())
                        client.close();
                    continue;
                }

            } catch (Exception x) {
                // Any other failure records pending metrics and is rethrown, ending serve().
                Log.warning(TAG, "Exception while Serving...", x);
                try {
                    Log.metric(holder, null, Metrics.RECORD, 0.0);
                } catch (Exception e) {
                    Log.error(TAG, "Metrics bug", e);
                }
                throw x;
            } catch (Throwable t) {
                // Errors that are not Exceptions get the same final RECORD before propagating.
                try {
                    Log.metric(holder, null, Metrics.RECORD, 0.0);
                } catch (Exception e) {
                    Log.error(TAG, "Metrics bug", e);
                }
                throw t;
            }
        }
        // Reached only through the break taken when a stop arrives during accept().
        try {
            Log.metric(holder, null, Metrics.RECORD, 0.0);
        } catch (Exception e) {
            Log.error(TAG, "Metrics bug", e);
        }
    }

    /**
     * Stops the server from accepting new clients.
     */
    public void stop() {
        // Only the caller that flips false to true interrupts the transport; repeated calls just
        // log.
        if (!stopped_.compareAndSet(false, true)) {
            Log.debug(TAG, "stop(), server socket already closed, secure=" + isSecure);
        } else {
            Log.debug(TAG, "stop(), secure=" + isSecure);
            stopServerTransport();
        }
    }

    public void start() {
        // Clears a previous stop so serve() passes its precondition again; it does nothing when
        // not stopped.
        stopped_.compareAndSet(true, false);
    }

    /** Checks for pending stop() calls. */
    public boolean isStopped() {
        return stopped_.get();
    }

    public boolean hasTWhisperLinkTransport() {
        // True only when the current server transport is a TWhisperLinkServerTransport, which is
        // also the case in which accepted clients can be routed by run().
        return serverTransport_ instanceof TWhisperLinkServerTransport;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isSecure() {
        return isSecure;
    }

    /**
     * Runs on its own worker thread per accepted client. It validates the target, gets a route
     * with up to MAX_SERVICE_START_ATTEMPTS tries, and then starts the bridges that copy data.
     */
    class TransportConnection implements Runnable {

        private final TTransport client;
        /**
         * Set by serve() before the connection is started. It is the same holder the accept loop
         * uses, not one of its own.
         */
        private MetricEventHolder MetricEventHolder = null;
        /**
         * Set when no route exists so the 404 code already on the client is not replaced by 500 in
         * run().
         */
        private boolean routeNotFound = false;

        public TransportConnection(TTransport client) {
            this.client = client;
        }

        /**
         * May launch the service and wait up to LAUNCHER_WAIT_TIME for it before asking for a
         * route.
         */
        private TTransport handleService(TWhisperLinkTransport twlClient, String sid, int flags)
                throws TTransportException, InterruptedException {

            // This call may start a new instance of the service.
            registrar.startAndWait(sid, LAUNCHER_WAIT_TIME);

            // A null route means the service is not reachable even after startAndWait.
            TTransport serviceTransport = registrar.getInternalRoute(sid, flags);
            if (serviceTransport != null) {
                return serviceTransport;
            }

            Log.warning(TAG, "Service is null: " + sid);
            routeNotFound = true;
            twlClient.setResponseCode(404);
            // Built with only a message, so its Thrift type is UNKNOWN, not NOT_OPEN. run()
            // therefore does not retry and rethrows after keeping the 404.
            throw new TTransportException("No running service found for connection, sid=" + sid);
        }

        private TTransport handleCallback(TWhisperLinkTransport twlClient, String sid, int flags)
                throws TTransportException {
            // Callbacks are not started; a missing route fails at once.
            TTransport userTransport = registrar.getInternalRoute(sid, flags);

            if (userTransport != null) {
                return userTransport;
            }

            // No route to the callback: deregister it and return "not found" to the caller.
            registrar.deregisterCallback(sid);
            routeNotFound = true;

            twlClient.setResponseCode(404);

            throw new TTransportException("No running callback found for connection, sid=" + sid);
        }

        /**
         * Runs the checks in a fixed order, and the first failing one sets the code: unknown sid,
         * then unknown device when symmetric discovery is required, local-only access, an
         * encryption mismatch, and a refused direct connection.
         */
        private Description validateServiceOrCallbackDescription(String sid, TWhisperLinkTransport twlClient)
                throws TException {
            Description serviceDescription = registrar.getServiceDescription(sid);
            if (serviceDescription == null) {
                twlClient.setResponseCode(404);
                throw new TTransportException("No runnable service found for sid=" + sid);
            }
            ServiceInfo serviceInfo = new ServiceInfo(serviceDescription);

            String uuid = twlClient.getUUID();

            boolean symmetric = serviceInfo.requireSymmetricDiscovery();
            Log.debug(TAG, "Service: " + serviceInfo.getServiceId() + " requires symmetric discovery=" + symmetric);

            // With symmetric discovery the caller's device must already be known by uuid, or the
            // connection is refused with 505.
            if (symmetric) {
                if (WhisperLinkUtil.getDevice(uuid) == null) {
                    twlClient.setResponseCode(505);
                    throw new TTransportException("Incoming connection is from unknown device=" + uuid);
                }
            }

            if (serviceInfo.isLocalAccessLevel()) {
                twlClient.setResponseCode(404);
                throw new TTransportException("Local service " + sid + " can't be executed from remote device!");
            }

            // Both directions of mismatch are refused: a service requiring encryption on an
            // insecure router, and one not requiring it on a secure router.
            if (serviceInfo.requireExternalEncryption() != isSecure) {
                twlClient.setResponseCode(404);
                throw new TTransportException("This service requires a secure connection.");

            }
            // Only matters when the client asked for a direct connection; the service's flags must
            // allow it.
            if (twlClient.isDirectAppConnectionRequested() && !WhisperLinkUtil.serviceAllowsDirectConnection(serviceDescription.flags)) {
                twlClient.setResponseCode(506);
                throw new TTransportException("Service does not allow direct application connection");
            }
            return serviceDescription;
        }

        /**
         * Order matters: connection headers go to the service, the service transport is opened,
         * and response headers go back to the client, all before any bridge copies data.
         */
        private void executeConnection(TWhisperLinkTransport twlClient, TTransport serviceTransport,
                TTransport assocServiceTransport) throws TException {
            //First write back the service's protocol and transport headers to client
            if (serviceTransport instanceof TWhisperLinkTransport) {
                ((TWhisperLinkTransport) serviceTransport).writeConnectionHeaders(twlClient);
            }
            // A failure to open here propagates to run(), where a NOT_OPEN type causes
            // deregistration and a retry.
            serviceTransport.open();
            if (serviceTransport instanceof TWhisperLinkTransport) {
                twlClient.writeResponseHeaders((TWhisperLinkTransport) serviceTransport);
            }

            try {
                //create and run 2 transport bridges
                transportBridgePool.execute("Ext-Svc:" + twlClient.getConnectionIdentifier(), new TransportBridge(
                        twlClient, serviceTransport, "External->Service Connection Id: "
                                + twlClient.getConnectionIdentifier()));
                // One bridge per direction over the same two transports, so data flows both ways
                // at once.
                transportBridgePool.execute("Svc-Ext:" + twlClient.getConnectionIdentifier(),
                        new TransportBridge(serviceTransport, twlClient, "Service->External Connection Id: "
                                + twlClient.getConnectionIdentifier()));
                // The associated channel is bridged only when both a route and a client-side
                // associated transport exist, and only from client to service.
                if (assocServiceTransport != null && twlClient.hasAssociatedTransport()) {
                    assocServiceTransport.open();
                    transportBridgePool.execute("Assoc-Svc:" + twlClient.getConnectionIdentifier(),
                            new TransportBridge(twlClient.getAssociatedTransport(), assocServiceTransport,
                                    "External(Associated)->Service"));
                }
            } catch (RejectedExecutionException ree) {
                Log.error(TAG, "Transport bridge thread pool full. Connection Id: "
                        + twlClient.getConnectionIdentifier() + " Cannot execute connection :" + ree.getMessage());
                // Pool rejection becomes WPTException type 1001, which run() answers with code 500
                // because it is not 1002.
                throw new WPTException(1001);
            }
        }

        public void setMetricEventHolder(MetricEventHolder holder) {
            this.MetricEventHolder = holder;
        }
        
        @Override
        public void run() {
            TTransport serviceTransport = null;
            TTransport assocServiceTransport = null;
            // Same name as the timer started in serve(), so the STOP_TIMER and REMOVE_TIMER calls
            // below close it.
            String metricName = generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
            try {
                // Non-WhisperLink clients cannot carry a service id; the catch below closes them.
                if (!(client instanceof TWhisperLinkTransport)) {
                    throw new TTransportException("Wrong TTransport returned from server."
                            + "  Does not implement TWhisperLinkTransport.");
                }
                TWhisperLinkTransport twlClient = (TWhisperLinkTransport) client;
                // Inform device registrar about the devices from which we got connections
                registrar.deviceFoundFromConnection(twlClient.getDeviceFromHeader(), twlClient.getServicesHash());
                String sid = twlClient.getServiceId();
                Log.info(TAG, String.format("Forwarding connection to Service: %s from Device: %s Connection Id: %s " +
                        "Channel: %s Threads: %d", sid, twlClient.getUUID(), twlClient.getConnectionIdentifier(), twlClient.getChannel(), transportBridgePool.getNumThreadsInUse()));

                // Validation failures throw before the retry loop and are handled by the outer
                // catch, which closes the client.
                Description serviceDescription = validateServiceOrCallbackDescription(sid, twlClient);
                boolean executed = false;
                boolean isCallback = false;
                // Retry if the service cannot be reached
                int remainingTries = MAX_SERVICE_START_ATTEMPTS;
                // With 2 tries, a NOT_OPEN failure deregisters and tries once more. A second
                // NOT_OPEN leaves remainingTries at 0 and exits to the final error. A callback
                // sets isCallback, so it gets no second try.
                while (!executed && (remainingTries > 0) && !isCallback) {
                    try {
                        remainingTries--;
                        
                        int flags = serviceDescription.getFlags();
                        // The registrar's description decides between callback routing and service
                        // routing for the same sid.
                        if (WhisperLinkUtil.isCallback(serviceDescription)) {
                            serviceTransport = handleCallback(twlClient, sid, flags);
                            isCallback = true;
                        } else {
                            serviceTransport = handleService(twlClient, sid, flags);
                            // Route the associated transport too, if the client has one.
                            if (twlClient.hasAssociatedTransport()) {
                                // The associated transport gets its own route from a separate
                                // getInternalRoute call with the same sid and flags.
                                assocServiceTransport = registrar.getInternalRoute(sid, flags);
                            }

                        }
                        
                        executeConnection(twlClient, serviceTransport, assocServiceTransport);
                        // Called after the bridges are queued, then the setup timer is stopped and
                        // the loop ends.
                        twlClient.checkAndWrite();
                        Log.metric(MetricEventHolder, metricName, Metrics.STOP_TIMER, 0.0);
                        executed = true;
                        
                    } catch (WPTException wptEx) {
                        Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", wptEx.getType(), channel), Metrics.COUNTER, 1.0);
                        Log.metric(MetricEventHolder, metricName, Metrics.REMOVE_TIMER, 0.0);
                        // Type 1002 maps to 503 and every other WPTException type to 500, and
                        // neither is retried.
                        if (wptEx.getType() == 1002) {
                            twlClient.setResponseCode(503);
                        } else {
                            twlClient.setResponseCode(500);
                        }
                        throw wptEx;
                    } catch (TTransportException ttx) {
                        Log.metric(MetricEventHolder, metricName, Metrics.REMOVE_TIMER, 0.0);
                        // Only NOT_OPEN is retried; other failures answer the client before rethrowing.
                        if (ttx.getType() == TTransportException.NOT_OPEN) {
                            // The unreachable target is deregistered before the next try, so the
                            // next attempt starts fresh; a service is launched again by
                            // startAndWait in handleService.
                            Log.info(TAG, "Unable to connect to service, deregistering: " + serviceDescription);
                            if (WhisperLinkUtil.isCallback(serviceDescription)) {
                                Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_",
                                        "CALLBACK_NOT_PRESENT", channel), Metrics.COUNTER, 1.0);
                                registrar.deregisterCallback(serviceDescription.getSid());
                            } else {
                                Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_",
                                        "SERVICE_NOT_PRESENT", channel), Metrics.COUNTER, 1.0);
                                registrar.deregisterService(serviceDescription);
                            }
                        } else {
                            Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", ttx.getType(), channel), Metrics.COUNTER, 1.0);
                            // A 404 set because no route existed is kept; other transport errors
                            // answer 500.
                            if (!routeNotFound) twlClient.setResponseCode(500);
                            throw ttx;
                        }

                    }
                }
                // Reached when both tries hit NOT_OPEN, or a callback hit it once, without the
                // connection being executed.
                if (!executed && (remainingTries == 0 || isCallback)) {
                    twlClient.setResponseCode(500);
                    throw new TTransportException("Can't connect to the service after retry, sid=" + sid);
                }
            } catch (Exception ex) {
                // Failures after the route was obtained also close the service transport, and the
                // client is always closed.
                Log.info(TAG, "Connection received but execution failed", ex);
                if (serviceTransport != null) {
                    serviceTransport.close();
                }
                if (client != null) {
                    client.close();
                }
            } finally {
                // Always records, so the shared holder is flushed whether or not the connection
                // succeeded.
                Log.metric(MetricEventHolder, null, Metrics.RECORD, 0.0);
            }
        }
    }

    /**
     * Copies bytes one way from in_ to out_ until end of stream or an error. Its two ends are the
     * same objects the opposite bridge uses.
     */
    private static class TransportBridge implements Runnable {
        private static final String TAG = TThreadPoolServiceRouter.class.getSimpleName() + ".TransportBridge";
        private final TTransport in_, out_;
        private final String ident_;
        private final String metricName;
        private final MetricEventHolder MetricEventHolder;
        public TransportBridge(TTransport in, TTransport out, String ident) {
            in_ = in;
            out_ = out;
            ident_ = ident;
            // Named after the source transport: the client's package and channel for the inbound
            // bridge, or the class name when the source is not a WhisperLink transport.
            metricName = generateMetricName(in, "SERVER_METHOD_CALL_PROCESSING_TIME_");
            // Each bridge has its own holder, separate from the accept loop's, because it runs on
            // a pool thread.
            MetricEventHolder = Log.createMetricEventHolder();
        }

        @Override
        public void run() {
            Log.debug(TAG, "Starting bridge " + ident_ + ", in=" + in_ + ", out_=" + out_);

            // Returning here happens before the try, so the finally block does not run and neither
            // transport is closed.
            if (in_ == null || out_ == null)
                return;

            final int buf_size = 4096;
            byte[] buf = new byte[buf_size];

            try {
                while (true) {
                    // Reads at most 4096 bytes per chunk, and a chunk is forwarded as soon as it
                    // is read.
                    int len = in_.read(buf, 0, buf_size);

                    // A zero or negative count ends the copy normally and falls through to
                    // closing.
                    if (len <= 0)
                        break;

                    // Times only the write and flush of each chunk, not the wait for input.
                    Log.metric(MetricEventHolder, metricName, Metrics.START_TIMER, 0.0);
                    out_.write(buf, 0, len);
                    // Flushed per chunk so the other side sees data without waiting for a full
                    // buffer.
                    out_.flush();
                    Log.metric(MetricEventHolder, metricName, Metrics.STOP_TIMER, 0.0);
                }
            } catch (TTransportException e) {
                Log.metric(MetricEventHolder, metricName, Metrics.REMOVE_TIMER, 0.0);
                // End of file and not-open are the usual ways a bridge ends when either side
                // closes. Other types are logged as errors.
                if (e.getType() == TTransportException.END_OF_FILE) {
                    Log.debug(TAG, ident_ + " closed connection. EOF Reached. Message : " + e.getMessage());
                } else if (e.getType() == TTransportException.NOT_OPEN) {
                    Log.debug(TAG, ident_ + " closed connection. Socket Not Open. Message : " + e.getMessage());
                } else {
                    Log.error(TAG, "Transport error on " + ident_, e);
                }
            } catch (Exception e) {
                Log.metric(MetricEventHolder, metricName, Metrics.REMOVE_TIMER, 0.0);
                Log.error(TAG, "Error occurred during processing of message in " + ident_ + " message:" + e.getMessage(),  e);
            } finally {
                // Closing both ends also closes them for the opposite bridge of the same
                // connection, since both bridges hold the same two transports.
                out_.close();
                in_.close();
                Log.metric(MetricEventHolder, null, Metrics.RECORD, 0.0);
            }
        }
    }
}

/*
 * Exports provider data to remote requesters over Thrift. addDataProvider maps a service id to a
 * provider. initiateTransfer turns an incoming service description into that provider, opens a
 * reader on the path it returns, and starts a DataExporterWorker on a background thread that
 * pushes chunks to the requester's callback. Each worker is kept in existingSessions under its
 * session id so cancelTransfer can find it, and its completion handler removes it. onServerStart
 * registers with the Registrar the provider ids present at that moment, so providers added later
 * are not in that list.
 */
package com.amazon.whisperlink.services.datatransfer;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.data.DataExporter;
import com.amazon.whisperlink.service.data.DataRequester;
import com.amazon.whisperlink.service.data.Session;
import com.amazon.whisperlink.services.DataProvider;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * Serves files from registered providers to remote requesters, one worker per session, pushing
 * 1024-byte chunks to the requester's callback service. The session map is synchronized and the
 * ID counter is advanced under the service lock, so concurrent calls can share them.
 */
public class DataExporterService extends DefaultCallback implements DataExporter.Iface {
    private static final String TAG = "DataExporterService";
    /**
     * Next session id to hand out. It is seeded in the constructor and advanced under the lock on
     * this in initiateTransfer.
     */
    private int generatedSessionID;
    /**
     * Keyed by the Description.sid given to addDataProvider. initiateTransfer looks up the
     * serviceId parsed from the caller's sid, so the two must be the same string.
     */
    private Map<String, DataProvider> dataProviders = new HashMap();
    /**
     * Maps session id to its running worker. Entries are removed by the completion handler once a
     * worker's send loop exits.
     */
    private Map<Integer, DataExporterWorker> existingSessions = Collections.synchronizedMap(new HashMap());
    private DataReaderFactory readerFactory;
    /**
     * Turned on by the first addDataProvider and never turned off. Being volatile, isEnabled sees
     * the change from other threads.
     */
    private volatile boolean enabled;

    /**
     * Lets a worker tell the service that its loop ended, so the service can drop the session
     * entry.
     */
    private interface InternalTransferCompletionHandler {
        void transferCompleted(SessionDetails sessionDetails);
    }

    /**
     * Runs one transfer. It connects to the requester's callback, then reads and sends chunks
     * until the data ends, a read or send fails, or interrupt clears the flag. The flag is checked
     * only after each chunk, so a cancel takes effect after the chunk in progress.
     */
    private static class DataExporterWorker extends TaskExecutor.Task {
        private static final int BYTES_TO_READ = 1024;
        /**
         * Set on construction and cleared only by interrupt; the send loop tests it once per pass.
         */
        private boolean active;
        private Device destination = null;
        private Description destinationService = null;
        private DataReader reader;
        private SessionDetails sessionDetails;
        private InternalTransferCompletionHandler transferCompletionHandler;

        public DataExporterWorker(SessionDetails sessionDetails, DataReader reader, InternalTransferCompletionHandler transferCompletionHandler) {
            this.sessionDetails = sessionDetails;
            this.active = true;
            this.reader = reader;
            this.transferCompletionHandler = transferCompletionHandler;
            // initiateTransfer stores the requester's DeviceCallback here. A null callback, or one
            // without a device or a callback service, leads to IllegalArgumentException, which
            // initiateTransfer does not catch.
            if (sessionDetails.session.dataExporter != null) {
                this.destination = sessionDetails.session.dataExporter.device;
                this.destinationService = sessionDetails.session.dataExporter.callbackService;
            }
            if (this.destination == null) {
                throw new IllegalArgumentException("Destination device cannot be null");
            } else if (this.destinationService == null) {
                throw new IllegalArgumentException("Destination service cannot be null");
            }
        }

        public void run() {
            Log.debug(DataExporterService.TAG, "Starting transfer for :" + this.destinationService + ": device :" + this.destination + ": session :" + this.sessionDetails.session);
            // Connect runs inside the try, so a connect failure goes to the outer TException catch
            // and the finally block still closes everything.
            Connection connection = new Connection(this.destination, this.destinationService, new DataRequester.Client.Factory());
            // The buffer is reused on every pass. copyOf trims each send to bytesRead, so bytes
            // left over from an earlier, longer chunk are never resent.
            byte[] data = new byte[1024];
            try {
                DataRequester.Iface requester = (DataRequester.Iface) connection.connect();
                int bytesRead = 0;
                // Send the data in chunks until it is exhausted or the transfer is cancelled
                while (true) {
                    try {
                        bytesRead = this.reader.read(data);
                        Log.debug(DataExporterService.TAG, "Bytes read from reader :" + bytesRead);
                        if (bytesRead > 0) {
                            // The start offset is 1-based. The first chunk is sent with start 1,
                            // and after a full 1024-byte chunk the next is sent with start 1025.
                            requester.receiveData(this.sessionDetails.getSession(), this.sessionDetails.getBytesTransferred() + 1, Arrays.copyOf(data, bytesRead));
                            // The total is advanced only after receiveData returns, so a failed
                            // send is never counted.
                            this.sessionDetails.setBytesTransferred(((long) bytesRead) + this.sessionDetails.getBytesTransferred());
                            Log.debug(DataExporterService.TAG, "Bytes transferred so far :" + this.sessionDetails.getBytesTransferred() + ". Total bytes :" + this.sessionDetails.session.totalBytes);
                        }
                    } catch (IOException ex) {
                        Log.error(DataExporterService.TAG, "Exception when reading from file", ex);
                        // Forcing -1 sends control to the break below, ending the transfer on any
                        // read failure.
                        bytesRead = -1;
                    } catch (TException ex2) {
                        Log.error(DataExporterService.TAG, "Exception when contacting receiver to send bytes", ex2);
                        bytesRead = -1;
                    }
                    // Ends on cancel, end of stream (-1), a zero-byte read, or a failed read or
                    // send.
                    if (!this.active || bytesRead <= 0) {
                        break;
                    }
                }
                // Reached after the loop whether it ended by cancel, end of data or error, so the
                // session entry is dropped in each of those cases.
                if (this.transferCompletionHandler != null) {
                    this.transferCompletionHandler.transferCompleted(this.sessionDetails);
                }
            } catch (TException e) {
                Log.error(DataExporterService.TAG, "Exception when connecting to destination", e);
            } finally {
                // Runs even when connect threw, closing both the connection and the reader that
                // initiateTransfer opened.
                connection.close();
                try {
                    this.reader.close();
                } catch (IOException e2) {
                    Log.error(DataExporterService.TAG, "Exception when closing reader", e2);
                }
            }
        }

        /**
         * Called from cancelTransfer on a different thread. It only clears the flag, and run stops
         * at its next check.
         */
        public void interrupt() {
            Log.debug(DataExporterService.TAG, "Interrupted for :" + this.sessionDetails.session);
            this.active = false;
        }
    }

    /**
     * Per-transfer state: the Session handed back to the requester, and the bytes sent so far,
     * which are used to build each chunk's start offset.
     */
    private static class SessionDetails {
        private long bytesTransferred;
        private Session session;

        private SessionDetails() {
        }

        public Session getSession() {
            return this.session;
        }

        public long getBytesTransferred() {
            return this.bytesTransferred;
        }

        public void setBytesTransferred(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }
    }

    public DataExporterService(DataReaderFactory readerFactory) {
        // nextDouble is in [0, 1), so the seed is 0 to 100. For example, 0.426 gives 43, so the
        // first session is 43 and the next is 44.
        this.generatedSessionID = (int) Math.round(EncryptionUtil.randomGenerator.nextDouble() * 100.0d);
        this.readerFactory = readerFactory;
    }

    public void initialize() {
    }

    /**
     * Registers the callback service with the Registrar, along with a copy of the current provider
     * ids. A TException is only logged, so the server keeps running without the registration.
     */
    public void onServerStart() {
        Connection connection = null;
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            ((Registrar.Iface) connection.connect()).registerDataExporter(getRegisteredCallback().callbackService, new ArrayList(this.dataProviders.keySet()));
        } catch (TException e) {
            Log.error(TAG, "Exception connecting to Registrar", e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Removes the registration made in onServerStart. Failures are logged and not rethrown.
     */
    public void onServerStop() {
        Connection connection = null;
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            ((Registrar.Iface) connection.connect()).deregisterDataExporter(getRegisteredCallback().callbackService);
        } catch (TException e) {
            Log.error(TAG, "Exception connecting to Registrar", e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * A second provider for the same sid replaces the first.
     */
    public void addDataProvider(Description service, DataProvider dataProvider) {
        this.dataProviders.put(service.sid, dataProvider);
        if (!this.enabled) {
            this.enabled = true;
        }
    }

    public Object getProcessorImpl() {
        return this;
    }

    /**
     * Each lookup step (sid, activity key, service id, provider, path) returns null on failure
     * instead of throwing. A TException is never thrown by this code itself.
     */
    public Session initiateTransfer(Description service, String dataKey, DeviceCallback dataRequester) throws TException {
        Log.debug(TAG, "Initiate transfer for :" + service + ": key :" + dataKey + ": requester :" + WhisperLinkUtil.printDeviceCallback(dataRequester));
        if (service == null) {
            return null;
        }
        // Only the serviceId part of the decomposed sid is used to pick the provider.
        BasicActivityKey key = WhisperLinkUtil.getActivityKeyFromWPENId(service.sid);
        Log.debug(TAG, "key after decomposing :" + key);
        if (key == null) {
            return null;
        }
        String serviceSid = key.serviceId;
        if (serviceSid == null) {
            return null;
        }
        DataProvider dataProvider = this.dataProviders.get(serviceSid);
        Log.debug(TAG, "provider for service :" + dataProvider);
        if (dataProvider == null) {
            return null;
        }
        String filePath = dataProvider.getDataPath(dataKey);
        Log.debug(TAG, "File PATH obtained is :" + filePath);
        if (filePath == null) {
            return null;
        }
        Session session = new Session();
        session.dataExporter = dataRequester;
        session.dataKey = dataKey;
        int sessionId;
        // The lock keeps two concurrent calls from reading the same id before either one
        // increments it.
        synchronized (this) {
            sessionId = this.generatedSessionID;
            this.generatedSessionID = sessionId + 1;
        }
        session.sessionId = sessionId;
        // A placeholder that the reader's size overwrites below. It stays 0 only when getInstance
        // throws, and then the session is discarded.
        session.totalBytes = 0;
        SessionDetails sessionDetails = new SessionDetails();
        sessionDetails.session = session;
        sessionDetails.bytesTransferred = 0;
        try {
            // The factory may throw IOException; DefaultFileReader, for instance, does so for a
            // missing or unreadable file. That case returns null to the caller.
            DataReader reader = this.readerFactory.getInstance(filePath);
            session.totalBytes = reader.getSize();
            DataExporterWorker transferWorker = new DataExporterWorker(sessionDetails, reader, new InternalTransferCompletionHandler() {
                public void transferCompleted(SessionDetails sessionDetails) {
                    Log.debug(DataExporterService.TAG, "Transfer completed :" + sessionDetails.session + ": total :" + sessionDetails.getBytesTransferred());
                    DataExporterService.this.existingSessions.remove(Integer.valueOf(sessionDetails.session.sessionId));
                }
            });
            // The session is stored before the worker starts. Otherwise a fast transfer could run
            // its completion removal before the put, leaving a stale entry.
            this.existingSessions.put(Integer.valueOf(session.sessionId), transferWorker);
            ThreadUtils.runInWorker(TAG.concat("_worker"), transferWorker);
            // Returns at once while the transfer runs. The requester relies on this session's
            // totalBytes to decide when it has received everything.
            return session;
        } catch (IOException ex) {
            Log.error(TAG, "Exception when getting a reader instance for :" + filePath + ". Message :" + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Unknown or already finished ids are ignored. A running transfer stops only after its current
     * chunk.
     */
    public void cancelTransfer(int sessionId) throws TException {
        Integer key = Integer.valueOf(sessionId);
        DataExporterWorker worker = this.existingSessions.get(key);
        if (worker != null) {
            worker.interrupt();
        }
    }

    public TProcessor createProcessor() {
        return new DataExporter.Processor(this);
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}

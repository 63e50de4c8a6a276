/*
 * Exports data to requesting devices by streaming it in chunks over a separate connection back to
 * each requester. Providers registered with addDataProvider map a service sid to a DataProvider,
 * and onServerStart advertises those sids to the Registrar while onServerStop withdraws them. A
 * remote initiateTransfer resolves the requested sid to a provider and a data path, opens a
 * DataReader through the factory, and starts a DataExporterWorker on a worker thread, returning
 * the Session at once. The worker pushes chunks to the requester's DataRequester service and, when
 * its loop ends, removes its session from existingSessions; cancelTransfer only flips the worker's
 * active flag.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * A helper class for creating a service which can export data to be consumed by other devices.
 */
public class DataExporterService extends DefaultCallback implements DataExporter.Iface {

    private static final String TAG = "DataExporterService";

    /**
     * Keyed by Description.sid; initiateTransfer looks providers up by the serviceId decomposed
     * from the requested sid, so both must use the same id string.
     */
    private Map<String, DataProvider> dataProviders = new HashMap<String, DataProvider>();
    /**
     * Concurrent because Thrift call threads put and get entries while worker threads remove them
     * on completion.
     */
    private Map<Integer, DataExporterWorker> existingSessions =
            new ConcurrentHashMap<Integer, DataExporterService.DataExporterWorker>();
    /**
     * Next session id to hand out; seeded randomly in the constructor and advanced once per
     * accepted transfer.
     */
    private int generatedSessionID;
    private DataReaderFactory readerFactory;
    /**
     * Becomes true on the first addDataProvider call and is not reset anywhere in this class.
     */
    private volatile boolean enabled;

    @Override
    public void initialize() {
        // Do nothing
    }

    /**
     * Constructor for the data exporter service
     *
     * @param readerFactory the reader factory which would be used to supply data readers to read
     *         data
     */
    public DataExporterService(DataReaderFactory readerFactory) {
        super();
        // nextDouble() is in [0, 1), so the rounded seed lies in 0 to 100; for example 0.374 * 100
        // = 37.4 rounds to 37.
        generatedSessionID = (int) Math.round(EncryptionUtil.randomGenerator.nextDouble() * 100);
        this.readerFactory = readerFactory;
    }

    @Override
    public void onServerStart() {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = conn.connect();
            List<String> services = new ArrayList<String>();
            // Only providers added before the server starts are in this list, since the keys are
            // copied once here.
            services.addAll(dataProviders.keySet());
            // The registered callback service identifies this exporter, so onServerStop must
            // deregister with the same value.
            client.registerDataExporter(getRegisteredCallback().callbackService, services);
        } catch (TException e) {
            Log.error(TAG, "Exception connecting to Registrar", e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    @Override
    public void onServerStop() {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = conn.connect();
            client.deregisterDataExporter(getRegisteredCallback().callbackService);
        } catch (TException e) {
            Log.error(TAG, "Exception connecting to Registrar", e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Adds a new {@link DataProvider} for the given data service.
     *
     * @param dataService the service description
     * @param dataProvider the data provider that would be used to provide data when a request is
     *         received
     */
    public void addDataProvider(Description dataService, DataProvider dataProvider) {
        dataProviders.put(dataService.sid, dataProvider);
        if (!enabled) {
            enabled = true;
        }
    }

    @Override
    public Session initiateTransfer(Description dataSource, String dataKey,
            DeviceCallback dataExporter) throws TException {
        Log.debug(TAG, "Initiate transfer for :" + dataSource + ": key :" + dataKey + ": requester :"
                + WhisperLinkUtil.printDeviceCallback(dataExporter));
        // Each lookup step below returns a null Session instead of throwing, so the caller sees
        // null for a missing source, an undecodable sid, an unknown service or an unknown data
        // key.
        if (dataSource == null) {
            return null;
        }
        BasicActivityKey key = WhisperLinkUtil.getActivityKeyFromWPENId(dataSource.sid);
        Log.debug(TAG, "key after decomposing :" + key);
        if (key == null) {
            return null;
        }
        if (key.serviceId == null) {
            return null;
        }
        DataProvider dp = dataProviders.get(key.serviceId);
        Log.debug(TAG, "provider for service :" + dp);
        if (dp == null) {
            return null;
        }
        // The provider maps the caller's dataKey to a path that the reader factory can open.
        String path = dp.getDataPath(dataKey);
        Log.debug(TAG, "File PATH obtained is :" + path);
        if (path == null) {
            return null;
        }
        Session session = new Session();
        session.dataExporter = dataExporter;
        session.dataKey = dataKey;
        // The id is taken and then incremented under the service lock, and wraps on int overflow.
        synchronized (this) {
            session.sessionId = generatedSessionID++;
        }
        // Placeholder until the reader reports the real size; the requester compares received
        // bytes against this total to detect completion.
        session.totalBytes = 0;
        SessionDetails sessionDetails = new SessionDetails();
        sessionDetails.session = session;
        sessionDetails.bytesTransferred = 0;
        DataReader reader = null;
        try {
            // The session id has already been consumed here, so a failed reader leaves a gap in
            // the id sequence.
            reader = readerFactory.getInstance(path);
            session.totalBytes = reader.getSize();
        } catch (IOException e1) {
            Log.error(TAG, "Exception when getting a reader instance for :" + path + ". Message :"
                    + e1.getMessage(), e1);
            return null;
        }
        // The worker constructor throws IllegalArgumentException when the callback lacks a device
        // or callback service, and that exception reaches the remote caller.
        DataExporterWorker worker = new DataExporterWorker(sessionDetails, reader,
                new InternalTransferCompletionHandler() {

                    @Override
                    public void transferCompleted(SessionDetails sessionDetails) {
                        Log.debug(TAG, "Transfer completed :" + sessionDetails.session + ": total :"
                                + sessionDetails.bytesTransferred);
                        // Removing by id here keeps existingSessions from holding workers whose
                        // transfer has ended.
                        DataExporterService.this.existingSessions.remove(sessionDetails.session.sessionId);
                    }
                });
        // The worker is stored before it is started, so cancelTransfer can find it right away and
        // its completion remove cannot run before this put.
        this.existingSessions.put(session.sessionId, worker);
        ThreadUtils.runInWorker("DataExporterService_worker", worker);
        return session;
    }

    @Override
    public void cancelTransfer(int sessionId) throws TException {
        // An unknown or already finished id is ignored.
        DataExporterWorker worker = this.existingSessions.get(sessionId);
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public TProcessor createProcessor() {
        // Wraps this instance so incoming DataExporter calls are dispatched to initiateTransfer
        // and cancelTransfer.
        return new DataExporter.Processor<DataExporter.Iface>(this);
    }

    /**
     * Pairs the Session sent to the requester with a running byte count that only the worker
     * thread updates.
     */
    private static class SessionDetails {
        private Session session;
        private long bytesTransferred;

        public Session getSession() {
            return session;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public void setBytesTransferred(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

    }

    private interface InternalTransferCompletionHandler {
        void transferCompleted(SessionDetails sessionDetails);
    }

    private static class DataExporterWorker extends TaskExecutor.Task {

        /**
         * Upper bound on each chunk; the final chunk may be shorter.
         */
        private static final int BYTES_TO_READ = 1024;
        private SessionDetails sessionDetails;
        private boolean active;
        private DataReader reader;
        private Device destination = null;
        private Description destinationService = null;
        private InternalTransferCompletionHandler transferCompletionHandler;

        public DataExporterWorker(SessionDetails sessionDetails, DataReader reader,
                InternalTransferCompletionHandler completionHandler) {
            super();
            this.sessionDetails = sessionDetails;
            this.active = true;
            this.reader = reader;
            this.transferCompletionHandler = completionHandler;
            // The callback stored as session.dataExporter supplies the device and service that
            // receive the pushed data.
            if (sessionDetails.session.dataExporter != null) {
                this.destination = sessionDetails.session.dataExporter.device;
                this.destinationService = sessionDetails.session.dataExporter.callbackService;
            }
            if (destination == null) {
                throw new IllegalArgumentException("Destination device cannot be null");
            }
            if (destinationService == null) {
                throw new IllegalArgumentException("Destination service cannot be null");
            }
        }

        @Override
        public void run() {
            byte[] filedata = new byte[BYTES_TO_READ];
            Log.debug(TAG, "Starting transfer for :" + destinationService + ": device :"
                    + destination + ": session :" + sessionDetails.session);
            // Connects to the requester's service, not to the Registrar, so each transfer uses its
            // own outbound connection.
            Connection<DataRequester.Client, DataRequester.Client> conn =
                    new Connection<DataRequester.Client, DataRequester.Client>(destination, destinationService,
                            new DataRequester.Client.Factory());
            try {
                DataRequester.Client client = conn.connect();
                int actualRead = 0;
                do {
                    try {
                        // If read throws, or a chunk cannot be sent, the loop ends.
                        actualRead = reader.read(filedata);
                        Log.debug(TAG, "Bytes read from reader :" + actualRead);
                        if (actualRead > 0) {
                            // The start byte is 1-based: the first 1024-byte chunk is sent with
                            // start 1 and the second with start 1025, since bytesTransferred is
                            // 1024 after the first send.
                            client.receiveData(sessionDetails.getSession(),
                                    sessionDetails.getBytesTransferred() + 1,
                                    Arrays.copyOf(filedata, actualRead));
                            // The counter advances only after receiveData returns, so it reflects
                            // bytes the receiver accepted.
                            sessionDetails.setBytesTransferred(
                                    sessionDetails.getBytesTransferred() + actualRead);
                            Log.debug(TAG,
                                    "Bytes transferred so far :" + sessionDetails.getBytesTransferred()
                                            + ". Total bytes :" + sessionDetails.session.totalBytes);
                        }
                    } catch (IOException e) {
                        // Log here and stop reading
                        Log.error(TAG, "Exception when reading from file", e);
                        // Forcing zero ends the loop as if the data had run out.
                        actualRead = 0;
                    } catch (TException e) {
                        Log.error(TAG, "Exception when contacting receiver to send bytes", e);
                        // Log here and stop, since later chunks would be sent at the wrong offset
                        actualRead = 0;
                    }
                } while (active && actualRead > 0);
                // Reached whenever the connect succeeded, whether the loop ended normally, by
                // cancel or by error, so the session entry is removed in all those cases.
                if (this.transferCompletionHandler != null) {
                    transferCompletionHandler.transferCompleted(sessionDetails);
                }
            } catch (TException e) {
                Log.error(TAG, "Exception when connecting to destination", e);
                return;
            } finally {
                if (conn != null) {
                    conn.close();
                }
                try {
                    // The reader is closed on every path, including a failed connect.
                    this.reader.close();
                } catch (IOException e) {
                    Log.error(TAG, "Exception when closing reader", e);
                }

            }
        }

        /**
         * Called from a Thrift call thread while run executes on a worker thread.
         */
        public void interrupt() {
            // We would not be executing on this thread.
            Log.debug(TAG, "Interrupted for :" + sessionDetails.session);
            // The flag is checked only after each chunk, so a chunk already in progress is still
            // sent before the loop stops.
            this.active = false;
        }

    }

    /**
     * Gets the enabled status of the data service.
     *
     * @return true if there is any data service being exported else false
     *
     */
    public boolean isEnabled() { return this.enabled; }
}

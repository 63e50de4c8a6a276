package com.amazon.whisperlink.services.datatransfer;

import com.amazon.whisperlink.service.data.DataRequester;
import com.amazon.whisperlink.service.data.Session;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.io.IOException;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * A utility implementation of a data requester. Received bytes are written through the given
 * {@link DataWriter}, and the completion handler is notified once the whole session has been
 * received.
 */
public class DataRequesterService extends DefaultCallback implements DataRequester.Iface {

    private static final String TAG = "DataRequesterService";
    private DataWriter writer;
    private Session session;
    private long bytesReceived;
    private boolean sessionComplete;
    private DRSTransferCompleteHandler transferCompleteHandler;

    /**
     * Constructor for the DataRequester service
     *
     * @param dataWriter the data writer that will be used to write incoming bytes
     */
    public DataRequesterService(DataWriter dataWriter) {
        super();
        this.writer = dataWriter;
        bytesReceived = 0;
        sessionComplete = false;
    }

    /**
     * Sets the session implicitly. This would be used when the session was not obtained on the
     * initiate call itself. The session is the one returned from the
     * {@link com.amazon.whisperlink.service.data.DataExporter.Iface}.
     *
     * @param session session which is activated and available for data transfer
     */
    public void setSession(Session session) {
        // If all bytes already arrived before the session was known, completion is triggered here
        // rather than in receiveData.
        this.session = session;
        checkAndComplete();
    }

    /**
     * Sets the handler which would be called when the transfer has been completed.
     *
     * @param handler Handler which would be called on transfer completion
     *
     */
    public void setTransferCompleteHandler(DRSTransferCompleteHandler handler) {
        this.transferCompleteHandler = handler;
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public TProcessor createProcessor() {
        return new DataRequester.Processor<DataRequester.Iface>(this);
    }

    /**
     * Fragments are written in the order they arrive. startByte is only logged and is never used
     * to place or check the data.
     */
    @Override
    public void receiveData(Session session, long startByte, byte[] dataFragment) throws TException {
        Log.debug(TAG, "Receiving data for session :" + session + ": start byte :" + startByte);
        if (sessionComplete) {
            Log.warning(TAG,
                    "Transfer for session :" + session + " has completed. Ignoring data received after completion");
            return;
        }
        if (dataFragment == null) {
            Log.error(TAG, "data fragment did not have enough bytes");
            return;
        }
        Log.debug(TAG, "Bytes length :" + dataFragment.length);
        try {
            this.writer.write(dataFragment);
        } catch (IOException e) {
            // Log here, and do not count the fragment
            Log.error(TAG, "Exception when writing bytes", e);
            return;
        }
        // Bytes are counted only after a successful write.
        bytesReceived += dataFragment.length;
        Log.debug(TAG, "Bytes received so far :" + bytesReceived);
        checkAndComplete();
    }

    private boolean isTransferComplete() {
        // Completion requires an exact byte match. If the sender's count goes past totalBytes,
        // completion never fires and only warnings are logged.
        return this.session != null && this.session.totalBytes == bytesReceived;
    }

    private boolean hasTransferExceeded() {
        return this.session != null && bytesReceived > this.session.totalBytes;
    }

    private void initiateCompletion() {
        Log.debug(TAG, "Transfer complete for session :" + session);
        try {
            this.writer.close();
        } catch (IOException e) {
            Log.error(TAG, "Exception when closing writer", e);
        }
        // Set after the writer is closed, so any fragment arriving later is ignored rather than
        // written to a closed writer.
        this.sessionComplete = true;
        if (this.transferCompleteHandler != null) {
            // The handler runs on a worker thread so it does not block the incoming receiveData
            // call.
            ThreadUtils.runInWorker("DataRequesterService_init", new Runnable() {
                @Override
                public void run() {
                    transferCompleteHandler.transferComplete(session);
                }
            });
        }
    }

    private void checkAndComplete() {
        if (hasTransferExceeded()) {
            // Log here, but try to go on
            Log.warning(TAG,
                    "Transfer for session :" + session + " has exceeded. Total received :" + bytesReceived);
        }
        if (isTransferComplete()) {
            initiateCompletion();
        }
    }

    /**
     * Handler to be called on transfer completion. It would be up to the clients to unregister the data requester.
     */
    public interface DRSTransferCompleteHandler {
        void transferComplete(Session session);
    }

}

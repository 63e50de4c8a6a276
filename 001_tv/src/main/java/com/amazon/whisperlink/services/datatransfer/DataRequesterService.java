/*
 * Receives the chunks an exporter pushes through receiveData, writes them to a DataWriter, and
 * counts them until the count equals the session's totalBytes. The session may arrive before or
 * after the data, because setSession and receiveData both run the completion check. On completion
 * it closes the writer, marks itself complete so that later chunks are dropped, and runs the
 * handler on a worker thread. The incoming session and start arguments are only logged, so chunks
 * are written in the order they arrive.
 */
package com.amazon.whisperlink.services.datatransfer;

import com.amazon.whisperlink.service.data.DataRequester;
import com.amazon.whisperlink.service.data.Session;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.io.IOException;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class DataRequesterService extends DefaultCallback implements DataRequester.Iface {
    private static final String TAG = "DataRequesterService";
    private long bytesReceived;
    private boolean sessionComplete;
    private Session session;
    private DRSTransferCompleteHandler transferCompleteHandler;
    private DataWriter writer;

    public interface DRSTransferCompleteHandler {
        void transferComplete(Session session);
    }

    public DataRequesterService(DataWriter writer) {
        this.writer = writer;
        this.bytesReceived = 0;
        this.sessionComplete = false;
    }

    private boolean isTransferComplete() {
        // Exact equality is required. With totalBytes 2500, completion fires after chunks of 1024,
        // 1024 and 452. With totalBytes 0, setSession completes it at once.
        return this.session != null && this.session.totalBytes == this.bytesReceived;
    }

    private boolean hasTransferExceeded() {
        // An overrun is only logged. Once the count passes totalBytes, equality can no longer hold
        // and completion never fires.
        return this.session != null && this.bytesReceived > this.session.totalBytes;
    }

    private void initiateCompletion() {
        Log.debug(TAG, "Transfer complete for session :" + this.session);
        try {
            this.writer.close();
        } catch (IOException e) {
            Log.error(TAG, "Exception when closing writer", e);
        }
        // This is set after close, so any receiveData call that comes later is dropped instead of
        // writing to a closed writer.
        this.sessionComplete = true;
        if (this.transferCompleteHandler != null) {
            // The handler runs off the calling thread, so the receiveData or setSession call
            // returns without waiting for it.
            ThreadUtils.runInWorker(TAG + "_init", new Runnable() {
                public void run() {
                    DataRequesterService.this.transferCompleteHandler.transferComplete(DataRequesterService.this.session);
                }
            });
        }
    }

    private void checkAndComplete() {
        if (hasTransferExceeded()) {
            Log.warning(TAG, "Transfer for session :" + this.session + " has exceeded. Total received :" + this.bytesReceived);
        }
        if (isTransferComplete()) {
            initiateCompletion();
        }
    }

    /**
     * This can come after every byte has already arrived, so the completion check runs here too.
     */
    public void setSession(Session session) {
        this.session = session;
        checkAndComplete();
    }

    public void setTransferCompleteHandler(DRSTransferCompleteHandler transferCompleteHandler) {
        this.transferCompleteHandler = transferCompleteHandler;
    }

    public Object getProcessorImpl() {
        return this;
    }

    public TProcessor createProcessor() {
        return new DataRequester.Processor(this);
    }

    public void receiveData(Session session, long start, byte[] data) throws TException {
        Log.debug(TAG, "Receiving data for session :" + session + ": start byte :" + start);
        if (this.sessionComplete) {
            Log.warning(TAG, "Transfer for session :" + session + " has completed. Ignoring data received after completion");
        } else if (data == null) {
            Log.error(TAG, "data fragment did not have enough bytes");
        } else {
            Log.debug(TAG, "Bytes length :" + data.length);
            try {
                this.writer.write(data);
            } catch (IOException e) {
                Log.error(TAG, "Exception when writing bytes", e);
                return;
            }
            // Counted only after a successful write, so completion cannot fire with bytes missing
            // from the output.
            this.bytesReceived += (long) data.length;
            Log.debug(TAG, "Bytes received so far :" + this.bytesReceived);
            checkAndComplete();
        }
    }
}

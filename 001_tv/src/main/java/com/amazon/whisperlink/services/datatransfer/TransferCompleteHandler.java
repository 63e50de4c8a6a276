/*
 * Receives the path of the finished file once the last fragment has been written.
 */
package com.amazon.whisperlink.services.datatransfer;

/** Told when a transfer requested through DataTransferUtil has written all its data. */
public interface TransferCompleteHandler {
    void transferComplete(String filePath);
}

package com.amazon.whisperlink.util;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.data.DataExporter;
import com.amazon.whisperlink.service.data.Session;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.datatransfer.DataRequesterService;
import com.amazon.whisperlink.services.datatransfer.DefaultFileWriterFactory;
import com.amazon.whisperlink.services.datatransfer.TransferCompleteHandler;

import java.io.IOException;

import org.apache.thrift.TException;

public class DataTransferUtil {
    private static final String TAG = "DataTransferUtil";

    /**
     * Get the file corresponding to the data key and store it at the specified output location
     *
     * @param dataSource provider of data
     * @param sourceDevice device providing the data
     * @param dataKey key corresponding to the data being requested
     * @param outputPath location where the data is to be stored
     * @param transferCompleteHandler handler which will be notified of transfer completion
     */
    public static void getFile(
            Description dataSource,
            Device sourceDevice,
            String dataKey,
            String outputPath,
            TransferCompleteHandler transferCompleteHandler) {
        // Changes the caller's Description in place, replacing its sid with the base service id;
        // callers see the altered sid afterwards.
        dataSource.sid = WhisperLinkUtil.getActivityKeyFromWPENId(dataSource.sid).serviceId;
        Log.debug(
                TAG,
                "getData: Source service :"
                        + dataSource
                        + ": source device :"
                        + WhisperLinkUtil.printDeviceUuid(sourceDevice)
                        + ": data key :"
                        + dataKey
                        + ": output file :"
                        + outputPath);

        // A null exporter from a failed lookup is passed on, and getFileFrom then throws
        // IllegalArgumentException.
        DeviceCallback dataExporter = getRemoteDataExporter(sourceDevice, dataSource.sid);

        getFileFrom(dataSource, dataKey, dataExporter, outputPath, transferCompleteHandler);
    }

    /**
     * This method calls the device manager to obtain the exporter for a data provider.
     *
     * @param publisher the data source whose exporter is requested.
     * @return the exporter object corresponding to the data provider if found, null otherwise.
     */
    public static DeviceCallback getDataExporterFor(Description publisher) {
        Connection<DeviceManager.Iface, DeviceManager.Client> conn = null;
        DeviceCallback cb = null;
        try {
            conn =
                    new Connection<>(
                            WhisperLinkUtil.getDeviceManagerServiceDescription(),
                            new DeviceManager.Client.Factory());
            DeviceManager.Iface client = conn.connect();
            // Decompose to base-service-id
            Description newDesc = new Description(publisher);
            newDesc.sid = WhisperLinkUtil.getActivityKeyFromWPENId(publisher.sid).serviceId;
            Log.debug(TAG, "New desc after decomposing :" + newDesc + ": old  :" + publisher);
            cb = client.getDataExporterFor(newDesc.sid);
            Log.debug(
                    TAG,
                    "dataSoruce :" + WhisperLinkUtil.printDeviceCallback(cb));
        } catch (WPTException e) {
            Log.error(
                    TAG, "Connection failed when notifying subscribers, reason=" + e.getReason());
        } catch (TException e) {
            Log.error(
                    TAG,
                    "TException when calling back subscribers to notify properties changed.",
                    e);
        } catch (Exception e) {
            // Every failure is logged and swallowed; the caller sees only a null result.
            Log.error(
                    TAG,
                    "Exception when calling back subscribers to notify properties changed.");
        } finally {
            if (null != conn) {
                conn.close();
            }
        }
        // Null when the lookup failed or the device manager had no exporter for the sid.
        return cb;
    }

    /**
     * Returns the data exporter corresponding to a data provider. This is obtained by getting a
     * connection to the device manager service on the source device.
     *
     * @param sourceDevice device on which the data exporter is to be queried
     * @param dataProviderSID ID of the source
     * @return DeviceCallback representing the data exporter for the source if found, null otherwise
     */
    public static DeviceCallback getRemoteDataExporter(
            Device sourceDevice, String dataProviderSID) {
        Connection<DeviceManager.Iface, DeviceManager.Client> deviceMgrConnection = null;

        try {
            deviceMgrConnection =
                    new Connection<>(
                            sourceDevice,
                            WhisperLinkUtil.getDeviceManagerServiceDescription(),
                            new DeviceManager.Client.Factory());
            DeviceManager.Iface deviceManager = deviceMgrConnection.connect();
            DeviceCallback dataSource = deviceManager.getDataExporterFor(dataProviderSID);

            Log.debug(
                    TAG,
                    "Callback obtained for data source is :"
                            + WhisperLinkUtil.printDeviceCallback(dataSource));
            return dataSource;
        } catch (TException e) {
            Log.error(TAG, "Exception when connecting to Device Manager", e);
            return null;
        } finally {
            // Closes on both the return and the null paths; the connection is made to the remote
            // device, not the local one.
            if (deviceMgrConnection != null) deviceMgrConnection.close();
        }
    }

    /**
     * Get the file representing the data specified by the {@code dataKey} from the given data
     * source after specifying where the provider should upload the data. The method initiates the
     * transfer of data and sets up the infrastructure required on the requester side to listen for
     * and accept the data from the provider.
     *
     * @param dataSource description of the data source
     * @param dataKey key representing the data
     * @param dataExporter representation of the exporter for the data source
     * @param filePath output file path used by the requester to store the data
     * @param transferCompleteHandler callback for indicating completion of the transfer
     */
    public static void getFileFrom(
            Description dataSource,
            String dataKey,
            DeviceCallback dataExporter,
            final String filePath,
            final TransferCompleteHandler transferCompleteHandler) {
        DefaultFileWriterFactory fwfactory = new DefaultFileWriterFactory();

        // Object to actually receive data
        final DataRequesterService dataReqService;

        Connection<DataExporter.Iface, DataExporter.Client> exportConn = null;
        Session session = null;

        final WPServer callbackHandler;

        Log.debug(
                TAG,
                "Getting extended info : source :"
                        + dataSource
                        + ": key :"
                        + dataKey
                        + ": exporter :"
                        + WhisperLinkUtil.printDeviceCallback(dataExporter)
                        + ": file path :"
                        + filePath);

        // Checked before any writer or server is created, so invalid input leaves nothing to clean
        // up.
        if (dataExporter == null
                || dataExporter.device == null
                || dataExporter.callbackService == null)
            throw new IllegalArgumentException(
                    "Data Exporter is not valid :" + WhisperLinkUtil.printDeviceCallback(dataExporter));

        try {
            // On a writer failure the method throws, as the completion handler will never be
            // called.
            dataReqService = new DataRequesterService(fwfactory.getInstance(filePath));
        } catch (IOException e) {
            Log.error(TAG, "Exception when instantiating data writer", e);
            throw new IllegalArgumentException("Output path cannot be written :" + filePath, e);
        }

        // Setup the callback handler for the requested data
        callbackHandler =
                WhisperLinkUtil.createDefaultServer(
                        "DataTransferUtil", new WPProcessor[] {dataReqService});
        // The handler must be in place before the server starts and the transfer begins, or a fast
        // transfer could finish with no one told.
        dataReqService.setTransferCompleteHandler(
                new DataRequesterService.DRSTransferCompleteHandler() {
                    @Override
                    public void transferComplete(Session session) {
                        Log.debug(TAG, "Transfer complete for session :" + session);
                        transferCompleteHandler.transferComplete(filePath);
                        // The callback server stops itself on completion; a failed initiateTransfer
                        // stops it as well.
                        callbackHandler.stop();
                    }
                });
        try {
            // The server must be listening before initiateTransfer hands its callback to the
            // exporter, or the exporter's upload would have nowhere to go.
            callbackHandler.start();
            Log.debug(TAG, "Started callback handler");
        } catch (TException e) {
            Log.error(TAG, "Exception when starting the callback handler", e);
            throw new RuntimeException("Callback handler could not be started", e);
        }

        exportConn =
                new Connection<>(
                        dataExporter.device,
                        dataExporter.callbackService,
                        new DataExporter.Client.Factory());
        try {
            DataExporter.Iface client = exportConn.connect();
            session = client.initiateTransfer(dataSource, dataKey, dataReqService.getRegisteredCallback());
            Log.debug(TAG, "Initiated data transfer. Session :" + session);
            // The session is set only after initiateTransfer returns, so a completion that arrives
            // earlier happens before the session is known.
            dataReqService.setSession(session);
        } catch (TException e) {
            Log.error(TAG, "Exception when connecting to data exporter", e);
            callbackHandler.stop();
            throw new RuntimeException("Data transfer could not be initiated", e);
        } finally {
            // Only the control connection to the exporter is closed; the transfer itself keeps
            // going to the callback server.
            exportConn.close();
        }
    }
}

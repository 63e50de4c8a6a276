/*
 * Sends this device's registered services to the device manager on a remote device.
 * exchangeServices maps the transport id to an explorer id, collects the local device and its
 * services through getLocalDeviceServices over a registrar connection, then calls
 * exchangeDeviceServices on the remote device manager. Both connections are closed in finally
 * blocks, so they are released on success and on failure. Missing input, empty results and
 * TException give false or null instead of an exception.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;

/**
 * Provides methods to interact with connection to create and exchange information for endpoints to
 * establish connection.
 *
 * @PublicAPI
 */
public class ConnectionUtil {
    /**
     * Ten seconds in milliseconds (10000), narrowed to int when passed to connect.
     */
    private static final long SERVICE_EXCHANGE_TIMEOUT = TimeUnit.SECONDS.toMillis(10l);

    /** Validate transport id and exchange local device services. */
    public static boolean exchangeServices(
            @Nullable final Device remoteDevice, @Nullable final String transportId) {

        // Returns false before any connection is opened if the device is null or the transport id
        // is empty.
        if (remoteDevice == null || StringUtil.isEmpty(transportId)) return false;

        String explorerId = TransportUtil.getExplorerIdByTransportId(transportId);
        if (StringUtil.isEmpty(explorerId)) return false;

        // Null here means no registered services, no local device or a registrar TException, so
        // there is nothing to send.
        DeviceServices localDeviceServices = getLocalDeviceServices();
        if (localDeviceServices == null) return false;

        Description deviceManagerDesc = WhisperLinkUtil.getDeviceManagerServiceDescription();
        Connection<DeviceManager.Iface, DeviceManager.Client> deviceManagerConn =
                new Connection<>(remoteDevice, deviceManagerDesc, new DeviceManager.Client.Factory());

        try {
            DeviceManager.Iface client =
                    deviceManagerConn.connect((int) SERVICE_EXCHANGE_TIMEOUT);
            client.exchangeDeviceServices(localDeviceServices, explorerId);
        } catch (TException e) {
            return false;
        } finally {
            deviceManagerConn.close();
        }

        return true;
    }

    /** Connects to device mangaer local endpoint and get local device services. */
    @Nullable
    private static DeviceServices getLocalDeviceServices() {
        // Starts as null so the finally block closes the connection only if getRegistrarConnection
        // returned one.
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = conn.getClient();

            // get local registered services
            List<Description> services = client.getLocalRegisteredServices();
            // An empty list is treated like null, so an empty service set is never sent.
            if (services == null || services.isEmpty()) return null;

            // get local device
            Device localDevice = client.getDevice(WhisperLinkUtil.getLocalDeviceUUID());
            if (localDevice == null) return null;

            return new DeviceServices(localDevice, services);
        } catch (TException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
}

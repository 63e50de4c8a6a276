/*
 * Provides Bluetooth RFCOMM client and server transports for Thrift, chosen by two fixed
 * service-record UUIDs: the secure one selects authenticated sockets and any other UUID selects
 * insecure ones. Outgoing connections go from getTransport or getSecureTransport through the
 * route's hardware address to a remote device and a TBtSocket. SimpleBtServerSocket listens under
 * a named service record and wraps each accepted socket in a TBtReceiverSocket. start, stop,
 * getLocalConnInfo and the listening steps synchronize on the shared BluetoothConnectionManager,
 * and start and stop, also driven by network events, set a static readiness flag.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.util.UUID;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TBluetoothSocketFactory implements TExternalCommunicationChannelFactory {
    /**
     * Same value that getCommunicationChannelId returns as a literal.
     */
    public static final String COMM_CHANNEL_ID = "bt";
    private static final String TAG = "TBluetoothSocketFactory";
    private static final int PRIORITY = 3;
    private static final boolean USE_PORTS_DIRECTLY = false;
    private static final String SECURE_SERVICE_NAME = "Amazon WhisperPlay (Secure)";
    private static final String INSECURE_SERVICE_NAME = "Amazon WhisperPlay";
    /**
     * Service record for plain connections; any UUID other than the secure one gets insecure
     * RFCOMM sockets.
     */
    private static final UUID CONNECTION_PROXY_INSECURE_UUID = UUID.fromString("8ce255c0-211a-12e0-ac64-0800200c9a66");
    /**
     * Only this UUID, compared with equals, selects the authenticated RFCOMM calls in doGetS and
     * listenOn.
     */
    private static final UUID CONNECTION_PROXY_SECURE_UUID = UUID.fromString("fa86d04e-afac-2dde-8a39-0800200c9a66");
    /**
     * Static, so a start or stop on one factory changes isChannelReady for every instance.
     */
    private static boolean channelReady = false;
    private BluetoothConnectionManager btManager;
    private TransportFeatures features;

    /**
     * Passes the application context rather than ctx itself, and turns a NotSupportedException
     * from the manager into InstantiationException, so no factory exists without a manager.
     */
    public TBluetoothSocketFactory(Context ctx) throws InstantiationException {
        try {
            this.btManager = new BluetoothConnectionManager(ctx.getApplicationContext());
        } catch (NotSupportedException e) {
            Log.warning(TAG, "Failed to load BT Manager", e);
            throw new InstantiationException("Failed to load BT manager");
        }
    }

    /**
     * Static entry for callers that already hold a device; the cast holds because doGetS returns a
     * TBtSocket or throws.
     */
    public static TBtSocket getBtSocketTransport(BluetoothDevice device, UUID uuid, int port) throws TTransportException {
        return (TBtSocket)doGetS(device, uuid, port);
    }

    /**
     * A null route throws, but a route with an empty hardware address returns null instead of an
     * exception; otherwise the address is resolved to a remote device through the adapter.
     */
    private static TTransport doGetS(BluetoothAdapter adapter, Route route, UUID service, int port) throws TTransportException {
        if (route != null) {
            String hardwareAddr = route.hardwareAddr;
            return StringUtil.isEmpty(hardwareAddr) ? null : doGetS(adapter.getRemoteDevice(hardwareAddr), service, port);
        } else {
            throw new TTransportException("Route not supported for this device");
        }
    }

    /**
     * Creates but does not connect the socket; the RFCOMM channel is found through the service
     * record for uuid, and an IOException from creation is rethrown as a TTransportException.
     */
    private static TTransport doGetS(BluetoothDevice device, UUID uuid, int port) throws TTransportException {
        try {
            BluetoothSocket socket = CONNECTION_PROXY_SECURE_UUID.equals(uuid)
                    ? device.createRfcommSocketToServiceRecord(uuid)
                    : device.createInsecureRfcommSocketToServiceRecord(uuid);
            return new TBtSocket(socket);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public String getCommunicationChannelId() {
        return "bt";
    }

    @Override
    public TServerTransport getSecureServerTransport() throws TTransportException {
        // Registers the secure service record, so clients reach it through the UUID that
        // getSecureTransport uses.
        return new SimpleBtServerSocket(this.btManager, "Amazon WhisperPlay (Secure)", CONNECTION_PROXY_SECURE_UUID, 0);
    }

    @Override
    public TServerTransport getServerTransport() throws TTransportException {
        return new SimpleBtServerSocket(this.btManager, "Amazon WhisperPlay", CONNECTION_PROXY_INSECURE_UUID, 0);
    }

    @Override
    public TTransport getTransport(TransportOptions opts) throws TTransportException {
        // Null options or connection info fail before the adapter is touched.
        if (opts == null) {
            throw new TTransportException("No transport options specified");
        } else if (opts.getConnInfo() == null) {
            throw new TTransportException("No connection info specified");
        } else {
            // A nonzero connect timeout is not applied to the Bluetooth socket; it only produces a
            // warning.
            if (opts.getConnectTimeout() != 0) {
                Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
            }

            // Plain connections always target the insecure UUID, with the route's unsecure port
            // passed along.
            return doGetS(this.btManager.getBluetoothAdapter(), opts.getConnInfo(), CONNECTION_PROXY_INSECURE_UUID, opts.getConnInfo().getUnsecurePort());
        }
    }

    @Override
    public TTransport getSecureTransport(TransportOptions opts) throws TTransportException {
        if (opts == null) {
            throw new TTransportException("No transport options specified");
        } else if (opts.getConnInfo() == null) {
            throw new TTransportException("No connection info specified");
        } else {
            if (opts.getConnectTimeout() != 0) {
                Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
            }

            // Secure connections always target the secure UUID with the route's secure port.
            return doGetS(this.btManager.getBluetoothAdapter(), opts.getConnInfo(), CONNECTION_PROXY_SECURE_UUID, opts.getConnInfo().getSecurePort());
        }
    }

    @Override
    public void updateTransport(TTransport t, TransportOptions opts) {
    }

    @Override
    public Route getLocalConnInfo() throws TTransportException {
        // A route is produced only when the adapter exists, is enabled and reports an address;
        // with Bluetooth switched off, for example, the caller gets a TTransportException rather
        // than an empty route.
        synchronized(this.btManager) {
            BluetoothAdapter adapter = this.btManager.getBluetoothAdapter();
            if (adapter != null && adapter.isEnabled() && adapter.getAddress() != null) {
                Route r = new Route();
                r.setHardwareAddr(adapter.getAddress());
                return r;
            } else {
                throw new TTransportException("Route not available via this interface");
            }
        }
    }

    @Override
    public void start() {
        Log.debug(TAG, "starting bluetooth factory");
        synchronized(this.btManager) {
            // The flag is set only after the manager starts and the adapter checks pass; a
            // disabled adapter leaves the flag as it was.
            this.btManager.start();
            BluetoothAdapter adapter = this.btManager.getBluetoothAdapter();
            if (adapter != null && adapter.isEnabled() && adapter.getAddress() != null) {
                channelReady = true;
            }

        }
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stopping bluetooth factory");
        synchronized(this.btManager) {
            this.btManager.stop();
            // Cleared under the same lock as start, so the flag and the manager state change
            // together.
            channelReady = false;
        }
    }

    public BluetoothConnectionManager getCommunicationManager() {
        synchronized(this.btManager) {
            return this.btManager;
        }
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot event) {
        // A connected Bluetooth state starts the factory again; any other state stops it.
        if(event.isBluetoothConnected()) {
            this.start();
        } else {
            this.stop();
        }

    }

    @Override
    public boolean isChannelReady() {
        return channelReady;
    }

    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }

    @Override
    public String getConnectionMetadata(Route connInfo) {
        return null;
    }

    @Override
    public Route getRouteFromConnectionMetadata(String metadata, TTransport transport) {
        return null;
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        // Built on the first call and reused; its priority of 3 matches PRIORITY and decides the
        // ordering in compareTo.
        if(this.features == null) {
            this.features = new TransportFeatures();
            this.features.setPriority(3);
        }

        return this.features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory o) {
        // Ordering between channel factories depends only on their TransportFeatures.
        return this.getTransportFeatures().compareTo(o.getTransportFeatures());
    }

    @Override
    public Route parseRoute(String transportConnInfo) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    @Override
    public String getLocalTransportConnInfo(TTransport trans) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    @Override
    public String getServerTransportConnInfo(TServerTransport serverTrans, boolean fromSecureTransport) throws TTransportException {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }

    /**
     * Registers its service record during construction, so listen has nothing left to do, and
     * rebinds the record after each accepted client.
     */
    public static class SimpleBtServerSocket extends TServerTransport {
        private static String TAG = "SimpleBtServerSocket";
        private final BluetoothConnectionManager btManager;
        private BluetoothServerSocket serverSocket;
        private final String name;
        private final UUID uuid;

        public SimpleBtServerSocket(BluetoothConnectionManager btManager, String name, UUID uuid, int port) throws TTransportException {
            this.btManager = btManager;
            btManager.getBluetoothAdapter();
            try {
                // The field is still null in a new object, so the record is registered here; a
                // listen failure surfaces as a TTransportException.
                if(this.serverSocket == null) {
                    synchronized(btManager) {
                        this.serverSocket = listenOn(btManager.getBluetoothAdapter(), name, uuid);
                    }
                }

                this.name = name;
                this.uuid = uuid;
            } catch (IOException e) {
                throw new TTransportException("Failed to create BT service discovery socket", e);
            }
        }

        private static BluetoothServerSocket listenOn(BluetoothAdapter adapter, String name, UUID uuid) throws IOException {
            return CONNECTION_PROXY_SECURE_UUID.equals(uuid)
                    ? adapter.listenUsingRfcommWithServiceRecord(name, uuid)
                    : adapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
        }

        @Override
        public void listen() throws TTransportException {
        }

        @Override
        public void close() {
            // Copying the field and then nulling it lets acceptImpl tell a deliberate close apart
            // from a socket failure.
            BluetoothServerSocket toClose = this.serverSocket;
            if(toClose != null) {
                this.serverSocket = null;

                try {
                    toClose.close();
                } catch (IOException e) {
                    Log.warning(TAG, "Failed to close Bluetooth server socket", e);
                }
            }

        }

        @Override
        protected TTransport acceptImpl() throws TTransportException {
            // Works on a local copy because close may null the field from another thread while
            // accept blocks.
            BluetoothServerSocket current = this.serverSocket;
            if(current != null) {
                try {
                    // Blocks until a client connects or the socket is closed.
                    BluetoothSocket socket = current.accept();
                    TBtReceiverSocket ret = new TBtReceiverSocket(socket);
                    // Re-register the service record so the next client can connect
                    this.serverSocket.close();
                    synchronized(this.btManager) {
                        this.serverSocket = listenOn(this.btManager.getBluetoothAdapter(), this.name, this.uuid);
                    }

                    return ret;
                } catch (NullPointerException e) {
                    // A null field means close ran during the accept, so the error carries type 1,
                    // which Thrift defines as NOT_OPEN; otherwise it is a generic transport error.
                    if(this.serverSocket == null) {
                        throw new TTransportException(1, e);
                    } else {
                        throw new TTransportException(e);
                    }
                } catch (IOException e) {
                    // Same rule for I/O failures, including the one accept raises when the socket
                    // is closed under it.
                    if(this.serverSocket == null) {
                        throw new TTransportException(1, e);
                    } else {
                        throw new TTransportException(e);
                    }
                }
            } else {
                // An accept after close fails at once with NOT_OPEN.
                throw new TTransportException(1, "No underlying server socket.");
            }
        }

        @Override
        public void interrupt() {
            this.close();
        }
    }
}

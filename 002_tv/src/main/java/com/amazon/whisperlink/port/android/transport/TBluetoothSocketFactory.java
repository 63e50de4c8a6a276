/*
 * Supplies a Bluetooth RFCOMM channel to a Thrift-based transport layer. Client transports are
 * built from a route's hardware address, and server transports listen on a named service record.
 * In both the client path and the nested server socket, the secure UUID constant selects the
 * authenticated RFCOMM calls and any other UUID selects the insecure ones. Access to the shared
 * connection manager is synchronized on the manager itself. Network events call start and stop,
 * which drive a static readiness flag.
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
    private static final String TAG = TBluetoothSocketFactory.class.getSimpleName();
    
    /**
     * Priority placed in the features object by getTransportFeatures, which compareTo then uses to
     * order this factory against other channel factories.
     */
    private static final int PRIORITY = 3;
    
    public static final String COMM_CHANNEL_ID = "bt";
    
    private TransportFeatures features;
    private BluetoothConnectionManager btManager;
    /**
     * Static, so one value is shared by every instance of the factory. Only start sets it true,
     * and only stop sets it back to false.
     */
    private static boolean channelReady = false;
    
    private static final String SECURE_SERVICE_NAME = "Amazon WhisperPlay (Secure)";
    private static final String INSECURE_SERVICE_NAME = "Amazon WhisperPlay";
    /**
     * Service record UUIDs for the insecure and secure listeners. They are compared by equality to
     * choose between secure and insecure socket calls.
     */
    private static final UUID CONNECTION_PROXY_INSECURE_UUID = UUID.fromString("8ce255c0-211a-12e0-ac64-0800200c9a66");
    private static final UUID CONNECTION_PROXY_SECURE_UUID = UUID.fromString("fa86d04e-afac-2dde-8a39-0800200c9a66");
    private static final boolean USE_PORTS_DIRECTLY = false;
    
    /**
     * The constructor. Creates the Bluetooth connection manager.
     * @param ctx
     * @throws InstantiationException if Bluetooth is not supported
     */
    public TBluetoothSocketFactory(final Context ctx) throws InstantiationException {
        // A NotSupportedException from the manager is logged and rethrown as
        // InstantiationException, so the caller gets no factory rather than one without a manager.
        try {
            btManager = new BluetoothConnectionManager(ctx.getApplicationContext());
        } catch (NotSupportedException e) {
            Log.warning(TAG, "Failed to load BT Manager", e);
            throw new InstantiationException("Failed to load BT manager");
        }
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }
    
    
    
    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    /**
     * Create a client transport object from the given device object
     * @param device A device to connect to.
     * @param remoteService UUID of service to connect to on given device. Can be a Bluetooth
     *      service UUID or a protocol UUID (L2CAP, RFCOMM, OBEX, etc)
     * @param whisperlinkPort The port number. Currently unused.
     * @return A socket
     * @throws TTransportException
     */
    public static TBtSocket getBtSocketTransport(BluetoothDevice device, UUID remoteService, int whisperlinkPort) throws TTransportException {
        // The cast holds because the device overload of doGetS only ever returns a TBtSocket or
        // throws.
        return (TBtSocket) doGetS(device, remoteService, whisperlinkPort);
    }
    
    /**
     * Create a client transport object based off of the given route
     * @param bluetoothAdapter A bluetooth adapter to use for reference
     * @param route Connection information about the service we want to connect to
     * @param remoteService UUID of service to connect to on given device. Can be a Bluetooth
     *      service UUID or a protocol UUID (L2CAP, RFCOMM, OBEX, etc)
     * @param whisperlinkPort The port number. Currently unused.
     * @return A socket, or null if the route has no hardware address
     * @throws TTransportException
     */
    private static TTransport doGetS(final BluetoothAdapter bluetoothAdapter, final Route route, final UUID remoteService, final int whisperlinkPort) throws TTransportException {
        // A null route throws, but a route whose hardware address is empty returns null instead of
        // throwing. Callers of getTransport and getSecureTransport must therefore handle a null
        // transport.
        if (route != null) {
            String btAddr = route.hardwareAddr;
            return StringUtil.isEmpty(btAddr) ? 
                    null : doGetS(bluetoothAdapter.getRemoteDevice(btAddr), remoteService, whisperlinkPort);
        } 
        throw new TTransportException("Route not supported for this device");
    }
    
    
    /**
     * Create a client transport object based off of the given device
     * @param device The target device to connect to 
     * @param remoteService UUID of service to connect to on given device. Can be a Bluetooth
     *      service UUID or a protocol UUID (L2CAP, RFCOMM, OBEX, etc)
     * @param whisperlinkPort The port number. Currently unused.
     * @return A socket
     * @throws TTransportException
     */
    private static TTransport doGetS(final BluetoothDevice device, final UUID remoteService, final int whisperlinkPort) throws TTransportException {
        // IOException from socket creation is wrapped in TTransportException so callers deal with
        // a single Thrift exception type.
        try {
            BluetoothSocket socket = null;
            if (socket == null) {
                // Only the secure UUID uses createRfcommSocketToServiceRecord, which asks for an
                // authenticated link. Every other UUID, including protocol UUIDs, gets an insecure
                // RFCOMM socket. The socket is created here but not connected.
                socket = CONNECTION_PROXY_SECURE_UUID.equals(remoteService)
                        ? device.createRfcommSocketToServiceRecord(remoteService)
                        : device.createInsecureRfcommSocketToServiceRecord(remoteService);
            }
            return new TBtSocket(socket);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }


    @Override
    public TServerTransport getSecureServerTransport() throws TTransportException {
        // Both server transports differ only in service name and UUID. The UUID alone decides
        // whether SimpleBtServerSocket listens securely.
        return new SimpleBtServerSocket(btManager, SECURE_SERVICE_NAME, CONNECTION_PROXY_SECURE_UUID, 0);
    }

    @Override
    public TServerTransport getServerTransport() throws TTransportException {
        return new SimpleBtServerSocket(btManager, INSECURE_SERVICE_NAME, CONNECTION_PROXY_INSECURE_UUID, 0);
    }

    @Override
    public TTransport getTransport(TransportOptions tops) throws TTransportException {
        // The checks run in order: missing options, then missing connection info, each with its
        // own message. A nonzero connect timeout is logged and ignored because no timeout is
        // passed to socket creation.
        if (tops != null) {
            if (tops.getConnInfo() != null) {
                if (tops.getConnectTimeout() != 0) {
                    Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
                }
                // The insecure UUID makes doGetS create an insecure RFCOMM socket to the route's
                // hardware address.
                return doGetS(btManager.getBluetoothAdapter(), tops.getConnInfo(), CONNECTION_PROXY_INSECURE_UUID, tops.getConnInfo().getUnsecurePort());
            }
            throw new TTransportException("No connection info specified");
        }
        throw new TTransportException("No transport options specified");
    }

    @Override
    public TTransport getSecureTransport(TransportOptions tops) throws TTransportException {
        if (tops != null) {
            if (tops.getConnInfo() != null) {
                if (tops.getConnectTimeout() != 0) {
                    Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
                }
                // Mirrors getTransport except for the secure UUID and the secure port, so the
                // socket is created with the authenticated call.
                return doGetS(btManager.getBluetoothAdapter(), tops.getConnInfo(), CONNECTION_PROXY_SECURE_UUID, tops.getConnInfo().getSecurePort());
            }
            throw new TTransportException("No connection info specified");
        }
        throw new TTransportException("No transport options specified");

    }

    @Override
    public void updateTransport(TTransport oldTransport, TransportOptions ops) {
        // Nothing to update for Bluetooth transports.
    }

    @Override
    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    @Override
    public Route getLocalConnInfo() throws TTransportException {
        // Locking the manager keeps this check consistent with start and stop, which change the
        // adapter state under the same lock.
        synchronized (btManager) {
            BluetoothAdapter bluetoothAdapter = btManager.getBluetoothAdapter();
            // The adapter must exist, be enabled and report an address. The returned route carries
            // only the hardware address, which is the only field doGetS reads back.
            if (bluetoothAdapter==null || !bluetoothAdapter.isEnabled() || bluetoothAdapter.getAddress()==null) {
                throw new TTransportException("Route not available via this interface");
            }
            Route socket = new Route();
            socket.setHardwareAddr(bluetoothAdapter.getAddress());
            return socket;
        }
    }

    @Override
    public String getServerTransportConnInfo(TServerTransport transport, boolean secure)
            throws TTransportException {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }

    @Override
    public void start() {
        Log.debug(TAG, "starting bluetooth factory");
        synchronized (btManager) {
            // Readiness is evaluated after the manager starts, so the adapter state it reads is
            // the post-start one.
            btManager.start();
            // Also update the channel readiness state
            BluetoothAdapter bluetoothAdapter = btManager.getBluetoothAdapter();
            // If the adapter is missing, disabled or has no address, the flag is left as it was
            // rather than cleared; only stop clears it.
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled() && bluetoothAdapter.getAddress() != null) {
                    channelReady = true;
                }
            }
        }
    }
    
    @Override
    public void stop() {
        Log.debug(TAG, "stopping bluetooth factory");
        synchronized (btManager) {
            btManager.stop();
            channelReady = false;
        }
    }

    public BluetoothConnectionManager getCommunicationManager() {
        synchronized (btManager) {
            return btManager;
        }
    }
    
    @Override
    public Route parseRoute(String connInfo) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }
    
    @Override
    public void onNetworkEvent(NetworkStateSnapshot state) {
        // The channel follows the Bluetooth connection state: a connected snapshot starts the
        // manager and any other snapshot stops it. Repeated events of the same kind call start or
        // stop again.
        if (state.isBluetoothConnected()) {
            start();
        } else {
            stop();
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
    public String getConnectionMetadata(Route myRoute) {
        return null;
    }

    @Override
    public Route getRouteFromConnectionMetadata(String metadata, TTransport cTrans) {
        return null;
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        // Created on the first call and reused afterwards, so later calls see the same priority-3
        // features object.
        if (features == null) {
            features = new  TransportFeatures();
            features.setPriority(PRIORITY);
        }
        return features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory another) {
        // Ordering is delegated entirely to TransportFeatures, so two factories compare by their
        // feature objects, including the priority set above.
        return getTransportFeatures().compareTo(another.getTransportFeatures());
    }

    /**
     * A Thrift server transport over one Bluetooth listening socket. The socket is opened in the
     * constructor, replaced after every accepted client, and cleared to null by close.
     */
    public static class SimpleBtServerSocket extends TServerTransport {
        private static String TAG = SimpleBtServerSocket.class.getSimpleName();
        private BluetoothServerSocket serverSocket;
        private final String name;
        private final UUID uuid;
        private final BluetoothConnectionManager btManager;
        
        public SimpleBtServerSocket(BluetoothConnectionManager btManager, final String name, final UUID uuid, final int port) throws TTransportException {
            this.btManager = btManager;
            this.btManager.getBluetoothAdapter();
            try {
                if (serverSocket == null) {
                    synchronized (this.btManager) {
                        // The listener is opened here, which is why listen() is empty. An
                        // IOException, for example when the adapter cannot register the record,
                        // becomes a TTransportException and no server transport is built.
                        serverSocket = CONNECTION_PROXY_SECURE_UUID.equals(uuid)
                                ? this.btManager.getBluetoothAdapter().listenUsingRfcommWithServiceRecord(name, uuid)
                                : this.btManager.getBluetoothAdapter().listenUsingInsecureRfcommWithServiceRecord(name, uuid);
                    }
                }
            } catch (IOException e) {
                throw new TTransportException("Failed to create BT service discovery socket", e);
            } 
            this.name = name;
            this.uuid = uuid;
        }

        @Override
        public void listen() throws TTransportException {
            // Already doing this with the constructor
        }

        @Override
        public void close() {
            // The field is nulled before close so that a concurrent acceptImpl sees null and
            // reports NOT_OPEN. A failure while closing is only logged, so close never throws.
            if (serverSocket != null) {
                BluetoothServerSocket localSocket = serverSocket;
                serverSocket = null;
                try {
                    localSocket.close();
                } catch (IOException e1) {
                    Log.warning(TAG, "Failed to close Bluetooth server socket", e1);
                }
            }
        }

        @Override
        protected TTransport acceptImpl() throws TTransportException {
            // Accepting after close fails at once with NOT_OPEN instead of dereferencing a null
            // socket.
            if (serverSocket == null) {
                throw new TTransportException(TTransportException.NOT_OPEN, "No underlying server socket.");
            }
            try {
                // Blocks until a client connects or the server socket is closed from another
                // thread.
                BluetoothSocket acceptSocket = serverSocket.accept();
                TBtReceiverSocket receiver = new TBtReceiverSocket(acceptSocket);
                // The listener is closed after each accept and a fresh one is registered with the
                // same name and UUID. Each listener socket therefore hands out one connection, and
                // the next acceptImpl waits on the new one.
                serverSocket.close();
                // Reopen the server socket for the next connection
                synchronized (btManager) {
                    serverSocket = CONNECTION_PROXY_SECURE_UUID.equals(uuid)
                            ? this.btManager.getBluetoothAdapter().listenUsingRfcommWithServiceRecord(name, uuid)
                            : this.btManager.getBluetoothAdapter().listenUsingInsecureRfcommWithServiceRecord(name, uuid);
                }
                return receiver;
            } catch (NullPointerException e) {
                if (serverSocket == null) {
                    throw new TTransportException(TTransportException.NOT_OPEN, e);
                }
                throw new TTransportException(e);
            } catch (IOException e) {
                if (serverSocket == null) {
                    throw new TTransportException(TTransportException.NOT_OPEN, e);
                }
                throw new TTransportException(e);
            }
        }

        @Override
        public void interrupt() {
            // Closing the listening socket makes a blocked accept throw an IOException. acceptImpl
            // then reports that as NOT_OPEN because the field is already null.
            close();
        }
    }
}

/*
 * Wraps a Thrift transport with an HTTP/1.0-style handshake that runs before any Thrift payload on
 * the connection. On a client, open writes a POST request line followed by name:value headers.
 * These describe the local device, the target service, the channel, the protocol and any auth
 * token, and the first read then parses the reply's status line and headers. On a server, open
 * reads and validates those headers, checks authentication and the service's registration, and
 * records the caller's identity. The server sends its status line and queued response headers on
 * its first write or flush, and the firstRead and firstWrite flags make each side do its part
 * once. Payload writes are gathered in a fixed-size buffer that is drained to the delegate when it
 * would overflow, on flush, or before an oversized write.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import org.apache.thrift.TException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TWhisperLinkTransport extends TLayeredTransport {
    private static final String TAG = "TWhisperLinkTransport";
    /**
     * States of the header parser in parseHeaders. KEY_START skips spaces before a key, KEY_BODY
     * runs up to the colon, VAL_START skips spaces after the colon, VAL_BODY runs up to the
     * carriage return, and END waits for the line feed that follows it.
     */
    private static final int KEY_START = 0;

    private static final int KEY_BODY = 1;

    private static final int VAL_START = 2;

    private static final int VAL_BODY = 3;

    private static final int END = 4;

    /**
     * Marker for "no status chosen yet". When a server sends its reply, checkAndWrite turns it
     * into HTTP_OK. A client replaces it with the parsed status on its first read.
     */
    public static final int HTTP_RESPONSE_NOT_SET = -1;

    public static final int HTTP_OK = 200;

    public static final int HTTP_BAD_REQUEST = 400;

    public static final int HTTP_UNAUTHORIZED = 401;

    public static final int HTTP_NOT_FOUND = 404;

    public static final int HTTP_URI_TOO_LONG = 414;

    public static final int HTTP_INTERNAL_ERROR = 500;

    public static final int HTTP_NOT_IMPLEMENTED = 501;

    public static final int HTTP_SERVER_BUSY = 503;

    public static final int HTTP_WP_CORE_BUSY = 504;

    /**
     * Codes 504 to 507 have meanings specific to this handshake. On the client side,
     * getWPTExceptionByErrorCode turns each of them, and most of the standard codes above, into a
     * WPTException code.
     */
    public static final int HTTP_NO_CALLER_DEVICE = 505;

    public static final int HTTP_DIRECT_CONNECTION_UNSUPPORTED = 506;

    public static final int HTTP_DIRECT_CONNECTION_RESPONSE_ERROR = 507;

    /**
     * The request line is this prefix plus HTTP_CMD_VERSION. serverOpenResponse finds the start of
     * the request by searching for this exact text, trailing space included, so both ends must use
     * the same value.
     */
    public static final String HTTP_CMD_PREFIX = "POST /whisperlink ";

    public static final String HTTP_TYPE_PREFIX = "HTTP/";

    public static final String HTTP_VERSION = "1.0";

    public static final String HTTP_CMD_VERSION = HTTP_TYPE_PREFIX
            + HTTP_VERSION;

    /**
     * Request header names. serverOpenResponse and validateHeaders look each value up in the
     * parsed map by these exact strings, so a client and server built from this class only agree
     * while the names match.
     */
    public static final String HTTP_HEADER_SERVICE_UUID = "x-amzn-svc-uuid";

    public static final String HTTP_HEADER_SERVICE_VERSION = "x-amzn-svc-version";

    public static final String HTTP_HEADER_DEVICE_UUID = "x-amzn-dev-uuid";

    public static final String HTTP_HEADER_DEVICE_NAME = "x-amzn-dev-name";

    public static final String HTTP_HEADER_DEVICE_TYPE = "x-amzn-dev-type";

    public static final String HTTP_HEADER_DEVICE_VERSION = "x-amzn-dev-version";

    public static final String HTTP_HEADER_CLIENT_APP_ID = "x-amzn-cli-app-id";

    public static final String HTTP_HEADER_SERVICE_PROTOCOL = "x-amzn-protocol";

    public static final String HTTP_HEADER_SUPPORTED_PROTOCOLS = "x-amzn-avail-prots";

    public static final String HTTP_HEADER_ASSOCIATED_TRANSPORT_ID = "x-amzn-assoc-trans-id";

    /**
     * Header names that only appear in the server's reply. The server stores them with
     * setResponseHeader, and checkAndRead on the client reads them back from responseHeaders.
     */
    public static final String HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO = "x-amzn-assoc-trans-port";

    public static final String HTTP_HEADER_LOCAL_PUBLIC_KEY = "x-amzn-loc-pub-key";

    public static final String HTTP_HEADER_REMOTE_PUBLIC_KEY = "x-amzn-rem-pub-key";

    public static final String HTTP_HEADER_SERVER_READ_TIMEOUT = "x-amzn-ser-read-timeout";
    public static final String HTTP_HEADER_CONNECTION_VERSION = "x-amzn-connection-version";
    public static final String HTTP_HEADER_SERVICES_HASH = "x-amzn-svc-hash";
    public static final String HTTP_HEADER_CONNECTION_METADATA = "x-amzn-connection-metadata";
    public static final String HTTP_HEADER_ACCOUNT_HINT = "x-amzn-account-hint";
    public static final String HTTP_HEADER_AMAZON_DEVICE_TYPE = "x-amzn-amzn-dev-type";

    public static final String HTTP_HEADER_DIRECT_APP_CONNECTION = "x-amzn-app-conn";

    public static final String HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO = "x-amzn-app-conn-info";

    public static final String HEADER_VALUE_UNKNOWNPROTOCOL = "UNKNOWN-PROTOCOL";

    protected static final String HTTP_HEADER_CONNECTION_ID = "x-amzn-connection-id";

    /**
     * Version given to the placeholder Description built when no service is passed in, so the
     * version header still carries a number (-1).
     */
    protected static final short DEFAULT_SERVICE_VERSION = -1;

    /**
     * Initial capacity of the map that serverOpenResponse parses request headers into; the map
     * grows if more headers arrive.
     */
    protected static final int NUMBER_OF_HEADER_ITEMS = 10;

    /**
     * Connection identifiers are random integers from 0 to 8191, drawn from one Random shared by
     * every instance. They tag log lines and travel in a request header. A server replaces its own
     * with the one the client sent.
     */
    private static final int MAX_RANDOM_NUMBER = 8192;
    private static Random randomNumberGenerator = new Random();

    public static final String HTTP_HEADER_CHANNEL_ID = "x-amzn-channel";

    /**
     * Size in bytes of writeBuffer. A write of up to this many bytes is gathered in the buffer,
     * and a larger one goes straight to the delegate once the buffer is drained.
     */
    private static final int MAX_BUFFER_SIZE = 1470;

    /**
     * Second transport tied to this connection. A client looks it up through TTransportManager
     * using its own id and the info returned by the server. A server takes the open transport
     * registered under the id the client requested. open and close are passed on to it.
     */
    protected TTransport associatedTransport;

    protected String associatedTransportId;

    /**
     * Target service on a client. On a server, it holds a placeholder until an accepted request
     * sets its sid to the requested service.
     */
    protected Description service;

    /**
     * Identity written into the request headers. On a server, an accepted request overwrites it
     * with the caller's uuid, name, type and version, so getUUID, getFriendlyName and getDevicType
     * then describe the remote caller.
     */
    protected Device localDevice;

    /**
     * Only used for the auth token lookup in the constructor and for log lines. It is null on the
     * server constructors.
     */
    protected Device remoteDevice;

    protected String channel;

    protected String clientProtocolString;

    /**
     * Thrift protocol for the payload. getClientProtocol builds it lazily over this transport,
     * serverOpenResponse sets it from the caller's protocol header, and writeConnectionHeaders
     * resets it to null so it is rebuilt from the copied protocol string.
     */
    protected TProtocol clientProtocol;

    /**
     * Set only after open has finished its handshake half. isOpen requires it, so checkAndRead
     * throws on any read attempted before that.
     */
    protected AtomicBoolean isConnected = new AtomicBoolean();

    /**
     * Request text built by initHeaders and written once by clientOpenRequest. It stays null on a
     * server.
     */
    protected StringBuilder headers;

    protected String error;

    protected boolean isClient;

    protected WhisperLinkConnHandler handler;

    protected HandshakeCompleteHandler handshakeDoneHandler;

    /**
     * True until the first read has been handled. A client parses the server's reply at that
     * point. serverOpenResponse clears it itself after reading the request.
     */
    protected boolean firstRead;

    /**
     * True until checkAndWrite has run. On a server it is set back to true if sending the reply
     * fails with a dropped connection, so the next write tries again.
     */
    protected boolean firstWrite;

    protected int responseCode;

    /**
     * On a client, the headers parsed from the server's reply. On a server, the headers to send
     * with the reply, which only take effect if set before the first write or flush.
     */
    protected Map<String, String> responseHeaders;

    /**
     * When true, values from the peer's headers or from another transport, such as the channel and
     * public keys, may replace this transport's own. The constructor also skips fetching an auth
     * token in that case.
     */
    protected boolean canChangeConnectionValues;

    protected String connectionIdentifier;

    /**
     * Authentication level returned by validateHeaders for the caller. writeConnectionHeaders
     * copies it between transports.
     */
    protected int currentAuthLevel;

    protected int connectionInfoVersion;

    protected String servicesHash;

    protected String connectionMetadata;

    protected String accountHint;

    protected String amazonDeviceType;

    protected String localPublicKey;

    protected String remotePublicKey;

    /**
     * Opaque token supplied by SecureTransportFeature. A client adds it to its request headers. A
     * server keeps the token found in the request headers.
     */
    protected Object accessToken;

    /**
     * Built lazily by getDeviceFromHeader from the identity fields, and never rebuilt once set.
     */
    protected Device deviceFromHeader;

    protected String clientAppId;

    protected boolean directAppConnectionRequest;

    /**
     * Read timeout in milliseconds that a client asks the server to apply. The value -1 means the
     * header is not sent.
     */
    private int serverReadTimeout = -1;

    protected String directAppConnectionInfo;

    /**
     * Pending payload bytes. writeBuffer and writeBufferPosition are only touched while holding
     * writeBufferLock, which keeps concurrent write and flush calls from interleaving a drain with
     * a copy.
     */
    protected byte[] writeBuffer;

    protected int writeBufferPosition;

    private final Object writeBufferLock = new Object();

    /**
     * Client-mode constructor for a connection that carries connection-info fields. It has no
     * handlers, and canChangeConnectionValues is false, so an auth token may be fetched for
     * remoteDevice.
     */
    public TWhisperLinkTransport(TTransport delegate,
                                 String associatedTransportId, Description connectingService,
                                 Device localDevice, Device remoteDevice,
                                 String channel, String protocol, String localServicesHash,
                                 int connectionInfoVersion, String connectionMetadata,
                                 String accountHint, String amazonDeviceType) {
        this(delegate, associatedTransportId, connectingService, localDevice,
                remoteDevice, true, null, null, channel, protocol, false,
                localServicesHash, connectionInfoVersion, connectionMetadata,
                accountHint, amazonDeviceType);
    }

    /**
     * Server-mode constructor. Service, device and connection-info fields start empty and are
     * filled from the request headers when open runs serverOpenResponse.
     */
    public TWhisperLinkTransport(TTransport delegate,
                                 WhisperLinkConnHandler handler, String channel,
                                 boolean canChangeConnectionValues) {
        this(delegate, null, null, null, null, false, handler, null, channel,
                null, canChangeConnectionValues, null, 0, null, null, null);
    }

    /**
     * General constructor without an associated transport id, remote device or connection-info
     * fields; the connection-info version is 0.
     */
    public TWhisperLinkTransport(TTransport delegate,
                                 Description connectingService, Device localDevice, boolean isClient,
                                 WhisperLinkConnHandler handler,
                                 HandshakeCompleteHandler doneHandler, String channel,
                                 String protocol, boolean canChangeConnectionValues) {
        this(delegate, null, connectingService, localDevice, null, isClient,
                handler, doneHandler, channel, protocol,
                canChangeConnectionValues, null, 0, null, null, null);
    }

    /**
     * Shared constructor that every other constructor delegates to. The defaults set here let
     * header building and logging run without null checks on service and localDevice.
     */
    public TWhisperLinkTransport(TTransport delegate,
                                 String associatedTransportId, Description connectingService,
                                 Device localDevice, Device remoteDevice, boolean isClient,
                                 WhisperLinkConnHandler handler,
                                 HandshakeCompleteHandler doneHandler, String channel,
                                 String protocol, boolean canChangeConnectionValues,
                                 String localServicesHash, int connectionInfoVersion,
                                 String connectionMetadata, String accountHint,
                                 String amazonDeviceType) {
        super(delegate);
        this.associatedTransportId = associatedTransportId;
        this.service = connectingService;
        // A placeholder Description has a null sid, so appendHeader leaves out the service uuid
        // header while the version header still sends -1.
        if (this.service == null) {
            this.service = new Description(null, null, 0, 0, 0,
                    DEFAULT_SERVICE_VERSION);
        }
        this.clientProtocolString = protocol;
        this.clientProtocol = null;

        this.localDevice = localDevice;
        if (this.localDevice == null) {
            this.localDevice = new Device();
        }
        // Only a client announces an app id, taken from the platform. A server reads the caller's
        // app id from the request headers instead.
        if (isClient) {
            clientAppId = PlatformManager.getPlatformManager().getAppId();
        }
        this.remoteDevice = remoteDevice;

        this.delegate = delegate;
        this.isClient = isClient;
        this.handler = handler;
        this.handshakeDoneHandler = doneHandler;
        this.channel = channel;
        // Both flags start true, so the first read and the first write each trigger their
        // handshake step.
        this.firstRead = true;
        this.firstWrite = true;
        this.responseHeaders = null;
        this.headers = null;
        this.isConnected.set(false);
        this.responseCode = HTTP_RESPONSE_NOT_SET;
        this.canChangeConnectionValues = canChangeConnectionValues;
        this.writeBuffer = new byte[MAX_BUFFER_SIZE];
        this.writeBufferPosition = 0;
        // Default connection id for logging. A server replaces it with the id sent by the client.
        connectionIdentifier = Integer.toString(randomNumberGenerator
                .nextInt(MAX_RANDOM_NUMBER));
        servicesHash = localServicesHash;
        this.connectionInfoVersion = connectionInfoVersion;
        this.connectionMetadata = connectionMetadata;
        this.accountHint = accountHint;
        this.amazonDeviceType = amazonDeviceType;

        currentAuthLevel = 0;

        deviceFromHeader = null;

        // A token is fetched only when connection values are fixed and the platform offers
        // SecureTransportFeature. A failure is logged and leaves accessToken null, so the request
        // is sent without token headers.
        if (!canChangeConnectionValues
                && PlatformManager.getPlatformManager().isFeatureSupported(
                SecureTransportFeature.class)) {
            SecureTransportFeature secureTransportFeature = PlatformManager
                    .getPlatformManager().getFeature(
                            SecureTransportFeature.class);
            try {
                accessToken = secureTransportFeature.getAuthTokenIfNeeded(
                        remoteDevice, service, delegate);
            } catch (TTransportException e) {
                Log.error(TAG, "Error getting authToken", e);
            }
        }
        Log.debug(TAG,
                "Created TWhisperLinkTransport.  Token?"
                        + Boolean.toString(null != accessToken));
    }

    /**
     * Builds the full request text: the line "POST /whisperlink HTTP/1.0", one name:value line per
     * header, and a closing empty line. appendHeader drops null values, so unset optional fields
     * are simply absent. Values are read when open calls this, so setServerReadTimeout and
     * setDirectAppConnectionRequest only affect a client request if called before open.
     */
    private void initHeaders() {
        headers = new StringBuilder();
        headers.append(HTTP_CMD_PREFIX);
        headers.append(HTTP_CMD_VERSION);
        headers.append("\r\n");

        appendHeader(headers, HTTP_HEADER_DEVICE_UUID, localDevice.getUuid());
        appendHeader(headers, HTTP_HEADER_DEVICE_NAME,
                localDevice.getFriendlyName());
        appendHeader(headers, HTTP_HEADER_DEVICE_TYPE,
                String.valueOf(localDevice.getDeviceType()));
        appendHeader(headers, HTTP_HEADER_DEVICE_VERSION,
                String.valueOf(localDevice.getExtProtocolVersion()));

        appendHeader(headers, HTTP_HEADER_CLIENT_APP_ID, clientAppId);
        appendHeader(headers, HTTP_HEADER_SERVICE_UUID, service.getSid());

        appendHeader(headers, HTTP_HEADER_SERVICE_VERSION,
                Short.toString(service.getVersion()));

        // The protocol name "bp" is not announced. The server then falls back to its default
        // protocol, which matches getClientProtocol treating "bp" as the default.
        if (clientProtocolString != null
                && !"bp".equals(clientProtocolString)) {
            appendHeader(headers, HTTP_HEADER_SERVICE_PROTOCOL,
                    clientProtocolString);
        }

        // Token headers from SecureTransportFeature are appended as given, without the CRLF check
        // that appendHeader applies.
        if (accessToken != null
                && PlatformManager.getPlatformManager().isFeatureSupported(
                SecureTransportFeature.class)) {
            SecureTransportFeature secureTransportFeature = PlatformManager
                    .getPlatformManager().getFeature(
                            SecureTransportFeature.class);
            String tokenHeaders = secureTransportFeature
                    .getHeadersForToken(accessToken);
            Log.debug(TAG, "Extra Headers:" + tokenHeaders);
            headers.append(tokenHeaders);
        }
        // Public keys are sent only as a pair. serverOpenResponse likewise accepts them only when
        // both are present.
        if (!StringUtil.isEmpty(localPublicKey)
                && !StringUtil.isEmpty(remotePublicKey)) {
            appendHeader(headers, HTTP_HEADER_LOCAL_PUBLIC_KEY, localPublicKey);
            appendHeader(headers, HTTP_HEADER_REMOTE_PUBLIC_KEY,
                    remotePublicKey);
        }
        if (channel != null) {
            appendHeader(headers, HTTP_HEADER_CHANNEL_ID, channel);
        }
        if (associatedTransportId != null) {
            appendHeader(headers, HTTP_HEADER_ASSOCIATED_TRANSPORT_ID,
                    associatedTransportId);
        }

        appendHeader(headers, HTTP_HEADER_CONNECTION_ID, connectionIdentifier);

        appendHeader(headers, HTTP_HEADER_CONNECTION_VERSION,
                String.valueOf(connectionInfoVersion));
        appendHeader(headers, HTTP_HEADER_CONNECTION_METADATA,
                connectionMetadata);
        appendHeader(headers, HTTP_HEADER_SERVICES_HASH, servicesHash);
        appendHeader(headers, HTTP_HEADER_ACCOUNT_HINT, accountHint);
        appendHeader(headers, HTTP_HEADER_AMAZON_DEVICE_TYPE, amazonDeviceType);

        // The server only checks that this header is present and parses it as a boolean, so it is
        // sent as "true".
        if (directAppConnectionRequest) {
            appendHeader(headers, HTTP_HEADER_DIRECT_APP_CONNECTION,
                    new Boolean(true).toString());
        }
        // The timeout header is sent only when setServerReadTimeout was called with something
        // other than -1.
        if (serverReadTimeout != -1) {
            appendHeader(headers, HTTP_HEADER_SERVER_READ_TIMEOUT,
                    Integer.toString(serverReadTimeout));
        }
        Log.info(
                TAG,
                String.format(
                        "Initiating connection to Service: %s Connection Id: %s Channel: %s on Device: %s",
                        service.getSid(), connectionIdentifier, channel,
                        remoteDevice == null ? "null" : remoteDevice.getUuid()));

        // This empty line ends the header block. In parseHeaders it produces no entry, because the
        // carriage return is read as the start of a key that never reaches a colon.
        headers.append("\r\n");
    }

    /**
     * Chooses the payload protocol for the given transport. A null protocol name or "bp" gives the
     * default protocol, and any other name is converted by WhisperLinkUtil.
     */
    private TProtocol getClientProtocol(TTransport delegate) {
        if (clientProtocolString != null
                && !"bp".equals(clientProtocolString)) {
            return WhisperLinkUtil
                    .convertStringToProtocol(clientProtocolString, delegate);
        } else {
            return WhisperLinkUtil.getDefaultProtocol(delegate);
        }
    }

    /**
     * Reads the server's reply with the header output protocol, the same kind checkAndWrite uses
     * to write it, so both ends frame the header string the same way.
     */
    private String readResponseHeaders() throws TException {
        TProtocol firstLineProtocol = WhisperLinkUtil
                .getWhisperLinkHeaderOutputProtocol(delegate);
        return firstLineProtocol.readString();
    }

    /**
     * Throws when the service's security flags call for encryption, because this transport refuses
     * such services. Any other service passes without further checks.
     */
    private void verifyAuthByService(Description conService)
            throws TException {
        boolean requireEncryption = WhisperLinkUtil
                .connectionRequiresEncryption(conService.getSecurity());
        if (!requireEncryption) {
            return;
        }
        throw new TTransportException(
                "Cannot allow service requiring encryption over unsecure port.  Service:"
                        + conService.getSid());

    }

    /**
     * Parses the reply's status line and fills the given map with its headers. For "HTTP/1.0 200
     * OK\r\nk:v\r\n\r\n", the first space after "HTTP/" is at index 8, so the code starts at 9.
     * The scan stops at the space at 12 and parses "200". The headers start after the CRLF found
     * at 15, which gives {k=v}. Malformed status lines return HTTP_BAD_REQUEST, and a status line
     * without a CRLF throws.
     */
    private int doFirstRead(Map<String, String> headers)
            throws TTransportException {
        int ret = HTTP_BAD_REQUEST;
        String line;

        try {
            // Protocol errors are logged with the offending first byte and rewrapped. WPTException
            // and TTransportException pass through unchanged, so callers keep their specific
            // codes.
            line = readResponseHeaders();
        } catch (TWPProtocolException e) {
            Log.error(TAG, "Failed reading response header in HTTP. First byte: "
                    + e.firstByte);
            throw new TTransportException(e);
        } catch (WPTException e) {
            throw e;
        } catch (TTransportException e) {
            throw e;
        } catch (TException e) {
            throw new TTransportException(e);
        }

        if (!line.startsWith(HTTP_TYPE_PREFIX)) {

            return HTTP_BAD_REQUEST;
        }
        // The search for the space starts after "HTTP/" so the version text is skipped. If there
        // is no space, there is no status code to read.
        int posSpace = line.indexOf(' ', HTTP_TYPE_PREFIX.length());
        if (posSpace == -1) {

            return HTTP_BAD_REQUEST;

        }
        posSpace++;
        int lineLen = line.length();
        // The status code ends at the first space, CR or LF. If none follows it, the loop ends
        // without parsing and ret stays HTTP_BAD_REQUEST.
        for (int i = posSpace; i < lineLen; i++) {
            char val = line.charAt(i);
            if (val != ' ' && val != '\r' && val != '\n') {
                continue;
            }
            try {
                int parsed = Integer.parseInt(line.substring(posSpace, i));
                // A parsed -1 would look like HTTP_RESPONSE_NOT_SET, so it is reported as a bad
                // request instead.
                if (parsed == -1) {
                    Log.error(TAG, "Invalid response code in response header.");
                    ret = HTTP_BAD_REQUEST;
                } else {
                    ret = parsed;
                }
            } catch (NumberFormatException e) {
                Log.error(TAG,
                        "Failed to parse int!! :" + line.substring(posSpace, i));
                return HTTP_BAD_REQUEST;
            }
            break;
        }
        // Headers start right after the status line's CRLF. Without one, the reply is rejected
        // with the invalid-header-format WPTException even if a code was parsed.
        int posCRLF = line.indexOf("\r\n", posSpace);
        if (posCRLF != -1) {
            parseHeaders(headers, posCRLF + 2, line);
        } else {
            throw new WPTException(604,
                    "Invalid header format.");
        }
        return ret;
    }

    /**
     * Sends whatever is buffered to the delegate, then starts a new empty buffer. It does nothing
     * when the buffer is empty. It may be entered while write already holds writeBufferLock, which
     * is allowed because Java monitors are reentrant.
     */
    private void writeBufferToDelegate() throws TTransportException {
        synchronized (writeBufferLock) {
            int oldWriteBufferPosition = writeBufferPosition;
            if (oldWriteBufferPosition > 0) {
                delegate.write(writeBuffer, 0, oldWriteBufferPosition);
                writeBuffer = new byte[MAX_BUFFER_SIZE];
                writeBufferPosition = 0;
            }
        }
    }

    /**
     * Builds a Device for the caller from the identity fields, which on a server hold the caller's
     * values. If no services hash was received, the result only carries uuid, account hint, name
     * and protocol version. Otherwise it also gets a route for the channel, when the channel
     * factory yields one, plus the device type and a capability value from the device-type field.
     * It throws if the uuid is null.
     */
    private void assembleDeviceFromHeader() {
        if (localDevice.getUuid() == null) {
            throw new IllegalStateException(
                    "Cannot assemble device with a null UUID");
        }
        deviceFromHeader = new Device();
        deviceFromHeader.setUuid(localDevice.getUuid());
        deviceFromHeader.setAccountHint(accountHint);
        deviceFromHeader.setFriendlyName(localDevice.getFriendlyName());
        deviceFromHeader
                .setExtProtocolVersion(localDevice.getExtProtocolVersion());

        if (StringUtil.isEmpty(servicesHash)) {
            Log.debug(TAG,
                    "Connection from an older device. Cannot assemble device from header");
            return;
        }

        TExternalCommunicationChannelFactory externalCommunicationChannelFactory = PlatformManager
                .getPlatformManager().getExternalChannel(channel);
        // With no external channel factory for this channel, no route map is set at all. A factory
        // that yields no route gives an empty map.
        if (externalCommunicationChannelFactory != null) {
            Route route = externalCommunicationChannelFactory
                    .getRouteFromConnectionMetadata(connectionMetadata,
                            delegate);
            Map<String, Route> routes = new HashMap<String, Route>();
            if (route != null) {
                routes.put(channel, route);
            }
            deviceFromHeader.setRoutes(routes);
        }
        deviceFromHeader.setDeviceType(getDevicType());
        WPDeviceUtil.putCapabilitiesValue(deviceFromHeader,
                "dev.amazon.device.type", amazonDeviceType);
    }

    /**
     * Runs the client's reply parsing on the first read, and only once. A non-200 status throws
     * the mapped WPTException, so later reads never see a failed handshake. On a server, this only
     * clears firstRead, since serverOpenResponse already read the request. If the transport is not
     * open, it throws TTransportException type 1.
     */
    private void checkAndRead() throws TTransportException {
        if (isOpen()) {
            if (firstRead) {
                firstRead = false;
                if (isClient) {
                    responseHeaders = new HashMap<String, String>();
                    responseCode = doFirstRead(responseHeaders);
                    Log.debug(
                            TAG,
                            "First read of Client. Resp="
                                    + responseCode
                                    + ", remote?"
                                    + (delegate instanceof TSocket));
                    if (responseCode != HTTP_OK) {
                        throw getWPTExceptionByErrorCode(responseCode);
                    }
                    // The associated transport is only resolved when this client asked for one and
                    // the server returned non-empty info for it.
                    if (associatedTransportId != null) {
                        String associatedTransportIdReceived = responseHeaders
                                .get(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO);
                        if (!StringUtil.isEmpty(associatedTransportIdReceived)) {
                            associatedTransport = TTransportManager
                                    .getTransportManager().getTransport(
                                            associatedTransportId,
                                            associatedTransportIdReceived);

                            Log.info(
                                    TAG,
                                    "Response associated transport info :"
                                            + associatedTransportIdReceived
                                            + ". Associated transport :"
                                            + associatedTransport);
                        }
                    }
                    // The server's direct-connection info is kept only when this client requested
                    // a direct connection and the reply carries a non-empty value.
                    if (directAppConnectionRequest) {
                        String directConnectionResponseInfo = responseHeaders
                                .get(HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO);
                        if (!StringUtil.isEmpty(directConnectionResponseInfo)) {
                            directAppConnectionInfo = directConnectionResponseInfo;
                            Log.info(
                                    TAG,
                                    "Response got for the direct application connection: "
                                            + directAppConnectionInfo);
                        }
                    }
                }
            }
        } else {
            throw new TTransportException(1);

        }
    }

    /**
     * Turns a reply status into the WPTException a client throws. For example, 503 gives code 1002
     * with the busy message. Any status not listed, such as 414, gives code -1 and the generic
     * "Unknown error" message.
     */
    public static WPTException getWPTExceptionByErrorCode(int responseCode) {
        int exceptionCode = -1;
        String exceptionMessage = "Unknown error returned from server";
        if (responseCode == HTTP_BAD_REQUEST) {
            exceptionCode = 650;
            exceptionMessage = "Sever unable to parse connection request";
        } else if (responseCode == HTTP_NOT_IMPLEMENTED) {
            exceptionCode = 605;
            exceptionMessage = "Server unable to use specified connection protocols";
        } else if (responseCode == HTTP_SERVER_BUSY) {
            exceptionCode = 1002;
            exceptionMessage = "Server busy. Doesn't accept new connections";
        } else if (responseCode == HTTP_WP_CORE_BUSY) {
            exceptionCode = 1001;
            exceptionMessage = "WP Core busy. Doesn't accept new connections";
        } else if (responseCode == HTTP_NOT_FOUND) {
            exceptionCode = 1003;
            exceptionMessage = "Remote service can't be found or started.";
        } else if (responseCode == HTTP_INTERNAL_ERROR) {
            exceptionCode = 1004;
            exceptionMessage = "Remote service internal error";
        } else if (responseCode == HTTP_UNAUTHORIZED) {
            exceptionCode = 1005;
            exceptionMessage = "Remote device authentication error";
        } else if (responseCode == HTTP_NO_CALLER_DEVICE) {
            exceptionCode = 1008;
            exceptionMessage = "Caller device can't be found on remote device";
        } else if (responseCode == HTTP_DIRECT_CONNECTION_UNSUPPORTED
                || responseCode == HTTP_DIRECT_CONNECTION_RESPONSE_ERROR) {
            exceptionCode = 1013;
            exceptionMessage = "Failed to get direct application connection";
        }

        return new WPTException(exceptionCode, exceptionMessage);
    }

    /**
     * True only when the transport implements AuthenticationFeature and reports that
     * authentication is supported. writeConnectionHeaders uses it to decide whether to create an
     * internal token.
     */
    protected static boolean isTransportAuthenticationSupported(
            TTransport theLayeredTransport) {
        Log.debug(TAG,
                "isAuthenticationFeatureTransport - transport:"
                        + theLayeredTransport);
        if ((theLayeredTransport instanceof AuthenticationFeature)
                && ((AuthenticationFeature) theLayeredTransport)
                .isAuthenticationSupported()) {
            return true;
        }
        return false;
    }

    /**
     * Appends one "name:value" line plus CRLF. A null value is left out. A value whose first
     * carriage return is directly followed by a line feed is logged and left out, so it cannot end
     * the header block early.
     */
    protected void appendHeader(StringBuilder headers, String header, String val) {
        if (val == null) {
            return;
        }
        int posCrLf = val.indexOf('\r');
        if ((posCrLf != -1) && ((posCrLf + 1) < val.length())
                && (val.charAt(posCrLf + 1) == '\n')) {
            Log.error(TAG, "Attempted inserting invalid header (contains CRLF)- "
                    + header + ':' + val);
            return;
        }
        headers.append(header);
        headers.append(":");
        headers.append(val);
        headers.append("\r\n");
    }

    protected void appendAdditionalHeaders(StringBuilder headers) {
    }

    public String getLocalPublicKey() {
        return localPublicKey;
    }

    public String getRemotePublicKey() {
        return remotePublicKey;
    }

    public String getServiceId() {
        return service.getSid();
    }

    public String getUUID() {
        return localDevice.getUuid();
    }

    public String getAccountHint() {
        return accountHint;
    }

    public String getFriendlyName() {
        return localDevice.getFriendlyName();
    }

    public int getDevicType() {
        return localDevice.getDeviceType();
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Built on first use over this transport, not the delegate, so payload reads and writes pass
     * through the handshake checks and the write buffer. The result is cached until
     * writeConnectionHeaders clears it.
     */
    public TProtocol getClientProtocol() {
        if (clientProtocol == null) {

            clientProtocol = getClientProtocol(this);
        }
        return clientProtocol;
    }

    public String getConnectionIdentifier() {
        return connectionIdentifier;
    }

    public String getClientAppId() {
        return clientAppId;
    }

    /**
     * Checks the request headers on a server and returns the caller's auth level. Service uuid and
     * device uuid are required. A version, if present, must parse as a short, and the throw uses
     * that version's error code. When allowed, the channel header replaces the channel. Without
     * SecureTransportFeature the level is 0. Otherwise the auth result for the header token, or
     * the existing token, must be SUCCESS or an AuthorizationException is thrown.
     */
    protected int validateHeaders(HashMap<String, String> httpHeaderItems)
            throws TException {
        Object token = null;
        if (httpHeaderItems.get(HTTP_HEADER_SERVICE_UUID) == null) {
            throw new WPTException(
                    602,
                    "Invalid ServiceID in header");
        }
        if (httpHeaderItems.get(HTTP_HEADER_DEVICE_UUID) == null) {
            throw new WPTException(
                    603,
                    "Invalid Device UUID in header");
        }
        if (httpHeaderItems.containsKey(HTTP_HEADER_SERVICE_VERSION)) {
            try {
                Short.valueOf(httpHeaderItems.get(HTTP_HEADER_SERVICE_VERSION));
            } catch (NumberFormatException e) {
                throw new WPTException(
                        601,
                        "Invalid version in header");
            }
        }
        String headerChannel = httpHeaderItems.get(HTTP_HEADER_CHANNEL_ID);
        // The channel is taken from the header here, before authentication, so the auth check
        // below sees the caller's channel.
        if (!StringUtil.isEmpty(headerChannel) && canChangeConnectionValues) {
            channel = headerChannel;
        }
        Log.debug(TAG, "validateHeaders channel:" + channel + ";delegate:"
                + delegate);
        if (PlatformManager.getPlatformManager().isFeatureSupported(
                SecureTransportFeature.class)) {
            // A transport that already holds a token and may change connection values keeps its
            // current auth level without checking the headers again.
            if (accessToken != null && canChangeConnectionValues) {
                return currentAuthLevel;
            }
            SecureTransportFeature secureTransportFeature = PlatformManager
                    .getPlatformManager().getFeature(
                            SecureTransportFeature.class);
            token = secureTransportFeature
                    .getAuthTokenFromHeaders(httpHeaderItems);

            // A token found in the headers takes precedence over the one already held. It is only
            // stored in accessToken once the result has passed the check.
            AuthenticationFeature.AuthResult authResult = secureTransportFeature.getAuthResultFromHeaders(delegate,
                token != null ? token : accessToken, channel,
                httpHeaderItems);
            checkAuthenticationResultAndThrow(authResult);

            if (null != token) {
                accessToken = token;
            }
            return authResult.currentHighLevel;
        }
        return 0;

    }

    /**
     * Returns on SUCCESS and throws AuthorizationException otherwise. A null result throws without
     * sending anything. Four failure codes first send a 401 reply, and UNKNOWN_DEVICE sends 505.
     * Other codes throw without a reply here, and serverOpenResponse then sends 401. The reply is
     * written at most once, so a code sent here is not replaced by the caller's later 401.
     */
    void checkAuthenticationResultAndThrow(AuthenticationFeature.AuthResult authResult)
            throws TTransportException, AuthorizationException {
        if (authResult == null) {
            Log.metric(null, "TOKEN_VALIDATION_RESULT_NULL",
                    Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(
                    TAG,
                    "checkToken returned null result. Responding back with UNAUTHORIZED failure.");
            throw new AuthorizationException(
                    "checkToken returns null result");
        } else if (AuthenticationFeature.AuthResultCode.SUCCESS.equals(authResult.result)) {
            return;
        } else {
            boolean writeBackResult = false;
            int responseCodeToWrite = HTTP_UNAUTHORIZED;
            if (AuthenticationFeature.AuthResultCode.INVALID_AUTHORIZATION_RECORD
                    .equals(authResult.result)) {
                Log.warning(TAG,
                        "Request used invalid token. Responding back with UNAUTHORIZED failure.");
                writeBackResult = true;
            } else if (AuthenticationFeature.AuthResultCode.NO_AUTHORIZATION_RECORD
                    .equals(authResult.result)) {
                Log.warning(
                        TAG,
                        "Request expected local device to have a record, it did not. Responding back with UNAUTHORIZED failure.");
                writeBackResult = true;
            } else if (AuthenticationFeature.AuthResultCode.NOT_AUTHORIZED
                    .equals(authResult.result)) {
                Log.warning(
                        TAG,
                        "Requesting device access level too low. Responding back with UNAUTHORIZED failure.");
                writeBackResult = true;
            } else if (AuthenticationFeature.AuthResultCode.INVALID_NONCE.equals(authResult.result)) {
                Log.warning(TAG,
                        "Requesting device has invalid nonce. Responding back with UNAUTHORIZED failure.");
                writeBackResult = true;
            } else if (AuthenticationFeature.AuthResultCode.UNKNOWN_DEVICE.equals(authResult.result)) {
                Log.warning(
                        TAG,
                        "Requesting device is not known. Responding back with HTTP_NO_CALLER_DEVICE failure.");
                responseCodeToWrite = HTTP_NO_CALLER_DEVICE;
                writeBackResult = true;
            }
            // The metric name carries the failure's enum ordinal, or "null" when the result field
            // is missing.
            Log.metric(null, "TOKEN_VALIDATION_RESULT_"
                    + (authResult.result == null ? "null" : authResult.result
                    .ordinal()), Log.LogHandler.Metrics.COUNTER, 1.0);
            if (writeBackResult) {
                responseCode = responseCodeToWrite;
                checkAndWrite();
            }
            throw new AuthorizationException("Token invalid, error: "
                    + (authResult.result == null ? "null"
                    : authResult.result.ordinal()));
        }
    }

    /**
     * Fills the map from name:value lines starting at startIndex. For "a: b\r\n", the key is "a",
     * the spaces after the colon are skipped, and the value "b" runs to the CR. The LF after the
     * CR starts the next key. A line with a colon but no value stores "". A value not ended by a
     * CR is not stored, and a repeated key keeps the last value. Spaces before the colon stay in
     * the key.
     */
    protected void parseHeaders(Map<String, String> headers,
                                int startIndex, String headerText) {
        final int lastLen = headerText.length();
        char last = 0;
        int state = KEY_START;
        int val_start = -1;
        String key_string = null;
        for (int i = startIndex; i < lastLen; i++) {
            char c = headerText.charAt(i);
            switch (state) {
                case KEY_START:
                    if (c != ' ') {
                        val_start = i;
                        state = KEY_BODY;
                    }
                    break;
                case KEY_BODY:
                    if (c == ':') {
                        key_string = headerText.substring(val_start, i);
                        val_start = -1;
                        state = VAL_START;
                    }
                    break;
                case VAL_START:
                    if (c == '\r') {
                        headers.put(key_string, "");
                        state = END;
                    } else if (c != ' ') {
                        val_start = i;
                        state = VAL_BODY;
                    }
                    break;
                case VAL_BODY:
                    if (c == '\r') {
                        headers.put(key_string,
                                headerText.substring(val_start, i));
                        state = END;
                    }
                    break;
                case END:
                    // A new key may only start after a CR directly followed by an LF, so text
                    // between the CR and the LF is ignored.
                    if (c == '\n' && last == '\r') {
                        state = KEY_START;
                        val_start = -1;
                    }
                    break;
                default:
                    break;
            }
            last = c;
        }
    }

    /**
     * Reads the client's request with the header input protocol, the same kind clientOpenRequest
     * uses to write it.
     */
    protected String readConnectionHeaders() throws TException {

        TProtocol firstLineProtocol = WhisperLinkUtil
                .getWhisperLinkHeaderInputProtocol(delegate);
        return firstLineProtocol.readString();

    }

    /**
     * Server half of the handshake. It reads the request, parses its headers, validates and
     * authenticates the caller, and checks the required fields. It then asks the handler and the
     * registrar, and records the caller's identity and protocol. Each rejection first sends a
     * reply status through checkAndWrite, except a missing CRLF and header-read transport errors,
     * and then throws. On success it only sets responseCode, and the 200 reply goes out on the
     * first write or flush.
     */
    protected void serverOpenResponse() throws TException {
        String line = null;
        String svcId = null;
        String devName = null;
        String devUuid = null;
        String devType = null;
        String channelHeader = null;
        String localPublicKeyHeader = null;
        String remotePublicKeyHeader = null;
        String clientProtocolHeader = null;
        String assoociatedTransportIdHeader = null;
        String devVersion = null;
        HashMap<String, String> httpHeaderItems = new HashMap<String, String>(
                NUMBER_OF_HEADER_ITEMS);

        String directAppConnection = null;
        try {
            line = readConnectionHeaders();
            // firstRead is cleared here, so checkAndRead on a server never tries to parse a reply.
            firstRead = false;
        } catch (TWPProtocolException e) {
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new TTransportException(e);
        } catch (TTransportException e) {
            // A transport error of type 5 while reading the request is reported with the
            // premature-termination WPTException. Other types are rewrapped.
            if (e.getType() == 5) {
                throw new WPTException(
                        699,
                        "Remote side has terminated connection prematurely");
            } else {
                throw new TTransportException(e);
            }
        } catch (TException e) {
            throw new TTransportException(e);
        }
        // If the request line prefix is missing, nothing is parsed and svcId stays null. The
        // request is then rejected below with a 400 reply.
        int posPrefix = line.indexOf(HTTP_CMD_PREFIX);
        if (posPrefix != -1) {
            posPrefix += HTTP_CMD_PREFIX.length();

            int posCRLF = line.indexOf("\r\n", posPrefix);
            if (posCRLF != -1) {
                parseHeaders(httpHeaderItems, posCRLF + 2, line);
                // The client's connection id replaces the random one. If the header is missing,
                // the id becomes null.
                connectionIdentifier = httpHeaderItems
                        .get(HTTP_HEADER_CONNECTION_ID);
                Log.info(
                        TAG,
                        String.format(
                                "Incoming connection from Device: %s to Service: %s  Connection Id: %s Channel: %s",
                                httpHeaderItems.get(HTTP_HEADER_DEVICE_UUID),
                                httpHeaderItems.get(HTTP_HEADER_SERVICE_UUID),
                                connectionIdentifier,
                                httpHeaderItems.get(HTTP_HEADER_CHANNEL_ID)));
                // Any validation failure sends 401, unless checkAuthenticationResultAndThrow
                // already sent a reply, and then rethrows the original exception.
                try {
                    currentAuthLevel = validateHeaders(httpHeaderItems);
                } catch (Exception e) {
                    Log.warning(TAG, "Exception validating headers:", e);
                    responseCode = HTTP_UNAUTHORIZED;
                    checkAndWrite();
                    throw e;
                }
                svcId = httpHeaderItems.get(HTTP_HEADER_SERVICE_UUID);
                devName = httpHeaderItems.get(HTTP_HEADER_DEVICE_NAME);
                devUuid = httpHeaderItems.get(HTTP_HEADER_DEVICE_UUID);
                devType = httpHeaderItems.get(HTTP_HEADER_DEVICE_TYPE);
                devVersion = httpHeaderItems.get(HTTP_HEADER_DEVICE_VERSION);
                clientAppId = httpHeaderItems.get(HTTP_HEADER_CLIENT_APP_ID);
                channelHeader = httpHeaderItems.get(HTTP_HEADER_CHANNEL_ID);
                localPublicKeyHeader = httpHeaderItems
                        .get(HTTP_HEADER_LOCAL_PUBLIC_KEY);
                remotePublicKeyHeader = httpHeaderItems
                        .get(HTTP_HEADER_REMOTE_PUBLIC_KEY);
                clientProtocolHeader = httpHeaderItems
                        .get(HTTP_HEADER_SERVICE_PROTOCOL);
                assoociatedTransportIdHeader = httpHeaderItems
                        .get(HTTP_HEADER_ASSOCIATED_TRANSPORT_ID);
                servicesHash = httpHeaderItems
                        .get(HTTP_HEADER_SERVICES_HASH);
                connectionMetadata = httpHeaderItems
                        .get(HTTP_HEADER_CONNECTION_METADATA);
                accountHint = httpHeaderItems.get(HTTP_HEADER_ACCOUNT_HINT);
                amazonDeviceType = httpHeaderItems
                        .get(HTTP_HEADER_AMAZON_DEVICE_TYPE);
                directAppConnection = httpHeaderItems
                        .get(HTTP_HEADER_DIRECT_APP_CONNECTION);

                String connectionInfoHeaderVersion = httpHeaderItems
                        .get(HTTP_HEADER_CONNECTION_VERSION);
                String serverReadTimeoutStr = httpHeaderItems
                        .get(HTTP_HEADER_SERVER_READ_TIMEOUT);
                // An unparsable connection-info version makes every connection-info field
                // untrusted. Hash, metadata, account hint and device type are cleared, and
                // connectionInfoVersion keeps its earlier value.
                if (connectionInfoHeaderVersion != null) {
                    try {
                        connectionInfoVersion = Integer
                                .valueOf(connectionInfoHeaderVersion);
                    } catch (NumberFormatException e) {
                        Log.error(
                                TAG,
                                "Could not parse Connection Info Version. Info from this connection will not be used :"
                                        + e.getMessage());
                        servicesHash = null;
                        connectionMetadata = null;
                        accountHint = null;
                        amazonDeviceType = null;

                    }
                }

                // The requested read timeout is applied only by a server, only when it is
                // positive, and only over a TSocket. A value that does not parse is logged and
                // ignored.
                if (serverReadTimeoutStr != null) {
                    try {
                        int serverReadTimeout = Integer
                                .valueOf(serverReadTimeoutStr);
                        if (!isClient && serverReadTimeout > 0
                                && delegate instanceof TSocket) {
                            Log.info(TAG,
                                    "Setting the read timeout on server: "
                                            + serverReadTimeout);
                            ((TSocket) delegate)
                                    .setTimeout(serverReadTimeout);
                        }
                    } catch (NumberFormatException e) {
                        Log.warning(TAG,
                                "Ignoring invalid serverReadTimeoutStr="
                                        + serverReadTimeoutStr);
                    }
                }
            } else {
                throw new WPTException(
                        604,
                        "Invalid header format.");
            }
        }

        // Service id, device name, device uuid and device type are required, and the type must
        // parse as an int. The version may be missing, but if present it must also parse. This
        // also catches a request whose prefix was missing.
        if ((svcId == null) || (devName == null) || (devUuid == null)
                || (devType == null) || !isIntegerValue(devType)
                || (devVersion != null && !isIntegerValue(devVersion))) {
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new WPTException(
                    650,
                    String.format("Bad request for Connection Id: %s",
                            connectionIdentifier));
        } else {
            int state = HTTP_OK;
            StringBuilder info = new StringBuilder();
            info.append("Connection accepted for: sid: ").append(svcId)
                    .append(" UUID: ").append(devUuid).append(" APPID: ")
                    .append(clientAppId).append(" Device Type: ").append(devType)
                    .append(" Connection Id: ").append(connectionIdentifier)
                    .append(" Channel: ").append(channelHeader);
            Log.info(TAG, info.toString());
            // Without a handler the request is treated as accepted. Any handler result other than
            // HTTP_OK leads to a 400 reply below.
            if (handler != null) {
                state = handler.handleRequest(svcId, devUuid, devName, devType);
            }
            // Registrar-based checks run only after the handler accepts. Their failures send 401
            // and rethrow the original exception.
            if (state == HTTP_OK) {
                try {
                    authenticateAsServer(svcId, devUuid);
                } catch (Exception e) {
                    responseCode = HTTP_UNAUTHORIZED;
                    checkAndWrite();
                    throw e;
                }
            }
            if (state == HTTP_OK) {
                responseCode = HTTP_OK;
                // From here on, service and localDevice describe the caller's request, not this
                // device.
                service.setSid(svcId);
                localDevice.setUuid(devUuid);
                localDevice.setFriendlyName(devName);
                localDevice.setDeviceType(Integer.parseInt(devType));
                if (devVersion != null) {
                    localDevice
                            .setExtProtocolVersion(Integer.parseInt(devVersion));
                }
                associatedTransportId = assoociatedTransportIdHeader;
                // The server links the open transport registered under the requested id. If that
                // transport has connection info, the info is queued as a reply header for the
                // client.
                if (assoociatedTransportIdHeader != null) {
                    TTransportManager.TTransportExtended transExtended = TTransportManager
                            .getTransportManager().getOpenTransport(
                                    assoociatedTransportIdHeader);
                    associatedTransport = transExtended.transport;
                    Log.info(
                            TAG,
                            "Associated transport requested :"
                                    + assoociatedTransportIdHeader
                                    + ". Associated transport :"
                                    + associatedTransport + ": string :"
                                    + transExtended.connInfo);
                    if (!StringUtil.isEmpty(transExtended.connInfo)) {
                        setResponseHeader(
                                HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO,
                                transExtended.connInfo);
                    }
                }
                // The caller's protocol must convert to a Thrift protocol over this transport. If
                // it does not, the server replies 501 and throws. Without the header,
                // clientProtocol is built lazily with the default.
                if (clientProtocolHeader != null) {
                    clientProtocolString = clientProtocolHeader;
                    clientProtocol = WhisperLinkUtil.convertStringToProtocol(
                            clientProtocolHeader, this);
                    if (clientProtocol == null) {
                        responseCode = HTTP_NOT_IMPLEMENTED;
                        checkAndWrite();
                        throw new WPTException(
                                605,
                                "Unsupported Protocol: " + clientProtocolString);
                    }
                }
                // The channel and public keys are only taken from the request when this transport
                // may change connection values. Keys are taken only as a pair.
                if (canChangeConnectionValues) {
                    if (!StringUtil.isEmpty(channelHeader)) {
                        channel = channelHeader;
                    }
                    if (!StringUtil.isEmpty(localPublicKeyHeader)
                            && !StringUtil.isEmpty(remotePublicKeyHeader)) {
                        localPublicKey = localPublicKeyHeader;
                        remotePublicKey = remotePublicKeyHeader;
                    }
                }
                if (directAppConnection != null) {
                    setDirectAppConnectionRequest(Boolean
                            .parseBoolean(directAppConnection));
                }
            } else {
                // Reached when the handler returned a status other than HTTP_OK. The reply uses
                // 400, not the handler's code, while the exception message carries the handler's
                // code.
                responseCode = HTTP_BAD_REQUEST;
                checkAndWrite();
                throw new TTransportException(String.format(
                        "Request failed: %d for Connection Id: %s", state,
                        connectionIdentifier));
            }
        }
    }

    /**
     * True when the text parses as a Java int. Null or text out of int range gives false.
     */
    private static boolean isIntegerValue(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The client-side check is the same encryption refusal that verifyAuthByService applies. The
     * device argument is not used.
     */
    protected void authenticateAsClient(Description conService,
                                        Device conDevice) throws TException {

        verifyAuthByService(conService);
    }

    /**
     * Looks up the local device's registered services through the registrar and applies
     * verifyAuthByService to the first one whose sid matches. The registrar connection is closed
     * on every path. If no service matches, it throws "Service not found".
     */
    protected void authenticateAsServer(String svcId, String devUuid)
            throws TException {

        Connection registrarConn = WhisperLinkUtil.getRegistrarConnection();
        try {
            Registrar.Iface registrar = (Registrar.Iface) registrarConn.connect();
            Device localDevice = WhisperLinkUtil.getLocalDevice(false);
            List<Description> allServices = registrar
                    .getServicesByDevice(localDevice);
            for (Description conService : allServices) {
                if (svcId.equals(conService.getSid())) {
                    verifyAuthByService(conService);
                    return;
                }
            }
        } finally {
            if (registrarConn != null) {
                registrarConn.close();
            }
        }
        throw new TTransportException("Verification failed. Service not found:"
                + svcId);
    }

    public TTransport getAssociatedTransport() {
        return associatedTransport;
    }

    public boolean hasAssociatedTransport() {
        return associatedTransport != null;
    }

    /**
     * Builds a new protocol over the associated transport on each call, using this connection's
     * protocol name. It returns null when there is no associated transport.
     */
    public TProtocol getAssociatedTransportProtocol() {
        if (associatedTransport == null) {
            return null;
        } else {
            return getClientProtocol(associatedTransport);
        }
    }

    /**
     * Client half of the handshake. It runs the encryption check before sending, so a refused
     * service fails without writing to the delegate. It then writes the request and flushes so the
     * server can answer before any payload.
     */
    protected void clientOpenRequest() throws UnsupportedEncodingException,
            TException {
        initHeaders();
        authenticateAsClient(service, remoteDevice);

        WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(delegate)
                .writeString(headers.toString());

        delegate.flush();
        Log.debug(TAG, "headers written");

    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Queues a header for the server's reply. The map is created on demand. The header is only
     * sent if this is called before checkAndWrite has sent the reply.
     */
    public void setResponseHeader(String key, String value) {
        if (responseHeaders == null) {
            responseHeaders = new HashMap<String, String>(1);
        }
        responseHeaders.put(key, value);
    }

    /**
     * Looks up a header from the parsed reply on a client. It returns null before the first read
     * or when the header is absent.
     */
    public String getResponse(String id) {
        if (responseHeaders == null) {
            return null;
        }
        return responseHeaders.get(id);
    }

    /**
     * Buffered payload write. checkAndWrite runs first, so a server's reply status goes out before
     * any payload. If it reports a dropped client, the bytes are discarded. Example: with 1000
     * bytes buffered, a 600-byte write drains the 1000 and leaves 600 in the buffer. A 2000-byte
     * write drains the buffer and goes straight to the delegate.
     */
    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {

        if (!isOpen()) {
            Log.info(TAG, "Transport not open, and writing");
        }
        if (checkAndWrite()) {
            synchronized (writeBufferLock) {
                if (len <= MAX_BUFFER_SIZE) {
                    if ((writeBufferPosition + len) > MAX_BUFFER_SIZE) {
                        writeBufferToDelegate();
                    }
                    System.arraycopy(buf, off, writeBuffer, writeBufferPosition,
                            len);
                    writeBufferPosition += len;
                } else {
                    writeBufferToDelegate();
                    delegate.write(buf, off, len);
                }
            }
        }
    }

    /**
     * Makes sure a server's reply has been sent, then drains the buffer. A failure of the
     * delegate's own flush is ignored. A failure while draining still propagates.
     */
    @Override
    public void flush() throws TTransportException {
        if (checkAndWrite()) {
            writeBufferToDelegate();
            if (delegate.isOpen()) {
                try {
                    delegate.flush();
                } catch (Exception e) {
                    // flush failures are ignored
                }
            }
        }
    }

    /**
     * Does nothing unless the handshake has completed and the delegate is open. Buffered bytes are
     * flushed first. The associated transport and the delegate are closed even if the flush fails.
     */
    @Override
    public void close() {
        if (!isOpen()) {
            return;
        }
        try {
            flush();
        } catch (TTransportException e) {
            Log.error(TAG, "Exception when flushing", e);
        } finally {
            if (associatedTransport != null) {
                associatedTransport.close();
            }
            delegate.close();
        }

        Log.info(
                TAG,
                String.format(
                        "Closing connection for Service: %s on Device %s isClient: %s Connection Id: %s Channel: %s",
                        service.getSid(), remoteDevice == null ? "null"
                                : remoteDevice.getUuid(), isClient,
                        connectionIdentifier, channel));
    }

    /**
     * Opens the delegate if needed, then runs the handshake once. A client sends its request and a
     * server reads and checks the incoming one. WPTExceptions pass through unchanged, and other
     * failures become TTransportExceptions. isConnected must be set before checkAndRead, because
     * checkAndRead throws on a transport that is not open. The client then reads the reply at
     * once, and only after that opens the associated transport it learned from the reply.
     */
    public void open(boolean async) throws TTransportException {
        if (!delegate.isOpen()) {
            delegate.open();
        }
        // A second open on a connected transport only makes sure the delegate is open.
        if (isConnected.get()) {
            return;
        }

        if (isClient) {
            try {
                clientOpenRequest();
            } catch (UnsupportedEncodingException e) {
                throw new TTransportException(e);
            } catch (WPTException e) {
                throw e;
            } catch (TException e) {
                Log.warning(TAG, "Open Failure", e);
                throw new TTransportException(e);
            }
        } else {
            try {
                serverOpenResponse();
            } catch (WPTException e) {
                throw e;
            } catch (TException e) {
                Log.error(TAG, "Server open error", e);
                throw new TTransportException(e);
            }
        }

        isConnected.set(true);
        if (isClient) {
            checkAndRead();
            if (associatedTransport != null) {
                associatedTransport.open();
            }
        }
        // The handshake handler runs after either side's handshake half has succeeded, and
        // receives the delegate rather than this wrapper.
        if (handshakeDoneHandler != null) {
            handshakeDoneHandler.handleHandshakeComplete(delegate);
        }
    }

    /**
     * Built once on first call by assembleDeviceFromHeader, which throws when the uuid is null.
     */
    public Device getDeviceFromHeader() {
        if (deviceFromHeader == null) {
            assembleDeviceFromHeader();
        }
        return deviceFromHeader;
    }

    public String getServicesHash() {
        return servicesHash;
    }

    @Override
    public void open() throws TTransportException {
        open(false);
    }

    /**
     * Both the completed handshake and an open delegate are required. Reads and close use this
     * check.
     */
    @Override
    public boolean isOpen() {
        return isConnected.get() && delegate.isOpen();
    }

    /**
     * On a server's first write, this sends "HTTP/1.0 <code> OK" for 200 or "HTTP/1.0 <code> Fail"
     * otherwise, one line per queued response header, and an empty line, then flushes. An unset
     * code becomes 200. On a client, it only clears firstWrite. It is synchronized so concurrent
     * callers cannot send the reply twice. It returns false only when the reply could not be sent
     * to a departed client.
     */
    public synchronized boolean checkAndWrite() throws TTransportException {
        boolean success = true;
        if (firstWrite) {
            firstWrite = false;
            if (!isClient) {

                if (responseCode == HTTP_RESPONSE_NOT_SET) {
                    responseCode = HTTP_OK;
                }
                StringBuilder rsp = new StringBuilder(256);
                rsp.append(HTTP_TYPE_PREFIX);
                rsp.append(HTTP_VERSION);
                rsp.append(' ');
                rsp.append(responseCode);
                rsp.append(' ');
                rsp.append(responseCode == HTTP_OK ? "OK" : "Fail");
                rsp.append('\r');
                rsp.append('\n');
                if ((responseHeaders != null) && (responseHeaders.size() != 0)) {
                    for (Map.Entry<String, String> entry : responseHeaders
                            .entrySet()) {
                        rsp.append(entry.getKey());
                        rsp.append(':');
                        rsp.append(entry.getValue());
                        rsp.append('\r');
                        rsp.append('\n');
                    }
                }
                rsp.append('\r');
                rsp.append('\n');

                try {
                    TProtocol strProtocol = WhisperLinkUtil
                            .getWhisperLinkHeaderOutputProtocol(delegate);
                    strProtocol.writeString(rsp.toString());
                    delegate.flush();
                } catch (TTransportException e) {

                    // Errors of type 0 or 1 are treated as a client that already left. The reply
                    // is marked unsent so a later call retries it, and false tells write and flush
                    // to drop their data. Any other error type is rethrown.
                    if (e.getType() == 0
                            || e.getType() == 1) {
                        Log.debug(
                                TAG,
                                "Unable to write accept message back to client. "
                                        + "This is a normal condition if client sent a one-way communication and dropped the connection.");
                        firstWrite = true;
                        success = false;
                    } else {
                        throw e;
                    }
                } catch (TException e) {
                    throw new TTransportException(e);
                }

            }
        }
        return success;
    }

    /**
     * On a client, the first call reads the reply and throws for any status other than 200. On a
     * server, it returns the status chosen so far.
     */
    public int getResponseCode() throws TTransportException {
        checkAndRead();
        return responseCode;
    }

    /**
     * Payload reads and readAll both go through checkAndRead first, so a client's reply headers
     * are consumed before the payload reaches the caller.
     */
    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        checkAndRead();

        return delegate.read(buf, off, len);
    }

    @Override
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        checkAndRead();
        return delegate.readAll(buf, off, len);
    }

    /**
     * Copies the caller's identity, protocol, connection-info fields, keys, token and
     * direct-connection state from another transport into this one. It does nothing, apart from an
     * error log, unless this transport may change connection values. clientProtocol is cleared so
     * it is rebuilt from the copied name. If the copied token is null and the delegate supports
     * authentication, an internal token is created for the service.
     */
    public void writeConnectionHeaders(TWhisperLinkTransport client) {
        if (!canChangeConnectionValues) {
            Log.error(TAG,
                    "Attempting to change header values incorrectly.");
            return;
        }
        service.setSid(client.service.getSid());
        localDevice.setUuid(client.localDevice.getUuid());
        localDevice.setFriendlyName(client.localDevice.getFriendlyName());
        localDevice.setDeviceType(client.localDevice.getDeviceType());
        localDevice.setExtProtocolVersion(client.localDevice
                .getExtProtocolVersion());
        clientAppId = client.clientAppId;
        channel = client.channel;
        currentAuthLevel = client.currentAuthLevel;
        clientProtocolString = client.clientProtocolString;
        clientProtocol = null;

        connectionIdentifier = client.connectionIdentifier;
        connectionInfoVersion = client.connectionInfoVersion;
        connectionMetadata = client.connectionMetadata;
        servicesHash = client.servicesHash;
        accountHint = client.accountHint;
        amazonDeviceType = client.amazonDeviceType;

        localPublicKey = client.localPublicKey;
        remotePublicKey = client.remotePublicKey;

        accessToken = client.accessToken;
        directAppConnectionInfo = client.directAppConnectionInfo;
        directAppConnectionRequest = client.directAppConnectionRequest;

        if ((isTransportAuthenticationSupported(delegate))
                && (this.accessToken == null)) {
            try {
                Description descr = null;
                try {
                    descr = WhisperLinkUtil
                            .quickDescriptionLookup(new DescriptionFilter(
                                    service.getSid(), WhisperLinkUtil
                                    .getLocalDevice(false)));
                } catch (Exception e) {
                    Log.warning(TAG, "quickDescriptionLookup failed.", e);
                }
                // Without a local Description for the service, no internal token is created and
                // accessToken stays null.
                if (descr == null) {
                    Log.error(TAG,
                            "Skipping authToken. Failed to create Description during writeConnectionHeaders for service "
                                    + service.getSid());
                    return;
                }

                if (PlatformManager.getPlatformManager().isFeatureSupported(
                        SecureTransportFeature.class)) {
                    SecureTransportFeature securityManager = PlatformManager
                            .getPlatformManager().getFeature(
                                    SecureTransportFeature.class);
                    accessToken = securityManager.getInternalAuthToken(service);
                }
                Log.debug(TAG, "Set up internal route auth token:"
                        + accessToken);
            } catch (TTransportException e) {
                Log.warning(TAG,
                        "cannot generate auth token for internal route", e);
            }
        }
    }

    /**
     * Passes the other transport's direct-connection info into this transport's reply headers, but
     * only when a direct connection was requested here. The value is only sent if this runs before
     * the reply is written.
     */
    public void writeResponseHeaders(TWhisperLinkTransport client) {
        if (directAppConnectionRequest) {
            setDirectAppConnectionInfoResponse(client
                    .getDirectAppConnectionInfo());
        }
    }

    @Override
    public String getPeerAppId() {
        return super.getPeerAppId();
    }

    /**
     * Only affects a client request when set before open, since initHeaders reads it then. The
     * value -1 means the timeout header is left out.
     */
    public void setServerReadTimeout(int timeout) {
        this.serverReadTimeout = timeout;
    }

    public void setDirectAppConnectionRequest(boolean value) {
        directAppConnectionRequest = value;
    }

    public boolean isDirectAppConnectionRequested() {
        return directAppConnectionRequest;
    }

    public void setDirectAppConnectionInfoResponse(
            String directAppConnectionInfo) {
        setResponseHeader(HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO,
                directAppConnectionInfo);
    }

    public String getDirectAppConnectionInfo() {
        return directAppConnectionInfo;
    }
}

/*
 * Wraps another Thrift transport and runs a handshake in HTTP style before any payload bytes pass
 * through it. A client builds a POST request line and name:value header lines from its device,
 * service and connection settings. It writes them when opened, then blocks until it has read the
 * server's status line and response headers. A server reads and parses the caller's headers,
 * validates and authenticates them, and copies the caller's identity into its own fields. It
 * writes its status line lazily: just before the first payload write or flush, or as soon as it
 * finds a failure. The flags firstRead, firstWrite and isConnected make each half of the handshake
 * run once; after that, reads go straight to the delegate and writes pass through a small buffer.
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

/**
 * HTTP-like implementation of the TTransport, an abstraction layer between physical connections (sockets) and protocols (network byte ordering
 * and message framing). Inside our model, socket connections look like ordinary HTTP requests from HTTP clients. Messages are passed down this
 * stack. Typically the stack will be:
 * <p/>
 * <pre>
 *       | TBinaryProtocol
 *       | TWhisperLinkTransport
 *       | TSocket
 * </pre>
 * <p/>
 * Before any data is passed through, the client writes the WhisperLink connection headers and the server answers with an HTTP style response.
 */
public class TWhisperLinkTransport extends TLayeredTransport {
    private static final String TAG = "TWhisperLinkTransport";

    /**
     * Version given to the placeholder Description that the main constructor builds when no
     * service is passed in.
     */
    protected static final short DEFAULT_SERVICE_VERSION = -1;

    /**
     * Start of the client's request line; serverOpenResponse looks for this text and begins
     * parsing header lines after the first CRLF that follows it.
     */
    public static final String HTTP_CMD_PREFIX = "POST /whisperlink ";
    public static final String HTTP_TYPE_PREFIX = "HTTP/";
    public static final String HTTP_VERSION = "1.0";

    /**
     * Same text as the status-line prefix that checkAndWrite builds from HTTP_TYPE_PREFIX and
     * HTTP_VERSION, so request and response name the same protocol version.
     */
    public static final String HTTP_CMD_VERSION = HTTP_TYPE_PREFIX + HTTP_VERSION;

    public static final String HTTP_HEADER_SERVICE_UUID = "x-amzn-svc-uuid";

    public static final String HTTP_HEADER_SERVICE_VERSION = "x-amzn-svc-version";

    public static final String HTTP_HEADER_DEVICE_UUID = "x-amzn-dev-uuid";

    public static final String HTTP_HEADER_DEVICE_NAME = "x-amzn-dev-name";

    public static final String HTTP_HEADER_DEVICE_TYPE = "x-amzn-dev-type";

    public static final String HTTP_HEADER_DEVICE_VERSION = "x-amzn-dev-version";

    //
    // Application id of the client.
    //
    public static final String HTTP_HEADER_CLIENT_APP_ID = "x-amzn-cli-app-id";

    //
    // What protocol should be used to SERIALIZE the data in the transport?
    //
    public static final String HTTP_HEADER_SERVICE_PROTOCOL = "x-amzn-protocol";

    /**
     * Sent by the server, built from the client protocol field; not read anywhere in this class.
     */
    public static final String HTTP_HEADER_SUPPORTED_PROTOCOLS = "x-amzn-avail-prots";
    /**
     * The client sends this id; the server looks it up among open transports and answers with that
     * transport's connection info under HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO.
     */
    public static final String HTTP_HEADER_ASSOCIATED_TRANSPORT_ID = "x-amzn-assoc-trans-id";
    public static final String HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO = "x-amzn-assoc-trans-port";

    /**
     * The two public-key headers are sent and adopted only as a pair, and only when both are
     * non-empty.
     */
    public static final String HTTP_HEADER_LOCAL_PUBLIC_KEY = "x-amzn-loc-pub-key";
    public static final String HTTP_HEADER_REMOTE_PUBLIC_KEY = "x-amzn-rem-pub-key";
    /**
     * Asks the server to set this read timeout on its socket; sent only when serverReadTimeout is
     * not -1.
     */
    public static final String HTTP_HEADER_SERVER_READ_TIMEOUT = "x-amzn-ser-read-timeout";
    public static final String HTTP_HEADER_CONNECTION_VERSION = "x-amzn-connection-version";
    /**
     * When this header is absent or empty, getDeviceFromHeader builds a device without routes or
     * type.
     */
    public static final String HTTP_HEADER_SERVICES_HASH = "x-amzn-svc-hash";
    public static final String HTTP_HEADER_CONNECTION_METADATA = "x-amzn-connection-metadata";
    public static final String HTTP_HEADER_ACCOUNT_HINT = "x-amzn-account-hint";
    public static final String HTTP_HEADER_AMAZON_DEVICE_TYPE = "x-amzn-amzn-dev-type";
    /**
     * The client sends "true" here to ask for a direct application connection; the server's answer
     * comes back under HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO.
     */
    public static final String HTTP_HEADER_DIRECT_APP_CONNECTION = "x-amzn-app-conn";
    public static final String HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO = "x-amzn-app-conn-info";
    public static final String HEADER_VALUE_UNKNOWNPROTOCOL = "UNKNOWN-PROTOCOL";

    /**
     * Exclusive bound for the random connection id, so client ids range from "0" to "8191".
     */
    private static final int MAX_RANDOM_NUMBER = 8192;
    /**
     * On the server, the value of this header replaces the locally drawn random id, so both ends
     * log the same id.
     */
    protected static final String HTTP_HEADER_CONNECTION_ID = "x-amzn-connection-id";
    private static Random randomNumberGenerator = new Random();

    public static final String HTTP_HEADER_CHANNEL_ID = "x-amzn-channel";

    /**
     * States of the character-by-character header parser in parseHeaders.
     */
    private static final int KEY_START = 0, KEY_BODY = 1, VAL_START = 2, VAL_BODY = 3, END = 4;

    /**
     * Marks a response code not yet chosen; checkAndWrite turns it into HTTP_OK, and doFirstRead
     * treats a received -1 as HTTP_BAD_REQUEST.
     */
    public static final int HTTP_RESPONSE_NOT_SET = -1;

    public static final int HTTP_OK = 200;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_URI_TOO_LONG = 414;
    public static final int HTTP_INTERNAL_ERROR = 500;
    public static final int HTTP_NOT_IMPLEMENTED = 501;

    /**
     * This error code means that the device is too busy to answer the connection request.
     */
    public static final int HTTP_SERVER_BUSY = 503;
    /**
     * This error code means that WP Core is busy and doesn't accept new connections.
     */
    public static final int HTTP_WP_CORE_BUSY = 504;
    /**
     * This is a custom HTTP error code which specifies that the responding device cannot find the calling device in its store of known devices.
     */
    public static final int HTTP_NO_CALLER_DEVICE = 505;
    public static final int HTTP_DIRECT_CONNECTION_UNSUPPORTED = 506;
    public static final int HTTP_DIRECT_CONNECTION_RESPONSE_ERROR = 507;
    /**
     * Initial capacity of the server's parsed-header map; the map grows if more headers arrive.
     */
    protected static final int NUMBER_OF_HEADER_ITEMS = 10;

    /**
     * On the server it is found by id in the transport manager; on the client it is built from the
     * response info. It is opened after the client handshake and closed together with this
     * transport.
     */
    protected TTransport associatedTransport;
    protected String associatedTransportId;
    /**
     * Never null after construction; a server fills in its sid from the caller's header.
     */
    protected Description service;
    /**
     * On a client this holds the local identity sent in the headers; on a server,
     * serverOpenResponse overwrites it with the caller's uuid, name, type and version.
     */
    protected Device localDevice;
    protected Device remoteDevice;
    protected String channel;

    /**
     * Protocol string requested for this connection. Null or "bp" selects the default protocol.
     */
    protected String clientProtocolString;
    protected TProtocol clientProtocol;
    /**
     * Set only after the handshake half for this side has succeeded; isOpen requires it together
     * with an open delegate.
     */
    protected AtomicBoolean isConnected = new AtomicBoolean();
    /**
     * Request text built by initHeaders and written once by clientOpenRequest.
     */
    protected StringBuilder headers;
    protected String error;
    protected boolean isClient;
    protected WhisperLinkConnHandler handler;
    protected HandshakeCompleteHandler handshakeDoneHandler;
    /**
     * True until the handshake input has been consumed: the response on a client, the request
     * headers on a server.
     */
    protected boolean firstRead;
    /**
     * True until the server status line has been written; reset if that write fails with transport
     * type 0 or 1, so a later write can retry.
     */
    protected boolean firstWrite;
    /**
     * On a client, the code parsed from the server's status line; on a server, the code that
     * checkAndWrite will send.
     */
    protected int responseCode;
    /**
     * On a client, headers received in the response; on a server, extra headers to send in the
     * response.
     */
    protected Map<String, String> responseHeaders;
    /**
     * Lets headers from the caller, or values from another transport, replace channel, keys and
     * identity; when false, the constructor fetches a token at once instead.
     */
    protected boolean canChangeConnectionValues;
    protected String connectionIdentifier;
    /**
     * Access level returned by validateHeaders on a server; copied between transports by
     * writeConnectionHeaders.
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
     * Token produced by the secure-transport feature; its headers are added to the request, and on
     * a server a token found in the headers replaces it after a successful check.
     */
    protected Object accessToken;
    /**
     * Cached result of assembleDeviceFromHeader; built on the first getDeviceFromHeader call.
     */
    protected Device deviceFromHeader;
    protected String clientAppId;
    protected boolean directAppConnectionRequest;
    /**
     * -1 means no timeout header is sent.
     */
    private int serverReadTimeout = -1;
    protected String directAppConnectionInfo;

    /**
     * Holds small writes until a flush, or until the next write would not fit; writeBufferPosition
     * counts the bytes in use.
     */
    protected byte[] writeBuffer;
    protected int writeBufferPosition;
    /**
     * Capacity of writeBuffer in bytes; writes longer than this bypass the buffer.
     */
    private static final int MAX_BUFFER_SIZE = 1470;

    /**
     * Guards writeBuffer and writeBufferPosition, so concurrent writers and flushes never
     * interleave a partial buffer.
     */
    private final Object writeBufferLock = new Object();

    /**
     * Client-side (outgoing)
     *
     * @param trans
     * @param associatedTransportId
     * @param service
     * @param localDevice
     * @param remoteDevice
     * @param channel
     * @param protocolId
     */
    public TWhisperLinkTransport(TTransport trans, String associatedTransportId, Description service, Device localDevice, Device remoteDevice, String channel,
            String protocolId, String servicesHash, int connectionInfoVersion,
            String connectionMetadata, String accountHint, String amazonDeviceType) {
        // Client constructor: isClient is true, there is no handler, and canChangeConnectionValues
        // is false, so the main constructor may fetch an access token at once.
        this(trans, associatedTransportId, service, localDevice, remoteDevice, true, null, null, channel, protocolId, false, servicesHash,
                connectionInfoVersion, connectionMetadata, accountHint, amazonDeviceType);
    }

    /**
     * Server-side.
     *
     * @param h         rpcFunction implementation (the connection handler).
     * @param transport underlying transport.
     * @param channel   channel on which the server is running
     */
    public TWhisperLinkTransport(TTransport transport, WhisperLinkConnHandler h, String channel, boolean canChangeConnectionValues) {
        // Server constructor: service and device are left null, so placeholders are built and
        // later filled from the caller's headers in serverOpenResponse.
        this(transport, null, null, null, null, false, h, null, channel, null, canChangeConnectionValues, null, 0, null, null, null);
    }

    /**
     * Client or server side, as given by isClient.
     *
     * @param transport
     * @param service
     * @param localDevice
     * @param isClient
     * @param handler
     * @param handshakeDoneHandler
     * @param channel
     * @param protocolId
     * @param canChangeConnectionValues
     */
    public TWhisperLinkTransport(TTransport transport, Description service, Device localDevice, boolean isClient, WhisperLinkConnHandler handler,
            HandshakeCompleteHandler handshakeDoneHandler, String channel, String protocolId, boolean canChangeConnectionValues) {
        // The connection-info fields stay null and the version stays 0, so a client built this way
        // sends only the version header among them.
        this(transport, null, service, localDevice, null, isClient, handler, handshakeDoneHandler, channel, protocolId, canChangeConnectionValues, null, 0,
                null, null, null);
    }

    /**
     * All other constructors delegate here; it sets up both roles, and the isClient flag picks
     * which half of the handshake open runs.
     */
    public TWhisperLinkTransport(TTransport trans, String associatedTransportId, Description service, Device localDevice, Device remoteDevice, boolean isClient, WhisperLinkConnHandler handler,
            HandshakeCompleteHandler handshakeDoneHandler, String channel, String protocolId, boolean canChangeConnectionValues,
            String servicesHash, int connectionInfoVersion, String connectionMetadata, String accountHint, String amazonDeviceType) {

        super(trans);

        this.associatedTransportId = associatedTransportId;
        this.service = service;
        // A placeholder service with a null sid and version -1 keeps later calls such as
        // service.getSid() and setSid from failing on null.
        if (null == service) {
            this.service = new Description(null, null, 0, 0, 0, DEFAULT_SERVICE_VERSION);
        }
        this.clientProtocolString = protocolId;
        clientProtocol = null;

        this.localDevice = localDevice;
        // A blank Device gives a server somewhere to store the caller's identity; a client built
        // this way sends no uuid or name headers, because appendHeader skips null values.
        if (null == localDevice) {
            this.localDevice = new Device();
        }

        // Only a client reads its own app id here; a server learns the caller's app id from
        // HTTP_HEADER_CLIENT_APP_ID.
        if (isClient) {
            clientAppId = PlatformManager.getPlatformManager().getAppId();
        }

        this.remoteDevice = remoteDevice;
        this.delegate = trans;
        this.isClient = isClient;
        this.handler = handler;
        this.handshakeDoneHandler = handshakeDoneHandler;
        this.channel = channel;
        firstRead = true;
        firstWrite = true;
        responseHeaders = null;
        headers = null;
        // Not connected until open completes the handshake; isOpen stays false until then.
        isConnected.set(false);
        responseCode = HTTP_RESPONSE_NOT_SET;

        this.canChangeConnectionValues = canChangeConnectionValues;

        // Each transport owns its buffer from the start, so write never needs a null check.
        writeBuffer = new byte[MAX_BUFFER_SIZE];
        writeBufferPosition = 0;

        // Draws from 0 to 8191 and keeps it as text, for example 517 becomes "517"; a server later
        // replaces it with the caller's id.
        connectionIdentifier = Integer.toString(randomNumberGenerator.nextInt(MAX_RANDOM_NUMBER));
        this.servicesHash = servicesHash;
        this.connectionInfoVersion = connectionInfoVersion;
        this.connectionMetadata = connectionMetadata;
        this.accountHint = accountHint;
        this.amazonDeviceType = amazonDeviceType;

        currentAuthLevel = 0;
        deviceFromHeader = null;

        // A token is fetched eagerly only when connection values cannot change later; transports
        // that allow changes get one through writeConnectionHeaders.
        if (!canChangeConnectionValues && PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            //okay to go get a security token now.
            SecureTransportFeature feature = PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class);
            try {
                // A failure is only logged and leaves accessToken null, so construction goes on
                // and the request is sent without token headers.
                accessToken = feature.getAuthTokenIfNeeded(remoteDevice, this.service, trans);
            } catch (TTransportException e) {
                Log.error(TAG, "Error getting authToken", e);
            }
        }

        Log.debug(TAG, "Created TWhisperLinkTransport.  Token?" + Boolean.toString(this.accessToken != null));
    }

    /**
     * Skips null values, so optional fields need no check at the call site. It also refuses any
     * value with a CRLF, which would end the line early and make the rest read as a separate
     * header; for example, "a\r\nb:c" is logged and dropped.
     */
    protected void appendHeader(StringBuilder headers, String headerName, String headerValue) {
        if (headerValue == null) {
            return;
        }

        if (headerValue.contains("\r\n")) {

            Log.error(TAG, "Attempted inserting invalid header (contains CRLF)- " + headerName + ':' + headerValue);

            return;
        }

        headers.append(headerName);
        headers.append(":");
        headers.append(headerValue);
        headers.append("\r\n");
    }

    /**
     * Builds the complete request text: the POST line, one name:value line per known field, then
     * an empty line. Fields read here must be set before open, because this runs only inside
     * clientOpenRequest.
     */
    private void initHeaders() {
        headers = new StringBuilder();
        headers.append(HTTP_CMD_PREFIX);
        headers.append(HTTP_CMD_VERSION);
        headers.append("\r\n");
        appendHeader(headers, HTTP_HEADER_DEVICE_UUID, localDevice.getUuid());
        appendHeader(headers, HTTP_HEADER_DEVICE_NAME, localDevice.getFriendlyName());
        // String.valueOf always gives text for the int fields, so the type and version headers are
        // always present even on a blank Device.
        appendHeader(headers, HTTP_HEADER_DEVICE_TYPE, String.valueOf(localDevice.getDeviceType()));
        appendHeader(headers, HTTP_HEADER_DEVICE_VERSION, String.valueOf(localDevice.getExtProtocolVersion()));
        appendHeader(headers, HTTP_HEADER_CLIENT_APP_ID, clientAppId);
        appendHeader(headers, HTTP_HEADER_SERVICE_UUID, service.getSid());
        appendHeader(headers, HTTP_HEADER_SERVICE_VERSION, Short.toString(service.getVersion()));
        // Null or "bp" means the default protocol, so no protocol header is sent and the server
        // keeps its default.
        if (clientProtocolString != null && !"bp".equals(clientProtocolString)) {
            appendHeader(headers, HTTP_HEADER_SERVICE_PROTOCOL, clientProtocolString);
        }

        // The feature's token headers are added verbatim, bypassing the null and CRLF checks of
        // appendHeader.
        if (accessToken != null &&
                PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            String extraHeaders = PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class).getHeadersForToken(accessToken);
            Log.debug(TAG, "Extra Headers added for access token");
            headers.append(extraHeaders);
        }

        // Both keys are required; one key alone sends neither.
        if (!StringUtil.isEmpty(localPublicKey) && !StringUtil.isEmpty(remotePublicKey)) {
            appendHeader(headers, HTTP_HEADER_LOCAL_PUBLIC_KEY, localPublicKey);
            appendHeader(headers, HTTP_HEADER_REMOTE_PUBLIC_KEY, remotePublicKey);
        }
        if (channel != null) {
            appendHeader(headers, HTTP_HEADER_CHANNEL_ID, channel);
        }
        if (associatedTransportId != null) {
            appendHeader(headers, HTTP_HEADER_ASSOCIATED_TRANSPORT_ID, associatedTransportId);
        }

        // Always sent, because the constructor always draws an id.
        appendHeader(headers, HTTP_HEADER_CONNECTION_ID, connectionIdentifier);
        // Always sent, so a server can tell whether the following connection-info fields are
        // usable; a value that fails to parse there discards them.
        appendHeader(headers, HTTP_HEADER_CONNECTION_VERSION, String.valueOf(connectionInfoVersion));
        appendHeader(headers, HTTP_HEADER_CONNECTION_METADATA, connectionMetadata);
        appendHeader(headers, HTTP_HEADER_SERVICES_HASH, servicesHash);
        appendHeader(headers, HTTP_HEADER_ACCOUNT_HINT, accountHint);
        appendHeader(headers, HTTP_HEADER_AMAZON_DEVICE_TYPE, amazonDeviceType);
        if (this.directAppConnectionRequest) {
            appendHeader(headers, HTTP_HEADER_DIRECT_APP_CONNECTION, new Boolean(true).toString());
        }
        // Only an explicitly set timeout is sent; the default -1 leaves the server's socket
        // timeout unchanged.
        if (serverReadTimeout != -1) {
            appendHeader(headers, HTTP_HEADER_SERVER_READ_TIMEOUT, Integer.toString(serverReadTimeout));
        }

        Log.info(TAG, String.format(
                "Initiating connection to Service: %s" + " Connection Id: %s" + " Channel: %s" + " on Device: %s",
                service.getSid(), connectionIdentifier, channel,
                (remoteDevice == null) ? "null" : remoteDevice.getUuid()
        ));

        // The empty line closes the header block, as in HTTP.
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

    /**
     * Get transport channel.
     *
     * @return Channel on which this connection is done
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Get TProtocol.
     *
     * @return TProtocol using protocol string passed in constructor
     */
    public TProtocol getClientProtocol() {
        // Built on first use and then cached; writeConnectionHeaders clears the cache whenever it
        // copies a new protocol string.
        if (clientProtocol == null) {
            clientProtocol = getClientProtocol(this);
        }
        return clientProtocol;
    }

    /**
     * Shared by the main transport and the associated one, so both use the same serialization for
     * the same protocol string.
     */
    private TProtocol getClientProtocol(TTransport trans) {
        if (clientProtocolString == null || "bp".equals(clientProtocolString)) {
            return WhisperLinkUtil.getDefaultProtocol(trans);
        } else {
            return WhisperLinkUtil.convertStringToProtocol(clientProtocolString, trans);
        }
    }

    public String getConnectionIdentifier() {
        return connectionIdentifier;
    }

    public String getClientAppId() {
        return clientAppId;
    }

    /**
     * Checks the parsed request headers and returns the caller's access level. The sid and device
     * uuid must be present, and a version, if sent, must parse as a short. When the
     * secure-transport feature is present, the token is checked too; otherwise the level is 0.
     */
    protected int validateHeaders(HashMap<String, String> headers) throws TException {

        /*
        first check to see if the service UUID is valid
         */
        String serviceUuid = headers.get(TWhisperLinkTransport.HTTP_HEADER_SERVICE_UUID);
        if (null == serviceUuid) {
            // Sid missing: error 602; serverOpenResponse answers 401 when this throws.
            throw new WPTException(602, "Invalid ServiceID in header");
        }

        // check to see if the DID is valid
        String devUuid = headers.get(TWhisperLinkTransport.HTTP_HEADER_DEVICE_UUID);
        if (null == devUuid) {
            throw new WPTException(603, "Invalid Device UUID in " + "header");
        }

        // the version is only checked for being parsable, and only if it has been passed in
        if (headers.containsKey(TWhisperLinkTransport.HTTP_HEADER_SERVICE_VERSION)) {
            try {
                Short.valueOf((String) headers.get(TWhisperLinkTransport.HTTP_HEADER_SERVICE_VERSION));
            } catch (NumberFormatException e) {
                throw new WPTException(601, "Invalid version in header");
            }

        }

        String serviceChannel = headers.get(HTTP_HEADER_CHANNEL_ID);
        // A server that may change its values takes the caller's channel here, before the
        // authentication check below, which uses this.channel.
        if (!StringUtil.isEmpty(serviceChannel) && canChangeConnectionValues) {
            this.channel = serviceChannel;
        }

        Log.debug(TAG, "validateHeaders channel:" + this.channel + ";delegate:" + delegate);

        //if secure transport feature is supported, we need to do access level validation
        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            // A transport that already holds a copied token and may change its values keeps the
            // level copied along with it, and skips the header check.
            if (accessToken != null && canChangeConnectionValues) {
                return currentAuthLevel;
            }

            SecureTransportFeature feature = PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class);
            Object totalToken = feature.getAuthTokenFromHeaders(headers);

            //check the token if set
            Object tokenToCheck;
            // A token carried in the headers is preferred; the one held since construction is only
            // a fallback.
            if (totalToken != null) {
                tokenToCheck = totalToken;
            } else {
                tokenToCheck = accessToken;
            }
            AuthenticationFeature.AuthResult result = feature.getAuthResultFromHeaders(delegate, tokenToCheck, channel, headers);
            // Throws on any result other than SUCCESS, so the code below runs only for an accepted
            // caller.
            checkAuthenticationResultAndThrow(result);

            if (totalToken != null) {
                //all good, so if there is a new token use it
                accessToken = totalToken;
            }

            return result.currentHighLevel;
        } else {
            return 0;
        }
    }

    /**
     * Turns an authentication result into an exception, sending a response first when the failure
     * has a known code. A null result throws without writing any response.
     */
    void checkAuthenticationResultAndThrow(AuthenticationFeature.AuthResult result) throws TTransportException, AuthorizationException {
        int responseCodeOnFailure = HTTP_UNAUTHORIZED;
        if (null == result) {
            Log.metric(null, "TOKEN_VALIDATION_RESULT_NULL", Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "checkToken returned null result. Responding back with UNAUTHORIZED failure.");
            throw new AuthorizationException("checkToken returns null result");
        }

        // Any result other than SUCCESS always ends in an AuthorizationException; the branches
        // below only choose whether to answer first and with which code.
        if (!AuthenticationFeature.AuthResultCode.SUCCESS.equals(result.result)) {
            boolean writeResponse = false;
            if (AuthenticationFeature.AuthResultCode.INVALID_AUTHORIZATION_RECORD.equals(result.result)) {
                Log.warning(TAG, "Request used invalid token. Responding back with UNAUTHORIZED failure.");
                writeResponse = true;
            } else if (AuthenticationFeature.AuthResultCode.NO_AUTHORIZATION_RECORD.equals(result.result)) {
                Log.warning(TAG, "Request expected local device to have a record, it did not. " +
                        "Responding back with UNAUTHORIZED failure.");
                writeResponse = true;
            } else if (AuthenticationFeature.AuthResultCode.NOT_AUTHORIZED.equals(result.result)) {
                Log.warning(TAG, "Requesting device access level too low. Responding back with UNAUTHORIZED failure.");
                writeResponse = true;
            } else if (AuthenticationFeature.AuthResultCode.INVALID_NONCE.equals(result.result)) {
                Log.warning(TAG, "Requesting device has invalid nonce. Responding back with UNAUTHORIZED failure.");
                writeResponse = true;
            } else if (AuthenticationFeature.AuthResultCode.UNKNOWN_DEVICE.equals(result.result)) {
                Log.warning(TAG, "Requesting device is not known. Responding back with HTTP_NO_CALLER_DEVICE failure.");
                // Only an unknown caller gets 505 instead of 401, which the client maps to error
                // 1008.
                responseCodeOnFailure = HTTP_NO_CALLER_DEVICE;
                writeResponse = true;
            }
            // The metric name ends in the result's ordinal, or "null", so each failure kind is
            // counted apart.
            Log.metric(null, "TOKEN_VALIDATION_RESULT_" + (null == result.result ? "null" : result.result.ordinal()),
                    Log.LogHandler.Metrics.COUNTER, 1.0);
            // checkAndWrite sends only the first status line, so this code reaches the caller; the
            // 401 set afterwards by the catch in serverOpenResponse does not replace it. Results
            // not matched above throw without a written response.
            if (writeResponse) {
                responseCode = responseCodeOnFailure;
                checkAndWrite();
            }
            throw new AuthorizationException("Token invalid, error: "
                    + (null == result.result ? "null" : result.result.ordinal()));
        }
    }

    /**
     * Scans headerString from start and puts each name:value line into headersOut. Leading spaces
     * before a name and before a value are skipped, and a value ends only at CR. For "a: b\r\n":
     * 'a' starts a key, ':' closes key "a", the space is skipped, 'b' starts the value, CR stores
     * a=b, and LF after CR starts the next key. A later duplicate key overwrites an earlier one.
     */
    protected void parseHeaders(Map<String, String> headersOut, int start, String headerString) {
        int i = start;
        char prevC = 0, c;
        int keySt = 0, valSt = 0;
        String key = null;
        int state = KEY_START;
        while (i < headerString.length()) {
            c = headerString.charAt(i);
            switch (state) {
                case KEY_START:
                    // got a starting letter of the key
                    if (c != ' ') {
                        keySt = i;
                        state = KEY_BODY;
                    }
                    break;

                case KEY_BODY:
                    // got a body of the key
                    if (c == ':') {
                        // finished key
                        key = headerString.substring(keySt, i);
                        valSt = -1;
                        state = VAL_START;
                    }
                    break;

                case VAL_START:
                    // wait for a starting letter of the value
                    if (c == '\r') {
                        // empty value
                        headersOut.put(key, "");
                        state = END;
                    } else if (c != ' ') {
                        valSt = i;
                        state = VAL_BODY;
                    }
                    break;

                case VAL_BODY:
                    // body of the value
                    if (c == '\r') {
                        // end of value
                        headersOut.put(key, headerString.substring(valSt, i));
                        state = END;
                    }
                    break;

                case END:
                    // wait for \n that comes after \r
                    if (c == '\n' && prevC == '\r') {
                        // found new line, start searching for another header
                        state = KEY_START;
                        keySt = -1;
                    }
                    break;

            } // switch (state)

            // prevC lets the END state require the CRLF pair rather than a lone LF.
            prevC = c;
            i++;
        } // while (i < headerString.length())
    } // parseHeaders()


    /**
     * read the connection header information.
     *
     * @return The raw connection header string
     * @throws TException
     */
    protected String readConnectionHeaders() throws TException {
        // The whole request header block arrives as one string from the header input protocol,
        // matching the single writeString in clientOpenRequest.
        return WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(delegate).readString();
    }


    /**
     * read the response header information
     *
     * @return The raw response header string
     * @throws TException
     */
    private String readResponseHeaders() throws TException {
        // The response is read with the header output protocol, the same one checkAndWrite uses to
        // write it.
        return WhisperLinkUtil.getWhisperLinkHeaderOutputProtocol(delegate).readString();
    }

    /**
     * Reads HTTP headers from the transport, validates them and handles the connection request using the supplied WhisperLinkConnHandler. Throws
     * an exception if the connection is not valid.
     *
     * @throws TException
     */
    protected void serverOpenResponse() throws TException {
        // Server half of the handshake: reads and parses the request, validates and authenticates
        // it, asks the handler, then copies the caller's values into this transport. Each failure
        // path sets a response code and writes it through checkAndWrite before throwing, so the
        // client learns why it was refused.
        String serviceUuid = null;
        String devName = null;
        String devUuid = null;
        String devType = null;
        String handlerChannel = null;
        String localPublicKey = null;
        String remotePublicKey = null;
        String headerProtocol = null;
        String associatedTransportId = null;
        String devVersionStr = null;
        String directAppConnStr = null;

        // read the HTTP headers in the transport
        HashMap<String, String> passedHeaders = new HashMap<String, String>(NUMBER_OF_HEADER_ITEMS);

        String headerString = null;
        try {
            headerString = readConnectionHeaders();
            // Marks the request as consumed, so later reads pass through checkAndRead without
            // parsing again.
            firstRead = false;
        } catch (TWPProtocolException e) {
            // Undecodable request data gets a 400 response before the exception goes up.
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new TTransportException(e);
        } catch (TTransportException e) {
            // Transport failure type 5 is reported as error 699, premature termination by the
            // remote side; any other transport failure is rewrapped.
            if (e.getType() == 5) {
                throw new WPTException(699,
                        "Remote side has terminated connection prematurely");
            }

            throw new TTransportException(e);
        } catch (TException e) {
            throw new TTransportException(e);
        }

        // Without the POST prefix nothing is parsed, all required fields stay null, and the check
        // further down answers 400.
        int cmdStartIndex = headerString.indexOf(HTTP_CMD_PREFIX);
        if (cmdStartIndex != -1) {
            int headerStartIndex = cmdStartIndex + HTTP_CMD_PREFIX.length();
            if (headerStartIndex != -1) {
                // Header lines begin after the CRLF that ends the request line, so parsing starts
                // two characters past it.
                int start = headerString.indexOf("\r\n", headerStartIndex);
                if (start == -1) {
                    throw new WPTException(604, "Invalid header format.");
                }
                parseHeaders(passedHeaders, start + 2, headerString);
                // The caller's id replaces the local random one; it is null if the caller sent
                // none.
                connectionIdentifier = passedHeaders.get(HTTP_HEADER_CONNECTION_ID);
                Log.info(TAG, String.format(
                        "Incoming connection from Device: %s" + " to Service: %s" + "  Connection Id: %s"
                                + " Channel: %s",
                        passedHeaders.get(HTTP_HEADER_DEVICE_UUID), passedHeaders.get(HTTP_HEADER_SERVICE_UUID),
                        connectionIdentifier, passedHeaders.get(HTTP_HEADER_CHANNEL_ID)
                ));

                //verify the token in the connection headers
                try {
                    // Validation runs before the fields are read out, so a missing sid or device
                    // uuid or a failed token check ends here with 401, unless an earlier response
                    // was already written.
                    currentAuthLevel = validateHeaders(passedHeaders);
                } catch (Exception e) {
                    Log.warning(TAG, "Exception validating headers:", e);
                    responseCode = HTTP_UNAUTHORIZED;
                    checkAndWrite();
                    throw e;
                }

                serviceUuid = passedHeaders.get(HTTP_HEADER_SERVICE_UUID);
                devName = passedHeaders.get(HTTP_HEADER_DEVICE_NAME);
                devUuid = passedHeaders.get(HTTP_HEADER_DEVICE_UUID);
                devType = passedHeaders.get(HTTP_HEADER_DEVICE_TYPE);
                devVersionStr = passedHeaders.get(HTTP_HEADER_DEVICE_VERSION);
                clientAppId = passedHeaders.get(TWhisperLinkTransport.HTTP_HEADER_CLIENT_APP_ID);
                handlerChannel = passedHeaders.get(HTTP_HEADER_CHANNEL_ID);
                localPublicKey = passedHeaders.get(HTTP_HEADER_LOCAL_PUBLIC_KEY);
                remotePublicKey = passedHeaders.get(HTTP_HEADER_REMOTE_PUBLIC_KEY);
                headerProtocol = passedHeaders.get(HTTP_HEADER_SERVICE_PROTOCOL);
                associatedTransportId = passedHeaders.get(HTTP_HEADER_ASSOCIATED_TRANSPORT_ID);
                servicesHash = passedHeaders.get(HTTP_HEADER_SERVICES_HASH);
                connectionMetadata = passedHeaders.get(HTTP_HEADER_CONNECTION_METADATA);
                accountHint = passedHeaders.get(HTTP_HEADER_ACCOUNT_HINT);
                amazonDeviceType = passedHeaders.get(HTTP_HEADER_AMAZON_DEVICE_TYPE);
                directAppConnStr = passedHeaders.get(HTTP_HEADER_DIRECT_APP_CONNECTION);
                String connectionInfoVersionStr = passedHeaders.get(HTTP_HEADER_CONNECTION_VERSION);
                String serverReadTimeoutStr = passedHeaders.get(HTTP_HEADER_SERVER_READ_TIMEOUT);

                // When the caller's connection-info version does not parse, the fields that depend
                // on it are discarded rather than trusted; they stay null for getDeviceFromHeader.
                if (connectionInfoVersionStr != null) {
                    try {
                        connectionInfoVersion = Integer.valueOf(connectionInfoVersionStr);
                    } catch (NumberFormatException e) {
                        Log.error(TAG,
                                "Could not parse Connection Info Version. Info from this connection will not be used :" + e.getMessage());
                        servicesHash = null;
                        connectionMetadata = null;
                        accountHint = null;
                        amazonDeviceType = null;
                    }
                }

                if (null != serverReadTimeoutStr) {
                    try {
                        final int serverReadTimeout = Integer.valueOf(serverReadTimeoutStr);

                        // Only a server on a TSocket applies the caller's timeout; -1 leaves the
                        // socket as it was. A non-numeric value is logged and ignored.
                        if ((!isClient) && (serverReadTimeout != -1) && (delegate instanceof TSocket)) {
                            Log.info(TAG, "Setting the read timeout on server: " + serverReadTimeout);
                            TSocket socket = (TSocket) delegate;
                            socket.setReadTimeout(serverReadTimeout);
                        }
                    } catch (NumberFormatException e) {
                        Log.warning(TAG, "Ignoring invalid serverReadTimeoutStr=" + serverReadTimeoutStr);
                    }
                }
            }
        }

        // Sid, device name, uuid and type are all required; any one missing answers 400 and throws
        // error 650.
        if (null == serviceUuid || null == devName || null == devUuid || null == devType) {
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new WPTException(650, String.format("Bad request for Connection Id: %s", connectionIdentifier));
        }

        int handlerRet = HTTP_OK;

        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Connection accepted for: ");
        logBuilder.append("sid: ").append(serviceUuid);
        logBuilder.append(" UUID: ").append(devUuid);
        logBuilder.append(" APPID: ").append(clientAppId);
        logBuilder.append(" Device Type: ").append(devType);
        logBuilder.append(" Connection Id: ").append(connectionIdentifier);
        logBuilder.append(" Channel: ").append(handlerChannel);
        Log.info(TAG, logBuilder.toString());

        // Without a handler the request counts as accepted.
        if (null != handler) {
            handlerRet = handler.handleRequest(serviceUuid, devUuid, devName, devType);
        }

        // Check if we know this service by looking through WP Core's list of services on the local device
        if (handlerRet == HTTP_OK) // if everything else is good, check for this service
        {
            try {
                authenticateAsServer(serviceUuid, devUuid);
            } catch (Exception e) {
                responseCode = HTTP_UNAUTHORIZED;
                checkAndWrite();
                throw e;
            }
        }

        // now make sure that everything is peachy
        if (handlerRet == HTTP_OK) {
            responseCode = HTTP_OK;
            service.setSid(serviceUuid);
            // From here on localDevice describes the caller, not this device; getDeviceFromHeader
            // and writeConnectionHeaders read it in that sense.
            localDevice.setUuid(devUuid);
            localDevice.setFriendlyName(devName);
            try {
                // A device type or version that does not parse as an int answers 400 with error
                // 650.
                if (devType != null) {
                    localDevice.setDeviceType(Integer.parseInt(devType));
                }
                if (devVersionStr != null) {
                    localDevice.setExtProtocolVersion(Integer.parseInt(devVersionStr));
                }
            } catch (NumberFormatException e) {
                responseCode = HTTP_BAD_REQUEST;
                checkAndWrite();
                throw new WPTException(650, String.format("Bad request for Connection Id: %s", connectionIdentifier));
            }
            this.associatedTransportId = associatedTransportId;
            // A requested associated transport must already be open in the transport manager, or
            // the caller gets 400. Its connection info, when non-empty, goes back in the response.
            if (this.associatedTransportId != null) {
                TTransportManager.TTransportExtended connectedExtended = TTransportManager.getTransportManager().getOpenTransport(associatedTransportId);
                if (connectedExtended == null) {
                    responseCode = HTTP_BAD_REQUEST;
                    checkAndWrite();
                    throw new TTransportException(String.format("Associated transport not found: %s for Connection Id: %s",
                            associatedTransportId, connectionIdentifier));
                }
                associatedTransport = connectedExtended.transport;
                Log.info(TAG, "Associated transport requested :" + associatedTransportId + ". Associated transport :" + associatedTransport + ": string :" + connectedExtended.connInfo);
                if (!StringUtil.isEmpty(connectedExtended.connInfo)) {
                    setResponseHeader(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO, connectedExtended.connInfo);
                }
            }

            // A requested protocol that cannot be turned into a TProtocol answers 501 and throws
            // error 605; with no header, the default protocol applies later.
            if (headerProtocol != null) {
                clientProtocolString = headerProtocol;
                clientProtocol = WhisperLinkUtil.convertStringToProtocol(headerProtocol, this);
                if (clientProtocol == null) {
                    responseCode = HTTP_NOT_IMPLEMENTED;
                    checkAndWrite();
                    throw new WPTException(605,
                            "Unsupported Protocol: " + clientProtocolString);
                }
            }
            // Channel and keys from the caller are taken only when this transport may change its
            // values, and the keys only as a pair.
            if (canChangeConnectionValues) {
                if (!StringUtil.isEmpty(handlerChannel)) {
                    this.channel = handlerChannel;
                }
                if (!StringUtil.isEmpty(localPublicKey) &&
                        !StringUtil.isEmpty(remotePublicKey)) {
                    this.localPublicKey = localPublicKey;
                    this.remotePublicKey = remotePublicKey;
                }
            }
            if (directAppConnStr != null) {
                setDirectAppConnectionRequest(Boolean.parseBoolean(directAppConnStr));
            }
        } else {
            // Any handler code other than 200 is answered as 400; the handler's own code appears
            // only in the exception message.
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new TTransportException(String.format("Request failed: %d for Connection Id: %s", handlerRet,
                    connectionIdentifier));
        }
    }


    /**
     * Rejects, on this transport, any service whose security setting requires encryption; a
     * service with no such requirement passes.
     */
    private void verifyAuthByService(Description desc) throws TException {
        int securityOfService = desc.getSecurity();
        if (WhisperLinkUtil.connectionRequiresEncryption(securityOfService)) {
            //cannot allow your service to be called on an unsecure port!
            throw new TTransportException("Cannot allow service requiring encryption over " +
                    "unsecure port.  Service:" + desc.getSid());
        }
    }

    /**
     * Client check before the request is written: the same service-security rule as on the server.
     */
    protected void authenticateAsClient(Description service, Device remoteDevice) throws TException {
        verifyAuthByService(service);
    }

    /**
     * Asks the registrar for the local device's services, finds the one whose sid matches the
     * request and checks its security. An unknown sid throws. The registrar connection is always
     * closed, even when the lookup throws.
     */
    protected void authenticateAsServer(String serviceUuid, String devUuid) throws TException {
        Connection connection = WhisperLinkUtil.getRegistrarConnection();
        try {
            Registrar.Iface client = (Registrar.Iface) connection.connect();
            List<Description> descList = client.getServicesByDevice(WhisperLinkUtil.getLocalDevice(false));
            for (Description serviceDesc : descList) {
                if (serviceUuid.equals(serviceDesc.getSid())) {
                    verifyAuthByService(serviceDesc);
                    return;
                }
            }
            // Reached only when no registered service has the requested sid.
            throw new TTransportException("Verification failed. Service not found:" + serviceUuid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

    }

    public TTransport getAssociatedTransport() {
        return associatedTransport;
    }

    public boolean hasAssociatedTransport() {
        return associatedTransport != null;
    }

    /**
     * Returns null when no associated transport exists; otherwise it builds a new protocol on each
     * call, with the same protocol string as the main transport.
     */
    public TProtocol getAssociatedTransportProtocol() {
        if (associatedTransport == null) {
            return null;
        }
        return getClientProtocol(associatedTransport);
    }

    /**
     * Builds the headers first, checks the service security, then writes the whole block as one
     * string and flushes it. A security failure throws before anything is written.
     */
    protected void clientOpenRequest() throws UnsupportedEncodingException, TException {
        initHeaders();
        authenticateAsClient(service, remoteDevice);
        WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(delegate).writeString(headers.toString());

        // The flush pushes the request out before open blocks waiting for the response.
        delegate.flush();

        Log.debug(TAG, "headers written");
    }

    /**
     * Reads the HTTP response from the transport and returns the response code. Throws a WPTException for some responses that requires
     * immediate exception throwing. It also populates the headersOut map with key/value pairs from the HTTP response headers.
     * <p/>
     * returns HTTP_BAD_REQUEST in case format of the header is wrong or there's no response code.
     *
     * @param headersOut
     * @return
     * @throws TTransportException
     */
    private int doFirstRead(Map<String, String> headersOut) throws TTransportException {
        // Parses a status line such as "HTTP/1.0 200 OK\r\n". The space after "HTTP/" sits at
        // index 8, the digits run from 9 up to the next space at 12, giving "200", and header
        // lines are parsed from after the first CRLF. A response without the prefix, without a
        // space, or with a non-numeric code yields 400.
        String responseString = null;
        try {
            responseString = readResponseHeaders();
        } catch (TWPProtocolException e) {
            Log.error(TAG, "Failed reading response header in HTTP. First byte: " + e.firstByte);
            throw new TTransportException(e);
        } catch (WPTException e) {
            throw e;
        } catch (TTransportException e) {
            throw e;
        } catch (TException e) {
            throw new TTransportException(e);
        }
        // The code is parsed only when the response starts with "HTTP/"; anything else is reported
        // as 400 without being parsed further.
        if (responseString.startsWith(HTTP_TYPE_PREFIX)) {
            int spaceIdx = responseString.indexOf(' ', HTTP_TYPE_PREFIX.length());
            if (spaceIdx == -1) {
                // error - missing space
                return HTTP_BAD_REQUEST;
            }
            int returnCode = HTTP_BAD_REQUEST;
            int i = spaceIdx + 1;
            // Got a protocol prefix, now get response code
            while (i < responseString.length()) {
                char c = responseString.charAt(i);
                // The code ends at a space, CR or LF; if none follows, returnCode stays 400, and
                // the missing CRLF then throws below.
                if (c == ' ' || c == '\r' || c == '\n') {
                    // found code
                    try {
                        returnCode = Integer.parseInt(responseString.substring(spaceIdx + 1, i));
                        // A received -1 would read as "not set", so it is changed to 400.
                        if (returnCode == HTTP_RESPONSE_NOT_SET) {
                            returnCode = HTTP_BAD_REQUEST;
                            Log.error(TAG, "Invalid response code in response header.");
                        }
                    } catch (NumberFormatException e) {
                        Log.error(TAG, "Failed to parse int!! :" + responseString.substring(spaceIdx + 1, i));
                        return HTTP_BAD_REQUEST;
                    }
                    break;
                }
                ++i;
            }

            // The search starts at the first space, so it finds the CRLF ending the status line;
            // without one the response is malformed and error 604 is thrown.
            int start = responseString.indexOf("\r\n", spaceIdx);
            if (start == -1) {
                throw new WPTException(604, "Invalid header format.");
            }

            parseHeaders(headersOut, start + 2, responseString);
            return returnCode;
        }
        return HTTP_BAD_REQUEST;
    }

    /**
     * Attempts to set the HTTP response code for this connection, assuming the user wants to change it from the default value of 200
     * (meaningSUCCESS).
     *
     * @param responseCode The HTTP_* int representing the failure.
     */
    public void setResponseCode(int responseCode) {
        // Takes effect only before the status line is written, since checkAndWrite sends it once.
        this.responseCode = responseCode;
    }

    /**
     * The map is created on first use; a repeated header name keeps the last value. Headers set
     * after the status line is written are never sent.
     */
    public void setResponseHeader(String header, String value) {
        if (null == responseHeaders) {
            responseHeaders = new HashMap<String, String>(1);
        }
        responseHeaders.put(header, value);
    }

    /**
     * On a client these are the received response headers once checkAndRead has run; before that,
     * or with none, this returns null.
     */
    public String getResponse(String header) {
        return (responseHeaders == null) ? null : responseHeaders.get(header);
    }

    @Override
    public void write(byte[] buff, int off, int len) throws TTransportException {

        if (!isOpen()) {
            Log.info(TAG, "Transport not open, and writing");
        }

        // checkAndWrite first sends a server's pending status line, so the response always
        // precedes payload. When that write fails softly it returns false and these bytes are
        // dropped without error.
        if (checkAndWrite()) {
            synchronized (writeBufferLock) {
                // A write that fits is buffered, draining the buffer first if it would overflow.
                // For example, 1400 buffered bytes plus a 100-byte write exceed 1470, so the 1400
                // go out and the 100 start a fresh buffer.
                if (len <= MAX_BUFFER_SIZE) {
                    if (writeBufferPosition + len > MAX_BUFFER_SIZE) {
                        writeBufferToDelegate();
                    }
                    System.arraycopy(buff, off, writeBuffer, writeBufferPosition, len);
                    writeBufferPosition += len;
                } else {
                    // A write larger than the buffer first drains what is buffered, so byte order
                    // is kept, then goes straight to the delegate.
                    writeBufferToDelegate();
                    delegate.write(buff, off, len);
                }
            }
        }
    }

    private void writeBufferToDelegate() throws TTransportException {
        synchronized (writeBufferLock) {
            // An empty buffer makes no delegate call.
            if (writeBufferPosition <= 0) {
                return;
            }

            delegate.write(writeBuffer, 0, writeBufferPosition);

            // A fresh array is used after each drain, and the position reset marks it empty.
            writeBuffer = new byte[MAX_BUFFER_SIZE];
            writeBufferPosition = 0;
        }
    }

    @Override
    public void flush() throws TTransportException {
        // Also triggers a server's pending status line, so flushing with no payload still answers
        // the client.
        if (checkAndWrite()) {
            writeBufferToDelegate();

            // A delegate that is already closed is not flushed, and flush errors from the delegate
            // are swallowed, because the buffered bytes have already been handed over.
            if (delegate.isOpen()) {
                try {
                    delegate.flush();
                } catch (Exception e) {
                    // No need to do anything
                }
            }
        }
    }

    @Override
    public void close() {
        // A transport whose handshake never finished, or whose delegate is already closed, is left
        // untouched.
        if (!isOpen()) {
            return;
        }

        try {
            flush();
        } catch (TTransportException e) {
            Log.error(TAG, "Exception when flushing", e);
        } finally {
            // The associated transport and the delegate are closed even when the flush fails.
            if (this.associatedTransport != null) {
                this.associatedTransport.close();
            }
            delegate.close();
        }

        Log.info(TAG, String.format(
                "Closing connection for Service: %s on Device %s isClient: %s Connection Id: %s Channel: %s",
                service.getSid(), (remoteDevice == null) ? "null" : remoteDevice.getUuid(), isClient, connectionIdentifier, channel
        ));
    }

    /**
     * Opens the delegate if needed, then runs this side's handshake half once. A client then waits
     * for the response and opens any associated transport. The completion handler is called on
     * both sides.
     */
    public void open(boolean alreadyExpectOkResponse) throws TTransportException {
        if (!delegate.isOpen()) {
            delegate.open();
        }

        // A second open after a successful handshake does nothing more than reopen the delegate.
        if (isConnected.get()) {
            return; // already connected
        }

        // do the part of the handshaking which writes the whisperlink headers
        if (isClient) {
            try {
                clientOpenRequest();
            } catch (UnsupportedEncodingException e) {
                // UnsupportedEncodingException is rewrapped as a transport failure; WPTException
                // is passed through unchanged so its error code survives.
                throw new TTransportException(e); // shouldn't happen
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

        // Set before the client's read, because checkAndRead requires isOpen to be true.
        isConnected.set(true);

        // Now the client blocks and waits for the server response
        if (isClient) {
            // The client blocks here until the status line arrives; a non-200 code throws the
            // mapped WPTException out of open.
            checkAndRead(); // block and wait for a response

            // The associated transport exists only after the response supplied its info, so it can
            // be opened only now.
            if (associatedTransport != null) {
                associatedTransport.open();
            }
        }

        if (null != handshakeDoneHandler) {
            handshakeDoneHandler.handleHandshakeComplete(delegate);
        }

    }

    /**
     * Builds a Device from the caller's handshake values stored in localDevice and the
     * connection-info fields. Requires a uuid, so it is meant for a server after
     * serverOpenResponse.
     */
    private void assembleDeviceFromHeader() {
        if (localDevice.getUuid() == null) {
            throw new IllegalStateException("Cannot assemble device with a null UUID");
        }
        deviceFromHeader = new Device();
        deviceFromHeader.setUuid(localDevice.getUuid());
        deviceFromHeader.setAccountHint(accountHint);
        deviceFromHeader.setFriendlyName(localDevice.getFriendlyName());
        deviceFromHeader.setExtProtocolVersion(localDevice.getExtProtocolVersion());

        // servicesHash won't be set for connections from older devices.
        // We cannot assemble the device from such headers
        if (StringUtil.isEmpty(servicesHash)) {
            Log.debug(TAG, "Connection from an older device. Cannot assemble device from header");
            return;
        }

        // Get the external channel and turn the connection metadata back into a Route
        TExternalCommunicationChannelFactory externalChannel = PlatformManager.getPlatformManager().getExternalChannel(channel);
        // When no external channel matches, routes are left unset; when the channel returns no
        // route, routes is an empty map.
        if (externalChannel != null) {
            Route route = externalChannel.getRouteFromConnectionMetadata(connectionMetadata, delegate);
            Map<String, Route> routes = new HashMap<String, Route>();
            if (route != null) {
                routes.put(channel, route);
            }
            deviceFromHeader.setRoutes(routes);
        }

        // The type comes from localDevice, which on a server holds the caller's header value.
        deviceFromHeader.setDeviceType(getDevicType());
        WPDeviceUtil.putCapabilitiesValue(deviceFromHeader, "dev.amazon.device.type", amazonDeviceType);
    }

    public Device getDeviceFromHeader() {
        // Built once and cached; the first call may throw IllegalStateException when no uuid is
        // known.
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
     * Check to see if the underlying transport is open, and that we're connected.
     *
     * @return whether we have a valid connection to the server
     */
    @Override
    public boolean isOpen() {
        // True only after the handshake, and only while the delegate stays open.
        return isConnected.get() &&
                delegate.isOpen();
    }

    /**
     * If this is a client-side connection and the response from the server hasn't been read yet, it reads from the transport stream for the headers
     * and response code.
     *
     * @throws TTransportException
     */
    private void checkAndRead() throws TTransportException {

        // Every read fails while the transport is not open, including any read before open.
        if (!isOpen()) {
            throw new TTransportException(1);
        }

        // firstRead is cleared before the response is read, so a failed read is not retried on the
        // next call.
        if (firstRead) {
            firstRead = false;
            if (isClient) {
                responseHeaders = new HashMap<String, String>();
                // The response headers are kept, so getResponse can later return the values the
                // server sent.
                responseCode = doFirstRead(responseHeaders);
                Log.debug(TAG, "First read of Client. Resp=" + responseCode + ", remote?" + (delegate instanceof TSocket));
                if (responseCode != HTTP_OK) {

                    // Any code other than 200 becomes a WPTException, for example 503 becomes
                    // error 1002.
                    throw getWPTExceptionByErrorCode(responseCode);
                }
                // Only a client that asked for an associated transport builds one, and only when
                // the server returned non-empty info.
                if (associatedTransportId != null) {
                    String assTransportString = responseHeaders.get(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO);
                    if (!StringUtil.isEmpty(assTransportString)) {
                        associatedTransport = TTransportManager.getTransportManager().getTransport(associatedTransportId, assTransportString);
                        Log.info(TAG, "Response associated transport info :" + assTransportString + ". Associated transport :" + associatedTransport);
                    }
                }
                // A direct application connection answer is stored only when one was requested and
                // the server sent a non-empty value.
                if (this.directAppConnectionRequest) {
                    String assTransportString = responseHeaders.get(HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO);
                    if (!StringUtil.isEmpty(assTransportString)) {
                        this.directAppConnectionInfo = assTransportString;
                        Log.info(TAG, "Response got for the direct application connection: " + directAppConnectionInfo);
                    }
                }
            }
        }
    }

    /**
     * Maps a server status code to a WPTException with an error number and message. For example,
     * 400 gives 650, 501 gives 605 and 504 gives 1001; both direct-connection codes give 1013.
     */
    public static WPTException getWPTExceptionByErrorCode(int errorCode) {
        int erroArg = -1;
        String errorMsg = "Unknown error returned from server";
        if (errorCode == HTTP_BAD_REQUEST) {
            erroArg = 650;
            errorMsg = "Sever unable to parse connection request";
        } else if (errorCode == HTTP_NOT_IMPLEMENTED) {
            erroArg = 605;
            errorMsg = "Server unable to use specified connection protocols";
        } else if (errorCode == HTTP_SERVER_BUSY) {
            erroArg = 1002;
            errorMsg = "Server busy. Doesn't accept new connections";
        } else if (errorCode == HTTP_WP_CORE_BUSY) {
            erroArg = 1001;
            errorMsg = "WP Core busy. Doesn't accept new connections";
        } else if (errorCode == TWhisperLinkTransport.HTTP_NOT_FOUND) {
            erroArg = 1003;
            errorMsg = "Remote service can't be found or started.";
        } else if (errorCode == TWhisperLinkTransport.HTTP_INTERNAL_ERROR) {
            erroArg = 1004;
            errorMsg = "Remote service internal error";
        } else if (errorCode == TWhisperLinkTransport.HTTP_UNAUTHORIZED) {
            erroArg = 1005;
            errorMsg = "Remote device authentication error";
        } else if (errorCode == TWhisperLinkTransport.HTTP_NO_CALLER_DEVICE) {
            erroArg = 1008;
            errorMsg = "Caller device can't be found on remote device";
        } else if (errorCode == TWhisperLinkTransport.HTTP_DIRECT_CONNECTION_UNSUPPORTED ||
                errorCode == TWhisperLinkTransport.HTTP_DIRECT_CONNECTION_RESPONSE_ERROR) {
            erroArg = 1013;
            errorMsg = "Failed to get direct application connection";
        }

        // Codes not listed above, 200 included, give error -1 with the generic message.
        return new WPTException(erroArg, errorMsg);
    }

    /**
     * If this is a server-side connection and we haven't written the response headers yet, this method should be invoked before any actual data is
     * written to the stream. It writes out the headers.
     *
     * @throws TTransportException
     */
    public synchronized boolean checkAndWrite() throws TTransportException {

        // Writes the server status line once, before any payload, and returns whether writing may
        // go on. A client always gets true, and so does a server whose line is already out.
        if (firstWrite) {
            firstWrite = false;
            if (!isClient) {
                //write the response headers...
                if (responseCode == HTTP_RESPONSE_NOT_SET) {
                    // assume sunny day
                    responseCode = HTTP_OK;
                }
                StringBuilder headersOut = new StringBuilder(256);
                headersOut.append(HTTP_TYPE_PREFIX);
                headersOut.append(HTTP_VERSION);
                headersOut.append(' ');
                headersOut.append(responseCode); // response code
                headersOut.append(' ');
                // Only 200 is described as "OK"; every other code gets "Fail", for example
                // "HTTP/1.0 401 Fail".
                headersOut.append(responseCode == HTTP_OK ? "OK" : "Fail");
                headersOut.append('\r');
                headersOut.append('\n');
                // Extra response headers follow the status line, one name:value line each, in the
                // map's iteration order.
                if (responseHeaders != null && responseHeaders.size() != 0) {
                    for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
                        headersOut.append(entry.getKey());
                        headersOut.append(':');
                        headersOut.append(entry.getValue());
                        headersOut.append('\r');
                        headersOut.append('\n');
                    }
                }
                // The empty line closes the response block, which doFirstRead then parses.
                headersOut.append('\r');
                headersOut.append('\n');

                try {
                    WhisperLinkUtil.getWhisperLinkHeaderOutputProtocol(delegate).writeString(headersOut.toString());

                    delegate.flush();
                } catch (TTransportException e) {
                    // Only transport failure types 0 and 1 are tolerated; any other type is
                    // thrown.
                    if (e.getType() != 0 && e.getType() != 1) {
                        throw e;
                    }
                    // We should not throw an exception as client may have done a one way operation.
                    // Log message would be sufficient
                    Log.debug(TAG,
                            "Unable to write accept message back to client. This is a normal condition if client sent a one-way communication and dropped the connection.");
                    // Resetting the flag lets a later write or flush try sending the status line
                    // again.
                    firstWrite = true; // in case we have to try it again later
                    return false;
                } catch (TException e) {
                    throw new TTransportException(e);
                }
            }
        }

        return true;
    }

    /**
     * If this is a client-side connection, this method will return the response code.
     *
     * @throws TTransportException
     */
    public int getResponseCode() throws TTransportException {
        // On a client this waits for and parses the response first; it throws if the transport is
        // not open.
        checkAndRead();
        return responseCode;
    }

    // ******
    // * For these reads, if this is the first read, we need to wait for the response from the server and preprocess it
    // ******

    /**
     * Reads from the underlying transport, assuming it hasn't yet read the service headers, and then returns the requested data.
     */
    @Override
    public int read(byte buff[], int off, int len) throws TTransportException {
        // The first read on a client consumes the handshake response, so the caller receives only
        // payload bytes.
        checkAndRead();
        return delegate.read(buff, off, len);
    }

    /**
     * Reads from the underlying transport, assuming it hasn't yet read the service headers, and then returns the requested data.
     */
    @Override
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        checkAndRead();

        return delegate.readAll(buf, off, len);
    }

    /**
     * Copies the connection values of another transport into this one, if this transport is allowed to change them.
     *
     * @param original the new values for this connection
     */
    public void writeConnectionHeaders(TWhisperLinkTransport original) {

        // Copies every connection value from original, but only when this transport may change its
        // values; otherwise it only logs an error. The copy must happen before this transport's
        // handshake, since initHeaders reads these fields.
        if (canChangeConnectionValues) {
            this.service.setSid(original.service.getSid());
            this.localDevice.setUuid(original.localDevice.getUuid());
            this.localDevice.setFriendlyName(original.localDevice.getFriendlyName());
            this.localDevice.setDeviceType(original.localDevice.getDeviceType());
            this.localDevice.setExtProtocolVersion(original.localDevice.getExtProtocolVersion());
            this.clientAppId = original.clientAppId;
            this.channel = original.channel;
            this.currentAuthLevel = original.currentAuthLevel;
            this.clientProtocolString = original.clientProtocolString;
            // The cached protocol is cleared so getClientProtocol rebuilds it from the copied
            // protocol string.
            this.clientProtocol = null;
            this.connectionIdentifier = original.connectionIdentifier;
            this.connectionInfoVersion = original.connectionInfoVersion;
            this.connectionMetadata = original.connectionMetadata;
            this.servicesHash = original.servicesHash;
            this.accountHint = original.accountHint;
            this.amazonDeviceType = original.amazonDeviceType;
            this.localPublicKey = original.localPublicKey;
            this.remotePublicKey = original.remotePublicKey;
            this.accessToken = original.accessToken;
            this.directAppConnectionInfo = original.directAppConnectionInfo;
            this.directAppConnectionRequest = original.directAppConnectionRequest;

            // A new internal token is fetched only when the delegate supports authentication and
            // no token was copied from original.
            if (isTransportAuthenticationSupported(delegate)) {
                if (accessToken == null) {//do not fetch token if you have one already
                    try {
                        Description definedInCore = null;
                        try {
                            definedInCore = WhisperLinkUtil.quickDescriptionLookup(new DescriptionFilter(service.getSid(),
                                    WhisperLinkUtil.getLocalDevice(false)));
                        } catch (Exception e) {
                            Log.warning(TAG, "quickDescriptionLookup failed.", e);
                        }
                        // When the service cannot be found in the local description lookup, no
                        // token is fetched and the connection goes on without one.
                        if (definedInCore == null) {
                            Log.error(TAG, "Skipping authToken. Failed to create Description during writeConnectionHeaders" +
                                    " for service " + service.getSid());
                        } else {
                            if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
                                accessToken = PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class).
                                        getInternalAuthToken(service);
                            }
                            Log.debug(TAG, "Set up internal route auth token:" + (accessToken != null));
                        }
                    } catch (TTransportException tte) {
                        Log.warning(TAG, "cannot generate auth token for internal route", tte);
                    }
                }
            }
        } else {
            Log.error(TAG, "Attempting to change header values incorrectly.");
        }
    }

    /**
     * Used in serving response: sets the direct application connection info response header if a direct application connection was requested.
     */
    public void writeResponseHeaders(TWhisperLinkTransport original) {
        // Carries a direct-connection answer from original into this transport's response headers;
        // this only reaches the caller if it runs before the first write.
        if (this.directAppConnectionRequest) {
            setDirectAppConnectionInfoResponse(original.getDirectAppConnectionInfo());
        }
    }

    /**
     * True only for a transport that implements AuthenticationFeature and reports support for it.
     */
    protected static boolean isTransportAuthenticationSupported(TTransport trans) {
        Log.debug(TAG, "isAuthenticationFeatureTransport - transport:" + trans);
        return trans instanceof AuthenticationFeature &&
                ((AuthenticationFeature) trans).isAuthenticationSupported();
    }

    @Override
    public String getPeerAppId() {
        return delegate.getPeerAppId();
    }

    /**
     * Sets the server read time out sent in the whisperlink handshake headers.
     *
     * @param readTimeout
     */
    public void setServerReadTimeout(int readTimeout) {
        // Must be set before open, because initHeaders reads it when the client request is built.
        serverReadTimeout = readTimeout;
    }

    /**
     * A client sets this before open to send the request header; a server sets it from the
     * caller's header in serverOpenResponse.
     */
    public void setDirectAppConnectionRequest(boolean directAppConnectionRequest) {
        this.directAppConnectionRequest = directAppConnectionRequest;
    }

    public boolean isDirectAppConnectionRequested() {
        return this.directAppConnectionRequest;
    }

    /**
     * Stored as a response header, so it is sent only if set before the status line is written.
     */
    public void setDirectAppConnectionInfoResponse(String directAppConnectionInfo) {
        setResponseHeader(TWhisperLinkTransport.HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO,
                directAppConnectionInfo);
    }

    public String getDirectAppConnectionInfo() {
        return this.directAppConnectionInfo;
    }
}

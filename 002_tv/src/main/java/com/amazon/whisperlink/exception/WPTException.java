package com.amazon.whisperlink.exception;

import org.apache.thrift.transport.TTransportException;

/**
 * Carries one of the codes below as its transport type. It extends TTransportException, so
 * handlers that catch transport failures also receive these.
 */
public class WPTException extends TTransportException {

    // -1: Unknown Error
    public static final int UNKNOWN_ERROR = -1;

    /**
     * Values 1 and 2 are the same ints as TTransportException.NOT_OPEN and ALREADY_OPEN. Check
     * which class was thrown before comparing getType(), as CallbackConnectionCache does.
     */
    public static final int ERROR_NO_ROUTE_TO_DEVICE = 1;
    public static final int ERROR_DEVICE_UNREACHABLE = 2;
    public static final int INVALID_VERSION_IN_CONNECTION = 601;
    public static final int INVALID_SERVICE_ID_IN_CONNECTION = 602;
    public static final int INVALID_DEVICE_UUID_IN_CONNECTION = 603;
    public static final int INVALID_HEADER_FORMAT_IN_CONNECTION = 604;
    public static final int INVALID_PROTOCOL_IN_CONNECTION = 605;
    public static final int INVALID_CONNECTION_REQUEST = 650;
    public static final int REMOTE_SIDE_CLOSED_PREMATURELY = 699;

    public static final int CORE_SERVICE_FAILURE = 1000;
    public static final int REMOTE_WP_CORE_BUSY = 1001;
    public static final int REMOTE_SERVICE_BUSY = 1002;
    public static final int REMOTE_SERVICE_NOT_FOUND = 1003;
    public static final int REMOTE_SERVICE_INTERNAL_ERROR = 1004;
    public static final int REMOTE_DEVICE_AUTHENTICATION_ERROR = 1005;
    public static final int CALLBACK_NOT_OPEN = 1006;
    public static final int SOCKET_TIMEOUT = 1007;
    public static final int CALLER_DEVICE_NOT_FOUND = 1008;
    public static final int TRANSPORT_CONNECT_ERROR = 1009; // Failure to connect to device e.g socket error.
    public static final int OPEN_ACK_TIMEOUT = 1010; // timed out waiting for handshake response from remote device.
    public static final int LOCAL_SOCKET_EXCEPTION = 1011; // Failure due to SocketException when communicating with client.
    public static final int REMOTE_SOCKET_EXCEPTION = 1012; // Failure due to remote is closed exception when communicating with client.
    public static final int DIRECT_APP_CONNECTION_ERROR = 1013; // Failure to connect to device due to invalid direct connection information.

    /**
     * The code is stored as the TTransportException type and read back through getType().
     */
    public WPTException(int type) {
        super(type);
    }

    public WPTException(int type, String message) {
        super(type, message);
    }

    public WPTException(int type, Throwable cause) {
        super(type, cause);
    }

    /**
     * Returns exactly getType(); new code should call getType() directly.
     */
    @Deprecated
    public int getReason() {
        return getType();
    }
}

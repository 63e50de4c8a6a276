package com.amazon.whisperlink.util;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.DataExporterFactory;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.services.DataProvider;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.datatransfer.DataReaderFactory;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkHTTPRequestHeaderProtocol;
import com.amazon.whisperlink.transport.TWhisperLinkHTTPResponseHeaderProtocol;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TSimpleJSONProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class WhisperLinkUtil {

    private static final String TAG = "WhisperLinkUtil";

    /**
     * Used by {@link WPServer} as the default max number of worker threads it
     * can support.
     */
    private static final int DEFAULT_MAX_THREADS = 10;

    /**
     * The upper limit on the application data: 1K characters.
     */
    private static final int APP_DATA_MAX_LENGTH = 1024;
    private static final String WPEN_ID_DELIMITER = "##amzn_wplay##";

    /**
     * Delimiter used within callback ids.
     */
    public static final String CALLBACK_DELIMITER = "_";

    /**
     * Prefix of callback ids.
     */
    public static final String CALLBACK_PREFIX = "wlink_cb_";

    /**
     * Prefix of iOS callback ids.
     */
    public static final String IOS_CALLBACK_PREFIX = "cb_";

    /**
     * The key name used in extended info capabilities to serve TComm
     * implementation device serial.
     */
    public static final String TCOMM_DEVICE_SERIAL = "tcommDeviceSerial";

    /**
     * The package name for core application.
     */
    public static final String WHISPERLINK_CORE_PACKAGE_NAME = "com.amazon.whisperlink.core.android";

    /**
     * Class name of the core service in the core lib.
     */
    public static final String WHISPERLINK_CORE_SERVICE_CLASS_NAME = "com.amazon.whisperlink.core.android.WhisperLinkCoreService";
    public static final String INTENT_EXTRA_SENDER = "WP_SENDER";
    public static final String VERIFIED_SID = "sid";
    public static final String USE_AMAZON_APP_KEY = "aa";
    public static final String USE_SERVICE_SIGNING_KEY = "ss";
    public static final String REQIRED_DATA_PREFIX = "req-";
    public static final String CAN_SLEEP_TAG = "wp.property.can_sleep";
    public static final String DIAL_SERVER_ENABLED_TAG = "wp.property.dial.server_enabled";
    public static final String DIAL_SERVER_DETAILS_TAG = "wp.property.dial.server";
    public static final String DIAL_SERVER_DETAILS_ENABLED_TAG = "enabled";
    public static final String INTERNAL_CHANNELS_TAG = "wp.property.channels.internal";
    public static final String EXTERNAL_CHANNELS_TAG = "wp.property.channels.external";
    public static final String CONFIG_TAG = "config";
    public static final String SERVICES_TAG = "wp.property.core.services";
    public static final String EXPLORERS_TAG = "wp.property.core.explorers";
    public static final String EXPLORER_TAG = "explorer";
    public static final String SERVICE_TAG = "service";
    public static final String CHANNEL_TAG = "channel";
    public static final String DEVICE_TAG = "device";
    public static final String DEVICE_NAME_TAG = "name";
    public static final String ACTIVITYVIEW_UUID_TAG = "uuid";
    public static final String ACTIVITYVIEW_ACTKEY_TAG = "activityKey";
    public static final String ACTIVITYVIEW_INTENT_ACTION = "com.amazon.whisperlink.intent.action.CONTROL";
    public static final String DEFAULT_PROTOCOL = "bp"; // Binary Protocol
    public static final String DEFAULT_HEADER_INPUT_PROTOCOL = "hqp"; // Header Request Protocol
    public static final String DEFAULT_HEADER_OUTPUT_PROTOCOL = "hrp"; // Header Response Protocol

    /**
     * WhisperLink Mobile's Notification Preferences changed intent.
     */
    public static final String MOBILE_PREFERENCE_CHANGED_INTENT = "com.amazon.whisperplay.intent.mobile";

    public static final String MOBILE_PREFERENCE_CHANGED_INTENT_EXTRA = "com.amazon.whisperplay.intent.mobile.extra";
    private static final String STATE_PROVIDER_IDENTIFIER = "amzn.state";
    private static final String STATE_PROVIDER_SHORT_IDENTIFIER = "StateProvider";
    private static final short STATE_PROVIDER_VERSION = 1;
    private static final short STATE_PROVIDER_MIN_SUPPORTED_VERSION = 1;
    // Service ids used only for internal functioning in WhisperPlay.
    public static final ArrayList<String> WP_INTERNAL_ONLY_SERVICES = new ArrayList<String>(Arrays.asList(
            "amzn.reg",
            "amzn.endpoint",
            "amzn.auth.in",
            "amzn.act.reg",
            "amzn.wpen.brok",
            "amzn.state"
    ));

    /**
     * Get the {@link Connection} to the {@link Registrar} service provider.
     *
     * @return a {@link Connection} to use and to be closed by the caller.
     * @throws TException If connection error occurs or {@link Registrar} is invalid.
     */
    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection() throws TException {
        return getRegistrarConnection(true);
    }

    /**
     * Get the {@link Connection} to the {@link Registrar} service provider.
     *
     * @param connect whether to connect before returning the Connection.
     * @return a {@link Connection} to use and to be closed by the caller.
     * @throws TException If connection error occurs or {@link Registrar} is invalid.
     */
    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection(boolean connect) throws TException {
        // The caller owns the returned connection and must close it, whether or not it was
        // connected here.
        Connection<Registrar.Iface, Registrar.Client> conn = new Connection<Registrar.Iface, Registrar.Client>(getRegistrarServiceDescription(), new Registrar.Client.Factory());
        if (connect) {
            conn.connect();
        }
        return conn;
    }

    /**
     * Get the {@link Connection} to the DeviceManager service of a remote
     * device over the "inet" channel.
     *
     * @param remoteDevice Remote Device to access the service
     * @return Connection to the DeviceManager service, not yet connected
     */
    public static Connection<DeviceManager.Iface, DeviceManager.Client> getDeviceManagerServiceConnection(Device remoteDevice) {
        // Only the "inet" channel is allowed for this connection.
        List<String> channels = new ArrayList<String>();
        channels.add("inet");
        return new Connection<DeviceManager.Iface, DeviceManager.Client>(remoteDevice, getDeviceManagerServiceDescription(), new DeviceManager.Client.Factory(), channels);
    }

    public static void removeRegistrarCallback(DeviceCallback cb) throws TException {
        Log.debug(TAG, "removing registrar callback");
        Connection<Registrar.Iface, Registrar.Client> conn = new Connection<Registrar.Iface, Registrar.Client>(getRegistrarServiceDescription(),
                new Registrar.Client.Factory());
        try {
            Registrar.Iface registrar = conn.connect();
            Log.debug(TAG, "connected to registrar");
            registrar.removeRegistrarListener(cb);
        } finally {
            conn.close();
        }
    }

    public static void addRegistrarCallback(DeviceCallback cb) throws TException {
        addRegistrarCallback(cb, null);
    }

    public static void addRegistrarCallback(DeviceCallback cb, Connection.ConnectCompleteHandler<Registrar.Iface> init) throws TException {
        // getRegistrarConnection already connects, so the client can be used at once. The
        // connection is closed even if adding the listener or the init handler throws.
        Connection<Registrar.Iface, Registrar.Client> conn = getRegistrarConnection();
        try {
            conn.getClient().addRegistrarListener(cb);
            if (init != null) {
                // The handler runs while the connection is still open. The client it receives must
                // not be kept after this method returns.
                init.connectSuccess(conn.getClient());
            }
        } finally {
            conn.close();
        }
    }

    public static TCommunicationChannelFactory getInternalCommChannelFactory() throws TTransportException {
        TInternalCommunicationChannelFactory factory;
        String channel = PlatformManager.getPlatformManager().getDefaultInternalChannel();
        // Falls back to the first registered internal channel when the platform default is not
        // registered. This throws only when no internal channel is registered at all.
        factory = TTransportManager.getTransportManager().getInternalChannel(channel);
        if (factory == null) {
            TInternalCommunicationChannelFactory[] factories = TTransportManager.getTransportManager().getInternalChannels();
            if (factories == null || factories.length == 0) {
                throw new TTransportException("No transport found");
            } else {
                return factories[0];
            }
        }
        return factory;
    }

    public static boolean containsService(List<Description> services, String sid) {
        if (services == null) {
            return false;
        }
        for (Description service : services) {
            // Matches by substring, not equality, so a sid such as "amzn.reg" is also found inside
            // a longer sid that contains it.
            if (service.sid.contains(sid)) {
                Log.debug(TAG, "service id=" + service.sid);
                return true;
            }
        }
        return false;
    }

    public static boolean isLocalDevice(Device d) {
        PlatformManager pm = PlatformManager.getPlatform();
        if (pm != null) {
            return pm.isLocalDevice(d);
        } else {
            return false;
        }
    }

    /**
     * An empty uuid is never local. If there is no platform manager, the local uuid is null and
     * the result is false.
     */
    public static boolean isLocalDevice(String uuid) {
        if (StringUtil.isEmpty(uuid)) {
            return false;
        }
        final String localUuid = getLocalDeviceUUID();
        return uuid.equals(localUuid);
    }

    public static Device getLocalDevice(boolean includeExtendedInfo) {
        PlatformManager pm = PlatformManager.getPlatformManager();
        if (pm != null) {
            return pm.getLocalDevice(includeExtendedInfo);
        } else {
            return null;
        }
    }

    /**
     * @return the local UUID without creating a Device object, or null if
     * there is no platform manager
     */
    public static String getLocalDeviceUUID() {
        PlatformManager pm = PlatformManager.getPlatformManager();
        if (pm != null) {
            return pm.getLocalDeviceUUID();
        } else {
            return null;
        }
    }

    public static Device getDevice(String uuid) {
        // An empty uuid returns null without contacting the Registrar. A Registrar failure is
        // logged and also gives null.
        if (StringUtil.isEmpty(uuid)) {
            return null;
        }
        Device d = null;
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = getRegistrarConnection();
            d = getDevice(uuid, conn.getClient());
        } catch (TException e) {
            Log.warning(TAG, "Cannot obtain device object from Registrar, uuid=" + uuid);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return d;
    }

    static Device getDevice(String uuid, Registrar.Iface client) throws TException {
        return client.getDevice(uuid);
    }

    /**
     * Initializes a whisperlink consumer through the Registrar.
     */
    public static void whisperlinkConsumerInit(String pluginProviderTag) {

        // An empty tag is ignored. A Registrar failure is logged, not rethrown.
        if (StringUtil.isEmpty(pluginProviderTag)) {
            return;
        }

        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = getRegistrarConnection();
            conn.getClient().whisperlinkConsumerInit(pluginProviderTag);
        } catch (TException e) {
            Log.error(TAG, "Exception when initializing whisperlink consumer :" + pluginProviderTag, e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public static Description getRegistrarServiceDescription() {
        Description d = new Description();
        d.sid = "amzn.reg";
        d.accessLevel = 3;
        d.version = 1;
        return d;
    }

    public static String getDeviceManagerServiceId() {
        return "amzn.dmgr";
    }

    /**
     * @return Description for DeviceManager. It does not have verification
     * data set.
     */
    public static Description getDeviceManagerServiceDescription() {
        Description d = new Description();
        d.sid = "amzn.dmgr";
        d.accessLevel = AccessLevel.ALL.getValue();
        d.setVersion((short) 2);
        d.setMinSupportedVersion((short) 2);
        return d;
    }

    /**
     * Get the {@link Description} for the StateProvider service.
     *
     * @return StateProvider service description
     */
    public static Description getStateProviderServiceDescription() {
        Description description = new Description();
        description.sid = STATE_PROVIDER_IDENTIFIER;
        description.friendlyName = STATE_PROVIDER_SHORT_IDENTIFIER;
        description.accessLevel = AccessLevel.LOCAL.getValue();
        description.setVersion(STATE_PROVIDER_VERSION);
        description.setMinSupportedVersion(STATE_PROVIDER_MIN_SUPPORTED_VERSION);
        return description;
    }

    public static String newUTF8String(byte[] buff) {
        try {
            // UTF-8 support is required of every Java platform, so the catch only wraps an
            // exception that cannot occur in practice.
            return new String(buff, "UTF8");
        } catch (UnsupportedEncodingException e) {
            // this should never happen
            throw new RuntimeException(e);
        }
    }

    public static byte[] getBytes(String s) {
        try {
            return s.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            // this should never happen
            throw new RuntimeException(e);
        }
    }

    public static Device getRequestingDevice(TTransport in) {
        if (in != null && in instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport trans = (TWhisperLinkTransport) in;
            Device d = new Device();
            d.friendlyName = trans.getFriendlyName();
            d.uuid = trans.getUUID();
            return d;
        }
        return null;
    }

    /**
     * Check if the flag has {@link Flags#REQUIRE_DEVICE_CONN_INFO} set.
     */
    public static boolean serviceRequiresConnInfo(int flags) {
        return ThriftEnumBitFieldUtil.contains(flags, Flags.REQUIRE_DEVICE_CONN_INFO);
    }

    /**
     * Create a WhisperPlay server with default arguments.
     *
     * @param serverId,   name of the server
     * @param processors, the list of processors for the server
     * @return the WP server
     */
    public static WPServer createDefaultServer(String serverId, WPProcessor[] processors) {
        return createDefaultServer(serverId, processors, DEFAULT_MAX_THREADS);
    }

    /**
     * Create a WhisperPlay server with default arguments.
     *
     * @param processors, the list of processors for the server
     * @return the WP server
     */
    public static WPServer createDefaultServer(WPProcessor[] processors) {
        return createDefaultServer(null, processors, DEFAULT_MAX_THREADS);
    }

    /**
     * Create a WhisperPlay server with default arguments.
     *
     * @param serverId,   name of the server
     * @param processors, the list of processors for the server
     * @param maxThreads  as the number of threads for the processor
     * @return the WP server
     */
    public static WPServer createDefaultServer(String serverId, WPProcessor[] processors, int maxThreads) {
        return createDefaultServer(serverId, processors, maxThreads, null);
    }

    /**
     * Create a WhisperPlay server with default arguments.
     *
     * @param processors, the list of processors for the server
     * @param maxThreads  as the number of threads for the processor
     * @return the WP server
     */
    public static WPServer createDefaultServer(WPProcessor[] processors, int maxThreads) {
        return createDefaultServer(null, processors, maxThreads, null);
    }

    /**
     * Create a WhisperPlay server with default arguments.
     *
     * @param serverId,      name of the server
     * @param processors,    the list of processors for the server
     * @param maxThreads     as the number of threads for the processor
     * @param readerFactory, the DataReaderFactory to use for receiving incoming data
     * @return the WP server
     */
    public static WPServer createDefaultServer(String serverId, WPProcessor[] processors, int maxThreads, DataReaderFactory readerFactory) {
        WPServer.Args serverArgs = buildDefaultServerArgs(serverId, processors, maxThreads, readerFactory);
        return new WPServer(serverArgs);
    }

    /**
     * Creates default {@link WPServer.Args} for the given list of processors.
     * A data exporter service, if the platform supports one, is automatically included.
     *
     * @param serverId       name of the server
     * @param processors     list of processors to serve
     * @param maxThreads     max number of threads the server runs on
     * @param readerFactory, the DataReaderFactory to use for receiving incoming data
     */
    public static WPServer.Args buildDefaultServerArgs(String serverId, WPProcessor[] processors, int maxThreads, DataReaderFactory readerFactory) {
        List<WPProcessor> serverProcessors = new ArrayList<WPProcessor>();
        // Null processors are skipped. The exporter is still built from the original array, which
        // may contain those nulls.
        for (WPProcessor proc : processors) {
            if (proc != null) {
                serverProcessors.add(proc);
                DataProvider provider = proc;
                Log.info(TAG, "Adding processor to WPServer :" + provider + ": is data provider :" + provider.isDataProvider());
            }
        }
        // The exporter service is added last, after the caller's processors, and only when the
        // platform reports the DataExporterFactory feature.
        if (PlatformManager.getPlatformManager().isFeatureSupported(DataExporterFactory.class)) {
            // Can be null if no services are exported
            WPProcessor exporterService = ((DataExporterFactory) PlatformManager.getPlatformManager().getFeature(DataExporterFactory.class)).buildExporterService(processors, readerFactory);
            if (exporterService != null) {
                serverProcessors.add(exporterService);
            }
        }
        WPServer.Args serverArgs = new WPServer.Args(serverProcessors).maxWorkerThreads(maxThreads).name(serverId);
        return serverArgs;
    }

    /**
     * Creates default {@link WPServer.Args} for the given list of processors.
     * A data exporter service, if the platform supports one, is automatically included.
     *
     * @param serverId   name of the server
     * @param processors list of processors to serve
     */
    public static WPServer.Args buildDefaultServerArgs(String serverId, WPProcessor[] processors) {
        return buildDefaultServerArgs(serverId, processors, DEFAULT_MAX_THREADS, null);
    }

    public static String getWPENId(String publisherId, String activityId) {
        String wpenId = null;
        // A null publisher yields null whatever the activity. A null activity yields the publisher
        // id alone, which getActivityKeyFromWPENId reads back as having no activity.
        if (publisherId == null) {
            //Not valid without pub ID
            return wpenId;
        }
        if (activityId != null) {
            StringBuilder extendedActivityIdBuilder = new StringBuilder();
            String extendedActivityId = extendedActivityIdBuilder.append(publisherId)
                    .append(WPEN_ID_DELIMITER)
                    .append(activityId).toString();
            wpenId = extendedActivityId;
        } else {
            wpenId = publisherId;
        }
        return wpenId;
    }

    public static String getWPENId(String publisherId) {
        return getWPENId(publisherId, null); //The activity can be null.
    }


    public static BasicActivityKey getActivityKeyFromWPENId(String wpenId) {
        String publisherId = null;
        String activityId = null;
        if (wpenId == null || wpenId.length() == 0) {
            //Not valid without pub ID
            return null;
        }
        // The first delimiter splits the id. Anything after it, including further delimiters,
        // becomes the activity id. For "p##amzn_wplay##a" this gives publisher "p" and activity
        // "a"; a trailing delimiter with nothing after it gives a null activity.
        int index = wpenId.indexOf(WPEN_ID_DELIMITER);
        if (index == -1) {
            publisherId = wpenId;
            //No activityId is provided, keep null for activityId
        } else {
            publisherId = wpenId.substring(0, index);
            activityId = wpenId.substring(index + WPEN_ID_DELIMITER.length());
            if (activityId == null || activityId.length() == 0) {
                activityId = null;
            }
        }
        Log.info(TAG, "Publisher Id :" + publisherId + ": Activity Id :" + activityId);
        BasicActivityKey activityKey = new BasicActivityKey(publisherId);
        activityKey.activityId = activityId;
        return activityKey;
    }

    /**
     * Map the service's AccessLevel values to the lowest quantized
     * authentication level: guest 100, family 1000, account 1337, else 0.
     */
    public static Integer getLowestAuthenticationLevel(Description s) {
        // The checks run from the weakest level up, so the first bit that matches decides. A
        // service marked both GUEST and ACCOUNT maps to 100, not 1337.
        int accessLevels = s.getAccessLevel();
        if (ThriftEnumBitFieldUtil.contains(accessLevels, AccessLevel.GUEST)) {
            return 100;
        }
        if (ThriftEnumBitFieldUtil.contains(accessLevels, AccessLevel.FAMILY)) {
            return 1000;
        }
        if (ThriftEnumBitFieldUtil.contains(accessLevels, AccessLevel.ACCOUNT)) {
            return 1337;
        }
        return 0;
    }

    /**
     * Return true if neither LOCAL nor HIDDEN is set in the given access level.
     *
     * @param serviceAccessLevel , the accessLevel a service is registered with
     */
    public static boolean isServicePublic(int serviceAccessLevel) {
        if (ThriftEnumBitFieldUtil.containsAny(serviceAccessLevel, new AccessLevel[]{AccessLevel.LOCAL, AccessLevel.HIDDEN})) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return true if neither LOCAL nor HIDDEN is set in the access level of
     * the service description; false for a null description.
     *
     * @param sd , the service description
     */
    public static boolean isServicePublic(Description sd) {
        if (sd != null) {
            int accessLevel = sd.getAccessLevel();
            return isServicePublic(accessLevel);
        } else {
            return false;
        }
    }

    /**
     * Determine if a given {@link Description} describes the DeviceManager service.
     *
     * @param service Description of a WhisperPlay service
     * @return True if the description describes the DeviceManager service
     */
    public static boolean isDeviceManagerService(Description service) {
        if (service != null) {
            return isDeviceManagerService(service.sid);
        }
        return false;
    }

    /**
     * Determine if a given service id is the DeviceManager service id.
     *
     * @param service id of a WhisperPlay service
     * @return True if the service ID matches that of the DeviceManager service
     */
    public static boolean isDeviceManagerService(String service) {
        // Compares against the DeviceManager description's sid, so a null service id gives false.
        if (getDeviceManagerServiceDescription().getSid().equals(service)) {
            return true;
        }
        return false;
    }

    /**
     * Get the hinted auth level for the given remote device, using the local
     * Device info.<br>
     * <p/>
     * Auth levels are computed as follows:<br>
     * local device auth level = 1337<br>
     * device matching account hint = 1337<br>
     * device matching family hint = 1000<br>
     * no other devices match, so return 0<br>
     */
    public static int getHintedAuthLevel(Device remote) {
        return getHintedAuthLevel(remote, getLocalDevice(true));
    }

    /**
     * Get the hinted auth level for the given remote device.<br>
     * <p/>
     * Auth levels are computed as follows:<br>
     * local device auth level = 1337<br>
     * device matching account hint = 1337<br>
     * device matching family hint = 1000<br>
     * no other devices match, so return 0<br>
     */
    public static int getHintedAuthLevel(Device remote, Device local) {
        int authLevel = 0;
        // The local device always gets the top level; for others the account hint wins over the
        // family hint. A null local hint never matches, even when the remote hint is also null.
        if (isLocalDevice(remote)) {
            authLevel = 1337;
        } else {
            // local must not be null here. The one-argument overload passes getLocalDevice(true),
            // which returns null when there is no platform manager.
            String localHint = local.getAccountHint();
            String remoteHint = remote.getAccountHint();
            if (localHint != null && localHint.equals(remoteHint)) {
                authLevel = 1337;
            } else {
                String localFamily = local.getFamilyHint();
                String remoteFamily = remote.getFamilyHint();
                if (localFamily != null && localFamily.equals(remoteFamily)) {
                    authLevel = 1000;
                }
            }
        }

        return authLevel;
    }

    public static boolean isServiceWithinAccessLevel(Description s, int authLevel) {
        int lowestAuthLevel = getLowestAuthenticationLevel(s);
        // A caller with auth level 0 may still use services with no auth requirement (0) or
        // guest-level ones (100). Otherwise the service's lowest level must not exceed the
        // caller's, e.g. family 1000 passes a caller at 1337 but fails one at 100.
        if (authLevel == 0 && (lowestAuthLevel == 0 || lowestAuthLevel == 100)) {
            return true;
        }
        if (lowestAuthLevel <= authLevel) {
            return true;
        }
        return false;
    }

    public static boolean connectionRequiresEncryption(int connectionSecurity) {
        return ThriftEnumBitFieldUtil.contains(connectionSecurity, Security.EXTERNAL_ENCRYPTION);
    }

    public static boolean serviceRequiresInternalEncryption(int connectionSecurity) {
        return ThriftEnumBitFieldUtil.contains(connectionSecurity, Security.INTERNAL_ENCRYPTION);
    }

    public static boolean serviceRequiresAuthentication(int accessLevel) {
        return ThriftEnumBitFieldUtil.containsAny(accessLevel, new AccessLevel[]{AccessLevel.FAMILY, AccessLevel.ACCOUNT, AccessLevel.GUEST});
    }

    public static boolean serviceAllowsDirectConnection(int flags) {
        return ThriftEnumBitFieldUtil.contains(flags, Flags.HIGH_BANDWIDTH);
    }

    public static boolean serviceRequiresAmazonSigning(Description service) {
        return ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.AMAZON);
    }

    public static boolean serviceRequiresAuthenticatedEncryption(Description service) {
        return ThriftEnumBitFieldUtil.contains(service.getSecurity(), Security.AUTHENTICATED_EXTERNAL_ENCRYPTION);
    }

    public static boolean serviceRequiresEncryption(Description service) {
        return ThriftEnumBitFieldUtil.contains(service.getSecurity(), Security.SERVICE_ENCRYPTION);
    }

    private static String cleanseVerficationFieldValue(String s) {
        return s.replace(',', '?');
    }

    public static String buildVerificationData(Description service) {
        if (serviceRequiresAmazonSigning(service)) {
            StringBuilder sb = new StringBuilder();
            // Any comma in the sid becomes "?", so the sid cannot add a field to the
            // comma-separated "key:value" list. For sid "a,b" the result is "sid:a?b,aa:y".
            sb.append(VERIFIED_SID).append(':').append(cleanseVerficationFieldValue(service.getSid())).append(',').append(USE_AMAZON_APP_KEY).append(':').append("y");
            return sb.toString();
        }
        return null;
    }


    public static Description quickDescriptionLookup(DescriptionFilter descriptionFilter) {
        List<Description> ll = null;
        // The filter must name a device or an IllegalArgumentException is thrown. A Registrar
        // failure is logged and yields null, as does a result that is empty or holds more than one
        // description.
        if (descriptionFilter.getDevice() != null) {
            Connection<Registrar.Iface, Registrar.Client> c = null;
            try {
                c = getRegistrarConnection();
                ll = c.getClient().getFilteredServices(descriptionFilter);
            } catch (TException e) {
                Log.error(TAG, "Failed to get Registrar Connection in description lookup", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (ll != null && ll.size() == 1) {
                return ll.get(0);
            }
        } else {
            throw new IllegalArgumentException("Filter must specify device for description lookup");
        }
        return null;
    }

    /**
     * Check if the given service is derived from a callback.
     */
    public static boolean isCallback(Description s) {
        if (s != null) {
            return isCallback(s.getSid());
        }
        return false;
    }

    /**
     * Check if the given SID is derived from a callback.
     */
    public static boolean isCallback(String sid) {
        if (StringUtil.isEmpty(sid)) {
            return false;
        }
        // Both the Android and the iOS callback prefixes count as callbacks.
        return sid.startsWith(CALLBACK_PREFIX) || sid.startsWith(IOS_CALLBACK_PREFIX);
    }

    public static boolean isService(Description s) {
        if (s != null) {
            final String sid = s.getSid();
            if (!StringUtil.isEmpty(sid)) {
                if (!isCallback(sid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String convertProtocolToString(TProtocol protocol) {
        // The reverse of convertStringToProtocol, except that TSimpleJSONProtocol still maps to
        // "sjp", a name convertStringToProtocol will not accept.
        if (protocol instanceof TBinaryProtocol) {
            return DEFAULT_PROTOCOL;
        } else if (protocol instanceof TCompactProtocol) {
            return "cp";
        } else if (protocol instanceof TJSONProtocol) {
            return "jp";
        } else if (protocol instanceof TSimpleJSONProtocol) {
            Log.error(TAG, "Error, this version of Thrift does not support reading " + "TSimpleJSONProtocol correctly");
            return "sjp";
        }
        return null;
    }

    public static TProtocol convertStringToProtocol(String name, TTransport trans) {
        // Only "bp", "cp" and "jp" produce a protocol. "sjp" and any unknown or empty name give
        // null, so callers must check the result.
        if (StringUtil.isEmpty(name) || !isProtocolSupported(name)) {
            return null;
        }

        if (DEFAULT_PROTOCOL.equals(name)) {
            return new TBinaryProtocol(trans);
        } else if ("cp".equals(name)) {
            return new TCompactProtocol(trans);
        } else if ("jp".equals(name)) {
            return new TJSONProtocol(trans);
        }
        return null;
    }

    public static boolean isProtocolSupported(String protocolName) {
        if (DEFAULT_PROTOCOL.equals(protocolName)) {
            return true;
        } else if ("cp".equals(protocolName)) {
            return true;
        } else if ("jp".equals(protocolName)) {
            return true;
        } else {
            if ("sjp".equals(protocolName)) {
                Log.error(TAG, "Error, this version of Thrift does not support reading " + "TSimpleJSONProtocol correctly");
            }
        }
        return false;
    }

    public static TProtocol getDefaultProtocol(TTransport trans) {
        return new TBinaryProtocol(trans);
    }

    public static TProtocol getWhisperLinkHeaderInputProtocol(TTransport inTrans) throws TException {
        // Header protocols must wrap the raw transport. Passing a TWhisperLinkTransport is
        // rejected with a TException instead of being wrapped a second time.
        if (!(inTrans instanceof TWhisperLinkTransport)) {
            return new TWhisperLinkHTTPRequestHeaderProtocol(inTrans);
        } else {
            throw new TException("Must use base layer transport for reading and writing connection headers");
        }
    }

    public static TProtocol getWhisperLinkHeaderOutputProtocol(TTransport inTrans) throws TException {
        if (!(inTrans instanceof TWhisperLinkTransport)) {
            return new TWhisperLinkHTTPResponseHeaderProtocol(inTrans);
        } else {
            throw new TException("Must use base layer transport for reading and writing response headers");
        }
    }

    public static String supportedProtocolsCSV() {
        return "bp,cp,jp";
    }

    /**
     * @deprecated Equivalent to {@link #getFormattedDeviceUuid(Device)}
     */
    @Deprecated
    public static String printDeviceUuid(Device d) {
        return getFormattedDeviceUuid(d);
    }

    public static String getFormattedDeviceUuid(Device d) {
        if (d == null) {
            return "[device=null]";
        } else {
            final boolean local = isLocalDevice(d);
            return "[device: local=" + local + ", uuid=" + d.getUuid() + "]";
        }
    }

    /**
     * @deprecated Replaced by {@link #getFormattedDeviceUuidAndRoutes(Device)}
     */
    @Deprecated
    public static String printDeviceUuidAndRoutes(Device d) {
        return getFormattedDeviceUuidAndRoutes(d);
    }

    public static String getFormattedDeviceUuidAndRoutes(Device d) {
        if (d == null) {
            return "[device=null]";
        } else {
            StringBuffer sb = new StringBuffer(getFormattedDeviceUuid(d));
            // remove the closing bracket and append routes
            sb.deleteCharAt(sb.length() - 1);
            sb.append(", routes=");
            // Works on a deep copy because getLogSafeRoutes unsets the inet URI in place; without
            // the copy, logging would strip the route from the caller's device.
            Device copyDevice = d.deepCopy();
            Map<String, Route> routes = copyDevice.getRoutes();
            sb.append(getLogSafeRoutes(routes));
            sb.append("]");
            return sb.toString();
        }
    }

    private static String getLogSafeRoutes(Map<String, Route> routes) {
        if (routes == null) {
            return "";
        }

        // Drops the inet URI before the routes are turned into text, so only the remaining route
        // fields reach the log. The map passed in is modified.
        if (routes.containsKey("inet")) {
            routes.get("inet").unsetUri();
        }
        return routes.toString();
    }

    /**
     * @deprecated Use {@link #getFormattedDeviceCallback(DeviceCallback)}
     */
    @Deprecated
    public static String printDeviceCallback(DeviceCallback deviceCB) {
        return getFormattedDeviceCallback(deviceCB);
    }

    public static String getFormattedDeviceCallback(DeviceCallback deviceCB) {
        if (deviceCB == null) {
            return "[devicecb=null]";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("[devicecb: device=");
            sb.append(getFormattedDeviceUuid(deviceCB.getDevice()));
            sb.append(", cb=").append(deviceCB.getCallbackService());
            sb.append(", channel=").append(deviceCB.getCommChannelId());
            sb.append(", connInfo=").append(deviceCB.getConnInfo());
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Requests the registrar to verify connectivity to a list of devices.
     *
     * @param devices A list of devices to check connectivity with.
     */
    public static void verifyConnectivity(List<Device> devices) {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = getRegistrarConnection();
            // The connection is already open after getRegistrarConnection(); connect() is called
            // again here to obtain the interface.
            conn.connect().verifyConnectivity(devices);
        } catch (TException e) {
            Log.error(TAG, "Could not connect to Registrar", e);
        } finally {
            if (conn != null)
                conn.close();
        }
    }

    /**
     * Replaces the device in the given callback with the Registrar's current
     * copy of it, if the Registrar knows the device.
     */
    public static void refreshDeviceInCallback(DeviceCallback deviceCallback) {
        // Looks the device up by uuid through a fresh Registrar connection. An unknown device, or
        // a Registrar failure, leaves the callback unchanged.
        Device d = getDevice(deviceCallback.device.getUuid());
        if (d == null) {
            Log.debug(TAG, "Cannot refresh device " + getFormattedDeviceUuid(deviceCallback.device) + " as it is not present in Registrar.");
            return;
        }
        deviceCallback.setDevice(d);
    }

    /**
     * Check to see if it is possible to connect to another device.
     *
     * @param target      Device being contacted
     * @param channelName Name of the ChannelFactory used
     * @param timeout     at which to end the connection attempt
     * @return true if connection is possible, false otherwise
     */
    public static boolean checkConnectivity(Device target, String channelName, int timeout) {
        Description deviceManagerServiceDescription = getDeviceManagerServiceDescription();
        Connection<DeviceManager.Iface, DeviceManager.Client> con = null;
        // Built with the target device and a false flag; nothing is connected until the connect
        // call below, which uses the given channel and timeout.
        con = new Connection<DeviceManager.Iface, DeviceManager.Client>(target, deviceManagerServiceDescription, new DeviceManager.Client.Factory(), false);
        try {
            DeviceManager.Iface devMgr = con.connect(channelName, null, timeout);
            if (devMgr != null) {
                return true;
            }
        } catch (TException e) {
            // no connectivity possible
            Log.warning(TAG, "cannot connect to DeviceManager of device: " + getFormattedDeviceUuid(target));
        } finally {
            // Closed on every path, including a successful connect, so this only probes
            // connectivity and keeps no connection open.
            con.close();
        }
        return false;
    }

    /**
     * Extract the package name from a callback SID.
     * <p/>
     * If the given SID is not a callback id it is returned unchanged. iOS
     * callback ids return null. Otherwise the part after the last "_" is
     * returned, or null if there is none.
     *
     * @param sid description SID
     * @return Extracted package name from the description SID
     */
    public static String extractPackageName(String sid) {
        if (!isCallback(sid)) {
            return sid;
        }
        // Only callback sids reach this point. iOS callback ids carry no package name, so they
        // return null.
        if (!StringUtil.isEmpty(sid) && sid.startsWith(IOS_CALLBACK_PREFIX))
            return null;
        int delPos = sid.lastIndexOf(CALLBACK_DELIMITER);
        // Takes the text after the last "_". For "wlink_cb_x_com.foo" this gives "com.foo". A
        // package name that itself contains "_" is therefore cut at its last underscore.
        if (delPos > 0) {
            return sid.substring(delPos + 1);
        }
        return null;
    }

    /**
     * Get the Amazon Device Type from the device's extended info.
     */
    public static String getAmazonDeviceType(final Device device) {
        // device must not be null; unlike getTcommDeviceSerial, a null device is not checked here.
        final ExtendedInfo exInfo = device.getExInfo();
        if (exInfo == null) {
            return null;
        }
        final Dictionary capabilities = exInfo.getCapabilities();
        if (capabilities == null) {
            return null;
        }
        final Map<String, String> entries = capabilities.getEntries();
        if (entries == null) {
            return null;
        }
        final String amazonDeviceType = entries.get("dev.amazon.device.type");
        // An empty device type is reported as null, so callers only need a null check.
        if (StringUtil.isEmpty(amazonDeviceType)) {
            return null;
        }
        return amazonDeviceType;
    }

    /**
     * Get the TComm device serial from the device's extended info.
     */
    public static String getTcommDeviceSerial(final Device device) {
        // Returns null when any part is missing: the device, its extended info, its capabilities
        // or the entries map. It also returns null when the serial key is absent.
        if (device == null || !device.isSetExInfo()) {
            return null;
        }
        final ExtendedInfo exInfo = device.getExInfo();
        if (!exInfo.isSetCapabilities()) {
            return null;
        }
        final Map<String, String> entries = exInfo.getCapabilities().getEntries();
        if (entries == null) {
            return null;
        }
        return entries.get(TCOMM_DEVICE_SERIAL);
    }

    /**
     * In case application data passed is more than 1K it is truncated to 1K, a message is logged accordingly otherwise same application data is returned.
     */
    public static String truncateAppData(String appData, String tag) {
        // The limit counts chars, not bytes. A longer string is cut to its first 1024 chars, which
        // can split a surrogate pair.
        if (!StringUtil.isEmpty(appData) && appData.length() > APP_DATA_MAX_LENGTH) {
            Log.warning(tag, String.format("AppData too long, truncating to supported length %d", APP_DATA_MAX_LENGTH));
            appData = appData.substring(0, APP_DATA_MAX_LENGTH);
        }
        return appData;
    }

    /**
     * Returns a SHA-256 hash for input.
     *
     * @return SHA256 hash, or an empty string on failure
     */
    public static String hash(String input) {
        // Starts as the empty string so that any failure, including a null input, returns ""
        // rather than throwing; callers cannot tell a failed hash from that return value except by
        // its length.
        String hashString = "";
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = msgDigest.digest(input.getBytes("UTF-8"));
            // Formats the digest as a positive integer padded to 64 hex digits, so a hash with
            // leading zero bytes still yields the full 64 characters; signum 1 keeps a high first
            // bit from producing a negative value.
            hashString = String.format("%064x", new BigInteger(1, hashBytes));
        } catch (Exception e) {
            Log.error(TAG, "hash", e);
        }
        return hashString;
    }
}

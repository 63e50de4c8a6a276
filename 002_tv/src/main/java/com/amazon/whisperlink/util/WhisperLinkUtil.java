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
  private static final int DEFAULT_MAX_THREADS = 10;
  private static final int APP_DATA_MAX_LENGTH = 1024;
  private static final String WPEN_ID_DELIMITER = "##amzn_wplay##";
  public static final String CALLBACK_DELIMITER = "_";
  public static final String CALLBACK_PREFIX = "wlink_cb_";
  public static final String IOS_CALLBACK_PREFIX = "cb_";
  public static final String TCOMM_DEVICE_SERIAL = "tcommDeviceSerial";
  public static final String WHISPERLINK_CORE_PACKAGE_NAME = "com.amazon.whisperlink.core.android";
  public static final String WHISPERLINK_CORE_SERVICE_CLASS_NAME =
      "com.amazon.whisperlink.core.android.WhisperLinkCoreService";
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
  public static final String ACTIVITYVIEW_INTENT_ACTION =
      "com.amazon.whisperlink.intent.action.CONTROL";
  public static final String DEFAULT_PROTOCOL = "bp";
  public static final String DEFAULT_HEADER_INPUT_PROTOCOL = "hqp";
  public static final String DEFAULT_HEADER_OUTPUT_PROTOCOL = "hrp";
  public static final String MOBILE_PREFERENCE_CHANGED_INTENT =
      "com.amazon.whisperplay.intent.mobile";
  public static final String MOBILE_PREFERENCE_CHANGED_INTENT_EXTRA =
      "com.amazon.whisperplay.intent.mobile.extra";
  private static final String STATE_PROVIDER_IDENTIFIER = "amzn.state";
  private static final String STATE_PROVIDER_SHORT_IDENTIFIER = "StateProvider";
  private static final short STATE_PROVIDER_VERSION = 1;
  private static final short STATE_PROVIDER_MIN_SUPPORTED_VERSION = 1;

  public static final ArrayList<String> WP_INTERNAL_ONLY_SERVICES =
      new ArrayList<String>(
          Arrays.asList(
              "amzn.reg",
              "amzn.endpoint",
              "amzn.auth.in",
              "amzn.act.reg",
              "amzn.wpen.brok",
              "amzn.state"));

  public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection()
      throws TException {
    return getRegistrarConnection(true);
  }

  /**
   * With tryToConnect false, the Connection is only built. The caller must connect before use, and
   * must close it either way.
   */
  public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection(boolean tryToConnect)
      throws TException {
    Connection<Registrar.Iface, Registrar.Client> client =
        new Connection<Registrar.Iface, Registrar.Client>(
            getRegistrarServiceDescription(), new Registrar.Client.Factory());
    if (tryToConnect) client.connect();
    return client;
  }

  /**
   * Creates a Connection to the Device Manager Service of the given device over the "inet" channel.
   *
   * @param provisionedDevice the remote Device
   * @return a Connection to the Device Manager Service on provisionedDevice
   */
  public static Connection<DeviceManager.Iface, DeviceManager.Client>
      getDeviceManagerServiceConnection(final Device provisionedDevice) {
    // The connection is restricted to the "inet" channel.
    final List<String> desiredCapabilityPreferences = new ArrayList<String>();
    desiredCapabilityPreferences.add("inet");

    return new Connection<>(
        provisionedDevice,
        WhisperLinkUtil.getDeviceManagerServiceDescription(),
        new DeviceManager.Client.Factory(),
        desiredCapabilityPreferences);
  }

  /**
   * This opens its own Registrar connection for one call and always closes it, even when connect
   * or the removal throws.
   */
  public static void removeRegistrarCallback(DeviceCallback deviceCallback) throws TException {
    Log.debug(TAG, "removing registrar callback");
    Connection<Registrar.Iface, Registrar.Client> connection =
        new Connection<Registrar.Iface, Registrar.Client>(
            getRegistrarServiceDescription(), new Registrar.Client.Factory());
    try {
      Registrar.Iface client = connection.connect();
      Log.debug(TAG, "connected to registrar");
      client.removeRegistrarListener(deviceCallback);
    } finally {
      if (connection != null) connection.close();
    }
  }

  public static void addRegistrarCallback(DeviceCallback deviceCallback) throws TException {
    addRegistrarCallback(deviceCallback, null);
  }

  /**
   * getRegistrarConnection() has already connected, so getClient() returns a live client. The
   * connection is closed after the handler returns, so the handler must not keep the client.
   */
  public static void addRegistrarCallback(
      DeviceCallback deviceCallback, Connection.ConnectCompleteHandler<Registrar.Iface> handler)
      throws TException {
    Connection<Registrar.Iface, Registrar.Client> connection = getRegistrarConnection();
    try {
      Registrar.Iface client = connection.getClient();
      client.addRegistrarListener(deviceCallback);
      if (handler != null) {
        handler.connectSuccess(connection.getClient());
      }
    } finally {
      connection.close();
    }
  }

  /**
   * Gets the internal channel factory that can be used to call functions on endpoint processors.
   *
   * @return an internal channel factory
   */
  public static TCommunicationChannelFactory getInternalCommChannelFactory()
      throws TTransportException {
    String id = PlatformManager.getPlatformManager().getDefaultInternalChannel();
    TInternalCommunicationChannelFactory factory =
        TTransportManager.getTransportManager().getInternalChannel(id);
    if (factory == null) {
      TInternalCommunicationChannelFactory[] factories =
          TTransportManager.getTransportManager().getInternalChannels();
      if (factories == null || factories.length == 0)
        throw new TTransportException("No transport found");
      else return factories[0];
    } else {
      return factory;
    }
  }

  /**
   * Matching is by substring of the sid, not equality, so "amzn" matches any sid containing it. A
   * null list gives false.
   */
  public static boolean containsService(List<Description> list, String sId) {
    if (list == null) {
      return false;
    } else {
      for (Description sD : list) {
        if (sD.sid.contains(sId)) {
          Log.debug(TAG, "service id=" + sD.sid);
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Determines whether a Device is the local device, as decided by the platform.
   *
   * @param device the Device to check
   * @return whether the given Device is the local device
   */
  public static boolean isLocalDevice(Device device) {
    PlatformManager platform = PlatformManager.getPlatform();
    if (platform != null) {
      return platform.isLocalDevice(device);
    }
    return false;
  }

  /**
   * Determines whether the given UUID is the UUID of the local device.
   *
   * @return whether the given UUID equals the local device's UUID
   */
  public static boolean isLocalDevice(final String localDeviceUuid) {
    if (StringUtil.isEmpty(localDeviceUuid)) {
      return false;
    }
    return localDeviceUuid.equals(getLocalDeviceUUID());
  }

  /**
   * @return the device object representing the local device for use in Whisperlink interactions.
   */
  public static Device getLocalDevice(boolean fullInfo) {
    PlatformManager platform = PlatformManager.getPlatformManager();
    if (platform != null) {
      return platform.getLocalDevice(fullInfo);
    }
    return null;
  }

  /**
   * @return the UUID of the local device, if known.
   */
  public static String getLocalDeviceUUID() {
    PlatformManager platform = PlatformManager.getPlatformManager();
    if (platform != null) {
      return platform.getLocalDeviceUUID();
    }
    return null;
  }

  /**
   * Returns null for an empty uuid, for an unknown device, or when the Registrar cannot be
   * reached. Failures are only logged, never thrown.
   */
  public static Device getDevice(String uuid) {
    if (StringUtil.isEmpty(uuid)) {
      return null;
    }

    Device device = null;
    Connection<Registrar.Iface, Registrar.Client> connection = null;
    try {
      connection = getRegistrarConnection();
      device = getDevice(uuid, connection.getClient());
    } catch (TException e) {
      Log.warning(TAG, "Cannot obtain device object from Registrar, uuid=" + uuid);
      // fall through, intentionally return null;
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
    return device;
  }

  static Device getDevice(String uuid, Registrar.Iface client) throws TException {
    return client.getDevice(uuid);
  }

  /**
   * An empty uuid is ignored. A Registrar failure is logged, not thrown.
   */
  public static void whisperlinkConsumerInit(String uuid) {
    if (StringUtil.isEmpty(uuid)) {
      return;
    }

    Connection<Registrar.Iface, Registrar.Client> connection = null;
    try {
      connection = getRegistrarConnection();
      connection.getClient().whisperlinkConsumerInit(uuid);
    } catch (TException e) {
      Log.error(TAG, "Exception when initializing whisperlink consumer :" + uuid, e);
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  /**
   * Access level 3 is set here as a raw value rather than through AccessLevel.
   */
  public static Description getRegistrarServiceDescription() {
    Description registrarDesc = new Description();
    registrarDesc.sid = "amzn.reg";
    registrarDesc.accessLevel = 3;
    registrarDesc.version = 1;
    return registrarDesc;
  }

  /** Gets the service id of the Device Manager Service. */
  public static String getDeviceManagerServiceId() {
    return "amzn.dmgr";
  }

  /** Gets the Description for the Device Manager Service. */
  public static Description getDeviceManagerServiceDescription() {
    Description d = new Description();
    d.sid = "amzn.dmgr";
    d.accessLevel = AccessLevel.ALL.getValue();
    d.setVersion((short) 2);
    d.setMinSupportedVersion((short) 2);
    return d;
  }

  public static Description getStateProviderServiceDescription() {
    Description d = new Description();
    d.sid = STATE_PROVIDER_IDENTIFIER;
    d.friendlyName = STATE_PROVIDER_SHORT_IDENTIFIER;
    d.accessLevel = AccessLevel.LOCAL.getValue();
    d.setVersion(STATE_PROVIDER_VERSION);
    d.setMinSupportedVersion(STATE_PROVIDER_MIN_SUPPORTED_VERSION);
    return d;
  }

  /**
   * Turns a byte array into a string as if it were a "utf8" charset; if the platform doesn't
   * support utf8 charset, it will throw a runtime exception.
   */
  public static String newUTF8String(byte[] bytes) {
    try {
      return new String(bytes, "UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Gets the bytes of a string in "utf8" charset. If the platform doesn't support utf8 charset, it
   * will throw a runtime exception.
   */
  public static byte[] getBytes(String str) {
    try {
      return str.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Identity is known only for WhisperLink transports. Any other transport, or null, gives a null
   * requester.
   */
  public static Device getRequestingDevice(TTransport tt) {
    Device requester = null;

    if (tt != null && tt instanceof TWhisperLinkTransport) {
      requester = new Device();
      requester.friendlyName =
          ((TWhisperLinkTransport) tt).getFriendlyName();
      requester.uuid = ((TWhisperLinkTransport) tt).getUUID();
    }

    return requester;
  }

  public static boolean serviceRequiresConnInfo(int flags) {
    return ThriftEnumBitFieldUtil.contains(flags, Flags.REQUIRE_DEVICE_CONN_INFO);
  }

  /**
   * Default method for creating the WPServer. Should be used by services and adaptors to create
   * their thrift server interface.
   *
   * @param serverName - Name of server (Helpful in debugging)
   * @param processors - All the service processors for your service.
   */
  public static WPServer createDefaultServer(String serverName, WPProcessor[] processors) {
    return createDefaultServer(serverName, processors, DEFAULT_MAX_THREADS);
  }

  public static WPServer createDefaultServer(WPProcessor[] processors) {
    return createDefaultServer(null, processors, DEFAULT_MAX_THREADS);
  }

  public static WPServer createDefaultServer(
      String serverName, WPProcessor[] processors, int maxThreads) {
    return createDefaultServer(serverName, processors, maxThreads, null);
  }

  public static WPServer createDefaultServer(WPProcessor[] processors, int maxThreads) {
    return createDefaultServer(null, processors, maxThreads, null);
  }

  /**
   * The DataReaderFactory argument is only passed on to the data exporter. It is null in every
   * overload shown.
   */
  public static WPServer createDefaultServer(
      String serverName,
      WPProcessor[] processors,
      int maxThreads,
      DataReaderFactory justTestingDataReaderFactord) {
    WPServer.Args args =
        buildDefaultServerArgs(serverName, processors, maxThreads, justTestingDataReaderFactord);
    return new WPServer(args);
  }

  public static WPServer.Args buildDefaultServerArgs(
      String serverName,
      WPProcessor[] processors,
      int maxThreads,
      DataReaderFactory justTestingDataReaderFactor) {
    List<WPProcessor> pList = new ArrayList<WPProcessor>();
    for (WPProcessor p : processors) {
      if (p != null) {
        pList.add(p);
        Log.info(TAG, "Adding processor to WPServer :" + p + ": is data provider :" + p.isDataProvider());
      }
    }
    if (PlatformManager.getPlatformManager().isFeatureSupported(DataExporterFactory.class)) {
      WPProcessor p =
          PlatformManager.getPlatformManager()
              .getFeature(DataExporterFactory.class)
              .buildExporterService(processors, justTestingDataReaderFactor);
      if (p != null) pList.add(p);
    }

    // A null serverName is passed through as is by the overloads that take no name.
    return new WPServer.Args(pList).maxWorkerThreads(maxThreads).name(serverName);
  }

  public static WPServer.Args buildDefaultServerArgs(String serverName, WPProcessor[] processors) {
    return buildDefaultServerArgs(serverName, processors, DEFAULT_MAX_THREADS, null);
  }

  /**
   * Get the WPEN id from the given serviceId and activityId
   *
   * @param serviceId Id of the whisperplay service
   * @param activityId Id of the activity
   * @return id that activity endpoints use to identify themselves
   */
  public static String getWPENId(String serviceId, String activityId) {
    if (serviceId == null) return null;
    if (activityId == null) return serviceId;
    return serviceId + WPEN_ID_DELIMITER + activityId;
  }

  /**
   * Get the WPEN id from the given serviceId, without an activity
   *
   * @param serviceId Id of the whisperplay service
   * @return WPEN id
   */
  public static String getWPENId(String serviceId) {
    return getWPENId(serviceId, null);
  }

  /**
   * Reverses getWPENId by splitting at the first delimiter. "svc##amzn_wplay##act" gives publisher
   * "svc" and activity "act". "svc##amzn_wplay##" gives activity null. An id with no delimiter is
   * taken whole as the publisher id. It returns null for a null or empty id.
   */
  public static BasicActivityKey getActivityKeyFromWPENId(String WPENId) {
    if (WPENId == null || WPENId.length() == 0) return null;
    String publisherId, activityId;
    int delimiterIndex = WPENId.indexOf(WPEN_ID_DELIMITER);
    publisherId = WPENId;
    activityId = null;
    if (delimiterIndex != -1) {
      // The activity starts right after the delimiter, which is 14 characters long. In
      // "svc##amzn_wplay##act" the delimiter sits at index 3, so the activity starts at 17.
      int activityIdStartIndex = delimiterIndex + WPEN_ID_DELIMITER.length();
      publisherId = WPENId.substring(0, delimiterIndex);
      activityId = WPENId.substring(activityIdStartIndex);
      if (activityId == null || activityId.length() == 0) activityId = null;
    }
    Log.info(TAG, "Publisher Id :" + publisherId + ": Activity Id :" + activityId);
    BasicActivityKey targetKey = new BasicActivityKey(publisherId);
    targetKey.activityId = activityId;
    return targetKey;
  }

  /**
   * Gets the lowest authentication level required by a description based on its access level
   * setting: 100 for guest, 1000 for family, 1337 for account, 0 if no authentication is required.
   *
   * @param service - service description
   */
  public static Integer getLowestAuthenticationLevel(Description service) {
    int accessLevel = service.getAccessLevel();

    if (ThriftEnumBitFieldUtil.contains(accessLevel, AccessLevel.GUEST)) {
      return 100;
    } else if (ThriftEnumBitFieldUtil.contains(accessLevel, AccessLevel.FAMILY)) {
      return 1000;
    } else if (ThriftEnumBitFieldUtil.contains(accessLevel, AccessLevel.ACCOUNT)) {
      return 1337;
    } else {
      return 0;
    }
  }

  /**
   * Determines whether a service with the given access level is publically discoverable. Services
   * that are publically discoverable are those that *DON'T* have LOCAL or HIDDEN access levels.
   *
   * @param accessLevel the accessLevel portion of the service description
   * @return whether the accessLevel is publically discoverable
   */
  public static boolean isServicePublic(int accessLevel) {
    return !ThriftEnumBitFieldUtil.containsAny(
        accessLevel, new AccessLevel[] {AccessLevel.LOCAL, AccessLevel.HIDDEN});
  }

  /**
   * Determines whether a service with the given serviceDescription is publically discoverable. See
   * above method, isServicePublic(int accessLevel)
   */
  public static boolean isServicePublic(Description serviceDesc) {
    if (serviceDesc != null) {
      return isServicePublic(serviceDesc.getAccessLevel());
    }
    return false;
  }

  /**
   * Returns true if the service corresponding to serviceDesc is considered to be a DeviceManager
   * Service.
   */
  public static boolean isDeviceManagerService(Description serviceDesc) {
    if (serviceDesc != null) {
      return isDeviceManagerService(serviceDesc.sid);
    }
    return false;
  }

  /**
   * Compares by sid only, so any version of the Device Manager Service counts.
   */
  public static boolean isDeviceManagerService(String serviceId) {
    if (getDeviceManagerServiceDescription().getSid().equals(serviceId)) {
      return true;
    }
    return false;
  }

  public static int getHintedAuthLevel(Device remote) {
    Device local = getLocalDevice(true);
    return getHintedAuthLevel(remote, local);
  }

  /**
   * The remote device is checked against the platform's idea of the local device before any hint
   * is used. Otherwise the result is 1337 on a matching account hint, else 1000 on a matching
   * family hint, else 0. local must not be null once remote is not the local device.
   */
  public static int getHintedAuthLevel(Device remote, Device local) {
    if (isLocalDevice(remote)) {
      return 1337; // localhost can normally do anything.
    }
    int authLevel = 0;
    String localAcctHint = local.getAccountHint();
    String localFamilyHint = local.getFamilyHint();

    // A null local hint never matches, even when the remote hint is also null. This keeps two
    // devices with no hints from being treated as the same account or family.
    if (localAcctHint != null && localAcctHint.equals(remote.getAccountHint())) {
      authLevel = 1337;
    } else if (localFamilyHint != null && localFamilyHint.equals(remote.getFamilyHint())) {
      authLevel = 1000;
    }
    return authLevel;
  }

  /**
   * Returns true if the service description is within the serviceAccessLevel.
   *
   * @param description - description of service
   * @param serviceAccessLevel - remote device authentication level (use
   *     WhisperLinkUtil.getHintedAuthLevel)
   */
  public static boolean isServiceWithinAccessLevel(Description description, int serviceAccessLevel) {
    int serviceLevel = getLowestAuthenticationLevel(description);

    if (serviceAccessLevel == 0 && (serviceLevel == 0 || serviceLevel == 100)) {
      // An unauthenticated device may reach services that need no auth or only guest level.
      return true;
    } else if (serviceLevel <= serviceAccessLevel) {
      return true;
    }
    return false;
  }

  public static boolean connectionRequiresEncryption(int security) {
    return ThriftEnumBitFieldUtil.contains(security, Security.EXTERNAL_ENCRYPTION);
  }

  public static boolean serviceRequiresInternalEncryption(int security) {
    return ThriftEnumBitFieldUtil.contains(security, Security.INTERNAL_ENCRYPTION);
  }

  public static boolean serviceRequiresAuthentication(int accessLevel) {
    return ThriftEnumBitFieldUtil.containsAny(
        accessLevel, new AccessLevel[] {AccessLevel.FAMILY, AccessLevel.ACCOUNT, AccessLevel.GUEST});
  }

  public static boolean serviceAllowsDirectConnection(int flags) {
    return ThriftEnumBitFieldUtil.contains(flags, Flags.HIGH_BANDWIDTH);
  }

  public static boolean serviceRequiresAmazonSigning(Description description) {
    return ThriftEnumBitFieldUtil.contains(description.getAccessLevel(), AccessLevel.AMAZON);
  }

  public static boolean serviceRequiresAuthenticatedEncryption(Description description) {
    return ThriftEnumBitFieldUtil.contains(description.getSecurity(), Security.AUTHENTICATED_EXTERNAL_ENCRYPTION);
  }

  public static boolean serviceRequiresEncryption(Description description) {
    return ThriftEnumBitFieldUtil.contains(
        description.getSecurity(), Security.SERVICE_ENCRYPTION);
  }

  /**
   * Cleanse verification field value of illegal characters.
   *
   * @param value - input value
   * @return - cleansed value
   */
  private static String cleanseVerficationFieldValue(String value) {
    return value.replace(',', '?');
  }

  /**
   * Build the verification data for optional data field.
   *
   * @param service - service description
   * @return Verification data to be sent as part of the optional data field.
   */
  public static String buildVerificationData(Description service) {
    if (serviceRequiresAmazonSigning(service)) {
      StringBuilder sb = new StringBuilder();
      sb.append(VERIFIED_SID).append(':');
      sb.append(cleanseVerficationFieldValue(service.getSid()));
      sb.append(',');
      sb.append(USE_AMAZON_APP_KEY).append(':').append('y');
      return sb.toString();
    } else {
      return null;
    }
  }

  /**
   * The filter must name a device, or IllegalArgumentException is thrown. A lookup is taken as a
   * hit only when exactly one description matches. Zero matches, several matches or a Registrar
   * failure all return null.
   */
  public static Description quickDescriptionLookup(DescriptionFilter descFilter) {
    if (descFilter.getDevice() == null) {
      throw new IllegalArgumentException("Filter must specify device for description lookup");
    }

    Connection<Registrar.Iface, Registrar.Client> registrar = null;
    List<Description> descList = null;
    try {
      registrar = getRegistrarConnection();
      descList = registrar.getClient().getFilteredServices(descFilter);
    } catch (TException e) {
      Log.error(TAG, "Failed to get Registrar Connection in description lookup", e);
    } finally {
      if (registrar != null) {
        registrar.close();
      }
    }
    // Uses a size of exactly 1 so that an ambiguous filter is not answered with an arbitrary
    // match.
    if (descList != null && descList.size() == 1) {
      return descList.get(0);
    }
    return null;
  }

  public static boolean isCallback(Description desc) {
    if (desc != null) {
      return isCallback(desc.getSid());
    }
    return false;
  }

  public static boolean isCallback(String sid) {
    return (!StringUtil.isEmpty(sid)
        && (sid.startsWith(CALLBACK_PREFIX) || sid.startsWith(IOS_CALLBACK_PREFIX)));
  }

  public static boolean isService(Description desc) {
    if (desc != null) {
      String sid = desc.getSid();
      return (!StringUtil.isEmpty(sid) && !WhisperLinkUtil.isCallback(sid));
    }
    return false;
  }

  /**
   * From the protocol object, get the type of the protocol.
   *
   * @param prot
   * @return the type of protocol
   */
  public static String convertProtocolToString(TProtocol prot) {
    if (prot instanceof TBinaryProtocol) {
      return "bp";
    } else if (prot instanceof TCompactProtocol) {
      return "cp";
    } else if (prot instanceof TJSONProtocol) {
      return "jp";
    } else if (prot instanceof TSimpleJSONProtocol) {
      Log.error(
          TAG,
          "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly");
      return "sjp";
    }
    return null;
  }

  /**
   * Only names accepted by isProtocolSupported produce a protocol. Empty, unknown or "sjp" names
   * give null.
   */
  public static TProtocol convertStringToProtocol(String protocol, TTransport trans) {
    if (StringUtil.isEmpty(protocol) || !WhisperLinkUtil.isProtocolSupported(protocol)) {
      return null;
    }

    if ("bp".equals(protocol)) {
      return new TBinaryProtocol(trans);
    } else if ("cp".equals(protocol)) {
      return new TCompactProtocol(trans);
    } else if ("jp".equals(protocol)) {
      return new TJSONProtocol(trans);
    } else {
      // The code should never reach this point, since we have already
      // performed: WhisperLinkUtil.isProtocolSupported check.
      return null;
    }
  }

  /**
   * Is the protocol passed in supported?
   *
   * @param protocol - String refering to a protocol.
   * @return true - if the protocol is known.
   */
  public static boolean isProtocolSupported(String protocol) {
    if ("bp".equals(protocol)) {
      return true;
    } else if ("cp".equals(protocol)) {
      return true;
    } else if ("jp".equals(protocol)) {
      return true;
    } else if ("sjp".equals(protocol)) {
      Log.error(
          TAG,
          "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly");
      return false;
    }

    return false;
  }

  /**
   * Get the default WP protocol.
   *
   * @param trans
   * @return A binary protocol on the given transport.
   */
  public static TProtocol getDefaultProtocol(TTransport trans) {
    return new TBinaryProtocol(trans);
  }

  /**
   * Get the protocol to read the WhisperLink connection headers.
   *
   * @param trans
   * @return The supported protocol.
   */
  public static TProtocol getWhisperLinkHeaderInputProtocol(TTransport trans) throws TException {
    // Headers must be handled on the base transport, not on a WhisperLink transport.
    if (trans instanceof TWhisperLinkTransport) {
      throw new TException("Must use base layer transport for reading and writing connection headers");
    }
    return new TWhisperLinkHTTPRequestHeaderProtocol(trans);
  }

  /**
   * Get the protocol to write the WhisperLink response headers.
   *
   * @param trans
   * @return The supported protocol.
   */
  public static TProtocol getWhisperLinkHeaderOutputProtocol(TTransport trans) throws TException {
    // Headers must be handled on the base transport, not on a WhisperLink transport.
    if (trans instanceof TWhisperLinkTransport) {
      throw new TException("Must use base layer transport for reading and writing response headers");
    }

    return new TWhisperLinkHTTPResponseHeaderProtocol(trans);
  }

  /**
   * Return the currently supported protocols, comma separated.
   *
   * @return A comma separated string containing the supported protocols.
   */
  public static String supportedProtocolsCSV() {
    // This list has to match the names accepted by isProtocolSupported.
    return "bp,cp,jp";
  }

  /** Utility converter to format a device uuid for logging. */
  @Deprecated
  public static String printDeviceUuid(Device device) {
    return getFormattedDeviceUuid(device);
  }

  /** Utility converter to format a device uuid for logging. */
  public static String getFormattedDeviceUuid(Device device) {
    if (device == null) {
      return "[device=null]";
    }

    boolean isLocal = isLocalDevice(device);
    return "[device: local=" + isLocal + ", uuid=" + device.getUuid() + "]";
  }

  @Deprecated
  public static String printDeviceUuidAndRoutes(Device device) {
    return getFormattedDeviceUuidAndRoutes(device);
  }

  /** Utility converter to format a device uuid and routes for logging. */
  public static String getFormattedDeviceUuidAndRoutes(Device device) {
    if (device == null) {
      return "[device=null]";
    }
    StringBuffer deviceStr = new StringBuffer(getFormattedDeviceUuid(device));
    // Delete the "]" and just append routes to the current formatted device string.
    deviceStr.deleteCharAt(deviceStr.length() - 1);
    deviceStr.append(", routes=");
    // The routes come from deepCopy(), so getLogSafeRoutes can unset the inet URI without touching
    // the caller's Device object.
    deviceStr.append(getLogSafeRoutes(device.deepCopy().getRoutes()));
    deviceStr.append("]");
    return deviceStr.toString();
  }

  /**
   * Formats routes for logging with the URI of the "inet" route unset, and returns "" for a null
   * map. It changes the map it is given, so callers must pass a copy.
   */
  private static String getLogSafeRoutes(Map<String, Route> routesMap) {
    if (routesMap == null) {
      return "";
    }

    if (!routesMap.containsKey("inet")) {
      return routesMap.toString();
    }

    Route inetRoute = routesMap.get("inet");
    // Strip the inet URI before logging.
    inetRoute.unsetUri();
    return routesMap.toString();
  }

  /** Utility converter to format a deviceCB for logging. */
  @Deprecated
  public static String printDeviceCallback(DeviceCallback deviceCB) {
    return getFormattedDeviceCallback(deviceCB);
  }

  /** Utility converter to format a deviceCB for logging. */
  public static String getFormattedDeviceCallback(DeviceCallback deviceCB) {
    if (deviceCB == null) {
      return "[devicecb=null]";
    }

    StringBuffer rval = new StringBuffer("[devicecb: device=");
    rval.append(getFormattedDeviceUuid(deviceCB.getDevice()));
    rval.append(", cb=");
    rval.append(deviceCB.getCallbackService());
    rval.append(", channel=");
    rval.append(deviceCB.getCommChannelId());
    rval.append(", connInfo=");
    rval.append(deviceCB.getConnInfo());
    rval.append("]");
    return rval.toString();
  }

  /**
   * Connection failures are logged and swallowed, so the caller gets no signal that verification
   * did not happen.
   */
  public static void verifyConnectivity(List<Device> devices) {
    Connection<Registrar.Iface, Registrar.Client> registrar = null;
    try {
      registrar = getRegistrarConnection();
      Registrar.Iface iface = registrar.connect();
      iface.verifyConnectivity(devices);
    } catch (TException e) {
      Log.error(TAG, "Could not connect to Registrar", e);
    } finally {
      if (registrar != null) registrar.close();
    }
  }

  /**
   * When the Registrar has no copy of the device, the callback keeps the device it already has.
   * deviceCallback and its device must not be null.
   */
  public static void refreshDeviceInCallback(DeviceCallback deviceCallback) {
    // Look up the callback's device in the registrar and store the current copy in the callback.
    Device refreshedDevice = getDevice(deviceCallback.device.getUuid());
    if (refreshedDevice == null) {
      Log.debug(TAG, "Cannot refresh device " + getFormattedDeviceUuid(deviceCallback.device) + " as it is not present in Registrar.");
    } else deviceCallback.setDevice(refreshedDevice);
  }

  /**
   * Success means only that a client connection to the device's Device Manager opened with the
   * given protocol within timeout. The connection is closed again right away.
   */
  public static boolean checkConnectivity(Device device, String protocol, int timeout) {
    Description deviceManagerDescription = WhisperLinkUtil.getDeviceManagerServiceDescription();

    Connection<DeviceManager.Iface, DeviceManager.Client> connection =
        new Connection<DeviceManager.Iface, DeviceManager.Client>(
            device, deviceManagerDescription,
            new DeviceManager.Client.Factory(), false);
    try {
      DeviceManager.Iface client = connection.connect(protocol, null, timeout);
      if (client == null) {
        return false;
      }
    } catch (TException e) {
      Log.warning(
          TAG, "cannot connect to DeviceManager of device: " + WhisperLinkUtil.getFormattedDeviceUuid(device));
      return false;
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
    return true;
  }

  /**
   * Non-callback ids come back unchanged. iOS-style callbacks ("cb_") give null. For "wlink_cb_"
   * ids, the text after the last "_" is returned, so "wlink_cb_x_com.pkg" gives "com.pkg".
   */
  public static String extractPackageName(String sid) {
    if (!WhisperLinkUtil.isCallback(sid)) {
      return sid;
    } else if (!StringUtil.isEmpty(sid) && sid.startsWith(IOS_CALLBACK_PREFIX)) {
      return null;
    } else {
      int index = sid.lastIndexOf(CALLBACK_DELIMITER);
      // index is never 0 here, because the id starts with a prefix of more than one character. The
      // check only guards against a missing delimiter.
      if (index > 0) {
        return sid.substring(index + CALLBACK_DELIMITER.length());
      }
    }
    return null;
  }

  /**
   * Each level of the info chain may be absent, and any gap gives null. An empty type string is
   * also reported as null.
   */
  public static String getAmazonDeviceType(Device device) {
    String deviceType = null;
    ExtendedInfo info = device.getExInfo();
    if (info == null) return null;
    Dictionary dictionary = info.getCapabilities();
    if (dictionary == null) return null;
    Map<String, String> dictionaryEntries = dictionary.getEntries();
    if (dictionaryEntries == null) return null;
    deviceType = dictionaryEntries.get("dev.amazon.device.type");
    if (StringUtil.isEmpty(deviceType)) return null;

    return deviceType;
  }

  public static String getTcommDeviceSerial(Device device) {
    String amazonDeviceSerial = null;

    // Returns null for a null device or one without extended info or capabilities. It also returns
    // null when the capabilities have no entry map.
    if (device != null && device.isSetExInfo()) {
      ExtendedInfo info = device.getExInfo();
      if (info.isSetCapabilities() == false) return null;

      Dictionary dictionary = info.getCapabilities();
      Map<String, String> dictionaryEntries = dictionary.getEntries();
      if (dictionaryEntries == null) {
        return null;
      }
      amazonDeviceSerial = dictionaryEntries.get(TCOMM_DEVICE_SERIAL);
    }
    return amazonDeviceSerial;
  }

  /**
   * Strings longer than 1024 characters are cut to their first 1024 chars, not bytes. Null, empty
   * and shorter strings come back unchanged.
   */
  public static String truncateAppData(String callerAppData, String tag) {
    if (!StringUtil.isEmpty(callerAppData) && callerAppData.length() > APP_DATA_MAX_LENGTH) {
      Log.warning(tag, String.format("AppData too long, truncating to supported length %d", APP_DATA_MAX_LENGTH));
      return callerAppData.substring(0, APP_DATA_MAX_LENGTH);
    } else return callerAppData;
  }

  /**
   * Returns the SHA-256 of the UTF-8 bytes of toHash as lowercase hex, zero-padded to 64
   * characters. On any exception it logs and returns the empty string, so callers cannot tell a
   * failure from a result by exception alone.
   */
  public static String hash(String toHash) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      byte[] toHashBytes = toHash.getBytes("UTF-8");
      byte[] sha256bytes = md.digest(toHashBytes);
      // Signum 1 makes the digest read as a non-negative number, so the hex form never gets a
      // leading minus sign.
      BigInteger hash = new BigInteger(1, sha256bytes);
      // %064x left-pads with zeros. A digest whose first byte is 0x00 would otherwise print as 62
      // digits instead of 64.
      return String.format("%064x", hash);
    } catch (Exception e) {
      Log.error(TAG, "hash", e);
    }

    return "";
  }
}

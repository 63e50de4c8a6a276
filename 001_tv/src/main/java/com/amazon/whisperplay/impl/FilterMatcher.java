/*
 * Wraps a client's discovery filter map and answers questions about it: the target service id,
 * which listed channels are active or passive, and whether a remote device meets the proximity,
 * transport, account and household conditions. The constructor keeps two copies: the untouched
 * original for getFilter, and a working copy in which a LOCAL_NETWORK channel is renamed to inet.
 * The Channels value is a comma-separated string that the helpers split into lists. The
 * device-matching methods return an empty list when the filter sets no constraint, null when the
 * device fails it, and otherwise channel ids with the preferred one first. Equality uses the
 * processed copy.
 */
package com.amazon.whisperplay.impl;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterMatcher {
   private static final String TAG = "FilterMatcher";

   // The full identifier for a service.
   public static final String SERVICE_ID = "ServiceIdentifier";

   // filters devices based on proximity (samebuilding, anywhere(inet))
   @Deprecated
   public static final String PROXIMITY = "Proximity";

   // filters devices based on transports
   public static final String CHANNELS = "Channels";

   // filters devices based on sameAccount hint
   public static final String SAME_ACCOUNT = "SameAccount";

   // filters devices based on sameHousehold hint
   public static final String SAME_HOUSEHOLD = "SameHousehold";

   public static final String SAME_BUILDING = "SAME_BUILDING";
   public static final String ANYWHERE = "ANYWHERE";

   /**
    * Matches LOCAL_NETWORK only as a whole comma-separated entry. Groups 1 and 2 capture the
    * surrounding comma or string boundary so the replacement keeps them, e.g.
    * "bt,LOCAL_NETWORK,cloud" becomes "bt,inet,cloud".
    */
   public static final String CHANNEL_FIND_LOCAL_NETWORK = "(^|,)LOCAL_NETWORK(,|$)";
   public static final String CHANNEL_REPLACE_INET = "$1inet$2";

   /**
    * Channels in this list count as passive; every other channel name counts as active.
    */
   protected static final List<String> PASSIVE_TRANSPORTS = Arrays.asList("inet", "cloud");

   /** The original filter requested by the client */
   private final Map<String, String> originalFilter;

   /** The filter after processing it for various properties */
   private final Map<String, String> filter;

   /**
    * Parsed with Boolean.valueOf, so only a case-insensitive "true" enables the check; a missing
    * key gives false.
    */
   private final Boolean requiresSameAccount;
   private final Boolean requiresSameHousehold;

   public FilterMatcher(@NotNull Map<String, String> filter) {
      originalFilter = new HashMap<String, String>(filter);
      this.filter = new HashMap<String, String>(filter);

      if (this.filter.containsKey(CHANNELS)) {
         this.filter.put(CHANNELS, convertToLegacyChannelNames(this.filter.get(CHANNELS)));
      }

      // Reads from the caller's map, which is not affected by the channel renaming done on the
      // copy.
      this.requiresSameAccount = Boolean.valueOf(filter.get(SAME_ACCOUNT));
      this.requiresSameHousehold = Boolean.valueOf(filter.get(SAME_HOUSEHOLD));
   }

   private static String convertToLegacyChannelNames(String channels) {
      if (channels != null) {
         // replaceFirst renames only the first LOCAL_NETWORK entry.
         channels = channels.replaceFirst(CHANNEL_FIND_LOCAL_NETWORK, CHANNEL_REPLACE_INET);
      }
      return channels;
   }

   @NotNull
   private List<String> getActiveTransportsFromChannels() {
      // With no Channels key this is the shared immutable empty list, which is returned as is.
      List<String> channels = toList(filter.get(CHANNELS));
      Log.debug(TAG, String.format("getActiveTransportsFromChannels gets channels: %s", channels));
      if (channels != null && !channels.isEmpty()) {
         // Drops the passive entries from the mutable copy, e.g. "bt,inet,cloud" yields [bt].
         channels.removeAll(PASSIVE_TRANSPORTS);
      }
      return channels;
   }

   private boolean useSameBuildingProximity(String proximity) {
      // Any non-null value other than ANYWHERE, including SAME_BUILDING or an unrecognized string,
      // is handled as same-building.
      return proximity != null && !ANYWHERE.equals(proximity);
   }

   private List<String> getFilterResultChannelList(String... channels) {
      List<String> result = new ArrayList<String>();
      for (String channel : channels) {
         result.add(channel);
      }
      return result;
   }

   /**
    * Puts the connected transport first and keeps the others in order. For example, "wifi" with
    * [bt, wifi, inet] gives [wifi, bt, inet]. An empty transport gives null.
    */
   private List<String> getFilterResultChannelList(
         String connectedTransport, List<String> acceptableChannels) {
      if (StringUtil.isEmpty(connectedTransport)) return null;

      List<String> channels = new ArrayList<String>(acceptableChannels);
      channels.remove(connectedTransport);
      channels.add(0, connectedTransport);

      return channels;
   }

   private List<String> toList(String str) {
      if (StringUtil.isEmpty(str)) return Collections.emptyList();

      // Wrapped in an ArrayList so callers can remove entries. Pieces are not trimmed, so "bt,
      // inet" yields " inet".
      return new ArrayList<String>(Arrays.asList(str.split(",")));
   }

   private static Set<String> getDeviceConnectedTransports(Device device) {
      if (device != null && device.getRoutesSize() != 0) {
         Log.debug(TAG, String.format("getDeviceConnectedTransports: Device:%s, Transports:%s",
               WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device),
               device.getRoutes().keySet()));
         return device.getRoutes().keySet();
      }
      Log.debug(TAG, String.format("getDeviceConnectedTransports: returning empty transports "
                  + "for Device:%s",
            WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device)));
      return Collections.emptySet();
   }

   private static String getConnectableTransport(Device device,
         List<String> channels) {
      if (device == null || device.getRoutesSize() == 0) {
         return null;
      }

      Set<String> deviceTransports = device.getRoutes().keySet();
      for (String deviceTransport : deviceTransports) {
         if (channels.contains(deviceTransport)
               && isTransportReadyForConnection(deviceTransport)) {
            return deviceTransport;
         }
      }

      return null;
   }

   private static boolean isTransportReadyForConnection(String transport) {
      PlatformManager platformManager = PlatformManager.getPlatformManager();
      if (platformManager == null) {
         Log.error(TAG, "isTransportReadyForConnection getting null platform manager");
         return false;
      }

      if (isActiveTransport(transport)) {
         // active channels are always valid
         return true;
      }

      TExternalCommunicationChannelFactory channel = platformManager
            .getExternalChannel(transport);
      return channel != null && channel.isChannelReady();
   }

   private static boolean isActiveTransport(String transport) {
      if (transport == null) {
         return false;
      }
      return !PASSIVE_TRANSPORTS.contains(transport);
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof FilterMatcher)) {
         return false;
      }
      FilterMatcher f = (FilterMatcher) obj;
      // Compares the processed maps, so filters that differ only by LOCAL_NETWORK versus inet are
      // equal.
      return filter.equals(f.filter);
   }

   @Override
   public int hashCode() {
      return filter.hashCode();
   }

   @Override
   public String toString() {
      return "Filter[sid=" + getServiceId() + " account=" + requiresSameAccount + " household="
            + requiresSameHousehold + " channels=" + filter.get(CHANNELS) + "]";
   }

   /**
    * Returns the pre-processing copy, with LOCAL_NETWORK still present.
    */
   public Map<String, String> getFilter() {
      return originalFilter;
   }

   public String getServiceId() {
      return filter.get(SERVICE_ID);
   }

   @NotNull
   public List<String> getActiveTransports() {
      return getActiveTransportsFromChannels();
   }

   /**
    * removeAll returns true when any passive entry was removed. The result is therefore true only
    * for a non-empty list with no passive channel: "bt,wifi" gives true, "bt,inet" gives false,
    * and an absent key gives false.
    */
   public boolean isActiveSearchOnly() {
      List<String> channels = toList(filter.get(CHANNELS));
      Log.debug(TAG, String.format("isActiveSearchOnly gets channels: %s", channels));
      if (channels != null && !channels.isEmpty()) {
         return channels.removeAll(PASSIVE_TRANSPORTS) == false;
      }
      return false;
   }

   public boolean isTimedSearch() {
      // The mere presence of the Proximity key makes the search timed, whatever its value.
      if (filter.containsKey(PROXIMITY)) {
         return true;
      }
      List<String> activeTransports = getActiveTransportsFromChannels();
      if (activeTransports != null && !activeTransports.isEmpty()) {
         return true;
      }
      return false;
   }

   public boolean requiresSameAccount() {
      return requiresSameAccount;
   }

   public boolean requiresSameHousehold() {
      return requiresSameHousehold;
   }

   /**
    * Local devices and filters without Proximity impose no constraint. For same-building
    * proximity, a given explorerId decides by that explorer's transport; otherwise the device's
    * routes decide. Either way, only inet qualifies and yields [inet].
    */
   List<String> getChannelsOfMatchingProximity(Device device, String explorerId) {
      if (WhisperLinkUtil.isLocalDevice(device)) { return Collections.emptyList(); }

      String proximityFilter = filter.get(PROXIMITY);
      Log.debug(TAG, String.format(
            "passesFilter, found proximity: %s, pass in explorerId: %s",
            proximityFilter, explorerId));
      if (proximityFilter == null) {
         return Collections.emptyList();
      }

      if (useSameBuildingProximity(proximityFilter)) { // samebuilding
         if (explorerId != null) {
            List<String> channels = null;
            String transport = TransportUtil.getTransportIdByExplorerId(explorerId);
            if ("inet".equals(transport)) {
               channels = getFilterResultChannelList("inet");
            }

            // Null tells the caller the device fails the proximity condition.
            if (channels == null) {
               return null;
            }

            return channels;
         }

         List<String> channels = null;
         if (getDeviceConnectedTransports(device).contains("inet")) {
            channels = getFilterResultChannelList("inet");
         }

         if (channels == null) {
            return null;
         }

         return channels;
      }

      if (ANYWHERE.equals(proximityFilter)) { // anywhere
         return Collections.emptyList();
      }

      Log.warning(TAG, String.format("Proximity %s is not supported yet.", proximityFilter));

      return null;
   }

   public List<String> getChannelsAsList() {
      return toList(filter.get(CHANNELS));
   }

   /**
    * The first filter channel, in filter order, that appears among the device routes is moved to
    * the front. For example, filter "bt,inet" with a device on inet returns [inet, bt]. If no
    * channel matches, the result is null.
    */
   List<String> getChannelsOfMatchingTransport(Device device) {
      if (WhisperLinkUtil.isLocalDevice(device)) { return Collections.emptyList(); }

      List<String> acceptedChannels = toList(filter.get(CHANNELS));
      if (acceptedChannels == null || acceptedChannels.isEmpty()) {
         return Collections.emptyList();
      } else {
         for (String acceptable : acceptedChannels) {
            if (device.getRoutes().containsKey(acceptable)) {
               return getFilterResultChannelList(acceptable, acceptedChannels);
            }
         }
      }

      return null;
   }

   public boolean passesDescription(Description description) {
      return this.getServiceId().equals(description.sid);
   }

   public boolean passesSameAccount(Device remoteDevice, Device localDevice) {
      if (requiresSameAccount()) {
         // Passes only when the hinted auth level equals exactly 1337; any device passes when the
         // filter does not ask for the same account.
         return 1337 == WhisperLinkUtil.getHintedAuthLevel(remoteDevice, localDevice);
      }
      return true;
   }

   public boolean passesSameHousehold(Device remoteDevice, Device localDevice) {
      if (requiresSameHousehold()) {
         // A device reachable over a cloud route passes the household check without consulting the
         // hinted auth level.
         if (remoteDevice.getRoutes().containsKey("cloud")) {
            return true;
         }
         return 1337 == WhisperLinkUtil.getHintedAuthLevel(remoteDevice, localDevice);
      }
      return true;
   }

   /**
    * Plain result holder; a new instance does not pass and has no channel ids.
    */
   public static class FilterResult {
      public boolean passes = false;
      public List<String> channelIds = null;
   }
}

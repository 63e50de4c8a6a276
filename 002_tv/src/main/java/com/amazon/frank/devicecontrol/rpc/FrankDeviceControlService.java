/*
 * Declares the remote calls of a device-control service: callback and update registration, reading
 * and writing settings, channel scans, device, storage and network queries, scheduling and
 * managing recordings, mobile copies, system updates, streaming certificates and signaling, and
 * disk formatting. No method is marked oneway, so every call is a request that gets a reply, and
 * every one declares TException, which Thrift uses to report transport and protocol failures. Most
 * calls take a location id as their first argument. Results come back either as a bare int or as a
 * dedicated result type such as GetDVRItemsResult, GetNetworkInformationResult or
 * GetOngoingStreamingSessionsResult.
 */
package com.amazon.frank.devicecontrol.rpc;

import com.amazon.whisperplay.ServiceEndpoint;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import java.util.List;
import java.util.Map;

@SuppressWarnings({ "all" })
public interface FrankDeviceControlService {
  // The ids list has one entry per parameter, numbered 1 to n in declaration order, and every
  // method here follows that pattern; calls with no parameters have an empty list. Adding,
  // removing or reordering a parameter means updating this list to match.
  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public boolean addCallback(ServiceEndpoint callback) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public boolean removeCallback(ServiceEndpoint callback) throws TException;

  // registerForRIUpdates and registerForRPUpdates share one signature: location, device, a long
  // upload interval and a ServiceEndpoint. Each one's deregister counterpart takes no arguments,
  // so deregistration names no location, device or endpoint.
  @TFunctionMetadata(ids = { 1, 2, 3, 4 }, oneway = false)
  public boolean registerForRIUpdates(String locationId, String deviceId, long uploadInterval,
      ServiceEndpoint service) throws TException;

  @TFunctionMetadata(ids = {}, oneway = false)
  public boolean deregisterForRIUpdates() throws TException;

  @TFunctionMetadata(ids = { 1, 2, 3, 4 }, oneway = false)
  public boolean registerForRPUpdates(String locationId, String deviceId, long uploadInterval,
      ServiceEndpoint service) throws TException;

  @TFunctionMetadata(ids = {}, oneway = false)
  public boolean deregisterForRPUpdates() throws TException;

  // getSetting and getSettings are both scoped by location and category. A single key returns a
  // GetSettingResult, and a list of keys returns a GetSettingsResult.
  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public GetSettingResult getSetting(String locationId, String category, String key)
      throws TException;

  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public GetSettingsResult getSettings(String locationId, String category, List<String> keys)
      throws TException;

  // putSetting and the two putSettings variants return a bare int rather than a result object.
  @TFunctionMetadata(ids = { 1, 2, 3, 4 }, oneway = false)
  public int putSetting(String locationId, String category, String key, String value)
      throws TException;

  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public int putSettings(String locationId, String category, Map<String, String> settings)
      throws TException;

  // Differs from putSettings only in its map values, which are OptionalString instead of String.
  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public int putSettings2(String locationId, String category, Map<String, OptionalString> settings)
      throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public int startChannelScan(String locationId) throws TException;

  // Takes an explicit List<Integer> of channels, whereas startChannelScan and cancelChannelScan
  // take only the location.
  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int startQuickChannelScan(String locationId, List<Integer> channelList)
      throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public int cancelChannelScan(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public ChannelListResult getChannelList(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public DeviceInfoResult getDeviceInfo(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public DeviceInformationResult getDeviceInformation(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public boolean getHistoricalSignalStrength(String locationId, String channelId)
      throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public DeviceStatus getDeviceStatus(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public StorageInfoResult getAvailableStorageInfo(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int triggerDeviceReset(String locationId, DeviceResetType resetType) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int triggerLogUpload(String locationId, String startTime) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int scheduleRecording(RecordingInstruction recording,
      ScheduleRecordingConflictGroup onConflict) throws TException;

  // Differs from scheduleRecording in two ways: it takes a ConflictGroup instead of a
  // ScheduleRecordingConflictGroup, and it adds a trailing locationId.
  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public int scheduleRecording2(RecordingInstruction recording, ConflictGroup onConflict,
      String locationId) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public int removeScheduledRecording(String recordingId) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public int removeAllScheduledRecordings(String currentLocationId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public RecordingInstructionResult getScheduledRecording(String locationId,
      String recordingId) throws TException;

  // The window is given as two long values, startTime and endTime.
  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public RecordingInstructionListResult getUpcomingSchedule(String locationId, long startTime,
      long endTime) throws TException;

  // The int duration comes before the recording, which is the reverse of the argument order in
  // scheduleRecording.
  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public RecordNowResult recordNow(int duration, RecordingInstruction recording)
      throws TException;

  // Takes six parameters, the most of any call here: the recording ids, the maximum horizontal and
  // vertical resolution, the supported codecs and an access token. The result is fetched
  // separately through getMobileCopy by id.
  @TFunctionMetadata(ids = { 1, 2, 3, 4, 5, 6 }, oneway = false)
  public int prepareMobileCopy(String locationId, List<String> recordingIds, int maxHorizontalRes,
      int maxVerticalRes, List<String> supportedVideoCodecs, String accessToken) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public TranscodedCopyResult getMobileCopy(String mobileCopyId) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public int stopRecording(String recordingId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int cacheTsb(String channelId, int minutes) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int deleteRecording(String locationId, String recordingId) throws TException;

  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public int keepRecordUntil(String locationId, String recordingId, long keepUntil)
      throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int clearKeepRecordUntil(String locationId, String recordingId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int keepRecordForever(String locationId, String recordingId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int clearKeepRecordForever(String locationId, String recordingId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int restoreRecording(String locationId, String recordingId) throws TException;

  // deleteRecording, restoreRecording and reallyDeleteRecording share the same (locationId,
  // recordingId) signature, so the compiler cannot catch a swapped call. reallyDeleteAllRecordings
  // is the only call in this group that takes just a location.
  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int reallyDeleteRecording(String locationId, String recordingId) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public int reallyDeleteAllRecordings(String locationId) throws TException;

  // Pages through recordings using numberOfResults and paginationToken, and returns a
  // GetRecordingsRequest object.
  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public GetRecordingsRequest getRecordingList(String locationId, int numberOfResults,
      String paginationToken) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public OngoingRecordingsResult getOngoingRecordings(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public RecordedProgramResult getRecording(String locationId, String recordingId)
      throws TException;

  // The strategy is an int, and its details travel as a free-form String alongside the
  // ConflictGroup.
  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public TryToResolveConflictResult tryToResolveConflict(int resolutionStrategy,
      String resolutionData, ConflictGroup conflicts) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public GetNetworkInformationResult getNetworkInformation(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public GetDVRItemsResult getDVRItems(String locationId, long maxRecordings) throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public GetOngoingStreamingSessionsResult getOngoingStreamingSessions(String locationId)
      throws TException;

  @TFunctionMetadata(ids = {}, oneway = false)
  public ActiveNotificationsResult getActiveNotifications() throws TException;

  @TFunctionMetadata(ids = { 1 }, oneway = false)
  public SystemUpdatesInfo getCurrentSystemVersion(String locationId) throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public int getSystemUpdates(String currentLocationId, String serviceProviderId)
      throws TException;

  // The install time is passed as a long named epochTimeInSecs.
  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public int installSystemUpdates(String currentLocationId, String systemUpdateId,
      long epochTimeInSecs) throws TException;

  // Returns void yet is not marked oneway, so the call still waits for its reply and can still
  // raise TException.
  @TFunctionMetadata(ids = {}, oneway = false)
  public void invokeCallback() throws TException;

  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public StreamingCertificatesResult exchangeStreamingCertificates(String currentLocationId,
      List<String> clientCertificates) throws TException;

  // The payload travels as a String named base64EncodedPayload.
  @TFunctionMetadata(ids = { 1, 2, 3 }, oneway = false)
  public SignalingResult sendSignalingData(String currentLocationId, String channelId,
      String base64EncodedPayload) throws TException;

  // Identifies the disk by storageDeviceId within the given location, and returns a
  // DiskFormatResult.
  @TFunctionMetadata(ids = { 1, 2 }, oneway = false)
  public DiskFormatResult formatDisk(String locationId, String storageDeviceId) throws TException;
}

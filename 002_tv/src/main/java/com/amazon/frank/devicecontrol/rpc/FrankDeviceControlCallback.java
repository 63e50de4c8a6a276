/*
 * Declares the callbacks a client implements to receive device-control events: scans, recordings
 * and scheduling, notifications, device and network status, transcoding, system updates, resets,
 * signaling data and database deltas. On each method, the ids list in TFunctionMetadata numbers
 * the parameters 1 to n in declaration order, and a method with no parameters has an empty list.
 * Only the two reset methods are marked oneway=true. Every method declares TException.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

public abstract interface FrankDeviceControlCallback
{
    /**
     * ids={1, 2, 3} gives id, resultCode and channelList field numbers 1, 2 and 3. Adding,
     * removing or reordering a parameter means changing this list to match.
     */
    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onScanResult(String id, int resultCode, ChannelList channelList)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onScanProgress(String id, int progress, int channelCount)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onRecordingEvent(String id, String recordingId, int status)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onRecordedProgramEvent(String id, String programId, int event)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onSchedulingEvent(ScheduleRecordingResult result)
            throws TException;

    /**
     * A separate method rather than an overload: it takes ScheduleRecordingResult2 as its only
     * field 1, and onSchedulingEvent keeps the older result type.
     */
    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onSchedulingEvent2(ScheduleRecordingResult2 result)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onRemoveScheduledRecordingEvent(String recordingInstructionId, int result)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onRemoveAllScheduledRecordingsEvent(int result)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onUpcomingRecordingEvent(String id, int status, int reason)
            throws TException;

    /**
     * The single ConflictDescription argument is field 1.
     */
    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onImminentTunerLoss(ConflictDescription conflict)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onRecordingsAvailable(String id, RecordedProgramListResult result)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onSystemNotificationReceived(String id, NotificationInfo notification)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onSystemNotificationCancelled(String id, NotificationInfo notification)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onDeviceStatusUpdated(String id, DeviceStatus status)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onNetworkUpdated(String id, NetworkInformation network)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onTranscodingEvent(String id, int status, String message)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onTranscodingProgress(String id, int progress)
            throws TException;

    /**
     * oneway=true with an empty ids list: the method takes no arguments and, unlike most callbacks
     * here, is flagged oneway.
     */
    @TFunctionMetadata(oneway=true, ids={})
    public abstract void onTriggerDeviceReset()
            throws TException;

    /**
     * Same oneway flag as onTriggerDeviceReset, with a DeviceResetType added as field 1.
     */
    @TFunctionMetadata(oneway=true, ids={1})
    public abstract void onTriggerDeviceReset2(DeviceResetType resetType)
            throws TException;

    /**
     * The int result and the SystemUpdatesInfo payload arrive as separate fields, 2 and 3.
     */
    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onGetSystemUpdatesEvent(String id, int result, SystemUpdatesInfo updatesInfo)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onInstallSystemUpdatesEvent(String id, int result, InstallSystemUpdatesResult installResult)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onInstallSystemUpdatesStatusEvent(String id, InstallSystemUpdatesStatus status)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onGreeted(String id)
            throws TException;

    /**
     * Takes no arguments, but unlike the reset methods it stays oneway=false.
     */
    @TFunctionMetadata(oneway=false, ids={})
    public abstract void onStreamingCertificateUpdated()
            throws TException;

    /**
     * The RI and RP delta messages below use distinct types, and each is sent as field 1.
     */
    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onRecordingInstructionDatabaseUpdated(DeltaUpdateMessage_RI message)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onRecordingProgramDatabaseUpdated(DeltaUpdateMessage_RP message)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onRecordingProgramDiffUpdateUnavailable(String id)
            throws TException;

    @TFunctionMetadata(oneway=false, ids={1})
    public abstract void onRecordingInstructionDiffUpdateUnavailable(String id)
            throws TException;

    /**
     * All three arguments are plain strings, numbered 1 to 3 in the order shown.
     */
    @TFunctionMetadata(oneway=false, ids={1, 2, 3})
    public abstract void onRespondWithSignalingData(String id, String type, String data)
            throws TException;

    /**
     * result is a long here, while every other result or status code in this interface is an int.
     */
    @TFunctionMetadata(oneway=false, ids={1, 2})
    public abstract void onFormatDiskFinished(String id, long result)
            throws TException;
}

/*
 * Shared constants for the device-control interface: a service id, settings namespace names, and
 * int or string codes grouped by a name prefix. Each group has its own numbering, so the same
 * number means different things in different groups. A code is only readable together with the
 * group its call uses.
 */
package com.amazon.frank.devicecontrol.rpc;

public class FrankDeviceControlConstants
{
    /**
     * The value equals this package's name.
     */
    public static final String FRANK_DEVICECONTROL_SERVICEID = "com.amazon.frank.devicecontrol";
    /**
     * Four namespace names, compared as plain strings.
     */
    public static final String SETTINGSNAMESPACE_SECURE = "Secure";
    public static final String SETTINGSNAMESPACE_SYSTEM = "System";
    public static final String SETTINGSNAMESPACE_GLOBAL = "Global";
    public static final String SETTINGSNAMESPACE_RECORDING = "Recording";
    /**
     * Here 0 means failure and 1 success, whereas SCHEDULE_OK below is 0, so these two groups must
     * not be mixed.
     */
    public static final int RESULT_CODE_FAIL = 0;
    public static final int RESULT_CODE_OK = 1;
    /**
     * Ordered numerically from MIN (-2) through LOW, DEFAULT and HIGH to MAX (2), so a plain int
     * comparison ranks priorities.
     */
    public static final int NOTIFICATION_PRIORITY_DEFAULT = 0;
    public static final int NOTIFICATION_PRIORITY_HIGH = 1;
    public static final int NOTIFICATION_PRIORITY_LOW = -1;
    public static final int NOTIFICATION_PRIORITY_MAX = 2;
    public static final int NOTIFICATION_PRIORITY_MIN = -2;
    /**
     * STARTSCAN values are 2, 5, 6 and 7, and SCANRESULT values are 0, 3 and 7. A bare 7 is either
     * an unknown start error or an aborted scan, depending on which group applies.
     */
    public static final int STARTSCAN_SCAN_IN_PROGRESS = 2;
    public static final int STARTSCAN_TUNER_BUSY = 5;
    public static final int STARTSCAN_FREQ_LIST_EMPTY = 6;
    public static final int STARTSCAN_UNKNOWN_ERROR = 7;
    public static final int SCANRESULT_SCAN_SUCCESS = 0;
    public static final int SCANRESULT_SCAN_CANCELLED = 3;
    public static final int SCANRESULT_SCAN_ABORTED = 7;
    /**
     * Negative values are failures, 0 is undefined and positive values are states. For example, a
     * test of status < 0 catches all four failures.
     */
    public static final int RECORDINGSTATUS_TUNER_BUSY = -4;
    public static final int RECORDINGSTATUS_NOT_FOUND = -3;
    public static final int RECORDINGSTATUS_ILLEGAL_ARGUMENT = -2;
    public static final int RECORDINGSTATUS_FAILED = -1;
    public static final int RECORDINGSTATUS_UNDEFINED = 0;
    public static final int RECORDINGSTATUS_COMPLETED = 1;
    public static final int RECORDINGSTATUS_STARTED = 2;
    public static final int RECORDINGSTATUS_STOPPED = 3;
    public static final int RECORDINGSTATUS_ABORTED = 4;
    /**
     * Query types use 1 to 3 and recorded-program events use 4 to 6, so the two ranges don't
     * overlap.
     */
    public static final int RECORDINGQUERYTYPE_SUCCEEDED = 1;
    public static final int RECORDINGQUERYTYPE_FAILED = 2;
    public static final int RECORDINGQUERYTYPE_ALL = 3;
    public static final int RECORDEDPROGRAM_ADDED = 4;
    public static final int RECORDEDPROGRAM_CHANGED = 5;
    public static final int RECORDEDPROGRAM_DELETED = 6;
    /**
     * Same negative-failure and zero-undefined layout as the recording statuses, but 3 means
     * aborted here, while in RECORDINGSTATUS 3 is stopped and 4 is aborted.
     */
    public static final int TRANSCODINGSTATUS_FAILED = -1;
    public static final int TRANSCODINGSTATUS_UNDEFINED = 0;
    public static final int TRANSCODINGSTATUS_COMPLETED = 1;
    public static final int TRANSCODINGSTATUS_STARTED = 2;
    public static final int TRANSCODINGSTATUS_ABORTED = 3;
    /**
     * 0 is success and every failure is negative, from -1 down to -5.
     */
    public static final int SCHEDULE_OK = 0;
    public static final int SCHEDULE_FAILURE = -1;
    public static final int SCHEDULE_RECORDING_CONFLICT = -2;
    public static final int SCHEDULE_RECORDING_DUPLICATE_ID = -3;
    public static final int SCHEDULE_RECORDING_INST_ID_NOT_FOUND = -4;
    public static final int SCHEDULE_RECORDING_INVALID_TIME = -5;
    /**
     * Reasons run from 0 to 8, and -1 is kept for a reason that can't be mapped.
     */
    public static final int RI_DELETION_REASON_UNDEFINED = 0;
    public static final int RI_DELETION_SUCCESSFUL = 1;
    public static final int RI_DELETION_DEPRIORITIZED = 2;
    public static final int RI_DELETION_PLAYBACK_CONFLICT = 3;
    public static final int RI_DELETION_SCHEDULE_CONFLICT = 4;
    public static final int RI_DELETION_CHANNEL_NOT_AVAILABLE = 5;
    public static final int RI_DELETION_DEVICE_NOT_AVAILABLE = 6;
    public static final int RI_DELETION_DEVICE_DEREGISTERED = 7;
    public static final int RI_DELETION_DELETED_BY_USER = 8;
    public static final int RI_DELETION_UNRECOGNIZED = -1;
    /**
     * String codes: sorting them alphabetically gives BEST, BETTER, GOOD, the reverse of their
     * quality order, so order them by meaning and not by value.
     */
    public static final String MOBILE_COPY_QUALITY_GOOD = "GOOD";
    public static final String MOBILE_COPY_QUALITY_BETTER = "BETTER";
    public static final String MOBILE_COPY_QUALITY_BEST = "BEST";
    /**
     * Not contiguous: the values are 9, 1 and -1.
     */
    public static final int CONNECTIVITY_MANAGER_TYPE_ETHERNET = 9;
    public static final int CONNECTIVITY_MANAGER_TYPE_WIFI = 1;
    public static final int CONNECTIVITY_MANAGER_TYPE_NONE = -1;
    /**
     * Each NO_TRANSCODER variant is its base code plus 3. For example, LIVE_STREAM_ONGOING 101
     * pairs with 104.
     */
    public static final int CONFLICTED_LIVE_STREAM_ONGOING = 101;
    public static final int CONFLICTED_LIVE_STREAM_NEW = 102;
    public static final int CONFLICTED_RECORDED_PLAYBACK_NEW = 103;
    public static final int CONFLICTED_LIVE_STREAM_ONGOING_NO_TRANSCODER = 104;
    public static final int CONFLICTED_LIVE_STREAM_NEW_NO_TRANSCODER = 105;
    public static final int CONFLICTED_RECORDED_PLAYBACK_NEW_NO_TRANSCODER = 106;
    /**
     * Item types are consecutive from 0 to 3.
     */
    public static final int ITEM_TYPE_UPCOMING_RECORDING = 0;
    public static final int ITEM_TYPE_ONGOING_RECORDING = 1;
    public static final int ITEM_TYPE_ONGOING_STREAMING = 2;
    public static final int ITEM_TYPE_ONGOING_TRANSCODING = 3;
    /**
     * -1 is unknown, and known client types run from 0 to 5.
     */
    public static final int CLIENT_TYPE_UNKNOWN = -1;
    public static final int CLIENT_TYPE_FIRE_TV = 0;
    public static final int CLIENT_TYPE_FIRE_TABLET = 1;
    public static final int CLIENT_TYPE_ANDROID_PHONE = 2;
    public static final int CLIENT_TYPE_ANDROID_TABLET = 3;
    public static final int CLIENT_TYPE_IOS_PHONE = 4;
    public static final int CLIENT_TYPE_IOS_TABLET = 5;
    /**
     * Keys are lowercase strings, distinct from the constant names that hold them.
     */
    public static final String DEVICEINFORMATION_KEY_SYSTEM_VERSION = "sys_version";
    public static final String DEVICEINFORMATION_KEY_BUILD_TYPE = "build_type";
    public static final String DEVICEINFORMATION_KEY_UPDATE_PENDING_REBOOT = "pending_reboot";
}

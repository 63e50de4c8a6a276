/*
 * Sends activity registration, search, subscription and access-level requests to the activity
 * registrar service, opening one short-lived connection per request. Each public operation builds
 * the registrar's service description, opens a Connection with a Thrift client factory, calls
 * connect() to get a client, makes one remote call, and closes the connection in a finally block.
 * Failures are mostly logged and turned into a null return or a silent return. The local-device
 * overloads fill in the source device and delegate to the device-taking overloads. One shared
 * instance is reached through getInstance(); it holds no fields, so calls share no state.
 */
package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.AccessLevelChangeCode;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityRegistrar;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.service.activity.ActivityType;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.SubscriptionCode;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

public class ActivityRegistrarUtil {
    /**
     * Log tag used for every error, info and perf entry written by this class.
     */
    private static final String TAG = "ActivityRegistrarUtil";

    // Returns the singleton instance.
    public static ActivityRegistrarUtil getInstance() {
        // SingletonHolder is initialised only when this line first runs, and class initialisation
        // happens once, so every caller receives the same object.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ActivityRegistrarUtil() {
    }

    /**
     * A new Description is built on every call and handed to each Connection to locate the
     * registrar service. No caller shares or mutates a cached copy.
     */
    public Description getActivityRegistrarServiceDescription() {
        Description d = new Description();
        d.sid = "amzn.act.reg";
        d.friendlyName = "ActivityRegistrar";
        // Declares the registrar as a LOCAL access-level service.
        d.accessLevel = AccessLevel.LOCAL.getValue();
        // Version and minimum supported version are both 1, so only version 1 of the registrar is
        // accepted.
        d.setVersion((short) 1);
        d.setMinSupportedVersion((short) 1);
        return d;
    }

    /**
     * Registers an activity for the local device.
     *
     * @param act
     *            {@link WPActivity} this device has
     */
    public void registerActivity(WPActivity act) {
        // Only the START marker of this perf metric is logged here. This class writes no matching
        // END for it.
        Log.perf(TAG, "Activity_Added_E2E"
                , "Perf Logging", Log.LogHandler.PerfIndicator.START);
        registerActivity(WhisperLinkUtil.getLocalDevice(false), act);
    }

    /**
     * Registers a new DAC activity for the local device.
     *
     * @param key
     */
    public void registerActivity(BasicActivityKey key) {
        // Goes through the local-device overload, so a DAC registration also logs the
        // Activity_Added_E2E start marker.
        registerActivity(new WPActivity(key, ActivityType.DAC));
    }

    /**
     * Registers an activity for the source device.
     *
     * @param sourceDevice
     *            source device
     * @param act
     *            activity to register
     */
    public void registerActivity(Device sourceDevice, WPActivity act) {
        // Starts as null so the finally block can skip close() when the Connection constructor
        // itself threw.
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(
                    getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            // connect() returns the client, and the registration is one remote call on it. Nothing
            // is returned, and the caller cannot tell whether it succeeded.
            conn.connect().registerActivity(sourceDevice, act);
        } catch (WPTException e) {
            // A WPTException means the connection stage failed. Only its type is logged, and the
            // error is not rethrown.
            Log.error(TAG, "Connection to Activity Registrar failed "
                    + "when registering Activity, "
                    + "reason" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Exception when registering an activity: " + act, e);
        } finally {
            if (conn != null) {
                // Runs on both success and failure, so no connection outlives the call.
                conn.close();
            }
        }
    }

    /**
     * Deregisters an activity for the local device.
     *
     * @param key
     */
    public void deregisterActivity(BasicActivityKey key) {
        // Only the start of the removal metric is logged in this class.
        Log.perf(TAG, "Activity_Removed_E2E",
                 "Perf Logging", Log.LogHandler.PerfIndicator.START);
        deregisterActivity(WhisperLinkUtil.getLocalDevice(false), key);
    }

    /**
     * Deregisters an activity for source device.
     *
     * @param sourceDevice
     *            source device
     * @param key
     *            unique identifier for the Activity
     */
    public void deregisterActivity(Device sourceDevice, BasicActivityKey key) {
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(
                    getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            // One remote call per deregistration. Like registration, failures are only logged.
            conn.connect().deregisterActivity(sourceDevice, key);
        } catch (WPTException e) {
            Log.error(TAG, "Connection to Activity Registrar failed "
                    + "when deregistering Activity. Reason :" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Exception when deregistering an activity: " + key, e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Searches activities through the activity registrar.
     *
     * @param cb
     *            search callback
     * @return list of devices returned by the registrar, or null on failure
     */
    public List<Device> searchActivities(DeviceCallback cb) {
        // The callback is validated before any perf logging or connection. An invalid callback
        // therefore reaches the caller as IllegalArgumentException instead of being logged and
        // swallowed.
        if (!WPENValidationUtil.isCallbackValid(cb)) {
            throw new IllegalArgumentException(
                    "Both device and callback service needs to be present in the"
                            + " callback: "
                            + WhisperLinkUtil.printDeviceCallback(cb));
        }
        // Paired with the END in the finally block, so a start and end are logged on every path
        // that passes validation, including failures.
        Log.perf(TAG, "SearchActivitiesOnAllDevices", "Perf Logging",
                Log.LogHandler.PerfIndicator.START);
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(
                    getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            // The value is returned from inside try, but the finally block still closes the
            // connection and logs END before the caller receives it.
            return conn.connect().searchActivities(cb);
        } catch (WPTException e) {
            Log.error(TAG,
                    "Failed to conneto to activity registrar, "
                    + "reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when searching for activities: CB :"
                            + WhisperLinkUtil.printDeviceCallback(cb)
                            , e);
        } finally {
            if (conn != null) {
                conn.close();
            }
            Log.perf(TAG, "SearchActivitiesOnAllDevices",
                     "Perf Logging", Log.LogHandler.PerfIndicator.END);
        }
        // Reached only after a logged exception. Null therefore means failure, which callers can
        // tell apart from an empty list returned by the registrar.
        return null;
    }

    /**
     * Method to subscribe to changes.
     *
     * @param cb
     * @param autoRenewalOnSuccess
     *            flag whether auto renewal is desired or not upon success of
     *            subscription
     * @return the subscription, or null on failure
     */
    public ActivitySubscription subscribeToChanges(DeviceCallback cb,
                                                   boolean autoRenewalOnSuccess) {
        if (!WPENValidationUtil.isCallbackValid(cb)) {
            throw new IllegalArgumentException(
                    "Both device and callback service needs to be present in the"
                            + " callback: "
                            + WhisperLinkUtil.printDeviceCallback(cb));
        }
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(
                    getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            ActivityRegistrarSubscription reply = conn.connect()
            .subscribeToChanges(cb);
            // returnCode may be null, so the ternary logs null instead of calling getValue() on
            // it.
            Log.info(TAG, "Subscription reply :" + reply + ": code :"
                    + (reply.returnCode != null ? reply.returnCode.getValue() : null));
            // Auto-renewal needs both the caller's request and a SUCCESS code. For example, true
            // with a non-SUCCESS code gives false, and a null code also gives false because
            // SUCCESS.equals(null) is false.
            boolean autoRenewal = autoRenewalOnSuccess
                    && SubscriptionCode.SUCCESS.equals(reply.returnCode);
            // The ActivitySubscription builds its renewer from the reply's expirationTimeInMillis
            // and the same callback.
            return new ActivitySubscription(reply, autoRenewal, cb);
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when subscribing to changes: CB :"
                            + WhisperLinkUtil.printDeviceCallback(cb), e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return null;
    }

    /**
     * Method to renew subscriptions
     *
     * @param cb
     * @return the renewal reply, or null on failure
     */
    public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback cb) {
        if (!WPENValidationUtil.isCallbackValid(cb)) {
            throw new IllegalArgumentException(
                    "Both device and callback service needs to be present in the"
                            + " callback: "
                            + WhisperLinkUtil.printDeviceCallback(cb));
        }
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(
                    getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            // The registrar's reply is returned unchanged. Callers read its return code and
            // expiration themselves.
            ActivityRegistrarSubscription reply = conn.connect()
                    .renewSubscriptions(cb);
            Log.info(TAG, "Subscription reply for renewal :" + reply);
            return reply;
        } catch (WPTException e) {
            Log.error(TAG,
                    "Connection to Registrar failed "
                    + "when renewing subscriptions, " + "reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when renewing subscriptions : CB :"
                            + WhisperLinkUtil.printDeviceCallback(cb)
                            , e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        // Null means the renewal request failed in one of the caught exceptions, not that the
        // registrar refused it.
        return null;
    }

    /**
     * Method to cancel all existing subscriptions
     *
     * @param cb
     */
    public void cancelSubscriptions(DeviceCallback cb) {
        if (!WPENValidationUtil.isCallbackValid(cb)) {
            throw new IllegalArgumentException(
                    "Both device and callback service needs to be present in the"
                            + " callback: "
                            + WhisperLinkUtil.printDeviceCallback(cb));
        }
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(
                    getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            // Cancels all subscriptions tied to this callback with one remote call. Failures are
            // only logged.
            conn.connect().cancelSubscriptions(cb);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to make connection to activity registrar, "
                    + "reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when cancelling subscriptions : CB :"
                            + WhisperLinkUtil.printDeviceCallback(cb), e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Changes the access level of an activity of the local device.
     *
     * @param callbackDevice
     * @param activityToken
     * @param accessLevel
     * @return
     * @throws TException
     */
    public AccessLevelChangeCode changeActivityAccessLevel(Device callbackDevice,
                                                           BasicActivityKey activityToken, ActivityAccessLevel accessLevel) throws TException {
        // Uses the local device as the owner of the activity and keeps the caller's callback
        // device.
        return changeActivityAccessLevel(callbackDevice, WhisperLinkUtil
                                         .getLocalDevice(false), activityToken, accessLevel);
    }

    /**
     * Change Activity Access level for a given Activity
     *
     * @param callbackDevice
     * @param device
     * @param activtyToken
     * @param accessLevel
     * @return AccessLevelChangeCode the result of changing the access level,
     *         or null if the connection failed
     * @throws TException
     */
    public AccessLevelChangeCode changeActivityAccessLevel(Device callbackDevice,
                                                           Device device, BasicActivityKey activtyToken, ActivityAccessLevel accessLevel)
    throws TException
    {
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(
                    getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            // Unlike the other operations, a TException raised by this call is not caught here. It
            // propagates to the caller as declared, and the connection is still closed.
            AccessLevelChangeCode ans = conn.connect()
            .changeActivityAccessLevel(callbackDevice, device,
                                       activtyToken, accessLevel);
            return ans;
        } catch (WPTException e) {
            // Only WPTException is swallowed, so a null return signals a connection failure, while
            // a failure reported during the remote call arrives as an exception.
            Log.error(TAG, "Failed to make connection to activity registrar, "
                    + "reason=" + e.getType());
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return null;
    }

    /**
     * Lazy-holder idiom: INSTANCE is created when this nested class is first loaded, which happens
     * in getInstance.
     */
    private static class SingletonHolder {
        public static final ActivityRegistrarUtil INSTANCE = new ActivityRegistrarUtil();
    }
}

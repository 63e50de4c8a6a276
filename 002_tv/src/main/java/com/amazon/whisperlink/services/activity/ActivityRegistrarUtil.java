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

/**
 * Convenience methods for using {@link ActivityRegistrar}
 */
public class ActivityRegistrarUtil {
    private static final String TAG = "ActivityRegistrarUtil";

    /**
     * The holder class is loaded only on the first getInstance() call, so the instance is created
     * lazily and the JVM's class initialization makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        public static final ActivityRegistrarUtil INSTANCE = new ActivityRegistrarUtil();
    }

    public static ActivityRegistrarUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ActivityRegistrarUtil() {
    }

    /**
     * Builds a fresh Description on every call, so callers may change the returned object without
     * affecting later connections. Access level is LOCAL, and both version and minimum supported
     * version are 1.
     */
    public Description getActivityRegistrarServiceDescription() {
        Description registrarDescription = new Description();
        registrarDescription.sid = "amzn.act.reg";
        registrarDescription.friendlyName = "ActivityRegistrar";
        registrarDescription.accessLevel = AccessLevel.LOCAL.getValue();
        registrarDescription.setVersion((short) 1);
        registrarDescription.setMinSupportedVersion((short) 1);
        return registrarDescription;
    }

    /**
     * Register an activity from the local device
     *
     * @param activity WPActivity which needs to be registered
     */
    public void registerActivity(WPActivity activity) {
        // Only the START perf marker is logged here; no END marker is logged in this class for
        // Activity_Added_E2E.
        Log.perf(TAG, "Activity_Added_E2E", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        // The false flag is passed as given to WhisperLinkUtil.getLocalDevice.
        Device device = WhisperLinkUtil.getLocalDevice(false);
        registerActivity(device, activity);
    }

    /**
     * Register an activity from the local device
     *
     * @param activityKey the basic activity key that needs to be registered
     */
    public void registerActivity(BasicActivityKey activityKey) {
        // Activities built from a bare key are always registered with type DAC.
        WPActivity activity = new WPActivity(activityKey, ActivityType.DAC);
        registerActivity(activity);
    }

    /**
     * Register an activity from the device given as an argument
     *
     * @param device   device from where the activity is being wound
     * @param activity WPActivity which needs to be registered
     */
    public void registerActivity(Device device, WPActivity activity) {
        Connection<ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Client>(getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            ActivityRegistrar.Client client = conn.connect();
            client.registerActivity(device, activity);
        } catch (WPTException e) {
            Log.error(TAG,
                    "Connection to Activity Registrar failed when registering Activity, reason" + e
                            .getType());
            // This return comes before finally, which still runs, so the connection is closed even
            // when connect() fails.
            return;
        } catch (TException e) {
            Log.error(TAG, "Exception when registering an activity: " + activity, e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Deregister an activity
     *
     * @param activityKey the activityKey of the activity that needs to be deregistered
     */
    public void deregisterActivity(BasicActivityKey activityKey) {
        // As with registration, only the START perf marker for Activity_Removed_E2E is logged
        // here.
        Log.perf(TAG, "Activity_Removed_E2E", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        Device device = WhisperLinkUtil.getLocalDevice(false);
        deregisterActivity(device, activityKey);
    }

    /**
     * Deregister an activity
     *
     * @param device      device from where the activity is being wound
     * @param activityKey the activity key of the activity that needs to be deregistered
     */
    public void deregisterActivity(Device device, BasicActivityKey activityKey) {
        Connection<ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Client>(getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            ActivityRegistrar.Client client = conn.connect();
            client.deregisterActivity(device, activityKey);
        } catch (WPTException e) {
            Log.error(TAG,
                    "Connection to Activity Registrar failed when deregistering Activity. Reason :" + e
                            .getType());
            return;
        } catch (TException e) {
            Log.error(TAG, "Exception when deregistering an activity: " + activityKey, e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Searches for activities matching the callback, on all devices, both local and remote.
     *
     * @param callback the callback identifying the searching client
     */
    public List<Device> searchActivities(DeviceCallback callback) {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException(
                    "Both device and callback service needs to be present in the callback: "
                            + WhisperLinkUtil.printDeviceCallback(callback));
        }

        String perfId = "SearchActivitiesOnAllDevices";
        // The END marker is logged in finally, so every START is paired with an END, whether the
        // method returns normally, fails, or returns null.
        Log.perf(TAG, perfId, "Perf Logging", Log.LogHandler.PerfIndicator.START);

        Connection<ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Client>(getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            return conn.connect().searchActivities(callback);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to conneto to activity registrar, reason=" + e.getType());
            return null;
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when searching for activities: CB :"
                            + WhisperLinkUtil.printDeviceCallback(callback), e);
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
            Log.perf(TAG, perfId, "Perf Logging", Log.LogHandler.PerfIndicator.END);
        }
    }

    /**
     * Change the access level of the given activity.
     *
     * @param origin      origin of the access level change activity. If this is null, then the
     *                    device
     *                    requesting the change will be used.
     * @param activityKey the activityKey of the activity that needs to be changed
     * @param accessLevel Access level of the activity in the registration tree.
     * @return accessLevelChangeCode
     */
    public AccessLevelChangeCode changeActivityAccessLevel(Device origin,
            BasicActivityKey activityKey, ActivityAccessLevel accessLevel) throws TException {
        Device device = WhisperLinkUtil.getLocalDevice(false);
        return changeActivityAccessLevel(origin, device, activityKey, accessLevel);
    }

    /**
     * Change the access level of the given activity.
     *
     * @param origin      origin of the access level change activity. If this is null, then
     *                    the device requesting the change service will be used.
     * @param device      device where the registerer activity is present
     * @param activityKey the activity key of the activity that needs to be changed
     * @param accessLevel Access level of the activity in the registration tree.
     * @return accessLevelChangeCode
     */
    public AccessLevelChangeCode changeActivityAccessLevel(Device origin, Device device,
            BasicActivityKey activityKey, ActivityAccessLevel accessLevel) throws TException {

        Connection<ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Client>(getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            ActivityRegistrar.Client client = conn.connect();
            return client
                    .changeActivityAccessLevel(origin, device, activityKey, accessLevel);
        } catch (WPTException e) {
            // Null here means the registrar could not be reached, not an AccessLevelChangeCode
            // from the registrar.
            Log.error(TAG, "Failed to make connection to activity registrar, reason=" + e.getType());
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * Adds a subscription for activities matching the callback.
     *
     * @param callback            the subscription callback, containing WPEN id that will be used
     *                            when searching for activities
     * @param autoRenewalOnSuccess set to true to automatically renew a subscription on success
     * @return the subscribe reply
     */
    public ActivitySubscription subscribeToChanges(DeviceCallback callback,
            boolean autoRenewalOnSuccess) {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException(
                    "Both device and callback service needs to be present in the callback: "
                            + WhisperLinkUtil.printDeviceCallback(callback));
        }
        Connection<ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Client>(getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            ActivityRegistrar.Client client = conn.connect();
            ActivityRegistrarSubscription subscribeReply = client.subscribeToChanges(callback);
            // Either the reply or its returnCode may be null, so both are checked before
            // getValue() is read for the log.
            Log.info(TAG, "Subscription reply :" + subscribeReply + ": code :" + (
                    subscribeReply != null && subscribeReply.returnCode != null
                            ? subscribeReply.returnCode.getValue() : null));
            boolean autoRenew =
                    autoRenewalOnSuccess && subscribeReply != null && SubscriptionCode.SUCCESS
                            .equals(subscribeReply.returnCode);
            return new ActivitySubscription(subscribeReply, autoRenew, callback);
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when subscribing to changes: CB :"
                            + WhisperLinkUtil.printDeviceCallback(callback), e);
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Requests a renewal of all subscription instances associated with the provided callback.
     *
     * @param callback callback pointing to the device description. Only renewal of subscriptions
     *                 coming from this device will be queried.
     * @return the subscribe reply
     */
    public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException(
                    "Both device and callback service needs to be present in the callback: "
                            + WhisperLinkUtil.printDeviceCallback(callback));
        }
        Connection<ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Client>(getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            ActivityRegistrar.Client client = conn.connect();
            ActivityRegistrarSubscription subscribeReply = client.renewSubscriptions(callback);
            Log.info(TAG, "Subscription reply for renewal :" + subscribeReply);
            return subscribeReply;
        } catch (WPTException e) {
            Log.error(TAG,
                "Connection to Registrar failed when renewing subscriptions, reason="
                + e.getType());
            return null;
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when renewing subscriptions : CB :"
                            + WhisperLinkUtil.printDeviceCallback(callback), e);
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Requests a cancellation of all subscription instances associated with the provided callback.
     *
     * @param callback callback pointing to the device description. Only subscriptions
     *                 coming from this device will be cancelled.
     */
    public void cancelSubscriptions(DeviceCallback callback) {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException(
                    "Both device and callback service needs to be present in the callback: "
                            + WhisperLinkUtil.printDeviceCallback(callback));
        }
        Connection<ActivityRegistrar.Client> conn = null;
        try {
            conn = new Connection<ActivityRegistrar.Client>(getActivityRegistrarServiceDescription(),
                    new ActivityRegistrar.Client.Factory());
            ActivityRegistrar.Client client = conn.connect();
            client.cancelSubscriptions(callback);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to make connection to activity registrar, reason="
                    + e.getType());
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when cancelling subscriptions : CB :"
                            + WhisperLinkUtil.printDeviceCallback(callback), e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
}

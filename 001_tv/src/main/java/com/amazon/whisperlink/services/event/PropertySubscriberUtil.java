package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.service.event.PropertySubscriptionManager;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Utility class to communicate with PropertySubscriptionManager Service.
 * Each call opens a connection to the PropertySubscriptionManager Service
 * and closes it when the call is done.
 * <br>
 * For use cases, consider the following<br>
 * Use case - A - The caller wants to use PropertySubscriptionManager to control
 * how it receives property notifications.<br>
 * Use case - B - The caller wants to use PropertySubscriptionManager to control
 * how it receives property notifications and requires the subscription to be renewed
 * indefinitely.<br>
 * Use case - C - The caller wants to use PropertySubscriptionManager to control
 * how it receives property notifications and requires the subscription to be
 * canceled.<br>
 */
public class PropertySubscriberUtil {
    private static final String TAG = "WPEN.PropertySubscriberUtil";

    /**
     * Subscribe to a device property.
     * Use case covers - A, B, C
     *
     * @param callback      : The callback that handles property notification
     * @param device        : The device to subscribe to
     * @param publisher     : The publisher to subscribe to
     * @param propSubsInfos : The property to subscribe to
     * @param autocontrol   : Flag to indicate if automatic subscription management is required or caller has to manage the subscriptions manually
     * @return Subscription: Indicating status and details of subscription
     */
    public static Subscription subscribe(DeviceCallback callback, Device device, Description publisher, List<PropertySubscriptionInfo> propSubsInfos, boolean autocontrol) {
        Log.debug(TAG, "Subscribing to publisher :" + publisher + ": callback :" + WhisperLinkUtil.printDeviceCallback(callback) + ": publisher Device :" + WhisperLinkUtil.printDeviceUuid(device) + ": properties :" + propSubsInfos);

        // The result starts as NO_PROPERTIES_SUBSCRIBED so that every early or failed return
        // carries a result; each failure path only sets the reason.
        SubscriptionReply result = new SubscriptionReply();
        result.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
        // All four inputs are checked before any connection is opened. A null renewer is passed,
        // so Subscription builds its own non-auto renewer whenever the device is non-null.
        if (!WPENValidationUtil.isDeviceValid(device)
                || !WPENValidationUtil.isPublisherValid(publisher)
                || !WPENValidationUtil.arePropertiesInfoValid(propSubsInfos)
                || !WPENValidationUtil.isCallbackValid(callback)) {
            Log.error(TAG,
                    "subscribe: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(device)
                            + ": Publisher :" + publisher
                            + ": Properties Info :" + propSubsInfos
                            + ": callback :" + WhisperLinkUtil.printDeviceCallback(callback));
            result.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(result, null, device, publisher);
        }

        // Each call opens its own connection and closes it in the finally block, so nothing is
        // held between calls.
        Connection<PropertySubscriptionManager.Client> wconn =
                new Connection<PropertySubscriptionManager.Client>(device,
                        getPropertySubscriptionManagerDescription(),
                        new PropertySubscriptionManager.Client.Factory());
        PropertySubscriptionManager.Client client = null;
        try {
            client = wconn.connect();
            // On success the local reply is replaced by the service's reply. If connect() or the
            // call throws, the initial reply is kept.
            result = client.subscribeListener(publisher, callback, propSubsInfos);
        } catch (WPTException wpte) {
            Log.error(TAG, "Failed to subscribe callback, reason=" + wpte.getType());
            result.setReason(SubscriptionResultReason.DEVICE_UNREACHABLE);
        } catch (TException te) {
            Log.error(TAG, "Failed to subscribe callback", te);
            result.setReason(SubscriptionResultReason.DEVICE_UNREACHABLE);
        } finally {
            // This runs even when connect() threw.
            wconn.close();
        }

        // The result and reason of a service reply can be null, hence the guards before
        // getValue().
        Log.info(TAG, "Obtained Subscription reply :" + result + ": result :"
                + (result.result != null ? result.result.getValue() : null)
                + ": reason :" +
                (result.reason != null ? result.reason.getValue() : null));

        WPENSubscriptionRenewer renewer = null;
        // Automatic renewal starts only for a full subscription: autocontrol must be set and the
        // reply must say both ALL_PROPERTIES_SUBSCRIBED and ALL_PROPERTIES_AVAILABLE. A partial
        // subscription gets the non-auto renewer built by Subscription.
        if (autocontrol && SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED.equals(result.result)
                && SubscriptionResultReason.ALL_PROPERTIES_AVAILABLE.equals(result.reason)) {
            Log.info(TAG, "Settting up subscription manager automatically");
            renewer = new WPENSubscriptionRenewer(result.subscriptionId, result.expirationTimeInMillis, device, true);
        }
        return new Subscription(result,
                renewer,
                device, publisher);
    }

    /**
     * Subscribe to a device property.
     *
     * @param callback      : The callback that handles property notification
     * @param device        : The device to subscribe to
     * @param publisher     : The publisher to subscribe to
     * @param activityId : Application's Activity Id
     * @param propSubsInfos : The property to subscribe to
     * @param autocontrol   : Flag to indicate if automatic subscription management is required or caller has to manage the subscriptions manually
     * @return Subscription: Indicating status and details of subscription
     */
    public static Subscription subscribe(DeviceCallback callback, Device device, Description publisher, String activityId, List<PropertySubscriptionInfo> propSubsInfos, boolean autocontrol) {
        // Only the publisher is checked here because its sid is read before delegating. The
        // delegate validates the device, properties and callback.
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "subscribe: Invalid Publisher :" + publisher);
            SubscriptionReply reply = new SubscriptionReply();
            reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(reply, null, device, publisher);
        }
        // The sid is set on a new Description, so the caller's publisher keeps its own sid.
        Description publisherWithContext = new Description(publisher);
        // The sid sent to the service is the one getWPENId derives from the publisher sid and
        // activityId. Subscription.getPublisher() returns this derived publisher, not the
        // caller's.
        publisherWithContext.sid = WhisperLinkUtil.getWPENId(publisherWithContext.sid, activityId);
        return subscribe(callback, device, publisherWithContext, propSubsInfos, autocontrol);
    }

    /**
     * Subscribes to a device property.
     * Use case covers - A, B, C
     *
     * @param callback         : The callback that handles property notification
     * @param device           : The device to subscribe to
     * @param publisher        : The publisher to subscribe to
     * @param propertySubsInfo : The propertye to subscribe to
     * @param autocontrol      : Flag to indicate if automatic subscription management is required or caller has to manage the subscriptions manually
     * @return Subscription: Indicating status and details of subscription
     */
    public static Subscription subscribe(DeviceCallback callback, Device device, Description publisher, PropertySubscriptionInfo propertySubsInfo, boolean autocontrol) {
        // The single info becomes a one-element list. A null info is not rejected here; it is left
        // to arePropertiesInfoValid in the list overload.
        List<PropertySubscriptionInfo> propSubsInfos = new ArrayList<PropertySubscriptionInfo>();
        propSubsInfos.add(propertySubsInfo);
        return subscribe(callback, device, publisher, propSubsInfos,
                autocontrol);
    }

    /**
     * Subscribe to a device property.
     *
     * @param callback         : The callback that handles property notification
     * @param device           : The device to subscribe to
     * @param publisher        : The publisher to subscribe to
     * @param activityId : Application's Activity Id
     * @param propertySubsInfo : The propertye to subscribe to
     * @param autocontrol      : Flag to indicate if automatic subscription management is required or caller has to manage the subscriptions manually
     * @return Subscription: Indicating status and details of subscription
     */
    public static Subscription subscribe(DeviceCallback callback, Device device, Description publisher, String activityId, PropertySubscriptionInfo propertySubsInfo, boolean autocontrol) {
        // Same check as the list overload: the publisher's sid is read below, so it is validated
        // before delegating.
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "subscribe: Invalid Publisher :" + publisher);
            SubscriptionReply reply = new SubscriptionReply();
            reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(reply, null, device, publisher);
        }
        Description publisherWithContext = new Description(publisher);
        publisherWithContext.sid = WhisperLinkUtil.getWPENId(publisherWithContext.sid, activityId);
        return subscribe(callback, device, publisherWithContext, propertySubsInfo, autocontrol);
    }

    /**
     * Subscribe to all the available device properties.
     * Use case covers - A, B, C
     *
     * @param callback    : The callback that handles property notification
     * @param device      : The device to subscribe to
     * @param publisher   : The publisher to subscribe to
     * @param autocontrol : Flag to indicate if automatic subscription management is required or caller has to manage the subscriptions manually
     * @return Subscription: Indicating status and details of subscription
     */
    public static Subscription subscribeToAllProperties(DeviceCallback callback, Device device, Description publisher, boolean autocontrol) {
        // A single info with the key "com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES" requests
        // every available property instead of naming each one.
        PropertySubscriptionInfo propertySubsInfo = new PropertySubscriptionInfo("com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES");
        return subscribe(callback, device, publisher, propertySubsInfo,
                autocontrol);
    }

    /**
     * Subscribe to all the available device properties.
     *
     * @param callback    : The callback that handles property notification
     * @param device      : The device to subscribe to
     * @param publisher   : The publisher to subscribe to
     * @param activityId : Application's Activity Id
     * @param autocontrol : Flag to indicate if automatic subscription management is required or caller has to manage the subscriptions manually
     * @return Subscription: Indicating status and details of subscription
     */
    public static Subscription subscribeToAllProperties(DeviceCallback callback, Device device, Description publisher, String activityId, boolean autocontrol) {
        // This goes through the activityId overload so the publisher sid gets the activity
        // context.
        PropertySubscriptionInfo propertySubsInfo = new PropertySubscriptionInfo("com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES");
        return subscribe(callback, device, publisher, activityId, propertySubsInfo, autocontrol);
    }

    /**
     * Renew a subscription.
     * Use case covers - A, B
     *
     * @param device         : The device to subscribe to
     * @param subscriptionId : The subscription identifier
     */
    public static SubscriptionReply renewSubscription(Device device, String subscriptionId) {
        // This stays null when the connection or the Thrift call fails, so callers must null-check
        // the returned reply.
        SubscriptionReply reply = null;
        Connection<PropertySubscriptionManager.Client> wconn =
                new Connection<PropertySubscriptionManager.Client>(device,
                        getPropertySubscriptionManagerDescription(),
                        new PropertySubscriptionManager.Client.Factory());
        PropertySubscriptionManager.Client client = null;

        try {
            client = wconn.connect();
            reply = client.renewSubscription(subscriptionId);
        } catch (WPTException wpte) {
            Log.error(TAG, "Failed to subscription, reason=" + wpte.getType());
        } catch (TException te) {
            Log.error(TAG, "Failed to review subscription", te);
        } finally {
            wconn.close();
        }

        return reply;
    }

    /**
     * Cancel a subscription
     * Use case covers - C
     *
     * @param device         : The device to subscribe to
     * @param subscriptionId : The subscription identifier
     * @return ResultCode : The result of operation
     */
    public static ResultCode cancelSubscription(Device device, String subscriptionId) {
        // Any connection or Thrift failure returns UNSUCCESSFUL.
        ResultCode result = ResultCode.UNSUCCESSFUL;
        Connection<PropertySubscriptionManager.Client> wconn =
                new Connection<PropertySubscriptionManager.Client>(device,
                        getPropertySubscriptionManagerDescription(),
                        new PropertySubscriptionManager.Client.Factory());
        PropertySubscriptionManager.Client client = null;
        try {
            client = wconn.connect();
            result = client.cancelSubscription(subscriptionId);
        } catch (WPTException wpte) {
            Log.error(TAG, "Failed to cancel subscription, reason=" + wpte.getType());
        } catch (TException te) {
            Log.error(TAG, "Failed to cancel subscription", te);
        } finally {
            wconn.close();
        }

        return result;
    }

    /**
     * Get the description for PropertySubscriptionManager service.  This description
     * can be used to get the service port and communicate with the PropertySubscriptionManager
     * service on target device.
     *
     * @return Description for PropertySubscriptionManager service.
     */
    public static Description getPropertySubscriptionManagerDescription() {
        // Every method in this class connects using this description, with the sid "amzn.wpen.sub"
        // and access level ALL.
        Description d = new Description();
        d.sid = "amzn.wpen.sub";
        d.accessLevel = AccessLevel.ALL.getValue();
        return d;
    }
}

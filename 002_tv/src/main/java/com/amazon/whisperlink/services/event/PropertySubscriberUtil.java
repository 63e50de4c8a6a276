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
 * Static helpers for subscribing to property changes on a publishing device. These connections go
 * to the subscription manager on publishingDevice, not to the local broker. The subscribe
 * overloads always return a Subscription and report failure through its reply.
 */
public class PropertySubscriberUtil {
    private static final String TAG = "WPEN.PropertySubscriberUtil";

    /**
     * Subscribe to publisher of property change notification.
     *
     * @param callback           the callback to be called when property changes
     * @param publishingDevice   the device publishing property
     * @param publisher          the service publisher
     * @param propertySubsInfo   A list of property subscription info
     * @param setUpAutoRenewalOnSuccess set up automatic subscription renewal upon successful subscription
     * @return a Subscription
     */
    public static Subscription subscribe(
            DeviceCallback callback,
            Device publishingDevice,
            Description publisher,
            List<PropertySubscriptionInfo> propertySubsInfo,
            boolean setUpAutoRenewalOnSuccess) {
        Log.debug(TAG, "Subscribing to publisher :" + publisher +
                ": callback :" + WhisperLinkUtil.printDeviceCallback(callback) + ": publisher Device :" +
                WhisperLinkUtil.printDeviceUuid(publishingDevice) + ": properties :" + propertySubsInfo);

        // The reply starts as NO_PROPERTIES_SUBSCRIBED, so every failure path returns that result.
        // Only a successful remote call replaces the whole reply.
        SubscriptionReply result = new SubscriptionReply();
        result.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);

        // All four inputs are checked before any connection is opened. Any failure gives
        // INVALID_PARAMS and no renewer.
        if (WPENValidationUtil.isDeviceValid(publishingDevice) &&
                WPENValidationUtil.isPublisherValid(publisher) &&
                WPENValidationUtil.arePropertiesInfoValid(propertySubsInfo) &&
                WPENValidationUtil.isCallbackValid(callback)) {
            // Targets publishingDevice rather than the local device.
            Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client> connection = new Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client>(
                    publishingDevice, getPropertySubscriptionManagerDescription(),
                    new PropertySubscriptionManager.Client.Factory());
            try {
                PropertySubscriptionManager.Iface client = connection.connect();
                // On success the remote reply, including its subscriptionId and
                // expirationTimeInMillis, replaces the default one.
                result = client.subscribeListener(publisher, callback, propertySubsInfo);
            } catch (WPTException e) {
                Log.error(TAG, "Failed to subscribe callback, reason=" + e.getType());
                // A transport failure keeps NO_PROPERTIES_SUBSCRIBED and sets DEVICE_UNREACHABLE.
                // Both catch paths set the same reason.
                result.setReason(SubscriptionResultReason.DEVICE_UNREACHABLE);
            } catch (TException e) {
                Log.error(TAG, "Failed to subscribe callback", e);
                result.setReason(SubscriptionResultReason.DEVICE_UNREACHABLE);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }

            // Checks result and reason for null before reading them, because the reply may leave
            // either unset.
            Log.info(TAG, "Obtained Subscription reply :" + result +
                    ": result :" + ((result.result != null) ? result.result.getValue() : null) +
                    ": reason :" + ((result.reason != null) ? result.reason.getValue() : null));

            WPENSubscriptionRenewer subscriptionRenewer = null;
            // Auto-renewal is set up only when the caller asked for it and the reply is both
            // ALL_PROPERTIES_SUBSCRIBED and ALL_PROPERTIES_AVAILABLE. A partial subscription gets
            // no renewer, and the caller must renew it.
            if (setUpAutoRenewalOnSuccess && result != null &&
                    SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED.equals(result.result) &&
                    SubscriptionResultReason.ALL_PROPERTIES_AVAILABLE.equals(result.reason)) {
                Log.info(TAG, "Settting up subscription manager automatically");
                // The renewer takes the subscription id and expiry from the reply and targets the
                // same publishing device.
                subscriptionRenewer = new WPENSubscriptionRenewer(result.subscriptionId,
                        result.expirationTimeInMillis, publishingDevice, true);
            }

            // The returned Subscription holds the publisher as passed in. For activity overloads
            // that is the copy with the rewritten sid.
            return new Subscription(result, subscriptionRenewer, publishingDevice, publisher);

        } else {
            Log.error(TAG, "subscribe: Invalid parameter(s). All Params : Device :" +
                    WhisperLinkUtil.printDeviceUuid(publishingDevice) + ": Publisher :" + publisher + ": Properties Info :" + propertySubsInfo +
                    ": callback :" + WhisperLinkUtil.printDeviceCallback(callback));
            result.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(result, null, publishingDevice, publisher);
        }
    }

    /**
     * Subscribe to publisher of property change notification.
     *
     * @param callback           the callback to be called when property changes
     * @param publishingDevice   the device publishing property
     * @param publisher          the service publisher
     * @param activityId          the activityId of the publisher
     * @param propertySubsInfo   A list of property subscription info
     * @param setUpAutoRenewalOnSuccess set up automatic subscription renewal upon successful subscription
     * @return a Subscription
     */
    public static Subscription subscribe(
            DeviceCallback callback,
            Device publishingDevice,
            Description publisher,
            String activityId,
            List<PropertySubscriptionInfo> propertySubsInfo,
            boolean setUpAutoRenewalOnSuccess) {
        // The publisher is validated before copying because the sid rewrite below reads
        // publisher.sid. On failure, activityId is never used and the original publisher is
        // returned in the Subscription.
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "subscribe: Invalid Publisher :" + publisher);
            SubscriptionReply result = new SubscriptionReply();
            result.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            result.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(result, null, publishingDevice, publisher);
        }

        // Copying keeps the caller's Description unchanged while sid is replaced with the value
        // from getWPENId.
        Description wpenSvc = new Description(publisher);
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        return subscribe(callback, publishingDevice, wpenSvc, propertySubsInfo, setUpAutoRenewalOnSuccess);
    }

    /**
     * Subscribe to publisher of property change notification.
     *
     * @param callback            the callback to be called when property changes
     * @param publishingDevice    the device publishing property
     * @param publisher           the service publisher
     * @param propertySubsInfo    A property subscription info
     * @param setUpAutoRenewalOnSuccess set up automatic subscription renewal upon successful subscription
     * @return a Subscription
     */
    public static Subscription subscribe(
            DeviceCallback callback,
            Device publishingDevice,
            Description publisher,
            PropertySubscriptionInfo propertySubsInfo,
            boolean setUpAutoRenewalOnSuccess) {
        // A single info is wrapped in a list. A null info becomes a one-element list holding null,
        // which is left to arePropertiesInfoValid to reject.
        List<PropertySubscriptionInfo> propertySubsInfoList =
                new ArrayList<PropertySubscriptionInfo>();

        propertySubsInfoList.add(propertySubsInfo);

        return subscribe(callback, publishingDevice, publisher, propertySubsInfoList, setUpAutoRenewalOnSuccess);
    }

    /**
     * Subscribe to publisher of property change notification.
     *
     * @param callback            the callback to be called when property changes
     * @param publishingDevice    the device publishing property
     * @param publisher           the service publisher
     * @param activityId          the activityId of the publisher
     * @param propertySubsInfo    A property subscription info
     * @param setUpAutoRenewalOnSuccess set up automatic subscription renewal upon successful subscription
     * @return a Subscription
     */
    public static Subscription subscribe(
            DeviceCallback callback,
            Device publishingDevice,
            Description publisher,
            String activityId,
            PropertySubscriptionInfo propertySubsInfo,
            boolean setUpAutoRenewalOnSuccess) {

        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "subscribe: Invalid Publisher :" + publisher);
            SubscriptionReply result = new SubscriptionReply();
            result.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            result.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(result, null, publishingDevice, publisher);
        }

        Description wpenSvc = new Description(publisher);
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        return subscribe(callback, publishingDevice, wpenSvc, propertySubsInfo, setUpAutoRenewalOnSuccess);
    }

    /**
     * Subscribe to all properties of a publisher
     *
     * @param callback            The callback to be called when a property changes
     * @param publishingDevice    The device publishing the property
     * @param publisher           The service publisher
     * @param setUpAutoRenewalOnSuccess set up automatic subscription renewal upon successful subscription
     * @return A subscription object
     */
    public static Subscription subscribeToAllProperties(DeviceCallback callback,
                                                        Device publishingDevice, Description publisher, boolean setUpAutoRenewalOnSuccess) {

        // The name "com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES" is sent as one ordinary
        // PropertySubscriptionInfo. Whether it covers every property is up to the remote side.
        return subscribe(callback, publishingDevice, publisher,
                new PropertySubscriptionInfo("com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES"),
                setUpAutoRenewalOnSuccess);
    }

    /**
     * Subscribe to all properties from an activity
     *
     * @param callback            The callback to be called when a property changes
     * @param publishingDevice    The device publishing the property
     * @param publisher           The service publisher
     * @param activityId          The activityId of the property publisher
     * @param setUpAutoRenewalOnSuccess set up automatic subscription renewal upon successful subscription
     * @return A subscription object
     */
    public static Subscription subscribeToAllProperties(DeviceCallback callback,
                                                        Device publishingDevice, Description publisher, String activityId,
                                                        boolean setUpAutoRenewalOnSuccess) {

        return subscribe(callback, publishingDevice, publisher, activityId,
                new PropertySubscriptionInfo("com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES"),
                setUpAutoRenewalOnSuccess);
    }

    /**
     * Renew the subscription
     *
     * @param publisherDevice     The publisher Device
     * @param subscriptionId      Subscription ID
     * @return The subscription reply, or null on failure
     */
    public static SubscriptionReply renewSubscription(Device publisherDevice,
                                                      String subscriptionId) {

        // Stays null if the connection or the remote call fails, so callers must check the reply
        // for null.
        SubscriptionReply result = null;
        Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client> connection = null;
        try {
            connection = new Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client>(publisherDevice,
                    getPropertySubscriptionManagerDescription(),
                    new PropertySubscriptionManager.Client.Factory());

            // Renewal opens its own connection to publisherDevice on every call. It does not reuse
            // the connection used to subscribe.
            PropertySubscriptionManager.Iface client = connection.connect();
            result = client.renewSubscription(subscriptionId);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to subscription, reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to review subscription", e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        return result;
    }

    /**
     * cancel the subscription
     *
     * @param publisherDevice     The publisher Device
     * @param subscriptionId      Subscription ID
     * @return A result code
     */
    public static ResultCode cancelSubscription(Device publisherDevice,
                                                String subscriptionId) {

        // Returned unchanged when the connection or the remote call fails.
        ResultCode result = ResultCode.UNSUCCESSFUL;
        Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client> connection = null;
        try {
            connection = new Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client>(publisherDevice,
                    getPropertySubscriptionManagerDescription(),
                    new PropertySubscriptionManager.Client.Factory());

            PropertySubscriptionManager.Iface client = connection.connect();
            result = client.cancelSubscription(subscriptionId);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to cancel subscription, reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to cancel subscription", e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        return result;
    }

    /**
     * This description uses AccessLevel.ALL, while the broker description uses LOCAL. The
     * subscription manager is reached on the publishing device, which may be another device. A new
     * Description is built on every call.
     */
    public static Description getPropertySubscriptionManagerDescription() {
        Description desc = new Description();
        desc.sid = "amzn.wpen.sub";
        desc.accessLevel = AccessLevel.ALL.getValue();
        return desc;
    }
}

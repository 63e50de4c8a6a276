/*
 * Static helpers let a publishing service talk to the local property broker service. They register
 * its properties (plain or extended), report changed property values, and drop all of its
 * registrations. Each overload that passes its own checks ends in one of four core methods:
 * propertiesChanged, deregisterAllProperties, registerProperties or registerExtendedProperties, in
 * each case the form that takes a Device. A core method validates its inputs, opens a new
 * Connection to the broker from getPropertyBrokerServiceDescription, makes one Thrift call and
 * closes the connection in a finally block. Overloads without a Device pass
 * WhisperLinkUtil.getLocalDevice(false), and overloads with an activityId first swap the
 * publisher's sid for WhisperLinkUtil.getWPENId(sid, activityId) on a copy.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyBroker;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Holds no state besides the log tag, so calls from different threads share nothing in this class;
 * each broker call uses its own Connection.
 */
public class WPENPublisherUtil {

    private static final String TAG = "WPENPublisherUtil";

    /**
     * Builds a new Description on every call, so a caller that changes the returned object cannot
     * alter the target of later broker connections. LOCAL access level together with the fixed sid
     * is what every Connection in this class is opened against.
     */
    public static Description getPropertyBrokerServiceDescription() {
        Description serviceDescription = new Description();
        serviceDescription.sid = "amzn.wpen.brok";
        serviceDescription.accessLevel = AccessLevel.LOCAL.getValue();
        return serviceDescription;
    }

    /**
     * Fills in the local device from getLocalDevice(false); whether that device is acceptable is
     * decided later by isDeviceValid in the core propertiesChanged.
     */
    public static ResultCode propertyChanged(Description serviceDescription, Property property) {
        return propertyChanged(serviceDescription, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Wraps the single property in a one-element list so the core method's list validation and
     * Thrift call serve both the single and the batch case. A null property becomes a list holding
     * null, and whether that passes is up to arePropertiesValid.
     */
    public static ResultCode propertyChanged(Description serviceDescription, Property property, Device device) {
        List<Property> list = new ArrayList(1);
        list.add(property);
        return propertiesChanged(serviceDescription, list, device);
    }

    public static ResultCode propertyChanged(Description serviceDescription, String activityId, Property property) {
        return propertyChanged(serviceDescription, activityId, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Checks the publisher before copying because getWPENId reads its sid. The core method
     * validates the rewritten description again, together with the device and the list.
     */
    public static ResultCode propertyChanged(Description serviceDescription, String activityId, Property property, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "propertyChanged: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        // Works on a copy so the caller's Description keeps its own sid after the activity-scoped
        // id is written in.
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        List<Property> list = new ArrayList(1);
        list.add(property);
        return propertiesChanged(newDescription, list, device);
    }

    public static ResultCode propertiesChanged(Description serviceDescription, List<Property> properties) {
        return propertiesChanged(serviceDescription, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Core path for value updates. The three checks short-circuit left to right: device, then
     * publisher, then properties. Any failure logs at debug level and returns
     * UNSUCCESSFUL_INVALID_PARAMS before a connection is created, so invalid input never reaches
     * the broker.
     */
    public static ResultCode propertiesChanged(Description serviceDescription, List<Property> properties, Device device) {
        if (!WPENValidationUtil.isDeviceValid(device) || !WPENValidationUtil.isPublisherValid(serviceDescription) || !WPENValidationUtil.arePropertiesValid(properties)) {
            Log.debug(TAG, "publisherPropertiesChanged: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(device) + ": Publisher :" + serviceDescription + ": Properties :" + properties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        // A new Connection is built per call; nothing is pooled or reused, so each update pays for
        // its own connect and close.
        Connection pBrokerConnection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            // connect() yields the client built by PropertyBroker.Client.Factory, cast to the
            // broker interface. The broker's own ResultCode is returned as is, and the finally
            // block still runs before the value leaves the method.
            ResultCode resultCode = ((PropertyBroker.Iface) pBrokerConnection.connect()).publisherPropertiesChanged(serviceDescription, properties, device);
            return resultCode;
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when connecting to Property Broker when updating properties, reason=" + e.getType());
        } catch (TException e2) {
            Log.error(TAG, "Exception when connecting to Property Broker to update properties, service=" + serviceDescription.sid);
        } finally {
            // Runs on success, on either caught exception and on any unchecked exception, so the
            // connection is released on every exit path.
            pBrokerConnection.close();
        }
        // Reached only after one of the two caught exceptions. Callers can tell a transport
        // failure (UNSUCCESSFUL) from bad input (UNSUCCESSFUL_INVALID_PARAMS) and from whatever
        // the broker itself answered.
        return ResultCode.UNSUCCESSFUL;
    }

    public static ResultCode propertiesChanged(Description serviceDescription, String activityId, List<Property> properties) {
        return propertiesChanged(serviceDescription, activityId, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Batch form of the activity-scoped update. It validates the publisher, copies it with the
     * activity sid, and leaves device and list checks to the core method.
     */
    public static ResultCode propertiesChanged(Description serviceDescription, String activityId, List<Property> properties, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "propertiesChanged: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        return propertiesChanged(newDescription, properties, device);
    }

    public static ResultCode deregisterAllProperties(Description serviceDescription) {
        return deregisterAllProperties(serviceDescription, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Core path for removing every property of a publisher on a device. There is no property list
     * here, so only the device and publisher are checked before connecting.
     */
    public static ResultCode deregisterAllProperties(Description serviceDescription, Device device) {
        if (!WPENValidationUtil.isDeviceValid(device) || !WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerProperties: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(device) + ": Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Connection pBrokerConnection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            // Passes the publisher description, possibly already carrying an activity-scoped sid,
            // so the broker removes only registrations made under that exact id.
            ResultCode resultCode = ((PropertyBroker.Iface) pBrokerConnection.connect()).deregisterAllProperties(serviceDescription, device);
            return resultCode;
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when deregister properties from service, service=" + serviceDescription.sid + ", reason=" + e.getType());
        } catch (TException e2) {
            Log.error(TAG, "Failed to deregister properties from service, service=" + serviceDescription.sid);
        } finally {
            pBrokerConnection.close();
        }
        // As in the other core methods, this generic failure is returned only when connecting or
        // the remote call threw a caught exception.
        return ResultCode.UNSUCCESSFUL;
    }

    public static ResultCode deregisterAllProperties(Description serviceDescription, String activityId) {
        return deregisterAllProperties(serviceDescription, activityId, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * The activity-scoped removal copies the publisher and rewrites its sid. Registrations made
     * under one activityId are therefore removed by passing that same activityId.
     */
    public static ResultCode deregisterAllProperties(Description serviceDescription, String activityId, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "deregisterAllProperties: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        return deregisterAllProperties(newDescription, device);
    }

    public static ResultCode registerPropertyWithName(Description serviceDescription, String propertyName) {
        return registerPropertyWithName(serviceDescription, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * A null name is rejected here with a warning. Wrapping it would otherwise produce a list
     * whose only entry is null, which this method refuses to send on.
     */
    public static ResultCode registerPropertyWithName(Description serviceDescription, String propertyName, Device device) {
        if (propertyName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        List<String> propertyNames = new ArrayList(1);
        propertyNames.add(propertyName);
        return registerPropertiesWithName(serviceDescription, propertyNames, device);
    }

    public static ResultCode registerPropertyWithName(Description serviceDescription, String activityId, String propertyName) {
        return registerPropertyWithName(serviceDescription, activityId, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Validates and rewrites the sid, then delegates to the plain single-name overload, which does
     * the null-name check and wraps the name in a list.
     */
    public static ResultCode registerPropertyWithName(Description serviceDescription, String activityId, String propertyName, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerPropertyWithName: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        return registerPropertyWithName(newDescription, propertyName, device);
    }

    public static ResultCode registerPropertiesWithName(Description serviceDescription, List<String> propertyNames) {
        return registerPropertiesWithName(serviceDescription, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Turns each name into a Property whose value is null, so only names are registered. A null
     * list is rejected, but null entries inside it are kept here and become Property(null, null),
     * leaving their fate to arePropertiesValid. An empty list passes through as an empty property
     * list.
     */
    public static ResultCode registerPropertiesWithName(Description serviceDescription, List<String> propertyNames, Device device) {
        List<Property> properties = new ArrayList();
        if (propertyNames == null) {
            Log.warning(TAG, "Property Names are null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        for (String propertyName : propertyNames) {
            properties.add(new Property(propertyName, null));
        }
        return registerProperties(serviceDescription, properties, device);
    }

    public static ResultCode registerPropertiesWithName(Description serviceDescription, String activityId, List<String> propertyNames) {
        return registerPropertiesWithName(serviceDescription, activityId, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Same pattern as the other activity overloads: publisher check, copy with the activity sid,
     * then the plain batch-name method.
     */
    public static ResultCode registerPropertiesWithName(Description serviceDescription, String activityId, List<String> propertyNames, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerPropertiesWithName: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        return registerPropertiesWithName(newDescription, propertyNames, device);
    }

    public static ResultCode registerProperties(Description serviceDescription, List<Property> properties) {
        return registerProperties(serviceDescription, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Core path for plain registration, with the same validate, connect, call and close steps as
     * propertiesChanged. The one difference is the remote method invoked.
     */
    public static ResultCode registerProperties(Description serviceDescription, List<Property> properties, Device device) {
        if (!WPENValidationUtil.isDeviceValid(device) || !WPENValidationUtil.isPublisherValid(serviceDescription) || !WPENValidationUtil.arePropertiesValid(properties)) {
            Log.debug(TAG, "registerProperties: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(device) + ": Publisher :" + serviceDescription + ": Properties :" + properties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Connection pBrokerConnection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            // Sends the full Property objects, values included, so callers of registerProperties
            // can register initial values. The name-based helpers send null values.
            ResultCode resultCode = ((PropertyBroker.Iface) pBrokerConnection.connect()).registerProperties(serviceDescription, properties, device);
            return resultCode;
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when register properties from service, service=" + serviceDescription.sid + ", reason=" + e.getType());
        } catch (TException e2) {
            Log.error(TAG, "Failed to register properties from service, service=" + serviceDescription.sid);
        } finally {
            pBrokerConnection.close();
        }
        // Generic failure, reached only through the WPTException or TException branches above.
        return ResultCode.UNSUCCESSFUL;
    }

    public static ResultCode registerProperties(Description serviceDescription, String activityId, List<Property> properties) {
        return registerProperties(serviceDescription, activityId, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Activity-scoped batch registration. The caller's list is passed on unchanged; only the
     * publisher description is copied.
     */
    public static ResultCode registerProperties(Description serviceDescription, String activityId, List<Property> properties, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerProperties: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        return registerProperties(newDescription, properties, device);
    }

    public static ResultCode registerProperty(Description serviceDescription, Property property) {
        return registerProperty(serviceDescription, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * One-element list around the given property. Unlike the activity overload below, it skips the
     * publisher check here, because the core method performs it anyway.
     */
    public static ResultCode registerProperty(Description serviceDescription, Property property, Device device) {
        List<Property> list = new ArrayList();
        list.add(property);
        return registerProperties(serviceDescription, list, device);
    }

    public static ResultCode registerProperty(Description serviceDescription, String activityId, Property property) {
        return registerProperty(serviceDescription, activityId, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Rewrites the sid and wraps the property itself rather than calling the single-property
     * overload, so the publisher is checked once here and again in the core method.
     */
    public static ResultCode registerProperty(Description serviceDescription, String activityId, Property property, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerProperty: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        List<Property> list = new ArrayList(1);
        list.add(property);
        return registerProperties(newDescription, list, device);
    }

    public static ResultCode registerExtendedProperties(Description serviceDescription, List<Property> properties) {
        return registerExtendedProperties(serviceDescription, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Core path for extended registration. Its checks, connection handling and error results match
     * registerProperties; only the remote call differs.
     */
    public static ResultCode registerExtendedProperties(Description serviceDescription, List<Property> properties, Device device) {
        if (!WPENValidationUtil.isDeviceValid(device) || !WPENValidationUtil.isPublisherValid(serviceDescription) || !WPENValidationUtil.arePropertiesValid(properties)) {
            Log.debug(TAG, "registerProperties: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(device) + ": Publisher :" + serviceDescription + ": Properties :" + properties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Connection pBrokerConnection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            ResultCode resultCode = ((PropertyBroker.Iface) pBrokerConnection.connect()).registerExtendedProperties(serviceDescription, properties, device);
            return resultCode;
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when register properties from service, service=" + serviceDescription.sid + ", reason=" + e.getType());
        } catch (TException e2) {
            Log.error(TAG, "Failed to register properties from service, service=" + serviceDescription.sid);
        } finally {
            pBrokerConnection.close();
        }
        return ResultCode.UNSUCCESSFUL;
    }

    public static ResultCode registerExtendedProperties(Description serviceDescription, String activityId, List<Property> properties) {
        return registerExtendedProperties(serviceDescription, activityId, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Activity-scoped extended batch registration, built the same way as the plain
     * registerProperties activity overload.
     */
    public static ResultCode registerExtendedProperties(Description serviceDescription, String activityId, List<Property> properties, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerExtendedProperties: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        return registerExtendedProperties(newDescription, properties, device);
    }

    public static ResultCode registerExtendedPropertyWithName(Description serviceDescription, String propertyName) {
        return registerExtendedPropertyWithName(serviceDescription, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Rejects a null name before wrapping, like the plain registerPropertyWithName, then goes
     * through the extended batch-name method.
     */
    public static ResultCode registerExtendedPropertyWithName(Description serviceDescription, String propertyName, Device device) {
        if (propertyName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        List<String> propertyNames = new ArrayList(1);
        propertyNames.add(propertyName);
        return registerExtendedPropertiesWithName(serviceDescription, propertyNames, device);
    }

    public static ResultCode registerExtendedPropertyWithName(Description serviceDescription, String activityId, String propertyName) {
        return registerExtendedPropertyWithName(serviceDescription, activityId, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    public static ResultCode registerExtendedPropertyWithName(Description serviceDescription, String activityId, String propertyName, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerExtendedPropertyWithName: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        return registerExtendedPropertyWithName(newDescription, propertyName, device);
    }

    public static ResultCode registerExtendedPropertiesWithName(Description serviceDescription, List<String> propertyNames) {
        return registerExtendedPropertiesWithName(serviceDescription, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Unlike the plain name variant, null entries are skipped. For example, ["a", null, "b"] sends
     * two properties, a and b, each with a null value, and a list holding only nulls is sent as an
     * empty list.
     */
    public static ResultCode registerExtendedPropertiesWithName(Description serviceDescription, List<String> propertyNames, Device device) {
        List<Property> properties = new ArrayList();
        if (propertyNames == null) {
            Log.warning(TAG, "Property Names are null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        for (String propertyName : propertyNames) {
            if (propertyName != null) {
                properties.add(new Property(propertyName, null));
            }
        }
        return registerExtendedProperties(serviceDescription, properties, device);
    }

    public static ResultCode registerExtendedPropertiesWithName(Description serviceDescription, String activityId, List<String> propertyNames) {
        return registerExtendedPropertiesWithName(serviceDescription, activityId, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Validates and rewrites the sid, then hands the unchanged name list to the extended
     * batch-name method, which filters out nulls.
     */
    public static ResultCode registerExtendedPropertiesWithName(Description serviceDescription, String activityId, List<String> propertyNames, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerExtendedPropertiesWithName: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        return registerExtendedPropertiesWithName(newDescription, propertyNames, device);
    }

    public static ResultCode registerExtendedProperty(Description serviceDescription, String activityId, Property property) {
        return registerExtendedProperty(serviceDescription, activityId, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Wraps the single property after rewriting the sid and calls the extended core method
     * directly. The publisher is therefore checked here and again there, while the device and the
     * property list are checked only in the core method.
     */
    public static ResultCode registerExtendedProperty(Description serviceDescription, String activityId, Property property, Device device) {
        if (!WPENValidationUtil.isPublisherValid(serviceDescription)) {
            Log.error(TAG, "registerExtendedProperty: Invalid Publisher :" + serviceDescription);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description newDescription = new Description(serviceDescription);
        newDescription.sid = WhisperLinkUtil.getWPENId(newDescription.sid, activityId);
        List<Property> list = new ArrayList(1);
        list.add(property);
        return registerExtendedProperties(newDescription, list, device);
    }
}

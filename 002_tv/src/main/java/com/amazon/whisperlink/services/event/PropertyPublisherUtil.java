/*
 * Lets a publishing service report its properties to the local property broker service:
 * registering names or values, sending changed values and deregistering them all. Every overload
 * ends in one of four methods, propertiesChanged, deregisterAllProperties, registerProperties and
 * registerExtendedProperties, and each of these opens its own Connection to the broker, makes one
 * Thrift call and closes the connection in a finally block. Overloads with no device pass
 * WhisperLinkUtil.getLocalDevice(false) as the source. Overloads with an activityId build a new
 * Description whose sid is getWPENId(sid, activityId). Connection and Thrift failures are only
 * logged, so callers get no result.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyBroker;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Holds only static methods and a log tag, so calls keep no state between them and need no order
 * beyond what the broker expects.
 */
public class PropertyPublisherUtil {
    /**
     * Tag put on every warning and error logged by the overloads below.
     */
    private static final String TAG = "WPEN.PropertyPublisherUtil";

    /**
     * Builds a new Description on each call, with the fixed broker sid and LOCAL access level, and
     * every network method below uses it as its connection target; because it is rebuilt each
     * time, no caller can change the target that the others see.
     */
    public static Description getPropertyBrokerServiceDescription() {
        Description desc = new Description();
        desc.sid = "amzn.wpen.brok";
        desc.accessLevel = AccessLevel.LOCAL.getValue();
        return desc;
    }

    public static void propertyChanged(Description service, Property property) {
        // Fills in the local device as the source and hands off to the three-argument overload.
        propertyChanged(service, property, WhisperLinkUtil.getLocalDevice(false));
    }

    public static void propertyChanged(Description service, Property property, Device srcDevice) {
        // Capacity 1 because this list only ever holds the one property, wrapped so a single
        // change goes through the same broker call as a batch.
        List<Property> properties = new ArrayList<Property>(1);
        properties.add(property);
        propertiesChanged(service, properties, srcDevice);
    }

    public static void propertyChanged(Description service, String activityId, Property property) {
        propertyChanged(service, activityId, property, WhisperLinkUtil.getLocalDevice(false));
    }

    public static void propertyChanged(Description service, String activityId, Property property,
                                       Device srcDevice) {
        // Works on a new Description built from the caller's, with its sid replaced by getWPENId
        // of the old sid and the activityId, so the broker sees the activity-scoped id instead of
        // the plain one.
        Description wpenSvc = new Description(service);
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        List<Property> properties = new ArrayList<Property>(1);
        properties.add(property);
        propertiesChanged(wpenSvc, properties, srcDevice);
    }

    public static void propertiesChanged(Description service, List<Property> properties) {
        propertiesChanged(service, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * All changed-value paths end here: one connection, one publisherPropertiesChanged call with
     * the full list and the source device.
     */
    public static void propertiesChanged(Description service, List<Property> properties,
                                         Device srcDevice) {
        if (properties == null || properties.size() == 0) {
            Log.error(TAG, "Properties are present. Skipping update.");
        }

        // Starts as null so the finally block can tell whether the Connection constructor ran
        // before an exception.
        Connection<PropertyBroker.Iface, PropertyBroker.Client> connection = null;

        try {
            // A new connection to the broker is built for every call and is never cached or reused
            // across calls.
            connection = new Connection<PropertyBroker.Iface, PropertyBroker.Client>(getPropertyBrokerServiceDescription(),
                    new PropertyBroker.Client.Factory());
            // connect() can throw WPTException, which is handled by the first catch and logged
            // with its type.
            PropertyBroker.Iface client = connection.connect();
            // Sends the whole list in one remote call, so with N properties the broker gets a
            // single request, not N.
            client.publisherPropertiesChanged(service, properties, srcDevice);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when connecting to Property Broker when updating properties, reason=" + e.getType());
        } catch (TException e) {
            // Thrift-level failures during the remote call end up here; only the service sid is
            // logged, not the exception.
            Log.error(TAG, "Exception when connecting to Property Broker to update properties, service=" + service.sid);
        } finally {
            // If construction threw, connection is still null and close is skipped; otherwise the
            // connection is closed whether the call succeeded or failed.
            if (connection != null) {
                connection.close();
            }
        }
    }

    public static void propertiesChanged(Description service, String activityId,
                                         List<Property> properties) {
        propertiesChanged(service, activityId, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    public static void propertiesChanged(Description service, String activityId,
                                         List<Property> properties, Device srcDevice) {
        Description wpenSvc = new Description(service);
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        // The activity-scoped copy is passed on with the list unchanged.
        propertiesChanged(wpenSvc, properties, srcDevice);
    }

    public static void deregisterAllProperties(Description service) {
        deregisterAllProperties(service, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Asks the broker to drop every property it holds for this service and source device, using
     * the same connect, call, log and close pattern as propertiesChanged.
     */
    public static void deregisterAllProperties(Description service, Device srcDevice) {
        Connection<PropertyBroker.Iface, PropertyBroker.Client> connection = null;

        try {
            connection = new Connection<PropertyBroker.Iface, PropertyBroker.Client>(getPropertyBrokerServiceDescription(),
                    new PropertyBroker.Client.Factory());
            PropertyBroker.Iface client = connection.connect();
            // The broker matches on the service Description as given, so the activity overloads
            // must have rewritten the sid before reaching here.
            client.deregisterAllProperties(service, srcDevice);
        } catch (WPTException e) {
            // WPTException type is added to the log to tell a connection failure apart from the
            // TException case below.
            Log.error(TAG, "Connection failed when deregister properties from service, service=" +
                    service.sid + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to deregister properties from service, service="
                    + service.sid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public static void deregisterAllProperties(Description service, String activityId) {
        deregisterAllProperties(service, activityId, WhisperLinkUtil.getLocalDevice(false));
    }

    public static void deregisterAllProperties(Description service, String activityId, Device
            srcDevice) {
        Description wpenSvc = new Description(service);
        // Same sid rewrite as the other activity overloads; deregistration then targets only the
        // activity-scoped id.
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        deregisterAllProperties(wpenSvc, srcDevice);
    }

    /**
     * Register a property by name.
     * <p>
     * The value of the property will be set to null.
     *
     * @param service      sending service Description
     * @param propertyName the property name
     */
    public static void registerPropertyWithName(Description service, String propertyName) {
        registerPropertyWithName(service, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Register a property by name.
     * <p>
     * The value of the property will be set to null.
     *
     * @param service      sending service Description
     * @param propertyName the property name
     */
    public static void registerPropertyWithName(Description service, String propertyName, Device
            srcDevice) {
        // A null name returns early with a warning, and the broker is not contacted at all.
        if (propertyName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return;
        }
        // Wraps the single name so it follows the list path, where it becomes a Property with a
        // null value.
        List<String> propertyNames = new ArrayList<String>(1);
        propertyNames.add(propertyName);
        registerPropertiesWithName(service, propertyNames, srcDevice);
    }

    public static void registerPropertyWithName(Description service, String activityId,
                                                String propertyName) {
        registerPropertyWithName(service, activityId, propertyName, WhisperLinkUtil.getLocalDevice
                (false));
    }

    public static void registerPropertyWithName(Description service, String activityId,
                                                String propertyName, Device srcDevice) {
        Description wpenSvc = new Description(service);
        // The sid is rewritten here, and the null-name check happens afterwards in the delegated
        // overload.
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        registerPropertyWithName(wpenSvc, propertyName, srcDevice);
    }

    /**
     * Register properties by names.
     * <p>
     * The value of each property will be set to null.
     *
     * @param service       sending service Description
     * @param propertyNames the list of property name
     */
    public static void registerPropertiesWithName(Description service, List<String> propertyNames) {
        registerPropertiesWithName(service, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Register properties by names.
     * <p>
     * The value of each property will be set to null.
     *
     * @param service       sending service Description
     * @param propertyNames the list of property name
     */
    public static void registerPropertiesWithName(Description service, List<String> propertyNames,
                                                  Device srcDevice) {
        // The list is allocated before the null check, but it is only filled and sent when
        // propertyNames is not null.
        List<Property> properties = new ArrayList<Property>();
        if (propertyNames == null) {
            Log.warning(TAG, "Property Names are null");
            return;
        }
        // Names are not filtered, so a null entry becomes a Property with a null name; for
        // example, ["a", null] sends two entries. The extended variant skips nulls instead.
        for (String name : propertyNames) {
            // Each name gets a null value, so ["volume", "mute"] is sent as (volume, null) and
            // (mute, null) in one registerProperties call.
            properties.add(new Property(name, null));
        }
        // An empty input list still reaches the broker as an empty registration.
        registerProperties(service, properties, srcDevice);
    }

    public static void registerPropertiesWithName(Description service, String activityId,
                                                  List<String> propertyNames) {
        registerPropertiesWithName(service, activityId, propertyNames, WhisperLinkUtil
                .getLocalDevice(false));
    }

    public static void registerPropertiesWithName(Description service, String activityId,
                                                  List<String> propertyNames, Device srcDevice) {
        Description wpenSvc = new Description(service);
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        registerPropertiesWithName(wpenSvc, propertyNames, srcDevice);
    }

    public static void registerProperties(Description service, List<Property> properties) {
        registerProperties(service, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registration of full Property objects, values included, in one broker call; the name-only
     * overloads all end here.
     */
    public static void registerProperties(Description service, List<Property> properties, Device
            srcDevice) {
        Connection<PropertyBroker.Iface, PropertyBroker.Client> connection = null;

        try {
            connection = new Connection<PropertyBroker.Iface, PropertyBroker.Client>(getPropertyBrokerServiceDescription(),
                    new PropertyBroker.Client.Factory());
            PropertyBroker.Iface client = connection.connect();
            // The properties are sent exactly as given, with no null or duplicate checks on this
            // side.
            client.registerProperties(service, properties, srcDevice);
        } catch (WPTException e) {
            // Wording is close to the deregister message, but the service sid in the text lets a
            // reader find which service failed.
            Log.error(TAG, "Connection failed when register properties from service, service=" +
                    service.sid + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to register properties from service, service="
                    + service.sid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public static void registerProperties(Description service, String activityId, List<Property>
            properties) {
        registerProperties(service, activityId, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    public static void registerProperties(Description service, String activityId, List<Property>
            properties, Device srcDevice) {
        Description wpenSvc = new Description(service);
        // Rewrites the sid to the activity-scoped id before the shared registration path.
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        registerProperties(wpenSvc, properties, srcDevice);
    }

    public static void registerProperty(Description service, Property property) {
        registerProperty(service, property, WhisperLinkUtil.getLocalDevice(false));
    }

    public static void registerProperty(Description service, Property property, Device srcDevice) {
        // Default-capacity list holding just the one property, so the broker receives a batch of
        // one.
        List<Property> properties = new ArrayList<Property>();
        properties.add(property);
        registerProperties(service, properties, srcDevice);
    }

    public static void registerProperty(Description service, String activityId, Property property) {
        registerProperty(service, activityId, property, WhisperLinkUtil.getLocalDevice(false));
    }

    public static void registerProperty(Description service, String activityId, Property property,
                                        Device srcDevice) {
        Description wpenSvc = new Description(service);
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        // Rewrite and wrap are done here in one step instead of delegating to the single-property
        // overload.
        List<Property> properties = new ArrayList<Property>(1);
        properties.add(property);
        registerProperties(wpenSvc, properties, srcDevice);
    }

    public static void registerExtendedProperties(Description service, List<Property> properties) {
        registerExtendedProperties(service, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Same connect, call, log and close pattern as registerProperties, but it calls the broker's
     * registerExtendedProperties, so the two kinds of registration go to separate remote methods.
     */
    public static void registerExtendedProperties(Description service, List<Property> properties,
                                                  Device srcDevice) {
        Connection<PropertyBroker.Iface, PropertyBroker.Client> connection = null;

        try {
            connection = new Connection<PropertyBroker.Iface, PropertyBroker.Client>(getPropertyBrokerServiceDescription(),
                    new PropertyBroker.Client.Factory());
            PropertyBroker.Iface client = connection.connect();
            client.registerExtendedProperties(service, properties, srcDevice);
        } catch (WPTException e) {
            // The log messages match those of registerProperties word for word, so only the call
            // stack shows which of the two registrations failed.
            Log.error(TAG, "Connection failed when register properties from service, service=" +
                    service.sid + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to register properties from service, service="
                    + service.sid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public static void registerExtendedProperties(Description service, String activityId,
                                                  List<Property> properties) {
        registerExtendedProperties(service, activityId, properties, WhisperLinkUtil.getLocalDevice
                (false));
    }

    public static void registerExtendedProperties(Description service, String activityId,
                                                  List<Property> properties, Device srcDevice) {
        Description wpenSvc = new Description(service);
        // Activity-scoped copy of the service, passed to the extended registration path.
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        registerExtendedProperties(wpenSvc, properties, srcDevice);
    }

    /**
     * Register an extended property by name.
     * <p>
     * The value of the property will be set to null.
     *
     * @param service      sending service Description
     * @param propertyName The property name
     */
    public static void registerExtendedPropertyWithName(Description service, String propertyName) {
        registerExtendedPropertyWithName(service, propertyName, WhisperLinkUtil
                .getLocalDevice(false));
    }

    /**
     * Register an extended property by name.
     * <p>
     * The value of the property will be set to null.
     *
     * @param service      sending service Description
     * @param propertyName The property name
     */
    public static void registerExtendedPropertyWithName(Description service, String propertyName,
                                                        Device srcDevice) {
        // A null name returns early with a warning, matching the non-extended single-name
        // overload.
        if (propertyName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return;
        }
        // Capacity 1 since only the one validated name is added.
        List<String> propertyNames = new ArrayList<String>(1);
        propertyNames.add(propertyName);
        registerExtendedPropertiesWithName(service, propertyNames, srcDevice);
    }

    public static void registerExtendedPropertyWithName(Description service, String activityId,
                                                        String propertyName) {
        registerExtendedPropertyWithName(service, activityId, propertyName, WhisperLinkUtil
                .getLocalDevice(false));
    }

    public static void registerExtendedPropertyWithName(Description service, String activityId,
                                                        String propertyName, Device srcDevice) {
        Description wpenSvc = new Description(service);
        // Rewrites the sid and then relies on the delegated overload for the null-name check.
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        registerExtendedPropertyWithName(wpenSvc, propertyName, srcDevice);
    }

    /**
     * Register extended properties by names.
     * <p>
     * Null names are skipped; the value of each property will be set to null.
     *
     * @param service       sending service Description
     * @param propertyNames a list of property names
     */
    public static void registerExtendedPropertiesWithName(Description service,
                                                          List<String> propertyNames) {
        registerExtendedPropertiesWithName(service, propertyNames, WhisperLinkUtil
                .getLocalDevice(false));
    }

    /**
     * Register extended properties by names.
     * <p>
     * Null names are skipped; the value of each property will be set to null.
     *
     * @param service       sending service Description
     * @param propertyNames a list of property names
     */
    public static void registerExtendedPropertiesWithName(Description service,
                                                          List<String> propertyNames, Device
                                                                  srcDevice) {
        // Allocated before the null check, but only used when propertyNames is not null.
        List<Property> properties = new ArrayList<Property>();
        if (propertyNames == null) {
            Log.warning(TAG, "Property Names are null");
            return;
        }
        for (String name : propertyNames) {
            // Null names are dropped: ["a", null, "b"] registers two properties. If every entry is
            // null, an empty list is still sent.
            if (name == null) {
                continue;
            }
            properties.add(new Property(name, null));
        }
        // The filtered list, each entry with a null value, goes to the broker in one extended
        // registration call.
        registerExtendedProperties(service, properties, srcDevice);
    }

    public static void registerExtendedPropertiesWithName(Description service, String activityId,
                                                          List<String> propertyNames) {
        registerExtendedPropertiesWithName(service, activityId, propertyNames, WhisperLinkUtil
                .getLocalDevice(false));
    }

    public static void registerExtendedPropertiesWithName(Description service, String activityId,
                                                          List<String> propertyNames, Device srcDevice) {
        Description wpenSvc = new Description(service);
        // The same sid rewrite as the other activity overloads, applied before the name list is
        // converted.
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        registerExtendedPropertiesWithName(wpenSvc, propertyNames, srcDevice);
    }

    public static void registerExtendedProperty(Description service, String activityId,
                                                Property property) {
        registerExtendedProperty(service, activityId, property, WhisperLinkUtil.getLocalDevice
                (false));
    }

    public static void registerExtendedProperty(Description service, String activityId,
                                                Property property, Device srcDevice) {
        // Builds the activity-scoped Description and a one-element list here, then goes straight
        // to the list-based extended registration.
        Description wpenSvc = new Description(service);
        wpenSvc.sid = WhisperLinkUtil.getWPENId(wpenSvc.sid, activityId);
        List<Property> properties = new ArrayList<Property>(1);
        properties.add(property);
        // A null property is not checked here and is sent to the broker as the list's only entry.
        registerExtendedProperties(wpenSvc, properties, srcDevice);
    }
}

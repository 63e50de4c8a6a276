/*
 * Forwards property events from a local service to the property broker service, reached over a
 * Connection built from a fixed broker description. The broker is called for four operations:
 * publishing changed properties, registering properties, registering extended properties, and
 * deregistering all of a source's properties. Every other overload funnels into those four. Forms
 * without a Device fill in WhisperLinkUtil.getLocalDevice(false), forms taking a className put a
 * sid from WhisperLinkUtil.getWPENId on a new Description, and single-item or name-only forms wrap
 * their input into a list of Property. Each broker call opens its own connection, closes it in a
 * finally block, and logs WPTException and TException failures instead of throwing them.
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
 * All members are static and no state is kept between calls apart from the log tag. Callers need
 * no setup or call order, and each public method is a self-contained round trip to the broker.
 */
public class PropertyPublisherUtil {
    /**
     * Tag passed to every Log.error and Log.warning call in this class.
     */
    private static final String TAG = "WPEN.PropertyPublisherUtil";

    /**
     * Builds a new Description on each call, with only sid and accessLevel set, and uses it as the
     * target of every Connection opened here. The broker is found by the sid "amzn.wpen.brok" at
     * the LOCAL access level. Because a fresh object is returned each time, changes a caller makes
     * to it do not leak into later connections.
     */
    public static Description getPropertyBrokerServiceDescription() {
        Description serviceDescription = new Description();
        serviceDescription.sid = "amzn.wpen.brok";
        serviceDescription.accessLevel = AccessLevel.LOCAL.getValue();
        return serviceDescription;
    }

    public static void propertyChanged(Description sourceServiceDescription,
                                       Property property) {
        // Overloads without a Device argument use the local device as the source device; the same
        // pattern repeats in every such overload below.
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        propertyChanged(sourceServiceDescription, property, srcDevice);
    }

    public static void propertyChanged(Description sourceServiceDescription,
                                       Property property, Device srcDevice) {
        // Wraps the single property in a one-element list so the list-based path handles the
        // broker call. Example: propertyChanged(desc, p) becomes propertiesChanged(desc, [p],
        // localDevice).
        List<Property> properties = new ArrayList<>(1);
        properties.add(property);
        propertiesChanged(sourceServiceDescription, properties, srcDevice);
    }

    public static void propertyChanged(Description sourceServiceDescription,
                                       String className, Property property) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        propertyChanged(sourceServiceDescription, className, property, srcDevice);
    }

    public static void propertyChanged(Description sourceServiceDescription,
                                       String className, Property property, Device srcDevice) {
        // The sid is set on a new Description built from the caller's one, so the caller's object
        // never has its sid field reassigned. The broker sees the sid that
        // WhisperLinkUtil.getWPENId derives from the service sid and className. The same
        // copy-then-set step appears in every className overload below.
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        List<Property> properties = new ArrayList<Property>(1);
        properties.add(property);
        propertiesChanged(sourceServiceDescriptionCopy, properties, srcDevice);
    }

    public static void propertiesChanged(Description sourceServiceDescription,
                                         List<Property> properties) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        propertiesChanged(sourceServiceDescription, properties, srcDevice);
    }

    public static void propertiesChanged(Description sourceServiceDescription,
                                         List<Property> properties, Device srcDevice) {
        // Guards against a null or empty list before any connection is opened, so no broker call
        // is made and only an error is logged. Example: propertiesChanged(desc, new ArrayList<>(),
        // dev) returns right after the log line.
        if (properties == null || properties.size() == 0) {
            Log.error(TAG, "Properties are present. Skipping update.");
            return;
        }

        // A new Connection per call, paired with the PropertyBroker client factory, so connect()
        // below yields a PropertyBroker client.
        Connection connection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            // connect() can throw WPTException; the catch below logs its type.
            PropertyBroker.Iface client = (PropertyBroker.Iface) connection.connect();
            // Sends the source description, the full list and the source device in one call; the
            // result of the broker's handling is not reported back to the caller.
            client.publisherPropertiesChanged(sourceServiceDescription, properties, srcDevice);
        } catch (WPTException e) {
            // Logs e.getType() but not the service sid, unlike the TException branch below; the
            // method then returns normally.
            Log.error(TAG, "Connection failed when connecting to Property Broker when updating properties, reason=" + e.getType());
        } catch (TException e) {
            // Only the sid of the description passed in is logged. For className overloads, that
            // is the derived sid, not the caller's original.
            Log.error(TAG, "Exception when connecting to Property Broker to update properties, service=" +
                    sourceServiceDescription.sid);
        } finally {
            // Runs after success and after either caught failure, so each call releases its
            // connection. An unchecked exception from connect or the client still passes through
            // this close before propagating.
            connection.close();
        }
    }

    public static void propertiesChanged(Description sourceServiceDescription,
                                         String className, List<Property> properties) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        propertiesChanged(sourceServiceDescription, className, properties, srcDevice);
    }

    public static void propertiesChanged(Description sourceServiceDescription,
                                         String className, List<Property> properties, Device srcDevice) {
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        propertiesChanged(sourceServiceDescriptionCopy, properties, srcDevice);
    }

    public static void deregisterAllProperties(
            Description sourceServiceDescription) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        deregisterAllProperties(sourceServiceDescription, srcDevice);
    }

    /**
     * Same connect, call, close and log sequence as propertiesChanged. It has no input guard, so a
     * null description would only fail on use by the broker client or when a log line reads its
     * sid.
     */
    public static void deregisterAllProperties(
            Description sourceServiceDescription, Device srcDevice) {
        Connection connection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            PropertyBroker.Iface client = (PropertyBroker.Iface) connection.connect();
            // Asks the broker to drop every property registered under this description's sid for
            // the given source device.
            client.deregisterAllProperties(sourceServiceDescription, srcDevice);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when deregister properties from service, service=" +
                    sourceServiceDescription.sid + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to deregister properties from service, service=" +
                    sourceServiceDescription.sid);
        } finally {
            connection.close();
        }
    }

    public static void deregisterAllProperties(
            Description sourceServiceDescription, String className) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        deregisterAllProperties(sourceServiceDescription, className, srcDevice);
    }

    public static void deregisterAllProperties(
            Description sourceServiceDescription, String className,
            Device srcDevice) {
        // With a className, the deregistration targets the derived sid, so properties registered
        // through a className overload must be removed through one with the same className.
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        deregisterAllProperties(sourceServiceDescriptionCopy, srcDevice);
    }

    public static void registerPropertyWithName(
            Description sourceServiceDescription, String propertyName) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerPropertyWithName(sourceServiceDescription, propertyName, srcDevice);
    }

    public static void registerPropertyWithName(
            Description sourceServiceDescription, String propertyName,
            Device srcDevice) {
        // A null name stops here with a warning and no broker call, rather than becoming a
        // nameless property.
        if (propertyName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return;
        }
        // Wraps the single name so the list-based overload turns it into a Property.
        List<String> propertyNames = new ArrayList<>(1);
        propertyNames.add(propertyName);
        registerPropertiesWithName(sourceServiceDescription, propertyNames,
                srcDevice);
    }

    public static void registerPropertyWithName(
            Description sourceServiceDescription, String className,
            String propertyName) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerPropertyWithName(sourceServiceDescription, className,
                propertyName, srcDevice);
    }

    public static void registerPropertyWithName(
            Description sourceServiceDescription, String className,
            String propertyName, Device srcDevice) {
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        registerPropertyWithName(sourceServiceDescriptionCopy, propertyName,
                srcDevice);
    }

    public static void registerPropertiesWithName(
            Description sourceServiceDescription, List<String> propertyNames) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerPropertiesWithName(sourceServiceDescription, propertyNames,
                srcDevice);
    }

    public static void registerPropertiesWithName(
            Description sourceServiceDescription,
            List<String> propertyNames, Device srcDevice) {
        // The list is allocated before the null check, so a null propertyNames returns after the
        // warning without reaching the broker.
        List<Property> properties = new ArrayList<>();
        if (propertyNames == null) {
            Log.warning(TAG, "Property Names are null");
            return;
        }
        // Each name becomes a Property with a null value, so only names are registered. Example:
        // ["volume", "mute"] yields two properties, each with a null value, in the same order.
        for (String propertyName : propertyNames) {
            properties.add(new Property(propertyName, null));
        }
        // An empty propertyNames list reaches the broker as an empty properties list, because
        // registerProperties has no size check.
        registerProperties(sourceServiceDescription, properties, srcDevice);
    }

    public static void registerPropertiesWithName(
            Description sourceServiceDescription, String className,
            List<String> propertyNames) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerPropertiesWithName(sourceServiceDescription, className,
                propertyNames, srcDevice);
    }

    /**
     * The className is applied first, then the names are converted by the three-argument form, so
     * the derived sid is what the broker receives.
     */
    public static void registerPropertiesWithName(
            Description sourceServiceDescription, String className,
            List<String> propertyNames, Device srcDevice) {
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        registerPropertiesWithName(sourceServiceDescriptionCopy,
                propertyNames, srcDevice);
    }

    public static void registerProperties(Description sourceServiceDescription,
                                          List<Property> properties) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerProperties(sourceServiceDescription, properties, srcDevice);
    }

    public static void registerProperties(Description sourceServiceDescription,
                                          List<Property> properties, Device srcDevice) {

        // registerProperties passes the list through as given, with no null or size check, unlike
        // propertiesChanged.
        Connection connection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            PropertyBroker.Iface client = (PropertyBroker.Iface) connection.connect();
            // A plain registration call on the broker, distinct from the
            // registerExtendedProperties call used by the extended overloads.
            client.registerProperties(sourceServiceDescription, properties, srcDevice);
        } catch (WPTException e) {
            // Log text matches the extended registration path, so only the stack of calls, not the
            // message, tells the two apart.
            Log.error(TAG, "Connection failed when register properties from service, service=" +
                    sourceServiceDescription.sid + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to register properties from service, service=" +
                    sourceServiceDescription.sid);
        } finally {
            connection.close();
        }
    }

    public static void registerProperties(Description sourceServiceDescription,
                                          String className, List<Property> properties) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerProperties(sourceServiceDescription, className, properties,
                srcDevice);
    }

    public static void registerProperties(Description sourceServiceDescription,
                                          String className, List<Property> properties, Device srcDevice) {
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        registerProperties(sourceServiceDescriptionCopy, properties, srcDevice);
    }

    public static void registerProperty(Description sourceServiceDescription,
                                        Property property) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerProperty(sourceServiceDescription, property, srcDevice);
    }

    public static void registerProperty(Description sourceServiceDescription,
                                        Property property, Device srcDevice) {
        // Wraps the single property in a new list; the property itself is added as given, even if
        // null.
        List<Property> properties = new ArrayList<>();
        properties.add(property);
        registerProperties(sourceServiceDescription, properties, srcDevice);
    }

    public static void registerProperty(Description sourceServiceDescription,
                                        String className, Property property) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerProperty(sourceServiceDescription, className, property,
                srcDevice);
    }

    public static void registerProperty(Description sourceServiceDescription,
                                        String className, Property property, Device srcDevice) {
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        // Same wrapping as the two-argument-device form, but applied after the sid has been
        // replaced on the new Description.
        List<Property> properties = new ArrayList<>(1);
        properties.add(property);
        registerProperties(sourceServiceDescriptionCopy, properties, srcDevice);
    }

    public static void registerExtendedProperties(
            Description sourceServiceDescription, List<Property> properties) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerExtendedProperties(sourceServiceDescription, properties,
                srcDevice);
    }

    public static void registerExtendedProperties(
            Description sourceServiceDescription, List<Property> properties,
            Device srcDevice) {

        // Same connection lifecycle as registerProperties; only the broker method differs.
        Connection connection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            PropertyBroker.Iface client = (PropertyBroker.Iface) connection.connect();
            // Extended registration goes through its own broker method, so properties registered
            // here and through registerProperties reach the broker by different calls.
            client.registerExtendedProperties(sourceServiceDescription, properties, srcDevice);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when register properties from service, service=" +
                    sourceServiceDescription.sid + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to register properties from service, service=" +
                    sourceServiceDescription.sid);
        } finally {
            // Closes the connection on every path, as in the other broker calls.
            connection.close();
        }
    }

    public static void registerExtendedProperties(
            Description sourceServiceDescription, String className,
            List<Property> properties) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerExtendedProperties(sourceServiceDescription, className,
                properties, srcDevice);
    }

    public static void registerExtendedProperties(
            Description sourceServiceDescription, String className,
            List<Property> properties, Device srcDevice) {
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        registerExtendedProperties(sourceServiceDescriptionCopy, properties, srcDevice);
    }

    public static void registerExtendedPropertyWithName(
            Description sourceServiceDescription, String propertyName) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerExtendedPropertyWithName(sourceServiceDescription,
                propertyName, srcDevice);
    }

    public static void registerExtendedPropertyWithName(
            Description sourceServiceDescription, String propertyName,
            Device srcDevice) {
        // Same null-name guard as registerPropertyWithName; nothing is sent for a null name.
        if (propertyName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return;
        }
        List<String> propertyNames = new ArrayList<>(1);
        propertyNames.add(propertyName);
        registerExtendedPropertiesWithName(sourceServiceDescription,
                propertyNames, srcDevice);
    }

    public static void registerExtendedPropertyWithName(
            Description sourceServiceDescription, String className,
            String propertyName) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerExtendedPropertyWithName(sourceServiceDescription, className,
                propertyName, srcDevice);
    }

    public static void registerExtendedPropertyWithName(
            Description sourceServiceDescription, String className,
            String propertyName, Device srcDevice) {
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        registerExtendedPropertyWithName(sourceServiceDescriptionCopy,
                propertyName, srcDevice);
    }

    public static void registerExtendedPropertiesWithName(
            Description sourceServiceDescription, List<String> propertyNames) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerExtendedPropertiesWithName(sourceServiceDescription,
                propertyNames, srcDevice);
    }

    public static void registerExtendedPropertiesWithName(
            Description sourceServiceDescription, List<String> propertyNames,
            Device srcDevice) {
        // The list is allocated before the null check; a null list logs a warning and returns
        // without contacting the broker.
        List<Property> properties = new ArrayList<>();
        if (propertyNames == null) {
            Log.warning(TAG, "Property Names are null");
            return;
        }
        for (String propertyName : propertyNames) {
            // Null entries are dropped before building properties. Example: ["a", null, "b"] sends
            // two properties, "a" and "b". A list holding only nulls still reaches the broker as
            // an empty list.
            if (propertyName == null) {
                continue;
            }
            // Names become properties with a null value, as in the non-extended name path.
            properties.add(new Property(propertyName, null));
        }
        registerExtendedProperties(sourceServiceDescription, properties,
                srcDevice);
    }

    public static void registerExtendedPropertiesWithName(
            Description sourceServiceDescription, String className,
            List<String> propertyNames) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerExtendedPropertiesWithName(sourceServiceDescription,
                className, propertyNames, srcDevice);
    }

    public static void registerExtendedPropertiesWithName(
            Description sourceServiceDescription, String className,
            List<String> propertyNames, Device srcDevice) {
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        // The sid replacement happens once here; the three-argument form then filters names and
        // calls the broker with the derived sid.
        registerExtendedPropertiesWithName(sourceServiceDescriptionCopy, propertyNames, srcDevice);
    }

    public static void registerExtendedProperty(
            Description sourceServiceDescription, String className,
            Property property) {
        Device srcDevice = WhisperLinkUtil.getLocalDevice(false);
        registerExtendedProperty(sourceServiceDescription, className, property,
                srcDevice);
    }

    public static void registerExtendedProperty(
            Description sourceServiceDescription, String className,
            Property property, Device srcDevice) {
        // Only className forms of registerExtendedProperty appear here. Each copies the
        // description, derives the sid, and sends a one-element list.
        Description sourceServiceDescriptionCopy = new Description(sourceServiceDescription);
        sourceServiceDescriptionCopy.sid = WhisperLinkUtil.getWPENId(sourceServiceDescriptionCopy.sid, className);
        List<Property> properties = new ArrayList<>(1);
        // The property is added without a null check, so a null property is sent as a one-element
        // list holding null.
        properties.add(property);
        registerExtendedProperties(sourceServiceDescriptionCopy, properties,
                srcDevice);
    }
}

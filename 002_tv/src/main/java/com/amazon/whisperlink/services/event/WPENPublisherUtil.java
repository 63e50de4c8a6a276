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
 * Static helpers that publishers use to register, change and deregister properties at the Property
 * Broker. Every public method reports its outcome as a ResultCode. UNSUCCESSFUL_INVALID_PARAMS
 * means local validation failed. UNSUCCESSFUL means the broker could not be reached or the call
 * threw a Thrift exception, which is caught and not rethrown. Any other result is the broker's
 * own. Overloads without a device use the local device, and overloads with sgId rewrite the
 * publisher sid before delegating.
 */
public class WPENPublisherUtil {
    /**
     * Shared log tag, so every message from these helpers can be filtered together.
     */
    private static final String TAG = "WPENPublisherUtil";

    /**
     * Describes the Property Broker that every call in this class connects to. A new Description
     * is built on each call, so changing a returned object does not affect later connections.
     */
    public static Description getPropertyBrokerServiceDescription() {
        Description description = new Description();
        description.sid = "amzn.wpen.brok";
        description.accessLevel = AccessLevel.LOCAL.getValue();

        return description;
    }

    /**
     * Updates the Property Broker with a changed property associated with the published
     * service
     *
     * @param service
     *            the published service whose properties have changed
     * @param prop
     *            the updated property
     * @return ResultCode whether the property was successfully changed
     */
    public static ResultCode propertyChanged(Description service, Property prop) {
        // When no device is given, the local device is used. Every overload without a device in
        // this class does the same, so its result concerns the publisher's registration on the
        // local device.
        return propertyChanged(service, prop, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Updates the Property Broker with a changed property associated with the published
     * service
     *
     * @param service
     *            the published service whose properties have changed
     * @param prop
     *            the updated property
     * @param device
     *            the device with the published service
     * @return ResultCode whether the property was successfully changed
     */
    public static ResultCode propertyChanged(Description service, Property prop, Device device) {
        // A single property goes through the list path so it gets the same device, publisher and
        // property validation. prop itself is not checked here; a null prop becomes a one-element
        // list holding null.
        List<Property> properties = new ArrayList<Property>(1);
        properties.add(prop);
        return propertiesChanged(service, properties, device);
    }

    /**
     * Updates the Property Broker with a changed property associated with the published
     * service
     *
     * @param service
     *            the published service whose properties have changed
     * @param sgId
     *            sub group id
     * @param prop
     *            the updated property
     * @return ResultCode whether the property was successfully changed
     */
    public static ResultCode propertyChanged(Description service, String sgId, Property prop) {
        return propertyChanged(service, sgId, prop, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Updates the Property Broker with a changed property associated with the published
     * service
     *
     * @param service
     *            the published service whose properties have changed
     * @param sgId
     *            sub group id
     * @param prop
     *            the updated property
     * @param device
     *            the device with the published service
     * @return ResultCode whether the property was successfully changed
     */
    public static ResultCode propertyChanged(Description service, String sgId, Property prop, Device device) {
        // Only the publisher is checked here because its sid is read before the rewrite. Device
        // and property checks happen in the overload this delegates to, which also checks the
        // rewritten publisher again.
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "propertyChanged: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        // A new Description is built from service and only its sid is reassigned, so the caller's
        // object keeps its original sid and can be reused with a different sgId afterwards.
        Description localService = new Description(service);
        // The sid sent to the broker is whatever getWPENId returns for the original sid and sgId.
        // The broker receives only this rewritten sid, never sgId itself, so calls meant for the
        // same sub group must pass the same sgId.
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);

        List<Property> properties = new ArrayList<Property>(1);
        properties.add(prop);
        return propertiesChanged(localService, properties, device);
    }



    /**
     * Updates the Property Broker with multiple changed properties associated with the published
     * service
     *
     * @param service
     *            the published service whose properties changed
     * @param changedProperties
     *            the list of updated properties
     * @return ResultCode whether the properties were successfully changed
     */
    public static ResultCode propertiesChanged(Description service, List<Property> changedProperties) {
        return propertiesChanged(service, changedProperties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Updates the Property Broker with multiple changed properties associated with the published
     * service
     *
     * @param service
     *            the published service whose properties changed
     * @param changedProperties
     *            the list of updated properties
     * @param device
     *            the device on which the published service is running
     * @return ResultCode whether the properties were successfully changed
     */
    public static ResultCode propertiesChanged(Description service, List<Property> changedProperties, Device device) {
        // The checks short-circuit from left to right, so an invalid device returns without the
        // publisher or properties being evaluated. All three values are still printed, at debug
        // level rather than error, so the log shows the full input.
        if (!WPENValidationUtil.isDeviceValid(device) ||
                !WPENValidationUtil.isPublisherValid(service) ||
                !WPENValidationUtil.arePropertiesValid(changedProperties)) {
            Log.debug(TAG, "publisherPropertiesChanged: Invalid parameter(s). " + "All Params : Device :"
                    + WhisperLinkUtil.printDeviceUuid(device)  + ": Publisher :" + service + ": Properties :"
                    + changedProperties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        // Each broker call opens its own Connection and closes it in finally. Nothing is kept
        // between calls, and the close runs on the success return as well as after a caught
        // exception.
        Connection conn = new Connection<>(
                getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());

        try {
            // conn is declared with the raw Connection type, so the result of connect() has to be
            // cast to the broker interface before use.
            PropertyBroker.Iface propertyBroker = (PropertyBroker.Iface) conn.connect();
            // The broker's ResultCode is returned unchanged, so once the call reaches the broker,
            // success or failure is decided there and not in this class.
            return propertyBroker.publisherPropertiesChanged(service, changedProperties, device);
        } catch (WPTException wpte) {
            Log.error(TAG,
                    "Connection failed when connecting to Property Broker when updating properties, reason="
                            + wpte.getType());
        } catch (TException e) {
            Log.error(TAG, "Exception when connecting to Property Broker to update properties, service=" + service.sid);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

        // Reached only after one of the catch blocks. Any failure to connect or to complete the
        // broker call is logged and reported as UNSUCCESSFUL, never rethrown, so callers can tell
        // it apart from UNSUCCESSFUL_INVALID_PARAMS, which means local rejection.
        return ResultCode.UNSUCCESSFUL;
    }

    /**
     * Updates the Property Broker with multiple changed properties associated with the published
     * service
     *
     * @param service
     *            the published service whose properties changed
     * @param sgId
     *            sub group id
     * @param changedProperties
     *            the list of updated properties
     * @return ResultCode whether the properties were successfully changed
     */
    public static ResultCode propertiesChanged(Description service, String sgId, List<Property> changedProperties) {
        return propertiesChanged(service, sgId, changedProperties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Updates the Property Broker with multiple changed properties associated with the published
     * service
     *
     * @param service
     *            the published service whose properties changed
     * @param sgId
     *            sub group id
     * @param changedProperties
     *            the list of updated properties
     * @param device
     *            the device with the published service
     * @return ResultCode whether the properties were successfully changed
     */
    public static ResultCode propertiesChanged(Description service, String sgId, List<Property> changedProperties,
                                               Device device) {
        // As in the other sgId overloads, only the publisher is checked before the rewrite. The
        // properties and device are validated by the list overload that follows.
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "propertiesChanged: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        // The rewrite is applied to a new Description, so the caller's sid stays as it was.
        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);
        return propertiesChanged(localService, changedProperties, device);
    }


    /**
     * Deregister all properties that were previous added via registerProperties, provide the
     * publisher information
     *
     * @param service
     *            the published service to have all of its properties removed
     * @return ResultCode whether the delete all properties operation was successful
     */
    public static ResultCode deregisterAllProperties(Description service) {
        return deregisterAllProperties(service, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Deregister all property that were previous added via registerProperties, provide the
     * publisher information
     *
     * @param service
     *            the published service to have all of its properties removed
     * @param device
     *            the device with the published service
     * @return ResultCode whether the delete all properties operation was successful
     */
    public static ResultCode deregisterAllProperties(Description service, Device device) {
        // Same checks as the change path, without a property list. The log tag names
        // registerProperties, so search for that text when tracing deregistration failures.
        if (!WPENValidationUtil.isDeviceValid(device) ||
                !WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerProperties: Invalid parameter(s). " + "All Params : Device :"
                    + WhisperLinkUtil.printDeviceUuid(device) + ": Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Connection conn = new Connection<>(
                getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        // Connection failures and Thrift failures are both caught, so deregistration never throws
        // them to the caller.
        try {
            PropertyBroker.Iface propertyBroker = (PropertyBroker.Iface) conn.connect();
            // The broker receives the sid as given. After an sgId overload that is the rewritten
            // sid, so only entries registered under that rewritten sid are addressed.
            return propertyBroker.deregisterAllProperties(service, device);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when deregister properties from service, service=" + service.sid
                    + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to deregister properties from service, service=" + service.sid);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

        return ResultCode.UNSUCCESSFUL;
    }

    /**
     * Deregister all property that were previous added via registerProperties, provide the
     * publisher information
     *
     * @param service
     *            the published service to have all of its properties removed
     * @param sgId
     *            sub group id
     * @return ResultCode whether the delete all properties operation was successful
     */
    public static ResultCode deregisterAllProperties(Description service, String sgId) {
        return deregisterAllProperties(service, sgId, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Deregister all property that were previous added via registerProperties, provide the
     * publisher information
     *
     * @param service
     *            the published service to have all of its properties removed
     * @param sgId
     *            sub group id
     * @param device
     *            the device with the published service
     * @return ResultCode whether the delete all properties operation was successful
     */
    public static ResultCode deregisterAllProperties(Description service, String sgId, Device device) {
        // Only the publisher is checked here. The device is checked after delegation, together
        // with the rewritten publisher.
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "deregisterAllProperties: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        // The copy keeps the caller's sid unchanged while the rewritten one is sent to the broker.
        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);
        return deregisterAllProperties(localService, device);
    }

    /**
     * Registers an empty Property into Property Broker for the given publisher with name specified.
     * This API to be used by publishers to register properties with name only and no value
     * associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param key  Name of Property to be registered
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerPropertyWithName(Description service, String key) {
        return registerPropertyWithName(service, key, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers an empty Property into Property Broker for the given publisher with name specified.
     * This API to be used by publishers to register properties with name only and no value
     * associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param key  Name of Property to be registered
     * @param device   the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerPropertyWithName(Description service, String key, Device device) {
        // A null name is rejected before the one-element list is built. In the sgId variant this
        // check runs only after the publisher check and the sid rewrite, because that variant
        // delegates here.
        if (key == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        List<String> properties = new ArrayList<String>(1);
        properties.add(key);
        return registerPropertiesWithName(service, properties, device);
    }

    /**
     * Registers an empty Property into Property Broker for the given publisher with name specified.
     * This API to be used by publishers to register properties with name only and no value
     * associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param sgId    sub group id
     * @param key     Name of Property to be registered
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerPropertyWithName(Description service, String sgId, String key) {
        return registerPropertyWithName(service, sgId, key, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers an empty Property into Property Broker for the given publisher with name specified.
     * This API to be used by publishers to register properties with name only and no value
     * associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param sgId    sub group id
     * @param key     Name of Property to be registered
     * @param device  the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerPropertyWithName(Description service, String sgId,
                                                      String key, Device device) {
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerPropertyWithName: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);
        // Delegating to the device overload means the null-name check runs on the rewritten
        // publisher, after the publisher has already been validated.
        return registerPropertyWithName(localService, key, device);
    }

    /**
     * Registers multiple empty Properties into Property Broker for the given publisher with name
     * specified. This API to be used by publishers to register properties with name only and no
     * value associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param keys    List of Name of Properties to be registered
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerPropertiesWithName(Description service, List<String> keys) {
        return registerPropertiesWithName(service, keys, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers multiple empty Properties into Property Broker for the given publisher with name
     * specified. This API to be used by publishers to register properties with name only and no
     * value associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param keys    List of Name of Properties to be registered
     * @param device  the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerPropertiesWithName(Description service, List<String> keys, Device device) {
        // The result list starts empty and gets one entry per name, so its size equals
        // keys.size(). Null names are counted too, unlike the extended variant.
        List<Property> emptyProps = new ArrayList<Property>();
        // A null list is rejected here. An empty list passes and produces an empty property list,
        // and arePropertiesValid decides whether that is accepted.
        if (keys == null) {
            Log.warning(TAG, "Property Names are null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        // Null names are not filtered on this path. Each one becomes a Property with a null name,
        // and arePropertiesValid decides whether the whole list is rejected.
        for (String key : keys) {
            // A null value marks a name-only registration. Consumers subscribe by this name to
            // receive the values that later changes publish.
            emptyProps.add(new Property(key, null));
        }

        return registerProperties(service, emptyProps, device);
    }

    /**
     * Registers multiple empty Properties into Property Broker for the given publisher with name
     * specified. This API to be used by publishers to register properties with name only and no
     * value associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param sgId    sub group id
     * @param keys    List of Name of Properties to be registered
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerPropertiesWithName(Description service, String sgId,
                                                        List<String> keys) {
        return registerPropertiesWithName(service, sgId, keys, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers multiple empty Properties into Property Broker for the given publisher with name
     * specified. This API to be used by publishers to register properties with name only and no
     * value associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param sgId    sub group id
     * @param keys    List of Name of Properties to be registered
     * @param device  the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerPropertiesWithName(Description service, String sgId,
                                                        List<String> keys, Device device) {
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerPropertiesWithName: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);
        return registerPropertiesWithName(localService, keys, device);
    }


    /**
     * Registers multiple Properties into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service    Publisher for which the properties are registered
     * @param properties Properties to be registered for the given publisher
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerProperties(Description service, List<Property> properties) {
        return registerProperties(service, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers multiple Properties into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service    Publisher for which the properties are registered
     * @param properties Properties to be registered for the given publisher
     * @param device     the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerProperties(Description service, List<Property> properties, Device device) {
        // Device, publisher and property list are all checked here. Every register overload ends
        // in this method or its extended twin, so this is the last local check before the broker.
        if (!WPENValidationUtil.isDeviceValid(device) ||
                !WPENValidationUtil.isPublisherValid(service) ||
                !WPENValidationUtil.arePropertiesValid(properties)) {
            Log.debug(TAG, "registerProperties: Invalid parameter(s). " + "All Params : Device :"
                    + WhisperLinkUtil.printDeviceUuid(device) + ": Publisher :" + service + ": Properties :"
                    + properties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Connection conn = new Connection<>(
                getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        // A failed connect and a failed broker call both end at the UNSUCCESSFUL return below,
        // after the connection is closed.
        try {
            PropertyBroker.Iface propertyBroker = (PropertyBroker.Iface) conn.connect();
            // The broker decides how properties that are already registered for this publisher are
            // treated; this method only forwards the list.
            return propertyBroker.registerProperties(service, properties, device);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when register properties from service, service=" + service.sid
                    + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to register properties from service, service=" + service.sid);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return ResultCode.UNSUCCESSFUL;
    }

    /**
     * Registers multiple Properties into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service    Publisher for which the properties are registered
     * @param sgId       sub group id
     * @param properties Properties to be registered for the given publisher
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerProperties(Description service, String sgId, List<Property> properties) {
        return registerProperties(service, sgId, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers multiple Properties into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service    Publisher for which the properties are registered
     * @param sgId       sub group id
     * @param properties Properties to be registered for the given publisher
     * @param device     the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerProperties(Description service, String sgId, List<Property> properties,
                                                Device device) {
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerProperties: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);
        return registerProperties(localService, properties, device);
    }

    /**
     * Registers a single Property into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service  Publisher for which the property is registered
     * @param property Property to be registered for the given publisher
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerProperty(Description service, Property property) {
        return registerProperty(service, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers a single Property into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service  Publisher for which the property is registered
     * @param property Property to be registered for the given publisher
     * @param device   the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerProperty(Description service, Property property, Device device) {
        // Wrapping the single property reuses the full list validation. A null property is not
        // rejected here but is left to arePropertiesValid.
        List<Property> properties = new ArrayList<Property>();
        properties.add(property);
        return registerProperties(service, properties, device);
    }

    /**
     * Registers a single Property into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service  Publisher for which the property is registered
     * @param sgId     sub group id
     * @param property Property to be registered for the given publisher
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerProperty(Description service, String sgId, Property property) {
        return registerProperty(service, sgId, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers a single Property into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service  Publisher for which the property is registered
     * @param sgId     sub group id
     * @param property Property to be registered for the given publisher
     * @param device   the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerProperty(Description service, String sgId, Property property, Device device) {
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerProperty: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        // The publisher is copied before its sid is rewritten, so the caller's Description is left
        // unchanged.
        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);

        // The list is built directly instead of calling the device overload of registerProperty.
        // The result is the same as wrapping and delegating.
        List<Property> properties = new ArrayList<Property>(1);
        properties.add(property);
        return registerProperties(localService, properties, device);
    }


    /**
     * Registers multiple extended Properties into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service    Publisher for which the properties are registered
     * @param properties Properties to be registered for the given publisher
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedProperties(Description service, List<Property> properties) {
        return registerExtendedProperties(service, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers multiple extended Properties into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service    Publisher for which the properties are registered
     * @param properties Properties to be registered for the given publisher
     * @param device     the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedProperties(Description service, List<Property> properties, Device device) {
        // Validation, connection handling and failure mapping are the same as in
        // registerProperties; only the broker method differs. A change to either path usually
        // needs mirroring in the other. The log text also reads registerProperties.
        if (!WPENValidationUtil.isDeviceValid(device) ||
                !WPENValidationUtil.isPublisherValid(service) ||
                !WPENValidationUtil.arePropertiesValid(properties)) {
            Log.debug(TAG, "registerProperties: Invalid parameter(s). " + "All Params : Device :"
                    + WhisperLinkUtil.printDeviceUuid(device) + ": Publisher :" + service + ": Properties :"
                    + properties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Connection conn = new Connection<>(
                getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            PropertyBroker.Iface propertyBroker = (PropertyBroker.Iface) conn.connect();
            // The extended registration is a separate broker call, so properties registered here
            // are handled by the broker apart from those from registerProperties.
            return propertyBroker.registerExtendedProperties(service, properties, device);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when register properties from service, service=" + service.sid
                    + ", reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Failed to register properties from service, service=" + service.sid);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

        return ResultCode.UNSUCCESSFUL;
    }

    /**
     * Registers multiple extended Properties into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service    Publisher for which the properties are registered
     * @param sgId       sub group id
     * @param properties Properties to be registered for the given publisher
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedProperties(Description service, String sgId, List<Property> properties) {
        return registerExtendedProperties(service, sgId, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers multiple extended Properties into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service    Publisher for which the properties are registered
     * @param sgId       sub group id
     * @param properties Properties to be registered for the given publisher
     * @param device     the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedProperties(Description service, String sgId, List<Property> properties,
                                                        Device device) {
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerExtendedProperties: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);
        return registerExtendedProperties(localService, properties, device);
    }

    /**
     * Registers an empty Property into Property Broker for the given publisher with name specified.
     * This API to be used by publishers to register properties with name only and no value
     * associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param key     Name of Property to be registered
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedPropertyWithName(Description service, String key) {
        return registerExtendedPropertyWithName(service, key, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers an empty Property into Property Broker for the given publisher with name specified.
     * This API to be used by publishers to register properties with name only and no value
     * associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param key     Name of Property to be registered
     * @param device  the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedPropertyWithName(Description service, String key,
                                                              Device device) {
        // A null name is rejected before the list is built. Null entries in a list passed directly
        // are skipped instead, so the two entry points treat null differently.
        if (key == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        List<String> properties = new ArrayList<String>(1);
        properties.add(key);
        return registerExtendedPropertiesWithName(service, properties, device);
    }

    /**
     * Registers an empty Property into Property Broker for the given publisher with name specified.
     * This API to be used by publishers to register properties with name only and no value
     * associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param sgId    sub group id
     * @param key     Name of Property to be registered
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedPropertyWithName(Description service, String sgId, String key) {
        return registerExtendedPropertyWithName(service, sgId, key, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers an empty Property into Property Broker for the given publisher with name specified.
     * This API to be used by publishers to register properties with name only and no value
     * associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param sgId    sub group id
     * @param key     Name of Property to be registered
     * @param device  the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedPropertyWithName(Description service, String sgId,
                                                              String key, Device device) {
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerExtendedPropertyWithName: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);
        return registerExtendedPropertyWithName(localService, key, device);
    }

    /**
     * Registers multiple empty Properties into Property Broker for the given publisher with name
     * specified. This API to be used by publishers to register properties with name only and no
     * value associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param keys    List of Name of Properties to be registered
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedPropertiesWithName(Description service, List<String> keys) {
        return registerExtendedPropertiesWithName(service, keys, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers multiple empty Properties into Property Broker for the given publisher with name
     * specified. This API to be used by publishers to register properties with name only and no
     * value associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param keys    List of Name of Properties to be registered
     * @param device  the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedPropertiesWithName(Description service, List<String> keys, Device device) {
        // The list is allocated before the null check, so a null keys argument still returns
        // before anything is added.
        List<Property> emptyProps = new ArrayList<Property>();
        if (keys == null) {
            Log.warning(TAG, "Property Names are null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        for (String key : keys) {
            // Null names are dropped here instead of being passed on. For example, ["a", null]
            // registers only "a", and [null] becomes an empty list whose acceptance is left to
            // arePropertiesValid.
            if (key == null) {
                continue;
            }

            emptyProps.add(new Property(key, null));
        }

        return registerExtendedProperties(service, emptyProps, device);
    }

    /**
     * Registers multiple empty Properties into Property Broker for the given publisher with name
     * specified. This API to be used by publishers to register properties with name only and no
     * value associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param sgId    sub group id
     * @param keys    List of Name of Properties to be registered
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedPropertiesWithName(Description service, String sgId,
                                                                List<String> keys) {
        return registerExtendedPropertiesWithName(service, sgId, keys, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers multiple empty Properties into Property Broker for the given publisher with name
     * specified. This API to be used by publishers to register properties with name only and no
     * value associated.
     * The consumers, which wants to receive updates/values for any property registered with given name need to
     * subscribe on publisher by specifying property name.
     *
     * @param service The published service for which the property is to be registered
     * @param sgId    sub group id
     * @param keys    List of Name of Properties to be registered
     * @param device  the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedPropertiesWithName(Description service, String sgId,
                                                                List<String> keys, Device device) {
        // The publisher is checked before its sid is read for the rewrite. Null handling for the
        // names happens in the overload this delegates to.
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerExtendedPropertiesWithName: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);
        return registerExtendedPropertiesWithName(localService, keys, device);
    }


    /**
     * Registers a single extended Property into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service  Publisher for which the property is registered
     * @param sgId     sub group id
     * @param property Property to be registered for the given publisher
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedProperty(Description service, String sgId, Property property) {
        return registerExtendedProperty(service, sgId, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Registers a single extended Property into Property Broker for the given publisher
     * The consumers, which wants to receive updates/values for any property registered need to
     * subscribe on publisher.
     *
     * @param service  Publisher for which the property is registered
     * @param sgId     sub group id
     * @param property Property to be registered for the given publisher
     * @param device   the device with the published service
     * @return ResultCode whether the registration was successful
     */
    public static ResultCode registerExtendedProperty(Description service, String sgId, Property property,
                                                      Device device) {
        if (!WPENValidationUtil.isPublisherValid(service)) {
            Log.error(TAG, "registerExtendedProperty: Invalid Publisher :" + service);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }

        // The copy holds the rewritten sid, so the caller's publisher object is not changed by
        // this registration.
        Description localService = new Description(service);
        localService.sid = WhisperLinkUtil.getWPENId(localService.sid, sgId);

        // A one-element list sends the property through the extended list path, so device and
        // property validation happen there.
        List<Property> properties = new ArrayList<Property>(1);
        properties.add(property);
        return registerExtendedProperties(localService, properties, device);
    }

}

/*
 * The broker keeps, for each publisher sid, a map from property key to a copy of each property,
 * guarded by this object's lock. Registering adds or overwrites keys; a change may only touch keys
 * already registered, and once stored it is passed to the subscription manager and then to the
 * activity registrar. The subscription manager is created here around this broker, and Thrift
 * calls reach the broker through the processor built over it.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyBroker;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.services.event.WPENPublisherUtil;
import com.amazon.whisperlink.util.WPENValidationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TProcessor;

/**
 * The property broker of this device ("amzn.wpen.brok"): keeps the properties that local
 * publishers register, by publisher sid (a WPEN id), and on a change tells the subscription
 * manager's subscribers and the activity registrar.
 */
public class PropertyBrokerService extends DefaultSystemService implements PropertyBroker.Iface {
    /**
     * Inner maps are created on a publisher's first registration and dropped whole by
     * deregisterAllProperties; they are only handed out as copies.
     */
    private final Map<String, Map<String, Property>> publishers = new HashMap<String, Map<String, Property>>();
    private final ActivityRegistrarService activityRegistrar;
    /**
     * This field initializer runs before the constructor body, so the manager gets this broker
     * while activityRegistrar is still unset.
     */
    private final PropertySubscriptionManagerService subscriptionManager = new PropertySubscriptionManagerService(this);

    public PropertyBrokerService(ActivityRegistrarService activityRegistrar) {
        this.activityRegistrar = activityRegistrar;
    }

    public PropertySubscriptionManagerService getSubscriptionManager() {
        return subscriptionManager;
    }

    /** A copy of the publisher's properties, or null when it registered none. */
    synchronized Map<String, Property> getProperties(String publisherSid) {
        Map<String, Property> registered = publishers.get(publisherSid);
        // The copy can be read without this lock, and changes to it do not reach stored state;
        // null, not an empty map, marks an unregistered publisher.
        return registered == null ? null : new HashMap<String, Property>(registered);
    }

    @Override
    public synchronized ResultCode registerProperties(Description publisher, List<Property> properties, Device sourceDevice) {
        if (!WPENValidationUtil.isPublisherValid(publisher) || !WPENValidationUtil.arePropertiesValid(properties)) {
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        // Later registrations merge. For example, registering {a} and then {b} leaves {a, b}, and
        // registering a again replaces its value.
        Map<String, Property> registered = publishers.get(publisher.sid);
        if (registered == null) {
            registered = new HashMap<String, Property>();
            publishers.put(publisher.sid, registered);
        }
        for (Property property : properties) {
            // Each property is copied, so later edits to the caller's objects do not change what
            // is stored.
            registered.put(property.key, new Property(property));
        }
        return ResultCode.SUCCESSFUL;
    }

    @Override
    public ResultCode registerExtendedProperties(Description publisher, List<Property> properties, Device sourceDevice) {
        // Extended properties are stored exactly like ordinary ones.
        return registerProperties(publisher, properties, sourceDevice);
    }

    @Override
    public synchronized ResultCode deregisterAllProperties(Description publisher, Device sourceDevice) {
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        // remove returns null only when the sid had no entry.
        return publishers.remove(publisher.sid) != null ? ResultCode.SUCCESSFUL
                : ResultCode.UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;
    }

    /** Keeps the new values of registered properties; a property the publisher never registered is refused. */
    @Override
    public ResultCode publisherPropertiesChanged(Description publisher, List<Property> changedProperties, Device sourceDevice) {
        if (!WPENValidationUtil.isPublisherValid(publisher) || !WPENValidationUtil.arePropertiesValid(changedProperties)) {
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        // The subscription manager's lock is taken first, as its subscribeListener takes it before
        // this one, and held until both are told, so changes are told in the order they are stored.
        synchronized (subscriptionManager) {
            synchronized (this) {
                Map<String, Property> registered = publishers.get(publisher.sid);
                if (registered == null) {
                    return ResultCode.UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;
                }
                // Every key is checked before any is stored, so a refused change applies nothing.
                // For example, with {a} registered, a change of {a, b} is refused and a keeps its
                // old value.
                for (Property property : changedProperties) {
                    if (!registered.containsKey(property.key)) {
                        return ResultCode.UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;
                    }
                }
                for (Property property : changedProperties) {
                    registered.put(property.key, new Property(property));
                }
            }
            // Listeners get the caller's list, not the stored copies.
            subscriptionManager.propertiesChanged(publisher, changedProperties);
            activityRegistrar.propertiesChanged(publisher.sid, changedProperties);
        }
        return ResultCode.SUCCESSFUL;
    }

    @Override
    public Description getSystemServiceDescription() {
        return WPENPublisherUtil.getPropertyBrokerServiceDescription();
    }

    @Override
    public TProcessor createProcessor() {
        // The generated processor decodes incoming Thrift calls and dispatches them to this
        // object's Iface methods.
        return new PropertyBroker.Processor<PropertyBrokerService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }
}
